/*
 * Builds a dashboard screen of tappable image tiles from a JSON array, first from a locally cached
 * copy and then from the dashboard REST endpoint. onResume leads to loadDashboardFromCatch, which
 * renders the cache through processJsonDashboard and calls loadDashboard when the cache is empty
 * or stale. GetDashboardListener re-renders and re-saves only when the response differs from the
 * cache. Tiles go into a list header row: small items side by side, others as single images or
 * auto-sliding pagers whose Timers are kept in gSlideTimers. gViewHolder holds the shared views;
 * it is nulled in onDestroyView and checked by async callbacks.
 */
package ic.buzzebeeslib.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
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

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.DashboardItem;
import ic.buzzebeeslib.control.PullToRefreshListView;
import ic.buzzebeeslib.holder.DashboardNewHolder;
import ic.buzzebeeslib.util.LanguageSetting;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.ResumeUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A retained fragment (setRetainInstance in onCreate), so its fields, including the image fetcher
 * and timers list, outlive a configuration change while the views are rebuilt in onCreateView and
 * dropped in onDestroyView.
 */
public class DashboardFragmentNew extends Fragment {

    /**
     * Tag passed to every LogUtil call in this class, including the URL log and per-item parse
     * errors.
     */
    private final String LOGCAT = "lib.dashboard";
    private ProgressDialog gDialog;
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    /**
     * Created in onCreate on the thread that runs it; showToast posts through it so callers on
     * other threads can still raise a toast.
     */
    private Handler gHandler;
    private int gScreenWidth;
    private int gScreenHeight;
    /**
     * gImageWidth and gImageHeight are derived from the screen width in onCreate at a 300:200
     * ratio, e.g. a 1080 px wide screen gives 1080 x 720.
     */
    private int gImageWidth;
    private int gImageHeight;
    private DashboardAdapter gDashboardAdapter;
    /**
     * Holds the pull-to-refresh list plus the loading image and tile container of the header row;
     * processJsonDashboard draws into it, onDestroyView sets it to null, and the listener's UI
     * runnables return early when it is null.
     */
    private DashboardNewHolder gViewHolder = new DashboardNewHolder();
    private boolean booleanCancelRunnable = false;
    /**
     * Loads tile images with memory and disk caching; its lifecycle follows the fragment: tasks
     * re-enabled in onResume, told to exit early and flushed in onPause, closed in onDestroy.
     */
    private ImageFetcher mImageFetcher;
    private static final String IMAGE_CACHE_DIR = "cache_dashboard";
    /**
     * Root view returned from onCreateView; cleared in onDestroyView together with gViewHolder.
     */
    private View mLeak;
    /**
     * Set true by updateViewForUser and reset to false in onDestroyView, so it tracks whether the
     * current view has been updated since it was created.
     */
    private boolean gIsUpdateViewForUser = false;
    private Typeface gFont;
    /**
     * One Timer per pager tile built by the *Pager methods; cancelled and emptied before every
     * rebuild and in onDestroyView so no slide task keeps paging views that were removed.
     */
    private ArrayList<Timer> gSlideTimers = new ArrayList<Timer>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.booleanCancelRunnable = false;
        LanguageSetting.SetLanguage(getActivity().getApplicationContext());
        gFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
        setRetainInstance(true);

        mGaInstance = GoogleAnalytics.getInstance(getActivity().getApplicationContext());
        mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
        // Analytics hits are batched and sent on this period rather than immediately.
        GAServiceManager.getInstance().setDispatchPeriod(30);

        // init
        gHandler = new Handler();
        DisplayMetrics objDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(objDisplayMetrics);

