/*
 * Keeps notification settings and the set of current notifications together in one private
 * SharedPreferences file. Each getter and setter opens the file, reads or commits one key and
 * returns; the setters return commit's success flag. The other methods copy entries between that
 * file and the shared Utility.currentNotifications map. getSharedPreferencesPermission loads the
 * map, SavePreferencesFromCurrentNotifications saves it, and ClearCurrentNotification wipes both.
 */
package com.ic.bzbs.aisprivilege.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Utility;

import java.util.Iterator;
import java.util.Map;

public class NotificationBarUtil {
	private static SharedPreferences gPreferencesNotifications;
	private static String gPREF_FILE_NAME = "BuzzeBees_Notification";
	/**
	 * Refresh interval codes stored under "RefreshInterval"; 5 means never.
	 */
	private static final int ENUM_REFRESH_INTERVAL_NOTIFICATION_30_MINUTES = 0;
	private static final int ENUM_REFRESH_INTERVAL_NOTIFICATION_1_HOUR = 1;
	private static final int ENUM_REFRESH_INTERVAL_NOTIFICATION_2_HOUR = 2;
	private static final int ENUM_REFRESH_INTERVAL_NOTIFICATION_3_HOUR = 3;
	private static final int ENUM_REFRESH_INTERVAL_NOTIFICATION_4_HOUR = 4;
	private static final int ENUM_REFRESH_INTERVAL_NOTIFICATION_NEVER = 5;

	public static boolean SetIsActiveServiceNotification(Context context,
			boolean pIsActive) {
		SharedPreferences pref = context.getSharedPreferences(gPREF_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("IsActiveService", pIsActive);
		return editor.commit();
	}

	public static boolean GetIsActiveServiceNotification(Context context) {
		SharedPreferences pref = context.getSharedPreferences(gPREF_FILE_NAME,
				Context.MODE_PRIVATE);
		// Defaults to false until a setter stores a value, while IsActive and IsActiveRingtone
		// default to true.
		boolean IsActive = pref.getBoolean("IsActiveService", false);
		return IsActive;
	}
	
	public static boolean SetIsActiveNotification(Context context,
			boolean pIsActive) {
		SharedPreferences pref = context.getSharedPreferences(gPREF_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("IsActive", pIsActive);
		return editor.commit();
	}

	public static boolean GetIsActiveNotification(Context context) {
		SharedPreferences pref = context.getSharedPreferences(gPREF_FILE_NAME,
				Context.MODE_PRIVATE);
		boolean IsActive = pref.getBoolean("IsActive", true);
		return IsActive;
	}

	public static boolean SetIsActiveRingtoneNotification(Context context,
			boolean pIsActive) {
		SharedPreferences pref = context.getSharedPreferences(gPREF_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("IsActiveRingtone", pIsActive);
		return editor.commit();
	}

	public static boolean GetIsActiveRingtoneNotification(Context context) {
		SharedPreferences pref = context.getSharedPreferences(gPREF_FILE_NAME,
				Context.MODE_PRIVATE);
		boolean IsActive = pref.getBoolean("IsActiveRingtone", true);
		return IsActive;
	}

	public static boolean SetRefreshIntervalNotification(Context context,
			int pIsRefreshInterval) {
		SharedPreferences pref = context.getSharedPreferences(gPREF_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("RefreshInterval", pIsRefreshInterval);
		return editor.commit();
	}

	public static int GetRefreshIntervalNotification(Context context) {
		SharedPreferences pref = context.getSharedPreferences(gPREF_FILE_NAME,
				Context.MODE_PRIVATE);
		// Defaults to 5, the same code as ENUM_REFRESH_INTERVAL_NOTIFICATION_NEVER, so no interval
		// applies until one is chosen.
		int rsRefreshInterval = pref.getInt("RefreshInterval", 5);
		return rsRefreshInterval;
	}

	/**
	 * Writes every map entry into the file as a string, or as a boolean or int when the key already
	 * holds one, and commits each change separately. A value
	 * whose string form is empty removes its key instead, and only if that key is present. A null
	 * value becomes the text "null" and is stored.
	 */
	public static void SavePreferencesFromCurrentNotifications(Context context) {
		gPreferencesNotifications = context.getSharedPreferences(
				gPREF_FILE_NAME, Context.MODE_PRIVATE);
		try {
			@SuppressWarnings("rawtypes")
			Iterator iterator = Utility.currentNotifications.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry pairs = (Map.Entry) iterator.next();
				if (String.valueOf(pairs.getValue()).equals("")) {
					boolean mIsCurrentPreferences = gPreferencesNotifications
							.contains(String.valueOf(pairs.getKey()));
					if (mIsCurrentPreferences) {
						SharedPreferences.Editor editor = gPreferencesNotifications
								.edit();
						editor.remove(String.valueOf(pairs.getKey()));
						editor.commit();
					}

				} else {
					Object mCurrent = gPreferencesNotifications.getAll().get(
							String.valueOf(pairs.getKey()));
					SharedPreferences.Editor editor = gPreferencesNotifications
							.edit();
					if (mCurrent instanceof Boolean) {
						editor.putBoolean(String.valueOf(pairs.getKey()),
								Boolean.parseBoolean(String.valueOf(pairs.getValue())));
					} else if (mCurrent instanceof Integer) {
						editor.putInt(String.valueOf(pairs.getKey()),
								Integer.parseInt(String.valueOf(pairs.getValue())));
					} else {
						editor.putString(String.valueOf(pairs.getKey()),
								String.valueOf(pairs.getValue()));
					}
					editor.commit();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the map's contents with every entry in the file, converted to strings. Because the
	 * settings keys share the file, entries such as IsActive arrive in the map as "true" or
	 * "false". Exceptions are swallowed, so a failure after the clear leaves the map partly
	 * filled.
	 */
	public static void getSharedPreferencesPermission(Context context) {
		try {
			gPreferencesNotifications = context.getSharedPreferences(
					gPREF_FILE_NAME, Context.MODE_PRIVATE);
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Map<String, String> hashtablePermission = (Map) gPreferencesNotifications
					.getAll();
			Iterator<?> iterator = hashtablePermission
					.entrySet().iterator();
			Utility.currentNotifications.clear();
			while (iterator.hasNext()) {
				Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) iterator.next();
				Utility.currentNotifications.put(
						String.valueOf(pairs.getKey()),
						String.valueOf(pairs.getValue()));
			}
		} catch (Exception e) {}
	}
	
	public static void ClearCurrentNotification(Context context){
		gPreferencesNotifications = context.getSharedPreferences(
				gPREF_FILE_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = gPreferencesNotifications.edit();
		// Clearing the file also removes the IsActive, ringtone, service and interval settings, so
		// their getters fall back to their defaults.
		editor.clear();
		editor.commit();
		
		Utility.currentNotifications.clear();
	}
}
