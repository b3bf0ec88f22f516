package com.ic.bzbs.aisprivilege.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.event.AuthBzbsEvents;
import com.ic.bzbs.aisprivilege.fragment.SettingFragment;

import ic.buzzebeeslib.LibConst;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The version gate, against the back-end stand-in: the answer of api/auth/device_resume that the
 * dashboard asks for as the main screen comes back after a sign-in, and the sign-in's own answer.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionGateTest {
	private BackendStub s;
	private Context ctx;
	private ActivityController<ViewPagerActivity> main;
	private ActivityController<AuthLoginActivity> login;

	@Before
	public void setUp() throws Exception {
		s = BackendStub.start();
		AppSetting.API_URL_BUZZEBEES = LibConst.API_URL_BUZZEBEES = s.baseUrl();
		AppSetting.API_URL_BZBS_BLOB = LibConst.API_URL_BZBS_BLOB = s.blobUrl();
		ctx = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("52001");
		// main screens of earlier tests stay resumed, listening for sign-ins
		AuthBzbsEvents.clearAuthListener();
		main = Robolectric.buildActivity(ViewPagerActivity.class).setup();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	@Test
	public void aNewVersionOnResumeIsOfferedAndTheUserStaysSignedIn() throws Exception {
		String token = signInFromTheMenu(R.string.menu_slide_auth_login);
		s.hasNewVersion = true;
		backToTheMainScreen();
		AlertDialog prompt = waitForAlert();
		assertEquals(ctx.getString(R.string.auth_has_new_version_message), shadowOf(prompt).getMessage().toString());
		tap(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
		// the resume hands back a new token, which the app keeps
		String renewed = UserLogin.GetTokenBuzzeBees(ctx);
		assertFalse(renewed.equals("") || renewed.equals(token));
		assertTrue(UserLogin.GetCanRedeem(ctx));
	}

	@Test
	public void notAllowedOrATokenToDropOnResumeSignsTheUserOut() throws Exception {
		signInFromTheMenu(R.string.menu_slide_auth_login);
		s.allowUse = false;
		backToTheMainScreen();
		AlertDialog notAllowed = waitForAlert();
		assertEquals(ctx.getString(R.string.auth_allow_use_message), shadowOf(notAllowed).getMessage().toString());
		tap(notAllowed.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertSignedOut();

		s.allowUse = true;
		signInFromTheMenu(R.string.menu_slide_auth_login);
		s.tokenNeedLogout = true;
		backToTheMainScreen();
		AlertDialog needLogout = waitForAlert();
		assertEquals(ctx.getString(R.string.auth_token_need_logout), shadowOf(needLogout).getMessage().toString());
		tap(needLogout.getButton(DialogInterface.BUTTON_POSITIVE));
		assertSignedOut();
	}

	@Test
	public void aResumeAnswerWithoutTheVersionBlockShowsTheErrorAndKeepsTheUser() throws Exception {
		signInFromTheMenu(R.string.menu_slide_auth_login);
		s.sendVersion = false;
		backToTheMainScreen();
		AlertDialog error = waitForAlert();
		assertTrue(shadowOf(error).getMessage().toString().startsWith(ctx.getString(R.string.buzzebees_error_message_en)));
		tap(error.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(UserLogin.GetCanRedeem(ctx));
	}

	@Test
	public void aSignInThatReportsANewVersionOffersItThenGoesOnToSettings() throws Exception {
		s.hasNewVersion = true;
		signInFromTheMenu(R.string.menu_slide_setting);
		backToTheMainScreen();
		Dialog prompt = waitForPrompt();
		assertEquals(View.VISIBLE, prompt.findViewById(R.id.btnClose).getVisibility());
		tap(prompt.findViewById(R.id.btnClose));
		assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingFragment);
		assertFalse(UserLogin.GetTokenBuzzeBees(ctx).equals(""));
	}

	@Test
	public void aSignInNotAllowedToUseLeavesOnlyTheWayToTheStore() throws Exception {
		s.allowUse = false;
		signInFromTheMenu(R.string.menu_slide_setting);
		backToTheMainScreen();
		Dialog prompt = waitForPrompt();
		assertEquals(View.GONE, prompt.findViewById(R.id.btnClose).getVisibility());
		tap(prompt.findViewById(R.id.btnOK));
		assertEquals("", UserLogin.GetTokenBuzzeBees(ctx));
		// the store page opens after the sign-out has started the start screen
		assertEquals("market://details?id=" + AppSetting.UriPlayStore, shadowOf(main.get()).getNextStartedActivity().getDataString());
		assertEquals(MainActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	private void assertSignedOut() {
		assertEquals("", UserLogin.GetTokenBuzzeBees(ctx));
		assertFalse(UserLogin.GetCanRedeem(ctx));
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	private static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static AlertDialog waitForAlert() throws Exception {
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() { return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(); } });
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The main screen's own prompt (dialog_login_has_new_version), beside the gate's alert. */
	private static Dialog waitForPrompt() throws Exception {
		final Dialog[] found = new Dialog[1];
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing() && d.findViewById(R.id.tvCondition) != null) found[0] = d;
				}
				return found[0] != null;
			} });
		return found[0];
	}

	/** Taps the menu entry with this caption, and signs in on the sign-in screen that it opens. */
	private String signInFromTheMenu(int caption) throws Exception {
		ShadowAlertDialog.reset();
		ShadowDialog.reset();
		ListView menu = (ListView) main.get().findViewById(android.R.id.list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (((TextView) row.findViewById(R.id.tvMenuNameNormal)).getText().toString().equals(ctx.getString(caption))) {
				menu.performItemClick(row, i, i);
			}
		}
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		main.pause();
		login = Robolectric.buildActivity(AuthLoginActivity.class, started).setup();
		final AuthLoginActivity a = login.get();
		((EditText) a.findViewById(R.id.etPhoneNumber)).setText("0812345678");
		a.findViewById(R.id.btnSendOTP).performClick();
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return a.findViewById(R.id.etOTP).isShown(); } });
		((EditText) a.findViewById(R.id.etOTP)).setText(s.otpFor("0812345678"));
		a.findViewById(R.id.btnConfirm).performClick();
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return a.isFinishing(); } });
		return UserLogin.GetTokenBuzzeBees(ctx);
	}

	/** The sign-in closes: the main screen comes back, then the sign-in reports. */
	private void backToTheMainScreen() {
		main.resume();
		login.pause().stop().destroy();
	}
}
