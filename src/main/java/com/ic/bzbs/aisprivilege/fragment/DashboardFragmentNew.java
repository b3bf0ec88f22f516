/*
 * Shows a home dashboard of campaign tiles, built from a JSON array that is first read from a
 * local cache file and then fetched again from the server. onResume calls updateViewForUser, which
 * draws any cached copy at once and then starts the request. GetDashboardListener redraws and
 * rewrites the cache only when the reply text differs from the cached text. processJsonDashboard
 * turns each item into a small, medium or big tile inside the list header, pairing small tiles
 * side by side and making campaign_rotate items into auto-sliding pagers, and handleDashboardItem
 * picks what a tap opens from the item's type. Slide timers share one list so a redraw or
 * onDestroyView can cancel them all, and because gViewHolder and mLeak are null after
 * onDestroyView, the network callback checks gViewHolder before it touches views.
 */
package com.ic.bzbs.aisprivilege.fragment;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.AuthLoginActivity;
import com.ic.bzbs.aisprivilege.activity.BaseActivity;
import com.ic.bzbs.aisprivilege.activity.CampaignDetailAISActivity;
import com.ic.bzbs.aisprivilege.activity.QRLandingActivity;
import com.ic.bzbs.aisprivilege.control.RoundClippingLinearLayout;
import com.ic.bzbs.aisprivilege.event.AuthBzbsEvents;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import com.ic.bzbs.aisprivilege.util.NotiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.activity.CampaignDetailAdActivity;
import ic.buzzebeeslib.activity.MarketPlaceDetail2Activity;
import ic.buzzebeeslib.bean.DashboardItem;
import ic.buzzebeeslib.control.PullToRefreshListView;
import ic.buzzebeeslib.fragment.MarketPlaceList3Activity;
import ic.buzzebeeslib.holder.DashboardNewHolder;
import ic.buzzebeeslib.util.ConnectionDetector;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.PhoneManagerUtil;
import com.ic.bzbs.aisprivilege.util.ResumeUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retained fragment: onCreate runs once per instance and builds the image fetcher, analytics
 * tracker and handler, while onCreateView and onDestroyView build and drop the view tree each time
 * the host is recreated.
 */
public class DashboardFragmentNew extends Fragment {

