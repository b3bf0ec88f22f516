/*
 * Exercises the dashboard's notification button and popup against the BackendStub. The first test
 * signs in through the menu, reads the unread badge, opens the popup, taps a message row and then
 * a campaign row, and finally reopens the list to check that rows are bound again after scrolling.
 * waitFor polls cover every asynchronous load. The second test starts ViewPagerActivity with no
 * sign-in, to see the button route to AuthLoginActivity, then sets a SIM operator that the check
 * rejects and expects a toast. The row helpers rows, row, text and get are shared from
 * MarketReviewList2ActivityTest.
 */
package com.ic.bzbs.aisprivilege.util;

import static ic.buzzebeeslib.activity.MarketReviewList2ActivityTest.get;
import static ic.buzzebeeslib.activity.MarketReviewList2ActivityTest.row;
import static ic.buzzebeeslib.activity.MarketReviewList2ActivityTest.rows;
import static ic.buzzebeeslib.activity.MarketReviewList2ActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.AuthLoginActivity;
import com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest;
import com.ic.bzbs.aisprivilege.activity.CampaignDetailAISActivity;
import com.ic.bzbs.aisprivilege.activity.SignIn;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The notification popup of the dashboard, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotiUtilTest {
	private BackendStub s;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	@Test
	public void theDashboardButtonListsTheNotificationsAndATapMarksThemReadAndOpensItsTarget() throws Exception {
		// The dashboard is the view of the fragment in content_frame of the ViewPagerActivity that
		// fromMenu returns; every later lookup goes through it.
		final View dashboard = SignIn.fromMenu(s, "0812345678").get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		final TextView unread = (TextView) dashboard.findViewById(R.id.tvNotiNumber);
		// The badge becomes visible only once the unread count has loaded, so the test waits for
		// that before reading the number 3.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return unread.getVisibility() == View.VISIBLE; } });
		assertEquals("3", unread.getText().toString());

		dashboard.findViewById(R.id.layoutButtonNoti).performClick();
		final ListView list = (ListView) dashboard.findViewById(R.id.listNotification);
		// The list fills asynchronously; the wait ends when rows counts four data rows. Opening
		// the popup also hides the badge.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return rows(list) == 4; } });
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.layoutNotificationRoot).getVisibility());
		assertEquals(View.GONE, unread.getVisibility());
		assertEquals("Welcome to AIS Privilege!", text(row(list, 1), R.id.notification_detail));

		// a message shows in a dialog; any tap marks the list read
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		// Position headers + 1 is the second data row, a message, whose text must appear in
		// tvMessage of the library's dialog layout.
		assertEquals("Welcome to AIS Privilege!", ((TextView) ShadowDialog.getLatestDialog().findViewById(ic.buzzebeeslib.R.id.tvMessage)).getText().toString());
		final String token = UserLogin.GetTokenBuzzeBees(ctx);
		// Marking read happens asynchronously: the stub's api/noti with mode=new is polled, using
		// the token UserLogin stored at sign-in, until it answers an empty JSON array.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() throws Exception {
			return get(s.baseUrl() + "api/noti?mode=new&token=" + token).equals("[]"); } });

		// a campaign opens its detail and closes the popup
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CampaignDetailAISActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(101, detail.getIntExtra("campaign_id", 0));
		assertEquals(View.GONE, dashboard.findViewById(R.id.layoutNotificationRoot).getVisibility());

		// reopened, it lists them again; scrolled down and back up, its rows are bound again
		final ListAdapter shown = list.getAdapter();
		dashboard.findViewById(R.id.layoutButtonNoti).performClick();
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return list.getAdapter() != shown && rows(list) == 4; } });
		// Selecting the fourth data row and idling lays out the bottom of the list; selecting the
		// first and idling again brings the top back, so its views are rebound.
		list.setSelection(list.getHeaderViewsCount() + 3);
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(list.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		// Subtracting getFirstVisiblePosition turns the list position of the second data row into
		// a child index; for example, with one header and the top shown, position 2 is child 2.
		assertEquals("Welcome to AIS Privilege!", text(list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition()), R.id.notification_detail));
	}

	@Test
	public void theButtonAsksForTheSignInFirstAndIsForAisSimsOnly() throws Exception {
		// Built with setup and no sign-in, so the first tap must start AuthLoginActivity with
		// pageMode 6 instead of opening the popup.
		ViewPagerActivity main = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		View button = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.layoutButtonNoti);
		button.performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(AuthLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(6, login.getIntExtra("pageMode", 0));

		// Once the SIM operator is 52099, which PhoneManagerUtilTest shows failing IsSimAIS, the
		// tap must show the dialog_serial_label_only_ais toast; idling lets it post.
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("52099");
		button.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(ctx.getString(R.string.dialog_serial_label_only_ais), ShadowToast.getTextOfLatestToast());
	}
}
