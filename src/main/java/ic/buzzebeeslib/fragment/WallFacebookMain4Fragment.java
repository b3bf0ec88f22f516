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

public class WallFacebookMain4Fragment extends Fragment {
	private String TAG = WallFacebookMain4Fragment.class.getName();

	// Image fetching
	private static final String IMAGE_CACHE_DIR = "cache_facebook";
	private ImageFetcher mImageFetcher;

	// Layout Holder
	private FacebookHolder mFacebookHolder;

	// params
	public static String coverImageSRC = "";
	private String paramUID = "sponsor";
	private String paramTYPE = "page";
	private boolean paramBlockFirstLoad = false;

	// layout wall
	private boolean gIsFirstLoad = true;
	private boolean gIsBlockPage = false;

	// Loading
	private boolean gLoading = false;

	private int gLoadQueryStepCount = 0;
	private boolean gIsHaveMoreData = true;

	private int gIntLoadingStep1A = 30;

	/**
	 * Each of these works out to 1 * 60 * 60 = 3600.
	 */
	private long gLongLoadingStep1DeductTime = (1 * 60 * 60L);
	private long gLongLoadingStep1DeductTimeMultiply = (1 * 60 * 60L);

	private boolean gFilterBuzzeBees = true;

	private long gInstanceWall = 0;

	private int RC_POST = 10;
	private int RC_COMMENT_MAIN = 20;
	private int RC_WHO_CLICK_LIKE_POST = 30;
	private int RC_WHO_CLICK_LIKE_COMMENT = 40;
	private int RC_POST_ONLY_STICKER = 50;
	private int RC_PERMISSIONS_POST = 22;
	private int RC_PERMISSIONS_WALL = 33;

	private int MENU_POST_DELETE = 10;
	private int MENU_COMMENT_DELETE = 20;
	private int MENU_SHARE = 30;
	private int MENU_SHOW_LIKE = 40;
	private int MENU_CANCEL = 50;

	// for Restore Instance State
	private Parcelable mListState = null;
	private int mListPosition = 0;
	private int mItemPosition = 0;

	private int mLastFirstVisibleItem = 0;
	private int mLastVisibleItemCount = 0;

	private Handler mHandler;

	// for Dialog
	private ProgressDialog gDialog;

    /**
     * Facebook Login Support
     * */
    private boolean gIsCheckPermissions = false;
    private static final List<String> PERMISSIONS_READ_BzBs = LibConst.Permissons_Wall_Read_List;
    private static final List<String> PERMISSIONS_PUBLISH_BzBs = LibConst.Permissons_Wall_Publish_List;
    private static final List<String> PERMISSIONS_LIKE_BzBs = LibConst.Permissons_Wall_Like_List;

    /**
     * These request codes (100 to 102) are kept apart from the RC_* codes 10 to 50, 22 and 33, so
     * results can be told apart.
     */
    private static final int RC_PERMISSIONS_READ_BzBs = 100;
    private static final int RC_PERMISSIONS_PUBLISH_BzBs = 101;
    private static final int RC_PERMISSIONS_LIKE_BzBs = 102;

