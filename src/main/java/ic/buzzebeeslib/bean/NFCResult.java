/*
 * Parses a scan result: agency, location, place and tag info, a creation time, a write-back flag
 * and a fallback alert, then builds an NFCPlan from each entry of "plans". Plans are split into
 * two lists by the prefix of their Type.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NFCResult implements Serializable, Cloneable {

    /**
     * Tag used for the error log written when the plans array cannot be read.
     */
    private final String LOGCAT = "buzzebees.nfc";
    
    public String type = "";
    public String agency_id = "";
    public String location_id = "";
    public String fb_place_id = "";
    public String nfc_info = "";
    public long created_time = 0;
    public boolean is_write_back = false;
    public String alert_no_plan = "";
    /**
     * Holds plans whose lower-cased Type starts with "redeem", "campaign" or "share".
     */
    public ArrayList<NFCPlan> planes_promp = new ArrayList<NFCPlan>();
    /**
     * Holds every plan whose Type matches none of the planes_promp prefixes.
     */
    public ArrayList<NFCPlan> planes_action = new ArrayList<NFCPlan>();
    
    public NFCResult() {}
    
    /**
     * A shallow copy, so the clone shares both plan lists with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    public NFCResult(JSONObject objJson) {
        this.type = JsonUtil.getString(objJson, "type");
        this.agency_id = JsonUtil.getString(objJson, "agency_id");
        this.location_id = JsonUtil.getString(objJson, "location_id");
        this.fb_place_id = JsonUtil.getString(objJson, "fb_place_id");
        this.nfc_info = JsonUtil.getString(objJson, "nfc_info");
        this.created_time = JsonUtil.getLong(objJson, "created_time");
        this.is_write_back = JsonUtil.getBoolean(objJson, "is_write_back");
        this.alert_no_plan = JsonUtil.getString(objJson, "alert_no_plan");
        try {
            // If "plans" is missing, or an element is not an object, the JSONException is logged.
            // Plans added before the failure are kept.
            JSONArray json_plans = objJson.getJSONArray("plans");
            for (int i=0; i < json_plans.length(); i++){
                JSONObject jsonPlan = json_plans.getJSONObject(i);
                NFCPlan objNFCPlan = new NFCPlan(jsonPlan);
                // A Type of "Share_fb", for example, lower-cases to "share_fb" and matches the
                // "share" prefix, so it goes into planes_promp.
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
            LogUtil.LogE(LOGCAT, "(NFCResult|JSONException):" + e.getMessage());
        }
    }
    
}
