/*
 * Builds MainActivity on its own and checks the first screen it shows: the splash fragment in its
 * slot, the Facebook login button, a hidden progress bar, the app name as page header, and a skip
 * label inside a tappable layout that goes on to ViewPagerActivity. No back end is started for
 * this test.
 */
package com.ic.bzbs.aisprivilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.widget.LoginButton;
import com.ic.bzbs.aisprivilege.activity.MainActivity;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivity;
import com.ic.bzbs.aisprivilege.fragment.SplashFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The start: MainActivity sets `main`, whose splash fragment inflates `splash` (com.ic.bzbs.aisprivilege.R). */
@RunWith(RobolectricTestRunner.class)
public class StartLayoutsTest {

	@Test
	public void mainShowsTheSplashWithFacebookSignInAndATappableSkip() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.splashFragment) instanceof SplashFragment);
		assertTrue(main.findViewById(R.id.btnLoginFB) instanceof LoginButton);
		assertEquals(View.GONE, ((ProgressBar) main.findViewById(R.id.progress_bar)).getVisibility());
		assertEquals(main.getString(R.string.app_name), ((TextView) main.findViewById(R.id.tvPageHeader)).getText().toString());
		View skip = main.findViewById(R.id.layoutSkipLogin);
		TextView skipText = (TextView) main.findViewById(R.id.tvSkipLogin);
		// the skip word sits inside the tappable layout, and a tap goes on without signing in
		assertTrue(skipText.getParent() == skip && skipText.getText().length() > 0);
		// performClick runs the click handler at once, so the intent it starts is already queued
		// for getNextStartedActivity.
		skip.performClick();
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), next.getComponent().getClassName());
		// The skip stores "2" as the login mode in UserLogin; the test pins the stored value.
		assertEquals("2", UserLogin.GetTypeLoginMode(main));
	}
}
