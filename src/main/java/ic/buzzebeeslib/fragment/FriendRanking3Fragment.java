/*
 * Shows the signed-in user's picture, name, score and rank above a three-tab strip and a search
 * box, and puts a FriendRanking3PullToRefresh list into fragment_content. The list is always
 * rebuilt through replaceListFragment(), which reads the shared gTabState and the current search
 * text; tab clicks, Enter in the search box, the clear button and onActivityCreated all end there.
 * The rank comes from an async GET started in onCreateView (getMeRank), whose GetRankMeListener
 * parses it on the UI thread and hands it to setMeRankUI. The ImageFetcher is built in
 * onCreateView, paused and resumed in onPause and onResume, and closed in onDestroy.
 */
package ic.buzzebeeslib.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.RankUserFriend;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRanking3Fragment extends Fragment {
	private static final String TAG = FriendRanking3Fragment.class.getName();
	/**
	 * Name of the disk cache directory handed to ImageCacheParams for the profile picture.
	 */
	private static final String IMAGE_CACHE_DIR = "cache_friend";

	/**
	 * Values of gTabState, also passed as "TabState" to the list fragment; 1 to 3 match the three
	 * tabs, while 4 and 5 hide all tabs in replaceListFragment(int).
	 */
	public static final int MY_FRIENDS_LIST_STATE = 1;
	public static final int INVITE_MY_FRIEND_LIST_STATE = 2;
	public static final int WINNERS_LIST_STATE = 3;
	public static final int PAGE_LIST_STATE = 4;
	public static final int GROUP_LIST_STATE = 5;

	/**
	 * Created on the main thread in onCreate, so showToast can be called from HTTP callbacks and
	 * still show its toast on the UI thread.
	 */
	private Handler gHandler;
	/**
	 * The click handlers compare against this to skip rebuilding the list for the tab already
	 * shown; it is reset to 0 in onDestroy.
	 */
	private int gTabState;
	private int gScreenWidth;
	private int gScreenHeight;

	private View mRootView;

	private RelativeLayout gLayoutSearch;
	private EditText etTextSearch;
    private ImageView imgDeleteTextSearch;
	private RelativeLayout tabMyFriends1, tabInviteFriend1, tabWinners1;
	private TextView tabMyFriends2, tabInviteFriend2, tabWinners2;
	private ImageView gImgUser;
	private TextView gTvName;
	private LinearLayout gLayoutPoint;
	private TextView gTvPoint;
	private LinearLayout gLayoutLevel;
	private LinearLayout gLayoutLevelExtend;
	private TextView gTvLevelExtend;
	private ImageView gImgLevel;
	private LinearLayout gLayoutLevelTop10;
	private TextView gTvLevelTop10;

	private ImageFetcher mImageFetcher;
	/**
	 * Refreshed in onResume; replaceListFragment(int) picks the friends-tab backgrounds from it,
	 * using the API 14 and up set when it is at least 14.
	 */
	private int gSDK_INT = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With the instance retained, onCreate and onDestroy are skipped on configuration changes,
		// so gTabState survives while the views are rebuilt in onCreateView.
		setRetainInstance(true);

		// Arguments must be set; a missing key gives 0, which matches no state, so
		// onActivityCreated then loads no list.
		gTabState = getArguments().getInt("TabState");
		gHandler = new Handler();

		gSDK_INT = android.os.Build.VERSION.SDK_INT;

		// Keeps the keyboard hidden on entry so the search box does not open it.
		getActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.bz_friend_ranking_3_fragment_tab, container, false);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity()
				.getApplicationContext(), IMAGE_CACHE_DIR);
		// The memory cache gets a quarter of the app's available memory.
		cacheParams.setMemCacheSizePercent(getActivity().getApplicationContext(), 0.25f); 

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		gScreenHeight = displayMetrics.heightPixels;
		gScreenWidth = displayMetrics.widthPixels;
		// Target size uses the longer side halved, so it is the same in both orientations, e.g.
		// 720x1280 gives 1280 / 2 = 640.
		int pImageWidth = (gScreenWidth > gScreenHeight) ? gScreenWidth : gScreenHeight;
		pImageWidth = pImageWidth / 2;
		mImageFetcher = new ImageFetcher(getActivity().getApplicationContext(), pImageWidth);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		gLayoutSearch = (RelativeLayout) mRootView.findViewById(R.idFriendRanking3FragmentTab.layoutSearch);
		etTextSearch = (EditText) mRootView.findViewById(R.idFriendRanking3FragmentTab.etTextSearch);
		imgDeleteTextSearch = (ImageView) mRootView.findViewById(R.idFriendRanking3FragmentTab.imgDeleteTextSearch);
		gImgUser = (ImageView) mRootView.findViewById(R.idFriendRanking3FragmentTab.imgUser);
		gTvName = (TextView) mRootView.findViewById(R.idFriendRanking3FragmentTab.tvName);
		gLayoutPoint = (LinearLayout) mRootView.findViewById(R.idFriendRanking3FragmentTab.layoutPoint);
		gTvPoint = (TextView) mRootView.findViewById(R.idFriendRanking3FragmentTab.tvPoint);
		gLayoutLevel = (LinearLayout) mRootView.findViewById(R.idFriendRanking3FragmentTab.layoutLevel);
		gLayoutLevelExtend = (LinearLayout) mRootView.findViewById(R.idFriendRanking3FragmentTab.layoutLevelExtend);
		gTvLevelExtend = (TextView) mRootView.findViewById(R.idFriendRanking3FragmentTab.tvLevelExtend);
		gImgLevel = (ImageView) mRootView.findViewById(R.idFriendRanking3FragmentTab.imgLevel);
		gLayoutLevelTop10 = (LinearLayout) mRootView.findViewById(R.idFriendRanking3FragmentTab.layoutLevelTop10);
		gTvLevelTop10 = (TextView) mRootView.findViewById(R.idFriendRanking3FragmentTab.tvLevelTop10);

		tabMyFriends1 = (RelativeLayout) mRootView.findViewById(R.idFriendRanking3FragmentTab.tabMyFriends1);
		tabInviteFriend1 = (RelativeLayout) mRootView.findViewById(R.idFriendRanking3FragmentTab.tabInviteFriend1);
		tabWinners1 = (RelativeLayout) mRootView.findViewById(R.idFriendRanking3FragmentTab.tabWinners1);
		tabMyFriends2 = (TextView) mRootView.findViewById(R.idFriendRanking3FragmentTab.tabMyFriends2);
		tabInviteFriend2 = (TextView) mRootView.findViewById(R.idFriendRanking3FragmentTab.tabInviteFriend2);
		tabWinners2 = (TextView) mRootView.findViewById(R.idFriendRanking3FragmentTab.tabWinners2);
		// Final because the tab listeners capture it; the friends and invite tabs show this header
		// and the winners tab hides it.
		final LinearLayout layoutHeader2 = (LinearLayout) mRootView.findViewById(R.idFriendRanking3FragmentTab.layoutHeader2);

		// Name and picture are set first so the header fills at once, while the score and level
		// stay hidden until the rank request answers.
		setMePicutreAndNameUI();
		getMeRank();

		etTextSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down events (action 0) are handled, so one Enter press reloads the list
				// once rather than on both down and up.
				if (event.getAction() != 0)
					return false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER: // 66
				case KeyEvent.KEYCODE_DPAD_CENTER: // 23
					LogUtil.LogI(TAG, "onClick etTextSearch");
					// Rebuilds the list for the current tab using the text now in the search box.
					replaceListFragment();
					return true;
				default:
					return false;
				}
			}
		});
		  
		imgDeleteTextSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.LogI(TAG, "onClick imgDeleteTextSearch");
				// Clearing the text before reloading makes the new list fragment receive an empty
				// "CurrentSearch".
				etTextSearch.setText("");
				replaceListFragment();
			}
		});

		tabMyFriends1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.LogI(TAG, "onClick tabMyFriends1");

				// The search box is shown even when the tab is already active.
				gLayoutSearch.setVisibility(View.VISIBLE);

				// Clicking the active tab does nothing more, which avoids replacing the list
				// fragment needlessly.
				if (gTabState != MY_FRIENDS_LIST_STATE) {
					layoutHeader2.setVisibility(View.VISIBLE);

					// resetTab styles all tabs as unselected first, and only then is this tab
					// given the gray background and white text; the reverse order would undo the
					// selection.
					resetTab();

					OnDestroyView.unbindViewDrawable(tabMyFriends1);
					tabMyFriends1.setBackgroundResource(R.drawable.bz_back_border_friendranking_tab_gray1);

					OnDestroyView.unbindViewDrawable(tabMyFriends2);
					tabMyFriends2.setBackgroundResource(R.drawable.bz_back_border_friendranking_tab_gray2);
					tabMyFriends2.setTextColor(Color.parseColor("#ffffff"));

					// Must be set before the delayed runnable runs, because replaceListFragment
					// reads gTabState at that moment.
					gTabState = MY_FRIENDS_LIST_STATE;

					// The list swap runs 500 ms after the tab restyling; any exception it throws
					// is logged and swallowed inside the runnable.
					tabMyFriends1.postDelayed(new Runnable() {
						public void run() {
							try {
								replaceListFragment();
							} catch (Exception ex) {
								LogUtil.LogI(TAG, "Error := " + ex.toString());
							}
						}
					}, 500L);
				}
			}
		});

		tabInviteFriend1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.LogI(TAG, "onClick tabInviteFriend1");

				gLayoutSearch.setVisibility(View.VISIBLE);

				if (gTabState != INVITE_MY_FRIEND_LIST_STATE) {
					layoutHeader2.setVisibility(View.VISIBLE);

					resetTab();

					OnDestroyView.unbindViewDrawable(tabInviteFriend1);
					tabInviteFriend1.setBackgroundResource(R.drawable.bz_back_border_friendranking_tab_gray1);

					OnDestroyView.unbindViewDrawable(tabInviteFriend2);
					tabInviteFriend2.setBackgroundResource(R.drawable.bz_back_border_friendranking_tab_gray2);
					tabInviteFriend2.setTextColor(Color.parseColor("#ffffff"));

					gTabState = INVITE_MY_FRIEND_LIST_STATE;

					tabInviteFriend1.postDelayed(new Runnable() {
						public void run() {
							try {
								replaceListFragment();
							} catch (Exception ex) {
								LogUtil.LogI(TAG, "Error := " + ex.toString());
							}
						}
					}, 500L);
				}
			}
		});

		tabWinners1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.LogI(TAG, "onClick tabWinners1");

				gLayoutSearch.setVisibility(View.VISIBLE);

				if (gTabState != WINNERS_LIST_STATE) {
					// Unlike the other two tabs, the winners tab hides the second header row.
					layoutHeader2.setVisibility(View.GONE);

					resetTab();

					OnDestroyView.unbindViewDrawable(tabWinners1);
					tabWinners1.setBackgroundResource(R.drawable.bz_back_border_friendranking_tab_gray1);

					OnDestroyView.unbindViewDrawable(tabWinners2);
					tabWinners2.setBackgroundResource(R.drawable.bz_back_border_friendranking_tab_gray2);
					tabWinners2.setTextColor(Color.parseColor("#ffffff"));
					gTabState = WINNERS_LIST_STATE;

					tabWinners1.postDelayed(new Runnable() {
						public void run() {
							try {
								replaceListFragment();
							} catch (Exception ex) {
								LogUtil.LogI(TAG, "Error := " + ex.toString());
							}
						}
					}, 500L);
				}
			}
		});

		// The font is loaded from assets on each view creation and applied to the name, score,
		// search box and tab labels.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
		gTvName.setTypeface(font);
		gTvPoint.setTypeface(font);
		etTextSearch.setTypeface(font);
		tabMyFriends2.setTypeface(font);
		tabInviteFriend2.setTypeface(font);
		tabWinners2.setTypeface(font);

		return mRootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs once the views exist; state 1 goes through replaceListFragmentDefault, 4 and 5 hide
		// the tabs, and any other value (2, 3 or 0) loads no list here, leaving the content empty
		// until a tab is clicked.
		if (gTabState == MY_FRIENDS_LIST_STATE)
			replaceListFragmentDefault();
		else if ((this.gTabState == PAGE_LIST_STATE) || (this.gTabState == GROUP_LIST_STATE))
			replaceListFragment(this.gTabState);
	}

	/**
	 * Builds the rank URL from the API base, the stored token and format=json; the result only
	 * arrives later in GetRankMeListener.
	 */
	private void getMeRank() {
		String url = new StringBuilder(String.valueOf(LibConst.API_URL_BUZZEBEES))
		.append("api/rank/me?token=")
		.append(LibUserLogin.GetTokenBuzzeBees(this.getActivity().getApplicationContext()))
		.append("&format=json").toString();

		LogUtil.LogI(FriendRanking3Fragment.TAG, "(getRankFriend)url=" + url);

		BuzzbeesRestClient.get(url, null, new GetRankMeListener());
	}

	/**
	 * The picture URL is built from the stored user id, with bz_image_profile_fb_m passed as the
	 * fallback drawable; the score shows "0" and the point and level rows stay hidden until
	 * setMeRankUI runs.
	 */
	private void setMePicutreAndNameUI() {
		String photo_src = new StringBuilder(String.valueOf(LibConst.API_URL_BUZZEBEES))
		.append("api/profile/").append(LibUserLogin.GetUserId(this.getActivity().getApplicationContext()))
		.append("/picture").toString();
		
		mImageFetcher.loadImage(photo_src, gImgUser, null, R.drawable.bz_image_profile_fb_m, false);
		gTvName.setText(LibUserLogin.GetFacebookName(this.getActivity().getApplicationContext()));
		gTvPoint.setText(String.format("%,.0f", 0.0));

		this.gLayoutPoint.setVisibility(View.GONE);
		this.gLayoutLevel.setVisibility(View.GONE);
	}

	/**
	 * Score is shown with grouping and no decimals, e.g. 12345 becomes "12,345" (the separator
	 * follows the default locale); ranks 1 to 3 show a coin image with the number hidden, 4 to 10
	 * show the number in the top-10 row, and above 10 use the extended row, e.g. 1234 becomes
	 * "1,234".
	 */
	private void setMeRankUI(RankUserFriend pRankMe) {
		gTvPoint.setText(String.format("%,.0f", (double) pRankMe.Score));
		this.gLayoutPoint.setVisibility(View.VISIBLE);
		this.gLayoutLevel.setVisibility(View.VISIBLE);

		if (pRankMe.Rank == 1) {
			this.gLayoutLevelTop10.setVisibility(View.VISIBLE);
			this.gLayoutLevelExtend.setVisibility(View.GONE);
			this.gTvLevelTop10.setVisibility(View.INVISIBLE);

			// Checked because this runs after a network reply, when the fragment may already be
			// detached and no context is available.
			if (this.getActivity() != null)
				BBUtil.setImageResource(gImgLevel, R.drawable.bz_coins_1, this.getActivity()
						.getApplicationContext());
		} else if (pRankMe.Rank == 2) {
			this.gLayoutLevelTop10.setVisibility(View.VISIBLE);
			this.gLayoutLevelExtend.setVisibility(View.GONE);
			this.gTvLevelTop10.setVisibility(View.INVISIBLE);
			
			if (this.getActivity() != null)
				BBUtil.setImageResource(gImgLevel, R.drawable.bz_coins_2, this.getActivity()
						.getApplicationContext());
		} else if (pRankMe.Rank == 3) {
			this.gLayoutLevelTop10.setVisibility(View.VISIBLE);
			this.gLayoutLevelExtend.setVisibility(View.GONE);
			this.gTvLevelTop10.setVisibility(View.INVISIBLE);
			
			if (this.getActivity() != null)
				BBUtil.setImageResource(gImgLevel, R.drawable.bz_coins_3, this.getActivity()
						.getApplicationContext());
		} else if (pRankMe.Rank <= 10) {
			this.gLayoutLevelTop10.setVisibility(View.VISIBLE);
			this.gLayoutLevelExtend.setVisibility(View.GONE);
			this.gTvLevelTop10.setVisibility(View.VISIBLE);
			this.gTvLevelTop10.setText(String.valueOf(pRankMe.Rank));
		} else {
			this.gLayoutLevelTop10.setVisibility(View.GONE);
			this.gLayoutLevelExtend.setVisibility(View.VISIBLE);
			this.gTvLevelTop10.setVisibility(View.VISIBLE);
			this.gTvLevelExtend.setText(String.format("%,.0f", (double) pRankMe.Rank));
		}
	}

	/**
	 * Posting through gHandler lets callers off the main thread use it; the activity is checked
	 * again inside the runnable because the fragment may detach before it runs.
	 */
	private void showToast(final String msg) {
		gHandler.post(new Runnable() {
			public void run() {
				if (FriendRanking3Fragment.this.getActivity() != null) {
					Toast toast = Toast.makeText(FriendRanking3Fragment.this.getActivity(), msg, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
	}
	
	/**
	 * Same styling as a friends-tab click, but without the gTabState guard or the header change,
	 * so the first load still works when gTabState is already 1.
	 */
	private void replaceListFragmentDefault() {
		LogUtil.LogI(TAG, "onClick tabMyFriends1");

		gLayoutSearch.setVisibility(View.VISIBLE);

		resetTab();

		OnDestroyView.unbindViewDrawable(tabMyFriends1);
		tabMyFriends1.setBackgroundResource(R.drawable.bz_back_border_friendranking_tab_gray1);

		OnDestroyView.unbindViewDrawable(tabMyFriends2);
		tabMyFriends2.setBackgroundResource(R.drawable.bz_back_border_friendranking_tab_gray2);
		tabMyFriends2.setTextColor(Color.parseColor("#ffffff"));
		gTabState = MY_FRIENDS_LIST_STATE;

		tabMyFriends1.postDelayed(new Runnable() {
			public void run() {
				try {
					replaceListFragment();
				} catch (Exception ex) {
					LogUtil.LogI(TAG, "Error := " + ex.toString());
				}
			}
		}, 500L);
	}

	/**
	 * Sets the state, restyles the tabs and always finishes by rebuilding the list.
	 */
	private void replaceListFragment(int pTabState) {
		this.gTabState = pTabState;

		if (this.gTabState == MY_FRIENDS_LIST_STATE) {
			gLayoutSearch.setVisibility(View.VISIBLE);

			resetTab();
			// Makes the tabs visible again in case the page or group branch hid them earlier.
			this.tabMyFriends1.setVisibility(View.VISIBLE);
			this.tabInviteFriend1.setVisibility(View.VISIBLE);
			this.tabWinners1.setVisibility(View.VISIBLE);
			
			// On API 14 and up the friends-tab backgrounds are set directly; otherwise the
			// friendranking backgrounds are set after unbinding, as in the click handlers.
			if (gSDK_INT >= 14) {
				this.tabMyFriends1.setBackgroundResource(R.drawable.bz_back_border_friends_tab_gray1);
				this.tabMyFriends2.setBackgroundResource(R.drawable.bz_back_border_friends_tab_gray2);
				this.tabMyFriends2.setTextColor(Color.parseColor("#ffffff"));
			} else {
				OnDestroyView.unbindViewDrawable(tabMyFriends1);
				tabMyFriends1.setBackgroundResource(R.drawable.bz_back_border_friendranking_tab_gray1);
	
				OnDestroyView.unbindViewDrawable(tabMyFriends2);
				tabMyFriends2.setBackgroundResource(R.drawable.bz_back_border_friendranking_tab_gray2);
				tabMyFriends2.setTextColor(Color.parseColor("#ffffff"));
			}
		} else if ((this.gTabState == PAGE_LIST_STATE) || (this.gTabState == GROUP_LIST_STATE)) {
			resetTab();
			gLayoutSearch.setVisibility(View.VISIBLE);

			this.tabMyFriends1.setVisibility(View.GONE);
			this.tabInviteFriend1.setVisibility(View.GONE);
			this.tabWinners1.setVisibility(View.GONE);
		}

		replaceListFragment();
	}

	/**
	 * A fresh list fragment is created on every call, with the tab and search text as its
	 * arguments; nothing happens once the fragment is detached from its activity or has no
	 * manager.
	 */
	private void replaceListFragment() {
		FragmentManager fm;
		FragmentTransaction ft;

		if (getActivity() != null) {
			// getFragmentManager() is the manager this fragment belongs to, so the swap replaces
			// whatever that manager holds in fragment_content.
			fm = getFragmentManager();
			if (fm != null) {
				ft = fm.beginTransaction();

				Fragment mFragment =  new FriendRanking3PullToRefresh();
				// Capacity matches the two entries put below.
				Bundle bundle = new Bundle(2); 
				bundle.putInt("TabState", gTabState);
				bundle.putString("CurrentSearch", etTextSearch.getText().toString());

				mFragment.setArguments(bundle);
				ft.replace(R.idFriendRanking3Fragment.fragment_content, mFragment);
				ft.commit();
			}
		}
	}

	/**
	 * Sets every tab to the unselected background and orange text; callers then restyle the chosen
	 * tab, so this must run first.
	 */
	private void resetTab() {
		OnDestroyView.unbindViewDrawable(tabMyFriends1);
		tabMyFriends1.setBackgroundResource(R.drawable.bz_back_border_friendranking_tab1);

		OnDestroyView.unbindViewDrawable(tabInviteFriend1);
		tabInviteFriend1.setBackgroundResource(R.drawable.bz_back_border_friendranking_tab1);

		OnDestroyView.unbindViewDrawable(tabWinners1);
		tabWinners1.setBackgroundResource(R.drawable.bz_back_border_friendranking_tab1);

		OnDestroyView.unbindViewDrawable(tabMyFriends2);
		tabMyFriends2.setBackgroundResource(R.drawable.bz_back_border_friendranking_tab2);

		OnDestroyView.unbindViewDrawable(tabInviteFriend2);
		tabInviteFriend2.setBackgroundResource(R.drawable.bz_back_border_friendranking_tab2);

		OnDestroyView.unbindViewDrawable(tabWinners2);
		tabWinners2.setBackgroundResource(R.drawable.bz_back_border_friendranking_tab2);

		this.tabMyFriends2.setTextColor(Color.parseColor("#fd9616"));
		this.tabInviteFriend2.setTextColor(Color.parseColor("#fd9616"));
		this.tabWinners2.setTextColor(Color.parseColor("#fd9616"));
	}

	@Override
	public void onResume() {
		super.onResume();

		gSDK_INT = android.os.Build.VERSION.SDK_INT;
		// Lets the fetcher load images again after onPause told it to stop early.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending image work stops early while the fragment is hidden, and the cache is flushed.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		// With a retained instance this runs only on real destruction; it cancels the request
		// helper, closes the image cache and drops the view references.
		super.onDestroy();

		HttpCall.RQ_GET2_CANCEL();
		mImageFetcher.closeCache();

		gTabState = 0;
		gHandler = null;
		etTextSearch = null;
		imgDeleteTextSearch = null;
		tabMyFriends1 = null;
		tabInviteFriend1 = null;
		tabWinners1 = null;
		gImgUser = null;
		gTvName = null;
		gLayoutPoint = null;
		gTvPoint = null;
		gLayoutLevel = null;
		gLayoutLevelExtend = null;
		gTvLevelExtend = null;
		gImgLevel = null;
		gLayoutLevelTop10 = null;
		gTvLevelTop10 = null;
		gLayoutSearch = null;
		gScreenWidth = 0;
		gScreenHeight = 0;
	}
	
	  @Override
	  public void onDestroyView() {
		  // Views are rebuilt in onCreateView each time, so the root view is released here while
		  // the retained fields stay.
		  super.onDestroyView();
		  if (getActivity() != null) {
			  OnDestroyView.unbindReferences(this, R.id.layout_main);
		  }
		  mRootView = null;
	  }

	/**
	 * On a 200 reply the JSON is parsed on the UI thread into a RankUserFriend and shown; a parse
	 * error is only logged, leaving the score and level rows hidden.
	 */
	private class GetRankMeListener extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			// Nothing is done once the activity is gone or finishing, since the UI and context it
			// needs may no longer exist.
			if ((FriendRanking3Fragment.this.getActivity() == null)
					|| (FriendRanking3Fragment.this.getActivity().isFinishing()))
				return;

			if (response_code == 200) {
				FriendRanking3Fragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response_text);
							RankUserFriend rankMe = new RankUserFriend(jsonObject);
							setMeRankUI(rankMe);
						} catch (JSONException e) {
							LogUtil.LogI(TAG, "(JSONException|GetRankMeListener|onComplete): " + e.getMessage());
						}
					}
				});
			} else {
				// Any non-200 code shows a long toast; admin users also see the response body
				// after a CRLF.
				String err_message = "Error while load rank me...";
				   
				if (LibUserLogin.IS_ADMIN(FriendRanking3Fragment.this.getActivity().getApplicationContext())) {
					err_message = new StringBuilder(String.valueOf(err_message)).append("\r\n").append(response_text)
							.toString();
				}
				FriendRanking3Fragment.this.showToast(err_message);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// Passing -500 sends failures through the non-200 branch of onSuccess, so they show
			// the same error toast with the failure content.
			onSuccess(-500, content);
		}
	}
}
