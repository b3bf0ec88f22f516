/*
 * Splits a campaign's extra JSON into its ad, survey and action sections, each parsed by its own
 * class. Because each section has its own try block, a missing section only leaves that field null
 * and the others are still read. For example, JSON holding only "survey" gives a null
 * campaignExtraAd and a null campaignExtraAction.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each of the three sections is parsed in its own try block.
 */
public class CampaignExtra implements Serializable,Cloneable{
    public CampaignExtraAd campaignExtraAd=null;
    public CampaignExtraSurvey campaignExtraSurvey=null;
    public CampaignExtraAction campaignExtraAction=null;
    public CampaignExtra(JSONObject jsonObject){
        try {
            JSONObject jsonAd = jsonObject.getJSONObject("ad");
            campaignExtraAd = new CampaignExtraAd(jsonAd);
        } catch (JSONException e) {
            Log.i("MyLog", "(JSONException|CampaignExtra|ad):" + e.getMessage());
        }
        try {
            JSONObject jsonSurvey = jsonObject.getJSONObject("survey");
            campaignExtraSurvey = new CampaignExtraSurvey(jsonSurvey);
        } catch (JSONException e) {
            Log.i("MyLog", "(JSONException|CampaignExtra|survey):" + e.getMessage());
        }
        try {
            JSONObject jsonAction = jsonObject.getJSONObject("action");
            campaignExtraAction = new CampaignExtraAction(jsonAction);
        } catch (JSONException e) {
            Log.i("MyLog", "(JSONException|CampaignExtra|action):" + e.getMessage());
        }

    }
    /**
     * Shallow: the clone shares the same three section objects as the original.
     */
    @Override
    public Object clone( ) throws CloneNotSupportedException {
        return super.clone();
    }
}
