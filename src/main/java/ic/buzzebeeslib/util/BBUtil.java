/*
 * Static helpers for an Android library: string-to-number and date parsing that fall back to 0,
 * empty text or null instead of throwing, relative and absolute date text, great-circle distances,
 * count abbreviation, dp/px and byte-unit conversion, folder sizing, and a share check over the
 * current post held in LibConst. The touch helpers save the ACTION_DOWN position in static fields
 * and compare it with the ACTION_UP position, so each caller must pass both events of one gesture
 * in that order. IsSlideToLeft and CheckSlideDirection share one pair of start coordinates.
 * Helpers that take a Context use it for string resources, display metrics or system services.
 */
package ic.buzzebeeslib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.QueryStream;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every member is static except createRoundedCornerBitmap, which needs a BBUtil instance; because
 * gesture start points live in static fields, touch events from two views fed alternately
 * overwrite each other's start point.
 */
public class BBUtil {
	/**
	 * Milliseconds in one day, 86,400,000; the day-count and relative-time helpers divide
	 * millisecond gaps by it, truncating partial days.
	 */
	public static final long DAY = 60 * 60 * 24 * 1000L;
	/**
	 * Milliseconds in one minute, 60,000; 60 * MINUTES serves as one hour throughout.
	 */
	public static final long MINUTES = 1000L * 60L;
	
	// Click
    private static float clickDownX = 0, clickDownY = 0;
    /**
     * Start and end of the gesture IsClick classifies; the start is written on ACTION_DOWN and
     * read on the following ACTION_UP.
     */
    private static float clickUpX, clickUpY;
	
	// Slide
    private static float slideDownStartX = 0, slideDownStartY = 0;
    /**
     * Written only by IsSlideToDown; only the Y values take part in its test.
     */
    private static float slideDownEndX, slideDownEndY;
    
    private static float slideUpStartX = 0, slideUpStartY = 0;
    /**
     * Written only by IsSlideToUp, whose result depends on the Y values alone.
     */
    private static float slideUpEndX, slideUpEndY;
    
    // Direction
    private static float directionDownX = 0, directionDownY = 0;
    /**
     * Shared by IsSlideToLeft and CheckSlideDirection: an ACTION_DOWN passed to either one sets
     * the start that the other's ACTION_UP will measure from.
     */
    private static float directionUpX, directionUpY;
    
	/**
	 * Returns 0.0 for null, empty or unparseable text, because the exception is swallowed; callers
	 * cannot tell a real "0" from bad input.
	 */
	public static Double CTypeDouble(String pValue) {
		Double Ret = 0.0;
		try {
			Ret = Double.parseDouble(pValue);
		} catch (Exception e) {
		}
		return Ret;
	}

	/**
	 * Same fallback as CTypeDouble: "12" gives 12, while "12.5", "" or a value beyond int range
	 * gives 0.
	 */
	public static Integer CTypeInteger(String pValue) {
		Integer Ret = 0;
		try {
			Ret = Integer.parseInt(pValue);
		} catch (Exception e) {
		}
		return Ret;
	}

	/**
	 * Falls back to 0L for any input Long.parseLong rejects, null included.
	 */
	public static Long CTypeLong(String pValue) {
		Long Ret = 0L;
		try {
			Ret = Long.parseLong(pValue);
		} catch (Exception e) {
		}
		return Ret;
	}

	/**
	 * Returns 0f when parsing fails, for example on null or "abc".
	 */
	public static float CTypeFloat(String pValue) {
		float Ret = 0;
		try {
			Ret = Float.parseFloat(pValue);
		} catch (Exception e) {
		}
		return Ret;
	}

	/**
	 * Boolean.parseBoolean never throws; it gives true only for "true" in any letter case and
	 * false for everything else, null included.
	 */
	public static boolean CtypeBoolean(String pValue) {
		boolean Ret = false;
		try {
			Ret = Boolean.parseBoolean(pValue);
		} catch (Exception e) {
		}
		return Ret;
	}

	/**
	 * String.valueOf on an object turns null into the four-letter text "null", not the empty
	 * default.
	 */
	public static String CtypeString(Object pValue) {
		String Ret = "";
		try {
			Ret = String.valueOf(pValue);
		} catch (Exception e) {
		}
		return Ret;
	}

