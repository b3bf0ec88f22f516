package ic.buzzebeeslib.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The market welcome popup: pPages pages (the two welcome images) shown one at a time, each fading
 * in. Next turns to the following page and closes the popup after the last; Back, hidden on the
 * first page, turns to the page before.
 */
public class AnimationPopup {

	public static void playPopupMarketBzbs(final int pPages, Activity pActivity, final RelativeLayout pLayoutPopup,
			final ImageView pImgPage1, final ImageView pImgPage2, final LinearLayout pLayoutButton,
			final RelativeLayout pLayoutBack, final RelativeLayout pLayoutNext, ImageView pImgBack, ImageView pImgNext,
			TextView pTvBack, TextView pTvNext) {
		final int[] page = { 1 };
		final Runnable show = new Runnable() {
			public void run() {
				ImageView current = page[0] == 1 ? pImgPage1 : pImgPage2;
				pImgPage1.setVisibility(current == pImgPage1 ? View.VISIBLE : View.GONE);
				pImgPage2.setVisibility(current == pImgPage2 ? View.VISIBLE : View.GONE);
				pLayoutBack.setVisibility(page[0] > 1 ? View.VISIBLE : View.INVISIBLE);
				AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(500);
				current.startAnimation(fadeIn);
			}
		};
		pLayoutPopup.setVisibility(View.VISIBLE);
		pLayoutButton.setVisibility(View.VISIBLE);
		show.run();
		pLayoutNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (page[0] >= Math.min(pPages, 2)) {
					pLayoutPopup.setVisibility(View.GONE);
					pLayoutButton.setVisibility(View.GONE);
				} else {
					page[0]++;
					show.run();
				}
			}
		});
		pLayoutBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (page[0] > 1) {
					page[0]--;
					show.run();
				}
			}
		});
	}
}
