/*
 * Holds one campaign winner record parsed from JSON, with the same keys and override rule as
 * RankUserWinnersFriends but without cloning. The no-argument constructor leaves all fields null.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RankUserWinnersNotFriends implements Serializable {
    public String CampaignID;
    public String CreateBy;
    public String CreateDate;
    public String ID;
    public String ModifyBy;
    public String ModifyDate;
    public String Name;
    public String Reward;
    public String Type;
    public String WinningDate;

    public String UserId;

    public RankUserWinnersNotFriends() {

    }

    /**
     * Takes the top-level values first so that they remain as a fallback when the nested user
     * object cannot be read.
     */
    public RankUserWinnersNotFriends(JSONObject jsonObject) {
        this.CampaignID = JsonUtil.getString(jsonObject, "CampaignID");
        this.CreateBy = JsonUtil.getString(jsonObject, "CreateBy");
        this.CreateDate = JsonUtil.getString(jsonObject, "CreateDate");
        this.ID = JsonUtil.getString(jsonObject, "ID");
        this.ModifyBy = JsonUtil.getString(jsonObject, "ModifyBy");
        this.ModifyDate = JsonUtil.getString(jsonObject, "ModifyDate");
        this.Name = JsonUtil.getString(jsonObject, "Name");
        this.Reward = JsonUtil.getString(jsonObject, "Reward");
        this.Type = JsonUtil.getString(jsonObject, "Type");
        this.WinningDate = JsonUtil.getString(jsonObject, "WinningDate");
        this.UserId = JsonUtil.getString(jsonObject, "UserId");
        // Only a readable "User" object replaces Name and UserId. When it is absent, the
        // JSONException is printed and construction still completes normally.
        try {
            JSONObject jo = jsonObject.getJSONObject("User");
            this.Name = JsonUtil.getString(jo, "Name");
            this.UserId = JsonUtil.getString(jo, "UserId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
