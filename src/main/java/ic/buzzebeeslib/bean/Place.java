/*
 * Maps a place JSON object to flat fields. Name and category come from the top level, and address
 * and coordinates come from a nested "location" object. A missing "location" sets each address
 * field to null and leaves latitude and longitude at 0. The counts, rank, rating, buzz and
 * distance are read from the top level.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Place implements Serializable, Cloneable {
	public String id;
	public String name;
	public String category;
	public String street;
	public String city;
	public String state;
	public String zip;
	public String country;
	public float latitude;
	public float longitude;
	public long checkins;
	public long were_here_count;
	public long talking_about_count;
	public boolean isBuzzeBeesPlace;
	public int rank;
	public float distance;
	public int rating;
	public int buzz;
	
	public Place(String id) {
		this.id = id;
	}
	
	/**
	 * A shallow copy, but every field is a primitive or an immutable String, so the clone shares
	 * no mutable state.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public Place(JSONObject jsonObject) {
		this.id = JsonUtil.getString(jsonObject, "id");
		this.name = JsonUtil.getString(jsonObject, "name");
		this.category = JsonUtil.getString(jsonObject, "category");
		//
		try {
			// Each field fetches "location" again in its own try block, so one failure affects
			// only that field.
			this.street = JsonUtil.getString(jsonObject.getJSONObject("location"), "street");
		} catch (JSONException e) {
			this.street = null;
		}
		try {
			this.city = JsonUtil.getString(jsonObject.getJSONObject("location"), "city");
		} catch (JSONException e) {
			this.city = null;
		}
		try {
			this.state = JsonUtil.getString(jsonObject.getJSONObject("location"), "state");
		} catch (JSONException e) {
			this.state = null;
		}
		try {
			this.zip = JsonUtil.getString(jsonObject.getJSONObject("location"), "zip");
		} catch (JSONException e) {
			this.zip = null;
		}
		try {
			this.country = JsonUtil.getString(jsonObject.getJSONObject("location"), "country");
		} catch (JSONException e) {
			this.country = null;
		}
		//
		try {
			// The double is converted to text and parsed by BBUtil.CTypeFloat. Without "location",
			// latitude stays 0.0f.
			this.latitude = BBUtil.CTypeFloat(String.valueOf(JsonUtil.getDouble(jsonObject.getJSONObject("location"), "latitude")));
		} catch (JSONException e) {}
		try {
			this.longitude = BBUtil.CTypeFloat(String.valueOf(JsonUtil.getDouble(jsonObject.getJSONObject("location"), "longitude")));
		} catch (JSONException e) {}
		//
		this.checkins = JsonUtil.getLong(jsonObject, "checkins");
		this.were_here_count = JsonUtil.getLong(jsonObject, "were_here_count");
		this.talking_about_count = JsonUtil.getLong(jsonObject, "talking_about_count");
		this.isBuzzeBeesPlace = JsonUtil.getBoolean(jsonObject, "isBuzzeBeesPlace");
		this.rank = JsonUtil.getInt(jsonObject, "rank");
		// Unlike the other fields, distance uses optDouble with a default of 0.
		this.distance = (float) jsonObject.optDouble("distance", 0);
		this.rating = JsonUtil.getInt(jsonObject, "rating");
		this.buzz = JsonUtil.getInt(jsonObject, "buzz");
	}
}
