/*
 * Describes one dashboard tile read from JSON: its image, two text lines, target id, category,
 * url, menu, size and and_ns. It also yields sized image URLs. The three image_url_* methods
 * rewrite the URL only for campaign tiles; every other type gets image_url back as is.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class DashboardItem implements Serializable, Cloneable {

	public String image_url = "";
	public String type = "";
	public String line1 = "";
	public String line2 = "";

	public int id = 0;
	public String cat = "";
	public String url = "";
	public String menu = "";

	public String size = "";
	public String and_ns = "";

	public DashboardItem() {

	}

	public DashboardItem(JSONObject jsonItem) {

		image_url = JsonUtil.getString(jsonItem, "image_url");
		type = JsonUtil.getString(jsonItem, "type");
		line1 = JsonUtil.getString(jsonItem, "line1");
		line2 = JsonUtil.getString(jsonItem, "line2");

		id = JsonUtil.getInt(jsonItem, "id");
		cat = JsonUtil.getString(jsonItem, "cat");
		url = JsonUtil.getString(jsonItem, "url");
		menu = JsonUtil.getString(jsonItem, "menu");

		size = JsonUtil.getString(jsonItem, "size");
		and_ns = JsonUtil.getString(jsonItem, "and_ns");
	}

	public String image_url_thumb() {
		String image = "";
		// The type test ignores case, so "Campaign" also matches. The -thumbnail suffix goes
		// before each "?" in image_url, and a URL without "?" is returned unchanged.
		if (type.toLowerCase().equals("campaign")) {
			image = image_url.replace("?", "-thumbnail?");
		} else {
			image = image_url;
		}

		return image;
	}
	
	/**
	 * Same rule, with the -small suffix.
	 */
	public String image_url_small() {
		String image = "";
		if (type.toLowerCase().equals("campaign")) {
			image = image_url.replace("?", "-small?");
		} else {
			image = image_url;
		}

		return image;
	}

	public String image_url_large() {
		String image = "";
		if (type.toLowerCase().equals("campaign")) {
			image = image_url.replace("?", "-large?");
		} else {
			image = image_url;
		}

		return image;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
