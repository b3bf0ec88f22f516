/*
 * Pairs a key with a value and turns a null value into an empty string; the key is kept as given.
 */
package com.ic.bzbs.aisprivilege.bean;

public class InputItem {

	public String key;
	public String value;

	public InputItem(String strKey, String strValue) {
		this.key = strKey;

		if (strValue != null) this.value = strValue;
		else this.value = "";
	}
}
