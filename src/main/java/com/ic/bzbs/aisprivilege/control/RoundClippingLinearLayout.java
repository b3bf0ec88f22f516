/*
 * Clips all child drawing to a rounded rectangle the size of the layout. onSizeChanged rebuilds
 * the path, and dispatchDraw applies it between save and restoreToCount.
 */
package com.ic.bzbs.aisprivilege.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that clips its children (a dashboard tile's picture and texts) to its bounds
 * with rounded corners.
 */
public class RoundClippingLinearLayout extends LinearLayout {

	private final Path mClip = new Path();
	private float mRadius;

	public RoundClippingLinearLayout(Context context) {
		super(context);
		// The radius is 6 dp in pixels, so a density of 2 gives 12 px.
		mRadius = 6 * context.getResources().getDisplayMetrics().density;
	}

	public RoundClippingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 6 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Resetting first drops the rectangle of the previous size.
		mClip.reset();
		mClip.addRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, Path.Direction.CW);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int save = canvas.save();
		// Only the children are clipped, because the background is drawn before dispatchDraw.
		canvas.clipPath(mClip);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(save);
	}
}
