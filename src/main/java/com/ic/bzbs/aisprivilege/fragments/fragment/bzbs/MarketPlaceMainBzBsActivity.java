/*
 * Hosts a marketplace screen whose list lives in a MarketPlaceFragmentBzBs placed in the
 * fragment_tab container, beside a right-side slide-in menu of campaign types, categories, a
 * search box and links to purchases and a shopping basket. The menu's contents come from a
 * campaign-category JSON array, which is read first from a local cache file and then refreshed
 * from the server. That array is split into a type list and a category list, and each feeds its
 * own grid adapter. Every filter action (category tap, type tap, nearby location, keyword search)
 * updates the shared gCurrentFilter fields, builds a new fragment whose argument bundle copies
 * them, swaps it in and slides the menu closed. The screen also plays queued point animations into
 * a points layout and forwards point updates to the current fragment.
 */
package com.ic.bzbs.aisprivilege.fragments.fragment.bzbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.WebViewBuyPointActivity;
import com.ic.bzbs.aisprivilege.bean.CampaignCategory;
import com.ic.bzbs.aisprivilege.bean.CampaignType;
import com.ic.bzbs.aisprivilege.activity.PurchasingListActivity;
import com.ic.bzbs.aisprivilege.helper.LocalFileHelper;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.GPSTracker;
import com.ic.bzbs.aisprivilege.util.JsonUtil;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import com.ic.bzbs.aisprivilege.util.ResumeUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketPlaceMainBzBsActivity extends FragmentActivity {

	private static final String TAG = MarketPlaceMainBzBsActivity.class.getName();
	private static final String IMAGE_CACHE_DIR = "cache_market";
	
	/**
	 * The list fragment currently in fragment_tab. Each filter action replaces it, and the menu
	 * toggle and updatePoint both do nothing while it is null.
	 */
	private MarketPlaceFragmentBzBs gTabFragment;

	private MarketPlace3CategoryDynamicAdapter gAdapterCategoryDynamic;
	private MarketPlace3TypeDynamicAdapter gAdapterTypeDynamic;
	private final String LOGCAT = "buzzebees.market";
	/**
	 * Tracks whether the right menu is open. showRightMenu and hideRightMenu set it as soon as
	 * their slide starts, so it can read false while the closing animation is still running.
	 */
	private boolean gIsMenuExpanded;
	private RelativeLayout gLayoutMenuDynamic; 
	private RelativeLayout gLayoutButtonPost;
	
	private GridView gGridType;
	private GridView gGridCategory;
	private RelativeLayout gLayoutPoints;
	
	private RelativeLayout gLayoutBadgeAlert;
	private EditText gEtMenuSearch;
	private ImageView gImgMenuSearchCancel;
	private ImageFetcher mImageFetcher;
	private int gScreenWidth, gScreenHeight;
	private Handler mHandler;
	
	
	/**
	 * Request code for the shopping basket web view; onActivityResult matches it to close the menu
	 * when that view returns.
	 */
	private int RC_WEBVIEW_SHOPPING_BASKET = 25;
	private GPSTracker gps;
	private ArrayList<CampaignType> gCampaignTypes = new ArrayList<CampaignType>();
	private ArrayList<CampaignCategory> gCampaignCategories = new ArrayList<CampaignCategory>();
	
	/**
	 * The five filter fields are the shared filter state. Every filter method resets them, sets
	 * the ones it needs and then copies them into the new fragment's argument bundle. They start
	 * as mode "all" with everything else empty, which matches the arguments the first fragment
	 * gets when no sponsor place is given.
	 */
	private String gCurrentFilterMode = "all";
	private String gCurrentFilterCategory = "";
	private String gCurrentFilterCenter = "";
	private String gCurrentFilterSponsor = "";
	private String gCurrentFilterPlace = "";
	/**
	 * Set to true only once setCampaignCategoryUI has attached adapters holding at least one
	 * category.
	 */
	private boolean gIsLoadCampaignCategory = false;
	
	/**
	 * Filled only when getLocation gets a fix; they are passed on to doFilterByLatLon right away.
	 */
	private double gCurrentLat, gCurrentLon;
	private RelativeLayout gLayoutRootOfPoints = null;
	private ImageView gImgCash1, gImgCash2, gImgCash3, gImgCash4, gImgComma1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mHandler = new Handler();
		// The language is applied before setContentView so the inflated layout picks up the chosen
		// locale.
		LanguageSetting.SetLanguage(this);
		
		setContentView(R.layout.market_place_3_fragment);
		
		// initialParam must run before initialLayout, because initialLayout reads
		// gCurrentFilterPlace to decide whether to hide the menu button.
		initialParam();
		initialLayout();
		
		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			Log.i(TAG, "onActivityCreated|savedInstanceState == null|fm != null");
			FragmentTransaction ft = fm.beginTransaction();
			// A sponsor place from the intent restricts the first list to that location with an
			// empty mode. Without one, the list opens in mode "all" with no location.
			if((gCurrentFilterPlace != null) && (!gCurrentFilterPlace.equals(""))){
				Log.i(TAG, "onActivityCreated|savedInstanceState == null|fm != null|#1");
				gTabFragment = new MarketPlaceFragmentBzBs();
				// The fragment reads eight argument keys; -1 for Filter_points is passed the same
				// way by every filter path here.
				Bundle bundle = new Bundle(8);
				bundle.putString("Keyword", "");
				bundle.putString("Filter_category_id", "");
				bundle.putString("Filter_category_name", "");
				bundle.putLong("Filter_points", -1L);
				bundle.putString("Filter_center", "");
				bundle.putString("Filter_mode", "");
				bundle.putString("Filter_sponsor", "");
				bundle.putString("Filter_location", gCurrentFilterPlace);
				gTabFragment.setArguments(bundle);
				ft.replace(R.idMarketPlace3Fragment.fragment_tab, gTabFragment);
			}else{
				Log.i(TAG, "onActivityCreated|savedInstanceState == null|fm != null|#2");
				gTabFragment = new MarketPlaceFragmentBzBs();
				Bundle bundle = new Bundle(8);
				bundle.putString("Keyword", "");
				bundle.putString("Filter_category_id", "");
				bundle.putString("Filter_category_name", "");
				bundle.putLong("Filter_points", -1L);
				bundle.putString("Filter_center", "");
				bundle.putString("Filter_mode", "all");
				bundle.putString("Filter_sponsor", "");
				bundle.putString("Filter_location", "");
				gTabFragment.setArguments(bundle);
				ft.replace(R.idMarketPlace3Fragment.fragment_tab, gTabFragment);
			}
			ft.commit();
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		ResumeUtil.callResume(getApplicationContext(), MarketPlaceMainBzBsActivity.this,false);	
		// Lets the image fetcher resume work it was told to abandon in onPause.
		mImageFetcher.setExitTasksEarly(false);
		AppEventsLogger.activateApp(getApplicationContext());
	}
	
	private void initialParam(){
		// getStringExtra returns null when the intent has no "SponsorPlace" extra, which is why
		// later checks test for null before comparing with "".
		gCurrentFilterPlace = getIntent().getStringExtra("SponsorPlace");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paused image loads are told to stop early, and the cache is flushed so fetched images
		// are kept while the screen is hidden.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Returning from the shopping basket web view closes the menu, whatever the result code,
    	// because the menu was still open when the basket was launched from it.
    	if(requestCode == RC_WEBVIEW_SHOPPING_BASKET){
    		if(gLayoutMenuDynamic.getVisibility() == View.VISIBLE){
    			hideRightMenu();
    		}
    	}
    }
	
	private void initialLayout(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// The memory cache may use a quarter of the app's available memory for market images.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		gScreenHeight = displayMetrics.heightPixels;
		gScreenWidth = displayMetrics.widthPixels;
		// Half the longer screen side is the size requested from the image fetcher; on a 1080×1920
		// screen that is 1920 / 2 = 960 pixels.
		int longest = (gScreenWidth > gScreenHeight ? gScreenWidth : gScreenHeight) / 2;
		mImageFetcher = new ImageFetcher(getApplicationContext(), longest);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
		
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		gScreenWidth = metrics.widthPixels;
		gLayoutMenuDynamic = (RelativeLayout)findViewById(R.idMarketPlace3Fragment.marketPlace_3_fragment_tab_menu_dynamic);
		gLayoutButtonPost = (RelativeLayout)findViewById(R.idMarketPlace3FragmentTab.layoutButtonPost);
		gGridType = (GridView)findViewById(R.idMenuDynamic.gridType);
		gGridCategory = (GridView)findViewById(R.idMenuDynamic.gridCategory);
		gLayoutPoints = (RelativeLayout)findViewById(R.idMarketPlace3Fragment.layoutPoints);
		gLayoutBadgeAlert = (RelativeLayout)findViewById(R.idMarketPlace3Fragment.layoutBadgeAlert);
		
		// The post button acts as the toggle for the right menu.
		gLayoutButtonPost.setOnClickListener(new ClickMarketFilterListener());
		gEtMenuSearch = (EditText)findViewById(R.idMenuDynamic.etMenuSearch);
		gEtMenuSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // Only the key-down of Enter or D-pad center starts a search. Both are consumed
	            // even when the text is blank, so no newline reaches the field. Every other key
	            // returns false and types as usual.
	            if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
	            	switch (keyCode) {
	                    case KeyEvent.KEYCODE_DPAD_CENTER:
	                    case KeyEvent.KEYCODE_ENTER:
	                    	String search = gEtMenuSearch.getText().toString();
		    				// Blank or whitespace-only text does not search; otherwise the
		    				// keyboard is hidden before the fragment is replaced.
		    				if(!search.trim().equals("")){
		    					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    					imm.hideSoftInputFromWindow(gEtMenuSearch.getWindowToken(), 0);
		    		    		doFilterSearch(search);
		    		    	}
		    				return true;
	                }
	            }
	            return false;
	        }
		});
		
		gImgMenuSearchCancel = (ImageView)findViewById(R.idMenuDynamic.imgMenuSearchCancel);
		gImgMenuSearchCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the field here comes before closing the menu, so the next time the menu
				// opens it shows an empty search box.
				gEtMenuSearch.setText("");
				
				String search = gEtMenuSearch.getText().toString();
				if(!search.trim().equals("")){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(gEtMenuSearch.getWindowToken(), 0);
		    		doFilterSearch(search);
		    	}
				hideRightMenu();
			}
		});
		
		LinearLayout layoutMenuPurchases = (LinearLayout) this.findViewById(R.idMenuDynamic.layoutMenuPurchases);
		layoutMenuPurchases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doGotoPurchasingList();
			}
		});
		
		Typeface font_HEADER = Typeface.createFromAsset( getAssets(), "fonts/DSNSKW_.TTF");
		Typeface font = Typeface.createFromAsset( getAssets(), "fonts/kit55p.ttf");
		TextView tvPageHeader = (TextView)findViewById(R.id.tvPageHeader);
		gEtMenuSearch = (EditText)findViewById(R.idMenuDynamic.etMenuSearch);
		
		LinearLayout layoutMenuRoot = (LinearLayout) this.findViewById(R.idMenuDynamic.layoutMenuRoot);
		// Consume touches so they don't pass through the menu to the views below
		layoutMenuRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        return true;
		    }
		});
		
		gEtMenuSearch.setTypeface(font);
		TextView tvMenuPurchases = (TextView)findViewById(R.idMenuDynamic.tvMenuPurchases);
		tvMenuPurchases.setTypeface(font);

		TextView tvMenuCategory = (TextView)findViewById(R.idMenuDynamic.tvMenuCategory);
		tvMenuCategory.setTypeface(font);

		TextView tvMenuShoppingBasket = (TextView)findViewById(R.idMenuDynamic.tvMenuShoppingBasket);
		tvMenuShoppingBasket.setTypeface(font);
		
		tvPageHeader.setTypeface(font_HEADER);
		
		// With a sponsor place the menu toggle is hidden, so the user cannot change the filters
		// while the screen is limited to that place.
		if((gCurrentFilterPlace != null) && (!gCurrentFilterPlace.equals(""))){
			gLayoutButtonPost.setVisibility(View.INVISIBLE);
		}
		// On a fresh activity the flag is still false, so the category data is loaded. That load
		// draws the cache at once if there is one and then asks the server.
		if(!gIsLoadCampaignCategory){
			loadCampaignCategoryCatch();
		}else{
			setCampaignCategoryUI();
		}
		
		LinearLayout layoutMenuShoppingBasket = (LinearLayout) this.findViewById(R.idMenuDynamic.layoutMenuShoppingBasket);
		// The basket entry is shown only when the stored login setting allows it; its click
		// handler is attached either way.
		if (UserLogin.GetIsShowShoppingBasket(getApplicationContext())){
			layoutMenuShoppingBasket.setVisibility(View.VISIBLE);
		}else{
			layoutMenuShoppingBasket.setVisibility(View.GONE);
		}
		
		layoutMenuShoppingBasket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The basket page gets the special token and a return_url marker, and it is opened
				// for a result so onActivityResult can close the menu afterwards.
				String url = AppSetting.API_URL_BUZZEBEES + "payment/ShoppingCart.aspx?token=" + UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext())+"&return_url=bzbs_buy_return_url&header=false";
				Log.i(TAG, "doShoppingBasket|url := "+url);
				Intent intent = new Intent(getApplicationContext(), WebViewBuyPointActivity.class);
				intent.putExtra("url", url);
	    		startActivityForResult(intent, RC_WEBVIEW_SHOPPING_BASKET);
			}
		});
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    Log.d(TAG, "public void onSaveInstanceState(Bundle savedInstanceState) {");
	    if (savedInstanceState != null) {
	    	Log.d(TAG, "  savedInstanceState != null");
		}else{
			Log.d(TAG, "  savedInstanceState == null");
		}
	    // A flag is stored in the saved state bundle; nothing in this activity reads it back.
	    savedInstanceState.putBoolean("onSaveInstanceState", true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Closes the menu if it is open and reports whether it did, so a caller can treat that as the
	 * action that was handled. Returns false, changing nothing, when the menu is already closed.
	 */
	public boolean checkMenuIsShow(){
		boolean isShown = false;
    	if(gIsMenuExpanded){
			hideRightMenu();
			isShown = true;
		}
    	return isShown;
	}
	
	/**
	 * The menu becomes visible when the slide-in starts, not before, so it does not flash in its
	 * final place ahead of the 500 ms animation. The grids are refreshed so selection highlights
	 * match the current filters.
	 */
	private void showRightMenu(){
		gIsMenuExpanded = true;
		
	    Animation inFromRight = inFromRightAnimation();
	    // With fill disabled, the view goes back to its layout position once the animation ends,
	    // and that position is the on-screen one.
	    inFromRight.setFillEnabled(false);
	    inFromRight.setFillAfter(false);
	    inFromRight.setDuration(500);
	    gLayoutMenuDynamic.startAnimation(inFromRight); 
	    inFromRight.setAnimationListener(new Animation.AnimationListener() { 
         
            public void onAnimationEnd(Animation animation) { 
                 
            } 
             
            public void onAnimationRepeat(Animation animation) { 
                 
            } 
             
            public void onAnimationStart(Animation animation) {
            	gLayoutMenuDynamic.setVisibility(View.VISIBLE);
            } 
	    });
	    
		// The adapters exist only once setCampaignCategoryUI has run.
		if (gAdapterTypeDynamic != null && gAdapterCategoryDynamic != null) {
			gAdapterTypeDynamic.notifyDataSetChanged();
			gAdapterCategoryDynamic.notifyDataSetChanged();
		}
	}
	
	/**
	 * The flag drops at once, but the menu is hidden only when the 500 ms slide-out ends. Without
	 * onAnimationEnd it would snap back on screen, because fill-after is off.
	 */
	private void hideRightMenu(){
		gIsMenuExpanded = false;
		
		Animation outToRight = outToRightAnimation();
		outToRight.setFillEnabled(false);
	    outToRight.setFillAfter(false);
	    outToRight.setDuration(500);
	    gLayoutMenuDynamic.startAnimation(outToRight); 
	    outToRight.setAnimationListener(new Animation.AnimationListener() { 
	    	public void onAnimationEnd(Animation animation) { 
	    		 gLayoutMenuDynamic.setVisibility(View.INVISIBLE);
            } 
             
            public void onAnimationRepeat(Animation animation) { 
                 
            } 
             
            public void onAnimationStart(Animation animation) {
            } 
	    });
	}
	
	/**
	 * An empty string from the cache reader means nothing is cached. Either way the server request
	 * follows; cached data only fills the menu sooner.
	 */
	private void loadCampaignCategoryCatch(){
		String campaignCategories = LocalFileHelper.readCatchFromSD("campaign_category_all");
		if (!campaignCategories.equals("")){
			ProcessJsonCampaignCategory(campaignCategories);
			loadCampaignCategory();
		}else{
			loadCampaignCategory();
		}			
	}
	
	private void loadCampaignCategory(){
		// The menu request always uses the current user's token; its response replaces both lists
		// and is written back to the cache.
		String url = AppSetting.API_URL_BUZZEBEES + "api/campaigncat/full_menu_ads?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
		Log.i("buzzebees.markets", "(loadCampaignCategory)url=" + url);
		BuzzbeesRestClient.get(url, null, new GetCampaignCategoryListener());
	}
	
	private class GetCampaignCategoryListener extends AsyncHttpResponseHandler {
		
        @Override
        public void onSuccess(final int response_code, final String response_text){
        	Log.i("buzzebees.markets", "(GetCampaignCategoryListener|onComplete)response={"+response_code+"}:"+response_text);
    		if (response_code == 200){
    			runOnUiThread(new Runnable() {
    	    			@Override
    	    			public void run() {
    	    			ProcessJsonCampaignCategory(response_text);
    	    			// The cache is saved after parsing, and only when the body is a JSON array,
    	    			// so the stored menu is kept otherwise.
    	    			try {
    	    				new JSONArray(response_text);
    	    				LocalFileHelper.saveCatchToSD("campaign_category_all", response_text);
    	    			} catch (JSONException e) {
    	    				Log.i(TAG, "(GetCampaignCategoryListener|cache not saved):" + e.getMessage());
    	    			}
    	    			}
    	    		});
    		}
        }
        @Override
        public void onFailure(Throwable error, String content){
        	error.printStackTrace();
        	// A failure goes through onSuccess with code -500, so it never passes the 200 check
        	// and whatever the cache put in the menu stays as it is.
        	onSuccess(-500, content);
        }
	}

	/**
	 * Rebuilds both lists from scratch. An element whose id is "cat" in any letter case holds the
	 * categories in its "subitems"; every other element becomes one CampaignType. For example
	 * [{"id":"all",...},{"id":"CAT","subitems":[a,b]}] gives one type and two categories. The
	 * adapters are rebuilt at the end, after the lists are replaced.
	 */
	private void ProcessJsonCampaignCategory(String response_text){
		try {
			Log.i(TAG, "response_text "+response_text);
			JSONArray jsonArray = new JSONArray(response_text);
			gCampaignTypes = new ArrayList<CampaignType>();
			gCampaignCategories = new ArrayList<CampaignCategory>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject json_category = jsonArray.getJSONObject(i);
					if(JsonUtil.getString(json_category, "id").toLowerCase().toString().equals("cat")){
						JSONArray jsonArrayCat = json_category.getJSONArray("subitems");
						Log.i(TAG, "jsonArrayCat "+jsonArrayCat.toString());
						// A bad subitem stops this loop; categories already added stay, and the
						// following subitems are skipped.
						try {
				            for (int c = 0; c < jsonArrayCat.length(); c++) {
				            	JSONObject json_subitems = jsonArrayCat.getJSONObject(c);
				            	CampaignCategory categoryCat = new CampaignCategory();
				            	categoryCat.ID = JsonUtil.getString(json_subitems, "id");
				            	categoryCat.Name = JsonUtil.getString(json_subitems, "name");
				            	categoryCat.Mode = JsonUtil.getString(json_subitems, "mode");
				            	categoryCat.Cat = JsonUtil.getString(json_subitems, "cat");
				            	categoryCat.Count = JsonUtil.getInt(json_subitems, "count");
				            	
				            	gCampaignCategories.add(categoryCat);
				            }
				        } catch (JSONException e) {
				        	Log.i(TAG, "(CATCH)json.toString(2): " + e.getMessage());
				        }
					}else{
						gCampaignTypes.add(new CampaignType(json_category));
					}
				} catch (JSONException e) {
					Log.i(TAG, "(GetCampaignCategoryListener|onComplete|for|JSONException):" + e.getMessage());
	            }
			}
			// Only reached when the whole body parsed as an array; otherwise the earlier lists and
			// adapters are kept.
			setCampaignCategoryUI();
		} catch (JSONException e) {
			// A response that is not a JSON array is ignored
			Log.i(TAG, "(ProcessJsonCampaignCategory|JSONException):" + e.getMessage());
		}
	}
	
	/**
	 * New adapters always wrap the current lists. The grids get them only when there is at least
	 * one category, so a response with types but no categories leaves both grids empty.
	 */
	private void setCampaignCategoryUI(){
		gAdapterTypeDynamic = new MarketPlace3TypeDynamicAdapter(getApplicationContext(), gCampaignTypes);
		gAdapterCategoryDynamic = new MarketPlace3CategoryDynamicAdapter(getApplicationContext(), gCampaignCategories);
	
		Log.i(TAG, "gCampaignCategories.size() "+gCampaignCategories.size());
		if((gCampaignCategories != null) && (gCampaignCategories.size() > 0)){
			gIsLoadCampaignCategory = true;
			gGridType.setAdapter(gAdapterTypeDynamic);
			gGridCategory.setAdapter(gAdapterCategoryDynamic);
		}else{
			gGridType.setAdapter(null);
			gGridCategory.setAdapter(null);
		}
	}
	
	/**
	 * Takes one reading and stops the tracker at once. Without a fix it shows the settings prompt,
	 * and the filters and list stay as they were.
	 */
	private void getLocation(){
		gps = new GPSTracker(this);
   		if(gps.canGetLocation()){
   			gCurrentLat = gps.getLatitude();
   			gCurrentLon = gps.getLongitude();
   			doFilterByLatLon(gCurrentLat, gCurrentLon);
   			gps.stopUsingGPS();
   		}else{
   			gps.showSettingsAlert();
   		}
	}
	
	/**
	 * Clears every category highlight and every filter field, mode included, so callers must set
	 * whatever filter they apply after calling this.
	 */
	private void resetFilter(){
		for(int p = 0; p < gCampaignCategories.size(); p++){
			gCampaignCategories.get(p).IsSelected = false;
		}
		
		gCurrentFilterCategory = "";
		gCurrentFilterCenter = "";
		gCurrentFilterSponsor = "";
		gCurrentFilterMode = "";
		gCurrentFilterPlace = "";
		
	}
	
	/**
	 * Category grid adapter over the list given to it, which is the activity's list, so IsSelected
	 * changes made here show up after notifyDataSetChanged.
	 */
	private class MarketPlace3CategoryDynamicAdapter extends BaseAdapter {
		private ArrayList<CampaignCategory> data;
		private LayoutInflater gInflater;

		public MarketPlace3CategoryDynamicAdapter(Context context, ArrayList<CampaignCategory> items) {
			data = items;
			gInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId both return the position; the click handler reads the category
			// straight from data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CampaignCategory category = data.get(position);
			// A new row is inflated for every call, and convertView is never reused.
			View view = gInflater.inflate(R.layout.market_place_3_fragment_category_dynamic_row, null);
			final LinearLayout layoutCategoryRoot = (LinearLayout)view.findViewById(R.idMenuDynamic.layoutCategoryRoot);
			ImageView imgCategory = (ImageView)view.findViewById(R.idMenuDynamic.imgCategory);
			
			TextView tvCategoryName = (TextView)view.findViewById(R.idMenuDynamic.tvCategoryName);
			// A font loading failure leaves the default typeface and does not stop the row from
			// being built.
			try{
				Typeface font = Typeface.createFromAsset( getAssets(), "fonts/kit55p.ttf");
				tvCategoryName.setTypeface(font);
			}catch (Exception e) {
			}
			// Shows the name with its count, for example "Food (12)".
			tvCategoryName.setText(category.Name+" ("+category.Count+")");
			if (category.IsSelected) {
				layoutCategoryRoot.setBackgroundResource(R.drawable.bg_icon_category_down);
			} else {
				layoutCategoryRoot.setBackgroundResource(R.drawable.btn_category);
			} 

			// The category picture is fetched by its Cat value, with the fetcher's loading image
			// shown until it arrives.
			String image_url = AppSetting.API_URL_BUZZEBEES + "api/campaigncat/" +category.Cat+"/picture";
			mImageFetcher.loadImage(image_url, imgCategory, true);

			layoutCategoryRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						if (category != null) {
							// resetFilter clears every highlight before this one is set, so only
							// one category is ever marked. Mode, center, sponsor and place all go
							// to the fragment as "", leaving the category as the only filter.
							resetFilter();
							category.IsSelected = true;
							gCurrentFilterCategory = category.Cat;
							
							FragmentManager fm = getSupportFragmentManager();
							if (fm != null) {
								FragmentTransaction ft = fm.beginTransaction();
									gTabFragment = new MarketPlaceFragmentBzBs();
									Bundle bundle = new Bundle(8);
									bundle.putString("Keyword", "");
									bundle.putString("Filter_category_id", gCurrentFilterCategory);
									bundle.putString("Filter_category_name", category.Name);
									bundle.putLong("Filter_points", -1L);
									bundle.putString("Filter_center", gCurrentFilterCenter);
									bundle.putString("Filter_mode", gCurrentFilterMode);
									bundle.putString("Filter_sponsor", gCurrentFilterSponsor);
									bundle.putString("Filter_location", gCurrentFilterPlace);
									gTabFragment.setArguments(bundle);
									ft.replace(R.idMarketPlace3Fragment.fragment_tab, gTabFragment);
								ft.commit();
								Log.i(TAG, "ft.commit()");
							}
							
							hideRightMenu();
						}
					} catch(Exception e){
						Log.e(LOGCAT, "Error while click category:"+e.getMessage());		
					}
				}
			});
				
			return view;
		}
	}
	
	/**
	 * Type grid adapter; each row's icon and highlight come from the type's id, while a tap
	 * filters by the type's mode.
	 */
	private class MarketPlace3TypeDynamicAdapter extends BaseAdapter {
		private ArrayList<CampaignType> data;
		private LayoutInflater gInflater;

		public MarketPlace3TypeDynamicAdapter(Context context, ArrayList<CampaignType> items) {
			data = items;
			gInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CampaignType categoryType = data.get(position);
			View view = gInflater.inflate(R.layout.market_place_3_fragment_type_dynamic_row, null);
			final LinearLayout layoutTypeRoot = (LinearLayout)view.findViewById(R.idMenuDynamicRow.layoutTypeRoot);
			ImageView imgType = (ImageView)view.findViewById(R.idMenuDynamicRow.imgType);
			
			TextView tvMenuCaption = (TextView)view.findViewById(R.idMenuDynamicRow.tvMenuCaption);
			try{
				Typeface font = Typeface.createFromAsset( getAssets(), "fonts/kit55p.ttf");
				tvMenuCaption.setTypeface(font);
			}catch (Exception e) {
			}
			
			// Nearby types show no count, since their results depend on location.
			if(categoryType.mode.equals("nearby")){
				tvMenuCaption.setText(categoryType.name);
			}else{
				tvMenuCaption.setText(categoryType.name+" ("+categoryType.count+")");
			}
			
			// The six built-in ids use bundled icons; any other id loads its icon from the blob
			// store by id.
			if(categoryType.id.equals("all")){
				imgType.setImageResource(R.drawable.cat_all);
			}else if(categoryType.id.equals("free_ads")){
				imgType.setImageResource(R.drawable.cat_free);
			}else if(categoryType.id.equals("draw")){
				imgType.setImageResource(R.drawable.cat_draw);
			}else if(categoryType.id.equals("deal")){
				imgType.setImageResource(R.drawable.cat_deal);
			}else if(categoryType.id.equals("nearby")){
				imgType.setImageResource(R.drawable.cat_nearby);
			}else if(categoryType.id.equals("ads")){
				imgType.setImageResource(R.drawable.cat_ads);
			}else{
				String image_url = AppSetting.API_URL_BZBS_BLOB + "menu/bzbs/" + categoryType.id;
				mImageFetcher.loadImage(image_url, imgType, true);
				
			}
			
			// Every row is first drawn with the normal background and white text; the match check
			// below may then swap in the pressed background.
			tvMenuCaption.setTextColor(Color.argb(255, 255, 255, 255));
			layoutTypeRoot.setBackgroundResource(R.drawable.btn_type);
			// A row is highlighted when the current filter mode equals its id and that id is one
			// of the six built-in ones. For example, mode "deal" highlights only the row with id
			// "deal". Other ids never highlight.
			if((gCurrentFilterMode != null) && (!gCurrentFilterMode.equals("")) && ( gCurrentFilterMode.equals(categoryType.id))){
				if (gCurrentFilterMode.equals("all")) {
					layoutTypeRoot.setBackgroundResource(R.drawable.bg_icon_category_down);
				} else if (gCurrentFilterMode.equals("free_ads")) {
					layoutTypeRoot.setBackgroundResource(R.drawable.bg_icon_category_down);
				} else if (gCurrentFilterMode.equals("draw")) {
					layoutTypeRoot.setBackgroundResource(R.drawable.bg_icon_category_down);
				} else if (gCurrentFilterMode.equals("deal")) {
					layoutTypeRoot.setBackgroundResource(R.drawable.bg_icon_category_down);
				} else if (gCurrentFilterMode.equals("nearby")) {
					layoutTypeRoot.setBackgroundResource(R.drawable.bg_icon_category_down);
				} else if (gCurrentFilterMode.equals("ads")) {
					layoutTypeRoot.setBackgroundResource(R.drawable.bg_icon_category_down);
				}
			}
			
			layoutTypeRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						if (categoryType != null) {
							// A nearby mode needs a location fix first; every other mode filters
							// at once by the type's mode string.
							if(categoryType.mode.equals("nearby")){
								doFilterNearBy();
							}else{
								doFilterByType(categoryType.mode);
							}
							
						}
					} catch(Exception e){
						Log.e(LOGCAT, "Error while click type:"+e.getMessage());		
					}
				}
			});
				
			return view;
		}
	}
	
	/**
	 * Posting to the Handler created in onCreate runs the toast on the main thread, whatever
	 * thread calls this.
	 */
	private void showToast(final String msg) {
		mHandler.post(new Runnable() {
			public void run() {
				 Toast toast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG);
				 toast.show();
			}
		});
	}
	
	private void doGotoPurchasingList(){
		hideRightMenu();
		Intent intent = new Intent(getApplicationContext(), PurchasingListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The center is sent as "lat,lon" built with String.valueOf, for example 13.75 and 100.5 give
	 * "13.75,100.5". resetFilter runs first, so category, sponsor and place go out empty.
	 */
	private void doFilterByLatLon(double lat, double lon){		
		resetFilter();
		gCurrentFilterCenter = String.valueOf(lat)+","+String.valueOf(lon);
		gCurrentFilterMode = "nearby";
		
		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			gTabFragment = new MarketPlaceFragmentBzBs();
			Bundle bundle = new Bundle(8);
			bundle.putString("Keyword", "");
			bundle.putString("Filter_category_id", gCurrentFilterCategory);
			bundle.putString("Filter_category_name", "");
			bundle.putLong("Filter_points", -1L);
			Log.i(TAG, "doFilterByLatLon gCurrentFilterCenter := "+gCurrentFilterCenter);
			bundle.putString("Filter_center", gCurrentFilterCenter);
			bundle.putString("Filter_mode", gCurrentFilterMode);
			bundle.putString("Filter_sponsor", gCurrentFilterSponsor);
			bundle.putString("Filter_location", gCurrentFilterPlace);
			gTabFragment.setArguments(bundle);
			ft.replace(R.idMarketPlace3Fragment.fragment_tab, gTabFragment);
			ft.commit();
			Log.i(TAG, "ft.commit()");
		}
		
		hideRightMenu();
	}
	
	/**
	 * After resetFilter every filter field is empty, so the keyword is the only filter sent, with
	 * no sponsor or place limit.
	 */
	private void doFilterSearch(String text){
		resetFilter();
		gCurrentFilterCategory = "";
		gCurrentFilterCenter = "";
		gCurrentFilterMode = "";
		
		Log.i(TAG, "doFilterSearch");
		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			gTabFragment = new MarketPlaceFragmentBzBs();
			Bundle bundle = new Bundle(8);
			bundle.putString("Keyword", text);
			bundle.putString("Filter_category_id", gCurrentFilterCategory);
			bundle.putString("Filter_category_name", "");
			bundle.putLong("Filter_points", -1L);
			bundle.putString("Filter_center", gCurrentFilterCenter);
			bundle.putString("Filter_mode", gCurrentFilterMode);
			bundle.putString("Filter_sponsor", gCurrentFilterSponsor);
			bundle.putString("Filter_location", gCurrentFilterPlace);
			gTabFragment.setArguments(bundle);
			ft.replace(R.idMarketPlace3Fragment.fragment_tab, gTabFragment);
			ft.commit();
			Log.i(TAG, "ft.commit()");
		}
		
		hideRightMenu();
	}
	
	/**
	 * Sets the mode to the given type string with every other filter cleared; the type grid then
	 * highlights the row whose id equals that string.
	 */
	private void doFilterByType(String pType){
		resetFilter();
		gCurrentFilterCategory = "";
		gCurrentFilterCenter = "";
		gCurrentFilterMode = pType;
		
		Log.i(TAG, "doFilterHot");
		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			gTabFragment = new MarketPlaceFragmentBzBs();
			Bundle bundle = new Bundle(8);
			bundle.putString("Keyword", "");
			bundle.putString("Filter_category_id", gCurrentFilterCategory);
			bundle.putString("Filter_category_name", "");
			bundle.putLong("Filter_points", -1L);
			bundle.putString("Filter_center", gCurrentFilterCenter);
			bundle.putString("Filter_mode", gCurrentFilterMode);
			bundle.putString("Filter_sponsor", gCurrentFilterSponsor);
			bundle.putString("Filter_location", gCurrentFilterPlace);
			gTabFragment.setArguments(bundle);
			ft.replace(R.idMarketPlace3Fragment.fragment_tab, gTabFragment);
			ft.commit();
			Log.i(TAG, "ft.commit()");
		}
		
		hideRightMenu();
	}
	
	/**
	 * Only the category highlights are cleared here. The full filter reset happens in
	 * doFilterByLatLon, and only once a location is available.
	 */
	private void doFilterNearBy(){
		for(int p = 0; p < gCampaignCategories.size(); p++){
			gCampaignCategories.get(p).IsSelected = false;
		}
		
		getLocation();
	}
	
	private class ClickMarketFilterListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			// Opening is allowed only after a list fragment exists; closing is always allowed.
			if(gIsMenuExpanded){
				hideRightMenu();
			}else{
				if (gTabFragment != null){
					showRightMenu();
				}
			}
		}
	}
	
	/**
	 * Forwards the new point total to the current list fragment and does nothing if there is none.
	 */
	public void updatePoint(long points){
		if(gTabFragment != null){
			gTabFragment.setPointUI(points);
		}
	}
	
	/**
	 * Takes at most one value from the shared points queue per call, and only while no point
	 * animation is playing. The size check keeps remove from running on an empty queue.
	 */
	public void playPointsAndBadge(){
		Log.i(LOGCAT, "private void playPointsAndBadge() {");
		try{
    		if ((AppSetting.QUEUE_POINTS.size() > 0) && (AnimationPoint.IS_PLAYING == false)) {
    			Log.i(LOGCAT, "while ((AppSetting.QUEUE_POINTS.size() > 0) && (AnimationPoint.IS_PLAYING == false)) {");
    			Integer points = AppSetting.QUEUE_POINTS.remove();
    			playPoint(points);
    			Log.i(LOGCAT, "playPoint("+points+");");
    		}
    	}catch(Exception e){
    		Log.i(LOGCAT, "(Exception|playPointsAndBadge|QUEUE_POINTS):"+e.getMessage());
    	}
	}
	
	private void playPoint(final int points) {
	    // The shared IS_PLAYING flag is set before posting, so a second call arriving before the
	    // UI work runs starts no second animation.
	    if (!AnimationPoint.IS_PLAYING) {
	    	AnimationPoint.IS_PLAYING = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(gLayoutPoints != null){
						// Each animation gets a new point_alert view; the old one is removed so
						// only one is ever shown.
						gLayoutPoints.removeAllViews();
						final LayoutInflater inflator = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			  		    final View points_view = inflator.inflate(R.layout.point_alert, null);
			  		    gLayoutRootOfPoints = (RelativeLayout)points_view.findViewById(R.idPoints.layoutRootAnimation);
			  		    gImgCash1 = (ImageView)points_view.findViewById(R.idPoints.imgCash1);
			    	    gImgCash2 = (ImageView)points_view.findViewById(R.idPoints.imgCash2);
			    	    gImgCash3 = (ImageView)points_view.findViewById(R.idPoints.imgCash3);
			    	    gImgCash4 = (ImageView)points_view.findViewById(R.idPoints.imgCash4);
			    	    gImgComma1 = (ImageView)points_view.findViewById(R.idPoints.imgComma1);
			    	    gLayoutPoints.addView(points_view);
			    	    
						AnimationPoint.PlayPointAnimation(points, gLayoutRootOfPoints, gImgCash1, gImgCash2, gImgCash3, gImgCash4, gImgComma1);
					}
				}
			});
		}
	}
	
	/**
	 * Starts one parent width to the right (+1.0) and ends at its layout position (0.0), with no
	 * vertical movement, speeding up as it goes.
	 */
	private Animation inFromRightAnimation() {
	    Animation inFromRight = new TranslateAnimation(
	    Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
	    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
	    );
	    inFromRight.setDuration(500);
	    inFromRight.setInterpolator(new AccelerateInterpolator());
	    return inFromRight;
	}

	
	private Animation outToLeftAnimation() {
	    Animation outtoLeft = new TranslateAnimation(
	    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
	    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
	    );
	    outtoLeft.setDuration(500);
	    outtoLeft.setInterpolator(new AccelerateInterpolator());
	    return outtoLeft;
	}

	/**
	 * Reverse of the slide-in: from the layout position to one parent width to the right.
	 */
	private Animation outToRightAnimation() {
	    Animation outtoRight = new TranslateAnimation(
	    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
	    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
	    );
	    outtoRight.setDuration(500);
	    outtoRight.setInterpolator(new AccelerateInterpolator());
	    return outtoRight;
	}
	
	@Override
	public void onDestroy(){
	    super.onDestroy();
	    Log.i(TAG, "onDestroy");
	    // Closes the image cache opened in initialLayout; the filter and layout fields are then
	    // reset.
	    mImageFetcher.closeCache();
	    gTabFragment = null;
	    gIsMenuExpanded = false;
	    gLayoutButtonPost = null;
	    gLayoutPoints = null;
	    gLayoutBadgeAlert = null;
	    gScreenWidth = 0;
	    gScreenHeight = 0;
	    mHandler = null;
	    gps = null;
	    gCampaignCategories = null;
		gCurrentFilterMode = "";
		gCurrentFilterCategory = "";
		gCurrentFilterCenter = "";
		gCurrentFilterSponsor = "";
		gCurrentFilterPlace = "";
		gIsLoadCampaignCategory = false;
		gCurrentLat = 0.0;
	    gCurrentLon = 0.0;
	}
	
	/**
	 * Does nothing until initialLayout has found the search field. Otherwise it clears the text
	 * and all filters and restores mode "all", but it does not replace the list fragment.
	 */
	public void doResetTextSearch() {
		if(gEtMenuSearch != null){
			resetFilter();
			gEtMenuSearch.setText("");
			gCurrentFilterMode = "all";
		}
	}
}