    /**
     * Root view from onCreateView; the header buttons are all found through it, and onDestroyView
     * sets it to null.
     */
    private View mLeak;
    private final String LOGCATLC = "lib.dashboard.fragment.lc", LOGCAT = "lib.dashboard";
    private String TAG = DashboardFragmentNew.class.getName();
    private static final String IMAGE_CACHE_DIR = "cache_dashboard";
    private ProgressDialog gDialog;
    private ImageFetcher mImageFetcher;
    /**
     * Screen size in pixels, read in onCreate, plus a tile image size derived from it there.
     */
    private int gScreenWidth, gScreenHeight, gImageWidth, gImageHeight;
    /**
     * Set to true on the first updateViewForUser and reset in onDestroyView, so the next view tree
     * starts unset.
     */
    private boolean gIsUpdateViewForUser;
    /**
     * Created in onCreate on the main thread, so runnables posted to it (toasts, the auth
     * follow-up) run on the UI thread.
     */
    private Handler gHandler;
    private NotiUtil gNotiUtil;
    private Tracker mGaTracker;
    private GoogleAnalytics mGaInstance;
    /**
     * Holds the pull-to-refresh list and the header views that tiles are added to; replaced in
     * onCreateView and nulled in onDestroyView, so code that runs later must check it.
     */
    private DashboardNewHolder gViewHolder = new DashboardNewHolder();
    private DashboardAdapter gDashboardAdapter;
    /**
     * Typeface loaded once in onCreate and applied to the two text lines of each tile.
     */
    private Typeface gFont;
    private boolean booleanCancelRunnable = false;
    /**
     * Every auto-slide Timer started by a pager tile; cancelSlideTimers stops them all before a
     * redraw and when the view is destroyed, so no timer goes on sliding a pager that is no longer
     * shown.
     */
    private ArrayList<Timer> gSlideTimers = new ArrayList<Timer>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        booleanCancelRunnable = false;
        // Applies the saved app language before this fragment reads any text resources.
        LanguageSetting.SetLanguage(getActivity().getApplicationContext());
        gFont = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/kit55p.ttf");
        // Keeps this instance across configuration changes, so the image fetcher and tracker built
        // below survive while onCreateView runs again for each new host.
        setRetainInstance(true);
        mGaInstance = GoogleAnalytics
                .getInstance(getActivity().getApplicationContext());
        mGaTracker = mGaInstance.getTracker("UA-00000000-0");
        // Queued analytics hits are sent every 30 seconds.
        GAServiceManager.getInstance().setDispatchPeriod(30);
        // A failed screen-view hit is ignored, so tracking can never stop the dashboard from
        // opening.
        try {
            mGaTracker.sendView("DASHBOARD - BZBS");
        } catch (Exception e) {

        }
        gHandler = new Handler();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity()
                .getApplicationContext(), IMAGE_CACHE_DIR);
        // Set memory cache to 25% of app memory
        cacheParams.setMemCacheSizePercent(
                getActivity().getApplicationContext(), 0.25f);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        gScreenHeight = displaymetrics.heightPixels;
        gScreenWidth = displaymetrics.widthPixels;
        height = gScreenHeight;
        int width = gScreenWidth;
        // The image fetcher's target size is half the longer screen side: on a 1920 x 1080 screen,
        // 1920 / 2 = 960 px.
        final int longest = (height > width ? height : width) / 2;
        mImageFetcher = new ImageFetcher(getActivity().getApplicationContext(),
                longest);
        // The cache is registered through the activity's fragment manager, using the cacheParams
        // set above.
        mImageFetcher.addImageCache(
                getActivity().getSupportFragmentManager(), cacheParams);
        // Fade-in is off, so images show as soon as they are decoded.
        mImageFetcher.setImageFadeIn(false);

        // Tile image size keeps a 3:2 ratio to the full screen width, e.g. 1080 px wide gives 1080
        // * 200 / 300 = 720 px high.
        gImageWidth = gScreenWidth;
        gImageHeight = (int) ((double) gImageWidth * 200 / 300);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mLeak = inflater.inflate(R.layout.dashboard_new, container, false);
        // A fresh holder for each view tree, since the retained fragment outlives earlier views.
        gViewHolder=new DashboardNewHolder();
        gViewHolder.listDashboard = (PullToRefreshListView) mLeak.findViewById(R.id.listDashboard);
        initScreenSize();

        // restoreInstanceState only checks for the marker key that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        // Tiles are not list rows: they are added to layoutDashboardItem inside this header view,
        // so the whole dashboard scrolls and pulls to refresh as the list header.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.bz_dashboard_row_new, null);
        gViewHolder.listDashboard.addHeaderView(headerView);

        gViewHolder.imgLoading = (ImageView) headerView.findViewById(R.id.imgLoading);
        gViewHolder.layoutDashboardItem=(LinearLayout) headerView.findViewById(R.id.layoutDashboardItem);

        // The adapter starts with an empty string list, so the list shows no rows below the
        // header.
        ArrayList<String> tempList=new ArrayList<String>();
        gDashboardAdapter=new DashboardAdapter(tempList);
        gViewHolder.listDashboard.setAdapter(gDashboardAdapter);
        // Pulling the list down asks for the dashboard again; GetDashboardListener ends the
        // refresh state when the reply arrives.
        gViewHolder.listDashboard.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadDashboard();
            }
        });
        // Header fonts are optional: any failure here leaves the default typeface and the view is
        // still returned.
        try {
            Typeface fontHeader = Typeface.createFromAsset(getActivity()
                    .getAssets(), "fonts/kit55p.ttf");
            TextView tvPageHeader1 = (TextView) mLeak
                    .findViewById(R.id.tvPageHeader1);
            TextView tvPageHeader2 = (TextView) mLeak
                    .findViewById(R.id.tvPageHeader2);
            tvPageHeader1.setTypeface(fontHeader);
            tvPageHeader2.setTypeface(fontHeader);
        } catch (Exception e) {

        }

        RelativeLayout layoutNotificationRoot = (RelativeLayout) mLeak
                .findViewById(R.id.layoutNotificationRoot);
        RelativeLayout layoutButtonNotiRed = (RelativeLayout) mLeak
                .findViewById(R.id.layoutButtonNotiRed);
        TextView tvNotiNumber = (TextView) mLeak
                .findViewById(R.id.tvNotiNumber);
        FontUtil.SetFontDefaultOnly(tvNotiNumber, getActivity());
        // NotiUtil gets the notification panel, its red button and count label, and the shared
        // image fetcher; after this, onResume and the notification button drive it.
        gNotiUtil = new NotiUtil(getActivity(), layoutNotificationRoot,
                layoutButtonNotiRed, tvNotiNumber, mImageFetcher);

        return mLeak;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are bound only while the host activity is alive; a finishing activity leaves
        // the buttons without handlers.
        if (getActivity() != null && !getActivity().isFinishing()) {
            bindingEvent();
        } else {
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        // A new auth listener is added on every resume and onPause clears them, so the two calls
        // must stay paired.
        AuthBzbsEvents.addAuthListener(new BuzzebeesAuthListener());
        boolean IsCanRedeem = false;
        // The QR button and the notification count both depend on UserLogin.GetCanRedeem, checked
        // again on each resume so they follow the current login state.
        if (UserLogin.GetCanRedeem(getActivity())) {
            IsCanRedeem = true;
        }
        RelativeLayout layoutButtonQR = (RelativeLayout) mLeak
                .findViewById(R.id.layoutButtonQR);
        if (IsCanRedeem) {
            layoutButtonQR.setVisibility(View.VISIBLE);
        } else {
            layoutButtonQR.setVisibility(View.GONE);
        }

        if (IsCanRedeem) {
            gNotiUtil.loadBuzzebeesNotifyForCount();
        }
        // LibConst.APP_CONTEXT is set to the application context before the resume call below.
        LibConst.APP_CONTEXT = getActivity().getApplicationContext();
        // The app's ResumeUtil: it sends device_resume with the token that the sign-in keeps in UserLogin.
        ResumeUtil.callResume(getActivity().getApplicationContext(), getActivity(), false);
        // Lets the image fetcher run again after onPause held it back, then draws cached data and
        // starts a network load through updateViewForUser.
        mImageFetcher.setExitTasksEarly(false);
        updateViewForUser();
    }

    @Override
    public void onPause() {
        super.onPause();
        AuthBzbsEvents.clearAuthListener();
        // Ends pending image work early and writes the image cache out while the fragment is not
        // visible.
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
        // Timers are cancelled before the holder is dropped, because each running SlideImageTask
        // still holds its ViewPager.
        cancelSlideTimers();
        // From here until the next onCreateView, gViewHolder and mLeak are null;
        // GetDashboardListener checks gViewHolder before it draws.
        gViewHolder = null;
        mLeak = null;
        gIsUpdateViewForUser=false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpCall.RQ_GET2_CANCEL();
        // The image cache is closed here and not in onDestroyView, because the fetcher belongs to
        // the retained instance and serves every recreated view.
        mImageFetcher.closeCache();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes only a marker key; no dashboard data is saved, since the cache file brings it
        // back.
        outState.putBoolean("onSaveInstanceState", true);

    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("onSaveInstanceState")) {

        }
    }

    /**
     * Cancels each timer and empties the list, so a second call does nothing and a new render
     * starts with no timers.
     */
    private void cancelSlideTimers() {
        for (Timer timer : gSlideTimers) {
            timer.cancel();
        }
        gSlideTimers.clear();
    }

    private void initScreenSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
    }

    private void bindingEvent() {
        // Clears any pull-to-refresh state left from an earlier view before the listeners are
        // attached.
        gViewHolder.listDashboard.onRefreshComplete();
        RelativeLayout layoutButtonSetting = (RelativeLayout) mLeak
                .findViewById(R.id.layoutButtonSetting);
        layoutButtonSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The sliding menu opens only when the host is a BaseActivity; any other host
                // ignores the tap.
                if (getActivity() != null
                        && getActivity() instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    activity.ShowSlidingMenu();
                }
            }
        });

        RelativeLayout layoutButtonNoti = (RelativeLayout) mLeak
                .findViewById(R.id.layoutButtonNoti);
        layoutButtonNoti.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in order: network, then the SIM check in PhoneManagerUtil, then
                // redeem rights. A failing check shows its own toast, and a user without redeem
                // rights goes to AuthLoginActivity with pageMode 6 instead of the notifications.
                ConnectionDetector cd = new ConnectionDetector(getActivity());
                if (cd.isConnectingToInternet()) {
                    if (PhoneManagerUtil.IsSimAIS(getActivity())) {
                        boolean IsCanRedeem = false;
                        if (UserLogin.GetCanRedeem(getActivity())) {
                            IsCanRedeem = true;
                        }
                        if (IsCanRedeem) {
                            gNotiUtil.doShowNotification();
                        } else {
                            Intent intent = new Intent(getActivity(),
                                    AuthLoginActivity.class);
                            intent.putExtra("pageMode", 6);
                            startActivity(intent);
                        }

                    } else {
                        showToast(getString(R.string.dialog_serial_label_only_ais));
                    }
                } else {
                    showToast(getString(R.string.message_error_connection));
                }
            }
        });

        RelativeLayout layoutButtonQR = (RelativeLayout) mLeak
                .findViewById(R.id.layoutButtonQR);
        layoutButtonQR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),
                        QRLandingActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout layoutNotificationRoot = (RelativeLayout) mLeak
                .findViewById(R.id.layoutNotificationRoot);
        // Returning true consumes every touch on the notification panel, so taps on it don't reach
        // the views behind it.
        layoutNotificationRoot.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;// disable touch
            }
        });

    }

    /**
     * Returns true only when the notification panel was showing and doShowNotification was called
     * to close it, so a caller can tell whether the event was used; returns false while NotiUtil
     * is not yet created.
     */
    public boolean closePopupNoti() {
        boolean closed = false;
        if (gNotiUtil != null && gNotiUtil.gIsShowNotification) {
            gNotiUtil.doShowNotification();
            closed = true;
        }
        return closed;
    }

    public void showToast(final String msg) {
        // Posts through gHandler so it can be called from any thread, for example from the JSON
        // error path in processJsonDashboard; the toast uses the application context.
        gHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(getActivity()
                        .getApplicationContext(), msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });

    }

    public void updateViewForUser() {

        setPointsFromCatchAndRefresh();
        if (!gIsUpdateViewForUser) {
            gIsUpdateViewForUser = true;
        }

        // Draws the cached dashboard first and then asks the server; loadDashboardFromCatch is
        // also what starts the network load, so this call is needed for both.
        loadDashboardFromCatch();
    }

    /**
     * Only onAuthSucceed acts: 50 ms later it sets the QR button's visibility from the redeem
     * flag, the same rule onResume uses. The other callbacks do nothing.
     */
    private class BuzzebeesAuthListener implements AuthBzbsEvents.BzBsAuthListener {

        @Override
        public void onAuthSucceed(int pageMode, String NFCTasks) {

            gHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    boolean IsCanRedeem = false;
                    if (UserLogin.GetCanRedeem(getActivity())) {
                        IsCanRedeem = true;
                    }
                    RelativeLayout layoutButtonQR = (RelativeLayout) mLeak
                            .findViewById(R.id.layoutButtonQR);
                    if (IsCanRedeem) {
                        layoutButtonQR.setVisibility(View.VISIBLE);
                    } else {
                        layoutButtonQR.setVisibility(View.GONE);
                    }

                }
            }, 50);
        }

        @Override
        public void onAuthFail(String error) {

        }

        @Override
        public void onAuthBegin() {

        }

        @Override
        public void onAuthEnd() {

        }

        @Override
        public void onAuthNotAllowUse() {

        }

        @Override
        public void onAuthHasNewVersion(int pageMode, String NFCTasks) {

        }

        @Override
        public void onAuthBlankVersion() {

        }

    }

    /**
     * Public entry for a network reload that skips drawing the cache first.
     */
    public void refreshDashboard() {
        loadDashboard();
    }

    private void setPointsFromCatchAndRefresh() {

        if (getActivity() != null) {
            LibUserLogin.GetTokenBuzzeBees(getActivity()
                    .getApplicationContext()).equals("");
        }
    }

    private void loadDashboardFromCatch(){
        // The loading image stays visible until processJsonDashboard hides it; with no cache it
        // stays up until the network reply is drawn.
        gViewHolder.imgLoading.setVisibility(View.VISIBLE);
        String catch_dashboard_items = LocalFileHelper.readCatchFromSD(
                "bzbs_dashboard_items_487762594609496",
                getActivity());
        // An empty string means there is no cached copy. A cached copy is drawn at once, and both
        // branches still call loadDashboard so the server copy can replace it.
        if (!catch_dashboard_items.equals("")) {
            processJsonDashboard(catch_dashboard_items);
            LocalFileHelper.getCatchFileAge(
                    "bzbs_dashboard_items_487762594609496",
                    getActivity());
            loadDashboard();
        } else {
            loadDashboard();
        }
    }

    private void loadDashboard() {
        // Does nothing once detached. The progress bar is shown only if the holder has one, hence
        // the null check.
        if (getActivity() != null) {
            if (gViewHolder.pbLoadingDashboard != null) {
                gViewHolder.pbLoadingDashboard.setVisibility(View.VISIBLE);
            }
            String url = LibConst.API_URL_BUZZEBEES + "api/main/dashboard?app_name=ais";
            LogUtil.LogI(LOGCAT, "dashboard_load= " + url);
            // The reply, success or failure, ends in GetDashboardListener.onSuccess.
            BuzzbeesRestClient.get(url,null,new GetDashboardListener());
        }
    }

    /**
     * Caches and draws the dashboard reply. Failures are sent into onSuccess with code -500, so
     * both paths share the one place that hides the progress bar and ends pull-to-refresh.
     */
    public class GetDashboardListener extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int response_code, String response_text) {

            LogUtil.LogI(LOGCAT,
                    "(GetDashboardListener|onComplete)response={"
                            + response_code + "}:" + response_text);

            // If the host is gone or finishing, nothing is drawn or saved and the refresh state is
            // left as it is.
            if (getActivity() != null && !getActivity().isFinishing()) {

                // Only a 200 reply is compared, drawn and cached; the -500 from onFailure skips
                // straight to the cleanup below and leaves whatever is on screen.
                if (response_code == 200) {
                    String catch_dashboard_items = LocalFileHelper
                            .readCatchFromSD(
                                    "bzbs_dashboard_items_487762594609496",
                                    getActivity());
                    // An identical reply causes no redraw, so the current tiles, their loaded
                    // images and their slide timers stay as they are.
                    if (!catch_dashboard_items.equals(response_text)) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // gViewHolder is checked inside the runnable because onDestroyView
                                // may null it between posting and running.
                                if (gViewHolder != null) {
                                    processJsonDashboard(response_text);
                                }
                            }
                        });

                        // An empty body is never written, so a blank reply cannot overwrite a
                        // cached copy.
                        if (!response_text.equals("")) {
                            LocalFileHelper
                                    .saveCatchToSD(
                                            "bzbs_dashboard_items_487762594609496",
                                            response_text, getActivity());
                        }
                    }
                }
            } else {
                return;
            }
            // Runs for every reply while the activity is alive, including unchanged and non-200
            // ones.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (gViewHolder != null) {
                        if (gViewHolder.pbLoadingDashboard != null) {
                            gViewHolder.pbLoadingDashboard
                                    .setVisibility(View.GONE);
                        }
                        if(gViewHolder.listDashboard!=null) {
                            gViewHolder.listDashboard.onRefreshComplete();
                        }
                    }

                }
            });

        }

        @Override
        public void onFailure(Throwable e, String response_text) {
            e.printStackTrace();
            // A timeout or other failure is handled as response code -500.
            this.onSuccess(-500, response_text);
        }
    }

    /**
     * Parses a JSON array of dashboard items and rebuilds every tile. If the text is not a JSON
     * array, a toast shows and the old tiles stay; an entry that throws JSONException is logged
     * and skipped.
     */
    private void processJsonDashboard(String jsonText) {
        try {
            if (getActivity() != null) {
                ArrayList<DashboardItem> dashboardItems=new ArrayList<DashboardItem>();
                JSONArray jsonArray = new JSONArray(jsonText);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonDashboard = jsonArray.getJSONObject(i);
                        DashboardItem dashboardItem = new DashboardItem(
                                jsonDashboard);
                        dashboardItems.add(dashboardItem);

                    } catch (JSONException e) {
                        LogUtil.LogI(LOGCAT,
                                "(processJsonDashboard):" + e.getMessage());
                    }

                }


                // Parsing is done before the old views are touched. Timers are cancelled before
                // removeAllViews so the pagers being dropped stop sliding.
                gViewHolder.imgLoading.setVisibility(View.GONE);
                cancelSlideTimers();
                gViewHolder.layoutDashboardItem.removeAllViews();
                // Layout by size, ignoring case: small items pair up, medium items get medium
                // tiles, and other sizes get big tiles, with type campaign_rotate making a pager.
                // Example sizes [big, small, small, small, medium] give four rows: a big tile, a
                // pair of items 1 and 2, item 3 alone with an empty right half, and a medium tile.
                for (int i = 0; i < dashboardItems.size(); i++) {

                    DashboardItem dashboardItem = dashboardItems.get(i);
                    // is_top marks index 0 and is_bottom the last index; a pair takes both flags
                    // from its first item, so a pair at indices 3 and 4 of 5 items gets is_bottom
                    // false.
                    boolean is_top = false, is_bottom = false;
                    if (i == 0) {
                        is_top = true;
                    }
                    if (i == dashboardItems.size() - 1) {
                        is_bottom = true;
                    }
                    if (dashboardItem.size.toLowerCase().equals("small")) {
                        // two consecutive small items share one row
                        if (i + 1 < dashboardItems.size()
                                && dashboardItems.get(i + 1).size.toLowerCase()
                                .equals("small")) {
                            DashboardItem dashboardItemNext = dashboardItems
                                    .get(i + 1);
                            // Skips the partner, so the loop's own i++ moves past both items.
                            i++;
                            gViewHolder.layoutDashboardItem.addView(InitialDashboardItemSmall(
                                    dashboardItem, dashboardItemNext, is_top,
                                    is_bottom));
                        } else {
                            // An unpaired small item gets null as its second item, which
                            // InitialDashboardItemSmall turns into an invisible right half.
                            gViewHolder.layoutDashboardItem.addView(InitialDashboardItemSmall(
                                    dashboardItem, null, is_top, is_bottom));
                        }

                    } else if (dashboardItem.size.toLowerCase().equals("medium")) {

                        if (dashboardItem.type.toLowerCase().equals(
                                "campaign_rotate")) {
                            gViewHolder.layoutDashboardItem.addView(InitialDashboardItemMediumPager(
                                    dashboardItem, is_top, is_bottom));

                        } else {
                            gViewHolder.layoutDashboardItem.addView(InitialDashboardItemMedium(
                                    dashboardItem, null, false, is_top,
                                    is_bottom));
                        }


                    } else {
                        // Any size other than small or medium, including an unknown one, gets a
                        // big layout.
                        if (dashboardItem.type.toLowerCase().equals(
                                "campaign_rotate")) {
                            gViewHolder.layoutDashboardItem.addView(InitialDashboardItemBigPager(
                                    dashboardItem, is_top, is_bottom));

                        } else {
                            gViewHolder.layoutDashboardItem.addView(InitialDashboardItemBig(
                                    dashboardItem, null, false, is_top,
                                    is_bottom));
                        }
                    }

                }

            }

        } catch (JSONException e) {

            showToast("Invalid dashboard data format!");

        }

    }

