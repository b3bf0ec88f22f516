/*
 * Shows one advertising campaign, lets a signed-in user like it, and prepares the ad content
 * before opening SurveyFragmentActivity with the campaign. The campaign arrives as an intent extra
 * or as an id, and getCampaign fetches it again from the campaign API; the reply replaces
 * paramCampaign and initialLayout rebinds the views. Video ads download through a DownloadManager
 * whose listener callbacks post to mHandler, which drives the loader button and percentage.
 * Picture ads download one at a time through AsyncFileLoader, which _progressHandler polls until
 * every image is in the ImageFetcher disk cache. Campaigns flagged as delivered need a stored name
 * and address, which IsHasAddress refreshes from the profile API on each resume.
 */
package ic.buzzebeeslib.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibData;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.control.download.DownloadListener;
import ic.buzzebeeslib.control.download.DownloadManager;
import ic.buzzebeeslib.control.download.DownloadRequest;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.AsyncFileLoader;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.ConnectionDetector;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LanguageSetting;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;
import ic.buzzebeeslib.util.image.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignDetailAdActivity extends FragmentActivity implements DownloadListener {
    private String TAG = CampaignDetailAdActivity.class.getName();
    /**
     * The video request built by startDownload. onDestroy deletes it from the download manager,
     * and it stays null until a video download has started.
     */
    DownloadRequest request_;
    /**
     * Holds whichever AsyncFileLoader was started last, for a picture or for the video retry path.
     * _progressHandler polls it and cancelLoad cancels it.
     */
    private AsyncFileLoader _fileLoader;
    private static final String LOGCAT = "campaign.ad";
    private ProgressDialog _progressDialogDownload;
    private ProgressDialog _progressDialogRetry;
    /**
     * Created in protocal_watch_ads on the picture path. Each of its messages polls _fileLoader,
     * so it must exist before any sendEmptyMessage(0), including the one from the retry dialog.
     */
    private Handler _progressHandler;
    private ImageFetcher mImageFetcher;
    private static final String IMAGE_CACHE_DIR = "cache_market";
    /**
     * Created in onCreate on the main thread. showToast posts through it, and playPoint hands it
     * to the points animation.
     */
    private Handler gHandler;
    private Campaign paramCampaign;
    private int paramCampaignID;
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    private NumberFormat formatter = new DecimalFormat("###,###,###");
    private ProgressBar progress_bar_video;
    private TextView tvPercentLoader;
    /**
     * Formats PointPerUnit with grouping and up to two decimals, so 1234.5 shows as 1,234.5 and
     * 1000 shows as 1,000.
     */
    private NumberFormat formatterHasDigi = new DecimalFormat("###,###,###.##");
    private int gScreenWidth;
    private int gScreenHeight;
    private ProgressBar pbLoadingAds;
    private ConnectionDetector cd;
    private RelativeLayout contentQT;
    /**
     * Drawable ids of the tutorial pages, filled by qtMarketBzbs and also read by its page-change
     * listener.
     */
    Integer[] arrImg;
    SharedPreferences preferenceManager;
    private RelativeLayout gLayoutPoints;
    private RelativeLayout gLayoutRootOfPoints;
    private AnimationSet gImgAnimation;
    private ImageView gImgBadge;
    private TextView gTvBadge;
    private TextView gTvBadgePoint;
    private RelativeLayout gLayoutBadge;
    private RelativeLayout gLayoutNewbie;
    private Animation myZoomInAnimation;
    private Animation myZoomOutAnimation;
    private LinearLayout gLayoutRoot;
    /**
     * The .tmp file that holds a partial video download. startDownload sets it before its first
     * updateItemView call, because the resumed branch of updateItemView reads its length.
     */
    File destFile;
    private DownloadManager mDownloadManager = null;
    private ImageView gImgCash1, gImgCash2, gImgCash3, gImgCash4, gImgComma1;
    private long lastDownload = -1L;
    final String strPref_Download_ID = "PREF_DOWNLOAD_ID";

    /**
     * Index into the ad items of the picture _fileLoader is fetching. The finished branch of
     * _progressHandler reads it to find the written file, so it is updated before each
     * initFileLoaderPIC.
     */
    private int gCurrentDownloadImageIndex = 0;
    /**
     * Set when the all-cached branch of _progressHandler opens the survey, so that later finished
     * polls do not open it a second time.
     */
    private boolean gIsShow = false;
    /**
     * Receives the download callbacks on the main thread: what is 1 for start, 2 for progress, 3
     * for error, 4 for complete and 5 for pause. It uses btnWatch and btnWatchLoad, which
     * initialLayout assigns, so no message may arrive before the layout is bound.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 1 only reveals the loader and hides the watch button. Every other code does the
            // same in the first branch and then redraws through updateItemView, whose status check
            // brings the watch button back once the request reports status_complete.
            DownloadRequest request = (DownloadRequest) msg.obj;

            // every message except the start message refreshes the loader view
            if (msg.what != 1) {
                btnWatchLoad.setVisibility(View.VISIBLE);
                findViewById(R.id.contentLoader).setVisibility(View.VISIBLE);
                btnWatch.setVisibility(View.GONE);
                updateItemView(request, resume_);
            } else if (msg.what != 2) {
                btnWatchLoad.setVisibility(View.VISIBLE);
                findViewById(R.id.contentLoader).setVisibility(View.VISIBLE);
                btnWatch.setVisibility(View.GONE);
            } else if (msg.what != 3) {
                btnWatchLoad.setVisibility(View.VISIBLE);
                findViewById(R.id.contentLoader).setVisibility(View.VISIBLE);
                btnWatch.setVisibility(View.GONE);
                btnWatchLoad.setText("RESUME");
            } else if (msg.what != 4) {
                btnWatchLoad.setVisibility(View.GONE);
                findViewById(R.id.contentLoader).setVisibility(View.GONE);
                btnWatch.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * True when startDownload found a non-empty .tmp file. It is passed to updateItemView on every
     * message, so resumed counts include the bytes already on disk.
     */
    boolean resume_;
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

        }
    };
    BroadcastReceiver onNotificationClick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets up analytics, image fetching, preferences and a thread policy, then loads the campaign.
     * The image fetcher must exist before initialParam or restoreInstanceState runs, because both
     * can call initialLayout, which loads the campaign image through it. The download manager is
     * created after them, so nothing in this call may start a download.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bz_campaign_detail_ad);

        //init Language
        LanguageSetting.SetLanguage(getApplicationContext());

        //init Google Analytic
        mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
        mGaTracker = mGaInstance.getTracker("UA-00000000-0");

        //init handler
        gHandler = new Handler();

        //init Connection Detector
        cd = new ConnectionDetector(getApplicationContext());

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), getString(R.string.app_name));
        cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f); // Set memory cache to 25% of app memory
        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        gScreenHeight = displayMetrics.heightPixels;
        gScreenWidth = displayMetrics.widthPixels;
        // The fetcher's target size is half of the longer screen side. A 1080 x 1920 screen gives
        // 1920 / 2 = 960.
        int longest = (gScreenWidth > gScreenHeight ? gScreenWidth : gScreenHeight) / 2;
        mImageFetcher = new ImageFetcher(getApplicationContext(), longest);
        mImageFetcher.setLoadingImage(R.drawable.t1_1);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);

        //get Shared Preference
        preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);

        //policy
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll()
                .penaltyLog().build();
        // This policy only logs main-thread violations and never fails on them. protocal_watch_ads
        // later replaces it with a permissive policy before its file checks.
        StrictMode.setThreadPolicy(policy);

        // A fresh start reads the intent extras. A recreated activity reads the saved bundle
        // instead, whose keys onSaveInstanceState writes.
        if (savedInstanceState == null) {
            //init data
            initialParam();
        } else {
            restoreInstanceState(savedInstanceState);
        }

        initDownloadManager();
        // Send a screen view.
        mGaTracker.sendView("BZB Campaign Details");
    }

    /**
     * Fetches the campaign again on every resume, so a first start sends one request from
     * initialParam and a second one here. When no id above zero was given, paramCampaign must be
     * non-null at this point, because its ID is read.
     */
    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);

        //init Language
        LanguageSetting.SetLanguage(getApplicationContext());

        //init data
        if (paramCampaignID > 0) {
            getCampaign(paramCampaignID);
        } else {
            getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
        }


        //init Quick Tutorial
        if (LibUserLogin.GetIsPlayMarketBzBsTutorial(getApplicationContext()) == false && LibConst.PACKAGE_PARENT.equals("com.samsung.privilege")) {
            // The flag is stored before the tutorial is shown, so the tutorial appears only once
            // even if the user leaves it halfway.
            LibUserLogin.SetIsPlayMarketBzBsTutorial(getApplicationContext(), true);
            qtMarketBzbs();
        }

        // Refreshes the stored shipping name and address, which the delivery check in
        // protocal_watch_ads reads.
        IsHasAddress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.LogI("buzzebees.market", "public void onPause() {");
        // Pauses pending image work and writes the cache out while the screen is hidden. onResume
        // switches the work back on.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();

    }

    @Override
    protected void onStop() {
        super.onStop();

        LogUtil.LogI("buzzebees.market", "public void onStop() {");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.LogI("buzzebees.market", "public void onRestart() {");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.LogI("buzzebees.market", "public void onDestroy() {");
        // Cancels pending GET requests and closes the image cache. Any exception from deleting
        // request_ is ignored, so the rest of teardown is unaffected.
        HttpCall.RQ_GET2_CANCEL();
        mImageFetcher.closeCache();
        try {
            mDownloadManager.delete(request_);
        } catch (Exception e) {
        }
    }

    /**
     * An id extra above zero takes precedence, and in that case the layout stays unbound until
     * GetCampaignListener parses the reply and calls initialLayout. Otherwise the serialized
     * campaign extra is read: its fields are shown at once and are replaced when the fetch
     * returns. The intent must carry one of the two extras.
     */
    private void initialParam() {
        //initial param
        Intent intent = getIntent();
        this.paramCampaign = (Campaign) intent.getSerializableExtra("campaign");
        this.paramCampaignID = intent.getIntExtra("campaign_id", 0);


        //init data
        if (this.paramCampaignID > 0) {
            getCampaign(this.paramCampaignID);
        } else {
            getCampaign(BBUtil.CTypeInteger(this.paramCampaign.ID));
            //init control on layout
            initialLayout();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        LogUtil.LogI("buzzebees.market", "public void onSaveInstanceState(Bundle savedInstanceState) {");
        // restoreInstanceState restores nothing unless this marker key is present. paramCampaignID
        // is saved too, so a screen opened by id keeps loading by id after recreation.
        savedInstanceState.putBoolean("onSaveInstanceState", true);
        savedInstanceState.putSerializable("paramCampaign", this.paramCampaign);
        savedInstanceState.putInt("paramCampaignID", this.paramCampaignID);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.LogI("buzzebees.market", "public void onRestoreInstanceState(Bundle savedInstanceState) {");
    }

    /**
     * Does the same job as initialParam for a recreated activity, but only when the marker key
     * written by onSaveInstanceState is present. Without that key, nothing is loaded here.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        LogUtil.LogI("buzzebees.market", "private void restoreInstanceState(Bundle savedInstanceState) {");

        // The layout binds paramCampaign's fields straight away, so it is bound only when a
        // campaign was saved.
        if (savedInstanceState.containsKey("onSaveInstanceState")) {
            this.paramCampaign = (Campaign) savedInstanceState.getSerializable("paramCampaign");
            this.paramCampaignID = savedInstanceState.getInt("paramCampaignID", 0);
            if (this.paramCampaign != null) {
                initialLayout();
            }

            //init data
            if (this.paramCampaignID > 0) {
                getCampaign(this.paramCampaignID);
            } else if (BBUtil.CTypeInteger(this.paramCampaign.ID) > 0) {
                getCampaign(BBUtil.CTypeInteger(this.paramCampaign.ID));
            } else {
                getCampaign(BBUtil.CTypeInteger(this.paramCampaign.ID));
                //init control on layout
                initialLayout();
            }
        }
    }

    /**
     * Runs only for a signed-in user. GetProfileDataListener handles the profile reply and stores
     * the shipping fields locally.
     */
    private void IsHasAddress() {
        String tokenBzBs = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
        if (tokenBzBs == null || tokenBzBs.equals("")) {
            // not logged in, nothing to check
        } else {
            String uid = LibUserLogin.GetFacebookUID(getApplicationContext());
            //contact api
            String url = LibConst.API_URL_BUZZEBEES + ("api/profile/me?token=") + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
            HttpCall.RQ_GET(url, new GetProfileDataListener(uid), null);

        }

    }

    /**
     * Binds paramCampaign to the views and stores btnWatch, btnWatchLoad, tvPercentLoader and
     * progress_bar_video in fields, which the download handler and startDownload use later. It
     * runs again after each successful fetch, and each run only sets values, so calling it
     * repeatedly is harmless.
     */
    private void initialLayout() {
        //init control
        ImageView imgCamp = (ImageView) findViewById(R.idCampaignDetailAd.imgCamp);
        TextView txtDetail = (TextView) findViewById(R.idCampaignDetailAd.txtDetail);
        TextView txtDetail2 = (TextView) findViewById(R.idCampaignDetailAd.txtDetail2);
        TextView txtLike = (TextView) findViewById(R.idCampaignDetailAd.tvLike);
        TextView txtComment = (TextView) findViewById(R.idCampaignDetailAd.txtComment);
        btnWatch = (Button) findViewById(R.idCampaignDetailAd.btnWatch);
        btnWatchLoad = (Button) findViewById(R.idCampaignDetailAd.btnWatchLoad);
        TextView txtHeadDetail = (TextView) findViewById(R.idCampaignDetailAd.txtHeadDetail);
        TextView txtDescription = (TextView) findViewById(R.idCampaignDetailAd.txtDescription);
        TextView txtHeadCondition = (TextView) findViewById(R.idCampaignDetailAd.txtHeadCondition);
        TextView txtCondition = (TextView) findViewById(R.idCampaignDetailAd.txtCondition);
        tvPercentLoader = (TextView) findViewById(R.id.tvPercentLoader);
        progress_bar_video = (ProgressBar) findViewById(R.id.progress_bar_video);

        // The padding is zero dp, so the image spans the full screen width.
        int width_padding = BBUtil.dp_to_px(0.00, getApplicationContext());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        gScreenHeight = displayMetrics.heightPixels;
        gScreenWidth = displayMetrics.widthPixels;

        // 600x400 aspect ratio
        int height = (gScreenWidth - width_padding) * 400 / 600;
        // For a 1080 px wide screen the height computed above is 1080 * 400 / 600 = 720 px.
        // Integer division drops any fraction.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
        imgCamp.setLayoutParams(lp);
        imgCamp.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //ProgressBar
        ProgressBar pbLoadingImg = (ProgressBar) findViewById(R.idCampaignDetailAd.pbLoadingImg);
        mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(), imgCamp, pbLoadingImg, R.drawable.bz_loading_adbuzz, false);
        txtDetail.setText(paramCampaign.Name);
        txtDetail2.setText(paramCampaign.AgencyName);
        txtDescription.setText(paramCampaign.Detail);
        txtCondition.setText(paramCampaign.Condition);

        // A missing or empty CustomCaption keeps the button text from the layout.
        if (paramCampaign.CustomCaption != null && paramCampaign.CustomCaption.equals("") == false) {
            btnWatch.setText(paramCampaign.CustomCaption);
        }

        LogUtil.LogI("img", paramCampaign.FullImageUrlLarge());

        //set font
        TextView tvPageHeader = (TextView) findViewById(R.idCampaignDetailAd.tvPageHeader);
        FontUtil.SetFontDefault(tvPageHeader, getApplicationContext());
        FontUtil.SetFontDefault(txtDetail, getApplicationContext());
        FontUtil.SetFontDefault(txtDetail2, getApplicationContext());
        FontUtil.SetFontDefault(txtLike, getApplicationContext());
        FontUtil.SetFontDefault(txtComment, getApplicationContext());
        FontUtil.SetFontDefault(btnWatch, getApplicationContext());
        FontUtil.SetFontDefault(btnWatchLoad, getApplicationContext());
        FontUtil.SetFontDefault(txtHeadDetail, getApplicationContext());
        FontUtil.SetFontDefault(txtDescription, getApplicationContext());
        FontUtil.SetFontDefault(txtHeadCondition, getApplicationContext());
        FontUtil.SetFontDefault(txtCondition, getApplicationContext());
        FontUtil.SetFontDefault(tvPercentLoader, getApplicationContext());


    }


    /**
     * Click entry point for the watch button. A guest only gets the login dialog. When the
     * parent-package constant matches the compared name and BBUtil's device check returns false,
     * the user is sent to a store listing through a market: URI, with the web store page as
     * fallback when no app handles that scheme. Otherwise the click is tracked and
     * protocal_watch_ads prepares the ad.
     */
    @SuppressLint("NewApi")
    public void doWatchAdd(View v) {
        if (checkLogin() == false) {
            return;
        }

        if (LibConst.PACKAGE_PARENT.equals("com.samsung.privilege") && BBUtil.IsSamsungMobile() == false) {
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=ic.buzzebees")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=ic.buzzebees")));
            }
        } else {
            try {
                mGaTracker.sendEvent("BZB Campaign Detail", "Click Watch Ads", paramCampaign.ID + "|" + paramCampaign.Name, 1L);
            } catch (Exception e) {
            }
            protocal_watch_ads(v);

        }
    }

    /**
     * Branches on the ad type. A video whose local file already has exactly the Size of the first
     * item goes straight to the survey screen; otherwise a download starts, sometimes after a wifi
     * prompt. Any other type is treated as pictures: they are fetched into the image disk cache
     * and the survey opens once all are cached. For delivered campaigns, a missing first name,
     * last name or address shows a dialog leading to ProfileSettingActivity instead of the survey.
     */
    private void protocal_watch_ads(final View v) {

        if (paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")) {
            // Size arrives as text and is converted here. The local file counts as complete only
            // when its length equals this value exactly, so a partial or mismatched file leads to
            // a new download.
            long lgFileSize = BBUtil.CTypeLong(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Size);
            // This permissive policy replaces the logging policy set in onCreate, so the file
            // length checks below are not reported as main-thread disk access.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // the video is already downloaded completely
            if (getOutputFile() != null && getOutputFile().exists() == true && getOutputFile().length() > 0 && getOutputFile().length() == lgFileSize) {
                if (BBUtil.CtypeBoolean(paramCampaign.Delivered)) {
                    if (LibUserLogin.GetFirstName(getApplicationContext()) == null || LibUserLogin.GetFirstName(getApplicationContext()).trim().equals("")
                            || LibUserLogin.GetLastName(getApplicationContext()) == null || LibUserLogin.GetLastName(getApplicationContext()).trim().equals("")
                            || LibUserLogin.GetAddress(getApplicationContext()) == null || LibUserLogin.GetAddress(getApplicationContext()).trim().equals("")) {
                        // a shipping address is required before delivery
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.dialog_title_address))
                                .setMessage(getString(R.string.dialog_msg_address))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface p_dialog, int id) {
                                        p_dialog.cancel();
                                        Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface p_dialog, int id) {
                                        p_dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), SurveyFragmentActivity.class);
                        // The survey screen receives the local file path inside the campaign
                        // object rather than as a separate extra.
                        paramCampaign.campaignExtra_video_download_uri = getPathOutputFile();
                        intent.putExtra("campaign", paramCampaign);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), SurveyFragmentActivity.class);
                    paramCampaign.campaignExtra_video_download_uri = getPathOutputFile();
                    intent.putExtra("campaign", paramCampaign);
                    startActivity(intent);
                }
            } else {
                if (cd.isConnectingToInternet()) {

                    final WifiManager wManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    // files larger than 10 MB ask to turn on wifi first
                    if (lgFileSize > (1024 * 1024 * 10) && wManager.isWifiEnabled() == false) {
                        // The limit above is 1024 * 1024 * 10 = 10,485,760 bytes. Both buttons
                        // start the download; the yes button first asks WifiManager to switch wifi
                        // on, and the code does not wait for a connection.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.dialog_message_alert_wifi))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface p_dialog, int id) {
                                        p_dialog.cancel();
                                        //enable wifi
                                        wManager.setWifiEnabled(true);
                                        startDownload(v);
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface p_dialog, int which) {
                                        p_dialog.cancel();
                                        startDownload(v);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        startDownload(v);
                    }
                } else {
                    showToast(getString(R.string.message_error_connection));
                    return;
                }
            }
        } else {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }


            // Polls _fileLoader every 100 ms while it runs and copies its percentage into the
            // download dialog. When the loader finishes, the written file is decoded into the
            // memory cache. Then either the survey opens, if every image is cached, or the next
            // uncached item starts, so images download strictly one after another. A cancelled
            // loader dismisses the dialog and ends the polling chain.
            _progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // This check comes first because AsyncTask also reports a cancelled task as
                    // FINISHED once it stops, and a cancelled file must not be decoded.
                    if (_fileLoader.isCancelled() == true) {
                        _progressDialogDownload.dismiss();
                        LogUtil.LogD(LOGCAT, "load canceled | msg " + msg);
                    } else if (_fileLoader.getStatus() == AsyncTask.Status.FINISHED) {
                        String strSrc = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(gCurrentDownloadImageIndex).Src;

                        // The path comes from getOutputFilePIC for the same Src, which is where
                        // initFileLoaderPIC told the loader to write.
                        Bitmap bitmap = Utils.showImage(getOutputFilePIC(strSrc).getAbsolutePath());

                        //update mem cache
                        mImageFetcher.addBitmapToCacheByHack(strSrc, bitmap);

                        if (IsAllLoadFromCache() == true && gIsShow == false) {
                            gIsShow = true;
                            LogUtil.LogI(TAG, "CampaignDetailAdBuzzActivity");
                            _progressDialogDownload.dismiss();

                            if (BBUtil.CtypeBoolean(paramCampaign.Delivered)) {
                                if (LibUserLogin.GetFirstName(getApplicationContext()) == null || LibUserLogin.GetFirstName(getApplicationContext()).trim().equals("")
                                        || LibUserLogin.GetLastName(getApplicationContext()) == null || LibUserLogin.GetLastName(getApplicationContext()).trim().equals("")
                                        || LibUserLogin.GetAddress(getApplicationContext()) == null || LibUserLogin.GetAddress(getApplicationContext()).trim().equals("")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CampaignDetailAdActivity.this);
                                    builder.setTitle(getString(R.string.dialog_title_address))
                                            .setMessage(getString(R.string.dialog_msg_address))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface p_dialog, int id) {
                                                    p_dialog.cancel();
                                                    Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
                                                    startActivity(intent);
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface p_dialog, int id) {
                                                    p_dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    Intent intent = new Intent(getApplicationContext(), SurveyFragmentActivity.class);
                                    intent.putExtra("campaign", paramCampaign);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(getApplicationContext(), SurveyFragmentActivity.class);
                                intent.putExtra("campaign", paramCampaign);
                                startActivity(intent);
                            }
                        } else {

                            // download the pictures that are not cached yet
                            for (int i = 0; i < paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.size(); i++) {
                                String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(i).Src;

                                // Only the first uncached item is handled:
                                // gCurrentDownloadImageIndex points at it, the dialog restarts at
                                // zero and polling resumes. The break keeps a single loader
                                // running. Without a connection a toast is shown and the chain
                                // stops there.
                                if (mImageFetcher.isHasBitmapFromDiskCache(strUrl) == false) {
                                    if (cd.isConnectingToInternet()) {
                                        gCurrentDownloadImageIndex = i;
                                        initFileLoaderPIC(strUrl);
                                        showDialog(0);
                                        _progressDialogDownload.setProgress(0);
                                        _progressHandler.sendEmptyMessage(0);
                                    } else {
                                        showToast(getString(R.string.message_error_connection));
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        // The loader is still running, so the dialog shows its percentage and the
                        // check repeats after 100 ms.
                        _progressDialogDownload.setProgress(_fileLoader.getLoadedBytePercent());
                        _progressHandler.sendEmptyMessageDelayed(0, 100);
                    }
                }
            };

            // First pass for picture ads. If every image is already on disk, the survey opens at
            // once with no dialog; otherwise a fetch starts and _progressHandler takes over.
            if (cd.isConnectingToInternet()) {
                if (IsAllLoadFromCache() == true) {
                    LogUtil.LogI(TAG, "CampaignDetailAdBuzzActivity");

                    if (BBUtil.CtypeBoolean(paramCampaign.Delivered)) {
                        if (LibUserLogin.GetFirstName(getApplicationContext()) == null || LibUserLogin.GetFirstName(getApplicationContext()).trim().equals("")
                                || LibUserLogin.GetLastName(getApplicationContext()) == null || LibUserLogin.GetLastName(getApplicationContext()).trim().equals("")
                                || LibUserLogin.GetAddress(getApplicationContext()) == null || LibUserLogin.GetAddress(getApplicationContext()).trim().equals("")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.dialog_title_address))
                                    .setMessage(getString(R.string.dialog_msg_address))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface p_dialog, int id) {
                                            p_dialog.cancel();
                                            Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface p_dialog, int id) {
                                            p_dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            Intent intent = new Intent(getApplicationContext(), SurveyFragmentActivity.class);
                            intent.putExtra("campaign", paramCampaign);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getApplicationContext(), SurveyFragmentActivity.class);
                        intent.putExtra("campaign", paramCampaign);
                        startActivity(intent);
                    }
                } else {

                    if (cd.isConnectingToInternet()) {
                        // The first pass always starts with item 0. Later items are chosen by the
                        // cache scan in _progressHandler.
                        gCurrentDownloadImageIndex = 0;
                        String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(gCurrentDownloadImageIndex).Src;

                        initFileLoaderPIC(strUrl);
                        showDialog(0);
                        _progressDialogDownload.setProgress(0);
                        _progressHandler.sendEmptyMessage(0);
                    } else {
                        showToast(getString(R.string.message_error_connection));
                        return;
                    }
                }
            } else {
                showToast(getString(R.string.message_error_connection));
                return;
            }
        }
    }

    /**
     * Starts an AsyncFileLoader that writes to the video path from getOutputFile. Only the retry
     * dialog calls it.
     */
    private void initFileLoader(String srcURL) {
        File outputFile = getOutputFile();
        _fileLoader = new AsyncFileLoader(srcURL, outputFile);
        _fileLoader.execute();
    }

    /**
     * Fails when getOutputFile returns null. Both callers reach it only after checking that the
     * file is non-null and already exists.
     */
    private String getPathOutputFile() {
        File outputFile = getOutputFile();
        return outputFile.getAbsolutePath();
    }

    /**
     * Returns the local video file in an AdVideo folder under the app data path. The name is the
     * last path segment of the first item's Src, or its Caption when Src splits into fewer than
     * two parts; for example, media/ads/clip.mp4 gives clip.mp4. Returns null for non-video ads or
     * when the data path cannot be read. startDownload derives the name the same way on its own,
     * so the two must stay in step.
     */
    private File getOutputFile() {
        File outputFile = null;
        if (paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")) {

            Environment.getExternalStorageDirectory();
            String data_path = null;
            try {
                data_path = LibConst.ANDROID_DATA_PATH(getApplicationContext());
            } catch (Exception e) {
            }
            if (data_path != null && !data_path.equals("")) {

                File directory = new File(data_path + "/AdVideo");
                if (!directory.exists()) {
                    // mkdir creates only the last folder level, so this relies on the data path
                    // itself already existing.
                    directory.mkdir();
                }
                String[] arrTemp = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src.split("/");
                String file_name = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Caption;
                if (arrTemp.length >= 2) {
                    file_name = arrTemp[arrTemp.length - 1];
                }
                if (file_name.contains(".mp4") == false) {
                    file_name += file_name + ".mp4";
                }
                outputFile = new File(directory, file_name);
                LogUtil.LogI(LOGCAT, "vdo|outputFile.getAbsolutePath() = " + outputFile.getAbsolutePath());
            }
        }
        return outputFile;
    }

    /**
     * True when every picture item's URL is in the fetcher's disk cache. It is also true for video
     * ads, where no item is checked, and for an empty item list.
     */
    private boolean IsAllLoadFromCache() {
        boolean blnNotFind = false;
        if (paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video") == false) {

            for (int i = 0; i < paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.size(); i++) {
                String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(i).Src;

                if (mImageFetcher.isHasBitmapFromDiskCache(strUrl) == false) {
                    blnNotFind = true;
                }
            }
        }
        return !blnNotFind;
    }

    /**
     * getOutputFilePIC names the file with the fetcher's disk-cache hash of the URL, inside the
     * fetcher's cache directory. _progressHandler then checks the cache again by URL after each
     * file finishes.
     */
    private void initFileLoaderPIC(String srcURL) {
        File outputFile = getOutputFilePIC(srcURL);
        _fileLoader = new AsyncFileLoader(srcURL, outputFile);
        _fileLoader.execute();
    }

    /**
     * Returns null for video ads. Both callers use it only on the picture path.
     */
    private File getOutputFilePIC(String strSrc) {

        File outputFile = null;
        if (paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video") == false) {

            File directory = mImageFetcher.getDiskCacheDir(getApplicationContext(), getString(R.string.app_name));
            if (!directory.exists()) {
                directory.mkdir();
            }
            String file_name = mImageFetcher.gethashKeyForDisk(strSrc);
            outputFile = new File(directory, file_name);
            LogUtil.LogI(LOGCAT, "pic|outputFile.getAbsolutePath() = " + outputFile.getAbsolutePath());
        }
        return outputFile;
    }

    /**
     * Activity calls this only the first time each id is shown and reuses that dialog afterwards.
     * So _progressDialogDownload and _progressDialogRetry are assigned by the first showDialog(0)
     * or showDialog(1) and must not be read before that. Id 1 offers a retry that restarts the
     * video loader. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog _progressDialog = null;
        switch (id) {
            case 0:
                _progressDialogDownload = new ProgressDialog(this);
                _progressDialogDownload.setIcon(R.drawable.bz_icon);
                _progressDialogDownload.setTitle(getString(R.string.campaign_detail_ad_download_file));
                _progressDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                _progressDialogDownload.setCancelable(false);
                // The dialog cannot be cancelled by the user, so this button is the only way to
                // stop. It cancels the loader, and the next poll of _progressHandler sees the
                // cancelled task and stops polling.
                _progressDialogDownload.setButton(Dialog.BUTTON_NEGATIVE,
                        getString(R.string.campaign_detail_ad_btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int btn) {
                                LogUtil.LogD(LOGCAT, "cancel");
                                CampaignDetailAdActivity.this.cancelLoad();
                            }
                        });
                _progressDialog = _progressDialogDownload;
                break;
            case 1:
                _progressDialogRetry = new ProgressDialog(this);
                _progressDialogRetry.setIcon(R.drawable.bz_icon);
                _progressDialogRetry.setTitle(getString(R.string.campaign_detail_ad_download_file_again));
                _progressDialogRetry.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                _progressDialogRetry.setCancelable(false);
                _progressDialogRetry.setButton(Dialog.BUTTON_POSITIVE,
                        getString(R.string.campaign_detail_ad_btn_again),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int btn) {
                                // Restarts the download from the beginning and enters the same
                                // polling through dialog 0. It depends on _progressHandler already
                                // existing from an earlier picture-ad attempt.
                                if (cd.isConnectingToInternet()) {
                                    if (paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")) {
                                        String srcURL = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src;
                                        initFileLoader(srcURL);
                                    } else {
                                        initFileLoader("");
                                    }
                                    CampaignDetailAdActivity.this.showDialog(0);
                                    _progressDialogDownload.setProgress(0);
                                    _progressHandler.sendEmptyMessage(0);
                                } else {
                                    showToast(getString(R.string.message_error_connection));
                                    return;
                                }
                            }
                        });
                _progressDialogRetry.setButton(Dialog.BUTTON_NEGATIVE,
                        getString(R.string.campaign_detail_ad_btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int btn) {
                                LogUtil.LogD(LOGCAT, "cancel");
                                CampaignDetailAdActivity.this.cancelLoad();
                            }
                        });
                _progressDialog = _progressDialogRetry;
                break;
        }
        return _progressDialog;
    }

    /**
     * cancel(true) lets AsyncTask interrupt the worker thread. When no loader has been started
     * yet, nothing happens.
     */
    private void cancelLoad() {
        if (_fileLoader != null) {
            _fileLoader.cancel(true);
        }
    }

    public void doShowReview(View v) {
        Intent intent = new Intent(getApplicationContext(), MarketReviewList2Activity.class);
        intent.putExtra("campaign", paramCampaign);
        startActivity(intent);
    }

    /**
     * Shows the ads spinner and requests the campaign by id with the user's token; the logged URL
     * leaves the token out. The start time travels with the listener so that the reply can be
     * reported as a load timing.
     */
    private void getCampaign(int id) {

        pbLoadingAds = (ProgressBar) findViewById(R.idCampaignDetailAd.pbLoadingAds);
        pbLoadingAds.setVisibility(View.VISIBLE);

        //contact api
        String url = LibConst.API_URL_BUZZEBEES + ("api/campaign/") + id +
                "?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json";
        LogUtil.LogI(LOGCAT, "getCampaign|url := " + LibConst.API_URL_BUZZEBEES + ("api/campaign/") + id);
        long startTime = new Date().getTime();
        HttpCall.RQ_GET(url, new GetCampaignListener(id, startTime), null);

    }

    /**
     * Does nothing for a guest. Otherwise it sends DELETE to the likes resource when the campaign
     * is already liked and POST when it is not. The local count and icon change only in
     * DoLikeListener after a 200 reply, so taps made before the reply send the same request again.
     */
    public void doLike(View v) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String token = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
                if (token == null || token.equals("")) {
                    return;
                }

                ProgressBar pbImgLike = (ProgressBar) findViewById(R.idCampaignDetailAd.pbImgLike);
                pbImgLike.setVisibility(View.VISIBLE);
                if (paramCampaign.IsLike) {
                    String url = LibConst.API_URL_BUZZEBEES + ("api/campaign/") + paramCampaign.ID + "/likes?" + "token=" + token;
                    LogUtil.LogI(LOGCAT, "(UNLIKE)url=" + LibConst.API_URL_BUZZEBEES + ("api/campaign/") + paramCampaign.ID + "/likes");
                    HttpCall.RQ_DELETE(url, null, new DoLikeListener(false), null);
                } else {
                    String url = LibConst.API_URL_BUZZEBEES + ("api/campaign/") + paramCampaign.ID + "/likes?" + "token=" + token;
                    LogUtil.LogI(LOGCAT, "(LIKE)url=" + LibConst.API_URL_BUZZEBEES + ("api/campaign/") + paramCampaign.ID + "/likes");
                    HttpCall.RQ_POST(url, null, new DoLikeListener(true), null);
                }
            }
        });
    }


    /**
     * Throws IllegalStateException until initDownloadManager has run at the end of onCreate.
     */
    public DownloadManager getDownloadManager() {
        if (mDownloadManager == null) {
            throw new IllegalStateException();
        }
        return mDownloadManager;
    }

    private Button btnWatch;
    private Button btnWatchLoad;

    /**
     * Allows up to three download threads. The activity receives every callback and forwards it to
     * mHandler.
     */
    private void initDownloadManager() {
        mDownloadManager = new DownloadManager.Builder().setContext(this)
                .setMaxThread(3)
                .build();

        mDownloadManager.addDownloadListener(this);
    }


    /**
     * Starts or resumes the video download into AdVideo under the data path, using the same naming
     * rule as getOutputFile, and switches the button area to the loader. A non-empty .tmp file
     * next to the destination sets resume_, so percentages count the bytes already on disk.
     * initialLayout must have run first, because progress_bar_video and the loader views come from
     * it. If the data path is unavailable, only a toast appears, after the loader views were
     * already shown.
     */
    public void startDownload(View v) {

        String[] arrTemp = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src.split("/");
        String file_name = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Caption;
        if (arrTemp.length >= 2) {
            file_name = arrTemp[arrTemp.length - 1];
        }
        if (file_name.contains(".mp4") == false) {
            file_name += file_name + ".mp4";
        }

        progress_bar_video.setProgress(0);
        findViewById(R.idCampaignDetailAd.btnWatchLoad).setVisibility(View.VISIBLE);
        findViewById(R.idCampaignDetailAd.btnWatch).setVisibility(View.GONE);
        findViewById(R.id.contentLoader).setVisibility(View.VISIBLE);
        // Clears any earlier click action until updateItemView installs the pause and resume
        // listener for this request.
        findViewById(R.idCampaignDetailAd.btnWatchLoad).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });


        String SrcDownload = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src;

        String data_path = null;
        try {
            data_path = LibConst.ANDROID_DATA_PATH(getApplicationContext());
        } catch (Exception e) {
        }
        if (data_path != null && !data_path.equals("")) {

            String destUri = data_path + File.separator + "AdVideo" + File.separator;

            DownloadRequest request = new DownloadRequest(SrcDownload, destUri + file_name);
            request_ = request;
            mDownloadManager.enqueue(request);
            mDownloadManager.addDownloadListener(this);

            // setupFile creates the parent folder if it is missing. The length check below reads
            // the .tmp file next to the destination.
            destFile = setupFile(request.getDestUri() + ".tmp");

            if (destFile.length() == 0) {
                // fresh download
                resume_ = false;
                updateItemView(request, resume_);
            } else { //resume
                resume_ = true;
                updateItemView(request, resume_);
            }
        } else {
            showToast("Can not start download! Try again later.");
        }
    }


    /**
     * Redraws progress in kilobytes of 1000 bytes and rebinds the loader button to the current
     * state. When resuming, the .tmp length is added to both counts: with 4,000,000 bytes on disk
     * and 1,000,000 of 6,000,000 new bytes fetched, current is 5000 k and total is 10000 k, so the
     * bar shows 50%. The percentage uses integer division, so 999 of 1000 shows 99%.
     */
    private void updateItemView(final DownloadRequest request, boolean resumes) {

        String info = request.getDownloadSize() / 1000 + "k/" + request.getTotalSize() / 1000 + "k-" + request.getDownloadStatus();
        LogUtil.LogI(TAG, "mHandler : " + info);

        int _currentByte;
        int _totalByte;
        if (resumes == false) {
            _currentByte = (int) (request.getDownloadSize() / 1000);
            _totalByte = (int) (request.getTotalSize() / 1000);
        } else {
            _currentByte = (int) ((request.getDownloadSize() + destFile.length()) / 1000);
            _totalByte = (int) ((request.getTotalSize() + destFile.length()) / 1000);
        }

        // A zero or unknown total shows 0% and leaves the bar unchanged, which also avoids
        // dividing by zero.
        if (_totalByte <= 0) {
            tvPercentLoader.setText(0 + "%");
        } else {
            if (request.getTotalSize() <= 0) {
                tvPercentLoader.setText(0 + "%");
            } else {
                tvPercentLoader.setText((int) Math.floor((_currentByte * 100) / _totalByte) + "%");
                progress_bar_video.setProgress((int) Math.floor((_currentByte * 100) / _totalByte));
            }
        }

        // Error and pause both offer RESUME. On completion the watch button returns and the loader
        // hides, so the next tap on watch takes the already-downloaded path in protocal_watch_ads
        // once the file length matches Size.
        if (request.getDownloadStatus().equals("status_error")
                || request.getDownloadStatus().equals("status_pause")) {
            btnWatchLoad.setText("RESUME");
        } else if (request.getDownloadStatus().equals("status_complete")) {
            btnWatch.setVisibility(View.VISIBLE);
            btnWatchLoad.setVisibility(View.GONE);
            findViewById(R.id.contentLoader).setVisibility(View.GONE);
        }

        // The click action depends on the live status. While downloading (status_start) it pauses;
        // after completion it does nothing; otherwise it enqueues the same request again, with the
        // same wifi prompt for files above 10,485,760 bytes as the first start.
        btnWatchLoad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (request.getDownloadStatus().equals("status_start")) {
                    LogUtil.LogI(TAG, "onClick pause status = " + request.getDownloadStatus());
                    mDownloadManager.pause(request);
                } else {

                    if (request.getDownloadStatus().equals("status_complete")) {
                        // already downloaded
                    } else {
                        LogUtil.LogI(TAG, "onClick enqueue status = " + request.getDownloadStatus());
                        if (cd.isConnectingToInternet()) {

                            long lgFileSize = BBUtil.CTypeLong(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Size);
                            final WifiManager wManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                            if (lgFileSize > (1024 * 1024 * 10) && wManager.isWifiEnabled() == false) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CampaignDetailAdActivity.this);
                                builder.setMessage(getString(R.string.dialog_message_alert_wifi))
                                        .setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface p_dialog, int id) {
                                        p_dialog.cancel();
                                        //enable wifi
                                        wManager.setWifiEnabled(true);
                                        mDownloadManager.enqueue(request);
                                        btnWatchLoad.setText(getString(R.string.campaign_detail_ad_download_watch_ad));
                                    }
                                })
                                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface p_dialog, int which) {
                                                p_dialog.cancel();
                                                mDownloadManager.enqueue(request);
                                                btnWatchLoad.setText(getString(R.string.campaign_detail_ad_download_watch_ad));
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {

                                mDownloadManager.enqueue(request);
                                btnWatchLoad.setText(getString(R.string.campaign_detail_ad_download_watch_ad));
                            }
                        } else {
                            showToast(getString(R.string.message_error_connection));
                            return;
                        }
                    }
                }
            }
        });

    }

    /**
     * Each DownloadListener callback only forwards the request to mHandler, so the view updates in
     * handleMessage run on the main thread, where mHandler was created.
     */
    @Override
    public void onStart(final DownloadRequest request) {
        LogUtil.LogV(TAG, " onStart() request=" + request);

        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        msg.obj = request;
        msg.sendToTarget();
    }

    @Override
    public void onProgress(final DownloadRequest request) {
        LogUtil.LogV(TAG, " onProgress() request=" + request);

        Message msg = mHandler.obtainMessage();
        msg.what = 2;
        msg.obj = request;
        msg.sendToTarget();

    }

    /**
     * Pause sends code 5, which handleMessage treats like progress and error; updateItemView then
     * sets RESUME from the request's status.
     */
    @Override
    public void onPause(final DownloadRequest request) {
        LogUtil.LogV(TAG, " onPause() request=" + request);
        Message msg = mHandler.obtainMessage();
        msg.what = 5;
        msg.obj = request;
        msg.sendToTarget();

    }

    @Override
    public void onError(final DownloadRequest request) {
        LogUtil.LogV(TAG, " onError() request=" + request);
        Message msg = mHandler.obtainMessage();
        msg.what = 3;
        msg.obj = request;
        msg.sendToTarget();

    }

    @Override
    public void onComplete(final DownloadRequest request) {
        LogUtil.LogV(TAG, " onComplete() request=" + request);

        Message msg = mHandler.obtainMessage();
        msg.what = 4;
        msg.obj = request;
        msg.sendToTarget();

    }

    /**
     * Static helper that returns the File and creates any missing parent folders. It never creates
     * the file itself.
     */
    private static File setupFile(String destUri) {
        File outFile = new File(destUri);

        // Make sure we have a place to download this file to.
        if (!outFile.getParentFile().exists()) {
            outFile.getParentFile().mkdirs();
        }
        return outFile;
    }

    /**
     * Applies a confirmed like or unlike locally: it flips IsLike, moves PeopleLike by one and
     * clamps it at zero, then updates the count, the icon and the like spinner. For example, an
     * unlike at a count of 0 gives -1, which is stored and shown as 0.
     */
    private void processLikeAction() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // toggle the like state locally
                if (paramCampaign.IsLike) {
                    paramCampaign.PeopleLike--;
                    paramCampaign.IsLike = false;
                } else {
                    paramCampaign.PeopleLike++;
                    paramCampaign.IsLike = true;
                }
                if (paramCampaign.PeopleLike < 0) {
                    paramCampaign.PeopleLike = 0;
                }
                TextView tvLike = (TextView) findViewById(R.idCampaignDetailAd.tvLike);
                tvLike.setText(BBUtil.formatK(paramCampaign.PeopleLike));
                ImageView imgLike = (ImageView) findViewById(R.id.imgLike);
                if (paramCampaign.IsLike) {
                    BBUtil.setImageResource(imgLike, R.drawable.bz_icon_like_ads_detail_2x, getApplicationContext());
                } else {
                    BBUtil.setImageResource(imgLike, R.drawable.bz_icon_like_ads_detail_gray_2x, getApplicationContext());
                }
                ((ProgressBar) findViewById(R.idCampaignDetailAd.pbImgLike)).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Used on failed like requests, which leave the like state unchanged.
     */
    private void hideLikeProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ProgressBar) findViewById(R.idCampaignDetailAd.pbImgLike)).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Plays at most one queued badge per call, and only while no badge animation is running
     * anywhere; the rest stay in the LibData queue. Any exception here is ignored.
     */
    private void playPointsAndBadge() {
        try {
            if (LibData.QUEUE_BADGEALERTS.size() > 0 && !LibData.gIsAnimatingBadgeAlert) {
                BadgeAlert badge = LibData.QUEUE_BADGEALERTS.remove();
                playBadge(badge);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Guarded by the shared AnimationPoint.IS_PLAYING flag, so a call made while points are
     * playing does nothing. It replaces the contents of layoutPoints with a fresh bz_point_alert
     * view and keeps that view's cash and comma image views in fields before handing the amount to
     * AnimationPoint.
     */
    private void playPoint(final int points) {
        if (!AnimationPoint.IS_PLAYING) {
            AnimationPoint.IS_PLAYING = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gLayoutPoints = (RelativeLayout) findViewById(R.idCampaignDetailAd.layoutPoints);
                    gLayoutPoints.removeAllViews();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View viewPoints = inflater.inflate(R.layout.bz_point_alert, null);
                    gLayoutRootOfPoints = (RelativeLayout) viewPoints.findViewById(R.idPoints.layoutRootAnimation);
                    gImgCash1 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash1);
                    gImgCash2 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash2);
                    gImgCash3 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash3);
                    gImgCash4 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash4);
                    gImgComma1 = (ImageView) viewPoints.findViewById(R.idPoints.imgComma1);
                    gLayoutPoints.addView(viewPoints);
                    AnimationPoint.showToastPointsGift(points, "", gHandler, CampaignDetailAdActivity.this);
                }
            });
        }
    }

    private void playBadge(final BadgeAlert badgeAlert) {
        // One global flag allows only one badge animation at a time, across screens. It is cleared
        // only when the zoom-out animation ends. While the flag is set, playPointsAndBadge leaves
        // the badge in the queue.
        if (!LibData.gIsAnimatingBadgeAlert) {
            LibData.gIsAnimatingBadgeAlert = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout layoutBadgeAlert = (RelativeLayout) findViewById(R.idCampaignDetailAd.layoutBadgeAlert);
                    // inflate the badge view only once
                    if (gImgBadge == null) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View viewBadgeAlert = inflater.inflate(R.layout.bz_badge_alert, null);
                        gLayoutRoot = (LinearLayout) viewBadgeAlert.findViewById(R.idBadgeAlert.layoutRoot);
                        gImgBadge = (ImageView) viewBadgeAlert.findViewById(R.idBadgeAlert.imgBadgeLarge);
                        gLayoutNewbie = (RelativeLayout) viewBadgeAlert.findViewById(R.idBadgeAlert.layoutNewbie);
                        gImgBadge.setVisibility(View.INVISIBLE);
                        gTvBadge = (TextView) viewBadgeAlert.findViewById(R.idBadgeAlert.tvBadgeName);
                        gTvBadgePoint = (TextView) viewBadgeAlert.findViewById(R.idBadgeAlert.tvBadgePoint);
                        FontUtil.SetFontDefault(gTvBadge, getApplicationContext());
                        FontUtil.SetFontDefault(gTvBadgePoint, getApplicationContext());
                        gLayoutBadge = (RelativeLayout) viewBadgeAlert.findViewById(R.idBadgeAlert.layoutBadgeName);
                        gLayoutBadge.setVisibility(View.INVISIBLE);
                        layoutBadgeAlert.addView(gLayoutRoot);
                    }
                    PlayBadgeAnimation(badgeAlert);
                }
            });
        }
    }

    /**
     * Loads the badge image by badge id, fills in the name and points, and pairs a zoom-in on the
     * image with a slide-in from the right for the name panel. When the zoom-in ends, a zoom-out
     * and a left slide-out are attached with a 60,000 ms start offset; tapping the image or the
     * panel restarts them with a 100 ms offset. The end of the zoom-out hides both views and
     * clears LibData.gIsAnimatingBadgeAlert, which lets the next queued badge play.
     */
    private void PlayBadgeAnimation(BadgeAlert pBadgeAlert) {
        String imgUrl = LibConst.API_URL_BUZZEBEES + "api/badge/" + pBadgeAlert.id + "/picture?type=large";
        mImageFetcher.loadImage(imgUrl, gImgBadge, null, R.drawable.bz_badge_default_512, true);
        gTvBadge.setText(" " + pBadgeAlert.name + " ");
        gTvBadgePoint.setText(String.valueOf(pBadgeAlert.points));
        gLayoutNewbie.setVisibility(View.VISIBLE);
        myZoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.badge_zoom_in);
        myZoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.badge_zoom_out);
        myZoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // hide the badge after a minute, or on tap
                myZoomOutAnimation.setFillEnabled(true);
                myZoomOutAnimation.setFillAfter(true);
                myZoomOutAnimation.setDuration(500);
                myZoomOutAnimation.setStartOffset(60000);
                final Animation slideOut = outToLeftAnimation();
                slideOut.setFillEnabled(true);
                slideOut.setFillAfter(true);
                slideOut.setDuration(500);
                slideOut.setStartOffset(60000);
                gImgBadge.clearAnimation();
                gImgBadge.setAnimation(myZoomOutAnimation);
                gLayoutBadge.setAnimation(slideOut);
                gImgBadge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myZoomOutAnimation.setStartOffset(100);
                        slideOut.setStartOffset(100);
                        gImgBadge.startAnimation(myZoomOutAnimation);
                        gLayoutBadge.startAnimation(slideOut);
                    }
                });
                gLayoutBadge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myZoomOutAnimation.setStartOffset(100);
                        slideOut.setStartOffset(100);
                        gImgBadge.startAnimation(myZoomOutAnimation);
                        gLayoutBadge.startAnimation(slideOut);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
                gImgBadge.setVisibility(View.VISIBLE);
                gLayoutBadge.setVisibility(View.VISIBLE);
            }
        });
        myZoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                gImgBadge.setVisibility(View.INVISIBLE);
                gLayoutBadge.setVisibility(View.INVISIBLE);
                gImgBadge.clearAnimation();
                gLayoutBadge.clearAnimation();
                LibData.gIsAnimatingBadgeAlert = false;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
        // Both views start invisible, and onAnimationStart of the zoom-in makes them visible, so
        // neither shows before its animation begins.
        gImgBadge.setVisibility(View.INVISIBLE);
        gLayoutBadge.setVisibility(View.INVISIBLE);
        gImgAnimation = new AnimationSet(true);
        gImgAnimation.addAnimation(myZoomInAnimation);
        gImgBadge.clearAnimation();
        gImgBadge.setAnimation(gImgAnimation);
        Animation slideIn = inFromRightAnimation();
        slideIn.setFillEnabled(true);
        slideIn.setFillAfter(true);
        slideIn.setDuration(500);
        gLayoutBadge.setAnimation(slideIn);
    }

    /**
     * Moves a view from one parent width to the right into its place over 500 ms, speeding up as
     * it goes.
     */
    private Animation inFromRightAnimation() {
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * Moves a view from its place to one parent width to the left over 500 ms, speeding up as it
     * goes.
     */
    private Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(500);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * Posts through gHandler, which was created on the main thread in onCreate, so the listener
     * code can call it too.
     */
    private void showToast(final String msg) {
        gHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(CampaignDetailAdActivity.this, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Shows the tutorial overlay with four image pages followed by a fifth empty page; reaching
     * the fifth page hides the overlay. Page drawables are looked up by name at runtime, and a
     * missing qt_bzbs drawable yields id 0. Indicator dots are 10 dp square with 3 dp margins, and
     * the first one starts selected.
     */
    private void qtMarketBzbs() {
        contentQT = (RelativeLayout) findViewById(R.id.contentQT);
        contentQT.setVisibility(View.VISIBLE);
        // Even with a null listener, this marks the overlay clickable, so taps do not reach the
        // screen beneath it.
        contentQT.setOnClickListener(null);
        LinearLayout linCircle = (LinearLayout) findViewById(R.id.linCircle);
        LinearLayout.LayoutParams params_circle = new LinearLayout.LayoutParams(GetPixelFromDips(10.0f), GetPixelFromDips(10.0f));
        params_circle.setMargins(GetPixelFromDips(3.0f), GetPixelFromDips(3.0f), GetPixelFromDips(3.0f), GetPixelFromDips(3.0f));
        int numPage = 4;
        arrImg = new Integer[numPage];
        // tutorial pages are the drawables qt_bzbs1 .. qt_bzbs4
        for (int i = 0; i < 4; i++) {
            int ResID = getResources().getIdentifier("qt_bzbs" + (i + 1), "drawable", getPackageName());
            arrImg[i] = ResID;
        }

        // one indicator per page plus one for the closing page
        final ImageView[] imgCircle = new ImageView[arrImg.length + 1];
        for (int i = 0; i < arrImg.length + 1; i++) {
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
        // ViewPager raises limits below 1 to 1, so the neighbouring pages are still kept.
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(new QTPagerAdapter(arrImg));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // swiping past the last page closes the tutorial
                if (position == arrImg.length) {
                    contentQT.setVisibility(View.GONE);
                }
                for (int i = 0; i < arrImg.length; i++) {
                    if (i == position) {
                        imgCircle[i].setImageResource(R.drawable.rounded_circle_selected);
                    } else {
                        imgCircle[i].setImageResource(R.drawable.rounded_circle);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Converts dp to pixels and rounds to the nearest whole pixel: 10 dp at density 1.5 gives 15 +
     * 0.5 = 15.5, which truncates to 15, and 3 dp at density 2 gives 6.
     */
    public int GetPixelFromDips(float pixels) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Returns true when a token is stored. Otherwise it shows a dialog with only an OK button and
     * returns false, so the caller stops.
     */
    private boolean checkLogin() {
        String tokenBzBs = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
        if (tokenBzBs == null || tokenBzBs.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_login_header));
            builder.setMessage(getString(R.string.dialog_login_message))
                    .setCancelable(false)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface p_dialog, int id) {
                            p_dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }
        return true;
    }

    /**
     * Handles the like or unlike reply; gIsLike records which request was sent and is only logged.
     * On 200, any rewards in the buzzebees object are queued and played, and the local state
     * toggles even when that object is absent. A body that is not JSON, or any other status,
     * leaves the state unchanged and shows an error toast.
     */
    public class DoLikeListener extends HttpRQListener {
        private boolean gIsLike = false;

        public DoLikeListener(boolean pIsLike) {
            gIsLike = pIsLike;
        }

        @Override
        public void onComplete(int response_code, String response_text, Object state) {
            LogUtil.LogI(LOGCAT, "(gIsLike=" + gIsLike + ")response_code=" + response_code + ",response_text=" + response_text);
            LogUtil.LogI("onComplete", " !isFinishing() " + !CampaignDetailAdActivity.this.isFinishing());
            if (CampaignDetailAdActivity.this.isFinishing()) {
                return;
            }

            // Only a successful response toggles the local like state through
            // processLikeAction.
            if (response_code == 200) {
                try {
                    JSONObject jsonRoot = new JSONObject(response_text);
                    JsonUtil.getInt(jsonRoot, "Like");
                    try {
                        JSONObject json_buzzebees = jsonRoot.getJSONObject("buzzebees");
                        try {
                            int points = JsonUtil.getInt(json_buzzebees, "points");
                            // Points above zero are queued in LibData and animated with mHandler.
                            // Zero or a missing field shows nothing.
                            if (points > 0) {
                                LibData.QUEUE_POINTS.add(points);
                                String strFrom = "Like";
                                AnimationPoint.showToastPointsGift(points, strFrom, mHandler, CampaignDetailAdActivity.this);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            JSONArray json_badges = json_buzzebees.getJSONArray("badges");
                            for (int i1 = 0; i1 < json_badges.length(); i1++) {
                                LibData.QUEUE_BADGEALERTS.add(new BadgeAlert(json_badges.getJSONObject(i1)));
                            }
                        } catch (Exception e) {
                        }
                        playPointsAndBadge();
                    } catch (Exception e) {
                    }
                    processLikeAction();
                } catch (Exception e) {
                    showToast("Like campaign error!");
                    hideLikeProgress();
                }
            } else {
                showToast("Like campaign error!");
                hideLikeProgress();
            }
        }
    }

    /**
     * Handles the campaign fetch. The time since the request was built is sent as a timing
     * labelled with the id and status, even when the activity is finishing. On 200 the parsed
     * Campaign replaces paramCampaign, the raw body is cached through LocalFileHelper under the
     * id, the counts refresh on the UI thread and initialLayout rebinds everything. A parse
     * failure shows a toast that includes the error message only for admins. Other statuses are
     * sent to analytics as exceptions, and the spinner stays visible.
     */
    public class GetCampaignListener extends HttpRQListener {
        private int gID;
        private long gStartTime;

        public GetCampaignListener(int id, long startTime) {
            gID = id;
            gStartTime = startTime;
        }

        @Override
        public void onComplete(final int response_code, String response_text, Object state) {
            LogUtil.LogI(LOGCAT, "(GetCampaignListener|onComplete)response={" + response_code + "}:" + response_text);
            try {
                long endTime = new Date().getTime();
                long spentTime = endTime - gStartTime;
                mGaTracker.sendTiming("campaign_bzbs_ads", spentTime, "load", gID + ":" + response_code);
            } catch (Exception e) {
            }
            LogUtil.LogI("onComplete", " !isFinishing() " + !CampaignDetailAdActivity.this.isFinishing());
            if (CampaignDetailAdActivity.this.isFinishing()) {
                return;
            }

            if (response_code == 200) {
                try {
                    JSONObject jsonRoot = new JSONObject(response_text);
                    Campaign campaign = new Campaign(jsonRoot);
                    paramCampaign = campaign;
                    try {
                        mGaTracker.sendEvent("BZB Campaign Detail", "View Ads Detail", paramCampaign.ID + "|" + paramCampaign.Name, 1L);
                    } catch (Exception e) {
                    }
                    // cache the raw response on the SD card
                    try {
                        String cache_name = BBUtil.CtypeString(paramCampaign.ID);
                        // When CtypeString gives null for the id, nothing is cached.
                        if (cache_name != null) {
                            LocalFileHelper.saveCatchToSD(cache_name, response_text, getApplicationContext());
                        }
                    } catch (Exception e) {
                    }
                    final ProgressBar pbLoadingAds = (ProgressBar) findViewById(R.idCampaignDetailAd.pbLoadingAds);
                    CampaignDetailAdActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pbLoadingAds.setVisibility(View.GONE);
                            TextView txtLike = (TextView) findViewById(R.idCampaignDetailAd.tvLike);
                            TextView txtComment = (TextView) findViewById(R.idCampaignDetailAd.txtComment);
                            txtLike.setText(BBUtil.formatK(paramCampaign.PeopleLike));
                            txtComment.setText(BBUtil.formatK(paramCampaign.Buzz));
                            ImageView imgLike = (ImageView) findViewById(R.id.imgLike);
                            if (paramCampaign.IsLike) {
                                BBUtil.setImageResource(imgLike, R.drawable.bz_icon_like_ads_detail_2x, getApplicationContext());
                            } else {
                                BBUtil.setImageResource(imgLike, R.drawable.bz_icon_like_ads_detail_gray_2x, getApplicationContext());
                            }
                            TextView txtWatched = (TextView) findViewById(R.idCampaignDetailAd.txtWatched);
                            FontUtil.SetFontDefault(txtWatched, getApplicationContext());
                            // only campaign types 5 and 6 can be watched
                            if (!paramCampaign.Type.equals("5") && !paramCampaign.Type.equals("6")) {
                                txtWatched.setText("");
                            } else {
                                findViewById(R.idCampaignDetailAd.btnWatch).setVisibility(View.VISIBLE);
                                if (response_code == 200) {
                                    // IsConditionPass chooses the caption: a passing campaign
                                    // shows its points per unit, so a PointPerUnit of 2.5 appears
                                    // as 2.5 through formatterHasDigi, and any other campaign
                                    // shows the watched text.
                                    if (paramCampaign.IsConditionPass) {
                                        txtWatched.setText(getString(R.string.campaign_detail_ad_points) + " "
                                                + formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PointPerUnit)) + " "
                                                + getString(R.string.dashboard_points));
                                    } else {
                                        txtWatched.setText(getString(R.string.campaign_detail_ad_watched));
                                    }
                                }
                            }
                            initialLayout();
                        }
                    });
                } catch (Exception e) {
                    if (LibUserLogin.IS_ADMIN(getApplicationContext())) {
                        showToast("Invalid campaign data format!\r\n" + e.getMessage());
                    } else {
                        showToast("Invalid campaign data format!");
                    }
                }
            } else {
                try {
                    mGaTracker.sendException("BzBs|CampaignDetailAdActivity|GetCampaignListener|" + response_code, false);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Stores the profile's shipping first name, last name and address in LibUserLogin on the main
     * thread. mHandler.post runs the Runnable directly and does not go through the download switch
     * in handleMessage. protocal_watch_ads reads these stored values for delivered campaigns.
     * Failures only show a toast.
     */
    private class GetProfileDataListener extends HttpRQListener {

        public GetProfileDataListener(String pUid) {
        }

        @Override
        public void onComplete(int response_code, final String response_text, Object state) {
            LogUtil.LogI(TAG, "response_code : " + response_code + " response_text : " + response_text);
            LogUtil.LogI("onComplete", " !isFinishing() " + !CampaignDetailAdActivity.this.isFinishing());
            if (CampaignDetailAdActivity.this.isFinishing()) {
                return;
            }

            if (response_code == 200) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonRoot = new JSONObject(response_text);
                            String ShippingFirstName = JsonUtil.getString(jsonRoot, "ShippingFirstName");
                            String ShippingLastName = JsonUtil.getString(jsonRoot, "ShippingLastName");
                            String strAddress = JsonUtil.getString(jsonRoot, "Address");
                            LibUserLogin.SetAddress(getApplicationContext(), strAddress);
                            LibUserLogin.SetFirstName(getApplicationContext(), ShippingFirstName);
                            LibUserLogin.SetLastName(getApplicationContext(), ShippingLastName);
                        } catch (Exception e) {
                            showToast("Error while load profile data.");
                        }
                    }
                });
            } else {
                showToast("Can not load check address profile data.");
            }
        }
    }

    /**
     * Serves one page per tutorial drawable plus one empty closing page. Each page is inflated
     * fresh and removed when destroyed, and instantiateItem returns the page view itself, which
     * isViewFromObject compares against.
     */
    private class QTPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater = getLayoutInflater();
        private Integer[] arrImg;

        QTPagerAdapter(Integer[] arrImg) {
            this.arrImg = arrImg;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // the extra last page is empty and closes the tutorial
            return arrImg.length + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.qt_content, view, false);
            ImageView imgGiftWelcome = (ImageView) imageLayout.findViewById(R.id.imgGiftWelcome);
            imgGiftWelcome.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (position < arrImg.length) {
                imgGiftWelcome.setVisibility(View.VISIBLE);
                imgGiftWelcome.setImageResource(arrImg[position]);
            } else {
                imgGiftWelcome.setVisibility(View.GONE);
            }
            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

}
