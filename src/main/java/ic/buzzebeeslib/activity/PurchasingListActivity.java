/*
 * Shows the user's purchased items as a paged, pull-to-refresh list loaded from the server's
 * redeem endpoint. A slide-out menu offers hot, category, nearby, use, used/expired and points
 * filters next to a text search. Every load goes through loadCampaign, which builds the query from
 * the search text and the gCurrent* filter fields, and its reply passes through
 * GetCampaignListener, ProcessJsonPurchasing and setCampaignUI, which rebuild the adapter and
 * restore the saved scroll position. gIsLoading lets one list request run at a time, and
 * gSumListPerPage carries the skip offset between pages. Row commands call doAction, whose request
 * listeners show serial, winner or error dialogs and mark items used.
 */
package ic.buzzebeeslib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.tutorial.menuList.animations.CollapseAnimation;
import com.tutorial.menuList.animations.ExpandAnimation;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.CampaignCategory;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.bean.Purchasing;
import ic.buzzebeeslib.control.PullToRefreshListView;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.DialogUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.ResumeUtil;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasingListActivity extends FragmentActivity 
	implements AdapterView.OnItemClickListener{
	private String TAG = PurchasingListActivity.class.getName();
	
	protected static JSONArray jsonArray;
	
	/**
	 * Loads row and dialog images in the background with a memory and disk cache; paused while the
	 * list flings and during onPause, closed in onDestroy.
	 */
	private ImageFetcher mImageFetcher;
	/**
	 * Cache directory name handed to ImageCacheParams in onCreate.
	 */
	private static final String IMAGE_CACHE_DIR = "cache_market";
	
	/**
	 * Created on the main thread in onCreate; GetProfileDataListener posts its UI work here.
	 */
	private Handler gHandler;
	private PullToRefreshListView gListAward;
	/**
	 * Rows shown in the list. It is set to null on pull-to-refresh and on a first-page reply so
	 * that ProcessJsonPurchasing starts a fresh list; later pages are appended to it.
	 */
	private ArrayList<Purchasing> gArrayListPurchasing = new ArrayList<Purchasing>();
	/**
	 * A new instance is built on every setCampaignUI call; PostUsedListener calls
	 * notifyDataSetChanged on it after marking a row used.
	 */
	private PurchasingListAdapter gAdapter;
	private Runnable gRunnable;
	private ProgressDialog gDialog = null;
	private View footerListView;	 
	/**
	 * Inflated once and kept, so setCampaignUI adds and removes the same header instance when the
	 * list is empty or filled.
	 */
	private View header_no_data_ListView;
	private EditText etTextSearch;
	
	private RelativeLayout gLayoutMenuSlide;
	private int gScreenHeight;
	private int gScreenWidth;
	
	/**
	 * True while the slide menu is open. Every path that runs a search collapses the menu and
	 * clears this flag, and Back closes the menu before leaving the screen.
	 */
	private boolean gIsExpanded;
	
	private ImageView gImgFilterHotCheckbox;
	private ImageView gImgFilterCategoryCheckbox;
	private ImageView gImgFilterNearByCheckbox;
	private ImageView gImgFilterUseCheckbox;
	private ImageView gImgFilterUsedExpiredCheckbox;
	
	/**
	 * Filled only from the subitems of the "cat" group in the category reply; replaced as a whole
	 * on each successful parse.
	 */
	private ArrayList<CampaignCategory> gCampaignCategories = new ArrayList<CampaignCategory>();
	private MarketPlace3CategoryAdapter gAdapterCategory;
	private ListView gListCategory;
		
	/**
	 * Minimum-points value that doFilterMyChoice sends as the points filter.
	 */
	private long gPoints = 0;
	
	/**
	 * A value of -1 leaves min_point out of the request; any value of 0 or more is sent, so 0
	 * still adds &min_point=0.
	 */
	private long gCurrentFilterPoints = -1;
	/**
	 * An empty string leaves the parameter out of the request. resetFilter clears this one and the
	 * two below, but not the points filter.
	 */
	private String gCurrentFilterCategory = "";
	private String gCurrentFilterCenter = "";
	private String gCurrentFilterMode = "";
	
	/**
	 * Set only after a non-empty category menu arrives; initialLayout checks it before requesting
	 * the menu.
	 */
	private boolean gIsLoadCampaignCategory = false;
	
	/**
	 * Created lazily on the location thread the first time getLocation runs.
	 */
	protected LocationManager lm;
	protected MyLocationListener locationListener;
	
	private int RC_MAP_LOCATION = 20; 
	
    /** page settings **/
    boolean gLoadingMore = false;
    /**
     * Page size expected from the server. A reply shorter than this hides the footer, and the skip
     * offset grows by this amount for each non-empty page.
     */
    int gListPerPage = 25;
    /**
     * Skip offset sent as $skip on the next request; every first load resets it to 0.
     */
    int gSumListPerPage = gListPerPage;
    boolean gHasData = true;
    
    /**
     * Holds the latitude and longitude of the last location delivered to MyLocationListener.
     */
    private JSONObject location;
    
    /**
     * Becomes true when the profile reply has a non-empty Address, and nothing in this class sets
     * it back to false. doAction and the row rendering read it for delivered items.
     */
    private boolean gIsHasAddress = false;
    /**
     * True from the moment a request is built until setCampaignUI runs or a non-200 reply arrives;
     * onScroll starts no new page while it is set.
     */
    private boolean gIsLoadingMore = false;
    
    /**
     * Turned false by an empty page, which stops scrolling from requesting more until a later
     * non-empty reply sets it again.
     */
    private boolean gIsHasData = true;
	/**
	 * Platform API level, read in onResume; while it is still 0, the footer is hidden rather than
	 * removed.
	 */
	private int gSDK_INT = 0;
	
	/**
	 * Created on the main thread, so showToast and the dialog dismissal in ProcessJsonPurchasing
	 * run their work on the UI thread through it.
	 */
	private Handler mHandler;
	
	private static final String LIST_STATE_KEY = "listState";
	 private static final String LIST_POSITION_KEY = "listPosition";
	 private static final String ITEM_POSITION_KEY = "itemPosition";

	    /**
	     * Scroll state captured in onSaveInstanceState and on every scroll event, then reapplied
	     * in setCampaignUI so that rebuilding the adapter keeps the user's place.
	     */
	    private Parcelable mListState = null;
	    private int mListPosition = 0;
	    private int mItemPosition = 0;

	    /**
	     * Guards loadCampaign: set when a request is sent and cleared by GetCampaignListener after
	     * the reply.
	     */
	    private boolean gIsLoading = false;
	
	/**
	 * Builds the screen: image fetcher, profile request, progress dialog, layout, restored scroll
	 * state and the search key handler. It does not load purchases itself; the first list request
	 * comes from doRefresh in onResume, and the dialog shown here is dismissed once that reply has
	 * been parsed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Themes
		ThemesUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.bz_purchasing_list);
		mHandler = new Handler();
		
		location = new JSONObject();
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    
	    ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        gScreenHeight = metrics.heightPixels;
        gScreenWidth = metrics.widthPixels;
        // Images are fetched at half the larger screen side; on a 1080x1920 display max_size is
        // 1920, so the fetcher target is 960 pixels.
        int max_size = gScreenWidth;
        if(gScreenHeight>max_size)
        	max_size = gScreenHeight;
        
        mImageFetcher = new ImageFetcher(getApplicationContext(), max_size/2);
        
        mImageFetcher.setLoadingImage(R.drawable.t1_1);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);
        
        // Starts the profile request that sets gIsHasAddress; until it answers, delivered items
        // are treated as having no address.
        IsHasAddress();
		
		gHandler = new Handler();
		// Indeterminate and cancelable; ProcessJsonPurchasing dismisses it after a list reply
		// parses as a JSON array.
		gDialog = ProgressDialog.show(PurchasingListActivity.this, "", getString(R.string.please_wait), true, true);
		  
		// Must run before the key listener below is attached, because it assigns etTextSearch.
		initialLayout();
		
		// Restore state, if necessary
        if (savedInstanceState != null) {
            // Only fills mListState, mListPosition and mItemPosition; they take effect when
            // setCampaignUI restores the list after a reply.
            restoreInstanceState(savedInstanceState);
        }
        
        	// The keyboard stays hidden when the screen opens, even though the search field is
        	// present.
        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
			// On key down of Enter or D-pad center, closes the menu and reloads the first page
			// with the current text and filters. It returns true only for those two keys, so every
			// other key still reaches the EditText.
			etTextSearch.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean handled = false;
					if( event.getAction() == KeyEvent.ACTION_DOWN ){
						switch( keyCode ){
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							if (gIsExpanded) {
								gIsExpanded = false;
								gLayoutMenuSlide.startAnimation(new CollapseAnimation(gLayoutMenuSlide, 0, (int) (gScreenWidth*0.925), 20));
							}
							loadCampaign(true, etTextSearch.getText().toString(), gCurrentFilterCategory,
									gCurrentFilterPoints,gCurrentFilterCenter,gCurrentFilterMode);
							handled = true;
							break;
						case KeyEvent.KEYCODE_BACK:
							break;
						default:
							break;
						}
						}
					return handled;
				}
			});
	}
	
	  /**
	   * Reloads the first page each time the activity comes to the front, which is also the first
	   * list load after onCreate. gSDK_INT is read before the load so that ProcessJsonPurchasing
	   * picks the footer handling for this platform.
	   */
	  @Override
	   public void onResume() {
	      super.onResume();
	      LogUtil.LogI(TAG, "public void onResume() {");
	      gSDK_INT = Build.VERSION.SDK_INT;
	      // Lets the image fetcher run again after onPause told it to stop early.
	      mImageFetcher.setExitTasksEarly(false);
	      doRefresh();
	      ResumeUtil.callResume(getApplicationContext(), PurchasingListActivity.this, false);
	   }

	    @Override
		protected void onPause() {
			super.onPause();
			LogUtil.LogI(TAG, "public void onPause() {");
			// Stops pending image work and writes the cache out while the screen is not visible.
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
	    
		@Override
		protected void onStop() {
			super.onStop();
			LogUtil.LogI(TAG, "public void onStop() {");
		}
		
		@Override
		protected void onRestart() {
			super.onRestart();
			LogUtil.LogI(TAG, "public void onRestart() {");
		}
		
	   /**
	    * Also closes the image cache and unbinds the views under layout_main after the activity is
	    * destroyed.
	    */
	   @Override
	   public void onDestroy() {
	      super.onDestroy();
	      LogUtil.LogI(TAG, "public void onDestroy() {");
			
			HttpCall.RQ_GET2_CANCEL();
	      mImageFetcher.closeCache();
	      
	      OnDestroyView.unbindReferences(PurchasingListActivity.this, R.id.layout_main);
	   }
	   
	    /**
	     * Saves the list's own state, the first visible position and the pixel offset of its top
	     * row. The marker boolean tells restoreInstanceState that this method wrote the bundle,
	     * and any exception while reading the list is swallowed so that saving carries on.
	     */
	    @Override
	    public void onSaveInstanceState(Bundle savedInstanceState) {
	        super.onSaveInstanceState(savedInstanceState);
	        LogUtil.LogI(TAG, "public void onSaveInstanceState(Bundle savedInstanceState) {");
	        savedInstanceState.putBoolean("onSaveInstanceState", true);
	        
	        try {
	            mListState = gListAward.onSaveInstanceState();
	            savedInstanceState.putParcelable(LIST_STATE_KEY, mListState);
	            mListPosition = gListAward.getFirstVisiblePosition();
	            savedInstanceState.putInt(LIST_POSITION_KEY, mListPosition);
	            View itemView = gListAward.getChildAt(0);
	            // A top of -40 means the first visible row is scrolled 40 pixels above the list
	            // edge; with no child view the offset is 0.
	            mItemPosition = itemView == null ? 0 : itemView.getTop();
	            savedInstanceState.putInt(ITEM_POSITION_KEY, mItemPosition);
			} catch (Exception e) {

			}
	    }
	    
	    @Override
	    protected void onResumeFragments() {
	    	super.onResumeFragments();
	    }
	    
	    @Override
	    public void onRestoreInstanceState(Bundle savedInstanceState) {
	        super.onRestoreInstanceState(savedInstanceState);
	        LogUtil.LogI(TAG, "public void onRestoreInstanceState(Bundle savedInstanceState) {");
	    }
	    
	    /**
	     * Reads the three scroll values back only when the marker key is present; a bundle without
	     * it leaves the fields at null and 0.
	     */
	    private void restoreInstanceState(Bundle savedInstanceState) {
	        LogUtil.LogI(TAG, "private void restoreInstanceState(Bundle savedInstanceState) {");
	        if (savedInstanceState.containsKey("onSaveInstanceState")) {
	            try {
					mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
			        mListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
			        mItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
				} catch (Exception e) {
				}
	        }
	    }
	
	   /**
	    * Requests the user's profile with the stored token; GetProfileDataListener reads its
	    * Address field. Pull-to-refresh calls this again.
	    */
	   private void IsHasAddress()
	   {	   
		   String uid = LibUserLogin.GetFacebookUID(getApplicationContext());
       	String url = LibConst.API_URL_BUZZEBEES + "api/profile/me/user?token="+LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
   		HttpCall.RQ_GET(url, new GetProfileDataListener(uid), null);
	   }
	
	   /**
	    * Finds the views, attaches the header and footer, requests the category menu once and
	    * installs the refresh and scroll listeners, then applies the asset font.
	    */
	   private void initialLayout() {
		   
		   DisplayMetrics metrics = new DisplayMetrics();
		   getWindowManager().getDefaultDisplay().getMetrics(metrics);
		   gScreenWidth = metrics.widthPixels;
		   
		
		   header_no_data_ListView = getLayoutInflater().inflate(R.layout.bz_header_no_data, null);

		   
		   gListAward  = (PullToRefreshListView) findViewById(R.id.listAward);
		   gListCategory  = (ListView) findViewById(R.id.listCategory);
			
			gLayoutMenuSlide = (RelativeLayout) findViewById(R.id.layoutMenuSlide);
			
			gImgFilterHotCheckbox = (ImageView) findViewById(R.id.imgFilterHotCheckbox);
			gImgFilterCategoryCheckbox = (ImageView) findViewById(R.id.imgFilterCategoryCheckbox);
			gImgFilterUseCheckbox = (ImageView) findViewById(R.id.imgFilterUseCheckbox);
			gImgFilterUsedExpiredCheckbox = (ImageView) findViewById(R.id.imgFilterUsedExpiredCheckbox);
			gImgFilterNearByCheckbox = (ImageView) findViewById(R.id.imgFilterNearByCheckbox);
			
			View headerView = getLayoutInflater().inflate(R.layout.bz_purchasing_header, null);
	    	gListAward.addHeaderView(headerView);
			etTextSearch = (EditText) findViewById(R.id.etTextSearch);
	    	
	    	footerListView = getLayoutInflater().inflate(R.layout.bz_list_footer, null);
		  
	        try {
	        	// The footer is added only when none is present, so this code never stacks a
	        	// second footer.
	        	if (gListAward.getFooterViewsCount() == 0){
	        		gListAward.addFooterView(footerListView);
	        	}
			} catch (Exception e) {
			}
	        
	        // The category menu is requested only while no non-empty menu has been loaded.
	        if (!gIsLoadCampaignCategory) {
	        	loadCampaignCategory();
			}
		
		// Rechecks the address, then drops the list and adapter and loads page one. Nulling
		// gArrayListPurchasing also stops onScroll from paging until new rows arrive.
		gListAward.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
	        public void onRefresh() {
	        	IsHasAddress();
	        	
	        	gSumListPerPage = 0;
	        	gArrayListPurchasing = null;
	        	gAdapter = null;
	        	
	        	loadCampaign(true, etTextSearch.getText().toString(), gCurrentFilterCategory, 
	    				gCurrentFilterPoints,gCurrentFilterCenter,gCurrentFilterMode);
	        	
	        	// Shows the loading footer while the refreshed page is on its way.
	        	footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(View.VISIBLE);
	        	
	        }
	    });
	
		gListAward.setOnScrollListener(new AbsListView.OnScrollListener() {
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		    	// Image work is paused only while the list flings and resumed for any other scroll
		    	// state.
		    	if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				{
		    		mImageFetcher.setPauseWork(true);
				}
				else
				{
					mImageFetcher.setPauseWork(false);
				}
		    }

		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    	// Runs only while rows exist. A new page is requested when the last visible
		    	// position reaches totalItemCount, which also counts header and footer views, the
		    	// list holds more than one page, no page is loading and the last page had data.
		    	// Example: a header, 25 rows and a footer make 27; with positions 20 to 26
		    	// visible, 20+7=27 and page two is requested.
		    	if(gArrayListPurchasing!=null && gArrayListPurchasing.size() > 0)
		    	{
		        int lastInScreen = firstVisibleItem + visibleItemCount;
		        if((totalItemCount > gListPerPage) && (lastInScreen == totalItemCount) && (!gIsLoadingMore) && gIsHasData) {

		                try {
		                	gRunnable = new Runnable() {
		    					public void run() {
		    							loadCampaign(false, etTextSearch.getText().toString(), gCurrentFilterCategory,
		    									gCurrentFilterPoints,gCurrentFilterCenter,gCurrentFilterMode);
		    					}
		    				};
		    				
		    				// The next page is requested here on the UI thread, so gIsLoadingMore
		    				// is set before the next scroll event, and loadCampaign's own
		    				// gIsLoading guard ignores a second trigger while a request is pending.
		    				gRunnable.run();
		    				// show footer loading
		    				
		    		        if (gListAward.getFooterViewsCount() == 0){
		    		        	footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(View.VISIBLE);
		    		        }				
						}catch (Exception ex){
		                	LogUtil.LogI("buzzebees.markets", "Error While Load More Wall Stream...:"+ex.getMessage());
		                }
		        }
		        
		        // The scroll state is recorded on every scroll event, so setCampaignUI can put the
		        // list back where it was after the adapter is rebuilt for the next page.
		        mListState = gListAward.onSaveInstanceState();
	            mListPosition = gListAward.getFirstVisiblePosition();
	            View itemView = gListAward.getChildAt(0);
	            mItemPosition = itemView == null ? 0 : itemView.getTop();
		    }
		    }
		});
		
		// assign font
	    try {
	    	// Both typefaces come from the same asset. A missing asset or view falls into the
	    	// empty catch and leaves the default fonts.
	    	Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			
	    	TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
	    	TextView tvMyPurchasing = (TextView) findViewById(R.id.tvMyPurchasing);
	    	// This local hides the field of the same name but refers to the same view.
	    	EditText etTextSearch = (EditText) findViewById(R.id.etTextSearch);
	    	TextView tvHotCaption = (TextView) findViewById(R.id.tvHotCaption);
	    	TextView tvUseCaption = (TextView) findViewById(R.id.tvUseCaption);
	    	TextView tvUsedExpiredCaption = (TextView) findViewById(R.id.tvUsedExpiredCaption);
	    	TextView tvNearbyCaption = (TextView) findViewById(R.id.tvNearbyCaption);
	    	TextView tvCategoryCaption = (TextView) findViewById(R.id.tvCategoryCaption);
	    	
	    	
	    	tvPageHeader.setTypeface(font_header);
	    	tvMyPurchasing.setTypeface(font);
	    	etTextSearch.setTypeface(font);
	    	tvHotCaption.setTypeface(font);
	    	tvUseCaption.setTypeface(font);
	    	tvUsedExpiredCaption.setTypeface(font);
	    	tvNearbyCaption.setTypeface(font);
	    	tvCategoryCaption.setTypeface(font);
	    	
	    	
		} catch (Exception e) {
		}
	    
	}
	   /**
	    * Back first closes an open slide menu and consumes the key; only with the menu closed does
	    * it reach the default handling and leave the screen.
	    */
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	boolean handled;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (gIsExpanded) {
					gIsExpanded = false;
					gLayoutMenuSlide.startAnimation(new CollapseAnimation(gLayoutMenuSlide, 0, (int) (gScreenWidth*0.925), 20));
					handled = true;
				}
				else {
					handled = super.onKeyDown(keyCode, event);
				}
			}
			else
				handled = super.onKeyDown(keyCode, event);
			return handled;
		}
	   
	   /**
	    * Builds the list URL from the token, search text and filters, then sends it;
	    * GetCampaignListener handles the reply. While a request is in flight the call is only
	    * logged, so a filter tapped during a load changes the gCurrent* fields but sends nothing.
	    * Example: text "coffee shop", category "5", points -1, mode "used" and offset 25 give
	    * ...&q=coffee+shop&cat=5&mode=used&$skip=25.
	    */
	   private void loadCampaign(boolean is_first_load, String TextSearch,String filter_category_id,
	    		long filter_points,String filter_center,String filter_mode)
	{
	   if (gIsLoading)
	   {
		   LogUtil.LogI(TAG, "loadCampaign --> can not load, because the current loading is not finish...");
	   }
	   else
	   {
		   gIsLoading = true;
		
			if (is_first_load)
			{
				// A first load always starts from offset 0, whatever the caller left in
				// gSumListPerPage.
				gSumListPerPage = 0;
			}
		
			String url = LibConst.API_URL_BUZZEBEES + "api/redeem?token="+LibUserLogin.GetTokenBuzzeBees(getApplicationContext())+"&format=json&type=list2";
			
			if (!TextSearch.equals("")) {
				try {
					url = url + "&q="+URLEncoder.encode(TextSearch, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					url = url + "&q="+TextSearch;
				}
			}
			if (!filter_category_id.equals("")) {
				url = url + "&cat="+filter_category_id;
			}
			// Zero is a real minimum here; only a negative value leaves min_point out.
			if (filter_points>=0) {
				url = url + "&min_point="+filter_points;
			}
			if (!filter_center.equals("")) {
				url = url + "&center="+filter_center;
			}
			if (!filter_mode.equals("")) {
				url = url + "&mode="+filter_mode;
			}
			
			// Set before the request is sent, so onScroll stops asking for pages until this one
			// has been processed.
			gIsLoadingMore = true;
			
			// Page one carries no $skip; later pages skip the rows already counted by
			// ProcessJsonPurchasing.
			if (gSumListPerPage != 0)
				url = url + "&$skip=" + gSumListPerPage;
			
			
			// Name of the local cache file that a first page with data is written to.
			String cache_name = "Purchasing";
			
			// The token value, up to the next &, is masked before the URL is logged.
			LogUtil.LogI("MyLog", "(loadCampaign)url=" + url.replaceAll("token=[^&]*", "token=***"));
			HttpCall.RQ_GET(url, new GetCampaignListener(is_first_load, cache_name), null);
	   }
	}
	
	/**
	 * Handles one list reply; gIsFirstLoad decides whether the old rows are discarded and whether
	 * the cache file is rewritten.
	 */
	private class GetCampaignListener extends HttpRQListener
	{
		private boolean gIsFirstLoad = false;
		private String gCacheName = "";
		
		public GetCampaignListener(boolean is_first_load, String cache_name)
		{
			gIsFirstLoad = is_first_load;
			gCacheName = cache_name;
		}
		
		public void onComplete(int response_code, String response_text, Object state)
      {
	   		LogUtil.LogI(TAG, "response_code=" + response_code + ",response_text=" + response_text);
	   		
			// Replies that arrive after the activity starts finishing are dropped entirely,
			// including the gIsLoading reset.
			if (!PurchasingListActivity.this.isFinishing())  
			{
			if (response_code == 200)
			{
				if (gIsFirstLoad) {
					// A first-page reply discards the old rows, so ProcessJsonPurchasing starts a
					// new list instead of appending.
					gArrayListPurchasing = null;
				}
				
				ProcessJsonPurchasing(response_text);
				
				
				// Only a first page, with gIsHasData true and a non-empty cache name, replaces the
				// cached copy.
				if (gIsHasData && gCacheName != null && !gCacheName.equals(""))
					if (gIsFirstLoad) {
						LocalFileHelper.clearCatchInSD(gCacheName, getApplicationContext());
						LocalFileHelper.saveCatchToSD(gCacheName, response_text, getApplicationContext());
					}
			}
			else
			{
				// An error reply re-enables paging here, since setCampaignUI does not run for it.
				gIsLoadingMore = false;
			}
			
			// The pull-to-refresh spinner closes one second later, on success and on error alike.
			gListAward.postDelayed(new Runnable() {
	            public void run() {
					gListAward.onRefreshComplete();
	            }
	        }, 1000);
			
			// Clearing this lets the next loadCampaign call send a request.
			gIsLoading = false;
			}
      }
	}
	
	/**
	 * Parses the page on the UI thread, appends Purchasing rows, updates the paging counters and
	 * footer, then posts the dialog dismissal and setCampaignUI. A body that isn't a JSON array is
	 * only logged and leaves the list, offsets and dialog as they were; a single bad element is
	 * skipped and the rest still load.
	 */
	private void ProcessJsonPurchasing(String response_text)
	{
		if (this != null && !this.isFinishing())  
		{
			PurchasingListActivity.this.runOnUiThread(new Runnable() {
				public void run() {
				
				try
				{
					JSONArray jsonArray = new JSONArray(response_text);
					
					if (gArrayListPurchasing == null)
					{
						gArrayListPurchasing = new ArrayList<Purchasing>();
					}
				
					// The offset grows by the page size, not by the item count: a 10-item page
					// still moves it from 25 to 50. An empty page leaves it unchanged.
					if (jsonArray.length() > 0 )
					{
						gSumListPerPage = gSumListPerPage + gListPerPage;
					}				
					
					// An empty page marks the end of the data, which stops onScroll from
					// requesting more.
					if (jsonArray.length() > 0 )
					{
						gIsHasData = true;
					}
					else
					{
						gIsHasData = false;
					}
					
					for (int i=0; i<jsonArray.length(); i++)
					{
						try
						{
							JSONObject json_campaign = jsonArray.getJSONObject(i);
							if (gArrayListPurchasing != null)
							{
								gArrayListPurchasing.add(new Purchasing(json_campaign));
							}
						}
						catch (JSONException e)
						{
							LogUtil.LogI(TAG, "(GetCampaignListener|onComplete|for|JSONException):" + e.getMessage());
						}
					}
				
					// A page of 25 keeps the footer; a page of 24 or fewer, or an empty one, drops
					// it.
					int count_item = jsonArray.length();
				
					// From API 11 up, the footer view is removed for a short page and added back
					// for a full one; below that it stays attached and is only hidden or shown.
					if (gSDK_INT >= 11) {		
						try{
						if (count_item == 0 || (count_item < gListPerPage))
						{
							gListAward.removeFooterView(footerListView);
						}
						else
						{
							if (gListAward.getFooterViewsCount() == 0){
								gListAward.addFooterView(footerListView);
							}
						}
						}
						catch(Exception e){
							LogUtil.LogI(TAG, "ProcessJsonCampaign|error := " + e.toString());
						}
					}else{
						try{
							if (count_item == 0 || (count_item < gListPerPage))
							{
								footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(View.GONE);
							}
							else
							{
								if (gListAward.getFooterViewsCount() == 0){
									footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(View.VISIBLE);
								}
							}
							}
							catch(Exception e){
								LogUtil.LogI(TAG, "ProcessJsonCampaign|error := " + e.toString());
							}
						}
					
					// Posted through mHandler, so the list is rebuilt after this runnable has
					// finished.
					mHandler.post(new Runnable() {
						public void run() {
							if (gDialog !=null){
							gDialog.dismiss();
							}
							
							setCampaignUI();	
						}
					});
				}
				catch (JSONException e)
				{
					LogUtil.LogI(TAG, "(GetCampaignListener|onComplete|JSONException):" + e.getMessage());
				}
				}
			});
		}
	}
	
	/**
	 * Rebuilds the adapter from the whole list on every call, toggles the no-data header and
	 * returns the list to its saved position. The header check runs before and after setAdapter,
	 * and the second pass sees the counts of the new adapter. A null or empty list gets a null
	 * adapter.
	 */
	private void setCampaignUI()
	{
		if (gListAward != null){
			// getCount() includes headers and footers, so this tests whether anything beyond the
			// header views is present. If removing the header throws, its root layout is hidden
			// instead.
			if (gListAward.getCount() - gListAward.getHeaderViewsCount() > 0){
				if (gListAward.getHeaderViewsCount() > 0){
					try{
					if (header_no_data_ListView != null){
						gListAward.removeHeaderView(header_no_data_ListView);
					}
					}
					catch (Exception e) {
						if (header_no_data_ListView != null)
						header_no_data_ListView.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
					}
					
				}
			}else{
				try{
				if (header_no_data_ListView != null){
					gListAward.addHeaderView(header_no_data_ListView);
				}
				}
				catch (Exception e) {
					if (header_no_data_ListView != null)
					header_no_data_ListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
				}
			}
			
		}
		if (gAdapter == null)
		{
			gAdapter = new PurchasingListAdapter(gArrayListPurchasing);
			
			if (gArrayListPurchasing != null && gArrayListPurchasing.size() > 0)
			{
				gListAward.setAdapter(gAdapter);
			}
			else
			{
				gListAward.setAdapter(null);
			}
		}
		else
		{
			gAdapter = new PurchasingListAdapter(gArrayListPurchasing);
			
			if (gArrayListPurchasing != null && gArrayListPurchasing.size() > 0)
			{
				gListAward.setAdapter(gAdapter);
			}
			else
			{
				gListAward.setAdapter(null);
			}
		}
		
		if (gListAward != null){
			if (gListAward.getCount() - gListAward.getHeaderViewsCount() > 0){
				if (gListAward.getHeaderViewsCount() > 0){
					try{
					if (header_no_data_ListView != null){
						gListAward.removeHeaderView(header_no_data_ListView);
					}
					}
					catch (Exception e) {
						if (header_no_data_ListView != null)
						header_no_data_ListView.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
					}
					
				}
			}else{
				try{
				if (header_no_data_ListView != null){
					gListAward.addHeaderView(header_no_data_ListView);
				}
				}
				catch (Exception e) {
					if (header_no_data_ListView != null)
					header_no_data_ListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
				}
			}
			
		}
		
		if (mListState != null)
        gListAward.onRestoreInstanceState(mListState);
		// Returns to the first visible position and its pixel offset saved by onScroll or
		// onSaveInstanceState; position 12 with offset -40 shows row 12 with 40 pixels scrolled
		// off the top.
		gListAward.setSelectionFromTop(mListPosition, mItemPosition);
		
		// Cleared after the UI is rebuilt (or on an error reply). gIsLoading, which actually blocks
		// requests, is cleared separately in the response listener.
		gIsLoadingMore = false;
	}
	
	/**
	 * Requests the category menu; GetCampaignCategoryListener builds the menu from the reply.
	 */
	private void loadCampaignCategory()
	{
			String url = LibConst.API_URL_BUZZEBEES + "api/campaigncat/full_menu_group?token="+LibUserLogin.GetTokenBuzzeBees(getBaseContext());
			LogUtil.LogI(TAG, "(loadCampaignCategory)url=" + url.replaceAll("token=[^&]*", "token=***"));
			
			HttpCall.RQ_GET(url, new GetCampaignCategoryListener(), null);
	}

	/**
	 * On a 200 reply, builds the menu on the UI thread and then caches the body if it parses as a
	 * JSON array. Non-200 replies and replies arriving after finishing are ignored, so the menu
	 * stays as it was.
	 */
	private class GetCampaignCategoryListener extends HttpRQListener
   {
		public void onComplete(int response_code, String response_text, Object state)
      {
	   		LogUtil.LogI("buzzebees.markets", "(GetCampaignCategoryListener|onComplete)response={" + response_code + "}:" + response_text);
	   		
			if (!PurchasingListActivity.this.isFinishing())  
			{
			if (response_code == 200)
			{
				
				runOnUiThread(new Runnable() {
					public void run() {
						
						
						ProcessJsonCampaignCategory(response_text);
						
						
						
						// The cache is saved only when the body is a JSON array, so the stored
						// menu is kept otherwise.
						try {
							new JSONArray(response_text);
							LocalFileHelper.saveCatchToSD("campaign_category_all", response_text, getApplicationContext());
						} catch (JSONException e) {
							LogUtil.LogI(TAG, "(cache not saved):" + e.getMessage());
						}
					}
				});
			}
			}
      }
   }
	
	/**
	 * Keeps only the subitems of the group whose id is "cat", compared in lower case so "CAT" also
	 * matches; groups with id all, sponsor, free_ads, draw, deal or anything else add nothing.
	 * Example: [{id:"deal"},{id:"cat",subitems:[{id:"7",name:"Food",cat:"food"}]}] yields one
	 * category. A body that isn't an array leaves the previous list and menu untouched.
	 */
	private void ProcessJsonCampaignCategory(String response_text)
	{
		try
		{
			LogUtil.LogI(TAG, "response_text " + response_text);
			JSONArray jsonArray = new JSONArray(response_text);
			
			gCampaignCategories = new ArrayList<CampaignCategory>();
			
			for (int i=0; i<jsonArray.length(); i++)
			{
				try
				{
					JSONObject json_category = jsonArray.getJSONObject(i);
					
					if(JsonUtil.getString(json_category, "id")!=null){
					
						if (!JsonUtil.getString(json_category, "id").toLowerCase().toString().equals("all"))
						{
							if (!JsonUtil.getString(json_category, "id").toLowerCase().toString().equals("sponsor"))
							{
								if (!JsonUtil.getString(json_category, "id").toLowerCase().toString().equals("free_ads"))
								{
									if (!JsonUtil.getString(json_category, "id").toLowerCase().toString().equals("draw"))
									{
										if (!JsonUtil.getString(json_category, "id").toLowerCase().toString().equals("deal"))
										{
											if (JsonUtil.getString(json_category, "id").toLowerCase().toString().equals("cat"))
											{
						
												// A "cat" group without a subitems array throws here
												// and is skipped by the per-element catch.
												JSONArray jsonArrayCat = json_category.getJSONArray("subitems");
												LogUtil.LogI(TAG, "jsonArrayCat " + jsonArrayCat.toString());
												try
												{
													for (int c=0; c<jsonArrayCat.length(); c++)
													{
														JSONObject json_subitems = jsonArrayCat.getJSONObject(c);
														LogUtil.LogI(TAG, "json_subitems " + json_subitems.toString());
														CampaignCategory category = new CampaignCategory();
														category.ID = JsonUtil.getString(json_subitems, "id");
														category.Name = JsonUtil.getString(json_subitems, "name");
														category.Mode = JsonUtil.getString(json_subitems, "mode");
														category.Cat = JsonUtil.getString(json_subitems, "cat");
														category.Count = JsonUtil.getInt(json_subitems, "count");
														
														gCampaignCategories.add(category); 
													}
												}catch(JSONException je){
													LogUtil.LogI("buzzebees.markets", "(CATCH)json.toString(2): " + je.getMessage());
												}
								
											}
										}
									}
								}
							}
						}
					}
				}
				catch (JSONException e)
				{
					LogUtil.LogI("buzzebees.markets", "(GetCampaignCategoryListener|onComplete|for|JSONException):" + e.getMessage());
				}
			}
			
			
			
			setCampaignCategoryUI();
		}
		catch (JSONException e)
		{
			
		}
	}
	
	/**
	 * Binds the parsed categories and resets the five filter icons so that only Hot is marked. The
	 * loaded flag is set only for a non-empty menu.
	 */
	private void setCampaignCategoryUI()
	{
		gAdapterCategory = new MarketPlace3CategoryAdapter(getApplicationContext(), gCampaignCategories);
		
		LogUtil.LogI(TAG, "gCampaignCategories.size() " + gCampaignCategories.size());
		if (gCampaignCategories != null && gCampaignCategories.size() > 0)
		{
			gIsLoadCampaignCategory = true;
			gListCategory.setAdapter(gAdapterCategory);
		}
		else
		{	
			gListCategory.setAdapter(null);
		}
		
		
		BBUtil.setImageResource(gImgFilterHotCheckbox, R.drawable.bz_icon_unread_ton, getApplicationContext());
		BBUtil.setImageResource(gImgFilterCategoryCheckbox, R.drawable.bz_icon_unread_ton, getApplicationContext());
		BBUtil.setImageResource(gImgFilterNearByCheckbox, R.drawable.bz_icon_unread_ton, getApplicationContext());
		BBUtil.setImageResource(gImgFilterUseCheckbox, R.drawable.bz_icon_unread_ton, getApplicationContext());
		BBUtil.setImageResource(gImgFilterUsedExpiredCheckbox, R.drawable.bz_icon_unread_ton, getApplicationContext());
		
		BBUtil.setImageResource(gImgFilterHotCheckbox, R.drawable.bz_icon_read_ton, getApplicationContext());
	}
	
	/**
	 * Clears the category selection, all five check icons and the category, center and mode
	 * filters. The points filter is left as it is; each caller sets it itself.
	 */
	private void resetFilter()
	{
		for (int i=0; i<gCampaignCategories.size(); i++)
		{
			gCampaignCategories.get(i).IsSelected = false;
		}
		
		BBUtil.setImageResource(gImgFilterHotCheckbox, R.drawable.bz_icon_unread_ton, getApplicationContext());
		BBUtil.setImageResource(gImgFilterCategoryCheckbox, R.drawable.bz_icon_unread_ton, getApplicationContext());
		BBUtil.setImageResource(gImgFilterNearByCheckbox, R.drawable.bz_icon_unread_ton, getApplicationContext());
		BBUtil.setImageResource(gImgFilterUseCheckbox, R.drawable.bz_icon_unread_ton, getApplicationContext());
		BBUtil.setImageResource(gImgFilterUsedExpiredCheckbox, R.drawable.bz_icon_unread_ton, getApplicationContext());
		
		gCurrentFilterCategory = "";
		gCurrentFilterCenter = "";
		gCurrentFilterMode = "";
	}
	
/////////////////////// Start onClick ///////////////////////
	
	public void doDeleteTextSearch(View v) {
		// Only clears the field; the list reloads on the next search, refresh or resume.
		etTextSearch.setText("");
	}
	
	/**
	 * Toggles the slide menu; both animations use 92.5% of the screen width.
	 */
	public void doMenuSlide(View v) {
		if (gIsExpanded) {
			gIsExpanded = false;
			gLayoutMenuSlide.startAnimation(new CollapseAnimation(gLayoutMenuSlide, 0, (int) (gScreenWidth*0.925), 20));
		}
		else {
			gIsExpanded = true;
			gLayoutMenuSlide.startAnimation(new ExpandAnimation(gLayoutMenuSlide, 0, (int) (gScreenWidth*0.925), 20));
		}
	}
	
	/**
	 * Filters by the tagged category's ID with points, center and mode cleared, starting from page
	 * one. The row click in MarketPlace3CategoryAdapter filters by Cat instead of ID.
	 */
	public void doCampaignCategory(View v)
	{
		resetFilter();
		CampaignCategory category = (CampaignCategory) v.getTag();
		category.IsSelected = true;
		BBUtil.setImageResource(gImgFilterCategoryCheckbox, R.drawable.bz_icon_read_ton, getApplicationContext());
		gSumListPerPage = 0;
		gIsExpanded = false;
		gLayoutMenuSlide.startAnimation(new CollapseAnimation(gLayoutMenuSlide, 0, (int) (gScreenWidth*0.925), 20));
		gCurrentFilterCategory = category.ID;
		gCurrentFilterPoints = -1;
		gCurrentFilterCenter = "";
		gCurrentFilterMode = "";
		loadCampaign(true, etTextSearch.getText().toString(), gCurrentFilterCategory, gCurrentFilterPoints, 
				gCurrentFilterCenter, gCurrentFilterMode);
	}
	
	/**
	 * Mode "all" with every other filter cleared, from page one.
	 */
	public void doFilterHot(View v) {
		resetFilter();
		BBUtil.setImageResource(gImgFilterHotCheckbox, R.drawable.bz_icon_read_ton, getApplicationContext());
		gSumListPerPage = 0;
		gIsExpanded = false;
		gLayoutMenuSlide.startAnimation(new CollapseAnimation(gLayoutMenuSlide, 0, (int) (gScreenWidth*0.925), 20));
		gCurrentFilterCategory = "";
		gCurrentFilterPoints = -1;
		gCurrentFilterCenter = "";
		gCurrentFilterMode = "all";
		loadCampaign(true, etTextSearch.getText().toString(), gCurrentFilterCategory, gCurrentFilterPoints, 
				gCurrentFilterCenter, gCurrentFilterMode);
	}
	
	public void doFilterCategory(View v) {
		
		
	}
	
	/**
	 * Sends gPoints as the minimum points with every other filter cleared; no check icon is marked
	 * here.
	 */
	public void doFilterMyChoice(View v) {
		resetFilter();
		gSumListPerPage = 0;
		gIsExpanded = false;
		gLayoutMenuSlide.startAnimation(new CollapseAnimation(gLayoutMenuSlide, 0, (int) (gScreenWidth*0.925), 20));
		gCurrentFilterCategory = "";
		gCurrentFilterPoints = gPoints;
		gCurrentFilterCenter = "";
		gCurrentFilterMode = "";
		loadCampaign(true, etTextSearch.getText().toString(), gCurrentFilterCategory, gPoints, 
				gCurrentFilterCenter, gCurrentFilterMode);
	}
	
	/**
	 * Marks the nearby icon and starts a location lookup; the search itself runs from
	 * MyLocationListener through doFilterByLatLon once a location arrives.
	 */
	public void doFilterNearBy(View v) {
			resetFilter();
			BBUtil.setImageResource(gImgFilterNearByCheckbox, R.drawable.bz_icon_read_ton, getApplicationContext());
			getLocation();
			
	}
	
	/**
	 * The center is sent as "lat,lon" in Java's double formatting, so 13.75 and 100.5 give
	 * center=13.75,100.5.
	 */
	private void doFilterByLatLon(double lat, double lon) {
		gSumListPerPage = 0;
		gIsExpanded = false;
		gLayoutMenuSlide.startAnimation(new CollapseAnimation(gLayoutMenuSlide, 0, (int) (gScreenWidth*0.925), 20));
		gCurrentFilterCategory = "";
		gCurrentFilterPoints = -1;
		gCurrentFilterCenter = lat + "," + lon;
		gCurrentFilterMode = "";
		loadCampaign(true, etTextSearch.getText().toString(), gCurrentFilterCategory, gCurrentFilterPoints, 
				gCurrentFilterCenter, gCurrentFilterMode);
	}
	
	/**
	 * Mode "not_use" with every other filter cleared, from page one.
	 */
	public void doFilterUse(View v) {
		resetFilter();
		BBUtil.setImageResource(gImgFilterUseCheckbox, R.drawable.bz_icon_read_ton, getApplicationContext());
		gSumListPerPage = 0;
		gIsExpanded = false;
		gLayoutMenuSlide.startAnimation(new CollapseAnimation(gLayoutMenuSlide, 0, (int) (gScreenWidth*0.925), 20));
		gCurrentFilterCategory = "";
		gCurrentFilterPoints = -1;
		gCurrentFilterCenter = "";
		gCurrentFilterMode = "not_use";
		loadCampaign(true, etTextSearch.getText().toString(), gCurrentFilterCategory, gCurrentFilterPoints, 
				gCurrentFilterCenter, gCurrentFilterMode);
	}
	
	/**
	 * Mode "used" with every other filter cleared, from page one.
	 */
	public void doFilterUsedExpired(View v) {
		resetFilter();
		BBUtil.setImageResource(gImgFilterUsedExpiredCheckbox, R.drawable.bz_icon_read_ton, getApplicationContext());
		gSumListPerPage = 0;
		gIsExpanded = false;
		gLayoutMenuSlide.startAnimation(new CollapseAnimation(gLayoutMenuSlide, 0, (int) (gScreenWidth*0.925), 20));
		gCurrentFilterCategory = "";
		gCurrentFilterPoints = -1;
		gCurrentFilterCenter = "";
		gCurrentFilterMode = "used";
		loadCampaign(true, etTextSearch.getText().toString(), gCurrentFilterCategory, gCurrentFilterPoints, 
				gCurrentFilterCenter, gCurrentFilterMode);
	}
	
/////////////////////// Start Map ///////////////////////
	
	private void showToast(final String msg) 
	{
		// Posts to mHandler, which was created on the main thread, so the location thread can
		// request a toast.
		mHandler.post(new Runnable() {
			public void run() {
				Toast toast;

				toast = Toast.makeText(PurchasingListActivity.this, msg,
						Toast.LENGTH_LONG);
				toast.show();
			}
		});
	};
	
	/**
	 * Runs on a new thread that prepares its own Looper, which the dialogs created there need, and
	 * Looper.loop keeps that thread serving them. Location updates are delivered on the main
	 * looper. With no enabled coarse provider it offers the location settings, and Cancel there
	 * finishes the activity.
	 */
	private void getLocation() 
	{
		    new Thread() 
			{
				public void run() 
				{
					Looper.prepare(); // required in child thread

					// Replaces gDialog, so MyLocationListener dismisses this dialog. Cancelling it
					// only shows a toast.
					gDialog = ProgressDialog.show(PurchasingListActivity.this, "", getString(R.string.fetching_location), false, true, new DialogInterface.OnCancelListener() 
					{
								public void onCancel(DialogInterface arg0) 
								{
									showToast("No location fetched.");
									return;
								}
					});

					if (lm == null) 
					{
						lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					}

					if (locationListener == null)
					{
						locationListener = new MyLocationListener();
					}
					
					Criteria crit = new Criteria();
					crit.setAccuracy(Criteria.ACCURACY_COARSE);
					
					// Passing true limits the choice to enabled providers, so best is null when
					// none is on.
					final String best = lm.getBestProvider(crit, true);
								
					if (best != null && lm.isProviderEnabled(best)) 
					{					
						// A minimum time of 1 ms and distance of 0 ask for updates as often as
						// possible; the listener removes itself after the first non-null location.
						lm.requestLocationUpdates(best, 1, 0, locationListener,Looper.getMainLooper());
					} 
					else {					
						AlertDialog.Builder builder = new AlertDialog.Builder(PurchasingListActivity.this);
						builder.setTitle(R.string.enable_gps_title)
								.setMessage(getString(R.string.enable_gps))
								.setPositiveButton(R.string.gps_settings,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent myIntent = new Intent(
														Settings.ACTION_LOCATION_SOURCE_SETTINGS);
												startActivityForResult(
														myIntent, 0);
											}
										}).setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												PurchasingListActivity.this.finish();
											}
										}).show();
					}
					Looper.loop();
				}
			}.start();

	}
	
	 /**
	  * Receives location updates on the main looper and turns the first non-null location into a
	  * nearby search.
	  */
	 private class MyLocationListener implements LocationListener 
	    {
	    	@Override
	    	public void onLocationChanged(Location loc) {
	    		// Dismisses whatever gDialog currently holds, even when loc is null.
	    		gDialog.dismiss();
	    		if (loc != null) {
	    			try {
	    				double lat = new Double(loc.getLatitude());
	    				double lon = new Double(loc.getLongitude());
	    				
	    				location.put("latitude", lat);
	    				location.put("longitude", lon);
	    				
	    				doFilterByLatLon(lat, lon);
	    				
	    			} catch (JSONException e) {
	    				showToast("(JSONException|MyLocationListener|onLocationChanged):"+e.getMessage());
	    			}
		    		// Updates are removed only after a non-null location, so a null callback keeps
		    		// the listener registered.
		    		lm.removeUpdates(this);
	    		}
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

	
	/**
	 * Uses the location of the entry at the clicked position as the search center, with the other
	 * filters cleared, and marks the category icon. A missing location object shows the JSON error
	 * as a toast.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		try {
			JSONObject jsonLocation = jsonArray.getJSONObject(position).getJSONObject("location");
			
			String latitude = JsonUtil.getString(jsonLocation, "latitude");
			String longitude = JsonUtil.getString(jsonLocation, "longitude");
			
			resetFilter();
			BBUtil.setImageResource(gImgFilterCategoryCheckbox, R.drawable.bz_icon_read_ton, getApplicationContext());
			gSumListPerPage = 0;
			gIsExpanded = false;
			gLayoutMenuSlide.startAnimation(new CollapseAnimation(gLayoutMenuSlide, 0, (int) (gScreenWidth*0.925), 20));
			gCurrentFilterCategory = "";
			gCurrentFilterPoints = -1;
			gCurrentFilterCenter = latitude + "," + longitude;
			gCurrentFilterMode = "";
			loadCampaign(true, etTextSearch.getText().toString(), gCurrentFilterCategory, gCurrentFilterPoints, 
					gCurrentFilterCenter, gCurrentFilterMode);
		} catch (JSONException e) {
			showToast("(JSONException|onItemClick):"+e.getMessage());
		}
	}	
	
	/**
	 * Opens the detail screen with the campaign ID as an Integer, a minimal Campaign and the
	 * Purchasing itself. campaign.ID must be a decimal integer string, otherwise Integer.valueOf
	 * throws.
	 */
	public void doGoToMarketDetail(View v)
	{
		Purchasing purchasing = (Purchasing) v.getTag();
		Campaign campaign = convertPurchasingToCampaignView(purchasing);

		Intent intent = new Intent(getBaseContext(), MarketPlaceDetail2Activity.class);
		intent.putExtra("campaign_id", Integer.valueOf(campaign.ID));
		intent.putExtra("campaign", campaign);
		intent.putExtra("purchase", purchasing);
		intent.putExtra("purchase_type", purchasing.IsConditionPass);
		startActivity(intent);
	}
	
	/**
	 * Copies only the agency name, ID, agency ID and name; other Campaign fields keep their
	 * defaults.
	 */
	private Campaign convertPurchasingToCampaignView(Purchasing pPurchasing)
	{
		Campaign pCampaign = new Campaign();
		pCampaign.AgencyName = pPurchasing.AgencyName;
		pCampaign.ID = pPurchasing.ID;
		pCampaign.AgencyID = pPurchasing.AgencyID;
		pCampaign.Name = pPurchasing.Name;
		
		return pCampaign;
	}
	
	/**
	 * Confirmation dialog for an unused deal: OK sends the same use request as doAction, Close
	 * dismisses and sets RESULT_OK. Back and outside taps cannot cancel it.
	 */
	private void showDialogDealsGet(final Purchasing pPurchasing)
	{
		if (!PurchasingListActivity.this.isFinishing()) 
		{
		final Dialog dialogSerial = new Dialog(this);
		dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSerial.setContentView(R.layout.bz_dialog_new_deals_get);
		dialogSerial.setCancelable(false);
		
		 // Every size class except small gets 90% of the width by 70% of the height, e.g. 720x1280
		 // gives 648x896; small screens get the full display size.
		 if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)||((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)){
		        Window w = dialogSerial.getWindow();
		        int width = w.getWindowManager().getDefaultDisplay().getWidth();
		        int height = w.getWindowManager().getDefaultDisplay().getHeight();
		        int w_ = (int) (width * 0.9);
		        int h_ = (int) (height * 0.7);
		        w.setLayout(w_, h_);
		    }
		    else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL){
		        Window w = dialogSerial.getWindow();
		        int width = w.getWindowManager().getDefaultDisplay().getWidth();
		        int height = w.getWindowManager().getDefaultDisplay().getHeight();
		        int w_ = (int) (width * 0.9);
		        int h_ = (int) (height * 0.7);
		        w.setLayout(w_, h_);
		    }
		    else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL){
		        Window w = dialogSerial.getWindow();
		        int width = w.getWindowManager().getDefaultDisplay().getWidth();
		        int height = w.getWindowManager().getDefaultDisplay().getHeight();
		        int w_ = width * 1;
		        int h_ = height * 1;
		        w.setLayout(w_, h_);
		    }
		    else{
		        Window w = dialogSerial.getWindow();
		        int width = w.getWindowManager().getDefaultDisplay().getWidth();
		        int height = w.getWindowManager().getDefaultDisplay().getHeight();
		        int w_ = (int) (width * 0.9);
		        int h_ = (int) (height * 0.7);
		        w.setLayout(w_, h_);
		    }
		
		//change time
		TextView tvShowTimeRedeem=(TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem); 
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
	    String currentDateandTime = sdf.format(new Date());
	    // The time shown is the device clock when the dialog opens, formatted with the default
	    // locale.
	    tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)+" "+currentDateandTime);
		
	    ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
	    TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
	    Button btnUsed = (Button) dialogSerial.findViewById(R.id.btnOK);
	    
	    Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
	    
	    // Campaign picture for the header; loading falls back to the t1_1 drawable.
	    String img_url = LibConst.API_URL_BUZZEBEES + "api/campaign/"+pPurchasing.ID+"/picture/modifydate=";
		mImageFetcher.loadImage(img_url, imgCampaign, null, R.drawable.t1_1, false);
	    tvCampaignDesc.setText(pPurchasing.AgencyName);
	    
	        
		btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            		dialogSerial.dismiss();
            		Uri uri = Uri.parse("content://someURI");
    				Intent intent = new Intent(null, uri);
    				setResult(Activity.RESULT_OK, intent);
            }
		});
		
		btnUsed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            		dialogSerial.dismiss();
            		gDialog = ProgressDialog.show(PurchasingListActivity.this, "", getString(R.string.please_wait), true, true);
        			String url = LibConst.API_URL_BUZZEBEES + "api/redeem/"+pPurchasing.RedeemKey+"/use?token="+LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
        			LogUtil.LogI(TAG, "OK redeem url=" + url.replaceAll("token=[^&]*", "token=***"));
        			ArrayList<InputItem> params = new ArrayList<InputItem>();
        			HttpCall.RQ_POST(url, params, new PostUsedListener(pPurchasing), null);
            }
		});
		
		dialogSerial.show();
		}
	}
	
	/**
	 * Shows the server's winner message with the serial filled in; the dialog cannot be cancelled
	 * and Close only dismisses it.
	 */
	private void showDialogWinner(String pStrWinnerMessage,String strSerial , Purchasing pPurchasing)
	{
		if (!PurchasingListActivity.this.isFinishing()) 
		{
			String str_winner_message = "";
			
			str_winner_message = pStrWinnerMessage;
			
		final Dialog dialogSerial = new Dialog(this);
		dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSerial.setContentView(R.layout.bz_dialog_new_winner);
		dialogSerial.setCancelable(false);
		
		 if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)||((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)){
		        Window w = dialogSerial.getWindow();
		        int width = w.getWindowManager().getDefaultDisplay().getWidth();
		        int height = w.getWindowManager().getDefaultDisplay().getHeight();
		        int w_ = (int) (width * 0.9);
		        int h_ = (int) (height * 0.7);
		        w.setLayout(w_, h_);
		    }
		    else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL){
		        Window w = dialogSerial.getWindow();
		        int width = w.getWindowManager().getDefaultDisplay().getWidth();
		        int height = w.getWindowManager().getDefaultDisplay().getHeight();
		        int w_ = (int) (width * 0.9);
		        int h_ = (int) (height * 0.7);
		        w.setLayout(w_, h_);
		    }
		    else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL){
		        Window w = dialogSerial.getWindow();
		        int width = w.getWindowManager().getDefaultDisplay().getWidth();
		        int height = w.getWindowManager().getDefaultDisplay().getHeight();
		        int w_ = width * 1;
		        int h_ = height * 1;
		        w.setLayout(w_, h_);
		    }
		    else{
		        Window w = dialogSerial.getWindow();
		        int width = w.getWindowManager().getDefaultDisplay().getWidth();
		        int height = w.getWindowManager().getDefaultDisplay().getHeight();
		        int w_ = (int) (width * 0.9);
		        int h_ = (int) (height * 0.7);
		        w.setLayout(w_, h_);
		    }
		
		ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
	    TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
	    TextView tvWinner1 = (TextView) dialogSerial.findViewById(R.id.tvWinner1);
	    TextView tvWinner2 = (TextView) dialogSerial.findViewById(R.id.tvWinner2);
	    TextView tvWinner3 = (TextView) dialogSerial.findViewById(R.id.tvWinner3);
	    Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
	    
	    TextView tvShowTimeRedeem=(TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem); 
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
	    String currentDateandTime = sdf.format(new Date());
	    tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)+" "+currentDateandTime);
	    
		
	    String img_url = LibConst.API_URL_BUZZEBEES + "api/campaign/"+pPurchasing.ID+"/picture/modifydate=";
		mImageFetcher.loadImage(img_url, imgCampaign, null, R.drawable.t1_1, false);
	    tvCampaignDesc.setText(pPurchasing.AgencyName);
	    // The "<serial>" placeholder in the server message is replaced with the serial, and the
	    // result is rendered as HTML.
	    str_winner_message = str_winner_message.replace("<serial>", strSerial != null ? strSerial : "");
	    // The message may carry markup, so it is rendered as HTML rather than plain text.
	    tvWinner2.setText(Html.fromHtml(str_winner_message));
	        
		btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            		dialogSerial.dismiss();
            }
		});
		
		dialogSerial.show();
		}
	}
	
	/**
	 * Shows pError, with the campaign header shown or hidden by pIsShowCampaign; Close dismisses
	 * and sets RESULT_OK.
	 */
	private void showDialogError(String pError,boolean pIsShowCampaign, final Purchasing pPurchasing)
	{
		if (!PurchasingListActivity.this.isFinishing()) 
		{
		final Dialog dialogSerial = new Dialog(this);
		dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSerial.setContentView(R.layout.bz_dialog_new_error);
		dialogSerial.setCancelable(false);
		
		 if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)||((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)){
		        Window w = dialogSerial.getWindow();
		        int width = w.getWindowManager().getDefaultDisplay().getWidth();
		        int height = w.getWindowManager().getDefaultDisplay().getHeight();
		        int w_ = (int) (width * 0.9);
		        int h_ = (int) (height * 0.7);
		        w.setLayout(w_, h_);
		    }
		    else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL){
		        Window w = dialogSerial.getWindow();
		        int width = w.getWindowManager().getDefaultDisplay().getWidth();
		        int height = w.getWindowManager().getDefaultDisplay().getHeight();
		        int w_ = (int) (width * 0.9);
		        int h_ = (int) (height * 0.7);
		        w.setLayout(w_, h_);
		    }
		    else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL){
		        Window w = dialogSerial.getWindow();
		        int width = w.getWindowManager().getDefaultDisplay().getWidth();
		        int height = w.getWindowManager().getDefaultDisplay().getHeight();
		        int w_ = width * 1;
		        int h_ = height * 1;
		        w.setLayout(w_, h_);
		    }
		    else{
		        Window w = dialogSerial.getWindow();
		        int width = w.getWindowManager().getDefaultDisplay().getWidth();
		        int height = w.getWindowManager().getDefaultDisplay().getHeight();
		        int w_ = (int) (width * 0.9);
		        int h_ = (int) (height * 0.7);
		        w.setLayout(w_, h_);
		    }
		
		 RelativeLayout LayoutHeader = (RelativeLayout) dialogSerial.findViewById(R.id.LayoutHeader);
		 ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
	    TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
	    TextView tvError = (TextView) dialogSerial.findViewById(R.id.tvError);
	    Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
	    
	    if (pIsShowCampaign) {
	    	LayoutHeader.setVisibility(View.VISIBLE);
		}
	    else
	    	LayoutHeader.setVisibility(View.GONE);
	    
	    String img_url = LibConst.API_URL_BUZZEBEES + "api/campaign/"+pPurchasing.ID+"/picture/modifydate=";
		mImageFetcher.loadImage(img_url, imgCampaign, null, R.drawable.t1_1, false);
	    tvCampaignDesc.setText(pPurchasing.AgencyName);
	    tvError.setText(pError);
	        
		btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            		dialogSerial.dismiss();
            		Uri uri = Uri.parse("content://someURI");
    				Intent intent = new Intent(null, uri);
    				setResult(Activity.RESULT_OK, intent);
            }
		});
		
		
		dialogSerial.show();
		}
	}
	
	/**
	 * Handles a row's command button. Type 0 posts a winner check. For other types, a delivered
	 * item with no known address only shows a toast, an item with IsUsed set posts the use request
	 * directly, and any other item opens the confirmation dialog first.
	 */
	public void doAction(View v)
	{
		Purchasing purchasing = (Purchasing) v.getTag();
		
		if (purchasing!=null){
			if(purchasing.Type == 0){
				// draw: check for winner
			
				gDialog = ProgressDialog.show(PurchasingListActivity.this, "", getString(R.string.please_wait), true, true);
				
				// The progress dialog is dismissed by PostWinnerListener when the reply arrives.
				String url = LibConst.API_URL_BUZZEBEES + "api/campaign/"+purchasing.ID+"/winner?token="+LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
				LogUtil.LogI(TAG, "OK redeem url=" + url.replaceAll("token=[^&]*", "token=***"));
				
				ArrayList<InputItem> params = new ArrayList<InputItem>();
				HttpCall.RQ_POST(url, params, new PostWinnerListener(purchasing), null);
			}else {
				
				boolean IsGotoProfile = false;
				
				// IsGotoProfile ends up true only when Delivered is set and gIsHasAddress is
				// false.
				if (purchasing.Delivered == true) {
					if (gIsHasAddress) {
						IsGotoProfile = false;
					}
					else
						IsGotoProfile = true;
				}
				else
					IsGotoProfile = false;
				
				if (IsGotoProfile) {
					showToast("ProfileSettingActivity.class");
				}
				else {
					if (purchasing.IsUsed)
					{
						// call Used
						gDialog = ProgressDialog.show(PurchasingListActivity.this, "", getString(R.string.please_wait), true, true);
						// The use request is keyed by RedeemKey, not by the campaign ID.
						String url = LibConst.API_URL_BUZZEBEES + "api/redeem/"+purchasing.RedeemKey+"/use?token="+LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
						LogUtil.LogI(TAG, "OK redeem url=" + url.replaceAll("token=[^&]*", "token=***"));
						
						ArrayList<InputItem> params = new ArrayList<InputItem>();
						HttpCall.RQ_POST(url, params, new PostUsedListener(purchasing), null);
					}
					else
					{
						// show dialog , Serial and Deals
						showDialogDealsGet(purchasing);
					}
				}

			}
		}
			

		
	 }
	
