/*
 * Groups a MarketReview with the status text and see-more layout shown for it; the three-argument
 * constructor fills all fields, and the empty one leaves them null.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class TagMarketReviewSeeMore {
	public RelativeLayout layoutSeeMore;
	public TextView tvStatus;
	
	public MarketReview marketReview;
	
	public TagMarketReviewSeeMore()
	{
		
	}
	
	public TagMarketReviewSeeMore(MarketReview marketReview_param, TextView tvStatus_param, RelativeLayout layoutSeeMore_param)
	{
		marketReview = marketReview_param;
		tvStatus = tvStatus_param;
		layoutSeeMore = layoutSeeMore_param;
	}
}
