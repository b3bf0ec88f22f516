/*
 * Handles the network replies for one campaign detail screen: loading the campaign and its
 * gallery, sending a submission, the redeem replies (deal, draw, used code), liking, reading the
 * profile address, and Facebook post events. Every HTTP listener sends onFailure into onSuccess
 * with code -500, so a transport failure takes the same path as a non-200 reply. Every HTTP
 * listener also does nothing once the activity is finishing. The listeners share gDialog,
 * paramCampaign and gMarketGalleryView. Those that read paramCampaign rely on an earlier campaign
 * load having set it, and each successful submit or used-code reply reloads the campaign
 * afterwards.
 */
package com.ic.bzbs.aisprivilege.fragments.fragment.bzbs;

import android.app.ProgressDialog;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.facebook.android.PostEvents;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.PostData;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.bean.BadgeAlert;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import com.ic.bzbs.aisprivilege.bean.MarketGalleryView;
import com.ic.bzbs.aisprivilege.bean.NFCTag;
import com.ic.bzbs.aisprivilege.helper.LocalFileHelper;
import com.ic.bzbs.aisprivilege.util.BBUtil;
import com.ic.bzbs.aisprivilege.util.DialogUtil;
import com.ic.bzbs.aisprivilege.util.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignDetailBzBsActivity extends FragmentActivity 
{
	/**
	 * Progress dialog for submit and redeem calls. Those listeners dismiss it when any reply
	 * arrives, but only after checking it for null, since it may never have been shown.
	 */
	private ProgressDialog gDialog;
	
	/**
	 * Holds the gallery entries. GetGalleryListener replaces the whole list on each 200 reply
	 * rather than appending, so a reload never duplicates entries.
	 */
	private ArrayList<MarketGalleryView> gMarketGalleryView = new ArrayList<MarketGalleryView>();
	/**
	 * When set with ReDeem_Auto true, a successful campaign load calls doAction(null). This check
	 * comes before the gAuto_action page-mode check.
	 */
	private NFCTag paramNFCTag;
	/**
	 * Current campaign. Each successful campaign load replaces it, and the redeem, submit and like
	 * listeners read ID, Delivered, AgencyName, Name and ExpireIn from it.
	 */
	private CampaignView paramCampaign;
	
	/**
	 * Read only when a campaign load was started with auto action. The default 0 matches none of
	 * the handled modes, so nothing runs automatically.
	 */
	private int gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 0;
	/**
	 * The profile and Facebook callbacks post their work through this handler instead of calling
	 * runOnUiThread.
	 */
	private Handler mHandler;
	private ImageFetcher mImageFetcher;
	private ProgressBar pbLoadingCampaign;
	private String TAG = CampaignDetailBzBsActivity.class.getName();

	/**
	 * Parses a campaign reply into paramCampaign, caches the raw JSON, refreshes the screen, and
	 * can then start an automatic action.
	 */
	private class GetCampaignListener extends AsyncHttpResponseHandler {
		
    	/**
    	 * When true, a successful load may start redeem, share or like, depending on the page
    	 * mode.
    	 */
    	boolean gAuto_action = false;
    	
    	public GetCampaignListener(boolean pAuto_action){
    		gAuto_action = pAuto_action;
    	}
    	
    	@Override
        public void onSuccess(int response_code, final String response_text) {
    		Log.i(TAG, "(GetCampaignListener|onComplete)response={" + response_code + "}:" + response_text);
    		Log.i("onComplete", " !isFinishing() " + (!CampaignDetailBzBsActivity.this.isFinishing()));
	    	// While finishing, even the loading bar is left as is, because every step below is
	    	// skipped.
	    	if(!CampaignDetailBzBsActivity.this.isFinishing()){
	    		if(response_code == 200){
		    		try {
						JSONObject jsonRoot = new JSONObject(response_text);
						CampaignView campaign = new CampaignView(jsonRoot);
						// Assigned before the UI runnable is queued, so setUI_* and loadGallery
						// see the new campaign.
						paramCampaign = campaign;
						try {
							// The cache is keyed by the campaign ID as a string. Any failure while
							// caching is swallowed, so it can never stop the screen update below.
							String cache_name = BBUtil.CtypeString(paramCampaign.ID);
							if (cache_name != null) {
								LocalFileHelper.saveCatchToSD(
										cache_name,
										response_text);
							}
						} catch (Exception xe) {
						}
						
						// Fills the sections in order, then starts the gallery request, which
						// finishes later in GetGalleryListener.
						CampaignDetailBzBsActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								setUI_Campaign(true);
								
								setUI_Info();
								setUI_Description();
								setUI_Condition();
								
								loadGallery();
							}
						});
		    		} catch (Exception e) {
		    			// Catches both bad JSON and failures in the CampaignView constructor.
		    			// Admins also see the exception message.
		    			if(UserLogin.IS_ADMIN(getApplicationContext())){
		    				showToast("Invalid campaign data format!" + "\r\n" + e.getMessage());
		    			}else{
		    				showToast("Invalid campaign data format!");
		    			}
					}
		    		
		    		// Queued even after a parse failure, so in that case paramCampaign still holds
		    		// whatever it held before.
		    		runOnUiThread(new Runnable() { 
						@Override
						public void run() { 
							if(paramNFCTag != null && paramNFCTag.ReDeem_Auto){
								if(response_code == 200){
									doAction(null);
								}
							}else if(gAuto_action){
								if(response_code == 200){
									// Redeem permission comes from the stored login state. Both it
									// and the campaign's IsConditionPass must hold before any
									// page-mode action runs.
									boolean IsCanRedeem = false;
							    	if(UserLogin.GetCanRedeem(getApplicationContext())){
							    		IsCanRedeem = true;
							    	}
		
									// Page modes: 4 = redeem, 6 = share, 5 = like
									if(IsCanRedeem && paramCampaign.IsConditionPass){
										if(gENUM_PAGE_MODE_MARKETPLACE_DETAIL == 4)
									    {
									    	doActionBzBs();
									    }
										else if(gENUM_PAGE_MODE_MARKETPLACE_DETAIL == 6)
									    {
									    	doShareCampaign();
									    }
										else if(gENUM_PAGE_MODE_MARKETPLACE_DETAIL == 5)
									    {
											doMarketLike();
									    }
									}
								}
							}
						}
					});
		    	}else{
		    		if(UserLogin.IS_ADMIN(getApplicationContext())){
		    			showToast("Can not get campaign data!" + "\r\n" + response_code + "\r\n" + response_text);
		    		}else{
		    			showToast("Can not get campaign data!");
		    		}
		    	}
		    	// Hidden after both a success and an error reply, but only while the activity is
		    	// not finishing.
		    	runOnUiThread(new Runnable() { 
					@Override
					public void run() { 
						pbLoadingCampaign.setVisibility(View.GONE);
					}
				});
	    	}
    	}

    	@Override
        public void onFailure(Throwable error, String content) {
    		error.printStackTrace();
            // Sends the error into the non-200 branch, where admins see -500 and the failure
            // content.
            onSuccess(-500, content);
    	}
    }
    
	
	/**
	 * Rebuilds the gallery list from a JSON array reply and shows it.
	 */
	private class GetGalleryListener extends AsyncHttpResponseHandler {
    	@Override
        public void onSuccess(int response_code, String response_text) {
    		Log.i(TAG, "(GetGalleryListener|onComplete)response={" + response_code + "}:" + response_text);
    		Log.i("onComplete", " !isFinishing() " + (!CampaignDetailBzBsActivity.this.isFinishing()));
	    	if(!CampaignDetailBzBsActivity.this.isFinishing()){
		    	try {
	    	    	if(response_code == 200){
			    		JSONArray jsonArray = new JSONArray(response_text); 
			    		gMarketGalleryView = new ArrayList<MarketGalleryView>();
			    		for (int i = 0; i < jsonArray.length(); i++) {
			    		  // A bad element is logged and skipped without dropping the rest. For
			    		  // example, a three-element array whose second element is not an object
			    		  // yields two entries.
			    		  try {
			    			  JSONObject json_market_gallery = jsonArray.getJSONObject(i);
			    			  gMarketGalleryView.add(new MarketGalleryView(json_market_gallery));
			    		  } catch (JSONException e) {
			    			  Log.i("MyLog", "(GetMarketGalleryListener|onComplete|for|JSONException):" + e.getMessage());
			    		  }
			    		}
			    		
			    		runOnUiThread(new Runnable() { 
	    					@Override
	    					public void run() { 
	    						setUI_Gallery();
	    					}
	    				});
	    	    	}else{
			    		String err_message = "Error while load market gallery...";
						if(UserLogin.IS_ADMIN(getApplicationContext())){
							err_message += "\r\n" + response_text;
						}
			    		showToast(err_message);
			    	}
				} catch (JSONException e) {
					Log.i("MyLog", "(GetListener|onComplete|JSONException):" + e.getMessage());
				}
	    	}
    	}

    	@Override
        public void onFailure(Throwable error, String content) {
    		error.printStackTrace();
            onSuccess(-500, content);
    	}
    }
	
	/**
	 * Handles the reply to a submission. It plays any earned points, then reloads the campaign, or
	 * shows an error toast.
	 */
	public class PostSubmitListener extends AsyncHttpResponseHandler {
	
		@Override
        public void onSuccess(int response_code, String response_text) {
			Log.i(TAG, "(PostSubmitListener|onComplete)response={" + response_code + "}:" + response_text);
			if(!CampaignDetailBzBsActivity.this.isFinishing()){
				if(gDialog != null){
					gDialog.dismiss();
				}
				// For admins only, each reply is written to the "ADS" log as an HTML line, green
				// for 200 and red for anything else.
				if(UserLogin.IS_ADMIN(getApplicationContext())){
					Date date = new Date();
					if(response_code == 200){
						AppSetting.LOG("ADS", "<font color=" + "green" + ">ADS_RS{"+date.toGMTString()+"}:code=" + response_code + ",text=" + response_text + "</font><br>");
					}else{
						AppSetting.LOG("ADS", "<font color=" + "red" + ">ADS_RS{"+date.toGMTString()+"}:code=" + response_code + ",text=" + response_text + "</font><br>");
					}
				}
				runOnUiThread(new Runnable() { 
					@Override
					public void run() { 
				    	if(response_code == 200){
				    		// Stays 0 if the body lacks a "buzzebees" object or a "points" value,
				    		// and then no point animation plays.
				    		long points = 0;
				    		try {
				    			JSONObject json_root = new JSONObject(response_text);
				    			JSONObject json_bzbs = json_root.getJSONObject("buzzebees");
				    			points =  JsonUtil.getLong(json_bzbs, "points");
				    		} catch (Exception e) {
				    		}
				    		if(points > 0){
				    			playPoint((int)points);
				    		}
				    		
				    		try {
				    			JSONObject json_root = new JSONObject(response_text);
				    			// The value read here is discarded, so this step has no visible
				    			// effect.
				    			JsonUtil.getString(json_root, "AdsMessage");
				    		} catch (Exception e) {
				    		}
				    		// Reloads with auto action off, so the refreshed campaign cannot start
				    		// the page-mode action a second time.
				    		getCampaign(paramCampaign.ID, false);
				    	}else{
				    		// The server's error.message is shown when present. A parse failure or
				    		// an empty message falls back to the survey_submit_fail string.
				    		String message = "";
				    		try {
				    			JSONObject json_root = new JSONObject(response_text);
				    			JSONObject json_error = json_root.getJSONObject("error");
				    			message =  JsonUtil.getString(json_error, "message");
				    		} catch (Exception e) {
				    			message = getString(R.string.survey_submit_fail);
				    		}
				    		if(message.equals("")){
				    			message = getString(R.string.survey_submit_fail);
				    		}
				    		showToast(message);
				    	}
					}
				});
			}
    	}
    	
    	@Override
        public void onFailure(Throwable error, String content) {
    		error.printStackTrace();
            onSuccess(-500, content);
    	}
    }
	
	private class GetProfileDataListener extends AsyncHttpResponseHandler 
    {
		/**
		 * The uid argument is not stored.
		 */
		public GetProfileDataListener(String pUid){ 
			
		}
    	
    	@Override
        public void onSuccess(int response_code, final String response_text) {
    		Log.i(TAG, "response_code : " + response_code + " response_text : " + response_text); 
    		if(!CampaignDetailBzBsActivity.this.isFinishing()){
    			mHandler.post(new Runnable() {
    		    	@Override
    		    	public void run(){
    		    		if (response_code == 200) {	
    						try {
    							JSONObject jsonRoot = new JSONObject(response_text);
    							String ShippingFirstName = JsonUtil.getString(jsonRoot, "ShippingFirstName");
    							String ShippingLastName = JsonUtil.getString(jsonRoot, "ShippingLastName");
    							String strAddress = JsonUtil.getString(jsonRoot, "Address");
    							// All three profile fields are saved only when the address is not
    							// blank, so a reply without an address leaves the stored names
    							// untouched.
    							if(strAddress != null && !strAddress.trim().equals("")){
    								UserLogin.SetFirstName(getApplicationContext(), ShippingFirstName);
    								UserLogin.SetLastName(getApplicationContext(), ShippingLastName);
    								UserLogin.SetAddress(getApplicationContext(), strAddress);
    							}
    		    			} catch (Exception e) {
    		    				showToast("Error while load profile data.");
    		    			}
    		    		}else{
    			    		showToast("Can not load check address profile data.");
    			    	}
    		    	}	
			    });
    		}
    	}

    	@Override
        public void onFailure(Throwable error, String content) {
    		error.printStackTrace();
            onSuccess(-500, content);
    	}
    }
	
	/**
	 * Handles the reply to a deal redemption. A 200 reply shows a dialog chosen by whether the
	 * campaign is delivered by post.
	 */
	private class PostDealsGetListener extends AsyncHttpResponseHandler {
    	@Override
        public void onSuccess(int response_code, final String response_text) {
    		Log.i(TAG, "(PostDrawListener|onComplete)response={" + response_code + "}:" + response_text);
    		Log.i("onComplete", " !isFinishing() " + (!CampaignDetailBzBsActivity.this.isFinishing()));
	    	if(!CampaignDetailBzBsActivity.this.isFinishing()){
				if(gDialog != null){
					gDialog.dismiss();
				}
				
	    		CampaignDetailBzBsActivity.this.runOnUiThread(new Runnable() { 
	    	    	@Override
	    	    	public void run(){
	    	    		if(response_code == 200){
	    	    			// Delivered is turned into a boolean through BBUtil.CtypeBoolean. A
	    	    			// true value picks the sent-by-post dialog.
	    	    			if(BBUtil.CtypeBoolean(paramCampaign.Delivered)){
	    	    				showDialogSentByPost();
	    					}else{
	    						showDialogDealsGet();
	    					}
	    	    		}else{
	    	    			String message = "";
	    		    		try {
	    		    			JSONObject json_root = new JSONObject(response_text);
	    		    			JSONObject json_error = json_root.getJSONObject("error");
	    		    			message =  JsonUtil.getString(json_error, "message");
	    		    		} catch (Exception e) {
	    		    		}
	    		    		// Unlike the submit listener, this falls back to the raw reply text.
	    		    		// After onFailure that text is the failure content.
	    		    		if(message.equals("")){
	    		    			message = response_text;
	    		    		}
	    	    			showDialogError(message, true);
	    	    		}
	    	    	}
	    		});
	    	}
	    }//End onSuccess
    	
	    @Override
        public void onFailure(Throwable error, String content) {
    		error.printStackTrace();
            onSuccess(-500, content);
    	}
    }
	
	
	/**
	 * Handles the reply to a draw entry. A 200 reply shows the draws dialog, and any other reply
	 * shows an error dialog built the same way as in PostDealsGetListener.
	 */
	private class PostDrawsListener extends AsyncHttpResponseHandler {
    	@Override
        public void onSuccess(int response_code, final String response_text) {
    		Log.i(TAG, "(PostDrawListener|onComplete)response={" + response_code + "}:" + response_text);
    		Log.i("onComplete", " !isFinishing() " + (!CampaignDetailBzBsActivity.this.isFinishing()));
	    	if(!CampaignDetailBzBsActivity.this.isFinishing()){
				if(gDialog != null){
					gDialog.dismiss();
				}
				
	    		CampaignDetailBzBsActivity.this.runOnUiThread(new Runnable() { 
	    	    	@Override
	    	    	public void run() 
	    	    	{
	    	    		if(response_code == 200){
    						showDialogDraws();
    					}else{
    						String message = "";
    			    		try {
    			    			JSONObject json_root = new JSONObject(response_text);
    			    			JSONObject json_error = json_root.getJSONObject("error");
    			    			message =  JsonUtil.getString(json_error, "message");
    			    		} catch (Exception e) {
    			    		}
    			    		if(message.equals("")){
    			    			message = response_text;
    			    		}
    			    		showDialogError(message, true);
    					}
	    	    	}
	    		});
	    	}
    	}

    	@Override
        public void onFailure(Throwable error, String content) {
    		error.printStackTrace();
            onSuccess(-500, content);
    	}
    }

	
	/**
	 * Handles the reply to a used or serial redemption. It shows the serial dialog and then
	 * reloads the campaign.
	 */
	private class PostUsedListener extends AsyncHttpResponseHandler {
    	@Override
        public void onSuccess(int response_code, final String response_text) {
    		Log.i(TAG, "(PostUsedListener|onComplete)response={" + response_code + "}:" + response_text);
    		Log.i("onComplete", " !isFinishing() " + (!CampaignDetailBzBsActivity.this.isFinishing()));
	    	if(!CampaignDetailBzBsActivity.this.isFinishing()){
				if(gDialog != null){
					gDialog.dismiss();
				}
				
	    		CampaignDetailBzBsActivity.this.runOnUiThread(new Runnable() { 
	    	    	@Override
	    	    	public void run(){
	    	    		if (response_code == 200) {
							JSONObject jsonRoot;
							try {
								jsonRoot = new JSONObject(response_text);
								String PrivilegeMessage = JsonUtil.getString(jsonRoot, "PrivilegeMessage");
								String ExpireCode = JsonUtil.getString(jsonRoot, "Serial");
								// The expiry from the reply is written back into paramCampaign
								// before the dialog reads it.
								paramCampaign.ExpireIn = JsonUtil.getLong(jsonRoot, "ExpireIn");
								Date dateNow = new Date();
								// Both times come from the same device clock, converted to whole
								// seconds. For example, 12345 ms gives 12, so server_time and
								// local_time are always equal here.
								long server_time = dateNow.getTime()/1000;
								long local_time = dateNow.getTime()/1000;
								DialogUtil.showDialogSerial(CampaignDetailBzBsActivity.this, 
										paramCampaign.ID, 
										paramCampaign.AgencyName, 
										paramCampaign.Name, 
										paramCampaign.ExpireIn, 
										ExpireCode, 
										PrivilegeMessage, 
										server_time, local_time, 
										mImageFetcher);
								
								getCampaign(paramCampaign.ID, false);
			
							} catch (Exception e) {
								String error_message = e.getMessage();
								showDialogError(error_message, true);
							}
						}else{
							String message = "";
				    		try {
				    			JSONObject json_root = new JSONObject(response_text);
				    			JSONObject json_error = json_root.getJSONObject("error");
				    			message =  JsonUtil.getString(json_error, "message");
				    		} catch (Exception e) {
				    		}
				    		if(message.equals("")){
				    			message = response_text;
				    		}
				    		showDialogError(message, true);
						}
	    	    	}
	    		});
	    	}
    	}

    	@Override
        public void onFailure(Throwable error, String content) {
    		error.printStackTrace();
            onSuccess(-500, content);
    	}
    }
	
	/**
	 * Handles the reply to a like. It queues earned points, updates the stored rank, and always
	 * ends with processLikeAction.
	 */
	private class DoLikeListener extends AsyncHttpResponseHandler {
		private boolean gIsLike = false;
		public DoLikeListener(boolean pIsLike){
			gIsLike = pIsLike;
		}
		
    	@Override
        public void onSuccess(int response_code, String response_text) {
    		Log.i(TAG, "(gIsLike="+gIsLike+")response_code=" + response_code + ",response_text=" + response_text);
    		Log.i("onComplete", " !isFinishing() " + (!CampaignDetailBzBsActivity.this.isFinishing()));
	    	if(!CampaignDetailBzBsActivity.this.isFinishing()){
		    	if(response_code == 200){
		    		try {
	    				JSONObject jsonRoot = new JSONObject(response_text);
	    				// Reads "Like" only to confirm the field can be read. A failure here jumps
	    				// to the outer catch, which shows the error toast.
	    				JsonUtil.getInt(jsonRoot, "Like");
	    				// Points and rank sit in separate try blocks, so one can fail while the
	    				// other is still applied. A missing "buzzebees" object skips both, and
	    				// playPointsAndBadge too.
	    				try {
	    					JSONObject json_bzbs = jsonRoot.getJSONObject("buzzebees");
	    					try {
	    						int points = JsonUtil.getInt(json_bzbs, "points");
	    			    		if(points > 0){
	    			    			// Points are queued in AppSetting.QUEUE_POINTS for
	    			    			// playPointsAndBadge, whereas the submit listener plays them
	    			    			// directly with playPoint.
	    			    			AppSetting.QUEUE_POINTS.add(points);
	    			    		}
	    		    		} catch (Exception xe) {
	    					}
	    					try {
	    						JSONObject json_new_user_rank = json_bzbs.getJSONObject("new_user_rank"); 
	    						String rank = JsonUtil.getString(json_new_user_rank, "rank");
	    						UserLogin.SetRank(getApplicationContext(), rank);
	    					} 
	    					catch (Exception ex){
	    					}
	    					playPointsAndBadge();
	    				} 
	    				catch (Exception ex){
	    				}
	    				// processLikeAction runs on every path: success, bad JSON and non-200, so
	    				// the like state is always processed once per reply.
	    				processLikeAction();
					} 
	    			catch (Exception e){
	    				showToast("Like campaign error!");
	    				processLikeAction();
	    			}
		    	}
		    	else{
		    		showToast("Like campaign error!");
		    		processLikeAction();
		    	}
	    	}
    	}

    	@Override
        public void onFailure(Throwable error, String content) {
    		error.printStackTrace();
            onSuccess(-500, content);
    	}
    }


    /**
     * Receives Facebook post events. Each callback is posted through mHandler, which queues points
     * and plays point and badge alerts on success, or shows an error toast on failure.
     */
    private class FBPostListener implements PostEvents.PostListener {
    	
    	@Override
	    public void onPostBegin() {
    		// Posts an empty runnable, so the start of a post changes nothing on screen.
    		mHandler.post(new Runnable() {
		      @Override
		      public void run() {
		      }
		    });
    	}
    	
    	@Override
	    public void onPostReviewSucceed(final JSONObject jsonRoot, final int points, final ArrayList<BadgeAlert> badgeAlerts){
    		mHandler.post(new Runnable() {
		      @Override
		      public void run() {
		    	  try {
		    		  if(points > 0){
		    			  AppSetting.QUEUE_POINTS.add(points);
		    		  }
		    		  
		    		  // The size is not used. If badgeAlerts is null, this throws and the catch
		    		  // skips playPointsAndBadge, although the points were already queued.
		    		  badgeAlerts.size();
			  				
				  	  playPointsAndBadge();
						
		    	  } catch (Exception e) {
		    	  }
		      }
		    });
    	}
    	
    	@Override
	    public void onPostSucceed(final String id, final int points, final ArrayList<BadgeAlert> badgeAlerts) {
    		mHandler.post(new Runnable() {
		      @Override
		      public void run() {
		    	  try {
		    		  if(points > 0){
		    			  AppSetting.QUEUE_POINTS.add(points);
		    		  }
		    		  
		    		  // Same handling as onPostReviewSucceed. The post id is not used.
		    		  badgeAlerts.size();
			  				
				  	  playPointsAndBadge();
						
		    	  } catch (Exception e) {
		    	  }
		      }
		    });
    	}
    	
    	@Override
	    public void onPostFail(final String error, final PostData postData) {
    		mHandler.post(new Runnable() {
		      @Override
		      public void run() {
		    	  // The error text is shown to every user, not only to admins.
		    	  showToast("POST ERROR " + error);
		      }
		    });
    	}
    }
}
