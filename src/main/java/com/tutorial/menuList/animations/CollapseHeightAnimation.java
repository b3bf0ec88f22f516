package com.tutorial.menuList.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

/**
 * Collapses the view over five repeats of a zero-length animation. Each repeat removes a fifth of
 * the distance from the height the view had at construction to the target height, and the last
 * repeat sets the target height exactly.
 */
public class CollapseHeightAnimation extends Animation implements Animation.AnimationListener{

	private View view;
	private int ToHeight;
	private int FromHeight;
	private int LastHeight;
	private int RepeatsDone;
	private static int STEP_SIZE = 10;
	private static int ANIMATION_DURATION;
	
	
	public CollapseHeightAnimation(View v, int fromHeight, int toHeight, int duration){
		this.view 		= v;
		ViewGroup.LayoutParams lyp = this.view.getLayoutParams();
		ANIMATION_DURATION = 0;
		FromHeight = lyp.height;
		ToHeight = toHeight;
		this.setDuration(ANIMATION_DURATION);
		// Five repeats means onAnimationRepeat fires five times. Five steps take the view to
		// the target height.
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
		// Shrink by a fifth of the distance to the target height on each repeat
		ViewGroup.LayoutParams lyp = view.getLayoutParams();
		// Uses integer division: a 203px view collapsing to 0 steps by 40 to 163, 123, 83, 43,
		// and the last repeat sets the target height so no remainder is left.
		RepeatsDone++;
		lyp.height = RepeatsDone < 5 ? lyp.height-((FromHeight-ToHeight)/5) : ToHeight;
		view.setLayoutParams(lyp);
	}



	@Override
	public void onAnimationStart(Animation animation) {
		ViewGroup.LayoutParams lyp = view.getLayoutParams();
		LastHeight = lyp.height;
		RepeatsDone = 0;
	}
}
