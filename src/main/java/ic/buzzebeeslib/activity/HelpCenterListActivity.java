/*
 * Shows a pull-to-refresh list of posts fetched from the remote buzz API for the logged-in user,
 * plus a chat box for sending a new post with an optional sticker or photo. On each resume, rows
 * from a local "HelpCenter" cache file are merged in first, then a fresh page is requested;
 * scrolling to the bottom pages further using the last row's RowKey. The list, the adapter, the
 * gLoading and gIsHaveMoreData flags, and gPostData are shared by the UI thread, a load-more
 * thread and the HTTP listeners. Text-only posts are sent directly, while posts with a picture are
 * written to a queue file through PostAsyncUtil. Likes are toggled locally first and rolled back
 * if the request fails.
 */
package ic.buzzebeeslib.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.handmark.pulltorefresh.library.internal.PullToRefreshBase;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.adapter.KeyboardStickerAdapter;
import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.CampaignReview;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.bean.Sticker;
import ic.buzzebeeslib.bean.StickerSet;
import ic.buzzebeeslib.bean.TagLikeCampaignReview;
import ic.buzzebeeslib.control.devsmart.horlistview.devsmart.horlistview.devsmart.android.ui.HorizontalListView;
import ic.buzzebeeslib.control.newpull.PullToRefreshListView;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.DeviceHelper;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LanguageSetting;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.PostAsyncUtil;
import ic.buzzebeeslib.util.StickerUtil;
import ic.buzzebeeslib.util.async.PostData;
import ic.buzzebeeslib.util.async.PostEvents;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;
import ic.buzzebeeslib.util.image.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the post list and the composer. onCreate must run initialParam before
 * initialLayout, and onResume triggers each reload through setLayoutByCatch.
 */
public class HelpCenterListActivity extends FragmentActivity{
	
	private final String LOGCAT = HelpCenterListActivity.class.getName();

	private final static String IMAGE_CACHE_DIR = "cache_gift";
	/**
	 * Single image loader for profile pictures, post photos and sticker images; it is paused in
	 * onPause and its cache is closed in onDestroy.
	 */
	private ImageFetcher mImageFetcher;
	
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	/**
	 * Holds the picked or captured photo (Uri, file, path, bitmap) and a media mode value;
	 * choosing a sticker replaces it with an empty PostData, so a sticker and a photo are never
	 * kept together.
	 */
	private PostData gPostData;

	/**
	 * Progress dialog shown only while a text-only post is in flight; every PostReviewListener
	 * outcome handler dismisses it.
	 */
	private ProgressDialog gDialog;

	/**
	 * Read from the "campaign" extra and passed on to the post screen and the review-of-review
	 * screen; it is also written into the saved-state bundle.
	 */
	private Campaign paramCampaign;
	/**
	 * Read from the "campaignID" extra, and only when no Campaign object was passed.
	 */
	private String paramCampaignID;
	private String TAG = HelpCenterListActivity.class.getName();
	
	/**
	 * Value of the "type" extra, or "" when it is absent; it is forwarded only when a list row is
	 * clicked.
	 */
	String strType = "";
		
	/**
	 * Backing list for the adapter. A full reload assigns a new ArrayList here, and the adapter
	 * keeps the list it was built with, so setLayoutByReview(false) must build a new adapter after
	 * every full reload.
	 */
	private ArrayList<CampaignReview> gMarketReviews = new ArrayList<CampaignReview>();
	private MarketReviewAdapter gAdapter;

	private static final String LIST_STATE_KEY = "listState";
	/**
	 * Scroll state captured in onSaveInstanceState and re-applied in onResume on this same
	 * instance.
	 */
	private Parcelable mListState = null;
	
    private static final String LIST_POSITION_KEY = "listPosition";
    /**
     * First visible list position, used together with mItemPosition by setSelectionFromTop.
     */
    private int mListPosition = 0;
    private static final String ITEM_POSITION_KEY = "itemPosition";
    /**
     * Pixel offset of the top child inside the list; it is negative when that row is partly
     * scrolled off.
     */
    private int mItemPosition = 0;
    
	/**
	 * Loading row added at the bottom while a load-more request runs; setLayoutByReview removes
	 * it.
	 */
	private View footerListView;
	private PullToRefreshListView mPullRefreshListView;
	private ListView gListOrder;
	private View header_no_review_ListView;
	/**
	 * True while a list request is outstanding. It is set inside a synchronized block in
	 * loadMarketReview and cleared on the UI thread by GetMarketReviewRequestListener.
	 */
	private volatile boolean gLoading = false;
	/**
	 * Set after each list response: true when at least one row parsed, false otherwise. The scroll
	 * listener pages only while it is true.
	 */
	private boolean gIsHaveMoreData;
	
	/**
	 * Screen size in pixels, filled in onCreate and used to size the image fetcher.
	 */
	private int gScreenWidth;
	private int gScreenHeight;
	
	//LAYOUT - CHATBOX
	private LinearLayout contentChatbox;
	private EditText etTextMessage;
	private Button btnChat;
	private LinearLayout contentImage;
	private LinearLayout contentSticker;
	private ViewPager pagerSticker;
	private HorizontalListView gridStickerSet;
	private int gCurrentStickerSet = 0; 
	private LinearLayout contentMedia;
	private ImageView imgMedia;
	private TextView tvCancel;
	private ImageView ivAddSticker;
	/**
	 * Empty-state panel; setLayoutByReview shows it with "No data available" when the list has no
	 * rows.
	 */
	LinearLayout contentStatus;
	ImageView imgStatus;
	TextView tvPageHeader;
	TextView tvStatus;

	//CAMERA
	private static final int MEDIA_TYPE_IMAGE = 100;
	/**
	 * Chooses between the .jpg and .mp4 naming branches in getOutputMediaFile.
	 */
	private static final int MEDIA_TYPE_VIDEO = 200;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int RC_BrowseImage = 11;
	private static final int RC_TakePhoto = 21;
	/**
	 * Target Uri of the current camera capture; it is null when no output file could be created.
	 */
	private Uri gFileUri;
	/**
	 * Static side outputs of getOutputMediaFile, which takePicture copies into gPostData right
	 * after the call; they are static because that helper is static.
	 */
	private static File mediaFile;
	private static String path;
	
	private final int MENU_BrowseImage = 1;
	private final int MENU_TakePhoto = 2;
	private final int MENU_DeletePhoto = 3;
	
	/**
	 * Created in onCreate on the main thread, so Runnables posted to it from HTTP listener
	 * callbacks run on the UI thread.
	 */
	private Handler gHandler;
	/**
	 * Last height difference measured by the first global layout listener in initialLayout.
	 */
	private int heightKeyboard;
	/**
	 * Request codes matched in onActivityResult: 20 for returning from a single review and 10 for
	 * returning from the post screen.
	 */
	private int RC_REVIEW_OF_REVIEW = 20;
	private int RC_PERMISSIONS_WALL = 33;
	private int RC_REVIEW_POST = 10;
	private boolean doPosting = false;
	
	/**
	 * Posts the toast through gHandler, so listener callbacks can call it from any thread.
	 */
	public void showToast(final String msg) {
		gHandler.post(new Runnable() { 
            public void run(){
            	Toast toast = Toast.makeText(HelpCenterListActivity.this, msg, Toast.LENGTH_LONG);
            	toast.show();
            }
	    });
	}
	
	/**
	 * Builds the image fetcher, looks up the header views, then reads the intent extras and wires
	 * the layout. List data is loaded later, in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			LogUtil.LogI("sampleapp.MarketReview", "public void onCreate(Bundle savedInstanceState != null) {");
		} else {
			LogUtil.LogI("sampleapp.MarketReview", "public void onCreate(Bundle savedInstanceState == null) {");
		}

		// Must come before setContentView; Android rejects requesting a window feature after the
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bz_helpcenter_list);
		LanguageSetting.SetLanguage(getApplicationContext());

		gHandler = new Handler();
		mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
		
		//FETCH - CACHE
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Disk and memory cache under IMAGE_CACHE_DIR, with the memory part limited to 25% of the
        // app's available memory.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f);
        

		DisplayMetrics displaymetrics2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics2);
        
		gScreenHeight = displaymetrics2.heightPixels;
        gScreenWidth = displaymetrics2.widthPixels;
        
        // Takes the longer screen edge and halves it as the fetcher's target image size; on a
        // 720x1280 screen, 1280 is the longer edge and 640 is passed.
        int screenHeigh = gScreenHeight;
        if(screenHeigh<=gScreenWidth){
        	screenHeigh = gScreenWidth;
        }
        int longerEdge = screenHeigh/2;
        
        
        // Images requested through this fetcher are sized against longerEdge, show t1_1 while
        // loading, and appear without a fade.
        mImageFetcher = new ImageFetcher(getApplicationContext(), longerEdge);
        mImageFetcher.setLoadingImage(R.drawable.t1_1);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);
        
       
		// Starts with an empty attachment; the gallery, camera and sticker paths fill or replace
		// it.
		gPostData = new PostData();
		
		tvPageHeader = (TextView)findViewById(R.id.tvPageHeader);
		
		ivAddSticker = (ImageView)findViewById(R.id.ivAddSticker);
		// The add-sticker button is hidden here and nothing in this class shows it again.
		ivAddSticker.setVisibility(View.GONE);
		
		// initialParam reads the extras that the list click handlers forward later, so it runs
		// before initialLayout.
		initialParam();
		initialLayout();
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.LogI("sampleapp.MarketReview", "public void onStart() {");
		
	}

	/**
	 * Registers the post-event listener (onPause clears it), re-applies the saved scroll position,
	 * and then reloads the list from the cache and the network on every resume.
	 */
	public void onResume() {
		super.onResume();
		LogUtil.LogI("sampleapp.MarketReview", "public void onResume() {");
		mImageFetcher.setExitTasksEarly(false);
		// A new FBPostListener is registered on each resume; onPause clears all listeners, which
		// keeps at most one of these active per visible period.
		PostEvents.addPostListener(new FBPostListener());
		
		// Any failure while restoring the position is ignored so the reload still runs;
		// setLayoutByCatch then merges cached rows and requests fresh data.
		try{
		    if (mListState != null)
		        gListOrder.onRestoreInstanceState(mListState);          
		    gListOrder.setSelectionFromTop(mListPosition, mItemPosition);
		} catch(Exception ex) { }
		
		//LOAD DATA
		setLayoutByCatch();

	}

