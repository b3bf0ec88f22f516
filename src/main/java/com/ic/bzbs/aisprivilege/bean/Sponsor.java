/*
 * Holds one sponsor entry's image_url, text and link, copied by JsonUtil.getString from keys of
 * the same name; the empty constructor leaves all three null.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Sponsor implements Serializable {
	public String image_url;
	public String text;
	public String link;
	
	public Sponsor()
	{
		
	}
	
	public Sponsor(JSONObject json)
	{	
		image_url = JsonUtil.getString(json, "image_url");
		text = JsonUtil.getString(json, "text");
		link = JsonUtil.getString(json, "link");
	}
}
