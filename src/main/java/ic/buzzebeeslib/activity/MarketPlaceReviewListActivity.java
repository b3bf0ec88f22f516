/*
 * Shows the reviews of one campaign in a pull-to-refresh list, loading them page by page from the
 * campaign's buzz endpoint, and lets the user like or unlike a review, delete their own, read a
 * long review in full and open a review's photo. onCreate takes either a full Campaign or only its
 * ID from the intent; with only an ID, GetCampaignListener fetches the campaign first, and then
 * setLayoutByCatch reads any locally cached reviews and calls loadMarketReview for page one.
 * Scrolling to the end asks for the next page, keyed by the last review's RowKey. gMarketReviews
 * is shared by MarketReviewAdapter, the HTTP listeners and the post listener, and gLoading keeps
 * review requests to one at a time. Like replies and post events queue points and badges in
 * LibData, and playPointsAndBadge plays one queued badge at a time with a zoom and slide
 * animation.
 */
package ic.buzzebeeslib.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibData;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.CampaignReview;
import ic.buzzebeeslib.bean.Sticker;
import ic.buzzebeeslib.bean.TagLikeCampaignReview;
import ic.buzzebeeslib.control.PullToRefreshListView;
import ic.buzzebeeslib.control.RelativeLayoutButton;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.ResumeUtil;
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

public class MarketPlaceReviewListActivity extends FragmentActivity {

	/**
	 * Name of the disk cache directory handed to ImageCacheParams for the images this screen
	 * fetches.
	 */
	private static final String IMAGE_CACHE_DIR = "cache_review";

	// ========================================================================
	private String TAG = MarketPlaceReviewListActivity.class.getName();
	private PullToRefreshListView gListMarketReview;
	private TextView gTvPageHeader;
	private TextView gTvNoReview;
	private ProgressBar gPbLoadingReview;

	private Handler gHandler;
	private ImageFetcher mImageFetcher;

	/**
	 * Backing list for the adapter. The adapter keeps a reference to the list it was built with,
	 * so a full reload that assigns a new list must also build a new adapter through
	 * setLayoutByReview(false). Paging and newly posted reviews add to the existing list, so they
	 * only need notifyDataSetChanged.
	 */
	private ArrayList<CampaignReview> gMarketReviews = new ArrayList<CampaignReview>();
	/**
	 * Rebuilt on each full reload, including when the list is empty, so FBPostListener finds it
	 * non-null after the first load.
	 */
	private MarketReviewAdapter gAdapter;
	// ========================================================================

	/** INPUT **/
	private Campaign paramCampaign;
	private String paramCampaignID;

	/** Keys for storing activity state in a Bundle **/
	private static final String LIST_STATE_KEY = "listState";
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_POSITION_KEY = "itemPosition";
	/**
	 * Shown while a delete request runs; DeleteReviewListener dismisses it after both success and
	 * failure.
	 */
	private ProgressDialog gDialog;

	/** UTIL **/
	// ========================================================================
	private int gScreenHeight;
	private int gScreenWidth;

	/**
	 * Set from the latest page reply: true when at least one review parsed, false for an empty
	 * page. It starts false, so the scroll listener asks for no extra page before the first page
	 * has arrived.
	 */
	private boolean gIsHaveMoreData;
	private Animation myZoomInAnimation;
	private Animation myZoomOutAnimation;
	private AnimationSet gImgAnimation;
	private ImageView gImgBadge;
	private TextView gTvBadge;
	private TextView gTvBadgePoint;
	private RelativeLayout gLayoutBadge;
	private RelativeLayout gLayoutNewbie;
	private LinearLayout gLayoutRoot;

	// --------------------------------------------
	private Parcelable mListState = null;
	// --------------------------------------------
	private int mListPosition = 0;
	/**
	 * Pixel offset of the first visible row's top edge, kept with mListPosition so onResume can
	 * put the list back with setSelectionFromTop.
	 */
	private int mItemPosition = 0;
	private RelativeLayout gLayoutPoints;
	private ImageView gImgCash1;
	private ImageView gImgCash2;
	private ImageView gImgCash3;
	private ImageView gImgCash4;
	private ImageView gImgComma1;

	private RelativeLayout gLayoutRootOfPoints = null;

	/** TEMP/STATE **/
	private boolean gLoading = false;

	// ========================================================================
	// Menu Item
	private int MENU_SHOW_LIKE = 0x0a;
	/**
	 * Each item ID also serves as the item's order value, so the menu entries sort as like (10),
	 * delete (20), then cancel (30).
	 */
	private int MENU_REVIEW_DELETE = 0x14;

	private int MENU_CANCEL = 0x1e;
	/**
	 * Review of the row last tapped, taken from the list itself rather than from the row's copy.
	 * The context menu reads it to choose its items, and the delete and likes actions act on it.
	 */
	private CampaignReview gCurrentReview;

