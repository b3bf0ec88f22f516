/*
 * Holds one user's entry in the global ranking, filled from a JSON object through JsonUtil
 * lookups. The no-argument constructor leaves every field at its default.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class RankUserGlobal implements Serializable {

    public String Timestamp;
    public String PartitionKey;
    public String RowKey;
    public String UserId;
    public long Rank;
    public long Score;
    public String Name;

    public RankUserGlobal() {
    }

    /**
     * Reads each field from the JSON key of the same name, and stores JsonUtil's result unchanged.
     */
    public RankUserGlobal(JSONObject jsonObject) {
        this.Timestamp = JsonUtil.getString(jsonObject, "Timestamp");
        this.PartitionKey = JsonUtil.getString(jsonObject, "PartitionKey");
        this.RowKey = JsonUtil.getString(jsonObject, "RowKey");
        this.UserId = JsonUtil.getString(jsonObject, "UserId");
        this.Rank = JsonUtil.getLong(jsonObject, "Rank");
        this.Score = JsonUtil.getLong(jsonObject, "Score");

        this.Name = JsonUtil.getString(jsonObject, "Name");

    }
}