	/**
	 * create effect corner for image or bitmap
	 * 
	 * @param pPixels
	 *            (px)
	 * @param pBitmap
	 * @return return Bitmap
	 */
	public Bitmap createRoundedCornerBitmap(float pPixels, Bitmap pBitmap) {
		int width = pBitmap.getWidth();
		int height = pBitmap.getHeight();

		Bitmap output = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		final RectF rectF = new RectF(0, 0, width, height);

		paint.setColor(Color.BLACK);
		// The opaque rounded rectangle is drawn first as a mask; pPixels serves as both the x and
		// the y corner radius.
		canvas.drawRoundRect(rectF, pPixels, pPixels, paint);

		// SRC_IN keeps the source bitmap only where the mask already has alpha, so pixels outside
		// the rounded corners stay transparent; drawing the bitmap before the mask would leave the
		// corners square.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(pBitmap, 0, 0, paint);

		// Resets the transfer mode on this local Paint; the returned ARGB_8888 bitmap is a new
		// object drawn from pBitmap.
		paint.setXfermode(null);

		return output;
	}

	// //////////////////////////////////////////// //
	// / / / / / / / / Other Function / / / / / / / /
	// //////////////////////////////////////////// //
	public static long CTypeDateTimeToLong(String pDate) {
		// Expects "yyyy-MM-ddTHH:mm:ss" optionally followed by "+0000": the "T" becomes a space
		// and the literal "+0000" is dropped, so the rest is parsed in the device's default time
		// zone. Null input or any parse failure returns 0.
		long Ret = 0;
		try {
			String input = pDate.replace("T", " ").replace("+0000", "");
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = f.parse(input);
			// Integer division drops the milliseconds, giving epoch seconds.
			Ret = d.getTime() / 1000;
		} catch (Exception e) {
		}
		return Ret;
	}

	public static String CtypeDateStringToString(String pDate, String pParseFormatDate, String pFormatDate) {
		String Ret = "";
		try {
			// Empty format strings select the defaults below; a null format is not replaced and
			// makes SimpleDateFormat throw, which ends in "".
			String parseFormatDate = pParseFormatDate;
			String formatDate = pFormatDate;
			if ("".equals(pParseFormatDate)) {
				parseFormatDate = "yyyy-MM-dd'T'HH:mm:ss";
			}
			if ("".equals(pFormatDate)) {
				formatDate = "dd/MM/yyyy HH:mm";
			}

			// Input of exactly 10 characters is taken as a bare "yyyy-MM-dd" date and overrides
			// both caller formats, giving "dd MMM yyyy" output with month abbreviations from the
			// default locale.
			if (pDate.length() == 10) {
				parseFormatDate = "yyyy-MM-dd";
				formatDate = "dd MMM yyyy";// 01 Apr 2012
			}

			SimpleDateFormat sdf = new SimpleDateFormat(parseFormatDate);
			DateFormat dateFormat = new SimpleDateFormat(formatDate);
			// Any parse or format failure, including a null pDate, returns the empty string.
			Ret = dateFormat.format(sdf.parse(pDate));
		} catch (Exception e) {
		}
		return Ret;
	}

	/**
	 * Builds the local time of day as zero-padded 24-hour text using the deprecated Date getters,
	 * so 9:05:07 becomes "09:05:07".
	 */
	public static String GetTimeCurrentString() {
		Date d = new Date();
		String Ret = String.format("%02d", d.getHours()) + ":"
				+ String.format("%02d", d.getMinutes()) + ":"
				+ String.format("%02d", d.getSeconds());
		return Ret;
	}

	/**
	 * Accepts a full "yyyy-MM-dd'T'HH:mm:ss" timestamp or, when the text is exactly 10 characters,
	 * a bare date; DateFormat.parse ignores text after the matched pattern, such as a zone suffix.
	 */
	public static Date GetDateFromString(String parameterDay) {
		Date date = null;
		try {
			String FormatDate = "yyyy-MM-dd'T'HH:mm:ss";
			if (parameterDay.length() == 10) {
				FormatDate = "yyyy-MM-dd";
			}
			SimpleDateFormat sdf = new SimpleDateFormat(FormatDate);
			java.util.Date strDate = sdf.parse(parameterDay);
			date = strDate;
		} catch (Exception e) {
			// On failure the error is logged and null is returned to the caller.
			LogUtil.LogE("MyLog", "ERROR=" + e.getMessage());
		}
		return date;
	}

	public static int daysBetweenDates(Date pD1, Date pD2) {
		// Positive when pD1 is later; integer division truncates toward zero, so a 36-hour gap
		// gives 1 and a -36-hour gap gives -1.
		int Ret = (int) ((pD1.getTime() - pD2.getTime()) / DAY);
		return Ret;
	}

	public static int daysBetweenDates(String pD1, String pD2) {
		// Both strings go through GetDateFromString, so each may be a full timestamp or a
		// 10-character date.
		Date D1 = GetDateFromString(pD1);
		Date D2 = GetDateFromString(pD2);
		int Ret = (int) ((D1.getTime() - D2.getTime()) / DAY);
		return Ret;
	}

