/*
 * Holds one user's row in a friend ranking: table keys, rank, score, name and the
 * IsBuzzeBeeFriends flag, all read from JSON through JsonUtil.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class RankUserFriend implements Serializable {
	public String Timestamp;
	public String PartitionKey;
	public String RowKey;
	public long Rank;
	public long Score;
	public String UserId;
	public String Name;
	public boolean IsBuzzeBeeFriends;
	
	public RankUserFriend()
	{
		
	}
	
	public RankUserFriend(JSONObject json)
	{	
		Timestamp = JsonUtil.getString(json, "Timestamp");
		PartitionKey = JsonUtil.getString(json, "PartitionKey");
		RowKey = JsonUtil.getString(json, "RowKey");
		UserId = JsonUtil.getString(json, "UserId");
		// Rank and Score are read as longs through JsonUtil.getLong, while Timestamp stays a
		// String here.
		Rank = JsonUtil.getLong(json, "Rank");
		Score = JsonUtil.getLong(json, "Score");
		Name = JsonUtil.getString(json, "Name");
		// IsBuzzeBeeFriends is the one field RankUserGlobal lacks; it is read through
		// JsonUtil.getBoolean.
		IsBuzzeBeeFriends = JsonUtil.getBoolean(json, "IsBuzzeBeeFriends");
	}
}
