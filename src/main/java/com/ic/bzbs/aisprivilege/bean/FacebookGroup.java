/*
 * Holds one group read from a JSON object, or an empty one that callers fill field by field. The
 * JSON "id" value is stored in UserId.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class FacebookGroup implements Serializable {

	public FacebookGroup(JSONObject json_group) {
		this.Name = JsonUtil.getString(json_group, "name");
		this.UserId = JsonUtil.getString(json_group, "id");
		this.pic_square = JsonUtil.getString(json_group, "pic_square");
	}

	public FacebookGroup() {

	}

	public String Name;
	public String UserId;
	public String pic_square;
}
