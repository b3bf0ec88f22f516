/*
 * Parses the survey section of a campaign extra into an incorrect_limit string and an ordered list
 * of survey pages, one CampaignExtraSurveyPage per element of pages.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.util.Log;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignExtraSurvey implements Serializable,Cloneable{

    public CampaignExtraSurvey(JSONObject jsonObject){
        Incorrect_limit = JsonUtil.getString(jsonObject, "incorrect_limit");
        try {
            JSONArray jsonItems = jsonObject.getJSONArray("pages");
            // The list is replaced only after pages is found, so it is never null. A JSONException
            // on one element stops the loop, keeps the earlier pages and is logged.
            ArrayCampaignExtraSurveyPages = new ArrayList<CampaignExtraSurveyPage>();
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                CampaignExtraSurveyPage campaignExtraSurveyPage = new CampaignExtraSurveyPage(jsonItem);
                ArrayCampaignExtraSurveyPages.add(campaignExtraSurveyPage);
            }
        } catch (JSONException e) {
            Log.i("MyLog", "(JSONException|CampaignExtraSurvey):" + e.getMessage());
        }
    }
    public String Incorrect_limit;
    public ArrayList<CampaignExtraSurveyPage> ArrayCampaignExtraSurveyPages = new ArrayList<CampaignExtraSurveyPage>();

    /**
     * Shallow: the clone shares the page list, so adding or changing pages through either copy
     * affects both.
     */
    @Override
    public Object clone( ) throws CloneNotSupportedException {
        return super.clone();
    }
}
