/*
 * Shows one campaign's detail screen and runs its redeem, like, share, review and map actions. The
 * campaign comes from the launching intent as an id or a serialized CampaignView. It is first
 * drawn from a JSON copy cached on storage when one exists, then refreshed from the campaign API;
 * each good reply is cached again and redrawn through setUI_Header, setUI_Info, setUI_Gallery and
 * setFooter. Actions that need an allowed login record a pending mode, open the login screen, and
 * are resumed by the auth listener registered in onResume. Redeem replies lead to a scratch
 * screen, a serial dialog, an NFC write-back screen or an error dialog, and reward points are
 * queued and animated one at a time.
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
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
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
import com.facebook.android.PostEvents;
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the current campaign in paramCampaign, which the renderers and most actions read directly.
 * They must therefore run only after the intent, the cached copy, a saved state or the campaign
 * request has supplied it.
 */
public class MarketPlaceDetailAISActivity extends FragmentActivity  {

	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	private ImageView gImgAward, gImgMarketRibbon;
	private Button gBtnMarketAction;
	private ProgressBar gPbLoadingCampaign;
	private TextView gTvAwardName, gTvSponsor, gTvTime;
	private LinearLayout gMainLayoutGallery;
	private View gCellGallery;
	
	//Point
	private RelativeLayout gLayoutPoints;
	
	/**
	 * Campaign id from the intent extra "campaign_id". A value above zero takes precedence over
	 * paramCampaign whenever the code picks which id to fetch, and zero means the id must come
	 * from paramCampaign instead.
	 */
	private int paramCampaignID = 0;
	private CampaignView paramCampaign;
	
	private ImageFetcher mImageFetcher;
	/**
	 * Request code for the custom-input web view. Its result is handled in onActivityResult
	 * whatever the result code, unlike the beam and scratch codes, which need RESULT_OK.
	 */
	private int RC_WEBVIEW_CUSTOMINPUT = 10;
	
	private int gScreenHeight, gScreenWidth;
	private int gImageWidth, gImageHeight;
	/**
	 * Gallery thumbnails start at half the screen width in a 3:2 box before layout measures them;
	 * a 720 px wide screen gives 360 by 240.
	 */
	private int gImageWidthG, gImageHeightG;
	private int gSDK_INT = 0;
	private String gCurrentCenter;
	private Handler gHandler;
	private ConnectionDetector cd;
	private LinearLayout gLayoutFooter;

	private GPSTracker gps;
	private ProgressDialog gDialog;
	/**
	 * Read from the intent extra "PAGE_MODE". 48 means the screen was opened for sharing: it
	 * shares at once and back returns to MainActivity. Values 1, 2 and 3 are set just before the
	 * login screen opens, so a successful login resumes redeem, like or share respectively.
	 */
	private int gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 0;
	
	
	private ProgressBar pbImgLike;
	private ImageView gImgCash1, gImgCash2, gImgCash3, gImgCash4, gImgComma1;
	private TextView gTvButtonMap, gTvCommentCount, gTvButtonShare, gTvLike;
	
	private RelativeLayout gLayoutRootOfPoints = null;
    
    
	private String TAG = MarketPlaceDetailAISActivity.class.getName();
	/**
	 * Request code for the NFC write-back screen, started when a redeem reply carries a non-empty
	 * NFCWriteBack value.
	 */
	private int RC_BEAM = 12;
	
