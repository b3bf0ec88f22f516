/*
 * Checks the redemptions screen against the BackendStub server. setUp signs in and opens the Point
 * Zone so the token exists, then redeems campaign 201 with a POST that must answer 200. It then
 * clicks the marketplace menu's purchases item and keeps the Intent that click starts. Each
 * firstRow call builds a new PurchasingListActivity from that Intent, so a list drawn after the
 * clock moves reloads from the server. tearDown stops the server and then waits for the voucher
 * dialog's countdown thread.
 */
package ic.buzzebeeslib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest;
import com.ic.bzbs.aisprivilege.activity.SignIn;

import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.util.DialogUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The library's list of redemptions, from the marketplace's menu, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchasingListActivityTest {
	private BackendStub s;
	/**
	 * The Intent for the redemptions screen, reused by every firstRow call.
	 */
	private Intent started;

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
		// signed in, the Point Zone visited (the library gets the token), the movie voucher redeemed
		SignIn.fromMenu(s, "0812345678").get().switchFragmentContent("POINT_ZONE", "", "");
		HttpURLConnection c = (HttpURLConnection) new URL(s.baseUrl() + "api/campaign/201/redeem?token="
				+ LibUserLogin.GetTokenBuzzeBees(RuntimeEnvironment.getApplication())).openConnection();
		c.setRequestMethod("POST");
		assertEquals(200, c.getResponseCode());
		MarketPlaceActivity market = Robolectric.buildActivity(MarketPlaceActivity.class).setup().get();
		market.findViewById(R.idMenuDynamic.layoutMenuPurchases).performClick();
		started = shadowOf(market).getNextStartedActivity();
		assertEquals(PurchasingListActivity.class.getName(), started.getComponent().getClassName());
	}

	@After
	public void tearDown() throws InterruptedException {
		SignIn.stop(s);
		// the voucher dialog's countdown runs on its own thread until it ends: end it here, so that it posts into no later test
		DialogUtil.gIsFinish = true;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// A thread is matched when any frame of its stack is in DialogUtil; join() then blocks
			// until it returns, after gIsFinish has been set above.
			if (Arrays.toString(t.getStackTrace()).contains(DialogUtil.class.getName())) {
				t.join();
			}
		}
	}

	/** The list's first redemption, once the list shows. */
	private View firstRow() throws Exception {
		final ListView list = (ListView) Robolectric.buildActivity(PurchasingListActivity.class, started).setup().get().findViewById(R.id.listAward);
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() {
			// Waits for at least one row beyond the header and footer views, then returns a newly
			// built view for the first one.
			return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(); } });
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
	}

	@Test
	public void theRedemptionIsListedAndItsCommandShowsTheCode() throws Exception {
		View row = firstRow();
		assertEquals("Movie voucher 100 THB", ((TextView) row.findViewById(R.id.tvAwardName)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.LayoutExpirationDate).getVisibility());

		// The command opens a confirm dialog whose OK reveals the code, and the code shows once a
		// dialog with tvSerial4 is up.
		row.findViewById(R.id.LayoutCommand).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() {
			Dialog d = ShadowDialog.getLatestDialog();
			return d.isShowing() && d.findViewById(R.id.tvSerial4) != null; } });
		String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvSerial4)).getText().toString();
		// The code is checked by pattern, a fixed prefix and six digits, so the digits may differ
		// from run to run.
		assertTrue(shown, shown.matches("Show the code BZMV\\d{6} at Ratchada Cinema\\."));
	}

	@Test
	public void aUsedCodePastItsMinutesShowsAsExpired() throws Exception {
		View row = firstRow();
		row.findViewById(R.id.LayoutCommand).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog().findViewById(R.id.tvSerial4) != null; } });
		// the voucher is good for 15 minutes once shown
		s.advanceClock(16 * 60);
		// A new screen is built so that the row shows the server's state after the clock moved.
		row = firstRow();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.purchasing_this_serial_is_expired), ((TextView) row.findViewById(R.id.tvDec)).getText().toString());
		// The expired row hides its command with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.LayoutCommand).getVisibility());
	}
}
