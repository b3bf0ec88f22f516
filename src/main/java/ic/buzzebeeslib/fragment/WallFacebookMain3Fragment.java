/*
 * Shows a Facebook wall (the user's newsfeed, a page, a group or the sponsor wall) in a
 * pull-to-refresh list, loading it as a chain of two HTTP steps. loadQueryStep1 sends an FQL
 * multiquery for cover, posts, profiles and places, and its listener hands the parsed rows to
 * loadQueryStep2, whose listener completes them through WallDataUtil and binds them with
 * WallAdapter. Replies are also written to numbered cache files, which setLayoutByCatch replays to
 * draw a wall at once before or instead of a request. gLoading keeps to one chain at a time, and
 * gInstanceWall, renewed by GotoNextWall and queryWallByHistory, lets listeners drop replies meant
 * for an earlier wall; gWallHistory is the back stack of walls. Likes go through LikeService and
 * return by broadcast, while shares, sticker posts and deletes use feed dialogs and REST calls.
 */
package ic.buzzebeeslib.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.activity.CampaignDetailAdActivity;
import ic.buzzebeeslib.activity.FriendRanking3MainActivity;
import ic.buzzebeeslib.activity.MarketPlaceDetail2Activity;
import ic.buzzebeeslib.activity.MarketReviewList2Activity;
import ic.buzzebeeslib.activity.NotificationPostAsyncDialogBoxActivity;
import ic.buzzebeeslib.activity.PostActivity;
import ic.buzzebeeslib.activity.WhoClickLikeListActivity;
import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.bean.QueryProfile;
import ic.buzzebeeslib.bean.QueryStream;
import ic.buzzebeeslib.bean.QueryStreamMedia;
import ic.buzzebeeslib.bean.Sticker;
import ic.buzzebeeslib.bean.TagAttachment;
import ic.buzzebeeslib.bean.TagLike;
import ic.buzzebeeslib.bean.WallHistory;
import ic.buzzebeeslib.control.PullToRefreshListView;
import ic.buzzebeeslib.event.PostEvents;
import ic.buzzebeeslib.holder.FacebookHolder;
import ic.buzzebeeslib.service.LikeService;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.DialogComment;
import ic.buzzebeeslib.util.FQLUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LanguageSetting;
import ic.buzzebeeslib.util.ListenerUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.PostAsyncUtil;
import ic.buzzebeeslib.util.StickerUtil;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.WallDataUtil;
import ic.buzzebeeslib.util.WallFacebookUtil;
import ic.buzzebeeslib.util.async.PostData;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallFacebookMain3Fragment extends Fragment {
	/**
	 * Sent as the app id to AppEventsLogger, appended as app_id to like and unlike URLs, put into
	 * the share dialog params and the sticker link, and compared with a post's app_id in
	 * onCreateContextMenu to decide whether Delete may be offered.
	 */
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private String TAG = WallFacebookMain3Fragment.class.getName();
	/**
	 * Holds the views found in initialUIHolder; HTTP listeners, postDelayed runnables and the like
	 * receiver reach the screen only through it, so it must be filled before any load starts.
	 */
	private FacebookHolder mFacebookHolder;
	private Typeface mFontDefault;
	/**
	 * Adapter over the list that WallDataUtil held when the adapter was built. A fresh load swaps
	 * gWallDataUtil.gQueryStreams for a new ArrayList, so the adapter keeps showing the earlier
	 * list until setLayoutByStream builds a new adapter with pLoadMore false.
	 */
	private WallAdapter gWallAdapter;
	/**
	 * Progress dialog shown by the delete confirmations in onContextItemSelected and dismissed by
	 * the delete listeners when the server answers.
	 */
	private ProgressDialog gDialog;
	private WallDataUtil gWallDataUtil;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private ImageFetcher mImageFetcher;
	private static final String IMAGE_CACHE_DIR = "cache_facebook";
	private Handler mHandler;
	private View footerListView;
	/**
	 * Root view inflated in onCreateView; onActivityCreated does nothing without it, and
	 * onDestroyView sets it back to null after unbinding the view tree.
	 */
	private View mLeak;
	/**
	 * Polling thread started in initialUIEvent; onDestroyView interrupts it so the thread stops
	 * with the view that started it.
	 */
	private Thread mDataChangedThread;

	/**
	 * Id of the wall on screen; the literal values are defaults that initialParam replaces from
	 * the arguments. "me()" selects the newsfeed queries, "sponsor" a fixed source query with the
	 * filter row, and any other value is used directly as the FQL source_id. GotoNextWall and
	 * queryWallByHistory overwrite it together with paramTYPE.
	 */
	private String paramUID = "sponsor";
	/**
	 * Kind of wall for paramUID: "user", "page" and "group" pick the covers query in
	 * loadQueryStep1, and "group" also picks the group icon as profile picture and lets the post
	 * button post to the group.
	 */
	private String paramTYPE = "page";
	/**
	 * True until the user taps layoutButtonFacebook. While true, onActivityCreated shows the
	 * layoutLoadFacebook overlay instead of loading, and a granted read permission does not
	 * trigger a load. It is saved in and restored from the instance state bundle.
	 */
	private boolean gIsFirstLoad = true;
	/**
	 * True while a wall switch waits for its one-second delayed load; GoBackWall only shows a
	 * toast while it is set, so a back press cannot start a second switch during that time.
	 */
	private boolean gIsBlockPage = false;

	public boolean IsBlockPage() {
		return gIsBlockPage;
	}

	/**
	 * Single-load guard: loadQueryStep1 refuses to start while it is true, and it stays true
	 * across the whole step 1 and step 2 chain. It is cleared when step 2 finishes or has nothing
	 * to fetch, when step 1 gives up or fails, just before a step 1 retry, and on every wall
	 * switch.
	 */
	private boolean gLoading = false;
	/**
	 * Counts step 1 replies accepted for the current wall, retries included, and is reset to 0 by
	 * each wall switch. Load-more replies are cached under this count once it reaches 2, so the
	 * first fresh load writes file 1 and the next accepted reply writes file 2.
	 */
	private int gLoadQueryStepCount = 0;
	/**
	 * Cleared when step 1 gives up or the request fails; the scroll listener then stops asking for
	 * older posts and the footer is removed. Filter changes, refreshes and wall switches set it
	 * again.
	 */
	private boolean gIsHaveMoreData = true;
	/**
	 * Limit A carried between scroll-triggered loads. Each load more adds 20 and stores the sum
	 * back here, so starting from 30 the first scroll load uses 50 and the second 70.
	 */
	private int gIntLoadingStep1A = 30;
	/**
	 * Width in seconds of the created_time window used by the "chaow1" newsfeed query. A fresh
	 * load sets it to 3600, each step 1 retry adds gLongLoadingStep1DeductTimeMultiply to it, and
	 * the listener stops retrying once it reaches 604800.
	 */
	private long gLongLoadingStep1DeductTime = 3600;

	/**
	 * Growth step for the window above; it doubles on each retry and returns to 3600 when step 1
	 * finds posts. For a load more that keeps finding nothing, starting with 3600 for both, the
	 * window goes 7200, 14400, 28800, 57600, 115200, 230400, 460800 and 921600, after which the
	 * 604800 check ends the retries.
	 */
	private long gLongLoadingStep1DeductTimeMultiply = 3600;
	/**
	 * Sponsor-wall filter switched by the header filter button. True restricts the query to posts
	 * whose actor is also the source; false takes every post on that source. A non-empty
	 * LibConst.SPONSOR_PAGES replaces either clause with a source_id list. It is saved with the
	 * instance state.
	 */
	private boolean gFilterBuzzeBees = true;

	/**
	 * Wall generation token: 0 until the first switch, then the current time in milliseconds set
	 * by GotoNextWall or queryWallByHistory. Each step 1 and step 2 listener captures the value at
	 * request time and ignores its reply once the token has changed, so a late answer for the
	 * previous wall cannot fill the new one.
	 */
	private long gInstanceWall = 0;

	/**
	 * Request codes for startActivityForResult and the Facebook permission requests;
	 * onActivityResult tells results apart by these values. RC_COMMENT_MAIN shares its value 20
	 * with the literal 20 branch there, which is reached only when the result is not RESULT_OK.
	 */
	private int RC_POST = 10;
	private int RC_COMMENT_MAIN = 20;
	private int RC_WHO_CLICK_LIKE_POST = 30;
	private int RC_WHO_CLICK_LIKE_COMMENT = 40;
	private int RC_POST_ONLY_STICKER = 50;
	private int RC_PERMISSIONS_POST = 22;
	private int RC_PERMISSIONS_READ_BzBs = 100;
	private int RC_PERMISSIONS_PUBLISH_BzBs = 101;
	/**
	 * Permission sets from LibConst: the read set is asked for by checkFacebookPermission, the
	 * publish set before sharing, and the like set is checked before liking.
	 */
	private static final List<String> PERMISSIONS_READ_BzBs = LibConst.Permissons_Wall_Read_List;
	private static final List<String> PERMISSIONS_PUBLISH_BzBs = LibConst.Permissons_Wall_Publish_List;
	private static final List<String> PERMISSIONS_LIKE_BzBs = LibConst.Permissons_Wall_Like_List;
	private int RC_PERMISSIONS_WALL = 33;

	/**
	 * Menu ids, also used as the order of the items; onContextItemSelected matches the chosen item
	 * by its title text, not by these ids.
	 */
	private int MENU_POST_DELETE = 10;
	private int MENU_COMMENT_DELETE = 20;
	private int MENU_SHARE = 30;
	private int MENU_SHOW_LIKE = 40;
	private int MENU_CANCEL = 50;

	/**
	 * Scroll snapshot of the wall list: the list's own saved state, the first visible position and
	 * the pixel offset of that row's top. onScroll and onSaveInstanceState refresh it,
	 * GotoNextWall stores it in the history, and setLayoutByStream applies it.
	 */
	private Parcelable mListState = null;
	private int mListPosition = 0;
	private int mItemPosition = 0;

	private int mLastFirstVisibleItem = 0;
	private int mLastVisibleItemCount = 0;

	/**
	 * Makes checkFacebookPermission ask for read permissions at most once per fragment instance;
	 * because the instance is retained, a new view after re-creation does not ask again.
	 */
	private boolean gIsCheckPermissions = false;

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		Log.d(TAG, "1. onAttach(Activity activity) {");
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "2. onCreate(final Bundle savedInstanceState) {");
		// The fragment object survives activity re-creation, so the wall data, history and load
		// flags kept in fields carry over. onCreate is not called again for a retained instance,
		// which is why the data objects are built here and not in onCreateView.
		setRetainInstance(true);
		// Reads "uid" and "type" from the arguments, which must be present; the values replace the
		// field defaults before any query or header code reads them.
		initialParam();
		// The UiLifecycleHelper has to see every lifecycle step, so the matching onResume,
		// onPause, onDestroy, onSaveInstanceState and onActivityResult calls forward to it.
		initialFacebook(savedInstanceState);
		gWallDataUtil = new WallDataUtil();
		gWallHistory = new ArrayList<WallHistory>();
	}

	/**
	 * Static holder of the last cover source set by setLayoutHeader, shared by every instance of
	 * this class; it is empty when the profile has no cover.
	 */
	public static String coverImageSRC = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "3. onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mLeak = inflater.inflate(R.layout.bz_wall_facebook3, container, false);
		mHandler = new Handler();
		// The language is applied before any view reads its strings.
		LanguageSetting.SetLanguage(this.getActivity().getApplicationContext());
		// Order matters: initialUIHolder fills mFacebookHolder, which the font and filter setup
		// then use, and the image fetcher must exist before any header or row loads an image.
		initialGoogleAnalytics();
		initialImageFetcher();
		initialUIHolder();
		initialUIFont();
		initialLayoutFilter();
		// Flipping the sponsor filter changes the label and starts a fresh load from the top, and
		// gIsHaveMoreData is set again so paging resumes after a filter that had run out of posts.
		// If a load is already running, loadQueryStep1 refuses, but the flag and label have still
		// flipped, so the next load uses the new filter.
		mFacebookHolder.layoutFilterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gFilterBuzzeBees = !gFilterBuzzeBees;
				if (!gFilterBuzzeBees) {
					mFacebookHolder.tvFilter.setText(getActivity().getString(R.string.facebook_filter_all));
				} else {
					mFacebookHolder.tvFilter.setText(getActivity().getString(R.string.facebook_filter_buzzebees));
				}
				gIsHaveMoreData = true;
				LogUtil.LogI(TAG, "doFilter:" + gFilterBuzzeBees);
				loadQueryStep1(false, false, 30, 20, false);
			}
		});
		// Footer with the loading row, inflated once and added or removed as gIsHaveMoreData
		// changes; getFooterViewsCount checks keep it from being added twice.
		footerListView = getActivity().getLayoutInflater().inflate(R.layout.bz_wall_list_footer, null);
		return mLeak;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "4. onActivityCreated(final Bundle savedInstanceState) {");
		if (mLeak != null) {
			initialUIEvent();
			checkFacebookPermission();
			final RelativeLayout layoutLoadFacebook = (RelativeLayout) mLeak.findViewById(R.id.layoutLoadFacebook);
			RelativeLayout layoutButtonFacebook = (RelativeLayout) mLeak.findViewById(R.id.layoutButtonFacebook);
			// The start button hides the overlay for good, shows the cached wall at once and then
			// fetches fresh posts.
			layoutButtonFacebook.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					gIsFirstLoad = false;
					layoutLoadFacebook.setVisibility(View.GONE);
					setLayoutByCatch(paramUID, true);
				}
			});
			// Returning true consumes every touch on the overlay, so the list under it cannot be
			// scrolled or tapped while it is visible.
			layoutLoadFacebook.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			// Three cases: a fresh view on first use shows the overlay; a fresh view after the
			// user has started (a retained instance getting a new view) draws the cache and
			// fetches; a restored bundle brings the posts back from the bundle with no network
			// request.
			if (savedInstanceState == null) {
				if (gIsFirstLoad) {
					layoutLoadFacebook.setVisibility(View.VISIBLE);
				} else {
					layoutLoadFacebook.setVisibility(View.GONE);
					setLayoutByCatch(paramUID, true);
				}
			} else {
				restoreInstanceState(savedInstanceState);
				if (gIsFirstLoad) {
					layoutLoadFacebook.setVisibility(View.VISIBLE);
				} else {
					layoutLoadFacebook.setVisibility(View.GONE);
				}
			}
			// initialUIHolder shows the block layer when the view is built; it is hidden here once
			// the initial state is set up.
			mFacebookHolder.layoutBlockPage.setVisibility(View.GONE);
			gIsBlockPage = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "5. onStart() {");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "6. onResume() {");
		uiHelper.onResume();
		if (getActivity() != null) {
			// Receives LikeService results for likes started in actionLike. It is registered only
			// while resumed, matching unregisterReceiver in onPause, so results broadcast while
			// paused are not seen and their TagLike entries stay in gTagLikes.
			getActivity().registerReceiver(receiver, new IntentFilter("ic.buzzebees.service.receiver"));
		}
		// A new FBPostListener is added on each resume, paired with PostEvents.clearPostListener
		// in onPause.
		PostEvents.addPostListener(new FBPostListener());
		// Lets the image fetcher finish its work again; onPause sets it to exit early and flushes
		// its cache.
		mImageFetcher.setExitTasksEarly(false);
		AppEventsLogger.activateApp(getActivity().getApplicationContext(), FACEBOOK_APP_ID);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "7. onPause() {");
		uiHelper.onPause();
		if (getActivity() != null) {
			getActivity().unregisterReceiver(receiver);
		}
		PostEvents.clearPostListener();
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "8. onStop() {");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "9. onDestroyView() {");
		if (getActivity() != null)
			OnDestroyView.unbindReferences(this, R.id.layout_main);
		mLeak = null;
		// The polling loop in initialUIEvent checks the interrupt flag and sets it again when its
		// sleep is interrupted, so this ends the thread within one pass.
		if (mDataChangedThread != null) {
			mDataChangedThread.interrupt();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "10. onDestroy() {");
		uiHelper.onDestroy();
		// Cancels requests pending in HttpCall before the image cache is closed.
		HttpCall.RQ_GET2_CANCEL();
		mImageFetcher.closeCache();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "11. onDetach() {");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.d(TAG, "A. onSaveInstanceState(Bundle savedInstanceState) {");
		if (savedInstanceState != null) {
			Log.d(TAG, "  savedInstanceState != null");
		} else {
			Log.d(TAG, "  savedInstanceState == null");
		}
		uiHelper.onSaveInstanceState(savedInstanceState);
		// Marker key that restoreInstanceState looks for before reading any other key.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		savedInstanceState.putBoolean("gIsFirstLoad", gIsFirstLoad);
		// Posts and profile are stored as Serializable, so every object reachable from them must
		// be Serializable for the bundle to be written.
		savedInstanceState.putSerializable("gQueryProfile", gWallDataUtil.gQueryProfile);
		savedInstanceState.putSerializable("gQueryStreams", gWallDataUtil.gQueryStreams);
		savedInstanceState.putBoolean("gIsHaveMoreData", gIsHaveMoreData);
		savedInstanceState.putSerializable("gWallHistory", gWallHistory);
		// The paging cursor lives in LibConst and is saved here so a load more after restore
		// continues from the right post.
		savedInstanceState.putLong("wall_last_created_time", LibConst.wall_last_created_time);
		savedInstanceState.putBoolean("gFilterBuzzeBees", gFilterBuzzeBees);
		// The scroll position is saved as the first visible index plus the top offset of its row:
		// with row 5 first and scrolled 40 pixels up, listPosition is 5 and itemPosition is -40,
		// and setSelectionFromTop(5, -40) brings the list back to that spot. Failures here are
		// ignored so the rest of the bundle is still kept.
		try {
			mListState = mFacebookHolder.listStream.onSaveInstanceState();
			savedInstanceState.putParcelable("listState", mListState);
			mListPosition = mFacebookHolder.listStream.getFirstVisiblePosition();
			savedInstanceState.putInt("listPosition", mListPosition);
			View v = mFacebookHolder.listStream.getChildAt(0);
			mItemPosition = (v == null) ? 0 : v.getTop();
			savedInstanceState.putInt("itemPosition", mItemPosition);
		} catch (Exception ex) {

		}
	}

	/**
	 * Counterpart of onSaveInstanceState: when the marker key is present it loads the flags,
	 * posts, history and scroll snapshot back, redraws the header and list from them without a
	 * network request, and re-adds the footer if more posts can be loaded.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		Log.d(TAG, "B. restoreInstanceState(Bundle savedInstanceState) {");
		if (savedInstanceState != null) {
			Log.d(TAG, "  savedInstanceState != null");
		} else {
			Log.d(TAG, "  savedInstanceState == null");
		}
		if (savedInstanceState.containsKey("onSaveInstanceState")) {
			gIsFirstLoad = savedInstanceState.getBoolean("gIsFirstLoad");
			gWallDataUtil.gQueryProfile = (QueryProfile) savedInstanceState.getSerializable("gQueryProfile");
			gWallDataUtil.gQueryStreams = (ArrayList<QueryStream>) savedInstanceState.getSerializable("gQueryStreams");
			gIsHaveMoreData = savedInstanceState.getBoolean("gIsHaveMoreData");
			gWallHistory = (ArrayList<WallHistory>) savedInstanceState.getSerializable("gWallHistory");
			LibConst.wall_last_created_time = savedInstanceState.getLong("wall_last_created_time");
			gFilterBuzzeBees = savedInstanceState.getBoolean("gFilterBuzzeBees");
			try {
				mListState = savedInstanceState.getParcelable("listState");
				mListPosition = savedInstanceState.getInt("listPosition");
				mItemPosition = savedInstanceState.getInt("itemPosition");
			} catch (Exception ex) {

			}
			setLayoutHeader();
			// pRememberListState true applies the restored scroll snapshot instead of jumping to
			// the top.
			setLayoutByStream(false, true);
			try {
				if (mFacebookHolder.listStream.getFooterViewsCount() == 0 && gIsHaveMoreData) {
					mFacebookHolder.listStream.addFooterView(footerListView);
				}
			} catch (Exception ex) {
				LogUtil.LogI(TAG, "Error while gListStream.addFooterView(footerListView);");
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.d(TAG, "C. onActivityResult(int requestCode, int resultCode, Intent i) {");
		// The helper goes first so the Facebook SDK can handle its own login and permission
		// results before the codes below are checked.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == RC_COMMENT_MAIN) {
			try {
				LogUtil.LogI(TAG, "Back from comment.");
				// The comment screen returns the whole post; its comments, counts and like state
				// are copied onto the row with the same post_id, and the method returns after the
				// first match. A null intent throws and is logged by the catch.
				QueryStream streamComment = (QueryStream) data.getSerializableExtra("stream");
				if (streamComment != null) {
					LogUtil.LogI(TAG, "Found stream comment:" + streamComment.comments.size());
					LogUtil.LogI(TAG, "streamComment.likes_user_likes:" + streamComment.likes_user_likes);
					for (int j = 0; j < gWallDataUtil.gQueryStreams.size(); j++) {
						QueryStream streamBinding = gWallDataUtil.gQueryStreams.get(j);
						if (streamBinding.post_id.equals(streamComment.post_id)) {
							streamBinding.comments = streamComment.comments;
							streamBinding.comments_count = streamComment.comments_count;
							streamBinding.likes_count = streamComment.likes_count;
							streamBinding.likes_user_likes = streamComment.likes_user_likes;
							LogUtil.LogI(TAG, "Swap object...");
							if (gWallAdapter != null) {
								gWallAdapter.notifyDataSetChanged();
							}
							return;
						}
					}
				} else {
					LogUtil.LogI(TAG, "Not found stream comment!");
				}
			} catch (Exception ex) {
				Log.e(TAG, "Error while back from comment:" + ex.getMessage());
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == RC_PERMISSIONS_POST) {
			// Opens the composer in PAGE_MODE 21 for the current wall only if a Facebook session
			// is still stored; otherwise two toasts report the lost connection.
			if (LibUserLogin.CheckSessionFacebook(getActivity().getApplicationContext())) {
				Intent post = new Intent(getActivity().getApplicationContext(), PostActivity.class);
				post.putExtra("PAGE_MODE", 21);
				post.putExtra("uid", paramUID);
				post.putExtra("name", "");
				post.putExtra("type", paramTYPE);
				startActivityForResult(post, RC_POST);
			} else {
				showToast(getString(R.string.post_facebook_loss_connection1));
				showToast(getString(R.string.post_facebook_loss_connection2));
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == RC_POST_ONLY_STICKER) {
			// A chosen sticker is published through a feed dialog whose link names the sticker key
			// and the app id. When the dialog returns a key containing "post_id", that id and the
			// Facebook token are posted to the backend and handled by SetDataToBuzzeBeesListener;
			// the break means only the first such key is used.
			Sticker objSticker = (Sticker) data.getSerializableExtra("Sticker");
			if (objSticker != null) {
				Bundle params = new Bundle();
				params.putString("caption", "DOWNLOAD " + getString(R.string.app_name) + " Now Click Here!");
				params.putString("description", objSticker.Text);
				params.putString("link", LibConst.API_URL_BUZZEBEES + "og/sticker/" + objSticker.StickerKey + "?appId=" + FACEBOOK_APP_ID);
				params.putString("name", objSticker.Name);
				params.putString("picture", objSticker.PictureUrl);
				params.putString("to", LibUserLogin.GetFacebookUID(getActivity()));
				WebDialog.Builder builder = new WebDialog.Builder(getActivity(), Session.getActiveSession(), "feed", params);
				builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (getActivity() != null && !getActivity().isFinishing()) {
							if (error != null) {
								if (error instanceof FacebookOperationCanceledException) {
									Toast.makeText(getActivity(), "feed cancelled", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
								}
							} else {
								if (values != null) {
									final Set<String> keys = values.keySet();
									for (String key : keys) {
										if (key != null && key.toString().contains("post_id")) {
											RequestParams params = new RequestParams();
											params.put("post_id", values.get(key).toString());
											params.put("access_token", LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()));
											String strUrl = LibConst.API_URL_BUZZEBEES + "api/facebook/dialog/feed?token=" + LibUserLogin.GetTokenBuzzeBees(getActivity().getApplicationContext());
											BuzzbeesRestClient.post(strUrl, params, new SetDataToBuzzeBeesListener());
											break;
										}
									}
								}
							}
						}
					}
				});
				WebDialog webDialog = builder.build();
				webDialog.show();
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == RC_PERMISSIONS_READ_BzBs) {
			// After read permissions are granted, the wall is reloaded one second later unless the
			// first-load overlay is still up, and the block layer is removed.
			mFacebookHolder.layoutBlockPage.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null && !gIsFirstLoad) {
						setLayoutByCatch(paramUID, true);
						mFacebookHolder.layoutBlockPage.setVisibility(View.GONE);
						gIsBlockPage = false;
					}
				}
			}, 1000);
		} else if (requestCode == RC_PERMISSIONS_READ_BzBs) {
			// Any other result for the read request only lifts the block flag.
			gIsBlockPage = false;
		} else if (resultCode == Activity.RESULT_OK && requestCode == RC_PERMISSIONS_PUBLISH_BzBs) {
			// DO NOT CODE HERE!
		} else if (requestCode == RC_PERMISSIONS_PUBLISH_BzBs) {
			// DO NOT CODE HERE!
		} else if (resultCode == Activity.RESULT_OK && requestCode == RC_PERMISSIONS_WALL) {
			// A granted wall permission reloads the wall from scratch.
			doRefresh(null);
		} else {
			// Other request codes carry the next wall to open in "uid" and "type" extras; 5 comes
			// from btnPageFB. For 5, 6 and 7 any result code reaches here, and a null intent
			// throws and is ignored.
			if (requestCode == 5) {
				try {
					String uid = data.getStringExtra("uid");
					String type = data.getStringExtra("type");
					GotoNextWall(uid, type);
				} catch (Exception ex) {
				}
			} else if (requestCode == 6) {
				try {
					String uid = data.getStringExtra("uid");
					String type = data.getStringExtra("type");
					GotoNextWall(uid, type);
				} catch (Exception ex) {
				}
			} else if (requestCode == 7) {
				try {
					String uid = data.getStringExtra("uid");
					String type = data.getStringExtra("type");
					GotoNextWall(uid, type);
				} catch (Exception ex) {
				}
			} else if (requestCode == 20) {
				try {
					String uid = data.getStringExtra("uid");
					String type = data.getStringExtra("type");
					GotoNextWall(uid, type);
				} catch (Exception ex) {
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu cm, View v, ContextMenu.ContextMenuInfo cminf) {
		Log.d(TAG, "D. onCreateContextMenu(ContextMenu cm, View v, ContextMenu.ContextMenuInfo cminf) {");
		// The menu is built from the globals set by doMenu. A post gets Share when BBUtil.canShare
		// allows it, the like list, Delete only when the post came from this app id or the user is
		// admin and the user is its actor or source, then Cancel; a comment gets the like list,
		// Delete when the user is its author or its parent_source_id, then Cancel.
		cm.clear();
		if (LibConst.gCurrentPost != null) {
			cm.setHeaderTitle(getString(R.string.facebook_popup_post_menu_header));
			boolean canShare = BBUtil.canShare(LibConst.gCurrentPost, paramUID, getActivity().getApplicationContext());
			if (canShare) {
				cm.add(1, MENU_SHARE, MENU_SHARE, getString(R.string.facebook_popup_menu_1));
			}
			cm.add(1, MENU_SHOW_LIKE, MENU_SHOW_LIKE, getString(R.string.facebook_popup_menu_2));
			if (LibConst.gCurrentPost.app_id.equals(FACEBOOK_APP_ID) || LibUserLogin.IS_ADMIN(getActivity().getApplicationContext())) {
				String uid = LibUserLogin.GetFacebookUID(getActivity().getApplicationContext());
				if (LibConst.gCurrentPost.actor_id.equals(uid) || LibConst.gCurrentPost.source_id.equals(uid)) {
					cm.add(1, MENU_POST_DELETE, MENU_POST_DELETE, getString(R.string.facebook_popup_menu_3));
				}
			}
			cm.add(1, MENU_CANCEL, MENU_CANCEL, getString(R.string.facebook_popup_menu_4));
		} else {
			if (LibConst.gCurrentComment != null) {
				cm.setHeaderTitle(getString(R.string.facebook_popup_comment_menu_header));
				cm.add(1, MENU_SHOW_LIKE, MENU_SHOW_LIKE, getString(R.string.facebook_popup_menu_2));
				String uid = LibUserLogin.GetFacebookUID(getActivity().getApplicationContext());
				if (LibConst.gCurrentComment.fromid.equals(uid) || LibConst.gCurrentComment.parent_source_id.equals(uid)) {
					cm.add(1, MENU_COMMENT_DELETE, MENU_COMMENT_DELETE, getString(R.string.facebook_popup_menu_3));
				}
				cm.add(1, MENU_CANCEL, MENU_CANCEL, getString(R.string.facebook_popup_menu_4));
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem mi) {
		Log.d(TAG, "E. onContextItemSelected(MenuItem mi) {");
		// Items are matched by title, so the string resources decide the action. Delete asks for
		// confirmation and then sends a DELETE to the Graph API for the post or comment id, and
		// the matching listener updates the list when it succeeds.
		String name = mi.getTitle().toString();
		if (name.equals(getString(R.string.facebook_popup_menu_3))) {
			if (LibConst.gCurrentPost != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.facebook_lable_confirm_delete));
				String message = LibConst.gCurrentPost.getHeader() + "\r\n";
				message += LibConst.gCurrentPost.getStatus();
				builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						String url = "https://graph.facebook.com/" + LibConst.gCurrentPost.post_id + "?access_token=" + LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
						gDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true, true);
						BuzzbeesRestClient.delete(url, new ProcessDeletePostListener(LibConst.gCurrentPost.post_id));
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			if (LibConst.gCurrentComment != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.facebook_lable_confirm_delete));
				String message = LibConst.gCurrentComment.fromname + ":\r\n";
				message += LibConst.gCurrentComment.text;
				builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						String url = "https://graph.facebook.com/" + LibConst.gCurrentComment.id + "?access_token=" + LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
						gDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true, true);
						BuzzbeesRestClient.delete(url, new ProcessDeleteCommentListener(LibConst.gCurrentComment.id));
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else if (name.equals(getString(R.string.facebook_popup_menu_2))) {
			// The like list screen gets the post or the comment and an empty string for the other,
			// and each case uses its own request code.
			if (LibConst.gCurrentPost != null) {
				Intent intent = new Intent(getActivity().getApplicationContext(), WhoClickLikeListActivity.class);
				intent.putExtra("currentPost", LibConst.gCurrentPost);
				intent.putExtra("currentComment", "");
				startActivityForResult(intent, RC_WHO_CLICK_LIKE_POST);
			}
			if (LibConst.gCurrentComment != null) {
				Intent intent = new Intent(getActivity().getApplicationContext(), WhoClickLikeListActivity.class);
				intent.putExtra("currentPost", "");
				intent.putExtra("currentComment", LibConst.gCurrentComment);
				startActivityForResult(intent, RC_WHO_CLICK_LIKE_COMMENT);
			}
		} else if (name.equals(getString(R.string.facebook_popup_menu_1))) {
			// Sharing first makes sure an open session has every publish permission; if not, the
			// request is sent and false is returned without sharing. The publish result branches
			// in onActivityResult take no action, so the user has to pick Share again. With no
			// open session, doShare runs and checks the connection itself.
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				List<String> permissions = session.getPermissions();
				if (!permissions.containsAll(PERMISSIONS_PUBLISH_BzBs)) {
					requestPublishPermissions(session);
					return false;
				}
			}
			doShare(LibConst.gCurrentPost);
		}
		return true;
	}

	private void initialParam() {
		paramUID = this.getArguments().getString("uid");
		paramTYPE = this.getArguments().getString("type");
	}

	private UiLifecycleHelper uiHelper;
	/**
	 * Session changes reported by the helper created in initialFacebook are forwarded to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void initialFacebook(Bundle savedInstanceState) {
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.equals(SessionState.OPENED)) {

		} else if (state.isClosed()) {

		}
	}

	private void checkFacebookPermission() {
		// Acts only until an open session has been seen once; it then asks for the read set if the
		// session lacks any part of it, and the answer arrives in onActivityResult under
		// RC_PERMISSIONS_READ_BzBs.
		Session session = Session.getActiveSession();
		if (!gIsCheckPermissions) {
			if (session != null && session.isOpened()) {
				gIsCheckPermissions = true;
				List<String> permissions = session.getPermissions();
				if (!permissions.containsAll(PERMISSIONS_READ_BzBs)) {
					requestReadPermissions(session);
				}
			}
		}
	}

	private void requestReadPermissions(Session session) {
		if (session != null) {
			// The request code routes the result back to onActivityResult; a failing request is
			// printed and ignored.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS_READ_BzBs).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(RC_PERMISSIONS_READ_BzBs);
			try {
				session.requestNewReadPermissions(newPermissionsRequest);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void requestPublishPermissions(Session session) {
		if (session != null) {
			// Used both before liking and before sharing; the tap that triggered it is not
			// repeated when the permissions arrive.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS_PUBLISH_BzBs).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(RC_PERMISSIONS_PUBLISH_BzBs);
			try {
				session.requestNewPublishPermissions(newPermissionsRequest);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void initialGoogleAnalytics() {
		// The tracker is looked up on each view creation, before sendStatByUID runs for the
		// current wall.
		mGaInstance = GoogleAnalytics.getInstance(getActivity().getApplicationContext());
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
		sendStatByUID(paramUID);
	}

	private void sendStatByUID(String id) {
		if (!id.equals("me()") && !id.equals("sponsor") && !id.equals("100000000000001")) {
			id.equals(LibUserLogin.GetFacebookUID(getActivity().getApplicationContext()));
		}
	}

	private void initialImageFetcher() {
		// The fetcher's target size is half the longer screen side: on 720x1280 the height 1280 is
		// kept and 640 is used; on 1280x720 the height is raised to the width 1280, giving 640
		// again, so rotation does not change it.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ImageCache.ImageCacheParams cacheParams_content = new ImageCache.ImageCacheParams(getActivity().getApplicationContext(), IMAGE_CACHE_DIR);
		// Set memory cache to 25% of app memory
		cacheParams_content.setMemCacheSizePercent(getActivity().getApplicationContext(), 0.25f);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		if (height <= width) {
			height = width;
		}
		int longest = (height / 2);
		mImageFetcher = new ImageFetcher(getActivity().getApplicationContext(), longest);
		// Placeholder shown while an image loads; fade-in is off so recycled rows switch images at
		// once.
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams_content);
		mImageFetcher.setImageFadeIn(false);
	}

	private void initialUIHolder() {
		// Finds the screen views and adds the header (cover, profile picture, name, filter row) to
		// the list. The header is added before setLayoutByStream first calls setAdapter; older
		// ListView versions accept headers only before an adapter is set.
		mFacebookHolder = new FacebookHolder();
		mFacebookHolder.pbLoadingWall = (ProgressBar) mLeak.findViewById(R.id.pbLoadingWall);
		mFacebookHolder.layoutButtonDashboard = (RelativeLayout) mLeak.findViewById(R.id.layoutButtonDashboard);
		mFacebookHolder.imgDashboard = (ImageView) mLeak.findViewById(R.id.imgDashboard);
		mFacebookHolder.layoutButtonPost = (RelativeLayout) mLeak.findViewById(R.id.layoutButtonPost);
		mFacebookHolder.tvPost = (TextView) mLeak.findViewById(R.id.tvPost);
		mFacebookHolder.listStream = (PullToRefreshListView) mLeak.findViewById(R.id.listStream);
		mFacebookHolder.layoutBlockPage = (RelativeLayout) mLeak.findViewById(R.id.layoutBlockPage);
		// The block layer starts visible and is hidden at the end of onActivityCreated.
		gIsBlockPage = true;
		mFacebookHolder.layoutBlockPage.setVisibility(View.VISIBLE);
		mFacebookHolder.layoutTabFBRoot = (RelativeLayout) mLeak.findViewById(R.id.layoutTabFBRoot);
		mFacebookHolder.layoutFacebook = (RelativeLayout) mLeak.findViewById(R.id.layoutTabFB);
		mFacebookHolder.btnPostFB = (LinearLayout) mLeak.findViewById(R.id.btnPostFB);
		mFacebookHolder.btnPageFB = (LinearLayout) mLeak.findViewById(R.id.btnPageFB);
		View headerView = getActivity().getLayoutInflater().inflate(R.layout.bz_wall_facebook3_header, null);
		mFacebookHolder.listStream.addHeaderView(headerView);
		mFacebookHolder.imgMemberCover = (ImageView) headerView.findViewById(R.id.imgMemberCover);
		mFacebookHolder.imgMember = (ImageView) headerView.findViewById(R.id.imgMember);
		mFacebookHolder.tvName = (TextView) headerView.findViewById(R.id.tvName);
		mFacebookHolder.layoutFilter = (RelativeLayout) headerView.findViewById(R.id.layoutFilter);
		mFacebookHolder.layoutFilterButton = (RelativeLayout) headerView.findViewById(R.id.layoutFilterButton);
		mFacebookHolder.tvFilter = (TextView) headerView.findViewById(R.id.tvFilter);
	}

	private void initialUIFont() {
		// The typeface is loaded from assets on each view creation and reused by every row the
		// adapter binds.
		mFontDefault = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
		mFacebookHolder.tvName.setTypeface(mFontDefault);
		mFacebookHolder.tvFilter.setTypeface(mFontDefault);
		mFacebookHolder.tvPost.setTypeface(mFontDefault);
		TextView txtButtonFacebook = (TextView) mLeak.findViewById(R.id.txtButtonFacebook);
		txtButtonFacebook.setTypeface(mFontDefault);
	}

	private void initialLayoutFilter() {
		// The filter row appears only for the sponsor wall and the literal id handled the same
		// way, with its label following gFilterBuzzeBees; every other wall hides it.
		if (paramUID.equals("me()")) {
			mFacebookHolder.layoutFilter.setVisibility(View.GONE);
		} else if (paramUID.equals("sponsor") || paramUID.equals("100000000000001")) {
			if (!gFilterBuzzeBees) {
				mFacebookHolder.tvFilter.setText(getActivity().getString(R.string.facebook_filter_all));
			} else {
				mFacebookHolder.tvFilter.setText(getActivity().getString(R.string.facebook_filter_buzzebees));
			}
			mFacebookHolder.layoutFilter.setVisibility(View.VISIBLE);
		} else {
			mFacebookHolder.layoutFilter.setVisibility(View.GONE);
		}
	}

	private void initialUIEvent() {
		// The page button opens the ranking screen filtered to fan pages with request code 5; the
		// chosen page comes back through onActivityResult to GotoNextWall.
		mFacebookHolder.btnPageFB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (LibUserLogin.CheckSessionFacebook(getActivity().getApplicationContext())) {
					Intent intent = new Intent(getActivity().getApplicationContext(), FriendRanking3MainActivity.class);
					intent.putExtra("Filter", "fanpage");
					startActivityForResult(intent, 5);
				} else {
					showToast(getString(R.string.post_facebook_loss_connection1));
					showToast(getString(R.string.post_facebook_loss_connection2));
				}
			}
		});
		mFacebookHolder.btnPostFB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LibUserLogin.GetFacebookUID(getActivity().getApplicationContext());
				// On the newsfeed or a group the composer posts to the current wall; on any other
				// wall it posts to the signed-in user's own wall as type "user".
				if (paramUID != null && !paramUID.equals("") && paramUID.equals("me()")) {
					Intent post = new Intent(getActivity().getApplicationContext(), PostActivity.class);
					post.putExtra("PAGE_MODE", 21);
					post.putExtra("uid", paramUID);
					post.putExtra("name", "");
					post.putExtra("type", paramTYPE);
					startActivityForResult(post, RC_POST);
				} else if (paramTYPE.equals("group")) {
					Intent post = new Intent(getActivity().getApplicationContext(), PostActivity.class);
					post.putExtra("PAGE_MODE", 21);
					post.putExtra("uid", paramUID);
					post.putExtra("name", "");
					post.putExtra("type", paramTYPE);
					startActivityForResult(post, RC_POST);
				} else {
					Intent post = new Intent(getActivity().getApplicationContext(), PostActivity.class);
					post.putExtra("PAGE_MODE", 21);
					post.putExtra("uid", LibUserLogin.GetFacebookUID(getActivity()));
					post.putExtra("name", "");
					post.putExtra("type", "user");
					startActivityForResult(post, RC_POST);
				}
			}
		});
		// Pull to refresh reloads the wall from scratch.
		mFacebookHolder.listStream.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				doRefresh(null);
			}
		});
		mFacebookHolder.listStream.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during a fling and resumes on any other scroll state.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				// Paging starts when fewer than 10 items remain from the first visible one, and
				// the counts include the header and footer rows. With totalItemCount 40 and
				// firstVisibleItem 31, 40 - 31 = 9 triggers a load more with the carried limit
				// gIntLoadingStep1A, provided no load is running and more data is expected.
				if (gWallDataUtil != null && gWallDataUtil.gQueryStreams.size() > 0) {
					mLastFirstVisibleItem = firstVisibleItem;
					mLastVisibleItemCount = visibleItemCount;
					if (totalItemCount - firstVisibleItem < 10) {
						try {
							if (!gLoading && gIsHaveMoreData) {
								Runnable runnable = new Runnable() {
									@Override
									public void run() {
										LogUtil.LogI(TAG, "loadQueryStep1#1");
										loadQueryStep1(true, false, gIntLoadingStep1A, 20, false);
									}
								};
								// The load starts on the UI thread, where onScroll runs, so
								// gLoading is set before the next scroll event and keeps
								// repeated scroll events from stacking loads.
								runnable.run();
							}
						} catch (Exception ex) {
							LogUtil.LogI(TAG, "Error While Load More Wall Stream...:" + ex.getMessage());
						}
					}
					// The scroll snapshot is refreshed on every scroll event so a wall switch or
					// saved state can return to this exact spot.
					mListState = mFacebookHolder.listStream.onSaveInstanceState();
					mListPosition = mFacebookHolder.listStream.getFirstVisiblePosition();
					View v = mFacebookHolder.listStream.getChildAt(0);
					mItemPosition = (v == null) ? 0 : v.getTop();
				}

			}
		});
		// Polls every five seconds for LibConst.WALL_DATA_CHANGED, a static flag that this class
		// only reads and clears; when set, it is cleared and the adapter is told to redraw on the
		// UI thread. Once the fragment is detached getActivity returns null and the resulting
		// exception is logged. The loop ends when the thread is interrupted.
		Runnable mDialogLogOn = new Runnable() {
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						if (LibConst.WALL_DATA_CHANGED) {
							LibConst.WALL_DATA_CHANGED = false;
							try {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (gWallAdapter != null) {
											gWallAdapter.notifyDataSetChanged();
										}
									}
								});
							} catch (Exception ex) {
								Log.w(TAG, "(Exception|CHECK DATACHANGED):" + ex.getMessage());
							}
						}
					} catch (Exception e) {
						Log.w(TAG, "(Exception|WALL_DATA_CHANGED):" + e.getMessage());
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						Log.w(TAG, "(InterruptedException|WALL_DATA_CHANGED):" + e.getMessage());
						Thread.currentThread().interrupt();
					}
				}
			}
		};
		// The thread is kept in mDataChangedThread so onDestroyView can interrupt it.
		Thread t1 = new Thread(mDialogLogOn);
		mDataChangedThread = t1;
		t1.start();
	}

	/**
	 * Draws a wall from the cache files written by the step listeners. Step 1 files are named
	 * WallStep1_<id>-<n>; page 1 is parsed first, then pages 2, 3 and on until a read returns
	 * empty, so with files 1 to 3 present the missing file 4 ends the loop. Only step 2 file 1 is
	 * replayed. With no page 1 file the wall is simply fetched.
	 */
	private void setLayoutByCatch(String pFacebookID, boolean pAutoQueryNew) {
		String readLocal = "";
		readLocal = LocalFileHelper.readCatchFromSD("WallStep1_" + pFacebookID + "-" + 1, getActivity());
		if (!readLocal.equals("")) {
			boolean isFoundStream = false;
			try {
				gWallDataUtil.gQueryStreams.addAll(PostAsyncUtil.GetPostAsyncStream(getActivity().getApplicationContext()));
				gWallDataUtil.gQueryStreams.clear();
				gWallDataUtil.gQueryStreams = new ArrayList<QueryStream>();
				int intLastIndexStream = 0;
				String logic_facebook_photo_url = LibUserLogin.Get_logic_facebook_photo_url(getActivity().getApplicationContext());
				// ProcessJsonStep1 reports whether any post was found; later pages pass the index
				// of the last row already held, as the step 1 listener does for a load more.
				isFoundStream = gWallDataUtil.ProcessJsonStep1(readLocal, intLastIndexStream, LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()), logic_facebook_photo_url);
				if (isFoundStream) {
					int intCounter = 1;
					while (true) {
						intCounter++;
						String readLocalMore = "";
						readLocalMore = LocalFileHelper.readCatchFromSD("WallStep1_" + pFacebookID + "-" + intCounter, getActivity());
						if (readLocalMore.equals("")) {
							break;
						}
						intLastIndexStream = gWallDataUtil.gQueryStreams.size() - 1;
						gWallDataUtil.ProcessJsonStep1(readLocalMore, intLastIndexStream, LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()), logic_facebook_photo_url);
					}
				}
				setLayoutHeader();
			} catch (Exception ex) {
				isFoundStream = false;
				LogUtil.LogI(TAG, "(initialLayoutByCatch|step1):" + ex.getMessage());
			}
			if (isFoundStream) {
				try {
					readLocal = LocalFileHelper.readCatchFromSD("WallStep2_" + pFacebookID + "-" + 1, getActivity());
					if (!readLocal.equals("")) {
						gWallDataUtil.ProcessJsonStep2(readLocal, 0);
					}
					setLayoutHeader();
				} catch (Exception ex) {
					LogUtil.LogI(TAG, "(initialLayoutByCatch|step2):" + ex.getMessage());
				}
			} else {
				setLayoutHeader();
			}
			// pAutoQueryNew true shows the cached rows scrolled to the top and then fetches fresh
			// ones; false, used when going back, keeps the cached rows at the remembered scroll
			// and makes no request.
			if (pAutoQueryNew) {
				setLayoutByStream(false, false);
				loadQueryStep1(false, false, 30, 20, false);
			} else {
				setLayoutByStream(false, true);
			}
		} else {
			loadQueryStep1(false, false, 30, 20, false);
		}
	}

	private void setLayoutHeader() {
		// The trailing space is part of the shown name.
		mFacebookHolder.tvName.setText(gWallDataUtil.gQueryProfile.name + " ");
		initialLayoutFilter();
		try {
			String profile_source = "";
			// Profile picture source: a group uses the icon from the covers query, the newsfeed
			// the signed-in user's picture, the sponsor wall a fixed id's picture and any other
			// wall its own id's picture, all at 200x200.
			if (paramTYPE.equals("group")) {
				profile_source = gWallDataUtil.gQueryProfile.group_icon68;
			} else if (paramUID.equals("me()")) {
				profile_source = "https://graph.facebook.com/" + LibUserLogin.GetFacebookUID(getActivity().getApplicationContext()) + "/picture?width=200&height=200";
			} else if (paramUID.equals("sponsor")) {
				profile_source = "https://graph.facebook.com/100000000000001/picture?width=200&height=200";
			} else {
				profile_source = "https://graph.facebook.com/" + paramUID + "/picture?width=200&height=200";
			}
			final String final_profile_source = profile_source;
			// The picture is loaded one second later and only if the fragment is still attached.
			mFacebookHolder.layoutBlockPage.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						mImageFetcher.loadImage(final_profile_source, mFacebookHolder.imgMember, null, R.drawable.bz_image_profile_fb_m, false);
					}
				}
			}, 1000);
		} catch (Exception ex) {
			LogUtil.LogI(TAG, "Error While Load Profile Image:" + ex.getMessage());
			if (getActivity() != null) {
				BBUtil.setImageResource(mFacebookHolder.imgMember, R.drawable.bz_image_profile_fb_m, getActivity().getApplicationContext());
			}
		}
		try {
			// An empty cover source shows the default wall image and clears the view's tag;
			// otherwise the cover is loaded with the profile's vertical offset and the source is
			// stored as the tag. LibConst.APP_CONTEXT is set first; SetDataToBuzzeBeesListener
			// later reads it.
			String cover_source = gWallDataUtil.gQueryProfile.cover_source;
			coverImageSRC = cover_source;
			if (!cover_source.equals("")) {
				LibConst.APP_CONTEXT = getActivity().getApplicationContext();
				mImageFetcher.loadImageCover(cover_source, mFacebookHolder.imgMemberCover, null, R.drawable.bz_default_wall, false, gWallDataUtil.gQueryProfile.offset_y);
				mFacebookHolder.imgMemberCover.setTag(cover_source);
			} else {
				if (getActivity() != null) {
					BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
				}
				mFacebookHolder.imgMemberCover.setTag(null);
			}
		} catch (Exception ex) {
			LogUtil.LogI(TAG, "Error While Load Cover Image:" + ex.getMessage());
			if (getActivity() != null) {
				BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
				mFacebookHolder.imgMemberCover.setTag(null);
			}
		}
	}

	/**
	 * Binds the rows to the list. With pLoadMore false a new adapter is built over the current
	 * list, or no adapter is set when it is empty; with pLoadMore true the existing adapter is
	 * notified. A fresh bind either restores the snapshot or jumps to the top, while a load more
	 * always restores the snapshot so appended rows do not move what the user sees. Any exception
	 * leaves the list without an adapter.
	 */
	private void setLayoutByStream(boolean pLoadMore, boolean pRememberListState) {
		try {
			if (!pLoadMore) {
				gWallAdapter = new WallAdapter(gWallDataUtil.gQueryStreams);
				if (gWallDataUtil.gQueryStreams != null && gWallDataUtil.gQueryStreams.size() > 0) {
					mFacebookHolder.listStream.setAdapter(gWallAdapter);
				} else {
					mFacebookHolder.listStream.setAdapter(null);
				}
			} else {
				if (gWallAdapter == null) {
					gWallAdapter = new WallAdapter(gWallDataUtil.gQueryStreams);
					if (gWallDataUtil.gQueryStreams != null && gWallDataUtil.gQueryStreams.size() > 0) {
						mFacebookHolder.listStream.setAdapter(gWallAdapter);
					} else {
						mFacebookHolder.listStream.setAdapter(null);
					}
				} else {
					gWallAdapter.notifyDataSetChanged();
				}
			}
			if (!pLoadMore) {
				if (pRememberListState) {
					if (mListState != null) {
						mFacebookHolder.listStream.onRestoreInstanceState(mListState);
					}
					mFacebookHolder.listStream.setSelectionFromTop(mListPosition, mItemPosition);
				} else {
					mFacebookHolder.listStream.setSelection(0);
				}
			} else {
				if (mListState != null) {
					mFacebookHolder.listStream.onRestoreInstanceState(mListState);
				}
				mFacebookHolder.listStream.setSelectionFromTop(mListPosition, mItemPosition);
			}
		} catch (Exception ex) {
			LogUtil.LogI(TAG, "Error While Load Wall Stream...:" + ex.getMessage());
			mFacebookHolder.listStream.setAdapter(null);
		}
	}

	/**
	 * Starts step 1 of a wall load. This is an FQL multiquery for the cover, the posts, the
	 * profiles and the places. pLoadMore appends older posts, and false replaces the list. pRetry
	 * marks a repeat after an empty result. The two limits are only logged here and carried to the
	 * listener for its retry decision; the query text uses its own fixed limits. The scroll
	 * listener calls it on the UI thread; the progress bar change is still posted through
	 * runOnUiThread.
	 */
	private void loadQueryStep1(final boolean pLoadMore, final boolean pRetry, int pStep1LimitA, int pStep1LimitB, final boolean pByHistory) {
		if (!gLoading) {
			// A fresh load always starts from limits 30 and 20 and a window of 3600. A load more
			// that is a retry adds 30 to both limits; a first load more adds 20 to limit A and
			// stores it for the next scroll.
			if (!pLoadMore) {
				pStep1LimitA = 30;
				pStep1LimitB = 20;
				gLongLoadingStep1DeductTime = 3600;
			} else {
				if (pRetry) {
					pStep1LimitA += 30;
					pStep1LimitB += 30;
				} else {
					pStep1LimitA += 20;
					gIntLoadingStep1A = pStep1LimitA;
				}
			}
			// Both flags are set before the request goes out; gLoading is cleared only by the
			// listeners or a wall switch.
			gLoading = true;
			gIsHaveMoreData = true;
			LogUtil.LogI(TAG, "System.gc(); --> private void loadQueryStep1(pLoadMore=" + pLoadMore + ") {");
			System.gc();
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					mFacebookHolder.pbLoadingWall.setVisibility(View.VISIBLE);
				}
			});
			if (!pLoadMore) {
				// A fresh load drops the rows at once and seeds the new list with pending posts
				// from PostAsyncUtil, which the adapter draws as upload rows; the adapter still
				// holds the old list until the next bind.
				gWallDataUtil.gQueryStreams = new ArrayList<QueryStream>();
				gWallDataUtil.gQueryStreams.addAll(PostAsyncUtil.GetPostAsyncStream(getActivity().getApplicationContext()));
			}
			String strWhereCause = "";
			String strTrailCause = "";
			if (paramUID.equals("me()")) {
				// Newsfeed query. The "chaow1" logic pages by time window: a load more with rows
				// already shown asks for posts in [cursor - window, cursor), otherwise for the
				// last window seconds before now(). With LibConst.wall_last_created_time 1000000
				// and a window of 3600, the clause reads created_time>=996400 and
				// created_time<1000000. The other logic reads every stream filter of the user, 25
				// posts older than the cursor or than now().
				if (LibUserLogin.Get_logic_facebook_newsfeed(getActivity().getApplicationContext()).equals("chaow1")) {
					if (pLoadMore) {
						if (gWallAdapter != null && gWallDataUtil.gQueryStreams != null && gWallDataUtil.gQueryStreams.size() > 0) {
							strWhereCause = "filter_key='nf' and created_time>=" + (LibConst.wall_last_created_time - gLongLoadingStep1DeductTime) + " and created_time<" + LibConst.wall_last_created_time;
						} else {
							gLongLoadingStep1DeductTime = 3600;
							strWhereCause = "filter_key='nf' and created_time>=(now()-" + gLongLoadingStep1DeductTime + ")";
						}
					} else {
						gLongLoadingStep1DeductTime = 3600;
						strWhereCause = "filter_key='nf' and created_time>=(now()-" + gLongLoadingStep1DeductTime + ")";
					}
					strTrailCause = "order by created_time desc limit 50";
				} else {
					if (pLoadMore) {
						if (gWallAdapter != null && gWallAdapter.data != null && gWallAdapter.data.size() > 0) {
							strWhereCause = "filter_key in (SELECT filter_key FROM stream_filter WHERE uid=me()) AND is_hidden = 0 and post_id != '' and created_time<" + LibConst.wall_last_created_time + " order by created_time desc limit 25";
						} else {
							strWhereCause = "filter_key in (SELECT filter_key FROM stream_filter WHERE uid=me()) AND is_hidden = 0 and post_id != '' and created_time<now() order by created_time desc limit 25";
						}
					} else {
						strWhereCause = "filter_key in (SELECT filter_key FROM stream_filter WHERE uid=me()) AND is_hidden = 0 and post_id != '' and created_time<now() order by created_time desc limit 25";
					}
					strTrailCause = "";
				}
			} else {
				// Any other wall filters by its own source_id; the sponsor wall replaces that
				// clause as gFilterBuzzeBees and LibConst.SPONSOR_PAGES decide.
				strWhereCause = "source_id=" + paramUID;
				if (paramUID.equals("sponsor")) {
					if (gFilterBuzzeBees) {
						strWhereCause = "source_id = 100000000000001 and actor_id = 100000000000001";
					} else {
						strWhereCause = "source_id = 100000000000001";
					}
					if (!LibConst.SPONSOR_PAGES.equals("")) {
						strWhereCause = "source_id in (100000000000001";
						strWhereCause += "," + LibConst.SPONSOR_PAGES;
						strWhereCause += ")";
					}
				}
				// Paging: a load more with rows already bound asks only for posts strictly older
				// than LibConst.wall_last_created_time; otherwise, and on every fresh load, for
				// posts older than now().
				if (pLoadMore) {
					if (gWallAdapter != null && gWallAdapter.data != null && gWallAdapter.data.size() > 0) {
						strWhereCause += " and is_hidden = 0 and created_time<" + LibConst.wall_last_created_time;
					} else {
						strWhereCause += " and is_hidden = 0 and created_time<" + "now()";
					}
				} else {
					strWhereCause += " and is_hidden = 0 and created_time<" + "now()";
				}
				strTrailCause = "order by created_time desc limit 25";
			}
			String temp = "";
			// The covers query reads a page for the sponsor wall and for "page", a group's icon68
			// for "group", and a user for "user" and any other kind.
			if (paramUID.equals("sponsor")) {
				temp += "\"covers\":\"select name,pic_cover from page where page_id=100000000000001\",";
			} else {
				if (paramTYPE.equals("user")) {
					temp += "\"covers\":\"select name,pic_cover from user where uid=" + paramUID + "\",";
				} else if (paramTYPE.equals("page")) {
					temp += "\"covers\":\"select name,pic_cover from page where page_id=" + paramUID + "\",";
				} else if (paramTYPE.equals("group")) {
					temp += "\"covers\":\"select name,icon68 from group where gid=" + paramUID + "\",";
				} else {
					temp += "\"covers\":\"select name,pic_cover from user where uid=" + paramUID + "\",";
				}
			}
			// Named queries of one FQL multiquery: profiles and places select from the #posts
			// result, so one request returns the posts together with the names of their actors,
			// targets, tags and places.
			temp += "\"posts\":\"select post_id,parent_post_id,app_id,created_time,updated_time,actor_id,source_id,target_id,message,attachment,comment_info,likes,place,permalink,tagged_ids,message_tags,description,description_tags,type,with_tags,action_links from stream where " + strWhereCause + " " + strTrailCause + "\",";
			temp += "\"profiles\":\"select id,name,type from profile where id in (select target_id,actor_id,tagged_ids,with_tags from #posts)\",";
			temp += "\"places\":\"select page_id,name from place where page_id in (select place from #posts)\"";
			// The queries are wrapped in braces as a JSON object after the multiquery base URL;
			// call_id is the current time in milliseconds, so successive request URLs differ.
			String strURL = "";
			strURL += FQLUtil.URL_API_FQL_MULTIQUERY;
			strURL += "{";
			strURL += temp;
			strURL += "}";
			strURL += "&access_token=" + LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
			strURL += "&format=json";
			strURL += "&call_id=" + System.currentTimeMillis();

			LogUtil.LogI(TAG, "============================================");
			LogUtil.LogI(TAG, "pLoadMore=" + pLoadMore + ",pRetry=" + pRetry);
			LogUtil.LogI(TAG, "pStep1LimitA=" + pStep1LimitA + ",pStep1LimitB=" + pStep1LimitB);
			// The access token is masked before the URL is logged.
			LogUtil.LogI(TAG, "strURL=" + strURL.replaceAll("access_token=[^&]*", "access_token=***"));
			LogUtil.LogI(TAG, "============================================");

			// The listener carries the limits and the current wall token so a retry can be rebuilt
			// and a stale reply recognised.
			BuzzbeesRestClient.get(strURL, null, new GetloadQueryStep1Listener(pLoadMore, pStep1LimitA, pStep1LimitB, pByHistory, gInstanceWall));
		} else {
			LogUtil.LogI(TAG, "loadQueryStep1 --> can not load, because the current loading is not finish...");
		}
	}

	/**
	 * Handles step 1 replies for one request. It keeps the request's flags, limits and wall token
	 * so a retry can be issued with raised limits, and all its work runs on the UI thread.
	 */
	private class GetloadQueryStep1Listener extends AsyncHttpResponseHandler {
		private boolean gLoadMore = false;
		private boolean gByHistory = false;
		private int gStep1LimitA;
		private int gStep1LimitB;
		private long gInstanceWallRQ;

		public GetloadQueryStep1Listener(boolean pLoadMore, int pStep1LimitA, int pStep1LimitB, boolean pByHistory, long pInstanceWallRQ) {
			gLoadMore = pLoadMore;
			gStep1LimitA = pStep1LimitA;
			gStep1LimitB = pStep1LimitB;
			gByHistory = pByHistory;
			gInstanceWallRQ = pInstanceWallRQ;
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(GetloadQueryStep1Listener|onComplete)response={" + response_code + "}:" + response_text);
			if ((getActivity() == null) || getActivity().isFinishing() || (mFacebookHolder == null)) {
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// A reply for an earlier wall is ignored completely; the switch that
						// changed the token already reset gLoading.
						if (gInstanceWallRQ == gInstanceWall) {
							gLoadQueryStepCount++;
							boolean is_error = false;
							// A 200 reply whose body starts with an error_code object is treated
							// like a failed request.
							if (response_text != null && response_text.startsWith("{\"error_code\":")) {
								is_error = true;
							}
							if (response_code == 200 && !is_error) {
								try {
									// Index of the last row before parsing: with 25 rows held it
									// is 24, and ProcessJsonStep1 and step 2 continue after it.
									int intLastIndexStream = 0;
									if (gWallDataUtil.gQueryStreams.size() > 0) {
										intLastIndexStream = gWallDataUtil.gQueryStreams.size() - 1;
									}
									// Parsing of a fresh load starts from a new list seeded with
									// pending posts, as loadQueryStep1 did.
									if (!gLoadMore) {
										gWallDataUtil.gQueryStreams = new ArrayList<QueryStream>();
										gWallDataUtil.gQueryStreams.addAll(PostAsyncUtil.GetPostAsyncStream(getActivity().getApplicationContext()));
									}
									String logic_facebook_photo_url = LibUserLogin.Get_logic_facebook_photo_url(getActivity().getApplicationContext());
									boolean isFoundStream = gWallDataUtil.ProcessJsonStep1(response_text, intLastIndexStream, LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()), logic_facebook_photo_url);
									if (!gLoadMore) {
										setLayoutHeader();
									}
									// Posts found: paging stays possible, the window step is reset
									// and step 2 runs, from index 0 on a fresh load or after the
									// old last row on a load more. gLoading stays set until step 2
									// finishes.
									if (isFoundStream) {
										LogUtil.LogI(TAG, "if (isFoundStream == true) {");
										gIsHaveMoreData = true;
										gLongLoadingStep1DeductTimeMultiply = 3600;
										try {
											if (mFacebookHolder.listStream.getFooterViewsCount() == 0) {
												mFacebookHolder.listStream.addFooterView(footerListView);
											}
										} catch (Exception ex) {
											LogUtil.LogI(TAG, "Error while gListStream.addFooterView(footerListView);");
										}
										if (!gLoadMore) {
											loadQueryStep2(gLoadMore, 0, gByHistory);
										} else {
											loadQueryStep2(gLoadMore, intLastIndexStream, gByHistory);
										}
									} else {
										LogUtil.LogI(TAG, "if (isFoundStream == false) {");
										LogUtil.LogI(TAG, gStep1LimitA + " < " + 200);
										LogUtil.LogI(TAG, "RETRY:" + gLongLoadingStep1DeductTime + " < " + "604800");
										// No posts: the chaow1 newsfeed retries while the window
										// is under 604800, other queries while limit A is under
										// 200. A load more starting at 50 retries with 110, 170
										// and 230, since 30 is added here and 30 more in
										// loadQueryStep1, and stops at 230.
										boolean isRetry = false;
										if (LibUserLogin.Get_logic_facebook_newsfeed(getActivity().getApplicationContext()).equals("chaow1")) {
											if (gLongLoadingStep1DeductTime < 604800) {
												isRetry = true;
											}
										} else {
											if (gStep1LimitA < 200) {
												isRetry = true;
											}
										}
										if (isRetry) {
											// gLoading is cleared first because loadQueryStep1
											// refuses to start while it is set.
											gLoading = false;
											gStep1LimitA += 30;
											gStep1LimitB += 30;
											gLongLoadingStep1DeductTime += gLongLoadingStep1DeductTimeMultiply;
											gLongLoadingStep1DeductTimeMultiply = gLongLoadingStep1DeductTimeMultiply * 2;
											LogUtil.LogI(TAG, "loadQueryStep1(gLoadMore, gStep1Limit);: gLongLoadingStep1DeductTimeMultiply=" + gLongLoadingStep1DeductTimeMultiply);
											loadQueryStep1(gLoadMore, true, gStep1LimitA, gStep1LimitB, gByHistory);
											return;
										} else {
											// Giving up: paging stops, the footer goes and the
											// pull-to-refresh indicator is closed one second
											// later.
											gIsHaveMoreData = false;
											LogUtil.LogI(TAG, "Not found any new stream...");
											try {
												mFacebookHolder.listStream.removeFooterView(footerListView);
											} catch (Exception ex) {
												LogUtil.LogI(TAG, "Error while gListStream.removeFooterView(footerListView);");
											}
											mFacebookHolder.listStream.postDelayed(new Runnable() {
												@Override
												public void run() {
													if (getActivity() != null) {
														mFacebookHolder.listStream.onRefreshComplete();
													}
												}
											}, 1000);
											gLoading = false;
										}
									}
									// Caching: a fresh load that produced rows clears both cache
									// sets for this wall and stores this reply as step 1 file 1. A
									// load more is cached under gLoadQueryStepCount once it is at
									// least 2, so the first load more after a fresh load becomes
									// file 2; retries also advance the count.
									if (!gLoadMore) {
										if (gWallDataUtil.gQueryStreams.size() > 0) {
											LocalFileHelper.clearCatchInSD("WallStep1_" + paramUID, getActivity());
											LocalFileHelper.clearCatchInSD("WallStep2_" + paramUID, getActivity());
											LocalFileHelper.saveCatchToSD("WallStep1_" + paramUID + "-" + 1, response_text, getActivity());
										}
									} else {
										if (gLoadQueryStepCount >= 2) {
											LocalFileHelper.saveCatchToSD("WallStep1_" + paramUID + "-" + gLoadQueryStepCount, response_text, getActivity());
										}
									}
								} catch (Exception ex) {
									LogUtil.LogI(TAG, "(Exception|GetloadQueryStep1Listener|onComplete): " + ex.getMessage());
									mFacebookHolder.listStream.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (getActivity() != null) {
												mFacebookHolder.listStream.onRefreshComplete();
											}
										}
									}, 1000);
									gLoading = false;
								}
							} else {
								// A failed or error reply ends paging and releases the load guard.
								LogUtil.LogI(TAG, "Can't get any data...");
								mFacebookHolder.listStream.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (getActivity() != null) {
											mFacebookHolder.listStream.onRefreshComplete();
										}
									}
								}, 1000);
								gIsHaveMoreData = false;
								gLoading = false;
							}
							// The progress bar is hidden after every accepted reply.
							if (mFacebookHolder != null) {
								if (mFacebookHolder.pbLoadingWall != null) {
									mFacebookHolder.pbLoadingWall.setVisibility(View.GONE);
								}
							}
						}
					} catch (Exception ex) {
						LogUtil.LogI(TAG, "(Exception|GetloadQueryStep1Listener|onComplete):" + ex.getMessage());
					}
				}
			});
		}

		/**
		 * Failures take the same path as a reply with status -500, which fails the 200 check.
		 */
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * Opens another wall and pushes the current one, with its scroll position, onto gWallHistory.
	 * The token, load flags and step count are reset, pending requests and the image cache
	 * cleared, and placeholders shown; one second later the new wall is drawn from its cache and
	 * fetched, and the block layer is lifted.
	 */
	public void GotoNextWall(String uid, String type) {
		gIsBlockPage = true;
		mFacebookHolder.layoutBlockPage.setVisibility(View.VISIBLE);
		mImageFetcher.clearCache();
		mImageFetcher.flushCache();
		HttpCall.RQ_GET2_CANCEL();

		Date dt = new Date();
		// A new token makes replies to requests for the previous wall be ignored.
		gInstanceWall = dt.getTime();
		gLoading = false;
		gLoadQueryStepCount = 0;
		gIsHaveMoreData = true;
		gWallHistory.add(new WallHistory(paramUID, paramTYPE, mListPosition, mItemPosition));
		paramUID = uid;
		paramTYPE = type;
		mListPosition = 0;
		mItemPosition = 0;
		sendStatByUID(paramUID);
		mFacebookHolder.tvName.setText(" " + getString(R.string.facebook_lable_loading) + " ");
		initialLayoutFilter();
		if (paramUID.equals("sponsor") || paramUID.equals("100000000000001")) {
			mFacebookHolder.layoutTabFBRoot.setVisibility(View.VISIBLE);
		} else {
			mFacebookHolder.layoutTabFBRoot.setVisibility(View.GONE);
		}
		if (getActivity() != null) {
			BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
			BBUtil.setImageResource(mFacebookHolder.imgMember, R.drawable.bz_image_profile_fb_m, getActivity().getApplicationContext());
		}
		mImageFetcher.loadImage("https://graph.facebook.com/" + paramUID + "/picture?width=200&height=200", mFacebookHolder.imgMember, null, R.drawable.bz_image_profile_fb_m, false);
		// The list is cleared in place so an adapter bound to it shows nothing until the new wall
		// arrives.
		gWallDataUtil.gQueryStreams.clear();
		if (gWallAdapter != null) {
			gWallAdapter.notifyDataSetChanged();
		}
		mFacebookHolder.layoutBlockPage.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mListPosition = 0;
							mItemPosition = 0;
							setLayoutByCatch(paramUID, true);
							mFacebookHolder.layoutBlockPage.setVisibility(View.GONE);
							gIsBlockPage = false;
						}
					});
				}
			}
		}, 1000);
	}

	public ArrayList<WallHistory> gWallHistory;

	/**
	 * Returns true when it handled the back press, including the toast while a switch is pending;
	 * returns false when there is no earlier wall or the switch throws, so the caller can go back
	 * normally. The entry is removed after queryWallByHistory has started with it.
	 */
	public boolean GoBackWall() {
		if (IsBlockPage()) {
			showToast("Loading, please wait...");
		} else {
			if (gWallHistory.size() > 0) {
				try {
					WallHistory wallHistory = gWallHistory.get(gWallHistory.size() - 1);
					queryWallByHistory(wallHistory);
					gWallHistory.remove(wallHistory);
					HttpCall.RQ_GET2_CANCEL();
				} catch (Exception ex) {
					HttpCall.RQ_GET2_CANCEL();
					return false;
				}
			} else {
				HttpCall.RQ_GET2_CANCEL();
				return false;
			}
		}
		return true;
	}

	/**
	 * Works like GotoNextWall but restores a saved wall instead of pushing one: uid, type and
	 * scroll come from the entry, and setLayoutByCatch runs with pAutoQueryNew false, so the wall
	 * comes from cache at the saved spot without a request, or is fetched when no cache exists.
	 */
	public void queryWallByHistory(final WallHistory wallHistory) {
		gIsBlockPage = true;
		mFacebookHolder.layoutBlockPage.setVisibility(View.VISIBLE);
		mImageFetcher.clearCache();
		mImageFetcher.flushCache();
		HttpCall.RQ_GET2_CANCEL();

		Date dt = new Date();
		gInstanceWall = dt.getTime();
		gLoading = false;
		gLoadQueryStepCount = 0;
		gIsHaveMoreData = true;
		paramUID = wallHistory.paramUID;
		paramTYPE = wallHistory.paramTYPE;
		mListPosition = wallHistory.mListPosition;
		mItemPosition = wallHistory.mItemPosition;
		// With theme 2 the post button is hidden on the sponsor wall; with any other theme it is
		// shown.
		if (ThemesUtil.gTheme == 2) {
			if (paramUID.equals("sponsor")) {
				mFacebookHolder.layoutButtonPost.setVisibility(View.INVISIBLE);
			} else {
				mFacebookHolder.layoutButtonPost.setVisibility(View.VISIBLE);
			}
		} else {
			mFacebookHolder.layoutButtonPost.setVisibility(View.VISIBLE);
		}
		mFacebookHolder.tvName.setText(" " + getString(R.string.facebook_lable_loading) + " ");
		initialLayoutFilter();
		if (paramUID.equals("sponsor") || paramUID.equals("100000000000001")) {
			mFacebookHolder.layoutTabFBRoot.setVisibility(View.VISIBLE);
		} else {
			mFacebookHolder.layoutTabFBRoot.setVisibility(View.GONE);
		}
		if (getActivity() != null) {
			BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
			BBUtil.setImageResource(mFacebookHolder.imgMember, R.drawable.bz_image_profile_fb_m, getActivity().getApplicationContext());
		}
		gWallDataUtil.gQueryStreams.clear();
		if (gWallAdapter != null) {
			gWallAdapter.notifyDataSetChanged();
		}
		mFacebookHolder.layoutBlockPage.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The positions are set again because scroll events during the delay may have
				// overwritten them.
				mListPosition = wallHistory.mListPosition;
				mItemPosition = wallHistory.mItemPosition;
				setLayoutByCatch(paramUID, false);
				mFacebookHolder.layoutBlockPage.setVisibility(View.GONE);
				gIsBlockPage = false;
			}
		}, 1000);
	}

	/**
	 * The view argument is not read; paging is re-enabled and the wall reloaded from scratch.
	 */
	public void doRefresh(View v) {
		gIsHaveMoreData = true;
		loadQueryStep1(false, false, 30, 20, false);
	}

	public void doLike(final TagLike tagLike) {
		// An open session lacking any like permission triggers a publish permission request and
		// the tap is dropped. Otherwise the toggle runs 100 ms later: a likeable post not yet
		// liked gets a like, a liked one an unlike.
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			List<String> permissions = session.getPermissions();
			LogUtil.LogI(TAG, "permissions=" + permissions.toString());
			if (!permissions.containsAll(PERMISSIONS_LIKE_BzBs)) {
				requestPublishPermissions(session);
				return;
			}
		}
		mFacebookHolder.pbLoadingWall.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					if (tagLike.queryStream.likes_can_like) {
						if (!tagLike.queryStream.likes_user_likes) {
							actionLike(true, tagLike);
						} else {
							actionLike(false, tagLike);
						}
					}
				}
			}
		}, 100);
	}

	private void actionLike(boolean isLike, final TagLike tagLike) {
		// The like row's enabled state is the in-flight lock: it is disabled here and only the
		// broadcast receiver enables it again, so taps during a request are ignored.
		if (!tagLike.layoutLike.isEnabled()) {
			LogUtil.LogI(TAG, "This content is liking process...");
			return;
		}
		tagLike.layoutLike.setEnabled(false);
		tagLike.pbImgLike.setVisibility(View.VISIBLE);
		tagLike.pbImgLike2.setVisibility(View.VISIBLE);
		tagLike.tvToolLike.setVisibility(View.INVISIBLE);
		tagLike.iconToolLike.setVisibility(View.INVISIBLE);
		tagLike.tvToolLikeNumber.setVisibility(View.INVISIBLE);
		String id = "";
		// Object id to like: for a page actor, the text after the first "=" of likes_href (for
		// "a?id=123" that is "123"), falling back to post_id; for other actors, the photo id when
		// there is exactly one photo, else post_id.
		if (tagLike.queryStream.actor_type.equals("page")) {
			if (!tagLike.queryStream.likes_href.equals("")) {
				String[] temp = tagLike.queryStream.likes_href.split("=");
				if (temp.length > 1) {
					id = temp[1];
				} else {
					id = tagLike.queryStream.post_id;
				}
			} else {
				id = tagLike.queryStream.post_id;
			}
		} else {
			if (tagLike.queryStream.media_photos.size() == 1) {
				id = tagLike.queryStream.media_photos.get(0).photo_fbid;
			} else {
				id = tagLike.queryStream.post_id;
			}
		}
		LogUtil.LogI(TAG, "(doLike|isLike=" + isLike + "|retry:" + tagLike.retry_count + ")id=" + id);
		// Like and unlike are sent by LikeService, like through the API_URL_BUZZEBEES endpoint and
		// unlike straight to the Graph API, both tagged with the post id; the TagLike waits in
		// gTagLikes for the matching broadcast.
		if (isLike) {
			String url = LibConst.API_URL_BUZZEBEES + id + "/likes?access_token=";
			url += LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
			url += "&app_id=" + FACEBOOK_APP_ID;
			gTagLikes.add(tagLike);
			Intent intent = new Intent(getActivity().getApplicationContext(), LikeService.class);
			intent.putExtra("action", "like");
			intent.putExtra("url", url);
			intent.putExtra("content", "stream");
			intent.putExtra("id", tagLike.queryStream.post_id);
			getActivity().startService(intent);
		} else {
			String url = "";
			url = "https://graph.facebook.com/" + id + "/likes?access_token=";
			url += LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
			url += "&app_id=" + FACEBOOK_APP_ID;
			gTagLikes.add(tagLike);
			Intent intent = new Intent(getActivity().getApplicationContext(), LikeService.class);
			intent.putExtra("action", "unlike");
			intent.putExtra("url", url);
			intent.putExtra("content", "stream");
			intent.putExtra("id", tagLike.queryStream.post_id);
			getActivity().startService(intent);
		}
	}

	/**
	 * TagLikes waiting for a LikeService result, matched by post id in the receiver below.
	 */
	private ArrayList<TagLike> gTagLikes = new ArrayList<TagLike>();
	/**
	 * Applies LikeService results to every waiting TagLike with the broadcast id, walking from the
	 * end so remove(i) does not skip entries. Success moves likes_count by one, never below 0, and
	 * swaps icon and label; failure shows a toast and restores the icon for the state before the
	 * tap. Both re-enable the row. Entries stay in the list while the fragment is detached.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				final int resultCode = bundle.getInt("result");
				final String content = bundle.getString("content");
				final String action = bundle.getString("action");
				final String id = bundle.getString("id");
				final int points = bundle.getInt("points");
				LogUtil.LogI("LikeService", "(onReceive)|RESULT:" + resultCode + ", ACTION:" + action + ", CONTENT=" + content + ", ID=" + id + ", POINTS=" + points);
				for (int i = gTagLikes.size() - 1; i >= 0; i--) {
					final TagLike objTagLike = gTagLikes.get(i);
					if (objTagLike.queryStream.post_id.equals(id) && getActivity() != null) {
						if (resultCode == Activity.RESULT_OK) {
							if (content.toLowerCase().equals("stream")) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (action.toLowerCase().equals("unlike")) {
											objTagLike.queryStream.likes_count--;
											objTagLike.queryStream.likes_user_likes = false;
											BBUtil.setImageResource(objTagLike.imgLike, R.drawable.bz_detail_like, getActivity().getApplicationContext());
											objTagLike.tvToolLike.setText(getString(R.string.facebook_lable_like));
										} else {
											objTagLike.queryStream.likes_count++;
											objTagLike.queryStream.likes_user_likes = true;
											BBUtil.setImageResource(objTagLike.imgLike, R.drawable.bz_detail_liked, getActivity().getApplicationContext());
											objTagLike.tvToolLike.setText(getString(R.string.facebook_lable_unlike));
										}
										if (objTagLike.queryStream.likes_count < 0) {
											objTagLike.queryStream.likes_count = 0;
										}
										objTagLike.tvLike.setText(BBUtil.formatK(objTagLike.queryStream.likes_count) + " " + getString(R.string.facebook_lable_like));
										objTagLike.layoutLike.setEnabled(true);
										objTagLike.pbImgLike.setVisibility(View.GONE);
										objTagLike.pbImgLike2.setVisibility(View.GONE);
										objTagLike.imgLike.setVisibility(View.VISIBLE);
										objTagLike.tvToolLike.setVisibility(View.VISIBLE);
										objTagLike.iconToolLike.setVisibility(View.VISIBLE);
										objTagLike.tvToolLikeNumber.setVisibility(View.VISIBLE);
									}
								});
							}
						} else {
							if (content.toLowerCase().equals("stream")) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showToast("Facebook Like Error!");
										objTagLike.layoutLike.setEnabled(true);
										objTagLike.pbImgLike.setVisibility(View.GONE);
										objTagLike.pbImgLike2.setVisibility(View.GONE);
										objTagLike.imgLike.setVisibility(View.VISIBLE);
										objTagLike.tvToolLike.setVisibility(View.VISIBLE);
										objTagLike.iconToolLike.setVisibility(View.VISIBLE);
										objTagLike.tvToolLikeNumber.setVisibility(View.VISIBLE);
										if (action.toLowerCase().equals("like")) {
											BBUtil.setImageResource(objTagLike.imgLike, R.drawable.bz_detail_like, getActivity().getApplicationContext());
										} else {
											BBUtil.setImageResource(objTagLike.imgLike, R.drawable.bz_detail_liked, getActivity().getApplicationContext());
										}
									}
								});
							}
						}
						gTagLikes.remove(i);
					}
				}
			}
		}
	};

	public void doShare(QueryStream pStream) {
		String strLink = "";
		// Link to share: the first photo, else the first video, else the first link, else the
		// post's permalink.
		if (pStream.media_photos != null && pStream.media_photos.size() > 0) {
			QueryStreamMedia mediaPhoto = pStream.media_photos.get(0);
			strLink = mediaPhoto.href;
		} else if (pStream.media_videos != null && pStream.media_videos.size() > 0) {
			QueryStreamMedia mediaVideo = pStream.media_videos.get(0);
			strLink = mediaVideo.href;
		} else if (pStream.media_links != null && pStream.media_links.size() > 0) {
			QueryStreamMedia mediaLink = pStream.media_links.get(0);
			String strSRC = "";
			if (mediaLink.type.equals("link")) {
				strSRC = mediaLink.src;
			}
			strLink = mediaLink.href;
		} else {
			strLink = pStream.permalink;
		}
		// Sharing needs a stored Facebook session and user id, and the feed dialog opens only when
		// the SDK also has an active session. When the dialog returns keys containing "post_id",
		// the last one wins and its id is reported to the backend through HttpCall.RQ_POST.
		if (LibUserLogin.CheckSessionFacebook(getActivity().getApplicationContext())) {
			if (LibUserLogin.GetFacebookUID(getActivity().getApplicationContext()) == null || LibUserLogin.GetFacebookUID(getActivity().getApplicationContext()).equals("")) {
				showToast(getString(R.string.post_facebook_loss_connection1));
				showToast(getString(R.string.post_facebook_loss_connection2));
			} else {
				Bundle params = new Bundle();
				params.putString("app_id", FACEBOOK_APP_ID);
				params.putString("to", LibUserLogin.GetFacebookUID(getActivity().getApplicationContext()));
				params.putString("name", pStream.message);
				params.putString("link", strLink);
				params.putString("description", pStream.description);
				Session session = Session.getActiveSession();
				if (session != null) {
					WebDialog.Builder builder = new WebDialog.Builder(getActivity(), Session.getActiveSession(), "feed", params);
					builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values, FacebookException error) {
							if (error != null) {
								if (error instanceof FacebookOperationCanceledException) {
									Toast.makeText(getActivity(), "feed cancelled", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
								}
							} else {
								String post_id = "";
								if (values != null) {
									final Set<String> keys = values.keySet();
									for (String key : keys) {
										if (key != null) {
											if (key.toString().contains("post_id")) {
												post_id = values.get(key).toString();
											}
										}
									}
								}
								if (post_id == null || post_id.equals("")) {

								} else {
									ArrayList<InputItem> params = new ArrayList<InputItem>();
									params.add(new InputItem("post_id", post_id));
									params.add(new InputItem("access_token", LibUserLogin.GetTokenFacebook(getActivity())));
									String strUrl = LibConst.API_URL_BUZZEBEES + "api/facebook/dialog/feed?token=" + LibUserLogin.GetTokenBuzzeBees(getActivity());
									HttpCall.RQ_POST(strUrl, params, new ListenerUtil.SetDataToBuzzeBeesListener(getActivity(), mHandler), null);
								}
							}
						}
					});
					WebDialog webDialog = builder.build();
					webDialog.show();
				}
			}
		} else {
			showToast(getString(R.string.post_facebook_loss_connection1));
			showToast(getString(R.string.post_facebook_loss_connection2));
		}
	}

	/**
	 * The menu is registered, opened and unregistered around one call, so it appears only from the
	 * row's menu icon, and the globals tell onCreateContextMenu that a post, not a comment, is
	 * targeted.
	 */
	public void doMenu(View v, QueryStream pStream) {
		if (getActivity() != null) {
			LibConst.gCurrentPost = pStream;
			LibConst.gCurrentComment = null;
			registerForContextMenu(v);
			getActivity().openContextMenu(v);
			unregisterForContextMenu(v);
		}
	}

	/**
	 * Handles step 2 for one request: it fills in the rows after gLastIndexStream, rebinds the
	 * list keeping the scroll, caches the reply as step 1 does, hides the progress bar and
	 * releases gLoading. A reply for an earlier wall returns before gLoading is touched.
	 */
	public class GetloadQueryStep2Listener extends AsyncHttpResponseHandler {
		private boolean gLoadMore;
		private int gLastIndexStream;
		private boolean gByHistory;
		private long gInstanceWallRQ;

		public GetloadQueryStep2Listener(boolean pLoadMore, int pLastIndexStream, boolean pByHistory, long pInstanceWallRQ) {
			gLoadMore = pLoadMore;
			gLastIndexStream = pLastIndexStream;
			gByHistory = pByHistory;
			gInstanceWallRQ = pInstanceWallRQ;
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				try {
					if (gInstanceWallRQ != gInstanceWall) {
						return;
					}
					boolean is_error = false;
					if (response_text.startsWith("{\"error_code\":")) {
						is_error = true;
					}
					if (response_code == 200 && !is_error) {
						try {
							gWallDataUtil.ProcessJsonStep2(response_text, gLastIndexStream);
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setLayoutByStream(gLoadMore, true);
								}
							});
							if (!gLoadMore) {
								LocalFileHelper.saveCatchToSD("WallStep2_" + paramUID + "-" + 1, response_text, getActivity());
							} else {
								if (gLoadQueryStepCount >= 2) {
									LocalFileHelper.saveCatchToSD("WallStep2_" + paramUID + "-" + gLoadQueryStepCount, response_text, getActivity());
								}
							}
						} catch (Exception ex) {
							LogUtil.LogI(TAG, "(JSONException|GetloadQuery2Listener|onComplete): " + ex.getMessage());
						}
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mFacebookHolder.pbLoadingWall.setVisibility(View.GONE);
						}
					});
					mFacebookHolder.listStream.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null) {
								mFacebookHolder.listStream.onRefreshComplete();
							}
						}
					}, 1000);
				} catch (Exception ex) {
					LogUtil.LogI(TAG, "(Exception|GetloadQuery2Listener|onComplete): " + ex.getMessage());
				}
			}
			// Reached for current-wall replies whether or not the fragment is still attached and
			// whether or not parsing worked.
			gLoading = false;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}

	}

	private void loadQueryStep2(boolean pLoadMore, int pLastIndexStream, boolean pByHistory) {
		try {
			// GetQueryForStep2 builds the request for the rows after pLastIndexStream; an empty
			// string means there is nothing to fetch, so the rows are bound as they are and the
			// chain ends here.
			String strURL = gWallDataUtil.GetQueryForStep2(pLastIndexStream, getActivity().getApplicationContext());
			if (!strURL.equals("")) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						mFacebookHolder.pbLoadingWall.setVisibility(View.VISIBLE);
					}
				});
				BuzzbeesRestClient.get(strURL, null, new GetloadQueryStep2Listener(pLoadMore, pLastIndexStream, pByHistory, gInstanceWall));
			} else {
				LogUtil.LogI(TAG, "(loadQueryStep2|LoadMore=" + pLoadMore + ")No query to load data...");
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setLayoutByStream(pLoadMore, true);
					}
				});
				mFacebookHolder.listStream.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							mFacebookHolder.listStream.onRefreshComplete();
						}
					}
				}, 1000);
				gLoading = false;
			}
		} catch (Exception ex) {
			LogUtil.LogI(TAG, "(Exception|loadQueryStep2):" + ex.getMessage());
		}
	}

	/**
	 * Reacts to posts made through PostEvents: a successful post reloads the wall and a failure
	 * shows its error; the other callbacks change nothing on screen.
	 */
	private class FBPostListener implements PostEvents.PostListener {
		@Override
		public void onPostReviewSucceed(final JSONObject jsonRoot, final int points, final ArrayList<BadgeAlert> badgeAlerts) {
			LogUtil.LogI(TAG, "public void onPostReviewSucceed(final JSONObject jsonRoot, final int points, final ArrayList<BadgeAlert> badgeAlerts) {");
			mHandler.post(new Runnable() {
				@Override
				public void run() {

				}
			});
		}

		@Override
		public void onPostSucceed(final String id, final int points, final ArrayList<BadgeAlert> badgeAlerts) {
			LogUtil.LogI(TAG, "public void onPostSucceed(final String id, final int points, final ArrayList<BadgeAlert> badgeAlerts) {");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						doRefresh(null);
					} catch (Exception ex) {

					}
				}
			});
		}

		@Override
		public void onPostBegin() {
			LogUtil.LogI(TAG, "public void onPostBegin() {");
			mHandler.post(new Runnable() {
				@Override
				public void run() {

				}
			});
		}

		@Override
		public void onPostFail(final String error, final PostData postData) {
			Log.w(TAG, "public void onPostFail(final String error, final PostData postData) {");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.w(TAG, "  error = " + error);
					showToast("POST ERROR " + error);
				}
			});
		}

		@Override
		public void onRefreshPoints() {

		}
	}

	public void showToast(final String msg) {
		// Posts through mHandler so it can be called from any thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/**
	 * Reads the backend reply after a share: points, badges and the new rank under the "buzzebees"
	 * object, each in its own try so a missing part does not stop the rest. A body that is not
	 * JSON stops there; otherwise points above 0 show the gift animation and the wall reloads. The
	 * rank is stored only once LibConst.APP_CONTEXT has been set.
	 */
	public class SetDataToBuzzeBeesListener extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(SetDataToBuzzeBeesListener|onComplete)response={" + response_code + "}:" + response_text);
			if ((getActivity() != null) && (!getActivity().isFinishing())) {
				if (response_code == 200) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							int points = 0;
							final ArrayList<BadgeAlert> badgeAlerts = new ArrayList<BadgeAlert>();
							final JSONObject jsonRoot;
							try {
								jsonRoot = new JSONObject(response_text);
								try {
									points = JsonUtil.getInt(jsonRoot.getJSONObject("buzzebees"), "points");
								} catch (Exception ex) {
									LogUtil.LogI(TAG, "error|points := " + ex.getMessage());
								}
								JSONArray json_badges = null;
								try {
									json_badges = jsonRoot.getJSONObject("buzzebees").getJSONArray("badges");
									for (int i = 0; i < json_badges.length(); i++) {
										badgeAlerts.add(new BadgeAlert(json_badges.getJSONObject(i)));
									}
								} catch (Exception ex) {
									LogUtil.LogI(TAG, "error|badges := " + ex.getMessage());
								}
								JSONObject json_user_rank = null;
								try {
									json_user_rank = jsonRoot.getJSONObject("buzzebees").getJSONObject("new_user_rank");
									if (LibConst.APP_CONTEXT != null) {
										LibUserLogin.SetRank(LibConst.APP_CONTEXT, JsonUtil.getString(json_user_rank, "rank"));
									}
								} catch (Exception ex) {
									LogUtil.LogI(TAG, "error|new_user_rank := " + ex.getMessage());
								}
							} catch (Exception ex) {
								LogUtil.LogI(TAG, "error := " + ex.getMessage());
								return;
							}
							try {
								if (points > 0) {
									AnimationPoint.showToastPointsGift(points, "", mHandler, getActivity());
								}
								if (badgeAlerts.size() > 0) {
									for (int i = 0; i < badgeAlerts.size(); i++) {
									}
								}
								doRefresh(null);
							} catch (Exception ex) {

							}
						}
					});
				} else {
					LogUtil.LogI(TAG, "error : response_code := " + response_code + " response_text := " + response_text);
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * Removes a deleted comment: on 200 each post's comment list is searched and the first
	 * matching comment in it is removed; break leaves only the inner loop, so every post is
	 * searched. Other codes show a centered error toast.
	 */
	public class ProcessDeleteCommentListener extends AsyncHttpResponseHandler {
		private String gCommentID = "";

		public ProcessDeleteCommentListener(String id) {
			gCommentID = id;
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(ProcessDeleteCommentListener|onComplete)response={" + response_code + "}:" + response_text);
			if ((getActivity() != null) && (!getActivity().isFinishing())) {
				if (gDialog != null) {
					gDialog.dismiss();
				}
				if (response_code == 200) {
					for (int i = 0; i < gWallDataUtil.gQueryStreams.size(); i++) {
						for (int j = 0; j < gWallDataUtil.gQueryStreams.get(i).comments.size(); j++) {
							if (gWallDataUtil.gQueryStreams.get(i).comments.get(j).id.equals(gCommentID)) {
								gWallDataUtil.gQueryStreams.get(i).comments.remove(j);
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (gWallAdapter != null) {
											gWallAdapter.notifyDataSetChanged();
										}
									}
								});
								break;
							}
						}
					}
				} else {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast tst = Toast.makeText(getActivity().getBaseContext(), "Delete Comment Error!", Toast.LENGTH_SHORT);
							// The toast is centered with half of its default offsets.
							tst.setGravity(Gravity.CENTER, tst.getXOffset() / 2, tst.getYOffset() / 2);
							tst.show();
						}
					});
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * Only closes the shared progress dialog when a photo delete answers.
	 */
	public class ProcessDeletePhotoListener extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI("vendor.wall4", "(ProcessDeletePhotoListener|onComplete)response={" + response_code + "}:" + response_text);
			if ((getActivity() != null) && (!getActivity().isFinishing()) && (gDialog != null)) {
				gDialog.dismiss();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * After a post delete succeeds, each attached photo whose id is non-empty and differs from the
	 * post id is deleted too, read from LibConst.gCurrentPost when the reply arrives; the dialog
	 * stays up for the photo replies, or closes now if there were none. The first row with the
	 * deleted post id is removed. On failure the photos are still deleted and an error toast
	 * follows.
	 */
	public class ProcessDeletePostListener extends AsyncHttpResponseHandler {
		private String gPostID = "";

		public ProcessDeletePostListener(String id) {
			gPostID = id;
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(ProcessDeleteCommentListener|onComplete)response={" + response_code + "}:" + response_text);
			if ((getActivity() != null) && (!getActivity().isFinishing())) {
				if (response_code == 200) {
					boolean isDeletePhoto = false;
					if (LibConst.gCurrentPost.media_photos.size() > 0) {
						for (int i = 0; i < LibConst.gCurrentPost.media_photos.size(); i++) {
							String fbid = LibConst.gCurrentPost.media_photos.get(i).photo_fbid;
							if (!fbid.equals("") && !fbid.equals(LibConst.gCurrentPost.post_id)) {
								String url = "https://graph.facebook.com/" + fbid + "?access_token=";
								url += LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
								isDeletePhoto = true;
								BuzzbeesRestClient.delete(url, new ProcessDeletePhotoListener());
							}
						}
					}
					if (!isDeletePhoto) {
						gDialog.dismiss();
					}
					for (int i = 0; i < gWallDataUtil.gQueryStreams.size(); i++) {
						if (gWallDataUtil.gQueryStreams.get(i).post_id.equals(gPostID)) {
							gWallDataUtil.gQueryStreams.remove(i);
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (gWallAdapter != null) {
										gWallAdapter.notifyDataSetChanged();
									}
								}
							});
							break;
						}
					}
				} else {
					if (LibConst.gCurrentPost.media_photos.size() > 0) {
						for (int i = 0; i < LibConst.gCurrentPost.media_photos.size(); i++) {
							String fbid = LibConst.gCurrentPost.media_photos.get(i).photo_fbid;
							if (!fbid.equals("") && !fbid.equals(LibConst.gCurrentPost.post_id)) {
								String url = "https://graph.facebook.com/" + fbid + "?access_token=";
								url += LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
								BuzzbeesRestClient.delete(url, new ProcessDeletePhotoListener());
							}
						}
					}
					gDialog.dismiss();
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("Delete Post Error!");
						}
					});
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * Row adapter for the wall. Its data list is shared with WallDataUtil until a fresh load swaps
	 * that list, and loadQueryStep1 also reads it to decide whether rows are already shown.
	 */
	private class WallAdapter extends BaseAdapter {
		private ArrayList<QueryStream> data;

		public WallAdapter(ArrayList<QueryStream> d) {
			data = d;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			int result = 0;
			try {
				result = data.size();
			} catch (Exception ex) {

			}
			return result;
		}

		@Override
		public QueryStream getItem(int position) {
			QueryStream result = null;
			try {
				result = data.get(position);
			} catch (Exception ex) {

			}
			return result;
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids; the position is returned.
			return position;
		}

		private void doViewPhotoInstagramXXX(String photo_src) {
		}

		private void doViewPhotoAlbumXXX(int position) {
		}

		/**
		 * A message is drawn as a sticker when the sticker mapping has an entry for it whose Text
		 * equals the message exactly; the sticker picture is loaded with its progress bar, and
		 * true tells getView to hide the text.
		 */
		public boolean setMessageIcon(String message, ProgressBar progressBarLoadingIcon, ImageView imgCommentIcon) {
			boolean result = false;
			Sticker sticker = StickerUtil.STICKERS_MAPPING(getActivity().getApplicationContext()).get(message);
			if (sticker != null) {
				if (message.equals(sticker.Text)) {
					result = true;
					progressBarLoadingIcon.setVisibility(View.VISIBLE);
					mImageFetcher.loadImage(sticker.PictureUrl, imgCommentIcon, progressBarLoadingIcon, R.drawable.t1_1, true);
					imgCommentIcon.setVisibility(View.VISIBLE);
				}
			}
			return result;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse a ViewHolder stored as the view's tag; a recycled view without a tag is
			// inflated anew. Fonts, texts, visibility and click listeners are set on every bind
			// because recycled views carry the previous row's state.
			final QueryStream stream = data.get(position);
			ViewHolderWallFacebookRow holder;
			if (convertView == null || convertView.getTag() == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(R.layout.bz_wall_facebook3_row, parent, false);
				holder = new ViewHolderWallFacebookRow();
				holder.layoutRootWall = (RelativeLayout) convertView.findViewById(R.id.layoutRootWall);
				holder.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
				holder.imgMenu = (ImageView) convertView.findViewById(R.id.imgMenu);
				holder.tvDisplayName = (TextView) convertView.findViewById(R.id.tvDisplayName);
				holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
				holder.tvHeader = (TextView) convertView.findViewById(R.id.tvHeader);
				holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
				holder.layoutSeeMore = (RelativeLayout) convertView.findViewById(R.id.layoutSeeMore);
				holder.layoutEmoticon = (RelativeLayout) convertView.findViewById(R.id.layoutEmoticon);
				holder.progressBarLoadingEmoticon = (ProgressBar) convertView.findViewById(R.id.progressBarLoadingEmoticon);
				holder.imgEmoticon = (ImageView) convertView.findViewById(R.id.imgEmoticon);
				holder.layoutAttach = (RelativeLayout) convertView.findViewById(R.id.layoutAttach);
				holder.imgAttachment = (ImageView) convertView.findViewById(R.id.imgAttachment);
				holder.tvAttachmentHeader = (TextView) convertView.findViewById(R.id.tvAttachmentHeader);
				holder.tvAttachmentDesc = (TextView) convertView.findViewById(R.id.tvAttachmentDesc);
				holder.layoutPhoto = (RelativeLayout) convertView.findViewById(R.id.layoutPhoto);
				holder.layoutTool = (LinearLayout) convertView.findViewById(R.id.layoutTool);
				holder.tvToolLike = (TextView) convertView.findViewById(R.id.tvToolLike);
				holder.tvToolComment = (TextView) convertView.findViewById(R.id.tvToolComment);
				holder.tvToolShare = (TextView) convertView.findViewById(R.id.tvToolShare);

				holder.iconToolLike = (ImageView) convertView.findViewById(R.id.iconToolLike);
				holder.tvToolLikeNumber = (TextView) convertView.findViewById(R.id.tvToolLikeNumber);
				holder.iconToolComment = (ImageView) convertView.findViewById(R.id.iconToolComment);
				holder.tvToolCommentNumber = (TextView) convertView.findViewById(R.id.tvToolCommentNumber);
				holder.tvSeeMore = (TextView) convertView.findViewById(R.id.tvSeeMore);
				holder.iconToolShare = (ImageView) convertView.findViewById(R.id.iconToolShare);

				holder.layoutToolLike = (LinearLayout) convertView.findViewById(R.id.layoutToolLike);
				holder.imgDot1 = (ImageView) convertView.findViewById(R.id.imgDot1);
				holder.progressBarToolLike = (ProgressBar) convertView.findViewById(R.id.progressBarToolLike);
				holder.progressIconToolLike = (ProgressBar) convertView.findViewById(R.id.progressIconToolLike);
				holder.progressIconToolLike.setVisibility(View.GONE);
				holder.layoutToolComment = (LinearLayout) convertView.findViewById(R.id.layoutToolComment);
				holder.imgDot2 = (ImageView) convertView.findViewById(R.id.imgDot2);
				holder.layoutToolShare = (LinearLayout) convertView.findViewById(R.id.layoutToolShare);

				holder.layoutIconToolLike = (RelativeLayout) convertView.findViewById(R.id.layoutIconToolLike);
				holder.layoutIconToolComment = (RelativeLayout) convertView.findViewById(R.id.layoutIconToolComment);

				holder.layoutRootPostAsync = (RelativeLayout) convertView.findViewById(R.id.layoutRootPostAsync);
				holder.pbPostAsync = (ProgressBar) convertView.findViewById(R.id.pbPostAsync);
				holder.imgPostAsync = (ImageView) convertView.findViewById(R.id.imgPostAsync);
				holder.tvPostAsyncData = (TextView) convertView.findViewById(R.id.tvPostAsyncData);
				holder.tvPostAsyncDesc = (TextView) convertView.findViewById(R.id.tvPostAsyncDesc);
				holder.layoutButtonPostAsync = (LinearLayout) convertView.findViewById(R.id.layoutButtonPostAsync);
				holder.btPostAsyncRetry = (Button) convertView.findViewById(R.id.btPostAsyncRetry);
				holder.btPostAsyncCancel = (Button) convertView.findViewById(R.id.btPostAsyncCancel);

				holder.layoutComment = (RelativeLayout) convertView.findViewById(R.id.layoutComment);
				holder.layoutCommentBorder = (LinearLayout) convertView.findViewById(R.id.layoutCommentBorder);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderWallFacebookRow) convertView.getTag();
			}
			holder.tvDisplayName.setTypeface(mFontDefault);
			holder.tvCreateTime.setTypeface(mFontDefault);
			holder.tvHeader.setTypeface(mFontDefault);
			holder.tvDescription.setTypeface(mFontDefault);
			holder.tvAttachmentHeader.setTypeface(mFontDefault);
			holder.tvAttachmentDesc.setTypeface(mFontDefault);
			holder.tvToolLike.setTypeface(mFontDefault);
			holder.tvToolComment.setTypeface(mFontDefault);
			holder.tvToolShare.setTypeface(mFontDefault);
			holder.tvToolLikeNumber.setTypeface(mFontDefault);
			holder.tvToolCommentNumber.setTypeface(mFontDefault);
			holder.tvPostAsyncData.setTypeface(mFontDefault);
			holder.tvPostAsyncDesc.setTypeface(mFontDefault);
			holder.tvSeeMore.setTypeface(mFontDefault);
			holder.btPostAsyncRetry.setTypeface(mFontDefault);
			holder.btPostAsyncCancel.setTypeface(mFontDefault);
			// A non-zero post_async_status marks a local post still uploading or failed: status 1
			// shows a spinner, any other value the Retry and Cancel buttons, which pass
			// post_async_id to NotificationPostAsyncDialogBoxActivity and hide the row at once.
			if (stream.post_async_status != 0) {
				holder.layoutRootWall.setVisibility(View.GONE);
				holder.layoutRootPostAsync.setVisibility(View.VISIBLE);
				if (stream.post_async_status == 1) {
					holder.pbPostAsync.setVisibility(View.VISIBLE);
					holder.layoutButtonPostAsync.setVisibility(View.GONE);
				} else {
					holder.pbPostAsync.setVisibility(View.GONE);
					holder.layoutButtonPostAsync.setVisibility(View.VISIBLE);
				}
				String profile_src = "https://graph.facebook.com/" + stream.actor_id + "/picture?width=200&height=200";
				mImageFetcher.loadImage(profile_src, holder.imgPostAsync, null, R.drawable.bz_image_profile_fb_m, false);
				// Runs of four @ signs are removed from both texts before they are shown.
				holder.tvPostAsyncData.setText(stream.description.trim().replace("@@@@", "") + ":" + stream.message.trim().replace("@@@@", ""));
				holder.tvPostAsyncDesc.setText(stream.post_async_desc);
				final RelativeLayout layoutRootPostAsync_final = holder.layoutRootPostAsync;
				holder.btPostAsyncRetry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity().getApplicationContext(), NotificationPostAsyncDialogBoxActivity.class);
						intent.putExtra("file_fail", stream.post_async_id);
						intent.putExtra("command", "retry");
						startActivity(intent);
						layoutRootPostAsync_final.setVisibility(View.GONE);
					}
				});
				holder.btPostAsyncCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity().getBaseContext(), NotificationPostAsyncDialogBoxActivity.class);
						intent.putExtra("file_fail", stream.post_async_id);
						intent.putExtra("command", "cancel");
						startActivity(intent);
						layoutRootPostAsync_final.setVisibility(View.GONE);
					}
				});
			} else {
				holder.layoutRootWall.setVisibility(View.VISIBLE);
				holder.layoutRootPostAsync.setVisibility(View.GONE);
				String profile_src = "https://graph.facebook.com/" + stream.actor_id + "/picture?width=200&height=200";
				mImageFetcher.loadImage(profile_src, holder.imgProfile, null, R.drawable.bz_image_profile_fb_m, false);
				holder.imgProfile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				// Falls back to the actor id when no name was resolved.
				if (!stream.actor_name.equals("")) {
					holder.tvDisplayName.setText(stream.actor_name);
				} else {
					holder.tvDisplayName.setText(stream.actor_id);
				}
				// Event posts show the event's start and end time and its name instead of the
				// creation time and description.
				if (stream.layout_name.equals("EVENT")) {
					if (holder.tvCreateTime != null) {
						holder.tvCreateTime.setText(stream.getEventStartEndTimeHuman());
					}
				} else {
					if (getActivity() != null && holder.tvCreateTime != null) {
						holder.tvCreateTime.setText(stream.getCreateTimeHuman(getActivity().getApplicationContext()));
					}
				}
				if (!stream.layout_name.equals("EVENT")) {
					if (!stream.description.equals("")) {
						holder.tvHeader.setVisibility(View.VISIBLE);
						holder.tvHeader.setText(stream.description);
					} else {
						holder.tvHeader.setVisibility(View.GONE);
						holder.tvHeader.setText("");
					}
				} else {
					if (!stream.event_name.equals("")) {
						holder.tvHeader.setVisibility(View.VISIBLE);
						holder.tvHeader.setText(stream.event_name);
					} else {
						holder.tvHeader.setVisibility(View.GONE);
						holder.tvHeader.setText("");
					}
				}
				if (stream.isStatusValid()) {
					// Text longer than 150 characters is cut to 150 plus "..." with See More shown
					// until the user expands it, so a 200-character message shows its first 150
					// characters and the dots. Messages of 150 or fewer set is_text_show_all at
					// once. The flag lives on the post object, so an expanded post stays expanded
					// when its row is redrawn; text_show_trail is appended in both cases.
					if (setMessageIcon(stream.message, holder.progressBarLoadingEmoticon, holder.imgEmoticon)) {
						holder.layoutEmoticon.setVisibility(View.VISIBLE);
						holder.layoutSeeMore.setVisibility(View.GONE);
						holder.tvDescription.setText("");
						holder.tvDescription.setVisibility(View.GONE);
					} else {
						holder.layoutEmoticon.setVisibility(View.GONE);
						stream.text_show_all = stream.message;
						String result = "";
						if (stream.message.length() > 150) {
							result = stream.message.substring(0, 150);
							result += "...";
							stream.text_show_trim = result;
						} else {
							result = stream.message;
							stream.text_show_trim = result;
							stream.is_text_show_all = true;
						}
						if (stream.is_text_show_all) {
							holder.tvDescription.setAutoLinkMask(Linkify.ALL);
							holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
							holder.tvDescription.setText(stream.text_show_all + stream.text_show_trail);
							holder.layoutSeeMore.setVisibility(View.GONE);
						} else {
							holder.tvDescription.setAutoLinkMask(Linkify.ALL);
							holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
							holder.tvDescription.setText(stream.text_show_trim + stream.text_show_trail);
							holder.layoutSeeMore.setVisibility(View.VISIBLE);
						}
						holder.progressBarLoadingEmoticon.setVisibility(View.GONE);
						holder.layoutEmoticon.setVisibility(View.GONE);
						holder.tvDescription.setVisibility(View.VISIBLE);
					}
				} else {
					stream.text_show_all = "";
					stream.text_show_trim = "";
					holder.tvDescription.setText("");
					holder.tvDescription.setVisibility(View.GONE);
					holder.layoutSeeMore.setVisibility(View.GONE);
					holder.layoutEmoticon.setVisibility(View.GONE);
				}
				// See More only sets the flag and redraws; getView then shows the full text.
				holder.layoutSeeMore.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							stream.is_text_show_all = true;
							if (gWallAdapter != null) {
								gWallAdapter.notifyDataSetChanged();
							}
						} catch (Exception ex) {
							LogUtil.LogI(TAG, "(Exception|doSeeMore):" + ex.getMessage());
						}
					}
				});
				// Photos are laid out into layoutPhoto by WallFacebookUtil.
				WallFacebookUtil.InitialWallPhoto(stream, holder.layoutPhoto, getActivity(), mImageFetcher);
				// Attachment source in order: the first link, the first video, then
				// attachment_href for posts not in the PHOTO layout; otherwise the attachment is
				// hidden. tagAttachment.url feeds the click handler below.
				final TagAttachment tagAttachment = new TagAttachment(stream.buzzebees_type);
				if (stream.media_links.size() > 0) {
					holder.layoutAttach.setVisibility(View.VISIBLE);
					tagAttachment.url = stream.media_links.get(0).href;
					if (!stream.attachment_image_src_buzzebees.equals("")) {
						mImageFetcher.loadImage(stream.attachment_image_src_buzzebees, holder.imgAttachment, null, R.drawable.bz_pixel100, false);
					} else {
						mImageFetcher.loadImage(stream.media_links.get(0).src, holder.imgAttachment, null, R.drawable.bz_pixel100, false);
					}
					holder.imgAttachment.setVisibility(View.VISIBLE);
					holder.tvAttachmentHeader.setText(stream.getAttachmentHeaderLink());
					holder.tvAttachmentDesc.setText(stream.getAttachmentDescription());
				} else if (stream.media_videos.size() > 0) {
					holder.layoutAttach.setVisibility(View.VISIBLE);
					tagAttachment.url = stream.media_videos.get(0).video_source_url;
					mImageFetcher.loadImage(stream.media_videos.get(0).src, holder.imgAttachment, null, R.drawable.bz_pixel100, false);
					holder.imgAttachment.setVisibility(View.VISIBLE);
					holder.tvAttachmentHeader.setText(stream.getAttachmentHeaderVideo());
					holder.tvAttachmentDesc.setText(stream.getAttachmentDescription());
				} else if (!stream.attachment_href.equals("")) {
					if (!stream.layout_name.equals("PHOTO")) {
						holder.layoutAttach.setVisibility(View.VISIBLE);
						tagAttachment.url = stream.attachment_href;
						// Campaign attachments take their picture from a path derived from the
						// link, with the "/og/" segment replaced by "/api/" and "/picture" added:
						// ".../og/campaign/12" becomes ".../api/campaign/12/picture", and
						// ".../og/campaign/12?x=1" becomes ".../api/campaign/12/picture?x=1".
						// Other attachment links show no image.
						if (tagAttachment.url.indexOf(".cloudapp.net/og/campaign/") >= 0 || tagAttachment.url.indexOf(".cloudapp.net/og/campaign_ads/") >= 0 || tagAttachment.url.indexOf("api.vendor.example/og/campaign/") >= 0 || tagAttachment.url.indexOf("api.vendor.example/og/campaign_ads/") >= 0) {
							String image_url = tagAttachment.url.replace("/og/", "/api/") + "/picture";
							if (tagAttachment.url.indexOf("?") > 0) {
								image_url = tagAttachment.url.replace("/og/", "/api/");
								image_url = image_url.replace("?", "/picture?");
							}
							mImageFetcher.loadImage(image_url, holder.imgAttachment, null, R.drawable.bz_pixel100, false);
							holder.imgAttachment.setVisibility(View.VISIBLE);
						} else {
							holder.imgAttachment.setVisibility(View.GONE);
						}
						holder.tvAttachmentHeader.setText(stream.getAttachmentHeader());
						holder.tvAttachmentDesc.setText(stream.getAttachmentDescription());
					} else {
						holder.layoutAttach.setVisibility(View.GONE);
					}
				} else {
					holder.layoutAttach.setVisibility(View.GONE);
				}
				// An attachment with neither header nor description is hidden.
				if (holder.tvAttachmentHeader.getText().equals("") && holder.tvAttachmentDesc.getText().equals("")) {
					holder.layoutAttach.setVisibility(View.GONE);
				}
				if (tagAttachment.url != null && !tagAttachment.url.equals("")) {
					// Campaign and ads links open in-app screens with the key from the URL: type 1
					// opens the list screen with campaignID, other types the detail screen with
					// the key as an integer, where a non-numeric key throws and is logged. Badge
					// and location links only read the key; any other link opens in the browser.
					holder.layoutAttach.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								String url = tagAttachment.url;
								if (url.indexOf(".cloudapp.net/og/campaign/") >= 0 || url.indexOf("api.vendor.example/og/campaign/") >= 0) {
									String strCampaignID = BBUtil.GetKeyFromUrl(url);
									if (tagAttachment.type == 1) {
										Intent intent = new Intent(getActivity().getApplicationContext(), MarketReviewList2Activity.class);
										intent.putExtra("campaignID", strCampaignID);
										startActivity(intent);
									} else {
										Intent intent = new Intent(getActivity().getApplicationContext(), MarketPlaceDetail2Activity.class);
										intent.putExtra("campaign_id", Integer.valueOf(strCampaignID));
										startActivity(intent);
									}
								} else if (url.indexOf(".cloudapp.net/og/campaign_ads/") >= 0 || url.indexOf("api.vendor.example/og/campaign_ads/") >= 0) {
									String strAdsID = BBUtil.GetKeyFromUrl(url);
									if (tagAttachment.type == 1) {
										Intent intent = new Intent(getActivity().getApplicationContext(), MarketReviewList2Activity.class);
										intent.putExtra("campaignID", strAdsID);
										startActivity(intent);
									} else {
										Intent intent = new Intent(getActivity().getApplicationContext(), CampaignDetailAdActivity.class);
										intent.putExtra("campaign_id", Integer.valueOf(strAdsID));
										startActivity(intent);
									}
								} else if (url.indexOf(".cloudapp.net/og/badge/") >= 0 || url.indexOf("api.vendor.example/og/badge/") >= 0) {
									BBUtil.GetKeyFromUrl(url);
								} else if (url.indexOf(".cloudapp.net/og/location/") >= 0 || url.indexOf("api.vendor.example/og/location/") >= 0) {
									BBUtil.GetKeyFromUrl(url);
								} else {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									startActivity(browserIntent);
								}
							} catch (Exception ex) {
								LogUtil.LogI(TAG, "(Exception|doGotoWebSiteByAttachment):" + ex.getMessage());
							}
						}
					});
				}

				// The like controls appear only when the post can be liked, with icon and label
				// showing the current like state.
				holder.tvToolLikeNumber.setText(BBUtil.formatK(stream.likes_count) + " " + getString(R.string.facebook_lable_like));
				if (stream.likes_can_like) {
					if (!stream.likes_user_likes) {
						holder.iconToolLike.setVisibility(View.VISIBLE);
						holder.tvToolLikeNumber.setVisibility(View.VISIBLE);
						holder.layoutToolLike.setVisibility(View.VISIBLE);
						if (getActivity() != null) {
							BBUtil.setImageResource(holder.iconToolLike, R.drawable.bz_detail_like, getActivity().getApplicationContext());
						}
						holder.tvToolLike.setText(getString(R.string.facebook_lable_like));
					} else {
						holder.iconToolLike.setVisibility(View.VISIBLE);
						holder.tvToolLikeNumber.setVisibility(View.VISIBLE);
						holder.layoutToolLike.setVisibility(View.VISIBLE);
						if (getActivity() != null) {
							BBUtil.setImageResource(holder.iconToolLike, R.drawable.bz_detail_liked, getActivity().getApplicationContext());
						}
						holder.tvToolLike.setText(getString(R.string.facebook_lable_unlike));
					}
				} else {
					holder.iconToolLike.setVisibility(View.GONE);
					holder.tvToolLikeNumber.setVisibility(View.GONE);
					holder.layoutToolLike.setVisibility(View.GONE);
				}
				// A new TagLike ties this post to this row's like views for doLike and the
				// receiver.
				final TagLike tagLike = new TagLike();
				tagLike.queryStream = stream;
				tagLike.layoutLike = holder.layoutToolLike;
				tagLike.pbImgLike = holder.progressBarToolLike;
				tagLike.pbImgLike2 = holder.progressIconToolLike;
				tagLike.imgLike = holder.iconToolLike;
				tagLike.tvLike = holder.tvToolLikeNumber;
				tagLike.tvToolLike = holder.tvToolLike;
				tagLike.iconToolLike = holder.iconToolLike;
				tagLike.tvToolLikeNumber = holder.tvToolLikeNumber;
				holder.layoutToolLike.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doLike(tagLike);
					}
				});
				holder.layoutIconToolLike.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doLike(tagLike);
					}
				});
				// When no comments are loaded but comments_count is positive, the comment dialog
				// is given the Graph comments URL as its next page so it can fetch them; both
				// comment views use the same handler logic.
				if (stream.comments_can_post) {
					holder.layoutToolComment.setVisibility(View.VISIBLE);
					holder.layoutIconToolComment.setVisibility(View.VISIBLE);

					holder.tvToolCommentNumber.setText(BBUtil.formatK(stream.comments_count) + " " + getString(R.string.facebook_lable_comment));
					holder.layoutToolComment.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								boolean isLoadCommentMore = false;
								if ((stream.comments.size() == 0) & (stream.comments_count > 0)) {
									isLoadCommentMore = true;
								}
								if (isLoadCommentMore) {
									String url = "https://graph.facebook.com/" + stream.post_id + "/comments?fields="
											+ "id,from,message,can_remove,created_time,like_count,user_likes,attachment" + "&access_token="
											+ LibUserLogin.GetTokenFacebook(getActivity());
									stream.comments_url_nav.url_next = url;
								}
								DialogComment.showDialogComment(stream.post_id, stream.actor_id, stream.comments, stream.comments_url_nav, mImageFetcher, mHandler, getActivity());
							} catch (Exception ex) {
								LogUtil.LogI(TAG, "(Exception|doComment):" + ex.getMessage());
							}
						}
					});
					holder.layoutIconToolComment.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								boolean isLoadCommentMore = false;
								if ((stream.comments.size() == 0) & (stream.comments_count > 0)) {
									isLoadCommentMore = true;
								}
								if (isLoadCommentMore) {
									String url = "https://graph.facebook.com/" + stream.post_id + "/comments?fields="
											+ "id,from,message,can_remove,created_time,like_count,user_likes,attachment" + "&access_token="
											+ LibUserLogin.GetTokenFacebook(getActivity());
									stream.comments_url_nav.url_next = url;
								}
								DialogComment.showDialogComment(stream.post_id, stream.actor_id, stream.comments, stream.comments_url_nav, mImageFetcher, mHandler, getActivity());
							} catch (Exception ex) {
								LogUtil.LogI(TAG, "(Exception|doComment):" + ex.getMessage());
							}
						}
					});
				} else {
					holder.layoutToolComment.setVisibility(View.GONE);
					holder.layoutIconToolComment.setVisibility(View.GONE);
				}

				// Share is hidden but keeps its space on the user's own posts.
				boolean canShare = true;
				if (stream.actor_id.equals(LibUserLogin.GetFacebookUID(getActivity().getApplicationContext()))) {
					canShare = false;
				}

				if (canShare) {
					holder.iconToolShare.setVisibility(View.VISIBLE);
					if (getActivity() != null) {
						BBUtil.setImageResource(holder.iconToolShare, R.drawable.bz_detail_share, getActivity().getApplicationContext());
					}
					holder.layoutToolShare.setVisibility(View.VISIBLE);
					holder.layoutToolShare.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							doShare(stream);
						}
					});
				} else {
					holder.iconToolShare.setVisibility(View.VISIBLE);
					if (getActivity() != null) {
						BBUtil.setImageResource(holder.iconToolShare, R.drawable.bz_detail_share, getActivity().getApplicationContext());
					}
					holder.layoutToolShare.setVisibility(View.INVISIBLE);
				}

				holder.imgMenu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doMenu(v, stream);
					}
				});
				// Separators follow the visible tools: dot1 shows when like and comment both show,
				// dot2 and the share icon only when comment and share both do, and dot1 also when
				// like and share show. With like and share visible and comment gone, dot1 shows
				// while dot2 and the share icon are hidden.
				if ((holder.layoutToolLike.getVisibility() == View.VISIBLE) && (holder.layoutToolComment.getVisibility() == View.VISIBLE)) {
					holder.imgDot1.setVisibility(View.VISIBLE);
				} else {
					holder.imgDot1.setVisibility(View.GONE);
				}

				if ((holder.layoutToolComment.getVisibility() == View.VISIBLE) && (holder.layoutToolShare.getVisibility() == View.VISIBLE)) {
					holder.imgDot2.setVisibility(View.VISIBLE);
					holder.iconToolShare.setVisibility(View.VISIBLE);
				} else {
					holder.imgDot2.setVisibility(View.GONE);
					holder.iconToolShare.setVisibility(View.GONE);
				}

				if ((holder.layoutToolLike.getVisibility() == View.VISIBLE) && (holder.layoutToolShare.getVisibility() == View.VISIBLE)) {
					holder.imgDot1.setVisibility(View.VISIBLE);
				}

			}
			return convertView;
		}

		/**
		 * View references of one row, found once at inflation and kept as the row view's tag.
		 */
		private class ViewHolderWallFacebookRow {
			public RelativeLayout layoutPhoto;
			public RelativeLayout layoutRootWall;
			public ImageView imgProfile;
			public ImageView imgMenu;
			public TextView tvDisplayName;
			public TextView tvCreateTime;
			public TextView tvHeader;
			public TextView tvDescription;
			public RelativeLayout layoutSeeMore;
			public RelativeLayout layoutEmoticon;
			public ProgressBar progressBarLoadingEmoticon;
			public ImageView imgEmoticon;
			public RelativeLayout layoutAttach;
			public ImageView imgAttachment;
			public TextView tvAttachmentHeader;
			public TextView tvAttachmentDesc;
			public LinearLayout layoutTool;
			public TextView tvToolLike;
			public TextView tvToolComment;
			public TextView tvToolShare;

			public ImageView iconToolLike;
			public TextView tvToolLikeNumber;
			public ImageView iconToolComment;
			public TextView tvToolCommentNumber;
			public TextView tvSeeMore;

			public ImageView iconToolShare;
			public LinearLayout layoutToolLike;
			public ImageView imgDot1;
			public ProgressBar progressBarToolLike;
			public ProgressBar progressIconToolLike;
			public LinearLayout layoutToolComment;
			public ImageView imgDot2;
			public LinearLayout layoutToolShare;

			public RelativeLayout layoutIconToolLike;
			public RelativeLayout layoutIconToolComment;

			public RelativeLayout layoutRootPostAsync;
			public ProgressBar pbPostAsync;
			public ImageView imgPostAsync;
			public TextView tvPostAsyncData;
			public TextView tvPostAsyncDesc;
			public LinearLayout layoutButtonPostAsync;
			public Button btPostAsyncRetry;
			public Button btPostAsyncCancel;

			public RelativeLayout layoutComment;
			public LinearLayout layoutCommentBorder;
		}
	}
}
