/*
 * Holds one user profile as a flat set of public String fields filled from a JSON object. The JSON
 * constructor copies top-level keys one by one through JsonUtil.getString. The current_location
 * keys are the exception: they are read from a nested object and stored under a current_location_
 * prefix. Every value is kept as a String, including counts, flags and dates, so callers parse
 * them themselves. The no-argument constructor leaves every field null, for code that fills them
 * directly.
 */
package com.ic.bzbs.aisprivilege.bean;

import com.ic.bzbs.aisprivilege.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, and because every field is a String the whole profile serializes with default Java
 * serialization.
 */
public class QueryUser implements Serializable
  {
    /**
     * Field names match the JSON keys they are read from, so renaming a field means also checking
     * the key string used for it in the constructor.
     */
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
    /**
     * These six fields have no top-level key of their own; they come from city, state, country,
     * zip, id and name inside the nested current_location object.
     */
    public String current_location_city;
    public String current_location_state;
    
    public String current_location_country;
    public String current_location_zip;
    public String current_location_id;
    public String current_location_name;
    public String activities;
    public String interests;
    
    /**
     * Flags such as is_app_user, has_added_app, verified, is_blocked and can_post stay Strings, so
     * a check on them compares text rather than a boolean.
     */
    public String is_app_user;
    public String music;
    public String tv;
    public String movies;
    public String books;
    public String quotes;
    
    public String about_me;
    /**
     * notes_count, wall_count and the other count fields are stored as text and need parsing
     * before arithmetic, e.g. Long.parseLong("12") gives 12.
     */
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
    public String type;
    public String can_post;
    
    /**
     * Leaves every field null, for callers that build a profile by hand.
     */
    public QueryUser() {
    	
    }
    
    /**
     * The whole body runs in one try block, so a JSONException stops the copy at that point and is
     * swallowed: fields assigned before it keep their values, later ones stay null, and the caller
     * still receives an object.
     */
    public QueryUser(JSONObject json) {
      try {
    	 uid = JsonUtil.getString(json, "uid");
    	 username = JsonUtil.getString(json, "username");
    	 name = JsonUtil.getString(json, "name");
    	 first_name = JsonUtil.getString(json, "first_name");
    	 middle_name = JsonUtil.getString(json, "middle_name");
    	 last_name = JsonUtil.getString(json, "last_name");
   	     
   	     pic_small = JsonUtil.getString(json, "pic_small");
   	     pic_big = JsonUtil.getString(json, "pic_big");
   	     pic_square = JsonUtil.getString(json, "pic_square");
   	     pic = JsonUtil.getString(json, "pic");
   	     profile_update_time = JsonUtil.getString(json, "profile_update_time");
   	     timezone = JsonUtil.getString(json, "timezone");
   	     religion = JsonUtil.getString(json, "religion");
   	     birthday = JsonUtil.getString(json, "birthday");
   	     birthday_date = JsonUtil.getString(json, "birthday_date");
   	     
   	     sex = JsonUtil.getString(json, "sex");
   	     relationship_status = JsonUtil.getString(json, "relationship_status");
   	     significant_other_id = JsonUtil.getString(json, "significant_other_id");
   	     political = JsonUtil.getString(json, "political");

   	     // optJSONObject returns null when current_location is absent or not an object; the
   	     // location fields then stay null and reading continues with activities through can_post.
   	     if (json.optJSONObject("current_location") != null) {
   	     JSONObject obj_current_location = json.getJSONObject("current_location");
   	     
   	     // These lookups use the nested object, so the name key here is the location's name and
   	     // does not overwrite the user's name read above.
   	     current_location_city = JsonUtil.getString(obj_current_location, "city");
   	     current_location_state = JsonUtil.getString(obj_current_location, "state");
   	     current_location_country = JsonUtil.getString(obj_current_location, "country");
   	     current_location_zip = JsonUtil.getString(obj_current_location, "zip");
   	     current_location_id = JsonUtil.getString(obj_current_location, "id");
   	     current_location_name = JsonUtil.getString(obj_current_location, "name");
   	     }

   	     // Reading goes back to the top level of json.
   	     activities = JsonUtil.getString(json, "activities");
   	     interests = JsonUtil.getString(json, "interests");
   	     
   	     is_app_user = JsonUtil.getString(json, "is_app_user");
   	     music = JsonUtil.getString(json, "music");
   	     tv = JsonUtil.getString(json, "tv");
   	     movies = JsonUtil.getString(json, "movies");
   	     books = JsonUtil.getString(json, "books");
   	     quotes = JsonUtil.getString(json, "quotes");
   	     
   	     about_me = JsonUtil.getString(json, "about_me");
   	     notes_count = JsonUtil.getString(json, "notes_count");
   	     wall_count = JsonUtil.getString(json, "wall_count");
   	     status = JsonUtil.getString(json, "status");
   	     has_added_app = JsonUtil.getString(json, "has_added_app");
   	     online_presence = JsonUtil.getString(json, "online_presence");
   	     
   	     locale = JsonUtil.getString(json, "locale");
   	     proxied_email = JsonUtil.getString(json, "proxied_email");
   	     profile_url = JsonUtil.getString(json, "profile_url");
   	     pic_small_with_logo = JsonUtil.getString(json, "pic_small_with_logo");
   	     pic_big_with_logo = JsonUtil.getString(json, "pic_big_with_logo");
   	     pic_with_logo = JsonUtil.getString(json, "pic_with_logo");
   	     
   	     
   	     allowed_restrictions = JsonUtil.getString(json, "allowed_restrictions");
   	     verified = JsonUtil.getString(json, "verified");
   	     profile_blurb = JsonUtil.getString(json, "profile_blurb");
   	     website = JsonUtil.getString(json, "website");
   	     is_blocked = JsonUtil.getString(json, "is_blocked");
   	     contact_email = JsonUtil.getString(json, "contact_email");
   	     
   	     email = JsonUtil.getString(json, "email");
   	     third_party_id = JsonUtil.getString(json, "third_party_id");      
   	     name_format = JsonUtil.getString(json, "name_format");
   	     games = JsonUtil.getString(json, "games");     
   	     likes_count = JsonUtil.getString(json, "likes_count");
   	     friend_count = JsonUtil.getString(json, "friend_count");
   	     
   	     mutual_friend_count = JsonUtil.getString(json, "mutual_friend_count");      
   	     can_post = JsonUtil.getString(json, "can_post");      

      } 
      catch (JSONException ex) 
      {	  	
      }
    }

    
  }
