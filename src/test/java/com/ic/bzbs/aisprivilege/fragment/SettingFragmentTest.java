/*
 * Checks the settings page for a user signed in as MSISDN: setUp signs in through SignIn.fromMenu,
 * switches to SETTING and waits until the notification switch is shown. profile reads the user's
 * profile straight from the server with the stored token, or posts a form to it, so the tests can
 * check what the server holds apart from what the app shows. tap clicks a view, drains the main
 * looper and returns the activity it started. The tests cover the language change and the restart
 * of the main screen, checking and saving the profile, the web and call links, and the push switch
 * with the server reachable or gone.
 */
package com.ic.bzbs.aisprivilege.fragment;

import static com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import backend.BackendStub;

import com.google.android.gcm.GCMRegistrar;
import com.ic.bzbs.aisprivilege.GCMIntentService;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.SignIn;
import com.ic.bzbs.aisprivilege.activity.LanguageChangeActivity;
import com.ic.bzbs.aisprivilege.activity.ProfileSettingActivity;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen of the menu's SETTING item, signed in, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
	private static final String MSISDN = "0812345678";
	private BackendStub s;
	/**
	 * The application context through which UserLogin keeps its values and through which resources
	 * are read.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private ViewPagerActivity main;
	private SettingFragment f;

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
		main = SignIn.fromMenu(s, MSISDN).get();
		main.switchFragmentContent("SETTING", "", "");
		waitFor(new Callable<Boolean>() { public Boolean call() {
			return main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingFragment; } });
		f = (SettingFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// the notification switch shows once the profile has come
		waitFor(new Callable<Boolean>() { public Boolean call() { return toggle().isShown(); } });
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	private ToggleButton toggle() {
		return (ToggleButton) f.getView().findViewById(R.id.toggleButtonNotification);
	}

	private JSONObject profile(String form) throws Exception {
		// The token comes from UserLogin, so this only works once setUp has signed in; each call
		// opens a new connection.
		HttpURLConnection c = (HttpURLConnection) new URL(s.baseUrl() + "api/profile/me?token=" + UserLogin.GetTokenBuzzeBees(ctx)).openConnection();
		// A null form makes a GET; with a form, setDoOutput turns the request into a POST carrying
		// it, such as "locale=1033".
		if (form != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		// The "\\A" delimiter makes Scanner read the whole body as one token, which is parsed as
		// the JSON profile.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	private Intent tap(int id) {
		f.getView().findViewById(id).performClick();
		// The looper is drained so the click handler's posted work runs before the started
		// activity is read; with none started, null is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void englishIsStoredInTheProfileAndTheScreensComeBackInIt() throws Exception {
		Intent started = tap(R.id.layoutMenuLanguage);
		assertEquals(LanguageChangeActivity.class.getName(), started.getComponent().getClassName());
		final LanguageChangeActivity lang = Robolectric.buildActivity(LanguageChangeActivity.class, started).setup().get();
		// Thai is the language in use: tapping it again asks nothing
		lang.findViewById(R.id.layoutMenuThai).performClick();
		// The delayed work of the next 300 ms is run, and a screen still open shows that choosing
		// the current language did nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(lang.isFinishing());

		lang.findViewById(R.id.layoutMenuEnglish).performClick();
		waitFor(new Callable<Boolean>() { public Boolean call() { return lang.isFinishing(); } });
		assertEquals(Activity.RESULT_OK, shadowOf(lang).getResultCode());
		// The new language is checked in three places: the app's stored value, the server's
		// profile and the locale of the app's resources.
		assertEquals("1033", UserLogin.GetLocale(ctx));
		assertEquals("1033", profile(null).getString("Locale"));
		assertEquals("en", ctx.getResources().getConfiguration().locale.getLanguage());

		// the settings restart the main screen on the settings page, whose menu shows English
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
		// The main screen ends itself and starts again, and page_name tells the new one which page
		// to open.
		assertTrue(main.isFinishing());
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals("SettingFragment", again.getStringExtra("page_name"));
		ViewPagerActivity restarted = Robolectric.buildActivity(ViewPagerActivity.class, again).setup().get();
		// Draining the looper lets the restarted screen open the page named in its intent.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(restarted.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingFragment);
		assertEquals("English", ((TextView) restarted.findViewById(R.id.tvDisplayLanguage)).getText().toString());
	}

	@Test
	public void theProfileLoadsIsCheckedAndSaves() throws Exception {
		Intent started = tap(R.id.layoutMenuPersonal);
		assertEquals(ProfileSettingActivity.class.getName(), started.getComponent().getClassName());
		final ProfileSettingActivity p = Robolectric.buildActivity(ProfileSettingActivity.class, started).setup().get();
		waitFor(new Callable<Boolean>() { public Boolean call() {
			return ((EditText) p.findViewById(R.id.etMobile)).getText().toString().equals(MSISDN); } });

		p.doEdit(null);
		((EditText) p.findViewById(R.id.etFirstname)).setText("Somchai");
		((EditText) p.findViewById(R.id.etLastname)).setText("Jaidee");
		// no address: not sent
		p.doDone(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(p.getString(R.string.profile_setting_label_varidate_address), ShadowToast.getTextOfLatestToast());
		// An empty shipping name on the server shows the invalid form was never sent.
		assertEquals("", profile(null).getString("ShippingFirstName"));

		// meanwhile the profile was switched to English elsewhere: the save brings the language here
		profile("locale=1033");
		((EditText) p.findViewById(R.id.etAddress)).setText("99 Phahonyothin Rd, Bangkok");
		p.doDone(null);
		final String saved = p.getString(R.string.profile_setting_label_save_completed);
		waitFor(new Callable<Boolean>() { public Boolean call() { return saved.equals(ShadowToast.getTextOfLatestToast()); } });
		JSONObject me = profile(null);
		assertEquals("Somchai", me.getString("ShippingFirstName"));
		assertEquals("Jaidee", me.getString("ShippingLastName"));
		assertEquals("99 Phahonyothin Rd, Bangkok", me.getString("Address"));
		assertEquals("1033", UserLogin.GetLocale(ctx));
		// the screen reloads what was saved, back in its read-only state
		waitFor(new Callable<Boolean>() { public Boolean call() {
			return ((EditText) p.findViewById(R.id.etFirstname)).getText().toString().equals("Somchai"); } });
		// A disabled field shows the screen is back in its read-only state after the reload.
		assertFalse(p.findViewById(R.id.etFirstname).isEnabled());
		// the screen laid out again in the new language keeps its pickers
		p.doEdit(null);
		p.findViewById(R.id.etSex).performClick();
		// The English title shows the gender picker built after the language changed.
		assertEquals("Gender", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void theWebSiteAndCallCentreLinksOpenTheBrowserAndTheDialler() {
		Intent web = tap(R.id.layoutMenuAisWebsite);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The website item starts a plain ACTION_VIEW intent on the URL, which a browser answers.
		assertEquals("http://www.ais.co.th", web.getDataString());
		Intent call = tap(R.id.layoutMenuAisCallCenter);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:1175", call.getDataString());
	}

	@Test
	public void pushOnRegistersThePhoneWithTheBackEndAndOffWithdrawsIt() throws Exception {
		// The signed-in user starts with notifications on.
		assertTrue(toggle().isChecked());
		toggle().performClick();
		// the app has taken the answer too, so it unregisters before the next tap registers
		waitFor(new Callable<Boolean>() { public Boolean call() throws Exception {
			// The server's flag and the app's stored flag must both be off before the next tap.
			return !profile(null).getBoolean("NotificationEnable") && !UserLogin.GetIsNotificationOn(ctx); } });

		toggle().performClick();
		// Turning the switch on starts a registration service, and the test waits for that start
		// before going on.
		waitFor(new Callable<Boolean>() { public Boolean call() {
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null; } });
		// the GCM stand-in hands the registration to the app's push service
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// buildIntentService creates the push service and handleIntent runs it with the
		// registration on the test thread.
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		final String regId = GCMRegistrar.getRegistrationId(ctx);
		// The registration id kept by GCMRegistrar is also stored in UserLogin.
		assertEquals(regId, UserLogin.GetGCM_ID(ctx));
		// The same id reaches the server as the device token of this phone number.
		waitFor(new Callable<Boolean>() { public Boolean call() { return s.deviceField(MSISDN, "device_token").equals(regId); } });
		assertTrue(profile(null).getBoolean("NotificationEnable"));

		toggle().performClick();
		// Turning the switch off empties the server's device token, clears the local registration
		// and sets the profile flag to false.
		waitFor(new Callable<Boolean>() { public Boolean call() { return s.deviceField(MSISDN, "device_token").equals(""); } });
		assertEquals("", GCMRegistrar.getRegistrationId(ctx));
		assertFalse(profile(null).getBoolean("NotificationEnable"));
		// deviceField returns text, so the flag is compared as the string "false".
		assertEquals("false", s.deviceField(MSISDN, "device_noti_enable"));
	}

	@Test
	public void thePushSwitchGoesBackWhenTheBackEndCannotBeReached() throws Exception {
		assertTrue(toggle().isChecked());
		// the back end goes away before the switch is turned off
		SignIn.stop(s);
		toggle().performClick();
		waitFor(new Callable<Boolean>() { public Boolean call() {
			// The null check comes first, because there is no text while no toast has been shown.
			return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("error"); } });
		// After the failed call the switch is back on, matching the server's state.
		assertTrue(toggle().isChecked());
	}
}
