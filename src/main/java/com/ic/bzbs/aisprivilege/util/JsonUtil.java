/*
 * Reads typed values from a JSONObject without throwing. Each getter treats a missing key, an
 * empty string or the literal text "null" as absent and returns a fixed default: an empty string,
 * 0, false or BigDecimal zero. Any JSONException from the lookup is caught, so callers always get
 * a value back.
 */
package com.ic.bzbs.aisprivilege.util;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	
	public static String getString(JSONObject json, String key) {
		String rs = "";
		try {
			rs = (!json.getString(key).equals("") && !json.getString(key).equals("null")) ? json.getString(key) : "";
		} catch (JSONException e) {
		}
		return rs;
	}

	public static int getInt(JSONObject json, String key) {
		int rs = 0;
		try {
			rs = (!json.getString(key).equals("") && !json.getString(key).equals("null")) ? json.getInt(key) : 0;
		} catch (JSONException e) {
		}
		return rs;
	}
	
	public static long getLong(JSONObject json, String key) {
		long rs = 0;
		try {
			rs = (!json.getString(key).equals("") && !json.getString(key).equals("null")) ? json.getLong(key) : 0;
		} catch (JSONException e) {
		}
		return rs;
	}

	public static Boolean getBoolean(JSONObject json, String key) {
		Boolean rs = false;
		try {
			// The result is true only when the lowercased text is "true" or "1". So "TRUE" and "1"
			// give true, while "yes" or "0" give false.
			rs = (!json.getString(key).equals("") && !json.getString(key).equals("null")) ? (json.getString(key).toLowerCase().equals("true") || json.getString(key).toLowerCase().equals("1"))?true:false : false;
		} catch (JSONException e) {
		}
		return rs;
	}
	
	public static double getDouble(JSONObject json, String key) {
		double rs = 0;
		try {
			rs = (!json.getString(key).equals("") && !json.getString(key).equals("null")) ? json.getDouble(key) : 0;
		} catch (JSONException e) {
		}
		return rs;
	}
	
	public static BigDecimal getBigDecimal(JSONObject json, String key) {
		BigDecimal rs = null;
		try {
			// Commas are stripped first, so "1,234.50" parses as 1234.50.
			rs = (!json.getString(key).equals("") && !json.getString(key).equals("null")) ? new BigDecimal(json.getString(key).replace(",", "")) : new BigDecimal(0);
		} catch (JSONException e) {
			rs = new BigDecimal(0);
		} catch (NumberFormatException e) {
			rs = new BigDecimal(0);
		}
		return rs;
	}
}
