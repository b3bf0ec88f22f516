/*
 * Shows a pull-to-refresh list of places around the device, fetched page by page from the
 * library's place API for the current coordinates, with optional text search and, in page mode 80,
 * a campaign filter. onCreate sets up an image fetcher and the list, then getLocation asks the
 * best coarse provider for a fix and falls back to GPSTracker after ten seconds; either path ends
 * in fetchPlaces. fetchPlaces builds the request URL, placesRequestListener receives the response,
 * and ProcessJsonPlace appends parsed Place objects to gArrayPlace and rebuilds or refreshes
 * PlacesListNewAdapter. Scrolling to the end asks for the next page using the last place's rank,
 * and the gFetching flag lets only one request start at a time. Location callbacks, timeouts and
 * load-more run off the main thread, so UI work is posted to gHandler; onDestroy sets a cancel
 * flag and drops pending work.
 */
package ic.buzzebeeslib.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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
import ic.buzzebeeslib.fragment.PlaceListFragment;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.GPSTracker;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.async.PostEvents;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All list, paging and location state lives in fields shared by the main thread and several worker
 * threads; gHandler is the single route those workers use to reach the views.
 */
public class Place2Activity extends FragmentActivity {

    private static final String TAG = PlaceListFragment.class.getName();

    private ImageFetcher mImageFetcher;

    /**
     * Directory name handed to ImageCache for the row pictures this screen loads.
     */
    private static final String IMAGE_CACHE_DIR = "cache_places";

    /**
     * Trimmed search text; the empty string means no q parameter is added to the request.
     */
    private String gTextSearch = "";

    private final String LOGCAT = "buzzebees.placeslist.fragment";

    private final String LOGCATLC = LOGCAT + ".lc";

    /**
     * Set by MyLocationListener when a fix arrives and read by the ten-second timeout in
     * getLocation to decide whether to fall back to GPSTracker.
     */
    private boolean gFoundLocation = false;

    /**
     * Shared with the adapter by reference, so appending here and calling notifyDataSetChanged
     * shows new rows, while replacing the list needs a new adapter.
     */
    private ArrayList<Place> gArrayPlace = new ArrayList<Place>();

    protected PullToRefreshListView gListNewPlace;

    /**
     * Page size used to detect the last page: a response with fewer elements than this ends
     * paging.
     */
    private int gListPerPage = 25;

    /**
     * True while a load-more request is in progress; it is saved with the instance state and
     * cleared once a response is processed or fails.
     */
    private boolean gIsLoadingMore = false;

    /**
     * Cleared when a short page arrives; onScroll stops requesting more pages while it is false.
     */
    private boolean gIsHasData = true;

    /**
     * Location Listener and manager GPS
     */
    protected LocationManager lm;
    /**
     * Both are created lazily in getLocation and reused on later refreshes; onDestroy unregisters
     * the listener.
     */
    protected MyLocationListener locationListener;

    /**
     * Footer row shown at the list end while another page may still load.
     */
    private View footerListView;

    private boolean gIsFoundLocation = false;
    /**
     * Created in onCreate on the main thread, so every runnable posted to it runs on the UI
     * thread; it is nulled in onDestroy.
     */
    private Handler gHandler;
    private Place gCurrentPlace;

    /**
     * Both stay 0 until a fix arrives; doGotoMap treats 0,0 as no location.
     */
    private double gCurrentLat;
    private double gCurrentLon;

    private Runnable gRunnable;
    /**
     * Rank of the last loaded place, sent as lastRank to ask for the page that follows it.
     */
    private long gLastRank;

    private TextView gTvLoadingPage;
    private ProgressBar gPbLoadingPage;

    /**
     * Created by ProcessJsonPlace or setLayoutByData on the main thread; null until the first
     * result is shown.
     */
    private PlacesListNewAdapter gAdapter;

    /* Parameters */
    private int gTabState;
    /**
     * Used only when building the mode-80 URL, which reads its ID.
     */
    private Campaign gParamCampaign;
    private int gParamPAGE_MODE;

    /* Save & Restore */
    private static final String ITEM_POSITION_KEY = "itemPosition";
    private static final String LIST_STATE_KEY = "listState";
    private static final String LIST_POSITION_KEY = "listPosition";
    /**
     * Scroll state captured in onSaveInstanceState and read back in restoreInstanceState.
     */
    private Parcelable mListState = null;
    private int mListPosition = 0;
    private int mItemPosition = 0;

    private GPSTracker gps;

    private ProgressDialog gDialog;

    /**
     * Set in onDestroy; worker and delayed runnables check it before touching the list.
     */
    private boolean booleanCancelRunnable = false;

    /**
     * Delayed refresh-complete runnables posted on the list view, kept so onDestroy can remove any
     * still pending.
     */
    private Runnable gRunnable1;
    private Runnable gRunnable2;
    private Runnable gRunnable3;
    private Runnable gRunnable4;
    private Runnable gRunnable5;

    /**
     * Ten-second timeout runnable started by getLocation on its own thread.
     */
    private Runnable gRunnable0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView runs, because getLocation's worker thread posts to it
        // straight away.
        this.gHandler = new Handler();

        this.booleanCancelRunnable = false;
        initialParam();

