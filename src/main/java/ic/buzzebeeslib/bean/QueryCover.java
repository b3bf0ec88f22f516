/*
 * Holds one cover photo record read from a JSON object, keeping every value, sizes and timestamps
 * included, as a String.
 */
package ic.buzzebeeslib.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryCover implements Serializable {
    public String pid;
    public String caption;
    public String src;
    public String src_small;
    public String src_big;
    public String src_big_width;
    public String src_big_height;
    public String created;
    public String modified;

    public QueryCover() {
    }

    /**
     * Reads the keys in order with JSONObject.getString. The first key that cannot be read throws
     * JSONException, which is swallowed, so that field and all later ones stay null.
     */
    public QueryCover(JSONObject jObject) {
        try {
            pid = jObject.getString("pid");
            caption = jObject.getString("caption");
            src = jObject.getString("src");
            src_small = jObject.getString("src_small");
            src_big = jObject.getString("src_big");
            src_big_width = jObject.getString("src_big_width");
            src_big_height = jObject.getString("src_big_height");
            created = jObject.getString("created");
            modified = jObject.getString("modified");
        } catch (JSONException e) {

        }
    }
}
