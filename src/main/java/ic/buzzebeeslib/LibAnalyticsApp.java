/*
 * Same constants and tracker enum as AnalyticsApp, in a plain class rather than an Application.
 */
package ic.buzzebeeslib;

public class LibAnalyticsApp {
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    
    public static int GENERAL_TRACKER = 0;
	public enum TrackerName {
	    APP_TRACKER,
	    GLOBAL_TRACKER,
	    ECOMMERCE_TRACKER,
    }	
}
