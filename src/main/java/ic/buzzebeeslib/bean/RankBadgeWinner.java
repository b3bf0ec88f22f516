/*
 * Holds one badge winner record; the JSON constructor copies five keys of the same names through
 * JsonUtil, reading level and obtain time as longs.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class RankBadgeWinner implements Serializable {
    public String BadgeId;
    public String UserId;
    public String UserName;
    public long BadgeLevel;
    public long ObtainOn;

    /**
     * Leaves all fields null or zero.
     */
    public RankBadgeWinner() {

    }

    public RankBadgeWinner(JSONObject jObject){
        this.BadgeId = JsonUtil.getString(jObject,"BadgeId");
        this.UserId = JsonUtil.getString(jObject,"UserId");
        this.UserName = JsonUtil.getString(jObject,"UserName");
        this.BadgeLevel = JsonUtil.getLong(jObject,"BadgeLevel");
        this.ObtainOn = JsonUtil.getLong(jObject,"ObtainOn");
    }
}
