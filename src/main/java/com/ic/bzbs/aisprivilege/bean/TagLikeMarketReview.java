/*
 * Groups the like controls and like-count text for one MarketReview with a retry_count that starts
 * at 0 and is changed only by other code.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TagLikeMarketReview {
	public ImageView imgLike;
	public ProgressBar pbImgLike;
	public TextView tvLike;
	public RelativeLayout layoutLike;
	public MarketReview marketReview;
	public int retry_count;

	public TagLikeMarketReview()
	{
		retry_count = 0;
	}
}
