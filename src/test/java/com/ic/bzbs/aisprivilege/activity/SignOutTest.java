package com.ic.bzbs.aisprivilege.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.UserLogin;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Signing out from the menu's AUTH item of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
	private static final String MSISDN = "0812345678";
	private BackendStub s;
	/**
	 * The main screen returned by the menu sign-in; every step of the test goes through it.
	 */
	private ViewPagerActivity main;
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
		main = SignIn.fromMenu(s, MSISDN).get();
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	private AlertDialog askToSignOut() {
		main.switchFragmentContent("AUTH", "", "");
		// Running the main looper for 200 ms lets the alert show before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void yesClearsTheSignInAndGoesBackToTheStartScreen() {
		// "no" keeps the sign-in and the screen
		askToSignOut().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's queued work before the stored sign-in is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(UserLogin.GetTokenBuzzeBees(ctx).equals(""));
		assertTrue(UserLogin.GetCanRedeem(ctx));

		AlertDialog dialog = askToSignOut();
		// The negative button carries the Yes label, so it is the one that signs out.
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The sign-out's work and the start of the start screen run on the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// After sign-out the stored token reads as an empty string and can-redeem as false.
		assertEquals("", UserLogin.GetTokenBuzzeBees(ctx));
		assertFalse(UserLogin.GetCanRedeem(ctx));
		// signed out, the same menu item asks for a sign-in
		main.switchFragmentContent("AUTH", "", "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// With no sign-in left, AUTH starts the sign-in screen instead of showing the alert.
		assertEquals(AuthLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
