/*
 * Groups the like views of one stream item with its QueryStream and a retry counter, so that code
 * can reach them from one object.
 */
package ic.buzzebeeslib.bean;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class TagLike {
    public LinearLayout layoutLike;
    public ProgressBar pbImgLike;
    public ProgressBar pbImgLike2;
    
    public ImageView imgLike;
    public TextView tvLike;

    public ImageView iconToolLike;
    public TextView tvToolLikeNumber;
    public TextView tvToolLike;
    
    public QueryStream queryStream;

    /**
     * Starts at zero for each new holder.
     */
    public int retry_count = 0;
}
