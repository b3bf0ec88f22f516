/*
 * Shows the detail screen for one campaign. It reads a campaign id, campaign object, NFC tag and
 * page mode from the launching intent, builds the views, and fills them first from a copy cached
 * on storage and then from the server through getCampaign, whose listener handles the reply.
 * Images load through an ImageFetcher whose work is paused in onPause and resumed in onResume.
 * Facebook session events come through UiLifecycleHelper, which is forwarded every lifecycle call
 * and every activity result. When the activity is recreated, its state comes from the saved bundle
 * instead of the intent, and the server is queried again.
 */
package com.ic.bzbs.aisprivilege.fragments.fragment.bzbs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.AuthBzbsEvents;
import com.facebook.android.PostEvents;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import com.ic.bzbs.aisprivilege.bean.MarketGalleryView;
import ic.buzzebeeslib.bean.NFCTag;
import com.ic.bzbs.aisprivilege.activity.MainActivity;
import com.ic.bzbs.aisprivilege.helper.LocalFileHelper;
import ic.buzzebeeslib.activity.CampaignDetailAdBuzzActivity;
import ic.buzzebeeslib.util.AsyncFileLoader;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.ConnectionDetector;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import ic.buzzebeeslib.util.OnDestroyView;
import com.ic.bzbs.aisprivilege.util.ResumeUtil;
import com.ic.bzbs.aisprivilege.util.StickerUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.graphics.Color;
import android.text.Html;
import android.app.Activity;
import android.app.Dialog;
import android.text.util.Linkify;
import android.view.View.OnClickListener;
import android.widget.Button;
import com.ic.bzbs.aisprivilege.activity.ProfileSettingActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import com.ic.bzbs.aisprivilege.activity.WebViewBuyPointActivity;
import com.ic.bzbs.aisprivilege.util.DeviceHelper;
import android.content.Context;
import android.view.LayoutInflater;
import com.ic.bzbs.aisprivilege.activity.WebViewCustomInputActivity;
import com.ic.bzbs.aisprivilege.fragments.activity.PostActivity;
import ic.buzzebeeslib.util.AnimationPoint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
import ic.buzzebeeslib.util.image.Utils;
import com.loopj.android.http.RequestParams;
import java.io.File;
import android.content.ActivityNotFoundException;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Toast;
import com.ic.bzbs.aisprivilege.activity.AuthLoginActivity;
import com.ic.bzbs.aisprivilege.fragments.activity.MarketReviewActivity;
import ic.buzzebeeslib.activity.Place2Activity;
import com.ic.bzbs.aisprivilege.util.PhoneManagerUtil;
import com.ic.bzbs.aisprivilege.PostData;
import com.ic.bzbs.aisprivilege.bean.BadgeAlert;
import com.ic.bzbs.aisprivilege.util.DialogUtil;
import com.ic.bzbs.aisprivilege.util.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import org.json.JSONArray;

public class CampaignDetailBzBsActivity  extends FragmentActivity {
    /**
     * Both permission lists come from AppSetting and are used as given in the permission requests
     * and in the check in onActivityResult.
     */
    private static final List<String> PERMISSIONS_PUBLISH_BzBs = AppSetting.Permissons_AIS_Publish_List;
	/**
	 * Both permission lists are checked in doWatchAdd: read permissions first, then publish
	 * permissions, before any ad content is fetched.
	 */
    private static final List<String> PERMISSIONS_READ_BzBs = AppSetting.Permissons_AIS_Read_List;
    /**
     * Read and publish requests share this code, so onActivityResult cannot tell them apart. On
     * RESULT_OK it checks the granted permissions against the publish list only.
     */
    private static final int RC_PERMISSIONS = 0x50;
	private static final int REAUTH_ACTIVITY_CODE = 100;
	
    /**
     * Passed to UiLifecycleHelper in onCreate; every session change is routed to
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    
	/**
	 * Created in onCreate. Every lifecycle method forwards to it, so none of them may run before
	 * onCreate has set it.
	 */
	private UiLifecycleHelper uiHelper;