	/**
	 * Stops pending image work early, writes the image cache to disk, and unregisters the post
	 * listeners added in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.LogI("sampleapp.MarketReview", "public void onPause() {");
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		PostEvents.clearPostListener();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.LogI("sampleapp.MarketReview", "public void onStop() {");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.LogI("sampleapp.MarketReview", "public void onRestart() {");
	}

	public void onDestroy() {
		super.onDestroy();
		LogUtil.LogI("sampleapp.MarketReview", "public void onDestroy() {");
		mImageFetcher.closeCache();
	}

	/**
	 * Saves a marker flag, the campaign and the list scroll state. For example, a first visible
	 * row 5 whose top is at -40 px is later restored with setSelectionFromTop(5, -40).
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		LogUtil.LogI("sampleapp.MarketReview",
				"public void onSaveInstanceState(Bundle savedInstanceState) {");
		// Marker key whose presence restoreInstanceState checks before reading the other values.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		savedInstanceState.putSerializable("paramCampaign", paramCampaign);
		

		try{
		    mListState = gListOrder.onSaveInstanceState();
		    savedInstanceState.putParcelable(LIST_STATE_KEY, mListState);
	    
			// save position #1:
			mListPosition = gListOrder.getFirstVisiblePosition();
			// Index of the first row on screen, stored in mListPosition as well as in the bundle.
			savedInstanceState.putInt(LIST_POSITION_KEY, mListPosition);
			
			// save position #2:
			View view = gListOrder.getChildAt(0);
			// Top of the first child in pixels, or 0 when the list has no children yet.
			mItemPosition = (view == null) ? 0 : view.getTop();
			savedInstanceState.putInt(ITEM_POSITION_KEY, mItemPosition);
		} catch(Exception ex) { }
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.LogI(
				"sampleapp.MarketReview",
				"public void onRestoreInstanceState(Bundle savedInstanceState) {");
	}
	
	/**
	 * Rebuilds the campaign and scroll values from a bundle written by onSaveInstanceState; it
	 * does nothing unless the marker key is present.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		LogUtil.LogI("sampleapp.MarketReview",
				"private void restoreInstanceState(Bundle savedInstanceState) {");
		// The other keys are read only when onSaveInstanceState's marker is present.
		if (savedInstanceState.containsKey("onSaveInstanceState")) {
			paramCampaign = (Campaign) savedInstanceState
					.getSerializable("paramCampaign");
			
			setLayoutByReview(false);
			
			try{
			    mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
				mListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
				mItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
			} catch(Exception ex) { }
		} 
	}


	/**
	 * Reads the launch extras. Only one of the campaign and the campaign id ends up set, unless
	 * neither extra is present.
	 */
	private void initialParam() {
		paramCampaign = (Campaign) getIntent().getSerializableExtra("campaign");
		
		// The id extra is consulted only when no Campaign object was passed.
		if (paramCampaign == null) {
			paramCampaignID = (String) getIntent().getSerializableExtra("campaignID");
		} 
		// Falls back to "" so that code forwarding or comparing strType never sees null.
		strType = getIntent().getStringExtra("type");
		if(strType == null){
			strType = "";
		}
		
		//LAYOUT HEAD BAR
		RelativeLayout contentHeadbar = (RelativeLayout)findViewById(R.id.contentHeadbar);
		// Local lookup used only to set the send button label; the btnChat field itself is
		// assigned in initialLayout.
		Button btnChat = (Button)findViewById(R.id.btnChat);
		btnChat.setText("Send");
	}
	
	/**
	 * Binds the chat box, sticker and image panels, keyboard-height tracking, the send button and
	 * the pull-to-refresh list with its click, refresh and load-more handlers.
	 */
	private void initialLayout() {
		
		tvPageHeader = (TextView)findViewById(R.id.tvPageHeader);
		
		contentChatbox = (LinearLayout)findViewById(R.id.contentChatbox);
		contentChatbox.setVisibility(View.VISIBLE);
		
		//EditText
		etTextMessage = (EditText)findViewById(R.id.etTextMessage);
		
		btnChat = (Button)findViewById(R.id.btnChat);
	
		contentImage = (LinearLayout)findViewById(R.id.contentImage);
		contentSticker = (LinearLayout)findViewById(R.id.contentSticker);
		pagerSticker = (ViewPager)findViewById(R.id.pagerSticker);
		gridStickerSet = (HorizontalListView)findViewById(R.id.gridStickerSet);
		
		contentMedia = (LinearLayout)findViewById(R.id.contentMedia);
		imgMedia = (ImageView)findViewById(R.id.imgMedia);
		tvCancel = (TextView)findViewById(R.id.tvCancel);
		
		//STATUS
		contentStatus = (LinearLayout)findViewById(R.id.contentStatus);
		imgStatus = (ImageView)findViewById(R.id.imgStatus);
		tvStatus = (TextView)findViewById(R.id.tvStatus);
		
		// Each sticker-set tab is 72dp square in pixels, converted by GetPixelFromDips as
		// dp*density+0.5 truncated; at density 1.5 that is (int)108.5 = 108.
		int padding2 = GetPixelFromDips((float) 72);
		int padding3 = GetPixelFromDips((float) 72);
		
		final HorizontalScrollView horScr = (HorizontalScrollView)findViewById(R.id.horScr);
		// The strip is one tab wide per sticker set; with 5 sets at 108 px each it is 540 px wide
		// and 108 px high.
		FrameLayout.LayoutParams paramsHori = new FrameLayout.LayoutParams(padding2*StickerUtil.STICKER_SETS(getApplicationContext()).size(), padding3);
		gridStickerSet.setLayoutParams(paramsHori);
		
		//CHECK HEIGHT SAVE
		if(LibUserLogin.GetKeyboardHeight(getApplicationContext())!=0){
			// Runs only when a keyboard height was saved earlier, so the image and sticker panels
			// take the keyboard's size before the keyboard has appeared in this session.
			tvPageHeader.setFocusable(true);
			tvPageHeader.setFocusableInTouchMode(true);
			
			// The panel height is the saved keyboard height minus the status bar; for example, 800
			// - 50 = 750 px.
			LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LibUserLogin.GetKeyboardHeight(getApplicationContext())-getStatusBarHeight());
			contentImage.setLayoutParams(paramsLinear);	
			contentSticker.setLayoutParams(paramsLinear);
		}
		
