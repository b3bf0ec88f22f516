package com.tutorial.menuList.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

/**
 * Collapses the view over five repeats of a zero-length animation. Each repeat removes a fifth of
 * the height the view had at construction.
 */
public class CollapseHeightAnimation extends Animation implements Animation.AnimationListener{

	private View view;
	private int ToHeight;
	private int FromHeight;
	private int LastHeight;
	private static int STEP_SIZE = 10;
	private static int ANIMATION_DURATION;
	
	
	public CollapseHeightAnimation(View v, int fromHeight, int toHeight, int duration){
		this.view 		= v;
		ViewGroup.LayoutParams lyp = this.view.getLayoutParams();
		ANIMATION_DURATION = 0;
		FromHeight = lyp.height;
		ToHeight = lyp.height ;
		this.setDuration(ANIMATION_DURATION);
		// Five repeats means onAnimationRepeat fires five times. Five equal steps take the view to
		// about zero.
		this.setRepeatCount(5);
		this.setFillAfter(false);
		this.setInterpolator(new AccelerateInterpolator());
		this.setAnimationListener(this);
	}



	@Override
	public void onAnimationEnd(Animation animation) {
		
	}



	@Override
	public void onAnimationRepeat(Animation animation) {
		// Shrink by a fifth of the starting height on each repeat
		ViewGroup.LayoutParams lyp = view.getLayoutParams();
		// Uses integer division: a 203px view steps by 40 to 163, 123, 83, 43, 3. WRAP_CONTENT
		// (-2) gives a step of 0, so the height stays unchanged.
		lyp.height = lyp.height-(ToHeight/5);
		view.setLayoutParams(lyp);
	}



	@Override
	public void onAnimationStart(Animation animation) {
		ViewGroup.LayoutParams lyp = view.getLayoutParams();
		LastHeight = lyp.height;
	}
}
