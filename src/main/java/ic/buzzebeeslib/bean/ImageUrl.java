/*
 * Holds an agency id, file name and image URL, read from the matching JSON keys.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class ImageUrl implements Serializable, Cloneable {

    public String agencyId;
    public String fileName;
    public String imageUrl;

    public ImageUrl () {}

    /**
     * A shallow copy, which is fully separate because every field is a String.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public ImageUrl(JSONObject objJson) {
        this.agencyId = JsonUtil.getString(objJson, "agencyId");
        this.fileName = JsonUtil.getString(objJson, "fileName");
        this.imageUrl = JsonUtil.getString(objJson, "imageUrl");
    }
}
