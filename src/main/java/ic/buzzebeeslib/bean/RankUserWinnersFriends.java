/*
 * Holds one campaign winner record parsed from JSON, with the winner's name and id taken from a
 * nested "User" object when one is present. It supports cloning, and the no-argument constructor
 * leaves all fields null.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RankUserWinnersFriends implements Serializable, Cloneable {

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


    public RankUserWinnersFriends() {

    }

    /**
     * Makes a shallow copy, and since every field is a String the copy shares the same string
     * values.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Reads the flat keys first, then lets the nested "User" object override Name and UserId, so
     * the nested values win when both are present.
     */
    public RankUserWinnersFriends(JSONObject jsonObject) {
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
        // If "User" is missing or is not an object, getJSONObject throws JSONException; the trace
        // is printed and the top-level Name and UserId are kept.
        try {
            JSONObject jo = jsonObject.getJSONObject("User");
            this.Name = JsonUtil.getString(jo, "Name");
            this.UserId = JsonUtil.getString(jo, "UserId");
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
