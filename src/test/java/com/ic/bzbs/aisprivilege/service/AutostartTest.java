/*
 * Sends BOOT_COMPLETED under Robolectric and follows the chain it must start: GCMStarterService,
 * then GCMIntentService, whose handling must leave a non-empty registration id. That id must be
 * stored both by GCMRegistrar and by UserLogin, and must finally reach the BackendStub as the
 * device_token of the signed-in number. Robolectric records started services without running them,
 * so each service is built from its recorded intent and run by hand. setUp signs MSISDN in first,
 * so the back end has a device record to update.
 */
package com.ic.bzbs.aisprivilege.service;

import static com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.activity.SignIn;

import com.google.android.gcm.GCMRegistrar;
import com.ic.bzbs.aisprivilege.GCMIntentService;
import com.ic.bzbs.aisprivilege.UserLogin;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After the phone boots, the app registers for push and tells the back end its device token. */
@RunWith(RobolectricTestRunner.class)
public class AutostartTest {
	private static final String MSISDN = "0812345678";
	private BackendStub s;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// SignIn.backend starts the stub, and fromMenu signs MSISDN in through the app's menu;
		// tearDown passes the same stub to SignIn.stop.
		s = SignIn.backend();
		SignIn.fromMenu(s, MSISDN);
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	@Test
	public void bootStartsThePushRegistrationAndTheDeviceUpdate() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast; before that, no started service has been
		// recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent starter = shadowOf(app).getNextStartedService();
		assertEquals(GCMStarterService.class.getName(), starter.getComponent().getClassName());

		// startCommand with flags 0 and start id 1 runs the starter, which records the
		// registration intent read next.
		Robolectric.buildService(GCMStarterService.class, starter).create().startCommand(0, 1);
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();

		final String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.equals(""));
		assertEquals(regId, UserLogin.GetGCM_ID(app));
		// The device update is asynchronous, so waitFor polls the stub's device_token field for
		// MSISDN until it equals the registration id.
		waitFor(new Callable<Boolean>() { public Boolean call() { return s.deviceField(MSISDN, "device_token").equals(regId); } });
	}
}
