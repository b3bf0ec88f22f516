/*
 * Shows one marketplace campaign in detail and handles the actions a user can take on it: like,
 * share, redeem, buy points, watch an ad and open a shopping basket. onCreate reads a campaign id
 * or a serialized Campaign from the launching Intent, paints any copy saved on storage under that
 * id, then calls getCampaign. Its GetCampaignListener replaces paramCampaign with the fresh data,
 * writes the raw JSON back to the same cache key and repaints through setUI_Campaign, setUI_Info,
 * setUI_Description and setUI_Condition. doAction, the redeem button handler, chooses a path from
 * Campaign.Type, the stored point balance and the delivery flag, and each path ends in a server
 * call whose inner listener dismisses the shared gDialog progress dialog and opens a result or
 * error dialog. paramCampaign is the state nearly every method reads, and web-view and Facebook
 * share results come back through onActivityResult by request code.
 */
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.ScrollView;
import ic.buzzebeeslib.util.FontUtil;
import android.app.Dialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.Button;
import ic.buzzebeeslib.util.DeviceHelper;
import ic.buzzebeeslib.util.PhoneManagerUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;
import ic.buzzebeeslib.LibData;
import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.util.AnimationPoint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.os.StrictMode;
import ic.buzzebeeslib.util.image.Utils;
import java.io.File;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import com.loopj.android.http.RequestParams;
import java.util.TimerTask;
import com.loopj.android.http.AsyncHttpResponseHandler;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.http.HttpRQListener;
import org.json.JSONArray;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;
import ic.buzzebeeslib.util.DialogUtil;
import org.apache.http.HttpStatus;

@SuppressWarnings("deprecation")
public class MarketPlaceDetail2Activity extends FragmentActivity  {

	private static final String IMAGE_CACHE_DIR = "cache_market";
	private String TAG = MarketPlaceDetail2Activity.class.getName();
	/**
	 * Request codes for startActivityForResult, compared in onActivityResult to tell which web
	 * page returned. 10 marks the custom-input form opened by showCustominput, whose returned
	 * bzbs_return_url starts the redeem.
	 */
	private int RC_WEBVIEW_CUSTOMINPUT = 10;
	/**
	 * 21 is used by both doBuyPoint and goBuyMarketPlace, so onActivityResult cannot tell those
	 * two pages apart; that branch takes no action on return.
	 */
	private int RC_WEBVIEW_BUY_POINT = 21;
	/**
	 * Campaign id from the Intent extra campaign_id. A value of 0 means no id was passed, and the
	 * ID inside the serialized campaign extra is used instead.
	 */
	private int paramCampaignID = 0;
	/**
	 * 25 marks the shopping cart page opened by doShoppingBasket.
	 */
	private int RC_WEBVIEW_SHOPPING_BASKET = 25;
	/**
	 * Created in onCreate on the main thread, so any Runnable posted here (toasts, listener UI
	 * work) runs on the main thread. onDestroy sets it to null.
	 */
	private Handler mHandler;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private ImageFetcher mImageFetcher;
	/**
	 * Whole numbers with grouping and no decimals, using the default locale's symbols; a
	 * fractional value is rounded, e.g. 1234567.8 prints as 1,234,568.
	 */
	private NumberFormat formatter = new DecimalFormat("###,###,###");
	/**
	 * Up to two decimals, with trailing zero decimals dropped: 1500 prints as 1,500, 12.5 as 12.5,
	 * and 99.999 rounds to 100.
	 */
	private NumberFormat formatterHasDigi = new DecimalFormat("###,###,###.##");
	/**
	 * Gallery list written to the instance state by onSaveInstanceState and read back by
	 * restoreInstanceState.
	 */
	private ArrayList<CampaignGallery> gMarketGalleryView = new ArrayList<CampaignGallery>();
	private ProgressDialog gDialog;
	/**
	 * Screen size in pixels, set in onCreate from the default display's metrics and cleared in
	 * onDestroy.
	 */
	private int gScreenHeight;
	private int gScreenWidth;
	private int gDpi;
	/**
	 * Android API level, read once in onCreate.
	 */
	private int gSDK_INT = 0;
	private ImageView imgInfoBuyPoint41;
	/**
	 * Drawable resource ids for the tutorial pages. qtMarketBzbs fills them, and its page-change
	 * listener compares positions against this array's length.
	 */
	Integer[] arrImg;
	/**
	 * Timer that auto-advances the gallery pager. setUI_Pager creates at most one, and onDestroy
	 * cancels it.
	 */
	private Timer gTimerPager;
	

	/**
	 * Expanded or collapsed state of the buy-point breakdown. Each click on imgInfoBuyPoint41
	 * flips it and sets row and line visibility for the campaign's Type.
	 */
	private boolean isShowAllInfoBuyPoint = false;
	/**
	 * Buy-point breakdown container. Inside it, rows 1 to 4 and separator lines tvline1 to tvline4
	 * are shown per campaign type by setUI_Condition.
	 */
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
	
	/**
	 * Wraps the badge zoom-in. PlayBadgeAnimation builds it anew for every badge and attaches it
	 * to gImgBadge.
	 */
	private AnimationSet gImgAnimation;
	/**
	 * Badge zoom animations loaded from resources in PlayBadgeAnimation. The zoom-out's end
	 * listener clears the shared badge-animating flag.
	 */
	private Animation myZoomInAnimation;
	private Animation myZoomOutAnimation;

	/**
	 * Facebook SDK helper. The activity forwards onCreate, onResume, onPause, onDestroy and
	 * onActivityResult to it, and doShareCampaign registers its share dialog here.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Session callback passed to uiHelper; each session change is handed to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback()
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * The state test filters out OPENED and OPENED_TOKEN_UPDATED, but the block it guards is
	 * empty, so session changes have no effect on this screen.
	 */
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
		// A window feature must be requested before any content is added, or Android throws, so
		// this call stays ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The theme is applied before setContentView so the inflated layout resolves the theme's
		// attributes.
		ThemesUtil.onActivityCreateSetTheme(this);		
		setContentView(R.layout.bz_market_place_detail2);
		
		// Applies the user's chosen language to the application context before any strings are
		// read below.
		LanguageSetting.SetLanguage(getApplicationContext());

		// Connection checker used by doWatchAdd and the retry dialog to refuse downloads while
		// offline.
		cd = new ConnectionDetector(getApplicationContext());

		// The helper is created and told about onCreate before anything else uses it;
		// onActivityResult and doShareCampaign depend on it.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		
		 mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
		 mGaTracker = mGaInstance.getTracker("UA-00000000-0");
		 
		// Handler bound to the main thread's looper because it is created here in onCreate.
		mHandler = new Handler();

		gSDK_INT = android.os.Build.VERSION.SDK_INT; 
		
