/*
 * Builds a category tree from a JSON object: it reads the scalar fields, then turns each element
 * of "subitems" into a child category of the same type, recursively. The JSON constructor never
 * sets the date, detail, active or selection fields, so they keep Java defaults until a caller
 * assigns them.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignCategory
	implements Serializable, Cloneable
{
	public String ID;
	public String Name;
	public int Count;
	public String Mode;
	public String Cat;
	
	public String CreateDate;
	public String ModifyDate;
	public String Detail;
	public boolean Active;
	
	public boolean IsSelected;
	
	/**
	 * Starts empty, so a category whose JSON has no "subitems" still has a usable, non-null list.
	 */
	public ArrayList<CampaignCategory> subitems = new ArrayList<CampaignCategory>();
	
	public CampaignCategory()
	{
	}

	public CampaignCategory(JSONObject jsonCatItem)
	{
		this.ID  		= JsonUtil.getString(jsonCatItem, "id");
		this.Name 		= JsonUtil.getString(jsonCatItem, "name");
		this.Count 		= JsonUtil.getInt(jsonCatItem, "count");
		this.Mode 		= JsonUtil.getString(jsonCatItem, "mode");
		this.Cat	 	= JsonUtil.getString(jsonCatItem, "cat");
		try 
		{
			JSONArray jsonArraySub = jsonCatItem.getJSONArray("subitems");
			this.subitems = new ArrayList<CampaignCategory>();
			for (int i = 0; i < jsonArraySub.length(); ++i) 
			{
				JSONObject jsonSub = jsonArraySub.getJSONObject(i);
				this.subitems.add(new CampaignCategory(jsonSub));
			}
		} catch (JSONException eJSONException)
		{
			// org.json throws when "subitems" is absent or is not an array; the category keeps its
			// scalar fields and any children added before the failure.
			LogUtil.LogI("MyLog","(JSONException|CampaignCategoty):" + eJSONException.getMessage());
		}
	}

	/**
	 * Object.clone copies shallowly, so the clone and the original share one subitems list.
	 */
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
	
}
