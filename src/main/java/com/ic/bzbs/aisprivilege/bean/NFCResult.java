/*
 * Parses an NFC scan result from JSON: the scalar fields first, then the "plans" array, with each
 * element becoming an NFCPlan sorted into one of two lists. Plans whose Type starts with redeem,
 * campaign or share go to planes_promp, and all others go to planes_action, both in array order.
 * Both constructors start from the same empty defaults, so neither list is null after
 * construction.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.util.Log;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NFCResult implements Serializable, Cloneable {

    public NFCResult() {
        this.type = "";
        this.agency_id = "";
        this.location_id = "";
        this.fb_place_id = "";
        this.nfc_info = "";
        this.created_time = 0;

        this.is_write_back = false;
        this.alert_no_plan = "";
        this.planes_promp = new ArrayList<NFCPlan>();
        this.planes_action = new ArrayList<NFCPlan>();
    }

    public NFCResult(JSONObject jsonNFCObject) {

        // The defaults are set before reading, so a failure while reading plans still leaves both
        // lists empty and not null.
        this.type = "";
        this.agency_id = "";
        this.location_id = "";
        this.fb_place_id = "";
        this.nfc_info = "";
        this.created_time = 0;

        this.is_write_back = false;
        this.alert_no_plan = "";
        this.planes_promp = new ArrayList<NFCPlan>();
        this.planes_action = new ArrayList<NFCPlan>();

        this.type = JsonUtil.getString(jsonNFCObject, "type");
        this.agency_id = JsonUtil.getString(jsonNFCObject, "agency_id");
        this.location_id = JsonUtil.getString(jsonNFCObject, "location_id");
        this.fb_place_id = JsonUtil.getString(jsonNFCObject, "fb_place_id");
        this.nfc_info = JsonUtil.getString(jsonNFCObject, "nfc_info");
        this.created_time = JsonUtil.getLong(jsonNFCObject, "created_time");

        this.is_write_back = JsonUtil.getBoolean(jsonNFCObject, "is_write_back");
        this.alert_no_plan = JsonUtil.getString(jsonNFCObject, "alert_no_plan");

        try {
            // A missing or non-array "plans" value throws here and the catch logs it, so both
            // lists stay empty. An error on a later element keeps the plans added before it.
            JSONArray json_plans = jsonNFCObject.getJSONArray("plans");

            for (int s = 0; s < json_plans.length(); s++) {
                JSONObject jsonPlan = json_plans.getJSONObject(s);

                NFCPlan objNFCPlan = new NFCPlan(jsonPlan);

                // The check ignores case, so "RedeemCode" and "share" become prompt plans while
                // "url" becomes an action plan.
                if (objNFCPlan.Type.toLowerCase().startsWith("redeem")) {
                    this.planes_promp.add(objNFCPlan);
                } else if (objNFCPlan.Type.toLowerCase().startsWith("campaign")) {
                    this.planes_promp.add(objNFCPlan);
                } else if (objNFCPlan.Type.toLowerCase().startsWith("share")) {
                    this.planes_promp.add(objNFCPlan);
                } else {
                    this.planes_action.add(objNFCPlan);
                }
            }
        } catch (JSONException e) {
            Log.e(LOGCAT, "(NFCResult|JSONException):" + e.getMessage());
        }
    }

    /**
     * Instance initialisers run before the constructor body, so LOGCAT is already set when the
     * catch block logs.
     */
    private final String LOGCAT = "buzzebees.nfc";

    public String type;
    public String agency_id;
    public String location_id;
    public String fb_place_id;
    public String nfc_info;
    public long created_time;

    public boolean is_write_back;
    public String alert_no_plan;
    public ArrayList<NFCPlan> planes_promp;
    public ArrayList<NFCPlan> planes_action;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
