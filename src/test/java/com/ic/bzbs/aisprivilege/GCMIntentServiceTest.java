/*
 * Runs GCMIntentService under Robolectric on hand-built RECEIVE and REGISTRATION intents and
 * checks what each push leaves behind: the notifications posted, the activity a tap on each would
 * start, the unread count and list UserLogin keeps, and what the back end stores. push and
 * register run the service on the test thread, and opens waits for a given notification count and
 * reads the newest one. Pushes inside a test build on each other, so every count passed to opens
 * includes all earlier pushes of that test. setUp gets the back end from SignIn and tearDown hands
 * it back to SignIn.stop.
 */
package com.ic.bzbs.aisprivilege;

import static com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.activity.SignIn;
import com.ic.bzbs.aisprivilege.activity.CampaignDetailAISActivity;
import com.ic.bzbs.aisprivilege.activity.MessageDialogActivity;
import com.ic.bzbs.aisprivilege.activity.WebViewNotificationActivity;

import ic.buzzebeeslib.activity.CampaignDetailAdActivity;
import ic.buzzebeeslib.activity.MarketPlaceDetail2Activity;
import ic.buzzebeeslib.activity.MarketReviewOfReviewActivity;
import ic.buzzebeeslib.fragment.MarketPlaceList3Activity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Push messages, as GCM delivers them to the app's service, by their type. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	/**
	 * The number every test signs in with; the registration test also uses it as the key for the
	 * back end's deviceField lookup.
	 */
	private static final String MSISDN = "0812345678";
	private BackendStub s;
	/**
	 * Robolectric's application, from which the shadow NotificationManager and the UserLogin
	 * counters are read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	/**
	 * Extras come as alternating name/value pairs, so the count must be even:
	 * "type","badge","alert","You got a new badge" puts type=badge and alert=You got a new badge
	 * on the intent.
	 */
	private void push(String... extras) {
		// one second apart: the service numbers its notifications by the clock
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < extras.length; i += 2) {
			message.putExtra(extras[i], extras[i + 1]);
		}
		// create() then handleIntent() runs the service's handling directly, with no broadcast;
		// work it starts off the test thread can land later, which is why callers poll or sleep
		// afterwards.
		Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
	}

	private void register(String id) {
		// A registration intent as GCM sends it when it hands out an id, carrying that id as
		// registration_id.
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", id);
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
	}

	private List<Notification> shown() {
		// All notifications currently posted; opens does not rely on the order of this list.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** What the newest notification opens, once the count of them has come to n. */
	private Intent opens(final int n) throws Exception {
		// Polls until exactly n notifications exist; a push that was dropped or merged with an
		// earlier one keeps the count short, and waitFor's final assert fails the test.
		waitFor(new Callable<Boolean>() { public Boolean call() { return shown().size() == n; } });
		Notification newest = shown().get(0);
		// The largest when wins, and a tie keeps the first one found, so the one-second step in
		// push is what makes the newest unique.
		for (Notification x : shown()) {
			if (x.when > newest.when) newest = x;
		}
		// The Intent saved in the notification's PendingIntent, i.e. what a tap would start;
		// nothing is launched here.
		return shadowOf(newest.contentIntent).getSavedIntent();
	}

	@Test
	public void eachTypeOfPushOpensItsScreen() throws Exception {
		// Signed in first, because a push that arrives signed out is dropped (see the last test).
		SignIn.fromMenu(s, MSISDN);
		push("type", "badge", "alert", "You got a new badge", "object_id", "7");
		Intent badge = opens(1);
		assertEquals(MessageDialogActivity.class.getName(), badge.getComponent().getClassName());
		assertEquals(1, UserLogin.GetNotificationUnReadCount(app));
		// Showing the dialog the badge push opens marks it read: the count goes from 1 to 0.
		Robolectric.buildActivity(MessageDialogActivity.class, badge).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("You got a new badge", ((TextView) d.findViewById(R.id.tvMessage)).getText().toString());
		assertEquals(0, UserLogin.GetNotificationUnReadCount(app));

		// The url carries the literal <token>; the check at 259 expects the WebView to load it
		// with the stored token put in its place, "custom/deals?token=<token>" becoming
		// "custom/deals?token=" plus the token.
		push("type", "link", "alert", "This week's deals", "object_id", "l1", "url", s.baseUrl() + "custom/deals?token=<token>");
		Intent link = opens(2);
		assertEquals(WebViewNotificationActivity.class.getName(), link.getComponent().getClassName());
		WebViewNotificationActivity web = Robolectric.buildActivity(WebViewNotificationActivity.class, link).setup().get();
		assertEquals(s.baseUrl() + "custom/deals?token=" + UserLogin.GetTokenBuzzeBees(app),
				shadowOf((WebView) web.findViewById(R.id.webViewCustomInput)).getLastLoadedUrl());

		// The object_id is split at "|": "buzz42|c9" gives buzz42 as the BuzzKey extra.
		push("type", "comment", "alert", "New comment", "object_id", "buzz42|c9");
		Intent comment = opens(3);
		assertEquals(MarketReviewOfReviewActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("buzz42", comment.getStringExtra("BuzzKey"));

		// A category under agency 70 opens the list with its object_id as the cat extra; under the
		// sponsor's own agency it is only counted, as the last test shows.
		push("type", "cat", "alert", "New in Food", "object_id", "900328", "agency_id", "70");
		Intent cat = opens(4);
		assertEquals(MarketPlaceList3Activity.class.getName(), cat.getComponent().getClassName());
		assertEquals("900328", cat.getStringExtra("cat"));

		// With agency_id equal to AppSetting.SPONSOR_ID the campaign opens the AIS detail, its
		// object_id "101" carried as the int campaign_id 101.
		push("type", "campaign", "alert", "Free latte", "object_id", "101", "agency_id", AppSetting.SPONSOR_ID);
		Intent ais = opens(5);
		assertEquals(CampaignDetailAISActivity.class.getName(), ais.getComponent().getClassName());
		assertEquals(101, ais.getIntExtra("campaign_id", 0));

		// with no agency the campaign is asked of the back end first
		push("type", "ads", "alert", "Watch and earn", "object_id", "206");
		// 206 pushed as ads opens the ad detail, while 201 pushed as campaign opens the
		// marketplace detail, both with the id as an int.
		Intent ad = opens(6);
		assertEquals(CampaignDetailAdActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(206, ad.getIntExtra("campaign_id", 0));
		push("type", "campaign", "alert", "Movie voucher", "object_id", "201");
		Intent market = opens(7);
		assertEquals(MarketPlaceDetail2Activity.class.getName(), market.getComponent().getClassName());
		assertEquals(201, market.getIntExtra("campaign_id", 0));
		assertTrue(market.getBooleanExtra("from_noti", false));

		// a comment with no BuzzKey before "|" opens as a message
		push("type", "comment", "alert", "New comment", "object_id", "c9");
		// Eight notifications by now, one for each push in this test.
		assertEquals(MessageDialogActivity.class.getName(), opens(8).getComponent().getClassName());
	}

	@Test
	public void aRegistrationTheBackEndMissedIsSentAgain() throws Exception {
		SignIn.fromMenu(s, MSISDN);
		// no network when GCM hands the registration over
		BackendStub gone = BackendStub.start();
		gone.stop();
		AppSetting.API_URL_BUZZEBEES = gone.baseUrl();
		register("reg-1");
		// Gives the failed request time to end and runs what it posted to the main looper before
		// the URL is switched back.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// back online, GCM hands it over again
		AppSetting.API_URL_BUZZEBEES = s.baseUrl();
		register("reg-1");
		// The back end must end up holding reg-1 as MSISDN's device_token; polled, since the send
		// runs off the test thread.
		waitFor(new Callable<Boolean>() { public Boolean call() { return s.deviceField(MSISDN, "device_token").equals("reg-1"); } });
	}

	@Test
	public void pushesThatAreDroppedRepeatedOrOnlyCounted() throws Exception {
		// signed out: dropped
		push("type", "message", "alert", "Hello", "object_id", "m1");
		// Nothing is counted or listed while signed out; the list reads as an empty string then.
		assertEquals(0, UserLogin.GetNotificationUnReadCount(app));
		assertEquals("", UserLogin.GetNotificationList(app));

		SignIn.fromMenu(s, MSISDN);
		// The same message pushed twice with object_id m1 yields one notification and a count of
		// 1.
		push("type", "message", "alert", "Hello", "object_id", "m1");
		push("type", "message", "alert", "Hello", "object_id", "m1");
		assertEquals(MessageDialogActivity.class.getName(), opens(1).getComponent().getClassName());
		assertEquals(1, UserLogin.GetNotificationUnReadCount(app));

		// a category of the sponsor's own is counted, with nothing to open
		push("type", "cat", "alert", "New in Exclusive", "object_id", "29", "agency_id", AppSetting.SPONSOR_ID);
		// The count rises to 2, yet shown() stays at one notification, as the check at 331
		// confirms.
		assertEquals(2, UserLogin.GetNotificationUnReadCount(app));
		// a campaign the back end doesn't know is neither counted nor shown
		push("type", "campaign", "alert", "Gone", "object_id", "999");
		// The campaign lookup runs off the main thread: the clock moves, a real sleep lets the
		// answer arrive, then idle runs what it posted, before asserting that nothing changed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, UserLogin.GetNotificationUnReadCount(app));
		assertEquals(1, shown().size());
	}
}
