/*
 * Turns a timestamp in seconds into a date-time string. It picks a Thai or a US pattern from the
 * user's stored locale setting, and returns an empty string if any step throws.
 */
package com.ic.bzbs.aisprivilege.util;

import android.content.Context;
import android.util.Log;

import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AISUtil {
	
	public static String CDateFormateRedeemAIS(long dateLong, Context appContext) {
		String strFormate = "";
		try {
			// Seconds become milliseconds, then the hour is moved back by seven; for example 3600
			// becomes 3,600,000 ms before the shift.
			Date fromDate = new Date(dateLong * 1000);
			fromDate.setHours(fromDate.getHours() - 7);
			
			SimpleDateFormat simpleDateFormat = null;
			String strLocale = UserLogin.GetLocale(appContext);
			// Locale "1054" picks the Thai-locale pattern with a 24-hour clock and an appended
			// unit string. Any other nonempty value picks the US 12-hour pattern with AM/PM, and a
			// null or empty setting also falls back to the Thai pattern.
			if (strLocale != null && !strLocale.equals("")) {
				if (UserLogin.GetLocale(appContext).equals("1054")) {
					simpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm " + appContext.getString(R.string.time_thai_unit), new Locale("th","TH"));
				} else {
					simpleDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US);
				}
			} else {
				simpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm " + appContext.getString(R.string.time_thai_unit), new Locale("th","TH"));
			}
			
			String formatedDate = simpleDateFormat.format(fromDate.getTime());
			strFormate = formatedDate;
		} catch (Exception e) {
			// Any exception is logged and becomes an empty result instead of reaching the caller.
			Log.i("AISUtil", "CDateToRedeemAIS|Exception" + e.toString());
			strFormate = "";
		}
		return strFormate;
	}
	
}
