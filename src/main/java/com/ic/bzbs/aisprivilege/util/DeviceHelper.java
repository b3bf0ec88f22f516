/*
 * Reads identifying details of the device and the app through the Android services reached from
 * one Context. These are the line number, the telephony device ID, the Android ID, a serial number
 * read by reflection, the Wi-Fi MAC address, the build model and manufacturer, and the app's
 * version name. Every getter queries the system again on each call, and nothing is cached.
 * getDeviceId chains two of these sources: it prefers the telephony ID and falls back to the
 * Android ID.
 */
package com.ic.bzbs.aisprivilege.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class DeviceHelper {
	/**
	 * Context used for every system-service, package and settings lookup; it is set only by the
	 * constructor.
	 */
	private Context mContext;
	
    
	public DeviceHelper(Context ctx) {
		mContext = ctx;	
	}
    
	/* Get Phone Number */
	public final String getPhoneNumber( ) {
		TelephonyManager tMgr =(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getLine1Number();	
	}
	
	/* Get Device's App version */
	public final String getAppVersionName( ) {
		// Starts as "" so that a failed package lookup returns an empty string instead of null.
		String strVersionName = "";
		try
        {
            PackageManager packageManager = mContext.getPackageManager();
            // Flags 0 asks for the basic PackageInfo only, which is enough to read versionName for
            // the app's own package.
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            strVersionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
       
        }		
        return strVersionName;	
	}	
	
	/* Get Unique Device ID */
	public final String getRealDeviceId() {
        TelephonyManager tMgr =(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getDeviceId();
	}

	public final String getDeviceId() {
		String strDeviceId = getRealDeviceId();
		// A null or empty telephony ID falls back to the Android ID. A null or empty Android ID is
		// then turned into "", so this method never returns null.
		if (strDeviceId==null || strDeviceId.equals("")) {
			strDeviceId = getAndroidID();
			strDeviceId = (strDeviceId==null || strDeviceId.equals("") ? "" : strDeviceId);
		}
		
		return strDeviceId;
	}
	
	/* Get Android ID */
	public final String getAndroidID() {
	    String strAndroidID = android.provider.Settings.Secure.getString(mContext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
		return strAndroidID;
	}

	/* Get SERIAL */
	public final String getSerialNumber() {
	    String serialnum = null;

	    try {
	        // SystemProperties is a hidden platform class, so it is reached by reflection. Any
	        // failure along the way is swallowed and leaves serialnum null.
	        Class<?> c = Class.forName("android.os.SystemProperties");
	        Method get = c.getMethod("get", String.class, String.class);
	        // The Class object is passed as the receiver, which a static method ignores. The
	        // second argument is the default returned when ro.serialno is unset, so the result may
	        // be null.
	        serialnum = (String) (get.invoke(c, "ro.serialno", null ));
	    }
	    catch (Exception ignored)
	    {}
	    
		return serialnum;
	}
	
	/* Get Wifi MAC address */
	public final String getWifiAddress() {
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		String strDeviceId = wm.getConnectionInfo().getMacAddress();
		return strDeviceId;		
	}
	
	/* Get Phone Model */
	public final String getDeviceModel() {
		return android.os.Build.MODEL;
	}
	
	/* Get Manufacturer */
	public final String getDeviceManufacturer() {
		return android.os.Build.MANUFACTURER;
	}
}
