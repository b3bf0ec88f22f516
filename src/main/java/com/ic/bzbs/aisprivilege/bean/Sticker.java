/*
 * Holds one sticker's text, name, key, picture URL, timestamp and partition key; StickerSet builds
 * one of these from each element of its Stickers array.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Sticker implements Serializable, Cloneable
{
	public String Text;
	public String Name;
	public String StickerKey;
	public String PictureUrl;
	public long Timestamp;
	public String PartitionKey;
	
	/**
	 * Starts every String as empty rather than null, so callers can use these fields without null
	 * checks; Timestamp stays 0.
	 */
	public Sticker()
	{
		Text = "";
		Name = "";
		StickerKey = "";
		PictureUrl = "";
		PartitionKey = "";
	}
	
	/**
	 * Same empty-string defaults apart from the given text and URL.
	 */
	public Sticker(String text, String url)
	{
		Name = "";
		StickerKey = "";
		PartitionKey = "";
		Text = text;
		PictureUrl = url;
	}
	
	public Sticker(JSONObject json) 
	{
		Text = JsonUtil.getString(json, "Text");
		Name = JsonUtil.getString(json, "Name");
		StickerKey = JsonUtil.getString(json, "StickerKey");
		PictureUrl = JsonUtil.getString(json, "PictureUrl");
		Timestamp = JsonUtil.getLong(json, "Timestamp");
		PartitionKey = JsonUtil.getString(json, "PartitionKey");
	}

	/**
	 * super.clone makes a shallow copy; every field is a String or a long, so reassigning a field
	 * on the copy leaves the original unchanged.
	 */
	public Object clone() throws CloneNotSupportedException 
	{  
		return super.clone(); 
	}
	
}
