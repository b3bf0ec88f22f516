/*
 * Links a comment query to the text view and layout of its see-more control.
 */
package ic.buzzebeeslib.bean;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class TagSeeMoreComment {
    public RelativeLayout layoutSeeMore;
    public TextView tvComment;
    
    public QueryStreamComment queryStreamComment;
    
    /**
     * Leaves all three references null until they are assigned.
     */
    public TagSeeMoreComment(){
	    
    }
    
    /**
     * Stores the three references as given, without any null checks.
     */
    public TagSeeMoreComment(QueryStreamComment queryStreamComment, TextView tvComment, RelativeLayout layoutSeeMore){
	    this.queryStreamComment = queryStreamComment;
	    this.tvComment = tvComment;
	    this.layoutSeeMore = layoutSeeMore;
    }
}
