/*
 * Stand-in for com.control.imagecropper.CropImage, the image cropper screen the code starts (not
 * served by any registry). It shows the picture at the "image-path" extra with a crop frame of the
 * "aspectX":"aspectY" shape (free when not given), which the user moves by dragging it and resizes
 * by dragging its lower right corner. OK writes the framed part as JPEG over the same file and
 * returns RESULT_OK with that path in "image-path"; Cancel, back or an unreadable picture return
 * RESULT_CANCELED. "scale" is accepted; no output size is asked for, so nothing is scaled.
 */
package com.control.imagecropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {
	private static final int MAX_SIDE = 2048;

	private String mPath;
	private Bitmap mBitmap;
	private CropView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mPath = intent.getStringExtra("image-path");
		mBitmap = mPath == null ? null : decode(mPath);
		if (mBitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mCropView = new CropView(this, mBitmap, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));

		LinearLayout buttons = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		root.addView(mCropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	private void save() {
		Rect r = mCropView.getCrop();
		Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(mPath);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			setResult(RESULT_OK, new Intent().putExtra("image-path", mPath));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		finish();
	}

	/** Draws the picture fitted to the view with the crop frame over it; the frame is kept in picture pixels. */
	private static class CropView extends View {
		private final Bitmap mImage;
		private final int mAspectX;
		private final int mAspectY;
		private final RectF mCrop;
		private final Paint mShade = new Paint();
		private final Paint mFrame = new Paint();
		private float mScale = 1f;
		private float mLeft;
		private float mTop;
		private float mLastX;
		private float mLastY;
		private boolean mResizing;

		CropView(Context context, Bitmap image, int aspectX, int aspectY) {
			super(context);
			mImage = image;
			mAspectX = aspectX;
			mAspectY = aspectY;
			int w = image.getWidth();
			int h = image.getHeight();
			float cw = w * 0.8f;
			float ch = h * 0.8f;
			if (aspectX > 0 && aspectY > 0) {
				if (cw * aspectY > ch * aspectX) {
					cw = ch * aspectX / aspectY;
				} else {
					ch = cw * aspectY / aspectX;
				}
			}
			mCrop = new RectF((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
			mShade.setColor(0x99000000);
			mFrame.setColor(Color.WHITE);
			mFrame.setStyle(Paint.Style.STROKE);
			mFrame.setStrokeWidth(3);
		}

		Rect getCrop() {
			Rect r = new Rect();
			mCrop.round(r);
			r.intersect(0, 0, mImage.getWidth(), mImage.getHeight());
			return r;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			mScale = Math.min((float) getWidth() / mImage.getWidth(), (float) getHeight() / mImage.getHeight());
			mLeft = (getWidth() - mImage.getWidth() * mScale) / 2;
			mTop = (getHeight() - mImage.getHeight() * mScale) / 2;
			RectF image = new RectF(mLeft, mTop, mLeft + mImage.getWidth() * mScale, mTop + mImage.getHeight() * mScale);
			canvas.drawBitmap(mImage, null, image, null);
			RectF c = new RectF(mLeft + mCrop.left * mScale, mTop + mCrop.top * mScale, mLeft + mCrop.right * mScale, mTop + mCrop.bottom * mScale);
			canvas.drawRect(image.left, image.top, image.right, c.top, mShade);
			canvas.drawRect(image.left, c.bottom, image.right, image.bottom, mShade);
			canvas.drawRect(image.left, c.top, c.left, c.bottom, mShade);
			canvas.drawRect(c.right, c.top, image.right, c.bottom, mShade);
			canvas.drawRect(c, mFrame);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = (event.getX() - mLeft) / mScale;
			float y = (event.getY() - mTop) / mScale;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				float corner = 48 * getResources().getDisplayMetrics().density / mScale;
				mResizing = Math.abs(x - mCrop.right) < corner && Math.abs(y - mCrop.bottom) < corner;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mResizing) {
					resizeTo(x, y);
				} else {
					moveBy(x - mLastX, y - mLastY);
				}
				invalidate();
				break;
			}
			mLastX = x;
			mLastY = y;
			return true;
		}

		private void moveBy(float dx, float dy) {
			dx = Math.max(-mCrop.left, Math.min(mImage.getWidth() - mCrop.right, dx));
			dy = Math.max(-mCrop.top, Math.min(mImage.getHeight() - mCrop.bottom, dy));
			mCrop.offset(dx, dy);
		}

		private void resizeTo(float x, float y) {
			float min = Math.min(mImage.getWidth(), mImage.getHeight()) / 10f;
			float w = Math.max(min, Math.min(mImage.getWidth(), x) - mCrop.left);
			float h = Math.max(min, Math.min(mImage.getHeight(), y) - mCrop.top);
			if (mAspectX > 0 && mAspectY > 0) {
				h = w * mAspectY / mAspectX;
				if (mCrop.top + h > mImage.getHeight()) {
					h = mImage.getHeight() - mCrop.top;
					w = h * mAspectX / mAspectY;
				}
			}
			mCrop.right = mCrop.left + w;
			mCrop.bottom = mCrop.top + h;
		}
	}
}
