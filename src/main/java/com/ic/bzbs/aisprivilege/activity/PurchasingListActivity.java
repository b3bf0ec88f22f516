/*
 * Shows the signed-in user's redeemed rewards as a paged pull-to-refresh list and acts on a tapped
 * entry according to its type. On start it shows a cached first page, then fetches pages of 25
 * from the redeem API and appends each page to gArrayListPurchasing, which PurchasingListAdapter
 * renders; the flags gIsLoading, gIsLoadingMore and gIsHasData together keep scroll paging to one
 * request at a time. A tap clones the entry, and doAction picks a dialog, a "use" or winner
 * request, or the profile screen; entries whose AgencyID equals AppSetting.SPONSOR_ID first fetch
 * server time to choose the dialog text. Each resume also lists entries tied to a partner app and
 * submits verification for any package now installed. Every reply handler forwards its failures to
 * its own onSuccess with code -500, so failures take the non-200 path.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.util.AISUtil;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ic.buzzebeeslib.bean.Purchasing;
import ic.buzzebeeslib.control.PullToRefreshListView;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.DeviceInfoUtil;
import ic.buzzebeeslib.util.DialogUtil;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasingListActivity extends FragmentActivity {

	/**
	 * Pull-to-refresh list of purchases; the click handler subtracts one from a row position to
	 * index gArrayListPurchasing.
	 */
	private PullToRefreshListView gListAward;
	/**
	 * Adapter bound to the list. It keeps the ArrayList reference it was built with, so a replaced
	 * gArrayListPurchasing only appears if this is null when setCampaignUI next runs.
	 */
	private PurchasingListAdapter gAdapter;
	/**
	 * Shared progress dialog. The connecting, use, winner and verify requests each assign it, and
	 * whichever reply handler or parse finishes dismisses the instance that is current at that
	 * moment.
	 */
	private ProgressDialog gDialog;
	/**
	 * All loaded entries in server order. A refresh or first load sets it to null, and
	 * ProcessJsonPurchasing then rebuilds it from the reply.
	 */
	private ArrayList<Purchasing> gArrayListPurchasing = new ArrayList<Purchasing>();
	/**
	 * Page size. A reply shorter than this removes the loading footer, and the scroll listener
	 * only asks for more once the list holds more rows than this.
	 */
	private int gListPerPage = 25;
	/**
	 * Offset sent as $skip on the next request. A first load resets it to 0, and each non-empty
	 * page raises it by gListPerPage, giving 0, 25, 50 and so on.
	 */
	private int gSumListPerPage = gListPerPage;
	private View footerListView;
	private String TAG = PurchasingListActivity.class.getName();
	/**
	 * True from the moment loadCampaign builds a request until setCampaignUI runs or a non-200
	 * reply arrives; while it is true, scrolling to the end starts no new request.
	 */
	private boolean gIsLoadingMore = false;
	/**
	 * False after a page with no entries, which stops the scroll listener from asking for more
	 * until a later load returns entries.
	 */
	private boolean gIsHasData = true;
	private Runnable gRunnable;
	private Handler mHandler;
	private ImageFetcher mImageFetcher;
	protected static JSONArray jsonArray;
	private int gImageWidth;
	private int gImageHeight;
	private Parcelable mListState = null;
	private int mListPosition = 0;
	private int mItemPosition = 0;
	/**
	 * Whether the user has a shipping address. The row adapter reads it for delivered items, the
	 * profile reply can set it, and doAction recomputes it from the stored address.
	 */
	private boolean gIsHasAddress = false;
	/**
	 * Platform API level, captured in onResume; setCampaignUI repeats its no-data header check
	 * only when this is 10 or lower.
	 */
	private int gSDK_INT = 0;
	/**
	 * Result of the last install check for a Type 6 entry, shared between the dialog setup and
	 * that dialog's verify button.
	 */
	boolean hasApp = false;
	/**
	 * Keeps loadCampaign to one list request at a time; set when a request starts and cleared at
	 * the end of GetCampaignListener.onSuccess.
	 */
	private boolean gIsLoading = false;

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.purchasing_list_ais);
		// Handler on the UI thread; showToast, GetTimeSys and the profile listener post their UI
		// work through it.
		mHandler = new Handler();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Fixed image size for campaign pictures, used only to size the fetcher below.
		gImageWidth = 300;
		gImageHeight = 200;
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getApplicationContext(), getString(R.string.app_name));

		// Gives the memory cache a quarter of the budget that the bitmap cache helper computes
		// from available memory.
		cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f); 

		// Half of the longer side: (200 > 300 ? 200 : 300) / 2 = 150, passed as the fetcher's
		// target image size.
		int longest = (gImageHeight > gImageWidth ? gImageHeight : gImageWidth) / 2;
		mImageFetcher = new ImageFetcher(getApplicationContext(), longest);
		// The cache is attached through the fragment manager so it is tied to this activity's
		// fragments.
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		// initialLayout queues the first list load 100 ms later; the profile request below runs
		// alongside it and only stores address data.
		this.initialLayout();

		IsHasAddress();
	}

	/**
	 * Each resume reads the API level again, lets the image fetcher work again after onPause
	 * stopped it, logs an app activation and reruns the installed-app verification in getVerify.
	 */
	public void onResume() {
		super.onResume();
		gSDK_INT = Build.VERSION.SDK_INT;
		mImageFetcher.setExitTasksEarly(false);

		AppEventsLogger.activateApp(getApplicationContext());
		getVerify();
	}

	@Override
	public void onPause() {
		super.onPause();
		// While the activity is hidden, pending image tasks stop early and the cache is written
		// out; onResume turns early exit off again.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The image cache is closed only when the activity is destroyed, not on pause.
		mImageFetcher.closeCache();
	}

	/**
	 * Builds the header, the no-data view and the loading footer, wires the refresh, scroll and
	 * click listeners, and queues the first load.
	 */
	private void initialLayout() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
		if (tvPageHeader != null) {
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			tvPageHeader.setTypeface(font);
		}
		
		// ------------- Pull to refresh Listview and Header--------
		header_no_data_ListView = getLayoutInflater().inflate(R.layout.header_no_data, null);
		// The no-data view is inflated here but only added to the list by setCampaignUI when there
		// is nothing to show.
		TextView tvInfo = (TextView) header_no_data_ListView.findViewById(R.id.tvInfo);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
		tvInfo.setTypeface(font);

		// The list view class supplies the pull-to-refresh header and callback used below.
		gListAward = (PullToRefreshListView) findViewById(R.id.listPurchasing_ais);
		// Loading footer shown under the last row while more pages may exist;
		// ProcessJsonPurchasing removes it after a short page and adds it back after a full one.
		footerListView = getLayoutInflater().inflate(R.layout.wall_list_footer, null);
		gListAward.addFooterView(footerListView);
		
		if (gListAward.getFooterViewsCount() == 0) {
			gListAward.addFooterView(footerListView);
			footerListView.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
		}

		// Set a listener to be invoked when the list should be refreshed.
		gListAward.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			// Pull-to-refresh drops the offset, the adapter and the list, so the reply from
			// loadCampaign(true) builds all three anew.
			public void onRefresh() {
				gSumListPerPage = 0;
				gAdapter = null;
				gArrayListPurchasing = null;
				loadCampaign(true);
			}
		});

		gListAward.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during a fling and resumes on any other scroll state, so no
				// image work runs while rows are flung past.
				if (scrollState == SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			// Runs on every scroll change; paging starts only when the last row is on screen and
			// the list is longer than one page.
			public void onScroll(AbsListView view, int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount) {
				if (gArrayListPurchasing != null) {
					if (gArrayListPurchasing.size() > 0) {
						// lastInScreen equals the total when the last row, normally the footer, is
						// visible. Example: first visible 20, visible count 8, total 28; 28 == 28
						// and 28 > 25, so the next page is requested.
						int lastInScreen = pFirstVisibleItem + pVisibleItemCount;
						if (pTotalItemCount > gListPerPage && lastInScreen == pTotalItemCount) {
							// gIsLoadingMore is set in loadCampaign and cleared in setCampaignUI or
							// on a non-200 reply.
							// gIsHasData turns false after an empty page, which stops paging until
							// a later load returns data.
							if (gIsLoadingMore == false && gIsHasData) {
								try {
									gRunnable = new Runnable() {
										public void run() {
											loadCampaign(false);
										}
									};
									// loadCampaign runs here on the UI thread, so gIsLoadingMore is
									// set before the next scroll event.
									gRunnable.run();

									// If the list reports no footer views, the footer's inner
									// layout is at least made visible.
									int count = gListAward.getFooterViewsCount();
									if (count == 0) {
										footerListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
									}
								} catch (Exception e) {
									Log.i("buzzebees.markets", "Error While Load More Wall Stream...:" + e.getMessage());
								}
							}
						}

						mListState = gListAward.onSaveInstanceState();
						mListPosition = gListAward.getFirstVisiblePosition();
						View firstVisibleItemView = gListAward.getChildAt(0);
						mItemPosition = firstVisibleItemView != null ? firstVisibleItemView.getTop() : 0;
					}
				}
			}
		});

		// A tap works on a copy of the tapped entry, so handlers can change it without touching
		// the list.
		gListAward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pPossition, long id) {
				Log.i(TAG, "onItemClick");
				try {
					// Position minus one indexes gArrayListPurchasing, so row 1 is entry 0. The
					// entry is cloned; PostUsedListener later finds the list copy by ID to mark it
					// used.
					Purchasing item = (Purchasing) gArrayListPurchasing.get(pPossition - 1).clone();
					// Sponsor entries first request server time, and GetTimeSys then picks the
					// dialog text; other entries go straight to doAction.
					if (item.AgencyID.equals(AppSetting.SPONSOR_ID)) {
						gDialog = ProgressDialog.show(PurchasingListActivity.this, "",
								getString(R.string.login_message_connecting_buzzebees_pleasewait), true, true);

						// The systime endpoint returns the server clock; GetTimeSys reads the body
						// as a number of seconds.
						String url_date_time_sys = AppSetting.API_URL_BUZZEBEES+ "api/auth/systime?token="+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
						BuzzbeesRestClient.get(url_date_time_sys, null, new GetTimeSys(item));
					} else {
						doAction(item);
					}
				} catch (Exception e) {
					// Any failure, including an index outside the list, closes a progress dialog
					// opened above.
					if (gDialog != null) {
						gDialog.dismiss();
					}
					Log.i(TAG, "ex " + e.toString());
				}
			}
		});

		// The first load runs 100 ms after layout, on the UI thread. loadPurchasingByCatch can
		// then render cached data and create an adapter at once; the posted reset of gAdapter runs
		// afterwards, so the network reply builds a fresh adapter for its new list.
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
	 * Requests the profile; GetProfileDataListener stores the shipping names and address locally
	 * when the profile has an address.
	 */
	private void IsHasAddress() {
		final String uid = UserLogin.GetFacebookUID(getApplicationContext());
		String url = AppSetting.API_URL_BUZZEBEES + "api/profile/me?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
		BuzzbeesRestClient.get(url, null, new GetProfileDataListener(uid));
	}

	/**
	 * Routes a tapped entry by its Type code and flags. Some branches open a dialog directly;
	 * others first POST a "use" or "winner" request whose listener opens the dialog; delivered
	 * items without a stored address open the profile screen instead.
	 */
	private void doAction(Purchasing pPurchasing) {
		if (pPurchasing != null) {
			final Purchasing item = pPurchasing;
			boolean IsGotoProfile = false;
			// ------------ ในกรณีไม่มีที่อยู่ให้กรอก ให้ GoTo profile--------
			String strAddress = UserLogin.GetAddress(getApplicationContext());
			// The address comes from local storage, which the profile reply may have filled; an
			// empty or whitespace-only value counts as no address.
			gIsHasAddress = (strAddress.trim().equals("") ? false : true);
			if (gIsHasAddress == false) {
				IsGotoProfile = true;
			}
			// ---------------------------------------------------------

			if (item.Type == 8) {
				// Type 8 entries with PointType "get" do nothing on tap; any other point type
				// posts a use request.
				if (!item.PointType.equals("get")) {
					gDialog = ProgressDialog.show(PurchasingListActivity.this, "",
							getString(R.string.please_wait), true, true);
					
					// A use request is keyed by the entry's RedeemKey; PostUsedListener handles
					// the reply and shows the result dialog.
					String url = AppSetting.API_URL_BUZZEBEES + "api/redeem/"+ item.RedeemKey + "/use?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
					BuzzbeesRestClient.post(url, null, new PostUsedListener(item));
				}
			} else if (item.Type == 6) {
				// Types 6 and 5 share this call with the same description; the dialog itself
				// branches on Type for its text and buttons.
				showDialogPurchasingBzBsNoCode(item, getString(R.string.purchasing_buy_dec_3), item.Serial, item.ParcelNo);
			} else if (item.Type == 5) {
				showDialogPurchasingBzBsNoCode(item, getString(R.string.purchasing_buy_dec_3), item.Serial, item.ParcelNo);
			} else if (item.Type == 3) {
				// Types 3, 2 and 1 follow the same tree: delivered items need an address and show
				// the parcel number once shipped; undelivered ones show print-voucher text, post
				// use again when already used, or go to the use dialog.
				if (item.Delivered) {
					if (IsGotoProfile == true) {
						Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
						startActivity(intent);
					} else {
						if (item.IsShipped) {
							showDialogPurchasingBzBs(item, getString(R.string.purchasing_buy_dec_3), item.Serial, item.ParcelNo);
						} else {
							showDialogPurchasingBzBs(item, getString(R.string.purchasing_buy_dec), item.Serial, "");
						}
					}
				} else {
					if (item.IsSpecificPrintVoucher) {
						showDialogPurchasingBzBs(item, getString(R.string.purchasing_buy_dec_5), "", "");
					} else if (item.IsUsed) {
						// For an entry already used, the use request is posted again and
						// PostUsedListener shows its dialog from the serial and message in the
						// reply.
						gDialog = ProgressDialog.show(PurchasingListActivity.this, "",
								getString(R.string.please_wait), true, true);
						
						String url = AppSetting.API_URL_BUZZEBEES + "api/redeem/"+ item.RedeemKey + "/use?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
						BuzzbeesRestClient.post(url, null, new PostUsedListener(item));
					} else {

						// Not yet used: for Type 3 showDialogDealsGet asks for confirmation; for
						// other types it posts the use request at once.
						showDialogDealsGet(item);

					}
				}
			} else if (item.Type == 2 || item.Type == 1) {
				if (item.Delivered) {
					if (IsGotoProfile == true) {
						Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
						startActivity(intent);
					} else {
						if (item.IsShipped) {
							showDialogPurchasingBzBs(item, getString(R.string.purchasing_buy_dec_3), item.Serial, item.ParcelNo);
						} else {
							showDialogPurchasingBzBs(item, getString(R.string.purchasing_buy_dec), item.Serial, "");
						}
					}
				} else {
					if (item.IsSpecificPrintVoucher) {
						showDialogPurchasingBzBs(item, getString(R.string.purchasing_buy_dec_5), "", "");
					} else if (item.IsUsed) {
						gDialog = ProgressDialog.show(PurchasingListActivity.this, "",
								getString(R.string.please_wait), true, true);
						
						String url = AppSetting.API_URL_BUZZEBEES + "api/redeem/"+ item.RedeemKey + "/use?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
						BuzzbeesRestClient.post(url, null, new PostUsedListener(item));
					} else {

						showDialogDealsGet(item);

					}
				}

			} else if (item.Type == 0) {
				// draw
				if (item.HasWinner) {
					if (item.IsWinner) {
						// get winner serial number
						gDialog = ProgressDialog.show(PurchasingListActivity.this, "",
								getString(R.string.please_wait), true, true);
						
						// A draw entry posts to campaign/{ID}/winner, keyed by the campaign ID
						// rather than the redeem key; PostWinnerListener shows the serial.
						String url = AppSetting.API_URL_BUZZEBEES + "api/campaign/"+ item.ID + "/winner?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
						BuzzbeesRestClient.post(url, null, new PostWinnerListener(item));

					} else {
						// show dialog i am not winner
						showDialogPurchasingBzBs(item, getString(R.string.purchasing_draw_message_2), "", "");
					}
				} else {
					// No winner drawn yet shows message 1; a drawn campaign this user did not win
					// shows message 2.
					showDialogPurchasingBzBs(item, getString(R.string.purchasing_draw_message_1), "", "");
				}
			}
		}
	}

	/**
	 * Shows a cached first page at once when one exists, otherwise a progress dialog, and in both
	 * cases requests page one. The cache name is keyed by user ID for login mode "1" and by device
	 * info for mode "2".
	 */
	private void loadPurchasingByCatch() {

		String strCatchName = "";
		if (UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(1))) {
			strCatchName = "Purchasing_" + UserLogin.GetUserId(getApplicationContext());
		} else if (UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(2))) {
			strCatchName = "Purchasing_" + DeviceInfoUtil.getSharedPreferencesDeviceInfo(getApplicationContext());
		}

		// An empty string from the cache means nothing is stored, so the progress dialog path is
		// taken.
		String catch_purchasing = LocalFileHelper.readCatchFromSD(strCatchName, getApplicationContext());
		if (!catch_purchasing.equals("")) {
			ProcessJsonPurchasing(catch_purchasing);
			// The cached page has already raised gSumListPerPage, but loadCampaign(true) resets it
			// to 0, so the network request starts from the top.
			loadCampaign(true);
		} else {
			gDialog = ProgressDialog.show(PurchasingListActivity.this, "",
					getString(R.string.login_message_connecting_buzzebees_pleasewait), true, true);
			loadCampaign(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and the key event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
	}

	/**
	 * Builds the redeem list URL with the current offset and starts the request;
	 * GetCampaignListener parses the reply, caches page one and clears gIsLoading.
	 */
	private void loadCampaign(boolean is_first_load) {
		// A call made while a request is in flight is dropped, not queued.
		if (gIsLoading) {
			Log.i(TAG, "loadCampaign --> can not load, because the current loading is not finish...");
		} else {
			gIsLoading = true;
			if (is_first_load) {
				// A first load always asks for $skip=0.
				gSumListPerPage = 0;
			}

			// The query asks for this sponsor's entries in list2 JSON format with mode=all.
			String url = AppSetting.API_URL_BUZZEBEES + "api/redeem?token=" + UserLogin.GetTokenBuzzeBees(this.getApplicationContext());

			url += "&sponsorId=" + AppSetting.SPONSOR_ID;

			url += "&format=json";
			url += "&type=list2";
			url += "&mode=all";

			gIsLoadingMore = true;
			// Example: after two full pages gSumListPerPage is 50, so this request asks for
			// entries from index 50 onward.
			url += "&$skip=" + gSumListPerPage;

			String cache_name = "";
			// The cache name matches loadPurchasingByCatch; for any other login mode it stays
			// empty and GetCampaignListener saves nothing.
			if (UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(1))) {
				cache_name = "Purchasing_" + UserLogin.GetUserId(getApplicationContext());
			} else if (UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(2))) {
				cache_name = "Purchasing_" + DeviceInfoUtil.getSharedPreferencesDeviceInfo(getApplicationContext());
			}

			Log.i(TAG, "url=" + hideToken(url));

			// loadCampaign runs on the UI thread, so runOnUiThread shows the progress bar at once.
			runOnUiThread(new Runnable() {
				public void run() {
					ProgressBar pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
					pbLoading.setVisibility(View.VISIBLE);
				}
			});

			// Each request gets its own listener holding the first-load flag and cache name, so a
			// reply is handled with the values of the call that made it.
			BuzzbeesRestClient.get(url, null, new GetCampaignListener(is_first_load, cache_name));
		}
	}

	/**
	 * 
	 * @param response_text
	 */
	private void ProcessJsonPurchasing(final String response_text) {
		// Parses one page (a JSON array) on the UI thread, appends its entries, updates paging
		// state and footer, dismisses the progress dialog and refreshes the list. Called on the UI
		// thread, the runnable runs before this method returns.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					JSONArray jsonRoot = new JSONArray(response_text);
					// A null list means the caller started over (refresh or first load), so this
					// page becomes the new list.
					if (gArrayListPurchasing == null) {
						gArrayListPurchasing = new ArrayList<Purchasing>();
					}

					// keep listPerPage
					if (jsonRoot.length() > 0) {
						// The offset grows by a full page for any non-empty page, even a short
						// one: 10 entries still take it from 25 to 50. An empty page leaves it
						// unchanged.
						gSumListPerPage += gListPerPage;
					}

					// gIsHasData follows only whether this page had entries, so one later
					// non-empty page allows paging again.
					if (jsonRoot.length() > 0) {
						gIsHasData = true;
					} else {
						gIsHasData = false;
					}

					// An entry that fails to parse is logged and skipped; the rest of the page is
					// still added.
					for (int i = 0; i < jsonRoot.length(); i++) {
						try {
							JSONObject json_campaign = jsonRoot.getJSONObject(i);
							if (gArrayListPurchasing != null) {
								gArrayListPurchasing.add(new Purchasing(json_campaign));
							}
						} catch (JSONException e) {
							Log.i(TAG, "(GetCampaignListener|onComplete|for|JSONException):" + e.getMessage());
						}
					}

					int count_item = jsonRoot.length();
					// Fewer than 25 entries means no further page, so the footer is removed; if
					// removal throws, its content is hidden instead. A full page puts the footer
					// back when it is missing.
					if (count_item < gListPerPage) {
						try {
							gListAward.removeFooterView(footerListView);
						} catch (Exception e) {
							footerListView.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
							Log.i(TAG, "Error while gListAward.removeFooterView(footerListView);");
						}
					} else {
						try {
							if (gListAward.getFooterViewsCount() == 0) {
								gListAward.addFooterView(footerListView);
							}
						} catch (Exception e) {
							footerListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
							Log.i(TAG, "Error while gListAward.addFooterView(footerListView);");
						}
					}

					// Closes whichever progress dialog is current, including the one opened by
					// loadPurchasingByCatch.
					if (gDialog != null) {
						gDialog.dismiss();
					}

					setCampaignUI();

				} catch (JSONException e) {
					// A reply that is not a JSON array changes neither the list nor the dialog.
					Log.i(TAG, "(GetCampaignListener|onComplete|JSONException):" + e.getMessage());
				}
			}
		});

	}

	private View header_no_data_ListView;

	/**
	 * Adds or removes the no-data header, binds or refreshes the adapter, and clears
	 * gIsLoadingMore so scrolling may page again. Each header add or remove falls back to toggling
	 * the header's root view if the list throws.
	 */
	private void setCampaignUI() {

		if (gListAward != null) {
			if (gListAward.getCount() > 0) {
				try {
					if (header_no_data_ListView != null) {
						gListAward.removeHeaderView(header_no_data_ListView);
					}
				} catch (Exception e) {
					if (header_no_data_ListView != null) {
						header_no_data_ListView.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
					}
				}
			} else {
				// With no rows in the list view and no entries, the no-data header is added.
				if (gArrayListPurchasing.size() <= 0) {
					try {
						if (header_no_data_ListView != null) {
							gListAward.addHeaderView(header_no_data_ListView);
						}
					} catch (Exception e) {
						if (header_no_data_ListView != null) {
							header_no_data_ListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		// A new adapter is built only when gAdapter is null; otherwise the existing one is
		// notified, which shows only entries added to the list it already holds.
		if (gAdapter == null) {
			gAdapter = new PurchasingListAdapter(getApplicationContext(), gArrayListPurchasing);
			// An empty list leaves the list view without an adapter, though gAdapter is still set.
			if (gArrayListPurchasing != null && gArrayListPurchasing.size() > 0) {
				gListAward.setVisibility(View.GONE);
				gListAward.setAdapter(gAdapter);
				gListAward.setVisibility(View.VISIBLE);
			} else {
				gListAward.setVisibility(View.GONE);
				gListAward.setAdapter(null);
				gListAward.setVisibility(View.VISIBLE);
			}
		} else {
			gAdapter.notifyDataSetChanged();
		}

		// On API 10 and lower the header check is repeated after the adapter is set, counting only
		// non-header rows. Example: count 3 with 1 header leaves 2 rows, so the no-data header is
		// removed.
		if (gListAward != null && gSDK_INT <= 10) {

			if (gListAward.getCount() - gListAward.getHeaderViewsCount() > 0) {
				if (gListAward.getHeaderViewsCount() > 0) {
					try {
						if (header_no_data_ListView != null) {
							gListAward.removeHeaderView(header_no_data_ListView);
						}
					} catch (Exception e) {
						if (header_no_data_ListView != null) {
							header_no_data_ListView.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
						}
					}
				}
			} else {
				try {

					if (header_no_data_ListView != null) {
						gListAward.addHeaderView(header_no_data_ListView);
					}
				} catch (Exception e) {
					if (header_no_data_ListView != null) {
						header_no_data_ListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
					}
				}

			}

		}

		gIsLoadingMore = false;
	}

	/**
	 * Handles the profile reply. On code 200 with a non-empty Address it stores the shipping names
	 * and address and sets gIsHasAddress; other codes or unparsable JSON show a toast. Nothing
	 * happens once the activity is finishing.
	 */
	private class GetProfileDataListener extends AsyncHttpResponseHandler {

		public GetProfileDataListener(final String pUid) {
		}

		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "response_code : " + response_code + " response_text : " + response_text);
			if (!isFinishing()) {
				mHandler.post(new Runnable() {
					public void run() {
						if (response_code == 200) {
							try {
								JSONObject jsonRoot = new JSONObject(response_text);
								String ShippingFirstName = JsonUtil.getString(jsonRoot, "ShippingFirstName");
								String ShippingLastName = JsonUtil.getString(jsonRoot, "ShippingLastName");
								String strAddress = JsonUtil.getString(jsonRoot, "Address");
								// An empty or missing Address leaves both the stored values and
								// gIsHasAddress as they were.
								if (strAddress == null || strAddress.equals("")) {

								} else {
									gIsHasAddress = true;
									UserLogin.SetFirstName(getApplicationContext(), ShippingFirstName);
									UserLogin.SetLastName(getApplicationContext(), ShippingLastName);
									UserLogin.SetAddress(getApplicationContext(), strAddress);
								}
							} catch (Exception e) {
								showToast("Error while load profile data.");
							}
						} else {
							// Get data error
							showToast("Can not load check address profile data.");
						}
					}
				});
			}
		}

		/**
		 * Failures are forwarded as code -500, so they end in the "Can not load" toast.
		 */
		public void onFailure(final Throwable error, final String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}

	}

	/**
	 * Posts to mHandler, so it can be called from any callback; the toast uses the application
	 * context.
	 */
	private void showToast(final String msg) {
		mHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/**
	 * Reply handler for the server-time request made when a sponsor entry is tapped. It compares
	 * server time with the entry's redeem time and calls showDialogPurchasing with IsCanUsed true
	 * only when the two are within about a minute.
	 */
	private class GetTimeSys extends AsyncHttpResponseHandler {
		Purchasing purchasing;

		GetTimeSys(Purchasing pPurchasing) {
			purchasing = pPurchasing;
		}

		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "response_code " + response_code + " ||response_text " + response_text);
			mHandler.post(new Runnable() {
				public void run() {
					try {
						if (response_code == 200) {
							// An empty body, a null entry or a RedeemDate of 0 opens no dialog;
							// the progress dialog is still dismissed below.
							if (!response_text.equals("")) {
								if (purchasing != null) {
									if (purchasing.RedeemDate != 0) {
										LanguageSetting.SetLanguage(getApplicationContext());

										// Both the reply and RedeemDate are in seconds. The redeem
										// time is moved back seven hours before the difference is
										// taken in milliseconds, and a non-numeric body throws a
										// NumberFormatException, which the JSONException catch
										// does not handle.
										long date_time_sys = Long.parseLong(response_text);
										Date bid_lasttime = new Date(purchasing.RedeemDate * 1000);
										bid_lasttime.setHours(bid_lasttime.getHours() - 7);

										final long diffInMis = date_time_sys * 1000 - bid_lasttime.getTime();
										Log.i(TAG, "diff " + diffInMis);
										mHandler.post(new Runnable() {
											public void run() {
												// Splits the difference into whole days, whole hours
												// and a remainder in whole minutes (divided by
												// 60,000 ms). Example: 90,000 ms gives 0, 0, 1,
												// which counts as usable; 150,000 ms gives 0, 0, 2,
												// which does not. The casts truncate toward zero, so
												// -30,000 ms also gives 0, 0, 0.
												long diffInDays = (int) ((diffInMis) / (1000L * 60 * 60 * 24));
												long diffInHours = (int) ((diffInMis - (1000L * 60 * 60 * 24 * diffInDays)) / (1000L * 60 * 60));
												long diffInSec = (int) ((diffInMis - (1000L * 60 * 60 * 24 * diffInDays) - (1000L * 60 * 60 * diffInHours)) / (1000 * 60));
												if ((diffInDays == 0) && (diffInHours == 0) && (diffInSec <= 1)) {
													showDialogPurchasing(purchasing,true);
												} else {
													showDialogPurchasing(purchasing,false);
												}
											}
										});
									}
								}
							}
						} else {
							// Non-200 replies, forwarded failures included, are parsed for an
							// error message that is only logged; a body that is not JSON goes to
							// the catch.
							JSONObject jsonRoot = new JSONObject(response_text);
							JSONObject jsonError = jsonRoot.getJSONObject("error");
							String message = JsonUtil.getString(jsonError, "message");
							Log.i(TAG, "error_message|LikesCampaignListener :" + message);
						}
					} catch (JSONException e) {
						Log.i(TAG, "error_message|LikesCampaignListener :" + e.toString());
					}
					// Runs on every path, after the dialog choice was posted.
					if (gDialog != null) {
						gDialog.dismiss();
					}
				}
			});
		}

		public void onFailure(final Throwable error, final String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}

	}

	/**
	 * Full-screen dialog for a sponsor entry showing agency, picture, redeem date and condition;
	 * IsCanUsed puts the privilege message before the date on the first line and picks a different
	 * serial label.
	 */
	private void showDialogPurchasing(Purchasing pPurchasing,boolean IsCanUsed) {
		if (!isFinishing()) {
			final Purchasing item = pPurchasing;

			final Dialog dialogPurchasing = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

			dialogPurchasing.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogPurchasing.setContentView(R.layout.dialog_purchasing);
			dialogPurchasing.setCancelable(true);
			
			FontUtil.SetFontDefaultOnly((TextView)dialogPurchasing.findViewById(R.id.tvDialogHeader), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogPurchasing.findViewById(R.id.tvAgencyName), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogPurchasing.findViewById(R.id.tvCampaignName), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogPurchasing.findViewById(R.id.tvRedeemedTimeCaption), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogPurchasing.findViewById(R.id.tvRedeemedTime), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogPurchasing.findViewById(R.id.tvPurchasing1), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogPurchasing.findViewById(R.id.tvPurchasing2), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogPurchasing.findViewById(R.id.tvPurchasing3), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogPurchasing.findViewById(R.id.tvPurchasing4), getApplicationContext());
			
			ImageView imgCampaign = (ImageView) dialogPurchasing.findViewById(R.id.imgCampaign);

			TextView tvDialogHeader = (TextView) dialogPurchasing.findViewById(R.id.tvDialogHeader);
			TextView tvAgencyName = (TextView) dialogPurchasing.findViewById(R.id.tvAgencyName);
			TextView tvRedeemedTime = (TextView) dialogPurchasing.findViewById(R.id.tvRedeemedTime);
			TextView tvPurchasing1 = (TextView) dialogPurchasing.findViewById(R.id.tvPurchasing1);
			TextView tvPurchasing2 = (TextView) dialogPurchasing.findViewById(R.id.tvPurchasing2);
			TextView tvPurchasing3 = (TextView) dialogPurchasing.findViewById(R.id.tvPurchasing3);
			TextView tvPurchasing4 = (TextView) dialogPurchasing.findViewById(R.id.tvPurchasing4);

			tvDialogHeader.setText(item.AgencyName);
			tvAgencyName.setText(item.AgencyName);

			
			// The image URL carries item.ModifyDate, in the same form as the row adapter's URL, so
			// both request the same address.
			String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + item.ID + "/picture/modifydate=" + item.ModifyDate;
			mImageFetcher.loadImage(img_url, imgCampaign, null, R.drawable.bz_image_loading_600x400, false);
			
			CharSequence redeemDateString = null;
			try {
					// The date text is formatted once here and reused in both branches below.
					redeemDateString = AISUtil.CDateFormateRedeemAIS(item.RedeemDate,getApplicationContext());
					tvRedeemedTime.setText(redeemDateString);
					tvPurchasing3.setText(getString(R.string.purchasing_list_redeem_date_label)+ "\n" + redeemDateString);
			} catch (Exception e) {
				Log.i(TAG, "error := " + e.toString());
			}
			
			if (IsCanUsed) {
				tvPurchasing2.setVisibility(View.VISIBLE);
				tvPurchasing3.setVisibility(View.VISIBLE);
				tvPurchasing4.setVisibility(View.VISIBLE);
				
				tvPurchasing4.setText(item.Condition);
				// Both branches clear tvPurchasing3 again and move the date into tvPurchasing1.
				tvPurchasing3.setText("");
				tvPurchasing1.setText(item.PrivilegeMessage + "\n" + getString(R.string.purchasing_list_redeem_date_label) + " " + redeemDateString);
				tvPurchasing2.setText(getString(R.string.dialog_serial_label_serial4));
			} else {
				tvPurchasing2.setVisibility(View.VISIBLE);
				tvPurchasing3.setVisibility(View.VISIBLE);
				tvPurchasing4.setVisibility(View.VISIBLE);
				
				tvPurchasing4.setText(item.Condition);
				tvPurchasing3.setText("");
				tvPurchasing1.setText(getString(R.string.purchasing_list_redeem_date_label) + "\n" + redeemDateString);
				tvPurchasing2.setText(R.string.purchasing_list_dialog_serial_label_4);
			}
			
			// Back dismisses the dialog and sets RESULT_OK with a content URI as this activity's
			// result for whoever started it.
			RelativeLayout layoutButtonBack = (RelativeLayout) dialogPurchasing.findViewById(R.id.layoutButtonBack);
			layoutButtonBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogPurchasing.dismiss();

					Uri uri = Uri.parse("content://someURI");
					Intent intent = new Intent(null, uri);
					setResult(RESULT_OK, intent);

				}
			});

			dialogPurchasing.show();
		}
	}

	/**
	 * Dialog for Type 5 and 6 entries. Type 5 shows the ad message or an earned-points line; a
	 * Type 6 entry not yet marked installed offers installing or verifying a partner app. The
	 * serial number view stays hidden here even when a serial is given, and the description is
	 * hidden.
	 */
	private void showDialogPurchasingBzBsNoCode(Purchasing pPurchasing, String pDec, String pSerial, String ParcelNo) {
		if (!isFinishing()) {
			final Purchasing item = pPurchasing;

			final Dialog dialogSerial = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_purchasing_bzbs);
			dialogSerial.setCancelable(true);
			
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvDialogHeader), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvAgencyName), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvCampaignName), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvRedeemedTimeCaption), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvRedeemedTime), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvSerialCaption), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvSerialNumber), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvDec), getApplicationContext());
			
			ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);

			TextView tvDialogHeader = (TextView) dialogSerial.findViewById(R.id.tvDialogHeader);
			TextView tvAgencyName = (TextView) dialogSerial.findViewById(R.id.tvAgencyName);
			TextView tvRedeemedTime = (TextView) dialogSerial.findViewById(R.id.tvRedeemedTime);
			TextView tvSerialCaption = (TextView) dialogSerial.findViewById(R.id.tvSerialCaption);
			TextView tvSerialNumber = (TextView) dialogSerial.findViewById(R.id.tvSerialNumber);

			RelativeLayout layoutVerifyRoot = (RelativeLayout) dialogSerial.findViewById(R.id.layoutVerifyRoot);
			RelativeLayout layoutVerify = (RelativeLayout) dialogSerial.findViewById(R.id.layoutVerify);
			TextView tvVerify = (TextView) dialogSerial.findViewById(R.id.tvVerify);

			TextView tvDec = (TextView) dialogSerial.findViewById(R.id.tvDec);
			tvDec.setAutoLinkMask(Linkify.ALL);
			tvDec.setMovementMethod(LinkMovementMethod.getInstance());

			tvDialogHeader.setText(item.AgencyName);
			tvAgencyName.setText(item.AgencyName);
			
			// A given serial only makes the caption visible; the number is stored but left hidden.
			if ((pSerial!=null) && (!pSerial.equals(""))) {

				tvSerialCaption.setVisibility(View.VISIBLE);
				tvSerialNumber.setVisibility(View.GONE);
				tvSerialNumber.setText(pSerial);
			} else {
				tvSerialCaption.setVisibility(View.GONE);
				tvSerialNumber.setVisibility(View.GONE);
				tvSerialNumber.setText("");
			}
			
			if (pPurchasing.Type == 5) {
				if (!pPurchasing.AdsMessage.equals("")) {
					tvSerialCaption.setText(pPurchasing.AdsMessage);
				} else {
					// Example: PointPerUnit 1500 formats as "1,500". RedeemDate, in seconds, is
					// turned into milliseconds and printed as dd-MM-yy.
					NumberFormat formatter = new DecimalFormat("###,###,###");
					SimpleDateFormat dateformatMMDDYYYY = new SimpleDateFormat("dd-MM-yy");
					Date d = new Date(Long.valueOf(pPurchasing.RedeemDate) * 1000);
					tvSerialCaption.setText(getString(R.string.purchasing_ads_dec_1) + " "
							+ formatter.format(BBUtil.CTypeDouble(pPurchasing.PointPerUnit + "")) + " "
							+ getString(R.string.purchasing_ads_dec_2) + " " + getString(R.string.purchasing_ads_dec_3)
							+ " " + dateformatMMDDYYYY.format(d));
				}
			} else if (pPurchasing.Type == 6) {
				// Entries already marked IsInstalledApp just show the ad message and hide the
				// verify area.
				if (!pPurchasing.IsInstalledApp) {
					layoutVerifyRoot.setVisibility(View.VISIBLE);
					hasApp = false;
					// VerifyTypeAndroid is compared in lower case. "auto" and unknown types show
					// the ad message with the same button text; "manual" checks whether
					// InstallPackageName is on the device and shows verifying or installing text.
					if (pPurchasing.VerifyTypeAndroid.toLowerCase().equals("auto")) {
						tvSerialCaption.setText(item.AdsMessage);
						tvVerify.setText(getString(R.string.dialog_new_cmd_1));
					} else if (pPurchasing.VerifyTypeAndroid.toLowerCase().equals("manual")) {
						if (pPurchasing.InstallPackageName != null && !pPurchasing.InstallPackageName.equals("")) {
							hasApp = appInstalledOrNot(pPurchasing.InstallPackageName);
						} else {
							hasApp = false;
						}
						if (hasApp) {
							tvVerify.setText(getString(R.string.dialog_new_cmd_6));
							tvSerialCaption.setText(item.VerifyingMessage);
						} else {
							tvVerify.setText(getString(R.string.dialog_new_cmd_7));
							tvSerialCaption.setText(item.InstallingMessage);
						}
					} else {
						tvSerialCaption.setText(item.AdsMessage);
						tvVerify.setText(getString(R.string.dialog_new_cmd_1));
					}
					// The click repeats the install check, since the app may have been installed
					// after the dialog opened.
					layoutVerify.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String uri = "";
							if (pPurchasing.InstallPackageName != null && !pPurchasing.InstallPackageName.equals("")) {
								hasApp = appInstalledOrNot(pPurchasing.InstallPackageName);
							} else {
								hasApp = false;
							}
							if (hasApp == false) {
								try {
									uri = pPurchasing.InstallAppUrl;
									// InstallAppUrl may contain "{token}", which is replaced with
									// the user's token before the URL is opened.
									uri = uri.replace("{token}", UserLogin.GetTokenBuzzeBees(PurchasingListActivity.this));
									Log.i(TAG, "(url install)=" + pPurchasing.InstallAppUrl);
									// A null URL, or no activity able to open it, lands in the
									// catch and shows a toast; the dialog is dismissed either way.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
								} catch (Exception e) {
									showToast("Error while install application!");
								}
								dialogSerial.dismiss();
							} else {
								dialogSerial.dismiss();

								// Installed: a progress dialog the user cannot cancel covers the
								// manual verify POST; VerifySubmitListener(false) dismisses it and
								// reloads page one on success.
								gDialog = ProgressDialog.show(PurchasingListActivity.this, "",
										getString(R.string.please_wait), true, false);
								String url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + pPurchasing.ID
										+ "/verify?token=" + UserLogin.GetTokenBuzzeBees(PurchasingListActivity.this)
										+ "&type=manual";
								Log.i(TAG, "verify url=" + hideToken(url));
								RequestParams params = new RequestParams();
								BuzzbeesRestClient.post(url, params, new VerifySubmitListener(false));

							}

						}
					});
				} else {
					tvSerialCaption.setText(item.AdsMessage);
					layoutVerifyRoot.setVisibility(View.GONE);
				}
			}

			// Delivered entries hide both serial views regardless of the branches above.
			if (pPurchasing.Delivered) {
				tvSerialCaption.setVisibility(View.GONE);
				tvSerialNumber.setVisibility(View.GONE);
			}

			// The time line shows the current device time, not the redeem time.
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
			String currentDateandTime = sdf.format(new Date());
			tvRedeemedTime.setText(currentDateandTime);

			// This image URL ends at "modifydate=" without a value, unlike the row adapter's URL.
			String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + item.ID + "/picture/modifydate=";
			mImageFetcher.loadImage(img_url, imgCampaign, null, R.drawable.bz_image_loading_600x400, false);

			String strPurchasing_buy_dec = pDec;
			if (ParcelNo != null && !ParcelNo.equals("")) {
				strPurchasing_buy_dec += " " + getString(R.string.purchasing_buy_dec_3_1) + " " + ParcelNo;
			}
			// The description is composed, then its view is hidden in this dialog.
			tvDec.setText(strPurchasing_buy_dec);
			tvDec.setVisibility(View.GONE);

			RelativeLayout layoutButtonBack = (RelativeLayout) dialogSerial.findViewById(R.id.layoutButtonBack);
			layoutButtonBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSerial.dismiss();

					Uri uri = Uri.parse("content://someURI");
					Intent intent = new Intent(null, uri);
					setResult(RESULT_OK, intent);

				}
			});

			dialogSerial.show();
		}
	}

	/**
	 * Same layout as the no-code dialog, but the serial caption and number both show when a serial
	 * is given, and the description, with the parcel number appended when present, stays visible.
	 * Callers pass an empty serial for messages that have none.
	 */
	private void showDialogPurchasingBzBs(Purchasing pPurchasing, String pDec, String pSerial, String ParcelNo) {
		if (!isFinishing()) {
			final Purchasing item = pPurchasing;

			final Dialog dialogSerial = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_purchasing_bzbs);
			dialogSerial.setCancelable(true);
			
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvDialogHeader), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvAgencyName), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvCampaignName), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvRedeemedTimeCaption), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvRedeemedTime), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvSerialCaption), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvSerialNumber), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvDec), getApplicationContext());
			
			ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);

			TextView tvDialogHeader = (TextView) dialogSerial.findViewById(R.id.tvDialogHeader);
			TextView tvAgencyName = (TextView) dialogSerial.findViewById(R.id.tvAgencyName);
			TextView tvRedeemedTime = (TextView) dialogSerial.findViewById(R.id.tvRedeemedTime);
			TextView tvSerialCaption = (TextView) dialogSerial.findViewById(R.id.tvSerialCaption);
			TextView tvSerialNumber = (TextView) dialogSerial.findViewById(R.id.tvSerialNumber);
			TextView tvDec = (TextView) dialogSerial.findViewById(R.id.tvDec);
			tvDec.setAutoLinkMask(Linkify.ALL);
			tvDec.setMovementMethod(LinkMovementMethod.getInstance());

			tvDialogHeader.setText(item.AgencyName);
			tvAgencyName.setText(item.AgencyName);
			
			if ((pSerial!=null) && (!pSerial.equals(""))) {
				tvSerialCaption.setVisibility(View.VISIBLE);
				tvSerialNumber.setVisibility(View.VISIBLE);
				tvSerialNumber.setText(pSerial);
			} else {
				tvSerialCaption.setVisibility(View.GONE);
				tvSerialNumber.setVisibility(View.GONE);
				tvSerialNumber.setText("");
			}

			// Delivered entries hide both serial views even when a serial was passed.
			if (pPurchasing.Delivered) {
				tvSerialCaption.setVisibility(View.GONE);
				tvSerialNumber.setVisibility(View.GONE);
			}

			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
			String currentDateandTime = sdf.format(new Date());
			tvRedeemedTime.setText(currentDateandTime);

			String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + item.ID + "/picture/modifydate=";
			mImageFetcher.loadImage(img_url, imgCampaign, null, R.drawable.bz_image_loading_600x400, false);

			String strPurchasing_buy_dec = pDec;
			// Example: ParcelNo "EX123" appends the parcel label and "EX123" to the description.
			if (ParcelNo != null && !ParcelNo.equals("")) {
				strPurchasing_buy_dec += " " + getString(R.string.purchasing_buy_dec_3_1) + " " + ParcelNo;
			}
			tvDec.setText(strPurchasing_buy_dec);

			RelativeLayout layoutButtonBack = (RelativeLayout) dialogSerial.findViewById(R.id.layoutButtonBack);
			layoutButtonBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSerial.dismiss();

					Uri uri = Uri.parse("content://someURI");
					Intent intent = new Intent(null, uri);
					setResult(RESULT_OK, intent);

				}
			});

			dialogSerial.show();
		}
	}

	/**
	 * Confirmation dialog whose Use button POSTs a use request through PostUsedListener. The
	 * dialog is shown only for an unused, undelivered, non-print Type 3 entry with ExpireIn of 0
	 * or more; a used Type 3 entry and every other type skip it and trigger Use at once.
	 */
	private void showDialogDealsGet(Purchasing pPurchasing) {
		if (!isFinishing()) {
			final Purchasing item = pPurchasing;

			final Dialog dialogSerial = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_new_deals_get_bzbs);
			dialogSerial.setCancelable(true);
			
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvDialogHeader), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvAgencyName), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvCampaignName), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvRedeemedTimeCaption), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvRedeemedTime), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvDealsGet1), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvDealsGet2), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvDealsGet3), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvDealsGet4), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvDealsGet5), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvDealsGet6), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvDealsGet7), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvDealsGet8), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvDealsGet9), getApplicationContext());
			
			ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);

			TextView tvDialogHeader = (TextView) dialogSerial.findViewById(R.id.tvDialogHeader);
			TextView tvAgencyName = (TextView) dialogSerial.findViewById(R.id.tvAgencyName);
			TextView tvRedeemedTime = (TextView) dialogSerial.findViewById(R.id.tvRedeemedTime);

			tvDialogHeader.setText(item.AgencyName);
			tvAgencyName.setText(item.AgencyName);

			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
			String currentDateandTime = sdf.format(new Date());
			tvRedeemedTime.setText(currentDateandTime);

			String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + item.ID + "/picture/modifydate=";
			mImageFetcher.loadImage(img_url, imgCampaign, null, R.drawable.bz_image_loading_600x400, false);

			RelativeLayout layoutButtonBack = (RelativeLayout) dialogSerial.findViewById(R.id.layoutButtonBack);
			layoutButtonBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSerial.dismiss();

					Uri uri = Uri.parse("content://someURI");
					Intent intent = new Intent(null, uri);
					setResult(RESULT_OK, intent);

				}
			});

			// Close behaves like Back: dismiss and set the OK result.
			RelativeLayout layoutClose = (RelativeLayout) dialogSerial.findViewById(R.id.layoutClose);
			layoutClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSerial.dismiss();

					Uri uri = Uri.parse("content://someURI");
					Intent intent = new Intent(null, uri);
					setResult(RESULT_OK, intent);

				}
			});

			// Use dismisses the dialog, shows a progress dialog and posts the use request keyed by
			// RedeemKey.
			RelativeLayout layoutUse = (RelativeLayout) dialogSerial.findViewById(R.id.layoutUse);
			layoutUse.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSerial.dismiss();

					gDialog = ProgressDialog.show(PurchasingListActivity.this, "",
							getString(R.string.please_wait), true, true);
					String url = AppSetting.API_URL_BUZZEBEES + "api/redeem/" + pPurchasing.RedeemKey + "/use?token="
							+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
					BuzzbeesRestClient.post(url, null, new PostUsedListener(pPurchasing));
				}
			});

			// Check is used or not if not show use else click
			if (pPurchasing.Type == 3) {
				// A Type 3 entry that is delivered, a print voucher, or expired (ExpireIn below 0)
				// gets neither a dialog nor a request.
				if (!pPurchasing.Delivered) {
					if (!pPurchasing.IsSpecificPrintVoucher) {
						if (pPurchasing.ExpireIn >= 0) {
							if (!pPurchasing.IsUsed) {
								dialogSerial.show();
							} else {
								dialogSerial.dismiss();

								Uri uri = Uri.parse("content://someURI");
								Intent intent = new Intent(null, uri);
								setResult(RESULT_OK, intent);

								// performClick runs the Use handler without showing the dialog: it
								// dismisses the dialog that was never shown and posts the use
								// request.
								layoutUse.performClick();
							}
						}
					}
				}
			} else {
				dialogSerial.dismiss();

				Uri uri = Uri.parse("content://someURI");
				Intent intent = new Intent(null, uri);
				setResult(RESULT_OK, intent);

				// Every type other than 3 posts the use request at once, after setting the OK
				// result.
				layoutUse.performClick();
			}
		}
	}

	/**
	 * @param pStrWinnerMessage
	 * @param strSerial
	 */
	private void showDialogWinner(String pStrWinnerMessage, String strSerial, Purchasing pPurchasing) {
		// Shows the winner message for a draw entry with the serial filled in; Back only dismisses
		// it and sets no result.
		if (!isFinishing()) {
			final String str_winner_message = pStrWinnerMessage;
			final String str_winner_serial = strSerial;
			final Purchasing item = pPurchasing;

			final Dialog dialogSerial = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_new_winner_bzbs);
			dialogSerial.setCancelable(true);

			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvDialogHeader), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvAgencyName), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvCampaignName), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvRedeemedTimeCaption), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvRedeemedTime), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvWinner1), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvWinner2), getApplicationContext());
			FontUtil.SetFontDefaultOnly((TextView)dialogSerial.findViewById(R.id.tvWinner3), getApplicationContext());
			
			ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);

			TextView tvDialogHeader = (TextView) dialogSerial.findViewById(R.id.tvDialogHeader);
			TextView tvAgencyName = (TextView) dialogSerial.findViewById(R.id.tvAgencyName);
			TextView tvRedeemedTime = (TextView) dialogSerial.findViewById(R.id.tvRedeemedTime);
			TextView tvWinner2 = (TextView) dialogSerial.findViewById(R.id.tvWinner2);

			tvDialogHeader.setText(item.AgencyName);
			tvAgencyName.setText(item.AgencyName);

			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
			String currentDateandTime = sdf.format(new Date());
			tvRedeemedTime.setText(currentDateandTime);

			String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + item.ID + "/picture/modifydate=";
			mImageFetcher.loadImage(img_url, imgCampaign, null, R.drawable.bz_image_loading_600x400, false);

			// The serial replaces "<serial>" literally, and the result is rendered as HTML.
			tvWinner2.setText(Html.fromHtml(str_winner_message.replace("<serial>", str_winner_serial != null ? str_winner_serial : "")));

			RelativeLayout layoutButtonBack = (RelativeLayout) dialogSerial.findViewById(R.id.layoutButtonBack);
			layoutButtonBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSerial.dismiss();
				}
			});

			dialogSerial.show();
		}
	}

	/**
	 * Handles the reply to a use request. On 200 it copies ExpireIn, PrivilegeMessage and Serial
	 * into the cloned entry, marks the list entry with the same ID as used and shows a serial
	 * dialog.
	 */
	private class PostUsedListener extends AsyncHttpResponseHandler {
		private Purchasing gPurchasing;

		public PostUsedListener(final Purchasing purchasing) {
			gPurchasing = purchasing;
		}

		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "(" + PostUsedListener.class.getSimpleName() + "|onComplete)response={" + response_code + "}:" + response_text);
			if (!isFinishing()) {
				// The progress dialog is dismissed before the UI update is posted.
				if (gDialog != null) {
					gDialog.dismiss();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (response_code == 200) {
							try {
								JSONObject jsonRoot = new JSONObject(response_text);

								String privilegeMessage = JsonUtil.getString(jsonRoot, "PrivilegeMessage");
								String serial = JsonUtil.getString(jsonRoot, "Serial");

								gPurchasing.ExpireIn = JsonUtil.getLong(jsonRoot, "ExpireIn");
								gPurchasing.PrivilegeMessage = privilegeMessage;
								gPurchasing.Serial = serial;
								gPurchasing.IsUsed = true;
								// The tapped entry is a clone, so the list copy is found by ID;
								// the first match is marked used and the scan stops.
								for (int i = 0; i < gArrayListPurchasing.size(); i++) {
									if (gArrayListPurchasing.get(i).ID == gPurchasing.ID) {
										gArrayListPurchasing.get(i).IsUsed = true;
										gAdapter.notifyDataSetChanged();
										break;
									}
								}

								// Sponsor entries show the reply's privilege message as the
								// description; others use the shared serial dialog with the
								// campaign ID, names, expiry, serial and message.
								if (gPurchasing.AgencyID.equals(AppSetting.SPONSOR_ID)) {
									showDialogPurchasingBzBs(gPurchasing, gPurchasing.PrivilegeMessage, "", "");
								} else {

									DialogUtil.showDialogSerial3TypeCode(PurchasingListActivity.this,
										Integer.valueOf(gPurchasing.ID), gPurchasing.AgencyName, gPurchasing.Name,
										gPurchasing.ExpireIn, serial, privilegeMessage, mImageFetcher, "");

								}
							} catch (Exception e) {
								e.getMessage();
							}
						} else {
							String message = "";
							try {
								JSONObject json_result = new JSONObject(response_text);
								JSONObject jsoj_error = json_result.getJSONObject("error");
								message = JsonUtil.getString(jsoj_error, "message");
							} catch (Exception e) {

							}
							if (message.equals("")) {
								message = response_text;
							}

						}
					}
				});
			}
		}

		/**
		 * Failures are forwarded as code -500 and go to the error branch.
		 */
		public void onFailure(final Throwable error, final String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}

	}

	/**
	 * Handles the winner request; on 200 it reads Serial and WinnerMessage and opens
	 * showDialogWinner for the tapped entry.
	 */
	private class PostWinnerListener extends AsyncHttpResponseHandler {
		private Purchasing gPurchasing;

		public PostWinnerListener(final Purchasing purchasing) {
			gPurchasing = purchasing;
		}

		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "(" + PostWinnerListener.class.getSimpleName() + "|onComplete)response={" + response_code + "}:" + response_text);
			if (!isFinishing()) {
				if (gDialog != null) {
					gDialog.dismiss();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (response_code == 200) {
							try {
								JSONObject jsonRoot = new JSONObject(response_text);
								boolean hasWinner = JsonUtil.getBoolean(jsonRoot, "HasWinner");
								boolean IsWinner = JsonUtil.getBoolean(jsonRoot, "IsWinner");
								String strSerial = JsonUtil.getString(jsonRoot, "Serial");
								String strWinnerMessage = JsonUtil.getString(jsonRoot, "WinnerMessage");
								// The dialog is opened with whatever serial and message the reply
								// holds, whatever the reply's HasWinner and IsWinner values are.
								showDialogWinner(strWinnerMessage, strSerial, gPurchasing);
							} catch (Exception e) {
								e.getMessage();
							}
						} else {
							String message = "";
							try {
								JSONObject json_error = new JSONObject(response_text);
								JSONObject jsoj_error = json_error.getJSONObject("error");
								message = JsonUtil.getString(jsoj_error, "message");
							} catch (Exception e) {

							}
							if (message.equals("")) {
								message = response_text;
							}

						}
					}
				});
			}
		}

		/**
		 * Failures are forwarded as code -500 and go to the error branch.
		 */
		public void onFailure(final Throwable error, final String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}

	}

	/**
	 * Row adapter over the list passed in. getItem and getItemId both return the position, so the
	 * click handler indexes gArrayListPurchasing itself.
	 */
	private class PurchasingListAdapter extends BaseAdapter {
		private LayoutInflater gInflater;
		private ArrayList<Purchasing> data;

		public PurchasingListAdapter(Context context, ArrayList<Purchasing> d) {
			gInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			data = d;
		}

		/**
		 * The count is the size of the list given at construction, not of a later replacement
		 * list.
		 */
		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			Purchasing purchasing = null;
			try {
				// The row reads a clone of the entry.
				purchasing = (Purchasing) data.get(position).clone();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}

			View view = convertView;
			ViewHolderPurchasingRow holder;
			// A recycled view without a holder tag is inflated afresh; the holder keeps the child
			// lookups for later reuse.
			if (convertView == null || view.getTag() == null) {

				view = gInflater.inflate(R.layout.purchasing_row_ais, parent, false);

				holder = new ViewHolderPurchasingRow();
				
				holder.tvAwardName = (TextView) view.findViewById(R.id.tvCampaignName);
				holder.tvSponsor = (TextView) view.findViewById(R.id.tvAgencyName);

				// ---------- ImageView-------------
				holder.imgAward = (ImageView) view.findViewById(R.id.imgCampaign);
				holder.tvRedeemDate = (TextView) view.findViewById(R.id.tvRedeemedTime);
				holder.LayoutExpirationDate = (RelativeLayout) view.findViewById(R.id.LayoutExpirationDate);
				holder.tvExpirationDate = (TextView) view.findViewById(R.id.tvExpirationDate);
				holder.tvLabelExpiration = (TextView) view.findViewById(R.id.tvLabelExpiration);
				holder.tvDec = (TextView) view.findViewById(R.id.tvDec);

				view.setTag(holder);
			} else {
				holder = (ViewHolderPurchasingRow) convertView.getTag();
			}

			// The font is loaded from assets on every getView call and applied to all six text
			// views.
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			holder.tvAwardName.setTypeface(font);
			holder.tvSponsor.setTypeface(font);
			holder.tvRedeemDate.setTypeface(font);
			holder.tvExpirationDate.setTypeface(font);
			holder.tvLabelExpiration.setTypeface(font);
			holder.tvDec.setTypeface(font);
			
			// Only Type 8 rows get their description and expiry chosen here. PointType "use" goes
			// through the shipped, delivered, print-voucher, expired and used cases; any other
			// point type shows the ad message or an earned-points line.
			if (purchasing.Type == 8) {
				if (purchasing.PointType.equals("use")) {
					// Shipped items hide the expiry and show the parcel number when there is one.
					if (purchasing.IsShipped) {
						holder.LayoutExpirationDate.setVisibility(View.GONE);
						holder.tvDec.setVisibility(View.VISIBLE);
						String strPurchasing_buy_dec = getString(R.string.purchasing_buy_dec_3);
						if (purchasing.ParcelNo != null && !purchasing.ParcelNo.equals("")) {
							strPurchasing_buy_dec += " " + getString(R.string.purchase_parcelno) + " "
									+ purchasing.ParcelNo;
						}
						holder.tvDec.setText(strPurchasing_buy_dec);
					} else {
						holder.tvDec.setText(getString(R.string.purchasing_use_this_shope));
						// Delivered but not shipped: the text depends on whether a shipping
						// address is known (gIsHasAddress).
						if (purchasing.Delivered) {
							holder.LayoutExpirationDate.setVisibility(View.GONE);
							if (gIsHasAddress) {
								holder.tvDec.setVisibility(View.VISIBLE);
								holder.tvDec.setText(getString(R.string.purchasing_buy_dec));
							} else {
								holder.tvDec.setText(getString(R.string.purchasing_send_by_bzbs));
							}
						} else {
							if (purchasing.IsSpecificPrintVoucher) {
								holder.LayoutExpirationDate.setVisibility(View.GONE);
								holder.tvDec.setVisibility(View.VISIBLE);
								holder.tvDec.setText(getString(R.string.purchasing_buy_dec_5));
							} else {
								// A negative ExpireIn marks an expired serial.
								if (purchasing.ExpireIn < 0) {
									holder.LayoutExpirationDate.setVisibility(View.GONE);
									holder.tvDec.setText(getString(R.string.purchasing_this_serial_is_expired));
									holder.tvDec.setVisibility(View.VISIBLE);
								} else {
									if (!purchasing.IsUsed) {
										// VoucherExpireDate is in seconds; multiplying by 1000L
										// makes the product a long millisecond value, printed as
										// dd-MM-yy.
										String dateHuman = new SimpleDateFormat("dd-MM-yy").format(new Date(purchasing.VoucherExpireDate * 1000L));
										holder.LayoutExpirationDate.setVisibility(View.VISIBLE);
										holder.tvExpirationDate.setText(dateHuman);
										holder.tvDec.setVisibility(View.VISIBLE);
									} else {
										holder.LayoutExpirationDate.setVisibility(View.GONE);
										holder.tvDec.setVisibility(View.VISIBLE);
									}
								}										
							}
						}
					}
				} else {
					// The ad message wins when present; otherwise the row shows the earned points
					// and the redeem date.
					if (purchasing.AdsMessage != null && !purchasing.AdsMessage.equals("")) {
						holder.tvDec.setText(purchasing.AdsMessage);
						holder.LayoutExpirationDate.setVisibility(View.GONE);
					} else {
						SimpleDateFormat dateformatMMDDYYYY = new SimpleDateFormat("dd-MM-yy");
						Date d = new Date(Long.valueOf(purchasing.RedeemDate) * 1000);
						holder.tvDec.setText(getString(R.string.purchase_ads_earned) + " "
								+ purchasing.PointPerUnit + " " + getString(R.string.purchase_ads_points)
								+ " " + getString(R.string.purchase_ads_on) + " "
								+ dateformatMMDDYYYY.format(d));
						holder.LayoutExpirationDate.setVisibility(View.GONE);
					}
				}
			}
			
			// Name, agency and redeem date are set for every type; a date that fails to format is
			// only logged.
			holder.tvAwardName.setText(purchasing.Name);
			holder.tvSponsor.setText(BBUtil.CtypeString(purchasing.AgencyName));
			try
			{
				CharSequence redeemDateString = AISUtil.CDateFormateRedeemAIS(purchasing.RedeemDate,getApplicationContext());
				holder.tvRedeemDate.setText(redeemDateString);
			}
			catch(Exception e)
			{
				Log.i(TAG, "Exception := "+e.toString());
			}

			// Same URL form as showDialogPurchasing, including ModifyDate.
			String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + purchasing.ID + "/picture/modifydate=" + purchasing.ModifyDate;
			mImageFetcher.loadImage(img_url, holder.imgAward, null, R.drawable.bz_image_loading_600x400, false);

			return view;
		}
	}

	/**
	 * Functions to get layout controls
	 */
	private class ViewHolderPurchasingRow {
		public TextView tvAwardName, tvSponsor, tvRedeemDate, tvExpirationDate, tvLabelExpiration, tvDec;
		public ImageView imgAward;
		public RelativeLayout LayoutExpirationDate;
	}

	/**
	 * Finishes the activity; it is public with a View parameter, the signature Android's XML
	 * onClick attribute requires.
	 */
	public void doBack(View view) {
		finish();
	}

	/**
	 * Reply handler for loadCampaign. It hides the spinner, parses a 200 reply (dropping the old
	 * list first on a first load), saves a non-empty first page as the cache, ends the refresh
	 * indicator a second later and clears gIsLoading so the next load may start.
	 */
	private class GetCampaignListener extends AsyncHttpResponseHandler {
		private boolean gIsFirstLoad = false;
		private String gCacheName = "";

		public GetCampaignListener(boolean is_first_load, String cache_name) {
			gIsFirstLoad = is_first_load;
			gCacheName = cache_name;
		}

		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "response_code=" + response_code + "" + ",response_text=" + response_text);

			runOnUiThread(new Runnable() {
				public void run() {
					// The spinner shown by loadCampaign is hidden for every reply, failures
					// included.
					ProgressBar pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
					pbLoading.setVisibility(View.GONE);
				}
			});

			// A non-200 reply is not parsed; gIsLoadingMore is cleared so a later scroll can page
			// again.
			if (response_code == 200) {
				if (gIsFirstLoad) {
					// On a first load the parsed page replaces the list instead of being appended
					// to it.
					gArrayListPurchasing = null;
				}
				ProcessJsonPurchasing(response_text);
				// Only a first page that had entries replaces the cache file. The check reads
				// gIsHasData, which ProcessJsonPurchasing has already set when this runs on the UI
				// thread.
				if (gIsHasData && gCacheName != null && !gCacheName.equals("") && gIsFirstLoad) {
					LocalFileHelper.clearCatchInSD(gCacheName, getApplicationContext());
					LocalFileHelper.saveCatchToSD(gCacheName, response_text, getApplicationContext());
				}
			} else {
				gIsLoadingMore = false;
			}

			gListAward.postDelayed(new Runnable() {
				public void run() {
					// The refresh indicator ends one second after the reply, whether or not the
					// reply succeeded.
					gListAward.onRefreshComplete();
				}
			}, 1000);
			// Cleared last, on every path, so a failed request does not block later loads.
			gIsLoading = false;
		}

		public void onFailure(final Throwable error, final String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * Reply handler for getVerify. For each listed entry not marked IsInstalledApp whose
	 * InstallPackageName is installed, it posts a verification: "manual" types to
	 * campaign/{ID}/verify with the token, others to main/log_verify with an encoded payload. Each
	 * POST uses VerifySubmitListener(true), which leaves gDialog alone.
	 */
	class GetVerifyListener extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "(GetHistoryListener|onComplete)response={" + response_code + "}:" + response_text);
			if (response_code == 200) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// The body is a JSON array of redeem entries; one bad entry aborts the
							// rest of the loop through the catch.
							JSONArray jsonRoot = new JSONArray(response_text);
							int len = jsonRoot.length();
							for (int i = 0; i < len; i++) {
								JSONObject json_history = jsonRoot.getJSONObject(i);
								Purchasing purchasing = new Purchasing(json_history);
								if (!purchasing.IsInstalledApp) {
									boolean hasApp = false;
									if (purchasing.InstallPackageName != null && !purchasing.InstallPackageName.equals("")) {
										hasApp = appInstalledOrNot(purchasing.InstallPackageName);
									} else {
										hasApp = false;
									}
									if (hasApp) {
										String url = "";
										RequestParams params = new RequestParams();
										// This comparison is case-sensitive, unlike the
										// lower-cased check in the no-code dialog.
										if (purchasing.VerifyTypeAndroid.equals("manual")) {
											url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + purchasing.ID
													+ "/verify?token="
													+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
										} else {
											// The payload is a small JSON object with campaign_id
											// and token, built by string concatenation.
											String valueJson = "{" + "\"campaign_id\":" + purchasing.ID + "," + "\"token\":" + "\""
													+ UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "\"" + "}";

											String base64 = "";
											try {
												// The payload's UTF-8 bytes are Base64-encoded with
												// the DEFAULT flags.
												byte[] data = valueJson.toString().trim().getBytes("UTF-8");
												base64 = Base64.encodeToString(data, Base64.DEFAULT);
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}

											// the last 5 characters are moved to the front
											String token_5_digit_last = base64.substring((base64.length() - 5), base64.length());
											String token_cut_1_digit_and_5_digit_last = base64.substring(0, (base64.length() - 5));
											String encryptValue = token_5_digit_last + token_cut_1_digit_and_5_digit_last;

											url = AppSetting.API_URL_BUZZEBEES + "api/main/log_verify";
											Log.i(TAG, "verify url=" + url);

											// Spaces are removed and the ends trimmed before the
											// value is sent as the "encrypt" form field.
											params.put("encrypt", encryptValue.toString().trim().replace(" ", ""));

										}
										BuzzbeesRestClient.post(url, params, new VerifySubmitListener(true));

									}
								}
							}
						} catch (JSONException e) {
							Log.i(TAG, "(JSONException|GetHistoryListener|onComplete|1): Error " + e.getMessage());
						}
					}
				});
			} else {
				// Any non-200 code, a forwarded failure included, shows a toast.
				showToast("Can't get history!");
			}
		}

		@Override
		public void onFailure(final Throwable error, final String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * Runs on every resume when a token is stored, asking the redeem API for entries in
	 * "uninstall" mode; a null or empty token skips the request.
	 */
	private void getVerify() {
		String strTokenBuzzeBees = UserLogin.GetTokenBuzzeBees(getApplicationContext());
		if (strTokenBuzzeBees != null && !strTokenBuzzeBees.equals("")) {
			String url = AppSetting.API_URL_BUZZEBEES + "api/redeem?token=" + strTokenBuzzeBees + "&mode=uninstall&format=json&type=list2";
			Log.i(TAG, "url=" + hideToken(url));
			BuzzbeesRestClient.get(url, null, new GetVerifyListener());
		}
	}

	// Masks the token query value so it is not written to the log.
	private static String hideToken(String url) {
		// Example: "api/redeem?token=abc&mode=all" is logged as "api/redeem?token=***&mode=all".
		return url.replaceAll("token=[^&]*", "token=***");
	}

	/**
	 * Counts a package as installed when PackageManager returns its info; NameNotFoundException
	 * means it is not installed.
	 */
	private boolean appInstalledOrNot(String uri) {
		Log.i("OAT", "appInstalledOrNot= " + uri);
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

	/**
	 * Reply handler for verification POSTs. With isLoop false a progress dialog was opened for
	 * this request and is dismissed here; true leaves gDialog alone. On 200 it reads points from
	 * the "buzzebees" object, calls playPointsAndBadge and reloads page one; otherwise it toasts
	 * the server's error message.
	 */
	public class VerifySubmitListener extends AsyncHttpResponseHandler {
		boolean isLoop=false;
		
		public VerifySubmitListener(boolean isLoop) {
			this.isLoop = isLoop;
		}
		
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "(PostSubmitListener|onComplete)response={" + response_code + "}:" + response_text);
			
			if ((gDialog!=null) && (isLoop==false)) {
				gDialog.dismiss();
			}
			
			runOnUiThread(new Runnable() {
				public void run() {
					if (response_code==200) {
						try {
							// The "buzzebees" object and its points value are read; a missing
							// object goes to the catch.
							JSONObject json_verify = new JSONObject(response_text);

							JSONObject json_buzzebees = json_verify.getJSONObject("buzzebees");
							JsonUtil.getInt(json_buzzebees, "points");
							playPointsAndBadge();
						} catch (Exception e) {
							Log.e("OAT", "ERRor= " + e);
						}
						// The reload runs for any 200 reply, even when the points JSON fails to
						// parse, and goes through loadCampaign's one-request-at-a-time check.
						loadCampaign(true);
					} else {
						try {
							JSONObject json = new JSONObject(response_text);
							JSONObject json_error = json.getJSONObject("error");
							String msg = JsonUtil.getString(json_error, "message");
							// An error body that is not JSON, such as a forwarded failure's
							// content, is only printed.
							showToast(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		/**
		 * Failures are forwarded as code -500 and take the error-message branch.
		 */
		public void onFailure(final Throwable error, final String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	private void playPoint(int points) {
	}

	private void playPointsAndBadge() {
	}
}
