/*
 * Builds and shows modal dialogs and toasts tied to an Activity, for a redeemed campaign code and
 * for plain messages. The three serial dialogs follow one path: inflate a layout, size the window
 * from the screen size class, then fill in the campaign picture, name and code. When the expiry
 * period is positive, each starts a background thread that ticks once a second and posts the
 * remaining time to the UI thread. Those threads stop when the dialog's close control raises a
 * per-dialog flag or when the shared static gIsFinish becomes true. The richest dialog also draws
 * the code as a Code 128 barcode and a QR code through genIntentForXZing and QRCodeEncoder, and
 * flips between the three views with a pair of animations.
 */
package ic.buzzebeeslib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageFetcher;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.util.zxing.QRCodeEncoder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds only static members; the one piece of mutable state shared between calls and threads is
 * gIsFinish.
 */
public class DialogUtil {

	/**
	 * Shared by every countdown thread this class starts. Each thread clears it when it begins and
	 * sets it when its own countdown passes expiry, and every loop exits once it is true. So one
	 * expiring countdown also ends any other countdown still running, and starting a new one lets
	 * loops that had not yet exited keep going. It is volatile so a write from one thread is seen
	 * by the other threads' loop checks.
	 */
	public static volatile boolean gIsFinish = false;

	/*********************************************************************************
   *
   * Global
   *
   */
	private static String TAG = DialogUtil.class.getName();
	
	/*****************************************************************************
	 * 
	 * Dialog
	 * 
	 */
		
