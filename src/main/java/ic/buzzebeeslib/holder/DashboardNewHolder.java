/*
 * Plain field holder for the views of a dashboard screen: login and points areas, nine cash images
 * with two comma images, header and notification parts, a pull-to-refresh list with its loading
 * indicators, and an unread-count label. It has no methods, so every field stays null until the
 * code that creates it assigns it.
 */
package ic.buzzebeeslib.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ic.buzzebeeslib.control.PullToRefreshListView;

public class DashboardNewHolder {

	public  RelativeLayout			layoutLogin;
	public  RelativeLayout			layoutMyPointRoot;
	public  LinearLayout			layoutPoint;
	public  TextView				tvLogin;
	public  TextView				tvMyPointNumber;
	public  TextView				tvMyPoint;
	public  RelativeLayout			layoutScoreAlert;
	public  RelativeLayout			layoutButtonMenu;
	public  RelativeLayout			layoutButtonNotification;
	public  LinearLayout			layoutDashboardItem;

	public  ImageView				imgCash1;
	public  ImageView				imgCash2;
	public  ImageView				imgCash3;
	public  ImageView				imgCash4;
	public  ImageView				imgCash5;
	public  ImageView				imgCash6;
	public  ImageView				imgCash7;
	public  ImageView				imgCash8;
	public  ImageView				imgCash9;
	public  ImageView				imgComma1;
	public  ImageView				imgComma2;

	public  ImageView				imgNotificationOn;
	public  ImageView				imgFilterCategory;

	public  RelativeLayout			layoutHeader;
	public  RelativeLayout			layoutNotification;
	public  TextView				tvPageHeader;
	/**
	 * List control from the library's own control package, not a stock Android widget.
	 */
	public  PullToRefreshListView 	listDashboard;
	public  ProgressBar				pbLoadingDashboard;
	public  ImageView				imgLoading;

	public  TextView				tvNotiUnread;

}
