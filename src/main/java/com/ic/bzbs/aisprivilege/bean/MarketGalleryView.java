/*
 * Holds one gallery image record read from JSON and derives size-specific image URLs from
 * FullImageUrl by string substitution. Each size getter returns an empty string when FullImageUrl
 * is empty.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class MarketGalleryView implements Serializable {

	public MarketGalleryView() {

	}
	
	public MarketGalleryView(JSONObject json_market_gallery) {
		this.ID = JsonUtil.getString(json_market_gallery, "ID");
		this.CampaignID = JsonUtil.getString(json_market_gallery, "CampaignID");
		this.Caption = JsonUtil.getString(json_market_gallery, "Caption");
		this.ImageUrl = JsonUtil.getString(json_market_gallery, "ImageUrl");
		this.FullImageUrl = JsonUtil.getString(json_market_gallery, "FullImageUrl");
	}

	public String ID;
	public String CampaignID;
	public String Caption;
	public String ImageUrl;
	/**
	 * The empty default applies only to the no-argument constructor; the JSON constructor replaces
	 * it with whatever JsonUtil returns.
	 */
	public String FullImageUrl = "";

	/*
	 * The size variants insert a suffix in front of the "?" of FullImageUrl.
	 */

	/**
	 *
	 * @return		FullImageUrl with "-thumbnail" before the query string
	 */
	public String FullImageUrlThumb() {

		// String.replace swaps every "?" in the URL, so "a/b.jpg?v=1" becomes
		// "a/b.jpg-thumbnail?v=1", and a URL with no "?" comes back unchanged.
		return (!this.FullImageUrl.equals("")) ? this.FullImageUrl.replace("?", "-thumbnail?") : "";

	}

	/**
	 *
	 * @return		FullImageUrl with "-small" before the query string
	 */
	public String FullImageUrlSmall() {

		return (!this.FullImageUrl.equals("")) ? this.FullImageUrl.replace("?", "-small?") : "";

	}

	/**
	 *
	 * @return		FullImageUrl unchanged
	 */
	public String FullImageUrlMiddle() {

		return (!this.FullImageUrl.equals("")) ? this.FullImageUrl : "";

	}

	/**
	 *
	 * @return		FullImageUrl with "-large" before the query string
	 */
	public String FullImageUrlLarge() {

		return (!this.FullImageUrl.equals("")) ? this.FullImageUrl.replace("?", "-large?") : "";

	}

}
