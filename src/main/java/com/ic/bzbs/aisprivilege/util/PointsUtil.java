/*
 * Renders a points total as a row of digit images, one ImageView per decimal place plus two comma
 * images. initialPointUI first shows or hides the icon and labels depending on whether points is
 * zero. It then zero-pads the value to nine characters, sets each place's drawable through
 * setNumImage, and hides the places and commas beyond the value's digit count.
 */
package com.ic.bzbs.aisprivilege.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.bzbs.aisprivilege.R;

public class PointsUtil {

	/**
	 * imgCash1 is the ones place and imgCash9 the ninth place from the right; imgComma1 is shown
	 * once there are four or more digits and imgComma2 once there are seven or more. Every view
	 * passed in must be non-null.
	 */
	public static void initialPointUI(
			  long points
			, TextView tvMyPoint
			, TextView tvMyPointClick
			, ImageView imgPoint25x25, ImageView imgCash1,
			ImageView imgCash2, ImageView imgCash3, ImageView imgCash4,
			ImageView imgCash5, ImageView imgCash6, ImageView imgCash7,
			ImageView imgCash8, ImageView imgCash9, ImageView imgComma1,
			ImageView imgComma2
			) {

		// Zero swaps the point icon and tvMyPoint for tvMyPointClick, and any other value does the
		// reverse. The digit images are still set below in both cases.
		if (points == 0){
			imgPoint25x25.setVisibility(View.GONE);
			tvMyPoint.setVisibility(View.GONE);
			tvMyPointClick.setVisibility(View.VISIBLE);
		}
		else {
			imgPoint25x25.setVisibility(View.VISIBLE);
			tvMyPoint.setVisibility(View.VISIBLE);
			tvMyPointClick.setVisibility(View.GONE);
		}
		
		// Padding to nine characters lets fixed substring indexes pick each place, counted from
		// the right. Example: 12345 becomes "000012345", so strCash1 is "5", strCash5 is "1", and
		// strCash6 to strCash9 are "0".
		String strFullCashYear = String.format("%09d", points);
		String strCash1 = strFullCashYear.substring(8,9);
		String strCash2 = strFullCashYear.substring(7,8);
		String strCash3 = strFullCashYear.substring(6,7);
		String strCash4 = strFullCashYear.substring(5,6);
		String strCash5 = strFullCashYear.substring(4,5);
		String strCash6 = strFullCashYear.substring(3,4);
		String strCash7 = strFullCashYear.substring(2,3);
		String strCash8 = strFullCashYear.substring(1,2);
		String strCash9 = strFullCashYear.substring(0,1);
		
		// All nine places get an image on every call, so a hidden place always holds the current
		// value's padded digit.
		setNumImage(imgCash1, strCash1);
		setNumImage(imgCash2, strCash2);
		setNumImage(imgCash3, strCash3);
		setNumImage(imgCash4, strCash4);
		setNumImage(imgCash5, strCash5);
		setNumImage(imgCash6, strCash6);
		setNumImage(imgCash7, strCash7);
		setNumImage(imgCash8, strCash8);
		setNumImage(imgCash9, strCash9);

		// The places shown follow the decimal length of points. For 12345 the length is 5, so
		// imgCash1 to imgCash5 and imgComma1 show and the rest hide. Zero has length 1 and shows a
		// single 0. A value with ten or more digits matches no branch and leaves every visibility
		// as it was.
		if(String.valueOf(points).length() == 1){
			imgCash1.setVisibility(View.VISIBLE);
			imgCash2.setVisibility(View.GONE);
			imgCash3.setVisibility(View.GONE);
			imgComma1.setVisibility(View.GONE);
			imgCash4.setVisibility(View.GONE);
			imgCash5.setVisibility(View.GONE);
			imgCash6.setVisibility(View.GONE);
			imgComma2.setVisibility(View.GONE);
			imgCash7.setVisibility(View.GONE);
			imgCash8.setVisibility(View.GONE);
			imgCash9.setVisibility(View.GONE);
		} else
		if(String.valueOf(points).length() == 2){
			imgCash1.setVisibility(View.VISIBLE);
			imgCash2.setVisibility(View.VISIBLE);
			imgCash3.setVisibility(View.GONE);
			imgComma1.setVisibility(View.GONE);
			imgCash4.setVisibility(View.GONE);
			imgCash5.setVisibility(View.GONE);
			imgCash6.setVisibility(View.GONE);
			imgComma2.setVisibility(View.GONE);
			imgCash7.setVisibility(View.GONE);
			imgCash8.setVisibility(View.GONE);
			imgCash9.setVisibility(View.GONE);
		} else
		if(String.valueOf(points).length() == 3){
			imgCash1.setVisibility(View.VISIBLE);
			imgCash2.setVisibility(View.VISIBLE);
			imgCash3.setVisibility(View.VISIBLE);
			imgComma1.setVisibility(View.GONE);
			imgCash4.setVisibility(View.GONE);
			imgCash5.setVisibility(View.GONE);
			imgCash6.setVisibility(View.GONE);
			imgComma2.setVisibility(View.GONE);
			imgCash7.setVisibility(View.GONE);
			imgCash8.setVisibility(View.GONE);
			imgCash9.setVisibility(View.GONE);
		} else
		if(String.valueOf(points).length() == 4){
			imgCash1.setVisibility(View.VISIBLE);
			imgCash2.setVisibility(View.VISIBLE);
			imgCash3.setVisibility(View.VISIBLE);
			// imgComma1 becomes visible from four digits up and stays visible in every longer
			// case.
			imgComma1.setVisibility(View.VISIBLE);
			imgCash4.setVisibility(View.VISIBLE);
			imgCash5.setVisibility(View.GONE);
			imgCash6.setVisibility(View.GONE);
			imgComma2.setVisibility(View.GONE);
			imgCash7.setVisibility(View.GONE);
			imgCash8.setVisibility(View.GONE);
			imgCash9.setVisibility(View.GONE);
		} else
		if(String.valueOf(points).length() == 5){
			imgCash1.setVisibility(View.VISIBLE);
			imgCash2.setVisibility(View.VISIBLE);
			imgCash3.setVisibility(View.VISIBLE);
			imgComma1.setVisibility(View.VISIBLE);
			imgCash4.setVisibility(View.VISIBLE);
			imgCash5.setVisibility(View.VISIBLE);
			imgCash6.setVisibility(View.GONE);
			imgComma2.setVisibility(View.GONE);
			imgCash7.setVisibility(View.GONE);
			imgCash8.setVisibility(View.GONE);
			imgCash9.setVisibility(View.GONE);
		} else
		if(String.valueOf(points).length() == 6){
			imgCash1.setVisibility(View.VISIBLE);
			imgCash2.setVisibility(View.VISIBLE);
			imgCash3.setVisibility(View.VISIBLE);
			imgComma1.setVisibility(View.VISIBLE);
			imgCash4.setVisibility(View.VISIBLE);
			imgCash5.setVisibility(View.VISIBLE);
			imgCash6.setVisibility(View.VISIBLE);
			imgComma2.setVisibility(View.GONE);
			imgCash7.setVisibility(View.GONE);
			imgCash8.setVisibility(View.GONE);
			imgCash9.setVisibility(View.GONE);
		} else
			if(String.valueOf(points).length() == 7){
				imgCash1.setVisibility(View.VISIBLE);
				imgCash2.setVisibility(View.VISIBLE);
				imgCash3.setVisibility(View.VISIBLE);
				imgComma1.setVisibility(View.VISIBLE);
				imgCash4.setVisibility(View.VISIBLE);
				imgCash5.setVisibility(View.VISIBLE);
				imgCash6.setVisibility(View.VISIBLE);
				// imgComma2 joins at seven digits, the same length at which imgCash7 first
				// appears.
				imgComma2.setVisibility(View.VISIBLE);
				imgCash7.setVisibility(View.VISIBLE);
				imgCash8.setVisibility(View.GONE);
				imgCash9.setVisibility(View.GONE);
			} else
				if(String.valueOf(points).length() == 8){
					imgCash1.setVisibility(View.VISIBLE);
					imgCash2.setVisibility(View.VISIBLE);
					imgCash3.setVisibility(View.VISIBLE);
					imgComma1.setVisibility(View.VISIBLE);
					imgCash4.setVisibility(View.VISIBLE);
					imgCash5.setVisibility(View.VISIBLE);
					imgCash6.setVisibility(View.VISIBLE);
					imgComma2.setVisibility(View.VISIBLE);
					imgCash7.setVisibility(View.VISIBLE);
					imgCash8.setVisibility(View.VISIBLE);
					imgCash9.setVisibility(View.GONE);
				} else
					if(String.valueOf(points).length() == 9){
						// Nine digits, up to 999999999, fill every place.
						imgCash1.setVisibility(View.VISIBLE);
						imgCash2.setVisibility(View.VISIBLE);
						imgCash3.setVisibility(View.VISIBLE);
						imgComma1.setVisibility(View.VISIBLE);
						imgCash4.setVisibility(View.VISIBLE);
						imgCash5.setVisibility(View.VISIBLE);
						imgCash6.setVisibility(View.VISIBLE);
						imgComma2.setVisibility(View.VISIBLE);
						imgCash7.setVisibility(View.VISIBLE);
						imgCash8.setVisibility(View.VISIBLE);
						imgCash9.setVisibility(View.VISIBLE);
					}
	}
	
	/**
	 * Maps one character to its digit drawable. Anything other than "1" through "9" falls through
	 * to digit_0, including "0" and the leading minus sign that %09d produces for a negative
	 * value.
	 */
	private static void setNumImage(ImageView imgCash, String string) {
		if(string.equals("1")){
			imgCash.setImageResource(R.drawable.digit_1);
		} 
		else if(string.equals("2")){
			imgCash.setImageResource(R.drawable.digit_2);
		}
		else if(string.equals("3")){
			imgCash.setImageResource(R.drawable.digit_3);
		} 
		else if(string.equals("4")){
			imgCash.setImageResource(R.drawable.digit_4);
		} 
		else if(string.equals("5")){
			imgCash.setImageResource(R.drawable.digit_5);
		} 
		else if(string.equals("6")){
			imgCash.setImageResource(R.drawable.digit_6);
		} 
		else if(string.equals("7")){
			imgCash.setImageResource(R.drawable.digit_7);
		} 
		else if(string.equals("8")){
			imgCash.setImageResource(R.drawable.digit_8);
		} 
		else if(string.equals("9")){
			imgCash.setImageResource(R.drawable.digit_9);
		} else {
			imgCash.setImageResource(R.drawable.digit_0);
		}
	}

}
