/*
 * Builds each admin activity directly and calls its public do methods with a null View, as a
 * button tap would, answering any confirmation through answer. The server-switch test starts a
 * second BackendStub and stops it in finally, and tearDown puts back SPONSOR_ID, since
 * doUseSponsor writes that static field, which the other tests read. The switch and tester tests
 * sign in first through SignIn.fromMenu; the device-info test needs no back end.
 */
package com.ic.bzbs.aisprivilege.activity;

import static com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The admin screens, which only the manifest reaches: server switch, request tester, device info. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
	private static final String MSISDN = "0812345678";
	private BackendStub s;
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Read when the instance is built, so tearDown can restore the value the sponsor switch
	 * overwrites.
	 */
	private final String sponsor = AppSetting.SPONSOR_ID;

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
	}

	@After
	public void tearDown() {
		AppSetting.SPONSOR_ID = sponsor;
		SignIn.stop(s);
	}

	/**
	 * Clicks one of the latest alert dialog's buttons, given as a DialogInterface BUTTON_
	 * constant, then idles the main looper so the work the click posts has run before the next
	 * check.
	 */
	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theServerSwitchPointsTheAppAtTheGivenServerAndSignsOut() throws Exception {
		SignIn.fromMenu(s, MSISDN);
		BackendStub other = BackendStub.start();
		try {
			AdminServerConfigActivity a = Robolectric.buildActivity(AdminServerConfigActivity.class).setup().get();
			// The field starts at s.baseUrl(), the API URL the app uses at this point.
			assertEquals(s.baseUrl(), ((EditText) a.findViewById(R.idAdminServerConfig.etCurrentAPI)).getText().toString());
			((EditText) a.findViewById(R.idAdminServerConfig.etProductionAPI)).setText(other.baseUrl());
			((EditText) a.findViewById(R.idAdminServerConfig.etProductionBLOB)).setText(other.blobUrl());
			// A negative answer to the confirmation leaves the API URL unchanged.
			a.doUseProduction(null);
			answer(DialogInterface.BUTTON_NEGATIVE);
			assertEquals(s.baseUrl(), AppSetting.API_URL_BUZZEBEES);
			a.doUseProduction(null);
			answer(DialogInterface.BUTTON_POSITIVE);

			// A positive answer installs both URLs, sends the app back to MainActivity and clears
			// the token, i.e. signs out.
			assertEquals(other.baseUrl(), AppSetting.API_URL_BUZZEBEES);
			assertEquals(other.blobUrl(), AppSetting.API_URL_BZBS_BLOB);
			assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			assertEquals("", UserLogin.GetTokenBuzzeBees(ctx));
			// the next sign-in goes to the new server
			SignIn.fromMenu(other, MSISDN);

			// the sponsor changes without a sign-out
			((EditText) a.findViewById(R.idAdminServerConfig.etSponsorID)).setText("70");
			// The sponsor change keeps the token, unlike the server switch above.
			a.doUseSponsor(null);
			answer(DialogInterface.BUTTON_POSITIVE);
			assertEquals("70", AppSetting.SPONSOR_ID);
			assertFalse(UserLogin.GetTokenBuzzeBees(ctx).equals(""));
		} finally {
			other.stop();
		}
	}

	@Test
	public void theTesterSendsTheChosenRequestAndShowsTheAnswer() throws Exception {
		SignIn.fromMenu(s, MSISDN);
		final AdminTestServerActivity a = Robolectric.buildActivity(AdminTestServerActivity.class).setup().get();
		Spinner command = (Spinner) a.findViewById(R.idAdminTestServer.spinnerCommand);
		command.setSelection(7); // Points
		// Idling lets the selection listener fill etURL before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		EditText url = (EditText) a.findViewById(R.idAdminTestServer.etURL);
		// For Points the URL is the base URL plus api/profile/<user id>/point?token=<token>.
		assertEquals(s.baseUrl() + "api/profile/" + UserLogin.GetUserId(ctx) + "/point?token=" + UserLogin.GetTokenBuzzeBees(ctx), url.getText().toString());
		final TextView desc = (TextView) a.findViewById(R.idAdminTestServer.tvDesc);
		a.doGet(null);
		waitFor(new Callable<Boolean>() { public Boolean call() { return desc.getText().toString().contains("CODE:"); } });
		// The description is the URL, then CODE: with the status, then the body, each followed by
		// a newline; 1000 is the points body the back end returns.
		assertEquals(url.getText() + "\nCODE:200\n1000\n", desc.getText().toString());

		// an answer that is no success shows its code and body all the same
		url.setText(s.baseUrl() + "api/profile/me?token=expired");
		a.doGet(null);
		waitFor(new Callable<Boolean>() { public Boolean call() { return desc.getText().toString().contains("CODE:"); } });
		// -500 is the code RQListener's callbacks give onComplete when a request failed; the
		// assert message prints the whole text if it differs.
		assertTrue(desc.getText().toString(), desc.getText().toString().contains("CODE:-500"));
	}

	@Test
	public void theDeviceInfoShowsTheAndroidVersionAndTheScreen() {
		AdminMobileDescActivity a = Robolectric.buildActivity(AdminMobileDescActivity.class).setup().get();
		String data = ((TextView) a.findViewById(R.id.tvData)).getText().toString();
		// Both lines end in \r\n and are built from Build and DisplayMetrics, so the check holds
		// for whatever SDK and screen the runner sets up.
		assertTrue(data.contains("SDK_INT: " + Build.VERSION.SDK_INT + "\r\n"));
		assertTrue(data.contains("widthPixels: " + a.getResources().getDisplayMetrics().widthPixels + "\r\n"));
	}
}
