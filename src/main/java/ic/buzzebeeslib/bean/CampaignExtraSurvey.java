/*
 * Parses a survey: an int "incorrect_limit" and the "pages" array, each element turned into a
 * CampaignExtraSurveyPage in order. If "pages" is missing, or an element is not an object,
 * org.json throws, the error is logged, and the list keeps the pages read so far (none if the key
 * is missing).
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignExtraSurvey
	implements Serializable, Cloneable
{
	public ArrayList<CampaignExtraSurveyPage> ArrayCampaignExtraSurveyPages = new ArrayList<CampaignExtraSurveyPage>();
	
	public int Incorrect_limit;
	
	public CampaignExtraSurvey(JSONObject jsonCampaignSurvery)
	{
		Incorrect_limit = ic.buzzebeeslib.util.JsonUtil.getInt(jsonCampaignSurvery, "incorrect_limit");
		
		try 
		{
			JSONArray jsonArrayPages = jsonCampaignSurvery.getJSONArray("pages");			
			ArrayCampaignExtraSurveyPages = new ArrayList<CampaignExtraSurveyPage>();
			for (int o = 0; o < jsonArrayPages.length(); ++o) 
			{
				JSONObject jsonPageItem = jsonArrayPages.getJSONObject(o);
				ArrayCampaignExtraSurveyPages.add(new CampaignExtraSurveyPage(jsonPageItem));
			}
			
		} catch (JSONException eJSONException) 
		{
			LogUtil.LogI("MyLog","(JSONException|CampaignExtraSurvey):" + eJSONException.getMessage());
		}
	}

	/**
	 * Shallow copy: the clone and the original share one page list, so a user_answer set on a page
	 * shows through both.
	 */
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
	
}
