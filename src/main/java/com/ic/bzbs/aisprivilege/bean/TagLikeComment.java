/*
 * Groups a like icon, its progress bar and layout with the QueryStreamComment they act on.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ic.buzzebeeslib.bean.QueryStreamComment;

public class TagLikeComment {
	public ImageView imgLike;
	public ProgressBar pbImgLike;
	public RelativeLayout layoutLike;
	public QueryStreamComment comment;
}
