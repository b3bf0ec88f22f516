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
import android.view.View;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.event.AuthBzbsEvents;
import com.ic.bzbs.aisprivilege.fragment.SettingFragment;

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
	/**
	 * One main screen per test, built after the auth listeners are cleared so that it alone reacts
	 * to this test's sign-in.
	 */
	private ActivityController<ViewPagerActivity> main;

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
		ctx = RuntimeEnvironment.getApplication();
		// main screens of earlier tests stay resumed, listening for sign-ins
		AuthBzbsEvents.clearAuthListener();
		main = Robolectric.buildActivity(ViewPagerActivity.class).setup();
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	@Test
	public void aNewVersionOnResumeIsOfferedAndTheUserStaysSignedIn() throws Exception {
		// With hasNewVersion set, the resume answer offers an update.
		s.hasNewVersion = true;
		signIn("AUTH");
		AlertDialog prompt = waitForAlert();
		assertEquals(ctx.getString(R.string.auth_has_new_version_message), shadowOf(prompt).getMessage().toString());
		// Tapping the negative button leaves the stored token and the can-redeem flag in place.
		tap(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(UserLogin.GetTokenBuzzeBees(ctx).equals(""));
		assertTrue(UserLogin.GetCanRedeem(ctx));
	}

	@Test
	public void notAllowedOrATokenToDropOnResumeSignsTheUserOut() throws Exception {
		s.allowUse = false;
		signIn("AUTH");
		AlertDialog notAllowed = waitForAlert();
		assertEquals(ctx.getString(R.string.auth_allow_use_message), shadowOf(notAllowed).getMessage().toString());
		// The not-allowed alert signs out through its negative button; the need-logout alert below
		// does so through its positive one.
		tap(notAllowed.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertSignedOut();

		// Second round: use is allowed again, but the resume answer asks for the token to be
		// dropped; the first round left the user signed out, so the menu sign-in can run again.
		s.allowUse = true;
		s.tokenNeedLogout = true;
		signIn("AUTH");
		AlertDialog needLogout = waitForAlert();
		assertEquals(ctx.getString(R.string.auth_token_need_logout), shadowOf(needLogout).getMessage().toString());
		tap(needLogout.getButton(DialogInterface.BUTTON_POSITIVE));
		assertSignedOut();
	}

	@Test
	public void aResumeAnswerWithoutTheVersionBlockShowsTheErrorAndKeepsTheUser() throws Exception {
		// With sendVersion off, the resume answer comes without its version block.
		s.sendVersion = false;
		signIn("AUTH");
		AlertDialog error = waitForAlert();
		// startsWith, because the standard error text may be followed by more detail.
		assertTrue(shadowOf(error).getMessage().toString().startsWith(ctx.getString(R.string.buzzebees_error_message_en)));
		tap(error.getButton(DialogInterface.BUTTON_POSITIVE));
		// The error alone does not sign the user out.
		assertTrue(UserLogin.GetCanRedeem(ctx));
	}

	@Test
	public void aSignInThatReportsANewVersionOffersItThenGoesOnToSettings() throws Exception {
		s.hasNewVersion = true;
		signIn("SETTING");
		Dialog prompt = waitForPrompt();
		// With only a new version reported, the prompt's close button stays visible; when use is
		// not allowed it is GONE, as the next test checks.
		assertEquals(View.VISIBLE, prompt.findViewById(R.id.btnClose).getVisibility());
		tap(prompt.findViewById(R.id.btnClose));
		// After closing, the content frame holds the settings screen that the SETTING entry asked
		// for.
		assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingFragment);
		assertFalse(UserLogin.GetTokenBuzzeBees(ctx).equals(""));
	}

	@Test
	public void aSignInNotAllowedToUseLeavesOnlyTheWayToTheStore() throws Exception {
		s.allowUse = false;
		signIn("SETTING");
		// the dashboard's resume answers beside the sign-in, with a token of its own: let it come before the sign-out
		waitForAlert();
		// The prompt is a plain Dialog shown beside the alert waited for above, so it is searched
		// for separately.
		Dialog prompt = waitForPrompt();
		// Without a close button, OK is the only way out of the prompt.
		assertEquals(View.GONE, prompt.findViewById(R.id.btnClose).getVisibility());
		tap(prompt.findViewById(R.id.btnOK));
		// The OK tap signs the user out.
		assertEquals("", UserLogin.GetTokenBuzzeBees(ctx));
		// the store page opens after the sign-out has started the start screen
		assertEquals("market://details?id=" + AppSetting.UriPlayStore, shadowOf(main.get()).getNextStartedActivity().getDataString());
		assertEquals(MainActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	private void assertSignedOut() {
		assertEquals("", UserLogin.GetTokenBuzzeBees(ctx));
		assertFalse(UserLogin.GetCanRedeem(ctx));
		// Taking the Intent removes it from the queue, so a later round sees only its own.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * Clicks, then runs the main looper for 100 ms of simulated time so the click's posted work
	 * happens before the caller checks.
	 */
	public static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Waits until the latest alert is showing; because signIn resets ShadowAlertDialog, it cannot
	 * be one from an earlier sign-in.
	 */
	public static AlertDialog waitForAlert() throws Exception {
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() { return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(); } });
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The main screen's own prompt (dialog_login_has_new_version), beside the gate's alert. */
	private static Dialog waitForPrompt() throws Exception {
		// The one-element array lets the anonymous Callable hand back the dialog; when several
		// match, the last one shown in the list wins.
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

	/** Signs in from this menu entry of the main screen, which comes back as the sign-in closes. */
	private void signIn(String menuName) throws Exception {
		// Resetting both dialog shadows keeps an earlier round's dialog from satisfying the waits
		// that follow.
		ShadowAlertDialog.reset();
		ShadowDialog.reset();
		main.get().switchFragmentContent(menuName, "", "");
		// The menu entry starts the sign-in screen; SignIn.through completes it and resumes this
		// main screen.
		SignIn.through(shadowOf(main.get()).getNextStartedActivity(), s, "0812345678", main);
	}
}
