/*
 * Holds a campaign's action target by copying seven string keys from JSON unchanged: a type, a
 * generic link, and separate iOS and Android link fields. No field is checked or derived; each
 * takes whatever JsonUtil.getString returns for its key.
 */
package ic.buzzebeeslib.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class CampaignExtraAction 
	implements Serializable, Cloneable
{
	public String type;
	public String link;
	public String ios_link;
	public String and_link;
	public String ios_schema;
	public String ios_itunes;
	public String and_ns;
	
	public CampaignExtraAction(JSONObject jsonObject)
	{
		this.type 			= ic.buzzebeeslib.util.JsonUtil.getString(jsonObject, "type");
		this.link 			= ic.buzzebeeslib.util.JsonUtil.getString(jsonObject, "link");
		this.ios_link 		= ic.buzzebeeslib.util.JsonUtil.getString(jsonObject, "ios_link");
		this.and_link 		= ic.buzzebeeslib.util.JsonUtil.getString(jsonObject, "and_link");
		this.ios_schema 	= ic.buzzebeeslib.util.JsonUtil.getString(jsonObject, "ios_schema");
		this.ios_itunes 	= ic.buzzebeeslib.util.JsonUtil.getString(jsonObject, "ios_itunes");
		this.and_ns 		= ic.buzzebeeslib.util.JsonUtil.getString(jsonObject, "and_ns");
	}
	
	/**
	 * All fields are strings, so the shallow copy from Object.clone shares only immutable values.
	 */
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}

}
