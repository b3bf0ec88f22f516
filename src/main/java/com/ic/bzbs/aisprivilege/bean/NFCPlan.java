/*
 * Holds one NFC plan read from JSON: identifiers, a time window, target links and apps, and
 * sharing details. NFCResult builds these from its plans array and sorts them by Type. The field
 * defaults of empty strings, zero and false survive only with the no-argument constructor, because
 * the JSON constructor assigns every field.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class NFCPlan implements Serializable, Cloneable {

	public NFCPlan() {

	}

	public NFCPlan(JSONObject pJsonPlan) {

		this.PlanDetail = JsonUtil.getString(pJsonPlan, "PlanDetail");

		// A plan whose PlanDetail is empty falls back to its Id, so a plan with PlanDetail "" and
		// Id "p7" gets PlanDetail "p7".
		if (this.PlanDetail.equals("")) {
			this.PlanDetail = JsonUtil.getString(pJsonPlan, "Id");
		}

		this.Id = JsonUtil.getString(pJsonPlan, "Id");
		this.AgencyId = JsonUtil.getString(pJsonPlan, "AgencyId");
		this.StartTime = JsonUtil.getLong(pJsonPlan, "StartTime");
		this.EndTime = JsonUtil.getLong(pJsonPlan, "EndTime");
		this.Type = JsonUtil.getString(pJsonPlan, "Type");
		this.NfcInfo = JsonUtil.getString(pJsonPlan, "NfcInfo");
		this.Url = JsonUtil.getString(pJsonPlan, "Url");
		this.AndroidApp = JsonUtil.getString(pJsonPlan, "AndroidApp");
		this.IosApp = JsonUtil.getString(pJsonPlan, "IosApp");
		this.Message = JsonUtil.getString(pJsonPlan, "Message");
		this.Place = JsonUtil.getString(pJsonPlan, "Place");
		// CampaignId is read as an int, unlike the string identifiers above it.
		this.CampaignId = JsonUtil.getInt(pJsonPlan, "CampaignId");
		this.RequiredActionBeforeRedeem = JsonUtil.getBoolean(pJsonPlan, "RequiredActionBeforeRedeem");

		this.Share_name = JsonUtil.getString(pJsonPlan, "Share_name");
		this.Share_caption = JsonUtil.getString(pJsonPlan, "Share_caption");
		this.Share_picture = JsonUtil.getString(pJsonPlan, "Share_picture");
		// Share_link reads the same "Url" key as Url, so after JSON construction the two always
		// hold the same value.
		this.Share_link = JsonUtil.getString(pJsonPlan, "Url");
		this.Share_description = JsonUtil.getString(pJsonPlan, "Share_description");
		this.Share_RequireForReDeem = JsonUtil.getBoolean(pJsonPlan, "Share_RequireForReDeem");
	}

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

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
