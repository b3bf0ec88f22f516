package com.ic.bzbs.aisprivilege.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: points the app at the back-end stand-in and signs in through the app's own sign-in screen. */
public class SignIn {
	/** Starts the stand-in, points the app at it and puts an AIS SIM in the phone. */
	public static BackendStub backend() throws Exception {
		BackendStub s = BackendStub.start();
		AppSetting.API_URL_BUZZEBEES = s.baseUrl();
		AppSetting.API_URL_BZBS_BLOB = s.blobUrl();
		AppSetting.InitialLibBuzzebeesConfig(RuntimeEnvironment.getApplication());
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("52001");
		return s;
	}

	/**
	 * Ends a test's stand-in once the requests and picture loads still on their way have their
	 * answer, so that none lands in a later test (a stopped stand-in would have them retried and
	 * answered seconds later).
	 */
	public static void stop(BackendStub s) {
		for (int i = 0; i < 100 && busy(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		s.stop();
	}

	private static boolean busy() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			String frames = Arrays.toString(stack);
			if (frames.contains("AsyncHttpRequest.run") || frames.contains("HttpCall$Request.run") || frames.contains("LoadAndDisplayImageTask.run")) {
				return true;
			}
		}
		return false;
	}

	/** Signs in on the sign-in screen that the caller started (its Intent), and lets the caller resume. */
	public static void through(Intent started, BackendStub s, String msisdn, ActivityController<?> caller) throws Exception {
		caller.pause();
		ActivityController<AuthLoginActivity> login = Robolectric.buildActivity(AuthLoginActivity.class, started).setup();
		final AuthLoginActivity a = login.get();
		((EditText) a.findViewById(R.id.etPhoneNumber)).setText(msisdn);
		a.findViewById(R.id.btnSendOTP).performClick();
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return a.findViewById(R.id.etOTP).getVisibility() == View.VISIBLE; } });
		((EditText) a.findViewById(R.id.etOTP)).setText(s.otpFor(msisdn));
		a.findViewById(R.id.btnConfirm).performClick();
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return a.isFinishing(); } });
		caller.resume();
		login.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Signs in from the main screen's AUTH menu item. */
	public static ActivityController<ViewPagerActivity> fromMenu(BackendStub s, String msisdn) throws Exception {
		ActivityController<ViewPagerActivity> main = Robolectric.buildActivity(ViewPagerActivity.class).setup();
		main.get().switchFragmentContent("AUTH", "", "");
		through(shadowOf(main.get()).getNextStartedActivity(), s, msisdn, main);
		return main;
	}
}
