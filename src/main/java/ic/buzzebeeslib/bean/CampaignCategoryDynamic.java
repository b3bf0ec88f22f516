/*
 * A flat category record, filled from JSON or given only a name; unlike CampaignCategory it reads
 * "cat" as an int and has no child list.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CampaignCategoryDynamic
	implements Serializable
{
	public String id;
	public String mode;
	public String name;
	public int count;
	public int cat;
	
	public CampaignCategoryDynamic(String name)
	{
		// Blanks are set first so id and mode are empty strings rather than null when only a name
		// is supplied.
		this.id = "";
		this.mode = "";
		this.name = "";
		this.count = 0;
		this.cat = 0;
		this.name = name;
	}
	
	public CampaignCategoryDynamic(JSONObject jsonObject)
	{
		this.id 		= JsonUtil.getString(jsonObject, "id");
		this.mode 		= JsonUtil.getString(jsonObject, "mode");
		this.name 		= JsonUtil.getString(jsonObject, "name");
		this.count 		= JsonUtil.getInt(jsonObject, "count");
		this.cat 		= JsonUtil.getInt(jsonObject, "cat");
	}
}