	/**
	 * Tag from the intent extra "nfc_tag". When present it adds NFC parameters to a plain redeem
	 * request. With ReDeem_Auto set, it also triggers one automatic redeem after the campaign
	 * loads.
	 */
	private NFCTag paramNFCTag;
	/**
	 * Set before the automatic redeem runs and kept in the saved state, so a recreated activity or
	 * a repeated campaign reply does not redeem a second time.
	 */
	private boolean gAutoRedeemDone = false;
	/**
	 * Request code for the scratch screen, which is opened when the privilege message passes
	 * IsShowScartch.
	 */
	private int RC_SCRATCH = 11;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.market_place_detail_ais);
		
		// Handler bound to the main thread. showToast, the auth listener and the post listener all
		// use it to move work onto the UI thread.
		this.gHandler = new Handler();
		
		/* GA */
		cd = new ConnectionDetector(getApplicationContext());
		mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
	    mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
        
		/* GA */
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		gScreenWidth = dm.widthPixels;
		gScreenHeight = dm.heightPixels;
		
		gImageWidth = gScreenWidth;
		// The main image keeps a 3:2 box across the full screen width; a 720 px wide screen gives
		// 720 by 480.
		gImageHeight = (gImageWidth * 200 ) / 300;
		gImageWidthG = gScreenWidth / 2;
		gImageHeightG = gImageWidthG * 200 / 300;
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), getString(R.string.app_name));
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		this.gScreenHeight = displayMetrics.heightPixels;
		this.gScreenWidth = displayMetrics.widthPixels;
		// Half of the longer screen side becomes the fetcher's target image size; a 720 by 1280
		// screen gives 640.
		int longest = (this.gScreenHeight > this.gScreenWidth ? this.gScreenHeight : this.gScreenWidth) / 2;
		
		mImageFetcher = new ImageFetcher(getApplicationContext(),longest);
		// Small screens get the smaller loading placeholder, while the normal, large and
		// extra-large classes share icon_loading_v2. Any other size class keeps the fetcher's
		// default placeholder.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        	mImageFetcher.setLoadingImage(R.drawable.icon_loading_v2);
		}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			mImageFetcher.setLoadingImage(R.drawable.icon_loading_v2);
		}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			mImageFetcher.setLoadingImage(R.drawable.icon_loading_v2);
		}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			mImageFetcher.setLoadingImage(R.drawable.icon_loading);
		}
        // Attaches the memory and disk cache configured above. Fade-in is turned off, so fetched
        // images replace the placeholder at once.
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);

		// Intent extras must be read before the layout is bound and before the cache key below is
		// built from them.
		this.initialParam();
		this.initialLayout();
		// The footer stays hidden until GetCampaignListener answers; it then becomes visible
		// whether or not the request succeeded.
		this.gLayoutFooter.setVisibility(View.INVISIBLE);

		// In share mode the share starts right away, using the campaign passed in the intent,
		// before any fetch has run.
		if (gENUM_PAGE_MODE_MARKETPLACE_DETAIL == 48) {
			doMarketShare();
		}

        // Only a fresh start reads the cache and fetches here. A recreated activity takes its
        // campaign from the bundle through restoreInstanceState instead.
        if (savedInstanceState == null) {
        	//Check memento
            String cache_name = "";
            // The cache file is keyed by the campaign id turned into a string. GetCampaignListener
            // writes under the same key after each successful fetch, so a later visit finds this
            // copy.
            if (paramCampaignID > 0) {
            	cache_name = BBUtil.CtypeString(paramCampaignID);
            } else if (paramCampaign != null) {
            	cache_name = BBUtil.CtypeString(paramCampaign.ID);
            }

            String catch_market = LocalFileHelper.readCatchFromSD(cache_name);
            Log.i(TAG, "catch_market " + catch_market);
            // A non-empty cached copy is parsed and drawn immediately, so the screen has content
            // while the fresh request is in flight. A malformed copy is only logged, and the fetch
            // below still runs.
            if (!catch_market.trim().equals("")){
            	try {
					JSONObject jsonRoot = new JSONObject(catch_market);
					CampaignView campaign = new CampaignView(jsonRoot);
					this.paramCampaign = campaign;
					runOnUiThread(new Runnable() {
						public void run() {
							setUI_Header();
							setUI_Info();
							setUI_Gallery();
							setFooter();
						}
					});
            	} catch (JSONException e) {
            		e.printStackTrace();
            	}
				
				//Call service
				if (paramCampaignID > 0) {
					getCampaign(paramCampaignID);
					mGaTracker.sendEvent("campaign_ais",  "view", BBUtil.CtypeString(paramCampaignID), 0L);
				} else if (paramCampaign != null) {
					setUI_Header();
					setUI_Info();
					setUI_Gallery();
					setFooter();
					getCampaign(paramCampaign.ID);
					mGaTracker.sendEvent("campaign_ais",  "view", BBUtil.CtypeString(paramCampaign.ID), 0L);
				} else {
					showToast("Invalid campaign data!");
				}
            } else {
            	//Call service
				if (paramCampaignID > 0) {
					// Without a cached copy the same choice applies: fetch by id, or draw the
					// intent's campaign first and then refresh it by its own id.
					getCampaign(paramCampaignID);
					mGaTracker.sendEvent("campaign_ais",  "view", BBUtil.CtypeString(paramCampaignID), 0L);
				} else if (paramCampaign != null) {
					setUI_Header();
					setUI_Info();
					setUI_Gallery();
					setFooter();
					getCampaign(paramCampaign.ID);
					mGaTracker.sendEvent("campaign_ais",  "view", BBUtil.CtypeString(paramCampaign.ID), 0L);
				} else {
					showToast("Invalid campaign data!");
				}
            }
            
        } else {
        	this.restoreInstanceState(savedInstanceState);
        }
	}
	
	/* SERVICE */
	private void getCampaign(int id) {
		// Shows the loading bar and sends an asynchronous GET that carries the user's token.
		// GetCampaignListener parses, caches and renders the reply, then hides the bar again.
		this.gPbLoadingCampaign.setVisibility(View.VISIBLE);
		String url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + id + "?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json";
		Log.i(TAG, "getCampaign(int id)|id:= " + id);
		BuzzbeesRestClient.get(url, null, new GetCampaignListener());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// In share mode, back brings MainActivity forward and clears the activities above it.
		// Otherwise the campaign, including any like change made here, is returned to the caller
		// as the result, and the gallery views are removed before the activity finishes.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(gENUM_PAGE_MODE_MARKETPLACE_DETAIL == 48) {
				Intent intent = new Intent(this,MainActivity.class);
		    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(intent);
		    }else{
		    	Uri uri = Uri.parse("content://someURI");
		        Intent intent = new Intent(null, uri);
		        intent.putExtra("paramCampaign",this.paramCampaign);
		        setResult(RESULT_OK,intent);
		        try {
		        	if (gMainLayoutGallery != null) {
		        		if (gMainLayoutGallery.getChildCount() > 0)
		        			gMainLayoutGallery.removeAllViews();
		        	}
		        	
		        } catch (Exception e) {
		        	Log.i(TAG, "error" + e.toString());
				}
		        finish();
		    }
			// Returning true consumes the back key, so the default back handling does not run as
			// well.
			flag = true;
		}
		else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "public void onStart() {");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// The custom-input web view hands back "ais_return_url". A non-blank value is passed to
		// showRedeem as extra query text, so the submitted input goes out with the redeem request.
		// An empty or cancelled result starts nothing.
		if (requestCode == RC_WEBVIEW_CUSTOMINPUT){
			String ais_return_url = intent == null ? null : intent.getStringExtra("ais_return_url");
			Log.i(TAG, "ais_return_url " + ais_return_url);
			if (ais_return_url != null && !ais_return_url.trim().equals(""))
				showRedeem(ais_return_url);
			
		} else if (resultCode == RESULT_OK && requestCode == RC_BEAM) {
			// The write-back screen can return a next NFC action. Its name, compared without
			// regard to case, selects status, share, check-in or redeem handling in NfcUtils; any
			// other name is ignored.
			NFCTag objNextNFCTag = (NFCTag) intent.getSerializableExtra("NextNFCTag");
			if (objNextNFCTag != null) {
				
				if (objNextNFCTag.ActionName.toLowerCase().equals("Status".toLowerCase())) {
					
					NfcUtils.Action_Status(objNextNFCTag, this, gHandler);
					
				} else if (objNextNFCTag.ActionName.toLowerCase().equals("Share".toLowerCase())) {
					
					NfcUtils.Action_Share(objNextNFCTag, null, this, gHandler);
					
				} else if (objNextNFCTag.ActionName.toLowerCase().equals("CheckIn".toLowerCase())) {
					
					NfcUtils.Action_CheckIn(objNextNFCTag, this, gHandler);
					
				} else if (objNextNFCTag.ActionName.toLowerCase().equals("ReDeem".toLowerCase())) {
					
					NfcUtils.Action_ReDeem(objNextNFCTag, this);
					
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == RC_SCRATCH) {
			// Values returned by the scratch screen are shown in the serial dialog.
			// IsShowPrivilegeMessage defaults to true when the extra is missing.
			String privilegeMessage = intent.getStringExtra("privilegeMessage");
			boolean IsShowPrivilegeMessage = intent.getBooleanExtra("IsShowPrivilegeMessage", true);
			String redeemDateString = intent.getStringExtra("RedeemDate");
			
			
			showDialogSerail(privilegeMessage, IsShowPrivilegeMessage, redeemDateString);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "public void onResume() {");
		
		gSDK_INT = android.os.Build.VERSION.SDK_INT;
		// The auth and post listeners are added here and cleared in onPause, so their callbacks
		// only act while this screen is in front.
		AuthBzbsEvents.addAuthListener(new BuzzebeesAuthListener());
		PostEvents.addPostListener(new FBPostListener());
		// Lets image loads run normally again after onPause told the fetcher to stop early.
		mImageFetcher.setExitTasksEarly(false);
		
		//Load sticker
		if (StickerUtil.STICKER_SETS(getApplicationContext()).size() == 0) {
			StickerUtil.loadStickerSet(getApplicationContext());
		}
		ResumeUtil.callResume(getApplicationContext(), MarketPlaceDetailAISActivity.this, false);
		
		/* Facebook SDK Analytics (App Events) */
		AppEventsLogger.activateApp(getApplicationContext().getApplicationContext());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "public void onPause() {");
		// Mirrors onResume by dropping both listeners. The fetcher then abandons pending work and
		// writes its cache out while the screen is hidden.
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
	
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "public void onDestroy() {");
		PostEvents.removePostListener(new FBPostListener());
		AuthBzbsEvents.removeAuthListener(new BuzzebeesAuthListener());
		// Closes the image cache that was attached in onCreate.
		mImageFetcher.closeCache();
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Marker key that restoreInstanceState checks before reading the other values.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		savedInstanceState.putInt("paramCampaignID", this.paramCampaignID);
		savedInstanceState.putSerializable("paramCampaign", this.paramCampaign);
		if (this.paramCampaign != null) {
			// The gallery list is stored under its own key and put back onto the restored campaign
			// afterwards.
			savedInstanceState.putSerializable("gMarketGalleryView", this.paramCampaign.MarketGalleryView);
		}
		savedInstanceState.putBoolean("gAutoRedeemDone", this.gAutoRedeemDone);
		
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i(TAG, "public void onRestoreInstanceState(Bundle savedInstanceState) {");
	}
	
	private void restoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "private void restoreInstanceState(Bundle savedInstanceState) {");
		// Restores the id, the campaign and the auto-redeem flag, and redraws at once when a
		// campaign was saved. It then fetches fresh data with the same id precedence as onCreate,
		// but sends no Analytics event.
		if (savedInstanceState.containsKey("onSaveInstanceState")) {
			this.paramCampaignID = savedInstanceState.getInt("paramCampaignID");
			this.paramCampaign = (CampaignView) savedInstanceState.getSerializable("paramCampaign");
			this.gAutoRedeemDone = savedInstanceState.getBoolean("gAutoRedeemDone");
			if (this.paramCampaign != null) {
				this.paramCampaign.MarketGalleryView = (ArrayList) savedInstanceState.getSerializable("gMarketGalleryView");
				
				setUI_Header();
				setUI_Info();
				setUI_Gallery();
				setFooter();
			}
			
			//Check memento.
			if (paramCampaignID > 0) {
				getCampaign(paramCampaignID);
			} else if (paramCampaign != null) {
				getCampaign(paramCampaign.ID);
			}
		}
	}
	
	private void initialParam() {
    	Intent intent = getIntent();
    	// Missing extras leave the id and mode at 0 and the campaign and tag at null.
    	this.paramCampaignID = Integer.valueOf(intent.getIntExtra("campaign_id", 0));
    	this.paramCampaign = (CampaignView) intent.getSerializableExtra("campaign");
    	this.gENUM_PAGE_MODE_MARKETPLACE_DETAIL = Integer.valueOf(intent.getIntExtra("PAGE_MODE", 0));
    	this.paramNFCTag = (NFCTag) intent.getSerializableExtra("nfc_tag");
    }
	
	private void initialLayout() {
		try {
	    	TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
	    	if (tvPageHeader != null) {
	    		// A missing header view or font asset is ignored, and the title keeps its default
	    		// typeface.
	    		Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/DSNSKW_.TTF");
			    tvPageHeader.setTypeface(font);
	    	}
    	} catch (Exception e) {
    		
    	}
    	
    	// The views bound here are used by the renderers, the footer updates and the like
    	// handling, so this must run before any of them.
    	this.gLayoutFooter = (LinearLayout) findViewById(R.idMarketPlaceDetail.layoutFooter);
    	this.gImgAward = (ImageView) findViewById(R.idMarketPlaceDetail.imgAward);
    	this.gImgMarketRibbon = (ImageView) findViewById(R.idMarketPlaceDetail.imgMarketRibbon);
    	this.gBtnMarketAction = (Button) findViewById(R.idMarketPlaceDetail.imgMarketAction);
    	this.gPbLoadingCampaign = (ProgressBar) findViewById(R.idMarketPlaceDetail.pbLoadingCampaign);
    	this.gTvAwardName = (TextView) findViewById(R.idMarketPlaceDetail.tvAwardName);
    	this.gTvSponsor = (TextView) findViewById(R.idMarketPlaceDetail.tvSponsor);
    	this.gTvTime = (TextView) findViewById(R.idMarketPlaceDetail.tvTime);
    	this.gMainLayoutGallery = (LinearLayout) findViewById(R.idMarketPlaceDetail.linearLayoutGallery);
		
		this.pbImgLike = (ProgressBar) findViewById(R.id.pbImgLike);
		this.gTvButtonMap = (TextView) findViewById(R.id.tvButtonMap);
		this.gTvCommentCount = (TextView) findViewById(R.id.tvButtonReview);
		this.gTvLike = (TextView) findViewById(R.id.tvButtonLike);
		this.gTvButtonShare = (TextView) findViewById(R.id.tvButtonShare);
		
		
		//Font family
		try {
			// The shared font goes on the title texts, the action button and the four footer
			// labels. If the asset cannot be loaded, the error is logged and the default typeface
			// stays.
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			this.gTvAwardName.setTypeface(tf);
			this.gTvSponsor.setTypeface(tf);
			this.gTvTime.setTypeface(tf);
			this.gBtnMarketAction.setTypeface(tf);
			this.gTvButtonMap.setTypeface(tf);
			this.gTvCommentCount.setTypeface(tf);
			this.gTvLike.setTypeface(tf);
			this.gTvButtonShare.setTypeface(tf);
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
    }
	
	private void setUI_Header() {
		if (gImgMarketRibbon != null) {
		
			if (((BitmapDrawable)gImgMarketRibbon.getDrawable()).getBitmap() != null) {
				if (((BitmapDrawable)gImgMarketRibbon.getDrawable()).getBitmap().isRecycled()) {
					((BitmapDrawable)gImgMarketRibbon.getDrawable()).getBitmap().recycle();
				}
			}
			
			// Remaining stock is Quantity minus ItemCountSold. The ribbon shows only when
			// DayProceed is 3 or less and stock remains. For example, Quantity 100, sold 40 and
			// DayProceed 2 show it, while sold 100 hides it.
			double intRemain = BBUtil.CTypeDouble(this.paramCampaign.Quantity) - BBUtil.CTypeDouble(this.paramCampaign.ItemCountSold);
			if (this.paramCampaign.DayProceed <= 3 && intRemain > 0) {
				gImgMarketRibbon.setVisibility(View.VISIBLE);
				gImgMarketRibbon.setImageResource(R.drawable.ribbon_new_ais_bar);
			} else {
				gImgMarketRibbon.setVisibility(View.GONE);
			}
		}
		
		
		String img_url = null;
		// Small screens load the middle-size image and the three larger classes the large one.
		// ModifyDate is appended, so a changed campaign yields a new URL and a separate cache
		// entry. For any other size class img_url stays null.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			img_url = this.paramCampaign.FullImageUrlLarge() + this.paramCampaign.ModifyDate;
		}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			img_url = this.paramCampaign.FullImageUrlLarge() + this.paramCampaign.ModifyDate;
		}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			img_url = this.paramCampaign.FullImageUrlLarge() + this.paramCampaign.ModifyDate;
		}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			img_url = this.paramCampaign.FullImageUrlMiddle() + this.paramCampaign.ModifyDate;
		}
    	
		mImageFetcher.loadImage(img_url, gImgAward);
		// Once the main image is laid out, its height is set to two thirds of its measured width
		// and it is centered; a 600 px width gives 400 px. The listener removes itself first, so
		// this runs once per call.
		gImgAward.getViewTreeObserver().addOnGlobalLayoutListener(
		    new ViewTreeObserver.OnGlobalLayoutListener() {

		        @Override
		        public void onGlobalLayout() {
		           gImgAward.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		           int gLayoutImageWidth = gImgAward.getMeasuredWidth();
		           int gLayoutImageHeight = (gLayoutImageWidth * 2) / 3;

		           RelativeLayout.LayoutParams params =
				    		new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
				    params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
				    gImgAward.setLayoutParams(params);
		        }
		});
		
	}
	
	private void setUI_Info() {
		this.gTvAwardName.setText(this.paramCampaign.Name);
		
		try {
			// Formatting errors in ExpireDate are only logged, and the time label keeps its
			// previous text.
			CharSequence expireDateString = BBUtil.CDateFormateExpireAIS(this.paramCampaign.ExpireDate, getApplicationContext());
			this.gTvTime.setText(getString(R.string.market_detail_label_time) + " - " + expireDateString);
		} catch (Exception e) {
			Log.i(TAG, "error := " + e.toString());
		}

		if (this.paramCampaign.AgencyName.trim().equals(""))
			this.gTvSponsor.setText(" ");
		else
			this.gTvSponsor.setText(this.paramCampaign.AgencyName);
	}
	
	private void setUI_Gallery() {
		
		if (this.gMainLayoutGallery != null) {
    		// Clears earlier cells, so redrawing after the cache, the fetch or a restore does not
    		// stack duplicate thumbnails.
    		this.gMainLayoutGallery.removeAllViews();
    	}
		
		for (int i = 0; i < paramCampaign.MarketGalleryView.size(); i++) {
		
			// Each gallery entry gets its own inflated cell. Its full image URL is stored as the
			// view tag, so tapping the thumbnail loads that same picture into the main image.
			this.gCellGallery = getLayoutInflater().inflate(R.layout.market_place_detail_horizontal_image_list_cell, null);
			final ImageView imageGallery = (ImageView) gCellGallery.findViewById(R.id.imageGallery);
			
		    RelativeLayout.LayoutParams params =
		    		new RelativeLayout.LayoutParams(gImageWidthG, gImageHeightG);
		    params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		    imageGallery.setLayoutParams(params);
			
		    imageGallery.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View view) {
	    			if (imageGallery != null && imageGallery.getTag() != null && !imageGallery.getTag().equals("")) {
	    				String strUrl = (String) imageGallery.getTag();
	    				mImageFetcher.loadImage(strUrl, gImgAward);
	    			}
	    		}
	    	});
		    
		    // Built from the API base, the entry's ImageUrl and the campaign's ModifyDate, like
		    // the other image URLs, so an updated campaign gets fresh thumbnails.
		    String strUrl = AppSetting.API_URL_BUZZEBEES + paramCampaign.MarketGalleryView.get(i).ImageUrl + "/modifydate=" + paramCampaign.ModifyDate;
			imageGallery.setTag(strUrl);
			mImageFetcher.loadImage(strUrl, imageGallery);
			// Unlike the header listener, this one stays registered, so it resizes the thumbnail
			// to a 3:2 box of its measured width on every layout pass.
			imageGallery.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
					        int gLayoutImageWidth = imageGallery.getMeasuredWidth();
					        int gLayoutImageHeight = (gLayoutImageWidth * 2) / 3;

					        RelativeLayout.LayoutParams params =
							    		new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
							    params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
							    imageGallery.setLayoutParams(params);
						}
					});
			this.gMainLayoutGallery.addView(gCellGallery);
		}
	}
	
	private void setFooter() {
		// The footer always shows the opposite action: a liked campaign gets the unlike icon. The
		// like and review counts are shortened by BBUtil.formatK.
		Log.i(TAG, "paramCampaign.IsLike " + paramCampaign.IsLike);
		ImageView imgButtonMap = (ImageView) findViewById(R.id.imgButtonMap);
		ImageView imgButtonReview = (ImageView) findViewById(R.id.imgButtonReview);
		ImageView imgButtonShare = (ImageView) findViewById(R.id.imgButtonShare);
		imgButtonMap.setImageResource(R.drawable.icon_mk_detail_footer_map_x2);
		imgButtonReview.setImageResource(R.drawable.icon_mk_detail_footer_review_x2);
		imgButtonShare.setImageResource(R.drawable.icon_mk_detail_footer_share_x2);
		
		ImageView imgLike = (ImageView) findViewById(R.id.imgButtonLike);
		if (paramCampaign.IsLike) {
			imgLike.setImageResource(R.drawable.icon_mk_detail_footer_unlike_x2);
		} else {
			imgLike.setImageResource(R.drawable.icon_mk_detail_footer_like_x2);
		}
		
		gBtnMarketAction.setText(getString(R.string.market_detail_label_button_detail));
		
		
		gTvLike.setText(getString(R.string.market_detail_footer_menu_like)  + "(" +
				BBUtil.formatK(paramCampaign.PeopleLike) + ")");
		
		gTvCommentCount.setText(getString(R.string.market_detail_footer_menu_review) + "(" +
				BBUtil.formatK(paramCampaign.Buzz) + ")");
	}
	
	private void showRedeem(String pCustomInput) {
		/* Progress dialog */
		this.gDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true, true);
		
		//Load current center
		gCurrentCenter = "";
		gps = new GPSTracker(MarketPlaceDetailAISActivity.this);
 
        // check if GPS enabled     
        if(gps.canGetLocation()){
        	
        	double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            
            gCurrentCenter = latitude + "," + longitude;
            gps.stopUsingGPS();
        }else{
        	// can't get location
            gps.showSettingsAlert();
        	  
        }
		
        String strCustomInput = "";
		
		String url = "";
		// Custom input is appended as raw query text after the token. For example, input "a=1" and
		// center "13.7,100.5" give "…/redeem?token=T&a=1&center=13.7,100.5". NFC parameters are
		// added only on the branch with no custom input.
		if (pCustomInput != null && !pCustomInput.equals("")) {
			strCustomInput = pCustomInput;
			if (gCurrentCenter != null && !gCurrentCenter.equals("")) {
				url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + this.paramCampaign.ID + "/redeem?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&" + strCustomInput + "&center=" + gCurrentCenter;
			} else {
				url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + this.paramCampaign.ID + "/redeem?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&" + strCustomInput;
			}
			
		} else {
			if (gCurrentCenter != null && !gCurrentCenter.equals("")) {
				url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + this.paramCampaign.ID + "/redeem?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&center=" + gCurrentCenter;
			} else {
				url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + this.paramCampaign.ID + "/redeem?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
			}
			
			// For an NFC tag, the nfc value depends on ReDeem_WriteBack, and redeem_media is
			// always sent. location_id and info1 are sent only when a read result is attached.
			if (paramNFCTag != null) {
				if (paramNFCTag.ReDeem_WriteBack) {
					//read or write
					url += "&nfc=write_back";
				} else {
					url += "&nfc=read";
				}
				
				//Mandatory variable
				url += "&redeem_media=" + paramNFCTag.MediaType;
				
				if (paramNFCTag.objNFCResult != null) {
					//Optional variable
					url += "&location_id=" + paramNFCTag.objNFCResult.location_id;
					url += "&info1=" + paramNFCTag.objNFCResult.nfc_info;
				}
			}
		}
		
		Log.i(TAG, "OK redeem campaign_id=" + this.paramCampaign.ID);
		// Posted asynchronously. The reply decides between scratch, serial, write-back and error
		// screens in PostBuyListener.
		BuzzbeesRestClient.post(url, null, new PostBuyListener()); 
	}
	
	private void showBuy() {
		if (this.paramCampaign == null || this.paramCampaign.Website == null || this.paramCampaign.Website.equals("")) {
			return;
		}
		
		try { 
			if (!paramCampaign.Website.equals("")) {
				String url = BBUtil.CtypeString(paramCampaign.Website);
				if (!url.startsWith("https://") && !url.startsWith("http://")){
				     url = "http://" + url;
				}
				if (url.contains("?")) {
					url += "&token=" + UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext());
				} else {
					url += "?token=" + UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext());
				}
				Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(openUrlIntent);
			}
		} catch (Exception e) {}
	}
	
	private void showCustominput(){
		//Fill the placeholders of the custom input url
		String url = this.paramCampaign.CustomInput;
		
		// Fills the placeholders in CustomInput. {return_url} and {cancel_url} become the literal
		// names ais_return_url and ais_cancel_url; the first is the extra name onActivityResult
		// reads back.
		url = url.replace("{campaign_id}", BBUtil.CtypeString(Integer.valueOf(this.paramCampaign.ID)));
		url = url.replace("{token}", UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext()));
		String strReturnParameter = "ais_return_url";
		url = url.replace("{return_url}", strReturnParameter);
		String strCancelParameter = "ais_cancel_url";
		url = url.replace("{cancel_url}", strCancelParameter);
		url = url.replace("{locale}", UserLogin.GetLocale(getApplicationContext()));
		url = url.replace("{user_id}", UserLogin.GetUserId(getApplicationContext()));
		
		//Call sub activity
		Log.i(TAG, "showCustominput|campaign_id := " + this.paramCampaign.ID);
		Intent intent = new Intent(getApplicationContext(), WebViewCustomInputActivity.class);
		try {
			// The same scheme and token rules as showBuy apply, so the token is appended here even
			// when {token} already placed it.
			if (!url.startsWith("https://") && !url.startsWith("http://")){
			     url = "http://" + url;
			}
			if (url.contains("?")) {
				url += "&token=" + UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext());
			} else {
				url += "?token=" + UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext());
			}
		} catch (Exception e) {
			Log.i(TAG, "Exception|showRedeem := " + e.toString());
		}
		Log.i(TAG, "showCustominput|campaign_id := " + this.paramCampaign.ID);
		intent.putExtra("url", url);
		// Started for a result, so the returned input reaches showRedeem through onActivityResult.
		startActivityForResult(intent, RC_WEBVIEW_CUSTOMINPUT);
	}
	
	private void showDialogCondition() {
		// Dialogs are shown only while the activity is not finishing, which keeps a late call from
		// opening a window on a closing activity.
		if (!isFinishing()) {
	        final Dialog dialogSerial = new Dialog(this);
	        dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialogSerial.setContentView(R.layout.dialog_redeem);
	        dialogSerial.setCancelable(false);

			// Every size class except small gets 90% of the display width and 70% of its height;
			// 1080 by 1920 gives 972 by 1344. Small screens get the full display.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9) , (int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9) , (int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9) , (int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth()*1 , window.getWindowManager().getDefaultDisplay().getHeight()*1);
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9) , (int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			}
	        ImageView imgCampaign = (ImageView)dialogSerial.findViewById(R.idDialogRedeem.imgCampaign);
	        TextView tvCampaignDesc = (TextView)dialogSerial.findViewById(R.idDialogRedeem.tvCampaignDesc);
	        TextView tvCondition = (TextView)dialogSerial.findViewById(R.idDialogRedeem.tvCondition);
	        Button btnOK = (Button)dialogSerial.findViewById(R.idDialogRedeem.btnOK);
	        Button btnClose = (Button)dialogSerial.findViewById(R.idDialogRedeem.btnClose);

	        try {
	        	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
	        	tvCampaignDesc.setTypeface(tf);
	        	tvCondition.setTypeface(tf);
	        	btnOK.setTypeface(tf);
	        	btnClose.setTypeface(tf);
	        } catch (Exception e2) {}
	        
	        //Hide button capture type
	        if ( this.paramCampaign != null && this.paramCampaign.Type != null && this.paramCampaign.Type.equals("3") && (this.paramCampaign.Website == null || this.paramCampaign.Website.trim().equals(""))) {
	        	btnOK.setVisibility(View.GONE);
	        	btnClose.setText(getString(R.string.dialog_serial_label_button_close));
	        } else if (this.paramCampaign != null && this.paramCampaign.Type != null && this.paramCampaign.Type.equals("3") && (this.paramCampaign.Website != null && !this.paramCampaign.Website.equals(""))) {
	        	btnOK.setText(getString(R.string.dialog_serial_label_button_join));
	        } else if (this.paramCampaign.CustomInput != null && !this.paramCampaign.CustomInput.equals("")) {
	        	btnOK.setText(getString(R.string.dialog_serial_label_button_registration));
	        } else {
	        	btnOK.setText(getString(R.string.dialog_serial_label_button_redeem));
	        }
	        String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + this.paramCampaign.ID + "/picture/modifydate=" + this.paramCampaign.ModifyDate;
			mImageFetcher.loadImage(img_url, imgCampaign);
	        tvCampaignDesc.setText(this.paramCampaign.AgencyName);
			tvCondition.setText(this.paramCampaign.Condition);
	        tvCondition.setAutoLinkMask(Linkify.ALL);
	        tvCondition.setMovementMethod(LinkMovementMethod.getInstance());
	        
	        // Closing sets RESULT_OK with an empty data intent, so the caller receives OK even
	        // when no action was taken.
	        btnClose.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialogSerial.dismiss();
					
					Uri uri = Uri.parse("content://someURI");
		            Intent intent = new Intent(null, uri);
		            setResult(RESULT_OK,intent);
				}
			});
	        
	        // The dialog closes before btnOK_Click, which re-checks connection, SIM and login
	        // before acting.
	        btnOK.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialogSerial.dismiss();
					btnOK_Click();
				}
			});
	        
	        dialogSerial.show();
		}
	}
	
	/* EVENT LISTENER */
	private void btnOK_Click() {
		// Checks run in order: connection, SIM type, then redeem permission. When allowed, a
		// Website opens in the browser, a CustomInput opens the web form, and otherwise a plain
		// redeem is posted.
		if(cd.isConnectingToInternet()) {
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
				/* LOGIN AND CHECK AUTH */
				boolean IsCanRedeem = false;
				if(UserLogin.GetCanRedeem(getApplicationContext())){
					IsCanRedeem = true;
				}
				if (IsCanRedeem) {
					if (paramCampaign != null && paramCampaign.Website != null && !paramCampaign.Website.equals("")) {
						showBuy();
					} else {
						if (paramCampaign.CustomInput != null && !paramCampaign.CustomInput.equals("")) {
							showCustominput();
						} else {
							//Post redeem
							showRedeem(null);
						}
					}
				} else {
					//Connect to buzzebees = redeem
					gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 1;
					this.gDialog = ProgressDialog.show(this, "", getString(R.string.login_message_connecting_buzzebees_pleasewait), true, true);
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
	
	private void showDialogSerail(String pMessage, boolean pIsShowPrivilegeMessage, CharSequence pRedeemDate) {
		if (!isFinishing()) {
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialogSerial.setContentView(R.layout.dialog_serial);
			dialogSerial.setCancelable(false);

			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9) , (int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9) , (int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9) , (int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth()*1 , window.getWindowManager().getDefaultDisplay().getHeight()*1);
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9) , (int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			}

	        ImageView imgCampaign = (ImageView)dialogSerial.findViewById(R.idDialogSerial.imgCampaign);
	        TextView tvCampaignDesc = (TextView)dialogSerial.findViewById(R.idDialogSerial.tvCampaignDesc);
	        TextView tvSerial1 = (TextView)dialogSerial.findViewById(R.idDialogSerial.tvSerial1);
	        TextView tvSerial2 = (TextView)dialogSerial.findViewById(R.idDialogSerial.tvSerial2);
	        TextView tvSerial3 = (TextView)dialogSerial.findViewById(R.idDialogSerial.tvSerial3);
	        TextView tvSerial4 = (TextView)dialogSerial.findViewById(R.idDialogSerial.tvSerial4);
	        TextView tvSerial5 = (TextView)dialogSerial.findViewById(R.idDialogSerial.tvSerial5);
	        
	        Button btnClose = (Button)dialogSerial.findViewById(R.idDialogSerial.btnClose);
	        
	        try {
	        	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
	        	tvCampaignDesc.setTypeface(tf);
	        	tvSerial1.setTypeface(tf);
	        	tvSerial2.setTypeface(tf);
	        	tvSerial3.setTypeface(tf);
	        	tvSerial4.setTypeface(tf);
	        	tvSerial5.setTypeface(tf);
	        	btnClose.setTypeface(tf);
	        } catch (Exception e2) {}
	        
	        String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + this.paramCampaign.ID + "/picture/modifydate=" + this.paramCampaign.ModifyDate;
			mImageFetcher.loadImage(img_url, imgCampaign);
	        tvCampaignDesc.setText(this.paramCampaign.AgencyName);
	        
	        tvSerial1.setText(getString(R.string.dialog_serial_label_serial1));
	        // tvSerial3 first gets the redeem date on a new line, and tvSerial2 always shows the
	        // passed message.
	        tvSerial3.setText(getString(R.string.purchasing_list_redeem_date_label) + "\r\n" + pRedeemDate);
	        tvSerial2.setText(pMessage);
	        
	        
	        // With the privilege message shown, only the date line stays visible among the extra
	        // rows. Otherwise tvSerial3 to tvSerial5 are overwritten with fixed labels around the
	        // agency name.
	        if (pIsShowPrivilegeMessage) {
	        	tvSerial1.setVisibility(View.INVISIBLE);
	        	tvSerial3.setVisibility(View.VISIBLE);
	        	tvSerial4.setVisibility(View.INVISIBLE);
	        	tvSerial5.setVisibility(View.INVISIBLE);
	        } else {
	        	tvSerial3.setText(getString(R.string.dialog_serial_label_serial2));
	        	tvSerial4.setText(this.paramCampaign.AgencyName);
	        	tvSerial5.setText(getString(R.string.dialog_serial_label_serial3));
	        	
	        	tvSerial3.setVisibility(View.VISIBLE);
	        	tvSerial4.setVisibility(View.VISIBLE);
	        	tvSerial5.setVisibility(View.VISIBLE);
	        }
	        
	        // Closing sets RESULT_OK with an empty data intent, as the other dialogs do.
	        btnClose.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialogSerial.dismiss();
					
					Uri uri = Uri.parse("content://someURI");
		            Intent intent = new Intent(null, uri);
		            setResult(RESULT_OK,intent);
				}
			});
	        dialogSerial.show();
		}
	}
	
	private void showDialogError(String pError, boolean pIsShowCampaign) {
		if (!isFinishing()) {
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialogSerial.setContentView(R.layout.dialog_error);
			dialogSerial.setCancelable(false);

			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9) , (int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9) , (int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9) , (int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth()*1 , window.getWindowManager().getDefaultDisplay().getHeight()*1);
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9) , (int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			}
	
			RelativeLayout LayoutHeader = (RelativeLayout)dialogSerial.findViewById(R.idDialogError.LayoutHeader);
	        ImageView imgCampaign = (ImageView)dialogSerial.findViewById(R.idDialogError.imgCampaign);
	        TextView tvCampaignDesc = (TextView)dialogSerial.findViewById(R.idDialogError.tvCampaignDesc);
	        TextView tvError = (TextView)dialogSerial.findViewById(R.idDialogError.tvError);
	        
	        Button btnClose = (Button)dialogSerial.findViewById(R.idDialogError.btnClose);
	        
	        try {
	        	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
	        	tvCampaignDesc.setTypeface(tf);
	        	tvError.setTypeface(tf);
	        	btnClose.setTypeface(tf);
	        } catch (Exception e2) {
	        	Log.i(TAG, "error " + e2.toString());
	        }
	        
	        // pIsShowCampaign toggles the header that holds the campaign picture and agency name.
	        // The picture is requested either way, and tvError shows pError as given.
	        if (pIsShowCampaign) {
	        	LayoutHeader.setVisibility(View.VISIBLE);
	        } else {
	        	LayoutHeader.setVisibility(View.GONE);
	        }
	        
	        String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + this.paramCampaign.ID + "/picture/modifydate=" + this.paramCampaign.ModifyDate;
			mImageFetcher.loadImage(img_url, imgCampaign);
	        tvCampaignDesc.setText(this.paramCampaign.AgencyName);
	        
	        tvError.setText(pError);
	        btnClose.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialogSerial.dismiss();
					
					Uri uri = Uri.parse("content://someURI");
		            Intent intent = new Intent(null, uri);
		            setResult(RESULT_OK,intent);
				}
			});
	        dialogSerial.show();
		}
	}
	
	private void showDialogHasNewVersion(final int pageMode) {
		if (!isFinishing()) {
	        final Dialog dialogSerial = new Dialog(this);
	        dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialogSerial.setContentView(R.layout.dialog_login_has_new_version);
	        // set the custom dialog components - text, image and button
	
	        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9) , (int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9) , (int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9) , (int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth()*1 , window.getWindowManager().getDefaultDisplay().getHeight()*1);
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9) , (int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			}
	
	        TextView tvCondition = (TextView)dialogSerial.findViewById(R.idDialogLoginHasNewVersion.tvCondition);
	        Button btnOK = (Button)dialogSerial.findViewById(R.idDialogLoginHasNewVersion.btnOK);
	        Button btnClose = (Button)dialogSerial.findViewById(R.idDialogLoginHasNewVersion.btnClose);
	        
            // Only OK is offered. The close handler below would resume the pending action after 50
            // ms, but it is unreachable while the button is hidden.
            btnClose.setVisibility(View.GONE);
	        
	        try {
	        	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
	        	tvCondition.setTypeface(tf);
	        	btnOK.setTypeface(tf);
	        	btnClose.setTypeface(tf);
	        } catch (Exception e2) {}
	        tvCondition.setText(getString(R.string.has_new_version_message));
	
	        btnClose.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialogSerial.dismiss();
					Uri uri = Uri.parse("content://someURI");
		            Intent intent = new Intent(null, uri);
		            setResult(RESULT_OK,intent);
					
					gHandler.postDelayed(new Runnable() {
						public void run() {
							
							if (gENUM_PAGE_MODE_MARKETPLACE_DETAIL == 1) {
								doRedeem();
							} else if (gENUM_PAGE_MODE_MARKETPLACE_DETAIL == 3) {
								doMarketShare();
							} else if (gENUM_PAGE_MODE_MARKETPLACE_DETAIL == 2) {
								doMarketLike();
							}
							
						} 
					}, 50);
				}
			});
	        btnOK.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialogSerial.dismiss();
					String appGooglePlayName = AppSetting.UriPlayStore;
					try {
						// Opens the store app page. If no app handles the market scheme, the same
						// listing opens as a web page.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appGooglePlayName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appGooglePlayName)));
					}
				}
			});
	        dialogSerial.show();
		}
	}
	
	public void doMarketPlaceLocation(View v) {
		// Takes a View so it can serve as a click handler. It passes the whole campaign to the
		// place screen.
		Intent intent = new Intent(getBaseContext(),Place2Activity.class);
		intent.putExtra("campaign", this.paramCampaign);
		startActivity(intent);
	}
	
	public void doMarketLike(View v) {
		// Requires a connection, the right SIM and redeem permission. A liked campaign sends
		// DELETE to its likes URL and an unliked one sends POST, and DoLikeListener is told which
		// action was sent.
		if(cd.isConnectingToInternet()) {
			
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
				boolean IsCanRedeem = false;
				if(UserLogin.GetCanRedeem(getApplicationContext())){
					IsCanRedeem = true;
				}
				if (IsCanRedeem) {
					runOnUiThread(new Runnable() {
						public void run() {
							String token = UserLogin.GetTokenBuzzeBees(getApplicationContext());
							if (token != null && !token.equals("")) {
								pbImgLike.setVisibility(View.VISIBLE);
								if (paramCampaign.IsLike) {
									String url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes?token=" + token;
									Log.i(TAG, "(UNLIKE)campaign_id=" + paramCampaign.ID);
									BuzzbeesRestClient.delete(url, new DoLikeListener(false));
								} else {
									String url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes?token=" + token;
									Log.i(TAG, "(LIKE)campaign_id=" + paramCampaign.ID);
									BuzzbeesRestClient.post(url, null, new DoLikeListener(true));
								}
							} else {
								// An empty token gets the same toast as a wrong SIM, and no
								// request is sent.
								showToast(getString(R.string.dialog_serial_label_only_ais));
							}
						}
					});
				} else {
					//Connect to buzzebees = like
					gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 2;
					this.gDialog = ProgressDialog.show(this, "", getString(R.string.login_message_connecting_buzzebees_pleasewait), true, true);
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
	 * Resumed after login. It skips the SIM check, and if permission is still missing it shows an
	 * error dialog instead of opening login again.
	 */
	public void doMarketLike() {
		if(cd.isConnectingToInternet()) {
			
			boolean IsCanRedeem = UserLogin.GetCanRedeem(getApplicationContext());
			Log.i(TAG, "IsCanRedeem := " + IsCanRedeem);
			if (IsCanRedeem) {
				runOnUiThread(new Runnable() {
					public void run() {
						String token = UserLogin.GetTokenBuzzeBees(getApplicationContext());
						if (token != null && !token.equals("")) {
							pbImgLike.setVisibility(View.VISIBLE);
							if (paramCampaign.IsLike) {
								String url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes?token=" + token;
								Log.i(TAG, "(UNLIKE)campaign_id=" + paramCampaign.ID);
								BuzzbeesRestClient.delete(url, new DoLikeListener(false));
							} else {
								String url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes?token=" + token;
								Log.i(TAG, "(LIKE)campaign_id=" + paramCampaign.ID);
								BuzzbeesRestClient.post(url, null, new DoLikeListener(true));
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
	
	public void doMarketShare(View v) {
		// Login mode "1" needs a Facebook token. Without one, mode 3 is recorded and login opens;
		// with one, PostActivity starts in mode 40 with a clone of the campaign.
		String strLoginMode = UserLogin.GetTypeLoginMode(getApplicationContext());
		if(cd.isConnectingToInternet()) {
			
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
			
				if (strLoginMode.equals(String.valueOf(1))) {
					final String tokenFB = UserLogin.GetTokenFacebook(getApplicationContext());
					if(tokenFB == null || tokenFB.equals("")) {
						//Connect to buzzebees = share
						gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 3;
						this.gDialog = ProgressDialog.show(this, "", getString(R.string.login_message_connecting_buzzebees_pleasewait), true, true);
						Intent intent = new Intent(this, AuthLoginActivity.class);
						intent.putExtra("pageMode", 0);
						startActivity(intent);
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								CampaignView campaign = null;
								try {
									campaign = (CampaignView)paramCampaign.clone();
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
								Intent intent = new Intent(getBaseContext(),PostActivity.class);
								intent.putExtra("PAGE_MODE", 40);
								intent.putExtra("SHARE_CAMPAIGN", true);
								intent.putExtra("share_campaign", campaign);
								startActivity(intent);
							}
						});
					}
				} else {
					//Show share
					CampaignView campaign = null;
					try {
						campaign = (CampaignView)paramCampaign.clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					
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
	 * Used at creation in share mode and after login. It passes paramCampaign itself rather than a
	 * clone, and shows an error dialog when there is no Facebook token.
	 */
	private void doMarketShare() {
		if(cd.isConnectingToInternet()) {
			final String tokenFB = UserLogin.GetTokenFacebook(getApplicationContext());
			if(tokenFB != null && !tokenFB.equals("")) {
				CampaignView campaign = paramCampaign;
					Intent intent = new Intent(getBaseContext(),PostActivity.class);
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
	
	public void doMarketReview(View v) {
		// Takes a View so it can serve as a click handler. The review screen receives the current
		// campaign.
		Intent intent = new Intent(getBaseContext(),MarketReviewActivity.class);
		intent.putExtra("campaign", this.paramCampaign);
		startActivity(intent);
	}
	
	private void processLikeAction() {
		// Runs on the UI thread because it is called from the HTTP callback. It flips the local
		// like state and adjusts the count, clamping at zero. For example, PeopleLike 0 with
		// IsLike true would become -1 and is set back to 0.
		runOnUiThread(new Runnable() {
			public void run() {
				if (paramCampaign.IsLike) {
					paramCampaign.PeopleLike -= 1;
					paramCampaign.IsLike = false;
				} else {
					paramCampaign.PeopleLike += 1;
					paramCampaign.IsLike = true;
				}
				if(paramCampaign.PeopleLike < 0){
					paramCampaign.PeopleLike = 0;
				}
				
				TextView tvLike = (TextView) findViewById(R.id.tvButtonLike);
				tvLike.setText(getString(R.string.market_detail_footer_menu_like) + "(" + 
						  BBUtil.formatK(paramCampaign.PeopleLike) + ")");
				
				ImageView imgLike = (ImageView) findViewById(R.id.imgButtonLike);
				if (paramCampaign.IsLike) {
					imgLike.setImageResource(R.drawable.icon_mk_detail_footer_unlike_x2);
				} else {
					imgLike.setImageResource(R.drawable.icon_mk_detail_footer_like_x2);
				}
				pbImgLike.setVisibility(View.GONE);
			}
		});
	}
	
	
	/**
	 * return false = show dialog serial
	 * @param strMessage
	 * @return
	 */
	private boolean IsShowScartch(String strMessage) {
		// Splits the first six characters into three two-character codes. The first must be 50,
		// 40, 30, 20 or 15, the second "ZZ", and the third "CT" or "RB". "50ZZCT123" passes and
		// "10ZZCT" fails; null or text shorter than six characters returns false, which selects
		// the serial dialog.
		boolean flag = false;
		boolean isCodePercentCorrect = false;
		boolean isCodeScratchCorrect = false;
		boolean isCodeSponsorCorrect = false;
		if (strMessage == null || strMessage.length() < 6) {
			return false;
		}
		String strCodePercent = strMessage.substring(0, 2);
		String strCodeScratch = strMessage.substring(2, 4);
		String strCodeSponsor = strMessage.substring(4, 6);
		
		if (strCodePercent.equals("50") ||
				strCodePercent.equals("40") ||
				strCodePercent.equals("30") ||
				strCodePercent.equals("20") ||
				strCodePercent.equals("15")
		) {
			isCodePercentCorrect = true;
		}
		if (strCodeScratch.equals("ZZ")) {
			isCodeScratchCorrect = true;
		}
		if (strCodeSponsor.equals("CT") ||
				strCodeSponsor.equals("RB")
		) {
			isCodeSponsorCorrect = true;
		}
		
		if (isCodePercentCorrect && isCodeScratchCorrect && isCodeSponsorCorrect) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}
	
	public void doAction(View v) {
		// Offline taps do nothing, with no toast; online they open the condition dialog, whose OK
		// button leads to btnOK_Click.
		if(cd.isConnectingToInternet()) {
			showDialogCondition();
		}
	}
	
	private void doRedeem() {
		// Resumed after login, with the same branches as btnOK_Click. When permission is still
		// missing it shows a toast instead of opening login again, so the loop cannot repeat.
		if(cd.isConnectingToInternet()) {
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
				/* LOGIN AND CHECK AUTH */
				boolean IsCanRedeem = false;
				if(UserLogin.GetCanRedeem(getApplicationContext())){
					IsCanRedeem = true;
				}
				if (IsCanRedeem) {
					if (paramCampaign != null && paramCampaign.Website != null && !paramCampaign.Website.equals("")) {
						showBuy();
					} else {
						if (paramCampaign.CustomInput != null && !paramCampaign.CustomInput.equals("")) {
							showCustominput();
						} else {
							//Post redeem
							showRedeem(null);
						}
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
	
	private void showToast(final String pMessage){
		// Posted to the main handler, so network callbacks on other threads can call it.
		this.gHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(MarketPlaceDetailAISActivity.this, pMessage, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/**
	 * Handles the redeem POST. onFailure feeds into onSuccess with -500, so failures share the
	 * non-200 error path.
	 */
	private class PostBuyListener extends AsyncHttpResponseHandler {
		 @Override
		 public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "(PostBuyListener|onComplete)response={" + response_code + "}:" + response_text);
			// gDialog was set by showRedeem, the only place that creates this listener, so it is
			// present here.
			gDialog.dismiss();
			
			runOnUiThread(new Runnable() {
				public void run() {
					if(response_code == 200){
						String privilegeMessage = "";
						long lngCurrentDate = 0L;
						String error_message = "";
						
						JSONObject jsonRoot;
						try {
							jsonRoot = new JSONObject(response_text);
							// A missing PrivilegeMessage falls back to a fixed text, so after a
							// good parse the message is never empty. Only a parse failure leaves
							// it empty, which leads to the error dialog showing the exception
							// text.
							if (JsonUtil.getString(jsonRoot, "PrivilegeMessage") != null && !JsonUtil.getString(jsonRoot, "PrivilegeMessage").equals("")) {
								privilegeMessage = JsonUtil.getString(jsonRoot, "PrivilegeMessage");
							} else {
								privilegeMessage = getString(R.string.dialog_serial_label_call_ais);
							}
							
							lngCurrentDate = JsonUtil.getLong(jsonRoot, "CurrentDate");
						} catch (Exception e) {
							error_message = e.getMessage();
						}
						// A campaign with a Website also opens it in the browser, alongside the
						// dialog chosen below.
						if (BBUtil.CtypeString(paramCampaign.Website).equals("") == false) {
							try {
								String url = BBUtil.CtypeString(paramCampaign.Website);
								if (!url.startsWith("https://") && !url.startsWith("http://")){
								     url = "http://" + url;
								}
								Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(openUrlIntent);
							} catch (Exception e) {
								showToast(getString(R.string.app_name) + "\r\n" + e.toString());
							} 
						}
						
						if (privilegeMessage != null && !privilegeMessage.equals("")) {
							//Check NFC
							try {
								JSONObject j = new JSONObject(response_text);
								String strNFCWriteBack = JsonUtil.getString(j,"NFCWriteBack");
								// Without NFCWriteBack, the redeem date comes from the server's
								// CurrentDate and the scratch test picks scratch or serial. With
								// it, BeamCampaign receives the tag and the write-back value.
								if (strNFCWriteBack == null || strNFCWriteBack.equals("")) {
									CharSequence redeemDateString = AISUtil.CDateFormateRedeemAIS(lngCurrentDate, getApplicationContext());
									//dialog scartch
									if (IsShowScartch(privilegeMessage)) {
										Intent intent = new Intent(getApplicationContext(), MarketPlaceDetailScratchActivity.class);
										intent.putExtra("privilegeMessage", privilegeMessage);
										intent.putExtra("IsShowPrivilegeMessage", true);
										intent.putExtra("RedeemDate", redeemDateString);
										startActivityForResult(intent, RC_SCRATCH);
									} else {
										showDialogSerail(privilegeMessage, true, redeemDateString);
									}
								} else {
									//NFC campaign: write back
									Intent intent = new Intent(getApplicationContext(), BeamCampaign.class);
									intent.putExtra("paramNFCTag", paramNFCTag);
									intent.putExtra("NFCWriteBack", strNFCWriteBack);
									startActivityForResult(intent, RC_BEAM);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							showDialogError(error_message, true);
						}
					} else {
						String message = "";
						// For -1, admins see the server's error.message and others a retry text.
						// Every other code, including -500 from onFailure, reads error.message
						// from the body. An empty result falls back to the raw response text.
						if (response_code == -1) {
							if (UserLogin.IS_ADMIN(getApplicationContext())) {
								try {
									JSONObject jsonRoot = new JSONObject(response_text);
									message = JsonUtil.getString(jsonRoot.getJSONObject("error"),"message");
								} catch (Exception e) {
									Log.i(TAG, "error := " + e.toString());
								}
							} else {
								message = getString(R.string.dialog_serial_label_retry);
							}
						} else {
							try {
								JSONObject jsonRoot = new JSONObject(response_text);
								message = JsonUtil.getString(jsonRoot.getJSONObject("error"),"message");
							} catch (Exception e) {
								Log.i(TAG, "error := " + e.toString());
							}
						}
						if (message.equals("")) {
							message = response_text;
						}
						showDialogError(message, true);
					}
				}
			});
		}
		 
		@Override
		public void onFailure(final Throwable error, final String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}
	
	/**
	 * Handles the campaign GET. onFailure feeds into onSuccess with -500, so failures reach the
	 * toast path.
	 */
	private class GetCampaignListener extends AsyncHttpResponseHandler {
		
		 @Override
		 public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "(GetCampaignListener|onComplete)response={" + response_code + "}:" + response_text);
			
			// A finishing activity returns early, skipping even the final block that hides the
			// loading bar.
			if (isFinishing()) {
				return;
			}
			
			if (response_code == 200) {
				try {
					JSONObject jsonRoot = new JSONObject(response_text);
					CampaignView campaign = new CampaignView(jsonRoot);
					paramCampaign = campaign;
					try {
						String cache_name = BBUtil.CtypeString(paramCampaign.ID);
						if (cache_name != null) {
							// The raw reply is stored under the campaign id so onCreate can draw
							// it straight away on the next visit; a save error is only logged.
							LocalFileHelper.saveCatchToSD(cache_name, response_text);
						}
					} catch (Exception ex) {
						Log.i(TAG, "error := " + ex.toString());
					}
					
		    		runOnUiThread(new Runnable() {
		    			public void run() {
		    				setUI_Header();
		    				setUI_Info();
		    				setUI_Gallery();
		    				setFooter();
		    				
		    				// The automatic redeem runs at most once: the flag is set before
		    				// btnOK_Click, so later replies or a restored state skip it.
		    				if (paramNFCTag != null && paramNFCTag.ReDeem_Auto && !gAutoRedeemDone) {
		    					//Call redeem
		    					gAutoRedeemDone = true;
		    					btnOK_Click();
		    				}
		    			}
		    		});
				} catch (Exception e) {
					// Admins see the exception or status details in the toast; other users get
					// only the short text.
					if (UserLogin.IS_ADMIN(getApplicationContext())) {
						showToast("Invalid campaign data format!" + "\r\n" + e.getMessage());
					} else {
						showToast("Invalid campaign data format!");
					}
				}
			} else {
				if (UserLogin.IS_ADMIN(getApplicationContext())) {
					showToast("Can not get campaign data!" + "\r\n" + response_code + "\r\n" + response_text);
				} else {
					showToast("Can not get campaign data!");
				}
			}
			// Always runs after the reply unless finishing: it hides the loading bar and reveals
			// the footer that onCreate kept hidden.
			runOnUiThread(new Runnable() {
    			public void run() {
    				gPbLoadingCampaign.setVisibility(View.GONE);
					gLayoutFooter.setVisibility(View.VISIBLE);
    			}
    		});
		 }
		 @Override
		 public void onFailure(final Throwable error, final String content) {
			 error.printStackTrace();
			 onSuccess(-500, content);
		 }
	 }
	
	/**
	 * Handles a like or unlike request. The flag only labels the log, because processLikeAction
	 * flips whatever the current state is.
	 */
	private class DoLikeListener extends AsyncHttpResponseHandler {
		private boolean gIsLike = false;
		public DoLikeListener(boolean pIsLike) {
			gIsLike = pIsLike;
		 }
		 @Override
		 public void onSuccess(final int response_code, final String response_text) {
			 Log.i(TAG, "(gIsLike=" + gIsLike + ")response_code=" + response_code + ",response_text=" + response_text);
			 Log.i("onComplete"," !isFinishing() " + (!isFinishing()));
			 
			if (isFinishing()) {
				return;
			}
			 
			 if (response_code == 200) {
				try {
					JSONObject jsonRoot = new JSONObject(response_text);
					JsonUtil.getInt(jsonRoot, "Like");
					
					//Points and Badges
					try {
						// The optional rewards block is read in three separate steps. Positive
						// points are queued, a new rank is stored, and the animation is started; a
						// missing piece is skipped without affecting the others.
						JSONObject json_buzzebees = jsonRoot.getJSONObject("buzzebees");
						try {
							int points = JsonUtil.getInt(json_buzzebees,"points");
							if (points > 0) {
								AppSetting.QUEUE_POINTS.add(points);
							}
						} catch (Exception e) {
						}
						
						try {
							JSONObject json_new_user_rank = json_buzzebees.getJSONObject("new_user_rank");
							String rank = JsonUtil.getString(json_new_user_rank,"rank");
							UserLogin.SetRank(getApplicationContext(), rank);
						} catch (Exception e) {
						}

						playPointsAndBadge();
						
					} catch (Exception ex) {
						
					}
					// The local like state flips on a 200 reply, even when its body fails to
					// parse. Other codes only hide the spinner and leave the state unchanged.
					processLikeAction();
				
				} catch (Exception e) {
					showToast("Like campaign error!");
					processLikeAction();
				}
			} else {
				showToast("Like campaign error!");
				runOnUiThread(new Runnable() {
					public void run() {
						pbImgLike.setVisibility(View.GONE);
					}
				});
			}
		}
		 
		 @Override
		 public void onFailure(final Throwable error, final String content) {
			 error.printStackTrace();
			 onSuccess(-500, content);
		 }
	}
	
	/**
	 * Receives login outcomes while the screen is resumed and continues whatever action
	 * gENUM_PAGE_MODE_MARKETPLACE_DETAIL recorded before login.
	 */
	private class BuzzebeesAuthListener implements AuthBzbsEvents.BzBsAuthListener{

		@Override
		public void onAuthBegin() {
		}
		
		@Override
		public void onAuthEnd() {
			// Dismisses the connecting dialog that btnOK_Click, doMarketLike or doMarketShare
			// opened before login.
			if (gDialog != null) {
				gDialog.dismiss();
			}
		}
		
		@Override
		public void onAuthSucceed(final int pageMode, final String NFCTasks) {
			// Mode 1 resumes redeem, 2 like and 3 share, each 50 ms later on the main handler. Any
			// other mode does nothing.
			gHandler.postDelayed(new Runnable() {
				public void run() {
					
					if (gENUM_PAGE_MODE_MARKETPLACE_DETAIL == 1) {
						doRedeem();
					} else if (gENUM_PAGE_MODE_MARKETPLACE_DETAIL == 3) {
						doMarketShare();
					} else if (gENUM_PAGE_MODE_MARKETPLACE_DETAIL == 2) {
						doMarketLike();
					}
					
				} 
			}, 50);
		}

		@Override
		public void onAuthFail(String error) {
			// A failed login gets the same toast as a wrong SIM.
			gHandler.postDelayed(new Runnable() {
				public void run() {
					showToast(getString(R.string.dialog_serial_label_only_ais));
				}
			}, 50);
		}
		
		@Override
		public void onAuthBlankVersion() {
			gHandler.postDelayed(new Runnable() {
				public void run() {
					ResumeUtil.showDialogCloseAppication(getString(R.string.app_name), getString(R.string.buzzebees_error_message), MarketPlaceDetailAISActivity.this);
				} 
			}, 50);
		}

		@Override
		public void onAuthNotAllowUse() {
			gHandler.postDelayed(new Runnable() {
				public void run() {
					ResumeUtil.showDialogAllowUse(getString(R.string.app_name), getString(R.string.allow_use_message), MarketPlaceDetailAISActivity.this);
				} 
			}, 50);
		}

		@Override
		public void onAuthHasNewVersion(final int pageMode, final String NFCTasks) {
			gHandler.postDelayed(new Runnable() {
				public void run() {
					showDialogHasNewVersion(pageMode);
				} 
			}, 50);
		}
	}
	
	/**
	 * Receives share and review post results while the screen is resumed. Positive points are
	 * queued and the animation is started.
	 */
	private class FBPostListener implements PostEvents.PostListener {
		@Override
		 public void onPostBegin() {
			gHandler.post(new Runnable() {
				public void run() {
					
				}
			});
		 }
		@Override
		public void onPostReviewSucceed(JSONObject jsonRoot, final int points, final ArrayList<BadgeAlert> badgeAlerts) {
			gHandler.post(new Runnable() {
				public void run() {
					try {
						if (points > 0) {
							AppSetting.QUEUE_POINTS.add(points);
						}
						badgeAlerts.size();
						playPointsAndBadge();
					} catch (Exception ex) {
						
					}
				}
			});
		 }
		
		@Override
		 public void onPostSucceed(String id, final int points, final ArrayList<BadgeAlert> badgeAlerts) {
			gHandler.post(new Runnable() {
				public void run() {
					try {
						if (points > 0) {
							AppSetting.QUEUE_POINTS.add(points);
						}
						badgeAlerts.size();
						playPointsAndBadge();
					} catch (Exception ex) {
						
					}
				}
			});
		 }
		@Override
		 public void onPostFail(final String error, PostData postData) {
			gHandler.post(new Runnable() {
				public void run() {
					// showToast posts again to the handler, so the toast appears one step later.
					showToast("POST ERROR " + error);
				}
			});
		}
	}
	
	/**
	 * Removes at most one queued entry per call and only when no animation is playing. Remaining
	 * entries wait for a later call.
	 */
	private void playPointsAndBadge() {
		try {
			//Points
			if (AppSetting.QUEUE_POINTS.size() > 0 && !AnimationPoint.IS_PLAYING) {
				Integer points = AppSetting.QUEUE_POINTS.remove();
				
				playPoint(points);
			}
		} catch (Exception ex) {
			
		}
	}
	
	private void playPoint(final int points) {
		
		// The flag is set before the UI work is posted, so a second call arriving before the
		// runnable runs cannot start another animation.
		if (!AnimationPoint.IS_PLAYING) {
			AnimationPoint.IS_PLAYING = true;
			runOnUiThread(new Runnable() {
				public void run() {
					// layoutPoints is emptied before the new overlay is added, so only one points
					// view is present at a time.
					gLayoutPoints = (RelativeLayout) findViewById(R.id.layoutPoints); // reset ui
					gLayoutPoints.removeAllViews();
					
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View viewPoints = inflater.inflate(R.layout.point_alert,null);
					
					gLayoutRootOfPoints = (RelativeLayout) viewPoints.findViewById(R.idPoints.layoutRootAnimation);
					
					gImgCash1 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash1);
			    	gImgCash2 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash2);
			    	gImgCash3 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash3);
			    	gImgCash4 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash4);
			    	gImgComma1 = (ImageView) viewPoints.findViewById(R.idPoints.imgComma1);
			    	
			        gLayoutPoints.addView(viewPoints);
			        
			    	// Passes the points value together with the freshly bound root, cash and comma
			    	// views to AnimationPoint, which plays the animation.
			    	AnimationPoint.PlayPointAnimation(points, gLayoutRootOfPoints, gImgCash1, gImgCash2, gImgCash3, gImgCash4, gImgComma1);
				}
			});
		}
	}

}
