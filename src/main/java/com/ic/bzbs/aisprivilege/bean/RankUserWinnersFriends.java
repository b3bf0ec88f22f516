/*
 * Holds one prize-winner record read from JSON. The top-level keys are copied first, then Name and
 * UserId are overwritten from the nested User object when one is present, so the nested values
 * win.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RankUserWinnersFriends implements Serializable {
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
	
	public RankUserWinnersFriends()
	{
		
	}
	
	public RankUserWinnersFriends(JSONObject json)
	{
		CampaignID = JsonUtil.getString(json, "CampaignID");
		CreateBy = JsonUtil.getString(json, "CreateBy");
		CreateDate = JsonUtil.getString(json, "CreateDate");
		ID = JsonUtil.getString(json, "ID");
		ModifyBy = JsonUtil.getString(json, "ModifyBy");
		ModifyDate = JsonUtil.getString(json, "ModifyDate");
		Name = JsonUtil.getString(json, "Name");
		Reward = JsonUtil.getString(json, "Reward");
		Type = JsonUtil.getString(json, "Type");
		WinningDate = JsonUtil.getString(json, "WinningDate");
		UserId = JsonUtil.getString(json, "UserId");
		
		// getJSONObject throws JSONException when User is missing or not an object; the catch
		// prints the trace, and the top-level Name and UserId read above remain.
		try {
			JSONObject json_sub = json.getJSONObject("User");
			// Both fields are overwritten unconditionally, so a User object without Name or UserId
			// replaces the top-level value with whatever JsonUtil.getString returns for a missing
			// key.
			Name = JsonUtil.getString(json_sub, "Name");
			UserId = JsonUtil.getString(json_sub, "UserId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
