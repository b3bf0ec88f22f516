/*
 * Shows the user's redeemed items in a pull-to-refresh list loaded page by page from a REST
 * backend, and runs a dialog or server call when a row is tapped. A delayed task paints any cached
 * JSON, then loadCampaign fetches the first page; GetCampaignListener passes each reply to
 * ProcessJsonPurchasing, which appends to gArrayListPurchasing and posts setCampaignUI to rebuild
 * the adapter. Reaching the last row fetches the next page, and gIsLoading allows one list request
 * at a time. Taps go through doAction, or GetTimeSys for sponsor items, sharing one progress
 * dialog in gDialog. Each resume, getVerify posts verification for campaigns whose app is now
 * installed.
 */
package com.ic.bzbs.aisprivilege.fragments.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import ic.buzzebeeslib.bean.Purchasing;
import ic.buzzebeeslib.control.PullToRefreshListView;
import com.ic.bzbs.aisprivilege.helper.LocalFileHelper;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.BBUtil;
import com.ic.bzbs.aisprivilege.util.DeviceInfoUtil;
import com.ic.bzbs.aisprivilege.util.DialogUtil;
import com.ic.bzbs.aisprivilege.util.JsonUtil;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasingListActivity extends FragmentActivity{
	/**
	 * Inflated once in initialLayout; ProcessJsonPurchasing removes it from the list after a short
	 * page and adds it back after a full one, and the scroll listener toggles its inner layoutRoot
	 * visibility.
	 */
	private View					footerListView;
	/**
	 * Pull-to-refresh list; onItemClick maps a tapped position to gArrayListPurchasing by
	 * subtracting one, so the first data item sits at list position 1.
	 */
	private PullToRefreshListView	gListAward;
	private PurchasingListAdapter gAdapter;
	/**
	 * Every loaded page accumulates here in server order. It is set to null when a reload starts
	 * and recreated by ProcessJsonPurchasing, so code that reads it between those points must
	 * handle null; each adapter is built over this same reference.
	 */
	private ArrayList<Purchasing>	gArrayListPurchasing 	= new ArrayList<Purchasing>();
	/**
	 * Fixed at 300 by 200 in onCreate and only used there to size the ImageFetcher.
	 */
	private int						gImageWidth, gImageHeight;
	private Handler					mHandler;
	/**
	 * Items expected per page. A list with 25 rows or fewer never triggers load-more, a reply with
	 * fewer than 25 items removes the footer, and each non-empty reply advances gSumListPerPage by
	 * 25.
	 */
	private int						gListPerPage			= 25;
	/**
	 * Value sent as $skip. It is reset to 0 before every first-page request and grows by
	 * gListPerPage per non-empty reply: 0, then 25, then 50 after two pages.
	 */
	private int						gSumListPerPage			= 25;
	private String					TAG						= PurchasingListActivity.class.getName();
	/**
	 * One progress dialog shared by all flows; each new flow overwrites the reference, and the
	 * response listeners dismiss whichever dialog it holds when they run.
	 */
	private ProgressDialog			gDialog;			
	private Runnable				gRunnable;
	/**
	 * True from the moment a list request is sent until setCampaignUI finishes or a non-200 reply
	 * arrives; the scroll listener starts no load-more while it is set.
	 */
	private boolean					gIsLoadingMore 			= false;
	/**
	 * Cleared when a page comes back empty, which stops further load-more, and set again by any
	 * non-empty page. GetCampaignListener also writes the cache only while it is true.
	 */
	private boolean					gIsHasData 				= true;
	private ImageFetcher 			mImageFetcher;
	/**
	 * Scroll state captured on every scroll event while data exists; setCampaignUI reapplies it,
	 * together with mListPosition and mItemPosition, after swapping in a new adapter.
	 */
	private Parcelable 				mListState 				= null;
	private int						mListPosition 			= 0;
	/**
	 * Pixel top of the first visible child, used with mListPosition in setSelectionFromTop so that
	 * row keeps its exact offset; 0 when no child is laid out.
	 */
	private int 					mItemPosition 			= 0;
	/**
	 * Written by doAction from the stored address and by GetProfileDataListener when the profile
	 * has an address; PurchasingListAdapter reads it when building delivered Type 8 rows.
	 */
	private  boolean 				gIsHasAddress; //call api/profile/me
	private View header_no_data_ListView;
	/**
	 * Set in onResume; setCampaignUI runs an extra header check when it is 10 or lower.
	 */
	private int gSDK_INT = 0;
	/**
	 * Shared between the Type 6 dialog setup and its verify button click, which both recompute it
	 * with appInstalledOrNot.
	 */
	boolean hasApp = false;
	
	/**
	 * Guard that lets only one list request run. It is set in loadCampaign and cleared at the end
	 * of GetCampaignListener.onSuccess, which failures also reach, so any call made meanwhile is
	 * dropped rather than queued.
	 */
	private boolean gIsLoading = false;
	
	///// POINTS
	private ImageView gImgCash1, gImgCash2, gImgCash3, gImgCash4, gImgComma1;
	/**
	 * Rebuilt from a freshly inflated point_alert view on every playPoint call.
	 */
	private RelativeLayout gLayoutPoints, gLayoutRootOfPoints = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.purchasing_list_ais);
		
		// Created in onCreate, so it is bound to the main thread; response listeners and
		// background runnables post their UI work through it.
		mHandler = new Handler();
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		gImageWidth = 300;
		gImageHeight = 200;
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), getString(R.string.app_name));
		
		// Set memory cache to 25% of app memory
		cacheParams.setMemCacheSizePercent(0.25f);
		
		// The fetcher size is half the larger image side: max(300, 200) = 300, so the fetcher is
		// created with 150.
		int ig_length = gImageWidth;
		if(gImageHeight > ig_length){
			ig_length = gImageHeight;
		}
		ig_length = ig_length/2;
		mImageFetcher = new ImageFetcher(getApplicationContext(),ig_length);
		
		 // Placeholder drawn while an image loads: icon_loading_v2 for large and extra-large
		 // screens, icon_loading for normal and small; any other size bucket gets no placeholder
		 // set here.
		 if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
				 == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			 	mImageFetcher.setLoadingImage(R.drawable.icon_loading_v2);
		    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
		    		 == Configuration.SCREENLAYOUT_SIZE_LARGE){
		    	mImageFetcher.setLoadingImage(R.drawable.icon_loading_v2);
		    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
		    		 == Configuration.SCREENLAYOUT_SIZE_NORMAL){
		    	mImageFetcher.setLoadingImage(R.drawable.icon_loading);
		    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
		    		 == Configuration.SCREENLAYOUT_SIZE_SMALL){
		    	mImageFetcher.setLoadingImage(R.drawable.icon_loading);
		    }
	
		// Caching is set up before initialLayout, so the rows it later populates already load
		// their pictures through the cache.
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
		initialLayout();
		// Fetches the profile in parallel with the list; rows built before that reply arrives see
		// gIsHasAddress as false unless doAction has already set it.
		IsHasAddress();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		gSDK_INT = Build.VERSION.SDK_INT;
		// Reverses the early exit set in onPause so queued image loads run again.
		mImageFetcher.setExitTasksEarly(false);
		AppEventsLogger.activateApp(getApplicationContext(), "YOUR_FACEBOOK_APP_ID");
		// Runs on every resume, including the return from an install page opened by the Type 6
		// dialog, so a campaign app installed meanwhile gets verified.
		getVerify();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "7.public void onPause() {");
		// Pending image work is abandoned and the disk cache flushed while the screen is hidden;
		// onResume clears the flag again.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "10.public void onDestroy() {");
		// Closes the image cache that onCreate attached.
		mImageFetcher.closeCache();
	}
	
	protected static JSONArray jsonArray;
	/**
	 * Binds the header, list, footer and list listeners, then schedules the first load 100 ms
	 * later so it runs after onCreate has returned.
	 */
	private void initialLayout(){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		TextView tvPageHeader      = (TextView) findViewById(R.id.tvPageHeader);
		if(tvPageHeader != null){
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
			tvPageHeader.setTypeface(font);
		}
		
		// Inflated once; setCampaignUI adds it as a list header when no rows exist and removes it
		// once rows appear.
		header_no_data_ListView =  getLayoutInflater().inflate(R.layout.header_no_data, null);
		TextView tvCatMenuName    = (TextView) findViewById(R.idPurchasingListAIS.tvCatMenuName_ais);
		TextView tvInfo           = (TextView) header_no_data_ListView.findViewById(R.idHeaderNoData.tvInfo);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
		tvInfo.setTypeface(font);
		tvCatMenuName.setTypeface(font);
		
		gListAward = (PullToRefreshListView) findViewById(R.idPurchasingListAIS.listPurchasing_ais);

		footerListView = getLayoutInflater().inflate(R.layout.wall_list_footer, null);
		// Added once here; afterwards ProcessJsonPurchasing removes the footer after a short page
		// and re-adds it after a full one.
		gListAward.addFooterView(footerListView);
		if (gListAward.getFooterViewsCount() == 0) {
			gListAward.addFooterView(footerListView);
			footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(
					View.GONE);
		}

		gListAward.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				Log.i(TAG, "gListAward:onRefresh");
				// A pull discards the offset, adapter and loaded items so the reply rebuilds the
				// list from scratch. If a request is already running, loadCampaign ignores this
				// call and that pending reply fills the emptied list instead.
				gSumListPerPage = 0;
				gAdapter = null;
				gArrayListPurchasing = null;
				loadCampaign(true);
			}
		});
		
		gListAward.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				// Image decoding pauses only while flinging and resumes on idle or touch
				// scrolling.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// No load-more while a reload has nulled the list or nothing has been loaded yet.
				if (gArrayListPurchasing != null
						&& gArrayListPurchasing.size() > 0) {

					// what is the bottom item that is visible
					int lastInScreen = firstVisibleItem + visibleItemCount;

					// Row counts include header and footer rows. With row 20 first visible and 6
					// rows visible, lastInScreen is 26; when totalItemCount is also 26, which
					// exceeds 25, the end is on screen and the next page is requested.
					if ((totalItemCount > gListPerPage)
							&& (lastInScreen == totalItemCount)) {

						if (gIsLoadingMore == false) {
							if (gIsHasData) {
								try {
									// The thread does nothing but post loadCampaign(false) back to
									// the main handler, where the asynchronous request starts.
									// gIsLoadingMore is set only once that runs, so further scroll
									// events can start more threads first; gIsLoading in
									// loadCampaign drops the extra calls.
									gRunnable = new Runnable() {
										public void run() {
											mHandler.post(new Runnable() {
												public void run() {
													loadCampaign(false);
												}
											});
										}
									};
									Thread thread = new Thread(null, gRunnable,
											"MagentoBackground");
									thread.start();

									if (gListAward.getFooterViewsCount() == 0) {
										footerListView.findViewById(
												R.idWallListFooter.layoutRoot).setVisibility(
												View.VISIBLE);
									}
								} catch (Exception ex) {
									Log.i("buzzebees.markets",
											"Error While Load More Wall Stream...:"
													+ ex.getMessage());
								}
							}
						}
					}
					
					// The position is saved on each scroll so setCampaignUI can put the list back
					// where it was after replacing the adapter when the next page arrives.
					mListState = gListAward.onSaveInstanceState();
					mListPosition = gListAward
					.getFirstVisiblePosition();
					View itemView = gListAward.getChildAt(0);
					mItemPosition = itemView == null ? 0 : itemView.getTop();
					
				}
			}
		});

		gListAward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "onItemClick");
				try {
					// The clone keeps the stored row object untouched while dialogs and listeners
					// work on it; PostUsedListener later copies IsUsed back by ID. A tap on
					// position 0 gives index -1, which throws and lands in the catch below.
					Purchasing purchasing = (Purchasing) gArrayListPurchasing.get(position - 1).clone();
					
					int intAgencyID = BBUtil.CTypeInteger(purchasing.AgencyID);
					// Sponsor items go through a server-time check in GetTimeSys before their
					// dialog opens; every other item is handled by doAction at once.
					if (intAgencyID != AppSetting.SPONSOR_ID) {
						doAction(purchasing);
					} else if (intAgencyID == AppSetting.SPONSOR_ID) {
						gDialog = ProgressDialog.show(PurchasingListActivity.this, "", 
								getString(R.string.login_message_connecting_buzzebees_pleasewait),
								true, true);
						final String url_date_time_sys = AppSetting.API_URL_BUZZEBEES
								+ "api/auth/systime?token="
								+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
						// GetTimeSys dismisses the progress dialog opened above once it has
						// handled the reply.
						BuzzbeesRestClient.get(url_date_time_sys, null, new GetTimeSys(purchasing));
					}
				} catch (Exception ex) {
					// Any failure, such as a bad index or a clone error, closes the progress
					// dialog if one is referenced and is otherwise only logged.
					if (gDialog != null) {
						gDialog.dismiss();
					}
					Log.i(TAG, "ex " + ex.toString());
				}
			}
		});

		// Runs 100 ms after layout. The adapter reset is posted to the main handler, so it runs
		// before the setCampaignUI that ProcessJsonPurchasing posts later for cached data.
		gListAward.postDelayed(new Runnable() {
			public void run() {
				gSumListPerPage = 0;
				gArrayListPurchasing = null;
				mHandler.post(new Runnable() {
					public void run() {
						gAdapter = null;
					}
				});
				loadPurchasingByCatch();
			}
		}, 100);
	}
	
	/**
	 * Requests the profile; GetProfileDataListener records whether it has an address and stores
	 * the shipping name and address.
	 */
	private  void IsHasAddress(){
		final String uid = UserLogin.GetFacebookUID(getApplicationContext());
		final String url = AppSetting.API_URL_BUZZEBEES + "api/profile/me?token="
				+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
		BuzzbeesRestClient.get(url, null, new GetProfileDataListener(uid));
	}
	
	/**
	 * Chooses the action for a tapped non-sponsor item from its Type and flags: some branches open
	 * a dialog, some post a redeem-use or winner request, and some open profile settings. A null
	 * item, or a Type no branch matches, does nothing.
	 */
	private void doAction(Purchasing pPurchasing) {
		if (pPurchasing != null) {
			boolean IsGotoProfile = false;
			// Requires GetAddress to return a non-null string; a blank address means delivered
			// items send the user to profile settings instead of showing their dialog.
			String strAddress = UserLogin.GetAddress(getApplicationContext());
			if (strAddress.trim().equals("")) {
				gIsHasAddress = false;
			} else {
				gIsHasAddress = true;
			}
			if(gIsHasAddress == false){
				IsGotoProfile = true;
			}
			Log.i(TAG, "strAddress.trim() " + strAddress.trim());
			Log.i(TAG, "IsGotoProfile " + IsGotoProfile);
			final Purchasing purchasing = pPurchasing;
			
			// For Type 8, only a PointType other than "get" posts the use request; a "get" item
			// does nothing.
			if (pPurchasing.Type == 8) {
				if (!pPurchasing.PointType.equals("get")) {
					gDialog = ProgressDialog.show(PurchasingListActivity.this, "", 
							getString(R.string.please_wait),
							true, true);
					// PostUsedListener turns the reply into the serial dialog and marks the list
					// item used; only the part before '?' is logged, which leaves the token out of
					// the log.
					final String url = AppSetting.API_URL_BUZZEBEES
							+ "api/redeem/"
							+ purchasing.RedeemKey
							+ "/use?token="
							+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
					Log.i(TAG, "OK redeem url=" + url.split("\\?")[0]);
					BuzzbeesRestClient.post(url, null, new PostUsedListener(purchasing));
				}
			} else if (pPurchasing.Type == 6) {
				showDialogPurchasingBzBsNoCode(purchasing, getString(R.string.purchasing_buy_dec_3),
						purchasing.Serial, purchasing.ParcelNo);
			} else if (pPurchasing.Type == 5) {
				showDialogPurchasingBzBsNoCode(purchasing, getString(R.string.purchasing_buy_dec_3),
						purchasing.Serial, purchasing.ParcelNo);
			} else if (pPurchasing.Type == 3) {
				// Delivered items need a stored address: without one the profile settings screen
				// opens; with one, shipped items show the parcel text and unshipped ones the
				// default delivery text.
				if (pPurchasing.Delivered == true) {
					if (IsGotoProfile) {
						Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
						startActivity(intent);
					} else {

						if (purchasing.IsShipped) {
							showDialogPurchasingBzBs(purchasing,
									getString(R.string.purchasing_buy_dec_3),
									purchasing.Serial, purchasing.ParcelNo);
						} else {

							showDialogPurchasingBzBs(purchasing,
									getString(R.string.purchasing_buy_dec), purchasing.Serial, "");
						}
					}

				} else if (pPurchasing.IsSpecificPrintVoucher) {
					showDialogPurchasingBzBs(purchasing,
							getString(R.string.purchasing_buy_dec_5), "", "");
				} else {
					// An already used item posts use again and the reply shows its serial again;
					// an unused one goes to showDialogDealsGet, which decides by Type whether to
					// ask first.
					if (pPurchasing.IsUsed) {

						gDialog = ProgressDialog.show(PurchasingListActivity.this, "", 
								getString(R.string.please_wait),
								true, true);
						final String url = AppSetting.API_URL_BUZZEBEES
								+ "api/redeem/"
								+ purchasing.RedeemKey
								+ "/use?token="
								+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
						Log.i(TAG, "OK redeem url=" + url.split("\\?")[0]);
						BuzzbeesRestClient.post(url, null, new PostUsedListener(purchasing));
					} else {
						showDialogDealsGet(purchasing);
					}
				}
			} else if (pPurchasing.Type == 1
					|| pPurchasing.Type == 2) {

				if (pPurchasing.Delivered == true) {
					if (IsGotoProfile) {
						Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
						startActivity(intent);
					} else {

						if (purchasing.IsShipped) {
							showDialogPurchasingBzBs(purchasing,
									getString(R.string.purchasing_buy_dec_3),
									purchasing.Serial, purchasing.ParcelNo);
						} else {

							showDialogPurchasingBzBs(purchasing,
									getString(R.string.purchasing_buy_dec), purchasing.Serial, "");
						}
					}

				} else if (pPurchasing.IsSpecificPrintVoucher) {
					showDialogPurchasingBzBs(purchasing,
							getString(R.string.purchasing_buy_dec_5), "", "");
				} else {
					// /// Show Popup Button OK ///////////////////////
					if (pPurchasing.IsUsed) {
						gDialog = ProgressDialog.show(PurchasingListActivity.this, "", 
								getString(R.string.please_wait),
								true, true);
						final String url = AppSetting.API_URL_BUZZEBEES
								+ "api/redeem/"
								+ purchasing.RedeemKey
								+ "/use?token="
								+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
						Log.i(TAG, "OK redeem url=" + url.split("\\?")[0]);
						BuzzbeesRestClient.post(url, null, new PostUsedListener(purchasing));
					} else {
						showDialogDealsGet(purchasing);
					}
					/////////////////////////////////////////////////
				}
			} else if (pPurchasing.Type == 0) {

				// Type 0: a drawn item with IsWinner posts to the winner endpoint and shows the
				// returned message; a drawn non-winner gets draw_message_2, and an undrawn item
				// gets draw_message_1.
				if (pPurchasing.HasWinner) {
					if (pPurchasing.IsWinner) {
						gDialog = ProgressDialog.show(PurchasingListActivity.this, "", 
								getString(R.string.please_wait),
								true, true);
						final String url = AppSetting.API_URL_BUZZEBEES
								+ "api/campaign/"
								+ purchasing.ID
								+ "/winner?token="
								+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
						Log.i(TAG, "OK redeem url=" + url.split("\\?")[0]);
						BuzzbeesRestClient.post(url, null, new PostWinnerListener(purchasing));
					} else {
						showDialogPurchasingBzBs(purchasing, getString(R.string.purchasing_draw_message_2), "", "");
					}
				} else {
					showDialogPurchasingBzBs(purchasing, getString(R.string.purchasing_draw_message_1), "", "");
				}
			}
		}
	}
	
	/**
	 * The cache name follows the login mode: mode "1" uses the user id, mode "2" the stored device
	 * info, and any other mode leaves the name empty. A cached reply is rendered at once and a
	 * fresh first page requested without a progress dialog; with nothing cached the progress
	 * dialog covers the first request.
	 */
	private void loadPurchasingByCatch(){
		String strCatchName = "";
		if(UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(1))){
			strCatchName = "Purchasing_" + String.valueOf(UserLogin.GetUserId(getApplicationContext()));
		}else if(UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(2))){
			strCatchName = "Purchasing_" + DeviceInfoUtil.getSharedPreferencesDeviceInfo(getApplicationContext());
		}
		String catch_purchasing = LocalFileHelper.readCatchFromSD(strCatchName);
		
		// Cached rows are not duplicated: loadCampaign(true) resets the offset to 0 and
		// GetCampaignListener nulls the list before parsing the first page. readCatchFromSD must
		// return a non-null string here.
		if (catch_purchasing.equals("") == false) {
			ProcessJsonPurchasing(catch_purchasing);
			loadCampaign(true);
		} else {
			gDialog = ProgressDialog.show(PurchasingListActivity.this, "", 
					getString(R.string.login_message_connecting_buzzebees_pleasewait),
					true, true);
			loadCampaign(true);
		}
	}
	
	/**
	 * Sponsor-item dialog opened by GetTimeSys; IsCanUsed adds the privilege message and a
	 * different serial label. It is not cancelable, so only the close button dismisses it.
	 */
	private void showDialogPurchasing(Purchasing pPurchasing, boolean IsCanUsed){
		final Dialog dialogPurchasing = new Dialog(this);
		dialogPurchasing.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogPurchasing.setContentView(R.layout.dialog_purchasing);
		dialogPurchasing.setCancelable(false);
		
		// Every size bucket except small, unknown ones included, gets 90% of the display width and
		// 70% of its height, e.g. 972 by 1344 on a 1080 by 1920 display; small screens get the
		// full display.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
				 == Configuration.SCREENLAYOUT_SIZE_XLARGE){
			
		    	Window window = dialogPurchasing.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
				(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
		    	
		}else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
				 == Configuration.SCREENLAYOUT_SIZE_LARGE){
			
				Window window = dialogPurchasing.getWindow();
				window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
												(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));		    	
		    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
		    		 == Configuration.SCREENLAYOUT_SIZE_NORMAL){
		    	
			    	Window window = dialogPurchasing.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
					(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
		    	
		    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
		    		 == Configuration.SCREENLAYOUT_SIZE_SMALL){
		
			    	Window window = dialogPurchasing.getWindow();
					window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, 
					   								window.getWindowManager().getDefaultDisplay().getHeight() * 1);		    	
		    	
		}else{
			    	Window window = dialogPurchasing.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
					(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
		}
		
		ImageView imgCampaign = (ImageView) dialogPurchasing.findViewById(R.idDialogPurchasing.imgCampaign);
		TextView tvCampaignDesc = (TextView) dialogPurchasing.findViewById(R.idDialogPurchasing.tvCampaignDesc);
		TextView tvPurchasing1 = (TextView) dialogPurchasing.findViewById(R.idDialogPurchasing.tvPurchasing1);
		TextView tvPurchasing2 = (TextView) dialogPurchasing.findViewById(R.idDialogPurchasing.tvPurchasing2);
		TextView tvPurchasing3 = (TextView) dialogPurchasing.findViewById(R.idDialogPurchasing.tvPurchasing3);
		TextView tvPurchasing4 = (TextView) dialogPurchasing.findViewById(R.idDialogPurchasing.tvPurchasing4);
		
		Button btnClose = (Button) dialogPurchasing.findViewById(R.idDialogPurchasing.btnClose);
		
		try{
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			tvCampaignDesc.setTypeface(font);
			tvPurchasing1.setTypeface(font);
			tvPurchasing2.setTypeface(font);
			tvPurchasing3.setTypeface(font);
			tvPurchasing4.setTypeface(font);
			btnClose.setTypeface(font);
		}catch(Exception ex){
			Log.i(TAG, "Exception|Set Font" + ex.toString());
		}
		
		// ModifyDate is part of the URL, so an updated picture is requested under a new URL.
		String img_url = AppSetting.API_URL_BUZZEBEES
						+ "api/campaign/" + String.valueOf(pPurchasing.ID)
						+ "/picture/modifydate="
						+ pPurchasing.ModifyDate;
		mImageFetcher.loadImage(img_url, imgCampaign);
		
		tvCampaignDesc.setText(pPurchasing.AgencyName);
		CharSequence redeemDateString = null;
		try {
			redeemDateString = BBUtil.CDateFormateRedeemAIS(pPurchasing.RedeemDate,getApplicationContext());
			tvPurchasing3.setText(
					getString(R.string.purchasing_list_redeem_date_label) + "\n"
						+ redeemDateString);
		} catch (Exception ex) {
			Log.i(TAG, "error := " + ex.toString());
		}
		
		// Both modes show the same three lower fields with the condition text and clear
		// tvPurchasing3, moving the redeem date into tvPurchasing1; only the can-use mode puts the
		// privilege message before it, and each mode sets a different label string on
		// tvPurchasing2.
		if(IsCanUsed){
			tvPurchasing2.setVisibility(View.VISIBLE);
			tvPurchasing3.setVisibility(View.VISIBLE);
			tvPurchasing4.setVisibility(View.VISIBLE);
			tvPurchasing4.setText(pPurchasing.Condition);
			tvPurchasing3.setText("");
			tvPurchasing1.setText(pPurchasing.PrivilegeMessage +"\n"
					+ getString(R.string.purchasing_list_redeem_date_label)+ " "
					+ redeemDateString);
			tvPurchasing2.setText(getString(R.string.dialog_serial_label_serial4));
		}else{
			tvPurchasing2.setVisibility(View.VISIBLE);
			tvPurchasing3.setVisibility(View.VISIBLE);
			tvPurchasing4.setVisibility(View.VISIBLE);
			tvPurchasing4.setText(pPurchasing.Condition);
			tvPurchasing3.setText("");
			tvPurchasing1.setText( getString(R.string.purchasing_list_redeem_date_label) +"\n"
					+ redeemDateString);
			tvPurchasing2.setText(R.string.purchasing_list_dialog_serial_label_4);
		}

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing sets RESULT_OK with a content-URI intent, which the caller receives when
				// this activity finishes; the other dialogs' close buttons do the same.
				dialogPurchasing.dismiss();
				Uri uri = Uri.parse("content://someURI");
				Intent intent_1 = new Intent(null, uri);
				setResult(RESULT_OK, intent_1);
			}
		});
		dialogPurchasing.show();
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back finishes the activity directly and consumes the key; other keys go to the default
	    // handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	   super.onActivityResult(requestCode, resultCode, data); 
	} 
	
	//////////////////////////////  Call API Java Rest Client /////////////////////////////////////////////////////////
	private class GetCampaignListener extends AsyncHttpResponseHandler{
		/**
		 * True when the request was for the first page, whose reply replaces the loaded items and
		 * rewrites the cache file named by gCacheName; an empty name means no caching.
		 */
		private boolean gIsFirstLoad 	= false;
		private String gCacheName 		= "";

		public GetCampaignListener(boolean is_first_load,String cache_name){
			gIsFirstLoad = is_first_load;
			gCacheName = cache_name;
		}
		
		@Override
		public void onSuccess(int response_code, String response_text) {
			Log.i(TAG, "response_code=" + response_code + ",response_text=" + response_text);
			if(response_code == 200){
				// A first page replaces what was shown, including rows painted from the cache.
				if(gIsFirstLoad){
					gArrayListPurchasing = null;
				}
				ProcessJsonPurchasing(response_text);
				
				// The cache is rewritten only for a non-empty first page with a known cache name;
				// later pages and empty replies leave the file as it was.
				if(gIsHasData && gCacheName != null && gCacheName.equals("") == false){
					if (gIsFirstLoad) {
						LocalFileHelper.clearCatchInSD(gCacheName);
						LocalFileHelper.saveCatchToSD(gCacheName, response_text);
					}
				}
			} else {
				// On success setCampaignUI clears this flag, but here no UI rebuild is posted, so
				// it is cleared directly or load-more would stay blocked.
				gIsLoadingMore = false;
			}
			// The refresh indicator closes one second later, whatever the outcome.
			gListAward.postDelayed(new Runnable() {
				public void run() {
					gListAward.onRefreshComplete();
				}
			}, 1000);
			
			// Released on every path, failures included since onFailure routes here; without it
			// every later loadCampaign call would be dropped.
			gIsLoading = false;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// Failures are reported as code -500 so they take the non-200 path above.
			onSuccess(-500, content);
		}
	}
	
	
	/**
	 * Starts one list request unless one is running, in which case the call is dropped. A first
	 * load restarts the offset at 0; later calls send the offset that ProcessJsonPurchasing has
	 * advanced.
	 */
	private void loadCampaign(boolean is_first_load) {
		if(gIsLoading){
			Log.i(TAG, "loadCampaign --> can not load, because the current loading is not finish...");
		}else{
			gIsLoading = true;
			if (is_first_load) {
				gSumListPerPage = 0;
			}
			String url = AppSetting.API_URL_BUZZEBEES
					+ "api/redeem?token="
					+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
			url += "&sponsorId=" + AppSetting.SPONSOR_ID + "&format=json&type=list2&mode=all";
			
			gIsLoadingMore = true;
			// skip the items already loaded
			url += "&$skip=" + gSumListPerPage;
			
			// Same login-mode rule as loadPurchasingByCatch, so the reply is saved under the name
			// that method reads.
			String cache_name = "";
			if(UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(1))){
				cache_name = "Purchasing_" + String.valueOf(UserLogin.GetUserId(getApplicationContext()));
			}else if(UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(2))){
				cache_name = "Purchasing_" + DeviceInfoUtil.getSharedPreferencesDeviceInfo(getApplicationContext());
			}
			Log.i(TAG, "url=" + url.split("\\?")[0]);
			BuzzbeesRestClient.get(url, null, new GetCampaignListener(is_first_load,cache_name));
		}
	}
	
	////// Process Purchasing from API of buzzebees.//////////
	private void ProcessJsonPurchasing(String response_text){
		// Parses one reply, appends its items, updates the paging state, then posts footer and UI
		// updates to the main thread. A reply that is not a JSON array is only logged: nothing is
		// appended and no UI update or dialog dismissal is posted.
		try {
			final JSONArray jsonArray = new JSONArray(response_text);
			JSONObject json_campaign;
			if (gArrayListPurchasing == null) {
				gArrayListPurchasing = new ArrayList<Purchasing>();
			}
			
			// The offset grows by the page size for any non-empty reply, whatever its length: a
			// reply with 10 items still adds 25.
			if(jsonArray.length() > 0){
				gSumListPerPage += gListPerPage;
			}
			
			if(jsonArray.length() > 0){
				gIsHasData = true;
			}else{
				gIsHasData = false;
			}
			
			final int count_item = jsonArray.length();
			// A malformed element is logged and skipped; the rest of the page is still added.
			for (int i = 0; i < jsonArray.length(); i++) {
				try{
					json_campaign = jsonArray.getJSONObject(i);
					
					if (gArrayListPurchasing != null) {
						gArrayListPurchasing.add(new Purchasing(json_campaign));
					}
					
				}catch(JSONException e){
					Log.i(TAG, "(GetCampaignListener|onComplete|for|JSONException):" + e.getMessage());
				}
			}
			
			mHandler.post(new Runnable() {
				public void run() {
					// A page shorter than 25 items is treated as the last, so the footer goes; a
					// full page keeps or restores it. If removal throws, the footer's inner layout
					// is hidden instead.
					if (count_item < gListPerPage) {
						try{
							gListAward.removeFooterView(footerListView);
						}catch(Exception ex){
							footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(View.GONE);
							Log.i(TAG, "Error while gListAward.removeFooterView(footerListView);");
						}
					} else {
						try{
							if (gListAward.getFooterViewsCount() == 0) {
								gListAward.addFooterView(footerListView);
							}
						}catch(Exception ex){
							footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(View.VISIBLE);
							Log.i(TAG, "Error while gListAward.addFooterView(footerListView);");
						}
					}
				}
			});
			 
			// Posted after the footer update on the same handler, so it runs after it; it closes
			// the progress dialog and rebuilds the list.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(gDialog != null){
						gDialog.dismiss();
					}
					setCampaignUI();
				}
			});
	
		} catch (JSONException e) {
			Log.i(TAG, "(GetCampaignListener|onComplete|JSONException):" + e.getMessage());
		}
	}
	
	
	/**
	 * Rebuilds the list from gArrayListPurchasing on the main thread: toggles the no-data header,
	 * installs a new adapter, restores the saved scroll position and reopens load-more. When the
	 * list view has no rows, gArrayListPurchasing must be non-null.
	 */
	private void setCampaignUI() {
		if ( gListAward != null) {
			// getCount includes header and footer rows; the no-data header is added only when the
			// list view has no rows at all and no items are loaded.
			if (gListAward.getCount() > 0) {
				try{
					if(header_no_data_ListView != null){
						gListAward.removeHeaderView(header_no_data_ListView);
					}
				}catch(Exception ex){
					if(header_no_data_ListView != null){
						header_no_data_ListView.findViewById(R.idHeaderNoReview.layoutRoot).setVisibility(View.GONE);
					}
				}
			}else if (gArrayListPurchasing.size() <= 0) {
				try{
					if(header_no_data_ListView != null){
						gListAward.addHeaderView(header_no_data_ListView);
					}
				}catch(Exception ex){
					if(header_no_data_ListView != null){
						header_no_data_ListView.findViewById(R.idHeaderNoReview.layoutRoot).setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// Both branches build a fresh adapter over the current list; an empty or null list gets no
		// adapter, so an adapter over null data is never attached.
		if (gAdapter == null) {
			gAdapter = new PurchasingListAdapter(getApplicationContext(), gArrayListPurchasing);
			if (gArrayListPurchasing != null	&& gArrayListPurchasing.size() > 0) {
				gListAward.setVisibility(View.GONE);
				gListAward.setAdapter(gAdapter);
				gListAward.setVisibility(View.VISIBLE);
			} else {
				gListAward.setVisibility(View.GONE);
				gListAward.setAdapter(null);
				gListAward.setVisibility(View.VISIBLE);
			}
		} else {
			gAdapter = new PurchasingListAdapter(getApplicationContext(), gArrayListPurchasing);
			if (gArrayListPurchasing != null	&& gArrayListPurchasing.size() > 0) {
				gListAward.setVisibility(View.GONE);
				gListAward.setAdapter(gAdapter);
				gListAward.setVisibility(View.VISIBLE);
			} else {
				gListAward.setVisibility(View.GONE);
				gListAward.setAdapter(null);
				gListAward.setVisibility(View.VISIBLE);
			}
		}
		
		// On SDK 10 or lower the header decision is repeated on the count minus header rows: above
		// 0 the no-data header is removed, otherwise it is added.
		if(gListAward != null && gSDK_INT <=10){
			if ((gListAward.getCount()-gListAward.getHeaderViewsCount()) > 0) {
				if(gListAward.getHeaderViewsCount() > 0){
					try{
						if(header_no_data_ListView != null){
							gListAward.removeHeaderView(header_no_data_ListView);
						}
					}catch(Exception ex){
						if(header_no_data_ListView != null){
							header_no_data_ListView.findViewById(R.idHeaderNoData.layoutRoot).setVisibility(View.GONE);
						}
					}
				}
			}else{
				try{
					if(header_no_data_ListView != null){
						gListAward.addHeaderView(header_no_data_ListView);
					}
				}catch(Exception ex){
					if(header_no_data_ListView != null){
						header_no_data_ListView.findViewById(R.idHeaderNoData.layoutRoot).setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// A newly set adapter starts at the top, so the saved state and position are reapplied to
		// keep the user's place after each appended page.
		if(mListState != null){
			gListAward.onRestoreInstanceState(mListState);
		}
		gListAward.setSelectionFromTop(mListPosition, mItemPosition);
		// Reopens scroll-triggered load-more.
		gIsLoadingMore = false;
	}
	
	/**
	 * Posts to the main handler, so response listeners on any thread can call it.
	 */
	private void showToast(final String msg) {
		mHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast
						.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
	/// Serial //////////
	private void showDialogPurchasingBzBsNoCode(final Purchasing pPurchasing, final String pDec, final String pSerial, final String ParcelNo) {
		// Dialog for Types 5 and 6. The serial view stays hidden and tvDec is hidden at the end,
		// so tvSerial1 carries the message; Type 6 items whose app is not yet installed also get a
		// verify button. Nothing is shown while the activity is finishing.
		if (!this.isFinishing()) {
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_purchasing_bzbs);
			dialogSerial.setCancelable(false);

			if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
					 == Configuration.SCREENLAYOUT_SIZE_XLARGE){
					
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
					(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			}else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
					 == Configuration.SCREENLAYOUT_SIZE_LARGE){
					
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
													(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));		    	
			    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
			    		 == Configuration.SCREENLAYOUT_SIZE_NORMAL){
			    	
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
					(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
			    		 == Configuration.SCREENLAYOUT_SIZE_SMALL){
			    	
					Window window = dialogSerial.getWindow();
					window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, 
															window.getWindowManager().getDefaultDisplay().getHeight() * 1);		    	
			}else{
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
					(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			}
			
			
			final ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
			TextView tvCampaignDesc    = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
			TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);
			final TextView tvSerial1            = (TextView) dialogSerial.findViewById(R.id.tvSerial1);
			final TextView tvSerial4            = (TextView) dialogSerial.findViewById(R.id.tvSerial4);
			final TextView tvDec               = (TextView) dialogSerial.findViewById(R.id.tvDec);
			tvDec.setAutoLinkMask(Linkify.ALL);
		    tvDec.setMovementMethod(LinkMovementMethod.getInstance());
			
			Button btnClose        = (Button) dialogSerial.findViewById(R.id.btnClose);
			
			final Button btnVerify        = (Button) dialogSerial.findViewById(R.id.btnVerify);
			
			Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			tvCampaignDesc.setTypeface(font_header);
			tvShowTimeRedeem.setTypeface(font);
			tvSerial1.setTypeface(font);
			tvSerial4.setTypeface(font);
			tvDec.setTypeface(font);
			btnClose.setTypeface(font);
			btnVerify.setTypeface(font);
			
			
			// A non-empty serial only makes tvSerial1 visible; tvSerial4 receives the serial but
			// stays hidden in this dialog.
			if(pSerial != null && pSerial.equals("") == false){
				tvSerial1.setVisibility(View.VISIBLE);
				tvSerial4.setVisibility(View.GONE);
				tvSerial4.setText(pSerial);
			}else{
				tvSerial1.setVisibility(View.GONE);
				tvSerial4.setVisibility(View.GONE);
				tvSerial4.setText("");
			}
			
			// Type 5 shows AdsMessage when it is non-empty, which requires it to be non-null;
			// otherwise it builds a line from PointPerUnit, grouped by ###,###,### so 1500 becomes
			// 1,500, and from RedeemDate, which is in seconds, multiplied by 1000 for Date and
			// shown as dd-MM-yy.
			if(pPurchasing.Type == 5){
				if(pPurchasing.AdsMessage.equals("") == false){
					tvSerial1.setText(pPurchasing.AdsMessage);
				}else{
					NumberFormat formatter = new DecimalFormat("###,###,###");
					SimpleDateFormat dateformatMMDDYYYY = new SimpleDateFormat(
					"dd-MM-yy");
					Date d = new Date(Long.valueOf(pPurchasing.RedeemDate) * 1000);
					tvSerial1.setText(getString(R.string.purchasing_ads_dec_1) + " "
							+ formatter.format(BBUtil.CTypeDouble(String.valueOf(pPurchasing.PointPerUnit)))
							+ " " + getString(R.string.purchasing_ads_dec_2) + " "
							+ getString(R.string.purchasing_ads_dec_3) + " "
							+ dateformatMMDDYYYY.format(d));
				}
			}else if(pPurchasing.Type == 6){
				
				// Only for apps not yet recorded as installed: "auto" and unknown verify types
				// show AdsMessage, while "manual" checks the device and offers verify if the
				// package is present or install if not. The lowercased comparison requires
				// VerifyTypeAndroid to be non-null.
				if(pPurchasing.IsInstalledApp == false){
					btnVerify.setVisibility(View.VISIBLE);
					hasApp = false;
					if(pPurchasing.VerifyTypeAndroid.toLowerCase().equals("auto")){
						tvSerial1.setText(pPurchasing.AdsMessage);
						btnVerify.setText(getString(R.string.dialog_new_cmd_1));
					}else if(pPurchasing.VerifyTypeAndroid.toLowerCase().equals("manual")){
						if(pPurchasing.InstallPackageName != null && pPurchasing.InstallPackageName.equals("") == false){
							hasApp = appInstalledOrNot(pPurchasing.InstallPackageName);
						}else{
							hasApp = false;
						}
						
						if(hasApp){
							btnVerify.setText(getString(R.string.dialog_new_cmd_6));
							tvSerial1.setText(pPurchasing.VerifyingMessage);
						}else{
							btnVerify.setText(getString(R.string.dialog_new_cmd_7));
							tvSerial1.setText(pPurchasing.InstallingMessage);
						}
					}else{
						tvSerial1.setText(pPurchasing.AdsMessage);
						btnVerify.setText(getString(R.string.dialog_new_cmd_1));
					}
					
					btnVerify.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
		
							
							// Installation is checked again at click time, since it may have
							// changed while the dialog was open.
							if(pPurchasing.InstallPackageName != null && pPurchasing.InstallPackageName.equals("") == false){
								hasApp = appInstalledOrNot(pPurchasing.InstallPackageName);
							}else{
								hasApp = false;
							}
							
							// Missing app: InstallAppUrl is opened with {token} replaced by the
							// user's token, and a toast is shown if opening it throws. The dialog
							// closes either way.
							if(hasApp == false){
								try {
									String url = pPurchasing.InstallAppUrl;
									url = url.replace("{token}",UserLogin.GetTokenBuzzeBees(PurchasingListActivity.this));
									Log.i(TAG, "(url install)=" + pPurchasing.InstallAppUrl);
									startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
								} catch (Exception e) {
									showToast("Error while install application!");
								}
								dialogSerial.dismiss();
							}else{
								// Installed app: a non-cancelable progress dialog covers a manual
								// verify POST; VerifySubmitListener(false) dismisses it, queues
								// any points and reloads the list.
								dialogSerial.dismiss();
								gDialog = ProgressDialog.show(PurchasingListActivity.this, "", 
										getString(R.string.please_wait),
										true, false);
								final String url = AppSetting.API_URL_BUZZEBEES
										+ "api/campaign/"
										+ pPurchasing.ID
										+ "/verify?token="
										+ UserLogin.GetTokenBuzzeBees(PurchasingListActivity.this)
										+ "&type=manual";
								Log.i(TAG, "verify url=" + url.split("\\?")[0]);
								RequestParams params = new RequestParams();
								BuzzbeesRestClient.post(url, params, new VerifySubmitListener(false));
							}
						}
					});
				}else{
					tvSerial1.setText(pPurchasing.AdsMessage);
					btnVerify.setVisibility(View.GONE);
				}
				
			}
			
			// Delivered items hide the serial views whatever was set above.
			if (pPurchasing.Delivered) {
				tvSerial1.setVisibility(View.GONE);
				tvSerial4.setVisibility(View.GONE);
			}
			// The redeemed-on line shows the device time when the dialog opens, not a time from
			// the server.
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
			String currentDateandTime = sdf.format(new Date());
			tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)
					+ " " + currentDateandTime);
			String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/"
								+ String.valueOf(pPurchasing.ID)
								+ "/picture/modifydate="
								;
			mImageFetcher.loadImage(img_url, imgCampaign,false);
			tvCampaignDesc.setText(pPurchasing.AgencyName);
			String strPurchasing_buy_dec = pDec;
			// The parcel number is appended only when one is present.
			if (ParcelNo != null && ParcelNo.equals("") == false) {
				strPurchasing_buy_dec = strPurchasing_buy_dec + " "
						+ getString(R.string.purchasing_buy_dec_3_1) + " "
						+ ParcelNo;
			}
			tvDec.setText(strPurchasing_buy_dec);
			
			tvDec.setVisibility(View.GONE);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogSerial.dismiss();
					Uri uri = Uri.parse("content://someURI");
					Intent intent_1 = new Intent(null, uri);
					setResult(RESULT_OK, intent_1);
				}
			});
			dialogSerial.show();
		}
	}
	
	/**
	 * Serial and delivery dialog used for Types 0 to 3. Unlike the NoCode variant it shows the
	 * serial, keeps the description visible and has no verify button.
	 */
	private void showDialogPurchasingBzBs(final Purchasing pPurchasing, final String pDec, final String pSerial, final String ParcelNo) {
		if (!this.isFinishing()) {
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_purchasing_bzbs);
			dialogSerial.setCancelable(false);

			if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
					 == Configuration.SCREENLAYOUT_SIZE_XLARGE){
					
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
					(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			}else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
					 == Configuration.SCREENLAYOUT_SIZE_LARGE){
					
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
													(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));		    	
			    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
			    		 == Configuration.SCREENLAYOUT_SIZE_NORMAL){
			    	
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
					(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
			    		 == Configuration.SCREENLAYOUT_SIZE_SMALL){
			    	
					Window window = dialogSerial.getWindow();
					window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, 
															window.getWindowManager().getDefaultDisplay().getHeight() * 1);		    	
			}else{
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
					(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			}
			
			
			final ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
			TextView tvCampaignDesc    = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
			TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);
			final TextView tvSerial1            = (TextView) dialogSerial.findViewById(R.id.tvSerial1);
			final TextView tvSerial4            = (TextView) dialogSerial.findViewById(R.id.tvSerial4);
			final TextView tvDec               = (TextView) dialogSerial.findViewById(R.id.tvDec);
			tvDec.setAutoLinkMask(Linkify.ALL);
		    tvDec.setMovementMethod(LinkMovementMethod.getInstance());
			
			Button btnClose        = (Button) dialogSerial.findViewById(R.id.btnClose);
			
			Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			tvCampaignDesc.setTypeface(font_header);
			tvShowTimeRedeem.setTypeface(font);
			tvSerial1.setTypeface(font);
			tvSerial4.setTypeface(font);
			tvDec.setTypeface(font);
			btnClose.setTypeface(font);
			
			
			// With a serial both the label and the serial are shown; without one both are hidden,
			// and delivered items hide them below in any case.
			if(pSerial != null && pSerial.equals("") == false){
				tvSerial1.setVisibility(View.VISIBLE);
				tvSerial4.setVisibility(View.VISIBLE);
				tvSerial4.setText(pSerial);
			}else{
				tvSerial1.setVisibility(View.GONE);
				tvSerial4.setVisibility(View.GONE);
				tvSerial4.setText("");
			}
			
			if (pPurchasing.Delivered) {
				tvSerial1.setVisibility(View.GONE);
				tvSerial4.setVisibility(View.GONE);
			}
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
			String currentDateandTime = sdf.format(new Date());
			tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)
					+ " " + currentDateandTime);
			String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/"
								+ String.valueOf(pPurchasing.ID)
								+ "/picture/modifydate="
								;
			mImageFetcher.loadImage(img_url, imgCampaign,false);
			tvCampaignDesc.setText(pPurchasing.AgencyName);
			String strPurchasing_buy_dec = pDec;
			// For shipped items the caller passes ParcelNo, giving the description followed by the
			// parcel label and number.
			if (ParcelNo != null && ParcelNo.equals("") == false) {
				strPurchasing_buy_dec = strPurchasing_buy_dec + " "
						+ getString(R.string.purchasing_buy_dec_3_1) + " "
						+ ParcelNo;
			}
			tvDec.setText(strPurchasing_buy_dec);

			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogSerial.dismiss();
					Uri uri = Uri.parse("content://someURI");
					Intent intent_1 = new Intent(null, uri);
					setResult(RESULT_OK, intent_1);
				}
			});
			dialogSerial.show();
		}
	}
	
	/**
	 * Confirmation dialog whose use button posts the redeem-use request. It is shown only for a
	 * Type 3 item that is unused, undelivered, not a print voucher and not expired; for a used
	 * Type 3 item, and for every other Type, the use button is clicked programmatically and the
	 * dialog never appears.
	 */
	private void showDialogDealsGet(final Purchasing pPurchasing) {
		if (!this.isFinishing()) {
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_new_deals_get_bzbs);
			dialogSerial.setCancelable(false);
			if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
					 == Configuration.SCREENLAYOUT_SIZE_XLARGE){
					
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
					(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			}else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
					 == Configuration.SCREENLAYOUT_SIZE_LARGE){
					
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
													(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));		    	
			    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
			    		 == Configuration.SCREENLAYOUT_SIZE_NORMAL){
			    	
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
					(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
			    		 == Configuration.SCREENLAYOUT_SIZE_SMALL){
			    	
					Window window = dialogSerial.getWindow();
					window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, 
															window.getWindowManager().getDefaultDisplay().getHeight() * 1);		    	
			}else{
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
					(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			}
			
			final ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
			TextView tvCampaignDesc    = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
			TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);
			final TextView tvDealsGet1            = (TextView) dialogSerial.findViewById(R.id.tvDealsGet1);
			final TextView tvDealsGet2            = (TextView) dialogSerial.findViewById(R.id.tvDealsGet2);
			final TextView tvDealsGet3               = (TextView) dialogSerial.findViewById(R.id.tvDealsGet3);
			final TextView tvDealsGet4            = (TextView) dialogSerial.findViewById(R.id.tvDealsGet4);
			final TextView tvDealsGet5            = (TextView) dialogSerial.findViewById(R.id.tvDealsGet5);
			final TextView tvDealsGet6               = (TextView) dialogSerial.findViewById(R.id.tvDealsGet6);
			final TextView tvDealsGet7            = (TextView) dialogSerial.findViewById(R.id.tvDealsGet7);
			final TextView tvDealsGet8               = (TextView) dialogSerial.findViewById(R.id.tvDealsGet8);
			final TextView tvDealsGet9               = (TextView) dialogSerial.findViewById(R.id.tvDealsGet9);
			
			Button btnUsed        = (Button) dialogSerial.findViewById(R.id.btnOK);
			Button btnClose        = (Button) dialogSerial.findViewById(R.id.btnClose);
			
			Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			tvCampaignDesc.setTypeface(font_header);
			tvShowTimeRedeem.setTypeface(font);
			tvDealsGet1.setTypeface(font);
			tvDealsGet2.setTypeface(font);
			tvDealsGet3.setTypeface(font);
			tvDealsGet4.setTypeface(font);
			tvDealsGet5.setTypeface(font);
			tvDealsGet6.setTypeface(font);
			tvDealsGet7.setTypeface(font);
			tvDealsGet8.setTypeface(font);
			tvDealsGet9.setTypeface(font);
			btnUsed.setTypeface(font);
			btnClose.setTypeface(font);
			
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
			String currentDateandTime = sdf.format(new Date());
			tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)
					+ " " + currentDateandTime);
			String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/"
								+ String.valueOf(pPurchasing.ID)
								+ "/picture/modifydate="
								;
			mImageFetcher.loadImage(img_url, imgCampaign,false);
			tvCampaignDesc.setText(pPurchasing.AgencyName);
			
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogSerial.dismiss();
					Uri uri = Uri.parse("content://someURI");
					Intent intent_1 = new Intent(null, uri);
					setResult(RESULT_OK, intent_1);
				}
			});
			// Dismissing before the request also covers the programmatic click, where the dialog
			// was never shown.
			btnUsed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogSerial.dismiss();
					gDialog = ProgressDialog.show(PurchasingListActivity.this, "", 
							getString(R.string.please_wait),
							true, true);
					final String url = AppSetting.API_URL_BUZZEBEES
							+ "api/redeem/"
							+ pPurchasing.RedeemKey
							+ "/use?token="
							+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
					Log.i(TAG, "OK redeem url=" + url.split("\\?")[0]);
					BuzzbeesRestClient.post(url, null, new PostUsedListener(pPurchasing));
				}
			});
			
			if (pPurchasing.Type == 3) {
				// ExpireIn below zero stops the whole flow: a Type 3 item with ExpireIn -1 shows
				// nothing and posts nothing.
				if (pPurchasing.Delivered == false
						&& pPurchasing.IsSpecificPrintVoucher == false
						&& pPurchasing.ExpireIn >= 0) {

					if(pPurchasing.IsUsed == false){
						dialogSerial.show();
					}else{
						dialogSerial.dismiss();
						Uri uri = Uri.parse("content://someURI");
						Intent intent_1 = new Intent(null, uri);
						setResult(RESULT_OK, intent_1);
						btnUsed.performClick();
					}
				}
			} else {
				dialogSerial.dismiss();
				Uri uri = Uri.parse("content://someURI");
				Intent intent_1 = new Intent(null, uri);
				setResult(RESULT_OK, intent_1);
				btnUsed.performClick();
			}
		}
	}
	
	/**
	 * Shows the draw result from PostWinnerListener, with <serial> in the message replaced by the
	 * serial and the text rendered as HTML. Closing only dismisses; unlike the other dialogs it
	 * sets no activity result.
	 */
	private void showDialogWinner(String pStrWinnerMessage, String strSerial, final Purchasing pPurchasing) {
		if (!this.isFinishing()) {
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_new_winner_bzbs);
			dialogSerial.setCancelable(false);
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
					 == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

				Window window = dialogSerial.getWindow();
				window.setLayout(
						(int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),
						(int) (window.getWindowManager().getDefaultDisplay()
								.getHeight() * 0.7));

			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
					== Configuration.SCREENLAYOUT_SIZE_LARGE) {

				Window window = dialogSerial.getWindow();
				window.setLayout(
						(int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),
						(int) (window.getWindowManager().getDefaultDisplay()
								.getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout 
					& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

				Window window = dialogSerial.getWindow();
				window.setLayout(
						(int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),
						(int) (window.getWindowManager().getDefaultDisplay()
								.getHeight() * 0.7));

			} else if ((getResources().getConfiguration().screenLayout 
					& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {

				Window window = dialogSerial.getWindow();
				window.setLayout(
						window.getWindowManager().getDefaultDisplay().getWidth() * 1,
						window.getWindowManager().getDefaultDisplay().getHeight() * 1);

			} else {

				Window window = dialogSerial.getWindow();
				window.setLayout(
						(int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),
						(int) (window.getWindowManager().getDefaultDisplay()
								.getHeight() * 0.7));

			}

			final ImageView imgCampaign = (ImageView) dialogSerial
					.findViewById(R.id.imgCampaign);
			TextView tvCampaignDesc = (TextView) dialogSerial
					.findViewById(R.id.tvCampaignDesc);
			final TextView tvWinner1 = (TextView) dialogSerial
					.findViewById(R.id.tvWinner1);
			final TextView tvWinner2 = (TextView) dialogSerial
					.findViewById(R.id.tvWinner2);
			final TextView tvWinner3 = (TextView) dialogSerial
					.findViewById(R.id.tvWinner3);
			Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
			final TextView tvShowTimeRedeem = (TextView) dialogSerial
					.findViewById(R.id.tvShowTimeRedeem);

			Typeface font_header = Typeface.createFromAsset(getAssets(),
					"fonts/DSNSKW_.TTF");
			Typeface font = Typeface.createFromAsset(getAssets(),
					"fonts/kit55p.ttf");
			tvShowTimeRedeem.setTypeface(font);
			tvCampaignDesc.setTypeface(font_header);
			tvWinner1.setTypeface(font);
			tvWinner2.setTypeface(font);
			tvWinner3.setTypeface(font);
			btnClose.setTypeface(font);

			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
			String currentDateandTime = sdf.format(new Date());
			tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)
					+ " " + currentDateandTime);

			String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/"
								+ String.valueOf(pPurchasing.ID)
								+ "/picture/modifydate="
								;
			mImageFetcher.loadImage(img_url, imgCampaign,false);
			tvCampaignDesc.setText(pPurchasing.AgencyName);

			String str_winner_message = pStrWinnerMessage;
			str_winner_message = str_winner_message.replaceAll("<serial>",
					strSerial);
			tvWinner2.setText(Html.fromHtml(str_winner_message));

			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogSerial.dismiss();
				}
			});

			dialogSerial.show();

		}
	}
	
	/**
	 * Error dialog for failed use or winner requests, showing the item's picture, agency name and
	 * the message text.
	 */
	private void showDialogError(String pError, final Purchasing pPurchasing){
		if (!this.isFinishing()) {
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_error);
			dialogSerial.setCancelable(false);
			if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
					 == Configuration.SCREENLAYOUT_SIZE_XLARGE){
					
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
					(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			}else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
					 == Configuration.SCREENLAYOUT_SIZE_LARGE){
					
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
													(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));		    	
			    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
			    		 == Configuration.SCREENLAYOUT_SIZE_NORMAL){
			    	
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
					(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			    }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
			    		 == Configuration.SCREENLAYOUT_SIZE_SMALL){
			    	
					Window window = dialogSerial.getWindow();
					window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, 
															window.getWindowManager().getDefaultDisplay().getHeight() * 1);		    	
			}else{
					Window window = dialogSerial.getWindow();
					window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9), 
					(int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.7));
			}
			
			RelativeLayout LayoutHeader = (RelativeLayout) dialogSerial.findViewById(R.idDialogError.LayoutHeader);
			final ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.idDialogError.imgCampaign);
			TextView tvCampaignDesc    = (TextView) dialogSerial.findViewById(R.idDialogError.tvCampaignDesc);
			TextView tvError   = (TextView) dialogSerial.findViewById(R.idDialogError.tvError);
			
			Button btnClose        = (Button) dialogSerial.findViewById(R.idDialogError.btnClose);
			try{
			 Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			 tvCampaignDesc.setTypeface(font);
			 tvError.setTypeface(font);
			 btnClose.setTypeface(font);
			}catch(Exception ex){
        		Log.i(TAG, "error " + ex.toString());
        	}
			
			LayoutHeader.setVisibility(RelativeLayout.VISIBLE);
			String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/"
					+ String.valueOf(pPurchasing.ID)
					+ "/picture/modifydate="
					+ pPurchasing.ModifyDate;
			mImageFetcher.loadImage(img_url, imgCampaign);
			tvCampaignDesc.setText(pPurchasing.AgencyName);
			
			tvError.setText(pError);
			
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogSerial.dismiss();
					Uri uri = Uri.parse("content://someURI");
					Intent intent_1 = new Intent(null, uri);
					setResult(RESULT_OK, intent_1);
				}
			});
			
			dialogSerial.show();
		}
	}
	
	/**
	 * Requests the list in uninstall mode, only when a token is stored; GetVerifyListener then
	 * checks each returned item's package on the device.
	 */
	private void getVerify(){
		String strTokenBuzzeBees = UserLogin.GetTokenBuzzeBees(getApplicationContext());
		if(strTokenBuzzeBees != null && strTokenBuzzeBees.equals("") == false){
			String url = AppSetting.API_URL_BUZZEBEES
					+ "api/redeem?token="
					+ strTokenBuzzeBees
					+ "&mode=uninstall&format=json&type=list2";
			Log.i(TAG, "url=" + url.split("\\?")[0]);
			BuzzbeesRestClient.get(url, null, new GetVerifyListener());
		}
	}
	
	//////////////////////////////////////// PostUsedListener (Serial) ///////////////
	private class PostUsedListener extends AsyncHttpResponseHandler{

    	/**
    	 * The clone passed from the tap; the reply's expiry, message and serial are written onto
    	 * it, not onto the list item.
    	 */
    	private Purchasing gPurchasing = null;
    	public PostUsedListener(Purchasing purchasing){ 
    		gPurchasing = purchasing;
    	}
		
    	@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "(PostUsedListener|onComplete)response={" + response_code + "}:" + response_text);
			// Nothing happens once the activity is finishing; otherwise the shared progress dialog
			// is closed before the reply is handled on the UI thread.
			if (PurchasingListActivity.this.isFinishing() == false) {

				if (gDialog != null) {
					gDialog.dismiss();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (response_code == 200) {
							try {
								JSONObject jsonRoot = new JSONObject(response_text);
								final String privilegeMessage = JsonUtil.getString(jsonRoot, "PrivilegeMessage");
								final String serial = JsonUtil.getString(jsonRoot, "Serial");
								
								gPurchasing.ExpireIn = JsonUtil.getLong(jsonRoot, "ExpireIn");
								gPurchasing.PrivilegeMessage = privilegeMessage;
								gPurchasing.Serial = serial;
								gPurchasing.IsUsed = true;
								// Only IsUsed is copied back to the list item with the same ID
								// before the adapter redraws; the first match ends the search.
								for(int i=0;i<gArrayListPurchasing.size();i++){
									if(gArrayListPurchasing.get(i).ID == gPurchasing.ID){
										gArrayListPurchasing.get(i).IsUsed = true;
										gAdapter.notifyDataSetChanged();
										break;
									}
								}
								
								// server_time and local_time come from one device clock reading,
								// so the serial dialog receives equal values.
								Date dateNow = new Date();
								long server_time  = dateNow.getTime() / 1000l;
								long local_time   = dateNow.getTime() / 1000l;
								
								DialogUtil.showDialogSerial(PurchasingListActivity.this, gPurchasing.ID, gPurchasing.AgencyName, gPurchasing.Name, gPurchasing.ExpireIn, serial, privilegeMessage, server_time, local_time,mImageFetcher);
							} catch (Exception ex) {
								String error_message = ex.getMessage();
								showDialogError(error_message, gPurchasing);
							}
						} else {
							// The error text comes from error.message in the body; if the body is
							// not that JSON or the message is empty, the raw body is shown
							// instead.
							String message = "";
							try {
								JSONObject json_result = new JSONObject(response_text);
								JSONObject json_error = json_result.getJSONObject("error");
								message = JsonUtil.getString(json_error, "message");
							} catch (Exception ex) {
								;
							}
							if (message.equals("")) {
								message = response_text;
							}
							showDialogError(message, gPurchasing);
						}
					}
				});
			}
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// As in the other listeners, a failure goes through onSuccess as -500 and ends in the
			// error dialog with the failure content.
			onSuccess(-500, content);
		}
    }
    //////////////////////////////////////// PostWinnerListener (lucky draw) ///////////////
	private class PostWinnerListener extends AsyncHttpResponseHandler{

    	/**
    	 * Item the winner request was made for, passed on to the result or error dialog.
    	 */
    	private Purchasing gPurchasing = null;
    	public PostWinnerListener(Purchasing purchasing){
    		gPurchasing = purchasing;
    	}
		
    	@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "(PostWinnerListener|onComplete)response={" + response_code + "}:" + response_text);
			if (PurchasingListActivity.this.isFinishing() == false) {

				if(gDialog != null){
					gDialog.dismiss();
				}
				
				runOnUiThread(new Runnable() {
					public void run() {
						if (response_code == 200) {
							try {
								JSONObject jsonRoot = new JSONObject(
										response_text);
								JsonUtil.getBoolean(
										jsonRoot, "HasWinner");
								JsonUtil.getBoolean(jsonRoot,
										"IsWinner");
								// Serial and WinnerMessage feed showDialogWinner; a parse failure
								// shows the exception message in the error dialog.
								final String strSerial = JsonUtil.getString(
										jsonRoot, "Serial");
								final String strWinnerMessage = JsonUtil
										.getString(jsonRoot, "WinnerMessage");

								showDialogWinner(strWinnerMessage, strSerial,
										gPurchasing);

							} catch (Exception ex) {
								String error_message = ex.getMessage();
								showDialogError(error_message, gPurchasing);
							}
						} else {
							String message = "";
							try {
								JSONObject json_result = new JSONObject(
										response_text);
								JSONObject json_error = json_result
										.getJSONObject("error");
								message = JsonUtil.getString(json_error,
										"message");
							} catch (Exception ex) {
								;
							}
							if (message.equals("")) {
								message = response_text;
							}
							showDialogError(message, gPurchasing);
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
	
	///////////////////// Adapter of ListView /////////////////////////////////////
	private class PurchasingListAdapter extends BaseAdapter{

		private LayoutInflater gInflater;
		/**
		 * Same list reference as gArrayListPurchasing when the adapter is built; setCampaignUI
		 * never attaches an adapter over a null or empty list, so getCount only runs on a non-null
		 * list.
		 */
		private ArrayList<Purchasing> data;
		
		public PurchasingListAdapter(Context context,ArrayList<Purchasing> d){
			gInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			data= d;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		/**
		 * Returns the position, not the item; click handling reads gArrayListPurchasing directly
		 * instead.
		 */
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
			ViewHolderPurchasingRow holder;

			Purchasing purchasing = null; 
			try {
				// A clone is rendered, so binding never changes the stored item.
				purchasing = (Purchasing) data.get(position).clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			// A new row is inflated when there is no recycled view or it carries no holder;
			// recycled rows reuse the holder's views.
			if (convertView == null || convertView.getTag() == null) {
				convertView = gInflater.inflate(R.layout.purchasing_row_ais, parent, false);
				
				holder = new ViewHolderPurchasingRow();
				holder.tvAwardName = (TextView) convertView.findViewById(R.id.tvAwardName_ais);
				holder.tvSponsor = (TextView) convertView.findViewById(R.id.tvSponsor_ais);
				holder.imgAward = (ImageView) convertView.findViewById(R.id.imgAward_ais);
				holder.tvRedeemDate = (TextView) convertView.findViewById(R.id.tvRedeemDate_ais);
				holder.LayoutExpirationDate = (RelativeLayout) convertView.findViewById(R.id.LayoutExpirationDate);
				holder.tvExpirationDate = (TextView) convertView.findViewById(R.id.tvExpirationDate);
				holder.tvLabelExpiration = (TextView) convertView.findViewById(R.id.tvLabelExpiration);
				holder.tvDec = (TextView) convertView.findViewById(R.id.tvDec);
				holder.tvDec.setAutoLinkMask(Linkify.ALL);
			    holder.tvDec.setMovementMethod(LinkMovementMethod.getInstance());
				
			    // This Type 8 setup runs only when a row is inflated; recycled rows skip it and
			    // keep the expiry-layout visibility chosen when they were built.
			    if(purchasing.Type == 8){
			    	if(purchasing.PointType.equals("use")){
				    	if(purchasing.IsShipped){
				    		holder.LayoutExpirationDate.setVisibility(View.GONE);
							holder.tvDec.setVisibility(View.VISIBLE);
							String strPurchasing_buy_dec = getString(R.string.purchasing_buy_dec_3);
							if (purchasing.ParcelNo != null && purchasing.ParcelNo.equals("") == false) {
								strPurchasing_buy_dec = strPurchasing_buy_dec + " "
										+ getString(R.string.purchasing_buy_dec_3_1) + " "
										+ purchasing.ParcelNo;
							}
							holder.tvDec.setText(strPurchasing_buy_dec);
				    	}else{
							holder.tvDec.setText(getString(R.string.purchasing_use_this_shope));
				    		if(purchasing.Delivered){
				    			holder.LayoutExpirationDate.setVisibility(View.GONE);
				    			
									if(gIsHasAddress){
										holder.tvDec.setVisibility(View.VISIBLE);
										holder.tvDec.setText(getString(R.string.purchasing_buy_dec));
									}else{
										holder.tvDec.setText(getString(R.string.purchasing_send_by_bzbs));
									}
				    			
				    		}else if (purchasing.IsSpecificPrintVoucher) {
				    			holder.LayoutExpirationDate.setVisibility(View.GONE);
								holder.tvDec.setVisibility(View.VISIBLE);
								holder.tvDec.setText(getString(R.string.purchasing_buy_dec_5));
							} else {
								// For an unshipped, undelivered, non-voucher use item, ExpireIn
								// below zero gives the expired text; otherwise an unused item
								// shows its voucher expiry, VoucherExpireDate in seconds times
								// 1000L, as dd-MM-yy.
								if (purchasing.ExpireIn < 0) {
									holder.LayoutExpirationDate.setVisibility(View.GONE);
									holder.tvDec.setText(getString(R.string.purchasing_this_serial_is_expired));
									holder.tvDec.setVisibility(View.VISIBLE);
								} else {
									if (purchasing.IsUsed == false) {
										String dateHuman = new SimpleDateFormat("dd-MM-yy")
																	.format(new java.util.Date(purchasing.VoucherExpireDate * 1000L));
										holder.LayoutExpirationDate.setVisibility(View.VISIBLE);
										holder.tvExpirationDate.setText(dateHuman);
										
										holder.tvDec.setVisibility(View.VISIBLE);
									} else {
										holder.LayoutExpirationDate.setVisibility(View.GONE);
										holder.tvDec.setVisibility(View.VISIBLE);
									}
								}
							}//end
				    	}
			    	}else{
			    		// Other Type 8 rows show AdsMessage or, when it is empty, a line with the
			    		// raw PointPerUnit, without the grouping the dialog applies, and the
			    		// RedeemDate as dd-MM-yy.
			    		if(purchasing.AdsMessage == null || purchasing.AdsMessage.equals("")){
			    			SimpleDateFormat dateformatMMDDYYYY = new SimpleDateFormat(
			    			"dd-MM-yy");
			    			Date d = new Date(Long.valueOf(purchasing.RedeemDate) * 1000);
			    			holder.tvDec.setText(getString(R.string.purchasing_ads_dec_1) + " "
			    					+ purchasing.PointPerUnit + " "
			    					+ getString(R.string.purchasing_ads_dec_2) + " "
			    					+ getString(R.string.purchasing_ads_dec_3) + " "
			    					+ dateformatMMDDYYYY.format(d));
			    			holder.LayoutExpirationDate.setVisibility(View.GONE); 
			    		}else{
			    			holder.tvDec.setText(purchasing.AdsMessage);
			    			holder.LayoutExpirationDate.setVisibility(View.GONE);
			    		}
			    	}
			    }
			    
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderPurchasingRow) convertView.getTag();
			}
			
			// Fonts are set on every bind, for new and recycled rows alike.
			Typeface font        = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			holder.tvAwardName.setTypeface(font);
			holder.tvSponsor.setTypeface(font);
			holder.tvRedeemDate.setTypeface(font);
			holder.tvExpirationDate.setTypeface(font);
			holder.tvLabelExpiration.setTypeface(font);
			holder.tvDec.setTypeface(font);
			//////////////////////////////////////////////////////////////
			
			holder.tvAwardName.setText(purchasing.Name);
			
			holder.tvSponsor.setText(BBUtil.CtypeString(purchasing.AgencyName));
			CharSequence redeemDateString = null;
			try {
				redeemDateString = BBUtil.CDateFormateRedeemAIS(purchasing.RedeemDate,getApplicationContext());
				holder.tvRedeemDate
						.setText(getString(R.string.purchasing_list_redeem_date_label)
								+ " " + redeemDateString);
			} catch (Exception ex) {
				Log.i(TAG, "Exception := " + ex.toString());
			}

			// ModifyDate keeps the URL distinct for each picture version.
			String img_url = AppSetting.API_URL_BUZZEBEES
					+ "api/campaign/" + String.valueOf(purchasing.ID)
					+ "/picture/modifydate="
					+ purchasing.ModifyDate;
			//Lazy Image Load
			mImageFetcher.loadImage(img_url, holder.imgAward);
			final ViewHolderPurchasingRow holder_final = holder;
			// The listener fires after the image view's layout, removes itself, and fixes the
			// height at two thirds of the measured width: 300 wide becomes 200 high, centred
			// horizontally.
			holder.imgAward
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									Log.i(TAG, "onGlobalLayout");

										holder_final.imgAward
												.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
										int gLayoutImageWidth = holder_final.imgAward
												.getMeasuredWidth();
										int gLayoutImageHeight = (gLayoutImageWidth * 2) / 3;

										RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
												gLayoutImageWidth,
												gLayoutImageHeight);						
										// -1 is RelativeLayout.TRUE, which turns the rule on.
										lParams.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
										holder_final.imgAward.setLayoutParams(lParams);
								
								}
			});
			
			// These three views end hidden on every bind whatever was set above; only
			// LayoutExpirationDate keeps the visibility chosen at inflation.
			holder.tvExpirationDate.setVisibility(View.GONE);
			holder.tvLabelExpiration.setVisibility(View.GONE);
			holder.tvDec.setVisibility(View.GONE);
			return convertView;
		}
	}
	
	/**
	 * Row views looked up once at inflation and stored as the row's tag.
	 */
	private class ViewHolderPurchasingRow{
		public TextView tvAwardName;
		public TextView tvSponsor;
		public ImageView imgAward;
		public TextView tvRedeemDate;
		public RelativeLayout LayoutExpirationDate;
		public TextView tvExpirationDate;
		public TextView tvLabelExpiration;
		public TextView tvDec;
	}
	
	////////////////////////////////////////////////////////////////////
    private class GetProfileDataListener extends AsyncHttpResponseHandler{

    	public GetProfileDataListener(String pUid){
    		
    	}
		
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "response_code : " + response_code + " response_text : " + response_text);
			// Handled on the main handler while the activity is alive. A 200 reply with a
			// non-empty Address sets gIsHasAddress and stores the shipping names and address via
			// UserLogin; an empty address changes nothing, and parse errors or other codes only
			// show a toast.
			if (PurchasingListActivity.this.isFinishing() == false) {
				mHandler.post(new Runnable() {
					public void run() {

						if (response_code == 200) {
							try {
								JSONObject jsonRoot = new JSONObject(
										response_text);
								String ShippingFirstName = JsonUtil.getString(
										jsonRoot, "ShippingFirstName");
								String ShippingLastName = JsonUtil.getString(
										jsonRoot, "ShippingLastName");
								String strAddress = JsonUtil.getString(jsonRoot,
										"Address");
								if (strAddress != null
										&& strAddress.equals("") == false) {
									gIsHasAddress = true;
									UserLogin.SetFirstName(getApplicationContext(), ShippingFirstName);
									UserLogin.SetLastName(getApplicationContext(), ShippingLastName);
									UserLogin.SetAddress(getApplicationContext(), strAddress);
								}
							} catch (Exception ex) {
								showToast("Error while load profile data.");
							}
						}else{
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
	
	/// ////////////////////////////////////// GetTimeSys (Use Deal , Purchasing
	/// status) ////////////////////////////
	private class GetTimeSys extends AsyncHttpResponseHandler{

		/**
		 * Clone of the tapped sponsor item that the dialog will show.
		 */
		Purchasing purchasing;

		GetTimeSys(Purchasing pPurchasing) {
			purchasing = pPurchasing;
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "response_code " + response_code + " ||response_text "
					+ response_text);
			mHandler.post(new Runnable() {
				public void run() {
					try {
						if (response_code == 200) {
							// Needs a non-empty body and a non-zero RedeemDate; otherwise no
							// dialog opens and only the progress dialog is dismissed. The body is
							// parsed as a bare number of seconds.
							if (!response_text.equals("") && purchasing != null && purchasing.RedeemDate != 0) {

								LanguageSetting
										.SetLanguage(getApplicationContext());

								long date_time_sys = Long
										.parseLong(response_text);
								Date redeem = new Date(
										purchasing.RedeemDate * 1000);
								// RedeemDate, in seconds, becomes a Date and is moved back seven
								// hours before its difference to the server time is taken in
								// milliseconds.
								redeem.setHours(redeem.getHours() - 7);

								final long diffInMis = (date_time_sys * 1000)
										- redeem.getTime();
								Log.i(TAG, "diff " + diffInMis);
								// Posted again, so the dialog opens after the progress dialog
								// below has been dismissed.
								mHandler.post(new Runnable() {
									public void run() {
										// The difference is split into whole days, hours and
										// remaining whole minutes, since the last division is by
										// 60,000. 90,000 ms gives 0, 0, 1 and opens the can-use
										// dialog; 150,000 ms gives 0, 0, 2 and opens the other.
										// Division truncates toward zero, so -30,000 ms gives 0,
										// 0, 0 and also opens the can-use dialog.
										long diffInDays = (int) (diffInMis
												/ (24 * 60 * 60 * 1000L));
										long diffInHours = (int) ((diffInMis - diffInDays
												* (24 * 60 * 60 * 1000L))
												/ (60 * 60 * 1000L));
										long diffInSec = ((int) (diffInMis
												- diffInDays
												* (24 * 60 * 60 * 1000L) - (diffInHours * (60 * 60 * 1000L))))
												/ (60 * 1000);

										if ((diffInDays == 0
												&& diffInHours == 0 && diffInSec <= 1)) {
											showDialogPurchasing(purchasing,
													true);
										} else {
											showDialogPurchasing(purchasing,
													false);
										}
									}
								});
							}

						} else if (response_text != null) {
							// Error replies are only logged; a null body, as from a failure
							// without content, skips this branch.
							JSONObject jsonResult = new JSONObject(
									response_text);
							JSONObject json_error = jsonResult
									.getJSONObject("error");
							String message = JsonUtil.getString(json_error,
									"message");
							Log.i(TAG,
									"error_message|LikesCampaignListener :"
											+ message);
						}
					} catch (JSONException e) {
						Log.i(TAG,
								"error_message|LikesCampaignListener :"
										+ e.toString());
					}
					// Runs on every handled path, before the nested dialog post.
					if (gDialog != null) {
						gDialog.dismiss();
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
	
	////////////////////////////////////
	class GetVerifyListener extends AsyncHttpResponseHandler{
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "(GetHistoryListener|onComplete)response={" + response_code + "}:" + response_text);

			// Only a 200 reply is scanned, on the UI thread; other codes, failures included, show
			// a toast.
			if (response_code == 200) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							JSONArray jsonRoot = new JSONArray(response_text);

							for (int i = 0; i < jsonRoot.length(); i++) {
								JSONObject json_history = jsonRoot.getJSONObject(i);
								Purchasing purchasing = new Purchasing(json_history);
								// An item is verified only if the server does not mark it
								// installed and its package is found on the device;
								// VerifySubmitListener(true) then leaves the progress dialog
								// alone.
								if(purchasing.IsInstalledApp == false){
									boolean hasApp = false;
									if(purchasing.InstallPackageName != null && purchasing.InstallPackageName.equals("") == false){
										hasApp = appInstalledOrNot(purchasing.InstallPackageName);
									}
									
									if(hasApp == true){
										RequestParams params = new RequestParams();
										String url = "";
										// Manual verification, compared case-sensitively here,
										// posts to the campaign's verify endpoint with no params;
										// any other type posts an encoded JSON of campaign id and
										// token to log_verify.
										if(purchasing.VerifyTypeAndroid.equals("manual")){
											url = AppSetting.API_URL_BUZZEBEES
													+ "api/campaign/"
													+ purchasing.ID
													+ "/verify?token="
													+ UserLogin.GetTokenBuzzeBees(getApplicationContext())
													;
										}else{
											String valueJson = "{\"campaign_id\":"+purchasing.ID+",\"token\":\""+UserLogin.GetTokenBuzzeBees(getApplicationContext())+"\"}";
											String base64 = "";
											try {
												final byte[] data = valueJson.toString().trim().getBytes("UTF-8");
												base64 = Base64.encodeToString(data, Base64.DEFAULT);
											} catch (UnsupportedEncodingException e1) {
												e1.printStackTrace();
											}
											
											// move the last 5 characters of the base64 text to the front
											String token_5_digit_last = base64.substring(base64.length() - 5,base64.length());
											
											// For an encoded text ABCDEFGHIJ, the tail FGHIJ
											// followed by the head ABCDE gives FGHIJABCDE.
											String token_cut_1_digit_and_5_digit_last = base64.substring(0, base64.length() - 5);
											String encryptValue = token_5_digit_last+token_cut_1_digit_and_5_digit_last;
											
											url = AppSetting.API_URL_BUZZEBEES
													+ "api/main/log_verify";
											Log.i(TAG, "verify url=" + url);
											// The ends are trimmed and spaces removed before the
											// value is sent as the encrypt form field.
											params.put("encrypt", encryptValue.toString().trim().replace(" ", ""));
										}
										
										BuzzbeesRestClient.post(url, params, new VerifySubmitListener(true));
									}
								}
							}
						} catch (JSONException e) {
							Log.i(TAG,
									"(JSONException|GetHistoryListener|onComplete|1): Error " + e.getMessage());
						}
					}
				});
			} else {
				showToast("Can't get history!");
			}
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
    }
	
	////////////////////
	public class VerifySubmitListener extends AsyncHttpResponseHandler{
		/**
		 * True for background verification from getVerify, which leaves the progress dialog alone;
		 * false for the button-driven verify, which dismisses the dialog it opened.
		 */
		boolean isLoop = false;
		
		public VerifySubmitListener(boolean isLoop) {
			this.isLoop = isLoop;
    	}
		
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "(PostSubmitListener|onComplete)response={" + response_code + "}:" + response_text);

			if (gDialog != null && isLoop == false) {
				gDialog.dismiss();
			}

			runOnUiThread(new Runnable() {
				public void run() {
					// A 200 reply queues buzzebees.points when positive and starts the point
					// animation, and the first page reloads even if the body could not be parsed.
					// Other replies show the server's error message as a toast.
					if (response_code == 200) {
						try {
							JSONObject json_root = new JSONObject(response_text);
							
							JSONObject json_buzzebees = json_root.getJSONObject("buzzebees");
							int points = JsonUtil.getInt(json_buzzebees,"points");
							
							if(points > 0){
								AppSetting.QUEUE_POINTS.add(points);
							}
							
							playPointsAndBadge();
						} catch (Exception ex) {
							Log.e("OAT", "ERRor= " + ex);
						}
						loadCampaign(true);
					}  else {
						try {
							JSONObject jsonResult 	= new JSONObject(response_text);
							JSONObject jsonError 	= jsonResult.getJSONObject("error");
							String msg                = JsonUtil.getString(jsonError, "message");
							showToast(msg);
						} catch (Exception e) {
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
	
	/**
	 * Treats the package as installed when PackageManager returns its info; NameNotFoundException
	 * means it is absent. The argument is a package name.
	 */
	private boolean appInstalledOrNot(String uri) {
		
		Log.i("OAT", "appInstalledOrNot= "+uri);
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("OAT", "errorAppInstalledOrNot= " + e);
			app_installed = false;
		}
		return app_installed;
	}
	
	//// POINT
	private void playPointsAndBadge() {
		// Takes one queued amount only when no animation is playing; the rest stay queued for
		// later calls, and any exception is swallowed.
		try {
			if (AppSetting.QUEUE_POINTS.size() > 0 && !AnimationPoint.IS_PLAYING) {
				final Integer points = AppSetting.QUEUE_POINTS.remove();
				playPoint(points);
			}
		} catch (final Exception ex) {

		}
	}
    
    /**
     * Sets IS_PLAYING before posting, so a second call arriving before the UI work runs returns at
     * once. Each run clears layoutPoints, inflates a new point_alert view and hands its four digit
     * images and comma image to the animation.
     */
    private void playPoint(final int points) {
    	
    	if(AnimationPoint.IS_PLAYING){
    		return;
    	}else{
    		AnimationPoint.IS_PLAYING = true;
    	}
    	
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	gLayoutPoints = (RelativeLayout) findViewById(R.id.layoutPoints);
        		gLayoutPoints.removeAllViews();
        		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		View viewPoints = inflater.inflate(R.layout.point_alert, null);
        		
        		gLayoutRootOfPoints = (RelativeLayout) viewPoints.findViewById(R.idPoints.layoutRootAnimation);
        		
        		///Point
        		gImgCash1 = (ImageView)viewPoints.findViewById(R.idPoints.imgCash1);
    			gImgCash2 = (ImageView)viewPoints.findViewById(R.idPoints.imgCash2);
    			gImgCash3 = (ImageView)viewPoints.findViewById(R.idPoints.imgCash3);
    			gImgCash4 = (ImageView)viewPoints.findViewById(R.idPoints.imgCash4);
    			gImgComma1 = (ImageView)viewPoints.findViewById(R.idPoints.imgComma1);
    			
        		gLayoutPoints.addView(viewPoints);
        		
        		AnimationPoint.PlayPointAnimation(points, gLayoutRootOfPoints,
        				gImgCash1,gImgCash2,gImgCash3,gImgCash4,gImgComma1);
            }
        });
    }
}