		final LinearLayout activityRootView = (LinearLayout)findViewById(R.id.layout_main);
		// Measures how much of the root view is covered by the soft keyboard, and hides both
		// panels while the keyboard is up so they do not stack under it.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
		    new ViewTreeObserver.OnGlobalLayoutListener() {
		        @Override
		        public void onGlobalLayout() {
		            Rect r = new Rect();
		            activityRootView.getWindowVisibleDisplayFrame(r);
		            // Root height minus the visible frame height; with a 1920 px root and a
		            // visible frame of 1100 px the difference is 820 and is treated as keyboard.
		            int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
		            heightKeyboard = heightDiff;
			        // Differences of 100 px or less are treated as system bars rather than a
			        // keyboard.
			        if (heightDiff > 100) { 
			        	contentImage.setVisibility(View.GONE);
						contentSticker.setVisibility(View.GONE);
			        }
		        }
		    });
		
		// A second measurement, comparing the root view with the activity layout, saves the
		// keyboard height and resizes the panels to match it.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){  
	         @Override  
	         public void onGlobalLayout() {   
	        	 // Root view height minus this layout's height; the 150 px threshold separates a
	        	 // keyboard from bars.
	        	 final int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();  
	             if(heightDiff > 150){ //check if the KeyBoard is shown  
	            	 // Persisted so that later launches can size the panels before the keyboard
	            	 // opens (see the GetKeyboardHeight check above).
	            	 LibUserLogin.SetKeyboardHeight(getApplicationContext(), heightDiff);
	            	 LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(
	         				LinearLayout.LayoutParams.MATCH_PARENT, heightDiff-getStatusBarHeight());
	         		 contentImage.setLayoutParams(paramsLinear);
	         		 contentSticker.setLayoutParams(paramsLinear);
	             }  
	         }  
	    }); 
		
		// Shows the send button once the text is non-empty and attaches doPost as its click
		// handler; this watcher does not hide the button again.
		etTextMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String txtReview = s.toString();
				// The check runs on every text change, so the button appears at the first typed
				// character.
				if(!txtReview.toString().equals("")){
					btnChat.setVisibility(View.VISIBLE);
				}
				
				btnChat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doPost(v);
					}
				});
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		// The list view inside the pull-to-refresh wrapper is what receives adapters, footers and
		// scroll callbacks.
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.mPullRefreshListView);
		gListOrder = mPullRefreshListView.getRefreshableView();
		gListOrder.setSelector(android.R.color.transparent);
		gListOrder.setVerticalScrollBarEnabled(false);
		mPullRefreshListView.onRefreshComplete();
		// Empty-state header, inflated so that setLayoutByReview and FBPostListener can remove it
		// from the list once rows exist.
		header_no_review_ListView = getLayoutInflater().inflate(R.layout.bz_header_no_review, null);
		TextView tvInfo = (TextView)header_no_review_ListView.findViewById(R.id.tvInfo);
		// Footer view that the load-more thread attaches and setLayoutByReview removes.
		footerListView = getLayoutInflater().inflate(R.layout.bz_wall_list_footer, null);
		
		
		// When the item of listview press
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one to map the clicked list position onto gMarketReviews, treating
				// position 0 as a row in front of the first review.
				CampaignReview marketReview = gMarketReviews.get(position-1);
				//PROCESS - CLICK ON ITEM LIST
				Intent intent = new Intent(getApplicationContext(), MarketReviewOfReviewActivity.class);
				intent.putExtra("Campaign", paramCampaign);
				intent.putExtra("MarketReview", marketReview);
				intent.putExtra("type", strType);
				startActivityForResult(intent, RC_REVIEW_OF_REVIEW); 
			}
		});
		
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull starts a full reload through loadMarketReview(false), which replaces the
				// list when the response arrives.
				doRefresh(null);	
			}
		});
        
		// Loads the next page when the last visible row is the last row in the list and no request
		// is already running.
		gListOrder.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				final int lastItem = firstVisibleItem + visibleItemCount;
			    // For example, firstVisibleItem 10 plus 5 visible rows equals a total of 15, so
			    // the bottom has been reached.
			    if(lastItem == totalItemCount) {
			        try{
						// These unsynchronized reads only filter calls; loadMarketReview rechecks
						// gLoading under a lock, so a second trigger is logged rather than sent.
						if(!gLoading && gIsHaveMoreData){
							Runnable load = new Runnable() {
								@Override
								public void run() {
									runOnUiThread(new Runnable(){
										@Override
										public void run(){
											// addFooterView must run on the UI thread, and the
											// count check avoids adding the footer twice.
											if(gListOrder.getFooterViewsCount() == 0){
												gListOrder.addFooterView(footerListView);
											}
										}
									});
						
									// Runs on the background thread; loadMarketReview only builds
									// the URL and hands the request to HttpCall.
									loadMarketReview(true);
								}
							}; 
							// Named background thread that exists only to start the load-more
							// request.
							Thread thread = new Thread(null, load, "MagentoBackground");
							thread.start();
						}
			        }catch(Exception ex){
			        	LogUtil.LogI("sampleapp.MarketReview", "Error While Load More Wall Stream...:"+ex.getMessage());
			        }
			    }
			}
		});
		
	}

	private void setLayoutByCatch(){
		//SET - LAYOUT BY CATCH FILE
		String catch_MarketReview = LocalFileHelper.readCatchFromSD("HelpCenter", getApplicationContext());
		// While gMarketReviews is still empty, rows from the "HelpCenter" cache file are appended
		// to it. The fresh request made in both branches replaces the whole list when it returns 200.
		if(!catch_MarketReview.equals("") && gMarketReviews.isEmpty()){
			// Cached rows are merged only while the in-memory list is empty, which avoids
			// duplicating rows on later resumes; readCatchFromSD's result is compared with equals,
			// so it must not be null.
			try{
				JSONArray jsonArray = new JSONArray(catch_MarketReview);
				// A bad row is logged and skipped, while a file that is not a JSON array drops all
				// cached rows; nothing here rebinds the adapter, so cached rows show once
				// setLayoutByReview runs.
				for (int i=0; i < jsonArray.length(); i++) {
					try {
						JSONObject json_market_review = jsonArray.getJSONObject(i);
						gMarketReviews.add(new CampaignReview(json_market_review));
					}catch (JSONException e) {
						LogUtil.LogI("sampleapp.MarketReview", "(GetMarketReviewRequestListener|onComplete|for|JSONException):"+e.getMessage());
					}
				}
			}catch(Exception ex){
				LogUtil.LogI("sampleapp.MarketReview", "(initialLayoutByCatch|step1):"+ex.getMessage());
			}
			// Both branches request a fresh first page, whose 200 response replaces the whole
			// list.
			loadMarketReview(false);
		}else{
			loadMarketReview(false);
		}
	}
	
	/**
	 * Binds gMarketReviews to the list. An append only notifies the current adapter, while a full
	 * load builds a new adapter because the list object may have been replaced.
	 */
	private void setLayoutByReview(boolean pLoadMore){
		//SET - LAYOUT BY REVIEW
		try{
			// Appends reuse gAdapter, which exists because a load-more is only possible after a
			// full response set gIsHaveMoreData; if gAdapter is null, the catch below clears the
			// adapter.
			if(pLoadMore){
				//NOTIFY
				gAdapter.notifyDataSetChanged();
			}else{
				// Built on the current list object, so later in-place adds only need
				// notifyDataSetChanged.
				gAdapter = new MarketReviewAdapter(gMarketReviews);
				
				// Rows exist: the empty-state header is removed if attached and the adapter is
				// set; with no rows the list gets a null adapter.
				if(gMarketReviews!=null && gMarketReviews.size()>0){
					//REMOVE
					try{
						if(header_no_review_ListView!=null){
							// Wrapped in its own try so that a header-removal failure does not
							// stop the adapter from being set.
							gListOrder.removeHeaderView(header_no_review_ListView);
						}
					}catch(Exception ex){
					}
					//ADD
					gListOrder.setAdapter(gAdapter);
				}else{
					gListOrder.setAdapter(null);
				
				}
				
			}
			
			// The status panel mirrors emptiness on both paths, so an append that leaves the list
			// empty still shows "No data available".
			if(gMarketReviews.size() == 0){
				contentStatus.setVisibility(View.VISIBLE);
				tvStatus.setText("No data available");
				imgStatus.setImageResource(R.drawable.bz_empty_photo);
			}else{
				contentStatus.setVisibility(View.GONE);
			}
			
			//REMOVE - FOOTER 
			gListOrder.removeFooterView(footerListView);			
		}catch(Exception ex){
			// On any failure the list is left without an adapter rather than bound to a partly
			// updated one.
			LogUtil.LogI("sampleapp.MarketReview", "Error While Load Market Review...:"+ex.getMessage());
			gListOrder.setAdapter(null);
		}
	}
	/**
	 * Starts one list request at a time. It checks and sets gLoading together, builds the page
	 * URL, and leaves the result to GetMarketReviewRequestListener, which also clears the flag.
	 */
	private void loadMarketReview(boolean pLoadMore) {
		boolean busy;
		// Checking and setting the flag under one lock stops the scroll thread and the UI thread
		// from both sending a request.
		synchronized(this){
			busy = gLoading;
			gLoading = true;
		}
		// A busy call returns without a request and leaves gLoading set for the running request to
		// clear.
		if(busy){
			LogUtil.LogI("sampleapp.MarketReview","loadMarketReview --> can not load, because the current loading is not finish...");
		}else{
			
			// The user id is prefixed with "f-", and the token and format=json are query
			// parameters.
			String url = LibConst.API_URL_BUZZEBEES + "api/buzz/f-"+ LibUserLogin.GetUserId(getApplicationContext()) + "/list?token="+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext()) +"&format=json";
			if(pLoadMore){
				// Paging starts after the last loaded row; with 20 rows, the RowKey of index 19 is
				// sent as lastRowKey. With no rows, the first page is fetched and appended.
				if(gMarketReviews.size()>0){
					url = url + "&lastRowKey=" + gMarketReviews.get(gMarketReviews.size()-1).RowKey;
				}
			}
			LogUtil.LogI("sampleapp.MarketReview", "loadMarketReview --> "+ url);
			HttpCall.RQ_GET(url, new GetMarketReviewRequestListener(pLoadMore), null);
		}
	}

	/**
	 * Handles the four RESULT_OK returns (post screen, single review, gallery pick and camera
	 * capture); any other result is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == RC_REVIEW_POST) {
			try{
				String response_text = data.getStringExtra("response_text");
				//PROCESS RESPONSE 
				if(response_text!=null && !response_text.equals("")){
					// Any non-empty response from the post screen triggers a full reload, so the
					// new post arrives through the normal list path.
					doRefresh(null);
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						try {
							jsonRoot.getJSONObject("buzzebees");
						} catch (Exception ex) {
							
						}
					} catch (JSONException e) {
						LogUtil.LogI("sampleapp.wall4","(JSONException|ProcessActionLikeListener|onComplete):"+ e.getMessage());
					}
				}
			}catch(Exception ex){
				Log.e(LOGCAT, "Error while back from review post:"+ex.getMessage());
			}
		}else if (resultCode == Activity.RESULT_OK && requestCode == RC_REVIEW_OF_REVIEW) {
			// The single-review screen returns its updated review under "review"; its counts are
			// copied onto the matching row.
			try{
				LogUtil.LogI(TAG, "Back from review of review.");
				CampaignReview marketReview = (CampaignReview)data.getSerializableExtra("review");
				if(marketReview!=null){
					LogUtil.LogI(TAG, "Found review:"+marketReview.CommentCount);
					
					// Matches by BuzzKey and copies only CommentCount and Likes, stopping at the
					// first match; a review not in the list changes nothing.
					for(int j=0; j<gMarketReviews.size(); j++){
						CampaignReview reviewBinding = gMarketReviews.get(j);
						if(reviewBinding.BuzzKey.equals(marketReview.BuzzKey)){
							//SWAP
							reviewBinding.CommentCount = marketReview.CommentCount;
							reviewBinding.Likes = marketReview.Likes;
							LogUtil.LogI(TAG, "Swap object...");
							gAdapter.notifyDataSetChanged();
							break;
						}
					}
				}else{
					LogUtil.LogI(TAG, "Not found review!");
				}
			}catch(Exception ex){
				Log.e(TAG, "Error while back from review of review:"+ex.getMessage());
			}
		}else if (resultCode == Activity.RESULT_OK && requestCode == RC_BrowseImage) {
			// The picked image's content Uri is kept in gPostData even when decoding fails below.
			gPostData.gPhotoUri = data.getData();
			
			// Resolves the content Uri to a file path through the DATA column; a null cursor, no
			// row or a missing column leaves filePath null.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(gPostData.gPhotoUri, filePathColumn, null, null, null);
			String filePath = null;
			if(cursor!=null){
				if(cursor.moveToFirst()){
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if(columnIndex>=0) filePath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
			// Utils.showImage returning null (for example, for a null path) leads to the "check
			// your picture" toast and no attachment change.
			Bitmap bmp = Utils.showImage(filePath);
			if(bmp==null){
				showToast(getString(R.string.post_check_your_picture));
			}else{
				//CHECK
				if(gPostData!=null && gPostData.gBitmapImage!=null){
					if(gPostData.gBitmapImage.isRecycled()){
						gPostData.gBitmapImage.recycle();
					}
					gPostData.gBitmapImage = null;
				}
				
				// The new bitmap becomes the attachment that doPost checks to choose the
				// queued-upload path.
				gPostData.gBitmapImage = bmp;
				if(imgMedia!=null){
					imgMedia.setImageBitmap(null);
				}
				imgMedia.setImageBitmap(bmp);
				contentMedia.setVisibility(View.VISIBLE);
				// Clearing the tag drops any chosen sticker, so a photo and a sticker are not sent
				// together.
				imgMedia.setTag(null);
				
				if(bmp!=null && bmp.isRecycled()){
					bmp.recycle();
				}
			}
		}else if (resultCode == Activity.RESULT_OK && requestCode == RC_TakePhoto) {
			//RECYCLE - IMAGE
			Bitmap bitmap = Utils.showImage(gPostData.gPath);  
			// The camera writes to gPostData.gPath set in takePicture; if no bitmap can be read
			// from it, any previous attachment is dropped.
			if(bitmap==null){
				if(gPostData!=null && gPostData.gBitmapImage!=null){
					if(gPostData.gBitmapImage.isRecycled()){
						gPostData.gBitmapImage.recycle();
					}
					gPostData.gBitmapImage = null;
				}
			}else{
				//CHECK
				if(gPostData!=null && gPostData.gBitmapImage!=null){
					if(gPostData.gBitmapImage.isRecycled()){
						gPostData.gBitmapImage.recycle();
					}
					gPostData.gBitmapImage = null;
				}
				
				//REFRESH
				gPostData.gBitmapImage = bitmap;
				if(imgMedia!=null){
					imgMedia.setImageBitmap(null);
				}
				imgMedia.setImageBitmap(bitmap);
				contentMedia.setVisibility(View.VISIBLE);
				imgMedia.setTag(null);
				
				if(bitmap!=null && bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
		}
	}
	
	//OPEN-STICKER
	public void openSticker(View v) {

		//HIDE - KEYBOARD
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard first; the panel is then shown after 50 ms, because while the
		// keyboard is still measured as open the first layout listener in initialLayout hides both
		// panels again.
		imm.hideSoftInputFromWindow(etTextMessage.getWindowToken(), 0);
		
		// Only one of the two panels is visible at a time; openImage mirrors this.
		gHandler.postDelayed(new Runnable() {
            public void run() {
            	contentSticker.setVisibility(View.VISIBLE);
        		contentImage.setVisibility(View.GONE);
            } 
        }, 50);
	}
	
	//OPEN-IMAGE
	public void openImage(View v) {
		
		//HIDE - KEYBOARD
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Same keyboard-then-panel sequence as openSticker, with the image panel shown instead.
		imm.hideSoftInputFromWindow(etTextMessage.getWindowToken(), 0);
		
		gHandler.postDelayed(new Runnable() {
            public void run() {
            	contentSticker.setVisibility(View.GONE);
        		contentImage.setVisibility(View.VISIBLE);
            } 
        }, 50);
	}
		

	
	//******************************************************
	//			OPEN GALLERY
	//******************************************************
	public void openGallery(View v){
		// Sets the media mode on gPostData before and after launching the picker; the result
		// arrives in onActivityResult under RC_BrowseImage.
		gPostData.gModeMedia = 12;
		
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, RC_BrowseImage);
		gPostData.gModeMedia = 12;
	}
	//******************************************************
	
	
	//******************************************************
	//			TAKE PICTURE
	//******************************************************
	public void takePicture(View v){
		//SET - MODE
		gPostData.gModeMedia = 12;
		
		// create Intent to take a picture and return control to the calling application
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// create a file to save the image
		gFileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); 
		// A null Uri means getOutputMediaFile could not create the folder or failed, so the user
		// is told to check the memory card and no camera is started.
		if(gFileUri==null || gFileUri.equals("")){
			//SHOW - TOAST
			showToast(getString(R.string.post_check_your_memory_card));
		}else{
			//SET - DATA
			gPostData.gPhotoUri = gFileUri;
			// mediaFile and path were set as side effects of the getOutputMediaFileUri call just
			// above and are copied before another call can change them.
			gPostData.gMediaFile = mediaFile;
			gPostData.gPath = path;
			
			// The camera writes the full image to this file, which the RC_TakePhoto branch reads
			// back through gPath.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, gFileUri);  // set the image file name
			startActivityForResult(intent, RC_TakePhoto);
			
			//SET - MODE
			gPostData.gModeMedia = 11;
		}
	}
	//******************************************************
	
	
	
	//******************************************************
	//			DELETE MEDIA
	//******************************************************
	public void deleteMedia(View v){
		// Drops the attached bitmap and photo Uri; it takes a null view because the post paths
		// call it directly to reset the composer.
		if(gPostData!=null){
			if(gPostData.gBitmapImage!=null){
				if(gPostData.gBitmapImage.isRecycled()){
					gPostData.gBitmapImage.recycle();
				}
				gPostData.gBitmapImage = null;
			}
			if(gPostData.gPhotoUri != null){
				gPostData.gPhotoUri = null;
			}
		}
		
		// Resets the preview to the placeholder, clears the sticker tag and hides the media bar.
		if(imgMedia!=null){
			BBUtil.setImageResource(imgMedia, R.drawable.t1_1, getApplicationContext());
			imgMedia.setTag(null);
			contentMedia.setVisibility(View.GONE);
		}
	
	}
	//******************************************************
	    
	
	
	// Create a file Uri for saving an image or video
    private static Uri getOutputMediaFileUri(int type){
    	// Wraps the file from getOutputMediaFile in a file Uri, or returns null when no file was
    	// produced.
    	File mediaFile2 = getOutputMediaFile(type);
    	if(mediaFile2 != null){
    		return Uri.fromFile(mediaFile2);
    	}else{
    		return null;
    	}
        
    }
    
    /**
     * Builds the output file under the public Pictures/SampleApp folder, creating the folder if
     * needed. The name comes from the current time to the second, and any exception yields null.
     */
    private static File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
    	File file = null;
    	try{
	        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	                  Environment.DIRECTORY_PICTURES), "SampleApp");
	        // This location works best if you want the created images to be shared
	        // between applications and persist after your app has been uninstalled.
	 
	        // Create the storage directory if it does not exist
	        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
	 
	            // Create a media file name
	            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	            // Only the image branch also sets the static path that takePicture copies; the
	            // video branch sets only mediaFile.
	            if (type == MEDIA_TYPE_IMAGE){
	            	path = mediaStorageDir.getPath() + File.separator + 
	            			"BB_" + "IMG_"+ timeStamp + ".jpg";
	            	
	            	mediaFile = new File(mediaStorageDir.getPath() + File.separator + 
		            			"BB_" + "IMG_"+ timeStamp + ".jpg");
	            } else if(type == MEDIA_TYPE_VIDEO) {
	            	mediaFile = new File(mediaStorageDir.getPath() + File.separator + 
	            			"VID_"+ timeStamp + ".mp4");
	            } else {
	                // An unknown type returns null without changing mediaFile or path.
	                return null;
	            }
	            file = mediaFile;
	        }
    	}catch (Exception e) {
			e.printStackTrace();
		}
        // Stays null when the folder cannot be created or an exception was thrown.
        return file;
    }

	/**
	 * The first Back closes an open sticker panel, then an open image panel, and only a Back with
	 * both closed leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		
		if(contentSticker.getVisibility() == View.VISIBLE){
			contentSticker.setVisibility(View.GONE);
		}else if(contentImage.getVisibility() == View.VISIBLE){
			contentImage.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

	public void doBack(View v) {
		finish();
	}
	
	/**
	 * Starts a full reload; it does nothing if a request is already running.
	 */
	public void doRefresh(View v) {
		loadMarketReview(false);
	}
	
	/**
	 * Opens the post screen with the current campaign; its result is handled in the RC_REVIEW_POST
	 * branch of onActivityResult.
	 */
	public void doPostMarketReview(View v) {
		
		//OPEN - POST PAGE
		Intent intent = new Intent(getApplicationContext(), CampaignPostActivity.class);
		intent.putExtra("campaign", paramCampaign);
		startActivityForResult(intent, RC_REVIEW_POST);
	}
	
	
	//====================================================================
		//					LIKE
		//====================================================================
		public void doLikeAnimation(View v){
			// The tapped view's tag carries the row's review together with its like icon and count
			// views.
			final TagLikeCampaignReview tagLike = (TagLikeCampaignReview)v.getTag();
			final boolean isLike;
			// isLike is the opposite of the current state and is captured before processLikeAction
			// flips IsLiked.
			if(tagLike.campaignReview.IsLiked){
				isLike = false;
			}else{
				isLike = true;
			}
			
			// Liking plays a two-step animation and sends the request between the steps, while
			// unliking toggles and sends at once with no animation.
			if(!tagLike.campaignReview.IsLiked){
				final ImageView layoutLike = tagLike.imgLike;
				final boolean result = isLike;
				

				//ANIMATION - STEP - 1
				final Animation likeClickAnimation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bz_like_review_step_1);
				// Step one runs 400 ms and keeps its final frame; the icon is disabled meanwhile
				// so it cannot be tapped twice.
				likeClickAnimation1.setFillEnabled(true);
				likeClickAnimation1.setFillAfter(true);
				likeClickAnimation1.setDuration(400);
				layoutLike.startAnimation(likeClickAnimation1);
				
				likeClickAnimation1.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
						//HIDE - CONTENT
						layoutLike.setEnabled(false);
					}
					@Override
					public void onAnimationRepeat(Animation animation) { }
					// The local toggle and the request start only after step one ends, then a 100
					// ms second step re-enables the icon.
					@Override
					public void onAnimationEnd(Animation animation) {
						//ANIMATION - STEP - 2
						processLikeAction(tagLike);
						// Uses the value captured before the toggle; reading IsLiked here would
						// give the already-flipped state.
						doLike(result, tagLike);
						
						final Animation likeClickAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bz_like_review_step_2);
						likeClickAnimation2.setFillEnabled(true);
						likeClickAnimation2.setFillAfter(true);
						likeClickAnimation2.setDuration(100);
						layoutLike.startAnimation(likeClickAnimation2);
						
						likeClickAnimation2.setAnimationListener(new Animation.AnimationListener(){
							@Override
							public void onAnimationStart(Animation animation) { }
							@Override
							public void onAnimationRepeat(Animation animation) { }
							@Override
							public void onAnimationEnd(Animation animation) {
								//SHOW - CONTENT
								layoutLike.setEnabled(true);
							}
						});
					}
				});
				
			}else{
				// Unlike path: the local state flips immediately and the delete request follows
				// through doLike.
				processLikeAction(tagLike);
				doLike(isLike, tagLike);
			}
		}
		
		/**
		 * Flips the row's liked state and count and redraws the icon and the count. It is used
		 * both for the optimistic change and for rolling it back after a failed request.
		 */
		private void processLikeAction(final TagLikeCampaignReview pTagLike){
			// Forced onto the UI thread because the like listener calls it from HTTP callbacks to
			// roll back.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(pTagLike.campaignReview.IsLiked){
						pTagLike.campaignReview.Likes--;
						pTagLike.campaignReview.IsLiked = false;
					}else{
						pTagLike.campaignReview.Likes++;
						pTagLike.campaignReview.IsLiked = true;
					}
					// The count never goes below 0; for example, Likes 0 on a liked row becomes 0,
					// not -1.
					if(pTagLike.campaignReview.Likes<0){
						pTagLike.campaignReview.Likes = 0;
					}
					// Example: 5 likes, not liked, becomes 6 and liked, shown through
					// BBUtil.formatK.
					pTagLike.tvLike.setText(BBUtil.formatK(pTagLike.campaignReview.Likes));
					if(pTagLike.campaignReview.IsLiked){
						pTagLike.imgLike.setImageResource(R.drawable.bz_detail_liked);
					}else{
						pTagLike.imgLike.setImageResource(R.drawable.bz_detail_like);
					}
				}
			});
		}
		
		//====================================================================
		//					SEE MORE
		//====================================================================
		public void doSeeMore(View v){
			// The "see more" view's tag is the row position set in getView.
			try{
				int position = (Integer)v.getTag();
				CampaignReview marketReview = gMarketReviews.get(position);
			
				// getView shows the full message when this flag is set and hides the "see more"
				// link.
				marketReview.is_text_show_all = true;
				gAdapter.notifyDataSetChanged();
			}catch(Exception ex){
				LogUtil.LogI("sampleapp.MarketReview", "(Exception|doSeeMore):"+ex.getMessage());
			}
		}
		
		
		//====================================================================
		//					REVIEW OF REVIEW
		//====================================================================
		public void doReviewOfReview(View v){
			// Uses the tag position directly with no offset and, unlike the row click, does not
			// forward "type".
			try{
				int position = (Integer)v.getTag();
				final CampaignReview marketReview = gMarketReviews.get(position);
				
				//PROCESS - CLICK ON ITEM LIST
				Intent intent = new Intent(getApplicationContext(), MarketReviewOfReviewActivity.class);
				intent.putExtra("Campaign", paramCampaign);
				intent.putExtra("MarketReview", marketReview);
				startActivityForResult(intent, RC_REVIEW_OF_REVIEW); 
				
			}catch(Exception ex){
				LogUtil.LogI(TAG, "(Exception|doReviewOfReview):"+ex.getMessage());
			}
		}
		
	//**************************
	//		LIKE
	//**************************
	public void doLike(final boolean isLike, final TagLikeCampaignReview tagLike) {
		
		//HANDLER
		gHandler.postDelayed(new Runnable() {
            // Runs 100 ms after the call; ProcessActionLikeListener also calls doLike for each
            // retry.
            public void run() {
            	actionLike(isLike, tagLike);
            } 
        }, 100);
	}
	
	/**
	 * Sends like or unlike for a row's BuzzKey; both go as POST, and unlike adds method=delete.
	 */
	private void actionLike(boolean isLike, TagLikeCampaignReview tagLike){
		// isLike true means the user is adding a like.
		if(isLike){
			String url = LibConst.API_URL_BUZZEBEES + "api/buzz/" + tagLike.campaignReview.BuzzKey + "/like?token="+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
			HttpCall.RQ_POST(url, null, new ProcessActionLikeListener(isLike, tagLike), null);
		}else{
			String url = LibConst.API_URL_BUZZEBEES + "api/buzz/" + tagLike.campaignReview.BuzzKey + "/like?method=delete&token="+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
			HttpCall.RQ_POST(url, null, new ProcessActionLikeListener(isLike, tagLike), null);
		}
	}
		
	/**
	 * The Class GetMarketReviewRequestListener.
	 */
	private class GetMarketReviewRequestListener extends HttpRQListener {
		/**
		 * Whether this response appends a page (true) or replaces the list (false).
		 */
		private boolean gLoadMore;
		public GetMarketReviewRequestListener(boolean pLoadMore){
			gLoadMore = pLoadMore;
		}
		
		/**
		 * Called when the review list request is complete. If the response is OK,
		 * it parses the JSON array of reviews and reloads them into the adapter,
		 * otherwise it shows an error message.
		 * 
		 * @param response_code the response_code
		 * @param response_text the response_text
		 * @param state the state
		 */
		@Override
		public void onComplete(int response_code, String response_text,
				Object state) {
			// The JSON is parsed on the callback thread, while the list changes run on the UI
			// thread where the adapter reads them.
			if (response_code == 200) {
				try {
					// A body that is not a JSON array is only logged; the list and gIsHaveMoreData
					// stay unchanged.
					final JSONArray jsonArray = new JSONArray(response_text);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//SET - DATA
							if(!gLoadMore){
								// A full load replaces the list object, which is why
								// setLayoutByReview(false) then builds a new adapter.
								gMarketReviews = new ArrayList<CampaignReview>();
							}
							// Becomes true if any row parsed; a page of [] or of only bad rows
							// stops further paging.
							boolean isFoundStream = false;
							for (int i=0; i < jsonArray.length(); i++) {
								try {
									JSONObject json_market_review = jsonArray.getJSONObject(i);
									gMarketReviews.add(new CampaignReview(json_market_review));
									isFoundStream = true;
								}catch (JSONException e) {
									LogUtil.LogI("sampleapp.MarketReview", "(GetMarketReviewRequestListener|onComplete|for|JSONException):"+e.getMessage());
								}
							}
							if(isFoundStream){
								gIsHaveMoreData = true;
								LogUtil.LogI("sampleapp.MarketReview", "gIsHaveMoreData = true;");
							}else{
								gIsHaveMoreData = false;
								LogUtil.LogI("sampleapp.MarketReview", "gIsHaveMoreData = false;");
							}
							
							//SET - ADAPTER
							setLayoutByReview(gLoadMore);
						}
					});
				} catch (JSONException e) {
					LogUtil.LogI("sampleapp.MarketReview","(JSONException|GetMarketReviewRequestListener|onComplete): "+ e.getMessage());
				}
			} else {
				// Non-200 answers only show a toast; the refresh spinner and gLoading are still
				// reset below.
				showToast("Connection Error!");
			}
			
			// The pull-to-refresh spinner is closed one second later in every outcome.
			gHandler.postDelayed(new Runnable() {
	            public void run() {
	            	mPullRefreshListView.onRefreshComplete();
	            }
	        }, 1000);
			
			// Cleared last on the UI thread, after the queued UI update, on success and failure alike.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gLoading = false;
				}
			});
		}
	}
	
	/**
	 * The Class ProcessActionLikeListener.
	 */
	public class ProcessActionLikeListener extends HttpRQListener {
		/**
		 * The direction of the request this listener handles; it chooses between retrying and
		 * rolling back on failure.
		 */
		private boolean gIsLike;
		/**
		 * The row's tag, shared with doLikeAnimation, so a rollback or retry acts on the same
		 * review and views.
		 */
		private TagLikeCampaignReview gTagLike;
		public ProcessActionLikeListener(boolean isLike, TagLikeCampaignReview tagLike){
			gIsLike = isLike;
			gTagLike = tagLike;
		}
		
		/**
		 * This function is called when http request is done.
		 * 
		 * @param response_code the response_code
		 * @param response_text the response_text
		 * @param state the state
		 */
		@Override
		public void onComplete(int response_code, String response_text, Object state) {
			LogUtil.LogI("sampleapp.MarketReview","(ProcessActionLikeListener|onComplete)response={"+ response_code + "}:" + response_text);
			// On success the optimistic local change stands; the body is only parsed, and nothing
			// else changes.
			if (response_code == 200) {
				//CHECK STATUS
				if(response_text.equals("true")){
				}else{
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						boolean result = JsonUtil.getBoolean(jsonRoot, "result");
						try{
							jsonRoot.getJSONObject("buzzebees");
						}catch (Exception ex) {
							
						}
					} catch (JSONException e) {
						LogUtil.LogI("sampleapp.wall4","(JSONException|ProcessActionLikeListener|onComplete):" + e.getMessage());
					}
				}
			} else {
				// Only failed likes are retried; a failed unlike is rolled back at once.
				if(gIsLike){
					// An error body with "OAuthException" (found past index 0) is treated as no
					// permission, and the like is undone without a retry.
					if(response_text.indexOf("OAuthException")>0){
						showToast("You don't have permission to like this post!");
						processLikeAction(gTagLike);
					}else{
						// Each failure increments retry_count and re-sends; starting from 0, the
						// request is tried five times before the rollback and the error toast.
						if(gTagLike.retry_count>3){
							showToast("Review Like Error!");
							processLikeAction(gTagLike);
						}else{
							gTagLike.retry_count++;
							doLike(gIsLike, gTagLike);
						}
					}
				}else{
					showToast("Review UnLike Error!");
					processLikeAction(gTagLike);
				}
			}
		}
	}
			
			//GET - CAMPAIGN - REQUEST - LISTENER
			public class GetCampaignListener extends HttpRQListener {
	
				/**
				 * Builds a Campaign from a 200 response, stores it and reloads the list; a parse
				 * failure or another code only shows the toast.
				 */
				@Override
				public void onComplete(int response_code, final String response_text,Object state) {
					if(response_code==200){
						try{
							JSONObject jsonRoot = new JSONObject(response_text);
							Campaign campaign = new Campaign(jsonRoot);
							// Replaces the campaign that later row clicks and posts forward.
							paramCampaign = campaign;
							
							//SET - DATA BY CATCH
							setLayoutByCatch();
						}catch(Exception ex){
							showToast("Can not open campaign review at this time, please try again later...");
						}
					}else{
						showToast("Can not open campaign review at this time, please try again later...");
					}
	
				}
			}
			
			
			/**
			 * List adapter over the list it was built with; setLayoutByReview swaps in a new
			 * instance when gMarketReviews is replaced.
			 */
			class MarketReviewAdapter extends BaseAdapter {
				private ArrayList<CampaignReview> data;

				public MarketReviewAdapter(ArrayList<CampaignReview> data) {
					this.data = data;
				}

				@Override
				public int getCount() {
					return data.size();
				}

				/**
				 * Returns the position rather than the review; callers index gMarketReviews
				 * themselves.
				 */
				@Override
				public Object getItem(int position) {
					return position;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					View view = convertView;
					
					final CampaignReview review = data.get(position);
					
					ViewHolderMarketReviewRow holder;
					// Inflates a row when there is no reused view or it carries no holder,
					// otherwise reuses the holder's views.
					if (convertView==null || view.getTag()==null) {
						LayoutInflater inflater = getLayoutInflater();
						view = inflater.inflate(R.layout.bz_campaign_ask_row, parent, false);
						 
						holder = new ViewHolderMarketReviewRow();
						bindLayout(view, holder);
						view.setTag(holder);
					} else {
						holder = (ViewHolderMarketReviewRow)view.getTag();
					}
					
					//SET - IMAGE
					boolean isPhotoLayout = false;
					// ImageUrl must be non-null; an empty string selects the layout without a
					// photo.
					if(!review.ImageUrl.equals("")){
						isPhotoLayout = true;
					}
					if(isPhotoLayout){
						holder.imgPhotoSmart.setVisibility(View.VISIBLE);
						holder.contentPhotoSmart.setVisibility(View.VISIBLE);
					}else{
						holder.imgPhotoSmart.setVisibility(View.GONE);
						holder.contentPhotoSmart.setVisibility(View.GONE);
					}
					
					//IMAGE
					String profile_src = LibConst.API_URL_BUZZEBEES + "api/profile/"+ review.UserId +"/picture?type=large";
					mImageFetcher.loadImage(profile_src, holder.imgProfile, null, R.drawable.bz_image_profile_fb_m, false);
					// Recycled views get their position re-stamped on every bind.
					holder.imgProfile.setTag(position);
					holder.tvDisplayName.setText(review.Name);
					
					if(isPhotoLayout){
						String imageUrl = review.ImageUrl;
						mImageFetcher.loadImage(imageUrl, holder.imgPhotoSmart, holder.progressBarLoadingIcon, R.drawable.t1_1, false);
						holder.imgPhotoSmart.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								doViewPhotoSmart(review.ImageUrl);
							}
						});
					}else{
						// Clears the photo so a recycled row does not keep the previous row's
						// image.
						holder.imgPhotoSmart.setImageDrawable(null);
					}
					// Relative time text from BBUtil, with any "about " prefix removed.
					holder.tvCreateTime.setText(BBUtil.CDateToTime(review.CreatedTime, getApplicationContext()).replace("about ", ""));
					
					//MESSAGE
					if(!review.Message.equals("")){
						// Messages longer than 1000 characters get a trimmed copy plus "..." and a
						// "see more" link until doSeeMore sets is_text_show_all.
						review.text_show_all = review.Message;
						// A 1500-character message shows 1003 characters (1000 plus "...") until
						// expanded; a message of 1000 or fewer characters is marked as fully
						// shown.
						if(review.Message.length()>1000){
							review.text_show_trim = review.Message.substring(0,1000) + "...";
						}else{
							review.text_show_trim = review.Message;
							review.is_text_show_all = true;
						}
						if(review.is_text_show_all){
							holder.tvStatus.setText(review.text_show_all);
							holder.tvSeeMore.setVisibility(View.GONE);
						}else{
							holder.tvStatus.setText(review.text_show_trim);
							holder.tvSeeMore.setVisibility(View.VISIBLE);
						}
						holder.tvStatus.setVisibility(View.VISIBLE);
					}else{
						review.text_show_all = "";
						review.text_show_trim = "";
						holder.tvStatus.setText("");
						holder.tvStatus.setVisibility(View.GONE);
						holder.tvSeeMore.setVisibility(View.GONE);
					}
					// The position goes into the tag so that doSeeMore can find the review.
					holder.tvSeeMore.setTag(position);
					holder.tvSeeMore.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							doSeeMore(v);
						}
					});
					
					//LIKE = COMMENT  
					if(review.Likes<0){
						review.Likes = 0; 
					}
					
					holder.tvComment.setText(BBUtil.formatK(review.CommentCount));
					
					//CHECK - STICKER ICON
		            setMessageIcon(review.Sticker, holder.progressBarLoadingIcon, holder.imgCommentIcon);
					
					return view;
				}
				
				
				//CHECK - ICON
				@SuppressWarnings("deprecation")
				public boolean setMessageIcon(String message, ProgressBar progressBarLoadingIcon, ImageView imgReviewIcon){
		            // Shows the review's sticker image when the mapping has an entry for the key
		            // whose Text equals that key, and returns whether it is shown.
		            boolean result=true;
		            
		            // The lookup key is the review's Sticker value; an unknown key hides the icon
		            // and its progress bar.
		            Sticker sticker = StickerUtil.STICKERS_MAPPING(getApplicationContext()).get(message);
		            
		            LogUtil.LogI("DEV",
							"message= " + message);
		            
		            if(sticker!=null){
		            	if(message.equals(sticker.Text)){
		            		progressBarLoadingIcon.setVisibility(View.VISIBLE);
		            		mImageFetcher.loadImage(sticker.PictureUrl, imgReviewIcon, progressBarLoadingIcon, R.drawable.t1_1, true);
		                    imgReviewIcon.setVisibility(View.VISIBLE);
		            	}else{
		            		progressBarLoadingIcon.setVisibility(View.GONE);
		                    imgReviewIcon.setVisibility(View.GONE);
		                    result=false;
		            	}
		            }else{
		            	progressBarLoadingIcon.setVisibility(View.GONE);
	                    imgReviewIcon.setVisibility(View.GONE);
	                    result=false;
		            }
		            
		            return result;
		        }
				
				//==================================================
				//				VIEW - PHOTO - SMART
				//==================================================
				private void doViewPhotoSmart(String photo_src){
					// Opens the full-screen viewer for a photo URL; failures to start it are only
					// logged.
					try{
						Intent intent = new Intent(getBaseContext(), PhotoViewerActivity.class);
						intent.putExtra("image", photo_src); 
						startActivity(intent);
					}catch (Exception ex) {
						LogUtil.LogI("sampleapp.wall4", "(Exception|doViewPhotoSmart):"+ ex.getMessage());
					}
				}
				
				
				/**
				 * Row view references found once in bindLayout and kept in the row's tag.
				 */
				class ViewHolderMarketReviewRow {
					public ImageView imgProfile;
					public TextView tvDisplayName;
					public ImageView imgPhotoSmart;
					public ImageView imgCreateTime;
					public TextView tvCreateTime;
					public RelativeLayout layoutStatus;
					public TextView tvStatus;
					public TextView tvSeeMore;
					
		            public ProgressBar progressBarLoadingIcon;
		            public ImageView imgCommentIcon;
		            public LinearLayout contentReview;
		            public RelativeLayout contentPhotoSmart;
		            
		            public TextView tvComment;
				}
				
				/**
				 * Fills the holder from a freshly inflated bz_campaign_ask_row view.
				 */
				private void bindLayout(View v,ViewHolderMarketReviewRow holder){
					holder.imgProfile = (ImageView)v.findViewById(R.id.imgProfile);
					holder.tvDisplayName = (TextView)v.findViewById(R.id.tvDisplayName);
					holder.imgPhotoSmart = (ImageView)v.findViewById(R.id.imgPhotoSmart);
					holder.imgCreateTime = (ImageView)v.findViewById(R.id.imgCreateTime);
					holder.tvCreateTime = (TextView)v.findViewById(R.id.tvCreateTime);
					holder.layoutStatus = (RelativeLayout)v.findViewById(R.id.layoutStatus);
					holder.tvStatus = (TextView)v.findViewById(R.id.tvStatus);
					holder.tvSeeMore = (TextView)v.findViewById(R.id.tvSeeMore);
					
					holder.progressBarLoadingIcon = (ProgressBar)v.findViewById(R.id.progressBarLoadingIcon);
					holder.imgCommentIcon = (ImageView)v.findViewById(R.id.imgCommentIcon);
		            holder.contentReview = (LinearLayout)v.findViewById(R.id.contentReview);
		            holder.contentPhotoSmart = (RelativeLayout)v.findViewById(R.id.contentPhotoSmart);
		            
		            holder.tvComment = (TextView)v.findViewById(R.id.tvComment);
		            
				}
			}
			
		

	//********************************************************************************************************
	//					POST REVIEW
	//********************************************************************************************************
	public int GetPixelFromDips(float pixels) {
	    // Get the screen's density scale
	    final float scale = getResources().getDisplayMetrics().density;
	    // Convert the dps to pixels, based on density scale
	    return (int) (pixels * scale + 0.5f);
	}
	
	/**
	 * Looks up the platform "status_bar_height" dimension and returns 0 when it is not found; the
	 * result is subtracted from keyboard heights.
	 */
	public int getStatusBarHeight() {
	      int result = 0;
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}
	
	/**
	 * Sends the composer's content. Text is required, a sticker or picture is optional, and device
	 * details are appended. Without a picture it posts directly; with one, it queues the post
	 * through saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW.
	 */
	public void doPost(View v) {
		boolean isHaveDataPost = false;
		
		String stringComment = etTextMessage.getText().toString().trim();
		// Whitespace-only text counts as empty, so a sticker or photo alone is never sent.
		if(stringComment.length()==0){
			showToast(getString(R.string.post_require_text));
			return;
		}
		if(stringComment.length()!=0){
			isHaveDataPost = true;
		}
		
		//CHECK - STICKER
		Sticker sticker = (Sticker)imgMedia.getTag();
		// A sticker chosen in StickerAdapter is carried in imgMedia's tag.
		if(sticker != null){
			isHaveDataPost = true;
		}
		
		//CHECK - PICTURE
		boolean isHavePicture = false;
		// A bitmap attachment selects the queued-upload path below.
		if(gPostData!=null && gPostData.gBitmapImage!=null){
			isHaveDataPost = true;
			isHavePicture = true;
		}
		//DEVICE - INFO
		DeviceHelper deviceHelper = new DeviceHelper(getApplicationContext());
		String device_id = deviceHelper.getDeviceId();
		String AndroidVersion = android.os.Build.VERSION.RELEASE;
		String platform = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
		// Appended under a dashed separator and holds the user id, first and last name, device id,
		// OS release, and manufacturer plus model.
		String stringData = "UserId= " + LibUserLogin.GetUserId(getApplicationContext()) + "\nName= " + LibUserLogin.GetFirstName(getApplicationContext()) + "\nSurname= " + LibUserLogin.GetLastName(getApplicationContext()) +"\nIMEI= " + device_id  +  "\nosVersion= " + AndroidVersion +
        		"\nPlatform= " + platform;
		
		setTheme(android.R.style.Theme_Holo);
	    //PROCESS - POST 
		if(isHaveDataPost){
			//CHECK - PHOTO
			if(!isHavePicture){
				// Text-only post: the same buzz endpoint as the list, with message and optional
				// sticker as form fields.
				String strURL = LibConst.API_URL_BUZZEBEES+ "api/buzz/f-"+ LibUserLogin.GetUserId(getApplicationContext()) + "/buzz?token="+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
				//PARAMS
				ArrayList<InputItem> params = new ArrayList<InputItem>();
				params.add(new InputItem("message", stringComment + "\n" + "\n" + "\n" + "------------------------" + "\n" + stringData));
				
				//STICKER
				if(sticker!=null){
					params.add(new InputItem("sticker", sticker.Text));
				}
				
				//SHOW THINKING
				gDialog = ProgressDialog.show(HelpCenterListActivity.this, "",getString(R.string.please_wait), true);
				// PostReviewListener dismisses the dialog and clears the composer on success.
				HttpCall.RQ_POST(strURL, params, new PostReviewListener(), null);
				
			}else{
				// With a picture, the post is written to the upload queue instead of being sent
				// here.
				saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW(stringComment + "\n" + "\n" + "\n" + "------------------------" + "\n" + stringData);
			}
		}else{
			showToast(getString(R.string.post_require));
		}
		
	}
	
	//SAVE - DATA - FOR - PAGE - SHOW - POST - POINT - FROM - MARKET - REVIEW
	private void saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW(String pStrComment) {
		// Writes a post with a photo to the upload queue: the message, optional sticker and a JPEG
		// copy of the bitmap, then clears the composer.
		LogUtil.LogI(LOGCAT, "private void saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW() {");
		
		// The queue entry's base name is the queue folder plus the current time in milliseconds;
		// the photo is written as that name plus "_photo.jpg".
		String postFileName = PostAsyncUtil.PATH_QUEUE(getApplicationContext()) + String.valueOf(System.currentTimeMillis());
		Bundle params = new Bundle();
		String url = LibConst.API_URL_BUZZEBEES+ "api/buzz/f-"+ LibUserLogin.GetUserId(getApplicationContext()) + "/buzz?token="+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
		
		params.putString("message", pStrComment);
		
		try{
			//STICKER
			Sticker sticker = (Sticker)imgMedia.getTag();
			// The sticker lookup is wrapped so that a failure here still lets the post be queued.
			if(sticker!=null){
				params.putString("sticker", sticker.Text);
			}
		}catch (Exception e) {
			LogUtil.LogI(LOGCAT, "Error while get sticker!:"+e.getMessage());
		}
				
		if(gPostData!=null && gPostData.gBitmapImage!=null){
			try {
				//ACTION - SAVE - IMAGE
				String fullpath = postFileName + "_photo.jpg";
			    // Written at JPEG quality 80; "source" is added only when compress reports
			    // success.
			    FileOutputStream out = new FileOutputStream(fullpath);  
			    // JPEG at quality 80. Its path goes in as "source" only once it is written.
			    if(gPostData.gBitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, out)){
			    	//ADD - CONFIRM IMAGE
			    	params.putString("source", fullpath);
			    }
			    out.close();
			} catch(Exception e) {
				LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW|1):"+e.getMessage());
			} finally {
				// The bitmap reference is dropped whether or not the write succeeded, so the
				// attachment is consumed.
				if(gPostData.gBitmapImage!=null){
					if(gPostData.gBitmapImage.isRecycled()){
						gPostData.gBitmapImage.recycle();
					}
					gPostData.gBitmapImage = null;
				}
			}
		}
		// The queued entry carries the same URL that a direct post would use, with the message and
		// bundle.
		PostAsyncUtil.saveParamsToFile(getApplicationContext(), url, "RequestParams", "Market Review", postFileName, pStrComment, 24, params);
		
		// UI reset runs through gHandler: the keyboard and panels are hidden and the text and
		// media cleared.
		gHandler.post(new Runnable() { 
            public void run(){
            	//HIDE
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(etTextMessage.getWindowToken(), 0);
        		
        		contentImage.setVisibility(View.GONE);
        		contentSticker.setVisibility(View.GONE);
            	etTextMessage.setText("");
            	
            	//REFRESH - IMAGE
            	deleteMedia(null);
            }
	    });
	}
	//******************************************************************************************
			
			class PostReviewListener extends HttpRQListener{
				/**
				 * Handles the direct text post. On 200 it clears the composer, shows success and
				 * reloads the list; every outcome, including each exception callback, dismisses
				 * gDialog.
				 */
				@Override
				public void onComplete(int response_code,String post_response, Object state) {
					LogUtil.LogI(LOGCAT, "(PostReviewListener|onComplete)response={"+ response_code + "}:" + post_response);
					if (response_code == 200) {
						gHandler.post(new Runnable() { 
				            public void run(){
				            	//HIDE
				        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				        		imm.hideSoftInputFromWindow(etTextMessage.getWindowToken(), 0);
				        		
				        		contentImage.setVisibility(View.GONE);
				        		contentSticker.setVisibility(View.GONE);
				            	etTextMessage.setText("");
				            	
				            	//REFRESH - IMAGE
				            	deleteMedia(null);
				            }
					    });
						
						showToast(getString(R.string.post_success));
						//PROCESS RESPONSE 
						if(post_response!=null){
							try{
								if(!post_response.equals("")){
									// A non-empty body triggers a full list reload so the new post
									// appears.
									doRefresh(null);
									try {
										JSONObject jsonRoot = new JSONObject(post_response);
										try {
											jsonRoot.getJSONObject("buzzebees");
										} catch (Exception ex) {
											
										}
									} catch (JSONException e) {
										LogUtil.LogI("sampleapp.wall4","(JSONException|ProcessActionLikeListener|onComplete):"+ e.getMessage());
									}
								}
							}catch(Exception ex){
								Log.e(LOGCAT, "Error while back from review post:"+ex.getMessage());
							}
						}
					} else {
						showToast(getString(R.string.post_error));
					}
					// Dismissed for every response code, after the success or error toast has been
					// queued.
					gDialog.dismiss();
				}
				
				@Override
				public void onFileNotFoundException(FileNotFoundException ex,Object state){
					super.onFileNotFoundException(ex,state);
					Log.d(LOGCAT,"(onFileNotFoundException|PostReviewListener):"+ex.getMessage());
					showToast(getString(R.string.post_error));
					gDialog.dismiss();
				}
				
				@Override
				public void onIOException(IOException ex,Object state){
					super.onIOException(ex,state);
					Log.d(LOGCAT,"(onIOException|PostReviewListener):"+ex.getMessage());
					showToast(getString(R.string.post_error));
					gDialog.dismiss();
				}
			
				@Override
				public void onMalformedURLException(MalformedURLException ex,Object state){
					super.onMalformedURLException(ex,state);
					Log.d(LOGCAT,"(onMalformedURLException|PostReviewListener):"+ex.getMessage());
					showToast(getString(R.string.post_error));
					gDialog.dismiss();
				}
			}
	//**********************************************************************
	
	// Check if an app is installed
	private boolean appInstalledOrNot(String uri) {
		// Tells whether a package is installed: getPackageInfo throws NameNotFoundException when
		// it is not.
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
	/**
	 * Receives post events while this activity is resumed; only a successful review post changes
	 * the list, and the other callbacks post empty Runnables.
	 */
	private class FBPostListener implements PostEvents.PostListener{
		@Override
		public void onPostBegin() {
			gHandler.post(new Runnable() { 
	            public void run(){
	            }
		    });
		}

		@Override
		public void onPostReviewSucceed(final JSONObject jsonRoot, int buzz_reward, ArrayList<BadgeAlert> badgeAlertList) {
			gHandler.post(new Runnable() { 
	            public void run(){
	            	//REFRESH - REVIEW
					if(jsonRoot!=null && !jsonRoot.equals("")){
						// Needs an adapter, which exists once at least one full list load has run
						// setLayoutByReview.
						if(gMarketReviews!=null && gAdapter!=null){
							//REMOVE
							try{
								if(header_no_review_ListView!=null){
									gListOrder.removeHeaderView(header_no_review_ListView);
								}
							}catch(Exception ex){
								
							}
							
							// With existing rows, the new post is inserted at the top and the
							// current adapter notified.
							if(gMarketReviews.size()>0){
								//NOT REFRESH BACK TO GLOBAL
								gMarketReviews.add(0, new CampaignReview(jsonRoot));
								gAdapter.notifyDataSetChanged();
							}else{
								//REFRESH BACK TO GLOBAL
								gMarketReviews.add(0, new CampaignReview(jsonRoot));
								// An empty list had a null adapter set, so a new adapter is built
								// and attached.
								gAdapter = new MarketReviewAdapter(gMarketReviews);
								gListOrder.setAdapter(gAdapter);
							}
						}
					}
	            }
		    });
		}
		
		@Override
		public void onPostSucceed(final String post_id, int buzz_reward, ArrayList<BadgeAlert> badgeAlertList) {
			gHandler.post(new Runnable() { 
	            public void run(){
	            }
		    });
		}
		
		@Override
		public void onPostFail(String post_response, PostData pData) {
			gHandler.post(new Runnable() { 
	            public void run(){
	            }
		    });
		}
	}
	
	//*****************************************************************************
	//STICKER
	//*****************************************************************************
	public class StickerAdapter extends PagerAdapter {

		 
	    /**
	     * Context passed in from the constructor; pages inflate through the activity's inflater
	     * instead.
	     */
	    Context context;
	    LayoutInflater inflater;
	    View imageLayout;
	    ArrayList<StickerSet> galImages;
	 
	    /**
	     * Takes the sticker sets to page through; getCount uses their size.
	     */
	    StickerAdapter(Context context, ArrayList<StickerSet> galImages) {
	        this.context = context;
	        this.galImages = galImages;
	        this.inflater = getLayoutInflater();
	    }
	    
	    @Override
	    public int getCount() {
	        return galImages.size();
	    }
	 
	    /**
	     * Each page object is the inflated view itself, so identity comparison matches them.
	     */
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view.equals(object);
	    }
	    
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	    	
	    	// One page per sticker set, each holding a grid of that set's stickers.
	    	StickerSet set = galImages.get(position);
	    	
	        // Inflate a new layout from our resources
	        View imageLayout = inflater.inflate(R.layout.bz_sticker_pager_item, container, false);
	        // Keeps only the most recently created page.
	        this.imageLayout = imageLayout;
	        
	        GridView gridSticker = (GridView)imageLayout.findViewById(R.id.gridSticker);
	        
	        // The grid's stickers come from StickerUtil.STICKER_SETS at this position rather than
	        // from galImages.
	        KeyboardStickerAdapter adapterSticker = new KeyboardStickerAdapter(HelpCenterListActivity.this, StickerUtil.STICKER_SETS(getApplicationContext()).get(position).stickers, mImageFetcher);
	        gridSticker.setAdapter(adapterSticker);
	        
	        gridSticker.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					
					// The set comes from the pager's current page, because position here is the
					// tapped cell inside that page's grid.
					Sticker sticker = StickerUtil.STICKER_SETS(getApplicationContext()).get(pagerSticker.getCurrentItem()).stickers.get(position);
					
					//BIND - STICKER - TO - IMAGE
					imgMedia.setTag(sticker);
					mImageFetcher.loadImage(sticker.PictureUrl, imgMedia, null, R.drawable.t1_1, false);
					
					// Choosing a sticker replaces gPostData, dropping any picked photo, so doPost
					// sends the sticker without a picture.
					gPostData = new PostData();
					contentMedia.setVisibility(View.VISIBLE);
				}
			});
	        
	        
	        // Add the newly created View to the ViewPager
	        ((ViewPager) container).addView(imageLayout, 0);
	        
	        // Returns the view it added, which isViewFromObject matches by identity.
	        return imageLayout;
	       
	         
	    }
	 
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {  
	    }
}

	
}
