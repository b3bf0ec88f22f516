/*
 * Carries a badge alert's id, name, level and points. These are filled either from explicit
 * arguments or from a JSON object with lower-case keys, read through JsonUtil.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class BadgeAlert implements Serializable {
    public BadgeAlert(){}

    public BadgeAlert(String pId,String pName,int pLevel,int pPoints){
        id=pId;
        name=pName;
        level=pLevel;
        points=pPoints;
    }
    /**
     * Unlike Badge and BadgeMission, this keeps no copy of the source JSON text, only the four
     * parsed values.
     */
    public BadgeAlert(JSONObject jsonObject){
        id= JsonUtil.getString(jsonObject, "id");
        name=JsonUtil.getString(jsonObject, "name");
        level=JsonUtil.getInt(jsonObject, "level");
        points=JsonUtil.getInt(jsonObject, "points");
    }
    public String id;
    public String name;
    public int level;
    public int points;

}
