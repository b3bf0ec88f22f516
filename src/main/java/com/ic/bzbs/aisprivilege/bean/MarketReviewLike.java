/*
 * Holds one like entry read from JSON and builds the liker's profile picture URL the same way
 * MarketReview does. The fields default to empty strings, and only the no-argument constructor
 * keeps those defaults.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.content.Context;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class MarketReviewLike implements Serializable, Cloneable {

    public MarketReviewLike() { }

    public MarketReviewLike(JSONObject json_market_review) {

        this.UserId = JsonUtil.getString(json_market_review, "UserId");
        this.BuzzId = JsonUtil.getString(json_market_review, "BuzzId");
        this.RowKey = JsonUtil.getString(json_market_review, "RowKey");
        this.Name = JsonUtil.getString(json_market_review, "Name");

    }

    public String UserId = "";
    public String BuzzId = "";
    public String RowKey = "";
    public String Name = "";

    public String GetProfileImage(Context pApplicationContext) {
        Date now = new Date();
        int day = now.getDate();
        int month = now.getMonth();
        int year = now.getYear();

        // The path joins the day of the month, the zero-based month and the years since 1900, so
        // the URL text changes as the date changes.
        String profile_img_path = day + "-" + month + "-" + year;

        String future_pic_tag = "api/profile/" + this.UserId + "/picture/" + profile_img_path;

        // A null context skips the token lookup and leaves out the ?token= query.
        return (pApplicationContext != null) ? ((AppSetting.API_URL_BUZZEBEES + future_pic_tag) + "?token=" + UserLogin.GetTokenBuzzeBees(pApplicationContext)) : (AppSetting.API_URL_BUZZEBEES + future_pic_tag);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Makes a shallow copy; this works because the class implements Cloneable.
        return super.clone();
    }


}