	/**
	 * A null session does nothing. Any exception from the request is printed and swallowed, so a
	 * failure leaves the permissions unchanged. The answer arrives in onActivityResult under
	 * RC_PERMISSIONS.
	 */
	private void requestPublishPermissionsBzBs(Session session) {
		
        if (session != null) {
            Session.NewPermissionsRequest newPermissionsRequest
                    = new Session.NewPermissionsRequest(this, PERMISSIONS_PUBLISH_BzBs).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(RC_PERMISSIONS);
            try {
            	session.requestNewPublishPermissions(newPermissionsRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
	
	/**
	 * Mirrors requestPublishPermissionsBzBs but asks for the read list. It uses the same audience
	 * and request code.
	 */
	private void requestReadPermissionsBzBs(Session session) {
		
        if (session != null) {
            Session.NewPermissionsRequest newPermissionsRequest
                    = new Session.NewPermissionsRequest(this, PERMISSIONS_READ_BzBs).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(RC_PERMISSIONS);
            try {
            	session.requestNewReadPermissions(newPermissionsRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (session != null && session.isOpened() && !state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
			state.equals(SessionState.OPENED);
		}
	}
    
	/**
	 * Directory name handed to ImageCache.ImageCacheParams for this screen's image cache.
	 */
	private static final String IMAGE_CACHE_DIR = "cache_market";
	private ConnectionDetector cd;
    /**
     * Replaced on every showRedeem call; only the most recent dialog is kept here.
     */
	private ProgressDialog gDialog;
	private TextView gTvCommentCount, gTvLike;
	private RelativeLayout gLayoutPoints;
	private ImageView gImgLike, gImgComma1;
	private ImageView gImgCash1, gImgCash2, gImgCash3, gImgCash4;
	private ProgressBar pbLoadingCampaign,pbImgLike;
	private View footerListView;
	private ListView gListCampaignGallery;
	
	/**
	 * Used to load the campaign's small image into each dialog's ImageView, so it must be set
	 * before any dialog method runs.
	 */
	private ImageFetcher mImageFetcher;
	// default values
	/**
	 * The profile and Facebook callbacks post their work through this handler instead of calling
	 * runOnUiThread.
	 */
	private Handler mHandler;
	/**
	 * Groups thousands with no fraction, e.g. 1234567 prints as "1,234,567". The DecimalFormat
	 * default of HALF_EVEN rounding applies to any fraction.
	 */
	private NumberFormat formatter = new DecimalFormat("###,###,###");
	/**
	 * Keeps at most two decimals and drops trailing zeros, e.g. 1234.5 prints "1,234.5" and
	 * 1234.567 prints "1,234.57".
	 */
	private NumberFormat formatterHasDigi = new DecimalFormat("###,###,###.##");
    /**
     * Items backing the gallery list. An empty list leads setUI_Gallery to drop the footer and set
     * a null adapter.
     */
	private ArrayList<MarketGalleryView> gMarketGalleryView = new ArrayList<MarketGalleryView>(); 
	/**
	 * Saved and restored across recreation, and set back to 1 in onDestroy.
	 */
	private int gCurrentTab = 1;
	/**
	 * Compared against 10 in setUI_Campaign; at its initial 0 the old-device background branch
	 * applies.
	 */
	private int gSDK_INT=0;
	/**
	 * Set from the PAGE_MODE intent extra, defaulting to 0. The value 41 starts sharing in
	 * onCreate and changes what the back key does.
	 */
	private int gENUM_PAGE_MODE_MARKETPLACE_DETAIL=0;
	// view element
	private ImageView imgCampaign,imgRibbon,imgPoint,imgWebSite,imgFanpage,imgRedeem;
	private TextView tvHeader, tvCaption,tvDescription,tvDiscountNumber,tvPriceNumber,tvPointNumber,tvRemainNumber,tvTimeNumber,tvDelivery,tvTel,tvLocation,tvWebSite,tvRedeem,tvRedeemConditionAlter,etDescription,etCondition,lineWebSite,lineFanPage;
	/**
	 * Redeem-related sections (layoutRedeem, layoutOTP, layoutConditionAlter) are all set to GONE
	 * in initialLayout and start hidden.
	 */
	private RelativeLayout layoutRight,layoutButtonBasket, layoutOTP, layoutRedeem, layoutTabInfo,layoutTabGallery,layoutWebSite,layoutFanpage, layoutConditionAlter;
	private RelativeLayout layoutButtonInfo,layoutButtonGallery  ;
	/**
	 * Outer scroll container; it starts hidden, so the page body stays out of view until something
	 * sets it visible again.
	 */
	private ScrollView scrollMain;
	
	private int gScreenWidth=0;
	private int gScreenHeight=0;

    /**
     * Cells of the breakdown, named by row digit then column digit; for example gTvInfoBuyPoint23
     * is row 2, column 3.
     */
	private TextView gTvInfoBuyPoint11,gTvInfoBuyPoint12,gTvInfoBuyPoint13,gTvInfoBuyPoint14,gTvInfoBuyPoint21,gTvInfoBuyPoint22,gTvInfoBuyPoint23,gTvInfoBuyPoint24,gTvInfoBuyPoint25
	,gTvInfoBuyPoint31,gTvInfoBuyPoint32,gTvInfoBuyPoint33,gTvInfoBuyPoint34,gTvInfoBuyPoint42,gTvInfoBuyPoint43,gTvInfoBuyPoint44;
    /**
     * Divider views under the breakdown rows. The click listeners toggle them together with the
     * rows.
     */
	private TextView gTvline1,gTvline2,gTvline3,gTvline4;
	/**
	 * The four buy-point rows and the four divider lines under them (gTvline1 to gTvline4) start
	 * GONE, together with their container gincInfoBuyPoint.
	 */
	private RelativeLayout gLayoutInfoBuyPoint1,gLayoutInfoBuyPoint2,gLayoutInfoBuyPoint3,gLayoutInfoBuyPoint4;
	private View gincInfoBuyPoint;
	    
	/**
	 * These web view request codes, together with RC_PERMISSIONS and REAUTH_ACTIVITY_CODE, are all
	 * distinct, so each onActivityResult branch matches one caller.
	 */
	private int RC_WEBVIEW_CUSTOMINPUT = 10;
	private int RC_WEBVIEW_BUY_POINT = 21;
	/**
	 * Request code passed with the shopping basket web view; its result comes back under 25.
	 */
	private int RC_WEBVIEW_SHOPPING_BASKET = 25;
	
	/**
	 * When paramCampaignID is above zero it wins over paramCampaign.ID in every place that picks
	 * which campaign to load or cache.
	 */
	private int paramCampaignID = 0;
    /**
     * The campaign every method reads. Type is compared against string codes with equals, so Type
     * must be non-null when setUI_Condition runs.
     */
	private CampaignView paramCampaign;
	/**
	 * When set with ReDeem_Auto true, a successful campaign load calls doAction(null). This check
	 * comes before the gAuto_action page-mode check.
	 */
	private NFCTag paramNFCTag;
	
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	// logging
	private String TAG = CampaignDetailBzBsActivity.class.getName();
	/**
	 * Set in onCreate to full screen width and two thirds of it in height, e.g. a 1080-pixel-wide
	 * screen gives 1080 by 720.
	 */
	private int gImageWidth, gImageHeight;
	private Typeface gFontHeader, gFontDefault;
	
    /**
     * Expanded state of the breakdown, false meaning collapsed. Every listener flips it on each
     * click and picks its visibility set from the old value.
     */
	private boolean isShowAllInfoBuyPoint = false;
    /**
     * The expand/collapse arrow. Its image is swapped between down and up by whichever listener
     * setUI_Condition attached.
     */
	private ImageView imgInfoBuyPoint41;
	/**
	 * The single loader that cancelLoad and the polling handler inspect. Each initFileLoader or
	 * initFileLoaderPIC call replaces it.
	 */
	private AsyncFileLoader _fileLoader;
	/**
	 * Polling handler, replaced on every doWatchAdd call. The retry button reuses whichever
	 * instance was installed last.
	 */
	private Handler _progressHandler;
	private ProgressDialog _progressDialogRetry;
	/**
	 * Created in onCreateDialog for id 0, so showDialog(0) must run before setProgress is called
	 * on it. Android builds a dialog once per id and reuses it afterwards.
	 */
	private ProgressDialog _progressDialogDownload;
	
	private String gShowTab=null;
	private String gStateShowInfo="GONE";
	/**
	 * Tab state uses the literal strings "GONE" and "VISIBLE", compared with equals; both tabs
	 * start as "GONE", so the first move the gestures allow is showing a tab, not hiding it.
	 */
	private String gStateShowGall="GONE";
	
	private RelativeLayout gLayoutRootOfPoints = null;

	/**
	 * Index of the ad item whose image download the handler is tracking. It is used to find the
	 * URL of the file that just finished.
	 */
	private int gCurrentDownloadImageIndex = 0;
	/**
	 * Ensures the image flow opens CampaignDetailAdBuzzActivity once. The shown code only ever
	 * sets it to true.
	 */
	private boolean gIsShow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"public void onCreate(Bundle savedInstanceState) {");
		if ( savedInstanceState != null ) {
			Log.i(TAG,"public void onCreate(Bundle savedInstanceState != null) {");
		} else {
			Log.i(TAG,"public void onCreate(Bundle savedInstanceState == null) {");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.campaign_detail);

		// The language is applied right after the layout is inflated and before any views are
		// filled.
		LanguageSetting.SetLanguage(getApplicationContext());
		
		cd = new ConnectionDetector(getApplicationContext());
		gFontHeader = Typeface.createFromAsset(getAssets(),
				"fonts/DSNSKW_.TTF");
		gFontDefault = Typeface.createFromAsset(getAssets(),
				"fonts/kit55p.ttf");
		
		// The helper must exist before uiHelper.onCreate is called and before any later lifecycle
		// call that forwards to it.
		uiHelper = new UiLifecycleHelper(this, callback);
	    uiHelper.onCreate(savedInstanceState);
	    
		mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
		mGaTracker = mGaInstance.getTracker("UA-00000000-0");

        mHandler = new Handler();
        gSDK_INT = android.os.Build.VERSION.SDK_INT;
		
		// initialParam runs before the page-mode check and the cache lookup below, because both
		// read the fields it sets. All of this runs before any getCampaign call, which shows
		// pbLoadingCampaign.
		initialParam();
		initialLayout();
		// Sends the profile request as soon as the screen starts. The reply is handled later,
		// asynchronously, by GetProfileDataListener.
		IsHasAddress();
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The memory share set below must be configured before the parameters are attached to the
		// fetcher with addImageCache.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics	);		
		gScreenHeight = displaymetrics.heightPixels;
		gScreenWidth = displaymetrics.widthPixels;
		
		// The ImageFetcher takes care of loading images into our ImageView children asynchronously,
		// sized to half of the longest screen side
		mImageFetcher = new ImageFetcher(getApplicationContext(), (gScreenHeight > gScreenWidth ? gScreenHeight : gScreenWidth) / 2);
		
		// Only small screens get icon_loading, and the other known sizes get icon_loading_v2. An
		// undefined size leaves the fetcher's loading image unset.
		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			mImageFetcher.setLoadingImage(R.drawable.icon_loading_v2);
	        break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			mImageFetcher.setLoadingImage(R.drawable.icon_loading_v2);
	        break;
	    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	    	mImageFetcher.setLoadingImage(R.drawable.icon_loading_v2);
	        break;
	    case Configuration.SCREENLAYOUT_SIZE_SMALL:
	    	mImageFetcher.setLoadingImage(R.drawable.icon_loading);
	        break;
	    default:
	        break;
		}
		// Attached before any image load, so the very first fetch can already use the cache.
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
		
		gImageWidth=gScreenWidth;
		// Integer arithmetic truncates, e.g. a width of 1000 gives a height of 666.
		gImageHeight=(gScreenWidth*2)/3;
		
		// page mode 41: opened for sharing
		if ( gENUM_PAGE_MODE_MARKETPLACE_DETAIL==41 ) {
		 	doShareCampaign();
		}
		
		if ( savedInstanceState == null ) {
			// fresh start: show the cached campaign first, if any
			String cache_name = "";
			if ( paramCampaignID > 0 ) {
				cache_name = BBUtil.CtypeString(paramCampaignID);
			} else if ( paramCampaign != null ) {
				cache_name = BBUtil.CtypeString(paramCampaign.ID);
			}
			
			String catch_market = LocalFileHelper.readCatchFromSD(cache_name);
      		Log.i(TAG,"catch_market " + catch_market);
      		// An empty string means no cached copy exists. The code calls equals on the result, so
      		// it relies on readCatchFromSD never returning null.
      		if (!catch_market.equals("")){
				try {
					JSONObject jsonRoot = new JSONObject(catch_market);
		      		CampaignView campaign = new CampaignView(jsonRoot);
					// The cached copy replaces the intent's campaign, so the paramCampaign branch
					// below works on the cached data.
					paramCampaign = campaign;
					// onCreate already runs on the UI thread, so this Runnable runs at once. The
					// cached UI is therefore drawn before the server refresh below begins.
					runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	setUI_Campaign(false);
							setUI_Info();
							setUI_Description();
							setUI_Condition();
							loadGallery();
			            }
			      	});
		      		
				} catch (JSONException e) {
					// A corrupt cache entry only skips the cached display. The server refresh
					// below still runs.
					e.printStackTrace();
				}
				
				// refresh from server.
				if ( paramCampaignID > 0 ) {
					// The cached campaign is already on screen here, so only the refresh and the
					// analytics event are needed.
					getCampaign(paramCampaignID, false);
					mGaTracker.sendEvent("campaign_bzbs", "view", String.valueOf(paramCampaignID), 0L);
				} else if ( paramCampaign != null ) {
					// This redraws the same campaign the Runnable above just drew, then starts the
					// refresh.
					setUI_Campaign(false);
					setUI_Info();
					setUI_Description();
					setUI_Condition();
					loadGallery();
					mGaTracker.sendEvent("campaign_bzbs", "view", BBUtil.CtypeString(paramCampaign.ID), 0L);
					getCampaign(paramCampaign.ID, false);
				} else {
					showToast("Invalid campaign data!");
				}
      		} else {
      			// With no cached copy, an id-only launch shows nothing until the server replies. A
      			// campaign object from the intent is drawn immediately.
      			if ( paramCampaignID > 0 ) {
					getCampaign(paramCampaignID, false);
					mGaTracker.sendEvent("campaign_bzbs", "view", String.valueOf(paramCampaignID), 0L);
				} else if ( paramCampaign != null ) {
					setUI_Campaign(false);
					setUI_Info();
					setUI_Description();
					setUI_Condition();
					loadGallery();
					mGaTracker.sendEvent("campaign_bzbs", "view", BBUtil.CtypeString(paramCampaign.ID), 0L);
					getCampaign(paramCampaign.ID, false);
				} else {
					showToast("Invalid campaign data!");
				}
      		}
		} else {
			// recreated: restore the saved state
			restoreInstanceState(savedInstanceState);
		}	
	}
	
	private void IsHasAddress()
	{
		String facebook_id = UserLogin.GetFacebookUID(getApplicationContext());

	  	String json_url = AppSetting.API_URL_BUZZEBEES
	    		+ "api/profile/me"
	    		+ "?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
		BuzzbeesRestClient.get(json_url, null, new GetProfileDataListener(facebook_id));
	}
	
	/**
	 * The back key is always consumed. In page mode 41 it opens MainActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP without calling finish here. Otherwise it returns the current
	 * paramCampaign, possibly updated by the server, as a RESULT_OK result and finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG,"public boolean onKeyDown(int keyCode, KeyEvent event) {");
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			consumed = true;
            if (gENUM_PAGE_MODE_MARKETPLACE_DETAIL==41) {
            	Intent intent = new Intent(this, MainActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent);
            } else {
	        	Uri uri = Uri.parse("content://someURI");
	        	Intent intent = new Intent(null, uri);
	        	intent.putExtra("paramCampaign", paramCampaign);	        	
	        	
	        	this.setResult(RESULT_OK, intent);
            	
            	finish();
                
            }
            break;
		default:
			// Every key except back falls through to the default handling.
			consumed = super.onKeyDown(keyCode, event);
		break;
		}
		return consumed;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG,"protected void onStart() {");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); // optional depending on your needs 
		// Every result is forwarded to the Facebook helper first, whatever the request code, so
		// login and permission replies reach the session.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		if (requestCode ==RC_WEBVIEW_CUSTOMINPUT)
		{
			// A non-empty return URL from the custom-input web view is passed to showRedeem. A
			// missing or empty one leaves the screen as it was.
			final String ais_return_url = data == null ? null : data.getStringExtra("ais_return_url");
			if (ais_return_url!=null && !ais_return_url.equals("")){
				showRedeem(ais_return_url);
			}
		} 
		else if(requestCode == RC_WEBVIEW_BUY_POINT || requestCode == REAUTH_ACTIVITY_CODE)
	    {
	    		// do nothing
	    }
	    else if (resultCode == RESULT_OK && requestCode == RC_PERMISSIONS) 
	    {
             Session session = Session.getActiveSession();
	    	 // If any publish permission is still missing after a successful round, it asks again.
	    	 // This repeats on every RESULT_OK until the session holds the whole list.
	    	 List<String> myList = session.getPermissions();
	    	 if (!myList.containsAll(PERMISSIONS_PUBLISH_BzBs)){
	    		 requestPublishPermissionsBzBs(session);
	    	 }
	    }
	    else if(requestCode == RC_PERMISSIONS) 
	    {
	    	
	    }
	    else if (requestCode == RC_WEBVIEW_SHOPPING_BASKET) {
	    	final String return_url = data == null ? null : data.getStringExtra("bzbs_buy_return_url");
		    if (return_url != null && !return_url.equals("")) {
		    	
		    }
	    }
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG,"public void onResume() {");
		// Lets the fetcher resume the image work that onPause stopped.
		mImageFetcher.setExitTasksEarly(false);
		
		// New listeners are registered on every resume and cleared in onPause, so they are only
		// attached while the screen is in the foreground.
		AuthBzbsEvents.addAuthListener(new BuzzebeesAuthListener());
		PostEvents.addPostListener(new FBPostListener());
		
		// Sticker sets are loaded only when none are held yet, so repeated resumes don't reload
		// them.
		if (StickerUtil.STICKER_SETS(getApplicationContext()).size()==0) {
			StickerUtil.loadStickerSet(getApplicationContext());
		}

		ResumeUtil.callResume(getApplicationContext(), this, false);
		
		uiHelper.onResume();
		
        AppEventsLogger.activateApp(getApplicationContext(), "000000000000000");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG,"protected void onPause() {");

		// Stops pending image work while the screen is hidden, and flushCache writes the cache out
		// before the activity may be killed.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		
		uiHelper.onPause();

        AuthBzbsEvents.clearAuthListener();
        PostEvents.clearPostListener();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG,"protected void onStop() {");
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG,"public void onRestart() {");
		  
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG,"public void onDestroy() {");
		uiHelper.onDestroy();
		 
        AuthBzbsEvents.removeAuthListener(new BuzzebeesAuthListener());
        PostEvents.removePostListener(new FBPostListener());
		// Cancels outstanding requests made with the app context. Any callback arriving after this
		// point would find the view fields below already set to null.
		BuzzbeesRestClient.cancelRequests(getApplicationContext(), true);
		mImageFetcher.closeCache();
		mGaTracker=null;
		mGaInstance=null;
		paramCampaignID=0;
		paramCampaign=null;
		
		pbLoadingCampaign=null;
		tvDelivery=null;
		tvTel=null;
		tvLocation=null;
		imgWebSite=null;
		layoutWebSite=null;
		tvWebSite=null;
		lineWebSite=null;
		imgFanpage=null;
		layoutFanpage=null;
		lineFanPage=null;
		etDescription=null;
		etCondition=null;
		formatter = null;
		formatterHasDigi = null;
		mHandler=null;
		gMarketGalleryView=null;
		gTvLike = null;
		gImgLike = null;
		gTvCommentCount = null;
		gCurrentTab=1;
		imgCampaign=null;
		imgRibbon=null;
		tvCaption=null;
		tvHeader=null;
		tvDescription=null;
		tvDiscountNumber=null;
		imgPoint=null;
		tvPointNumber=null;
		tvPriceNumber=null;
		tvRemainNumber=null;
		tvTimeNumber=null;
		layoutRight=null;
		layoutButtonBasket=null;
		gScreenWidth=0;
		gScreenHeight=0;
		
		layoutTabInfo=null;
		layoutTabGallery=null;
		layoutButtonInfo=null;
		layoutButtonGallery=null;
		layoutRedeem=null;
		layoutOTP=null;
		layoutConditionAlter=null;
		tvRedeemConditionAlter=null;
		tvRedeem=null;
		imgRedeem=null;
		
		gImageWidth=0;
		gImageHeight=0;
		
		gListCampaignGallery=null;
		footerListView=null;
		
		gDialog=null;
		pbImgLike=null;
        
        // Releases the view tree under R.id.layout_main after the fields have been cleared.
        OnDestroyView.unbindReferences(this, R.id.layout_main);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.i(TAG,"public void onSaveInstanceState(Bundle savedInstanceState) {");
		// restoreInstanceState treats this marker key as the sign that the bundle holds this
		// screen's state.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		savedInstanceState.putInt("paramCampaignID", paramCampaignID);
		// Objects go in as Serializable, so the gallery list's elements must also be serializable
		// at run time.
		savedInstanceState.putSerializable("paramCampaign", paramCampaign);
		savedInstanceState.putSerializable("paramNFCTag", paramNFCTag);
		savedInstanceState.putSerializable("gMarketGalleryView", gMarketGalleryView);
		savedInstanceState.putInt("gCurrentTab", gCurrentTab);
	}

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only logs. The real restore happens in onCreate through restoreInstanceState, which runs
        // earlier, before onStart.
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG,"public void onRestoreInstanceState(Bundle savedInstanceState) {");
	}
	
	/**
	 * Without the marker nothing is restored, and the intent values read by initialParam stay in
	 * place.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG,"private void restoreInstanceState(Bundle savedInstanceState) {");
		if (savedInstanceState.containsKey("onSaveInstanceState")) {
			paramCampaignID = savedInstanceState.getInt("paramCampaignID");
			paramCampaign = (CampaignView) savedInstanceState.getSerializable("paramCampaign");
			paramNFCTag = (NFCTag) savedInstanceState.getSerializable("paramNFCTag");
			gMarketGalleryView = (ArrayList<MarketGalleryView>) savedInstanceState.getSerializable("gMarketGalleryView");
			gCurrentTab = savedInstanceState.getInt("gCurrentTab");

			setUI_Campaign(false);
			setUI_Info();
			setUI_Description();
			setUI_Condition();
			// setUI_Gallery draws from the restored gMarketGalleryView list rather than loading
			// the gallery again.
			setUI_Gallery();
			
			// The server refresh follows the same priority as onCreate, using the id first and
			// then the campaign object's ID.
			if (paramCampaignID > 0) {
				getCampaign(paramCampaignID, false);
			} else if (paramCampaign != null) {
				getCampaign(paramCampaign.ID, false);
			}
		}
	}

	private void initialParam() {
		Intent iCampaign = getIntent();
		// Missing int extras become 0. Missing serializable extras become null, which the
		// id-over-object checks in onCreate rely on.
		paramCampaignID = Integer.valueOf(iCampaign.getIntExtra("campaign_id", 0));
		paramCampaign = (CampaignView) iCampaign.getSerializableExtra("campaign");
		paramNFCTag = (NFCTag) iCampaign.getSerializableExtra("nfc_tag");
		gENUM_PAGE_MODE_MARKETPLACE_DETAIL = Integer.valueOf(iCampaign.getIntExtra("PAGE_MODE", 0));
	}
	
	/**
	 * Shows the loading bar and returns at once. The reply goes to GetCampaignListener, which
	 * receives auto_action unchanged.
	 */
	private void getCampaign(int id, boolean auto_action) {
		pbLoadingCampaign.setVisibility(View.VISIBLE);
		
		// URL FORMAT := {token}|{format=(json or msgpack)}|{type=(full or last)}
		String json_url = AppSetting.API_URL_BUZZEBEES
	    		+ "api/campaign/" + id
	    		+ "?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext())
	    		+ "&format=json"
	    		+ "&type=full";
	  
	  	Log.i(TAG, "getCampaign|url := " + json_url);
		// For example, id 123 requests api/campaign/123 with the user's token, format=json and
		// type=full appended.
		BuzzbeesRestClient.get(json_url, null, new GetCampaignListener(auto_action));
	}

/*
 * Activity screen that looks up every view of a campaign detail layout, keeps them in fields, and
 * prepares their starting state: the scroll body, the redeem, OTP, alternate-condition and
 * buy-point sections are hidden, and link detection is turned on for the website, description and
 * condition text. Four touch listeners let a downward swipe on an open info or gallery tab hide it
 * and an upward swipe on its button show it, with gStateShowInfo and gStateShowGall deciding which
 * moves are allowed. Custom typefaces from the app's assets are then applied to the labels.
 * initialLayout must run after the content view is set, since every step uses findViewById.
 */
/**
 * Holds each campaign detail view in a field so later code can fill and show them without looking
 * them up again.
 */
	/**
	 * Resolves the views, attaches the tab gestures, sets starting visibility and then fonts, in
	 * that order. The font block reads gTvInfoBuyPoint fields, so those lookups must come before
	 * it.
	 */
	private void initialLayout()
	{
		scrollMain = (ScrollView) findViewById(R.id.scrollMain);
		// Hidden from the start; nothing else in this method makes it visible again.
		scrollMain.setVisibility(View.GONE);
		// top
		imgCampaign = (ImageView) findViewById(R.id.imgCampaign);
		imgRibbon = (ImageView) findViewById(R.id.imgRibbon);
		// detail
		tvCaption = (TextView) findViewById(R.id.tvCaption);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvDiscountNumber = (TextView) findViewById(R.id.tvDiscountNumber);
		imgPoint = (ImageView) findViewById(R.id.imgPoint);
		tvPointNumber = (TextView) findViewById(R.id.tvPointNumber);
		tvPriceNumber = (TextView) findViewById(R.id.tvPriceNumber);
		tvRemainNumber = (TextView) findViewById(R.id.tvRemainNumber);
		tvTimeNumber = (TextView) findViewById(R.id.tvTimeNumber);
		layoutRight = (RelativeLayout) findViewById(R.id.layoutRight);
		layoutButtonBasket = (RelativeLayout) findViewById(R.id.layoutButtonBasket);
		layoutTabInfo = (RelativeLayout) findViewById(R.id.layoutTabInfo);
		// Swipe handling for the open info tab: only a downward slide, and only while
		// gStateShowInfo is "VISIBLE", calls HideTabInfo.
		layoutTabInfo.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Both conditions must hold. A downward slide while the state is "GONE" does
				// nothing, so hiding a tab that is already hidden is skipped.
				if (BBUtil.IsSlideToDown(v, event) && gStateShowInfo.equals("VISIBLE"))
				{
					HideTabInfo();
				}
				// Returning true takes every touch on the tab, including ones that are not a
				// downward slide, so the views behind it never receive them.
				return true;
			}
		});
		layoutTabGallery = (RelativeLayout) findViewById(R.id.layoutTabGallery);
		layoutTabGallery.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				// Same rule as the info tab, written as nested ifs: HideTabGall runs only on a
				// downward slide while gStateShowGall is "VISIBLE".
				if (BBUtil.IsSlideToDown(v, event))
				{
					if (gStateShowGall.equals("VISIBLE"))
					{
						HideTabGall();
					}
				}
				return true;
			}
		});

		pbImgLike = (ProgressBar) findViewById(R.id.pbImgLike);
		layoutButtonInfo = (RelativeLayout) findViewById(R.id.layoutButtonInfo);
		layoutButtonInfo.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// An upward slide on the info button starts PlayAnimationInfo only while the tab
				// state is "GONE", so a repeated swipe while the tab is open does not replay the
				// animation. All touches are consumed.
				if (BBUtil.IsSlideToUp(v, event))
				{
					if (gStateShowInfo.equals("GONE"))
					{
						PlayAnimationInfo();
					}
				}
				return true;
			}
		});
		layoutButtonGallery = (RelativeLayout) findViewById(R.id.layoutButtonGallery);
		layoutButtonGallery.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (BBUtil.IsSlideToUp(v, event))
				{
					// The gallery button follows the same rule, keyed on gStateShowGall.
					if (gStateShowGall.equals("GONE"))
					{
						PlayAnimationGall();
					}
				}
				return true;
			}
		});
		tvDelivery = (TextView) findViewById(R.id.tvDelivery);
		tvTel = (TextView) findViewById(R.id.tvTel);
		tvLocation = (TextView) findViewById(R.id.tvLocation);

		imgWebSite = (ImageView) findViewById(R.id.imgWebSite);
		tvWebSite = (TextView) findViewById(R.id.tvWebSite);

		// Linkify.ALL turns web addresses, emails, phone numbers and map addresses in the text
		// into links. LinkMovementMethod is what makes those links respond to taps.
		tvWebSite.setAutoLinkMask(android.text.util.Linkify.ALL);
		tvWebSite.setMovementMethod(LinkMovementMethod.getInstance());

		lineWebSite = (TextView) findViewById(R.id.lineWebSite);
		layoutWebSite = (RelativeLayout) findViewById(R.id.layoutWebSite);

		imgFanpage = (ImageView) findViewById(R.id.imgFanPage);
		lineFanPage = (TextView) findViewById(R.id.lineFanPage);
		layoutFanpage = (RelativeLayout) findViewById(R.id.layoutFanPage);
		// description
		etDescription = (TextView) findViewById(R.id.etDescription);
		// Description and condition text get the same link handling as the website line.
		etDescription.setAutoLinkMask(android.text.util.Linkify.ALL);
		etDescription.setMovementMethod(LinkMovementMethod.getInstance());
		// condition
		etCondition = (TextView) findViewById(R.id.etCondition);
		etCondition.setAutoLinkMask(android.text.util.Linkify.ALL);
		etCondition.setMovementMethod(LinkMovementMethod.getInstance());
		// right
		// redeem
		layoutRedeem = (RelativeLayout) findViewById(R.id.layoutRedeem);
		layoutOTP = (RelativeLayout) findViewById(R.id.layoutOTP);
		layoutConditionAlter = (RelativeLayout) findViewById(R.id.layoutConditionAlter);
		tvRedeemConditionAlter = (TextView) findViewById(R.id.tvRedeemConditionAlter);
		imgRedeem = (ImageView) findViewById(R.id.imgRedeem);
		tvRedeem = (TextView) findViewById(R.id.tvRedeem);
		// gallery
		gListCampaignGallery = (ListView) findViewById(R.id.ListViewGallery);
		// The gallery footer is inflated with no parent, so it is not attached here and its root
		// layout parameters are not applied until it is added to the list.
		footerListView = getLayoutInflater().inflate(R.layout.campaign_detail_gallery_footer, null);
		// buy point
		gincInfoBuyPoint = findViewById(R.id.incInfoBuyPoint);
		gLayoutInfoBuyPoint1 = (RelativeLayout) findViewById(R.id.LayoutInfoBuyPoint1);
		gLayoutInfoBuyPoint2 = (RelativeLayout) findViewById(R.id.LayoutInfoBuyPoint2);
		gLayoutInfoBuyPoint3 = (RelativeLayout) findViewById(R.id.LayoutInfoBuyPoint3);
		gLayoutInfoBuyPoint4 = (RelativeLayout) findViewById(R.id.LayoutInfoBuyPoint4);
		gTvInfoBuyPoint11 = (TextView) findViewById(R.id.tvInfoBuyPoint11);
		gTvInfoBuyPoint12 = (TextView) findViewById(R.id.tvInfoBuyPoint12);
		gTvInfoBuyPoint13 = (TextView) findViewById(R.id.tvInfoBuyPoint13);
		gTvInfoBuyPoint14 = (TextView) findViewById(R.id.tvInfoBuyPoint14);
		gTvInfoBuyPoint21 = (TextView) findViewById(R.id.tvInfoBuyPoint21);
		gTvInfoBuyPoint22 = (TextView) findViewById(R.id.tvInfoBuyPoint22);
		gTvInfoBuyPoint23 = (TextView) findViewById(R.id.tvInfoBuyPoint23);
		gTvInfoBuyPoint24 = (TextView) findViewById(R.id.tvInfoBuyPoint24);
		gTvInfoBuyPoint25 = (TextView) findViewById(R.id.tvInfoBuyPoint25);
		gTvInfoBuyPoint31 = (TextView) findViewById(R.id.tvInfoBuyPoint31);
		gTvInfoBuyPoint32 = (TextView) findViewById(R.id.tvInfoBuyPoint32);
		gTvInfoBuyPoint33 = (TextView) findViewById(R.id.tvInfoBuyPoint33);
		gTvInfoBuyPoint34 = (TextView) findViewById(R.id.tvInfoBuyPoint34);
		imgInfoBuyPoint41 = (ImageView) findViewById(R.id.imgInfoBuyPoint41);
		gTvInfoBuyPoint42 = (TextView) findViewById(R.id.tvInfoBuyPoint42);
		gTvInfoBuyPoint43 = (TextView) findViewById(R.id.tvInfoBuyPoint43);
		gTvInfoBuyPoint44 = (TextView) findViewById(R.id.tvInfoBuyPoint44);
		gTvline1 = (TextView) findViewById(R.id.tvline1);
		gTvline2 = (TextView) findViewById(R.id.tvline2);
		gTvline3 = (TextView) findViewById(R.id.tvline3);
		gTvline4 = (TextView) findViewById(R.id.tvline4);
		// Set Visibility
		layoutRedeem.setVisibility(View.GONE);
		// counpon otp
		layoutOTP.setVisibility(View.GONE);
		// redeem condition alter
		layoutConditionAlter.setVisibility(View.GONE);
		// right
		pbLoadingCampaign = (ProgressBar) findViewById(R.id.pbLoadingCampaign);
		// top
		gTvCommentCount = (TextView) findViewById(R.id.tvReview);
		gImgLike = (ImageView) findViewById(R.id.imgLike);
		gTvLike = (TextView) findViewById(R.id.tvLike);
		// These two hides repeat the earlier calls for layoutRedeem and layoutConditionAlter. The
		// result is the same either way, since both views stay GONE.
		layoutRedeem.setVisibility(View.GONE);
		layoutConditionAlter.setVisibility(View.GONE);
		// buy point
		// sub
		gincInfoBuyPoint.setVisibility(View.GONE);
		gLayoutInfoBuyPoint1.setVisibility(View.GONE);
		gLayoutInfoBuyPoint2.setVisibility(View.GONE);
		gLayoutInfoBuyPoint3.setVisibility(View.GONE);
		gLayoutInfoBuyPoint4.setVisibility(View.GONE);
		gTvline1.setVisibility(View.GONE);
		gTvline2.setVisibility(View.GONE);
		gTvline3.setVisibility(View.GONE);
		gTvline4.setVisibility(View.GONE);

		// Header font step in which any failure, such as a missing asset or absent view, is caught
		// and ignored, and tvPageHeader is null-checked first.
		try
		{
			TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
			if (tvPageHeader != null)
			{
				// Loads the header typeface from the assets folder by relative path.
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
				tvPageHeader.setTypeface(font);
			}
		}
		catch (Exception ex)
		{

		}

		if (true)
		{
			// Font
			Typeface font_HEADER = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");;
			// Body typeface shared by every label below. Unlike the guarded block above, nothing
			// here is caught, so a missing asset or a view id absent from the layout (null, then
			// setTypeface) throws out of initialLayout.
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			// side
			TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
			// These locals have the same names as the fields, so inside this block they hide the
			// fields; they point to the same views because the same ids are looked up.
			TextView tvCaption = (TextView) findViewById(R.id.tvCaption);
			TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
			TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
			TextView tvDiscountNumber = (TextView) findViewById(R.id.tvDiscountNumber);
			TextView tvPointNumber = (TextView) findViewById(R.id.tvPointNumber);
			TextView tvPriceNumber = (TextView) findViewById(R.id.tvPriceNumber);
			TextView tvRemainNumber = (TextView) findViewById(R.id.tvRemainNumber);
			TextView tvTimeNumber = (TextView) findViewById(R.id.tvTimeNumber);
			TextView tvDiscountCaption = (TextView) findViewById(R.id.tvDiscountCaption);
			TextView tvPointCaption = (TextView) findViewById(R.id.tvPointCaption);
			TextView tvPriceCaption = (TextView) findViewById(R.id.tvPriceCaption);
			TextView tvRemainCaption = (TextView) findViewById(R.id.tvRemainCaption);
			TextView tvTimeCaption = (TextView) findViewById(R.id.tvTimeCaption);
			TextView tvShare = (TextView) findViewById(R.id.tvShare);
			TextView tvMap = (TextView) findViewById(R.id.tvMap);
			TextView tvLike = (TextView) findViewById(R.id.tvLike);
			TextView tvReview = (TextView) findViewById(R.id.tvReview);
			TextView tvRedeem = (TextView) findViewById(R.id.tvRedeem);
			TextView tvOTP = (TextView) findViewById(R.id.tvOTP);
			TextView tvRedeemConditionAlter = (TextView) findViewById(R.id.tvRedeemConditionAlter);
			TextView tvHeaderDescription = (TextView) findViewById(R.id.tvHeaderDescription);
			TextView tvHeaderCondition = (TextView) findViewById(R.id.tvHeaderCondition);
			TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
			TextView tvMenuInfo = (TextView) findViewById(R.id.tvMenuInfo);
			TextView tvDeliveryLabel = (TextView) findViewById(R.id.tvDeliveryLabel);
			TextView tvDelivery = (TextView) findViewById(R.id.tvDelivery);
			TextView tvTelLabel = (TextView) findViewById(R.id.tvTelLabel);
			TextView tvTel = (TextView) findViewById(R.id.tvTel);
			TextView tvLocationLabel = (TextView) findViewById(R.id.tvLocationLabel);
			TextView tvLocation = (TextView) findViewById(R.id.tvLocation);
			TextView tvWebSiteLabel = (TextView) findViewById(R.id.tvWebSiteLabel);
			TextView tvWebSite = (TextView) findViewById(R.id.tvWebSite);
			TextView etDescription = (TextView) findViewById(R.id.etDescription);
			TextView etCondition = (TextView) findViewById(R.id.etCondition);
			TextView tvGallery = (TextView) findViewById(R.id.tvGallery);
			TextView tvMenuGallery = (TextView) findViewById(R.id.tvMenuGallery);
			// set font
			// side
			tvPageHeader.setTypeface(font_HEADER);
			// Every side label, caption, number and link text gets the body font; only
			// tvPageHeader gets the header font.
			tvCaption.setTypeface(font);
			tvHeader.setTypeface(font);
			tvDescription.setTypeface(font);
			tvDiscountNumber.setTypeface(font);
			tvPointNumber.setTypeface(font);
			tvPriceNumber.setTypeface(font);
			tvRemainNumber.setTypeface(font);
			tvTimeNumber.setTypeface(font);
			tvDiscountCaption.setTypeface(font);
			tvPointCaption.setTypeface(font);
			tvPriceCaption.setTypeface(font);
			tvRemainCaption.setTypeface(font);
			tvTimeCaption.setTypeface(font);
			tvShare.setTypeface(font);
			tvMap.setTypeface(font);
			tvLike.setTypeface(font);
			tvReview.setTypeface(font);
			tvRedeem.setTypeface(font);
			tvOTP.setTypeface(font);
			tvRedeemConditionAlter.setTypeface(font);
			tvHeaderDescription.setTypeface(font);
			tvHeaderCondition.setTypeface(font);
			tvInfo.setTypeface(font);
			tvMenuInfo.setTypeface(font);
			tvDeliveryLabel.setTypeface(font);
			tvDelivery.setTypeface(font);
			tvTelLabel.setTypeface(font);
			tvTel.setTypeface(font);
			tvLocationLabel.setTypeface(font);
			tvLocation.setTypeface(font);
			tvWebSiteLabel.setTypeface(font);
			tvWebSite.setTypeface(font);
			etDescription.setTypeface(font);
			etCondition.setTypeface(font);
			tvGallery.setTypeface(font);
			tvMenuGallery.setTypeface(font);
			// sub
			gTvInfoBuyPoint12.setTypeface(font);
			// Only columns 2 to 4 (and 5 in row 2) of each buy-point row get the body font.
			// gTvInfoBuyPoint11, 21 and 31, and imgInfoBuyPoint41, keep the font or image from the
			// layout.
			gTvInfoBuyPoint13.setTypeface(font);
			gTvInfoBuyPoint14.setTypeface(font);
			gTvInfoBuyPoint22.setTypeface(font);
			gTvInfoBuyPoint23.setTypeface(font);
			gTvInfoBuyPoint24.setTypeface(font);
			gTvInfoBuyPoint25.setTypeface(font);
			gTvInfoBuyPoint32.setTypeface(font);
			gTvInfoBuyPoint33.setTypeface(font);
			gTvInfoBuyPoint34.setTypeface(font);
			gTvInfoBuyPoint42.setTypeface(font);
			gTvInfoBuyPoint43.setTypeface(font);
			gTvInfoBuyPoint44.setTypeface(font);
		}
	}

