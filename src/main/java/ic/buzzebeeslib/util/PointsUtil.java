/*
 * Draws a point count as up to nine digit images with two separator views. initialPointUI
 * zero-pads the count to nine characters and reads each digit from the right, so img_cash1 holds
 * the ones place. It passes each digit to setNumImage, which picks the matching drawable. It then
 * shows only as many digit views as the unpadded count has characters, adds img_comma1 from four
 * digits and img_comma2 from seven, and hides the rest. On every call the method sets the image
 * and the visibility of all eleven views, which the caller supplies.
 */
package ic.buzzebeeslib.util;

import android.view.View;
import android.widget.ImageView;

import ic.buzzebeeslib.R;

public class PointsUtil {
	/**
	 * Expects points from 0 to 999,999,999, the values whose decimal form has one to nine
	 * characters. For any other length none of the visibility branches below runs, so the views
	 * keep whatever visibility they had before.
	 */
	public static void initialPointUI(long points,
			ImageView img_cash1, ImageView img_cash2, ImageView img_cash3,
			ImageView img_cash4, ImageView img_cash5, ImageView img_cash6,
			ImageView img_cash7, ImageView img_cash8, ImageView img_cash9,
			ImageView img_comma1, ImageView img_comma2) {
		// Left-pads with zeros to exactly nine characters, so fixed indexes reach every place; for
		// example 1234 becomes "000001234".
		String strPointPad = String.format("%09d", points);
		// Index 8 is the last character, the ones digit, and each following line moves one place
		// left, so num9 at index 0 is the hundred-millions digit. For 1234 this gives num1 "4",
		// num2 "3", num3 "2", num4 "1", and num5 to num9 "0".
		String num1 = strPointPad.substring(8, 9);
		String num2 = strPointPad.substring(7, 8);
		String num3 = strPointPad.substring(6, 7);
		String num4 = strPointPad.substring(5, 6);
		String num5 = strPointPad.substring(4, 5);
		String num6 = strPointPad.substring(3, 4);
		String num7 = strPointPad.substring(2, 3);
		String num8 = strPointPad.substring(1, 2);
		String num9 = strPointPad.substring(0, 1);
		
		// Every view gets an image, even places that are hidden below, so padded leading zeros get
		// a 0 drawable and are then removed by setting them to GONE.
		setNumImage(img_cash1, num1);
		setNumImage(img_cash2, num2);
		setNumImage(img_cash3, num3);
		setNumImage(img_cash4, num4);
		setNumImage(img_cash5, num5);
		setNumImage(img_cash6, num6);
		setNumImage(img_cash7, num7);
		setNumImage(img_cash8, num8);
		setNumImage(img_cash9, num9);
		  
		// The character count of the unpadded value decides how many low-order places show. For
		// 1234 the count is 4, so img_cash1 to img_cash4 and img_comma1 are shown. GONE also frees
		// the layout space of the hidden views.
		if (String.valueOf(points).length() == 1) {
			// >= 0 && < 10
			img_cash1.setVisibility(View.VISIBLE);
			img_cash2.setVisibility(View.GONE);
			img_cash3.setVisibility(View.GONE);
			img_comma1.setVisibility(View.GONE);
			img_cash4.setVisibility(View.GONE);
			img_cash5.setVisibility(View.GONE);
			img_cash6.setVisibility(View.GONE);
			img_comma2.setVisibility(View.GONE);
			img_cash7.setVisibility(View.GONE);
			img_cash8.setVisibility(View.GONE);
			img_cash9.setVisibility(View.GONE);
			
		} else if (String.valueOf(points).length() == 2) {
			// >= 10 && < 100
			img_cash1.setVisibility(View.VISIBLE);
			img_cash2.setVisibility(View.VISIBLE);
			img_cash3.setVisibility(View.GONE);
			img_comma1.setVisibility(View.GONE);
			img_cash4.setVisibility(View.GONE);
			img_cash5.setVisibility(View.GONE);
			img_cash6.setVisibility(View.GONE);
			img_comma2.setVisibility(View.GONE);
			img_cash7.setVisibility(View.GONE);
			img_cash8.setVisibility(View.GONE);
			img_cash9.setVisibility(View.GONE);
			
		} else if (String.valueOf(points).length() == 3) {
			// >= 100 && < 1000
			img_cash1.setVisibility(View.VISIBLE);
			img_cash2.setVisibility(View.VISIBLE);
			img_cash3.setVisibility(View.VISIBLE);
			img_comma1.setVisibility(View.GONE);
			img_cash4.setVisibility(View.GONE);
			img_cash5.setVisibility(View.GONE);
			img_cash6.setVisibility(View.GONE);
			img_comma2.setVisibility(View.GONE);
			img_cash7.setVisibility(View.GONE);
			img_cash8.setVisibility(View.GONE);
			img_cash9.setVisibility(View.GONE);
			
		} else if (String.valueOf(points).length() == 4) {
			// >= 1000 && < 10000
			img_cash1.setVisibility(View.VISIBLE);
			img_cash2.setVisibility(View.VISIBLE);
			img_cash3.setVisibility(View.VISIBLE);
			// img_comma1 is shown from four digits on, as in 1,234, and it stays shown in every
			// longer case.
			img_comma1.setVisibility(View.VISIBLE);
			img_cash4.setVisibility(View.VISIBLE);
			img_cash5.setVisibility(View.GONE);
			img_cash6.setVisibility(View.GONE);
			img_comma2.setVisibility(View.GONE);
			img_cash7.setVisibility(View.GONE);
			img_cash8.setVisibility(View.GONE);
			img_cash9.setVisibility(View.GONE);
			
		} else if (String.valueOf(points).length() == 5) {
			// >= 10,000 && < 100,000
			img_cash1.setVisibility(View.VISIBLE);
			img_cash2.setVisibility(View.VISIBLE);
			img_cash3.setVisibility(View.VISIBLE);
			img_comma1.setVisibility(View.VISIBLE);
			img_cash4.setVisibility(View.VISIBLE);
			img_cash5.setVisibility(View.VISIBLE);
			img_cash6.setVisibility(View.GONE);
			img_comma2.setVisibility(View.GONE);
			img_cash7.setVisibility(View.GONE);
			img_cash8.setVisibility(View.GONE);
			img_cash9.setVisibility(View.GONE);
			
		} else if (String.valueOf(points).length() == 6) {
			// >= 100,000 && < 1,000,000
			img_cash1.setVisibility(View.VISIBLE);
			img_cash2.setVisibility(View.VISIBLE);
			img_cash3.setVisibility(View.VISIBLE);
			img_comma1.setVisibility(View.VISIBLE);
			img_cash4.setVisibility(View.VISIBLE);
			img_cash5.setVisibility(View.VISIBLE);
			img_cash6.setVisibility(View.VISIBLE);
			img_comma2.setVisibility(View.GONE);
			img_cash7.setVisibility(View.GONE);
			img_cash8.setVisibility(View.GONE);
			img_cash9.setVisibility(View.GONE);
			
		} else if (String.valueOf(points).length() == 7) {
			// >= 1,000,000 && < 10,000,000
			img_cash1.setVisibility(View.VISIBLE);
			img_cash2.setVisibility(View.VISIBLE);
			img_cash3.setVisibility(View.VISIBLE);
			img_comma1.setVisibility(View.VISIBLE);
			img_cash4.setVisibility(View.VISIBLE);
			img_cash5.setVisibility(View.VISIBLE);
			img_cash6.setVisibility(View.VISIBLE);
			// img_comma2 joins from seven digits on, as in 1,234,567.
			img_comma2.setVisibility(View.VISIBLE);
			img_cash7.setVisibility(View.VISIBLE);
			img_cash8.setVisibility(View.GONE);
			img_cash9.setVisibility(View.GONE);
			
		} else if (String.valueOf(points).length() == 8) {
			// >= 10,000,000 && < 100,000,000
			img_cash1.setVisibility(View.VISIBLE);
			img_cash2.setVisibility(View.VISIBLE);
			img_cash3.setVisibility(View.VISIBLE);
			img_comma1.setVisibility(View.VISIBLE);
			img_cash4.setVisibility(View.VISIBLE);
			img_cash5.setVisibility(View.VISIBLE);
			img_cash6.setVisibility(View.VISIBLE);
			img_comma2.setVisibility(View.VISIBLE);
			img_cash7.setVisibility(View.VISIBLE);
			img_cash8.setVisibility(View.VISIBLE);
			img_cash9.setVisibility(View.GONE);
			
		} else if (String.valueOf(points).length() == 9) {
			// >= 100,000,000 && < 1,000,000,000
			img_cash1.setVisibility(View.VISIBLE);
			img_cash2.setVisibility(View.VISIBLE);
			img_cash3.setVisibility(View.VISIBLE);
			img_comma1.setVisibility(View.VISIBLE);
			img_cash4.setVisibility(View.VISIBLE);
			img_cash5.setVisibility(View.VISIBLE);
			img_cash6.setVisibility(View.VISIBLE);
			img_comma2.setVisibility(View.VISIBLE);
			img_cash7.setVisibility(View.VISIBLE);
			img_cash8.setVisibility(View.VISIBLE);
			img_cash9.setVisibility(View.VISIBLE);
			
		}
	} // initialPointUI
	
