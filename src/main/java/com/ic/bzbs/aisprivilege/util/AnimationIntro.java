/*
 * Runs a paged intro overlay over an activity: playIntro shows the overlay layouts held by an
 * IntroHolder, slides the first step image up from the bottom, and wires the back and next images
 * to page between step images. Each page turn uses two image views: imageIntro1 slides out while
 * imageIntro2, loaded with the new step, slides in, and after a short delay imageIntro1 is
 * reloaded with that same step so it can slide out on the following turn. gCurrentPopupWelcome is
 * the only paging state, and both click handlers and their deferred callbacks read it, so it must
 * hold the new step before the slide-in ends. Pressing next on step 3 calls playIntroFinish, which
 * slides the overlay down and sets every overlay layout to GONE.
 */
package com.ic.bzbs.aisprivilege.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.holder.IntroHolder;

public class AnimationIntro
{
	private Activity gActivity;
	/**
	 * Step now on screen: 0 until playIntro sets it to 1, raised by next and lowered by back. Next
	 * on step 3 ends the intro instead of raising it, and back on step 1 matches no branch and
	 * leaves it at 1.
	 */
	private int		 gCurrentPopupWelcome = 0;
	/**
	 * Every view playIntro touches comes from this holder, so its fields must already be bound to
	 * inflated views before playIntro runs.
	 */
	private IntroHolder gIntroHolder;
	
	private float gCenterX;
	private float gCenterY;
	private boolean gIsSocialPlus;
	
	/**
	 * Only stores its arguments; nothing is shown until playIntro is called.
	 */
	public AnimationIntro(Activity activity,IntroHolder introHolder,float centerX,float centerY,boolean isSocialPlus)
	{
		gActivity        = activity;
		gIntroHolder     = introHolder;		
		gCenterX         = centerX;
		gCenterY         = centerY;
		gIsSocialPlus    = isSocialPlus;
	}
	
