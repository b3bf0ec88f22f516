/*
 * Holds one user's entry in the friends ranking, filled field by field from a JSON object through
 * JsonUtil lookups. The no-argument constructor leaves every field at its Java default.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class RankUserFriend implements Serializable {

    public String Timestamp;
    public String PartitionKey;
    public String RowKey;
    public String UserId;
    public long Rank;
    public long Score;
    public String Name;
    public boolean IsBuzzeBeeFriends;

    public RankUserFriend() {
    }

    /**
     * Each field is read from the JSON key of the same name, and whatever JsonUtil returns for
     * that key is stored as is.
     */
    public RankUserFriend(JSONObject jsonObject) {
        this.Timestamp = JsonUtil.getString(jsonObject, "Timestamp");
        this.PartitionKey = JsonUtil.getString(jsonObject, "PartitionKey");
        this.RowKey = JsonUtil.getString(jsonObject, "RowKey");
        this.UserId = JsonUtil.getString(jsonObject, "UserId");
        this.Rank = JsonUtil.getLong(jsonObject, "Rank");
        this.Score = JsonUtil.getLong(jsonObject, "Score");

        this.Name = JsonUtil.getString(jsonObject, "Name");

        // This flag is the only field not also present in RankUserGlobal.
        this.IsBuzzeBeeFriends = JsonUtil.getBoolean(jsonObject, "IsBuzzeBeeFriends");

    }
}
