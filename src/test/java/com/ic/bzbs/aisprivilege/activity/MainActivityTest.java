/*
 * Checks that the start screen forwards straight to the main pager screen only when a sign-in is
 * stored. With nothing stored it starts nothing. A stored Facebook token, and then the can-redeem
 * flag alone, each make a freshly built start screen start ViewPagerActivity with the clear-top
 * flag.
 */
package com.ic.bzbs.aisprivilege.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.ic.bzbs.aisprivilege.UserLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start screen steps aside when a sign-in is stored: the can-redeem flag or a Facebook token. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void aStoredSignInGoesStraightToTheMainScreen() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());

		UserLogin.SetTokenFacebook(ctx, "fb-token");
		assertForwards();
		// Clearing the Facebook token first means the second forward can come only from the
		// can-redeem flag.
		UserLogin.SetTokenFacebook(ctx, "");
		UserLogin.SetCanRedeem(ctx, true);
		assertForwards();
	}

	private static void assertForwards() {
		// A new start screen is built for each check, so each one reads the stored values of that
		// moment.
		Intent next = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), next.getComponent().getClassName());
		// Masking with the flag checks that clear-top is set without requiring the Intent to carry
		// no other flags.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
