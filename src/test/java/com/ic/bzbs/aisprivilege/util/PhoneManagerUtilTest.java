/*
 * Checks PhoneManagerUtil.IsSimAIS against operator codes set on Robolectric's TelephonyManager
 * shadow, first for a single SIM and then for two active subscriptions. With two SIMs, each
 * subscription id is mapped to its own TelephonyManager. The assertions show the check passing
 * when either slot carries an accepted code and failing when neither does, including when one slot
 * reports a null operator.
 */
package com.ic.bzbs.aisprivilege.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** The SIM check in front of AIS-only privileges, through TelephonyInfo. */
@RunWith(RobolectricTestRunner.class)
public class PhoneManagerUtilTest {

	@Test
	public void onlyAnAisOperatorInEitherSlotPassesTheSimCheck() {
		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("52003");
		assertTrue(PhoneManagerUtil.IsSimAIS(context));
		shadowOf(tm).setSimOperator("52099");
		assertFalse(PhoneManagerUtil.IsSimAIS(context));

		// two SIMs: each slot is read on its own subscription
		SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
		// Subscriptions 11 and 12 sit in slots 0 and 1; the same ids key the per-subscription
		// managers mapped below.
		shadowOf(sm).setActiveSubscriptionInfos(sim(11, 0), sim(12, 1));
		TelephonyManager slot1 = Shadow.newInstanceOf(TelephonyManager.class);
		TelephonyManager slot2 = Shadow.newInstanceOf(TelephonyManager.class);
		shadowOf(tm).setTelephonyManagerForSubscriptionId(11, slot1);
		shadowOf(tm).setTelephonyManagerForSubscriptionId(12, slot2);
		shadowOf(slot1).setSimOperator("52099");
		shadowOf(slot2).setSimOperator("52023");
		// Slot one's 52099 fails alone, but slot two's 52023 is enough to pass; replacing it with
		// 52005 leaves no slot passing.
		assertTrue(PhoneManagerUtil.IsSimAIS(context));
		shadowOf(slot2).setSimOperator("52005");
		assertFalse(PhoneManagerUtil.IsSimAIS(context));
		// slot one with no operator: slot two still counts
		shadowOf(slot1).setSimOperator(null);
		shadowOf(slot2).setSimOperator("52001");
		assertTrue(PhoneManagerUtil.IsSimAIS(context));
	}

	/**
	 * Builds a SubscriptionInfo carrying only the given id and SIM slot index, through
	 * Robolectric's builder.
	 */
	private static SubscriptionInfo sim(int id, int slot) {
		return SubscriptionInfoBuilder.newBuilder().setId(id).setSimSlotIndex(slot).buildSubscriptionInfo();
	}
}
