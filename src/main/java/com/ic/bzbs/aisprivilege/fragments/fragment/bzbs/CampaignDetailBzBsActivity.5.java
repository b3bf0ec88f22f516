/*
 * Shows modal confirmation dialogs for the campaign held in paramCampaign before it is redeemed,
 * bought or paid for with points. Three of the dialogs share one condition layout: deals, draws
 * and buy. The points dialog has its own layout. Each dialog sizes its window from the screen-size
 * class, applies two asset fonts, fills in the campaign image and texts, and wires a close and an
 * OK button. The OK path either posts a redeem request built from the campaign ID and the stored
 * login token, or hands off to doBuyPoint, doBuy or showCustominput. gDialog receives the progress
 * dialog shown while that work runs.
 */
package com.ic.bzbs.aisprivilege.fragments.fragment.bzbs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import com.ic.bzbs.aisprivilege.fragments.activity.ProfileSettingActivity;
import com.ic.bzbs.aisprivilege.util.http.BuzzbeesRestClient;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CampaignDetailBzBsActivity extends FragmentActivity {

	/**
	 * Reassigned on every confirm that starts a request, so it refers only to the most recent
	 * progress dialog.
	 */
	private ProgressDialog gDialog;
	private ImageView imgCampaign;
	/**
	 * Must be non-null before any of the campaign dialogs is built. Its Condition field must also
	 * be non-null, because toLowerCase is called on it with no check.
	 */
	private CampaignView paramCampaign;
	/**
	 * Used to load the campaign's small image into each dialog's ImageView, so it must be set
	 * before any dialog method runs.
	 */
	private ImageFetcher mImageFetcher;
	private String TAG = CampaignDetailBzBsActivity.class.getName();

	/**
	 * Deals variant: OK either goes to the custom-input flow or posts a redeem request after
	 * checking that the profile is complete for delivered items.
	 */
	private void showDialogConditionDealsGet() {
		// Showing a dialog on an activity that is finishing can fail with a window token error, so
		// in that case nothing is built at all.
		if (!isFinishing()) {
			final Dialog dialogSerial = new Dialog(CampaignDetailBzBsActivity.this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_new_condition_bzbs);
			// Back presses cannot dismiss it, so the dialog closes only through the two buttons.
			dialogSerial.setCancelable(false);

			// Masking screenLayout keeps only the size bits. Large, xlarge, normal and undefined
			// sizes all get 90% by 70% of the display. For example, a 1080x1920 display gives
			// 972x1344 after the int cast truncates.
			if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
				|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.70));
			}
			else {
				if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.70));
				}
				else {
					if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
						Window window = dialogSerial.getWindow();
						// On small screens the multiplier is 1, so the dialog takes the full
						// display width and height.
						window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() *1), (int)(window.getWindowManager().getDefaultDisplay().getHeight() *1));
					}
					else {
						Window window = dialogSerial.getWindow();
						window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90), (int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.70));
					}
				}

			}

			ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);  
			TextView tvCampaignDesc  = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
			TextView tvCondition1 = (TextView) dialogSerial.findViewById(R.id.tvCondition1);        
			TextView tvCondition3 = (TextView) dialogSerial.findViewById(R.id.tvCondition3);  

			// Auto-linking is applied when text is set, so the mask has to be in place before the
			// setText calls below. LinkMovementMethod is what makes taps on those URL, email and
			// phone links respond.
			tvCondition1.setAutoLinkMask(Linkify.ALL);
			tvCondition1.setMovementMethod(LinkMovementMethod.getInstance());

			tvCondition3.setAutoLinkMask(Linkify.ALL);
			tvCondition3.setMovementMethod(LinkMovementMethod.getInstance());


			final Button btnOK = (Button) dialogSerial.findViewById(R.id.btnOK);  
			final Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);  

			TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);  


			// The pattern gives a two-digit day, a short month name in the device's default
			// locale, a four-digit year and 24-hour time. The stamp records when the dialog was
			// built, not when the server accepted anything.
			SimpleDateFormat sdf = new SimpleDateFormat( "dd MMM yyyy HH:mm");

			String currentDateandTime = sdf.format(new Date());

			tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on) + " " + currentDateandTime);


			// Both typefaces are read from assets again on every call, with no caching between
			// dialogs.
			Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");   
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");   

			tvCampaignDesc.setTypeface(font_header);  
			tvShowTimeRedeem.setTypeface(font);  

			tvCondition1.setTypeface(font);  
			tvCondition3.setTypeface(font);  

			btnOK.setTypeface(font);  
			btnClose.setTypeface(font);  


			// A non-empty CustomInput switches the OK label to the registration text and also
			// routes OK to showCustominput instead of the redeem request. The null test comes
			// first so equals is never called on null.
			if (paramCampaign.CustomInput != null && !paramCampaign.CustomInput.equals("")) {
				btnOK.setText(getString(R.string.dialog_new_serial_label_button_registration));
			}


			mImageFetcher.loadImage(paramCampaign.FullImageUrlSmall(), imgCampaign, false);


			tvCampaignDesc.setText(paramCampaign.AgencyName);
			tvCondition1.setText(paramCampaign.Name);

			// HTML rendering is used only when the condition contains "<br" in any case. For
			// example, "Line one<BR>Line two" becomes two lines through Html.fromHtml, while text
			// with other tags and no break is shown as typed.
			if ( paramCampaign.Condition.toLowerCase().contains("<br") ) {
				tvCondition3.setText(Html.fromHtml(paramCampaign.Condition));
			}
			else {
				tvCondition3.setText(paramCampaign.Condition);
			}


			// Closing sets RESULT_OK with an intent whose action is null and whose data is the
			// parsed URI. The activity is not finished here, so the result reaches the caller only
			// when the activity later finishes.
			btnClose.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					dialogSerial.dismiss();
					Uri uri = Uri.parse("content://someURI");
					Intent intent = new Intent(null, uri);
					setResult(Activity.RESULT_OK, intent);

				}
			});

			// The dialog is dismissed first on every path, including the early return to the
			// profile screen.
			btnOK.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					dialogSerial.dismiss();

					// The custom-input branch reports RESULT_OK just as close does, then continues
					// in showCustominput without posting any redeem request.
					if (paramCampaign.CustomInput != null && !paramCampaign.CustomInput.equals("")) {
						dialogSerial.dismiss();
						Uri uri = Uri.parse("content://someURI");
						Intent intent = new Intent(null, uri);
						setResult(Activity.RESULT_OK, intent);


						showCustominput();

					}
					else {

						// Only the exact, case-sensitive string "true" triggers the profile check,
						// and Delivered must be non-null for equals to be called.
						if (paramCampaign.Delivered.equals("true")) {

							boolean IsGotoProfile = false;

							// Values are trimmed, so a first name, last name or address made only
							// of spaces counts as missing, the same as null.
							if (UserLogin.GetFirstName(getApplicationContext()) == null
									|| UserLogin.GetFirstName(getApplicationContext()).trim().equals("") 
									|| UserLogin.GetLastName(getApplicationContext()) == null
									|| UserLogin.GetLastName(getApplicationContext()).trim().equals("") 
									|| UserLogin.GetAddress(getApplicationContext()) == null
									|| UserLogin.GetAddress(getApplicationContext()).trim().equals("") 
							) {
								//goto setting screen , so user has to update before proceed
								IsGotoProfile = true;
							}


							// When the profile is incomplete, the profile screen opens and the
							// method returns with no request sent. The user has to reopen this
							// dialog and tap OK again after updating.
							if (IsGotoProfile) {
								Intent intent = new Intent(getApplicationContext(),ProfileSettingActivity.class);
								startActivity(intent);
								return;
							}
						}


						// The last two arguments make the spinner indeterminate and cancelable. A
						// back press can therefore hide it while the post goes on.
						gDialog = ProgressDialog.show(CampaignDetailBzBsActivity.this, "", 
								getString(R.string.please_wait), true, true);


						// With ID 123 the path ends in "api/campaign/123/redeem?token=" followed
						// by the stored token, appended to the configured API base.
						String url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + String.valueOf(paramCampaign.ID) + "/redeem" +
								"?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
						Log.i(TAG,"OK redeem campaign=" + paramCampaign.ID);

						// No request parameters are sent. The outcome of the post is handled
						// entirely by the PostDealsGetListener instance.
						BuzzbeesRestClient.post( url, null, new PostDealsGetListener());
					}

				}
			});


			// The dialog is shown only after its size, texts and listeners are all set.
			dialogSerial.show();   


		}
	}




	/**
	 * Points variant: it shows no campaign data, its close button sets no activity result, and OK
	 * dismisses the dialog before calling doBuyPoint.
	 */
	private void showDialogBuyPoint() {

		// The same finishing guard as the condition dialogs, for the same window-token reason.
		if (!isFinishing()) {

			final Dialog dialogSerial = new Dialog(CampaignDetailBzBsActivity.this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_new_show_buy_point_bzbs);
			dialogSerial.setCancelable(false);

			// The same size rule as the other dialogs: small screens use the full display, and
			// every other size uses 90% width and 70% height.
			if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
				|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.70));
			}
			else {
				if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.70));
				}
				else {
					if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
						Window window = dialogSerial.getWindow();
						window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() *1), (int)(window.getWindowManager().getDefaultDisplay().getHeight() *1));
					}
					else {
						Window window = dialogSerial.getWindow();
						window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90), (int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.70));
					}
				}

			}

			TextView tvCampaignDesc  = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
			TextView tvBuyPoint1 = (TextView) dialogSerial.findViewById(R.id.tvBuyPoint1);        


			final Button btnOK = (Button) dialogSerial.findViewById(R.id.btnOK);  
			final Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);  


			Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");   
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");   

			tvCampaignDesc.setTypeface(font_header);  
			tvBuyPoint1.setTypeface(font);  

			btnOK.setTypeface(font);  
			btnClose.setTypeface(font);  


			btnClose.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					dialogSerial.dismiss();
				}
			});

			// Dismissing first keeps the dialog from staying on screen behind whatever doBuyPoint
			// shows.
			btnOK.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					dialogSerial.dismiss();
					doBuyPoint();        	

				}
			});


			dialogSerial.show();   


		}
	}




	/**
	 * Draws variant: it uses the same layout and content as the deals dialog, but OK always posts
	 * the redeem request. There is no custom-input or delivery-profile check, and the response
	 * goes to PostDrawsListener.
	 */
	private void showDialogConditionDraws() {

		if (!isFinishing()) {

			final Dialog dialogSerial = new Dialog(CampaignDetailBzBsActivity.this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_new_condition_bzbs);
			dialogSerial.setCancelable(false);

			// The same size-class branches as the other dialogs; only SCREENLAYOUT_SIZE_SMALL gets
			// the full display.
			if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
				|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.70));
			}
			else {
				if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.70));
				}
				else {
					if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
						Window window = dialogSerial.getWindow();
						window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() *1), (int)(window.getWindowManager().getDefaultDisplay().getHeight() *1));
					}
					else {
						Window window = dialogSerial.getWindow();
						window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90), (int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.70));
					}
				}

			}

			ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);  
			TextView tvCampaignDesc  = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);

			TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);  

			TextView tvCondition1 = (TextView) dialogSerial.findViewById(R.id.tvCondition1);        
			TextView tvCondition3 = (TextView) dialogSerial.findViewById(R.id.tvCondition3);   

			// This must come before the setText calls below so that links in the name and
			// condition are detected.
			tvCondition1.setAutoLinkMask(Linkify.ALL);
			tvCondition1.setMovementMethod(LinkMovementMethod.getInstance());

			tvCondition3.setAutoLinkMask(Linkify.ALL);
			tvCondition3.setMovementMethod(LinkMovementMethod.getInstance());


			final Button btnOK = (Button) dialogSerial.findViewById(R.id.btnOK);  
			final Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);  

			Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");   
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");   

			tvCampaignDesc.setTypeface(font_header);  
			tvShowTimeRedeem.setTypeface(font);  
			tvCondition1.setTypeface(font);  
			tvCondition3.setTypeface(font);  

			btnOK.setTypeface(font);  
			btnClose.setTypeface(font);  


			SimpleDateFormat sdf = new SimpleDateFormat( "dd MMM yyyy HH:mm");

			String currentDateandTime = sdf.format(new Date());

			// The redeemed-on label is built from the time the dialog opens.
			tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on) + " " + currentDateandTime);


			mImageFetcher.loadImage(paramCampaign.FullImageUrlSmall(), imgCampaign, false);
			tvCampaignDesc.setText(paramCampaign.AgencyName);
			tvCondition1.setText(paramCampaign.Name);

			// The same "<br" test decides between HTML rendering and plain text.
			if ( paramCampaign.Condition.toLowerCase().contains("<br") ) {
				tvCondition3.setText(Html.fromHtml(paramCampaign.Condition));
			}
			else {
				tvCondition3.setText(paramCampaign.Condition);
			}


			// Close reports RESULT_OK with the same URI-bearing intent but does not finish the
			// activity.
			btnClose.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					dialogSerial.dismiss();
					Uri uri = Uri.parse("content://someURI");
					Intent intent = new Intent(null, uri);
					setResult(Activity.RESULT_OK, intent);

				}
			});

			// A cancelable progress dialog is shown, then the redeem URL is built from the
			// campaign ID and token and posted with no parameters.
			btnOK.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					dialogSerial.dismiss();
					gDialog = ProgressDialog.show(CampaignDetailBzBsActivity.this, "", 
							getString(R.string.please_wait), true, true);


					String url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + String.valueOf(paramCampaign.ID) + "/redeem" +
							"?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
					Log.i(TAG,"OK redeem campaign=" + paramCampaign.ID);

					BuzzbeesRestClient.post( url, null, new PostDrawsListener());

				}
			});


			dialogSerial.show();   


		}
	}




	//show condition dialog
	private void showDialogConditionBuy() {

		// Buy variant: it uses the same layout and content as the draws dialog, but OK shows the
		// progress dialog and then calls doBuy with a null argument instead of posting a redeem
		// URL here.
		if (!isFinishing()) {

			final Dialog dialogSerial = new Dialog(CampaignDetailBzBsActivity.this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_new_condition_bzbs);
			dialogSerial.setCancelable(false);

			// The same sizing as the other dialogs: full display on small screens, 90% by 70%
			// otherwise.
			if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
				|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.70));
			}
			else {
				if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.70));
				}
				else {
					if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
						Window window = dialogSerial.getWindow();
						window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() *1), (int)(window.getWindowManager().getDefaultDisplay().getHeight() *1));
					}
					else {
						Window window = dialogSerial.getWindow();
						window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90), (int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.70));
					}
				}

			}

			ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);  
			TextView tvCampaignDesc  = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);

			TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);  

			TextView tvCondition1 = (TextView) dialogSerial.findViewById(R.id.tvCondition1);        
			TextView tvCondition3 = (TextView) dialogSerial.findViewById(R.id.tvCondition3);   

			// Set before the text is assigned so that auto-linking applies to the campaign name
			// and condition.
			tvCondition1.setAutoLinkMask(Linkify.ALL);
			tvCondition1.setMovementMethod(LinkMovementMethod.getInstance());

			tvCondition3.setAutoLinkMask(Linkify.ALL);
			tvCondition3.setMovementMethod(LinkMovementMethod.getInstance());


			final Button btnOK = (Button) dialogSerial.findViewById(R.id.btnOK);  
			final Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);  

			Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");   
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");   

			tvCampaignDesc.setTypeface(font_header);  
			tvShowTimeRedeem.setTypeface(font);  
			tvCondition1.setTypeface(font);  
			tvCondition3.setTypeface(font);  

			btnOK.setTypeface(font);  
			btnClose.setTypeface(font);  


			SimpleDateFormat sdf = new SimpleDateFormat( "dd MMM yyyy HH:mm");

			String currentDateandTime = sdf.format(new Date());

			tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on) + " " + currentDateandTime);


			mImageFetcher.loadImage(paramCampaign.FullImageUrlSmall(), imgCampaign, false);
			tvCampaignDesc.setText(paramCampaign.AgencyName);
			tvCondition1.setText(paramCampaign.Name);

			// Conditions containing a line-break tag go through Html.fromHtml; everything else is
			// shown as plain text.
			if ( paramCampaign.Condition.toLowerCase().contains("<br") ) {
				tvCondition3.setText(Html.fromHtml(paramCampaign.Condition));
			}
			else {
				tvCondition3.setText(paramCampaign.Condition);
			}


			// Close leaves RESULT_OK with the URI intent as the pending activity result and only
			// dismisses the dialog.
			btnClose.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					dialogSerial.dismiss();
					Uri uri = Uri.parse("content://someURI");
					Intent intent = new Intent(null, uri);
					setResult(Activity.RESULT_OK, intent);

				}
			});

			btnOK.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					dialogSerial.dismiss();
					// gDialog is assigned before doBuy runs, so the progress dialog already exists
					// when doBuy starts.
					gDialog = ProgressDialog.show(CampaignDetailBzBsActivity.this, "", 
							getString(R.string.please_wait), true, true);


					doBuy(null);


				}
			});


			dialogSerial.show();   


		}
	}

}
