/*
 * Maps one notification JSON object onto public fields, with one same-named key per field. It
 * reads the same sixteen keys as FacebookNotification. The no-argument constructor leaves every
 * field null or false for callers to fill.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Notification implements Serializable {

    public Notification() {

    }

    public Notification(JSONObject json_notification) {
        this.notification_id = JsonUtil.getString(json_notification, "notification_id");
        this.sender_id = JsonUtil.getString(json_notification, "sender_id");
        this.recipient_id = JsonUtil.getString(json_notification, "recipient_id");
        // Both time keys are stored as text and not parsed.
        this.created_time = JsonUtil.getString(json_notification, "created_time");
        this.updated_time = JsonUtil.getString(json_notification, "updated_time");
        // The html and text forms of the title and body are kept side by side, each read from its
        // own key.
        this.title_html = JsonUtil.getString(json_notification, "title_html");
        this.title_text = JsonUtil.getString(json_notification, "title_text");
        this.body_html = JsonUtil.getString(json_notification, "body_html");
        this.body_text = JsonUtil.getString(json_notification, "body_text");
        this.href = JsonUtil.getString(json_notification, "href");
        this.app_id = JsonUtil.getString(json_notification, "app_id");
        // Only is_unread is converted to a boolean; is_hidden stays as the string JsonUtil
        // returns.
        this.is_unread = JsonUtil.getBoolean(json_notification, "is_unread");
        this.is_hidden = JsonUtil.getString(json_notification, "is_hidden");
        this.object_id = JsonUtil.getString(json_notification, "object_id");
        this.object_type = JsonUtil.getString(json_notification, "object_type");
        this.icon_url = JsonUtil.getString(json_notification, "icon_url");
    }

    public String notification_id;
    public String sender_id;
    public String recipient_id;
    public String created_time;
    public String updated_time;
    public String title_html;
    public String title_text;
    public String body_html;
    public String body_text;
    public String href;
    public String app_id;
    public boolean is_unread;
    public String is_hidden;
    public String object_id;
    public String object_type;
    public String icon_url;

}