	/**
	 * Maps one character to its digit drawable. Any string other than "1" to "9", including "0",
	 * falls through to bz_digit_0.
	 */
	private static void setNumImage(ImageView img_cash, String num) {
		if ( num.equals("1") ) {
			img_cash.setImageResource(R.drawable.bz_digit_1);
		} else if ( num.equals("2") ) {
			img_cash.setImageResource(R.drawable.bz_digit_2);
		} else if ( num.equals("3") ) {
			img_cash.setImageResource(R.drawable.bz_digit_3);
		} else if ( num.equals("4") ) {
			img_cash.setImageResource(R.drawable.bz_digit_4);
		} else if ( num.equals("5") ) {
			img_cash.setImageResource(R.drawable.bz_digit_5);
		} else if ( num.equals("6") ) {
			img_cash.setImageResource(R.drawable.bz_digit_6);
		} else if ( num.equals("7") ) {
			img_cash.setImageResource(R.drawable.bz_digit_7);
		} else if ( num.equals("8") ) {
			img_cash.setImageResource(R.drawable.bz_digit_8);
		} else if ( num.equals("9") ) {
			img_cash.setImageResource(R.drawable.bz_digit_9);
		} else {
			img_cash.setImageResource(R.drawable.bz_digit_0);
		}
	}
}
