/*
 * One media file of an ad, copied from five JSON string keys; CampaignExtraAd compares Quality
 * with "hd" to choose a video file.
 */
package ic.buzzebeeslib.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class CampaignExtraAdItem
	implements Serializable, Cloneable
{
	public String Src;
	public String Caption;
	public String Content_type;
	public String Quality;
	public String Size;
	
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
	
	/**
	 * Leaves every field null for callers that fill the item themselves.
	 */
	public CampaignExtraAdItem()
	{
	}
	
	public CampaignExtraAdItem(JSONObject jsonObject)
	{
		this.Src 		 = ic.buzzebeeslib.util.JsonUtil.getString(jsonObject, "src");
		this.Caption 	 = ic.buzzebeeslib.util.JsonUtil.getString(jsonObject, "caption");
		this.Content_type 	 = ic.buzzebeeslib.util.JsonUtil.getString(jsonObject, "content_type");
		this.Size 		 = ic.buzzebeeslib.util.JsonUtil.getString(jsonObject, "size");
		this.Quality 		 = ic.buzzebeeslib.util.JsonUtil.getString(jsonObject, "quality");
	}
}
