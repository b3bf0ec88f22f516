/*
 * Shows an earned point total as a toast made of animated digit images. Each of the three show
 * methods posts work to a handler, inflates a toast layout and looks up a container, four digit
 * slots and a comma. It then hands them to one of three play methods, which split the number into
 * digits, give each slot a frame-animation background and run a slide or fade sequence on the
 * container. When a sequence's exit animation ends, it clears the shared IS_PLAYING flag. If
 * LibData.QUEUE_POINTS still holds values, it takes the next one and replays itself on the same
 * views, so queued totals play one after another.
 */
package ic.buzzebeeslib.util;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ic.buzzebeeslib.LibData;
import ic.buzzebeeslib.R;

public class AnimationPoint {
    /**
     * Cleared by each play sequence once its exit animation ends, right before the next queued
     * value is taken; nothing in this class sets it to true.
     */
    public static boolean IS_PLAYING = false;

    /**
     * Slot 1 holds the ones digit, slot 2 the tens, slot 3 the hundreds and slot 4 the thousands,
     * and the comma is shown only in the four-character case; the slide-in and slide-out run on
     * pLayoutRoot, not on the digit views themselves.
     */
    public static void PlayPointAnimation(final int pPoints, final RelativeLayout pLayoutRoot, final ImageView pImgCash1, final ImageView pImgCash2, final ImageView pImgCash3, final ImageView pImgCash4, final ImageView pImgComma1) {
        // The branches key on the length of the decimal string; for 507 the length is 3, so slot 1
        // gets 7, slot 2 gets 0, slot 3 gets 5, and slot 4 gets 0 and is hidden along with the
        // comma.
        String str_points = String.valueOf(pPoints);
        if (str_points.length() == 1) {
            pImgCash1.setVisibility(View.VISIBLE);
            pImgCash2.setVisibility(View.INVISIBLE);
            pImgCash3.setVisibility(View.INVISIBLE);
            pImgCash4.setVisibility(View.INVISIBLE);
            pImgComma1.setVisibility(View.INVISIBLE);
            // A one-character value needs no substring parse: the int itself is the digit, so 8
            // goes straight to slot 1.
            setImageDigit(pImgCash1, (pPoints));
            // Hidden slots still get the zero background so that all four views carry a frame
            // animation, because the end listener below casts and starts every slot's background
            // without checking visibility.
            setImageDigit(pImgCash2, 0);
            setImageDigit(pImgCash3, 0);
            setImageDigit(pImgCash4, 0);
        } else if (str_points.length() == 2) {
            pImgCash1.setVisibility(View.VISIBLE);
            pImgCash2.setVisibility(View.VISIBLE);
            pImgCash3.setVisibility(View.INVISIBLE);
            pImgCash4.setVisibility(View.INVISIBLE);
            pImgComma1.setVisibility(View.INVISIBLE);
            // Characters are read right to left into the slots: for 42, substring(1, 2) is "2" for
            // slot 1 and substring(0, 1) is "4" for slot 2.
            setImageDigit(pImgCash1, Integer.valueOf(str_points.substring(1, 2)));
            setImageDigit(pImgCash2, Integer.valueOf(str_points.substring(0, 1)));
            setImageDigit(pImgCash3, 0);
            setImageDigit(pImgCash4, 0);
        } else if (str_points.length() == 3) {
            pImgCash1.setVisibility(View.VISIBLE);
            pImgCash2.setVisibility(View.VISIBLE);
            pImgCash3.setVisibility(View.VISIBLE);
            pImgCash4.setVisibility(View.INVISIBLE);
            pImgComma1.setVisibility(View.INVISIBLE);
            setImageDigit(pImgCash1, Integer.valueOf(str_points.substring(2, 3)));
            setImageDigit(pImgCash2, Integer.valueOf(str_points.substring(1, 2)));
            setImageDigit(pImgCash3, Integer.valueOf(str_points.substring(0, 1)));
            setImageDigit(pImgCash4, 0);
        } else {
            // Reached for four or more characters; the four substrings are the first four
            // characters, so 1234 puts 4 in slot 1 and 1 in slot 4, and the comma becomes visible.
            pImgCash1.setVisibility(View.VISIBLE);
            pImgCash2.setVisibility(View.VISIBLE);
            pImgCash3.setVisibility(View.VISIBLE);
            pImgCash4.setVisibility(View.VISIBLE);
            pImgComma1.setVisibility(View.VISIBLE);
            setImageDigit(pImgCash1, Integer.valueOf(str_points.substring(3, 4)));
            setImageDigit(pImgCash2, Integer.valueOf(str_points.substring(2, 3)));
            setImageDigit(pImgCash3, Integer.valueOf(str_points.substring(1, 2)));
            setImageDigit(pImgCash4, Integer.valueOf(str_points.substring(0, 1)));
        }

        // The entry slide starts one container-height above its resting place and drops in; the
        // factory's 1000 ms duration is overridden to 500 ms here, after a 500 ms delay, and
        // fill-after keeps the container at rest when the slide ends.
        Animation animation1 = inFromTopAnimation();
        animation1.setFillEnabled(true);
        animation1.setFillAfter(true);
        animation1.setDuration(500);
        animation1.setStartOffset(500);

        animation1.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Chained on the end of the entry slide: the exit waits 1000 ms, then slides up by the
            // container's own height in 500 ms, so one value spends about 500 + 500 + 1000 + 500 =
            // 2500 ms on screen.
            public void onAnimationEnd(Animation animation) {
                Animation scale = outToTopAnimation();

                scale.setFillEnabled(true);
                scale.setFillAfter(true);
                scale.setDuration(500);
                scale.setStartOffset(1000);
                // Clearing first detaches the finished entry animation before the exit animation
                // is attached to the same container.
                pLayoutRoot.clearAnimation();
                pLayoutRoot.setAnimation(scale);

                scale.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    // The next queued value is replayed only after the exit has finished, so
                    // totals never overlap on the shared views; the size check keeps remove from
                    // running on an empty queue.
                    public void onAnimationEnd(Animation animation) {
                        IS_PLAYING = false;
                        if (LibData.QUEUE_POINTS.size() > 0) {
                            Integer points = LibData.QUEUE_POINTS.remove();
                            PlayPointAnimation(points, pLayoutRoot, pImgCash1, pImgCash2, pImgCash3, pImgCash4, pImgComma1);
                        }

                    }
                });

