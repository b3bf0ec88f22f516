/*
 * Holds the campaign summary carried in a notification payload, as plain public strings. The JSON
 * constructor copies each field from the key of the same name through JsonUtil.getString. Every
 * value stays text, including numeric-looking ones such as prices, quantities and ratings, so any
 * parsing is left to the caller. The no-argument constructor leaves every field null for manual
 * filling.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CampaignNotification implements Serializable {
	
	public String ID;
	public String Name;

	public String AgencyName;
	public String AgencyAddress;
	public String AgencyCity;
	public String AgencyCountry;
	public String AgencyZipCode;
	public String AgencyTel;

	/**
	 * Price, point, quantity and remaining-day values are kept as strings, unlike the numeric
	 * types CampaignView uses for some of the same keys, so callers must convert them before doing
	 * arithmetic.
	 */
	public String PricePerUnit;
	public String PointPerUnit;
	public String Discount;
	public String Qty;
	public String Buzz;
	public String DayRemain;
	public String Type;
	public String Website;
	public String Delivered;
	public String RedeemMostPerPerson;
	/**
	 * Raw JSON text copied verbatim; it is not parsed here.
	 */
	public String TracesJson;
	public String Rating;
	public String IsConditionPass;
	
	public CampaignNotification() {

	}
	
	public CampaignNotification(JSONObject jsonDetail) {
		ID = JsonUtil.getString(jsonDetail,"ID");
		Name = JsonUtil.getString(jsonDetail,"Name");
		
		AgencyName = JsonUtil.getString(jsonDetail,"AgencyName");
		AgencyAddress = JsonUtil.getString(jsonDetail,"AgencyAddress");
		AgencyCity = JsonUtil.getString(jsonDetail,"AgencyCity");
		AgencyCountry = JsonUtil.getString(jsonDetail,"AgencyCountry");
		AgencyZipCode = JsonUtil.getString(jsonDetail,"AgencyZipCode");
		AgencyTel = JsonUtil.getString(jsonDetail,"AgencyTel");
		

		PricePerUnit = JsonUtil.getString(jsonDetail,"PricePerUnit");
		PointPerUnit = JsonUtil.getString(jsonDetail,"PointPerUnit");
		Discount = JsonUtil.getString(jsonDetail,"Discount");
		Qty = JsonUtil.getString(jsonDetail,"Qty");
		Discount = JsonUtil.getString(jsonDetail,"Discount");
		Buzz = JsonUtil.getString(jsonDetail,"Buzz");
		DayRemain = JsonUtil.getString(jsonDetail,"DayRemain");
		Type = JsonUtil.getString(jsonDetail,"Type");
		Website = JsonUtil.getString(jsonDetail,"Website");
		Delivered = JsonUtil.getString(jsonDetail,"Delivered");
		RedeemMostPerPerson = JsonUtil.getString(jsonDetail,"RedeemMostPerPerson");
		TracesJson = JsonUtil.getString(jsonDetail,"TracesJson");
		Rating = JsonUtil.getString(jsonDetail,"Rating");
		IsConditionPass = JsonUtil.getString(jsonDetail,"IsConditionPass");
		
	}
	
}
