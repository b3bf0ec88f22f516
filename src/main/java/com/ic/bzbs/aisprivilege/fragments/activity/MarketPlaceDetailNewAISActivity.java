/*
 * Displays one campaign's detail screen: an image gallery pager, the campaign's name, sponsor and
 * expiry, a footer with like, review, share and map actions, and the redeem flows. Campaign data
 * comes first from intent extras or a local cache file. A GET request then replaces paramCampaign,
 * and the screen is rebuilt through setUI_Header, setUI_Info and setFooter in that order. Actions
 * that need a redeem-capable login first store a pending mode in
 * gENUM_PAGE_MODE_MARKETPLACE_DETAIL and open AuthLoginActivity; BuzzebeesAuthListener resumes
 * that action once auth succeeds. Redeem posts to the campaign's redeem endpoint, and
 * PostBuyListener routes the reply to a browser, a beam, scratch or serial result, or an error
 * dialog. Points earned from likes or posts go into the shared AppSetting.QUEUE_POINTS and are
 * played one animation at a time.
 */
package com.ic.bzbs.aisprivilege.fragments.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.facebook.android.AuthBzbsEvents;
import com.facebook.android.AuthBzbsEvents.BzBsAuthListener;
import com.facebook.android.PostEvents;
import com.facebook.android.PostEvents.PostListener;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.PostData;
import com.ic.bzbs.aisprivilege.activity.AuthLoginActivity;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.BeamCampaign;
import com.ic.bzbs.aisprivilege.activity.MainActivity;
import com.ic.bzbs.aisprivilege.activity.MarketPlaceDetailScratchActivity;
import com.ic.bzbs.aisprivilege.activity.WebViewCustomInputActivity;
import com.ic.bzbs.aisprivilege.bean.BadgeAlert;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import com.ic.bzbs.aisprivilege.bean.MarketGalleryView;
import ic.buzzebeeslib.activity.Place2Activity;
import ic.buzzebeeslib.bean.NFCTag;
import com.ic.bzbs.aisprivilege.helper.LocalFileHelper;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.ConnectionDetector;
import ic.buzzebeeslib.util.GPSTracker;
import com.ic.bzbs.aisprivilege.util.AISUtil;
import com.ic.bzbs.aisprivilege.util.JsonUtil;
import com.ic.bzbs.aisprivilege.util.NfcUtils;
import com.ic.bzbs.aisprivilege.util.PhoneManagerUtil;
import com.ic.bzbs.aisprivilege.util.ResumeUtil;
import com.ic.bzbs.aisprivilege.util.StickerUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Auth and post listeners are registered from onResume to onPause only, so login results and post
 * outcomes are delivered only while this screen is in the foreground.
 */
public class MarketPlaceDetailNewAISActivity extends FragmentActivity{
	/* Header */
	private int gScreenWidth;
	private int gScreenHeight;
	private Button gBtnMarketAction;
	private Button gBtnMarketAction2;
	private ImageView gImgMarketRibbon;
	private ViewPager gView_pager;
	private TextView gTvAwardName;
	private TextView gTvSponsor;
	private TextView gTvTime;
	private LinearLayout gMainLayoutGallery;
	private ConnectionDetector cd;
	/**
	 * The campaign being shown. It is set from the intent, the cache file, the saved bundle or the
	 * server reply. The render, dialog and action methods read it directly, so they expect it to
	 * be non-null by the time they run.
	 */
	private CampaignView paramCampaign;
	/**
	 * Id taken from the campaign_id extra. When it is above zero it wins over paramCampaign.ID
	 * when choosing which campaign to fetch, cache and report to analytics.
	 */
	private int paramCampaignID = 0;
	private ImageFetcher mImageFetcher;
	private Handler gHandler;
	private RelativeLayout btnContent1;
	private RelativeLayout btnContent2;
	/**
	 * Progress dialog shown before a login launch or a redeem request.
	 * BuzzebeesAuthListener.onAuthEnd or PostBuyListener dismisses it.
	 */
	private ProgressDialog gDialog;
	/**
	 * Request codes used by onActivityResult to tell apart the custom-input web view (10), the
	 * scratch screen (11) and the beam screen (12).
	 */
	private int RC_WEBVIEW_CUSTOMINPUT = 10;
	private int gImageWidth;
	private int gImageHeight;
	/* Footer */
	private ProgressBar pbImgLike;
	private TextView gTvButtonMap;
	private TextView gTvCommentCount;
	private TextView gTvLike;
	private TextView gTvButtonShare;
	private LinearLayout gLayoutFooter;
	private int gSDK_INT = 0;
	private ImageView gImgNext_01;
	private ImageView gImgPrev_01;
	private ProgressBar gPbLoadingCampaign;
	/**
	 * Starts as the PAGE_MODE extra and is later overwritten with 1, 2, 3 or 9 just before the
	 * login screen opens. onAuthSucceed then knows whether to resume redeem, like, share or the
	 * type "7" custom input. The value 48 makes onCreate start a share and makes Back go to
	 * MainActivity.
	 */
	private int gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 0;
	private CountDownTimer gCountDownTimer;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private String TAG = MarketPlaceDetailNewAISActivity.class.getName();
	/**
	 * NFC tag passed in the nfc_tag extra. showRedeem uses it to add NFC query parameters, and
	 * GetCampaignListener uses it to trigger auto-redeem.
	 */
	private NFCTag paramNFCTag;
	/**
	 * Set once the NFC auto-redeem has fired. It is saved in the instance state, so neither a
	 * later refresh nor a recreated activity redeems a second time.
	 */
	private boolean gAutoRedeemDone = false;
	private int RC_BEAM = 12;
	private int RC_SCRATCH = 11;
	private GPSTracker gps;
	/**
	 * Holds a "latitude,longitude" string when showRedeem could read a location; otherwise it
	 * stays empty and no center parameter is sent.
	 */
	private String gCurrentCenter;
	
