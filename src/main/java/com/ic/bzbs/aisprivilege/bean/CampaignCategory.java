/*
 * Parses a campaign category from JSON and recurses into the subcats array, so each child is
 * itself a CampaignCategory with its own children. Only id, name, count, mode and cat come from
 * JSON; the remaining fields are left for callers to set. clone is shallow, so a copy shares the
 * same subcats list and child objects.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.util.Log;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignCategory implements Serializable,Cloneable{
    public CampaignCategory(){}
    public CampaignCategory(JSONObject jsonObject){
        ID = JsonUtil.getString(jsonObject, "id");
        Name = JsonUtil.getString(jsonObject, "name");
        Count = JsonUtil.getInt(jsonObject, "count");
        Mode= JsonUtil.getString(jsonObject, "mode");
        Cat= JsonUtil.getString(jsonObject, "cat");
        try {
            JSONArray jsonSubitems = jsonObject.getJSONArray("subcats");
            // The list is replaced only once subcats is found. With no subcats key, the initial
            // empty list stays, so subcats is never null. A child's own parse errors are caught
            // inside that child's constructor and do not stop this loop.
            subcats =new ArrayList<CampaignCategory>();
            for(int i =0;i<jsonSubitems.length();i++){
                JSONObject jsonSub = jsonSubitems.getJSONObject(i);
                CampaignCategory ca = new CampaignCategory(jsonSub);
                subcats.add(ca);
            }
        } catch (JSONException e) {
            Log.i("MyLog", "(JSONException|CampaignCategoty):" + e.getMessage());
        }

    }
    public ArrayList<CampaignCategory> subcats = new ArrayList<CampaignCategory>();
    public String ID;
    public String Name;
    public int Count;
    public String Mode;
    public String Cat;
    public String Cat_Key;
    public String CreateDate;
    public String ModifyDate;
    public boolean Active;
    public String Detail;
    public boolean IsSelected;
    @Override
    public Object clone( ) throws CloneNotSupportedException {
        return super.clone();
    }
}
