/*
 * Holds the badge payload of a notification, built by BuzzebeesNotification when ObjectType is
 * "badge". It uses the same keys as BadgeAlert plus the unlocked_by_others flag.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class BadgeNotification implements Serializable {
    public BadgeNotification(){}
    public BadgeNotification(JSONObject jsonObject){
        id= JsonUtil.getString(jsonObject, "id");
        name=JsonUtil.getString(jsonObject, "name");
        level=JsonUtil.getInt(jsonObject, "level");
        points=JsonUtil.getInt(jsonObject, "points");
        unlocked_by_others=JsonUtil.getBoolean(jsonObject,"unlocked_by_others");
    }
    public String id;
    public String name;
    public int level;
    public int points;
    public boolean unlocked_by_others;
}