/*
 * Fills a campaign detail screen from the CampaignView in paramCampaign. setUI_Campaign sets the
 * like state and counts, redeem controls, prices, points icon, remaining stock and days, ribbon,
 * caption and the main image. setUI_Info fills the delivery, phone, address, website and fan-page
 * rows, and setUI_Description fills the long text. All three only read paramCampaign and write to
 * the view fields, so the campaign, the views and mImageFetcher must already be assigned when any
 * of them runs.
 */
	/**
	 * When isFromServer is false, both redeem and OTP layouts are hidden and the condition alert
	 * and buy-point views are left untouched.
	 */
	private void setUI_Campaign(boolean isFromServer)
	{
		//Like
		if(paramCampaign.IsLike){
			BBUtil.setImageResource(gImgLike,R.drawable.like_icon_gray_2x, getApplicationContext());
		}else{
			BBUtil.setImageResource(gImgLike,R.drawable.like_icon_2x,getApplicationContext());
		}


		gTvLike.setText(BBUtil.formatK(paramCampaign.PeopleLike));
		gTvCommentCount.setText(BBUtil.formatK(paramCampaign.Buzz));


		if(isFromServer){

			// With no condition alert, a redeem-capable login shows the Redeem layout and
			// otherwise the OTP layout. An exception from GetCanRedeem is only logged, leaving
			// IsCanRedeem false, so OTP is shown.
			if(paramCampaign.ConditionAlert == null || paramCampaign.ConditionAlert.equals("")){
				tvRedeemConditionAlter.setText("");
				layoutConditionAlter.setVisibility(View.GONE);

				boolean IsCanRedeem = false;
				try{
					IsCanRedeem = UserLogin.GetCanRedeem(getApplicationContext());
				}catch(Exception ex){
					Log.i(TAG, "Exception|Check can redeem"+ ex.toString());
				}

				if(IsCanRedeem){
					layoutRedeem.setVisibility(View.VISIBLE);
					layoutOTP.setVisibility(View.GONE);

				}else{
					layoutRedeem.setVisibility(View.GONE);
					layoutOTP.setVisibility(View.VISIBLE);
				}

				if(paramCampaign.IsRequirePoints){
					gincInfoBuyPoint.setVisibility(View.VISIBLE);
				}else{//Free
					// Campaigns that need no points still show the buy-point info when Type is
					// "2".
					if(paramCampaign.Type.equals("2")){
						gincInfoBuyPoint.setVisibility(View.VISIBLE);

					}else{
						gincInfoBuyPoint.setVisibility(View.GONE);
					}
				}

			}else{
				// A non-empty alert replaces both redeem controls and leaves gincInfoBuyPoint as
				// it was.
				tvRedeemConditionAlter.setText(paramCampaign.ConditionAlert);
				layoutConditionAlter.setVisibility(View.VISIBLE);
				layoutRedeem.setVisibility(View.GONE);
				layoutOTP.setVisibility(View.GONE);
			}

		}else{
			layoutRedeem.setVisibility(View.GONE);
			layoutOTP.setVisibility(View.GONE);
		}

		tvHeader.setText(paramCampaign.AgencyName);
		tvDescription.setText(paramCampaign.Name);
		// The discount is parsed, passed through roundMyData with 5, then printed with no fraction
		// and a " %" suffix.
		tvDiscountNumber.setText(formatter.format(BBUtil.roundMyData(BBUtil
				.CTypeDouble(paramCampaign.Discount), 5))
				+ " %");

		tvPointNumber.setText(formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PointPerUnit)));
		tvPriceNumber.setText(formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PricePerUnit)));



		//////////Check for point
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_SMALL){

			// On small screens the point icon is hidden for any value from 100,000 up.
			if(BBUtil.CTypeDouble(paramCampaign.PointPerUnit) >= 100000){
				imgPoint.setVisibility(View.GONE);
			}else{
				imgPoint.setVisibility(View.VISIBLE); }
		}else
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_NORMAL){

			// On normal screens a large point value hides the icon only at dpi 240 or below; at
			// higher dpi its visibility is not changed here. Large and extra-large screens always
			// show it.
			if(BBUtil.CTypeDouble(paramCampaign.PointPerUnit) >= 100000){

				//hdpi
				if(AppSetting.dpi <= 240){
					imgPoint.setVisibility(View.GONE);
				}
			}else{
				imgPoint.setVisibility(View.VISIBLE);
			}


		}else{
			imgPoint.setVisibility(View.VISIBLE);
		}


		// Remain item
		double itemRemain = paramCampaign.Qty;
		// Stock comes from Qty, or from ItemRemain when the campaign came from a notification.
		// Zero or less shows the sold-out text in red.
		if (paramCampaign.isFromNoti) {
			itemRemain = paramCampaign.ItemRemain;
		}
		if (itemRemain > 0) {
			tvRemainNumber.setText(formatterHasDigi.format(itemRemain));
			tvRemainNumber.setTextColor(Color.parseColor("#ffffff"));
		} else {
			tvRemainNumber.setText(getString(R.string.market_soldout));
			tvRemainNumber.setTextColor(Color.parseColor("#ff0000"));
		}

		// Remain day
		if (BBUtil.CTypeInteger(paramCampaign.DayRemain) > 0) {
			tvTimeNumber.setText(""+paramCampaign.DayRemain + " "
					+ getString(R.string.market_days));
			tvTimeNumber.setTextColor(Color.parseColor("#ffffff"));
		} else {
			tvTimeNumber.setText("Time Over");

			tvTimeNumber.setTextColor(Color.parseColor("#ff0000"));
		}

		// set ribbon
		double intRemain = paramCampaign.Qty;


		if( (BBUtil.CTypeInteger(paramCampaign.DayRemain) > 0)
				&& (BBUtil.CTypeInteger(paramCampaign.DayRemain) < 3)){

			imgRibbon.setVisibility(View.VISIBLE);

			BBUtil.setImageResource(imgRibbon,
				R.drawable.ribbon_dayremain, getApplicationContext());

		} else if (intRemain > 0 && intRemain < 10) {

			imgRibbon.setVisibility(View.VISIBLE);
			BBUtil.setImageResource(imgRibbon,
					R.drawable.ribbon_itemremain, getApplicationContext());

		} else if (paramCampaign.DayProceed <= 3 && intRemain > 0){

			imgRibbon.setVisibility(View.VISIBLE);
			BBUtil.setImageResource(imgRibbon, R.drawable.ribbon_new,
				getApplicationContext());
		} else {
			imgRibbon.setVisibility(View.GONE);
		}


		if(paramCampaign.Caption != null && (!paramCampaign.Caption.equals(""))){
			tvCaption.setText(paramCampaign.Caption);
			tvCaption.setVisibility(View.VISIBLE);
		}else{
			tvCaption.setText("");
			tvCaption.setVisibility(View.GONE);
		}

		// Old devices drop the current background drawable before getting a different border and
		// zero padding.
		if (gSDK_INT <= 10) {
			// Old phone
			OnDestroyView.unbindViewDrawable(layoutRight);

			layoutRight.setBackgroundResource(R.drawable.back_border_campaign_row_right_bug);
			layoutRight.setPadding(0, 0, 0, 0);
		}
		// Hands the large image URL to mImageFetcher, which fills imgCampaign.
		mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(),
				imgCampaign, false);

	}

	private void setUI_Info()
	{
		// Only the exact string "true" means delivery by post; any other value shows delivery at
		// the shop.
		if(paramCampaign.Delivered.equals("true") )
		{
			tvDelivery.setText(R.string.mk_detail_info_tab_delivery_by_post);
		}
		else
		{
			tvDelivery.setText(R.string.mk_detail_info_tab_delivery_at_shop);
		}

		if(paramCampaign.AgencyTel == null || paramCampaign.AgencyTel.equals("")){
			tvTel.setText("");
		}else{
			tvTel.setText(paramCampaign.AgencyTel);
		}

		// Only an empty, non-null Location gives a blank; null or any other Location shows the
		// agency address, city and country joined by spaces, not the Location itself.
		if (paramCampaign.Location != null && paramCampaign.Location.equals(""))
		{
			tvLocation.setText(" ");
		}
		else
		{
			String strAddress = paramCampaign.AgencyAddress + " " + paramCampaign.AgencyCity + " " + paramCampaign.AgencyCountry;

			tvLocation.setText(strAddress);
		}

		// The website rows are hidden only for an empty, non-null value; a null website leaves
		// them visible.
		if(paramCampaign.AgencyWebsite != null && paramCampaign.AgencyWebsite.equals(""))
		{
			imgWebSite.setVisibility(View.GONE);
			layoutWebSite.setVisibility(View.GONE);
			lineWebSite.setVisibility(View.GONE);
			tvWebSite.setText("");

		}else{
			imgWebSite.setVisibility(View.VISIBLE);
			layoutWebSite.setVisibility(View.VISIBLE);
			lineWebSite.setVisibility(View.VISIBLE);
			tvWebSite.setText(paramCampaign.AgencyWebsite);

		}



		// Unlike the website check, a null FanPageId also hides the fan-page rows.
		if(paramCampaign.FanPageId != null && !paramCampaign.FanPageId.equals(""))
		{
			imgFanpage.setVisibility(View.VISIBLE);
			layoutFanpage.setVisibility(View.VISIBLE);
			lineFanPage.setVisibility(View.VISIBLE);

		}else{

			imgFanpage.setVisibility(View.GONE);
			layoutFanpage.setVisibility(View.GONE);
			lineFanPage.setVisibility(View.GONE);
		}
	}


	private void setUI_Description() {

		// An empty Detail shows a single space. A Detail containing "<br" in any letter case is
		// rendered as HTML, and anything else, including null, is set as plain text.
		if (paramCampaign.Detail != null && paramCampaign.Detail.equals("")) {
			etDescription.setText(" ");
		}
		else if (paramCampaign.Detail != null && paramCampaign.Detail.toLowerCase().contains("<br"))
		{
			etDescription.setText(Html.fromHtml(paramCampaign.Detail));
		}
		else
		{
			etDescription.setText(paramCampaign.Detail);
		}
	}

