package ic.buzzebeeslib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import ic.buzzebeeslib.LibUserLogin;

import java.util.Locale;

/**
 * The library's language is the locale LibUserLogin holds: "1054" is Thai, any other value
 * English (the same reading as the library screens that test the locale).
 */
public class LanguageSetting {

	public static Locale GetLocale(Context context) {
		if (LibUserLogin.GetLocale(context).equals("1054")) {
			return new Locale("th");
		}
		return Locale.ENGLISH;
	}

	/** Puts the stored language into the resources, so that strings read after it are in it. */
	public static void SetLanguage(Context context) {
		SetLanguage(context, GetLocale(context));
	}

	/** Puts the given language into the resources (the app's LanguageSetting passes its own). */
	public static void SetLanguage(Context context, Locale locale) {
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration config = new Configuration(resources.getConfiguration());
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
