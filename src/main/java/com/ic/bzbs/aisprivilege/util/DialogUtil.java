/*
 * Builds and shows the app's modal dialogs: two redeemed-serial dialogs, a plain message dialog,
 * and a connection-error dialog that returns to ViewPagerActivity. Each serial dialog
 * inflates a layout, sizes its window by screen-size class, and fills in the campaign image,
 * agency name, serial and privilege message. When an expiry is given, it starts a background
 * thread that ticks once a second and posts countdown text to the UI thread until the
 * server-relative expiry passes. The newer serial dialog also renders the serial as a CODE_128
 * barcode and a QR code through genIntentForXZing and QRCodeEncoder, and flips between the three
 * views with a pair of shared animations. Every countdown thread reads and writes the one static
 * gIsFinish flag.
 */
package com.ic.bzbs.aisprivilege.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivity;
import ic.buzzebeeslib.util.zxing.QRCodeEncoder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static helpers only. Each method creates and shows Android views, so callers must be on the UI
 * thread; the only state kept between calls is gIsFinish.
 */
public class DialogUtil {

	/**
	 * Fully qualified class name. Only the first log line of each serial dialog uses it; the other
	 * log lines use the literal "DialogUtil".
	 */
	private static String TAG = DialogUtil.class.getName();
	/**
	 * Stop flag shared by every countdown thread. A thread sets it false when it starts and true
	 * once its expiry passes. Because one flag serves all loops, a true value ends every running
	 * loop at its next check, and setting it true from anywhere else has the same effect.
	 */
	public static volatile boolean gIsFinish = false;

	/**
	 * Older serial dialog without barcode views. All times are Unix seconds: server_time is the
	 * server clock and local_time is the device clock taken at the matching moment. plngExpireIn
	 * counts seconds from server_time to expiry, where zero means no countdown and a negative
	 * value means already expired.
	 */
	public static void showDialogSerialOld(final Activity activityContext, 
			final int pIntID,
			final String pStrAgencyName, 
			final String pStrName,
			final long plngExpireIn, 
			String pStrSerial, 
			String pStrPrivilegeMessage,
			long server_time,
			long local_time,
			final ImageFetcher pImageFetcher) {

		Log.i(TAG, "showDialogSerial|pStrSerial |" + pStrSerial
				+ "|pStrPrivilegeMessage |" + pStrPrivilegeMessage);
		// Multiplying by 1000 turns seconds into the milliseconds SimpleDateFormat.format expects.
		// Both formatted strings here are only logged.
		String strserver_time = new SimpleDateFormat("dd MMM yyyy HH:mm", LanguageSetting.GetLocale(activityContext)).format(server_time*1000);
		Log.i("DialogUtil", "server_time("+server_time+")="+strserver_time);
		String strlocal_time = new SimpleDateFormat("dd MMM yyyy HH:mm", LanguageSetting.GetLocale(activityContext)).format(local_time*1000);
		Log.i("DialogUtil", "local_time("+local_time+")="+strlocal_time);

		
		// Not cancelable, so the back key and outside taps leave it open and btnClose is the only
		// way to dismiss it.
		final Dialog dialogSerial = new Dialog(activityContext);
		dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSerial.setContentView(R.layout.dialog_new_serial_number_bzbs);
		dialogSerial.setCancelable(false);

		// SIZE_MASK isolates the size class from screenLayout. Large, xlarge, normal and other
		// sizes all get 90% of the display width by 70% of its height, so a 1080x1920 display
		// gives 972x1344; small screens take the whole display.
		if ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
			(activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) { // large / xlarge
			Window window = dialogSerial.getWindow();
			window.setLayout((int)(0.9 * window.getWindowManager().getDefaultDisplay().getWidth()), (int)(0.7 * window.getWindowManager().getDefaultDisplay().getHeight()));
		} else if ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) { // small
			Window window = dialogSerial.getWindow();
			window.setLayout(1 * window.getWindowManager().getDefaultDisplay().getWidth(), 1 * window.getWindowManager().getDefaultDisplay().getHeight());
		} else { // normal and others
			Window window = dialogSerial.getWindow();
			window.setLayout((int)(0.9 * window.getWindowManager().getDefaultDisplay().getWidth()), (int)(0.7 * window.getWindowManager().getDefaultDisplay().getHeight()));
		}

		
		ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
		
		TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
		TextView tvSerial1 = (TextView) dialogSerial.findViewById(R.id.tvSerial1);
		final TextView tvSerial4 = (TextView) dialogSerial.findViewById(R.id.tvSerial4);
		TextView tvSerial6 = (TextView) dialogSerial.findViewById(R.id.tvSerial6);
		final TextView tvSerial7 = (TextView) dialogSerial.findViewById(R.id.tvSerial7);

		Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
		
		TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);

		// createFromAsset throws if a font file is missing, and here that happens before the
		// dialog is shown.
		Typeface font_header = Typeface.createFromAsset(activityContext.getAssets(), "fonts/DSNSKW_.TTF");
		Typeface font = Typeface.createFromAsset(activityContext.getAssets(), "fonts/kit55p.ttf");
		
		tvCampaignDesc.setTypeface(font_header);
		
		tvShowTimeRedeem.setTypeface(font);
		tvSerial1.setTypeface(font);
		tvSerial4.setTypeface(font);
		tvSerial6.setTypeface(font);
		tvSerial7.setTypeface(font);
		btnClose.setTypeface(font);
		
		// Show time
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
		// The redeemed-on time comes from the device clock and default locale when the dialog is
		// built, not from server_time.
		String currentDateandTime = sdf.format(new Date());
		tvShowTimeRedeem.setText(activityContext.getString(R.string.dialog_new_serial_show_redeemed_on) + " " + currentDateandTime);

		// Image for this campaign.
		String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + pIntID + "/picture/modifydate=";
		// The picture URL is built from pIntID with an empty modifydate value, and ImageFetcher
		// loads the result into imgCampaign.
		pImageFetcher.loadImage(img_url, imgCampaign, false);

		tvCampaignDesc.setText(pStrAgencyName);
		// A non-empty privilege message wins. tvSerial1 is hidden and the message is rendered as
		// HTML in tvSerial4. Otherwise a non-empty serial is shown raw in tvSerial4 with pStrName
		// in tvSerial6. If both are empty, the views keep their layout text.
		if (pStrPrivilegeMessage != null && !pStrPrivilegeMessage.equals(""))
		{
			tvSerial1.setVisibility(View.INVISIBLE);
			String str_privilege_message = pStrPrivilegeMessage;
			// replace substitutes the serial literally; a null serial is taken as empty.
			tvSerial4.setText(Html.fromHtml(str_privilege_message.replace("<serial>", pStrSerial != null ? pStrSerial : "")));
		}
		else if (pStrSerial != null && !pStrSerial.equals(""))
		{
			tvSerial1.setVisibility(View.VISIBLE);
			tvSerial4.setText(pStrSerial);
			tvSerial6.setText(pStrName);
		}
		
		// Both strings are read here on the calling thread so the background loop only has to
		// concatenate them.
		final String strRemain = activityContext.getString(R.string.dialog_new_serial_show_time);
		final String strExpire = activityContext.getString(R.string.purchasing_this_serial_is_expired);
		final AtomicBoolean closed = new AtomicBoolean(false);
		if (plngExpireIn > 0) {
			// Count down the remaining time once a second, based on the server clock.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// Resetting the shared flag means that starting a new countdown revives
					// looping even if an earlier dialog's thread had set it true.
					gIsFinish = false;
					while (activityContext != null && !gIsFinish && !closed.get() && !activityContext.isFinishing()) {
						try {
							// The server clock is advanced by the device seconds elapsed since
							// local_time, which cancels any fixed offset between the two clocks.
							// Example: server_time 1000, local_time 990, device now 1000 s gives
							// add_time 10 and running time 1010; with plngExpireIn 3725 the expiry
							// is 4725, leaving 3715 s, shown as 1:01:55.
							long expire_time = server_time + plngExpireIn;
							Date dateNow = new Date(); 
							long add_time = (dateNow.getTime() / 1000l) - local_time;

							long server_time_running = server_time + add_time;

							String strText;
							// The test is strictly greater, so at exactly expire_time the text
							// reads 0:00:00 and expiry is caught one tick later.
							if (server_time_running > expire_time) {
								// Views may only be changed on the UI thread, so every change from
								// this loop is posted through runOnUiThread.
								activityContext.runOnUiThread(new Runnable() {
									public void run() {
										tvSerial4.setText(" XXXXXXX ");
									}
								});
								
								strText = strExpire;
								// Ends the loop after this pass; the expired text below is still
								// posted before the loop exits.
								gIsFinish = true;
							} else {
								long remain_time = expire_time - server_time_running;
								// Hours are not wrapped at 24, so 172800 s reads 48:00:00. Minutes
								// and seconds get a leading zero below 10.
								long hours = remain_time / 3600;
								long minutes = (remain_time % 3600) / 60;
								long seconds = remain_time % 60;
								
								String strMinute = "" + minutes;
								if (minutes < 10)
									strMinute = "0" + minutes;

								String strSecond = "" + seconds;
								if (seconds < 10)
									strSecond = "0" + seconds;

								// This variant puts the remaining-time label on a second line
								// under the clock.
								strText = hours+ ":"+ strMinute+ ":"+ strSecond +"\r\n"+ strRemain;
							}
							
							final String strTextFinal = strText;

							activityContext.runOnUiThread(new Runnable() {
								public void run() {
									tvSerial7.setText(strTextFinal);
								}
							});
						} catch (Exception er) {
							// A failure in one tick is logged and the loop carries on with the
							// next tick.
							Log.w("DialogUtil", "(Exception|showDialogSerial):"+ er.getMessage());
						}

						try {
							// The one-second sleep sets the tick rate. An interrupt is only logged
							// and does not end the loop.
							Thread.sleep(1000l);
						} catch (InterruptedException e) {
							Log.w("DialogUtil", "(InterruptedException|showDialogSerial):"+ e.getMessage());
						}
					}
				}
			};
			new Thread(runnable).start();
		}
		else if (plngExpireIn < 0l) {
			// A negative expiry shows the expired text at once and starts no thread; zero leaves
			// tvSerial7 as laid out.
			tvSerial7.setText(strExpire);
		}
		
		
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				closed.set(true);
				dialogSerial.dismiss();
			}
		});

		// Gravity is applied after setLayout, using the same window attributes object.
		WindowManager.LayoutParams WMLP = dialogSerial.getWindow().getAttributes(); 
		WMLP.gravity = Gravity.CENTER;
		dialogSerial.getWindow().setAttributes(WMLP);

		dialogSerial.show();
	}

	/**
	 * Newer serial dialog with the same arguments and time rules as showDialogSerialOld. One slot
	 * shows one of three panes: the serial text tvSerial4, the barcode pane contentBarcode, or the
	 * QR pane contentQRCode. The switch button for the pane on screen is hidden and the other two
	 * are shown.
	 */
	public static void showDialogSerial(final Activity activityContext,
			final int pIntID, final String pStrAgencyName,
			final String pStrName, 
			final long plngExpireIn,
			String pStrSerial, String pStrPrivilegeMessage,
			long server_time, long local_time,
			final ImageFetcher pImageFetcher) {

		Log.i(TAG, "showDialogSerial|pStrSerial |" + pStrSerial
				+ "|pStrPrivilegeMessage |" + pStrPrivilegeMessage);
		String strserver_time = new SimpleDateFormat("dd MMM yyyy HH:mm",
				LanguageSetting.GetLocale(activityContext))
				.format(server_time * 1000);
		Log.i("DialogUtil", "server_time(" + server_time + ")="
				+ strserver_time);
		String strlocal_time = new SimpleDateFormat("dd MMM yyyy HH:mm",
				LanguageSetting.GetLocale(activityContext))
				.format(local_time * 1000);
		Log.i("DialogUtil", "local_time(" + local_time + ")=" + strlocal_time);

		final Dialog dialogSerial = new Dialog(activityContext);
		dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSerial.setContentView(R.layout.dialog_new_serial_number_bzbs);
		dialogSerial.setCancelable(false);

		if ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| (activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) { // large / xlarge
			Window window = dialogSerial.getWindow();
			window.setLayout(
					(int) (0.9 * window.getWindowManager().getDefaultDisplay()
							.getWidth()),
					(int) (0.7 * window.getWindowManager().getDefaultDisplay()
							.getHeight()));
			// The default window background is replaced by a transparent one, so only the layout's
			// own drawing shows around it. Each size branch does this.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
		} else if ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) { // small
			Window window = dialogSerial.getWindow();
			window.setLayout(
					1 * window.getWindowManager().getDefaultDisplay()
							.getWidth(),
					1 * window.getWindowManager().getDefaultDisplay()
							.getHeight());
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} else { // normal and others
			Window window = dialogSerial.getWindow();
			window.setLayout(
					(int) (0.9 * window.getWindowManager().getDefaultDisplay()
							.getWidth()),
					(int) (0.7 * window.getWindowManager().getDefaultDisplay()
							.getHeight()));
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		ImageView imgCampaign = (ImageView) dialogSerial
				.findViewById(R.id.imgCampaign);

		TextView tvCampaignDesc = (TextView) dialogSerial
				.findViewById(R.id.tvCampaignDesc);
		TextView tvSerial1 = (TextView) dialogSerial.findViewById(R.id.tvSerial1);
		// tvSerial4_1 and tvSerial4_2 receive the same serial as tvSerial4; they sit inside the
		// code panes.
		final TextView tvSerial4 = (TextView) dialogSerial.findViewById(R.id.tvSerial4);
		TextView tvSerial4_1 = (TextView) dialogSerial.findViewById(R.id.tvSerial4_1);
		TextView tvSerial4_2 = (TextView) dialogSerial.findViewById(R.id.tvSerial4_2);
		TextView tvSerial6 = (TextView) dialogSerial.findViewById(R.id.tvSerial6);
		ImageView imgBarcode = (ImageView) dialogSerial.findViewById(R.id.imgBarcode);
		TextView tvCodeSmall = (TextView) dialogSerial.findViewById(R.id.tvCodeSmall);
		TextView tvSerialSmall = (TextView) dialogSerial.findViewById(R.id.tvSerialSmall);
		final LinearLayout contentBarcode = (LinearLayout) dialogSerial.findViewById(R.id.contentBarcode);
		ImageView imgQRcode = (ImageView) dialogSerial.findViewById(R.id.imgQRcode);
		TextView tvQRSmall = (TextView) dialogSerial.findViewById(R.id.tvQRSmall);
		final LinearLayout contentQRCode = (LinearLayout) dialogSerial.findViewById(R.id.contentQRCode);
		
		final LinearLayout btnSwithToBarcode = (LinearLayout) dialogSerial.findViewById(R.id.btnSwithToBarcode);
		final LinearLayout btnSwithToSerial = (LinearLayout) dialogSerial.findViewById(R.id.btnSwithToSerial);
		final LinearLayout btnSwithToQRCode = (LinearLayout) dialogSerial.findViewById(R.id.btnSwithToQRCode);
		
		final TextView tvTitleTime = (TextView) dialogSerial.findViewById(R.id.tvTitleTime);
		// The countdown text view is tvTimeLeft, kept under the old variable name tvSerial7.
		final TextView tvSerial7 = (TextView) dialogSerial.findViewById(R.id.tvTimeLeft);
		
		// animation1 (to_middle) plays on the outgoing pane. Its end listener swaps visibility and
		// starts animation2 (from_middle) on the incoming pane. All three switch buttons share
		// these two instances.
		final Animation animation1 = AnimationUtils.loadAnimation(activityContext, R.anim.to_middle);
        final Animation  animation2 = AnimationUtils.loadAnimation(activityContext, R.anim.from_middle);
        
		Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);

		TextView tvShowTimeRedeem = (TextView) dialogSerial
				.findViewById(R.id.tvShowTimeRedeem);

		// Show time
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
		String currentDateandTime = sdf.format(new Date());
		tvShowTimeRedeem
				.setText(activityContext
						.getString(R.string.dialog_new_serial_show_redeemed_on)
						+ " " + currentDateandTime);
		
		final ImageView imgProgress = (ImageView) dialogSerial.findViewById(R.id.imgProcess);
		// Starts the looping clock animation on imgProgress; it is hidden again once the serial
		// expires.
		loadImageAnimate(activityContext, imgProgress);

		// Font loading errors are swallowed, so a missing asset only leaves default typefaces;
		// tvSerial4 and btnClose are not given this font.
		try {
			
			Typeface font = Typeface.createFromAsset(activityContext
					.getAssets(), "fonts/kit55p.ttf");
			
			tvCampaignDesc.setTypeface(font); 
			tvSerial1.setTypeface(font);
			tvSerial4_1.setTypeface(font); 
			tvSerial4_2.setTypeface(font);
			tvSerial6.setTypeface(font);
			tvCodeSmall.setTypeface(font);
			tvSerialSmall.setTypeface(font);
			tvQRSmall.setTypeface(font);
			tvTitleTime.setTypeface(font);
			tvShowTimeRedeem.setTypeface(font);
			
		} catch (Exception ex) {
			// Do nothing.
		}

		// Image for this campaign.
		String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/"
				+ pIntID + "/picture/modifydate=";
		pImageFetcher.loadImage(img_url, imgCampaign, false);

		tvCampaignDesc.setText(pStrAgencyName);

		// Unlike the old variant, these two blocks are independent: the message fills tvSerial1
		// and the serial fills tvSerial4 and both copies, so both can show at once.
		if (pStrPrivilegeMessage != null && !pStrPrivilegeMessage.equals("")) {
			tvSerial1.setVisibility(View.VISIBLE);
			String str_privilege_message = pStrPrivilegeMessage;
			tvSerial1.setText(Html.fromHtml(str_privilege_message.replace("<serial>", pStrSerial != null ? pStrSerial : "")));
			
		}

		if (pStrSerial != null && !pStrSerial.equals("")) {
			tvSerial1.setVisibility(View.VISIBLE);
			tvSerial4.setText(pStrSerial);
			tvSerial4_1.setText(pStrSerial);
			tvSerial4_2.setText(pStrSerial);
			tvSerial6.setText(pStrName);
		}
		
		try {
			
			// Passing CODE_128 also sets CENTER_CROP on imgBarcode. Any encoding failure is logged
			// and leaves the image empty while the dialog still opens.
			Intent encodeIntent = genIntentForXZing("CODE_128", pStrSerial, imgBarcode);
			QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(activityContext, encodeIntent, 500, false);
		    try {
		        Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
		        imgBarcode.setImageBitmap(bitmap);
		    } catch (WriterException e) {
		    	Log.e("ZXING","(WriterException):"+e.getMessage());
		    }
		    
		}
		catch (Exception ex)
		{
			Log.e("ZXING","(Exception):"+ex.getMessage());
		}
		
		try {
			
			// Passing QR_CODE sets FIT_CENTER on imgQRcode; failures are handled the same way as
			// for the barcode.
			Intent encodeIntent = genIntentForXZing("QR_CODE", pStrSerial, imgQRcode);
			QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(activityContext, encodeIntent, 500, false);
		    try {
		        Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
		        imgQRcode.setImageBitmap(bitmap);
		    } catch (WriterException e) {
		    	Log.e("ZXING","(WriterException):"+e.getMessage());
		    }
		    
		}
		catch (Exception ex)
		{
			Log.e("ZXING","(Exception):"+ex.getMessage());
		}

		activityContext.getString(R.string.dialog_new_serial_show_time);
		final AtomicBoolean closed = new AtomicBoolean(false);
		final String strExpire = activityContext.getString(R.string.purchasing_this_serial_is_expired);
		// Positive expiry runs the countdown thread, negative marks the serial expired at once,
		// and zero hides the whole time block.
		if (plngExpireIn > 0) {
			// Count down the remaining time once a second, based on the server clock.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					gIsFinish = false;
					while (activityContext != null && !gIsFinish && !closed.get() && !activityContext.isFinishing()) {
						try {
							long expire_time = server_time + plngExpireIn;
							Date dateNow = new Date();
							long add_time = (dateNow.getTime() / 1000l)
									- local_time;
							long server_time_running = server_time + add_time;

							String strText;
							if (server_time_running > expire_time) {
								// On expiry the masked serial is forced visible and the switch
								// buttons, both code panes, the clock and the time title are
								// hidden, whichever pane was showing.
								activityContext.runOnUiThread(new Runnable() {
									public void run() {
										tvSerial4.setText(" XXXXXXX ");
										
										contentBarcode.setVisibility(View.GONE);
										contentQRCode.setVisibility(View.GONE);
										tvSerial4.setVisibility(View.VISIBLE);
										
										btnSwithToBarcode.setVisibility(View.GONE);
										btnSwithToSerial.setVisibility(View.GONE);
										btnSwithToQRCode.setVisibility(View.GONE);
										imgProgress.setVisibility(View.GONE);
										tvTitleTime.setVisibility(View.GONE);
										
									}
								});
								
								strText = strExpire;
								gIsFinish = true;
							} else {
								long remain_time = expire_time - server_time_running;
								long hours = remain_time / 3600;
								long minutes = (remain_time % 3600) / 60;
								long seconds = remain_time % 60;

								String strMinute = "" + minutes;
								if (minutes < 10)
									strMinute = "0" + minutes;

								String strSecond = "" + seconds;
								if (seconds < 10)
									strSecond = "0" + seconds;

								// No label line here, unlike the old variant.
								strText = hours + ":" + strMinute + ":"
										+ strSecond;
							}

							final String strTextFinal = strText;

							activityContext.runOnUiThread(new Runnable() {
								public void run() {
									tvSerial7.setText(strTextFinal);
								}
							});
						} catch (Exception er) {
							Log.w("DialogUtil",
									"(Exception|showDialogSerial):"
											+ er.getMessage());
						}

						try {
							Thread.sleep(1000l);
						} catch (InterruptedException e) {
							Log.w("DialogUtil",
									"(InterruptedException|showDialogSerial):"
											+ e.getMessage());
						}
					}
				}
			};
			new Thread(runnable).start();
		} else if (plngExpireIn < 0l) {
			// Already-expired case: this runs directly on the calling thread, so no runOnUiThread
			// is needed.
			tvSerial7.setText(strExpire); 
			btnSwithToBarcode.setVisibility(View.GONE);
			contentBarcode.setVisibility(View.GONE);
			tvSerial4.setVisibility(View.VISIBLE);
			
			btnSwithToSerial.setVisibility(View.GONE);
			btnSwithToQRCode.setVisibility(View.GONE);
			imgProgress.setVisibility(View.GONE);
			tvTitleTime.setVisibility(View.GONE);
		}
		else {
			// With a zero expiry there is no countdown, so contentTime is hidden.
			dialogSerial.findViewById(R.id.contentTime).setVisibility(View.GONE);
		}

		// Switch to the barcode pane. The outgoing pane is tvSerial4 if it is visible, otherwise
		// contentQRCode.
		btnSwithToBarcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				btnSwithToBarcode.setVisibility(View.GONE);
				btnSwithToSerial.setVisibility(View.VISIBLE);
				btnSwithToQRCode.setVisibility(View.VISIBLE);
				
		        // The listener is replaced on every click because animation1 is shared, so the
		        // latest click decides what onAnimationEnd reveals.
		        animation1.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// INVISIBLE rather than GONE keeps each hidden pane's layout space, so the
						// slot does not resize during the flip.
						tvSerial4.setVisibility(View.INVISIBLE);
						contentQRCode.setVisibility(View.INVISIBLE);
						contentBarcode.setVisibility(View.VISIBLE);
						contentBarcode.clearAnimation();
						contentBarcode.setAnimation(animation2);
						contentBarcode.startAnimation(animation2);
					}
				}); 
		         
		         if (tvSerial4.getVisibility() == View.VISIBLE) {
		        	 tvSerial4.clearAnimation();
		        	 tvSerial4.setAnimation(animation1);
		        	 tvSerial4.startAnimation(animation1);
				 }
				 else { 
					 contentQRCode.clearAnimation();
					 contentQRCode.setAnimation(animation1);
					 contentQRCode.startAnimation(animation1);
					 
				 } 
				
			}
		});
				
		// Switch back to the serial text. The outgoing pane is contentBarcode if it is visible,
		// otherwise contentQRCode.
		btnSwithToSerial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				btnSwithToBarcode.setVisibility(View.VISIBLE);
				btnSwithToSerial.setVisibility(View.GONE);
				btnSwithToQRCode.setVisibility(View.VISIBLE);
				
				animation1.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						tvSerial4.setVisibility(View.VISIBLE);
						contentQRCode.setVisibility(View.INVISIBLE); 
						contentBarcode.setVisibility(View.INVISIBLE);
						tvSerial4.clearAnimation();
						tvSerial4.setAnimation(animation2);
						tvSerial4.startAnimation(animation2); 
					} 
				}); 
		         
		         // The new listener above must be in place before animation1 starts here, since it
		         // is read when the animation ends.
		         if (contentBarcode.getVisibility() == View.VISIBLE) {
		        	 contentBarcode.clearAnimation();
		        	 contentBarcode.setAnimation(animation1);
		        	 contentBarcode.startAnimation(animation1);
				 } 
				 else {
					 contentQRCode.clearAnimation();
					 contentQRCode.setAnimation(animation1);
					 contentQRCode.startAnimation(animation1);
				 } 
				
			}
		});
		
		// Switch to the QR pane. The outgoing pane is contentBarcode if it is visible, otherwise
		// tvSerial4.
		btnSwithToQRCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				btnSwithToBarcode.setVisibility(View.VISIBLE);
				btnSwithToSerial.setVisibility(View.VISIBLE);
				btnSwithToQRCode.setVisibility(View.GONE);
				
				animation1.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						contentQRCode.setVisibility(View.VISIBLE);  
						contentBarcode.setVisibility(View.INVISIBLE); 
						tvSerial4.setVisibility(View.INVISIBLE); 
						contentQRCode.clearAnimation();
						contentQRCode.setAnimation(animation2);
						contentQRCode.startAnimation(animation2); 
					} 
				}); 
		         
		         if (contentBarcode.getVisibility() == View.VISIBLE) {
		        	 contentBarcode.clearAnimation();
		        	 contentBarcode.setAnimation(animation1);
		        	 contentBarcode.startAnimation(animation1);
				 } 
				 else {
					 tvSerial4.clearAnimation();
					 tvSerial4.setAnimation(animation1);
					 tvSerial4.startAnimation(animation1);
				 } 
				
			}
		});
		

		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissing is the only exit because the dialog is not cancelable.
				closed.set(true);
				dialogSerial.dismiss();
			}
		});

		WindowManager.LayoutParams WMLP = dialogSerial.getWindow()
				.getAttributes();
		WMLP.gravity = Gravity.CENTER;
		dialogSerial.getWindow().setAttributes(WMLP);

		dialogSerial.show();
	}

	/**
	 * Builds a looping 16-frame clock animation at 100 ms per frame, so one full cycle takes 1.6
	 * s, and sets it on imageView.
	 */
	public static void loadImageAnimate(Activity activity, ImageView imageView) {
		
		final AnimationDrawable animDraw = new AnimationDrawable();
		animDraw.addFrame(activity.getResources().getDrawable(R.drawable.clock1), 100);
		animDraw.addFrame(activity.getResources().getDrawable(R.drawable.clock2), 100);
		animDraw.addFrame(activity.getResources().getDrawable(R.drawable.clock3), 100);
		animDraw.addFrame(activity.getResources().getDrawable(R.drawable.clock4), 100);
		animDraw.addFrame(activity.getResources().getDrawable(R.drawable.clock5), 100);
		animDraw.addFrame(activity.getResources().getDrawable(R.drawable.clock6), 100);
		animDraw.addFrame(activity.getResources().getDrawable(R.drawable.clock7), 100);
		animDraw.addFrame(activity.getResources().getDrawable(R.drawable.clock8), 100);
		animDraw.addFrame(activity.getResources().getDrawable(R.drawable.clock9), 100);
		animDraw.addFrame(activity.getResources().getDrawable(R.drawable.clock10), 100);
		animDraw.addFrame(activity.getResources().getDrawable(R.drawable.clock11), 100);
		animDraw.addFrame(activity.getResources().getDrawable(R.drawable.clock12), 100);
		animDraw.addFrame(activity.getResources().getDrawable(R.drawable.clock13), 100);
		animDraw.addFrame(activity.getResources().getDrawable(R.drawable.clock14), 100);
		animDraw.addFrame(activity.getResources().getDrawable(R.drawable.clock15), 100);
		animDraw.addFrame(activity.getResources().getDrawable(R.drawable.clock16), 100);
		animDraw.setOneShot(false);
		
		imageView.setImageDrawable(animDraw);
		// start is posted to the view's message queue, so it runs on the UI thread after the
		// caller has finished setting up the dialog.
		imageView.post(new Runnable() 
		{
			    @Override
			    public void run() 
			    {
			    	animDraw.start();
			    }
		});
	}
	
	/**
	 * Shorthand that passes false for IsClose.
	 */
	public static void showDialogMessage(Context activityContext,
			String message) {
		showDialogMessage(activityContext, message, false);
	}

	/**
	 * activityContext is cast to Activity, so any other Context throws ClassCastException. Nothing
	 * is shown while the activity is finishing.
	 */
	public static void showDialogMessage(Context activityContext,
			String message, final boolean IsClose) {

		
		if (!((Activity) activityContext).isFinishing()) {
		
			final Dialog dialogMessage = new Dialog(activityContext);
			dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogMessage.setContentView(R.layout.dialog_new_message);
			dialogMessage.setCancelable(false);
	
			// Same size-class rule as the serial dialogs: 90% by 70%, or the full display on small
			// screens.
			if ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
				(activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) { // large / xlarge
				
				Window window = dialogMessage.getWindow();
				window.setLayout((int)(0.9 * window.getWindowManager().getDefaultDisplay().getWidth()), (int)(0.7 * window.getWindowManager().getDefaultDisplay().getHeight()));
				
			} else if ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) { // small
				
				Window window = dialogMessage.getWindow();
				window.setLayout(1 * window.getWindowManager().getDefaultDisplay().getWidth(), 1 * window.getWindowManager().getDefaultDisplay().getHeight());
			} else { // normal and others
				
				Window window = dialogMessage.getWindow();
				window.setLayout((int)(0.9 * window.getWindowManager().getDefaultDisplay().getWidth()), (int)(0.7 * window.getWindowManager().getDefaultDisplay().getHeight()));
				
			}
		
			TextView tvHeader = (TextView) dialogMessage.findViewById(R.id.tvHeader);
			TextView tvMessage = (TextView) dialogMessage.findViewById(R.id.tvMessage);
			Button btnClose = (Button) dialogMessage.findViewById(R.id.btnOK);
	 
			Typeface font = Typeface.createFromAsset(activityContext.getAssets(), "fonts/kit55p.ttf");
			
			tvHeader.setTypeface(font);
			tvMessage.setTypeface(font); 
			btnClose.setTypeface(font);
			
			// The message is set as plain text, without HTML parsing.
			tvMessage.setText(message);
	
			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					
					dialogMessage.dismiss();
				
				}
			});
	
			dialogMessage.show();
		}
	}
	
	
	/**
	 * Shows the connection-error message over a translucent, title-less theme. Tapping imgClose
	 * dismisses it and starts ViewPagerActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears
	 * activities above an existing instance of it in the task. The dialog stays cancelable, so the
	 * back key closes it without navigating.
	 */
	public static void showDialogMustActivate(final Context activityContext) {
		
		final Dialog dialogSerial = new Dialog(activityContext, android.R.style.Theme_Translucent_NoTitleBar);
		dialogSerial.setContentView(R.layout.dialog_message); 

		TextView tvHeader = (TextView) dialogSerial.findViewById(R.idDialogMessage.tvHeader);
		TextView tvMessage = (TextView) dialogSerial.findViewById(R.idDialogMessage.tvMessage);
		ImageView imgClose = (ImageView) dialogSerial .findViewById(R.idDialogMessage.imgClose);
		TextView tvClose = (TextView) dialogSerial .findViewById(R.idDialogMessage.tvClose);
 
		Typeface font = Typeface.createFromAsset(activityContext.getAssets(), "fonts/kit55p.ttf");
		tvHeader.setTypeface(font); 
		tvMessage.setTypeface(font); 
		tvClose.setTypeface(font);
		
		tvMessage.setText(activityContext.getString(R.string.message_error_connection));
		tvClose.setText(activityContext.getString(R.string.dialog_serial_label_button_ok));

		imgClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogSerial.dismiss();
				Intent intent = new Intent(activityContext, ViewPagerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activityContext.startActivity(intent);
			}
		});

		WindowManager.LayoutParams WMLP = dialogSerial.getWindow() .getAttributes();
		WMLP.gravity = Gravity.CENTER;
		dialogSerial.getWindow().setAttributes(WMLP);

		dialogSerial.show();
	}

	/**
	 * Builds the ENCODE intent that QRCodeEncoder reads. The type is matched case-insensitively
	 * through toUpperCase, a null type throws NullPointerException, and an unknown type falls back
	 * to CODE_128. Only CODABAR, CODE_39, CODE_93 and CODE_128 set CENTER_CROP and QR_CODE sets
	 * FIT_CENTER; other types, including the fallback, leave imgBarcode's scale type as it was.
	 */
	private static Intent genIntentForXZing(String barcode_type, String data, ImageView imgBarcode) {
		Intent intent = new Intent();
	    intent.setAction("com.google.zxing.client.android.ENCODE");
	    
	    if ( barcode_type.toUpperCase().equals("AZTEC")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.AZTEC.toString());
	    } 
	    else if ( barcode_type.toUpperCase().equals("CODABAR")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.CODABAR.toString());
	    	imgBarcode.setScaleType(ScaleType.CENTER_CROP);
	    }
	    else if ( barcode_type.toUpperCase().equals("CODE_39")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.CODE_39.toString());
	    	imgBarcode.setScaleType(ScaleType.CENTER_CROP);
	    }
	    else if ( barcode_type.toUpperCase().equals("CODE_93")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.CODE_93.toString());
	    	imgBarcode.setScaleType(ScaleType.CENTER_CROP);
	    }
	    else if ( barcode_type.toUpperCase().equals("CODE_128")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.CODE_128.toString());
	    	imgBarcode.setScaleType(ScaleType.CENTER_CROP);
	    }
	    else if ( barcode_type.toUpperCase().equals("DATA_MATRIX")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.DATA_MATRIX.toString());
	    }
	    else if ( barcode_type.toUpperCase().equals("EAN_8")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.EAN_8.toString());
	    }
	    else if ( barcode_type.toUpperCase().equals("EAN_13")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.EAN_13.toString());
	    }
	    else if ( barcode_type.toUpperCase().equals("ITF")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.ITF.toString());
	    }
	    else if ( barcode_type.toUpperCase().equals("MAXICODE")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.MAXICODE.toString());
	    }
	    else if ( barcode_type.toUpperCase().equals("PDF_417")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.PDF_417.toString());
	    }
	    else if ( barcode_type.toUpperCase().equals("QR_CODE")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.QR_CODE.toString());
	    	imgBarcode.setScaleType(ScaleType.FIT_CENTER);
	    }
	    else if ( barcode_type.toUpperCase().equals("RSS_14")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.RSS_14.toString());
	    }
	    else if ( barcode_type.toUpperCase().equals("RSS_EXPANDED")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.RSS_EXPANDED.toString());
	    }
	    else if ( barcode_type.toUpperCase().equals("UPC_A")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.UPC_A.toString());
	    }
	    else if ( barcode_type.toUpperCase().equals("UPC_E")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.UPC_E.toString());
	    }
	    else if ( barcode_type.toUpperCase().equals("UPC_EAN_EXTENSION")  ) {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.UPC_EAN_EXTENSION.toString());
	    }
	    else {
	    	intent.putExtra("ENCODE_FORMAT",BarcodeFormat.CODE_128.toString());
	    }
	    
		// The data travels as plain text under ENCODE_DATA, unchanged from the caller's serial.
		intent.putExtra("ENCODE_TYPE","TEXT_TYPE");

		intent.putExtra("ENCODE_DATA",data);


		return intent;
	}
	
}
