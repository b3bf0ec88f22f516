/*
 * Groups the like controls and like-count text for one PlaceReview with a retry_count that starts
 * at 0 and is changed only by other code.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TagLikePlaceReview {
	public ImageView imgLike;
	public ProgressBar pbImgLike;
	public TextView tvLike;
	public RelativeLayout layoutLike;
	public PlaceReview placeReview;
	public int retry_count;

	public TagLikePlaceReview()
	{
		retry_count = 0;
	}
}
