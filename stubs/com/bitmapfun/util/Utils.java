/*
 * Stand-in for com.bitmapfun.util.Utils, the version checks of the BitmapFun sample (Android
 * training "Displaying Bitmaps Efficiently"), which no registry serves.
 */
package com.bitmapfun.util;

import android.os.Build;

public class Utils {
	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
