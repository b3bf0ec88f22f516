/*
 * Applies the typeface from the fonts/kit55p.ttf asset to text views, edit fields and buttons,
 * with an optional style and a size moved by a number of steps. Each method treats the view's tag
 * as a marker: it acts only while the tag is null and then sets the tag to true. Repeated calls on
 * the same view therefore do nothing, and a view that already carries any other tag is never
 * styled. Each call that does style a view creates a new Typeface from the asset.
 */
package ic.buzzebeeslib.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ic.buzzebeeslib.LibConst;

public class FontUtil {

	/**
	 * Sets only the typeface and leaves the view's current size and style as they are.
	 */
	public static void SetFontDefaultOnly (TextView tvText, Context appContext) {
		if (tvText.getTag() == null) {
			Typeface font_default = Typeface.createFromAsset(appContext.getAssets(), "fonts/kit55p.ttf");
			tvText.setTypeface(font_default);
			// Marks the view so that later calls skip it.
			tvText.setTag(true);
		}
	}
	
	public static void SetFontDefaultOnly (EditText etText, Context appContext) {
		if (etText.getTag() == null) {
			Typeface font_default = Typeface.createFromAsset(appContext.getAssets(), "fonts/kit55p.ttf");
			etText.setTypeface(font_default);
			etText.setTag(true);
		}
	}
	
	public static void SetFontDefaultOnly (Button btButton, Context appContext) {
		if (btButton.getTag() == null) {
			Typeface font_default = Typeface.createFromAsset(appContext.getAssets(), "fonts/kit55p.ttf");
			btButton.setTypeface(font_default);
			btButton.setTag(true);
		}
	}
	
	/**
	 * Passes step 0 and style 0, which gives the default size in the normal typeface style.
	 */
	public static void SetFontDefault (TextView tvText, Context appContext) {
		SetFontDefault(tvText, appContext, 0, 0);
	}
	
	/**
	 * Text size is FONTS_DEFAULT_SIZE plus step times FONTS_DEFAULT_SIZE_STEP, so step -1 gives
	 * one step below the default. setTextSize reads the value in scaled pixels, and style is an
	 * android Typeface style constant.
	 */
	public static void SetFontDefault (TextView tvText, Context appContext, int step, int style) {
		
		if (tvText.getTag() == null) {
			Typeface font_default = Typeface.createFromAsset(appContext.getAssets(), "fonts/kit55p.ttf");
			tvText.setTypeface(font_default, style);
			tvText.setTextSize(LibConst.FONTS_DEFAULT_SIZE + (LibConst.FONTS_DEFAULT_SIZE_STEP * step));
			tvText.setTag(true);
		}
	}
	
	public static void SetFontDefault (EditText etText, Context appContext) {
		SetFontDefault(etText, appContext, 0, 0);
	}
	
	/**
	 * Uses the same sizing and tag rules as the TextView overload.
	 */
	public static void SetFontDefault (EditText etText, Context appContext, int step, int style) {
		if (etText.getTag() == null) {
			Typeface font_default = Typeface.createFromAsset(appContext.getAssets(), "fonts/kit55p.ttf");
			etText.setTypeface(font_default, style);
			etText.setTextSize(LibConst.FONTS_DEFAULT_SIZE + (LibConst.FONTS_DEFAULT_SIZE_STEP * step));
			etText.setTag(true);
		}
	}

	
	public static void SetFontDefault (Button btButton, Context appContext) {
		SetFontDefault(btButton, appContext, 0, 0);
	}
	
	public static void SetFontDefault (Button btButton, Context appContext, int step, int style) {
		if (btButton.getTag() == null) {
			Typeface font_default = Typeface.createFromAsset(appContext.getAssets(), "fonts/kit55p.ttf");
			btButton.setTypeface(font_default, style);
			btButton.setTextSize(LibConst.FONTS_DEFAULT_SIZE + (LibConst.FONTS_DEFAULT_SIZE_STEP * step));
			btButton.setTag(true);
		}
	}
	
	
}
