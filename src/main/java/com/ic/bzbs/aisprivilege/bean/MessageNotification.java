/*
 * Holds a single message string read from the JSON "message" key, or null when built with the
 * no-argument constructor.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageNotification implements Serializable {

    public MessageNotification() {
    }

    public MessageNotification(JSONObject jsonMessage) {
        this.message = JsonUtil.getString(jsonMessage, "message");
    }

    public String message;
}
