/*
 * Holds a named sticker set and its list of Sticker objects parsed from the "Stickers" JSON array.
 * Failures in the array part are logged, and the set's own fields stay as parsed.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerSet implements Serializable, Cloneable {
    public String Name = "";
    public String PictureUrl = "";
    public String PartitionKey = "";
    public String RowKey = "";
    public ArrayList<Sticker> stickers = new ArrayList<>();
    public long Timestamp;

    public StickerSet() {
    }

    public StickerSet(String Name, String PictureUrl) {
        this.Name = Name;
        this.PictureUrl = PictureUrl;
    }

    /**
     * Reads the set's scalar fields before touching the array, so they are kept even if the
     * "Stickers" part fails.
     */
    public StickerSet(JSONObject json) {
        this.Name = JsonUtil.getString(json, "Name");
        this.PictureUrl = JsonUtil.getString(json, "PictureUrl");
        this.Timestamp = JsonUtil.getLong(json, "Timestamp");
        this.PartitionKey = JsonUtil.getString(json, "PartitionKey");
        this.RowKey = JsonUtil.getString(json, "RowKey");

        try {

            // Starts from a fresh empty list, so on any failure the set holds only the stickers
            // parsed before the error.
            stickers = new ArrayList<>();

            JSONArray jsonStickers;
            // A missing or non-array "Stickers" key throws here and leaves the list empty.
            jsonStickers = json.getJSONArray("Stickers");

            // If element i is not an object, getJSONObject throws and the loop stops. For example,
            // a bad third element leaves two stickers in the list.
            for (int i = 0; i < jsonStickers.length(); i++) {
                JSONObject json_sticker = jsonStickers.getJSONObject(i);
                Sticker sticker = new Sticker(json_sticker);
                stickers.add(sticker);
            }

        } catch (JSONException e) {
            LogUtil.LogI("MyLog", "(StickerSet|JSONException):" + e.getMessage());
        }

    }

    /**
     * Object.clone is shallow, so the clone shares the same stickers list with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
