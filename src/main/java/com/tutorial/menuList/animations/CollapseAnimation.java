package com.tutorial.menuList.animations;

import android.view.View;

/**
 * Slides a side menu shut: the reverse of ExpandAnimation with the same arguments, the view's
 * width shrinking from toWidth to fromWidth over duration ms. The width counterpart of
 * CollapseHeightAnimation.
 */
public class CollapseAnimation extends ExpandAnimation {

	public CollapseAnimation(View v, int fromWidth, int toWidth, int duration) {
		super(v, toWidth, fromWidth, duration);
	}
}
