/*
 * Wraps one notification record: its table keys, timestamps, read flag and a type string. The JSON
 * constructor reads the "Object" payload into exactly one typed field chosen by ObjectType
 * ("campaign", "badge", "message", "comment" or "link"). Every other typed field stays null.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBuzzebees implements Serializable {
	
	public String PartitionKey;
	public String RowKey;
	public String Timestamp;
	public String CreateTime;
	public String ObjectType;
	public boolean IsRead;
	/**
	 * Never read from JSON; starts false.
	 */
	public boolean IsCallUnreaded = false;
	public String Object;
	
	public Campaign campaignObject;
	public NotificationBadge badgeObject; 
	public NotificationMessage messageObject; 
	public NotificationComment commentObject; 
	public NotificationLink linkObject; 
	
	public NotificationBuzzebees() {
	}	
	
	public NotificationBuzzebees(JSONObject jsonObject) {
		this.PartitionKey = JsonUtil.getString(jsonObject, "PartitionKey");
		this.RowKey = JsonUtil.getString(jsonObject, "RowKey");
		this.Timestamp = JsonUtil.getString(jsonObject, "Timestamp");
		this.CreateTime = JsonUtil.getString(jsonObject, "CreateTime");
		this.ObjectType = JsonUtil.getString(jsonObject, "ObjectType");
		this.IsRead = JsonUtil.getBoolean(jsonObject, "IsRead");
		// If "Object" is missing or is not an object, getJSONObject throws JSONException. The
		// empty catch then leaves every typed payload field null, while the header fields read
		// above are kept.
		try {
			JSONObject NotificationObject = jsonObject.getJSONObject("Object");
			if (this.ObjectType.equals("campaign")) {
				this.campaignObject = new Campaign(NotificationObject);
				// A campaign built from a notification is flagged as such. ItemRemain is taken
				// from "Qty", and IsConditionPass is forced to true.
				this.campaignObject.isFromNoti = true;
				this.campaignObject.ItemRemain = JsonUtil.getInt(NotificationObject, "Qty");
				this.campaignObject.IsConditionPass = true;
			} else if (this.ObjectType.equals("badge")) {
				this.badgeObject = new NotificationBadge(NotificationObject);
			} else if (this.ObjectType.equals("message")) {
				this.messageObject = new NotificationMessage(NotificationObject);
			} else if (this.ObjectType.equals("comment")) {
				this.commentObject = new NotificationComment(NotificationObject);
			} else if (this.ObjectType.equals("link")) {
				this.linkObject = new NotificationLink(NotificationObject);
			}
		} catch(JSONException je) {}
	}
	
}
