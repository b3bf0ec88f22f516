/*
 * Describes one NFC action and can chain a second action behind it. A tag is built from an
 * NFCPlan, from a JSON object, or bare from a media type and action name. The plan constructor
 * picks the first action from the start of the plan's type string. When that type holds an
 * underscore after its first character, parseNextNFCTag builds the second action from the end of
 * the string and links it through NextNFCTag. The JSON constructor reads long key names and falls
 * back to short keys (AN, RC, RA, RW) when the long value reads as empty.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class NFCTag implements Serializable {
	public String MediaType = "";
	
	public String ActionName = "";
	
	// Status
	public String Status_Message = "";
	
	public String Share_app_id = "";
	public String Share_name = "";
	public String Share_caption = "";
	public String Share_picture = "";
	public String Share_link = "";
	public String Share_description = "";
	public boolean Share_RequireForReDeem = false;
	
	public String CheckIn_PlaceID = "";
	public String CheckIn_Message = "";
	/**
	 * Boxed Double, so it stays null until the check-in branch sets 0.0 or the JSON constructor
	 * assigns it.
	 */
	public Double CheckIn_Latitude;
	public Double CheckIn_Longitude;
	
	public int ReDeem_CampaignID;
	public boolean ReDeem_Auto = false;
	public boolean ReDeem_WriteBack = false;
	
	public String OpenApp_NameSpace = "";
	
	public String OpenUrl_Link = "";
	
	public String NFCWriteBack = "";
	
	/**
	 * Second action in the chain. Only parseNextNFCTag sets it. The linked tag is made with the
	 * bare constructor, so a chain built from a plan is at most two tags long.
	 */
	public NFCTag NextNFCTag = null;
	public NFCResult objNFCResult = null;

	
	// Constructor
	public NFCTag(String pMediaType, NFCPlan nfcPlan, NFCResult nfcResult, String app_id) {
		// The plan's type is matched case-insensitively. The first five branches test a prefix, so
		// for "checkin_redeem" the check-in branch wins. The last three need the whole string to
		// match. A type that matches no branch leaves ActionName as "".
		this.MediaType = pMediaType;
		this.objNFCResult = nfcResult;
		// Load First Action
		if (nfcPlan.Type.toLowerCase().startsWith("redeem")) {
			this.ActionName = "ReDeem";
			this.ReDeem_CampaignID = nfcPlan.CampaignId;
			this.ReDeem_Auto = true;
			this.ReDeem_WriteBack = false;
		} else if (nfcPlan.Type.toLowerCase().startsWith("campaign")) {
			// "campaign" gives the same ReDeem action as "redeem" except that ReDeem_Auto is
			// false, not true.
			this.ActionName = "ReDeem";
			this.ReDeem_CampaignID = nfcPlan.CampaignId;
			this.ReDeem_Auto = false;
			this.ReDeem_WriteBack = false;
		} else if (nfcPlan.Type.toLowerCase().startsWith("checkin")) {
			this.ActionName = "CheckIn";
			this.CheckIn_PlaceID = nfcPlan.Place;
			this.CheckIn_Message = nfcPlan.Message;
			this.CheckIn_Latitude = 0.0;
			this.CheckIn_Longitude = 0.0;
		} else if (nfcPlan.Type.toLowerCase().startsWith("post")) {
			this.ActionName = "Status";
			this.Status_Message = nfcPlan.Message;
		} else if (nfcPlan.Type.toLowerCase().startsWith("share")) {
			this.ActionName = "Share";
			this.Share_app_id = app_id;
			this.Share_name = nfcPlan.Share_name;
			this.Share_caption = nfcPlan.Share_caption;
			this.Share_picture = nfcPlan.Share_picture;
			this.Share_link = nfcPlan.Share_link;
			this.Share_description = nfcPlan.Share_description;
			this.Share_RequireForReDeem = nfcPlan.Share_RequireForReDeem;
		} else if (nfcPlan.Type.toLowerCase().equals("openapp")) {
			this.ActionName = "OpenApp";
			this.OpenApp_NameSpace = nfcPlan.AndroidApp;
		} else if (nfcPlan.Type.toLowerCase().equals("link")) {
			this.ActionName = "OpenUrl";
			// "link" and "video" both become OpenUrl and store the URL in both OpenApp_NameSpace
			// and OpenUrl_Link.
			this.OpenApp_NameSpace = nfcPlan.Url;
			this.OpenUrl_Link = nfcPlan.Url;
		} else if (nfcPlan.Type.toLowerCase().equals("video")) {
			this.ActionName = "OpenUrl";
			this.OpenApp_NameSpace = nfcPlan.Url;
			this.OpenUrl_Link = nfcPlan.Url;
		}
		// Parse Next NFC
		if (nfcPlan.Type.indexOf("_") > 0) {
			// The test requires indexOf("_") > 0, so an underscore at position 0 builds no next
			// tag. For "checkin_redeem" this tag is CheckIn and NextNFCTag is ReDeem with
			// nfcPlan.CampaignId. Both actions read the same plan fields.
			parseNextNFCTag(pMediaType, nfcPlan, app_id);
		}
	}
	
	/**
	 * @param pMediaType
	 * @param pActionName
	 */
	public NFCTag(String pMediaType, String pActionName) {
		this.MediaType = pMediaType;
		this.ActionName = pActionName;
	}
	
	/**
	 * For Load from JSON Body Access
	 * @param pMediaType
	 * @param jsonObject
	 */
	public NFCTag(String pMediaType, JSONObject jsonObject) {
		// Restores a tag from JSON. Each short key is read only when the matching long key comes
		// back as an empty string.
		this.MediaType = pMediaType;
		
		this.ActionName = JsonUtil.getString(jsonObject, "ActionName");
		if (JsonUtil.getString(jsonObject, "ActionName").equals("")) {
			this.ActionName = JsonUtil.getString(jsonObject, "AN");
		}
		
		this.Status_Message = JsonUtil.getString(jsonObject, "Status_Message");
		
		this.Share_app_id = JsonUtil.getString(jsonObject, "Share_app_id");
		this.Share_name = JsonUtil.getString(jsonObject, "Share_name");
		this.Share_caption = JsonUtil.getString(jsonObject, "Share_caption");
		this.Share_picture = JsonUtil.getString(jsonObject, "Share_picture");
		this.Share_link = JsonUtil.getString(jsonObject, "Share_link");
		this.Share_description = JsonUtil.getString(jsonObject, "Share_description");
		this.Share_RequireForReDeem = JsonUtil.getBoolean(jsonObject, "Share_RequireForReDeem");
		
		this.CheckIn_PlaceID = JsonUtil.getString(jsonObject, "CheckIn_PlaceID");
		this.CheckIn_Message = JsonUtil.getString(jsonObject, "CheckIn_Message");
		this.CheckIn_Latitude = JsonUtil.getDouble(jsonObject, "CheckIn_Latitude");
		this.CheckIn_Longitude = JsonUtil.getDouble(jsonObject, "CheckIn_Longitude");
		
		this.ReDeem_CampaignID = JsonUtil.getInt(jsonObject, "ReDeem_CampaignID");
		// ReDeem_CampaignID is first read as an int from the long key. The key is then read again
		// as a string, and only an empty result switches the value to "RC".
		if (JsonUtil.getString(jsonObject, "ReDeem_CampaignID").equals("")) {
			this.ReDeem_CampaignID = JsonUtil.getInt(jsonObject, "RC");
		}
		this.ReDeem_Auto = JsonUtil.getBoolean(jsonObject, "ReDeem_Auto");
		if (JsonUtil.getString(jsonObject, "ReDeem_Auto").equals("")) {
			this.ReDeem_Auto = JsonUtil.getBoolean(jsonObject, "RA");
		}
		this.ReDeem_WriteBack = JsonUtil.getBoolean(jsonObject, "ReDeem_WriteBack");
		if (JsonUtil.getString(jsonObject, "ReDeem_WriteBack").equals("")) {
			this.ReDeem_WriteBack = JsonUtil.getBoolean(jsonObject, "RW");
		}
	}
	
	/**
	 * Matches the end of the type string. The match order puts "redeem" before "campaign".
	 * Open-app, link and video have no branch here, so a plan ending in them leaves NextNFCTag
	 * unchanged. This method also overwrites this tag's MediaType.
	 */
	public void parseNextNFCTag(String pMediaType, NFCPlan nfcPlan, String app_id) {
		this.MediaType = pMediaType;
		if (nfcPlan.Type.toLowerCase().endsWith("redeem")) {
			NFCTag objNextNFCTag = new NFCTag(pMediaType, "ReDeem");
			objNextNFCTag.ReDeem_CampaignID = nfcPlan.CampaignId;
			objNextNFCTag.ReDeem_Auto = true;
			objNextNFCTag.ReDeem_WriteBack = false;
			this.NextNFCTag = objNextNFCTag;
		} else if (nfcPlan.Type.toLowerCase().endsWith("campaign")) {
			NFCTag objNextNFCTag = new NFCTag(pMediaType, "ReDeem");
			objNextNFCTag.ReDeem_CampaignID = nfcPlan.CampaignId;
			objNextNFCTag.ReDeem_Auto = false;
			objNextNFCTag.ReDeem_WriteBack = false;
			this.NextNFCTag = objNextNFCTag;
		} else if (nfcPlan.Type.toLowerCase().endsWith("checkin")) {
			NFCTag objNextNFCTag = new NFCTag(pMediaType, "CheckIn");
			objNextNFCTag.CheckIn_PlaceID = nfcPlan.Place;
			objNextNFCTag.CheckIn_Message = nfcPlan.Message;
			objNextNFCTag.CheckIn_Latitude = 0.0;
			objNextNFCTag.CheckIn_Longitude = 0.0;
			this.NextNFCTag = objNextNFCTag;
		} else if (nfcPlan.Type.toLowerCase().endsWith("post")) {
			NFCTag objNextNFCTag = new NFCTag(pMediaType, "Status");
			objNextNFCTag.Status_Message = nfcPlan.Message;
			this.NextNFCTag = objNextNFCTag;
		} else if (nfcPlan.Type.toLowerCase().endsWith("share")) {
			NFCTag objNextNFCTag = new NFCTag(pMediaType, "Share");
			
			// The share app id comes from the caller's app_id, not from the plan.
			objNextNFCTag.Share_app_id = app_id;
			objNextNFCTag.Share_name = nfcPlan.Share_name;
			objNextNFCTag.Share_caption = nfcPlan.Share_caption;
			objNextNFCTag.Share_picture = nfcPlan.Share_picture;
			objNextNFCTag.Share_link = nfcPlan.Share_link;
			objNextNFCTag.Share_description = nfcPlan.Share_description;
			objNextNFCTag.Share_RequireForReDeem = nfcPlan.Share_RequireForReDeem;
			this.NextNFCTag = objNextNFCTag;
		}
	}

}
