/*
 * Shows a paginated grid of campaigns fetched from the remote API, with a side list of type and
 * category filters, a points counter drawn from digit images, and a tutorial pager that opens
 * once. onCreate builds the image fetcher and then calls onCreateView, which calls
 * onActivityCreated; together they wire the listeners and load the filter rows from cache and
 * network. Each filter action writes the shared gCurrentFilter* fields, clears the list and calls
 * loadCampaign, which builds the request URL and sends it. GetCampaignListener hands the JSON to
 * ProcessJsonCampaign, which appends to gCampaignViews, and setCampaignUI then refreshes
 * MarketPlace3Adapter, which reads that same list. gIsLoadingMore allows one list request at a
 * time, gSumListPerPage is the skip offset for the next page, and an unfiltered first page is
 * cached to storage so it can be shown on the next launch.
 */
package ic.buzzebeeslib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.handmark.pulltorefresh.library.internal.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.activity.CampaignDetailAdActivity;
import ic.buzzebeeslib.activity.MarketPlaceDetail2Activity;
import ic.buzzebeeslib.activity.MyPointActivity;
import ic.buzzebeeslib.activity.WebViewBuyPointActivity;
import ic.buzzebeeslib.activity.WebViewFAQActivity;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.CampaignCategory;
import ic.buzzebeeslib.control.PullToRefreshGridView;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.DeviceHelper;
import ic.buzzebeeslib.util.DialogUtil;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LanguageSetting;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.async.PostEvents;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketPlaceList3Activity extends FragmentActivity {
    /**
     * Directory name passed to ImageCacheParams, so the campaign and category images get their own
     * disk cache.
     */
    private static final String IMAGE_CACHE_DIR = "cache_market";
    private final String LOGCAT = "buzzebees.marketlist.fragment";
    private final String LOGCATLC = "buzzebees.marketlist.fragment.lc";

    /**
     * Created in onCreate before onCreateView runs, because filter rows rendered from cached
     * categories load their icons through it; it is paused in onPause, resumed in onResume and
     * closed in onDestroy.
     */
    private ImageFetcher mImageFetcher;

    private PullToRefreshGridView gGridCampaign;
    private LinearLayout gContentFooter;
    private LinearLayout gContentFilter;
    /**
     * Stays null until a response yields at least one campaign (see setCampaignUI); after that it
     * is reused and only notified, even when gCampaignViews is replaced with a new list.
     */
    private MarketPlace3Adapter gAdapter;
    /**
     * The single list behind the grid; MarketPlace3Adapter reads this field on every call, so
     * replacing it in a filter method and then notifying the adapter is enough to change what the
     * grid shows.
     */
    private ArrayList<Campaign> gCampaignViews = new ArrayList<Campaign>();
    private String gCurrentFilterTextSearch = "";
    private String gCurrentFilterCategory = "";
    /**
     * A value below zero means no minimum; loadCampaign and get_all add a min_point filter only
     * when the value is 0 or more.
     */
    private long gCurrentFilterPoints = -1;
    private String gCurrentFilterCenter = "";
    /**
     * Empty means the request falls back to LibConst.LIST_MODE_ALL as its config value.
     */
    private String gCurrentFilterMode = "";
    private String gCurrentFilterSponsor = "";
    private String gCurrentFilterPlace = "";
    /**
     * Request code shared by both detail screens opened from the grid; onActivityResult checks it
     * to refresh the rows.
     */
    private int RC_MARKET_DETAIL = 10;
    /**
     * Set when a list request is sent and cleared by setCampaignUI or by the delayed runnable in
     * GetCampaignListener; while it is true, loadCampaign ignores calls and onScroll does not ask
     * for the next page.
     */
    private boolean gIsLoadingMore = false;
    /**
     * Cleared when a response holds fewer than two items, which stops onScroll from requesting
     * more pages until a filter or refresh sends a new first load.
     */
    private boolean gIsHasData = true;
    /**
     * Page size the server is assumed to return; ProcessJsonCampaign adds this to gSumListPerPage
     * after each non-empty page and compares the item count against it to decide whether the
     * footer shows.
     */
    private final int gListPerPage = 25;
    /**
     * Offset sent as $skip on the next request; 0 means the first page. After two non-empty pages
     * it is 50, so the third request asks for items after the first 50.
     */
    private int gSumListPerPage = 0;
    private Runnable gRunnable;
    private Runnable gRunnable1;
    private Runnable gRunnable2;
    /**
     * Kept so onDestroyView can remove these posted runnables from the grid's queue before the
     * views are unbound.
     */
    private Runnable gRunnable3;
    private int gScreenHeight;
    private int gScreenWidth;
    private Handler mHandler;
    /**
     * Selects the storage cache slot in getCache_name (1 to 4); it is set to 4 only when the
     * screen opens without a "cat" extra, and otherwise stays 0, so no cache slot is used.
     */
    private int gTabState;
    private int myLastVisiblePos;

    private final static String ITEM_POSITION_KEY = "itemPosition";
    private final static String LIST_POSITION_KEY = "listPosition";
    private final static String LIST_STATE_KEY = "listState";
    private Parcelable mListState = null;
    private int mListPosition = 0;
    private int mItemPosition = 0;
    private boolean mIsPlayingAnimation = false;

    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    private long gLastTimeShowBuyPoint = 0;

    private int gSDK_INT = 0;
    private int gDpi;

    /**
     * Set in onDestroyView; each delayed runnable checks it first, because a runnable that is
     * already queued can still fire after the screen starts tearing down.
     */
    private boolean booleanCancelRunnable = false;
    protected ListView gListNearBy;
    private RelativeLayout contentQT;

    /**
     * Tag filter taken from the "hashtags" intent extra and sent as &tags=; picking any row in the
     * filter list clears it.
     */
    String strHashtag = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before any content is set, since the window feature cannot be requested once
        // setContentView has run in onCreateView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ThemesUtil.onActivityCreateSetTheme(this);
        mHandler = new Handler();
        this.booleanCancelRunnable = false;

        LanguageSetting.SetLanguage(getApplicationContext());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
        // Gives the in-memory bitmap cache a quarter of the memory budget that the bitmapfun
        // ImageCache allows the app.
        cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f);

        DisplayMetrics pDisplayMetrics = new DisplayMetrics();
        MarketPlaceList3Activity.this.getWindowManager().getDefaultDisplay().getMetrics(pDisplayMetrics);
        gScreenHeight = pDisplayMetrics.heightPixels;
        gScreenWidth = pDisplayMetrics.widthPixels;
        // Thumbnails are sized to half of the longer screen side, so a 720 x 1280 screen gives
        // 1280 / 2 = 640 pixels whatever the orientation.
        int imageThumbSize = (gScreenWidth >= gScreenHeight ? gScreenWidth : gScreenHeight) / 2;

        mImageFetcher = new ImageFetcher(getApplicationContext(), imageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.t1_1);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);

        // Builds the views and calls onActivityCreated; the analytics tracker is only assigned
        // below, so nothing that runs synchronously in that chain may use mGaTracker. The list
        // request it can trigger uses the tracker only in its later callback.
        this.onCreateView(savedInstanceState);

        this.mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
        this.mGaTracker = mGaInstance.getTracker("UA-00000000-0");
        // Queued analytics hits are sent every 30 seconds instead of one by one.
        GAServiceManager.getInstance().setDispatchPeriod(30);
        mGaTracker.sendView("Marketplace");
    }

    /**
     * Ordinary method named after the fragment callback; onCreate calls it directly once the image
     * fetcher exists, and it ends by calling onActivityCreated with the same bundle.
     */
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.bz_market_place_fragment_list3);

        gGridCampaign = (PullToRefreshGridView) findViewById(R.id.gridCampaign);
        gContentFooter = (LinearLayout) findViewById(R.id.contentFooter);
        gContentFilter = (LinearLayout) findViewById(R.id.contentFilter);

        TextView tvMyPointCaption = (TextView) findViewById(R.id.tvMyPointCaption);
        FontUtil.SetFontDefaultOnly(tvMyPointCaption, getApplicationContext());

        final RelativeLayout layoutButtonMenu = (RelativeLayout) findViewById(R.id.layoutButtonMenu);
        layoutButtonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // my point & basket
        String tokenBzBs = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
        final LinearLayout layoutMyPointRoot = (LinearLayout) findViewById(R.id.layoutMyPointRoot);
        final LinearLayout layoutMyPointNotLoginRoot = (LinearLayout) findViewById(R.id.layoutMyPointNotLoginRoot);
        // A non-empty token counts as logged in: the points counter and the basket button are
        // shown and the points row opens a page; without a token the counter is swapped for a row
        // that only shows a login prompt dialog.
        if (tokenBzBs != null && !tokenBzBs.equals("")) {
            layoutMyPointRoot.setVisibility(View.VISIBLE);
            layoutMyPointNotLoginRoot.setVisibility(View.GONE);
            layoutMyPointRoot.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // For this one parent package the points row opens an FAQ web page chosen by
                    // locale, where "1054" selects the Thai URL and any other value the English
                    // one; every other package opens MyPointActivity.
                    if (LibConst.PACKAGE_PARENT.equals("com.ptt.BlueCard")) {
                        Intent intent;
                        intent = new Intent(getApplicationContext(), WebViewFAQActivity.class);
                        intent.putExtra("header", "FAQ");
                        if (LibUserLogin.GetLocale(getApplicationContext()).equals("1054")) {
                            intent.putExtra("url", LibConst.URL_MY_POINT_FAQ_TH);
                        } else {
                            intent.putExtra("url", LibConst.URL_MY_POINT_FAQ_EN);
                        }
                        startActivity(intent);
                    } else {
                        Intent intent;
                        intent = new Intent(getApplicationContext(), MyPointActivity.class);
                        startActivity(intent);
                    }
                }
            });
        } else {
            layoutMyPointRoot.setVisibility(View.GONE);
            layoutMyPointNotLoginRoot.setVisibility(View.VISIBLE);
            layoutMyPointNotLoginRoot.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogUtil.showDialogMessage(MarketPlaceList3Activity.this, getString(R.string.dialog_login_mypoint));
                }
            });
        }

        strHashtag = getIntent().getStringExtra("hashtags");

        RelativeLayout layoutButtonBasket = (RelativeLayout) findViewById(R.id.layoutButtonBasket);
        if (tokenBzBs != null && !tokenBzBs.equals("")) {
            layoutButtonBasket.setVisibility(View.VISIBLE);
        } else {
            layoutButtonBasket.setVisibility(View.GONE);
        }

        this.onActivityCreated(savedInstanceState);
    }

    /**
     * Called from onCreateView rather than by the framework; it restores saved filter and paging
     * state before any listener can fire, then wires the pull-to-refresh, scroll, item-click and
     * filter listeners and starts the first load.
     */
    public void onActivityCreated(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.restoreInstanceState(savedInstanceState);
        }

        gGridCampaign.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // A pull resets the page offset and the list before reloading with the current
                // filters; loadCampaign ignores the call while another request is still open.
                gSumListPerPage = 0;
                gCampaignViews = new ArrayList<Campaign>();
                loadCampaign(true, gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace, "");
            }

            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });

        myLastVisiblePos = 0;
        gGridCampaign.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if ((gCampaignViews != null) && (gCampaignViews.size() > 0)) {
                    // True when the last visible cell is the last item. With 20 items above the
                    // screen, 5 visible and 25 in total, 20 + 5 == 25 triggers the next page,
                    // unless a request is already open or the last response said there is no more
                    // data.
                    if ((firstVisibleItem + visibleItemCount == totalItemCount) && !gIsLoadingMore && gIsHasData) {
                        try {
                            gRunnable = new Runnable() {
                                public void run() {
                                    LogUtil.LogI(LOGCAT, "gListAward:onScroll");
                                    loadCampaign(false, gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace, "onScroll");
                                }
                            };
                            // The runnable runs at once on the scroll callback's thread; it is not
                            // posted, so the request goes out synchronously inside onScroll.
                            gRunnable.run();
                        } catch (Exception ex) {
                            LogUtil.LogI("buzzebees.markets", "Error While Load More Wall Stream...:" + ex.getMessage());
                        }
                    } else {
                        gContentFooter.setVisibility(View.INVISIBLE);
                    }

                    // Records the grid state and the top offset of the first child while a page is
                    // loading; otherwise the offsets are reset and the footer is hidden.
                    if (gIsLoadingMore) {
                        mListState  = gGridCampaign.onSaveInstanceState();
                        View currentView = gGridCampaign.getChildAt(0);
                        mItemPosition = (currentView == null) ? 0 : currentView.getTop();
                    } else {
                        mListState = gGridCampaign.onSaveInstanceState();
                        mListPosition = 0;
                        mItemPosition = 0;
                        gContentFooter.setVisibility(View.INVISIBLE);
                    }
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        gGridCampaign.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Campaign objCampaign = gAdapter.getItem(position);

                    mGaTracker.sendEvent("Marketplace", "Click BZB Campaign", objCampaign.ID + "|" + objCampaign.Name, (long) 1);

                    // Types "5" and "6" open CampaignDetailAdActivity and every other type opens
                    // MarketPlaceDetail2Activity; both pass the Campaign object as the "campaign"
                    // extra and wait for a result under RC_MARKET_DETAIL.
                    if (objCampaign.Type.equals("5") || objCampaign.Type.equals("6")) {
                        Intent intent = new Intent(getApplicationContext(), CampaignDetailAdActivity.class);
                        intent.putExtra("campaign", objCampaign);
                        startActivityForResult(intent, RC_MARKET_DETAIL);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), MarketPlaceDetail2Activity.class);
                        intent.putExtra("campaign", objCampaign);
                        startActivityForResult(intent, RC_MARKET_DETAIL);
                    }

                } catch (Exception ex) {
                    showToast("ex " + ex.toString());
                }
            }
        });

        String param_cat = getIntent().getStringExtra("cat");
        // Without a "cat" extra the screen loads the unfiltered list here; with one, the first
        // load comes from doFilterCat, called once the category rows exist in
        // loadCampaignCategoryFromCache or GetCampaignCategoryListener.
        if (param_cat == null || param_cat.equals("")) {
            // click All
            gTabState = 4;
            // Posted 100 ms later on the grid; it does nothing once teardown has started or when
            // the activity was recreated from a saved bundle.
            gGridCampaign.postDelayed(gRunnable1 = new Runnable() {
                public void run() {
                    if (!booleanCancelRunnable) {
                        if (savedInstanceState == null) {
                            String cache_name = getCache_name();
                            boolean is_all = get_all();

                            // Each tab follows the same pattern: with no filters set and no page
                            // loaded, the cached JSON for that tab is shown at once and refetched
                            // only when getCatchFileAge reports more than 60 * 5; an empty cache,
                            // or any active filter, goes straight to the network.
                            if (gTabState == 1) {
                                if (is_all) {
                                    String catch_market = LocalFileHelper.readCatchFromSD(cache_name, getApplicationContext());
                                    if (!catch_market.equals("")) {
                                        ProcessJsonCampaign(catch_market);
                                        long filetime = LocalFileHelper.getCatchFileAge(cache_name, getApplicationContext());
                                        if (filetime > (60 * 5)) {
                                            doFilterFree();
                                        }
                                    } else {
                                        doFilterFree();
                                    }
                                } else {
                                    doFilterFree();
                                }
                            } else if (gTabState == 2) {
                                if (is_all) {
                                    String catch_market = LocalFileHelper.readCatchFromSD(cache_name, getApplicationContext());
                                    if (!catch_market.equals("")) {
                                        ProcessJsonCampaign(catch_market);
                                        long filetime = LocalFileHelper.getCatchFileAge(cache_name, getApplicationContext());
                                        if (filetime > (60 * 5)) {
                                            doFilterDraw();
                                        }
                                    } else {
                                        doFilterDraw();
                                    }
                                } else {
                                    doFilterDraw();
                                }
                            } else if (gTabState == 3) {
                                if (is_all) {
                                    String catch_market = LocalFileHelper.readCatchFromSD(cache_name, getApplicationContext());
                                    if (!catch_market.equals("")) {
                                        ProcessJsonCampaign(catch_market);
                                        long filetime = LocalFileHelper.getCatchFileAge(cache_name, getApplicationContext());
                                        if (filetime > (60 * 5)) {
                                            doFilterDeal();
                                        }
                                    } else {
                                        doFilterDeal();
                                    }
                                } else {
                                    doFilterDeal();
                                }
                            } else if (gTabState == 4) {
                                if (is_all) {
                                    String catch_market = LocalFileHelper.readCatchFromSD(cache_name, getApplicationContext());
                                    if (!catch_market.equals("")) {
                                        // Cached items are shown first; if the cache is stale,
                                        // doFilterAll then clears the list and the network
                                        // response replaces them.
                                        ProcessJsonCampaign(catch_market);
                                        long filetime = LocalFileHelper.getCatchFileAge(cache_name, getApplicationContext());
                                        if (filetime > (60 * 5)) {
                                            doFilterAll();
                                        }
                                    } else {
                                        doFilterAll();
                                    }
                                } else {
                                    doFilterAll();
                                }
                            } else {
                                // Reached only for a gTabState outside 1 to 4; it reloads the
                                // first page with the current filter fields and no cache.
                                gSumListPerPage = 0;
                                gCampaignViews = new ArrayList<Campaign>();
                                loadCampaign(true, gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace, "");
                            }

                            LogUtil.LogI(LOGCAT, "gTabState " + gTabState);
                        }
                    }
                }
            }, 100);
        }

        final ListView listFilter = (ListView) findViewById(R.id.listFilter);
        // A tap clears any hashtag filter from the intent, then routes "type" rows by their Name
        // to the All, Free or Deal filter and any other row to doFilterCat using its Cat;
        // exceptions are swallowed, so a bad row does nothing.
        listFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    strHashtag = "";
                    MarketFilterAdapter adapter = (MarketFilterAdapter) listFilter.getAdapter();
                    CampaignCategory objCampaignCategory = (CampaignCategory) adapter.getItem(position);

                    if (objCampaignCategory.Mode.equals("type")) {
                        if (objCampaignCategory.Name.equals("All")) {
                            doFilterAll();
                            mGaTracker.sendEvent("Marketplace", "Click BZB Category", "All", (long) 1);
                        } else if (objCampaignCategory.Name.equals("Free")) {
                            doFilterFree();
                            mGaTracker.sendEvent("Marketplace", "Click BZB Category", "Free", (long) 1);
                        } else if (objCampaignCategory.Name.equals("Deal")) {
                            doFilterDeal();
                            mGaTracker.sendEvent("Marketplace", "Click BZB Category", "Deal", (long) 1);
                        }
                    } else {
                        doFilterCat(objCampaignCategory.Cat, false);
                        mGaTracker.sendEvent("Marketplace", "Click BZB Category", objCampaignCategory.Cat + "|" + objCampaignCategory.Name, (long) 1);
                    }
                } catch (Exception ex) {
                }
            }
        });

        // Runs last, after every listener is in place, because the cached rows may call
        // doFilterCat, which starts a list load straight away.
        loadCampaignCategoryFromCache();
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
        
        // Shows the last stored point total at once, then getPoints asks the server and redraws
        // the counter when the answer arrives.
        initialPoint(LibUserLogin.GetPoints(getApplicationContext()));
        getPoints();

        // Lets the image fetcher run its work again after onPause told it to exit early.
        mImageFetcher.setExitTasksEarly(false);

        this.gSDK_INT = android.os.Build.VERSION.SDK_INT;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.gDpi = metrics.densityDpi;

        // The tutorial opens once, and only for one parent package; the flag is stored before the
        // pager is shown, so it will not open again even if the user leaves mid-tutorial.
        if (!LibUserLogin.GetIsPlayMarketBzBsTutorial(getApplicationContext())) {
            if (LibConst.PACKAGE_PARENT.equals("com.samsung.privilege")) {
                LibUserLogin.SetIsPlayMarketBzBsTutorial(getApplicationContext(), true);
                qtMarketBzbs();
            }
        }
    }

    public void onPause() {
        super.onPause();

        // Makes pending image work stop early and writes the cache to disk while the screen is
        // hidden.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
        PostEvents.clearPostListener();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Plain method called from onDestroy: it sets the cancel flag first so queued runnables become
     * no-ops, removes the posted runnables, then unbinds references under R.id.layout_main.
     */
    public void onDestroyView() {
        this.booleanCancelRunnable = true;

        gGridCampaign.removeCallbacks(gRunnable1);
        gGridCampaign.removeCallbacks(gRunnable2);
        gGridCampaign.removeCallbacks(gRunnable3);
        
        OnDestroyView.unbindReferences(this, R.id.layout_main);
    }

    public void onDestroy() {
        super.onDestroy();
        LogUtil.LogI(LOGCAT, "onDestroy");
        // Cancels the posted runnables before the request is cancelled and fields are reset, so a
        // delayed callback cannot touch a grid that is about to be nulled.
        onDestroyView();

        // Cancels requests through HttpCall, then closes the image cache and clears every field;
        // mHandler becoming null makes later showToast calls return silently.
        HttpCall.RQ_GET2_CANCEL();
        mImageFetcher.closeCache();
        gAdapter = null;
        gCampaignViews = new ArrayList<Campaign>();
        gGridCampaign = null;
        mHandler = null;
        gListNearBy = null;
        gCurrentFilterTextSearch = "";
        gCurrentFilterCategory = "";
        gCurrentFilterPoints = -1;
        gCurrentFilterCenter = "";
        gCurrentFilterMode = "";
        gCurrentFilterSponsor = "";
        gCurrentFilterPlace = "";
        gIsLoadingMore = false;
        gIsHasData = true;
        gRunnable = null;
        gSumListPerPage = 0;
        gTabState = 0;
        mListState = null;
        mListPosition = 0;
        mItemPosition = 0;
        gLastTimeShowBuyPoint = 0;
        gScreenWidth = 0;
        gScreenHeight = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Marker key that restoreInstanceState checks before reading any value, so a bundle
        // without it leaves the defaults in place.
        savedInstanceState.putBoolean("onSaveInstanceState", true);
        // The campaign list is stored as a Serializable ArrayList and cast back on restore, which
        // requires Campaign to be serializable.
        savedInstanceState.putSerializable("gCampaignViews", gCampaignViews);
        savedInstanceState.putString("gCurrentFilterTextSearch", gCurrentFilterTextSearch);
        savedInstanceState.putString("gCurrentFilterCategory", gCurrentFilterCategory);
        savedInstanceState.putLong("gCurrentFilterPoints", gCurrentFilterPoints);
        savedInstanceState.putString("gCurrentFilterCenter", gCurrentFilterCenter);
        savedInstanceState.putString("gCurrentFilterMode", gCurrentFilterMode);
        savedInstanceState.putString("gCurrentFilterSponsor", gCurrentFilterSponsor);
        savedInstanceState.putString("gCurrentFilterPlace", gCurrentFilterPlace);
        savedInstanceState.putBoolean("gIsLoadingMore", gIsLoadingMore);
        savedInstanceState.putBoolean("gIsHasData", gIsHasData);
        savedInstanceState.putInt("gSumListPerPage", gSumListPerPage);
    }

    @SuppressWarnings("unchecked")
    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("onSaveInstanceState")) {
            gCampaignViews = (ArrayList<Campaign>) savedInstanceState.getSerializable("gCampaignViews");
            gCurrentFilterTextSearch = savedInstanceState.getString("gCurrentFilterTextSearch");
            gCurrentFilterCategory = savedInstanceState.getString("gCurrentFilterCategory");
            gCurrentFilterPoints = savedInstanceState.getLong("gCurrentFilterPoints");
            gCurrentFilterCenter = savedInstanceState.getString("gCurrentFilterCenter");
            gCurrentFilterMode = savedInstanceState.getString("gCurrentFilterMode");
            gCurrentFilterSponsor = savedInstanceState.getString("gCurrentFilterSponsor");
            gCurrentFilterPlace = savedInstanceState.getString("gCurrentFilterPlace");
            gIsLoadingMore = savedInstanceState.getBoolean("gIsLoadingMore");
            gIsHasData = savedInstanceState.getBoolean("gIsHasData");
            gSumListPerPage = savedInstanceState.getInt("gSumListPerPage");
        }
    }

    /**
     * A RESULT_OK from either detail screen only redraws the current rows through
     * notifyDataSetChanged; nothing is fetched again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RC_MARKET_DETAIL) {
                if (this.gAdapter != null) {
                    gAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Formats the total with grouping and draws one ImageView per character into
     * layoutMyPointItems, replacing the old ones. For 12345 the text "12,345" gives the images 1,
     * 2, comma, 3, 4, 5; "0" and any other character get the zero image, and failures are
     * swallowed, so the counter may be left empty.
     */
    public void initialPoint(long points) {
        try {
            NumberFormat formatter = new DecimalFormat("###,###,###");
            String str_points = formatter.format(points);

            LinearLayout layoutMyPointItems = (LinearLayout) findViewById(R.id.layoutMyPointItems);
            layoutMyPointItems.removeAllViews();

            for (int i = 0; i < str_points.length(); i++) {
                String str_num = str_points.substring(i, i + 1);
                ImageView ivNum = new ImageView(this);
                if (str_num.equals("1")) {
                    ivNum.setImageResource(R.drawable.bz_num_1);
                } else if (str_num.equals("2")) {
                    ivNum.setImageResource(R.drawable.bz_num_2);
                } else if (str_num.equals("3")) {
                    ivNum.setImageResource(R.drawable.bz_num_3);
                } else if (str_num.equals("4")) {
                    ivNum.setImageResource(R.drawable.bz_num_4);
                } else if (str_num.equals("5")) {
                    ivNum.setImageResource(R.drawable.bz_num_5);
                } else if (str_num.equals("6")) {
                    ivNum.setImageResource(R.drawable.bz_num_6);
                } else if (str_num.equals("7")) {
                    ivNum.setImageResource(R.drawable.bz_num_7);
                } else if (str_num.equals("8")) {
                    ivNum.setImageResource(R.drawable.bz_num_8);
                } else if (str_num.equals("9")) {
                    ivNum.setImageResource(R.drawable.bz_num_9);
                } else if (str_num.equals(",")) {
                    ivNum.setImageResource(R.drawable.bz_num_comma);
                } else {
                    ivNum.setImageResource(R.drawable.bz_num_0);
                }

                layoutMyPointItems.addView(ivNum);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * True only when no search, category, minimum points, center, sponsor or place filter is set
     * and no page has been loaded yet; mode and hashtag are not checked. The initial load runnable
     * uses it to decide whether the cached first page may be shown.
     */
    private boolean get_all() {
        boolean is_all = true;

        if (!this.gCurrentFilterTextSearch.equals("")) {
            is_all = false;
        }
        if (!this.gCurrentFilterCategory.equals("")) {
            is_all = false;
        }
        if (this.gCurrentFilterPoints >= 0) {
            is_all = false;
        }
        if (!this.gCurrentFilterCenter.equals("")) {
            is_all = false;
        }
        if (!this.gCurrentFilterSponsor.equals("")) {
            is_all = false;
        }
        if (this.gCurrentFilterPlace != null && !this.gCurrentFilterPlace.equals("")) {
            is_all = false;
        }
        if (this.gSumListPerPage > 0) {
            is_all = false;
        }

        return is_all;
    }

    /**
     * Maps gTabState 1 to 4 to the free, draw, deal and all cache names; any other value returns
     * null, which callers treat as "no cache slot".
     */
    private String getCache_name() {
        String cache_name = null;
        if (gTabState == 1) {
            cache_name = "market_free";
        } else if (gTabState == 2) {
            cache_name = "market_draw";
        } else if (gTabState == 3) {
            cache_name = "market_deal";
        } else if (gTabState == 4) {
            cache_name = "market_all";
        }
        return cache_name;
    }

    /**
     * Sends one list request built from the given filters, or does nothing while a request is
     * still open. Scroll loads are dropped while the offset is 0, so scrolling cannot ask for a
     * second page before the first has been counted. isAll ends true only for an unfiltered first
     * page in ALL mode, and only then does the listener save the response as the tab's cache.
     */
    private void loadCampaign(boolean is_first_load, String TextSearch, String filter_category_id, long filter_points, String filter_center, String filter_mode, String filter_sponsor, String filter_location, String from) {
        if (gIsLoadingMore) {
            // loading is not finish
            LogUtil.LogI(LOGCAT, "loadCampaign --> can not load, because the current loading is not finish...");
        } else {
            if (is_first_load) {
                this.gSumListPerPage = 0;
            }

            // Skips the call when it comes from onScroll with gSumListPerPage still 0, so a scroll
            // during or right after a reset cannot send a duplicate first-page request.
            if (!((this.gSumListPerPage == 0) && from.equals("onScroll"))) {
                this.gIsLoadingMore = true;

                boolean isAll = true;

                String token = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
                // Each active filter appends one query parameter and marks the request as
                // filtered. With category "12" on the second page the URL ends in "&config=" + the
                // mode + "&cat=12&$skip=25", and isAll is false.
                String url = LibConst.API_URL_BUZZEBEES
                        + "api/campaign?token="
                        + token
                        + "&device_app_id=" + "YOUR_DEVICE_APP_ID" + "&byConfig=true";

                if (!filter_mode.equals("")) {
                    url = url + "&config=" + filter_mode;
                    // A mode other than LIST_MODE_ALL still builds a valid request, but its
                    // response is not cached.
                    if (!filter_mode.equals(LibConst.LIST_MODE_ALL)) {
                        isAll = false;
                    }
                } else {
                    url = url + "&config=" + LibConst.LIST_MODE_ALL;
                }

                if (!TextSearch.equals("")) {
                    url = url + "&q=" + TextSearch;
                    isAll = false;
                }

                if (!filter_category_id.equals("")) {
                    url = url + "&cat=" + filter_category_id;
                    isAll = false;
                }

                if (filter_points >= 0) {
                    url = url + "&min_point=" + filter_points;
                    isAll = false;
                }

                if (!filter_center.equals("")) {
                    url = url + "&center=" + filter_center;
                    isAll = false;
                }

                if (!filter_sponsor.equals("")) {
                    url = url + "&mode=" + filter_sponsor;
                    isAll = false;
                }

                if (filter_location != null && !filter_location.equals("")) {
                    url = url + "&location=" + filter_location;
                    isAll = false;
                }

                if (strHashtag != null && !strHashtag.equals("")) {
                    url = url + "&tags=" + strHashtag;
                    isAll = false;
                }

                // This one parent package always sorts by profile score, so its responses are
                // never cached.
                if (LibConst.PACKAGE_PARENT.equals("com.ptt.BlueCard")) {
                    url = url + "&sortby=profile_score";
                    isAll = false;
                }

                // Any page after the first is never cached, because the cache holds the first page
                // only.
                if (gSumListPerPage > 0) {
                    isAll = false;
                }

                this.gIsLoadingMore = true;
                if (gSumListPerPage != 0) {
                    url = url + "&$skip=" + gSumListPerPage;
                }

                // the token is masked in the log
                LogUtil.LogI(LOGCAT, "url " + url.replace("token=" + token, "token=***"));

                long startTime = new Date().getTime();

                // The start time travels with the listener so the elapsed load time can be sent to
                // analytics when the response arrives.
                HttpCall.RQ_GET(url, new GetCampaignListener(isAll, startTime), null);
            }
        }
    }

    /**
     * Parses the array on the UI thread, so it works from whichever thread delivers the response.
     * It adds 25 to the offset for any non-empty page, even one with fewer items; for example a
     * page of 10 still moves $skip from 0 to 25. It appends the campaigns, sets the footer and
     * calls setCampaignUI. On a parse failure it only logs, so gIsLoadingMore stays set until the
     * delayed runnable in GetCampaignListener clears it.
     */
    private void ProcessJsonCampaign(final String response_text) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONArray jsonArray = new JSONArray(response_text);

                    if (gCampaignViews == null) {
                        gCampaignViews = new ArrayList<Campaign>();
                    }

                    if (jsonArray.length() > 0) {
                        gSumListPerPage = gSumListPerPage + gListPerPage;
                    }

                    // One item or none marks the end of the data, which stops further scroll
                    // loads.
                    if (jsonArray.length() > 1) {
                        gIsHasData = true;
                    } else {
                        gIsHasData = false;
                    }

                    if (gCampaignViews != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                final JSONObject json_campaign = jsonArray.getJSONObject(i);
                                // A campaign that fails to parse is logged and skipped; the rest
                                // of the page is still added.
                                gCampaignViews.add(new Campaign(json_campaign));
                            } catch (JSONException e) {
                                LogUtil.LogI("buzzebees.markets", "(GetCampaignListener|onComplete|for|JSONException):" + e.getMessage());
                            }
                        }

                    }

                    int count_item = jsonArray.length();
                    // The footer stays visible only when a full page of 25 arrived, meaning more
                    // may follow; 24 or fewer hide it.
                    if (count_item == 0 || count_item < gListPerPage) {
                        gContentFooter.setVisibility(View.INVISIBLE);
                    } else {
                        gContentFooter.setVisibility(View.VISIBLE);
                    }

                    setCampaignUI();
                } catch (Exception ex) {
                    LogUtil.LogI("buzzebees.markets", "(GetCampaignListener|onComplete|Exception):" + ex.getMessage());
                    runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Creates the adapter on the first non-empty result. If the list is still empty, the grid gets
     * no adapter and gAdapter is reset to null, so the next call tries again. Later calls only
     * notify the adapter. In both cases it ends the open request by clearing gIsLoadingMore.
     */
    private void setCampaignUI() {
        if (gGridCampaign != null) {
            if (gAdapter == null) {
                gAdapter = new MarketPlace3Adapter(getApplicationContext());
                if ((gCampaignViews != null) && (gCampaignViews.size() > 0)) {
                    gGridCampaign.setAdapter(gAdapter);
                } else {
                    gGridCampaign.setAdapter(null);
                    gAdapter = null;
                }
            } else {
                gAdapter.notifyDataSetChanged();
                gGridCampaign.refreshDrawableState();
            }

            gIsLoadingMore = false;
        }
    }

    /**
     * Opens the shopping cart web page with the buy-point token and a return URL; the View
     * parameter fits an android:onClick handler.
     */
    public void doBasket(View v) {
        String url = LibConst.API_URL_BUZZEBEES
                + "payment/ShoppingCart.aspx?token="
                + LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext());
        url = url + "&return_url=bzbs_buy_return_url&header=true";
        Intent intent;
        intent = new Intent(getApplicationContext(), WebViewBuyPointActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void doBack(View v) {
        finish();
    }

    /**
     * Reloads the first page with the current filters, then ends the pull-to-refresh animation one
     * second later unless teardown has begun.
     */
    public void doRefresh() {
        LogUtil.LogI(LOGCAT, "doRefresh");
        loadCampaign(true, gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace, "");
        gGridCampaign.postDelayed(gRunnable3 = new Runnable() {
            public void run() {
                if (!booleanCancelRunnable) {
                    gGridCampaign.onRefreshComplete();
                }
            }
        }, 1 * 1000);
    }

    /**
     * Posts the toast through mHandler, so it may be called from a network callback thread; after
     * onDestroy nulls the handler it returns without showing anything.
     */
    public void showToast(final String msg) {
        if (mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(MarketPlaceList3Activity.this, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Highlights only the "Free" type row, switches to LIST_MODE_FREE, clears the category, resets
     * paging and the list, then loads the first page; the footer is shown at once as a loading
     * indicator and ProcessJsonCampaign hides it again when a short page arrives.
     */
    public void doFilterFree() {
        ListView listFilter = (ListView) findViewById(R.id.listFilter);
        MarketFilterAdapter adapter = (MarketFilterAdapter) listFilter.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.data.size(); i++) {
                CampaignCategory objCampaignCategory = adapter.data.get(i);
                objCampaignCategory.IsSelected = false;
                if (objCampaignCategory.Mode.equals("type")) {
                    if (objCampaignCategory.Name.equals("Free")) {
                        objCampaignCategory.IsSelected = true;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        gCurrentFilterMode = LibConst.LIST_MODE_FREE;
        gCurrentFilterCategory = "";

        this.gSumListPerPage = 0;
        gCampaignViews = new ArrayList<Campaign>();

        loadCampaign(true, gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace, "");

        gContentFooter.setVisibility(View.VISIBLE);
    }

    /**
     * Same sequence as doFilterFree for LIST_MODE_DRAW; the row check looks for a "type" row named
     * "Draw", and when no such row exists no row is highlighted.
     */
    public void doFilterDraw() {
        ListView listFilter = (ListView) findViewById(R.id.listFilter);
        MarketFilterAdapter adapter = (MarketFilterAdapter) listFilter.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.data.size(); i++) {
                CampaignCategory objCampaignCategory = adapter.data.get(i);
                objCampaignCategory.IsSelected = false;
                if (objCampaignCategory.Mode.equals("type")) {
                    if (objCampaignCategory.Name.equals("Draw")) {
                        objCampaignCategory.IsSelected = true;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        gCurrentFilterMode = LibConst.LIST_MODE_DRAW;
        gCurrentFilterCategory = "";

        this.gSumListPerPage = 0;
        gCampaignViews = new ArrayList<Campaign>();

        loadCampaign(true, gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace, "");

        gContentFooter.setVisibility(View.VISIBLE);
    }

    /**
     * Same sequence as doFilterFree, selecting the "Deal" type row and LIST_MODE_DEAL.
     */
    public void doFilterDeal() {
        ListView listFilter = (ListView) findViewById(R.id.listFilter);
        MarketFilterAdapter adapter = (MarketFilterAdapter) listFilter.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.data.size(); i++) {
                CampaignCategory objCampaignCategory = adapter.data.get(i);
                objCampaignCategory.IsSelected = false;
                if (objCampaignCategory.Mode.equals("type")) {
                    if (objCampaignCategory.Name.equals("Deal")) {
                        objCampaignCategory.IsSelected = true;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        gCurrentFilterMode = LibConst.LIST_MODE_DEAL;
        gCurrentFilterCategory = "";

        this.gSumListPerPage = 0;
        gCampaignViews = new ArrayList<Campaign>();

        LogUtil.LogI(LOGCAT, "doFilterDeal");

        loadCampaign(true, gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace, "");

        gContentFooter.setVisibility(View.VISIBLE);
    }

    /**
     * Same sequence as doFilterFree, selecting the "All" type row and LIST_MODE_ALL; with no other
     * filter set, the response from this call is the one that gets cached.
     */
    public void doFilterAll() {
        ListView listFilter = (ListView) findViewById(R.id.listFilter);
        MarketFilterAdapter adapter = (MarketFilterAdapter) listFilter.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.data.size(); i++) {
                CampaignCategory objCampaignCategory = adapter.data.get(i);
                objCampaignCategory.IsSelected = false;
                if (objCampaignCategory.Mode.equals("type")) {
                    if (objCampaignCategory.Name.equals("All")) {
                        objCampaignCategory.IsSelected = true;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        gCurrentFilterMode = LibConst.LIST_MODE_ALL;
        gCurrentFilterCategory = "";

        this.gSumListPerPage = 0;
        gCampaignViews = new ArrayList<Campaign>();

        LogUtil.LogI(LOGCAT, "doFilterAll |gCurrentFilterTextSearch " + gCurrentFilterTextSearch);

        loadCampaign(true, gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace, "");

        gContentFooter.setVisibility(View.VISIBLE);
    }

    /**
     * Highlights the "cat" row whose Cat equals the argument and sets the category filter, keeping
     * LIST_MODE_ALL as the mode; when auto_focus_cat is true the list scrolls to that row. If
     * nothing matches, selected_item stays 0 and the list scrolls to the top row, though no row is
     * highlighted.
     */
    public void doFilterCat(String cat, boolean auto_focus_cat) {
        ListView listFilter = (ListView) findViewById(R.id.listFilter);
        MarketFilterAdapter adapter = (MarketFilterAdapter) listFilter.getAdapter();
        if (adapter != null) {
            int selected_item = 0;

            for (int i = 0; i < adapter.data.size(); i++) {
                CampaignCategory objCampaignCategory = adapter.data.get(i);
                objCampaignCategory.IsSelected = false;
                if (objCampaignCategory.Mode.equals("cat")) {
                    if (objCampaignCategory.Cat.equals(cat)) {
                        objCampaignCategory.IsSelected = true;
                        selected_item = i;
                    }
                }
            }
            adapter.notifyDataSetChanged();

            if (auto_focus_cat == true) {
                listFilter.setSelection(selected_item);
            }
        }

        gCurrentFilterMode = LibConst.LIST_MODE_ALL;
        gCurrentFilterCategory = cat;

        this.gSumListPerPage = 0;
        gCampaignViews = new ArrayList<Campaign>();

        LogUtil.LogI(LOGCAT, "doFilterAll |gCurrentFilterTextSearch " + gCurrentFilterTextSearch);

        loadCampaign(true, gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace, "");

        gContentFooter.setVisibility(View.VISIBLE);
    }

    public void UpdatePoint(long points) {
        LogUtil.LogI(LOGCAT, "public void UpdatePoint(" + points + ") {");
    }

    public void playPointsAndBadge() {
        LogUtil.LogI(LOGCAT, "private void playPointsAndBadge() {");
    }

    /**
     * Builds the filter rows from the cached category JSON at once when there is one, applies an
     * intent "cat" filter with scrolling, then always asks the server for fresh categories.
     */
    private void loadCampaignCategoryFromCache() {
        String catch_category = LocalFileHelper.readCatchFromSD("category_buzzebees_lib", getApplicationContext());
        if (!catch_category.equals("")) {
            ProcessJsonCampaignCategory(catch_category);

            String param_cat = getIntent().getStringExtra("cat");
            if (param_cat != null && !param_cat.equals("")) {
                doFilterCat(param_cat, true);
            }

            loadCampaignCategory(true);
        } else {
            loadCampaignCategory(true);
        }
    }

    private void loadCampaignCategory(boolean is_filter_cat) {
        // The device locale is sent so the server can return category names in the user's
        // language.
        String url = LibConst.API_URL_BUZZEBEES + "api/campaigncat/full_menu_ads?device_locale=" + LibUserLogin.GetLocale(getApplicationContext());

        LogUtil.LogI(LOGCAT, "(loadCampaignCategory)url=" + url);

        BuzzbeesRestClient.get(url, null, new GetCampaignCategoryListener(is_filter_cat));
    }

    /**
     * Applies a category response only when it differs from the cached text; the flag decides
     * whether an intent "cat" filter is applied again after the rows are rebuilt.
     */
    private class GetCampaignCategoryListener extends AsyncHttpResponseHandler {
        boolean gIsFilterCat = false;

        public GetCampaignCategoryListener(boolean is_filter_cat) {
            gIsFilterCat = is_filter_cat;
        }

        public void onSuccess(final int response_code, final String response_text) {
            LogUtil.LogI(LOGCAT, "(GetCampaignCategoryListener|onComplete)response={" + response_code + "}:" + response_text);

            if (response_code == 200) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        String catch_category = LocalFileHelper.readCatchFromSD("category_buzzebees_lib", getApplicationContext());
                        boolean needRefresh;
                        if (catch_category != null) {
                            // An unchanged response skips rebuilding the rows, so the filter
                            // selection and list position already on screen stay as they are.
                            needRefresh = catch_category.equals(response_text) ? false : true;
                        } else {
                            needRefresh = true;
                        }

                        if (needRefresh) {
                            ProcessJsonCampaignCategory(response_text);

                            // The text is saved only after the rows are built from it, so the next
                            // launch can show the same rows from the cache.
                            LocalFileHelper.saveCatchToSD("category_buzzebees_lib", response_text, getApplicationContext());

                            if (gIsFilterCat == true) {
                                String param_cat = getIntent().getStringExtra("cat");
                                if (param_cat != null && !param_cat.equals("")) {
                                    // Reapplied without scrolling, because the rows were just
                                    // replaced and the earlier selection was lost with the old
                                    // adapter.
                                    doFilterCat(param_cat, false);
                                }
                            }
                        }
                    }
                });
            }
        }

        public void onFailure(Throwable error, String content) {
            error.printStackTrace();
            // Failures are passed on with code -500, which the 200 check in onSuccess ignores, so
            // only the log line and stack trace remain.
            onSuccess(-500, content);
        }
    }

    /**
     * Turns the menu JSON into filter rows: three fixed type rows, All, Free and Deal, followed by
     * one row per subitem of the "cat" entry. The list's adapter is replaced only when at least
     * one row was built, and the list scrolls to the selected row.
     */
    private void ProcessJsonCampaignCategory(String response_text) {
        try {
            JSONArray jsonArray = new JSONArray(response_text);
            ArrayList<CampaignCategory> campaignCategories = new ArrayList<CampaignCategory>();

            int selected_index = -1;

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject json_category = jsonArray.getJSONObject(i);

                    // only the "cat" menu entry is turned into filter rows
                    if (JsonUtil.getString(json_category, "id") == null
                            || JsonUtil.getString(json_category, "id").toLowerCase().toString().equals("all")
                            || JsonUtil.getString(json_category, "id").toLowerCase().toString().equals("sponsor")
                            || JsonUtil.getString(json_category, "id").toLowerCase().toString().equals("free_ads")
                            || JsonUtil.getString(json_category, "id").toLowerCase().toString().equals("draw")
                            || JsonUtil.getString(json_category, "id").toLowerCase().toString().equals("deal")
                            || !JsonUtil.getString(json_category, "id").toLowerCase().toString().equals("cat")
                            ) {
                    } else {
                        // The array is read before any fixed row is added, so a "cat" entry
                        // without subitems throws here and adds no rows at all.
                        JSONArray jsonArrayCat = json_category.getJSONArray("subitems");

                        CampaignCategory category_all = new CampaignCategory();
                        category_all.Name = "All";
                        category_all.Mode = "type";
                        // All is preselected at index 0 only when the screen was opened without a
                        // "cat" extra.
                        String param_cat = getIntent().getStringExtra("cat");
                        if (param_cat != null && !param_cat.equals("")) {
                            category_all.IsSelected = false;
                        } else {
                            category_all.IsSelected = true;
                            selected_index = 0;
                        }
                        campaignCategories.add(category_all);

                        CampaignCategory category_free = new CampaignCategory();
                        category_free.Name = "Free";
                        category_free.Mode = "type";
                        campaignCategories.add(category_free);

                        CampaignCategory category_deal = new CampaignCategory();
                        category_deal.Name = "Deal";
                        category_deal.Mode = "type";
                        campaignCategories.add(category_deal);

                        int j = 0;
                        try {
                            for (j = 0; j < jsonArrayCat.length(); j++) {
                                JSONObject json_subitems = jsonArrayCat.getJSONObject(j);

                                CampaignCategory category = new CampaignCategory();
                                category.ID = JsonUtil.getString(json_subitems, "id");
                                category.Name = JsonUtil.getString(json_subitems, "name");
                                category.Mode = JsonUtil.getString(json_subitems, "mode");
                                category.Cat = JsonUtil.getString(json_subitems, "cat");
                                category.Count = JsonUtil.getInt(json_subitems, "count");

                                if (param_cat != null && !param_cat.equals("")) {
                                    if (category.Cat.equals(param_cat)) {
                                        category_all.IsSelected = true;
                                        // Three fixed rows come before the subitems, so subitem j
                                        // sits at list index j + 3; the fifth subitem (j = 4) is
                                        // index 7.
                                        selected_index = (j + 3);
                                    } else {
                                        category_all.IsSelected = false;
                                    }
                                } else {
                                    category_all.IsSelected = false;
                                }

                                campaignCategories.add(category);
                            }
                        } catch (Exception e) {
                            LogUtil.LogI(LOGCAT, "(CATCH)json.toString(2): " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    LogUtil.LogI(LOGCAT, "(GetCampaignCategoryListener|onComplete|for|JSONException):" + e.getMessage());
                }
            }

            if (campaignCategories.size() > 0) {
                ListView listFilter = (ListView) findViewById(R.id.listFilter);
                listFilter.setAdapter(new MarketFilterAdapter(campaignCategories));
                if (selected_index >= 0) {
                    listFilter.setSelection(selected_index);
                }
            }
        } catch (Exception e) {
            LogUtil.LogI(LOGCAT, "(GetCampaignCategoryListener|onComplete|Exception):" + e.getMessage());
        }
    }

    /**
     * Backs the filter list with a list of CampaignCategory that the filter methods reach through
     * the data field and change in place before calling notifyDataSetChanged.
     */
    class MarketFilterAdapter extends BaseAdapter {
        private ArrayList<CampaignCategory> data = new ArrayList<CampaignCategory>();

        public MarketFilterAdapter(ArrayList<CampaignCategory> d) {
            data = d;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CampaignCategory objCampaignCategory = data.get(position);

            ViewHolderMarketFilterRow holder = null;
            // Reuses the row's view holder when a recycled view carries one and inflates a new row
            // otherwise.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolderMarketFilterRow) convertView.getTag();
            } else {
                LayoutInflater inflater = MarketPlaceList3Activity.this.getLayoutInflater();
                convertView = inflater.inflate(R.layout.bz_market_filter_row, parent, false);
                holder = new ViewHolderMarketFilterRow();
                holder.layoutFilterRoot = (LinearLayout) convertView.findViewById(R.id.layoutFilterRoot);
                holder.ivFilterImage = (ImageView) convertView.findViewById(R.id.ivFilterImage);
                holder.tvFilterName = (TextView) convertView.findViewById(R.id.tvFilterName);
                convertView.setTag(holder);
            }

            FontUtil.SetFontDefault(holder.tvFilterName, getApplicationContext(), -1, 0);

            // Type rows use bundled icons and category rows load a remote icon; in both cases the
            // selected row gets the theme color and the others have their background cleared, so
            // recycled rows do not keep an old highlight.
            if (objCampaignCategory.Mode.equals("type")) {
                if (objCampaignCategory.Name.equals("All")) {
                    holder.ivFilterImage.setImageResource(R.drawable.bz_down_all_icon);
                    if (objCampaignCategory.IsSelected) {
                        holder.layoutFilterRoot.setBackgroundColor(LibConst.COLOR_THEME_DEFAULT);
                    } else {
                        holder.layoutFilterRoot.setBackground(null);
                    }
                } else if (objCampaignCategory.Name.equals("Free")) {
                    holder.ivFilterImage.setImageResource(R.drawable.bz_down_free_icon);
                    if (objCampaignCategory.IsSelected) {
                        holder.layoutFilterRoot.setBackgroundColor(LibConst.COLOR_THEME_DEFAULT);
                    } else {
                        holder.layoutFilterRoot.setBackground(null);
                    }
                } else if (objCampaignCategory.Name.equals("Deal")) {
                    holder.ivFilterImage.setImageResource(R.drawable.bz_down_deal_icon);
                    if (objCampaignCategory.IsSelected) {
                        holder.layoutFilterRoot.setBackgroundColor(LibConst.COLOR_THEME_DEFAULT);
                    } else {
                        holder.layoutFilterRoot.setBackground(null);
                    }
                } else {
                    holder.ivFilterImage.setImageResource(R.drawable.t1_1);
                    holder.layoutFilterRoot.setBackground(null);
                }
            } else {
                // The icon URL is built from the category's Cat value with an "_inactive/picture"
                // suffix.
                String cat_img_url = LibConst.API_URL_BUZZEBEES + "api/campaigncat/" + objCampaignCategory.Cat + "_inactive/picture";
                mImageFetcher.loadImage(cat_img_url, holder.ivFilterImage, null, R.drawable.t1_1, true);

                if (objCampaignCategory.IsSelected) {
                    holder.layoutFilterRoot.setBackgroundColor(LibConst.COLOR_THEME_DEFAULT);
                } else {
                    holder.layoutFilterRoot.setBackground(null);
                }

            }

            // The three fixed rows show localized labels instead of their internal Names; each
            // time a row is bound, an analytics view event is sent, so scrolling sends it again.
            if (objCampaignCategory.Name.equals("All")) {
                holder.tvFilterName.setText(getString(R.string.market_all));
                mGaTracker.sendEvent("Marketplace", "View BZB Category", "All", (long) 1);
            } else if (objCampaignCategory.Name.equals("Free")) {
                holder.tvFilterName.setText(getString(R.string.market_free));
                mGaTracker.sendEvent("Marketplace", "View BZB Category", "Free", (long) 1);
            } else if (objCampaignCategory.Name.equals("Deal")) {
                holder.tvFilterName.setText(getString(R.string.market_deal));
                mGaTracker.sendEvent("Marketplace", "View BZB Category", "Deal", (long) 1);
            } else {
                holder.tvFilterName.setText(objCampaignCategory.Name);
                mGaTracker.sendEvent("Marketplace", "View BZB Category", objCampaignCategory.Cat + "|" + objCampaignCategory.Name, (long) 1);
            }

            return convertView;
        }

        class ViewHolderMarketFilterRow {
            public LinearLayout layoutFilterRoot;
            public ImageView ivFilterImage;
            public TextView tvFilterName;
        }
    }

    /**
     * Handles the campaign list response: it reports the load time, passes a 200 body to
     * ProcessJsonCampaign and caches it when the request was unfiltered, and for any other code
     * sends an exception report and shows a toast.
     */
    private class GetCampaignListener extends HttpRQListener {
        private boolean gIsAll = false;
        private long gStartTime;

        public GetCampaignListener(boolean pIsAll, long startTime) {
            gIsAll = pIsAll;
            gStartTime = startTime;
        }

        public void onComplete(final int response_code, final String response_text, Object state) {
            LogUtil.LogI(LOGCAT, "GetCampaignListener|onComplete|response_code " + response_code + " | response_text " + response_text);

            try {
                String label = getCache_name();
                if (label == null) {
                    // When no cache slot applies, for example when gTabState is 0, the timing
                    // label falls back to "market_all"; the save below is skipped in that case.
                    label = "market_all";
                }

                long endTime = new Date().getTime();
                long spentTime = endTime - gStartTime;
                // The label joins the cache name and the response code, for example
                // "market_all:200".
                mGaTracker.sendTiming("list_bzbs", spentTime, "load", label + ":" + response_code);
            } catch (Exception ex) {
            }

            if (response_code == 200) {
                ProcessJsonCampaign(response_text);

                if (gIsAll) {
                    String name = getCache_name();
                    if (name != null) {
                        LocalFileHelper.saveCatchToSD(name, response_text, getApplicationContext());
                    }
                }
            } else {
                try {
                    mGaTracker.sendException("BzBs|MarketPlaceList3Activity|GetCampaignListener|" + response_code, false);
                } catch (Exception ex) {
                }

                String err_message = "Error while load campaign...";
                showToast(err_message);
            }

            // One second later the pull-to-refresh animation ends and gIsLoadingMore is cleared;
            // this also releases the loading flag after error responses, which never reach
            // setCampaignUI.
            if (gGridCampaign != null) {
                gGridCampaign.postDelayed(gRunnable2 = new Runnable() {

                    public void run() {
                        if (!booleanCancelRunnable) {
                            if (gGridCampaign != null) {
                                gGridCampaign.onRefreshComplete();
                            }
                            gIsLoadingMore = false;
                        }
                    }

                }, 1 * 1000);

            }
        }
    }


    /**
     * Renders one campaign per grid cell, reading gCampaignViews directly rather than holding its
     * own copy.
     */
    private class MarketPlace3Adapter extends BaseAdapter {
        private LayoutInflater gInflater;
        private NumberFormat formatter = new DecimalFormat("###,###,###");
        private NumberFormat formatterHasDigi = new DecimalFormat("###,###,###.##");

        public MarketPlace3Adapter(Context context) {
            gInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return gCampaignViews.size();
        }

        public Campaign getItem(int position) {
            return gCampaignViews.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Campaign campaign = null;
            try {
                // The cell binds a clone of the campaign; if cloning fails, campaign stays null,
                // and the cell is returned without any data bound to it.
                campaign = (Campaign) gCampaignViews.get(position).clone();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ViewHolderMarketPlaceRow holder = null;
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolderMarketPlaceRow) convertView.getTag();
            } else {
                convertView = gInflater.inflate(R.layout.bz_market_place_list3_row, null);
                holder = new ViewHolderMarketPlaceRow();
                holder.imgCampaign = (ImageView) convertView.findViewById(R.id.imgCampaign);
                holder.tvCaption = (TextView) convertView.findViewById(R.id.tvCaption);
                holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
                holder.tvPoint = (TextView) convertView.findViewById(R.id.tvPoint);
                holder.tvPriceFull = (TextView) convertView.findViewById(R.id.tvPriceFull);
                holder.imgRibbon = (ImageView) convertView.findViewById(R.id.imgRibbon);
                holder.layoutAction = (RelativeLayout) convertView.findViewById(R.id.layoutAction);
                holder.tvAction = (TextView) convertView.findViewById(R.id.tvAction);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
                holder.imgCardPtt = (ImageView) convertView.findViewById(R.id.imgCardPtt);
                holder.layoutPointPttBzBs = (LinearLayout) convertView.findViewById(R.id.layoutPointPttBzBs);
                holder.tvPointPttBzBs = (TextView) convertView.findViewById(R.id.tvPointPttBzBs);

                convertView.setTag(holder);
            }

            if (campaign != null) {
                FontUtil.SetFontDefault(holder.tvCaption, MarketPlaceList3Activity.this.getApplicationContext());
                FontUtil.SetFontDefault(holder.tvType, MarketPlaceList3Activity.this.getApplicationContext(), 0, 1);
                FontUtil.SetFontDefault(holder.tvPrice, MarketPlaceList3Activity.this.getApplicationContext(), 0, 1);
                FontUtil.SetFontDefault(holder.tvPoint, MarketPlaceList3Activity.this.getApplicationContext(), -2, 0);
                FontUtil.SetFontDefault(holder.tvPriceFull, MarketPlaceList3Activity.this.getApplicationContext(), -2, 0);
                FontUtil.SetFontDefault(holder.tvAction, MarketPlaceList3Activity.this.getApplicationContext(), -3, 0);
                FontUtil.SetFontDefault(holder.tvStatus, MarketPlaceList3Activity.this.getApplicationContext(), -2, 0);

                // For one parent package the card image and the struck-through point line are
                // shown and the status text is hidden; the other packages get the reverse.
                if (LibConst.PACKAGE_PARENT.equals("com.ptt.BlueCard")) {
                    holder.imgCardPtt.setVisibility(View.VISIBLE);
                    holder.layoutPointPttBzBs.setVisibility(View.VISIBLE);
                    holder.tvStatus.setVisibility(View.GONE);
                } else {
                    holder.imgCardPtt.setVisibility(View.GONE);
                    holder.layoutPointPttBzBs.setVisibility(View.GONE);
                    holder.tvStatus.setVisibility(View.VISIBLE);
                }

                // Type codes choose the label: "0" draw, "1" free, "5" and "6" earn, "8" earn or
                // free depending on PointType, "2" and "3" a discount percentage with no decimals
                // (a Discount of "30" shows "30% OFF"), and anything else an empty label.
                if (campaign.Type.equals("0")) {
                    holder.tvType.setText(getString(R.string.campaign_list_type_draw));
                    holder.tvType.setTextColor(Color.rgb(0xdd, 0x59, 0x2b));
                } else if (campaign.Type.equals("1")) {
                    holder.tvType.setText(getString(R.string.campaign_list_type_free));
                    holder.tvType.setTextColor(Color.rgb(0xdd, 0x59, 0x2b));
                } else if (campaign.Type.equals("5") || campaign.Type.equals("6")) {
                    holder.tvType.setText(getString(R.string.campaign_list_type_earn));
                    holder.tvType.setTextColor(Color.rgb(0xff, 0xae, 0x0e));
                } else if (campaign.Type.equals("8")) {
                    if (campaign.PointType.equals("get")) {
                        holder.tvType.setText(getString(R.string.campaign_list_type_earn));
                        holder.tvType.setTextColor(Color.rgb(0xff, 0xae, 0x0e));
                    } else {
                        holder.tvType.setText(getString(R.string.campaign_list_type_free));
                        holder.tvType.setTextColor(Color.rgb(0xdd, 0x59, 0x2b));
                    }
                } else if (campaign.Type.equals("2")) {
                    holder.tvType.setText(formatter.format(BBUtil.roundMyData(BBUtil.CTypeDouble(campaign.Discount), 5)) + "% OFF");
                    holder.tvType.setTextColor(Color.rgb(0x80, 0x03, 0x0d));
                } else if (campaign.Type.equals("3")) {
                    holder.tvType.setText(formatter.format(BBUtil.roundMyData(BBUtil.CTypeDouble(campaign.Discount), 5)) + "% OFF");
                    holder.tvType.setTextColor(Color.rgb(0x80, 0x03, 0x0d));
                } else {
                    holder.tvType.setText("");
                    holder.tvType.setTextColor(Color.rgb(0xdd, 0x59, 0x2b));
                }

                // A "0" is prefixed before conversion, so an empty PointPerUnit is converted from
                // the string "0", and "150" becomes "0150", which is still 150.
                double point_per_unit = BBUtil.CTypeDouble("0" + campaign.PointPerUnit);
                if (LibConst.PACKAGE_PARENT.equals("com.ptt.BlueCard")) {
                    // Three times the unit points are shown struck through; 2.5 gives "7.5" with
                    // the plural word, while 0.3 gives "0.9" with the singular.
                    double pointPttBzBs = point_per_unit * 3;
                    if (pointPttBzBs <= 1) {
                        holder.tvPointPttBzBs.setText(formatterHasDigi.format(pointPttBzBs) + " " + getString(R.string.market_point));
                    } else {
                        holder.tvPointPttBzBs.setText(formatterHasDigi.format(pointPttBzBs) + " " + getString(R.string.market_points));
                    }
                    holder.tvPointPttBzBs.setPaintFlags(holder.tvPointPttBzBs.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                // Earn types show the plain point amount on an orange action bar; spend types
                // prefix the "use" text, and their bar color depends on the parent package.
                if (campaign.Type.equals("5") || campaign.Type.equals("6")) {
                    if (point_per_unit <= 1) {
                        holder.tvPoint.setText(formatterHasDigi.format(point_per_unit) + " " + getString(R.string.market_point));
                    } else {
                        holder.tvPoint.setText(formatterHasDigi.format(point_per_unit) + " " + getString(R.string.market_points));
                    }
                    holder.layoutAction.setBackgroundColor(Color.rgb(0xff, 0xae, 0x0e));
                } else if (campaign.Type.equals("8")) {
                    if (campaign.PointType.equals("get")) {
                        if (point_per_unit <= 1) {
                            holder.tvPoint.setText(formatterHasDigi.format(point_per_unit) + " " + getString(R.string.market_point));
                        } else {
                            holder.tvPoint.setText(formatterHasDigi.format(point_per_unit) + " " + getString(R.string.market_points));
                        }
                        holder.layoutAction.setBackgroundColor(Color.rgb(0xff, 0xae, 0x0e));
                    } else {
                        if (point_per_unit <= 1) {
                            holder.tvPoint.setText(getString(R.string.market_use) + " " + formatterHasDigi.format(point_per_unit) + " " + getString(R.string.market_point));
                        } else {
                            holder.tvPoint.setText(getString(R.string.market_use) + " " + formatterHasDigi.format(point_per_unit) + " " + getString(R.string.market_points));
                        }
                        if (LibConst.PACKAGE_PARENT.equals("com.samsung.privilege")) {
                            holder.layoutAction.setBackgroundColor(Color.rgb(0x02, 0x92, 0xca));
                        } else if (LibConst.PACKAGE_PARENT.equals("com.ic.bzbs.aisprivilege")) {
                            holder.layoutAction.setBackgroundColor(Color.rgb(0xac, 0xc3, 0x2b));
                        } else {
                            holder.layoutAction.setBackgroundColor(Color.rgb(0xdd, 0x59, 0x2b));
                        }
                    }
                } else {
                    if (point_per_unit <= 1) {
                        holder.tvPoint.setText(getString(R.string.market_use) + " " + formatterHasDigi.format(point_per_unit) + " " + getString(R.string.market_point));
                    } else {
                        holder.tvPoint.setText(getString(R.string.market_use) + " " + formatterHasDigi.format(point_per_unit) + " " + getString(R.string.market_points));
                    }
                    if (LibConst.PACKAGE_PARENT.equals("com.samsung.privilege")) {
                        holder.layoutAction.setBackgroundColor(Color.rgb(0x02, 0x92, 0xca));
                    } else if (LibConst.PACKAGE_PARENT.equals("com.ic.bzbs.aisprivilege")) {
                        holder.layoutAction.setBackgroundColor(Color.rgb(0xac, 0xc3, 0x2b));
                    } else {
                        holder.layoutAction.setBackgroundColor(Color.rgb(0xdd, 0x59, 0x2b));
                    }
                }

                // Both prices are always formatted, but they are only visible for types "2" and
                // "3"; the full price is struck through.
                holder.tvPrice.setText(formatterHasDigi.format(BBUtil.CTypeDouble(campaign.PricePerUnit)) + " " + getString(R.string.mk_detail_thb));
                holder.tvPriceFull.setText(formatterHasDigi.format(BBUtil.CTypeDouble(campaign.OriginalPrice)) + " " + getString(R.string.mk_detail_thb));

                holder.tvPriceFull.setPaintFlags(holder.tvPriceFull.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                if (campaign.Type.equals("2") || campaign.Type.equals("3")) {
                    holder.tvPrice.setVisibility(View.VISIBLE);
                    holder.tvPriceFull.setVisibility(View.VISIBLE);
                } else {
                    holder.tvPrice.setVisibility(View.GONE);
                    holder.tvPriceFull.setVisibility(View.GONE);
                }

                if (campaign.Type.equals("3")) {
                    holder.tvAction.setText(getString(R.string.campaign_list_button_add_to_cart));
                } else {
                    holder.tvAction.setText(getString(R.string.campaign_list_button_see_more));
                }

                final String campaign_id = campaign.ID;
                final String campaign_name = campaign.Name;
                final String campaign_type_final = campaign.Type;
                final String campaign_website_final = campaign.Website;
                holder.tvAction.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (campaign_type_final.equals("3")) {
                            if (campaign_website_final != null && !campaign_website_final.equals("")) {
                                try {
                                    String url = campaign_website_final;
                                    try {
                                        // A failed substitution is swallowed, and the URL keeps
                                        // its placeholders.
                                        url = url.replaceAll("<uid>", LibUserLogin.GetFacebookUID(getApplicationContext()));
                                        url = url.replaceAll("<deviceId>", (new DeviceHelper(getApplicationContext())).getDeviceId());
                                    } catch (Exception ex) {
                                    }

                                    if (!url.startsWith("https://") && !url.startsWith("http://")) {
                                        url = "http://" + url;
                                    }

                                    if (url.contains("?")) {
                                        url = url + "&token=" + LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext());
                                        url = url + "&return_url=bzbs_buy_return_url&header=true";
                                    } else {
                                        url = url + "?token=" + LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext());
                                        url = url + "&return_url=bzbs_buy_return_url&header=true";
                                    }

                                    Intent intent;
                                    intent = new Intent(getApplicationContext(), WebViewBuyPointActivity.class);
                                    intent.putExtra("url", url);
                                    startActivity(intent);

                                    mGaTracker.sendEvent("Marketplace", "Add to Cart", campaign_id + "|" + campaign_name, (long) 1);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                });

                holder.imgRibbon.setVisibility(View.GONE);

                // status
                final double intRemain = campaign.Qty;
                if (BBUtil.CTypeInteger("0" + campaign.DayRemain) > 0 && BBUtil.CTypeInteger("0" + campaign.DayRemain) < 3) {
                    holder.tvStatus.setText(getString(R.string.campaign_list_status_day_remain));
                } else if (intRemain > 0 && intRemain < 10) {
                    holder.tvStatus.setText(getString(R.string.campaign_list_status_running_out));
                } else if (campaign.DayProceed <= 3 && intRemain > 0) {
                    holder.tvStatus.setText(getString(R.string.campaign_list_status_new));
                } else {
                    holder.tvStatus.setText("");
                }

                holder.tvCaption.setText(campaign.Name);
                holder.tvCaption.setVisibility(View.VISIBLE);
                // The image view is hidden before the fetcher is given the URL, with t1_1 as the
                // fallback resource.
                holder.imgCampaign.setVisibility(View.INVISIBLE);

                mImageFetcher.loadImage(campaign.FullImageUrlLarge(), holder.imgCampaign, null, R.drawable.t1_1, false);
                try {
                    mGaTracker.sendEvent("Marketplace", "View BZB Campaign", campaign.ID + "|" + campaign.Name, (long) 1);
                } catch (Exception ex) {
                }
            }

            return convertView;
        }

        private class ViewHolderMarketPlaceRow {
            public ImageView imgCampaign;
            public TextView tvCaption;
            public TextView tvPrice;
            public TextView tvType;
            public TextView tvPoint;
            public TextView tvPriceFull;
            public ImageView imgRibbon;
            public RelativeLayout layoutAction;
            public TextView tvAction;
            public TextView tvStatus;
            public ImageView imgCardPtt;
            public LinearLayout layoutPointPttBzBs;
            public TextView tvPointPttBzBs;
        }
    }

    /**
     * Reads the point total as a plain number from a 200 response, stores it and redraws the
     * counter on the UI thread; a body that is not a number is ignored.
     */
    class GetPointsListener extends HttpRQListener {
        public void onComplete(final int response_code, final String response_text, Object state) {

            LogUtil.LogI(LOGCAT, "(GetPointsListener|onComplete)response={" + response_code + "}:" + response_text);

            if (response_code == 200) {
                try {
                    long points = Long.parseLong(response_text);
                    LibUserLogin.SetPoints(getApplicationContext(), points);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            initialPoint(LibUserLogin.GetPoints(getApplicationContext()));
                        }
                    });
                } catch (Exception ex) {
                }
            }
        }

        /**
         * Each error hook runs the base handling and then logs the message; the counter keeps its
         * last stored value.
         */
        public void onFileNotFoundException(FileNotFoundException error, Object state) {
            super.onFileNotFoundException(error, state);
            LogUtil.LogD(LOGCAT, "(onFileNotFoundException|GetPointsListener):" + error.getMessage());
        }

        public void onIOException(IOException error, Object state) {
            super.onIOException(error, state);
            LogUtil.LogD(LOGCAT, "(onIOException|GetPointsListener):" + error.getMessage());
        }

        public void onMalformedURLException(MalformedURLException error, Object state) {
            super.onMalformedURLException(error, state);
            LogUtil.LogD(LOGCAT, "(onMalformedURLException|GetPointsListener):" + error.getMessage());
        }
    }

    /**
     * Shows the tutorial overlay as a pager of four drawables, qt_bzbs1 to qt_bzbs4, looked up by
     * name, followed by one blank page; moving to the blank page hides the overlay.
     */
    private void qtMarketBzbs() {
        contentQT = (RelativeLayout) findViewById(R.id.contentQT);
        contentQT.setVisibility(View.VISIBLE);

        // Registering even a null listener marks the overlay clickable, so taps on it do not reach
        // the grid underneath.
        contentQT.setOnClickListener(null);

        LinearLayout linCircle = (LinearLayout) findViewById(R.id.linCircle);
        LinearLayout.LayoutParams params_circle = new LinearLayout.LayoutParams(GetPixelFromDips(10), GetPixelFromDips(10));
        params_circle.setMargins(GetPixelFromDips(3), GetPixelFromDips(3), GetPixelFromDips(3), GetPixelFromDips(3));

        int i;
        int numPage = 4;
        arrImg = new Integer[numPage];
        for (i = 0; i < numPage; i++) {
            String str = "qt_bzbs"+ String.valueOf(i+1);
            // getIdentifier returns 0 when no drawable has that name.
            int ResID = getResources().getIdentifier(str, "drawable", getPackageName());

            arrImg[i] = ResID;
        }

        // One dot more than there are images, matching the extra blank page the pager adds.
        final ImageView[] imgCircle = new ImageView[arrImg.length+1];
        for (i = 0; i < (arrImg.length+1); i++) {
            imgCircle[i] = new ImageView(getApplicationContext());
            imgCircle[i].setLayoutParams(params_circle);

            if (i == 0) {
                imgCircle[i].setImageResource(R.drawable.rounded_circle_selected);
            } else {
                imgCircle[i].setImageResource(R.drawable.rounded_circle);
            }

            linCircle.addView(imgCircle[i]);
        }

        ViewPager pager = (ViewPager) findViewById(R.id.vpQT);
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(new QTPagerAdapter(arrImg));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // Index arrImg.length is the blank last page, so reaching it closes the tutorial.
                if (position == arrImg.length) {
                    contentQT.setVisibility(View.GONE);
                }

                for (int i = 0; i < (arrImg.length); i++) {
                    if (i == position) {
                        imgCircle[i].setImageResource(R.drawable.rounded_circle_selected);
                    } else {
                        imgCircle[i].setImageResource(R.drawable.rounded_circle);
                    }
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Tutorial drawable ids, filled in qtMarketBzbs before the pager and its listener read them.
     */
    Integer[] arrImg;

    private class QTPagerAdapter extends PagerAdapter {
        private Integer[] arrImg;

        LayoutInflater inflater;

        QTPagerAdapter(Integer[] arrImg) {
            this.arrImg = arrImg;
            this.inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // One page more than there are images; the last page is the empty one that closes the
            // tutorial.
            return (arrImg.length + 1);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough here.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = inflater.inflate(R.layout.qt_content, container, false);

            ImageView imgGiftWelcome = (ImageView) itemView.findViewById(R.id.imgGiftWelcome);
            imgGiftWelcome.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (position < arrImg.length) {
                imgGiftWelcome.setVisibility(View.VISIBLE);
                imgGiftWelcome.setImageResource(arrImg[position]);
            } else {
                // the extra last page is empty; reaching it closes the tutorial
                imgGiftWelcome.setVisibility(View.GONE);
            }

            ((ViewPager) container).addView(itemView, 0);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);

        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager stores no state of its own for these pages.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * Rounds to the nearest pixel; 10 dp at density 1.5 gives 10 * 1.5 + 0.5 = 15.5, which
     * truncates to 15.
     */
    public int GetPixelFromDips(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Sends the point request only when a token exists and masks the token in the log; the answer
     * is handled by GetPointsListener.
     */
    private void getPoints() {
        String strTokenBuzzeBees = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
        if (strTokenBuzzeBees != null && !strTokenBuzzeBees.equals("")) {
            String url = LibConst.API_URL_BUZZEBEES
                    + "api/profile/me/point?token="
                    + strTokenBuzzeBees;
            LogUtil.LogI(LOGCAT, "getPoints=" + url.replace(strTokenBuzzeBees, "***"));

            HttpCall.RQ_GET(url, new GetPointsListener(), null);
        }
    }

}
