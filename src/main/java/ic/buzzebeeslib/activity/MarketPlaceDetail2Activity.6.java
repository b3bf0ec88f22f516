package ic.buzzebeeslib.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bitmapfun.util.ImageFetcher;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibData;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;

/*
 * Campaign detail screen: sharing, fan page links, like handling,
 * and the points and badge reward animations.
 */
public class MarketPlaceDetail2Activity extends FragmentActivity {
    // UI
    private LinearLayout gLayoutRoot; // Root view
    private RelativeLayout gLayoutBadge;
    private RelativeLayout gLayoutNewbie;
    private ImageView gImgBadge; // Badge image
    private TextView gTvBadge; // Badge name
    private TextView gTvBadgePoint; // Badge point
    private RelativeLayout gLayoutPoints; // Relative layout view which is container of Points view

    // Data
    private String TAG = MarketPlaceDetail2Activity.class.getName(); // Debug label

    // Data
    private Campaign paramCampaign;
    private ImageFetcher mImageFetcher;

    // Cash region
    private RelativeLayout gLayoutRootOfPoints = null;
    private ImageView gImgCash1;
    private ImageView gImgCash2;
    private ImageView gImgCash3;
    private ImageView gImgCash4;
    private ImageView gImgComma1;

    // Facebook Share Dialog
    private UiLifecycleHelper uiHelper;

    // Event Handler

    public void doMarketPlaceLocation(View view) {
        Intent i = new Intent(getBaseContext().getApplicationContext(), Place2Activity.class);
        i.putExtra("PAGE_MODE_ACTIVITY", 80);
        // Pass parameters
        i.putExtra("campaign", paramCampaign);
        startActivity(i);
    }

    /**
     * Posting through mHandler lets callers on any thread show a toast. mHandler must be set
     * before the first call.
     */
    private void showToast(final String msg) {

        // Toast
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(MarketPlaceDetail2Activity.this, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public void doMarketPlaceReview(View view) {
        // Start activity
        Intent i = new Intent(getBaseContext(), MarketReviewList2Activity.class);
        // Pass parameters
        i.putExtra("campaign", paramCampaign);
        startActivity(i);
    }

    public void doShareCampaign(View view) {
        if (checkLogin()) {
            try {

                String linkShare = LibConst.API_URL_BUZZEBEES + "og/campaign/" + paramCampaign.ID + "?appId=" + "YOUR_FACEBOOK_APP_ID";

                // Use the first gallery picture when there is one
                String pictureShare = null;
                if (paramCampaign.MarketGalleryView != null && paramCampaign.MarketGalleryView.size() > 0) {
                    pictureShare = paramCampaign.MarketGalleryView.get(0).FullImageUrl;
                }

                FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
                                            .setName(paramCampaign.Name)
                                            .setDescription(paramCampaign.Detail)
                                            .setPicture(pictureShare)
                                            .setLink(linkShare)
                                            .build();
                // The helper tracks the pending dialog call so its result can be matched when it
                // comes back to this activity.
                uiHelper.trackPendingDialogCall(shareDialog.present());
            } catch (Exception ex) {
                // Any failure, including missing campaign data, is shown as a toast instead of
                // closing the screen.
                showToast("Exception:" + ex.getMessage());
            }
        }
    }

    public void doGotoFanPage(View view) {
        if (paramCampaign != null) {
            // Only an empty FanPageId skips the link. Any other value is opened as is.
            if (!paramCampaign.FanPageId.equals("")) {
                String url = "https://www.facebook.com/" + paramCampaign.FanPageId;
                // Make sure the URL has a scheme
                if (!url.startsWith("https://") && !url.startsWith("http://")){
                    url = "http://" + url;
                }
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(openUrlIntent);
            }
        }
    }

    public void doGotoLikeFanPage(View view) {
        if (paramCampaign != null) {
            if (!paramCampaign.FanPageId.equals("")) {
                try {
                    String uri = "fb://page/" + paramCampaign.FanPageId;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                }  catch (ActivityNotFoundException e) {
                    // No Facebook app, open the page in a browser
                    String url = "https://www.facebook.com/" + paramCampaign.FanPageId;
                    // Make sure the URL has a scheme
                    if (!url.startsWith("https://") && !url.startsWith("http://")){
                        url = "http://" + url;
                    }
                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(openUrlIntent);
                }
            }
        }
    }

    public void doLike(View view) {
        if (checkLogin()) {

            // findViewById and setVisibility need the UI thread. When already on it, the runnable
            // runs at once.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Check login
                    String gToken = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());

                    // The request goes out only with a non-empty token. Otherwise nothing happens,
                    // and the progress bar stays hidden.
                    if (gToken != null && !gToken.equals("")) {
                        // Show progress bar
                        final ProgressBar pbToolLike = (ProgressBar) findViewById(R.id.pbToolLike);
                        pbToolLike.setVisibility(View.VISIBLE);

                        // Call API to toggle IsLike status
                        String url = "";
                        // The verb follows the current state: liked sends DELETE, not liked sends
                        // POST. The listener gets the intended new state. IsLike itself is flipped
                        // only later in processLikeAction.
                        if (paramCampaign.IsLike) {
                            // Currently liked, call DEL
                            url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes?token=" + gToken;
                            // The logged URL leaves out the token query, so the token is not
                            // written to the log.
                            LogUtil.LogI(TAG, "(UNLIKE)url=" + LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes");
                            HttpCall.RQ_DELETE(url, null, new DoLikeListener(false), null);
                        } else {
                            // Currently unliked, call POST
                            url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes?token=" + gToken;
                            LogUtil.LogI(TAG, "(LIKE)url=" + LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes");
                            HttpCall.RQ_POST(url, null, new DoLikeListener(true), null);
                        }
                    }
                }
            });
        }
    }

