/*
 * Opens Point Zone campaigns in MarketPlaceDetail2Activity and checks each user action against the
 * BackendStub's state. Most tests go through detail, which signs in via
 * MarketPlaceList3ActivityTest.open, taps the named grid row and waits for the redeem bar. Results
 * are read back from the stub with read and get, which append the library token from LibUserLogin.
 * The tests cover a redeem with enough points, places from a simulated GPS fix, too few points, a
 * postal reward that first needs an address, a refused like, and a dashboard tile followed by a
 * review and the library's version checks on resume. Dialogs appear after asynchronous calls, so
 * they are polled through ShadowDialog.
 */
package ic.buzzebeeslib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest;
import com.ic.bzbs.aisprivilege.activity.SignIn;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivity;
import com.ic.bzbs.aisprivilege.activity.VersionGateTest;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivityTest;

import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.fragment.MarketPlaceList3Activity;
import ic.buzzebeeslib.fragment.MarketPlaceList3ActivityTest;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A Point Zone campaign, opened from a row of the marketplace list (or a dashboard tile), redeemed against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketPlaceDetail2ActivityTest {
	private BackendStub s;

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	/** Signs in, opens the Point Zone and taps the row of the campaign named. */
	private MarketPlaceDetail2Activity detail(String name) throws Exception {
		// open is called with true and null; the name must be in names(grid), because indexOf
		// returns -1 otherwise.
		MarketPlaceList3Activity list = MarketPlaceList3ActivityTest.open(s, true, null);
		GridView grid = MarketPlaceList3ActivityTest.grid(list);
		grid.performItemClick(null, MarketPlaceList3ActivityTest.names(grid).indexOf(name), 0);
		final MarketPlaceDetail2Activity d = Robolectric.buildActivity(MarketPlaceDetail2Activity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The redeem bar turns visible once the campaign has loaded, so waiting for it returns an
		// activity ready for taps.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return d.findViewById(R.id.layoutRedeem).getVisibility() == View.VISIBLE; } });
		return d;
	}

	/**
	 * Requires the newest dialog to be showing and to contain the given view, so a dialog from an
	 * earlier step that is still the latest cannot end the wait early.
	 */
	private static void waitForDialogWith(final int id) throws Exception {
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() {
			Dialog x = ShadowDialog.getLatestDialog();
			return x != null && x.isShowing() && x.findViewById(id) != null; } });
	}

	@Test
	public void redeemingWithPointsShowsTheCodeAndTakesThePoints() throws Exception {
		MarketPlaceDetail2Activity d = detail("Movie voucher 100 THB");
		assertEquals("Movie voucher 100 THB", ((TextView) d.findViewById(R.id.tvName)).getText().toString());
		// Tapping redeem shows a confirm dialog; its OK sends the redeem, and the result dialog is
		// recognised by its webPrivilegeMessage view.
		d.findViewById(R.id.layoutRedeem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitForDialogWith(R.id.webPrivilegeMessage);

		// type=list2 lists the user's redemptions; the first is campaign 201, and its Serial must
		// appear in the HTML given to the WebView.
		JSONObject redemption = get("api/redeem?format=json&type=list2").getJSONObject(0);
		assertEquals("201", redemption.getString("ID"));
		WebView message = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webPrivilegeMessage);
		assertTrue(shadowOf(message).getLastLoadDataWithBaseURL().data.contains("Show the code " + redemption.getString("Serial") + " at Ratchada Cinema."));
		// 700 points remain; with the stub's starting 1000, as the not-enough-points test shows
		// unchanged, this redeem took 300.
		assertEquals("700", read("api/profile/me/point"));
	}

	@Test
	public void theCampaignsPlacesAreListedFromWhereTheUserIs() throws Exception {
		MarketPlaceDetail2Activity d = detail("Movie voucher 100 THB");
		// doMarketPlaceLocation with a null view starts Place2Activity, which is built from the
		// recorded intent.
		d.doMarketPlaceLocation(null);
		Place2Activity places = Robolectric.buildActivity(Place2Activity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		// the phone's position arrives
		final LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A fix reaches the screen only after it has asked for GPS updates, so the test waits for
		// a request before simulating the location.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size() > 0; } });
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(13.7460);
		here.setLongitude(100.5340);
		shadowOf(lm).simulateLocation(here);
		final ListView list = (ListView) places.findViewById(R.id.pull_refresh_list);
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return list.getAdapter() != null; } });
		// The adapter is set after the places load; removing header and footer views from the
		// count leaves exactly one place.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// getView at the first data position binds that row directly, with no layout pass.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("Ratchada Cinema", ((TextView) row.findViewById(R.id.tvPlaceName)).getText().toString());
	}

	@Test
	public void notEnoughPointsOffersToBuyPointsAndRedeemsNothing() throws Exception {
		MarketPlaceDetail2Activity d = detail("Smartwatch");
		// The smartwatch costs more than the balance, so redeem shows the buy dialog, recognised
		// by tvDealsGet1.
		d.findViewById(R.id.layoutRedeem).performClick();
		Dialog buy = ShadowDialog.getLatestDialog();
		assertTrue(buy.isShowing());
		assertTrue(buy.findViewById(R.id.tvDealsGet1) != null);
		buy.findViewById(R.id.btnOK).performClick();
		Intent page = shadowOf(d).getNextStartedActivity();
		assertEquals(WebViewBuyPointActivity.class.getName(), page.getComponent().getClassName());
		// The buy page URL must carry the token and campaignId 203, while the balance stays 1000
		// and no redemption exists.
		assertTrue(page.getStringExtra("url").startsWith(s.baseUrl() + "payment/buypoint.aspx?token="));
		assertTrue(page.getStringExtra("url").contains("&campaignId=203&"));
		assertEquals("1000", read("api/profile/me/point"));
		assertEquals(0, get("api/redeem?format=json&type=list2").length());
	}

	@Test
	public void aRewardSentByPostAsksForTheAddressBeforeTheRedeem() throws Exception {
		MarketPlaceDetail2Activity d = detail("Bluetooth speaker");
		d.findViewById(R.id.layoutRedeem).performClick();
		// The address prompt is an AlertDialog; its positive button opens ProfileSettingActivity
		// once the looper runs, and nothing has been redeemed yet.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(d.getString(R.string.dialog_msg_address), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(d).getNextStartedActivity();
		assertEquals(ProfileSettingActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(0, get("api/redeem?format=json&type=list2").length());

		final ProfileSettingActivity profile = Robolectric.buildActivity(ProfileSettingActivity.class, started).setup().get();
		// the screen's own profile load ends first: its answer would overwrite what is typed
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return profile.findViewById(R.idProfileSetting.pbLoadingProfile).getVisibility() == View.GONE; } });
		final EditText address = (EditText) profile.findViewById(R.idProfileSetting.tvAddress);
		((EditText) profile.findViewById(R.idProfileSetting.tvFirstname)).setText("Somsak");
		((EditText) profile.findViewById(R.idProfileSetting.tvLastname)).setText("Jaidee");
		address.setText("1 Silom Road, Bangkok");
		((ToggleButton) profile.findViewById(R.idProfileSetting.toggleNotificationButton)).setChecked(false);
		profile.findViewById(R.idProfileSetting.btUpdate).performClick();
		// The update is confirmed once LibUserLogin holds the typed address locally, and then also
		// in the stub's profile.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return "1 Silom Road, Bangkok".equals(LibUserLogin.GetAddress(profile)); } });
		assertEquals("1 Silom Road, Bangkok", new JSONObject(read("api/profile/me")).getString("Address"));

		// With an address stored, redeem goes straight to the conditions dialog (tvCondition1);
		// its OK redeems, the draws dialog follows, and the balance becomes 200 with redemption
		// 202.
		d.findViewById(R.id.layoutRedeem).performClick();
		waitForDialogWith(R.id.tvCondition1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitForDialogWith(R.id.tvDraws1);
		assertEquals("200", read("api/profile/me/point"));
		assertEquals("202", get("api/redeem?format=json&type=list2").getJSONObject(0).getString("ID"));

		// push, switched off with the address, is switched on again in the profile
		final ProfileSettingActivity again = Robolectric.buildActivity(ProfileSettingActivity.class, started).setup().get();
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() {
			return ((EditText) again.findViewById(R.idProfileSetting.tvAddress)).getText().toString().equals("1 Silom Road, Bangkok"); } });
		((ToggleButton) again.findViewById(R.idProfileSetting.toggleNotificationButton)).setChecked(true);
		again.findViewById(R.idProfileSetting.btUpdate).performClick();
		// NotificationEnable in the stub's profile turns true once the update lands, so it is
		// polled.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() throws Exception {
			return new JSONObject(read("api/profile/me")).getBoolean("NotificationEnable"); } });
	}

	@Test
	public void aLikeTheBackEndRefusesLeavesTheLikeAsItWas() throws Exception {
		final MarketPlaceDetail2Activity d = detail("Movie voucher 100 THB");
		String likes = ((TextView) d.findViewById(R.id.tvToolLike)).getText().toString();
		// a token the back end no longer knows: the like is answered 401
		LibUserLogin.SetTokenBuzzeBees(d, "expired-token");
		d.doLike(null);
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return d.findViewById(R.id.pbToolLike).getVisibility() == View.GONE; } });
		assertEquals(likes, ((TextView) d.findViewById(R.id.tvToolLike)).getText().toString());
	}

	@Test
	public void aCampaignTileAfterAFreshSignInTakesAReviewAndTheLibrarysResumeOffersANewVersionThenSignsOut() throws Exception {
		ViewPagerActivity main = SignIn.fromMenu(s, "0812345678").get();
		final LinearLayout tiles = (LinearLayout) main.findViewById(com.ic.bzbs.aisprivilege.R.id.layoutDashboardItem);
		// The dashboard tiles fill asynchronously; ViewPagerActivityTest.open taps the named tile
		// and returns its intent, checked to target MarketPlaceDetail2Activity.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return tiles.getChildCount() > 0; } });
		Intent started = ViewPagerActivityTest.open(main, tiles, "Movie voucher 100 THB", MarketPlaceDetail2Activity.class);
		final ActivityController<MarketPlaceDetail2Activity> d = Robolectric.buildActivity(MarketPlaceDetail2Activity.class, started).setup();
		// the tile gives the campaign's id: the detail loads the campaign before its review button can open it
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return d.get().findViewById(R.id.layoutRedeem).getVisibility() == View.VISIBLE; } });
		d.get().doMarketPlaceReview(null);
		// The detail is paused as leaving it would pause it, so the later resume is a real return
		// to it.
		d.pause();
		final MarketReviewList2Activity a = Robolectric.buildActivity(MarketReviewList2Activity.class, shadowOf(d.get()).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listMarketReview);
		// The review list must show one review before posting; the post must make it two rows.
		MarketReviewList2ActivityTest.waitForReviews(a, list, 1);
		((EditText) a.findViewById(R.id.etTextMessage)).setText("Worth the points");
		a.findViewById(R.id.btnPost).performClick();
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return MarketReviewList2ActivityTest.rows(list) == 2; } });

		// back on the detail, the library's own resume asks the back end, which now has a new version
		s.hasNewVersion = true;
		d.resume();
		AlertDialog offer = VersionGateTest.waitForAlert();
		assertTrue(shadowOf(offer).getMessage().toString().startsWith(d.get().getString(R.string.has_new_version_message_en)));
		VersionGateTest.tap(offer.getButton(DialogInterface.BUTTON_NEGATIVE));

		// this version may no longer be used: the dialog's button signs the user out of the library
		s.allowUse = false;
		// Pausing and resuming runs the check again with allowUse false; tapping that alert's
		// negative button must leave the library token as the empty string.
		d.pause().resume();
		VersionGateTest.tap(VersionGateTest.waitForAlert().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("", LibUserLogin.GetTokenBuzzeBees(d.get()));
	}

	/**
	 * Parses the answer as a JSON array, as the redemption list is.
	 */
	private JSONArray get(String path) throws Exception {
		return new JSONArray(read(path));
	}

	/** A call to the stand-in with the signed-in user's token. */
	private String read(String path) throws Exception {
		String token = LibUserLogin.GetTokenBuzzeBees(RuntimeEnvironment.getApplication());
		// Joins the token with & when path already has a query, else with ?; for example,
		// api/redeem?format=json&type=list2 gets &token= appended.
		InputStream in = new URL(s.baseUrl() + path + (path.contains("?") ? "&" : "?") + "token=" + token).openStream();
		try {
			// The \A delimiter makes Scanner return the whole body in one next(), and finally
			// closes the stream even when reading throws.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
