/*
 * Parses one survey page: question text, type, expected answer and ordering as strings, plus a
 * list of plain field strings and a list of input definitions. The two arrays are read in separate
 * blocks, so a missing "fields" still lets "inputs" load. user_answer is never read from JSON; it
 * starts empty and is set later by whoever collects the answer.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignExtraSurveyPage
	implements Serializable, Cloneable
{
	/**
	 * The JSON constructor is the only constructor, and it replaces these initial values with
	 * whatever JsonUtil returns for each key.
	 */
	public String title = "";
	public String html_question = "";
	public String type = "";
	public String answer = "";
    public boolean force_correct_answer = false;
	public String order_by = "";
	/**
	 * Both lists are appended to, not replaced, so they grow from these empty instances.
	 */
	public ArrayList<String> fields = new ArrayList<String>();
	public ArrayList<CampaignExtraSurveyPageInput> inputs = new ArrayList<CampaignExtraSurveyPageInput>();

	// filled in with the user's answer
	public String user_answer = "";
 
	public CampaignExtraSurveyPage(JSONObject jsonPage)
	{
		this.title		 				= ic.buzzebeeslib.util.JsonUtil.getString(jsonPage, "title");
		this.html_question				= ic.buzzebeeslib.util.JsonUtil.getString(jsonPage, "html_question");
		this.type 		 				= ic.buzzebeeslib.util.JsonUtil.getString(jsonPage, "type");
		this.answer		  				= ic.buzzebeeslib.util.JsonUtil.getString(jsonPage, "answer");
		this.force_correct_answer		= ic.buzzebeeslib.util.JsonUtil.getBoolean(jsonPage, "force_correct_answer");
		this.order_by 		 			= ic.buzzebeeslib.util.JsonUtil.getString(jsonPage, "order_by");

		 // fields fixed
		try 
		{
			JSONArray jsonArrayFields = jsonPage.getJSONArray("fields");
			// Elements are added in array order; an element that cannot be read ends the loop and
			// keeps the earlier ones.
			for (int i = 0; i < jsonArrayFields.length(); ++i) 
			{
				String field = jsonArrayFields.getString(i);
				fields.add(field);
			}
		} catch (JSONException eJSONException) 
		{
			LogUtil.LogI("MyLog","(JSONException):" + eJSONException.getMessage());
		}
		 
		try 
		{	// user input choice multi fixed
			JSONArray jsonArrayInputItems = jsonPage.getJSONArray("inputs");
			for (int j = 0; j < jsonArrayInputItems.length(); ++j) 
			{
				JSONObject jsonInputItem = jsonArrayInputItems.getJSONObject(j);
				
				CampaignExtraSurveyPageInput campaignExtraSurveyPageInput = new CampaignExtraSurveyPageInput(jsonInputItem);
				 
				// Inputs keep their JSON order; each also carries its own "index" value, which
				// this position need not match.
				this.inputs.add(campaignExtraSurveyPageInput);
			}
		} catch (JSONException eJSONException) 
		{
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