/*
 * Shows one campaign's details and starts its redemption. setUI_Condition fills in the condition
 * text, the redeem button's icon and caption, and a points-purchase breakdown; which rows it shows
 * depends on the campaign's Type and IsRequirePoints. setUI_Gallery adds or hides a list footer
 * and sets or clears the gallery adapter, depending on whether gallery items exist. showRedeem
 * shows a progress dialog and posts a redeem request for the campaign. All three read the shared
 * fields paramCampaign, the view references, gMarketGalleryView and gSDK_INT, so these must be
 * assigned before the methods run, or they throw NullPointerException.
 */
    private void setUI_Condition(){
        // An empty condition is shown as a single space. A null condition skips both checks and
        // reaches the last branch, where TextView shows it as empty.
        if(paramCampaign.Condition != null && paramCampaign.Condition.equals("")){
            etCondition.setText(" ");
        }else if(paramCampaign.Condition != null && paramCampaign.Condition.toLowerCase().contains("<br")){
            etCondition.setText(android.text.Html.fromHtml(paramCampaign.Condition));
        }else{
            etCondition.setText(paramCampaign.Condition);
        }
        // Only the icon reflects IsConditionPass; the view stays clickable either way.
        if(paramCampaign.IsConditionPass){
            BBUtil.setImageResource(imgRedeem, R.drawable.use, getApplicationContext());
        }else{
            BBUtil.setImageResource(imgRedeem, R.drawable.use_gray, getApplicationContext());
        }

        // Stores the campaign on the view, so code holding only this view can get the campaign
        // back from it.
        imgRedeem.setTag(paramCampaign);

        // Maps type codes to a caption. Codes other than 0, 1, 2, 3, 5 and 8 leave the caption as
        // it was. Later steps can still override it: first a non-empty CustomCaption, then
        // IsRequirePoints, which forces the buy caption over both.
        if(paramCampaign.Type.equals("0")){
            tvRedeem.setText(getString(R.string.mk_detail_cmd_draws));
        }else if(paramCampaign.Type.equals("1")){
            tvRedeem.setText(getString(R.string.mk_detail_cmd_free));
        }else if(paramCampaign.Type.equals("2")){
            tvRedeem.setText(getString(R.string.mk_detail_cmd_get));
        }else if(paramCampaign.Type.equals("3")){
            tvRedeem.setText(getString(R.string.mk_detail_cmd_buy));
        }else if(paramCampaign.Type.equals("5")){
            tvRedeem.setText(getString(R.string.campaign_detail_ad_botton_post_watchad));
        }else if(paramCampaign.Type.equals("8")){
            tvRedeem.setText("Subscribe");
        }
        // The basket button's visibility follows a per-user setting read from UserLogin.
        if(UserLogin.GetIsShowShoppingBasket(getApplicationContext())){
            layoutButtonBasket.setVisibility(View.VISIBLE);
        }else{
            layoutButtonBasket.setVisibility(View.GONE);
        }
        if(paramCampaign.CustomCaption != null && paramCampaign.CustomCaption.equals("") == false){
            tvRedeem.setText(paramCampaign.CustomCaption);
        }

        // When points are required, the caption is always the buy caption and the breakdown is
        // filled for types 0 to 3. Any other type fills nothing and installs no listener.
        if(paramCampaign.IsRequirePoints){

            tvRedeem.setText(getString(R.string.mk_detail_cmd_buy));

            if(paramCampaign.Type.equals("0")){

                // Row 1 holds the required points, row 2 the package points and package price, row
                // 4 the summary price. Only row 4 is made visible here, so the breakdown starts
                // collapsed.
                gTvInfoBuyPoint13.setText(formatterHasDigi.format(paramCampaign.UserRequirePoints));
                gTvInfoBuyPoint23.setText(" (" + formatterHasDigi.format(paramCampaign.UserPackagePoints) + " "+ getString(R.string.mk_detail_info_buy_point_line2_2) + ") ");
                gTvInfoBuyPoint24.setText(formatterHasDigi.format(paramCampaign.UserPackagePrices));

                gTvInfoBuyPoint42.setText(getString(R.string.mk_detail_info_buy_point_line4_2));
                gTvInfoBuyPoint43.setText(formatterHasDigi.format(paramCampaign.UserSummaryPrices));

                gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);
                // Toggle for type 0. Expanding shows rows 1, 2 and 4 and all dividers, but keeps
                // row 3 gone, since type 0 never fills it.
                imgInfoBuyPoint41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowAllInfoBuyPoint){
                            isShowAllInfoBuyPoint = false;
                            imgInfoBuyPoint41.setImageResource(R.drawable.icon_info_buy_point_down_2x);

                            gLayoutInfoBuyPoint1.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint2.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint3.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                            gTvline1.setVisibility(View.GONE);
                            gTvline2.setVisibility(View.GONE);
                            gTvline3.setVisibility(View.GONE);
                            gTvline4.setVisibility(View.GONE);

                        }else{
                            isShowAllInfoBuyPoint = true;
                            imgInfoBuyPoint41.setImageResource(R.drawable.icon_info_buy_point_up_2x);

                            gLayoutInfoBuyPoint1.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint2.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint3.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                            gTvline1.setVisibility(View.VISIBLE);
                            gTvline2.setVisibility(View.VISIBLE);
                            gTvline3.setVisibility(View.VISIBLE);
                            gTvline4.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }else if(paramCampaign.Type.equals("1")){

                gTvInfoBuyPoint13.setText(formatterHasDigi.format(paramCampaign.UserRequirePoints));
                gTvInfoBuyPoint23.setText(" (" + formatterHasDigi.format(paramCampaign.UserPackagePoints) + " "+ getString(R.string.mk_detail_info_buy_point_line2_2) + ") ");
                gTvInfoBuyPoint24.setText(formatterHasDigi.format(paramCampaign.UserPackagePrices));

                // PricePerUnit is converted with BBUtil.CTypeDouble before it is formatted, while
                // the other amounts are formatted directly.
                gTvInfoBuyPoint33.setText(formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PricePerUnit)));
                gTvInfoBuyPoint42.setText(getString(R.string.mk_detail_info_buy_point_line4_2));
                gTvInfoBuyPoint43.setText(formatterHasDigi.format(paramCampaign.UserSummaryPrices));

                gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);
                // Toggle for type 1. Expanding shows all four rows and all dividers; collapsing
                // leaves only row 4.
                imgInfoBuyPoint41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowAllInfoBuyPoint){
                            isShowAllInfoBuyPoint = false;
                            imgInfoBuyPoint41.setImageResource(R.drawable.icon_info_buy_point_down_2x);

                            gLayoutInfoBuyPoint1.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint2.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint3.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                            gTvline1.setVisibility(View.GONE);
                            gTvline2.setVisibility(View.GONE);
                            gTvline3.setVisibility(View.GONE);
                            gTvline4.setVisibility(View.GONE);

                        }else{
                            isShowAllInfoBuyPoint = true;
                            imgInfoBuyPoint41.setImageResource(R.drawable.icon_info_buy_point_up_2x);

                            gLayoutInfoBuyPoint1.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint2.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint3.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                            gTvline1.setVisibility(View.VISIBLE);
                            gTvline2.setVisibility(View.VISIBLE);
                            gTvline3.setVisibility(View.VISIBLE);
                            gTvline4.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }else if(paramCampaign.Type.equals("2")){

                gTvInfoBuyPoint13.setText(formatterHasDigi.format(paramCampaign.UserRequirePoints));
                gTvInfoBuyPoint23.setText(" (" + formatterHasDigi.format(paramCampaign.UserPackagePoints) + " "+ getString(R.string.mk_detail_info_buy_point_line2_2) + ") ");
                gTvInfoBuyPoint24.setText(formatterHasDigi.format(paramCampaign.UserPackagePrices));

                // For type 2, row 3 holds two fixed strings instead of a unit price. Rows 1 and 4
                // and dividers 2 to 4 are visible from the start, so the collapsed state of this
                // type already shows the required points.
                gTvInfoBuyPoint32.setText(getString(R.string.mk_detail_info_buy_point_line3_3));
                gTvInfoBuyPoint34.setText(getString(R.string.mk_detail_info_buy_point_line3_4));
                gTvInfoBuyPoint42.setText(getString(R.string.mk_detail_info_buy_point_line4_2));
                gTvInfoBuyPoint43.setText(formatterHasDigi.format(paramCampaign.UserSummaryPrices));

                gLayoutInfoBuyPoint1.setVisibility(View.VISIBLE);
                gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                gTvline2.setVisibility(View.VISIBLE);
                gTvline3.setVisibility(View.VISIBLE);
                gTvline4.setVisibility(View.VISIBLE);

                // Toggle for type 2. Collapsing keeps row 1 and dividers 2 to 4, unlike the other
                // types, which collapse to row 4 alone.
                imgInfoBuyPoint41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowAllInfoBuyPoint){
                            isShowAllInfoBuyPoint = false;
                            imgInfoBuyPoint41.setImageResource(R.drawable.icon_info_buy_point_down_2x);

                            gLayoutInfoBuyPoint1.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint2.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint3.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                            gTvline1.setVisibility(View.GONE);
                            gTvline2.setVisibility(View.VISIBLE);
                            gTvline3.setVisibility(View.VISIBLE);
                            gTvline4.setVisibility(View.VISIBLE);

                        }else{
                            isShowAllInfoBuyPoint = true;
                            imgInfoBuyPoint41.setImageResource(R.drawable.icon_info_buy_point_up_2x);

                            // Expanding hides cell 33 and shows cells 31, 32 and 34. Collapsing
                            // does not reset these cells, which is harmless because row 3 is gone
                            // then.
                            gTvInfoBuyPoint31.setVisibility(View.VISIBLE);
                            gTvInfoBuyPoint32.setVisibility(View.VISIBLE);
                            gTvInfoBuyPoint33.setVisibility(View.GONE);
                            gTvInfoBuyPoint34.setVisibility(View.VISIBLE);

                            gLayoutInfoBuyPoint1.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint2.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint3.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                            gTvline1.setVisibility(View.VISIBLE);
                            gTvline2.setVisibility(View.VISIBLE);
                            gTvline3.setVisibility(View.VISIBLE);
                            gTvline4.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }else if(paramCampaign.Type.equals("3")){

                gTvInfoBuyPoint13.setText(formatterHasDigi.format(paramCampaign.UserRequirePoints));
                gTvInfoBuyPoint23.setText(" (" + formatterHasDigi.format(paramCampaign.UserPackagePoints) + " "+ getString(R.string.mk_detail_info_buy_point_line2_2) + ") ");
                gTvInfoBuyPoint24.setText(formatterHasDigi.format(paramCampaign.UserPackagePrices));

                gTvInfoBuyPoint33.setText(formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PricePerUnit)));
                // Type 3 uses the line4_1 label for the summary row, where types 0 to 2 use
                // line4_2.
                gTvInfoBuyPoint42.setText(getString(R.string.mk_detail_info_buy_point_line4_1));
                gTvInfoBuyPoint43.setText(formatterHasDigi.format(paramCampaign.UserSummaryPrices));

                gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);
                // Toggle for type 3. It behaves like type 1: expanding shows all rows, collapsing
                // leaves only row 4.
                imgInfoBuyPoint41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowAllInfoBuyPoint){
                            isShowAllInfoBuyPoint = false;
                            imgInfoBuyPoint41.setImageResource(R.drawable.icon_info_buy_point_down_2x);

                            gLayoutInfoBuyPoint1.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint2.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint3.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                            gTvline1.setVisibility(View.GONE);
                            gTvline2.setVisibility(View.GONE);
                            gTvline3.setVisibility(View.GONE);
                            gTvline4.setVisibility(View.GONE);

                        }else{
                            isShowAllInfoBuyPoint = true;
                            imgInfoBuyPoint41.setImageResource(R.drawable.icon_info_buy_point_up_2x);

                            gLayoutInfoBuyPoint1.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint2.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint3.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                            gTvline1.setVisibility(View.VISIBLE);
                            gTvline2.setVisibility(View.VISIBLE);
                            gTvline3.setVisibility(View.VISIBLE);
                            gTvline4.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }else{
            // Without required points, only type 2 changes the breakdown: it shows row 3 alone.
            // INVISIBLE cells 31 and 34 keep their space, so 32 and 33 stay in their columns. Here
            // line3_4 goes into cell 33, whereas the points branch puts it into 34. Other types
            // leave the rows as they were.
            if(paramCampaign.Type.equals("2")){
                gLayoutInfoBuyPoint1.setVisibility(View.GONE);
                gLayoutInfoBuyPoint2.setVisibility(View.GONE);
                gLayoutInfoBuyPoint3.setVisibility(View.VISIBLE);
                gLayoutInfoBuyPoint4.setVisibility(View.GONE);

                gTvline1.setVisibility(View.GONE);
                gTvline2.setVisibility(View.GONE);
                gTvline3.setVisibility(View.GONE);
                gTvline4.setVisibility(View.GONE);

                gTvInfoBuyPoint31.setVisibility(View.INVISIBLE);
                gTvInfoBuyPoint32.setVisibility(View.VISIBLE);
                gTvInfoBuyPoint33.setVisibility(View.VISIBLE);
                gTvInfoBuyPoint34.setVisibility(View.INVISIBLE);
                gTvInfoBuyPoint32.setText(getString(R.string.mk_detail_info_buy_point_line3_3));
                gTvInfoBuyPoint33.setText(getString(R.string.mk_detail_info_buy_point_line3_4));
            }
        }

        // The scroll view is shown last, so the screen appears only after every field above has
        // been filled.
        scrollMain.setVisibility(View.VISIBLE);
    }

    private void setUI_Gallery(){
        // The adapter is built even when the list is empty, but it is attached only when items
        // exist.
        CampaignGalleryAdapter marketCampaignGalleryAdapter = new CampaignGalleryAdapter(CampaignDetailBzBsActivity.this,gMarketGalleryView);
        if(gListCampaignGallery != null){
            if(gMarketGalleryView != null && gMarketGalleryView.size() > 0){
                // On API level 11 and above, the footer is added once (the count check prevents a
                // duplicate add) or removed. Below that level, the footer stays in place and only
                // its layoutRoot is shown or hidden. Any exception is logged and swallowed, so the
                // adapter is still set afterwards.
                if(gSDK_INT >= 11){
                    try{
                        if(gListCampaignGallery.getFooterViewsCount() == 0){
                            gListCampaignGallery.addFooterView(footerListView);
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "setUI_Gallery|error := " + e.toString());
                    }
                }else{
                    try {
                        footerListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
                    }catch(Exception e){
                        Log.i(TAG,"setUI_Gallery|error := " + e.toString());
                    }
                }
            }else{
                if(gSDK_INT >= 11){
                    try {
                        gListCampaignGallery.removeFooterView(footerListView);
                    } catch (Exception e) {
                        Log.i(TAG, "setUI_Gallery|error := " + e.toString());
                    }
                }else{
                    try {
                        footerListView.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
                    }catch(Exception e){
                        Log.i(TAG,"setUI_Gallery|error := " + e.toString());
                    }
                }
            }

            // A null adapter clears rows left from an earlier call.
            if(gMarketGalleryView != null && gMarketGalleryView.size() > 0) {
                gListCampaignGallery.setAdapter(marketCampaignGalleryAdapter);
            }else{
                gListCampaignGallery.setAdapter(null);
            }
        }
    }

    private void showRedeem(String pCustomInput){
        // Shows an indeterminate dialog with an empty title that the user can cancel with back.
        gDialog = ProgressDialog.show(this, "",getString(R.string.please_wait), true, true);

        String url = null;
        // Only a non-empty pCustomInput builds the URL. It is appended verbatim after "&", so it
        // must already be an encoded key=value query fragment. Otherwise url stays null and is
        // passed to post as is.
        if(pCustomInput != null && pCustomInput.equals("") == false){
            url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID +"/redeem?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&" + pCustomInput;
        }

        // The URL carries the user's token, so only the campaign is logged
        Log.i(TAG,"OK redeem campaign=" + paramCampaign.ID);
        // Posts with no request params. The response goes to PostDealsGetListener.
        BuzzbeesRestClient.post(url, null, new PostDealsGetListener());
    }

