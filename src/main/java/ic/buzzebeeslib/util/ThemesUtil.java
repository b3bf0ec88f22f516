/*
 * Holds the chosen theme in a static field, restarts an activity to switch it, and applies it when
 * an activity is created.
 */
package ic.buzzebeeslib.util;

import android.app.Activity;
import android.content.Intent;

import ic.buzzebeeslib.R;

public class ThemesUtil {

	// Themes
	public static final int THEME_BUZZEBEES = 1;
	public static final int THEME_SAMSUNG = 2;
	public static final int THEME_DEFAULT = THEME_SAMSUNG;	
	public static int gTheme = THEME_BUZZEBEES;
	
	/*
	 * Call this to change the theme (from any activity)
	 */
	public static void changeToTheme(Activity activity, int theme)        
	{
	    gTheme = theme;
	    activity.finish();

	    // The relaunched activity is created anew, so onActivityCreateSetTheme picks up the new
	    // gTheme.
	    activity.startActivity(new Intent(activity, activity.getClass()));
	}

	/**
	 * Call this in onCreate before the content view is set.
	 */
	public static void onActivityCreateSetTheme(Activity activity)
	{
	    switch (gTheme)
	    {
	    case THEME_BUZZEBEES:
	        activity.setTheme(R.style.Theme_BuzzeBees);
	        break;
	    case THEME_SAMSUNG:
	    	activity.setTheme(R.style.Theme_Samsung);
	        break;
	    // An unknown value falls back to the BuzzeBees style.
	    default:
	    	activity.setTheme(R.style.Theme_BuzzeBees);
	        break;
	    }
	}
}
