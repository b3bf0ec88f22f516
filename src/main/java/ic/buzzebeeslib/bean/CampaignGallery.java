/*
 * One gallery image of a campaign, read from JSON, with three helpers that build thumbnail, small
 * and large image URLs. Each helper derives the sized URL from FullImageUrl when that is
 * non-empty; otherwise it builds an API picture URL from ID.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CampaignGallery
	implements Serializable
{
	public String ID;
	public String CampaignID;
	public String Caption;
	public String ImageUrl;
	/**
	 * Empty by default, so a gallery built with the no-arg constructor takes the ID-based branch
	 * in each helper.
	 */
	public String FullImageUrl = "";
	
	public CampaignGallery()
	{
	}
	
	public CampaignGallery(JSONObject jsonGalleryItem)
	{
		this.ID  			= JsonUtil.getString(jsonGalleryItem, "ID");
		this.CampaignID  	= JsonUtil.getString(jsonGalleryItem, "CampaignID");
		this.Caption  		= JsonUtil.getString(jsonGalleryItem, "Caption");
		this.ImageUrl  		= JsonUtil.getString(jsonGalleryItem, "ImageUrl");
		this.FullImageUrl  	= JsonUtil.getString(jsonGalleryItem, "FullImageUrl");
	}
	
	public String FullImageUrlThumb()
	{
		if (!this.FullImageUrl.equals(""))
		{
			// String.replace changes every "?", e.g. "a.jpg?v=1" becomes "a.jpg-thumbnail?v=1"; a
			// URL with no "?" comes back unchanged.
			return this.FullImageUrl.replace("?", "-thumbnail" + "?");
		}
		else
		{
			// For ID "7" this gives the API base followed by
			// "api/campaign/7/picture?type=thumbnail".
			return LibConst.API_URL_BUZZEBEES + "api/campaign/" + this.ID + "/picture" + "?type=thumbnail";
		}
	}
	
	public String FullImageUrlSmall()
	{
		if (!this.FullImageUrl.equals(""))
		{
			return this.FullImageUrl.replace("?", "-small" + "?");
		}
		else
		{
			return LibConst.API_URL_BUZZEBEES + "api/campaign/" + this.ID + "/picture" + "?type=small";
		}
	}
	
	public String FullImageUrlLarge()
	{
		if (!this.FullImageUrl.equals(""))
		{
			return this.FullImageUrl.replace("?", "-large" + "?");
		}
		else
		{
			return LibConst.API_URL_BUZZEBEES + "api/campaign/" + this.ID + "/picture" + "?type=large";
		}
	}
}