/**
 * Backs the pull-to-refresh list with a list of strings; the dashboard content itself lives in the
 * header view.
 */
private class DashboardAdapter extends BaseAdapter {

    private ArrayList<String> data;

    public DashboardAdapter(ArrayList<String> items) {
        super();
        data = items;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        String item=null;
        // A position out of range returns null instead of throwing.
        try {item = data.get(position); }catch (Exception e){}
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = data.get(position);
        View view = convertView;
        ViewHolderDashboardRow holder;
        // A new row is inflated when there is no recycled view or the view has no holder tag.
        if (convertView == null || view.getTag() == null) {

            view = getActivity().getLayoutInflater().inflate(R.layout.bz_dashboard_row_new,
                    parent, false);
            holder = new ViewHolderDashboardRow();
            holder.imgLoading=(ImageView) view.findViewById(R.id.imgLoading) ;
            holder.layoutDashboardItem=(LinearLayout) view.findViewById(R.id.layoutDashboardItem) ;
            // Each newly inflated row replaces gViewHolder's imgLoading and layoutDashboardItem,
            // so later renders go into that row instead of the header.
            gViewHolder.imgLoading=holder.imgLoading;
            gViewHolder.layoutDashboardItem=holder.layoutDashboardItem;

            view.setTag(holder);

        } else {

            holder = (ViewHolderDashboardRow) view.getTag();
        }

        return view;
    }