/*
 * Shows modal confirmation dialogs for the campaign held in paramCampaign before it is redeemed,
 * bought or paid for with points. Three of the dialogs share one condition layout: deals, draws
 * and buy. The points dialog has its own layout. Each dialog sizes its window from the screen-size
 * class, applies two asset fonts, fills in the campaign image and texts, and wires a close and an
 * OK button. The OK path either posts a redeem request built from the campaign ID and the stored
 * login token, or hands off to doBuyPoint, doBuy or showCustominput. gDialog receives the progress
 * dialog shown while that work runs.
 */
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
						window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() *1, window.getWindowManager().getDefaultDisplay().getHeight() *1);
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
						window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() *1, window.getWindowManager().getDefaultDisplay().getHeight() *1);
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
						window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() *1, window.getWindowManager().getDefaultDisplay().getHeight() *1);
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
						window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() *1, window.getWindowManager().getDefaultDisplay().getHeight() *1);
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
	
	private void showDialogDraws() {
        if (!isFinishing()) {
		      final Dialog dialogSerial = new Dialog(this);
        	  dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	  dialogSerial.setContentView(R.layout.dialog_new_draws_bzbs);
        	  dialogSerial.setCancelable(false);

    		if(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 3) ||
    				(getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK) == 4) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),( int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 2) ) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 1) ) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1,window.getWindowManager().getDefaultDisplay().getHeight() * 1);
            }else {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            } 	
    		
	    	  ImageView imgCampaign =  (ImageView)dialogSerial.findViewById(R.id.imgCampaign);
		      TextView tvCampaignDesc =  (TextView)dialogSerial.findViewById(R.id.tvCampaignDesc);
		      TextView tvShowTimeRedeem =  (TextView)dialogSerial.findViewById(R.id.tvShowTimeRedeem);
		      TextView tvDraws1 =  (TextView)dialogSerial.findViewById(R.id.tvDraws1);
		      TextView tvDraws2 =  (TextView)dialogSerial.findViewById(R.id.tvDraws2);
		      TextView tvDraws3 =  (TextView)dialogSerial.findViewById(R.id.tvDraws3);
		      TextView tvDraws4 =  (TextView)dialogSerial.findViewById(R.id.tvDraws4);
		      TextView tvDraws5 =  (TextView)dialogSerial.findViewById(R.id.tvDraws5);
		       

		      Button btnClose=(Button)dialogSerial.findViewById(R.id.btnClose);

      	      Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
	      	  Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
	      	  
		      tvCampaignDesc.setTypeface(font_header); 
		      tvShowTimeRedeem.setTypeface(font); 
		      tvDraws1.setTypeface(font);
		      tvDraws2.setTypeface(font);
		      tvDraws3.setTypeface(font);
		      tvDraws4.setTypeface(font);
		      tvDraws5.setTypeface(font);
		      btnClose.setTypeface(font);
		      
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
			    String currentDateandTime = sdf.format(new Date());
			    tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)+" "+currentDateandTime);
			    mImageFetcher.loadImage(paramCampaign.FullImageUrlSmall(), imgCampaign,false);
			    tvCampaignDesc.setText(paramCampaign.AgencyName);
			    
			    String strPreText = tvDraws5.getText().toString();
			    if(paramCampaign.VoucherExpireDate != 0){
				    LanguageSetting.SetLanguage(getApplicationContext());

			    	Date voucherExpireDate = new Date(paramCampaign.VoucherExpireDate*1000); 
			    	//ConvertToLocalTime
			    	voucherExpireDate.setHours(voucherExpireDate.getHours() - 7);
				    SimpleDateFormat format1 = new SimpleDateFormat("dd MMM yyyy"); 
				    String dateHuman = format1.format(new Date(voucherExpireDate.getTime()));
				    tvDraws5.setText(strPreText+" "+dateHuman);
			    }else{
			    	tvDraws5.setText(strPreText);
			    }

        	    btnClose.setOnClickListener(new OnClickListener() {
        	    @Override
        	    public void onClick(View v) {
        	    	dialogSerial.dismiss();
  
      	    	    getCampaign(paramCampaign.ID, false);
         	    	Uri uriThings = Uri.parse("content://someURI");
         	    	Intent intent = new Intent(null, uriThings);
         	    	setResult(RESULT_OK, intent);

        	  	  }
        	    });
        	    dialogSerial.show();	
        }
	}
    
	private void showDialogDealsGet() {
        if (!isFinishing()) {
		      final Dialog dialogSerial = new Dialog(this);
        	  dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	  dialogSerial.setContentView(R.layout.dialog_new_deals_get_bzbs);
        	  dialogSerial.setCancelable(false);
        	  
    		if(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 3) ||
    				(getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK) == 4) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),( int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 2) ) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 1) ) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1,window.getWindowManager().getDefaultDisplay().getHeight() * 1);
            }else {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            } 	
    		
	    	  ImageView imgCampaign =  (ImageView)dialogSerial.findViewById(R.id.imgCampaign);
		      TextView tvCampaignDesc =  (TextView)dialogSerial.findViewById(R.id.tvCampaignDesc);
		      TextView tvShowTimeRedeem =  (TextView)dialogSerial.findViewById(R.id.tvShowTimeRedeem);
		      TextView tvDealsGet1 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet1);
		      TextView tvDealsGet2 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet2);
		      TextView tvDealsGet3 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet3);
		      TextView tvDealsGet4 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet4);
		      TextView tvDealsGet5 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet5);
		      TextView tvDealsGet6 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet6);
		      TextView tvDealsGet7 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet7);
		      TextView tvDealsGet8 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet8);
		      TextView tvDealsGet9 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet9);
		       
              Button btnOK=(Button)dialogSerial.findViewById(R.id.btnOK);
              Button btnClose=(Button)dialogSerial.findViewById(R.id.btnClose);

      	      Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
	      	  Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
	      	  
	      	  
		      tvCampaignDesc.setTypeface(font_header); 
		      tvShowTimeRedeem.setTypeface(font); 
		      tvDealsGet1.setTypeface(font);
		      tvDealsGet2.setTypeface(font);
		      tvDealsGet3.setTypeface(font);
		      tvDealsGet4.setTypeface(font);
		      tvDealsGet5.setTypeface(font);
		      tvDealsGet6.setTypeface(font);
		      tvDealsGet7.setTypeface(font);
		      tvDealsGet8.setTypeface(font);
		      tvDealsGet9.setTypeface(font);
		      btnOK.setTypeface(font); 
		      btnClose.setTypeface(font);

		      
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
			    String currentDateandTime = sdf.format(new Date());
			    tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)+" "+currentDateandTime);
			    mImageFetcher.loadImage(paramCampaign.FullImageUrlSmall(), imgCampaign,false);
			    tvCampaignDesc.setText(paramCampaign.AgencyName);


        	    btnClose.setOnClickListener(new OnClickListener() {
        	    @Override
        	    public void onClick(View v) {
        	    	dialogSerial.dismiss();
  
      	    	    getCampaign(paramCampaign.ID, false);
                	    Uri uriThings = Uri.parse("content://someURI");
                	    Intent intent = new Intent(null, uriThings);
                	    setResult(RESULT_OK, intent);
        
        	  	  }
        	    });
        	    
        	    btnOK.setOnClickListener(new OnClickListener() {
        	    @Override
        	    public void onClick(View v) {
        	    	dialogSerial.dismiss();
        	      		gDialog = ProgressDialog.show(CampaignDetailBzBsActivity.this, "", getString(R.string.please_wait),true,true);	
        				String url = AppSetting.API_URL_BUZZEBEES+"api/campaign/"+paramCampaign.ID+"/use?token="+UserLogin.GetTokenBuzzeBees(getApplicationContext());
        				Log.i(TAG,"OK redeem url="+url.replaceAll("token=[^&]*", "token=***")); 
        				BuzzbeesRestClient.post(url,null,new PostUsedListener());
        	  	  }
        	    });
        	    
        	    dialogSerial.dismiss();
  
      	    	Uri uriThings = Uri.parse("content://someURI");
      	    	Intent intent = new Intent(null, uriThings);
      	    	setResult(RESULT_OK, intent);
        	    
        	    // redeem right away without showing the dialog
        	    btnOK.performClick();
        	    
        }
	}
	
	private void showDialogSentByPost() {
        if (!isFinishing()) {
        	if(gDialog != null){
        		gDialog.dismiss();
        	}
		      final Dialog dialogSerial = new Dialog(this);
        	  dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	  dialogSerial.setContentView(R.layout.dialog_new_sent_by_post_bzbs);
        	  dialogSerial.setCancelable(false);
        	  
    		if(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 3) ||
    				(getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK) == 4) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),( int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 2) ) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 1) ) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1,window.getWindowManager().getDefaultDisplay().getHeight() * 1);
            }else {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            } 	
    		
	    	  ImageView imgCampaign =  (ImageView)dialogSerial.findViewById(R.id.imgCampaign);
		      TextView tvCampaignDesc =  (TextView)dialogSerial.findViewById(R.id.tvCampaignDesc);
		      TextView tvShowTimeRedeem =  (TextView)dialogSerial.findViewById(R.id.tvShowTimeRedeem);
		      TextView tvSentByPost1 =  (TextView)dialogSerial.findViewById(R.id.tvSentByPost1);
		      TextView tvSentByPost2 =  (TextView)dialogSerial.findViewById(R.id.tvSentByPost2);
		      TextView tvSentByPost3 =  (TextView)dialogSerial.findViewById(R.id.tvSentByPost3);
		      TextView tvSentByPost4 =  (TextView)dialogSerial.findViewById(R.id.tvSentByPost4);
		      Button btnClose=(Button)dialogSerial.findViewById(R.id.btnClose);

      	      Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
	      	  Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
	      	  
	      	  
		      tvCampaignDesc.setTypeface(font_header); 
		      tvShowTimeRedeem.setTypeface(font); 
		      tvSentByPost1.setTypeface(font);
		      tvSentByPost2.setTypeface(font);
		      tvSentByPost3.setTypeface(font);
		      tvSentByPost4.setTypeface(font);
		      btnClose.setTypeface(font);

		      
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
			    String currentDateandTime = sdf.format(new Date());
			    tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)+" "+currentDateandTime);
			    mImageFetcher.loadImage(paramCampaign.FullImageUrlSmall(), imgCampaign,false);
			    tvCampaignDesc.setText(paramCampaign.AgencyName);


        	    btnClose.setOnClickListener(new OnClickListener() {
        	    @Override
        	    public void onClick(View v) {
        	    	dialogSerial.dismiss();
  
      	    	    getCampaign(paramCampaign.ID, false);
        	  	  }
        	    });
        	    dialogSerial.show();	
        }
	}
	
	private void showDialogError(String pError,boolean pIsShowCampaign) {
        if (!isFinishing()) {
		      final Dialog dialogSerial = new Dialog(this);
        	  dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	  dialogSerial.setContentView(R.layout.dialog_new_error_bzbs);
        	  dialogSerial.setCancelable(false);
        	  
    		if(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 3) ||
    				(getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK) == 4) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),( int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 2) ) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 1) ) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1,window.getWindowManager().getDefaultDisplay().getHeight() * 1);
            }else {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            } 	
    		
    		RelativeLayout LayoutHeader = (RelativeLayout)dialogSerial.findViewById(R.id.LayoutHeader);
	    	ImageView imgCampaign =  (ImageView)dialogSerial.findViewById(R.id.imgCampaign);
		    TextView tvCampaignDesc =  (TextView)dialogSerial.findViewById(R.id.tvCampaignDesc);
		    TextView tvError =  (TextView)dialogSerial.findViewById(R.id.tvError);
		    Button btnClose=(Button)dialogSerial.findViewById(R.id.btnClose);

      	    Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
	      	Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
	      	  
		    tvCampaignDesc.setTypeface(font_header); 
	        tvError.setTypeface(font);
		    btnClose.setTypeface(font);

		    if(pIsShowCampaign)
		    	LayoutHeader.setVisibility(View.VISIBLE);
		    else
		    	LayoutHeader.setVisibility(View.GONE);
		      
			mImageFetcher.loadImage(paramCampaign.FullImageUrlSmall(), imgCampaign,false);
			tvCampaignDesc.setText(paramCampaign.AgencyName);
		    tvError.setText(pError);

        	    btnClose.setOnClickListener(new OnClickListener() {
        	    @Override
        	    public void onClick(View v) {
        	    	dialogSerial.dismiss();
        	    	Uri uriThings = Uri.parse("content://someURI");
        	    	Intent intent = new Intent(null, uriThings);
        	    	setResult(RESULT_OK, intent);
        	  	  }
        	    });
        	    dialogSerial.show();	
        }
	}
	

	
	private void goBuyMarketPlace(CampaignView pCampain){
		
		if (gDialog!=null)
			gDialog.dismiss();
		
			if(pCampain!= null){
				if(!BBUtil.CtypeString(pCampain.Website).equals("")){
					String sUrl = "";

					try{
						sUrl = BBUtil.CtypeString(pCampain.Website);
						
						try{
							sUrl = sUrl.replaceAll("<uid>", UserLogin.GetFacebookUID(getApplicationContext()));
							DeviceHelper deviceHelper = new DeviceHelper(getApplicationContext()); 
							sUrl = sUrl.replaceAll("<deviceId>", deviceHelper.getDeviceId());
						}catch(Exception ex){}
						
						if (!sUrl.startsWith("https://") && !sUrl.startsWith("http://")) {
							sUrl = "http://" + sUrl;
						}
						
						if(!sUrl.contains("?")){
							sUrl = sUrl+"?token="+UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext())+"&return_url=bzbs_buy_return_url&header=false";
						}else{
							sUrl = sUrl+"&token="+UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext())+"&return_url=bzbs_buy_return_url&header=false";
						}
						
						sUrl = sUrl + "&locale=" + UserLogin.GetLocale(getApplicationContext());

						final Intent intent = new Intent(getApplicationContext(),WebViewBuyPointActivity.class);
						Log.i(TAG, "goBuyMarketPlace|url := "+sUrl.replaceAll("token=[^&]*", "token=***"));
						intent.putExtra("url", sUrl);
			      		startActivityForResult(intent, RC_WEBVIEW_BUY_POINT);
					} catch (Exception e){
						
					}
				}
			}
		}
	
	private void loadGallery() {
		String url = AppSetting.API_URL_BUZZEBEES+"api/campaign/"+paramCampaign.ID+"/gallery?token="+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
		Log.i(TAG,"(loadGallery)url="+url.replaceAll("token=[^&]*", "token=***"));
		BuzzbeesRestClient.get(url,null,new GetGalleryListener());
	}
	
	private AnimationSet inFromBottomAnimationSet() {
		AnimationSet animSet = new AnimationSet(true);           
		Animation inFromBottom = new TranslateAnimation(
		            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
		            0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
		            0.0f); 
		inFromBottom.setDuration(1000);    
		inFromBottom.setInterpolator(new AccelerateInterpolator());  
		animSet.addAnimation(inFromBottom);   
		return animSet;
	}
	
	private AnimationSet outToBottomAnimationSet(){
		AnimationSet animSetshow = new AnimationSet(true);           
		Animation outToBottom = new TranslateAnimation(
		            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
		            0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
		            1.0f);
		outToBottom.setDuration(1000);    
		outToBottom.setInterpolator(new AccelerateInterpolator());  
		animSetshow.addAnimation(outToBottom);     
		return animSetshow;
	}

	private void ShowTabInfo() {

		pbLoadingCampaign.postDelayed(new Runnable() {
		    public void run() {
				Animation inFromBottom = inFromBottomAnimationSet();
				inFromBottom.setFillEnabled(true);
				inFromBottom.setFillAfter(true);
				inFromBottom.setDuration(100);
				final RelativeLayout layoutInfoDetail = (RelativeLayout) findViewById(R.id.layoutInfoDetail);
				layoutInfoDetail.startAnimation(inFromBottom);
				layoutInfoDetail.setVisibility(View.VISIBLE);
				inFromBottom.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						gStateShowInfo = "SHOWING";
						layoutButtonInfo.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						gStateShowInfo = "VISIBLE";
						runOnUiThread(new Runnable() {
							public void run() {
								gCurrentTab = 1;
							}
						});
					}
				});
		    }
		}, 100);
	}

	private void HideTabInfo() {

		pbLoadingCampaign.postDelayed(new Runnable() {
		    public void run() {

				Animation outToBottom = outToBottomAnimationSet();
				outToBottom.setFillEnabled(true);
				outToBottom.setFillAfter(true);
				outToBottom.setDuration(100);

				final RelativeLayout layoutInfoDetail = (RelativeLayout) findViewById(R.id.layoutInfoDetail);
				layoutInfoDetail.startAnimation(outToBottom);

				outToBottom.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						gStateShowInfo = "HIDING";
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						gStateShowInfo = "GONE";
						runOnUiThread(new Runnable() {
							public void run() {
								gCurrentTab = 1;
								layoutInfoDetail.setVisibility(View.GONE);
								layoutButtonInfo.setVisibility(View.VISIBLE);
							}
						});
						runOnUiThread(new Runnable() {
							public void run() {
								if (gShowTab != null) {
									if (gShowTab.equals("Desc")) {

									} else if (gShowTab.equals("Cond")) {

									} else if (gShowTab.equals("Gall")) {
										ShowTabGall();
									}
									gShowTab = null;
								}
							}
						});
					}
				});
		    }
		}, 100);
	}

	private void ShowTabGall() {

		pbLoadingCampaign.postDelayed(new Runnable() {
		    public void run() {
				Animation inFromBottom = inFromBottomAnimationSet();
				inFromBottom.setFillEnabled(true);
				inFromBottom.setFillAfter(true);
				inFromBottom.setDuration(100);

				final RelativeLayout layoutGalleryDetail = (RelativeLayout) findViewById(R.id.layoutGalleryDetail);
				layoutGalleryDetail.startAnimation(inFromBottom);
				layoutGalleryDetail.setVisibility(View.VISIBLE);
				inFromBottom.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						gStateShowGall = "SHOWING";
						layoutButtonGallery.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						gStateShowGall = "VISIBLE";
						runOnUiThread(new Runnable() {
							public void run() {
								gCurrentTab = 4;
							}
						});

					}
				});
		    }
		}, 100);
	}

	private void HideTabGall() {

		pbLoadingCampaign.postDelayed(new Runnable() {
		    public void run() {
				Animation outToBottom = outToBottomAnimationSet();
				outToBottom.setFillEnabled(true);
				outToBottom.setFillAfter(true);
				outToBottom.setDuration(100);
				final RelativeLayout layoutGalleryDetail = (RelativeLayout) findViewById(R.id.layoutGalleryDetail);
				layoutGalleryDetail.startAnimation(outToBottom);
				outToBottom.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						gStateShowGall = "HIDING";
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						gStateShowGall = "GONE";
						runOnUiThread(new Runnable() {
							public void run() {
								gCurrentTab = 4;
								layoutGalleryDetail.setVisibility(View.GONE);
								layoutButtonGallery.setVisibility(View.VISIBLE);
							}
						});
						runOnUiThread(new Runnable() {
							public void run() {
								if (gShowTab != null) {
									if (gShowTab.equals("Desc")) {

									} else if (gShowTab.equals("Cond")) {

									} else if (gShowTab.equals("Info")) {
										ShowTabInfo();
									}
									gShowTab = null;
								}
							}
						});
					}
				});
		    }
		}, 100);
	}

	private boolean isPlayingAnimation() {
		return gStateShowInfo.equals("HIDING")
				|| gStateShowInfo.equals("SHOWING")
				|| gStateShowGall.equals("HIDING")
				|| gStateShowGall.equals("SHOWING");
	}

	private void PlayAnimationInfo() {
		if (!isPlayingAnimation()) {
			boolean isHiding = false;
			if (gStateShowGall != null
					&& gStateShowGall.equals("VISIBLE")) {
				isHiding = true;
				HideTabGall();
			}
			if (isHiding) {
				gShowTab = "Info";
			} else {
				if (gStateShowInfo != null) {
					if (gStateShowInfo.equals("GONE")) {
						ShowTabInfo();
					} else if (gStateShowInfo.equals("VISIBLE")) {
						HideTabInfo();
					}
				}
			}
		}
	}

	private void PlayAnimationGall() {
		if (!isPlayingAnimation()) {
			boolean isHiding = false;
			if (gStateShowInfo != null
					&& gStateShowInfo.equals("VISIBLE")) {
				isHiding = true;
				HideTabInfo();
			}
			if (isHiding) {
				gShowTab = "Gall";
			} else {
				if (gStateShowGall != null) {
					if (gStateShowGall.equals("GONE")) {
						ShowTabGall();
					} else if (gStateShowGall.equals("VISIBLE")) {
						HideTabGall();
					}
				}
			}
		}
	}

	private void playPointsAndBadge() {
		try {
			if (AppSetting.QUEUE_POINTS.size() > 0 && !AnimationPoint.IS_PLAYING) {
				Integer points = AppSetting.QUEUE_POINTS.remove();
				playPoint(points);
			}
		} catch (Exception e) {

		}
	}

	private void playPoint(final int points) {
		if (!AnimationPoint.IS_PLAYING) {
			AnimationPoint.IS_PLAYING = true;
			runOnUiThread(new Runnable() {
				public void run() {
					//UI
					gLayoutPoints = (RelativeLayout) findViewById(R.id.layoutPoints);
					gLayoutPoints.removeAllViews();
					LayoutInflater vi = (LayoutInflater) getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					View viewPoints = vi.inflate(R.layout.point_alert, null);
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

	private void processLikeAction() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (paramCampaign.IsLike) {
					paramCampaign.PeopleLike -= 1;
					paramCampaign.IsLike = false;
				} else {
					paramCampaign.PeopleLike += 1;
					paramCampaign.IsLike = true;
				}
				if (paramCampaign.PeopleLike < 0) {
					paramCampaign.PeopleLike = 0;
				}
				TextView tvLike = (TextView) findViewById(R.id.tvLike);
				tvLike.setText(BBUtil.formatK(paramCampaign.PeopleLike));
				ImageView imgLike = (ImageView) findViewById(R.id.imgLike);
				if (paramCampaign.IsLike) {
					BBUtil.setImageResource(imgLike, R.drawable.like_icon_gray_2x, getApplicationContext());
				} else {
					BBUtil.setImageResource(imgLike, R.drawable.like_icon_2x, getApplicationContext());
				}
				pbImgLike.setVisibility(View.GONE);
			}
		});
	}

	private void showCustominput() {
		String url = paramCampaign.CustomInput;
		url = url.replace("{campaign_id}", BBUtil.CtypeString(paramCampaign.ID));
		url = url.replace("{token}", UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext())).replace("{return_url}", "ais_return_url").replace("{cancel_url}", "ais_cancel_url");
		url = url.replace("{locale}", UserLogin.GetLocale(getApplicationContext()));
		url = url.replace("{user_id}", UserLogin.GetUserId(getApplicationContext()));

		// the url carries the user's token, so only the campaign id is logged
		Log.i(TAG, "showCustominput|campaignId := " + paramCampaign.ID);
		Intent intent = new Intent(getApplicationContext(), WebViewCustomInputActivity.class);
		try {
			if (url.startsWith("https://") || url.startsWith("http://")) {

			} else {
				url = "https://" + url;
			}

			if (url.contains("?")) {
				url += "&token=" + UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext());
			} else {
				url += "?token=" + UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext());
			}

		} catch (Exception ex) {
			Log.i(TAG, "Exception|showRedeem := " + ex.toString());
		}
		Log.i(TAG, "showCustominput|campaignId := " + paramCampaign.ID);
		intent.putExtra("url", url);
		startActivityForResult(intent, RC_WEBVIEW_CUSTOMINPUT);
	}

	private void doBuyPoint() {
		String url = AppSetting.API_URL_BUZZEBEES + "payment/buypoint.aspx?token=" + UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext()) + "&campaignId=" + paramCampaign.ID;
		Log.i(TAG, "doBuyPoint|campaignId := " + paramCampaign.ID);

		Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(openUrlIntent);
	}

	private void doShareCampaign() {
		if (cd.isConnectingToInternet()) {
			String token_fb = UserLogin.GetTokenFacebook(getApplicationContext());
			if (token_fb != null && !token_fb.equals("")) {
				CampaignView campaign = paramCampaign;
				Intent intent = new Intent(getBaseContext(), PostActivity.class);
				intent.putExtra("PAGE_MODE", 40);
				intent.putExtra("SHARE_CAMPAIGN", true);
				intent.putExtra("share_campaign", campaign);
				startActivity(intent);
			} else {
				showDialogError(getString(R.string.dialog_serial_label_only_ais), true);
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}
	}

/*
 * Decides what happens when a campaign is opened. It runs either an ad flow, which downloads a
 * video or every ad image before opening CampaignDetailAdBuzzActivity, or a redemption flow, which
 * checks points, profile data and campaign type. In the ad flow, doWatchAdd checks the Facebook
 * session permissions, starts an AsyncFileLoader and installs _progressHandler. That handler polls
 * the loader every 100 ms and drives the progress dialog built by onCreateDialog. On completion it
 * verifies the video or caches the image before moving on. Callbacks share paramCampaign,
 * _fileLoader, _progressHandler, gCurrentDownloadImageIndex and gIsShow, so a loader and handler
 * must exist before the first progress message is sent.
 */
	/**
	 * All work is posted to mHandler, so it runs on that handler's thread after the current
	 * message completes.
	 */
	private void doWatchAdd() {
		mHandler.post(new Runnable() {
			public void run() {
    			try{
    				if(paramCampaign != null && paramCampaign.campaignExtra != null && paramCampaign.campaignExtra.campaignExtraAd != null){
    					// The analytics view name joins ad type and campaign ID. For example, type
    					// "video" and ID 42 give "video_42".
    					mGaTracker.sendView(paramCampaign.campaignExtra.campaignExtraAd.Type+"_"+paramCampaign.ID);
    				}
    			} catch (Exception e) { }
				
    			Session session = Session.getActiveSession();
    	        List<String> permissions = session.getPermissions();

    	        // A missing permission triggers a request and ends this run. Only a call made when
    	        // both lists are already granted reaches the download logic.
    	        if (!permissions.containsAll(PERMISSIONS_READ_BzBs)) {
    	        	requestReadPermissionsBzBs(session);
    	            return;
    	        } else if (!permissions.containsAll(PERMISSIONS_PUBLISH_BzBs)) {	        	
    	        	requestPublishPermissionsBzBs(session);
    	        	return;
    	        } else {
					if(paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){

						// Expected byte size of the first ad item. A downloaded video counts as
						// complete only if its length equals this exactly.
						long lgFileSize =  BBUtil.CTypeLong(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Size);
						
				        if (Build.VERSION.SDK_INT > 9) {
				            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				            StrictMode.setThreadPolicy(policy);
				        }
						
						// Each message either stops (the loader was cancelled), finishes (the
						// loader status is FINISHED), or updates the bar and reschedules itself
						// 100 ms later. One message keeps a single polling chain alive.
						_progressHandler = new Handler() {
					        @Override
					        public void handleMessage(Message msg) {
					            super.handleMessage(msg);

					            if(_fileLoader.isCancelled()){
				            		_progressDialogDownload.dismiss();
					            	Log.d(TAG, "load canceled | msg " + msg);
					            } else {
					            	if(_fileLoader.getStatus() == AsyncTask.Status.FINISHED){
				                		_progressDialogDownload.dismiss();

				                		// A size mismatch is treated as a failed download. For
				                		// example, a declared Size of 1048576 with only 524288
				                		// bytes on disk leads to cancelLoad and the retry dialog
				                		// (id 1).
				                		if(getOutputFile().exists() && getOutputFile().length()>0 && getOutputFile().length() == lgFileSize){
				                			getCampaign(paramCampaign.ID, false);
					                		Intent intent = new Intent(getApplicationContext(),CampaignDetailAdBuzzActivity.class);
					                		paramCampaign.campaignExtra_video_download_uri = getPathOutputFile();
						    				intent.putExtra("campaign",paramCampaign);
						    				intent.putExtra("IsConditionPass",paramCampaign.IsConditionPass);
							  				startActivity(intent);

				                		} else {
				                			cancelLoad();
						            		showDialog(1);
				                		}
					            		
					            	} else {
				                		// download not done yet, but publish progress
					            		_progressDialogDownload.setProgress(_fileLoader.getLoadedBytePercent());
						                _progressHandler.sendEmptyMessageDelayed(0, 100);
					            	}
					            }
					        }
						};

						
						// A complete file from an earlier run is reused with no network access.
						// Its local path is stored on the campaign before it is passed on.
						if(getOutputFile().exists() && getOutputFile().length()>0 && getOutputFile().length() == lgFileSize){
	            			getCampaign(paramCampaign.ID, false);
	                		Intent intent = new Intent(getApplicationContext(),CampaignDetailAdBuzzActivity.class);
	                		paramCampaign.campaignExtra_video_download_uri = getPathOutputFile();
		    				intent.putExtra("campaign",paramCampaign);
			  				startActivity(intent);

		        		} else {

							// Connectivity is checked only when a download is actually needed.
							if(cd.isConnectingToInternet()){
								initFileLoader(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src);
			            		// The dialog is shown before setProgress so that
			            		// _progressDialogDownload already exists. The first message then
			            		// starts the polling loop.
			            		showDialog(0);
			            		
			            		
			            		_progressDialogDownload.setProgress(0);
				                _progressHandler.sendEmptyMessage(0);
				                								
			        	        
			                } else {
			                	showToast(getString(R.string.message_error_connection));
			                }
						}
 
					} else { //IMAGE ETC.
						
				        if (Build.VERSION.SDK_INT > 9) {
				            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				            StrictMode.setThreadPolicy(policy);
				        }
						
						_progressHandler = new Handler() {
					        @Override
					        public void handleMessage(Message msg) {
					            super.handleMessage(msg);

					            if(_fileLoader.isCancelled()){
				            		_progressDialogDownload.dismiss();
					            	Log.d(TAG, "load canceled | msg " + msg);
					            } else {
					            	if(_fileLoader.getStatus() == AsyncTask.Status.FINISHED){
					                	// When an image finishes, the URL at the tracked index
					                	// locates the hashed file written by initFileLoaderPIC.
					                	// The decoded bitmap is then added to the fetcher's cache
					                	// under that URL.
					                	String strSrc = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(gCurrentDownloadImageIndex).Src;
					                	Bitmap bitmap = Utils.showImage(getOutputFilePIC(strSrc).getAbsolutePath());
					                	mImageFetcher.addBitmapToCacheByHack(strSrc, bitmap);

					                	// Once every item is in the disk cache, the ad screen
					                	// opens. gIsShow blocks a second launch from a later poll.
					                	if(IsAllLoadFromCache() && !gIsShow) {
					                		gIsShow = true;
					                		Log.i(TAG,"CampaignDetailAdBuzzActivity");
					                		
					                		_progressDialogDownload.dismiss();
					                		
			                			    getCampaign(paramCampaign.ID, false);

			                				Intent intent = new Intent(getApplicationContext(),CampaignDetailAdBuzzActivity.class);
						    				intent.putExtra("campaign",paramCampaign);
						    				startActivity(intent);
					                		
					                	} else {
							        		// The first item still missing from the disk cache
							        		// starts a loader. _fileLoader and
							        		// gCurrentDownloadImageIndex hold it, and the handler
							        		// polls it and starts the next one when it finishes.
							        		for(int i=0;i<paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.size();i++){
							        			String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(i).Src;
							        			if(!mImageFetcher.isHasBitmapFromDiskCache(strUrl)){
								        			if(cd.isConnectingToInternet()){
								  		        		gCurrentDownloadImageIndex = i;
								  		        		initFileLoaderPIC(strUrl);								  		        		
								  			            showDialog(0);
								  			        	
								  			            _progressDialogDownload.setProgress(0);
								  			            _progressHandler.sendEmptyMessage(0);
								  			            
								  	            } else {
								            		showToast(getString(R.string.message_error_connection));
								            }					
							        				break;
							        			}
							        	    }
					                	}
				            		
					            	} else {
				                		// download not done yet, but publish progress
					                	_progressDialogDownload.setProgress(_fileLoader.getLoadedBytePercent());
					                	_progressHandler.sendEmptyMessageDelayed(0, 100);
					            	}
					            }
					        }
						};

		              	// For images, a fully cached set opens the ad screen at once. Otherwise
		              	// item 0 is downloaded first, and the handler's completion branch starts
		              	// the remaining items.
		              	if(cd.isConnectingToInternet()){
		                	
		                	if(IsAllLoadFromCache()){
			                	getCampaign(paramCampaign.ID,false);

			                	Intent intent = new Intent(getApplicationContext(),CampaignDetailAdBuzzActivity.class);
			    				intent.putExtra("campaign",paramCampaign);
			    				startActivity(intent);
								
		                	} else {
			                	if(cd.isConnectingToInternet()){
			                		gCurrentDownloadImageIndex = 0;
			                		String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(gCurrentDownloadImageIndex).Src;

			                		initFileLoaderPIC(strUrl);
			                		
				  		            showDialog(0);
				  		        	
				  		            _progressDialogDownload.setProgress(0);
				  		            _progressHandler.sendEmptyMessage(0);
				  		            
				  	            } else {
				            		showToast(getString(R.string.message_error_connection));
				            	}
		                	}
		                } else {
		                	showToast(getString(R.string.message_error_connection));
		                }

			        }
    	        }
			}
		});
	}
		

	/**
	 * Downloads the video to the path from getOutputFile and stores the started loader in
	 * _fileLoader.
	 */
	private void initFileLoader(String srcURL) {
		File outputFile = getOutputFile();
		_fileLoader = new AsyncFileLoader(srcURL, outputFile);
		_fileLoader.execute();
	}

	private String getPathOutputFile() {
		File outputFile = getOutputFile();
		return outputFile.getAbsolutePath();
	}

	/**
	 * A path is built only for "video" ads: external storage, then PATH_ROOT_FOLDER_SAVE_DATA,
	 * then AdVideo. For any other type the method returns null.
	 */
	private File getOutputFile() {
		File outputFile = null;
		
		if(paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){
			File downloadCache = Environment.getExternalStorageDirectory();
			File outputDir = new File(downloadCache.getAbsolutePath()+"/"+AppSetting.PATH_ROOT_FOLDER_SAVE_DATA+"/AdVideo");
			if (!outputDir.exists()) {
				outputDir.mkdir();
			}
			
			// The file name is the last URL segment. For example, ".../ads/promo.mp4" gives
			// "promo.mp4". The Caption is used only when the split yields fewer than two parts.
			String[] arrTemp = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src.split("/");
			String file_name = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Caption;
			
			if(arrTemp.length>=2)
				file_name = arrTemp[arrTemp.length-1]; //get file name

			if(!file_name.contains(".mp4"))
				file_name = file_name+file_name+".mp4"; //add mp4

			outputFile = new File(outputDir, file_name);

			Log.i(TAG, "vdo|outputFile.getAbsolutePath() = "+outputFile.getAbsolutePath());
			
		}
		
		return outputFile;
	}

	// true when every ad image is already in the disk cache (always true for video)
	private boolean IsAllLoadFromCache() {
		// Any single missing URL flips the result to false. An empty item list, or a video ad,
		// returns true.
		boolean blnNotFind = false;
		
		if(!paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){
			for(int i=0;i<paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.size();i++){
				String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(i).Src;
				if(!mImageFetcher.isHasBitmapFromDiskCache(strUrl)){
					blnNotFind = true;
				}
			}
		}
		
		return !blnNotFind;
	}

	/**
	 * Downloads an image into the fetcher's disk-cache directory under the fetcher's hashed name.
	 * This lets isHasBitmapFromDiskCache find it later by URL.
	 */
	private void initFileLoaderPIC(String srcURL) {
		File outputFile = getOutputFilePIC(srcURL);
		_fileLoader = new AsyncFileLoader(srcURL, outputFile);
		_fileLoader.execute();
	}

	/**
	 * Returns null for "video" ads. For images, the name comes from gethashKeyForDisk on the
	 * source URL, so it matches the fetcher's own cache layout.
	 */
	private File getOutputFilePIC(String strSrc) {
		File outputFile = null;
		
		if(!paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){
			File outputDir = mImageFetcher.getDiskCacheDir(getApplicationContext(), getString(R.string.app_name));
			if (!outputDir.exists()) {
				outputDir.mkdir();
			}
			
			String file_name = mImageFetcher.gethashKeyForDisk(strSrc);

			outputFile = new File(outputDir, file_name);

			Log.i(TAG, "pic|outputFile.getAbsolutePath() = "+outputFile.getAbsolutePath());
			
		}
		
		return outputFile;
	}

	/**
	 * Id 0 is the download progress dialog, id 1 is the retry prompt shown after a video size
	 * mismatch, and any other id yields null. Because Android caches each id's dialog, the fields
	 * are assigned only on the first showDialog for that id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			_progressDialogDownload = new ProgressDialog(this);
			_progressDialogDownload.setIcon(R.drawable.icon);
			_progressDialogDownload.setTitle(getString(R.string.campaign_detail_ad_download_file));
			_progressDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Back cannot dismiss the dialog. The Cancel button calls cancelLoad, and the next
			// poll sees isCancelled and stops the loop.
			_progressDialogDownload.setCancelable(false);
			
			
			_progressDialogDownload.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.campaign_detail_ad_btn_cancel), 			
	        		new DialogInterface.OnClickListener() {
	                	@Override
	                    public void onClick(DialogInterface dialog,	int which) {
	                        Log.d(TAG, "cancel");
	                        cancelLoad();
	                    }
	                });

			dialog = _progressDialogDownload;
			break;
			
		case 1:
			_progressDialogRetry = new ProgressDialog(this);
			_progressDialogRetry.setIcon(R.drawable.icon);
			_progressDialogRetry.setTitle(getString(R.string.campaign_detail_ad_download_file_again));
			_progressDialogRetry.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_progressDialogRetry.setCancelable(false);
			
			_progressDialogRetry.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.campaign_detail_ad_btn_again),
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog,	int which) {

			              	// Retry restarts the download and the existing _progressHandler
			              	// polling, with the progress bar reset to zero.
			              	if(cd.isConnectingToInternet()){
			              		if(paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){
			              			initFileLoader(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src);		              			
			              		} else {
			              			initFileLoader("");
			              		}
			              		
				  	            showDialog(0);
				  	        	
				  	            _progressDialogDownload.setProgress(0);
				  	            _progressHandler.sendEmptyMessage(0);
				  	            
				  	        } else {
				    	    	showToast(getString(R.string.message_error_connection));
				    	    }
	                    	
	                    }
	                });
			
			_progressDialogRetry.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.campaign_detail_ad_btn_cancel), 			
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							Log.d(TAG, "cancel");
			                cancelLoad();
						}
					});
			dialog = _progressDialogRetry;
			break;
			
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Interrupts the running loader if one exists. It does nothing when no download has started
	 * yet.
	 */
	private void cancelLoad() {
		if (_fileLoader != null) {
			_fileLoader.cancel(true);
		}
	}
	
	/**
	 * The redemption flow stops silently if the campaign is missing, has not passed its
	 * conditions, or has no Type. It then checks points, then the delivery profile, then
	 * dispatches on Type.
	 */
	private void doActionBzBs() {
		if(paramCampaign == null || !paramCampaign.IsConditionPass || paramCampaign.Type == null || (getApplicationContext() == null))
			return;
    	
		long lgPoints = UserLogin.GetPoints(getApplicationContext());

		Log.i(TAG,"#1:VAT");
		

		// A positive PointPerUnit requires strictly more points than the price. For example, price
		// "100" with a balance of 100 shows the buy-point dialog. A price of 0 skips this check.
		if(BBUtil.CTypeDouble(paramCampaign.PointPerUnit) > 0.00 && lgPoints <= BBUtil.CTypeDouble(paramCampaign.PointPerUnit)){
			
			showDialogBuyPoint();
			
		}else{	
		
		boolean IsGotoProfile = false;
		// Campaigns marked Delivered need a non-blank first name, last name and address. If any is
		// missing, the user is offered a move to ProfileSettingActivity instead of redeeming.
		if (BBUtil.CtypeBoolean(paramCampaign.Delivered)) {
			if((UserLogin.GetFirstName(getApplicationContext()) == null ||  UserLogin.GetFirstName(getApplicationContext()).trim().equals("")) 
					|| (UserLogin.GetLastName(getApplicationContext()) == null || UserLogin.GetLastName(getApplicationContext()).trim().equals("") )
					|| (UserLogin.GetAddress(getApplicationContext()) == null || UserLogin.GetAddress(getApplicationContext()).trim().equals("")) ) {
				IsGotoProfile = true;
			}
		}

		if (IsGotoProfile) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.purchasing_deal_free_command_4))
					.setMessage(getString(R.string.dialog_msg_address))
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface p_dialog, int id) {
									p_dialog.cancel();

									// Go to Profile Setting
									Intent intent = new Intent(getApplicationContext(),
											ProfileSettingActivity.class);
									startActivity(intent);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface p_dialog, int id) {
									p_dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
		
		// Type "8" with InterfaceDisplay "api" POSTs the user's token to the campaign's Website
		// URL. PointType "get" selects PostSubmitListener, and any other value selects
		// PostDealsGetListener. The "8"/"web" and "3" types go to doBuy(null).
		if (!paramCampaign.Type.equals("0")) {
			if (paramCampaign.Type.equals("8") && paramCampaign.InterfaceDisplay.equals("api")) {

	    		// The wait dialog is kept in gDialog while the POST is in flight. It can be
	    		// cancelled (the last argument is true).
	    		gDialog = ProgressDialog.show(CampaignDetailBzBsActivity.this, "",getString(R.string.please_wait), true, true);
	    		
	    		Log.i("OAT","ApiPointType= "+paramCampaign.PointType);
	    		
				String url = paramCampaign.Website;
	    		RequestParams params = new RequestParams();
			    params.put("token", UserLogin.GetTokenBuzzeBees(getApplicationContext()));	
	    		
				Log.i("OAT","url= "+url);
				Log.i("OAT","campaign= "+paramCampaign.ID);
				
		        if(paramCampaign.PointType.equals("get")){
		        	BuzzbeesRestClient.post(url, params, new PostSubmitListener());
		        } else {
		        	BuzzbeesRestClient.post(url, params, new PostDealsGetListener());
		        }
		            		
			} else 	if (paramCampaign.Type.equals("8") && paramCampaign.InterfaceDisplay.equals("web")) {
				doBuy(null);
			} else if (paramCampaign.Type.equals("3")){
				doBuy(null);
			} else if (paramCampaign.Type.equals("0")){
				showDialogConditionDraws();
			} else {
				showDialogConditionDealsGet();						
			}
		} else if (paramCampaign.Type.equals("3")) {
				showDialogConditionBuy();
		} else if (paramCampaign.Type.equals("0")){
				showDialogConditionDraws();
		} else {
			showDialogConditionDealsGet();
		}

		} //IF IsGotoProfile
		
		} //IF BUY POINT
		
	}

