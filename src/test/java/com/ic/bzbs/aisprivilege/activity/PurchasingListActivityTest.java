package com.ic.bzbs.aisprivilege.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My redemptions, from the main screen's REDEMPTION menu item, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchasingListActivityTest {
	private BackendStub s;
	/**
	 * Null until open() runs; tapFirst() and both tests read it afterwards.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	/** Signed out, REDEMPTION asks for the sign-in and then opens the list; the user has redeemed the free latte. */
	private PurchasingListActivity open() throws Exception {
		ActivityController<ViewPagerActivity> main = Robolectric.buildActivity(ViewPagerActivity.class).setup();
		main.get().switchFragmentContent("REDEMPTION", "", "");
		Intent login = shadowOf(main.get()).getNextStartedActivity();
		// 17 is the same pageMode that ViewPagerActivityTest expects from the redemption menu
		// entry.
		assertEquals(17, login.getIntExtra("pageMode", 0));
		SignIn.through(login, s, "0812345678", main);
		// Redeems over plain HTTP rather than through the screens, with the token the sign-in
		// stored, so the list has exactly one entry to show.
		HttpURLConnection c = (HttpURLConnection) new URL(s.baseUrl() + "api/campaign/101/redeem?token="
				+ UserLogin.GetTokenBuzzeBees(RuntimeEnvironment.getApplication())).openConnection();
		c.setRequestMethod("POST");
		assertEquals(200, c.getResponseCode());

		// The sign-in screen's Intent was already taken above, so this is the next one the main
		// screen started once the sign-in finished.
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(PurchasingListActivity.class.getName(), started.getComponent().getClassName());
		PurchasingListActivity p = Robolectric.buildActivity(PurchasingListActivity.class, started).setup().get();
		list = (ListView) p.findViewById(R.id.listPurchasing_ais);
		// The list loads in the background; more adapter rows than headers plus footers means at
		// least one redemption has arrived.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() {
			return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(); } });
		return p;
	}

	/** Taps the first redemption and waits for its dialog. */
	private Dialog tapFirst() throws Exception {
		// Data rows follow the headers, so the header count is the adapter position of the first
		// redemption.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() {
			Dialog d = ShadowDialog.getLatestDialog();
			// Looking for tvPurchasing1 tells the redemption dialog apart from any other dialog
			// that may be the latest.
			return d != null && d.isShowing() && d.findViewById(R.id.tvPurchasing1) != null; } });
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theRedemptionsAreListedAndATapShowsTheCode() throws Exception {
		PurchasingListActivity p = open();
		// Adapter rows minus headers and footers leaves exactly the one redemption made in open().
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("Free latte at Sky Cafe", ((TextView) row.findViewById(R.id.tvCampaignName)).getText().toString());

		Dialog d = tapFirst();
		assertTrue(((TextView) d.findViewById(R.id.tvPurchasing1)).getText().toString().startsWith("AISLT"));
		assertEquals(p.getString(R.string.dialog_serial_label_serial4), ((TextView) d.findViewById(R.id.tvPurchasing2)).getText().toString());
	}

	@Test
	public void aVoucherPastItsTimeShowsItCanNoLongerBeUsed() throws Exception {
		PurchasingListActivity p = open();
		s.advanceClock(10 * 60);
		Dialog d = tapFirst();
		assertEquals(p.getString(R.string.purchasing_list_dialog_serial_label_4), ((TextView) d.findViewById(R.id.tvPurchasing2)).getText().toString());
		// Once past its time, the dialog no longer shows the AISLT code.
		assertTrue(((TextView) d.findViewById(R.id.tvPurchasing1)).getText().toString().indexOf("AISLT") < 0);
	}
}