    private class ViewHolderDashboardRow {
        public ImageView imgLoading;
        public LinearLayout layoutDashboardItem;

    }

}

    /**
     * Builds one big tile. root and attachToRoot go to inflate: processJsonDashboard passes null
     * and false and adds the view itself, while the pager adapter passes its container and false,
     * so the tile gets layout params from the pager without being attached twice.
     */
    private View InitialDashboardItemBig(final DashboardItem dashboardItem,
                                         ViewGroup root, boolean attachToRoot, boolean is_top,
                                         boolean is_bottom) {

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View viewDashboardItem = inflater.inflate(
                R.layout.dashboard_item_big, root, attachToRoot);

        ImageView imgPhoto = (ImageView) viewDashboardItem
                .findViewById(R.id.imgCampaign);
        // Loads the large image into the tile, with t1_1 as the placeholder.
        mImageFetcher.loadImage(dashboardItem.image_url_large(), imgPhoto,
                null, R.drawable.t1_1, false);

        RelativeLayout layoutImgCat = (RelativeLayout) viewDashboardItem
                .findViewById(R.id.layoutImgCat);

        ImageView imgCat = (ImageView) viewDashboardItem
                .findViewById(R.id.imgCat);
        View line1 = viewDashboardItem.findViewById(R.id.line1);

        // A non-empty cat shows a category badge, a colored line and the badge frame; e.g. cat
        // food loads AppSetting.API_URL_BUZZEBEES + api/campaigncat/food_active/picture. A null or
        // empty cat hides all three.
        if (dashboardItem.cat != null && !dashboardItem.cat.equals("")) {
            String url_img_cat = AppSetting.API_URL_BUZZEBEES
                    + "api/campaigncat/" + dashboardItem.cat + "_active"
                    + "/picture";
            mImageFetcher.loadImage(url_img_cat, imgCat, null, R.drawable.t1_1,
                    true);
            imgCat.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            layoutImgCat.setVisibility(View.VISIBLE);
            line1.setBackgroundColor(AppSetting
                    .GetColorByCat(dashboardItem.cat));

            // CAT_SERENADE keeps the badge but drops its frame background.
            if (dashboardItem.cat.equals(AppSetting.CAT_SERENADE)) {
                layoutImgCat.setBackground(null);
            }

        } else {
            imgCat.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            layoutImgCat.setVisibility(View.GONE);
        }

        imgPhoto
                .setTag(dashboardItem.image_url_large());

        TextView tvAgencyName = (TextView) viewDashboardItem
                .findViewById(R.id.tvAgencyName);
        tvAgencyName.setText(dashboardItem.line1);
        TextView tvCampaignName = (TextView) viewDashboardItem
                .findViewById(R.id.tvCampaignName);
        tvCampaignName.setText(dashboardItem.line2);

        tvAgencyName.setTypeface(gFont);
        tvCampaignName.setTypeface(gFont);

        // A tap anywhere on the tile goes to handleDashboardItem.
        viewDashboardItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleDashboardItem(dashboardItem);
            }
        });
        return viewDashboardItem;
    }

    /**
     * Builds a big rotating tile: a ViewPager over the item's sub_dashboard_items, with prev and
     * next arrows and a timer that moves it forward.
     */
    private View InitialDashboardItemBigPager(final DashboardItem dashboardItem,
                                              boolean is_top, boolean is_bottom) {

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewDashboardItem = inflater.inflate(
                R.layout.dashboard_item_big_pager, null);

        final ViewPager pagerPhoto = (ViewPager) viewDashboardItem
                .findViewById(R.id.pagerPhoto);

        TextView tvAgencyName = (TextView) viewDashboardItem
                .findViewById(R.id.tvAgencyName);
        TextView tvCampaignName = (TextView) viewDashboardItem
                .findViewById(R.id.tvCampaignName);

        tvAgencyName.setTypeface(gFont);
        tvCampaignName.setTypeface(gFont);

        final DashboardItemPagerAdapter objDashboardItemPagerAdapter = new DashboardItemPagerAdapter(
                getActivity(), dashboardItem.sub_dashboard_items);
        pagerPhoto.setAdapter(objDashboardItemPagerAdapter);
        // The offscreen limit equals the number of sub-items, so every page is kept alive and the
        // empty destroyItem is never relied on while the list stays the same.
        pagerPhoto.setOffscreenPageLimit(dashboardItem.sub_dashboard_items
                .size());

        RelativeLayout layoutPagerPrev = (RelativeLayout) viewDashboardItem
                .findViewById(R.id.layoutPagerPrev);
        layoutPagerPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Prev stops at the first page and does nothing with fewer than two pages; any
                    // exception is swallowed.
                    if (pagerPhoto != null
                            && pagerPhoto.getAdapter().getCount() > 1
                            && pagerPhoto.getCurrentItem() > 0) {

                        pagerPhoto.setCurrentItem(
                                pagerPhoto.getCurrentItem() - 1, true);
                    }
                } catch (Exception e) {
                }
            }
        });

        RelativeLayout layoutPagerNext = (RelativeLayout) viewDashboardItem
                .findViewById(R.id.layoutPagerNext);
        layoutPagerNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Next stops at the last page: with 3 pages, a tap on page 2 does nothing,
                    // whereas the timer wraps to page 0.
                    if (pagerPhoto != null
                            && pagerPhoto.getAdapter().getCount() > 1
                            && pagerPhoto.getCurrentItem() < pagerPhoto
                            .getAdapter().getCount() - 1) {

                        pagerPhoto.setCurrentItem(
                                pagerPhoto.getCurrentItem() + 1, true);
                    }
                } catch (Exception e) {
                }
            }
        });

        // The timer goes into gSlideTimers before it is scheduled, so cancelSlideTimers can always
        // reach it. It fires first after 5 s and then every 5 s, on the timer's own thread.
        Timer timer = new Timer();
        gSlideTimers.add(timer);
        TimerTask taskSlideImage = new SlideImageTask(pagerPhoto);
        timer.scheduleAtFixedRate(taskSlideImage, 5000, 5000);

        return viewDashboardItem;
    }

    /**
     * Same as InitialDashboardItemBig but inflates dashboard_item_medium; changes to tile contents
     * need to be made in both.
     */
    private View InitialDashboardItemMedium(final DashboardItem dashboardItem,
                                            ViewGroup root, boolean attachToRoot, boolean is_top,
                                            boolean is_bottom) {

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewDashboardItem = inflater.inflate(
                R.layout.dashboard_item_medium, root, attachToRoot);

        ImageView imgPhoto = (ImageView) viewDashboardItem
                .findViewById(R.id.imgCampaign);
        mImageFetcher.loadImage(dashboardItem.image_url_large(), imgPhoto,
                null, R.drawable.t1_1, false);

        RelativeLayout layoutImgCat = (RelativeLayout) viewDashboardItem
                .findViewById(R.id.layoutImgCat);

        ImageView imgCat = (ImageView) viewDashboardItem
                .findViewById(R.id.imgCat);
        View line1 = viewDashboardItem.findViewById(R.id.line1);

        if (dashboardItem.cat != null && !dashboardItem.cat.equals("")) {
            String url_img_cat = AppSetting.API_URL_BUZZEBEES
                    + "api/campaigncat/" + dashboardItem.cat + "_active"
                    + "/picture";
            mImageFetcher.loadImage(url_img_cat, imgCat, null, R.drawable.t1_1,
                    true);
            imgCat.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            layoutImgCat.setVisibility(View.VISIBLE);
            line1.setBackgroundColor(AppSetting
                    .GetColorByCat(dashboardItem.cat));

            if (dashboardItem.cat.equals(AppSetting.CAT_SERENADE)) {
                layoutImgCat.setBackground(null);
            }

        } else {
            imgCat.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            layoutImgCat.setVisibility(View.GONE);
        }

        imgPhoto
                .setTag(dashboardItem.image_url_large());

        TextView tvAgencyName = (TextView) viewDashboardItem
                .findViewById(R.id.tvAgencyName);
        tvAgencyName.setText(dashboardItem.line1);
        TextView tvCampaignName = (TextView) viewDashboardItem
                .findViewById(R.id.tvCampaignName);
        tvCampaignName.setText(dashboardItem.line2);

        tvAgencyName.setTypeface(gFont);
        tvCampaignName.setTypeface(gFont);

        viewDashboardItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleDashboardItem(dashboardItem);
            }
        });

        return viewDashboardItem;
    }

    /**
     * Medium rotating tile: same pager, arrows and 5 s timer as InitialDashboardItemBigPager, but
     * with the medium pager layout and no text views touched.
     */
    private View InitialDashboardItemMediumPager(
            final DashboardItem dashboardItem, boolean is_top, boolean is_bottom) {

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewDashboardItem = inflater.inflate(
                R.layout.dashboard_item_medium_pager, null);

        final ViewPager pagerPhoto = (ViewPager) viewDashboardItem
                .findViewById(R.id.pagerPhoto);

        final DashboardItemPagerAdapter objDashboardItemPagerAdapter = new DashboardItemPagerAdapter(
                getActivity(), dashboardItem.sub_dashboard_items);
        pagerPhoto.setAdapter(objDashboardItemPagerAdapter);
        pagerPhoto.setOffscreenPageLimit(dashboardItem.sub_dashboard_items
                .size());

        RelativeLayout layoutPagerPrev = (RelativeLayout) viewDashboardItem
                .findViewById(R.id.layoutPagerPrev);
        layoutPagerPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (pagerPhoto != null
                            && pagerPhoto.getAdapter().getCount() > 1
                            && pagerPhoto.getCurrentItem() > 0) {

                        pagerPhoto.setCurrentItem(
                                pagerPhoto.getCurrentItem() - 1, true);
                    }
                } catch (Exception e) {
                }

            }
        });

        RelativeLayout layoutPagerNext = (RelativeLayout) viewDashboardItem
                .findViewById(R.id.layoutPagerNext);
        layoutPagerNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (pagerPhoto != null
                            && pagerPhoto.getAdapter().getCount() > 1
                            && pagerPhoto.getCurrentItem() < pagerPhoto
                            .getAdapter().getCount() - 1) {

                        pagerPhoto.setCurrentItem(
                                pagerPhoto.getCurrentItem() + 1, true);
                    }
                } catch (Exception e) {
                }
            }
        });

        // As with the big pager, the timer is tracked in gSlideTimers, so a redraw or
        // onDestroyView stops it.
        Timer timer = new Timer();
        gSlideTimers.add(timer);
        TimerTask taskSlideImage = new SlideImageTask(pagerPhoto);
        timer.scheduleAtFixedRate(taskSlideImage, 5000, 5000);

        return viewDashboardItem;
    }

    /**
     * Builds one row of two half-width tiles. Item A is always filled in; item B may be null.
     */
    private View InitialDashboardItemSmall(final DashboardItem dashboardItemA,
                                           final DashboardItem dashboardItemB, boolean is_top,
                                           boolean is_bottom) {

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewDashboardItem = inflater.inflate(
                R.layout.dashboard_item_small, null);

        RoundClippingLinearLayout layoutItemA = (RoundClippingLinearLayout) viewDashboardItem
                .findViewById(R.id.layoutRootA);

        ImageView imgPhotoA = (ImageView) viewDashboardItem
                .findViewById(R.id.imgCampaignA);

        mImageFetcher.loadImage(dashboardItemA.image_url_large(), imgPhotoA,
                null, R.drawable.t1_1, false);

        RelativeLayout layoutImgCatA = (RelativeLayout) viewDashboardItem
                .findViewById(R.id.layoutImgCatA);

        ImageView imgCatA = (ImageView) viewDashboardItem
                .findViewById(R.id.imgCatA);
        View line1A = viewDashboardItem.findViewById(R.id.line1A);

        if (dashboardItemA.cat != null && !dashboardItemA.cat.equals("")) {
            String url_img_cat = AppSetting.API_URL_BUZZEBEES
                    + "api/campaigncat/" + dashboardItemA.cat + "_active"
                    + "/picture";
            mImageFetcher.loadImage(url_img_cat, imgCatA, null, R.drawable.t1_1,
                    true);
            imgCatA.setVisibility(View.VISIBLE);
            line1A.setVisibility(View.VISIBLE);
            layoutImgCatA.setVisibility(View.VISIBLE);
            line1A.setBackgroundColor(AppSetting
                    .GetColorByCat(dashboardItemA.cat));

            if (dashboardItemA.cat.equals(AppSetting.CAT_SERENADE)) {
                layoutImgCatA.setBackground(null);
            }

        } else {
            imgCatA.setVisibility(View.GONE);
            line1A.setVisibility(View.GONE);
            layoutImgCatA.setVisibility(View.GONE);
        }

        imgPhotoA
                .setTag(dashboardItemA.image_url_large());

        TextView tvAgencyNameA = (TextView) viewDashboardItem
                .findViewById(R.id.tvAgencyNameA);
        tvAgencyNameA.setText(dashboardItemA.line1);
        TextView tvCampaignNameA = (TextView) viewDashboardItem
                .findViewById(R.id.tvCampaignNameA);
        tvCampaignNameA.setText(dashboardItemA.line2);

        tvAgencyNameA.setTypeface(gFont);
        tvCampaignNameA.setTypeface(gFont);

        // Each half has its own click listener; the row view itself has none.
        layoutItemA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleDashboardItem(dashboardItemA);
            }
        });

        RoundClippingLinearLayout layoutItemB = (RoundClippingLinearLayout) viewDashboardItem
                .findViewById(R.id.layoutRootB);

        ImageView imgPhotoB = (ImageView) viewDashboardItem
                .findViewById(R.id.imgCampaignB);
        // A null B skips every B step.
        if (dashboardItemB != null) {
            mImageFetcher.loadImage(dashboardItemB.image_url_large(), imgPhotoB,
                    null, R.drawable.t1_1, false);

            RelativeLayout layoutImgCatB = (RelativeLayout) viewDashboardItem
                    .findViewById(R.id.layoutImgCatB);

            ImageView imgCatB = (ImageView) viewDashboardItem
                    .findViewById(R.id.imgCatB);
            View line1B = viewDashboardItem.findViewById(R.id.line1B);

            // B's badge, line and frame follow the same cat rule as A's.
            if (dashboardItemB.cat != null && !dashboardItemB.cat.equals("")) {
                String url_img_cat = AppSetting.API_URL_BUZZEBEES
                        + "api/campaigncat/" + dashboardItemB.cat + "_active"
                        + "/picture";
                mImageFetcher.loadImage(url_img_cat, imgCatB, null,
                        R.drawable.t1_1, true);
                imgCatB.setVisibility(View.VISIBLE);
                line1B.setVisibility(View.VISIBLE);
                layoutImgCatB.setVisibility(View.VISIBLE);
                line1B.setBackgroundColor(AppSetting
                        .GetColorByCat(dashboardItemB.cat));

                if (dashboardItemB.cat.equals(AppSetting.CAT_SERENADE)) {
                    layoutImgCatB.setBackground(null);
                }

            } else {
                imgCatB.setVisibility(View.GONE);
                line1B.setVisibility(View.GONE);
                layoutImgCatB.setVisibility(View.GONE);
            }

            imgPhotoB
                    .setTag(dashboardItemB.image_url_large());

            TextView tvAgencyNameB = (TextView) viewDashboardItem
                    .findViewById(R.id.tvAgencyNameB);
            tvAgencyNameB.setText(dashboardItemB.line1);
            TextView tvCampaignNameB = (TextView) viewDashboardItem
                    .findViewById(R.id.tvCampaignNameB);
            tvCampaignNameB.setText(dashboardItemB.line2);

            tvAgencyNameB.setTypeface(gFont);
            tvCampaignNameB.setTypeface(gFont);

            layoutItemB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleDashboardItem(dashboardItemB);
                }
            });
            layoutItemB.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the right half's space in the layout, so the empty
            // half still takes room as if a tile were there.
            layoutItemB.setVisibility(View.INVISIBLE);
        }

        return viewDashboardItem;

    }

    /**
     * Feeds a rotating tile's sub-items to its ViewPager, building each page with the medium or
     * big tile builder.
     */
    public class DashboardItemPagerAdapter extends PagerAdapter {

        Context context;
        LayoutInflater inflater;
        ArrayList<DashboardItem> listDashboardItems;

        /**
         * Holds only the page built most recently.
         */
        View viewDashboardItem;

        DashboardItemPagerAdapter(Context context,
                                  ArrayList<DashboardItem> pListDashboardItems) {
            this.context = context;
            this.listDashboardItems = pListDashboardItems;

            // The inflater comes from the fragment's activity; the context passed in is only
            // stored.
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return listDashboardItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key that instantiateItem returns.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // A sub-item of size medium gets a medium page and any other size a big page; the page
            // is added at index 0 of the pager and returned as its key.
            DashboardItem objDashboardItem = listDashboardItems.get(position);

            if (objDashboardItem.size.toLowerCase().equals("medium")) {
                viewDashboardItem = InitialDashboardItemMedium(objDashboardItem,
                        container, false, false, false);
            } else {
                viewDashboardItem = InitialDashboardItemBig(objDashboardItem,
                        container, false, false, false);

            }
            ((ViewPager) container).addView(viewDashboardItem, 0);

            return viewDashboardItem;
        }

        /**
         * Pages are not removed here; the offscreen limit set by the pager builders keeps every
         * page alive.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }


    /**
     * Maps the item's type, ignoring case, to a screen: campaign opens CampaignDetailAISActivity,
     * bzbs_campaign and bzbs_campaign_ads open the library's detail screens, link opens the URL,
     * openapp launches another app, the market types open MarketPlaceList3Activity, and cat, none
     * and unknown types do nothing.
     */
    private void handleDashboardItem(DashboardItem dashboardItem) {
        if (getActivity() != null) {
            if (dashboardItem.type.toLowerCase().equals("campaign")) {
                Intent intent = new Intent(getActivity()
                        .getApplicationContext(),
                        CampaignDetailAISActivity.class);
                intent.putExtra("campaign_id", dashboardItem.id);
                startActivity(intent);
            } else if (dashboardItem.type.toLowerCase()
                    .equals("bzbs_campaign")) {
                // The library config is set up before each library screen is opened.
                AppSetting.InitialLibBuzzebeesConfig(getActivity());
                Intent intent = new Intent(getActivity()
                        .getApplicationContext(),
                        MarketPlaceDetail2Activity.class);
                intent.putExtra("campaign_id", dashboardItem.id);
                startActivity(intent);
            } else if (dashboardItem.type.toLowerCase().equals(
                    "bzbs_campaign_ads")) {
                AppSetting.InitialLibBuzzebeesConfig(getActivity());
                Intent intent = new Intent(getActivity()
                        .getApplicationContext(),
                        CampaignDetailAdActivity.class);
                intent.putExtra("campaign_id", dashboardItem.id);
                startActivity(intent);
            } else if (dashboardItem.type.toLowerCase().equals("cat")
                    || dashboardItem.type.toLowerCase().equals("none")) {

            } else if (dashboardItem.type.toLowerCase().equals("link")) {
                // Opens dashboardItem.url in whatever app handles ACTION_VIEW for it.
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(dashboardItem.url));
                startActivity(openUrlIntent);
            } else if (dashboardItem.type.toLowerCase().equals("openapp")) {
                // Launches the app whose package name is and_ns. If that throws, the store listing
                // opens through a market: URI, and if no app handles that, through the web store
                // URL.
                try {
                    // Open APP
                    Intent LaunchApp = getActivity().getPackageManager()
                            .getLaunchIntentForPackage(dashboardItem.and_ns);
                    startActivity(LaunchApp);

                } catch (Exception e) {
                    // App not installed, go to the store
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="
                                        + dashboardItem.and_ns)));
                    } catch (ActivityNotFoundException e2) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + dashboardItem.and_ns)));
                    }
                }

            } else if (dashboardItem.type.toLowerCase().equals("bzbs_market")) {

                AppSetting.InitialLibBuzzebeesConfig(getActivity());
                Intent intent = new Intent(getActivity(),
                        MarketPlaceList3Activity.class);
                startActivity(intent);

            } else if (dashboardItem.type.toLowerCase().equals(
                    "bzbs_market_cate")
                    || dashboardItem.type.toLowerCase().equals("bzbs_cat")) {
                // Category lists pass the item's cat as the cat extra; this branch gives the
                // library config the application context, unlike the other branches.
                AppSetting.InitialLibBuzzebeesConfig(getActivity()
                        .getApplicationContext());
                Intent intent = new Intent(getActivity(),
                        MarketPlaceList3Activity.class);
                intent.putExtra("cat", dashboardItem.cat);
                startActivity(intent);

            } else if (dashboardItem.type.toLowerCase().equals("menu")) {

                // Of the menu values, only marketplace opens a screen here; the other listed
                // values, and any unlisted one, do nothing.
                if (dashboardItem.menu.toLowerCase().equals("newsfeeds")
                        || dashboardItem.menu.toLowerCase()
                        .equals("activities")
                        || dashboardItem.menu.toLowerCase().equals("friends")
                        || dashboardItem.menu.toLowerCase().equals(
                        "bzbs_fanpage")
                        || dashboardItem.menu.toLowerCase().equals("badges")) {

                } else if (dashboardItem.menu.toLowerCase().equals(
                        "marketplace")) {

                    AppSetting.InitialLibBuzzebeesConfig(getActivity());
                    Intent intent = new Intent(getActivity(),
                            MarketPlaceList3Activity.class);
                    startActivity(intent);

                } else if (dashboardItem.menu.toLowerCase().equals("checkins")
                        || dashboardItem.menu.toLowerCase()
                        .equals("my_profile")
                        || dashboardItem.menu.toLowerCase().equals("qr_code")
                        || dashboardItem.menu.toLowerCase().equals("inapps")) {

                } else if (dashboardItem.menu.toLowerCase().equals("about_us")) {

                }

            }

        }
    }

    /**
     * Moves one ViewPager forward. A Timer runs it on a background thread, so the page change is
     * posted to the UI thread.
     */
    class SlideImageTask extends TimerTask {

        ViewPager gPagerPhoto;

        public SlideImageTask(ViewPager pPagerPhoto) {
            gPagerPhoto = pPagerPhoto;
        }

        @Override
        public void run() {

            // Skips the tick once the fragment is detached; the timer goes on firing until
            // cancelSlideTimers stops it.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (gPagerPhoto != null
                            && gPagerPhoto.getAdapter() != null
                            && gPagerPhoto.getAdapter().getCount() > 1) {
                        // Wraps from the last page to the first: with 3 pages it goes 0, 1, 2, 0.
                        // A pager with fewer than two pages is left alone.
                        if (gPagerPhoto.getCurrentItem() == gPagerPhoto
                                .getAdapter().getCount() - 1) {
                            gPagerPhoto.setCurrentItem(0, true);
                        } else {
                            gPagerPhoto.setCurrentItem(
                                    gPagerPhoto.getCurrentItem() + 1, true);
                        }
                    }

                }
            });
        }

    }

    private void switchPagerByCat(String cat) {
        if (getActivity() == null) {
            return;
        }

    }

}
