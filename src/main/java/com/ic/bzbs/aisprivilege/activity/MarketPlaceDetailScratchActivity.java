/*
 * Runs a timed scratch-card screen that reveals a discount and a sponsor, then hands the launching
 * intent's extras back as the result. onCreate splits the privilegeMessage extra into percent,
 * scratch and sponsor codes and shows an intro image. A two-second timer then swaps to the first
 * mascot screen with the scratch view on top. When the scratch library reports success through the
 * listener registered in onResume, staggered CountDownTimers rotate the three mascot screens and a
 * last timer calls Close. Timers and posted runnables run through the main-thread gHandler, and
 * onDestroy cancels them.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import com.facebook.AppEventsLogger;
import com.ic.bzbs.aisprivilege.R;
import com.renvavik.CallBackScratch;
import com.renvavik.WScratchView;

import ic.buzzebeeslib.util.BBUtil;

/**
 * Each screen step is only a visibility toggle of the four layouts and the scratch view, plus
 * image swaps chosen from the percent and sponsor codes.
 */
public class MarketPlaceDetailScratchActivity extends FragmentActivity {
	private RelativeLayout layoutIntro;
	private RelativeLayout layoutMascot1;
	private LinearLayout layoutMascot2;
	private LinearLayout layoutMascot3;
	
	private WScratchView scratchView;
	
	private ImageView imgScratchIntro;
	private ImageView imgScratchMascot1;
	private ImageView imgSponsorMascot1;
	
	private ImageView imgScratchPercent2;
	private ImageView imgScratchMascot2;
	private ImageView imgSponsorMascot2;
	
	private ImageView imgScratchPercent3;
	private ImageView imgScratchMascot3;
	private ImageView imgSponsorMascot3;
	
	/**
	 * These three values are read from the launching intent in initialParam and sent back
	 * unchanged by Close.
	 */
	private String privilegeMessage = "";
	private String RedeemDate = "";
	private String TAG = MarketPlaceDetailScratchActivity.class.getName();
	private boolean IsShowPrivilegeMessage = true;
	
	/**
	 * Created in onCreate on the main thread; callbacks post to it so view changes and timer
	 * creation happen on that thread.
	 */
	private Handler gHandler;
	private CountDownTimer gCountDownTimer;
	/**
	 * Every timer started by the listener adds itself here from its initializer block, so
	 * onDestroy can cancel all of them; the intro timer is kept separately in gCountDownTimer.
	 */
	private List<CountDownTimer> gMascotTimers = new ArrayList<CountDownTimer>();
	
