/*
 * Holds a badge notification's id, name, level, points and unlocked_by_others flag, filled from a
 * JSON object or left at defaults.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class NotificationBadge implements Serializable {
	public String id;
	public String name;
	public int level;
	public int points;
	public boolean unlocked_by_others;
	
	public NotificationBadge() {
	}
	
	public NotificationBadge(JSONObject jsonObject) {
		this.id = JsonUtil.getString(jsonObject, "id");
		this.name = JsonUtil.getString(jsonObject, "name");
		this.level = JsonUtil.getInt(jsonObject, "level");
		this.points = JsonUtil.getInt(jsonObject, "points");
		this.unlocked_by_others = JsonUtil.getBoolean(jsonObject, "unlocked_by_others");
	}

}
