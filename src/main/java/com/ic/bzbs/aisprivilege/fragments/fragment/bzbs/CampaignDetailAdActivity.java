/*
 * Shows one advertising campaign, keeps it refreshed from the server, and gets the ad's media onto
 * the device before opening CampaignDetailAdBuzzActivity with it. The campaign comes from the
 * launching intent or from saved state, and getCampaign fetches it again on create and on every
 * resume. GetCampaignListener then replaces paramCampaign and rebuilds the layout from it. The
 * watch button runs a chain of checks (connection, IsSimAIS, GetCanRedeem, Facebook permissions)
 * before doAllConditionWatchAddBzBs. That method downloads a video through DownloadManager, with
 * progress routed through mHandler, or downloads images with AsyncFileLoader, polled by
 * _progressHandler. When a login is needed first, gENUM_PAGE_MODE_MARKETPLACE_DETAIL records the
 * pending action, so the auth listener and an auto_action fetch can resume it.
 */
package com.ic.bzbs.aisprivilege.fragments.fragment.bzbs;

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
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import ic.buzzebeeslib.activity.CampaignDetailAdBuzzActivity;
import ic.buzzebeeslib.bean.Purchasing;
import ic.buzzebeeslib.control.download.DownloadListener;
import ic.buzzebeeslib.control.download.DownloadManager;
import ic.buzzebeeslib.control.download.DownloadRequest;
import com.ic.bzbs.aisprivilege.activity.AuthLoginActivity;
import com.ic.bzbs.aisprivilege.fragments.activity.MarketReviewActivity;
import com.ic.bzbs.aisprivilege.fragments.activity.ProfileSettingActivity;
import com.ic.bzbs.aisprivilege.helper.LocalFileHelper;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.AsyncFileLoader;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.ConnectionDetector;
import com.ic.bzbs.aisprivilege.util.JsonUtil;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import com.ic.bzbs.aisprivilege.util.PhoneManagerUtil;
import com.ic.bzbs.aisprivilege.util.ResumeUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.image.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignDetailAdActivity extends FragmentActivity implements DownloadListener {
	private String TAG = CampaignDetailAdActivity.class.getName();
	private NumberFormat formatter = new DecimalFormat("###,###,###");
	/**
	 * Used for the points caption; it groups thousands and keeps at most two decimals, so 1234.5
	 * prints as 1,234.5 and 10.0 prints as 10.
	 */
	private NumberFormat formatterHasDigi = new DecimalFormat("###,###,###.##");
	private Button btnWatch;
	private Button btnWatchLoad;
	/**
	 * Folder that video downloads are written into, built from the same storage root and AdVideo
	 * folder that getOutputFile uses. startDownload appends the same file name that getOutputFile
	 * derives. This lets the length check in doAllConditionWatchAddBzBs find a finished download;
	 * if the two drift apart, every watch tap downloads again.
	 */
	private String destUri = Environment.getExternalStorageDirectory().getPath() + File.separator + AppSetting.PATH_ROOT_FOLDER_SAVE_DATA + File.separator + "AdVideo" + File.separator;
	private CampaignView paramCampaign;
	/**
	 * Campaign id from the intent extra, 0 when absent. onSaveInstanceState saves it as well, so
	 * a campaign launched by id alone can still be fetched after recreation.
	 */
	private int paramCampaignID;
	private static final String IMAGE_CACHE_DIR = "cache_market";
	/**
	 * Created in onCreate, told to stop work early while paused and closed in onDestroy. It also
	 * supplies the disk cache folder and hash keys that image ads are downloaded into.
	 */
	private ImageFetcher mImageFetcher;
	private int gScreenWidth;
	private int gScreenHeight;
	private ProgressBar pbLoadingAds;
	private ConnectionDetector cd;
	SharedPreferences preferenceManager;
	private Session.StatusCallback callback;
	private UiLifecycleHelper uiHelper;
	/**
	 * Checked against the active session's granted permissions in doWatchAdd before the publish
	 * list is checked.
	 */
	private static final List<String> PERMISSIONS_READ_BzBs = AppSetting.Permissons_AIS_Read_List;
	private static final List<String> PERMISSIONS_PUBLISH_BzBs = AppSetting.Permissons_AIS_Publish_List;
	/**
	 * Shared request code for both the read and the publish requests. onActivityResult sees both
	 * under this one code and decides what to do next by inspecting the session's granted
	 * permissions, not by the code.
	 */
	private static final int RC_PERMISSIONS = 80;
	/**
	 * Pending action to resume after AuthLoginActivity: 7 is recorded before a login for watching,
	 * 8 before a login for liking. GetCampaignListener reads it only when auto_action is true, and
	 * it is never set back to 0.
	 */
	private int gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 0;
	/**
	 * Spinner shown while AuthLoginActivity runs; BuzzebeesAuthListener.onAuthEnd dismisses it.
	 */
	private ProgressDialog gDialog;
	private ImageView gImgCash1;
	private ImageView gImgCash2;
	private ImageView gImgCash3;
	private ImageView gImgCash4;
	private ImageView gImgComma1;
	/**
	 * The last video request enqueued by startDownload, null until then; onDestroy deletes it from
	 * the manager.
	 */
	DownloadRequest request_;
	private RelativeLayout gLayoutPoints;
	private RelativeLayout gLayoutRootOfPoints;
	/**
	 * Main-thread handler created in onCreate. showToast posts through it, so HTTP callbacks can
	 * ask for toasts.
	 */
	private Handler gHandler;

	/**
	 * Results go to the Facebook UiLifecycleHelper first, so the session sees the permission
	 * outcome before it is inspected. Only RESULT_OK under RC_PERMISSIONS continues the chain.
	 * After a read grant the publish list is still missing and is requested next; once both lists
	 * are present, the watch flow starts with a null view.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REAUTH_ACTIVITY_CODE) {
			if (resultCode == RESULT_OK) {
				if (requestCode == RC_PERMISSIONS) {
					Session session = Session.getActiveSession();
					List<String> permissions = session.getPermissions();
					if (!permissions.containsAll(PERMISSIONS_PUBLISH_BzBs)) {
						requestPublishPermissionsBzBs(session);
					} else {
						doWatchAddBzBs(null);
					}
				}
			}
		}
	}

	/**
	 * Asks the open session for the publish list and tags the request with RC_PERMISSIONS, so the
	 * outcome comes back through onActivityResult. A null session is ignored, and any exception
	 * from the request is only printed, leaving the user on this screen.
	 */
	private void requestPublishPermissionsBzBs(Session session) {
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS_PUBLISH_BzBs).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(RC_PERMISSIONS);
			try {
				session.requestNewPublishPermissions(newPermissionsRequest);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Same as the publish request but for the read list. Its result also arrives under
	 * RC_PERMISSIONS, where onActivityResult moves on to publish.
	 */
	private void requestReadPermissionsBzBs(Session session) {
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS_READ_BzBs).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(RC_PERMISSIONS);
			try {
				session.requestNewReadPermissions(newPermissionsRequest);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Only logs which of three states the session is in; the watch flow is resumed from
	 * onActivityResult, not from here.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (session != null && session.isOpened()) {
			if (state.equals(SessionState.OPENED_TOKEN_UPDATED) || state.equals(SessionState.OPENED)) {
				Log.i(TAG, "onSessionStateChange #1");
			} else {
				Log.i(TAG, "onSessionStateChange #2");
			}
		} else {
			Log.i(TAG, "onSessionStateChange #3");
		}
	}

	/**
	 * Setup order matters. The content view, tracker, ConnectionDetector and ImageFetcher must all
	 * exist before initialParam or restoreInstanceState runs. Both of those call getCampaign,
	 * which looks up a view, both send tracker events, and both may build the layout, which loads
	 * the campaign image through mImageFetcher.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.campaign_detail_ad);
		LanguageSetting.SetLanguage(getApplicationContext());
		mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
		mGaTracker = mGaInstance.getTracker("UA-00000000-0");
		gHandler = new Handler();
		cd = new ConnectionDetector(getApplicationContext());
		callback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				onSessionStateChange(session, state, exception);
			}
		};
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), getString(R.string.app_name));
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		gScreenHeight = displayMetrics.heightPixels;
		gScreenWidth = displayMetrics.widthPixels;

		// Fetched images are sized to half the longer screen side; for example, a 1080 by 1920
		// display gives 960.
		int longest = (gScreenHeight > gScreenWidth ? gScreenHeight : gScreenWidth) / 2;
		mImageFetcher = new ImageFetcher(getApplicationContext(), longest);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
		preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
		// Logs every StrictMode violation on this thread. doAllConditionWatchAddBzBs later relaxes
		// this to permitAll before its file checks.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		// A fresh launch reads the intent; a recreated activity reads the campaign saved in
		// onSaveInstanceState instead.
		if (savedInstanceState == null) {
			initialParam();
		} else {
			restoreInstanceState(savedInstanceState);
		}
		// Starts the profile fetch that stores the shipping name and address locally. The
		// delivered-campaign check in doAllConditionWatchAddBzBs reads these values.
		IsHasAddress();
		// The download manager must exist before startDownload and onDestroy, since both use
		// mDownloadManager directly.
		initDownloadManager();
	}

	/**
	 * Registers the auth listener every time the activity comes to the front (onPause clears it)
	 * and refreshes the campaign. This keeps the counts and the points caption current after
	 * returning from a login or from the ad screen. On the first start this is a second fetch,
	 * after the one issued from onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AuthBzbsEvents.addAuthListener(new BuzzebeesAuthListener());
		mImageFetcher.setExitTasksEarly(false);
		uiHelper.onResume();
		LanguageSetting.SetLanguage(getApplicationContext());
		// Same choice as initialParam: a positive intent id wins, otherwise the campaign object's
		// ID is used, so one of the two must be present.
		if (paramCampaignID > 0) {
			getCampaign(paramCampaignID, false);
			mGaTracker.sendEvent("campaign", "view", String.valueOf(paramCampaignID), (long) 0);
		} else {
			getCampaign(paramCampaign.ID, false);
			mGaTracker.sendEvent("campaign", "view", String.valueOf(paramCampaign.ID), (long) 0);
		}
		// Reports app activation to the Facebook events logger on every resume.
		AppEventsLogger.activateApp(getApplicationContext(), "000000000000000");
		// Checks pending install verifications on every resume, as long as a token is stored.
		getVerify();
	}

	/**
	 * Tells the image fetcher to stop its tasks early and flushes its cache. Clearing all auth
	 * listeners means login results are not handled while the activity is not in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("buzzebees.market", "public void onPause() {");
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		uiHelper.onPause();
		AuthBzbsEvents.clearAuthListener();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("buzzebees.market", "public void onStop() {");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("buzzebees.market", "public void onRestart() {");
	}

	/**
	 * Cancels every outstanding REST request for this context, so no response handler runs against
	 * a destroyed screen. It then closes the image cache and releases the Facebook helper.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("buzzebees.market", "public void onDestroy() {");
		BuzzbeesRestClient.cancelRequests(getApplicationContext(), true);
		mImageFetcher.closeCache();
		uiHelper.onDestroy();
		AuthBzbsEvents.removeAuthListener(new BuzzebeesAuthListener());
		// request_ is still null when no video download was started; any exception from delete is
		// swallowed so destruction carries on.
		try {
			mDownloadManager.delete(request_);
		} catch (Exception e) {
		}
	}

	/**
	 * Precondition: the intent carries either a campaign_id above 0 or a serialized campaign; with
	 * neither, reading paramCampaign.ID throws. With only an id, the layout is built later by
	 * GetCampaignListener once the campaign arrives. With a campaign object, the layout is built
	 * at once from it while the fetch refreshes it.
	 */
	private void initialParam() {
		Intent intent = getIntent();
		paramCampaign = (CampaignView) intent.getSerializableExtra("campaign");
		paramCampaignID = Integer.valueOf(intent.getIntExtra("campaign_id", 0));
		if (paramCampaignID > 0) {
			getCampaign(paramCampaignID, false);
			mGaTracker.sendEvent("campaign", "view", String.valueOf(paramCampaignID), (long) 0);
		} else {
			getCampaign(paramCampaign.ID, false);
			mGaTracker.sendEvent("campaign", "view", String.valueOf(paramCampaign.ID), (long) 0);
			initialLayout();
		}
	}

	/**
	 * The boolean marker lets restoreInstanceState recognise its own bundle. The campaign object
	 * and paramCampaignID are kept.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.i("buzzebees.market", "public void onSaveInstanceState(Bundle savedInstanceState) {");
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		savedInstanceState.putSerializable("paramCampaign", paramCampaign);
		savedInstanceState.putInt("paramCampaignID", paramCampaignID);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i("buzzebees.market", "public void onRestoreInstanceState(Bundle savedInstanceState) {");
	}

	/**
	 * Rebuilds the layout from the saved campaign and fetches it again. Both branches send the
	 * same request and event, and the else branch also rebuilds the layout a second time. A bundle
	 * without the marker restores nothing. When no campaign was saved yet, it only fetches by the
	 * saved id.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		Log.i("buzzebees.market", "private void restoreInstanceState(Bundle savedInstanceState) {");
		if (savedInstanceState.containsKey("onSaveInstanceState")) {
			paramCampaign = (CampaignView) savedInstanceState.getSerializable("paramCampaign");
			paramCampaignID = savedInstanceState.getInt("paramCampaignID", 0);
			if (paramCampaign == null) {
				getCampaign(paramCampaignID, false);
				mGaTracker.sendEvent("campaign", "view", String.valueOf(paramCampaignID), (long) 0);
				return;
			}
			initialLayout();
			if (paramCampaign.ID > 0) {
				getCampaign(paramCampaign.ID, false);
				mGaTracker.sendEvent("campaign", "view", String.valueOf(paramCampaign.ID), (long) 0);
			} else {
				getCampaign(paramCampaign.ID, false);
				mGaTracker.sendEvent("campaign", "view", String.valueOf(paramCampaign.ID), (long) 0);
				initialLayout();
			}
		}
	}

	/**
	 * Binds every view from paramCampaign. It can run many times, because it is called again after
	 * each successful fetch. It also stores btnWatch, btnWatchLoad, tvPercentLoader and
	 * progress_bar_video in fields that startDownload and updateItemView use, so it must have run
	 * before either of them.
	 */
	@SuppressWarnings("deprecation")
	private void initialLayout() {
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
		int width_padding = BBUtil.dp_to_px(0.0, getApplicationContext());
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		gScreenHeight = displayMetrics.heightPixels;
		gScreenWidth = displayMetrics.widthPixels;
		// The image height keeps a 600:400 ratio to the width minus padding, and the padding is 0
		// dp here. A 1080 px wide screen therefore gives a 720 px tall image.
		int height = (gScreenWidth - width_padding) * 400 / 600;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
		imgCamp.setLayoutParams(lp);
		imgCamp.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ProgressBar pbLoadingImg = (ProgressBar) findViewById(R.idCampaignDetailAd.pbLoadingImg);
		mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(), imgCamp, false);
		// The spinner is hidden right after the load is requested, not when the image arrives.
		pbLoadingImg.setVisibility(View.GONE);
		txtDetail.setText(paramCampaign.Name);
		txtDetail2.setText(paramCampaign.AgencyName);
		txtDescription.setText(paramCampaign.Detail);
		txtCondition.setText(paramCampaign.Condition);
		// A non-empty CustomCaption replaces the button label; otherwise the text from the layout
		// stays.
		if (paramCampaign.CustomCaption != null && !paramCampaign.CustomCaption.equals("")) {
			btnWatch.setText(paramCampaign.CustomCaption);
		}
		Log.i("img", paramCampaign.FullImageUrlLarge());
		// The header font is optional: a missing view or asset is ignored. A failure with the body
		// font below is not caught.
		try {
			TextView tvPageHeader = (TextView) findViewById(R.idCampaignDetailAd.tvPageHeader);
			if (tvPageHeader != null) {
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
				tvPageHeader.setTypeface(font);
			}
		} catch (Exception e) {
		}
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
		txtDetail.setTypeface(font);
		txtDetail2.setTypeface(font);
		txtLike.setTypeface(font);
		txtComment.setTypeface(font);
		btnWatch.setTypeface(font);
		btnWatchLoad.setTypeface(font);
		txtHeadDetail.setTypeface(font);
		txtDescription.setTypeface(font);
		txtHeadCondition.setTypeface(font);
		txtCondition.setTypeface(font);
		tvPercentLoader.setTypeface(font);
	}

	private ProgressBar progress_bar_video;
	/**
	 * Partial-download file (the destination path plus .tmp), set by startDownload. updateItemView
	 * adds its length to both counts when resuming.
	 */
	File destFile;
	private TextView tvPercentLoader;
	/**
	 * The image download in progress. The progress handler polls its status and cancelLoad cancels
	 * it; each new image download replaces it.
	 */
	private AsyncFileLoader _fileLoader;
	private ProgressDialog _progressDialogDownload;
	private ProgressDialog _progressDialogRetry;
	/**
	 * Polling handler for image downloads, built anew on each image-type tap in
	 * doAllConditionWatchAddBzBs.
	 */
	private Handler _progressHandler;

	// Manage Action
	private int gCurrentDownloadImageIndex = 0;
	/**
	 * Reached only after the checks in doWatchAdd or doWatchAddBzBs pass. Precondition:
	 * paramCampaign has campaignExtra.campaignExtraAd with at least one item; the analytics block
	 * tolerates missing parts, but the type test right after it does not. For a video it either
	 * opens a complete local file or downloads it. For images it downloads each missing item into
	 * the image disk cache. Either way it ends by opening CampaignDetailAdBuzzActivity.
	 */
	public void doAllConditionWatchAddBzBs(final View v) {
		try {
			if (paramCampaign != null) {
				if (paramCampaign.campaignExtra != null) {
					if (paramCampaign.campaignExtra.campaignExtraAd != null) {
						mGaTracker.sendView(paramCampaign.campaignExtra.campaignExtraAd.Type + "_" + paramCampaign.ID);
					}
				}
			}
		} catch (Exception e2) {
		}
		if (paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")) {
			{
				// Size is the expected byte count of the single video item. A local file counts as
				// complete only when its length equals this exactly, so a partial or stale file
				// triggers a fresh download.
				long lgFileSize = BBUtil.CTypeLong(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Size);
				// The file checks below run on the main thread, so the policy set in onCreate is
				// relaxed first to keep them from being logged as violations.
				if (Build.VERSION.SDK_INT > 9) {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(policy);
				}
				if (getOutputFile().exists() && getOutputFile().length() > 0 && getOutputFile().length() == lgFileSize) {
					// Delivered campaigns need a shipping name and address. The first name, last
					// name and address stored by the profile fetch in IsHasAddress must all be
					// non-blank. Otherwise the user is offered ProfileSettingActivity and the ad
					// does not open.
					if (BBUtil.CtypeBoolean(paramCampaign.Delivered)) {
						// check address
						if (UserLogin.GetFirstName(getApplicationContext()) != null && !UserLogin.GetFirstName(getApplicationContext()).trim().equals("") && UserLogin.GetLastName(getApplicationContext()) != null && !UserLogin.GetLastName(getApplicationContext()).trim().equals("") && UserLogin.GetAddress(getApplicationContext()) != null && !UserLogin.GetAddress(getApplicationContext()).trim().equals("")) {
							Intent intent = new Intent(getApplicationContext(), CampaignDetailAdBuzzActivity.class);
							// The local path travels inside the campaign object, so the next
							// screen receives the downloaded file's location.
							paramCampaign.campaignExtra_video_download_uri = getPathOutputFile();
							intent.putExtra("campaign", paramCampaign);
							startActivity(intent);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(getString(R.string.dialog_title_address)).setMessage(getString(R.string.dialog_msg_address)).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface p_dialog, int id) {
									p_dialog.cancel();
									Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
									startActivity(intent);
								}
							}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface p_dialog, int id) {
									p_dialog.cancel();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
					} else {
						Intent intent = new Intent(getApplicationContext(), CampaignDetailAdBuzzActivity.class);
						paramCampaign.campaignExtra_video_download_uri = getPathOutputFile();
						intent.putExtra("campaign", paramCampaign);
						startActivity(intent);
					}
				} else {
					// Without a connection the download is not started and only a toast is shown.
					if (cd.isConnectingToInternet()) {
						final WifiManager wManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						// A file larger than 10485760 bytes (10 MiB) with Wi-Fi off brings up a
						// prompt. Both answers still start the download; the positive answer
						// switches Wi-Fi on first.
						if (lgFileSize > 10485760 && !wManager.isWifiEnabled()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(getString(R.string.dialog_message_alert_wifi)).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface p_dialog, int id) {
									p_dialog.cancel();
									wManager.setWifiEnabled(true);
									startDownload(v);
								}
							}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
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
					}
				}
			}
		} else {
			//Image
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			// Polls the image loader. While the loader runs, it copies the loaded percentage into
			// the dialog. When the loader finishes, it decodes the file and puts the bitmap into
			// the fetcher's cache under its Src key. It then either opens the ad screen, if every
			// item is now cached, or starts loaders for the items still missing.
			_progressHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// After cancelLoad the dialog closes and polling stops, because no further
					// message is sent.
					if (_fileLoader.isCancelled()) {
						_progressDialogDownload.dismiss();
						Log.d(LOGCAT, "load canceled | msg " + msg);
					} else if (_fileLoader.getStatus() == AsyncTask.Status.FINISHED) {
						// gCurrentDownloadImageIndex selects which item's Src the finished file
						// belongs to, so it must point at the item whose loader was started last.
						String strSrc = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(gCurrentDownloadImageIndex).Src;
						Bitmap bitmap = Utils.showImage(getOutputFilePIC(strSrc).getAbsolutePath());
						mImageFetcher.addBitmapToCacheByHack(strSrc, bitmap);
						// gIsShow is never cleared, so within one activity instance this path
						// opens the ad screen at most once.
						if (IsAllLoadFromCache() && !gIsShow) {
							gIsShow = true;
							Log.i(TAG, "CampaignDetailAdBuzzActivity");
							_progressDialogDownload.dismiss();
							if (BBUtil.CtypeBoolean(paramCampaign.Delivered)) {
								// check address
								if (UserLogin.GetFirstName(getApplicationContext()) != null && !UserLogin.GetFirstName(getApplicationContext()).trim().equals("") && UserLogin.GetLastName(getApplicationContext()) != null && !UserLogin.GetLastName(getApplicationContext()).trim().equals("") && UserLogin.GetAddress(getApplicationContext()) != null && !UserLogin.GetAddress(getApplicationContext()).trim().equals("")) {
									Intent intent = new Intent(getApplicationContext(), CampaignDetailAdBuzzActivity.class);
									intent.putExtra("campaign", paramCampaign);
									startActivity(intent);
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(CampaignDetailAdActivity.this);
									builder.setTitle(getString(R.string.dialog_title_address)).setMessage(getString(R.string.dialog_msg_address)).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface p_dialog, int id) {
											p_dialog.cancel();
											Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
											startActivity(intent);
										}
									}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface p_dialog, int id) {
											p_dialog.cancel();
										}
									});
									AlertDialog alert = builder.create();
									alert.show();
								}
							} else {
								Intent intent = new Intent(getApplicationContext(), CampaignDetailAdBuzzActivity.class);
								intent.putExtra("campaign", paramCampaign);
								startActivity(intent);
							}
						} else {
							// Scans the items. The first item still missing from the disk cache gets
							// a new loader, a progress reset and a fresh poll, with
							// gCurrentDownloadImageIndex set to that item.
							for (int i = 0; i < paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.size(); i++) {
								String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(i).Src;
								if (!mImageFetcher.isHasBitmapFromDiskCache(strUrl)) {
									if (cd.isConnectingToInternet()) {
										gCurrentDownloadImageIndex = i;
										initFileLoaderPIC(strUrl);
										showDialog(0);
										_progressDialogDownload.setProgress(0);
										_progressHandler.sendEmptyMessage(0);
										break;
									} else {
										showToast(getString(R.string.message_error_connection));
									}
								}
							}
						}
					} else {
						// Neither cancelled nor finished: show the current percentage and poll
						// again in 100 ms.
						_progressDialogDownload.setProgress(_fileLoader.getLoadedBytePercent());
						_progressHandler.sendEmptyMessageDelayed(0, 100);
					}
				}
			};
			// When every image is already in the disk cache, the ad screen opens directly.
			// Otherwise the first item is downloaded, and the handler chains on to the rest.
			if (cd.isConnectingToInternet()) {
				if (IsAllLoadFromCache()) {
					//Cache
					Log.i(TAG, "CampaignDetailAdBuzzActivity");
					if (BBUtil.CtypeBoolean(paramCampaign.Delivered)) {
						// check address
						if (UserLogin.GetFirstName(getApplicationContext()) != null && !UserLogin.GetFirstName(getApplicationContext()).trim().equals("") && UserLogin.GetLastName(getApplicationContext()) != null && !UserLogin.GetLastName(getApplicationContext()).trim().equals("") && UserLogin.GetAddress(getApplicationContext()) != null && !UserLogin.GetAddress(getApplicationContext()).trim().equals("")) {
							Intent intent = new Intent(getApplicationContext(), CampaignDetailAdBuzzActivity.class);
							intent.putExtra("campaign", paramCampaign);
							startActivity(intent);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(getString(R.string.dialog_title_address)).setMessage(getString(R.string.dialog_msg_address)).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface p_dialog, int id) {
									p_dialog.cancel();
									Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
									startActivity(intent);
								}
							}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface p_dialog, int id) {
									p_dialog.cancel();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
					} else {
						Intent intent = new Intent(getApplicationContext(), CampaignDetailAdBuzzActivity.class);
						intent.putExtra("campaign", paramCampaign);
						startActivity(intent);
					}
				} else {
					if (cd.isConnectingToInternet()) {
						gCurrentDownloadImageIndex = 0;
						String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(gCurrentDownloadImageIndex).Src;
						initFileLoaderPIC(strUrl);
						// showDialog(0) reuses the managed dialog after its first creation, so its
						// progress is reset to 0 explicitly before polling starts.
						showDialog(0);
						_progressDialogDownload.setProgress(0);
						_progressHandler.sendEmptyMessage(0);
					} else {
						showToast(getString(R.string.message_error_connection));
					}
				}
			} else {
				showToast(getString(R.string.message_error_connection));
			}
		}
	}

	/**
	 * onActivityResult passes results with this code to the Facebook helper only and skips the
	 * permission chain.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	
	/**
	 * Second half of the watch checks. It is reached from doWatchAdd once the Facebook permissions
	 * are settled or for other login modes, from onActivityResult, and from GetCampaignListener
	 * when a login finished with mode 7 pending. A user who cannot redeem gets a spinner, has mode
	 * 7 recorded and is sent to AuthLoginActivity.
	 */
	public void doWatchAddBzBs(View v) {
		if (cd.isConnectingToInternet()) {
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
				boolean IsCanRedeem = false;
				if (UserLogin.GetCanRedeem(getApplicationContext())) {
					IsCanRedeem = true;
				}
				if (IsCanRedeem) {
					Log.i(TAG, "#1:doWatchAddBzBs");
					doAllConditionWatchAddBzBs(v);
				} else {
					Log.i(TAG, "#1:VAT-0");
					gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 7;
					gDialog = ProgressDialog.show(this, "", getString(R.string.login_message_connecting_buzzebees_pleasewait), true, true);
					Intent i0 = new Intent(this, AuthLoginActivity.class);
					i0.putExtra("pageMode", 0);
					startActivity(i0);
				}
			} else {
				showToast(getString(R.string.dialog_serial_label_only_ais));
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}
	}

	/**
	 * Button entry point for watching. Login mode "1" uses the Facebook session: read permissions
	 * are requested first, then publish permissions, and each request returns through
	 * onActivityResult, which continues the chain. Only with both lists already granted does it go
	 * straight on. In that mode there must be an active session, since getPermissions is called on
	 * it directly.
	 */
	@SuppressLint("NewApi")
	public void doWatchAdd(View v) {
		if (cd.isConnectingToInternet()) {
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
				boolean IsCanRedeem = false;
				if (UserLogin.GetCanRedeem(getApplicationContext())) {
					IsCanRedeem = true;
				}
				if (IsCanRedeem) {
					Log.i(TAG, "#1:VAT-1");
					String strLoginMode = UserLogin.GetTypeLoginMode(getApplicationContext());
					if (strLoginMode.equals(String.valueOf(1))) {
						Session session = Session.getActiveSession();
						List<String> permissions = session.getPermissions();
						if (!permissions.containsAll(PERMISSIONS_READ_BzBs)) {
							requestReadPermissionsBzBs(session);
						} else if (!permissions.containsAll(PERMISSIONS_PUBLISH_BzBs)) {
							requestPublishPermissionsBzBs(session);
						} else {
							doWatchAddBzBs(v);
						}
					} else {
						doWatchAddBzBs(v);
					}
				} else {
					Log.i(TAG, "#1:VAT-0");
					gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 7;
					gDialog = ProgressDialog.show(this, "", getString(R.string.login_message_connecting_buzzebees_pleasewait), true, true);
					Intent i0 = new Intent(this, AuthLoginActivity.class);
					i0.putExtra("pageMode", 0);
					startActivity(i0);
				}
			} else {
				showToast(getString(R.string.dialog_serial_label_only_ais));
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}
	}

	/**
	 * Starts an AsyncFileLoader that writes the given URL into getOutputFile; only the retry
	 * dialog calls it.
	 */
	private void initFileLoader(String srcURL) {
		File outputFile = getOutputFile();
		_fileLoader = new AsyncFileLoader(srcURL, outputFile);
		_fileLoader.execute();
	}

	private String getPathOutputFile() {
		File outputFile = getOutputFile();
		return outputFile.getAbsolutePath();
	}

	/**
	 * Local path for the video; it returns null for any other ad type. The name is the last
	 * segment of the first item's Src when Src splits on slashes into at least two parts,
	 * otherwise the item's Caption. For example, media/clip.mp4 gives clip.mp4. startDownload
	 * derives its name the same way, and both must stay in step.
	 */
	private File getOutputFile() {
		File outputFile = null;
		if (paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")) {
			File downloadCache = Environment.getExternalStorageDirectory();
			File directory = new File(downloadCache.getAbsolutePath() + "/" + AppSetting.PATH_ROOT_FOLDER_SAVE_DATA + "/" + "AdVideo");
			// mkdir creates only the last folder level, so the parent folder under external
			// storage must already exist.
			if (!directory.exists()) {
				directory.mkdir();
			}
			String[] arrTemp = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src.split("/");
			String file_name = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Caption;
			if (arrTemp.length >= 2) {
				file_name = arrTemp[arrTemp.length - 1];
			}
			if (!file_name.contains(".mp4")) {
				file_name += file_name + ".mp4";
			}
			outputFile = new File(directory, file_name);
			Log.i(LOGCAT, "vdo|outputFile.getAbsolutePath() = " + outputFile.getAbsolutePath());
		}
		return outputFile;
	}

	/**
	 * True when every image item's Src is in the fetcher's disk cache. An empty item list, or a
	 * video ad, also yields true, because nothing is found missing.
	 */
	private boolean IsAllLoadFromCache() {
		boolean blnNotFind = false;
		if (!paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")) {
			for (int i = 0; i < paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.size(); i++) {
				String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(i).Src;
				if (!mImageFetcher.isHasBitmapFromDiskCache(strUrl)) {
					blnNotFind = true;
				}
			}
		}
		return !blnNotFind;
	}

	// Pic
	private void initFileLoaderPIC(String srcURL) {
		// Downloads one image into the fetcher's disk cache folder, under the file name from
		// getOutputFilePIC.
		File outputFile = getOutputFilePIC(srcURL);
		_fileLoader = new AsyncFileLoader(srcURL, outputFile);
		_fileLoader.execute();
	}

	// Pic
	private File getOutputFilePIC(String strSrc) {
		// Returns null for video ads. For images, the folder is the fetcher's disk cache directory
		// for the app name, created when absent, and the file name is the fetcher's disk hash key
		// for the URL.
		File outputFile = null;
		if (!paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")) {
			File directory = mImageFetcher.getDiskCacheDir(getApplicationContext(), getString(R.string.app_name));
			if (!directory.exists()) {
				directory.mkdir();
			}
			String file_name = mImageFetcher.gethashKeyForDisk(strSrc);
			outputFile = new File(directory, file_name);
			Log.i(LOGCAT, "pic|outputFile.getAbsolutePath() = " + outputFile.getAbsolutePath());
		}
		return outputFile;
	}

	private static final String LOGCAT = "campaign.ad";

	/**
	 * Set once the image flow has opened the ad screen; see the finished branch of
	 * _progressHandler.
	 */
	private boolean gIsShow = false;
	/** Create progress bars with different styles */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 builds the non-cancelable download progress dialog with a Cancel button; id 1
		// builds a retry dialog. Managed dialogs are created once per activity instance and then
		// reused, so the fields always hold the dialog being shown. Any other id returns null.
		ProgressDialog _progressDialog = null;
		switch (id) {
			case (0):
				_progressDialogDownload = new ProgressDialog(this);
				_progressDialogDownload.setIcon(R.drawable.icon);
				_progressDialogDownload.setTitle(getString(R.string.campaign_detail_ad_download_file));
				_progressDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				_progressDialogDownload.setCancelable(false);
				_progressDialogDownload.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.campaign_detail_ad_btn_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d(LOGCAT, "cancel");
						cancelLoad();
					}
				});
				_progressDialog = _progressDialogDownload;
				break;
			case (1):
				_progressDialogRetry = new ProgressDialog(this);
				_progressDialogRetry.setIcon(R.drawable.icon);
				_progressDialogRetry.setTitle(getString(R.string.campaign_detail_ad_download_file_again));
				_progressDialogRetry.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				_progressDialogRetry.setCancelable(false);
				// Retry needs a connection. It restarts the load, reopens the progress dialog at 0
				// and starts polling again; without a connection it only shows a toast.
				_progressDialogRetry.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.campaign_detail_ad_btn_again), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (cd.isConnectingToInternet()) {
							if (paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")) {
								initFileLoader(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src);
							} else {
	
								initFileLoader("");
							}
							showDialog(0);
							_progressDialogDownload.setProgress(0);
							_progressHandler.sendEmptyMessage(0);
						} else {
							showToast(getString(R.string.message_error_connection));
						}
					}
				});
				_progressDialogRetry.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.campaign_detail_ad_btn_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d(LOGCAT, "cancel");
						cancelLoad();
					}
				});
				_progressDialog = _progressDialogRetry;
				break;
			default:
				break;
		}
		return _progressDialog;
	}

	/**
	 * Cancels with interruption, and the polling handler notices isCancelled on its next tick.
	 * Nothing happens if no loader was ever created.
	 */
	private void cancelLoad() {
		if (_fileLoader != null) {
			_fileLoader.cancel(true);
		}
	}

	/**
	 * Passes the current campaign, which is the server copy once a fetch has succeeded.
	 */
	public void doShowReview(View v) {
		Intent intent = new Intent(getApplicationContext(), MarketReviewActivity.class);
		intent.putExtra("campaign", paramCampaign);
		startActivity(intent);
	}

	/**
	 * Shows the loading bar and requests the campaign with the stored token; the log line leaves
	 * the token out. auto_action is passed to GetCampaignListener and decides whether a pending
	 * watch or like runs when the response arrives.
	 */
	private void getCampaign(int id, boolean auto_action) {
		pbLoadingAds = (ProgressBar) findViewById(R.idCampaignDetailAd.pbLoadingAds);
		pbLoadingAds.setVisibility(View.VISIBLE);
		String url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + id + "?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json";
		Log.i(LOGCAT, "getCampaign|url := " + AppSetting.API_URL_BUZZEBEES + "api/campaign/" + id);
		BuzzbeesRestClient.get(url, null, new GetCampaignListener(auto_action));
	}

	/**
	 * Like path used after a login with mode 8 pending. Unlike doLike, it skips the IsSimAIS test.
	 * If redemption is still not allowed, it shows the error dialog with the campaign header. An
	 * empty token sends nothing and leaves the like state unchanged.
	 */
	private void doLikeAdBzBs() {
		if (cd.isConnectingToInternet()) {
			boolean IsCanRedeem = UserLogin.GetCanRedeem(getApplicationContext());
			Log.i(TAG, "IsCanRedeem := " + IsCanRedeem);
			if (IsCanRedeem) {
				runOnUiThread(new Runnable() {
					public void run() {
						String token = UserLogin.GetTokenBuzzeBees(getApplicationContext());
						if (token != null && !token.equals("")) {
							ProgressBar pbImgLike = (ProgressBar) findViewById(R.idCampaignDetailAd.pbImgLike);
							pbImgLike.setVisibility(View.VISIBLE);
							String url;
							// The same likes URL toggles the like: DELETE when the campaign is
							// already liked, POST otherwise. processLikeAction flips the local
							// state once a successful reply arrives.
							if (paramCampaign.IsLike) {
								url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes?token=" + token;
								Log.i(LOGCAT, "(UNLIKE)url=" + AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes");
								BuzzbeesRestClient.delete(url, new DoLikeListener(false));
							} else {
								url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes?token=" + token;
								Log.i(LOGCAT, "(LIKE)url=" + AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes");
								BuzzbeesRestClient.post(url, null, new DoLikeListener(false));
							}
						}
					}
				});
			} else {
				showDialogError(getString(R.string.dialog_serial_label_only_ais), true);
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}
	}

	/**
	 * Button entry point for liking. Without redemption rights it records mode 8, shows the
	 * spinner and opens AuthLoginActivity; the like resumes through the auth listener and an
	 * auto_action fetch.
	 */
	public void doLike(View v) {
		if (cd.isConnectingToInternet()) {
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
				if (UserLogin.GetCanRedeem(getApplicationContext())) {
					runOnUiThread(new Runnable() {
						public void run() {
							String token = UserLogin.GetTokenBuzzeBees(getApplicationContext());
							if (token != null && !token.equals("")) {
								ProgressBar pbImgLike = (ProgressBar) findViewById(R.idCampaignDetailAd.pbImgLike);
								pbImgLike.setVisibility(View.VISIBLE);
								String url;
								if (paramCampaign.IsLike) {
									url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes?token=" + token;
									Log.i(LOGCAT, "(UNLIKE)url=" + AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes");
									BuzzbeesRestClient.delete(url, new DoLikeListener(false));
								} else {
									url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes?token=" + token;
									Log.i(LOGCAT, "(LIKE)url=" + AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes");
									BuzzbeesRestClient.post(url, null, new DoLikeListener(false));
								}
							}
						}
					});
				} else {
					gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 8;
					gDialog = ProgressDialog.show(this, "", getString(R.string.login_message_connecting_buzzebees_pleasewait), true, true);
					Intent i0 = new Intent(this, AuthLoginActivity.class);
					i0.putExtra("pageMode", 0);
					startActivity(i0);
				}
			} else {
				showToast(getString(R.string.dialog_serial_label_only_ais));
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}
	}

	/**
	 * Parses the campaign, stores it as paramCampaign and saves the raw JSON under the campaign
	 * ID. It then refreshes the counters, the like icon, the points caption and the full layout,
	 * and finally resumes any pending action. Responses other than 200, including failures
	 * forwarded as -500, and any response arriving after finish, are ignored, so the loading bar
	 * stays visible in those cases.
	 */
	public class GetCampaignListener extends AsyncHttpResponseHandler {
		/**
		 * True only for the fetch issued by doActionWatchAdBzBs_doMarketLike.
		 */
		boolean gAuto_action = false;

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(LOGCAT, "(GetCampaignListener|onComplete)response={" + response_code + "}:" + response_text);
			Log.i("onComplete", " !isFinishing() " + !isFinishing());
			if (!isFinishing()) {
				if (response_code == 200) {
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						CampaignView campaign = new CampaignView(jsonRoot);
						paramCampaign = campaign;
						try {
							String cache_name = BBUtil.CtypeString(paramCampaign.ID);
							// Failures while saving the cache are ignored, so they never block the
							// screen update.
							if (cache_name != null) {
								LocalFileHelper.saveCatchToSD(cache_name, response_text);
							}
						} catch (Exception ex) {
						}
						final ProgressBar pbLoadingAds = (ProgressBar) findViewById(R.idCampaignDetailAd.pbLoadingAds);
						runOnUiThread(new Runnable() {
							public void run() {
								pbLoadingAds.setVisibility(View.GONE);
								TextView txtLike = (TextView) findViewById(R.idCampaignDetailAd.tvLike);
								TextView txtComment = (TextView) findViewById(R.idCampaignDetailAd.txtComment);
								txtLike.setText(BBUtil.formatK(paramCampaign.PeopleLike));
								txtComment.setText(BBUtil.formatK(paramCampaign.Buzz));
								// view like
								ImageView imgLike = (ImageView) findViewById(R.id.imgLike);
								if (paramCampaign.IsLike) {
									BBUtil.setImageResource(imgLike, R.drawable.icon_like_ads_detail_2x, getApplicationContext());
								} else {
									BBUtil.setImageResource(imgLike, R.drawable.icon_like_ads_detail_gray_2x, getApplicationContext());
								}
								// Reward
								TextView txtWatched = (TextView) findViewById(R.idCampaignDetailAd.txtWatched);
								Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
								txtWatched.setTypeface(font);
								// Types 5 and 6 show the watch button and a caption: the points on
								// offer when IsConditionPass holds, formatted like 1,234.5, or the
								// already-watched text otherwise. Other types clear the caption.
								if (paramCampaign.Type.equals("5") || paramCampaign.Type.equals("6")) {
									findViewById(R.idCampaignDetailAd.btnWatch).setVisibility(View.VISIBLE);
									if (response_code == 200) {
										if (paramCampaign.IsConditionPass) {
											txtWatched.setText(getString(R.string.campaign_detail_ad_points) + " " + formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PointPerUnit)) + " " + getString(R.string.dashboard_points));
										} else {
											txtWatched.setText(getString(R.string.campaign_detail_ad_watched));
										}
									}
								} else {
									txtWatched.setText("");
								}
								// Runs after the counters are set, so the text and image are
								// rebound from the new campaign.
								initialLayout();
							}
						});
						// Queued after the UI refresh on the main thread, so the pending action
						// sees the updated campaign. It runs only for an auto_action fetch, a user
						// who can now redeem, and a campaign whose condition passes. Mode 7
						// resumes watching and mode 8 resumes liking.
						runOnUiThread(new Runnable() {
							public void run() {
								Log.i(TAG, "gAuto_action " + gAuto_action + " | gENUM_PAGE_MODE_MARKETPLACE_DETAIL " + gENUM_PAGE_MODE_MARKETPLACE_DETAIL);
								if (gAuto_action && response_code == 200) {
									boolean IsCanRedeem = false;
									if (UserLogin.GetCanRedeem(getApplicationContext())) {
										IsCanRedeem = true;
									}
									if (IsCanRedeem) {
										if (paramCampaign.IsConditionPass) {
											if (gENUM_PAGE_MODE_MARKETPLACE_DETAIL == 7) {
												doWatchAddBzBs(null);
											} else if (gENUM_PAGE_MODE_MARKETPLACE_DETAIL == 8) {
												doLikeAdBzBs();
											}
										}
									}
								}
							}
						});
					} catch (Exception ex) {
						// Parse errors show a toast; admins also see the exception message.
						if (UserLogin.IS_ADMIN(getApplicationContext())) {
							showToast("Invalid campaign data format!" + "\r\n" + ex.getMessage());
						} else {
							showToast("Invalid campaign data format!");
						}
					}
				}
			}
		}

		/**
		 * Failures reuse onSuccess with code -500, so one path handles every outcome; the other
		 * listeners below do the same.
		 */
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}

		public GetCampaignListener(boolean pAuto_action) {
			gAuto_action = pAuto_action;
		}
	}

	/**
	 * Handles the like or unlike reply. On 200 it queues any positive points from the buzzebees
	 * object in the shared AppSetting.QUEUE_POINTS, stores a new rank when one is present, and
	 * plays the next queued point animation. Each of these parts fails on its own without stopping
	 * the rest. processLikeAction then runs on success only; an unreadable body or a non-200
	 * code just hides the like spinner.
	 */
	public class DoLikeListener extends AsyncHttpResponseHandler {
		/**
		 * Only logged; both call sites pass false.
		 */
		private boolean gIsLike = false;

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(LOGCAT, "(gIsLike=" + gIsLike + ")response_code=" + response_code + ",response_text=" + response_text);
			Log.i("onComplete", " !isFinishing() " + !isFinishing());
			if (!isFinishing()) {
				if (response_code == 200) {
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						JsonUtil.getInt(jsonRoot, "Like");
						try {
							JSONObject json_buzzebees = jsonRoot.getJSONObject("buzzebees");
							try {
								int points = JsonUtil.getInt(json_buzzebees, "points");
								if (points > 0) {
									AppSetting.QUEUE_POINTS.add(points);
	
								}
							} catch (Exception ex) {
							}
							try {
								JSONObject new_user_rank = json_buzzebees.getJSONObject("new_user_rank");
								String rank = JsonUtil.getString(new_user_rank, "rank");
								// Save
								UserLogin.SetRank(getApplicationContext(), rank);
							} catch (Exception ex) {
							}
							playPointsAndBadge();
						} catch (Exception ex) {
						}
						processLikeAction();
					} catch (Exception ex) {
						showToast("Like campaign error!");
						hideLikeProgress();
					}
				} else {
					showToast("Like campaign error!");
					hideLikeProgress();
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}

		public DoLikeListener(boolean pIsLike) {
			gIsLike = pIsLike;
		}
	}

	/**
	 * Throws IllegalStateException if initDownloadManager has not yet run from onCreate.
	 */
	public DownloadManager getDownloadManager() {
		if (mDownloadManager == null) {
			throw new IllegalStateException();
		}
		return mDownloadManager;
	}

	final String strPref_Download_ID = "PREF_DOWNLOAD_ID";
	private DownloadManager mDownloadManager = null;
	private long lastDownload = -1L;

	/**
	 * Allows up to three download threads. The activity itself receives the start, progress,
	 * pause, error and complete callbacks.
	 */
	private void initDownloadManager() {
		mDownloadManager = new DownloadManager.Builder().setContext(this).setMaxThread(3).build();
		mDownloadManager.addDownloadListener(this);
	}

	/**
	 * True when the .tmp file already held data when startDownload ran. updateItemView then adds
	 * that file's length to both the downloaded and the total counts.
	 */
	boolean resume_ = false;

	/**
	 * Enqueues the first ad item's video into destUri, under the name derived as in getOutputFile.
	 * It swaps the watch button for the download button and progress area, then draws the first
	 * progress state. The download button gets a do-nothing listener until updateItemView installs
	 * the pause and resume handler. initialLayout must have bound progress_bar_video and both
	 * buttons before this runs.
	 */
	public void startDownload(View v) {
		String[] arrTemp = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src.split("/");
		String file_name = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Caption;
		if (arrTemp.length >= 2) {
			file_name = arrTemp[arrTemp.length - 1];
		}
		if (!file_name.contains(".mp4")) {
			file_name += file_name + ".mp4";
		}
		progress_bar_video.setProgress(0);
		findViewById(R.idCampaignDetailAd.btnWatchLoad).setVisibility(View.VISIBLE);
		findViewById(R.idCampaignDetailAd.btnWatch).setVisibility(View.GONE);
		findViewById(R.id.contentLoader).setVisibility(View.VISIBLE);
		findViewById(R.idCampaignDetailAd.btnWatchLoad).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		/*
		* Create a DownloadRequest know you what to download
		*/
		String SrcDownload = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src;
		final DownloadRequest request = new DownloadRequest(SrcDownload, destUri + file_name);
		/**
		* Enqueue a request onto DownloadManager can start downloading
		*/
		request_ = request;
		mDownloadManager.enqueue(request);
		mDownloadManager.addDownloadListener(this);
		// The .tmp path is where partial data is looked for. Only its length matters here, to
		// choose between a fresh display and a resumed one.
		destFile = setupFile(request.getDestUri() + ".tmp");
		if (destFile.length() == 0) {
			resume_ = false;
			updateItemView(request, resume_);
		} else {
			resume_ = true;
			updateItemView(request, resume_);
		}
	}
	
	/**
	 * Works in whole kilobytes, dividing by 1000. For example, 2,500,000 of 10,000,000 bytes gives
	 * 2500 of 10000 kB, shown as 25%. When resuming, the existing .tmp length is added to both
	 * counts: 1,000,000 new bytes of 6,000,000, with 4,000,000 already on disk, gives 5000 of
	 * 10000 kB, shown as 50%. Every call replaces the button's click handler.
	 */
	private void updateItemView(final DownloadRequest request, boolean resumes) {
		int _currentByte;
		int _totalByte;
		String info = request.getDownloadSize() / (1000) + "k/" + request.getTotalSize() / (1000) + "k-" + request.getDownloadStatus();
		Log.i(TAG, "mHandler : " + info);
		if (!resumes) {
			_currentByte = (int) (request.getDownloadSize() / (1000));
			_totalByte = (int) (request.getTotalSize() / (1000));
		} else {
			_currentByte = (int) ((request.getDownloadSize() + destFile.length()) / (1000));
			_totalByte = (int) ((request.getTotalSize() + destFile.length()) / (1000));
		}
		// A total of zero, whether in kilobytes or in raw bytes, shows 0% and leaves the bar where
		// it was.
		if (_totalByte <= 0) {
			tvPercentLoader.setText("0%");
		} else if (request.getTotalSize() <= 0) {
			tvPercentLoader.setText("0%");
		} else {
			// The integer division happens before floor, so the percentage is already truncated.
			// _currentByte * 100 stays within int range for totals below about 21 million kB.
			tvPercentLoader.setText((int) Math.floor((_currentByte * 100) / _totalByte) + "%");
			progress_bar_video.setProgress((int) Math.floor((_currentByte * 100) / _totalByte));
		}
		// Check Error
		if (request.getDownloadStatus().equals("status_error") || request.getDownloadStatus().equals("status_pause")) {
			btnWatchLoad.setText("RESUME");
		}
		if (request.getDownloadStatus().equals("status_complete")) {
			btnWatch.setVisibility(View.VISIBLE);
			btnWatchLoad.setVisibility(View.GONE);
			findViewById(R.id.contentLoader).setVisibility(View.GONE);
		}
		// A tap while the download is running pauses it. A tap in any other state except complete
		// enqueues the same request again, with the same Wi-Fi prompt as the first download for
		// files over 10 MiB. A tap after completion does nothing.
		btnWatchLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (request.getDownloadStatus().equals("status_start")) {
					Log.i(TAG, "onClick pause status = " + request.getDownloadStatus());
					mDownloadManager.pause(request);
				} else if (!request.getDownloadStatus().equals("status_complete")) {
					Log.i(TAG, "onClick enqueue status = " + request.getDownloadStatus());
					if (cd.isConnectingToInternet()) {
						long lgFileSize = BBUtil.CTypeLong(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Size);
						
						final WifiManager wManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						
						if (lgFileSize > 10485760 && !wManager.isWifiEnabled()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(CampaignDetailAdActivity.this);
							builder.setMessage(getString(R.string.dialog_message_alert_wifi)).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface p_dialog, int id) {
									p_dialog.cancel();
									wManager.setWifiEnabled(true);
									mDownloadManager.enqueue(request);
									btnWatchLoad.setText(getString(R.string.campaign_detail_ad_download_watch_ad));
								}
							}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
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
					}
				}
			}
		});
	}

	/**
	 * The download callbacks only forward the request to mHandler with a code: 1 for start, 2
	 * progress, 5 pause, 3 error and 4 complete. All view changes therefore happen on the main
	 * thread, where mHandler was created.
	 */
	@Override
	public void onStart(DownloadRequest request) {
		Log.v(TAG, " onStart() request=" + request);
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.obj = request;
		msg.sendToTarget();
	}

	@Override
	public void onProgress(DownloadRequest request) {
		Log.v(TAG, " onProgress() request=" + request);
		Message msg = mHandler.obtainMessage();
		msg.what = 2;
		msg.obj = request;
		msg.sendToTarget();
	}

	@Override
	public void onPause(DownloadRequest request) {
		Log.v(TAG, " onPause() request=" + request);
		Message msg = mHandler.obtainMessage();
		msg.what = 5;
		msg.obj = request;
		msg.sendToTarget();
	}

	@Override
	public void onError(DownloadRequest request) {
		Log.v(TAG, " onError() request=" + request);
		Message msg = mHandler.obtainMessage();
		msg.what = 3;
		msg.obj = request;
		msg.sendToTarget();
	}

	@Override
	public void onComplete(DownloadRequest request) {
		Log.v(TAG, " onComplete() request=" + request);
		Message msg = mHandler.obtainMessage();
		msg.what = 4;
		msg.obj = request;
		msg.sendToTarget();
	}

	BroadcastReceiver onComplete = new BroadcastReceiver() {
		public void onReceive(Context ctxt, Intent intent) {
		}
	};
	BroadcastReceiver onNotificationClick = new BroadcastReceiver() {
		public void onReceive(Context ctxt, Intent intent) {
		}
	};

	/**
	 * Creates any missing parent folders but not the file itself, and returns the File either way.
	 */
	private static File setupFile(String destUri) {
		File outFile = new File(destUri);
		if (!outFile.getParentFile().exists()) {
			outFile.getParentFile().mkdirs();
		}
		return outFile;
	}

	/**
	 * Fetches the user's profile with the stored token; GetProfileDataListener stores the shipping
	 * name and address locally.
	 */
	private void IsHasAddress() {
		String uid = UserLogin.GetFacebookUID(getApplicationContext());
		String url = AppSetting.API_URL_BUZZEBEES + "api/profile/me?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
		BuzzbeesRestClient.get(url, null, new GetProfileDataListener(uid));
	}

	/**
	 * Created during construction on the main thread. The branches test for inequality. Any code
	 * other than 1 (progress, pause, error, complete) shows the download area and redraws it
	 * through updateItemView, which reads the request's own status. Code 1 only shows the download
	 * area, without a redraw.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final DownloadRequest request = (DownloadRequest) msg.obj;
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
	 * Parses the reply on the main thread through mHandler. Only a non-blank address updates the
	 * stored name and address, so a blank server address leaves the older local values in place. A
	 * non-200 reply or a failure shows a toast.
	 */
	private class GetProfileDataListener extends AsyncHttpResponseHandler {
		public GetProfileDataListener(String pUid) {
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "response_code : " + response_code + " response_text : " + response_text);
			if (!isFinishing()) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (response_code == 200) {
							try {
								JSONObject jsonRoot = new JSONObject(response_text);
								String ShippingFirstName = JsonUtil.getString(jsonRoot, "ShippingFirstName");
								String ShippingLastName = JsonUtil.getString(jsonRoot, "ShippingLastName");
								String strAddress = JsonUtil.getString(jsonRoot, "Address");
								if (strAddress != null && !strAddress.trim().equals("")) {
									// Store Local
	
									UserLogin.SetFirstName(getApplicationContext(), ShippingFirstName);
									UserLogin.SetLastName(getApplicationContext(), ShippingLastName);
									UserLogin.SetAddress(getApplicationContext(), strAddress);
	
								}
							} catch (Exception ex) {
								showToast("Error while load profile data.");
							}
						} else {
							showToast("Can not load check address profile data.");
						}
					}
				});
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * Flips IsLike and moves PeopleLike by one in the same direction, clamped at 0. It then
	 * redraws the count and icon and hides the like spinner. For example, liked with 1 like
	 * becomes not liked with 0 likes.
	 */
	private void processLikeAction() {
		runOnUiThread(new Runnable() {
			public void run() {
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
					BBUtil.setImageResource(imgLike, R.drawable.icon_like_ads_detail_2x, getApplicationContext());
				} else {
					BBUtil.setImageResource(imgLike, R.drawable.icon_like_ads_detail_gray_2x, getApplicationContext());
				}
				ProgressBar pbImgLike = (ProgressBar) findViewById(R.idCampaignDetailAd.pbImgLike);
				pbImgLike.setVisibility(View.GONE);
			}
		});
	}
	private void hideLikeProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				ProgressBar pbImgLike = (ProgressBar) findViewById(R.idCampaignDetailAd.pbImgLike);
				pbImgLike.setVisibility(View.GONE);
			}
		});
	}
	//Layout Points
	private void playPointsAndBadge() {
		// Takes the head of the shared AppSetting.QUEUE_POINTS queue, if there is one, and hands
		// it to playPoint. Errors are swallowed, so a reply handler never fails because of the
		// animation.
		try {
			if (AppSetting.QUEUE_POINTS.size() > 0) {
				int points = AppSetting.QUEUE_POINTS.remove();
				playPoint(points);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The static AnimationPoint.IS_PLAYING flag keeps animations from overlapping: when it is set,
	 * this call shows nothing. Otherwise it sets the flag, inflates point_alert into the cleared
	 * points layout and starts the animation with its four cash images and comma.
	 */
	private void playPoint(final int points) {
		if (!AnimationPoint.IS_PLAYING) {
			AnimationPoint.IS_PLAYING = true;
			//Run On Main Thread (Animation)	
			runOnUiThread(new Runnable() {
				public void run() {
					gLayoutPoints = (RelativeLayout) findViewById(R.idCampaignDetailAd.layoutPoints);
					gLayoutPoints.removeAllViews();
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View viewPoints = inflater.inflate(R.layout.point_alert, null);
					gLayoutRootOfPoints = (RelativeLayout) viewPoints.findViewById(R.idPoints.layoutRootAnimation);
					gImgCash1 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash1);
					gImgCash2 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash2);
					gImgCash3 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash3);
					gImgCash4 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash4);
					gImgComma1 = (ImageView) viewPoints.findViewById(R.idPoints.imgComma1);
					gLayoutPoints.addView(viewPoints);
					AnimationPoint.PlayPointAnimation(points, gLayoutRootOfPoints, gImgCash1, gImgCash2, gImgCash3, gImgCash4, gImgComma1);
				}
			});
		}
	}

	/**
	 * Posts through gHandler, so it can be called from any thread; the toast uses this activity as
	 * its context.
	 */
	private void showToast(final String msg) {
		gHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(CampaignDetailAdActivity.this, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/**
	 * Shown when login reports a newer version. The window is 90% of the display width by 70% of
	 * its height on all but small screens (720 by 896 on an 800 by 1280 display), and full-screen
	 * on small ones. btnClose is hidden, so only OK can be tapped. OK opens the store listing for
	 * AppSetting.UriPlayStore and falls back to the web listing when no app handles the market
	 * scheme.
	 */
	private void showDialogHasNewVersion(final int pageMode) {
		if (!isFinishing()) {
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_login_has_new_version);
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(1 * window.getWindowManager().getDefaultDisplay().getWidth(), 1 * window.getWindowManager().getDefaultDisplay().getHeight());
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
			TextView tvCondition = (TextView) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.tvCondition);
			Button btnOK = (Button) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.btnOK);
			Button btnClose = (Button) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.btnClose);
			btnClose.setVisibility(View.GONE);
			// fonts
			try {
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
				tvCondition.setTypeface(font);
				btnOK.setTypeface(font);
				btnClose.setTypeface(font);
			} catch (Exception ex) {
			}
			tvCondition.setText(getString(R.string.has_new_version_message));
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogSerial.dismiss();
					Uri uri = Uri.parse("content://someURI");
					Intent resultIntent = new Intent(null, uri);
					setResult(RESULT_OK, resultIntent);
					Log.i(TAG, "#1:VAT-4");
					doActionWatchAdBzBs_doMarketLike();
				}
			});
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogSerial.dismiss();
					final String appGooglePlayName = AppSetting.UriPlayStore;
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appGooglePlayName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appGooglePlayName)));
					}
				}
			});
			dialogSerial.show();
		}
	}

	// Error Dialog
	private void showDialogError(String pError, boolean pIsShowCampaign) {
		// A non-cancelable error dialog, sized the same way as the update dialog. pIsShowCampaign
		// only toggles the header; the campaign's small image and agency name are loaded either
		// way, so paramCampaign must be set. Close dismisses the dialog and sets RESULT_OK without
		// finishing the activity.
		if (!isFinishing()) {
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_new_error_bzbs);
			dialogSerial.setCancelable(false);
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(1 * window.getWindowManager().getDefaultDisplay().getWidth(), 1 * window.getWindowManager().getDefaultDisplay().getHeight());
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
			RelativeLayout LayoutHeader = (RelativeLayout) dialogSerial.findViewById(R.id.LayoutHeader);
			ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
			TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
			TextView tvError = (TextView) dialogSerial.findViewById(R.id.tvError);
			Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
			Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			tvCampaignDesc.setTypeface(font_header);
			tvError.setTypeface(font);
			btnClose.setTypeface(font);
			if (pIsShowCampaign) {
				LayoutHeader.setVisibility(View.VISIBLE);
			} else {
				LayoutHeader.setVisibility(View.GONE);
			}
			mImageFetcher.loadImage(paramCampaign.FullImageUrlSmall(), imgCampaign, false);
			tvCampaignDesc.setText(paramCampaign.AgencyName);
			tvError.setText(pError);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogSerial.dismiss();
					Uri uri = Uri.parse("content://someURI");
					Intent resultIntent = new Intent(null, uri);
					setResult(RESULT_OK, resultIntent);
				}
			});
			dialogSerial.show();
		}
	}

	/**
	 * Posts a campaign fetch with auto_action true. This is how a pending watch (mode 7) or like
	 * (mode 8) resumes after a successful login.
	 */
	private void doActionWatchAdBzBs_doMarketLike() {
		gHandler.post(new Runnable() {
			public void run() {
				getCampaign(paramCampaign.ID, true);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "public boolean onKeyDown(int keyCode, KeyEvent event) {");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs only with a stored token. It asks the redeem API for the purchase list that
	 * GetVerifyListener compares against installed packages.
	 */
	private void getVerify() {
		String strTokenBuzzeBees = UserLogin.GetTokenBuzzeBees(getApplicationContext());
		if (strTokenBuzzeBees != null && !strTokenBuzzeBees.equals("")) {
			String url = AppSetting.API_URL_BUZZEBEES + "api/redeem?token=" + strTokenBuzzeBees + "&mode=uninstall&format=json&type=list2";
			Log.i(LOGCAT, "url=" + AppSetting.API_URL_BUZZEBEES + "api/redeem");
			BuzzbeesRestClient.get(url, null, new GetVerifyListener());
		}
	}

	
	/**
	 * For each purchase not yet marked installed whose InstallPackageName is present on the
	 * device, posts a verification. When VerifyTypeAndroid is "manual", empty params go to the
	 * campaign's verify URL; any other value sends an encrypt parameter to log_verify. Entries
	 * without a package name are skipped. A JSON error stops processing of the remaining entries.
	 */
	class GetVerifyListener extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(LOGCAT, "(GetHistoryListener|onComplete)response={" + response_code + "}:" + response_text);
			if (response_code == 200) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							JSONArray jsonRoot = new JSONArray(response_text);
	
							for (int i = 0; i < jsonRoot.length(); i++) {
	
								JSONObject json_history = jsonRoot.getJSONObject(i);
								Purchasing purchasing = new Purchasing(json_history);
								if (purchasing.IsInstalledApp == true) {
									// Do Nothing
								} else {
									boolean hasApp = false;
	
									if (purchasing.InstallPackageName != null && !purchasing.InstallPackageName.equals("")) {
										hasApp = appInstalledOrNot(purchasing.InstallPackageName);
	
									}
	
									if (hasApp == true) {
										String url;
	
										RequestParams params = new RequestParams();
	
										if (purchasing.VerifyTypeAndroid.equals("manual")) {
											url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + purchasing.ID + "/verify?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
	
										} else {
											// The payload is JSON holding the campaign ID and the
											// token, Base64-encoded from its UTF-8 bytes.
											String valueJson = "{\"campaign_id\":" + purchasing.ID + ","
												+ "\"token\":\"" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "\"}";
	
											String base64 = "";
	
											try {
												byte[] data = valueJson.toString().trim().getBytes("UTF-8");
												base64 = Base64.encodeToString(data, Base64.DEFAULT);
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
	
											// The last five Base64 characters are moved to the
											// front, so ABCDEFGHIJ becomes FGHIJABCDE. Spaces are
											// removed from the result before it is sent.
											String token_5_digit_last = base64.substring(base64.length() - 5, base64.length());
											String token_cut_1_digit_and_5_digit_last = base64.substring(0, base64.length() - 5);
	
											String encryptValue = token_5_digit_last + token_cut_1_digit_and_5_digit_last;
	
											url = AppSetting.API_URL_BUZZEBEES + "api/main/log_verify";
											Log.i(LOGCAT, "verify url=" + url);
											params.put("encrypt", encryptValue.toString().trim().replace(" ", ""));
	
										}
	
										BuzzbeesRestClient.post(url, params, new VerifySubmitListener());
	
									}
								}
							}
	
						} catch (JSONException e) {
							Log.i(LOGCAT, "(JSONException|GetHistoryListener|onComplete|1): Error " + e.getMessage());
						}
					}
				});
			} else {
				// Failures forwarded as -500 also end up here.
				showToast("Can't get history!");
			}
		}
	
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * The argument is a package name. getPackageInfo throws NameNotFoundException when no such
	 * package is installed, which maps to false.
	 */
	private boolean appInstalledOrNot(String uri) {
		Log.i("OAT", "appInstalledOrNot= " + uri);
		PackageManager packageManager = getPackageManager();
		boolean app_installed;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("OAT", "errorAppInstalledOrNot= " + e);
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Receives the results of a login started for a pending watch or like, and only while the
	 * activity is resumed. Success triggers the auto_action fetch, and end dismisses the
	 * connecting spinner. A blank version, not-allowed, a new version and failure each show their
	 * own dialog or toast.
	 */
	private class BuzzebeesAuthListener implements AuthBzbsEvents.BzBsAuthListener {
		@Override
		public void onAuthBegin() {
			Log.i(TAG, "#1:VAT-5");
		}

		@Override
		public void onAuthSucceed(int pageMode, String NFCTasks) {
			Log.i(TAG, "#1:VAT-3");
			doActionWatchAdBzBs_doMarketLike();
		}

		@Override
		public void onAuthBlankVersion() {
			ResumeUtil.showDialogCloseAppication(getString(R.string.app_name), getString(R.string.buzzebees_error_message), CampaignDetailAdActivity.this);
		}

		@Override
		public void onAuthNotAllowUse() {
			ResumeUtil.showDialogAllowUse(getString(R.string.app_name), getString(R.string.allow_use_message), CampaignDetailAdActivity.this);
		}

		@Override
		public void onAuthHasNewVersion(int pageMode, String NFCTasks) {
			showDialogHasNewVersion(pageMode);
		}

		@Override
		public void onAuthFail(String error) {
			showToast(getString(R.string.dialog_serial_label_only_ais));
		}

		@Override
		public void onAuthEnd() {
			if (gDialog != null) {
				gDialog.dismiss();
			}
		}
	}
	
	/**
	 * On 200 with positive points in the buzzebees object, it queues these points in
	 * AppSetting.QUEUE_POINTS and plays the head of the queue. Other codes log the server's
	 * error message.
	 */
	public class VerifySubmitListener extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "(PostSubmitListener|onComplete)response={" + response_code + "}:" + response_text);
			runOnUiThread(new Runnable() {
				public void run() {
					if (response_code == 200) { // Save OK
						try {	
	
							JSONObject json_root = new JSONObject(response_text);
	
							JSONObject json_buzzebees = json_root.getJSONObject("buzzebees");
							int points = JsonUtil.getInt(json_buzzebees, "points");
							if (points > 0) {
								AppSetting.QUEUE_POINTS.add(points);
								playPointsAndBadge();
							}
	
						} catch (Exception ex) {
							Log.e("OAT", "Error= " + ex);
						}
					} else {
						try {
							JSONObject json_root = new JSONObject(response_text);
							JSONObject json_error = json_root.getJSONObject("error");
							String msg = JsonUtil.getString(json_error, "message");
							Log.i(LOGCAT, msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	//GA
	private GoogleAnalytics mGaInstance;
	/**
	 * Created in onCreate. It records campaign view events in initialParam, onResume and
	 * restoreInstanceState, and a screen view keyed by ad type and campaign ID when watching
	 * starts.
	 */
	private Tracker mGaTracker;

}
