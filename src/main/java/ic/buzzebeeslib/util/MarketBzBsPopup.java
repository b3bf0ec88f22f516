/*
 * Adds the market_bzbs_popup layout on top of an activity's content and plays its welcome
 * animation on request. The constructor inflates the layout into the activity's content view and
 * hides the container. show makes the container visible, then looks up the welcome panel's views
 * and hands them to AnimationPopup.playPopupMarketBzbs.
 */
package ic.buzzebeeslib.util;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ic.buzzebeeslib.R;

public class MarketBzBsPopup {

	private Activity mActivity;
	private Handler gHandler;
	private View mContainer;

	public MarketBzBsPopup(Activity activity) {
		this.mActivity = activity;

		ViewGroup container = (ViewGroup) activity
				.findViewById(android.R.id.content);
		// Passing the content view as root attaches the inflated layout to it, so the popup sits
		// above the activity's own views. inflate then returns that root, which is why mbContainer
		// is looked up inside it.
		View v = activity.getLayoutInflater().inflate(R.layout.market_bzbs_popup,
				container);

		init(v);
	}

	/**
	 * Sets default state.
	 */
	private void init(View v) {

		mContainer = v.findViewById(R.id.mbContainer);
		mContainer.setVisibility(View.GONE);

		gHandler = new Handler();
	}

	public void show() {
		mContainer.setVisibility(View.VISIBLE);
		playPopupMarketBzbs();
	}
	
	public void playPopupMarketBzbs() {
		// The views are found under mContainer on each call, so this works only after init has set
		// mContainer and can run repeatedly without stored references.
		RelativeLayout layoutPopupWelcome = (RelativeLayout) mContainer
				.findViewById(R.idPopupWelcome.layoutPopupWelcome);
		ImageView imagePopupWelcome1 = (ImageView) mContainer
				.findViewById(R.idPopupWelcome.imagePopupWelcome1);
		ImageView imagePopupWelcome2 = (ImageView) mContainer
				.findViewById(R.idPopupWelcome.imagePopupWelcome2);
		LinearLayout layoutButton = (LinearLayout) mContainer
				.findViewById(R.idPopupWelcome.layoutButton);
		RelativeLayout layoutBack = (RelativeLayout) mContainer
				.findViewById(R.idPopupWelcome.layoutBack);
		RelativeLayout layoutNext = (RelativeLayout) mContainer
				.findViewById(R.idPopupWelcome.layoutNext);
		ImageView imageBack = (ImageView) mContainer
				.findViewById(R.idPopupWelcome.imageBack);
		ImageView imageNext = (ImageView) mContainer
				.findViewById(R.idPopupWelcome.imageNext);
		TextView tvBack = (TextView) mContainer
				.findViewById(R.idPopupWelcome.tvBack);
		TextView tvNext = (TextView) mContainer
				.findViewById(R.idPopupWelcome.tvNext);

		// To Animation
		AnimationPopup.playPopupMarketBzbs(
				2, mActivity, layoutPopupWelcome,
				imagePopupWelcome1, imagePopupWelcome2, layoutButton, layoutBack,
				layoutNext, imageBack, imageNext, tvBack, tvNext);
	}
}
