/*
 * Holds one review read from JSON, plus display state that callers set afterwards, and builds a
 * profile picture URL and a formatted time for it. Numeric and boolean keys go through the typed
 * JsonUtil getters, while the rest stay strings, Rating included. clone gives a shallow copy, so
 * the copy and the original share every String.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.content.Context;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MarketReview implements Serializable, Cloneable {

    public MarketReview() {

    }

    public MarketReview(JSONObject json_market_review) {
        this.PartitionKey = JsonUtil.getString(json_market_review, "PartitionKey");
        this.RowKey = JsonUtil.getString(json_market_review, "RowKey");
        this.BuzzKey = JsonUtil.getString(json_market_review, "BuzzKey");
        this.Timestamp = JsonUtil.getLong(json_market_review, "Timestamp");
        this.CreatedTime = JsonUtil.getLong(json_market_review, "CreatedTime");
        this.UserId = JsonUtil.getString(json_market_review, "UserId");
        this.Name = JsonUtil.getString(json_market_review, "Name");
        this.Message = JsonUtil.getString(json_market_review, "Message");
        this.Rating = JsonUtil.getString(json_market_review, "Rating");
        this.PlaceId = JsonUtil.getString(json_market_review, "PlaceId");
        this.PlaceName = JsonUtil.getString(json_market_review, "PlaceName");
        this.PostId = JsonUtil.getString(json_market_review, "PostId");
        this.PhotoId = JsonUtil.getString(json_market_review, "PhotoId");
        this.ImageUrl = JsonUtil.getString(json_market_review, "ImageUrl");
        this.Height = JsonUtil.getInt(json_market_review, "Height");
        this.Width = JsonUtil.getInt(json_market_review, "Width");
        this.Likes = JsonUtil.getInt(json_market_review, "Likes");
        this.IsLiked = JsonUtil.getBoolean(json_market_review, "IsLiked");
        this.CommentCount = JsonUtil.getInt(json_market_review, "CommentCount");
        this.Sticker = JsonUtil.getString(json_market_review, "Sticker");
    }

    public String PartitionKey;
    public String RowKey;
    public String BuzzKey;
    public long Timestamp;
    public long CreatedTime;
    public String UserId;
    public String Name;
    public String Message;
    public String Rating;
    public String PlaceId;
    public String PlaceName;
    public String PostId;
    public String PhotoId;
    public String ImageUrl;
    public int Height;
    public int Width;
    public int Likes;
    public boolean IsLiked;
    public int CommentCount;
    public String Sticker;

    public String GetProfileImage(Context pApplicationContext) {
        Date now = new Date();
        // java.util.Date's deprecated getters give the day of the month (1 to 31), a zero-based
        // month and the years since 1900, so day 3, month 2 and year 115 produce the path
        // "3-2-115".
        int day = now.getDate();
        int month = now.getMonth();
        int year = now.getYear();

        String profile_img_path = day + "-" + month + "-" + year;

        String future_pic_tag = "api/profile/" + this.UserId + "/picture/" + profile_img_path;

        // With a context, the login token is appended as a ?token= query. With a null context the
        // bare URL is returned and no token lookup happens.
        return (pApplicationContext != null) ? ((AppSetting.API_URL_BUZZEBEES + future_pic_tag) + "?token=" + UserLogin.GetTokenBuzzeBees(pApplicationContext)) : (AppSetting.API_URL_BUZZEBEES + future_pic_tag);
    }

    @SuppressWarnings("SimpleDateFormat")
    public String getTimestamp_timeHuman() {
        // Timestamp is treated as seconds and converted to milliseconds in long arithmetic, so
        // 1500 becomes 1500000 ms. The text uses the device's default locale and time zone.
        return new SimpleDateFormat("dd MMM yyyy HH:mm").format(new Date(this.Timestamp * 1000));
    }


    /**
     * The JSON constructor never sets these three display fields; they start false and empty.
     */
    public boolean is_text_show_all = false;
    public String text_show_all = "";
    public String text_show_trim = "";

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
