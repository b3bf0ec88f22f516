/*
 * Keeps the app's settings in public static fields that other classes read directly: service URLs,
 * keys, fonts, image-loader limits, category ids and colours, filters, login permission lists and
 * screen metrics. InitialLibBuzzebeesConfig copies the URLs and the stored login state into the
 * ic.buzzebeeslib library, which keeps its own copies. It therefore has to run after login data is
 * saved, and again whenever those values change. GetColorByCat maps a category id to one of the
 * colour fields. Most fields are non-final, so a write made anywhere is seen everywhere.
 */
package com.ic.bzbs.aisprivilege;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibData;
import ic.buzzebeeslib.LibUserLogin;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;

public class AppSetting
{	
	public static String API_URL_BUZZEBEES = "https://api.rewards.example/";
	public static String API_URL_BZBS_BLOB = "http://blob.rewards.example/";
	public static final String API_URL_FACEBOOK = "https://graph.facebook.com/";
	
	/**
	 * This is a compile-time constant, so LOG output can only be switched on by changing it here
	 * and rebuilding. MODE_DEBUG below can be changed at run time.
	 */
	public static final boolean IS_DISPLAY_LOG = false;
	public static boolean MODE_DEBUG = false;
	/** The library's queue, so that LIB AnimationPoint plays the points queued here too. */
	public static Queue<Integer> QUEUE_POINTS = LibData.QUEUE_POINTS;

	//--- WebImage: memory cache on (1) or off (0), tries after a miss, timeouts (ms), JPEG quality
	public static int WEB_IMAGE_CACHE_MEMORY = 1;
	public static int WEB_IMAGE_RETRY_NUMBER = 2;
	public static int WEB_IMAGE_CONNECT_TIMEOUT = 30000;
	public static int WEB_IMAGE_READ_TIMEOUT = 30000;
	public static int WEB_IMAGE_SAVE_QUALITY = 90;

	/** Logs a line (HTML marked up) of the admin traces when IS_DISPLAY_LOG is on. */
	public static void LOG(String tag, String msg) {
		if (IS_DISPLAY_LOG) Log.i(tag, msg);
	}
	public static final String FONTS_DEFAULT = "fonts/kit55p.ttf"; 
	public static final String FONTS_DEFAULT_HEADER = "fonts/kit55p.ttf";
	public static float FONTS_DEFAULT_SIZE = 24;
	public static final String APP_ID_FACEBOOK = "YOUR_FACEBOOK_APP_ID";
	public static String AUTH_BUZZEBEES_PREFIX = "android_ais";	
	public static String UriPlayStore = "com.ic.bzbs.aisprivilege";
	public static String gKeyAIS = "YOUR_APP_KEY";
	
	public static String PATH_ROOT_FOLDER_SAVE_DATA = "AISPrivilege";
	
	//--- Category
	public static String CAT_EXCLUSIVE = "29";
	public static String CAT_SERENADE = "30";
	public static String CAT_EATDRINK = "1480";
	public static String CAT_SHOPPING = "26";
	public static String CAT_ENTERTAIN = "28";
	public static String CAT_TRIPTRAVEL = "27";
	public static String CAT_HEALTHBEAUTY = "68";
	
	/**
	 * Colours are parsed once, when the class loads. COLOR_EXCLUSIVE, COLOR_ENTERTAIN and
	 * COLOR_OTHER share one hex value, so those categories and unknown ids get the same colour.
	 */
	public static int COLOR_EXCLUSIVE = Color.parseColor("#acc32b");
	public static int COLOR_SERENADE = Color.parseColor("#d09c2f");
	public static int COLOR_EATDRINK = Color.parseColor("#19bdc9");
	public static int COLOR_SHOPPING = Color.parseColor("#f7971d");
	public static int COLOR_ENTERTAIN = Color.parseColor("#acc32b");
	public static int COLOR_TRIPTRAVEL = Color.parseColor("#bdccd4");
	public static int COLOR_HEALTHBEAUTY = Color.parseColor("#f06477");
	public static int COLOR_OTHER = Color.parseColor("#acc32b");
	
	//--- Filter
	public static int NEARBY_FILTER_KM = 2;
	public static String CATGRP = "1";
	public static String SPONSOR_ID = "149";
	
	//--- List mode.
	public static String LIST_MODE_ALL = "campaign_ais";
	public static String LIST_MODE_NEARBY = "campaign_ais_nearby";
	
