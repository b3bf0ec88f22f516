/*
 * Groups the views of one invite row with the RankMerge item it shows, so that code can reach both
 * from a single object.
 */
package ic.buzzebeeslib.bean;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TagInvite {
    public RelativeLayout layoutInvite;

    public TextView tvInvite;

    public ImageView imgBtnInviteLeft;
    public ImageView imgBtnInviteRight;
    
    public RelativeLayout layoutInviteCenter;

    public RankMerge rank;

}
