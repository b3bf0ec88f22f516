/*
 * Plain field holder for the views of a Facebook wall screen: profile image, name and cover, post
 * and page buttons, a filter bar, a blocking layout and a pull-to-refresh stream list with its
 * progress bar. It has no methods, so its fields stay null until the code that creates it assigns
 * them.
 */
package ic.buzzebeeslib.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ic.buzzebeeslib.control.PullToRefreshListView;

public class FacebookHolder {
	
	public  RelativeLayout layoutFacebook;
	public  ImageView 		imgDashboard;
	public  RelativeLayout layoutButtonDashboard;
	public  RelativeLayout layoutTabFBRoot;
	public  LinearLayout   btnPostFB;
	public  LinearLayout   btnPageFB;
	public  Button 		 btRefresh;
	public  ImageView	imgMember;
	public  TextView	tvName;
	public  ImageView	imgMemberCover;
	public  RelativeLayout layoutButtonPost;
	public  TextView	tvPost;
	public  RelativeLayout layoutBadgeAlert;
	public  RelativeLayout layoutPoints;

	public  RelativeLayout layoutFilterButton;
	public  RelativeLayout layoutFilter;
	public  TextView		tvFilter;
	public RelativeLayout		layoutBlockPage;

	public PullToRefreshListView listStream;
	public ProgressBar				pbLoadingWall;
}
