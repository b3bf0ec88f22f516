/*
 * Handles the results of Facebook dialogs and Graph requests, and forwards shares to the Buzzebees
 * server. When a feed dialog completes with a post id, FacebookDialogListener sends that id and
 * the stored Facebook and Buzzebees tokens to the server through SetDataToBuzzeBeesListener, which
 * only logs the reply. It may then open a campaign detail screen for an NFC redeem tag.
 * FacebookPostListener turns post results into toasts and shows failures only to admin users. All
 * user messages go through showToast on the supplied Handler.
 */
package com.ic.bzbs.aisprivilege.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.bean.FBError;
import ic.buzzebeeslib.bean.NFCTag;
import com.ic.bzbs.aisprivilege.fragments.activity.MarketPlaceDetailAISActivity;
import com.ic.bzbs.aisprivilege.fragments.activity.MarketPlaceDetailNewAISActivity;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenerUtil {
	static final private String LOGCAT = "ListenerUtil";
	
	/**
	 * Posts the toast to the Handler instead of showing it directly, so the listeners can call
	 * this from whatever thread delivers their callback. The toast then appears on the Handler's
	 * thread.
	 */
	private static void showToast(final Context objActivityContext, final Handler objHandler, final String msg) {
		objHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(objActivityContext, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
	/**
	 * Listener for a Facebook dialog. The share tag decides whether sharing is required before
	 * redeeming, and the redeem tag, when not null, names the campaign to open afterwards.
	 */
	public static class FacebookDialogListener implements Facebook.DialogListener {
		Context gActivityContext;
		Handler gHandler;
		NFCTag gObjNFCTagShare;
		NFCTag gObjNFCTagReDeem;
		
		public FacebookDialogListener(Context objActivityContext, Handler objHandler, NFCTag objNFCTagShare, NFCTag objNFCTagReDeem) {
			gActivityContext = objActivityContext;
			gHandler = objHandler;
			gObjNFCTagShare = objNFCTagShare;
			gObjNFCTagReDeem = objNFCTagReDeem;
		}
		
		@Override
		public void onComplete(Bundle values) {
			Log.i(LOGCAT, "(FacebookDialogListener|onComplete)values:" + values );
			String post_id = "";
			if(values != null) {
				Set<String> keys = values.keySet();
				// Any key containing "post_id" matches, and if several do, the last one iterated
				// wins. Its value is taken with toString, so a non-string value is accepted too.
				for(String key : keys){
		    		if(key != null && key.toString().contains("post_id")) post_id = values.get(key).toString();
		    	}				
			}
			Log.i(LOGCAT, "post_id:" + (post_id) );
			// The share is credited on the server only when a post id was found; with no matching
			// key post_id stays empty and the call is skipped.
			if(post_id != null && !post_id.equals("")) {
				RequestParams params = new RequestParams();
				params.put("post_id", post_id);
				params.put("access_token", UserLogin.GetTokenFacebook(gActivityContext));
				// The Buzzebees token travels in the query string, while the post id and the
				// Facebook token go in the form body.
				String strUrl = AppSetting.API_URL_BUZZEBEES + "api/facebook/dialog/feed" + "?" + "token=" + UserLogin.GetTokenBuzzeBees(gActivityContext);
				Log.i(LOGCAT, "(call for point)post_id:" + post_id + "url:" + strUrl);
				BuzzbeesRestClient.post(strUrl, params, new SetDataToBuzzeBeesListener(gActivityContext, gHandler));
			}
			
			// Redeem from share status
			if(gObjNFCTagReDeem != null) {
				// Xlarge and large screens open MarketPlaceDetailAISActivity, normal and small
				// ones open MarketPlaceDetailNewAISActivity, and any other size value opens
				// nothing. Every size follows the same rule: a posted share always opens the
				// detail screen. Without one, the screen opens only if the share tag does not
				// require sharing for redeem; otherwise a toast explains the requirement.
				if((gActivityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					if(post_id != null && !post_id.equals("")){							
						// The whole redeem tag goes in as an extra next to its campaign id, so
						// NFCTag must be Serializable or Parcelable for putExtra to accept it.
						Intent intent = new Intent(gActivityContext, MarketPlaceDetailAISActivity.class);
						intent.putExtra("campaign_id", gObjNFCTagReDeem.ReDeem_CampaignID);
						intent.putExtra("nfc_tag", gObjNFCTagReDeem);
						gActivityContext.startActivity(intent);
					}
					else{								
						if(gObjNFCTagShare.Share_RequireForReDeem){
							showToast(gActivityContext, gHandler, gActivityContext.getString(R.string.nfc_require_share));
						}
						else{
							Intent intent = new Intent(gActivityContext, MarketPlaceDetailAISActivity.class);
							intent.putExtra("campaign_id", gObjNFCTagReDeem.ReDeem_CampaignID);
							intent.putExtra("nfc_tag", gObjNFCTagReDeem);
							gActivityContext.startActivity(intent);
						}
					}
				} else if((gActivityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
					if(post_id != null && !post_id.equals("")){							
						Intent intent = new Intent(gActivityContext, MarketPlaceDetailAISActivity.class);
						intent.putExtra("campaign_id", gObjNFCTagReDeem.ReDeem_CampaignID);
						intent.putExtra("nfc_tag", gObjNFCTagReDeem);
						gActivityContext.startActivity(intent);
					}
					else{								
						if(gObjNFCTagShare.Share_RequireForReDeem){
							showToast(gActivityContext, gHandler, gActivityContext.getString(R.string.nfc_require_share));
						}
						else{
							Intent intent = new Intent(gActivityContext, MarketPlaceDetailAISActivity.class);
							intent.putExtra("campaign_id", gObjNFCTagReDeem.ReDeem_CampaignID);
							intent.putExtra("nfc_tag", gObjNFCTagReDeem);
							gActivityContext.startActivity(intent);
						}
					}
				} else if((gActivityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
					if(post_id != null && !post_id.equals("")){							
						Intent intent = new Intent(gActivityContext, MarketPlaceDetailNewAISActivity.class);
						intent.putExtra("campaign_id", gObjNFCTagReDeem.ReDeem_CampaignID);
						intent.putExtra("nfc_tag", gObjNFCTagReDeem);
						gActivityContext.startActivity(intent);
					}
					else{								
						if(gObjNFCTagShare.Share_RequireForReDeem){
							showToast(gActivityContext, gHandler, gActivityContext.getString(R.string.nfc_require_share));
						}
						else{
							Intent intent = new Intent(gActivityContext, MarketPlaceDetailNewAISActivity.class);
							intent.putExtra("campaign_id", gObjNFCTagReDeem.ReDeem_CampaignID);
							intent.putExtra("nfc_tag", gObjNFCTagReDeem);
							gActivityContext.startActivity(intent);
						}
					}
				} else if((gActivityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
					if(post_id != null && !post_id.equals("")){							
						Intent intent = new Intent(gActivityContext, MarketPlaceDetailNewAISActivity.class);
						intent.putExtra("campaign_id", gObjNFCTagReDeem.ReDeem_CampaignID);
						intent.putExtra("nfc_tag", gObjNFCTagReDeem);
						gActivityContext.startActivity(intent);
					}
					else{								
						if(gObjNFCTagShare.Share_RequireForReDeem){
							showToast(gActivityContext, gHandler, gActivityContext.getString(R.string.nfc_require_share));
						}
						else{
							Intent intent = new Intent(gActivityContext, MarketPlaceDetailNewAISActivity.class);
							intent.putExtra("campaign_id", gObjNFCTagReDeem.ReDeem_CampaignID);
							intent.putExtra("nfc_tag", gObjNFCTagReDeem);
							gActivityContext.startActivity(intent);
						}
					}
				}
			}
		}

		@Override
		public void onFacebookError(FacebookError e) {
			// The raw error text is shown to every user here, while FacebookPostListener limits
			// error toasts to admins.
			showToast(gActivityContext, gHandler, "error:" + e.toString());
		}

		@Override
		public void onError(DialogError e) {
			showToast(gActivityContext, gHandler, "error:" + e.toString());
		}

		/**
		 * Cancelling does nothing: no toast, no server call and no screen change.
		 */
		@Override
		public void onCancel() {
		}
		
	}
	
	/**
	 * Callback for a Graph API post. gActionName picks which success message is shown.
	 */
	public static class FacebookPostListener extends BaseRequestListener {
		Context gActivityContext;
		Handler gHandler;
		String gActionName = "";
		
		public FacebookPostListener(Context objActivityContext, Handler objHandler,String pActionName) {
			gActivityContext = objActivityContext;
			gHandler = objHandler;
			gActionName = pActionName;
		}

		@Override
		public void onComplete(String response, Object state) {
			Log.i(LOGCAT, "(FacebookPostListener|onComplete)response="+response);
			FBError error = new FBError(response);
			if(!error.is_error){
				// Names are compared in lowercase, so "status" or "CHECKIN" also match. Any other
				// action name succeeds silently.
				if(gActionName.toLowerCase().equals("Status".toLowerCase())){
					showToast(gActivityContext, gHandler, gActivityContext.getString(R.string.nfc_status_success));
				}
				else if(gActionName.toLowerCase().equals("CheckIn".toLowerCase())){
					showToast(gActivityContext, gHandler, gActivityContext.getString(R.string.nfc_checkin_success));
				}
			}
			else{
				// Error details are shown only to admin users; everyone else sees nothing on
				// failure.
				if(UserLogin.IS_ADMIN(gActivityContext)){
					// The prefix keeps strError non-empty, so the toast always shows. If the
					// response is not JSON with an "error" object, the toast shows only the
					// prefix.
					String strError = "Error while posting to facebook:";
					try {
						JSONObject res = new JSONObject(response);
						JSONObject err = res.getJSONObject("error");
						String message = JsonUtil.getString(err,"message");
						strError += message;
					} catch (JSONException e) {
						Log.i(LOGCAT, "(FacebookPostListener|onComplete|JSONException):"+e.getMessage());
					}
					if(!strError.equals(""))showToast(gActivityContext, gHandler, strError);
				}
			}
		}
		
		@Override
		public void onFacebookError(FacebookError e, Object state) {
			// The same admin-only rule applies to the request-level exceptions below, and an empty
			// message shows no toast.
			if(UserLogin.IS_ADMIN(gActivityContext)){
				String strError = e.getMessage();
				if(strError != null && !strError.equals(""))showToast(gActivityContext, gHandler, strError);				
			}
		}
		
		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			if(UserLogin.IS_ADMIN(gActivityContext)){
				String strError = e.getMessage();
				if(strError != null && !strError.equals(""))showToast(gActivityContext, gHandler, strError);				
			}
		}
		
		@Override
		public void onIOException(IOException e, Object state) {
			if(UserLogin.IS_ADMIN(gActivityContext)){
				String strError = e.getMessage();
				if(strError != null && !strError.equals(""))showToast(gActivityContext, gHandler, strError);				
			}
		}
		
		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			if(UserLogin.IS_ADMIN(gActivityContext)){
				String strError = e.getMessage();
				if(strError != null && !strError.equals(""))showToast(gActivityContext, gHandler, strError);				
			}
		}
	}
	
	/**
	 * Receives the reply from the Buzzebees share call and only logs it; the user gets no feedback
	 * either way.
	 */
	public static class SetDataToBuzzeBeesListener extends AsyncHttpResponseHandler {
		Context gActivityContext;
		Handler gHandler;
		
		public SetDataToBuzzeBeesListener(Context objActivityContext, Handler objHandler) {
			gActivityContext = objActivityContext;
			gHandler = objHandler;
		}
		
		@Override
		public void onSuccess(int response_code, String response_text) {
			Log.i(LOGCAT, "(SetDataToBuzzeBeesListener|onComplete)response={" + response_code + "}:" + response_text );
			// Any code other than 200 is logged as an error.
			if(response_code != 200)
			{
				Log.i(LOGCAT, "error : response_code := " + response_code + " response_text := " + response_text );
			}
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();			
			// Failures are passed into onSuccess with code -500, so they end up in the same error
			// log line along with the failure content.
			this.onSuccess(-500, content);
		}
		
	}
	
}
