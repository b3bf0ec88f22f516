/*
 * Holds a badge's id, name, level and points, made empty, from the JSON keys "id", "name", "level"
 * and "points" through JsonUtil, or from the four values directly.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class BadgeAlert implements Serializable {

	public String id;

	public String name;
	public int level;
	public int points;

	public BadgeAlert() {
	}

	public BadgeAlert(JSONObject jsonObj) {
		id = JsonUtil.getString(jsonObj, "id");
		name = JsonUtil.getString(jsonObj, "name");
		level = JsonUtil.getInt(jsonObj, "level");
		points = JsonUtil.getInt(jsonObj, "points");
	}

	public BadgeAlert(String id, String name, int level, int points) {
		this.id = id;
		this.name = name;
		this.level = level;
		this.points = points;
	}
}