	public static void showDialogSerial3TypeCode(final Activity activityContext, int pIntID, String pStrAgencyName, String pStrName, long plngExpireIn, String pStrSerial, String pStrPrivilegeMessage, final ImageFetcher pImageFetcher, final String typeXXX) {
			
		// For a finishing activity the whole dialog is skipped: no view is created and no
		// countdown thread starts.
		if(!activityContext.isFinishing()){
			
			// Called before the layout is inflated and before any string resource is read, so
			// everything below sees whatever language setting this applies.
			LanguageSetting.SetLanguage(activityContext);
			
			final String privilege_message_regen = pStrPrivilegeMessage;
			
			// Every view lookup below depends on this content layout. Because the dialog is not
			// cancelable, back presses and outside touches do not dismiss it, and the close button
			// is the only shown way out; that button also stops the countdown.
			final Dialog dialogSerial = new Dialog(activityContext);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.bz_dialog_serial_3_type_code);
			dialogSerial.setCancelable(false);
					
			// Large, extra-large and normal screens get 90% of the display width and 70% of its
			// height; for example, 1080x1920 gives 972x1344, with the casts truncating. Small
			// screens get the full display. Every branch makes the window background transparent
			// so that only the layout's own background shows.
			if( ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE)
					||
					((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE)
				){
				
				final Window window = dialogSerial.getWindow(); 
			  	window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.70)); 
			  	window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			}else if((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_SMALL){
				
				final Window window = dialogSerial.getWindow();
			  	window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, window.getWindowManager().getDefaultDisplay().getHeight() * 1); 
			  	window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			  	
			}else{
				
				final Window window = dialogSerial.getWindow();
			  	window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.70)); 
			  	window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			}
					   
			final ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
			
			final TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
			
			final TextView tvSerial1 = (TextView) dialogSerial.findViewById(R.id.tvSerial1);
			final TextView tvSerial4 = (TextView) dialogSerial.findViewById(R.id.tvSerial4);
			final TextView tvSerial4_1 = (TextView) dialogSerial.findViewById(R.id.tvSerial4_1);
			final TextView tvSerial4_2 = (TextView) dialogSerial.findViewById(R.id.tvSerial4_2);
			final TextView tvSerial6 = (TextView) dialogSerial.findViewById(R.id.tvSerial6);
			
			final ImageView imgBarcode = (ImageView) dialogSerial.findViewById(R.id.imgBarcode);
			final TextView tvCodeSmall = (TextView) dialogSerial.findViewById(R.id.tvCodeSmall);
			final TextView tvSerialSmall = (TextView) dialogSerial.findViewById(R.id.tvSerialSmall);
			final LinearLayout contentBarcode = (LinearLayout) dialogSerial.findViewById(R.id.contentBarcode);
		
			final ImageView imgQRcode = (ImageView) dialogSerial.findViewById(R.id.imgQRcode);
			final TextView tvQRSmall = (TextView) dialogSerial.findViewById(R.id.tvQRSmall);
			final LinearLayout contentQRCode = (LinearLayout) dialogSerial.findViewById(R.id.contentQRCode);
		
			
			final LinearLayout btnSwithToBarcode = (LinearLayout) dialogSerial.findViewById(R.id.btnSwithToBarcode);
			final LinearLayout btnSwithToSerial = (LinearLayout) dialogSerial.findViewById(R.id.btnSwithToSerial);
			final LinearLayout btnSwithToQRCode = (LinearLayout) dialogSerial.findViewById(R.id.btnSwithToQRCode);
			final TextView tvTitleTime = (TextView) dialogSerial.findViewById(R.id.tvTitleTime);
			final TextView tvSerial7 = (TextView) dialogSerial.findViewById(R.id.tvTimeLeft);
			
			final RelativeLayout layoutPrivilegeMessage = (RelativeLayout) dialogSerial.findViewById(R.id.layoutPrivilegeMessage);
			final RelativeLayout layout3Code = (RelativeLayout) dialogSerial.findViewById(R.id.layout3Code);
			
			final WebView webPrivilegeMessage = (WebView) dialogSerial.findViewById(R.id.webPrivilegeMessage);
			
			// animation1 plays the current view out and animation2 plays the next one in. Both are
			// shared by all three switch buttons, so each click replaces animation1's listener
			// before starting it.
			final Animation animation1 = AnimationUtils.loadAnimation(activityContext, R.anim.to_middle);
			final Animation animation2 = AnimationUtils.loadAnimation(activityContext, R.anim.from_middle);
			// Only the close button sets this. The countdown loop checks it once per tick, so the
			// thread ends within about a second of closing.
			final AtomicBoolean countdownStopped = new AtomicBoolean(false);
		
			Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
			
			final TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);
			// The redeem stamp is the device clock at the moment the dialog is built, formatted in
			// the default locale, not the server time.
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
			String currentDateandTime = sdf.format(new Date());
			
			tvShowTimeRedeem.setText(" "+activityContext.getString(R.string.campaign_redeemed_on) + " " + currentDateandTime+" ");
			
			
			/*************************************************************************
		      * 
		      * Time
		      * 
		      */
			ImageView imgProgress = (ImageView) dialogSerial.findViewById(R.id.imgProcess);
		    // Starts the looping clock animation. It is hidden again when a privilege message
		    // replaces the codes or when the code expires.
		    loadImageAnimate(activityContext, imgProgress);


		    /***********************************************
	 		 * 
	 		 * Init Fonts
	 		 * 
	 		 ***********************************************/
			try{
				// A failure to load the asset font is swallowed, and every view keeps its layout
				// typeface; no later step depends on the font.
				Typeface font  = Typeface.createFromAsset(activityContext.getAssets(), "fonts/kit55p.ttf");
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
				
			}catch(Exception e){
				
				
			}
			
	        // The campaign picture is requested by campaign id through the caller's ImageFetcher,
	        // which fills imgCampaign.
	        final String img_url = LibConst.API_URL_BUZZEBEES+"api/campaign/"+pIntID+"/picture/modifydate="+"";
	        pImageFetcher.loadImage(img_url, imgCampaign, null, R.drawable.t1_1, false);
				
			tvCampaignDesc.setText(" "+pStrAgencyName+" ");
			
			// A non-empty privilege message takes over the dialog: the three-code area and the
			// clock are hidden, and the message is shown as HTML in the web view. In this branch
			// no barcode, QR code, countdown or switch listener is set up.
			if(privilege_message_regen != null && !privilege_message_regen.equals("")){

				layoutPrivilegeMessage.setVisibility(View.VISIBLE);
				layout3Code.setVisibility(View.GONE);
				imgProgress.setVisibility(View.GONE);
			
				
				String str_privilege_message = privilege_message_regen;
				// Unescaping first turns an escaped placeholder into the literal <serial> tag, so
				// the replace below can substitute the code. A null serial becomes empty text.
				// Example: "Code: &lt;serial&gt;" with serial AB12 becomes "Code: <serial>" and
				// then "Code: AB12".
				str_privilege_message = str_privilege_message.replaceAll("&lt;", "<");
				str_privilege_message = str_privilege_message.replaceAll("&gt;", ">");
				str_privilege_message = str_privilege_message.replace("<serial>", pStrSerial != null ? pStrSerial : "");
				
				// Wraps the message in a full HTML page whose style declares the bundled kit55p
				// font and applies it to the body text at 18pt.
				String head = "<head><style>@font-face {font-family: 'verdana';src: url('file:///android_asset/fonts/kit55p.ttf');}body {font-family: 'verdana';font-size:18pt;font-style:normal;}</style></head>";
				
				String htmlData = "<html>"+head+"<body>"+str_privilege_message+"</body></html>";
				webPrivilegeMessage.loadDataWithBaseURL(null,htmlData,"text/html","utf-8",null);

				
			}else{
				
				// Check serial
				if(pStrSerial != null && !pStrSerial.equals("")){
					
					// With a serial present, the same code fills three text views and the name
					// goes beside it. With none, these views keep their layout text, but the
					// barcode and QR steps below still run, on null data.
					tvSerial1.setVisibility(View.VISIBLE);
					tvSerial4.setText(pStrSerial);
					tvSerial4_1.setText(pStrSerial);
					tvSerial4_2.setText(pStrSerial);
					
					tvSerial6.setText(pStrName);
				}
				
				
				// bar code
				try {

				 // Requests Code 128, and genIntentForXZing also sets the barcode image to
				 // CENTER_CROP; 500 is passed to QRCodeEncoder with the intent. A WriterException
				 // is logged apart from any other exception. Either way the barcode image stays
				 // unset and the rest of the dialog carries on.
				 Intent intent = genIntentForXZing("CODE_128", pStrSerial, imgBarcode);
					
					QRCodeEncoder encoder = new QRCodeEncoder(activityContext, intent, 500, false);
					try {
						
						Bitmap bitmap = encoder.encodeAsBitmap();
						imgBarcode.setImageBitmap(bitmap);
					}
					catch (WriterException e) {
						
						LogUtil.LogE("ZXING", "(WriterException):"+e.getMessage());
					}

				} catch (Exception e) {
					
					LogUtil.LogE("ZXING", "(Exception):"+e.getMessage());
				}
				

				// QR code
				try {
					
					 // Same flow for the QR view. The QR_CODE branch of genIntentForXZing sets
					 // FIT_CENTER, so the square code is scaled to fit whole instead of being
					 // cropped.
					 Intent intent = genIntentForXZing("QR_CODE", pStrSerial, imgQRcode);
						
						QRCodeEncoder encoder = new QRCodeEncoder(activityContext, intent, 500, false);
						
						try {
							
							Bitmap bitmap = encoder.encodeAsBitmap();
							imgQRcode.setImageBitmap(bitmap);
							
						}
						catch (WriterException e) {
							
							LogUtil.LogE("ZXING", "(WriterException):"+e.getMessage());
						}
				} catch (Exception e) {
					
					LogUtil.LogE("ZXING", "(Exception):"+e.getMessage());
				}
					
				
		        final String strRemain = activityContext.getString(R.string.dialog_new_serial_show_time);
		        final String strExpire = activityContext.getString(R.string.purchasing_this_serial_is_expired);
				
		        // A positive number of seconds starts a live countdown. A negative value means the
		        // code has already expired, so the layout is collapsed at once. Zero hides the
		        // whole time block and starts no thread.
		        if(plngExpireIn>0){
			        final Runnable runnable = new Runnable(){
	       			
			        	
						@Override
						public void run() {
							
							// Cleared at thread start so that an earlier expiry does not end this
							// loop at once; see gIsFinish for how this reaches other open
							// countdowns.
							gIsFinish = false;
							
							
							Date dateStart = new Date();
			        		// Start time in whole seconds from the device clock. Unlike the other
			        		// two dialogs, this one counts from dialog creation, not from a server
			        		// time.
			        		long time_start = (dateStart.getTime()/1000);
			        		
							while(activityContext != null && !gIsFinish && !countdownStopped.get())
							{
								
							    try {
							    	
							    	// Adding the elapsed seconds back to the start makes
							    	// server_time_running the current device second. expire_time
							    	// stays fixed at start plus plngExpireIn.
							    	long expire_time = time_start+plngExpireIn;
									
							    	Date dateNow = new Date();
					        		long add_time = (dateNow.getTime()/1000) - (time_start);
					        		long server_time_running = time_start + add_time;
					        		
					        		final String strText;
					        		
					        		// The test is strictly greater, so the tick where the
					        		// remaining time reaches zero still shows 0:00:00 and the next
					        		// tick expires. On expiry the UI collapses to the masked
					        		// serial with the barcode, QR code, switch buttons and clock
					        		// hidden. The loop ends after this tick because gIsFinish is
					        		// set.
					        		if(server_time_running > expire_time){
					        			
					        			activityContext.runOnUiThread(new Runnable(){
					        				
					        				@Override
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
					        			
					        			
					        			// Expire
					        			strText = strExpire;
					        			gIsFinish = true;
					        			
					        		}else{
					        			
					        			// Remain
					        			long remain_time = expire_time - server_time_running;
					        			
					        			// Splits the remaining seconds into hours, not wrapped at
					        			// 24, and minutes and seconds padded to two digits.
					        			// Example: with plngExpireIn 3725 the first tick gives
					        			// 3725/3600=1, (3725%3600)/60=2 and 3725%60=5, shown as
					        			// 1:02:05; 90000 would show 25:00:00.
					        			long hours = remain_time / 3600;
					        			long minutes = (remain_time % 3600) / 60;
					        			long seconds = remain_time % 60;
					        			
					        			String strMinute = "";
					        			if(minutes < 10){
					        				
					        				strMinute = "0"+minutes;
					        			}else{
					        				
					        				strMinute = ""+minutes;
					        			}

					        			String strSecond = "";
					        			if(seconds < 10){
					        				
					        				strSecond = "0"+seconds;
					        			}else{
					        				
					        				strSecond = ""+seconds;
					        			}
					        			
					        			
					        			String timeString =  ""+hours+":"+strMinute+":"+strSecond;
					        			
					        			strText = timeString;
					        		}
					        		
					        		final String strTextFinal = strText;
					        		// Views may only be changed on the UI thread, so each tick
					        		// posts its text there. The text is copied into a final local
					        		// for the anonymous Runnable.
					        		activityContext.runOnUiThread(new Runnable(){

										@Override
										public void run() {
											
											tvSerial7.setText(strTextFinal);
											
										}
					        			
					        		});
					        		
					        		
								} catch (Exception e) {
									
									// A failure inside a tick is logged and the loop carries on
									// after the sleep, so one bad tick does not stop the
									// countdown.
									LogUtil.LogW("DialogUtil","(Exception|showDialogSerial):"+e.getMessage());
								}
								
					    		try {
									
					    			// Sets the one-second pace. An interrupt is only logged and
					    			// the loop continues, so only the two flags end the thread.
					    			Thread.sleep(1000);
									
								} catch (InterruptedException e) {
									
									LogUtil.LogW("DialogUtil","(InterruptedException|showDialogSerial):"+e.getMessage());
								}
								
							}
							
						}
			        	
					};
				
					// No reference to the thread is kept; it runs until one of the loop conditions
					// turns false.
					new Thread(runnable).start();
		        }else if(plngExpireIn < 0){
		        	
		        	// Already expired when shown: writes the expired text and hides the barcode
		        	// panel, the switch buttons and the clock, leaving the serial text view
		        	// visible.
		        	tvSerial7.setText(strExpire);
		        	btnSwithToBarcode.setVisibility(View.GONE);
					contentBarcode.setVisibility(View.GONE);
					tvSerial4.setVisibility(View.VISIBLE);
					btnSwithToSerial.setVisibility(View.GONE);
					btnSwithToQRCode.setVisibility(View.GONE);
					imgProgress.setVisibility(View.GONE);
					tvTitleTime.setVisibility(View.GONE);
		        	
		        }else{
		        	
		        	// Zero expiry: no thread is started and the whole time block is removed from
		        	// the layout.
		        	dialogSerial.findViewById(R.id.contentTime).setVisibility(View.GONE);
		        }
		        
		        
		        /***********************************************
		 		 * 
		 		 * Click
		 		 * 
		 		 ***********************************************/
		       
		        btnSwithToBarcode.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						
						// Switching to the barcode hides this button and shows the other two, so
						// the buttons on offer are the two views not being switched to.
						btnSwithToBarcode.setVisibility(View.GONE);
						btnSwithToSerial.setVisibility(View.VISIBLE);
						btnSwithToQRCode.setVisibility(View.VISIBLE);
						
						// The listener is set before the animation starts so that its end handler
						// targets the barcode. When it fires, it hides the serial and QR views,
						// shows the barcode panel and plays animation2 on it.
						animation1.setAnimationListener(new Animation.AnimationListener(){

							@Override
							public void onAnimationStart(Animation animation) {
								
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}

							
							@Override
							public void onAnimationEnd(Animation animation) {
								
								tvSerial4.setVisibility(View.INVISIBLE);
								contentQRCode.setVisibility(View.INVISIBLE);
								contentBarcode.setVisibility(View.VISIBLE);
								contentBarcode.clearAnimation();
								contentBarcode.setAnimation(animation2);
								contentBarcode.startAnimation(animation2);
								
							}
							
						});
						
						// Whichever of the serial text or the QR panel is visible is the view that
						// plays out.
						if(tvSerial4.getVisibility() == View.VISIBLE){		// On playing Serial
							
							tvSerial4.clearAnimation();
							tvSerial4.setAnimation(animation1);
							tvSerial4.startAnimation(animation1);
						}else{										// On playing QR
							
							contentQRCode.clearAnimation();
							contentQRCode.setAnimation(animation1);
							contentQRCode.startAnimation(animation1);
						}
						
					}
		        	
		        });
		        
		        
		        btnSwithToSerial.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						
						// Same pattern for the serial text: this button hides and the barcode and
						// QR buttons show.
						btnSwithToBarcode.setVisibility(View.VISIBLE);
						btnSwithToSerial.setVisibility(View.GONE);
						btnSwithToQRCode.setVisibility(View.VISIBLE);
						
						animation1.setAnimationListener(new Animation.AnimationListener(){

							@Override
							public void onAnimationStart(Animation animation) {
								
								
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
								
								
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								
								// At the end of the out-animation the serial text becomes the only
								// visible code view and plays animation2 in.
								tvSerial4.setVisibility(View.VISIBLE);
								contentQRCode.setVisibility(View.INVISIBLE);
								contentBarcode.setVisibility(View.INVISIBLE);
								
								tvSerial4.clearAnimation();
								tvSerial4.setAnimation(animation2);
								tvSerial4.startAnimation(animation2);
								
								
							}
							
						});
						
						// The barcode panel plays out if it is visible; otherwise the QR panel
						// does.
						if(contentBarcode.getVisibility() == View.VISIBLE){			// On playing Barcode
							
							contentBarcode.clearAnimation();
							contentBarcode.setAnimation(animation1);
							contentBarcode.startAnimation(animation1);
							
						}else{													// On playing QR
							
							contentQRCode.clearAnimation();
							contentQRCode.setAnimation(animation1);
							contentQRCode.startAnimation(animation1);
						}
						
					}
		        	
		        });
		        
		        btnSwithToQRCode.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						
						// Same pattern for the QR code: this button hides and the other two show.
						btnSwithToBarcode.setVisibility(View.VISIBLE);
						btnSwithToSerial.setVisibility(View.VISIBLE);
						btnSwithToQRCode.setVisibility(View.GONE);
						
						animation1.setAnimationListener(new Animation.AnimationListener(){

							@Override
							public void onAnimationStart(Animation animation) {
								
								
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
								
								
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								
								// At the end, the QR panel becomes the only visible code view and
								// plays in.
								contentQRCode.setVisibility(View.VISIBLE);
								contentBarcode.setVisibility(View.INVISIBLE);
								tvSerial4.setVisibility(View.INVISIBLE);
							
								contentQRCode.clearAnimation();
								contentQRCode.setAnimation(animation2);
								contentQRCode.startAnimation(animation2);
								
							}
							
						});
						
						// The barcode plays out if visible; otherwise the serial text does.
						if(contentBarcode.getVisibility() == View.VISIBLE){			// On playing Barcode
							
							contentBarcode.clearAnimation();
							contentBarcode.setAnimation(animation1);
							contentBarcode.startAnimation(animation1);
							
						}else{													// On playing Serial
						
							tvSerial4.clearAnimation();
							tvSerial4.setAnimation(animation1);
							tvSerial4.startAnimation(animation1);
						}
						
					}
		        	
		        });
			}
			
			// Dismisses the dialog and raises this dialog's own stop flag. The countdown thread
			// sees the flag on its next loop check.
			btnClose.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View view) {
					
					dialogSerial.dismiss();
					countdownStopped.set(true);
					
				}
				
			});
			// Only gravity is changed on the window attributes, so the size set above is kept and
			// the dialog is centred when shown.
			WindowManager.LayoutParams WMLP = dialogSerial.getWindow().getAttributes();
			WMLP.gravity = Gravity.CENTER;
			dialogSerial.getWindow().setAttributes(WMLP);
			dialogSerial.show();
			 
		}
        		
   }
   
   /**
    * Builds a 16-frame clock animation at 100 ms per frame, a 1.6 s cycle, and sets it as the
    * image of the given view.
    */
   public static void loadImageAnimate(final Activity activity, ImageView imageView){
	   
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
       
       // One-shot is off, so the cycle repeats until the view is hidden or dropped. Starting is
       // posted to the view's queue instead of being called directly here.
       animDraw.setOneShot(false); 
       imageView.setImageDrawable(animDraw); 
       
       // Start once the view is attached
       imageView.post(new Runnable() { 
    	  
           @Override 
           public void run() 
           { 
        	   
        	    animDraw.start(); 
        	   
           } 
       }); 
       
	}
   
   /**
    * Maps a format name, compared in upper case so that "qr_code" matches, to a ZXing
    * BarcodeFormat name in an ENCODE intent, which here is passed to QRCodeEncoder. It also
    * changes the target image's scale type: CENTER_CROP for CODABAR, CODE_39, CODE_93 and
    * CODE_128, FIT_CENTER for QR_CODE, and unchanged for every other format.
    */
   private static Intent genIntentForXZing(String barcode_type, String data, ImageView imgBarcode){
	   
	   Intent intent = new Intent();
		intent.setAction("com.google.zxing.client.android.ENCODE");
		
		if(barcode_type.toUpperCase().equals("AZTEC") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.AZTEC.toString());
			
		}else if(barcode_type.toUpperCase().equals("CODABAR") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.CODABAR.toString());
			imgBarcode.setScaleType(ImageView.ScaleType.CENTER_CROP );
		}else if(barcode_type.toUpperCase().equals("CODE_39") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.CODE_39.toString());
			imgBarcode.setScaleType(ImageView.ScaleType.CENTER_CROP );
		}else if(barcode_type.toUpperCase().equals("CODE_93") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.CODE_93.toString());
			imgBarcode.setScaleType(ImageView.ScaleType.CENTER_CROP );
		}else if(barcode_type.toUpperCase().equals("CODE_128") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.CODE_128.toString());
			imgBarcode.setScaleType(ImageView.ScaleType.CENTER_CROP );
		}else if(barcode_type.toUpperCase().equals("DATA_MATRIX") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.DATA_MATRIX.toString());
			
		}else if(barcode_type.toUpperCase().equals("EAN_8") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.EAN_8.toString());
			
		}else if(barcode_type.toUpperCase().equals("EAN_13") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.EAN_13.toString());
			
		}else if(barcode_type.toUpperCase().equals("ITF") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.ITF.toString());
			
		}else if(barcode_type.toUpperCase().equals("MAXICODE") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.MAXICODE.toString());
			
		}else if(barcode_type.toUpperCase().equals("PDF_417") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.PDF_417.toString());
			
		}else if(barcode_type.toUpperCase().equals("QR_CODE") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
			imgBarcode.setScaleType(ImageView.ScaleType.FIT_CENTER );
		}else if(barcode_type.toUpperCase().equals("RSS_14") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.RSS_14.toString());
			
		}else if(barcode_type.toUpperCase().equals("RSS_EXPANDED") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.RSS_EXPANDED.toString());
			
		}else if(barcode_type.toUpperCase().equals("UPC_A") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.UPC_A.toString());
			
		}else if(barcode_type.toUpperCase().equals("UPC_E") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.UPC_E.toString());
			
		}else if(barcode_type.toUpperCase().equals("UPC_EAN_EXTENSION") ){
			
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.UPC_EAN_EXTENSION.toString());
			
		}else{
			
			// An unknown name falls back to CODE_128 but, unlike the explicit CODE_128 branch,
			// leaves the scale type as it was.
			intent.putExtra("ENCODE_FORMAT", BarcodeFormat.CODE_128.toString());
		}
			
		// The data always goes in as text and may be null, as when the caller has no serial.
		intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
		intent.putExtra("ENCODE_DATA", data);
		
		return intent;
   }
	
	
	/**
	 * Single-code dialog: shows either the privilege message, as styled text with the serial
	 * substituted, or the serial with its name, plus a countdown driven by the server clock.
	 * server_time and local_time are both in seconds, and the loop treats them as the same moment
	 * on the two clocks. As a result the countdown follows the server even when the device clock
	 * is set differently.
	 */
	public static void showDialogSerial(final Activity activityContext, String pStrID, String pStrAgencyName, String pStrName, long pLngExpireIn, String pStrSerial, String pStrPrivilegeMessage, long server_time, long local_time, ImageFetcher pImageFetcher){
		
		LogUtil.LogI(TAG, "showDialogSerial|pStrSerial |"+pStrSerial+"|pStrPrivilegeMessage |"+pStrPrivilegeMessage);
		
		// Convert time server
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm", LanguageSetting.GetLocale(activityContext));
		// Both times are multiplied from seconds to milliseconds for the formatter; the formatted
		// strings are only logged.
		String strserver_time = formatter.format(server_time*1000);
		LogUtil.LogI("DialogUtil", "server_time("+server_time+")="+strserver_time);
		
		// Convert time local
		formatter = new SimpleDateFormat("dd MMM yyyy HH:mm", LanguageSetting.GetLocale(activityContext));
		String strlocal_time = formatter.format(local_time*1000);
		LogUtil.LogI("DialogUtil", "local_time("+local_time+")="+strlocal_time);
		
		final Dialog dialogSerial = new Dialog(activityContext);
		dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSerial.setContentView(R.layout.bz_dialog_new_serial_number);
		dialogSerial.setCancelable(false);
				
		// Config dialog size
		if( ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE)
			||
			((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE)
		){
			// Same size rules as the three-code dialog, but here the window keeps the theme's
			// background.
			final Window window = dialogSerial.getWindow(); 
		  	window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.70)); 
		}else if((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_SMALL){
			
			final Window window = dialogSerial.getWindow();
		  	window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, window.getWindowManager().getDefaultDisplay().getHeight() * 1); 
		}else{
			final Window window = dialogSerial.getWindow();
		  	window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.70)); 
		}
		  
		final ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
		
		final TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
		final TextView tvSerial1 = (TextView) dialogSerial.findViewById(R.id.tvSerial1);
		final TextView tvSerial4 = (TextView) dialogSerial.findViewById(R.id.tvSerial4);
		final TextView tvSerial6 = (TextView) dialogSerial.findViewById(R.id.tvSerial6);
		final TextView tvSerial7 = (TextView) dialogSerial.findViewById(R.id.tvSerial7);
		final AtomicBoolean countdownStopped = new AtomicBoolean(false);
		
		Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
		
		final TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);
		//Time Now
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
		String currentDateandTime = sdf.format(new Date());
		
		tvShowTimeRedeem.setText(activityContext.getString(R.string.dialog_new_serial_show_redeemed_on)+" "+currentDateandTime);
		
		 /***********************************************
		 		 * 
		 		 * Init Fonts
		 		 * 
		 		 ***********************************************/
		 try{
			Typeface font  = Typeface.createFromAsset(activityContext.getAssets(), "fonts/kit55p.ttf");
			tvCampaignDesc.setTypeface(font);
			tvSerial1.setTypeface(font);
			tvSerial4.setTypeface(font);
			tvSerial6.setTypeface(font);
			tvSerial7.setTypeface(font);
			tvShowTimeRedeem.setTypeface(font);
			
		 }catch(Exception e){}
			
			
        final String img_url = LibConst.API_URL_BUZZEBEES+"api/campaign/"+pStrID+"/picture/modifydate="+"";
        pImageFetcher.loadImage(img_url, imgCampaign, null, R.drawable.t1_1, false);
		tvCampaignDesc.setText(pStrAgencyName);
		
		// A privilege message takes priority over the serial. Its <serial> placeholder is
		// replaced, the result is rendered through Html.fromHtml into the serial view, and the
		// serial label is hidden. If both the message and the serial are empty, neither view is
		// changed.
		if(pStrPrivilegeMessage !=null && !pStrPrivilegeMessage.equals("")){
			
			tvSerial1.setVisibility(View.INVISIBLE);
			
			String str_privilege_message = pStrPrivilegeMessage;
			tvSerial4.setText(Html.fromHtml(str_privilege_message.replace("<serial>", pStrSerial != null ? pStrSerial : "")));
		
		}else if(pStrSerial !=null && !pStrSerial.equals("")){
			
			tvSerial1.setVisibility(View.VISIBLE);
			tvSerial4.setText(pStrSerial);
			
			tvSerial6.setText(pStrName);
		}
		
		
		final String strRemain = activityContext.getString(R.string.dialog_new_serial_show_time);
        final String strExpire = activityContext.getString(R.string.purchasing_this_serial_is_expired);
        
        // Positive starts the countdown. Negative shows only the expired text, without a thread.
        // Zero leaves the time view as the layout has it.
        if(pLngExpireIn>0){
        
	        final Runnable runnable = new Runnable(){
			
				@Override
				public void run() {
					
					gIsFinish = false;
					
					while(activityContext != null && !gIsFinish && !countdownStopped.get()){
					    
						try {
						    	
						    // Projects the server clock forward by the seconds elapsed on the
						    // device since local_time. Example: server_time 5000, local_time 4000
						    // and device now 4030 give 5030; with pLngExpireIn 60, expire_time is
						    // 5060 and 30 seconds remain.
						    long expire_time = server_time+pLngExpireIn;
							   
						    Date dateNow = new Date();
				        	long add_time = (dateNow.getTime()/1000) - (local_time);
				        	long server_time_running = server_time + add_time;
				        		
				        	final String strText;
				        		
				        	if(server_time_running > expire_time){
					        			 
				        		activityContext.runOnUiThread(new Runnable(){
			        				
			        				@Override
			        				public void run() {
			        					
			        					// On expiry the serial view is masked. This also replaces
			        					// a privilege message, since that message is shown in the
			        					// same view.
			        					tvSerial4.setText(" XXXXXXX ");
			        					
			        				}
			        				
			        			});
					    			
			        			// Expire
			        			strText = strExpire;
			        			gIsFinish = true;
			        			
			        	}else{
			        			
					       	//	Remain
			        		long remain_time = expire_time - server_time_running;
							   
			        		long hours = remain_time / 3600;
			        		long minutes = (remain_time % 3600) / 60;
			        		long seconds = remain_time % 60;
			        			
			        		String strMinute = "";
			        		if(minutes < 10){
			        			
			        			strMinute = "0"+minutes;
			        		}else{
			        				
			        			strMinute = ""+minutes;
			        		}
			
			        		String strSecond = "";
			        		if(seconds < 10){
			        			
			        			strSecond = "0"+seconds;
			        		}else{
			        			
			        			strSecond = ""+seconds;
			        		}
			        			
			        		String timeString =  ""+hours+":"+strMinute+":"+strSecond;
			        		// Puts the time on one line and the remaining label on the next, for
			        		// example 0:00:30 above the label.
			        		strText = timeString +"\r\n"+strRemain;
			        			
			        	}
							   
			        	final String strTextFinal = strText;
			        	activityContext.runOnUiThread(new Runnable(){
			
			        		@Override
			        		public void run() {
								
			        			tvSerial7.setText(strTextFinal);
								
			        		}
						   
			        	});
									        		
					}catch (Exception e) {
							
						LogUtil.LogW("DialogUtil","(Exception|showDialogSerial):"+e.getMessage());
					}
						
					try{
						    
						Thread.sleep(1000);
							
					}catch (InterruptedException e){
							
						LogUtil.LogW("DialogUtil","(InterruptedException|showDialogSerial):"+e.getMessage());
					}	
							
				}
						
			}
        };
			
			new Thread(runnable).start();
			
	   }else if(pLngExpireIn < 0){
		        	
		   tvSerial7.setText(strExpire);
	       	
	   }
		
	   // Same stop-on-close handshake as the three-code dialog: dismiss, then raise the per-dialog
	   // flag.
	   btnClose.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				
				dialogSerial.dismiss();
				countdownStopped.set(true);
				
			}
				
		});
		
		
	  	WindowManager.LayoutParams WMLP = dialogSerial.getWindow().getAttributes();
	    WMLP.gravity = Gravity.CENTER;
	    dialogSerial.getWindow().setAttributes(WMLP);
	    dialogSerial.show();
			
	}
			
	/**
	 * Gift variant with a translucent no-title theme and its own id set. It shows the campaign
	 * name and the serial in a fixed colour, or the privilege message in place of the serial, and
	 * hides the history controls so that closing is the only action. The countdown uses the same
	 * server-clock projection as showDialogSerial, but puts the remaining label before the time.
	 * pStrPrivilegeMessage must be non-null, because equals is called on it directly.
	 */
	public static void showDialogSerialGift(final Activity activityContext, String pStrID, String pStrAgencyName, String pStrName, long pLngExpireIn, String pStrSerial, String pStrPrivilegeMessage, long server_time, long local_time, ImageFetcher pImageFetcher){
		
		LogUtil.LogI(TAG, "showDialogSerialGift|pStrSerial |"+pStrSerial+"|pStrPrivilegeMessage |"+pStrPrivilegeMessage);
		
		// Convert time server
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm", LanguageSetting.GetLocale(activityContext));
		String strserver_time = formatter.format(server_time*1000);
		LogUtil.LogI("DialogUtil", "server_time("+server_time+")="+strserver_time);
		
		// Convert time local
		formatter = new SimpleDateFormat("dd MMM yyyy HH:mm", LanguageSetting.GetLocale(activityContext));
		String strlocal_time = formatter.format(local_time*1000);
		LogUtil.LogI("DialogUtil", "local_time("+local_time+")="+strlocal_time);
		
		final Dialog dialogSerial = new Dialog(activityContext, android.R.style.Theme_Translucent_NoTitleBar);
		dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSerial.setContentView(R.layout.bz_dialog_new_serial_gift);
		dialogSerial.setCancelable(false);
		
		final RelativeLayout layoutHeader = (RelativeLayout) dialogSerial.findViewById(R.idDialogSerial.layoutHeader);
		final ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.idDialogSerial.imgCampaign);
		
		final TextView tvCampaign = (TextView) dialogSerial.findViewById(R.idDialogSerial.tvCampaign);
		final TextView tvSerial = (TextView) dialogSerial.findViewById(R.idDialogSerial.tvSerial);
		final TextView tvPrivilegeMessage = (TextView) dialogSerial.findViewById(R.idDialogSerial.tvPrivilegeMessage);
		
		final TextView tvDateTime = (TextView) dialogSerial.findViewById(R.idDialogSerial.tvDateTime);
		
		ImageView imgClose = (ImageView) dialogSerial.findViewById(R.idDialogSerial.imgClose);
		ImageView imgHistory = (ImageView) dialogSerial.findViewById(R.idDialogSerial.imgHistory);
		
		TextView tvClose = (TextView) dialogSerial.findViewById(R.idDialogSerial.tvClose);
		TextView tvHistory = (TextView) dialogSerial.findViewById(R.idDialogSerial.tvHistory);
		
		
		 /***********************************************
		 		 * 
		 		 * Init Fonts
		 		 * 
		 		 ***********************************************/
		 try{
			Typeface font  = Typeface.createFromAsset(activityContext.getAssets(), "fonts/kit55p.ttf");
			tvCampaign.setTypeface(font);
			tvDateTime.setTypeface(font);
			
			tvClose.setTypeface(font);
			tvHistory.setTypeface(font);
			
			tvPrivilegeMessage.setTypeface(font);
			
		 }catch(Exception e){}
			
		
		imgHistory.setVisibility(View.INVISIBLE);
		tvHistory.setVisibility(View.INVISIBLE);
		tvCampaign.setText(pStrAgencyName);
		
		// The serial is always written, padded with spaces. It is hidden further down only when a
		// privilege message is shown instead.
		tvSerial.setText(" "+pStrSerial+" ");
		
		// set color
		int colorID = activityContext.getResources().getColor(R.color.cat_all);
		int color2 = activityContext.getResources().getColor(R.color.cat_all);
		// The header background and the serial colour are fixed resources, the same for every
		// campaign.
		layoutHeader.setBackgroundResource(R.drawable.bz_back_info_6);
			
		tvSerial.setTextColor(color2);
			
		// Picture
	    final String img_campaign = LibConst.API_URL_BUZZEBEES+"api/campaign/"+(pStrID)+"/picture";
	    pImageFetcher.loadImage(img_campaign, imgCampaign, null, R.drawable.t1_1, false);
	    
	    // Hides the serial and shows the message with its <serial> placeholder replaced, a null
	    // serial becoming empty text.
	    if(!pStrPrivilegeMessage.equals("")){
			
	    	tvSerial.setVisibility(View.GONE);
	    	tvPrivilegeMessage.setVisibility(View.VISIBLE);
	    		
			String str_privilege_message = pStrPrivilegeMessage;
			tvPrivilegeMessage.setText(Html.fromHtml(str_privilege_message.replace("<serial>", pStrSerial != null ? pStrSerial : "")));
	    }
		
		final String strRemain = activityContext.getString(R.string.campaign_redeem_error_remain);
		final String strExpire = activityContext.getString(R.string.campaign_redeem_error_expire);
		final AtomicBoolean countdownStopped = new AtomicBoolean(false);
		
		// Positive starts the countdown. Zero makes the time line invisible while keeping its
		// layout space. Negative shows the expired text at once.
		if(pLngExpireIn > 0){

        final Runnable runnable = new Runnable(){
			
			@Override
			public void run() {
				
				gIsFinish = false;
				
				
				while(activityContext != null && !gIsFinish && !countdownStopped.get())
				{
					
					try {
				    	
						long expire_time = server_time+pLngExpireIn;
						   
						Date dateNow = new Date();
						long add_time = (dateNow.getTime()/1000) - (local_time);
						long server_time_running = server_time + add_time;
						    	
						final String strText;
						if(server_time_running > expire_time){
					        			
						activityContext.runOnUiThread(new Runnable(){
		        				
							@Override
							public void run() {
							 				
								// Masks the serial on expiry. When a privilege message is shown,
								// the serial view is already gone, so only the time line visibly
								// changes.
								tvSerial.setText(" XXXXXXXXX ");
				        					
							}
			        				
						});
				    	// Expire
						strText = strExpire;
					    gIsFinish = true;
					    			
					 }else{
					        			
						//Remain
					    long  remain_time = expire_time - server_time_running;
					    long hours = remain_time / 3600;
					    long minutes = (remain_time % 3600) / 60;
					    long seconds = remain_time % 60;
					    			
					    String strMinute = "";
					    if(minutes < 10){
					        				
					       strMinute = "0"+minutes;
					    }else{
					        				
				    	   strMinute = ""+minutes;
					    }
					    			
					    String strSecond = "";
					    if(seconds < 10){
					    
					       strSecond = "0"+seconds;
					    }else{
					     				
					       strSecond = ""+seconds;
					    }
					    			
					    String timeString =  ""+hours+":"+strMinute+":"+strSecond;	
					    // Example: 75 seconds remaining gives the label, a space, then 0:01:15.
					    strText = strRemain+" "+timeString;
					    			
					 }
					 final String strTextFinal = strText;
					 activityContext.runOnUiThread(new Runnable(){
							
					       @Override
					       public void run() {
									
						      tvDateTime.setText(strTextFinal);
									
					       }
						   
					  });
			    		
					}catch(Exception e){
						
						LogUtil.LogW("DialogUtil","(Exception|showDialogSerial):"+e.getMessage());
					}
						
					try{
					    
						Thread.sleep(1000);
						
					}catch(InterruptedException e){
						
						LogUtil.LogW("DialogUtil","(InterruptedException|showDialogSerial):"+e.getMessage());
					}
							
				}
						
		  }
        };
			
		new Thread(runnable).start();
			
	  }else if(pLngExpireIn == 0){
			
		  //should not display the remaining time
		  tvDateTime.setVisibility(View.INVISIBLE);
		  
	  }else{
			
		   //Time-out
		   tvDateTime.setText(strExpire);
	  }
		
		// Because the dialog is not cancelable, the close image is the only shown way to dismiss
		// it; it also stops this dialog's countdown.
		imgClose.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				
				dialogSerial.dismiss();
				countdownStopped.set(true);
				
			}
			
		});
		
		
	  	WindowManager.LayoutParams WMLP = dialogSerial.getWindow().getAttributes();
	    WMLP.gravity = Gravity.CENTER;
	    dialogSerial.getWindow().setAttributes(WMLP);
	    dialogSerial.show();
			
	}
	
	/*************************************************************************
	* 
	* Dialog
	* 
	*/

		public static void showDialogMessage(Context activityContext, final String message){
			 
			 // The context must be an Activity, since it is cast to check isFinishing. Nothing is
			 // shown for a finishing activity. Unlike the serial dialogs, this dialog stays
			 // cancelable.
			 if(!((Activity)activityContext).isFinishing()){
				
		 		final Dialog dialogError = new Dialog(activityContext);
		 		dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 		dialogError.setContentView(R.layout.bz_dialog_error);
		 		dialogError.setTitle(activityContext.getString(R.string.string_information));
		 		
		 		 /***********************************************
		 		 * 
		 		 * Init Fonts
		 		 * 
		 		 ***********************************************/
		 		
		 		FontUtil.SetFontDefaultOnly((TextView) dialogError.findViewById(R.id.tvDialogHeader), activityContext);
		 		FontUtil.SetFontDefaultOnly((TextView) dialogError.findViewById(R.id.tvMessage), activityContext);
		 		FontUtil.SetFontDefaultOnly((Button) dialogError.findViewById(R.id.btnClose), activityContext);
		 		
		 		/***********************************************
		 		 * 
		 		 * Set Data
		 		 * 
		 		 ***********************************************/
		 		
		 		final TextView tvMessage = (TextView) dialogError.findViewById(R.id.tvMessage);
	
		 		// The message is set as plain text, with no HTML processing.
		 		tvMessage.setText(message);
		 		
		 		/***********************************************
		 		 * 
		 		 * Set button Click
		 		 * 
		 		 ***********************************************/	
		 		
		 		final Button btnClose = (Button) dialogError.findViewById(R.id.btnClose);
		 		
		
		 		// Dismisses only; no other state is touched.
		 		btnClose.setOnClickListener(new OnClickListener(){
		 			
		 			@Override
		 			public void onClick(View view) {
		 		
		 				dialogError.dismiss();	
		 		
		 		}
		 		});
		 		
		 		dialogError.show();
			 }
		} 
		
		/**
		 * Same steps and layout as showDialogMessage, so an error and a plain message look the
		 * same on screen.
		 */
		public static void showDialogError(Context activityContext, final String message){
			 
			 if(!((Activity)activityContext).isFinishing()){
			 
		 		final Dialog dialogError = new Dialog(activityContext);
		 		dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 		dialogError.setContentView(R.layout.bz_dialog_error);
		 		dialogError.setTitle(activityContext.getString(R.string.string_information));
		 		
		 		 /***********************************************
		 		 * 
		 		 * Init Fonts
		 		 * 
		 		 ***********************************************/
		 		
		 		FontUtil.SetFontDefaultOnly((TextView) dialogError.findViewById(R.id.tvDialogHeader), activityContext);
		 		FontUtil.SetFontDefaultOnly((TextView) dialogError.findViewById(R.id.tvMessage), activityContext);
		 		FontUtil.SetFontDefaultOnly((Button) dialogError.findViewById(R.id.btnClose), activityContext);
		 		
		 		/***********************************************
		 		 * 
		 		 * Set Data
		 		 * 
		 		 ***********************************************/
		 		
		 		final TextView tvMessage = (TextView) dialogError.findViewById(R.id.tvMessage);
	
		 		tvMessage.setText(message);
		 		
		 		/***********************************************
		 		 * 
		 		 * Set button Click
		 		 * 
		 		 ***********************************************/	
		 		
		 		final Button btnClose = (Button) dialogError.findViewById(R.id.btnClose);
		 		
		
		 		btnClose.setOnClickListener(new OnClickListener(){
		 			
		 			@Override
		 			public void onClick(View view) {
		 		
		 				dialogError.dismiss();	
		 		
		 		}
		 		});
		 		
		 		dialogError.show();
			 }
		} 
	
		/**
		 * The toast is built inside a Runnable posted to pHandler, so the caller's thread does not
		 * matter as long as the handler's thread may create views. A null activity turns the
		 * posted work into a no-op.
		 */
		public static void showToastError(final String code, final String message, Handler pHandler, final Activity pActivity){
			
	 		pHandler.post(new Runnable(){
	 			
	 			 @Override
		        public void run() {
	 				 
	 				if(pActivity != null){
	 				
		 				LayoutInflater inflater = pActivity.getLayoutInflater();
		 				// Inflated with the activity's rootContainer view passed as the parent.
		 				// The header, code and message views are then looked up in the returned
		 				// view.
		 				View layout = inflater.inflate(R.layout.bz_toast_error, (ViewGroup) pActivity.findViewById(R.id.rootContainer));
		 	 		 
		 				final TextView tvHeader = (TextView) layout.findViewById(R.id.tvHeader);
		 				final TextView tvErrorCode = (TextView) layout.findViewById(R.id.tvErrorCode);
		 				final TextView tvErrorMessage = (TextView) layout.findViewById(R.id.tvErrorMessage);
		 	 		 
		 	 			// Unlike the dialogs, a font load failure here is not caught, so it would
		 	 			// end the runnable before the toast is shown.
		 	 			Typeface fontDefault = Typeface.createFromAsset(pActivity.getAssets(), "fonts/kit55p.ttf");
		 	 			tvHeader.setTypeface(fontDefault);
		 				tvErrorCode.setTypeface(fontDefault);
		 				tvErrorMessage.setTypeface(fontDefault);
		 	 			 
		 				// The code is prefixed with the literal "code:", for example "code:500".
		 				tvErrorCode.setText("code:"+code);
		 				tvErrorMessage.setText(message);
		 	 		 
		 				Toast toast = new Toast(pActivity);
		 				// Long duration, centred vertically and stretched across the full width.
		 				toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.FILL_HORIZONTAL, 0, 0);
		 				toast.setDuration(Toast.LENGTH_LONG);
		 				toast.setView(layout);
		 				toast.show();
	 				}
	 				
		         }
		        	
		     });
			
		}

}
