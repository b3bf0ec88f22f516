/*
 * Wraps two private preference files, one holding string settings with built-in defaults and one
 * holding long byte counts per key. Writes commit synchronously and return whether the commit
 * succeeded, and each clear method erases one whole file.
 */
package com.ic.bzbs.aisprivilege.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	public static String gPrefAdminConfig = "AdminConfig";
	public static String gPrefLogDownload = "LogDownload";

	
    /**
     * Mode 0 is Context.MODE_PRIVATE. An existing value for the key is overwritten.
     */
    public static boolean SetAdminConfig(Context current, String key, String value){
    	SharedPreferences.Editor editor = current.getSharedPreferences(gPrefAdminConfig, Context.MODE_PRIVATE).edit();
    	editor.putString(key, value);
		
    	return editor.commit();
    }
    
    public static String GetAdminConfig(Context current, String key){
		SharedPreferences savedSession = current.getSharedPreferences(gPrefAdminConfig, Context.MODE_PRIVATE);
		String value = savedSession.getString(key, "");
		
		// An absent key and a stored empty string both fall back to the defaults below. Keys match
		// case-insensitively, so "wall-limit" returns "25". Unknown keys return "".
		if(value.equals("")){
			if(key.toLowerCase().equals("Wall-Query-Old".toLowerCase())){
				value = "0";
			}else if(key.toLowerCase().equals("Wall-Image-Old".toLowerCase())){
				value = "0";
			}else if(key.toLowerCase().equals("Wall-Limit".toLowerCase())){
				value = "25";
			}else if(key.toLowerCase().equals("Wall-LimitMax".toLowerCase())){
				value = "100";
			}else if(key.toLowerCase().equals("Wall-Mem-Cache-Size".toLowerCase())){
				value = "25";
			}else if(key.toLowerCase().equals("Wall-Disk-Cache-Size".toLowerCase())){
				value = "50";
			}else if(key.toLowerCase().equals("Wall-Comment".toLowerCase())){
				value = "1";
			}else if(key.toLowerCase().equals("Wall-Image-FadeIn".toLowerCase())){
				value = "0";
			}else if(key.toLowerCase().equals("Image-Cache-Memory".toLowerCase())){
				value = "1";
			}else if(key.toLowerCase().equals("Image-Retry-Number".toLowerCase())){
				value = "0";
			}else if(key.toLowerCase().equals("Image-Timeout-Connect".toLowerCase())){
				value = "2000";
			}else if(key.toLowerCase().equals("Image-Timeout-Read".toLowerCase())){
				value = "10000";
			}else if(key.toLowerCase().equals("Image-SampleSize".toLowerCase())){
				value = "1";
			}else if(key.toLowerCase().equals("Image-TempStorage".toLowerCase())){
				value = "512";
			}else if(key.toLowerCase().equals("Image-SaveQuality".toLowerCase())){
				value = "80";
			}else if(key.toLowerCase().equals("Noti-Start".toLowerCase())){
				value = "1";
			}else if(key.toLowerCase().equals("Noti-Interval".toLowerCase())){
				value = "14400";
			}else if(key.toLowerCase().equals("Noti-Sound".toLowerCase())){
				value = "1";
			}
		}
		
		return value;
    }
    
    public static void ClearAdminConfig(Context current){
    	SharedPreferences savedSession = current.getSharedPreferences(gPrefAdminConfig, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = savedSession.edit();
    	editor.clear();
    	editor.commit();
    }
    

    /**
     * putLong replaces any earlier count for the key, so a caller keeping a running total must
     * read, add and write it back.
     */
    public static boolean SetLogDownload(Context current, String key, long byteTotal){
    	SharedPreferences.Editor editor = current.getSharedPreferences(gPrefLogDownload, Context.MODE_PRIVATE).edit();
    	editor.putLong(key, byteTotal);
		
    	return editor.commit();
    }
    
    public static long GetLogDownload(Context current, String key){
		SharedPreferences savedSession = current.getSharedPreferences(gPrefLogDownload, Context.MODE_PRIVATE);
		// An absent key reads as 0.
		long value = savedSession.getLong(key, 0L);
		
		return value;
    }
    
    public static void ClearLogDownload(Context current){
    	SharedPreferences savedSession = current.getSharedPreferences(gPrefLogDownload, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = savedSession.edit();
    	editor.clear();
    	editor.commit();
    }
}
