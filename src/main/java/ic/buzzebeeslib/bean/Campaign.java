/*
 * Holds one campaign's data as read from a server JSON object, with string fields for most values
 * and typed fields for counts, flags, points and prices. The JSON constructor copies each key
 * through JsonUtil, resolves alternative key spellings and parent categories, then parses the
 * nested Extra text, the Pictures array, the TracesJson text and the Locations and Places arrays,
 * each inside its own try so a bad part is skipped. The FullImageUrl methods derive sized image
 * URLs from the stored image URL or, when it is empty, from the ID. Copies made by clone share
 * their nested objects with the original.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LogUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Campaign implements Serializable, Cloneable {

	public String AgencyName = "";
	public String ID = "";
	public String AgencyID = "";
	public String Name = "";
	public String Detail = "";
	public String Condition = "";
	public String ReferenceCode = "";
	public String CategoryID = "";
	public String CategoryName = "";
	public String StartDate = "";
	public String ExpireDate = "";
	public String Location = "";
	public String Website = "";
	public String Discount = "";
	public String OriginalPrice = "";
	public String PricePerUnit = "";
	public String PointPerUnit = "";
	public String Quantity = "";
	public String RedeemMostPerPerson = "";
	public int PeopleLike = 0;
	public String PeopleDislike = "";
	public String ItemCountSold = "";
	public String Under18 = "";
	public String Delivered = "";
	public String StatusID = "";
	public String TermsAndConditions = "";
	public String CreateDate = "";
	public String CreateBy = "";
	public String ModifyDate = "";
	public String ModifyBy = "";

	public int Buzz = 0;
	public String Score = "";

	public String Type = "";

	public String AgencyAddress = "";
	public String AgencyCity = "";
	public String AgencyCountry = "";
	public String AgencyZipCode = "";
	public String AgencyTel = "";
	public String AgencyWebsite = "";

	public String DayRemain = "";

	public String TracesJson = "";
	public boolean IsConditionPass = false;

	public String TracePlanId = "";
	public String Value = "";
	public String Caption = "";
	public String FanPageId = "";

	public boolean isFromNoti = false;

	public int ItemRemain = 0;
	public int DayProceed = 0;

	public boolean IsLike = false;
	public int UseCount = 0;
	public int RedeemCount = 0;
	public long VoucherExpireDate = 0;
	public long Qty = 0;
	public String ConditionAlert = "";
	public boolean IsUsed = false;
	public long ExpireIn = 0;
	public boolean IsSpecificPrintVoucher = false;
	public boolean IsWinner = false;
	public boolean HasWinner = false;
	public String CustomInput = "";
	public String CustomCaption = "";
	public boolean IsRequirePoints = false;
	public long UserRequirePoints = 0;

	public long UserPackagePoints = 0;
	/**
	 * Start at zero so a Campaign made with the empty constructor has usable amounts; the JSON
	 * constructor replaces them with whatever JsonUtil.getBigDecimal returns.
	 */
	public BigDecimal UserPackagePrices = new BigDecimal(0);
	public BigDecimal UserSummaryPrices = new BigDecimal(0);

	/**
	 * Parsed from the "Extra" string by the JSON constructor or convertJsonExtra; stays null when
	 * that string is empty or cannot be parsed.
	 */
	public CampaignExtra campaignExtra = null;
	public String campaignExtra_video_download_uri = "";
	public ArrayList<CampaignGallery> MarketGalleryView = new ArrayList<CampaignGallery>();
	public ArrayList<PlaceLocation> PlaceLocations = new ArrayList<PlaceLocation>();

	public String InterfaceDisplay = "";
	public String PointType = "";

	public String FullImageUrl = "";

	// raw "Extra" json as received
	public String jsonExtra = "";
	
	
	public Campaign() {

	}
	
	/**
	 * With FullImageUrl set, String.replace puts "-thumbnail" before every "?", so "img.jpg?v=2"
	 * becomes "img.jpg-thumbnail?v=2"; with it empty, the URL is built from the API base and ID,
	 * as base + "api/campaign/42/picture?type=thumbnail".
	 */
	public String FullImageUrlThumb(){
		
		  String tempImageUrl ="";
		  
		  if (!FullImageUrl.equals(""))
			  tempImageUrl = FullImageUrl.replace("?", "-thumbnail?");
		  else
			  tempImageUrl = LibConst.API_URL_BUZZEBEES + "api/campaign/"+ ID + "/picture?type=thumbnail";
		  
		  return tempImageUrl;
	}
	/**
	 * Same rule as FullImageUrlThumb with the "-small" suffix and type=small; a FullImageUrl with
	 * no "?" comes back unchanged.
	 */
	public String FullImageUrlSmall(){
		
		  String tempImageUrl ="";
		  
		  if (!FullImageUrl.equals(""))
			  tempImageUrl = FullImageUrl.replace("?", "-small?");
		  else
			  tempImageUrl = LibConst.API_URL_BUZZEBEES + "api/campaign/"+ ID + "/picture?type=small";
		  
		  return tempImageUrl;
	}
	
	/**
	 * Same rule again with "-large" and type=large.
	 */
	public String FullImageUrlLarge(){
		
		  String tempImageUrl ="";
		  
		  if (!FullImageUrl.equals(""))
			  tempImageUrl = FullImageUrl.replace("?", "-large?");
		  else
			  tempImageUrl = LibConst.API_URL_BUZZEBEES + "api/campaign/"+ ID + "/picture?type=large";
		  
		  return tempImageUrl;
	}

	public Campaign(JSONObject jObj) {

		AgencyName = JsonUtil.getString(jObj, "AgencyName");
		ID = JsonUtil.getString(jObj, "ID");
		AgencyID = JsonUtil.getString(jObj, "AgencyID");

		// Falls back to the "AgencyId" spelling when "AgencyID" gives null or empty.
		if (AgencyID == null || AgencyID.equals("")) {
			AgencyID = JsonUtil.getString(jObj, "AgencyId");

		}

		Name = JsonUtil.getString(jObj, "Name");
		Detail = JsonUtil.getString(jObj, "Detail");
		Condition = JsonUtil.getString(jObj, "Condition");
		ReferenceCode = JsonUtil.getString(jObj, "ReferenceCode");

		CategoryID = JsonUtil.getString(jObj, "CategoryID");

		// Same fallback to "CategoryId" when "CategoryID" is empty.
		if (CategoryID.equals("")) {
			CategoryID = JsonUtil.getString(jObj, "CategoryId");
		}

		// a parent category, when given, takes precedence
		String cid = JsonUtil.getString(jObj, "ParentCategoryId");
		if (cid != null && !cid.equals("")) {
			CategoryID = cid;
		}

		// Checked last, so "ParentCategoryID" overrides both "ParentCategoryId" and the campaign's
		// own category: with CategoryID 5, ParentCategoryId 2 and ParentCategoryID 3, the result
		// is 3.
		String pid = JsonUtil.getString(jObj, "ParentCategoryID");
		if (pid != null && !pid.equals("")) {
			CategoryID = pid;
		}
		CategoryName = JsonUtil.getString(jObj, "CategoryName");

		StartDate = JsonUtil.getString(jObj, "StartDate");
		ExpireDate = JsonUtil.getString(jObj, "ExpireDate");
		// The Location field is read from the "PlaceLocation" key.
		Location = JsonUtil.getString(jObj, "PlaceLocation");

		Website = JsonUtil.getString(jObj, "Website");
		Discount = JsonUtil.getString(jObj, "Discount");
		OriginalPrice = JsonUtil.getString(jObj, "OriginalPrice");
		PricePerUnit = JsonUtil.getString(jObj, "PricePerUnit");
		PointPerUnit = JsonUtil.getString(jObj, "PointPerUnit");
		Quantity = JsonUtil.getString(jObj, "Quantity");
		RedeemMostPerPerson = JsonUtil.getString(jObj, "RedeemMostPerPerson");
		PeopleLike = JsonUtil.getInt(jObj, "PeopleLike");
		PeopleDislike = JsonUtil.getString(jObj, "PeopleDislike");
		ItemCountSold = JsonUtil.getString(jObj, "ItemCountSold");
		Under18 = JsonUtil.getString(jObj, "Under18");
		Delivered = JsonUtil.getString(jObj, "Delivered");
		StatusID = JsonUtil.getString(jObj, "StatusID");
		TermsAndConditions = JsonUtil.getString(jObj, "TermsAndConditions");

		CreateDate = JsonUtil.getString(jObj, "CreateDate");
		CreateBy = JsonUtil.getString(jObj, "CreateBy");
		ModifyDate = JsonUtil.getString(jObj, "ModifyDate");
		ModifyBy = JsonUtil.getString(jObj, "ModifyBy");

		Buzz = JsonUtil.getInt(jObj, "Buzz");
		Score = JsonUtil.getString(jObj, "Score");

		Type = JsonUtil.getString(jObj, "Type");

		AgencyAddress = JsonUtil.getString(jObj, "AgencyAddress");
		AgencyCity = JsonUtil.getString(jObj, "AgencyCity");
		AgencyCountry = JsonUtil.getString(jObj, "AgencyCountry");
		AgencyZipCode = JsonUtil.getString(jObj, "AgencyZipCode");
		AgencyTel = JsonUtil.getString(jObj, "AgencyTel");
		AgencyWebsite = JsonUtil.getString(jObj, "AgencyWebsite");
		DayRemain = JsonUtil.getString(jObj, "DayRemain");
		TracesJson = JsonUtil.getString(jObj, "TracesJson");
		IsConditionPass = JsonUtil.getBoolean(jObj, "IsConditionPass");
		DayProceed = JsonUtil.getInt(jObj, "DayProceed");
		FanPageId = JsonUtil.getString(jObj, "FanPageId");

		LogUtil.LogI("devlog", "FanPageId " + FanPageId + "AgencyID "
				+ AgencyID);
		IsLike = JsonUtil.getBoolean(jObj, "IsLike");
		UseCount = JsonUtil.getInt(jObj, "UseCount");
		RedeemCount = JsonUtil.getInt(jObj, "RedeemCount");
		VoucherExpireDate = JsonUtil.getLong(jObj, "VoucherExpireDate");
		Qty = JsonUtil.getLong(jObj, "Qty");
		ConditionAlert = JsonUtil.getString(jObj, "ConditionAlert");
		IsUsed = JsonUtil.getBoolean(jObj, "IsUsed");
		ExpireIn = JsonUtil.getLong(jObj, "ExpireIn");
		IsSpecificPrintVoucher = JsonUtil.getBoolean(jObj,
				"IsSpecificPrintVoucher");
		IsWinner = JsonUtil.getBoolean(jObj, "IsWinner");
		HasWinner = JsonUtil.getBoolean(jObj, "HasWinner");
		
		FullImageUrl = JsonUtil.getString(jObj, "FullImageUrl");
		
		

		CustomInput = JsonUtil.getString(jObj, "CustomInput");
		CustomCaption = JsonUtil.getString(jObj, "CustomCaption");

		IsRequirePoints = JsonUtil.getBoolean(jObj, "IsRequirePoints");
		UserRequirePoints = JsonUtil.getLong(jObj, "UserRequirePoints");

		UserPackagePoints = JsonUtil.getLong(jObj, "UserPackagePoints");
		UserPackagePrices = JsonUtil.getBigDecimal(jObj, "UserPackagePrices");
		UserSummaryPrices = JsonUtil.getBigDecimal(jObj, "UserSummaryPrices");

		// convert Extra json ======================================
		jsonExtra = JsonUtil.getString(jObj, "Extra");

		// A parse failure is swallowed, leaving campaignExtra null.
		if (jsonExtra != null && !jsonExtra.equals("")) {
			try {
				campaignExtra = new CampaignExtra(new JSONObject(jsonExtra));
			} catch (Exception e) {
			}
		}
		// =================== Load gallery_image =======================
		 
		try {
			// getJSONArray throws when "Pictures" is missing or not an array, so MarketGalleryView
			// keeps the empty list from its initializer; a failure partway keeps the pictures
			// added so far.
			JSONArray jsonImgArr = jObj.getJSONArray("Pictures");

			MarketGalleryView = new ArrayList<CampaignGallery>();
			for (int i = 0; i < jsonImgArr.length(); i++) {
				JSONObject jsonImgObj = jsonImgArr.getJSONObject(i);
				MarketGalleryView.add(new CampaignGallery(jsonImgObj));
			}
		} catch (Exception e) {
		}
		// =====================================================

		if (TracesJson != null && !TracesJson.equals("<null>")
				&& !TracesJson.equals("")) {

			// The text "<null>" is skipped just like null or empty text.
			try {
				JSONArray jJsonTracesJsonArray = new JSONArray(TracesJson);

				// the last trace entry wins
				for (int i = 0; i < jJsonTracesJsonArray.length(); i++) {
					JSONObject jJsonTracesJsonarraySub = jJsonTracesJsonArray
							.getJSONObject(i);

					// Each entry overwrites all three fields, so with two entries the second one's
					// TracePlanId, Value and Caption remain; if an entry fails to parse, the
					// values from earlier entries stay.
					TracePlanId = JsonUtil.getString(jJsonTracesJsonarraySub,
							"TracePlanId");
					Value = JsonUtil.getString(jJsonTracesJsonarraySub, "Value");
					Caption = JsonUtil.getString(jJsonTracesJsonarraySub,
							"Caption");

				}
			} catch (Exception e) {

			}

		}

		// Get place_locations from both "Locations" and "Places"
		PlaceLocations = new ArrayList<PlaceLocation>();
		// Locations are read first and Places appended to the same list, so a campaign with two of
		// each ends with four entries in that order; the inner try skips a single bad entry and
		// the outer one covers a missing array.
		try {
			JSONArray places = jObj.getJSONArray("Locations");
			 
			
			for (int i = 0; i < places.length(); i++) {
				 
				try {
					JSONObject place = places.getJSONObject(i);
					PlaceLocations.add(new PlaceLocation(place));
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}

		try {

			JSONArray places = jObj.getJSONArray("Places");
			for (int i = 0; i < places.length(); i++) {
				try {

					JSONObject place = places.getJSONObject(i);
					PlaceLocations.add(new PlaceLocation(place));
				} catch (Exception e) {
				}
			}

		} catch (Exception e) {
		}

		InterfaceDisplay = JsonUtil.getString(jObj, "InterfaceDisplay");
		PointType = JsonUtil.getString(jObj, "PointType");

	}

	/**
	 * Shallow copy: the clone shares campaignExtra, the gallery and location lists and the
	 * BigDecimal values with the original, so changing a list through the clone changes the
	 * original's too.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Parses the given text into a new CampaignExtra, stores it in campaignExtra and returns it;
	 * on null or empty text, or a JSONException that is logged, it returns null and leaves
	 * campaignExtra as it was.
	 */
	public CampaignExtra convertJsonExtra(String jsonExtra) {
		CampaignExtra jsonObjExtra = null;

		if (jsonExtra != null && !jsonExtra.equals("")) {
			try {
				campaignExtra = new CampaignExtra(new JSONObject(jsonExtra));
				jsonObjExtra = campaignExtra;
			} catch (JSONException je) {
				LogUtil.LogI("MyLog", "(JSONException|Extra):" + je.getMessage());
			}
		}

		return jsonObjExtra;
	}

}