        // note init image fetcher
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity().getApplicationContext(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(getActivity().getApplicationContext(), 0.25f); // Set memory cache to 25% of app memory
        DisplayMetrics objDisplayMetrics2 = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(objDisplayMetrics2);
        gScreenHeight = objDisplayMetrics2.heightPixels;
        gScreenWidth = objDisplayMetrics2.widthPixels;
        // The fetcher is asked for images about half the longer screen side, e.g. 1080 x 1920
        // gives 1920 / 2 = 960 px.
        int longest = (gScreenWidth > gScreenHeight ? gScreenWidth : gScreenHeight) / 2;
        mImageFetcher = new ImageFetcher(getActivity().getApplicationContext(), longest);
        // Attaching the cache through the activity's support fragment manager lets the library
        // keep its memory cache tied to the activity.
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
        // With fade-in off, a loaded bitmap replaces the placeholder drawable at once.
        mImageFetcher.setImageFadeIn(false);
        gImageWidth = gScreenWidth;
        gImageHeight = gImageWidth * 200 / 300;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLeak = inflater.inflate(R.layout.bz_dashboard_new, container, false);
        gViewHolder = new DashboardNewHolder();
        gViewHolder.listDashboard = (PullToRefreshListView) mLeak.findViewById(R.id.listDashboard);
        initScreenSize();

        // handle savedInstanceState
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        // The header is added before setAdapter, an order ListView requires on older platform
        // versions for headers to show.
        View vRow = this.getActivity().getLayoutInflater().inflate(R.layout.bz_dashboard_row_new, null);
        gViewHolder.listDashboard.addHeaderView(vRow);

        // xx.initial holder
        gViewHolder.imgLoading = (ImageView) vRow.findViewById(R.idDashboard.imgLoading);
        gViewHolder.layoutDashboardItem = (LinearLayout) vRow.findViewById(R.idDashboard.layoutDashboardItem);
        // setup list adapter
        ArrayList<String> tempList = new ArrayList<String>();
        // An empty backing list makes getCount return 0, so DashboardAdapter.getView is not called
        // and the header row stays the sole content.
        gDashboardAdapter = new DashboardAdapter(tempList);
        gViewHolder.listDashboard.setAdapter(gDashboardAdapter);
        // Pull-to-refresh goes straight to the network through loadDashboard, skipping the
        // cache-age check in loadDashboardFromCatch.
        gViewHolder.listDashboard.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Do work to refresh the list here.
                loadDashboard();
            }
        });

        // If the font asset or header view is missing the exception is swallowed and the header
        // keeps its default typeface.
        try {
            Typeface gFont4 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
            TextView tv_page_header = (TextView) mLeak.findViewById(R.id.tvPageHeader);
            tv_page_header.setTypeface(gFont4);
        } catch (Exception e) {
        }

        return mLeak;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && !getActivity().isFinishing()) {
            bindingEvent();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        LibConst.APP_CONTEXT = getActivity().getApplicationContext();

        ResumeUtil.callResume(getActivity().getApplicationContext(), getActivity(), false);

        mImageFetcher.setExitTasksEarly(false);

        // call api when activity start or activity resume
        updateViewForUser();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Telling the fetcher to exit early lets background image work stop while paused;
        // flushCache writes pending entries to the disk cache.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        booleanCancelRunnable = true;
        cancelSlideTimers();
        gViewHolder = null;
        mLeak = null;
        gIsUpdateViewForUser = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpCall.RQ_GET2_CANCEL();
        mImageFetcher.closeCache();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("onSaveInstanceState", true);
    }

    // MARK. Methods
    // xx.restore instance state.
    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("onSaveInstanceState")) {

        }
    }

    /**
     * Timer.cancel drops any scheduled slide task; clearing the list keeps it from growing with
     * stale timers across rebuilds.
     */
    private void cancelSlideTimers() {
        for (Timer timer : gSlideTimers) {
            timer.cancel();
        }
        gSlideTimers.clear();
    }

    // xx.screen.
    private void initScreenSize() {
        DisplayMetrics objDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(objDisplayMetrics);
    }

    // xx.events.
    private void bindingEvent() {
        // Completes any pending pull-to-refresh animation so the list starts in its idle state.
        gViewHolder.listDashboard.onRefreshComplete();
    }

    /**
     * The toast is posted to gHandler and uses the application context, so this can be called from
     * a background callback.
     */
    public void showToast(final String msg) {
        gHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Changes in the view that user can see. <br>
     * This method will be called when activity start or activity resume.
     */
    public void updateViewForUser() {
        setPointsFromCatchAndRefresh();
        if (gIsUpdateViewForUser == false) {
            gIsUpdateViewForUser = true;
        }
        // load dashboard from cache file
        loadDashboardFromCatch();
    }

    private void setPointsFromCatchAndRefresh() {
        if (getActivity() != null) {
            String key = LibUserLogin.GetTokenBuzzeBees(getActivity().getApplicationContext());
            if (!key.equals("")) {
            }
        }
    }

    /**
     * Call Api for refresh dashboard again <br>
     */
    public void refreshDashboard() {
        loadDashboard();
    }

    /**
     * Shows the loading image, renders the cached JSON immediately if there is any, and then
     * decides whether a network refresh is needed; the listener later hides the loading state.
     */
    private void loadDashboardFromCatch() {
        gViewHolder.imgLoading.setVisibility(View.VISIBLE);

        // 1. get dashboard from catch file and os show on list
        // 2. check catch file age and check call api update for new catch file

        final String gDashBoardFileName = "bzbs_dashboard_items_487762594609496";
        // The cache file name here must match the one read and written in GetDashboardListener, or
        // the change check there would never see this cache.
        String catch_dashboard_items = LocalFileHelper.readCatchFromSD(gDashBoardFileName, getActivity());
        // An empty string is treated as no cache, which sends the flow straight to loadDashboard.
        if (!catch_dashboard_items.equals("")) {
            // dashboard from catch file
            processJsonDashboard(catch_dashboard_items);

            // check catch file age
            if (LocalFileHelper.getCatchFileAge(gDashBoardFileName, getActivity()) > 60 * 60) {
                // The cached tiles stay on screen while this call runs; the listener redraws only
                // if the new response text differs.
                loadDashboard();
            }
        } else {
            // not use catch
            loadDashboard();
        }
    }

    /**
     * Starts an asynchronous GET whose result arrives in GetDashboardListener; nothing happens if
     * the fragment is not attached to an activity.
     */
    private void loadDashboard() {
        if (getActivity() != null) {
            // pbLoadingDashboard is optional in the holder, so the progress view is shown only
            // when one has been set.
            if (gViewHolder.pbLoadingDashboard != null)
                gViewHolder.pbLoadingDashboard.setVisibility(View.VISIBLE);

            // The URL is the configured API base plus the dashboard path with the app name taken
            // from LibConst.DASHBOARD_KEY.
            final String url = LibConst.API_URL_BUZZEBEES + "api/main/dashboard?app_name=" + LibConst.DASHBOARD_KEY;
            LogUtil.LogI(LOGCAT, "dashboard_load= " + url);
            BuzzbeesRestClient.get(url, null, new GetDashboardListener());
        }
    }

    /**
     * Parses a JSON array into DashboardItem objects and rebuilds the header's tile container; a
     * malformed element is logged and skipped, while text that is not a JSON array shows a toast
     * and leaves the existing tiles untouched.
     */
    private void processJsonDashboard(String jsonText) {

        try {
            if (getActivity() == null)
                return;

            ArrayList<DashboardItem> dashboardItems = new ArrayList<DashboardItem>();
            JSONArray jsonArray = new JSONArray(jsonText);

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject json_dashboard = jsonArray.getJSONObject(i);
                    DashboardItem item = new DashboardItem(json_dashboard);
                    dashboardItems.add(item);
                } catch (JSONException e) {
                    LogUtil.LogI(LOGCAT, "(processJsonDashboard):" + e.getMessage());
                }
            }

            // after get all data from response text and will add it to view.

            // first hide loading image
            gViewHolder.imgLoading.setVisibility(View.GONE);
            // clear old view
            cancelSlideTimers();
            // Old tiles are removed only after their slide timers were cancelled just above, and
            // only after parsing succeeded.
            gViewHolder.layoutDashboardItem.removeAllViews();
            // Rows are laid out in order; for sizes [small, small, small, big] this gives row 1 =
            // items 0 and 1 (i++ skips item 1), row 2 = item 2 alone because its neighbour is big,
            // row 3 = item 3.
            for (int i = 0; i < dashboardItems.size(); i++) {
                DashboardItem dashboardItem = dashboardItems.get(i);

                boolean is_top = false;
                boolean is_bottom = false;

                // is_top and is_bottom are judged on the index of the first item in a row, so they
                // turn on the top and bottom spacer views of the first and last rows.
                if (i == 0)
                    is_top = true;
                if (i == dashboardItems.size() - 1)
                    is_bottom = true;
                // Size and type are compared in lower case; any size other than small or medium
                // takes the big branch.
                if (dashboardItem.size.toLowerCase().equals("small")) {
                    DashboardItem dashboardItem_next = i + 1 < dashboardItems.size() ? dashboardItems.get(i + 1) : null;
                    if (dashboardItem_next != null && dashboardItem_next.size.toLowerCase().equals("small")) {
                        i++;
                        gViewHolder.layoutDashboardItem.addView(InitialDashboardItemSmall(dashboardItem, dashboardItem_next, is_top, is_bottom));
                    } else {
                        gViewHolder.layoutDashboardItem.addView(InitialDashboardItemSmall(dashboardItem, null, is_top, is_bottom));
                    }
                } else {
                    // A campaign_rotate item becomes a sliding pager of its sub items; other items
                    // become one static image.
                    if (dashboardItem.size.toLowerCase().equals("medium")) {
                        if (dashboardItem.type.toLowerCase().equals("campaign_rotate"))
                            gViewHolder.layoutDashboardItem.addView(InitialDashboardItemMediumPager(dashboardItem, is_top, is_bottom));
                        else
                            gViewHolder.layoutDashboardItem.addView(InitialDashboardItemMedium(dashboardItem, null, false, is_top, is_bottom));
                    } else {
                        if (dashboardItem.type.toLowerCase().equals("campaign_rotate"))
                            gViewHolder.layoutDashboardItem.addView(InitialDashboardItemBigPager(dashboardItem, is_top, is_bottom));
                        else
                            gViewHolder.layoutDashboardItem.addView(InitialDashboardItemBig(dashboardItem, null, false, is_top, is_bottom));
                    }
                }
            }

        } catch (JSONException ex) {
            showToast("Invalid dashboard data format!");
        }
    }

    /**
     * Builds one full-width tile: spacer visibility, image load with the t1_1 placeholder, a 3:2
     * height once the width is known, an optional caption, and a click that goes to
     * handleDashboardItem. DashboardItemPagerAdapter passes its container as root with
     * attachToRoot false so the view gets params from the pager without being attached.
     */
    private View InitialDashboardItemBig(final DashboardItem dashboardItem, final ViewGroup root, final boolean attachToRoot, boolean is_top, boolean is_bottom) {
        LayoutInflater objLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewDashboardItem = objLayoutInflater.inflate(R.layout.bz_dashboard_item_big, root, attachToRoot);

        // inital size of image
        if (is_top == true) {
            viewDashboardItem.findViewById(R.idDashboardItem.viewTop).setVisibility(View.VISIBLE);
        }
        if (is_bottom == true) {
            viewDashboardItem.findViewById(R.idDashboardItem.viewBottom).setVisibility(View.VISIBLE);
        }

        final ImageView imgPhoto = (ImageView) viewDashboardItem.findViewById(R.idDashboardItem.imgPhoto);
        mImageFetcher.loadImage(dashboardItem.image_url_large(), imgPhoto, null, R.drawable.t1_1, false);
        // The measured width is known only after layout, so height is set in a one-shot global
        // layout listener.
        imgPhoto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the resize run once; otherwise setLayoutParams
                // would trigger another layout pass and call it again.
                imgPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int gLayoutImageWidth = imgPhoto.getMeasuredWidth();
                // Integer arithmetic gives a 3:2 image, e.g. a measured width of 1080 becomes 1080
                // * 2 / 3 = 720.
                int gLayoutImageHeight = gLayoutImageWidth * 2 / 3;
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
                imgPhoto.setLayoutParams(param);
            }
        });

        // The image view is tagged with its URL.
        imgPhoto.setTag(dashboardItem.image_url_large());

        try {
            TextView tvCaption = (TextView) viewDashboardItem.findViewById(R.idDashboardItem.tvCaption);
            if (tvCaption != null) {
                if (dashboardItem.line1 != null && !dashboardItem.line1.equals("")) {
                    Typeface gFont4 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
                    tvCaption.setTypeface(gFont4);
                    // The caption background alpha is 100 out of 255, so the image shows through
                    // behind the text.
                    tvCaption.getBackground().setAlpha(100);
                    tvCaption.setVisibility(View.VISIBLE);
                    tvCaption.setText(dashboardItem.line1);
                } else {
                    tvCaption.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }

        // The whole tile is the tap target, routing the item through handleDashboardItem.
        viewDashboardItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleDashboardItem(dashboardItem);
            }
        });

        return viewDashboardItem;
    }

    /**
     * Builds a full-width tile holding a ViewPager of the item's sub items, with prev and next
     * buttons and a Timer that advances the page every five seconds; the Timer is added to
     * gSlideTimers so it can be cancelled later.
     */
    private View InitialDashboardItemBigPager(final DashboardItem dashboardItem, boolean is_top, boolean is_bottom) {

        LayoutInflater objLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewDashboardItem = objLayoutInflater.inflate(R.layout.bz_dashboard_item_big_pager, null);
        final ViewPager pagerPhoto = (ViewPager) viewDashboardItem.findViewById(R.idDashboardItem.pagerPhoto);
        // inital size of image
        if (is_top == true) {
            viewDashboardItem.findViewById(R.idDashboardItem.viewTop).setVisibility(View.VISIBLE);
        }
        if (is_bottom == true) {
            viewDashboardItem.findViewById(R.idDashboardItem.viewBottom).setVisibility(View.VISIBLE);
        }

        // Same one-shot sizing as the static tile, but the new params replace the XML ones, so the
        // BELOW rule must be added again to keep the pager under the top spacer.
        pagerPhoto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pagerPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int gLayoutImageWidth = pagerPhoto.getMeasuredWidth();
                int gLayoutImageHeight = gLayoutImageWidth * 2 / 3;
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
                param.addRule(RelativeLayout.BELOW, R.idDashboardItem.viewTop);
                pagerPhoto.setLayoutParams(param);
            }
        });

        // Initial photo with pager
        DashboardItemPagerAdapter objDashboardItemPagerAdapter = new DashboardItemPagerAdapter(getActivity(), dashboardItem.sub_dashboard_items);
        // Each page is itself a static tile built by DashboardItemPagerAdapter from
        // sub_dashboard_items.
        pagerPhoto.setAdapter(objDashboardItemPagerAdapter);
        // binding button event
        RelativeLayout layoutPagerPrev = (RelativeLayout) viewDashboardItem.findViewById(R.idDashboardItem.layoutPagerPrev);
        layoutPagerPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                try {
                    // The prev button does not wrap: it moves back only when there are at least
                    // two pages and the current one is not the first; errors are swallowed.
                    if (pagerPhoto != null && pagerPhoto.getAdapter().getCount() > 1 && pagerPhoto.getCurrentItem() > 0) {
                        pagerPhoto.setCurrentItem(pagerPhoto.getCurrentItem() - 1, true);
                    }
                } catch (Exception ex) {
                }
            }
        });

        RelativeLayout layoutPagerNext = (RelativeLayout) viewDashboardItem.findViewById(R.idDashboardItem.layoutPagerNext);
        layoutPagerNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                try {
                    // The next button likewise stops at the last page; only the timer wraps around
                    // to the first page.
                    if (pagerPhoto != null && pagerPhoto.getAdapter().getCount() > 1 && pagerPhoto.getCurrentItem() < pagerPhoto.getAdapter().getCount() - 1) {
                        pagerPhoto.setCurrentItem(pagerPhoto.getCurrentItem() + 1, true);
                    }
                } catch (Exception ex) {
                }
            }
        });

        // slide image tasks
        Timer timerSlideImage = new Timer();
        TimerTask taskSlideImage = new SlideImageTask(pagerPhoto);
        // The first slide happens 5000 ms after creation and then every 5000 ms, on the Timer's
        // own background thread.
        timerSlideImage.scheduleAtFixedRate(taskSlideImage, 5000, 5000);
        gSlideTimers.add(timerSlideImage);

        return viewDashboardItem;
    }

    /**
     * Same steps as InitialDashboardItemBig, but the image is sized to a 4:1 banner.
     */
    private View InitialDashboardItemMedium(final DashboardItem dashboardItem, ViewGroup root, boolean attachToRoot, boolean is_top, boolean is_bottom) {
        LayoutInflater objLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewDashboardItem = objLayoutInflater.inflate(R.layout.bz_dashboard_item_medium, root, attachToRoot);
        // inital size of image
        if (is_top == true) {
            viewDashboardItem.findViewById(R.idDashboardItem.viewTop).setVisibility(View.VISIBLE);
        }
        if (is_bottom == true) {
            viewDashboardItem.findViewById(R.idDashboardItem.viewBottom).setVisibility(View.VISIBLE);
        }
        final ImageView imgPhoto = (ImageView) viewDashboardItem.findViewById(R.idDashboardItem.imgPhoto);
        mImageFetcher.loadImage(dashboardItem.image_url_large(), imgPhoto, null, R.drawable.t1_1, false);
        imgPhoto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imgPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int gLayoutImageWidth = imgPhoto.getMeasuredWidth();
                // For example a measured width of 1080 becomes 1080 * 1 / 4 = 270 px high.
                int gLayoutImageHeight = gLayoutImageWidth * 1 / 4;

                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
                imgPhoto.setLayoutParams(param);
            }
        });

        imgPhoto.setTag(dashboardItem.image_url_large());

        try {
            TextView tvCaption = (TextView) viewDashboardItem.findViewById(R.idDashboardItem.tvCaption);
            if (tvCaption != null) {
                if (dashboardItem.line1 != null && !dashboardItem.line1.equals("")) {
                    Typeface gFont4 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
                    tvCaption.setTypeface(gFont4);
                    tvCaption.getBackground().setAlpha(100);
                    tvCaption.setVisibility(View.VISIBLE);
                    tvCaption.setText(dashboardItem.line1);
                } else {
                    tvCaption.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }

        viewDashboardItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleDashboardItem(dashboardItem);
            }
        });

        return viewDashboardItem;
    }

    /**
     * Same construction as InitialDashboardItemBigPager, but the pager is sized to a 4:1 banner
     * like the medium static tile.
     */
    private View InitialDashboardItemMediumPager(final DashboardItem dashboardItem, boolean is_top, boolean is_bottom) {

        LayoutInflater objLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewDashboardItem = objLayoutInflater.inflate(R.layout.bz_dashboard_item_medium_pager, null);
        final ViewPager pagerPhoto = (ViewPager) viewDashboardItem.findViewById(R.idDashboardItem.pagerPhoto);
        // inital size of image
        if (is_top == true) {
            viewDashboardItem.findViewById(R.idDashboardItem.viewTop).setVisibility(View.VISIBLE);
        }
        if (is_bottom == true) {
            viewDashboardItem.findViewById(R.idDashboardItem.viewBottom).setVisibility(View.VISIBLE);
        }

        pagerPhoto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pagerPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int gLayoutImageWidth = pagerPhoto.getMeasuredWidth();
                // For example a pager width of 1080 gives 270 px of height.
                int gLayoutImageHeight = gLayoutImageWidth * 1 / 4;
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
                param.addRule(RelativeLayout.BELOW, R.idDashboardItem.viewTop);
                pagerPhoto.setLayoutParams(param);
            }
        });

        // Initial photo with pager
        DashboardItemPagerAdapter objDashboardItemPagerAdapter = new DashboardItemPagerAdapter(getActivity(), dashboardItem.sub_dashboard_items);
        pagerPhoto.setAdapter(objDashboardItemPagerAdapter);
        // binding button event
        RelativeLayout layoutPagerPrev = (RelativeLayout) viewDashboardItem.findViewById(R.idDashboardItem.layoutPagerPrev);
        layoutPagerPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                try {
                    if (pagerPhoto != null && pagerPhoto.getAdapter().getCount() > 1 && pagerPhoto.getCurrentItem() > 0) {
                        pagerPhoto.setCurrentItem(pagerPhoto.getCurrentItem() - 1, true);
                    }
                } catch (Exception ex) {
                }
            }
        });

        RelativeLayout layoutPagerNext = (RelativeLayout) viewDashboardItem.findViewById(R.idDashboardItem.layoutPagerNext);
        layoutPagerNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                try {
                    if (pagerPhoto != null && pagerPhoto.getAdapter().getCount() > 1 && pagerPhoto.getCurrentItem() < pagerPhoto.getAdapter().getCount() - 1) {
                        pagerPhoto.setCurrentItem(pagerPhoto.getCurrentItem() + 1, true);
                    }
                } catch (Exception ex) {
                }
            }
        });

        // slide image tasks
        Timer timerSlideImage = new Timer();
        TimerTask taskSlideImage = new SlideImageTask(pagerPhoto);
        timerSlideImage.scheduleAtFixedRate(taskSlideImage, 5000, 5000);
        // Registering the timer is what lets processJsonDashboard and onDestroyView stop it.
        gSlideTimers.add(timerSlideImage);

        return viewDashboardItem;
    }

    /**
     * Builds one row holding two small tiles, A and B; B is null when no small item follows A, in
     * which case only A is filled in.
     */
    private View InitialDashboardItemSmall(final DashboardItem dashboardItemA, final DashboardItem dashboardItemB, boolean is_top, boolean is_bottom) {
        LayoutInflater objLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewDashboardItem = objLayoutInflater.inflate(R.layout.bz_dashboard_item_small, null);
        if (is_top == true) {
            View viewTop = viewDashboardItem.findViewById(R.idDashboardItem.viewTop);
            viewTop.setVisibility(View.VISIBLE);
        }
        if (is_bottom == true) {
            View viewBottom = viewDashboardItem.findViewById(R.idDashboardItem.viewBottom);
            viewBottom.setVisibility(View.VISIBLE);
        }

        RelativeLayout layoutItemA = (RelativeLayout) viewDashboardItem.findViewById(R.idDashboardItem.layoutItemA);

        final ImageView imgPhotoA = (ImageView) viewDashboardItem.findViewById(R.idDashboardItem.imgPhotoA);
        mImageFetcher.loadImage(dashboardItemA.image_url_large(), imgPhotoA, null, R.drawable.t1_1, false);
        imgPhotoA.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imgPhotoA.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int gLayoutImageWidth = imgPhotoA.getMeasuredWidth();
                int gLayoutImageHeight;
                // Menu tiles are made square and others 3:2, e.g. a half-row width of 540 gives
                // 540 for a menu item and 360 otherwise.
                if (dashboardItemA.type.toLowerCase().equals("menu")) {
                    gLayoutImageHeight = gLayoutImageWidth * 1 / 1;
                } else {
                    gLayoutImageHeight = gLayoutImageWidth * 2 / 3;
                }
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
                imgPhotoA.setLayoutParams(param);
            }
        });

        imgPhotoA.setTag(dashboardItemA.image_url_large());
        // xx.setup caption
        TextView tvCaptionA = (TextView) viewDashboardItem.findViewById(R.idDashboardItem.tvCaptionA);
        if (tvCaptionA != null) {
            if (dashboardItemA.line1 != null && !dashboardItemA.line1.equals("")) {
                Typeface gFont4 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
                tvCaptionA.setTypeface(gFont4);
                tvCaptionA.getBackground().setAlpha(100);
                tvCaptionA.setVisibility(View.VISIBLE);
                tvCaptionA.setText(dashboardItemA.line1);
            } else {
                tvCaptionA.setVisibility(View.GONE);
            }
        }

        // Taps are bound to each half separately, so each half opens its own item.
        layoutItemA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleDashboardItem(dashboardItemA);
            }
        });

        RelativeLayout layoutItemB = (RelativeLayout) viewDashboardItem.findViewById(R.idDashboardItem.layoutItemB);
        final ImageView imgPhotoB = (ImageView) viewDashboardItem.findViewById(R.idDashboardItem.imgPhotoB);
        // Slot B is filled and made visible only when a second small item exists.
        if (dashboardItemB != null) {
            mImageFetcher.loadImage(dashboardItemB.image_url_large(), imgPhotoB, null, R.drawable.t1_1, false);
            imgPhotoB.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    imgPhotoB.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int gLayoutImageWidth = imgPhotoB.getMeasuredWidth();
                    int gLayoutImageHeight;
                    if (dashboardItemB.type.toLowerCase().equals("menu")) {
                        gLayoutImageHeight = gLayoutImageWidth * 1 / 1;
                    } else {
                        gLayoutImageHeight = gLayoutImageWidth * 2 / 3;
                    }
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
                    imgPhotoB.setLayoutParams(param);
                }
            });

            imgPhotoB.setTag(dashboardItemB.image_url_large());
            // xx.setup caption
            TextView tvCaptionB = (TextView) viewDashboardItem.findViewById(R.idDashboardItem.tvCaptionB);
            if (tvCaptionB != null) {
                if (dashboardItemB.line1 != null && !dashboardItemB.line1.equals("")) {
                    Typeface gFont4 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
                    tvCaptionB.setTypeface(gFont4);
                    tvCaptionB.getBackground().setAlpha(100);
                    tvCaptionB.setVisibility(View.VISIBLE);
                    tvCaptionB.setText(dashboardItemB.line1);
                } else {
                    tvCaptionB.setVisibility(View.GONE);
                }
            }

            layoutItemB.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    handleDashboardItem(dashboardItemB);
                }
            });

            layoutItemB.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps slot B's layout space, so tile A keeps the same
            // width as in a full pair.
            layoutItemB.setVisibility(View.INVISIBLE);
        }

        return viewDashboardItem;
    }

    /**
     * Routes a tapped tile by its lower-cased type: campaign and bzbs_campaign open the campaign
     * detail screen, bzbs_campaign_ads the ad detail screen, cat and bzbs_market the marketplace,
     * link a browser view, openapp the named package; none, menu and unknown types do nothing
     * here.
     */
    private void handleDashboardItem(DashboardItem dashboardItem) {
        if (getActivity() != null) {
            if (dashboardItem.type.toLowerCase().equals("campaign")) {
                Intent intent = new Intent(getActivity().getApplicationContext(), MarketPlaceDetail2Activity.class);
                // The detail screen receives the item id under the campaign_id extra.
                intent.putExtra("campaign_id", dashboardItem.id);
                startActivity(intent);
            } else if (dashboardItem.type.toLowerCase().equals("bzbs_campaign")) {
                Intent intent = new Intent(getActivity().getApplicationContext(), MarketPlaceDetail2Activity.class);
                intent.putExtra("campaign_id", dashboardItem.id);
                startActivity(intent);
            } else if (dashboardItem.type.toLowerCase().equals("bzbs_campaign_ads")) {
                Intent intent = new Intent(getActivity().getApplicationContext(), CampaignDetailAdActivity.class);
                intent.putExtra("campaign_id", dashboardItem.id);
                startActivity(intent);
            } else if (dashboardItem.type.toLowerCase().equals("cat")) {
                Intent intent = new Intent(getActivity().getApplicationContext(), MarketPlaceActivity.class);
                // The category list screen is filtered by the item's cat value passed as the cat
                // extra.
                intent.putExtra("cat", dashboardItem.cat);
                startActivity(intent);
            } else if (dashboardItem.type.toLowerCase().equals("none")) {
                // do nothing
            } else if (dashboardItem.type.toLowerCase().equals("link")) {
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dashboardItem.url));
                startActivity(openUrlIntent);
            } else if (dashboardItem.type.toLowerCase().equals("openapp")) {
                try {
                    // If launching the package fails with any exception, the Play Store app is
                    // tried, and if no app handles that URI the web store page is opened.
                    Intent LaunchApp = getActivity().getPackageManager().getLaunchIntentForPackage(dashboardItem.and_ns);
                    startActivity(LaunchApp);
                } catch (Exception e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + dashboardItem.and_ns)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + dashboardItem.and_ns)));
                    }
                }
            } else if (dashboardItem.type.toLowerCase().equals("bzbs_market")) {
                Intent intent = new Intent(getActivity().getApplicationContext(), MarketPlaceActivity.class);
                startActivity(intent);
            } else if (dashboardItem.type.toLowerCase().equals("menu")) {
                if (dashboardItem.menu.toLowerCase().equals("newsfeeds")) {
                    // do nothing
                } else if (dashboardItem.menu.toLowerCase().equals("activities")) {
                    // do nothing
                } else if (dashboardItem.menu.toLowerCase().equals("friends")) {
                    // do nothing
                } else if (dashboardItem.menu.toLowerCase().equals("bzbs_fanpage")) {
                    // do nothing
                } else if (dashboardItem.menu.toLowerCase().equals("badges")) {
                    // do nothing
                } else if (dashboardItem.menu.toLowerCase().equals("marketplace")) {
                    // do nothing
                } else if (dashboardItem.menu.toLowerCase().equals("checkins")) {
                    // do nothing
                } else if (dashboardItem.menu.toLowerCase().equals("my_profile")) {
                    // do nothing
                } else if (dashboardItem.menu.toLowerCase().equals("qr_code")) {
                    // do nothing
                } else if (dashboardItem.menu.toLowerCase().equals("inapps")) {
                    // do nothing
                } else if (dashboardItem.menu.toLowerCase().equals("about_us")) {
                    // do nothing
                }
            }
        }
    }

    private void switchPagerByCat(String cat) {
        if (getActivity() == null)
            return;
    }

    /**
     * List adapter behind the pull-to-refresh list; the list it is given is empty, so the visible
     * content comes from the header row.
     */
    private class DashboardAdapter extends BaseAdapter {
        private ArrayList<String> data;

        public DashboardAdapter(ArrayList<String> pData) {
            this.data = pData;
        }

        @Override
        public int getCount() {
            return this.data.size();
        }

        /**
         * Returns null rather than throwing when the position is out of range.
         */
        @Override
        public String getItem(int position) {
            String strResult = null;
            try {
                strResult = this.data.get(position);
            } catch (Exception e) {
            }
            return strResult;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final String locationitem = data.get(position);

            View view = convertView;
            ViewHolderDashboardRow holder = null;
            // A recycled view is reused only when it carries a holder tag; otherwise a fresh
            // dashboard row is inflated.
            if (convertView == null || view.getTag() == null) {
                LayoutInflater layoutInflater = DashboardFragmentNew.this.getActivity().getLayoutInflater();
                view = layoutInflater.inflate(R.layout.bz_dashboard_row_new, parent, false);
                holder = new ViewHolderDashboardRow();

                holder.imgLoading = (ImageView) view.findViewById(R.idDashboard.imgLoading);
                holder.layoutDashboardItem = (LinearLayout) view.findViewById(R.idDashboard.layoutDashboardItem);

                // A new row repoints the shared holder's loading image and tile container at
                // itself, so later renders in processJsonDashboard would draw into that row
                // instead of the header.
                gViewHolder.imgLoading = holder.imgLoading;
                gViewHolder.layoutDashboardItem = holder.layoutDashboardItem;

                view.setTag(holder);
            } else {
                holder = (ViewHolderDashboardRow) view.getTag();
            }

            return view;
        }

        /**
         * Per-row holder stored as the view tag to avoid repeated findViewById calls on recycled
         * rows.
         */
        private class ViewHolderDashboardRow {
            public ImageView imgLoading;
            public LinearLayout layoutDashboardItem;
        }
    }

    /**
     * Supplies pager pages for a campaign_rotate tile: one page per sub item, each built as a
     * medium or big static tile; the page view is also the key object returned to the pager.
     */
    public class DashboardItemPagerAdapter extends PagerAdapter {

        Context context;
        LayoutInflater inflater;
        ArrayList<DashboardItem> listDashboardItems;
        View viewDashboardItem;

        /**
         * The sub item list is kept by reference; getCount reads its size on each call.
         */
        DashboardItemPagerAdapter(Context context, ArrayList<DashboardItem> pListDashboardItems) {
            this.context = context;
            this.listDashboardItems = pListDashboardItems;
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return listDashboardItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, so a view matches only the object returned for
            // it.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final DashboardItem objDashboardItem = listDashboardItems.get(position);
            // Sub items marked medium become 4:1 pages and all others 3:2 pages, matching the
            // static tile rules.
            if (objDashboardItem.size.toLowerCase().equals("medium"))
                viewDashboardItem = InitialDashboardItemMedium(objDashboardItem, container, false, false, false);
            else
                viewDashboardItem = InitialDashboardItemBig(objDashboardItem, container, false, false, false);

            ((ViewPager) container).addView(viewDashboardItem, 0);
            // viewDashboardItem holds only the most recently built page; the pager tracks pages
            // through this returned object.
            return viewDashboardItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object removed is the view returned by instantiateItem for that position.
            container.removeView((View) object);
        }
    }

    public class GetDashboardListener extends AsyncHttpResponseHandler {
        /**
         * Handles the dashboard response: on code 200 with text different from the cache it
         * re-renders and saves the new text; in every case it then hides the progress view and
         * ends the pull-to-refresh animation. It returns early if the fragment is detached or the
         * activity is finishing.
         */
        @Override
        public void onSuccess(final int response_code, final String response_text) {
            LogUtil.LogI(LOGCAT, "(GetDashboardListener|onComplete)" + "response={" + response_code + "}:" + response_text);
            if (getActivity() == null || getActivity().isFinishing())
                return;

            if (response_code == 200) {

                String catch_dashboard_items = LocalFileHelper.readCatchFromSD("bzbs_dashboard_items_487762594609496", getActivity());

                // Equal text means the tiles already drawn from the cache are current, so nothing
                // is rebuilt and the cache file is left as is.
                if (!catch_dashboard_items.equals(response_text)) {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The view may be destroyed between posting and running, so a null
                            // holder skips the redraw.
                            if (gViewHolder == null)
                                return;
                            processJsonDashboard(response_text);
                        }
                    });

                    // An empty body is not written, so the cache keeps its last non-empty content.
                    if (!response_text.equals("")) {
                        LocalFileHelper.saveCatchToSD("bzbs_dashboard_items_487762594609496", response_text, getActivity());
                    }
                }
            }

            // This cleanup runs whatever the response code, so a failed or unchanged load still
            // stops the spinner.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (gViewHolder == null)
                        return;
                    if (gViewHolder.pbLoadingDashboard != null)
                        gViewHolder.pbLoadingDashboard.setVisibility(View.GONE);

                    if (gViewHolder.listDashboard != null)
                        gViewHolder.listDashboard.onRefreshComplete();

                }
            });

        }

        @Override
        public void onFailure(Throwable e, String error) {
            e.printStackTrace();
            onSuccess(-500, error);
        }
    }

    // Timer and TimerTask for sliding photos in pager dashboard items. //
    class SlideImageTask extends TimerTask {

        /**
         * The pager this task advances; it belongs to one pager tile.
         */
        ViewPager gPagerPhoto;

        public SlideImageTask(ViewPager pPagerPhoto) {
            this.gPagerPhoto = pPagerPhoto;
        }

        @Override
        public void run() {

            // Once the fragment is detached there is no activity to post to, so the tick is
            // skipped.
            if (getActivity() == null)
                return;

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (gPagerPhoto != null && gPagerPhoto.getAdapter() != null && gPagerPhoto.getAdapter().getCount() > 1) {

                        if (gPagerPhoto.getCurrentItem() == gPagerPhoto.getAdapter().getCount() - 1) {
                            gPagerPhoto.setCurrentItem(0, true);
                        } else {
                            gPagerPhoto.setCurrentItem(gPagerPhoto.getCurrentItem() + 1, true);
                        }
                    }
                }
            });
        }
    }

}
