package com.tutorial.menuList.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a side menu open: the view's width grows from fromWidth to toWidth over duration ms.
 * The width counterpart of ExpandHeightAnimation.
 */
public class ExpandAnimation extends Animation {

	private View view;
	private int FromWidth;
	private int ToWidth;

	public ExpandAnimation(View v, int fromWidth, int toWidth, int duration) {
		this.view = v;
		FromWidth = fromWidth;
		ToWidth = toWidth;
		this.setDuration(duration);
		this.setFillAfter(true);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams lyp = view.getLayoutParams();
		lyp.width = FromWidth + (int) ((ToWidth - FromWidth) * interpolatedTime);
		view.setLayoutParams(lyp);
	}
}