	private UiLifecycleHelper uiHelper ;
	/**
	 * Every Facebook session state change goes to onSessionStateChange.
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

	public ArrayList<WallHistory> gWallHistory;

    private ArrayList<TagLike> gTagLikes = new ArrayList<TagLike>();

	private View mLeak;

	/**
	 * This is false after every onActivityCreated.
	 */
	public boolean IsBlockPage() {
		return gIsBlockPage;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "1. onAttach(Activity activity) {");
	}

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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG,
				"3. onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {");

		// Inflated with attachToRoot false; the fragment manager adds the view to the container.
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
		mFacebookHolder.layoutFilterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling the filter resets gIsHaveMoreData so paging can continue, then reloads
				// the stream from step 1.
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
				gIsHaveMoreData = true;
				LogUtil.LogI(TAG, "doFilter:" + gFilterBuzzeBees);
				loadQueryStep1(false, false, 30, 20, false);
			}

		});

		// Inflated with no parent because it is only added as a list footer later, when more data
		// remains.
		footerListView = getActivity().getLayoutInflater().inflate(
				R.layout.bz_wall_list_footer, null);

		// clear layout
		mFacebookHolder.layoutTabFBRoot.setVisibility(View.GONE);

		return mLeak;
	}

	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "4. onActivityCreated(final Bundle savedInstanceState) {");

		// mLeak is null once onDestroyView has run, and then nothing here touches the views.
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
			layoutButtonFacebook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing gIsFirstLoad keeps the loading layer from showing again after a
					// restore, because the flag is saved at onSaveInstanceState.
					gIsFirstLoad = false;
					layoutLoadFacebook.setVisibility(View.GONE);
					setLayoutByCatch(paramUID, true);
				}

			});

			// This layout consumes all touches over the content below
			layoutLoadFacebook.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes every touch so the content underneath cannot be used
					// while this layer is visible.
					return true;
				}
			});

			// Method loadCoverGraphByCache()
			loadCoverGraphByCache();

			// 1. Determine if a new instance
			if (savedInstanceState == null) {
				// yes is null because new instance
				LogUtil.LogI(TAG, "if (savedInstanceState == null) {");

				// The loading layer is shown only on the first load when paramBlockFirstLoad is
				// set; otherwise the wall loads at once.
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

				// On a rebuild nothing is loaded here; restoreInstanceState has already
				// repopulated the wall from the bundle.
				if (gIsFirstLoad && paramBlockFirstLoad) {
					layoutLoadFacebook.setVisibility(View.VISIBLE);
				} else {
					layoutLoadFacebook.setVisibility(View.GONE);
				}

			}

			// Block Page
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
        // The receiver is registered here and unregistered in onPause under the same null check.
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the two must stay paired.
        if(getActivity()!=null){
            getActivity().registerReceiver(receiver, new IntentFilter("ic.buzzebees.service.receiver"));
        }

		// This is paired with clearPostListener in onPause, so a listener is added on each resume
		// and cleared on each pause.
		PostEvents.addPostListener(new FBPostListener());
		// Image tasks are allowed on resume. In onPause they are told to exit early and the cache
		// is flushed; the cache is closed only in onDestroy.
		mImageFetcher.setExitTasksEarly(false);
		AppEventsLogger.activateApp(getActivity().getApplicationContext(), "YOUR_FACEBOOK_APP_ID");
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
        if(getActivity()!=null){
            OnDestroyView.unbindReferences(this, R.id.layout_main);
        }
        // Clearing mLeak lets onActivityCreated skip the view setup until onCreateView runs again.
        mLeak = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "10. onDestroy() {");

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

		// Save state of elements that will be loss
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		savedInstanceState.putBoolean("gIsFirstLoad", gIsFirstLoad);
		savedInstanceState.putSerializable("gQueryProfile",
				gWallDataUtil.gQueryProfile);
		savedInstanceState.putSerializable("gQueryStreams",
				gWallDataUtil.gQueryStreams);
		savedInstanceState.putBoolean("gIsHaveMoreData", gIsHaveMoreData);
		savedInstanceState.putSerializable("gWallHistory", gWallHistory);

		// The static LibConst values are saved too, so paging can resume from the same point after
		// the process is recreated.
		savedInstanceState.putLong("wall_last_created_time",
				LibConst.wall_last_created_time);

		savedInstanceState.putBoolean("gFilterBuzzeBees", gFilterBuzzeBees);
		savedInstanceState.putString("gUrlNextGraph", LibConst.gUrlNextGraph);

		// listView
		try {
			// A failure here skips only the list position; everything saved above is kept.
			mListState = mFacebookHolder.listStream.onSaveInstanceState();
			savedInstanceState.putParcelable("listState", mListState);

			mListPosition = mFacebookHolder.listStream.getFirstVisiblePosition();
			savedInstanceState.putInt("listPosition", mListPosition);

			View v = mFacebookHolder.listStream.getChildAt(0);
			// This is the top offset of the first visible child, 0 when the list has no children.
			// Together with listPosition it restores the exact scroll, e.g. position 5 with top
			// -40 means item 5 is scrolled 40 px above the edge.
			mItemPosition = (v == null) ? 0 : v.getTop();
			savedInstanceState.putInt("itemPosition", mItemPosition);
		} catch (Exception ex) {

		}

	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		Log.d(TAG, "B. restoreInstanceState(Bundle savedInstanceState) {");
		if (savedInstanceState != null) {
			Log.d(TAG, "  savedInstanceState != null");
		} else {
			Log.d(TAG, "  savedInstanceState == null");
		}
		// Only a bundle carrying the marker key written in onSaveInstanceState is restored; any
		// other bundle leaves the state untouched.
		if (savedInstanceState.containsKey("onSaveInstanceState")) {
			gIsFirstLoad = savedInstanceState.getBoolean("gIsFirstLoad");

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
			setLayoutByStream(true, true);
			try {
				// The footer is added only when none exists and more data remains, so restores
				// never stack a second footer.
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

                // The loop runs backwards because matching entries are removed by index inside it.
                // A forward loop would skip the entry after each removed one. Every entry whose
                // post id matches is handled, so duplicates for one post all get updated.
                for(int i =  gTagLikes.size()-1; i >= 0; i--){
                    final TagLike objTagLike = gTagLikes.get(i);
                    // Broadcasts that arrive with no activity attached are ignored, and their
                    // entries stay in gTagLikes.
                    if(objTagLike.queryStream.post_id.equals(id) && getActivity() != null){

                        if(resultCode == Activity.RESULT_OK){
                            if(content.toLowerCase().equals("stream")){
                                // The view update is posted to the UI thread and runs after the
                                // loop has already removed the entry. That is why objTagLike is
                                // captured as a final local instead of being read from the list
                                // again.
                                getActivity().runOnUiThread(new Runnable(){

                                    @Override
                                    public void run() {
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

                                        // An unlike can arrive when the count is already 0, so the
                                        // count is clamped to keep it from going negative.
                                        if(objTagLike.queryStream.likes_count<0){
                                            objTagLike.queryStream.likes_count = 0;
                                        }
                                        objTagLike.tvLike.setText(new StringBuilder(String.valueOf(BBUtil.formatK(objTagLike.queryStream.likes_count))).append(" ")
                                                .append(getString(R.string.facebook_lable_like)).toString());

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

                                        // On failure the icon goes back to the state it had before
                                        // the attempt: a failed like shows the plain icon, a
                                        // failed unlike shows the liked one. The count and
                                        // likes_user_likes are left unchanged.
                                        if(action.toLowerCase().equals("like")){
                                            BBUtil.setImageResource(objTagLike.imgLike, R.drawable.bz_detail_like, getActivity().getApplicationContext());
                                        }else{
                                            BBUtil.setImageResource(objTagLike.imgLike, R.drawable.bz_detail_liked, getActivity().getApplicationContext());
                                        }
                                    }

                                });
                            }
                        }

                        // The entry is removed as soon as its post id matches and an activity is
                        // attached, whether the result was OK or not and whether the content was
                        // "stream" or not. Each tag is answered by one broadcast only.
                        gTagLikes.remove(i);
                    }
                }

            }

        }
    };
}