		// initialParam must run before the cache lookup below, since the lookup keys on
		// paramCampaignID or paramCampaign.ID. initialLayout then hides the scroll view, redeem
		// button and buy-point rows until campaign data arrives.
		initialParam();
		initialLayout();
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Cache parameters named after the app; the memory share is set on the next line and the
		// object is handed to the image fetcher.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), getString(R.string.app_name));
		// The memory cache takes a quarter of the app's available memory; the rest of the images
		// live in the app-name disk cache, where getOutputFilePIC saves the ad pictures.
		cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f); 
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		gScreenHeight = displayMetrics.heightPixels;
		gScreenWidth = displayMetrics.widthPixels;
		
		// Half the longer screen side becomes the fetcher's requested image size. On a 1080x1920
		// screen, longest = 1920 / 2 = 960 pixels.
		int longest = (gScreenWidth > gScreenHeight ? gScreenWidth : gScreenHeight)  / 2;
		mImageFetcher = new ImageFetcher(getApplicationContext(), longest);
		// Drawable shown in an ImageView while its image loads.
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		// Attaches the memory and disk cache described by cacheParams, using the support fragment
		// manager.
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		// Loaded images appear at once with no fade.
		mImageFetcher.setImageFadeIn(false);
		
		// This card image is shown only when the parent package is one specific value. The null
		// check allows layouts that do not contain this view.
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
		
		// A fresh start paints any cached copy and then refreshes from the server. A recreated
		// activity restores its campaign from the bundle instead.
		if (savedInstanceState == null)
		{
			// Show the cached campaign first, then refresh it from the server
			String cache_name = "";
			// The cache key is the campaign id as a string. A positive Intent id wins, otherwise
			// the serialized campaign's ID is used; with neither, the key stays empty.
			if (paramCampaignID > 0)
			{
				cache_name = BBUtil.CtypeString(paramCampaignID);
			}
			else if (paramCampaign != null)
			{
				cache_name = BBUtil.CtypeString(paramCampaign.ID);
			}
			// Reads the JSON text that GetCampaignListener last saved under this key. The check
			// below treats an empty result as no cached copy.
			String catch_market = LocalFileHelper.readCatchFromSD(cache_name, getApplicationContext());
			
			
			LogUtil.LogI(TAG, "catch_market " + catch_market);
			if (!catch_market.equals(""))
			{
				try
				{
					// A parsed cached copy replaces any campaign passed in the Intent, so the
					// screen first shows the last server response.
					JSONObject jsonRoot = new JSONObject(catch_market);
					paramCampaign = new Campaign(jsonRoot);
					
					// onCreate already runs on the main thread, so runOnUiThread executes this
					// block at once rather than queuing it.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// false keeps the redeem button and buy-point panel hidden until a
							// server response repaints with true.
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
				
				// Whether or not the cache parsed, the campaign is fetched again. When the cache
				// did parse, paramCampaign is set, so with no Intent id the second branch repaints
				// the same data before fetching.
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
					// No id and no campaign: nothing can be loaded, and only a toast is shown.
					showToast("Invalid campaign data!");
				}
			}
			else
			{
				// No cached copy. With only an id, the screen stays hidden behind
				// pbLoadingCampaign until the fetch returns. A serialized campaign is painted
				// first and then refreshed.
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
			// A saved bundle means the activity was recreated. restoreInstanceState repaints and
			// refetches from the saved values.
			restoreInstanceState(savedInstanceState);
		}
		
		// Records one screen view in analytics each time the activity is created.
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
		// The Facebook helper receives every result, so share-dialog results reach the callback
		// below. The request-code checks that follow then handle this screen's own web pages.
		super.onActivityResult(requestCode, resultCode, data);
		
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback()
		{
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
			{

			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data)
			{
				// Looks through the result bundle for any key that contains post_id and keeps the
				// value of the last match. When none is found, the campaign ID is used as the post
				// id, so the points call is still made.
				String post_id = "";
				if (data != null)
				{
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
				
				// paramCampaign must be set here, since its ID is the fallback.
				if (post_id == null || post_id.equals(""))
				{
					post_id = paramCampaign.ID;
				}
				
				LogUtil.LogI(TAG, "post_id:" + post_id);
				
				if (post_id != null && !post_id.equals(""))
				{
					// The share is reported with the post id and the stored Facebook access token.
					// CallForPointListener shows any points the server awards for it.
					ArrayList<InputItem> params = new ArrayList<InputItem>();
					params.add(new InputItem("post_id", post_id));
					params.add(new InputItem("access_token", LibUserLogin.GetTokenFacebook(getApplicationContext())));
					
					// Uses the user's API token in the query; the log line below prints only the
					// post id.
					String strUrl = LibConst.API_URL_BUZZEBEES + "api/facebook/share?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
					LogUtil.LogI(TAG, "(call for point)post_id:" + post_id);
					HttpCall.RQ_POST(strUrl, params, new CallForPointListener(MarketPlaceDetail2Activity.this, mHandler), null);
				}
			}

		});

		// bzbs_return_url is the extra the custom-input page returns. showRedeem appends it after
		// "&" as extra query parameters, so an empty or missing value sends no redeem.
		if (requestCode == RC_WEBVIEW_CUSTOMINPUT) 
		{
			String bzbs_return_url = data != null ? data.getStringExtra("bzbs_return_url") : null;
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
			if (data != null && data.getStringExtra("bzbs_buy_return_url") != null)
			{
				data.getStringExtra("bzbs_buy_return_url").toString().equals("");
			}
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		uiHelper.onResume();
		// Re-enables image loading that onPause stopped early.
		mImageFetcher.setExitTasksEarly(false);
		// Runs the library's shared resume handling for this activity.
		ResumeUtil.callResume(getApplicationContext(), MarketPlaceDetail2Activity.this, false);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen density is refreshed on every resume.
		gDpi = metrics.densityDpi; 
		
		// The tutorial overlay plays once per user setting, and only for one specific parent
		// package. The flag is stored before qtMarketBzbs runs, so it will not play again on later
		// resumes.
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
		// While hidden, pending image work stops early and the disk cache is flushed, so
		// downloaded images are kept for the next start.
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
		HttpCall.RQ_GET2_CANCEL();
		// Closes the image cache that onCreate opened.
		mImageFetcher.closeCache();
		// The slide timer runs on its own thread, so it is cancelled here; otherwise it would keep
		// posting page changes to this activity.
		if (gTimerPager != null)
		{
			gTimerPager.cancel();
			gTimerPager = null;
		}
		
		// References are dropped on destroy. A listener that runs later and reads these fields
		// gets null or 0 from them.
		mGaTracker = null;
		mGaInstance = null;
		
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

		// Releases the view tree under layout_main through the library's OnDestroyView helper.
		OnDestroyView.unbindReferences(this, R.id.layout_main);

	}

	/**
	 * Copies the launching Intent's extras into fields; nothing here is validated.
	 */
	private void initialParam()
	{
		Intent intent = getIntent();
		// A missing campaign_id extra gives 0, which callers treat as "use the serialized campaign
		// instead".
		paramCampaignID = Integer.valueOf(intent.getIntExtra("campaign_id", 0));
		// getSerializableExtra returns null when the extra is absent, so paramCampaign and
		// paramPurchase may each be null after this.
		paramCampaign = (Campaign) intent.getSerializableExtra("campaign");
		paramPurchase = (Purchasing) intent.getSerializableExtra("purchase");
		// Stored from the purchase_type extra, default false; onDestroy resets it.
		paramIsUsed = intent.getBooleanExtra("purchase_type", false);
	}

	/**
	 * Campaign on screen. Each successful GetCampaignListener reply replaces the whole object, and
	 * most methods dereference it without a null check, so they need it set before they run.
	 */
	private Campaign paramCampaign;
	/**
	 * When the Intent carries a purchase, doAction does nothing, because its whole body requires
	 * this field to be null.
	 */
	private Purchasing paramPurchase;
	private boolean paramIsUsed;
	/**
	 * Set in onCreate before any download method can use it.
	 */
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
	
	/**
	 * Spinner shown by getCampaign and hidden when GetCampaignListener finishes, on success or
	 * failure.
	 */
	private ProgressBar pbLoadingCampaign;
	
	private RelativeLayout gLayoutBadge;
	private LinearLayout gLayoutRoot;
	
	private ImageView gImgComma1;
	private ImageView gImgCash1;
	private ImageView gImgCash2;
	private ImageView gImgCash4;
	private ImageView gImgCash3;
	private ImageView gImgBadge;
	/**
	 * Index of the ad picture being downloaded. The picture handler reads it when a download
	 * finishes to know which file to decode and cache.
	 */
	private int gCurrentDownloadImageIndex = 0;
	/**
	 * Stops the ad activity from being opened twice once every picture is in the cache.
	 */
	private boolean gIsShow = false;
	/**
	 * The single active download. Each initFileLoader or initFileLoaderPIC call replaces it, and
	 * the progress handlers poll its state.
	 */
	private AsyncFileLoader _fileLoader;
	/**
	 * Managed dialogs made by onCreateDialog: the retry prompt (id 1) and the download progress
	 * (id 0).
	 */
	private ProgressDialog _progressDialogRetry;
	private Handler _progressHandler;
	private ProgressDialog _progressDialogDownload;
	
	private RelativeLayout gLayoutNewbie;
	
	/**
	 * Each call starts a full reload; the reply repaints every section and hides the spinner
	 * again.
	 */
	private void getCampaign(int id)
	{
		pbLoadingCampaign.setVisibility(View.VISIBLE);
		
		// type=full asks for the complete campaign record, and token identifies the signed-in
		// user.
		String url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + id + "?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&device_app_id=" + "YOUR_DEVICE_APP_ID" + "&format=json&type=full";					
				
		LogUtil.LogI(TAG, "getCampaign|id := " + id);

		// The start time travels with the listener so the load duration can be sent as an
		// analytics timing.
		long startTime = new java.util.Date().getTime();
		HttpCall.RQ_GET(url, new GetCampaignListener(id, startTime), null);
		
	}
	
	private RelativeLayout contentQT;
	
	  @Override
	  public void onSaveInstanceState(Bundle savedInstanceState) 
	  {
		super.onSaveInstanceState(savedInstanceState);
		LogUtil.LogI(TAG, "public void onSaveInstanceState(Bundle savedInstanceState) {");
		// This marker key lets restoreInstanceState tell a bundle written here from any other
		// bundle.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		savedInstanceState.putInt("paramCampaignID", paramCampaignID);
		// Campaign and gallery are stored as Serializable, so the saved state holds the whole
		// campaign object.
		savedInstanceState.putSerializable("paramCampaign", paramCampaign);
		savedInstanceState.putSerializable("gMarketGalleryView", gMarketGalleryView);
	  }
	  
	  @Override
	  public void onRestoreInstanceState(Bundle savedInstanceState) 
	  {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.LogI(TAG, "public void onRestoreInstanceState(Bundle savedInstanceState) {");
	  }
	  
	  /**
	   * Rebuilds state from a bundle written by onSaveInstanceState. It repaints the saved
	   * campaign at once, with the redeem button hidden, then fetches it again by id.
	   */
	  @SuppressWarnings("unchecked")
	  private void restoreInstanceState(Bundle savedInstanceState)
	  {
		LogUtil.LogI(TAG, "private void restoreInstanceState(Bundle savedInstanceState) {");
		if (savedInstanceState.containsKey("onSaveInstanceState")) 
		{
			paramCampaignID = savedInstanceState.getInt("paramCampaignID");
			paramCampaign = (Campaign) savedInstanceState.getSerializable("paramCampaign");
			gMarketGalleryView = (ArrayList<CampaignGallery>) savedInstanceState.getSerializable("gMarketGalleryView");
			
			// Painting needs a campaign; with only an id saved, the screen waits for the fetch
			// below.
			if (paramCampaign != null)
			{
				setUI_Campaign(false); 
				setUI_Info();
				setUI_Description();
				setUI_Condition();
			}
			
			// A positive saved id is preferred over the campaign's own ID, matching the order used
			// in onCreate.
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
	
	/**
	 * Looks up views once and hides everything that depends on server data: the scroll view, the
	 * redeem button, the condition alert, the buy-point panel and all its rows and lines.
	 * setUI_Condition makes the scroll view visible again.
	 */
	private void initialLayout(){
		
		ScrollView scrollMain = (ScrollView) findViewById(R.id.scrollMain);
		scrollMain.setVisibility(View.GONE);
		
		TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
		// Web URLs in the description, condition and info text become tappable links.
		tvDescription.setAutoLinkMask(Linkify.WEB_URLS);
		
		TextView tvCondition = (TextView) findViewById(R.id.tvCondition);
		tvCondition.setAutoLinkMask(Linkify.WEB_URLS);
		
		TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
		tvInfo.setAutoLinkMask(Linkify.WEB_URLS);
		
		// Kept in a field because getCampaign and GetCampaignListener toggle it.
		pbLoadingCampaign = (ProgressBar) findViewById(R.id.pbLoadingCampaign);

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
		
		LinearLayout layoutRedeem = (LinearLayout) findViewById(R.id.layoutRedeem);
		layoutRedeem.setVisibility(View.GONE);
		
		RelativeLayout layoutConditionAlert = (RelativeLayout) findViewById(R.id.layoutConditionAlert);
		layoutConditionAlert.setVisibility(View.GONE);
		
		// Every buy-point row and separator starts hidden; setUI_Condition shows only those that
		// apply to the campaign type.
		gincInfoBuyPoint.setVisibility(View.GONE);
		gLayoutInfoBuyPoint1.setVisibility(View.GONE);
		gLayoutInfoBuyPoint2.setVisibility(View.GONE);
		gLayoutInfoBuyPoint3.setVisibility(View.GONE);
		gLayoutInfoBuyPoint4.setVisibility(View.GONE);
		gTvline1.setVisibility(View.GONE);
		gTvline2.setVisibility(View.GONE);
		gTvline3.setVisibility(View.GONE);
		gTvline4.setVisibility(View.GONE);
		
		FontUtil.SetFontDefault(gTvInfoBuyPoint12, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint13, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint14, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint22, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint23, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint24, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint25, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint32, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint33, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint34, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint42, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint43, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint44, getApplicationContext());
		
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvPageHeader), getApplicationContext(), 2, Typeface.BOLD);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvToolShare), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvToolMap), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvToolLike), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvToolComment), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvCaption), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvName), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvType), getApplicationContext(), 10, Typeface.BOLD);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvPriceFull), getApplicationContext(), -2, Typeface.NORMAL);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvPrice), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvPointCaption), getApplicationContext(), -2, Typeface.NORMAL);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvPoint), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvTimeCaption), getApplicationContext(), -2, Typeface.NORMAL);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvTime), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvDescriptionCaption), getApplicationContext(), 2, Typeface.BOLD);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvDescription), getApplicationContext(), -1, Typeface.NORMAL);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvConditionCaption), getApplicationContext(), 2, Typeface.BOLD);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvCondition), getApplicationContext(), -1, Typeface.NORMAL);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvInfoCaption), getApplicationContext(), 2, Typeface.BOLD);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvInfo), getApplicationContext(), -1, Typeface.NORMAL);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvRedeemConditionAlert), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvRedeem), getApplicationContext(), 2, Typeface.BOLD);
		
	}
	/**
	 * Paints the header part of the campaign. isFromServer is true only from GetCampaignListener;
	 * cached or restored data passes false, which hides the redeem button and buy-point panel
	 * until fresh data arrives.
	 */
	private void setUI_Campaign(boolean isFromServer){
		
		ImageView ivToolLike = (ImageView) findViewById(R.id.ivToolLike);
		TextView tvToolLike = (TextView) findViewById(R.id.tvToolLike);
		TextView tvToolComment = (TextView) findViewById(R.id.tvToolComment);
		RelativeLayout layoutConditionAlert = (RelativeLayout) findViewById(R.id.layoutConditionAlert);
		TextView tvRedeemConditionAlert = (TextView) findViewById(R.id.tvRedeemConditionAlert);
		LinearLayout layoutRedeem = (LinearLayout) findViewById(R.id.layoutRedeem);
		
		// The like icon is coloured when the user already likes the campaign and grey otherwise;
		// processLikeAction applies the same rule after a toggle.
		if (paramCampaign.IsLike) {
    		BBUtil.setImageResource(ivToolLike, R.drawable.bz_tool_like, getApplicationContext());
    	}else {
    		BBUtil.setImageResource(ivToolLike, R.drawable.bz_tool_like_gray, getApplicationContext());
		}
		// Like and comment counts use BBUtil's short formatting.
		tvToolLike.setText(BBUtil.formatK(paramCampaign.PeopleLike));
		tvToolComment.setText(BBUtil.formatK(paramCampaign.Buzz));
		
		// Pager
    	setUI_Pager();
		
    	// Redeem controls are set up only for server data. Cached data always leaves them hidden.
    	if (isFromServer) {
    		// A non-empty ConditionAlert replaces the redeem button with that alert text and hides
    		// the buy-point panel.
    		if (paramCampaign.ConditionAlert != null && !paramCampaign.ConditionAlert.equals("")) {
    			tvRedeemConditionAlert.setText(paramCampaign.ConditionAlert);
    			layoutConditionAlert.setVisibility(View.VISIBLE);
    			layoutRedeem.setVisibility(View.GONE);
    			gincInfoBuyPoint.setVisibility(View.GONE);
    		}else {
    			tvRedeemConditionAlert.setText("");
    			layoutConditionAlert.setVisibility(View.GONE);
    			layoutRedeem.setVisibility(View.VISIBLE);
    			// The buy-point panel appears for campaigns that require points or have Type 2,
    			// and only when the stored user flag allows buying points.
    			if (paramCampaign.IsRequirePoints) {
    				if (LibUserLogin.Get_can_buy_point(getApplicationContext())) {
    					gincInfoBuyPoint.setVisibility(View.VISIBLE);
    				}else {
    					gincInfoBuyPoint.setVisibility(View.GONE);
    				}
    			}else if (paramCampaign.Type.equals("2")) {
    				if (LibUserLogin.Get_can_buy_point(getApplicationContext())) {
    					gincInfoBuyPoint.setVisibility(View.VISIBLE);
    				}else {
    					gincInfoBuyPoint.setVisibility(View.GONE);
    				}
    			}else {
    				gincInfoBuyPoint.setVisibility(View.GONE);
    			}
    		}
    		
		}else {
			// Not from the server: redeem button and buy-point panel stay hidden.
			layoutRedeem.setVisibility(View.GONE);
			gincInfoBuyPoint.setVisibility(View.GONE);
		}
    	
    	TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
		tvPageHeader.setText(paramCampaign.AgencyName);
    	
    	TextView tvName = (TextView) findViewById(R.id.tvName);
    	tvName.setText(paramCampaign.Name);
    	
    	TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
    	// The description is set to the campaign name here; every caller runs setUI_Description
    	// afterwards, which replaces it with Detail.
    	tvDescription.setText(paramCampaign.Name);
    	
    	TextView tvType = (TextView) findViewById(R.id.tvType);
    	// The discount tag is hidden when the discount reads as 0. Otherwise the value goes
    	// through formatter, which prints no decimals, so a fractional discount shows as a whole
    	// percent.
    	if (BBUtil.CTypeDouble(paramCampaign.Discount) == 0) {
    		tvType.setVisibility(View.GONE);
		}else{
			tvType.setVisibility(View.VISIBLE);
			tvType.setText(formatter.format(BBUtil.roundMyData(BBUtil.CTypeDouble(paramCampaign.Discount), 5)) + "%");
		}
	    	
		TextView tvPoint = (TextView) findViewById(R.id.tvPoint);
		// Prefixing "0" turns an empty PointPerUnit into "0"; a value like "250" becomes "0250",
		// which still reads as 250.
		double point_per_unit = BBUtil.CTypeDouble("0" + paramCampaign.PointPerUnit);
		if (LibConst.PACKAGE_PARENT.equals("com.ptt.BlueCard")) {
		}
		tvPoint.setText(formatterHasDigi.format(point_per_unit));
		
		TextView tvPointCaption = (TextView) findViewById(R.id.tvPointCaption);
		// Singular caption for 1 point or fewer, including 0; plural above 1.
		if (point_per_unit <= 1) {
			tvPointCaption.setText(getString(R.string.market_point));    				
		}else {
			tvPointCaption.setText(getString(R.string.market_points));
		}
		
		
		TextView tvPriceFull = (TextView) findViewById(R.id.tvPriceFull);
		// The original price is struck through by adding STRIKE_THRU_TEXT_FLAG to the flags the
		// view already has.
		tvPriceFull.setText(formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.OriginalPrice)) + " " + getString(R.string.mk_detail_thb));
		tvPriceFull.setPaintFlags(tvPriceFull.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		TextView tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPrice.setText(formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PricePerUnit)) + " " + getString(R.string.mk_detail_thb));
		
		TextView tvTime = (TextView) findViewById(R.id.tvTime);
		// A positive DayRemain shows the days left in near-black. Zero or a negative count shows
		// Time Over in red.
		if (BBUtil.CTypeInteger(paramCampaign.DayRemain) > 0) {
			tvTime.setText(paramCampaign.DayRemain + " " + getString(R.string.market_days));
			tvTime.setTextColor(Color.parseColor("#070707"));
		}else {
			tvTime.setText("Time Over");
			tvTime.setTextColor(Color.parseColor("#ff0000"));
		}
			
		TextView tvCaption = (TextView) findViewById(R.id.tvCaption);
		
		// The caption line is hidden entirely when there is no caption, rather than left blank.
		if (paramCampaign.Caption != null && !paramCampaign.Caption.equals("")) {
			tvCaption.setText(paramCampaign.Caption);
			tvCaption.setVisibility(View.VISIBLE);
		}else {
			tvCaption.setText("");
			tvCaption.setVisibility(View.GONE);
		}
		
		
		
	}
	
	/**
	 * Builds one HTML block for the info section: delivery mode, phone, location, website, and a
	 * fan page link when a FanPageId exists. Empty fields still print their label followed by a
	 * line break.
	 */
	private void setUI_Info(){
		
		String strAddress = "";
		
		TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
		String strHtml = "";
		
		///////////// Delivery /////////////
		
		strHtml += "<b>" + getString(R.string.mk_detail_info_tab_label_delivery) + "</b>";
		// Delivered is compared with the exact string "true"; any other value, including null or
		// "True", selects the at-shop text.
		if (paramCampaign.Delivered.equals("true")) {
			strHtml += " " + getString(R.string.mk_detail_info_tab_delivery_by_post) + "<br>";
		}else {
			strHtml += " " + getString(R.string.mk_detail_info_tab_delivery_at_shop) + "<br>";
		}
		
		///////////// Phone Number /////////////

		strHtml += "<b>" + getString(R.string.mk_detail_info_tab_label_tel) + "</b>";
		if (paramCampaign.AgencyTel != null && !paramCampaign.AgencyTel.equals("")) {
			strHtml += " " + paramCampaign.AgencyTel + "<br>";
		}else {
			strHtml +=" <br>";
		}
		
		///////////// Location /////////////
		
		strHtml += "<b>" + getString(R.string.mk_detail_info_tab_label_location) + "</b>";
		// The address line appears only when Location is non-empty, but its text comes from the
		// agency address, city and country fields.
		if (paramCampaign.Location != null && !paramCampaign.Location.equals("")) {
			
			strAddress = paramCampaign.AgencyAddress + " " + paramCampaign.AgencyCity + " " + paramCampaign.AgencyCountry; 
			strHtml += " " + strAddress + "<br>";
			
		}else {
			strHtml +=" <br>";
		}
		
		///////////// Website /////////////
		
		strHtml += "<b>" + getString(R.string.mk_detail_info_tab_label_website) + "</b>";
		// The website becomes an anchor whose text and href are both the raw AgencyWebsite value.
		if (paramCampaign.AgencyWebsite != null && !paramCampaign.AgencyWebsite.equals("")) {
			strHtml += " " + "<a href='" + paramCampaign.AgencyWebsite + "'>" + paramCampaign.AgencyWebsite + "</a><br>";
		}else {
			strHtml +=" <br>";
		}

		///////////// FanPage /////////////
		
		if (paramCampaign.FanPageId != null && !paramCampaign.FanPageId.equals("")) {
			// The fan page link is built from FanPageId on the public Facebook page address.
			strHtml += "<b>FanPage:</b>";
			String url = "https://www.facebook.com/" + paramCampaign.FanPageId;
			strHtml += " " + "<a href='" + url + "'>" + url + "</a><br>";
		}
		
		/////////////////////////////////////
		tvInfo.setText(Html.fromHtml(strHtml));
	}
	
	/**
	 * Sets the long description from Detail.
	 */
	private void setUI_Description(){
		TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
		// An empty Detail becomes a single space. Text containing "<br" in any case is rendered as
		// HTML; anything else is shown as plain text, so HTML without a <br> tag shows its tags
		// literally.
		if (paramCampaign.Detail != null && paramCampaign.Detail.equals("")) {
			tvDescription.setText(" ");
		} else {
			if (paramCampaign.Detail != null && paramCampaign.Detail.toLowerCase().contains("<br")) {
				tvDescription.setText(Html.fromHtml(paramCampaign.Detail));
			} else {
				tvDescription.setText(paramCampaign.Detail);
			}
		}
	}
    /**
     * Fills the condition text and sets up the redeem button: its background, caption by Type, the
     * basket button and the buy-point breakdown. It ends by revealing the scroll view that
     * initialLayout hid.
     */
    private void setUI_Condition(){
        //tvCondition
        TextView tvCondition = (TextView) findViewById(R.id.tvCondition);
        // The same rule as setUI_Description: empty becomes a space, "<br" triggers HTML, anything
        // else is shown as plain text.
        if (paramCampaign.Condition != null && paramCampaign.Condition.equals(""))
            tvCondition.setText(" ");
        else if (paramCampaign.Condition != null && paramCampaign.Condition.toLowerCase().contains("<br"))
            tvCondition.setText(Html.fromHtml(paramCampaign.Condition));
        else
            tvCondition.setText(paramCampaign.Condition);
        LinearLayout layoutRedeem = (LinearLayout) findViewById(R.id.layoutRedeem);
        TextView tvRedeem = (TextView) findViewById(R.id.tvRedeem);
        // The redeem button is drawn in its normal style when the user meets the conditions, and
        // in its pressed-down style when not.
        if (paramCampaign.IsConditionPass) {
            layoutRedeem.setBackgroundResource(R.drawable.bz_style_button_redeem);
        } else {
            layoutRedeem.setBackgroundResource(R.drawable.bz_style_button_redeem_down);
        }
        // The basket icon starts hidden and is shown only for Type 3 outside one specific parent
        // package.
        ImageView ivBuyBasket = (ImageView) findViewById(R.id.ivBuyBasket);
        ivBuyBasket.setVisibility(View.GONE);
        // Redeem caption by Type: 0 draws, 1 free, 2 get, 3 buy or add-to-cart depending on the
        // parent package, 5 watch ad, 8 the literal Subscribe. Other types keep the layout's
        // caption.
        if(paramCampaign.Type.equals("0")){
            tvRedeem.setText(getString(R.string.mk_detail_cmd_draws));
        } else if(paramCampaign.Type.equals("1")){
            tvRedeem.setText(getString(R.string.mk_detail_cmd_free));
        } else if(paramCampaign.Type.equals("2")){
            tvRedeem.setText(getString(R.string.mk_detail_cmd_get));
        }else if(paramCampaign.Type.equals("3")){
            if (LibConst.PACKAGE_PARENT.equals("com.samsung.privilege")) {
                tvRedeem.setText(getString(R.string.mk_detail_cmd_buy));
            }else{
                tvRedeem.setText(getString(R.string.mk_detail_cmd_add_cart));
                ivBuyBasket.setVisibility(View.VISIBLE);
            }
        } else if (paramCampaign.Type.equals("5")) {
            tvRedeem.setText(getString(R.string.campaign_detail_ad_botton_post_watchad));
        } else if (paramCampaign.Type.equals("8")) {
            tvRedeem.setText("Subscribe");
        }

        //button add to basket
        RelativeLayout layoutButtonBasket = (RelativeLayout) findViewById(R.id.layoutButtonBasket);
        // The basket button needs the stored show-basket flag, a Type other than 5 or 6, and a
        // non-empty API token.
        if(LibUserLogin.GetIsShowShoppingBasket(getApplicationContext())){
            if(paramCampaign.Type.equals("5") || paramCampaign.Type.equals("6")){
                layoutButtonBasket.setVisibility(View.GONE);
            }else {
                String tokenBzBs = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
                if (tokenBzBs == null || tokenBzBs.equals("")) {
                    layoutButtonBasket.setVisibility(View.GONE);
                } else {
                    layoutButtonBasket.setVisibility(View.VISIBLE);
                }
            }
        }else{
            layoutButtonBasket.setVisibility(View.GONE);
        }
        // A server-supplied CustomCaption overrides any caption chosen above.
        if(paramCampaign.CustomCaption != null && !paramCampaign.CustomCaption.equals("")){
            tvRedeem.setText(paramCampaign.CustomCaption);
        }

        // When points must be bought, the rows are filled per Type from UserRequirePoints,
        // UserPackagePoints, UserPackagePrices and UserSummaryPrices. Row 4 (the total) always
        // starts visible, and the arrow image expands or collapses the rest.
        if(paramCampaign.IsRequirePoints){

            if(paramCampaign.Type.equals("0")) {
                gTvInfoBuyPoint13.setText( formatterHasDigi.format(paramCampaign.UserRequirePoints) + "");

                gTvInfoBuyPoint23.setText(  " (" + formatterHasDigi.format(paramCampaign.UserPackagePoints) + " "+getString(R.string.mk_detail_info_buy_point_line2_2)+") ");
                gTvInfoBuyPoint24.setText(formatterHasDigi.format(paramCampaign.UserPackagePrices) + "");

                gTvInfoBuyPoint42.setText(getString(R.string.mk_detail_info_buy_point_line4_2));
                gTvInfoBuyPoint43.setText(formatterHasDigi.format(paramCampaign.UserSummaryPrices) + "");

                gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                // Type 0: expanding shows rows 1, 2 and 4 with all four lines, and row 3 stays
                // hidden; collapsing leaves row 4 alone with no lines.
                imgInfoBuyPoint41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowAllInfoBuyPoint){
                            isShowAllInfoBuyPoint = false;
                            imgInfoBuyPoint41.setImageResource(R.drawable.bz_icon_info_buy_point_down_2x);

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
                            imgInfoBuyPoint41.setImageResource(R.drawable.bz_icon_info_buy_point_up_2x);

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
                // Type 1 also fills row 3 with the unit price, formatted to at most two decimals.
                gTvInfoBuyPoint13.setText( formatterHasDigi.format(paramCampaign.UserRequirePoints) + "");

                gTvInfoBuyPoint23.setText(  " (" + formatterHasDigi.format(paramCampaign.UserPackagePoints) + " "+getString(R.string.mk_detail_info_buy_point_line2_2)+") ");
                gTvInfoBuyPoint24.setText(formatterHasDigi.format(paramCampaign.UserPackagePrices) + "");

                gTvInfoBuyPoint33.setText(formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PricePerUnit)) + "");

                gTvInfoBuyPoint42.setText(getString(R.string.mk_detail_info_buy_point_line4_2));
                gTvInfoBuyPoint43.setText(formatterHasDigi.format(paramCampaign.UserSummaryPrices) + "");

                gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                // Type 1: expanding shows all four rows and lines; collapsing leaves row 4 alone.
                imgInfoBuyPoint41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowAllInfoBuyPoint){
                            isShowAllInfoBuyPoint = false;
                            imgInfoBuyPoint41.setImageResource(R.drawable.bz_icon_info_buy_point_down_2x);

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
                            imgInfoBuyPoint41.setImageResource(R.drawable.bz_icon_info_buy_point_up_2x);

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

            } else    if(paramCampaign.Type.equals("2")){
                // Type 2 fills row 3 with two fixed strings instead of a price.
                gTvInfoBuyPoint13.setText( formatterHasDigi.format(paramCampaign.UserRequirePoints) + "");

                gTvInfoBuyPoint23.setText(  " (" + formatterHasDigi.format(paramCampaign.UserPackagePoints) + " "+getString(R.string.mk_detail_info_buy_point_line2_2)+") ");
                gTvInfoBuyPoint24.setText(formatterHasDigi.format(paramCampaign.UserPackagePrices) + "");

                gTvInfoBuyPoint32.setText(getString(R.string.mk_detail_info_buy_point_line3_3));
                gTvInfoBuyPoint34.setText(getString(R.string.mk_detail_info_buy_point_line3_4));

                gTvInfoBuyPoint42.setText(getString(R.string.mk_detail_info_buy_point_line4_2));
                gTvInfoBuyPoint43.setText(formatterHasDigi.format(paramCampaign.UserSummaryPrices) + "");

                gLayoutInfoBuyPoint1.setVisibility(View.VISIBLE);

                gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                gTvline2.setVisibility(View.VISIBLE);
                gTvline3.setVisibility(View.VISIBLE);
                gTvline4.setVisibility(View.VISIBLE);

                imgInfoBuyPoint41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowAllInfoBuyPoint){
                            isShowAllInfoBuyPoint = false;
                            imgInfoBuyPoint41.setImageResource(R.drawable.bz_icon_info_buy_point_down_2x);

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
                            imgInfoBuyPoint41.setImageResource(R.drawable.bz_icon_info_buy_point_up_2x);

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
                // Type 3 uses the line4_1 label for the total, where the other types use line4_2.
                gTvInfoBuyPoint13.setText( formatterHasDigi.format(paramCampaign.UserRequirePoints) + "");

                gTvInfoBuyPoint23.setText(  " (" + formatterHasDigi.format(paramCampaign.UserPackagePoints) + " "+getString(R.string.mk_detail_info_buy_point_line2_2)+") ");
                gTvInfoBuyPoint24.setText(formatterHasDigi.format(paramCampaign.UserPackagePrices) + "");

                gTvInfoBuyPoint33.setText(formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PricePerUnit)) + "");

                gTvInfoBuyPoint42.setText(getString(R.string.mk_detail_info_buy_point_line4_1));
                gTvInfoBuyPoint43.setText(formatterHasDigi.format(paramCampaign.UserSummaryPrices) + "");

                gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                // Type 3: the same toggle as Type 1, all rows when expanded and row 4 alone when
                // collapsed.
                imgInfoBuyPoint41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowAllInfoBuyPoint){
                            isShowAllInfoBuyPoint = false;
                            imgInfoBuyPoint41.setImageResource(R.drawable.bz_icon_info_buy_point_down_2x);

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
                            imgInfoBuyPoint41.setImageResource(R.drawable.bz_icon_info_buy_point_up_2x);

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
            // No points required but Type 2: only row 3 is shown. Its outer texts are INVISIBLE
            // rather than GONE, so they keep their space and the two middle texts stay in place.
            if(paramCampaign.Type.equals("2")) {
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

        // The screen becomes visible only here, after the condition section is painted.
        ScrollView scrollMain = (ScrollView) findViewById(R.id.scrollMain);
        scrollMain.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the redeem request after the custom-input page returns. pCustomInput is appended as
     * raw query text after "&", so "a=1&b=2" adds both parameters after contact_number. Callers
     * pass only non-empty values, since onActivityResult checks for that.
     */
    private void showRedeem(String pCustomInput) {
        // Cancelable progress dialog kept in gDialog; PostDealsGetListener dismisses it when the
        // reply arrives.
        gDialog = ProgressDialog.show(this, "",  getString(R.string.please_wait), true, true);
        String url = null;
        if (pCustomInput != null && !pCustomInput.equals("")) {
            DeviceHelper deviceHelper = new DeviceHelper(getApplicationContext());
            // Carrier and the device phone number go into the query with the user's token.
            String carrier = PhoneManagerUtil.GetSimOperator(getApplicationContext());
            String contact_number = deviceHelper.getPhoneNumber();
            url = LibConst.API_URL_BUZZEBEES
                    + "api/campaign/" + paramCampaign.ID
                    + "/redeem?"
                    + "token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext())
                    + "&carrier=" + carrier
                    + "&contact_number=" + contact_number
                    + "&"
                    + pCustomInput;
        }
        LogUtil.LogI(TAG, "OK redeem campaign=" + paramCampaign.ID);
        // No form body is sent; every parameter is in the URL.
        BuzzbeesRestClient.post(url,
                null,
                new PostDealsGetListener());
    }

    /**
     * Confirmation dialog for a non-draw redeem, showing the campaign image, agency, name,
     * conditions and the current time. OK either opens the custom-input page when CustomInput is
     * set, or posts the redeem directly.
     */
    private void showDialogConditionDealsGet() {

        // Showing a dialog on a finishing activity fails, so nothing is built then.
        if (!isFinishing()) {
            final Dialog dialogSerial;
            dialogSerial = new Dialog(this);
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSerial.setContentView(R.layout.bz_dialog_new_condition);
            dialogSerial.setCancelable(true);
            // Dialog size by screen class: 90% of the display width and 70% of its height, except
            // small screens, which use the full display. A 1080x1920 display gives 972x1344.
            if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                Window window = dialogSerial.getWindow();
                int screenWidth = window.getWindowManager().getDefaultDisplay().getWidth() * 1;
                int screenHeight = window.getWindowManager().getDefaultDisplay().getHeight() * 1;
                window.setLayout(screenWidth, screenHeight);
            } else {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            }
            ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
            TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
            TextView tvCondition1 = (TextView) dialogSerial.findViewById(R.id.tvCondition1);
            TextView tvCondition3 = (TextView) dialogSerial.findViewById(R.id.tvCondition3);
            tvCondition3.setAutoLinkMask(Linkify.WEB_URLS);
            Button btnOK = (Button) dialogSerial.findViewById(R.id.btnOK);
            Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
            TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);


            // The pattern gives a two-digit day, short month name, four-digit year and 24-hour
            // time, in the default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
            String currentDateandTime = sdf.format(new Date());
            tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on) + " " + currentDateandTime);

            FontUtil.SetFontDefault(tvCampaignDesc, getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault(tvShowTimeRedeem, getApplicationContext(), Color.WHITE, 0);
            FontUtil.SetFontDefault(btnOK, getApplicationContext());
            FontUtil.SetFontDefault(btnClose, getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvCondition1), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvCondition2), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvCondition3), getApplicationContext(), 0, 0);

            // Campaigns with a custom input form show a registration label on OK instead of the
            // layout's text.
            if (paramCampaign.CustomInput != null
                    && !paramCampaign.CustomInput.equals("")) {
                btnOK.setText(getString(R.string.dialog_new_serial_label_button_registration));
            }

            // Uses the large campaign image with the standard loading drawable.
            mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(),
                    imgCampaign,
                    null,
                    R.drawable.t1_1,
                    false);
            tvCampaignDesc.setText(paramCampaign.AgencyName);
            tvCondition1.setText(paramCampaign.Name);
            // Condition must be non-null here; as in setUI_Condition, text containing "<br" is
            // rendered as HTML.
            if (paramCampaign.Condition.toLowerCase().contains("<br")) {
                tvCondition3.setText(Html.fromHtml(paramCampaign.Condition));
            } else {
                tvCondition3.setText(paramCampaign.Condition);
            }
            // Close still sets RESULT_OK with an Intent carrying a fixed content URI, which the
            // caller receives when this activity finishes.
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSerial.dismiss();
                    Uri uri = Uri.parse("content://someURI");
                    Intent intent = new Intent(null, uri);
                    setResult(RESULT_OK, intent);
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSerial.dismiss();
                    // With a custom form, the redeem happens later in showRedeem, once the form
                    // page returns its parameters.
                    if (paramCampaign.CustomInput != null
                            && !paramCampaign.CustomInput.equals("")) {
                        dialogSerial.dismiss();
                        Uri uri = Uri.parse("content://someURI");
                        Intent intent = new Intent(null, uri);
                        setResult(RESULT_OK, intent);
                        showCustominput();
                    } else {
                        // Without a form, the redeem goes straight to the server with carrier and
                        // phone number; PostDealsGetListener handles the reply.
                        gDialog = ProgressDialog.show(MarketPlaceDetail2Activity.this, "",
                                getString(R.string.please_wait), true, true);
                        DeviceHelper deviceHelper = new DeviceHelper(getApplicationContext());
                        String carrier = PhoneManagerUtil.GetSimOperator(getApplicationContext());
                        String contact_number = deviceHelper.getPhoneNumber();
                        String url = LibConst.API_URL_BUZZEBEES
                                + "api/campaign/" + paramCampaign.ID
                                + "/redeem?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext())
                                + "&carrier=" + carrier
                                + "&contact_number=" + contact_number;
                        LogUtil.LogI(TAG, "OK redeem campaign=" + paramCampaign.ID);
                        BuzzbeesRestClient.post(url,
                                null,
                                new PostDealsGetListener());
                    }
                }
            });
            dialogSerial.show();
        }
    }

    /**
     * Tells the user they lack points and offers to buy them. The dialog is not cancelable, so
     * only its buttons close it.
     */
    private void showDialogBuyPoint() {
        if (!isFinishing()) {
            final Dialog dialogSerial;
            dialogSerial = new Dialog(this);
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSerial.setContentView(R.layout.bz_dialog_new_show_buy_point);
            // Back and outside touches cannot close this dialog.
            dialogSerial.setCancelable(false);
            if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                Window window = dialogSerial.getWindow();
                int screenWidth = window.getWindowManager().getDefaultDisplay().getWidth() * 1;
                int screenHeight = window.getWindowManager().getDefaultDisplay().getHeight() * 1;
                window.setLayout(screenWidth, screenHeight);
            } else {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            }

            Button btnOK = (Button) dialogSerial.findViewById(R.id.btnOK);
            Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
            FontUtil.SetFontDefault(btnOK, getApplicationContext());
            FontUtil.SetFontDefault(btnClose, getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet1), getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet2), getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet3), getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet4), getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet5), getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet6), getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet7), getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet8), getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet9), getApplicationContext());
            // One specific parent package hides OK, which leaves only Close.
            if(LibConst.PACKAGE_PARENT.equals("com.ptt.BlueCard")){
                btnOK.setVisibility(View.GONE);
            }
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSerial.dismiss();
                }
            });
            // OK closes the dialog and opens the buy-point web page.
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSerial.dismiss();
                    doBuyPoint();
                }
            });
            dialogSerial.show();
        }
    }

    /**
     * Draw confirmation dialog with the same layout and sizing as the deal confirmation. OK posts
     * an empty form to the campaign's redeem endpoint.
     */
    private void showDialogConditionDraws() {

        if (!isFinishing()) {
            final Dialog dialogSerial;
            dialogSerial = new Dialog(this);
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSerial.setContentView(R.layout.bz_dialog_new_condition);
            dialogSerial.setCancelable(true);
            if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                Window window = dialogSerial.getWindow();
                int screenWidth = window.getWindowManager().getDefaultDisplay().getWidth() * 1;
                int screenHeight = window.getWindowManager().getDefaultDisplay().getHeight() * 1;
                window.setLayout(screenWidth, screenHeight);
            } else {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            }

            ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
            TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
            TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);
            TextView tvCondition1 = (TextView) dialogSerial.findViewById(R.id.tvCondition1);
            TextView tvCondition3 = (TextView) dialogSerial.findViewById(R.id.tvCondition3);
            tvCondition3.setAutoLinkMask(Linkify.WEB_URLS);
            Button btnOK = (Button) dialogSerial.findViewById(R.id.btnOK);
            Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
            FontUtil.SetFontDefault(tvCampaignDesc, getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault(tvShowTimeRedeem, getApplicationContext(), Color.WHITE, 0);
            FontUtil.SetFontDefault(btnOK, getApplicationContext());
            FontUtil.SetFontDefault(btnClose, getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvCondition1), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvCondition2), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvCondition3), getApplicationContext(), 0, 0);

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
            String currentDateandTime = sdf.format(new Date());
            tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on) + " " + currentDateandTime);

            mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(),
                    imgCampaign,
                    null,
                    R.drawable.t1_1,
                    false);
            tvCampaignDesc.setText(paramCampaign.AgencyName);
            tvCondition1.setText(paramCampaign.Name);
            if (paramCampaign.Condition.toLowerCase().contains("<br")) {
                tvCondition3.setText(Html.fromHtml(paramCampaign.Condition));
            } else {
                tvCondition3.setText(paramCampaign.Condition);
            }
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSerial.dismiss();
                    Uri uri = Uri.parse("content://someURI");
                    Intent intent = new Intent(null, uri);
                    setResult(RESULT_OK, intent);
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSerial.dismiss();

                    gDialog = ProgressDialog.show(MarketPlaceDetail2Activity.this, "",
                            getString(R.string.please_wait), true, true);
                    // Unlike the deal redeem, the draw redeem sends only the token, with no
                    // carrier or phone number.
                    String url = LibConst.API_URL_BUZZEBEES
                            + "api/campaign/" + paramCampaign.ID
                            + "/redeem?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
                    LogUtil.LogI(TAG, "OK redeem campaign=" + paramCampaign.ID);
                    // An empty parameter list makes the request a POST with no form fields;
                    // PostDrawsListener shows the result.
                    ArrayList<InputItem> params = new ArrayList<InputItem>();
                    HttpCall.RQ_POST(url,
                            params,
                            new PostDrawsListener(),
                            null);
                }
            });
            dialogSerial.show();
        }
    }
	
	/**
	 * Draw result dialog with the expiry date appended. Closing refetches the campaign and sets
	 * RESULT_OK.
	 */
	private void showDialogDraws() {
		if(!isFinishing()){
			final Dialog dialogSerial = new Dialog(this);
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSerial.setContentView(R.layout.bz_dialog_new_draws);
            // Not cancelable, so Close is the only exit and the campaign is always refetched.
            dialogSerial.setCancelable(false);
            
            // Large and extra-large screens share one branch here, but every branch except small
            // uses the same 90% by 70% size.
            if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, window.getWindowManager().getDefaultDisplay().getHeight() * 1);
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
       
            final TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);
            
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
            String currentDateandTime = sdf.format(new Date());
            tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)+" "+currentDateandTime);
            
            final ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
            final TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
            final TextView tvSerial5 = (TextView) dialogSerial.findViewById(R.id.tvDraws5);
            final Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
            
            FontUtil.SetFontDefault(tvCampaignDesc, getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault(tvShowTimeRedeem, getApplicationContext(), -1, 0);
            FontUtil.SetFontDefault(tvSerial5, getApplicationContext());
            FontUtil.SetFontDefault(btnClose, getApplicationContext());
            
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDraws1), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDraws2), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDraws3), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDraws4), getApplicationContext(), 0, 0);
            
            mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(), 
									imgCampaign, null, R.drawable.t1_1, false);

	        tvCampaignDesc.setText(paramCampaign.AgencyName);
	        
	        // The expiry is appended to the layout's existing tvDraws5 text. VoucherExpireDate is
	        // in seconds; multiplying by 1000L gives Date its milliseconds in long arithmetic.
	        String strPreText = tvSerial5.getText().toString();
	 
	        SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy");
	        String dateHuman = sdf1.format(new Date(paramCampaign.VoucherExpireDate*1000L));
	        tvSerial5.setText(strPreText+" "+dateHuman);
	        
			// Close refetches the campaign so counts and buttons reflect the draw.
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSerial.dismiss();
					
					// recall
					getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
					
					Uri data = Uri.parse("content://someURI");
					Intent intent = new Intent(null, data);
					setResult(RESULT_OK, intent);
				}
			});
			
			dialogSerial.show();
		}
	}
	
	/**
	 * Builds the deal dialog, but dismisses it before showing and fires btnUsed's click at once.
	 * That marks the deal used through the /use endpoint, and PostUsedListener then shows the
	 * serial.
	 */
	private void showDialogDealsGet() {
		if(!isFinishing()){
			final Dialog dialogSerial = new Dialog(this);
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSerial.setContentView(R.layout.bz_dialog_new_deals_get);
            dialogSerial.setCancelable(false);
            
            if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, window.getWindowManager().getDefaultDisplay().getHeight() * 1);
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
       
            final TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
            String currentDateandTime = sdf.format(new Date());
            tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)+" "+currentDateandTime);
            
            final ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
            final TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
            final Button btnUsed = (Button) dialogSerial.findViewById(R.id.btnOK);
            final Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
            
            FontUtil.SetFontDefault(tvCampaignDesc, getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault(tvShowTimeRedeem, getApplicationContext(), -1, 0);
            FontUtil.SetFontDefault(btnUsed, getApplicationContext());
            FontUtil.SetFontDefault(btnClose, getApplicationContext());
            
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet1), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet2), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet3), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet4), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet6), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet7), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet8), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet9), getApplicationContext(), 0, 0);
            
            mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(), 
									imgCampaign, null, R.drawable.t1_1, false);

	        tvCampaignDesc.setText(paramCampaign.AgencyName);
	        
	        btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSerial.dismiss();
					
					// recall
					getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
					
					Uri data = Uri.parse("content://someURI");
					Intent intent = new Intent(null, data);
					setResult(RESULT_OK, intent);
				}
			});
	        
	        // Marking as used shows a progress dialog and posts to /use with no form fields.
	        btnUsed.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSerial.dismiss();
					
					gDialog = ProgressDialog.show(MarketPlaceDetail2Activity.this, "", getString(R.string.please_wait), true, true);
					
					// call-api
					String url = LibConst.API_URL_BUZZEBEES+"api/campaign/"+paramCampaign.ID+"/use?token="+LibUserLogin.GetTokenBuzzeBees(getApplicationContext()); 
					// The token is masked in the log: "token=abc&x=1" is logged as
					// "token=***&x=1".
					LogUtil.LogI(TAG, "OK redeem url="+url.replaceAll("token=[^&]*", "token=***"));
					ArrayList<InputItem> _inputs = new ArrayList<InputItem>();
					HttpCall.RQ_POST(url, _inputs, new PostUsedListener(), null);
				}
			});
	        
			// Not Show
			dialogSerial.dismiss();
						
			// RESULT_OK is set here too, because the dialog's Close listener is never reached.
			Uri data = Uri.parse("content://someURI");
			Intent intent = new Intent(null, data);
			setResult(RESULT_OK, intent);
			
			// performClick runs btnUsed's listener synchronously, so the use request starts
			// without any user input.
			btnUsed.performClick();
		}
	}
	
	/**
	 * Shown after a redeem of a delivered campaign succeeds. Close refetches the campaign.
	 */
	private void showDialogSentByPost() {
		if(!isFinishing()){
			// Closes any leftover progress dialog before opening this one.
			if(gDialog!=null){ gDialog.dismiss(); }

			final Dialog dialogSerial = new Dialog(this);
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSerial.setContentView(R.layout.bz_dialog_new_sent_by_post);
            dialogSerial.setCancelable(false);
            
            if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, window.getWindowManager().getDefaultDisplay().getHeight() * 1);
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
       
            final TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
            String currentDateandTime = sdf.format(new Date());
            tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)+" "+currentDateandTime);
            
            final ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
            final TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
            final Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
            
            FontUtil.SetFontDefault(tvCampaignDesc, getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault(tvShowTimeRedeem, getApplicationContext(), -1, 0);
            FontUtil.SetFontDefault(btnClose, getApplicationContext());
            
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDraws1), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDraws2), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDraws3), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDraws4), getApplicationContext(), 0, 0);
            
            mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(), 
									imgCampaign, null, R.drawable.t1_1, false);

	        tvCampaignDesc.setText(paramCampaign.AgencyName);
	        
			// Unlike most result dialogs, closing here sets no activity result.
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSerial.dismiss();
					
					// recall
					getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
				}
			});
			
			dialogSerial.show();
		}
	}
	
	/**
	 * Generic error dialog. pIsShowCampaign toggles the campaign header, but the image and agency
	 * are loaded either way, so paramCampaign must be set.
	 */
	private void showDialogError(String pError, boolean pIsShowCampaign) {
		if(!isFinishing()){
			final Dialog dialogSerial = new Dialog(this);
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSerial.setContentView(R.layout.bz_dialog_new_error);
            dialogSerial.setCancelable(false);
       
            if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, window.getWindowManager().getDefaultDisplay().getHeight() * 1);
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
	        final RelativeLayout LayoutHeader = (RelativeLayout) dialogSerial.findViewById(R.id.LayoutHeader);
            final ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
            final TextView  tvCampaignDesc =  (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
            final TextView  tvError =  (TextView) dialogSerial.findViewById(R.id.tvError);
            final Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);

            FontUtil.SetFontDefault(tvCampaignDesc, getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault(tvError, getApplicationContext());
            FontUtil.SetFontDefault(btnClose, getApplicationContext());
	        
	        // Hiding the header leaves only the error text and Close.
	        if (pIsShowCampaign) {
	        	LayoutHeader.setVisibility(View.VISIBLE);
			} else {
				LayoutHeader.setVisibility(View.GONE);
			}
                        
			mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(), 
									imgCampaign, null, R.drawable.t1_1, false);

	        tvCampaignDesc.setText(paramCampaign.AgencyName);
	        tvError.setText(pError);
	        
	        btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSerial.dismiss();
					Uri data = Uri.parse("content://someURI");
					Intent intent = new Intent(null, data);
					setResult(RESULT_OK, intent);
				}
			});
			
			dialogSerial.show();
		}
	}
	
	/**
	 * onClick handler named in the layout. The View is not used, and doAction and
	 * CheckAddressBeforeRedeemListener also call this method, the latter with null.
	 */
	public void doBuy(View v) {
		goBuyMarketPlace(paramCampaign);
	}
	
	/**
	 * Opens the campaign's Website in the buy web view after filling it in: <uid> and <deviceId>
	 * are replaced, a scheme is added when missing, and token, return_url and header are appended.
	 * An empty Website does nothing.
	 */
	private void goBuyMarketPlace(Campaign pCampain) {
		
		if(pCampain != null){
			try {
				// CtypeString is used for both the empty check and the value.
				if (!BBUtil.CtypeString(pCampain.Website).equals("")) {
					String url = BBUtil.CtypeString(pCampain.Website);
					
					try {
						// If either lookup throws, the remaining replacement is skipped, but the
						// URL is still opened.
						url = url.replaceAll("<uid>", LibUserLogin.GetFacebookUID(getApplicationContext()));
						
						DeviceHelper deviceHelper = new DeviceHelper(getApplicationContext());
						url = url.replaceAll("<deviceId>", deviceHelper.getDeviceId());
					}catch (Exception e) {
						// do nothing
					}

					if (!url.startsWith("https://") && !url.startsWith("http://")){
						url = "http://" + url;
					}
					
					// A URL that already has a query gets "&token=…"; one without gets "?token=…".
					// return_url names the marker the web page returns.
					if (url.contains("?")) {
						// has-param
						url = url+"&token="+LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext())
						+"&return_url=bzbs_buy_return_url"
						+"&header=true";
					} else {
						// no-param
						url = url+"?token="+LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext())
						+"&return_url=bzbs_buy_return_url"
						+"&header=true";
					}
					
					// call-by-web
					Intent intent = new Intent(getApplicationContext(), WebViewBuyPointActivity.class);
					
					LogUtil.LogI(TAG, "goBuyMarketPlace|url := "+url.replaceAll("token=[^&]*", "token=***"));

					intent.putExtra("url", url);
					// Returns to onActivityResult under RC_WEBVIEW_BUY_POINT, which takes no
					// action.
					startActivityForResult(intent, RC_WEBVIEW_BUY_POINT);
				}
			} catch (Exception e) {
				// do nothing
			}
		}
	}

