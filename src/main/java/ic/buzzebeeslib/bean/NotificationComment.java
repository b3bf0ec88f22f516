/*
 * Holds a comment notification's partition key, buzz key, type, user id and message text, read by
 * name from a JSON object.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class NotificationComment implements Serializable {
	public String PartitionKey;
	public String BuzzKey;
	public String Type;
	public String UserId;
	public String Message;
	
	public NotificationComment() {
	}
	
	public NotificationComment(JSONObject jsonObject) {
		this.PartitionKey = JsonUtil.getString(jsonObject, "PartitionKey");
		this.BuzzKey = JsonUtil.getString(jsonObject, "BuzzKey");
		this.Type = JsonUtil.getString(jsonObject, "Type");
		this.UserId = JsonUtil.getString(jsonObject, "UserId");
		this.Message = JsonUtil.getString(jsonObject, "Message");
	}

}
