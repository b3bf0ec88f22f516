/*
 * Shows a dashboard of promotional tiles described by a JSON array, reading a locally cached copy
 * first and refreshing it from the Buzzbees API. onResume calls loadDashboardFromCatch, which
 * renders the cached text through processJsonDashboard and calls loadDashboard when the cache is
 * missing or old. GetDashboardListener receives the network reply, re-renders only if it differs
 * from the cache, and then rewrites the cache. processJsonDashboard builds big, medium or paired
 * small tiles into a container held in the list header, and every tile's click goes to
 * handleDashboardItem, which opens a detail screen, link, app, category or menu. The image fetcher
 * is set up in onCreate, paused in onPause and closed in onDestroy.
 */
package com.ic.bzbs.aisprivilege.fragments.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.GAServiceManager;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.bean.DashboardItem;
import ic.buzzebeeslib.control.PullToRefreshListView;
import com.ic.bzbs.aisprivilege.helper.LocalFileHelper;
import com.ic.bzbs.aisprivilege.holder.DashboardNewHolder;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import com.ic.bzbs.aisprivilege.util.ResumeUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragmentNew extends Fragment{
	/**
	 * Holds the list and header views that processJsonDashboard fills; it is rebuilt in
	 * onCreateView and set to null in onDestroyView, so code running after the view is gone must
	 * check it for null.
	 */
	private DashboardNewHolder gViewHolder=new DashboardNewHolder();	
	private Typeface gFont;
	/**
	 * Created in onCreate, which runs on the main thread, so runnables posted here run on that
	 * thread even when showToast is called from a network callback.
	 */
	private Handler gHandler;
	private String TAG = DashboardFragmentNew.class.getName();
	private DashboardAdapter gDashboardAdapter;
	/**
	 * Shared by every tile builder to load images asynchronously into the tiles' ImageViews; its
	 * cache must be flushed on pause and closed on destroy.
	 */
	private ImageFetcher mImageFetcher;
    /**
     * Name of the image cache directory passed to ImageCacheParams together with the application
     * context.
     */
    private static final String IMAGE_CACHE_DIR = "cache_dashboard";
    private int gScreenHeight;
    private int gScreenWidth;
    private int gImageWidth;
    private View mLeak;
    private SmartImageView gImgCatMenuIcon_ais;	 

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets up state that outlives the view: the font, the handler and the image fetcher with its
	 * cache. Because setRetainInstance(true) is called here, this runs once per fragment instance
	 * and not again when the activity is recreated, while onCreateView runs again for each new
	 * view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"2.public void onCreate(Bundle savedInstanceState) {");
		if(savedInstanceState!=null){
			Log.d(TAG,"  savedInstanceState != null");
		}else{
			Log.d(TAG,"  savedInstanceState == null");
		}
		LanguageSetting.SetLanguage(this.getActivity().getApplicationContext());
		gFont=Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/kit55p.ttf");
		setRetainInstance(true);
		// Sets the analytics dispatch period to 30; this is a process-wide setting on the shared
		// GAServiceManager instance.
		GAServiceManager.getInstance().setDispatchPeriod(30);
		gHandler = new Handler();
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		//initial cache
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this.getActivity().getApplicationContext(), IMAGE_CACHE_DIR);
        // The cache parameters take a quarter of the app's memory for in-memory bitmaps before
        // they are handed to addImageCache below.
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
                
        DisplayMetrics metrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        gScreenHeight = metrics.heightPixels;
        gScreenWidth = metrics.widthPixels;
        // thumb size is half of the longer screen side
        int mImageThumbSize=gScreenWidth;
        if(gScreenHeight>mImageThumbSize){
        	mImageThumbSize=gScreenHeight;
        }
        // Example: on a 720x1280 screen the longer side is 1280, so the fetcher is asked for
        // images up to 640 pixels.
        mImageThumbSize = mImageThumbSize / 2;
        mImageFetcher = new ImageFetcher(this.getActivity().getApplicationContext(), mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.icon_loading_dashbroad_600x400);
        // The cache is registered through the activity's support fragment manager and must be
        // added before any loadImage call made by the tile builders.
        mImageFetcher.addImageCache(this.getActivity().getSupportFragmentManager(), cacheParams);
        // Fade-in is off, so a loaded image replaces the loading placeholder at once.
        mImageFetcher.setImageFadeIn(false);   
        gImageWidth=gScreenWidth;
	}
	
	/**
	 * Inflates the layout, records screen metrics in AppSetting, attaches the header that will
	 * hold the tiles and an empty adapter, and wires pull-to-refresh to loadDashboard. The tiles
	 * are filled later, from onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"3.public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {");
        if(savedInstanceState!=null){
			Log.d(TAG,"  savedInstanceState != null");
		}else{
			Log.d(TAG,"  savedInstanceState == null");
		}
        mLeak = inflater.inflate(R.layout.dashboard_new,container,false);
        gViewHolder=new DashboardNewHolder();		
		gViewHolder.listDashboard=(PullToRefreshListView)mLeak.findViewById(R.idDashboard.listDashboard);
        // Must run before anything that reads AppSetting.dpi or the AppSetting screen sizes.
        initScreenSize();
        if(savedInstanceState!=null){
			restoreInstanceState(savedInstanceState);
		}
        // The header row is where tiles go: processJsonDashboard adds its views to
        // layoutDashboardItem found here, and hides imgLoading once data is rendered.
        View headerView = this.getActivity().getLayoutInflater().inflate(R.layout.dashboard_row_new, null);
        gViewHolder.listDashboard.addHeaderView(headerView);
        gViewHolder.imgLoading=(ImageView)headerView.findViewById(R.idDashboard.imgLoading);
		gViewHolder.layoutDashboardItem=(LinearLayout)headerView.findViewById(R.idDashboard.layoutDashboardItem);
		// The adapter starts with an empty list and nothing adds to it, so the list shows only the
		// header and its getView is not reached.
		ArrayList<String> tempList = new ArrayList<String>();
		gDashboardAdapter = new DashboardAdapter(tempList);
		gViewHolder.listDashboard.setAdapter(gDashboardAdapter);
	
		// Pulling the list starts a network load; GetDashboardListener later calls
		// onRefreshComplete to end the refresh animation, on success and on failure alike.
		gViewHolder.listDashboard.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
	        @Override
	        public void onRefresh() {
	        	loadDashboard();
	        }
	    });
        return mLeak;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG,"4.public void onActivityCreated(Bundle savedInstanceState) {");
		if(savedInstanceState!=null){
			Log.d(TAG,"  savedInstanceState != null");
		}else{
			Log.d(TAG,"  savedInstanceState == null");
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG,"5.public void onStart() {");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG,"6.public void onResume() {");
        // Runs on every resume, so the dashboard is redrawn from the cache each time the screen
        // returns, with a network refresh only when the cache is empty or older than the limit.
        loadDashboardFromCatch();
        ResumeUtil.callResume(this.getActivity().getApplicationContext(), this.getActivity(), false);
		// Lets the image fetcher start work again after onPause told it to stop early.
		mImageFetcher.setExitTasksEarly(false);
		
		AppEventsLogger.activateApp(getActivity(), "YOUR_FACEBOOK_APP_ID");
		
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG,"7.public void onPause() {");
		// Asks running image tasks to stop early while the fragment is not visible, then writes
		// pending cache data out so it survives if the process is killed.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG,"8.public void onStop() {");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The retained fragment outlives its view, so these view references are dropped here; the
		// network listener checks gViewHolder for null before touching it.
		gViewHolder=null;
		mLeak=null;
		Log.d(TAG,"9.public void onDestroyView() {");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG,"10.public void onDestroy() {");
		// Closes the image cache only when the fragment itself is destroyed, because a retained
		// fragment keeps its fetcher across view recreations.
		mImageFetcher.closeCache();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG,"11.public void onDetach() {");
	}

	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.d(TAG,"public void onSaveInstanceState(Bundle savedInstanceState) {");
		if(savedInstanceState!=null){
			Log.d(TAG,"  savedInstanceState != null");
		}else{
			Log.d(TAG,"  savedInstanceState == null");
		}
		// Writes a marker flag so a restored bundle can be recognised in onCreateView.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
	}
			
	/**
	 * Called only from onCreateView and only with a non-null bundle, so the null branch below does
	 * not run on that path.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		Log.d(TAG,"private void restoreInstanceState(Bundle savedInstanceState) {");
		if(savedInstanceState!=null){
			Log.d(TAG,"  savedInstanceState != null");
		}else{
			Log.d(TAG,"  savedInstanceState == null");
		}
		savedInstanceState.containsKey("onSaveInstanceState");
	}
	
	/**
	 * Copies the display density and pixel size into static fields on AppSetting, where other code
	 * reads them; it needs an attached activity.
	 */
	private void initScreenSize(){
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppSetting.dpi=dm.densityDpi;
		AppSetting.screenWidth=dm.widthPixels;
		AppSetting.screenHeight=dm.heightPixels;
	}

    public void showToast(final String msg){
    	// Posting to gHandler moves the toast onto the main thread; the runnable reads the
    	// activity when it runs, so it depends on the fragment still being attached then.
    	gHandler.post(new Runnable(){
    		@Override
    		public void run() {
    			Toast toast = Toast.makeText(DashboardFragmentNew.this.getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG);
				toast.show();
    		}
    	});
    }
    
    ////////////////////////
    //Load Dashboard
    ////////////////////////
    private void loadDashboardFromCatch(){
    	// An empty string from readCatchFromSD counts as no cache and goes straight to the
    	// network. Otherwise the cached JSON is drawn at once and a network load follows only if
    	// getCatchFileAge reports more than 300, so a fresh cache costs no request.
    	Log.i(TAG,"loadDashboardFromCatch");
		String catch_dashboard_items = LocalFileHelper.readCatchFromSD("dashboard_items");
		if(!catch_dashboard_items.equals("")){
			Log.i(TAG,"loadDashboardFromCatch #1");
			processJsonDashboard(catch_dashboard_items);
			long catchAge=LocalFileHelper.getCatchFileAge("dashboard_items");
			if(catchAge>300){
				Log.i(TAG,"loadDashboardFromCatch #2");
				loadDashboard();
			}
		}else{
			Log.i(TAG,"loadDashboardFromCatch #3");
			loadDashboard();
		}
    }

    
    /**
     * Starts an asynchronous GET of the dashboard JSON; the reply, or a failure, arrives in
     * GetDashboardListener, which renders it and updates the cache.
     */
    private void loadDashboard(){
    	// Skipped when detached, so a pull-to-refresh or a resume racing with detachment sends no
    	// request.
    	if(this.getActivity()!=null){
			String url = AppSetting.API_URL_BUZZEBEES + "api/main/dashboard?format=json&app_name=ais";
			Log.i(TAG,"loadDashboard url "+url);			
			BuzzbeesRestClient.get(url, null, new GetDashboardListener());								
    	}
    }	

    /**
     * Parses a JSON array of dashboard items and rebuilds all tiles from them, replacing the tiles
     * already shown. A parse error in the whole array shows a toast and leaves the current tiles
     * as they are; a bad single element is logged and skipped.
     */
    private void processJsonDashboard(String jsonText){
    	try{
    		if(this.getActivity()!=null){
    			ArrayList<DashboardItem> dashboardItems=new ArrayList<DashboardItem>();
    			JSONArray jsonArray = new JSONArray(jsonText);
    			JSONObject jsonDashboard;
    			for (int i = 0; i < jsonArray.length(); i++) {
    				// Each element is parsed on its own, so one malformed entry drops only that
    				// tile and the rest still render.
    				try{
        	    		jsonDashboard=jsonArray.getJSONObject(i);
        	    		dashboardItems.add(new DashboardItem(jsonDashboard));
        			}catch(JSONException e){
        				Log.i(TAG, "(GetCampaignListener|onComplete|for|JSONException):"+e.getMessage());
        				continue;
        			}        		
    	    	}
    			try{
    				// removeAllViews clears the previous rendering first, so calling this again
    				// with cached and then fresh data does not add tiles twice.
    				gViewHolder.imgLoading.setVisibility(View.GONE);
    				gViewHolder.layoutDashboardItem.removeAllViews();
    				// two consecutive small items share one row
    				for (int i = 0; i < dashboardItems.size(); i++) {
    					DashboardItem dashboardItem=dashboardItems.get(i);
    					// Example: sizes small, small, small, big give one row holding items 0 and
    					// 1, a row holding item 2 with an empty right half, and a big tile for
    					// item 3.
    					if(dashboardItem.size.toLowerCase().equals("small")){
    						DashboardItem dashboardItemNext;
    						try{
    							 // Reading past the end of the list throws, which is caught and
    							 // treated as there being no next item, so a small item that comes
    							 // last gets a row of its own.
    							 dashboardItemNext = dashboardItems.get(i+1);
    						}catch(Exception e){
    							 dashboardItemNext=null;
    						}
    							
    						// Incrementing i here consumes the partner, so the loop's own
    						// increment moves past both paired items.
    						if(dashboardItemNext != null && dashboardItemNext.size.toLowerCase().equals("small")){
    	    					i++;
    	    					gViewHolder.layoutDashboardItem.addView( InitialDashboardItemSmall(dashboardItem, dashboardItemNext) );
    	    				}else{
    	    					gViewHolder.layoutDashboardItem.addView( InitialDashboardItemSmall(dashboardItem, null) );
    	    				}
						}else if(dashboardItem.size.toLowerCase().equals("medium")){
							gViewHolder.layoutDashboardItem.addView( InitialDashboardItemMedium(dashboardItem) );						
						}else{
							// Any size other than small or medium, including an unexpected value,
							// is drawn as a big tile.
							gViewHolder.layoutDashboardItem.addView( InitialDashboardItemBig(dashboardItem) );
						}
    	    		}
    			}catch(Exception e){
    				Log.e(TAG, "(processJsonDashboard|render|Exception):"+e.getMessage(), e);
    			}
        	}
    	}catch(JSONException e){
    		// Reached when the text is not a valid JSON array, for example a server error body
    		// that was passed in as data.
    		showToast("Invalid dashboard data format!");
    	}
	}
    
    
    /**
     * Builds a full-width tile with one image and an optional caption; clicks on the tile's main
     * layout go to handleDashboardItem with this item.
     */
    private View InitialDashboardItemBig(final DashboardItem dashboardItem){
		LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	final View viewDashboardItem = inflater.inflate(R.layout.dashboard_item_big, null);
    	RelativeLayout layoutMainItemBig = (RelativeLayout) viewDashboardItem.findViewById(R.idDashboardItem.layoutMainItemBig);
    	final ImageView imgPhoto=(ImageView)viewDashboardItem.findViewById(R.idDashboardItem.imgPhoto);
    	final TextView tvLine1 = (TextView) viewDashboardItem.findViewById(R.idDashboardItem.tvLine1);
    	try{
			tvLine1.setTypeface(gFont);
		}catch(Exception e){}
    	String img_url = dashboardItem.image_url_large();
		Log.i(TAG,"InitialDashboardItemBig img_url := "+img_url);
		// The fetcher loads asynchronously and shows the loading drawable until the image arrives.
		mImageFetcher.loadImage(img_url, imgPhoto,false);
		// once laid out, give the image a 3:2 size
		final ViewTreeObserver viewTree =imgPhoto.getViewTreeObserver();
		viewTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			 
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the size is fixed once from
                // the first measured width and is not recomputed on later layouts.
                imgPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                
                int gLayoutImageWidth = imgPhoto.getMeasuredWidth();
                // Example: a measured width of 600 gives a height of 400; integer division rounds
                // down, so 601 also gives 400.
                int gLayoutImageHeight= gLayoutImageWidth*2/3;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                imgPhoto.setLayoutParams(params);
            }
        });
		// The tag records which URL this view was given.
		imgPhoto.setTag(dashboardItem.image_url_large());
		// The caption gets a leading space; an empty or null caption is hidden with INVISIBLE,
		// which keeps its space in the layout.
		if(dashboardItem.line1!=null && !dashboardItem.line1.equals("")){
			tvLine1.setText(	 " "+dashboardItem.line1);
			tvLine1.setVisibility(View.VISIBLE);
		}else{
			tvLine1.setVisibility(View.INVISIBLE);
		}
    	layoutMainItemBig.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				handleDashboardItem(dashboardItem);
			}
		});
		viewDashboardItem.setBackgroundResource(R.drawable.dashboard_item_bg);
		return viewDashboardItem;
	}
    
    /**
     * Builds a tile like the big one but from the medium layout, with an image half as tall as it
     * is wide.
     */
    private View InitialDashboardItemMedium(final DashboardItem dashboardItem){
		LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	final View viewDashboardItem = inflater.inflate(R.layout.dashboard_item_medium, null);
    	RelativeLayout layoutMainItemBig = (RelativeLayout) viewDashboardItem.findViewById(R.idDashboardItem.layoutMainItemMedium);
    	final ImageView imgPhoto=(ImageView)viewDashboardItem.findViewById(R.idDashboardItem.imgPhoto);
    	final TextView tvLine1 = (TextView) viewDashboardItem.findViewById(R.idDashboardItem.tvLine1);
    	try{
			tvLine1.setTypeface(gFont);
		}catch(Exception e){}
    	String img_url = dashboardItem.image_url_large();
		Log.i(TAG,"InitialDashboardItemMedium img_url := "+img_url);
		mImageFetcher.loadImage(img_url, imgPhoto,false);
		// once laid out, give the image a 2:1 size
		final ViewTreeObserver viewTree =imgPhoto.getViewTreeObserver();
		viewTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			 
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                imgPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                
                int gLayoutImageWidth = imgPhoto.getMeasuredWidth();
                // Example: a measured width of 600 gives a height of 300.
                int gLayoutImageHeight= gLayoutImageWidth*1/2;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                imgPhoto.setLayoutParams(params);
            }
        });
		imgPhoto.setTag(dashboardItem.image_url_large());
		if(dashboardItem.line1!=null && !dashboardItem.line1.equals("")){
			tvLine1.setText(	 " "+dashboardItem.line1);
			tvLine1.setVisibility(View.VISIBLE);
		}else{
			tvLine1.setVisibility(View.INVISIBLE);
		}
    	layoutMainItemBig.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				handleDashboardItem(dashboardItem);
			}
		});
		viewDashboardItem.setBackgroundResource(R.drawable.dashboard_item_bg);
		return viewDashboardItem;
	}
    
    /**
     * Builds one row with two half-width tiles: A is always filled, while B is filled only when a
     * partner item is passed and is made invisible otherwise, so A keeps its half-width place.
     * Both texts use GONE when empty, so a missing line frees its space.
     */
    private View InitialDashboardItemSmall(final DashboardItem dashboardItemA, final DashboardItem dashboardItemB){
		LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	final View viewDashboardItem = inflater.inflate(R.layout.dashboard_item_small, null);
    	RelativeLayout layoutItemA = (RelativeLayout) viewDashboardItem.findViewById(R.idDashboardItem.layoutItemA);    	
    	final ImageView imgPhotoA=(ImageView)viewDashboardItem.findViewById(R.idDashboardItem.imgPhotoA);
    	final TextView tvLine1A = (TextView) viewDashboardItem.findViewById(R.idDashboardItem.tvLine1A);
    	final TextView tvLine2A = (TextView) viewDashboardItem.findViewById(R.idDashboardItem.tvLine2A);
    	try{
			tvLine1A.setTypeface(gFont);
			tvLine2A.setTypeface(gFont);
		}catch(Exception e){}
    	String img_url = dashboardItemA.image_url_large();
		Log.i(TAG,"InitialDashboardItemSmall img_url := "+img_url);
		mImageFetcher.loadImage(img_url, imgPhotoA,false);
		// menu items are square, others 3:2
		final ViewTreeObserver viewTree =imgPhotoA.getViewTreeObserver();
		viewTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			 
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                imgPhotoA.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                
                int gLayoutImageWidth = imgPhotoA.getMeasuredWidth();
                int gLayoutImageHeight = 0;
                // The type check runs inside the layout callback, so a null type would throw there
                // and not in processJsonDashboard.
                if(dashboardItemA.type.toLowerCase().equals("menu")){
                	gLayoutImageHeight= gLayoutImageWidth*1/1;
                }else{
                	gLayoutImageHeight= gLayoutImageWidth*2/3;
                }
                
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                imgPhotoA.setLayoutParams(params);
            }
        });
		imgPhotoA.setTag(dashboardItemA.image_url_large());
		tvLine1A.setText(dashboardItemA.line1);
		tvLine2A.setText(dashboardItemA.line2);
		if(dashboardItemA.line1!=null && !dashboardItemA.line1.equals("")){
			tvLine1A.setVisibility(View.VISIBLE);
		}else{
			tvLine1A.setVisibility(View.GONE);
		}
		if(dashboardItemA.line2!=null && !dashboardItemA.line2.equals("")){
			tvLine2A.setVisibility(View.VISIBLE);
		}else{
			tvLine2A.setVisibility(View.GONE);
		}    		
		layoutItemA.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				handleDashboardItem(dashboardItemA);
			}
		});
		
    	RelativeLayout layoutItemB = (RelativeLayout) viewDashboardItem.findViewById(R.idDashboardItem.layoutItemB);    	
    	final ImageView imgPhotoB=(ImageView)viewDashboardItem.findViewById(R.idDashboardItem.imgPhotoB);
    	final TextView tvLine1B = (TextView) viewDashboardItem.findViewById(R.idDashboardItem.tvLine1B);
    	final TextView tvLine2B = (TextView) viewDashboardItem.findViewById(R.idDashboardItem.tvLine2B);
    	try{
    		tvLine1B.setTypeface(gFont);
			tvLine2B.setTypeface(gFont);
		}catch(Exception e){}
    	// With no partner the B half is not bound to any item, gets no click listener and starts
    	// no image load.
    	if(dashboardItemB != null){
	    	String img_urlB = dashboardItemB.image_url_large();
			Log.i(TAG,"InitialDashboardItemSmall img_urlB := "+img_urlB);
			mImageFetcher.loadImage(img_urlB, imgPhotoB,false);
			final ViewTreeObserver viewTreeB =imgPhotoB.getViewTreeObserver();
			viewTreeB.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				 
	            @SuppressWarnings("deprecation")
	            @Override
	            public void onGlobalLayout() {
	                imgPhotoB.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                
	                int gLayoutImageWidth = imgPhotoB.getMeasuredWidth();
	                int gLayoutImageHeight=gLayoutImageWidth*1/1;
	                // Same rule as tile A: a menu item's image is square, any other type is 3:2,
	                // for example width 300 gives height 200.
	                if(dashboardItemB.type.toLowerCase().equals("menu")){
	                	gLayoutImageHeight= gLayoutImageWidth*1/1;
	                }else{
	                	gLayoutImageHeight= gLayoutImageWidth*2/3;
	                }
	                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
	                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	                imgPhotoB.setLayoutParams(params);
	            }
	        });
			imgPhotoB.setTag(dashboardItemB.image_url_large());
			tvLine1B.setText(dashboardItemB.line1);
			tvLine2B.setText(dashboardItemB.line2);
			if(dashboardItemB.line1!=null && !dashboardItemB.line1.equals("")){
				tvLine1B.setVisibility(View.VISIBLE);
			}else{
				tvLine1B.setVisibility(View.GONE);
			}
			if(dashboardItemB.line2!=null && !dashboardItemB.line2.equals("")){
				tvLine2B.setVisibility(View.VISIBLE);
			}else{
				tvLine2B.setVisibility(View.GONE);
			}    		
			layoutItemB.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					handleDashboardItem(dashboardItemB);
				}
			});
			layoutItemB.setVisibility(View.VISIBLE);
    	}else{
    		// INVISIBLE and not GONE, so the empty half still takes its space and tile A stays at
    		// half width.
    		layoutItemB.setVisibility(View.INVISIBLE);
    	}
		return viewDashboardItem;
	}
    
    
    
    /**
     * Chooses what a tapped tile does from its type, compared in lower case: campaign and
     * bzbs_campaign open detail activities with the item id, cat and the marketplace menu switch
     * content in the host activity, link opens a URL, openapp launches another app, none does
     * nothing, and any other type or menu name shows a toast.
     */
    @SuppressLint("InlinedApi")
	private void handleDashboardItem(DashboardItem dashboardItem){
    	// A tap that lands after detachment does nothing, since the intents below need an activity
    	// context.
    	if(this.getActivity()!=null){
	    	if(dashboardItem.type.toLowerCase().equals("campaign")){
	    		// Small, normal, large and extra-large screens all open the same campaign detail
	    		// activity with campaign_id; a screen whose size class matches none of these
	    		// starts nothing.
	    		if((getResources().getConfiguration().screenLayout&android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)>=android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE){
	    			if((getResources().getConfiguration().screenLayout&android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)==android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE){
	    				Intent iCampaignDetailActivity = new Intent(this.getActivity().getApplicationContext(), com.ic.bzbs.aisprivilege.fragments.activity.MarketPlaceDetailNewAISActivity.class);
						iCampaignDetailActivity.putExtra("campaign_id", dashboardItem.id);
	    				startActivity(iCampaignDetailActivity);
	    			}else if((getResources().getConfiguration().screenLayout&android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)==android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE){
	    				Intent iCampaignDetailActivity = new Intent(this.getActivity().getApplicationContext(), com.ic.bzbs.aisprivilege.fragments.activity.MarketPlaceDetailNewAISActivity.class);
						iCampaignDetailActivity.putExtra("campaign_id", dashboardItem.id);
	    				startActivity(iCampaignDetailActivity);
	    			}
	    		}else if((getResources().getConfiguration().screenLayout&android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)==android.content.res.Configuration.SCREENLAYOUT_SIZE_NORMAL){
    				Intent iCampaignDetailActivity = new Intent(this.getActivity().getApplicationContext(), com.ic.bzbs.aisprivilege.fragments.activity.MarketPlaceDetailNewAISActivity.class);
					iCampaignDetailActivity.putExtra("campaign_id", dashboardItem.id);
    				startActivity(iCampaignDetailActivity);
    			}else if((getResources().getConfiguration().screenLayout&android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)==android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL){
    				Intent iCampaignDetailActivity = new Intent(this.getActivity().getApplicationContext(), com.ic.bzbs.aisprivilege.fragments.activity.MarketPlaceDetailNewAISActivity.class);
					iCampaignDetailActivity.putExtra("campaign_id", dashboardItem.id);
    				startActivity(iCampaignDetailActivity);
    			}
	
	    	}else if(dashboardItem.type.toLowerCase().equals("bzbs_campaign")){
				Intent iCampaignDetailBzBsActivity = new Intent(this.getActivity().getApplicationContext(), com.ic.bzbs.aisprivilege.fragments.fragment.bzbs.CampaignDetailBzBsActivity.class);
				iCampaignDetailBzBsActivity.putExtra("campaign_id", dashboardItem.id);
				startActivity(iCampaignDetailBzBsActivity);
			}else if(dashboardItem.type.toLowerCase().equals("cat")){
				// Category tiles act only when the host is a MarketPlaceAISActivity; in any other
				// host the tap does nothing.
				if(this.getActivity() instanceof com.ic.bzbs.aisprivilege.fragments.activity.MarketPlaceAISActivity){
		        	 com.ic.bzbs.aisprivilege.fragments.activity.MarketPlaceAISActivity vp=(com.ic.bzbs.aisprivilege.fragments.activity.MarketPlaceAISActivity)this.getActivity();
		        	 Log.i(TAG,"dashboardItem type cat ");
		        	 // The category icon URL is built from the API base and the item's cat value,
		        	 // and the label joins line1 and line2 with a space.
		        	 String url = AppSetting.API_URL_BUZZEBEES + "api/campaigncat/" + dashboardItem.cat +"/picture";
		        	 Log.i(TAG,"url icon := "+url);
		        	 String strShowLabel = "";
		        	 try{
		        		 strShowLabel = dashboardItem.line1+" "+dashboardItem.line2;
		        	 }catch(Exception e){
		        		 Log.i(TAG, "Exception "+e.toString());
		        	 }
		        	 vp.switchContent("", dashboardItem.cat, "", "", null,strShowLabel,url);
		         }
			 }else if(!dashboardItem.type.toLowerCase().equals("none")){
				if(dashboardItem.type.toLowerCase().equals("link")){
					 // Opens the item's url with whatever app handles ACTION_VIEW for it.
					 Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dashboardItem.url));
                     startActivity(openUrlIntent);
				 }else if(dashboardItem.type.toLowerCase().equals("openapp")){
					 try
					 {   
					    // Launches the package named by and_ns; if this throws, the store page for
					    // that package is opened instead.
					    Intent LaunchApp = getActivity().getPackageManager().getLaunchIntentForPackage(dashboardItem.and_ns);
					    startActivity(LaunchApp);
					 }catch(Exception e){
						 // app not installed: open its store page
						 try{
							// The market scheme is tried first; if no app handles it,
							// ActivityNotFoundException leads to the web store page for the same
							// package.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+dashboardItem.and_ns)));
						} catch (android.content.ActivityNotFoundException anfe){
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+dashboardItem.and_ns)));
						}     
					 }
				 }else if(dashboardItem.type.toLowerCase().equals("menu")){
					 if(dashboardItem.menu.toLowerCase().equals("newsfeeds")){
						 
					 }else if(dashboardItem.menu.toLowerCase().equals("activities")){
						 
					 }else if(dashboardItem.menu.toLowerCase().equals("friends")){
						 
					 }else if(dashboardItem.menu.toLowerCase().equals("bzbs_fanpage")){
						 
					 }else if(dashboardItem.menu.toLowerCase().equals("badges")){
						 
					 }else if(dashboardItem.menu.toLowerCase().equals("checkins")){
						 
					 }else if(dashboardItem.menu.toLowerCase().equals("marketplace")){
						 // The marketplace menu, like cat, acts only when the host is a
						 // MarketPlaceAISActivity, where it calls switchMKBzBs.
						 if(this.getActivity() instanceof com.ic.bzbs.aisprivilege.fragments.activity.MarketPlaceAISActivity){
				        	 com.ic.bzbs.aisprivilege.fragments.activity.MarketPlaceAISActivity vp=(com.ic.bzbs.aisprivilege.fragments.activity.MarketPlaceAISActivity)this.getActivity();
				        	 vp.switchMKBzBs();
				         }
					 }else{
						 // Menu names not listed above produce a toast naming the value.
						 this.showToast("Invalid menu:"+dashboardItem.menu+"!");
					 }
				 }else{
					 // Reached for a type that is not campaign, bzbs_campaign, cat, none, link,
					 // openapp or menu.
					 this.showToast("Invalid dashboard type:"+dashboardItem.type+"!");
				 }
			 }
    	}
	
    }
    
    
    /**
     * Per-row view references stored in a row view's tag by DashboardAdapter.getView.
     */
    private class ViewHolderDashboardRow {
		public LinearLayout layoutDashboardItem;
		public ImageView imgLoading;
	}
    
    /**
     * Adapter over a list of strings; the fragment passes it an empty list, so the list's only
     * visible content is the header added in onCreateView.
     */
    private class DashboardAdapter extends BaseAdapter {
		private ArrayList<String> data = new ArrayList<String>();

		public DashboardAdapter(ArrayList<String> items) {
			this.data = items;
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		/**
		 * Returns null for a position outside the list instead of throwing.
		 */
		@Override
		public String getItem(int position) {
			String item=null;
			try{
				item = this.data.get(position);
			}catch(Exception e){}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String rowItem = this.data.get(position);
			ViewHolderDashboardRow holder = null;
			View rowView = convertView;
			// A recycled row without a tag is inflated again, so only tagged rows are reused.
			if (rowView == null || rowView.getTag() == null) {
				rowView = getActivity().getLayoutInflater().inflate(R.layout.dashboard_row_new, parent,false);
				holder = new ViewHolderDashboardRow();
				holder.layoutDashboardItem=(LinearLayout)rowView.findViewById(R.idDashboard.layoutDashboardItem);
				gViewHolder.imgLoading=holder.imgLoading;
				gViewHolder.layoutDashboardItem=holder.layoutDashboardItem;
				rowView.setTag(holder);
			} else {
				holder = (ViewHolderDashboardRow)rowView.getTag();
			}
			return rowView;
		}	
	}
    
    /**
     * Handles the dashboard GET reply: on code 200 it re-renders and rewrites the cache only when
     * the body differs from the cached text, and on any other code it shows an error toast. In
     * both cases it then ends the pull-to-refresh on the main thread. Failures are routed through
     * onSuccess with code -500.
     */
    public class GetDashboardListener extends AsyncHttpResponseHandler{
    	@Override
    	public void onSuccess(int response_code, final String response_text) {
    		Log.i(TAG, "(GetDashboardListener|onComplete)response={"+response_code+"}:"+response_text);
    		// Nothing is done if the reply arrives after the fragment is detached or while its
    		// activity is finishing.
    		if((DashboardFragmentNew.this.getActivity()!=null) && (!DashboardFragmentNew.this.getActivity().isFinishing())){
        		if(response_code==200){
    				String catch_dashboard_items = LocalFileHelper.readCatchFromSD("dashboard_items");
    				// Identical text means the screen already shows this data from
    				// loadDashboardFromCatch, so both the redraw and the cache write are skipped.
    				if(!catch_dashboard_items.equals(response_text)){
    					DashboardFragmentNew.this.getActivity().runOnUiThread(new Runnable(){
    				        @Override
    				        public void run() {		        	
    				        	// View changes must run on the main thread, so rendering is posted
    				        	// there through runOnUiThread.
    				        	processJsonDashboard(response_text);
    				        }
    				    });
        				
        				//update catch
        				if(!response_text.equals("")){
        					// An empty body is not cached, so the next resume does not treat an
        					// empty file as valid dashboard data.
        					LocalFileHelper.saveCatchToSD("dashboard_items",response_text);
        				}
    				}
    	    	}else{
    	    		String err_message="Error while load dashboard...";
    	    		// Admin users see the response body appended to the message.
    	    		if(UserLogin.IS_ADMIN(DashboardFragmentNew.this.getActivity().getApplicationContext())){
    	    			err_message += "\r\n"+response_text;
    	    		}
    	    		showToast(err_message);
    	    	}
        		DashboardFragmentNew.this.getActivity().runOnUiThread(new Runnable(){
        	        @Override
        	        public void run() {
        	        	// The view may have been destroyed while the request ran, since
        	        	// onDestroyView sets gViewHolder to null.
        	        	if(gViewHolder!=null && gViewHolder.listDashboard!=null){
        	        		
        	        		gViewHolder.listDashboard.onRefreshComplete();
        	        	}
        	        }
        	    });
        	}
    	}

    	@Override
    	public void onFailure(Throwable error, String content) {
    		error.printStackTrace();
    		// Passing -500 sends failures down the non-200 branch of onSuccess, which shows the
    		// error toast and ends the refresh.
    		onSuccess(-500, content);
    	}
    }
    

}