	/**
	 * Inflated once in initialLayout. It is attached as the list footer while a next page loads,
	 * and setLayoutByReview removes it again.
	 */
	private View footerListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			LogUtil.LogI("buzzebees.MarketReview",
					"public void onCreate(Bundle savedInstanceState != null) {");
		} else {
			LogUtil.LogI("buzzebees.MarketReview",
					"public void onCreate(Bundle savedInstanceState == null) {");
		}

		// A window feature must be requested before setContentView adds content; the framework
		// throws if it comes later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ThemesUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.bz_market_review_list);

		// ===============================================================================
		gHandler = new Handler();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f); // Set memory cache to 25% of app memory

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		gScreenHeight = displayMetrics.heightPixels;
		gScreenWidth = displayMetrics.widthPixels;
		// The fetcher is sized to half of the longer screen side; for example, a 1080x1920 screen
		// gives 1920 / 2 = 960 pixels.
		int longest = (gScreenWidth > gScreenHeight ? gScreenWidth : gScreenHeight) / 2;

		// The ImageFetcher takes care of loading images into our ImageView children asynchronously
		mImageFetcher = new ImageFetcher(getApplicationContext(), longest);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		// The order matters: initialParam decides between campaign and ID, and initialLayout must
		// run before getCampaign or loadMarketReview, because both use gPbLoadingReview and the
		// list view.
		initialParam();

		// ===============================================================================

		initialLayout();

		// On a fresh start with a full Campaign, the reviews load at once. With only an ID, the
		// campaign is fetched first and its listener starts the review load. A re-created activity
		// takes the path through restoreInstanceState instead.
		if (savedInstanceState == null) {

			if(paramCampaign != null){
				// Initial from by catch
				setLayoutByCatch();	
			} else {
				// Load the campaign first
				getCampaign(paramCampaignID);
			}

		} else {
			restoreInstanceState(savedInstanceState);
		}
	}// END onCreate
	// ========================================================================

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.LogI("buzzebees.MarketReview", "public void onStart() {");
	}

	// ========================================================================
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.LogI("buzzebees.MarketReview", "public void onResume() {");

		// Lets the image fetcher run its work again after onPause told it to stop early.
		mImageFetcher.setExitTasksEarly(false);

		// A new listener is registered on each resume, paired with clearPostListener in onPause,
		// so post results are handled while the screen is in the foreground.
		PostEvents.addPostListener(new FBPostListener());

		// Restore the ListView position
		try {
			if (mListState != null) {
				gListMarketReview.onRestoreInstanceState(mListState);
			}
			gListMarketReview.setSelectionFromTop(mListPosition, mItemPosition);
		} catch (Exception e) {
		}

		try {
			// Plays at most one queued badge, and only when no badge is already animating.
			playPointsAndBadge();
		} catch (Exception e) {
		}

		ResumeUtil.callResume(getApplicationContext(), this, false);
		// -----------------------------
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.LogI("buzzebees.MarketReview", "public void onPause() {");
		// The fetcher drops pending work and writes its cache out before the screen leaves the
		// foreground.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();

		PostEvents.clearPostListener();

	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.LogI("buzzebees.MarketReview", "public void onStop() {");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.LogI("buzzebees.MarketReview", "public void onRestart() {");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.LogI("buzzebees.MarketReview", "public void onDestroy() {");

		HttpCall.RQ_GET2_CANCEL();

		mImageFetcher.closeCache();

		OnDestroyView.unbindReferences(this, R.id.layout_main);
	}

	// ========================================================================

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		LogUtil.LogI("buzzebees.MarketReview", "public void onSaveInstanceState(Bundle savedInstanceState) {");
		// Marker key: restoreInstanceState reads nothing else from the bundle unless this key is
		// present.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		// paramCampaign can be null here when the screen was opened by ID and the campaign never
		// arrived. restoreInstanceState then lets doRefresh fetch it again using the ID from the
		// intent.
		savedInstanceState.putSerializable("paramCampaign", paramCampaign);

		try {

			// Save list state
			mListState = gListMarketReview.onSaveInstanceState();
			savedInstanceState.putParcelable(LIST_STATE_KEY, mListState);

			// Save list position
			mListPosition = gListMarketReview.getFirstVisiblePosition();
			savedInstanceState.putInt(LIST_POSITION_KEY, mListPosition);
			// Save item position
			View v = gListMarketReview.getChildAt(0);
			// Top of the first visible child, or 0 when the list has no children; for example, a
			// row scrolled 40 px above the list top gives -40.
			mItemPosition = (v == null) ? 0 : v.getTop() - 0;
			savedInstanceState.putInt(ITEM_POSITION_KEY, mItemPosition);

		} catch (Exception e) {
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.LogI("buzzebees.MarketReview", "public void onRestoreInstanceState(Bundle savedInstanceState) {");
	}

	/**
	 * Called only from onCreate for a re-created activity, after initialParam has read the intent
	 * again, so paramCampaignID is set whenever the saved campaign comes back null.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		LogUtil.LogI("buzzebees.MarketReview", "private void restoreInstanceState(Bundle savedInstanceState) {");
		if (savedInstanceState.containsKey("onSaveInstanceState")) {

			paramCampaign = (Campaign) savedInstanceState.getSerializable("paramCampaign");
			// The reviews themselves are not saved, so the list starts empty and a refresh loads
			// them again (or first the campaign, when it was never fetched).
			setLayoutByReview(false);
			doRefresh(null);

			try {
				// Retrieve list state and list/item positions
				mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
				mListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
				mItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
			} catch (Exception e) {
			}
		}
	}

	// ========================================================================
	/** Show message **/
	public void showToast(final String msg) {
		// Posting through gHandler lets HTTP callback threads call this; the toast is built on the
		// thread that created gHandler in onCreate.
		gHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(MarketPlaceReviewListActivity.this, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	// ========================================================================
	private void playPointsAndBadge() {
		try {
			// Badge
			if (LibData.QUEUE_BADGEALERTS.size() > 0 && !LibData.gIsAnimatingBadgeAlert) {
				BadgeAlert badge = LibData.QUEUE_BADGEALERTS.remove();
				playBadge(badge);
			}
		} catch (Exception e) {
		}
	}

	private void playPoint(final int points) {
		// AnimationPoint.IS_PLAYING is a static flag, so a call made while a point animation plays
		// does nothing.
		if (AnimationPoint.IS_PLAYING == false) {
			AnimationPoint.IS_PLAYING = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Any earlier point view is removed before a new one is inflated into
					// layoutPoints.
					gLayoutPoints = (RelativeLayout) findViewById(R.id.layoutPoints);
					gLayoutPoints.removeAllViews();

					LayoutInflater inflater = (LayoutInflater) MarketPlaceReviewListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View viewPoints = inflater.inflate(R.layout.bz_point_alert, null);
					gLayoutRootOfPoints = (RelativeLayout) viewPoints.findViewById(R.id.layoutRootAnimation);
					gImgCash1 = (ImageView) viewPoints.findViewById(R.id.imgCash1);
					gImgCash2 = (ImageView) viewPoints.findViewById(R.id.imgCash2);
					gImgCash3 = (ImageView) viewPoints.findViewById(R.id.imgCash3);
					gImgCash4 = (ImageView) viewPoints.findViewById(R.id.imgCash4);
					gImgComma1 = (ImageView) viewPoints.findViewById(R.id.imgComma1);

					gLayoutPoints.addView(viewPoints);
					AnimationPoint.showToastPointsGift(points, "", gHandler, MarketPlaceReviewListActivity.this);
				}
			});
		}
	}

	private void playBadge(final BadgeAlert badgeAlert) {
		// The shared LibData flag keeps badge animations to one at a time; the zoom-out listener
		// in PlayBadgeAnimation clears it.
		if (LibData.gIsAnimatingBadgeAlert == false) {
			LibData.gIsAnimatingBadgeAlert = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RelativeLayout layoutBadgeAlert = (RelativeLayout) findViewById(R.id.layoutBadgeAlert);
					// The alert views are inflated and added to layoutBadgeAlert only for the
					// first badge; later badges reuse them.
					if (gImgBadge == null) {
						LayoutInflater inflater = (LayoutInflater) MarketPlaceReviewListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View viewBadgeAlert = inflater.inflate(R.layout.bz_badge_alert, null);
						gLayoutRoot = (LinearLayout) viewBadgeAlert.findViewById(R.id.layoutRoot);
						gImgBadge = (ImageView) viewBadgeAlert.findViewById(R.id.imgBadgeLarge);
						gLayoutNewbie = (RelativeLayout) viewBadgeAlert.findViewById(R.id.layoutNewbie);
						gImgBadge.setVisibility(View.INVISIBLE);
						gTvBadge = (TextView) viewBadgeAlert.findViewById(R.id.tvBadgeName);
						gTvBadgePoint = (TextView) viewBadgeAlert.findViewById(R.id.tvBadgePoint);
						gLayoutBadge = (RelativeLayout) viewBadgeAlert.findViewById(R.id.layoutBadgeName);
						gLayoutBadge.setVisibility(View.INVISIBLE);
						layoutBadgeAlert.addView(gLayoutRoot);
					}

					PlayBadgeAnimation(badgeAlert);
				}
			});
		}
	}

	private void PlayBadgeAnimation(BadgeAlert pBadgeAlert) {
		// The picture URL is built from the badge id; the name is padded with one space on each
		// side.
		String imgUrl = LibConst.API_URL_BUZZEBEES + "api/badge/" + pBadgeAlert.id + "/picture?type=large";
		mImageFetcher.loadImage(imgUrl, gImgBadge, null, R.drawable.bz_badge_default_512, true);
		gTvBadge.setText(" " + pBadgeAlert.name + " ");
		gTvBadgePoint.setText(pBadgeAlert.points + "");
		gLayoutNewbie.setVisibility(View.VISIBLE);
		myZoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.badge_zoom_in);
		myZoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.badge_zoom_out);

		// When the zoom-in ends, the exit is prepared: a zoom-out and a slide-out, each 500 ms
		// with a 60000 ms start offset, so the badge stays about a minute. A tap on the picture or
		// the name cuts the offset to 100 ms and starts both at once; a tap on the name also shows
		// a toast.
		myZoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				myZoomOutAnimation.setFillEnabled(true);
				myZoomOutAnimation.setFillAfter(true);
				myZoomOutAnimation.setDuration(500);
				myZoomOutAnimation.setStartOffset(60000);

				final Animation slideOut = outToLeftAnimation();
				slideOut.setFillEnabled(true);
				slideOut.setFillAfter(true);
				slideOut.setDuration(500);
				slideOut.setStartOffset(60000);

				gImgBadge.clearAnimation();
				gImgBadge.setAnimation(myZoomOutAnimation);
				gLayoutBadge.setAnimation(slideOut);

				gImgBadge.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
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
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationStart(Animation arg0) {
				gImgBadge.setVisibility(View.VISIBLE);
				gLayoutBadge.setVisibility(View.VISIBLE);
			}
		});

		// When the zoom-out ends, the views are hidden and the shared flag is cleared. This does
		// not start the next queued badge, which waits for another playPointsAndBadge call.
		myZoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				gImgBadge.setVisibility(View.INVISIBLE);
				gLayoutBadge.setVisibility(View.INVISIBLE);
				gImgBadge.clearAnimation();
				gLayoutBadge.clearAnimation();
				LibData.gIsAnimatingBadgeAlert = false;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});

		// Hidden until the zoom-in starts; that animation's onAnimationStart makes both views
		// visible.
		gImgBadge.setVisibility(View.INVISIBLE);
		gLayoutBadge.setVisibility(View.INVISIBLE);

		// setAnimation attaches the animations without starting them now; they start with the
		// views' next drawn frame.
		gImgAnimation = new AnimationSet(true);
		gImgAnimation.addAnimation(myZoomInAnimation);

		gImgBadge.clearAnimation();
		gImgBadge.setAnimation(gImgAnimation);

		Animation slideIn = inFromRightAnimation();
		slideIn.setFillEnabled(true);
		slideIn.setFillAfter(true);
		slideIn.setDuration(500);
		gLayoutBadge.setAnimation(slideIn);
	}

	private Animation inFromRightAnimation() {
		// Moves the view from one full parent width to the right into its place over 500 ms,
		// speeding up as it goes.
		Animation inFromRight = new TranslateAnimation(
			 Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		,Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToLeftAnimation() {
		// Mirror of inFromRightAnimation: from its place out to one parent width to the left.
		Animation outtoLeft = new TranslateAnimation(
			 Animation.RELATIVE_TO_PARENT,   0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f
		,Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	// ========================================================================
	private void initialParam() {
		// The "campaign" extra is preferred; "campaignID" is read only when no campaign was
		// passed.
		paramCampaign = (Campaign) getIntent().getSerializableExtra("campaign");
		if(paramCampaign == null){
			paramCampaignID = (String) getIntent().getSerializableExtra("campaignID");
		}
	}

	private void getCampaign(String id) {
		gPbLoadingReview.setVisibility(View.VISIBLE);
		// GetCampaignListener handles the reply. The login token is read from LibUserLogin on each
		// call.
		String url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + id + "?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json";
		HttpCall.RQ_GET(url, new GetCampaignListener(), null);
	}

	// ========================================================================
	private void initialLayout() {
		gTvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		gPbLoadingReview = (ProgressBar) findViewById(R.id.pbLoadingReview);
		gListMarketReview = (PullToRefreshListView) findViewById(R.id.listMarketReview);

		// Font
		try {
			Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");

			gTvPageHeader.setTypeface(font_header);
			textView1.setTypeface(font);
		} catch (Exception e) {
		}

		gTvNoReview = (TextView) findViewById(R.id.tvNoReview);
		// Inflated without a parent; it is added and removed as the list footer while paging.
		footerListView = getLayoutInflater().inflate(R.layout.bz_list_footer, null);

		// Pull-to-refresh reloads page one through doRefresh, which fetches the campaign first if
		// it is still missing.
		gListMarketReview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				doRefresh(null);
			}
		});

		gListMarketReview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(
				 AbsListView view
				,int firstVisibleItem
				,int visibleItemCount
				,int totalItemCount
			) {
				// Fires when the last item is on screen; for example, first visible 10 with 5
				// visible and 15 in total gives 15 == 15. An empty list also matches (0 == 0), but
				// gIsHaveMoreData is still false then.
				final int lastInScreen = firstVisibleItem + visibleItemCount;
				if (lastInScreen == totalItemCount) {
					try {
						if (gLoading == false && gIsHaveMoreData == true) {
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (gListMarketReview.getFooterViewsCount() == 0) {
												gListMarketReview.addFooterView(footerListView);
											}
										}
									});
									loadMarketReview(true);
								}
							};
							// The load is posted to the UI thread, where gLoading is checked and
							// set, so repeated scroll callbacks start only one load. The footer is
							// added only when none is attached.
							gHandler.post(runnable);
						}
					} catch (Exception e) {
						LogUtil.LogI("buzzebees.MarketReview", "Error While Load More Wall Stream...:" + e.getMessage());
					}
				}
			}
		});
	}

	private void setLayoutByCatch() {
		// Cached JSON array stored under "MarketReview_" plus the campaign ID; an empty string
		// means nothing is cached.
		String catch_MarketReview = LocalFileHelper.readCatchFromSD("MarketReview_" + paramCampaign.ID, getApplicationContext());
		if(!catch_MarketReview.equals("")){
			
			try{
				// An entry that fails to parse is skipped on its own. If the whole array fails,
				// that is logged and the network load still runs.
				JSONArray jsonArray = new JSONArray(catch_MarketReview);
				for (int i = 0; i < jsonArray.length();i++) {

					try {
						JSONObject json_market_review = jsonArray.getJSONObject(i);
						gMarketReviews.add(new CampaignReview(json_market_review));
					} catch (JSONException e) {
						LogUtil.LogI("buzzebees.MarketReview", "(GetMarketReviewRequestListener|onComplete|for|JSONException):" + e.getMessage());
					}
				}

			} catch (Exception e) {
				LogUtil.LogI("buzzebees.MarketReview", "(initialLayoutByCatch|step1):" + e.getMessage());
			}

		// Cached entries go into gMarketReviews without an adapter being bound here. The page-one
		// load that follows replaces the list when its reply arrives.
		loadMarketReview(false);
		} else {
			loadMarketReview(false);
		}
	}

	/**
	 * With pLoadMore true, only the existing adapter is told the list grew. With false, a new
	 * adapter is built over the current gMarketReviews, and an empty list shows the "no review"
	 * text with no adapter. The paging footer is removed in both cases.
	 */
	private void setLayoutByReview(boolean pLoadMore) {
		try {

			if (pLoadMore) {
				gAdapter.notifyDataSetChanged();
			} else {
				gAdapter = new MarketReviewAdapter(gMarketReviews);
				if (gMarketReviews != null && gMarketReviews.size() > 0) {
					gTvNoReview.setVisibility(View.GONE);
					gListMarketReview.setAdapter(gAdapter);
				} else {
					gTvNoReview.setVisibility(View.VISIBLE);
					// With an empty list the adapter is detached; this is why FBPostListener
					// builds and sets a new adapter when the first review is posted.
					gListMarketReview.setAdapter(null);
				}
			}

			gListMarketReview.removeFooterView(footerListView);

		} catch (Exception e) {
			LogUtil.LogI("buzzebees.MarketReview", "Error While Load Market Review...:" + e.getMessage());
			// After any error in binding, the list is left without an adapter.
			gListMarketReview.setAdapter(null);
		}
	}

	/**
	 * gLoading is set here and cleared when GetMarketReviewRequestListener completes. A call made
	 * in between only logs and returns.
	 */
	private void loadMarketReview(final boolean pLoadMore) {
		if (gLoading) {
			LogUtil.LogI("buzzebees.MarketReview","loadMarketReview --> can not load, because the current loading is not finish...");
		} else {
			gLoading = true;

			// Every caller is on the UI thread, so this runs at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gPbLoadingReview.setVisibility(View.VISIBLE);
				}
			});

			String url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/buzz?" + "token=" 
					+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext())
					+ "&format=json";

			// A next page is requested with the RowKey of the last loaded review; with 20 reviews
			// loaded, the key of entry 19 is sent. A full reload sends no key and gets the first
			// page.
			if (pLoadMore && gMarketReviews.size() > 0) {
				url += "&lastRowKey=" + gMarketReviews.get(gMarketReviews.size() - 1).RowKey;
			}
			// The URL carries the user token, so only the campaign is logged
			LogUtil.LogI("buzzebees.MarketReview", "loadMarketReview --> campaign " + paramCampaign.ID);
			HttpCall.RQ_GET(url, new GetMarketReviewRequestListener(pLoadMore), null);
		}
	}

	public void doRefresh(View v) {
		// Opened by ID with the campaign not fetched yet: it is asked for again, and its reply
		// loads the reviews.
		if (paramCampaign == null) {
			getCampaign(paramCampaignID);
		} else {
			loadMarketReview(false);
		}
	}

	private boolean checkLogin() {
		// Logged in means a non-null, non-empty token. Otherwise a dialog that cannot be cancelled
		// asks the user to log in, and false is returned.
		boolean z = false;
		String tokenBzBs = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
		if (tokenBzBs != null && !tokenBzBs.equals("")) {
			z = true;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_login_header));
			builder.setMessage(getString(R.string.dialog_login_message)).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface p_dialog, int id){
					p_dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		return z;
	}

	public void doPostMarketReview(View v) {
		// Opens the post screen only for a logged-in user, passing the current campaign; the uid,
		// name and type extras are sent empty.
		if (checkLogin()) {
			Intent intent = new Intent(getBaseContext(), CampaignPostActivity.class);
			intent.putExtra("PAGE_MODE", 24);
			intent.putExtra("campaign",paramCampaign);
			intent.putExtra("uid", "");
			intent.putExtra("name", "");
			intent.putExtra("type", "");
			startActivity(intent);
		}
	}

	public void doLike(View v) {
		try {
			// The tag is the TagLikeCampaignReview set on the row's like layout in getView. A view
			// without one fails the cast, which is only logged.
			TagLikeCampaignReview tagLike = (TagLikeCampaignReview) v.getTag();
			doLike(tagLike);
			
		} catch (Exception e) {
			LogUtil.LogI("buzzebees.MarketReview", "(Exception|doLike):" + e.getMessage());
		}
	}

	public void doSeeMore(View v) {
		try {
			// The tag is the row position set in getView. The flag goes on the list entry, so the
			// next bind shows the full text.
			int position = (Integer) v.getTag();
			gMarketReviews.get(position).is_text_show_all = true;
			gAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			LogUtil.LogI("buzzebees.MarketReview", "(Exception|doSeeMore):" + e.getMessage());
		}
	}

	// ------------------------------------------------------------------------
	@Override
	public void onCreateContextMenu(ContextMenu cm, View v, ContextMenu.ContextMenuInfo cminf) {
		// The menu is rebuilt each time, and it stays empty unless a row tap has set
		// gCurrentReview.
		cm.clear();
		if (gCurrentReview != null) {
			cm.setHeaderTitle(getString(R.string.menu_popup_header));

			// For one particular parent package, the entry that opens the likes list is left out.
			if (!LibConst.PACKAGE_PARENT.equals("com.ptt.BlueCard")) {
				cm.add(1, MENU_SHOW_LIKE, MENU_SHOW_LIKE, getString(R.string.menu_popup_like));
			}

			String UserId = LibUserLogin.GetUserId(getApplicationContext());
			// Delete is offered only for a review whose UserId matches the logged-in user.
			if (gCurrentReview.UserId.equals(UserId)) {
				cm.add(1, MENU_REVIEW_DELETE, MENU_REVIEW_DELETE, getString(R.string.menu_popup_delete));
			}
			
			cm.add(1, MENU_CANCEL, MENU_CANCEL, getString(R.string.menu_popup_cancel));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem mi) {

		// Items are matched by title, not ID, so the like and delete strings must differ. Cancel,
		// or any other title, just closes the menu.
		String name = mi.getTitle().toString(); // Get the info on which item
		// was selected

		if (name.equals(getString(R.string.menu_popup_delete))) {

			if (gCurrentReview != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(getString(R.string.menu_popup_delete_confirm));
				String message = gCurrentReview.Message + "\r\n";
				builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface p_dialog, int id) {
						p_dialog.cancel();

						// The review to delete is named by its RowKey. On success,
						// DeleteReviewListener reloads the list from page one.
						String url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/buzz?RowKey=" + gCurrentReview.RowKey + "&token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
						// The dialog can be cancelled by the user while the request is still
						// running.
						gDialog = ProgressDialog.show(MarketPlaceReviewListActivity.this, "", getString(R.string.please_wait), true, true);
						BuzzbeesRestClient.delete(url, new DeleteReviewListener());
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface p_dialog, int id) {
						p_dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} 
		else if (name.equals(getString(R.string.menu_popup_like))) {
			if (gCurrentReview != null) {
				Intent intent = new Intent(getApplicationContext(), MarketReviewLikeListActivity.class);
				// The likes screen receives the whole review in the "MarketReview" extra.
				intent.putExtra("MarketReview", gCurrentReview);
				startActivity(intent);
			}
		}
		return true;
	}

	// ========================================================================
	public void doLike(final TagLikeCampaignReview tagLike) {

		// Runs after 100 ms on the UI thread. IsLiked on the list entry picks like or unlike, so a
		// retry repeats the same action.
		gTvPageHeader.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (tagLike.campaignReview.IsLiked == false) {
					actionLike(true, tagLike);
				} else {
					actionLike(false, tagLike);
				}
			}
		}, 100);
	}

	private void actionLike(boolean isLike, TagLikeCampaignReview tagLike) {
		// The like button is locked and shows a spinner until ProcessActionLikeListener re-enables
		// it. A like is a POST to the like URL; an unlike is a POST to the same URL with
		// method=delete.
		tagLike.layoutLike.setEnabled(false);
		tagLike.pbImgLike.setVisibility(View.VISIBLE);
		tagLike.imgLike.setVisibility(View.INVISIBLE);

		if (isLike) {
			// Sets the icon for the target state ahead of the reply; it stays hidden behind the
			// spinner until the reply arrives.
			BBUtil.setImageResource(tagLike.imgLike, R.drawable.bz_detail_like, getApplicationContext());
		} else {
			BBUtil.setImageResource(tagLike.imgLike, R.drawable.bz_detail_liked, getApplicationContext());
		}
		if (isLike) {
			String url = LibConst.API_URL_BUZZEBEES + "api/buzz/" + tagLike.campaignReview.BuzzKey + "/like?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
			HttpCall.RQ_POST(url, null, new ProcessActionLikeListener(true, tagLike), null);
		} else {
			String url = LibConst.API_URL_BUZZEBEES + "api/buzz/" + tagLike.campaignReview.BuzzKey + "/like?method=delete&token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
			HttpCall.RQ_POST(url, null, new ProcessActionLikeListener(false, tagLike), null);
		}
	}

	// ========================================================================
	// Listener ===============================================================
	public class GetCampaignListener extends HttpRQListener {
		@Override
		public void onComplete(int response_code, String response_text, Object state) {
			LogUtil.LogI("buzzebees.market", "(GetCampaignListener|onComplete)response={" + response_code + "}:" + response_text);
			// Replies that arrive after the activity has begun finishing are ignored.
			if (!isFinishing()) {
				// On any failure paramCampaign stays null, so a later pull-to-refresh asks for the
				// campaign again.
				if (response_code == 200) {
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						Campaign campaign = new Campaign(jsonRoot);
						// The fetched campaign takes the place of the missing one, and
						// setLayoutByCatch then loads the cached and fresh reviews.
						paramCampaign = campaign;
						setLayoutByCatch();
					} catch (Exception e) {
						showToast("Can not open campaign review at this time, please try again later...");
					}
				} else {
					showToast("Can not open campaign review at this time, please try again later...");
				}

				// The spinner is hidden and the pull-to-refresh state is closed after success and
				// failure alike.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gPbLoadingReview.setVisibility(View.GONE);
						gListMarketReview.onRefreshComplete();
					}
				});
			}
		}
	}


	private class GetMarketReviewRequestListener extends HttpRQListener {
		/**
		 * Whether this reply appends a page (true) or replaces the whole list (false).
		 */
		private boolean gLoadMore;

		public GetMarketReviewRequestListener(boolean pLoadMore) {
			this.gLoadMore = pLoadMore;
		}

		@Override
		public void onComplete(int response_code, String response_text, Object state) {
			LogUtil.LogI("buzzebees.MarketReview","(GetMarketReviewRequestListener|onComplete)response={" + response_code + "}:" + response_text);
			if (!isFinishing()) {
				if (response_code == 200) {
					try {
						// The array is parsed on the callback thread; the list change runs on the
						// UI thread, where the adapter reads the list.
						final JSONArray jsonArray = new JSONArray(response_text);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (gLoadMore == false) {
									// A full reload starts a new list. The old adapter keeps the
									// old list until setLayoutByReview(false) builds a new
									// adapter.
									gMarketReviews = new ArrayList<CampaignReview>();
								}

								boolean isFoundStream = false;
								for (int i = 0; i < jsonArray.length();i++) {

									try {
										JSONObject json_market_review = jsonArray.getJSONObject(i);
										gMarketReviews.add(new CampaignReview(json_market_review));
										isFoundStream = true;
									} catch (JSONException e) {
										LogUtil.LogI("buzzebees.MarketReview", "(GetMarketReviewRequestListener|onComplete|for|JSONException):" + e.getMessage());
									}
								}

								// An empty page ends paging; any page with at least one parsed
								// review lets the scroll listener ask for more.
								if (isFoundStream) {
									gIsHaveMoreData = true;
									LogUtil.LogI("buzzebees.MarketReview",
											"gIsHaveMoreData = true;");
								} else {
									gIsHaveMoreData = false;
									LogUtil.LogI("buzzebees.MarketReview",
											"gIsHaveMoreData = false;");
								}

								// setLayoutByReview normal / load more
								setLayoutByReview(gLoadMore);
							}
						});
					} catch (JSONException e) {
						LogUtil.LogI("buzzebees.MarketReview", "(JSONException|GetMarketReviewRequestListener|onComplete): " + e.getMessage());
					}
				} else {
					showToast("Connection Error!");
				}

				// The pull-to-refresh header is closed one second after the reply.
				gListMarketReview.postDelayed(new Runnable() {
					@Override
					public void run() {
						gListMarketReview.onRefreshComplete();
					}
				}, 1000);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gPbLoadingReview.setVisibility(View.GONE);
					}
				});

				// Cleared after success and failure alike, so the next load can start. A reply
				// that arrives while the activity is finishing leaves the flag set.
				gLoading = false;
			}
		}
	}

	// ========================================================================
	class MarketReviewAdapter extends BaseAdapter {
		/**
		 * The list object passed in, not a copy, so additions to it show after
		 * notifyDataSetChanged.
		 */
		private ArrayList<CampaignReview> data;

		public MarketReviewAdapter(ArrayList<CampaignReview> d) {
			data = d;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the review.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;

			CampaignReview review = null;
			try {
				// Each row binds a copy of the list entry, and the text fields set below stay on that
				// copy. Likes go through the row's tag to the list entry itself. is_text_show_all
				// comes from the list entry, where doSeeMore sets it.
				review = (CampaignReview) data.get(position).clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			ViewHolderMarketReviewRow holder;
			// A new row view and holder are built when no view is reused or the reused view
			// carries no holder tag.
			if (convertView == null || view.getTag() == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.bz_market_review_row, parent,false);

				// Create a new view holder
				holder = new ViewHolderMarketReviewRow();
				holder.tvTempForPhoto = (TextView) view.findViewById(R.id.tvTempForPhoto);

				holder.layoutBackWhite = (RelativeLayout) view.findViewById(R.id.layoutBackWhite);
				holder.imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
				holder.tvDisplayName = (TextView) view.findViewById(R.id.tvDisplayName);

				holder.layoutPhoto = (RelativeLayout) view.findViewById(R.id.layoutPhoto);
				holder.pbLoadingPhotoSmart = (ProgressBar) view.findViewById(R.id.pbLoadingPhotoSmart);
				holder.imgPhotoSmart = (ImageView) view.findViewById(R.id.imgPhotoSmart);
				holder.ratingBarPhoto = (RatingBar) view.findViewById(R.id.ratingBarPhoto);

				holder.tvLocationNamePhoto = (TextView) view.findViewById(R.id.tvLocationNamePhoto);
				holder.imgCreateTimePhoto = (ImageView) view.findViewById(R.id.imgCreateTimePhoto);
				holder.tvCreateTimePhoto = (TextView) view.findViewById(R.id.tvCreateTimePhoto);
				holder.ratingBarStatus = (RatingBar) view.findViewById(R.id.ratingBarStatus);

				holder.layoutCreateTime = (RelativeLayout) view.findViewById(R.id.layoutCreateTime);
				holder.imgCreateTime = (ImageView) view.findViewById(R.id.imgCreateTime);
				holder.tvCreateTime = (TextView) view.findViewById(R.id.tvCreateTime);

				holder.layoutStatus = (RelativeLayout) view.findViewById(R.id.layoutStatus);
				holder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);
				holder.layoutSeeMore = (RelativeLayoutButton) view.findViewById(R.id.layoutSeeMore);
				holder.imgBarPhotoTemp = (ImageView) view.findViewById(R.id.imgBarPhotoTemp);
				holder.layoutBarPhoto = (RelativeLayout) view.findViewById(R.id.layoutBarPhoto);
				holder.imgImageBar = (ImageView) view.findViewById(R.id.imgImageBar);

				holder.layoutLike = (RelativeLayout) view.findViewById(R.id.layoutLike);
				holder.pbImgLike = (ProgressBar) view.findViewById(R.id.pbImgLike);
				holder.imgLike = (ImageView) view.findViewById(R.id.imgLike);
				holder.tvLike = (TextView) view.findViewById(R.id.tvLike);

				holder.progressBarLoadingIcon = (ProgressBar) view.findViewById(R.id.progressBarLoadingIcon);
				holder.imgCommentIcon = (ImageView) view.findViewById(R.id.imgCommentIcon);

				view.setTag(holder);
			} else {
				// Get view from existing view holder
				holder = (ViewHolderMarketReviewRow) view.getTag();
			}
			
			// Photo review or not
			boolean isPhotoLayout = false;
			// A non-empty ImageUrl picks the photo layout; an empty one picks the text layout.
			if (!review.ImageUrl.equals("")) {
				isPhotoLayout = true;
			}

			if(isPhotoLayout){
				holder.tvTempForPhoto.setVisibility(View.VISIBLE);
				holder.layoutPhoto.setVisibility(View.VISIBLE);
				holder.ratingBarPhoto.setVisibility(View.VISIBLE);			
				holder.ratingBarStatus.setVisibility(View.GONE);
				holder.layoutCreateTime.setVisibility(View.GONE);
				holder.imgBarPhotoTemp.setVisibility(View.GONE);
			} else {
				holder.tvTempForPhoto.setVisibility(View.GONE);
				holder.layoutPhoto.setVisibility(View.GONE);
				holder.ratingBarPhoto.setVisibility(View.GONE);	
				holder.ratingBarStatus.setVisibility(View.VISIBLE);
				holder.layoutCreateTime.setVisibility(View.VISIBLE);
				holder.imgBarPhotoTemp.setVisibility(View.INVISIBLE);
			}
			
			// Both rating bars are hidden here, whichever layout was chosen above.
			holder.ratingBarPhoto.setVisibility(View.GONE);	
			holder.ratingBarStatus.setVisibility(View.GONE);
			
			// Profile image
			mImageFetcher.loadImage(review.GetProfileImage(), holder.imgProfile, null, R.drawable.bz_image_profile_fb_m,false);
			holder.imgProfile.setTag(position);
			holder.tvDisplayName.setText(review.Name);
			if(isPhotoLayout){
				holder.tvLocationNamePhoto.setText(review.PlaceName);
				
				mImageFetcher.loadImage(
					 review.ImageUrl
					,holder.imgPhotoSmart
					,holder.pbLoadingPhotoSmart
					,R.drawable.t1_1
					,false
				);
				
				holder.ratingBarPhoto.setRating(0);
				if (review.Rating != null && !review.equals("") && BBUtil.CTypeFloat(review.Rating) != 0) {
					holder.ratingBarPhoto.setRating(BBUtil.CTypeFloat(review.Rating));
				}
				
				// Photo
				final String strImageUrl = review.ImageUrl;
				holder.imgPhotoSmart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doViewPhotoSmart(strImageUrl);
						return;
					}
				});
			} else {
				// A reused row may still hold a photo from an earlier photo review, so the image
				// is cleared.
				holder.imgPhotoSmart.setImageDrawable(null);

				holder.ratingBarStatus.setRating(0);
				if (review.Rating != null && !review.equals("") && BBUtil.CTypeFloat(review.Rating) != 0) {
					holder.ratingBarStatus.setRating(BBUtil.CTypeFloat(review.Rating));
				}
			
			}
			if(isPhotoLayout){
				holder.tvCreateTimePhoto.setText(BBUtil.CDateToTime(review.CreatedTime, getApplicationContext()));
			} else {
				holder.tvCreateTime.setText(BBUtil.CDateToTime(review.CreatedTime, getApplicationContext()));
			}

			if(!review.Message.equals("")){
				// A message over 100 characters is cut to its first 100 plus "...", with See more
				// shown. A 250-character message, for example, shows 103 characters until
				// doSeeMore sets is_text_show_all on the list entry. A message of 100 characters
				// or fewer is shown whole, with See more hidden.
				review.text_show_all = review.Message;
				int char_size_trim = 100;
				if (review.Message.length() > char_size_trim) {
					review.text_show_trim = review.Message.substring(0, char_size_trim) + "...";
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
			// doSeeMore reads this position tag to find the list entry.
			holder.layoutSeeMore.setTag(position);
			holder.tvLike.setText(BBUtil.formatK(review.Likes));
			// bz_detail_liked is shown for a review not yet liked and bz_detail_like for a liked
			// one, the same pairing that actionLike and ProcessActionLikeListener use. The button
			// is enabled in both cases, which clears any lock left on a reused row.
			if (!review.IsLiked) {
				holder.layoutLike.setEnabled(true);
				BBUtil.setImageResource(holder.imgLike, R.drawable.bz_detail_liked, getApplicationContext());
			} else {
				holder.layoutLike.setEnabled(true);
				BBUtil.setImageResource(holder.imgLike, R.drawable.bz_detail_like, getApplicationContext());
			}

			// The review's Sticker value decides whether a sticker picture is shown.
			setMessageIcon(review.Sticker,holder.progressBarLoadingIcon, holder.imgCommentIcon);

			// A tap opens the context menu for this row's review. The view is registered only
			// around openContextMenu and unregistered right after, so a long press on the row does
			// not open the menu.
			holder.layoutBackWhite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (gAdapter != null) {
						gCurrentReview = data.get(position);
						registerForContextMenu(v);
						openContextMenu(v);
						unregisterForContextMenu(v);
					}
				}
			});

			// Built anew on each bind, so the tag always points at the current row's list entry
			// and views.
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
		 * Looks the text up in the sticker mapping and shows the sticker picture only when an
		 * entry exists and its Text equals the text looked up. Otherwise the spinner and icon are
		 * hidden. Returns whether a sticker was shown.
		 */
		public boolean setMessageIcon(String message,
			 ProgressBar progressBarLoadingIcon, ImageView imgReviewIcon) {
			boolean z;

			Sticker sticker = StickerUtil.STICKERS_MAPPING(getApplicationContext()).get(message);
			if (sticker != null) {
				if (message.equals(sticker.Text)) {
					progressBarLoadingIcon.setVisibility(View.VISIBLE);

					mImageFetcher.loadImage(
						 sticker.PictureUrl
						,imgReviewIcon
						,progressBarLoadingIcon
						,R.drawable.t1_1
						,true
					);
					imgReviewIcon.setVisibility(View.VISIBLE);
					
					z = true;
				} else {
					progressBarLoadingIcon.setVisibility(View.GONE);
					imgReviewIcon.setVisibility(View.GONE);
					z = false;
				}
			} else {
				progressBarLoadingIcon.setVisibility(View.GONE);
				imgReviewIcon.setVisibility(View.GONE);
				z = false;
			}
			return z;
		}

		/**
		 * Opens PhotoViewerActivity with the photo URL in the "image" extra; a failure is only
		 * logged.
		 */
		private void doViewPhotoSmart(String photo_src) {
			try {
				Intent intent = new Intent(getBaseContext(),PhotoViewerActivity.class);
				intent.putExtra("image", photo_src);
				startActivity(intent);
			} catch (Exception e) {
				LogUtil.LogI("buzzebees.wall4", "(Exception|doViewPhotoSmart):" + e.getMessage());
			}
		}

		/**
		 * Holds the views looked up once per row view, so rebinding a reused row skips
		 * findViewById.
		 */
		class ViewHolderMarketReviewRow {
			public ImageView imgBarPhotoTemp;
			public ImageView imgCommentIcon;
			public ImageView imgCreateTime;
			public ImageView imgCreateTimePhoto;
			public ImageView imgImageBar;
			public ImageView imgLike;
			public ImageView imgPhotoSmart;
			public ImageView imgProfile;
			public RelativeLayout layoutBackWhite;
			public RelativeLayout layoutBarPhoto;
			public RelativeLayout layoutCreateTime;
			public RelativeLayout layoutLike;
			public RelativeLayout layoutPhoto;
			public RelativeLayoutButton layoutSeeMore;
			public RelativeLayout layoutStatus;
			public ProgressBar pbImgLike;
			public ProgressBar pbLoadingPhotoSmart;
			public ProgressBar progressBarLoadingIcon;
			public RatingBar ratingBarPhoto;
			public RatingBar ratingBarStatus;
			public TextView tvCreateTime;
			public TextView tvCreateTimePhoto;
			public TextView tvDisplayName;
			public TextView tvLike;
			public TextView tvLocationNamePhoto;
			public TextView tvStatus;
			public TextView tvTempForPhoto;
		}

	}

	// ========================================================================
	// Delete ==========

	private class DeleteReviewListener extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int response_code, String response_text) {
			LogUtil.LogI(TAG,"(DeleteReviewListener|onComplete)response={" + response_code + "}:" + response_text);

			if (!isFinishing()) {
				// A code other than 200, including the -500 passed in from onFailure, shows an
				// error toast. The progress dialog is dismissed in both cases.
				if (response_code == 200) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							doRefresh(null);
						}
					});

				} else {
					showToast("Error while delete!");
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gDialog.dismiss();
					}
				});
			}
		}

	
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// A failure takes the same path as a reply with a code other than 200.
			onSuccess(-500, content);
		}
	}

	// ------------------------------------------------------------------------
	private class FBPostListener implements PostEvents.PostListener {
		@Override
		public void onPostBegin() {
			gHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@Override
		public void onPostReviewSucceed(final JSONObject jsonRoot, final int points,
			 final ArrayList<BadgeAlert> badgeAlerts) {
			gHandler.post(new Runnable() {
				@Override
				public void run() {

					// A posted review goes to the top of the list. When the list was empty the
					// adapter had been detached in setLayoutByReview, so a new one is built and
					// set; otherwise notifyDataSetChanged is enough.
					if (jsonRoot != null && !jsonRoot.equals("") && gMarketReviews != null && gAdapter != null) {
						gTvNoReview.setVisibility(View.GONE);
						if (gMarketReviews.size() > 0) {

							gMarketReviews.add(0, new CampaignReview(jsonRoot));
							gAdapter.notifyDataSetChanged();
						} else {
							gMarketReviews.add(0, new CampaignReview(jsonRoot));
							gAdapter = new MarketReviewAdapter(gMarketReviews);
							gListMarketReview.setAdapter(gAdapter);
						}
					}

					try {
						// Points are queued in LibData and shown as a toast animation marked
						// "comment". Badges are queued, and playPointsAndBadge plays the first one
						// if no badge is animating.
						if (points > 0) {
							LibData.QUEUE_POINTS.add(points);
							String strFrom = "comment";
							AnimationPoint.showToastPointsGift(points, strFrom,gHandler, MarketPlaceReviewListActivity.this);
						}

						if (badgeAlerts.size() > 0) {
							LibData.QUEUE_BADGEALERTS.addAll(badgeAlerts);
						}

						playPointsAndBadge();

					} catch (Exception e) {
					}
				}
			});

		}

		@Override
		public void onPostSucceed(String id, final int points,
			final ArrayList<BadgeAlert> badgeAlerts) {
			gHandler.post(new Runnable() {
				@Override
				public void run() {

					// Same point and badge handling as onPostReviewSucceed, without changing the
					// list.
					try {
						if (points > 0) {
							LibData.QUEUE_POINTS.add(points);
							String strFrom = "comment";
							AnimationPoint.showToastPointsGift(points, strFrom,gHandler, MarketPlaceReviewListActivity.this);
						}

						if (badgeAlerts.size() > 0) {
							LibData.QUEUE_BADGEALERTS.addAll(badgeAlerts);
						}

						playPointsAndBadge();
					} catch (Exception e) {
					}
				}
			});
		}

		@Override
		public void onPostFail(final String error, PostData postData) {
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					showToast("POST ERROR " + error);
				}
			});
		}
	}

	/**
	 * Remembers whether the request was a like and which row tag it came from, and applies the
	 * reply to both the list entry and that row's views.
	 */
	public class ProcessActionLikeListener extends HttpRQListener {
		private boolean gIsLike;
		private TagLikeCampaignReview gTagLike;

		public ProcessActionLikeListener(boolean isLike, TagLikeCampaignReview tagLike) {
			gIsLike = isLike;
			gTagLike = tagLike;
		}

		@Override
		public void onComplete(final int response_code, final String response_text,
			Object state) {
			LogUtil.LogI("buzzebees.MarketReview","(ProcessActionLikeListener|onComplete)response={" + response_code + "}:" + response_text);
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (response_code == 200) {
							// BuzzeBees
							if (!response_text.equals("true")) {
								try {
									JSONObject object = new JSONObject(response_text);
									try {
										JSONObject json_buzzebees = object.getJSONObject("buzzebees");
										try {
											int points = JsonUtil.getInt(json_buzzebees, "points");
											if (points > 0) {
												LibData.QUEUE_POINTS.add(points);
												String strFrom = "Like";
												AnimationPoint.showToastPointsGift(points, strFrom, gHandler,MarketPlaceReviewListActivity.this);
											}
										} catch (Exception e) {
										}

										// Badge
										try {
											JSONArray json_badges = json_buzzebees.getJSONArray("badges");
											for (int i = 0; i < json_badges.length(); i++) {
												LibData.QUEUE_BADGEALERTS.add(new BadgeAlert(json_badges.getJSONObject(i)));
											}
										} catch (Exception e) {
										}
										playPointsAndBadge();
									} catch (Exception e) {
									}
								} catch (JSONException e) {
									LogUtil.LogI("buzzebees.wall4",
											"(JSONException|ProcessActionLikeListener|onComplete):" + e.getMessage());
								}
							}

							// Like
							if (gIsLike) {
								// The list entry is updated, so a row bound again shows the like.
								gTagLike.campaignReview.Likes += 1;
								gTagLike.campaignReview.IsLiked = true;

								BBUtil.setImageResource(gTagLike.imgLike,R.drawable.bz_detail_like,getApplicationContext());
							} else {
								// An unlike lowers the count by one and clears IsLiked on the list
								// entry.
								gTagLike.campaignReview.Likes -= 1;
								gTagLike.campaignReview.IsLiked = false;
								BBUtil.setImageResource(gTagLike.imgLike,R.drawable.bz_detail_liked,getApplicationContext());
							}
							// The count is shown through BBUtil.formatK, the same formatting
							// getView uses.
							gTagLike.tvLike.setText(BBUtil.formatK(gTagLike.campaignReview.Likes));
							gTagLike.layoutLike.setEnabled(true);

							gTagLike.pbImgLike.setVisibility(View.GONE);
							gTagLike.imgLike.setVisibility(View.VISIBLE);

						} else {
							// After a failed like, the icon goes back to the not-liked picture. A
							// body containing OAuthException ends with a permission toast. Other
							// failures retry through doLike while retry_count is 3 or less, so a
							// count starting at 0 gives four retries before the error toast. The
							// tag is rebuilt on each bind, so a rebound row starts its count
							// afresh. A failed unlike is not retried.
							if (gIsLike) {
								BBUtil.setImageResource(gTagLike.imgLike,R.drawable.bz_detail_liked,getApplicationContext());
								if (response_text.indexOf("OAuthException") > 0) {
									showToast("You don't have permission to like this post!");
								} else {
									if (gTagLike.retry_count > 3) {
										showToast("Review Like Error!");
									} else {
										gTagLike.retry_count++;
										doLike(gTagLike);
									}
								}
							} else {
								BBUtil.setImageResource(gTagLike.imgLike,R.drawable.bz_detail_like,getApplicationContext());
								showToast("Facebook UnLike Error!");
							}
							// The row is unlocked and the spinner swapped back for the icon,
							// whatever the outcome.
							gTagLike.layoutLike.setEnabled(true);
							gTagLike.pbImgLike.setVisibility(View.GONE);
							gTagLike.imgLike.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	}
}
