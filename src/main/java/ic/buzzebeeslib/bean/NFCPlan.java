/*
 * Describes one plan attached to a scan result: ids, a validity window held as long StartTime and
 * EndTime values, the target URL and apps, a message, and share settings. NFCResult builds these
 * from its "plans" array and sorts them by Type.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class NFCPlan implements Serializable, Cloneable {

    public String PlanDetail = "";
    public String Id = "";
    public String AgencyId = "";
    public long StartTime = 0;
    public long EndTime = 0;
    public String Type = "";
    public String NfcInfo = "";
    public String Url = "";
    public String AndroidApp = "";
    public String IosApp = "";
    public String Message = "";
    public String Place = "";
    public int CampaignId = 0;
    public boolean RequiredActionBeforeRedeem = false;
    public String Share_name = "";
    public String Share_caption = "";
    public String Share_picture = "";
    public String Share_link = "";
    public String Share_description = "";
    public boolean Share_RequireForReDeem = false;
    
    public NFCPlan() {}

    /**
     * A shallow copy, which is fully separate because every field is a String or a primitive.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        NFCPlan objNFCPlan = (NFCPlan) super.clone();
        return objNFCPlan;
    }
    
    public NFCPlan(JSONObject objJson) {
        this.PlanDetail = JsonUtil.getString(objJson, "PlanDetail");
        // If PlanDetail comes back empty, it falls back to the Id value, so a plan with no detail
        // text still shows a label.
        if (this.PlanDetail.equals("")) this.PlanDetail = JsonUtil.getString(objJson, "Id");
        this.Id = JsonUtil.getString(objJson, "Id");
        this.AgencyId = JsonUtil.getString(objJson, "AgencyId");
        this.StartTime = JsonUtil.getLong(objJson, "StartTime");
        this.EndTime = JsonUtil.getLong(objJson, "EndTime");
        this.Type = JsonUtil.getString(objJson, "Type");
        this.NfcInfo = JsonUtil.getString(objJson, "NfcInfo");
        this.Url = JsonUtil.getString(objJson, "Url");
        this.AndroidApp = JsonUtil.getString(objJson, "AndroidApp");
        this.IosApp = JsonUtil.getString(objJson, "IosApp");
        this.Message = JsonUtil.getString(objJson, "Message");
        this.Place = JsonUtil.getString(objJson, "Place");
        this.CampaignId = JsonUtil.getInt(objJson, "CampaignId");
        this.RequiredActionBeforeRedeem = JsonUtil.getBoolean(objJson, "RequiredActionBeforeRedeem");
        this.Share_name = JsonUtil.getString(objJson, "Share_name");
        this.Share_caption = JsonUtil.getString(objJson, "Share_caption");
        this.Share_picture = JsonUtil.getString(objJson, "Share_picture");
        this.Share_link = JsonUtil.getString(objJson, "Url");
        this.Share_description = JsonUtil.getString(objJson, "Share_description");
        this.Share_RequireForReDeem = JsonUtil.getBoolean(objJson, "Share_RequireForReDeem");
    }
    
}
