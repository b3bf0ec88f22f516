/*
 * Groups a campaign review with its like views, progress bar and a retry counter that starts at
 * zero.
 */
package ic.buzzebeeslib.bean;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TagLikeCampaignReview {

    public CampaignReview campaignReview;
    public ImageView imgLike;
    public TextView tvLike;
    public RelativeLayout layoutLike;
    public ProgressBar pbImgLike;
    public int retry_count = 0;

}
