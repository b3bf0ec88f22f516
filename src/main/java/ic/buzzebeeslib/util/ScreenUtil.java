/*
 * Reads and writes screen brightness for an activity. setBrightness changes both the current
 * window's brightness override and the stored system brightness level. The two getters read system
 * settings and fall back to -1 for the mode or 0 for the level when the setting is missing.
 */
package ic.buzzebeeslib.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtil {
	
	public static int DEFAULT_MANUAL = 0;
	
    /**
     * TARGET is a percentage scaled to the window's 0 to 1 range, so 50 gives 0.5. progress is
     * written unchanged to the system setting, which requires the app to hold permission to write
     * system settings.
     */
    public static void setBrightness(Activity activity, final int TARGET, int progress) {
        Window w = activity.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.screenBrightness = TARGET / 100f;
        w.setAttributes(lp);
        
        android.provider.Settings.System.putInt(activity.getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS,
                progress);
    }
    
    /* Returns 0 if manual brightness mode and 1 if automatic
     * bright mode, -1 if the setting is missing.
     */
    public static int getBrightnessMode(Activity activity) {
        // Starts at -1 so that a missing setting returns -1 instead of a valid mode.
        int brightnessMode = -1;

        try {
            brightnessMode = android.provider.Settings.System.getInt(
                    activity.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return brightnessMode;
    }
    
    public static int getBrightnessLevel(Activity activity) {
        int brightnessLevel = 0;

        try {
            brightnessLevel = android.provider.Settings.System.getInt(
                    activity.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            /*
             * Return a value of zero if the setting is missing.
             */
        }
        
        return brightnessLevel;
    }
}
