/*
 * Holds one campaign type entry read from JSON through JsonUtil, with empty and zero defaults for
 * the no-argument constructor.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CampaignType implements Serializable, Cloneable {
	public String id = "";
	public String mode = "";
	public String name = "";
	public int count = 0;

	public CampaignType() {

	}

	public CampaignType(JSONObject jsonDetail) {
		id = JsonUtil.getString(jsonDetail, "id");
		mode = JsonUtil.getString(jsonDetail, "mode");
		name = JsonUtil.getString(jsonDetail, "name");
		count = JsonUtil.getInt(jsonDetail, "count");
	}

	/**
	 * A shallow copy is enough, since every field is a String or an int.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
