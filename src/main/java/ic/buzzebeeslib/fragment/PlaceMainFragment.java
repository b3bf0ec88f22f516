/*
 * Hosts a place or branch screen: it inflates the layout, sets up an image fetcher with memory and
 * disk caching, and on first creation puts a PlaceTabFragment into the tab container. While
 * resumed it registers a PostEvents listener. Post results push points and badge alerts onto the
 * shared LibData queues, then the next badge alert is taken off the queue and animated. The static
 * LibData.gIsAnimatingBadgeAlert flag serialises alerts: it is set when one starts, and in this
 * class it is cleared when the zoom-out animation ends. onPause unregisters the listener and
 * flushes the cache, and onDestroy closes it.
 */
package ic.buzzebeeslib.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibData;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.ResumeUtil;
import ic.buzzebeeslib.util.async.PostData;
import ic.buzzebeeslib.util.async.PostEvents;

import java.util.ArrayList;

import org.json.JSONObject;

public class PlaceMainFragment extends Fragment {

	/**
	 * Tag passed to every LogUtil call in this class, including those in the inner listener.
	 */
	private final String LOGCAT = "buzzebees.places";

	/**
	 * Cache directory name handed to ImageCacheParams for this fragment's images.
	 */
	private static final String IMAGE_CACHE_DIR = "cache_place";

	/**
	 * Built in onCreateView; onResume, onPause, onDestroy and PlayBadgeAnimation all use it, so
	 * they assume onCreateView has already run.
	 */
	private ImageFetcher mImageFetcher;

	private RelativeLayout layoutPoints;
	/**
	 * Set by playPoint each time a point alert view is inflated.
	 */
	private RelativeLayout gLayoutRootOfPoints = null;
	private RelativeLayout layoutBadgeAlert;
	private ImageView gImgCash1;
	private ImageView gImgCash2;
	private ImageView gImgCash3;
	private ImageView gImgCash4;
	private ImageView gImgComma1;

	/**
	 * Badge alert views, inflated once by playBadge and reused; gImgBadge being null means they
	 * have not been inflated yet.
	 */
	private LinearLayout gLayoutRoot;
	private ImageView gImgBadge;
	private RelativeLayout gLayoutNewbie;
	private TextView gTvBadge;
	private TextView gTvBadgePoint;
	private RelativeLayout gLayoutBadge;
	/**
	 * Recreated for every badge in PlayBadgeAnimation; the listeners and click handlers read these
	 * fields, so they always act on the latest pair.
	 */
	private android.view.animation.Animation myZoomInAnimation;
	private android.view.animation.Animation myZoomOutAnimation;
	private AnimationSet gImgAnimation;

	/**
	 * Pixel size of the display, used only to size the image fetcher.
	 */
	private int gScreenWidth;
	private int gScreenHeight;

	/**
	 * Created in onCreate on the main thread; listener callbacks post their work through it, and
	 * it is nulled in onDestroy.
	 */
	private Handler gHandler;

	/**
	 * Mode 80 selects the branch header; the value is also passed on to PlaceTabFragment.
	 */
	private int gParamPAGE_MODE;
	private Campaign gParamCampaign;

	/**
	 * Root view returned by onCreateView; findViewById calls go through it, and onDestroyView
	 * drops it.
	 */
	private View mLeak;

	/**
	 * Leaves the mode at 0 and the campaign null, so the place header is shown and
	 * PlaceTabFragment receives those defaults.
	 */
	public PlaceMainFragment() {
		super();
	}

