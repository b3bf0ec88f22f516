/*
 * Reads the error object out of a Facebook response string.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FBError {
	public boolean is_error = false;
	public String message = "";
	public String type = "";
	public int code = 0;
	
	public FBError(){
		
	}
	
	/**
	 * is_error becomes true only when the text parses and holds an "error" object. Otherwise the
	 * JSONException is caught, and message, type and code keep their empty and zero defaults.
	 */
	public FBError(String responseFacebook){
		try {
			JSONObject json = new JSONObject(responseFacebook);
			JSONObject json_error = json.getJSONObject("error");
			
			message = JsonUtil.getString(json_error, "message");
			type = JsonUtil.getString(json_error, "type");
			code = JsonUtil.getInt(json_error, "code");
			
			is_error = true;
			
		} catch (JSONException e) {
			is_error = false;
		}
	}
	
	
}