	public static long diffMinutes(Date pD1, Date pD2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(pD1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(pD2);

		// The Calendar round trip yields the same millisecond values as the Dates; the quotient
		// truncates toward zero, so 90 seconds gives 1 minute.
		long diff = cal1.getTimeInMillis() - cal2.getTimeInMillis();
		return diff / MINUTES;
	}

	public static long diffMinutes(String pD1, String pD2) {
		// Parses both strings with GetDateFromString, then does the same calculation as
		// diffMinutes(Date, Date).
		Date D1 = GetDateFromString(pD1);
		Date D2 = GetDateFromString(pD2);
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(D1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(D2);

		long diff = cal1.getTimeInMillis() - cal2.getTimeInMillis();
		return diff / MINUTES;
	}

	// ---------------- Number Double
	public static double getKMFromM(float pM) {
		double km = 0;
		try {
			// Example: 1234 m gives 1.234f, the text "01.234", and after roundMyData 1.23; the
			// leading "0" leaves a positive number unchanged, but a negative input yields
			// unparseable text such as "0-1.234", so the catch returns 0.
			String m = "0" + (pM / 1000);
			km = roundMyData(Double.parseDouble(m), 2);
		} catch (Exception e) {

		}
		return km;
	}

	public static double roundMyData(double Rval, int numberOfDigitsAfterDecimal) {
		// Math.floor truncates rather than rounds: 1.239 with 2 digits becomes 123.9, then 123,
		// then 1.23; negatives move away from zero, so -1.231 gives -1.24.
		double p = (float) Math.pow(10, numberOfDigitsAfterDecimal);
		Rval = Rval * p;
		double tmp = Math.floor(Rval);
		return tmp / p;
	}

	public static double findDistFrom(double p_Lat1, double p_Lng1,
			double p_Lat2, double p_Lng2) {
		// Haversine formula: a is the squared half-chord between the points and c the central
		// angle in radians; the result is c times earthRadius times meterConversion.
		double earthRadius = 3958.75;
		double dLat = Math.toRadians(p_Lat2 - p_Lat1);
		double dLng = Math.toRadians(p_Lng2 - p_Lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(p_Lat1))
				* Math.cos(Math.toRadians(p_Lat2)) * Math.sin(dLng / 2)
				* Math.sin(dLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;
		int meterConversion = 1609;
		// Passing through Float keeps only single precision, even though the method returns
		// double.
		return new Float(dist * meterConversion).floatValue();
	}

	public static double distance(double pLat1, double pLon1, double pLat2,
			double pLon2) {
		// Spherical law of cosines: the cosine of the central angle is computed, acos turns it
		// into an angle, and rad2deg expresses that angle in degrees before the fixed factors on
		// the return line scale it.
		double theta = pLon1 - pLon2;
		double dist = Math.sin(deg2rad(pLat1)) * Math.sin(deg2rad(pLat2))
				+ Math.cos(deg2rad(pLat1)) * Math.cos(deg2rad(pLat2))
				* Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		return dist * 60 * 1.1515 * 1.609344;
	}

	/** This function converts decimal degrees to radians */
	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	/** This function converts radians to decimal degrees */
	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	/**
	 * pTime is in epoch seconds and is multiplied by 1000; the gap is absolute, so a future time
	 * also reads as "ago". Example: 90 minutes is 5,400,000 ms, past the minute branch, and
	 * divides by one hour to 1, giving "about an hour ago".
	 */
	public static String CDateToTimeOLD(long pTime) {
		String Ret = "";
		Date nTime = new Date(pTime * 1000);
		Calendar calendar = Calendar.getInstance();
		final long current = calendar.getTimeInMillis();
		final long update = nTime.getTime();
		final long timeago = Math.abs(current - update);

		// Boundaries are inclusive at both ends, and the first match wins: exactly 60 seconds
		// stays here as "60 seconds ago", and a zero gap gives "0 seconds ago".
		if (timeago <= MINUTES) {
			int time = (int) (timeago / 1000L);
			if (time == 1)
				Ret = ("a second ago");
			else
				Ret = (Integer.toString(time) + " seconds ago");
		} else if (timeago <= 60 * MINUTES && timeago >= MINUTES) {
			int time = (int) (timeago / MINUTES);
			if (time == 1)
				Ret = ("about a minute ago");
			else
				Ret = Integer.toString(time) + " minutes ago";
		} else if (timeago <= DAY && timeago >= 60 * MINUTES) {
			int time = (int) (timeago / (60 * MINUTES));
			if (time == 1)
				Ret = ("about an hour ago");
			else
				Ret = Integer.toString(time) + " hours ago";
		} else {
			// Reached for anything over one day: 47 hours truncates to 1 and reads "yesterday".
			int time = (int) (timeago / DAY);
			if (time == 1)
				Ret = ("yesterday");
			else
				Ret = Integer.toString(time) + " days ago";
		}
		return Ret;
	}

	/**
	 * Uses the same absolute, seconds-based gap as CDateToTimeOLD, but picks the form by whole
	 * days: seven or more gives an absolute "yyyy-MM-dd HH:mm", two to six gives weekday and time,
	 * one gives "yesterday at HH:mm", and less than one gives seconds, minutes or hours from
	 * string resources.
	 */
	public static String CDateToTime(long pTime, Context appContext) {

		String Ret = "";
		Date nTime = new Date(pTime * 1000);
		Calendar calendar = Calendar.getInstance();
		final long current = calendar.getTimeInMillis();
		final long update = nTime.getTime();
		final long timeago = Math.abs(current - update);

		// Truncated day count; a gap of 3 days 5 hours gives 3 and selects the weekday form.
		int int_diff_days_now_and_parameter = (int) (timeago / DAY);

		// check last week
		if (int_diff_days_now_and_parameter >= 7) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Ret = sdf.format(new Date(pTime * 1000));
		} else {

			// check between days
			if (int_diff_days_now_and_parameter >= 2) {
				// EN - Tuesday at 10:30 (this week)
				String simpleDateFormat = "EEEE 'at' HH:mm";
				if (!simpleDateFormat.isEmpty()) {
					// Locale.US fixes the weekday names in English whatever the device language;
					// the other formats here use the default locale.
					SimpleDateFormat sdf = new SimpleDateFormat(
							simpleDateFormat, Locale.US);
					return sdf.format(new Date(pTime * 1000));
				}
			} else if (int_diff_days_now_and_parameter >= 1) {
				// the second day
				// EN - "yesterday at 10:30"
				SimpleDateFormat sdf = new SimpleDateFormat(
						"'yesterday' 'at' HH:mm");
				Ret = sdf.format(new Date(pTime * 1000));
			} else {

				// EN - 2 sec/min/hr before (last 24 hours)
				if (timeago <= MINUTES) {
					// timeago is under one DAY in this branch, so the hour case is the last one
					// reached; lower bounds are inclusive, so exactly 60 minutes reads as 60 with
					// the minute resource. A count of 1 uses its own resource; any other count is
					// prefixed with the number and a space.
					int time = (int) (timeago / 1000L);
					if (time == 1)
						Ret = appContext
								.getString(R.string.facebook_lable_time_1);
					else
						Ret = Integer.toString(time) + " "
								+ appContext
										.getString(R.string.facebook_lable_time_2);
				} else if (timeago <= 60 * MINUTES && timeago >= MINUTES) {
					int time = (int) (timeago / MINUTES);
					if (time == 1)
						Ret = appContext
								.getString(R.string.facebook_lable_time_3);
					else
						Ret = Integer.toString(time)
								+ " "
								+ appContext
										.getString(R.string.facebook_lable_time_4);
				} else if (timeago <= DAY
						&& timeago >= 60 * MINUTES) {
					int time = (int) (timeago / (60 * MINUTES));
					if (time == 1)
						Ret = appContext
								.getString(R.string.facebook_lable_time_5);
					else
						Ret = Integer.toString(time)
								+ " "
								+ appContext
										.getString(R.string.facebook_lable_time_6);
				}

			}

		}
		return Ret;
	}

	/**
	 * The expiry date as the campaign screens show it: pExpireDate is Bangkok time sent as epoch
	 * seconds, so the raw zone offset is taken off before "dd MMM yyyy", in the language the
	 * screens have put into the resources (the app's, which the library's setting may lag).
	 */
	public static String CDateFormateExpireAIS(long pExpireDate, Context appContext) {
		// Example: when the default zone's raw offset is seven hours, 25,200 seconds are
		// subtracted; getRawOffset ignores daylight saving, and the formatter itself still uses
		// the default zone.
		return new SimpleDateFormat("dd MMM yyyy", appContext.getResources().getConfiguration().locale)
				.format(new Date((pExpireDate - TimeZone.getDefault().getRawOffset() / 1000) * 1000L));
	}

	public static int CheckNetworkType(Context pContext){
		// Returns -1 when there is no active network or the background-data setting is off;
		// otherwise it returns the ConnectivityManager TYPE_ constant of the active network, such
		// as TYPE_WIFI or TYPE_MOBILE.
		ConnectivityManager mConnectivity = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Skip if no connection, or background data disabled
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if (info == null || !mConnectivity.getBackgroundDataSetting()) {
		    return -1;
		}
		int netType = info.getType();
		return netType;
	}
	
	
	public static boolean IsSamsungMobile(){
		boolean IsCheckSamsung = false;
		try{
			// Samsung
			String MANUFACTURER = android.os.Build.MANUFACTURER;
			// Build.MANUFACTURER decides whenever it is non-null, and BRAND is consulted only when
			// it is null; both are lower-cased before the comparison, and any exception leaves the
			// result false.
			if(MANUFACTURER != null){
				if(MANUFACTURER.toLowerCase().equals("samsung")){
					IsCheckSamsung = true;
				}else{
					IsCheckSamsung = false;
				}
			}else{
				String BRAND = android.os.Build.BRAND;
				if(BRAND != null){
					if(BRAND.toLowerCase().equals("samsung")){
						IsCheckSamsung = true;
					}else{
						IsCheckSamsung = false;
					}
				}else{
					IsCheckSamsung = false;
				}
			}
		}catch(Exception e){
		}
		return IsCheckSamsung;
	}

	/**
	 * Maps 1 to 12 to the month_name_ string resources; any other value, such as 0 or 13, comes
	 * back as its decimal text.
	 */
	public static String GetMonthName(int pMonth, Context appContext) {
		String Ret = "";

		if (pMonth == 1) {
			Ret = appContext.getString(R.string.month_name_1);
		} else {
			if (pMonth == 2) {
				Ret = appContext.getString(R.string.month_name_2);
			} else {
				if (pMonth == 3) {
					Ret = appContext.getString(R.string.month_name_3);
				} else {
					if (pMonth == 4) {
						Ret = appContext.getString(R.string.month_name_4);
					} else {
						if (pMonth == 5) {
							Ret = appContext.getString(R.string.month_name_5);
						} else {
							if (pMonth == 6) {
								Ret = appContext.getString(R.string.month_name_6);
							} else {
								if (pMonth == 7) {
									Ret = appContext.getString(R.string.month_name_7);
								} else {
									if (pMonth == 8) {
										Ret = appContext.getString(R.string.month_name_8);
									} else {
										if (pMonth == 9) {
											Ret = appContext.getString(R.string.month_name_9);
										} else {
											if (pMonth == 10) {
												Ret = appContext.getString(R.string.month_name_10);
											} else {
												if (pMonth == 11) {
													Ret = appContext.getString(R.string.month_name_11);
												} else {
													if (pMonth == 12) {
														Ret = appContext.getString(R.string.month_name_12);
													} else {
														Ret = String.valueOf(pMonth);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return Ret;
	}
	
	// Shortens a number with a "k" or "m" suffix
	public static String formatK(int number) {
	    // Truncates rather than rounds. Examples: 1500 -> "1.5k", 2049 -> "2k", 12345 -> "12k",
	    // 123456 -> "123k", 1999999 -> "1.9m". From 1,000,000,000 up it prints grouped digits
	    // instead.
	    String ret;
	    // Negative numbers also take this branch and are printed unchanged.
	    if(number < 1000){
	    	int tmpNumber = number;
	    	ret = String.valueOf(tmpNumber);
	    }else{
	    	if(number < 10000){
	    		String sNumber = String.valueOf(number);
	    		String sBigNumber = sNumber.substring(0, 1);
	    		String sSmallNumber = sNumber.substring(1,2);
	    		if(sSmallNumber.equals("0")){
	    			ret = sBigNumber+"k";
	    		}else{
	    			ret = sBigNumber+"."+sSmallNumber+"k";
	    		} 
	    	}else{
	    		// Five-digit values keep only the first two digits, so 99999 becomes "99k" with no
	    		// decimal.
	    		if(number < 100000){
	    			String sNumber = String.valueOf(number);
		    		String sBigNumber = sNumber.substring(0, 2);
		    		ret = sBigNumber+"k";
	    		}else{
	    			if(number < 1000000){
		    			String sNumber = String.valueOf(number);
			    		String sBigNumber = sNumber.substring(0, 3);
			    		ret = sBigNumber+"k";
	    			}else{
	    				// Same pattern as the thousands: 1,500,000 gives "1.5m", and 1,050,000
	    				// gives "1m" because only the second digit is checked.
	    				if(number < 10000000){
			    			String sNumber = String.valueOf(number);
				    		String sBigNumber = sNumber.substring(0, 1);
				    		String sSmallNumber = sNumber.substring(1,2);
				    		if(sSmallNumber.equals("0")){
				    			ret = sBigNumber+"m";
				    		}else{
				    			ret = sBigNumber+"."+sSmallNumber+"m";
				    		}
				    	}else{
				    		// Eight-digit values keep two digits, so 12,345,678 gives "12m".
				    		if(number < 100000000){
				    			String sNumber = String.valueOf(number);
					    		String sBigNumber = sNumber.substring(0, 2);
					    		ret = sBigNumber+"m";
				    		}else{
				    			if(number < 1000000000){
					    			String sNumber = String.valueOf(number);
						    		String sBigNumber = sNumber.substring(0, 3);
						    		ret = sBigNumber+"m";
				    			}else{
					    			// Grouping separators come from the default locale, for
					    			// example "1,000,000,000" in English.
					    			NumberFormat formatterHasDigi = new DecimalFormat("###,###,###");
					    			ret = formatterHasDigi.format(number);
				    			}
				    		}
				    	}
	    			}
	    		}
		    }
	    }
	    return ret;
	}
	
	/**
	 * Returns true only on the ACTION_UP of a gesture whose start came from an earlier
	 * ACTION_DOWN, passed here or to CheckSlideDirection; every other action returns false.
	 * Example: start (100,100) and end (20,110) give dx -80, dy 10 and a margin of 70 > 30, so
	 * true; end (60,130) gives dx -40, dy 30 and a margin of 10, so false.
	 */
	public static boolean IsSlideToLeft(View view, MotionEvent event) {
	    boolean blnIsSlideToLeft = false;
	    // horizontal distance in pixels that must exceed the vertical one
	    int differenceInXMoreThanInY = 30;
	    switch (event.getAction())
	    {
	    case MotionEvent.ACTION_DOWN:
	    	directionDownX = event.getX();
	    	directionDownY = event.getY();
	        break;
	        case MotionEvent.ACTION_UP:
	        	directionUpX = event.getX();
	        	directionUpY = event.getY();
	        	// swipe vertical?
				float differenceInX = directionUpX - directionDownX;
				float differenceInY = directionUpY - directionDownY;
				
				String Ret = "";
				// A tie, where |dx| equals |dy|, goes to the vertical branch.
				if (Math.abs(differenceInX) > Math.abs(differenceInY)) {
					// right or left
					if (differenceInX > 0) {
						Ret = "right";
					} else {
						LogUtil.LogI("BBUtil_IsSlideToLeft", "(Math.abs(differenceInX) - Math.abs(differenceInY)) "+(Math.abs(differenceInX) - Math.abs(differenceInY)));
						if((Math.abs(differenceInX) - Math.abs(differenceInY) ) > differenceInXMoreThanInY){
							Ret = "left";
						}else{
							Ret = "";
						}
					}
					
				} else {
					// up or down
					if (differenceInY > 0) {
						Ret = "down";
					}else{
						Ret = "up";
					}
				}
				LogUtil.LogI("BBUtil_MotionEvent", "direction_IsSlideToLeft "+Ret);
				LogUtil.LogI("BBUtil_MotionEvent", "direction_IsSlideToLeft_InX "+differenceInX);
				LogUtil.LogI("BBUtil_MotionEvent", "direction_IsSlideToLeft_InY "+differenceInY);
				// Only "left" matters here; "right", "up", "down" and the empty result all give
				// false.
				if (Ret.equals("left")) blnIsSlideToLeft = true;
				break;
	    }
	    return (blnIsSlideToLeft);
	}

	/**
	 * Returns true on ACTION_UP when the movement is not mostly horizontal and not downward; a tap
	 * with no movement has dx = dy = 0, takes the vertical branch with dy not above 0, and counts
	 * as a click.
	 */
	public static boolean IsClick(View view, MotionEvent event) {
		boolean blnIsClick = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			 clickDownX = event.getX();
			 clickDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			clickUpX = event.getX();
			clickUpY = event.getY();

			// swipe vertical?
			float differenceInX = clickUpX - clickDownX;
			float differenceInY = clickUpY - clickDownY;
			
			String Ret = "";
			if (Math.abs(differenceInX) > Math.abs(differenceInY)) {
				// right or left
				if (differenceInX > 0) {
					Ret = "right";
				} else {
					Ret = "left";
				}
				
			} else {
				// up or down
				if (differenceInY > 0) {
					Ret = "down";
				}else{
					Ret = "up";
				}
			}
			LogUtil.LogI("BBUtil_MotionEvent", "direction_IsClick "+Ret);

			// Any upward swipe also returns true, since only the direction label is checked, not
			// the distance.
			if (Ret.equals("up")) blnIsClick = true;
		break;
		}
		
		return blnIsClick;
	}

	/**
	 * Returns true on ACTION_UP when the finger ended at or below its start, so zero vertical
	 * movement also counts; all other actions return false.
	 */
	public static boolean IsSlideToDown(View view,MotionEvent event) {
		boolean blnIsSlideToDown = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			slideDownStartX = event.getX();
			slideDownStartY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// complete slide
			slideDownEndX = event.getX();
			slideDownEndY = event.getY();

			if ((slideDownEndY - slideDownStartY) >= 0) {
				blnIsSlideToDown = true;
			}
		break;
		}
		return (blnIsSlideToDown);
	}
	
	/**
	 * Mirror of IsSlideToDown: on ACTION_UP an end Y at or above the start, including no movement,
	 * counts as up.
	 */
	public static boolean IsSlideToUp(View view,MotionEvent event) {
		boolean blnIsSlideToUp = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			slideUpStartX = event.getX();
			slideUpStartY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			slideUpEndX = event.getX();
			slideUpEndY = event.getY();
			
			if ((slideUpStartY - slideUpEndY) >= 0){
				blnIsSlideToUp = true;
			}
		break;
		}
		return (blnIsSlideToUp);
	}
	
	/**
	 * Returns "right", "left", "up", "down" or ""; "" comes back for every action other than
	 * ACTION_UP, and for a leftward move whose horizontal lead over the vertical is 30 px or less.
	 * Rightward moves need no margin, and ties go vertical.
	 */
	public static String CheckSlideDirection(View view, MotionEvent event) {
		// horizontal distance in pixels that must exceed the vertical one
		int differenceInXMoreThanInY = 30;
		String Ret = "";
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	directionDownX = event.getX();
	            directionDownY = event.getY();
	            break;
	        case MotionEvent.ACTION_UP:
	        	directionUpX = event.getX();
	            directionUpY = event.getY();
	            // swipe horizontal?
	            float differenceInX = directionUpX - directionDownX;
	            float differenceInY = directionUpY - directionDownY;

				if (Math.abs(differenceInX) > Math.abs(differenceInY)) {
					// right or left
					if (differenceInX > 0) {
						Ret = "right";
					} else {
						 if((Math.abs(differenceInX) - Math.abs(differenceInY) ) > differenceInXMoreThanInY){
						Ret = "left";
						 }else{
							 Ret = "";
						 }
					}
				} else {
					// up or down
					if (differenceInY > 0) {
						Ret = "down";
					} else {
						Ret = "up";
					}
				}
				break;
	           }
	            return Ret;
	 }
	
	 public static int dp_to_px(double dp, Context appContext) {
	    	DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
	    	// Adding 0.5 before the int cast rounds half up for positive values: 10.3 dp at
	    	// density 2.0 is 20.6, plus 0.5 is 21.1, giving 21.
	    	return (int) (dp * dm.density + 0.5);
	    }
	    // px to dp
	    public static int px_to_dp(int px, Context appContext) {
	    	DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
	 	    // Same rounding in the other direction: 47 px at density 3.0 is about 15.67, plus 0.5,
	 	    // giving 16.
	 	    return (int) (px/dm.density + 0.5);
	    }
	
	public static String GetKeyFromUrl(String pUrl) {
     // Keeps the last path segment without its query, so "a/b/key.jpg?v=2" becomes "key.jpg"; text
     // with no "/" is kept whole, because lastIndexOf returns -1.
     int lastPos = pUrl.lastIndexOf("/");
    
     String strKey = pUrl.substring(lastPos+1);
     // The test is > 0, so a segment that starts with "?" keeps its query text.
     if (strKey.indexOf("?") > 0) {
         int lastPos2 = strKey.indexOf("?");
         strKey = strKey.substring(0,lastPos2);
     }
    
		return strKey;
	}
	
	@SuppressWarnings("deprecation")
	public static void setImageResource(ImageView iv, int resource_id, Context appContext) {
		// From API level 14 the ImageView loads the resource itself; below that, the raw resource
		// stream is decoded with BitmapFactory and the view's image is cleared before the decoded
		// bitmap is set.
		if (Build.VERSION.SDK_INT >= 14) {
			iv.setImageResource(resource_id);
		} else {
			// All other versions: decode the resource manually
			Bitmap nav = BitmapFactory.decodeStream(appContext
					.getResources().openRawResource(resource_id));
			if (iv != null)
				iv.setImageBitmap(null);
			iv.setImageBitmap(nav);
			if (nav != null && nav.isRecycled())
				nav.recycle();
		}
	}
	
	public static long getFolderSize(File dir) {
	    // Sums file lengths in bytes and descends into subdirectories by recursion; a path that
	    // does not exist gives 0.
	    if (dir.exists())
	    {
	      long result = 0;
	      File[] fileList = dir.listFiles();
	      // listFiles returns null for a plain file or on an I/O error, so a file passed directly
	      // reports 0 rather than its own length.
	      if (fileList == null) {
	          return result;
	      }
	      for(int i = 0; i < fileList.length; i++)
	      {
	          // Recursive call if it's a directory
	          if(fileList[i].isDirectory() ) {
	              result += getFolderSize( fileList[ i ] );
	          } else {
	              // Sum the file size in bytes
	              result += fileList[ i ].length();
	          }
	      }
	      // return the file size
	      return result;
	    }
	    return 0;
	}
	
	/**
	 * 
	 * @param pBytes
	 * @param pEnumType : 1=byte, 2=kylobyte, 3=megabyte, 4=gigabyte, 5=terabyte, 6=petabyte, 7=exabyte, 8=zettabyte, 9=yottabyte
	 * @return
	 */
	public static double getUnitFileSize(long pBytes, int pEnumType) {
		double Ret = 0;
		
		double bytes, kylobytes, megabytes, gigabytes, terabytes, petabytes, exabytes, zettabytes, yottabytes;
		// The long goes to text and back to double via CtypeString and CTypeDouble; each larger
		// unit divides the previous one by 1024.
		bytes = BBUtil.CTypeDouble(BBUtil.CtypeString(pBytes));
		kylobytes = bytes / 1024;
		megabytes = kylobytes / 1024;
		gigabytes = megabytes / 1024;
		terabytes = gigabytes / 1024;
		petabytes = terabytes / 1024;
		exabytes = petabytes / 1024;
		zettabytes = exabytes / 1024;
		yottabytes = zettabytes / 1024;
		// Example: 3,145,728 bytes with pEnumType 3 gives 3.0; a type outside 1 to 9 gives 0.
		switch (pEnumType) {
		case 1: Ret = bytes; break;
		case 2: Ret = kylobytes; break;
		case 3: Ret = megabytes; break;
		case 4: Ret = gigabytes; break;
		case 5: Ret = terabytes; break;
		case 6: Ret = petabytes; break;
		case 7: Ret = exabytes; break;
		case 8: Ret = zettabytes; break;
		case 9: Ret = yottabytes; break;
		default: Ret = 0; break;
		}
		
		return Ret;
	}
	
	/**
	 * Reads the shared LibConst.gCurrentPost. The result starts true and each check can only set
	 * it to false, so an EVENT layout, or a post whose actor_id equals the logged-in UID, is never
	 * shareable.
	 */
	public static boolean canShare(QueryStream gCurrentPost, String paramUID, Context appContext){
		boolean Ret = true;
		
		if(LibConst.gCurrentPost.layout_name.equals("EVENT")){
			Ret = false;
		}
		
		// For the logged-in UID, the first non-empty media list decides, checked as photos, then
		// videos, then links; a null or empty first entry blocks sharing, and with no media at all
		// the result is false whether or not permalink is set.
		if(TextUtils.equals(paramUID, LibUserLogin.GetFacebookUID(appContext))){
			if(LibConst.gCurrentPost.media_photos.size() > 0){
				if(LibConst.gCurrentPost.media_photos.get(0) == null || LibConst.gCurrentPost.media_photos.get(0).equals("")){
					Ret = false;
				}
			}else{
				if (LibConst.gCurrentPost.media_videos.size() > 0) {
					if (LibConst.gCurrentPost.media_videos.get(0) == null || LibConst.gCurrentPost.media_videos.get(0).equals("")) {
						Ret = false;
					}
				} else {
					if (LibConst.gCurrentPost.media_links.size() > 0) {
						if (LibConst.gCurrentPost.media_links.get(0) == null || LibConst.gCurrentPost.media_links.get(0).equals("")) {
							Ret = false;
						}
					} else {
						if (LibConst.gCurrentPost.permalink != null && !LibConst.gCurrentPost.permalink.equals("")) {
							// Post facebook
							Ret = false;
						} else {
							Ret = false;
						}
					}
				}
			}
				
		}else if(paramUID.equals("me()")){
			// For "me()" the same media order applies, but with no media the post stays shareable
			// when permalink is non-empty.
			if(LibConst.gCurrentPost.media_photos.size() > 0){
				if(LibConst.gCurrentPost.media_photos.get(0) == null || LibConst.gCurrentPost.media_photos.get(0).equals("")){
					Ret = false;
				}
			}else{
				if (LibConst.gCurrentPost.media_videos.size() > 0) {
					if (LibConst.gCurrentPost.media_videos.get(0) == null || LibConst.gCurrentPost.media_videos.get(0).equals("")) {
						Ret = false;
					}
				} else {
					if (LibConst.gCurrentPost.media_links.size() > 0) {
						if (LibConst.gCurrentPost.media_links.get(0) == null || LibConst.gCurrentPost.media_links.get(0).equals("")) {
							Ret = false;
						}
					} else {
						if (LibConst.gCurrentPost.permalink == null || LibConst.gCurrentPost.permalink.equals("")) {
							Ret = false;
						}
					}
				}
			}
			
		}
		
		// my post?
		if(LibConst.gCurrentPost.actor_id.equals(LibUserLogin.GetFacebookUID(appContext))){
			Ret = false;
		}

		return Ret;
	}
}
