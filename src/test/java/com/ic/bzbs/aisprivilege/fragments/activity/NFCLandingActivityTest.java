/*
 * Checks what the NFC landing screen does with a tag's message, signed out and signed in. tag
 * builds the ACTION_NDEF_DISCOVERED intent with a single text/plain record carrying the payload,
 * and next waits for the activity a controller's screen starts and takes it off the queue. A token
 * payload with no user signed in goes first to AuthLoginActivity, completed through
 * SignIn.through, and then to the detail of the token's campaign with its NFCTag. A JSON payload
 * with RW set opens the detail, and redeeming there starts BeamCampaign with a write-back string.
 */
package com.ic.bzbs.aisprivilege.fragments.activity;

import static com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.TextView;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.AuthLoginActivity;
import com.ic.bzbs.aisprivilege.activity.BeamCampaign;
import com.ic.bzbs.aisprivilege.activity.CampaignDetailAISActivity;
import com.ic.bzbs.aisprivilege.activity.SignIn;

import ic.buzzebeeslib.bean.NFCTag;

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

/** A tapped NFC tag, read by the landing screen, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NFCLandingActivityTest {
	private BackendStub s;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
		ctx = RuntimeEnvironment.getApplication();
		UserLogin.SetTypeLoginMode(ctx, "2"); // as the splash's "skip login" leaves it
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	private static Intent tag(String payload) {
		Intent i = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain");
		// The record's MIME type matches the intent's type, so the manifest's filter resolves this
		// intent to the landing screen; getBytes uses the default charset, the same as ASCII for
		// these payloads.
		i.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(NdefRecord.createMime("text/plain", payload.getBytes()))});
		return i;
	}

	private Intent next(final ActivityController<?> a) throws Exception {
		// peek leaves the intent queued so it can be polled; get then removes it, so successive
		// calls return successive activities.
		waitFor(new Callable<Boolean>() { public Boolean call() { return shadowOf(a.get()).peekNextStartedActivity() != null; } });
		return shadowOf(a.get()).getNextStartedActivity();
	}

	@Test
	public void aTagTokenSignsInThenOpensTheCampaignOfItsPlan() throws Exception {
		// the system hands a tag's text/plain message to this screen (manifest)
		assertEquals(NFCLandingActivity.class.getName(), ctx.getPackageManager().resolveActivity(tag("AISNFC-103"), 0).activityInfo.name);
		// setup runs the activity through create, start and resume, so it reads the tag from its
		// intent at once.
		ActivityController<NFCLandingActivity> nfc = Robolectric.buildActivity(NFCLandingActivity.class, tag("AISNFC-103")).setup();
		Intent started = next(nfc);
		assertEquals(AuthLoginActivity.class.getName(), started.getComponent().getClassName());
		// SignIn.through completes the sign-in the landing screen asked for, on the same landing
		// controller.
		SignIn.through(started, s, "0812345678", nfc);

		// the sign-in hands the tag's token back; the back end knows it: plan "campaign" 103
		Intent detail = next(nfc);
		assertEquals(CampaignDetailAISActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(103, detail.getIntExtra("campaign_id", 0));
		// The NFCTag travels as a serializable extra, and its location id is the one the server
		// gave for this token.
		NFCTag t = (NFCTag) detail.getSerializableExtra("nfc_tag");
		assertEquals("nfc", t.MediaType);
		assertEquals("504", t.objNFCResult.location_id);
	}

	@Test
	public void aWriteBackTagRedeemsAndHandsTheBackEndsWriteBackToBeam() throws Exception {
		// Here the user is signed in first, so the landing screen goes straight to the campaign
		// detail without the sign-in.
		SignIn.fromMenu(s, "0812345678");
		ActivityController<NFCLandingActivity> nfc = Robolectric.buildActivity(NFCLandingActivity.class,
				tag("[{\"AN\":\"ReDeem\",\"RC\":103,\"RW\":true}]")).setup();
		Intent detail = next(nfc);
		assertEquals(103, detail.getIntExtra("campaign_id", 0));

		final ActivityController<CampaignDetailAISActivity> cd = Robolectric.buildActivity(CampaignDetailAISActivity.class, detail).setup();
		waitFor(new Callable<Boolean>() { public Boolean call() {
			return ((TextView) cd.get().findViewById(R.id.tvCampaignName)).getText().toString().equals("Movie tickets 2 for 1"); } });
		cd.get().findViewById(R.id.layoutRedeem).performClick();
		// The redeem button inside the latest dialog confirms the redemption.
		ShadowDialog.getLatestDialog().findViewById(R.id.layoutRedeem).performClick();
		Intent beam = next(cd);
		assertEquals(BeamCampaign.class.getName(), beam.getComponent().getClassName());
		// Only the "RW:103:" prefix is compared; what follows comes from the server and is not
		// checked.
		assertEquals("RW:103:", beam.getStringExtra("NFCWriteBack").substring(0, 7));
		// the Beam screen waits for the other phone
		assertEquals(View.VISIBLE, Robolectric.buildActivity(BeamCampaign.class, beam).setup().get().findViewById(R.id.layoutWait).getVisibility());
	}
}
