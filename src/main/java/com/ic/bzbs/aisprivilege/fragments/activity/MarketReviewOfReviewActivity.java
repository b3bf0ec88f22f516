/*
 * Shows one market review with its comments and lets the user page back to older comments, post a
 * new comment, like or unlike entries and delete their own. The parent review comes in as a
 * serialized extra or is fetched by buzz key first, because initialLayout and addHeaderAndFooter
 * read paramMarketReview. Comments are fetched over REST into gMarketReviews, a list the adapter
 * holds by reference. Each async listener does its UI work through runOnUiThread and sends
 * failures to its own onSuccess with code -500. Login and post events arrive through listeners
 * added in onResume and cleared in onPause, and Back returns the updated review as the result once
 * a comment was posted.
 */
package com.ic.bzbs.aisprivilege.fragments.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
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
import com.facebook.android.PostEvents;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.PostData;
import com.ic.bzbs.aisprivilege.activity.AuthLoginActivity;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.MarketReviewLikeListActivity;
import com.ic.bzbs.aisprivilege.activity.PhotoViewerActivity;
import com.ic.bzbs.aisprivilege.bean.BadgeAlert;
import com.ic.bzbs.aisprivilege.bean.MarketReview;
import com.ic.bzbs.aisprivilege.bean.Sticker;
import com.ic.bzbs.aisprivilege.bean.TagLikeMarketReview;
import ic.buzzebeeslib.control.RelativeLayoutButton;
import com.ic.bzbs.aisprivilege.helper.LocalFileHelper;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.ConnectionDetector;
import com.ic.bzbs.aisprivilege.util.JsonUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import com.ic.bzbs.aisprivilege.util.PhoneManagerUtil;
import com.ic.bzbs.aisprivilege.util.StickerUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters: onCreate builds or fetches the parent review, onResume re-adds event
 * listeners and reapplies the scroll position, onPause clears listeners and flushes images, and
 * onSaveInstanceState stores the review, the changed flag and the scroll values that
 * restoreInstanceState reads back.
 */
public class MarketReviewOfReviewActivity extends FragmentActivity {

	// PRIVATE VARIABLE
	private String TAG = MarketReviewOfReviewActivity.class.getName();

	/**
	 * Subdirectory name given to ImageCacheParams; profile, photo and sticker images loaded here
	 * are cached under it.
	 */
	private static final String IMAGE_CACHE_DIR = "cache_review";
	private ConnectionDetector cd;

	private RelativeLayout gLayoutRootPrevious;
	private ImageView gIvLoadingPrevious;
	private ProgressBar gPbLoadingPrevious;
	private TextView gTvPreviousReview;

	/**
	 * The adapter holds this same list, so appending or inserting here and then calling
	 * notifyDataSetChanged updates the rows. A refresh assigns a new ArrayList, so
	 * setLayoutByReview must then wrap it in a new adapter. Older pages are inserted at the front,
	 * and the RowKey at index 0 is the paging cursor.
	 */
	private ArrayList<MarketReview> gMarketReviews = new ArrayList<MarketReview>();
	private MarketReviewOfReviewAdapter gAdapter;
	private Handler gHandler;
	private TextView gTxtPostComment;
	private Button gBtnPostComment;
	private Typeface gFontDefault;
	private ProgressDialog gDialog;
	private UiLifecycleHelper uiHelper;
	/**
	 * Set from whether the last successful fetch parsed at least one comment; it decides whether
	 * the previous-comments row stays visible. A non-200 reply leaves it as it was.
	 */
	private boolean gIsHaveMoreData;
	private boolean gIsLoadFromPost = false;
	/**
	 * Becomes true after a comment is posted successfully and is kept across recreation. While it
	 * is set, Back returns the updated parent review as the result instead of the default back
	 * handling.
	 */
	private boolean gIsChanged = false;

	/**
	 * Request code for Facebook permission requests; onActivityResult matches it to ask again for
	 * any permission still missing.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	private static final List<String> PERMISSIONS_READ_AIS = AppSetting.Permissons_AIS_Read_List;
	private static final List<String> PERMISSIONS_PUBLISH_AIS = AppSetting.Permissons_AIS_Publish_List;
	/**
	 * Tracks whether the activity is between onResume and onPause, so onSessionStateChange acts
	 * only while the page is in front.
	 */
	private boolean isResumed = false;
	private int gENUM_PAGE_MODE_MARKETPLACE_REVIEW = 0;
	/**
	 * Receives Facebook session changes through UiLifecycleHelper and forwards them to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * ImageFetcher image
	 */
	private ImageFetcher mImageFetcher;
	/**
	 * Screen size in pixels, read once in onCreate to choose the image decode size.
	 */
	private int gScreenWidth;
	private int gScreenHeight;

	// LAYOUT
	private TextView gTvPageHeader;
	private ProgressBar gPbLoadingReview;
	private ListView gListMarketReview;
	private View footerListView;
	private View header_no_review_ListView;

	/**
	 * Scroll position cache: the ListView state plus the first visible position and its pixel
	 * offset from the top. The scroll listener refreshes it, onSaveInstanceState stores it, and
	 * onResume and the load-more handler put it back.
	 */
	private Parcelable mListState = null;
	private int mListPosition = 0;
	private int mItemPosition = 0;
	/**
	 * Guards loadReviewOfReview against overlapping requests. It is cleared only in
	 * GetReviewOfReviewRequestListener.onSuccess, which failures also reach.
	 */
	private boolean gLoading;
	/**
	 * Item ids and orders for the row context menu; onContextItemSelected matches items by their
	 * title text, not by these ids.
	 */
	private int MENU_SHOW_LIKE = 10, MENU_REVIEW_DELETE = 20, MENU_CANCEL = 30;
	/**
	 * Review the context menu acts on; set from the tapped row just before the menu opens.
	 */
	private MarketReview gCurrentReview;