	/**
	 * Sets up the overlay and starts step 1; calling it again registers fresh listeners and resets
	 * the step to 1.
	 */
	public void playIntro()
	{		
		// gIsSocialPlus changes only the backgrounds of the intro root and the button root here.
		if(gIsSocialPlus)
		{
			gIntroHolder.layoutIntroRoot.setBackgroundResource(R.drawable.back_intro_smsg);
			gIntroHolder.layoutButtonRoot.setBackgroundResource(R.drawable.back_intro_button_smsg);
		}
		
		// All three roots are made visible together, and playIntroFinish later sets the same three
		// to GONE.
		gIntroHolder.layoutIntroRoot0.setVisibility(View.VISIBLE);
		gIntroHolder.layoutIntroRoot.setVisibility(View.VISIBLE);
		gIntroHolder.layoutButtonRoot.setVisibility(View.VISIBLE);
		
		// Consume touches so the views underneath the intro overlay stay inactive
		gIntroHolder.layoutIntroRoot0.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{		
				return true;
			}
		});
		
		gIntroHolder.layoutIntroRoot.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{	
				return true;
			}
		});
		
		gIntroHolder.layoutButtonRoot.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{ 
				return true;
			}
		});
		
		// Runs before the two labels below are read with getString, so whatever it changes on the
		// context applies to them.
		LanguageSetting.SetLanguage(gActivity.getApplicationContext());
		
		gIntroHolder.tvNext.setText(gActivity.getString(R.string.intro_next));
		gIntroHolder.tvBack.setText(gActivity.getString(R.string.intro_back));
		
		// Back turns one page: imageIntro1 slides out to the right, imageIntro2 gets the previous
		// step and slides in from the left, then imageIntro1 takes over that step. Example from
		// step 3: imageIntro2 loads intro_step02_bzbs, the step becomes 2, and after the slide
		// plus 100 ms imageIntro1 shows step 2 with the back layout visible.
		gIntroHolder.imageBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{		
				Animation outToRight  = outToRightAnimation();
				outToRight.setFillEnabled(true);
				// fillAfter keeps the image at its off-screen end position once the 500 ms slide
				// ends, instead of jumping back into view.
				outToRight.setFillAfter(true);
				outToRight.setDuration(500);
				gIntroHolder.imageIntro1.startAnimation(outToRight);
				outToRight.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0)
					{}
					
					@Override
					public void onAnimationRepeat(Animation arg0)
					{}
					
					@Override
					public void onAnimationEnd(Animation arg0)
					{}
				});		
				
				// The step is lowered here, before the slide-in starts, because onAnimationEnd
				// below reads gCurrentPopupWelcome to pick what imageIntro1 shows. On step 1 no
				// branch matches, so the step stays 1 and imageIntro2 keeps the image it last had.
				if(gCurrentPopupWelcome == 2)
				{
					if(gIsSocialPlus)
					{
						gIntroHolder.imageIntro2.setImageResource(R.drawable.intro_step01_bzbs);
					}
					else
					{
						gIntroHolder.imageIntro2.setImageResource(R.drawable.intro_step01_bzbs);
					}
					
					gCurrentPopupWelcome = 1;
				}
				else if(gCurrentPopupWelcome == 3)
				{
					if(gIsSocialPlus)
					{
						gIntroHolder.imageIntro2.setImageResource(R.drawable.intro_step02_bzbs);
					}
					else
					{
						gIntroHolder.imageIntro2.setImageResource(R.drawable.intro_step02_bzbs);
					}
					gCurrentPopupWelcome = 2;
				}
				else if(gCurrentPopupWelcome == 4)
				{
					if(gIsSocialPlus)
					{
						gIntroHolder.imageIntro2.setImageResource(R.drawable.intro_step03_bzbs);
					}
					else
					{
						gIntroHolder.imageIntro2.setImageResource(R.drawable.intro_step03_bzbs);
					}
					gCurrentPopupWelcome = 3;
				}
				
				// Started right after the slide-out, so both images move during the same 500 ms.
				Animation inFromLeft  = inFromLeftAnimation();
				inFromLeft.setFillEnabled(true);
				inFromLeft.setFillAfter(true);
				inFromLeft.setDuration(500);
				gIntroHolder.imageIntro2.startAnimation(inFromLeft);
				inFromLeft.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0)
					{
						// Makes imageIntro2 visible as it begins entering and hides the button row
						// for the whole transition; the row comes back only after the hand-over
						// below.
						gActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() 
							{			
								gIntroHolder.imageIntro2.setVisibility(View.VISIBLE);
								gIntroHolder.layoutButton.setVisibility(View.INVISIBLE);
							}
						});						
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0)
					{}
					
					@Override
					public void onAnimationEnd(Animation arg0)
					{ 						
						// Waits 100 ms after the slide-in ends, then hands the step over to
						// imageIntro1: it is hidden, reloaded with the same step as imageIntro2,
						// and shown again.
						gIntroHolder.layoutIntroRoot.postDelayed(new Runnable() {							
							@Override
							public void run()
							{								
								gActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() 
									{			
										gIntroHolder.imageIntro1.setVisibility(View.INVISIBLE);
										
										// Step 1 hides the back layout while steps 2 and 3 show
										// it; every back branch resets the next label to
										// intro_next.
										if(gCurrentPopupWelcome == 1)
										{
											if(gIsSocialPlus)
											{
												gIntroHolder.imageIntro1.setImageResource(R.drawable.intro_step01_bzbs);
											}
											else
											{
												gIntroHolder.imageIntro1.setImageResource(R.drawable.intro_step01_bzbs);
											}
											
											gIntroHolder.imageIntro1.setVisibility(View.VISIBLE);
											
											gIntroHolder.tvNext.setText(gActivity.getString(R.string.intro_next));
											
											gIntroHolder.layoutBack.setVisibility(View.INVISIBLE);
											
											gIntroHolder.layoutButton.setVisibility(View.VISIBLE);
										}
										else if(gCurrentPopupWelcome == 2)
										{
											if(gIsSocialPlus)
											{
												gIntroHolder.imageIntro1.setImageResource(R.drawable.intro_step02_bzbs);
											}
											else
											{
												gIntroHolder.imageIntro1.setImageResource(R.drawable.intro_step02_bzbs);
											}
											
											gIntroHolder.imageIntro1.setVisibility(View.VISIBLE);
											gIntroHolder.tvNext.setText(gActivity.getString(R.string.intro_next));											
											gIntroHolder.layoutBack.setVisibility(View.VISIBLE);
											gIntroHolder.layoutButton.setVisibility(View.VISIBLE);
										}
										else if(gCurrentPopupWelcome == 3)
										{
											if(gIsSocialPlus)
											{
												gIntroHolder.imageIntro1.setImageResource(R.drawable.intro_step03_bzbs);
											}
											else
											{
												gIntroHolder.imageIntro1.setImageResource(R.drawable.intro_step03_bzbs);
											}
											
											gIntroHolder.imageIntro1.setVisibility(View.VISIBLE);
											gIntroHolder.tvNext.setText(gActivity.getString(R.string.intro_next));										
											gIntroHolder.layoutBack.setVisibility(View.VISIBLE);
											gIntroHolder.layoutButton.setVisibility(View.VISIBLE);
										}
										
									}
								});								
							}
						}, 100);		
					}
				});				
			}
		});
		
		// Next on step 3 finishes the intro; otherwise it mirrors back: imageIntro1 slides out to
		// the left, imageIntro2 gets the following step and slides in from the right, then
		// imageIntro1 takes over that step. Example from step 1: imageIntro2 loads
		// intro_step02_bzbs, the step becomes 2, and after the slide plus 100 ms imageIntro1 shows
		// step 2 under the intro_next label.
		gIntroHolder.imageNext.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{				
				if(gCurrentPopupWelcome == 3)
				{
					gActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() 
						{			
							playIntroFinish();
						}
					});					
				}
				else
				{
					Animation outToLeft  = outToLeftAnimation();
					outToLeft.setFillEnabled(true);
					outToLeft.setFillAfter(true);
					outToLeft.setDuration(500);
					gIntroHolder.imageIntro1.startAnimation(outToLeft);
					outToLeft.setAnimationListener(new Animation.AnimationListener() {				
						
						@Override
						public void onAnimationStart(Animation arg0)
						{}
						
						@Override
						public void onAnimationRepeat(Animation arg0)
						{}
						
						@Override
						public void onAnimationEnd(Animation arg0)
						{ 
							// Hides imageIntro1 once it has left to the left; the hand-over after
							// the slide-in makes it visible again with the new step.
							gIntroHolder.imageIntro1.setVisibility(View.INVISIBLE);
						}
					});	
					
					// The step is raised before the slide-in starts, so onAnimationEnd sees the
					// new value when it reloads imageIntro1.
					if(gCurrentPopupWelcome == 1)
					{						
						if(gIsSocialPlus)
						{
							gIntroHolder.imageIntro2.setImageResource(R.drawable.intro_step02_bzbs);
						}
						else
						{
							gIntroHolder.imageIntro2.setImageResource(R.drawable.intro_step02_bzbs);
						}
						
						gCurrentPopupWelcome = 2;
					}
					else if(gCurrentPopupWelcome == 2)
					{						
						if(gIsSocialPlus)
						{
							gIntroHolder.imageIntro2.setImageResource(R.drawable.intro_step03_bzbs);
						}
						else
						{
							gIntroHolder.imageIntro2.setImageResource(R.drawable.intro_step03_bzbs);
						}
						gCurrentPopupWelcome = 3;
					}
					else if(gCurrentPopupWelcome == 3)
					{					
						if(gIsSocialPlus)
						{
							gIntroHolder.imageIntro2.setImageResource(R.drawable.intro_step04_bzbs);
						}
						else
						{
							gIntroHolder.imageIntro2.setImageResource(R.drawable.intro_step04_bzbs);
						}
						
						gCurrentPopupWelcome = 4;
					}
						
					Animation inFromRight = inFromRightAnimation();
					inFromRight.setFillEnabled(true);
					inFromRight.setFillAfter(true);
					inFromRight.setDuration(500);
					gIntroHolder.imageIntro2.startAnimation(inFromRight);
					
					inFromRight.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0)
						{							
							gActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() 
								{			
									gIntroHolder.imageIntro2.setVisibility(View.VISIBLE);
									gIntroHolder.layoutButton.setVisibility(View.INVISIBLE);
								}
							});
							
						}
						
						@Override
						public void onAnimationRepeat(Animation arg0)
						{}
						
						@Override
						public void onAnimationEnd(Animation arg0)
						{	
							// Same 100 ms hand-over as the back handler, but it also decides the
							// next label.
							gIntroHolder.layoutIntroRoot.postDelayed(new Runnable() {							
								@Override
								public void run()
								{
									gActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() 
										{			
											gIntroHolder.imageIntro1.setVisibility(View.INVISIBLE);
											
											// The next label turns to intro_start from step 3 on,
											// the step on which a further next press calls
											// playIntroFinish.
											if(gCurrentPopupWelcome == 2)
											{
												if(gIsSocialPlus)
												{
													gIntroHolder.imageIntro1.setImageResource(R.drawable.intro_step02_bzbs);
												}
												else
												{
													gIntroHolder.imageIntro1.setImageResource(R.drawable.intro_step02_bzbs);
												}
												
												gIntroHolder.imageIntro1.setVisibility(View.VISIBLE);
												gIntroHolder.tvNext.setText(gActivity.getString(R.string.intro_next));											
												gIntroHolder.layoutBack.setVisibility(View.VISIBLE);
												gIntroHolder.layoutButton.setVisibility(View.VISIBLE);
											}
											else if(gCurrentPopupWelcome == 3)
											{
												if(gIsSocialPlus)
												{
													gIntroHolder.imageIntro1.setImageResource(R.drawable.intro_step03_bzbs);
												}
												else
												{
													gIntroHolder.imageIntro1.setImageResource(R.drawable.intro_step03_bzbs);
												}
												
												gIntroHolder.imageIntro1.setVisibility(View.VISIBLE);
												gIntroHolder.tvNext.setText(gActivity.getString(R.string.intro_start));											
												gIntroHolder.layoutBack.setVisibility(View.VISIBLE);
												gIntroHolder.layoutButton.setVisibility(View.VISIBLE);
											}
											else if(gCurrentPopupWelcome == 4)
											{
												if(gIsSocialPlus)
												{
													gIntroHolder.imageIntro1.setImageResource(R.drawable.intro_step04_bzbs);
												}
												else
												{
													gIntroHolder.imageIntro1.setImageResource(R.drawable.intro_step04_bzbs);
												}
												
												gIntroHolder.imageIntro1.setVisibility(View.VISIBLE);
												gIntroHolder.tvNext.setText(gActivity.getString(R.string.intro_start));											
												gIntroHolder.layoutBack.setVisibility(View.VISIBLE);
												gIntroHolder.layoutButton.setVisibility(View.VISIBLE);
											}
										}
									});									
								}
							}, 100);							
						}
					});	
				}
			}
		});		
			
		// Loads step 1 into imageIntro1 and sets the step to 1 before the entry slide, so both
		// handlers start from a known state.
		if(gIsSocialPlus)
		{
			gIntroHolder.imageIntro1.setImageResource(R.drawable.intro_step01_bzbs);
		}
		else
		{
			gIntroHolder.imageIntro1.setImageResource(R.drawable.intro_step01_bzbs);
		}
		
		gCurrentPopupWelcome = 1;				
		Animation inFromBottom = inFromBottomAnimation();
		inFromBottom.setFillEnabled(true);
		inFromBottom.setFillAfter(true);
		// 2000 ms here replaces the 1000 ms the factory sets, so the first step rises four times
		// slower than a 500 ms page turn.
		inFromBottom.setDuration(2000);
		gIntroHolder.imageIntro1.startAnimation(inFromBottom);
		inFromBottom.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0)
			{
				gActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() 
					{			
						gIntroHolder.imageIntro1.setVisibility(View.VISIBLE);
					}
				});
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0)
			{}
			
			@Override
			public void onAnimationEnd(Animation arg0)
			{	
				// The button row appears only after the 2000 ms entry slide ends.
				gActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() 
					{			
						gIntroHolder.layoutButton.setVisibility(View.VISIBLE);
					}
				});				
			}
		});		
	}
	
	/**
	 * Slides the whole intro root down by one parent height over 1000 ms, hides the button row as
	 * it starts, and removes every overlay layout when it ends.
	 */
	private void playIntroFinish()
	{
		Animation outToBottom  = outToBottomAnimation();
		outToBottom.setFillEnabled(true);
		// fillAfter is false, so the translation is dropped at the end; the GONE calls in
		// onAnimationEnd keep the layout from showing again at its start position.
		outToBottom.setFillAfter(false);
		outToBottom.setDuration(1000);

		gIntroHolder.layoutIntroRoot.startAnimation(outToBottom);
		outToBottom.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0)
			{
				gActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() 
					{			
						gIntroHolder.layoutButton.setVisibility(View.INVISIBLE);	
					}
				});
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0)
			{}
			
			@Override
			public void onAnimationEnd(Animation arg0)
			{ 	
				gActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() 
					{			
						// GONE views take no touches and no layout space, so the touch-consuming
						// roots stop blocking the views beneath.
						gIntroHolder.layoutIntroRoot0.setVisibility(View.GONE);
						gIntroHolder.layoutIntroRoot.setVisibility(View.GONE);							
						gIntroHolder.layoutButtonRoot.setVisibility(View.GONE);
						gIntroHolder.layoutButton.setVisibility(View.GONE);	
					}
				});
			}
		});
	}
	
	/**
	 * Arguments are fromX, toX, fromY, toY as fractions of the parent's size: Y goes from 1.0 to
	 * 0.0, so with a parent 800 px tall the view starts 800 px below its place and rises to it.
	 * AccelerateInterpolator makes the motion start slow and speed up; callers replace the 1000 ms
	 * duration.
	 */
	private Animation inFromBottomAnimation() 
	{
		Animation inFromBottom = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		        Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		);
		inFromBottom.setDuration(1000);
		inFromBottom.setInterpolator(new AccelerateInterpolator());
		return inFromBottom;
	}
	
	/**
	 * Y goes from 0.0 to 1.0, so the view drops one full parent height, 800 px for an 800 px tall
	 * parent.
	 */
	private Animation outToBottomAnimation() 
	{
		Animation outToBottom = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f
		);
		outToBottom.setDuration(1000);
		outToBottom.setInterpolator(new AccelerateInterpolator());
		return outToBottom;
	}
	
	/**
	 * X goes from 1.0 to 0.0: the view starts one parent width to the right, 480 px for a 480 px
	 * wide parent, and ends in place.
	 */
	private Animation inFromRightAnimation() 
	{
		Animation inFromRight = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}
	
	/**
	 * X goes from 0.0 to -1.0, moving the view one parent width to the left.
	 */
	private Animation outToLeftAnimation() 
	{
		Animation outtoLeft = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	
	/**
	 * Mirror of inFromRightAnimation: X starts at -1.0, one parent width to the left, and ends at
	 * 0.0.
	 */
	private Animation inFromLeftAnimation() 
	{
		Animation inFromLeft = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}
	
	/**
	 * Mirror of outToLeftAnimation: X goes from 0.0 to 1.0, one parent width to the right.
	 */
	private Animation outToRightAnimation() 
	{
		Animation outtoRight = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
		        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
}
