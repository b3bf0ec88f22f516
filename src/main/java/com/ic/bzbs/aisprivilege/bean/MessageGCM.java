/*
 * Holds push message fields, all starting empty, and renders them as one string.
 */
package com.ic.bzbs.aisprivilege.bean;

import java.io.Serializable;

public class MessageGCM implements Serializable {

	public String collapse_key = "";
	public String from = "";
	public String type = "";
	public String alert = "";
	public String object_id = "";
	public String url = "";

	@Override
	public String toString() {
		String strRet = "";

		// Pairs are separated by the literal text "%2C", with none after object_id, so all-empty
		// fields give "collapse_key=%2Cfrom=%2C...object_id="; the values themselves are not
		// escaped.
		strRet = strRet + "collapse_key=" + collapse_key + "%2C";
		strRet = strRet + "from=" + from + "%2C";
		strRet = strRet + "type=" + type + "%2C";
		strRet = strRet + "alert=" + alert + "%2C";
		strRet = strRet + "url=" + url + "%2C";
		strRet = strRet + "object_id=" + object_id;

		return strRet;
	}
}
