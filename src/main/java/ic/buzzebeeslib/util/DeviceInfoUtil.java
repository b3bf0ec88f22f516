/*
 * Stores a single string under the key "DeviceUserUID" in a private SharedPreferences file named
 * gPREF_FILE_NAME. Saving wipes the whole file first, then writes the key.
 */
package ic.buzzebeeslib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceInfoUtil
{
	// ---------------- SharedPreferences ----------------
	public static String gPREF_FILE_NAME = "BuzzeBees_DeviceInfo";
	
	/**
	 * Reassigned on every call from the Context passed in, so it always holds the handle from the
	 * most recent call.
	 */
	public static SharedPreferences   gPreferencesDeviceInfo;
	
	// get
	public static String getSharedPreferencesDeviceInfo(Context context)
	{
		gPreferencesDeviceInfo = context.getSharedPreferences(gPREF_FILE_NAME, Context.MODE_PRIVATE);
		// Returns "" when nothing has been saved or the file was cleared.
		String valueString =  gPreferencesDeviceInfo.getString("DeviceUserUID","");
	    return valueString;
	}
	
	// save
	public static void saveSharedPreferencesDeviceInfo(String pStrValue,Context context)
	{
		// clear() removes every key in the file, not just DeviceUserUID.
		ClearPreferencesFromCurrentDeviceInfo(context);
		
		gPreferencesDeviceInfo = context.getSharedPreferences(gPREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = gPreferencesDeviceInfo.edit();
		editor.putString("DeviceUserUID", pStrValue);
		// commit writes synchronously, so a read right after this call sees the new value.
		editor.commit(); 
	}
	
	// clear
	public static void ClearPreferencesFromCurrentDeviceInfo(Context context)
	{
		gPreferencesDeviceInfo = context.getSharedPreferences(gPREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = gPreferencesDeviceInfo.edit();
		editor.clear();
		editor.commit();
	}
}
