/*
 * Shows a paged, pull-to-refresh list of reward campaigns for one market tab, fetched as JSON from
 * the campaign API and drawn by an inner BaseAdapter. On a fresh start, a delayed task first shows
 * any cached JSON for the tab and then requests page one. Scrolling to the bottom requests the
 * next page, with gSumListPerPage as the skip offset. Each HTTP reply passes through
 * GetCampaignListener into ProcessJsonCampaignTask, which parses off the UI thread and then, on
 * the UI thread, merges rows into gCampaignViews and rebuilds the adapter. gIsLoadingMore allows
 * only one request at a time, and the scroll listener also slides a buy-points banner in or out.
 * Filters, paging and scroll state are saved in the instance bundle and read back in
 * onActivityCreated.
 */
package com.ic.bzbs.aisprivilege.fragments.fragment.bzbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.facebook.android.PostEvents;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import ic.buzzebeeslib.activity.CampaignDetailAdActivity;
import ic.buzzebeeslib.control.PullToRefreshListView;
import com.ic.bzbs.aisprivilege.helper.LocalFileHelper;
import ic.buzzebeeslib.util.BBUtil;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketPlacePullToRefreshBzBs extends Fragment {

	// @formatter:off
	/**
	 * Life Cycle :
	 * 
	 * 1.public void onAttach(Activity activity) {
	 * 2.public void onCreate(Bundle savedInstanceState) {
	 * 3.public View onCreateView(LayoutInflater inflater,
	 *  ViewGroup container, Bundle savedInstanceState) {
	 * 4.public void onActivityCreated(Bundle savedInstanceState) {
	 * 5.public void onStart() {
	 * 6.public void onResume() {
	 * 
	 * ใน onResume:
	 *   1.เรียก mImageFetcher.setExitTasksEarly(false);
	 *   2.เรียก AppEventsLogger.activateApp(context, "key");
	 * */
	// @formatter:on

	// Facebook app id sent to the events logger and the campaign API
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	// Log Cats
	private final String LOGCAT = "buzzebees.marketlist.fragment";
	private final String LOGCATLC = "buzzebees.marketlist.fragment.lc";

	/**
	 * Campaigns shown in the list. It is null between a reset and the next parsed reply, and once
	 * built it is the same list object the adapter reads from.
	 */
	private ArrayList<CampaignView> gCampaignViews = new ArrayList<CampaignView>();
	private String TAG = MarketPlacePullToRefreshBzBs.class.getName();
	/**
	 * Filter values come from the fragment arguments in onCreate; an empty string leaves that
	 * filter out of the request URL.
	 */
	private String gCurrentFilterTextSearch = "";
	private String gCurrentFilterCategory = "";
	/**
	 * Minimum points filter: -1 leaves it out, while 0 or more is sent, so 0 becomes
	 * "&min_point=0".
	 */
	private long gCurrentFilterPoints = -1;
	private String gCurrentFilterCenter = "";
	/**
	 * Mode sent as "mode" in the request; each doFilter method overwrites it (for example with
	 * "deal") before reloading.
	 */
	private String gCurrentFilterMode = "";
	private String gCurrentFilterSponsor = "";
	private String gCurrentFilterPlace = "";

	protected ListView gListNearBy;
	/**
	 * Pull-to-refresh list. Its click positions are one ahead of the adapter positions, as the
	 * click listener shows.
	 */
	private PullToRefreshListView gListAward;
	private MarketPlace3Adapter gAdapter;
	/**
	 * Footer row shown while more pages may follow; ProcessJsonCampaignTask adds, removes or hides
	 * it according to the size of each page.
	 */
	private View footerListView;
	/**
	 * Root view returned by onCreateView and dropped in onDestroyView.
	 */
	private View mLeak;
	/**
	 * Created in onCreate and used to run work on the UI thread from callbacks; set to null in
	 * onDestroy.
	 */
	private Handler mHandler;
	/**
	 * Request code for both detail screens; a RESULT_OK answer with this code redraws the rows.
	 */
	private int RC_MARKET_DETAIL = 10;
	/**
	 * Set to true when loadCampaign sends a request and cleared when a parsed network reply is
	 * applied or a request fails; while it is true, further loads are refused.
	 */
	private boolean gIsLoadingMore = false;
	/**
	 * Becomes false after a page comes back empty, which stops scroll-triggered loading until a
	 * later load returns rows.
	 */
	private boolean gIsHasData = true;
	/**
	 * Page size. A full page of 25 keeps the footer, and each page with rows moves the skip offset
	 * by 25.
	 */
	private final int gListPerPage = 25;
	/**
	 * Skip offset sent as "$skip": 0 for page one, 25 after the first page with rows, 50 after the
	 * second.
	 */
	private int gSumListPerPage = 0;
	/**
	 * List scroll state captured while scrolling and replayed after each adapter rebuild, so the
	 * list does not jump back to the top.
	 */
	private Parcelable mListState = null;
	private static final String LIST_STATE_KEY = "listState";
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_POSITION_KEY = "itemPosition";
	/**
	 * mListPosition is the first visible row; mItemPosition is that row's top offset in pixels.
	 * Both are passed to setSelectionFromTop.
	 */
	private int mListPosition = 0;
	private int mItemPosition = 0;
	/**
	 * Tab this list serves: 1 to 4 map to the cache names and doFilter methods below, and any
	 * other value loads with the passed filters and no cache.
	 */
	private int gTabState;
	/**
	 * Progress dialog opened by the doFilter methods and dismissed when a network reply is
	 * processed.
	 */
	private ProgressDialog gDialog;
	private RelativeLayout gLayoutBuyPoint;
	// Last time the buy-point banner was animated in or out
	private long gLastTimeShowBuyPoint = 0;
	/**
	 * Screen size in pixels, read in onCreate to pick the image fetch size.
	 */
	private int gScreenHeight;
	private int gScreenWidth;
	/**
	 * gRunnable does the load-more work, gRunnable1 the delayed first load and gRunnable3 the
	 * delayed end of a refresh; the last two are removed in onDestroyView.
	 */
	private Runnable gRunnable;
	private Runnable gRunnable1;
	private Runnable gRunnable2;
	private Runnable gRunnable3;
	/**
	 * Set in onDestroyView so that delayed runnables still queued on the list do nothing once the
	 * view is gone.
	 */
	private boolean booleanCancelRunnable;
	// API level ของเครื่องที่รันอยู่
	private int gSDK_INT = 0;

	// ImageFetcher loads campaign images from their URLs
	private ImageFetcher mImageFetcher;
	/**
	 * Folder name for the disk image cache built in onCreate.
	 */
	private static final String IMAGE_CACHE_DIR = "cache_market";
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "public void onAttach(Activity activity) {");
		Log.d(LOGCATLC, "<!---------------------------------------");
		Log.d(LOGCATLC, "1.public void onAttach(Activity activity) {");
		
		if (activity != null) {
			Log.d(LOGCATLC, "  activity = " + activity.getClass().getName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "public void onCreate(Bundle savedInstanceState) {");
		Log.d(LOGCATLC, "2.public void onCreate(Bundle savedInstanceState) {");
		
		if (savedInstanceState != null) {
			Log.d(LOGCATLC, "  savedInstanceState != null");
		} else {
			Log.d(LOGCATLC, "  savedInstanceState == null");
		}

		// A retained instance survives configuration changes, so fields such as gCampaignViews and
		// mImageFetcher are kept across a rotation and onCreate does not run again for it.
		setRetainInstance(true);
		booleanCancelRunnable = false;
		mHandler = new Handler();

		//รับค่า TabState 
		gTabState = getArguments().getInt("TabState");
		// getArguments() must be non-null. A missing string key yields null, and loadCampaign
		// calls equals on most of these values.
		gCurrentFilterTextSearch = getArguments().getString("TextSearch");
		gCurrentFilterCategory = getArguments().getString("Filter_category_id");
		gCurrentFilterPoints = getArguments().getLong("Filter_points");
		gCurrentFilterCenter = getArguments().getString("Filter_center");
		gCurrentFilterMode = getArguments().getString("Filter_mode");
		gCurrentFilterSponsor = getArguments().getString("Filter_sponsor");
		gCurrentFilterPlace = getArguments().getString("Filter_location");

		LanguageSetting.SetLanguage(getActivity().getApplicationContext());

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this.getActivity().getApplicationContext(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

		final DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		gScreenHeight = displayMetrics.heightPixels;
		gScreenWidth = displayMetrics.widthPixels;

		// Images are fetched at half of the longest screen side
		int longest = (gScreenWidth > gScreenHeight ? gScreenWidth : gScreenHeight) / 2;
		// Example: on a 1080 x 1920 screen, longest is 1920 / 2 = 960, and the fetcher is built
		// with that size.
		mImageFetcher = new ImageFetcher(getActivity().getApplicationContext(), longest);
		// Small screens get a different loading drawable. A screen of undefined size matches no
		// branch, and the fetcher keeps its default.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			mImageFetcher.setLoadingImage(R.drawable.icon_loading_v2);
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			mImageFetcher.setLoadingImage(R.drawable.icon_loading_v2);
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			mImageFetcher.setLoadingImage(R.drawable.icon_loading_v2);
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			mImageFetcher.setLoadingImage(R.drawable.icon_loading);
		}

		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		Log.i(TAG, "public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {");
		Log.d(LOGCATLC, "3.public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {");

		if (savedInstanceState != null) {
			Log.d(LOGCATLC, "  savedInstanceState != null");
		} else {
			Log.d(LOGCATLC, "  savedInstanceState == null");
		}
	
		// Inflated without attaching to the container, because the framework adds the returned
		// view itself.
		mLeak = inflater.inflate(R.layout.market_place_3_fragment_list, container, false);
		gListAward = (PullToRefreshListView) mLeak.findViewById(R.id.pull_refresh_list);
		gLayoutBuyPoint = (RelativeLayout) mLeak.findViewById(R.id.layoutBuyPoint);
		// The footer is inflated with no parent and added before any adapter is set. The count
		// check prevents a second copy, and any error from adding it is ignored.
		footerListView = getActivity().getLayoutInflater().inflate(R.layout.wall_list_footer, null);

		// Loading footer
		try {
			if (gListAward.getFooterViewsCount() == 0) {
				gListAward.addFooterView(footerListView);
			}
		} catch (Exception ex) {
		}

		gListAward.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.i(LOGCAT, "gListAward:onRefresh");
				// Pull gesture: drops the offset, list and adapter, then reloads page one with the
				// current filters. GetCampaignListener ends the refresh animation when the reply
				// arrives.
				gSumListPerPage = 0;
				gCampaignViews = null;
				gAdapter = null;
				loadCampaign(true, gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace);

			}

		});

		gListAward.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Determine If need to display Buy Point?
				if (getActivity() != null) {
					// Get Points of account
					long lgPoints = UserLogin.GetPoints(getActivity());

					// The banner applies only while an activity is attached; the account's points
					// and redeem flag are read again on every scroll event.
					boolean IsCanRedeem = false;
					if (UserLogin.GetCanRedeem(getActivity().getApplicationContext())) {
						IsCanRedeem = true;
					}

					// The banner is used only when the account has 1000 points or fewer and can
					// redeem; otherwise it is hidden at once. Changes happen at most once per 2000
					// ms, tracked by gLastTimeShowBuyPoint.
					if (lgPoints <= 1000 && IsCanRedeem) {
						if (gLayoutBuyPoint != null) {
							Date date = new Date();
							if (date.getTime() > (gLastTimeShowBuyPoint + 2000)) {
								// Near the top (first visible row 0 to 2) a hidden banner slides
								// in; further down, a visible one slides out. Example: scrolling
								// to row 3 more than 2000 ms after the last change hides it.
								if (firstVisibleItem <= 2) {
									if (gLayoutBuyPoint.getVisibility() == View.GONE) {
										Animation inFromTop = inFromTopAnimation();
										inFromTop.setFillEnabled(true);
										inFromTop.setFillAfter(true);
										// 500 ms replaces the 1000 ms set in inFromTopAnimation,
										// and fillAfter keeps the banner at its end position.
										inFromTop.setDuration(500);
										gLayoutBuyPoint.startAnimation(inFromTop);
										inFromTop.setAnimationListener(new Animation.AnimationListener() {

											@Override
											public void onAnimationEnd(Animation arg0) {
											}

											@Override
											public void onAnimationRepeat(Animation arg0) {
											}

											@Override
											public void onAnimationStart(Animation arg0) {
												// Made visible when the slide starts, so the banner
												// is seen moving in from above.
												getActivity().runOnUiThread(new Runnable() {

													public void run() {
														gLayoutBuyPoint.setVisibility(View.VISIBLE);
													}
												});
											}
										});
										// The timestamp is taken only when an animation actually
										// starts, so the 2000 ms wait counts from the last real
										// change.
										gLastTimeShowBuyPoint = date.getTime();
									}
								} else {
									if (gLayoutBuyPoint.getVisibility() == View.VISIBLE) {
										Animation outToTop = outToTopAnimation();
										outToTop.setFillEnabled(true);
										outToTop.setFillAfter(true);
										outToTop.setDuration(500);
										gLayoutBuyPoint.startAnimation(outToTop);
										outToTop.setAnimationListener(new Animation.AnimationListener() {

											@Override
											public void onAnimationEnd(Animation arg0) {
												// Hidden only after the slide ends, so it stays
												// visible while it moves out.
												getActivity().runOnUiThread(new Runnable() {

													public void run() {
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
										gLastTimeShowBuyPoint = date.getTime();
									}
								}

							}
						}
					} else {
						gLayoutBuyPoint.setVisibility(View.GONE);
					}
				}

				// Paging and scroll-state capture are skipped while no campaigns are loaded.
				if (gCampaignViews == null || !(gCampaignViews.size() > 0)) {
				} else {
					// Load-more fires when the list is longer than one page and the last visible
					// row is the last row; totalItemCount includes any header and footer rows.
					// Example: first visible 18 with 8 visible gives lastInScreen 26, which equals
					// a total of 26, so the next page is requested.
					int lastInScreen = firstVisibleItem + visibleItemCount;
					if (totalItemCount > gListPerPage) {

						if (lastInScreen == totalItemCount) {

							// gIsHasData stops paging after an empty page, and gIsLoadingMore
							// stops a second request while one is pending.
							if ((!gIsLoadingMore) && gIsHasData) {
								try {
									gRunnable = new Runnable() {

										@Override
										public void run() {
											Log.i(LOGCAT, "gListAward:onScroll");
											loadCampaign(false, gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace);
										}
									};
									// loadCampaign runs here on the UI thread, so gIsLoadingMore
									// is set before the next scroll event; it builds the URL
									// and hands it to the asynchronous REST client.
									gRunnable.run();
									
									if (gListAward.getFooterViewsCount() == 0) {
										footerListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
									}
									
								} catch (Exception ex) {
									Log.i("buzzebees.markets", "Error While Load More Wall Stream...:" + ex.getMessage());
								}
							}
						}

					}

					// The scroll position is captured on each scroll so the rebuild in
					// ProcessJsonCampaignTask can restore it.
					mListState = gListAward.onSaveInstanceState();
					mListPosition = gListAward.getFirstVisiblePosition();
					View itemView = gListAward.getChildAt(0);
					// Top pixel offset of the first visible child, or 0 when no child is laid out
					// yet.
					mItemPosition = itemView == null ? 0 : itemView.getTop();
				}
			}
		});

		gListAward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					try {

						// Subtracting one maps the clicked list row to the adapter, so row 1 opens
						// campaign 0. getItem returns null on an empty list, and then the click
						// does nothing.
						CampaignView campaign1 = gAdapter.getItem(position - 1);
						if (campaign1 != null) {
							
							// Ad campaigns (type 5 and 6) open their own detail screen
							if (campaign1.Type.equals("5") || campaign1.Type.equals("6")) {
								
								Intent intent = new Intent(getActivity().getApplicationContext(), CampaignDetailAdActivity.class);
								intent.putExtra("campaign", campaign1);
								// Both detail screens are opened for a result so onActivityResult
								// can redraw the rows.
								startActivityForResult(intent, RC_MARKET_DETAIL);
								
							} else {
								
								Intent intent = new Intent(getActivity().getApplicationContext(), CampaignDetailBzBsActivity.class);
								intent.putExtra("campaign", campaign1);
								startActivityForResult(intent, RC_MARKET_DETAIL);	
							}	
						}
					} catch (Exception ex) {
						// Any failure here, such as a row outside the data, is shown as a toast
						// instead of being thrown.
						showToast("ex " + ex.toString());
					}
				}
			}
		});
		// End setOnItemClickListener

		// First load: show cached campaigns, then load from the server
		gListAward.postDelayed(gRunnable1 = new Runnable() {

			@Override
			public void run() {

				// Runs 100 ms after the view is created, and only on a fresh start: after a
				// restore the bundle is non-null and nothing is loaded here. The adapter is
				// cleared through mHandler, so that happens after this runnable returns.
				if (!booleanCancelRunnable && savedInstanceState == null) {
					gSumListPerPage = 0;
					gCampaignViews = null;
					mHandler.post(new Runnable() {
						public void run() {
							gAdapter = null;
						}
					});

					// Tabs 1 to 4 first show their cached JSON through a cache-mode task that only
					// replaces the list. They then call their doFilter method, which shows a
					// progress dialog and requests page one. An empty cache goes straight to the
					// request.
					String cache_name = getCache_name();
					if (gTabState == 1) {
						if (cache_name != null && !cache_name.equals("")) {
							String catch_market = LocalFileHelper.readCatchFromSD(cache_name);
							Log.i(TAG, "catch_market " + catch_market);
							if (!catch_market.equals("")) {
								ProcessJsonCampaignTask task = new ProcessJsonCampaignTask(catch_market, true, true);
								task.execute("catch_campaign");
								doFilterFree();
							} else {
								doFilterFree();
							}
						} else {
							doFilterFree();
						}
					} else if (gTabState == 2) {
						if (cache_name != null && !cache_name.equals("")) {
							String catch_market = LocalFileHelper.readCatchFromSD(cache_name);
							Log.i(TAG, "catch_market " + catch_market);
							if (!catch_market.equals("")) {
								ProcessJsonCampaignTask task = new ProcessJsonCampaignTask(catch_market, true, true);
								task.execute("catch_campaign");
								doFilterDraw();
							} else {
								doFilterDraw();
							}
						} else {
							doFilterDraw();
						}

					} else if (gTabState == 3) {
						if (cache_name != null && !cache_name.equals("")) {
							String catch_market = LocalFileHelper.readCatchFromSD(cache_name);
							Log.i(TAG, "catch_market " + catch_market);
							if (!catch_market.equals("")) {
								ProcessJsonCampaignTask task = new ProcessJsonCampaignTask(catch_market, true, true);
								task.execute("catch_campaign");
								doFilterDeal();
							} else {
								doFilterDeal();
							}
						} else {
							doFilterDeal();
						}

					} else if (gTabState == 4) {
						if (cache_name != null && !cache_name.equals("")) {
							String catch_market = LocalFileHelper.readCatchFromSD(cache_name);
							Log.i(TAG, "catch_market " + catch_market);
							if (!catch_market.equals("")) {
								ProcessJsonCampaignTask task = new ProcessJsonCampaignTask(catch_market, true, true);
								task.execute("catch_campaign");
								doFilterAll();
							} else {
								doFilterAll();
							}
						} else {
							doFilterAll();
						}

					} else {
						// Any other tab has no cache name and no fixed mode, so it loads page one
						// with the filters taken from the arguments.
						loadCampaign(true, gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace);
					}
				
					Log.i(LOGCAT, "gTabState " + gTabState);
				}

			}
		}, 100L);

		gLayoutBuyPoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the buy-points page in an external viewer, with the special token appended
				// as a query parameter.
				String url = AppSetting.API_URL_BUZZEBEES + "payment/buypoint.aspx?token=" + UserLogin.GetTokenBuzzeBeesSpecial(getActivity().getApplicationContext());
				Intent buyPoint = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(buyPoint);
			}
		});
		return mLeak;
	}// End [onCreateView]

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "public void onActivityCreated(Bundle savedInstanceState) {");
		Log.d(LOGCATLC, "4.public void onActivityCreated(Bundle savedInstanceState) {");
		if (savedInstanceState != null) {
			Log.d(LOGCATLC, "  savedInstanceState != null");
		} else {
			Log.d(LOGCATLC, "  savedInstanceState == null");
		}
		// Filters, paging, list contents and scroll state are read back only when a bundle exists.
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
			if (gCampaignViews != null && gCampaignViews.size() > 0 && getActivity() != null) {
				gAdapter = new MarketPlace3Adapter(getActivity(), gCampaignViews);
				gListAward.setAdapter(gAdapter);
				gListAward.setSelectionFromTop(mListPosition, mItemPosition);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "public void onStart() {");
		Log.d(LOGCATLC, "5.public void onStart() {");
	}

	@Override
	public void onResume() {

		super.onResume();
		Log.i(TAG, "public void onResume() {");
		Log.d(LOGCATLC, "6.public void onResume() {");

		// Lets image loads run again after onPause stopped them.
		mImageFetcher.setExitTasksEarly(false);
		gSDK_INT = android.os.Build.VERSION.SDK_INT;

		// Facebook
		AppEventsLogger.activateApp(this.getActivity().getApplicationContext(), FACEBOOK_APP_ID);
		// End Facebook
	}

	@Override
	public void onPause() {

		super.onPause();
		Log.i(TAG, "public void onPause() {");
		Log.d(LOGCATLC, "7.public void onPause() {");

		// Stop the background bitmap work while paused
		mImageFetcher.setExitTasksEarly(true);
		// Pending image cache data is flushed while the fragment is paused; onDestroy closes the
		// cache.
		mImageFetcher.flushCache();

		// Facebook
		PostEvents.clearPostListener();
		// End Facebook
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "public void onStop() {");
		Log.d(LOGCATLC, "8.public void onStop() {");
	}

	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		Log.i(TAG, "public void onDestroyView() {");

		// Set before the callbacks are removed, so any runnable that still runs does no work on
		// the torn-down view.
		booleanCancelRunnable = true;
		
		gListAward.removeCallbacks(gRunnable1);
		gListAward.removeCallbacks(gRunnable2);
		gListAward.removeCallbacks(gRunnable3);
		
		Log.d(LOGCATLC, "9.public void onDestroyView() {");
		
		if (getActivity() != null) {
			OnDestroyView.unbindReferences(this, R.id.layout_main);
		}

		Log.i(LOGCAT, "onDestroyView");
		mLeak = null;
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		Log.i(TAG, "public void onDestroy() {");
		Log.d(LOGCATLC, "10.public void onDestroy() {");
		Log.i(LOGCAT, "onDestroy");
		// Cancels outstanding HTTP requests for this activity before the image cache is closed.
		BuzzbeesRestClient.cancelRequests(getActivity(), true);
		mImageFetcher.closeCache();

		// Fields return to their starting values: no filters, -1 points, offset 0, no load pending
		// and more data expected.
		gAdapter = null;
		gCampaignViews = new ArrayList<CampaignView>();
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
		Log.i(TAG, "public void onDetach() {");
		Log.d(LOGCATLC, "11.public void onDetach() {");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.i(TAG, "public void onSaveInstanceState(Bundle savedInstanceState) {");
		Log.d(LOGCATLC, "public void onSaveInstanceState(Bundle savedInstanceState) {");
		if (savedInstanceState != null) {
			Log.d(LOGCATLC, "  savedInstanceState != null");
		} else {
			Log.d(LOGCATLC, "  savedInstanceState == null");
		}
		// The marker key tells restoreInstanceState that the bundle came from here. The campaign
		// list is stored as a Serializable.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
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

		// Scroll state is read from the list if it still exists; any failure leaves those keys out
		// and is ignored.
		try {
			mListState = gListAward.onSaveInstanceState();
			savedInstanceState.putParcelable(LIST_STATE_KEY, mListState);
			mListPosition = gListAward.getFirstVisiblePosition();
			savedInstanceState.putInt(LIST_POSITION_KEY, mListPosition);
			View itemView = gListAward.getChildAt(0);
			mItemPosition = itemView == null ? 0 : itemView.getTop();
			savedInstanceState.putInt(ITEM_POSITION_KEY, mItemPosition);
		} catch (Exception ex) {
		}
	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "private void restoreInstanceState(Bundle savedInstanceState) {");
		Log.d(LOGCATLC, "private void restoreInstanceState(Bundle savedInstanceState) {");
		if (savedInstanceState != null) {
			Log.d(LOGCATLC, "  savedInstanceState != null");
		} else {
			Log.d(LOGCATLC, "  savedInstanceState == null");
		}
		// Without the marker nothing is read, so the defaults and argument values stay in place.
		if (savedInstanceState.containsKey("onSaveInstanceState")) {
			gCampaignViews = (ArrayList<CampaignView>) savedInstanceState.getSerializable("gCampaignViews");
			gCurrentFilterTextSearch = savedInstanceState.getString("gCurrentFilterTextSearch");
			gCurrentFilterCategory = savedInstanceState.getString("gCurrentFilterCategory");
			gCurrentFilterPoints = savedInstanceState.getLong("gCurrentFilterPoints");
			gCurrentFilterCenter = savedInstanceState.getString("gCurrentFilterCenter");
			gCurrentFilterMode = savedInstanceState.getString("gCurrentFilterMode");
			gCurrentFilterSponsor = savedInstanceState.getString("gCurrentFilterSponsor");
			gCurrentFilterPlace = savedInstanceState.getString("gCurrentFilterPlace");
			// A pending request is not carried over in the bundle, so no load is pending here.
			gIsLoadingMore = false;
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "public void onActivityResult(int requestCode, int resultCode, Intent i) {");
		// A detail screen that returns RESULT_OK causes the existing rows to be redrawn; no reload
		// is made.
		if (resultCode == Activity.RESULT_OK && requestCode == RC_MARKET_DETAIL) {
			if (gAdapter != null) {
				gAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns null for tabs other than 1 to 4, which turns off both reading and writing of the
	 * cache for that list.
	 */
	private String getCache_name() {
		// Free, Draw, Deal, All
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
	 * Builds the campaign list URL from the token, locale and each filter that is set, then sends
	 * it with a GetCampaignListener. It does nothing without an activity or while another load is
	 * pending, so overlapping triggers are dropped.
	 */
	private void loadCampaign(boolean is_first_load, String TextSearch,
			String filter_category_id, long filter_points, String filter_center, 
			String filter_mode, String filter_sponsor, String filter_location) {
		
		if (getActivity() != null) {
			if (gIsLoadingMore) { // บอกว่ากำลัง Load 
				Log.i(LOGCAT, "loadCampaign --> can not load, because the current loading is not finish...");
			} else {
				// A first load always starts from offset 0.
				if (is_first_load) {
					gSumListPerPage = 0;
				}
				Log.i(LOGCAT, "loadCampaign : gTabState" + gTabState + " gCurrentFilterMode:" + gCurrentFilterMode);
				String url = AppSetting.API_URL_BUZZEBEES + "api/campaign?token="
						+ UserLogin.GetTokenBuzzeBees(getActivity().getApplicationContext()) + "&sponsorId=0&format=json&type=list2";
				url += "&device_app_id=" + FACEBOOK_APP_ID + "&device_locale="
						+  UserLogin.GetLocale(getActivity().getApplicationContext());	
				// Only an unfiltered first page is written to the cache
				boolean isAll = true;
				// Mode alone does not turn off caching, so a tab's unfiltered first page is still
				// cached.
				if (!filter_mode.equals("")) {
					url += "&mode=" + filter_mode;
				}
				if (!TextSearch.equals("")) {
					url += "&q=" + Uri.encode(TextSearch);
					isAll = false;
				}
				if (!filter_category_id.equals("")) {
					url += "&cat=" + filter_category_id;
					isAll = false;
				}
				// Example: a points value of 500 appends "&min_point=500" and marks the request as
				// filtered.
				if (filter_points >= 0) {
					url += "&min_point=" + filter_points;
					isAll = false;
				}
				if (!filter_center.equals(""))  {
					url += "&center=" + filter_center;
					isAll = false;
				}
				if (!filter_sponsor.equals("")) {
					url += "&mode=" + filter_sponsor;
					isAll = false;
				}
				// Location is the only filter checked for null here; the others must be non-null
				// strings.
				if (filter_location != null && !filter_location.equals("")) {
					url += "&location=" + filter_location;
					isAll = false;
				}
				// Later pages never overwrite the cache, because their offset is above 0.
				if (gSumListPerPage > 0) {
					isAll = false;
				}
				// Set before sending and cleared when ProcessJsonCampaignTask applies the parsed
				// reply, or when GetCampaignListener gets a failed reply.
				gIsLoadingMore = true;
				url += "&$skip=" + gSumListPerPage;
				// The token value is masked before the URL is logged.
				Log.i(LOGCAT, "url " + url.replaceFirst("token=[^&]*", "token=***"));
				BuzzbeesRestClient.get(url, null, new GetCampaignListener(is_first_load, isAll));
			}
		}

	}

	/**
	 * Reloads page one and ends the pull indicator 1000 ms later, unless the view has been
	 * destroyed by then.
	 */
	public void doRefresh() {
		Log.i(LOGCAT, "doRefresh");
		loadCampaign(true, gCurrentFilterTextSearch, gCurrentFilterCategory, gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace);
		gListAward.postDelayed(gRunnable3 = new Runnable() {

			@Override
			public void run() {
				if (!booleanCancelRunnable) {
					gListAward.onRefreshComplete();
				}
			}
		}, 1000L);
	}

	/**
	 * Posts through mHandler so it can be called from any thread. The activity is checked again
	 * inside the runnable because it may be gone by the time it runs.
	 */
	public void showToast(final String msg) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			mHandler.post(new Runnable() {
				public void run() {
					if (getActivity() != null) {
						Toast toast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			});
		}
	}

	// [Activity] TabState click Free
	public void doFilterFree() {

		// Each doFilter method sets its tab mode, resets the offset, list and adapter, shows a
		// cancelable progress dialog and loads page one. These methods need an attached activity;
		// only doFilterAll checks for one.
		Log.i(LOGCAT, "before reset data ");

		gCurrentFilterMode = "free_ads";
		gSumListPerPage = 0;
		gCampaignViews = null;
		gAdapter = null;
		LanguageSetting.SetLanguage(getActivity().getApplicationContext());
		gDialog = ProgressDialog.show(getActivity(), "",
				getString(R.string.please_wait), true, true);
		loadCampaign(true, gCurrentFilterTextSearch, gCurrentFilterCategory,
				gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode,
				gCurrentFilterSponsor, gCurrentFilterPlace);

		// The footer's content is made visible only when no footer view is attached to the list.
		if (gListAward.getFooterViewsCount() == 0) {
			footerListView.findViewById(R.id.layoutRoot).setVisibility(
					View.VISIBLE);
		}

	}

	// [Activity] TabState click Draw
	public void doFilterDraw() {

		gCurrentFilterMode = "draw";
		gSumListPerPage = 0;
		gCampaignViews = null;
		gAdapter = null;
		LanguageSetting.SetLanguage(getActivity().getApplicationContext());
		gDialog = ProgressDialog.show(getActivity(), "",
				getString(R.string.please_wait), true, true);
		loadCampaign(true, gCurrentFilterTextSearch, gCurrentFilterCategory,
				gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode,
				gCurrentFilterSponsor, gCurrentFilterPlace);

		if (gListAward.getFooterViewsCount() == 0) {
			footerListView.findViewById(R.id.layoutRoot).setVisibility(
					View.VISIBLE);
		}

	}

	// [Activity] TabState click Deal
	public void doFilterDeal() {
		gCurrentFilterMode = "deal";
		gSumListPerPage = 0;
		gCampaignViews = null;
		gAdapter = null;
		LanguageSetting.SetLanguage(getActivity().getApplicationContext());
		gDialog = ProgressDialog.show(getActivity(), "",
				getString(R.string.please_wait), true, true);
		Log.i(LOGCAT, "doFilterDeal");
		loadCampaign(true, gCurrentFilterTextSearch, gCurrentFilterCategory,
				gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode,
				gCurrentFilterSponsor, gCurrentFilterPlace);
		
		if (gListAward.getFooterViewsCount() == 0) {
			footerListView.findViewById(R.id.layoutRoot).setVisibility(
					View.VISIBLE);
		}
	}

	// [Activity] TabState click All
	public void doFilterAll() {
		if (getActivity() != null) {
			
			gCurrentFilterMode = "all";
			gSumListPerPage = 0;
			gCampaignViews = null;
			gAdapter = null;

			LanguageSetting.SetLanguage(getActivity().getApplicationContext());
			gDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.please_wait), true, true);
			Log.i(LOGCAT, "doFilterAll |gCurrentFilterTextSearch "
					+ gCurrentFilterTextSearch);
			loadCampaign(true, gCurrentFilterTextSearch, gCurrentFilterCategory,
					gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode,
					gCurrentFilterSponsor, gCurrentFilterPlace);
			
			if (gListAward.getFooterViewsCount() == 0) {
				footerListView.findViewById(R.id.layoutRoot).setVisibility(
						View.VISIBLE);
			}
		}	
	}
	
	/**
	 * Passes the new point total to the host only when the host's class name ends with
	 * MarketPlaceMainBzBsActivity. Any other host is skipped, and an error in the call is logged
	 * and ignored.
	 */
	public void UpdatePoint(long points) {
		Log.i(LOGCAT, "public void UpdatePoint(" + points+ ") {");

		try {
			if (getActivity() != null && getActivity().getClass().getName()
					.endsWith("MarketPlaceMainBzBsActivity")) {
				MarketPlaceMainBzBsActivity marketPlaceMainBzBsActivity = (MarketPlaceMainBzBsActivity) getActivity();
				marketPlaceMainBzBsActivity.updatePoint(points);
			}
		} catch (Exception ex) {
			Log.w(LOGCAT, "(Exception|playPointsAndBadge):" + ex.getMessage());
		}
	}
	
	/**
	 * Uses the same host check as UpdatePoint, then asks the host to play its points and badge
	 * display.
	 */
	public void playPointsAndBadge() {
		Log.i(LOGCAT, "private void playPointsAndBadge() {");

		try {
			if (getActivity() != null && getActivity().getClass().getName()
					.endsWith("MarketPlaceMainBzBsActivity")) {
				MarketPlaceMainBzBsActivity marketPlaceMainBzBsActivity = (MarketPlaceMainBzBsActivity) getActivity();
				marketPlaceMainBzBsActivity.playPointsAndBadge();
			}
		} catch (Exception ex) {
			Log.w(LOGCAT, "(Exception|playPointsAndBadge):" + ex.getMessage());
		}
	}

	/**
	 * Binds CampaignView rows to campaign_list_row views. It keeps the list it is given rather
	 * than a copy, so rows appended to gCampaignViews appear after the next notifyDataSetChanged
	 * or rebuild.
	 */
	private class MarketPlace3Adapter extends BaseAdapter {

		public ArrayList<CampaignView> data = new ArrayList<CampaignView>();
		/**
		 * Example: 1234567 formats as "1,234,567" with the first formatter, and 1234.5 formats as
		 * "1,234.5" with the second, which allows at most two fraction digits.
		 */
		private NumberFormat formatter = new DecimalFormat("###,###,###");
		private NumberFormat formatterHasDigi = new DecimalFormat("###,###,###.##");
		private LayoutInflater gInflater;

		public MarketPlace3Adapter(Context context, ArrayList<CampaignView> d) {
			gInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			data = d;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public CampaignView getItem(int position) {
			// Returns null on an empty list instead of throwing; other positions outside the list
			// still throw.
			if (data.size() == 0) {
				System.out.println("list size is zero...");
				return null;
			}
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			CampaignView campaign = null;
			try {
				// Each row binds a clone of its campaign, not the stored object.
				campaign = (CampaignView) data.get(position).clone();	
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}
			// Reuse the row through its view holder
			View view = convertView;
			ViewHolderMarketPlaceRow holder;
			// A recycled view without a holder tag is treated like a new one and inflated again.
			if (convertView == null || view.getTag() == null) {
				view = gInflater.inflate(R.layout.campaign_list_row, parent, false);
				holder = new ViewHolderMarketPlaceRow();
				holder.imgCampaign = (ImageView) view.findViewById(R.id.imgCampaign);
				holder.imgRibbon = (ImageView) view.findViewById(R.id.imgRibbon);
				holder.tvCaption = (TextView) view.findViewById(R.id.tvCaption);
				holder.tvHeader = (TextView) view.findViewById(R.id.tvHeader);
				holder.tvDescription = (TextView) view.findViewById(R.id.tvDescription);
				holder.tvDiscountNumber = (TextView) view.findViewById(R.id.tvDiscountNumber);
				holder.imgPoint = (ImageView) view.findViewById(R.id.imgPoint);
				holder.tvPointNumber = (TextView) view.findViewById(R.id.tvPointNumber);
				holder.tvPriceNumber = (TextView) view.findViewById(R.id.tvPriceNumber);
				holder.tvRemainNumber = (TextView) view.findViewById(R.id.tvRemainNumber);
				holder.tvTimeNumber = (TextView) view.findViewById(R.id.tvTimeNumber);
				holder.layoutRight = (RelativeLayout) view.findViewById(R.id.layoutRight);
				holder.tvDiscountCaption = (TextView) view.findViewById(R.id.tvDiscountCaption);
				holder.tvPointCaption = (TextView) view.findViewById(R.id.tvPointCaption);
				holder.tvPriceCaption = (TextView) view.findViewById(R.id.tvPriceCaption);
				holder.tvRemainCaption = (TextView) view.findViewById(R.id.tvRemainCaption);
				holder.tvTimeCaption = (TextView) view.findViewById(R.id.tvTimeCaption);
				holder.layoutRightAdBuzz = (RelativeLayout) view.findViewById(R.id.layoutRightAdBuzz);
				holder.tvAddPointsAdBuzz = (TextView) view.findViewById(R.id.tvAddPointsAdBuzz);
				holder.tvPointNumberAdBuzz = (TextView) view.findViewById(R.id.tvPointNumberAdBuzz);
				holder.imgRemainAdBuzz = (ImageView) view.findViewById(R.id.imgRemainAdBuzz);
				holder.tvRemainCaptionAdBuzz = (TextView) view.findViewById(R.id.tvRemainCaptionAdBuzz);
				holder.tvRemainNumberAdBuzz = (TextView) view.findViewById(R.id.tvRemainNumberAdBuzz);
				holder.tvTimeCaptionAdBuzz = (TextView) view.findViewById(R.id.tvTimeCaptionAdBuzz);
				holder.tvTimeNumberAdBuzz = (TextView) view.findViewById(R.id.tvTimeNumberAdBuzz);			
				view.setTag(holder);					
			} else {
				holder = (ViewHolderMarketPlaceRow) view.getTag();
			}

			try {
				// The asset font is loaded on every call and set on all text views; if that fails,
				// the views keep their default font.
				Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
				holder.tvCaption.setTypeface(font);
				holder.tvHeader.setTypeface(font);
				holder.tvDescription.setTypeface(font);
				holder.tvDiscountNumber.setTypeface(font);
				holder.tvPointNumber.setTypeface(font);
				holder.tvPriceNumber.setTypeface(font);
				holder.tvRemainNumber.setTypeface(font);
				holder.tvTimeNumber.setTypeface(font);
				holder.tvDiscountCaption.setTypeface(font);
				holder.tvPointCaption.setTypeface(font);
				holder.tvPriceCaption.setTypeface(font);
				holder.tvRemainCaption.setTypeface(font);
				holder.tvTimeCaption.setTypeface(font);
				holder.tvAddPointsAdBuzz.setTypeface(font);
				holder.tvPointNumberAdBuzz.setTypeface(font);
				holder.tvRemainCaptionAdBuzz.setTypeface(font);
				holder.tvRemainNumberAdBuzz.setTypeface(font);
				holder.tvTimeCaptionAdBuzz.setTypeface(font);
				holder.tvTimeNumberAdBuzz.setTypeface(font);
			} catch (Exception ex) {
			}

			// fill data
			holder.tvHeader.setText(campaign.AgencyName);
			holder.tvDescription.setText(campaign.Name);
			// Discount text is the parsed value passed through BBUtil.roundMyData, formatted with
			// no fraction digits, followed by " %".
			holder.tvDiscountNumber.setText(formatter.format(BBUtil.roundMyData(BBUtil.CTypeDouble(campaign.Discount), 5)) + " %");
			holder.tvPointNumber.setText(formatterHasDigi.format(BBUtil.CTypeDouble(campaign.PointPerUnit)));
			holder.tvPointNumberAdBuzz.setText(formatterHasDigi.format(BBUtil.CTypeDouble(campaign.PointPerUnit)));

			holder.tvPriceNumber.setText(formatterHasDigi.format(BBUtil.CTypeDouble(campaign.PricePerUnit)));

			// Hide the point icon on smaller screens when the number is long
			if (getActivity() != null) {
				// The threshold is 100000 points. Small screens hide the icon at that size, and
				// normal screens hide it only at densities up to high.
				if ((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
					if (BBUtil.CTypeDouble(campaign.PointPerUnit) >= 100000) {
						holder.imgPoint.setVisibility(View.GONE);
					} else {
						holder.imgPoint.setVisibility(View.VISIBLE);
					}
				} else if ((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
					if (BBUtil.CTypeDouble(campaign.PointPerUnit) >= 100000) {
						if (AppSetting.dpi <= DisplayMetrics.DENSITY_HIGH) {
							holder.imgPoint.setVisibility(View.GONE);
						}
					} else {
						holder.imgPoint.setVisibility(View.VISIBLE);
					}
				} else {
					holder.imgPoint.setVisibility(View.VISIBLE);
				}
			}

			// The remaining count is Qty, or ItemRemain for campaigns flagged isFromNoti. Zero or
			// less shows the sold-out text in red; for example, Qty 3 shows "3".
			double dblRemaining = campaign.Qty;
			if (campaign.isFromNoti) {
				dblRemaining = campaign.ItemRemain;
			}
			if (dblRemaining > 0) {
				holder.tvRemainNumber.setText(formatterHasDigi.format(dblRemaining));
				holder.tvRemainNumber.setTextColor(Color.parseColor("#ffffff"));

				holder.tvRemainNumberAdBuzz.setText(formatterHasDigi.format(dblRemaining));
				holder.tvRemainNumberAdBuzz.setTextColor(Color.parseColor("#ff764814"));
			} else {
				if (getActivity() != null) {
					holder.tvRemainNumber.setText(getActivity().getString(R.string.market_soldout));
					holder.tvRemainNumberAdBuzz.setText(getActivity().getString(R.string.market_soldout));
				}
				holder.tvRemainNumber.setTextColor(Color.parseColor("#ff0000"));

				holder.tvRemainNumberAdBuzz.setTextColor(Color.parseColor("#ff0000"));
			}

			// More than 0 days left shows the count with the days label; otherwise the time-over
			// text is shown in red.
			if (BBUtil.CTypeInteger(campaign.DayRemain) > 0) {
				if (getActivity() != null) {
					holder.tvTimeNumber.setText(String.valueOf(campaign.DayRemain) + " " + getActivity().getString(R.string.market_days));
					holder.tvTimeNumberAdBuzz.setText(String.valueOf(campaign.DayRemain) + " " + getActivity().getString(R.string.market_days));
				}
				holder.tvTimeNumber.setTextColor(Color.parseColor("#ffffff"));
				holder.tvTimeNumberAdBuzz.setTextColor(Color.parseColor("#ff764814"));
			} else {
				if (getActivity() != null) {
					holder.tvTimeNumber.setText(getActivity().getString(R.string.market_time_over));
					holder.tvTimeNumberAdBuzz.setText(getActivity().getString(R.string.market_time_over));
				}
				holder.tvTimeNumber.setTextColor(Color.parseColor("#ff0000"));
				holder.tvTimeNumberAdBuzz.setTextColor(Color.parseColor("#ff0000"));
			}

			// Ribbon priority: 1 or 2 days left wins, then 1 to 9 items left, then a DayProceed of
			// 3 or less with stock left; otherwise no ribbon. Example: DayRemain 5 and Qty 4 gives
			// the item-remain ribbon. Qty is used here even for isFromNoti campaigns.
			double intRemain = campaign.Qty;
			if (getActivity() != null) {
				if (BBUtil.CTypeInteger(campaign.DayRemain) > 0 && BBUtil.CTypeInteger(campaign.DayRemain) < 3) {
					holder.imgRibbon.setVisibility(View.VISIBLE);
					// From Ice Cream Sandwich on, the drawable is set as a resource; older
					// versions decode it into a bitmap first.
					if (gSDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						holder.imgRibbon.setImageResource(R.drawable.ribbon_dayremain);
					} else {
						Bitmap nav = BitmapFactory.decodeStream(getActivity().getResources().openRawResource(R.drawable.ribbon_dayremain));
						if (holder.imgRibbon != null) {
							holder.imgRibbon.setImageBitmap(null);
						}
						holder.imgRibbon.setImageBitmap(nav);
						if (nav != null && nav.isRecycled()) {
							nav.recycle();
						}
					}
				} else if (intRemain > 0 && intRemain < 10) {
					holder.imgRibbon.setVisibility(View.VISIBLE);
					if (gSDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						holder.imgRibbon.setImageResource(R.drawable.ribbon_itemremain);
					} else {
						Bitmap nav = BitmapFactory.decodeStream(getActivity().getResources().openRawResource(R.drawable.ribbon_itemremain));
						if (holder.imgRibbon != null) {
							holder.imgRibbon.setImageBitmap(null);
						}
						holder.imgRibbon.setImageBitmap(nav);
						if (nav != null && nav.isRecycled()) {
							nav.recycle();
						}
					}
				} else if (campaign.DayProceed <= 3 && intRemain > 0) {
					holder.imgRibbon.setVisibility(View.VISIBLE);
					if (gSDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						holder.imgRibbon.setImageResource(R.drawable.ribbon_new);
					} else {
						Bitmap nav = BitmapFactory.decodeStream(getActivity().getResources().openRawResource(R.drawable.ribbon_new));
						if (holder.imgRibbon != null) {
							holder.imgRibbon.setImageBitmap(null);
						}
						holder.imgRibbon.setImageBitmap(nav);
						if (nav != null && nav.isRecycled()) {
							nav.recycle();
						}
					}
				} else {
					holder.imgRibbon.setVisibility(View.GONE);
				}
			}

			// The caption view is hidden whatever the text is.
			if (campaign.Caption != null && !campaign.Caption.equals("")) {
				holder.tvCaption.setText(campaign.Caption);
				holder.tvCaption.setVisibility(View.GONE);
			} else {
				holder.tvCaption.setText("");
				holder.tvCaption.setVisibility(View.GONE);
			}

			// Up to Gingerbread MR1, the right panel gets a different background drawable and zero
			// padding.
			if (gSDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
				OnDestroyView.unbindViewDrawable(holder.layoutRight);
				holder.layoutRight.setBackgroundResource(R.drawable.back_border_campaign_row_right_bug);
				holder.layoutRight.setPadding(0, 0, 0, 0);
			}

			// The fetcher loads the image into the row asynchronously, showing the loading
			// drawable chosen in onCreate until it arrives.
			mImageFetcher.loadImage(campaign.FullImageUrlLarge(), holder.imgCampaign, false);

			// Ad Buzz
			if (campaign.Type.equals("5") || campaign.Type.equals("6")) {
				// Show or hide some controls
				holder.layoutRight.setVisibility(View.INVISIBLE);
				// Ad rows show the ad panel instead of the normal right panel, with the
				// remaining-count views hidden by default.
				holder.layoutRightAdBuzz.setVisibility(View.VISIBLE);
				holder.imgRemainAdBuzz.setVisibility(View.INVISIBLE);
				holder.tvRemainCaptionAdBuzz.setVisibility(View.INVISIBLE);
				holder.tvRemainNumberAdBuzz.setVisibility(View.INVISIBLE);		
				
				// The remaining-count views on ad rows are shown only to admin users.
				if (getActivity() != null) {
					if (UserLogin.IS_ADMIN(getActivity().getApplicationContext())) {
						holder.imgRemainAdBuzz.setVisibility(View.VISIBLE);
						holder.tvRemainCaptionAdBuzz.setVisibility(View.VISIBLE);
						holder.tvRemainNumberAdBuzz.setVisibility(View.VISIBLE);
					}	
				}							
			} else {

				// Other campaign types show the normal right panel and hide the ad panel, undoing
				// any ad layout left on a recycled row.
				holder.layoutRight.setVisibility(View.VISIBLE);
				holder.layoutRightAdBuzz.setVisibility(View.GONE);
			}
			// End AdBuzz
			
			return view;
		}
		
		/**
		 * Holds the row views found once when the row is inflated, so recycled rows skip
		 * findViewById.
		 */
		private class ViewHolderMarketPlaceRow {
			public ImageView imgCampaign;
			public ImageView imgRibbon;
			public TextView tvCaption;
			public TextView tvHeader;
			public TextView tvDescription;
			public TextView tvDiscountNumber;
			public TextView tvPointNumber;
			public TextView tvPriceNumber;
			public TextView tvRemainNumber;
			public TextView tvTimeNumber;
			public ImageView imgPoint;
			public RelativeLayout layoutRight;
			public TextView tvDiscountCaption;
			public TextView tvPointCaption;
			public TextView tvPriceCaption;
			public TextView tvRemainCaption;
			public TextView tvTimeCaption;
			public RelativeLayout layoutRightAdBuzz;
			public TextView tvAddPointsAdBuzz;
			public TextView tvPointNumberAdBuzz;
			public ImageView imgRemainAdBuzz;
			public TextView tvRemainCaptionAdBuzz;
			public TextView tvRemainNumberAdBuzz;
			public TextView tvTimeCaptionAdBuzz;
			public TextView tvTimeNumberAdBuzz;
	    }
	}// End MarketPlace3Adapter

	// animate from above the parent down to the current position
	private static Animation inFromTopAnimation() {

		// RELATIVE_TO_PARENT -1.0 starts the view one parent height above its place and ends it at
		// 0. Callers replace the 1000 ms duration with 500.
		Animation inFromTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromTop.setDuration(1000);
		inFromTop.setInterpolator(new AccelerateInterpolator());
		return inFromTop;

	}

	// animate from the current position up out of the parent
	private static Animation outToTopAnimation() {
		// Moves from the view's own place to one parent height above it.
		Animation outToTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f);
		outToTop.setDuration(1000);
		outToTop.setInterpolator(new AccelerateInterpolator());
		return outToTop;
	}

	private class GetCampaignListener extends AsyncHttpResponseHandler {

		/**
		 * Records whether this reply is for a first load and whether its page may be written to
		 * the cache.
		 */
		private boolean gIsFirstLoad = false;
		private boolean gIsAll = false;	

		public GetCampaignListener(boolean is_first_load, boolean pIsAll) {
			gIsFirstLoad = is_first_load;
			gIsAll = pIsAll;
		}

		@Override
		public void onSuccess(int response_code, final String response_text) {
			// The reply is ignored when the activity is gone or finishing.
			if (getActivity() != null && !getActivity().isFinishing()) {
				Log.i(LOGCAT, "GetCampaignListener|onComplete|response_code " + response_code + " | response_text " + response_text);
			
				if (response_code == 200) {
					// On a first load the list is cleared before parsing, so the task builds from
					// an empty list.
					if (gIsFirstLoad) {
						gCampaignViews = null;
					}
					ProcessJsonCampaignTask task = new ProcessJsonCampaignTask(response_text, false, gIsFirstLoad);
					task.execute("catch_campaign");

					// Only unfiltered page-one replies replace the tab's cache file, which the
					// next fresh start shows before its own request returns.
					if (gIsFirstLoad && gIsAll) {
						String cache_name = getCache_name();
						if (cache_name != null && !cache_name.equals("")) {
							LocalFileHelper.clearCatchInSD(cache_name);
							Log.i(TAG, "save : cache_name " + cache_name + " response_text := " + response_text);
							LocalFileHelper.saveCatchToSD(cache_name, response_text);
						}
					}
				} else {
					// Any non-200 code, including the -500 from onFailure, shows an error toast;
					// admin users also see the response body.
					String err_message = "Error while load campaign...";
					if (UserLogin.IS_ADMIN(getActivity().getApplicationContext())) {
						err_message += "\r\n" + response_text;
					}
					showToast(err_message);
					// A failed reply ends the pending load so later loads may run.
					gIsLoadingMore = false;
					if (gDialog != null) {
						gDialog.dismiss();
					}
				}
				
				// The pull indicator is ended after every reply, whether it succeeded or failed.
				mHandler.post(new Runnable() {
					public void run() {
						if (gListAward != null) {
							gListAward.onRefreshComplete();
						}
					}
				});
			}

		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// Failures reuse the reply path with code -500 and the failure content.
			onSuccess(-500, content);
		}
	}

	/**
	 * Parses a JSON array of campaigns off the UI thread and applies the result on it. Cache mode
	 * only replaces the list; network mode also dismisses the dialog, updates paging, footer and
	 * scroll state, and clears gIsLoadingMore.
	 */
	private class ProcessJsonCampaignTask extends AsyncTask<Object, Void, ArrayList<CampaignView>> {

		String gResponse_text = null;
		boolean gIsLoadCache = false;
		boolean gIsLoadFirsh = false;

		public ProcessJsonCampaignTask(String response_text, boolean loadCache, boolean loadFirst) {
			gResponse_text = response_text;
			gIsLoadCache = loadCache;
			gIsLoadFirsh = loadFirst;
		}

		@Override
		protected ArrayList<CampaignView> doInBackground(Object... params) {
			ArrayList<CampaignView> CampaignViewsArrayList = new ArrayList<CampaignView>();
			try {
				// A reply that is not a JSON array yields an empty list; a single bad element is
				// logged and skipped.
				JSONArray jsonArray = new JSONArray(gResponse_text);

				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject json_campaign = jsonArray.getJSONObject(i);
						CampaignViewsArrayList.add(new CampaignView(json_campaign));
					} catch (JSONException e) {
						Log.i(TAG, "(GetCampaignListener|onComplete|for|JSONException):" + e.getMessage());
					}
				}
			} catch (JSONException ex) {
				Log.i(TAG, "(GetCampaignListener|onComplete|JSONException):" + ex.getMessage());
			}
			return CampaignViewsArrayList;
		}

		@Override
		protected void onPostExecute(ArrayList<CampaignView> CampaignViewsArrayList) {
			// Cache mode replaces gCampaignViews with clones and binds a new adapter. Paging
			// fields and gIsLoadingMore are left for the network reply to set.
			if (gIsLoadCache) {
				gCampaignViews = new ArrayList<CampaignView>();
				for (int i = 0; i < CampaignViewsArrayList.size(); i++) {
				try {
					gCampaignViews.add((CampaignView) CampaignViewsArrayList.get(i).clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
				if (getActivity() != null) {
					gAdapter = new MarketPlace3Adapter(getActivity(), gCampaignViews);
					if (gCampaignViews != null && gCampaignViews.size() > 0) {
						// The list is hidden while the adapter is swapped, then shown again.
						gListAward.setVisibility(View.GONE);
						gListAward.setAdapter(gAdapter);
						gListAward.setVisibility(View.VISIBLE);
					} else {
						gListAward.setVisibility(View.GONE);
						gListAward.setAdapter(null);
						gListAward.setVisibility(View.VISIBLE);
					}
				}

			} else {
				

				if (gDialog != null) {
					if (getActivity() != null) {
						gDialog.dismiss();
					}
				}

				// A first load starts a new list and sets the offset to 25 for the next page.
				if (gIsLoadFirsh) {
					gAdapter = null;
					gCampaignViews = null;
					gSumListPerPage = gListPerPage;
				}
				// The offset grows by 25 only for pages with rows. Example: after page one and
				// page two both return rows, the next request skips 50.
				if (gAdapter == null) {
					if (CampaignViewsArrayList.size() > 0) {
						gSumListPerPage = gListPerPage;
					}
				} else {
					if (CampaignViewsArrayList.size() > 0) {
						gSumListPerPage = gSumListPerPage + gListPerPage;
					}
				}

				// An empty page marks the end of the data and stops scroll-triggered loading.
				if (CampaignViewsArrayList.size() > 0) {
					gIsHasData = true;
				} else {
					gIsHasData = false;
				}
				
				// From Honeycomb on, the footer is added for a full page and removed otherwise;
				// older versions keep it and only change the visibility of its content. Example: a
				// page of 10 rows removes it.
				if (gSDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

					// Loading footer
					try {
						if (CampaignViewsArrayList.size() != 0) {
							if (CampaignViewsArrayList.size() >= gListPerPage) {
								if (gListAward.getFooterViewsCount() == 0) {
									gListAward.addFooterView(footerListView);
								}
							} else {
								gListAward.removeFooterView(footerListView);
							}
						} else {
							gListAward.removeFooterView(footerListView);
						}
					} catch (Exception ex) {
						Log.i(LOGCAT, "ProcessJsonCampaign|error := " + ex.toString());
					}
				} else {
					// Loading footer
					try {
						if (CampaignViewsArrayList.size() != 0) {						
							if (CampaignViewsArrayList.size() >= gListPerPage) {
								if (gListAward.getFooterViewsCount() == 0) {
									footerListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
								}
							} else {
								footerListView.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
							}
						} else {
							footerListView.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
						}
					} catch (Exception ex) {
						Log.i(LOGCAT, "ProcessJsonCampaign|error := " + ex.toString());
					}
				}
				
				// Rows are appended as clones to the current list, so later pages follow earlier
				// ones.
				if (gCampaignViews == null) {
					gCampaignViews = new ArrayList<CampaignView>();
				}
				if (gCampaignViews != null) {

					for (int i = 0; i < CampaignViewsArrayList.size(); i++) {
						try {
							gCampaignViews.add((CampaignView) CampaignViewsArrayList.get(i).clone());
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}
				}

				// A new adapter is built over the combined list in both branches; an empty list
				// leaves the list with no adapter.
				if (getActivity() != null) {
					if (gAdapter == null) {
						gAdapter = new MarketPlace3Adapter(getActivity(), gCampaignViews);
						if (gCampaignViews != null && gCampaignViews.size() > 0) {
							gListAward.setVisibility(View.GONE);
							gListAward.setAdapter(gAdapter);
							gListAward.setVisibility(View.VISIBLE);
						} else {
							gListAward.setVisibility(View.GONE);
							gListAward.setAdapter(null);
							gListAward.setVisibility(View.VISIBLE);
						}
					} else {
						gAdapter = new MarketPlace3Adapter(getActivity(), gCampaignViews);
						if (gCampaignViews != null && gCampaignViews.size() > 0) {
							gListAward.setVisibility(View.GONE);
							gListAward.setAdapter(gAdapter);
							
							gListAward.setVisibility(View.VISIBLE);
						} else {
							gListAward.setVisibility(View.GONE);
							gListAward.setAdapter(null);
							gListAward.setVisibility(View.VISIBLE);
						}
					}
				}
				// The scroll state captured by the scroll listener is replayed, so loading a page
				// keeps the user at the same row.
				if (gListAward != null) {
					
					if (mListState != null) {
						
						gListAward.onRestoreInstanceState(mListState);
					}
					gListAward.setSelectionFromTop(mListPosition, mItemPosition);
				}
				// Ends the pending load so the next scroll or refresh may send a request.
				gIsLoadingMore = false;
			}// End if (gIsLoadCache)
		}// end onPostExecute

		@Override
		protected void onCancelled(ArrayList<CampaignView> result) {
			super.onCancelled(result);
		}

	}
}