	private String strCodePercent;
	private String strCodeScratch;
	private String strCodeSponsor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_place_detail_scratch_ais);
	    // Must run before the substrings below, which need privilegeMessage to hold at least six
	    // characters; a shorter or missing extra throws during creation. For example "30ABCT"
	    // gives percent "30" and sponsor "CT".
	    initialParam();
	    gHandler = new Handler();
	    // privilegeMessage packs percent, scratch and sponsor codes, two characters each
	    strCodePercent = privilegeMessage.substring(0, 2);
	    strCodeScratch = privilegeMessage.substring(2, 4);
	    strCodeSponsor = privilegeMessage.substring(4, 6);
	    scratchView = (WScratchView) findViewById(R.id.scratch_view);
	    layoutIntro = (RelativeLayout) findViewById(R.id.layoutIntro);
	    layoutMascot1 = (RelativeLayout) findViewById(R.id.layoutMascot1);
	    layoutMascot2 = (LinearLayout) findViewById(R.id.layoutMascot2);
	    layoutMascot3 = (LinearLayout) findViewById(R.id.layoutMascot3);
	    imgScratchIntro = (ImageView) findViewById(R.id.imgScratchIntro);
	    imgScratchMascot1 = (ImageView) findViewById(R.id.imgScratchMascot1);
	    imgSponsorMascot1 = (ImageView) findViewById(R.id.imgSponsorMascot1);
	    
	    imgScratchPercent2 = (ImageView) findViewById(R.id.imgScratchPercent2);
	    imgScratchMascot2 = (ImageView) findViewById(R.id.imgScratchMascot2);
	    imgSponsorMascot2 = (ImageView) findViewById(R.id.imgSponsorMascot2);
	    
	    imgScratchPercent3 = (ImageView) findViewById(R.id.imgScratchPercent3);
	    imgScratchMascot3 = (ImageView) findViewById(R.id.imgScratchMascot3);
	    imgSponsorMascot3 = (ImageView) findViewById(R.id.imgSponsorMascot3);
	    layoutIntro.setVisibility(View.VISIBLE);
	    layoutMascot1.setVisibility(View.GONE);
	    layoutMascot2.setVisibility(View.GONE);
	    layoutMascot3.setVisibility(View.GONE);
	    scratchView.setVisibility(View.GONE);
	    // Only "CT" and "RB" change the intro image; any other sponsor code leaves it as it is.
	    if (strCodeSponsor.equals("CT")) {
	    	imgScratchIntro.setImageResource(com.ic.bzbs.aisprivilege.R.drawable.scratch_intro_central_2x);
		} else if (strCodeSponsor.equals("RB")) {
			imgScratchIntro.setImageResource(com.ic.bzbs.aisprivilege.R.drawable.scratch_intro_robinson_2x);
		}
	    // Clears any earlier intro timer before starting a new one, so only one timer drives the
	    // intro-to-scratch switch.
	    cancelTimer();
	    countDownTimer();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back presses return without reaching the superclass handler, so they are not passed on
	    // to the default back handling; other keys go through as usual.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A fresh listener is registered on each resume and the listeners are cleared again in
		// onPause.
		CallBackScratch.addCallBackScratchListener(new callBackScratchListener());
		AppEventsLogger.activateApp(this.getApplicationContext().getApplicationContext());
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    Log.i(TAG, "public void onPause() {");
	    CallBackScratch.clearCallBackScratchListener();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    Log.i(TAG, "public void onDestroy() {");
	    cancelTimer();
	    // Mascot timers are cancelled so none fires after destruction to touch views or call
	    // Close.
	    for (CountDownTimer timer : gMascotTimers) {
	    	timer.cancel();
	    }
	    // Drops any pending posted runnables, such as an undelivered success handler or toast.
	    gHandler.removeCallbacksAndMessages(null);
	    CallBackScratch.removeCallBackScratchListener(new callBackScratchListener());
	}
	
	/**
	 * Receives scratch events; the timer helpers live here because only a successful scratch
	 * starts them.
	 */
	private class callBackScratchListener implements CallBackScratch.CallBackScratchListener{
		@Override
		public void onScratchBegin() {}

		@Override
		public void onScratchReset() {
			showToast("onScratchReset");
		}

		@Override
		public void onScratchSucceed() {
			// Posting to gHandler puts the view changes and the creation of the CountDownTimers on
			// the main thread.
			gHandler.post(new Runnable() {
				
				@Override
				public void run() {
					int count = 1000;
					layoutIntro.setVisibility(View.GONE);
				    layoutMascot1.setVisibility(View.VISIBLE);
				    layoutMascot2.setVisibility(View.GONE);
				    layoutMascot3.setVisibility(View.GONE);
					scratchView.setVisibility(View.GONE);
					// cycle the three mascot screens one second apart, then close at 10 seconds
				    while (count < 10000) {
				    	// All durations are measured from this same moment: the three passes start
				    	// timers at 1000/2000/3000, 4000/5000/6000 and 7000/8000/9000 ms.
				    	countDownTimer1(count, 1000);
				    	count = count + 1000;
				    	countDownTimer2(count, 1000);
				    	count = count + 1000;
				    	countDownTimer3(count, 1000);
				    	count = count + 1000;
				    	// After the third pass count is exactly 10000, which both adds the closing
				    	// timer and ends the loop; the equality only holds while the start value
				    	// and the steps add up to 10000.
				    	if (count == 10000) {
				    		countDownTimer0(count, 1000);
				    	}
				    }
				}
			});
		}

		@Override
		public void onScratchFail() {}
		
		/**
		 * Each helper starts one timer whose onTick only logs; the work happens in onFinish, which
		 * switches to one screen. The initializer block registers the timer before start is
		 * called.
		 */
		private void countDownTimer1(long millisInFuture, long countDownInterval){
			new CountDownTimer(millisInFuture, countDownInterval) {
			     { gMascotTimers.add(this); }
			     public void onTick(long millisUntilFinished) {
			        Log.i(TAG, "seconds remaining: " + millisUntilFinished / 1000);
			     }
			     public void onFinish() {
			        Log.i(TAG, "done! countDownTimer1");
			        layoutIntro.setVisibility(View.GONE);
			        layoutMascot1.setVisibility(View.VISIBLE);
			        layoutMascot2.setVisibility(View.GONE);
			        layoutMascot3.setVisibility(View.GONE);
			        scratchView.setVisibility(View.GONE);
			        // The sponsor logo is set only for "CT" or "RB", the same rule used for the
			        // intro image.
			        imgScratchMascot1.setImageResource(com.ic.bzbs.aisprivilege.R.drawable.scratch_mascot1_2x);
			        if (strCodeSponsor.equals("CT")) {
			        	imgSponsorMascot1.setImageResource(com.ic.bzbs.aisprivilege.R.drawable.scratch_logo_central_2x);
					} else if (strCodeSponsor.equals("RB")) {
						imgSponsorMascot1.setImageResource(com.ic.bzbs.aisprivilege.R.drawable.scratch_logo_robinson_2x);
					}
			     }
			  }.start();
		}
		
		private void countDownTimer2(long millisInFuture, long countDownInterval){
			new CountDownTimer(millisInFuture, countDownInterval) {
			     { gMascotTimers.add(this); }
			     public void onTick(long millisUntilFinished) {
			        Log.i(TAG, "seconds remaining: " + millisUntilFinished / 1000);
			     }
			     public void onFinish() {
			        Log.i(TAG, "done! countDownTimer2");
			        layoutIntro.setVisibility(View.GONE);
			        layoutMascot1.setVisibility(View.GONE);
			        layoutMascot2.setVisibility(View.VISIBLE);
			        layoutMascot3.setVisibility(View.GONE);
			        scratchView.setVisibility(View.GONE);
			        // Screen 2 uses the small percent image; an unlisted percent yields 0 from
			        // getImagePercent.
			        imgScratchPercent2.setImageResource(getImagePercent(BBUtil.CTypeInteger(strCodePercent), false));
			        imgScratchMascot2.setImageResource(com.ic.bzbs.aisprivilege.R.drawable.scratch_mascot2_2x);
			        if (strCodeSponsor.equals("CT")) {
			        	imgSponsorMascot2.setImageResource(com.ic.bzbs.aisprivilege.R.drawable.scratch_logo_central_2x);
					} else if (strCodeSponsor.equals("RB")) {
						imgSponsorMascot2.setImageResource(com.ic.bzbs.aisprivilege.R.drawable.scratch_logo_robinson_2x);
					}
			     }
			  }.start();
		}
		
		private void countDownTimer3(long millisInFuture, long countDownInterval){
			new CountDownTimer(millisInFuture, countDownInterval) {
			     { gMascotTimers.add(this); }
			     public void onTick(long millisUntilFinished) {
			        Log.i(TAG, "seconds remaining: " + millisUntilFinished / 1000);
			     }
			     public void onFinish() {
			        Log.i(TAG, "done! countDownTimer3");
			        layoutIntro.setVisibility(View.GONE);
			        layoutMascot1.setVisibility(View.GONE);
			        layoutMascot2.setVisibility(View.GONE);
			        layoutMascot3.setVisibility(View.VISIBLE);
			        scratchView.setVisibility(View.GONE);
			        // Screen 3 shows the same percent with the big image variant.
			        imgScratchPercent3.setImageResource(getImagePercent(BBUtil.CTypeInteger(strCodePercent), true));
			        imgScratchMascot3.setImageResource(com.ic.bzbs.aisprivilege.R.drawable.scratch_mascot3_2x);
			        if (strCodeSponsor.equals("CT")) {
			        	imgSponsorMascot3.setImageResource(com.ic.bzbs.aisprivilege.R.drawable.scratch_logo_central_2x);
					} else if (strCodeSponsor.equals("RB")) {
						imgSponsorMascot3.setImageResource(com.ic.bzbs.aisprivilege.R.drawable.scratch_logo_robinson_2x);
					}
			     }
			  }.start();
		}
		
		/**
		 * Final timer; its onFinish calls Close, which ends the activity with a result.
		 */
		private void countDownTimer0(long millisInFuture, long countDownInterval){
			new CountDownTimer(millisInFuture, countDownInterval) {
			     { gMascotTimers.add(this); }
			     public void onTick(long millisUntilFinished) {
			        Log.i(TAG, "seconds remaining: " + millisUntilFinished / 1000);
			     }
			     public void onFinish() {
			        Log.i(TAG, "done! countDownTimer0");
			        Close();
			     }
			  }.start();
		}
		
		/**
		 * Maps 15, 20, 30, 40 or 50 to the big or small drawable picked by pIsBigImage; any other
		 * percent returns 0. For example 20 with pIsBigImage true gives scratch_20_percent_big_2x.
		 */
		private int getImagePercent(int pPercent, boolean pIsBigImage){
			int imgImagePercent = 0;
			switch (pPercent) {
			case 15:
				if (pIsBigImage) {
					imgImagePercent = com.ic.bzbs.aisprivilege.R.drawable.scratch_15_percent_big_2x;
				} else {
					imgImagePercent = com.ic.bzbs.aisprivilege.R.drawable.scratch_15_percent_small_2x;
				}
				break;
			case 20:
				if (pIsBigImage) {
					imgImagePercent = com.ic.bzbs.aisprivilege.R.drawable.scratch_20_percent_big_2x;
				} else {
					imgImagePercent = com.ic.bzbs.aisprivilege.R.drawable.scratch_20_percent_small_2x;
				}
				break;
			case 30:
				if (pIsBigImage) {
					imgImagePercent = com.ic.bzbs.aisprivilege.R.drawable.scratch_30_percent_big_2x;
				} else {
					imgImagePercent = com.ic.bzbs.aisprivilege.R.drawable.scratch_30_percent_small_2x;
				}
				break;
			case 40:
				if (pIsBigImage) {
					imgImagePercent = com.ic.bzbs.aisprivilege.R.drawable.scratch_40_percent_big_2x;
				} else {
					imgImagePercent = com.ic.bzbs.aisprivilege.R.drawable.scratch_40_percent_small_2x;
				}
				break;
			case 50:
				if (pIsBigImage) {
					imgImagePercent = com.ic.bzbs.aisprivilege.R.drawable.scratch_50_percent_big_2x;
				} else {
					imgImagePercent = com.ic.bzbs.aisprivilege.R.drawable.scratch_50_percent_small_2x;
				}
				break;
			default:
				break;
			}
			return imgImagePercent;
		}
	}
	
	/**
	 * Intro delay of two seconds, ticking each second only for logging; on finish it shows mascot
	 * 1 with the scratch view visible so the user can scratch.
	 */
	private void countDownTimer() {
	    gCountDownTimer = new CountDownTimer(2000, 1000) {
	        public void onTick(long millisUntilFinished) {
	            Log.i(TAG, "seconds remaining: " + millisUntilFinished / 1000);
	        }

	        public void onFinish() {
	            Log.i(TAG, "done!");
	            layoutIntro.setVisibility(View.GONE);
			    layoutMascot1.setVisibility(View.VISIBLE);
			    layoutMascot2.setVisibility(View.GONE);
			    layoutMascot3.setVisibility(View.GONE);
				// This is the only place the scratch view is made visible; every later screen
				// hides it again.
				scratchView.setVisibility(View.VISIBLE);
				imgScratchMascot1.setImageResource(com.ic.bzbs.aisprivilege.R.drawable.scratch_mascot1_2x);
		        if (strCodeSponsor.equals("CT")) {
		        	imgSponsorMascot1.setImageResource(com.ic.bzbs.aisprivilege.R.drawable.scratch_logo_central_2x);
				} else if (strCodeSponsor.equals("RB")) {
					imgSponsorMascot1.setImageResource(com.ic.bzbs.aisprivilege.R.drawable.scratch_logo_robinson_2x);
				}
	        }
	    }.start();
	}
	
	/**
	 * Handles a null timer and covers only the intro timer; the mascot timers are cancelled
	 * through gMascotTimers in onDestroy.
	 */
	private void cancelTimer() {
	    if (gCountDownTimer != null) {
	    	gCountDownTimer.cancel();
	    }
	}
	
	private void initialParam(){
		Intent intent = getIntent();
		privilegeMessage = intent.getStringExtra("privilegeMessage");
		// A missing IsShowPrivilegeMessage defaults to true, while missing string extras come back
		// null.
		IsShowPrivilegeMessage = intent.getBooleanExtra("IsShowPrivilegeMessage", true);
		RedeemDate = intent.getStringExtra("RedeemDate");
	}
	
	private void Close(){
		Uri uri = Uri.parse("content://someURI");
		// The result intent carries the same three extras read in initialParam, so the caller gets
		// them back together with RESULT_OK.
		Intent intent = new Intent(null, uri);
		intent.putExtra("privilegeMessage", privilegeMessage);
		intent.putExtra("IsShowPrivilegeMessage", IsShowPrivilegeMessage);
		intent.putExtra("RedeemDate", RedeemDate);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MarketPlaceDetailScratchActivity.this.setResult(Activity.RESULT_OK, intent);
        MarketPlaceDetailScratchActivity.this.finish();
	}
	
	private void showToast(final String msg) {
		// Posting lets showToast be called from scratch callbacks; the toast is then built and
		// shown on the thread that created gHandler.
		gHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(MarketPlaceDetailScratchActivity.this, msg, Toast.LENGTH_LONG);
				toast.show();	
			}
		});
	}
}
