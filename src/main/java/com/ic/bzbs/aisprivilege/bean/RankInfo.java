/*
 * Holds one display item with an image, text and two link targets, each copied by
 * JsonUtil.getString from the key of the same name; only a JSON constructor exists.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class RankInfo implements Serializable {
	public String image_url;
	public String text;
	public String internal_link;
	public String external_link;
	
	public RankInfo(JSONObject json)
	{
		image_url = JsonUtil.getString(json, "image_url");
		text = JsonUtil.getString(json, "text");
		internal_link = JsonUtil.getString(json, "internal_link");
		external_link = JsonUtil.getString(json, "external_link");
	}
}
