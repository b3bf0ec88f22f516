/*
 * Holds one comment on a stream post, tied to its parent by the post ids passed to either
 * constructor. The JSON constructor fills only the core comment fields. Sender name and type,
 * privacy, picture and the show-all and trim text fields keep their defaults for other code to
 * set.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class QueryStreamComment implements Serializable {

    public String parent_post_id = "";
    public String parent_source_id = "";
    public String fromid = "";
    public String fromname = "";
    public String fromtype = "";
    public long time;
    public String text = "";
    public String id = "";
    public int likes = 0;
    public boolean user_likes = false;
    public String post_fbid = "";
    public boolean can_like;
    public boolean is_private;

    public boolean is_text_show_all = false;
    public String text_show_all = "";
    public String text_show_trim = "";

    public String picture_src = "";
    public int picture_width = 0;
    public int picture_height = 0;

    /**
     * Creates an empty comment bound to a parent post, leaving all comment fields at their
     * defaults.
     */
    public QueryStreamComment(String pPostID, String pPostSmallID) {
        parent_post_id = pPostID;
        parent_source_id = pPostSmallID;
    }
    public QueryStreamComment(JSONObject jObject, String pPostID, String pPostSmallID) {
        this.parent_post_id = pPostID;
        this.parent_source_id = pPostSmallID;

        this.fromid = JsonUtil.getString(jObject,"fromid");
        this.time = JsonUtil.getLong(jObject, "time");
        this.text = JsonUtil.getString(jObject,"text");
        this.id = JsonUtil.getString(jObject,"id");
        this.likes = JsonUtil.getInt(jObject,"likes");
        this.user_likes = JsonUtil.getBoolean(jObject, "user_likes");
        this.post_fbid = JsonUtil.getString(jObject,"post_fbid");
        // can_like is always true for parsed comments; it is not read from jObject.
        this.can_like = true;
    }

}
