/*
 * Holds a message and a URL read from a JSON object's "message" and "url" keys. With the
 * no-argument constructor both start null.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class LinkNotification implements Serializable {

    public LinkNotification() {
    }

    public LinkNotification(JSONObject pJsonLinkNotification) {
        this.message = JsonUtil.getString(pJsonLinkNotification, "message");
        this.url = JsonUtil.getString(pJsonLinkNotification, "url");
    }

    public String message;
    public String url;
}
