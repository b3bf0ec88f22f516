/*
 * Holds the library's process-wide settings and shared state as static fields: feature flags, font
 * and theme defaults, API and media base URLs, list-mode keys and Facebook permission lists.
 * Several non-final statics can be set and read by any caller at run time. GET_COLOR_CAT maps
 * category id strings to colors. ANDROID_DATA_PATH chooses a cache directory through the two
 * storage helpers at the end of the class.
 */
package ic.buzzebeeslib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import com.bitmapfun.util.Utils;

import ic.buzzebeeslib.bean.QueryStream;
import ic.buzzebeeslib.bean.QueryStreamComment;
import ic.buzzebeeslib.fragment.MenuMarketBuzzebeesFragment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class LibConst {
	public static final boolean IS_DISPLAY_LOG = false;
	public static final boolean IS_SHARE_DIALOG_FB = true;

	/**
	 * These start as null and keep whatever value was last assigned until another caller
	 * overwrites them.
	 */
	public static QueryStream gCurrentPost;
	public static QueryStreamComment gCurrentComment;
	public static MenuMarketBuzzebeesFragment M_MenuMarketBuzzebeesFragment;
	public static Context APP_CONTEXT;
	public static Activity M_ACTIVITY;
	public static final String GA_TRACKING_ID = "UA-XXXXXXXX-X";
	public static String gUrlNextGraph;
	public static String SPONSOR_PAGES = "";
	public static boolean WALL_DATA_CHANGED = false;
	public static long wall_last_created_time = 0;
	public static String SPONSOR_ID = "70";
	public static double FONTS_DEFAULT_SCALE = 0.85;

	public static float FONTS_DEFAULT_SIZE = 24;
	public static float FONTS_DEFAULT_SIZE_STEP = 2;
	public static final String FONTS_DEFAULT_LOGO = "fonts/kit55p.ttf";
	public static final String FONTS_DEFAULT_HEADER = "fonts/kit55p.ttf";
	public static final String FONTS_DEFAULT = "fonts/kit55p.ttf";
	public static final int MAX_SIZE_FILE =1;
	public static final String APP_NAME = "AISPrivilege";
	public static final boolean IS_AUTO_USE = true;
	public static final boolean IS_SHOW_MY_POINT_HELP = true;
	public static final String PAGE_ID_BUZZEBEES = "343704115691620";
	public static final String APP_ID_INSTAGRAM = "YOUR_INSTAGRAM_APP_ID";
	public static final String APP_ID_FACEBOOK = "YOUR_FACEBOOK_APP_ID";
	public static final String API_URL_FACEBOOK = "https://graph.facebook.com/";

	// API URL
	public static String PACKAGE_PARENT = "com.ic.bzbs.aisprivilege";
	public static boolean CAN_BUY_POINT = false;
	public static String API_URL_BUZZEBEES = "https://api.rewards-platform.example/";
	/**
	 * The URL_MY_POINT constants below are built from this field once, during class
	 * initialization, so changing it later does not change them. It must stay declared above them,
	 * because static initializers run in textual order; below them it would still be null and each
	 * URL would start with "null".
	 */
	public static String API_URL_BZBS_BLOB = "http://media-storage.example/";

	// CONLLECTION
	public static String DASHBOARD_KEY = "";
	/**
	 * Each key names one campaign list mode; these fields are not final, so the keys can be
	 * replaced at run time.
	 */
	public static String LIST_MODE_ALL = "campaign_bzbs";
	public static String LIST_MODE_FREE = "campaign_bzbs_free";
	public static String LIST_MODE_DRAW = "campaign_bzbs_draw";
	public static String LIST_MODE_DEAL = "campaign_bzbs_deal";

	// COLOR
	public static int COLOR_THEME_DEFAULT = Color.parseColor("#acc32b");

	/**
	 * Color for a category id; unknown or null ids get the default color.
	 */
	public static int GET_COLOR_CAT(String cat) {
		// Exact, case-sensitive match against six ids, so "900328" gives rgb(0,153,220), while "
		// 900328" with a leading space, or any other string, gets rgb(222,89,44), the same color
		// as null.
		if (cat != null) {
			if (cat.equals("900329")) {
				return Color.rgb(216, 0, 127);
			} else if (cat.equals("900328")) {
				return Color.rgb(0, 153, 220);
			} else if (cat.equals("900331")) {
				return Color.rgb(254, 174, 13);
			} else if (cat.equals("900330")) {
				return Color.rgb(107, 144, 67);
			} else if (cat.equals("900332")) {
				return Color.rgb(78, 50, 38);
			} else if (cat.equals("900333")) {
				return Color.rgb(61, 70, 77);
			}else{
				return Color.rgb(222, 89, 44);
			}
		} else {
			return Color.rgb(222, 89, 44);
		}

	}

	// FILE URL
	public static final String URL_MY_POINT_EN = API_URL_BZBS_BLOB
			+ "content/point_eng2x.jpg";
	public static final String URL_MY_POINT_TH = API_URL_BZBS_BLOB
			+ "content/point_th2x.jpg";
	public static final String URL_MY_POINT_FAQ_EN = API_URL_BZBS_BLOB
			+ "content/faq_en.htm";
	public static final String URL_MY_POINT_FAQ_TH = API_URL_BZBS_BLOB
			+ "content/faq_th.htm";
	public static final String URL_MY_POINT_FAQ_REFUND = API_URL_BZBS_BLOB
			+ "content/refund-form.jpg";
	public static final boolean IS_SHOW_TAB_FB_POST_PAGE = false;
	public static String AUTH_BUZZEBEES_PREFIX = "android";

	public static String UriPlayStoreBuzzebees = "ic.buzzebees";
	public static String UriPlayStoreSamsung = "ic.galaxysocialplus";

	/**
	 * Facebook permissions
	 */
	private static String[] Permissons_Friends_Read = { "user_groups",
			"user_likes" };
	private static String[] Permissons_Wall_Read = {};
	private static String[] Permissons_Wall_Publish = { "publish_actions" };
	private static String[] Permissons_Wall_Like = { "publish_actions" };
	private static String[] Permissons_Wall_Comment = { "publish_actions" };

	/**
	 * Arrays.asList returns fixed-size lists backed by the arrays above, so add or remove on these
	 * lists throws UnsupportedOperationException. The wall-read list is empty, and the publish,
	 * like and comment lists each hold only "publish_actions".
	 */
	public static List<String> Permissons_Friends_Read_List = Arrays
			.asList(Permissons_Friends_Read);
	public static List<String> Permissons_Wall_Read_List = Arrays
			.asList(Permissons_Wall_Read);
	public static List<String> Permissons_Wall_Publish_List = Arrays
			.asList(Permissons_Wall_Publish);
	public static List<String> Permissons_Wall_Like_List = Arrays
			.asList(Permissons_Wall_Like);
	public static List<String> Permissons_Wall_Comment_List = Arrays
			.asList(Permissons_Wall_Comment);

	/**
	 * Internal cache dir when external storage is not mounted and removable,
	 * otherwise the external cache dir.
	 */
	public static String ANDROID_DATA_PATH(Context context) throws Exception {
		// The internal cache is used only when external storage is both unmounted and removable.
		// For example, a mounted card gives the external cache path, and an unmounted
		// non-removable one also takes the external branch. The catch only rethrows, so any
		// exception from either branch reaches the caller unchanged.
		String strAndroidPath = "";
		try {
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& isExternalStorageRemovable()) {
				strAndroidPath = context.getCacheDir().getPath();
			} else {
				strAndroidPath = getExternalCacheDir(context).getPath();
			}
		} catch (Exception ex) {
			throw ex;
		}
		return strAndroidPath;
	}

	@TargetApi(9)
	public static boolean isExternalStorageRemovable() {
		// Below API 9 there is no framework check, so storage is assumed to be removable.
		if (Utils.hasGingerbread()) {
			return Environment.isExternalStorageRemovable();
		}
		return true;
	}

	@TargetApi(8)
	public static File getExternalCacheDir(Context context) {
		// From API 8 the framework returns the directory. Earlier versions build the path
		// <external root>/Android/data/<package>/cache/, and new File only describes that path
		// without creating the directory.
		if (Utils.hasFroyo()) {
			return context.getExternalCacheDir();
		}

		// Before Froyo we need to construct the external cache dir ourselves
		final String cacheDir = "/Android/data/" + context.getPackageName()
				+ "/cache/";
		return new File(Environment.getExternalStorageDirectory().getPath()
				+ cacheDir);
	}
}
