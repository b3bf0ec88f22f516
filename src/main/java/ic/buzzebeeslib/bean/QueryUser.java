/*
 * Holds one user profile record read from a JSON object, storing every value, counts and flags
 * included, as a String. The JSON constructor reads the top-level keys in order through JsonUtil.
 * It flattens the nested "current_location" object into six current_location_ fields. A
 * JSONException stops the reading where it is thrown and is swallowed, so a partly filled object
 * is returned rather than an error.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No field has a default, so any field the constructor does not reach stays null, and code reading
 * these values has to allow for that.
 */
public class QueryUser implements Serializable {

    public String uid;
    public String username;
    public String name;
    public String first_name;
    public String middle_name;
    public String last_name;
    public String pic_small;
    public String pic_big;
    public String pic_square;
    public String pic;
    public String profile_update_time;
    public String timezone;
    public String religion;
    public String birthday;
    public String birthday_date;
    public String sex;
    public String relationship_status;
    public String significant_other_id;
    public String political;
    public String current_location_city;
    public String current_location_state;
    public String current_location_country;
    public String current_location_zip;
    public String current_location_id;
    public String current_location_name;
    public String activities;
    public String interests;
    public String is_app_user;
    public String music;
    public String tv;
    public String movies;
    public String books;
    public String quotes;
    public String about_me;
    public String notes_count;
    public String wall_count;
    public String status;
    public String has_added_app;
    public String online_presence;
    public String locale;
    public String proxied_email;
    public String profile_url;
    public String pic_small_with_logo;
    public String pic_big_with_logo;
    public String pic_with_logo;
    public String allowed_restrictions;
    public String verified;
    public String profile_blurb;
    public String website;
    public String is_blocked;
    public String contact_email;
    public String email;
    public String third_party_id;
    public String name_format;
    public String games;

    public String likes_count;
    public String friend_count;
    public String mutual_friend_count;
    public String can_post;

    public String type;

    /**
     * Leaves every field null, for code that fills the fields itself.
     */
    public QueryUser() {

    }

    /**
     * Keys match field names exactly, except the location fields, which come from "city", "state",
     * "country", "zip", "id" and "name" inside "current_location".
     */
    public QueryUser(JSONObject jObject) {
        try {
            this.uid = JsonUtil.getString(jObject, "uid");
            this.username = JsonUtil.getString(jObject,"username");
            this.name = JsonUtil.getString(jObject,"name");
            this.first_name = JsonUtil.getString(jObject,"first_name");
            this.middle_name = JsonUtil.getString(jObject,"middle_name");
            this.last_name = JsonUtil.getString(jObject,"last_name");
            this.pic_small = JsonUtil.getString(jObject,"pic_small");
            this.pic_big = JsonUtil.getString(jObject,"pic_big");
            this.pic_square = JsonUtil.getString(jObject,"pic_square");
            this.pic = JsonUtil.getString(jObject,"pic");
            this.profile_update_time = JsonUtil.getString(jObject,"profile_update_time");
            this.timezone = JsonUtil.getString(jObject,"timezone");
            this.religion = JsonUtil.getString(jObject,"religion");
            this.birthday = JsonUtil.getString(jObject,"birthday");
            this.birthday_date = JsonUtil.getString(jObject,"birthday_date");
            this.sex = JsonUtil.getString(jObject,"sex");
            this.relationship_status = JsonUtil.getString(jObject,"relationship_status");
            this.significant_other_id = JsonUtil.getString(jObject,"significant_other_id");
            this.political = JsonUtil.getString(jObject,"political");


            // When "current_location" is missing or is not an object, the location fields stay
            // null and reading continues with activities.
            if (jObject.optJSONObject("current_location") != null) {
                // optJSONObject returns null for a missing key or a non-object value, so this
                // getJSONObject only reads a value already known to be an object.
                JSONObject Current_location = jObject.getJSONObject("current_location");
                this.current_location_city = JsonUtil.getString(Current_location,"city");
                this.current_location_state = JsonUtil.getString(Current_location,"state");
                this.current_location_country = JsonUtil.getString(Current_location,"country");
                this.current_location_zip = JsonUtil.getString(Current_location,"zip");
                this.current_location_id = JsonUtil.getString(Current_location,"id");
                this.current_location_name = JsonUtil.getString(Current_location,"name");
            }

            // These reads run whether or not a location was present, so a missing location does
            // not keep the remaining fields from being filled.
            this.activities = JsonUtil.getString(jObject,"activities");
            this.interests = JsonUtil.getString(jObject,"interests");
            this.is_app_user = JsonUtil.getString(jObject,"is_app_user");
            this.music = JsonUtil.getString(jObject,"music");
            this.tv = JsonUtil.getString(jObject,"tv");
            this.movies = JsonUtil.getString(jObject,"movies");
            this.books = JsonUtil.getString(jObject,"books");
            this.quotes = JsonUtil.getString(jObject,"quotes");
            this.about_me = JsonUtil.getString(jObject,"about_me");
            this.notes_count = JsonUtil.getString(jObject,"notes_count");
            this.wall_count = JsonUtil.getString(jObject,"wall_count");
            this.status = JsonUtil.getString(jObject,"status");
            this.has_added_app = JsonUtil.getString(jObject,"has_added_app");
            this.online_presence = JsonUtil.getString(jObject,"online_presence");
            this.locale = JsonUtil.getString(jObject,"locale");
            this.proxied_email = JsonUtil.getString(jObject,"proxied_email");
            this.profile_url = JsonUtil.getString(jObject,"profile_url");
            this.pic_small_with_logo = JsonUtil.getString(jObject,"pic_small_with_logo");
            this.pic_big_with_logo = JsonUtil.getString(jObject,"pic_big_with_logo");
            this.pic_with_logo = JsonUtil.getString(jObject,"pic_with_logo");
            this.allowed_restrictions = JsonUtil.getString(jObject,"allowed_restrictions");
            this.verified = JsonUtil.getString(jObject,"verified");
            this.profile_blurb = JsonUtil.getString(jObject,"profile_blurb");
            this.website = JsonUtil.getString(jObject,"website");
            this.is_blocked = JsonUtil.getString(jObject,"is_blocked");
            this.contact_email = JsonUtil.getString(jObject,"contact_email");
            this.email = JsonUtil.getString(jObject,"email");
            this.third_party_id = JsonUtil.getString(jObject,"third_party_id");
            this.name_format = JsonUtil.getString(jObject,"name_format");
            this.games = JsonUtil.getString(jObject,"games");

            // Counts and can_post are kept as the strings JsonUtil returns, so any numeric use
            // needs parsing by the caller.
            this.likes_count = JsonUtil.getString(jObject,"likes_count");
            this.friend_count = JsonUtil.getString(jObject,"friend_count");
            this.mutual_friend_count = JsonUtil.getString(jObject,"mutual_friend_count");
            this.can_post = JsonUtil.getString(jObject,"can_post");

        } catch (JSONException e) {

        }
    }
}
