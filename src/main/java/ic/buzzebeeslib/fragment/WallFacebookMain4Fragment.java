package ic.buzzebeeslib.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.QueryProfile;
import ic.buzzebeeslib.bean.TagLike;
import ic.buzzebeeslib.bean.WallHistory;
import ic.buzzebeeslib.event.PostEvents;
import ic.buzzebeeslib.holder.FacebookHolder;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.LanguageSetting;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.WallDataUtil;
import ic.buzzebeeslib.util.http.HttpCall;

import java.util.ArrayList;
import java.util.List;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.Toast;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.SessionDefaultAudience;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.loopj.android.http.RequestParams;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.activity.PostActivity;
import ic.buzzebeeslib.activity.WhoClickLikeListActivity;
import ic.buzzebeeslib.bean.QueryStream;
import ic.buzzebeeslib.bean.Sticker;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import android.util.DisplayMetrics;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.bitmapfun.util.ImageCache;
import ic.buzzebeeslib.activity.FriendRanking3MainActivity;
import ic.buzzebeeslib.control.PullToRefreshListView;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.PostAsyncUtil;
import ic.buzzebeeslib.service.LikeService;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.ThemesUtil;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.bean.QueryStreamMedia;
import ic.buzzebeeslib.util.ListenerUtil;
import ic.buzzebeeslib.util.async.PostData;
import android.view.Gravity;
import android.widget.BaseAdapter;
import ic.buzzebeeslib.util.AnimationPoint;
import org.json.JSONArray;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View.OnClickListener;
import android.widget.Button;
import ic.buzzebeeslib.activity.CampaignDetailAdActivity;
import ic.buzzebeeslib.activity.MarketPlaceDetail2Activity;
import ic.buzzebeeslib.activity.MarketReviewList2Activity;
import ic.buzzebeeslib.activity.NotificationPostAsyncDialogBoxActivity;
import ic.buzzebeeslib.bean.TagAttachment;
import ic.buzzebeeslib.util.DialogComment;
import ic.buzzebeeslib.util.WallFacebookUtil;
import ic.buzzebeeslib.util.StickerUtil;

public class WallFacebookMain4Fragment extends Fragment {
	private String TAG = WallFacebookMain4Fragment.class.getName();

	// Image fetching
	private static final String IMAGE_CACHE_DIR = "cache_facebook";
	/**
	 * Built in initialImageFetcher and used for profile, cover, attachment and sticker images; it
	 * is paused while the list flings, told to exit tasks early in onPause, flushed in onPause and
	 * closed in onDestroy.
	 */
	private ImageFetcher mImageFetcher;

	// Layout Holder
	private FacebookHolder mFacebookHolder;

	// params
	public static String coverImageSRC = "";
	/**
	 * Owner of the shown wall. "me()" and "sponsor" are special values that the URL builders map
	 * to a fixed path, any other value is used directly as a Graph id. Replaced from the arguments
	 * in initialParam and later by GotoNextWall and queryWallByHistory.
	 */
	private String paramUID = "sponsor";
	/**
	 * Wall type from the arguments; "group" changes where the profile picture comes from and lets
	 * the post button post to the wall itself instead of the user's timeline.
	 */
	private String paramTYPE = "page";
	/**
	 * When true on a first load, onActivityCreated shows the layoutLoadFacebook overlay and loads
	 * nothing until its button is tapped.
	 */
	private boolean paramBlockFirstLoad = false;

	// layout wall
	private boolean gIsFirstLoad = true;
	/**
	 * True while the block overlay covers the wall. GoBackWall refuses to navigate while it is
	 * set; initialUIHolder sets it, onActivityCreated and the delayed runnables of the wall
	 * switches clear it.
	 */
	private boolean gIsBlockPage = false;

	// Loading
	private volatile boolean gLoading = false;

	/**
	 * Number of accepted page responses since the last fresh load, doubling as the cache file
	 * index: a fresh load makes it 1, the next load-more 2, then 3, and setLayoutByCatch reads the
	 * files back in that order.
	 */
	private int gLoadQueryStepCount = 0;
	/**
	 * Turns false once a page comes back empty or fails, so onScroll stops asking for more; a
	 * refresh, the filter toggle or a wall switch sets it true again.
	 */
	private boolean gIsHaveMoreData = true;

	/**
	 * Limit passed by the load-more call in onScroll to loadQueryStep1.
	 */
	private int gIntLoadingStep1A = 30;

	/**
	 * Starting point of the retry back-off in GetloadQueryStep1Listener, one hour in seconds
	 * (3600); the multiplier below starts at the same value and is doubled on each retry.
	 */
	private long gLongLoadingStep1DeductTime = (1 * 60 * 60L);
	private long gLongLoadingStep1DeductTimeMultiply = (1 * 60 * 60L);

	/**
	 * Toggled by the filter button; it decides the filter label text, triggers a reload and is
	 * saved and restored with the instance state.
	 */
	private boolean gFilterBuzzeBees = true;

	/**
	 * Token of the current wall. Each request captures it, and each listener compares its copy
	 * with this field, so a response for a wall that has since been replaced is dropped. Starts at
	 * 0 and becomes the current time in milliseconds on each wall switch.
	 */
	private long gInstanceWall = 0;

	/**
	 * Request codes for startActivityForResult. RC_COMMENT_MAIN has the same value as the literal
	 * 20 tested near the end of onActivityResult, so branch order there decides which code runs.
	 */
	private int RC_POST = 10;
	private int RC_COMMENT_MAIN = 20;
	private int RC_WHO_CLICK_LIKE_POST = 30;
	private int RC_WHO_CLICK_LIKE_COMMENT = 40;
	private int RC_POST_ONLY_STICKER = 50;
	private int RC_PERMISSIONS_POST = 22;
	private int RC_PERMISSIONS_WALL = 33;

	/**
	 * Used as both item id and order when the context menu is built; onContextItemSelected tells
	 * the items apart by title text, not by these ids.
	 */
	private int MENU_POST_DELETE = 10;
	private int MENU_COMMENT_DELETE = 20;
	private int MENU_SHARE = 30;
	private int MENU_SHOW_LIKE = 40;
	private int MENU_CANCEL = 50;

	// for Restore Instance State
	private Parcelable mListState = null;
	/**
	 * Position of the first visible row and the pixel offset of its top, updated on every scroll
	 * event, stored in history entries and given back to setSelectionFromTop when a list is
	 * rebuilt.
	 */
	private int mListPosition = 0;
	private int mItemPosition = 0;

	/**
	 * Last values reported by onScroll; they are recorded but not read elsewhere in this class.
	 */
	private int mLastFirstVisibleItem = 0;
	private int mLastVisibleItemCount = 0;

	/**
	 * Created in onCreateView on the main thread; showToast and the listeners post through it so
	 * they can be called from network or background threads.
	 */
	private Handler mHandler;

	// for Dialog
	private ProgressDialog gDialog;

    /**
     * Facebook Login Support
     * */
    private boolean gIsCheckPermissions = false;
    /**
     * Permission lists from LibConst, compared with containsAll against the session's granted
     * permissions before reading the wall, sharing and liking.
     */
    private static final List<String> PERMISSIONS_READ_BzBs = LibConst.Permissons_Wall_Read_List;
    private static final List<String> PERMISSIONS_PUBLISH_BzBs = LibConst.Permissons_Wall_Publish_List;
    private static final List<String> PERMISSIONS_LIKE_BzBs = LibConst.Permissons_Wall_Like_List;

    /**
     * Request codes given to NewPermissionsRequest so onActivityResult can tell the three
     * permission flows apart.
     */
    private static final int RC_PERMISSIONS_READ_BzBs = 100;
    private static final int RC_PERMISSIONS_PUBLISH_BzBs = 101;
    private static final int RC_PERMISSIONS_LIKE_BzBs = 102;

	/**
	 * Receives every lifecycle call (onCreate, onResume, onPause, onDestroy, onSaveInstanceState,
	 * onActivityResult) so the Facebook session and dialog state follow the fragment.
	 */
	private UiLifecycleHelper uiHelper ;
	/**
	 * Session state changes are routed to onSessionStateChange, which stores the access token when
	 * the session opens.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	// for Layout Adapter
	private WallAdapter gWallAdapter;

	// Google Analytics
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	private Typeface mFontDefault;

	private View footerListView;

	private WallDataUtil gWallDataUtil;

	/**
	 * Back stack of walls visited: GotoNextWall pushes the wall being left together with its
	 * scroll position, GoBackWall pops the last entry. It is serialized in onSaveInstanceState.
	 */
	public ArrayList<WallHistory> gWallHistory;

    /**
     * Likes sent to LikeService that still wait for a broadcast reply; the receiver removes each
     * entry it matches.
     */
    private ArrayList<TagLike> gTagLikes = new ArrayList<TagLike>();

	/**
	 * Root view from onCreateView. onDestroyView sets it to null, and onActivityCreated checks it
	 * before wiring anything.
	 */
	private View mLeak;

	/**
	 * Polling thread started in initialUIEvent; onDestroyView interrupts it and drops the
	 * reference.
	 */
	private Thread gReadDataChangedThread;

