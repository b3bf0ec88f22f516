/*
 * Holds a link notification's message and URL, read from a JSON object.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class NotificationLink implements Serializable {
	public String message;
	public String url;
	
	public NotificationLink() {
	}
	
	public NotificationLink(JSONObject jsonObject) {
		this.message = JsonUtil.getString(jsonObject, "message");
		this.url = JsonUtil.getString(jsonObject, "url");
	}

}
