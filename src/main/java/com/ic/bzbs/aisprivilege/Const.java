/*
 * Holds shared constants: screen size categories numbered 1 to 4 from smallest to largest, plus
 * TAG.
 */
package com.ic.bzbs.aisprivilege;

public class Const {
	public static final String TAG = null;
	public static final int SCREEN_SIZE_SMALL = 1;
	public static final int SCREEN_SIZE_MEDIUM = 2;
	public static final int SCREEN_SIZE_LARGE = 3;
	public static final int SCREEN_SIZE_XLARGE = 4;

}
