/*
 * Plain holder of public references to a dashboard's item layout, loading image and
 * pull-to-refresh list.
 */
package com.ic.bzbs.aisprivilege.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;

import ic.buzzebeeslib.control.PullToRefreshListView;

public class DashboardNewHolder
{
	public LinearLayout     layoutDashboardItem;
	public ImageView        imgLoading;
	public PullToRefreshListView listDashboard;
}
