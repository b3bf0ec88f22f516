/*
 * A campaign type entry with id, mode, name and count read from JSON; the no-arg constructor sets
 * the three strings to empty and leaves count at 0.
 */
package ic.buzzebeeslib.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class CampaignType
	implements Serializable, Cloneable
{
	public String id;
	public String mode;
	public String name;
	public int count;
	
	public CampaignType()
	{
		id = "";
		mode = "";
		name = "";
	}
	
	public CampaignType(JSONObject jsonCampaignKind)
	{
		this.id 	 = ic.buzzebeeslib.util.JsonUtil.getString(jsonCampaignKind, "id");
		this.mode 	 = ic.buzzebeeslib.util.JsonUtil.getString(jsonCampaignKind, "mode");
		this.name 	 = ic.buzzebeeslib.util.JsonUtil.getString(jsonCampaignKind, "name");
		this.count 	 = ic.buzzebeeslib.util.JsonUtil.getInt(jsonCampaignKind, "count");
	}
	
	/**
	 * With only strings and an int, the shallow copy shares nothing mutable.
	 */
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
	
}
