/*
 * Holds one dashboard entry built from a server JSON object: text lines, image, campaign data,
 * layout names and web-view flags, plus child entries read recursively from the
 * "subcampaigndetails" array. The image helpers and the two label builders only read fields set by
 * the constructor. GetTypeString and GetPointString need an Android Context to look up localized
 * resource strings.
 */
package ic.buzzebeeslib.bean;

import android.content.Context;

import ic.buzzebeeslib.R;
import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardItem implements Serializable, Cloneable {

    public String image_url = "";
    public String type = "";
    public String line1 = "";
    public String line2 = "";
    // Campaign
    public String campaigntype = "";
    public int campaignpoint = 0;
    public String campaignbarcode = "";
    public int campaigndiscount = 0;
    public int id = 0;
    public String cat = "";
    public String url = "";
    public String menu = "";
    public String size = "";
    public String and_ns = "";
    public String agency_id = "";
    public String dashboard_layout = "";
    public String campaigndetail_layout = "";
    public boolean autoredeem = false;
    public String autoredeem_url = "";
    public boolean web_dis_autoresize = false;
    public boolean web_dis_clearcache = false;
    public boolean web_dis_javascript = false;
    public boolean web_dis_javascript_cowa = false;
    public boolean web_dis_scrollbar = false;
    public boolean web_dis_zoom = false;
    public String ga_label = "";
    /**
     * Child entries parsed with this same constructor, so they can nest to any depth. A clone
     * shares this list with the original.
     */
    public ArrayList<DashboardItem> sub_dashboard_items = new ArrayList<DashboardItem>();;

    public DashboardItem() {
    }

    /**
     * Each field is copied from the JSON key of the same name through JsonUtil, then the child
     * array is parsed.
     */
    public DashboardItem(JSONObject objJson) {
        // Init
        this.image_url = JsonUtil.getString(objJson, "image_url");
        this.type = JsonUtil.getString(objJson, "type");
        this.line1 = JsonUtil.getString(objJson, "line1");
        this.line2 = JsonUtil.getString(objJson, "line2");
        // Campaign
        this.campaigntype = JsonUtil.getString(objJson, "campaigntype");
        this.campaignpoint = JsonUtil.getInt(objJson, "campaignpoint");
        this.campaignbarcode = JsonUtil.getString(objJson, "campaignbarcode");
        this.campaigndiscount = JsonUtil.getInt(objJson, "campaigndiscount");
        this.id = JsonUtil.getInt(objJson, "id");
        this.cat = JsonUtil.getString(objJson, "cat");
        this.url = JsonUtil.getString(objJson, "url");
        this.menu = JsonUtil.getString(objJson, "menu");
        this.size = JsonUtil.getString(objJson, "size");
        this.and_ns = JsonUtil.getString(objJson, "and_ns");
        this.agency_id = JsonUtil.getString(objJson, "agency_id");
        this.dashboard_layout = JsonUtil.getString(objJson, "dashboard_layout");
        this.campaigndetail_layout = JsonUtil.getString(objJson, "campaigndetail_layout");
        this.autoredeem = JsonUtil.getBoolean(objJson, "autoredeem");
        this.autoredeem_url = JsonUtil.getString(objJson, "autoredeem_url");
        this.web_dis_autoresize = JsonUtil.getBoolean(objJson, "web_dis_autoresize");
        this.web_dis_clearcache = JsonUtil.getBoolean(objJson, "web_dis_clearcache");
        this.web_dis_javascript = JsonUtil.getBoolean(objJson, "web_dis_javascript");
        this.web_dis_javascript_cowa = JsonUtil.getBoolean(objJson, "web_dis_javascript_cowa");
        this.web_dis_scrollbar = JsonUtil.getBoolean(objJson, "web_dis_scrollbar");
        this.web_dis_zoom = JsonUtil.getBoolean(objJson, "web_dis_zoom");
        this.ga_label = JsonUtil.getString(objJson, "ga_label");
        try {
            // The list is reset before the read, so if "subcampaigndetails" is missing and
            // getJSONArray throws, the item keeps an empty list. If a later element fails, the
            // children already added stay.
            this.sub_dashboard_items = new ArrayList<DashboardItem>();
            JSONArray arrSubItems = objJson.getJSONArray("subcampaigndetails");
            for (int i = 0; i < arrSubItems.length(); i++) {
                JSONObject objSubItem = arrSubItems.getJSONObject(i);
                this.sub_dashboard_items.add(new DashboardItem(objSubItem));
            }
        } catch (Exception ex) {
            ;
        }
    }

    /**
     * For "campaign" items (any case), inserts a suffix before every "?" in the URL, e.g.
     * "pic?v=2" becomes "pic-thumbnail?v=2". A URL with no "?" comes back unchanged. The small and
     * large variants below follow the same rule.
     */
    public String image_url_thumb() {
        if (this.type.toLowerCase().equals("campaign"))
            return image_url.replace("?", "-thumbnail?");
        else
            return image_url;
    }

    public String image_url_small() {
        if (this.type.toLowerCase().equals("campaign"))
            return image_url.replace("?", "-small?");
        else
            return image_url;
    }

    public String image_url_large() {
        if (this.type.toLowerCase().equals("campaign"))
            return image_url.replace("?", "-large?");
        else
            return image_url;
    }

    /**
     * Maps the campaigntype code to a label: "0" draw, "1" free, "2" or "3" a discount percentage,
     * "7" book. Any other code gives an empty string.
     */
    public String GetTypeString(Context appContext) {
        String strType = "";
        if (this.campaigntype.equals("0"))
            strType = appContext.getString(R.string.campaign_list_type_draw).toUpperCase();
        else if (this.campaigntype.equals("1"))
            strType = appContext.getString(R.string.campaign_list_type_free).toUpperCase();
        else if (this.campaigntype.equals("2") || this.campaigntype.equals("3")) {
            // The int discount is printed with grouping and no decimals, e.g. 1500 gives "1,500%"
            // and 25 gives "25%". Separators follow the default locale.
            NumberFormat formatterHasDigi = new DecimalFormat("###,###,###.##");
            strType = formatterHasDigi.format(this.campaigndiscount) + "%";
        } else if (this.campaigntype.equals("7")) {
            strType = appContext.getString(R.string.campaign_list_type_book).toUpperCase();
        }
        return strType;
    }

    public String GetPointString(Context appContext) {
        NumberFormat formatterHasDigi = new DecimalFormat("###,###,###.##");
        // Values of 1 or less, including 0 and negatives, take the singular resource, e.g. 2500
        // gives "2,500 " followed by market_points.
        if (this.campaignpoint <= 1)
            return formatterHasDigi.format(this.campaignpoint) + " " + appContext.getString(R.string.market_point);
        else
            return formatterHasDigi.format(this.campaignpoint) + " " + appContext.getString(R.string.market_points);

    }

    /**
     * Object.clone copies each field as is, so the clone and the original share
     * sub_dashboard_items.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
}
