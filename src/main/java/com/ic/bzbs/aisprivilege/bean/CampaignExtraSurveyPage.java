/*
 * Parses one survey page: its title, type and expected answer, a list of field strings and a list
 * of input definitions. fields and inputs are read in separate try blocks, so a missing fields
 * array does not stop inputs from being read. user_answer is not read from JSON and starts empty.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.util.Log;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignExtraSurveyPage implements Serializable,Cloneable {
    public CampaignExtraSurveyPage(JSONObject jsonObject) {
        title = JsonUtil.getString(jsonObject, "title");
        type = JsonUtil.getString(jsonObject, "type");
        answer = JsonUtil.getString(jsonObject, "answer");
        try {
            JSONArray jsonFields = jsonObject.getJSONArray("fields");
            // Appends to the list created by the field initializer, which runs before this
            // constructor body, so fields is never null here. A bad element stops the loop, and
            // the entries added so far are kept.
            for (int i = 0; i < jsonFields.length(); i++) {
                String field = jsonFields.getString(i);
                fields.add(field);
            }
        } catch (JSONException e) {
            Log.i("MyLog", "(JSONException):" + e.getMessage());
        }
        try {
            JSONArray jsonInputs = jsonObject.getJSONArray("inputs");
            // Each input becomes a CampaignExtraSurveyPageInput, appended in JSON order to the
            // initialized list.
            for (int i = 0; i < jsonInputs.length(); i++) {
                JSONObject jsonInput = jsonInputs.getJSONObject(i);
                CampaignExtraSurveyPageInput campaignExtraSurveyPageInput = new CampaignExtraSurveyPageInput(jsonInput);
                inputs.add(campaignExtraSurveyPageInput);
            }
        } catch (JSONException e) {
            Log.i("MyLog", "(JSONException):" + e.getMessage());
        }
    }

    public String title = "";
    public String type = "";
    public String answer = "";
    public ArrayList<String> fields = new ArrayList<String>();
    public ArrayList<CampaignExtraSurveyPageInput> inputs = new ArrayList<CampaignExtraSurveyPageInput>();
    public String user_answer="";

    /**
     * Shallow: a clone shares fields and inputs with the original, but reassigning user_answer on
     * one copy does not change the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
