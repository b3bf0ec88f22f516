/*
 * Application subclass that only declares a property id, a tracker index of 0 and a tracker enum.
 */
package ic.buzzebeeslib;

import android.app.Application;

public class AnalyticsApp extends Application {
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    
    public static int GENERAL_TRACKER = 0;
	public enum TrackerName {
	    APP_TRACKER,
	    GLOBAL_TRACKER,
	    ECOMMERCE_TRACKER,
    }	
}
