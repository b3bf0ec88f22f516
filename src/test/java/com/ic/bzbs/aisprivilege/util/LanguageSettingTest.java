package com.ic.bzbs.aisprivilege.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ic.bzbs.aisprivilege.UserLogin;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language the Settings and Language screens store, put into the resources. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingTest {
	private final Locale before = Locale.getDefault();

	@After
	public void restoreDefault() {
		Locale.setDefault(before);
	}

	@Test
	public void theStoredLocaleChoosesTheLanguageThaiByDefault() {
		Context context = RuntimeEnvironment.getApplication();
		LanguageSetting.SetLanguage(context);
		assertEquals("th", context.getResources().getConfiguration().locale.getLanguage());

		UserLogin.SetLocale(context, "1033");
		LanguageSetting.SetLanguage(context);
		assertEquals("en", context.getResources().getConfiguration().locale.getLanguage());
		assertEquals("en", LanguageSetting.GetLocale(context).getLanguage());

		UserLogin.SetLocale(context, "1054");
		LanguageSetting.SetLanguage(context);
		assertEquals("th", context.getResources().getConfiguration().locale.getLanguage());
		assertEquals("th", LanguageSetting.GetLocale(context).getLanguage());
	}
}
