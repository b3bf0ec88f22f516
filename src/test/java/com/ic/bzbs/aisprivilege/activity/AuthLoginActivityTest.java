/*
 * Walks the app's sign-in from the settings entry of ViewPagerActivity: phone number, OTP request,
 * a wrong code, the right code, then the return to the caller, which ends up showing
 * SettingFragment. setUp starts its own BackendStub, points both the app's and the library's URLs
 * at it and sets a SIM operator. waitFor, the polling helper the other activity tests import, also
 * lives here.
 */
package com.ic.bzbs.aisprivilege.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.fragment.SettingFragment;

import ic.buzzebeeslib.LibConst;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's sign-in, started from the menu of the main screen, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthLoginActivityTest {
	private static final String MSISDN = "0812345678";
	private BackendStub s;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		s = BackendStub.start();
		// The app's settings and the library's constants each hold the URLs, so both are set to
		// the same server.
		AppSetting.API_URL_BUZZEBEES = LibConst.API_URL_BUZZEBEES = s.baseUrl();
		AppSetting.API_URL_BZBS_BLOB = LibConst.API_URL_BZBS_BLOB = s.blobUrl();
		ctx = RuntimeEnvironment.getApplication();
		// The same operator CampaignDetailAISActivityTest sets back to let a redeem through.
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("52001");
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	@Test
	public void signingInFromTheSettingsMenuStoresTheTokenAndOpensSettings() throws Exception {
		ActivityController<ViewPagerActivity> main = Robolectric.buildActivity(ViewPagerActivity.class).setup();
		// Asking for SETTING while signed out starts AuthLoginActivity instead of switching the
		// content.
		main.get().switchFragmentContent("SETTING", "", "");
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(AuthLoginActivity.class.getName(), started.getComponent().getClassName());
		// The caller is paused, as when another activity comes to the front.
		main.pause();

		ActivityController<AuthLoginActivity> login = Robolectric.buildActivity(AuthLoginActivity.class, started).setup();
		final AuthLoginActivity a = login.get();
		// a wrong code keeps the screen, with the back end's reason
		((EditText) a.findViewById(R.id.etPhoneNumber)).setText(MSISDN);
		a.findViewById(R.id.btnSendOTP).performClick();
		waitFor(new Callable<Boolean>() { public Boolean call() { return a.findViewById(R.id.etOTP).getVisibility() == View.VISIBLE; } });
		// otpFor returns the code the server issued; the wrong code is chosen so it can never
		// equal it.
		String code = s.otpFor(MSISDN);
		((EditText) a.findViewById(R.id.etOTP)).setText(code.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.btnConfirm).performClick();
		waitFor(new Callable<Boolean>() { public Boolean call() { return a.findViewById(R.id.tvError).getVisibility() == View.VISIBLE; } });
		assertEquals("The code is not correct.", ((TextView) a.findViewById(R.id.tvError)).getText().toString());
		assertFalse(a.isFinishing());
		assertEquals("", UserLogin.GetTokenBuzzeBees(ctx));

		((EditText) a.findViewById(R.id.etOTP)).setText(code);
		a.findViewById(R.id.btnConfirm).performClick();
		// A right code finishes the sign-in activity.
		waitFor(new Callable<Boolean>() { public Boolean call() { return a.isFinishing(); } });
		// the caller comes back, then the sign-in closes and reports
		main.resume();
		login.pause().stop().destroy();
		// 100 ms of clock runs what the sign-in posts as it closes, before the stored token and
		// the caller's fragment are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		String token = UserLogin.GetTokenBuzzeBees(ctx);
		assertFalse(token.equals(""));
		assertTrue(UserLogin.GetCanRedeem(ctx));
		// The server accepts the stored token: systime answers 200 with it.
		HttpURLConnection c = (HttpURLConnection) new URL(s.baseUrl() + "api/auth/systime?token=" + token).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingFragment);
	}

	/**
	 * Checks done before each round, so a condition already true returns at once; otherwise up to
	 * 500 rounds of 20 ms clock and 20 ms real sleep, about ten seconds of sleep, after which the
	 * final assert fails the test.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			// the screens post with delays: move the clock as the answers come in
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}
}
