/*
 * Holds a location's id, place key, name and coordinates read from JSON, plus a campaign list.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class PlaceLocation implements Serializable, Cloneable {
	
	public String LocationID;
	public String PlaceKey;
	public String Name;
	public double Latitude;
	public double Longitude;
	/**
	 * The JSON constructor never fills this list; it starts empty.
	 */
	public ArrayList<Campaign> Campaigns = new ArrayList<Campaign>();
	
	public PlaceLocation() {}
	
	public PlaceLocation(JSONObject jsonObject) {
		this.LocationID = JsonUtil.getString(jsonObject,"LocationID");
		this.PlaceKey = JsonUtil.getString(jsonObject,"PlaceKey");
		this.Name = JsonUtil.getString(jsonObject,"Name");
		this.Latitude = JsonUtil.getDouble(jsonObject,"Latitude");
		this.Longitude = JsonUtil.getDouble(jsonObject,"Longitude");
	}
}
