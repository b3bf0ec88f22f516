package com.tutorial.menuList.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

import ic.buzzebeeslib.util.LogUtil;

/**
 * Grows the view from zero over five repeats, adding a fifth of ToHeight on each one, and sets
 * ToHeight itself when the animation ends.
 */
public class ExpandHeightAnimation extends Animation implements Animation.AnimationListener{

	private View view;
	private int ToHeight;
	private int FromHeight;
	private int LastHeight;
	private static int STEP_SIZE = 10;
	private static int ANIMATION_DURATION;
	
	
	public ExpandHeightAnimation(View v, int fromHeight, int toHeight, int duration){
		this.view = v;
		ANIMATION_DURATION = 0;
		FromHeight = fromHeight;
		ToHeight = toHeight ;
		this.setDuration(ANIMATION_DURATION);
		this.setRepeatCount(5);
		this.setFillAfter(false);
		this.setInterpolator(new AccelerateInterpolator());
		this.setAnimationListener(this);
	}



	@Override
	public void onAnimationEnd(Animation animation) {
		ViewGroup.LayoutParams lyp = view.getLayoutParams();
		lyp.height = ToHeight;
		view.setLayoutParams(lyp);
	}



	@Override
	public void onAnimationRepeat(Animation animation) {
		LogUtil.LogI("MyLog", "onAnimationRepeat**************************************************");
		// Grow by a fifth of the target height on each repeat
		ViewGroup.LayoutParams lyp = view.getLayoutParams();
		// With ToHeight 203 the step is 40, so heights go 40, 80, 120, 160, 200. A ToHeight of -1
		// or -2 gives a step of 0.
		lyp.height = LastHeight + (ToHeight/5);
		// The next step builds on this counter, not on the height read back from the view, so it
		// has to be kept in step here.
		LastHeight +=ToHeight/5;
		view.setLayoutParams(lyp);
	}



	@Override
	public void onAnimationStart(Animation animation) {
		LogUtil.LogI("MyLog", "onAnimationStart**************************************************");
		ViewGroup.LayoutParams lyp = view.getLayoutParams();
		// Starting from zero lets each repeat add an equal step, ending near ToHeight after the
		// fifth repeat.
		lyp.height = 0;
		view.setLayoutParams(lyp);
		LastHeight = 0;
	}
}