/////////////////////// End onClick ///////////////////////
	
	
	
	public class PostUsedListener extends HttpRQListener 
	{
		/**
		 * Holds the row's clone from getView, not the list element, so onComplete looks up the
		 * list entry by ID to mark it used.
		 */
		private Purchasing gPurchasing;
		
		public PostUsedListener(Purchasing purchasing)
		{
			gPurchasing = purchasing;
		}
		
    	/**
    	 * Dismisses the progress dialog, then handles the reply on the UI thread. On 200 it reads
    	 * PrivilegeMessage, Serial and ExpireIn, marks the item used and opens the serial dialog;
    	 * any exception there shows the exception message in the error dialog.
    	 */
    	public void onComplete(final int response_code, final String response_text, Object state)
    	{
    		
    		LogUtil.LogI(TAG, "(PostUsedListener|onComplete)response={" + response_code + "}:" + response_text);  

			if (!PurchasingListActivity.this.isFinishing() )
			{
			if ( gDialog!=null)
			gDialog.dismiss();
			
			PurchasingListActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					
					if (response_code == 200)
					{
												
						try
						{	 
							JSONObject jsonRoot = new JSONObject(response_text);
							String privilegeMessage = JsonUtil.getString(jsonRoot, "PrivilegeMessage");
							String serial = JsonUtil.getString(jsonRoot, "Serial");
							
							gPurchasing.ExpireIn = JsonUtil.getLong(jsonRoot, "ExpireIn");
							gPurchasing.IsUsed = true;
							
							for (int i=0; i<gArrayListPurchasing.size(); i++)
							{
								if (gArrayListPurchasing.get(i).ID.equals(gPurchasing.ID))
								{
									gArrayListPurchasing.get(i).IsUsed = true;
									gAdapter.notifyDataSetChanged();
									break;
								}
							}
							Date dateNow = new Date();
							long server_time = dateNow.getTime()/1000;
							long local_time = dateNow.getTime()/1000;
							
							// Theme 2 uses the gift variant of the serial dialog; theme 1 and
							// every other value use the standard one.
							if (ThemesUtil.gTheme == 1) {
								DialogUtil.showDialogSerial(PurchasingListActivity.this, gPurchasing.ID, gPurchasing.AgencyName, gPurchasing.Name, gPurchasing.ExpireIn, serial, privilegeMessage, server_time, local_time, mImageFetcher);
							}
							else if (ThemesUtil.gTheme == 2) {
								DialogUtil.showDialogSerialGift(PurchasingListActivity.this, gPurchasing.ID, gPurchasing.AgencyName, gPurchasing.Name, gPurchasing.ExpireIn, serial, privilegeMessage, server_time, local_time, mImageFetcher);
							}
							else {
								DialogUtil.showDialogSerial(PurchasingListActivity.this, gPurchasing.ID, gPurchasing.AgencyName, gPurchasing.Name, gPurchasing.ExpireIn, serial, privilegeMessage, server_time, local_time, mImageFetcher);
							}
							
						}
						catch (Exception e)
						{
							String error_message = e.getMessage();
							showDialogError(error_message,true,gPurchasing);
						}
					}
					else
					{
						// The error text comes from error.message in the body; if that is missing
						// or the body isn't JSON, the raw body is shown instead.
						String message = "";
						
						try
						{
							JSONObject json_result = new JSONObject(response_text);
							JSONObject json_error = json_result.getJSONObject("error");
							message = JsonUtil.getString(json_error, "message");
						}
						catch (Exception e)
						{
							
						}
						
						if (message.equals(""))
							message = response_text;
						// show error							
						showDialogError(message,true,gPurchasing);
					}
					
				}
			});
			}
    	}
	}
	
	public class PostWinnerListener extends HttpRQListener 
	{
		private Purchasing gPurchasing;
		
		public PostWinnerListener(Purchasing purchasing)
		{
			gPurchasing = purchasing;
		}
		
    	/**
    	 * Same shape as PostUsedListener: on 200 the WinnerMessage and Serial go to
    	 * showDialogWinner, otherwise error.message or the raw body goes to the error dialog. The
    	 * list row itself is not changed.
    	 */
    	public void onComplete(final int response_code, final String response_text, Object state)
    	{
    		
    		
    		LogUtil.LogI(TAG, "(PostWinnerListener|onComplete)response={" + response_code + "}:" + response_text);    			

			if (!PurchasingListActivity.this.isFinishing() )
			{
				if (gDialog!=null)
					gDialog.dismiss();
			
			PurchasingListActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					
					if (response_code == 200)
					{
												
						try
						{	 
							JSONObject jsonRoot = new JSONObject(response_text);
							
							boolean hasWinner = JsonUtil.getBoolean(jsonRoot, "HasWinner");
							boolean isWinner = JsonUtil.getBoolean(jsonRoot, "IsWinner");
							String strSerial = JsonUtil.getString(jsonRoot, "Serial");
							String strWinnerMessage = JsonUtil.getString(jsonRoot, "WinnerMessage");
							
							showDialogWinner(strWinnerMessage,strSerial, gPurchasing);
						}
						catch (Exception e)
						{
							String error_message = e.getMessage();
							showDialogError(error_message,true,gPurchasing);
						}
					}
					else
					{
						String message = "";
						try
						{
							JSONObject json_result = new JSONObject(response_text);
							
							JSONObject json_error = json_result.getJSONObject("error");
							message = JsonUtil.getString(json_error, "message");
						}
						catch (Exception e)
						{
							
						}
						
						if (message.equals(""))
							message = response_text;
						// show error							
						showDialogError(message,true,gPurchasing);
					}
					
				}
			});
			}
    	}
	}
	
	/**
	 * Row adapter over the list reference given at construction, so a new adapter is needed
	 * whenever gArrayListPurchasing points to a new list.
	 */
	private class PurchasingListAdapter extends BaseAdapter
	{
		private ArrayList<Purchasing> data;
		
		public PurchasingListAdapter(ArrayList<Purchasing> d)
		{
			data = d;
		}

		public int getCount() {
			return data.size();
		}

		/**
		 * Returns the position, not the Purchasing; click handlers read the item from view tags
		 * instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolderPurchasingRow {
	          public RelativeLayout LayoutExpirationDate;
	          public TextView tvExpirationDate;
	          public TextView tvLabelExpiration;
	          public TextView tvLabelDate;
	          
	          public LinearLayout layoutMain;
	          public ImageView imgAward;
	          public TextView tvAwardName;
	          public TextView tvDec;
	          
	          public RelativeLayout LayoutCommand;
	          public ImageView imgCommand;
	          public TextView tvCommand;
	          
	    }
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Purchasing purchasing = null;
			try {
				// Each row binds a clone, so the tags handed to doAction and the other click
				// handlers never alias list elements.
				purchasing = (Purchasing) data.get(position).clone();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}
			
			ViewHolderPurchasingRow holder;
		
			View view = convertView; 
			// A recycled view without a holder tag is inflated again rather than reused.
			if ( convertView == null || view.getTag() == null) 
			{
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.bz_purchasing_row, parent, false);
	           
				view.setClickable(false);
				view.clearFocus();
				view.setFocusable(true);
				view.setFocusableInTouchMode(false);
				view.cancelLongPress();
				
				holder = new ViewHolderPurchasingRow();
				holder.LayoutExpirationDate = (RelativeLayout) view.findViewById(R.id.LayoutExpirationDate);
           	holder.tvExpirationDate = (TextView) view.findViewById(R.id.tvExpirationDate);
           	holder.tvLabelExpiration = (TextView) view.findViewById(R.id.tvLabelExpiration);
           	holder.tvLabelDate = (TextView) view.findViewById(R.id.tvLabelDate);
           	holder.layoutMain = (LinearLayout) view.findViewById(R.id.layoutMain);
           	holder.imgAward = (ImageView) view.findViewById(R.id.imgAward);
           	holder.tvAwardName = (TextView) view.findViewById(R.id.tvAwardName);
           	holder.tvDec = (TextView) view.findViewById(R.id.tvDec);
           	holder.tvDec.setAutoLinkMask(Linkify.WEB_URLS);
           	holder.LayoutCommand = (RelativeLayout) view.findViewById(R.id.LayoutCommand);
           	holder.imgCommand = (ImageView) view.findViewById(R.id.imgCommand);
           	holder.tvCommand = (TextView) view.findViewById(R.id.tvCommand);
           	view.setTag(holder);
				
			}
			else /* recycle */
			{
				holder = (ViewHolderPurchasingRow) view.getTag();
			}
			
			try {
				// The font is loaded from assets on every bind; a failure leaves the default
				// typeface.
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
				
				holder.tvExpirationDate.setTypeface(font);
				holder.tvLabelExpiration.setTypeface(font);
				holder.tvLabelDate.setTypeface(font);
				holder.tvAwardName.setTypeface(font);
				holder.tvDec.setTypeface(font);
				holder.tvCommand.setTypeface(font);
				
			} catch (Exception e) {
			}
			
			String img_url = LibConst.API_URL_BUZZEBEES + "api/campaign/"+purchasing.ID+"/picture";
			mImageFetcher.loadImage(img_url, holder.imgAward, null, R.drawable.t1_1, false);
			
			holder.tvAwardName.setText(purchasing.Name);
			
			// Type 3: delivered items show only a text, which differs by shipping state; print
			// vouchers show their own text; otherwise the row shows the expired, unused or used
			// state.
			if (purchasing.Type == 3) {												
				if (purchasing.Delivered)
				{
					holder.LayoutExpirationDate.setVisibility(View.GONE);					
					holder.tvDec.setVisibility(View.VISIBLE);
					if (purchasing.IsShipped){
						holder.LayoutCommand.setVisibility(View.INVISIBLE);
						holder.tvDec.setText(getString(R.string.purchasing_buy_dec_3));
					}
					else{
						holder.LayoutCommand.setVisibility(View.INVISIBLE);
						holder.tvDec.setText(getString(R.string.purchasing_buy_dec));
					}

				}
				
				
				else if (purchasing.IsSpecificPrintVoucher)
				{
					holder.LayoutExpirationDate.setVisibility(View.GONE);
					holder.LayoutCommand.setVisibility(View.INVISIBLE);
					holder.tvDec.setVisibility(View.VISIBLE);
					holder.tvDec.setText(getString(R.string.purchasing_buy_dec_5));
				}
				else 
				{
					holder.tvDec.setText(getString(R.string.purchasing_use_this_shope));
					holder.tvCommand.setText(getString(R.string.purchasing_deal_free_command_2));
					
					// A negative ExpireIn is treated as expired, whatever IsUsed says.
					if (purchasing.ExpireIn < 0)
					{
						holder.LayoutExpirationDate.setVisibility(View.GONE);
						holder.LayoutCommand.setVisibility(View.INVISIBLE);
						holder.tvDec.setText(getString(R.string.purchasing_this_serial_is_expired));
						holder.tvDec.setVisibility(View.VISIBLE);
					}
					else if (!purchasing.IsUsed)
					{						
						
					
						// VoucherExpireDate is in seconds and multiplied by 1000 for Date, then
						// shown as dd-MM-yy in the default time zone.
						String dateHuman = new SimpleDateFormat("dd-MM-yy").format(new Date(purchasing.VoucherExpireDate * 1000));
						holder.LayoutExpirationDate.setVisibility(View.VISIBLE);
						holder.LayoutCommand.setVisibility(View.VISIBLE);
						holder.tvExpirationDate.setText(dateHuman);
						holder.tvDec.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.LayoutExpirationDate.setVisibility(View.GONE);
						holder.tvDec.setVisibility(View.VISIBLE);
						holder.LayoutCommand.setVisibility(View.VISIBLE);
					}
					
					
				}
			}
			
			else if (purchasing.Type == 2 || purchasing.Type == 1)
			{
				
				// Types 1 and 2: shipped items only show a text. Delivered items show the send
				// command when no address is known. Otherwise they follow the same expired, unused
				// and used states as type 3.
				if (purchasing.IsShipped)
				{
					holder.LayoutExpirationDate.setVisibility(View.GONE);
					holder.LayoutCommand.setVisibility(View.INVISIBLE);
					holder.tvDec.setVisibility(View.VISIBLE);
					holder.tvDec.setText(getString(R.string.purchasing_buy_dec_3));
				}
				else 
				{
					holder.tvDec.setText(getString(R.string.purchasing_use_this_shope));
					holder.tvCommand.setText(getString(R.string.purchasing_deal_free_command_2));
					if (purchasing.Delivered) {
						holder.LayoutExpirationDate.setVisibility(View.GONE);
						if (gIsHasAddress){
							holder.LayoutCommand.setVisibility(View.INVISIBLE);
							holder.tvDec.setVisibility(View.VISIBLE);
							holder.tvDec.setText(getString(R.string.purchasing_buy_dec));
						}
						else {
							
							holder.LayoutCommand.setVisibility(View.VISIBLE);
							holder.tvCommand.setText(getString(R.string.purchasing_deal_free_command_1));
							holder.tvDec.setText(getString(R.string.purchasing_send_by_bzbs));
						}
						
					}
					else if (purchasing.IsSpecificPrintVoucher)
					{
						holder.LayoutExpirationDate.setVisibility(View.GONE);
						holder.LayoutCommand.setVisibility(View.INVISIBLE);
						holder.tvDec.setVisibility(View.VISIBLE);
						holder.tvDec.setText(getString(R.string.purchasing_buy_dec_5));
					}
					else
					{
						
						if (purchasing.ExpireIn < 0)
						{
							holder.LayoutExpirationDate.setVisibility(View.GONE);
							holder.LayoutCommand.setVisibility(View.INVISIBLE);
							holder.tvDec.setText(getString(R.string.purchasing_this_serial_is_expired));
							holder.tvDec.setVisibility(View.VISIBLE);
						}
						else if (!purchasing.IsUsed)
						{						
	
							String dateHuman = new SimpleDateFormat("dd-MM-yy").format(new Date(purchasing.VoucherExpireDate * 1000));
							holder.LayoutExpirationDate.setVisibility(View.VISIBLE);
							holder.LayoutCommand.setVisibility(View.VISIBLE);
							holder.tvExpirationDate.setText(dateHuman);
							holder.tvDec.setVisibility(View.VISIBLE);
						}
						else
						{
							holder.LayoutExpirationDate.setVisibility(View.GONE);
							holder.tvDec.setVisibility(View.VISIBLE);
							holder.LayoutCommand.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			else if (purchasing.Type == 0) {
				
				// Type 0: the command appears only for a winner; before any winner is known, or
				// for a non-winner, the row shows a message only.
				holder.LayoutExpirationDate.setVisibility(View.GONE);
				holder.tvDec.setVisibility(View.VISIBLE);
				if (purchasing.HasWinner) {
					if (purchasing.IsWinner) {
						holder.LayoutCommand.setVisibility(View.VISIBLE);
						holder.tvDec.setText(getString(R.string.purchasing_draw_message_3));
						holder.tvCommand.setText(getString(R.string.purchasing_deal_free_command_4));
					}
					else {
						holder.LayoutCommand.setVisibility(View.GONE);
						holder.tvDec.setText(getString(R.string.purchasing_draw_message_2));
					}

				}else {
					holder.LayoutCommand.setVisibility(View.GONE);
					holder.tvDec.setVisibility(View.VISIBLE);
					holder.tvDec.setText(getString(R.string.purchasing_draw_message_1));
				}
			}
			
			
			// Types outside 0 to 3 match no branch, so only the image, name and these tags are
			// updated for them.
			holder.layoutMain.setTag(purchasing);
			holder.LayoutCommand.setTag(purchasing);
			
			return view;		
		}
	}
	
	/**
	 * Category menu rows; each call inflates a fresh row and does not reuse convertView.
	 */
	private class MarketPlace3CategoryAdapter extends BaseAdapter
	{
		private ArrayList<CampaignCategory> data;
		private LayoutInflater gInflater;
		
		public MarketPlace3CategoryAdapter(Context context, ArrayList<CampaignCategory> d)
		{
			data = d;
			gInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			CampaignCategory c = data.get(position);
			
	        // Inflate a view template
	        View view = gInflater.inflate(R.layout.bz_market_place_fragment_category_row, null);
	        
	        CheckBox chkCategoryName = (CheckBox) view.findViewById(R.idMarketPlace3FragmentCategory.chkCategoryName);
	        // The checkbox shows IsSelected, which resetFilter clears and the row click sets.
	        if (c.IsSelected)
	        {
	        	chkCategoryName.setSelected(true);
	        	chkCategoryName.setChecked(true);
	        }
	        else
	        {
	        	chkCategoryName.setSelected(false);
	        	chkCategoryName.setChecked(false);
	        }
	        chkCategoryName.setTag(c);
	        
	        RelativeLayout layoutRoot = (RelativeLayout) view.findViewById(R.idMarketPlace3FragmentCategory.layoutRoot);
	        TextView tvCategoryName = (TextView) view.findViewById(R.idMarketPlace3FragmentCategory.tvCategoryName);
	        
	        // assign font
	        try {
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
				tvCategoryName.setTypeface(font);
				
			} catch (Exception e) {
			}
	        
	        
	        tvCategoryName.setText(c.Name);
	        
	        layoutRoot.setTag(c);
	        // resetFilter has already cleared center and mode, so the request carries the
	        // category's Cat, the current points filter and the search text.
	        layoutRoot.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						resetFilter();
						BBUtil.setImageResource(gImgFilterCategoryCheckbox, R.drawable.bz_icon_read_ton, getApplicationContext());
						CampaignCategory category = (CampaignCategory) v.getTag();
						category.IsSelected = true;
						gCurrentFilterCategory = category.Cat;
		        		loadCampaign(true, etTextSearch.getText().toString(), gCurrentFilterCategory, gCurrentFilterPoints, 
		        				gCurrentFilterCenter, gCurrentFilterMode);
						gIsExpanded = false;
						gLayoutMenuSlide.startAnimation(new CollapseAnimation(gLayoutMenuSlide, 0, (int) (gScreenWidth*0.925), 20));
					
				}
		    });
	        
	        tvCategoryName.setTag(c);
	        
	        return view;
		}
	}
	
	/**
	 * Reloads page one with the current search text and filters; called from onResume.
	 */
	private void doRefresh() {
	loadCampaign(true, etTextSearch.getText().toString(), gCurrentFilterCategory, 
			gCurrentFilterPoints,gCurrentFilterCenter,gCurrentFilterMode);
	}
	
	/**
	 * Reads the profile reply and sets gIsHasAddress; the uid passed in is not stored.
	 */
	private class GetProfileDataListener extends HttpRQListener
	{
		public GetProfileDataListener(String pUid)
		{
			
		}
		
		public void onComplete(final int response_code, final String response_text, Object state)
        {
	   		LogUtil.LogI(TAG, "response_code : " + response_code + " response_text : " + response_text);
	   		
	   		
				if (!PurchasingListActivity.this.isFinishing()) 
				{					
				// gHandler was created on the main thread, so the flag update and toasts run
				// there.
				gHandler.post(new Runnable() {
					public void run() {
						
						if (response_code == 200)
						{
							try
							{	 
								JSONObject jsonRoot = new JSONObject(response_text);
								String strAddress = JsonUtil.getString(jsonRoot, "Address");
								
								// Only a non-empty Address sets the flag; an empty or absent one
								// leaves any earlier true value in place.
								if (strAddress != null && !strAddress.equals("")) {
									gIsHasAddress = true;
								}
							}
							catch (Exception e) 
							{
								showToast("Error while load profile data.");
							}
						}
						else
							showToast("Can not load check address profile data.");
					}
				});
				}
        }
	}

}
