/*
 * Holds one redeemed reward record as a flat, serializable value object built from a server JSON
 * object. The JSON constructor copies each field from a key of the same name through JsonUtil. The
 * exceptions are Location, which comes from "PlaceLocation", and NeverExpire, which is derived
 * from the text of "ExpireIn". The no-argument constructor only gives the app-install and display
 * strings empty defaults. clone makes a field-by-field copy for callers that need a separate
 * instance.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Every field is public and mutable, and numeric values are kept as longs read with
 * JsonUtil.getLong, except MinutesValidAfterUsed and LocationAgencyId, which are ints.
 */
public class Purchasing implements Serializable, Cloneable {

    public String ID;
    public String RedeemKey;
    public String Name;
    public String AgencyID;
    public String AgencyName;
    public long Type;
    public long RedeemDate;
    public boolean IsUsed;
    public long UsedDate;
    public long VoucherExpireDate;
    public long CurrentDate;
    public long ExpireIn;
    public boolean IsConditionPass;
    public boolean Delivered;
    public boolean IsShipped;
    public String ParcelNo;
    public long ShippingDate;
    public boolean IsSpecificPrintVoucher;
    public boolean IsWinner;
    public boolean HasWinner;
    public String Detail;
    public String Condition;
    public String ReferenceCode;
    public String CategoryID;
    public String CategoryName;
    public long StartDate;
    public long ExpireDate;
    public String Location;
    public String Website;
    public long Discount;
    public long OriginalPrice;
    public long PricePerUnit;
    public long PointPerUnit;
    public long Quantity;
    public long RedeemMostPerPerson;
    public long PeopleLike;
    public long PeopleDislike;
    public long ItemCountSold;
    public boolean Under18;
    public long StatusID;
    public String TermsAndConditions;
    public long CreateDate;
    public String CreateBy;
    public long ModifyDate;
    public String ModifyBy;
    public long Buzz;
    public long Score;
    public String AgencyAddress;
    public String AgencyCity;
    public String AgencyCountry;
    public String AgencyZipCode;
    public String AgencyTel;
    public long DayRemain;

    public String RefID;
    public String Serial;
    public String Barcode;
    public int MinutesValidAfterUsed;
    public String FlagUsedBy;
    public int LocationAgencyId;
    public String PrivilegeMessage;

    /**
     * Not read from a JSON key of its own: the JSON constructor sets it from whether the
     * "ExpireIn" value reads as an empty string, and the no-argument constructor leaves it false.
     */
    public boolean NeverExpire;

    public boolean IsInstalledApp;
    public long InstalledAppDate;
    public String InstallAppUrl;
    public String AdsMessage;
    public String InstallPackageName;
    public String VerifyTypeAndroid;
    public String InstallingMessage;
    public String VerifyingMessage;

    public String InterfaceDisplay;
    public String PointType;

    /**
     * These install and display strings are the only fields given defaults here, so every other
     * String field of a default-built instance stays null.
     */
    public Purchasing(){
        IsInstalledApp = false;
        InstallAppUrl = "";
        AdsMessage = "";
        InstallPackageName= "";
        VerifyTypeAndroid= "";
        InstallingMessage = "";
        VerifyingMessage = "";

        InterfaceDisplay = "";
        PointType = "";
    }