/*
 * Campaign detail screen: sharing, fan page links, like handling,
 * and the points and badge reward animations.
 */
    // Event Handler

    public void doMarketPlaceLocation(View view) {
        // Opens the place screen with the campaign and a mode value of 80.
        Intent i = new Intent(getBaseContext().getApplicationContext(), Place2Activity.class);
        i.putExtra("PAGE_MODE_ACTIVITY", 80);
        // Pass parameters
        i.putExtra("campaign", paramCampaign);
        startActivity(i);
    }

    /**
     * Toasts are posted through mHandler so network callbacks on any thread can call this; the
     * toast is created on the main thread.
     */
    private void showToast(final String msg) {

        // Toast
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(MarketPlaceDetail2Activity.this, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public void doMarketPlaceReview(View view) {
        // Start activity
        Intent i = new Intent(getBaseContext(), MarketReviewList2Activity.class);
        // Pass parameters
        i.putExtra("campaign", paramCampaign);
        startActivity(i);
    }

    /**
     * Requires login. Builds a Facebook share dialog for the campaign's open-graph link, using the
     * first gallery image as the picture when there is one.
     */
    public void doShareCampaign(View view) {
        if (checkLogin()) {
            try {

                // The share link points at the API server's open-graph page for this campaign ID.
                String linkShare = LibConst.API_URL_BUZZEBEES + "og/campaign/" + paramCampaign.ID + "?appId=" + "YOUR_FACEBOOK_APP_ID";

                // Use the first gallery picture when there is one
                String pictureShare = null;
                if (paramCampaign.MarketGalleryView != null && paramCampaign.MarketGalleryView.size() > 0) {
                    pictureShare = paramCampaign.MarketGalleryView.get(0).FullImageUrl;
                }

                // Detail is sent as the description, which may contain HTML.
                FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
                                            .setName(paramCampaign.Name)
                                            .setDescription(paramCampaign.Detail)
                                            .setPicture(pictureShare)
                                            .setLink(linkShare)
                                            .build();
                // Registering the pending call with uiHelper routes its completion to the callback
                // in onActivityResult, which then requests share points.
                uiHelper.trackPendingDialogCall(shareDialog.present());
            } catch (Exception ex) {
                showToast("Exception:" + ex.getMessage());
            }
        }
    }

    /**
     * FanPageId must be non-null here; an empty id opens nothing.
     */
    public void doGotoFanPage(View view) {
        if (paramCampaign != null) {
            if (!paramCampaign.FanPageId.equals("")) {
                String url = "https://www.facebook.com/" + paramCampaign.FanPageId;
                // Make sure the URL has a scheme
                if (!url.startsWith("https://") && !url.startsWith("http://")){
                    url = "http://" + url;
                }
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(openUrlIntent);
            }
        }
    }

    /**
     * Like doGotoFanPage, but tries the Facebook app first.
     */
    public void doGotoLikeFanPage(View view) {
        if (paramCampaign != null) {
            if (!paramCampaign.FanPageId.equals("")) {
                try {
                    String uri = "fb://page/" + paramCampaign.FanPageId;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                }  catch (ActivityNotFoundException e) {
                    // No Facebook app, open the page in a browser
                    String url = "https://www.facebook.com/" + paramCampaign.FanPageId;
                    // Make sure the URL has a scheme
                    if (!url.startsWith("https://") && !url.startsWith("http://")){
                        url = "http://" + url;
                    }
                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(openUrlIntent);
                }
            }
        }
    }

    /**
     * Toggles the like on the server: DELETE when already liked, POST when not. The local count
     * and icon change only in processLikeAction after the reply, so a non-200 reply leaves them
     * unchanged.
     */
    public void doLike(View view) {
        if (checkLogin()) {

            // Called from a click, so this runs at once on the main thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Check login
                    String gToken = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());

                    if (gToken != null && !gToken.equals("")) {
                        // Show progress bar
                        final ProgressBar pbToolLike = (ProgressBar) findViewById(R.id.pbToolLike);
                        pbToolLike.setVisibility(View.VISIBLE);

                        // Call API to toggle IsLike status
                        String url = "";
                        // The current IsLike picks the method, and DoLikeListener gets the new
                        // intended state.
                        if (paramCampaign.IsLike) {
                            // Currently liked, call DEL
                            url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes?token=" + gToken;
                            // The logged URL leaves out the token.
                            LogUtil.LogI(TAG, "(UNLIKE)url=" + LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes");
                            HttpCall.RQ_DELETE(url, null, new DoLikeListener(false), null);
                        } else {
                            // Currently unliked, call POST
                            url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes?token=" + gToken;
                            LogUtil.LogI(TAG, "(LIKE)url=" + LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes");
                            HttpCall.RQ_POST(url, null, new DoLikeListener(true), null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Show the next queued badge alert, if any
     */
    private void playPointsAndBadge() {
        // At most one badge is taken per call, and none while a badge is animating. It is removed
        // from the shared queue before playBadge runs, and any exception is ignored.
        try {
            // Show badge if need
            if (LibData.QUEUE_BADGEALERTS.size() > 0 && !LibData.gIsAnimatingBadgeAlert) {
                BadgeAlert badge = LibData.QUEUE_BADGEALERTS.remove();
                playBadge(badge);
            }
        } catch (Exception ex) {

        }

    }

    /**
     * playPoint
     */
    private void playPoint(final int points) {
        // AnimationPoint.IS_PLAYING is a shared flag set here before the views are built, so a
        // second call while it is true does nothing.
        if (!AnimationPoint.IS_PLAYING) {
            AnimationPoint.IS_PLAYING = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Looked up each time and emptied, so only one points overlay exists at a
                    // time.
                    gLayoutPoints = (RelativeLayout) findViewById(R.id.layoutPoints);
                    gLayoutPoints.removeAllViews();

                    // Set animation Layer
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View viewPoints = inflater.inflate(R.layout.bz_point_alert, null);

                    // These ids live under R.idPoints and are found in the inflated points layout.
                    gLayoutRootOfPoints = (RelativeLayout) viewPoints.findViewById(R.idPoints.layoutRootAnimation);
                    gImgCash1 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash1);
                    gImgCash2 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash2);
                    gImgCash3 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash3);
                    gImgCash4 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash4);
                    gImgComma1 = (ImageView) viewPoints.findViewById(R.idPoints.imgComma1);

                    gLayoutPoints.addView(viewPoints);

                    // Toast
                    AnimationPoint.showToastPointsGift(points, "", mHandler, MarketPlaceDetail2Activity.this);
                }
            });
        }
    }

    /**
     * playBadge
     */
    private void playBadge(final BadgeAlert badgeAlert) {
        // gIsAnimatingBadgeAlert is set before posting and cleared only when the zoom-out ends, so
        // badges play one at a time and the rest wait in LibData's queue.
        if (!LibData.gIsAnimatingBadgeAlert) {
            LibData.gIsAnimatingBadgeAlert = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    RelativeLayout layoutBadgeAlert = (RelativeLayout) findViewById(R.id.layoutBadgeAlert);

                    // Inflate the badge views only once
                    if (gImgBadge == null) {
                        // Set animation Layer
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View viewBadgeAlert = inflater.inflate(R.layout.bz_badge_alert, null);

                        gLayoutRoot = (LinearLayout) viewBadgeAlert.findViewById(R.idBadgeAlert.layoutRoot);
                        gImgBadge = (ImageView) viewBadgeAlert.findViewById(R.idBadgeAlert.imgBadgeLarge);
                        gLayoutNewbie = (RelativeLayout) viewBadgeAlert.findViewById(R.idBadgeAlert.layoutNewbie);
                        // Badge image and name start invisible; the zoom-in's onAnimationStart
                        // reveals them.
                        gImgBadge.setVisibility(View.INVISIBLE);
                        gTvBadge = (TextView) viewBadgeAlert.findViewById(R.idBadgeAlert.tvBadgeName);
                        gTvBadgePoint = (TextView) viewBadgeAlert.findViewById(R.idBadgeAlert.tvBadgePoint);
                        gLayoutBadge = (RelativeLayout) viewBadgeAlert.findViewById(R.idBadgeAlert.layoutBadgeName);
                        gLayoutBadge.setVisibility(View.INVISIBLE);

                        // Only the root of the inflated layout is added, and only once, because
                        // later badges reuse these same views.
                        layoutBadgeAlert.addView(gLayoutRoot);
                    }

                    // Runs on the main thread, as the animation calls need.
                    PlayBadgeAnimation(badgeAlert);
                }
            });
        }
    }

    /**
     * Loads the badge picture, then zooms it in while the name slides in from the right. When the
     * zoom-in ends, a zoom-out and slide-out are armed with a 60-second start offset, and tapping
     * the badge or its name shortens that to 100 ms. The zoom-out end hides both views and clears
     * the shared animating flag.
     */
    private void PlayBadgeAnimation(BadgeAlert pBadgeAlert) {

        // Badge pictures come from the API by badge id in the large size.
        String imgUrl = LibConst.API_URL_BUZZEBEES + "api/badge/" + pBadgeAlert.id + "/picture?type=large";
        mImageFetcher.loadImage(imgUrl, gImgBadge, null, R.drawable.bz_badge_default_512, true);

        gTvBadge.setText(" " + pBadgeAlert.name + " ");
        gTvBadgePoint.setText("" + pBadgeAlert.points);
        gLayoutNewbie.setVisibility(View.VISIBLE);

        // Fresh animation objects are loaded per badge, so listeners from a previous badge do not
        // carry over.
        myZoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.badge_zoom_in);
        myZoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.badge_zoom_out);

        // The zoom-in reveals the views at its start and arms the exit animations at its end.
        myZoomInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                gImgBadge.setVisibility(View.VISIBLE);
                gLayoutBadge.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                // Hide the badge after a minute unless the user taps it first
                myZoomOutAnimation.setFillEnabled(true);
                // Fill-after keeps the shrunk, off-screen end state instead of snapping back
                // before the end listener hides the views.
                myZoomOutAnimation.setFillAfter(true);
                myZoomOutAnimation.setDuration(500);
                myZoomOutAnimation.setStartOffset(60000);

                // The slide-out gets the same 500 ms duration and 60-second offset as the
                // zoom-out, so both parts leave together.
                final Animation slideOut = outToLeftAnimation();
                slideOut.setFillEnabled(true);
                slideOut.setFillAfter(true);
                slideOut.setDuration(500);
                slideOut.setStartOffset(60000);

                gImgBadge.clearAnimation();
                gImgBadge.setAnimation(myZoomOutAnimation);

                gLayoutBadge.setAnimation(slideOut);

                // A tap sets 100 ms offsets and restarts both exit animations from their start, so
                // the badge leaves almost at once.
                gImgBadge.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        myZoomOutAnimation.setStartOffset(100);
                        slideOut.setStartOffset(100);

                        gImgBadge.startAnimation(myZoomOutAnimation);
                        gLayoutBadge.startAnimation(slideOut);
                    }
                });

                gLayoutBadge.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        myZoomOutAnimation.setStartOffset(100);
                        slideOut.setStartOffset(100);

                        gImgBadge.startAnimation(myZoomOutAnimation);
                        gLayoutBadge.startAnimation(slideOut);
                    }
                });

            }
        });

        // Only the zoom-out's end does the cleanup; the slide-out has no listener.
        myZoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                // Hidden and cleared so the next badge starts from a clean state.
                gImgBadge.setVisibility(View.INVISIBLE);
                gLayoutBadge.setVisibility(View.INVISIBLE);
                gImgBadge.clearAnimation();
                gLayoutBadge.clearAnimation();

                // Clearing the flag lets a later playBadge call run.
                LibData.gIsAnimatingBadgeAlert = false;

            }
        });

        gImgBadge.setVisibility(View.INVISIBLE);
        gLayoutBadge.setVisibility(View.INVISIBLE);

        // AnimationSet(true) makes its children share the set's interpolator.
        gImgAnimation = new AnimationSet(true);
        gImgAnimation.addAnimation(myZoomInAnimation);

        gImgBadge.clearAnimation();
        gImgBadge.setAnimation(gImgAnimation);

        // The name block slides in from the right over 500 ms while the image zooms in.
        Animation slideIn = inFromRightAnimation();
        slideIn.setFillEnabled(true);
        slideIn.setFillAfter(true);
        slideIn.setDuration(500);

        gLayoutBadge.setAnimation(slideIn);
    }

    /**
     * Slide-in offsets are fractions of the parent width.
     */
    private Animation inFromRightAnimation() {
        // The view starts one full parent width to the right (1.0) and ends in place (0.0); in a
        // 1080 px parent it moves from 1080 px right of its position back to it.
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * Mirror of inFromRightAnimation.
     */
    private Animation outToLeftAnimation() {
        // Moves from its place (0.0) to one parent width left (-1.0), which is fully off screen to
        // the left.
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(500);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * Update UI after like action complete
     */
    private void processLikeAction() {
        // Flips IsLike and moves PeopleLike by one to match, then refreshes the count, icon and
        // spinner. Unliking with PeopleLike 0 gives -1, which the clamp resets to 0.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Change state
                if (paramCampaign.IsLike) {
                    paramCampaign.PeopleLike--;
                    paramCampaign.IsLike = false;

                } else {
                    paramCampaign.PeopleLike++;
                    paramCampaign.IsLike = true;

                }

                // The count never shows below zero.
                if (paramCampaign.PeopleLike < 0) {
                    paramCampaign.PeopleLike = 0;
                }
                TextView tvToolLike = (TextView) findViewById(R.id.tvToolLike);
                tvToolLike.setText(BBUtil.formatK(paramCampaign.PeopleLike));

                ImageView ivToolLike = (ImageView) findViewById(R.id.ivToolLike);
                if (paramCampaign.IsLike) {
                    BBUtil.setImageResource(ivToolLike, R.drawable.bz_tool_like,getApplicationContext());
                } else {
                    BBUtil.setImageResource(ivToolLike, R.drawable.bz_tool_like_gray,getApplicationContext());
                }
                // Hide progress bar
                ProgressBar pbToolLike = (ProgressBar) findViewById(R.id.pbToolLike);
                pbToolLike.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Checking user has address
     */
    private void IsHasAddress() {

        // Fetches the profile and stores the shipping first name, last name and address through
        // GetProfileDataListener; with no token it does nothing. doAction reads these stored
        // values when deciding whether to ask for an address.
        String gToken = LibUserLogin.GetTokenBuzzeBees(this.getApplicationContext());
        if (gToken != null && !gToken.equals("")) {
            LibUserLogin.GetFacebookUID(getApplicationContext());

            // The log line below prints the endpoint without the token.
            String url = LibConst.API_URL_BUZZEBEES + "api/profile/me?token=" + gToken;
            LogUtil.LogI(TAG, "IsHasAddress:" + LibConst.API_URL_BUZZEBEES + "api/profile/me");
            BuzzbeesRestClient.get(url, null, new GetProfileDataListener());
        }
    }

    /**
     * Shows the draw result message from PostWinnerListener. Closing refetches the campaign and
     * sets RESULT_OK.
     */
    private void showDialogWinner(String pStrWinnerMessage) {
        if (!isFinishing()) {
            final Dialog dialogSerial = new Dialog(MarketPlaceDetail2Activity.this);
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSerial.setContentView(R.layout.bz_dialog_new_winner);
            dialogSerial.setCancelable(false);

            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
                    || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                Window window = dialogSerial.getWindow();
                window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),
                        (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                Window window = dialogSerial.getWindow();
                window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),
                        (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                Window window = dialogSerial.getWindow();
                window.setLayout(1 * window.getWindowManager().getDefaultDisplay().getWidth(),
                        1 * window.getWindowManager().getDefaultDisplay().getHeight());
            } else {
                Window window = dialogSerial.getWindow();
                window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),
                        (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }

            ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
            TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
            dialogSerial.findViewById(R.id.tvWinner1);
            TextView tvWinner2 = (TextView) dialogSerial.findViewById(R.id.tvWinner2);
            dialogSerial.findViewById(R.id.tvWinner3);
            Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);

            TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
            String currentDateandTime = sdf.format(new Date());
            tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on) + " " + currentDateandTime);


            FontUtil.SetFontDefault(tvCampaignDesc, getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault(tvShowTimeRedeem, getApplicationContext(), -1, 0);
            FontUtil.SetFontDefault(btnClose, getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvWinner1), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvWinner2), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvWinner3), getApplicationContext(), 0, 0);
            mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(), imgCampaign, null, R.drawable.t1_1, false);
            tvCampaignDesc.setText(paramCampaign.AgencyName);

            // The server's winner message goes into the middle text view; the other two keep their
            // layout text.
            tvWinner2.setText(pStrWinnerMessage);

            // Not cancelable, so Close is the only way out and always triggers the refetch.
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSerial.dismiss();
                    getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));

                    Uri uri = Uri.parse("content://someURI");
                    Intent resultIntent = new Intent(null, uri);
                    MarketPlaceDetail2Activity.this.setResult(RESULT_OK, resultIntent);

                }
            });

            dialogSerial.show();
        }

    }

    private void showCustominput() {
        String url = paramCampaign.CustomInput;
        // replace here is literal text replacement, not a regular expression, so every occurrence
        // of each token is filled.
        url = url.replace("{campaign_id}", BBUtil.CtypeString(paramCampaign.ID));
        url = url.replace("{token}", LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext())).replace("{return_url}", "bzbs_return_url").replace(
                "{cancel_url}", "bzbs_cancel_url");
        // Locale and user id come from the stored login data.
        url = url.replace("{locale}", LibUserLogin.GetLocale(getApplicationContext()));
        url = url.replace("{user_id}", LibUserLogin.GetUserId(getApplicationContext()));
        LogUtil.LogI(TAG, "showCustominput|url := " + url);
        Intent intent = new Intent(getApplicationContext(), WebViewCustomInputActivity.class);

        try {
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = "https://" + url;
            }
            // The token is appended after "&" when a query already exists, otherwise after "?".
            if (url.contains("?")) {
                url = url + "&token=" +
                        LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext());
            } else {
                url = url + "?token=" +
                        LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext());
            }
        } catch (Exception e) {
            LogUtil.LogI(TAG, "Exception|showRedeem := " + e.toString());
        }
        LogUtil.LogI(TAG, "showCustominput|url := " + url);
        intent.putExtra("url", url);
        // The custom-input page's bzbs_return_url result goes on to showRedeem.
        startActivityForResult(intent, RC_WEBVIEW_CUSTOMINPUT);
    }

    /**
     * Handler for a view whose tag holds a Campaign; an untagged view does nothing.
     */
    public void doActionPurchasing(View v) {
        Campaign campaign = (Campaign) v.getTag();
        if (campaign != null) {
            // Type 0 asks the winner endpoint. Delivered campaigns check the address first. A
            // positive RedeemCount equal to UseCount goes straight to /use, and anything else goes
            // to showDialogDealsGet.
            if (campaign.Type.equals("0")) {
                gDialog = ProgressDialog.show(MarketPlaceDetail2Activity.this, "", getString(R.string.please_wait), true, true);
                String url = LibConst.API_URL_BUZZEBEES + "api/campaign/"
                        + campaign.ID + "/winner?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
                LogUtil.LogI(TAG, "OK redeem url=" + url);
                ArrayList<InputItem> params = new ArrayList<InputItem>();
                HttpCall.RQ_POST(url, params, new PostWinnerListener(), null);
            } else if (BBUtil.CtypeBoolean(campaign.Delivered)) {
                // Delivery needs an address on the server before the deal is used.
                checkAddressBeforePurchasing(campaign);
            } else if (campaign.RedeemCount > 0 && campaign.UseCount == campaign.RedeemCount) {
                // With RedeemCount 2 and UseCount 2 this branch posts to /use; with UseCount 1 it
                // falls through to showDialogDealsGet.
                gDialog = ProgressDialog.show(MarketPlaceDetail2Activity.this, "", getString(R.string.please_wait), true, true);
                String url = LibConst.API_URL_BUZZEBEES + "api/campaign/"
                        + campaign.ID + "/use?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
                LogUtil.LogI(TAG, "OK redeem url=" + url);
                ArrayList<InputItem> params = new ArrayList<InputItem>();
                HttpCall.RQ_POST(url, params, new PostUsedListener(), null);
            } else {
                showDialogDealsGet();
            }
        }
    }

    /**
     * Checks the profile on the server before using a delivered deal;
     * CheckAddressBeforePurchasingListener decides what happens next.
     */
    private void checkAddressBeforePurchasing(Campaign pCampaign) {
        gDialog = ProgressDialog.show(MarketPlaceDetail2Activity.this, "", getString(R.string.profile_setting_checking_address), true, true);

        String url = LibConst.API_URL_BUZZEBEES + "api/profile/me?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
        // The campaign travels with the listener, so the reply acts on the one that was tapped.
        HttpCall.RQ_GET(url, new CheckAddressBeforePurchasingListener(pCampaign), null);
    }

    /**
     * Opens the buy-point payment page for this campaign. It returns through RC_WEBVIEW_BUY_POINT,
     * which takes no action.
     */
    public void doBuyPoint() {
        Intent intent = new Intent(getApplicationContext(), WebViewBuyPointActivity.class);

        String url = LibConst.API_URL_BUZZEBEES + "payment/buypoint.aspx?"
                + "token=" + LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext())
                + "&campaignId="
                + paramCampaign.ID + "&return_url=bzbs_buy_return_url&header=true";
        try {
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = "https://" + url;
            }
        } catch (Exception e) {
            LogUtil.LogI(TAG, "Exception|showRedeem := " + e.toString());
        }
        LogUtil.LogI(TAG, "doBuyPoint|url := " + url);
        intent.putExtra("url", url);

        // bzbs_buy_return_url in the query is the marker the payment page returns on completion.
        startActivityForResult(intent, RC_WEBVIEW_BUY_POINT);
    }

    /**
     * Prepares a watch-ad campaign before opening CampaignDetailAdBuzzActivity. A video is
     * downloaded to a file and accepted only when its length equals the item's Size; for pictures,
     * every item must be in the image disk cache, and missing ones are fetched one at a time. A
     * Handler polls the AsyncFileLoader every 100 ms to drive the progress dialog.
     */
    private void doWatchAdd() {
        // The ad kind comes from campaignExtraAd.Type; only "video" takes the file path, and any
        // other value is treated as pictures.
        if (paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")) {
            // expected size of the video to download
            final long lgFileSize = BBUtil.CTypeLong(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Size);

            // On API levels above 9 the main thread's StrictMode policy is relaxed to permit
            // everything, so disk or network work done here does not raise a StrictMode error.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // Progress loop: cancelled closes the dialog; finished checks the file; otherwise the
            // percentage is updated and the next poll is scheduled 100 ms later.
            _progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Cancellation comes from the dialog's Cancel button through cancelLoad.
                    if (_fileLoader.isCancelled()) {
                        _progressDialogDownload.dismiss();

                        LogUtil.LogD(TAG, "load canceled | msg " + msg);
                    } else if (_fileLoader.getStatus() == AsyncTask.Status.FINISHED) {

                        _progressDialogDownload.dismiss();

                        // The file must exist and be exactly as long as Size: Size "5242880"
                        // accepts only a 5242880-byte file, and anything shorter or longer counts
                        // as a failed download.
                        if ((getOutputFile().exists())
                                && (getOutputFile().length() > 0 && getOutputFile().length() == lgFileSize)

                                ) {


                            // The campaign is refetched without waiting, and the ad screen gets
                            // the current campaign plus the local video path.
                            getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
                            Intent intent = new Intent(getApplicationContext(), CampaignDetailAdBuzzActivity.class);
                            paramCampaign.campaignExtra_video_download_uri = getPathOutputFile();
                            intent.putExtra("campaign", paramCampaign);
                            intent.putExtra("IsConditionPass", paramCampaign.IsConditionPass);
                            startActivity(intent);


                        } else {
                            // A bad file stops the loader and offers the retry dialog (id 1).
                            cancelLoad();

                            showDialog(1);
                        }
                    } else {
                        // Still running: the loader's percentage moves the bar and the handler
                        // polls again.
                        _progressDialogDownload.setProgress(_fileLoader.getLoadedBytePercent());

                        _progressHandler.sendEmptyMessageDelayed(0, 100);
                    }
                }
            };
            // A complete file from an earlier run is reused without downloading again.
            if ((getOutputFile().exists())
                    && (getOutputFile().length() > 0 && getOutputFile().length() == lgFileSize)

                    ) {


                getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
                Intent intent = new Intent(getApplicationContext(), CampaignDetailAdBuzzActivity.class);
                paramCampaign.campaignExtra_video_download_uri = getPathOutputFile();
                intent.putExtra("campaign", paramCampaign);
                startActivity(intent);


            } else {
                // Downloads start only while connected; offline shows a toast.
                if (cd.isConnectingToInternet()) {
                    initFileLoader(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src);
                    // showDialog(0) builds _progressDialogDownload through onCreateDialog on first
                    // use and reuses it later, so the field is set before setProgress runs.
                    showDialog(0);
                    _progressDialogDownload.setProgress(0);

                    _progressHandler.sendEmptyMessage(0);
                } else {
                    showToast(getString(R.string.message_error_connection));
                }
            }
        } else {

            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // Picture variant of the same polling loop.
            _progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (_fileLoader.isCancelled()) {
                        _progressDialogDownload.dismiss();

                        LogUtil.LogD(TAG, "load canceled | msg " + msg);
                    } else if (_fileLoader.getStatus() == AsyncTask.Status.FINISHED) {

                        // A finished picture is decoded from the file named by its URL's hash and
                        // added to the fetcher's cache under its source URL.
                        String strSrc = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(gCurrentDownloadImageIndex).Src;
                        Bitmap bitmap = Utils.showImage(getOutputFilePIC(strSrc).getAbsolutePath());
                        mImageFetcher.addBitmapToCacheByHack(strSrc, bitmap);

                        // With every picture cached and the ad not yet opened, the ad screen opens
                        // once and gIsShow blocks a second launch.
                        if (IsAllLoadFromCache() && gIsShow == false) {
                            // Download Complete
                            gIsShow = true;
                            LogUtil.LogI(TAG, "CampaignDetailAdBuzzActivity");
                            _progressDialogDownload.dismiss();
                            getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
                            Intent intent = new Intent(getApplicationContext(), CampaignDetailAdBuzzActivity.class);
                            intent.putExtra("campaign", paramCampaign);
                            startActivity(intent);
                        } else {
                            // download campaignExtraAdItems images not in cache
                            for (int i = 0; i < paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.size(); i++) {
                                // Finds the first picture still missing from the disk cache.
                                String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(i).Src;
                                // Starts one missing picture and breaks, so only one download
                                // runs; its completion returns to this same handler, which repeats
                                // until none are missing.
                                if (!mImageFetcher.isHasBitmapFromDiskCache(strUrl)) {
                                    // load image to disk cache
                                    if (cd.isConnectingToInternet()) {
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
                        _progressDialogDownload.setProgress(_fileLoader.getLoadedBytePercent());

                        _progressHandler.sendEmptyMessageDelayed(0, 100);
                    }
                }
            };
            // Connectivity is checked before the cache lookup.
            if (cd.isConnectingToInternet()) {
                if (IsAllLoadFromCache()) {

                    getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
                    Intent intent = new Intent(getApplicationContext(), CampaignDetailAdBuzzActivity.class);
                    intent.putExtra("campaign", paramCampaign);
                    startActivity(intent);

                } else {
                    if (cd.isConnectingToInternet()) {
                        // The first download is item 0; later ones come from the handler's search
                        // for missing items.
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

    /**
     * Starts downloading srcURL into the video output file.
     */
    private void initFileLoader(String srcURL) {
        File outputFile = getOutputFile();
        _fileLoader = new AsyncFileLoader(srcURL, outputFile);

        // execute starts the AsyncTask; the handlers poll its status and progress.
        _fileLoader.execute();
    }

    /**
     * Absolute path of the video file, handed to the ad screen in
     * campaignExtra_video_download_uri.
     */
    private String getPathOutputFile() {
        File outputFile = getOutputFile();
        return outputFile.getAbsolutePath();
    }
	
	/**
	 * The video path is <data path>/AdVideo/<last segment of the first item's Src>. A Src with no
	 * "/" uses the item's Caption as the name, and a name without ".mp4" becomes the name twice
	 * plus ".mp4", e.g. "clip" becomes "clipclip.mp4". Picture ads, or no data path, give null.
	 */
	@SuppressWarnings("static-access")
	private File getOutputFile(){
		File outputFile = null;
		if(paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){
			String data_path = null;
			try {
				// A failing data-path lookup leaves data_path null, and the method then returns
				// null.
				data_path = LibConst.ANDROID_DATA_PATH(getApplicationContext());
			} catch (Exception e) {
				
			}
			if(data_path != null && !data_path.equals("")){
				File directory = new File(data_path+"/AdVideo");

				if(!directory.exists()){
					// mkdir creates only the AdVideo folder itself, so the data path must already
					// exist.
					directory.mkdir();
				}

				// "ads/intro.mp4" splits into two parts and yields "intro.mp4".
				String[] arrTemp = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src.split("/");
				String file_name = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Caption;

				if(arrTemp.length >= 2){
					file_name = arrTemp[(arrTemp.length-1)];
				}
				
				if(!file_name.contains(".mp4")){
					file_name = file_name+file_name+".mp4";
				}
				
				outputFile = new File(directory, file_name);
				
				LogUtil.LogI(TAG, "vdo|outputFile.getAbsolutePath() = "+outputFile.getAbsolutePath());
			}
		}
		
		return outputFile;
	}
	
	/**
	 * Video ads always count as ready without any check. For pictures, the result is true only
	 * when each item's Src is in the disk cache, and an empty item list also gives true.
	 */
	private boolean IsAllLoadFromCache(){
		boolean blnNotFind = false;

		// Each item is checked, with no early exit once one is missing.
		if(!paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){
			//pic
			for(int i=0; i< paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.size(); i++){
				String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(i).Src;
				if(!mImageFetcher.isHasBitmapFromDiskCache(strUrl)){
					blnNotFind = true;
				}
			}
		}
		
		return !blnNotFind;
	}
	
	/**
	 * Picture counterpart of initFileLoader; the target file is derived from the URL.
	 */
	private void initFileLoaderPIC(String srcURL)
	{
		// Create the internal storage file for loader to store to
		File outputFile = getOutputFilePIC(srcURL);

		_fileLoader = new AsyncFileLoader(srcURL, outputFile);
		_fileLoader.execute();
	}
	
	/**
	 * Picture files go in a directory named by getDiskCacheDir under the fetcher's disk cache
	 * location, with the fetcher's hash of the URL as file name, so the handler can find a file
	 * from its URL alone. Video ads give null.
	 */
	@SuppressWarnings("static-access")
	private File getOutputFilePIC(String strSrc){
		File outputFile = null;
		if(!paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){
			// The folder name passed here is fixed for every campaign.
			File directory = mImageFetcher.getDiskCacheDir(MarketPlaceDetail2Activity.this.getApplicationContext(), "AISPrivilege");

			if(!directory.exists()){
				directory.mkdir();
			}

			// Using the fetcher's own disk-cache key ties the downloaded file to the URL the
			// fetcher looks up.
			String file_name = mImageFetcher.gethashKeyForDisk(strSrc);

			outputFile = new File(directory, file_name);

			LogUtil.LogI(TAG, "pic|outputFile.getAbsolutePath() = "+outputFile.getAbsolutePath());
		}
		
		return outputFile;
	}
	
	/**
	 * Managed dialogs for showDialog: 0 is the download progress with Cancel, 1 the retry prompt
	 * after a bad download. Android calls this once per id and reuses the result, so these fields
	 * keep pointing at the same objects.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id)
		{
		case 0:
			_progressDialogDownload = new ProgressDialog(this);
			_progressDialogDownload.setIcon(R.drawable.bz_icon);
			_progressDialogDownload.setTitle(getString(R.string.campaign_detail_ad_download_file));
			_progressDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_progressDialogDownload.setCancelable(false);
			// BUTTON2 is the negative button; Cancel stops the loader, and the handler then closes
			// the dialog.
			_progressDialogDownload.setButton(DialogInterface.BUTTON2, getString(R.string.campaign_detail_ad_btn_cancel), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					LogUtil.LogD(TAG, "cancel");
					cancelLoad();
				}
			});
			return _progressDialogDownload;

		// The retry prompt is a ProgressDialog used only for its title and two buttons.
		case 1:
			_progressDialogRetry = new ProgressDialog(this);
			_progressDialogRetry.setIcon(R.drawable.bz_icon);
			_progressDialogRetry.setTitle(getString(R.string.campaign_detail_ad_download_file_again));
			_progressDialogRetry.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_progressDialogRetry.setCancelable(false);
			// BUTTON1 is the positive button; Retry restarts the download and polling when
			// connected.
			_progressDialogRetry.setButton(DialogInterface.BUTTON1, getString(R.string.campaign_detail_ad_btn_again), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					if(cd.isConnectingToInternet()){
						if(paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){
							initFileLoader(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src);
						}else{
							initFileLoader("");
						}
						showDialog(0);
						_progressDialogDownload.setProgress(0);
						_progressHandler.sendEmptyMessage(0);	
					}else{
						showToast(getString(R.string.message_error_connection));
					}
				}
			});
			_progressDialogRetry.setButton(DialogInterface.BUTTON2, getString(R.string.campaign_detail_ad_btn_cancel), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					LogUtil.LogD(TAG, "cancel");
					cancelLoad();
				}
			});
			return _progressDialogRetry;

		default:
			break;
		}

		return null;
	}
	
	/**
	 * cancel(true) may interrupt the loader's worker thread; a polling handler then sees
	 * isCancelled and closes the progress dialog.
	 */
	private void cancelLoad()
	{
		if(_fileLoader != null){
			_fileLoader.cancel(true);
		}
	}
	
	/**
	 * Returns true when a non-empty API token is stored. Otherwise it shows a login-required alert
	 * and returns false, and callers stop there.
	 */
	private boolean checkLogin(){
		boolean result = false;
		
		String tokenBzBs = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
		if(tokenBzBs != null && !tokenBzBs.equals("")){
			//login
			result = true;
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_login_header));
			builder.setMessage(getString(R.string.dialog_login_message))
			.setCancelable(false)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface p_dialog, int id) {
					p_dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		return result;
	}
	
	/**
	 * Main redeem button. It runs only for a signed-in user, with no purchase extra and a loaded
	 * campaign. Type 5 goes to doWatchAdd; for anything else, the user must meet the campaign
	 * conditions, and the checks below pick buying points, filling the profile, a web purchase, a
	 * draw, an API submit or a deal confirmation.
	 */
	public void doAction(View v){
		if(checkLogin()){
			// A purchase passed in the Intent turns this button into a no-op.
			if(paramPurchase == null){
				if(paramCampaign != null){
					try{
						// Analytics event name depends on whether the item goes to the cart (Type
						// 3) or is redeemed; tracking errors are ignored.
						if(paramCampaign.Type.equals("3")){
							mGaTracker.sendEvent("BZB Campaign Detail", "Add to Cart", paramCampaign.ID+"|"+paramCampaign.Name, (long)1);
						}else{
							mGaTracker.sendEvent("BZB Campaign Detail", "Click Redeem", paramCampaign.ID+"|"+paramCampaign.Name, (long)1);
						}							
					}catch(Exception e){
	
					}
					
					// Watch-ad campaigns skip the condition and point checks.
					if(paramCampaign.Type.equals("5")){
						doWatchAdd();
					}else{
						// A campaign whose conditions the user does not meet does nothing on tap;
						// setUI_Condition already shows the button in its down style.
						if(paramCampaign.IsConditionPass){
							if(getApplicationContext() != null){
								// Buy-points case: PointPerUnit "500" with 320 stored points and a
								// PointType other than "get" opens showDialogBuyPoint. With 500
								// points or more, or PointType "get", the redeem continues.
								long lgPoints = LibUserLogin.GetPoints(getApplicationContext());
								//case Buy
								if(BBUtil.CTypeDouble(paramCampaign.PointPerUnit) > 0 && lgPoints < BBUtil.CTypeDouble(paramCampaign.PointPerUnit) && !paramCampaign.PointType.equals("get")){
									showDialogBuyPoint();
								}else{
									// Set when a delivered campaign lacks any part of the stored
									// shipping details.
									boolean IsGotoProfile = false;
									
									// The check runs only for delivered campaigns and uses locally
									// stored values, which IsHasAddress refreshes on each load.
									if(BBUtil.CtypeBoolean(paramCampaign.Delivered)){
										if(LibUserLogin.GetFirstName(getApplicationContext()) == null
												|| LibUserLogin.GetFirstName(getApplicationContext()).trim().equals("")
												|| LibUserLogin.GetLastName(getApplicationContext()) == null
												|| LibUserLogin.GetLastName(getApplicationContext()).trim().equals("")
												|| LibUserLogin.GetAddress(getApplicationContext()) == null
												|| LibUserLogin.GetAddress(getApplicationContext()).trim().equals("")){
											IsGotoProfile = true;
										}
									}
	
									// Missing details stop the redeem and offer to open the
									// profile settings.
									if(IsGotoProfile){
										AlertDialog.Builder builder = new AlertDialog.Builder(this);
										builder.setTitle(getString(R.string.purchasing_deal_free_command_4))
										.setMessage(getString(R.string.dialog_msg_address))
										.setCancelable(false)
										.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface p_dialog, int id) {
												p_dialog.cancel();
	
												Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
												startActivity(intent);
											}
										})
										.setNegativeButton("No", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface p_dialog, int id) {
												p_dialog.cancel();
											}
										});
										AlertDialog alert = builder.create();
										alert.show();
									}else{
										// Non-draw campaigns that are delivered re-check the
										// address on the server before going on.
										if(!paramCampaign.Type.equals("0")){
											if(BBUtil.CtypeBoolean(paramCampaign.Delivered)){
												checkAddressBeforeRedeem(paramCampaign);
											}else{
												// Type 8 with the "api" interface posts the token to
												// the campaign's Website. PointType "get" goes to
												// PostSubmitListener (points and refetch); any other
												// value goes to PostDealsGetListener (result
												// dialog).
												if(paramCampaign.Type.equals("8")
														&& paramCampaign.InterfaceDisplay.equals("api")){
													// gDialog is dismissed by whichever listener handles
													// the reply.
													gDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true, true);

													String url = paramCampaign.Website;

													RequestParams params = new RequestParams();
													params.put("token", LibUserLogin.GetTokenBuzzeBees(getApplicationContext()));

													if(paramCampaign.PointType.equals("get")){
														BuzzbeesRestClient.post(url, params, new PostSubmitListener());
													}else{
														BuzzbeesRestClient.post(url, params, new PostDealsGetListener());
													}
												}else if(paramCampaign.Type.equals("8")
														&& paramCampaign.InterfaceDisplay.equals("web")){
													
													// Type 8 with the "web" interface and Type 3 both
													// open the web purchase page.
													doBuy(v);
												}else if(paramCampaign.Type.equals("3")){
													
													doBuy(v);
												}else if(paramCampaign.Type.equals("0")){
													showDialogConditionDraws();
												}else{
													showDialogConditionDealsGet();
												}
											}
										}else{
											// Type 0 draws always go to the draw confirmation,
											// whatever their delivery flag.
											if(paramCampaign.Type.equals("3")){
												
												doBuy(v);
											}else if(paramCampaign.Type.equals("0")){
												showDialogConditionDraws();
											}else{
												showDialogConditionDealsGet();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Server-side address check for a delivered campaign's redeem;
	 * CheckAddressBeforeRedeemListener decides the next step.
	 */
	private void checkAddressBeforeRedeem(Campaign pCampaign) {
    	gDialog = ProgressDialog.show(MarketPlaceDetail2Activity.this, "", getString(R.string.profile_setting_checking_address), true, true);
    	
		String url = LibConst.API_URL_BUZZEBEES+"api/profile/me?token="+LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
    	
    	HttpCall.RQ_GET(url, new CheckAddressBeforeRedeemListener(pCampaign), null);
	}
	
	/**
	 * Shows a full-screen tutorial pager over the page: four drawables looked up by name plus one
	 * blank last page, with dots below that track the page. Swiping onto the blank page hides the
	 * overlay.
	 */
	private void qtMarketBzbs(){
		contentQT = (RelativeLayout)findViewById(R.id.contentQT);
		contentQT.setVisibility(View.VISIBLE);
		// setOnClickListener makes the view clickable even with a null listener, so taps on the
		// overlay do not reach the views beneath it.
		contentQT.setOnClickListener(null);

		LinearLayout linCircle = (LinearLayout)findViewById(R.id.linCircle);
		// Dots are 10 dp with 3 dp margins; at density 2.0 a dot is 20 px square.
		LinearLayout.LayoutParams params_circle = new LinearLayout.LayoutParams(GetPixelFromDips(10), GetPixelFromDips(10)); 
		params_circle.setMargins(GetPixelFromDips(3), GetPixelFromDips(3), GetPixelFromDips(3), GetPixelFromDips(3));

		ImageView[] imgCircle;

		String[] arrImageURL = new String[]{"qt_bzbs1","qt_bzbs2"
				,"qt_bzbs3","qt_bzbs4"};
		arrImg = new Integer[arrImageURL.length];
		for(int i=0; i<arrImageURL.length; i++){
			// getIdentifier returns 0 when no drawable has that name.
			int ResID  = getResources().getIdentifier(arrImageURL[i], "drawable", getPackageName());
			arrImg[i] = ResID;
		}
		
		// one indicator more than there are pictures
		imgCircle = new ImageView[arrImg.length+1];

		final ImageView[] tips = imgCircle;

		// The first dot starts selected.
		for(int i=0; i<arrImg.length+1; i++){
			imgCircle[i] = new ImageView(getApplicationContext()); 
			imgCircle[i].setLayoutParams(params_circle); 
			if(i==0){
				imgCircle[i].setImageResource(R.drawable.rounded_circle_selected);
			}else{
				imgCircle[i].setImageResource(R.drawable.rounded_circle);
			}
			linCircle.addView(imgCircle[i]);
		}

		ViewPager pager = (ViewPager)findViewById(R.id.vpQT);
		// ViewPager raises an off-screen limit below 1 to its default of 1, so neighbouring pages
		// are still kept.
		pager.setOffscreenPageLimit(0);
		pager.setAdapter(new QTPagerAdapter(arrImg));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				// Position arrImg.length (4) is the blank page, and reaching it hides the
				// tutorial.
				if(position == arrImg.length){
					contentQT.setVisibility(View.GONE);
				}
				
				for(int i=0; i<arrImg.length; i++){
					if(i==position){
						tips[i].setImageResource(R.drawable.rounded_circle_selected);
					}else{
						tips[i].setImageResource(R.drawable.rounded_circle);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1,int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	/**
	 * Opens the shopping cart page with the buy-point token; its result returns under
	 * RC_WEBVIEW_SHOPPING_BASKET.
	 */
	public void doShoppingBasket(View v){
		// The logged URL leaves out the token.
		String url = LibConst.API_URL_BUZZEBEES+"payment/ShoppingCart.aspx?token="+LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext())
				+"&return_url=bzbs_buy_return_url&header=true";
		LogUtil.LogI(TAG, "doShoppingBasket|url := "+LibConst.API_URL_BUZZEBEES+"payment/ShoppingCart.aspx");
		
		Intent intent = new Intent(getApplicationContext(), WebViewBuyPointActivity.class);
		intent.putExtra("url", url);
		startActivityForResult(intent, RC_WEBVIEW_SHOPPING_BASKET);
	}
	
	/**
	 * Converts dp to pixels with density scaling, adding 0.5 before truncating to round to the
	 * nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px, not 4.
	 */
	public int GetPixelFromDips(float pixels) {  
		// Get the screen's density scale  
		final float scale = getResources().getDisplayMetrics().density;  
		// Convert the dps to pixels, based on density scale  
		return (int) (pixels * scale + 0.5f);  
	}  

	/**
	 * Fills the gallery pager when the campaign has images, sizes it to a 3:2 box once its width
	 * is known, keeps the parent scroll view from taking its swipes, and starts the auto-slide
	 * timer once per activity.
	 */
	private void setUI_Pager(){
		gPagerImageCampaign = (ViewPager) findViewById(R.id.pagerImageCampaign);
		
		// With no gallery images, the pager keeps whatever adapter it had and no timer starts.
		if(paramCampaign != null && paramCampaign.MarketGalleryView != null && paramCampaign.MarketGalleryView.size() > 0){
			ImageAdapter adapter = new ImageAdapter(this, paramCampaign.MarketGalleryView);
			gPagerImageCampaign.setAdapter(adapter);
			
			// Width is known only after layout. The listener removes itself and sets height =
			// width * 2 / 3, so 1080 px wide gives 720 px tall.
			gPagerImageCampaign.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					
					gPagerImageCampaign.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int gLayoutImageWidth = gPagerImageCampaign.getMeasuredWidth();
					int gLayoutImageHeight = gLayoutImageWidth*2/3;
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					
					gPagerImageCampaign.setLayoutParams(params);
				}
			});
			
			gPagerImageCampaign.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					
					gPagerImageCampaign.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int gLayoutImageWidth = gPagerImageCampaign.getMeasuredWidth();
					int gLayoutImageHeight = gLayoutImageWidth*2/3;
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					
					gPagerImageCampaign.setLayoutParams(params);
				}
			});

			//-------- Set OnTouch&swipe Event pager --------------------
			gPagerImageCampaign.setOnTouchListener(new View.OnTouchListener() {

				// Asks the enclosing scroll view not to intercept this gesture, so horizontal
				// swipes stay with the pager; returning false lets the pager still handle the
				// touch.
				public boolean onTouch(View v, MotionEvent event) {
					// We have to tell the ViewPager to not intercept the TouchEvent
					v.getParent().requestDisallowInterceptTouchEvent(true);

					int iCurrentPage = gPagerImageCampaign.getCurrentItem();
					int iFinalPage = 0;
					if(paramCampaign != null && paramCampaign.MarketGalleryView != null){						
						iFinalPage = paramCampaign.MarketGalleryView.size() - 1;
					}

					return false;
				}
			});

			// Each scroll step repeats the request so the parent keeps off while a page is moving.
			gPagerImageCampaign.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int i, float v, int i2) {
					// Disallow the touch request for parent scroll on touch of child view
					gPagerImageCampaign.getParent().requestDisallowInterceptTouchEvent(true);
				}

				@Override
				public void onPageSelected(int i) {
					int iFinalPage = 0;
					if(paramCampaign != null && paramCampaign.MarketGalleryView != null){						
						iFinalPage = paramCampaign.MarketGalleryView.size() - 1;
					}
					
				}

				@Override
				public void onPageScrollStateChanged(int i) {}
			});

			// setUI_Pager runs on every repaint, so the null check keeps a single timer. The first
			// slide comes after 5 s and then every 5 s.
			if(gTimerPager == null){
				gTimerPager = new Timer();
				
				TimerTask taskSlideImage = new SlideImageTask();
								
				gTimerPager.scheduleAtFixedRate(taskSlideImage, 5000, 5000);
			}
		}
	}


	/**
	 * Reply to the profile fetch from checkAddressBeforePurchasing. It stores the Address, asks
	 * for a profile when first name, last name and address are all empty, and otherwise uses the
	 * deal or shows the deal dialog.
	 */
	private class CheckAddressBeforePurchasingListener extends HttpRQListener {

		private Campaign gCampaign;

		public CheckAddressBeforePurchasingListener(Campaign pCampaign) {
			super();
			this.gCampaign = pCampaign;
		}

		@Override
		public void onComplete(int response_code, String response_text, Object state) {
			LogUtil.LogI(TAG, "(CheckAddressBeforePurchasingListener|onSuccess)response_code : " + response_code + " response_text : " + response_text);

			// The progress dialog is closed on every reply while the activity is alive, before the
			// status is checked.
			if(!isFinishing()) {
				if(gDialog!=null )
					gDialog.dismiss();
				if (response_code == 200) {
					// Dialogs and preferences are touched on the main thread through mHandler.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonRoot = new JSONObject(response_text);
								String strAddress = JsonUtil.getString(jsonRoot, "Address");
								LibUserLogin.SetAddress(getApplicationContext(), strAddress);
								// Ask for the address only when first name, last name and address are all missing
								if ((LibUserLogin.GetFirstName(getApplicationContext()) == null || LibUserLogin.GetFirstName(getApplicationContext()).equals(""))
										&& (LibUserLogin.GetLastName(getApplicationContext()) == null || LibUserLogin.GetLastName(getApplicationContext()).equals(""))
										&& (LibUserLogin.GetAddress(getApplicationContext()) == null || LibUserLogin.GetAddress(getApplicationContext()).equals(""))) {
									// The prompt offers the profile settings screen; No just
									// closes it.
									AlertDialog.Builder builder = new AlertDialog.Builder(MarketPlaceDetail2Activity.this);
									builder.setTitle(getString(R.string.app_name))
											.setMessage(getString(R.string.profile_setting_alert_address))
											.setCancelable(false)
											.setPositiveButton("Yes",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface p_dialog, int id)
														{
															p_dialog.cancel();
															Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
															startActivity(intent);
														}
													})
											.setNegativeButton("No",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface p_dialog, int id)
														{
															p_dialog.cancel();
														}
													});
									AlertDialog alert = builder.create();
									alert.show();
								} else {
									// The same rule as doActionPurchasing: a positive RedeemCount
									// equal to UseCount posts to /use, otherwise the deal dialog
									// opens.
									if(gCampaign.RedeemCount>0 && gCampaign.UseCount==gCampaign.RedeemCount) {
										gDialog = ProgressDialog.show(MarketPlaceDetail2Activity.this, "",
												getString(R.string.please_wait), true, true);

										String url = LibConst.API_URL_BUZZEBEES+"api/campaign/"+ gCampaign.ID  +"/use?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
										LogUtil.LogI(TAG, "OK redeem url=" + url);
										ArrayList<InputItem> params = new ArrayList<InputItem>();
										HttpCall.RQ_POST(url, params, new PostUsedListener(), null);
									}else{
										showDialogDealsGet();
									}

								}
							} catch (Exception e) {
								showToast(getString(R.string.profile_setting_checking_address_error));
							}
						}
					});
				}else{
					showToast(getString(R.string.profile_setting_checking_address_error));
				}
			}
		}
	}

	/**
	 * Reply for checkAddressBeforeRedeem. An empty Address stops the redeem with a prompt to open
	 * the profile; otherwise paramCampaign's Type picks the web purchase, draw or deal
	 * confirmation.
	 */
	private class CheckAddressBeforeRedeemListener extends HttpRQListener {

		private Campaign gCampaign;

		public CheckAddressBeforeRedeemListener(Campaign pCampaign) {
			super();
			this.gCampaign = pCampaign;
		}

		@Override
		public void onComplete(int response_code, String response_text, Object state) {
			LogUtil.LogI(TAG, "(CheckAddressBeforePurchasingListener|onSuccess)response_code : " + response_code + " response_text : " + response_text);

			if(!isFinishing()) {
				if(gDialog!=null )
					gDialog.dismiss();
				if (response_code == 200) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonRoot = new JSONObject(response_text);
								String strAddress = JsonUtil.getString(jsonRoot, "Address");
								LibUserLogin.SetAddress(getApplicationContext(), strAddress);
								// Only the address is checked here, not the stored names.
								if (strAddress == null || strAddress.equals("")) {
									AlertDialog.Builder builder = new AlertDialog.Builder(MarketPlaceDetail2Activity.this);
									builder.setTitle(getString(R.string.app_name))
											.setMessage(getString(R.string.profile_setting_alert_address))
											.setCancelable(false)
											.setPositiveButton("Yes",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface p_dialog, int id)
														{
															p_dialog.cancel();
															Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
															startActivity(intent);
														}
													})
											.setNegativeButton("No",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface p_dialog, int id)
														{
															p_dialog.cancel();
														}
													});
									AlertDialog alert = builder.create();
									alert.show();
								} else {

									// Type 3 opens the web purchase, Type 0 the draw confirmation,
									// and anything else the deal confirmation.
									if(paramCampaign.Type.equals("3")){
										doBuy(null);
									}else if(paramCampaign.Type.equals("0")){
										showDialogConditionDraws();
									}else{
										showDialogConditionDealsGet();
									}
								}
							} catch (Exception e) {
								showToast(getString(R.string.profile_setting_checking_address_error));
							}
						}
					});
				}else{
					showToast(getString(R.string.profile_setting_checking_address_error));
				}
			}
		}
	}

	/**
	 * Reply handler for IsHasAddress. onFailure reuses onSuccess with code -500, so a transport
	 * error takes the error path: the server's error.message is shown when the body parses,
	 * otherwise a generic toast.
	 */
	private class GetProfileDataListener extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(final int response_code, final String response_text)
		{
			LogUtil.LogI(TAG, "(GetProfileDataListener|onSuccess)response_code : " + response_code + " response_text : " + response_text);

			if(!isFinishing()) {
				// On success, the shipping names and address are stored for doAction's later
				// check.
				if (response_code == 200) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonRoot = new JSONObject(response_text);
								String ShippingFirstName = JsonUtil.getString(jsonRoot, "ShippingFirstName");
								LibUserLogin.SetFirstName(getApplicationContext(), ShippingFirstName);
								String ShippingLastName = JsonUtil.getString(jsonRoot, "ShippingLastName");
								LibUserLogin.SetLastName(getApplicationContext(), ShippingLastName);
								String strAddress = JsonUtil.getString(jsonRoot, "Address");
								LibUserLogin.SetAddress(getApplicationContext(), strAddress);
							} catch (Exception e) {
								showToast("Error while load profile data.");
							}
						}
					});
				} else {
					// An error body is parsed for error.message; any parse failure shows the fixed
					// message instead.
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						JSONObject error = jsonRoot.getJSONObject("error");
						String message = JsonUtil.getString(error, "message");
						showToast(message);
					} catch (Exception e) {
						showToast("Error while checking your profile data!");
					}
				}
			}
		}

		/**
		 * A failure goes through the non-200 branch of onSuccess, since -500 never equals 200.
		 */
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * Handles the campaign fetch. It reports load time to analytics, then on 200 parses the
	 * campaign, asks for the profile when it is delivered, replaces paramCampaign, caches the raw
	 * JSON under the campaign ID and repaints with isFromServer true.
	 */
	public class GetCampaignListener extends HttpRQListener {
		private int gID;
		private long gStartTime;

		public GetCampaignListener(int id, long startTime) {
			super();
			gID = id;
			gStartTime = startTime;
		}

		@Override
		public void onComplete(int response_code, String response_text, Object state) {
			LogUtil.LogI(TAG, "(GetCampaignListener|onComplete)response={"
					+ response_code + "}:" + response_text);
			try {
				// Elapsed milliseconds since getCampaign: a start of 1000 and an end of 1850 give
				// 850 ms, labelled "<id>:<status>". Analytics errors are ignored.
				long endTime = (new Date()).getTime();
				long spentTime = endTime - gStartTime;
				mGaTracker.sendTiming("campaign_bzbs", spentTime, "load", String
						.valueOf(gID) + ":" + response_code);
			} catch (Exception ex) {
			}

			// Replies that arrive after finish() are dropped, including the spinner update.
			LogUtil.LogI("onComplete", " !isFinishing() " + (!isFinishing()));
			if (!isFinishing()) {
				if (response_code == 200) {
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						Campaign campaign = null;
						campaign = new Campaign(jsonRoot);
						// For delivered campaigns the stored shipping details are refreshed, so
						// doAction checks current data.
						if (BBUtil.CtypeBoolean(campaign.Delivered)) {
							IsHasAddress();
						}
						// The whole campaign object is replaced; any local like toggles made
						// earlier are taken over by the server's values.
						paramCampaign = campaign;
						try{

							if (paramCampaign.Type.equals("3")) {
								mGaTracker.sendEvent("BZB Campaign Detail", "View SKU Detail", String.valueOf(paramCampaign.ID) + "|" + paramCampaign.Name, 1L);
							} else {
								mGaTracker.sendEvent("BZB Campaign Detail", "View Campaign Detail", String.valueOf(paramCampaign.ID) + "|" + paramCampaign.Name, 1L);
							}
						}catch (Exception ex){}
						// The key is the same string onCreate reads on the next start, so the
						// cache always holds the last good reply; save errors are ignored.
						try {
							String cache_name = BBUtil.CtypeString(paramCampaign.ID);
							if (cache_name != null) {
								LocalFileHelper.saveCatchToSD(cache_name,
										response_text, getApplicationContext());
							}
						} catch (Exception ex) {
						}
						// Repaints with server data, which enables the redeem button and buy-point
						// panel.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setUI_Campaign(true);
								setUI_Info();
								setUI_Description();
								setUI_Condition();
							}
						});
					} catch (Exception ex) {
						showToast("Invalid campaign data format!");
					}
				} else {
					// Non-200 replies are reported to analytics as non-fatal exceptions.
					try{
						mGaTracker.sendException("BzBs|MarketPlaceDetail2Activity|GetCampaignListener|"+response_code,false);
					}catch(Exception ex){}
					showToast("Can not get campaign data!");
				}
				// The spinner is hidden after success and failure alike.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pbLoadingCampaign.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	/**
	 * Reply to a like or unlike. gIsLike records the intended new state.
	 */
	public class DoLikeListener extends HttpRQListener {
		private boolean gIsLike = false;

		public DoLikeListener(boolean pIsLike) {
			super();
			this.gIsLike = pIsLike;
		}


		@Override
		public void onComplete(int response_code, String response_text, Object state) {
			LogUtil.LogI(TAG, "(gIsLike=" + this.gIsLike + ")response_code=" + response_code + ",response_text=" + response_text);

			LogUtil.LogI("onComplete", " !isFinishing() " + (!isFinishing()));
			// Replies after finish() are dropped, and the spinner stays as it is.
			if (!isFinishing()) {

				if (response_code == 200) {
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						JsonUtil.getInt(jsonRoot, "Like");
						try {
							// Points and badges sit under a buzzebees object; a missing one skips
							// both but still toggles the like below.
							JSONObject json_buzzebees = jsonRoot
									.getJSONObject("buzzebees");
							try {
								int points = JsonUtil.getInt(json_buzzebees,
										"points");
								// Positive points are queued in LibData.QUEUE_POINTS and announced
								// at once with a Like label.
								if (points > 0) {
									LibData.QUEUE_POINTS.add(points);
									String strFrom = "Like";
									AnimationPoint.showToastPointsGift(points,
											strFrom, mHandler,
											MarketPlaceDetail2Activity.this);
								}
							} catch (Exception ex) {
							}
							try {
								// Each badge in the reply joins the shared queue;
								// playPointsAndBadge then plays at most one of them.
								JSONArray json_badges = json_buzzebees
										.getJSONArray("badges");
								for (int i = 0; i < json_badges.length(); i++) {
									LibData.QUEUE_BADGEALERTS
											.add(new BadgeAlert(json_badges
													.getJSONObject(i)));
								}
							} catch (Exception ex) {
							}
							playPointsAndBadge();
						} catch (Exception ex) {
						}
						// processLikeAction runs on success and on an unparseable reply; a non-200
						// reply only hides the progress bar.
						processLikeAction();
					} catch (Exception ex) {
						showToast("Like campaign error!");
						processLikeAction();
					}
				} else {
					showToast("Like campaign error!");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.pbToolLike).setVisibility(View.GONE);
						}
					});
				}

			}
		}
	}


	/**
	 * Shows points awarded for a Facebook share. A missing or unparsable points value stays 0 and
	 * shows nothing.
	 */
	public class CallForPointListener extends HttpRQListener {
		Context gActivityContext;
		Handler gHandler;

		public CallForPointListener(Context objActivityContext, Handler objHandler) {
			gActivityContext = objActivityContext;
			gHandler = objHandler;
		}
		@Override
		public void onComplete(final int response_code, final String response_text, Object state) {
			LogUtil.LogI(TAG, "(CallForPointListener|onComplete)response={"
					+ response_code + "}:" + response_text);

			// Runs even after finish(); there is no isFinishing check in this listener.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (response_code == 200) {
						long points = 0;
						try {
							JSONObject jsonRoot = new JSONObject(response_text);
							JSONObject json_buzzebees = jsonRoot
									.getJSONObject("buzzebees");
							points = JsonUtil.getLong(json_buzzebees,
									"points");
						} catch (Exception ex) {
						}
						// One specific parent package gets the gift toast and the others the plain
						// points toast; the long is cast to int for both.
						if (points > 0) {
							if (LibConst.PACKAGE_PARENT.equals("com.samsung.privilege")) {
								AnimationPoint.showToastPointsGift((int) points,
										"", mHandler,
										MarketPlaceDetail2Activity.this);
							} else {
								AnimationPoint.showToastPoints((int) points,
										mHandler,
										MarketPlaceDetail2Activity.this);
							}
						}
					}
				}
			});

		}
	}

	/**
	 * Runs on the Timer thread every 5 s and switches to the main thread to move the gallery. With
	 * 3 images the pages go 0, 1, 2, 0; with 1 image nothing moves.
	 */
	class SlideImageTask extends TimerTask {
		@Override
		public void run() {
			// ViewPager must be changed on the main thread, so the step is posted there.
			runOnUiThread(new Runnable() {
				public void run() {
					if (gPagerImageCampaign != null
							&& gPagerImageCampaign.getAdapter() != null
							&& gPagerImageCampaign.getAdapter().getCount() > 1) {
						// Wrap around to the first page after the last one
						if (gPagerImageCampaign.getCurrentItem() == gPagerImageCampaign
								.getAdapter().getCount() - 1) {
							gPagerImageCampaign.setCurrentItem(0, true);
						} else {
							gPagerImageCampaign
									.setCurrentItem(gPagerImageCampaign
											.getCurrentItem() + 1, true);
						}
					}
				}
			});
		}
	}

	/* Slide Img */
	private class QTPagerAdapter extends PagerAdapter {

		/**
		 * Resource ids for the tutorial images; position arrImg.length is the extra blank page.
		 */
		private Integer[] arrImg;
		/**
		 * Inflater from the activity, taken when the adapter is created.
		 */
		private LayoutInflater inflater = getLayoutInflater();

		QTPagerAdapter(Integer[] arrImg) {
			this.arrImg = arrImg;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * One page more than there are images, so qtMarketBzbs' listener can hide the overlay on
		 * that last page.
		 */
		@Override
		public int getCount() {
			return arrImg.length + 1;
		}

		/**
		 * Builds one tutorial page and adds it to the pager at child index 0; the final position
		 * shows no image.
		 */
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.qt_content, view,
					false);
			ImageView imgGiftWelcome = (ImageView) imageLayout
					.findViewById(R.id.imgGiftWelcome);

			imgGiftWelcome.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Positions 0 to 3 show their drawable; position 4 hides the image and leaves a blank
			// page.
			if (position < arrImg.length) {
				imgGiftWelcome.setVisibility(View.VISIBLE);
				imgGiftWelcome.setImageResource(arrImg[position]);
			} else {
				imgGiftWelcome.setVisibility(View.GONE);
			}

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;

		}

		/**
		 * Each page object is its own View, so equality matches a page to its view.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved, so the tutorial restarts from its first page if recreated.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/* Pager Image Campaign */
	public class ImageAdapter extends PagerAdapter {

		Context context;
		ArrayList<CampaignGallery> galImages;
		LayoutInflater inflater;
		/**
		 * Holds the page inflated last; instantiateItem returns it right away, so reassigning it
		 * does not affect earlier pages.
		 */
		View imageLayout;

		/**
		 * galImages is the campaign's MarketGalleryView list.
		 */
		ImageAdapter(Context context, ArrayList<CampaignGallery> galImages) {
			this.context = context;
			this.galImages = galImages;
			inflater = getLayoutInflater();
		}

		/**
		 * One page per gallery image.
		 */
		@Override
		public int getCount() {
			return galImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Builds one gallery page: picks the image URL, sizes the image to 3:2 after layout, and
		 * starts the load through the shared fetcher.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			CampaignGallery marketGalleryView = galImages.get(position);

			imageLayout = inflater.inflate(
					R.layout.bz_campaign_detail_bzbs_pager_image, container,
					false);

			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);

			String img_url = null;

			// Every size class builds the same URL, and an undefined size class leaves img_url
			// null. Appending ModifyDate gives a different URL string whenever the campaign's
			// modify date changes.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				img_url = marketGalleryView.FullImageUrlLarge()
						+ paramCampaign.ModifyDate;

			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				img_url = marketGalleryView.FullImageUrlLarge()
						+ paramCampaign.ModifyDate;
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				img_url = marketGalleryView.FullImageUrlLarge()
						+ paramCampaign.ModifyDate;
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				img_url = marketGalleryView.FullImageUrlLarge()
						+ paramCampaign.ModifyDate;
			}

			// Width is known only after layout; the listener removes itself and sets height =
			// width * 2 / 3.
			imageView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							imageView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							int gLayoutImageWidth = imageView
									.getMeasuredWidth();
							int gLayoutImageHeight = (gLayoutImageWidth * 2) / 3;
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									gLayoutImageWidth, gLayoutImageHeight);
							// -1 is RelativeLayout.TRUE, so the image is centred horizontally.
							params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
							imageView.setLayoutParams(params);
						}
					});

			// A 600x400 loading picture fills the slot until the image arrives.
			mImageFetcher.loadImage(img_url, imageView, null,
					R.drawable.bz_image_loading_600x400, false);

			((ViewPager) container).addView(imageLayout, 0);

			return imageLayout;
		}
	}

	/**
	 * Reply for a Type 8 API submit with PointType "get". On 200 it shows any awarded points and
	 * refetches the campaign; otherwise it shows the server's error.message or the survey-fail
	 * string. onFailure goes through onSuccess with -500.
	 */
	public class PostSubmitListener extends AsyncHttpResponseHandler {
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(PostSubmitListener|onComplete)" + "response={"
					+ response_code + "}:" + response_text);
			// Replies after finish() are dropped; otherwise the progress dialog closes first.
			if (!isFinishing()) {
				if (null != gDialog) {
					gDialog.dismiss();
				}
				// Dialogs, toasts and the refetch run on the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (HttpStatus.SC_OK == response_code) {
							long points = 0;
							// A missing buzzebees object or points value counts as 0, so no points
							// toast appears.
							try {
								JSONObject jBuzzebees = new JSONObject(response_text).getJSONObject("buzzebees");
								points = JsonUtil.getLong(jBuzzebees, "points");
							} catch (Exception e) {
								// ignore this exception.
								points = 0;
							}

							if (points > 0) {
								AnimationPoint.showToastPointsGift((int) points,
										"", mHandler, MarketPlaceDetail2Activity.this);
							}
							
							String strAdsMessage;
							try {
								strAdsMessage = JsonUtil.getString(new JSONObject(response_text), "AdsMessage");
							} catch (Exception e) {
								strAdsMessage = "";
							}
							
							// Getting Campaign
							getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
						} else {
							// Error text comes from error.message in the body; a parse failure or
							// empty message falls back to the survey-fail string.
							String message;
							try {
								JSONObject error = new JSONObject(response_text).getJSONObject("error");
								message = JsonUtil.getString(error, "message");
							} catch (Exception e) {
								message = getString(R.string.survey_submit_fail);
							}

							if (message.equals("")) {
								message = getString(R.string.survey_submit_fail);
							}

							showToast(message);
						}
					}
				});
			}
		}
	}

	/* HttpRQListener */
	public class PostUsedListener extends HttpRQListener {
		/**
		 * Reply to the /use call. On 200 it shows the serial, privilege message and ExpireIn
		 * through DialogUtil, then refetches. Other codes show error.message, or the raw body when
		 * that is empty.
		 */
		@Override
		public void onComplete(final int response_code,
				final String response_text, final Object state) {
			LogUtil.LogI(TAG, "(PostUsedListener|onComplete)" + "response={"
					+ response_code + "}:" + response_text);
			LogUtil.LogI("onComplete",
					" !isFinishing() " + (!isFinishing() ? "true" : "false"));
			// Replies after finish() are ignored.
			if (!isFinishing()) {
				if (null != gDialog) {
					gDialog.dismiss();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (HttpStatus.SC_OK == response_code) {
							try {
								// Integer.valueOf throws on a non-numeric ID, and the catch below
								// turns that into the error dialog.
								JSONObject json = new JSONObject(response_text);
								String privilegeMessage = JsonUtil.getString(
										json, "PrivilegeMessage");
								String serial = JsonUtil.getString(json,
										"Serial");
								long longExpireIn = JsonUtil.getLong(json,
										"ExpireIn");

								// The serial dialog receives the campaign's Type along with the
								// image fetcher.
								DialogUtil.showDialogSerial3TypeCode(
										MarketPlaceDetail2Activity.this,
										Integer.valueOf(paramCampaign.ID),
										paramCampaign.AgencyName,
										paramCampaign.Name, longExpireIn,
										serial, privilegeMessage, mImageFetcher,
										paramCampaign.Type);

								// Refetched so counts and buttons reflect the use.
								getCampaign(BBUtil
										.CTypeInteger(paramCampaign.ID));
							} catch (Exception e) {
								String error_message = e.getMessage();
								showDialogError(error_message, true);
							}
						} else {
							// An empty or unparsable error falls back to the raw body, which may
							// be empty when a failure carried no content.
							String message;
							try {
								JSONObject error = new JSONObject(response_text).getJSONObject("error");
								message = JsonUtil.getString(error, "message");
							} catch (Exception e) {
								message = "";
							}

							// Shows error.message when present, otherwise the raw body.
							if (message.equals("")) {
								message = response_text;
							}
							showDialogError(message, true);
						}
					}
				});
			}
		}
	}

	/**
	 * Reply to a redeem sent with BuzzbeesRestClient. On 200, delivered campaigns open the
	 * sent-by-post dialog and others go to showDialogDealsGet, which goes on to mark the deal
	 * used. onFailure goes through onSuccess with -500.
	 */
	public class PostDealsGetListener extends AsyncHttpResponseHandler {
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// -500 never matches SC_OK, so failures reach the error dialog.
			onSuccess(-500, content);
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(PostDealsGetListener|onComplete)"
					+ "response={" + response_code + "}:" + response_text);
			LogUtil.LogI("onComplete",
					" !isFinishing() " + (!isFinishing() ? "true" : "false"));
			// Replies after finish() are ignored; otherwise the progress dialog closes first.
			if (!isFinishing()) {
				if (null != gDialog) {
					gDialog.dismiss();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (HttpStatus.SC_OK == response_code) {
							boolean isDelivery = BBUtil
									.CtypeBoolean(paramCampaign.Delivered);

							// The delivery flag picks the next step, read from the current
							// paramCampaign.
							if (isDelivery) {
								showDialogSentByPost();
							} else {
								showDialogDealsGet();
							}
						} else {
							// Error text is error.message, or the raw body when that is empty.
							String message;
							try {
								JSONObject error = new JSONObject(response_text).getJSONObject("error");
								message = JsonUtil.getString(error, "message");
							} catch (Exception e) {
								message = "";
							}

							if (message.equals("")) {
								message = response_text;
							}
							showDialogError(message, true);
						}
					}
				});
			}
		}
	}

	/* HttpRQListener */
	public class PostDrawsListener extends HttpRQListener {
		/**
		 * Reply to a draw entry. When the server sends no PrivilegeMessage, a centred HTML message
		 * is built from four draw strings and the voucher expiry date, then shown through
		 * DialogUtil with ExpireIn 0 and the campaign is refetched.
		 */
		@Override
		public void onComplete(final int response_code, final String response_text,
				final Object state) {
			LogUtil.LogI(TAG, "(PostDrawListener|onComplete)" + "response={"
					+ response_code + "}:" + response_text);
			LogUtil.LogI("onComplete",
					" !isFinishing() " + (!isFinishing() ? "true" : "false"));
			if (!isFinishing()) {
				if (null != gDialog) {
					gDialog.dismiss();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (HttpStatus.SC_OK == response_code) {
							try {
								JSONObject jsonRoot = new JSONObject(response_text);
								String privilegeMessage = JsonUtil
										.getString(jsonRoot,
												"PrivilegeMessage");
								String serial = JsonUtil.getString(
										jsonRoot, "Serial");
								// A null or empty PrivilegeMessage is replaced by the built
								// message.
								if (null == privilegeMessage
										|| privilegeMessage.equals("")) {
									privilegeMessage = "";
									privilegeMessage += "<p align='center' style='color:#0774b5'>";

									privilegeMessage += getString(R.string.dialog_new_draws_tvDraws1)
											+ "<br>";
									privilegeMessage += getString(R.string.dialog_new_draws_tvDraws2)
											+ "<br>";
									privilegeMessage += getString(R.string.dialog_new_draws_tvDraws3)
											+ "<br>";
									privilegeMessage += getString(R.string.dialog_new_draws_tvDraws4)
											+ "<br>";
									// VoucherExpireDate is in seconds; times 1000L gives
									// milliseconds for Date, formatted as day, short month and
									// year.
									String dateVoucherExpire = new SimpleDateFormat(
											"dd MMM yyyy")
											.format(new Date(
													paramCampaign.VoucherExpireDate * 1000L));
									privilegeMessage += dateVoucherExpire;

									privilegeMessage += "</p>";
								}
								// The serial dialog receives 0 as its expiry time for draws.
								DialogUtil
										.showDialogSerial3TypeCode(
												MarketPlaceDetail2Activity.this,
												Integer.valueOf(paramCampaign.ID),
												paramCampaign.AgencyName,
												paramCampaign.Name,
												0L, serial,
												privilegeMessage,
												mImageFetcher,
												paramCampaign.Type);
								getCampaign(BBUtil
										.CTypeInteger(paramCampaign.ID));
							} catch (Exception e) {
								showDialogError(e.getMessage(), true);
							}
						} else {
							String message;
							try {
								JSONObject error = new JSONObject(response_text).getJSONObject("error");
								message = JsonUtil.getString(error, "message");
							} catch (Exception e) {
								message = "";
							}

							if (message.equals("")) {
								message = response_text;
							}
							showDialogError(message, true);
						}
					}
				});
			}
		}
	}

	/* HttpRQListener */
	public class PostWinnerListener extends HttpRQListener {
		/**
		 * Reply to /winner. On 200, the server's WinnerMessage is shown in showDialogWinner;
		 * errors go to the error dialog with the campaign header shown.
		 */
		@Override
		public void onComplete(final int response_code, final String response_text,
				final Object state) {
			LogUtil.LogI(TAG, "(PostWinnerListener|onComplete)" + "response={"
					+ response_code + "}:" + response_text);
			LogUtil.LogI("onComplete",
					" !isFinishing() " + (!isFinishing() ? "true" : "false"));
			if (!isFinishing()) {
				if (null != gDialog) {
					gDialog.dismiss();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (HttpStatus.SC_OK == response_code) {
							try {
								JSONObject jsonRoot = new JSONObject(response_text);
								// The result is presented through the WinnerMessage text the
								// server sends.
								boolean hasWinner = JsonUtil.getBoolean(jsonRoot,
										"HasWinner");
								boolean isWinner = JsonUtil.getBoolean(jsonRoot,
										"IsWinner");
								String strWinnerMessage = JsonUtil.getString(
										jsonRoot, "WinnerMessage");
								// Closing the winner dialog refetches the campaign.
								showDialogWinner(strWinnerMessage);
							} catch (Exception e) {
								String error_message = e.getMessage();
								showDialogError(error_message, true);
							}
						} else {
							String message;
							try {
								JSONObject error = new JSONObject(response_text).getJSONObject("error");
								message = JsonUtil.getString(error, "message");
							} catch (Exception e) {
								message = "";
							}
							if (message.equals("")) {
								message = response_text;
							}
							showDialogError(message, true);
						}
					}
				});
			}
		}
	}
	  
	
	
}
