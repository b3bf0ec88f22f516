/*
 * Splits a campaign JSON object into three optional parts, ad, survey and action, each parsed by
 * its own class. Each key is tried in its own block, so a missing or malformed part leaves only
 * that field null while the others still load; callers must null-check each part.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignExtra 
	implements Serializable, Cloneable
{
	public CampaignExtraAd campaignExtraAd = null;
	public CampaignExtraSurvey campaignExtraSurvey = null;
	public CampaignExtraAction campaignExtraAction = null;
	
	public CampaignExtra(JSONObject jsonCampaignItem)
	{
		// getJSONObject throws when "ad" is absent or is not an object, and control goes to the
		// catch below.
		try 
		{
			JSONObject jsonObjectAd = jsonCampaignItem.getJSONObject("ad");
			campaignExtraAd = new CampaignExtraAd(jsonObjectAd);
		} catch (JSONException eJSONException) 		
		{
			LogUtil.LogI("MyLog","(JSONException|CampaignExtra|ad):" + eJSONException.getMessage());
		}
		
		try 
		{
			JSONObject jsonObjectSurvey = jsonCampaignItem.getJSONObject("survey");
			campaignExtraSurvey = new CampaignExtraSurvey(jsonObjectSurvey);
		} catch (JSONException eJSONException) 		
		{
			LogUtil.LogI("MyLog","(JSONException|CampaignExtra|survey):" + eJSONException.getMessage());
		}
		
		try 
		{
			JSONObject jsonObjectAction = jsonCampaignItem.getJSONObject("action");
			campaignExtraAction = new CampaignExtraAction(jsonObjectAction);
		} catch (JSONException eJSONException) 		
		{
			LogUtil.LogI("MyLog","(JSONException|CampaignExtra|action):" + eJSONException.getMessage());
		}
	}

	/**
	 * Shallow copy: the clone shares the same ad, survey and action objects.
	 */
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
	
}