    // END Event Handler

    private Handler mHandler;

    private Animation myZoomInAnimation, myZoomOutAnimation;

    private AnimationSet gImgAnimation;

    /**
     * Show the next queued badge alert, if any
     */
    private void playPointsAndBadge() {
        // At most one badge is taken per call. It is removed from the shared queue before
        // playBadge runs, and any exception is ignored.
        try {
            // Show badge if need
            if (LibData.QUEUE_BADGEALERTS.size() > 0) {
                BadgeAlert badge = LibData.QUEUE_BADGEALERTS.remove();
                playBadge(badge);
            }
        } catch (Exception ex) {

        }

    }

    /**
     * playPoint
     */
    private void playPoint(final int points) {
        // The shared flag is set before posting, so a second points alert requested meanwhile does
        // nothing.
        if (!AnimationPoint.IS_PLAYING) {
            AnimationPoint.IS_PLAYING = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    gLayoutPoints = (RelativeLayout) findViewById(R.id.layoutPoints);
                    // Clearing first leaves only the newly inflated alert in the container.
                    gLayoutPoints.removeAllViews();

                    // Set animation Layer
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View viewPoints = inflater.inflate(R.layout.bz_point_alert, null);

                    gLayoutRootOfPoints = (RelativeLayout) viewPoints.findViewById(R.idPoints.layoutRootAnimation);
                    gImgCash1 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash1);
                    gImgCash2 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash2);
                    gImgCash3 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash3);
                    gImgCash4 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash4);
                    gImgComma1 = (ImageView) viewPoints.findViewById(R.idPoints.imgComma1);

                    gLayoutPoints.addView(viewPoints);

                    // Toast
                    AnimationPoint.showToastPointsGift(points, "", mHandler, MarketPlaceDetail2Activity.this);
                }
            });
        }
    }

    /**
     * playBadge
     */
    private void playBadge(final BadgeAlert badgeAlert) {
        // The LibData flag allows only one badge alert on screen at a time. It is set here and
        // cleared only when the zoom-out animation ends, so any call made while a badge is showing
        // returns without effect.
        if (!LibData.gIsAnimatingBadgeAlert) {
            LibData.gIsAnimatingBadgeAlert = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    RelativeLayout layoutBadgeAlert = (RelativeLayout) findViewById(R.id.layoutBadgeAlert);

                    // Inflate the badge views only once
                    if (gImgBadge == null) {
                        // Set animation Layer
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View viewBadgeAlert = inflater.inflate(R.layout.bz_badge_alert, null);

                        gLayoutRoot = (LinearLayout) viewBadgeAlert.findViewById(R.idBadgeAlert.layoutRoot);
                        gImgBadge = (ImageView) viewBadgeAlert.findViewById(R.idBadgeAlert.imgBadgeLarge);
                        gLayoutNewbie = (RelativeLayout) viewBadgeAlert.findViewById(R.idBadgeAlert.layoutNewbie);
                        // The badge views start invisible so nothing shows before the animation is
                        // set up.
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
     * This runs on the UI thread from playBadge. It sets up the zoom-in and slide-in, then the
     * delayed or tapped exit.
     */
    private void PlayBadgeAnimation(BadgeAlert pBadgeAlert) {

        String imgUrl = LibConst.API_URL_BUZZEBEES + "api/badge/" + pBadgeAlert.id + "/picture?type=large";
        mImageFetcher.loadImage(imgUrl, gImgBadge, null, R.drawable.bz_badge_default_512, true);

        gTvBadge.setText(" " + pBadgeAlert.name + " ");
        // Concatenating with "" passes text. TextView.setText(int) would treat the number as a
        // resource id.
        gTvBadgePoint.setText("" + pBadgeAlert.points);
        gLayoutNewbie.setVisibility(View.VISIBLE);

        myZoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.badge_zoom_in);
        myZoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.badge_zoom_out);

        myZoomInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                // The views are made visible only when the zoom-in starts, so the badge does not
                // flash at its final place before animating.
                gImgBadge.setVisibility(View.VISIBLE);
                gLayoutBadge.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                // Hide the badge after a minute unless the user taps it first
                myZoomOutAnimation.setFillEnabled(true);
                myZoomOutAnimation.setFillAfter(true);
                myZoomOutAnimation.setDuration(500);
                // The zoom-out waits 60000 ms (one minute) and then runs for 500 ms. Fill-after
                // keeps the badge in its end state until the end listener hides it.
                myZoomOutAnimation.setStartOffset(60000);

                final Animation slideOut = outToLeftAnimation();
                slideOut.setFillEnabled(true);
                slideOut.setFillAfter(true);
                slideOut.setDuration(500);
                slideOut.setStartOffset(60000);

                // The finished zoom-in set is removed before the zoom-out is attached, so the two
                // are not both held by the view.
                gImgBadge.clearAnimation();
                gImgBadge.setAnimation(myZoomOutAnimation);

                gLayoutBadge.setAnimation(slideOut);

                gImgBadge.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap cuts the wait to 100 ms and restarts both exit animations. Tapping
                        // again while they run restarts them again.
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
                    }
                });

            }
        });

        myZoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                // Both views are hidden and their animations cleared, so fill-after state does not
                // carry into the next badge.
                gImgBadge.setVisibility(View.INVISIBLE);
                gLayoutBadge.setVisibility(View.INVISIBLE);
                gImgBadge.clearAnimation();
                gLayoutBadge.clearAnimation();

                // Only the zoom-out end releases the badge flag. slideOut has no listener, so the
                // image animation must keep running for the next badge to play.
                LibData.gIsAnimatingBadgeAlert = false;

            }
        });

        // The badge stays hidden until the zoom-in listener shows it.
        gImgBadge.setVisibility(View.INVISIBLE);
        gLayoutBadge.setVisibility(View.INVISIBLE);

        // Passing true makes the set's interpolator apply to the zoom-in added to it.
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
        // X moves from one full parent width to the right to 0. In a 1080 px wide parent, the view
        // starts 1080 px right of its place and ends in place.
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    private Animation outToLeftAnimation() {
        // X moves from 0 to minus one parent width, which in a 1080 px parent ends 1080 px left of
        // its place.
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(500);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * Update UI after like action complete
     */
    private void processLikeAction() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Change state
                if (paramCampaign.IsLike) {
                    paramCampaign.PeopleLike--;
                    paramCampaign.IsLike = false;

                } else {
                    paramCampaign.PeopleLike++;
                    paramCampaign.IsLike = true;

                }

                // Clamping keeps the count at zero or above. For example, unliking with PeopleLike
                // 0 gives -1, which becomes 0.
                if (paramCampaign.PeopleLike < 0) {
                    paramCampaign.PeopleLike = 0;
                }
                TextView tvToolLike = (TextView) findViewById(R.id.tvToolLike);
                tvToolLike.setText(BBUtil.formatK(paramCampaign.PeopleLike));

                ImageView ivToolLike = (ImageView) findViewById(R.id.ivToolLike);
                if (paramCampaign.IsLike) {
                    BBUtil.setImageResource(ivToolLike, R.drawable.bz_tool_like,getApplicationContext());
                } else {
                    BBUtil.setImageResource(ivToolLike, R.drawable.bz_tool_like_gray,getApplicationContext());
                }
                // Hide progress bar
                ProgressBar pbToolLike = (ProgressBar) findViewById(R.id.pbToolLike);
                // This hides the progress bar that doLike showed before the request.
                pbToolLike.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Checking user has address
     */
    private void IsHasAddress() {

        // The profile is requested only when a non-empty token exists. The logged URL leaves out
        // the token.
        String gToken = LibUserLogin.GetTokenBuzzeBees(this.getApplicationContext());
        if (gToken != null && !gToken.equals("")) {
            LibUserLogin.GetFacebookUID(getApplicationContext());

            String url = LibConst.API_URL_BUZZEBEES + "api/profile/me?token=" + gToken;
            LogUtil.LogI(TAG, "IsHasAddress:" + LibConst.API_URL_BUZZEBEES + "api/profile/me");
            BuzzbeesRestClient.get(url, null, new GetProfileDataListener());
        }
    }
}
