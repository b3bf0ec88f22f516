package ic.buzzebeeslib.activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.CampaignGallery;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.bean.Purchasing;
import ic.buzzebeeslib.util.AsyncFileLoader;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.ConnectionDetector;
import ic.buzzebeeslib.util.LanguageSetting;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.ResumeUtil;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.http.HttpCall;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MarketPlaceDetail2Activity extends FragmentActivity  {

	private static final String IMAGE_CACHE_DIR = "cache_market";
	private String TAG = MarketPlaceDetail2Activity.class.getName();
	private int RC_WEBVIEW_CUSTOMINPUT = 10;
	private int RC_WEBVIEW_BUY_POINT = 21;
	private int paramCampaignID = 0;
	private int RC_WEBVIEW_SHOPPING_BASKET = 25;
	private Handler mHandler;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private ImageFetcher mImageFetcher;
	/**
	 * Whole numbers with grouping, e.g. 1234567 becomes "1,234,567" in an English locale.
	 */
	private NumberFormat formatter = new DecimalFormat("###,###,###");
	/**
	 * Up to two decimals with trailing zeros dropped, e.g. 1234.5 becomes "1,234.5".
	 */
	private NumberFormat formatterHasDigi = new DecimalFormat("###,###,###.##");
	private ArrayList<CampaignGallery> gMarketGalleryView = new ArrayList<CampaignGallery>();
	private ProgressDialog gDialog;
	private int gScreenHeight;
	private int gScreenWidth;
	private int gDpi;
	private int gSDK_INT = 0;
	private ImageView imgInfoBuyPoint41;
	Integer[] arrImg;
	private Timer gTimerPager;
	

	private boolean isShowAllInfoBuyPoint = false;
	private View gincInfoBuyPoint;
	private RelativeLayout gLayoutInfoBuyPoint1;
	private RelativeLayout gLayoutInfoBuyPoint2;
	private RelativeLayout gLayoutInfoBuyPoint3;
	private RelativeLayout gLayoutInfoBuyPoint4;
	private TextView gTvInfoBuyPoint11;
	private TextView gTvInfoBuyPoint12;
	private TextView gTvInfoBuyPoint13;
	private TextView gTvInfoBuyPoint14;
	private TextView gTvInfoBuyPoint21;
	private TextView gTvInfoBuyPoint22;
	private TextView gTvInfoBuyPoint23;
	private TextView gTvInfoBuyPoint24;
	private TextView gTvInfoBuyPoint25;
	private TextView gTvInfoBuyPoint31;
	private TextView gTvInfoBuyPoint32;
	private TextView gTvInfoBuyPoint33;
	private TextView gTvInfoBuyPoint34;
	private TextView gTvInfoBuyPoint42;
	private TextView gTvInfoBuyPoint43;
	private TextView gTvInfoBuyPoint44;
	
	private AnimationSet gImgAnimation;
	private Animation myZoomInAnimation;
	private Animation myZoomOutAnimation;

	private UiLifecycleHelper uiHelper;
	private Session.StatusCallback callback = new Session.StatusCallback()
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(Session session, SessionState state, Exception exception)
	{
		if (session != null && session.isOpened())
		{
			if (!state.equals(SessionState.OPENED_TOKEN_UPDATED)
					&& !state.equals(SessionState.OPENED))
			{
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			LogUtil.LogI(TAG, "public void onCreate(Bundle savedInstanceState != null) {");
		}
		else
		{
			LogUtil.LogI(TAG, "public void onCreate(Bundle savedInstanceState == null) {");
		}
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The theme is applied before inflating the layout so the views pick it up.
		ThemesUtil.onActivityCreateSetTheme(this);		
		setContentView(R.layout.bz_market_place_detail2);
		
		LanguageSetting.SetLanguage(getApplicationContext());

		cd = new ConnectionDetector(getApplicationContext());

		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		
		 mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
		 mGaTracker = mGaInstance.getTracker("UA-00000000-0");
		 
		mHandler = new Handler();

		gSDK_INT = android.os.Build.VERSION.SDK_INT; 
		
		// Intent extras are read before any step below that checks paramCampaignID or
		// paramCampaign.
		initialParam();
		initialLayout();
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
		// The memory cache takes a quarter of the app's available memory; the rest of the images
		// live in the "cache_market" disk cache.
		cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f); 
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		gScreenHeight = displayMetrics.heightPixels;
		gScreenWidth = displayMetrics.widthPixels;
		
		// Half of the longer screen side sets the image size the fetcher decodes to, e.g.
		// 1080x1920 gives 960 px.
		int longest = (gScreenWidth > gScreenHeight ? gScreenWidth : gScreenHeight)  / 2;
		mImageFetcher = new ImageFetcher(getApplicationContext(), longest);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
		
		ImageView imgCardPtt = (ImageView) findViewById(R.id.imgCardPtt);
		if (imgCardPtt != null)
		{
			if (ic.buzzebeeslib.LibConst.PACKAGE_PARENT.equals("com.ptt.BlueCard"))
			{
				imgCardPtt.setVisibility(View.VISIBLE);
			}
			else
			{
				imgCardPtt.setVisibility(View.GONE);
			}
		}
		
		// A fresh start shows cached or passed-in data and then fetches. A recreated activity
		// rebuilds from the saved Bundle instead.
		if (savedInstanceState == null)
		{
			// Show the cached campaign first, then refresh it from the server
			String cache_name = "";
			// The cache key comes from the campaign_id extra when it is positive, otherwise from
			// the passed Campaign's ID.
			if (paramCampaignID > 0)
			{
				cache_name = BBUtil.CtypeString(paramCampaignID);
			}
			else if (paramCampaign != null)
			{
				cache_name = BBUtil.CtypeString(paramCampaign.ID);
			}
			String catch_market = LocalFileHelper.readCatchFromSD(cache_name, getApplicationContext());
			
			
			LogUtil.LogI(TAG, "catch_market " + catch_market);
			// An empty string means nothing is cached for this campaign. The result must not be
			// null, since equals is called on it.
			if (!catch_market.equals(""))
			{
				try
				{
					JSONObject jsonRoot = new JSONObject(catch_market);
					// A parsed cached copy replaces any Campaign that came in the intent.
					paramCampaign = new Campaign(jsonRoot);
					
					// Called from onCreate, which is already on the UI thread, so this runs at
					// once rather than being queued.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							setUI_Campaign(false); 
							setUI_Info();
							setUI_Description();
							setUI_Condition();
							
						}
					});
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				// Even after showing the cached copy, the campaign is refreshed from the server.
				if (paramCampaignID > 0)
				{
					getCampaign(paramCampaignID);
				}
				else if (paramCampaign != null)
				{
					setUI_Campaign(false); 
					setUI_Info();
					setUI_Description();
					setUI_Condition();
					getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
				}
				else
				{
					showToast("Invalid campaign data!");
				}
			}
			else
			{
				if (paramCampaignID > 0)
				{
					getCampaign(paramCampaignID);
				}
				else if (paramCampaign != null)
				{
					setUI_Campaign(false); 
					setUI_Info();
					setUI_Description();
					setUI_Condition();
					getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
				}
				else
				{
					showToast("Invalid campaign data!");
				}
			}
		}
		else
		{
			restoreInstanceState(savedInstanceState);
		}
		
		mGaTracker.sendView("BZB Campaign Details");
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		LogUtil.LogI(TAG, "public void onStart() {");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// The Facebook helper sees every result first, so share-dialog results are handled
		// whatever the request code.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback()
		{
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
			{

			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data)
			{
				String post_id = "";
				if (data != null)
				{
					// Any returned key containing "post_id" is taken; if several match, the last
					// one iterated wins.
					Set<String> keys = data.keySet();
					for (Iterator<String> it = keys.iterator(); it.hasNext();)
					{
						String key = it.next();
						if (key != null)
						{
							if (key.toString().contains("post_id"))
							{
								post_id = data.get(key).toString();
							}
						}
					}
				}
				
				// With no post id returned, the campaign ID is sent in its place so the share can
				// still be reported.
				if (post_id == null || post_id.equals(""))
				{
					post_id = paramCampaign.ID;
				}
				
				LogUtil.LogI(TAG, "post_id:" + post_id);
				
				if (post_id != null && !post_id.equals(""))
				{
					ArrayList<InputItem> params = new ArrayList<InputItem>();
					params.add(new InputItem("post_id", post_id));
					params.add(new InputItem("access_token", LibUserLogin.GetTokenFacebook(getApplicationContext())));
					
					String strUrl = LibConst.API_URL_BUZZEBEES + "api/facebook/share?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
					LogUtil.LogI(TAG, "(call for point)post_id:" + post_id);
					// The share is reported to the server with both the Facebook and the app
					// token.
					HttpCall.RQ_POST(strUrl, params, new CallForPointListener(MarketPlaceDetail2Activity.this, mHandler), null);
				}
			}

		});

		// The custom-input web view may return a URL; only a non-empty one leads to the redeem
		// step.
		if (requestCode == RC_WEBVIEW_CUSTOMINPUT) 
		{
			String bzbs_return_url = data.getStringExtra("bzbs_return_url");
			if (bzbs_return_url != null && !bzbs_return_url.equals(""))
			{
				showRedeem(bzbs_return_url);
			}
		}
		else if (requestCode == RC_WEBVIEW_BUY_POINT)
		{
		}
		else if (requestCode == RC_WEBVIEW_SHOPPING_BASKET) 
		{
			data.getStringExtra("bzbs_buy_return_url").toString().equals("");
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		uiHelper.onResume();
		// Image loading resumes here after onPause told the fetcher to stop early.
		mImageFetcher.setExitTasksEarly(false);
		ResumeUtil.callResume(getApplicationContext(), MarketPlaceDetail2Activity.this, false);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		gDpi = metrics.densityDpi; 
		
		// The tutorial runs once, and only for one parent package. The flag is stored before
		// showing it so a later resume skips it.
		if (LibUserLogin.GetIsPlayMarketBzBsTutorial(getApplicationContext()) == false && ic.buzzebeeslib.LibConst.PACKAGE_PARENT.equals("com.samsung.privilege"))
		{
			LibUserLogin.SetIsPlayMarketBzBsTutorial(getApplicationContext(),true);
			qtMarketBzbs();
		}
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		LogUtil.LogI(TAG, "public void onPause() {");
		uiHelper.onPause();
		// Pending image work is cut short and the disk cache is flushed so loaded images are kept
		// while the activity is in the background.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		LogUtil.LogI(TAG, "public void onStop() {");
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		LogUtil.LogI(TAG, "public void onRestart() {");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LogUtil.LogI(TAG, "public void onDestroy() {");
		uiHelper.onDestroy();
		// Pending GET requests are cancelled and the image cache closed before references are
		// dropped.
		HttpCall.RQ_GET2_CANCEL();
		mImageFetcher.closeCache();
		
		mGaTracker = null;
		mGaInstance = null;
		
		// Fields are cleared so the destroyed activity holds no data or views; callbacks that
		// arrive later will find them null.
		paramCampaignID = 0;
		paramCampaign = null;
		pbLoadingCampaign = null;
		paramPurchase = null;
		paramIsUsed = false;
		formatter = null;
		formatterHasDigi = null;
		mHandler = null;
		gMarketGalleryView = null;
		gScreenWidth = 0;
		gScreenHeight = 0;
		gincInfoBuyPoint = null;
		gDialog = null;

		OnDestroyView.unbindReferences(this, R.id.layout_main);

	}

	private void initialParam()
	{
		Intent intent = getIntent();
		// A missing extra gives 0, which means "no ID" and makes the code fall back to the passed
		// Campaign.
		paramCampaignID = Integer.valueOf(intent.getIntExtra("campaign_id", 0));
		paramCampaign = (Campaign) intent.getSerializableExtra("campaign");
		paramPurchase = (Purchasing) intent.getSerializableExtra("purchase");
		paramIsUsed = intent.getBooleanExtra("purchase_type", false);
	}

	private Campaign paramCampaign;
	private Purchasing paramPurchase;
	private boolean paramIsUsed;
	private ConnectionDetector cd;
	private RelativeLayout gLayoutRootOfPoints = null;
	
	private TextView gTvBadge;
	private TextView gTvBadgePoint;
	private ViewPager gPagerImageCampaign;
	private TextView gTvline1;
	private TextView gTvline2;
	private TextView gTvline3;
	private TextView gTvline4;
	private RelativeLayout gLayoutPoints;
	
	private ProgressBar pbLoadingCampaign;
	
	private RelativeLayout gLayoutBadge;
	private LinearLayout gLayoutRoot;
	
	private ImageView gImgComma1;
	private ImageView gImgCash1;
	private ImageView gImgCash2;
	private ImageView gImgCash4;
	private ImageView gImgCash3;
	private ImageView gImgBadge;
	private int gCurrentDownloadImageIndex = 0;
	private boolean gIsShow = false;
	private AsyncFileLoader _fileLoader;
	private ProgressDialog _progressDialogRetry;
	private Handler _progressHandler;
	private ProgressDialog _progressDialogDownload;
	
	private RelativeLayout gLayoutNewbie;
	
	private void getCampaign(int id)
	{
		pbLoadingCampaign.setVisibility(View.VISIBLE);
		
		// type=full asks the server for the complete campaign record.
		String url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + id + "?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&device_app_id=" + "YOUR_DEVICE_APP_ID" + "&format=json&type=full";					
				
		LogUtil.LogI(TAG, "getCampaign|id := " + id);

		// The listener receives the campaign id and the request start time in milliseconds.
		long startTime = new java.util.Date().getTime();
		HttpCall.RQ_GET(url, new GetCampaignListener(id, startTime), null);
		
	}
	
	private RelativeLayout contentQT;
	
	  @Override
	  public void onSaveInstanceState(Bundle savedInstanceState) 
	  {
		super.onSaveInstanceState(savedInstanceState);
		LogUtil.LogI(TAG, "public void onSaveInstanceState(Bundle savedInstanceState) {");
		// This marker key is what restoreInstanceState checks before trusting the Bundle.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		savedInstanceState.putInt("paramCampaignID", paramCampaignID);
		savedInstanceState.putSerializable("paramCampaign", paramCampaign);
		// The gallery list is saved with the campaign so it survives recreation.
		savedInstanceState.putSerializable("gMarketGalleryView", gMarketGalleryView);
	  }
	  
	  @Override
	  public void onRestoreInstanceState(Bundle savedInstanceState) 
	  {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.LogI(TAG, "public void onRestoreInstanceState(Bundle savedInstanceState) {");
	  }
	  
	  @SuppressWarnings("unchecked")
	  private void restoreInstanceState(Bundle savedInstanceState)
	  {
		LogUtil.LogI(TAG, "private void restoreInstanceState(Bundle savedInstanceState) {");
		// Only a Bundle written by onSaveInstanceState carries the marker; without it nothing is
		// restored or fetched.
		if (savedInstanceState.containsKey("onSaveInstanceState")) 
		{
			paramCampaignID = savedInstanceState.getInt("paramCampaignID");
			paramCampaign = (Campaign) savedInstanceState.getSerializable("paramCampaign");
			gMarketGalleryView = (ArrayList<CampaignGallery>) savedInstanceState.getSerializable("gMarketGalleryView");
			
			// The screen is drawn from restored data first, then refreshed from the server.
			setUI_Campaign(false); 
			setUI_Info();
			setUI_Description();
			setUI_Condition();
			
			if (paramCampaignID > 0)
			{
				getCampaign(paramCampaignID);
			}
			else if (paramCampaign != null)
			{
				getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
			} 
		}
	  }
	  
	
	
}
