/*
 * Holds one gallery image record read from the JSON keys of the same names. The helper methods
 * derive size variants of FullImageUrl.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class MarketGalleryView implements Serializable {

    public String ID;
    public String CampaignID;
    public String Caption;
    public String ImageUrl;
    public String FullImageUrl = "";

    public MarketGalleryView() {}
    
    public MarketGalleryView(JSONObject objJson){

        this.ID = JsonUtil.getString(objJson, "ID");
        this.CampaignID = JsonUtil.getString(objJson, "CampaignID");
        this.Caption = JsonUtil.getString(objJson, "Caption");
        this.ImageUrl = JsonUtil.getString(objJson, "ImageUrl");
        this.FullImageUrl = JsonUtil.getString(objJson, "FullImageUrl");
        
    }
    
    /**
     * Returns "" when FullImageUrl is empty. Otherwise adds a suffix before every "?", e.g.
     * "pic?v=2" becomes "pic-thumbnail?v=2". Small and large follow the same rule.
     */
    public String FullImageUrlThumb() {
        String strResult = "";
        if (!this.FullImageUrl.equals(""))
            strResult = this.FullImageUrl.replace("?", "-thumbnail?");
        return strResult;
    }
    
    public String FullImageUrlSmall() {
        String strResult = "";
        if (!this.FullImageUrl.equals(""))
            strResult = this.FullImageUrl.replace("?", "-small?");
        return strResult;
    }
    
    public String FullImageUrlLarge() {
        String strResult = "";
        if (!this.FullImageUrl.equals(""))
            strResult = this.FullImageUrl.replace("?", "-large?");
        return strResult;
    }
    
    /**
     * Returns FullImageUrl unchanged, with no suffix added.
     */
    public String FullImageUrlMiddle() {
        String strResult = "";
        if (!this.FullImageUrl.equals(""))
            strResult = this.FullImageUrl;
        return strResult;
    }

}