	/**
	 * Read by GoBackWall so that back presses are swallowed while the block overlay is up.
	 */
	public boolean IsBlockPage() {
		return gIsBlockPage;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "1. onAttach(Activity activity) {");
	}

	/**
	 * Because of setRetainInstance(true) this runs once per instance: arguments, Facebook helper,
	 * WallDataUtil and history survive configuration changes, while views are rebuilt in
	 * onCreateView each time.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "2. onCreate(final Bundle savedInstanceState) {");
		// preserves fragment instance during runtime configuration changes
		setRetainInstance(true);
		// get bundle parameters
		initialParam();
		// Facebook Init
		initialFacebook(savedInstanceState);

		gWallDataUtil = new WallDataUtil();
		gWallHistory = new ArrayList<WallHistory>();
	}

	/**
	 * The order of the initial calls matters: the holder reads views from mLeak, the fonts and
	 * filter use the holder, and the footer is inflated once for later use.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG,
				"3. onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {");

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mLeak = inflater.inflate(R.layout.bz_wall_facebook3, container, false);

		mHandler = new Handler();

		LanguageSetting.SetLanguage(getActivity().getApplicationContext());

		// Initial Google Analytics
		initialGoogleAnalytics();

		// Initial ImageFetcher
		initialImageFetcher();

		// Initial Layout Holder
		initialUIHolder();

		// Initial UI Font
		initialUIFont();

		// Initial Filter layout
		initialLayoutFilter();
		// The filter button flips gFilterBuzzeBees, relabels the filter text with the profile name
		// when filtering is on, and reloads the wall from its first page.
		mFacebookHolder.layoutFilterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gFilterBuzzeBees = !gFilterBuzzeBees;
				if (!gFilterBuzzeBees) {
					mFacebookHolder.tvFilter.setText(getActivity().getString(
							R.string.facebook_filter_all));
				} else {
					mFacebookHolder.tvFilter.setText(getActivity().getString(
							R.string.facebook_filter_buzzebees)
							+ " "
							+ gWallDataUtil.gQueryProfile.name);
				}
				// Reset first so the reload is not held back by an earlier empty page;
				// loadQueryStep1 with pLoadMore false also resets the step count.
				gIsHaveMoreData = true;
				LogUtil.LogI(TAG, "doFilter:" + gFilterBuzzeBees);
				loadQueryStep1(false, false, 30, 20, false);
			}

		});

		// Inflated once and reused; the listeners add it while more data is expected and remove it
		// once a page comes back empty.
		footerListView = getActivity().getLayoutInflater().inflate(
				R.layout.bz_wall_list_footer, null);

		// clear layout
		mFacebookHolder.layoutTabFBRoot.setVisibility(View.GONE);

		return mLeak;
	}

	/**
	 * Runs after onCreateView. It wires the events, checks read permissions and loads the cover,
	 * then either shows the first-load overlay, loads cache and network for a new instance, or
	 * repopulates from the saved bundle when the view is rebuilt.
	 */
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "4. onActivityCreated(final Bundle savedInstanceState) {");

		if (mLeak != null) {

			// Initial UI Event
			initialUIEvent();

			// Check Facebook Permission
			checkFacebookPermission();

			// Loading view
			final RelativeLayout layoutLoadFacebook = (RelativeLayout) mLeak
					.findViewById(R.id.layoutLoadFacebook);
			// Button Facebook layout
			final RelativeLayout layoutButtonFacebook = (RelativeLayout) mLeak
					.findViewById(R.id.layoutButtonFacebook);
			// Tapping the overlay button ends the first-load block, hides the overlay and loads
			// the cached wall followed by a network refresh.
			layoutButtonFacebook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gIsFirstLoad = false;
					layoutLoadFacebook.setVisibility(View.GONE);
					setLayoutByCatch(paramUID, true);
				}

			});

			// This layout consumes all touches over the content below
			layoutLoadFacebook.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			// Method loadCoverGraphByCache()
			loadCoverGraphByCache();

			// 1. Determine if a new instance
			if (savedInstanceState == null) {
				// yes is null because new instance
				LogUtil.LogI(TAG, "if (savedInstanceState == null) {");

				// Example: block_first_load true on a first load leaves the overlay visible and
				// loads nothing; in every other case the cached wall is shown and refreshed from
				// the network at once.
				if (gIsFirstLoad && paramBlockFirstLoad) {
					layoutLoadFacebook.setVisibility(View.VISIBLE);
				} else {
					layoutLoadFacebook.setVisibility(View.GONE);
					setLayoutByCatch(paramUID, true);
				}
			} else {
				// no is not null because it rebuilt
				LogUtil.LogI(TAG, "if (savedInstanceState != null) {");
				// 1.2 Get last state of elements
				restoreInstanceState(savedInstanceState);

				// restoreInstanceState has already rebuilt the list from the bundle, so only the
				// overlay visibility is decided here and no request is made.
				if (gIsFirstLoad && paramBlockFirstLoad) {
					layoutLoadFacebook.setVisibility(View.VISIBLE);
				} else {
					layoutLoadFacebook.setVisibility(View.GONE);
				}

			}

			// Block Page
			mFacebookHolder.layoutBlockPage.setVisibility(View.GONE);
			// Clears the block that initialUIHolder set while the views were being built.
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

		// Forwarded so the Facebook SDK can resume any pending session or dialog work.
		uiHelper.onResume();
        // Registration is paired with unregisterReceiver in onPause; like replies that arrive
        // while paused are not received and their TagLike entries stay in gTagLikes.
        if(getActivity()!=null){
            getActivity().registerReceiver(receiver, new IntentFilter("ic.buzzebees.service.receiver"));
        }

		// A new FBPostListener is added on each resume; onPause clears all post listeners so they
		// do not pile up across resumes.
		PostEvents.addPostListener(new FBPostListener());
		mImageFetcher.setExitTasksEarly(false);
		AppEventsLogger.activateApp(getActivity().getApplicationContext());
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "7. onPause() {");

		uiHelper.onPause();
        if(getActivity()!=null) {
            getActivity().unregisterReceiver(receiver);
        }
		PostEvents.clearPostListener();
		// Stops pending image work while the fragment is not visible and writes the disk cache
		// out.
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
        // Drops view references under layout_main so the detached view tree can be collected;
        // mLeak is nulled right after for the same reason.
        if(getActivity()!=null){
            OnDestroyView.unbindReferences(this, R.id.layout_main);
        }
        mLeak = null;
        // Interrupting ends the polling loop either at its isInterrupted check or through the
        // InterruptedException thrown by its sleep.
        if (gReadDataChangedThread != null) {
            gReadDataChangedThread.interrupt();
            gReadDataChangedThread = null;
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "10. onDestroy() {");

		// Forwarded to the Facebook helper, then queued GET requests from HttpCall are cancelled
		// so no callback runs after destruction.
		uiHelper.onDestroy();
		// Cancel any request not execute
		HttpCall.RQ_GET2_CANCEL();

        mImageFetcher.closeCache();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "11. onDetach() {");
	}

	/**
	 * Saves the wall data, flags and list position. The "onSaveInstanceState" key is the marker
	 * restoreInstanceState looks for before reading anything back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.d(TAG, "A. onSaveInstanceState(Bundle savedInstanceState) {");

		if (savedInstanceState != null) {
			Log.d(TAG, "  savedInstanceState != null");
		} else {
			Log.d(TAG, "  savedInstanceState == null");
		}

		// The Facebook helper writes its own pending-call state into the same bundle.
		uiHelper.onSaveInstanceState(savedInstanceState);

		// Save state of elements that will be loss
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		savedInstanceState.putBoolean("gIsFirstLoad", gIsFirstLoad);
		savedInstanceState.putSerializable("gQueryProfile",
				gWallDataUtil.gQueryProfile);
		savedInstanceState.putSerializable("gQueryStreams",
				gWallDataUtil.gQueryStreams);
		savedInstanceState.putBoolean("gIsHaveMoreData", gIsHaveMoreData);
		savedInstanceState.putSerializable("gWallHistory", gWallHistory);

		savedInstanceState.putLong("wall_last_created_time",
				LibConst.wall_last_created_time);

		savedInstanceState.putBoolean("gFilterBuzzeBees", gFilterBuzzeBees);
		// LibConst's last created time and next-page URL are static, so they are saved with this
		// bundle and put back on restore.
		savedInstanceState.putString("gUrlNextGraph", LibConst.gUrlNextGraph);

		// listView
		try {
			// Wrapped in try because the list view may already be unusable when state is saved;
			// any failure just skips the list position.
			mListState = mFacebookHolder.listStream.onSaveInstanceState();
			savedInstanceState.putParcelable("listState", mListState);

			mListPosition = mFacebookHolder.listStream.getFirstVisiblePosition();
			savedInstanceState.putInt("listPosition", mListPosition);

			View v = mFacebookHolder.listStream.getChildAt(0);
			// Pixel offset of the top row; for example a first row scrolled 40 px above the list
			// top gives -40, which setSelectionFromTop later restores. With no child the offset is
			// 0.
			mItemPosition = (v == null) ? 0 : v.getTop();
			savedInstanceState.putInt("itemPosition", mItemPosition);
		} catch (Exception ex) {

		}

	}

	/**
	 * Reverses onSaveInstanceState when its marker key is present, then rebuilds the header and
	 * list at the saved scroll position and re-adds the footer when more data is expected.
	 * onActivityCreated calls it with the non-null bundle it received.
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

			// The unchecked casts assume the bundle was written by onSaveInstanceState with the
			// same types.
			gWallDataUtil.gQueryProfile = (QueryProfile) savedInstanceState.getSerializable("gQueryProfile");
			gWallDataUtil.gQueryStreams = (ArrayList) savedInstanceState.getSerializable("gQueryStreams");

			gIsHaveMoreData = savedInstanceState.getBoolean("gIsHaveMoreData");
			gWallHistory = (ArrayList<WallHistory>) savedInstanceState.getSerializable("gWallHistory");

			LibConst.wall_last_created_time = savedInstanceState.getLong(
					"wall_last_created_time");

			gFilterBuzzeBees = savedInstanceState.getBoolean("gFilterBuzzeBees");
			LibConst.gUrlNextGraph = savedInstanceState.getString("gUrlNextGraph");

			// listView
			try {
				mListState = savedInstanceState.getParcelable("listState");
				mListPosition = savedInstanceState.getInt("listPosition");
				mItemPosition = savedInstanceState.getInt("itemPosition");
			} catch (Exception ex) {

			}

			// populate
			setLayoutHeader();
			// pLoadMore false with pRememberListState true builds a new adapter over the restored
			// list and scrolls back to the saved position instead of the top.
			setLayoutByStream(false, true);
			try {
				// The footer is added only when none is attached yet and more data is expected, so
				// repeated restores do not stack footers.
				if (mFacebookHolder.listStream.getFooterViewsCount() == 0
						&& gIsHaveMoreData) {
					mFacebookHolder.listStream.addFooterView(footerListView);
				}
			} catch (Exception ex) {
				LogUtil.LogI(TAG,
						"Error while gListStream.addFooterView(footerListView);");
			}

		}
	}

    /**
     * Receives the results of LikeService for the action registered in onResume. The extras carry
     * result, content, action, id and points; only result, content, action and id affect what
     * happens.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                int resultCode = bundle.getInt("result");
                String content = bundle.getString("content");
                final String action = bundle.getString("action");
                String id = bundle.getString("id");
                int points = bundle.getInt("points");
                LogUtil.LogI("LikeService","(onReceive)|RESULT:"+resultCode+", ACTION:"+action+", CONTENT="+content+", ID="+id+", POINTS="+points);

                // Walks the list backwards so that remove(i) does not shift entries that are still
                // to be visited; several entries for the same post are all handled by one
                // broadcast.
                for(int i =  gTagLikes.size()-1; i >= 0; i--){
                    final TagLike objTagLike = gTagLikes.get(i);
                    // An entry is handled only when its post id equals the broadcast id and the
                    // fragment is still attached.
                    if(objTagLike.queryStream.post_id.equals(id) && getActivity() != null){

                        if(resultCode == Activity.RESULT_OK){
                            // Only content "stream" (compared case-insensitively) updates the row;
                            // any other content removes the entry without touching the views.
                            if(content.toLowerCase().equals("stream")){
                                getActivity().runOnUiThread(new Runnable(){

                                    @Override
                                    public void run() {
                                        // The count is adjusted locally by one rather than
                                        // refetched: 5 likes become 6 after a like and 4 after an
                                        // unlike.
                                        if(action.toLowerCase().equals("unlike")){
                                            objTagLike.queryStream.likes_count--;
                                            objTagLike.queryStream.likes_user_likes = false;
                                            BBUtil.setImageResource(objTagLike.imgLike, R.drawable.bz_detail_like, getActivity().getApplicationContext());
                                            objTagLike.tvToolLike.setText(getString(R.string.facebook_lable_like));
                                        }else{
                                            objTagLike.queryStream.likes_count++;
                                            objTagLike.queryStream.likes_user_likes = true;
                                            BBUtil.setImageResource(objTagLike.imgLike, R.drawable.bz_detail_liked, getActivity().getApplicationContext());
                                            objTagLike.tvToolLike.setText(getString(R.string.facebook_lable_unlike));
                                        }

                                        // Keeps the count at zero or above when an unlike arrives
                                        // for a count that was already 0.
                                        if(objTagLike.queryStream.likes_count<0){
                                            objTagLike.queryStream.likes_count = 0;
                                        }
                                        // The count text is rebuilt with BBUtil.formatK followed
                                        // by the like label.
                                        objTagLike.tvLike.setText(new StringBuilder(String.valueOf(BBUtil.formatK(objTagLike.queryStream.likes_count))).append(" ")
                                                .append(getString(R.string.facebook_lable_like)).toString());

                                        // Re-enables the like tool and swaps the spinners back for
                                        // the icons, undoing what actionLike did before sending
                                        // the request.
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
                        }else{
                            if(content.toLowerCase().equals("stream")){
                                getActivity().runOnUiThread(new Runnable(){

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

                                        // On failure the icon returns to its state before the
                                        // request: a failed like shows the plain like icon, a
                                        // failed unlike shows the liked icon.
                                        if(action.toLowerCase().equals("like")){
                                            BBUtil.setImageResource(objTagLike.imgLike, R.drawable.bz_detail_like, getActivity().getApplicationContext());
                                        }else{
                                            BBUtil.setImageResource(objTagLike.imgLike, R.drawable.bz_detail_liked, getActivity().getApplicationContext());
                                        }
                                    }

                                });
                            }
                        }

                        // Removed whether the request succeeded or failed, so each pending entry
                        // is completed by exactly one matching broadcast.
                        gTagLikes.remove(i);
                    }
                }

            }

        }
    };


	/**
	 * Handles returns from the Facebook dialogs, from the post, comment and sticker screens, from
	 * permission requests and from wall pickers that ask to open another wall.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		Log.d(TAG, "C. onActivityResult(int requestCode, int resultCode, Intent i) {");
		// The helper gets the result first so a share dialog started in doShare reaches this
		// callback; on completion the posted id is reported to the LibConst API endpoint.
		uiHelper.onActivityResult(requestCode, resultCode, resultIntent, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {

			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				String post_id="";
				if (data!=null){
					Set<String> keys = data.keySet();
					Iterator<String> it = keys.iterator();
					while (it.hasNext()) {
						String key = it.next();
						// Every key whose name contains "post_id" is read, and the last such key
						// wins.
						if (key!=null && key.toString().contains("post_id")){
							post_id = data.get(key).toString();
						}
					}
				}
				// With no id in the result, the current time in milliseconds is used instead, so
				// the report is sent in every completed case.
				if (post_id==null || post_id.equals("")){
					Date dateNow = new Date ();
					post_id= String.valueOf (dateNow.getTime());
				}
				LogUtil.LogI(TAG,"post_id:"+post_id);
				if (post_id !=null && post_id.equals("")==false){
					String strUrl = LibConst.API_URL_BUZZEBEES + "api/facebook/dialog/feed?token=" + LibUserLogin.GetTokenBuzzeBees(getActivity());
					RequestParams params = new RequestParams();
	        		params.put("post_id", post_id); 
	        		params.put("access_token", LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()));	    			
					BuzzbeesRestClient.post(strUrl, params, new SetDataToBuzzeBeesListener());
				}
			}
		});

		// Branch order decides which code runs. RC_COMMENT_MAIN is 20, so an OK result for request
		// 20 is handled here as a comment return; only non-OK results for 20 reach the bare
		// requestCode == 20 branch below. The same applies to RC_PERMISSIONS_READ_BzBs: OK
		// results take the delayed reload, any other result takes the bare branch.
		if ( (resultCode == Activity.RESULT_OK) && (requestCode == RC_COMMENT_MAIN) ){
			try{
				LogUtil.LogI(TAG,"Back from comment.");
				QueryStream streamComment = (QueryStream) resultIntent.getSerializableExtra("stream");
				if (streamComment!=null){
					LogUtil.LogI(TAG,"Found stream comment:"+streamComment.comments.size());
					LogUtil.LogI(TAG,"streamComment.likes_user_likes:" + streamComment.likes_user_likes);
					// Linear search by post_id; only the first matching row receives the comments,
					// counts and like state returned by the comment screen.
					for (int j = 0; j < gWallDataUtil.gQueryStreams.size(); j++) {
						QueryStream streamBinding = gWallDataUtil.gQueryStreams.get(j);
						//find stream at [j] to swap the comments field.
						if (streamBinding.post_id.equals(streamComment.post_id)){
							streamBinding.comments = streamComment.comments;
							streamBinding.comments_count = streamComment.comments_count;
							streamBinding.likes_count = streamComment.likes_count;
							streamBinding.likes_user_likes = streamComment.likes_user_likes;
							LogUtil.LogI(TAG,"Swap object...");
							if (gWallAdapter!=null){
								gWallAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}else{
					LogUtil.LogI(TAG,"Not found stream comment!");
				}
			}catch (Exception ex){
				Log.e(TAG,"Error while back from comment:"+ex.getMessage());
			}			
		}else if ( (resultCode == Activity.RESULT_OK) && (requestCode == RC_PERMISSIONS_POST) ){
			// The post screen is opened only when the Facebook session is still valid; otherwise a
			// lost-connection toast is shown.
			if (LibUserLogin.CheckSessionFacebook(getActivity().getApplicationContext())==true){
				Intent intentPost = new Intent(getActivity().getApplicationContext(), PostActivity.class);
				intentPost.putExtra("PAGE_MODE", 21);
				intentPost.putExtra("uid", paramUID);
				intentPost.putExtra("name", "");
				intentPost.putExtra("type", paramTYPE);
				startActivityForResult(intentPost,RC_POST);
			}else{
				showToast(getString(R.string.post_facebook_loss_connection1));
			}
		}else if ( (resultCode == Activity.RESULT_OK) && (requestCode == RC_POST_ONLY_STICKER) ){
			// The sticker screen returns a Sticker extra; with none the result is ignored.
			Sticker sticker = (Sticker)resultIntent.getSerializableExtra("Sticker");
			if (sticker!=null){

				// Feed dialog parameters describing the sticker as a link post addressed to the
				// user's own Facebook id.
				Bundle params = new Bundle();
				params.putString("caption", "DOWNLOAD " + getString(R.string.app_name) + " Now Click Here!");
				params.putString("description", sticker.Text);
				params.putString("link",LibConst.API_URL_BUZZEBEES + "og/sticker/" + sticker.StickerKey+"?appId="+"YOUR_FACEBOOK_APP_ID");
				params.putString("name", sticker.Name);
				params.putString("picture",sticker.PictureUrl);
				params.putString("to",  LibUserLogin.GetFacebookUID(getActivity()));
				WebDialog.Builder builder = new WebDialog.Builder(getActivity(),Session.getActiveSession(),"feed",params);				
				builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// The dialog can complete after the fragment is detached or the activity
						// is finishing, in which case nothing is shown or sent.
						if (getActivity()==null){
							return;
						}
						if (getActivity().isFinishing()){
							return;
						}
						// Cancellation and other errors each get their own toast; only a completed
						// post is reported.
						if (error != null) 
						{
							if (error instanceof FacebookOperationCanceledException) 
							{
								Toast.makeText(getActivity(), "feed cancelled",Toast.LENGTH_SHORT).show();
							} 
							else 
							{
								Toast.makeText(getActivity(), "Network Error",Toast.LENGTH_SHORT).show();
							}
						} 
						else 
						{
							if (values != null) 
							{
								Set<String> keys = values.keySet();
								Iterator<String> it = keys.iterator();
								while (it.hasNext()) {
									String key = it.next();
									// The first key containing "post_id" is reported to the
									// endpoint and the method returns, so one report is sent per
									// dialog.
									if (key!=null && key.toString().contains("post_id")){
										String origin_post_id = values.get(key).toString();
										RequestParams params = new RequestParams();
										params.put("post_id", origin_post_id); 
										params.put("access_token", LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()));	    			

										String strUrl = LibConst.API_URL_BUZZEBEES + "api/facebook/dialog/feed?token=" + LibUserLogin.GetTokenBuzzeBees(getActivity().getApplicationContext());
										BuzzbeesRestClient.post(strUrl, params, new SetDataToBuzzeBeesListener());

										return;
									}
								}
							} 
						}
					}
				});

				WebDialog webDialog = builder.build();
				webDialog.show();

			}
		}else if ( (resultCode == Activity.RESULT_OK) && (requestCode == RC_PERMISSIONS_READ_BzBs) ){//authorize facebook
			// After read permissions are granted, waits 1000 ms and then, if the first-load block
			// has already been lifted, shows the cached wall, refreshes it and removes the block
			// overlay.
			mFacebookHolder.layoutBlockPage.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (getActivity()!=null){
						if (gIsFirstLoad==false){
							setLayoutByCatch(paramUID,true);
							mFacebookHolder.layoutBlockPage.setVisibility(View.GONE);
							gIsBlockPage = false;		
						}
					}
				}
			}, 1000);	        	        	        		

		}else if ( requestCode == RC_PERMISSIONS_READ_BzBs ){//authorize facebook
			// A refused or cancelled read-permission request only clears the block flag.
			gIsBlockPage = false;
		}else if ( (resultCode == Activity.RESULT_OK) && (requestCode == RC_PERMISSIONS_PUBLISH_BzBs) ){//authorize facebook

		}else if ( (resultCode == Activity.RESULT_OK) && (requestCode == RC_PERMISSIONS_LIKE_BzBs) ){//authorize facebook

		}else if ( requestCode == RC_PERMISSIONS_PUBLISH_BzBs ){//authorize facebook

		}else if ( requestCode == RC_PERMISSIONS_LIKE_BzBs ){//authorize facebook

		}else if ( (resultCode == Activity.RESULT_OK) && (requestCode == RC_PERMISSIONS_WALL) ){
			// Returning from the wall permission screen with OK reloads the first page.
			doRefresh(null);
		}else if (requestCode == 5 ){
			try{
				GotoNextWall(resultIntent.getStringExtra("uid"), resultIntent.getStringExtra("type"));
			}catch (Exception ex){}
		}else if (requestCode == 6 ){
			try{
				GotoNextWall(resultIntent.getStringExtra("uid"), resultIntent.getStringExtra("type"));
			}catch (Exception ex){}
		}else if (requestCode == 7 ){
			try{
				GotoNextWall(resultIntent.getStringExtra("uid"), resultIntent.getStringExtra("type"));
			}catch (Exception ex){}
		}else if (requestCode == 20 ){
			try{
				GotoNextWall(resultIntent.getStringExtra("uid"), resultIntent.getStringExtra("type"));
			}catch (Exception ex){}
		}
	}

	/**
	 * Builds the menu for LibConst.gCurrentPost or, when no post is selected,
	 * LibConst.gCurrentComment; doMenu sets the post and clears the comment before opening it.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu cm, View v, ContextMenu.ContextMenuInfo cminf) {
		Log.d(TAG, "D. onCreateContextMenu(ContextMenu cm, View v, ContextMenu.ContextMenuInfo cminf) {");
		// The menu object is cleared first so items from an earlier opening do not remain.
		cm.clear();

		if (LibConst.gCurrentPost!=null){
			cm.setHeaderTitle(getString(R.string.facebook_popup_post_menu_header));
			// Share is offered only when BBUtil.canShare allows it for this post and wall.
			boolean canShare = BBUtil.canShare(LibConst.gCurrentPost,paramUID,getActivity().getApplicationContext());
			if (canShare){
				cm.add(1, MENU_SHARE, MENU_SHARE, getString(R.string.facebook_popup_menu_1));	
			}					
			cm.add(1, MENU_SHOW_LIKE, MENU_SHOW_LIKE, getString(R.string.facebook_popup_menu_2));
			// Delete is offered for the app's own posts or for admins, and then only when the
			// user's Facebook id is the post's actor or source.
			if ( LibConst.gCurrentPost.app_id.equals("YOUR_FACEBOOK_APP_ID") || LibUserLogin.IS_ADMIN(getActivity().getApplicationContext()))
			{
				String facebook_uid = LibUserLogin.GetFacebookUID(getActivity().getApplicationContext());
				if ( LibConst.gCurrentPost.actor_id.equals(facebook_uid) || LibConst.gCurrentPost.source_id.equals(facebook_uid)  )
					cm.add(1, MENU_POST_DELETE, MENU_POST_DELETE, getString(R.string.facebook_popup_menu_3));
			}					
			cm.add(1, MENU_CANCEL, MENU_CANCEL, getString(R.string.facebook_popup_menu_4));
		}else if (LibConst.gCurrentComment!=null){
			// Comment menus offer the who-liked list, delete when the user wrote the comment or
			// owns its parent post, and cancel.
			cm.setHeaderTitle(getString(R.string.facebook_popup_comment_menu_header));
			cm.add(1, MENU_SHOW_LIKE, MENU_SHOW_LIKE, getString(R.string.facebook_popup_menu_2));

			String facebook_uid = LibUserLogin.GetFacebookUID(getActivity().getApplicationContext());
			if (LibConst.gCurrentComment.fromid.equals(facebook_uid) || LibConst.gCurrentComment.parent_source_id.equals(facebook_uid))
				cm.add(1, MENU_COMMENT_DELETE, MENU_COMMENT_DELETE, getString(R.string.facebook_popup_menu_3));
			cm.add(1, MENU_CANCEL, MENU_CANCEL, getString(R.string.facebook_popup_menu_4));
		}
	}

	/**
	 * Dispatches by comparing the item's title with the string resources, so the three menu titles
	 * must stay distinct from each other.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem mi) 
	{
		Log.d(TAG, "E. onContextItemSelected(MenuItem mi) {");
		String name = mi.getTitle().toString();
		// Delete shows a confirmation dialog for the selected post or comment; Yes opens a
		// progress dialog and sends a Graph DELETE whose listener removes the row on success.
		if (name.equals(getString(R.string.facebook_popup_menu_3))){
			if (LibConst.gCurrentPost!=null){
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.facebook_lable_confirm_delete));
				String message = LibConst.gCurrentPost.getHeader() + "\r\n";
				message = message + LibConst.gCurrentPost.getStatus();
				builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface p_dialog, int id) {
						p_dialog.cancel();

						String url = "https://graph.facebook.com/"+LibConst.gCurrentPost.post_id+"?access_token="+LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
						gDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true,true);
						// The post id is captured when the request is made, so the listener
						// removes the right row even if the menu selection changes meanwhile.
						BuzzbeesRestClient.delete(url, new ProcessDeletePostListener(LibConst.gCurrentPost.post_id));		    
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface p_dialog, int id) {
						p_dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}

			if (LibConst.gCurrentComment!=null){
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.facebook_lable_confirm_delete));
				String message = LibConst.gCurrentComment.fromname   + ":\r\n" ;
				message = message+ LibConst.gCurrentComment.text ;
				builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface p_dialog, int id) {
						p_dialog.cancel();

						String url = "https://graph.facebook.com/"+LibConst.gCurrentComment.id+"?access_token="+LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
						gDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true,true);
						BuzzbeesRestClient.delete(url, new ProcessDeleteCommentListener(LibConst.gCurrentComment.id));		    

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface p_dialog, int id) {
						p_dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}else if (name.equals(getString(R.string.facebook_popup_menu_2))){
			// Opens the who-liked list for the selected post or comment, passing an empty string
			// for the other extra.
			if (LibConst.gCurrentPost!=null){
				Intent intentWhoLink = new Intent(getActivity().getApplicationContext(),WhoClickLikeListActivity.class);	
				intentWhoLink.putExtra("currentPost", LibConst.gCurrentPost);
				intentWhoLink.putExtra("currentComment", "");						
				startActivityForResult(intentWhoLink,RC_WHO_CLICK_LIKE_POST);	
			}
			if (LibConst.gCurrentComment!=null){
				Intent intentWhoLink = new Intent(getActivity().getApplicationContext(),WhoClickLikeListActivity.class);
				intentWhoLink.putExtra("currentPost", "");
				intentWhoLink.putExtra("currentComment", LibConst.gCurrentComment);						
				startActivityForResult(intentWhoLink,RC_WHO_CLICK_LIKE_COMMENT);	
			}
		}else if (name.equals(getString(R.string.facebook_popup_menu_1))){
			// Sharing needs the publish permissions; if they are missing they are requested and
			// false is returned, and the user has to choose Share again after granting them.
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {					
				List<String> permissions = session.getPermissions();
				if (!permissions.containsAll(PERMISSIONS_PUBLISH_BzBs)) {	
					requestPublishPermissions(session);
					return false;
				}
			}
			// With no open session the check is skipped and doShare runs directly.
			doShare(LibConst.gCurrentPost);
		}
		return true; 
	}

	/**
	 * Reads "uid", "type" and "block_first_load" from the fragment arguments, which must have been
	 * set before the fragment was added.
	 */
	private void initialParam()
	{
		paramUID = getArguments().getString("uid");
		paramTYPE = getArguments().getString("type");
		paramBlockFirstLoad = getArguments().getBoolean("block_first_load");  
	}


	private void initialFacebook(Bundle savedInstanceState)
	{
		// The helper needs an Activity, which is available here because onCreate runs after
		// onAttach.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState); 
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) 
	{ 
		// An opened session's access token is stored through LibUserLogin for the URL builders to
		// use.
		if (state.equals(SessionState.OPENED)) {				
			LibUserLogin.SetTokenFacebook(getActivity(),session.getAccessToken());
		} else if (state.isClosed()) {
			getActivity();
		}
	}

	private void checkFacebookPermission()
	{
		Session session = Session.getActiveSession();
		// gIsCheckPermissions limits the check to one per retained instance, so rotating the
		// screen does not prompt again.
		if (gIsCheckPermissions==false && session != null && session.isOpened()) {					
			gIsCheckPermissions = true;			
			List<String> permissions = session.getPermissions();
			if (!permissions.containsAll(PERMISSIONS_READ_BzBs)) {	
				requestReadPermissions(session);
			}
		}
	}


	private void requestReadPermissions(Session session) 
	{
		if (session != null) {
			// Requests the read list with a friends-only default audience; the request code routes
			// the answer to onActivityResult.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS_READ_BzBs).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(RC_PERMISSIONS_READ_BzBs);
			try{
				session.requestNewReadPermissions(newPermissionsRequest);
			}catch (Exception ex){
				ex.printStackTrace();
			}				
		}
	}

	private void requestPublishPermissions(Session session) 
	{
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS_PUBLISH_BzBs).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(RC_PERMISSIONS_PUBLISH_BzBs);
			try{
				session.requestNewPublishPermissions(newPermissionsRequest);
			}catch (Exception ex){
				ex.printStackTrace();
			}				
		}
	}	

	private void requestLikePermissions(Session session) 
	{
		if (session != null) {
			// Like permissions are requested through the publish path of the session.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS_LIKE_BzBs).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(RC_PERMISSIONS_LIKE_BzBs);
			try{
				session.requestNewPublishPermissions(newPermissionsRequest);
			}catch (Exception ex){
				ex.printStackTrace();
			}				
		}			
	}	

	private void initialGoogleAnalytics()
	{
		// The tracker is looked up from the shared GoogleAnalytics instance.
		mGaInstance = GoogleAnalytics.getInstance(getActivity().getApplicationContext());
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");

		sendStatByUID(paramUID);
	}

	private void sendStatByUID(String uid)
	{
		if (!uid.equals("me()") && !uid.equals("sponsor") && !uid.equals("343704115691620")){
			uid.equals(LibUserLogin.GetFacebookUID(getActivity().getApplicationContext()));
		}
	}

	
	//================================================================//
	//	UI INITIALIZE
	//================================================================//
	private void initialImageFetcher() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// The cache folder name matches the IMAGE_CACHE_DIR constant.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity().getApplicationContext(), "cache_facebook");
		// The memory cache is given a quarter of the memory the bitmapfun library measures for the
		// app.
		cacheParams.setMemCacheSizePercent(getActivity().getApplicationContext(), 0.25F);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int screenWidth = dm.widthPixels;  
        int screenHeight = dm.heightPixels; 
        // Thumbnail size is half the longer screen side; for example a 1080 × 1920 screen gives
        // 1920 / 2 = 960 pixels.
        int maxSize = screenHeight > screenWidth ? screenHeight : screenWidth;
		int imageThumbSize = maxSize / 2;	        
		
		mImageFetcher = new ImageFetcher(getActivity().getApplicationContext(), imageThumbSize);
		int loadingImage = R.drawable.t1_1;//Resource ID
		mImageFetcher.setLoadingImage(loadingImage);
		// The cache is attached through the activity's fragment manager so the library can find it
		// again after a configuration change.
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
	}
	
	private void initialUIHolder() {
		mFacebookHolder = new FacebookHolder();		
		mFacebookHolder.pbLoadingWall = (ProgressBar) mLeak.findViewById(R.id.pbLoadingWall);
		
		mFacebookHolder.layoutButtonDashboard = (RelativeLayout) mLeak.findViewById(R.id.layoutButtonDashboard);
		mFacebookHolder.imgDashboard = (ImageView) mLeak.findViewById(R.id.imgDashboard);
		
		mFacebookHolder.layoutButtonPost = (RelativeLayout) mLeak.findViewById(R.id.layoutButtonPost);
		mFacebookHolder.tvPost = (TextView) mLeak.findViewById(R.id.tvPost);
		
		mFacebookHolder.listStream = (PullToRefreshListView) mLeak.findViewById(R.id.listStream);
		mFacebookHolder.layoutBlockPage = (RelativeLayout) mLeak.findViewById(R.id.layoutBlockPage);
		// The wall starts covered by the block overlay; onActivityCreated and the wall switches
		// take it away.
		gIsBlockPage = true;
		mFacebookHolder.layoutBlockPage.setVisibility(View.VISIBLE);
		
		mFacebookHolder.layoutTabFBRoot = (RelativeLayout) mLeak.findViewById(R.id.layoutTabFBRoot);
		
		mFacebookHolder.layoutFacebook = (RelativeLayout) mLeak.findViewById(R.id.layoutTabFB);
		mFacebookHolder.btnPostFB = (LinearLayout) mLeak.findViewById(R.id.btnPostFB);
		mFacebookHolder.btnPageFB = (LinearLayout) mLeak.findViewById(R.id.btnPageFB);
		
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		View header = mInflater.inflate(R.layout.bz_wall_facebook3_header, null);		
		// The header is added before setAdapter is ever called on the list; ListView on older
		// platform versions rejects addHeaderView after an adapter is set.
		mFacebookHolder.listStream.addHeaderView(header);
		mFacebookHolder.imgMemberCover = (ImageView) header.findViewById(R.id.imgMemberCover);
		mFacebookHolder.imgMember = (ImageView) header.findViewById(R.id.imgMember);
		mFacebookHolder.tvName = (TextView) header.findViewById(R.id.tvName);
		
		mFacebookHolder.layoutFilter = (RelativeLayout) header.findViewById(R.id.layoutFilter);
		mFacebookHolder.layoutFilterButton = (RelativeLayout) header.findViewById(R.id.layoutFilterButton);
		mFacebookHolder.tvFilter = (TextView) header.findViewById(R.id.tvFilter);
	}
	
	private void initialUIFont() {
		mFontDefault = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
		
		//[ HEADER ]
		mFacebookHolder.tvName.setTypeface(mFontDefault);
		mFacebookHolder.tvFilter.setTypeface(mFontDefault);		
		mFacebookHolder.tvPost.setTypeface(mFontDefault);
		
		//[ BUTTON POST FACEBOOK ]
		TextView txtButtonFacebook = (TextView) mLeak.findViewById(R.id.txtButtonFacebook);
		txtButtonFacebook.setTypeface(mFontDefault);
	}
		
	/**
	 * INVISIBLE keeps the filter's space in the header while hiding it.
	 */
	private void initialLayoutFilter() {
		mFacebookHolder.layoutFilter.setVisibility(View.INVISIBLE);		
	}

	/**
	 * Wires the post and page buttons, pull-to-refresh, paging on scroll and the polling thread
	 * that refreshes rows when shared data changes.
	 */
	private void initialUIEvent() {
		mFacebookHolder.btnPageFB.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// The page button opens the ranking screen filtered to fan pages with request code
				// 5, whose result opens the chosen wall through GotoNextWall.
				if (LibUserLogin.CheckSessionFacebook(getActivity().getApplicationContext()) == true) {					
					Intent i = new Intent(getActivity().getApplicationContext(), FriendRanking3MainActivity.class);												
					i.putExtra("Filter", "fanpage");
					startActivityForResult(i, 5);
				} else {
					showToast(getString(R.string.post_facebook_loss_connection1));
				}	
			}
		});
		
		mFacebookHolder.btnPostFB.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {    
				//[Check Login]
				LibUserLogin.GetFacebookUID(getActivity().getApplicationContext());
				
				// On the user's own feed and on groups the post goes to the shown wall; on any
				// other wall it is posted to the user's own timeline with type "user".
				if (paramUID != null && !paramUID.equals("") && (paramUID.equals("me()"))) {					
					Intent i = new Intent(getActivity().getApplicationContext(), PostActivity.class);
					i.putExtra("PAGE_MODE", 21);
					i.putExtra("uid", paramUID);
					i.putExtra("name", "");
					i.putExtra("type", paramTYPE);
					startActivityForResult(i, RC_POST);
					
				} else {						
					if (paramTYPE.equals("group")) {
						Intent i = new Intent(getActivity().getApplicationContext(), PostActivity.class);
						i.putExtra("PAGE_MODE", 21);
						i.putExtra("uid", paramUID);
						i.putExtra("name", "");
						i.putExtra("type", paramTYPE);
						startActivityForResult(i, RC_POST);
					} else {
						//Post as the logged-in user
						Intent i = new Intent(getActivity().getApplicationContext(), PostActivity.class);
						i.putExtra("PAGE_MODE", 21);
						i.putExtra("uid", LibUserLogin.GetFacebookUID(getActivity()));
						i.putExtra("name", "");
						i.putExtra("type", "user");
						startActivityForResult(i, RC_POST);
					}					
				}
			}
		});
		
		mFacebookHolder.listStream.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {			
			@Override
			public void onRefresh() {
				doRefresh(null);
			}
		});	
		
		//[ LAYOUT MODE : 1 ]
		mFacebookHolder.listStream.setOnScrollListener(new AbsListView.OnScrollListener() {			
			// Image loading is paused only during flings so rows bind quickly, and resumes in any
			// other scroll state.
			@Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		        // Pause fetcher to ensure smoother scrolling when flinging
		        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
		            mImageFetcher.setPauseWork(true);
		         } else {
		        	 mImageFetcher.setPauseWork(false);
		         }
		    }
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {													
				// No paging while the list is still empty, which also keeps the first load from
				// being repeated by scroll events.
				if (gWallDataUtil == null || gWallDataUtil.gQueryStreams.size() <= 0)
					return;
				
				mLastFirstVisibleItem = firstVisibleItem;
				mLastVisibleItemCount = visibleItemCount;				
								
				// Example: 25 rows in total (header and footer included) with the first visible at
				// 16 leaves 9 rows, fewer than 10, so the next page is requested; lists under 20
				// rows never page.
				if ((totalItemCount - firstVisibleItem) < 10 && totalItemCount >= 20) {		
					try {
						// This read of gLoading is only a quick filter; tryStartLoading inside
						// loadQueryGraph makes the real claim, so overlapping scroll events start
						// at most one request.
						if (gLoading == false && gIsHaveMoreData == true) {							
							
							LogUtil.LogI(TAG, "totalItemCount=" +totalItemCount);
							LogUtil.LogI(TAG, "firstVisibleItem=" + firstVisibleItem);
							
							// The request is started from a new thread; loadQueryGraph posts its
							// view changes through runOnUiThread.
							Runnable runnable = new Runnable() {								
								@Override
								public void run() {
									LogUtil.LogI(TAG, "loadQueryStep1#1");
									loadQueryStep1(true, false, gIntLoadingStep1A, 20, false);														
								}								
							};
							Thread thread =  new Thread(null, runnable, "MagentoBackground");
					        thread.start();
						}						
					} catch (Exception ex) {
						LogUtil.LogI(TAG, "Error While Load More Wall Stream...:" + ex.getMessage());
					}
				}			
					
				//[Extra]
				mListState = mFacebookHolder.listStream.onSaveInstanceState();
				// Saved on every scroll so that a later history push and the restore after a
				// load-more see the latest position.
				mListPosition = mFacebookHolder.listStream.getFirstVisiblePosition();
				View viewi = mFacebookHolder.listStream.getChildAt(0);
				mItemPosition = (viewi == null) ? 0 : viewi.getTop();	
			}
		});	
		
		//[ AUTO REFRESH ON PAGE ]
		Runnable aReadDataChanged = new Runnable() {
			// Every 5000 ms checks LibConst.WALL_DATA_CHANGED, clears it and redraws the rows on
			// the UI thread, so edits made to the shared stream objects show up within five
			// seconds.
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					//[check data changed]
					try {
						if (LibConst.WALL_DATA_CHANGED) {
							LibConst.WALL_DATA_CHANGED = false;
							
							try {
								// After detachment getActivity returns null and the call throws;
								// the exception is logged and polling continues until interrupted.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run()
									{
										if (gWallAdapter != null) {
											gWallAdapter.notifyDataSetChanged();
										}
									}
								});
							} catch (Exception ex) {
								Log.w(TAG,"(Exception|CHECK DATACHANGED):" + ex.getMessage());
							}
						}
					} catch (Exception ex) {
						Log.w(TAG,"(Exception|WALL_DATA_CHANGED):" + ex.getMessage());
					}
					
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ex) {
						Log.w(TAG,"(InterruptedException|WALL_DATA_CHANGED):" + ex.getMessage());
						// An interrupt during sleep ends the thread; the catch returns because the
						// interrupt flag is cleared when the exception is thrown.
						return;
					}
				}
			}
		};
		gReadDataChangedThread = new Thread(aReadDataChanged);
		gReadDataChangedThread.start();
	}//end initialUIEvent
	
	//================================================================//
	// LAYOUT FUNCTION
	//================================================================//
	private void setLayoutByCatch(String pFacebookID, boolean pAutoQueryNew) {		
		//[WallStep1_]
		String catch_step1 = LocalFileHelper.readCatchFromSD("WallStep1_" + pFacebookID + "-1", getActivity());
		// Rebuilds the wall from cached pages "WallStep1_<id>-1", "-2", and onward. With pages -1
		// and -2 cached and -3 missing, the loop reads -2 and stops at -3. pAutoQueryNew true
		// shows the cache and then refreshes from the network; false shows the cache at the
		// remembered position. With no first page cached, the network is queried directly.
		if (!catch_step1.equals("")) {
			try {				
				//[Synchronize Post Async]
				
				gWallDataUtil.gQueryStreams.clear();
				// Pending async posts go first in the new list, ahead of the cached Graph pages.
				gWallDataUtil.gQueryStreams = new ArrayList<>();
				gWallDataUtil.gQueryStreams.addAll(PostAsyncUtil.GetPostAsyncStream(getActivity().getApplicationContext()));
				String logic_facebook_photo_url = LibUserLogin.Get_logic_facebook_photo_url(getActivity().getApplicationContext());
				
				// The second argument is the index after which parsed rows are placed; 0 here
				// follows the seeded async posts.
				if (gWallDataUtil.ProcessJsonGraph(catch_step1, 0,
						LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()), logic_facebook_photo_url) == true) {		
					//[CATCH STEP MORE]
					int step =  0;		
					while (true) {
						step++;
						// The first pass of the loop has step 1 and reads page "-2", matching the
						// index written by the listeners on the first load-more.
						String catch_step_more = LocalFileHelper.readCatchFromSD("WallStep1_" + pFacebookID + "-" + (step + 1), getActivity());
						if (catch_step_more.equals("")) {
							break;
						}
						
						// Each further page is parsed after the current last row, size() - 1.
						gWallDataUtil.ProcessJsonGraph(catch_step_more,
								gWallDataUtil.gQueryStreams.size()-1,
								LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()), logic_facebook_photo_url);
					}
				}
				
				//[Set Header]
				setLayoutHeader();
				
			} catch (Exception ex) {
				LogUtil.LogI(TAG, "(initialLayoutByCatch|step1):" + ex.getMessage());	
			}
			
			// Both branches bind the list; only the auto-query branch scrolls to the top and
			// starts a first-page request.
			if (pAutoQueryNew) {
				setLayoutByStream(false, false);
				loadQueryStep1(false, false, 30, 20, false);
			} else {
				setLayoutByStream(false, true);
			}
			
		} else {//[NO CATCH]
			loadQueryStep1(false, false, 30, 20, false);
		}
	}//end setLayoutByCatch
	
	/**
	 * Fills the header: name, hidden filter, profile picture chosen by type and uid, and the cover
	 * image from gQueryProfile.
	 */
	private void setLayoutHeader() {		
		mFacebookHolder.tvName.setText(gWallDataUtil.gQueryProfile.name + " ");
		
		initialLayoutFilter();
		
		//[*** SET IMAGE ***]
		//[ TAKE PROFILE IMAGE ]
		try {
			String profile_source = "";
			// Groups take the icon from the profile data; other walls build a 200 × 200 Graph
			// picture URL from the user's id, the sponsor page or paramUID.
			if (paramTYPE.equals("group")) {
				profile_source = gWallDataUtil.gQueryProfile.group_icon68;
			} else {
				if (paramUID.equals("me()")) {
					profile_source = "https://graph.facebook.com/" + LibUserLogin.GetFacebookUID(getActivity().getApplicationContext()) + "/picture?width=" + 200 + "&height=" + 200;
				} else {
					if (paramUID.equals("sponsor")) {
						profile_source = "https://graph.facebook.com/SPONSOR_PAGE_ID/picture?width=" + 200 + "&height=" + 200;
					} else {
						profile_source = "https://graph.facebook.com/" + paramUID + "/picture?width=" + 200 + "&height=" + 200;
					}					
				}				
			}
			
			final String final_profile_source = profile_source;
			
			// The profile picture is loaded 1000 ms later and skipped if the fragment is detached
			// by then.
			mFacebookHolder.layoutBlockPage.postDelayed(new Runnable() {				
				@Override
				public void run() {
					if (getActivity() != null) {
						mImageFetcher.loadImage(final_profile_source, mFacebookHolder.imgMember, null, R.drawable.bz_image_profile_fb_m, false);
					}
				}
			},  1000);
			
		} catch (Exception ex) {
			LogUtil.LogI(TAG, "Error While Load Profile Image:" + ex.getMessage());
			if (getActivity() != null) {
				BBUtil.setImageResource(mFacebookHolder.imgMember, R.drawable.bz_image_profile_fb_m, getActivity().getApplicationContext());
			}
		}
		
		//[ TAKE COVER IMAGE ]
		try {
			// coverImageSRC is static, so the last cover URL stays readable without a fragment
			// instance.
			String cover_source = gWallDataUtil.gQueryProfile.cover_source;
			coverImageSRC = cover_source;
			
    		// The cover view's tag holds the loaded URL, or null when the default wall image is
    		// shown.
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
	}//end setLayoutHeader
	
	/**
	 * pLoadMore false always builds a new adapter over the current list object, which a fresh load
	 * replaces with a new ArrayList; load-more reuses the existing adapter and calls
	 * notifyDataSetChanged. An empty list unbinds the adapter.
	 */
	private void setLayoutByStream(boolean pLoadMore, boolean pRememberListState) {
		//[ LAYOUT STREAM ]
		try {
			if (pLoadMore == false) {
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
			
			// Scroll handling: a fresh load without remembered state goes to the top; every other
			// case restores the saved list state and the saved first position and offset.
			if (pLoadMore == false) {
				if (pRememberListState) {
					if (mListState != null)
						mFacebookHolder.listStream.onRestoreInstanceState(mListState);
					mFacebookHolder.listStream.setSelectionFromTop(mListPosition, mItemPosition);
				} else {
					mFacebookHolder.listStream.setSelection(0);
				}
			} else {
				if (mListState != null)
					mFacebookHolder.listStream.onRestoreInstanceState(mListState);
				mFacebookHolder.listStream.setSelectionFromTop(mListPosition, mItemPosition);
			}			
			
		} catch (Exception ex) {
			// Any failure while binding leaves the list with no adapter.
			LogUtil.LogI(TAG, "Error While Load Wall Stream...:" + ex.getMessage());
			mFacebookHolder.listStream.setAdapter(null);
		}
	}

	/**
	 * Shows the cached "WallCover_<uid>" JSON straight away, then requests name and cover from the
	 * Graph API in both cases; GetloadCoverGraphListener updates the header and rewrites the
	 * cache.
	 */
	private void loadCoverGraphByCache() {
		String catch_cover = LocalFileHelper.readCatchFromSD("WallCover_" + paramUID, getActivity());
		if (!catch_cover.equals("")) {
			try {
				JSONObject jsonRoot = new JSONObject(catch_cover);
				gWallDataUtil.gQueryProfile.name = JsonUtil.getString(jsonRoot, "name");
				// Set Cover
				JSONObject json_cover = jsonRoot.getJSONObject("cover");
				gWallDataUtil.gQueryProfile.cover_source = JsonUtil.getString(json_cover, "source");
				gWallDataUtil.gQueryProfile.offset_y = JsonUtil.getInt(json_cover, "offset_y");
				// SET MEMBER CONTROL
				mFacebookHolder.tvName.setText(gWallDataUtil.gQueryProfile.name + " ");
				// The filter label shows the profile name only while filtering is on.
				if (!gFilterBuzzeBees) {
					mFacebookHolder.tvFilter.setText(getActivity().getString(R.string.facebook_filter_all));
				} else {
					mFacebookHolder.tvFilter.setText(getActivity().getString(R.string.facebook_filter_buzzebees) + " "
							+ gWallDataUtil.gQueryProfile.name);
				}
				String cover_source = gWallDataUtil.gQueryProfile.cover_source;
				coverImageSRC = cover_source;
				if (!cover_source.equals("")) {
					LibConst.APP_CONTEXT = getActivity().getApplicationContext();
					mImageFetcher.loadImageCover(cover_source, mFacebookHolder.imgMemberCover, null,
							R.drawable.bz_default_wall, false, gWallDataUtil.gQueryProfile.offset_y);
					mFacebookHolder.imgMemberCover.setTag(cover_source);

				} else {
					if (getActivity() != null) {
						BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
					}
					mFacebookHolder.imgMemberCover.setTag(null);
				}
			} catch (Exception ex) {
				LogUtil.LogI(TAG, "Error While set Cover Image:" + ex.getMessage());
				if (getActivity() != null) {
					BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
					mFacebookHolder.imgMemberCover.setTag(null);
				}
			}
			// Get Cover Change
			String strURL = "https://graph.facebook.com/";

			// Graph API v2.3 path: "me()" becomes "me", "sponsor" a fixed page id, and any other
			// uid is used as given, for example "v2.3/12345?fields=name,cover".
			strURL += "v2.3/";
			if (paramUID.equals("me()")) {
				strURL += "me";
			} else if (paramUID.equals("sponsor")) {
				strURL += "343704115691620";
			} else {
				strURL += paramUID;
			}

			strURL += "?fields=name,cover";
			// Add Access Token
			strURL += "&access_token=" + LibUserLogin.GetTokenFacebook(getActivity());

			// The regex replaces everything after "access_token=" up to the next "&" with "***",
			// so the token is not written to the log.
			LogUtil.LogI(TAG, "loadCoverGraph=" + strURL.replaceAll("access_token=[^&]*", "access_token=***"));
			BuzzbeesRestClient.get(strURL, null, new GetloadCoverGraphListener());
		} else {
			String strURL = "https://graph.facebook.com/";

			strURL += "v2.3/";
			if (paramUID.equals("me()")) {
				strURL += "me";
			} else if (paramUID.equals("sponsor")) {
				strURL += "343704115691620";
			} else {
				strURL += paramUID;
			}

			strURL += "?fields=name,cover";
			// Add Access Token
			strURL += "&access_token=" + LibUserLogin.GetTokenFacebook(getActivity());

			LogUtil.LogI(TAG, "loadCoverGraph=" + strURL.replaceAll("access_token=[^&]*", "access_token=***"));
			BuzzbeesRestClient.get(strURL, null, new GetloadCoverGraphListener());
		}
	}

	/**
	 * Starts one wall request if none is running: a fresh load requests the first feed page, a
	 * load-more requests the URL held in LibConst.gUrlNextGraph. The listener captures
	 * gInstanceWall for its stale-response check.
	 */
	private void loadQueryGraph(boolean pLoadMore, boolean pRetry) {
		// A second caller while a request is running only logs and returns; the running request's
		// listener releases gLoading.
		if (!tryStartLoading()) {
			LogUtil.LogI(TAG, "loadQueryGraph --> can not load, because the current loading is not finish...");
		} else {
			gLoading = true;
			gIsHaveMoreData = true;
			LogUtil.LogI(TAG, "System.gc(); --> private void loadQueryGraph(pLoadMore=" + pLoadMore + ") {");
			System.gc();
			// May be called from the paging thread, so the progress bar change is posted to the UI
			// thread.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					mFacebookHolder.pbLoadingWall.setVisibility(View.VISIBLE);
				}
			});

			if (!pLoadMore) {
				String strURL = "https://graph.facebook.com/";

				strURL += "v2.3/";
				// "me()" reads the user's feed, "sponsor" the promotable posts of a fixed page,
				// any other uid that id's feed.
				if (paramUID.equals("me()")) {
					strURL += "me/feed";
				} else if (paramUID.equals("sponsor")) {
					strURL += "343704115691620" + "/promotable_posts";
				} else {
					strURL += paramUID + "/feed";
				}

				// Add Fields
				strURL += "?fields=id,from,message,place,description,full_picture,attachments,link,icon,actions,privacy,type,status_type,object_id,"
						+ "created_time,updated_time,shares,is_published,comments.limit(2).summary(true),likes.limit(1).summary(true)";

				// Add Access Token
				strURL += "&access_token=" + LibUserLogin.GetTokenFacebook(getActivity());

				// The request asks for post fields plus two comments and one like with their
				// summary counts.
				LogUtil.LogI(TAG, "loadQueryGraph=" + strURL.replaceAll("access_token=[^&]*", "access_token=***"));
				BuzzbeesRestClient.get(strURL, null, new GetloadQueryGraphListener(pLoadMore, gInstanceWall));
			} else {
				// A load-more relies on LibConst.gUrlNextGraph holding the next-page URL; it is
				// saved and restored with the instance state.
				LogUtil.LogI(TAG, "loadQueryGraph=" + LibConst.gUrlNextGraph);
				BuzzbeesRestClient.get(LibConst.gUrlNextGraph, null, new GetloadQueryGraphListener(pLoadMore,
						gInstanceWall));
			}
		}

	}

	/**
	 * synchronized so the paging thread and the UI thread cannot both see gLoading false and both
	 * claim it.
	 */
	private synchronized boolean tryStartLoading() {
		if (gLoading) {
			return false;
		}
		gLoading = true;
		return true;
	}

	/**
	 * A fresh load resets the step count so the next accepted page is cached as "-1"; the call
	 * then goes to loadQueryGraph.
	 */
	private void loadQueryStep1(boolean pLoadMore, boolean pRetry, int pStep1LimitA, int pStep1LimitB, boolean pByHistory) {
		if (!pLoadMore) {
			this.gLoadQueryStepCount = 0;
		}
		this.loadQueryGraph(pLoadMore, pRetry);
	}

	/**
	 * Second request for extra data of the rows after pLastIndexStream. When WallDataUtil has no
	 * query to make, the list is rendered directly, the pull-to-refresh spinner is ended and
	 * gLoading is released.
	 */
	private void loadQueryStep2(boolean pLoadMore, int pLastIndexStream, boolean pByHistory) {
		try {
			String strURL = gWallDataUtil.GetQueryForStep2(pLastIndexStream, getActivity().getApplicationContext());
			if (!strURL.equals("")) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						mFacebookHolder.pbLoadingWall.setVisibility(View.VISIBLE);
					}
				});

				BuzzbeesRestClient
						.get(strURL, null, new GetloadQueryStep2Listener(pLoadMore, pLastIndexStream, pByHistory, gInstanceWall));
			} else {
				LogUtil.LogI(TAG, "(loadQueryStep2|LoadMore=" + pLoadMore + ")No query to load data...");
				// IF no query to execute continute work
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						setLayoutByStream(pLoadMore, true);
					}
				});
				mFacebookHolder.listStream.postDelayed(new Runnable() {
					public void run() {
						if (getActivity() != null) {
							mFacebookHolder.listStream.onRefreshComplete();
						}
					}
				}, 1000);
				// Released here because no listener will run for this path.
				gLoading = false;
			}

		}

		catch (Exception ex) {
			LogUtil.LogI(TAG, "(Exception|loadQueryStep2):" + ex.getMessage());
		}
	}

	/**
	 * Returns true when the back press is consumed, either while blocked (a toast is shown) or by
	 * opening the previous wall; false lets the caller handle back itself.
	 */
	public boolean GoBackWall() {
		if (IsBlockPage()) {
			showToast("Loading, please wait...");
			return true;
		} else {
			if (gWallHistory.size() > 0) {
				try {
					// GET ITEM
					WallHistory wallHistory = gWallHistory.get(gWallHistory.size() - 1);
					// CALL
					queryWallByHistory(wallHistory);
					// REMOVE ITEM
					gWallHistory.remove(wallHistory);

					// Queued HttpCall GET requests for the wall being left are cancelled on every
					// path.
					HttpCall.RQ_GET2_CANCEL();
					return true;
				} catch (Exception e) {
					HttpCall.RQ_GET2_CANCEL();
					return false;
				}
			} else {
				HttpCall.RQ_GET2_CANCEL();
				return false;
			}
		}

	}

	/**
	 * Shows a wall taken from history at its saved scroll position, from cache only, with no
	 * network refresh.
	 */
	public void queryWallByHistory(final WallHistory wallHistory) {

		this.gIsBlockPage = true;
		mFacebookHolder.layoutBlockPage.setVisibility(View.VISIBLE);
		// Image caches are emptied so pictures of the previous wall are not reused.
		mImageFetcher.clearCache();
		mImageFetcher.flushCache();
		HttpCall.RQ_GET2_CANCEL();
		Date mDate = new Date();
		// A new token makes responses still in flight for the previous wall fail the listeners'
		// instance check.
		gInstanceWall = mDate.getTime();
		// gLoading is forced free so the restored wall can load even while an old request is
		// outstanding.
		this.gLoading = false;
		this.gLoadQueryStepCount = 0;
		this.gIsHaveMoreData = true;
		// Set Current
		paramUID = wallHistory.paramUID;
		paramTYPE = wallHistory.paramTYPE;
		this.mListPosition = wallHistory.mListPosition;
		this.mItemPosition = wallHistory.mItemPosition;

			// Under theme 2 the post button is hidden on the sponsor wall; every other case shows
			// it.
			if (ThemesUtil.gTheme == 2) {
				if (paramUID.equals("sponsor")) {
					mFacebookHolder.layoutButtonPost.setVisibility(View.INVISIBLE);
				} else {
					mFacebookHolder.layoutButtonPost.setVisibility(View.VISIBLE);
				}
			} else {
				mFacebookHolder.layoutButtonPost.setVisibility(View.VISIBLE);
			}

		// SET MEMBER CONTROL
		mFacebookHolder.tvName.setText(" " + this.getString(R.string.facebook_lable_loading) + " ");
		this.initialLayoutFilter();
		mFacebookHolder.layoutTabFBRoot.setVisibility(View.GONE);
		if (getActivity() != null) {
			BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
			BBUtil.setImageResource(mFacebookHolder.imgMember, R.drawable.bz_image_profile_fb_m, getActivity().getApplicationContext());
		}
		// Rows are cleared at once so the previous wall is not shown during the one-second delay.
		gWallDataUtil.gQueryStreams.clear();
		if (gWallAdapter != null) {
			gWallAdapter.notifyDataSetChanged();
		}
		// After 1000 ms the saved position is set again and the cached wall is shown without a
		// network query.
		mFacebookHolder.layoutBlockPage.postDelayed(new Runnable() {
			public void run() {
				// Set Current
				mListPosition = wallHistory.mListPosition;
				mItemPosition = wallHistory.mItemPosition;
				// SET CATCH FOR SHOW AND QUERYNEW
				setLayoutByCatch(paramUID, false);
				mFacebookHolder.layoutBlockPage.setVisibility(View.GONE);
				gIsBlockPage = false;
			}
		}, 1000);

	}

	/**
	 * Opens another wall: stamps a new token, pushes the current wall onto gWallHistory, resets
	 * paging and header state, then after one second shows the new wall's cache and refreshes it
	 * from the network.
	 */
	public void GotoNextWall(String uid, String type) {

		this.gIsBlockPage = true;
		mFacebookHolder.layoutBlockPage.setVisibility(View.VISIBLE);
		mImageFetcher.clearCache();
		mImageFetcher.flushCache();
		HttpCall.RQ_GET2_CANCEL();
		Date mDate = new Date();
		gInstanceWall = mDate.getTime();
		this.gLoading = false;
		this.gLoadQueryStepCount = 0;
		this.gIsHaveMoreData = true;
		// Save Current
		this.gWallHistory.add(new WallHistory(paramUID, paramTYPE, mListPosition, mItemPosition));
		// Set Current
		paramUID = uid;
		// The wall being left was pushed onto gWallHistory with its scroll position before uid and
		// type were replaced, which is what GoBackWall later restores.
		paramTYPE = type;
		this.mListPosition = 0;
		this.mItemPosition = 0;

		sendStatByUID(paramUID);

		// SET MEMBER CONTROL
		mFacebookHolder.tvName.setText(" " + this.getString(R.string.facebook_lable_loading) + " ");
		this.initialLayoutFilter();
		mFacebookHolder.layoutTabFBRoot.setVisibility(View.GONE);
		if (getActivity() != null) {
			BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
			BBUtil.setImageResource(mFacebookHolder.imgMember, R.drawable.bz_image_profile_fb_m, getActivity().getApplicationContext());
		}

		// The profile picture is requested at once; setLayoutHeader loads it again after the wall
		// data arrives.
		String icon_src = "https://graph.facebook.com/" + paramUID + "/picture?width=200&height=200";
		mImageFetcher.loadImage(icon_src, mFacebookHolder.imgMember, null, R.drawable.bz_image_profile_fb_m, false);

		// Load Cover
		loadCoverGraphByCache();

		gWallDataUtil.gQueryStreams.clear();
		if (gWallAdapter != null) {
			gWallAdapter.notifyDataSetChanged();
		}
		// The delayed runnable runs on the UI thread, starts at the top of the list and asks
		// setLayoutByCatch to refresh from the network.
		mFacebookHolder.layoutBlockPage.postDelayed(new Runnable() {
			public void run() {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// Set Current
							mListPosition = 0;
							mItemPosition = 0;

							// SET CATCH FOR SHOW AND QUERYNEW
							setLayoutByCatch(paramUID, true);
							mFacebookHolder.layoutBlockPage.setVisibility(View.GONE);
							gIsBlockPage = false;
						}
					});
				}
			}
		}, 1000);
	}

	/**
	 * Public entry used by pull-to-refresh, the post and reward listeners and the permission
	 * result: reloads the first page even after an empty page.
	 */
	public void doRefresh(View v) {
		this.gIsHaveMoreData = true;
		loadQueryStep1(false, false, 30, 20, false);

	}

	/**
	 * Checks like permissions first; with them missing they are requested and nothing else
	 * happens, so the user has to tap again.
	 */
	public void doLike(TagLike tagLike) {

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			List<String> permissions = session.getPermissions();
			LogUtil.LogI(TAG, "permissions=" + permissions.toString());
			if (!permissions.containsAll(PERMISSIONS_LIKE_BzBs)) {
				requestLikePermissions(session);
				return;
			}

		}

		// After 100 ms, toggles the like on posts that allow liking: not yet liked means like,
		// already liked means unlike.
		mFacebookHolder.pbLoadingWall.postDelayed(new Runnable() {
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

	/**
	 * Marks the row busy, picks the Graph id to like and hands the request to LikeService; the
	 * broadcast receiver finishes the row when the service replies.
	 */
	private void actionLike(boolean isLike, TagLike tagLike) {
		// A disabled like layout means a request for that row is still in flight, so a second tap
		// is ignored until the receiver re-enables it.
		if (!tagLike.layoutLike.isEnabled()) {
			LogUtil.LogI(TAG, "This content is liking process...");
		} else {
			tagLike.layoutLike.setEnabled(false);
			tagLike.pbImgLike.setVisibility(View.VISIBLE);
			tagLike.pbImgLike2.setVisibility(View.VISIBLE);
			tagLike.tvToolLike.setVisibility(View.INVISIBLE);
			tagLike.iconToolLike.setVisibility(View.INVISIBLE);
			tagLike.tvToolLikeNumber.setVisibility(View.INVISIBLE);

			String id = "";
			// Page posts take the part after "=" in likes_href, for example "…?id=123_456" gives
			// "123_456"; with no "=" or no href the post id is used.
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
				// Other posts with exactly one photo like the photo itself; all others like the
				// post.
				if (tagLike.queryStream.media_photos.size() == 1) {
					id = tagLike.queryStream.media_photos.get(0).photo_fbid;
				} else {
					id = tagLike.queryStream.post_id;
				}
			}

			LogUtil.LogI(TAG, "(doLike|isLike=" + isLike + "|retry:" + tagLike.retry_count + ")id=" + id);
			if (isLike) {
				String url = LibConst.API_URL_BUZZEBEES + id + "/likes?access_token=" + LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()) + "&app_id=" + "YOUR_FACEBOOK_APP_ID";
				// The entry is added before the service starts so the reply can find it; the
				// service is given the post id, which is what the receiver matches, not the like
				// target id.
				gTagLikes.add(tagLike);
				Intent intent = new Intent(getActivity().getApplicationContext(), LikeService.class);
				intent.putExtra("action", "like");
				intent.putExtra("url", url);
				intent.putExtra("content", "stream");
				intent.putExtra("id", tagLike.queryStream.post_id);
				getActivity().startService(intent);
			} else {
				String url = "https://graph.facebook.com/" + id + "/likes?access_token=" + LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()) + "&app_id=YOUR_FACEBOOK_APP_ID";
				gTagLikes.add(tagLike);
				Intent intent = new Intent(getActivity().getApplicationContext(), LikeService.class);
				intent.putExtra("action", "unlike");
				intent.putExtra("url", url);
				intent.putExtra("content", "stream");
				intent.putExtra("id", tagLike.queryStream.post_id);
				getActivity().startService(intent);
			}
		}

	}
	
	/**
	 * Opens a feed web dialog addressed to the user's own timeline with the post's text and
	 * permalink; a returned post_id is reported through HttpCall with ListenerUtil's listener.
	 */
	public void doShareOld(final QueryStream pStream){

		String srcLink="";
		String srcPicture="";
		String srcName="";
		String srcDescription="";
		
		// The media branches choose a picture and link, but the link is set to the permalink right
		// after, and the picture is only logged.
		if(pStream.media_photos!=null && pStream.media_photos.size()>0){
			QueryStreamMedia mediaPhoto = pStream.media_photos.get(0);
			srcPicture = mediaPhoto.photo_images_src;
			srcLink = mediaPhoto.href;
			
		}else if(pStream.media_videos!=null && pStream.media_videos.size()>0){
			QueryStreamMedia mediaVideo = pStream.media_videos.get(0);
			srcLink = mediaVideo.href;
			
		}else if(pStream.media_links!=null && pStream.media_links.size()>0){
			QueryStreamMedia mediaLink = pStream.media_links.get(0);
			if(mediaLink.type.equals("link")){
				srcPicture = mediaLink.src;
			}else{
				srcPicture = "";
			}
			srcLink = mediaLink.href;
		}else{
			srcLink = pStream.permalink;
		}
		srcLink = pStream.permalink;
		
		srcName = pStream.message;
		srcDescription = pStream.description;		
		
		// Both an open session and a non-empty Facebook id are required; otherwise the
		// lost-connection toast is shown.
		if(LibUserLogin.CheckSessionFacebook(getActivity().getApplicationContext())){
			if(
				(LibUserLogin.GetFacebookUID(getActivity().getApplicationContext())!=null)&&
				(!LibUserLogin.GetFacebookUID(getActivity().getApplicationContext()).equals(""))
			){
				Bundle params = new Bundle();
				
				params.putString("app_id", "YOUR_FACEBOOK_APP_ID");
				params.putString("to", LibUserLogin.GetFacebookUID(getActivity().getApplicationContext()));
				
				params.putString("name", srcName);
				
				if((srcPicture!=null)&&(!srcPicture.equals(""))){
					LogUtil.LogI(TAG,"srcPicture="+srcPicture);
				}
				LogUtil.LogI(TAG,"srcLink="+srcLink);
				params.putString("link", srcLink);
				
				params.putString("description", srcDescription);
		    	Session session = Session.getActiveSession();
		    	if (session != null){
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
		    					if (values != null){
		    						Set<String> keys = values.keySet();
		    						Iterator<String> it = keys.iterator();
		    						while (it.hasNext()){
		    							String t = it.next();
		    							if (t == null) continue;
		    							if (t.toString().contains("post_id")){
		    								post_id = values.get(t).toString();
		    							}
		    							
		    						}
		    					}
		    					// Only a non-empty returned id is reported.
		    					if ((post_id!=null)&&(!post_id.equals(""))){
			    					ArrayList<InputItem> params = new ArrayList<InputItem>();
									params.add(new InputItem("post_id", post_id));
									params.add(new InputItem("access_token", LibUserLogin.GetTokenFacebook(getActivity())));
									String strUrl = LibConst.API_URL_BUZZEBEES + "api/facebook/dialog/feed?token=" + LibUserLogin.GetTokenBuzzeBees(getActivity());
									HttpCall.RQ_POST(strUrl, params, new ListenerUtil.SetDataToBuzzeBeesListener(getActivity(),mHandler), null);
									
		    					}
		                         
		                    }

		                }
		            });
		    		
		            WebDialog webDialog = builder.build();
		            webDialog.show();
		    	}
		    }else{		
		    	showToast(getString(R.string.post_facebook_loss_connection1));
		    }
		}else{			
	    	showToast(getString(R.string.post_facebook_loss_connection1));
	    }	
	}
	
	/**
	 * Presents the native share dialog for a post, and registers it with the helper so its result
	 * reaches the callback in onActivityResult.
	 */
	public void doShare(final QueryStream pStream){
		String srcLink = "";
		String srcPicture = "";
		// The picture comes from the first photo or from the first link of type "link"; the link
		// ends up as the permalink in every case. Missing fields leave empty strings.
		try{
			if(pStream.media_photos!=null && pStream.media_photos.size()>0){
				QueryStreamMedia mediaPhoto = pStream.media_photos.get(0);
				srcPicture = mediaPhoto.photo_images_src;
				srcLink = mediaPhoto.href;
				
			}else if(pStream.media_videos!=null && pStream.media_videos.size()>0){
				QueryStreamMedia mediaVideo = pStream.media_videos.get(0);
				srcLink = mediaVideo.href;
				
			}else if(pStream.media_links!=null && pStream.media_links.size()>0){
				QueryStreamMedia mediaLink = pStream.media_links.get(0);
				if(mediaLink.type.equals("link")){
					srcPicture = mediaLink.src;
				}
				srcLink = mediaLink.href;
			}else{
				srcLink = pStream.permalink;
			}
			srcLink = pStream.permalink;
        }catch(Exception ex){
        	
       }
       // If the share dialog cannot be built or presented, the exception message is shown as a
       // toast.
       try{
    	        // Create the dialog builder
    	        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
    	                .setName(pStream.message)
    	                .setDescription(pStream.description)
    	                .setPicture(srcPicture)
    	                .setLink(srcLink)
    	                .build();
    	 
    	        // Fire the dialog
    	        uiHelper.trackPendingDialogCall(shareDialog.present());
    	} catch (Exception ex) {
    		showToast( "Exception:" + ex.getMessage());
        }
	}	
	/**
	 * Stores the post as the global selection, clears any comment selection and opens the context
	 * menu on the view, unregistering it again so a later long press on that view does not open
	 * the menu.
	 */
	public void doMenu(View pView,final QueryStream pStream){
		if(getActivity()!=null){
			LibConst.gCurrentPost = pStream;
			LibConst.gCurrentComment = null;
			registerForContextMenu(pView);
			getActivity().openContextMenu(pView);
			unregisterForContextMenu(pView);
		}
	}
	
	/**
	 * Posts through mHandler so it can be called from any thread; the activity is read when the
	 * toast runs.
	 */
	public void showToast(final String msg){
		mHandler.post(new Runnable(){
			public void run() {
				Toast toast = Toast.makeText(
						getActivity(),
						msg,
						Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	/**
	 * Reacts to PostEvents: a successful post reloads the first page, a failed one shows the
	 * error, and the other callbacks do nothing visible.
	 */
	private class FBPostListener implements PostEvents.PostListener{

		@Override
		public void onPostBegin() {
			LogUtil.LogI(TAG,"public void onPostBegin() {");
			mHandler.post(new Runnable(){
				public void run() {
				}
			});
		}

		@Override
		public void onPostReviewSucceed(final JSONObject jsonRoot,	final int points, final ArrayList<BadgeAlert> badgeAlerts) {
			LogUtil.LogI(TAG,"public void onPostReviewSucceed(final JSONObject jsonRoot, final int points, final ArrayList<BadgeAlert> badgeAlerts) {");
			mHandler.post(new Runnable(){
				public void run() {
				}
			});
		}

		@Override
		public void onPostSucceed(final String id,final int points,final ArrayList<BadgeAlert> badgeAlerts) {
			LogUtil.LogI(TAG,"public void onPostSucceed(final String id, final int points, final ArrayList<BadgeAlert> badgeAlerts) {");
			mHandler.post(new Runnable(){
				public void run() {
					try{
						doRefresh(null);
					}catch(Exception ex){
						
					}
					
				}
			});
		}

		@Override
		public void onPostFail(final String error,final PostData postData) {
			Log.w(TAG,"public void onPostFail(final String error, final PostData postData) {");
			mHandler.post(new Runnable(){
				public void run() {
					Log.w(TAG,"  error = " + error);
					// showToast posts to the handler again, so the toast appears one message
					// later.
					showToast("POST ERROR " + error);
				}
			});
		}
		
		@Override
		public void onRefreshPoints() {
		}
		
	}
	
	/**
	 * Applies the name and cover returned by the Graph API to the header and caches the raw
	 * response for loadCoverGraphByCache.
	 */
	private class GetloadCoverGraphListener extends AsyncHttpResponseHandler {
		
        @Override
        public void onSuccess(final int response_code,final String response_text) {
            
        	LogUtil.LogI(TAG, "(GetloadCoverGraphListener|onComplete)response={" + response_code + "}:" + response_text);
            // Nothing is applied once the activity is gone or finishing, or before the holder
            // exists.
            if (getActivity() == null || getActivity().isFinishing() || mFacebookHolder == null) { return; }
            
            getActivity().runOnUiThread(new Runnable(){
				public void run() {
					try {
						boolean is_error = false;
		                // A Graph error body is recognised by its prefix; either a non-200 code or
		                // this prefix leaves the header unchanged.
		                if(response_text.startsWith("{\"error_code\":")){
		                	is_error = true;
		                }
						if (response_code == 200 && !is_error) {			
							try{
								JSONObject jsonRoot = new JSONObject(response_text);
								gWallDataUtil.gQueryProfile.name = JsonUtil.getString(jsonRoot, "name");
								JSONObject json_cover = jsonRoot.getJSONObject("cover");
								gWallDataUtil.gQueryProfile.cover_source = JsonUtil.getString(json_cover, "source");
								gWallDataUtil.gQueryProfile.offset_y = JsonUtil.getInt(json_cover, "offset_y");
								
								mFacebookHolder.tvName.setText(gWallDataUtil.gQueryProfile.name + " ");
				                
								String cover_source = gWallDataUtil.gQueryProfile.cover_source;
								coverImageSRC = cover_source;
								if (!cover_source.equals("")) {
									LibConst.APP_CONTEXT = getActivity().getApplicationContext();
									
									mImageFetcher.loadImageCover(cover_source,mFacebookHolder.imgMemberCover , null,R.drawable.bz_default_wall, false,gWallDataUtil.gQueryProfile.offset_y);
									mFacebookHolder.imgMemberCover.setTag(cover_source);
								} else {
									if(getActivity()!=null){
										BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
									}
									mFacebookHolder.imgMemberCover.setTag(null);
								}
								// The cache is written only after parsing succeeded, so the next
								// cached read sees JSON that could be parsed.
								LocalFileHelper.saveCatchToSD("WallCover_" + paramUID, response_text,getActivity());
							}catch(Exception ex){
								LogUtil.LogI(TAG,"Error While Load Cover Image:" + ex.getMessage());
								if(getActivity()!=null){
									BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
									mFacebookHolder.imgMemberCover.setTag(null);
								}
							}
						} else {
		                	LogUtil.LogI(TAG,"Can't get cover data...");
						}
					} catch (Exception ex) {
						LogUtil.LogI(TAG,"(Exception|GetloadCoverGraphListener|onComplete):" + ex.getMessage());
					}
				}
            });
            
        }
        

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// Failures are passed to onSuccess with code -500, so failure and error responses take
			// the same non-200 path.
			onSuccess(-500, content);
		}
    }

	/**
	 * Step-one page handler: on new rows it continues with loadQueryStep2, and on an empty page it
	 * may retry with wider limits before giving up.
	 */
	private class GetloadQueryStep1Listener extends AsyncHttpResponseHandler {
		private boolean gLoadMore = false;
		private boolean gByHistory = false;
		private int 	gStep1LimitA;
		private int 	gStep1LimitB;
		/**
		 * Copy of gInstanceWall at request time, compared before anything is applied.
		 */
		private long 	gInstanceWallRQ 	= 0;

		public GetloadQueryStep1Listener(boolean pLoadMore,int pStep1LimitA,int pStep1LimitB,boolean pByHistory,long pInstanceWallRQ) {
			this.gLoadMore = pLoadMore;
			this.gStep1LimitA = pStep1LimitA;
			this.gStep1LimitB = pStep1LimitB;
			this.gByHistory = pByHistory;
			this.gInstanceWallRQ = pInstanceWallRQ;
		}

		// When HTTP response received
		public void onSuccess(final int response_code,final String response_text) {
			LogUtil.LogI(TAG, "(GetloadQueryStep1Listener|onComplete)response={"
					+ response_code + "}:" + response_text);
			if(getActivity()!=null && !getActivity().isFinishing() && mFacebookHolder!=null){
				getActivity().runOnUiThread(new Runnable() {
    				public void run() {
    					try{
    						// Responses for a replaced wall are skipped completely.
    						if(gInstanceWallRQ==gInstanceWall){
    							gLoadQueryStepCount++;
								boolean	is_error = false;
								if(response_text.startsWith("{\"error_code\":")){
									is_error = true;
								}
								if (response_code == 200 && !is_error){
									try{
										boolean isFoundStream = false;

										// Index of the last row before parsing; load-more rows are
										// parsed after it and step two fills in data from there.
										int intLastIndexStream = 0;
										if(gWallDataUtil.gQueryStreams.size()>0) intLastIndexStream = gWallDataUtil.gQueryStreams.size()-1;

										if(gLoadMore==false){
											gWallDataUtil.gQueryStreams = new ArrayList<>();
											gWallDataUtil.gQueryStreams.addAll(PostAsyncUtil.GetPostAsyncStream(getActivity().getApplicationContext()));
										}

										String logic_facebook_photo_size = LibUserLogin.Get_logic_facebook_photo_url(getActivity().getApplicationContext());
										isFoundStream = gWallDataUtil.ProcessJsonStep1(response_text, intLastIndexStream,
												LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()),logic_facebook_photo_size);

										if(gLoadMore==false) setLayoutHeader();
										if(isFoundStream){
											LogUtil.LogI(TAG, "if (isFoundStream == true) {");
											gIsHaveMoreData = true;
											// The back-off multiplier returns to one hour after
											// any page with rows.
											gLongLoadingStep1DeductTimeMultiply = 3600;
											try{if(mFacebookHolder.listStream.getFooterViewsCount()==0){mFacebookHolder.listStream.addFooterView(footerListView);}}catch(Exception e){LogUtil.LogI(TAG, "Error while gListStream.addFooterView(footerListView);");}

											if(gLoadMore==false){
												loadQueryStep2(gLoadMore,0,gByHistory);
											}else{
												loadQueryStep2(gLoadMore,intLastIndexStream,gByHistory);
											}
										}else{
											LogUtil.LogI(TAG, "if (isFoundStream == false) {");
											LogUtil.LogI(TAG, gStep1LimitA+" < "+ 200);

											LogUtil.LogI(TAG, "RETRY:" + gLongLoadingStep1DeductTime  + " < " + (7 * 24 * 60 * 60));
											// The retry rule depends on
											// Get_logic_facebook_newsfeed: for "chaow1", retries
											// continue while the deduct time is under 604800
											// seconds (seven days); for other values, while limit
											// A is under 200.
											boolean isRetry = false;

											if(LibUserLogin.Get_logic_facebook_newsfeed(getActivity().getApplicationContext()).equals("chaow1")){
												if(gLongLoadingStep1DeductTime<(7 * 24 * 60 * 60)){
													isRetry = true;
												}
											}else{
												if(gStep1LimitA<200){
													isRetry = true;
												}
											}

											if( isRetry ){
												// gLoading is released before the retry because
												// tryStartLoading would otherwise refuse the new
												// request.
												gLoading = false;
												// Each retry widens both limits by 30 (30 becomes
												// 60) and adds the multiplier to the deduct time
												// before doubling it: 3600 + 3600 gives 7200 with
												// multiplier 7200, then 14400 with multiplier 14400.
												gStep1LimitA += 30;
												gStep1LimitB += 30;
												gLongLoadingStep1DeductTime += gLongLoadingStep1DeductTimeMultiply;
												gLongLoadingStep1DeductTimeMultiply *= 2;
												LogUtil.LogI(TAG, "loadQueryStep1(gLoadMore, gStep1Limit);: gLongLoadingStep1DeductTimeMultiply=" + gLongLoadingStep1DeductTimeMultiply);

												loadQueryStep1(gLoadMore, true, gStep1LimitA, gStep1LimitB,gByHistory);
												return;
											}

											// No retry left: no more data, footer removed, spinner
											// ended and gLoading released.
											gIsHaveMoreData = false;
											LogUtil.LogI(TAG, "Not found any new stream...");
											try{mFacebookHolder.listStream.removeFooterView(footerListView);}catch(Exception e){LogUtil.LogI(TAG, "Error while gListStream.removeFooterView(footerListView);");}
											
											mFacebookHolder.listStream.postDelayed(new Runnable() {
								                public void run() {
								                	if(getActivity()!=null) mFacebookHolder.listStream.onRefreshComplete();
								                }
								            }, 1000);
											gLoading = false;
										}

										
										// A fresh load with rows clears the step-one and step-two
										// caches for this uid and writes the page as "-1"; a
										// load-more writes "-N" only from the second accepted page
										// on.
										if(gLoadMore==false){
											if(gWallDataUtil.gQueryStreams.size()>0){
												LocalFileHelper.clearCatchInSD("WallStep1_" +paramUID, getActivity());
												LocalFileHelper.clearCatchInSD("WallStep2_" +paramUID, getActivity());
												LocalFileHelper.saveCatchToSD("WallStep1_" +paramUID+"-"+1, response_text, getActivity());
											}
										}else{
											if(gLoadQueryStepCount>=2){
												LocalFileHelper.saveCatchToSD("WallStep1_" +paramUID+"-"+gLoadQueryStepCount, response_text, getActivity());
											}
										}

									}catch(Exception e){
										LogUtil.LogI(TAG, "(Exception|GetloadQueryStep1Listener|onComplete): "+e.getMessage());
										mFacebookHolder.listStream.postDelayed(new Runnable() {
							                public void run() {
							                	if(getActivity()!=null) mFacebookHolder.listStream.onRefreshComplete();
							                }
							            }, 1000);
										gLoading = false;
									}
								}else{
									LogUtil.LogI(TAG, "Can't get any data...");
									mFacebookHolder.listStream.postDelayed(new Runnable() {
						                public void run() {
						                	if(getActivity()!=null) mFacebookHolder.listStream.onRefreshComplete();
						                }
						            }, 1000);
									
									gIsHaveMoreData = false;
									gLoading = false;
								}

								// The wall progress bar is hidden after every handled response for
								// the current wall.
								if(mFacebookHolder!=null && mFacebookHolder.pbLoadingWall!=null) mFacebookHolder.pbLoadingWall.setVisibility(View.GONE);
    						}	
		            		
		            	}catch(Exception e){
		            		LogUtil.LogI(TAG, "(Exception|GetloadQueryStep1Listener|onComplete):"+e.getMessage());
		            	}
		            }
				});
			}
		}

		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	};

	/**
	 * Handler for loadQueryGraph: parses a Graph feed page into gQueryStreams, renders it, updates
	 * the footer and cache, and releases gLoading.
	 */
	private class GetloadQueryGraphListener extends AsyncHttpResponseHandler {
		private boolean gLoadMore = false;
		private long 	gInstanceWallRQ 	= 0;

		public GetloadQueryGraphListener(boolean pLoadMore,long pInstanceWallRQ) {
			this.gLoadMore = pLoadMore;
			this.gInstanceWallRQ = pInstanceWallRQ;
		}

		// When HTTP response received
		public void onSuccess(final int response_code,final String response_text) {
						LogUtil.LogI(TAG, "(GetloadQueryGraphListener|onComplete)response={" + response_code + "}:" + response_text);
						if(getActivity()!=null && !getActivity().isFinishing() && mFacebookHolder!=null){
							getActivity().runOnUiThread(new Runnable() {
		        				public void run() {
		        					try{
		        						// Stale responses leave gLoading alone, since the wall
		        						// switch that made them stale already cleared it.
		        						if(gInstanceWallRQ==gInstanceWall){
		        							// Each accepted response advances the step count that
		        							// names the cache file written below.
		        							gLoadQueryStepCount++;
											boolean	is_error = false;
											if(response_text != null && response_text.startsWith("{\"error_code\":")){
												is_error = true;
											}
											if (response_code == 200 && !is_error){
												try{
													boolean isFoundStream = false;

													int intLastIndexStream = 0;
													if(gWallDataUtil.gQueryStreams.size()>0) intLastIndexStream = gWallDataUtil.gQueryStreams.size()-1;

													// A fresh load replaces the list object with a new
													// one seeded with pending async posts;
													// setLayoutByStream then builds an adapter over the
													// new list.
													if(gLoadMore==false){
														gWallDataUtil.gQueryStreams = new ArrayList<>();
														gWallDataUtil.gQueryStreams.addAll(PostAsyncUtil.GetPostAsyncStream(getActivity().getApplicationContext()));
													}

													String logic_facebook_photo_size = LibUserLogin.Get_logic_facebook_photo_url(getActivity().getApplicationContext());
													isFoundStream = gWallDataUtil.ProcessJsonGraph(response_text, intLastIndexStream,
															LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()),logic_facebook_photo_size);

													// The header is refreshed only on a fresh load;
													// load-more keeps it.
													if(gLoadMore==false) setLayoutHeader();
													if(isFoundStream){
														LogUtil.LogI(TAG, "if (isFoundStream == true) {");
														gIsHaveMoreData = true;
														gLongLoadingStep1DeductTimeMultiply = 3600;
														try{if(mFacebookHolder.listStream.getFooterViewsCount()==0){mFacebookHolder.listStream.addFooterView(footerListView);}}catch(Exception e){LogUtil.LogI(TAG, "Error while gListStream.addFooterView(footerListView);");}

														// New rows are rendered with the remembered scroll
														// position, so a load-more keeps the user's place.
														setLayoutByStream(gLoadMore,true);
														// The pull-to-refresh spinner is ended one second
														// later, and only if the fragment is still attached.
														mFacebookHolder.listStream.postDelayed(new Runnable() {
											                public void run() {
											                	if(getActivity()!=null) mFacebookHolder.listStream.onRefreshComplete();
											                }
											            }, 1000);
														gLoading = false;

													}else{
														// An empty page ends paging: the footer is removed
														// and onScroll stops requesting pages until
														// gIsHaveMoreData is set again.
														gIsHaveMoreData = false;
														LogUtil.LogI(TAG, "Not found any new stream...");
														try{mFacebookHolder.listStream.removeFooterView(footerListView);}catch(Exception e){LogUtil.LogI(TAG, "Error while gListStream.removeFooterView(footerListView);");}
														
														mFacebookHolder.listStream.postDelayed(new Runnable() {
											                public void run() {
											                	if(getActivity()!=null) mFacebookHolder.listStream.onRefreshComplete();
											                }
											            }, 1000);
														gLoading = false;
													}

													
													// Example: a fresh load gives count 1 and file "-1";
													// the next two load-mores give counts 2 and 3 and
													// files "-2" and "-3", which setLayoutByCatch reads
													// back in the same order.
													if(gLoadMore==false){
														if(gWallDataUtil.gQueryStreams.size()>0){
															LocalFileHelper.clearCatchInSD("WallStep1_" +paramUID, getActivity());
															LocalFileHelper.clearCatchInSD("WallStep2_" +paramUID, getActivity());
															LocalFileHelper.saveCatchToSD("WallStep1_" +paramUID+"-"+1, response_text, getActivity());
														}
													}else{
														if(gLoadQueryStepCount>=2){
															LocalFileHelper.saveCatchToSD("WallStep1_" +paramUID+"-"+gLoadQueryStepCount, response_text, getActivity());
														}
													}

												}catch(Exception e){
													LogUtil.LogI(TAG, "(Exception|GetloadQueryStep1Listener|onComplete): "+e.getMessage());
													mFacebookHolder.listStream.postDelayed(new Runnable() {
										                public void run() {
										                	if(getActivity()!=null) mFacebookHolder.listStream.onRefreshComplete();
										                }
										            }, 1000);
													gLoading = false;
												}
											}else{
												// A non-200 code or an error body ends paging and
												// releases gLoading.
												LogUtil.LogI(TAG, "Can't get any data...");
												mFacebookHolder.listStream.postDelayed(new Runnable() {
									                public void run() {
									                	if(getActivity()!=null) mFacebookHolder.listStream.onRefreshComplete();
									                }
									            }, 1000);
												
												gIsHaveMoreData = false;
												gLoading = false;
											}

											if(mFacebookHolder!=null && mFacebookHolder.pbLoadingWall!=null) mFacebookHolder.pbLoadingWall.setVisibility(View.GONE);
		        						}	
				            		}catch(Exception e){
				            			LogUtil.LogI(TAG, "(Exception|GetloadQueryStep1Listener|onComplete):"+e.getMessage());
									}
					            }
					       });
						}
			       }
					
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	};
	/*------------------------------------------------------------------------------HttpResponse*/
	public class GetloadQueryStep2Listener extends AsyncHttpResponseHandler {
		/**
		 * Values captured when loadQueryStep2 sent the request: load mode, index to parse after,
		 * history flag and wall token.
		 */
		private boolean gLoadMore = false;
		private int     gLastIndexStream = 0;
		private boolean gByHistory = false;
		private long    gInstanceWallRQ    = 0;
		public GetloadQueryStep2Listener(boolean pLoadMore, int pLastIndexStream, boolean pByHistory, long pInstanceWallRQ) {
			gLoadMore = pLoadMore;
			gLastIndexStream = pLastIndexStream;
			gByHistory = pByHistory;
			gInstanceWallRQ = pInstanceWallRQ;
		}
		public void onSuccess(int response_code, String response_text) {
			// Nothing is parsed once the activity is gone or finishing, but gLoading is still
			// released at the end.
			if (WallFacebookMain4Fragment.this.getActivity() != null && !WallFacebookMain4Fragment.this.getActivity().isFinishing()) {
				try {
					// Ignore responses that belong to an older wall instance
					if (gInstanceWallRQ != gInstanceWall) {
						// A response for a replaced wall returns before gLoading is touched, as
						// the wall switch already cleared it.
						return;
					}
					boolean isError = false;
					if (response_text.startsWith("{\"error_code\":")) {
						isError = true;
					}
					if (response_code == 200 && !isError) {
						try {
							// Step-two data is merged into the rows after gLastIndexStream, then
							// the list is redrawn on the UI thread.
							gWallDataUtil.ProcessJsonStep2(response_text, gLastIndexStream);
							WallFacebookMain4Fragment.this.getActivity().runOnUiThread(new Runnable() { public void run() {
								setLayoutByStream(gLoadMore, true);
							}});
							// Step-two responses are cached under "WallStep2_", with the same
							// index rule as step one.
							if (!gLoadMore) {
								LocalFileHelper.saveCatchToSD("WallStep2_" + paramUID + "-1", response_text, WallFacebookMain4Fragment.this.getActivity());
							} else if (gLoadQueryStepCount >= 2) {
								LocalFileHelper.saveCatchToSD("WallStep2_" + paramUID + "-" + gLoadQueryStepCount, response_text, WallFacebookMain4Fragment.this.getActivity());
							}
						} catch (Exception e) {
							LogUtil.LogI(TAG, "(JSONException|GetloadQuery2Listener|onComplete): " + e.getMessage());
						}
					}
					WallFacebookMain4Fragment.this.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mFacebookHolder.pbLoadingWall.setVisibility(View.GONE);
						}
					});
					mFacebookHolder.listStream.postDelayed(new Runnable() { public void run() {
						if (WallFacebookMain4Fragment.this.getActivity() == null) return;
						mFacebookHolder.listStream.onRefreshComplete();
					}}, 1000);
				} catch(Exception e) {
					LogUtil.LogI(TAG, "(Exception|GetloadQuery2Listener|onComplete): " + e.getMessage());
				}
			}
			// Releases the loading claim for the current wall, whether or not the response could
			// be used.
			gLoading = false;
		}
		@Override
		public void onFailure(Throwable error, String content) { 
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}
	/*---------------------------------------------------------------------------WallAdapter*/
	private class WallAdapter extends BaseAdapter {
		/**
		 * The adapter keeps the list reference it was built with; when gQueryStreams is replaced
		 * by a new list, a new adapter is needed, which setLayoutByStream creates.
		 */
		private ArrayList<QueryStream> data;
		public WallAdapter (ArrayList<QueryStream> d){
			data=d;
		}
		/**
		 * A null list or failed size read counts as zero rows.
		 */
		public int getCount() 
		{ 
			int data_size = 0;
			try {
				data_size = data.size();
			} catch (Exception e) {}
			return data_size; 
		}
		public QueryStream getItem(int position) { 
			QueryStream result = null;
			try {
				result = data.get(position);
			} catch (Exception e) {}
			return result;
		}
        /**
         * Row position doubles as the id, so ids change whenever rows are inserted or removed.
         */
        public long getItemId(int position) { return position; }

	/*
	 * Builds and binds each row of the Facebook-style wall: the post-async state,
	 * text, attachments and the like, comment and share tools.
	 */
	
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Binds one row: either the pending-post panel or a full post with text, photos,
			// attachment and the like, comment and share tools.
			QueryStream s = data.get(pos);
			View v = convertView;
			
			// Rows are inflated once and their holder kept in the view tag. Recycled rows carry
			// the previous row's state, which is why each binding below sets visibility on both of
			// its branches.
			if(convertView == null || v.getTag() == null) {
				LayoutInflater inflater = getActivity().//
						getLayoutInflater();
				v = inflater.inflate(R.layout.bz_wall_facebook3_row,//
						parent, false);
				
				ViewHolderWallFacebookRow h = new ViewHolderWallFacebookRow();
				
				//main
				h.layoutRootWall = (RelativeLayout) v.findViewById(R.id.layoutRootWall);
				h.imgProfile = (ImageView) v.findViewById(R.id.imgProfile);//
				h.imgMenu = (ImageView) v.findViewById(R.id.imgMenu);//
				h.tvDisplayName = (TextView) v.findViewById(R.id.tvDisplayName);//
				h.tvCreateTime = (TextView) v.findViewById(R.id.tvCreateTime);//
				h.tvHeader = (TextView) v.findViewById(R.id.tvHeader);//
				h.tvDescription = (TextView) v.findViewById(R.id.tvDescription);//
				h.layoutSeeMore =  (RelativeLayout) v.findViewById(R.id.layoutSeeMore);//
				h.layoutEmoticon =  (RelativeLayout) v.findViewById(R.id.layoutEmoticon);//
				h.progressBarLoadingEmoticon = (ProgressBar) v.findViewById(R.id.progressBarLoadingEmoticon);
				h.imgEmoticon = (ImageView) v.findViewById(R.id.imgEmoticon);
				
				//attach
				h.layoutAttach =  (RelativeLayout) v.findViewById(R.id.layoutAttach);//
				h.imgAttachment = (ImageView) v.findViewById(R.id.imgAttachment);//
				h.tvAttachmentHeader= (TextView) v.findViewById(R.id.tvAttachmentHeader);
				h.tvAttachmentDesc= (TextView) v.findViewById(R.id.tvAttachmentDesc);
				h.layoutPhoto = (RelativeLayout) v.findViewById(R.id.layoutPhoto);//
				
				//tools
				h.layoutTool = (LinearLayout) v.findViewById(R.id.layoutTool);//
				h.tvToolLike= (TextView) v.findViewById(R.id.tvToolLike);//
				h.tvToolComment= (TextView) v.findViewById(R.id.tvToolComment);//
				h.tvToolShare= (TextView) v.findViewById(R.id.tvToolShare);//
				h.iconToolLike = (ImageView) v.findViewById(R.id.iconToolLike);
				h.tvToolLikeNumber = (TextView) v.findViewById(R.id.tvToolLikeNumber);//
				h.iconToolComment = (ImageView) v.findViewById(R.id.iconToolComment);
				h.tvToolCommentNumber = (TextView) v.findViewById(R.id.tvToolCommentNumber);//
				h.tvSeeMore = (TextView) v.findViewById(R.id.tvSeeMore);
				h.iconToolShare = (ImageView) v.findViewById(R.id.iconToolShare);
				h.layoutToolLike = (LinearLayout) v.findViewById(R.id.layoutToolLike);//
				h.imgDot1 = (ImageView) v.findViewById(R.id.imgDot1);//
				h.progressBarToolLike = (ProgressBar) v.findViewById(R.id.progressBarToolLike);
				h.progressIconToolLike = (ProgressBar) v.findViewById(R.id.progressIconToolLike);
				// The icon spinner starts hidden; actionLike shows it while a like request runs.
				h.progressIconToolLike.setVisibility(View.GONE);
				h.layoutToolComment = (LinearLayout) v.findViewById(R.id.layoutToolComment);//
				h.imgDot2 = (ImageView) v.findViewById(R.id.imgDot2);//
				h.layoutToolShare= (LinearLayout) v.findViewById(R.id.layoutToolShare);//
				h.layoutIconToolLike= (RelativeLayout) v.findViewById(R.id.layoutIconToolLike);//
				h.layoutIconToolComment= (RelativeLayout) v.findViewById(R.id.layoutIconToolComment);//
				
				h.layoutRootPostAsync  = (RelativeLayout) v.findViewById(R.id.layoutRootPostAsync);
				h.pbPostAsync = (ProgressBar) v.findViewById(R.id.pbPostAsync);
				h.imgPostAsync = (ImageView) v.findViewById(R.id.imgPostAsync);
				h.tvPostAsyncData = (TextView) v.findViewById(R.id.tvPostAsyncData);
				h.tvPostAsyncDesc = (TextView) v.findViewById(R.id.tvPostAsyncDesc);
				h.layoutButtonPostAsync = (LinearLayout) v.findViewById(R.id.layoutButtonPostAsync);
				h.btPostAsyncRetry = (Button) v.findViewById(R.id.btPostAsyncRetry);
				h.btPostAsyncCancel = (Button) v.findViewById(R.id.btPostAsyncCancel);
				
				h.layoutComment= (RelativeLayout) v.findViewById(R.id.layoutComment);//
				h.layoutCommentBorder= (LinearLayout) v.findViewById(R.id.layoutCommentBorder);//
				
				v.setTag(h);
			}
			
			ViewHolderWallFacebookRow holder = (ViewHolderWallFacebookRow) v.getTag();
			
			String profile_src;
			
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
			
			// post_async_status 0 is a normal post; 1 shows the spinner of a post still being
			// sent; any other value shows retry and cancel buttons.
			if(s.post_async_status != 0) {
				holder.layoutRootWall.setVisibility(View.GONE);
				holder.layoutRootPostAsync.setVisibility(View.VISIBLE);
				
				if(s.post_async_status == 1) {//1: loading
					holder.pbPostAsync.setVisibility(View.VISIBLE);
					holder.layoutButtonPostAsync.setVisibility(View.GONE);
				} else {
					holder.pbPostAsync.setVisibility(View.GONE);
					holder.layoutButtonPostAsync.setVisibility(View.VISIBLE);
				}
				
				profile_src = "https://graph.facebook.com/"+s.actor_id+"/picture?width=200&height=200";
				mImageFetcher.loadImage(profile_src,//
						holder.imgPostAsync, null,//
						R.drawable.bz_image_profile_fb_m, false);//
				
				// "@@@@" markers are removed from description and message, which are joined with
				// ":".
				holder.tvPostAsyncData.setText(s.description.trim().replace("@@@@", "")+":"+s.message.trim().replace("@@@@", ""));
				
				holder.tvPostAsyncDesc.setText(s.post_async_desc);
				final RelativeLayout layoutRootPostAsync_final = holder.layoutRootPostAsync;
				
				holder.btPostAsyncRetry.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry and cancel pass the post's async id as "file_fail" with a command
						// to the dialog activity, then hide the panel at once.
						Intent intent = new Intent(getActivity().getApplicationContext(), NotificationPostAsyncDialogBoxActivity.class);
						intent.putExtra("file_fail", s.post_async_id);
						intent.putExtra("command", "retry");
						startActivity(intent);
						
						layoutRootPostAsync_final.setVisibility(View.GONE);
					}
				});
				holder.btPostAsyncCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity().getBaseContext(), NotificationPostAsyncDialogBoxActivity.class);
						intent.putExtra("file_fail", s.post_async_id);
						intent.putExtra("command", "cancel");
						startActivity(intent);
						
						layoutRootPostAsync_final.setVisibility(View.GONE);
					}
				});
			} else {
				holder.layoutRootWall.setVisibility(View.VISIBLE);
				holder.layoutRootPostAsync.setVisibility(View.GONE);
				
				profile_src = "https://graph.facebook.com/"+s.actor_id+"/picture?width=200&height=200";
				mImageFetcher.loadImage(profile_src,//
						holder.imgProfile, null,//
						R.drawable.bz_image_profile_fb_m, false);//
				holder.imgProfile.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				// When the actor's name is empty the actor id is shown instead.
				if(!s.actor_name.equals("")) {
					holder.tvDisplayName.setText(s.actor_name);
				} else {
					holder.tvDisplayName.setText(s.actor_id);
				}
				
				// EVENT posts show the event's start and end time and use the event name as
				// header; others show the creation time and the description.
				if(s.layout_name.equals("EVENT")) {
					if(holder.tvCreateTime != null)
						holder.tvCreateTime.setText(s.getEventStartEndTimeHuman());
				} else {
					if(getActivity() != null) {
						if(holder.tvCreateTime != null)
							holder.tvCreateTime.setText(s.getCreateTimeHuman(getActivity().getApplicationContext()));
					}
				}
				
				if(!s.layout_name.equals("EVENT")) {
					if(!s.description.equals("")) {
						holder.tvHeader.setVisibility(View.VISIBLE);
						holder.tvHeader.setText(s.description);
					} else {
						holder.tvHeader.setVisibility(View.GONE);
						holder.tvHeader.setText("");
					}
				} else {
					if (!s.event_name.equals("")) {
						holder.tvHeader.setVisibility(View.VISIBLE);
						holder.tvHeader.setText(s.event_name);
					} else {
						holder.tvHeader.setVisibility(View.GONE);
						holder.tvHeader.setText("");
					}
				}
				
				if(s.isStatusValid()) {
					//Check is icon then show icon or text
					if(setMessageIcon(s.message, holder.progressBarLoadingEmoticon, holder.imgEmoticon)) {
						// A message that is a known sticker text shows the sticker image instead
						// of the text.
						holder.layoutEmoticon.setVisibility(View.VISIBLE);
						holder.layoutSeeMore.setVisibility(View.GONE);
						holder.tvDescription.setText("");
						holder.tvDescription.setVisibility(View.GONE);
					} else {
						holder.layoutEmoticon.setVisibility(View.GONE);
	
						//Check for text more than 150 characters
						s.text_show_all = s.message;
						// Example: a 200-character message shows its first 150 characters plus
						// "..." with See more; a message of 150 or fewer shows in full and is
						// marked as fully shown.
						if(s.message.length() > 150) {
							s.text_show_trim = s.message.substring(0, 150)+"...";
						} else {
							s.text_show_trim = s.message;
							s.is_text_show_all = true;
						}
						
						// The trail text is appended in both cases; links in the text are made
						// clickable.
						if(s.is_text_show_all)
						{
							holder.tvDescription.setAutoLinkMask(Linkify.ALL);
							holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
							holder.tvDescription.setText(s.text_show_all+s.text_show_trail);
							holder.layoutSeeMore.setVisibility(View.GONE);
						}else{
							holder.tvDescription.setAutoLinkMask(Linkify.ALL);
							holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
							holder.tvDescription.setText(s.text_show_trim+s.text_show_trail);
							holder.layoutSeeMore.setVisibility(View.VISIBLE);
						}
						
						holder.progressBarLoadingEmoticon.setVisibility(View.GONE);
						holder.layoutEmoticon.setVisibility(View.GONE);
						holder.tvDescription.setVisibility(View.VISIBLE);
					}
				} else {
					s.text_show_all = "";
					s.text_show_trim = "";
					holder.tvDescription.setText("");
					holder.tvDescription.setVisibility(View.GONE);
					holder.layoutSeeMore.setVisibility(View.GONE);
					holder.layoutEmoticon.setVisibility(View.GONE);
				}
				
				// See more marks the post as fully shown and redraws, so this row binds again with
				// the whole text.
				holder.layoutSeeMore.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String strMethodName = "doSeeMore";
						try
						{
							s.is_text_show_all = true;
							if(gWallAdapter != null)
								gWallAdapter.notifyDataSetChanged();
						}catch(Exception ex)
						{LogUtil.LogI(TAG,"(Exception|"+strMethodName+"):"+ex.getMessage());}
					}
				});
				// Photos are laid out by WallFacebookUtil into the row's photo area.
				WallFacebookUtil.InitialWallPhoto(s, holder.layoutPhoto, getActivity(), mImageFetcher);
	
				// The tag's type comes from the post and decides, on click, between the review
				// list (type 1) and the detail screen.
				final TagAttachment tagAttachment = new TagAttachment(s.buzzebees_type);
				
				// Attachment priority: first link, else first video, else attachment_href when the
				// post is not a PHOTO layout.
				if(s.media_links.size() > 0) {
					holder.layoutAttach.setVisibility(View.VISIBLE);
					tagAttachment.url = s.media_links.get(0).href;
					if(!s.attachment_image_src_buzzebees.equals("")) {
						mImageFetcher.loadImage(s.attachment_image_src_buzzebees, //
								holder.imgAttachment, null,//
								R.drawable.bz_pixel100, false);//
					} else {
						mImageFetcher.loadImage(s.media_links.get(0).src,//
								holder.imgAttachment, null,//
								R.drawable.bz_pixel100, false);//
					}
					
					holder.imgAttachment.setVisibility(View.VISIBLE);
					
					holder.tvAttachmentHeader.setText(s.getAttachmentHeaderLink());
					holder.tvAttachmentDesc.setText(s.getAttachmentDescription());
				} else if(s.media_videos.size() > 0) {
					holder.layoutAttach.setVisibility(View.VISIBLE);
					tagAttachment.url = s.media_videos.get(0).video_source_url;
					
					mImageFetcher.loadImage(s.media_videos.get(0).src,//
							holder.imgAttachment, null,//
							R.drawable.bz_pixel100, false);//
					
					holder.imgAttachment.setVisibility(View.VISIBLE);
					
	
					holder.tvAttachmentHeader.setText(s.getAttachmentHeaderVideo());
					holder.tvAttachmentDesc.setText(s.getAttachmentDescription());
				} else if(!s.attachment_href.equals("")) {
					if(!s.layout_name.equals("PHOTO")) {
						holder.layoutAttach.setVisibility(View.VISIBLE);
						tagAttachment.url = s.attachment_href;
						
						String image_url = "";
						// Campaign "og" URLs are rewritten to their picture endpoint:
						// "…/og/campaign/12" becomes "…/api/campaign/12/picture", and
						// "…/og/campaign/12?x=1" becomes "…/api/campaign/12/picture?x=1".
						if ((tagAttachment.url.indexOf("api.buzzebees.com/og/campaign/") >= 0) || (tagAttachment.url.indexOf(".cloudapp.net/og/campaign/") >= 0)
								|| (tagAttachment.url.indexOf("api.buzzebees.com/og/campaign_ads/") >= 0) || (tagAttachment.url.indexOf(".cloudapp.net/og/campaign_ads/") >= 0)){
							image_url = tagAttachment.url.replace("/og/", "/api/")+"/picture";
							//With a query string, the picture segment goes before the "?"
							if(tagAttachment.url.indexOf("?") > 0) {
								image_url = tagAttachment.url.replace("/og/", "/api/");
								image_url = image_url.replace("?", "/picture?");
							}
							
							mImageFetcher.loadImage(image_url,//
									holder.imgAttachment, null,//
									R.drawable.bz_pixel100, false);//
							
							holder.imgAttachment.setVisibility(View.VISIBLE);
						} else {
							holder.imgAttachment.setVisibility(View.GONE);
						}
						
						holder.tvAttachmentHeader.setText(s.getAttachmentHeader());
						holder.tvAttachmentDesc.setText(s.getAttachmentDescription());
					} else {
						holder.layoutAttach.setVisibility(View.GONE);
					}
				} else {
					holder.layoutAttach.setVisibility(View.GONE);
				}
	
				// The attachment area is hidden when both its texts end up empty, whichever branch
				// ran above.
				if(holder.tvAttachmentHeader.getText().equals("") && holder.tvAttachmentDesc.getText().equals(""))
					holder.layoutAttach.setVisibility(View.GONE);
				
				// Without a target URL the attachment gets no click handler.
				if(tagAttachment.url != null && !tagAttachment.url.equals("")) {
					holder.layoutAttach.setOnClickListener(//
							new OnClickListener() {
						@Override
						public void onClick(View v) {
							String strMethodName = "doGotoWebSiteByAttachment";
							try
							{
								String url = tagAttachment.url;
								String strCampaignID = "";								
								if((url.indexOf("api.buzzebees.com/og/campaign/") >= 0) || (url.indexOf(".cloudapp.net/og/campaign/") >= 0))
								{
									// The key is taken from the URL; Integer.valueOf throws on a
									// non-numeric key, which is caught and logged.
									strCampaignID = BBUtil.GetKeyFromUrl(url);
									if(tagAttachment.type == 1) {
										Intent intent = new Intent(getActivity().getApplicationContext(), MarketReviewList2Activity.class);
										intent.putExtra("campaignID", strCampaignID);
										startActivity(intent);	
									} else {
										Intent intent=new Intent(getActivity().getApplicationContext(), MarketPlaceDetail2Activity.class);
										intent.putExtra("campaign_id", Integer.valueOf(strCampaignID));
										startActivity(intent);
									}
								} else if((url.indexOf("api.buzzebees.com/og/campaign_ads/") >= 0) || (url.indexOf(".cloudapp.net/og/campaign_ads/") >= 0))
								{
									strCampaignID = BBUtil.GetKeyFromUrl(url);
									if(tagAttachment.type == 1) {
										Intent intent = new Intent(getActivity().getApplicationContext(), MarketReviewList2Activity.class);
										intent.putExtra("campaignID", strCampaignID);
										startActivity(intent);	
									} else {
										Intent intent=new Intent(getActivity().getApplicationContext(), CampaignDetailAdActivity.class);
										intent.putExtra("campaign_id", Integer.valueOf(strCampaignID));
										startActivity(intent);
									}
								}
								else if((url.indexOf("api.buzzebees.com/og/badge/") >= 0) || (url.indexOf(".cloudapp.net/og/badge/") >= 0))
									BBUtil.GetKeyFromUrl(url);
								else if((url.indexOf("api.buzzebees.com/og/location/") >= 0) || (url.indexOf(".cloudapp.net/og/location/") >= 0))
									BBUtil.GetKeyFromUrl(url);
								else {
									// URLs that match none of the patterns open in the browser.
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									startActivity(browserIntent);
								}
							}catch(Exception ex)
							{LogUtil.LogI(TAG,"(Exception|"+strMethodName+"):"+ex.getMessage());}				
						}
					});
				}
	
				//Start Code for tagLike===================================================================
				
				holder.tvToolLikeNumber.setText(BBUtil.formatK(s.likes_count) + " "+getString(R.string.facebook_lable_like));
				// Three like states: cannot like hides the like tools; not liked shows the plain
				// icon and the "like" label; liked shows the filled icon and the "unlike" label.
				if(s.likes_can_like)
				{
					if(!s.likes_user_likes)
					{
						holder.iconToolLike.setVisibility(View.VISIBLE);
						holder.tvToolLikeNumber.setVisibility(View.VISIBLE);
						holder.layoutToolLike.setVisibility(View.VISIBLE);
						if(getActivity() != null)
							BBUtil.setImageResource(holder.iconToolLike, R.drawable.bz_detail_like, getActivity().getApplicationContext());
						holder.tvToolLike.setText(getString(R.string.facebook_lable_like));
					} else {
						holder.iconToolLike.setVisibility(View.VISIBLE);
						holder.tvToolLikeNumber.setVisibility(View.VISIBLE);						
						holder.layoutToolLike.setVisibility(View.VISIBLE);
						if(getActivity() != null)
							BBUtil.setImageResource(holder.iconToolLike, R.drawable.bz_detail_liked, getActivity().getApplicationContext());
						holder.tvToolLike.setText(getString(R.string.facebook_lable_unlike));
					}
				} else {
					holder.iconToolLike.setVisibility(View.GONE);
					holder.tvToolLikeNumber.setVisibility(View.GONE);					
					holder.layoutToolLike.setVisibility(View.GONE);
				}
				
				// Bundles the post with this row's like views so the broadcast receiver can update
				// them after the service replies.
				final TagLike tagLike = new TagLike();

				tagLike.queryStream = s;
				tagLike.layoutLike = holder.layoutToolLike;
				tagLike.pbImgLike = holder.progressBarToolLike;
				tagLike.pbImgLike2 = holder.progressIconToolLike;
				tagLike.imgLike = holder.iconToolLike;
				tagLike.tvLike = holder.tvToolLikeNumber;
				tagLike.tvToolLike = holder.tvToolLike;
				tagLike.iconToolLike = holder.iconToolLike;
				tagLike.tvToolLikeNumber = holder.tvToolLikeNumber;
			
				// The like text and the like icon area both start the same toggle.
				holder.layoutToolLike.setOnClickListener(//
						new OnClickListener() {
							public void onClick(View v) {
								doLike(tagLike);
							}
				});
				
				holder.layoutIconToolLike.setOnClickListener(//
						new OnClickListener() {
							public void onClick(View v) {
								doLike(tagLike);
							}
				});
				//End Code for tagLike===================================================================
				
				//Start Code for Comment===================================================================
				if(s.comments_can_post)
				{
					holder.layoutToolComment.setVisibility(View.VISIBLE);
					holder.layoutIconToolComment.setVisibility(View.VISIBLE);
					
					holder.tvToolCommentNumber.setText(BBUtil.formatK(s.comments_count) + " "+getString(R.string.facebook_lable_comment));
					holder.layoutToolComment.setOnClickListener(//
							new OnClickListener() {
								public void onClick(View v) {
									String strMethodName = "doComment";
									try
									{
										// With no comments loaded but a positive count, the
										// next-page URL is set so the comment dialog fetches the
										// comments itself.
										if((s.comments.size() == 0) & s.comments_count > 0) {
											s.comments_url_nav.url_next = "https://graph.facebook.com/"+s.post_id
													+"/comments?fields=id,from,message,can_remove,created_time,like_count,user_likes,attachment"
													+"&access_token="+LibUserLogin.GetTokenFacebook(getActivity());
										}
										DialogComment.showDialogComment(
												s.post_id, 
												s.actor_id,
												s.comments,
												s.comments_url_nav,
												mImageFetcher,
												mHandler,
												getActivity());
									}catch(Exception ex)
									{LogUtil.LogI(TAG,"(Exception|"+strMethodName+"):"+ex.getMessage());}
								}
							});
					holder.layoutIconToolComment.setOnClickListener(//
							new OnClickListener() {
								public void onClick(View v) {
									String strMethodName = "doComment";
									try
									{
										if((s.comments.size() == 0) & s.comments_count > 0) {
											s.comments_url_nav.url_next = "https://graph.facebook.com/"+s.post_id
													+"/comments?fields=id,from,message,can_remove,created_time,like_count,user_likes,attachment"
													+"&access_token="+LibUserLogin.GetTokenFacebook(getActivity());
										}
										DialogComment.showDialogComment(
												s.post_id, 
												s.actor_id,
												s.comments,
												s.comments_url_nav,
												mImageFetcher,
												mHandler,
												getActivity());
									}catch(Exception ex)
									{LogUtil.LogI(TAG,"(Exception|"+strMethodName+"):"+ex.getMessage());}
								}
							});
				} else {
					holder.layoutToolComment.setVisibility(View.GONE);
					holder.layoutIconToolComment.setVisibility(View.GONE);
				}
				//End Code for Comment===================================================================

				//Start Code for Share===================================================================
				//Own posts cannot be shared
				boolean canShare = true;
				// The user's own posts cannot be shared; their share tool is made INVISIBLE so it
				// keeps its space.
				if(s.actor_id.equals(LibUserLogin.GetFacebookUID(getActivity().getApplicationContext()))) {
					canShare = false;
				}
				
				if(canShare) {
					holder.iconToolShare.setVisibility(View.VISIBLE);
					if(getActivity() != null)
						BBUtil.setImageResource(holder.iconToolShare, R.drawable.bz_detail_share, getActivity().getApplicationContext());
					holder.layoutToolShare.setVisibility(View.VISIBLE);
					
					holder.layoutToolShare.setOnClickListener(//
							new OnClickListener() {
								public void onClick(View v) {
									doShare(s);
								}
							});
				} else {
					holder.iconToolShare.setVisibility(View.VISIBLE);
					if(getActivity() != null)
						BBUtil.setImageResource(holder.iconToolShare, R.drawable.bz_detail_share, getActivity().getApplicationContext());
					holder.layoutToolShare.setVisibility(View.INVISIBLE);
				}
				holder.imgMenu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doMenu(v, s);
					}
				});
				// Separator dots: dot1 between like and comment, dot2 between comment and share,
				// and dot1 also when like and share are both visible.
				if(holder.layoutToolLike.getVisibility() == View.VISIBLE && holder.layoutToolComment.getVisibility() == View.VISIBLE) {
					holder.imgDot1.setVisibility(View.VISIBLE);
				} else {
					holder.imgDot1.setVisibility(View.GONE);
				}
				if(holder.layoutToolComment.getVisibility() == View.VISIBLE && holder.layoutToolShare.getVisibility() == View.VISIBLE) {
					holder.imgDot2.setVisibility(View.VISIBLE);
					holder.iconToolShare.setVisibility(View.VISIBLE);
				} else {
					holder.imgDot2.setVisibility(View.GONE);
					holder.iconToolShare.setVisibility(View.VISIBLE);
				}
				if(holder.layoutToolLike.getVisibility() == View.VISIBLE && holder.layoutToolShare.getVisibility() == View.VISIBLE) {
					holder.imgDot1.setVisibility(View.VISIBLE);
				}
				//End Code for Share===================================================================
			}
			return v;
			}

		private void doViewPhotoAlbumXXX(int position) {
		}

		private void doViewPhotoInstagramXXX(String photo_src) {
		}


		// Shows the sticker icon for the message if the message is a known sticker text
		public boolean setMessageIcon(String message, ProgressBar progressBarLoadingIcon, ImageView imgCommentIcon) {
			boolean existsIcon = false;
			// Looks the message up in the sticker map by exact text and shows the sticker picture
			// when it matches.
			Sticker sticker = StickerUtil.STICKERS_MAPPING(getActivity().getApplicationContext()).get(message);
			if (sticker != null) {
				if (message.equals(sticker.Text)) {
					progressBarLoadingIcon.setVisibility(View.VISIBLE);
					mImageFetcher.loadImage(sticker.PictureUrl, imgCommentIcon, progressBarLoadingIcon, R.drawable.t1_1, true);
					imgCommentIcon.setVisibility(View.VISIBLE);
					existsIcon = true;
				}
			}
			return existsIcon;
		}


		/**
		 * Cached row views, kept in the row's tag so recycling skips findViewById.
		 */
		private class ViewHolderWallFacebookRow {
			public ImageView imgProfile;
			public RelativeLayout layoutRootWall;
			public TextView tvDisplayName;
			public ImageView imgMenu;
			public TextView tvCreateTime;
			public TextView tvDescription;
			public TextView tvSeeMore;
			public RelativeLayout layoutSeeMore;
			public RelativeLayout layoutPhoto;
			public RelativeLayout layoutAttach;
			public TextView tvAttachmentDesc;
			public TextView tvAttachmentHeader;
			public ImageView imgAttachment;
			public TextView tvHeader;
			public TextView tvToolLike;
			public TextView tvToolLikeNumber;
			public TextView tvToolComment;
			public TextView tvToolCommentNumber;
			public TextView tvToolShare;
			public RelativeLayout layoutComment;
			public LinearLayout layoutCommentBorder;
			public LinearLayout layoutTool;
			public RelativeLayout layoutIconToolLike;
			public RelativeLayout layoutIconToolComment;
			public ProgressBar progressIconToolLike;
			public ImageView iconToolLike;
			public ImageView iconToolComment;
			public ImageView iconToolShare;
			public LinearLayout layoutToolLike;
			public ProgressBar progressBarToolLike;
			public LinearLayout layoutToolShare;
			public LinearLayout layoutToolComment;
			public RelativeLayout layoutRootPostAsync;
			public LinearLayout layoutButtonPostAsync;
			public Button btPostAsyncRetry;
			public Button btPostAsyncCancel;
			public ImageView imgPostAsync;
			public ProgressBar pbPostAsync;
			public TextView tvPostAsyncDesc;
			public TextView tvPostAsyncData;
			public ImageView imgDot1;
			public ImageView imgDot2;
			public RelativeLayout layoutEmoticon;
			public ImageView imgEmoticon;
			public ProgressBar progressBarLoadingEmoticon;
		}
	}
	/*------------------------------------------------------------------------------HttpResponse*/
	public class ProcessDeleteCommentListener extends AsyncHttpResponseHandler{
		private String gCommentID = "";
		public ProcessDeleteCommentListener(String id) { 
			gCommentID = id;
		}
		/**
		 * Dismisses the progress dialog and, on 200, removes the deleted comment from the loaded
		 * streams; other codes show an error toast.
		 */
		public void onSuccess(int response_code, String response_text) {
			LogUtil.LogI(TAG, "(ProcessDeleteCommentListener|onComplete)response={"+response_code+"}:"+response_text);
			if (WallFacebookMain4Fragment.this.getActivity() == null || WallFacebookMain4Fragment.this.getActivity().isFinishing()) { return; }
			if (gDialog != null) gDialog.dismiss();
			if (response_code == 200) {
				// In each stream only the first comment with the id is removed, since the inner
				// loop breaks; the outer loop goes on through every stream.
				for (int i = 0; i < gWallDataUtil.gQueryStreams.size(); i++) {
					for (int j = 0; j < gWallDataUtil.gQueryStreams.get(i).comments.size(); j++) {
						if (gWallDataUtil.gQueryStreams.get(i).comments.get(j).id.equals(gCommentID)) {
							gWallDataUtil.gQueryStreams.get(i).comments.remove(j);
							WallFacebookMain4Fragment.this.getActivity().runOnUiThread(new Runnable() {
								public void run() {
									if (gWallAdapter != null) gWallAdapter.notifyDataSetChanged();
								}
							});
							break;
						}
					}
				}
			} else {
				WallFacebookMain4Fragment.this.getActivity().runOnUiThread(new Runnable() { public void run() {
					Toast tst = Toast.makeText(WallFacebookMain4Fragment.this.getActivity().getBaseContext(), "Delete Comment Error!", Toast.LENGTH_SHORT);
					tst.setGravity(Gravity.CENTER, tst.getXOffset() / 2, tst.getYOffset() / 2);
					tst.show();
				}});
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}
	public class ProcessDeletePostListener extends AsyncHttpResponseHandler {
		private String gPostID = "";
		public ProcessDeletePostListener(String id) {
			gPostID = id;
		}
		/**
		 * On 200, deletes the post's photos that have their own id and removes the post's row;
		 * other codes still delete those photos and show an error toast.
		 */
		public void onSuccess(int response_code, String response_text) {
			LogUtil.LogI(TAG, "(ProcessDeleteCommentListener|onComplete)response={"+response_code+"}:"+response_text);
			if (WallFacebookMain4Fragment.this.getActivity() == null || WallFacebookMain4Fragment.this.getActivity().isFinishing()) { return; }
			if (response_code == 200) {
				//Delete photo on facebook wall
				boolean isDeletePhoto = false;
				// Photos whose id differs from the post id are deleted separately; each of their
				// listeners dismisses the progress dialog.
				if (LibConst.gCurrentPost.media_photos.size() > 0) {
					for (int i = 0; i < LibConst.gCurrentPost.media_photos.size(); i++) {
						String fbid = LibConst.gCurrentPost.media_photos.get(i).photo_fbid;
						if (!fbid.equals("") && !fbid.equals(LibConst.gCurrentPost.post_id)) {
							String url = "https://graph.facebook.com/" + fbid + "?access_token=" + LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
							isDeletePhoto = true;
							BuzzbeesRestClient.delete(url, new ProcessDeletePhotoListener());
						}	
					}
				}
				// With no photo delete started, the dialog is dismissed here.
				if (!isDeletePhoto) gDialog.dismiss();
				//Delete Post on list wall
				for (int i = 0; i < gWallDataUtil.gQueryStreams.size(); i++) {
					// Only the first row with the post id is removed.
					if (gWallDataUtil.gQueryStreams.get(i).post_id.equals(gPostID)) {
						gWallDataUtil.gQueryStreams.remove(i);
						WallFacebookMain4Fragment.this.getActivity().runOnUiThread(new Runnable() {
							public void run() {
								if (gWallAdapter != null) gWallAdapter.notifyDataSetChanged();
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
							String url = "https://graph.facebook.com/" + fbid + "?access_token=" + LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
							BuzzbeesRestClient.delete(url, new ProcessDeletePhotoListener());
						}
					}
				}
				gDialog.dismiss();
				WallFacebookMain4Fragment.this.getActivity().runOnUiThread(new Runnable() { public void run() {
					showToast("Delete Post Error!");
				}});
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}
	public class ProcessDeletePhotoListener extends AsyncHttpResponseHandler {
		public void onSuccess(int response_code, String response_text) {
			LogUtil.LogI("buzzebees.wall4", "(ProcessDeletePhotoListener|onComplete)response={"+response_code+"}:"+response_text);
			if(WallFacebookMain4Fragment.this.getActivity()==null||WallFacebookMain4Fragment.this.getActivity().isFinishing()) { return; }
			// Dismisses the shared progress dialog opened by the delete confirmation.
			if (gDialog != null) gDialog.dismiss();
		}
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}
	/*----------------------------------------------------------------------------------------REWARD*/
	public class SetDataToBuzzeBeesListener extends AsyncHttpResponseHandler {
		/** SetDataToBuzzeBeesListener constructor */
		public SetDataToBuzzeBeesListener() {}
		/**
		 * Reads the reply to a reported post: awards points, collects badges, stores the new rank,
		 * then reloads the wall.
		 */
		public void onSuccess(int response_code, String response_text) {
			LogUtil.LogI(TAG, "(SetDataToBuzzeBeesListener|onComplete)response={"+response_code+"}:"+response_text);
			if(WallFacebookMain4Fragment.this.getActivity()==null||WallFacebookMain4Fragment.this.getActivity().isFinishing()) { return; }
			if (response_code == 200) {
				mHandler.post(new Runnable() { public void run() {
					int points = 0;
					ArrayList<BadgeAlert> badgeAlerts = new ArrayList<BadgeAlert>();
					// Points, badges and rank each have their own try, so a missing part does not
					// stop the others; a reply that cannot be parsed at all returns without
					// refreshing.
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						//points-----------------------------------
						try {
							points = JsonUtil.getInt(jsonRoot.getJSONObject("buzzebees"), "points");
						} catch(Exception e) {
							LogUtil.LogI(TAG, "error|points := " + e.getMessage());
						}
						//badges-----------------------------------
						try {
							JSONArray json_badges = jsonRoot.getJSONObject("buzzebees").getJSONArray("badges");
							for (int i = 0; i < json_badges.length(); i++) {
								badgeAlerts.add(new BadgeAlert(json_badges.getJSONObject(i)));
							}
						} catch(Exception e) {
							LogUtil.LogI(TAG, "error|badges := " + e.getMessage());
						}
						//new rank---------------------------------
						try {
							JSONObject json_user_rank = jsonRoot.getJSONObject("buzzebees").getJSONObject("new_user_rank");
							if (LibConst.APP_CONTEXT != null) LibUserLogin.SetRank(LibConst.APP_CONTEXT, JsonUtil.getString(json_user_rank, "rank"));
						} catch(Exception e) {
							LogUtil.LogI(TAG, "error|new_user_rank := " + e.getMessage());
						}
						
					} catch(Exception e) {
						LogUtil.LogI(TAG, "error := " + e.getMessage());
						return;
					}
					try {
						// The points animation runs only for a positive award.
						if (points > 0) {
							AnimationPoint.showToastPointsGift(points, "", mHandler, getActivity());
						}
						if (badgeAlerts.size() > 0) {
							for (int i = 0; i < badgeAlerts.size(); i++) {
							}
						}
						// The wall is reloaded so the reported post shows up.
						doRefresh(null);
					} catch (Exception e) {}
				}});
			} else {
				LogUtil.LogI(TAG, "error : response_code := " + response_code + " response_text := " + response_text);
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}
}
