/*
 * Reads device and app identifiers through a stored Context: phone number, telephony device id,
 * Android ID, system serial, Wi-Fi MAC, model, manufacturer and app version name. getDeviceId
 * chains two of these, trying the telephony id first and the Android ID second. Each call queries
 * the system afresh; nothing is cached.
 */
package ic.buzzebeeslib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class DeviceHelper
{
    /**
     * Used by each method that needs a system service or package information; the Build-based
     * methods ignore it.
     */
    private Context mContext;

    public DeviceHelper(Context paramContext)
    {
    	mContext=paramContext;
    }
    
    public final String getPhoneNumber()
    {
    	TelephonyManager telManager  = (TelephonyManager)this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
    	// Returned as-is; TelephonyManager may give null or an empty string when the line number
    	// is unknown.
    	String vMobileNumber = telManager.getLine1Number();
    	
    	return vMobileNumber;
    }

	public final String getAppVersionName()
	{
		// Stays "" if the package lookup throws NameNotFoundException.
		String version = "";
		try
		{
			PackageManager packageManager = this.mContext.getPackageManager();
			PackageInfo info = packageManager.getPackageInfo(
					this.mContext.getPackageName(), 0);
			version = info.versionName;
		} catch(PackageManager.NameNotFoundException localNameNotFoundException)
		{}
		return version;
	}
	
	public final String getRealDeviceId() 
	{
		TelephonyManager telManager  = (TelephonyManager)this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
    	return telManager.getDeviceId();
    }
	
//----------------
	// Falls back to the Android ID when the telephony device id is unavailable
	public final String getDeviceId()
	{
		// For example, a null or "" telephony id falls back to the Android ID. If that is also
		// null or "", the method returns "", so callers never receive null.
		String	device_id = getRealDeviceId();
		if(device_id == null || device_id.equals(""))
		{
			device_id = getAndroidID();
			if(device_id == null || device_id.equals(""))
				device_id = "";
		}
		return device_id;
	}    
//----------------
    // getAndroidID
    public final String getAndroidID()
    {
    	String android_id = Settings.Secure.getString(this.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    	return android_id;
    }
 //-----------    
        
	public final String getSerialNumber()
	{
		String serialnum = null;
		try
		{
			// SystemProperties is reached through reflection and invoked statically, with the
			// class object passed as the target.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get",new Class[] { String.class, String.class });
			// Yields null when the property lookup or any reflective step throws, since the
			// exception is swallowed.
			serialnum = (String)get.invoke(c, new Object[] { "ro.serialno", null });
		} catch(Exception ignored)
		{}
		return serialnum;
	}

	public final String getWifiAddress()
	{
		WifiManager wm = (WifiManager)
	    this.mContext.getSystemService(Context.WIFI_SERVICE);
		// Reads the MAC address from the current Wi-Fi connection info.
		return wm.getConnectionInfo().getMacAddress();
	}

	public final String getDeviceModel() 
	{
		return Build.MODEL;
	}

	public final String getDeviceManufacturer() 
	{
		return Build.MANUFACTURER;
	}
}
