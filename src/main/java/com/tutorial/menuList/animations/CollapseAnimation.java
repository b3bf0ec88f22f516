package com.tutorial.menuList.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a side menu shut: the reverse of ExpandAnimation with the same arguments, the view's
 * width shrinking from toWidth to fromWidth over duration ms. The width counterpart of
 * CollapseHeightAnimation.
 */
public class CollapseAnimation extends Animation {

	private View view;
	private int FromWidth;
	private int ToWidth;

	public CollapseAnimation(View v, int fromWidth, int toWidth, int duration) {
		this.view = v;
		FromWidth = fromWidth;
		ToWidth = toWidth;
		this.setDuration(duration);
		this.setFillAfter(true);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams lyp = view.getLayoutParams();
		lyp.width = ToWidth - (int) ((ToWidth - FromWidth) * interpolatedTime);
		view.setLayoutParams(lyp);
	}
}
