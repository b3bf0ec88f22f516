/*
 * Describes one input on a survey page: its caption, type, minimum length and whether it is
 * required, each read from the matching JSON key.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CampaignExtraSurveyPageInput implements Serializable,Cloneable {
    public CampaignExtraSurveyPageInput(JSONObject jsonObject) {
        caption = JsonUtil.getString(jsonObject, "caption");
        type = JsonUtil.getString(jsonObject, "type");
        min_length = JsonUtil.getInt(jsonObject, "min_length");
        required=JsonUtil.getBoolean(jsonObject, "required");
    }

    public String caption = "";
    public String type ="";
    /**
     * These defaults are overwritten in the constructor with whatever JsonUtil returns for each
     * key.
     */
    public int min_length =0;
    public boolean required =false;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
