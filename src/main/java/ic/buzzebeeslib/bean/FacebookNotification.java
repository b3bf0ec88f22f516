/*
 * Serializable holder for one notification record, filled from JSON keys whose names match the
 * fields. Apart from is_unread, every field is a String. The no-argument constructor leaves every
 * String null and is_unread false.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class FacebookNotification implements Serializable {
    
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
    /**
     * Kept as a String even though is_unread, beside it, is parsed as a boolean.
     */
    public String is_hidden;
    public String object_id;
    public String object_type;
    public String icon_url;
    
    public FacebookNotification(){}
    
    /**
     * Each field is copied through JsonUtil from the key with the same name.
     */
    public FacebookNotification(JSONObject objJson){

        this.notification_id = JsonUtil.getString(objJson, "notification_id");;
        this.sender_id = JsonUtil.getString(objJson, "sender_id");
        this.recipient_id = JsonUtil.getString(objJson, "recipient_id");
        this.created_time = JsonUtil.getString(objJson, "created_time");
        this.updated_time = JsonUtil.getString(objJson, "updated_time");
        this.title_html = JsonUtil.getString(objJson, "title_html");
        this.title_text = JsonUtil.getString(objJson, "title_text");
        this.body_html = JsonUtil.getString(objJson, "body_html");
        this.body_text = JsonUtil.getString(objJson, "body_text");
        this.href = JsonUtil.getString(objJson, "href");
        this.app_id = JsonUtil.getString(objJson, "app_id");
        // Read with JsonUtil.getBoolean, unlike is_hidden, which is read with getString.
        this.is_unread = JsonUtil.getBoolean(objJson, "is_unread");
        this.is_hidden = JsonUtil.getString(objJson, "is_hidden");
        this.object_id = JsonUtil.getString(objJson, "object_id");
        this.object_type = JsonUtil.getString(objJson, "object_type");
        this.icon_url = JsonUtil.getString(objJson, "icon_url");

    }
    
}
