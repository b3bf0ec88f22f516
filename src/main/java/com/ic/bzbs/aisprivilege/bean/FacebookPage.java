/*
 * Holds a page's name and id read from a JSON object, storing "id" in UserId, or starts empty
 * through the no-argument constructor.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class FacebookPage implements Serializable {

	public FacebookPage(JSONObject json_page) {
		this.Name = JsonUtil.getString(json_page, "name");
		this.UserId = JsonUtil.getString(json_page, "id");
	}

	public FacebookPage() {

	}

	public String Name;
	public String UserId;
}
