/*
 * Parses an incorrect_limit value and a pages array into CampaignExtraSurveyPage objects, the same
 * way CampaignExtraSurvey does. It also offers a no-argument constructor that leaves the page list
 * empty and Incorrect_limit null.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.util.Log;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignExtraField implements Serializable,Cloneable{

    public CampaignExtraField(){}
    public CampaignExtraField(JSONObject jsonObject){
        Incorrect_limit = JsonUtil.getString(jsonObject, "incorrect_limit");
        try {
            // If pages is missing, the initial empty list stays. If an element part-way through is
            // not an object, the pages read before it are kept and the error is logged.
            JSONArray jsonItems = jsonObject.getJSONArray("pages");
            ArrayCampaignExtraPages = new ArrayList<CampaignExtraSurveyPage>();
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                CampaignExtraSurveyPage campaignExtraSurveyPage = new CampaignExtraSurveyPage(jsonItem);
                ArrayCampaignExtraPages.add(campaignExtraSurveyPage);
            }
        } catch (JSONException e) {
            Log.i("MyLog", "(JSONException):" + e.getMessage());
        }
    }
    /**
     * Kept as the string JsonUtil returns; it is not converted to a number here.
     */
    public String Incorrect_limit;
    public ArrayList<CampaignExtraSurveyPage> ArrayCampaignExtraPages = new ArrayList<CampaignExtraSurveyPage>();

    @Override
    public Object clone( ) throws CloneNotSupportedException {
        return super.clone();
    }
}
