/*
 * Shows a paged, pull-to-refresh list of campaigns fetched as JSON from the service, filtered by
 * text, category, minimum points, center, mode, sponsor and location. loadCampaign builds and
 * sends a request. Its listener passes the body to ProcessJsonCampaign, which appends Campaign
 * objects to gCampaignViews on the UI thread and calls setCampaignUI to attach or refresh the
 * adapter. gIsLoadingMore keeps requests from overlapping, and gSumListPerPage holds the skip
 * offset for the next page. Unfiltered first pages are cached per tab, shown at start, and
 * refetched when old.
 */
package ic.buzzebeeslib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.activity.CampaignDetailAdActivity;
import ic.buzzebeeslib.activity.MarketPlaceDetail2Activity;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.control.PullToRefreshListView;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.LanguageSetting;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.async.PostEvents;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retained across configuration changes through setRetainInstance in onCreate, so its fields
 * outlive the activity. onSaveInstanceState still copies the list, filters and paging state into
 * the bundle for recreation.
 */
public class MarketPlaceListFragment extends Fragment {

    private final String LOGCAT = "buzzebees.marketlist.fragment";
    private final String LOGCATLC = LOGCAT + ".lc";
    private View mLeak;
    protected ListView gListNearBy;
    private PullToRefreshListView gListAward;
    private RelativeLayout gLayoutBuyPoint;
    private MarketPlace3Adapter gAdapter;
    /**
     * Backing list that MarketPlace3Adapter reads directly on every call. Reassigning it, as
     * refresh and the filter methods do, changes what the adapter shows at its next notify.
     */
    private ArrayList<Campaign> gCampaignViews = new ArrayList<Campaign>();
    private String gCurrentFilterTextSearch = "";
    private String gCurrentFilterCategory = "";
    /**
     * -1 means no minimum-points filter. loadCampaign and get_all treat any value of 0 or more as
     * an active filter.
     */
    private long gCurrentFilterPoints = -1;
    private String gCurrentFilterCenter = "";
    private String gCurrentFilterMode = "";
    private String gCurrentFilterSponsor = "";
    private String gCurrentFilterPlace = "";
    /**
     * Request code used for both detail screens and matched again in onActivityResult.
     */
    private int RC_MARKET_DETAIL = 10;

    /**
     * True from the start of loadCampaign until setCampaignUI runs or one second after the
     * response. While true, further loads and pull refreshes are refused.
     */
    private boolean gIsLoadingMore = false;
    /**
     * Set by ProcessJsonCampaign. It stays true only when the last response held more than one
     * item, and it gates load-more on scroll.
     */
    private boolean gIsHasData = true;
    /**
     * Set on the UI thread before a load-more thread starts and cleared by that thread after
     * loadCampaign returns. It is volatile so both threads see the change, which stops a second
     * thread from starting while one is pending.
     */
    private volatile boolean gIsLoadMoreQueued = false;
    /**
     * Page size that the offset grows by, and the item count a response must reach for the
     * load-more footer to stay.
     */
    private final int gListPerPage = 25;
    /**
     * Skip offset sent as $skip on the next request. It grows by 25 for every non-empty response,
     * whatever its length, so two pages give 50 and the third request asks for &$skip=50. Refresh
     * and the filter methods reset it to 0. Any value above 0 marks a load as not cacheable.
     */
    private int gSumListPerPage = 0;
    private Runnable gRunnable;

    /**
     * Loads campaign images through a memory cache sized in onCreate. It is paused in onPause and
     * closed in onDestroy.
     */
    private ImageFetcher mImageFetcher;
    private static final String IMAGE_CACHE_DIR = "cache_market";
    /**
     * Load-more footer. It is attached in onCreateView. ProcessJsonCampaign adds or removes it on
     * API 11 and above, and only shows or hides its content on older versions.
     */
    private View footerListView;

    private static final String LIST_STATE_KEY = "listState";
    /**
     * Scroll state saved on each scroll and in onSaveInstanceState. setCampaignUI reapplies it
     * after every data update so the list keeps its place.
     */
    private Parcelable mListState = null;
    private static final String LIST_POSITION_KEY = "listPosition";
    private int mListPosition = 0;
    private static final String ITEM_POSITION_KEY = "itemPosition";
    private int mItemPosition = 0;
    private int gScreenWidth;
    private int gScreenHeight;
    private int gDpi;
    /**
     * Static, so all instances share it. It is set from the inflater in onCreateView and used to
     * build intents, read the token and show toasts.
     */
    private static Context gContext;
    /**
     * Time in ms when the buy-point banner last slid in or out. It limits banner changes to one
     * every 2 seconds.
     */
    private long gLastTimeShowBuyPoint = 0;
    /**
     * Chooses the cache name and starting mode: 1 is free_ads, 2 draw, 3 deal and 4 all. Any other
     * value loads with the given filters and uses no cache.
     */
    private int gTabState;
    /**
     * Copied from Build.VERSION.SDK_INT in onResume. ProcessJsonCampaign uses it to choose how to
     * handle the footer.
     */
    private int gSDK_INT = 0;

    private Runnable gRunnable1;
    private Runnable gRunnable2;
    private Runnable gRunnable3;
    /**
     * Set in onDestroyView so that delayed runnables posted on the list do nothing once the view
     * is gone. onCreate resets it.
     */
    private boolean booleanCancelRunnable = false;

