/*
 * Sends a device resume call to the backend at most once every four hours unless forced, carrying
 * the stored auth token and device details. The response handler saves the returned token and a
 * basket-display flag, then picks one action on the UI thread: force logout first, then block use,
 * then offer an update. A parse failure in the version block shows a two-language error dialog
 * instead. The dialog helpers skip finishing activities, and the new-version dialog is held back
 * by a stored flag. A second call posts the push device token only when the token and device pair
 * differs from the last one sent.
 */
package com.ic.bzbs.aisprivilege.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeUtil {
	/**
	 * Two log tags: LOGCAT for the resume flow, TAG (the fully qualified class name) for the other
	 * messages.
	 */
	static String LOGCAT = "gift.resume";
	static String TAG = ResumeUtil.class.getName();
	
    /**
     * Handles the device_resume response. gActivity may be null; in that case the stored values
     * are still updated but no dialog is shown.
     */
    static class GetResumeListener extends AsyncHttpResponseHandler {
    	Context gAppContext;
    	Activity gActivity;
    	public GetResumeListener(Context appContext, Activity activity){
    		gAppContext = appContext;
    		gActivity = activity;
    	}
    	
    	@Override
    	public void onSuccess(int response_code, String response_text){
        	Log.d(ResumeUtil.LOGCAT, "(GetResumeListener|onComplete)response={" + response_code + "}:" + response_text);
        	// Only 200 is processed. Failures arrive here as -500 and do nothing beyond the log
        	// line above.
        	if((response_code == 200)){
        		// Parsed apart from the version block so that a missing or bad version object does
        		// not stop the token from being saved. If the body is not JSON at all, both parses
        		// fail and the second catch shows the error dialog.
        		try {
        			JSONObject json = new JSONObject(response_text);

        			final String token = JsonUtil.getString(json, "token");
        			UserLogin.SetTokenBuzzeBees(gAppContext, token);
        			Log.i(LOGCAT, "resume_token updated");
        		} catch (JSONException ex) {
        			Log.e(ResumeUtil.LOGCAT, "(JSONException|GetResumeListener):" + ex.getMessage());
        		}
        		
        		//check update
        		try {
        			JSONObject json = new JSONObject(response_text);

        			// getJSONObject throws when "version" is absent. That lands in the catch below
        			// and shows the error dialog, even though the token was already stored.
        			JSONObject json_version = json.getJSONObject("version");
        			final boolean allow_use = JsonUtil.getBoolean(json_version, "allow_use");
        			final boolean has_new_version = JsonUtil.getBoolean(json_version, "has_new_version");
        			final boolean token_need_logout = JsonUtil.getBoolean(json_version, "token_need_logout");
        			boolean is_show_shopping_basket_button_on_marketplace_buzzebees = JsonUtil.getBoolean(json_version, "is_show_shopping_basket_button_on_marketplace_buzzebees");
        			// Saved before the dialog decision, so it is kept even when no activity is
        			// attached.
        			UserLogin.SetIsShowShoppingBasket(gAppContext, is_show_shopping_basket_button_on_marketplace_buzzebees);

        			Log.i(LOGCAT, "allow_use=" + allow_use);
        			Log.i(LOGCAT, "has_new_version=" + has_new_version);
        			Log.i(LOGCAT, "token_need_logout=" + token_need_logout);
        			
        			if(gActivity != null){
						// Dialogs are posted through runOnUiThread so they are built on the
						// activity's UI thread, whatever thread delivers this callback.
						gActivity.runOnUiThread(new Runnable() {
						   @Override
						   public void run() {
							   // Checked in priority order, so only one dialog appears. For
							   // example, token_need_logout=true with allow_use=false shows only
							   // the logout dialog.
							   if(token_need_logout){
								   Log.i(LOGCAT, "this token need to logout...");
								   String strApp_name = "";
				        				String strNeedLogout_message = "";
				        				// Lookups are guarded so that a resource failure leaves an
				        				// empty title or message rather than skipping the dialog.
				        				try{
				        					strApp_name = gAppContext.getString(R.string.app_name);
				        					strNeedLogout_message = gAppContext.getString(R.string.auth_token_need_logout);
				        				}catch (Exception e) {
			        						Log.i(TAG, "Exception := " + e.toString());
										}
							   	showDialogNeedLogout(strApp_name, strNeedLogout_message, gActivity);
							   }else if(!allow_use){
								   Log.i(LOGCAT, "don't allow use, close application...");
								   String strApp_name = "";
				        				String strAllow_use_message = "";
				        				try{
				        					strApp_name = gAppContext.getString(R.string.app_name);
				        					strAllow_use_message = gAppContext.getString(R.string.auth_allow_use_message);
				        				}catch (Exception e) {
			        						Log.i(TAG, "Exception := " + e.toString());
										}
							   	
							   	showDialogAllowUse(strApp_name, strAllow_use_message, gActivity);
							   }else if(has_new_version){
								   Log.i(LOGCAT, "have new version?");
								   String strApp_name = "";
				        				String strHas_new_version_message = "";
				        				try{
				        					strApp_name = gAppContext.getString(R.string.app_name);
				        					strHas_new_version_message = gAppContext.getString(R.string.auth_has_new_version_message);
				        				}catch (Exception e) {
			        						Log.i(TAG, "Exception := " + e.toString());
										}
							   	showDialogHasNewVersion(strApp_name, strHas_new_version_message, gActivity);
							   }else{
								   Log.i(LOGCAT, "do nothing...");
							   }
						   }
						});
        			}
        			
				} catch (Exception ex) {
					// Reached on any exception in the version block, including a missing version
					// object or a failure while posting to the UI thread.
					Log.i(LOGCAT, "Exception:" + ex.getMessage());
					
					if(gActivity != null){
						gActivity.runOnUiThread(new Runnable() {
						   @Override
						   public void run() {
							   String strApp_name = "";
			        			String strBuzzebees_error_message = "";
			        			String strBuzzebees_error_message_th = "";
			        				try{
			        					strApp_name = gAppContext.getString(R.string.app_name);
			        					strBuzzebees_error_message = gAppContext.getString(R.string.buzzebees_error_message_en);
			        					strBuzzebees_error_message_th = gAppContext.getString(R.string.buzzebees_error_message_th);
			        			}catch (Exception e) {
			        				Log.i(TAG, "Exception := " + e.toString());
					        	}
							   	
							   // The English and Thai messages are joined with CRLF so both appear
							   // in one dialog.
							   showDialogBuzzebeesError(strApp_name, strBuzzebees_error_message + "\r\n" + strBuzzebees_error_message_th, gActivity);
						   }
						});
        			}
				}
        	}
        	
        	
        }
    	 @Override
         public void onFailure(Throwable error, String content) {
             error.printStackTrace();
             // Failures reuse onSuccess with -500 so they are logged in one place; since -500 is
             // not 200, nothing else runs.
             onSuccess(-500, content);
         }
    }
    
    /**
     * Returns the resume timestamp in epoch milliseconds: the new time when a request was sent,
     * otherwise the stored previous value (0 if never set). The timestamp is written once the
     * request is queued, not when it succeeds, so a failed call still starts the four-hour wait.
     */
    public static long callResume(Context appContext, Activity activity, boolean isForceCall){
    	long last_time = UserLogin.GetLastResumeTime(appContext);
    	
    	Date currentDate = new java.util.Date();
    	// Elapsed whole seconds since the last call. For example, last_time 1,000,000 ms and now
    	// 15,401,000 ms gives 14,400 s, exactly four hours, which still skips.
    	long difftime = (currentDate.getTime() - last_time) / 1000;
    	
		Log.i(LOGCAT, "isForceCall:" + isForceCall);
    	Log.i(LOGCAT, last_time + " - " + currentDate.getTime() + " = " + difftime);
    	
    	// Skips within four hours (14,400 s), but never on the first run (last_time 0) or when
    	// isForceCall is set.
    	if( (difftime <= (60 * 60 * 4)) && (last_time != 0L) && (!isForceCall)){
    		Log.i(LOGCAT, "Not call resume, time is less than 4 hours...");
		}else{
		    	String strTokenBuzzeBees = UserLogin.GetTokenBuzzeBees(appContext);
		    	// With no stored token nothing is sent and the timestamp is left unchanged, so the
		    	// next call tries again.
		    	if(strTokenBuzzeBees != null && !strTokenBuzzeBees.equals("")){
		             String url = AppSetting.API_URL_BUZZEBEES + "api/auth/device_resume?token="+strTokenBuzzeBees;
		             RequestParams params = new RequestParams();
		     	    String strUUID = UserLogin.GetUUID(appContext);
		     	    params.put("uuid", strUUID);
		     	    // Login mode is stored as a string. "1" adds the provider access token, "2"
		     	    // adds app_id, and any other mode adds neither. This branch dereferences
		     	    // activity, so activity must be non-null here, unlike in the response
		     	    // listener.
		     	    if( UserLogin.GetTypeLoginMode(activity).equals(String.valueOf(1))){//facebook
		     	    	params.put("access_token", UserLogin.GetTokenFacebook(activity.getApplicationContext()));
		     	    	Log.i(TAG, "access_token fb set");
		     	    }else if(UserLogin.GetTypeLoginMode(activity).equals(String.valueOf(2))){
		     	    	params.put("app_id", "YOUR_APP_ID");
		     	    	Log.i(TAG, "app_id=YOUR_APP_ID");
		     	    }	
		     	    
		     	    String platform = Build.MANUFACTURER + " " + Build.MODEL;
		     	    params.put("platform", platform);
		     	    
		     		//Version of android os
		     	   String AndroidVersion= Build.VERSION.RELEASE;
		   	        params.add("os", "android " + AndroidVersion);
		   	        
		   	        //Version of Android App
		   	        String versionName = "";
		   		    try {
		   		    	// If the package lookup fails, versionName stays empty and client_version
		   		    	// is sent as the bare prefix.
		   		    	PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
		   		    	
		   		    	versionName = info.versionName;
		   		    	
		   		    } catch (PackageManager.NameNotFoundException e) {
		   		       Log.i(TAG, "Can't get versionName:" + e.getMessage());
		   		    }
		   		    params.put("client_version", AppSetting.AUTH_BUZZEBEES_PREFIX +versionName);
		   	        
		   	     //token ของ Device
			   	    params.put("device_token", UserLogin.GetGCM_ID(appContext));
			   	    
			   	    
			   		//check is_notification on
			   	    if(UserLogin.GetIsNotificationOn(appContext)){
			   	    	// Both branches send "true", so the stored notification setting does not
			   	    	// change what is sent.
			   	    	params.put("device_noti_enable", "true");
			   	    }else{
			   	    	params.put("device_noti_enable", "true");//fix always on for android
			   	    }
			   	    
			   	    DeviceHelper deviceHelper = new DeviceHelper(appContext);

			   	    // The Android ID is sent under the mac_address key; null is replaced by an
			   	    // empty string.
			   	    String strMacAddress = deviceHelper.getAndroidID();
			    	if(strMacAddress == null){
			    		strMacAddress = "";
			    	}
		   	        params.put("mac_address", strMacAddress);
		     	    
		     	  Log.i(TAG, "resume=" + AppSetting.API_URL_BUZZEBEES + "api/auth/device_resume");
              // The URL carries the token as a query parameter; the log line above prints the URL
              // without it.
              BuzzbeesRestClient.post(url, params, 
            		  new GetResumeListener(appContext, activity));
              
              
              last_time = currentDate.getTime();
              UserLogin.SetLastResumeTime(appContext, last_time);
		    	}
		}
    	
    	return last_time;
    }
     	
 	/**
 	 * Shows a non-cancelable error dialog with one button. It does nothing when the activity is
 	 * finishing.
 	 */
 	public static void showDialogBuzzebeesError(String header, String message, final Activity activity){
 		if(!activity.isFinishing()){
 			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
 			builder.setTitle(header);
 			builder.setMessage(message)
 				.setCancelable(false)
 				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int id) {
 						dialog.cancel();
 					}
 					});
 			AlertDialog alert = builder.create();
 			alert.show();
 		}
 	}
 	
 	/**
 	 * Non-cancelable, so tapping Ok is the only way to close it, and that tap always logs the user
 	 * out.
 	 */
 	public static void showDialogNeedLogout(String header, String message, final Activity activity){
 		if(!activity.isFinishing()){
 			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
 			builder.setTitle(header);
 			builder.setMessage(message)
 				.setCancelable(false)
 				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int id) {
 						dialog.cancel();
 						UserLogin.Logout(activity);
 					}
 					});
 			AlertDialog alert = builder.create();
 			alert.show();
 		}
 	}
 	
 	/**
 	 * Both buttons log the user out. Yes also opens the app's store page, trying the market:
 	 * scheme first and falling back to the web URL when no app handles it.
 	 */
 	public static void showDialogAllowUse(String header, String message, final Activity activity){
 		if(!activity.isFinishing()){
 			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
 			builder.setTitle(header);
 			builder.setMessage(message)
 				.setCancelable(false)
 				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int id) {
 						dialog.cancel();
 						UserLogin.Logout(activity);

 					     String appNameBuzzebees = AppSetting.UriPlayStore;
 					     try {
 					    	 activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appNameBuzzebees)));
 					     } catch (android.content.ActivityNotFoundException anfe) {
 					    	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appNameBuzzebees)));
 					     }
 					}
 					})
 				.setNegativeButton("No",new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int id) {
 						dialog.cancel();
 						UserLogin.Logout(activity);
 					}
 					});
			AlertDialog alert = builder.create();
 			alert.show();
 		}
 	}
 	
 	public static void showDialogHasNewVersion(String header, String message, final Activity activity){
 		if(!activity.isFinishing()){
 			// The flag is set before showing, so repeated resumes do not stack dialogs. No keeps
 			// it set, so the prompt stays hidden afterwards. Only Yes, or a show that fails, clears
 			// it, which lets the prompt appear again on a later resume.
 			if(!UserLogin.GetIsshowDialogHasNewVersion(activity.getApplicationContext())){
 				try{
 					UserLogin.SetIsshowDialogHasNewVersion(activity.getApplicationContext(), true);
	 				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	 				builder.setTitle(header);
	 				builder.setMessage(message)
	 					.setCancelable(false)
	 					.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
	 						public void onClick(DialogInterface dialog, int id) {
	 							dialog.cancel();
	 							UserLogin.SetIsshowDialogHasNewVersion(activity.getApplicationContext(), false);
	 							
	 						     String appNameBuzzebees = AppSetting.UriPlayStore;
	 						     try {
	 						    	 activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appNameBuzzebees)));
	 						     } catch (android.content.ActivityNotFoundException anfe) {
	 						    	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appNameBuzzebees)));
	 						     }
	 						}
	 					})
	 					.setNegativeButton("No",new DialogInterface.OnClickListener() {
	 						public void onClick(DialogInterface dialog, int id) {
	 							dialog.cancel();
	 							UserLogin.SetIsshowDialogHasNewVersion(activity.getApplicationContext(), true);
	 						}
	 					});
				AlertDialog alert = builder.create();
 				alert.show();
 			} catch (Exception e) {
 				UserLogin.SetIsshowDialogHasNewVersion(activity.getApplicationContext(), false);
 				Log.e(LOGCAT, "Unable to showDialogHasNewVersion():" + e.getMessage());
 			}
 			}
 		}
 	}
 	
 	/**
 	 * Ok starts the home screen in a new task and then kills this app's own process. Unlike the
 	 * other helpers, it does not check isFinishing.
 	 */
 	public static void showDialogCloseAppication(String header, String message, final Activity activity){
 		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
 			builder.setTitle(header);
 			builder.setMessage(message)
 				.setCancelable(false)
 				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int id) {
 						dialog.cancel();

 						try{
 							Intent startMain = new Intent(Intent.ACTION_MAIN);
 							startMain.addCategory(Intent.CATEGORY_HOME);
 							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 							activity.startActivity(startMain);
 							
 							try{
 								int pid = android.os.Process.myPid();
 								android.os.Process.killProcess(pid);
 							}catch(Exception ex){
 								if(AppSetting.MODE_DEBUG) Log.i(TAG, "Error while exit:" + ex.getMessage());
 							}
 						}  catch (Exception ex) {
 							Log.i(TAG, "Error while exit:" + ex.getMessage());
 						}
 					}
 					});
 			AlertDialog alert = builder.create();
 			alert.show();
 	}
 	
 	/**
 	 * Only logs the update_device response; nothing is changed on success or on failure.
 	 */
 	private static class GetUpdateDeviceListener extends AsyncHttpResponseHandler {
     	private Context gAppContext;
    	public GetUpdateDeviceListener(Context appContext){
    		gAppContext = appContext;
    	}
    	
    	@Override
    	public void onSuccess(int response_code, String response_text){
        	Log.d("gift.noti", "(GetUpdateDeviceListener|onComplete)response={" + response_code + "}:" + response_text);
        }
    	 @Override
         public void onFailure(Throwable error, String content) {
             error.printStackTrace();
             // Failures are routed to onSuccess with -500, so they end up as one log line.
             onSuccess(-500, content);
         }
    }
 	
 	/**
 	 * Does nothing without a stored auth token. Otherwise it posts only when the token and device
 	 * token pair has changed. For example, after a push token refresh one post goes out, and
 	 * further calls with the same pair send nothing.
 	 */
 	public static void callUpdateDeviceNoti(Context appContext){
		String strTokenBuzzeBees = UserLogin.GetTokenBuzzeBees(appContext);
    	if(strTokenBuzzeBees != null && !strTokenBuzzeBees.equals("")){
     	    String url = AppSetting.API_URL_BUZZEBEES + "api/auth/update_device?token="+strTokenBuzzeBees;
     	    RequestParams params = new RequestParams();
     		//Version of android os
     	   String AndroidVersion= Build.VERSION.RELEASE;
   	        params.put("os", "android " + AndroidVersion);
   	        
   	        params.put("device_token", UserLogin.GetGCM_ID(appContext));
		   	    
		   	    
		   		//check is_notification on
		   	    if(UserLogin.GetIsNotificationOn(appContext)){
		   	    	params.put("device_noti_enable", "true");
		   	    }else{
		   	    	params.put("device_noti_enable", "true");//fix always on for android
		   	    }
			   	    
		   	    DeviceHelper deviceHelper = new DeviceHelper(appContext);

		   	    String strMacAddress = deviceHelper.getAndroidID();
		    	if(strMacAddress == null){
		    		strMacAddress = "";
		    	}
	   	        params.put("mac_address", strMacAddress);
	   	        
	   	     Log.i("gift.noti", "update_device=" + AppSetting.API_URL_BUZZEBEES + "api/auth/update_device");
   	        
   	     // The comparison key joins both tokens in the form token=<auth>,device_token=<push>.
   	     String strOldData = "token=" + strTokenBuzzeBees + ",device_token=" + UserLogin.GetGCM_ID(appContext);
   	     String strLastUpdateDevice = UserLogin.GetLastUpdateDevice(appContext);
	        if(!strOldData.equals(strLastUpdateDevice)){
	     	    BuzzbeesRestClient.post(url, params, 
	              		  new GetUpdateDeviceListener(appContext));
	     	   // Recorded right after the post is queued, before any response, so a failed request
	     	   // is not retried until the pair changes.
	     	   UserLogin.SetLastUpdateDevice(appContext, strOldData);
	        }
          
    	}
 	}
}
