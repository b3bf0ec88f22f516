/*
 * Shows a pull-to-refresh, paged list of one campaign's reviews, and lets the user like, delete,
 * comment on or enlarge a review, or start posting a new one. The campaign comes from the intent
 * or is fetched by id. setLayoutByCatch then seeds gMarketReviews from a file cache and calls
 * loadMarketReview, whose listener rebuilds or extends the list and passes it to setLayoutByReview
 * and MarketReviewAdapter. Each REST call's handler updates views through runOnUiThread or
 * gHandler. Auth and post listeners live only between onResume and onPause. Earned points go into
 * AppSetting.QUEUE_POINTS and play one at a time.
 */
package com.ic.bzbs.aisprivilege.fragments.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.AuthBzbsEvents;
import com.facebook.android.PostEvents;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.PostData;
import com.ic.bzbs.aisprivilege.activity.AuthLoginActivity;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.MarketReviewLikeListActivity;
import ic.buzzebeeslib.activity.MarketReviewOfReviewActivity;
import com.ic.bzbs.aisprivilege.activity.PhotoViewerActivity;
import com.ic.bzbs.aisprivilege.bean.BadgeAlert;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import com.ic.bzbs.aisprivilege.bean.MarketReview;
import com.ic.bzbs.aisprivilege.bean.Sticker;
import com.ic.bzbs.aisprivilege.bean.TagLikeMarketReview;
import ic.buzzebeeslib.control.PullToRefreshListView;
import ic.buzzebeeslib.control.RelativeLayoutButton;
import com.ic.bzbs.aisprivilege.helper.LocalFileHelper;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.ConnectionDetector;
import com.ic.bzbs.aisprivilege.util.JsonUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import com.ic.bzbs.aisprivilege.util.PhoneManagerUtil;
import com.ic.bzbs.aisprivilege.util.StickerUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketReviewActivity extends FragmentActivity {
	/**
	 * Bundle keys written in onSaveInstanceState and read in restoreInstanceState; together the
	 * three values let onResume put the list back at the same scroll offset after recreation.
	 */
	private final static String ITEM_POSITION_KEY="itemPosition";
	private final static String LIST_POSITION_KEY="listPosition";
	private final static String LIST_STATE_KEY="listState";
	private static final String IMAGE_CACHE_DIR = "cache_review";
	/**
	 * Backing list of every review shown. An adapter keeps the list it was built with, so whenever
	 * this field is replaced by a new ArrayList a new adapter must be made, which
	 * setLayoutByReview(false) always does.
	 */
	private ArrayList<MarketReview> gMarketReviews = new ArrayList<MarketReview>();
	private MarketReviewAdapter gAdapter;
	private ProgressDialog gDialog;
	/**
	 * Review whose row background was tapped last; onCreateContextMenu and onContextItemSelected
	 * both act on it, so it must be set before the context menu opens.
	 */
	private MarketReview gCurrentReview;
	/**
	 * Set by the private doPostMarketReview so that repeated auth-success callbacks open the post
	 * screen at most once for this activity instance.
	 */
	private boolean gIsLoadFromPost = false;
	private ConnectionDetector cd;
	private Typeface gFontDefault;
	/**
	 * True when the last page parsed at least one review; the scroll listener asks for another
	 * page only while it is true, so an empty page stops paging until a refresh returns rows.
	 */
	private boolean gIsHaveMoreData;
	private Handler gHandler;
	/**
	 * Inflated once in initialLayout and then added to or removed from the list, or hidden through
	 * their layoutRoot, as the list contents change.
	 */
	private View header_no_review_ListView;
	private View footerListView;
	
	private TextView gTvPageHeader;
	private ImageView gImgCash1;
	private ImageView gImgCash2;
	private ImageView gImgCash3;
	private ImageView gImgCash4;
	private ImageView gImgComma1;
	private RelativeLayout gLayoutPoints;
	private RelativeLayout gLayoutRootOfPoints = null;
	
	private UiLifecycleHelper uiHelper;
	private ImageFetcher mImageFetcher;
	private String TAG = MarketReviewActivity.class.getName();
	/**
	 * Request code for MarketReviewOfReviewActivity; onActivityResult matches it to copy updated
	 * comment and like counts back into the held review.
	 */
	private int RC_REVIEW_OF_REVIEW = 20;
	private CampaignView paramCampaign;
    private String paramCampaignID;
	/**
	 * Set to 2 by doLike when it sends the user to log in; it is read only inside the delayed
	 * runnable of showDialogHasNewVersion.
	 */
	private int gENUM_PAGE_MODE_MARKETPLACE_REVIEW = 0;
	/**
	 * Request code attached to both permission requests, so onActivityResult can recognise their
	 * results and issue the next request in the chain.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	private static final List<String> PERMISSIONS_READ_AIS = AppSetting.Permissons_AIS_Read_List;
	private static final List<String> PERMISSIONS_PUBLISH_AIS = AppSetting.Permissons_AIS_Publish_List;
	/**
	 * True between onResume and onPause; onSessionStateChange logs the user out only while this is
	 * true.
	 */
	private boolean isResumed = false;
	/**
	 * Facebook session callback handed to UiLifecycleHelper; every session state change is routed
	 * to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	private PullToRefreshListView gListMarketReview;
	private ProgressBar gPbLoadingReview;
	private int gScreenHeight;
	private int gScreenWidth;
	private Parcelable mListState = null;
	/**
	 * Index of the first visible row and the pixel top of that row, captured in
	 * onSaveInstanceState and applied in onResume with setSelectionFromTop.
	 */
	private int mListPosition=0,mItemPosition=0;
	/**
	 * These values serve both as menu item ids and as the order argument, so like sorts before
	 * delete and delete before cancel.
	 */
	private int MENU_SHOW_LIKE = 10;
	private int MENU_REVIEW_DELETE = 20;
	private int MENU_CANCEL = 30;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			Log.i(TAG,"public void onCreate(Bundle savedInstanceState != null) {");
        }else{
			Log.i(TAG,"public void onCreate(Bundle savedInstanceState == null) {");
		}
		
		// The no-title feature has to be requested before setContentView; the platform throws if
		// it is asked for afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.market_review_list);
		
		cd = new ConnectionDetector(this.getApplicationContext());
		// UiLifecycleHelper expects every lifecycle call of this activity; the overrides below
		// forward resume, pause, save, result and destroy to it in step.
		uiHelper = new UiLifecycleHelper(MarketReviewActivity.this, callback);
	    uiHelper.onCreate(savedInstanceState);
		gHandler = new Handler();
		
		gFontDefault = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
		DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Initial ImageCache
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this.getApplicationContext(), IMAGE_CACHE_DIR);
        // Lets the fetcher's memory cache take a quarter of the memory available to the app.
        cacheParams.setMemCacheSizePercent(.25f);
		DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        gScreenHeight = displayMetrics.heightPixels;
        gScreenWidth = displayMetrics.widthPixels;
        // Image decode size is half the longer screen side, so a 720x1280 screen gives 1280 / 2 =
        // 640 to the ImageFetcher.
        int longest = (gScreenWidth > gScreenHeight ? gScreenWidth : gScreenHeight) / 2;
        mImageFetcher = new ImageFetcher(this.getApplicationContext(), longest);
        mImageFetcher.setLoadingImage(R.drawable.t1_1);
        mImageFetcher.addImageCache(this.getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);
        
		// initialParam fills paramCampaign or paramCampaignID, which the branch below needs;
		// initialLayout must also run first because getCampaign and loading use the views it
		// finds.
		initialParam();
		initialLayout();
		
		// A fresh start either has the campaign already (read cache, then load live reviews) or
		// fetches it by id first; after recreation the campaign and scroll state come from the
		// bundle instead.
		if(savedInstanceState==null){
			if(paramCampaign!=null){
				setLayoutByCatch();
			}else{
				getCampaign(paramCampaignID);
			}
		}else{
			restoreInstanceState(savedInstanceState);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG,"public void onStart() {");
	}

	@Override
    public void onResume() {
        super.onResume();
        Log.i(TAG,"public void onResume() {");
        uiHelper.onResume();
        isResumed = true;
        mImageFetcher.setExitTasksEarly(false);
        // Listeners are added on every resume and cleared in onPause, so auth and post results
        // reach this screen only while it is in the foreground.
        AuthBzbsEvents.addAuthListener(new BuzzebeesAuthListener());
        PostEvents.addPostListener(new FBPostListener());
        
        // Applies the list state and scroll offset captured in onSaveInstanceState; any exception
        // is swallowed and the list simply keeps its current position.
        try{
        	if(mListState!=null){
        		gListMarketReview.onRestoreInstanceState(mListState);
        	}
        	// Both values are 0 on a fresh start, which places the first row at the top.
        	gListMarketReview.setSelectionFromTop(mListPosition, mItemPosition);	
        }catch(Exception ex){
        }
        
        /** Facebook SDK Activate */
        AppEventsLogger.activateApp(getApplicationContext().getApplicationContext());
    }

	@Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG,"public void onPause() {");
        uiHelper.onPause();
        isResumed = false;
        // Pending image work is told to stop and the cache is flushed while hidden; onResume turns
        // early exit off again.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
        PostEvents.clearPostListener();
        AuthBzbsEvents.clearAuthListener();
    }

	@Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG,"public void onStop() {");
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
	    
	    AuthBzbsEvents.removeAuthListener(new BuzzebeesAuthListener());
	    PostEvents.removePostListener(new FBPostListener());
	    
	    /** cancel requests to free memory when the activity exits */
        BuzzbeesRestClient.cancelRequests(getApplicationContext(),true);
        
        uiHelper.onDestroy();
        
        // The image cache is closed only after outstanding REST requests for the app context were
        // cancelled and the Facebook helper was shut down; view references are then dropped from
        // the root layout.
        mImageFetcher.closeCache();
        
        OnDestroyView.unbindReferences(this,R.id.layout_main); 
        
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.i(TAG,"public void onSaveInstanceState(Bundle savedInstanceState) {");
		uiHelper.onSaveInstanceState(savedInstanceState);
	    // Saving the current state
	    savedInstanceState.putBoolean("onSaveInstanceState", true);
	    // Alongside the marker key just above, which restoreInstanceState tests first, the
	    // campaign is stored whole so recreation needs no new fetch.
	    savedInstanceState.putSerializable("paramCampaign", paramCampaign);
	    try{
			// Stores the list's own state, its first visible position and that row's top; for
			// example a list with row 7 first and its top 30 px above the edge stores 7 and -30.
			// An exception leaves the earlier values in the fields.
			mListState = gListMarketReview.onSaveInstanceState();
	    	savedInstanceState.putParcelable(LIST_STATE_KEY, mListState);
	    	
			mListPosition=gListMarketReview.getFirstVisiblePosition();
			savedInstanceState.putInt(LIST_POSITION_KEY, mListPosition);

			View itemView=gListMarketReview.getChildAt(0);
			mItemPosition=(itemView==null ? 0 : itemView.getTop());
			savedInstanceState.putInt(ITEM_POSITION_KEY, mItemPosition);
	    }catch(Exception ex){
	    }
	}
	
	@Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        String strLoginMode = UserLogin.GetTypeLoginMode(getApplicationContext());
        boolean IsSimeAis = PhoneManagerUtil.IsSimAIS(getApplicationContext());
        // Only for login mode "1" when PhoneManagerUtil.IsSimAIS is true: if no Facebook session
        // is open, the user is logged out every time fragments resume.
        if(strLoginMode != null && !strLoginMode.equals("") && IsSimeAis && strLoginMode.equals(String.valueOf(1))){
        	Session session = Session.getActiveSession();
            if (session == null || !session.isOpened()){
                UserLogin.Logout(this);
            }
        }
    }
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i(TAG,"public void onRestoreInstanceState(Bundle savedInstanceState) {");
	}
	
	private void restoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG,"private void restoreInstanceState(Bundle savedInstanceState) {");
		// Only bundles written by onSaveInstanceState carry the marker; any other bundle is
		// ignored and nothing is loaded.
		if (savedInstanceState.containsKey("onSaveInstanceState")) {
			paramCampaign = (CampaignView) savedInstanceState.getSerializable("paramCampaign");
			// The bundle holds no reviews, so they are read from the cache and loaded again as on
			// a fresh start; the scroll values read next are applied later in onResume.
			if(paramCampaign!=null){
				setLayoutByCatch();
			}else{
				getCampaign(paramCampaignID);
			}
           
    	   try{
	   		   mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);	   		   
	   		   mListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
	   		   mItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
    		}catch(Exception ex){
    		}
        }
	}
	
	/** Method showToast mini ***/
	public void showToast(final String msg){
		// Posting through gHandler, created on the main thread in onCreate, lets HTTP callbacks
		// and background threads call this and still show the toast on the main thread.
		gHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(MarketReviewActivity.this, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
	/** Initial Param ***/
	private void initialParam(){
		// A full campaign object takes priority; the id extra is read only when none was passed,
		// and getCampaign then uses it.
		paramCampaign = (CampaignView) this.getIntent().getSerializableExtra("campaign");
		if(paramCampaign == null){
			paramCampaignID = (String) this.getIntent().getSerializableExtra("campaignID");
		}
    }
	
	/**  Method GetCampaign **/
	private void getCampaign(String id){
		gPbLoadingReview.setVisibility(View.VISIBLE);
		// The user token goes in the query string and JSON is requested; the id is appended
		// without encoding.
		final String url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + id + "?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json";
       
		class GetCampaignListener extends AsyncHttpResponseHandler {
			
			@Override
			public void onSuccess(int response_code,String response_text) {
				Log.i("buzzebees.market","(GetCampaignListener|onComplete)response={" + response_code + "}:" + response_text);
				// A response that arrives after the activity started finishing is dropped without
				// touching any view.
				if(!isFinishing()){
					if (response_code == 200) {
						try{
		                    JSONObject jsonRoot = new JSONObject(response_text);
		                    CampaignView campaign = new CampaignView(jsonRoot);
		                    
		                    paramCampaign = campaign;
		                    
		                    // Once the campaign is known the flow joins the normal start path:
		                    // cached reviews first, then a live load.
		                    setLayoutByCatch();
						}catch(Exception ex){
		                    showToast("Can not open campaign review at this time, please try again later...");
						}
					}else{
	                    showToast("Can not open campaign review at this time, please try again later...");
					}
					
					MarketReviewActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							gPbLoadingReview.setVisibility(View.GONE);
						}
					});
				}
			}
			
			/**
			 * Network failures are turned into onSuccess with code -500, so the non-200 branch
			 * shows the toast and hides the spinner in both cases.
			 */
			@Override
			public void onFailure(Throwable error, String content) {
	            error.printStackTrace(); 
	            onSuccess(-500,content);
	        }
		}
		
		BuzzbeesRestClient.get(url,null,new GetCampaignListener());
	}

	/** UI ****/
	private void initialLayout(){
	    gTvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		gPbLoadingReview = ((ProgressBar) findViewById(R.id.pbLoadingReview));
		gListMarketReview = (PullToRefreshListView) findViewById(R.id.listMarketReview);
		// A missing font asset only leaves the default typeface on these two views.
		try{
			Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			gTvPageHeader.setTypeface(font_header);
			textView1.setTypeface(font);
		}catch(Exception ex){
		}
	  
	    //use header_no_review_ListView when there is no review to show
	    header_no_review_ListView =getLayoutInflater().inflate(R.layout.header_no_review, null);
		
	    //use footer_ListView when load more data
    	footerListView =getLayoutInflater().inflate(R.layout.wall_list_footer, null);
	    
	    // Pull-to-refresh always reloads the first page; doRefresh ignores its View argument.
	    gListMarketReview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				doRefresh(null);
			}			
		});
		
	    gListMarketReview.setOnScrollListener(new AbsListView.OnScrollListener() {			
	    	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Fires when the last row is on screen; for example first 8 plus 5 visible against
				// a total of 13 gives 13 == 13 and asks for the next page. Header and footer rows
				// count toward the total.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if((lastInScreen == totalItemCount)){
					try{
						// onScroll fires many times per gesture, so gLoading keeps it to one
						// request in flight and gIsHaveMoreData stops asking after an empty page.
						if(!gLoading && gIsHaveMoreData){		
							Runnable r = new Runnable() {
						          public void run() {
									MarketReviewActivity.this.runOnUiThread(new Runnable(){
										public void run() {
											// The footer spinner is added once, on the UI thread;
											// setLayoutByReview removes it after the page has been
											// shown.
											if(gListMarketReview.getFooterViewsCount()==0){
												gListMarketReview.addFooterView(footerListView);
											}
										}
									});
						        	loadMarketReview(true);
						          }
						    };
						    // The page request starts here on the UI thread, so gLoading is set
						    // before the next scroll event is checked.
						    r.run();
						}
					}catch(Exception ex){
						Log.i(TAG,"Error While Load More Wall Stream...:" + ex.getMessage());
					}
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
	}

    /**  Method InitialLayout By Catch Data **/
	private void setLayoutByCatch() {
		// The cache entry is keyed by campaign id, so campaign 42 reads MarketReview_42; both
		// branches below end in the same live load.
		String catch_MarketReview = LocalFileHelper.readCatchFromSD("MarketReview_" + paramCampaign.ID);
		 
		// Cached reviews are appended to gMarketReviews and shown; a bad element is skipped and the rest
		// still load, while an unparsable array adds nothing. A later load-more uses the last
		// cached RowKey, but a refresh replaces this list.
		if(!catch_MarketReview.equals("") ){
		 	try{
		 		//JSON array part
		        JSONArray jsonArray = new JSONArray(catch_MarketReview);
			    for (int i = 0; i < jsonArray.length(); i++) {
	            	// JSON Object
	               	try {
	               		JSONObject json_market_review = jsonArray.getJSONObject(i);
	               		gMarketReviews.add(new MarketReview(json_market_review));
	               	}catch (JSONException e) {
	                    Log.i(TAG,"(GetMarketReviewRequestListener|onComplete|for|JSONException):" + e.getMessage());
	            	}
				} 
		 	}catch (Exception ex){
		 		 Log.i(TAG,"(initialLayoutByCatch|step1):" + ex.getMessage());
		 	}	    	
		 	setLayoutByReview(false);
		 	
			/**  Load market review */
			loadMarketReview(false);
		}else{
			/**  Load market review */
			loadMarketReview(false);		
		}
	}

	/** Method setLayoutByReview **/
	private void setLayoutByReview(boolean pLoadMore){
		// For load-more the list object is unchanged and the current adapter only redraws;
		// otherwise the no-review header and the adapter are rebuilt.
		try{
			if(pLoadMore){
				gAdapter.notifyDataSetChanged();
			}else{
				// set header no review
				if(gListMarketReview != null){
	        		// The no-review header is removed once there are reviews to show.
	        		if(gMarketReviews.size() >0){
	        			try{
	        				if(header_no_review_ListView!=null){
	        					// If removing the header throws, its layoutRoot is hidden instead
	        					// so the row collapses.
	        					gListMarketReview.removeHeaderView(header_no_review_ListView);
	        				}
	        			}catch(Exception ex){
	        				if(header_no_review_ListView!=null){
	        					header_no_review_ListView.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
	        				}
	        			}
	        			
	        		}
	        		/** show no review header when the list is empty **/
	        		else if(gMarketReviews.size() <= 0 ){
		        		try{
		        			if(header_no_review_ListView!=null){
		        				gListMarketReview.removeHeaderView(header_no_review_ListView);
		        				gListMarketReview.addHeaderView(header_no_review_ListView);
		        			}
		        		}catch(Exception ex){
		        			if(header_no_review_ListView!=null){
		        				header_no_review_ListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
		        			}
		        		}	
	        		}
				}

				// Both branches build a new adapter over the current gMarketReviews, since a
				// refresh may have replaced that list. An empty list gets no adapter at all, and
				// the list is hidden around setAdapter and then shown again.
				if(getApplicationContext() != null){
					if(gAdapter==null){
						gAdapter = new MarketReviewAdapter(gMarketReviews);
						if(gMarketReviews != null && gMarketReviews.size()>0){
							gListMarketReview.setVisibility(View.GONE);
							gListMarketReview.setAdapter(gAdapter);
							gListMarketReview.setVisibility(View.VISIBLE); 
						}
						else{
							gListMarketReview.setVisibility(View.GONE);
							gListMarketReview.setAdapter(null); 
							gListMarketReview.setVisibility(View.VISIBLE);
						}
					}else{
						gAdapter = new MarketReviewAdapter(gMarketReviews);
						if(gMarketReviews != null && gMarketReviews.size()>0)
						{
							gListMarketReview.setVisibility(View.GONE);
							gListMarketReview.setAdapter(gAdapter);
							gListMarketReview.setVisibility(View.VISIBLE); 
						}
						else{
							gListMarketReview.setVisibility(View.GONE);
							gListMarketReview.setAdapter(null); 
							gListMarketReview.setVisibility(View.VISIBLE);
						}
					}
				}
				
				// older Android versions
				if(gListMarketReview!=null && Build.VERSION.SDK_INT <= 10){
					// API 10 and lower re-check the header after the adapter is set: with 3
					// reviews and 1 header, 4 - 1 = 3 rows means the header goes; with no rows
					// beyond headers it is added, falling back to showing or hiding its root.
					if(gListMarketReview.getCount() - gListMarketReview.getHeaderViewsCount() > 0){ 
						if(gListMarketReview.getHeaderViewsCount()>0){		
							try{
								if(header_no_review_ListView!=null){
									gListMarketReview.removeHeaderView(header_no_review_ListView);
								}
		        			}catch(Exception ex){
		        				if(header_no_review_ListView!=null){
		        					header_no_review_ListView.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
		        				}
		        			}
							
						}
	        		}else{
	        			try{
	        				if(header_no_review_ListView!=null){
	        					gListMarketReview.addHeaderView(header_no_review_ListView);
							}
	        			}catch(Exception ex){
	        				if(header_no_review_ListView!=null){
	        					header_no_review_ListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
	        				}
	        			}	
	        		}
				}
			}	
			
			/** remove loader load more */
			try{
				// Runs after both refresh and load-more, so the footer spinner added by the scroll
				// listener disappears once a page is shown; if removal throws, its root is hidden.
				gListMarketReview.removeFooterView(footerListView);
			}catch(Exception ex){
				footerListView.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
			}	
			
		}catch(Exception ex){
			Log.i("buzzebees.MarketReview","Error While Load Market Review...:" + ex.getMessage());
		}
	}
	
	/*Context Menu*/
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	    ContextMenu.ContextMenuInfo menuInfo) {
		// Items are rebuilt each time; delete is offered only when the selected review's UserId
		// equals the logged-in user's id, and nothing is added when no review is selected.
		menu.clear();
		if(gCurrentReview!=null){
				menu.setHeaderTitle(getString(R.string.menu_popup_header));  
			    menu.add(1, MENU_SHOW_LIKE, MENU_SHOW_LIKE, getString(R.string.menu_popup_like));			    
			    String UserId = UserLogin.GetUserId(getApplicationContext());
			    if(gCurrentReview.UserId.equals(UserId)){
			    	menu.add(1, MENU_REVIEW_DELETE, MENU_REVIEW_DELETE, getString(R.string.menu_popup_delete));
			    }
			    menu.add(1, MENU_CANCEL, MENU_CANCEL, getString(R.string.menu_popup_cancel));
	    }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items are matched by title, not id, so these strings must stay identical to those added
		// in onCreateContextMenu; cancel matches neither branch and only closes the menu.
		String name = item.getTitle().toString();
		if (name.equals(getString(R.string.menu_popup_delete)) ) {
			if(gCurrentReview!=null){
	    		AlertDialog.Builder builder = new AlertDialog.Builder(MarketReviewActivity.this);  
		        builder.setTitle(getString(R.string.menu_popup_delete_confirm));
		        String message = gCurrentReview.Message + "\r\n";
		        builder.setMessage(message)  
		                .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {  
		                    public void onClick(DialogInterface dialog, int id) {
		                    	dialog.cancel();
		                        /** delete review of market */
		                        String url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/buzz?RowKey=" + gCurrentReview.RowKey + "&token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
		                        // The delete targets the campaign and the review's RowKey; this
		                        // progress dialog stays until DeleteReviewListener dismisses it.
		                        gDialog = ProgressDialog.show(MarketReviewActivity.this, "", getString(R.string.please_wait),true,true);
		      
		                        BuzzbeesRestClient.delete(url,new DeleteReviewListener());
		                    }  
		                })  
		                .setNegativeButton("No", new DialogInterface.OnClickListener() {  
		                    public void onClick(DialogInterface dialog, int id) {  
		                         dialog.cancel();
		                    }  
		                });  
		        AlertDialog alert = builder.create();  
		        alert.show();   
			}			
		}else if (name.equals(getString(R.string.menu_popup_like)) ) {
			if(gCurrentReview!=null){
				// Opens the list of users who liked the selected review, passing the review
				// itself.
				Intent intent = new Intent(this.getApplicationContext(), MarketReviewLikeListActivity.class);
				intent.putExtra("MarketReview", gCurrentReview);
			    startActivity(intent);
			}
		}
		return true;
	}
	
	/** Get All Market Review ***/
	private boolean gLoading = false;
	/**
	 * gLoading is shared with the response listener: set before a request goes out and cleared
	 * once the response is handled, so at most one page request runs at a time.
	 */
	private void loadMarketReview(boolean pLoadMore){
		// A call while a request is pending is dropped, not queued, so a pull-to-refresh during a
		// load-more does nothing.
		if(gLoading){
			Log.i(TAG,"loadMarketReview --> can not load, because the current loading is not finish...");
		}else{
			gLoading = true;
			MarketReviewActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					gPbLoadingReview.setVisibility(View.VISIBLE);
				}
			});
			String url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/buzz?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json";
			// The next page is asked for from the RowKey of the last review held; with 20 reviews
			// that is item 19's key. A refresh, or an empty list, sends no key and gets the first
			// page.
			if(pLoadMore && gMarketReviews.size() > 0)
			{
				url += "&lastRowKey=" + gMarketReviews.get(gMarketReviews.size()-1).RowKey;
			}
			Log.i(TAG,"loadMarketReview --> api/campaign/" + paramCampaign.ID + "/buzz");
			BuzzbeesRestClient.get(url,null,new GetMarketReviewRequestListener(pLoadMore));
		}
	}
	
	/** Method GetMarketReviewRequest Listener **/
	private class GetMarketReviewRequestListener extends AsyncHttpResponseHandler {
		private boolean gLoadMore;
		
		public GetMarketReviewRequestListener(boolean pLoadMore) {
			gLoadMore = pLoadMore;
		}
		
		@Override
		public void onSuccess(int response_code,String response_text) {
			Log.i(TAG,"(GetMarketReviewRequestListener|onComplete)response={" + response_code + "}:" + response_text);
			// The array is parsed on the callback thread, but the list is changed and views
			// updated inside runOnUiThread, so the adapter never sees the list change off the main
			// thread.
			if(!isFinishing()){
				if (response_code == 200) {
					try {
		                final JSONArray jsonArray = new JSONArray(response_text);
						MarketReviewActivity.this.runOnUiThread(new Runnable(){
			                public void run(){
			                	// A refresh swaps in a new list instead of clearing the old one,
			                	// and setLayoutByReview(false) then builds an adapter around it.
			                	if(!gLoadMore){
			                		gMarketReviews = new ArrayList<MarketReview>();
			                	}
			                	
			                	boolean isFoundStream = false;
			                	for (int i = 0; i < jsonArray.length(); i++) {
			                    	// JSON Object
			                       	try {
			                       		JSONObject json_market_review = jsonArray.getJSONObject(i);
			                       		gMarketReviews.add(new MarketReview(json_market_review));
			                       		isFoundStream = true;
			                       	}catch (JSONException e) {
			                            Log.i(TAG,"(GetMarketReviewRequestListener|onComplete|for|JSONException):" + e.getMessage());
			                    	}
			                	}
			                		
								// Any parsed review means there may be more pages; an empty or
								// wholly unparsable page sets the flag false.
								if(isFoundStream){
									gIsHaveMoreData = true;	
									Log.i(TAG,"gIsHaveMoreData = true;");	
								}else{
									gIsHaveMoreData = false;
									Log.i(TAG,"gIsHaveMoreData = false;");	
								}
		                        
		                        setLayoutByReview(gLoadMore);
			                }
			            });
					}catch (JSONException e) {
	                    Log.i(TAG,"(JSONException|GetMarketReviewRequestListener|onComplete): " + e.getMessage());
	            	}
					
				}else{
					showToast("Connection Error!");
				}
				
				// The pull-to-refresh indicator is closed one second later whatever the response
				// was.
				gListMarketReview.postDelayed(new Runnable(){
					public void run() {
						gListMarketReview.onRefreshComplete();
					}
				}, 1000);
				
				MarketReviewActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						gPbLoadingReview.setVisibility(View.GONE);
					}
				});
				
				// Cleared after every handled response, success or error, so the next scroll or
				// refresh may send a request again.
				gLoading = false;
			}
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
            error.printStackTrace(); 
            onSuccess(-500,content);
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook helper sees every result first so it can finish any session work.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		 
		// After a successful reauth, permissions are topped up one kind per round trip: read
		// first, then publish, since each request returns here with REAUTH_ACTIVITY_CODE.
		if (resultCode == RESULT_OK && requestCode == REAUTH_ACTIVITY_CODE) {
    		 Session session = Session.getActiveSession();
		     List<String> permissions = session.getPermissions();
		     if (!permissions.containsAll(PERMISSIONS_READ_AIS)) {
		         requestReadPermissions(session);
		     } else if (!permissions.containsAll(PERMISSIONS_PUBLISH_AIS)) {
		         requestPublishPermissions(session);
		     }
		} else if(requestCode != REAUTH_ACTIVITY_CODE){
			if (resultCode == RESULT_OK) {
		    	if(requestCode == RC_REVIEW_OF_REVIEW){
		    		try{
		    			Log.i(TAG,"Back from review of review.");
		    			
		    			// The returned review is matched by BuzzKey; only its comment and like
		    			// counts are copied into the held item, and the first match ends the loop.
		    			MarketReview marketReview = (MarketReview) data.getSerializableExtra("review");
						if(marketReview != null){
							Log.i(TAG,"Found review:" + marketReview.CommentCount);
			    			for(int j=0;j<gMarketReviews.size();j++){
			    				MarketReview reviewBinding = gMarketReviews.get(j);
			    				if(reviewBinding.BuzzKey.equals(marketReview.BuzzKey)){
			    					reviewBinding.CommentCount = marketReview.CommentCount;
			    					reviewBinding.Likes = marketReview.Likes;
			    					Log.i(TAG,"Swap object...");
			    					gAdapter.notifyDataSetChanged();
			    					break;
			    				}
			    			}
						}else{
							Log.i(TAG,"Not found review!");
						}
						
		    		}catch(Exception ex){
						Log.e(TAG,"Error while back from review of review:" + ex.getMessage());
		    		}
		    	}
			}
		}
	}
		
	/**
	 * Used by pull-to-refresh and by DeleteReviewListener; always reloads from the first page,
	 * subject to the gLoading guard.
	 */
	public void doRefresh(View v) {
		loadMarketReview(false);
	}
	
	/**
	 * Click handler: needs a connection and IsSimAIS. A user who GetCanRedeem goes straight to
	 * CampaignPostActivity; others see a progress dialog and go to AuthLoginActivity with pageMode
	 * 1, the value onAuthSucceed acts on to call the private overload.
	 */
	public void doPostMarketReview(View v){
        if(cd.isConnectingToInternet()){ 
        	if(PhoneManagerUtil.IsSimAIS(getApplicationContext())){
        		if(UserLogin.GetCanRedeem(getApplicationContext())){
        			Intent intent = new Intent(this.getBaseContext(), CampaignPostActivity.class);
        	    	
        	    	// The same extras are sent by the private overload below; the two must stay in
        	    	// step.
        	    	intent.putExtra("PAGE_MODE",24);
        	    	intent.putExtra("campaign", paramCampaign);
        	    	intent.putExtra("uid", "");
        	    	intent.putExtra("name", "");
        	    	intent.putExtra("type", "");
        	    	startActivity(intent);
        	    }else{
        			// This dialog is dismissed by BuzzebeesAuthListener.onAuthEnd.
        			gDialog = ProgressDialog.show(this, "", getString(R.string.login_message_connecting_buzzebees_pleasewait), true,true);
        			
        			Intent intent = new Intent(this, AuthLoginActivity.class);
					intent.putExtra("pageMode", 1);
        			startActivity(intent);
        	    }
        	}else{
        		showToast(getString(R.string.dialog_serial_label_only_ais));
        	}	
        }else{
        	showToast(getString(R.string.message_error_connection));
        }
	}

	/**
	 * Reached from onAuthSucceed after login. gIsLoadFromPost lets it open the post screen once,
	 * and FLAG_ACTIVITY_NO_HISTORY keeps that screen off the back stack.
	 */
	private void doPostMarketReview(){
        if(cd.isConnectingToInternet()){ 
    		if(UserLogin.GetCanRedeem(getApplicationContext()))
    		{
	    		if(!gIsLoadFromPost){
	    			gIsLoadFromPost=true;
	    			Log.i(TAG,"#3333");
	       			Intent intent = new Intent(this.getBaseContext(), CampaignPostActivity.class);
		        	intent.putExtra("PAGE_MODE",24);
		        	intent.putExtra("campaign", paramCampaign);
		        	intent.putExtra("uid", "");
		        	intent.putExtra("name", "");
		        	intent.putExtra("type", "");
		        	intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		        	
		        	startActivity(intent);
		        }	
	    	}else{
        		// Shown when the user still cannot redeem after logging in.
        		showToast(getString(R.string.dialog_serial_label_only_ais));
        	}
        }else{
            showToast(getString(R.string.message_error_connection));
        }
	}
	
	/**
	 * The like button's tag is the TagLikeMarketReview built in getView. Login here uses pageMode
	 * 0, which onAuthSucceed ignores, so the user taps like again after logging in.
	 */
	public void doLike(View v){
		if(cd.isConnectingToInternet()){
			if(PhoneManagerUtil.IsSimAIS(getApplicationContext()))
			{
				if(UserLogin.GetCanRedeem(getApplicationContext())){
					try{
						TagLikeMarketReview tagLike = (TagLikeMarketReview)v.getTag();
						doLike(tagLike);
					}catch(Exception e){
						Log.i(TAG,"(Exception|doLike):" + e.getMessage());
					}
		        }else{
		        	gENUM_PAGE_MODE_MARKETPLACE_REVIEW = 2;
		        	gDialog = ProgressDialog.show(this, "", getString(R.string.login_message_connecting_buzzebees_pleasewait), true,true);
		        	
		        	Intent intent = new Intent(this, AuthLoginActivity.class);
	                intent.putExtra("pageMode", 0);
		        	startActivity(intent);
		        }
			}else{
        		showToast(getString(R.string.dialog_serial_label_only_ais));
        	}
	    }else{
	    	showToast(getString(R.string.message_error_connection));
	    }
	}
	
	/**
	 * Error dialog with an optional campaign header. It reads paramCampaign for the picture and
	 * name, so it needs the campaign loaded. Closing sets RESULT_OK with a content URI intent and
	 * leaves the activity open.
	 */
	private void showDialogError(final String pError,final boolean pIsShowCampaign){
		if(!isFinishing()){
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_error);
			dialogSerial.setCancelable(false);
			
			/** set dialog width and height**/
		    if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
		        // Large, xlarge and normal screens get 90% of the width and 70% of the height, so
		        // 800x1280 gives 720x896; small screens get the whole display.
		        Window window = dialogSerial.getWindow();
		        window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));  
		    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
		        Window window = dialogSerial.getWindow();
		     	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
		    }
		    else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL){
		        Window window = dialogSerial.getWindow();
		        window.setLayout(1 * window.getWindowManager().getDefaultDisplay().getWidth(),1 * window.getWindowManager().getDefaultDisplay().getHeight());
		        
		    }else{
		        Window window = dialogSerial.getWindow();
		        window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
		    }
			
			RelativeLayout LayoutHeader = (RelativeLayout)dialogSerial.findViewById(R.id.LayoutHeader);
		    ImageView imgCampaign = (ImageView)dialogSerial.findViewById(R.id.imgCampaign);
		    TextView tvCampaignDesc = (TextView)dialogSerial.findViewById(R.id.tvCampaignDesc);
		    TextView tvError = (TextView)dialogSerial.findViewById(R.id.tvError);
		    Button btnClose = (Button)dialogSerial.findViewById(R.id.btnClose);
			
			
			/** Set custom font**/
		    try{
		        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
		        tvCampaignDesc.setTypeface(font);
		        tvError.setTypeface(font);
		        btnClose.setTypeface(font);
		    }catch(Exception ex){
		    	Log.i(TAG,"error " + ex.toString());
		    }
		    
		    if(pIsShowCampaign){
		    	LayoutHeader.setVisibility(View.VISIBLE);
		    }else{
		    	LayoutHeader.setVisibility(View.GONE);
		    }
			
		    /** Set value**/
			String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/picture/modifydate=" + paramCampaign.ModifyDate;
		    // ModifyDate is part of the picture address, so the fetcher sees a different address
		    // once the campaign's date changes.
		    mImageFetcher.loadImage(img_url, imgCampaign);
		    tvCampaignDesc.setText(paramCampaign.AgencyName);
		    tvError.setText(pError);
		    
		    /** Set button listener**/
			btnClose.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialogSerial.dismiss();
					
					Uri uri = Uri.parse("content://someURI");
					android.content.Intent intent = new android.content.Intent(null, uri);
					setResult(RESULT_OK, intent);
				}
			});
			
			/** show dialog**/
			dialogSerial.show();
		}
	}
	
	/**
	 * The view's tag holds the row position set in getView; the result comes back to
	 * onActivityResult under RC_REVIEW_OF_REVIEW. A bad tag or position is only logged.
	 */
	public void doReviewOfReview(View v)
	{
		try{
			int i = (Integer)v.getTag();
	    	final MarketReview review = gMarketReviews.get(i);
	    	
	    	Intent intent = new Intent(this.getApplicationContext(), MarketReviewOfReviewActivity.class);
			
	    	intent.putExtra("Campaign", paramCampaign);
	    	intent.putExtra("MarketReview", review);
		    
		    startActivityForResult(intent,RC_REVIEW_OF_REVIEW);
		}catch (Exception e) {
			Log.i(TAG,"(Exception|doReviewOfReview):" + e.getMessage());
		}		
	}
	
	/**
	 * Marks the stored review, not the clone getView binds from, so the full text stays shown on
	 * every later bind of that row.
	 */
	public void doSeeMore(View v)
	{
		try{
			int i = (Integer)v.getTag();
	    	final MarketReview review = gMarketReviews.get(i);
	    	review.is_text_show_all = true;
	    	gAdapter.notifyDataSetChanged();
		}catch (Exception e) {
			Log.i(TAG,"(Exception|doSeeMore):" + e.getMessage());
		}		
	}
	
	/**
	 * Deferred 100 ms through the header view; like or unlike is chosen from IsLiked when the
	 * runnable runs, so each tap toggles the state.
	 */
	public void doLike(final TagLikeMarketReview tagLike){
		gTvPageHeader.postDelayed(new Runnable(){
			public void run() {
				if(!tagLike.marketReview.IsLiked){
	            	actionLike(true,tagLike);
				}else{
	            	actionLike(false,tagLike);
				}
			}
		},100);
	}
	
	/**
	 * The button is disabled and a spinner shown until the listener answers; the icon switches at
	 * once to the expected state and is switched back if the request fails.
	 */
	private void actionLike(boolean isLike,TagLikeMarketReview tagLike){
		tagLike.layoutLike.setEnabled(false);
    	tagLike.pbImgLike.setVisibility(View.VISIBLE);
    	tagLike.imgLike.setVisibility(View.INVISIBLE);
    	if(isLike){
    		BBUtil.setImageResource(tagLike.imgLike,R.drawable.icon_like_a,getApplicationContext());
        }else{
        	BBUtil.setImageResource(tagLike.imgLike,R.drawable.icon_like_b,getApplicationContext());
        }
    			
		
		if(isLike){
			String url = AppSetting.API_URL_BUZZEBEES + "api/buzz/"+ tagLike.marketReview.BuzzKey + "/like?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
			if(UserLogin.IS_ADMIN(getApplicationContext())){
				// Only for admin users, an HTML-formatted request line is added to AppSetting.LOG
				// under POINTS.
				AppSetting.LOG("POINTS","<font color=blue>RQ(LikeMarketReview," + tagLike.marketReview.BuzzKey +"):" + AppSetting.API_URL_BUZZEBEES + url + "</font><br>");
			}
			BuzzbeesRestClient.post(url,null,new ProcessActionLikeListener(isLike, tagLike));
		}else{
			// Unlike is also sent as a POST, with method=delete in the query string.
			String url = AppSetting.API_URL_BUZZEBEES + "api/buzz/"+ tagLike.marketReview.BuzzKey + "/like?method=delete" + "&token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
			if(UserLogin.IS_ADMIN(getApplicationContext())){
				AppSetting.LOG("POINTS","<font color=blue>RQ(UnLikeMarketReview," + tagLike.marketReview.BuzzKey +"):" + AppSetting.API_URL_BUZZEBEES + url + "</font><br>");
			}
			BuzzbeesRestClient.post(url,null,new ProcessActionLikeListener(isLike, tagLike));
		}
	}
	
	/**
	 * Carries the like direction and the row's tag so the response can update that review and the
	 * views bound when it was tapped.
	 */
	private class ProcessActionLikeListener extends AsyncHttpResponseHandler {
		private boolean gIsLike;
		private TagLikeMarketReview gTagLike;
		
		public ProcessActionLikeListener(boolean isLike, TagLikeMarketReview tagLike) {
			gIsLike = isLike;
			gTagLike = tagLike;
		}

		@Override
		public void onSuccess(final int response_code,final String response_text) {
			Log.i(TAG,"(ProcessActionLikeListener|onComplete)response={" + response_code + "}:" + response_text);
			if(!isFinishing()){
				if(UserLogin.IS_ADMIN(getApplicationContext())){
					String str_font = "<font color=green>";
					if(response_code != 200){
						str_font = "<font color=red>";
					}
					if(gIsLike){
						AppSetting.LOG("POINTS",str_font + "RS(LikeMarketReview," + gTagLike.marketReview.BuzzKey + ")" + response_code +  ":" + response_text + "</font><br>");
					}else{
						AppSetting.LOG("POINTS",str_font + "RS(UnLikeMarketReview," + gTagLike.marketReview.BuzzKey + ")" + response_code +  ":" + response_text + "</font><br>");
					}
				}
				MarketReviewActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (response_code == 200) {
							// A plain "true" body is success with no rewards; any other 200 body
							// is read as JSON whose buzzebees object may carry points and a
							// new_user_rank, each read in its own try so one missing part doesn't
							// stop the other.
							if(!response_text.equals("true")) {
								try {
									JSONObject object = new JSONObject(response_text);
									try{
										JSONObject json_buzzebees = object.getJSONObject("buzzebees");
										
										/**  Add Points */
										try{
						                	int points = JsonUtil.getInt(json_buzzebees,"points");
											// Only positive amounts are queued; zero or negative
											// points are ignored.
											if(points > 0){
												AppSetting.QUEUE_POINTS.add(points);
											}
	                                	}catch(Exception ex){
	                                	}
						            	
	                        			try{
		                            		JSONObject new_user_rank = json_buzzebees.getJSONObject("new_user_rank");
		                            		String rank = JsonUtil.getString(new_user_rank, "rank");
		        		            		UserLogin.SetRank(getApplicationContext(), rank);
		        		    		    }catch(Exception ex){
		        		    		    }
	                        			/*** Play Point or Badge */
		                            	playPointsAndBadge();
									}catch(Exception ex){
	                                }
								}catch (JSONException e) {
									Log.i(TAG,"(JSONException|ProcessActionLikeListener|onComplete):" + e.getMessage());
								}
							}
							// Count and flag change on the stored review, which later binds read;
							// 12 likes become 13 on like or 11 on unlike, shown through formatK.
							if(gIsLike){
								gTagLike.marketReview.Likes++;
								gTagLike.marketReview.IsLiked = true;
								BBUtil.setImageResource(gTagLike.imgLike,R.drawable.icon_like_a,getApplicationContext());
					        }else{
					        	gTagLike.marketReview.Likes--;
					        	gTagLike.marketReview.IsLiked = false;
					        	BBUtil.setImageResource(gTagLike.imgLike,R.drawable.icon_like_b,getApplicationContext());
					        }
							gTagLike.tvLike.setText(BBUtil.formatK(gTagLike.marketReview.Likes));
							
							gTagLike.layoutLike.setEnabled(true);
							gTagLike.pbImgLike.setVisibility(View.GONE);
							gTagLike.imgLike.setVisibility(View.VISIBLE);
						}else{
							if(gIsLike){
								BBUtil.setImageResource(gTagLike.imgLike,R.drawable.icon_like_b,getApplicationContext());
								
	    						// For a failed like, a response where indexOf finds OAuthException
	    						// past index 0 gives a permission toast; otherwise doLike retries
	    						// while retry_count is at most 3, so a counter starting at 0
	    						// allows four retries. IsLiked is still false, so each retry likes
	    						// again.
	    						if(response_text != null && response_text.indexOf("OAuthException") > 0){
					            	showToast("You don't have permission to like this post!");
					            }else if(gTagLike.retry_count > 3){
					            	showToast("Review Like Error!");
					            }else{
					            	gTagLike.retry_count++;
					            	doLike(gTagLike);
					            }
					        }else{
					        	// A failed unlike restores the liked icon and is not retried.
					        	BBUtil.setImageResource(gTagLike.imgLike,R.drawable.icon_like_a,getApplicationContext());
					        	
					        	showToast("Facebook UnLike Error!");
					        }
							gTagLike.layoutLike.setEnabled(true);
							gTagLike.pbImgLike.setVisibility(View.GONE);
							gTagLike.imgLike.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
            error.printStackTrace(); 
            onSuccess(-500,content);
        }
	}
	
	/**
	 * Same login-mode and SIM test as onResumeFragments; only while resumed, a state other than
	 * OPENED that reports isClosed logs the user out.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		String strLoginMode = UserLogin.GetTypeLoginMode(getApplicationContext());
        boolean IsSimeAis = PhoneManagerUtil.IsSimAIS(getApplicationContext());
        if(strLoginMode != null && !strLoginMode.equals("") && IsSimeAis && strLoginMode.equals(String.valueOf(1))){
        	if (isResumed) {
		        if (!state.equals(SessionState.OPENED)){
		        	if(state.isClosed()){
		        		UserLogin.Logout(this);
		        	}
		        }
        	}
        }
    }
	
	/**
	 * Single-button alert; the button has no listener, so it only dismisses.
	 */
	private void showDialogErrorPermission(String pError) {
        String dialogBody = pError;
        new AlertDialog.Builder(this).setPositiveButton(R.string.error_dialog_button_text, null).setTitle(R.string.error_dialog_title).setMessage(dialogBody).show();
    }
	
	/**
	 * Asks for the publish list with friends audience and REAUTH_ACTIVITY_CODE, so the result
	 * returns to onActivityResult; a null session does nothing and exceptions are only printed.
	 */
	private void requestPublishPermissions(Session session) {
	    if (session != null) {
	    	Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this,PERMISSIONS_PUBLISH_AIS).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(REAUTH_ACTIVITY_CODE);
	    	
	        try{
	            session.requestNewPublishPermissions(newPermissionsRequest);
	        }catch(Exception ex){
	        	ex.printStackTrace();
	        }
	    }
	}
	
	/**
	 * Read counterpart of requestPublishPermissions, with the same request code, so
	 * onActivityResult may chain the publish request after it.
	 */
	private void requestReadPermissions(Session session) {
	    if (session != null) {
	        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this,PERMISSIONS_READ_AIS).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(REAUTH_ACTIVITY_CODE);
	
	        try{
	            session.requestNewReadPermissions(newPermissionsRequest);
	        }catch(Exception ex){
	        	ex.printStackTrace();
	        }
	    }
	}
		
	/**
	 * Same sizing as showDialogError; its only button leaves the app entirely.
	 */
	private void showDialogCloseAppication(String pMessage){
		if(!isFinishing()){
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_login_close_app);
			/** set dialog width and height**/
		    if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
		        Window window = dialogSerial.getWindow();
		        window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));  
		    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
		        Window window = dialogSerial.getWindow();
		     	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
		    }
		    else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL){
		        Window window = dialogSerial.getWindow();
		        window.setLayout(1 * window.getWindowManager().getDefaultDisplay().getWidth(),1 * window.getWindowManager().getDefaultDisplay().getHeight());
		        
		    }else{
		        Window window = dialogSerial.getWindow();
		        window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
		    }
		    
			TextView tvCampaignDesc = (TextView)dialogSerial.findViewById(R.id.tvCampaignDesc);
		    TextView tvError = (TextView)dialogSerial.findViewById(R.id.tvError);
		    Button btnClose = (Button)dialogSerial.findViewById(R.id.btnClose);
			
			/** Set custom font**/
		    try{
		        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
		        tvCampaignDesc.setTypeface(font);
		        tvError.setTypeface(font);
		        btnClose.setTypeface(font);
		    }catch(Exception ex){
		    	Log.i(TAG,"");
		    }
		    
		    tvError.setText(pMessage);
		    /** Set button listener**/
			btnClose.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialogSerial.dismiss();
					Log.i(TAG,"showDialogCloseAppication");
					try{
						// The home intent goes out before killProcess so the launcher comes to the
						// front; if killing throws, debug mode shows the message in a toast.
						Intent intent = new Intent(Intent.ACTION_MAIN);
					    intent.addCategory(Intent.CATEGORY_HOME);
					    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    startActivity(intent);
					    
					    try{
					    	int pid = android.os.Process.myPid();  
				    	    android.os.Process.killProcess(pid);
					    }catch(Exception ex){
					    	if(AppSetting.MODE_DEBUG){
					    		showToast("Error while exit:" + ex.getMessage());
							}
					    }
					    
					}catch(Exception ex){
					}
				}
			});
			dialogSerial.show();
		}
	}
	
	/**
	 * Only OK is visible; the close button is hidden though its handler is still wired. OK clears
	 * pending post files and then opens the app's store listing.
	 */
	private void showDialogNotAllowUse(){
		if(!isFinishing()){
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_login_has_new_version);
			/** set dialog width and height**/
		    if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
		        Window window = dialogSerial.getWindow();
		        window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));  
		    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
		        Window window = dialogSerial.getWindow();
		     	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
		    }
		    else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL){
		        Window window = dialogSerial.getWindow();
		        window.setLayout(1 * window.getWindowManager().getDefaultDisplay().getWidth(),1 * window.getWindowManager().getDefaultDisplay().getHeight());
		        
		    }else{
		        Window window = dialogSerial.getWindow();
		        window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
		    }
		    
			TextView tvCondition = (TextView)dialogSerial.findViewById(R.id.tvCondition);
		    Button btnOK = (Button)dialogSerial.findViewById(R.id.btnOK);
		    Button btnClose = (Button)dialogSerial.findViewById(R.id.btnClose);
		    btnClose.setVisibility(View.GONE);
		    /** Set custom font**/
		    try{
		        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
		        tvCondition.setTypeface(font);
		        btnOK.setTypeface(font);
		        btnClose.setTypeface(font);
		    }catch(Exception ex){
		    }
		    
		    tvCondition.setText(getString(R.string.has_new_version_message));
		    
		    /** Set button listener**/
			btnClose.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialogSerial.dismiss();
					
					try{
						Intent intent = new Intent(Intent.ACTION_MAIN);
					    intent.addCategory(Intent.CATEGORY_HOME);
					    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    startActivity(intent);
					    
					    try{
					    	int pid = android.os.Process.myPid();  
				    	    android.os.Process.killProcess(pid);
					    }catch(Exception ex){
					    	if(AppSetting.MODE_DEBUG){
					    		showToast("Error while exit:" + ex.getMessage());
							}
					    }
					    
					}catch(Exception ex){
					}
				}
			});
		    
		    btnOK.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialogSerial.dismiss();
	        		LocalFileHelper.clearPostAsyncFile();
	        		final String appName = AppSetting.UriPlayStore;  
	        		try{  
	        			// The market scheme is tried first; ActivityNotFoundException means no app
	        			// handles it, so the http address of the listing is opened instead.
	        			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
	        		}catch(ActivityNotFoundException anfe){  
	        			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));  
	        		}
				}
			});
			
			/** show dialog**/
			dialogSerial.show();
		}
	}
	
	/**
	 * Same layout as showDialogNotAllowUse, but OK leaves pending post files alone and close only
	 * sets a result; pageMode is not used inside.
	 */
	private void showDialogHasNewVersion(final int pageMode){
		if(!isFinishing()){
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_login_has_new_version);
			/** set dialog width and height**/
		    if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
		        Window window = dialogSerial.getWindow();
		        window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));  
		    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
		        Window window = dialogSerial.getWindow();
		     	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
		    }
		    else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL){
		        Window window = dialogSerial.getWindow();
		        window.setLayout(1 * window.getWindowManager().getDefaultDisplay().getWidth(),1 * window.getWindowManager().getDefaultDisplay().getHeight());
		        
		    }else{
		        Window window = dialogSerial.getWindow();
		        window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
		    }
		    
			TextView tvCondition = (TextView)dialogSerial.findViewById(R.id.tvCondition);
		    Button btnOK = (Button)dialogSerial.findViewById(R.id.btnOK);
		    Button btnClose = (Button)dialogSerial.findViewById(R.id.btnClose);
		    btnClose.setVisibility(View.GONE);
			/** Set custom font**/
		    try{
		        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
		        tvCondition.setTypeface(font);
		        btnOK.setTypeface(font);
		        btnClose.setTypeface(font);
		    }catch(Exception ex){
		    }
		    
		    tvCondition.setText(getString(R.string.has_new_version_message));
		    
		    /** Set button listener**/
			btnClose.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialogSerial.dismiss();
					
					Uri uri = Uri.parse("content://someURI");
					Intent intent = new Intent(null, uri);
					setResult(RESULT_OK, intent);
				
					gHandler.postDelayed(new Runnable(){
						public void run() {
							if(gENUM_PAGE_MODE_MARKETPLACE_REVIEW != 1){}
						}
					},50);	
				}
			});
			
			btnOK.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialogSerial.dismiss();
					final String appGooglePlayName = AppSetting.UriPlayStore;
					try{  
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appGooglePlayName)));
					}catch(ActivityNotFoundException anfe){  
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appGooglePlayName)));
					}
				}
			});
			
			/** show dialog**/
			dialogSerial.show();
		}
	}
	
	/*** Play Point or Badge */
   	private void playPointsAndBadge(){
		// Takes the oldest queued amount, if any and no animation is playing, and hands it to
		// playPoint; otherwise the queue is left as it is.
		try{
    		if(AppSetting.QUEUE_POINTS.size() > 0 && !AnimationPoint.IS_PLAYING){
				// get oldest element from queue
				Integer points = AppSetting.QUEUE_POINTS.remove();
				playPoint(points);
			}
        }catch (Exception ex) {
        }
    }
	
	private void playPoint(final int points){
		// lock point after starting playing
		if(!AnimationPoint.IS_PLAYING){
			// AnimationPoint.IS_PLAYING is a shared static lock set here; while it is set, a call
			// does nothing with its amount.
			AnimationPoint.IS_PLAYING = true;
			
			// render layout
			runOnUiThread(new Runnable() {
				public void run() {
					// retrieve layout points
					gLayoutPoints = (RelativeLayout) findViewById(R.id.layoutPoints);
					// Earlier point views are removed so layoutPoints holds one animation at a
					// time.
					gLayoutPoints.removeAllViews();
					
					LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View viewPoints = inflater.inflate(R.layout.point_alert, null);
					
					// Retrieve points
					gLayoutRootOfPoints = (RelativeLayout)viewPoints.findViewById(R.id.layoutRootAnimation);
					gImgCash1 = (ImageView)viewPoints.findViewById(R.id.imgCash1);
					gImgCash2 = (ImageView)viewPoints.findViewById(R.id.imgCash2);
					gImgCash3 = (ImageView)viewPoints.findViewById(R.id.imgCash3);
					gImgCash4 = (ImageView)viewPoints.findViewById(R.id.imgCash4);
					gImgComma1 = (ImageView)viewPoints.findViewById(R.id.imgComma1);
					
					gLayoutPoints.addView(viewPoints);
					AnimationPoint.PlayPointAnimation(points,gLayoutRootOfPoints,gImgCash1,gImgCash2,gImgCash3,gImgCash4,gImgComma1);
				}
			});
		}	
	}
	
	/**
	 * On 200 the first page is reloaded rather than the row being removed locally. The progress
	 * dialog from onContextItemSelected is dismissed on every path, including the -500 failure
	 * path.
	 */
	private class DeleteReviewListener extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int response_code, String response_text) {
			Log.i(TAG,"(DeleteReviewListener|onComplete)response={" + response_code + "}:" + response_text);
            if(!isFinishing()){
            	if(response_code== 200){
            		MarketReviewActivity.this.runOnUiThread(new Runnable(){
						public void run() {
							doRefresh(null);
						}
					});
                }else{
                	showToast("Error while delete!");
                }
                MarketReviewActivity.this.runOnUiThread(new Runnable(){
    				public void run() {
    					gDialog.dismiss();
    				}
    			});
            }
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
            error.printStackTrace(); 
            onSuccess(-500,content);
        }
	}
	
	/**
	 * Each UI reaction is posted to gHandler 50 ms later, so it runs on the main thread whichever
	 * thread the event came from.
	 */
	private class BuzzebeesAuthListener implements AuthBzbsEvents.BzBsAuthListener {
		
		@Override
		public void onAuthSucceed(final int pageMode,String NFCTasks) {
				gHandler.postDelayed(new Runnable(){
					public void run() {
						// Only pageMode 1, sent by doPostMarketReview(View), continues to posting;
						// other modes stop here.
						if(pageMode == 1){
							doPostMarketReview();
	    	             }	
					}
				},50);
		}
		
		@Override
		public void onAuthBegin() {
			
		}
		
		@Override
		public void onAuthBlankVersion() {
			gHandler.postDelayed(new Runnable(){
				public void run() {
					showDialogCloseAppication(getString(R.string.buzzebees_error_message));
				}
			},50);	
		}
		
		@Override
		public void onAuthNotAllowUse() {
			gHandler.postDelayed(new Runnable(){
				public void run() {
					showDialogNotAllowUse();
				}
			},50);
		}
		
		@Override
		public void onAuthHasNewVersion(final int pageMode,final String NFCTasks) {
			gHandler.postDelayed(new Runnable(){
				public void run() {
					showDialogHasNewVersion(pageMode);
				}
			},50);	
		}
		
		@Override
		public void onAuthFail(String error) {
			gHandler.postDelayed(new Runnable(){
				public void run() {
					showToast(getString(R.string.dialog_serial_label_only_ais));
				}
			},50);	
		}
		
		@Override
		public void onAuthEnd() {
			// Dismisses the progress dialog shown before AuthLoginActivity started; a null check
			// covers screens that never showed one.
			if(gDialog!=null){
				gDialog.dismiss();
			}
		}
	}
	
	private class FBPostListener implements PostEvents.PostListener {
		
		@Override
		public void onPostBegin() {
			gHandler.post(new Runnable() {
				public void run() {
				  
				}
			});
			
		}
		
		@Override
		public void onPostReviewSucceed(final JSONObject jsonRoot, final int points, final ArrayList<BadgeAlert> badgeAlerts) {
			gHandler.post(new Runnable() {
				public void run() {
					
					// The new review is added only once an adapter exists, that is after the first
					// load has been handled.
					if(jsonRoot != null && !jsonRoot.equals("") && gMarketReviews != null && gAdapter!=null){
						// API 11 and up remove the no-review header; older versions only hide its
						// root.
						if(Build.VERSION.SDK_INT >= 11){
							try{
								if(header_no_review_ListView!=null)
								{
									gListMarketReview.removeHeaderView(header_no_review_ListView);
								}
		        			}catch(Exception ex){
		        				Log.i(TAG,"setLayoutByReview|Exception := " + ex.toString());
		        			}
			        		
						}else{
							try{
								header_no_review_ListView.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
		        			}catch(Exception ex){
		        				Log.i(TAG,"setLayoutByReview|Exception := " + ex.toString());
		        			}	
						}
						
						// If reviews were present the current adapter just redraws. From an empty
						// list, where setLayoutByReview left no adapter, a new one is made and set
						// so the single new row appears.
						if(gMarketReviews.size() > 0){
							gMarketReviews.add(0,new MarketReview(jsonRoot));
							gAdapter.notifyDataSetChanged();
						}else{
							gMarketReviews.add(0,new MarketReview(jsonRoot));
							gAdapter = new MarketReviewAdapter(gMarketReviews);
							gListMarketReview.setAdapter(gAdapter); 
						}							
					}
					
					/** show points */
					try{
		            	// Points above zero are queued, then the oldest queued amount plays;
		            	// badgeAlerts are checked but nothing is done with them.
		            	if(points > 0){
		            		AppSetting.QUEUE_POINTS.add(points);
						}
		            	
		            	if(badgeAlerts.size() > 0){
		            		
						}
		            	
		            	/*** Play Point or Badge */
		            	playPointsAndBadge();
                    }catch (Exception ex) {
					}
                }
			});
		}	
		
		@Override
		public void onPostSucceed(final String message, final int points, final ArrayList<BadgeAlert> badgeAlerts) {
			gHandler.post(new Runnable() {
				public void run() {
					/** show points */
					try{
		            	if(points > 0){
		            		AppSetting.QUEUE_POINTS.add(points);
						}
		            	
		            	if(badgeAlerts.size() > 0){
		            		
						}
		            	
		            	/*** Play Point or Badge */
		            	playPointsAndBadge();
                    }catch (Exception ex) {
					}
                }
			});
		}
		
		@Override
		public void onPostFail(final String error,PostData postData) {
			gHandler.post(new Runnable() {
				public void run() {
					showToast("POST ERROR " + error);
				}
			});
		}
	}
	
	/*** Adapter for the market review list */
	class MarketReviewAdapter extends BaseAdapter {
	    /**
	     * The list is kept by reference, so changes made to it elsewhere show after
	     * notifyDataSetChanged.
	     */
	    private ArrayList<MarketReview> data;
		    
	    public MarketReviewAdapter(ArrayList<MarketReview> d) {
	        data = d;
	    }
	 
	    @Override
	    public int getCount() {
	        return data.size();
	    }
	 
	    @Override
	    public MarketReview getItem(int position) {
	        return data.get(position);
	    }
	
	    @Override
	    public long getItemId(int position) {
	        // The row position serves as its id.
	        return position;
	    }
	    
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        ViewHolderMarketReviewRow holder;
	        MarketReview mMarketReview = null;
	        // Display fields such as the trimmed text are written on the object clone returns,
	        // while the context menu and like tag use data.get(position) itself.
	        try {
	        	// work on a copy of the review
	        	mMarketReview = (MarketReview)data.get(position).clone();
	        } catch (CloneNotSupportedException e) {
	        	e.printStackTrace();
	        }
	        
	        // A recycled row without a holder tag is treated as new and inflated again.
	        if(convertView==null || convertView.getTag()==null){
	        	LayoutInflater inflater = getLayoutInflater();
	        	convertView = inflater.inflate(R.layout.market_review_row,parent, false);
	        	
	        	holder = new ViewHolderMarketReviewRow();
	        	holder.tvTempForPhoto = (TextView) convertView.findViewById(R.id.tvTempForPhoto);
	        	holder.layoutBackWhite = (RelativeLayout) convertView.findViewById(R.id.layoutBackWhite);
	        	holder.imgProfile = ((ImageView) convertView.findViewById(R.id.imgProfile));
	        	holder.tvDisplayName = ((TextView) convertView.findViewById(R.id.tvDisplayName));
	        	//Layout Photo
	        	holder.layoutPhoto = ((RelativeLayout) convertView.findViewById(R.id.layoutPhoto));
	        	holder.pbLoadingPhotoSmart = ((ProgressBar) convertView.findViewById(R.id.pbLoadingPhotoSmart));
	        	holder.imgPhotoSmart = ((ImageView) convertView.findViewById(R.id.imgPhotoSmart));
	        	holder.ratingBarPhoto = ((RatingBar) convertView.findViewById(R.id.ratingBarPhoto));
	        	holder.tvLocationNamePhoto = ((TextView) convertView.findViewById(R.id.tvLocationNamePhoto));
	        	holder.imgCreateTimePhoto = ((ImageView) convertView.findViewById(R.id.imgCreateTimePhoto));
	        	holder.tvCreateTimePhoto = ((TextView) convertView.findViewById(R.id.tvCreateTimePhoto));
	        	//Layout Status
	        	holder.ratingBarStatus = ((RatingBar) convertView.findViewById(R.id.ratingBarStatus));
	        	holder.layoutCreateTime = ((RelativeLayout) convertView.findViewById(R.id.layoutCreateTime));
	        	holder.imgCreateTime = ((ImageView) convertView.findViewById(R.id.imgCreateTime));
	        	holder.tvCreateTime = ((TextView) convertView.findViewById(R.id.tvCreateTime));
	        	holder.layoutStatus = ((RelativeLayout) convertView.findViewById(R.id.layoutStatus));
	        	holder.tvStatus = ((TextView) convertView.findViewById(R.id.tvStatus));
	        	holder.layoutSeeMore = ((RelativeLayoutButton) convertView.findViewById(R.id.layoutSeeMore));
	        	holder.tvSeeMore = ((TextView) convertView.findViewById(R.id.tvSeeMore));
	        	//Layout Bar Photo
	        	holder.layoutBarPhoto = ((RelativeLayout) convertView.findViewById(R.id.layoutBarPhoto));
	        	holder.imgImageBar = ((ImageView) convertView.findViewById(R.id.imgImageBar));
	        	holder.layoutLike = ((RelativeLayout) convertView.findViewById(R.id.layoutLike));
	        	holder.pbImgLike = (ProgressBar) convertView.findViewById(R.id.pbImgLike);
	        	holder.imgLike = ((ImageView) convertView.findViewById(R.id.imgLike));
	        	holder.tvLike = ((TextView) convertView.findViewById(R.id.tvLike));
	        	holder.progressBarLoadingIcon = ((ProgressBar) convertView.findViewById(R.id.progressBarLoadingIcon));
	        	holder.imgCommentIcon = ((ImageView) convertView.findViewById(R.id.imgCommentIcon));
	        	holder.layoutCommentCount = ((RelativeLayout) convertView.findViewById(R.id.layoutCommentCount));
	        	holder.tvCommentCount = ((TextView) convertView.findViewById(R.id.tvCommentCount));
	        	convertView.setTag(holder);
	        }else{
	        	holder = (ViewHolderMarketReviewRow) convertView.getTag();
	        }
	        
	        // Typefaces are set on every bind, recycled row or not.
	        holder.tvDisplayName.setTypeface(gFontDefault);
	        holder.tvLocationNamePhoto.setTypeface(gFontDefault);
	        holder.tvCreateTimePhoto.setTypeface(gFontDefault);
	        holder.tvCreateTime.setTypeface(gFontDefault);
	        holder.tvStatus.setTypeface(gFontDefault);
	        holder.tvSeeMore.setTypeface(gFontDefault);
	        holder.tvLike.setTypeface(gFontDefault);
	        
	        boolean isPhotoLayout = false;
	        // A non-empty ImageUrl picks the photo layout with its own time field; otherwise the
	        // status layout and its time field are shown.
	        if(!mMarketReview.ImageUrl.equals("")){
	        	isPhotoLayout = true;
	        }
	        
	        if(isPhotoLayout){
        		holder.tvTempForPhoto.setVisibility(View.VISIBLE);
        		holder.layoutPhoto.setVisibility(View.VISIBLE);
	        	holder.ratingBarPhoto.setVisibility(View.VISIBLE);
	        	holder.ratingBarStatus.setVisibility(View.GONE);
	        	holder.layoutCreateTime.setVisibility(View.GONE);
	        }else{
        		holder.tvTempForPhoto.setVisibility(View.GONE);
        		holder.layoutPhoto.setVisibility(View.GONE);
	        	holder.ratingBarPhoto.setVisibility(View.GONE);
	        	holder.ratingBarStatus.setVisibility(View.VISIBLE);
	        	holder.layoutCreateTime.setVisibility(View.VISIBLE);
	        }
	        
	        /** hide rating bars **/
        	holder.ratingBarPhoto.setVisibility(View.GONE);
        	// Both rating bars end hidden whatever the branch above chose; ratings are still
        	// written to them below.
        	holder.ratingBarStatus.setVisibility(View.GONE);
	        
        	// With a token the profile image address is built with the app context, otherwise with
        	// null.
        	if(UserLogin.GetTokenBuzzeBees(getApplicationContext())!=null){
        		mImageFetcher.loadImage(mMarketReview.GetProfileImage(getApplicationContext()), holder.imgProfile);
        	}else{
        		mImageFetcher.loadImage(mMarketReview.GetProfileImage(null), holder.imgProfile);
        	}
        	// Position tags are read back as Integer by doReviewOfReview, and the see-more tag set
        	// below by doSeeMore.
        	holder.imgProfile.setTag(position);
        	holder.layoutCommentCount.setTag(position);
        	
        	holder.tvDisplayName.setText(mMarketReview.Name);	
        	if(isPhotoLayout){
        		holder.tvLocationNamePhoto.setText(mMarketReview.PlaceName);
        		
        		mImageFetcher.loadImage(mMarketReview.ImageUrl,holder.imgPhotoSmart);
        		holder.ratingBarPhoto.setRating(0);
	        	// A rating is shown only when it converts to a non-zero float; otherwise the bar
	        	// stays at 0.
	        	if(mMarketReview.Rating != null && !mMarketReview.equals("") && BBUtil.CTypeFloat(mMarketReview.Rating)!=0.0f){
	        		holder.ratingBarPhoto.setRating(BBUtil.CTypeFloat(mMarketReview.Rating));
	        	}
	        	final String strImageUrl = mMarketReview.ImageUrl;
	        	holder.imgPhotoSmart.setOnClickListener(new View.OnClickListener(){
	            	public void onClick(View v) {
	            		doViewPhotoSmart(strImageUrl);
	            	}
	            });
	        }else{
	        	// Photo-less rows clear the photo view so a recycled row shows no old picture.
	        	holder.imgPhotoSmart.setImageDrawable(null);
	        	holder.ratingBarStatus.setRating(0);
	        	if(mMarketReview.Rating != null && !mMarketReview.equals("") && BBUtil.CTypeFloat(mMarketReview.Rating)!=0.0f){
	        		holder.ratingBarStatus.setRating(BBUtil.CTypeFloat(mMarketReview.Rating));
	        	}
	        }
	        
	        if(isPhotoLayout){
	        	holder.tvCreateTimePhoto.setText(BBUtil.CDateToTime(mMarketReview.CreatedTime,getApplicationContext()));
	        }else{
	        	holder.tvCreateTime.setText(BBUtil.CDateToTime(mMarketReview.CreatedTime,getApplicationContext()));
	        }
	        
	        if(!mMarketReview.Message.equals("")){
            	mMarketReview.text_show_all = mMarketReview.Message;
        		// Messages over 100 characters show the first 100 plus "..." with See More until
        		// doSeeMore; a 150-character message shows 103. Shorter ones show in full, with
        		// See More kept INVISIBLE so it still takes its space.
        		if(mMarketReview.Message.length() > 100){
        			mMarketReview.text_show_trim = mMarketReview.Message.substring(0,100) + "...";
        		}else{
        			mMarketReview.text_show_trim = mMarketReview.Message;
        			mMarketReview.is_text_show_all = true;
        		}
        		
        		if(mMarketReview.is_text_show_all){
	        		holder.tvStatus.setText(mMarketReview.text_show_all);
	        		holder.layoutSeeMore.setVisibility(View.INVISIBLE);
	        	}else{
	        		holder.tvStatus.setText(mMarketReview.text_show_trim);
	        		holder.layoutSeeMore.setVisibility(View.VISIBLE);
	        	}
	        	holder.tvStatus.setVisibility(View.VISIBLE);
	        }else{
	        	mMarketReview.text_show_all = "";
        		mMarketReview.text_show_trim = "";
        		
        		holder.tvStatus.setText("");
        		holder.tvStatus.setVisibility(View.GONE);
        		holder.layoutSeeMore.setVisibility(View.INVISIBLE);
	        }
	        
	        /**  set tag for see more */
	        holder.layoutSeeMore.setTag(position);
	        
	        holder.tvCommentCount.setText(BBUtil.formatK(mMarketReview.CommentCount));
	        holder.tvLike.setText(BBUtil.formatK(mMarketReview.Likes));
	        // The like button is re-enabled on every bind, whatever state a recycled row was left
	        // in.
	        if(!mMarketReview.IsLiked){
	        	holder.layoutLike.setEnabled(true);
	        	BBUtil.setImageResource(holder.imgLike,R.drawable.icon_like_b,getApplicationContext());
	        }else{
	        	holder.layoutLike.setEnabled(true);
	        	BBUtil.setImageResource(holder.imgLike,R.drawable.icon_like_a,getApplicationContext());
	        }
	        
	        setMessageIcon(mMarketReview.Sticker,holder.progressBarLoadingIcon,holder.imgCommentIcon);
	        
	        // Tapping the row background stores the live review and opens the context menu on that
	        // view; registration is undone right after, so the view is registered only while the
	        // menu opens.
	        convertView.findViewById(R.id.layoutBackWhite).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					if(gAdapter!=null){
						gCurrentReview = data.get(position);
						registerForContextMenu(v);
				    	openContextMenu(v);
				    	unregisterForContextMenu(v);
					}
				}
	        });
	        
	        // A new tag is built on every bind, pairing the stored review with this row's like
	        // views for doLike and ProcessActionLikeListener.
	        TagLikeMarketReview tagLike = new TagLikeMarketReview();
	        tagLike.marketReview = data.get(position);
	        tagLike.layoutLike = holder.layoutLike;
	        tagLike.pbImgLike = holder.pbImgLike;
	        tagLike.imgLike = holder.imgLike;
	        tagLike.tvLike = holder.tvLike;
	        holder.layoutLike.setTag(tagLike);
	        return convertView;
	    }
	    
	    /**
	     * Caches the row's views in the row tag so a recycled row skips findViewById.
	     */
	    class ViewHolderMarketReviewRow{
	    	//RelativeLayout
			public RelativeLayout layoutBackWhite;
	    	public RelativeLayoutButton layoutSeeMore;
	    	public RelativeLayout layoutCreateTime;
	    	public RelativeLayout layoutPhoto;
	    	public RelativeLayout layoutStatus;
	    	public RelativeLayout layoutBarPhoto;
	    	//TextView
	    	public TextView tvDisplayName;
	    	public TextView tvLocationNamePhoto;
	    	public TextView tvCreateTimePhoto;
	    	public TextView tvCreateTime;
	    	public TextView tvStatus;
	    	public TextView tvSeeMore;	
	    	public TextView tvLike;
	    	public TextView tvCommentCount;
	    	public TextView tvTempForPhoto;
	    	//ImageView
	    	public ImageView imgProfile;
	    	public ImageView imgPhotoSmart;
	    	public ImageView imgCreateTimePhoto;
	    	public ImageView imgCreateTime;
	    	public ImageView imgImageBar;
	    	public ImageView imgLike;
	    	public ImageView imgCommentIcon;
	    	//ProgressBar
	    	public ProgressBar pbImgLike;
	    	public ProgressBar pbLoadingPhotoSmart;
	    	public ProgressBar progressBarLoadingIcon;
	    	//RatingBar
	    	public RatingBar ratingBarPhoto;
	    	public RatingBar ratingBarStatus;
	    	public RelativeLayout layoutCommentCount;
	    	public RelativeLayout layoutLike;
	    }
	    
	    /**
	     * Looks the message up in STICKERS_MAPPING; the icon shows only when a sticker exists and
	     * its Text equals the message, and the method returns true in that case. Otherwise spinner
	     * and icon are hidden.
	     */
	    public boolean setMessageIcon(String message,ProgressBar pProgressBar,ImageView pImageView){
	    	boolean result = true;
	    	Sticker sticker = StickerUtil.STICKERS_MAPPING().get(message);
	    	if (sticker != null) {
	    		if(message.equals(sticker.Text))
	    		{
	    			mImageFetcher.loadImage(sticker.PictureUrl, pImageView, true);
	    			pImageView.setVisibility(View.VISIBLE);
	    		}else{
	    			pProgressBar.setVisibility(View.GONE);
	    			pImageView.setVisibility(View.GONE);
	    			result = false;
	    		}
	    	}else{
        		pProgressBar.setVisibility(View.GONE);
        		pImageView.setVisibility(View.GONE);
	    		result = false;
	    	}
	    	return result;
	    }
	    
	    /**
	     * Opens the full-size viewer with the photo address; failures are only logged.
	     */
	    private void doViewPhotoSmart(String photo_src) {
			try{
	    	    Intent intent = new Intent(getBaseContext(), PhotoViewerActivity.class);
	    		intent.putExtra("image", photo_src);
	    		startActivity(intent);
	    	}catch (Exception e) {
	    		Log.i(TAG,"(Exception|doViewPhotoSmart):" + e.getMessage());
			}
		}
	}
}
