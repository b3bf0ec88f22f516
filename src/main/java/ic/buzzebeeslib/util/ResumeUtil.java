/*
 * Reports device details to the device_resume and update_device endpoints of the Buzzebees API and
 * acts on their replies. callResume reads the stored token, posts the device fields, and saves the
 * call time. GetResumeListener then stores the returned token and version flags and, on the
 * activity's UI thread, may show a blocking dialog or an update dialog. callUpdateDeviceNoti posts
 * notification settings only when the token and device-token pair differs from the last pair the
 * server accepted, which GetUpdateDeviceListener records. A static flag keeps a second new-version
 * dialog from opening while one is already up.
 */
package ic.buzzebeeslib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeUtil {
	static String LOGCAT = "buzzebees.resume";
	/**
	 * True while a new-version dialog is up. It is set before the dialog is built and cleared by
	 * either button or by a failed show.
	 */
	private static boolean gIsshowDialogHasNewVersion = false;
	
	/**
	 * Returns the resume time that ends up stored. If no token is saved, the previous value is
	 * returned unchanged; otherwise the current time in milliseconds is returned and saved.
	 * activity may be null, in which case the reply only updates stored values and no dialog
	 * appears.
	 */
	public static long callResume(Context appContext, Activity activity, boolean isForceCall) {
		long lastResumeTime = LibUserLogin.GetLastResumeTime(appContext);
		Date date = new Date();
		
		// Gives the elapsed whole seconds since the last resume; for example, times 3,600,000 ms
		// apart give 3600.
		long difftime = (date.getTime()-lastResumeTime)/1000;
		LogUtil.LogI(LOGCAT, lastResumeTime + " - " + date.getTime() + " = " + difftime);
		
		//The 4 hours throttle is switched off, so the resume always runs
		if ( difftime <= 14400 && lastResumeTime != 0 && false ) {
			LogUtil.LogI(LOGCAT, "Not call resume, time is less than 4 hours...");
		} else {
			// Without a saved token, no request is sent and the stored time is left as it is.
			String strTokenBuzzeBees = LibUserLogin.GetTokenBuzzeBees(appContext);
			if ( strTokenBuzzeBees == null || strTokenBuzzeBees.equals("") == true )
				return lastResumeTime;
			
	        // The token travels in the query string, which is why the log line below masks it with
	        // ***.
	        final String api_url_buzzebees_resume = LibConst.API_URL_BUZZEBEES + "api/auth/device_resume?token=" + strTokenBuzzeBees;
	        
	        //add InputItem
	        ArrayList<InputItem> params = new ArrayList<InputItem>();
	        DeviceHelper deviceHelper = new DeviceHelper(appContext);
			// The same Android ID is sent twice, as uuid and again as mac_address.
			String android_id = deviceHelper.getAndroidID();
	        params.add(new InputItem("uuid", android_id));
	        String platform = Build.MANUFACTURER + " " + Build.MODEL;
	        params.add(new InputItem("platform", platform));
	        String AndroidVersion = android.os.Build.VERSION.RELEASE;
	        params.add(new InputItem("os", "android " + AndroidVersion));
	        // Stays empty if the package lookup fails, so client_version is then just the prefix.
	        String versionName = "";
	        try {
				versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.LogI(LOGCAT, "Can't get versionName:" + e.getMessage());
			}
	        params.add(new InputItem("client_version", LibConst.AUTH_BUZZEBEES_PREFIX + versionName));
	        params.add(new InputItem("device_token", LibUserLogin.GetGCM_ID(appContext)));
	        
	        //add new field
	        if ( LibUserLogin.GetIsNotificationOn(appContext) == true ) {
	        	params.add(new InputItem("device_noti_enable", "true"));
	       	} else {
	       		params.add(new InputItem("device_noti_enable", "false"));
	       	}
	        params.add(new InputItem("mac_address", android_id));
	        
	        //Log all input item
	        LogUtil.LogI(LOGCAT, "resume=" + api_url_buzzebees_resume.replace(strTokenBuzzeBees, "***") );
	        for ( int i=0; i<params.size(); i++ ) {
	        	InputItem item = params.get(i);
	        	LogUtil.LogI(LOGCAT, "  key="+ item.key + ", value=" + item.value);
	        }
	        // The reply goes to GetResumeListener. The time is stored right after this call
	        // returns, whatever the reply turns out to be.
	        HttpCall.RQ_POST(api_url_buzzebees_resume, params, new GetResumeListener(appContext, activity), null);
	        
	        lastResumeTime = date.getTime();
			LibUserLogin.SetLastResumeTime(appContext, lastResumeTime);
		}
		return lastResumeTime;
	}

	/**
	 * Keeps the app context, used for stored settings and strings, and the activity, which may be
	 * null and is used only for dialogs.
	 */
	static class GetResumeListener extends HttpRQListener {
		Context gAppContext;
		Activity gActivity;
		public GetResumeListener(Context appContext, Activity activity) {
			gAppContext = appContext;
			gActivity = activity;
		}
		
		@Override
		public void onComplete(final int response_code, final String response_text, Object state) {
			LogUtil.LogD(LOGCAT, "(GetResumeListener|onComplete)response={"+response_code+"}:"+response_text);
			if ( response_code == 200 ) {
				try {
					JSONObject json_resume = new JSONObject(response_text);
					String token = JsonUtil.getString(json_resume, "token");			
					LibUserLogin.SetTokenBuzzeBees(gAppContext, token);
					LogUtil.LogI(LOGCAT, "resume_token updated");
				} catch (JSONException ex) {
					LogUtil.LogE(LOGCAT, "(JSONException|GetResumeListener):" + ex.getMessage());
				}
				
				try {
					//The response also carries the version info
					JSONObject json_resume = new JSONObject(response_text);
					// getJSONObject throws if "version" is absent, and the catch below then shows
					// the generic error dialog.
					JSONObject json_version = json_resume.getJSONObject("version");
					final boolean allow_use = JsonUtil.getBoolean(json_version, "allow_use");
					final boolean has_new_version = JsonUtil.getBoolean(json_version, "has_new_version");
					
					boolean is_enabled_july_2013_breaking_changes = JsonUtil.getBoolean(json_version, 
							"is_enabled_july_2013_breaking_changes");
					LibUserLogin.Set_july_2013_breaking_changes(gAppContext, is_enabled_july_2013_breaking_changes);
					
					String logic_facebook_photo_url = JsonUtil.getString(json_version, "logic_facebook_photo_url");
					LibUserLogin.Set_logic_facebook_photo_url(gAppContext, logic_facebook_photo_url);
					
					LogUtil.LogI(LOGCAT, "allow_use=" + allow_use);
					LogUtil.LogI(LOGCAT, "has_new_version=" + has_new_version);
					
					if ( gActivity==null) {
						LogUtil.LogI(LOGCAT, "gActivity == null");
					} else {
						LogUtil.LogI(LOGCAT, "gActivity != null");
					}
					
					// Dialogs must be built on the UI thread, so the decision and the dialog are
					// posted with runOnUiThread.
					if ( gActivity!=null ) {
						gActivity.runOnUiThread(new Runnable() {
							public void run() {
								// A false allow_use takes priority over has_new_version, so at
								// most one of the two dialogs is shown per reply.
								if ( allow_use == false ) {
									//This version may no longer be used: ask the user to update
									LogUtil.LogI(LOGCAT, "don't allow use, close application...");
									showDialogAllowUse(gAppContext.getString(R.string.app_name), 
											gAppContext.getString(R.string.allow_use_message_en) + "\r\n" + gAppContext.getString(R.string.allow_use_message_th), gActivity);
								} else if ( has_new_version == true ) {
									//Show message for download new version
									LogUtil.LogI(LOGCAT, "have new version?");
									showDialogHasNewVersion(gAppContext.getString(R.string.app_name), 
											gAppContext.getString(R.string.has_new_version_message_en)+"\r\n"+gAppContext.getString(R.string.has_new_version_message_th), gActivity);
								} else {
									LogUtil.LogI(LOGCAT, "do nothing...");
								}
							}
						});
					}
				} catch (Exception e) {
					// Any exception in the version block shows the generic error dialog, but only
					// when an activity is available.
					if ( gActivity!=null) {
						gActivity.runOnUiThread(new Runnable() {
							public void run() {
								ResumeUtil.showDialogBuzzebeesError(gAppContext.getString(R.string.app_name), 
										gAppContext.getString(R.string.buzzebees_error_message_en)+"\r\n"+gAppContext.getString(R.string.buzzebees_error_message_th), gActivity);
							}
						});
					}
				}
			}
		}

		/**
		 * This hook and the two that follow run the base handling and add only a debug log; no
		 * dialog is shown for these network errors.
		 */
		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			super.onFileNotFoundException(e, state);
			LogUtil.LogD(LOGCAT, "(onFileNotFoundException|GetResumeListener):"+e.getMessage());
		}

		@Override
		public void onIOException(IOException e, Object state) {
			super.onIOException(e, state);
			LogUtil.LogD(LOGCAT, "(onIOException|GetResumeListener):"+e.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,Object state) {
			super.onMalformedURLException(e, state);
			LogUtil.LogD(LOGCAT, "(onMalformedURLException|GetResumeListener):"+e.getMessage());
		}		
	}

	/**
	 * Builds a non-cancelable dialog whose only button dismisses it. It needs an activity context
	 * and is reached here from the UI thread.
	 */
	public static void showDialogBuzzebeesError(String header,String message,final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(header);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {	
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Either button logs the user out, and Yes also opens the store listing chosen by
	 * ThemesUtil.gTheme. Because setCancelable is false, the Back key cannot dismiss the dialog
	 * without a choice.
	 */
	public static void showDialogAllowUse(String header,String message,final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(header);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								LibUserLogin.Logout(activity);
								//Open the store page of the app that matches the theme
								if (ThemesUtil.gTheme == 1) {
									String appNameBuzzebees = LibConst.UriPlayStoreBuzzebees;
									try {
										activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
												.parse("market://details?id=" + appNameBuzzebees)));
									} catch (android.content.ActivityNotFoundException e) {
										activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
												.parse("http://play.google.com/store/apps/details?id="
														+ appNameBuzzebees)));
									}
								} else if (ThemesUtil.gTheme == 2) {
									String appNameSamsung = LibConst.UriPlayStoreSamsung;
									try {
										activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
												.parse("market://details?id=" + appNameSamsung)));
									} catch (android.content.ActivityNotFoundException e) {
										activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
												.parse("http://play.google.com/store/apps/details?id="
														+ appNameSamsung)));
									}
								} // if..else..
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					                LibUserLogin.Logout(activity);
					           }
					       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	public static void showDialogHasNewVersion(String header, String message, final Activity activity) {
		// Ignored while the flag is set, so repeated resume replies do not stack dialogs.
		if (gIsshowDialogHasNewVersion == false) {
			try {
				// Set before the dialog is built so that a second call is skipped. If building or
				// showing throws, the catch clears it again.
				gIsshowDialogHasNewVersion = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(header);
				builder.setMessage(message)
					   .setCancelable(false)
					   .setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Cleared first so that a later reply can show the dialog
									// again.
									gIsshowDialogHasNewVersion = false;
									dialog.cancel();
									if (ThemesUtil.gTheme == 1) {
										String appNameBuzzebees = LibConst.UriPlayStoreBuzzebees;
										try {
											activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
													.parse("market://details?id=" + appNameBuzzebees)));
										} catch (android.content.ActivityNotFoundException e) {
											activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
													.parse("http://play.google.com/store/apps/details?id="
															+ appNameBuzzebees)));
										}
									} else if (ThemesUtil.gTheme == 2) {
										String appNameSamsung = LibConst.UriPlayStoreSamsung;
										try {
											activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
													.parse("market://details?id=" + appNameSamsung)));
										} catch (android.content.ActivityNotFoundException e) {
											activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
													.parse("http://play.google.com/store/apps/details?id="
															+ appNameSamsung)));
										}
									} // if..else..
								}
							}).setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									gIsshowDialogHasNewVersion = false;
									dialog.cancel();
								}
							});
				AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
				gIsshowDialogHasNewVersion = false;
				LogUtil.LogE(LOGCAT, "Unable to showDialogHasNewVersion():" + e.getMessage());
			}
		}
	} // showDialogHasNewVersion
	
	/**
	 * Sends the OS version, push device token, notification flag and Android ID to update_device.
	 * It returns early when no token is stored or when nothing has changed since the last accepted
	 * send.
	 */
	public static void callUpdateDeviceNoti(Context appContext) {
		String strTokenBuzzeBees = LibUserLogin.GetTokenBuzzeBees(appContext);
		if ( strTokenBuzzeBees == null || strTokenBuzzeBees.equals("") == true )
			return;
		
        final String api_url_buzzebees_update_device = LibConst.API_URL_BUZZEBEES + "api/auth/update_device?token=" + strTokenBuzzeBees;
        
        RequestParams params = new RequestParams();
        String AndroidVersion = android.os.Build.VERSION.RELEASE;
        params.put("os", "android " + AndroidVersion);
        params.put("device_token", LibUserLogin.GetGCM_ID(appContext));
        
        //add new field
        if ( LibUserLogin.GetIsNotificationOn(appContext) == true ) {
        	params.put("device_noti_enable", "true");
       	} else {
       		params.put("device_noti_enable", "false");
       	}
        DeviceHelper deviceHelper = new DeviceHelper(appContext);
        String android_id = deviceHelper.getAndroidID();
        // A null ID is sent as an empty string.
        if (android_id == null)
        	android_id = "";
        params.put("mac_address", android_id);
        
        //Log all input item
        Log.i("gift.noti", "update_device=" + api_url_buzzebees_update_device.replace(strTokenBuzzeBees, "***") );
        //Only send when token or device token changed since the last update
        String new_device_token = "token="+strTokenBuzzeBees+",device_token="+LibUserLogin.GetGCM_ID(appContext);
        // The change key joins the token and the GCM ID, for example "token=T,device_token=G", so
        // a change in either one causes a new send.
        String last_device_token = LibUserLogin.GetLastUpdateDevice(appContext);
        if ( new_device_token.equals(last_device_token) == false ) {
	        //Send request and InputItem
	        BuzzbeesRestClient.post(api_url_buzzebees_update_device, params, new GetUpdateDeviceListener(appContext, new_device_token));
	        // Recorded by the listener only when the server accepts the update, so a failed send
	        // is retried on the next call.
        }
	}
	
	/**
	 * Saves the change key only for a 2xx response.
	 */
	private static class GetUpdateDeviceListener extends AsyncHttpResponseHandler {
		private Context gAppContext;
		private String gUpdateDevice;
		public GetUpdateDeviceListener(Context appContext, String updateDevice) {
			gAppContext = appContext;
			gUpdateDevice = updateDevice;
		}
		
		@Override
		public void onSuccess(int response_code, String response_text) {
			Log.d("gift.noti", "(GetUpdateDeviceListener|onComplete)response={"+response_code+"}:"+response_text);
			if (response_code >= 200 && response_code < 300) {
				LibUserLogin.SetLastUpdateDevice(gAppContext, gUpdateDevice);
			}
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// A failure is routed to onSuccess with -500. That code is outside 200 to 299, so the
			// key is not saved and only the log line runs.
			onSuccess(-500, content);
		}
	}
}
