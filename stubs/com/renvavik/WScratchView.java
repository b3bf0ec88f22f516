/*
 * Stand-in for com.renvavik.WScratchView, the scratch-card view (not served by any registry). It
 * covers what lies under it with a grey coat; the user's finger scratches the coat away. It tells
 * com.renvavik.CallBackScratch when the first scratch begins (onScratchBegin) and when at least
 * REVEAL_PERCENT of its area is scratched off (onScratchSuccess, once), after which the coat is
 * gone.
 */
package com.renvavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WScratchView extends View {
	private static final int REVEAL_PERCENT = 50;
	private static final int GRID = 20;
	private static final float BRUSH_DP = 24;

	private final Paint mEraser = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final boolean[] mScratched = new boolean[GRID * GRID];
	private int mScratchedCount;
	private Bitmap mCoat;
	private Canvas mCoatCanvas;
	private boolean mBegun;
	private boolean mRevealed;
	private float mLastX;
	private float mLastY;

	public WScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mEraser.setStyle(Paint.Style.STROKE);
		mEraser.setStrokeCap(Paint.Cap.ROUND);
		mEraser.setStrokeWidth(2 * brush());
	}

	private float brush() {
		return BRUSH_DP * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			mCoat = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCoat.eraseColor(Color.GRAY);
			mCoatCanvas = new Canvas(mCoat);
			java.util.Arrays.fill(mScratched, false);
			mScratchedCount = 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCoat != null && !mRevealed) {
			canvas.drawBitmap(mCoat, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRevealed || mCoat == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mBegun) {
				mBegun = true;
				CallBackScratch.onScratchBegin();
			}
			scratch(x, y, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			scratch(mLastX, mLastY, x, y);
			break;
		}
		mLastX = x;
		mLastY = y;
		invalidate();
		if (mScratchedCount * 100 >= REVEAL_PERCENT * GRID * GRID) {
			mRevealed = true;
			invalidate();
			CallBackScratch.onScratchSuccess();
		}
		return true;
	}

	// erases a stroke from the coat and marks the grid cells the brush went over
	private void scratch(float x0, float y0, float x1, float y1) {
		mCoatCanvas.drawLine(x0, y0, x1, y1, mEraser);
		float r = brush();
		float cw = (float) getWidth() / GRID;
		float ch = (float) getHeight() / GRID;
		int steps = 1 + (int) (Math.hypot(x1 - x0, y1 - y0) / Math.min(cw, ch));
		for (int s = 0; s <= steps; s++) {
			float x = x0 + (x1 - x0) * s / steps;
			float y = y0 + (y1 - y0) * s / steps;
			for (int gy = 0; gy < GRID; gy++) {
				for (int gx = 0; gx < GRID; gx++) {
					int i = gy * GRID + gx;
					if (!mScratched[i] && Math.hypot((gx + 0.5f) * cw - x, (gy + 0.5f) * ch - y) <= r) {
						mScratched[i] = true;
						mScratchedCount++;
					}
				}
			}
		}
	}
}
