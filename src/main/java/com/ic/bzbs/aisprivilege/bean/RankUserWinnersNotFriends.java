/*
 * Holds one prize-winner record from JSON with the same fields and parsing as
 * RankUserWinnersFriends. Top-level values are read first; Name and UserId are then replaced by
 * the values in the nested User object.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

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
	
	public RankUserWinnersNotFriends()
	{
		
	}
	
	public RankUserWinnersNotFriends(JSONObject json)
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
		
		// If User is absent or not a JSON object, getJSONObject throws; the trace is printed and
		// the object keeps the top-level Name and UserId.
		try {
			JSONObject json_sub = json.getJSONObject("User");
			// When User exists, these assignments happen whether or not its own keys are present,
			// so they take precedence over the values from the top level.
			Name = JsonUtil.getString(json_sub, "Name");
			UserId = JsonUtil.getString(json_sub, "UserId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
