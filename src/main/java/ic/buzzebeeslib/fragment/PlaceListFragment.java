/*
 * Finds the device's location and pages nearby places from a web API into a pull-to-refresh list,
 * with one row per place. Both onActivityCreated and pull-to-refresh call getLocation, which
 * requests updates from the best enabled coarse provider; a listener fix, or a GPSTracker reading
 * after ten seconds with no fix, leads to fetchPlaces. fetchPlaces posts URL building to gHandler
 * and gives HttpCall a placesRequestListener; on success that listener queues ProcessJsonPlace,
 * which appends rows to gArrayPlace and rebinds or refreshes the adapter. Scrolling to the bottom
 * asks for the next page, keyed on the last row's rank, and gFetching, gIsLoadingMore and
 * gIsHasData gate repeat requests.
 */
package ic.buzzebeeslib.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.Place;
import ic.buzzebeeslib.control.PullToRefreshListView;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.GPSTracker;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.async.PostEvents;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceListFragment extends Fragment{
	/**
	 * Subdirectory name given to ImageCacheParams, so this list's downloaded place pictures get
	 * their own disk cache.
	 */
	private static final String IMAGE_CACHE_DIR = "cache_places";
	/**
	 * Bundle keys for the list's scroll state: the list view's own parcelable, the first visible
	 * position and that row's top offset in pixels.
	 */
	private static final String LIST_STATE_KEY    = "listState";
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_POSITION_KEY = "itemPosition";
	private static final String TAG = PlaceListFragment.class.getName();
	private final String LOGCAT = "buzzebees.placeslist.fragment";
	private final String LOGCATLC = "buzzebees.placeslist.fragment.lc";
	private String gTextSearch = "";
	private TextView gTvLoadingPage;
	private ImageFetcher mImageFetcher;
	/**
	 * Page size: a response with fewer rows than this marks the end of the data. It is saved and
	 * restored with the instance state.
	 */
	private int gListPerPage = 25;
	/**
	 * Values 1 to 4 add a mode parameter (nearby, place, deal, review) to the query; any other
	 * value adds none. It is ignored when gParamPAGE_MODE is 80.
	 */
	private int gTabState;
	/**
	 * The value 80 switches the query to campaign places, which reads gParamCampaign.ID, so
	 * gParamCampaign must be non-null in that mode.
	 */
	private int gParamPAGE_MODE;
	/**
	 * Last known position. doGotoMap treats 0,0 as no position, and onDestroy resets both values
	 * to 0.
	 */
	private double gCurrentLat;
	private double gCurrentLon;
	/**
	 * Rank of the last loaded row, sent as lastRank so the server returns the page after it.
	 */
	private long gLastRank;
	private Place gCurrentPlace;
	/**
	 * Backing list shared with the adapter. A fetch that is not load-more replaces it with a new
	 * list, so the adapter must then be rebuilt, not just notified.
	 */
	private ArrayList<Place> gArrayPlace = new ArrayList<Place>();
	private ProgressBar gPbLoadingPage;
	/**
	 * Set by the location listener when a fix arrives. The ten-second watchdog in getLocation
	 * reads it to decide whether to fall back to GPSTracker.
	 */
	private boolean gFoundLocation = false;
	private View mLeak, footerListView;
	/**
	 * Load-more gates: gIsLoadingMore is true while a next-page request is being set up, and
	 * gIsHasData turns false once a short page shows there is nothing more to fetch.
	 */
	private boolean gIsLoadingMore = false;
	private boolean gIsHasData = true;
	private boolean gIsFoundLocation = false;
	private Campaign gParamCampaign;
	private PlacesListNewAdapter gAdapter;
	protected LocationManager lm;
	protected MyLocationListener locationListener;
	protected PullToRefreshListView gListNewPlace;
	private Parcelable mListState = null;
	private int mListPosition = 0;
	private int mItemPosition = 0;
	/**
	 * The delayed callbacks are kept in fields so that onDestroyView can remove any still pending
	 * on the list view.
	 */
	private Runnable gRunnable,gRunnable0,gRunnable1, gRunnable2, gRunnable3,gRunnable4,gRunnable5;
	/**
	 * Set in onDestroyView. Each posted or threaded callback checks it first, so work queued
	 * before the view was destroyed does nothing to the detached list.
	 */
	private boolean booleanCancelRunnable = false;
	private GPSTracker gps;
	private ProgressDialog gDialog;
	/**
	 * Empty constructor
	 */
	public PlaceListFragment() {}
	/**
	 * Volatile because the load-more worker thread, the location callbacks and the HTTP listener
	 * all read or write it. It is true from the moment a request starts until its response
	 * arrives.
	 */
	private volatile boolean gFetching = false;
	/**
	 * Takes the tab, search text, page mode and campaign directly. These are not put in a Bundle,
	 * so they survive a configuration change only because onCreate retains the instance.
	 */
	public PlaceListFragment(int pTabState, String pTextSearch, int pParamPAGE_MODE, Campaign pParamCampaign) {
		gTabState = pTabState;
		gParamPAGE_MODE = pParamPAGE_MODE;
		gParamCampaign  = pParamCampaign;
		gTextSearch 	= pTextSearch ;
	}
	/**
	 * Bound to the Looper of the thread that constructs the fragment, and every UI update in this
	 * class goes through it. onDestroy sets it to null, and getLocation and onLocationChanged
	 * check for that before posting.
	 */
	private Handler gHandler = new Handler(); 
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		booleanCancelRunnable 	= false;
		// Keeps this instance, including the constructor arguments and loaded rows, across
		// activity recreation.
		setRetainInstance(true);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity().getApplicationContext(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(getActivity().getApplicationContext(), 0.25f); // Set memory cache to % of app memory
		
		// The size passed to ImageFetcher is half of the longer screen side, for example 1080x1920
		// gives 1920 / 2 = 960 pixels.
		DisplayMetrics metrics =new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);  
		int height = metrics.heightPixels;  
		int width = metrics.widthPixels;  
		if(width > height){height = width;}
		int Icon_W  = height / 2; 
		
		mImageFetcher = new ImageFetcher(getActivity().getApplicationContext(),Icon_W);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		// Attaches the memory and disk cache through the fragment manager, with the memory part
		// sized at a quarter of app memory.
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		booleanCancelRunnable = false;
		mLeak = inflater.inflate( R.layout.bz_place_fragment_list, container, false);
		gPbLoadingPage = (ProgressBar) mLeak.findViewById(R.idPlaces3PullToRefresh.pbLoadingPage);
		gTvLoadingPage = (TextView)mLeak.findViewById(R.idPlaces3PullToRefresh.tvLoadingPage);
		gListNewPlace  = (PullToRefreshListView) mLeak.findViewById(R.idPlaces3PullToRefresh.pull_refresh_list);
		// The footer holds the load-more spinner. It is added only when the list has no footer
		// yet, so a repeated inflate never stacks two footers.
		footerListView = getActivity().getLayoutInflater().inflate(R.layout.bz_list_footer, null);
		if(gListNewPlace.getFooterViewsCount()==0){
			gListNewPlace.addFooterView(footerListView);
		}
		// Pull-to-refresh runs the full location lookup again, which ends in a fetch that is not
		// load-more and replaces the list.
		gListNewPlace.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {getLocation();	}
		}); 
		gListNewPlace.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during a fling and resumes on any other scroll state, so
				// decoding doesn't slow fast scrolling.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) { 
					mImageFetcher.setPauseWork(true);
				}
				else { mImageFetcher.setPauseWork(false); }
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Index just past the last visible item. totalItemCount includes the footer, so
				// for example first 20 plus visible 6 equals a total of 26 when the footer is on
				// screen, and that triggers load-more.
				int lastInScreen = firstVisibleItem + visibleItemCount; 
				// Load-more needs rows already shown, no load in progress, a previous page that
				// was full, and no request in flight.
				if ((gAdapter!=null) && (gArrayPlace.size() > 0) && (lastInScreen == totalItemCount) && (gIsLoadingMore == false) && (gIsHasData == true)
					&&(gFetching == false)){
					try{
						gRunnable  = new Runnable(){
							public void run() {
								if(!booleanCancelRunnable){
									fetchPlaces(true,gCurrentLat,gCurrentLon);
								}
							}
						};
						// fetchPlaces is called off the main thread here. It is synchronized and
						// posts its UI and URL work to gHandler, so the worker only performs the
						// check-and-set on gFetching.
						Thread thread =  new Thread(null, gRunnable, "MagentoBackground");
						thread.start();    
						// Shows the footer spinner at once, before the request is even built.
						footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(ListView.VISIBLE);
					}catch(Exception ex){
						LogUtil.LogI(LOGCAT, "Error While Load More Place...:" + ex.getMessage());
					}
				}
			}
		});
		// A saved Bundle restores the rows and paging state and rebinds them, so a recreated view
		// shows data before a new location fix.
		if (savedInstanceState != null) { //check once again, just incase
			restoreInstanceState(savedInstanceState);
		}
		return mLeak;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// The first location lookup runs here, once the activity exists, because getLocation needs
		// getActivity() for the system service and its dialogs.
		getLocation();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume(){
		super.onResume();
		// Lets the image fetcher finish tasks normally again after onPause told it to exit early.
		mImageFetcher.setExitTasksEarly(false);
	}
	@Override
	public void onPause() {
		super.onPause();	 
		// Makes pending image work stop early and writes the cache to disk while the fragment is
		// paused.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		PostEvents.clearPostListener();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The flag covers callbacks already running or on their own threads, such as the watchdog
		// in getLocation. removeCallbacks drops the delayed ones still queued on the list view.
		booleanCancelRunnable = true;
		gListNewPlace.removeCallbacks(gRunnable1);
		gListNewPlace.removeCallbacks(gRunnable2);
		gListNewPlace.removeCallbacks(gRunnable3);
		gListNewPlace.removeCallbacks(gRunnable4);
		gListNewPlace.removeCallbacks(gRunnable5);
		if( getActivity()!=null){
			OnDestroyView.unbindReferences(this,R.id.layout_main);
		}
		mLeak = null;
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancels outstanding HTTP work through HttpCall before the fields its listener touches
		// are set to null.
		HttpCall.RQ_GET2_CANCEL();
		mImageFetcher.closeCache();
		// Stops location updates so that the listener, which holds this fragment, gets no more
		// fixes.
		if (lm != null && locationListener != null) { lm.removeUpdates(locationListener); }
		lm = null;
		locationListener = null;
		gTabState = 0; 
		gParamPAGE_MODE = 0; 
		gParamCampaign = null;
		gTextSearch = "";
		gHandler = null;
		gListNewPlace = null;
		gFoundLocation  = false;
		footerListView = null;
		gPbLoadingPage = null;
		gTvLoadingPage = null;
		gAdapter = null;
		gArrayPlace = null;
		gCurrentPlace = null;
		gCurrentLat = 0;
		gCurrentLon = 0;
		gRunnable = null;
		gLastRank = 0;
		gIsLoadingMore = false;
		gIsHasData = true;
		gIsFoundLocation  = false;
		mListState = null;
		mListPosition = 0;
		mItemPosition = 0;
		gps = null;
		gDialog = null;
		gRunnable1 = null;
		gRunnable2 = null;
		gRunnable3 = null;
		gRunnable4 = null;
		gRunnable5 = null;
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		LogUtil.LogI("buzzebees.places", "public void onSaveInstanceState(Bundle savedInstanceState) {");
		// Marker key: restoreInstanceState reads the rest of the Bundle only when this key is
		// present.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		// The row list and current place are stored by serialization, so the restored list is a
		// copy and not the adapter's original list.
		savedInstanceState.putSerializable("gArrayPlace",gArrayPlace);
		savedInstanceState.putSerializable("gCurrentPlace",gCurrentPlace);
		savedInstanceState.putBoolean("gIsLoadingMore", gIsLoadingMore);
		savedInstanceState.putLong("gLastRank", gLastRank);
		savedInstanceState.putInt("gListPerPage", gListPerPage);
		savedInstanceState.putBoolean("gIsHasData", gIsHasData);
		savedInstanceState.putDouble("gCurrentLat", gCurrentLat);
		savedInstanceState.putDouble("gCurrentLon", gCurrentLon);
		try{
			// Scroll state is the list's parcelable, the first visible position and that row's top
			// offset (0 when no child exists). Any exception from the list view is swallowed, so
			// saving the other values still completes.
			mListState = gListNewPlace.onSaveInstanceState();
			savedInstanceState.putParcelable(LIST_STATE_KEY, mListState);
			mListPosition = gListNewPlace.getFirstVisiblePosition();
			savedInstanceState.putInt(LIST_POSITION_KEY, mListPosition);
			View itemView = gListNewPlace.getChildAt(0);
			mItemPosition = (itemView == null) ? 0 : itemView.getTop();
			savedInstanceState.putInt(ITEM_POSITION_KEY, mItemPosition);
		}catch(Exception ex){}
	}
	/**
	 * Restore Instance State Here
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		LogUtil.LogI("buzzebees.places", "private void restoreInstanceState(Bundle savedInstanceState) {");
		// A Bundle without the marker, for example one saved before any rows loaded through this
		// class, leaves every field as it is.
		if(savedInstanceState.containsKey("onSaveInstanceState")){
			gArrayPlace = (ArrayList<Place>) savedInstanceState.getSerializable("gArrayPlace");
			gCurrentPlace = (Place) savedInstanceState.getSerializable("gCurrentPlace");
			gIsLoadingMore = savedInstanceState.getBoolean("gIsLoadingMore");
			gLastRank = savedInstanceState.getLong("gLastRank");
			gListPerPage = savedInstanceState.getInt("gListPerPage");
			gIsHasData = savedInstanceState.getBoolean("gIsHasData");
			gCurrentLat = savedInstanceState.getDouble("gCurrentLat");
			gCurrentLon = savedInstanceState.getDouble("gCurrentLon");
			// Rebinding happens in a posted runnable, and any exception from it is ignored so the
			// scroll values below are still read.
			try{setLayoutByData();}catch(Exception ex){}
			try{
				mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
				mListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
				mItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
			}catch(Exception ex){}
		}
	}
	/**
	 * Builds the adapter on first use and attaches it only when there are rows; an empty or null
	 * list detaches the adapter. Later calls just notify the existing adapter and show the footer.
	 */
	private void setLayoutByData(){
		if(getActivity()==null)
			return;
		gHandler.post(new Runnable() {        
			public void run() {
				if (gAdapter == null) {
					gAdapter = new PlacesListNewAdapter(getActivity().getApplicationContext(), gArrayPlace);
					if(gArrayPlace != null && gArrayPlace.size()> 0){
						gListNewPlace.setAdapter(gAdapter);
					}
					else{
						gListNewPlace.setAdapter(null);
					}
				} 
				else {
					gAdapter.notifyDataSetChanged();
					gListNewPlace.refreshDrawableState();
					footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(ListView.VISIBLE);
				}
			}
		});
	}

	private void getLocation(){
		if (getActivity()==null ||gHandler==null){return;}
		LogUtil.LogI("buzzebees.places", "public void getLocation() {");
		// Works on its own thread with a prepared Looper, so the settings dialog built below has a
		// message queue. The thread ends when that looper quits.
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				gHandler.post(new Runnable() {
					public void run() {
						if(gTvLoadingPage != null){
							gTvLoadingPage.setText(getString(R.string.place_message_get_location_1));
							gTvLoadingPage.setVisibility(ListView.VISIBLE);
							gPbLoadingPage.setVisibility(ListView.VISIBLE);
						}
					}
				});
				if(lm == null){
					lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
				}
				if (locationListener == null){
					locationListener = new MyLocationListener();
				}
				
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				// Picks the best provider among those enabled that meets coarse accuracy. A null
				// result, with every provider off, goes to the settings prompt.
				String bestProvider = lm.getBestProvider(criteria, true);
				if (bestProvider != null && lm.isProviderEnabled(bestProvider)) {
					gFoundLocation = false;
					// Updates arrive on the main looper, no more often than every 60 seconds and
					// with no minimum distance. The listener removes itself after the first fix.
					lm.requestLocationUpdates(bestProvider,60*1000, 0, locationListener,Looper.getMainLooper());
					// Watchdog: after a 10-second sleep, if no fix has arrived it stops the
					// provider updates and posts getLocationByGPS to gHandler.
					gRunnable0 = new Runnable() {
						public void run() {
							if(!booleanCancelRunnable){
								try {Thread.sleep(10000); } 
								catch (InterruptedException e) {
									LogUtil.LogI(LOGCAT,"(Exception|getLocation|try):" + e.getMessage());
								}
								try {
									if (!gFoundLocation) {
										lm.removeUpdates(locationListener);
										gHandler.post(new Runnable() {
											@Override
											public void run() {getLocationByGPS();}
										});
									}
								}
								catch (Exception e) {
									String err_message = "Error while get your location!";
									showToast(err_message);
									LogUtil.LogI(TAG,"getLocation|error := " + e.toString());
								}
							}
						}
					};
					Thread thread =  new Thread(null, gRunnable0, "MagentoBackground");
					thread.start(); 
					// Quitting before the loop() call at the end makes that call return at once,
					// so this thread ends after starting the watchdog.
					Looper.myLooper().quit();
				}
				else {
					gRunnable2 = new Runnable() {
						public void run() {
							if(!booleanCancelRunnable){
								gListNewPlace.onRefreshComplete();
							}
						}
					};
					// Ends the pull-to-refresh animation after one second, since no fetch will
					// follow on this path.
					gListNewPlace.postDelayed(gRunnable2, 1000);
					showToast("GPS not enabled, please enable GPS in the PlaceLocation menu.");
					LogUtil.LogI("buzzebees.places","GPS not enabled, prompt user to enable GPS in the PlaceLocation menu.");
					AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
					adb.setTitle(R.string.enable_gps_title);
					adb.setMessage(getString(R.string.enable_gps));
					adb.setPositiveButton(R.string.gps_settings, new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface,int i) {
									// Opens the system location settings. Nothing here calls
									// getLocation again afterwards, so a new pull or a new view
									// starts the next lookup.
									startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
								}
					});
					adb.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							// Cancel closes the whole hosting activity, not just this dialog.
							getActivity().finish();
						}
					});
					final Looper looper = Looper.myLooper();
					// Quitting this thread's looper on dismiss lets loop() return, so the thread
					// ends whichever button was pressed.
					adb.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) { looper.quit(); }
					});
				} 
				Looper.loop();
			}
		};
		thread.start();
	}
	
	/**
	 * Fallback run on gHandler when the coarse provider gives no fix in time. It reads one
	 * position from GPSTracker and starts a fresh fetch, or shows the tracker's settings alert
	 * when it can't locate.
	 */
	private void getLocationByGPS(){
		if(getActivity()==null) return;
		try{
			gHandler.post(new Runnable() {
				public void run() {
					gTvLoadingPage.setText(getString(R.string.place_message_get_location_2));
					gTvLoadingPage.setVisibility(ListView.VISIBLE);
					gPbLoadingPage.setVisibility(ListView.VISIBLE);
				}
			});
			gps = new GPSTracker(getActivity().getApplicationContext());
			if (gps.canGetLocation()) {
				gCurrentLat = gps.getLatitude();
				gCurrentLon = gps.getLongitude();
				LogUtil.LogI(LOGCAT, "gCurrentLat " + gCurrentLat);
				LogUtil.LogI(LOGCAT, "gCurrentLon " + gCurrentLon);
				fetchPlaces(false,gCurrentLat,gCurrentLon);
				// GPS is stopped right after the single reading, because the fetch already has the
				// coordinates it needs.
				gps.stopUsingGPS(); 
			} 
			else { gps.showSettingsAlert(); }
		}catch (Exception e) {
			String err_message = "Error while get your location(GPS)!";
			showToast(err_message);
			gHandler.post(new Runnable() {
				public void run() {
					gTvLoadingPage.setVisibility(ListView.GONE);
					gPbLoadingPage.setVisibility(ListView.GONE);
				}
			});
			gRunnable3 =new Runnable() {
				public void run() {
					if(!booleanCancelRunnable){
						gListNewPlace.onRefreshComplete();
					}
				}
			};
			gListNewPlace.postDelayed(gRunnable3,1000);
		}
	}
	 
	/**
	 * Takes only the first fix: it sets gFoundLocation so the watchdog skips its fallback, then
	 * unregisters itself.
	 */
	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(final Location loc) {
			LogUtil.LogI("buzzebees.places", "public void onLocationChanged(PlaceLocation loc) {");
			if (gHandler == null) {return;}
			if (loc != null) {
				gFoundLocation = true;
				gCurrentLat = loc.getLatitude();
				gCurrentLon = loc.getLongitude();
				gHandler.post(new Runnable() {
					public void run() {gTvLoadingPage.setText(getString(R.string.place_message_get_location_4));}
				});
				lm.removeUpdates(this);
				// Runs on the main looper, and fetchPlaces only posts its work, so this callback
				// returns quickly.
				fetchPlaces(false,gCurrentLat,gCurrentLon);
			} 
			else {
				// A null location ends the refresh animation but keeps the listener registered.
				gRunnable5 = new Runnable() {
					public void run() {
						if(!booleanCancelRunnable){
							gListNewPlace.onRefreshComplete();
						}
					}
				};
				gListNewPlace.postDelayed(gRunnable5,1000); 
			}
		}
		@Override
		public void onProviderDisabled(String provider) {
			LogUtil.LogI("buzzebees.places", "public void onProviderDisabled(String provider) {");
		}
		@Override
		public void onProviderEnabled(String provider) {
			LogUtil.LogI("buzzebees.places", "public void onProviderEnabled(String provider) {");
		}
		@Override
		public void onStatusChanged(String provider, int status,Bundle extras) {
			LogUtil.LogI("buzzebees.places","public void onStatusChanged(String provider, int status, Bundle extras) {");
		}
	}
	/**
	 * Receives one HTTP result. The load-more flag decides whether ProcessJsonPlace rebuilds the
	 * adapter or only notifies it.
	 */
	private class placesRequestListener extends HttpRQListener {
		private boolean gLoadMore;
		private boolean gIsAll;
		private String gCacheName  = null;
		public placesRequestListener(boolean pLoadMore,boolean pIsAll,String pCacheName){
			gLoadMore = pLoadMore;
			gIsAll = pIsAll;
			gCacheName = pCacheName;
		}
		@Override
		public void onComplete(final int response_code,final String response_text,final Object state) {
			if(getActivity() == null)
				return;
			// A finishing activity drops the result, and gFetching then stays as it was.
			if (!getActivity().isFinishing()) {
				LogUtil.LogI(LOGCAT,"(placesRequestListener|onComplete)response={" + response_code + "}:" + response_text);
				// Only HTTP 200 counts as success. Any other code shows a toast and clears the loading state.
				if (response_code == 200) {
					// The nested post puts ProcessJsonPlace behind the hide-loading post queued
					// below, so the loading views hide before parsing and binding run.
					gHandler.post(new Runnable() {
						public void run() {
							gHandler.post(new Runnable() {
								public void run() {ProcessJsonPlace(response_text,gLoadMore);}
							});
						}
					}); 
					gHandler.post(new Runnable() {
						public void run() {
							gTvLoadingPage.setVisibility(ListView.GONE);
							gPbLoadingPage.setVisibility(ListView.GONE);
						}
					});
					gRunnable4 =new Runnable() {
						public void run() {
							if(!booleanCancelRunnable){
								gListNewPlace.onRefreshComplete();
							}
						}
					};
					gListNewPlace.postDelayed(gRunnable4, 1000);
					// gFetching is cleared now, before the queued parse has run, so a new request
					// may start while these rows are still being appended.
					gFetching = false;
				}
				else {
					String err_message = "Error: nearby places could not be fetched";
					showToast(err_message);
					gFetching = false;
					// On failure gIsLoadingMore is also reset, so scrolling to the end can retry
					// the same page.
					gIsLoadingMore = false;
					gHandler.post(new Runnable() {
						public void run() {
							if(!booleanCancelRunnable){
								gTvLoadingPage.setVisibility(ListView.GONE);
								gPbLoadingPage.setVisibility(ListView.GONE);
								gListNewPlace.onRefreshComplete();
							}
						}
					});
				}
			}
		}
	}
	/**
	 * Parses a JSON array of places and appends one Place per element to gArrayPlace. It then
	 * decides from the page length whether more pages exist, and finally binds the list. It runs
	 * on gHandler through placesRequestListener.
	 */
	private void ProcessJsonPlace(final String response_text,final boolean loadMore)
	{
		try{
			int count_item = 0 ;
			JSONObject json_place_new = null;
			// An empty body skips parsing and counts as zero rows, which marks the end of data
			// and, on a fresh fetch, detaches the adapter.
			if(!response_text.equals("")){
				JSONArray jsonArray = new JSONArray(response_text);
				for (int i = 0; i < jsonArray.length(); i++) {
					// A bad element is logged and skipped, so one broken entry doesn't lose the
					// rest of the page.
					try{
						json_place_new = jsonArray.getJSONObject(i);
						gArrayPlace.add(new Place(json_place_new));
					}
					catch(JSONException ex){LogUtil.LogI(LOGCAT,"(placesRequestListener|onComplete|for|JSONException):" + ex.getMessage());}
				}
				// Counts array elements, skipped ones included, so a full page of 25 with one bad
				// entry still counts as full.
				count_item = jsonArray.length();
			}
			// With a page size of 25, a reply of 12 rows sets gIsHasData to false and removes the
			// footer; a reply of exactly 25 keeps paging on.
			if(count_item == 0 || count_item < gListPerPage){
				gIsHasData = false;
				if (gListNewPlace.getFooterViewsCount() != 0){
					try{gListNewPlace.removeFooterView(footerListView);}
					catch (Exception exp){
						footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(ListView.GONE);
						LogUtil.LogI(LOGCAT, "(Exception|removeFooterView):" + exp.getMessage());
					}
				}
			}
			else{ gIsHasData = true; 
				if (gListNewPlace.getFooterViewsCount() == 0){
					footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(ListView.VISIBLE);
				}
			}
			gHandler.post(new Runnable() {        
				public void run() {
					// A fresh fetch replaced gArrayPlace in fetchPlaces, so the old adapter points
					// at the discarded list and a new one is needed. A load-more fetch appended to
					// the same list and only needs a notify.
					if ((gAdapter == null || (loadMore == false)) && (getActivity()!=null)) {
						gAdapter = new PlacesListNewAdapter(getActivity().getApplicationContext(), gArrayPlace);
						if(gArrayPlace != null && gArrayPlace.size()> 0){
							gListNewPlace.setAdapter(gAdapter);
						}
						else{
							gListNewPlace.setAdapter(null);
						}
					} 
					else {
						gAdapter.notifyDataSetChanged();
						gListNewPlace.refreshDrawableState();
						footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(ListView.VISIBLE);
					}
				}
			});
			gIsLoadingMore = false;
		}
		catch(Exception ex){LogUtil.LogI(LOGCAT,"(Exception|ProcessJsonPlace):" + ex.getMessage()); gIsLoadingMore = false;}
		// These run on both the success and the exception path, so the page-level spinner always
		// hides.
		gPbLoadingPage.setVisibility(ListView.GONE);
		gTvLoadingPage.setVisibility(ListView.GONE);
	}

	/**
	 * Only one request can run at a time: a call while gFetching is true is dropped, not queued.
	 * The flag is cleared only in placesRequestListener.onComplete.
	 */
	private synchronized void fetchPlaces(final boolean pLoadMore,final double lat, final double lon ) {
		if(getActivity()==null)
			return;
		if (gFetching == true) {// do nothing...
			LogUtil.LogI(LOGCAT, "if (gFetching == true) {// do nothing...");
		} else {
			gFetching = true;
			LogUtil.LogI(LOGCAT, "fetchPlaces(" + pLoadMore + ", " + lat + ", " + lon + ");");
			if(pLoadMore == false){
				gHandler.post(new Runnable() {
					public void run() {
						gTvLoadingPage.setText(getString(R.string.place_message_get_location_3));
						gTvLoadingPage.setVisibility(ListView.VISIBLE);
						gPbLoadingPage.setVisibility(ListView.VISIBLE);
					}
				});
			}
			// The URL is built inside the posted runnable, which reads the page mode, tab, search
			// text and current rows when it runs on gHandler rather than when fetchPlaces is
			// called.
			gHandler.post(new Runnable() {
				public void run() {
					String url = "";
					boolean isAll = true;
					if (gParamPAGE_MODE == 80) {
						url = LibConst.API_URL_BUZZEBEES	+ "api/place?campaignId="+ gParamCampaign.ID 
								+ "&center=" 		+ lat + "," + lon
								+ "&within_area=false"
								+ "&token="  		+ LibUserLogin.GetTokenBuzzeBees(getActivity().getApplicationContext())
								+ "&access_token="  + LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
					} 
					else {
						url = LibConst.API_URL_BUZZEBEES	+ "api/place?center=" + lat + "," + lon 
								+ "&token=" 		+ LibUserLogin.GetTokenBuzzeBees(getActivity().getApplicationContext())
								+ "&access_token="	+ LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
						if (gTabState == 1) {url+= "&mode=" + "nearby";}
						else if (gTabState == 2) {url+= "&mode=" + "place";}
						else if (gTabState == 3) {url+= "&mode=" + "deal";} 
						else if (gTabState == 4) {url+= "&mode=" + "review";}
					}

					// Non-empty search text is trimmed, URI-encoded and sent as the q parameter.
					if (!gTextSearch.equals("")){
						url += "&q=" + Uri.encode(gTextSearch.trim());
						isAll = false;
					}
					// Load-more with rows present continues from the last row's rank. Otherwise,
					// including load-more on an empty list, the rows are cleared for a fresh first
					// page.
					if (pLoadMore == true && gArrayPlace.size() != 0) {
						gIsLoadingMore = pLoadMore;
						gLastRank = gArrayPlace.get(gArrayPlace.size() - 1).rank;
						url += "&lastRank=" + gLastRank;
						isAll = false;
					}
					else {
						gIsLoadingMore = pLoadMore;
						gArrayPlace = new ArrayList<Place>();
					}
					
					String cache_name =  null;
					LogUtil.LogI(LOGCAT, "url=" + url);
					// No cache name is passed, so every request is a live call; the response
					// arrives through placesRequestListener.
					HttpCall.RQ_GET(url,new placesRequestListener(pLoadMore, isAll,cache_name), null);
				}
			});
		}
	}
	
	/**
	 * Posts the toast to gHandler, so it can be called from worker threads. It does nothing when
	 * the fragment is detached.
	 */
	private void showToast(final String msg){
		if(getActivity()==null)
			return;
		gHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getActivity(), msg,Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
	/**
	 * Binds each Place in the shared list to a row view with a cached holder. getItem returns the
	 * position, not the Place, so callers read places from gArrayPlace or from the views' tags.
	 */
	private class PlacesListNewAdapter extends BaseAdapter {
		private ArrayList<Place> data;
		private LayoutInflater gInflater;
		private NumberFormat formatter = new DecimalFormat("###,###,###");
		private NumberFormat formatterHasDigi = new DecimalFormat("###,###,###.##");

		public PlacesListNewAdapter(Context context, ArrayList<Place> d) {
			gInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			data = d;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolderPlaceItem holder;
			Place place = null;
			try {
				// The row binds a clone of the stored Place. The review and map tags below
				// therefore carry the clone, not the list entry.
				place = (Place) data.get(position).clone();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}
			// A recycled row with a holder tag is rebound in place. Otherwise a new row is
			// inflated and its views are looked up once and cached on the tag.
			if (convertView!=null && v.getTag()!=null) {
				holder = (ViewHolderPlaceItem) v.getTag();
			} else {
				v = gInflater.inflate(R.layout.bz_place_fragment_row, parent, false);
				holder = new ViewHolderPlaceItem();
				holder.imgPlace   = ((ImageView) v.findViewById(R.id.imgPlace));
				holder.tvPlaceName = ((TextView) v.findViewById(R.id.tvPlaceName));
				holder.tvPlaceWereHere = ((TextView) v.findViewById(R.id.tvPlaceWereHere));
				holder.tvDistance = ((TextView) v.findViewById(R.id.tvDistance));
				holder.tvCountReview = ((TextView) v.findViewById(R.id.tvCountReview));
				holder.tvLabelReview = ((TextView) v.findViewById(R.id.tvLabelReview));
				holder.tvLabelMap = ((TextView) v.findViewById(R.id.tvLabelMap));
				holder.tvLabelMarketPlace = ((TextView) v.findViewById(R.id.tvLabelMarketPlace));
				holder.tvLabelPlaceWereHere = ((TextView) v.findViewById(R.id.tvLabelPlaceWereHere));
				holder.tvLabelDistance = ((TextView) v.findViewById(R.id.tvLabelDistance));
				holder.layoutMain   = ((RelativeLayout) v.findViewById(R.id.layoutMain));
				holder.LayoutReview = ((RelativeLayout) v.findViewById(R.id.LayoutReview));
				holder.LayoutMap    = ((RelativeLayout) v.findViewById(R.id.LayoutMap));
				holder.LayoutMarketPlace   = ((RelativeLayout) v.findViewById(R.id.LayoutMarketPlace));
				v.setTag(holder);
			}
			try {
				// The font is loaded from assets on every bind. A missing asset or detached
				// activity is ignored and leaves the default typeface.
				Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
				holder.tvPlaceName.setTypeface(font);
				holder.tvPlaceWereHere.setTypeface(font);
				holder.tvDistance.setTypeface(font);
				holder.tvCountReview.setTypeface(font);
				holder.tvLabelReview.setTypeface(font);
				holder.tvLabelMap.setTypeface(font);
				holder.tvLabelMarketPlace.setTypeface(font);
				holder.tvLabelPlaceWereHere.setTypeface(font);
				holder.tvLabelDistance.setTypeface(font);
			} catch (Exception ex) {}
			try {
				String photo_src = "https://graph.facebook.com/"+ place.id+ "/picture?width=200&height=200";
				LogUtil.LogI(TAG, "photo_src " + photo_src);
				// Loads the place picture through the shared fetcher, with t1_1 as the
				// placeholder. If loading throws, a fixed unknown-place image is set instead.
				mImageFetcher.loadImage(photo_src, holder.imgPlace,null,R.drawable.t1_1,false);
			} catch (Exception e) {
				if(getActivity()!=null){
					BBUtil.setImageResource(holder.imgPlace, R.drawable.bz_place_unknow,getActivity().getApplicationContext());
				}
			}

			try {holder.tvPlaceName.setText(place.name);} 
			catch (Exception ex) {holder.tvPlaceName.setText("");}
			// Whole-number grouping, for example 1234567 becomes "1,234,567". Distance keeps up to
			// two decimals, for example 1234.5 becomes "1,234.5" and 2.0 becomes "2".
			holder.tvPlaceWereHere.setText(BBUtil.CtypeString((formatter.format(place.were_here_count))));
			holder.tvDistance.setText(BBUtil.CtypeString(formatterHasDigi.format(BBUtil.getKMFromM(place.distance))));
			holder.tvCountReview.setText("(" + BBUtil.formatK(place.buzz) + ")");
			// The Place rides on the clickable views' tags so the click handlers can read it back
			// from the View they receive.
			holder.LayoutReview.setTag(place);
			holder.LayoutMap.setTag(place);
			if (place!=null) {
				if (place.isBuzzeBeesPlace) {holder.LayoutMarketPlace.setVisibility(View.VISIBLE);} 
				else {holder.LayoutMarketPlace.setVisibility(View.INVISIBLE);}
			}
			holder.LayoutMarketPlace.setVisibility(View.INVISIBLE);
			holder.LayoutReview.setVisibility(View.INVISIBLE);
			if (holder.LayoutReview != null) {
				holder.LayoutReview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doPlaceReview(v);
					}
				});
			}
			if (holder.LayoutMap != null) {
				holder.LayoutMap.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doGotoMap(v);
					}
				});
			}
			return v;
		}
		
		/**
		 * Opens driving directions from the current position to the tapped place. A position of
		 * 0,0 at either end counts as unknown and shows an error toast instead.
		 */
		public void doGotoMap(View v) {
			if(getActivity()!=null) {
				gDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true, true);
				Place place = (Place) v.getTag();
				double latitude_saddr = gCurrentLat, longitude_saddr = gCurrentLon;
				double latitude_daddr = place.latitude, longitude_daddr = place.longitude;
				if ((latitude_saddr == 0 && longitude_saddr == 0) || ((latitude_daddr == 0 && longitude_daddr == 0))) {
					String err_message = getString(R.string.place_message_show_map_error1);
					showToast(err_message);
				}
				else {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("http://maps.google.com/maps?saddr=" + latitude_saddr+ "," + longitude_saddr + "&daddr=" + latitude_daddr+ "," + longitude_daddr));
					// This pins the intent to the named maps activity instead of letting the
					// system pick a handler; without that app the link opens in any viewer.
					intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
					try { startActivity(intent); }
					catch (android.content.ActivityNotFoundException e) { intent.setComponent(null); startActivity(intent); }
				}
				// The progress dialog is dismissed on both branches, right after the map intent is
				// sent or the toast is posted.
				if (gDialog != null) { gDialog.dismiss(); }
			}else {
				String err_message = getString(R.string.place_message_show_map_error1);
				showToast(err_message);
			}
		}
		/**
		 * Only dismisses a progress dialog left from doGotoMap; the error toast shows when the
		 * fragment is detached.
		 */
		public void doPlaceReview(View v) {
			if(getActivity()!=null){
				if (gDialog != null) { gDialog.dismiss(); }
			}
			else{
				String err_message = getString(R.string.place_message_show_reveiw_place_error1);
				showToast(err_message);
			}
		}

		/**
		 * Caches one row's child views so that recycled rows skip findViewById on every bind.
		 */
		class ViewHolderPlaceItem {
			ImageView imgPlace;
			TextView tvPlaceName;
			TextView tvPlaceWereHere;
			TextView tvDistance;
			TextView tvCountReview;
			TextView tvLabelReview;
			TextView tvLabelMap;
			TextView tvLabelMarketPlace;
			TextView tvLabelPlaceWereHere;
			TextView tvLabelDistance;
			RelativeLayout layoutMain;
			RelativeLayout LayoutMarketPlace;
			RelativeLayout LayoutReview;
			RelativeLayout LayoutMap;
		}
	}
}
