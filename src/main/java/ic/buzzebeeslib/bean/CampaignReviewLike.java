/*
 * One like on a review, read from four JSON string keys, with a helper that builds the liker's
 * profile picture URL from UserId. Fields default to empty strings, so the no-arg constructor
 * leaves none null.
 */
package ic.buzzebeeslib.bean;

import android.content.Context;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LogUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CampaignReviewLike
	implements Serializable, Cloneable
{
	public String UserId 	= "";
	public String BuzzId 	= "";
	public String RowKey 			= "";
	public String Name 	= "";
	
	public CampaignReviewLike()
	{
	}
	
	public CampaignReviewLike(JSONObject jsonView2Item)
	{
		this.UserId  			= JsonUtil.getString(jsonView2Item, "UserId");
		this.BuzzId  		= JsonUtil.getString(jsonView2Item, "BuzzId");
		this.RowKey  			= JsonUtil.getString(jsonView2Item, "RowKey");
		this.Name  			= JsonUtil.getString(jsonView2Item, "Name");
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
	
	public String GetProfileImage(Context appContext)
	{
		// The URL is logged at info level before it is returned; unlike the CampaignReview version
		// it has no per-day path segment.
		LogUtil.LogI("PONG", LibConst.API_URL_BUZZEBEES + "api/profile/" + UserId + "/picture");
		return LibConst.API_URL_BUZZEBEES + "api/profile/" + UserId + "/picture";
	}
	
}
