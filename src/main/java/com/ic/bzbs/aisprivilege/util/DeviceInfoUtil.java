/*
 * Keeps one string under the fixed key DeviceUserUID in a private SharedPreferences file and reads
 * it back as "" when it is absent. Saving first clears the whole file, so that key is the only
 * entry afterwards. Each method reloads the shared static field before using it, so the calls need
 * no particular order.
 */
package com.ic.bzbs.aisprivilege.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceInfoUtil {
	public static SharedPreferences gPreferencesDeviceInfo;
	public static String gPREF_FILE_NAME = "BuzzeBees_DeviceInfo";
	
	public static String getSharedPreferencesDeviceInfo(Context mContext) {
		gPreferencesDeviceInfo = mContext.getSharedPreferences(gPREF_FILE_NAME,	Context.MODE_PRIVATE);
		
		String strResult = gPreferencesDeviceInfo.getString("DeviceUserUID", "");
		return strResult;
	}
	
	public static void saveSharedPreferencesDeviceInfo(String pStrValue, Context mContext) {
   		// Clearing first drops any other keys a caller may have put in this file.
   		ClearPreferencesFromCurrentDeviceInfo(mContext);
   		
   		gPreferencesDeviceInfo = mContext.getSharedPreferences(gPREF_FILE_NAME,	Context.MODE_PRIVATE);
   		
   		SharedPreferences.Editor mEdit = gPreferencesDeviceInfo.edit();
   	    mEdit.putString("DeviceUserUID", pStrValue);
   	    // commit writes synchronously and its boolean result is ignored here.
   	    mEdit.commit();
	}	
	
	public static void ClearPreferencesFromCurrentDeviceInfo(Context mContext) {
		gPreferencesDeviceInfo = mContext.getSharedPreferences(gPREF_FILE_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor mEdit = gPreferencesDeviceInfo.edit();
		mEdit.clear();
		mEdit.commit();
	}
}
