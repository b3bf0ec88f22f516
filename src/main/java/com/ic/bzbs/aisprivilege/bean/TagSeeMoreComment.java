/*
 * Groups a QueryStreamComment with its comment text view and see-more layout; the three-argument
 * constructor sets all three, while the empty one leaves them null for later assignment.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.widget.RelativeLayout;
import android.widget.TextView;

import ic.buzzebeeslib.bean.QueryStreamComment;

//see more comment
public class TagSeeMoreComment {
	public RelativeLayout layoutSeeMore;
	public TextView tvComment;
	
	public QueryStreamComment queryStreamComment;
	
	public TagSeeMoreComment()
	{
		
	}
	
	public TagSeeMoreComment(QueryStreamComment queryStreamCommentParam, TextView tvCommentParam, RelativeLayout layoutSeeMoreParam)
	{
		queryStreamComment = queryStreamCommentParam;
		tvComment = tvCommentParam;
		layoutSeeMore = layoutSeeMoreParam;
	}
}
