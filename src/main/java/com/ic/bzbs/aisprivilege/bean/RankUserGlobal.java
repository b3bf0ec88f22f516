/*
 * Holds one user's row in the global ranking, with the same fields as RankUserFriend minus
 * IsBuzzeBeeFriends; the JSON constructor copies each one from the key of the same name through
 * JsonUtil.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class RankUserGlobal implements Serializable {
	public String Timestamp;
	public String PartitionKey;
	public String RowKey;
	public long Rank;
	public long Score;
	public String UserId;
	public String Name;
	
	/**
	 * Leaves the Strings null and Rank and Score at 0.
	 */
	public RankUserGlobal()
	{
	}
	
	public RankUserGlobal(JSONObject json)
	{	
		 Timestamp = JsonUtil.getString(json, "Timestamp");
		 PartitionKey = JsonUtil.getString(json, "PartitionKey");
		 RowKey = JsonUtil.getString(json, "RowKey");
		 UserId = JsonUtil.getString(json, "UserId");
		 Rank = JsonUtil.getLong(json, "Rank");
		 Score = JsonUtil.getLong(json, "Score");
		 Name = JsonUtil.getString(json, "Name");
	}
}