        DisplayMetrics metrics = new DisplayMetrics();
        Place2Activity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this.getApplicationContext(),
                IMAGE_CACHE_DIR);
        // Gives the in-memory bitmap cache a quarter of the memory measure the library uses.
        cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Image size for the fetcher is half the longer screen side; for a 1080x1920 display this
        // gives 1920 / 2 = 960.
        int longest = (height > width ? height : width) / 2;

        this.mImageFetcher = new ImageFetcher(getApplicationContext(), longest);

        // Placeholder shown in a row while its picture loads.
        this.mImageFetcher.setLoadingImage(R.drawable.t1_1);

        this.mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        this.mImageFetcher.setImageFadeIn(false);

        // Runs last so mImageFetcher is ready before the list can bind rows and the location
        // lookup starts.
        this.onCreateView(savedInstanceState);
    }

    private void initialParam() {
        Intent intent = getIntent();
        // A missing extra gives 80, which selects the campaign URL in fetchPlaces.
        this.gParamPAGE_MODE = Integer.valueOf(intent.getIntExtra("PAGE_MODE_ACTIVITY", 80));

        // Must be present in mode 80, since fetchPlaces reads gParamCampaign.ID there.
        this.gParamCampaign = (Campaign) intent.getSerializableExtra("campaign");
    }

    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.bz_place2);

        gPbLoadingPage = (ProgressBar) findViewById(R.id.pbLoadingPage);
        gTvLoadingPage = (TextView) findViewById(R.id.tvLoadingPage);
        gListNewPlace = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Inflated with no parent; it is attached as a list footer below.
        footerListView = Place2Activity.this.getLayoutInflater().inflate(
                R.layout.bz_list_footer,
                null);

        final TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
        final EditText etTextSearch = (EditText) findViewById(R.id.etTextSearch);
        FontUtil.SetFontDefault(tvPageHeader, this.getApplicationContext(), 2, 1);
        FontUtil.SetFontDefault(etTextSearch, this.getApplicationContext());

        FontUtil.SetFontDefault(gTvLoadingPage, this.getApplicationContext());

        // Guards against adding the footer twice if the view is set up again.
        if (gListNewPlace.getFooterViewsCount() == 0) {
            gListNewPlace.addFooterView(footerListView);
        }

        // A pull reruns the whole location lookup, which ends in a first-page fetch and a fresh
        // list.
        gListNewPlace.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                Place2Activity.this.getLocation();
            }
        });

        gListNewPlace.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses during a fling and resumes for any other scroll state.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // Pause fetcher to ensure smoother scrolling when flinging
                    mImageFetcher.setPauseWork(true);
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

                // Example: first visible 20, 6 visible, 26 total gives 26 == 26, so the last row
                // including the footer is on screen and a page is requested.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Needs an adapter, at least one place, more data, and no load-more or fetch
                // already running; this keeps the lastRank path in fetchPlaces from running on an
                // empty list.
                if (gAdapter != null && gArrayPlace.size() > 0 && lastInScreen == totalItemCount
                        && gIsLoadingMore == false
                        && gIsHasData == true && gFetching == false) {
                    try {

                        // fetchPlaces starts on a new thread and posts its work to gHandler; the
                        // cancel flag stops it after onDestroy.
                        gRunnable = new Runnable() {

                            public void run() {
                                if (booleanCancelRunnable == false) {
                                    fetchPlaces(true, gCurrentLat, gCurrentLon);
                                }
                            }
                        };
                        Thread t3 = new Thread(null, gRunnable, "MagentoBackground");
                        t3.start();
                        // Shows the footer as the loading indicator while the next page is
                        // fetched.
                        footerListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        LogUtil.LogI(LOGCAT, "Error While Load More Place...:" + ex.getMessage());
                    }
                }

            }
        });

        // Brings back the list and paging state; getLocation still runs at the end of this method,
        // so a later first-page fetch replaces the restored list.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        etTextSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down of Enter or D-pad centre starts a search; every other event
                // returns false so the field handles it normally.
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                            case KeyEvent.KEYCODE_DPAD_CENTER:

                                LogUtil.LogI(TAG, "onClick etTextSearch");
                                String textSearch = etTextSearch.getText().toString();
                                // Text is trimmed before it is stored; empty text clears the
                                // filter.
                                if (textSearch != null && !textSearch.equals("")) {
                                    gTextSearch = textSearch.trim();
                                } else {
                                    gTextSearch = "";
                                }

                                // A new search is a first-page fetch, so fetchPlaces starts a new
                                // list instead of appending.
                                fetchPlaces(false, gCurrentLat, gCurrentLon);
                                return true; // We have ate the Event.
                        }
                }
                return false;
            }

        });

        ImageView imgDeleteTextSearch = (ImageView) findViewById(R.id.imgDeleteTextSearch);
        imgDeleteTextSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.LogI(TAG, "onClick imgDeleteTextSearch");
                // Clearing both the field and the stored query, then fetching, shows the
                // unfiltered first page again.
                etTextSearch.setText("");
                gTextSearch = "";
                fetchPlaces(false, gCurrentLat, gCurrentLon);
            }
        });

        // Starts the lookup that ends in the first fetch.
        getLocation();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the fetcher finish its tasks normally again after onPause told it to exit early.
        this.mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending image work exits early while paused and the disk cache is flushed.
        this.mImageFetcher.setExitTasksEarly(true);
        this.mImageFetcher.flushCache();

        // Drops the PostEvents listeners when the screen pauses.
        PostEvents.clearPostListener();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set first so worker and delayed runnables that check it do nothing once teardown starts.
        this.booleanCancelRunnable = true;
        // Removes delayed refresh-complete runnables that have not run yet.
        gListNewPlace.removeCallbacks(gRunnable1);

        gListNewPlace.removeCallbacks(gRunnable2);
        gListNewPlace.removeCallbacks(gRunnable3);
        gListNewPlace.removeCallbacks(gRunnable4);
        gListNewPlace.removeCallbacks(gRunnable5);

        // Cancels the GET request started through HttpCall.RQ_GET.
        HttpCall.RQ_GET2_CANCEL();

        this.mImageFetcher.closeCache();

        // Stops location updates if a lookup was started.
        if (this.lm != null && this.locationListener != null) {
            this.lm.removeUpdates(this.locationListener);
        }
        this.lm = null;
        this.locationListener = null;
        // Resets the remaining fields; runnables posted to gHandler before this point may still
        // run.
        this.gTabState = 0;
        this.gParamPAGE_MODE = 0;
        this.gParamCampaign = null;
        this.gTextSearch = "";
        this.gHandler = null;
        this.gListNewPlace = null;

        this.gFoundLocation = false;
        this.footerListView = null;

        this.gPbLoadingPage = null;
        this.gTvLoadingPage = null;
        this.gAdapter = null;
        this.gArrayPlace = null;
        this.gCurrentPlace = null;
        this.gCurrentLat = 0;
        this.gCurrentLon = 0;
        this.gRunnable = null;
        this.gLastRank = 0;
        this.gIsLoadingMore = false;
        this.gIsHasData = true;
        this.gIsFoundLocation = false;
        this.mListState = null;
        this.mListPosition = 0;
        this.mItemPosition = 0;
        this.gps = null;
        this.gDialog = null;
        this.gRunnable1 = null;
        this.gRunnable2 = null;
        this.gRunnable3 = null;
        this.gRunnable4 = null;
        this.gRunnable5 = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        LogUtil.LogI("buzzebees.places", "public void onSaveInstanceState(Bundle savedInstanceState) {");

        // Marker key; restoreInstanceState restores only when this key is present.
        savedInstanceState.putBoolean("onSaveInstanceState", true);

        // The places list is serialised so rows can be rebuilt before a new fetch returns.
        savedInstanceState.putSerializable("gArrayPlace", gArrayPlace);
        savedInstanceState.putSerializable("gCurrentPlace", gCurrentPlace);

        savedInstanceState.putBoolean("gIsLoadingMore", gIsLoadingMore);
        savedInstanceState.putLong("gLastRank", gLastRank);
        savedInstanceState.putInt("gListPerPage", gListPerPage);
        savedInstanceState.putBoolean("gIsHasData", gIsHasData);
        savedInstanceState.putDouble("gCurrentLat", gCurrentLat);
        savedInstanceState.putDouble("gCurrentLon", gCurrentLon);

        try {
            // Any exception while reading the list view is swallowed, so the scalar state above is
            // still saved.
            mListState = gListNewPlace.onSaveInstanceState();
            savedInstanceState.putParcelable(LIST_STATE_KEY, mListState);

            mListPosition = gListNewPlace.getFirstVisiblePosition();
            savedInstanceState.putInt(LIST_POSITION_KEY, mListPosition);

            View itemView = gListNewPlace.getChildAt(0);
            // Pixel offset of the first visible child, 0 when the list has no children; a row
            // scrolled 40 pixels up gives -40.
            mItemPosition = itemView == null ? 0 : itemView.getTop();
            savedInstanceState.putInt(ITEM_POSITION_KEY, mItemPosition);
        } catch (Exception e) {
        }

    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        LogUtil.LogI("buzzebees.places", "private void restoreInstanceState(Bundle savedInstanceState) {");
        // Reads back every value written in onSaveInstanceState under the same keys.
        if (savedInstanceState.containsKey("onSaveInstanceState")) {
            gArrayPlace = (ArrayList<Place>) savedInstanceState.getSerializable("gArrayPlace");
            gCurrentPlace = (Place) savedInstanceState.getSerializable("gCurrentPlace");
            gIsLoadingMore = savedInstanceState.getBoolean("gIsLoadingMore");
            gLastRank = savedInstanceState.getLong("gLastRank");
            gListPerPage = savedInstanceState.getInt("gListPerPage");
            gIsHasData = savedInstanceState.getBoolean("gIsHasData");
            gCurrentLat = savedInstanceState.getDouble("gCurrentLat");
            gCurrentLon = savedInstanceState.getDouble("gCurrentLon");
            try {
                // Posts the adapter build to the main thread; errors are ignored so restoring the
                // scroll keys still runs.
                setLayoutByData();

            } catch (Exception e) {
            }
            try {
                mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
                mListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
                mItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
            } catch (Exception e) {
            }

        }
    }

    private void setLayoutByData() {
        // Posted to gHandler so it runs on the main thread after the current setup finishes.
        gHandler.post(new Runnable() {

            public void run() {
                // The first call builds the adapter; an empty or null list sets no adapter, so the
                // list shows no place rows.
                if (gAdapter == null) {
                    gAdapter = new PlacesListNewAdapter(getApplicationContext(), gArrayPlace);
                    if (gArrayPlace != null && gArrayPlace.size() > 0) {
                        gListNewPlace.setAdapter(gAdapter);
                    } else {
                        gListNewPlace.setAdapter(null);
                    }
                } else {
                    // Later calls only refresh rows from the shared gArrayPlace and show the
                    // footer again.
                    gAdapter.notifyDataSetChanged();
                    gListNewPlace.refreshDrawableState();
                    footerListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getLocation() {
        LogUtil.LogI("buzzebees.places", "public void getLocation() {");
        // The lookup runs on its own thread with its own Looper, which the no-provider dialog
        // below needs.
        Thread t2 = new Thread() {
            public void run() {
                // A Looper must exist on this thread before building the AlertDialog, because a
                // Dialog creates a Handler on the thread that builds it.
                Looper.prepare();
                final Looper workerLooper = Looper.myLooper();

                // The status text is set through gHandler; the null check covers a post that runs
                // after onDestroy.
                gHandler.post(new Runnable() {

                    public void run() {
                        if (gTvLoadingPage != null) {
                            gTvLoadingPage.setText(getString(R.string.place_message_get_location_1));
                            gTvLoadingPage.setVisibility(View.VISIBLE);
                            gPbLoadingPage.setVisibility(View.VISIBLE);

                        }
                    }
                });

                if (lm == null)
                    lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationListener == null)
                    locationListener = new MyLocationListener();

                // Coarse accuracy with enabledOnly true returns only an enabled provider, or null
                // when none is enabled.
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);

                String mBestLocationProvider = lm.getBestProvider(criteria, true);

                if (mBestLocationProvider != null && lm.isProviderEnabled(mBestLocationProvider)) {
                    // Kick off a directed request for location updates.
                    gFoundLocation = false;
                    // Updates go to locationListener on the main looper, at most once a minute
                    // with no minimum distance; the listener removes itself after its first fix.
                    lm.requestLocationUpdates(
                            mBestLocationProvider,
                            1000 * 60, 0.0f, locationListener, Looper.getMainLooper());

                    // Timeout: after ten seconds with no fix, updates stop and getLocationByGPS
                    // runs on the main thread.
                    gRunnable0 = new Runnable() {
                        public void run() {
                            if (booleanCancelRunnable == false) {
                                try {
                                    Thread.sleep(10000);
                                } catch (InterruptedException e) {
                                    LogUtil.LogI(LOGCAT, "(Exception|getLocation|try):" + e.getMessage());
                                }

                                try {
                                    // gFoundLocation is set by onLocationChanged on the main
                                    // thread and read here on the timeout thread.
                                    if (gFoundLocation == false) {
                                        lm.removeUpdates(locationListener);
                                        gHandler.post(new Runnable() {
                                            public void run() {
                                                getLocationByGPS();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    String err_msg = "Error while get your location!";
                                    showToast(err_msg);
                                    LogUtil.LogI(TAG, "getLocation|error := " + e.toString());
                                }
                            }
                        }
                    };
                    // The sleep runs on its own thread so this worker can end right away.
                    Thread t3 = new Thread(null, gRunnable0, "MagentoBackground");
                    t3.start();
                    // Quitting before Looper.loop makes loop return at once, because this branch
                    // posts nothing else to the worker's queue.
                    workerLooper.quit();

                } else {
                    // No enabled provider: the refresh spinner is stopped after one second and the
                    // user is offered location settings.
                    gRunnable2 = new Runnable() {
                        public void run() {
                            if (booleanCancelRunnable == false) {
                                gListNewPlace.onRefreshComplete();
                            }
                        }
                    };
                    gListNewPlace.postDelayed(gRunnable2, 1000);

                    showToast("GPS not enabled, please enable GPS in the PlaceLocation menu.");

                    LogUtil.LogI("buzzebees.places", "GPS not enabled, prompt user to enable GPS in the PlaceLocation menu.");
                    // Built and shown on the worker thread; its buttons either open settings or
                    // close the screen.
                    new AlertDialog.Builder(Place2Activity.this)
                            .setTitle(R.string.enable_gps_title)
                            .setMessage(getString(R.string.enable_gps))
                            .setPositiveButton(R.string.gps_settings,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens the system location settings; the returned
                                            // result is not handled here.
                                            startActivityForResult(new Intent(
                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Cancel closes the whole screen, since there is no
                                            // location to search with.
                                            Place2Activity.this.finish();
                                        }
                                    }).show().setOnDismissListener(
                                            new DialogInterface.OnDismissListener() {
                                                public void onDismiss(DialogInterface dialog) {
                                                    // Dismissing the dialog by any route quits the
                                                    // worker Looper, ending Looper.loop and the thread.
                                                    workerLooper.quit();
                                                }
                                            });
                }

                // Blocks until workerLooper.quit, which runs at once when a provider was found or
                // when the dialog is dismissed.
                Looper.loop();
            }
        };
        t2.start();
    }

    /**
     * Runs on the main thread via gHandler from the timeout and reads a position from GPSTracker
     * in one step, without waiting for a callback.
     */
    private void getLocationByGPS() {
        try {
            gHandler.post(new Runnable() {
                public void run() {
                    gTvLoadingPage.setText(getString(R.string.place_message_get_location_2));
                    gTvLoadingPage.setVisibility(View.VISIBLE);
                    gPbLoadingPage.setVisibility(View.VISIBLE);
                }
            });

            // A new tracker is made on each fallback and stopped right after its position is read.
            gps = new GPSTracker(this.getApplicationContext());

            // check if GPS enabled
            if (gps.canGetLocation()) {

                gCurrentLat = gps.getLatitude();
                gCurrentLon = gps.getLongitude();

                LogUtil.LogI(LOGCAT, "gCurrentLat " + gCurrentLat);
                LogUtil.LogI(LOGCAT, "gCurrentLon " + gCurrentLon);

                // Fetches the first page for the tracker's position, then stops the tracker.
                fetchPlaces(false, gCurrentLat, gCurrentLon);
                gps.stopUsingGPS();

            } else {
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                gps.showSettingsAlert();
            }

        } catch (Exception e) {
            // On any error the user gets a toast, the loading views are hidden and the refresh
            // spinner stops after one second.
            String err_msg = "Error while get your location(GPS)!";
            showToast(err_msg);

            gHandler.post(new Runnable() {
                public void run() {
                    gTvLoadingPage.setVisibility(View.GONE);
                    gPbLoadingPage.setVisibility(View.GONE);
                }
            });

            gRunnable3 = new Runnable() {
                public void run() {
                    if (booleanCancelRunnable == false) {
                        gListNewPlace.onRefreshComplete();
                    }
                }
            };
            gListNewPlace.postDelayed(gRunnable3, 1000);
        }
    }

    /**
     * Runs on the main thread, posted by placesRequestListener; rs must be a JSON array of place
     * objects, which are appended to gArrayPlace.
     */
    private void ProcessJsonPlace(String rs, final boolean pLoadMore) {
        int count_item = 0;
        try {

            // An empty body leaves count_item at 0, which ends paging below.
            if (!rs.equals("")) {
                JSONArray jPlaces = new JSONArray(rs);

                // count_item is the raw array length, so elements skipped for JSONException still
                // count towards a full page.
                count_item = jPlaces.length();
                for (int i = 0; i < jPlaces.length(); i++) {
                    try {
                        JSONObject json_place_new = jPlaces.getJSONObject(i);
                        // Appends to the list gArrayPlace holds now: the same list on load-more, a
                        // fresh one set by fetchPlaces otherwise.
                        gArrayPlace.add(new Place(json_place_new));
                    } catch (JSONException e) {
                        LogUtil.LogI(LOGCAT,
                                "(placesRequestListener|onComplete|for|JSONException):"
                                        + e.getMessage());

                    }
                }

            }

            // Check Load more
            if (count_item == 0 || count_item < gListPerPage) {
                gIsHasData = false;
                if (gListNewPlace.getFooterViewsCount() != 0) {
                    try {
                        // If removing the footer throws, it is hidden instead, so the list end
                        // still shows no loader.
                        gListNewPlace.removeFooterView(footerListView);
                    } catch (Exception e) {
                        footerListView.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
                        LogUtil.LogI(LOGCAT, "(Exception|removeFooterView):"
                                + e.getMessage());
                    }
                }
            } else {
                gIsHasData = true;
                if (gListNewPlace.getFooterViewsCount() == 0) {
                    footerListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
                }
            }

            // Load-more with an existing adapter only refreshes it; otherwise a new adapter is
            // built around the current gArrayPlace, which fetchPlaces may have replaced.
            gHandler.post(new Runnable() {
                public void run() {
                    if (gAdapter != null && pLoadMore) {
                        gAdapter.notifyDataSetChanged();
                        gListNewPlace.refreshDrawableState();
                        footerListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);

                    } else {

                        gAdapter = new PlacesListNewAdapter(getApplicationContext(),
                                gArrayPlace);

                        if (gArrayPlace != null && gArrayPlace.size() > 0) {
                            gListNewPlace.setAdapter(gAdapter);
                        } else {
                            gListNewPlace.setAdapter(null);
                        }
                    }
                }
            });

            // Cleared on both success and error so the next scroll to the end can load again.
            gIsLoadingMore = false;

        } catch (Exception e) {
            LogUtil.LogI(LOGCAT, "(Exception|ProcessJsonPlace):" + e.getMessage());
            gIsLoadingMore = false;
        }
        // Loading views are hidden after processing on both paths.
        gPbLoadingPage.setVisibility(View.GONE);
        gTvLoadingPage.setVisibility(View.GONE);
    }

    /**
     * Volatile because it is set and read on the main thread, load-more threads and the HTTP
     * callback thread.
     */
    private volatile boolean gFetching = false;

    private void fetchPlaces(final boolean pLoadMore, final double lat, final double lon) {
        // Check-and-set under the lock so two callers cannot both start a request; a call made
        // while one is running is dropped, not queued.
        synchronized (this) {
            if (gFetching == true) {
                LogUtil.LogI(LOGCAT, "if (gFetching == true) {// do nothing...");
                return;
            } else {
                gFetching = true;
            }
        }

        LogUtil.LogI(LOGCAT, "fetchPlaces(" + pLoadMore + ", " + lat + ", " + lon + ");");
        // Only a first-page fetch shows the full loading message; load-more relies on the footer.
        if (!pLoadMore) {
            gHandler.post(new Runnable() {
                public void run() {
                    gTvLoadingPage.setText(getString(R.string.place_message_get_location_3));
                    gTvLoadingPage.setVisibility(View.VISIBLE);
                    gPbLoadingPage.setVisibility(View.VISIBLE);
                }
            });
        }

        // The URL is built and sent from the main thread, so gArrayPlace is replaced or read on
        // the same thread as the adapter.
        gHandler.post(new Runnable() {
            public void run() {

                String http = "";
                boolean isAll = true;

                // Mode 80 asks for places of the given campaign around the position; other modes
                // add a tab mode instead.
                if (gParamPAGE_MODE == 80) {
                    http = LibConst.API_URL_BUZZEBEES + "api/place?campaignId="
                            + gParamCampaign.ID + "&center="
                            + lat + "," + lon + "&within_area=false&token="
                            + LibUserLogin.GetTokenBuzzeBees(getApplicationContext())
                            + "&access_token="
                            + LibUserLogin.GetTokenFacebook(getApplicationContext());
                } else {
                    http = LibConst.API_URL_BUZZEBEES + "api/place?center=" + lat + "," + lon
                            + "&token="
                            + LibUserLogin.GetTokenBuzzeBees(getApplicationContext())
                            + "&access_token="
                            + LibUserLogin.GetTokenFacebook(getApplicationContext());

                    // gTabState 1 to 4 add a mode parameter; any other value, including its
                    // initial 0, adds none.
                    if (gTabState == 1) {
                        http += "&mode=" + "nearby";
                    } else if (gTabState == 2) {
                        http += "&mode=" + "place";
                    } else if (gTabState == 3) {
                        http += "&mode=" + "deal";
                    } else if (gTabState == 4) {
                        http += "&mode=" + "review";
                    }
                }

                // Example: "coffee shop" is encoded as coffee+shop and appended as &q=coffee+shop.
                if (!gTextSearch.equals("")) {
                    String query = gTextSearch.trim();
                    try {
                        query = URLEncoder.encode(query, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported
                    }
                    http += "&q=" + query;

                    isAll = false;
                }

                // Load-more sends the last place's rank so the server continues after it; a last
                // place of rank 37 adds &lastRank=37.
                if (pLoadMore && gArrayPlace.size() != 0) {
                    gIsLoadingMore = pLoadMore;
                    gLastRank = gArrayPlace.get(gArrayPlace.size() - 1).rank;
                    http += "&lastRank=" + gLastRank;
                    isAll = false;
                } else {
                    gIsLoadingMore = pLoadMore;
                    // A first-page fetch starts a new list, and ProcessJsonPlace then builds a new
                    // adapter around it.
                    gArrayPlace = new ArrayList<Place>();
                }
                String cache_name = null;
                // The pattern also matches inside access_token=, so both values are masked;
                // access_token=abc logs as access_token=***.
                LogUtil.LogI(LOGCAT, "url=" + http.replaceAll("token=[^&]*", "token=***"));
                // The listener keeps pLoadMore so the response is processed as an append or a
                // fresh page.
                HttpCall.RQ_GET(http, new placesRequestListener(pLoadMore, isAll, cache_name), null);
            }
        });

    }

    /**
     * Carries the load-more flag of one request to its response; gIsAll and gCacheName are only
     * stored.
     */
    private class placesRequestListener extends HttpRQListener {

        private boolean gLoadMore;
        private String gCacheName = null;
        private boolean gIsAll;

        public placesRequestListener(boolean pLoadMore, boolean pIsAll, String pCacheName) {
            this.gLoadMore = pLoadMore;
            this.gIsAll = pIsAll;
            this.gCacheName = pCacheName;
        }

        @Override
        public void onComplete(final int response_code, final String response_text, Object state) {
            LogUtil.LogI(LOGCAT, "(placesRequestListener|onComplete)response={" + response_code
                    + "}:" + response_text);

            // ProcessJsonPlace is posted twice over, so it runs after the hide-loading runnable
            // posted just below.
            if (response_code == 200) {
                gHandler.post(new Runnable() {
                    public void run() {
                        gHandler.post(new Runnable() {
                            public void run() {
                                ProcessJsonPlace(response_text, gLoadMore);
                            }
                        });
                    }
                });
                gHandler.post(new Runnable() {
                    public void run() {
                        gTvLoadingPage.setVisibility(View.GONE);
                        gPbLoadingPage.setVisibility(View.GONE);
                    }
                });
                // The pull-to-refresh spinner stops one second later unless the screen was
                // destroyed.
                gRunnable4 = new Runnable() {
                    public void run() {
                        if (booleanCancelRunnable == false) {
                            gListNewPlace.onRefreshComplete();
                        }
                    }
                };
                gListNewPlace.postDelayed(gRunnable4, 1000);

                // Cleared here on the callback thread, so a new fetch may start before
                // ProcessJsonPlace has run on the main thread.
                gFetching = false;
            } else {
                // Any status other than 200 shows a toast and resets loading state; the existing
                // list is kept.
                String err_message = "Error: nearby places could not be fetched";
                showToast(err_message);
                gHandler.post(new Runnable() {
                    public void run() {
                        gIsLoadingMore = false;
                        if (booleanCancelRunnable == false) {
                            gTvLoadingPage.setVisibility(View.GONE);
                            gPbLoadingPage.setVisibility(View.GONE);
                            gListNewPlace.onRefreshComplete();
                        }
                    }
                });
                gFetching = false;
            }
        }
    }

    /**
     * Callable from any thread; after onDestroy nulls gHandler it shows nothing.
     */
    private void showToast(final String msg) {
        if (gHandler != null) {
            gHandler.post(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(Place2Activity.this, msg, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
    }

    /**
     * Handles the provider fix requested in getLocation; callbacks arrive on the main looper.
     */
    private class MyLocationListener implements LocationListener {

        public void onLocationChanged(final Location loc) {
            LogUtil.LogI("buzzebees.places", "public void onLocationChanged(PlaceLocation loc) {");
            // A fix that arrives after onDestroy is ignored.
            if (gHandler == null)
                return;
            if (loc != null) {
                gFoundLocation = true;
                gCurrentLat = loc.getLatitude();
                gCurrentLon = loc.getLongitude();

                gHandler.post(new Runnable() {
                    public void run() {
                        gTvLoadingPage.setText(getString(R.string.place_message_get_location_4));
                    }
                });
                // Unregisters after the first fix, so each lookup fetches at most once from this
                // listener.
                lm.removeUpdates(this);

                fetchPlaces(false, gCurrentLat, gCurrentLon);
            } else {
                // A null fix fetches nothing and only stops the refresh spinner after one second.
                gRunnable5 = new Runnable() {
                    public void run() {
                        if (booleanCancelRunnable == false) {
                            gListNewPlace.onRefreshComplete();
                        }
                    }
                };

                gListNewPlace.postDelayed(gRunnable5, 1000);
            }

        }

        /**
         * Provider changes are only logged; they do not restart or stop the lookup.
         */
        public void onProviderDisabled(String provider) {
            LogUtil.LogI("buzzebees.places", "public void onProviderDisabled(String provider) {");
        }

        public void onProviderEnabled(String provider) {
            LogUtil.LogI("buzzebees.places", "public void onProviderEnabled(String provider) {");
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtil.LogI("buzzebees.places", "public void onStatusChanged(String provider, int status, Bundle extras) {");
        }
    }

    /**
     * Binds each Place to a row; it reads the same list object it was given, so changes made to
     * that list through gArrayPlace appear on notifyDataSetChanged.
     */
    private class PlacesListNewAdapter extends BaseAdapter {

        private LayoutInflater gInflater;

        private ArrayList<Place> data;

        /**
         * Grouping formats: 1234567 becomes 1,234,567, and with the second format 2.456 becomes
         * 2.46 while 1.50 becomes 1.5.
         */
        private NumberFormat __formatter = new DecimalFormat("###,###,###");
        private NumberFormat __formatterHasDigi = new DecimalFormat("###,###,###.##");

        public PlacesListNewAdapter(Context context, ArrayList<Place> d) {
            gInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            data = d;
        }

        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position itself, not a Place; row clicks get their place from view tags.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {

            Place tempPlace = null;
            try {
                // Each row works on a clone of its Place, so the tags set below hold a copy
                // instead of the list element.
                tempPlace = (Place) data.get(position).clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            final Place vPlace = tempPlace;

            ViewHolderPlaceItem holder;

            View vi = convertView;

            // Reused rows keep their holder in the tag; a view without a tag is inflated again.
            if (convertView == null || vi.getTag() == null) {
                vi = gInflater.inflate(R.layout.bz_place_fragment_row, parent, false);
                holder = new ViewHolderPlaceItem();
                holder.imgPlace = (ImageView) vi.findViewById(R.id.imgPlace);
                holder.tvPlaceName = (TextView) vi.findViewById(R.id.tvPlaceName);
                holder.tvPlaceWereHere = (TextView) vi.findViewById(R.id.tvPlaceWereHere);
                holder.tvDistance = (TextView) vi.findViewById(R.id.tvDistance);
                holder.tvCountReview = (TextView) vi.findViewById(R.id.tvCountReview);
                holder.tvLabelReview = (TextView) vi.findViewById(R.id.tvLabelReview);
                holder.tvLabelMap = (TextView) vi.findViewById(R.id.tvLabelMap);
                holder.tvLabelMarketPlace = (TextView) vi.findViewById(R.id.tvLabelMarketPlace);
                holder.tvLabelPlaceWereHere = (TextView) vi.findViewById(R.id.tvLabelPlaceWereHere);
                holder.tvLabelDistance = (TextView) vi.findViewById(R.id.tvLabelDistance);

                holder.layoutMain = (RelativeLayout) vi.findViewById(R.id.layoutMain);
                holder.LayoutReview = (RelativeLayout) vi.findViewById(R.id.LayoutReview);
                holder.LayoutMap = (RelativeLayout) vi.findViewById(R.id.LayoutMap);
                holder.LayoutMarketPlace = (RelativeLayout) vi.findViewById(R.id.LayoutMarketPlace);
                vi.setTag(holder);
            } else {
                holder = (ViewHolderPlaceItem) vi.getTag();
            }

            // Fonts are set on every bind, including reused rows.
            FontUtil.SetFontDefault(holder.tvPlaceName, getApplicationContext());
            FontUtil.SetFontDefault(holder.tvPlaceWereHere, getApplicationContext());
            FontUtil.SetFontDefault(holder.tvDistance, getApplicationContext());
            FontUtil.SetFontDefault(holder.tvCountReview, getApplicationContext());
            FontUtil.SetFontDefault(holder.tvLabelReview, getApplicationContext());
            FontUtil.SetFontDefault(holder.tvLabelMap, getApplicationContext());
            FontUtil.SetFontDefault(holder.tvLabelMarketPlace, getApplicationContext());
            FontUtil.SetFontDefault(holder.tvLabelPlaceWereHere, getApplicationContext());
            FontUtil.SetFontDefault(holder.tvLabelDistance, getApplicationContext());

            try {
                // Picture URL is built from the place id, asking for a 200 by 200 image.
                String photo_src = "https://graph.facebook.com/" + vPlace.id
                        + "/picture?width=200&height=200";

                LogUtil.LogI(TAG, "photo_src " + photo_src);

                // The fetcher shows the t1_1 drawable while this URL loads.
                mImageFetcher.loadImage(photo_src, holder.imgPlace, null, R.drawable.t1_1, false);

            } catch (Exception e) {

                // If building or loading the URL throws, the unknown-place drawable is shown
                // instead.
                BBUtil.setImageResource(holder.imgPlace, R.drawable.bz_place_unknow,
                        getApplicationContext());

            }

            try {
                holder.tvPlaceName.setText(vPlace.name);
            } catch (Exception e) {
                holder.tvPlaceName.setText("");
            }
            // Visit count with grouping, for example 15300 shown as 15,300.
            holder.tvPlaceWereHere.setText(BBUtil.CtypeString(__formatter
                    .format(vPlace.were_here_count)));
            // Distance is the value BBUtil.getKMFromM returns, shown with at most two decimals.
            holder.tvDistance.setText(BBUtil.CtypeString(__formatterHasDigi
                    .format(BBUtil.getKMFromM(vPlace.distance))));

            // Review count shown in parentheses as formatted by BBUtil.formatK.
            holder.tvCountReview.setText("(" + BBUtil.formatK(vPlace.buzz) + ")");

            // The click handlers read the place back from these tags.
            holder.LayoutReview.setTag(vPlace);
            holder.LayoutMap.setTag(vPlace);
            if (vPlace != null) {
                if (vPlace.isBuzzeBeesPlace) {
                    holder.LayoutMarketPlace.setVisibility(View.VISIBLE);
                } else {
                    holder.LayoutMarketPlace.setVisibility(View.INVISIBLE);
                }
            }

            holder.LayoutMarketPlace.setVisibility(View.INVISIBLE);
            holder.LayoutReview.setVisibility(View.INVISIBLE);
            // OnClick
            if (holder.LayoutReview != null) {
                // Review clicks go to doPlaceReview with the tagged layout as the view.
                holder.LayoutReview.setOnClickListener(new View.OnClickListener() {

                    public void onClick(final View v) {
                        doPlaceReview(v);
                    }
                });
            }
            if (holder.LayoutMap != null) {
                // Map clicks go to doGotoMap, which reads the Place from the view's tag.
                holder.LayoutMap.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        doGotoMap(v);
                    }
                });
            }

            return vi;
        }

        /**
         * Opens directions from the last known position to the tapped place, showing a cancellable
         * progress dialog until the intent is sent.
         */
        public void doGotoMap(View v) {

            gDialog = ProgressDialog.show(Place2Activity.this, "",
                    getString(R.string.please_wait), true, true);

            Place vRow = (Place) v.getTag();

            double latitude_saddr = gCurrentLat;
            double longitude_saddr = gCurrentLon;
            double latitude_daddr = vRow.latitude;
            double longitude_daddr = vRow.longitude;

            // Either end at exactly 0,0 counts as unknown, so a toast is shown instead of opening
            // directions.
            if ((latitude_saddr == 0 && longitude_saddr == 0)
                    || (latitude_daddr == 0 && longitude_daddr == 0)) {
                showToast(getString(R.string.place_message_show_map_error1));
            } else {
                // Example: from 13.7,100.5 to 13.75,100.52 gives
                // saddr=13.7,100.5&daddr=13.75,100.52.
                Intent intent = new Intent(
                        android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + latitude_saddr + ","
                                + longitude_saddr
                                + "&daddr=" + latitude_daddr + "," + longitude_daddr));

                // The explicit class name targets the Google Maps app. Without that app,
                // startActivity throws ActivityNotFoundException and the link opens in any viewer.
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Clearing the component lets the system pick any activity that can view the
                    // URL.
                    intent.setComponent(null);
                    startActivity(intent);
                }
            }

            // The dialog is dismissed on both paths, after startActivity returns or after the
            // toast is posted.
            if (gDialog != null) {
                gDialog.dismiss();
            }

        }

        /**
         * Shows a toast naming a review screen and dismisses a progress dialog if one exists; no
         * other screen is opened.
         */
        public void doPlaceReview(View v) {
            showToast("PlaceReviewList2Activity.class");

            if (gDialog != null) {
                gDialog.dismiss();
            }
        }

        /**
         * Caches a row's child views in its tag, so reused rows skip the findViewById lookups.
         */
        class ViewHolderPlaceItem {
            ImageView imgPlace;
            TextView tvPlaceName;
            TextView tvPlaceWereHere;
            TextView tvLabelPlaceWereHere;
            TextView tvDistance;
            TextView tvLabelDistance;
            TextView tvCountReview;
            TextView tvLabelReview;
            TextView tvLabelMap;
            TextView tvLabelMarketPlace;

            RelativeLayout layoutMain;

            RelativeLayout LayoutReview;
            RelativeLayout LayoutMap;
            RelativeLayout LayoutMarketPlace;
        }

    }
}
