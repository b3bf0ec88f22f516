/*
 * Covers the QR landing screen. open() signs in from the menu, puts the dashboard in the content
 * frame, taps its QR button and builds the landing from the Intent that starts; the landing then
 * starts the ZXing scan Intent. scan() answers that Intent through Robolectric's receiveResult
 * with a result code and a SCAN_RESULT extra. A known token leads to the campaign detail carrying
 * an NFCTag, and an unknown one to a message dialog. A cancelled scan makes the landing finish,
 * and a back end that has gone away shows a toast and finishes.
 */
package com.ic.bzbs.aisprivilege.activity;

import static com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.fragment.DashboardFragmentNew;

import ic.buzzebeeslib.bean.NFCTag;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The QR landing, from the dashboard's QR button: the scanned token's plan opens its campaign. */
@RunWith(RobolectricTestRunner.class)
public class QRLandingActivityTest {
	private BackendStub s;

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	/** Opens the QR landing from the dashboard of a signed-in user: it starts the scanner. */
	private ActivityController<QRLandingActivity> open() throws Exception {
		// Switching to FEATURED and waiting puts the dashboard, which holds the QR button, in the
		// content frame before its view is looked up.
		final ActivityController<ViewPagerActivity> main = SignIn.fromMenu(s, "0812345678");
		main.get().switchFragmentContent("FEATURED", "", "");
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragmentNew; } });
		main.get().findViewById(R.id.layoutButtonQR).performClick();
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(QRLandingActivity.class.getName(), started.getComponent().getClassName());

		return Robolectric.buildActivity(QRLandingActivity.class, started).setup();
	}

	/** Opens the QR landing, and answers its scan with the given code. */
	private ActivityController<QRLandingActivity> scan(String code, int resultCode) throws Exception {
		ActivityController<QRLandingActivity> qr = open();
		Intent scanner = shadowOf(qr.get()).getNextStartedActivity();
		// Taking the scan Intent also removes it from the queue, so later getNextStartedActivity
		// calls see only what the scan result starts.
		assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
		// receiveResult hands the landing the answer as if the scanner had returned, with the code
		// in the SCAN_RESULT extra.
		shadowOf(qr.get()).receiveResult(scanner, resultCode, new Intent().putExtra("SCAN_RESULT", code));
		return qr;
	}

	@Test
	public void aScannedTokenOpensTheCampaignOfItsPlan() throws Exception {
		final ActivityController<QRLandingActivity> qr = scan("AISQR-101", Activity.RESULT_OK);
		// The plan lookup goes to the back end in the background, so wait until the landing starts
		// something.
		waitFor(new Callable<Boolean>() { public Boolean call() { return shadowOf(qr.get()).peekNextStartedActivity() != null; } });
		Intent detail = shadowOf(qr.get()).getNextStartedActivity();
		assertEquals(CampaignDetailAISActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(101, detail.getIntExtra("campaign_id", 0));
		NFCTag tag = (NFCTag) detail.getSerializableExtra("nfc_tag");
		assertEquals("qr", tag.MediaType);
		assertEquals("501", tag.objNFCResult.location_id);
		// The landing finishes itself once it has handed over to the campaign detail.
		assertTrue(qr.get().isFinishing());
	}

	@Test
	public void anUnknownTokenTellsThatNoPrivilegeIsThereAndACancelledScanCloses() throws Exception {
		final ActivityController<QRLandingActivity> qr = scan("AISQR-999", Activity.RESULT_OK);
		// The dialog with the library's tvMessage view is the one the landing shows when the token
		// has no plan.
		waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog().findViewById(ic.buzzebeeslib.R.id.tvMessage) != null; } });
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(ic.buzzebeeslib.R.id.tvMessage);
		assertEquals(qr.get().getString(R.string.nfc_not_found_plan), message.getText().toString());
		// An unknown token starts no campaign screen.
		assertNull(shadowOf(qr.get()).getNextStartedActivity());

		// A fresh landing, answered with RESULT_CANCELED and an empty code, finishes.
		assertTrue(scan("", Activity.RESULT_CANCELED).get().isFinishing());
	}

	@Test
	public void aScanThatCannotReachTheBackEndTellsSoAndCloses() throws Exception {
		final ActivityController<QRLandingActivity> qr = open();
		// the back end goes away before the scanned code is sent
		SignIn.stop(s);
		// open() left the scan Intent in the queue, so it is taken and answered here in one step.
		shadowOf(qr.get()).receiveResult(shadowOf(qr.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AISQR-101"));
		// The toast and the finishing both come after the failed request, so the wait needs both
		// before checking the text.
		waitFor(new Callable<Boolean>() { public Boolean call() { return qr.get().isFinishing() && ShadowToast.getTextOfLatestToast() != null; } });
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid NFC Result:"));
	}
}
