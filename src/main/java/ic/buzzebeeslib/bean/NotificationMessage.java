/*
 * Holds a message notification's text from the "message" key.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class NotificationMessage implements Serializable {
	public String message;
	
	public NotificationMessage() {
	}
	
	public NotificationMessage(JSONObject jsonObject) {
		this.message = JsonUtil.getString(jsonObject, "message");
	}

}
