/*
 * Groups an invite row's layouts, text view and two image views with the RankMerge row they belong
 * to, so a single object can carry them all.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TagInvite {
	public RelativeLayout layoutInvite;
	public TextView tvInvite;
	public RelativeLayout layoutInviteCenter;
	public ImageView imgBtnInviteLeft;
	public ImageView imgBtnInviteRight;
	public RankMerge rank;
}
