/*
 * Parses one badge record from JSON into public fields, keeps the raw JSON text in source_data,
 * and builds a BadgeMission for each element of the Missions array. Everything is read in order
 * inside one try block. So if reading Missions throws, the scalar fields are already set while
 * Missions stays empty or only partly filled. The no-argument constructor leaves every field at
 * its default.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.util.Log;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Badge implements Serializable {
    public String source_data ="";
    public String Name;
    public String Description;
    public long Points;
    public boolean Active;
    public int MaxLevels;
    public  String StartDate;
    public String EndDate;
    public String TimeZone;
    public String Period;
    public boolean isSpecific;
    public long Timestamp;
    public String PartitionKey;
    public String RowKey;
    /**
     * Never null after construction: it starts empty and is replaced only once a Missions array
     * has been found.
     */
    public ArrayList<BadgeMission> Missions = new ArrayList<BadgeMission>();

    public boolean IsObtain;
    public String ObtainOn;
    public int Level;
    public double Percentage;
    public String Age;
    public Badge(){
    }
    public Badge(JSONObject jsonObject){
        try{
            // The raw copy is taken first, so it is kept even if a later read throws.
            source_data =jsonObject.toString();

            Name=JsonUtil.getString(jsonObject, "Name");
            Description=JsonUtil.getString(jsonObject, "Description");
            Points=JsonUtil.getLong(jsonObject, "Points");
            Active=JsonUtil.getBoolean(jsonObject, "Active");
            MaxLevels=JsonUtil.getInt(jsonObject, "MaxLevels");
            StartDate=JsonUtil.getString(jsonObject, "StartDate");
            EndDate=JsonUtil.getString(jsonObject, "EndDate");
            TimeZone=JsonUtil.getString(jsonObject, "TimeZone");
            Period=JsonUtil.getString(jsonObject, "Period");
            isSpecific=JsonUtil.getBoolean(jsonObject, "isSpecific");
            Timestamp=JsonUtil.getLong(jsonObject, "Timestamp");
            PartitionKey=JsonUtil.getString(jsonObject, "PartitionKey");
            RowKey=JsonUtil.getString(jsonObject, "RowKey");
            IsObtain=JsonUtil.getBoolean(jsonObject, "IsObtain");
            ObtainOn=JsonUtil.getString(jsonObject, "ObtainOn");
            Level=JsonUtil.getInt(jsonObject, "Level");
            Percentage=JsonUtil.getDouble(jsonObject, "Percentage");
            Age=JsonUtil.getString(jsonObject, "Age");

            // A missing or non-array Missions key throws a JSONException, which is caught below,
            // so the badge still exists with every field read above.
            JSONArray jsonMissions = jsonObject.getJSONArray("Missions");
            // A fresh list is created, so the missions appended below are the only ones held. If
            // element 3 of 5 is not an object, the list keeps missions 0 to 2.
            Missions =new ArrayList<BadgeMission>();
            for(int i =0;i<jsonMissions.length();i++){
                JSONObject jsonMission = jsonMissions.getJSONObject(i);
                Missions.add(new BadgeMission(jsonMission));
            }
        } catch (JSONException e) {
            // The exception is only logged and never rethrown, so callers always get a Badge
            // object.
            Log.i("MyLog","(JSONException|Badge):"+e.getMessage());
        }

    }
}
