/*
 * Parses one notification record. The common header fields are read first; then the nested Object
 * is turned into exactly one typed payload chosen by ObjectType, and the other payload fields stay
 * null. Types other than campaign, badge, message, comment and link leave all five payloads null.
 * If Object is missing or is not a JSON object, the JSONException is logged and no payload is
 * built, but the header fields stay set.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.util.Log;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BuzzebeesNotification implements Serializable {
    public boolean IsCallUnreaded = false;
    //Noti PartitionKey
    public String PartitionKey;
    //Noti RowKey
    public String RowKey;
    //Noti Timestamp
    public String Timestamp;
    //Noti CreateTime
    public String CreateTime;
    //Noti ObjectType
    public String ObjectType;
    //Noti Object
    public String Object;
    //Noti IsRead
    public boolean IsRead;
    public CampaignView campaignObject;
    public BadgeNotification badgeObject;
    public MessageNotification messageObject;
    public CommentNotification commentObject;
    public LinkNotification linkObject;

    public BuzzebeesNotification(){}
    public BuzzebeesNotification(JSONObject jsonObject){
        PartitionKey = JsonUtil.getString(jsonObject, "PartitionKey");
        RowKey = JsonUtil.getString(jsonObject, "RowKey");
        Timestamp = JsonUtil.getString(jsonObject, "Timestamp");
        CreateTime = JsonUtil.getString(jsonObject, "CreateTime");
        ObjectType = JsonUtil.getString(jsonObject, "ObjectType");
        IsRead = JsonUtil.getBoolean(jsonObject, "IsRead");
        try {
            // Object is read inside the try, so a missing payload only skips the branch selection
            // below.
            JSONObject notificationObject = jsonObject.getJSONObject("Object");
            // The comparisons are exact and case-sensitive: an ObjectType of "Campaign" matches no
            // branch and builds no payload.
            if (ObjectType.equals("campaign")) {
                campaignObject = new CampaignView(notificationObject);
                // A campaign built from a notification is flagged as coming from one. Its
                // remaining count is taken from the payload's Qty key, and its condition check is
                // marked as passed here rather than evaluated.
                campaignObject.isFromNoti = true;
                campaignObject.ItemRemain = JsonUtil.getInt(notificationObject, "Qty");
                campaignObject.IsConditionPass = true;
            } else if (ObjectType.equals("badge")){
                badgeObject = new BadgeNotification(notificationObject);
            } else if (ObjectType.equals("message")){
                messageObject = new MessageNotification(notificationObject);
            } else if (ObjectType.equals("comment")){
                commentObject = new CommentNotification(notificationObject);
            } else if (ObjectType.equals("link")){
                linkObject = new LinkNotification(notificationObject);
            }
        } catch (JSONException e) {
            Log.i("MyLog", "(JSONException|Badge):" + e.getMessage());
        }
    }
}
