package com.ic.bzbs.aisprivilege.util;

import android.content.Context;

import com.ic.bzbs.aisprivilege.UserLogin;

import java.util.Locale;

/**
 * The app's language is the locale UserLogin holds, as the language screens store it: "1033" is
 * English, any other value (the default "1054" included) Thai.
 */
public class LanguageSetting {

	public static Locale GetLocale(Context context) {
		if (UserLogin.GetLocale(context).equals("1033")) {
			return Locale.ENGLISH;
		}
		return new Locale("th");
	}

	/** Puts the stored language into the resources, so that strings read after it are in it. */
	public static void SetLanguage(Context context) {
		ic.buzzebeeslib.util.LanguageSetting.SetLanguage(context, GetLocale(context));
	}
}
