/*
 * Parses the ad section of a campaign extra into a list of ad items. For types not starting with
 * "video", every item is kept in order. For video types, the list instead repeats one chosen item,
 * preferring the HD one on API level 11 and above and the non-HD one below that. A first pass
 * finds the candidates and a second pass builds the list.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.os.Build;
import android.util.Log;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignExtraAd implements Serializable,Cloneable {
    public String Type;
    public ArrayList<CampaignExtraAdItem> ArrayCampaignExtraAdItems = new ArrayList<CampaignExtraAdItem>();
    public CampaignExtraAd(JSONObject jsonObject) {
        Type = JsonUtil.getString(jsonObject, "type");
        try {
            JSONArray jsonItems = jsonObject.getJSONArray("items");
            CampaignExtraAdItem adItemVideoHD =null;
            CampaignExtraAdItem adItemVideoNormal =null;
            // First pass: remembers the last item whose quality is "hd" (in any case) and the last
            // item with any other quality. When there are several of each, later ones win.
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                CampaignExtraAdItem adItem = new CampaignExtraAdItem(jsonItem);
                if (Type.startsWith("video")){
                    if (adItem.Quality.toLowerCase().equals("hd")){
                        adItemVideoHD =adItem;
                    }else{
                        adItemVideoNormal =adItem;
                    }
                }
            }
            ArrayCampaignExtraAdItems = new ArrayList<CampaignExtraAdItem>();
            // Second pass: each element is parsed again. For video types the fresh item is not
            // used; the chosen candidate is added once and the pass stops there.
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                CampaignExtraAdItem adItem = new CampaignExtraAdItem(jsonItem);
                if (Type.startsWith("video")){
                    // Below API 11 only a non-HD item is added. If only HD items exist there, this
                    // loop adds nothing.
                    if (Build.VERSION.SDK_INT>=11){
                        if (adItemVideoHD!=null){
                            ArrayCampaignExtraAdItems.add(adItemVideoHD);
                        }else
                        if (adItemVideoNormal!=null){
                            ArrayCampaignExtraAdItems.add(adItemVideoNormal);
                        }
                    }else{
                        if (adItemVideoNormal!=null){
                            ArrayCampaignExtraAdItems.add(adItemVideoNormal);
                        }
                    }
                    break;
                }else{
                    ArrayCampaignExtraAdItems.add(adItem);
                }
            }
            // Fallback for that case: an empty list falls back to the HD item, so below API 11
            // with two HD-only items the list holds that item once. An empty items array leaves
            // both candidates null and the list empty.
            if (ArrayCampaignExtraAdItems.size()==0){
                if (adItemVideoHD!=null){
                    ArrayCampaignExtraAdItems.add(adItemVideoHD);
                }
            }
        } catch (JSONException e) {
            Log.i("MyLog", "(JSONException|CampaignExtraAd):" + e.getMessage());
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
