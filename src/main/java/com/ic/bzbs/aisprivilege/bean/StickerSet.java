/*
 * Holds a named group of stickers with its picture, timestamp, table keys and a list of Sticker
 * objects. The JSON constructor reads the scalar keys first, then turns each element of the
 * Stickers array into a Sticker. Every constructor creates the list, so stickers is never null
 * after construction.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.util.Log;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerSet implements Serializable, Cloneable
{
	public String Name;
	public String PictureUrl;
	public long Timestamp;
	public String PartitionKey;
	public String RowKey;
	public ArrayList<Sticker> stickers;
	
	public StickerSet()
	{
		Name = "";
		PictureUrl = "";
		PartitionKey = "";
		RowKey = "";
		stickers = new ArrayList<Sticker>();
	}
	
	/**
	 * Timestamp stays 0 here.
	 */
	public StickerSet(String name, String url)
	{
		PartitionKey = "";
		RowKey = "";
		stickers = new ArrayList<Sticker>();
		Name = name;
		PictureUrl = url;
	}
	
	public StickerSet(JSONObject json) {
		Name = JsonUtil.getString(json, "Name");
		PictureUrl = JsonUtil.getString(json, "PictureUrl");
		Timestamp = JsonUtil.getLong(json, "Timestamp");
		PartitionKey = JsonUtil.getString(json, "PartitionKey");
		RowKey = JsonUtil.getString(json, "RowKey");
		// The list is created before the array is read. If Stickers is missing or an element is
		// not an object, the JSONException is only logged, and the list keeps whatever stickers
		// were added before the failure.
		try
		{
			stickers = new ArrayList<Sticker>(); 
			JSONArray json_array = json.getJSONArray("Stickers");
			for(int i=0; i<json_array.length(); i++)
    		{
				JSONObject json_oj = json_array.getJSONObject(i);
				stickers.add(new Sticker(json_oj));
    		}
		}
		catch (JSONException ex) 
		{
			Log.i("MyLog", "(StickerSet|JSONException):" + ex.getMessage());
		}
	}

	/**
	 * Shallow: the clone shares the same stickers list, so adding or removing a Sticker through
	 * either object shows in both.
	 */
	public Object clone() throws CloneNotSupportedException 
	{  
		return super.clone(); 
	}
}
