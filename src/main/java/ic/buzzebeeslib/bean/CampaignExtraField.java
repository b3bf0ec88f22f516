/*
 * Reads an incorrect-answer limit and a list of survey pages from JSON, building each page with
 * CampaignExtraSurveyPage. The limit is kept here as the raw string, whereas CampaignExtraSurvey
 * reads the same key as an int.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignExtraField 
	implements Serializable, Cloneable
{
	public String Incorrect_limit;
	/**
	 * Initialized so that both the no-arg constructor and JSON without "pages" leave an empty
	 * list, never null.
	 */
	public ArrayList<CampaignExtraSurveyPage> ArrayCampaignExtraPages = new ArrayList<CampaignExtraSurveyPage>();
	
	public CampaignExtraField()
	{
	}
	
	public CampaignExtraField(JSONObject jsonCampaignField)
	{
		Incorrect_limit = ic.buzzebeeslib.util.JsonUtil.getString(jsonCampaignField, "incorrect_limit");
		
		try 
		{
			JSONArray jsonArrayPages = jsonCampaignField.getJSONArray("pages");
			ArrayCampaignExtraPages = new ArrayList<CampaignExtraSurveyPage>();
			for (int j = 0; j < jsonArrayPages.length(); ++j) 
			{
				JSONObject jsonPageItem = jsonArrayPages.getJSONObject(j);
				ArrayCampaignExtraPages.add(new CampaignExtraSurveyPage(jsonPageItem));
			}

		} catch (JSONException eJSONException) 
		{
			// A bad element stops the parsing but keeps the pages added before it.
			LogUtil.LogI("MyLog","(JSONException):" + eJSONException.getMessage());
		}
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
	
}