	/**
	 * Parent review whose comments are listed. It comes from the "MarketReview" extra, the saved
	 * bundle or the buzz-key fetch. It must be set before initialLayout, because the header row
	 * and every request URL read it.
	 */
	private MarketReview paramMarketReview;
	/**
	 * Comment count in the parent header row; raised locally after each successful post.
	 */
	private TextView gTvCommentCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			Log.i(TAG, "public void onCreate(Bundle savedInstanceState != null) {");
		} else {
			Log.i(TAG, "public void onCreate(Bundle savedInstanceState == null) {");
		}

		// Must come before setContentView, since a window feature cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.market_review_of_review_list);

		cd = new ConnectionDetector(getApplicationContext());
		// START Facebook
		uiHelper = new UiLifecycleHelper(this, callback);
		// The helper must see onCreate and each later lifecycle call (resume, pause, destroy,
		// save, activity result) to keep the Facebook session in step with the activity.
		uiHelper.onCreate(savedInstanceState);
		// END Facebook

		gHandler = new Handler();
		// Default typeface shared by the header, the rows and the reply box; loaded once here
		// because addHeaderAndFooter and getView apply it to many views.
		gFontDefault = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);

		// Lets the in-memory image cache use a quarter of the memory budget the cache library
		// computes.
		cacheParams.setMemCacheSizePercent(0.25f);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		gScreenHeight = metrics.heightPixels;
		gScreenWidth = metrics.widthPixels;
		// The decode size is half the longer screen side: on a 1080 by 1920 screen, 1920 / 2 = 960
		// pixels.
		int longest = (gScreenHeight > gScreenWidth ? gScreenHeight : gScreenWidth) / 2;
		mImageFetcher = new ImageFetcher(getApplicationContext(), longest);
		// Placeholder drawable shown in each image view until its image is loaded.
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		// Two entry paths: the caller passes a full review, or only a buzz key under "BuzzKey".
		paramMarketReview = (MarketReview) getIntent().getSerializableExtra("MarketReview");

		// Without a review object nothing can be laid out, so the review is fetched by key and
		// GetReviewByBuzzKeyListener runs initialLayout and the first comment load when the reply
		// arrives. No saved state is restored on this path.
		if (paramMarketReview == null) {
			String paramBuzzKey = getIntent().getStringExtra("BuzzKey");
			loadReviewByBuzzKey(paramBuzzKey);
		} else {
			initialLayout();
			// A fresh start reads the cached comments and then fetches; a recreation restores the
			// saved review, changed flag and scroll values and then fetches.
			if (savedInstanceState == null) {
				setLayoutByCatch();
			} else {
				restoreInstanceState(savedInstanceState);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSuper = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After a posted comment the result intent carries the parent review, whose
			// CommentCount was raised locally, under "review"; the activity finishes itself and
			// the key is reported handled.
			if (gIsChanged) {
				Uri uri = Uri.parse("content://someURI");
				Intent intent = new Intent(null, uri);

				intent.putExtra("review", paramMarketReview);

				setResult(Activity.RESULT_OK, intent);
				finish();

				isSuper = true;
			} else {
				isSuper = super.onKeyDown(keyCode, event);
			}
		} else {
			isSuper = super.onKeyDown(keyCode, event);
		}
		return isSuper;
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.i(TAG, "public void onStart() {");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "public void onResume() {");

		// START Facebook
		uiHelper.onResume();
		isResumed = true;
		// END Facebook

		mImageFetcher.setExitTasksEarly(false);

		// Listeners are added on every resume and cleared in onPause, so only a resumed instance
		// reacts to login and post events.
		AuthBzbsEvents.addAuthListener(new MarketReviewOfReviewActivity.BuzzebeesAuthListener());
		PostEvents.addPostListener(new FBPostListener());

		// Reapplies the last scroll position. Any failure, such as gListMarketReview still being
		// null on the buzz-key path, is swallowed.
		try {
			if (mListState != null) {
				gListMarketReview.onRestoreInstanceState(mListState);
			}
			gListMarketReview.setSelectionFromTop(mListPosition, mItemPosition);
		} catch (Exception ex) {
		}

		// Facebook Analytics
		Context context = getApplicationContext().getApplicationContext();
		AppEventsLogger.activateApp(context, "YOUR_FACEBOOK_APP_ID");
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i(TAG, "public void onPause() {");

		// START Facebook
		uiHelper.onPause();
		isResumed = false;
		// END Facebook

		mImageFetcher.setExitTasksEarly(true);
		// Writes pending image cache entries out so images loaded on this page survive the pause.
		mImageFetcher.flushCache();

		// Pairs with the registrations in onResume.
		PostEvents.clearPostListener();
		AuthBzbsEvents.clearAuthListener();
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.i(TAG, "public void onStop() {");
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		Log.i(TAG, "public void onRestart() {");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i(TAG, "public void onDestroy() {");

		PostEvents.removePostListener(new FBPostListener());
		BuzzbeesRestClient.cancelRequests(getApplicationContext(), true);

		AuthBzbsEvents.removeAuthListener(new BuzzebeesAuthListener());

		// START Facebook
		uiHelper.onDestroy();
		// END Facebook

		mImageFetcher.closeCache();
		OnDestroyView.unbindReferences(this, R.id.layout_main);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		Log.i(TAG, "public void onSaveInstanceState(Bundle savedInstanceState) {");

		// START Facebook
		uiHelper.onSaveInstanceState(savedInstanceState);
		// END Facebook

		savedInstanceState.putBoolean("onSaveInstanceState", true);

		// Save Input Argument
		savedInstanceState.putSerializable("paramMarketReview", paramMarketReview);

		// The "onSaveInstanceState" marker stored above is what lets restoreInstanceState
		// recognise a bundle written here.
		savedInstanceState.putBoolean("gIsChanged", gIsChanged);

		// Captures the same three scroll values the scroll listener keeps, so the first visible
		// row and its offset come back exactly. A list that is not built yet throws here and is
		// skipped.
		try {
			mListState = gListMarketReview.onSaveInstanceState();
			savedInstanceState.putParcelable("listState", mListState);
			mListPosition = gListMarketReview.getFirstVisiblePosition();
			savedInstanceState.putInt("listPosition", mListPosition);
			View v = gListMarketReview.getChildAt(0);
			// Pixel offset of the first visible child, negative when it is partly scrolled off the
			// top; 0 when no child is laid out.
			mItemPosition = (v == null) ? 0 : v.getTop();
			savedInstanceState.putInt("itemPosition", mItemPosition);
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

		String strLoginMode = UserLogin.GetTypeLoginMode(getApplicationContext());
		boolean IsSimeAis = PhoneManagerUtil.IsSimAIS(getApplicationContext());
		// Logout applies only when a login mode is stored and equals "1" and
		// PhoneManagerUtil.IsSimAIS passes; then a missing or closed Facebook session logs the
		// user out.
		if ((strLoginMode != null && strLoginMode.equals("") == false) && IsSimeAis && strLoginMode.equals(String.valueOf(1))) {
			Session session = Session.getActiveSession();
			if (session == null || !session.isOpened()) {
				UserLogin.Logout(this);
			}
		}

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Real restoration happens in onCreate through restoreInstanceState; this override only
		// logs.
		super.onRestoreInstanceState(savedInstanceState);

		Log.i(TAG, "public void onRestoreInstanceState(Bundle savedInstanceState) {");

	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "private void restoreInstanceState(Bundle savedInstanceState) {");

		// Only bundles written by onSaveInstanceState carry this key; any other bundle is ignored
		// and nothing is loaded.
		if (savedInstanceState.containsKey("onSaveInstanceState")) {
			// RESTORE Parameter
			paramMarketReview = (MarketReview) savedInstanceState.getSerializable("paramMarketReview");

			// The list layout is rebuilt from gMarketReviews as it stands and the first page is
			// fetched again; the scroll values read below are reapplied in onResume.
			gIsChanged = savedInstanceState.getBoolean("gIsChanged");

			// SET layout
			setLayoutByReview(false);
			loadReviewOfReview(false);

			try {
				mListState = savedInstanceState.getParcelable("listState");
				mListPosition = savedInstanceState.getInt("listPosition");
				mItemPosition = savedInstanceState.getInt("itemPosition");
			} catch (Exception ex) {
			}
		}

	}

	private void initialLayout() {
		// INITIALIZE
		gTvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
		TextView textView1 = (TextView) findViewById(R.idMarketReviewList.textView1);
		gPbLoadingReview = (ProgressBar) findViewById(R.idMarketReviewList.pbLoadingReview);
		gListMarketReview = (ListView) findViewById(R.idMarketReviewList.listMarketReview);

		// Pauses image loading during a fling so rows scroll without decode work, and records the
		// scroll position whenever comments are loaded.
		gListMarketReview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With an empty list the stored position is left alone, so a header-only list does
				// not overwrite a position still waiting to be restored.
				if (gMarketReviews.size() > 0) {
					mListState = gListMarketReview.onSaveInstanceState();
					mListPosition = gListMarketReview.getFirstVisiblePosition();
					View v = gListMarketReview.getChildAt(0);
					mItemPosition = (v == null) ? 0 : v.getTop();
				}
			}
		});
		// Runs after the list view is found and before any adapter is set, because it adds header
		// views; on older platforms headers cannot be added after setAdapter.
		addHeaderAndFooter();

		// If a font asset fails to load, the default fonts stay in place.
		try {
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
			Typeface tfFontDefault = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			gTvPageHeader.setTypeface(tf);
			textView1.setTypeface(tfFontDefault);
		} catch (Exception e) {

		}

		// The empty-list header and the loading footer are inflated once here; setLayoutByReview
		// and the post listeners later add, remove or hide these same views.
		header_no_review_ListView = (View) this.getLayoutInflater().inflate(R.layout.header_no_review, null);
		footerListView = (View) this.getLayoutInflater().inflate(R.layout.wall_list_footer, null);
	}

	private void addHeaderAndFooter() {
		// The parent review is the first list header, reusing the review-list row layout; its
		// views are bound once here, not through the adapter.
		View headerView = this.getLayoutInflater().inflate(R.layout.market_review_row, null);

		TextView tvTempForPhoto = (TextView) headerView.findViewById(R.idMarketReviewRow.tvTempForPhoto);
		ImageView imgProfile = (ImageView) headerView.findViewById(R.idMarketReviewRow.imgProfile);
		TextView tvDisplayName = (TextView) headerView.findViewById(R.idMarketReviewRow.tvDisplayName);
		RelativeLayout layoutPhoto = (RelativeLayout) headerView.findViewById(R.idMarketReviewRow.layoutPhoto);
		ImageView imgPhotoSmart = (ImageView) headerView.findViewById(R.idMarketReviewRow.imgPhotoSmart);
		RatingBar ratingBarPhoto = (RatingBar) headerView.findViewById(R.idMarketReviewRow.ratingBarPhoto);
		TextView tvLocationNamePhoto = (TextView) headerView.findViewById(R.idMarketReviewRow.tvLocationNamePhoto);
		TextView tvCreateTimePhoto = (TextView) headerView.findViewById(R.idMarketReviewRow.tvCreateTimePhoto);
		RatingBar ratingBarStatus = (RatingBar) headerView.findViewById(R.idMarketReviewRow.ratingBarStatus);
		RelativeLayout layoutCreateTime = (RelativeLayout) headerView.findViewById(R.idMarketReviewRow.layoutCreateTime);
		TextView tvCreateTime = (TextView) headerView.findViewById(R.idMarketReviewRow.tvCreateTime);
		TextView tvStatus = (TextView) headerView.findViewById(R.idMarketReviewRow.tvStatus);
		RelativeLayoutButton layoutSeeMore = (RelativeLayoutButton) headerView.findViewById(R.idMarketReviewRow.layoutSeeMore);

		RelativeLayout layoutLike = (RelativeLayout) headerView.findViewById(R.idMarketReviewRow.layoutLike);
		ProgressBar pbImgLike = (ProgressBar) headerView.findViewById(R.idMarketReviewRow.pbImgLike);
		ImageView imgLike = (ImageView) headerView.findViewById(R.idMarketReviewRow.imgLike);
		TextView tvLike = (TextView) headerView.findViewById(R.idMarketReviewRow.tvLike);
		ProgressBar progressBarLoadingIcon = (ProgressBar) headerView.findViewById(R.idMarketReviewRow.progressBarLoadingIcon);
		ImageView imgCommentIcon = (ImageView) headerView.findViewById(R.idMarketReviewRow.imgCommentIcon);

		gTvCommentCount = (TextView) headerView.findViewById(R.idMarketReviewRow.tvCommentCount);

		tvDisplayName.setTypeface(gFontDefault);
		tvLocationNamePhoto.setTypeface(gFontDefault);
		tvCreateTimePhoto.setTypeface(gFontDefault);
		tvCreateTime.setTypeface(gFontDefault);
		tvStatus.setTypeface(gFontDefault);
		tvLike.setTypeface(gFontDefault);
		gTvCommentCount.setTypeface(gFontDefault);

		// A non-empty ImageUrl selects the photo variant with place name and photo time; otherwise
		// the status variant with its own time row is shown.
		boolean isPhotoLayout = false;

		// For display photothumb
		if (!paramMarketReview.ImageUrl.equals("")) {
			isPhotoLayout = true;
		}

		// Check is has photo
		if (isPhotoLayout) {
			tvTempForPhoto.setVisibility(View.VISIBLE);
			layoutPhoto.setVisibility(View.VISIBLE);
			ratingBarPhoto.setVisibility(View.VISIBLE);
			ratingBarStatus.setVisibility(View.GONE);
			layoutCreateTime.setVisibility(View.GONE);
		} else {
			tvTempForPhoto.setVisibility(View.GONE);
			layoutPhoto.setVisibility(View.GONE);
			ratingBarPhoto.setVisibility(View.GONE);
			ratingBarStatus.setVisibility(View.VISIBLE);
			layoutCreateTime.setVisibility(View.VISIBLE);
		}

		// Both rating bars are hidden after the variant choice, so the ratings set below never
		// appear in the header.
		ratingBarPhoto.setVisibility(View.GONE);
		ratingBarStatus.setVisibility(View.GONE);
		// GetProfileImage gets a context only when a token is stored, otherwise null.
		if (UserLogin.GetTokenBuzzeBees(getApplicationContext()) != null) {
			mImageFetcher.loadImage(paramMarketReview.GetProfileImage(getApplicationContext()), imgProfile);
		} else {
			mImageFetcher.loadImage(paramMarketReview.GetProfileImage(null), imgProfile);
		}

		tvDisplayName.setText(paramMarketReview.Name);

		if (isPhotoLayout) {
			tvLocationNamePhoto.setText(paramMarketReview.PlaceName);

			mImageFetcher.loadImage(paramMarketReview.ImageUrl, imgPhotoSmart);

			ratingBarPhoto.setRating(0);
			if (paramMarketReview.Rating != null && paramMarketReview.equals("") == false && BBUtil.CTypeFloat(paramMarketReview.Rating) != 0) {
				ratingBarPhoto.setRating(BBUtil.CTypeFloat(paramMarketReview.Rating));
			}
			// Copied to a final local so the click listener captures the URL the header was bound
			// with.
			final String strImageUrl = paramMarketReview.ImageUrl;
			imgPhotoSmart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doViewPhotoSmart(strImageUrl);
				}

			});
		} else {
			imgPhotoSmart.setImageDrawable(null);

			ratingBarStatus.setRating(0);
			if (paramMarketReview.Rating != null && paramMarketReview.equals("") == false && BBUtil.CTypeFloat(paramMarketReview.Rating) != 0) {
				ratingBarStatus.setRating(BBUtil.CTypeFloat(paramMarketReview.Rating));
			}
		}

		if (isPhotoLayout) {
			// CreatedTime goes through BBUtil.CDateToTime into whichever time row the chosen
			// variant shows.
			tvCreateTimePhoto.setText(BBUtil.CDateToTime(paramMarketReview.CreatedTime, getApplicationContext()));
		} else {
			tvCreateTime.setText(BBUtil.CDateToTime(paramMarketReview.CreatedTime, getApplicationContext()));
		}

		// In the header the full message is always shown and See more stays hidden, whatever the
		// length; only adapter rows cut text at 100 characters.
		if (paramMarketReview.Message.equals("") == false) {
			paramMarketReview.text_show_all = paramMarketReview.Message;
			if (paramMarketReview.Message.length() > 100) {
				paramMarketReview.text_show_trim = paramMarketReview.Message;
				paramMarketReview.is_text_show_all = true;
			} else {
				paramMarketReview.text_show_trim = paramMarketReview.Message;
				paramMarketReview.is_text_show_all = true;
			}

			if (paramMarketReview.is_text_show_all) {
				tvStatus.setText(paramMarketReview.text_show_all);
				layoutSeeMore.setVisibility(View.INVISIBLE);
			} else {
				tvStatus.setText(paramMarketReview.text_show_trim);
				layoutSeeMore.setVisibility(View.VISIBLE);
			}
			tvStatus.setVisibility(View.VISIBLE);
		} else {
			// An empty message clears both text fields on the review and hides the status line.
			paramMarketReview.text_show_all = "";
			paramMarketReview.text_show_trim = "";
			tvStatus.setText("");
			tvStatus.setVisibility(View.GONE);
			layoutSeeMore.setVisibility(View.INVISIBLE);
		}

		gTvCommentCount.setText(BBUtil.formatK(paramMarketReview.CommentCount));

		tvLike.setText(BBUtil.formatK(paramMarketReview.Likes));
		// The like control stays enabled in both states; only the icon differs, icon_like_a when
		// liked and icon_like_b when not.
		if (paramMarketReview.IsLiked == false) {
			layoutLike.setEnabled(true);
			BBUtil.setImageResource(imgLike, R.drawable.icon_like_b, getApplicationContext());
		} else {
			layoutLike.setEnabled(true);
			BBUtil.setImageResource(imgLike, R.drawable.icon_like_a, getApplicationContext());
		}

		// Shows a sticker image when the review's Sticker text matches a known sticker.
		setMessageIcon(paramMarketReview.Sticker, progressBarLoadingIcon, imgCommentIcon);

		// The tag bundles the review with its like views, so doLike(View) can find them from the
		// tapped layout and ProcessActionLikeListener can update the same views.
		TagLikeMarketReview tagLike = new TagLikeMarketReview();
		tagLike.marketReview = paramMarketReview;
		tagLike.layoutLike = layoutLike;
		tagLike.pbImgLike = pbImgLike;
		tagLike.imgLike = imgLike;
		tagLike.tvLike = tvLike;
		layoutLike.setTag(tagLike);

		gListMarketReview.addHeaderView(headerView);

		// The first load asks for two comments, so the previous-comments row is added only when
		// the review has more than two; tapping it loads an older page.
		if (paramMarketReview.CommentCount > 2) {
			View headerViewPrevious = this.getLayoutInflater().inflate(R.layout.market_review_of_review_previous, null);
			gLayoutRootPrevious = (RelativeLayout) headerViewPrevious.findViewById(R.id.layoutRootPrevious);
			gIvLoadingPrevious = (ImageView) headerViewPrevious.findViewById(R.id.ivLoadingPrevious);
			gPbLoadingPrevious = (ProgressBar) headerViewPrevious.findViewById(R.id.pbLoadingPrevious);
			gTvPreviousReview = (TextView) headerViewPrevious.findViewById(R.id.tvPreviousReview);
			gTvPreviousReview.setTypeface(gFontDefault);
			gTvPreviousReview.setText(" " + getString(R.string.market_review_of_review_previous) + " ");
			gLayoutRootPrevious.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					loadReviewOfReview(true);
				}

			});
			gListMarketReview.addHeaderView(headerViewPrevious);
		}

		// The reply box is not a list footer: it is added to layoutReply in the activity layout,
		// so it stays put while the list scrolls.
		View footerViewReview = this.getLayoutInflater().inflate(R.layout.market_review_of_review_post, null);
		gTxtPostComment = (TextView) footerViewReview.findViewById(R.id.txtPostComment);
		gBtnPostComment = (Button) footerViewReview.findViewById(R.id.btnPostComment);
		gTxtPostComment.setTypeface(gFontDefault);
		gBtnPostComment.setTypeface(gFontDefault);
		gBtnPostComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (MarketReviewOfReviewActivity.this.cd.isConnectingToInternet()) {
					// only AIS SIM users may comment
					if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
						// Without redeem rights the reply button opens a progress dialog and
						// starts AuthLoginActivity with pageMode 1.
						// BuzzebeesAuthListener.onAuthSucceed with pageMode 1 then runs
						// doPostMarketReview, and onAuthEnd dismisses this dialog.
						if (UserLogin.GetCanRedeem(getApplicationContext()) == false) {
							// start login activity
							MarketReviewOfReviewActivity.this.gDialog = ProgressDialog.show(MarketReviewOfReviewActivity.this, "",
									getString(R.string.login_message_connecting_buzzebees_pleasewait), true, true);
							Intent i = new Intent(MarketReviewOfReviewActivity.this, AuthLoginActivity.class);
							i.putExtra("pageMode", 1);
							MarketReviewOfReviewActivity.this.startActivity(i);
						} else {
							// The comment goes to buzz/{BuzzKey}/comments as the trimmed "message"
							// form field.
							String url = AppSetting.API_URL_BUZZEBEES + "api/buzz/" + paramMarketReview.BuzzKey + "/comments?token="
									+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
							String message = gTxtPostComment.getText().toString().trim();

							RequestParams params = new RequestParams();
							params.put("message", message);
							// The input and button stay disabled until PostReviewOfReviewListener
							// enables them again, which keeps one post in flight at a time.
							gTxtPostComment.setEnabled(false);
							gBtnPostComment.setEnabled(false);
							// maskToken keeps the token value out of the log line.
							Log.i(TAG, "PostCommentURL=" + maskToken(url));
							Log.i(TAG, "message=" + message);
							BuzzbeesRestClient.post(url, params, new PostReviewOfReviewListener(message));

							// Hides the soft keyboard once the comment is sent.
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

						}

					} else {
						showToast(getString(R.string.dialog_serial_label_only_ais));
					}
				} else {
					showToast(getString(R.string.message_error_connection));
				}
			}
		});

		RelativeLayout layoutReply = (RelativeLayout) findViewById(R.id.layoutReply);
		layoutReply.addView(footerViewReview);
	}

	/**
	 * Resumes a post after login: the same request as the reply button, without the SIM check, and
	 * with the SIM-only toast when redeem rights are still missing.
	 */
	private void doPostMarketReview() {
		if (cd.isConnectingToInternet()) {
			if (UserLogin.GetCanRedeem(getApplicationContext()) == false) {
				showToast(getString(R.string.dialog_serial_label_only_ais));
			} else {
				String url = AppSetting.API_URL_BUZZEBEES + "api/buzz/" + paramMarketReview.BuzzKey + "/comments?token="
						+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
				String message = gTxtPostComment.getText().toString().trim();

				RequestParams params = new RequestParams();
				params.put("message", message);
				gTxtPostComment.setEnabled(false);
				gBtnPostComment.setEnabled(false);
				Log.i(TAG, "PostCommentURL=" + maskToken(url));
				Log.i(TAG, "message=" + message);
				BuzzbeesRestClient.post(url, params, new PostReviewOfReviewListener(message));
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}

	}

	/**
	 * Looks the text up in the sticker mapping and shows the sticker image only when an entry
	 * exists and its Text equals the text; otherwise both icon views are hidden. Returns whether
	 * an icon was shown. On a match the loading progress bar is left as it was.
	 */
	public boolean setMessageIcon(String message, ProgressBar progressBarLoadingIcon, ImageView imgReviewIcon) {
		boolean isHasIcon = false;
		Sticker sticker = (Sticker) StickerUtil.STICKERS_MAPPING().get(message);
		if (sticker != null) {
			if (message.equals(sticker.Text)) {
				mImageFetcher.loadImage(sticker.PictureUrl, imgReviewIcon);
				imgReviewIcon.setVisibility(View.VISIBLE);
				isHasIcon = true;
			} else {
				progressBarLoadingIcon.setVisibility(View.GONE);
				imgReviewIcon.setVisibility(View.GONE);
			}
		} else {
			progressBarLoadingIcon.setVisibility(View.GONE);
			imgReviewIcon.setVisibility(View.GONE);
		}
		return isHasIcon;
	}

	/**
	 * Opens the photo viewer with the URL under "image"; if the start fails, the error is only
	 * logged.
	 */
	private void doViewPhotoSmart(String photo_src) {
		try {
			Intent intent = new Intent(getBaseContext(), PhotoViewerActivity.class);
			intent.putExtra("image", photo_src);
			startActivity(intent);
		} catch (Exception e) {
			Log.i(TAG, "(Exception|doViewPhotoSmart):" + e.getMessage());
		}
	}

	/**
	 * Reloads the first page of comments; DeleteReviewListener also calls it, with a null view,
	 * after a delete.
	 */
	public void doRefresh(View v) {
		loadReviewOfReview(false);
	}

	/**
	 * Entry from a layout click: the tapped view's tag must be the TagLikeMarketReview set when
	 * the row was bound; any other tag is logged and ignored.
	 */
	public void doLike(View v) {
		try {
			TagLikeMarketReview tagLike = (TagLikeMarketReview) v.getTag();
			doLike(tagLike);
		} catch (Exception ex) {
			Log.i(TAG, "(Exception|doLike):" + ex.getMessage());
		}
	}

	/**
	 * The toggle runs 100 ms later on the UI thread through a view post; the review's current
	 * IsLiked picks like or unlike. ProcessActionLikeListener also calls this to retry a failed
	 * like.
	 */
	public void doLike(final TagLikeMarketReview tagLike) {
		tagLike.layoutLike.setEnabled(false);
		gTvPageHeader.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (tagLike.marketReview.IsLiked == false) {
					actionLike(true, tagLike);
				} else {
					actionLike(false, tagLike);
				}

			}
		}, 100);

	}

	/**
	 * Disables the control and shows a spinner while the request runs, and switches the icon
	 * before the reply arrives; ProcessActionLikeListener restores the views and puts the old icon
	 * back on failure.
	 */
	private void actionLike(boolean isLike, TagLikeMarketReview tagLike) {
		tagLike.layoutLike.setEnabled(false);
		tagLike.pbImgLike.setVisibility(View.VISIBLE);
		tagLike.imgLike.setVisibility(View.INVISIBLE);

		if (isLike) {
			BBUtil.setImageResource(tagLike.imgLike, R.drawable.icon_like_a, getApplicationContext());
		} else {
			BBUtil.setImageResource(tagLike.imgLike, R.drawable.icon_like_b, getApplicationContext());
		}

		// Liking posts to buzz/{BuzzKey}/like; unliking posts to the same path with method=delete
		// in the query rather than sending an HTTP DELETE.
		if (isLike) {
			String url = AppSetting.API_URL_BUZZEBEES + "api/buzz/" + tagLike.marketReview.BuzzKey + "/like?token="
					+ UserLogin.GetTokenBuzzeBees(getApplicationContext());

			// For admin users the request is written in HTML form under the "POINTS" key of
			// AppSetting.LOG.
			if (UserLogin.IS_ADMIN(getApplicationContext())) {
				AppSetting.LOG("POINTS", "<font color=blue>RQ(LikeMarketReview," + tagLike.marketReview.BuzzKey + "):" + AppSetting.API_URL_BUZZEBEES + maskToken(url) + "</font><br>");
			}
			BuzzbeesRestClient.post(url, null, new ProcessActionLikeListener(true, tagLike));
		} else {

			String url = AppSetting.API_URL_BUZZEBEES + "api/buzz/" + tagLike.marketReview.BuzzKey + "/like?method=delete&token="
					+ UserLogin.GetTokenBuzzeBees(getApplicationContext());

			if (UserLogin.IS_ADMIN(getApplicationContext())) {
				AppSetting.LOG("POINTS", "<font color=blue>RQ(UnLikeMarketReview," + tagLike.marketReview.BuzzKey + "):" + AppSetting.API_URL_BUZZEBEES + maskToken(url) + "</font><br>");
			}
			BuzzbeesRestClient.post(url, null, new ProcessActionLikeListener(false, tagLike));
		}
	}

	/**
	 * Parses comments cached under "ReviewOfReview_" plus the buzz key into gMarketReviews, then
	 * fetches the first page either way; a successful fetch replaces the list with the server's
	 * page.
	 */
	private void setLayoutByCatch() {
		// Check is have cache
		String catch_MarketReview = LocalFileHelper.readCatchFromSD("ReviewOfReview_" + paramMarketReview.BuzzKey);
		
		if (catch_MarketReview.equals("") == false) {
			try {
				JSONArray jsonArray = new JSONArray(catch_MarketReview);
				// An entry that fails to parse is logged and skipped; if the whole cache fails to
				// parse, the rest of it is skipped.
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject json_market_review = jsonArray.getJSONObject(i);
						gMarketReviews.add(new MarketReview(json_market_review));
					} catch (JSONException e) {
						Log.i(TAG, "(GetMarketReviewRequestListener|onComplete|for|JSONException):" + e.getMessage());
					}
				}
			} catch (Exception e) {
				Log.i(TAG, "(initialLayoutByCatch|step1):" + e.getMessage());
			}

			loadReviewOfReview(false);
		} else {
			loadReviewOfReview(false);
		}

	}

	/**
	 * A load-more only notifies the adapter, since new entries went into the list it already
	 * holds. A refresh rebinds: it shows or hides the empty-list header, sets a new adapter around
	 * the current gMarketReviews, and on SDK 10 and below checks the header again.
	 */
	@SuppressWarnings("deprecation")
	private void setLayoutByReview(boolean pLoadMore) {
		try {
			if (pLoadMore) {
				gAdapter.notifyDataSetChanged();
			} else {
				if (gListMarketReview != null) {
					// Wherever removeHeaderView or addHeaderView throws, the catch hides or shows
					// the header's root view instead.
					if (gListMarketReview.getCount() > 0) {
						try {
							if (header_no_review_ListView != null) {
								gListMarketReview.removeHeaderView(header_no_review_ListView);
							}
						} catch (Exception ex) {
							if (header_no_review_ListView != null) {
								header_no_review_ListView.findViewById(R.idHeaderNoReview.layoutRoot).setVisibility(View.GONE);
							}
						}
					} else {
						// With no rows but loaded comments the empty header is only hidden; with
						// no comments at all it is added.
						if (gMarketReviews.size() > 0) {
							header_no_review_ListView.findViewById(R.idHeaderNoReview.layoutRoot).setVisibility(View.GONE);
						} else {
							try {
								if (header_no_review_ListView != null) {
									gListMarketReview.addHeaderView(header_no_review_ListView);
								}
							} catch (Exception ex) {
								if (header_no_review_ListView != null) {
									header_no_review_ListView.findViewById(R.idHeaderNoReview.layoutRoot).setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}

				if (getApplicationContext() != null) {
					// Both branches build a new adapter, which a refresh needs because the request
					// listener replaced gMarketReviews with a new list. The list is hidden while
					// the adapter is swapped and then shown again.
					if (gAdapter == null) {
						gAdapter = new MarketReviewOfReviewAdapter(gMarketReviews);
						if (gMarketReviews != null && gMarketReviews.size() > 0) {
							gListMarketReview.setVisibility(View.GONE);
							gListMarketReview.setAdapter(gAdapter);
							gListMarketReview.setVisibility(View.VISIBLE);
						} else {
							gListMarketReview.setVisibility(View.GONE);
							gListMarketReview.setAdapter(gAdapter);
							gListMarketReview.setVisibility(View.VISIBLE);
						}
					} else {
						gAdapter = new MarketReviewOfReviewAdapter(gMarketReviews);
						if (gMarketReviews != null && gMarketReviews.size() > 0) {
							gListMarketReview.setVisibility(View.GONE);
							gListMarketReview.setAdapter(gAdapter);
							gListMarketReview.setVisibility(View.VISIBLE);
						} else {
							gListMarketReview.setVisibility(View.GONE);
							gListMarketReview.setAdapter(gAdapter);
							gListMarketReview.setVisibility(View.VISIBLE);
						}
					}
				}

				// On SDK 10 and below the check is repeated counting only non-header rows:
				// getCount 3 with 2 header views leaves 1 comment, so the empty header is removed;
				// a result of 0 adds it.
				if (gListMarketReview != null && Build.VERSION.SDK_INT <= 10) {
					if ((gListMarketReview.getCount() - gListMarketReview.getHeaderViewsCount()) > 0) {
						if (gListMarketReview.getHeaderViewsCount() > 0) {
							try {
								if (header_no_review_ListView != null) {
									gListMarketReview.removeHeaderView(header_no_review_ListView);
								}
							} catch (Exception ex) {
								if (header_no_review_ListView != null) {
									header_no_review_ListView.findViewById(R.idHeaderNoReview.layoutRoot).setVisibility(View.GONE);
								}
							}
						}
					} else {
						try {
							if (header_no_review_ListView != null) {
								gListMarketReview.addHeaderView(header_no_review_ListView);
							}
						} catch (Exception ex) {
							if (header_no_review_ListView != null) {
								header_no_review_ListView.findViewById(R.idHeaderNoReview.layoutRoot).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}

			// The loading footer is removed after every layout pass; if removal throws, its root
			// view is hidden.
			try {
				gListMarketReview.removeFooterView(footerListView);
			} catch (Exception ex) {
				footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.i("buzzebees.MarketReview", "Error While Load Market Review...:" + e.getMessage());
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.clear();
		if (gCurrentReview != null) {
			menu.setHeaderTitle(getString(R.string.menu_popup_header));
			menu.add(1, MENU_SHOW_LIKE, MENU_SHOW_LIKE, getString(R.string.menu_popup_like));

			String UserId = UserLogin.GetUserId(getApplicationContext());
			if (gCurrentReview.UserId.equals(UserId)) {
				menu.add(1, MENU_REVIEW_DELETE, MENU_REVIEW_DELETE, getString(R.string.menu_popup_delete));
			}

			menu.add(1, MENU_CANCEL, MENU_CANCEL, getString(R.string.menu_popup_cancel));
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Choices are matched by their title text; Cancel matches neither branch and just closes.
		// Every item is reported handled.
		String name = item.getTitle().toString();

		if (name.equals(getString(R.string.menu_popup_delete))) {
			if (gCurrentReview != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(getString(R.string.menu_popup_delete_confirm));

				// The comment text becomes the body of the confirmation dialog.
				String message = new StringBuilder(String.valueOf(gCurrentReview.Message)).append("\r\n").toString();

				builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface p_dialog, final int id) {
						p_dialog.cancel();

						// Deletes buzz/{BuzzKey} of the chosen review; the progress dialog stays
						// up until DeleteReviewListener dismisses it.
						String url = AppSetting.API_URL_BUZZEBEES + "api/buzz/" + gCurrentReview.BuzzKey + "?token="
								+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
						Log.i(TAG, "DeleteReview url=" + maskToken(url));
						gDialog = ProgressDialog.show(MarketReviewOfReviewActivity.this, "", getString(R.string.please_wait), true, true);
						BuzzbeesRestClient.delete(url, new DeleteReviewListener());
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface p_dialog, final int id) {
						p_dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else if (name.equals(getString(R.string.menu_popup_like))) {
			if (gCurrentReview != null) {
				// Opens the like list for the chosen review.
				Intent i = new Intent(getApplicationContext(), MarketReviewLikeListActivity.class);
				i.putExtra("MarketReview", gCurrentReview);
				startActivity(i);
			}
		}

		return true;
	}

	// Hides the access token when a request url is written to the log
	private static String maskToken(String url) {
		// Replaces everything after "token=" up to the next "&" or the end:
		// "comments?token=abc&format=json" becomes "comments?token=***&format=json".
		return url.replaceAll("token=[^&]*", "token=***");
	}

	/**
	 * Fetches the parent review as JSON; GetReviewByBuzzKeyListener builds it and then lays out
	 * the page.
	 */
	private void loadReviewByBuzzKey(String pBuzzKey) {
		String url = AppSetting.API_URL_BUZZEBEES + "api/buzz/" + pBuzzKey + "?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json";
		Log.i(TAG, "loadMarketReview --> " + maskToken(url));
		BuzzbeesRestClient.get(url, null, new GetReviewByBuzzKeyListener());

	}

	/**
	 * Requests one page of comments unless a request is already in flight. A refresh asks for at
	 * most two with $top=2; a load-more passes the RowKey of the entry at index 0 as lastRowKey,
	 * and the listener inserts the reply in front.
	 */
	private void loadReviewOfReview(boolean pLoadMore) {
		// A second call while loading is logged and dropped, for example a second tap on the
		// previous row.
		if (gLoading) {
			Log.i(TAG, "loadMarketReview --> can not load, because the current loading is not finish...");
		} else {
			gLoading = true;

			// Shows the spinners and the loading caption before the request; the listener switches
			// them back when the reply arrives.
			runOnUiThread(new Runnable() {
				public void run() {
					if (gIvLoadingPrevious != null) {
						gIvLoadingPrevious.setVisibility(View.INVISIBLE);
					}
					gPbLoadingReview.setVisibility(View.VISIBLE);
					if (gPbLoadingPrevious != null) {
						gPbLoadingPrevious.setVisibility(View.VISIBLE);
					}
					if (gTvPreviousReview != null) {
						gTvPreviousReview.setText(" " + getString(R.string.market_review_of_review_loading) + " ");
					}
				}
			});

			String url = AppSetting.API_URL_BUZZEBEES + "api/buzz/" + paramMarketReview.BuzzKey + "/comments?token="
					+ UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json";

			// With an empty list a load-more falls back to the first-page query.
			if (pLoadMore && gMarketReviews.size() > 0) {
				url += "&lastRowKey=" + gMarketReviews.get(0).RowKey;
			} else {
				url += "&$top=2";
			}

			Log.i(TAG, "loadMarketReviewOfReview --> " + maskToken(url));
			BuzzbeesRestClient.get(url, null, new GetReviewOfReviewRequestListener(pLoadMore));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to UiLifecycleHelper first.
		uiHelper.onActivityResult(requestCode, resultCode, data);

		// After a successful permission request, read permissions are asked for again if any is
		// missing; publish permissions are checked only once all read permissions are present.
		if (resultCode == Activity.RESULT_OK && requestCode == REAUTH_ACTIVITY_CODE) {
			// Ask again for any permissions that are still missing
			Session session = Session.getActiveSession();
			List<String> permissions = session.getPermissions();
			if (!permissions.containsAll(PERMISSIONS_READ_AIS)) {
				requestReadPermissions(session);
			} else if (!permissions.containsAll(PERMISSIONS_PUBLISH_AIS)) {
				requestPublishPermissions(session);
			}
		}
	}

	/**
	 * The See more view's tag holds the row position set in getView. The flag goes on the stored
	 * review, and the redraw reads it through the cloned model with the full text.
	 */
	public void doSeeMore(View v) {
		try {
			int position = (Integer) v.getTag();
			gMarketReviews.get(position).is_text_show_all = true;
			gAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.i(TAG, "(Exception|doSeeMore):" + e.getMessage());
		}
	}

	public void doReviewOfReview(View v) {
	}

	/**
	 * Posts through gHandler, which was created on the UI thread in onCreate, so listener code
	 * running on other threads can call it.
	 */
	public void showToast(final String msg) {
		gHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(MarketReviewOfReviewActivity.this, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/**
	 * Asks for the publish permission list with the friends audience under REAUTH_ACTIVITY_CODE,
	 * so the reply reaches onActivityResult; a failing request is printed and dropped.
	 */
	private void requestPublishPermissions(Session session) {

		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS_PUBLISH_AIS).setDefaultAudience(SessionDefaultAudience.FRIENDS)
					.setRequestCode(REAUTH_ACTIVITY_CODE);
			try {
				session.requestNewPublishPermissions(newPermissionsRequest);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Same as requestPublishPermissions, for the read permission list.
	 */
	private void requestReadPermissions(Session session) {
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS_READ_AIS).setDefaultAudience(SessionDefaultAudience.FRIENDS)
					.setRequestCode(REAUTH_ACTIVITY_CODE);
			try {
				session.requestNewReadPermissions(newPermissionsRequest);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Only make changes if the activity is visible
		if (isResumed) {
			FragmentManager manager = getSupportFragmentManager();
			// Get the number of entries in the back stack
			int backStackSize = manager.getBackStackEntryCount();
			// Clear the back stack
			for (int i = 0; i < backStackSize; i++) {
				// popBackStack is asynchronous, so the loop queues backStackSize pops instead of
				// checking the count again.
				manager.popBackStack();
			}
			// A session that has closed sends the user to MainActivity with
			// FLAG_ACTIVITY_CLEAR_TOP, which removes activities stacked above it.
			if (!state.equals(SessionState.OPENED) && state.isClosed()) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	/**
	 * Reacts to login outcomes while registered from onResume; each UI action is posted to
	 * gHandler with a 50 ms delay.
	 */
	private class BuzzebeesAuthListener implements AuthBzbsEvents.BzBsAuthListener {

		@Override
		public void onAuthBegin() {

		}

		@Override
		public void onAuthSucceed(final int pageMode, String NFCTasks) {
			gHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Only pageMode 1, the mode the reply button gives AuthLoginActivity, runs the
					// pending post.
					if (pageMode == 1) {
						doPostMarketReview();
					}
				}
			}, 50);

		}

		@Override
		public void onAuthEnd() {
			// Closes the progress dialog opened when the reply button started a login.
			if (gDialog != null) {
				gDialog.dismiss();
			}

		}

		@Override
		public void onAuthBlankVersion() {
			gHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A blank version reply ends in the close-app dialog.
					showDialogCloseAppication(getString(R.string.buzzebees_error_message));
				}
			}, 50);

		}

		@Override
		public void onAuthNotAllowUse() {
			gHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showDialogNotAllowUse();
				}
			}, 50);
		}

		@Override
		public void onAuthHasNewVersion(final int pageMode, String NFCTasks) {
			gHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showDialogHasNewVersion(pageMode);
				}
			}, 50);
		}

		@Override
		public void onAuthFail(final String error) {
			gHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Any login failure shows the SIM-only message; the error text itself is not
					// shown.
					showToast(getString(R.string.dialog_serial_label_only_ais));
				}
			}, 50);
		}
	}

	/**
	 * Handles one page of comments. A refresh replaces gMarketReviews; a load-more inserts the
	 * page at the front in reply order and shifts mListPosition by the page size, so the row the
	 * user was reading stays in place.
	 */
	private class GetReviewOfReviewRequestListener extends AsyncHttpResponseHandler {

		private boolean gLoadMore;

		public GetReviewOfReviewRequestListener(boolean pLoadMore) {
			super();

			this.gLoadMore = pLoadMore;
		}

		@Override
		public void onSuccess(int response_code, String response_text) {
			Log.i(TAG, "(GetMarketReviewRequestListener|onComplete)response={" + response_code + "}:" + response_text);

			// A reply for a finishing activity is dropped without touching views, and gLoading is
			// not cleared then.
			if (isFinishing() == false) {
				if (response_code == 200) {
					try {
						final JSONArray jsonArray = new JSONArray(response_text);

						runOnUiThread(new Runnable() {
							public void run() {
								// A refresh builds a new list; setLayoutByReview(false) below
								// wraps it in a new adapter.
								if (gLoadMore == false)
									gMarketReviews = new ArrayList<MarketReview>();

								boolean isFoundStream = false;
								for (int i = 0; i < jsonArray.length(); i++) {
									try {
										JSONObject json_market_review = jsonArray.getJSONObject(i);

										// A load-more inserts entry i at index i, so a page [a, b,
										// c] lands ahead of the old entries in that same order.
										if (gLoadMore == false)
											gMarketReviews.add(new MarketReview(json_market_review));
										else
											gMarketReviews.add(i + 0, new MarketReview(json_market_review));
										// True once any entry parses; a page where nothing parses
										// counts as no more data.
										isFoundStream = true;
									} catch (JSONException e) {
										Log.i(TAG, "(GetMarketReviewRequestListener|onComplete|for|JSONException):" + e.getMessage());
									}
								}

								if (isFoundStream) {
									gIsHaveMoreData = true;

									// Keeps the same comment on screen: first visible position 3
									// and a page of 5 give position 8. The shift uses the array
									// length, including entries that failed to parse.
									if (gLoadMore) {
										// Set ListView Position
										mListPosition += jsonArray.length();
									}
									Log.i(TAG, "gIsHaveMoreData = true;");
								} else {
									gIsHaveMoreData = false;

									Log.i(TAG, "gIsHaveMoreData = false;");
								}
								setLayoutByReview(gLoadMore);
							}
						});

					} catch (JSONException e) {
						Log.i(TAG, "(JSONException|GetMarketReviewRequestListener|onComplete): " + e.getMessage());
					}
				} else {
					// A non-200 code, including -500 from onFailure, leaves the list and
					// gIsHaveMoreData unchanged.
					showToast("Connection Error!");
				}

				// Runs after success and error alike: restores the previous caption and the
				// spinners, and keeps the previous row visible only while the last fetch found
				// data.
				runOnUiThread(new Runnable() {
					public void run() {
						if (gIvLoadingPrevious != null) {
							gIvLoadingPrevious.setVisibility(View.VISIBLE);
						}
						gPbLoadingReview.setVisibility(View.GONE);
						if (gPbLoadingPrevious != null) {
							gPbLoadingPrevious.setVisibility(View.GONE);
						}
						if (gTvPreviousReview != null) {
							gTvPreviousReview.setText(" " + getString(R.string.market_review_of_review_previous) + " ");
						}
						if (gLayoutRootPrevious != null) {
							if (gIsHaveMoreData) {
								gLayoutRootPrevious.setVisibility(View.VISIBLE);
							} else {
								gLayoutRootPrevious.setVisibility(View.GONE);
							}
						}

						// The scroll position is reapplied only after a load-more, using the
						// shifted mListPosition.
						if (gLoadMore) {
							if (mListState != null) {
								gListMarketReview.onRestoreInstanceState(mListState);
							}
							gListMarketReview.setSelectionFromTop(mListPosition, mItemPosition);
						}

					}
				});

				// UPDATE STATUS LOADING
				gLoading = false;
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// Failures reuse onSuccess with code -500, so the error toast, the spinner reset and
			// the gLoading reset all run on one path.
			onSuccess(-500, content);
		}
	}

	/**
	 * Builds paramMarketReview from the reply, then runs initialLayout and the first comment load,
	 * in that order, on the UI thread. On an error code only a toast appears and nothing is laid
	 * out.
	 */
	private class GetReviewByBuzzKeyListener extends AsyncHttpResponseHandler {
		public GetReviewByBuzzKeyListener() {
			super();
		}

		@Override
		public void onSuccess(int response_code, String response_text) {
			Log.i(TAG, "(GetReviewByBuzzKeyListener|onComplete)response={" + response_code + "}:" + response_text);

			if (isFinishing() == false) {
				if (response_code == 200) {
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						// Assigned before the UI runnable is queued, because initialLayout reads
						// it.
						paramMarketReview = new MarketReview(jsonRoot);

						runOnUiThread(new Runnable() {
							public void run() {
								initialLayout();
								loadReviewOfReview(false);
							}
						});

					} catch (JSONException e) {
						Log.i(TAG, "(JSONException|GetReviewByBuzzKeyListener|onComplete): " + e.getMessage());
					}
				} else {
					showToast("Error while load review!");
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
	 * On success the created comment is appended, the empty-list header hidden, and the parent's
	 * CommentCount raised by one on the object and in the header; gIsChanged is then set so Back
	 * returns the review.
	 */
	private class PostReviewOfReviewListener extends AsyncHttpResponseHandler {

		private String gStrText = "";

		public PostReviewOfReviewListener(String pStrText) {
			super();
			this.gStrText = pStrText;
		}

		@Override
		public void onSuccess(int response_code, String response_text) {
			Log.i(TAG, "(PostReviewOfReviewListener|onComplete)response={" + response_code + "}:" + response_text);
			if (isFinishing() == false) {
				if (response_code == 200) {
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						final MarketReview marketReview = new MarketReview(jsonRoot);
						runOnUiThread(new Runnable() {
							public void run() {
								gMarketReviews.add(marketReview);
								if (gAdapter == null) {
									setLayoutByReview(false);
								} else {
									gAdapter.notifyDataSetChanged();
								}

								header_no_review_ListView.findViewById(R.idHeaderNoReview.layoutRoot).setVisibility(View.GONE);

								paramMarketReview.CommentCount += 1;
								gTvCommentCount.setText(BBUtil.formatK(paramMarketReview.CommentCount));
							}
						});
						gIsChanged = true;
					} catch (JSONException e) {
						showToast("Error while post!");
					}
				} else {
					// Reads error.code and error.message from the reply. If the body is not JSON
					// of that shape, the exception text becomes the message and the toast reads
					// ":" plus that text.
					String strError = "";
					String strCode = "";
					try {
						JSONObject json_root = new JSONObject(response_text);

						// Start Get Error
						JSONObject json_error = json_root.getJSONObject("error");

						strError = JsonUtil.getString(json_error, "message");
						strCode = JsonUtil.getString(json_error, "code");
						JsonUtil.getString(json_error, "type");
					} catch (Exception e) {
						strError = e.getMessage();
					}

					showToast(strCode + ":" + strError);
				}

				// Whatever the outcome, the input is cleared and both controls are enabled again.
				runOnUiThread(new Runnable() {
					public void run() {
						gTxtPostComment.setText("");
						gTxtPostComment.setEnabled(true);
						gBtnPostComment.setEnabled(true);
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
	 * On 200 reloads the first page through doRefresh; any other code shows a toast. The progress
	 * dialog from onContextItemSelected is dismissed in both cases.
	 */
	private class DeleteReviewListener extends AsyncHttpResponseHandler {
		public DeleteReviewListener() {
			super();
		}

		@Override
		public void onSuccess(int response_code, String response_text) {
			Log.i(TAG, "(DeleteReviewListener|onComplete)response={" + response_code + "}:" + response_text);

			if (isFinishing() == false) {
				if (response_code == 200) {
					runOnUiThread(new Runnable() {
						public void run() {
							doRefresh(null);
						}
					});

				} else {
					showToast("Error while delete!");
				}

				runOnUiThread(new Runnable() {
					public void run() {
						gDialog.dismiss();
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
	 * Finishes one like or unlike for the given TagLikeMarketReview, whose views actionLike
	 * disabled.
	 */
	private class ProcessActionLikeListener extends AsyncHttpResponseHandler {

		private boolean gIsLike = true;
		private TagLikeMarketReview gTagLike;

		public ProcessActionLikeListener(boolean isLike, TagLikeMarketReview tagLike) {
			super();
			this.gIsLike = isLike;
			this.gTagLike = tagLike;
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "(ProcessActionLikeListener|onComplete)response={" + response_code + "}:" + response_text);

			if (isFinishing() == false) {
				// For admin users the reply is logged in green on 200 and in red otherwise.
				if (UserLogin.IS_ADMIN(getApplicationContext())) {
					String str_font = "<font color=green>";
					if (response_code != 200) {
						str_font = "<font color=red>";
					}

					if (gIsLike) {
						AppSetting.LOG("POINTS", str_font + "RS(LikeMarketReview," + gTagLike.marketReview.BuzzKey + ")" + response_code + ":" + response_text + "</font><br>");
					} else {
						AppSetting.LOG("POINTS", str_font + "RS(UnLikeMarketReview," + gTagLike.marketReview.BuzzKey + ")" + response_code + ":" + response_text + "</font><br>");
					}
				}

				runOnUiThread(new Runnable() {
					public void run() {
						if (response_code == 200) {

							// A plain "true" body carries no extras; any other 200 body is parsed
							// for buzzebees.points and buzzebees.new_user_rank.rank, each
							// optional.
							if (response_text.equals("true") == false) {
								try {
									JSONObject jsonRoot = new JSONObject(response_text);

									try {
										// get json object buzzebees
										JSONObject json_buzzebees = jsonRoot.getJSONObject("buzzebees");

										try {
											int points = JsonUtil.getInt(json_buzzebees, "points");

											// Positive points are queued in
											// AppSetting.QUEUE_POINTS, and playPointsAndBadge
											// plays one queued value.
											if (points > 0) {
												AppSetting.QUEUE_POINTS.add(points);
											}
										} catch (Exception ex) {

										}

										try {
											JSONObject json_new_user_rank = json_buzzebees.getJSONObject("new_user_rank");
											String rank = JsonUtil.getString(json_new_user_rank, "rank");
											UserLogin.SetRank(getApplicationContext(), rank);
										} catch (Exception ex) {

										}

										playPointsAndBadge();

									} catch (Exception ex) {

									}

								} catch (JSONException e) {
									Log.i(TAG, "(JSONException|ProcessActionLikeListener|onComplete):" + e.getMessage());
								}
							}

							// The count changes only after the server replies 200: a like adds
							// one, an unlike subtracts one, and IsLiked and the icon follow.
							// tagLike.marketReview is the stored review, not a clone, so the next
							// getView shows the change too.
							if (gIsLike) {
								gTagLike.marketReview.Likes += 1;
								gTagLike.marketReview.IsLiked = true;
								BBUtil.setImageResource(gTagLike.imgLike, R.drawable.icon_like_a, getApplicationContext());
							} else {
								gTagLike.marketReview.Likes -= 1;
								gTagLike.marketReview.IsLiked = false;
								BBUtil.setImageResource(gTagLike.imgLike, R.drawable.icon_like_b, getApplicationContext());
							}

							gTagLike.tvLike.setText(BBUtil.formatK(gTagLike.marketReview.Likes));
							gTagLike.layoutLike.setEnabled(true);
							gTagLike.pbImgLike.setVisibility(View.GONE);
							gTagLike.imgLike.setVisibility(View.VISIBLE);
						} else {
							// On failure the icon set in actionLike is switched back.
							if (gIsLike) {
								BBUtil.setImageResource(gTagLike.imgLike, R.drawable.icon_like_b, getApplicationContext());
								// indexOf greater than 0 matches text that occurs after the first
								// character.
								if (response_text.indexOf("OAuthException") > 0) {
									showToast("You don't have permission to like this post!");
								} else {
									// Other like failures retry through doLike, adding one to
									// retry_count each time, until retry_count exceeds 3; at 4 the
									// error toast is shown instead of another try.
									if (gTagLike.retry_count > 3) {
										showToast("Review Like Error!");
									} else {
										gTagLike.retry_count += 1;
										doLike(gTagLike);
									}
								}
							} else {
								BBUtil.setImageResource(gTagLike.imgLike, R.drawable.icon_like_a, getApplicationContext());
								showToast("Facebook UnLike Error!");
							}

							gTagLike.layoutLike.setEnabled(true);
							gTagLike.pbImgLike.setVisibility(View.GONE);
							gTagLike.imgLike.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// Routed through onSuccess with -500 so the failure branch restores the like views.
			onSuccess(-500, content);
		}
	}

	/**
	 * Receives post events while registered from onResume; only review success and failure change
	 * anything.
	 */
	private class FBPostListener implements PostEvents.PostListener {

		@Override
		public void onPostBegin() {
			gHandler.post(new Runnable() {
				public void run() {
				}
			});
		}

		@Override
		public void onPostReviewSucceed(final JSONObject jsonRoot, int points, ArrayList<BadgeAlert> badgeAlerts) {
			gHandler.post(new Runnable() {
				public void run() {
					// Refresh
					if (jsonRoot != null && jsonRoot.equals("") == false) {
						// Needs both the list and an adapter; before the first layout pass nothing
						// happens.
						if (gMarketReviews != null && gAdapter != null) {
							// From SDK 11 the empty-list header is removed; on older platforms it
							// is only hidden.
							if (Build.VERSION.SDK_INT >= 11) {
								try {
									if (header_no_review_ListView != null) {
										gListMarketReview.removeHeaderView(header_no_review_ListView);
									}
								} catch (Exception ex) {
									Log.i(TAG, "setLayoutByReview|Exception := " + ex.toString());
								}
							} else {
								try {
									header_no_review_ListView.findViewById(R.idHeaderNoReview.layoutRoot).setVisibility(View.GONE);
								} catch (Exception ex) {
									Log.i(TAG, "setLayoutByReview|Exception := " + ex.toString());
								}
							}

							// Second Adding
							if (gMarketReviews.size() > 0) {
								gMarketReviews.add(new MarketReview(jsonRoot));
								gAdapter.notifyDataSetChanged();
							} else {
								// First Adding
								gMarketReviews.add(0, new MarketReview(jsonRoot));

								gAdapter = new MarketReviewOfReviewAdapter(gMarketReviews);
								gListMarketReview.setAdapter(gAdapter);
							}
						}
					}
				}
			});
		}

		@Override
		public void onPostSucceed(String id, int points, ArrayList<BadgeAlert> badgeAlerts) {
			gHandler.post(new Runnable() {
				public void run() {
				}
			});

		}

		@Override
		public void onPostFail(final String error, PostData postData) {
			gHandler.post(new Runnable() {
				public void run() {
					showToast("POST ERROR " + error);
				}
			});

		}

	}

	// DataHolder
	class MarketReviewOfReviewAdapter extends BaseAdapter {

		/**
		 * The same list object gMarketReviews held when this adapter was built; a refresh replaces
		 * both.
		 */
		private ArrayList<MarketReview> data;

		public MarketReviewOfReviewAdapter(ArrayList<MarketReview> d) {
			this.data = d;
		}

		public int getCount() {
			return this.data.size();
		}

		/**
		 * Returns the position itself; the click and like handlers read the review from data
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds a row from a clone of the review at position. It reuses convertView when it
		 * carries a holder tag and inflates a new row otherwise; every view state is set on each
		 * call because a recycled row keeps the previous row's state.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			MarketReview dataModel = null;
			try {
				dataModel = (MarketReview) this.data.get(position).clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			View vi = convertView;
			ViewHolderMarketReviewRow holder;

			// Reuse existing row view
			if (convertView != null && vi.getTag() != null) {
				holder = (ViewHolderMarketReviewRow) vi.getTag();
			} else {
				LayoutInflater inflater = (LayoutInflater) MarketReviewOfReviewActivity.this.getLayoutInflater();
				vi = inflater.inflate(R.layout.market_review_of_review_row, parent, false);

				holder = new ViewHolderMarketReviewRow();
				holder.tvTempForPhoto = (TextView) vi.findViewById(R.idMarketReviewRow.tvTempForPhoto);
				holder.layoutBackWhite = (RelativeLayout) vi.findViewById(R.idMarketReviewRow.layoutBackWhite);
				holder.imgProfile = (ImageView) vi.findViewById(R.idMarketReviewRow.imgProfile);
				holder.tvDisplayName = (TextView) vi.findViewById(R.idMarketReviewRow.tvDisplayName);
				holder.layoutPhoto = (RelativeLayout) vi.findViewById(R.idMarketReviewRow.layoutPhoto);
				holder.pbLoadingPhotoSmart = (ProgressBar) vi.findViewById(R.idMarketReviewRow.pbLoadingPhotoSmart);
				holder.imgPhotoSmart = (ImageView) vi.findViewById(R.idMarketReviewRow.imgPhotoSmart);
				holder.ratingBarPhoto = (RatingBar) vi.findViewById(R.idMarketReviewRow.ratingBarPhoto);

				holder.tvLocationNamePhoto = (TextView) vi.findViewById(R.idMarketReviewRow.tvLocationNamePhoto);
				holder.imgCreateTimePhoto = (ImageView) vi.findViewById(R.idMarketReviewRow.imgCreateTimePhoto);
				holder.tvCreateTimePhoto = (TextView) vi.findViewById(R.idMarketReviewRow.tvCreateTimePhoto);
				holder.ratingBarStatus = (RatingBar) vi.findViewById(R.idMarketReviewRow.ratingBarStatus);
				holder.layoutCreateTime = (RelativeLayout) vi.findViewById(R.idMarketReviewRow.layoutCreateTime);
				holder.imgCreateTime = (ImageView) vi.findViewById(R.idMarketReviewRow.imgCreateTime);
				holder.tvCreateTime = (TextView) vi.findViewById(R.idMarketReviewRow.tvCreateTime);
				holder.layoutStatus = (RelativeLayout) vi.findViewById(R.idMarketReviewRow.layoutStatus);
				holder.tvStatus = (TextView) vi.findViewById(R.idMarketReviewRow.tvStatus);

				holder.layoutSeeMore = (RelativeLayoutButton) vi.findViewById(R.idMarketReviewRow.layoutSeeMore);
				holder.tvSeeMore = (TextView) vi.findViewById(R.idMarketReviewRow.tvSeeMore);
				holder.layoutBarPhoto = (RelativeLayout) vi.findViewById(R.idMarketReviewRow.layoutBarPhoto);
				holder.imgImageBar = (ImageView) vi.findViewById(R.idMarketReviewRow.imgImageBar);
				holder.layoutLike = (RelativeLayout) vi.findViewById(R.idMarketReviewRow.layoutLike);
				holder.pbImgLike = (ProgressBar) vi.findViewById(R.idMarketReviewRow.pbImgLike);
				holder.imgLike = (ImageView) vi.findViewById(R.idMarketReviewRow.imgLike);
				holder.tvLike = (TextView) vi.findViewById(R.idMarketReviewRow.tvLike);

				holder.progressBarLoadingIcon = (ProgressBar) vi.findViewById(R.idMarketReviewRow.progressBarLoadingIcon);
				holder.imgCommentIcon = (ImageView) vi.findViewById(R.idMarketReviewRow.imgCommentIcon);

				holder.layoutCommentCount = (RelativeLayout) vi.findViewById(R.idMarketReviewRow.layoutCommentCount);
				holder.tvCommentCount = (TextView) vi.findViewById(R.idMarketReviewRow.tvCommentCount);

				// The holder stored as the tag marks the row as reusable for later getView calls.
				vi.setTag(holder);
			}

			boolean isPhotoLayout = false;

			// For display photothumb
			if (!dataModel.ImageUrl.equals("")) {
				isPhotoLayout = true;
			}

			// no comment count
			holder.layoutCommentCount.setVisibility(View.GONE);

			// Check is has photo
			if (isPhotoLayout) {
				holder.tvTempForPhoto.setVisibility(View.VISIBLE);
				holder.layoutPhoto.setVisibility(View.VISIBLE);
				holder.ratingBarPhoto.setVisibility(View.VISIBLE);
				holder.ratingBarStatus.setVisibility(View.GONE);
				holder.layoutCreateTime.setVisibility(View.GONE);
			} else {
				holder.tvTempForPhoto.setVisibility(View.GONE);
				holder.layoutPhoto.setVisibility(View.GONE);
				holder.ratingBarPhoto.setVisibility(View.GONE);
				holder.ratingBarStatus.setVisibility(View.VISIBLE);
				holder.layoutCreateTime.setVisibility(View.VISIBLE);
			}

			holder.tvDisplayName.setTypeface(gFontDefault);
			holder.tvLocationNamePhoto.setTypeface(gFontDefault);
			holder.tvCreateTimePhoto.setTypeface(gFontDefault);
			holder.tvCreateTime.setTypeface(gFontDefault);
			holder.tvStatus.setTypeface(gFontDefault);
			holder.tvSeeMore.setTypeface(gFontDefault);
			holder.tvLike.setTypeface(gFontDefault);

			holder.ratingBarPhoto.setVisibility(View.GONE);
			holder.ratingBarStatus.setVisibility(View.GONE);
			if (UserLogin.GetTokenBuzzeBees(getApplicationContext()) != null) {
				mImageFetcher.loadImage(dataModel.GetProfileImage(getApplicationContext()), holder.imgProfile);
			} else {
				mImageFetcher.loadImage(dataModel.GetProfileImage(null), holder.imgProfile);
			}
			holder.imgProfile.setTag(position);
			holder.tvDisplayName.setText(dataModel.Name);
			if (isPhotoLayout) {
				holder.tvLocationNamePhoto.setText(dataModel.PlaceName);

				mImageFetcher.loadImage(dataModel.ImageUrl, holder.imgPhotoSmart);

				holder.ratingBarPhoto.setRating(0);
				if (dataModel.Rating != null && dataModel.equals("") == false && BBUtil.CTypeFloat(dataModel.Rating) != 0) {
					holder.ratingBarPhoto.setRating(BBUtil.CTypeFloat(dataModel.Rating));
				}

				// Copied to a final local so the click listener keeps this row's URL even after
				// the row is recycled.
				final String strImageUrl = dataModel.ImageUrl;
				holder.imgPhotoSmart.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doViewPhotoSmart(strImageUrl);
					}
				});

			} else {
				holder.imgPhotoSmart.setImageDrawable(null);

				holder.ratingBarStatus.setRating(0);
				if (dataModel.Rating != null && dataModel.equals("") == false && BBUtil.CTypeFloat(dataModel.Rating) != 0) {
					holder.ratingBarStatus.setRating(BBUtil.CTypeFloat(dataModel.Rating));
				}
			}

			if (isPhotoLayout) {
				holder.tvCreateTimePhoto.setText(BBUtil.CDateToTime(dataModel.CreatedTime, getApplicationContext()));
			} else {
				holder.tvCreateTime.setText(BBUtil.CDateToTime(dataModel.CreatedTime, getApplicationContext()));
			}

			// SET MESSAGE
			if (dataModel.Message.equals("") == false) {
				dataModel.text_show_all = dataModel.Message;
				// Messages over 100 characters show the first 100 plus "..." with See more until
				// doSeeMore sets is_text_show_all: a 150-character message shows 100 characters
				// and "...". Shorter messages are marked fully shown.
				if (dataModel.Message.length() > 100) {
					dataModel.text_show_trim = dataModel.Message.substring(0, 100) + "...";
				} else {
					dataModel.text_show_trim = dataModel.Message;
					dataModel.is_text_show_all = true;
				}

				if (dataModel.is_text_show_all) {
					holder.tvStatus.setText(dataModel.text_show_all);
					holder.layoutSeeMore.setVisibility(View.INVISIBLE);
				} else {
					holder.tvStatus.setText(dataModel.text_show_trim);
					holder.layoutSeeMore.setVisibility(View.VISIBLE);
				}
				holder.tvStatus.setVisibility(View.VISIBLE);
			} else {
				dataModel.text_show_all = "";
				dataModel.text_show_trim = "";
				holder.tvStatus.setText("");
				holder.tvStatus.setVisibility(View.GONE);
				holder.layoutSeeMore.setVisibility(View.INVISIBLE);
			}
			// Position tag that doSeeMore reads back.
			holder.layoutSeeMore.setTag(position);

			holder.tvCommentCount.setText(BBUtil.formatK(dataModel.CommentCount));
			holder.tvLike.setText(BBUtil.formatK(dataModel.Likes));
			if (dataModel.IsLiked == false) {
				holder.layoutLike.setEnabled(true);
				BBUtil.setImageResource(holder.imgLike, R.drawable.icon_like_b, getApplicationContext());
			} else {
				holder.layoutLike.setEnabled(true);
				BBUtil.setImageResource(holder.imgLike, R.drawable.icon_like_a, getApplicationContext());
			}

			setMessageIcon(dataModel.Sticker, holder.progressBarLoadingIcon, holder.imgCommentIcon);

			// A tap on the row body opens the context menu for this review; registering just
			// before openContextMenu and unregistering right after ties the menu to this tap only.
			// gCurrentReview comes from data, not the clone.
			holder.layoutBackWhite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (gAdapter != null) {
						gCurrentReview = (MarketReview) (MarketReviewOfReviewAdapter.this.data.get(position));
						registerForContextMenu(v);
						openContextMenu(v);
						unregisterForContextMenu(v);
					}
				}
			});

			// The like tag holds the stored review, not the clone, so ProcessActionLikeListener's
			// Likes and IsLiked updates stay in the list.
			TagLikeMarketReview tagLike = new TagLikeMarketReview();
			tagLike.marketReview = (MarketReview) data.get(position);
			tagLike.layoutLike = holder.layoutLike;
			tagLike.pbImgLike = holder.pbImgLike;
			tagLike.imgLike = holder.imgLike;
			tagLike.tvLike = holder.tvLike;

			holder.layoutLike.setTag(tagLike);

			return vi;

		}

		/**
		 * Same sticker lookup and visibility rules as the activity's setMessageIcon.
		 */
		public boolean setMessageIcon(String message, ProgressBar progressBarLoadingIcon, ImageView imgReviewIcon) {
			boolean isHasIcon = false;
			Sticker sticker = (Sticker) StickerUtil.STICKERS_MAPPING().get(message);
			if (sticker != null) {
				if (message.equals(sticker.Text)) {
					mImageFetcher.loadImage(sticker.PictureUrl, imgReviewIcon);
					imgReviewIcon.setVisibility(View.VISIBLE);
					isHasIcon = true;
				} else {
					progressBarLoadingIcon.setVisibility(View.GONE);
					imgReviewIcon.setVisibility(View.GONE);
				}
			} else {
				progressBarLoadingIcon.setVisibility(View.GONE);
				imgReviewIcon.setVisibility(View.GONE);
			}
			return isHasIcon;
		}

		/**
		 * Same photo viewer start as the activity's doViewPhotoSmart, used by row photo clicks.
		 */
		private void doViewPhotoSmart(String photo_src) {
			try {
				Intent intent = new Intent(MarketReviewOfReviewActivity.this.getBaseContext(), PhotoViewerActivity.class);
				intent.putExtra("image", photo_src);
				MarketReviewOfReviewActivity.this.startActivity(intent);
			} catch (Exception e) {
				Log.i(TAG, "(Exception|doViewPhotoSmart):" + e.getMessage());
			}
		}

		// BEGIN DECLARE Class Holder
		class ViewHolderMarketReviewRow {

			// body market review
			public RelativeLayout layoutBackWhite;
			public TextView tvTempForPhoto;
			public ImageView imgProfile;
			public TextView tvDisplayName;
			public RelativeLayout layoutPhoto;
			public ProgressBar pbLoadingPhotoSmart;
			public ImageView imgPhotoSmart;
			public RatingBar ratingBarPhoto;
			public TextView tvLocationNamePhoto;
			public ImageView imgCreateTimePhoto;
			public TextView tvCreateTimePhoto;
			public RatingBar ratingBarStatus;
			public RelativeLayout layoutCreateTime;
			public ImageView imgCreateTime;
			public TextView tvCreateTime;
			public RelativeLayout layoutStatus;
			public TextView tvStatus;
			public RelativeLayoutButton layoutSeeMore;
			public TextView tvSeeMore;
			public RelativeLayout layoutBarPhoto;
			public ImageView imgImageBar;
			public RelativeLayout layoutLike;
			public ProgressBar pbImgLike;
			public ImageView imgLike;
			public TextView tvLike;

			public ProgressBar progressBarLoadingIcon;
			public ImageView imgCommentIcon;

			public RelativeLayout layoutCommentCount;
			public TextView tvCommentCount;
		}
	}

	/**
	 * Takes one value from AppSetting.QUEUE_POINTS and plays it; any other queued values stay. Any
	 * failure is ignored.
	 */
	private void playPointsAndBadge() {
		try {
			if (AppSetting.QUEUE_POINTS.size() > 0) {
				Integer points = AppSetting.QUEUE_POINTS.remove();
				playPoint(points);
			}
		} catch (Exception ex) {

		}

	}

	private ImageView gImgCash1;
	private ImageView gImgCash2;
	private ImageView gImgCash3;
	private ImageView gImgCash4;
	private ImageView gImgComma1;

	/**
	 * Runs only when no point animation is playing and sets AnimationPoint.IS_PLAYING before
	 * starting. The layoutPoints container is emptied, a fresh point_alert view added, and the
	 * animation started on its cash and comma images.
	 */
	private void playPoint(final int points) {
		if (AnimationPoint.IS_PLAYING == false) {
			AnimationPoint.IS_PLAYING = true;
			runOnUiThread(new Runnable() {
				public void run() {
					gLayoutPoints = (RelativeLayout) findViewById(R.id.layoutPoints);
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

	private RelativeLayout gLayoutRootOfPoints = null;
	private RelativeLayout gLayoutPoints;

	/**
	 * Shows a dialog with the given message whose Close button opens the home screen and then
	 * kills the app's process.
	 */
	private void showDialogCloseAppication(String pMessage) {
		if (MarketReviewOfReviewActivity.this.isFinishing() == false) {
			final Dialog dialogSerial = new Dialog(MarketReviewOfReviewActivity.this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_login_close_app);
			// Large, xlarge and unmatched sizes get 90% of the display width by 70% of its height,
			// small screens the full display: a 1080 by 1920 display gives 972 by 1344.
			if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
					|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}

			else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 1), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 1));
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}

			TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.idDialogLoginClose.tvCampaignDesc);
			TextView tvError = (TextView) dialogSerial.findViewById(R.idDialogLoginClose.tvError);
			Button btnClose = (Button) dialogSerial.findViewById(R.idDialogLoginClose.btnClose);

			try {
				Typeface tfFontDefault = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
				tvCampaignDesc.setTypeface(tfFontDefault);
				tvError.setTypeface(tfFontDefault);
				btnClose.setTypeface(tfFontDefault);
			} catch (Exception e) {
				Log.i(TAG, "");
			}
			tvError.setText(pMessage);
			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogSerial.dismiss();

					Log.i(TAG, "showDialogCloseAppication");
					try {
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);

						try {
							int pid = android.os.Process.myPid();
							android.os.Process.killProcess(pid);
						} catch (Exception e) {
							if (AppSetting.MODE_DEBUG) {
								showToast("Error while exit:" + e.getMessage());
							}
						}

					} catch (Exception e) {

					}
				}
			});

			dialogSerial.show();
		}
	}

	/**
	 * Version prompt with Close hidden, so OK is the only way out: it clears the pending post file
	 * and opens the store listing.
	 */
	private void showDialogNotAllowUse() {
		if (MarketReviewOfReviewActivity.this.isFinishing() == false) {
			final Dialog dialogSerial = new Dialog(MarketReviewOfReviewActivity.this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_login_has_new_version);
			if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
					|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}

			else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 1), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 1));
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}

			TextView tvCondition = (TextView) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.tvCondition);
			Button btnOK = (Button) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.btnOK);
			final Button btnClose = (Button) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.btnClose);
			btnClose.setVisibility(View.GONE);

			try {
				Typeface tfFontDefault = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
				tvCondition.setTypeface(tfFontDefault);
				btnOK.setTypeface(tfFontDefault);
				btnClose.setTypeface(tfFontDefault);
			} catch (Exception e) {

			}

			tvCondition.setText(getString(R.string.has_new_version_message));
			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogSerial.dismiss();

					try {
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);

						try {
							int pid = android.os.Process.myPid();
							android.os.Process.killProcess(pid);
						} catch (Exception e) {
							if (AppSetting.MODE_DEBUG) {
								showToast("Error while exit:" + e.getMessage());
							}
						}
					} catch (Exception e) {

					}
				}
			});
			btnOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogSerial.dismiss();

					LocalFileHelper.clearPostAsyncFile();

					// Download Latest Version
					String appName = AppSetting.UriPlayStore;
					try {
						// The market: URI opens the store app; when no activity handles it, the
						// web listing opens instead.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));

					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
					}
				}
			});

			dialogSerial.show();
		}
	}

	/**
	 * Same version prompt as showDialogNotAllowUse, but OK only opens the store listing and leaves
	 * the pending post file in place.
	 */
	private void showDialogHasNewVersion(int pageMode) {
		if (MarketReviewOfReviewActivity.this.isFinishing() == false) {
			final Dialog dialogSerial = new Dialog(MarketReviewOfReviewActivity.this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_login_has_new_version);
			if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
					|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}

			else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 1), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 1));
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}

			TextView tvCondition = (TextView) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.tvCondition);
			Button btnOK = (Button) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.btnOK);
			final Button btnClose = (Button) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.btnClose);
			btnClose.setVisibility(View.GONE);

			try {
				Typeface tfFontDefault = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
				tvCondition.setTypeface(tfFontDefault);
				btnOK.setTypeface(tfFontDefault);
				btnClose.setTypeface(tfFontDefault);
			} catch (Exception e) {

			}

			tvCondition.setText(getString(R.string.has_new_version_message));
			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogSerial.dismiss();

					Uri uri = Uri.parse("content://someURI");
					Intent intent = new Intent(null, uri);
					setResult(Activity.RESULT_OK, intent);

					gHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (gENUM_PAGE_MODE_MARKETPLACE_REVIEW != 1) {
							}

						}
					}, 50);
				}
			});
			btnOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogSerial.dismiss();

					String appGooglePlayName = AppSetting.UriPlayStore;
					try {
						// The store app is tried first, with the web listing as fallback when no
						// activity handles the market: URI.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appGooglePlayName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appGooglePlayName)));
					}

				}
			});
			dialogSerial.show();
		}
	}

}
