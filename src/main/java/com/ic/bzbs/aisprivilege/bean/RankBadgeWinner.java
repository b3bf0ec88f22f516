/*
 * Holds one badge award, copied from a JSON object through JsonUtil: the badge, the user, the
 * level and when it was obtained. RankMerge can wrap it as one row of a ranking list.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class RankBadgeWinner implements Serializable {
	public String BadgeId;
	public String UserId;
	public String UserName;
	public long BadgeLevel;
	public long ObtainOn;
	
	public RankBadgeWinner()
	{
		
	}
	
	public RankBadgeWinner(JSONObject json)
	{	
		 BadgeId = JsonUtil.getString(json, "BadgeId");
		 UserId = JsonUtil.getString(json, "UserId");
		 UserName = JsonUtil.getString(json, "UserName");
		 BadgeLevel = JsonUtil.getLong(json, "BadgeLevel");
		 ObtainOn = JsonUtil.getLong(json, "ObtainOn");
	}
}