	/**
	 * The arguments are kept in fields rather than a Bundle; setRetainInstance in onCreate keeps
	 * this instance, and so these values, across configuration changes.
	 */
	public PlaceMainFragment(int PAGE_MODE, Campaign campaign) {
		super();
		gParamPAGE_MODE = PAGE_MODE;
		gParamCampaign = campaign;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		gHandler = new Handler();

	}// ##### end onCreate

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		mLeak = inflater.inflate(R.layout.bz_place_fragment, container, false);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity()
				.getApplicationContext(), IMAGE_CACHE_DIR);

		// Set memory cache to 25% of app memory
		cacheParams.setMemCacheSizePercent(
				getActivity().getApplicationContext(), 0.25f);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		gScreenHeight = displaymetrics.heightPixels;
		gScreenWidth = displaymetrics.widthPixels;

		// Half of the longer screen side becomes the fetcher's target size, e.g. 1080x1920 gives
		// 1920 and then 960.
		int longest = (gScreenHeight > gScreenWidth) ? gScreenHeight
				: gScreenWidth;
		longest = longest / 2;

		mImageFetcher = new ImageFetcher(getActivity()
				.getApplicationContext(), longest);
		// Placeholder drawable shown while an image loads.
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		// The cache is registered with the activity's fragment manager and shared with other
		// fetchers that use the same directory.
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				cacheParams);
		mImageFetcher.setImageFadeIn(false);

		// ##### set page header
		try {
			TextView tvPageHeader = (TextView) mLeak
					.findViewById(R.id.tvPageHeader);
			// Branch header for mode 80; any other value, including the default 0, gets the place
			// header.
			if (gParamPAGE_MODE == 80) {
				tvPageHeader.setText(getString(R.string.place_label_header_branch));
			} else {
				tvPageHeader.setText(getString(R.string.place_label_header_place));
			}
			if (tvPageHeader != null) {
				// Loads the custom font from assets; any failure is swallowed by the catch and the
				// default typeface stays.
				Typeface font = Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/kit55p.ttf");
				tvPageHeader.setTypeface(font);
			}// ####### end if (tvPageHeader != null) {
		} catch (Exception ex) {

		}

		// ############### find id
		layoutPoints = (RelativeLayout) mLeak
				.findViewById(R.idPlaces3Fragment.layoutPoints);
		layoutBadgeAlert = (RelativeLayout) mLeak
				.findViewById(R.idPlaces3Fragment.layoutBadgeAlert);

		return mLeak;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On restore the fragment manager already holds the tab fragment, so the replace is
		// skipped to keep the restored one.
		if (savedInstanceState == null) {
			FragmentManager fm = null;
			fm = getActivity().getSupportFragmentManager();
			if (fm != null) {
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				// Uses the activity's fragment manager, so the container id must exist in the view
				// hierarchy that manager sees.
				fragmentTransaction.replace(R.idPlaces3Fragment.fragment_tab,
						new PlaceTabFragment(gParamPAGE_MODE, gParamCampaign));
				fragmentTransaction.commit();
			}// ###### end if (fm != null) {
		}// ######### end if (savedInstanceState == null) {
	}// ############### end onActivityCreated

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and cleared in onPause, so post results reach this fragment only while
		// it is resumed.
		PostEvents.addPostListener(new FBPostListener());
		LogUtil.LogI(LOGCAT, "PostEvents.addPostListener(new FBPostListener());");

		// Re-enables fetch work that onPause told to exit early.
		mImageFetcher.setExitTasksEarly(false);

		// Runs the shared resume hook on every resume, passing false as its last argument.
		ResumeUtil.callResume(getActivity().getApplicationContext(),
				getActivity(), false);

	}// ##### end onResume

	@Override
	public void onPause() {
		super.onPause();
		// Pending fetch tasks are told to stop early, then cached data is flushed before the
		// fragment leaves the screen.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		PostEvents.clearPostListener();
		LogUtil.LogI(LOGCAT, "PostEvents.clearPostListener();");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the cache; after this the fetcher is not used again by this instance.
		mImageFetcher.closeCache();

		// Resets the retained fields so the instance holds no campaign or views after destruction.
		gParamPAGE_MODE = 0;
		gParamCampaign = null;

		gHandler = null;
		layoutPoints = null;
		layoutBadgeAlert = null;

		gScreenWidth = 0;
		gScreenHeight = 0;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding needs the activity, so it is skipped when the fragment is already detached.
		if (getActivity() != null) {
			OnDestroyView.unbindReferences(this, R.id.layout_main);
		}
		mLeak = null;
	}

	/**
	 * Starts at most one badge alert per call. If the queue is empty or an alert is already
	 * animating, nothing happens and queued alerts wait for a later call. Exceptions are
	 * swallowed.
	 */
	private void playPointsAndBadge() {
		try {
			if (LibData.QUEUE_BADGEALERTS.size() > 0
					&& !LibData.gIsAnimatingBadgeAlert) {
				BadgeAlert badgeAlert = LibData.QUEUE_BADGEALERTS.remove();
				playBadge(badgeAlert);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * The shared AnimationPoint.IS_PLAYING flag is set before posting, so further calls do nothing
	 * until that flag is cleared.
	 */
	private void playPoint(final int points) {
		if (!AnimationPoint.IS_PLAYING) {
			AnimationPoint.IS_PLAYING = true;

			// View work is posted to the UI thread because this may be called from other threads.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (layoutPoints != null) {
						// Clears the previous point alert so only one is shown in the container.
						layoutPoints.removeAllViews();

						LayoutInflater vi = (LayoutInflater) getActivity()
								.getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						View viewPoints = vi.inflate(R.layout.bz_point_alert,
								null);

						gLayoutRootOfPoints = (RelativeLayout) viewPoints
								.findViewById(R.idPoints.layoutRootAnimation);

						gImgCash1 = (ImageView) viewPoints
								.findViewById(R.idPoints.imgCash1);
						gImgCash2 = (ImageView) viewPoints
								.findViewById(R.idPoints.imgCash2);
						gImgCash3 = (ImageView) viewPoints
								.findViewById(R.idPoints.imgCash3);
						gImgCash4 = (ImageView) viewPoints
								.findViewById(R.idPoints.imgCash4);
						gImgComma1 = (ImageView) viewPoints
								.findViewById(R.idPoints.imgComma1);

						layoutPoints.addView(viewPoints);

						// Shows the points toast with an empty source string, unlike the listener
						// callbacks, which pass "comment".
						AnimationPoint.showToastPointsGift(points, "",
								gHandler, getActivity());

					}// ############ end if (layoutPoints != null) {
				}// ############ end public void run() {
			});// ############### end getActivity().runOnUiThread(new
				// Runnable() {
		}
	}

	/**
	 * The flag is checked and set on the calling thread before posting, so a second call made
	 * before the posted runnable runs is ignored.
	 */
	private void playBadge(final BadgeAlert badgeAlert) {
		if (!LibData.gIsAnimatingBadgeAlert) {
			LibData.gIsAnimatingBadgeAlert = true;

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// After onDestroy this field is null and no view work is done.
					if (layoutBadgeAlert != null) {

						// The badge views are inflated and added once, then reused for every later
						// alert. A null image view, or views left from an older layout, mean they
						// are inflated again.
						if (gImgBadge == null
								|| gLayoutRoot.getParent() != layoutBadgeAlert) {
							LayoutInflater vi = (LayoutInflater) getActivity()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
							View viewBadgeAlert = vi.inflate(
									R.layout.bz_badge_alert, null);

							gLayoutRoot = (LinearLayout) viewBadgeAlert
									.findViewById(R.idBadgeAlert.layoutRoot);
							gImgBadge = (ImageView) viewBadgeAlert
									.findViewById(R.idBadgeAlert.imgBadgeLarge);
							gLayoutNewbie = (RelativeLayout) viewBadgeAlert
									.findViewById(R.idBadgeAlert.layoutNewbie);
							gImgBadge.setVisibility(View.INVISIBLE);
							gTvBadge = (TextView) viewBadgeAlert
									.findViewById(R.idBadgeAlert.tvBadgeName);
							gTvBadgePoint = (TextView) viewBadgeAlert
									.findViewById(R.idBadgeAlert.tvBadgePoint);
							gLayoutBadge = (RelativeLayout) viewBadgeAlert
									.findViewById(R.idBadgeAlert.layoutBadgeName);
							gLayoutBadge.setVisibility(View.INVISIBLE);

							layoutBadgeAlert.addView(gLayoutRoot);
						}// ##### end if (gImgBadge == null) {

						// Runs on the UI thread with the reused or freshly inflated badge views.
						PlayBadgeAnimation(badgeAlert);

					}// ############## end if (layoutBadgeAlert != null) {
				}// ############### end run
			});// ############# end getActivity().runOnUiThread(new
				// Runnable() {

		}// ############ end if (!gIsAnimatingBadgeAlert) {
	}

	/**
	 * Fills the badge views and chains the animations. The zoom-in and slide-in run first. When
	 * the zoom-in ends, the zoom-out and slide-out are attached with a 60000 ms start offset, or
	 * restarted with 100 ms when either view is tapped. When the zoom-out ends, both views are
	 * hidden and the flag is released.
	 */
	private void PlayBadgeAnimation(BadgeAlert badgeAlert) {

		// For badge id 12 this gives LibConst.API_URL_BUZZEBEES +
		// "api/badge/12/picture?type=large".
		String imgUrl = LibConst.API_URL_BUZZEBEES + "api/badge/"
				+ badgeAlert.id + "/picture?type=large";
		mImageFetcher.loadImage(imgUrl, gImgBadge, null,
				R.drawable.bz_badge_default_512, true);

		// The name is padded with a space on each side.
		gTvBadge.setText(" " + badgeAlert.name + " ");
		gTvBadgePoint.setText(String.valueOf(badgeAlert.points));
		gLayoutNewbie.setVisibility(View.VISIBLE);

		myZoomInAnimation = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.badge_zoom_in);

		myZoomOutAnimation = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.badge_zoom_out);

		myZoomInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(android.view.animation.Animation arg0) {
				gImgBadge.setVisibility(View.VISIBLE);
				gLayoutBadge.setVisibility(View.VISIBLE);
			}// ############ end onAnimationStart

			@Override
			public void onAnimationRepeat(android.view.animation.Animation arg0) {

			}

			@Override
			public void onAnimationEnd(android.view.animation.Animation arg0) {

				// Fill-after keeps the zoomed-out state instead of snapping back before the end
				// listener hides the view.
				myZoomOutAnimation.setFillEnabled(true);
				myZoomOutAnimation.setFillAfter(true);
				myZoomOutAnimation.setDuration(500);
				// A one-minute delay before the badge leaves on its own, unless tapped.
				myZoomOutAnimation.setStartOffset(60000);

				final Animation slideOut = outToLeftAnimation();
				slideOut.setFillEnabled(true);
				slideOut.setFillAfter(true);
				slideOut.setDuration(500);
				slideOut.setStartOffset(60000);

				// The exit animations are attached with setAnimation rather than started, so they
				// wait out the 60000 ms offset.
				gImgBadge.clearAnimation();
				gImgBadge.setAnimation(myZoomOutAnimation);

				gLayoutBadge.setAnimation(slideOut);

				// Tapping shortens both offsets to 100 ms and starts the exit right away.
				gImgBadge.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myZoomOutAnimation.setStartOffset(100);
						slideOut.setStartOffset(100);
						gImgBadge.startAnimation(myZoomOutAnimation);
						gLayoutBadge.startAnimation(slideOut);
					}
				});// ############### end gImgBadge.setOnClickListener(new
					// View.OnClickListener() {

				gLayoutBadge.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myZoomOutAnimation.setStartOffset(100);
						slideOut.setStartOffset(100);
						gImgBadge.startAnimation(myZoomOutAnimation);
						gLayoutBadge.startAnimation(slideOut);
					}
				});// ############### end gLayoutBadge.setOnClickListener(new
					// View.OnClickListener() {

			}// ############ end onAnimationEnd

		});

		myZoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(android.view.animation.Animation arg0) {

			}// ############ end onAnimationStart

			@Override
			public void onAnimationRepeat(android.view.animation.Animation arg0) {

			}

			@Override
			public void onAnimationEnd(android.view.animation.Animation arg0) {
				// Hides and detaches both views, then clears the shared flag so the next playBadge
				// call can run.
				gImgBadge.setVisibility(View.INVISIBLE);
				gLayoutBadge.setVisibility(View.INVISIBLE);
				gImgBadge.clearAnimation();
				gLayoutBadge.clearAnimation();
				LibData.gIsAnimatingBadgeAlert = false;
			}// ############ end onAnimationEnd

		});

		// Both views stay hidden until the zoom-in's onAnimationStart makes them visible.
		gImgBadge.setVisibility(View.INVISIBLE);
		gLayoutBadge.setVisibility(View.INVISIBLE);

		// true makes the set share its interpolator with its children.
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
		// The x offset goes from one parent width to the right back to 0, so the view enters from
		// fully off the right edge.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToLeftAnimation() {
		// The x offset goes from 0 to one parent width to the left, so the view ends fully off the
		// left edge.
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Each callback hands its work to gHandler, so queue updates and animations run on the thread
	 * that created the handler in onCreate.
	 */
	private class FBPostListener implements PostEvents.PostListener {

		public FBPostListener() {

		}

		@Override
		public void onPostBegin() {
			LogUtil.LogI(LOGCAT, "public void onPostBegin() {");
		}

		@Override
		public void onPostReviewSucceed(final JSONObject jsonRoot,
				final int points, final ArrayList<BadgeAlert> badgeAlerts) {
			LogUtil.LogI(
					LOGCAT,
					"public void onPostReviewSucceed(final JSONObject jsonRoot, final int points, final ArrayList<BadgeAlert> badgeAlerts) {");

			gHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Only positive points are queued and shown as a toast; zero or negative
						// values are ignored.
						if (points > 0) {
							LogUtil.LogI(LOGCAT, "  points = " + points);
							LibData.QUEUE_POINTS.add(points);

							String strFrom = "comment";
							AnimationPoint.showToastPointsGift(points, strFrom,
									gHandler, getActivity());
						}
						// A null list throws here, and the catch then skips playPointsAndBadge for
						// this result.
						if (badgeAlerts.size() > 0) {
							LogUtil.LogI(LOGCAT, "  badgeAlerts.size() = "
									+ badgeAlerts.size());
							LibData.QUEUE_BADGEALERTS.addAll(badgeAlerts);
						}
						// Starts at most one queued badge; the rest wait for a later post result.
						playPointsAndBadge();
					} catch (Exception ex) {

					}// ###### end try
				}// ######### end run
			});// ############### end gHandler.post(new Runnable() {

		}// ############## end onPostReviewSucceed

		@Override
		public void onPostSucceed(final String id, final int points,
				final ArrayList<BadgeAlert> badgeAlerts) {
			LogUtil.LogI(
					LOGCAT,
					"public void onPostSucceed(final String id, final int points, final ArrayList<BadgeAlert> badgeAlerts) {");

			// Same handling as a review result: points are queued with a toast, and badges are
			// queued and the next one is played.
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (points > 0) {
							LogUtil.LogI(LOGCAT, "  points = " + points);
							LibData.QUEUE_POINTS.add(points);

							// The source label is "comment", the same as for review results.
							String strFrom = "comment";
							AnimationPoint.showToastPointsGift(points, strFrom,
									gHandler, getActivity());
						}
						if (badgeAlerts.size() > 0) {
							LogUtil.LogI(LOGCAT, "  badgeAlerts.size() = "
									+ badgeAlerts.size());
							LibData.QUEUE_BADGEALERTS.addAll(badgeAlerts);
						}
						playPointsAndBadge();
					} catch (Exception ex) {

					}// ###### end try
				}// ######### end run
			});// ############### end gHandler.post(new Runnable() {
		}

		@Override
		public void onPostFail(final String error, final PostData postData) {
			LogUtil.LogW(LOGCAT,
					"public void onPostFail(final String error, final PostData postData) {");
			// A failure is only logged on the handler's thread; the queues and animations are
			// untouched.
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					LogUtil.LogW(LOGCAT, "  error = " + error);
				}
			});// ############### end gHandler.post(new Runnable() {
		}

	}// ################## end class

}
