/*
 * Shows one review with its comment thread. The user can page in older comments, post a comment,
 * like or unlike the review or a comment, and delete their own comments. onCreate takes the review
 * from the intent, or requests it by key first. It then builds the fixed header from the review
 * itself, an optional Previous row and a reply box, and loadReviewOfReview asks the server for a
 * first page of comments. Every HTTP listener checks isFinishing, then changes gMarketReviews and
 * the views on the UI thread, and setLayoutByReview rebinds the list. Scroll position lives in
 * three fields so it survives recreation and older-page loads, and posting a comment sets
 * gIsChanged so Back hands the updated review to the caller.
 */
package ic.buzzebeeslib.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibData;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.bean.CampaignReview;
import ic.buzzebeeslib.bean.Sticker;
import ic.buzzebeeslib.bean.TagLikeCampaignReview;
import ic.buzzebeeslib.control.RelativeLayoutButton;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.ConnectionDetector;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.StickerUtil;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.async.PostData;
import ic.buzzebeeslib.util.async.PostEvents;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketReviewOfReviewActivity extends FragmentActivity {

	private String TAG = MarketReviewOfReviewActivity.class.getName();
	/**
	 * Directory name given to ImageCache.ImageCacheParams in onCreate; every image loaded on this
	 * screen goes through the cache created with it.
	 */
	private static final String IMAGE_CACHE_DIR = "cache_review";
	/**
	 * Loads profile pictures, review photos, sticker icons and badge images. It is paused while
	 * the list flings, told to exit early and flushed in onPause, and closed in onDestroy, so it
	 * must not be used after onDestroy.
	 */
	private ImageFetcher mImageFetcher;
	private Typeface gFontDefault;
	/**
	 * Filled from the display metrics in onCreate and used there only, to pick the thumbnail size.
	 */
	private int gScreenWidth;
	private int gScreenHeight;
	private ConnectionDetector cd;

	private ProgressBar gPbLoadingReview;
	/**
	 * Null until initialLayout runs, which in the key-lookup path happens only after the review
	 * response arrives; onResume and onSaveInstanceState wrap their list calls in try blocks for
	 * that window.
	 */
	private ListView gListMarketReview;
	/**
	 * Empty-state header, added to or removed from the list by setLayoutByReview depending on
	 * whether comments exist; when the platform rejects the add or remove, its layoutRoot
	 * visibility is switched instead.
	 */
	private View header_no_review_ListView;
	private View footerListView;

	/**
	 * Comments in display order: an older page fetched through the Previous row is inserted at the
	 * front, and a newly posted comment is appended at the end. A normal load assigns a new list
	 * to this field, so any adapter built earlier keeps pointing at the old list.
	 */
	private ArrayList<CampaignReview> gMarketReviews = new ArrayList<CampaignReview>();
	/**
	 * Created on the main thread in onCreate, so showToast and the PostEvents callbacks can post
	 * UI work to it from any thread.
	 */
	private Handler gHandler;
	private TextView gTvPageHeader;
	/**
	 * Progress dialog shown while a comment delete is in flight; DeleteReviewListener dismisses it
	 * when the response comes back.
	 */
	private ProgressDialog gDialog;

	/**
	 * Rebuilt on every non-paging rebind in setLayoutByReview, because the list object it wraps
	 * may have been replaced.
	 */
	private MarketReviewOfReviewAdapter gAdapter;
	private TextView gTxtPostComment;
	private Button gBtnPostComment;

	private boolean gIsLoadFromPost = false;
	/**
	 * Set after a comment is posted and kept across recreation through the bundle; when true, Back
	 * returns paramMarketReview with RESULT_OK instead of the default back handling.
	 */
	private boolean gIsChanged = false;
	private int gENUM_PAGE_MODE_MARKETPLACE_REVIEW = 0;

	/**
	 * The review whose comments are shown; its BuzzKey is part of every comment URL and its
	 * CommentCount decides whether the Previous row exists. It comes from the intent extra, the
	 * saved bundle or the key lookup, and must be set before initialLayout runs.
	 */
	private CampaignReview paramMarketReview;

	private LinearLayout gLayoutRoot;

	// Previous

	private RelativeLayout gLayoutRootPrevious;
	/**
	 * Views of the Previous row; they stay null when the review had two or fewer comments at build
	 * time, so every use of them is null-checked.
	 */
	private ImageView gIvLoadingPrevious;
	private ProgressBar gPbLoadingPrevious;
	private TextView gTvPreviousReview;

	// Badge
	private ImageView gImgBadge;
	/**
	 * Badge alert views, inflated by playBadge on first use and reused for each later badge.
	 */
	private TextView gTvBadge;
	private TextView gTvBadgePoint;
	private RelativeLayout gLayoutBadge;
	private RelativeLayout gLayoutNewbie;
	/**
	 * Zoom animations for the badge image; each PlayBadgeAnimation call loads new instances, and
	 * the listeners it installs read these fields rather than their own copies.
	 */
	private Animation myZoomInAnimation;
	private Animation myZoomOutAnimation;
	private AnimationSet gImgAnimation;

	// Comment Control
	private TextView gTvCommentCount;
	/**
	 * Bundle keys for the list's saved state, its first visible position and that row's top offset
	 * in pixels.
	 */
	private static final String LIST_STATE_KEY = "listState";
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_POSITION_KEY = "itemPosition";
	/**
	 * Latest scroll state, kept current by the scroll listener and applied with
	 * setSelectionFromTop(mListPosition, mItemPosition) in onResume and after an older page loads.
	 */
	private Parcelable mListState = null;
	private int mListPosition = 0;
	private int mItemPosition = 0;
	/**
	 * Comment last tapped in the list; set just before the context menu opens and read by both the
	 * menu builder and the item handler, including the delete confirmation callback that runs
	 * later.
	 */
	private CampaignReview gCurrentReview;
	/**
	 * Used as item id and ordering value when building the context menu; onContextItemSelected
	 * matches items by their title text, not by these ids.
	 */
	private int MENU_SHOW_LIKE = 10;
	private int MENU_REVIEW_DELETE = 20;
	private int MENU_CANCEL = 30;
	/**
	 * Guards loadReviewOfReview against overlapping comment requests; set when a request starts
	 * and cleared by GetReviewOfReviewRequestListener after its result is handled.
	 */
	private boolean gLoading = false;
	/**
	 * True when the last comment request returned at least one comment; decides whether the
	 * Previous row stays visible after a load.
	 */
	private boolean gIsHaveMoreData;

	/**
	 * Sets up the window, theme, font and image fetcher, then takes one of two paths: with a
	 * review extra it builds the layout at once, and without one it only requests the review by
	 * key and builds the layout when the response arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			LogUtil.LogI(TAG, "public void onCreate(Bundle savedInstanceState != null) {");
		} else {
			LogUtil.LogI(TAG, "public void onCreate(Bundle savedInstanceState == null) {");
		}
		// Window features have to be requested before setContentView, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ThemesUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.bz_market_review_of_review_list);
		cd = new ConnectionDetector(getApplicationContext());
		gHandler = new Handler();
		gFontDefault = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");

		// Image Fetcher
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The cache parameters are created here and attached to the fetcher only after it is built
		// below.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		gScreenHeight = displayMetrics.heightPixels;
		gScreenWidth = displayMetrics.widthPixels;
		// thumbnail size is half of the longer screen side
		int screen_big = gScreenWidth;
		if (gScreenHeight > gScreenWidth) {
			screen_big = gScreenHeight;
		}
		// For a 720 x 1280 display the longer side is 1280, so thumbnails are requested at 640
		// pixels.
		int imageThumbSize = screen_big / 2;
		mImageFetcher = new ImageFetcher(getApplicationContext(), imageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		// A caller that has the full review passes it under MarketReview; a caller with only the
		// key passes BuzzKey instead.
		paramMarketReview = (CampaignReview) getIntent().getSerializableExtra("MarketReview");
		if (paramMarketReview == null) {
			String paramBuzzKey = getIntent().getStringExtra("BuzzKey");
			// All list views stay unset on this path until GetReviewByBuzzKeyListener calls
			// initialLayout on the UI thread.
			loadReviewByBuzzKey(paramBuzzKey);

		} else {
			// initialLayout reads paramMarketReview to build the header rows, which is why it only
			// runs on the branch where the review is known.
			initialLayout();
			// A fresh start reads any cached comments, then loads from the server. A recreated
			// activity restores the review and list position from the bundle, then loads from the server.
			if (savedInstanceState == null) {
				setLayoutByCatch();
			} else {

				// Restores the review, gIsChanged and the scroll fields, and binds the list while
				// gMarketReviews is still empty; the comments themselves are not saved, so they
				// come back from this loadReviewOfReview(false) call.
				restoreInstanceState(savedInstanceState);
				loadReviewOfReview(false);

			}
		}
	}

	/**
	 * On Back after a comment was posted, returns the review under the key review with RESULT_OK
	 * and finishes. Returning true consumes the key so the default back handling does not finish
	 * the screen a second time with no result.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			if (gIsChanged) {
				Uri uri = Uri.parse("content://someURI");
				Intent intent = new Intent(null, uri);
				intent.putExtra("review", paramMarketReview);
				setResult(RESULT_OK, intent);
				finish();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.LogI(TAG, "public void onStart() {");
	}

	/**
	 * Re-enables image work, registers a new post listener and puts the list back at its saved
	 * scroll position. In the key-lookup path the list does not exist yet, and the catch absorbs
	 * the resulting exception.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.LogI(TAG, "public void onResume() {");

		mImageFetcher.setExitTasksEarly(false);
		// A fresh listener each resume, paired with PostEvents.clearPostListener in onPause, so
		// reviews posted elsewhere are handled while this screen is in the foreground.
		PostEvents.addPostListener(new FBPostListener());

		try {
			if (mListState != null) {
				gListMarketReview.onRestoreInstanceState(mListState);
			}
			// Places row mListPosition mItemPosition pixels from the top; for example 5 and -40
			// show row 5 with its first 40 pixels scrolled off.
			gListMarketReview.setSelectionFromTop(mListPosition, mItemPosition);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.LogI(TAG, "public void onPause() {");

		// Stops queued image work and flushes the image cache before the screen goes to the
		// background.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		PostEvents.clearPostListener();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.LogI(TAG, "public void onStop() {");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.LogI(TAG, "public void onRestart() {");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.LogI(TAG, "public void onDestroy() {");
		PostEvents.removePostListener(new FBPostListener());
		// Cancels outstanding REST requests registered under the application context, allowing
		// them to be interrupted.
		BuzzbeesRestClient.cancelRequests(getApplicationContext(), true);
		mImageFetcher.closeCache();
		OnDestroyView.unbindReferences(this, R.id.layout_main);
	}

	/**
	 * Saves the review, gIsChanged and a marker key that restoreInstanceState looks for, plus the
	 * scroll state; the comment rows are not saved and are reloaded after recreation.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		LogUtil.LogI(TAG, "public void onSaveInstanceState(Bundle savedInstanceState) {");
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		savedInstanceState.putSerializable("paramMarketReview", paramMarketReview);
		savedInstanceState.putBoolean("gIsChanged", gIsChanged);

		try {
			// The try covers a save while the list is still null during the key lookup.
			mListState = gListMarketReview.onSaveInstanceState();
			savedInstanceState.putParcelable(LIST_STATE_KEY, mListState);

		    mListPosition = gListMarketReview.getFirstVisiblePosition();
		    savedInstanceState.putInt(LIST_POSITION_KEY, mListPosition);
				
			View itemView = gListMarketReview.getChildAt(0);
		    // The first child's top is the pixel offset inside the first visible row, usually zero
		    // or negative; an empty list gives zero.
		    mItemPosition = itemView == null? 0 : itemView.getTop();				
		    savedInstanceState.putInt(ITEM_POSITION_KEY, mItemPosition);			
		} catch (Exception e) {
		}
		

	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	/**
	 * The restore work happens in onCreate through restoreInstanceState, so this override only
	 * logs.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.LogI(TAG, "public void onRestoreInstanceState(Bundle savedInstanceState) {");

	}

	/**
	 * Acts only on bundles carrying the marker key written by onSaveInstanceState; any other
	 * bundle leaves all fields as they are.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		LogUtil.LogI(TAG, "private void restoreInstanceState(Bundle savedInstanceState) {");
		if (savedInstanceState.containsKey("onSaveInstanceState")) {
			paramMarketReview = (CampaignReview) savedInstanceState.getSerializable("paramMarketReview");
			gIsChanged = savedInstanceState.getBoolean("gIsChanged");
			// Runs with the restored review but an empty gMarketReviews, so the list is bound with
			// no comment rows until the reload started in onCreate fills it.
			setLayoutByReview(false);

			try {
				mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
				mListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
				mItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Binds the page views, installs the back button and the scroll listener, and builds the
	 * header rows and reply box from paramMarketReview. The empty-state header is only inflated
	 * here and is attached or removed later by setLayoutByReview.
	 */
	private void initialLayout() {
		// Header
		gTvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
		TextView textView1 = (TextView) findViewById(R.idMarketReviewList.textView1);
		gPbLoadingReview = (ProgressBar) findViewById(R.idMarketReviewList.pbLoadingReview);
		gListMarketReview = (ListView) findViewById(R.idMarketReviewList.listMarketReview);
		RelativeLayout layoutBackButton = (RelativeLayout) findViewById(R.id.layoutBackButton);
		layoutBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Image loading pauses only during a fling and resumes for touch scrolling and idle, so a
		// fast fling does not queue decodes for rows that pass by.
		gListMarketReview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (gMarketReviews.size() > 0) {

					// Records the scroll state on every scroll so onResume and the older-page load
					// can return to the exact spot; skipped while there are no comments.
					mListState = gListMarketReview.onSaveInstanceState();
					mListPosition = gListMarketReview.getFirstVisiblePosition();
					View itemView = gListMarketReview.getChildAt(0);
					mItemPosition = itemView == null ? 0 : itemView.getTop();
				}
			}
		});

		// Runs before any adapter is set, because older platform versions only accept
		// addHeaderView before setAdapter.
		addHeaderAndFooter();
		FontUtil.SetFontDefault(gTvPageHeader, getApplicationContext());
		header_no_review_ListView = this.getLayoutInflater().inflate(R.layout.bz_header_no_review_of_review, null);
		footerListView = this.getLayoutInflater().inflate(R.layout.bz_wall_list_footer, null);

	}

	/**
	 * Builds the fixed top of the list from the review itself with its own like button and comment
	 * count, adds a Previous row when older comments exist, and places the reply box into
	 * layoutReply, outside the list.
	 */
	private void addHeaderAndFooter() {

		// Header Row
		View headerView = this.getLayoutInflater().inflate(R.layout.bz_market_review2_row, null);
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

		FontUtil.SetFontDefault(tvDisplayName, getApplicationContext());
		FontUtil.SetFontDefault(tvLocationNamePhoto, getApplicationContext());
		FontUtil.SetFontDefault(tvCreateTimePhoto, getApplicationContext());
		FontUtil.SetFontDefault(tvCreateTime, getApplicationContext());
		FontUtil.SetFontDefault(tvStatus, getApplicationContext());
		FontUtil.SetFontDefault(tvLike, getApplicationContext());
		FontUtil.SetFontDefault(gTvCommentCount, getApplicationContext());

		// A non-empty ImageUrl selects the photo layout with place name and tappable photo; an
		// empty one selects the text-only layout with its own time row.
		boolean isPhotoLayout = false;
		if (!paramMarketReview.ImageUrl.equals("")) {
			isPhotoLayout = true;
		}

		if (isPhotoLayout) {
			layoutPhoto.setVisibility(View.VISIBLE);
			ratingBarPhoto.setVisibility(View.VISIBLE);
			ratingBarStatus.setVisibility(View.GONE);
			layoutCreateTime.setVisibility(View.GONE);
		} else {
			layoutPhoto.setVisibility(View.GONE);
			ratingBarPhoto.setVisibility(View.GONE);
			ratingBarStatus.setVisibility(View.VISIBLE);
			layoutCreateTime.setVisibility(View.VISIBLE);
		}

		// Both rating bars are hidden whichever layout was chosen; the ratings below are still
		// written to them.
		ratingBarPhoto.setVisibility(View.GONE);
		ratingBarStatus.setVisibility(View.GONE);

		if (LibUserLogin.GetTokenBuzzeBees(getApplicationContext()) != null) {
			mImageFetcher.loadImage(paramMarketReview.GetProfileImage(), imgProfile, null, R.drawable.bz_image_profile_fb_m, false);
		} else {
			mImageFetcher.loadImage(paramMarketReview.GetProfileImage(), imgProfile, null, R.drawable.bz_image_profile_fb_m, false);
		}
		tvDisplayName.setText(paramMarketReview.Name);

		if (isPhotoLayout) {
			tvLocationNamePhoto.setText(paramMarketReview.PlaceName);
			mImageFetcher.loadImage(paramMarketReview.ImageUrl, imgPhotoSmart, null, R.drawable.t1_1, false);
			ratingBarPhoto.setRating(0);
			if (paramMarketReview.Rating != null) {
				if (!paramMarketReview.equals("")) {
					if (BBUtil.CTypeFloat(paramMarketReview.Rating) != 0) {
						ratingBarPhoto.setRating(BBUtil.CTypeFloat(paramMarketReview.Rating));
					}
				}
			}
			final String strImageUrl = paramMarketReview.ImageUrl;
			imgPhotoSmart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doViewPhotoSmart(strImageUrl);
				}
			});
		} else {
			imgPhotoSmart.setImageDrawable(null);
			ratingBarStatus.setRating(0);
			if (paramMarketReview.Rating != null) {
				if (!paramMarketReview.equals("")) {
					if (BBUtil.CTypeFloat(paramMarketReview.Rating) != 0) {
						ratingBarStatus.setRating(BBUtil.CTypeFloat(paramMarketReview.Rating));
					}
				}
			}
		}

		if (isPhotoLayout) {
			tvCreateTime.setText(BBUtil.CDateToTime(paramMarketReview.CreatedTime, getApplicationContext()));
		} else {
			tvCreateTime.setText(BBUtil.CDateToTime(paramMarketReview.CreatedTime, getApplicationContext()));
		}

		// Both length branches keep the full message and mark it fully shown, so the header never
		// offers See more.
		if (!paramMarketReview.Message.equals("")) {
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
			paramMarketReview.text_show_all = "";
			paramMarketReview.text_show_trim = "";
			tvStatus.setText("");
			tvStatus.setVisibility(View.GONE);
			layoutSeeMore.setVisibility(View.INVISIBLE);
		}

		// gTvCommentCount is kept as a field so PostReviewOfReviewListener can update this number
		// after each successful post.
		gTvCommentCount.setText(BBUtil.formatK(paramMarketReview.CommentCount));
		tvLike.setText(BBUtil.formatK(paramMarketReview.Likes));
		if (!paramMarketReview.IsLiked) {
			layoutLike.setEnabled(true);
			BBUtil.setImageResource(imgLike, R.drawable.bz_detail_like, getApplicationContext());
		} else {
			layoutLike.setEnabled(true);
			BBUtil.setImageResource(imgLike, R.drawable.bz_detail_liked, getApplicationContext());
		}

		setMessageIcon(paramMarketReview.Sticker, progressBarLoadingIcon, imgCommentIcon);

		// The like button carries this tag so doLike(View) can reach both the review and the views
		// to update; ProcessActionLikeListener later changes Likes and IsLiked on this same review
		// object.
		TagLikeCampaignReview tagLike = new TagLikeCampaignReview();
		tagLike.campaignReview = paramMarketReview;
		tagLike.layoutLike = layoutLike;
		tagLike.pbImgLike = pbImgLike;
		tagLike.imgLike = imgLike;
		tagLike.tvLike = tvLike;
		layoutLike.setTag(tagLike);
		gListMarketReview.addHeaderView(headerView);

		// "Previous comments" row
		if (paramMarketReview.CommentCount > 2) {
			// The first load asks for two comments, so a count above two means older ones exist;
			// for example CommentCount 5 adds the Previous row and 2 does not. The count is read
			// once here, so a post that lifts it past two adds no row.
			View headerViewPrevious = this.getLayoutInflater().inflate(R.layout.bz_market_review_of_review_previous, null);
			gLayoutRootPrevious = (RelativeLayout) headerViewPrevious.findViewById(R.id.layoutRootPrevious);
			gIvLoadingPrevious = (ImageView) headerViewPrevious.findViewById(R.id.ivLoadingPrevious);
			gPbLoadingPrevious = (ProgressBar) headerViewPrevious.findViewById(R.id.pbLoadingPrevious);
			gTvPreviousReview = (TextView) headerViewPrevious.findViewById(R.id.tvPreviousReview);

			FontUtil.SetFontDefault(gTvPreviousReview, getApplicationContext());
			gTvPreviousReview.setText(" " + getString(R.string.market_review_of_review_previous) + " ");
			gLayoutRootPrevious.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Requests the page before the first comment shown; loadReviewOfReview ignores
					// the tap while another comment request is running.
					loadReviewOfReview(true);
				}
			});

			gListMarketReview.addHeaderView(headerViewPrevious);
		}
		

		// Footer Row
		View footerViewReview = this.getLayoutInflater().inflate(R.layout.bz_market_review_of_review_post, null);
		// The reply box is added to layoutReply rather than as a list footer, so it is not one of
		// the list rows.
		gTxtPostComment = (TextView) footerViewReview.findViewById(R.id.txtPostComment);
		gBtnPostComment = (Button) footerViewReview.findViewById(R.id.btnPostComment);

		FontUtil.SetFontDefault(gTxtPostComment, getApplicationContext());
		FontUtil.SetFontDefault(gBtnPostComment, getApplicationContext());
		gBtnPostComment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String stringComment = gTxtPostComment.getText().toString().trim();
				// The trimmed text is checked, so a message of only spaces counts as empty and
				// only shows a toast.
				if (stringComment.length() == 0) {
					showToast(getString(R.string.post_require_text));
				} else {

					if (checkLogin()) {
						String url = LibConst.API_URL_BUZZEBEES + "api/buzz/" + paramMarketReview.BuzzKey + "/comments?token="
								+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
						String text = gTxtPostComment.getText().toString().trim();
						RequestParams params = new RequestParams();
						params.put("message", text);
						// Input stays disabled until PostReviewOfReviewListener re-enables it, so
						// the same text cannot be sent again while a post is in flight.
						gTxtPostComment.setEnabled(false);
						gBtnPostComment.setEnabled(false);

						// The URL carries the login token, so it goes through maskToken before
						// logging.
						LogUtil.LogI(TAG, "PostCommentURL=" + maskToken(url));
						LogUtil.LogI(TAG, "message=" + text);
						BuzzbeesRestClient.post(url, params, new PostReviewOfReviewListener(text));
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // hide keyboard
					}
				}
			}
		});

		RelativeLayout layoutReply = (RelativeLayout) findViewById(R.id.layoutReply);
		layoutReply.addView(footerViewReview);
	}

	// Hides the access token value when a request URL is written to the log
	private static String maskToken(String url) {
		int start = url.indexOf("token=");
		// A URL without a token is returned unchanged.
		if (start < 0) {
			return url;
		}
		// Moves start past the key so only the value is replaced; for example
		// a?token=abc&format=json becomes a?token=***&format=json, and a token at the very end
		// becomes token=*** with nothing after it.
		start += "token=".length();
		int end = url.indexOf('&', start);
		return url.substring(0, start) + "***" + (end < 0 ? "" : url.substring(end));
	}

	/**
	 * Shows a sticker image when the message is a key in the sticker mapping and that sticker's
	 * Text equals it, returning true only then. Otherwise both the icon and its spinner are
	 * hidden, so a header or row never keeps an icon from earlier content.
	 */
	public boolean setMessageIcon(String message, ProgressBar progressBarLoadingIcon, ImageView imgReviewIcon) {

		boolean result = true;
		Sticker sticker = StickerUtil.STICKERS_MAPPING(getApplicationContext()).get(message);

		if (sticker != null) {
			if (message.equals(sticker.Text)) {

				mImageFetcher.loadImage(sticker.PictureUrl, imgReviewIcon, progressBarLoadingIcon, R.drawable.t1_1, true);
				imgReviewIcon.setVisibility(View.VISIBLE);

			} else {
				progressBarLoadingIcon.setVisibility(View.GONE);
				imgReviewIcon.setVisibility(View.GONE);
				result = false;
			}
		} else {
			progressBarLoadingIcon.setVisibility(View.GONE);
			imgReviewIcon.setVisibility(View.GONE);
			result = false;
		}

		return result;
	}

	/**
	 * Opens the photo viewer with the image URL; a failure to start the activity is logged rather
	 * than thrown.
	 */
	private void doViewPhotoSmart(String photo_src) {
		try {
			Intent intent = new Intent(getBaseContext(), PhotoViewerActivity.class);
			intent.putExtra("image", photo_src);
			startActivity(intent);
		} catch (Exception e) {
			LogUtil.LogI(TAG, "(Exception|doViewPhotoSmart):" + e.getMessage());
		}
	}

	/**
	 * Reloads the first page of comments; DeleteReviewListener also calls it with a null view
	 * after a delete succeeds.
	 */
	public void doRefresh(View v) {
		loadReviewOfReview(false);
	}

	/**
	 * Entry point for a like tap. The view's tag must be the TagLikeCampaignReview set when the
	 * header or row was built; a missing or wrong tag ends in the logged exception.
	 */
	public void doLike(View v) {
		if (checkLogin()) {
			try {
				TagLikeCampaignReview tagLike = (TagLikeCampaignReview) v.getTag();
				doLike(tagLike);
			} catch (Exception e) {
				LogUtil.LogI(TAG, "(Exception|doLike):" + e.getMessage());
			}
		}
	}

	/**
	 * Disables the button at once and decides like versus unlike 100 ms later from the review's
	 * current IsLiked, so a retry from ProcessActionLikeListener repeats the same action as long
	 * as IsLiked has not changed.
	 */
	public void doLike(final TagLikeCampaignReview tagLike) {
		tagLike.layoutLike.setEnabled(false);
		gTvPageHeader.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!tagLike.campaignReview.IsLiked) {
					actionLike(true, tagLike);
				} else {
					actionLike(false, tagLike);
				}
			}

		}, 100);
	}

	/**
	 * Shows the spinner and sets the icon to the expected result before the request;
	 * ProcessActionLikeListener keeps it and updates the count on success, or puts the previous
	 * icon back on failure.
	 */
	private void actionLike(boolean isLike, TagLikeCampaignReview tagLike) {

		tagLike.layoutLike.setEnabled(false);
		tagLike.pbImgLike.setVisibility(View.VISIBLE);
		tagLike.imgLike.setVisibility(View.INVISIBLE);

		if (isLike) {
			BBUtil.setImageResource(tagLike.imgLike, R.drawable.bz_detail_liked, getApplicationContext());
		} else {
			BBUtil.setImageResource(tagLike.imgLike, R.drawable.bz_detail_like, getApplicationContext());
		}

		if (isLike) {
			String url = LibConst.API_URL_BUZZEBEES + "api/buzz/" + tagLike.campaignReview.BuzzKey + "/like?token="
					+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
			HttpCall.RQ_POST(url, null, new ProcessActionLikeListener(true, tagLike), null);

		} else {
			// Unlike uses the same POST endpoint, with method=delete in the query string.
			String url = LibConst.API_URL_BUZZEBEES + "api/buzz/" + tagLike.campaignReview.BuzzKey + "/like?method=delete&token="
					+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
			HttpCall.RQ_POST(url, null, new ProcessActionLikeListener(false, tagLike), null);
		}
	}

	/**
	 * Reads the locally cached comment JSON for this review into gMarketReviews, skipping entries
	 * that fail to parse, then requests the first page from the server; an empty cache string goes
	 * straight to the request.
	 */
	private void setLayoutByCatch() {
		String catch_MarketReview = LocalFileHelper.readCatchFromSD("ReviewOfReview_" + paramMarketReview.BuzzKey, getApplicationContext());
		if (!catch_MarketReview.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(catch_MarketReview);
				// Each entry is parsed in its own try, so one malformed comment does not drop the
				// rest; a string that is not a JSON array falls to the outer catch.
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject json_market_review = jsonArray.getJSONObject(i);
						gMarketReviews.add(new CampaignReview(json_market_review));

					} catch (JSONException e) {
						LogUtil.LogI(TAG, "(GetMarketReviewRequestListener|onComplete|for|JSONException):" + e.getMessage());
					}
				}
			} catch (Exception ex) {
				LogUtil.LogI(TAG, "(initialLayoutByCatch|step1):" + ex.getMessage());
			}
			loadReviewOfReview(false);
		} else {
			loadReviewOfReview(false);
		}
	}

	/**
	 * Rebinds the list after the comments change. For an older-page load the adapter is only
	 * notified. Otherwise the empty-state header is added or removed and a new adapter is built
	 * over the current gMarketReviews, needed because a normal load replaces that list object.
	 */
	private void setLayoutByReview(boolean pLoadMore) {
		try {
			

			if (pLoadMore) {
				gAdapter.notifyDataSetChanged();
			} else {
				// Empty Review Layout
				if (gListMarketReview != null) {
					// Once an adapter is set, getCount includes header rows as well as comments.
					if (gListMarketReview.getCount() > 0) {

						try {
							if (header_no_review_ListView != null) {
								gListMarketReview.removeHeaderView(header_no_review_ListView);
							}
						} catch (Exception e) {
							if (header_no_review_ListView != null) {
								header_no_review_ListView.findViewById(R.idHeaderNoReview.layoutRoot).setVisibility(View.GONE);
							}
						}

					} else if (gMarketReviews.size() > 0) {
						header_no_review_ListView.findViewById(R.idHeaderNoReview.layoutRoot).setVisibility(View.GONE);
					} else {
						try {
							if (header_no_review_ListView != null) {
								// Older platform versions throw when a header is added after an
								// adapter is set; the catch then just makes the empty-state
								// header's root visible.
								gListMarketReview.addHeaderView(header_no_review_ListView);
							}
						} catch (Exception e) {
							if (header_no_review_ListView != null) {
								header_no_review_ListView.findViewById(R.idHeaderNoReview.layoutRoot).setVisibility(View.VISIBLE);
							}

						}

					}
				}

				if (getApplicationContext() != null) {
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
						// A new adapter even when one exists, so it wraps the list object now held
						// by gMarketReviews.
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

				// Fix not refresh header
				if (gListMarketReview != null && Build.VERSION.SDK_INT <= 10) {
					// Subtracting the headers leaves only comment rows; for example 5 rows with 2
					// headers leaves 3 comments and removes the empty-state header, while 0
					// comment rows adds it back.
					if (gListMarketReview.getCount() - gListMarketReview.getHeaderViewsCount() > 0) {
						if (gListMarketReview.getHeaderViewsCount() > 0) {

							try {
								if (header_no_review_ListView != null) {
									gListMarketReview.removeHeaderView(header_no_review_ListView);
								}
							} catch (Exception e) {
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
						} catch (Exception e) {
							if (header_no_review_ListView != null) {
								header_no_review_ListView.findViewById(R.idHeaderNoReview.layoutRoot).setVisibility(View.VISIBLE);
							}
						}
					}
				}

			}

			try {
				// Runs for both load types; if removing the footer throws, its root is hidden
				// instead.
				gListMarketReview.removeFooterView(footerListView);
			} catch (Exception e) {
				footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			LogUtil.LogI("buzzebees.MarketReview", "Error While Load Market Review...:" + ex.getMessage());

		}
	}

	/**
	 * Builds the menu for gCurrentReview: the like-list item unless the parent package is one
	 * particular value, delete only for the user's own comment, and cancel always. With no current
	 * comment the menu stays empty.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.clear();
		if (gCurrentReview != null) {
			menu.setHeaderTitle(getString(R.string.menu_popup_header));
			if (!LibConst.PACKAGE_PARENT.equals("com.ptt.BlueCard")) {
				menu.add(1, MENU_SHOW_LIKE, MENU_SHOW_LIKE, getString(R.string.menu_popup_like));
			}

			String UserId = LibUserLogin.GetUserId(getApplicationContext());
			// The comment author's id is compared with the logged-in user id, so the delete item
			// is offered only for the user's own comments.
			if (gCurrentReview.UserId.equals(UserId)) {
				menu.add(1, MENU_REVIEW_DELETE, MENU_REVIEW_DELETE, getString(R.string.menu_popup_delete));
			}

			menu.add(1, MENU_CANCEL, MENU_CANCEL, getString(R.string.menu_popup_cancel));

		}
	}

	/**
	 * Items are matched by title text, so the delete and like titles must differ; cancel matches
	 * neither branch and simply returns true.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		String name = item.getTitle().toString();
		if (name.equals(getString(R.string.menu_popup_delete))) {
			if (gCurrentReview != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.menu_popup_delete_confirm));
				String message = "" + gCurrentReview.Message + "\r\n";
				builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

						// Deletes by the comment's own BuzzKey; the progress dialog stays up until
						// DeleteReviewListener dismisses it, and success triggers a full refresh.
						String url = LibConst.API_URL_BUZZEBEES + "api/buzz/" + gCurrentReview.BuzzKey + "?token="
								+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
						LogUtil.LogI(TAG, "DeleteReview url=" + maskToken(url));
						gDialog = ProgressDialog.show(MarketReviewOfReviewActivity.this, "", getString(R.string.please_wait), true, true);
						BuzzbeesRestClient.delete(url, new DeleteReviewListener());
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else if (name.equals(getString(R.string.menu_popup_like))) {
			// Click Button Like
			if (gCurrentReview != null) {
				Intent intent = new Intent(getApplicationContext(), MarketReviewLikeListActivity.class);
				intent.putExtra("MarketReview", gCurrentReview);
				startActivity(intent);
			}
		}
		return true;
	}

	/**
	 * Requests a single review by key; GetReviewByBuzzKeyListener builds the layout and starts the
	 * comment load from its response.
	 */
	private void loadReviewByBuzzKey(String pBuzzKey) {

		String url = LibConst.API_URL_BUZZEBEES + "api/buzz/" + pBuzzKey + "?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json";
		LogUtil.LogI(TAG, "loadMarketReview --> " + maskToken(url));
		BuzzbeesRestClient.get(url, null, new GetReviewByBuzzKeyListener());
	}

	/**
	 * Starts at most one comment request at a time. A normal load sends $top=2. An older-page load
	 * with comments present sends the RowKey of the first comment in the list as lastRowKey, for
	 * example RowKey X gives &lastRowKey=X.
	 */
	private void loadReviewOfReview(final boolean pLoadMore) {

		if (gLoading) {
			LogUtil.LogI(TAG, "loadMarketReview --> can not load, because the current loading is not finish...");
			// Do nothing
		} else {
			// Set before the request and cleared only by GetReviewOfReviewRequestListener, so a
			// second tap on Previous during a load is ignored.
			gLoading = true;
			// The indicator changes are posted to the UI thread, so this method can also be called
			// from response callbacks.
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

			String url = LibConst.API_URL_BUZZEBEES + "api/buzz/" + paramMarketReview.BuzzKey + "/comments?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json";

			if (pLoadMore) {
				if (gMarketReviews.size() > 0) {
					url = url + "&lastRowKey=" + gMarketReviews.get(0).RowKey;
				} else {
					// An older-page request with nothing loaded yet falls back to the first-page
					// query.
					url += "&$top=2";
				}
			} else {
				url += "&$top=2";
			}

			LogUtil.LogI(TAG, "loadMarketReviewOfReview --> " + maskToken(url));
			BuzzbeesRestClient.get(url, null, new GetReviewOfReviewRequestListener(pLoadMore));
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * See more tap: the tag is the row position set in getView; the flag goes on the stored
	 * comment, and the redraw then shows its full text.
	 */
	public void doSeeMore(View v) {
		try {
			int position = (Integer) v.getTag();
			gMarketReviews.get(position).is_text_show_all = true;
			// notify data changed
			gAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			LogUtil.LogI(TAG, "(Exception|doSeeMore):" + e.getMessage());
		}
	}

	public void doReviewOfReview(View v) {

	}

	/**
	 * Posts to gHandler, so the toast is shown on the main thread whichever thread calls this;
	 * every message uses the long duration.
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
	 * Takes one badge off the shared queue only when the global LibData flag says no badge
	 * animation is running; any exception is swallowed.
	 */
	private void playPointsAndBadge() {
		try {
			if (LibData.QUEUE_BADGEALERTS.size() > 0 && !LibData.gIsAnimatingBadgeAlert) {
				BadgeAlert badge = LibData.QUEUE_BADGEALERTS.remove();
				playBadge(badge);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Sets the global animating flag before posting to the UI thread, so a second call arriving
	 * meanwhile is ignored. The flag stays set until the zoom-out animation ends.
	 */
	private void playBadge(final BadgeAlert badgeAlert) {

		if (!LibData.gIsAnimatingBadgeAlert) {
			LibData.gIsAnimatingBadgeAlert = true;

			runOnUiThread(new Runnable() {
				public void run() {
					RelativeLayout layoutBadgeAlert = (RelativeLayout) findViewById(R.id.layoutBadgeAlert);

					// The alert view is inflated and added to layoutBadgeAlert only the first
					// time; later badges reuse the same views.
					if (gImgBadge == null) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View viewBadgeAlert = inflater.inflate(R.layout.bz_badge_alert, null);
						gLayoutRoot = (LinearLayout) viewBadgeAlert.findViewById(R.idBadgeAlert.layoutRoot);
						gImgBadge = (ImageView) viewBadgeAlert.findViewById(R.idBadgeAlert.imgBadgeLarge);
						gLayoutNewbie = (RelativeLayout) viewBadgeAlert.findViewById(R.idBadgeAlert.layoutNewbie);
						gImgBadge.setVisibility(View.INVISIBLE);
						gTvBadge = (TextView) viewBadgeAlert.findViewById(R.idBadgeAlert.tvBadgeName);
						gTvBadgePoint = (TextView) viewBadgeAlert.findViewById(R.idBadgeAlert.tvBadgePoint);

						gLayoutBadge = (RelativeLayout) viewBadgeAlert.findViewById(R.idBadgeAlert.layoutBadgeName);
						gLayoutBadge.setVisibility(View.INVISIBLE);

						layoutBadgeAlert.addView(gLayoutRoot);
					}

					PlayBadgeAnimation(badgeAlert);
				}
			});
		}
	}

	/**
	 * Fills the alert with the badge image, name and points, then zooms the image in while the
	 * name slides in from the right. When the zoom-in ends it arms a zoom-out and slide-out that
	 * start after 60 seconds, or 100 ms after a tap on the image or name. The end of the zoom-out
	 * hides both views and clears the global animating flag.
	 */
	private void PlayBadgeAnimation(BadgeAlert pBadgeAlert) {

		String imgUrl = LibConst.API_URL_BUZZEBEES + "api/badge/" + pBadgeAlert.id + "/picture?type=large";
		mImageFetcher.loadImage(imgUrl, gImgBadge, null, R.drawable.bz_badge_default_512, true);
		gTvBadge.setText(" " + pBadgeAlert.name + " ");
		gTvBadgePoint.setText(String.valueOf(pBadgeAlert.points));
		gLayoutNewbie.setVisibility(View.VISIBLE);

		// load the animation
		myZoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.badge_zoom_in);
		myZoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.badge_zoom_out);

		// set animation listener
		myZoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				myZoomOutAnimation.setFillEnabled(true);
				myZoomOutAnimation.setFillAfter(true);
				myZoomOutAnimation.setDuration(500);
				// 1000 * 60 milliseconds is the 60 second wait before the badge leaves by itself.
				myZoomOutAnimation.setStartOffset(1000 * 60);
				final Animation slideOut = outToLeftAnimation();
				slideOut.setFillEnabled(true);
				slideOut.setFillAfter(true);
				slideOut.setDuration(500);
				slideOut.setStartOffset(1000 * 60);

				gImgBadge.clearAnimation();
				gImgBadge.setAnimation(myZoomOutAnimation);
				gLayoutBadge.setAnimation(slideOut);
				gImgBadge.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap cuts the wait to 100 ms and starts both exit animations at once.
						myZoomOutAnimation.setStartOffset(100);
						slideOut.setStartOffset(100);
						gImgBadge.startAnimation(myZoomOutAnimation);
						gLayoutBadge.startAnimation(slideOut);
					}
				});

				gLayoutBadge.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myZoomOutAnimation.setStartOffset(100);
						slideOut.setStartOffset(100);
						gImgBadge.startAnimation(myZoomOutAnimation);
						gLayoutBadge.startAnimation(slideOut);

						showToast("goto badge...");
					}
				});

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				gImgBadge.setVisibility(View.VISIBLE);
				gLayoutBadge.setVisibility(View.VISIBLE);
			}

		});

		myZoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				gImgBadge.setVisibility(View.INVISIBLE);
				gLayoutBadge.setVisibility(View.INVISIBLE);
				gImgBadge.clearAnimation();
				gLayoutBadge.clearAnimation();
				// Clearing the global flag here is what lets playPointsAndBadge start the next
				// badge.
				LibData.gIsAnimatingBadgeAlert = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		});
		// Both views start hidden; onAnimationStart of the zoom-in makes them visible, so nothing
		// shows before the animation runs.
		gImgBadge.setVisibility(View.INVISIBLE);
		gLayoutBadge.setVisibility(View.INVISIBLE);

		// start the animation
		gImgAnimation = new AnimationSet(true);
		// The zoom-in is wrapped in a set and attached with setAnimation, which schedules it on
		// the view instead of starting it immediately.
		gImgAnimation.addAnimation(myZoomInAnimation);
		gImgBadge.clearAnimation();
		gImgBadge.setAnimation(gImgAnimation);

		final Animation slideIn = inFromRightAnimation();
		slideIn.setFillEnabled(true);
		slideIn.setFillAfter(true);
		slideIn.setDuration(500);
		gLayoutBadge.setAnimation(slideIn);
	}

	/**
	 * Moves from one full parent width to the right back to the view's own position, horizontally
	 * only, over 500 ms with an accelerating curve.
	 */
	private Animation inFromRightAnimation() {

		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Mirror of inFromRightAnimation: moves from the view's own position to one parent width to
	 * the left.
	 */
	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * A non-null, non-empty token counts as logged in. Otherwise a modal login dialog is shown and
	 * false is returned, so callers skip their request.
	 */
	private boolean checkLogin() {
		boolean loggedIn = false;
		String tokenBzBs = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
		if (tokenBzBs != null && !tokenBzBs.equals("")) {
			loggedIn = true;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_login_header));
			builder.setMessage(getString(R.string.dialog_login_message)).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		return loggedIn;
	}

	// Class
	class MarketReviewOfReviewAdapter extends BaseAdapter {

		/**
		 * The list object the adapter was built with; if gMarketReviews is later replaced, this
		 * adapter keeps showing the old list until a new adapter is set.
		 */
		private ArrayList<CampaignReview> data;

		public MarketReviewOfReviewAdapter(ArrayList<CampaignReview> reviews) {

			data = reviews;
		}

		public int getCount() {
			return data.size();
		}

		/**
		 * Returns the position itself rather than the comment; code that needs the comment uses
		 * data.get(position).
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Renders one comment with a holder cached in the view tag. Display text is worked out on
		 * the object returned by clone(), while the row tap, See more and like tag all refer to
		 * the stored comment at data.get(position), so changes made through them persist across
		 * redraws.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			CampaignReview review = null;
			try {
				review = (CampaignReview) data.get(position).clone();
			} catch (Exception e) {
				e.printStackTrace();
			}

			View view = convertView;
			ViewHolderMarketReviewRow holder;

			// A recycled view without a holder tag is treated like no view, and a fresh row is
			// inflated.
			if (convertView == null || view.getTag() == null) {

				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.bz_market_review_of_review_row, parent, false);

				holder = new ViewHolderMarketReviewRow();
				holder.layoutBackWhite = (RelativeLayout) view.findViewById(R.idMarketReviewRow.layoutBackWhite);
				holder.imgProfile = (ImageView) view.findViewById(R.idMarketReviewRow.imgProfile);
				holder.tvDisplayName = (TextView) view.findViewById(R.idMarketReviewRow.tvDisplayName);
				holder.layoutPhoto = (RelativeLayout) view.findViewById(R.idMarketReviewRow.layoutPhoto);
				holder.pbLoadingPhotoSmart = (ProgressBar) view.findViewById(R.idMarketReviewRow.pbLoadingPhotoSmart);
				holder.imgPhotoSmart = (ImageView) view.findViewById(R.idMarketReviewRow.imgPhotoSmart);
				holder.ratingBarPhoto = (RatingBar) view.findViewById(R.idMarketReviewRow.ratingBarPhoto);
				holder.tvLocationNamePhoto = (TextView) view.findViewById(R.idMarketReviewRow.tvLocationNamePhoto);
				holder.imgCreateTimePhoto = (ImageView) view.findViewById(R.idMarketReviewRow.imgCreateTimePhoto);
				holder.tvCreateTimePhoto = (TextView) view.findViewById(R.idMarketReviewRow.tvCreateTimePhoto);

				holder.ratingBarStatus = (RatingBar) view.findViewById(R.idMarketReviewRow.ratingBarStatus);
				holder.layoutCreateTime = (RelativeLayout) view.findViewById(R.idMarketReviewRow.layoutCreateTime);
				holder.imgCreateTime = (ImageView) view.findViewById(R.idMarketReviewRow.imgCreateTime);
				holder.tvCreateTime = (TextView) view.findViewById(R.idMarketReviewRow.tvCreateTime);
				holder.layoutStatus = (RelativeLayout) view.findViewById(R.idMarketReviewRow.layoutStatus);
				holder.tvStatus = (TextView) view.findViewById(R.idMarketReviewRow.tvStatus);
				holder.layoutSeeMore = (RelativeLayoutButton) view.findViewById(R.idMarketReviewRow.layoutSeeMore);
				holder.tvSeeMore = (TextView) view.findViewById(R.idMarketReviewRow.tvSeeMore);
				holder.imgImageBar = (ImageView) view.findViewById(R.idMarketReviewRow.imgImageBar);

				holder.layoutLike = (RelativeLayout) view.findViewById(R.idMarketReviewRow.layoutLike);
				holder.pbImgLike = (ProgressBar) view.findViewById(R.idMarketReviewRow.pbImgLike);
				holder.imgLike = (ImageView) view.findViewById(R.idMarketReviewRow.imgLike);
				holder.tvLike = (TextView) view.findViewById(R.idMarketReviewRow.tvLike);

				holder.progressBarLoadingIcon = (ProgressBar) view.findViewById(R.idMarketReviewRow.progressBarLoadingIcon);
				holder.imgCommentIcon = (ImageView) view.findViewById(R.idMarketReviewRow.imgCommentIcon);
				holder.layoutCommentCount = (RelativeLayout) view.findViewById(R.idMarketReviewRow.layoutCommentCount);
				holder.tvCommentCount = (TextView) view.findViewById(R.idMarketReviewRow.tvCommentCount);
				view.setTag(holder);
			} else {
				holder = (ViewHolderMarketReviewRow) view.getTag();
			}

			boolean isPhotoLayout = false;
			if (!review.ImageUrl.equals("")) {
				isPhotoLayout = true;
			}

			// Comment rows never show a comment count of their own.
			holder.layoutCommentCount.setVisibility(View.GONE);
			if (isPhotoLayout) {
				holder.layoutPhoto.setVisibility(View.VISIBLE);
				holder.ratingBarPhoto.setVisibility(View.VISIBLE);
				holder.ratingBarStatus.setVisibility(View.GONE);
				holder.layoutCreateTime.setVisibility(View.VISIBLE);

			} else {
				holder.layoutPhoto.setVisibility(View.GONE);
				holder.ratingBarPhoto.setVisibility(View.GONE);
				holder.ratingBarStatus.setVisibility(View.VISIBLE);
				holder.layoutCreateTime.setVisibility(View.VISIBLE);
			}

			FontUtil.SetFontDefault(holder.tvDisplayName, getApplicationContext());
			FontUtil.SetFontDefault(holder.tvLocationNamePhoto, getApplicationContext());
			FontUtil.SetFontDefault(holder.tvCreateTimePhoto, getApplicationContext());
			FontUtil.SetFontDefault(holder.tvCreateTime, getApplicationContext());
			FontUtil.SetFontDefault(holder.tvStatus, getApplicationContext());
			FontUtil.SetFontDefault(holder.tvSeeMore, getApplicationContext());
			FontUtil.SetFontDefault(holder.tvLike, getApplicationContext());

			holder.ratingBarPhoto.setVisibility(View.GONE);
			holder.ratingBarStatus.setVisibility(View.GONE);
			if (LibUserLogin.GetTokenBuzzeBees(getApplicationContext()) != null) {
				mImageFetcher.loadImage(review.GetProfileImage(), holder.imgProfile, null, R.drawable.bz_image_profile_fb_m, false);
			} else {
				mImageFetcher.loadImage(review.GetProfileImage(), holder.imgProfile, null, R.drawable.bz_image_profile_fb_m, false);
			}

			holder.imgProfile.setTag(position);
			holder.tvDisplayName.setText(review.Name);

			if (isPhotoLayout) {
				holder.tvLocationNamePhoto.setText(review.PlaceName);
				mImageFetcher.loadImage(review.ImageUrl, holder.imgPhotoSmart, holder.pbLoadingPhotoSmart, R.drawable.t1_1, false);
				holder.ratingBarPhoto.setRating(0);
				if (review.Rating != null) {
					if (!review.equals("")) {
						if (BBUtil.CTypeFloat(review.Rating) != 0) {
							holder.ratingBarPhoto.setRating(BBUtil.CTypeFloat(review.Rating));
						}
					}
				}

				final String strImageUrl = review.ImageUrl;

				holder.imgPhotoSmart.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doViewPhotoSmart(strImageUrl);
					}
				});
			} else {
				holder.imgPhotoSmart.setImageDrawable(null);
				holder.ratingBarStatus.setRating(0);
				if (review.Rating != null) {
					if (!review.equals("")) {
						if (BBUtil.CTypeFloat(review.Rating) != 0) {
							holder.ratingBarStatus.setRating(BBUtil.CTypeFloat(review.Rating));
						}
					}
				}
			}

			if (isPhotoLayout) {
				holder.tvCreateTime.setText(BBUtil.CDateToTime(review.CreatedTime, getApplicationContext()));
			} else {
				holder.tvCreateTime.setText(BBUtil.CDateToTime(review.CreatedTime, getApplicationContext()));
			}

			if (!review.Message.equals("")) {
				review.text_show_all = review.Message;
				// Messages over 100 characters get a 100-character preview plus an ellipsis, for
				// example 150 characters show 103, with See more visible until doSeeMore sets
				// is_text_show_all. Shorter ones are shown whole and marked fully shown.
				if (review.Message.length() > 100) {
					review.text_show_trim = review.Message.substring(0, 100) + "...";
				} else {
					review.text_show_trim = review.Message;
					review.is_text_show_all = true;
				}

				if (review.is_text_show_all) {
					holder.tvStatus.setText(review.text_show_all);
					holder.layoutSeeMore.setVisibility(View.INVISIBLE);
				} else {
					holder.tvStatus.setText(review.text_show_trim);
					holder.layoutSeeMore.setVisibility(View.VISIBLE);
				}
				holder.tvStatus.setVisibility(View.VISIBLE);
			} else {
				review.text_show_all = "";
				review.text_show_trim = "";
				holder.tvStatus.setText("");
				holder.tvStatus.setVisibility(View.GONE);
				holder.layoutSeeMore.setVisibility(View.INVISIBLE);
			}

			// See more carries the row position, which doSeeMore reads back.
			holder.layoutSeeMore.setTag(position);
			holder.tvCommentCount.setText(BBUtil.formatK(review.CommentCount));

			holder.tvLike.setText(BBUtil.formatK(review.Likes));
			if (!review.IsLiked) {
				holder.layoutLike.setEnabled(true);
				BBUtil.setImageResource(holder.imgLike, R.drawable.bz_detail_like, getApplicationContext());
			} else {
				holder.layoutLike.setEnabled(true);
				BBUtil.setImageResource(holder.imgLike, R.drawable.bz_detail_liked, getApplicationContext());
			}

			setMessageIcon(review.Sticker, holder.progressBarLoadingIcon, holder.imgCommentIcon);

			// Registering, opening and unregistering in one step makes the context menu appear on
			// a plain tap, and the row is not left registered for long-press.
			holder.layoutBackWhite.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (gAdapter != null) {
						// Call pop up menu
						gCurrentReview = data.get(position);
						registerForContextMenu(v);
						openContextMenu(v);
						unregisterForContextMenu(v);
					}
				}
			});

			// The like tag points at the stored comment, not the clone, so like results update the
			// list data that later redraws read.
			TagLikeCampaignReview tagLike = new TagLikeCampaignReview();
			tagLike.campaignReview = data.get(position);
			tagLike.layoutLike = holder.layoutLike;
			tagLike.pbImgLike = holder.pbImgLike;
			tagLike.imgLike = holder.imgLike;
			tagLike.tvLike = holder.tvLike;
			holder.layoutLike.setTag(tagLike);
			return view;
		}

		/**
		 * Holds a row's child views so a recycled row skips the findViewById lookups.
		 */
		class ViewHolderMarketReviewRow {
			public RelativeLayout layoutBackWhite;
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

		/**
		 * Same sticker lookup as the activity's setMessageIcon, used for comment rows; true only
		 * when an icon is shown.
		 */
		public boolean setMessageIcon(String message, ProgressBar progressBarLoadingIcon, ImageView imgReviewIcon) {

			boolean result = true;
			Sticker sticker = StickerUtil.STICKERS_MAPPING(getApplicationContext()).get(message);

			if (sticker != null) {
				if (message.equals(sticker.Text)) {

					mImageFetcher.loadImage(sticker.PictureUrl, imgReviewIcon, progressBarLoadingIcon, R.drawable.t1_1, true);
					imgReviewIcon.setVisibility(View.VISIBLE);

				} else {
					progressBarLoadingIcon.setVisibility(View.GONE);
					imgReviewIcon.setVisibility(View.GONE);
					result = false;
				}
			} else {
				progressBarLoadingIcon.setVisibility(View.GONE);
				imgReviewIcon.setVisibility(View.GONE);
				result = false;
			}

			return result;
		}

		/**
		 * Opens the photo viewer for a comment's image; a failure to start it is logged.
		 */
		private void doViewPhotoSmart(String photo_src) {
			try {
				Intent intent = new Intent(getBaseContext(), PhotoViewerActivity.class);
				intent.putExtra("image", photo_src);
				startActivity(intent);
			} catch (Exception e) {
				LogUtil.LogI(TAG, "(Exception|doViewPhotoSmart):" + e.getMessage());
			}
		}
	}

	// Listener
	private class FBPostListener implements PostEvents.PostListener {
		/**
		 * PostEvents callbacks, registered in onResume; the begin and plain post callbacks post
		 * empty runnables.
		 */
		public void onPostBegin() {
			gHandler.post(new Runnable() {
				public void run() {

				}
			});
		}

		/**
		 * Adds a review posted elsewhere to the end of the list while this screen is listening.
		 */
		public void onPostReviewSucceed(final JSONObject jsonRoot, int points, ArrayList<BadgeAlert> badgeAlerts) {

			gHandler.post(new Runnable() {
				public void run() {

					// --- Reload here -------------------------------------------
					if (jsonRoot != null && !jsonRoot.equals("") && gMarketReviews != null && gAdapter != null) {
						// Acts only once an adapter exists. On SDK 11 and above the empty-state
						// header is removed from the list; on older versions it is hidden.
						if (Build.VERSION.SDK_INT >= 11) {
							try {
								if (header_no_review_ListView != null) {
									gListMarketReview.removeHeaderView(header_no_review_ListView);
								}
							} catch (Exception ex) {
								LogUtil.LogI(TAG, "setLayoutByReview|Exception := " + ex.toString());
							}
						} else {
							try {
								header_no_review_ListView.findViewById(R.idHeaderNoReview.layoutRoot).setVisibility(View.GONE);
							} catch (Exception e) {
								LogUtil.LogI(TAG, "setLayoutByReview|Exception := " + e.toString());
							}
						}

						// With comments present the new review is appended and the adapter
						// notified; with none it becomes the first item and a new adapter is
						// bound.
						if (gMarketReviews.size() > 0) {
							gMarketReviews.add(new CampaignReview(jsonRoot));
							gAdapter.notifyDataSetChanged();
						} else {
							gMarketReviews.add(0, new CampaignReview(jsonRoot));
							gAdapter = new MarketReviewOfReviewAdapter(gMarketReviews);
							gListMarketReview.setAdapter(gAdapter);
						}

					}

				}
			});

		}

		public void onPostSucceed(String id, int points, ArrayList<BadgeAlert> badgeAlerts) {
			gHandler.post(new Runnable() {
				public void run() {
				}
			});
		}

		/**
		 * showToast posts again to gHandler, so the message appears after this runnable returns.
		 */
		public void onPostFail(final String error, PostData postData) {
			gHandler.post(new Runnable() {
				public void run() {
					showToast("POST ERROR " + error);
				}
			});
		}

	}

	// -------------------------- Http Listener ---------------------------//
	private class GetReviewByBuzzKeyListener extends AsyncHttpResponseHandler {
		/**
		 * Runs only while the screen is not finishing. A 200 body is parsed into
		 * paramMarketReview, and on the UI thread the layout is built and the first comment load
		 * started; a body that is not a JSON object is only logged.
		 */
		public void onSuccess(int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(GetReviewByBuzzKeyListener|onComplete)response={" + response_code + "}:" + response_text);
			if (!isFinishing()) {
				if (response_code == 200) {

					try {

						JSONObject jsonRoot = new JSONObject(response_text);
						paramMarketReview = new CampaignReview(jsonRoot);
						runOnUiThread(new Runnable() {
							public void run() {
								initialLayout();
								loadReviewOfReview(false);
							}
						});

					} catch (JSONException e) {
						LogUtil.LogI(TAG, "(JSONException|GetReviewByBuzzKeyListener|onComplete): " + e.getMessage());
					}
				} else {
					showToast("Error while load review!");
				}

			}
		}

		/**
		 * Failures go through onSuccess with code -500, so they take the non-200 path and show the
		 * error toast.
		 */
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	private class GetReviewOfReviewRequestListener extends AsyncHttpResponseHandler {

		/**
		 * Whether this response answers an older-page request; decides between replacing the list
		 * and inserting at its front.
		 */
		private boolean gLoadMore;

		public GetReviewOfReviewRequestListener(boolean pLoadMore) {
			gLoadMore = pLoadMore;
		}

		/**
		 * Parses the comment array, then on the UI thread either replaces gMarketReviews or
		 * inserts the new comments in front of it, and rebinds. A second UI runnable, queued after
		 * the first, resets the indicators, shows or hides the Previous row and restores the
		 * scroll position.
		 */
		public void onSuccess(int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(GetMarketReviewRequestListener|onComplete)response={" + response_code + "}:" + response_text);
			if (!isFinishing()) {
				if (response_code == 200) {
					try {
						final JSONArray jsonArray = new JSONArray(response_text);
						runOnUiThread(new Runnable() {
							public void run() {

								// A normal load starts a new list object rather than clearing the
								// old one; setLayoutByReview then builds a fresh adapter over it.
								if (gLoadMore == false) {
									// Clear Data
									gMarketReviews = new ArrayList<CampaignReview>();
								}

								// Load New Data
								boolean isFoundStream = false;
								for (int i = 0; i < jsonArray.length(); i++) {
									try {
										JSONObject json_market_review = jsonArray.getJSONObject(i);
										if (gLoadMore == false) {
											gMarketReviews.add(new CampaignReview(json_market_review));
										} else {
											// Inserting at i keeps the response order at the
											// front: existing [C, D] with response [A, B] becomes
											// [A, B, C, D].
											gMarketReviews.add(i + 0, new CampaignReview(json_market_review));
										}
										isFoundStream = true;
									} catch (JSONException e) {
										LogUtil.LogI(TAG, "(GetMarketReviewRequestListener|onComplete|for|JSONException):" + e.getMessage());
									}
								}

								// Any page with at least one comment counts as more data, so the
								// Previous row disappears only after a request returns no
								// comments.
								if (isFoundStream) {
									gIsHaveMoreData = true;
									if (gLoadMore) {
										// The rows already on screen moved down by the number
										// inserted, so the saved position follows them: position 2
										// with 2 new comments becomes 4, keeping the same comment
										// at the top.
										mListPosition += jsonArray.length();
									}
									LogUtil.LogI(TAG, "gIsHaveMoreData = true;");
								} else {
									gIsHaveMoreData = false;
									LogUtil.LogI(TAG, "gIsHaveMoreData = false;");
								}
								// Update Layout
								setLayoutByReview(gLoadMore);
							}
						});
					} catch (JSONException e) {
						LogUtil.LogI(TAG, "(JSONException|GetMarketReviewRequestListener|onComplete): " + e.getMessage());
					}

				} else {
					showToast("Connection Error!");
				}
				

				// Reset the loading indicators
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
						if(gLayoutRootPrevious != null){
							if(gIsHaveMoreData){
								gLayoutRootPrevious.setVisibility(View.VISIBLE);
							}else{
								gLayoutRootPrevious.setVisibility(View.GONE);
							}	
						}
						
						// Scroll is restored only after an older-page load; the data runnable was
						// queued first on the UI thread, so the list has been rebound by then.
						if(gLoadMore){
							if(mListState != null){
								gListMarketReview.onRestoreInstanceState(mListState);
								
							}
							gListMarketReview.setSelectionFromTop( mListPosition, mItemPosition );
						}

					}
				});
				// Cleared after both UI runnables are queued, for failed responses too; a
				// finishing screen leaves it set.
				gLoading = false;
			}
		}

		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	private class PostReviewOfReviewListener extends AsyncHttpResponseHandler {

		private String gStrText = "";

		public PostReviewOfReviewListener(String pStrText) {
			gStrText = pStrText;
		}

		/**
		 * On 200 appends the new comment at the end, binds or notifies the adapter, hides the
		 * empty-state header, increments the review's comment count and sets gIsChanged. Otherwise
		 * the toast shows the server's error.message, or a generic post error when the body has
		 * none.
		 */
		public void onSuccess(int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(PostReviewOfReviewListener|onComplete)response={" + response_code + "}:" + response_text);
			if (!isFinishing()) {
				if (response_code == 200) {
					try {
						// Review Main
						final JSONObject jsonRoot = new JSONObject(response_text);
						final CampaignReview marketReview = new CampaignReview(jsonRoot);

						runOnUiThread(new Runnable() {
							public void run() {

								gMarketReviews.add(marketReview);
								if (gAdapter == null) {
									setLayoutByReview(false);
								} else {
									gAdapter.notifyDataSetChanged();
								}

								header_no_review_ListView.findViewById(R.idHeaderNoReview.layoutRoot).setVisibility(View.GONE);

								paramMarketReview.CommentCount++;
								gTvCommentCount.setText(BBUtil.formatK(paramMarketReview.CommentCount));

							}
						});
						// Lets the Back key return the review with its new comment count.
						gIsChanged = true;
					} catch (JSONException e) {
						showToast("Error while post!");
					}
				} else {
					String err_message = "";
					try {
						JSONObject jsonObject = new JSONObject(response_text);
						JSONObject error = jsonObject.getJSONObject("error");
						err_message = JsonUtil.getString(error, "message");
					} catch (Exception ex) {
						err_message = getString(R.string.post_error);
					}
					showToast(err_message);
				}

				// The text box is cleared and re-enabled whether the post worked or not.
				runOnUiThread(new Runnable() {
					public void run() {
						gTxtPostComment.setText("");
						gTxtPostComment.setEnabled(true);
						gBtnPostComment.setEnabled(true);
					}
				});
			}
		}

		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	private class DeleteReviewListener extends AsyncHttpResponseHandler {

		/**
		 * A successful delete reloads the first page of comments; the progress dialog from
		 * onContextItemSelected is dismissed either way while the screen is alive.
		 */
		public void onSuccess(int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(DeleteReviewListener|onComplete)response={" + response_code + "}:" + response_text);
			if (!isFinishing()) {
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

		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * Finishes a like or unlike started by actionLike, using the tag to reach both the review and
	 * the views of its row or header.
	 */
	public class ProcessActionLikeListener extends HttpRQListener {

		private boolean gIsLike;
		private TagLikeCampaignReview gTagLike;

		public ProcessActionLikeListener(boolean isLike, TagLikeCampaignReview tagLike) {
			gIsLike = isLike;
			gTagLike = tagLike;
		}

		/**
		 * On 200 the body is either plain true or a JSON object. For an object, positive points
		 * are queued and shown, badges are queued, and the badge player is started. The review's
		 * Likes and IsLiked then change by one and the icon is set. A failed like puts back the
		 * unliked icon and may retry; a failed unlike puts back the liked icon with a toast. The
		 * button is re-enabled and the spinner hidden in every case.
		 */
		public void onComplete(final int response_code, final String response_text, Object state) {

			LogUtil.LogI("buzzebees.MarketReview", "(ProcessActionLikeListener|onComplete)response={" + response_code + "}:" + response_text);
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (response_code == 200) {

							if (!response_text.equals("true")) {
								try {
									JSONObject object = new JSONObject(response_text);
									try {
										JSONObject json_buzzebees = object.getJSONObject("buzzebees");
										try {
											int points = JsonUtil.getInt(json_buzzebees, "points");
											// Only a positive award is queued and animated; a zero
											// award does nothing.
											if (points > 0) {
												LibData.QUEUE_POINTS.add(points);

												String strFrom = "Like";
												AnimationPoint.showToastPointsGift(points, strFrom, gHandler, MarketReviewOfReviewActivity.this);

											}
										} catch (Exception ex) {

										}

										try {
											// Every badge in the array is queued, but
											// playPointsAndBadge plays at most one per call.
											JSONArray json_badges = json_buzzebees.getJSONArray("badges");
											for (int i = 0; i < json_badges.length(); i++) {
												LibData.QUEUE_BADGEALERTS.add(new BadgeAlert(json_badges.getJSONObject(i)));
											}
										} catch (Exception ex) {

										}
										// PLay Points and Badge Queue
										playPointsAndBadge();

									} catch (Exception e) {
									}
								} catch (JSONException e) {
									LogUtil.LogI("buzzebees.wall4", "(JSONException|ProcessActionLikeListener|onComplete):" + e.getMessage());
								}
							}

							if (gIsLike) {

								// The count changes by one locally instead of being read back from
								// the server.
								gTagLike.campaignReview.Likes += 1;
								gTagLike.campaignReview.IsLiked = true;

								BBUtil.setImageResource(gTagLike.imgLike, R.drawable.bz_detail_liked, getApplicationContext());

							} else {

								gTagLike.campaignReview.Likes -= 1;
								gTagLike.campaignReview.IsLiked = false;

								BBUtil.setImageResource(gTagLike.imgLike, R.drawable.bz_detail_like, getApplicationContext());
							}
							gTagLike.tvLike.setText(BBUtil.formatK(gTagLike.campaignReview.Likes));

						} else {

							if (gIsLike) {
								BBUtil.setImageResource(gTagLike.imgLike, R.drawable.bz_detail_like, getApplicationContext());

								// A body with OAuthException after its first character gets a
								// permission message and no retry.
								if (response_text.indexOf("OAuthException") > 0) {
									showToast("You don't have permission to like this post!");
								} else {
									// Retries go back through doLike, which reads IsLiked again,
									// still false, and so likes again; once retry_count exceeds 3
									// an error toast ends it, so a count starting at 0 allows four
									// retries.
									if (gTagLike.retry_count > 3) {
										showToast("Review Like Error!");
									} else {
										gTagLike.retry_count += 1;
										doLike(gTagLike);
									}
								}

							} else {
								BBUtil.setImageResource(gTagLike.imgLike, R.drawable.bz_detail_liked, getApplicationContext());
								showToast("Facebook UnLike Error!");
							}

						}

						gTagLike.layoutLike.setEnabled(true);
						gTagLike.pbImgLike.setVisibility(View.GONE);
						gTagLike.imgLike.setVisibility(View.VISIBLE);

					}
				});
			}
		}
	}
}