/*
 * Shows one campaign's detail screen and handles its buttons: a gallery adapter, like and unlike,
 * share, redeem, location, review, shopping basket and a fan-page link. Each action that needs the
 * server runs the same checks in order: connectivity through cd, then an AIS SIM, then whether the
 * user can redeem. When that last check fails, the action records a page mode, shows gDialog and
 * opens AuthLoginActivity. BuzzebeesAuthListener closes that loop: on success it posts getCampaign
 * for paramCampaign.ID, and on end it dismisses gDialog. showToast and the reload post through
 * mHandler, which the shown code assigns only in the gallery adapter's constructor, so an adapter
 * must exist before either runs.
 */
	/**
	 * Public methods taking a View fit the layout's onClick wiring; the tab and the plain button
	 * both run the same info animation.
	 */
	public void doTabInfo(View v) {
		PlayAnimationInfo();
	}

	public void doInfo(View v) {
		PlayAnimationInfo();
	}

	/**
	 * Adapts the campaign's gallery entries into rows that hold an image and an optional caption.
	 */
	private class CampaignGalleryAdapter extends BaseAdapter {
		private LayoutInflater gInflater;
		private ArrayList<MarketGalleryView> data;

		public CampaignGalleryAdapter(Context context,
				ArrayList<MarketGalleryView> d) {
			gInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			data = d;
			// Creates the activity's shared handler, which showToast and the post-login reload
			// depend on.
			mHandler = new Handler();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MarketGalleryView gallery = data.get(position);
			final ViewHolderMarketPlaceDetailGalleryRow holder;
			View view = convertView;
			// A new row is inflated when nothing is recycled or the recycled view carries no
			// holder tag; otherwise the holder's cached views are reused.
			if ((convertView == null) || (view.getTag() == null)) {
				view = gInflater.inflate(R.layout.campaign_detail_gallery_row,
						parent, false);
				holder = new ViewHolderMarketPlaceDetailGalleryRow();
				holder.imgCampaignGallery = (ImageView) view
						.findViewById(R.id.imgGallery);
				holder.tvCaption = (TextView) view.findViewById(R.id.tvCaption);
				view.setTag(holder);
			} else {
				holder = (ViewHolderMarketPlaceDetailGalleryRow) view.getTag();
			}
			
			try {
				Typeface font;
				// The font is loaded from assets on every row bind; any failure is ignored and the
				// caption keeps its default typeface.
				font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
				holder.tvCaption.setTypeface(font);
			} catch ( Exception ex) {
			}
			
			// for loadimage
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gImageWidth, gImageHeight);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			// Sets the starting size and centres the image horizontally, so the fetcher has a
			// sized target before layout.
			holder.imgCampaignGallery.setLayoutParams(params);
			mImageFetcher.loadImage(gallery.FullImageUrlLarge(),
					holder.imgCampaignGallery, false);

			// once measured, resize the image to a 3:2 ratio of its width
			holder.imgCampaignGallery.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){ 
			@Override 
			public void onGlobalLayout(){ 
				// Unregisters first, so the resize runs once per registration; the setLayoutParams
				// below triggers another layout pass that would otherwise call this again.
				holder.imgCampaignGallery.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
					int gLayoutImageWidth = 0;
					int gLayoutImageHeight = 0;
				 
					gLayoutImageWidth = holder.imgCampaignGallery.getMeasuredWidth();
					// Height is two thirds of the measured width with integer truncation, e.g. 600
					// gives 400 and 601 gives 400 (1202 / 3).
					gLayoutImageHeight = (gLayoutImageWidth*2)/3;
				
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
				
					params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					holder.imgCampaignGallery.setLayoutParams(params);
				 
				} 
			}); 

			// A null or empty caption hides the text view entirely (GONE), so it takes no space in
			// the row.
			if (!(gallery.Caption == null || gallery.Caption.equals(""))) {
				holder.tvCaption.setVisibility(View.VISIBLE);
				holder.tvCaption.setText(gallery.Caption);
			} else {
				holder.tvCaption.setVisibility(View.GONE);
			}

			return view;
		}

		private class ViewHolderMarketPlaceDetailGalleryRow {
			public ImageView imgCampaignGallery;
			public TextView tvCaption;
		}
	}
	

	public void doGallery(View v) {
		PlayAnimationGall();
	}

	public void doTabGallery(View v) {
		PlayAnimationGall();
	}

	public void doBuy(View v) {
		goBuyMarketPlace(paramCampaign);
	}

	public void doShareCampaign(View v) {
		// Facebook sharing is chosen when the login mode string is "1"; any other mode sends the
		// campaign to MainActivity instead.
		String strLoginMode = UserLogin.GetTypeLoginMode(getApplicationContext());
		
		if (cd.isConnectingToInternet()) {
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
				Log.i(TAG,"doShareCampaign|strLoginMode"+strLoginMode);
				if (strLoginMode.equals(String.valueOf(1))) {
					String tokenFB = UserLogin.GetTokenFacebook(getApplicationContext());
					// In Facebook mode a missing or empty token starts a login first (mode 6)
					// instead of sharing.
					if (tokenFB == null || tokenFB.equals("")) {
						this.gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 6;
						gDialog = ProgressDialog.show(this,
								"",
								getString(R.string.login_message_connecting_buzzebees_pleasewait),
								true,
								true);
						Intent intent = new Intent(this, AuthLoginActivity.class);
						intent.putExtra("pageMode", 0);
						startActivity(intent);				
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								CampaignView tmp_campaign = null;
								try {
									// Shares a clone of the campaign; if cloning throws, the
									// intent is still sent with a null campaign.
									tmp_campaign = (CampaignView) paramCampaign.clone();
								} catch (CloneNotSupportedException e1) {
									e1.printStackTrace();
								}
								
								Intent fbintent = new Intent( getBaseContext(), PostActivity.class);
								fbintent.putExtra("PAGE_MODE", 40);
								fbintent.putExtra("SHARE_CAMPAIGN", true);
								fbintent.putExtra("share_campaign", tmp_campaign );
								startActivity(fbintent);
							}

							
						});
					}
				} else{
					CampaignView tmp_campaign = null;
					try {
						tmp_campaign = (CampaignView) paramCampaign.clone();
					} catch (CloneNotSupportedException e1) {
						e1.printStackTrace();
					}
					// Non-Facebook modes open MainActivity with page mode 41 and the cloned
					// campaign.
					Intent fbintent = new Intent( this, MainActivity.class);
					fbintent.putExtra("campaign", tmp_campaign );
					fbintent.putExtra("PAGE_MODE", 41);
					startActivity(fbintent);		
				}
			} else {
				showToast(getString(R.string.dialog_serial_label_only_ais));
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}	
	}
	public void doMarketPlaceLocation(View v) {
		Intent intent = new Intent(getBaseContext(), Place2Activity.class);
		intent.putExtra("campaign", paramCampaign);
		startActivity(intent);
	}

	/**
	 * Toggles the like state after the connectivity, AIS SIM and redeem checks; if the user cannot
	 * redeem, it launches login with mode 5 instead.
	 */
	public void doLike(View v) {
		if (cd.isConnectingToInternet()) {
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
				if (UserLogin.GetCanRedeem(getApplicationContext())) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String token = UserLogin
									.GetTokenBuzzeBees(getApplicationContext());
							// Without a Buzzebees token no request is sent, and the AIS-only
							// message is shown.
							if (token == null || token.equals("")) {
								showToast(getString(R.string.dialog_serial_label_only_ais));
								return;
							}

							// The progress bar shows while the request is in flight;
							// DoLikeListener receives the target state (false to unlike, true to
							// like).
							pbImgLike.setVisibility(View.VISIBLE);

							String url = "";
							// The URL is the same for both states; an already liked campaign is
							// unliked with DELETE, otherwise it is liked with POST. The log lines
							// leave out the token.
							if (paramCampaign.IsLike) {
								url = AppSetting.API_URL_BUZZEBEES + "api/campaign/"+ paramCampaign.ID+ "/likes?token="+ token;
								Log.i(TAG,"(UNLIKE)url=" + AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes");
								BuzzbeesRestClient.delete(url, new DoLikeListener(false));
							} else {
								url = AppSetting.API_URL_BUZZEBEES + "api/campaign/"+ paramCampaign.ID+ "/likes?token="+ token;
								Log.i(TAG,"(LIKE)url=" + AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes");
								BuzzbeesRestClient.post(url, null,new DoLikeListener(true));
							}
						}

					});
				} else {
					this.gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 5;
					gDialog = ProgressDialog.show(this,
							"",
							getString(R.string.login_message_connecting_buzzebees_pleasewait),
							true,
							true);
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
	 * Same toggle as doLike, but with no SIM check; it returns silently on a missing token and
	 * shows an error dialog instead of launching login.
	 */
	private void doMarketLike() {
		if (cd.isConnectingToInternet()) {
			boolean IsCanRedeem = UserLogin.GetCanRedeem(getApplicationContext());
			Log.i(TAG, "IsCanRedeem := " + IsCanRedeem);
			if (IsCanRedeem) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String token = UserLogin
								.GetTokenBuzzeBees(getApplicationContext());
						if (token == null || token.equals("")) {
							return;
						}

						pbImgLike.setVisibility(View.VISIBLE);

						String url = "";
						if (paramCampaign.IsLike) {
							url = AppSetting.API_URL_BUZZEBEES + "api/campaign/"
									+ paramCampaign.ID + "/likes?token="
									+ token;
							Log.i(TAG, "(UNLIKE)url=" + AppSetting.API_URL_BUZZEBEES + "api/campaign/"
									+ paramCampaign.ID + "/likes");
							BuzzbeesRestClient.delete(url,
									new DoLikeListener(false));
						} else {
							url = AppSetting.API_URL_BUZZEBEES + "api/campaign/"
									+ paramCampaign.ID + "/likes?token="
									+ token;
							Log.i(TAG, "(LIKE)url=" + AppSetting.API_URL_BUZZEBEES + "api/campaign/"
									+ paramCampaign.ID + "/likes");
							BuzzbeesRestClient.post(url, null,
									new DoLikeListener(true));
						}
					}

				});
			} else {
				showDialogError(
						getString(R.string.dialog_serial_label_only_ais), true);
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}
	}

	public void doMarketPlaceReview(View v) {
		Intent intent = new Intent(getBaseContext(), MarketReviewActivity.class);
		intent.putExtra("campaign", paramCampaign);
		startActivity(intent);
	}


	/**
	 * Delegates to doAction with a null view; doAction never reads its View argument.
	 */
	public void doOTP(View v) {
		doAction(null);
	}

	
	public void doAction(View v) {
		if (cd.isConnectingToInternet()) {
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
				boolean IsCanRedeem = false;
				// Users who can redeem go straight to doActionBzBs; otherwise login is launched
				// with mode 4 and gDialog waits for the auth result.
				if (UserLogin.GetCanRedeem(getApplicationContext())) {
					IsCanRedeem = true;
				}
				if (IsCanRedeem) {
					Log.i(TAG,"#1:VAT-1");
					doActionBzBs();
				} else {
					Log.i(TAG,"#1:VAT-0");
					gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 4;
					gDialog = ProgressDialog.show(this,
							"",
							getString(R.string.login_message_connecting_buzzebees_pleasewait),
							true,
							true);
					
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
	 * Posting through mHandler lets callers on any thread show the toast; the final msg is
	 * captured for the Runnable.
	 */
	private void showToast(final String msg) {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(CampaignDetailBzBsActivity.this,msg, Toast.LENGTH_LONG);
				toast.show();
			}

		});
	}

	public void doShoppingBasket(View v) {
		// The basket page gets the special token plus fixed return_url and header parameters; the
		// log prints only the base path, without the token.
		String url = AppSetting.API_URL_BUZZEBEES+ "payment/ShoppingCart.aspx?token="+ UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext())+ "&return_url=bzbs_buy_return_url&header=false";
		Log.i(TAG, "doShoppingBasket|url := " + AppSetting.API_URL_BUZZEBEES + "payment/ShoppingCart.aspx");
		Intent i = new Intent(getApplicationContext(),WebViewBuyPointActivity.class);
		i.putExtra("url", url);
		this.startActivityForResult(i, RC_WEBVIEW_SHOPPING_BASKET);
	}

	/**
	 * Receives the Buzzebees login outcome started by the actions above and decides what the
	 * screen does next.
	 */
	private class BuzzebeesAuthListener implements AuthBzbsEvents.BzBsAuthListener {

		@Override
		public void onAuthBegin() {
			Log.i(TAG,"#1:VAT-5");
		}

		@Override
		public void onAuthSucceed(int pageMode, String nfcTasks) {
			Log.i(TAG,"#1:VAT-3");
			doActionBzBs_doShareCampaign_doMarketLike();
		}

		@Override
		public void onAuthBlankVersion() {
			// A blank version reply shows a dialog that closes the application.
			ResumeUtil.showDialogCloseAppication(getString(R.string.app_name),
					getString(R.string.buzzebees_error_message),
					CampaignDetailBzBsActivity.this);
		}

		@Override
		public void onAuthNotAllowUse() {
			ResumeUtil.showDialogAllowUse(getString(R.string.app_name),
					getString(R.string.allow_use_message),
					CampaignDetailBzBsActivity.this);
		}

		@Override
		public void onAuthHasNewVersion(int pageMode, String nfcTasks) {
			// A newer version is offered through showDialogHasNewVersion; pageMode is passed along
			// but not read there.
			showDialogHasNewVersion(pageMode);
		}

		@Override
		public void onAuthFail(String error) {
			showToast(getString(R.string.dialog_serial_label_only_ais));
		}

		@Override
		public void onAuthEnd() {
			// The null check covers an auth that ends when no progress dialog was shown from this
			// screen.
			if (gDialog != null) {
				gDialog.dismiss();
			}
		}
	}
	private void showDialogHasNewVersion(int pageMode) {
		// Skipped while the activity is finishing, since the dialog would need a window that is
		// going away.
		if (!isFinishing()) {
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_login_has_new_version);

			// Large, extra-large, normal and other sizes use 90% of the display width and 70% of
			// its height, e.g. 720x1280 gives 648x896; small screens use the full display.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
					(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth()*0.90), (int) (window.getWindowManager().getDefaultDisplay().getHeight()*0.70));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth()*0.90), (int) (window.getWindowManager().getDefaultDisplay().getHeight()*0.70));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth()*1, window.getWindowManager().getDefaultDisplay().getHeight()*1);
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth()*0.90), (int) (window.getWindowManager().getDefaultDisplay().getHeight()*0.70));
			}
			
			
			final TextView tvCondition = (TextView) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.tvCondition);
			final Button btnOK = (Button) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.btnOK);
			final Button btnClose = (Button) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.btnClose);
			// Only the OK button is visible, so from this dialog the user can only go to the
			// store.
			btnClose.setVisibility(View.GONE);
			
			// SET FONT
			try {
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
				tvCondition.setTypeface(font);
				btnOK.setTypeface(font);
				btnClose.setTypeface(font);
			} catch ( Exception x ) {
			}

			tvCondition.setText(getString(R.string.has_new_version_message));

			btnClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogSerial.dismiss();

					// The Close handler sets an OK result with a placeholder content Uri and then
					// reloads the campaign the same way a successful login does.
					Uri uri = Uri.parse("content://someURI");
					Intent it = new Intent(null, uri);
					setResult(RESULT_OK, it);
					
					Log.i(TAG,"#1:VAT-4");
					doActionBzBs_doShareCampaign_doMarketLike();
				}

			});

			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogSerial.dismiss();

					String appGooglePlayName = AppSetting.UriPlayStore;

					try {
						// Tries the store app's market scheme first; if no activity handles it,
						// falls back to the store's web page.
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ appGooglePlayName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ appGooglePlayName)));
					}
				}

			});

			dialogSerial.show();
		}
	}

	private void doActionBzBs_doShareCampaign_doMarketLike() {
		// Posted to mHandler so the reload runs on the handler's thread after the current callback
		// returns.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				getCampaign(paramCampaign.ID, true);
			}

		});
	}

	public void doGotoLikeFanPage(View v) {
		// Does nothing when there is no campaign or its FanPageId is empty.
		if (paramCampaign != null) {
			if (!paramCampaign.FanPageId.equals("")) {
				String likeUrl = "";
				try {
					// if installed Facebook
					likeUrl = "fb://page/" + paramCampaign.FanPageId;
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(likeUrl));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// if not installed
					likeUrl = "https://www.facebook.com/"+ paramCampaign.FanPageId;
					if (!likeUrl.startsWith("https://")&& !likeUrl.startsWith("http://")) {
						likeUrl = "http://" + likeUrl;
					}
					Intent openUrlIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(likeUrl));
					startActivity(openUrlIntent);
				}
			}
		}
	}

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
	 * Handles the reply to a like. It queues earned points, updates the stored rank, and ends with
	 * processLikeAction; a non-200 reply only hides the like progress bar.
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
	    				// processLikeAction runs on success and bad JSON; a non-200 reply only
	    				// hides the progress bar, so the like state is not flipped.
	    				processLikeAction();
					} 
	    			catch (Exception e){
	    				showToast("Like campaign error!");
	    				processLikeAction();
	    			}
		    	}
		    	else{
		    		showToast("Like campaign error!");
		    		runOnUiThread(new Runnable() {
		    			public void run() {
		    				pbImgLike.setVisibility(View.GONE);
		    			}
		    		});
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
