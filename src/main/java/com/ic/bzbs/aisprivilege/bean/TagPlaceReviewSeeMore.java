/*
 * Groups a PlaceReview with the status text and see-more layout shown for it; the three-argument
 * constructor fills all three fields, and the empty one leaves them null.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class TagPlaceReviewSeeMore {
	public RelativeLayout layoutSeeMore;
	public TextView tvStatus;
	
	public PlaceReview placeReview;
	
	public TagPlaceReviewSeeMore()
	{
		
	}
	
	public TagPlaceReviewSeeMore(PlaceReview placeReview_param, TextView tvStatus_param, RelativeLayout layoutSeeMore_param)
	{
		placeReview = placeReview_param;
		tvStatus = tvStatus_param;
		layoutSeeMore = layoutSeeMore_param;
	}
}
