/*
 * Static helpers that read one key from an org.json JSONObject without throwing. Each first reads
 * the value as a string and treats a missing key, an empty string or the text "null" as absent,
 * returning a fixed default (empty string, 0, false or BigDecimal zero). A JSONException from
 * either read is swallowed, so a caller cannot tell an absent key from a stored default.
 */
package ic.buzzebeeslib.util;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static String getString(JSONObject jsonObject, String key){
		String value ="";
		try {
			if(!jsonObject.getString(key).equals("") && !jsonObject.getString(key).equals("null")){
				value = jsonObject.getString(key);
			}
		} catch (JSONException e) {
		}
		return value;
	}

	public static int getInt(JSONObject jsonObject, String key){
		int value = 0;
		try {
			if(!jsonObject.getString(key).equals("") && !jsonObject.getString(key).equals("null")){
				value = jsonObject.getInt(key);
			}
		} catch (JSONException e) {
		}
		return value;
	}

	public static long getLong(JSONObject jsonObject, String key){
		long value = 0;
		try {
			if(!jsonObject.getString(key).equals("") && !jsonObject.getString(key).equals("null")){
				value = jsonObject.getLong(key);
			}
		} catch (JSONException e) {
		}
		return value;
	}

	public static Boolean getBoolean(JSONObject jsonObject, String key){
		Boolean value =false;
		try {
			if(!jsonObject.getString(key).equals("") && !jsonObject.getString(key).equals("null")){
				String strBoolean = jsonObject.getString(key);
				// Only "true" in any letter case or "1" gives true: "TRUE" returns true, while
				// "yes" or "0" return false.
				if(strBoolean.toLowerCase().equals("true") || strBoolean.toLowerCase().equals("1")){
					value =true;
				}else{
					value =false;
				}

			}
		} catch (JSONException e) {
		}
		return value;
	}

	public static double getDouble(JSONObject jsonObject, String key){
		double value = 0.0;
		try {
			if(!jsonObject.getString(key).equals("") && !jsonObject.getString(key).equals("null")){
				value = jsonObject.getDouble(key);
			}
		} catch (JSONException e) {
		}
		return value;
	}
	
	public static BigDecimal getBigDecimal(JSONObject jsonObject, String key){
		BigDecimal sPrice = new BigDecimal(0);
		try {
			if(!jsonObject.getString(key).equals("") && !jsonObject.getString(key).equals("null")){
				// Thousands separators are stripped before parsing, so "1,250.50" becomes 1250.50.
				// Text that still fails to parse, such as "12a", lands in the
				// NumberFormatException branch and yields zero.
				String temp2 = jsonObject.getString(key).replace(",", "");
				sPrice = new BigDecimal(temp2);
			}else{
				sPrice = new BigDecimal(0);
			}
		} catch (JSONException e) {
			sPrice = new BigDecimal(0);
		} catch (NumberFormatException e) {
			sPrice = new BigDecimal(0);
		}
		return sPrice;
	}

}
