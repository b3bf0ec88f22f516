/*
 * Builds a place record from JSON in which the address and coordinates sit in a nested "location"
 * object, while counts, rank, rating and distance sit at the top level. Each location value is
 * read in its own try block, so a missing "location" leaves the address strings null and the
 * top-level values are still read. A second constructor records only an id and leaves everything
 * else null, zero or false.
 */
package com.ic.bzbs.aisprivilege.bean;

import ic.buzzebeeslib.util.BBUtil;
import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceNewDetail implements Serializable, Cloneable {

    public PlaceNewDetail(String pId) {
        this.id = pId;
    }

    public PlaceNewDetail(JSONObject json_PlaceDetail) {

        this.id = JsonUtil.getString(json_PlaceDetail, "id");
        this.name = JsonUtil.getString(json_PlaceDetail, "name");
        this.category = JsonUtil.getString(json_PlaceDetail, "category");

        try {
            // getJSONObject throws JSONException when "location" is absent or is not an object;
            // the catch sets this field to null, and the next field tries again on its own.
            this.street = JsonUtil.getString(json_PlaceDetail.getJSONObject("location"), "street");
        } catch (JSONException ex) {
            this.street = null;
        }
        try {
            this.city = JsonUtil.getString(json_PlaceDetail.getJSONObject("location"), "city");
        } catch (JSONException ex) {
            this.city = null;
        }
        try {
            this.state = JsonUtil.getString(json_PlaceDetail.getJSONObject("location"), "state");
        } catch (JSONException ex) {
            this.state = null;
        }
        try {
            this.zip = JsonUtil.getString(json_PlaceDetail.getJSONObject("location"), "zip");
        } catch (JSONException ex) {
            this.zip = null;
        }
        try {
            this.country = JsonUtil.getString(json_PlaceDetail.getJSONObject("location"), "country");
        } catch (JSONException ex) {
            this.country = null;
        }
        try {
            // The double is turned into its String form and passed to BBUtil.CTypeFloat to get the
            // float stored here.
            this.latitude = BBUtil.CTypeFloat(String.valueOf(JsonUtil.getDouble(json_PlaceDetail.getJSONObject("location"), "latitude")));
        } catch (JSONException e) {
            // no location: latitude stays 0
        }
        try {
            this.longitude = BBUtil.CTypeFloat(String.valueOf(JsonUtil.getDouble(json_PlaceDetail.getJSONObject("location"), "longitude")));
        } catch (JSONException e) {
            // no location: longitude stays 0
        }

        this.checkins = JsonUtil.getLong(json_PlaceDetail, "checkins");
        this.were_here_count = JsonUtil.getLong(json_PlaceDetail, "were_here_count");
        this.talking_about_count = JsonUtil.getLong(json_PlaceDetail, "talking_about_count");
        this.isBuzzeBeesPlace = JsonUtil.getBoolean(json_PlaceDetail, "isBuzzeBeesPlace");
        this.rank = JsonUtil.getInt(json_PlaceDetail, "rank");
        // distance is read as a double and narrowed into the float field.
        this.distance = (float) json_PlaceDetail.optDouble("distance", 0);
        this.rating = JsonUtil.getInt(json_PlaceDetail, "rating");
        this.buzz = JsonUtil.getLong(json_PlaceDetail, "buzz");
    }

    public PlaceNewDetail() {
    }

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
    public long buzz;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Makes a shallow copy through Object.clone, which works because the class implements
        // Cloneable; every field is a String or a primitive.
        return super.clone();
    }
}
