/*
 * Describes one ad media entry (source, caption, content type, size and quality), read from
 * lower-case JSON keys. CampaignExtraAd compares Quality with "hd", ignoring case, to choose video
 * items.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CampaignExtraAdItem implements Serializable,Cloneable {
    public String Src;
    public String Caption;
    public String Content_type;
    public String Size;
    public String Quality;
    public CampaignExtraAdItem(){
    }
    public CampaignExtraAdItem(JSONObject jsonObject){
        Src = JsonUtil.getString(jsonObject, "src");
        Caption =JsonUtil.getString(jsonObject,"caption");
        Content_type=JsonUtil.getString(jsonObject,"content_type");
        Size = JsonUtil.getString(jsonObject,"size");

        Quality = JsonUtil.getString(jsonObject,"quality");
    }
    /**
     * Shallow copy; the clone shares the original's String values.
     */
    @Override
    public Object clone( ) throws CloneNotSupportedException {
        return super.clone();
    }
}
