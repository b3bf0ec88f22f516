/*
 * Shows one campaign's detail screen and runs its redeem, book-seat, buy-link and share flows.
 * onCreate renders the campaign passed in the intent at once, then fetches a fresh copy by ID;
 * GetCampaignListener replaces paramCampaign with it and renders again with the redeem, share and
 * map sections enabled. Redeeming goes through a confirmation dialog, a SIM and login check, then
 * one of several paths picked by campaign Type, Website and CustomInput. Server redeem replies
 * reach PostBuyListener, which opens a serial dialog, a scratch screen or a beam screen. Those
 * screens and the web form report back through onActivityResult by request code, while location
 * fixes recenter the static map and a timer advances the image pager.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.event.AuthBzbsEvents;
import com.ic.bzbs.aisprivilege.util.AISUtil;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.activity.WebViewCustomInputActivity;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.CampaignGallery;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.bean.NFCTag;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.ConnectionDetector;
import ic.buzzebeeslib.util.DialogUtil;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.GPSTracker;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.PhoneManagerUtil;
import com.ic.bzbs.aisprivilege.util.ResumeUtil;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignDetailAISActivity extends FragmentActivity implements LocationListener
{
    private static String TAG = CampaignDetailAISActivity.class.getName();
    
    /**
     * Progress dialog shown by showRedeem while the redeem request runs. PostBuyListener dismisses
     * it on any response, and onAuthEnd dismisses it when it exists.
     */
    private ProgressDialog gDialog;
    private Handler mHandler;
    
    /**
     * The campaign on screen. It starts as the intent's 'campaign' extra, which may be null, and
     * GetCampaignListener replaces it with the server copy. Most UI and redeem methods need it to
     * be non-null when they run.
     */
    private Campaign paramCampaign;
    /**
     * The intent's 'campaign_id' extra. When it is greater than zero it is used for the server
     * fetch instead of the campaign's own ID.
     */
    private int paramCampaignID = 0;
    
    /**
     * Drives SlideImageTask. setUI_Pager creates it once and onDestroy cancels it.
     */
    private Timer gTimerPager;
    private ViewPager gPagerImageCampaign;
	/**
	 * Shared loader for the pager images, dialog images, category icon and static map. Its work is
	 * paused in onPause, resumed in onResume and its cache is closed in onDestroy.
	 */
	private ImageFetcher mImageFetcher;
	private static final String IMAGE_CACHE_DIR = "cache_market";
	
	/**
	 * Request codes that onActivityResult uses to tell apart results from the web form, the beam
	 * screen and the scratch screen.
	 */
	private int RC_WEBVIEW_CUSTOMINPUT = 10;
	
	private int RC_BEAM = 20;
	private int RC_SCRATCH = 30;
	
    /**
     * The redeem confirmation dialog, kept in a field so doShowDialogRedeem can dismiss an older
     * one and doRedeem can dismiss it after starting a redeem path.
     */
    private Dialog gDialogRedeemAIS;
    
    private GoogleAnalytics mGaInstance;
    /**
     * Analytics tracker used by GetCampaignListener for load timing, view events and fetch
     * failures.
     */
    private Tracker mGaTracker;
    
    /**
     * Location source chosen in onCreate. Its fixes land in onLocationChanged, which stores
     * gLastKnownLocation and redraws the map.
     */
    private LocationManager locationManager;
    private String provider;
    /**
     * The latest fix, when known, replaces the first place as the map center and as the center
     * passed to the nearby list.
     */
    private Location gLastKnownLocation;
    
    /**
     * Facebook lifecycle helper. Each activity lifecycle call is forwarded to it, and it delivers
     * share dialog results inside onActivityResult.
     */
    private UiLifecycleHelper uiHelper;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        ThemesUtil.onActivityCreateSetTheme(this);
        
        setContentView(R.layout.campaign_detail_ais);
        LanguageSetting.SetLanguage(getApplicationContext());
        
        mHandler = new Handler();
        
        // callback is a field initialiser, so it is already set when the helper is built here.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        
        ((LinearLayout)this.findViewById(R.id.layoutCenter)).setVisibility(View.GONE);    

		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    // Images are cached under IMAGE_CACHE_DIR, and addImageCache attaches that cache through
	    // the fragment manager.
	    ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f); // Set memory cache to 25% of app memory

        // Use half of the longest screen side as the max size when loading images
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Example: a 1080x1920 screen keeps height 1920, halves it to 960, and 960 is the size
        // passed to ImageFetcher.
        if(width > height) height = width;
        height = height / 2;

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(getApplicationContext(), height);
        mImageFetcher.setLoadingImage(R.drawable.t1_1);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);
        
    	mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
		mGaTracker = mGaInstance.getTracker(AppSetting.GA_TRACKING_ID);
		
		// These must run before anything is rendered, because initialParam fills paramCampaign and
		// paramCampaignID, which the branches below read.
		initialParam();
	    initialFont();
	    initialLayout();
	    initialEvent();
	    
	    // First render from the intent's campaign with isFromServer false. Redeem stays hidden and
	    // share stays invisible until the server copy arrives.
	    if(paramCampaign != null){
			setUI_Campaign(false);
	    }
	    // The explicit ID is used first. Otherwise the intent campaign's ID string is parsed,
	    // which throws NumberFormatException if it is not numeric. With neither value, nothing is
	    // fetched and layoutCenter stays hidden.
	    if(paramCampaignID > 0){
	    	getCampaign(paramCampaignID);
	    }else if(paramCampaign != null) {
	    	getCampaign(Integer.parseInt(paramCampaign.ID));
        } //end if
	    
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// getBestProvider with enabledOnly false can return a provider that is switched off. A
		// null last-known location only logs here, and later fixes arrive once onResume registers
		// for updates.
		provider = locationManager.getBestProvider(criteria, false);
		Location location = locationManager.getLastKnownLocation(provider);
		if (location != null) {
			Log.i(TAG, "Provider " + provider + " has been selected.");
			// Passing the cached fix through onLocationChanged sets gLastKnownLocation and draws
			// the map around it, provided a campaign is already set.
			onLocationChanged(location);
		} else {
			Log.i(TAG, "Location not available!");
		}
	    
    }//end onCreate

    @Override
    protected void onStart() {
        super.onStart();

    } //end onStart
    
    @Override 
    public void onResume() {
        super.onResume(); 
        
        uiHelper.onResume();
        
		// Asks for updates at most every 400 ms and after 1 m of movement. Each fix triggers
		// setUI_Map and a new static map request, and onPause removes the registration.
		locationManager.requestLocationUpdates(provider, 400, 1, this);
        
        // A new listener is added on each resume and all listeners are cleared on pause, so this
        // activity reacts to auth events, such as the post-login redeem, only while in the
        // foreground.
        AuthBzbsEvents.addAuthListener(new BuzzebeesAuthListener());
        
        mImageFetcher.setExitTasksEarly(false);
        
        ResumeUtil.callResume(getApplicationContext(), CampaignDetailAISActivity.this, false);
    } //end onResume

    @Override
    protected void onPause() {
        super.onPause();
        
        uiHelper.onPause();
        
        locationManager.removeUpdates(this);

        AuthBzbsEvents.clearAuthListener();
        
        // Lets background image work stop early while paused, and flushes the cache so loaded
        // images persist.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    } //end onPause

    @Override
    protected void onStop() {
        super.onStop();
        
    } //end onStop
    
    @Override 
    protected void onRestart() {
        super.onRestart();
        
    } //end onRestart

    public void onDestroy(){
        super.onDestroy();
        uiHelper.onDestroy();
        AuthBzbsEvents.removeAuthListener(new BuzzebeesAuthListener());
        // Cancels outstanding GET requests so a late campaign response is not handled after the
        // activity is gone.
        HttpCall.RQ_GET2_CANCEL();
        mImageFetcher.closeCache();
        // Stops the auto-slide timer, whose task would otherwise keep posting page changes to this
        // activity.
        if(gTimerPager != null){
        	gTimerPager.cancel();
        	gTimerPager = null;
        }
    } //end onDestroy
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      // Save UI state changes to the savedInstanceState.
      // This bundle will be passed to onCreate if the process is
      // killed and restarted.
      savedInstanceState.putBoolean("onSaveInstanceState", true);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
      savedInstanceState.containsKey("onSaveInstanceState");
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back first closes an open share panel instead of leaving. Any other key, or Back with
        // the panel hidden, goes to the default handling.
        boolean result=true;
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
        	RelativeLayout layoutShareButtonRoot1 = (RelativeLayout)this.findViewById(R.id.layoutShareButtonRoot1);
        	if(layoutShareButtonRoot1.getVisibility() == View.VISIBLE){
        		ShareHide();
        	}else{
	            result= super.onKeyDown(keyCode, event);
        	}
        }
        else
        {
            result= super.onKeyDown(keyCode, event);
        }
        return result;
    } // onKeyDown
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Every result is offered to the Facebook helper first. The callback below only fires for
		// a tracked share dialog call, and the request code is then matched below in any case.
		uiHelper.onActivityResult(requestCode, resultCode, intent, new FacebookDialog.Callback() {
		    @Override
		    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
		    }

		    @Override
		    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		    	String post_id = "";
		    	// Takes the value of any key that contains 'post_id'. If several keys match, the
		    	// last one iterated wins.
		    	if(data != null){
		    		Set<String> keys = data.keySet();
		    	    Iterator<String> it = keys.iterator();
		    	    String key;
		    	    while (it.hasNext())
		    	    {
		    	        key = it.next();
		    	        if(key != null){
		    	        		if(key.toString().contains("post_id"))
		    	        		{
		    	        			post_id = data.get(key).toString();
		    	        		}
		    	        }
		    	    } //end while		    		
		    	}
		        
		    	// With no post id, a synthetic id is used, e.g. share_campaign_123 for campaign
		    	// 123, so a point request is still sent whenever a login token exists.
		    	if(post_id == null || post_id.equals("")) {post_id = "share_campaign_" + paramCampaign.ID;}
		        LogUtil.LogI(TAG, "post_id:" + post_id);

		        if(post_id != null && !post_id.equals(""))
		    	{
		        	// Without a stored token no request is made and no points are shown.
		        	String tokenBzBs = UserLogin.GetTokenBuzzeBees(getApplicationContext());
			    	if(tokenBzBs != null && !tokenBzBs.equals(""))
			    	{
			    		ArrayList<InputItem> params = new ArrayList<InputItem>();	
			        	params.add(new InputItem("post_id", post_id));
						
				    	String strUrl = new StringBuilder(AppSetting.API_URL_BUZZEBEES).append("api/facebook/share?token=").append(tokenBzBs).toString();
				    	LogUtil.LogI(TAG, "(call for point)post_id:" + post_id);

						// FacebookSharePointListener shows the points awarded for the share.
						HttpCall.RQ_POST(strUrl, params, new FacebookSharePointListener(CampaignDetailAISActivity.this, mHandler), null);
			    	} //end if
		    	} //end if

		    }
		}); //end facebook

		// The web form returns a 'bzbs_return_url' extra, the same name that showCustominput and
		// showCustominputBookSeat put into the {return_url} placeholder. Its value is passed to
		// showRedeem as extra query text for the redeem call. This branch does not check
		// resultCode, and errors from showRedeem are dropped.
		if(requestCode == RC_WEBVIEW_CUSTOMINPUT)
		{
			String ais_return_url = (intent != null ? intent.getStringExtra("bzbs_return_url") : null);
			if(ais_return_url != null && !ais_return_url.trim().equals("")){
				try{
					showRedeem(ais_return_url);
				}catch(Exception ex){
					
				}
			} //end if
		}else if (resultCode == RESULT_OK && requestCode == RC_BEAM){
			NFCTag objNextNFCTag = (NFCTag) intent.getSerializableExtra("NextNFCTag");
			if(objNextNFCTag != null)
			{
				// no follow-up action is taken for the next tag here
				if(objNextNFCTag.ActionName.toLowerCase().equals("Status".toLowerCase())){
				}else if (objNextNFCTag.ActionName.toLowerCase().equals("Share".toLowerCase())){
				}else if (objNextNFCTag.ActionName.toLowerCase().equals("CheckIn".toLowerCase())){
				}else if (objNextNFCTag.ActionName.toLowerCase().equals("ReDeem".toLowerCase())){
				}
			} //end if
		}
		else if (resultCode == RESULT_OK && requestCode == RC_SCRATCH){
			// The scratch screen hands back the values PostBuyListener gave it, and the serial
			// dialog then shows them.
			String privilegeMessage = (intent.getStringExtra("privilegeMessage"));
			boolean IsShowPrivilegeMessage = (intent.getBooleanExtra("IsShowPrivilegeMessage", true));
			String redeemDateString = (intent.getStringExtra("RedeemDate"));
			doShowDialogSerialAIS(privilegeMessage, IsShowPrivilegeMessage, redeemDateString);
		} //end scratch
    } //end onActivityResult
	
	private void initialParam()
	{
        Intent intent = getIntent();
        // Missing extras give 0 and null, and onCreate checks both before fetching or rendering.
        paramCampaignID = Integer.valueOf(intent.getIntExtra("campaign_id", 0));
        paramCampaign = (Campaign)intent.getSerializableExtra("campaign");
	} //end initialParam()

    private void initialFont(){
    	// Applies the app font to each text view that setUI_Campaign and the share panel fill.
    	// Some calls pass two extra int arguments through to FontUtil.
    	FontUtil.SetFontDefault(((TextView)this.findViewById(R.id.tvPageHeader)), getApplicationContext(), 2, 1);
    	FontUtil.SetFontDefault(((TextView)this.findViewById(R.id.tvRedeemConditionAlert)), getApplicationContext());
    	FontUtil.SetFontDefault(((TextView)this.findViewById(R.id.tvRedeem)), getApplicationContext());
    	FontUtil.SetFontDefault(((TextView)this.findViewById(R.id.tvBookSeat)), getApplicationContext());

    	FontUtil.SetFontDefault(((TextView)this.findViewById(R.id.tvRedeemBookSeat)), getApplicationContext());
    	FontUtil.SetFontDefault(((TextView)this.findViewById(R.id.tvAgencyName)), getApplicationContext());
    	FontUtil.SetFontDefault(((TextView)this.findViewById(R.id.tvCampaignName)), getApplicationContext());
    	FontUtil.SetFontDefault(((TextView)this.findViewById(R.id.tvSerenade)), getApplicationContext());
    	FontUtil.SetFontDefault(((TextView)this.findViewById(R.id.tvExpire)), getApplicationContext(), -1, 0);
    	FontUtil.SetFontDefault(((TextView)this.findViewById(R.id.tvDetailCaption)), getApplicationContext(), 2, 1);
    	FontUtil.SetFontDefault(((TextView)this.findViewById(R.id.tvDetail)), getApplicationContext());
    	FontUtil.SetFontDefault(((TextView)this.findViewById(R.id.tvConditionCaption)), getApplicationContext(), 2, 1);
    	FontUtil.SetFontDefault(((TextView)this.findViewById(R.id.tvCondition)), getApplicationContext());
    	FontUtil.SetFontDefault(((TextView)this.findViewById(R.id.tvMapCaption)), getApplicationContext(), 2, 1);
    	
    	FontUtil.SetFontDefault(((TextView)this.findViewById(R.id.tvShareFacebook)), getApplicationContext(), 2, 0);
    	FontUtil.SetFontDefault(((TextView)this.findViewById(R.id.tvShareCancel)), getApplicationContext(), 2, 1);
    }//end initialFont
    
    private void initialLayout()
    {
    } //end initialLayout()
    
    private void initialEvent()
    {
    	// The share panel's root consumes every touch, so while it is visible taps do not reach
    	// the content underneath.
    	RelativeLayout layoutShareButtonRoot1 = (RelativeLayout)findViewById(R.id.layoutShareButtonRoot1);
    	layoutShareButtonRoot1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
    	});
    	
    	ImageView imgMap = (ImageView)this.findViewById(R.id.imgMap);
    	imgMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Opens the nearby list for this campaign. The lat and lon extras are added only
				// when the campaign has places, using the last known location if there is one and
				// the first place otherwise.
				Intent intent = new Intent(getApplicationContext(), CampaignListAISNearbyFragmentActivity.class);
				intent.putExtra("campaign", paramCampaign);
				intent.putExtra("campaign_id", Integer.parseInt(paramCampaign.ID));
				intent.putExtra("campaign_name", paramCampaign.Name);
				intent.putExtra("category_id", paramCampaign.CategoryID);
				if(paramCampaign.PlaceLocations.size() > 0){
					double centerLat = paramCampaign.PlaceLocations.get(0).Latitude;
					double centerLon = paramCampaign.PlaceLocations.get(0).Longitude;
					if(gLastKnownLocation != null)
					{ 
						centerLat = gLastKnownLocation.getLatitude(); 
						centerLon = gLastKnownLocation.getLongitude();
					}
					intent.putExtra("lat", centerLat);
					intent.putExtra("lon", centerLon);
				}
				startActivity(intent);
			}
    	});

    }//end initialEvent

	public void doMoreDetail(View v){
		if(paramCampaign != null) {
			// Type '3' with a Website skips the confirmation dialog and opens the buy link
			// directly. Every other campaign goes through the redeem dialog.
			if(paramCampaign.Type.equals("3") && (paramCampaign.Website != null && !paramCampaign.Website.equals(""))){	//goto web browser
				try{
					showBuy();
				}catch(Exception ex){}
			} else {
				doShowDialogRedeem(v);
			} //end if
		}//end if
	}

	public void doBookSeat(View v){
		try{
			// Errors from building or starting the book-seat web form are dropped silently.
			showCustominputBookSeat();
		}catch(Exception ex){}
	}
	
	public void doShowDialogRedeem(View v){
		// An older redeem dialog is dismissed first, so only one is open at a time.
		if(gDialogRedeemAIS != null) {
			gDialogRedeemAIS.dismiss();
			gDialogRedeemAIS = null;
		}
		gDialogRedeemAIS = new Dialog(CampaignDetailAISActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		gDialogRedeemAIS.requestWindowFeature(Window.FEATURE_NO_TITLE);
		gDialogRedeemAIS.setContentView(R.layout.dialog_redeem_ais);
	    FontUtil.SetFontDefault(((TextView)gDialogRedeemAIS.findViewById(R.id.tvDialogHeader)), getApplicationContext(), 2, 1);
	    FontUtil.SetFontDefault(((TextView)gDialogRedeemAIS.findViewById(R.id.tvAgencyName)), getApplicationContext());
	    FontUtil.SetFontDefault(((TextView)gDialogRedeemAIS.findViewById(R.id.tvCampaignName)), getApplicationContext());
	    FontUtil.SetFontDefault(((TextView)gDialogRedeemAIS.findViewById(R.id.tvExpireCaption)), getApplicationContext(), -2, 0);
	    FontUtil.SetFontDefault(((TextView)gDialogRedeemAIS.findViewById(R.id.tvExpire)), getApplicationContext());
	    FontUtil.SetFontDefault(((TextView)gDialogRedeemAIS.findViewById(R.id.tvRedeemAgree)), getApplicationContext());
	    FontUtil.SetFontDefault(((TextView)gDialogRedeemAIS.findViewById(R.id.tvRedeem)), getApplicationContext(), 4, 1);
	    FontUtil.SetFontDefault(((TextView)gDialogRedeemAIS.findViewById(R.id.tvRedeemCancel)), getApplicationContext(), 4, 1);
	    
	    TextView tvDialogHeader = (TextView)gDialogRedeemAIS.findViewById(R.id.tvDialogHeader);
	    ImageView imgCampaign = (ImageView)gDialogRedeemAIS.findViewById(R.id.imgCampaign);
	    TextView tvAgencyName = (TextView)gDialogRedeemAIS.findViewById(R.id.tvAgencyName);
	    TextView tvCampaignName = (TextView)gDialogRedeemAIS.findViewById(R.id.tvCampaignName);
	    TextView tvRedeemAgree = (TextView)gDialogRedeemAIS.findViewById(R.id.tvRedeemAgree);
	    TextView tvExpireCaption = (TextView)gDialogRedeemAIS.findViewById(R.id.tvExpireCaption);
	    TextView tvExpire = (TextView)gDialogRedeemAIS.findViewById(R.id.tvExpire);
	    TextView tvRedeem = (TextView)gDialogRedeemAIS.findViewById(R.id.tvRedeem);
	    

	    tvDialogHeader.setText(paramCampaign.AgencyName);
	    tvAgencyName.setText(paramCampaign.AgencyName);
	    tvCampaignName.setText(paramCampaign.Name);
	    tvRedeemAgree.setText(this.paramCampaign.Condition);
	    tvExpireCaption.setText(getString(R.string.string_ending_period));
	    // The button reads as registration when the campaign has a CustomInput form, which matches
	    // the CustomInput path in doRedeem.
	    if(this.paramCampaign.CustomInput != null && !this.paramCampaign.CustomInput.equals("")) {
	    	tvRedeem.setText(getString(R.string.campaign_detail_button_registration));
	    }else {
	    	tvRedeem.setText(getString(R.string.campaign_detail_button_redeem)); 
	    }
	    
    	Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", LanguageSetting.GetLocale(getApplicationContext()));
		// ExpireDate is in seconds. The zone's raw offset in milliseconds is turned into seconds
		// and subtracted before scaling back to milliseconds. Example: in a +7 h zone the raw
		// offset is 25200000 ms, so 25200 s are removed. The formatter then adds the offset back,
		// so the stored value is shown as if it were UTC. getRawOffset leaves out daylight saving.
		String strExpireDate = dateFormat.format(new Date((BBUtil.CTypeLong(paramCampaign.ExpireDate) - (tz.getRawOffset() / 1000 )) * 1000L));
		tvExpire.setText(strExpireDate);
	
	    mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(), imgCampaign, null, R.drawable.bz_image_loading_600x400, false);
	    
	    RelativeLayout layoutRedeem = (RelativeLayout)gDialogRedeemAIS.findViewById(R.id.layoutRedeem);
		layoutRedeem.setOnClickListener(new View.OnClickListener() {
							
			public void onClick(View v)
			{
				// Checks run in order: connectivity, then an AIS SIM through PhoneManagerUtil,
				// then the stored can-redeem flag. The first two failures show a toast, while a
				// failed flag opens AuthLoginActivity with pageMode 1.
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());//Detect internet connection
				if (cd.isConnectingToInternet()) {
						Boolean isSimAIS = PhoneManagerUtil.IsSimAIS(getApplicationContext());
						if(isSimAIS){
							boolean IsCanRedeem = false;
							if(UserLogin.GetCanRedeem(getApplicationContext())){
								IsCanRedeem = true;
							}
							
							if(IsCanRedeem){
								doRedeem();
							}else{
				    			// pageMode 1 comes back through
				    			// BuzzebeesAuthListener.onAuthSucceed, which calls doRedeem once
				    			// login succeeds while this activity is resumed.
				    			Intent intent = new Intent(CampaignDetailAISActivity.this, AuthLoginActivity.class);
								intent.putExtra("pageMode", 1);
								startActivity(intent);
							}
						}else{
							showToast(getString(R.string.dialog_serial_label_only_ais));
						}
				} else {
					showToast(getString(R.string.message_error_connection));
				} //end if
				
				
			} //end onclick
			
		});//end layoutRedeem
		
		
	    RelativeLayout layoutRedeemCancel = (RelativeLayout)gDialogRedeemAIS.findViewById(R.id.layoutRedeemCancel);
		layoutRedeemCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				gDialogRedeemAIS.dismiss();
			}
		});//end layoutRedeemCancel
	    
		gDialogRedeemAIS.show();
	}//end doShowDialogRedeem
	
	
	private void doRedeem()
	{
		// Path order matters. Type '7' redeems directly, then a Website opens the buy link, then a
		// CustomInput opens the web form, and otherwise the server redeem runs. Each dismiss
		// follows its call, so if the call throws, the dialog stays open and the error is dropped.
		if(paramCampaign.Type.equals("7")){
			try{
    			showRedeem(null);
    			gDialogRedeemAIS.dismiss();	
			}catch(Exception ex){}
		}else if(paramCampaign != null && paramCampaign.Website != null && !paramCampaign.Website.equals("")){	//goto web browser
			try{
				showBuy();
				gDialogRedeemAIS.dismiss();
			}catch(Exception ex){}
		}else if(paramCampaign.CustomInput != null && !paramCampaign.CustomInput.equals("")) {
			try{
				showCustominput();
	    		gDialogRedeemAIS.dismiss();
			}catch (Exception ex){
				
			}
		}else{
			try{
				showRedeem(null);
	    		gDialogRedeemAIS.dismiss();
			}catch(Exception ex){}
		}//end if
	}//end doRedeem
	
	private void showBuy() throws Exception{
        try {
        	if(paramCampaign != null && (paramCampaign.Website != null && !paramCampaign.Website.equals(""))){
	        	String url = BBUtil.CtypeString(paramCampaign.Website);
	        	if(!url.startsWith("https://") && !url.startsWith("http://")){
	        	   url = "http://" + url;
	        	}
	        	
	        	if(url.contains("?")){
	        		url = url + "&token=" + UserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext());
	        	}else{
	        		url = url + "?token=" + UserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext());
	        	}
	        	
	        	Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        	startActivity(openUrlIntent);
        	}
        }catch (Exception ex) {
        	throw ex;
        } //end try
	}
	
	private void showCustominput() throws Exception{
        try {
        	
        	// CustomInput is a URL template. {campaign_id}, {token}, {locale} and {user_id} get
        	// real values, while {return_url} and {cancel_url} get the fixed names
        	// 'bzbs_return_url' and 'ais_cancel_url'.
        	String url = paramCampaign.CustomInput;
        	
        	url = url.replace("{campaign_id}", BBUtil.CtypeString(paramCampaign.ID));
        	url = url.replace("{token}", UserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext())).replace("{return_url}", "bzbs_return_url").replace("{cancel_url}", "ais_cancel_url");
        	url = url.replace("{locale}", UserLogin.GetLocale(getApplicationContext()));
        	url = url.replace("{user_id}", UserLogin.GetUserId(getApplicationContext()));
        	
        	Intent intent = new Intent(getApplicationContext(), WebViewCustomInputActivity.class);
    		try {
    	        // After the template is filled, the token is appended once more as a query
    	        // parameter, so it is present even when the template had no {token}. A failure
    	        // here is only logged, and the URL built so far is still opened.
    	        if(!url.startsWith("https://") && !url.startsWith("http://")){
    	            url = "http://" + url;
    	        } //end if
    	        
    	        if(url.contains("?")){
	        		url = url + "&token=" + UserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext());
	        	}else{
	        		url = url + "?token=" + UserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext());
	        	}
    	        
    		} catch (Exception e) {
    			Log.i(TAG, "Exception|showRedeem := " + e.toString());
    		} //end try
    		
    		intent.putExtra("url", url);
    		// The form's result comes back under RC_WEBVIEW_CUSTOMINPUT, where a returned
    		// 'bzbs_return_url' starts the redeem.
    		startActivityForResult(intent, RC_WEBVIEW_CUSTOMINPUT);
        }catch (Exception ex) {
        	throw ex;
        } //end try
	}
	
	private void showCustominputBookSeat() throws Exception{
        try {
        	
        	// Book seat uses Website as its template, unlike showCustominput. Each value lookup
        	// has its own try, so a failing lookup only blanks its own placeholder and the page
        	// still opens.
        	String url = paramCampaign.Website;
        	
        	url = url.replace("{campaign_id}", BBUtil.CtypeString(paramCampaign.ID));
        	
        	try
        	{
        		url = url.replace("{token}", UserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext()));
        	}catch(Exception ex){ url = url.replace("{token}", ""); }
        	
        	url = url.replace("{return_url}", "bzbs_return_url").replace("{cancel_url}", "ais_cancel_url");
        	
        	try
        	{
        		url = url.replace("{locale}", UserLogin.GetLocale(getApplicationContext()));
        	}catch(Exception ex){ url = url.replace("{locale}", ""); }
        	
        	try
        	{
        		url = url.replace("{user_id}", UserLogin.GetUserId(getApplicationContext()));
        	}catch(Exception ex){ url = url.replace("{user_id}", ""); }
        	
        	try
        	{
        		// The entered phone number wins over the shown one. Either is URL-encoded as UTF-8
        		// because it goes into a query string.
        		if(!UserLogin.GetPhoneNumberInput(getApplicationContext()).equals("")){
        			url = url.replace("{mobileno}", URLEncoder.encode(UserLogin.GetPhoneNumberInput(getApplicationContext()), "UTF-8"));
        		}else{
        			url = url.replace("{mobileno}", URLEncoder.encode(UserLogin.GetPhoneNumberShow(getApplicationContext()), "UTF-8"));
        		}
        	}catch(Exception ex){ url = url.replace("{mobileno}", ""); }
        	
        	Intent intent = new Intent(getApplicationContext(), WebViewCustomInputActivity.class);
    		try {
    	        if(!url.startsWith("https://") && !url.startsWith("http://")){
    	            url = "http://" + url;
    	        } //end if
    	        
    	        if(url.contains("?")){
	        		url = url + "&token=" + UserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext());
	        	}else{
	        		url = url + "?token=" + UserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext());
	        	}
    	        
    		} catch (Exception e) {
    			Log.i(TAG, "Exception|showRedeem := " + e.toString());
    		} //end try
    		
    		intent.putExtra("url", url);
    		startActivityForResult(intent, RC_WEBVIEW_CUSTOMINPUT);
        }catch (Exception ex) {
        	throw ex;
        } //end try
	}
	
	private void showRedeem(String pCustomInput) throws Exception{
        try {
			// Shown before the request and dismissed by PostBuyListener, or below on failure. The
			// last two arguments make it indeterminate and cancelable by the user.
			gDialog = ProgressDialog.show(this, "",  getString(R.string.please_wait), true, true);
			String currentCenter = "";
	        // When GPS is available the center is 'lat,lon'. Otherwise a settings prompt is shown
	        // and the request goes on without a center.
	        GPSTracker gps = new GPSTracker(this);
	        // check if GPS enabled        
	        if(gps.canGetLocation()){
	        	currentCenter = String.valueOf(gps.getLatitude()) + "," + String.valueOf(gps.getLongitude());
	            gps.stopUsingGPS();
	        }else{
	            gps.showSettingsAlert();
	        }//end if
	        
        	String url = "";
        	// pCustomInput is appended raw after '&', so it must already be query-string text. The
        	// value returned by the web form is used as is.
        	if(pCustomInput != null && !pCustomInput.equals("")) {
        		String strCustomInput = pCustomInput;
        		if(currentCenter != null && !currentCenter.equals("")) {
					url = new StringBuilder(AppSetting.API_URL_BUZZEBEES).append("api/campaign/").append(paramCampaign.ID).append("/redeem?token=").append(UserLogin.GetTokenBuzzeBees(getApplicationContext())).append("&").append(strCustomInput).append("&center=").append(currentCenter).toString();
				} else {
					url = new StringBuilder(AppSetting.API_URL_BUZZEBEES).append("api/campaign/").append(paramCampaign.ID).append("/redeem?token=").append(UserLogin.GetTokenBuzzeBees(getApplicationContext())).append("&").append(strCustomInput).toString();
				} //end if
        	}else {
        		if(currentCenter != null && !currentCenter.equals("")) {
					url = new StringBuilder(AppSetting.API_URL_BUZZEBEES).append("api/campaign/").append(paramCampaign.ID).append("/redeem?token=").append(UserLogin.GetTokenBuzzeBees(getApplicationContext())).append("&center=").append(currentCenter).toString();
				} else {
					url = new StringBuilder(AppSetting.API_URL_BUZZEBEES).append("api/campaign/").append(paramCampaign.ID).append("/redeem?token=").append(UserLogin.GetTokenBuzzeBees(getApplicationContext())).toString();
				} //end if				
				
				// NFC parameters are added only on the plain redeem path. They come from the
				// launching intent's 'nfc_tag' extra: write_back or read, the media type, and the
				// location and info when a result is attached.
				NFCTag paramNFCTag = (NFCTag)getIntent().getSerializableExtra("nfc_tag");
				if (paramNFCTag != null) {
					if(paramNFCTag.ReDeem_WriteBack){
						url += "&nfc=write_back";
					}else {
						url += "&nfc=read";
					} //end if
					url += "&redeem_media=" + paramNFCTag.MediaType;
					if(paramNFCTag.objNFCResult != null) {
						url += "&location_id=" + paramNFCTag.objNFCResult.location_id;
						url += "&info1=" + paramNFCTag.objNFCResult.nfc_info;
					}//end if
				}//end if
        	} //end if
            Log.i(TAG, "showRedeem:campaign " + paramCampaign.ID);
            // The reply arrives in PostBuyListener. The request is posted with no body parameters.
            BuzzbeesRestClient.post(url, null, new PostBuyListener());
            
        }catch (Exception ex) {
        	// The progress dialog is dismissed before rethrowing, because no listener will run for
        	// a request that was never sent.
        	gDialog.dismiss();
        	throw ex;
        } //end try
	}
	
	/**
	 * Example: '50ZZCT...' passes all three codes and returns true, while '50ZZXX' fails the
	 * sponsor code. Any message under six characters returns false before substring could throw.
	 */
	private boolean IsShowScartch(String strMessage)
	{
		// The message starts with a percent code, the scratch code "ZZ" and a sponsor code
		if(strMessage == null || strMessage.length() < 6) return false;
		
		boolean isCodePercentCorrect = false;
		boolean isCodeScratchCorrect = false;
		boolean isCodeSponsorCorrect = false;
		
		// Checks characters 0-1, 2-3 and 4-5. Anything after the sixth character is not examined.
		String strCodePercent = strMessage.substring(0, 2);
		String strCodeScratch = strMessage.substring(2, 4);
		String strCodeSponsor = strMessage.substring(4, 6);
		
		if (strCodePercent.equals("50") 
		|| strCodePercent.equals("40")
		|| strCodePercent.equals("30")
		|| strCodePercent.equals("20")
		|| strCodePercent.equals("15")
		){
			isCodePercentCorrect = true;
		} //end if
		
		if (strCodeScratch.equals("ZZ")){
			isCodeScratchCorrect = true;
		} //end if
		
		if (strCodeSponsor.equals("CT") || strCodeSponsor.equals("RB")){
			isCodeSponsorCorrect = true;
		} //end if
		
		boolean isShowScartch = false;
		if (
			isCodePercentCorrect
		 && isCodeScratchCorrect
		 && isCodeSponsorCorrect
		){
			isShowScartch = true;
		} //end if
		
		return isShowScartch;
	}
	
	/**
	 * Shows the serial result dialog with the campaign's names and image. pMessage is the code
	 * text, and pRedeemDate is shown exactly as given.
	 */
	private void doShowDialogSerialAIS(String pMessage, boolean pIsShowPrivilegeMessage, CharSequence pRedeemDate)
	{
	    // A local final dialog rather than a field, so each result gets its own instance, which
	    // its back button dismisses.
	    final Dialog dialogSerialAIS = new Dialog(CampaignDetailAISActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		dialogSerialAIS.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSerialAIS.setContentView(R.layout.dialog_serial_ais);
	    FontUtil.SetFontDefault(((TextView)dialogSerialAIS.findViewById(R.id.tvDialogHeader)), getApplicationContext(), 3, 1);
	    FontUtil.SetFontDefault(((TextView)dialogSerialAIS.findViewById(R.id.tvAgencyName)), getApplicationContext(), 1, 0);
	    FontUtil.SetFontDefault(((TextView)dialogSerialAIS.findViewById(R.id.tvCampaignName)), getApplicationContext(), 1, 0);
	    
	    FontUtil.SetFontDefault(((TextView)dialogSerialAIS.findViewById(R.id.tvRedeemedTimeCaption)), getApplicationContext(), -1, 0);
	    FontUtil.SetFontDefault(((TextView)dialogSerialAIS.findViewById(R.id.tvRedeemedTime)), getApplicationContext(), 1, 0);
	    
	    FontUtil.SetFontDefault(((TextView)dialogSerialAIS.findViewById(R.id.tvSerialCaption)), getApplicationContext(), 1, 0);
	    FontUtil.SetFontDefault(((TextView)dialogSerialAIS.findViewById(R.id.tvSerialNumber)), getApplicationContext(), 4, 0);
	    
	    TextView tvDialogHeader = (TextView)dialogSerialAIS.findViewById(R.id.tvDialogHeader);
	    ImageView imgCampaign = (ImageView)dialogSerialAIS.findViewById(R.id.imgCampaign);
	    TextView tvAgencyName = (TextView)dialogSerialAIS.findViewById(R.id.tvAgencyName);
	    TextView tvCampaignName = (TextView)dialogSerialAIS.findViewById(R.id.tvCampaignName);
	    
	    TextView tvRedeemedTimeCaption = (TextView)dialogSerialAIS.findViewById(R.id.tvRedeemedTimeCaption);
	    TextView tvRedeemedTime = (TextView)dialogSerialAIS.findViewById(R.id.tvRedeemedTime);
	    
	    TextView tvSerialNumber = (TextView)dialogSerialAIS.findViewById(R.id.tvSerialNumber);

	    tvDialogHeader.setText(paramCampaign.AgencyName);
	    tvAgencyName.setText(paramCampaign.AgencyName);
	    tvCampaignName.setText(paramCampaign.Name);
	    
	    tvRedeemedTimeCaption.setText(getString(R.string.string_redeemed_on));
	    tvRedeemedTime.setText(pRedeemDate);
	    
		tvSerialNumber.setText(pMessage);
	    
	    mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(), imgCampaign, null, R.drawable.bz_image_loading_600x400, false);
	    
	    RelativeLayout layoutButtonBack = (RelativeLayout)dialogSerialAIS.findViewById(R.id.layoutButtonBack);
	    layoutButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
	    		dialogSerialAIS.dismiss();
			}
	    });//end layoutButtonBack
	    
	    dialogSerialAIS.show();
	}//end doShowDialogSerialAIS
	
	/**
	 * Handles the redeem POST. onFailure funnels into onSuccess with code -500, so failures take
	 * the same error path as other non-200 replies.
	 */
	private class PostBuyListener extends AsyncHttpResponseHandler
	{
		@Override
		public void onSuccess(final int response_code, final String response_text)
		{
			Log.i(TAG, "(PostBuyListener|onComplete)response={" + response_code + "}:" + response_text);
			// The progress dialog is dismissed before any result handling, whatever the code.
			gDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run()
				{
					if(response_code == 200)
					{
				        String privilegeMessage = "";
				        long lngCurrentDate = 0;
				        String error_message = "";
				        try
				        {
				        	// If parsing throws before the message is set, privilegeMessage stays
				        	// empty and the error dialog below shows the parse error's message. An
				        	// empty PrivilegeMessage falls back to a string resource.
				        	JSONObject jsonRoot = new JSONObject(response_text);
				        	
				        	if(JsonUtil.getString(jsonRoot, "PrivilegeMessage") != null && !JsonUtil.getString(jsonRoot, "PrivilegeMessage").equals(""))
				        	{
				        		privilegeMessage = JsonUtil.getString(jsonRoot, "PrivilegeMessage");
				        	}else
				        	{
				        		privilegeMessage = getString(R.string.dialog_serial_label_call_ais); 
				        	}
				        	
				        	// CurrentDate becomes the redeemed-on time shown in the serial dialog
				        	// or on the scratch screen.
				        	lngCurrentDate = JsonUtil.getLong(jsonRoot, "CurrentDate");
				        }catch(Exception ex){
				        	error_message = ex.getMessage();
				        }
						
						// Campaigns with a Website, except Type '7', also open that site in the
						// browser, this time without a token, alongside the result screens below.
						if(!paramCampaign.Type.equals("7") && !BBUtil.CtypeString(paramCampaign.Website).equals("")){	//goto web browser
							try{
					        	String url = BBUtil.CtypeString(paramCampaign.Website);
					        	if(!url.startsWith("https://") && !url.startsWith("http://")){
					        	   url = "http://" + url;
					        	}
					        	Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					        	startActivity(openUrlIntent);
							}catch(Exception ex){
								showToast(new StringBuilder(getString(R.string.app_name)).append("\r\n").append(ex.toString()).toString());
							}
						}
						
						if(privilegeMessage != null && !privilegeMessage.equals("")){
							try {
								// A non-empty NFCWriteBack passes the tag and value to
								// BeamCampaign under RC_BEAM instead of showing the serial.
								String strNFCWriteBack = JsonUtil.getString(new JSONObject(response_text), "NFCWriteBack");

								if(strNFCWriteBack !=null && !strNFCWriteBack.equals(""))
								{
									NFCTag paramNFCTag = (NFCTag)getIntent().getSerializableExtra("nfc_tag");
									Intent intent = new Intent(getApplicationContext(), BeamCampaign.class);
									intent.putExtra("paramNFCTag", paramNFCTag);
									intent.putExtra("NFCWriteBack", strNFCWriteBack);
									startActivityForResult(intent, RC_BEAM);
								}else{
									CharSequence redeemDateString = AISUtil.CDateFormateRedeemAIS(lngCurrentDate, getApplicationContext());
									
									// Messages in the scratch format go to the scratch screen.
									// That screen returns to onActivityResult under RC_SCRATCH,
									// which shows the same serial dialog. Other messages show the
									// dialog at once.
									if(IsShowScartch(privilegeMessage))
									{
										Intent intent = new Intent(getApplicationContext(), MarketPlaceDetailScratchActivity.class);
							            intent.putExtra("privilegeMessage", privilegeMessage);
							            intent.putExtra("IsShowPrivilegeMessage", true);
							            intent.putExtra("RedeemDate", redeemDateString);
							            startActivityForResult(intent, RC_SCRATCH);
									}else
									{
										doShowDialogSerialAIS(privilegeMessage, true, redeemDateString);
									}
								} //end nfc
				            } catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							DialogUtil.showDialogError(CampaignDetailAISActivity.this, error_message);
						} //end if
					} else {
						// Error text source: for code -1 only admins see the server's
						// error.message and others see a retry string, and for any other code
						// error.message is parsed. If the result is still empty, the raw body is
						// shown.
						String message = "";
						if (response_code == -1) {
							if (UserLogin.IS_ADMIN(getApplicationContext())) {
								try {
									JSONObject jsonError = new JSONObject(response_text);
									
									JSONObject jsonErrorRoot = jsonError.getJSONObject("error");
									message = JsonUtil.getString(jsonErrorRoot, "message");
								} catch(Exception ex){
									Log.i(TAG, "error := " + ex.toString());
								} //end try
							} else {
								message = getString(R.string.dialog_serial_label_retry);
							} //end if
						} else {
							try {
								JSONObject jsonError = new JSONObject(response_text);
								
								JSONObject jsonErrorRoot = jsonError.getJSONObject("error");
								message = JsonUtil.getString(jsonErrorRoot, "message");
							} catch(Exception ex){
								Log.i(TAG, "error := " + ex.toString());
							} //end try
						} //end if
						
						if(message.equals("")){
							message = response_text;
						}
						
						DialogUtil.showDialogError(CampaignDetailAISActivity.this, message);
					} //end if
				}
			});
		} //end onSuccess

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// Passing -500 sends failures through the non-200 branch, which tries to read
			// error.message from content.
			onSuccess(-500, content);
		} //end onFailure
	} //end class PostBuyListener

	public void doBack(View v){
		finish();
	} //end doBack	
	
	//Share
	public void doShareOption(View v) {
		ShareShow();
	} //end doShareOption
	
	public void doShareFacebook(View v){
		try{
			String linkShare = new StringBuilder(AppSetting.API_URL_BUZZEBEES).append("og/campaign/").append(paramCampaign.ID).append("?appId=").append("FACEBOOK_APP_ID").toString();
			Log.i(TAG, "linkShare=" + linkShare);
			String pictureShare = null;
			if (paramCampaign.MarketGalleryView != null && paramCampaign.MarketGalleryView.size() > 0){
				pictureShare = paramCampaign.MarketGalleryView.get(0).FullImageUrl;
			} //end if
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
		     .setName(paramCampaign.Name)
		     .setDescription(paramCampaign.Detail)
		     .setPicture(pictureShare)
		     .setLink(linkShare)
		     .build();
			uiHelper.trackPendingDialogCall(shareDialog.present());
			
			ShareHide();
		}catch(Exception ex){
			showToast("Exception:" + ex.getMessage());
		}
	} //end doShareFacebook
	
	public void doShareCancel(View v) {
		ShareHide();
	}
	
	/**
	 * Handles the share-for-points POST. On 200 it reads buzzebees.points and shows the points
	 * animation on the UI thread. Other codes and bad JSON show nothing.
	 */
	public class FacebookSharePointListener extends HttpRQListener
	{
        Context gActivityContext;
        Handler gHandler;
        
        public FacebookSharePointListener(Context objActivityContext, Handler objHandler)
        {
        	this.gActivityContext = objActivityContext;
        	this.gHandler = objHandler;
        } //end constructor
        
		@Override
		public void onComplete(final int response_code, final String response_text, Object state)
		{
			LogUtil.LogI(TAG, "(SetDataToBuzzeBeesListener|onComplete)response={" + response_code + "}:" + response_text);
			if(response_code == 200){
					CampaignDetailAISActivity.this.runOnUiThread(new Runnable(){
	    				public void run(){
	    					try 
			    			{
			    			    JSONObject jsonRoot = new JSONObject(response_text);
			    			    JSONObject jsonBzBs = jsonRoot.getJSONObject("buzzebees");
			    			    
			    			    int gPointRedeem = JsonUtil.getInt(jsonBzBs, "points");
			    			    
			    			    AnimationPoint.showToastPointsGift(gPointRedeem, "", gHandler, CampaignDetailAISActivity.this);
			    			    
			    			}catch(org.json.JSONException err)
			    			{ 
			    			}
	    				}//end run
	    			});//end runOnUiThread
	    	}//end if
		}//end onComplete
	}//end FacebookSharePointListener
	/**
	 * Receives the campaign fetch started by getCampaign. gID and gStartTime are kept only for the
	 * load-time report.
	 */
	public class GetCampaignListener extends HttpRQListener
	{
		private int gID = 0;
		private long gStartTime = 0;
		
		public GetCampaignListener(int id, long startTime)
		{
			gID = id;
			gStartTime = startTime;
		} //end constructor
		
		@Override
		public void onComplete(final int response_code, final String response_text, Object state)
		{
			LogUtil.LogI(TAG, "(GetCampaignListener|onComplete)response={" + response_code + "}:" + response_text);

			try{
				long endTime = (new Date()).getTime();
				// Elapsed milliseconds since getCampaign, reported with the label '<id>:<code>',
				// e.g. '123:200'. Analytics errors are ignored.
				long spentTime = endTime - gStartTime;
				
				mGaTracker.sendTiming("campaign_bzbs", spentTime, "load", new StringBuilder(String.valueOf(gID)).append(":").append(response_code).toString());
			}catch(Exception ex){}
			
			LogUtil.LogI("onComplete", new StringBuilder(" !isFinishing() ").append(!isFinishing()).toString());
			// A response that arrives while the activity is finishing is dropped entirely,
			// including the spinner change.
			if(!isFinishing()) {
				if(response_code == 200){
					Campaign campaign = null;
					try{
						JSONObject jsonRoot = new JSONObject(response_text);
						campaign = new Campaign(jsonRoot);
						
						try{
							mGaTracker.sendEvent("Shopping", "View", campaign.ID, 1L);
						}catch(Exception ex){}
						
						// Replaces the intent's campaign, so later redeem, share and map calls use
						// server data.
						paramCampaign = campaign;
						
						try{
			       		   	// The raw response is cached under the campaign ID, and cache failures
			       		   	// are ignored.
			       		   	String cache_name = BBUtil.CtypeString(paramCampaign.ID);
			       		   	if(cache_name != null){
			       		   		LocalFileHelper.saveCatchToSD(cache_name, response_text, getApplicationContext());
			       		   	}// end if
					    } catch(Exception ex){} //end try
						
						runOnUiThread(new Runnable() {
							public void run() 
							{
								// isFromServer true enables the redeem, share and map sections.
								setUI_Campaign(true);
							} //end run
						});
					}catch(Exception ex){
						// A body that fails to parse leaves the previous campaign and UI in place
						// and only shows a toast.
						showToast("Invalid campaign data format!");
					} //end try
					
				} else {
					try{
						mGaTracker.sendException("BzBs|CampaignDetailAISActivity|GetCampaignListener|" + response_code, false);
					}catch(Exception ex){}
					
					showToast("Can not get campaign data!");
				} //end if
				
				// The loading spinner is hidden for success and failure alike.
				runOnUiThread(new Runnable() {
					public void run() {
						((ProgressBar)findViewById(R.id.pbLoadingCampaign)).setVisibility(View.GONE);
					}
				}); //end runOnUiThread
				
			} //end if
		} //end onComplete
	} //end class GetCampaignListener
	
	//***********************************************************************
	//**			Custom Method													**
	//***********************************************************************
	private void showToast(final String msg)
	{
		// Posted through mHandler, which was created on the UI thread in onCreate, so listeners
		// can call this from other threads.
		mHandler.post(new Runnable(){
			public void run(){
				Toast toast = Toast.makeText(CampaignDetailAISActivity.this, msg, Toast.LENGTH_LONG);
			      toast.show();
			}//end run
		});//end mHandler
	}//end ShowToast

	private void getCampaign(int id)
	{
		((ProgressBar)findViewById(R.id.pbLoadingCampaign)).setVisibility(View.VISIBLE);
		
		// Asks for JSON with place data. The reply's PlaceLocations feed setUI_Map.
		String url = new StringBuilder(AppSetting.API_URL_BUZZEBEES).append("api/campaign/").append(id).append("?token=").append(UserLogin.GetTokenBuzzeBees(getApplicationContext())).append("&format=json&type=places").toString();
		LogUtil.LogI(TAG, "getCampaign|id := " + id);
		
		long startTime = (new Date()).getTime(); //begin time();
		
		HttpCall.RQ_GET(url, new GetCampaignListener(id, startTime), null);
	} //end getCampaign
	
	/**
	 * Fills the detail view from paramCampaign, which must be non-null. It runs from onCreate with
	 * the intent's campaign (isFromServer false) and from GetCampaignListener with server data
	 * (true).
	 */
	private void setUI_Campaign(boolean isFromServer)
	{
		RelativeLayout layoutConditionAlert = (RelativeLayout)findViewById(R.id.layoutConditionAlert);
		
			TextView tvRedeemConditionAlert = (TextView)findViewById(R.id.tvRedeemConditionAlert);
		LinearLayout layoutRedeem = (LinearLayout)findViewById(R.id.layoutRedeem);
		
		LinearLayout layoutRedeemBookSeat = (LinearLayout)findViewById(R.id.layoutRedeemBookSeat);
		
		
		RelativeLayout layoutButtonShare = (RelativeLayout)findViewById(R.id.layoutButtonShare);

		// The pager adapter is set again on each call, so the server copy's gallery replaces the
		// intent's.
		setUI_Pager();
		
    	if(isFromServer){
				// Button layout by campaign: Type '3' without a Website shows no action, and Type
				// '3' with one shows only redeem. Type '7' shows only book-seat, captioned with
				// CustomCaption when set. Others show redeem unless a ConditionAlert is set, in
				// which case the alert text replaces it.
				if(paramCampaign.Type.equals("3") && (paramCampaign.Website == null || paramCampaign.Website.equals(""))) { 
					layoutRedeemBookSeat.setVisibility(View.GONE);
					layoutConditionAlert.setVisibility(View.GONE);
					layoutRedeem.setVisibility(View.GONE);
				} else if(paramCampaign.Type.equals("3") && (paramCampaign.Website != null && !paramCampaign.Website.equals(""))) {
					layoutRedeemBookSeat.setVisibility(View.GONE);
					layoutConditionAlert.setVisibility(View.GONE);
					layoutRedeem.setVisibility(View.VISIBLE);
				}else if(paramCampaign.Type.equals("7")) {
					layoutRedeemBookSeat.setVisibility(View.VISIBLE);
					layoutConditionAlert.setVisibility(View.GONE);
					layoutRedeem.setVisibility(View.GONE);
					
					//find and set Caption
					if(paramCampaign.CustomCaption != null && !paramCampaign.CustomCaption.equals("")){
						TextView tvBookSeat = (TextView)findViewById(R.id.tvBookSeat);
						tvBookSeat.setText(paramCampaign.CustomCaption);
					}
				} else {
					layoutRedeemBookSeat.setVisibility(View.GONE);
					
					if(paramCampaign.ConditionAlert != null && !paramCampaign.ConditionAlert.equals("")){
						tvRedeemConditionAlert.setText(paramCampaign.ConditionAlert);
						layoutRedeem.setVisibility(View.GONE);
					}else{
						tvRedeemConditionAlert.setText("");
						layoutConditionAlert.setVisibility(View.GONE);
						layoutRedeem.setVisibility(View.VISIBLE);
					}//end if
				}//end if
							
				layoutButtonShare.setVisibility(View.VISIBLE);
				
		    	setUI_Map();
    	}else{
				// Before server data, redeem is hidden and the share button stays invisible but
				// keeps its space. Book-seat and the condition alert keep their layout state.
				layoutRedeem.setVisibility(View.GONE);
				
    			layoutButtonShare.setVisibility(View.INVISIBLE);
    	}
		
		TextView tvPageHeader = (TextView)findViewById(R.id.tvPageHeader);
		tvPageHeader.setText(paramCampaign.AgencyName);
		
		TextView tvAgencyName = (TextView)findViewById(R.id.tvAgencyName);
		tvAgencyName.setText(paramCampaign.AgencyName);
		
		TextView tvCampaignName = (TextView)findViewById(R.id.tvCampaignName);
		tvCampaignName.setText(paramCampaign.Name);
		
		TextView tvDetail = (TextView)findViewById(R.id.tvDetail);
		// Detail and Condition must be non-null because they are trimmed.
		tvDetail.setText(paramCampaign.Detail.trim());
		
		
		TextView tvCondition = (TextView)findViewById(R.id.tvCondition);
		tvCondition.setText(paramCampaign.Condition.trim());
		
		
		TextView tvExpire = (TextView)findViewById(R.id.tvExpire);
		{
	    	Calendar cal = Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();		
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", LanguageSetting.GetLocale(getApplicationContext()));
			// Same seconds and raw-offset conversion as in the redeem dialog. The text reads
			// '<caption> : <date>'.
			String strExpireDate = dateFormat.format(new Date((BBUtil.CTypeLong(paramCampaign.ExpireDate) - (tz.getRawOffset() / 1000 )) * 1000L));
			tvExpire.setText(String.format("%1$s : %2$s", getString(R.string.string_ending_period), strExpireDate));
		}
		
		ImageView imgCatDetail = (ImageView)findViewById(R.id.imgCatDetail);
		// Category icon from the inactive picture endpoint, e.g. category 5 gives
		// api/campaigncat/5_inactive/picture.
		String url_img_cat = new StringBuilder(AppSetting.API_URL_BUZZEBEES).append("api/campaigncat/").append(paramCampaign.CategoryID).append("_inactive/picture").toString();
		Log.i(TAG, "url_img_cat=" + url_img_cat);
		
		mImageFetcher.loadImage(url_img_cat, imgCatDetail, null, R.drawable.t1_1, true);
		
		//Serenade
		LinearLayout layoutSerenade = (LinearLayout) findViewById(R.id.layoutSerenade);
		layoutSerenade.setVisibility(View.GONE);

		((LinearLayout)findViewById(R.id.layoutCenter)).setVisibility(View.VISIBLE);
	} //end setUI_Campaign
	
	/**
	 * Builds a static map image of the campaign's places. It runs on every location fix and when
	 * server data arrives. With no campaign nothing changes, and with no places the map is hidden.
	 */
	private void setUI_Map(){
		LinearLayout layoutMapRound = ((LinearLayout)findViewById(R.id.layoutMapRound));
		if(paramCampaign != null){
			if(paramCampaign.PlaceLocations.size() > 0 ){
			
				double centerLat = paramCampaign.PlaceLocations.get(0).Latitude;
				double centerLon = paramCampaign.PlaceLocations.get(0).Longitude;
				if(gLastKnownLocation != null){ centerLat = gLastKnownLocation.getLatitude(); centerLon = gLastKnownLocation.getLongitude();} //end if
				
				ImageView imgMap = (ImageView)findViewById(R.id.imgMap);
				
				// collect the places within 7 km of the center
				String positions = "";
		    	String comma = "";
		    	// Places within 7 of the center, as measured by BBUtil.distance, become 'lat,lon'
		    	// pairs joined by '|', e.g. '1.5,2.5|1.6,2.6'.
		    	for(int i = 0; i < paramCampaign.PlaceLocations.size(); i++)
		    	{
		    		if(BBUtil.distance(centerLat, centerLon, paramCampaign.PlaceLocations.get(i).Latitude, paramCampaign.PlaceLocations.get(i).Longitude) <= 7){
		    			positions += comma + String.format("%1$s,%2$s", paramCampaign.PlaceLocations.get(i).Latitude, paramCampaign.PlaceLocations.get(i).Longitude);
		    			comma = "|";
		    		} //end if
		    	} //end for
		    	
		    	// nothing near the current location: center on the first place instead
		    	if(positions.equals(""))
		    	{
		    		// The retry centers on the first place and collects again into the empty list,
		    		// so the map shows that place's surroundings when the user is far from every
		    		// place.
		    		centerLat = paramCampaign.PlaceLocations.get(0).Latitude;
		    		centerLon = paramCampaign.PlaceLocations.get(0).Longitude;
					comma = "";
					for(int i = 0; i < paramCampaign.PlaceLocations.size(); i++)
			    	{
			    		if(BBUtil.distance(centerLat, centerLon, paramCampaign.PlaceLocations.get(i).Latitude, paramCampaign.PlaceLocations.get(i).Longitude) <= 7){
			    			positions += comma + String.format("%1$s,%2$s", paramCampaign.PlaceLocations.get(i).Latitude, paramCampaign.PlaceLocations.get(i).Longitude);
			    			comma = "|";
			    		} //end if
			    	} //end for
		    	} //end if
		    	
		    	String center = String.format("%1$s,%2$s", centerLat, centerLon);
		    	// Default pin icon. Each listed category uses its own pin endpoint instead, and
		    	// any other category keeps the default.
		    	String markers =  "icon:" + AppSetting.API_URL_BZBS_BLOB + "buzzebees/ais_pin"; //Default
		    	if(paramCampaign.CategoryID != null){
		    		if(paramCampaign.CategoryID.equals(AppSetting.CAT_EXCLUSIVE)){
		    			markers =  "icon:" + AppSetting.API_URL_BUZZEBEES + "api/campaigncat/" + paramCampaign.CategoryID + "_pin/picture";
		    		}else if(paramCampaign.CategoryID.equals(AppSetting.CAT_SERENADE)){
		    			markers =  "icon:" + AppSetting.API_URL_BUZZEBEES + "api/campaigncat/" + paramCampaign.CategoryID + "_pin/picture";
		    		}else if(paramCampaign.CategoryID.equals(AppSetting.CAT_EATDRINK)){
		    			markers =  "icon:" + AppSetting.API_URL_BUZZEBEES + "api/campaigncat/" + paramCampaign.CategoryID + "_pin/picture";
		    		}else if(paramCampaign.CategoryID.equals(AppSetting.CAT_SHOPPING)){
		    			markers =  "icon:" + AppSetting.API_URL_BUZZEBEES + "api/campaigncat/" + paramCampaign.CategoryID + "_pin/picture";
		    		}else if(paramCampaign.CategoryID.equals(AppSetting.CAT_ENTERTAIN)){
		    			markers =  "icon:" + AppSetting.API_URL_BUZZEBEES + "api/campaigncat/" + paramCampaign.CategoryID + "_pin/picture";
		    		}else if(paramCampaign.CategoryID.equals(AppSetting.CAT_TRIPTRAVEL)){
		    			markers =  "icon:" + AppSetting.API_URL_BUZZEBEES + "api/campaigncat/" + paramCampaign.CategoryID + "_pin/picture";
		    		}else if(paramCampaign.CategoryID.equals(AppSetting.CAT_HEALTHBEAUTY)){
		    			markers =  "icon:" + AppSetting.API_URL_BUZZEBEES + "api/campaigncat/" + paramCampaign.CategoryID + "_pin/picture";
		    		}//end if
		    	} //end if
		    	
		    	// Static map request at 600x400 and zoom 13, with one markers group whose icon is
		    	// the chosen pin and whose points are the collected positions.
		    	String urlMap = "http://maps.google.com/maps/api/staticmap?center=" + center + "&zoom=13&size=600x400&markers=" + markers + "|" + positions + "&mobile=true&sensor=false";
		    	Log.i(TAG, "urlMap=" + urlMap);
		    	
		    	mImageFetcher.loadImage(urlMap, imgMap, null, R.drawable.bz_image_loading_600x400, false);
				
				layoutMapRound.setVisibility(View.VISIBLE);
			}else{
				layoutMapRound.setVisibility(View.GONE);
			}//end if
		}//end if
	}
	
	/**
	 * Sets up the gallery pager only when the campaign has gallery images. Otherwise the pager
	 * keeps whatever adapter it had.
	 */
	private void setUI_Pager()
	{
	    gPagerImageCampaign = (ViewPager)findViewById(R.id.pagerImageCampaign);
		if(paramCampaign != null && paramCampaign.MarketGalleryView != null && paramCampaign.MarketGalleryView.size() > 0){
			ImageAdapter adapter = new ImageAdapter(CampaignDetailAISActivity.this, paramCampaign.MarketGalleryView);
			gPagerImageCampaign.setAdapter(adapter);
			
			// size the pager to a 2:3 ratio once it has been measured
			gPagerImageCampaign.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
			            @SuppressWarnings("deprecation")
						@Override
			            public void onGlobalLayout() {
			            	// Removed after the first layout, so the size is set once. Example: a
			            	// measured width of 900 gives a height of 900 * 2 / 3 = 600.
			            	gPagerImageCampaign.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			            	int gLayoutImageWidth = gPagerImageCampaign.getMeasuredWidth();
			    			int gLayoutImageHeight = gLayoutImageWidth * 2 / 3;
			            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
			            	params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			                gPagerImageCampaign.setLayoutParams(params);
			            } //end onGlobalLayout
					}); //end ViewTreeObserver.OnGlobalLayoutListener()
			
			gPagerImageCampaign.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
			            @SuppressWarnings("deprecation")
						@Override
			            public void onGlobalLayout() {
			            	gPagerImageCampaign.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			            	int gLayoutImageWidth = gPagerImageCampaign.getMeasuredWidth();
			    			int gLayoutImageHeight = gLayoutImageWidth * 2 / 3;
			            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
			            	params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			                gPagerImageCampaign.setLayoutParams(params);
			            } //end onGlobalLayout
					}); //end ViewTreeObserver.OnGlobalLayoutListener()
			
			// Returning false leaves the touch to the pager itself. The parent is only told not to
			// take it over.
			gPagerImageCampaign.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// keep the parent from intercepting touches meant for the pager
					v.getParent().requestDisallowInterceptTouchEvent(true);
					
					int currentPage = gPagerImageCampaign.getCurrentItem();
					if(paramCampaign != null && paramCampaign.MarketGalleryView != null){
						int lastIndex = (paramCampaign.MarketGalleryView.size() - 1);
					}//end if
					return false;
				} //end onTouch
			}); //end setOnTouchListener
			gPagerImageCampaign.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				@Override            
		        public void onPageScrollStateChanged(int state) {}   
		 
		        @Override            
		        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		        	// keep the parent from intercepting touches while the pager scrolls
		        	gPagerImageCampaign.getParent().requestDisallowInterceptTouchEvent(true);
		        	
				} //end onPageScrolled
				
		        @Override            
		        public void onPageSelected(int position) {
		        	int currentPage = position;
					if(paramCampaign != null && paramCampaign.MarketGalleryView != null){
						int lastIndex = (paramCampaign.MarketGalleryView.size() - 1);
					}//end if
		        } //end onPageSelected
			}); //end setOnPageChangeListener
			
			// The timer is made only once, so the second setUI_Campaign call does not start a
			// second slider. The first slide comes after 5 s, then one every 5 s.
			if (gTimerPager == null){
				gTimerPager = new Timer();
				TimerTask taskSlideImage = new SlideImageTask();
				gTimerPager.scheduleAtFixedRate(taskSlideImage, 5000, 5000);
			}//end if
		} //end if
	} //end setUI_Pager
	 
	/**
	 * Runs on the Timer's own thread, so the page change is posted to the UI thread. Example: with
	 * 3 pages, page 2 wraps to page 0 and page 0 moves to 1. A single page never moves.
	 */
	class SlideImageTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(gPagerImageCampaign != null && gPagerImageCampaign.getAdapter() != null && gPagerImageCampaign.getAdapter().getCount() > 1) {
						if(gPagerImageCampaign.getCurrentItem() == (gPagerImageCampaign.getAdapter().getCount() - 1)) {
							gPagerImageCampaign.setCurrentItem(0, true);
						}else {
							gPagerImageCampaign.setCurrentItem(gPagerImageCampaign.getCurrentItem() + 1, true);
						}//end if
					}//end if
				}//end run
			}); //end runOnUiThread
		}//end run
	} //end class SlideImageTask
	
	/**
	 * Pages the campaign's gallery images. Each page's key object is its inflated view.
	 */
	public class ImageAdapter extends PagerAdapter
	{
		Context context;
		LayoutInflater inflater;
		ArrayList<CampaignGallery> galImages;
		View imageLayout;
		ImageAdapter(Context context, ArrayList<CampaignGallery> galImages)
		{
			this.context = context;
			this.galImages = galImages;
			
			inflater = getLayoutInflater();
		} //end constructor
		
		@Override
		public int getCount() {
			return galImages.size();
		} //end getCount
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		} //end isViewFromObject

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			CampaignGallery marketGalleryView = galImages.get(position);
			imageLayout = inflater.inflate(R.layout.bz_campaign_detail_bzbs_pager_image, container, false);
			
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			
			String img_url = null;
			// Every listed screen size builds the same URL: the large image URL with ModifyDate
			// appended. A size class outside these four leaves img_url null.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) 
			{
				img_url = new StringBuilder(marketGalleryView.FullImageUrlLarge()).append(paramCampaign.ModifyDate).toString();
			}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) 
			{
				img_url = new StringBuilder(marketGalleryView.FullImageUrlLarge()).append(paramCampaign.ModifyDate).toString();
			}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) 
			{
				img_url = new StringBuilder(marketGalleryView.FullImageUrlLarge()).append(paramCampaign.ModifyDate).toString();
			}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) 
			{
				img_url = new StringBuilder(marketGalleryView.FullImageUrlLarge()).append(paramCampaign.ModifyDate).toString();
			}
			// As with the pager, each image is resized to a 2:3 box from its measured width after
			// its first layout.
			imageView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
			            @SuppressWarnings("deprecation")
						@Override
			            public void onGlobalLayout() {
			            	imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			            	int gLayoutImageWidth = imageView.getMeasuredWidth();
			    			int gLayoutImageHeight = gLayoutImageWidth * 2 / 3;
			            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
			            	params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			                imageView.setLayoutParams(params);
			            } //end onGlobalLayout
					}); //end ViewTreeObserver.OnGlobalLayoutListener()
			
			mImageFetcher.loadImage(img_url, imageView, null, R.drawable.bz_image_loading_600x400, false);
			
			((ViewPager) container).addView(imageLayout, 0);
			// The view is added to the container at index 0 and returned as the page key, which
			// isViewFromObject compares against.
			return imageLayout;
		} //end instantiateItem
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		} //end destroyItem
	} //end class ImageAdapter
	
	//***********************************************************************
	//**			Facebook														**
	//***********************************************************************
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    if (session != null && session.isOpened()) {
	    	if(state.equals(SessionState.OPENED_TOKEN_UPDATED)){
	        }else if( state.equals(SessionState.OPENED)){
	        }
	    }
	}
	
	/**
	 * Reacts to auth events while registered between onResume and onPause. Each callback's work is
	 * posted 50 ms later on mHandler instead of running inline.
	 */
	private class BuzzebeesAuthListener implements AuthBzbsEvents.BzBsAuthListener
	{
		@Override
		public void onAuthBegin(){}

		@Override
		public void onAuthSucceed(final int pageMode, final String NFCTasks)
		{
			mHandler.postDelayed(new Runnable() {
				public void run() {
					// pageMode 1 is the login started from the redeem dialog, so success resumes
					// doRedeem.
					if (pageMode == 1) {
		    			doRedeem();
    				}
					else if (pageMode == 3) {
			    	}
				}
			}, 50);
		} //end onAuthSucceed

		@Override
		public void onAuthEnd()
		{
    		// Closes the redeem progress dialog if one was shown.
    		if(gDialog != null){
    			gDialog.dismiss();
    		}
		} //end onAuthEnd

		@Override
		public void onAuthFail(final String error)
		{
			mHandler.postDelayed(new Runnable() {
				public void run() {
					showToast(getString(R.string.dialog_serial_label_only_ais));
				}
			}, 50);
		} //end onAuthFail
		
		@Override
		public void onAuthHasNewVersion(final int pageMode, final String NFCTasks)
		{
			mHandler.postDelayed(new Runnable() {
				public void run() {
					// A newer app version exists but use is still allowed, so the dialog also
					// offers Close to continue.
					showDialogHasNewVersion(pageMode, true);
				}
			}, 50);
		}
		
		@Override
		public void onAuthBlankVersion(){
			mHandler.postDelayed(new Runnable() {
				public void run() {
					showDialogCloseAppication();
				}
			}, 50);
		} //end onAuthBlankVersion

		
		@Override
		public void onAuthNotAllowUse(){
			mHandler.postDelayed(new Runnable() {
				public void run() {
					// Use is not allowed: the same dialog without Close, and pageMode 0, so
					// nothing resumes.
					showDialogHasNewVersion(0, false);
				}
			}, 50);
		} //end onAuthNotAllowUse
		
	}
	
	//***********************************************************************
	//**			Dialog Show Share Menu											**
	//***********************************************************************
	private void ShareShow()
	{
		// Makes the panel root visible, then slides the button strip up from one parent height
		// below into place. setDuration here overrides the 1000 ms set by inFromBottomAnimation,
		// and fill-after keeps the strip at its end position.
		final RelativeLayout layoutShareButtonRoot1 = (RelativeLayout)findViewById(R.id.layoutShareButtonRoot1);
		final LinearLayout layoutShareButtonRoot2 = (LinearLayout)findViewById(R.id.layoutShareButtonRoot2);
		
		Animation inFromBottom = inFromBottomAnimation();
		inFromBottom.setFillEnabled(true);
		inFromBottom.setFillAfter(true);
		inFromBottom.setDuration(500);
		layoutShareButtonRoot1.setVisibility(View.VISIBLE);
		layoutShareButtonRoot2.startAnimation(inFromBottom);
		
		inFromBottom.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {} //end onAnimationEnd
			@Override
			public void onAnimationRepeat(Animation animation) {} //end onAnimationRepeat
			@Override
			public void onAnimationStart(Animation animation) {
				runOnUiThread(new Runnable ()
    			{
					@Override
					public void run() { layoutShareButtonRoot1.setVisibility(View.VISIBLE); }
		        });
			} //end onAnimationStart
		}); //end setAnimationListener
	}
	
	/**
	 * Slides the strip down by one parent height and hides the root only when the animation ends,
	 * so onKeyDown still sees the panel as visible during the 500 ms slide.
	 */
	private void ShareHide()
	{
		final RelativeLayout layoutShareButtonRoot1 = (RelativeLayout)findViewById(R.id.layoutShareButtonRoot1);
		final LinearLayout layoutShareButtonRoot2 = (LinearLayout)findViewById(R.id.layoutShareButtonRoot2);
		
		Animation outToBottom = outToBottomAnimation();
		outToBottom.setFillEnabled(false);
		outToBottom.setFillAfter(false);
		outToBottom.setDuration(500);
	
		layoutShareButtonRoot2.startAnimation(outToBottom);
		
		outToBottom.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				runOnUiThread(new Runnable ()
    			{
					@Override
					public void run() { layoutShareButtonRoot1.setVisibility(View.INVISIBLE); }
		        });
			} //end onAnimationEnd
			@Override
			public void onAnimationRepeat(Animation animation) {} //end onAnimationRepeat
			@Override
			public void onAnimationStart(Animation animation) {} //end onAnimationStart
		}); //end setAnimationListener
	}
	private Animation inFromBottomAnimation() {
		Animation inFromBottom = new TranslateAnimation(
				  Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				  Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
				  );
		inFromBottom.setDuration(1000);
		inFromBottom.setInterpolator(new AccelerateInterpolator());
		return inFromBottom;
	} //end inFromBottomAnimation
	private Animation outToBottomAnimation() {
		Animation outToBottom = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f);
		outToBottom.setDuration(1000);
		outToBottom.setInterpolator(new AccelerateInterpolator());
		return outToBottom;
	}
	//***********************************************************************
	//**			Dialog Version												**
	//***********************************************************************

	private void showDialogHasNewVersion(final int pageMode, final boolean allowUse)
	{
		// Nothing is shown if the activity is finishing.
		if(!isFinishing()){	
			
			final Dialog dialogSerial = new Dialog(CampaignDetailAISActivity.this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_login_has_new_version);
			// Not cancelable, so the user must pick a button.
			dialogSerial.setCancelable(false);
			
			// Window size by screen class: 90% width and 70% height, except small screens, which
			// use the full display. Example: a 1080x1920 display gives 972x1344.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) 
			{
			    Window window = dialogSerial.getWindow();
			    window.setLayout(
			    		(int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9) 
			    		, ((int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7))
			    		);
			}
			else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) 
			{
			    Window window = dialogSerial.getWindow();
			    window.setLayout(
			    		(int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9),
			    		(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7)
			    		);
			}
			else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
			{
				Window window = dialogSerial.getWindow();
			    window.setLayout(
			    		window.getWindowManager().getDefaultDisplay().getWidth()*1
			    		, window.getWindowManager().getDefaultDisplay().getHeight()*1
			    		);
			}
			else
			{
				Window window = dialogSerial.getWindow();
			    window.setLayout(
			    		(int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9),
			    		(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7)
			    		);
			} //end if
			
		    TextView tvCondition = (TextView)dialogSerial.findViewById(R.id.tvCondition);
			Button btnOK = (Button)dialogSerial.findViewById(R.id.btnOK);
			Button btnClose = (Button)dialogSerial.findViewById(R.id.btnClose);
			
			if(allowUse){
				btnClose.setVisibility(View.VISIBLE);
			}else{
				btnClose.setVisibility(View.GONE);
			} //end if
			
			FontUtil.SetFontDefaultOnly(tvCondition, getApplicationContext());
			FontUtil.SetFontDefaultOnly(btnOK, getApplicationContext());
			FontUtil.SetFontDefaultOnly(btnClose, getApplicationContext());
			
			tvCondition.setText(getString(R.string.auth_has_new_version_message));
			
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					dialogSerial.dismiss();

					Uri uri = Uri.parse("content://someURI");
				    Intent intent = new Intent(null, uri);
				    // Marks this activity's result as OK before the pending action is replayed.
				    setResult(RESULT_OK, intent);
				    
				    // Replays the action that triggered the version check. pageMode 1 resumes
				    // doRedeem.
				    mHandler.postDelayed(new Runnable() {
						public void run() {
							if (pageMode == 1) {
		    	    			doRedeem();
		    				}
							else if (pageMode == 3) {
							}
						}
					}, 50);
				} //end onclick
			});//end btnClose

			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					dialogSerial.dismiss();

					// The user is logged out first, then the store app opens through a market:
					// URI, falling back to the web store page when no app handles it.
					UserLogin.Logout(CampaignDetailAISActivity.this, false);
					String appGooglePlayName = AppSetting.UriPlayStore;
					try {	//get app from google play
					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appGooglePlayName)));
					} catch (ActivityNotFoundException anfe) {
					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appGooglePlayName)));
					} //end try
				} //end onclick
			});//end btnOK
			
			dialogSerial.show();
		} //end if
	}
	
	/**
	 * Same dialog layout as the version dialog but with only OK and the error message, so the only
	 * way on is logout and the store.
	 */
	private void showDialogCloseAppication()
	{
		if(!isFinishing()){	
			final Dialog dialogSerial = new Dialog(CampaignDetailAISActivity.this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_login_has_new_version);
			dialogSerial.setCancelable(false);
			
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) 
			{
			    Window window = dialogSerial.getWindow();
			    window.setLayout(
			    		(int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9) 
			    		, ((int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7))
			    		);
			}
			else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) 
			{
			    Window window = dialogSerial.getWindow();
			    window.setLayout(
			    		(int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9),
			    		(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7)
			    		);
			}
			else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
			{
				Window window = dialogSerial.getWindow();
			    window.setLayout(
			    		window.getWindowManager().getDefaultDisplay().getWidth()*1
			    		, window.getWindowManager().getDefaultDisplay().getHeight()*1
			    		);
			}
			else
			{
				Window window = dialogSerial.getWindow();
			    window.setLayout(
			    		(int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9),
			    		(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7)
			    		);
			} //end if
			
		    TextView tvCondition = (TextView)dialogSerial.findViewById(R.id.tvCondition);
			Button btnOK = (Button)dialogSerial.findViewById(R.id.btnOK);
			Button btnClose = (Button)dialogSerial.findViewById(R.id.btnClose);
			
			btnClose.setVisibility(View.GONE);
			
			FontUtil.SetFontDefaultOnly(tvCondition, getApplicationContext());
			FontUtil.SetFontDefaultOnly(btnOK, getApplicationContext());
			FontUtil.SetFontDefaultOnly(btnClose, getApplicationContext());
			
			tvCondition.setText(getString(R.string.auth_ais_error_message));
			
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					dialogSerial.dismiss();

					UserLogin.Logout(CampaignDetailAISActivity.this, false);
					String appGooglePlayName = AppSetting.UriPlayStore;
					try {	//get app from google play
					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appGooglePlayName)));
					} catch (ActivityNotFoundException anfe) {
					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appGooglePlayName)));
					} //end try
				} //end onclick
			});//end btnOK
			dialogSerial.show();
		} //end if
	}
	
	//***********************************************************************
	//**			Location												**
	//***********************************************************************
	@Override
	public void onLocationChanged(Location location) {
		// Every fix redraws the map, so with 400 ms / 1 m updates a moving device reloads the
		// static map often. Before server data arrives, setUI_Map uses the intent's campaign if
		// there is one.
		gLastKnownLocation = location;
		setUI_Map();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
}
