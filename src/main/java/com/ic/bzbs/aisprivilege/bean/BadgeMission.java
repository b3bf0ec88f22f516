/*
 * Parses one mission entry of a badge and keeps the raw JSON text in source_data. Badge builds one
 * of these for each element of its Missions array.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class BadgeMission implements Serializable {
    public BadgeMission(){}
    public BadgeMission(JSONObject jsonObject){
        // The raw JSON text is stored before the individual keys are read, so it sits alongside
        // the parsed fields.
        source_data =jsonObject.toString();
        TracePlanId=JsonUtil.getString(jsonObject, "TracePlanId");
        Value=JsonUtil.getInt(jsonObject, "Value");
        Name=JsonUtil.getString(jsonObject, "Name");
        Current=JsonUtil.getInt(jsonObject, "Current");
        IsCompleted=JsonUtil.getBoolean(jsonObject, "IsCompleted");
    }
    public String source_data ="";
    public String TracePlanId;
    public int Value;
    public String Name;
    public int Current;
    public boolean IsCompleted;
}
