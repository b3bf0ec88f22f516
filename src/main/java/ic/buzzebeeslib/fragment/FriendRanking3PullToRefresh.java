/*
 * Shows one of five lists in a pull-to-refresh list, chosen by the "TabState" argument: tab 1 is
 * the global top list followed by friends who already use the app, tab 2 is friends to invite, tab
 * 3 is reward winners, tab 4 is the Facebook pages the user is a fan of, and tab 5 is the user's
 * Facebook groups. onCreate must run before onCreateView, because it creates gHandler and reads
 * the tab state that onCreateView uses to pick a loader. Most loaders first render a JSON cache
 * read from storage, then send an HTTP GET through BuzzbeesRestClient. The response listeners
 * parse the JSON and post the rendering to gHandler, and each rendering rebuilds or appends to
 * gRankMerges, the row list shared with FriendRanking3Adapter. Flags such as gLoadingFriend,
 * gIsLoadingMore and gIsLoadFirst, together with the skip offset gSumListPerPage, control paging.
 * booleanCancelRunnable, which onDestroyView sets, turns runnables that are already queued into
 * no-ops once the view is gone.
 */
package ic.buzzebeeslib.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.FacebookGroup;
import ic.buzzebeeslib.bean.FacebookPage;
import ic.buzzebeeslib.bean.RankMerge;
import ic.buzzebeeslib.bean.RankUserFriend;
import ic.buzzebeeslib.bean.RankUserGlobal;
import ic.buzzebeeslib.bean.RankUserWinnersFriends;
import ic.buzzebeeslib.bean.RankUserWinnersNotFriends;
import ic.buzzebeeslib.bean.TagInvite;
import ic.buzzebeeslib.control.PullToRefreshListView;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRanking3PullToRefresh extends Fragment {

	/**
	 * Directory name for the image fetcher's cache, passed to ImageCacheParams in onCreateView.
	 */
	private static final String IMAGE_CACHE_DIR = "cache_friend";

	/**
	 * These keys hold the same values as the literal keys that onSaveInstanceState and
	 * restoreInstanceState use.
	 */
	private static final String LIST_STATE_KEY = "listState";
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_POSITION_KEY = "itemPosition";
	private static final String TAG = FriendRanking3PullToRefresh.class.getName();
	/**
	 * Static, so every instance of this fragment shares it. It is set from the inflater in
	 * onCreateView and cleared in onDestroy, and it is used for tokens, toasts and the adapter's
	 * inflater.
	 */
	private static Context gContext;
	public static String FB_ID_WALL = "";
	public static String FB_TYPE_WALL = "";
	/**
	 * The list that shows every tab. Several callbacks test it for null because onDestroy clears
	 * it.
	 */
	private PullToRefreshListView gListFriend;
	private TextView tvNoDetect;

	/**
	 * Footer row with a loading indicator, shown while a further page of friends loads. It is
	 * removed for the page and group tabs, which are not paged.
	 */
	private View footerListView;
	/**
	 * Main-thread handler created in onCreate. The HTTP listeners post all list and adapter
	 * changes through it.
	 */
	private Handler gHandler;
	/**
	 * Background runnable that onScroll builds to request the next page of friends.
	 */
	private Runnable gRunnable;
	/**
	 * Handles to runnables posted with a delay on gListFriend, kept so that onDestroyView can
	 * remove them before they run.
	 */
	private Runnable gRunnable8;
	private Runnable gRunnable7;
	private Runnable gRunnable6;
	private Runnable gRunnable5;
	private Runnable gRunnable4;
	private Runnable gRunnable3;
	private Runnable gRunnable2;
	private Runnable gRunnable1;
	private ImageFetcher mImageFetcher;
	/**
	 * Set to null whenever rows are rebuilt, so the next render creates a new adapter over the
	 * current gRankMerges list.
	 */
	private FriendRanking3Adapter gAdapter;
	/**
	 * 1 = global and friends ranking, 2 = invite friends, 3 = winners, 4 = Facebook pages, 5 =
	 * Facebook groups. Any other value loads nothing.
	 */
	private int gTabState;
	/**
	 * Search keyword from the arguments. Null or empty means the full unfiltered list, and only
	 * that list is cached.
	 */
	private String gCurrentSearch = null;
	/**
	 * Set when a page request starts and cleared by the rendering code. While it is true, onScroll
	 * does not start another load.
	 */
	private boolean gIsLoadingMore = false;
	/**
	 * Keeps the caption rows (and the global rows on tab 1) to one insertion per rebuild. Later
	 * pages append only friend rows.
	 */
	private boolean gIsAlreadyShowTop = false;
	/**
	 * Becomes false after a page comes back empty or missing, which stops onScroll from requesting
	 * more.
	 */
	private boolean gIsHasData = true;
	/**
	 * When true, the next setRankUI run discards the current rows and the adapter and starts over.
	 */
	private boolean gIsLoadFirst = false;
	/**
	 * Page size that is added to the skip offset after each non-empty page.
	 */
	private int gListPerPage = 50;
	/**
	 * Value sent as $skip. For example, after two non-empty pages it is 100, so the third request
	 * asks for rows starting at 100.
	 */
	private int gSumListPerPage = 0;
	/**
	 * Lets only one friends request run at a time. It is cleared one second after a response, or
	 * when the view is created again.
	 */
	private boolean gLoadingFriend = false;
	/**
	 * Rows that the adapter shows. The adapter holds this same list object, so additions made in
	 * place appear after notifyDataSetChanged.
	 */
	private ArrayList<RankMerge> gRankMerges = new ArrayList<RankMerge>();
	/**
	 * Global ranking entries that setRankUI inserts above the friends on tab 1. They come from the
	 * cache or from GetRankGlobalListener.
	 */
	private ArrayList<RankUserGlobal> gRankUserGlobalsCache = new ArrayList<RankUserGlobal>();

	private ArrayList<FacebookPage> gFacebookPage = new ArrayList<FacebookPage>();
	private ArrayList<FacebookGroup> gFacebookGroup = new ArrayList<FacebookGroup>();
	/**
	 * Friend winners that setRankUserWinnerUI merges with the not-friend winners it receives.
	 */
	private ArrayList<RankUserWinnersFriends> gArrayListRankUserWinnersFriends = new ArrayList<RankUserWinnersFriends>();
	/**
	 * Checked by every posted runnable before it touches the views. onDestroyView sets it and
	 * onCreateView clears it.
	 */
	private boolean booleanCancelRunnable = false;
	private int gScreenHeight;
	private int gScreenWidth;
	private int gSDK_INT = 0;
	/**
	 * Root view inflated in onCreateView and returned as the fragment's view.
	 */
	private View mLeak;
	/**
	 * Scroll state taken in onScroll and onSaveInstanceState, and applied again after the page,
	 * group and winner lists are re-rendered.
	 */
	private Parcelable mListState = null;
	private int mListPosition = 0;
	private int mItemPosition = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining the instance keeps fields such as gRankMerges, gHandler and the tab state when
		// the activity is recreated, because onCreate and onDestroy are then skipped.
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.LogI(TAG, "onCreate");
		gHandler = new Handler();
		// getArguments must be non-null here. A missing "TabState" gives 0, which matches no tab.
		gTabState = getArguments().getInt("TabState");
		gCurrentSearch = getArguments().getString("CurrentSearch");
		booleanCancelRunnable = false;
		gSDK_INT = android.os.Build.VERSION.SDK_INT;
	}

	@Override
	public void onResume() {
		super.onResume();
		gSDK_INT = Build.VERSION.SDK_INT;
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.LogI(TAG, "onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.LogI(TAG, "onDestroy");
		// Pending requests are cancelled through HttpCall before the state below is dropped.
		HttpCall.RQ_GET2_CANCEL();

		// Callbacks that arrive after this point find null fields. The listeners guard only on
		// getActivity and on booleanCancelRunnable.
		gHandler = null;
		gTabState = 0;
		gCurrentSearch = null;
		gIsLoadingMore = false;
		gIsAlreadyShowTop = false;
		gIsHasData = false;
		gIsLoadFirst = false;
		gListFriend = null;
		footerListView = null;
		gRunnable = null;
		gAdapter = null;
		gContext = null;
		gLoadingFriend = false;
		gRankMerges = null;
		gRankUserGlobalsCache = null;
		gFacebookPage = null;
		gFacebookGroup = null;
		gArrayListRankUserWinnersFriends = null;
		gScreenWidth = 0;
		gScreenHeight = 0;

		gRunnable1 = null;
		gRunnable2 = null;
		gRunnable3 = null;
		gRunnable4 = null;
		gRunnable5 = null;
		gRunnable6 = null;
		gRunnable7 = null;
		gRunnable8 = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.LogI(TAG, "onDestroyView");
		// Set first, so that runnables already queued on gHandler skip their view work even though
		// only the delayed list runnables are removed below.
		booleanCancelRunnable = true;

		gListFriend.removeCallbacks(gRunnable1);
		gListFriend.removeCallbacks(gRunnable2);
		gListFriend.removeCallbacks(gRunnable3);
		gListFriend.removeCallbacks(gRunnable4);
		gListFriend.removeCallbacks(gRunnable5);
		gListFriend.removeCallbacks(gRunnable6);
		gListFriend.removeCallbacks(gRunnable7);
		gListFriend.removeCallbacks(gRunnable8);

		if (getActivity() != null) {
			// Reference unbinding from the main layout runs only while the fragment is still
			// attached to an activity.
			OnDestroyView.unbindReferences(this, R.id.layout_main);
		}
		mLeak = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.LogI(TAG, "onCreateView");
		gContext = inflater.getContext();
		// A retained instance skips onCreate, so the flags left by onDestroyView are reset here.
		booleanCancelRunnable = false;
		gLoadingFriend = false;
		gIsLoadingMore = false;

		mLeak = inflater.inflate(
                R.layout.bz_friend_ranking_3_fragment_list,
				container, false);

		DisplayMetrics dMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dMetrics);

		// Image cache settings for the fetcher built below. The memory cache gets a quarter of the
		// app's memory class.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity()
				.getApplicationContext(), IMAGE_CACHE_DIR);
		// Set memory cache to 25% of mem class
		cacheParams.setMemCacheSizePercent(getActivity()
				.getApplicationContext(), 0.25f);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		gScreenHeight = displayMetrics.heightPixels;
		gScreenWidth = displayMetrics.widthPixels;
		// Half of the longer screen side is used as the fetcher's image size. For example, on a
		// 1080×1920 screen this gives 960.
		int longest = (gScreenHeight > gScreenWidth ? gScreenHeight
				: gScreenWidth) / 2;
		mImageFetcher = new ImageFetcher(getActivity()
				.getApplicationContext(), longest);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				cacheParams);
		mImageFetcher.setImageFadeIn(false);

		gListFriend = (PullToRefreshListView) mLeak.findViewById(R.id.pull_refresh_list);
		tvNoDetect = (TextView) mLeak.findViewById(R.id.tv_no_detect);
		footerListView = getActivity().getLayoutInflater().inflate(
				R.layout.bz_wall_list_footer, null);
		// The footer is added only if none is present, so re-creating the view over the same list
		// does not add a second footer.
		if (gListFriend.getFooterViewsCount() == 0) {
			gListFriend.addFooterView(footerListView);
		}

		gListFriend.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView paramView,
					int paramInt) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only the two friends tabs load further pages on scroll.
				if (gTabState == 1 || gTabState == 2) {
					try {
						// Load more items when the scroll location is near the bottom of the
						// list.
						if (totalItemCount - firstVisibleItem < 20 && !gIsLoadingMore
								&& !gLoadingFriend) {
							if (gIsHasData) {
								gRunnable = new Runnable() {
									@Override
									public void run() {
										{
											if (!booleanCancelRunnable && (gTabState == 1
													|| gTabState == 2)) {
												getRankFriend(gCurrentSearch,
														true, false);
											}
										}
									}
								};
								// Set before the thread starts, so that the next onScroll callback
								// does not start a second load.
								gIsLoadingMore = true;
								// The request is built off the main thread with pIsGetMore true,
								// so existing rows stay and the new page is appended.
								Thread thread = new Thread(null, gRunnable,
										"MagentoBackground");
								thread.start();
								if (gListFriend.getFooterViewsCount() != 0) {
									footerListView.findViewById(
											R.idWallListFooter.layoutRoot).setVisibility(
											View.VISIBLE);
								}
							}

						}
					} catch (Exception e) {
						LogUtil.LogI("pollen.markets", "Error While Load More Wall Stream...:" + e.getMessage());
					}
					// The current position is recorded on every scroll, so that a re-render can
					// scroll back to it.
					mListState = gListFriend.onSaveInstanceState();
					mListPosition = gListFriend.getFirstVisiblePosition();
					View firstVisibleViews = gListFriend.getChildAt(0);
					mItemPosition = firstVisibleViews == null ? 0
							: firstVisibleViews.getTop();
				}
			}
		});

		gListFriend.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull to refresh always restarts from the first page.
				gSumListPerPage = 0;
				// The friends reload runs only if no first load is pending. A pending flag means
				// setRankUI has not yet consumed the previous reset.
				if (!gIsLoadFirst) {
					gIsLoadFirst = true;// refresh
					if (gTabState == 1 || gTabState == 2) {
						getRankFriend(gCurrentSearch, false, false);
					}
				}

				// The pages, groups and winners tabs reload in full on every pull.
				if (gTabState == 4) {
					loadFilterPage(gCurrentSearch);

				} else if (gTabState == 5) {
					loadFilterGroup(gCurrentSearch);
				} else if (gTabState == 3) {
					doFilterWinnersListState();
				}
			}
		});

		RelativeLayout layoutListFriendsRoot = (RelativeLayout) mLeak.findViewById(R.id.layoutListFriendsRoot);
		RelativeLayout layoutInviteFriendsRoot = (RelativeLayout) mLeak.findViewById(R.id.layoutInviteFriendsRoot);

		// The custom font asset is applied to the two invite texts shown on tab 2.
		Typeface fontDefault = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/kit55p.ttf");
		TextView tvInviteFriendsHeader = (TextView) mLeak.findViewById(R.id.tvInviteFriendsHeader);
		TextView tvInviteFriends = (TextView) mLeak.findViewById(R.id.tvInviteFriends);
		tvInviteFriendsHeader.setTypeface(fontDefault);
		tvInviteFriends.setTypeface(fontDefault);

		if (gTabState == 1) {
			layoutListFriendsRoot.setVisibility(View.VISIBLE);
			layoutInviteFriendsRoot.setVisibility(View.GONE);
			// Tab 1 loads the global ranking first, and its cache path or its listener then starts
			// the friends request.
			doFilterMyFriendsListState();

		} else if (gTabState == 2) {
			// Tab 2 shows the invite panel and starts no list request here. Its list loads from
			// onScroll or from a pull to refresh.
			layoutListFriendsRoot.setVisibility(View.GONE);
			layoutInviteFriendsRoot.setVisibility(View.VISIBLE);

			RelativeLayout layoutInviteFriends = (RelativeLayout) mLeak.findViewById(R.id.layoutInviteFriends);
			layoutInviteFriends.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens Facebook's request dialog with a fixed message, letting the user pick
					// friends to invite.
					Bundle params = new Bundle();
					params.putString(
							"message",
							"Play Facebook on Pollen and start earning points. Points can be used to redeem lots of great promotions and free goods.");

					WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(
							getActivity(), Session.getActiveSession(), params))
							.setOnCompleteListener(
									new WebDialog.OnCompleteListener() {
										@Override
										public void onComplete(
												Bundle values,
												FacebookException error) {
											// A returned "request" value means the request was
											// sent. Missing values or a missing id are both
											// reported as cancelled.
											if (values != null) {
												String requestId = values
														.getString("request");
												if (requestId != null) {
													Toast.makeText(
															getActivity()
																	.getApplicationContext(),
															"Request sent",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													// Request cancelled
													Toast.makeText(
															getActivity()
																	.getApplicationContext(),
															"Request cancelled",
															Toast.LENGTH_SHORT)
															.show();
												}

											} else {
												// Request cancelled
												Toast.makeText(
														getActivity()
																.getApplicationContext(),
														"Request cancelled",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									}).build();
					requestsDialog.show();
				}
			});

		} else if (gTabState == 3) {
			// Tabs 3 to 5 each call their own loader. Any other tab state leaves the list empty.
			doFilterWinnersListState();
		} else if (gTabState == 4) {
			doFilterPage();
		} else if (gTabState == 5) {
			doFilterGroup();
		}

		LogUtil.LogI(TAG, "gTabState " + gTabState);

		return mLeak;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		LogUtil.LogI(TAG, "public void onSaveInstanceState(Bundle savedInstanceState) {");
		// Marker key that restoreInstanceState checks before reading the scroll values.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		// If any step throws, for example because the list is already gone, the bundle keeps only
		// the marker and the values stored so far.
		try {
			mListState = gListFriend.onSaveInstanceState();
			savedInstanceState.putParcelable("listState", mListState);
			mListPosition = gListFriend.getFirstVisiblePosition();
			savedInstanceState.putInt("listPosition", mListPosition);
			View firstVisibleViews = gListFriend.getChildAt(0);
			mItemPosition = firstVisibleViews == null ? 0
					: firstVisibleViews.getTop();
			savedInstanceState.putInt("itemPosition", mItemPosition);
		} catch (Exception e) {
		}
	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		LogUtil.LogI(TAG, "private void restoreInstanceState(Bundle savedInstanceState) {");
		// Without the marker the stored scroll fields are left unchanged.
		if (savedInstanceState.containsKey("onSaveInstanceState")) {
			try {
				mListState = savedInstanceState.getParcelable("listState");
				mListPosition = savedInstanceState.getInt("listPosition");
				mItemPosition = savedInstanceState.getInt("itemPosition");
			} catch (Exception e) {
			}
		}
	}

	private void doFilterMyFriendsListState() {
		getRankGlobal();
	}

	/**
	 * Reloads the friends list from offset 0, rendering the cache first when one exists.
	 */
	private void doFilterInviteMyFriendListState() {
		gSumListPerPage = 0;
		gIsLoadFirst = true;

		getRankFriend(gCurrentSearch, false, true);
	}

	/**
	 * Restarts the winners load from the top. getWinnersFriends also shows the loading dialog.
	 */
	private void doFilterWinnersListState() {
		gSumListPerPage = 0;
		gIsLoadFirst = true;
		getWinnersFriends();
	}

	/**
	 * The page list is loaded in a single request, so the paging footer is removed. A failed
	 * removal is only logged.
	 */
	private void doFilterPage() {
		gIsLoadFirst = false;

		loadFilterPage(gCurrentSearch);
		try {
			gListFriend.removeFooterView(footerListView);
		} catch (Exception e) {
			LogUtil.LogI(TAG, "Error while gListFriend.removeFooterView(footerListView);");
		}
	}

	private void doFilterGroup() {
		gIsLoadFirst = false;

		loadFilterGroup(gCurrentSearch);
		try {
			gListFriend.removeFooterView(footerListView);
		} catch (Exception e) {
			LogUtil.LogI(TAG, "Error while gListFriend.removeFooterView(footerListView);");
		}
	}

	// Hides access tokens before a url is written to the log.
	private static String maskToken(String url) {
		// Every value after "token=" up to the next "&" is hidden. For example,
		// "a=1&token=abc&b=2" becomes "a=1&token=***&b=2".
		return url.replaceAll("token=[^&]*", "token=***");
	}

	/**
	 * Cache first, then network. Cached global rows let the friends request start at once, and a
	 * request is then sent whether or not a cache exists, so that the cache is refreshed.
	 */
	private void getRankGlobal() {
		String cache_name = "rank_global";
		String catch_rank_global = LocalFileHelper.readCatchFromSD(cache_name,
				getActivity());
		// A non-empty cache string is parsed. A JSON error only skips the cache-based start, and
		// the network request below still runs.
		if (!catch_rank_global.equals("")) {
			try {
				JSONArray jsonRoot = new JSONArray(catch_rank_global);
				ArrayList<RankUserGlobal> rankUserGlobals = new ArrayList<RankUserGlobal>();
				for (int i = 0; i < jsonRoot.length(); i++) {
					JSONObject jsonObject = jsonRoot.getJSONObject(i);
					rankUserGlobals.add(new RankUserGlobal(jsonObject));
				}
				gRankUserGlobalsCache = rankUserGlobals;

				gSumListPerPage = 0;
				// On the first load, the friends request is started with pIsLoadCache true, so the
				// cached friends can be shown before the network reply.
				if (!gIsLoadFirst) {
					gIsLoadFirst = true;// refresh
					gSumListPerPage = 0;
					getRankFriend(gCurrentSearch, false, true);
				}
			} catch (JSONException e) {
				LogUtil.LogI(TAG, "(JSONException|GetRankGlobalListener|onComplete): " + e.getMessage());
			}
			String url = LibConst.API_URL_BUZZEBEES + "api/rank/global?token="
					+ LibUserLogin.GetTokenBuzzeBees(gContext);
			LogUtil.LogI(TAG, "(getRankGlobal)url=" + maskToken(url));
			BuzzbeesRestClient.get(url, null, new GetRankGlobalListener());
		} else {
			String url = LibConst.API_URL_BUZZEBEES + "api/rank/global?token="
					+ LibUserLogin.GetTokenBuzzeBees(gContext);
			LogUtil.LogI(TAG, "(getRankGlobal)url=" + maskToken(url));
			BuzzbeesRestClient.get(url, null, new GetRankGlobalListener());
		}
	}

	/**
	 * Builds the friends URL for tab 1 (users of the app) or tab 2 (not yet users), then renders
	 * cached rows when allowed and sends the request. pIsGetMore keeps the current rows, and
	 * pIsLoadCache allows the cache for the first unfiltered page.
	 */
	private void getRankFriend(String pCurrentSearch, boolean pIsGetMore,
			boolean pIsLoadCache) {
		LogUtil.LogI(TAG, "getRankFriend:" + pCurrentSearch);
		LogUtil.LogI(TAG, "gLoadingFriend:" + gLoadingFriend);
		// gLoadingFriend admits one friends request at a time. It is cleared by the delayed
		// completion runnable in GetRankFriendListener or when the view is created again. Calls
		// made while it is set are ignored.
		if (!gLoadingFriend) {

			gLoadingFriend = true;
			String url = "";
			if (gTabState == 1) {
				url = LibConst.API_URL_BUZZEBEES
						+ "api/rank/friends?IsBuzzeBeeFriends=true&token="
						+ LibUserLogin.GetTokenBuzzeBees(gContext) + "&format=json";
			} else if (gTabState == 2) {
				url = LibConst.API_URL_BUZZEBEES
						+ "api/rank/friends?IsBuzzeBeeFriends=false&token="
						+ LibUserLogin.GetTokenBuzzeBees(gContext) + "&format=json";
				Log.d(TAG, "Invite friends " + maskToken(url));

			} else {
				return;
			}

			// gIsAll is true only with no keyword. Filtered results are never read from or written
			// to the cache.
			boolean gIsAll = true;
			if (pCurrentSearch != null) {
				if (!pCurrentSearch.equals("")) {
					// The keyword is URL-encoded before it is appended as q.
					url += "&q=" + Uri.encode(pCurrentSearch);
					gIsAll = false;
				}
			}
			gIsLoadingMore = true;
			// Offset of the page to fetch. For example, gSumListPerPage 50 sends "$skip=50" for
			// the second page.
			url += "&$skip=" + gSumListPerPage;
			String cache_name = null;
			// Only the first page of the unfiltered list has a cache file, and each friends tab
			// has its own file.
			if (gSumListPerPage == 0 && gIsAll) {
				if (gTabState == 1) {
					cache_name = "friend_my_friends";
				} else if (gTabState == 2) {
					cache_name = "friend_invite_my_friend";
				}
			}

			if (cache_name != null && pIsLoadCache) {
				String catch_friend = LocalFileHelper.readCatchFromSD(
						cache_name, getActivity());
				if (!catch_friend.equals("")) {
					try {
						JSONArray jsonRoot = new JSONArray(catch_friend);
						ArrayList<RankUserFriend> rankUserFriends = new ArrayList<RankUserFriend>();
						for (int i = 0; i < jsonRoot.length(); i++) {
							JSONObject jsonObject = jsonRoot
									.getJSONObject(i);
							rankUserFriends.add(new RankUserFriend(
									jsonObject));
						}
						// Cached rows are rendered right away. setRankUI posts its work, so the
						// gIsLoadFirst reset below takes effect before that work runs.
						setRankUI(rankUserFriends);
					} catch (JSONException e) {
						LogUtil
								.LogI(
										TAG,
										"(JSONException|GetRankGlobalListener|onComplete): "
												+ e.getMessage());
					}
					// A fresh load (not a further page) marks the rows for a rebuild by the next
					// render.
					if (!pIsGetMore) {
						gRankMerges = null;
						gIsLoadFirst = true;
					}
					LogUtil.LogI(TAG, "1.url=" + maskToken(url));
					BuzzbeesRestClient.get(url, null,
							new GetRankFriendListener(gIsAll, cache_name));
				} else {
					if (!pIsGetMore) {
						gRankMerges = null;
						gIsLoadFirst = true;
					}

					LogUtil.LogI(TAG, "2.url=" + maskToken(url));
					BuzzbeesRestClient.get(url, null,
							new GetRankFriendListener(gIsAll, cache_name));
				}
			} else {
				if (!pIsGetMore) {
					gRankMerges = null;
					gIsLoadFirst = true;
				}
				LogUtil.LogI(TAG, "3.url=" + maskToken(url));
				BuzzbeesRestClient.get(url, null,
						new GetRankFriendListener(gIsAll, cache_name));
			}
		}
	}

	/**
	 * Handles one friends page. On status 200 it renders the rows and caches the first unfiltered
	 * non-empty page. On every path that reaches the activity check, it ends the pull refresh and
	 * frees gLoadingFriend one second later.
	 */
	public class GetRankFriendListener extends AsyncHttpResponseHandler {

		private boolean gIsAll = false;
		private String gCacheName = null;

		public GetRankFriendListener(boolean pIsAll, String pCacheName) {
			gIsAll = pIsAll;
			gCacheName = pCacheName;
		}

		public void onSuccess(final int response_code, final String response_text) {
			// Nothing runs once the activity is gone or finishing, so gLoadingFriend then stays
			// set until onCreateView resets it.
			if (getActivity() != null && !getActivity().isFinishing()) {
				if (response_code == 200) {
					gHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!booleanCancelRunnable) {
								try {
									JSONArray jsonRoot = new JSONArray(
											response_text);

									ArrayList<RankUserFriend> rankUserFriends = new ArrayList<RankUserFriend>();

									for (int i = 0; i < jsonRoot.length(); i++) {
										JSONObject jsonObject = jsonRoot
												.getJSONObject(i);
										rankUserFriends
												.add(new RankUserFriend(
														jsonObject));
									}
									if (gRankMerges == null) {
										gRankMerges = new ArrayList<RankMerge>();
									}
									setRankUI(rankUserFriends);
									// Only a full, non-empty, unfiltered first page overwrites the
									// cache, so an empty reply never wipes cached rows.
									if (gIsAll) {
										if (rankUserFriends.size() > 0) {
											if (gCacheName != null) {
												LocalFileHelper.saveCatchToSD(
														gCacheName,
														response_text,
														getActivity());

											}
										}
									}
								} catch (JSONException e) {
									LogUtil.LogI(TAG,
											"(JSONException|GetRankGlobalListener|onComplete): "
													+ e.getMessage());
								}
							}
							// The refresh-complete step is posted again and then delayed by 1000
							// ms. During that second gLoadingFriend stays true, so
							// scroll-triggered loads are held back.
							gHandler.post(new Runnable() {

								@Override
								public void run() {
									if (gListFriend != null) {
										gListFriend
												.postDelayed(
														gRunnable1 = new Runnable() {
															@Override
															public void run() {
																if (!booleanCancelRunnable) {
																	gListFriend
																			.onRefreshComplete();
																	gLoadingFriend = false;
																}
															}
														},
														1000L);
									}
								}
							});
						}
					});
				} else {
					String err_message = "Error while load friend...";
					// Only admin users see the raw response body appended to the error toast.
					if (LibUserLogin.IS_ADMIN(getActivity()
							.getApplicationContext())) {
						err_message += "\r\n" + response_text;
					}
					showToast(err_message);

					gHandler.post(new Runnable() {

						@Override
						public void run() {
							if (gListFriend != null) {
								gListFriend.postDelayed(
										gRunnable1 = new Runnable() {
											@Override
											public void run() {
												if (!booleanCancelRunnable) {
													gListFriend
															.onRefreshComplete();
													gLoadingFriend = false;
												}
											}
										}, 1000L);
							}
						}
					});

				}
			}
		}

		/**
		 * Failures are passed to onSuccess with code -500, so they take the error branch and still
		 * release gLoadingFriend.
		 */
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * Replaces the cached global ranking rows from the server. On a first load it then starts the
	 * friends request without the cache. A status other than 200 changes nothing.
	 */
	private class GetRankGlobalListener extends AsyncHttpResponseHandler {

		public void onSuccess(final int response_code,
				final String response_text) {
			LogUtil.LogI(TAG, "(GetRankGlobalListener|onComplete)response={"
					+ response_code + "}:" + response_text);
			if (getActivity() != null && !getActivity().isFinishing()) {
				if (response_code == 200) {
					gHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (!booleanCancelRunnable) {
									JSONArray jsonRoot = new JSONArray(
											response_text);

									ArrayList<RankUserGlobal> rankUserGlobals = new ArrayList<RankUserGlobal>();

									for (int i = 0; i < jsonRoot.length(); i++) {
										JSONObject jsonObject = jsonRoot
												.getJSONObject(i);
										rankUserGlobals
												.add(new RankUserGlobal(
														jsonObject));
									}
									gRankUserGlobalsCache = rankUserGlobals;

									gSumListPerPage = 0;
									if (!gIsLoadFirst) {
										gIsLoadFirst = true;// refresh
										gSumListPerPage = 0;
										getRankFriend(gCurrentSearch, false,
												false);
									}

									// The cache file is written only for a non-empty reply, so an
									// empty list keeps the last good cache.
									if (rankUserGlobals.size() > 0) {
										LocalFileHelper
												.saveCatchToSD("rank_global",
														response_text,
														getActivity());
									}
								}
							} catch (JSONException e) {
								LogUtil.LogI(TAG,
										"(JSONException|GetRankGlobalListener|onComplete): "
												+ e.getMessage());
							}
						}
					});
				}
			}
		}

		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * Turns one page of friends into rows. It posts to gHandler, so any thread may call it. A
	 * pending gIsLoadFirst starts a new row list, a non-empty page advances the skip offset by 50,
	 * and an empty or null page stops paging.
	 */
	private void setRankUI(final ArrayList<RankUserFriend> pRankUserFriends) {
		if (pRankUserFriends != null) {
			LogUtil.LogI(TAG, "setRankUI:" + pRankUserFriends.size());
		}
		if (getActivity() != null) {
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					LogUtil.LogI(TAG, "gIsLoadFirst:" + gIsLoadFirst);
					if (gIsLoadFirst) {
						gIsAlreadyShowTop = false;
						gRankMerges = new ArrayList<RankMerge>();
						gAdapter = null;
						gIsLoadFirst = false;
					}

					if (pRankUserFriends != null) {
						if (pRankUserFriends.size() > 0) {
							gIsHasData = true;
							gSumListPerPage = gSumListPerPage + gListPerPage;
						} else {
							gIsHasData = false;
						}
					} else {
						gIsHasData = false;
					}

					// Date.getMonth is zero-based, so adding 1 gives 1–12. For example, March
					// gives 2 + 1 = 3 before the name lookup.
					Date date = new Date();
					String month_name = BBUtil.GetMonthName(
							date.getMonth() + 1, getActivity()
									.getApplicationContext());

					boolean isBackWhite = false;
					// Headers go in once per rebuild. Tab 1 gets a month caption, the global rows
					// and a second caption, and tab 2 gets one caption.
					if (!gIsAlreadyShowTop) {
						gIsAlreadyShowTop = true;
						if (gTabState == 1) {
							gRankMerges.add(new RankMerge(
									getActivity()
											.getString(R.string.friend_ranking_tab_1_bar_1_item_1)
											+ " " + month_name + " "));

							if (gRankUserGlobalsCache != null) {
								for (int i = 0; i < gRankUserGlobalsCache
										.size(); i++) {
									RankUserGlobal pRankUserGlobal = gRankUserGlobalsCache
											.get(i);
									RankMerge rankMerge = new RankMerge(
											pRankUserGlobal);
									// Rows alternate shades starting with white. For example,
									// three rows are white, grey, white, since IsBackWhite false
									// is drawn in light grey by the adapter.
									if (isBackWhite) {
										isBackWhite = false;
									} else {
										isBackWhite = true;
									}
									rankMerge.IsBackWhite = isBackWhite;
									gRankMerges.add(rankMerge);
								}
							}

							gRankMerges.add(new RankMerge(
									getActivity()
											.getString(R.string.friend_ranking_tab_1_bar_2_item_1)));

						} else if (gTabState == 2) {
							gRankMerges.add(new RankMerge(
									getActivity()
											.getString(R.string.friend_ranking_tab_2_bar_2_item_1)));
						}
					}

					// The friend rows restart the alternation, so the first friend is always white
					// whatever the global rows ended on.
					isBackWhite = false;
					if (pRankUserFriends != null && gRankMerges != null) {
						for (int i = 0; i < pRankUserFriends.size(); i++) {
							RankUserFriend rankUserFriend = pRankUserFriends
									.get(i);
							RankMerge rankMerge = new RankMerge(rankUserFriend);
							if (isBackWhite) {
								isBackWhite = false;
							} else {
								isBackWhite = true;
							}
							rankMerge.IsBackWhite = isBackWhite;
							gRankMerges.add(rankMerge);
						}
					}

					if (gListFriend != null) {
						// A new adapter is made only after a reset. An empty row list leaves the
						// list without an adapter and shows the no-data text instead.
						if (gAdapter == null) {
							LogUtil.LogI(TAG,
									"(getActivity() Is null) "
											+ (getActivity() == null));
							LogUtil.LogI(
									TAG,
									"(gRankMerges Is null) "
											+ (gRankMerges == null));
							gAdapter = new FriendRanking3Adapter(gContext,
									gRankMerges, gTabState);
							if (gRankMerges != null && gRankMerges.size() > 0) {
								gListFriend
										.setAdapter(gAdapter);
							} else {
								gListFriend
										.setAdapter(null);
								tvNoDetect.setVisibility(View.VISIBLE);
								tvNoDetect.setText(getString(R.string.friend_no_data));
							}
						}
						gAdapter.notifyDataSetChanged();
						gListFriend.refreshDrawableState();
						// Rendering ends a load: the loading-more flag is cleared and the footer
						// indicator is hidden.
						gIsLoadingMore = false;
						footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Loads the user's groups from an FQL reply. Entries that fail to parse are skipped one by
	 * one, and a status other than 200 shows a toast but still re-renders the rows it already
	 * holds.
	 */
	private class GetGroupRequestListener extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				LogUtil.LogI(TAG, "(GetGroupRequestListener|onComplete)response={" + response_code
								+ "}:" + response_text);
				try {
					if (response_code == 200) {
						// The previous group list is replaced only on status 200. On other codes
						// the old entries are rendered again.
						gFacebookGroup = new ArrayList<FacebookGroup>();
						JSONArray jsonRoot = new JSONArray(response_text);
						for (int i = 0; i < jsonRoot.length(); i++) {
							try {
								JSONObject json_facebook_page = jsonRoot.getJSONObject(i);
								gFacebookGroup.add(new FacebookGroup(json_facebook_page));
							} catch (JSONException e) {
								LogUtil.LogI(TAG, "(GetPageRequestListener|onComplete|for|JSONException):" + e.getMessage());
							}
						}
					} else {
						String err_message = "Error while load facebook group...";
						if (LibUserLogin.IS_ADMIN(getActivity().getApplicationContext())) {
							err_message += "\r\n" + response_text;
						}
						showToast(err_message);
					}
				} catch (JSONException e) {
					LogUtil.LogI(TAG, "(GetGroupRequestListener|onComplete|JSONException):" + e.getMessage());
				}
				gHandler.post(new Runnable() {

					@Override
					public void run() {
						if (!booleanCancelRunnable) {
							// Clearing in place keeps the adapter's reference valid, so one
							// notifyDataSetChanged shows the new rows.
							gRankMerges.clear();
							gRankMerges.add(new RankMerge(getString(R.string.friend_ranking_tab_4_bar_1_item_2)));

							LogUtil.LogI(TAG,
									"gFacebookGroup.size() = "
											+ gFacebookGroup.size());
							boolean isBackWhite = false;
							for (int i = 0; i < gFacebookGroup
									.size(); i++) {
								FacebookGroup facebookGroup = gFacebookGroup.get(i);
								RankMerge rankMerge = new RankMerge(facebookGroup);
								if (isBackWhite) {
									isBackWhite = false;
								} else {
									isBackWhite = true;
								}
								rankMerge.IsBackWhite = isBackWhite;
								gRankMerges.add(rankMerge);
							}

							if (gAdapter == null) {

								gAdapter = new FriendRanking3Adapter(gContext, gRankMerges, gTabState);
								if (gRankMerges != null && gRankMerges.size() > 0) {
									LogUtil.LogI(TAG, "gRankMerges.size() = " + gRankMerges.size());
									gListFriend.setAdapter(gAdapter);
								} else {
									LogUtil.LogI(TAG,"gRankMerges.size() = " + gRankMerges.size());
									gListFriend.setAdapter(null);
									tvNoDetect.setVisibility(View.VISIBLE);
									tvNoDetect.setText(getString(R.string.friend_no_data));
								}
							}
							gAdapter.notifyDataSetChanged();
							gListFriend.refreshDrawableState();
							
							// After the data is set, the saved scroll state and position are
							// applied so the list does not jump back to the top.
							if (gListFriend != null) {
								if (mListState != null) {
									// Now that the ListView has restored ItemName list, we can
									// restore its state.
									gListFriend.onRestoreInstanceState(mListState);
								}
								gListFriend.setSelectionFromTop(mListPosition, mItemPosition);
							}

							gHandler.post(new Runnable() {

								@Override
								public void run() {
									if (gListFriend != null) {
										// The pull-refresh indicator closes one second after the
										// rows are shown. onDestroyView removes this runnable.
										gListFriend.postDelayed(gRunnable5 = new Runnable() {
											@Override
											public void run() {
												if (!booleanCancelRunnable) {
													LogUtil.LogI(TAG,"refresh page complete");
													gListFriend.onRefreshComplete();
												}
											}
										}, 1000L);
									}
								}
							});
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
	 * Same flow as the group listener, but for pages the user is a fan of, with its own caption
	 * and its own delayed refresh runnable.
	 */
	private class GetPageRequestListener extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				LogUtil.LogI(TAG, "(GetPageRequestListener|onComplete)response={" + response_code
								+ "}:" + response_text);
				try {
					if (response_code == 200) {
						// Only a 200 reply replaces the stored pages. Single entries that fail to
						// parse are logged and skipped.
						gFacebookPage = new ArrayList<FacebookPage>();
						JSONArray jsonRoot = new JSONArray(response_text);
						for (int i = 0; i < jsonRoot.length(); i++) {
							try {
								JSONObject json_facebook_page = jsonRoot.getJSONObject(i);
								gFacebookPage.add(new FacebookPage(json_facebook_page));
							} catch (JSONException e) {
								LogUtil.LogI(TAG, "(GetPageRequestListener|onComplete|for|JSONException):" + e.getMessage());
							}
						}
					} else {
						String err_message = "Error while load facebook page...";
						if (LibUserLogin.IS_ADMIN(getActivity().getApplicationContext())) {
							err_message += "\r\n" + response_text;
						}
						showToast(err_message);
					}
				} catch (JSONException e) {
					LogUtil.LogI(TAG, "(GetPageRequestListener|onComplete|JSONException):" + e.getMessage());
				}
				gHandler.post(new Runnable() {

					@Override
					public void run() {
						if (!booleanCancelRunnable) {
							// The list is rebuilt in place under the page caption with alternating
							// shades, and the same adapter object is kept once it exists.
							gRankMerges.clear();
							gRankMerges.add(new RankMerge(getString(R.string.friend_ranking_tab_4_bar_1_item_1)));

							LogUtil.LogI(TAG,
									"gFacebookPage.size() = "
											+ gFacebookPage.size());
							boolean isBackWhite = false;
							for (int i = 0; i < gFacebookPage
									.size(); i++) {
								FacebookPage facebookPage = gFacebookPage.get(i);
								RankMerge rankMerge = new RankMerge(facebookPage);
								if (isBackWhite) {
									isBackWhite = false;
								} else {
									isBackWhite = true;
								}
								rankMerge.IsBackWhite = isBackWhite;
								gRankMerges.add(rankMerge);
							}

							if (gAdapter == null) {

								gAdapter = new FriendRanking3Adapter(gContext, gRankMerges, gTabState);
								if (gRankMerges != null && gRankMerges.size() > 0) {
									LogUtil.LogI(TAG, "gRankMerges.size() = " + gRankMerges.size());
									gListFriend.setAdapter(gAdapter);
								} else {
									LogUtil.LogI(TAG,"gRankMerges.size() = " + gRankMerges.size());
									gListFriend.setAdapter(null);
									tvNoDetect.setVisibility(View.VISIBLE);
									tvNoDetect.setText(getString(R.string.friend_no_data));
								}
							}
							gAdapter.notifyDataSetChanged();
							gListFriend.refreshDrawableState();
							if (gListFriend != null) {
								if (mListState != null) {
									// Now that the ListView has restored ItemName list, we can
									// restore its state.
									gListFriend.onRestoreInstanceState(mListState);
								}
								gListFriend.setSelectionFromTop(mListPosition, mItemPosition);
							}
							gHandler.post(new Runnable() {

								@Override
								public void run() {
									if (gListFriend != null) {
										gListFriend.postDelayed(gRunnable3 = new Runnable() {
											@Override
											public void run() {
												if (!booleanCancelRunnable) {
													LogUtil.LogI(TAG,"refresh page complete");
													gListFriend.onRefreshComplete();
												}
											}
										}, 1000L);
									}
								}
							});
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
	 * Builds an FQL query URL for pages the user is a fan of. A keyword limits it to names
	 * containing the keyword, compared in lower case, and the Facebook access token is appended
	 * last.
	 */
	private void loadFilterPage(String pCurrentSearch) {

		if (getActivity() != null) {
			String fql = "";
			if (pCurrentSearch != null) {
				if (!pCurrentSearch.equals("")) {
					// Escape the keyword for the FQL string literal.
					String keyword = pCurrentSearch.replace("\\", "\\\\").replace("'", "\\'");
					fql = "https://api.facebook.com/method/fql.query?query=select id,name,pic,pic_square,type from profile  where id in (select page_id from page_fan where uid = me()) and strpos(lower(name),lower('"
							+ keyword
							+ "')) >=0";
				} else {
					fql = "https://api.facebook.com/method/fql.query?query=select id,name,pic,pic_square,type from profile where id in (select page_id from page_fan where uid = me()) ";
				}
			} else {
				fql = "https://api.facebook.com/method/fql.query?query=select id,name,pic,pic_square,type from profile where id in (select page_id from page_fan where uid = me()) ";
			}
			// Sorting is applied in every branch, before the format and token parameters.
			fql += " order by name";
			fql += "&format=json&access_token="
					+ LibUserLogin.GetTokenFacebook(getActivity()
							.getApplicationContext());
			LogUtil.LogI(TAG, "(loadFilterPage)url=" + maskToken(fql));
			BuzzbeesRestClient.get(fql, null, new GetPageRequestListener());
		}
	}

	/**
	 * Same query shape as loadFilterPage, but it selects the groups where the user is a member and
	 * sends the reply to GetGroupRequestListener.
	 */
	private void loadFilterGroup(String pCurrentSearch) {

		if (getActivity() != null) {
			String fql = "";
			if (pCurrentSearch != null) {
				if (!pCurrentSearch.equals("")) {
					// Escape the keyword for the FQL string literal.
					String keyword = pCurrentSearch.replace("\\", "\\\\").replace("'", "\\'");
					fql = "https://api.facebook.com/method/fql.query?query="
							+ "select id,name,pic,pic_square,type from profile where id in(select gid from group where gid in(select gid from group_member where uid = me())) and strpos(lower(name),lower('"
							+ keyword + "')) >=0";
				} else {
					fql = "https://api.facebook.com/method/fql.query?query="
							+ "select id,name,pic,pic_square,type from profile where id in(select gid from group where gid in(select gid from group_member where uid = me()))";
				}
			} else {
				fql = "https://api.facebook.com/method/fql.query?query="
						+ "select id,name,pic,pic_square,type from profile where id in(select gid from group where gid in(select gid from group_member where uid = me()))";
			}

			fql += " order by name";
			fql += "&format=json&access_token="
					+ LibUserLogin.GetTokenFacebook(getActivity()
							.getApplicationContext());
			LogUtil.LogI(TAG, "(loadFilterGroup)url=" + maskToken(fql));
			BuzzbeesRestClient.get(fql, null, new GetGroupRequestListener());
		}
	}

	private void getWinnersFriends() {
		// Shows the loading dialog. It is dismissed in the winners listeners' onSuccess, or below
		// when a fresh cache skips the request.
		showDialogLoading();
		String url = LibConst.API_URL_BUZZEBEES
				+ "api/rank/winners?isFriend=true&token="
				+ LibUserLogin.GetTokenBuzzeBees(gContext);
		String cache_name = "rank_winners_friend";
		String catch_winners_friend = LocalFileHelper.readCatchFromSD(
				cache_name, getActivity());
		// Cached friend winners are loaded first. getWinnersNotFriends then renders them together
		// with the other section.
		if (!catch_winners_friend.equals("")) {
			try {
				JSONArray jsonRoot = new JSONArray(catch_winners_friend);
				ArrayList<RankUserWinnersFriends> ArrayListRankUserWinnersFriend = new ArrayList<RankUserWinnersFriends>();
				for (int i = 0; i < jsonRoot.length(); i++) {
					JSONObject jsonObject = jsonRoot.getJSONObject(i);
					ArrayListRankUserWinnersFriend
							.add(new RankUserWinnersFriends(jsonObject));
				}
				gArrayListRankUserWinnersFriends = ArrayListRankUserWinnersFriend;
				getWinnersNotFriends();
			} catch (JSONException e) {
				LogUtil.LogI(TAG,
						"(JSONException|GetWinnersMyFriendsListener|onComplete): "
								+ e.getMessage());
			}

			// The network is asked again only when the cache file's age, as getCatchFileAge
			// reports it, is above 60. Otherwise the cached rows stand and the dialog closes here.
			if (LocalFileHelper.getCatchFileAge(cache_name, getActivity()) > 60L) {
				LogUtil.LogI(TAG, "(getWinnersMyFriends)url=" + maskToken(url));
				BuzzbeesRestClient.get(url, null, new GetWinnersFriendsListener(
						cache_name));
			} else if (dialogLoading != null) {
				dialogLoading.dismiss();
			}
		} else {
			LogUtil.LogI(TAG, "(getWinnersMyFriends)url=" + maskToken(url));
			BuzzbeesRestClient.get(url, null, new GetWinnersFriendsListener(
					cache_name));
		}

	}

	/**
	 * The toast is posted to gHandler, so listener callbacks on any thread can call this method.
	 */
	public void showToast(String msg) {
		final String message = msg;
		gHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(gContext, message, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/**
	 * On status 200 it replaces the friend winners, renders both sections through
	 * getWinnersNotFriends and caches a non-empty reply. The loading dialog is dismissed whatever
	 * the outcome.
	 */
	private class GetWinnersFriendsListener extends AsyncHttpResponseHandler {
		private String cache_name = "";
		private GetWinnersFriendsListener(String pCache_name) {
			cache_name = pCache_name;
		}

		public void onSuccess(final int response_code,
				final String response_text) {
			LogUtil.LogI(TAG,"(GetWinnersMyFriendsListener|onComplete)response={" + response_code + "}:" + response_text);
			if (getActivity() != null && !getActivity().isFinishing()) {
				if (response_code == 200) {
					gHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!booleanCancelRunnable) {
								try {
									JSONArray jsonRoot = new JSONArray(response_text);

									ArrayList<RankUserWinnersFriends> ArrayListRankUserWinnersFriend = new ArrayList<RankUserWinnersFriends>();

									for (int i = 0; i < jsonRoot.length(); i++) {
										JSONObject jsonObject = jsonRoot.getJSONObject(i);
										ArrayListRankUserWinnersFriend.add(new RankUserWinnersFriends(jsonObject));
									}
									gArrayListRankUserWinnersFriends = ArrayListRankUserWinnersFriend;
									getWinnersNotFriends();
									if (ArrayListRankUserWinnersFriend.size() > 0) {
										LocalFileHelper.saveCatchToSD(cache_name, response_text, getActivity());
									}
								} catch (JSONException e) {
									LogUtil.LogI(TAG,
											"(JSONException|GetWinnersMyFriendsListener|onComplete): " + e.getMessage());
								}
							}
						}
					});
				}
			}
			// Placed outside the activity check, so the dialog closes even when the reply is
			// otherwise ignored.
			if (dialogLoading != null) {
				dialogLoading.dismiss();
			}

		}

		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * Renders cached not-friend winners together with the current friend winners, and fetches
	 * fresh data when there is no cache or it is older than 60. With no cache, nothing is rendered
	 * until the reply arrives.
	 */
	private void getWinnersNotFriends() {
		String url = LibConst.API_URL_BUZZEBEES
				+ "api/rank/winners?isFriend=false&token="
				+ LibUserLogin.GetTokenBuzzeBees(gContext);
		String cache_name = "rank_winners_not_friends";
		String winners_not_friends = LocalFileHelper.readCatchFromSD(cache_name, getActivity());
		
		if (!winners_not_friends.equals("")) {
			try {
				JSONArray jsonRoot = new JSONArray(winners_not_friends);

				ArrayList<RankUserWinnersNotFriends> ArrayListRankWinnersNotFriends = new ArrayList<RankUserWinnersNotFriends>();

				for (int i = 0; i < jsonRoot.length(); i++) {
					JSONObject jsonObject = jsonRoot.getJSONObject(i);
					ArrayListRankWinnersNotFriends.add(new RankUserWinnersNotFriends(jsonObject));
				}
				setRankUserWinnerUI(ArrayListRankWinnersNotFriends);
			} catch (JSONException e) {
				LogUtil.LogI(TAG,
						"(JSONException|GetRankGlobalListener|onComplete): " + e.getMessage());
			}

			if (LocalFileHelper.getCatchFileAge(cache_name, getActivity()) > 60L) {
				LogUtil.LogI(TAG, "(getWinnersNotMyFriends)url=" + maskToken(url));
				BuzzbeesRestClient.get(url, null, new GetWinnersNotFriendsListener(cache_name));
			}
		} else {
			LogUtil.LogI(TAG, "(getWinnersNotMyFriends)url=" + maskToken(url));
			BuzzbeesRestClient.get(url, null, new GetWinnersNotFriendsListener(cache_name));
		}

	}

	// Consecutive winner entries of the same user are merged into one row
	// whose reward text lists all of that user's rewards.
	private void setRankUserWinnerUI(ArrayList<RankUserWinnersNotFriends> pArrayListRankUserWinnersNotFriends) {
		// Every call rebuilds all rows and drops the adapter, so the delayed step below creates a
		// new adapter over this list.
		gRankMerges = new ArrayList<RankMerge>();
		gAdapter = null;
		boolean isBackWhite = false;
		if (gArrayListRankUserWinnersFriends != null && gArrayListRankUserWinnersFriends.size() > 0) {
			gRankMerges.add(new RankMerge(getActivity().getString(R.string.friend_ranking_tab_3_bar_1_item_1)));
			RankUserWinnersFriends rankUserWinnersFriendsTemp = null;
			String strReward = "";
			for (int i = 0; i < gArrayListRankUserWinnersFriends.size(); i++) {
				RankUserWinnersFriends winner = null;
				try {
					// The merged reward text goes into a copy, so the list keeps one reward per entry
					// for the next render.
					winner = (RankUserWinnersFriends) gArrayListRankUserWinnersFriends.get(i).clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				// Runs of entries with the same UserId become one row. For example, A(r1), A(r2),
				// B(r3) gives a row A with "r1\n\nr2\n\n" and a row B with "r3" unchanged, because
				// a last entry after a change of user is added as it is.
				boolean isLast = i == gArrayListRankUserWinnersFriends.size() - 1;
				if (rankUserWinnersFriendsTemp != null) {
					// A run continues: the reward is appended and the latest copy is held. The
					// final text is written only when the run ends.
					if (rankUserWinnersFriendsTemp.UserId.equals(winner.UserId)) {
						strReward += winner.Reward + "\n\n";
						if (isLast) {
							// The merged text is written into the Reward field of the held copy.
							rankUserWinnersFriendsTemp.Reward = strReward;
							RankMerge rankMerge = new RankMerge(rankUserWinnersFriendsTemp);
							isBackWhite = !isBackWhite;
							rankMerge.IsBackWhite = isBackWhite;
							gRankMerges.add(rankMerge);
						} else {
							rankUserWinnersFriendsTemp = winner;
						}
					} else if (isLast) {
						rankUserWinnersFriendsTemp.Reward = strReward;
						RankMerge rankMerge = new RankMerge(rankUserWinnersFriendsTemp);
						isBackWhite = !isBackWhite;
						rankMerge.IsBackWhite = isBackWhite;
						gRankMerges.add(rankMerge);
						RankMerge rankMergeLast = new RankMerge(winner);
						isBackWhite = !isBackWhite;
						rankMergeLast.IsBackWhite = isBackWhite;
						gRankMerges.add(rankMergeLast);
					} else {
						rankUserWinnersFriendsTemp.Reward = strReward;
						RankMerge rankMerge = new RankMerge(rankUserWinnersFriendsTemp);
						isBackWhite = !isBackWhite;
						rankMerge.IsBackWhite = isBackWhite;
						gRankMerges.add(rankMerge);
						rankUserWinnersFriendsTemp = winner;
						strReward = winner.Reward + "\n\n";
					}
				} else if (isLast) {
					RankMerge rankMerge = new RankMerge(winner);
					isBackWhite = !isBackWhite;
					rankMerge.IsBackWhite = isBackWhite;
					gRankMerges.add(rankMerge);
				} else {
					rankUserWinnersFriendsTemp = winner;
					strReward += winner.Reward + "\n\n";
				}
			}
			// The second caption heads the not-friends section whether or not any friend winners
			// exist.
			gRankMerges.add(new RankMerge(getActivity().getString(R.string.friend_ranking_tab_3_bar_1_item_2)));
		} else {
			gRankMerges.add(new RankMerge(getActivity().getString(R.string.friend_ranking_tab_3_bar_1_item_2)));
		}

		isBackWhite = false;
		// Same merging as above, but the entries are not cloned, so the merged reward text is
		// written into the objects that were passed in.
		if (pArrayListRankUserWinnersNotFriends != null && pArrayListRankUserWinnersNotFriends.size() > 0) {
			RankUserWinnersNotFriends rankUserWinnersNotFriendsTemp = null;
			String strReward = "";
			for (int i = 0; i < pArrayListRankUserWinnersNotFriends.size(); i++) {
				RankUserWinnersNotFriends winner = pArrayListRankUserWinnersNotFriends.get(i);
				boolean isLast = i == pArrayListRankUserWinnersNotFriends.size() - 1;
				if (rankUserWinnersNotFriendsTemp != null) {
					if (rankUserWinnersNotFriendsTemp.UserId.equals(winner.UserId)) {
						strReward += winner.Reward + "\n\n";
						if (isLast) {
							rankUserWinnersNotFriendsTemp.Reward = strReward;
							RankMerge rankMerge = new RankMerge(rankUserWinnersNotFriendsTemp);
							isBackWhite = !isBackWhite;
							rankMerge.IsBackWhite = isBackWhite;
							gRankMerges.add(rankMerge);
						} else {
							rankUserWinnersNotFriendsTemp = winner;
						}
					} else if (isLast) {
						rankUserWinnersNotFriendsTemp.Reward = strReward;
						RankMerge rankMerge = new RankMerge(rankUserWinnersNotFriendsTemp);
						isBackWhite = !isBackWhite;
						rankMerge.IsBackWhite = isBackWhite;
						gRankMerges.add(rankMerge);
						RankMerge rankMergeLast = new RankMerge(winner);
						isBackWhite = !isBackWhite;
						rankMergeLast.IsBackWhite = isBackWhite;
						gRankMerges.add(rankMergeLast);
					} else {
						rankUserWinnersNotFriendsTemp.Reward = strReward;
						RankMerge rankMerge = new RankMerge(rankUserWinnersNotFriendsTemp);
						isBackWhite = !isBackWhite;
						rankMerge.IsBackWhite = isBackWhite;
						gRankMerges.add(rankMerge);
						rankUserWinnersNotFriendsTemp = winner;
						strReward = winner.Reward + "\n\n";
					}
				} else if (isLast) {
					RankMerge rankMerge = new RankMerge(winner);
					isBackWhite = !isBackWhite;
					rankMerge.IsBackWhite = isBackWhite;
					gRankMerges.add(rankMerge);
				} else {
					rankUserWinnersNotFriendsTemp = winner;
					strReward += winner.Reward + "\n\n";
				}
			}
		}

		// This is a new handler on the calling thread. The callers here run on the main thread,
		// either in onCreateView or inside gHandler runnables. The render runs after 50 ms and is
		// skipped once the view is destroyed.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!booleanCancelRunnable) {
					if (gAdapter == null) {
						gAdapter = new FriendRanking3Adapter(gContext, gRankMerges, gTabState);
						if (gRankMerges != null && gRankMerges.size() > 0) {
							gListFriend.setAdapter(gAdapter);
						} else {
							gListFriend.setAdapter(null);
							tvNoDetect.setVisibility(View.VISIBLE);
							tvNoDetect.setText(getString(R.string.friend_no_data));
						}
					}
					gAdapter.notifyDataSetChanged();
					gListFriend.refreshDrawableState();
					gIsLoadingMore = false;
					// As in setRankUI, the render hides the footer and clears the loading-more
					// flag, then restores the saved scroll position.
					footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(View.GONE);
					if (gListFriend != null) {
						if (mListState != null) {
							gListFriend.onRestoreInstanceState(mListState);
						}
						gListFriend.setSelectionFromTop(mListPosition, mItemPosition);
					}
				}
			}
		}, 50L);
	}

	/**
	 * Renders the not-friend winners from the server and caches a non-empty reply. Other codes
	 * show a toast. Each reply ends the refresh one second later and dismisses the loading dialog.
	 */
	private class GetWinnersNotFriendsListener extends AsyncHttpResponseHandler {

		String cache_name = "";
		private GetWinnersNotFriendsListener(String pCache_name) {
			cache_name = pCache_name;
		}

		public void onSuccess(final int response_code,final String response_text) {
			LogUtil.LogI(TAG,"(GetWinnersNotFriendsListener|onComplete)response={" + response_code + "}:" + response_text);
			if (getActivity() != null && !getActivity().isFinishing()) {
				if (response_code == 200) {
					gHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								JSONArray jsonRoot = new JSONArray(response_text);

								ArrayList<RankUserWinnersNotFriends> ArrayListRankWinnersNotFriends = new ArrayList<RankUserWinnersNotFriends>();

								for (int i = 0; i < jsonRoot.length(); i++) {
									JSONObject jsonObject = jsonRoot.getJSONObject(i);
									ArrayListRankWinnersNotFriends.add(new RankUserWinnersNotFriends(jsonObject));
								}
								// Rendering uses whatever friend winners are currently held, so a
								// cached friend list can be paired with a fresh not-friends reply.
								setRankUserWinnerUI(ArrayListRankWinnersNotFriends);
								if (ArrayListRankWinnersNotFriends.size() > 0) {
									LocalFileHelper.saveCatchToSD(cache_name, response_text, getActivity());
								}
							} catch (JSONException e) {
								LogUtil.LogI(TAG,
										"(JSONException|GetRankGlobalListener|onComplete): " + e.getMessage());
							}
						}
					});
				} else {
					String err_message = "Error while load winner...";
					if (LibUserLogin.IS_ADMIN(getActivity()
							.getApplicationContext())) {
						err_message += "\r\n" + response_text;
					}
					showToast(err_message);
				}

				gHandler.post(new Runnable() {

					@Override
					public void run() {
						if (gListFriend != null) {
							gListFriend.postDelayed(gRunnable7 = new Runnable() {
								@Override
								public void run() {
									if (!booleanCancelRunnable) {
										gListFriend.onRefreshComplete();
									}
								}
							}, 1000L);
						}
					}
				});
			}
			// The dialog is dismissed outside the activity check, as in the friend winners
			// listener.
			if (dialogLoading != null) {
				dialogLoading.dismiss();
			}

		}

		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * Reference to the last dialog shown by showDialogLoading. Each call replaces it, so the
	 * listeners dismiss only the newest one.
	 */
	private Dialog dialogLoading;

	/**
	 * Full-screen, cancelable loading dialog with an animated image, centred in its window.
	 */
	public void showDialogLoading() {
		dialogLoading = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialogLoading.setContentView(R.layout.bz_loading_dialog_new);
		dialogLoading.setCancelable(true);

		ImageView loadingBullet = (ImageView) dialogLoading.findViewById(R.id.loading_bullet);
		loadImageAnimate(loadingBullet);

		WindowManager.LayoutParams WMLP = dialogLoading.getWindow().getAttributes();
		WMLP.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

		dialogLoading.getWindow().setAttributes(WMLP);

		dialogLoading.show();
	}

	/**
	 * Four frames of 100 ms loop without end, one cycle every 400 ms. Start is posted to the view
	 * so that it runs once the view is attached after the dialog is shown.
	 */
	public void loadImageAnimate(ImageView imageView) {

		final AnimationDrawable animDraw = new AnimationDrawable();
		animDraw.addFrame(getResources().getDrawable(R.drawable.bz_loading_bullet1), 100);
		animDraw.addFrame(getResources().getDrawable(R.drawable.bz_loading_bullet2), 100);
		animDraw.addFrame(getResources().getDrawable(R.drawable.bz_loading_bullet3), 100);
		animDraw.addFrame(getResources().getDrawable(R.drawable.bz_loading_bullet4), 100);
		animDraw.setOneShot(false);

		imageView.setImageDrawable(animDraw);

		imageView.post(new Runnable() {
			public void run() {
				animDraw.start();
			}
		});
	}

	/**
	 * Shows the shared RankMerge rows in three layouts, a caption, a person/page/group row and a
	 * winner row, chosen by which RankMerge fields are set.
	 */
	public class FriendRanking3Adapter extends BaseAdapter {

		private LayoutInflater gInflater;
		private ArrayList<RankMerge> data;
		private String TAG = FriendRanking3Adapter.class.getName();
		private int gTabState = 0;
		private Handler mHandler;

		public FriendRanking3Adapter(Context context, ArrayList<RankMerge> d,
				int pTabState) {
			gInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// This is the same list object the fragment changes, so the count follows gRankMerges
			// after notifyDataSetChanged.
			data = d;
			mHandler = new Handler();
			gTabState = pTabState;
		}

		@Override
		public int getCount() {
			return data.size();
		}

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

			RankMerge rank = null;
			try {
				// Each bind works on a clone of the row. Changes made through view tags, such as
				// the invite state, therefore do not reach the list by themselves.
				rank = (RankMerge) data.get(position).clone();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}
			// A non-empty caption wins. Otherwise a row with neither winners field takes the
			// person/page/group layout, and any other row takes the winners layout.
			if (!rank.RankCaption.equals("")) {
				return getViewCaptionRow(rank, convertView, parent);
			} else if (rank.gRankUserWinnersFriends == null
					&& rank.gRankUserWinnersNotFriends == null) {
				return getViewFriendRow(rank, convertView, parent);
			} else {
				return getViewWinnersRow(rank, convertView, parent);
			}

		}

		private View getViewCaptionRow(RankMerge rank, View convertView,
				ViewGroup parent) {
			View view = convertView;

			ViewHolderFriendRow holder;
			// A recycled view is reused only when it carries a holder tag. Otherwise a new caption
			// row is inflated.
			if (convertView == null || view.getTag() == null) {
				view = gInflater.inflate(
						R.layout.bz_friend_ranking_3_fragment_tab_caption_row,
						parent, false);
				holder = new ViewHolderFriendRow();
				holder.tvCaption = (TextView) view
						.findViewById(R.idFriendRanking3FragmentTab.tvPageHeader);
				holder.tvCaptionScore = (TextView) view
						.findViewById(R.idFriendRanking3FragmentTab.tvCaptionScore);
				holder.tvCaptionRank = (TextView) view
						.findViewById(R.idFriendRanking3FragmentTab.tvCaptionRank);
			} else {
				holder = (ViewHolderFriendRow) view.getTag();
			}

			// The score and rank column headings appear only on tab 1. Other tabs keep their space
			// with INVISIBLE.
			if (gTabState == 1) {
				holder.tvCaptionScore.setVisibility(View.VISIBLE);
				holder.tvCaptionRank.setVisibility(View.VISIBLE);
			} else {
				holder.tvCaptionScore.setVisibility(View.INVISIBLE);
				holder.tvCaptionRank.setVisibility(View.INVISIBLE);
			}

			holder.tvCaption.setText(rank.RankCaption);
			// Font loading errors are ignored, and the row keeps its default font.
			try {
				Typeface fontKit5 = Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/kit55p.ttf");
				holder.tvCaption.setTypeface(fontKit5);
				holder.tvCaptionScore.setTypeface(fontKit5);
				holder.tvCaptionRank.setTypeface(fontKit5);
			} catch (Exception e) {
			}

			return view;
		}

		private View getViewFriendRow(RankMerge rank, View convertView,
				ViewGroup parent) {
			View view = convertView;

			ViewHolderFriendRow holder;

			if (convertView == null || view.getTag() == null) {
				view = gInflater.inflate(
                        R.layout.bz_friend_ranking_3_fragment_global_row, parent, false);

				holder = new ViewHolderFriendRow();
				holder.layoutMain = (RelativeLayout) view
						.findViewById(R.idFriendRanking3FragmentGlobalRow.layoutMain);
				holder.imgUser = (ImageView) view.findViewById(R.idFriendRanking3FragmentGlobalRow.imgUser);
				holder.tvName = (TextView) view.findViewById(R.idFriendRanking3FragmentGlobalRow.tvName);
				holder.tvPoint = (TextView) view.findViewById(R.idFriendRanking3FragmentGlobalRow.tvPoint);

				holder.layoutLevel = (LinearLayout) view
						.findViewById(R.idFriendRanking3FragmentGlobalRow.layoutLevel);
				holder.layoutPoint = (LinearLayout) view
						.findViewById(R.idFriendRanking3FragmentGlobalRow.layoutPoint);
				holder.layoutInvite = (RelativeLayout) view
						.findViewById(R.idFriendRanking3FragmentGlobalRow.layoutInvite);
				holder.imgBtnInviteLeft = (ImageView) view
						.findViewById(R.idFriendRanking3FragmentGlobalRow.imgBtnInviteLeft);
				holder.layoutInviteCenter = (RelativeLayout) view
						.findViewById(R.idFriendRanking3FragmentGlobalRow.layoutInviteCenter);
				holder.tvInvite = (TextView) view.findViewById(R.idFriendRanking3FragmentGlobalRow.tvInvite);
				holder.imgBtnInviteRight = (ImageView) view
						.findViewById(R.idFriendRanking3FragmentGlobalRow.imgBtnInviteRight);
			} else {
				holder = (ViewHolderFriendRow) view.getTag();
			}

			try {
				Typeface fontKit5 = Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/kit55p.ttf");
				holder.tvName.setTypeface(fontKit5);
				holder.tvPoint.setTypeface(fontKit5);
				holder.tvInvite.setTypeface(fontKit5);
			} catch (Exception e) {
			}

			// Alternating shades set in the fragment: white, or a light grey of 240, 240, 242.
			if (rank.IsBackWhite) {
				holder.layoutMain.setBackgroundColor(Color.WHITE);
			} else {
				holder.layoutMain.setBackgroundColor(Color.argb(255, 240, 240,
						242));
			}

			if (rank.rankUserGlobal != null) {
				holder.tvName.setText(rank.rankUserGlobal.Name);
				// Scores are formatted with grouping and no decimals. For example, 12345.6 is
				// shown as 12,346.
				holder.tvPoint.setText(String.format("%,.0f",
						Double.valueOf(rank.rankUserGlobal.Score)));

				initialRanking(view, rank.rankUserGlobal.Rank);

				// Profile pictures come from the API's profile picture path by UserId, with a
				// placeholder while loading or on failure.
				String photo_src = LibConst.API_URL_BUZZEBEES
						+ "api/profile/" + rank.rankUserGlobal.UserId
						+ "/picture";
				mImageFetcher.loadImage(photo_src, holder.imgUser,
						null, R.drawable.bz_image_profile_fb_m, false);
				holder.imgUser.setTag(rank);
				holder.layoutMain.setTag(rank);

				holder.layoutLevel.setVisibility(View.VISIBLE);
				holder.layoutPoint.setVisibility(View.VISIBLE);
				holder.layoutInvite.setVisibility(View.GONE);

			} else if (rank.rankUserFriend != null) {
				holder.tvName.setText(rank.rankUserFriend.Name);
				holder.tvPoint.setText(String.format("%,.0f",
						Double.valueOf(rank.rankUserFriend.Score)));

				initialRanking(view, rank.rankUserFriend.Rank);

				String photo_src = LibConst.API_URL_BUZZEBEES
						+ "api/profile/" + rank.rankUserFriend.UserId
						+ "/picture";
				mImageFetcher.loadImage(photo_src, holder.imgUser,
						null, R.drawable.bz_image_profile_fb_m, false);
				holder.imgUser.setTag(rank);
				holder.layoutMain.setTag(rank);
				// Friends who already use the app show level and points. The others show an invite
				// button drawn in the invited or not-invited style.
				if (rank.rankUserFriend.IsBuzzeBeeFriends) {
					holder.layoutLevel.setVisibility(View.VISIBLE);
					holder.layoutPoint.setVisibility(View.VISIBLE);
					holder.layoutInvite.setVisibility(View.GONE);

				} else {
					if (rank.IsInvited) {
						holder.tvInvite
								.setText(getActivity()
										.getString(
												R.string.friend_ranking_button_invited));
						holder.imgBtnInviteLeft
							.setImageResource(R.drawable.bz_button_submit_rollover_01);
						holder.layoutInviteCenter
							.setBackgroundResource(R.drawable.bz_button_submit_rollover_02);
						holder.imgBtnInviteRight
							.setImageResource(R.drawable.bz_button_submit_rollover_03);
					} else {
						holder.tvInvite
								.setText(getActivity()
										.getString(
												R.string.friend_ranking_button_invite));
						holder.imgBtnInviteLeft
							.setImageResource(R.drawable.bz_button_submit_rollout_01);
						holder.layoutInviteCenter
							.setBackgroundResource(R.drawable.bz_button_submit_rollout_02);
						holder.imgBtnInviteRight
							.setImageResource(R.drawable.bz_button_submit_rollout_03);
					}

					holder.layoutLevel.setVisibility(View.GONE);
					holder.layoutPoint.setVisibility(View.GONE);
					holder.layoutInvite.setVisibility(View.VISIBLE);
				}

				// The tag carries the row and its button views, so doInvite can restyle this exact
				// row after the dialog returns.
				TagInvite tagInvite = new TagInvite();
				tagInvite.rank = rank;
				tagInvite.layoutInvite = holder.layoutInvite;
				tagInvite.imgBtnInviteLeft = holder.imgBtnInviteLeft;
				tagInvite.layoutInviteCenter = holder.layoutInviteCenter;
				tagInvite.tvInvite = holder.tvInvite;
				tagInvite.imgBtnInviteRight = holder.imgBtnInviteRight;

				holder.layoutInvite.setTag(tagInvite);
			} else if (rank.gFacebookPage != null) {
				holder.tvName.setText(rank.gFacebookPage.Name);
				String photo_src = LibConst.API_URL_BUZZEBEES + "api/profile/"
						+ rank.gFacebookPage.UserId + "/picture";
				mImageFetcher.loadImage(photo_src, holder.imgUser,
						null, R.drawable.bz_image_profile_fb_m, false);
				holder.imgUser.setTag(rank);
				holder.layoutMain.setTag(rank);

				holder.layoutLevel.setVisibility(View.GONE);
				holder.layoutPoint.setVisibility(View.GONE);
				holder.layoutInvite.setVisibility(View.GONE);
			} else if (rank.gFacebookGroup != null) {
				holder.tvName.setText(rank.gFacebookGroup.Name);
				// Group rows load their picture straight from the returned pic_square URL, while
				// page rows use the API profile path.
				String photo_src = rank.gFacebookGroup.pic_square;
				mImageFetcher.loadImage(photo_src, holder.imgUser,
						null, R.drawable.bz_image_profile_fb_m, false);
				holder.imgUser.setTag(rank);
				holder.layoutMain.setTag(rank);

				holder.layoutLevel.setVisibility(View.GONE);
				holder.layoutPoint.setVisibility(View.GONE);
				holder.layoutInvite.setVisibility(View.GONE);
			}

			// Click listeners are set again on every bind, because the same views can show
			// different rows.
			if (holder.layoutMain != null) {
				holder.layoutMain.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doGotoWall(v);
					}
				});
			}
			if (holder.layoutInvite != null) {
				holder.layoutInvite.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doInvite(v);
					}
				});
			}
			return view;
		}

		private View getViewWinnersRow(RankMerge rank, View convertView,
				ViewGroup parent) {
			View view = convertView;

			ViewHolderFriendRow holder;
			if (convertView == null || view.getTag() == null) {
				view = gInflater.inflate(
                        R.layout.bz_friend_ranking_3_fragment_winners_row,
						parent, false);
				holder = new ViewHolderFriendRow();

				holder.layoutMain = (RelativeLayout) view
						.findViewById(R.idFriendRanking3FragmentWinnersRow.layoutMain);
				holder.imgUser = (ImageView) view.findViewById(R.idFriendRanking3FragmentWinnersRow.imgUser);
				holder.tvName = (TextView) view.findViewById(R.idFriendRanking3FragmentWinnersRow.tvName);
				holder.tvReward = (TextView) view.findViewById(R.idFriendRanking3FragmentWinnersRow.tvReward);
			} else {
				holder = (ViewHolderFriendRow) view.getTag();
			}

			try {
				Typeface fontKit5 = Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/kit55p.ttf");
				holder.tvName.setTypeface(fontKit5);
				holder.tvReward.setTypeface(fontKit5);
			} catch (Exception e) {
			}

			if (rank.IsBackWhite) {
				holder.layoutMain.setBackgroundColor(Color.WHITE);
			} else {
				holder.layoutMain.setBackgroundColor(Color.argb(255, 240, 240,
						242));
			}

			// Both winner fields are checked in turn. If both were set, the not-friends values
			// written second would be the ones shown.
			if (rank.gRankUserWinnersFriends != null) {
				holder.tvName.setText(rank.gRankUserWinnersFriends.Name);
				holder.tvReward.setText(rank.gRankUserWinnersFriends.Reward);
				String photo_src = LibConst.API_URL_BUZZEBEES
						+ "api/profile/"
						+ rank.gRankUserWinnersFriends.UserId + "/picture";
				mImageFetcher.loadImage(photo_src, holder.imgUser,
						null, R.drawable.bz_image_profile_fb_m, false);

				holder.imgUser.setTag(rank);
				holder.layoutMain.setTag(rank);
			}

			if (rank.gRankUserWinnersNotFriends != null) {
				holder.tvName.setText(rank.gRankUserWinnersNotFriends.Name);
				holder.tvReward
						.setText(rank.gRankUserWinnersNotFriends.Reward);
				String photo_src = LibConst.API_URL_BUZZEBEES
						+ "api/profile/"
						+ rank.gRankUserWinnersNotFriends.UserId + "/picture";
				mImageFetcher.loadImage(photo_src, holder.imgUser,
						null, R.drawable.bz_image_profile_fb_m, false);

				holder.imgUser.setTag(rank);
				holder.layoutMain.setTag(rank);
			}

			if (holder.layoutMain != null) {
				holder.layoutMain.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doGotoWall(v);
					}
				});
			}
			return view;
		}

		class ViewHolderCaptionRow {
			public TextView tvCaption;
		}

		private class ViewHolderFriendRow {
			public RelativeLayout layoutMain;

			public ImageView imgUser;

			public LinearLayout layoutLevel, layoutPoint;
			public RelativeLayout layoutInvite;
			public ImageView imgBtnInviteLeft, imgBtnInviteRight;
			public RelativeLayout layoutInviteCenter;
			public TextView tvInvite;

			public TextView tvName, tvPoint;

			public TextView tvReward;

			public TextView tvCaption, tvCaptionScore, tvCaptionRank;
		}

		/**
		 * Fills the rank badge of a global or friend row. The views are looked up from the row
		 * itself on every call.
		 */
		private void initialRanking(View view, long pRank) {

			LinearLayout layoutLevelTop10 = (LinearLayout) view
					.findViewById(R.idFriendRanking3FragmentGlobalRow.layoutLevelTop10);
			LinearLayout layoutLevelExtend = (LinearLayout) view
					.findViewById(R.idFriendRanking3FragmentGlobalRow.layoutLevelExtend);
			TextView tvLevelTop10 = (TextView) view
					.findViewById(R.idFriendRanking3FragmentGlobalRow.tvLevelTop10);
			TextView tvLevelExtend = (TextView) view
					.findViewById(R.idFriendRanking3FragmentGlobalRow.tvLevelExtend);
			ImageView imgLevel = (ImageView) view.findViewById(R.idFriendRanking3FragmentGlobalRow.imgLevel);

			// Ranks 1 to 3 show a coin image, and ranks up to 10 show the number in the top-10
			// box. Rank 11 and above show the number in the wider box with grouping, e.g. 12345 as
			// 12,345.
			if (pRank == 1) {
				layoutLevelTop10.setVisibility(View.VISIBLE);
				layoutLevelExtend.setVisibility(View.GONE);
				tvLevelTop10.setVisibility(View.INVISIBLE);
				if (getActivity() != null) {
					BBUtil.setImageResource(
							imgLevel,
                            R.drawable.bz_coins_1,
							getActivity().getApplicationContext());
				}
			} else if (pRank == 2) {
				layoutLevelTop10.setVisibility(View.VISIBLE);
				layoutLevelExtend.setVisibility(View.GONE);
				tvLevelTop10.setVisibility(View.INVISIBLE);
				if (getActivity() != null) {
					BBUtil.setImageResource(
							imgLevel,
                            R.drawable.bz_coins_2,
							getActivity().getApplicationContext());
				}
			} else if (pRank == 3) {
				layoutLevelTop10.setVisibility(View.VISIBLE);
				layoutLevelExtend.setVisibility(View.GONE);
				tvLevelTop10.setVisibility(View.INVISIBLE);
				if (getActivity() != null) {
					BBUtil.setImageResource(
							imgLevel,
                            R.drawable.bz_coins_3,
							getActivity().getApplicationContext());
				}
			} else if (pRank <= 10) {
				layoutLevelTop10.setVisibility(View.VISIBLE);
				layoutLevelExtend.setVisibility(View.GONE);
				tvLevelTop10.setVisibility(View.VISIBLE);
				tvLevelTop10.setText(String.valueOf(pRank));
			} else {
				layoutLevelTop10.setVisibility(View.GONE);
				layoutLevelExtend.setVisibility(View.VISIBLE);
				tvLevelTop10.setVisibility(View.VISIBLE);
				tvLevelExtend.setText(String.format("%,.0f", Double.valueOf(pRank)));
			}
		}

		/**
		 * Only page and group rows act on a tap. They return the id and type to the calling
		 * activity with result code 5 for a page or 6 for a group, then close it. Ranking and
		 * winner rows do nothing.
		 */
		public void doGotoWall(View v) {
			if (getActivity() != null) {
				RankMerge rank = (RankMerge) v.getTag();
				if (rank.rankUserGlobal == null && rank.rankUserFriend == null) {
					if (rank.gFacebookPage != null) {
						Intent intent = new Intent();
						intent.putExtra("uid", rank.gFacebookPage.UserId);
						intent.putExtra("type", "page");
						getActivity().setResult(5, intent);
						getActivity().finish();
					} else if (rank.gFacebookGroup != null) {
						Intent intent = new Intent();
						intent.putExtra("uid", rank.gFacebookGroup.UserId);
						intent.putExtra("type", "group");
						getActivity().setResult(6, intent);
						getActivity().finish();
					}
				}
			}
		}

		/**
		 * Sends a Facebook app request to one friend who is not yet invited. A success marks the
		 * friend as invited and restyles the button.
		 */
		public void doInvite(View v) {
			final TagInvite tagInvite = (TagInvite) v.getTag();

			if (!tagInvite.rank.IsInvited) {
				if (tagInvite.rank.rankUserFriend != null) {

					Bundle params = new Bundle();

					params.putString(
							"message",
							"Play Facebook on "
									+ getString(R.string.app_name)
									+ " and start earning points. Points can be used to redeem lots of great promotions and free goods.");
					params.putString("title", "");
					params.putString("to",
							tagInvite.rank.rankUserFriend.UserId);

					// Create a request for users to invite their friends to
					// play your
					// game.
					WebDialog.Builder requestsDialogBuilder = new WebDialog.Builder(
							gInflater.getContext(),
							Session.getActiveSession(), "apprequests", params);
					requestsDialogBuilder
							.setOnCompleteListener(new WebDialog.OnCompleteListener() {
								@Override
								public void onComplete(Bundle values,
										FacebookException error) {
									if (getActivity() != null
											&& !getActivity().isFinishing()) {
										if (values != null) {

											Log.d(TAG, "onComplete=" + values.toString());
											if (error != null) {
												if (error instanceof FacebookOperationCanceledException) {
													Toast.makeText(
															gInflater
																	.getContext(),
															"Invite Friend cancelled",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													Toast.makeText(
															gInflater
																	.getContext(),
															"Network Error",
															Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												// Success is detected by "request=" appearing after
												// the start of the bundle's string form.
												if (values.toString().indexOf(
														"request=") > 0) {
													tagInvite.rank.IsInvited = true;
													// The tag holds a clone, so the list entries with
													// the same UserId are marked too. The invited state
													// then survives when rows are bound again.
													for (RankMerge item : data) {
														if (item.rankUserFriend != null
																&& item.rankUserFriend.UserId.equals(tagInvite.rank.rankUserFriend.UserId)) {
															item.IsInvited = true;
														}
													}
													tagInvite.imgBtnInviteLeft
															.setImageResource(R.drawable.bz_button_submit_rollover_01);
													tagInvite.layoutInviteCenter
															.setBackgroundResource(R.drawable.bz_button_submit_rollover_02);
													tagInvite.imgBtnInviteRight
															.setImageResource(R.drawable.bz_button_submit_rollover_03);
													tagInvite.tvInvite
															.setText(getActivity()
																	.getString(
																			R.string.friend_ranking_button_invited));
												}
											}
										}
									}
								}
							});

					WebDialog webDialog = requestsDialogBuilder.build();
					webDialog.show();

				}
			}
		}
	}

}
