/*
 * Carries a comment notification as five strings, each copied through JsonUtil.getString from the
 * key of the same name; the no-argument constructor leaves all of them null.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CommentNotification implements Serializable {
	public String PartitionKey;
	public String BuzzKey;
	public String Type;
	public String UserId;
	public String Message;

	public CommentNotification() {

	}

	public CommentNotification(JSONObject jsonDetail) {
		PartitionKey = JsonUtil.getString(jsonDetail, "PartitionKey");
		BuzzKey = JsonUtil.getString(jsonDetail, "BuzzKey");
		Type = JsonUtil.getString(jsonDetail, "Type");
		UserId = JsonUtil.getString(jsonDetail, "UserId");
		Message = JsonUtil.getString(jsonDetail, "Message");

	}

}
