/*
 * One answer input of a survey page, read from JSON: caption, type, length limits, a required
 * flag, a direct-choice string, an image URL and an index. The JSON constructor, the only
 * constructor, overwrites every default below.
 */
package ic.buzzebeeslib.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class CampaignExtraSurveyPageInput
	implements Serializable, Cloneable
{
	public String caption = "";
	public int index = 0;
	public String type = "";
	public int min_length = 0;	
	public int max_length = 0;	
	public boolean required = false;
	public String direct_choice = "";
	public String url_image = "";
	
	public CampaignExtraSurveyPageInput(JSONObject jsonObject)
	{
		this.caption 			= ic.buzzebeeslib.util.JsonUtil.getString(jsonObject, "caption");
		this.type 				= ic.buzzebeeslib.util.JsonUtil.getString(jsonObject, "type");
		// The limits are stored as given; nothing here checks that min_length is not larger than
		// max_length.
		this.min_length 		= ic.buzzebeeslib.util.JsonUtil.getInt(jsonObject, "min_length");
		this.max_length 		= ic.buzzebeeslib.util.JsonUtil.getInt(jsonObject, "max_length");
		this.required 			= ic.buzzebeeslib.util.JsonUtil.getBoolean(jsonObject, "required");
		this.direct_choice 		= ic.buzzebeeslib.util.JsonUtil.getString(jsonObject, "direct_choice");
		// The JSON key is "image_url", while the field is named url_image.
		this.url_image 			= ic.buzzebeeslib.util.JsonUtil.getString(jsonObject, "image_url");
		this.index 				= ic.buzzebeeslib.util.JsonUtil.getInt(jsonObject, "index");
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
}