	/**
	 * Builds the screen in a fixed order. Analytics and the image fetcher come first, then intent
	 * params, then view binding. After that come the optional share start and the initial data
	 * load: cache first, then network on a fresh start, or the saved bundle on recreation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.market_place_detail_new_ais);
		gHandler = new Handler();
		cd = new ConnectionDetector(getApplicationContext());
		mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
		// Get the Tracker.
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		gScreenWidth = metrics.widthPixels;
		gScreenHeight = metrics.heightPixels;
		/* Calculate New Image */
		gImageWidth = gScreenWidth;
		// Full-width image height at a 3:2 ratio. For example, a 1080 px wide screen gives
		// 1080*200/300 = 720 px.
		gImageHeight = (gImageWidth*200)/300;
		/* Calculate New Gallery Image */
		gImageWidthG = gScreenWidth/2;
		gImageHeightG = (gImageWidthG*200)/300;
		/* Create an ImageFetcher */
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), getString(R.string.app_name));
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		/* The ImageFetcher takes care of loading images into our ImageView children asynchronously */
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		gScreenHeight = displayMetrics.heightPixels;
		gScreenWidth = displayMetrics.widthPixels;
		// Half of the longer screen side is the target size passed to ImageFetcher. A 1080x1920
		// screen gives 1920/2 = 960.
		int longest = (gScreenHeight > gScreenWidth ? gScreenHeight : gScreenWidth)/2;
		mImageFetcher = new ImageFetcher(getApplicationContext(), longest);
		// Small screens get their own loading drawable and the larger sizes share another. A
		// screen size outside these four buckets leaves the fetcher's loading image unset.
		if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE){
			mImageFetcher.setLoadingImage(R.drawable.icon_loading_v2);
		}else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE){
			mImageFetcher.setLoadingImage(R.drawable.icon_loading_v2);
		}else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_NORMAL){
			mImageFetcher.setLoadingImage(R.drawable.icon_loading_v2);
		}else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_SMALL){
			mImageFetcher.setLoadingImage(R.drawable.icon_loading);
		}
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);
        // initialParam must run before initialLayout, because initialLayout reads paramCampaign's
        // gallery list to decide whether the next arrow starts hidden.
        initialParam();
        initialLayout();
        // The footer stays invisible until a campaign request completes. GetCampaignListener shows
        // it in every outcome except when the activity is finishing.
        gLayoutFooter.setVisibility(View.INVISIBLE);
        // Mode 48 starts the share flow as soon as the screen is built.
        if(gENUM_PAGE_MODE_MARKETPLACE_DETAIL == 48) {
        	doMarketShare();
        }
        // Only a fresh start reads the intent and cache. A recreated activity instead rebuilds
        // from the bundle saved by onSaveInstanceState.
        if (savedInstanceState == null) {
			String cache_name = "";
			// The cache file is keyed by the campaign id as a string, using the same
			// id-over-object priority as the fetch below.
			if(paramCampaignID>0){
				cache_name = BBUtil.CtypeString(paramCampaignID);
			}else if(paramCampaign!=null){
				cache_name = BBUtil.CtypeString(paramCampaign.ID);
			}
			String catch_market = LocalFileHelper.readCatchFromSD(cache_name);
			Log.i(TAG, "catch_market "+catch_market);
			// A non-blank cache file is parsed and rendered at once, so content appears before the
			// network reply. The fetch still runs afterwards and overwrites both the campaign and
			// the cache. If parsing throws, paramCampaign keeps its intent value and only the
			// stack trace is printed.
			if(!catch_market.trim().equals("")){
				try {
					JSONObject jsonRoot = new JSONObject(catch_market);
					CampaignView campaign = new CampaignView(jsonRoot);
					paramCampaign = campaign;
					// onCreate already runs on the UI thread, so this Runnable executes right
					// away.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							setUI_Header();
					        setUI_Info();
					        setFooter();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The id extra takes priority. Otherwise a campaign object from the intent is
				// rendered immediately and then refreshed by its own ID. With neither, only a
				// toast is shown and no request is made.
				if(paramCampaignID>0){
					mGaTracker.sendEvent("campaign_ais", "view", BBUtil.CtypeString(paramCampaignID), (long)0);
					getCampaign(paramCampaignID);
				}else if(paramCampaign!=null){
					setUI_Header();
			        setUI_Info();
			        setFooter();
					mGaTracker.sendEvent("campaign_ais", "view", BBUtil.CtypeString(paramCampaign.ID), (long)0);
			        getCampaign(paramCampaign.ID);
				}else{
		        	showToast("Invalid campaign data!");
		        }
			}else{
				// Same choice as the cached branch, for when no cache file exists yet for this
				// campaign.
				if(paramCampaignID>0){
					mGaTracker.sendEvent("campaign_ais", "view", BBUtil.CtypeString(paramCampaignID), (long)0);
					getCampaign(paramCampaignID);
				}else if(paramCampaign!=null){
					setUI_Header();
			        setUI_Info();
			        setFooter();
					mGaTracker.sendEvent("campaign_ais", "view", BBUtil.CtypeString(paramCampaign.ID), (long)0);
			        getCampaign(paramCampaign.ID);
				}else{
		        	showToast("Invalid campaign data!");
		        }
			}
		}else{
			restoreInstanceState(savedInstanceState);
		}
	}
	
	/**
	 * Shows the loading spinner, then issues a GET for the campaign by id with the login token and
	 * format=json. GetCampaignListener handles both success and failure.
	 */
	private void getCampaign(int id) {
		gPbLoadingCampaign.setVisibility(View.VISIBLE);
		String url = AppSetting.API_URL_BUZZEBEES
				+ "api/campaign/"
				+ id
				+ "?token="+UserLogin.GetTokenBuzzeBees(getApplicationContext())+"&format=json";
		Log.i(TAG, "getCampaign(int id)|id:= "+id);
		BuzzbeesRestClient.get(url, null, new GetCampaignListener());
	}
	
	/**
	 * Turns the campaign reply into paramCampaign, caches the raw text and redraws the screen.
	 * onFailure feeds the error content back through onSuccess with code -500, so network failures
	 * take the same non-200 toast path.
	 */
	private class GetCampaignListener extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int response_code, String response_text) {
			Log.i(TAG, "(GetCampaignListener|onComplete)response={"+response_code+"}:" + response_text);
			// Once the activity is finishing, nothing is parsed, cached or drawn.
			if(!isFinishing()){
				if (response_code == 200) {
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						CampaignView campaign = new CampaignView(jsonRoot);
						// The new campaign replaces the old one before caching, so the cache key
						// comes from the server's ID. A failure while writing the cache is only
						// logged and does not stop rendering.
						paramCampaign = campaign;
						try{
							String cache_name = BBUtil.CtypeString(paramCampaign.ID);
							if(cache_name!=null){
								LocalFileHelper.saveCatchToSD(cache_name, response_text);
							}
						}catch(Exception e){
							Log.i(TAG, "error := "+e.toString());
						}
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								setUI_Header();
						        setUI_Info();
						        setFooter();
						        // After the screen is redrawn, a tag with ReDeem_Auto set starts
						        // btnOK_Click exactly once. gAutoRedeemDone blocks repeats when
						        // the campaign is fetched again.
						        if(paramNFCTag!=null){
				            		if(paramNFCTag.ReDeem_Auto && !gAutoRedeemDone){
				            			gAutoRedeemDone = true;
				            			btnOK_Click();
				            		}
				            	}
							}
						});
					} catch (Exception e) {
						// Any parse or render failure is shown as a toast. Users flagged as admin
						// also see the exception message.
						if (UserLogin.IS_ADMIN(getApplicationContext()) == true) {
							showToast("Invalid campaign data format!\r\n"
									+ e.getMessage());
						} else {
							showToast("Invalid campaign data format!");
						}
					}
				} else {
					if (UserLogin.IS_ADMIN(getApplicationContext()) == true) {
						showToast("Can not get campaign data!\r\n"
								+ response_code + "\r\n" + response_text);
					} else {
						showToast("Can not get campaign data!");
					}
				}
				// The spinner is hidden and the footer shown after success, a parse error or a
				// non-200 code alike.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						gPbLoadingCampaign.setVisibility(View.GONE);
				        gLayoutFooter.setVisibility(View.VISIBLE);
					}
				});
			}
		}
		
		/**
		 * Routes failures through the same handling as a non-200 reply by using the code -500.
		 */
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here instead of by the default behaviour, and true is returned so the
        // system does not also act on it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// In mode 48, Back brings MainActivity forward with CLEAR_TOP and does not finish this
        	// activity.
        	if(gENUM_PAGE_MODE_MARKETPLACE_DETAIL == 48) {
        		Intent intent = new Intent(MarketPlaceDetailNewAISActivity.this, MainActivity.class);
    		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		    startActivity(intent);
        	}else {
        		// In other modes the current campaign, including any like change made here, goes
        		// back to the caller as a RESULT_OK extra. The gallery views are removed before
        		// the activity finishes.
        		Uri uri = Uri.parse("content://someURI");
        		Intent intent = new Intent(null, uri);
    	    	intent.putExtra("paramCampaign", paramCampaign);
    	    	setResult(RESULT_OK, intent); 
    	    	try{
    	    		if(gMainLayoutGallery!=null && gMainLayoutGallery.getChildCount()>0){
    	    			gMainLayoutGallery.removeAllViews();
    	    		}
    	    	}catch(Exception e){
    	    		Log.i(TAG, "error"+e.toString());
    	    	}
    	    	finish();
        	}
            return true; 
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "public void onStart() {");
	}

	/**
	 * Handles the results of the custom-input web view, the beam screen and the scratch screen,
	 * which are started with the three request codes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The custom-input result is read regardless of resultCode. A non-blank ais_return_url
        // extra becomes the custom-input string that showRedeem appends to the redeem URL. A null
        // intent or a blank value redeems nothing.
        if (requestCode == RC_WEBVIEW_CUSTOMINPUT) {
        	String ais_return_url = data != null ? data.getStringExtra("ais_return_url") : null;
        	Log.i(TAG, "ais_return_url "+ais_return_url);
        	if(ais_return_url!=null && !ais_return_url.trim().equals("")){
        		showRedeem(ais_return_url);
        	}
        }else if (resultCode == RESULT_OK && requestCode == RC_BEAM) {
			// The next tag's ActionName is compared case-insensitively, so "checkin" matches
			// CheckIn. A name matching none of the four actions does nothing.
			NFCTag objNextNFCTag = (NFCTag) data.getSerializableExtra("NextNFCTag");
			if(objNextNFCTag!=null){
				if(objNextNFCTag.ActionName.toLowerCase().equals("Status".toLowerCase())){
					NfcUtils.Action_Status(objNextNFCTag, this, gHandler);
				}else if(objNextNFCTag.ActionName.toLowerCase().equals("Share".toLowerCase())){
					NfcUtils.Action_Share(objNextNFCTag, null, this, gHandler);
				}else if(objNextNFCTag.ActionName.toLowerCase().equals("CheckIn".toLowerCase())){
					NfcUtils.Action_CheckIn(objNextNFCTag, this, gHandler);
				}else if(objNextNFCTag.ActionName.toLowerCase().equals("ReDeem".toLowerCase())){
					NfcUtils.Action_ReDeem(objNextNFCTag, this);
				}
			}
		}else if (resultCode == RESULT_OK && requestCode == RC_SCRATCH) {
			// The scratch screen's outcome is shown in the serial dialog. IsShowPrivilegeMessage
			// defaults to true when the extra is absent.
			String privilegeMessage = data.getStringExtra("privilegeMessage");
			boolean IsShowPrivilegeMessage = data.getBooleanExtra("IsShowPrivilegeMessage", true);
			String redeemDateString = data.getStringExtra("RedeemDate");
			showDialogSerail(privilegeMessage, IsShowPrivilegeMessage, redeemDateString);
		}
    }
	
	/**
	 * New auth and post listeners are added on every resume and cleared in onPause, so exactly one
	 * of each is active while the screen is in front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "public void onResume() {");
		gSDK_INT = Build.VERSION.SDK_INT;
        AuthBzbsEvents.addAuthListener(new BuzzebeesAuthListener());
        PostEvents.addPostListener(new FBPostListener());
		mImageFetcher.setExitTasksEarly(false);
		/* LOAD STICKER */
        if(StickerUtil.STICKER_SETS(getApplicationContext()).size()==0){
        	// Sticker sets are loaded only when none are loaded yet, which avoids a reload on
        	// every resume.
        	StickerUtil.loadStickerSet(getApplicationContext());
        }
		ResumeUtil.callResume(getApplicationContext(), this, false);
		AppEventsLogger.activateApp(getApplicationContext().getApplicationContext());
	}
	
	/**
	 * Clears the listeners so login and post callbacks stop reaching this paused screen. The image
	 * fetcher is also told to stop early, and its cache is flushed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "public void onPause() {");
		PostEvents.clearPostListener();
        AuthBzbsEvents.clearAuthListener();
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "public void onStop() {");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "public void onRestart() {");
	}
	
	/**
	 * Cancels the arrow timer so its onFinish cannot touch views after destruction, then closes
	 * the image cache that onCreate opened.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "public void onDestroy() {");
		cancelTimer();
		PostEvents.removePostListener(new FBPostListener());
        AuthBzbsEvents.removeAuthListener(new BuzzebeesAuthListener());
		mImageFetcher.closeCache();
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // A marker key that restoreInstanceState checks, so that only bundles written here are
        // restored.
        savedInstanceState.putBoolean("onSaveInstanceState", true);
        savedInstanceState.putInt("paramCampaignID", paramCampaignID);
        savedInstanceState.putSerializable("paramCampaign", paramCampaign);
        savedInstanceState.putBoolean("gAutoRedeemDone", gAutoRedeemDone);
        if(paramCampaign!=null){
        	// The gallery list is stored under its own key and reattached to the campaign in
        	// restoreInstanceState.
        	savedInstanceState.putSerializable("gMarketGalleryView", paramCampaign.MarketGalleryView);
        }
    }
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    Log.i(TAG, "public void onRestoreInstanceState(Bundle savedInstanceState) {");
	}
	
	/**
	 * Called from onCreate when a bundle exists. onRestoreInstanceState only logs. It restores
	 * ids, the campaign and the auto-redeem flag, redraws from the saved campaign, then refetches
	 * with the same id-over-object priority as a fresh start.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "private void restoreInstanceState(Bundle savedInstanceState) {");
		if(savedInstanceState.containsKey("onSaveInstanceState")){
			paramCampaignID = savedInstanceState.getInt("paramCampaignID");
			paramCampaign = (CampaignView) savedInstanceState.getSerializable("paramCampaign");
			gAutoRedeemDone = savedInstanceState.getBoolean("gAutoRedeemDone");
			if(paramCampaign!=null){
				paramCampaign.MarketGalleryView = (ArrayList<MarketGalleryView>) savedInstanceState.getSerializable("gMarketGalleryView");
				setUI_Header();
		        setUI_Info();
		        setFooter();
			}
	        if(paramCampaignID>0){
				getCampaign(paramCampaignID);
			}else if(paramCampaign!=null){
				getCampaign(paramCampaign.ID);
			}
		}
	}
	
	/**
	 * Reads the launch extras. A missing int defaults to 0 and a missing serializable gives null,
	 * which onCreate then treats as invalid campaign data.
	 */
	private void initialParam(){
		Intent intent = getIntent();
        paramCampaignID = Integer.valueOf(intent.getIntExtra("campaign_id", 0));
        paramCampaign = (CampaignView) intent.getSerializableExtra("campaign");   
        gENUM_PAGE_MODE_MARKETPLACE_DETAIL = Integer.valueOf(intent.getIntExtra("PAGE_MODE", 0));
        paramNFCTag = (NFCTag) intent.getSerializableExtra("nfc_tag");
    }
	
	private RelativeLayout gLayoutRootOfPoints = null;
	private int gImageWidthG;
	private int gImageHeightG;
	private RelativeLayout gLayoutPoints;
	private ImageView gImgCash1;
	private ImageView gImgCash2;
	private ImageView gImgCash3;
	private ImageView gImgCash4;
	private ImageView gImgComma1;
	
	/* Hides the gallery arrows after two seconds */
	private void countDownTimer(){
		// Hides both arrows 2 s after it starts, ticking each second only for logging. Every touch
		// or page change cancels the old timer first, so the arrows vanish 2 s after the last
		// interaction.
		gCountDownTimer = new CountDownTimer(2000, 1000) {
        	
            public void onTick(long millisUntilFinished) {
            	Log.i(TAG, "seconds remaining: " + millisUntilFinished / 1000);
            }
     
            public void onFinish() {
            	Log.i(TAG, "done!");
            	gImgNext_01.setVisibility(View.GONE);
            	gImgPrev_01.setVisibility(View.GONE);
            }
         };
         gCountDownTimer.start();
	}
	
	/**
	 * The timer is null until the first touch or page change creates it.
	 */
	private void cancelTimer(){
		if(gCountDownTimer!=null){
			gCountDownTimer.cancel();
		}
	}
	
	/**
	 * Binds the views, applies fonts and wires the pager's sizing, touch and page-change
	 * listeners. A missing header font is ignored, and other font failures are only logged.
	 */
	private void initialLayout(){
		try{
			TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
			if(tvPageHeader!=null){
				Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/DSNSKW_.TTF");
				tvPageHeader.setTypeface(font);
			}
		}catch(Exception e){}
		/* Footer */
		gLayoutFooter = (LinearLayout) findViewById(R.idMarketPlaceDetail.layoutFooter);
		gImgMarketRibbon = (ImageView) findViewById(R.idMarketPlaceDetail.imgMarketRibbon);
		gBtnMarketAction = (Button) findViewById(R.idMarketPlaceDetail.imgMarketAction);
		gBtnMarketAction2 = (Button) findViewById(R.idMarketPlaceDetail.imgMarketAction2);
		btnContent1 = (RelativeLayout) findViewById(R.id.btnContent1);
        btnContent2 = (RelativeLayout) findViewById(R.id.btnContent2);
		gPbLoadingCampaign = (ProgressBar) findViewById(R.idMarketPlaceDetail.pbLoadingCampaign);
		gTvAwardName = (TextView) findViewById(R.idMarketPlaceDetail.tvAwardName);
		gTvSponsor = (TextView) findViewById(R.idMarketPlaceDetail.tvSponsor);
		gTvTime = (TextView) findViewById(R.idMarketPlaceDetail.tvTime);
		gMainLayoutGallery = (LinearLayout) findViewById(R.idMarketPlaceDetail.linearLayoutGallery);
		pbImgLike = (ProgressBar) findViewById(R.id.pbImgLike);
		gTvButtonMap = (TextView) findViewById(R.id.tvButtonMap);
		gTvCommentCount = (TextView) findViewById(R.id.tvButtonReview);
		gTvLike = (TextView) findViewById(R.id.tvButtonLike);
		gTvButtonShare = (TextView) findViewById(R.id.tvButtonShare);
		/* Header Marketplace's Gallery Coding */
 		gImgPrev_01 = (ImageView) findViewById(R.id.prev_01);
 		gImgNext_01 = (ImageView) findViewById(R.id.next_01);
 		// intLast is the index of the last gallery image. One image gives 0 and no images gives
 		// -1; both hide the next arrow.
 		int intLast = 0;
		if(paramCampaign!=null && paramCampaign.MarketGalleryView!=null){
			intLast = paramCampaign.MarketGalleryView.size()-1;
		}
		if(intLast<=0){
			gImgNext_01.setVisibility(View.GONE);
		}
 		/* Gallery */
		gView_pager = (ViewPager) findViewById(R.id.view_pager);
		// Runs once after the first layout and resizes the pager to 3:2 of its measured width; for
		// example, 720 px wide gives 480 high. The listener removes itself first, so the relayout
		// caused by setLayoutParams does not run it again.
		gView_pager.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
			@Override
            public void onGlobalLayout() {
				gView_pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int gLayoutImageWidth = gView_pager.getMeasuredWidth();
				int gLayoutImageHeight = ((gLayoutImageWidth*2)/3);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				gView_pager.setLayoutParams(params);
            }
        });
		// Keeps parent views from stealing the drag, updates the arrows from the current page and
		// restarts the hide timer. Returning false lets the pager still handle the swipe.
		gView_pager.setOnTouchListener(new OnTouchListener() {  
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        v.getParent().requestDisallowInterceptTouchEvent(true);
		        int IntCurrentPage = gView_pager.getCurrentItem();
				int intLast = 0;
				if(paramCampaign!=null && paramCampaign.MarketGalleryView!=null){
					intLast = paramCampaign.MarketGalleryView.size()-1;
				}
				if(intLast>0){
					gImgNext_01.setVisibility(View.VISIBLE);
				}
		        Log.i(TAG, "onPageSelected "+IntCurrentPage);
		        // With three images (intLast 2), page 0 hides prev and shows next, page 1 shows
		        // both, and page 2 shows prev and hides next.
		        if( IntCurrentPage == 0 ) {  
		        	gImgPrev_01.setVisibility(View.GONE);
		        	if(IntCurrentPage!=intLast){
		        		gImgNext_01.setVisibility(View.VISIBLE);
		        	}
		        }else{  
		        	gImgPrev_01.setVisibility(View.VISIBLE);  
		        	if(IntCurrentPage==intLast){
		        		gImgNext_01.setVisibility(View.GONE);
		        	}else{
		        		gImgNext_01.setVisibility(View.VISIBLE);
		        	}
		        }
		        cancelTimer();
		        countDownTimer();
		        return false;
			}  
		});
		// onPageSelected applies the same arrow rules as the touch listener, but for the newly
		// selected position.
		gView_pager.setOnPageChangeListener(new OnPageChangeListener() {
        	@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		        // Parents are blocked again on every scroll step so a partial swipe is not taken
		        // over midway.
		        gView_pager.getParent().requestDisallowInterceptTouchEvent(true);
			}
        	
			@Override
			public void onPageSelected(int position) {
				int intLast = 0;
				if(paramCampaign!=null && paramCampaign.MarketGalleryView!=null){
					intLast = paramCampaign.MarketGalleryView.size()-1;
				}
				if(intLast>0){
					gImgNext_01.setVisibility(View.VISIBLE);
				}
		        Log.i(TAG, "onPageSelected "+position);
		        if( position == 0 ) {  
		        	gImgPrev_01.setVisibility(View.GONE);
		        	if(position!=intLast){
		        		gImgNext_01.setVisibility(View.VISIBLE);
		        	}
		        }else{  
		        	gImgPrev_01.setVisibility(View.VISIBLE);  
		        	if(position==intLast){
		        		gImgNext_01.setVisibility(View.GONE);
		        	}else{
		        		gImgNext_01.setVisibility(View.VISIBLE);
		        	}
		        }
		        cancelTimer();
		        countDownTimer();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});  
        // Applies the shared font to the header and footer labels. A missing asset is only logged.
        try{
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			gTvAwardName.setTypeface(font);
			gTvSponsor.setTypeface(font);
			gTvTime.setTypeface(font);
			gBtnMarketAction.setTypeface(font);
			gBtnMarketAction2.setTypeface(font);
			gTvButtonMap.setTypeface(font);
			gTvCommentCount.setTypeface(font);		
			gTvLike.setTypeface(font);
			gTvButtonShare.setTypeface(font);
        }catch(Exception e){
        	Log.i(TAG, e.toString());
        }
	}
	
	/**
	 * Redraws the gallery part of the screen: the next arrow, the "new" ribbon and the pager
	 * adapter.
	 */
	private void setUI_Header(){
		int intLast = 0;
		if(paramCampaign!=null && paramCampaign.MarketGalleryView!=null){
			intLast = paramCampaign.MarketGalleryView.size()-1;
		}
		if(intLast<=0){
			gImgNext_01.setVisibility(View.GONE);
		}
		if(gImgMarketRibbon!=null){
			if(((BitmapDrawable)gImgMarketRibbon.getDrawable()).getBitmap()!=null
					&& ((BitmapDrawable)gImgMarketRibbon.getDrawable()).getBitmap().isRecycled()){
				((BitmapDrawable)gImgMarketRibbon.getDrawable()).getBitmap().recycle();
			}
			
			// Quantity and ItemCountSold are converted with BBUtil.CTypeDouble. For example, 100
			// and 40 leave 60, so with DayProceed 2 the ribbon shows. DayProceed 4, or a remainder
			// of 0, hides it.
			double intRemain = BBUtil.CTypeDouble(paramCampaign.Quantity) - BBUtil.CTypeDouble(paramCampaign.ItemCountSold); 
			if (paramCampaign.DayProceed <= 3 && intRemain>0) {
				gImgMarketRibbon.setVisibility(View.VISIBLE);
				/* Set New Ribbon */
				gImgMarketRibbon.setImageResource(R.drawable.ribbon_new_ais_bar);
			} else {
				gImgMarketRibbon.setVisibility(View.GONE);
			}
		}
		// A new adapter is set on each redraw so refreshed gallery data replaces the old pages.
		// The 3:2 pager sizing is then queued again for the next layout pass.
		ImageAdapter adapter = new ImageAdapter(this, paramCampaign.MarketGalleryView);
		gView_pager.setAdapter(adapter);
		gView_pager.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
			@Override
            public void onGlobalLayout() {
            	gView_pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int gLayoutImageWidth = gView_pager.getMeasuredWidth();
				int gLayoutImageHeight = ((gLayoutImageWidth*2)/3);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				gView_pager.setLayoutParams(params);
            }
        });
	}
	
	/**
	 * Fills the name, expiry and sponsor texts. If the expiry date cannot be formatted, the old
	 * text stays and the error is logged. A blank AgencyName is shown as a single space.
	 */
	private void setUI_Info(){
		gTvAwardName.setText(paramCampaign.Name);
		try{
			CharSequence expireDateString = BBUtil.CDateFormateExpireAIS(paramCampaign.ExpireDate, getApplicationContext());
		    gTvTime.setText(getString(R.string.market_detail_label_time)+" - "+expireDateString);
		}catch(Exception e){
			Log.i(TAG, "error := "+e.toString());
		}
		if(paramCampaign.AgencyName.trim().equals("")){
			gTvSponsor.setText(" ");
		}else{
			gTvSponsor.setText(paramCampaign.AgencyName);
		}
	}
	
	
	/**
	 * Sets the footer icons and counts. The like icon shows the unlike image when the campaign is
	 * already liked, because the same button toggles the like.
	 */
	private void setFooter(){
		Log.i(TAG, "paramCampaign.IsLike "+paramCampaign.IsLike);
		/* Footer */
		ImageView imgButtonMap = (ImageView) findViewById(R.id.imgButtonMap);
		ImageView imgButtonReview = (ImageView) findViewById(R.id.imgButtonReview);
		ImageView imgButtonShare = (ImageView) findViewById(R.id.imgButtonShare);
		
		imgButtonMap.setImageResource(R.drawable.icon_mk_detail_footer_map);
		imgButtonReview.setImageResource(R.drawable.icon_mk_detail_footer_review);
		imgButtonShare.setImageResource(R.drawable.icon_mk_detail_footer_share);
		
		ImageView imgLike = (ImageView) findViewById(R.id.imgButtonLike);
		if(paramCampaign.IsLike){
			imgLike.setImageResource(R.drawable.icon_mk_detail_footer_unlike);
		}else{
			imgLike.setImageResource(R.drawable.icon_mk_detail_footer_like);
		}
		
		gBtnMarketAction.setText(getString(R.string.market_detail_label_button_detail));
		
		// Only Type "7" campaigns show the second action button; all other types hide it.
		if(paramCampaign.Type.equals("7")){
			btnContent2.setVisibility(View.VISIBLE);
			// An empty CustomCaption falls back to the book-table string resource.
			if(paramCampaign.CustomCaption.equals("")){
				gBtnMarketAction2.setText(getString(R.string.market_detail_label_button_book_table));
			}else{
				gBtnMarketAction2.setText(paramCampaign.CustomCaption);
			}
			// This button has the same gates as btnOK_Click: connectivity, then
			// PhoneManagerUtil.IsSimAIS, then UserLogin.GetCanRedeem. If redeem is not allowed,
			// mode 9 is stored and the login screen opened, so onAuthSucceed later calls
			// showCustominput("7").
			gBtnMarketAction2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cd.isConnectingToInternet() == true) {
						if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
							boolean IsCanRedeem = false;
							if (UserLogin.GetCanRedeem(getApplicationContext()) == true) {
								IsCanRedeem = true;
							}
							if (IsCanRedeem) {
								showCustominput("7");
							} else {
								Log.i("Dev", "IsCanRedeem= "+IsCanRedeem);
								gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 9;
								gDialog = ProgressDialog
										.show(MarketPlaceDetailNewAISActivity.this,
												"",
												getString(R.string.login_message_connecting_buzzebees_pleasewait),
												true, true);
								Intent intent = new Intent(MarketPlaceDetailNewAISActivity.this, AuthLoginActivity.class);
								intent.putExtra("pageMode", 0);
								startActivity(intent);
							}
						} else {
							showToast(getString(R.string.dialog_serial_label_only_ais));
						}
					} else {
						showToast(getString(R.string.message_error_connection));
					}
				}
			});
		}else{
			btnContent2.setVisibility(View.GONE);
		}
		
		// Like and review counts are wrapped in parentheses after their labels and formatted
		// through BBUtil.formatK.
		gTvLike.setText(getString(R.string.market_detail_footer_menu_like)+"("+BBUtil.formatK(paramCampaign.PeopleLike)+")");
		gTvCommentCount.setText(getString(R.string.market_detail_footer_menu_review)+"("+BBUtil.formatK(paramCampaign.Buzz)+")");
	}
	
	/**
	 * Builds and posts the redeem request. The URL carries the token, an optional custom-input
	 * query fragment, an optional location and optional NFC details, and PostBuyListener handles
	 * the reply.
	 */
	private void showRedeem(String pCustomInput){
		gDialog = ProgressDialog.show(MarketPlaceDetailNewAISActivity.this,"",getString(R.string.please_wait), true, true);
		gCurrentCenter = "";
		gps = new GPSTracker(MarketPlaceDetailNewAISActivity.this);
        // If location is unavailable, the settings alert is shown but the redeem is still sent,
        // just without a center parameter.
        if(gps.canGetLocation()){
        	gCurrentCenter = gps.getLatitude()+","+gps.getLongitude();
        	gps.stopUsingGPS();
        }else{
        	// ask user to enable GPS
        	gps.showSettingsAlert();
        }
		String url="";
		// The custom-input string is appended raw after the token, so it must already be a query
		// fragment. For example, "a=1" with a location gives
		// "...redeem?token=T&a=1&center=1.5,2.5".
		if(pCustomInput!=null && !pCustomInput.equals("")){
			String strCustomInput = pCustomInput;
			if(gCurrentCenter!=null && !gCurrentCenter.equals("")){
				url = AppSetting.API_URL_BUZZEBEES+ "api/campaign/"+ paramCampaign.ID+ "/redeem?token="+UserLogin.GetTokenBuzzeBees(getApplicationContext())+"&"+strCustomInput+"&center="+gCurrentCenter;
			}else{
				url = AppSetting.API_URL_BUZZEBEES+ "api/campaign/"+ paramCampaign.ID+ "/redeem?token="+UserLogin.GetTokenBuzzeBees(getApplicationContext())+"&"+strCustomInput;
			}
		}else{
			if(gCurrentCenter!=null && !gCurrentCenter.equals("")){
				url = AppSetting.API_URL_BUZZEBEES+ "api/campaign/"+ paramCampaign.ID+ "/redeem?token="+UserLogin.GetTokenBuzzeBees(getApplicationContext())+"&center="+gCurrentCenter;
			}else{
				url = AppSetting.API_URL_BUZZEBEES+ "api/campaign/"+ paramCampaign.ID+ "/redeem?token="+UserLogin.GetTokenBuzzeBees(getApplicationContext());
			}
			// NFC parameters are added only when there is no custom input. ReDeem_WriteBack
			// selects nfc=write_back or nfc=read, and location_id and info1 are sent only when
			// objNFCResult exists.
			if(paramNFCTag!=null){
				if(paramNFCTag.ReDeem_WriteBack){
					url += "&nfc=write_back";
				}else{
					url += "&nfc=read";
				}
				url += "&redeem_media="+paramNFCTag.MediaType;
				if(paramNFCTag.objNFCResult!=null){
					url += "&location_id="+paramNFCTag.objNFCResult.location_id;
					url += "&info1="+paramNFCTag.objNFCResult.nfc_info;
				}
			}
		}
		Log.i(TAG, "OK redeem campaign="+paramCampaign.ID);
		// gDialog, shown at the start of this method, is dismissed by PostBuyListener in both
		// success and failure.
		BuzzbeesRestClient.post(url, null, new PostBuyListener());
	}
	
	/**
	 * Opens the campaign Website in a browser. Nothing happens when Website is null or empty, and
	 * any exception while building or launching the intent is silently dropped.
	 */
	private void showBuy(){
		if (paramCampaign!=null && paramCampaign.Website!=null && !paramCampaign.Website.equals("")) {
			try {
				String url = BBUtil.CtypeString(paramCampaign.Website);
				if(!url.startsWith("https://") && !url.startsWith("http://")){
	                url = "http://" + url;
	            }
				if(url.contains("?")){
					url += "&token="+UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext());
				}else{
					url += "?token="+UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext());
				}
				Intent openUrlIntent = new Intent("android.intent.action.VIEW",Uri.parse(url));
				startActivity(openUrlIntent);
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Fills the form URL template and opens it in WebViewCustomInputActivity for a result. Type
	 * "7" uses Website as the template; every other type uses CustomInput.
	 */
	private void showCustominput(String type){
		String url = "";
		if(type.equals("7")){
			url = paramCampaign.Website;
		}else{
			url = paramCampaign.CustomInput;
		}
		// Each placeholder is replaced by plain text substitution. {return_url} becomes the
		// literal name ais_return_url, the same extra name onActivityResult reads.
		url = url.replace("{campaign_id}", BBUtil.CtypeString(paramCampaign.ID));
		url = url.replace("{token}", UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext()));
		url = url.replace("{return_url}", "ais_return_url");
		url = url.replace("{cancel_url}", "ais_cancel_url");
		url = url.replace("{locale}", UserLogin.GetLocale(getApplicationContext()));
		url = url.replace("{user_id}", UserLogin.GetUserId(getApplicationContext()));
		
		try {
			// The typed phone number is preferred; when it is empty the displayed number is used.
			// Either is URL-encoded as UTF-8. If encoding fails, the placeholder is removed.
			if(!UserLogin.GetPhoneNumberInput(getApplicationContext()).equals("")){
				url = url.replace("{mobileno}", URLEncoder.encode(UserLogin.GetPhoneNumberInput(getApplicationContext()), "UTF-8"));
			}else{
				url = url.replace("{mobileno}", URLEncoder.encode(UserLogin.GetPhoneNumberShow(getApplicationContext()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			url = url.replace("{mobileno}", "");
			e.printStackTrace();
		}
		Log.i(TAG, "showCustominput|campaign_id := " + paramCampaign.ID);
		Intent intent = new Intent(getApplicationContext(), WebViewCustomInputActivity.class);
		try {
			// The scheme and token are added with the same rules as showBuy, after the
			// placeholders are filled.
			if (!url.startsWith("https://") && !url.startsWith("http://")) {
				url = "http://" + url;
			}
			if (url.contains("?")) {
				url += "&token="
						+ UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext());
			} else {
				url += "?token="
						+ UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext());
			}
		} catch (Exception ex) {
			Log.i(TAG, "Exception|showRedeem := " + ex.toString());
		}
		Log.i(TAG, "showCustominput|campaign_id := " + paramCampaign.ID);
		intent.putExtra("url", url);
		// Both branches start the form with RC_WEBVIEW_CUSTOMINPUT, so onActivityResult handles
		// every type the same way.
		if(type.equals("7")){
			startActivityForResult(intent, RC_WEBVIEW_CUSTOMINPUT);
		}else{
			startActivityForResult(intent, RC_WEBVIEW_CUSTOMINPUT);
		}
	}
	
	/**
	 * Shows the campaign's terms in a dialog that cannot be cancelled. The OK button's label or
	 * visibility depends on Type, Website and CustomInput, and OK starts btnOK_Click. Nothing is
	 * shown once the activity is finishing.
	 */
	private void showDialogCondition() {
		if(!this.isFinishing()){
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(com.ic.bzbs.aisprivilege.R.layout.dialog_redeem);
			dialogSerial.setCancelable(false);
			// The dialog is sized to 90% of the screen width and 70% of the height, except on
			// small screens, where it fills the whole display.
			if ((getResources().getConfiguration().screenLayout & 
					Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || 
					(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1,window.getWindowManager().getDefaultDisplay().getHeight() * 1);
			}else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
			ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.idDialogRedeem.imgCampaign);
			TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.idDialogRedeem.tvCampaignDesc);
			TextView tvCondition = (TextView) dialogSerial.findViewById(R.idDialogRedeem.tvCondition);
			Button btnOK = (Button) dialogSerial.findViewById(R.idDialogRedeem.btnOK);
			Button btnClose = (Button) dialogSerial.findViewById(R.idDialogRedeem.btnClose);
			try{
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
				tvCampaignDesc.setTypeface(font);
				tvCondition.setTypeface(font);
				btnOK.setTypeface(font);
				btnClose.setTypeface(font);
			}catch(Exception e){}
			// Label rules, checked in order: Type "3" without a Website hides OK, Type "3" with a
			// Website shows "join", Type "7" with a Website shows "redeem", a non-blank
			// CustomInput shows "registration", and anything else shows "redeem".
			if(paramCampaign!=null 
					&& paramCampaign.Type!=null 
					&& paramCampaign.Type.equals("3")
					&& (paramCampaign.Website==null || paramCampaign.Website.trim().equals(""))){
				btnOK.setVisibility(View.GONE);
				btnClose.setText(getString(R.string.dialog_serial_label_button_close));
			}else if(paramCampaign!=null 
					&& paramCampaign.Type!=null 
					&& paramCampaign.Type.equals("3")
					&& paramCampaign.Website!=null
					&& !paramCampaign.Website.trim().equals("")){
				btnOK.setText(getString(R.string.dialog_serial_label_button_join));
			}else if(paramCampaign!=null
					&& paramCampaign.Type!=null 
					&& paramCampaign.Type.equals("7")
					&& paramCampaign.Website!=null
					&& !paramCampaign.Website.trim().equals("")){
				btnOK.setText(getString(R.string.dialog_serial_label_button_redeem));
				btnClose.setText(getString(R.string.dialog_serial_label_button_close));
			}else if(paramCampaign.CustomInput!=null && !paramCampaign.CustomInput.trim().equals("")){
				btnOK.setText(getString(R.string.dialog_serial_label_button_registration));
			}else{
				btnOK.setText(getString(R.string.dialog_serial_label_button_redeem));
			}
			// ModifyDate is appended to the picture URL, so the URL changes whenever the
			// campaign's ModifyDate changes.
			String img_url = AppSetting.API_URL_BUZZEBEES+ "api/campaign/"+ paramCampaign.ID+ "/picture/modifydate="+paramCampaign.ModifyDate;
			mImageFetcher.loadImage(img_url, imgCampaign);
			tvCampaignDesc.setText(paramCampaign.AgencyName);
			tvCondition.setText(paramCampaign.Condition);
			// Links of every kind in the condition text are detected, and the link movement method
			// makes them tappable inside the dialog.
			tvCondition.setAutoLinkMask(Linkify.ALL);
			tvCondition.setMovementMethod(LinkMovementMethod.getInstance());
			/* Dialog Click */
			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialogSerial.dismiss();
					// Close only dismisses the dialog and sets RESULT_OK with an intent that has
					// no campaign extra; the activity stays open.
					Uri uri = Uri.parse("content://someURI");
					Intent intent = new Intent(null, uri);
					setResult(RESULT_OK, intent);
				}
			});
			// OK dismisses the dialog first, then runs the same gated redeem flow used by NFC
			// auto-redeem.
			btnOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialogSerial.dismiss();
					btnOK_Click();
				}
			});
			/* Show Dialog */
			dialogSerial.show();
		}
	}
	
	/**
	 * Shared redeem entry point. It needs connectivity, PhoneManagerUtil.IsSimAIS and
	 * UserLogin.GetCanRedeem, and only then picks a flow. If redeem is not allowed it stores mode
	 * 1 and opens the login screen, so doRedeem resumes after auth.
	 */
	private void btnOK_Click(){
		if (cd.isConnectingToInternet() == true) {
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
				boolean IsCanRedeem = false;
				if (UserLogin.GetCanRedeem(getApplicationContext()) == true) {
					IsCanRedeem = true;
				}
				if (IsCanRedeem) {
					// Branch order matters. Type "7" with a Website redeems through the API, other
					// campaigns with a Website open the browser, a CustomInput opens the form, and
					// everything else does a plain redeem.
					if (paramCampaign!=null && paramCampaign.Website!=null && !paramCampaign.Website.equals("") && paramCampaign.Type.equals("7")) {
						showRedeem(null);
					}else if (paramCampaign!=null && paramCampaign.Website!=null && !paramCampaign.Website.equals("")) {
						showBuy();
					}else if(paramCampaign.CustomInput!=null && !paramCampaign.CustomInput.equals("")){
						showCustominput(paramCampaign.Type);
					}else{
						showRedeem(null);
					}
				} else {
					gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 1;
					gDialog = ProgressDialog.show(MarketPlaceDetailNewAISActivity.this, "",
							getString(R.string.login_message_connecting_buzzebees_pleasewait),
							true, true);
					Intent intent = new Intent(this, AuthLoginActivity.class);
					intent.putExtra("pageMode", 0);
					startActivity(intent);
				}
			} else {
				showToast(getString(R.string.dialog_serial_label_only_ais));
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}
	}
	
	/**
	 * Handles the redeem reply on the UI thread. onFailure dismisses the dialog and re-enters
	 * onSuccess with code -500, so network errors reach the error dialog path.
	 */
	private class PostBuyListener extends AsyncHttpResponseHandler{
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "(PostBuyListener|onComplete)response={"+response_code+"}:" + response_text);
			// The progress dialog is closed before any result UI is posted.
			gDialog.dismiss();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (response_code == 200) {
						String privilegeMessage = "";
	            		long lngCurrentDate = 0;
						String error_message = "";
						try {
							JSONObject jsonRoot = new JSONObject(response_text);
							// A missing or empty PrivilegeMessage falls back to a string resource.
							// privilegeMessage therefore stays empty only when the JSON failed to
							// parse, and that case shows the exception text through
							// showDialogError.
							if(JsonUtil.getString(jsonRoot, "PrivilegeMessage")!=null && !JsonUtil.getString(jsonRoot, "PrivilegeMessage").equals("")){
	              				privilegeMessage = JsonUtil.getString(jsonRoot, "PrivilegeMessage");
	              			}else{
	              				privilegeMessage = getString(R.string.dialog_serial_label_call_ais);
	              			}
	      					// CurrentDate is the server time used for the displayed redeem date;
	      					// it stays 0 when parsing fails before this line.
	      					lngCurrentDate = JsonUtil.getLong(jsonRoot, "CurrentDate");
						} catch (Exception e) {
							error_message = e.getMessage();
						}
						// When the campaign has a Website, it is opened in a browser as well as
						// showing the result below.
						if (!BBUtil.CtypeString(paramCampaign.Website).equals("")) {
							try {
								String url = BBUtil.CtypeString(paramCampaign.Website);
								if(!url.startsWith("https://") && !url.startsWith("http://")){
					                url = "http://" + url;
					            }
								Intent openUrlIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
								startActivity(openUrlIntent);
							} catch (Exception e) {
								showToast(getString(R.string.app_name)+"\r\n"+e.toString());
							}
						}
						if(privilegeMessage==null || privilegeMessage.equals("")){
							showDialogError(error_message, true);
						}else{
							try{
								// A non-empty NFCWriteBack hands the tag to BeamCampaign, whose
								// result returns under RC_BEAM. Otherwise the message is shown
								// either on the scratch screen or directly in the serial dialog.
								String strNFCWriteBack = JsonUtil.getString(new JSONObject(response_text), "NFCWriteBack");
								if(strNFCWriteBack!=null && !strNFCWriteBack.equals("")){
									Intent intent = new Intent(getApplicationContext(), BeamCampaign.class);
									intent.putExtra("paramNFCTag", paramNFCTag);
									intent.putExtra("NFCWriteBack", strNFCWriteBack);
									startActivityForResult(intent, RC_BEAM);
								}else{
									// The server's CurrentDate is formatted once and passed both
									// to the scratch screen and to the serial dialog.
									CharSequence redeemDateString = AISUtil.CDateFormateRedeemAIS(lngCurrentDate, getApplicationContext());
		              				if(IsShowScartch(privilegeMessage)){
		              					Intent intent = new Intent(getApplicationContext(), MarketPlaceDetailScratchActivity.class);
		                	    			intent.putExtra("privilegeMessage", privilegeMessage);
		                	    			intent.putExtra("IsShowPrivilegeMessage", true);
		                	    			intent.putExtra("RedeemDate", redeemDateString);
		                	    		startActivityForResult(intent, RC_SCRATCH);
		              				}else{
		              					showDialogSerail(privilegeMessage, true, redeemDateString);
		              				}
								}
							}catch(JSONException e){
								e.printStackTrace();
							}
						}
					} else {
						String message = "";
						// Code -1 shows admins the server's error.message and other users a retry
						// string. Any other code, including -500 from onFailure, tries
						// error.message from the body.
						if (response_code == -1) {
							if (UserLogin.IS_ADMIN(getApplicationContext()) == true) {
								try {
									message = JsonUtil.getString(new JSONObject(response_text).getJSONObject("error"), "message");
								} catch (Exception e) {
									Log.i(TAG, "error := " + e.toString());
								}
							} else {
								message = getString(R.string.dialog_serial_label_retry);
							}
						} else {
							try {
								message = JsonUtil.getString(new JSONObject(response_text).getJSONObject("error"), "message");
							} catch (Exception e) {
								Log.i(TAG, "error := " + e.toString());
							}
						}
						// When no error message could be extracted, the raw response text is shown
						// instead.
						if (message.equals("")) {
							message = response_text;
						}
						showDialogError(message, true);
					}
				}
			});
		}
		
		/**
		 * Failures reuse the onSuccess handling under code -500.
		 */
		@Override
		public void onFailure(Throwable error, String content) {
			gDialog.dismiss();
			onSuccess(-500, content);
		}
	}
	
	/**
	 * Decides whether a privilege message is shown on the scratch screen. Its first six characters
	 * are read as three two-character codes, and all three must match the accepted values.
	 */
	private boolean IsShowScartch(String strMessage) {
		boolean IsShow = false;
		boolean isCodePercentCorrect = false;
		boolean isCodeScratchCorrect = false;
		boolean isCodeSponsorCorrect = false;
		
		// A null message, or one shorter than 6 characters, never qualifies.
		if (strMessage == null || strMessage.length() < 6) {
			return IsShow;
		}
		// For example, "40ZZRB12" splits into "40", "ZZ" and "RB", which gives true. "40ZZXX12"
		// fails the third code and gives false.
		String strCodePercent = strMessage.substring(0, 2);
		String strCodeScratch = strMessage.substring(2, 4);
		String strCodeSponsor = strMessage.substring(4, 6);
		if (strCodePercent.equals("50") || strCodePercent.equals("40")
				|| strCodePercent.equals("30") || strCodePercent.equals("20")
				|| strCodePercent.equals("15")) {
			isCodePercentCorrect = true;
		}
		
		if (strCodeScratch.equals("ZZ")) {
			isCodeScratchCorrect = true;
		}
		
		if (strCodeSponsor.equals("CT") || strCodeSponsor.equals("RB")) {
			isCodeSponsorCorrect = true;
		}
		if (isCodePercentCorrect && isCodeScratchCorrect && isCodeSponsorCorrect) {
			IsShow = true;
		}
		return IsShow;
	}
	
	/**
	 * Shows the redeem outcome in a modal dialog sized like the others, with the campaign picture,
	 * the agency and the message or serial labels. Nothing is shown once the activity is
	 * finishing.
	 */
	private void showDialogSerail(String pMessage, boolean pIsShowPrivilegeMessage, CharSequence pRedeemDate){
		if(!this.isFinishing()){
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(com.ic.bzbs.aisprivilege.R.layout.dialog_serial);
			dialogSerial.setCancelable(false);
			if ((getResources().getConfiguration().screenLayout & 
					Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || 
					(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1,window.getWindowManager().getDefaultDisplay().getHeight() * 1);
			}else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
			ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.idDialogSerial.imgCampaign);
			TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.idDialogSerial.tvCampaignDesc);
			TextView tvSerial1 = (TextView) dialogSerial.findViewById(R.idDialogSerial.tvSerial1);
			TextView tvSerial2 = (TextView) dialogSerial.findViewById(R.idDialogSerial.tvSerial2);
			TextView tvSerial3 = (TextView) dialogSerial.findViewById(R.idDialogSerial.tvSerial3);
			TextView tvSerial4 = (TextView) dialogSerial.findViewById(R.idDialogSerial.tvSerial4);
			TextView tvSerial5 = (TextView) dialogSerial.findViewById(R.idDialogSerial.tvSerial5);
			Button btnClose = (Button) dialogSerial.findViewById(R.idDialogSerial.btnClose);
			try{
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
				tvCampaignDesc.setTypeface(font);
				tvSerial1.setTypeface(font);			
				tvSerial2.setTypeface(font);
				tvSerial3.setTypeface(font);
				tvSerial4.setTypeface(font);
				tvSerial5.setTypeface(font);
				btnClose.setTypeface(font);
			}catch(Exception e){}
			String img_url = AppSetting.API_URL_BUZZEBEES+ "api/campaign/"+ paramCampaign.ID+ "/picture/modifydate="+paramCampaign.ModifyDate;
			mImageFetcher.loadImage(img_url, imgCampaign);
			tvCampaignDesc.setText(paramCampaign.AgencyName);
			tvSerial1.setText(getString(R.string.dialog_serial_label_serial1));
			tvSerial3.setText(getString(R.string.purchasing_list_redeem_date_label)+"\r\n"+pRedeemDate);
			tvSerial2.setText(pMessage);
			// When the privilege message is shown, tvSerial2 holds the message and tvSerial3 the
			// redeem date. The other lines are set INVISIBLE, so they keep their space in the
			// layout.
			if(pIsShowPrivilegeMessage){
				tvSerial1.setVisibility(View.INVISIBLE);
				tvSerial3.setVisibility(View.VISIBLE); /* Redeem date */
				tvSerial4.setVisibility(View.INVISIBLE);
				tvSerial5.setVisibility(View.INVISIBLE);
			}else{
				// Without the privilege message, tvSerial3's date text is replaced by a label and
				// the agency name goes into tvSerial4.
				tvSerial3.setText(getString(R.string.dialog_serial_label_serial2));
				tvSerial4.setText(paramCampaign.AgencyName);
				tvSerial5.setText(getString(R.string.dialog_serial_label_serial3));
				tvSerial3.setVisibility(View.VISIBLE);
				tvSerial4.setVisibility(View.VISIBLE);
				tvSerial5.setVisibility(View.VISIBLE);
			}
			/* Dialog Click */
			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Closing sets RESULT_OK without a campaign extra and leaves this screen open.
					dialogSerial.dismiss();
					Uri uri = Uri.parse("content://someURI");
					Intent intent = new Intent(null, uri);
					setResult(RESULT_OK, intent);
				}
			});
			/* Show Dialog */
			dialogSerial.show();
		}
	}
	
	/**
	 * Shows an error text in a modal dialog. pIsShowCampaign controls whether the campaign picture
	 * and agency header is visible; every call in this class passes true.
	 */
	private void showDialogError(String pError, boolean pIsShowCampaign){
		if(!this.isFinishing()){
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(com.ic.bzbs.aisprivilege.R.layout.dialog_error);
			dialogSerial.setCancelable(false);
			if ((getResources().getConfiguration().screenLayout & 
					Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || 
					(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1,window.getWindowManager().getDefaultDisplay().getHeight() * 1);
			}else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
			RelativeLayout LayoutHeader = (RelativeLayout) dialogSerial.findViewById(R.idDialogError.LayoutHeader);
			ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.idDialogError.imgCampaign);
			TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.idDialogError.tvCampaignDesc);
			TextView tvError = (TextView) dialogSerial.findViewById(R.idDialogError.tvError);
			Button btnClose = (Button) dialogSerial.findViewById(R.idDialogError.btnClose);
			try{
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
				tvCampaignDesc.setTypeface(font);
				tvError.setTypeface(font);
				btnClose.setTypeface(font);
			}catch(Exception e){
				Log.i(TAG,"error "+e.toString());
			}
			// The header is hidden with GONE rather than INVISIBLE, so the error text moves up
			// when no campaign is shown.
			if(pIsShowCampaign){
				LayoutHeader.setVisibility(View.VISIBLE);
			}else{
				LayoutHeader.setVisibility(View.GONE);
			}
			String img_url = AppSetting.API_URL_BUZZEBEES+ "api/campaign/"+ paramCampaign.ID+ "/picture/modifydate="+paramCampaign.ModifyDate;
			mImageFetcher.loadImage(img_url, imgCampaign);
			tvCampaignDesc.setText(paramCampaign.AgencyName);
			tvError.setText(pError);
			/* Dialog Click */
			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialogSerial.dismiss();
					Uri uri = Uri.parse("content://someURI");
					Intent intent = new Intent(null, uri);
					setResult(RESULT_OK, intent);
				}
			});
			/* Show Dialog */
			dialogSerial.show();
		}
	}
	
	/**
	 * Prompts the user to update the app. Its close button is hidden, so OK, which opens the store
	 * listing, is the only button the user sees.
	 */
	private void showDialogHasNewVersion(final int pageMode){
		if(!this.isFinishing()){
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(com.ic.bzbs.aisprivilege.R.layout.dialog_login_has_new_version);
			if ((getResources().getConfiguration().screenLayout & 
					Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || 
					(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1,window.getWindowManager().getDefaultDisplay().getHeight() * 1);
			}else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
			TextView tvCondition = (TextView) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.tvCondition);
			Button btnOK = (Button) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.btnOK);
			Button btnClose = (Button) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.btnClose);
			// Close is hidden, but its listener is still set. If shown, it would resume the
			// pending action for modes 1, 3 or 2 after 50 ms.
			btnClose.setVisibility(View.GONE);
			try{
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
				tvCondition.setTypeface(font);
				btnOK.setTypeface(font);
				btnClose.setTypeface(font);
			}catch(Exception e){}
			tvCondition.setText(getString(R.string.has_new_version_message));
			/* Dialog Click */
			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialogSerial.dismiss();
					Uri uri = Uri.parse("content://someURI");
					Intent intent = new Intent(null, uri);
					setResult(RESULT_OK, intent);
					gHandler.postDelayed(new Runnable() { 
			            public void run() {
			            	if(gENUM_PAGE_MODE_MARKETPLACE_DETAIL==1){
			            		doRedeem();
			            	}else if(gENUM_PAGE_MODE_MARKETPLACE_DETAIL==3){
			            		doMarketShare();
			            	}else if(gENUM_PAGE_MODE_MARKETPLACE_DETAIL==2){
			            		doMarketLike();
			            	}
			            }
			        }, 50L);
				}
			});
			btnOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialogSerial.dismiss();
					String appGooglePlayName = AppSetting.UriPlayStore;
					// The market: scheme opens the store app. When no activity handles it,
					// ActivityNotFoundException falls back to the store's web page.
					try {
						startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("market://details?id="+ appGooglePlayName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent("android.intent.action.VIEW", 
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ appGooglePlayName)));
					}
				}
			});
			/* Show Dialog */
			dialogSerial.show();
		}
	}
	
	/**
	 * Footer map button: opens the place screen with the current campaign.
	 */
	public void doMarketPlaceLocation(View v) {
		Intent intent = new Intent(getBaseContext(), Place2Activity.class);
		intent.putExtra("campaign", paramCampaign);
		startActivity(intent);
	}

	/**
	 * Footer like button. It is gated by connectivity, PhoneManagerUtil.IsSimAIS and
	 * UserLogin.GetCanRedeem. When redeem is not allowed it stores mode 2 and opens the login
	 * screen, so the no-argument doMarketLike resumes after auth.
	 */
	public void doMarketLike(View v) {
		if (cd.isConnectingToInternet() == true) {
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
				if (UserLogin.GetCanRedeem(getApplicationContext()) == true) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String token = UserLogin
									.GetTokenBuzzeBees(getApplicationContext());
							if (token != null && !token.equals("")) {
								pbImgLike.setVisibility(ProgressBar.VISIBLE);
								// The same likes URL is used both ways: DELETE removes an existing
								// like and POST adds one. DoLikeListener records which direction
								// was sent.
								if (paramCampaign.IsLike) {
									String url = AppSetting.API_URL_BUZZEBEES
											+ "api/campaign/"
											+ paramCampaign.ID + "/likes?token="
											+ token;
									Log.i(TAG, "(UNLIKE)campaign_id=" + paramCampaign.ID);
									BuzzbeesRestClient.delete(url,
											new DoLikeListener(false));
								} else {
									String url = AppSetting.API_URL_BUZZEBEES
											+ "api/campaign/"
											+ paramCampaign.ID + "/likes?token="
											+ token;
									Log.i(TAG, "(LIKE)campaign_id=" + paramCampaign.ID);
									BuzzbeesRestClient.post(url, null,
											new DoLikeListener(true));
								}
							} else {
								showToast(getString(R.string.dialog_serial_label_only_ais));
							}
						}
					});
				} else {
					// The spinner dialog stays up until BuzzebeesAuthListener.onAuthEnd dismisses
					// it.
					gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 2;
					gDialog = ProgressDialog.show(MarketPlaceDetailNewAISActivity.this, "",
							getString(R.string.login_message_connecting_buzzebees_pleasewait),
							true, true);
					Intent intent = new Intent(this, AuthLoginActivity.class);
					intent.putExtra("pageMode", 0);
					startActivity(intent);
				}
			} else {
				showToast(getString(R.string.dialog_serial_label_only_ais));
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}
	}
	
	/**
	 * Like action resumed after login. It skips the SIM check, and if redeem is still not allowed
	 * it shows the error dialog rather than opening the login screen again. An empty token does
	 * nothing here.
	 */
	public void doMarketLike() {
		if (cd.isConnectingToInternet() == true) {
			boolean IsCanRedeem = false;
			if (UserLogin.GetCanRedeem(getApplicationContext()) == true) {
				IsCanRedeem = true;
			}
			Log.i(TAG, "IsCanRedeem := "+IsCanRedeem);
			if (IsCanRedeem) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String token = UserLogin.GetTokenBuzzeBees(getApplicationContext());
						if (token != null && !token.equals("")) {
							pbImgLike.setVisibility(ProgressBar.VISIBLE);
							if (paramCampaign.IsLike) {
								String url = AppSetting.API_URL_BUZZEBEES
										+ "api/campaign/" + paramCampaign.ID
										+ "/likes?token=" + token;
								Log.i(TAG, "(UNLIKE)campaign_id=" + paramCampaign.ID);
								BuzzbeesRestClient.delete(url,
										new DoLikeListener(false));
							} else {
								String url = AppSetting.API_URL_BUZZEBEES
										+ "api/campaign/" + paramCampaign.ID
										+ "/likes?token=" + token;
								Log.i(TAG, "(LIKE)campaign_id=" + paramCampaign.ID);
								BuzzbeesRestClient.post(url, null,
										new DoLikeListener(true));
							}
						}
					}
				});
			} else {
				showDialogError(getString(R.string.dialog_serial_label_only_ais), true);
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}
	}

	/**
	 * Handles like and unlike replies. onFailure routes through onSuccess with -500, which shows
	 * the error toast and hides the spinner.
	 */
	private class DoLikeListener extends AsyncHttpResponseHandler {
		/**
		 * The direction of the request that was sent. The local toggle in processLikeAction flips
		 * the campaign's current IsLike instead.
		 */
		private boolean gIsLike = false;
		public DoLikeListener(boolean pIsLike) {
			gIsLike = pIsLike;
		}
		@Override
		public void onSuccess(int response_code, String response_text) {
			Log.i(TAG, "(gIsLike=" + gIsLike + ")response_code="
					+ response_code + ",response_text=" + response_text);
			Log.i("onComplete", " !isFinishing() " + !isFinishing());
			if (!isFinishing()) {
				if (response_code == 200) {
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						JsonUtil.getInt(jsonRoot, "Like");
						try {
							// The optional buzzebees block is read in separate try blocks, so a
							// missing points value or rank does not stop the other. Any failure
							// skips the animation but not the like toggle.
							JSONObject json_buzzebees = jsonRoot.getJSONObject("buzzebees");
	                		try{
	                			int points = JsonUtil.getInt(json_buzzebees, "points");
	                			// Only positive points are queued. playPointsAndBadge then starts
	                			// one animation if none is playing.
	                			if(points>0){
	                            	AppSetting.QUEUE_POINTS.add(points);
	                            }
	                		}catch(Exception e){}
	                		try{
	                			JSONObject json_new_user_rank = json_buzzebees.getJSONObject("new_user_rank");
	                			String rank = JsonUtil.getString(json_new_user_rank, "rank");
	                			UserLogin.SetRank(getApplicationContext(), rank);
	                		}catch(Exception e){}
	                		playPointsAndBadge();
						} catch (Exception e) {}
						// After a 200 reply the local like state flips even when the JSON cannot
						// be parsed; the parse error only adds a toast.
						processLikeAction();
					} catch (Exception e) {
						showToast("Like campaign error!");
						processLikeAction();
					}
				} else {
					// A non-200 reply leaves the like state and count unchanged and only hides the
					// spinner.
					showToast("Like campaign error!");
					hideLikeProgress();
				}
			}
		}
		@Override
		public void onFailure(Throwable error,String content) {
			// Routes failures into the non-200 branch with code -500.
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * Flips the like state, updates the count and redraws the like label and icon on the UI
	 * thread. For example, IsLike false with 10 likes becomes true with 11.
	 */
	private void processLikeAction() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (paramCampaign.IsLike) {
					paramCampaign.PeopleLike--;
					paramCampaign.IsLike = false;
				} else {
					paramCampaign.PeopleLike++;
					paramCampaign.IsLike = true;
				}
				// The count never goes below zero; unliking at 0 would give -1, which is clamped
				// to 0.
				if (paramCampaign.PeopleLike < 0) {
					paramCampaign.PeopleLike = 0;
				}
				TextView tvLike = ((TextView) findViewById(R.id.tvButtonLike));
				tvLike.setText(getString(R.string.market_detail_footer_menu_like)+ "("+ BBUtil.formatK(paramCampaign.PeopleLike)+ ")");
				ImageView imgLike = ((ImageView) findViewById(R.id.imgButtonLike));
				if (paramCampaign.IsLike) {
					imgLike.setImageResource(R.drawable.icon_mk_detail_footer_unlike);
				} else {
					imgLike.setImageResource(R.drawable.icon_mk_detail_footer_like);
				}
				pbImgLike.setVisibility(ProgressBar.GONE);
			}
		});
	}

	/**
	 * Hides only the spinner, for failed like requests that change nothing else.
	 */
	private void hideLikeProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pbImgLike.setVisibility(ProgressBar.GONE);
			}
		});
	}

	/**
	 * Footer share button. With login mode "1" a Facebook token is required, and without one mode
	 * 3 is stored and the login screen opened. Other login modes send the campaign to MainActivity
	 * with PAGE_MODE 48.
	 */
	public void doMarketShare(View v) {
		String strLoginMode = UserLogin.GetTypeLoginMode(getApplicationContext());
		// Check Internet Connection
		if (cd.isConnectingToInternet() == true) {
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
				// Login mode is compared as the string "1", the form returned by
				// UserLogin.GetTypeLoginMode.
				if (strLoginMode.equals(String.valueOf(1))) {
					String tokenFB = UserLogin.GetTokenFacebook(getApplicationContext());
					if (tokenFB != null && !tokenFB.equals("")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Pass value to post activity
								CampaignView campaign = null;
								try {
									// A clone is passed so PostActivity gets its own copy. If
									// cloning fails, null is sent in the extra.
									campaign = (CampaignView) paramCampaign.clone();
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
								Intent intent = new Intent(getBaseContext(),
										PostActivity.class);
								intent.putExtra("PAGE_MODE", 40);
								intent.putExtra("SHARE_CAMPAIGN", true);
								intent.putExtra("share_campaign", campaign);
								startActivity(intent);
							}
						});
					} else {
						// The spinner stays until BuzzebeesAuthListener.onAuthEnd dismisses it.
						gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 3;
						gDialog = ProgressDialog.show(MarketPlaceDetailNewAISActivity.this, "",
								getString(R.string.login_message_connecting_buzzebees_pleasewait),
								true, true);
						Intent intent = new Intent(this, AuthLoginActivity.class);
						intent.putExtra("pageMode", 0);
						startActivity(intent);
					}
				} else {
					CampaignView campaign = null;
					try {
						campaign = (CampaignView) paramCampaign.clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					// This activity stays open underneath; the cloned campaign goes to
					// MainActivity under the campaign extra.
					Intent intent = new Intent(this, MainActivity.class);
					intent.putExtra("campaign", campaign);
					intent.putExtra("PAGE_MODE", 48);
					startActivity(intent);
				}
			} else {
				showToast(getString(R.string.dialog_serial_label_only_ais));
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}
	}
	
	/**
	 * Share started from onCreate in mode 48 and resumed after auth in mode 3. It checks only
	 * connectivity and the Facebook token; a missing token shows the error dialog.
	 */
	private void doMarketShare() {
		String tokenFB = "";
		// Check Internet Connection
		if (cd.isConnectingToInternet() == true) {
			tokenFB = UserLogin.GetTokenFacebook(getApplicationContext());
			Log.i(TAG,"tokenFB "+tokenFB);
			if (tokenFB != null && !tokenFB.equals("")) {
				// Unlike the button version, this passes paramCampaign itself, not a clone.
				final CampaignView campaign = paramCampaign;
				// Pass value to post activity
				Intent intent = new Intent(getBaseContext(),
						PostActivity.class);
				intent.putExtra("PAGE_MODE", 40);
				intent.putExtra("SHARE_CAMPAIGN", true);
				intent.putExtra("share_campaign", campaign);
				startActivity(intent);
			}else{
				showDialogError(getString(R.string.dialog_serial_label_only_ais), true);
			}
		}else{
			showToast(getString(R.string.message_error_connection));
		}
	}

	/**
	 * Footer review button: opens the review screen with the current campaign.
	 */
	public void doMarketReview(View v) {
		Intent intent = new Intent(getBaseContext(),
				MarketReviewActivity.class);
		intent.putExtra("campaign", paramCampaign);
		startActivity(intent);
	}

	/**
	 * Pager adapter that creates one page per gallery entry. Images are loaded through the
	 * activity's shared mImageFetcher and sized to 3:2 once laid out.
	 */
	public class ImageAdapter extends PagerAdapter {

		Context context;
		ArrayList<MarketGalleryView> galImages;
		LayoutInflater inflater;

		ImageAdapter(Context context, ArrayList<MarketGalleryView> galImages) {
			this.context = context;
			this.galImages = galImages;
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			// The page count is the size of the list passed in when setUI_Header created the
			// adapter.
			return galImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is returned as the page key, so a view matches only its own
			// page.
			return view.equals(object);
		}

		/**
		 * Holds only the most recently created page; earlier pages are tracked by the pager.
		 */
		View imageLayout;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MarketGalleryView marketGalleryView = galImages.get(position);
			imageLayout = inflater.inflate(R.layout.campaign_detail_item_pager_image, container, false);
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			String img_url = null;
			// Small screens load the middle-size image URL and the other sizes the large one.
			// ModifyDate is appended in each case.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				img_url = marketGalleryView.FullImageUrlLarge()+paramCampaign.ModifyDate;
			}else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE){
				img_url = marketGalleryView.FullImageUrlLarge()+paramCampaign.ModifyDate;
			}else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_NORMAL){
				img_url = marketGalleryView.FullImageUrlLarge()+paramCampaign.ModifyDate;
			}else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_SMALL){
				img_url = marketGalleryView.FullImageUrlMiddle()+paramCampaign.ModifyDate;
			}
			// Wait for view was loaded
			imageView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				// After layout, each image is resized to 3:2 of its measured width, matching the
				// pager. The listener removes itself so it runs only once.
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int gLayoutImageWidth = imageView.getMeasuredWidth();
					int gLayoutImageHeight = ((gLayoutImageWidth * 2) / 3);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
					imageView.setLayoutParams(params);
				}
			});
			mImageFetcher.loadImage(img_url, imageView);
			((ViewPager) container).addView(imageLayout, 0);
			return imageLayout;
		}

		/**
		 * Removes the view that instantiateItem returned for this position.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	/**
	 * Posts the toast through gHandler, created on the UI thread in onCreate, so network callbacks
	 * can call this safely.
	 */
	private void showToast(String msg) {
		final String message = msg;
		gHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(MarketPlaceDetailNewAISActivity.this,message, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
	/**
	 * Redeem resumed after login in mode 1. It uses the same gates as btnOK_Click, but a failed
	 * redeem check shows a toast instead of opening the login screen again.
	 */
	private void doRedeem(){
		// Check Internet Connection
		if (cd.isConnectingToInternet() == true) {
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
				boolean IsCanRedeem = false;
				if (UserLogin.GetCanRedeem(getApplicationContext()) == true) {
					IsCanRedeem = true;
				}
				if (IsCanRedeem) {
					// There is no separate Type "7" branch here, so any campaign with a Website,
					// Type "7" included, opens the browser via showBuy.
					if (paramCampaign!=null && paramCampaign.Website!=null && !paramCampaign.Website.equals("")) {
						showBuy();
					} else if(paramCampaign.CustomInput!=null && !paramCampaign.CustomInput.equals("")){
						showCustominput(paramCampaign.Type);
					}else{
						showRedeem(null);
					}
				} else {
					showToast(getString(R.string.dialog_serial_label_only_ais));
				}
			} else {
				showToast(getString(R.string.dialog_serial_label_only_ais));
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}
	}

	/**
	 * Prev and next buttons move the pager by one page. ViewPager clamps the index to the valid
	 * range, so presses at either end have no effect.
	 */
	public void doPrevImage(View v) {
		int current = gView_pager.getCurrentItem();
		current--;
		gView_pager.setCurrentItem(current);
	}
	
	public void doNextImage(View v) {
		int current = gView_pager.getCurrentItem();
		current++;
		gView_pager.setCurrentItem(current);
	}

	/**
	 * Takes the next queued points value only when no animation is playing. Each call starts at
	 * most one animation, and remaining values wait for a later call. Exceptions are ignored.
	 */
	private void playPointsAndBadge() {
		try{
			if (AppSetting.QUEUE_POINTS.size() > 0 && !AnimationPoint.IS_PLAYING) {
				final Integer points = AppSetting.QUEUE_POINTS.remove();
				playPoint(points);
			}
		}catch(Exception e){}	
	}
	
	/**
	 * Plays the points animation for one value inside layoutPoints, using a freshly inflated
	 * point_alert layout.
	 */
	private void playPoint(final int points) {
		if (AnimationPoint.IS_PLAYING == false) {
			// The flag is set before the UI work is posted, so a second call arriving in the
			// meantime is ignored.
			AnimationPoint.IS_PLAYING = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gLayoutPoints = (RelativeLayout) findViewById(R.id.layoutPoints);
					// Earlier animation views are cleared so only the new one is shown.
					gLayoutPoints.removeAllViews();
					LayoutInflater layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        	View viewPoints = layoutinflater.inflate(R.layout.point_alert, null);
		        	gLayoutRootOfPoints = (RelativeLayout) viewPoints.findViewById(R.idPoints.layoutRootAnimation);
					gImgCash1 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash1);
					gImgCash2 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash2);
					gImgCash3 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash3);
					gImgCash4 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash4);
					gImgComma1 = (ImageView) viewPoints.findViewById(R.idPoints.imgComma1);
					gLayoutPoints.addView(viewPoints);
					AnimationPoint.PlayPointAnimation(points, gLayoutRootOfPoints, gImgCash1, gImgCash2, gImgCash3, gImgCash4, gImgComma1);
				}
			});
		}
	}
	
	/* Event Listener */
	private class BuzzebeesAuthListener implements BzBsAuthListener {
		/**
		 * Receives login results while this screen is resumed. Each UI action is posted with a 50
		 * ms delay on gHandler.
		 */
		@Override
		public void onAuthBegin() {
		}
		/**
		 * Resumes whichever action stored its mode before the login screen opened: 1 redeem, 3
		 * share, 2 like, 9 the type "7" custom input. Any other mode does nothing.
		 */
		@Override
		public void onAuthSucceed(final int pageMode, final String NFCTasks) {
			gHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(gENUM_PAGE_MODE_MARKETPLACE_DETAIL==1){
						doRedeem();
	        		}else if(gENUM_PAGE_MODE_MARKETPLACE_DETAIL==3){
	        			doMarketShare();
	        		}else if(gENUM_PAGE_MODE_MARKETPLACE_DETAIL==2){
	        			doMarketLike();
	        		}else if(gENUM_PAGE_MODE_MARKETPLACE_DETAIL==9){
	        			showCustominput("7");
	        		}
				}
			}, 50L);
		}
		/**
		 * A blank-version result shows the close-application dialog.
		 */
		@Override
		public void onAuthBlankVersion() {
			gHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ResumeUtil.showDialogCloseAppication(getString(R.string.app_name),
							getString(R.string.buzzebees_error_message),MarketPlaceDetailNewAISActivity.this);
				}
			}, 50L);
		}
		/**
		 * A not-allowed result shows the allow-use dialog.
		 */
		@Override
		public void onAuthNotAllowUse() {
			gHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ResumeUtil.showDialogAllowUse(getString(R.string.app_name),
							getString(R.string.allow_use_message),MarketPlaceDetailNewAISActivity.this);
				}
			}, 50L);
		}
		/**
		 * A newer-version result shows the update prompt. The pending mode is not cleared here, so
		 * the pending action is not resumed.
		 */
		@Override
		public void onAuthHasNewVersion(final int pageMode, final String NFCTasks) {
			gHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showDialogHasNewVersion(pageMode);
				}
			}, 50L);
		}
		@Override
		public void onAuthFail(String error) {
			gHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showToast(getString(R.string.dialog_serial_label_only_ais));
				}
			}, 50L);
		}
		/**
		 * Closes the progress dialog opened before AuthLoginActivity started, whatever the auth
		 * outcome.
		 */
		@Override
		public void onAuthEnd() {
			if(gDialog!=null){gDialog.dismiss();}	
		}
	}
	
	/**
	 * Receives post results while resumed and handles them on gHandler. Successful review and
	 * share posts queue positive points and try to start the animation; failures show the error in
	 * a toast.
	 */
	private class FBPostListener implements PostListener {
		@Override
		public void onPostBegin() {
			gHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		/**
		 * Positive points are queued and the animation queue is advanced. Any exception, such as a
		 * null badge list, ends the runnable quietly.
		 */
		@Override
		public void onPostReviewSucceed(JSONObject jsonRoot,
				final int points, final ArrayList<BadgeAlert> badgeAlerts) {
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if(points>0){
	                		AppSetting.QUEUE_POINTS.add(points);
	                	}
						badgeAlerts.size();
						playPointsAndBadge();
					}catch(Exception e){}
				}
			});
		}
		@Override
		public void onPostSucceed(String id, final int points,
				final ArrayList<BadgeAlert> badgeAlerts) {
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if(points>0){
	                		AppSetting.QUEUE_POINTS.add(points);
	                	}
						badgeAlerts.size();
						playPointsAndBadge();
					}catch(Exception e){}
				}
			});	
		}
		/**
		 * Shows the failure text with a POST ERROR prefix.
		 */
		@Override
		public void onPostFail(final String error, PostData postData) {
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					showToast("POST ERROR " + error);
				}
			});
		}
	}
}
