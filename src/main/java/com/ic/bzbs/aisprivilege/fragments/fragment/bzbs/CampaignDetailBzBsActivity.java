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
import com.ic.bzbs.aisprivilege.bean.NFCTag;
import com.ic.bzbs.aisprivilege.fragments.activity.MainActivity;
import com.ic.bzbs.aisprivilege.helper.LocalFileHelper;
import com.ic.bzbs.aisprivilege.util.AsyncFileLoader;
import com.ic.bzbs.aisprivilege.util.BBUtil;
import com.ic.bzbs.aisprivilege.util.ConnectionDetector;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import com.ic.bzbs.aisprivilege.util.OnDestroyView;
import com.ic.bzbs.aisprivilege.util.ResumeUtil;
import com.ic.bzbs.aisprivilege.util.StickerUtil;
import com.ic.bzbs.aisprivilege.util.http.BuzzbeesRestClient;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignDetailBzBsActivity  extends FragmentActivity {
    /**
     * Both permission lists come from AppSetting and are used as given in the permission requests
     * and in the check in onActivityResult.
     */
    private static final List<String> PERMISSIONS_PUBLISH_BzBs = AppSetting.Permissons_AIS_Publish_List;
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
	private ProgressDialog gDialog;
	private TextView gTvCommentCount, gTvLike;
	private RelativeLayout gLayoutPoints;
	private ImageView gImgLike, gImgComma1;
	private ImageView gImgCash1, gImgCash2, gImgCash3, gImgCash4;
	private ProgressBar pbLoadingCampaign,pbImgLike;
	private View footerListView;
	private ListView gListCampaignGallery;
	
	private ImageFetcher mImageFetcher;
	// default values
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
	private ArrayList<MarketGalleryView> gMarketGalleryView = new ArrayList<MarketGalleryView>(); 
	/**
	 * Saved and restored across recreation, and set back to 1 in onDestroy.
	 */
	private int gCurrentTab = 1;
	private int gSDK_INT=0;
	/**
	 * Set from the PAGE_MODE intent extra, defaulting to 0. The value 41 starts sharing in
	 * onCreate and changes what the back key does.
	 */
	private int gENUM_PAGE_MODE_MARKETPLACE_DETAIL=0;
	// view element
	private ImageView imgCampaign,imgRibbon,imgPoint,imgWebSite,imgFanpage,imgRedeem;
	private TextView tvHeader, tvCaption,tvDescription,tvDiscountNumber,tvPriceNumber,tvPointNumber,tvRemainNumber,tvTimeNumber,tvDelivery,tvTel,tvLocation,tvWebSite,tvRedeem,tvRedeemConditionAlter,etDescription,etCondition,lineWebSite,lineFanPage;
	private RelativeLayout layoutRight,layoutButtonBasket, layoutOTP, layoutRedeem, layoutTabInfo,layoutTabGallery,layoutWebSite,layoutFanpage, layoutConditionAlter;
	private RelativeLayout layoutButtonInfo,layoutButtonGallery  ;
	private ScrollView scrollMain;
	
	private int gScreenWidth=0;
	private int gScreenHeight=0;

	private TextView gTvInfoBuyPoint11,gTvInfoBuyPoint12,gTvInfoBuyPoint13,gTvInfoBuyPoint14,gTvInfoBuyPoint21,gTvInfoBuyPoint22,gTvInfoBuyPoint23,gTvInfoBuyPoint24,gTvInfoBuyPoint25
	,gTvInfoBuyPoint31,gTvInfoBuyPoint32,gTvInfoBuyPoint33,gTvInfoBuyPoint34,gTvInfoBuyPoint42,gTvInfoBuyPoint43,gTvInfoBuyPoint44;
	private TextView gTvline1,gTvline2,gTvline3,gTvline4;
	private RelativeLayout gLayoutInfoBuyPoint1,gLayoutInfoBuyPoint2,gLayoutInfoBuyPoint3,gLayoutInfoBuyPoint4;
	private View gincInfoBuyPoint;
	    
	/**
	 * These web view request codes, together with RC_PERMISSIONS and REAUTH_ACTIVITY_CODE, are all
	 * distinct, so each onActivityResult branch matches one caller.
	 */
	private int RC_WEBVIEW_CUSTOMINPUT = 10;
	private int RC_WEBVIEW_BUY_POINT = 21;
	private int RC_WEBVIEW_SHOPPING_BASKET = 25;
	
	/**
	 * When paramCampaignID is above zero it wins over paramCampaign.ID in every place that picks
	 * which campaign to load or cache.
	 */
	private int paramCampaignID = 0;
	private CampaignView paramCampaign;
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
	
	private boolean isShowAllInfoBuyPoint = false;
	private ImageView imgInfoBuyPoint41;
	private AsyncFileLoader _fileLoader;
	private Handler _progressHandler;
	private ProgressDialog _progressDialogRetry;
	private ProgressDialog _progressDialogDownload;
	
	private String gShowTab=null;
	private String gStateShowInfo="GONE";
	private String gStateShowGall="GONE";
	
	private RelativeLayout gLayoutRootOfPoints = null;

	private int gCurrentDownloadImageIndex = 0;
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
			final String ais_return_url = data.getStringExtra("ais_return_url");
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
	    	final String return_url = data.getStringExtra("bzbs_buy_return_url");
		    if (!return_url.toString().equals("")) {
		    	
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
}
