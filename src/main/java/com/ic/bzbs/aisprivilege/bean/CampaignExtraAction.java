/*
 * Holds the action section of a campaign extra: a type plus general, iOS and Android link strings,
 * each read from the JSON key of the same name.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CampaignExtraAction implements Serializable,Cloneable {
    /**
     * The empty-string defaults apply only before the constructor body runs. Afterwards each field
     * holds whatever JsonUtil.getString returns for its key.
     */
    public String type = "";
    public String link = "";
    public String ios_link = "";
    public String and_link = "";
    public String ios_schema = "";
    public String ios_itunes = "";
    public String and_ns = "";

    public CampaignExtraAction(JSONObject jsonObject) {
        type = JsonUtil.getString(jsonObject, "type");
        link = JsonUtil.getString(jsonObject, "link");
        ios_link = JsonUtil.getString(jsonObject, "ios_link");
        and_link = JsonUtil.getString(jsonObject, "and_link");
        ios_schema = JsonUtil.getString(jsonObject, "ios_schema");
        ios_itunes = JsonUtil.getString(jsonObject, "ios_itunes");
        and_ns = JsonUtil.getString(jsonObject, "and_ns");

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