    /**
     * Reads the fields in declaration order, passing JsonUtil the literal server key for each one,
     * so a key renamed on either side stops that field from being filled.
     */
    public Purchasing(JSONObject jObject){
        this.ID = JsonUtil.getString(jObject,"ID");
        this.RedeemKey = JsonUtil.getString(jObject, "RedeemKey");
        this.Name = JsonUtil.getString(jObject,"Name");
        this.AgencyID = JsonUtil.getString(jObject,"AgencyID");
        this.AgencyName = JsonUtil.getString(jObject,"AgencyName");
        this.Type = JsonUtil.getLong(jObject,"Type");
        this.RedeemDate = JsonUtil.getLong(jObject,"RedeemDate");
        this.IsUsed = JsonUtil.getBoolean(jObject, "IsUsed");
        this.UsedDate = JsonUtil.getLong(jObject,"UsedDate");
        this.VoucherExpireDate = JsonUtil.getLong(jObject,"VoucherExpireDate");
        this.CurrentDate = JsonUtil.getLong(jObject,"CurrentDate");
        this.ExpireIn = JsonUtil.getLong(jObject,"ExpireIn");
        this.IsConditionPass = JsonUtil.getBoolean(jObject,"IsConditionPass");
        this.Delivered = JsonUtil.getBoolean(jObject, "Delivered");
        this.IsShipped = JsonUtil.getBoolean(jObject,"IsShipped");
        this.ParcelNo = JsonUtil.getString(jObject, "ParcelNo");
        this.ShippingDate = JsonUtil.getLong(jObject,"ShippingDate");
        this.IsSpecificPrintVoucher = JsonUtil.getBoolean(jObject,"IsSpecificPrintVoucher");
        this.IsWinner = JsonUtil.getBoolean(jObject, "IsWinner");
        this.HasWinner = JsonUtil.getBoolean(jObject, "HasWinner");
        this.Detail = JsonUtil.getString(jObject, "Detail");
        this.Condition = JsonUtil.getString(jObject, "Condition");
        this.ReferenceCode = JsonUtil.getString(jObject, "ReferenceCode");
        this.CategoryID = JsonUtil.getString(jObject, "CategoryID");
        this.CategoryName = JsonUtil.getString(jObject, "CategoryName");
        this.StartDate = JsonUtil.getLong(jObject, "StartDate");
        this.ExpireDate = JsonUtil.getLong(jObject, "ExpireDate");
        // The key is "PlaceLocation", not "Location", so this is the one field whose name differs
        // from its JSON key.
        this.Location = JsonUtil.getString(jObject,"PlaceLocation");
        this.Website = JsonUtil.getString(jObject,"Website");
        this.Discount = JsonUtil.getLong(jObject,"Discount");
        this.OriginalPrice = JsonUtil.getLong(jObject,"OriginalPrice");
        this.PricePerUnit = JsonUtil.getLong(jObject,"PricePerUnit");
        this.PointPerUnit = JsonUtil.getLong(jObject,"PointPerUnit");
        this.Quantity = JsonUtil.getLong(jObject, "Quantity");
        this.RedeemMostPerPerson = JsonUtil.getLong(jObject,"RedeemMostPerPerson");
        this.PeopleLike = JsonUtil.getLong(jObject,"PeopleLike");
        this.PeopleDislike = JsonUtil.getLong(jObject,"PeopleDislike");
        this.ItemCountSold = JsonUtil.getLong(jObject,"ItemCountSold");
        this.Under18 = JsonUtil.getBoolean(jObject, "Under18");
        this.StatusID = JsonUtil.getLong(jObject,"StatusID");
        this.TermsAndConditions = JsonUtil.getString(jObject,"TermsAndConditions");
        this.CreateDate = JsonUtil.getLong(jObject,"CreateDate");
        this.CreateBy = JsonUtil.getString(jObject,"CreateBy");
        this.ModifyDate = JsonUtil.getLong(jObject,"ModifyDate");
        this.ModifyBy = JsonUtil.getString(jObject,"ModifyBy");
        this.Buzz = JsonUtil.getLong(jObject,"Buzz");
        this.Score = JsonUtil.getLong(jObject,"Score");
        this.AgencyAddress = JsonUtil.getString(jObject,"AgencyAddress");
        this.AgencyCity = JsonUtil.getString(jObject,"AgencyCity");
        this.AgencyCountry = JsonUtil.getString(jObject,"AgencyCountry");
        this.AgencyZipCode = JsonUtil.getString(jObject,"AgencyZipCode");
        this.AgencyTel = JsonUtil.getString(jObject,"AgencyTel");
        this.DayRemain = JsonUtil.getLong(jObject,"DayRemain");
        this.RefID = JsonUtil.getString(jObject,"RefID");
        this.Serial = JsonUtil.getString(jObject,"Serial");
        this.Barcode = JsonUtil.getString(jObject,"Barcode");
        // These two are read with JsonUtil.getInt, unlike the other numeric fields, which use
        // getLong.
        this.MinutesValidAfterUsed = JsonUtil.getInt(jObject,"MinutesValidAfterUsed");
        this.FlagUsedBy = JsonUtil.getString(jObject,"FlagUsedBy");
        this.LocationAgencyId = JsonUtil.getInt(jObject,"LocationAgencyId");
        this.PrivilegeMessage = JsonUtil.getString(jObject,"PrivilegeMessage");

        // ExpireIn is read a second time, as a string, so that an empty value can be told apart
        // from a numeric one; lowercasing does not change whether the result is empty.
        String ExpireInStr = JsonUtil.getString(jObject, "ExpireIn").toLowerCase();

        // Example: an "ExpireIn" that reads as "" gives NeverExpire true, while one that reads as
        // "30" gives false, whatever the long ExpireIn field holds.
        if (ExpireInStr.equals("")) {
            NeverExpire = true;
        } else {
            NeverExpire = false;
        }

        // This constructor does not start from the no-argument constructor's empty defaults, so
        // the install and display fields hold whatever JsonUtil returns for their keys.
        IsInstalledApp = JsonUtil.getBoolean(jObject,"IsInstalledApp");
        InstalledAppDate = JsonUtil.getLong(jObject,"InstalledAppDate");
        InstallAppUrl = JsonUtil.getString(jObject,"InstallAppUrl");
        AdsMessage = JsonUtil.getString(jObject,"AdsMessage");
        InstallPackageName = JsonUtil.getString(jObject,"InstallPackageName");
        VerifyTypeAndroid = JsonUtil.getString(jObject,"VerifyTypeAndroid");
        VerifyingMessage= JsonUtil.getString(jObject,"VerifyingMessage");
        InstallingMessage = JsonUtil.getString(jObject,"InstallingMessage");
        InterfaceDisplay= JsonUtil.getString(jObject,"InterfaceDisplay");
        PointType = JsonUtil.getString(jObject,"PointType");
    }

    /**
     * Object.clone copies each field into a new instance, and since every field is a primitive or
     * a String, the copy shares only immutable String references with the original; the class
     * implements Cloneable, so super.clone does not throw here.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