	//--- Notification ID.
	public static String NOTIFICATION_ID = "YOUR_GCM_SENDER_ID";
	
	//--- GA ID
	public static String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";
	
	//--- Resume Time
	public static int RESUME_TIME = 14400;
	
	//--- Login
	public static String[] Permissons_BzBs_Read = {"user_birthday", "email", "user_friends"};
	/**
	 * Arrays.asList gives a fixed-size list backed by the array above. Writing an array element
	 * changes the list, and add or remove on the list throws UnsupportedOperationException.
	 */
	public static List<String> Permissons_BzBs_Read_List = Arrays.asList(Permissons_BzBs_Read);
	public static boolean SHOW_MENU_MARKET_BZBS = true;
	
	//--- Partner Login
	public static String[] Permissons_AIS_Read = {"user_likes", "user_birthday", "user_relationships", "email", "read_stream"};
	public static String[] Permissons_AIS_Publish = {"publish_stream"};
	public static List<String> Permissons_AIS_Read_List = Arrays.asList(Permissons_AIS_Read);
	public static List<String> Permissons_AIS_Publish_List = Arrays.asList(Permissons_AIS_Publish);
	
	/**
	 * Copies values into the library's own static fields and login store as snapshots. Reassigning
	 * API_URL_BUZZEBEES, or updating UserLogin, afterwards does not reach the library until this
	 * method runs again.
	 */
	public static void InitialLibBuzzebeesConfig(Context appContext)
	{
		LibConst.API_URL_BUZZEBEES = API_URL_BUZZEBEES;
		LibConst.API_URL_BZBS_BLOB = API_URL_BZBS_BLOB;
		
		LibUserLogin.SetAppId(appContext, APP_ID_FACEBOOK);
		LibUserLogin.SetTokenBuzzeBees(appContext, UserLogin.GetTokenBuzzeBees(appContext));
		LibUserLogin.SetTokenFacebook(appContext, UserLogin.GetTokenFacebook(appContext));
		LibUserLogin.SetUserId(appContext, UserLogin.GetUserId(appContext));
		LibUserLogin.SetFacebookUID(appContext, UserLogin.GetFacebookUID(appContext));
		LibUserLogin.SetFacebookName(appContext, UserLogin.GetFacebookName(appContext));
		LibUserLogin.SetFirstName(appContext, UserLogin.GetFirstName(appContext));
		LibUserLogin.SetLastName(appContext, UserLogin.GetLastName(appContext));
		LibUserLogin.SetPoints(appContext, UserLogin.GetPoints(appContext));
		LibUserLogin.SetLocale(appContext, UserLogin.GetLocale(appContext));
		
		//--- False mean = take on hand.
		LibUserLogin.SetIsShowConditionInMarket(appContext, false);
		LibUserLogin.SetIsShowUseDialogInMarket(appContext, false);
		
		// Unlike the two fixed flags above, the basket flag follows whatever UserLogin has stored.
		LibUserLogin.SetIsShowShoppingBasket(appContext, UserLogin.GetIsShowShoppingBasket(appContext));
	}
	
	/**
	 * Tests the id against each CAT_ field in turn and returns the colour of the first match. For
	 * example, "1480" gives COLOR_EATDRINK and "999" falls through to COLOR_OTHER. category must
	 * not be null, because equals is called on it; an empty string matches nothing and gets
	 * COLOR_OTHER.
	 */
	public static int GetColorByCat(String category)
	{
		if(category.equals(CAT_EXCLUSIVE))
		{
			return COLOR_EXCLUSIVE;
		} else if(category.equals(CAT_SERENADE))
		{
			return COLOR_SERENADE;
		} else if(category.equals(CAT_EATDRINK))
		{
			return COLOR_EATDRINK;
		} else if(category.equals(CAT_SHOPPING))
		{
			return COLOR_SHOPPING;
		} else if(category.equals(CAT_ENTERTAIN))
		{
			return COLOR_ENTERTAIN;
		} else if(category.equals(CAT_TRIPTRAVEL))
		{
			return COLOR_TRIPTRAVEL;
		} else if(category.equals(CAT_HEALTHBEAUTY))
		{
			return COLOR_HEALTHBEAUTY;
		} else
		{
			return COLOR_OTHER;
		}
	}
	
	/**
	 * These start at 0, so any size computed from them is 0, and integer division by them throws,
	 * until they are assigned.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int dpi = 0;
}