                // The digit frame animations start when the entry slide lands, on hidden slots
                // too; each cast relies on the background set by setImageDigit being an
                // AnimationDrawable.
                AnimationDrawable frameAnimation1 = (AnimationDrawable) pImgCash1.getBackground();
                frameAnimation1.start();
                AnimationDrawable frameAnimation2 = (AnimationDrawable) pImgCash2.getBackground();
                frameAnimation2.start();
                AnimationDrawable frameAnimation3 = (AnimationDrawable) pImgCash3.getBackground();
                frameAnimation3.start();
                AnimationDrawable frameAnimation4 = (AnimationDrawable) pImgCash4.getBackground();
                frameAnimation4.start();
            }
        });

        // Only the entry animation is attached here; the listener chain above drives everything
        // after it.
        pLayoutRoot.clearAnimation();
        pLayoutRoot.setAnimation(animation1);
    }

    /**
     * Uses the same digit layout and slide-in as PlayPointAnimation, but the exit waits 4000 ms
     * instead of 1000 ms, so one value lasts about 500 + 500 + 4000 + 500 = 5500 ms. The handler
     * is only carried into the replay call for the next queued value.
     */
    public static void PlayPointAnimation2(final Handler handler, final int pPoints, final RelativeLayout pLayoutRoot, final ImageView pImgCash1, final ImageView pImgCash2, final ImageView pImgCash3, final ImageView pImgCash4, final ImageView pImgComma1) {
        String str_points = String.valueOf(pPoints);
        if (str_points.length() == 1) {
            pImgCash1.setVisibility(View.VISIBLE);
            pImgCash2.setVisibility(View.INVISIBLE);
            pImgCash3.setVisibility(View.INVISIBLE);
            pImgCash4.setVisibility(View.INVISIBLE);
            pImgComma1.setVisibility(View.INVISIBLE);
            setImageDigit(pImgCash1, (pPoints));
            setImageDigit(pImgCash2, 0);
            setImageDigit(pImgCash3, 0);
            setImageDigit(pImgCash4, 0);
        } else if (str_points.length() == 2) {
            pImgCash1.setVisibility(View.VISIBLE);
            pImgCash2.setVisibility(View.VISIBLE);
            pImgCash3.setVisibility(View.INVISIBLE);
            pImgCash4.setVisibility(View.INVISIBLE);
            pImgComma1.setVisibility(View.INVISIBLE);
            setImageDigit(pImgCash1, Integer.valueOf(str_points.substring(1, 2)));
            setImageDigit(pImgCash2, Integer.valueOf(str_points.substring(0, 1)));
            setImageDigit(pImgCash3, 0);
            setImageDigit(pImgCash4, 0);
        } else if (str_points.length() == 3) {
            pImgCash1.setVisibility(View.VISIBLE);
            pImgCash2.setVisibility(View.VISIBLE);
            pImgCash3.setVisibility(View.VISIBLE);
            pImgCash4.setVisibility(View.INVISIBLE);
            pImgComma1.setVisibility(View.INVISIBLE);
            setImageDigit(pImgCash1, Integer.valueOf(str_points.substring(2, 3)));
            setImageDigit(pImgCash2, Integer.valueOf(str_points.substring(1, 2)));
            setImageDigit(pImgCash3, Integer.valueOf(str_points.substring(0, 1)));
            setImageDigit(pImgCash4, 0);
        } else {
            pImgCash1.setVisibility(View.VISIBLE);
            pImgCash2.setVisibility(View.VISIBLE);
            pImgCash3.setVisibility(View.VISIBLE);
            pImgCash4.setVisibility(View.VISIBLE);
            pImgComma1.setVisibility(View.VISIBLE);
            setImageDigit(pImgCash1, Integer.valueOf(str_points.substring(3, 4)));
            setImageDigit(pImgCash2, Integer.valueOf(str_points.substring(2, 3)));
            setImageDigit(pImgCash3, Integer.valueOf(str_points.substring(1, 2)));
            setImageDigit(pImgCash4, Integer.valueOf(str_points.substring(0, 1)));
        }

        Animation animation1 = inFromTopAnimation();
        animation1.setFillEnabled(true);
        animation1.setFillAfter(true);
        animation1.setDuration(500);
        animation1.setStartOffset(500);

        animation1.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                Animation scale = outToTopAnimation();

                scale.setFillEnabled(true);
                scale.setFillAfter(true);
                scale.setDuration(500);
                // With the 500 ms delay and 500 ms entry before it, the container holds still for
                // four seconds before sliding out.
                scale.setStartOffset(4000);
                pLayoutRoot.clearAnimation();
                pLayoutRoot.setAnimation(scale);

                scale.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        IS_PLAYING = false;
                        if (LibData.QUEUE_POINTS.size() > 0) {
                            Integer points = LibData.QUEUE_POINTS.remove();
                            // Replays through this method, so queued values keep the longer hold.
                            PlayPointAnimation2(handler, points, pLayoutRoot, pImgCash1, pImgCash2, pImgCash3, pImgCash4, pImgComma1);
                        }

                    }
                });

                AnimationDrawable frameAnimation1 = (AnimationDrawable) pImgCash1.getBackground();
                frameAnimation1.start();
                AnimationDrawable frameAnimation2 = (AnimationDrawable) pImgCash2.getBackground();
                frameAnimation2.start();
                AnimationDrawable frameAnimation3 = (AnimationDrawable) pImgCash3.getBackground();
                frameAnimation3.start();
                AnimationDrawable frameAnimation4 = (AnimationDrawable) pImgCash4.getBackground();
                frameAnimation4.start();
            }
        });

        pLayoutRoot.clearAnimation();
        pLayoutRoot.setAnimation(animation1);
    }

    /**
     * Fade variant used for gift toasts. The digits use the gift frame backgrounds, and unused
     * slots and the comma are set to GONE rather than INVISIBLE, so they take no layout space and
     * the visible digits close up.
     */
    public static void PlayPointAnimationFade(final int pPoints, final RelativeLayout pLayoutRoot, final ImageView pImgCash1, final ImageView pImgCash2, final ImageView pImgCash3, final ImageView pImgCash4, final ImageView pImgComma1) {
        String str_points = String.valueOf(pPoints);
        if (str_points.length() == 1) {
            pImgCash1.setVisibility(View.VISIBLE);
            pImgCash2.setVisibility(View.GONE);
            pImgCash3.setVisibility(View.GONE);
            pImgCash4.setVisibility(View.GONE);
            pImgComma1.setVisibility(View.GONE);
            // A one-digit value goes to slot 1 as is; the GONE slots still get gift zero
            // backgrounds so the frame starts below have something to run.
            setImageDigitGift(pImgCash1, (pPoints));
            setImageDigitGift(pImgCash2, 0);
            setImageDigitGift(pImgCash3, 0);
            setImageDigitGift(pImgCash4, 0);
        } else if (str_points.length() == 2) {
            pImgCash1.setVisibility(View.VISIBLE);
            pImgCash2.setVisibility(View.VISIBLE);
            pImgCash3.setVisibility(View.GONE);
            pImgCash4.setVisibility(View.GONE);
            pImgComma1.setVisibility(View.GONE);
            // For 35, slot 1 gets 5 and slot 2 gets 3, read right to left as in the slide
            // variants.
            setImageDigitGift(pImgCash1, Integer.valueOf(str_points.substring(1, 2)));
            setImageDigitGift(pImgCash2, Integer.valueOf(str_points.substring(0, 1)));
            setImageDigitGift(pImgCash3, 0);
            setImageDigitGift(pImgCash4, 0);
        } else if (str_points.length() == 3) {
            pImgCash1.setVisibility(View.VISIBLE);
            pImgCash2.setVisibility(View.VISIBLE);
            pImgCash3.setVisibility(View.VISIBLE);
            pImgCash4.setVisibility(View.GONE);
            pImgComma1.setVisibility(View.GONE);
            setImageDigitGift(pImgCash1, Integer.valueOf(str_points.substring(2, 3)));
            setImageDigitGift(pImgCash2, Integer.valueOf(str_points.substring(1, 2)));
            setImageDigitGift(pImgCash3, Integer.valueOf(str_points.substring(0, 1)));
            setImageDigitGift(pImgCash4, 0);
        } else {
            pImgCash1.setVisibility(View.VISIBLE);
            pImgCash2.setVisibility(View.VISIBLE);
            pImgCash3.setVisibility(View.VISIBLE);
            pImgCash4.setVisibility(View.VISIBLE);
            pImgComma1.setVisibility(View.VISIBLE);
            setImageDigitGift(pImgCash1, Integer.valueOf(str_points.substring(3, 4)));
            setImageDigitGift(pImgCash2, Integer.valueOf(str_points.substring(2, 3)));
            setImageDigitGift(pImgCash3, Integer.valueOf(str_points.substring(1, 2)));
            setImageDigitGift(pImgCash4, Integer.valueOf(str_points.substring(0, 1)));
        }

        // The fade-in takes the container from transparent to opaque over 1000 ms on a
        // decelerating curve, starting at once.
        Animation anim1 = new AlphaAnimation(0.0f, 1.0f);
        anim1.setInterpolator(new DecelerateInterpolator());
        anim1.setDuration(1000);


        // The fade-out is final so the first listener can attach it. It waits 2500 ms, then fades
        // over 1000 ms, giving about 1000 + 2500 + 1000 = 4500 ms per value.
        final Animation anim2 = new AlphaAnimation(1.0f, 0.0f);
        anim2.setInterpolator(new AccelerateInterpolator());
        anim2.setStartOffset(2500);
        anim2.setDuration(1000);

        anim1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                // Fill-after keeps the container transparent after the fade-out instead of
                // snapping back to opaque.
                anim2.setFillEnabled(true);
                anim2.setFillAfter(true);
                pLayoutRoot.clearAnimation();
                pLayoutRoot.setAnimation(anim2);

                // The end listener is attached after the fade-in finishes but before the fade-out
                // has started, so it is in place for the one exit.
                anim2.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        IS_PLAYING = false;
                        if (LibData.QUEUE_POINTS.size() > 0) {
                            Integer points = LibData.QUEUE_POINTS.remove();
                            // Replays through the fade variant, so queued gift values keep the
                            // gift digits and timing.
                            PlayPointAnimationFade(points, pLayoutRoot, pImgCash1, pImgCash2, pImgCash3, pImgCash4, pImgComma1);
                        }

                    }
                });

                // Starts the gift digit frame animations once the container is fully opaque; each
                // cast needs the background to be an AnimationDrawable.
                AnimationDrawable frameAnimation1 = (AnimationDrawable) pImgCash1.getBackground();
                frameAnimation1.start();
                AnimationDrawable frameAnimation2 = (AnimationDrawable) pImgCash2.getBackground();
                frameAnimation2.start();
                AnimationDrawable frameAnimation3 = (AnimationDrawable) pImgCash3.getBackground();
                frameAnimation3.start();
                AnimationDrawable frameAnimation4 = (AnimationDrawable) pImgCash4.getBackground();
                frameAnimation4.start();
            }
        });
        pLayoutRoot.clearAnimation();
        pLayoutRoot.setAnimation(anim1);
    }

    /**
     * Maps one digit to its frame-animation background, clearing the bitmap first so only the
     * background shows. The zero resource is applied up front and again in the final else, so any
     * value outside 1 to 9, including 0, shows zero.
     */
    private static void setImageDigit(ImageView pImageDigit, int pPoints) {
        pImageDigit.setImageBitmap(null);
        pImageDigit.setBackgroundResource(R.anim.point_0);
        if (pPoints == 1) {
            pImageDigit.setBackgroundResource(R.anim.point_1);
        } else if (pPoints == 2) {
            pImageDigit.setBackgroundResource(R.anim.point_2);
        } else if (pPoints == 3) {
            pImageDigit.setBackgroundResource(R.anim.point_3);
        } else if (pPoints == 4) {
            pImageDigit.setBackgroundResource(R.anim.point_4);
        } else if (pPoints == 5) {
            pImageDigit.setBackgroundResource(R.anim.point_5);
        } else if (pPoints == 6) {
            pImageDigit.setBackgroundResource(R.anim.point_6);
        } else if (pPoints == 7) {
            pImageDigit.setBackgroundResource(R.anim.point_7);
        } else if (pPoints == 8) {
            pImageDigit.setBackgroundResource(R.anim.point_8);
        } else if (pPoints == 9) {
            pImageDigit.setBackgroundResource(R.anim.point_9);
        } else {
            pImageDigit.setBackgroundResource(R.anim.point_0);
        }
    }

    /**
     * Gift counterpart of setImageDigit with the same rules: it clears the bitmap and falls back
     * to the gift zero frames for anything outside 1 to 9.
     */
    private static void setImageDigitGift(ImageView pImageDigit, int pPoints) {
        pImageDigit.setImageBitmap(null);
        pImageDigit.setBackgroundResource(R.anim.point_0_gift);
        if (pPoints == 1) {
            pImageDigit.setBackgroundResource(R.anim.point_1_gift);
        } else if (pPoints == 2) {
            pImageDigit.setBackgroundResource(R.anim.point_2_gift);
        } else if (pPoints == 3) {
            pImageDigit.setBackgroundResource(R.anim.point_3_gift);
        } else if (pPoints == 4) {
            pImageDigit.setBackgroundResource(R.anim.point_4_gift);
        } else if (pPoints == 5) {
            pImageDigit.setBackgroundResource(R.anim.point_5_gift);
        } else if (pPoints == 6) {
            pImageDigit.setBackgroundResource(R.anim.point_6_gift);
        } else if (pPoints == 7) {
            pImageDigit.setBackgroundResource(R.anim.point_7_gift);
        } else if (pPoints == 8) {
            pImageDigit.setBackgroundResource(R.anim.point_8_gift);
        } else if (pPoints == 9) {
            pImageDigit.setBackgroundResource(R.anim.point_9_gift);
        } else {
            pImageDigit.setBackgroundResource(R.anim.point_0_gift);
        }
    }

    /**
     * Slides from minus one own height to rest with accelerating motion; the play methods override
     * the 1000 ms duration.
     */
    private static Animation inFromTopAnimation() {
        Animation inFromTop = new android.view.animation.TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        inFromTop.setDuration(1000);
        inFromTop.setInterpolator(new AccelerateInterpolator());
        return inFromTop;
    }

    /**
     * Moves from rest down by one own height over 1000 ms, accelerating.
     */
    private static Animation outToBottomAnimation() {
        Animation outtobottom = new android.view.animation.TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, +1.0f);
        outtobottom.setDuration(1000);
        outtobottom.setInterpolator(new AccelerateInterpolator());
        return outtobottom;
    }

    /**
     * Package-private exit slide from rest up by one own height, accelerating; the play methods
     * shorten it to 500 ms and add their own start delay.
     */
    static Animation outToTopAnimation() {
        Animation outToLeft = new android.view.animation.TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        outToLeft.setDuration(1000);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    /**
     * Builds the same upward motion as outToTopAnimation: from rest to minus one own height over
     * 1000 ms.
     */
    private static Animation outFromBottomAnimation() {
        Animation frombottom = new android.view.animation.TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        frombottom.setDuration(1000);
        frombottom.setInterpolator(new AccelerateInterpolator());
        return frombottom;
    }

    public static void showToastPoints(final int points, final Handler pHandler, final Activity pContext) {
        // Posting runs the inflation, the view calls and the toast on the handler's thread, so
        // callers elsewhere can trigger it as long as that handler can touch views. A null
        // activity only logs a warning.
        pHandler.post(new Runnable() {
            public void run() {
                if (pContext != null) {
                    LogUtil.LogI("OAT", "showToastPoints= Activity available");
                    LayoutInflater inflater = pContext.getLayoutInflater();
                    // Inflated against the activity's rootContainer view; the animated container
                    // and each slot are then looked up by id from the returned view.
                    View layout = inflater.inflate(R.layout.bz_toast_point, (ViewGroup) pContext.findViewById(R.id.rootContainer));
                    RelativeLayout layoutRootAnimation = (RelativeLayout) layout.findViewById(R.idPoints.layoutRootAnimation);

                    ImageView pImgCash1 = (ImageView) layout.findViewById(R.idPoints.imgCash1);
                    ImageView pImgCash2 = (ImageView) layout.findViewById(R.idPoints.imgCash2);
                    ImageView pImgCash3 = (ImageView) layout.findViewById(R.idPoints.imgCash3);
                    ImageView pImgCash4 = (ImageView) layout.findViewById(R.idPoints.imgCash4);
                    ImageView pImgComma1 = (ImageView) layout.findViewById(R.idPoints.imgComma1);

                    // The animation is attached before the toast is shown, so it begins once the
                    // toast view is first drawn.
                    PlayPointAnimation(points, layoutRootAnimation, pImgCash1, pImgCash2, pImgCash3, pImgCash4, pImgComma1);

                    Toast toast = new Toast(pContext);
                    // Top gravity combined with horizontal fill stretches the toast across the
                    // width of the screen's top edge.
                    toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                } else {
                    LogUtil.LogW("OAT", "showToastPoints= Activity incorrect");
                }
            }
        });
    }

    /**
     * Like showToastPoints, but with the app layout, a description line and the long-hold
     * sequence. Instead of a fixed toast duration, a countdown keeps the toast up and cancels it
     * at the end.
     */
    public static void showToastPointsGalaxyAppCenter(final int points, final Handler pHandler, final Activity pContext, final String pointsDesc) {
        pHandler.post(new Runnable() {
            public void run() {
                if (pContext != null) {
                    LogUtil.LogI("OAT", "showToastPoints= Activity available");
                    LayoutInflater inflater = pContext.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.bz_toast_point_app, (ViewGroup) pContext.findViewById(R.id.rootContainer));
                    RelativeLayout layoutRootAnimation = (RelativeLayout) layout.findViewById(R.idPoints.layoutRootAnimation);

                    ImageView pImgCash1 = (ImageView) layout.findViewById(R.idPoints.imgCash1);
                    ImageView pImgCash2 = (ImageView) layout.findViewById(R.idPoints.imgCash2);
                    ImageView pImgCash3 = (ImageView) layout.findViewById(R.idPoints.imgCash3);
                    ImageView pImgCash4 = (ImageView) layout.findViewById(R.idPoints.imgCash4);
                    ImageView pImgComma1 = (ImageView) layout.findViewById(R.idPoints.imgComma1);

                    TextView tvPointsDesc = (TextView) layout.findViewById(R.id.tvPointsDesc);
                    // The description is shown with one leading space added, so "points" becomes "
                    // points".
                    tvPointsDesc.setText(" " + pointsDesc);


                    // This sequence lasts about 5500 ms, which fits inside the ten-second
                    // countdown below.
                    PlayPointAnimation2(pHandler, points, layoutRootAnimation, pImgCash1, pImgCash2, pImgCash3, pImgCash4, pImgComma1);
                    final Toast toast = new Toast(pContext);
                    toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                    toast.setView(layout);

                    // Re-show the toast every second to keep it visible for ten seconds
                    new CountDownTimer(10000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            toast.show();
                        }

                        @Override
                        public void onFinish() {
                            // Cancelling at the end hides the toast at the ten-second mark rather
                            // than leaving the last show to run out on its own.
                            toast.cancel();
                        }
                    }.start();
                } else {
                    LogUtil.LogW("OAT", "showToastPoints= Activity incorrect");
                }
            }
        });
    }

    /**
     * Gift variant: a centred toast with a spinning radius image, a singular or plural points
     * label, an optional source label and the fade sequence.
     */
    public static void showToastPointsGift(final int points, final String strFrom, final Handler pHandler, final Activity pContext) {
        pHandler.post(new Runnable() {
            public void run() {
                if (pContext != null) {
                    LogUtil.LogI("OAT", "showToastPoints= Activity available");
                    LayoutInflater inflater = pContext.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.bz_toast_point_gift, (ViewGroup) pContext.findViewById(R.id.rootContainer));
                    RelativeLayout layoutRootAnimation = (RelativeLayout) layout.findViewById(R.idPoints.layoutRootAnimation);

                    ImageView pImgCash1 = (ImageView) layout.findViewById(R.idPoints.imgCash1);
                    ImageView pImgCash2 = (ImageView) layout.findViewById(R.idPoints.imgCash2);
                    ImageView pImgCash3 = (ImageView) layout.findViewById(R.idPoints.imgCash3);
                    ImageView pImgCash4 = (ImageView) layout.findViewById(R.idPoints.imgCash4);
                    ImageView pImgComma1 = (ImageView) layout.findViewById(R.idPoints.imgComma1);
                    ImageView imgPoint = (ImageView) layout.findViewById(R.idPoints.imgPoint);
                    ImageView tvPoint = (ImageView) layout.findViewById(R.idPoints.tvPoint);
                    ImageView imgRadius = (ImageView) layout.findViewById(R.idPoints.imgRadius);

                    // The radius image runs its own loaded animation, independent of the fade on
                    // the digit container.
                    Animation myRotation = AnimationUtils.loadAnimation(pContext, R.anim.bz_radius_points);
                    imgRadius.startAnimation(myRotation);

                    // Only counts above 1 use the plural label, so 0 and 1 both get the singular
                    // one.
                    if (points > 1)
                        imgPoint.setImageResource(R.drawable.bz_tv_points);
                    else
                        imgPoint.setImageResource(R.drawable.bz_tv_point);

                    // Matching lowercases the source first, so "Like" or "LIKE" also match. Any
                    // other source, such as "share", hides the label with GONE so it takes no
                    // space.
                    if (strFrom.toLowerCase().equals("comment")) {
                        tvPoint.setVisibility(View.VISIBLE);
                        tvPoint.setImageResource(R.drawable.bz_tv_comment);
                    } else if (strFrom.toLowerCase().equals("like")) {
                        tvPoint.setVisibility(View.VISIBLE);
                        tvPoint.setImageResource(R.drawable.bz_tv_like);
                    } else if (strFrom.toLowerCase().equals("weeklytopup")) {
                        tvPoint.setVisibility(View.VISIBLE);
                        tvPoint.setImageResource(R.drawable.bz_tv_weekly_top);
                    } else {
                        tvPoint.setVisibility(View.GONE);
                    }

                    // The fade sequence gives this toast the gift digit backgrounds and collapsed
                    // empty slots.
                    PlayPointAnimationFade(points, layoutRootAnimation, pImgCash1, pImgCash2, pImgCash3, pImgCash4, pImgComma1);

                    Toast toast = new Toast(pContext);
                    // Centred, where the other two toasts span the top edge.
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                } else {
                    LogUtil.LogW("OAT", "showToastPoints= Activity incorrect");
                }
            }
        });
    }
}