    /**
     * Used by showToast to post toasts. It is bound to the Looper of the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new Handler();

    public MarketPlaceListFragment() {
    }

    /**
     * Stores the tab and the starting filters. An empty string, or -1 for points, turns that
     * filter off. pFilter_location may also be null, which loadCampaign and get_all check for.
     */
    public MarketPlaceListFragment(int pTabState, String pTextSearch,
            String pFilter_category_id, long pFilter_points, String pFilter_center,
            String pFilter_mode, String pFilter_sponsor, String pFilter_location) {

        gTabState = pTabState;
        gCurrentFilterTextSearch = pTextSearch;
        gCurrentFilterCategory = pFilter_category_id;
        gCurrentFilterPoints = pFilter_points;
        gCurrentFilterCenter = pFilter_center;
        gCurrentFilterMode = pFilter_mode;
        gCurrentFilterSponsor = pFilter_sponsor;
        gCurrentFilterPlace = pFilter_location;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        booleanCancelRunnable = false;
        // Keeps this instance across configuration changes, so onCreate and the image fetcher
        // setup below do not run again on rotation.
        setRetainInstance(true);
        LanguageSetting.SetLanguage(getActivity().getApplicationContext());

        ImageCache.ImageCacheParams cacheParams;

        // dpi
        DisplayMetrics m = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(m);

        // screen height and width, used for the max size when loading images
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        gScreenHeight = displayMetrics.heightPixels;
        gScreenWidth = displayMetrics.widthPixels;
        cacheParams = new ImageCache.ImageCacheParams(getActivity()
                .getApplicationContext(), IMAGE_CACHE_DIR);
        // a quarter of the memory for the cache
        cacheParams.setMemCacheSizePercent(getActivity()
                .getApplicationContext(), 0.25f);
        // half of the longest side is used to resize the images
        int longest = (gScreenHeight > gScreenWidth ? gScreenHeight : gScreenWidth) / 2;
        // Worked example: a 1080x1920 screen gives longest = 1920 / 2 = 960, which is the size
        // handed to ImageFetcher for decoding.
        mImageFetcher = new ImageFetcher(getActivity().getApplicationContext(), longest);
        mImageFetcher.setLoadingImage(R.drawable.t1_1); // place holder
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the static gContext first, so the listeners and the token lookup in
        // loadCampaign have a context before any load runs.
        gContext = inflater.getContext();
        mLeak = inflater.inflate(R.layout.bz_market_place_fragment_list, container, false);
        gListAward = (PullToRefreshListView) mLeak.findViewById(R.id.pull_refresh_list);
        gLayoutBuyPoint = (RelativeLayout) mLeak.findViewById(R.id.layoutBuyPoint);
        // intial footer
        footerListView = getActivity().getLayoutInflater().inflate(R.layout.bz_list_footer, null);
        // Adding Load More button to lisview at bottom
        try {
            // The footer is added only when the list has none yet. Any exception from adding it is
            // swallowed, leaving the list without the footer.
            if (gListAward.getFooterViewsCount() == 0) {
                gListAward.addFooterView(footerListView);
            }
        } catch (Exception ex) {

        }
        return mLeak;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A bundle is present after recreation. restoreInstanceState refills the list, filters and
        // offset, and the delayed start task below then redraws instead of refetching.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        gListAward.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                LogUtil.LogI(LOGCAT, "gListAward:onRefresh");
                // A pull while a page is loading is refused, as loadCampaign refuses it, and keeps
                // the list; the pending response ends the spinner.
                if (gIsLoadingMore) {
                    return;
                }
                // A pull starts over. The offset goes to 0 and a fresh empty list replaces the old
                // one before the notify, so the rows clear until the reload arrives.
                gSumListPerPage = 0;
                gCampaignViews = new ArrayList<Campaign>();
                if (gAdapter != null) {
                    gAdapter.notifyDataSetChanged();
                }
                loadCampaign(gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints,
                        gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor,
                        gCurrentFilterPlace);
            }
        });

        gListAward.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                if (getActivity() != null) {
                    // The buy-point banner is driven from scrolling, and only for users with a
                    // point balance of 1000 or less. Above that, it is hidden on every scroll
                    // event.
                    if (LibUserLogin.GetPoints(getActivity()) <= 1000) {

                        if (gLayoutBuyPoint != null) {
                            Date currentTime = new Date();
                            long curTimeMilSeconds = currentTime.getTime();
                            // Throttles banner changes because Date.getTime is in ms. A change at
                            // 10,000 ms blocks the next one until the time passes 12,000 ms.
                            if (curTimeMilSeconds > gLastTimeShowBuyPoint + 2 * 1000) {
                                // Near the top, where the first visible row index is 0 to 2, the
                                // banner slides in if hidden. Further down, it slides out if
                                // shown.
                                if (firstVisibleItem <= 2) {
                                    if (gLayoutBuyPoint.getVisibility() == View.GONE) {
                                        Animation animation = inFromTopAnimation();
                                        animation.setFillEnabled(true);
                                        animation.setFillAfter(true);
                                        // This 500 ms replaces the 1000 ms set inside
                                        // inFromTopAnimation.
                                        animation.setDuration(500);
                                        gLayoutBuyPoint.startAnimation(animation);
                                        animation.setAnimationListener(new Animation.AnimationListener() {

                                            @Override
                                            public void onAnimationEnd(Animation arg0) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation arg0) {

                                            }

                                            @Override
                                            public void onAnimationStart(Animation arg0) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        // The banner is made visible when the slide starts,
                                                        // so it is seen moving in. Fill-after keeps it at
                                                        // the end position.
                                                        gLayoutBuyPoint.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                            }
                                        });

                                        // The throttle time is recorded only when an animation
                                        // actually starts, not on every scroll event.
                                        gLastTimeShowBuyPoint = curTimeMilSeconds;

                                    }
                                } else {
                                    if (gLayoutBuyPoint.getVisibility() == View.VISIBLE) {
                                        Animation animation = outToTopAnimation();
                                        animation.setFillEnabled(true);
                                        animation.setFillAfter(true);
                                        animation.setDuration(500);
                                        gLayoutBuyPoint.startAnimation(animation);
                                        animation.setAnimationListener(new Animation.AnimationListener() {

                                            @Override
                                            public void onAnimationEnd(Animation arg0) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        // The banner is hidden only once the slide-out ends,
                                                        // so the movement stays visible for its full 500 ms.
                                                        gLayoutBuyPoint.setVisibility(View.GONE);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation arg0) {

                                            }

                                            @Override
                                            public void onAnimationStart(Animation arg0) {

                                            }
                                        });

                                        gLastTimeShowBuyPoint = curTimeMilSeconds;
                                    }

                                }
                            }
                        }
                    } else {
                        gLayoutBuyPoint.setVisibility(View.GONE);
                    }
                }

                // Load-more is considered only when the list already holds campaigns.
                if (gCampaignViews == null || gCampaignViews.size() <= 0) {
                    return;
                }
                // Example: firstVisibleItem 20 with 10 visible gives lastInScreen 30. If
                // totalItemCount is 30, the last row is on screen.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (totalItemCount > gListPerPage) {
                    // All of these must hold at once: the bottom is reached, no load is running,
                    // the last response had more than one item, and no thread is already queued.
                    if ((lastInScreen == totalItemCount) && !gIsLoadingMore && gIsHasData
                            && !gIsLoadMoreQueued) {
                        try {

                            // loadCampaign only builds the URL and hands it to HttpCall, so this
                            // thread finishes quickly. The queued flag is cleared once that call
                            // returns.
                            gRunnable = new Runnable() {

                                public void run() {
                                    LogUtil.LogI(LOGCAT, "gListAward:onScroll");
                                    loadCampaign(gCurrentFilterTextSearch, gCurrentFilterCategory,
                                            gCurrentFilterPoints, gCurrentFilterCenter,
                                            gCurrentFilterMode, gCurrentFilterSponsor,
                                            gCurrentFilterPlace);
                                    gIsLoadMoreQueued = false;
                                }
                            };

                            Thread thread = new Thread(null, gRunnable, "MagentoBackground");
                            // Set before start so that a scroll event arriving before the thread
                            // runs cannot queue a second thread.
                            gIsLoadMoreQueued = true;
                            thread.start();
                            // With no footer view attached, the footer layout's content is still
                            // shown.
                            if (gListAward.getFooterViewsCount() == 0) {
                                footerListView.findViewById(R.id.layoutRoot).setVisibility(
                                        View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            LogUtil.LogI("buzzebees.markets",
                                    "Error While Load More Wall Stream...:" + ex.getMessage());
                        }
                    }

                }

                // Saved on every scroll so setCampaignUI can put the list back after the adapter
                // changes. mItemPosition is the top pixel offset of the first visible child, or 0
                // when there is none.
                mListState = gListAward.onSaveInstanceState();
                mListPosition = gListAward.getFirstVisiblePosition();
                View v = gListAward.getChildAt(0);
                mItemPosition = (v == null) ? 0 : v.getTop();
            }
        });

        gListAward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Taps are ignored while the activity is missing or finishing, because the intents
                // need a live host.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                try {
                    // The list row number is one ahead of the campaign index, so row 1 maps to
                    // gCampaignViews entry 0. Any exception, including a bad index, becomes a
                    // toast.
                    Campaign campaign = gAdapter.getItem(position - 1);
                    // Types "5" and "6" open the ad detail screen, matching the ad layout getView
                    // uses for them. All other types open the regular detail screen. Both pass the
                    // Campaign as the "campaign" extra.
                    if (campaign.Type.equals("5") || campaign.Type.equals("6")) {
                        Intent iCampaignDetailAdActivity = new Intent(gContext,
                                CampaignDetailAdActivity.class);
                        iCampaignDetailAdActivity.putExtra("campaign", campaign);
                        startActivityForResult(iCampaignDetailAdActivity, RC_MARKET_DETAIL);

                    } else {
                        Intent iCampaignDetail = new Intent(gContext,
                                MarketPlaceDetail2Activity.class);
                        iCampaignDetail.putExtra("campaign", campaign);
                        startActivityForResult(iCampaignDetail, RC_MARKET_DETAIL);

                    }
                } catch (Exception ex) {
                    showToast("ex " + ex.toString());
                }
            }
        });

        gLayoutBuyPoint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the points purchase page in an external viewer through ACTION_VIEW, with a
                // token from LibUserLogin in the query string.
                String url = LibConst.API_URL_BUZZEBEES + "payment/buypoint.aspx?token="
                        + LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getActivity().getApplicationContext());
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);

            }
        });
        
        // Initial load, posted on the list's queue with a 100 ms delay. It is cancelled through
        // booleanCancelRunnable and removeCallbacks in onDestroyView. On recreation the restored
        // list is redrawn without a request.
        gListAward.postDelayed(gRunnable1 = new Runnable() {
            public void run() {
                if (!booleanCancelRunnable) {
                    if (savedInstanceState == null) {
                        String cache_name = getCache_name();

                        // With no filters and no page loaded, tabs 1 to 4 first show their cached
                        // response. They refetch only when the reported cache age is above 300.
                        // Example: tab 2 with an age of 120 shows the cached items and sends
                        // nothing, while an age of 400 shows them and then calls doFilterDraw. An
                        // empty cache or any filter goes straight to the service.
                        boolean is_all = get_all();

                        if (gTabState == 1) {
                            if (is_all) {
                                String catch_market = LocalFileHelper.readCatchFromSD(
                                        cache_name, getActivity());
                                if (!catch_market.equals("")) {
                                    ProcessJsonCampaign(catch_market);

                                    long times_sec = LocalFileHelper.getCatchFileAge(
                                            cache_name, getActivity());
                                    if (times_sec > 300) {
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
                                String catch_market = LocalFileHelper.readCatchFromSD(
                                        cache_name, getActivity());
                                if (!catch_market.equals("")) {
                                    ProcessJsonCampaign(catch_market);

                                    long times_sec = LocalFileHelper.getCatchFileAge(
                                            cache_name, getActivity());
                                    if (times_sec > 300) {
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
                                String catch_market = LocalFileHelper.readCatchFromSD(
                                        cache_name, getActivity());
                                if (!catch_market.equals("")) {
                                    ProcessJsonCampaign(catch_market);

                                    long times_sec = LocalFileHelper.getCatchFileAge(
                                            cache_name, getActivity());
                                    if (times_sec > 300) {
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
                                String catch_market = LocalFileHelper.readCatchFromSD(
                                        cache_name, getActivity());
                                if (!catch_market.equals("")) {
                                    ProcessJsonCampaign(catch_market);

                                    long times_sec = LocalFileHelper.getCatchFileAge(
                                            cache_name, getActivity());
                                    if (times_sec > 300) {
                                        doFilterAll();
                                    }
                                } else {
                                    doFilterAll();
                                }
                            } else {
                                doFilterAll();
                            }

                        } else {
                            // Tabs outside 1 to 4 have no cache name. They load with the
                            // constructed filters and mode, starting from an empty list at offset
                            // 0.
                            gSumListPerPage = 0;
                            gCampaignViews = new ArrayList<Campaign>();
                            loadCampaign(gCurrentFilterTextSearch, gCurrentFilterCategory,
                                    gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode,
                                    gCurrentFilterSponsor, gCurrentFilterPlace);
                        }
                        LogUtil.LogI(LOGCAT, "gTabState " + gTabState);
                    } else {
                        // Dropping the adapter makes setCampaignUI build a new one over the
                        // restored list and reapply the restored scroll state.
                        gAdapter = null;
                        setCampaignUI();
                    }
                }

            }
        }, 100);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the image fetcher run work again after onPause told it to stop early.
        mImageFetcher.setExitTasksEarly(false);
        // dpi
        gSDK_INT = Build.VERSION.SDK_INT;
        DisplayMetrics m = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(m);
        // gDpi feeds the point-icon rule for normal-size screens in getView.
        gDpi = m.densityDpi;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, pending image work stops early and the image cache is flushed. The
        // PostEvents listener is cleared as well.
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
        // Set before the callbacks are removed, so a runnable already running, or posted later by
        // a late response, still does nothing.
        booleanCancelRunnable = true;
        gListAward.removeCallbacks(gRunnable1);
        gListAward.removeCallbacks(gRunnable2);
        gListAward.removeCallbacks(gRunnable3);
        if (getActivity() != null) {
            // View references under R.id.layout_main are released through OnDestroyView only while
            // an activity is attached.
            OnDestroyView.unbindReferences(this, R.id.layout_main);
        }
        
        LogUtil.LogI(LOGCAT, "onDestroyView");
        mLeak = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.LogI(LOGCAT, "onDestroy");
        // Cancels the list request through HttpCall, then closes the image cache. The lines that
        // follow return every field to its initial value: empty filters, points -1, offset 0 and
        // no views.
        HttpCall.RQ_GET2_CANCEL();

        mImageFetcher.closeCache();
        gAdapter = null;
        gCampaignViews = new ArrayList<Campaign>();
        gListAward = null;
        gLayoutBuyPoint = null;
        mHandler = null;
        gListNearBy = null;
        footerListView = null;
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
        gContext = null;
        mListState = null;
        mListPosition = 0;
        mItemPosition = 0;
        gLastTimeShowBuyPoint = 0;
        gScreenWidth = 0;
        gScreenHeight = 0;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Marker key. restoreInstanceState reads nothing unless this key is present.
        savedInstanceState.putBoolean("onSaveInstanceState", true);
        // The list is stored as a Serializable, so the Campaign objects inside it must be
        // serializable when the bundle is written.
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
        // List view state is saved inside a try. Any exception is swallowed, leaving the bundle
        // with the data but without the scroll keys.
        try {
            mListState = gListAward.onSaveInstanceState();
            savedInstanceState.putParcelable(LIST_STATE_KEY, mListState);
            mListPosition = gListAward.getFirstVisiblePosition();
            savedInstanceState.putInt(LIST_POSITION_KEY, mListPosition);
            View v = gListAward.getChildAt(0);

            mItemPosition = (v == null) ? 0 : v.getTop();
            savedInstanceState.putInt(ITEM_POSITION_KEY, mItemPosition);
        } catch (Exception ex) {

        }
    }

    /**
     * Copies values back only when the marker key is present. A restored gIsLoadingMore of true is
     * cleared when the delayed start task calls setCampaignUI.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        // If activity recreated (such as from screen rotate)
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
            try {
                mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
                mListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
                mItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
            } catch (Exception ex) {

            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        // A successful return from either detail screen redraws the rows, because the adapter
        // reads the shared list afresh on each call.
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (requestCode == RC_MARKET_DETAIL) {
                if (gAdapter != null) {
                    gAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * True only when no text, category, points, center, sponsor or location filter is set and no
     * page has been loaded yet. Mode is not checked. It matches the is_all that loadCampaign
     * computes, so reading the cache and writing it use the same conditions.
     */
    private boolean get_all() {
        boolean is_all = true;
        if (!gCurrentFilterTextSearch.equals("")) {
            is_all = false;
        }
        if (!gCurrentFilterCategory.equals("")) {
            is_all = false;
        }
        if (gCurrentFilterPoints >= 0) {
            is_all = false;
        }
        if (!gCurrentFilterCenter.equals("")) {
            is_all = false;
        }
        if (!gCurrentFilterSponsor.equals("")) {
            is_all = false;
        }
        if (gCurrentFilterPlace != null) {
            if (!gCurrentFilterPlace.equals("")) {
                is_all = false;
            }
        }

        if (gSumListPerPage > 0) {
            is_all = false;
        }

        return is_all;

    }

    /**
     * Cache file name per tab, or null for other tab values. The listener checks for null before
     * saving.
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
     * Builds the list request from the given filters plus the current offset and sends it, with
     * GetCampaignListener handling the reply. It returns at once, sending nothing, while another
     * load is running.
     */
    private void loadCampaign(String TextSearch, String filter_category_id, long filter_points,
            String filter_center, String filter_mode, String filter_sponsor, String filter_location) {
        if (gIsLoadingMore == true) {
            LogUtil.LogI(LOGCAT,
                    "loadCampaign --> can not load, because the current loading is not finish...");
            return;
        }

        gIsLoadingMore = true;
        LogUtil.LogI(LOGCAT, "loadCampaign : gTabState" + gTabState + " gCurrentFilterMode:" + gCurrentFilterMode);

        // load json string
        String token = LibUserLogin.GetTokenBuzzeBees(gContext);
        // Fixed query parts are sponsorId=0, JSON format and type list2. Each filter is appended
        // only when set.
        String url = LibConst.API_URL_BUZZEBEES + "api/campaign?token=" + token
                + "&sponsorId=0&format=json&type=list2";

        boolean is_all = true;

        // Mode is appended whenever it is set but does not count as a filter, so loads filtered
        // only by mode can still be cached.
        if (!filter_mode.equals("")) { // free, draw, deal
            url += "&mode=" + filter_mode;
        }

        if (!TextSearch.equals("")) {
            // Uri.encode escapes the search text, so "a b" is sent as q=a%20b.
            url += "&q=" + Uri.encode(TextSearch); // search
            is_all = false;
        }
        if (!filter_category_id.equals("")) { // category id
            url += "&cat=" + filter_category_id;
            is_all = false;
        }
        // -1 means no minimum, while 0 is sent as min_point=0 and makes the load a filtered one.
        if (filter_points >= 0) {
            url += "&min_point=" + filter_points;
            is_all = false;
        }

        if (!filter_center.equals("")) {
            url += "&center=" + filter_center;
            is_all = false;
        }
        if (!filter_sponsor.equals("")) {
            url += "&mode=" + filter_sponsor;
            is_all = false;
        }

        if (filter_location != null) {
            if (!filter_location.equals("")) {
                url += "&location=" + filter_location;
                is_all = false;
            }
        }

        if (gSumListPerPage > 0) {
            is_all = false;
        }

        gIsLoadingMore = true;

        // load next
        if (gSumListPerPage != 0) {
            // Only later pages carry a skip. With gSumListPerPage at 25, the URL ends with
            // &$skip=25.
            url += "&$skip=" + gSumListPerPage;
        }

        // the token is masked so it does not end up in the log
        LogUtil.LogI(LOGCAT, "url " + (token != null && token.length() > 0 ? url.replace(token, "***") : url));
        // Json request
        HttpCall.RQ_GET(url, new GetCampaignListener(is_all), null);
    }

    /**
     * Handles one list response. gIsAll records whether the request was the unfiltered first page,
     * whose body may then be saved as the tab's cache.
     */
    private class GetCampaignListener extends HttpRQListener {

        private boolean gIsAll = false;

        public GetCampaignListener(boolean pIsAll) {
            gIsAll = pIsAll;
        }

        @Override
        public void onComplete(final int response_code, final String response_text, Object state) {
            // Responses are dropped when the fragment has no live activity, because processing and
            // caching both need one.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            LogUtil.LogI(LOGCAT, "GetCampaignListener|onComplete|response_code " + response_code
                    + " | response_text " + response_text);
            // Only HTTP 200 bodies are parsed. Any other code shows a toast and leaves the list
            // unchanged.
            if (response_code == 200) {
                ProcessJsonCampaign(response_text);
                // The raw body is written to the cache, so a later start replays exactly this
                // first page through ProcessJsonCampaign.
                if (gIsAll) {
                    String cache_name = getCache_name();

                    if (cache_name != null) {
                        LocalFileHelper.saveCatchToSD(cache_name, response_text, getActivity());
                    }

                }
            } else {
                String err_message = "Error while load campaign...";
                showToast(err_message);
            }
            if (gListAward == null) {
                return;
            }
            // One second later, the pull spinner ends and gIsLoadingMore is cleared, unless the
            // view is gone. setCampaignUI usually clears the flag earlier.
            gListAward.postDelayed(gRunnable2 = new Runnable() {
                public void run() {
                    if (!booleanCancelRunnable) {
                        if (gListAward != null) {
                            gListAward.onRefreshComplete();
                        }
                        gIsLoadingMore = false;
                    }
                }

            }, 1000);

        }

    }

    /**
     * Parses on the UI thread because it changes the list, the footer and the adapter. The body
     * must be a JSON array. If it is not, the error is logged and nothing changes.
     */
    private void ProcessJsonCampaign(final String response_text) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // convert to array
                    JSONArray jsonArray = new JSONArray(response_text);
                    if (gCampaignViews == null) {
                        gCampaignViews = new ArrayList<Campaign>();
                    }

                    // The offset advances by a full page for any non-empty response: 25 items and
                    // 3 items both add 25. An empty array leaves it unchanged.
                    if (jsonArray.length() > 0) {
                        gSumListPerPage += gListPerPage;
                    }

                    // More data is assumed only when more than one item came back, so a response
                    // of 0 or 1 items stops load-more on scroll.
                    if (jsonArray.length() > 1) {

                        gIsHasData = true;
                    } else {
                        gIsHasData = false;
                    }
                    if (gCampaignViews != null) {
                        // Each element is converted on its own. A malformed element is logged and
                        // skipped, and the rest are still added.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject json_campaign = jsonArray.getJSONObject(i);
                                Campaign c = new Campaign(json_campaign);
                                gCampaignViews.add(c);
                            } catch (JSONException e) {
                                LogUtil.LogI("buzzebees.markets",
                                        "(GetCampaignListener|onComplete|for|JSONException):"
                                                + e.getMessage());
                            }
                        }
                    }
                    int count_item = jsonArray.length();
                    // On API 11 and above the footer is removed or re-added. On older versions its
                    // layoutRoot is hidden or shown instead. Example: 25 items keeps it, while 24
                    // removes it.
                    if (gSDK_INT >= 11) {
                        try {
                            if ((count_item == 0) || count_item < gListPerPage) {
                                gListAward.removeFooterView(footerListView);
                            } else {
                                if (gListAward.getFooterViewsCount() == 0) {
                                    gListAward.addFooterView(footerListView);
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.LogI(LOGCAT, "ProcessJsonCampaign|error := " + e.toString());
                        }

                    } else {
                        try {
                            if ((count_item == 0) || count_item < gListPerPage) {
                                footerListView.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
                            } else {
                                if (gListAward.getFooterViewsCount() == 0) {
                                    footerListView.findViewById(R.id.layoutRoot).setVisibility(
                                            View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.LogI(LOGCAT, "ProcessJsonCampaign|error := " + e.toString());
                        }
                    }
                    // Attaches or refreshes the adapter, restores the scroll position and clears
                    // gIsLoadingMore.
                    setCampaignUI();

                } catch (JSONException e) {
                    LogUtil.LogI("buzzebees.markets", "(GetCampaignListener|onComplete|JSONException):"
                            + e.getMessage());
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                        }
                    });
                }

            }
        });

    }

    /**
     * Renders rows from gCampaignViews. It keeps no list of its own and reads the fragment's field
     * on every call.
     */
    private class MarketPlace3Adapter extends BaseAdapter {
        /**
         * Formats with no fractional digits. 1234567 shows as 1,234,567, using the default
         * locale's grouping sign.
         */
        private NumberFormat formatter = new DecimalFormat("###,###,###");
        /**
         * Formats with up to two fractional digits and drops trailing zeros. 1500.5 shows as
         * 1,500.5 and 2.0 as 2.
         */
        private NumberFormat formatterHasDigi = new DecimalFormat("###,###,###.##");
        private LayoutInflater gInflater;

        public MarketPlace3Adapter(Context context) {
            gInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count is read from the field each time, so after gCampaignViews is replaced it
            // follows at the next notify.
            return gCampaignViews.size();
        }

        @Override
        public Campaign getItem(int position) {

            return gCampaignViews.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Campaign campaign = null;
            try {
                campaign = (Campaign) gCampaignViews.get(position).clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            View row = convertView;

            ViewHolderMarketPlaceRow holder;

            // A recycled row is reused only if it carries a holder tag. Otherwise a new row is
            // inflated, and its views are looked up once and stored in the tag.
            if ((row == null) || (row.getTag() == null)) {
                row = gInflater.inflate(R.layout.bz_market_place_list_row, null);

                holder = new ViewHolderMarketPlaceRow();
                holder.imgCampaignThumb = (ImageView) row.findViewById(R.id.imgCampaignThumb);
                holder.imgCampaign = (ImageView) row.findViewById(R.id.imgCampaign);
                holder.imgRibbon = (ImageView) row.findViewById(R.id.imgRibbon);
                holder.tvCaption = (TextView) row.findViewById(R.id.tvCaption);
                holder.tvHeader = (TextView) row.findViewById(R.id.tvHeader);
                holder.tvDescription = (TextView) row.findViewById(R.id.tvDescription);
                holder.tvDiscountNumber = (TextView) row.findViewById(R.id.tvDiscountNumber);
                holder.imgPoint = (ImageView) row.findViewById(R.id.imgPoint);
                holder.tvPointNumber = (TextView) row.findViewById(R.id.tvPointNumber);
                holder.tvPriceNumber = (TextView) row.findViewById(R.id.tvPriceNumber);
                holder.tvRemainNumber = (TextView) row.findViewById(R.id.tvRemainNumber);
                holder.tvTimeNumber = (TextView) row.findViewById(R.id.tvTimeNumber);

                holder.layoutRight = (RelativeLayout) row.findViewById(R.id.layoutRight);
                holder.tvDiscountCaption = (TextView) row.findViewById(R.id.tvDiscountCaption);
                holder.tvPointCaption = (TextView) row.findViewById(R.id.tvPointCaption);
                holder.tvPriceCaption = (TextView) row.findViewById(R.id.tvPriceCaption);
                holder.tvRemainCaption = (TextView) row.findViewById(R.id.tvRemainCaption);
                holder.tvTimeCaption = (TextView) row.findViewById(R.id.tvTimeCaption);
                holder.layoutRightAdBuzz = (RelativeLayout) row.findViewById(R.id.layoutRightAdBuzz);
                holder.tvAddPointsAdBuzz = (TextView) row.findViewById(R.id.tvAddPointsAdBuzz);
                holder.tvPointNumberAdBuzz = (TextView) row.findViewById(R.id.tvPointNumberAdBuzz);
                holder.imgRemainAdBuzz = (ImageView) row.findViewById(R.id.imgRemainAdBuzz);
                holder.tvRemainCaptionAdBuzz = (TextView) row.findViewById(R.id.tvRemainCaptionAdBuzz);
                holder.tvRemainNumberAdBuzz = (TextView) row.findViewById(R.id.tvRemainNumberAdBuzz);
                holder.tvTimeCaptionAdBuzz = (TextView) row.findViewById(R.id.tvTimeCaptionAdBuzz);
                holder.tvTimeNumberAdBuzz = (TextView) row.findViewById(R.id.tvTimeNumberAdBuzz);
                // cache view fields into tag
                row.setTag(holder);

            } else {
                holder = (ViewHolderMarketPlaceRow) row.getTag();
            }

            // Font path
            try {
                // The font is loaded from assets on every getView call. If loading fails, the
                // catch keeps the default font and the row still renders.
                String fontPath = "fonts/kit55p.ttf";
                // Loading Font Face
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), fontPath);

                holder.tvCaption.setTypeface(tf);

                holder.tvHeader.setTypeface(tf);
                holder.tvDescription.setTypeface(tf);
                holder.tvDiscountNumber.setTypeface(tf);
                holder.tvPointNumber.setTypeface(tf);
                holder.tvPriceNumber.setTypeface(tf);
                holder.tvRemainNumber.setTypeface(tf);
                holder.tvTimeNumber.setTypeface(tf);
                holder.tvDiscountCaption.setTypeface(tf);
                holder.tvPointCaption.setTypeface(tf);
                holder.tvPriceCaption.setTypeface(tf);
                holder.tvRemainCaption.setTypeface(tf);
                holder.tvTimeCaption.setTypeface(tf);

                holder.tvAddPointsAdBuzz.setTypeface(tf);
                holder.tvPointNumberAdBuzz.setTypeface(tf);
                holder.tvRemainCaptionAdBuzz.setTypeface(tf);
                holder.tvRemainNumberAdBuzz.setTypeface(tf);
                holder.tvTimeCaptionAdBuzz.setTypeface(tf);
                holder.tvTimeNumberAdBuzz.setTypeface(tf);

            } catch (Exception e) {

            }

            holder.tvHeader.setText(campaign.AgencyName);
            holder.tvDescription.setText(campaign.Name);
            // The discount goes through BBUtil.roundMyData and is shown with no decimals and a
            // percent sign.
            holder.tvDiscountNumber.setText(formatter.format(BBUtil.roundMyData(BBUtil.CTypeDouble(campaign.Discount), 5)) + " %");
            holder.tvPointNumber.setText(formatterHasDigi.format(BBUtil.CTypeDouble(campaign.PointPerUnit)));
            holder.tvPointNumberAdBuzz.setText(formatterHasDigi.format(BBUtil.CTypeDouble(campaign.PointPerUnit)));
            holder.tvPriceNumber.setText(formatterHasDigi.format(BBUtil.CTypeDouble(campaign.PricePerUnit)));
            if (getActivity() != null) {
                // Point icon rule: on small screens it is hidden for 100,000 points or more. On
                // normal screens it is hidden for such values only at 240 dpi or lower. It is
                // shown for lower values and on all larger screens. Example: 150,000 points on a
                // small screen hides it.
                if ((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    // small device
                    if (BBUtil.CTypeDouble(campaign.PointPerUnit) >= 100000) {
                        holder.imgPoint.setVisibility(View.GONE);
                    } else {
                        holder.imgPoint.setVisibility(View.VISIBLE);
                    }
                } else if ((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    // normal device
                    if (BBUtil.CTypeDouble(campaign.PointPerUnit) >= 100000) {
                    	if ( gDpi <= 240) {
                            holder.imgPoint.setVisibility(View.GONE);                	
                    	}
                    } else {
                        holder.imgPoint.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.imgPoint.setVisibility(View.VISIBLE);
                }
            }

            double dblRemaining = campaign.Qty;
            // check from notification first
            if (campaign.isFromNoti == true) {
                // from notification will be instead with ItemRemain
                dblRemaining = campaign.ItemRemain;
            }
            // Theme 1 and the default theme show sold out in red at zero or below. Theme 2 never
            // shows sold out and prints "-" for campaigns of the configured sponsor agency. The
            // colors of the ad-layout count differ between theme 1 and the default.
            if (ThemesUtil.gTheme == 1) {
                if (dblRemaining > 0) {
                    holder.tvRemainNumber.setText(formatterHasDigi.format(dblRemaining));
                    holder.tvRemainNumber.setTextColor(Color.parseColor("#ffffff"));
                    holder.tvRemainNumberAdBuzz.setText(formatterHasDigi.format(dblRemaining));
                    holder.tvRemainNumberAdBuzz.setTextColor(Color.parseColor("#ff764814"));
                } else {
                    if (getActivity() != null) {
                        holder.tvRemainNumber.setText(getActivity().getString(
                                R.string.market_soldout));
                        holder.tvRemainNumberAdBuzz.setText(getActivity().getString(
                                R.string.market_soldout));
                    }
                    holder.tvRemainNumber.setTextColor(Color.parseColor("#ff0000"));
                    holder.tvRemainNumberAdBuzz.setTextColor(Color.parseColor("#ff0000"));
                }
            } else if (ThemesUtil.gTheme == 2) {

                if (campaign.AgencyID != null) {
                    if (campaign.AgencyID.equals(LibConst.SPONSOR_ID)) {
                        holder.tvRemainNumber.setText("-");
                        holder.tvRemainNumberAdBuzz.setText("-");
                    } else {
                        holder.tvRemainNumber.setText(formatterHasDigi.format(dblRemaining));
                        holder.tvRemainNumberAdBuzz.setText(formatterHasDigi.format(dblRemaining));
                    }
                } else {
                    holder.tvRemainNumber.setText(formatterHasDigi.format(dblRemaining));
                    holder.tvRemainNumberAdBuzz.setText(formatterHasDigi.format(dblRemaining));
                }

                holder.tvRemainNumber.setTextColor(Color.parseColor("#ffffff"));
                holder.tvRemainNumberAdBuzz.setTextColor(Color.parseColor("#ff764814"));
            } else {
                if (dblRemaining > 0) {
                    holder.tvRemainNumber.setText(formatterHasDigi.format(dblRemaining));
                    holder.tvRemainNumber.setTextColor(Color.parseColor("#ffffff"));
                    holder.tvRemainNumberAdBuzz.setText(formatterHasDigi.format(dblRemaining));
                    holder.tvRemainNumberAdBuzz.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    if (getActivity() != null) {
                        holder.tvRemainNumber.setText(getActivity().getString(
                                R.string.market_soldout));
                        holder.tvRemainNumberAdBuzz.setText(getActivity().getString(
                                R.string.market_soldout));
                    }
                    holder.tvRemainNumber.setTextColor(Color.parseColor("#ff0000"));
                    holder.tvRemainNumberAdBuzz.setTextColor(Color.parseColor("#ff0000"));
                }
            }

            // Prefixing "0" turns an empty DayRemain into "0", so it counts as time over. "5"
            // becomes "05", which is still 5.
            if (BBUtil.CTypeInteger("0" + campaign.DayRemain) > 0) {
                if (getActivity() != null) {
                    holder.tvTimeNumber.setText(campaign.DayRemain + " "
                            + getActivity().getString(R.string.market_days));
                    holder.tvTimeNumberAdBuzz.setText(campaign.DayRemain + " "
                            + getActivity().getString(R.string.market_days));
                }
                holder.tvTimeNumber.setTextColor(Color.parseColor("#ffffff"));
                holder.tvTimeNumberAdBuzz.setTextColor(Color.parseColor("#ff764814"));
            } else {
                if (getActivity() != null) {
                    holder.tvTimeNumber.setText(getActivity().getString(R.string.market_time_over));
                    holder.tvTimeNumberAdBuzz.setText(getActivity().getString(
                            R.string.market_time_over));
                }
                holder.tvTimeNumber.setTextColor(Color.parseColor("#ff0000"));
                holder.tvTimeNumberAdBuzz.setTextColor(Color.parseColor("#ff0000"));
            }

            // The ribbon is chosen in order. One or two days left wins first. Next comes 1 to 9
            // items left by Qty. Then comes the new ribbon when DayProceed is 3 or less with
            // stock. Example: DayRemain 2 and Qty 5 shows the day ribbon.
            double intRemain = campaign.Qty;
            if (getActivity() != null) {
                if (BBUtil.CTypeInteger("0" + campaign.DayRemain) > 0
                        && BBUtil.CTypeInteger("0" + campaign.DayRemain) < 3) {
                    holder.imgRibbon.setVisibility(View.VISIBLE);
                    BBUtil.setImageResource(holder.imgRibbon,
                            R.drawable.bz_ribbon_dayremain, getActivity()
                            .getApplicationContext());
                } else if (intRemain > 0 && intRemain < 10) {
                    holder.imgRibbon.setVisibility(View.VISIBLE);
                    BBUtil.setImageResource(holder.imgRibbon,
                            R.drawable.bz_ribbon_itemremain, getActivity()
                            .getApplicationContext());
                } else if (campaign.DayProceed <= 3 && intRemain > 0) {
                    holder.imgRibbon.setVisibility(View.VISIBLE);
                    BBUtil.setImageResource(holder.imgRibbon,
                            R.drawable.bz_ribbon_new, getActivity().getApplicationContext());
                } else {
                    holder.imgRibbon.setVisibility(View.GONE);
                }
            }
            if (!campaign.Caption.equals("")) {
                holder.tvCaption.setText(campaign.Caption);
                holder.tvCaption.setVisibility(View.GONE);
            } else {
                holder.tvCaption.setText("");
                holder.tvCaption.setVisibility(View.GONE);
            }

            // Both images load through the shared fetcher with t1_1 as the placeholder. The large
            // image view starts invisible before its load is requested.
            mImageFetcher.loadImage(campaign.FullImageUrlThumb(), holder.imgCampaignThumb, null,
                    R.drawable.t1_1, false);
            holder.imgCampaign.setVisibility(View.INVISIBLE);
            mImageFetcher.loadImage(campaign.FullImageUrlLarge(), holder.imgCampaign, null,
                    R.drawable.t1_1, false);
            // Types "5" and "6" get the ad layout, where remaining stock is shown only to admins.
            // Other types use the standard right-hand layout.
            if (campaign.Type.equals("5") || campaign.Type.equals("6")) {
                holder.layoutRight.setVisibility(View.INVISIBLE);
                holder.layoutRightAdBuzz.setVisibility(View.VISIBLE);
                holder.imgRemainAdBuzz.setVisibility(View.INVISIBLE);
                holder.tvRemainCaptionAdBuzz.setVisibility(View.INVISIBLE);
                holder.tvRemainNumberAdBuzz.setVisibility(View.INVISIBLE);

                if (getActivity() != null) {
                    if (LibUserLogin.IS_ADMIN(getActivity().getApplicationContext())) {
                        holder.imgRemainAdBuzz.setVisibility(View.VISIBLE);
                        holder.tvRemainCaptionAdBuzz.setVisibility(View.VISIBLE);
                        holder.tvRemainNumberAdBuzz.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                holder.layoutRight.setVisibility(View.VISIBLE);
                holder.layoutRightAdBuzz.setVisibility(View.GONE);
            }
            return row;

        }

        /**
         * Holds a row's views and is stored as the row tag, so recycled rows skip the findViewById
         * lookups.
         */
        private class ViewHolderMarketPlaceRow {
            public ImageView imgCampaign;
            public ImageView imgCampaignThumb;
            public ImageView imgRibbon;
            public TextView tvCaption;
            public TextView tvHeader;
            public TextView tvDescription;
            public TextView tvDiscountNumber;
            public TextView tvPointNumber;
            public TextView tvPriceNumber;
            public TextView tvRemainNumber;
            public TextView tvTimeNumber;
            public RelativeLayout layoutRight;
            public TextView tvDiscountCaption;
            public TextView tvPointCaption;
            public TextView tvPriceCaption;
            public TextView tvRemainCaption;
            public TextView tvTimeCaption;
            public ImageView imgPoint;
            public RelativeLayout layoutRightAdBuzz;
            public TextView tvAddPointsAdBuzz;
            public TextView tvPointNumberAdBuzz;
            public ImageView imgRemainAdBuzz;
            public TextView tvRemainCaptionAdBuzz;
            public TextView tvRemainNumberAdBuzz;
            public TextView tvTimeCaptionAdBuzz;
            public TextView tvTimeNumberAdBuzz;

        }
    }

    /**
     * Reloads with the current filters without clearing the list or the offset, so results are
     * appended from the current skip. The pull spinner ends after one second unless the view was
     * destroyed.
     */
    public void doRefresh() {
        LogUtil.LogI(LOGCAT, "doRefresh");

        loadCampaign(gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints,
                gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor,
                gCurrentFilterPlace);

        gListAward.postDelayed(gRunnable3 = new Runnable() {
            public void run() {
                if (!booleanCancelRunnable) {
                    gListAward.onRefreshComplete();
                }
            }

        }, 1000);

    }

    /**
     * Creates the adapter on first use but attaches it only when there are campaigns. For an empty
     * or null list it sets no adapter and keeps gAdapter null, so the next call tries again.
     */
    private void setCampaignUI() { 
        if (gAdapter == null) {
            LogUtil.LogI(LOGCAT, "setCampaignUI | gAdapter == null");
            gAdapter = new MarketPlace3Adapter(getActivity().getApplicationContext());
            if (gCampaignViews != null) {
                if (gCampaignViews.size() > 0) {
                    gListAward.setAdapter(gAdapter);
                } else {
                    gListAward.setAdapter(null);
                    gAdapter = null;
                }
            } else {
                gListAward.setAdapter(null);
                gAdapter = null;
            }
        } else {
            LogUtil.LogI(LOGCAT, "setCampaignUI | gAdapter != null");
            gAdapter.notifyDataSetChanged();
            gListAward.refreshDrawableState();
        }

        LogUtil.LogI(LOGCAT, "mListPosition=" + mListPosition);
        LogUtil.LogI(LOGCAT, "mItemPosition=" + mItemPosition);
        if (mListState != null) {
            gListAward.onRestoreInstanceState(mListState);
        }
        // Example: mListPosition 12 and mItemPosition -40 put row 12 with its top 40 pixels above
        // the list's top edge.
        gListAward.setSelectionFromTop(mListPosition, mItemPosition);
        gIsLoadingMore = false;

    }

    /**
     * Does nothing when detached or finishing. The toast is built on mHandler's thread using the
     * static gContext.
     */
    public void showToast(final String msg) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Context context1 = gContext;
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(context1, msg, duration);
                toast.show();
            }
        });

    }

    public void doFilterFree() {
        LogUtil.LogI("buzzebees.marketlist.fragment", "before reset data ");
        // Switches the mode to free_ads and empties the list at offset 0 before loading, so the
        // next response fills a fresh list.
        gCurrentFilterMode = "free_ads";
        gSumListPerPage = 0;
        gCampaignViews = new ArrayList<Campaign>();
        
        LogUtil.LogI("buzzebees.marketlist.fragment", "done reset data ");
        loadCampaign(gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints,
                gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor,
                gCurrentFilterPlace);
        // footer load more button
        if (gListAward.getFooterViewsCount() == 0) {
            // With no footer view attached, its content is shown so load-more is visible again.
            footerListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
        }
    }

    public void doFilterDraw() {
        // Same reset and load as doFilterFree, with mode draw.
        gCurrentFilterMode = "draw";
        gSumListPerPage = 0;
        gCampaignViews = new ArrayList<Campaign>();
        loadCampaign(gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints,
                gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor,
                gCurrentFilterPlace);
        // footer load more button
        if (gListAward.getFooterViewsCount() == 0) {
            footerListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
        }
    }

    public void doFilterDeal() {
        // Same reset and load as doFilterFree, with mode deal.
        gCurrentFilterMode = "deal";
        gSumListPerPage = 0;
        gCampaignViews = new ArrayList<Campaign>();
        LogUtil.LogI("buzzebees.marketlist.fragment", "doFilterDeal");
        loadCampaign(gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints,
                gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor,
                gCurrentFilterPlace);
        // footer load more button
        if (gListAward.getFooterViewsCount() == 0) {
            footerListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
        }
    }

    public void doFilterAll() {
        // Same reset and load as doFilterFree, with mode all.
        gCurrentFilterMode = "all";
        gSumListPerPage = 0;
        gCampaignViews = new ArrayList<Campaign>();
        LogUtil.LogI("buzzebees.marketlist.fragment", "doFilterAll |gCurrentFilterTextSearch "
                + gCurrentFilterTextSearch);
        loadCampaign(gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints,
                gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor,
                gCurrentFilterPlace);
        // footer load more button
        if (gListAward.getFooterViewsCount() == 0) {
            footerListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
        }
    }

    public void UpdatePoint(long points) {
        LogUtil.LogI(LOGCAT, "public void UpdatePoint(" + points + ") {");

        try {
            // only check when is from MarketPlaceMainFragment
            if (getActivity() != null) {
                // Forwards the point balance only when the host activity's class name ends with
                // MarketPlaceMainFragment, using the fragment registered under that tag. Any
                // exception, such as a missing fragment, is logged as a warning.
                if (getActivity().getClass().getName().endsWith("MarketPlaceMainFragment")) {

                    MarketPlaceMainFragment marketPlaceMainFragment = (MarketPlaceMainFragment) getActivity()
                            .getSupportFragmentManager().findFragmentByTag(
                                    "MarketPlaceMainFragment");

                    marketPlaceMainFragment.updatePoint(points);
                }
            }
        } catch (Exception ex2) {
            LogUtil.LogW(LOGCAT, "(Exception|playPointsAndBadge):" + ex2.getMessage());
        }
    }

    public void playPointsAndBadge() {
        LogUtil.LogI(LOGCAT, "private void playPointsAndBadge() {");
        try {
            // only check when is from MarketPlaceMainFragment
            if (getActivity() != null) {
                // Same lookup as UpdatePoint. It asks the fragment tagged MarketPlaceMainFragment
                // to play its points and badge display, and logs any exception as a warning.
                if (getActivity().getClass().getName().endsWith("MarketPlaceMainFragment")) {

                    MarketPlaceMainFragment marketPlaceMainFragment = (MarketPlaceMainFragment) getActivity()
                            .getSupportFragmentManager().findFragmentByTag(
                                    "MarketPlaceMainFragment");

                    marketPlaceMainFragment.playPointsAndBadge();
                }
            }
        } catch (Exception ex2) {
            LogUtil.LogW(LOGCAT, "(Exception|playPointsAndBadge):" + ex2.getMessage());
        }
    }

    private static Animation inFromTopAnimation() {
        // Slides the view from one parent height above into its place. The 1000 ms duration is
        // overridden with 500 ms in onScroll.
        Animation inFromTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromTop.setDuration(1000);
        inFromTop.setInterpolator(new AccelerateInterpolator());
        return inFromTop;
    }

    private static Animation outToTopAnimation() {
        // The reverse slide, from the view's place to one parent height above. onScroll also sets
        // its duration to 500 ms.
        Animation outtoTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f);
        outtoTop.setDuration(1000);
        outtoTop.setInterpolator(new AccelerateInterpolator());
        return outtoTop;
    }
}
