/*
 * Stand-in for it.sephiroth.android.library.imagezoom.ImageViewTouch (the served 1.0.4 lacks
 * setImageBitmapReset). An ImageView that shows the bitmap given fitted to the view, and lets the
 * user zoom it with a pinch or a double tap and move it with a drag.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private final Matrix mSuppMatrix = new Matrix();
	private int mRotation;
	private float mZoom = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mZoom > 1f) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomBy((mZoom > 1f ? 1f : DOUBLE_TAP_ZOOM) / mZoom, e.getX(), e.getY());
				return true;
			}
		});
	}

	/**
	 * Shows the bitmap turned by rotation degrees; reset puts the zoom back to fit the view, else
	 * the current zoom and position stay.
	 */
	public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
		mRotation = rotation;
		if (reset) {
			mSuppMatrix.reset();
			mZoom = 1f;
		}
		super.setImageBitmap(bitmap);
		applyMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		applyMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		applyMatrix();
		return changed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	private void zoomBy(float factor, float x, float y) {
		float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
		mSuppMatrix.postScale(zoom / mZoom, zoom / mZoom, x, y);
		mZoom = zoom;
		if (mZoom == 1f) {
			mSuppMatrix.reset();
		}
		applyMatrix();
	}

	// the base matrix turns the drawable and fits it centred in the view; the supplementary one
	// holds the user's zoom and drag
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0 || mSuppMatrix == null) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		Matrix m = new Matrix();
		m.postRotate(mRotation, dw / 2, dh / 2);
		RectF bounds = new RectF(0, 0, dw, dh);
		m.mapRect(bounds);
		m.postTranslate(-bounds.left, -bounds.top);
		float scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
		m.postScale(scale, scale);
		m.postTranslate((getWidth() - bounds.width() * scale) / 2, (getHeight() - bounds.height() * scale) / 2);
		m.postConcat(mSuppMatrix);
		setImageMatrix(m);
	}
}
