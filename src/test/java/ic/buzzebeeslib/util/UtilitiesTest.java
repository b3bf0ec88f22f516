package ic.buzzebeeslib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import ic.buzzebeeslib.LibUserLogin;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	/** Nearby campaigns: a position only when a provider is on, and then the last fix. */
	@Test
	public void gpsTrackerGivesTheLastFixOfAProviderThatIsOn() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertFalse(new GPSTracker(context).canGetLocation());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(13.7563);
		fix.setLongitude(100.5018);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		GPSTracker gps = new GPSTracker(context);
		assertTrue(gps.canGetLocation());
		assertEquals(13.7563, gps.getLatitude(), 1e-9);
		assertEquals(100.5018, gps.getLongitude(), 1e-9);
		gps.stopUsingGPS();
	}

	@Test
	public void noActiveNetworkMeansNoInternet() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(new ConnectionDetector(context).isConnectingToInternet());
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(new ConnectionDetector(context).isConnectingToInternet());
	}

	/** Payment pages take the buy-point token: a dotted token has its last five characters moved to the front, a short one is sent as stored. */
	@Test
	public void theBuyPointTokenMovesADottedTokensTailAndKeepsAShortOne() {
		Context context = RuntimeEnvironment.getApplication();
		LibUserLogin.SetTokenBuzzeBees(context, ".abcdefGHIJK");
		assertEquals("GHIJKabcdef", LibUserLogin.GetTokenBuzzeBeesForBuyPoint(context));
		LibUserLogin.SetTokenBuzzeBees(context, "");
		assertEquals("", LibUserLogin.GetTokenBuzzeBeesForBuyPoint(context));
	}

	/** Like, comment and review counts: shortened with k and m, at their own magnitude. */
	@Test
	public void formatKKeepsCountsJustBelowABoundAtTheirMagnitude() {
		assertEquals("999", BBUtil.formatK(999));
		assertEquals("9.9k", BBUtil.formatK(9999));
		assertEquals("999k", BBUtil.formatK(999999));
	}

	/** The library reads the locale LibUserLogin holds: "1054" is Thai, anything else English. */
	@Test
	public void libraryLanguageFollowsTheLocaleCopiedIntoLibUserLogin() {
		Context context = RuntimeEnvironment.getApplication();
		Locale before = Locale.getDefault();
		try {
			LibUserLogin.SetLocale(context, "1054");
			LanguageSetting.SetLanguage(context);
			assertEquals("th", context.getResources().getConfiguration().locale.getLanguage());
			LibUserLogin.SetLocale(context, "1033");
			LanguageSetting.SetLanguage(context);
			assertEquals("en", context.getResources().getConfiguration().locale.getLanguage());
			assertEquals("en", LanguageSetting.GetLocale(context).getLanguage());
		} finally {
			Locale.setDefault(before);
		}
	}
}
