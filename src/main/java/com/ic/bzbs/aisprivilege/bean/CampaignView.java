/*
 * Models the full detail of one campaign as the server sends it, and builds image URLs for it. The
 * JSON constructor reads the flat keys through JsonUtil, then unpacks three nested parts: Extra, a
 * JSON object encoded as a string, into a CampaignExtra; the Pictures array into MarketGalleryView
 * entries; and the TracesJson string into TracePlanId, Value and Caption. Each nested step catches
 * its own JSONException, so a bad or missing part keeps its default while the rest is still
 * filled. The FullImageUrl* methods choose between the server's FullImageUrl and a URL built from
 * AppSetting.API_URL_BUZZEBEES and ID.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.util.Log;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignView implements Serializable, Cloneable {
	/**
	 * Set only by callers; the JSON constructor never touches it, so it stays false unless
	 * assigned.
	 */
	public boolean isFromNoti = false;
	
	public int ItemRemain = 0;
	
	/**
	 * Starts as an empty list, so it is never null even when Pictures is missing; the constructor
	 * swaps in a fresh list just before filling it.
	 */
	public ArrayList<MarketGalleryView> MarketGalleryView = new ArrayList<MarketGalleryView>();
	
	public int UseCount = 0;
	public int RedeemCount = 0;
	/**
	 * An empty string makes the FullImageUrl* methods build API URLs; any other value is rewritten
	 * instead.
	 */
	public String FullImageUrl = "";
	
	public String CustomCaption = "";
	
	public int ID;
	/**
	 * Money values use BigDecimal and default to zero for the no-argument constructor; the JSON
	 * constructor overwrites them with whatever JsonUtil.getBigDecimal returns.
	 */
	public BigDecimal UserPackagePrices = new BigDecimal(0);
	public BigDecimal UserSummaryPrices = new BigDecimal(0);
	
	public String AgencyName;
	public String AgencyID;
	public String Name;
	public String Detail;
	public String Condition;
	public String ReferenceCode;
	public String CategoryID;
	public String CategoryName;
	public String StartDate;
	public long ExpireDate;
	public String Location;
	public String Website;
	public String Discount;
	public String OriginalPrice;
	
	public String PricePerUnit;
	public String PointPerUnit;
	public String Quantity;
	public String RedeemMostPerPerson;
	
	public int PeopleLike;
	public String PeopleDislike;
	public String ItemCountSold;
	public String Under18;
	public String Delivered;
	public String StatusID;
	public String TermsAndConditions;
	public String CreateDate;
	public String CreateBy;
	public String ModifyDate;
	public String ModifyBy;
	public int Buzz;
	public String Score;
	public String Type;
	public String AgencyAddress;
	public String AgencyCity;
	public String AgencyCountry;
	
	public String AgencyZipCode;
	public String AgencyTel;
	public String AgencyWebsite;
	public String DayRemain;
	public String TracesJson;
	public boolean IsConditionPass;

	
	public int DayProceed;
	public String FanPageId;
	public int Like;
	public boolean IsLike;
	public String NextRedeemDate;
	public String LocationAgencyId;

	public long VoucherExpireDate;
	public long Qty;
	public String ConditionAlert;
	public boolean IsUsed;
	public long ExpireIn;
	
	public boolean IsSpecificPrintVoucher;
	public boolean IsWinner;
	public boolean HasWinner;
	
	public String CustomInput;
	
	public boolean IsRequirePoints;
	public long UserRequirePoints;
	public long UserPackagePoints;
	
	/**
	 * Stays null unless the Extra key holds text that parses as a JSON object.
	 */
	public CampaignExtra campaignExtra = null;
	public String campaignExtra_video_download_uri = "";
	
	/**
	 * Filled from TracesJson; when that array has several entries, only the last entry's values
	 * remain.
	 */
	public String TracePlanId;
	public String Value;
	public String Caption;
	
	public String InterfaceDisplay = "";
	public String PointType = "";

	public CampaignView() {

	}
	
	/**
	 * Reads each key of the same name from jsonDetail; TracesJson must be read before the trace
	 * step below, which parses it.
	 */
	public CampaignView(JSONObject jsonDetail) {
		
		AgencyName = JsonUtil.getString(jsonDetail,"AgencyName");
		ID = JsonUtil.getInt(jsonDetail,"ID");
		
		AgencyID = JsonUtil.getString(jsonDetail,"AgencyID");
		
		Name = JsonUtil.getString(jsonDetail,"Name");
		Detail = JsonUtil.getString(jsonDetail,"Detail");
		Condition = JsonUtil.getString(jsonDetail,"Condition");
		ReferenceCode = JsonUtil.getString(jsonDetail,"ReferenceCode");
		CategoryID = JsonUtil.getString(jsonDetail,"CategoryID");
		CategoryName = JsonUtil.getString(jsonDetail,"CategoryName");
		StartDate = JsonUtil.getString(jsonDetail,"StartDate");
		ExpireDate = JsonUtil.getLong(jsonDetail,"ExpireDate");
		Location = JsonUtil.getString(jsonDetail,"Location");
		Website = JsonUtil.getString(jsonDetail,"Website");
		Discount = JsonUtil.getString(jsonDetail,"Discount");
		OriginalPrice = JsonUtil.getString(jsonDetail,"OriginalPrice");
		
		PricePerUnit = JsonUtil.getString(jsonDetail,"PricePerUnit");
		PointPerUnit = JsonUtil.getString(jsonDetail,"PointPerUnit");
		Quantity = JsonUtil.getString(jsonDetail,"Quantity");
		RedeemMostPerPerson = JsonUtil.getString(jsonDetail,"RedeemMostPerPerson");
		
		PeopleLike = JsonUtil.getInt(jsonDetail,"PeopleLike");
		PeopleDislike = JsonUtil.getString(jsonDetail,"PeopleDislike");
		ItemCountSold = JsonUtil.getString(jsonDetail,"ItemCountSold");
		Under18 = JsonUtil.getString(jsonDetail,"Under18");
		Delivered = JsonUtil.getString(jsonDetail,"Delivered");
		StatusID = JsonUtil.getString(jsonDetail,"StatusID");
		TermsAndConditions = JsonUtil.getString(jsonDetail,"TermsAndConditions");
		CreateDate = JsonUtil.getString(jsonDetail,"CreateDate");
		CreateBy = JsonUtil.getString(jsonDetail,"CreateBy");
		ModifyDate = JsonUtil.getString(jsonDetail,"ModifyDate");
		ModifyBy = JsonUtil.getString(jsonDetail,"ModifyBy");
		Buzz = JsonUtil.getInt(jsonDetail,"Buzz");
		Score = JsonUtil.getString(jsonDetail,"Score");
		Type = JsonUtil.getString(jsonDetail,"Type");
		AgencyAddress = JsonUtil.getString(jsonDetail,"AgencyAddress");
		AgencyCity = JsonUtil.getString(jsonDetail,"AgencyCity");
		AgencyCountry = JsonUtil.getString(jsonDetail,"AgencyCountry");
		
		AgencyZipCode = JsonUtil.getString(jsonDetail,"AgencyZipCode");
		AgencyTel = JsonUtil.getString(jsonDetail,"AgencyTel");
		AgencyWebsite = JsonUtil.getString(jsonDetail,"AgencyWebsite");
		DayRemain = JsonUtil.getString(jsonDetail,"DayRemain");
		TracesJson = JsonUtil.getString(jsonDetail,"TracesJson");
		IsConditionPass = JsonUtil.getBoolean(jsonDetail, "IsConditionPass");
		
		DayProceed = JsonUtil.getInt(jsonDetail,"DayProceed");	
		FanPageId = JsonUtil.getString(jsonDetail,"FanPageId");
		Like = JsonUtil.getInt(jsonDetail,"Like");
		IsLike = JsonUtil.getBoolean(jsonDetail,"IsLike");
		NextRedeemDate = JsonUtil.getString(jsonDetail,"NextRedeemDate");
		LocationAgencyId = JsonUtil.getString(jsonDetail,"LocationAgencyId");
		UseCount = JsonUtil.getInt(jsonDetail,"UseCount");	
		RedeemCount = JsonUtil.getInt(jsonDetail,"RedeemCount");
		
		VoucherExpireDate = JsonUtil.getLong(jsonDetail,"VoucherExpireDate");
		Qty = JsonUtil.getLong(jsonDetail,"Qty");
		ConditionAlert = JsonUtil.getString(jsonDetail,"ConditionAlert");
		IsUsed = JsonUtil.getBoolean(jsonDetail, "IsUsed");
		ExpireIn = JsonUtil.getLong(jsonDetail,"ExpireIn");
		
		IsSpecificPrintVoucher = JsonUtil.getBoolean(jsonDetail, "IsSpecificPrintVoucher");
		IsWinner = JsonUtil.getBoolean(jsonDetail, "IsWinner");
		HasWinner = JsonUtil.getBoolean(jsonDetail, "HasWinner");
		FullImageUrl = JsonUtil.getString(jsonDetail,"FullImageUrl");
		
		CustomInput = JsonUtil.getString(jsonDetail,"CustomInput");
		CustomCaption = JsonUtil.getString(jsonDetail,"CustomCaption");
		
		IsRequirePoints = JsonUtil.getBoolean(jsonDetail, "IsRequirePoints");
		UserRequirePoints = JsonUtil.getLong(jsonDetail,"UserRequirePoints");
		UserPackagePoints = JsonUtil.getLong(jsonDetail,"UserPackagePoints");
		UserPackagePrices = JsonUtil.getBigDecimal(jsonDetail,"UserPackagePrices");
		UserSummaryPrices = JsonUtil.getBigDecimal(jsonDetail,"UserSummaryPrices");
		
		// Extra arrives as JSON text inside a string field, so it is parsed a second time. Null or
		// empty text skips it, and a parse failure is logged and leaves campaignExtra null.
		String Extra = JsonUtil.getString(jsonDetail,"Extra");
		if (Extra != null && !Extra.equals("")) {
			try {
				JSONObject jsonExtra = new JSONObject(Extra);
				campaignExtra = new CampaignExtra(jsonExtra);
			} catch (JSONException e) {
				Log.i("MyLog", "(JSONException|Extra):" + e.getMessage());
			}
		}
		
		try {
			// getJSONArray throws when Pictures is absent or is not an array; the catch then keeps
			// the empty default list. If an element fails partway through, the pictures added
			// before it are kept.
			JSONArray mjsonArrayProfile = jsonDetail.getJSONArray("Pictures");
			MarketGalleryView = new ArrayList<MarketGalleryView>();
			for (int i = 0; i < mjsonArrayProfile.length(); i++) {
				JSONObject jsonpicture = mjsonArrayProfile.getJSONObject(i);
				MarketGalleryView.add(new MarketGalleryView(jsonpicture));
			}
		} catch (JSONException e) {
			Log.i("MyLog", "(JSONException|Badge):" + e.getMessage());
		}
		
		// The literal "<null>" is skipped just like null and the empty string.
		if (TracesJson != null && !TracesJson.equals("<null>") && !TracesJson.equals("")) {
			try {
				JSONArray traceArr = new JSONArray(TracesJson);
				// Each pass overwrites the three trace fields, so with entries A then B the object
				// ends up with B's values. Parse errors are swallowed silently, leaving whatever
				// was set before the failure.
				for (int i = 0; i < traceArr.length(); i++) {
					JSONObject jsontrace = traceArr.getJSONObject(i);
					
					TracePlanId = JsonUtil.getString(jsontrace,"TracePlanId");
					Value = JsonUtil.getString(jsontrace,"Value");
					Caption = JsonUtil.getString(jsontrace,"Caption");
				}
			} catch (JSONException e) {
				
			}
		}
		
		InterfaceDisplay = JsonUtil.getString(jsonDetail,"InterfaceDisplay");
		PointType = JsonUtil.getString(jsonDetail,"PointType");
	}
		
	/**
	 * Inserts a suffix before every "?" in FullImageUrl, so "p.jpg?v=2" becomes
	 * "p.jpg-thumbnail?v=2"; a URL with no "?" comes back unchanged. Without a FullImageUrl, it
	 * asks the API by campaign ID with type=thumbnail.
	 */
	public String FullImageUrlThumb() {
		String img = "";

		if (!FullImageUrl.equals("")) {
			img = FullImageUrl.replace("?", "-thumbnail?");
		}else{
			img = AppSetting.API_URL_BUZZEBEES+"api/campaign/" +ID + "/picture?type=thumbnail";
		}
		
		return img;
	}
	
	/**
	 * Same rewrite as FullImageUrlThumb, with the -small suffix and type=small.
	 */
	public String FullImageUrlSmall() {
		String img = "";

		if (!FullImageUrl.equals("")) {
			img = FullImageUrl.replace("?", "-small?");
		}else{
			img = AppSetting.API_URL_BUZZEBEES+"api/campaign/" +ID + "/picture?type=small";
		}
		
		return img;
	}
	

	/**
	 * Returns FullImageUrl untouched. The fallback appends ModifyDate after the API picture path
	 * instead of a type parameter.
	 */
	public String FullImageUrlMiddle() {
		String img = "";

		if (!FullImageUrl.equals("")) {
			img = FullImageUrl;
		}else{
			img = AppSetting.API_URL_BUZZEBEES+"api/campaign/" +ID + "/picture?modifydate="+ModifyDate;
		}
		
		return img;
	}

	
	/**
	 * Same rewrite with the -large suffix and type=large.
	 */
	public String FullImageUrlLarge() {
		String img = "";
		
		if (!FullImageUrl.equals("")) {
			img = FullImageUrl.replace("?", "-large?");
		}else{
			img = AppSetting.API_URL_BUZZEBEES+"api/campaign/" +ID + "/picture?type=large";
		}
		
		return img;
	}
	
	/**
	 * Shallow copy: the clone shares the MarketGalleryView list and the campaignExtra object with
	 * the original, so a change made through one copy is seen by the other.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
