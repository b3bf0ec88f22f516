/*
 * Holds one sticker's text, name, key, picture URL, partition key and timestamp, either built from
 * text and picture or parsed from JSON. Its String fields start as empty strings rather than null.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Sticker implements Serializable, Cloneable {
    public String Text = "";
    public String Name = "";
    public String StickerKey = "";
    public String PictureUrl = "";
    public String PartitionKey = "";
    public long Timestamp;

    public Sticker() {

    }

    /**
     * Sets only the text and picture URL. Name, StickerKey and PartitionKey stay empty and
     * Timestamp stays 0.
     */
    public Sticker(String Text, String PictureUrl) {
        this.Text = Text;
        this.PictureUrl = PictureUrl;
    }

    /**
     * Overwrites the empty defaults with whatever JsonUtil returns for each key.
     */
    public Sticker(JSONObject json) {
        this.Text = JsonUtil.getString(json, "Text");
        this.Name = JsonUtil.getString(json, "Name");
        this.StickerKey = JsonUtil.getString(json, "StickerKey");
        this.PictureUrl = JsonUtil.getString(json, "PictureUrl");
        this.Timestamp = JsonUtil.getLong(json, "Timestamp");
        this.PartitionKey = JsonUtil.getString(json, "PartitionKey");
    }

    /**
     * Makes a shallow field copy, which needs no deep copying because the fields are Strings and a
     * long.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
