/*
 * Opens CampaignDetailAISActivity on campaigns 101, 102 and 105 and follows each redeem path to
 * its end: the sign-in when needed, the serial dialog, the scratch card and the booking web form.
 * Activities the detail starts are not run by Robolectric; each test builds them from the started
 * intent and hands their result back with receiveResult. campaign reads a campaign's JSON straight
 * from the server, so its RedeemCount confirms the server's side of each redeem.
 */
package com.ic.bzbs.aisprivilege.activity;

import static com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;

import ic.buzzebeeslib.activity.WebViewCustomInputActivity;
import ic.buzzebeeslib.bean.Campaign;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The AIS campaign detail and its redeem, scratch card and booking form, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CampaignDetailAISActivityTest {
	private static final String MSISDN = "0812345678";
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

	/** The detail as a dashboard tile opens it, once the campaign has loaded. */
	private ActivityController<CampaignDetailAISActivity> open(int id) throws Exception {
		// Only the id is passed here; the scratch test passes a whole Campaign, as a list row
		// does.
		return open(new Intent(ctx, CampaignDetailAISActivity.class).putExtra("campaign_id", id));
	}

	private ActivityController<CampaignDetailAISActivity> open(Intent intent) throws Exception {
		final ActivityController<CampaignDetailAISActivity> c = Robolectric.buildActivity(CampaignDetailAISActivity.class, intent).setup();
		// The loading spinner going GONE marks that the campaign request has come back.
		waitFor(new Callable<Boolean>() { public Boolean call() { return c.get().findViewById(R.id.pbLoadingCampaign).getVisibility() == View.GONE; } });
		return c;
	}

	/** Taps redeem on the detail and confirms in the redeem dialog. */
	private static void redeem(CampaignDetailAISActivity a) {
		a.findViewById(R.id.layoutRedeem).performClick();
		// The same id again, but looked up in the redeem dialog's view tree rather than the
		// detail's.
		ShadowDialog.getLatestDialog().findViewById(R.id.layoutRedeem).performClick();
	}

	/** Waits for the dialog that has the given view and returns it. */
	private static Dialog dialogWith(final int id) throws Exception {
		// The latest dialog can change as requests return, so this polls for one that holds the
		// view.
		waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog().findViewById(id) != null; } });
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private JSONObject campaign(int id) throws Exception {
		String url = s.baseUrl() + "api/campaign/" + id + "?token=" + UserLogin.GetTokenBuzzeBees(ctx);
		// The \A delimiter makes next() return the whole body as one token.
		return new JSONObject(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next());
	}

	@Test
	public void aSignedOutUserRedeemsAfterTheSignInAndSeesTheSerial() throws Exception {
		ActivityController<CampaignDetailAISActivity> c = open(101);
		CampaignDetailAISActivity a = c.get();
		assertEquals("Free latte at Sky Cafe", ((TextView) a.findViewById(R.id.tvCampaignName)).getText().toString());
		redeem(a);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(AuthLoginActivity.class.getName(), login.getComponent().getClassName());
		// The test pins pageMode 1 as the value the detail sends to the sign-in for a redeem.
		assertEquals(1, login.getIntExtra("pageMode", 0));

		// back from the sign-in, the redeem goes on by itself
		SignIn.through(login, s, MSISDN, c);
		Dialog serial = dialogWith(R.id.tvSerialNumber);
		// The serial dialog shows an AISLT serial and the campaign name, and the server counts one
		// redeem.
		assertTrue(text(serial, R.id.tvSerialNumber).startsWith("AISLT"));
		assertEquals("Free latte at Sky Cafe", text(serial, R.id.tvCampaignName));
		assertEquals(1, campaign(101).getInt("RedeemCount"));
	}

	@Test
	public void aNumberThatMayNotRedeemIsSentToTheSignInInstead() throws Exception {
		// Signed in with a number other than MSISDN, for which a redeem starts the sign-in again.
		SignIn.fromMenu(s, "0899000003");
		ActivityController<CampaignDetailAISActivity> c = open(101);
		redeem(c.get());
		assertEquals(AuthLoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aScratchCodeIsScratchedBeforeItsSerialShows() throws Exception {
		SignIn.fromMenu(s, MSISDN);
		// as a list row opens it
		ActivityController<CampaignDetailAISActivity> c = open(new Intent(ctx, CampaignDetailAISActivity.class).putExtra("campaign", new Campaign(campaign(102))));
		redeem(c.get());
		// The scratch card starts only when the redeem request has returned.
		waitFor(new Callable<Boolean>() { public Boolean call() { return shadowOf(c.get()).peekNextStartedActivity() != null; } });
		Intent card = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MarketPlaceDetailScratchActivity.class.getName(), card.getComponent().getClassName());
		// The code to reveal rides in privilegeMessage and begins with 15ZZCT.
		String code = card.getStringExtra("privilegeMessage");
		assertTrue(code.startsWith("15ZZCT"));

		ActivityController<MarketPlaceDetailScratchActivity> sc = Robolectric.buildActivity(MarketPlaceDetailScratchActivity.class, card).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		View coat = sc.get().findViewById(R.id.scratch_view);
		assertEquals(View.VISIBLE, coat.getVisibility());
		// Strokes from the left edge to the right edge, top to bottom in steps of height/8: a 400
		// px high coat gets strokes at y = 0, 50, … 400, nine in all.
		for (int y = 0; y <= coat.getHeight(); y += coat.getHeight() / 8) {
			coat.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, y, 0));
			coat.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, coat.getWidth(), y, 0));
		}
		// 11 s of clock after the scratching, by which the card has finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(sc.get().isFinishing());

		// Hands the card's result to the detail as if it had returned; the serial shown must equal
		// the code the card carried.
		shadowOf(c.get()).receiveResult(card, Activity.RESULT_OK, shadowOf(sc.get()).getResultIntent());
		assertEquals(code, text(dialogWith(R.id.tvSerialNumber), R.id.tvSerialNumber));
	}

	@Test
	public void aSeatIsBookedOnTheCampaignsFormThenRedeemedWithTheAnswer() throws Exception {
		SignIn.fromMenu(s, MSISDN);
		ActivityController<CampaignDetailAISActivity> c = open(105);
		// Campaign 105 hides the plain redeem and offers the book-seat button instead.
		assertEquals(View.GONE, c.get().findViewById(R.id.layoutRedeem).getVisibility());
		assertEquals("Choose a seat", ((TextView) c.get().findViewById(R.id.tvBookSeat)).getText().toString());
		c.get().findViewById(R.id.layoutRedeemBookSeat).performClick();
		Intent form = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(WebViewCustomInputActivity.class.getName(), form.getComponent().getClassName());
		// The form URL carries campaign_id=105 and return_url=bzbs_return_url.
		assertTrue(form.getStringExtra("url").startsWith(s.baseUrl() + "custom/input?campaign_id=105&return_url=bzbs_return_url"));

		// the form's submit goes to its return_url with the answer
		ActivityController<WebViewCustomInputActivity> w = Robolectric.buildActivity(WebViewCustomInputActivity.class, form).setup();
		WebView web = (WebView) w.get().findViewById(ic.buzzebeeslib.R.id.webViewCustomInput);
		// Calls the WebViewClient directly with a URL ending in the return path, as a submit would
		// load; that finishes the form activity with the answer.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, s.baseUrl() + "custom/bzbs_return_url?seat=B1");
		assertTrue(w.get().isFinishing());
		shadowOf(c.get()).receiveResult(form, Activity.RESULT_OK, shadowOf(w.get()).getResultIntent());
		// The booking serial begins with AISBK, and the server counts one redeem.
		assertTrue(text(dialogWith(R.id.tvSerialNumber), R.id.tvSerialNumber).startsWith("AISBK"));
		assertEquals(1, campaign(105).getInt("RedeemCount"));
	}

	@Test
	public void onlyAnAisSimRedeemsAndTheBackEndsRefusalIsShown() throws Exception {
		SignIn.fromMenu(s, MSISDN);
		ActivityController<CampaignDetailAISActivity> c = open(101);
		TelephonyManager phone = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// With operator 52099 the redeem stops at a toast, starts no activity and leaves the count
		// at 0.
		shadowOf(phone).setSimOperator("52099");
		redeem(c.get());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ctx.getString(R.string.dialog_serial_label_only_ais), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		assertEquals(0, campaign(101).getInt("RedeemCount"));

		// Back on 52001 the first redeem goes through to its serial.
		shadowOf(phone).setSimOperator("52001");
		redeem(c.get());
		dialogWith(R.id.tvSerialNumber);
		// one a person: the back end refuses the second, and its reason shows
		redeem(c.get());
		// The refusal shows in the library's message dialog with the back end's text, and the
		// count stays 1.
		Dialog refused = dialogWith(ic.buzzebeeslib.R.id.tvMessage);
		assertEquals("You have already redeemed this campaign the most times allowed.", text(refused, ic.buzzebeeslib.R.id.tvMessage));
		assertEquals(1, campaign(101).getInt("RedeemCount"));
		// opened again, the detail shows why instead of the redeem button
		CampaignDetailAISActivity again = open(101).get();
		assertEquals(View.GONE, again.findViewById(R.id.layoutRedeem).getVisibility());
		assertEquals("You have already redeemed this campaign the most times allowed.",
				((TextView) again.findViewById(R.id.tvRedeemConditionAlert)).getText().toString());
	}
}
