/*
 * Stand-in for GCMRegistrar of the GCM client library (com.google.android.gcm), which no registry
 * serves. There is no GCM server: register makes the registration id on the device (the sender id
 * and a random UUID), keeps it in SharedPreferences, where getRegistrationId finds it, and hands it
 * to the app's <package>.GCMIntentService, whose onRegistered receives it; unregister forgets the
 * id and the service's onUnregistered receives it. A message reaches the service's onMessage when
 * an Intent with its extras is delivered to the service (see GCMBaseIntentService).
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		// The stand-in needs nothing from the device, so every device passes.
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = serviceIntent(context);
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
			intent.putExtra(GCMBaseIntentService.EXTRA_ERROR, "INVALID_SENDER");
		} else {
			String regId = senderIds[0] + ":" + UUID.randomUUID().toString();
			getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
			intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		}
		context.startService(intent);
	}

	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
		Intent intent = serviceIntent(context);
		intent.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, regId);
		context.startService(intent);
	}

	private static Intent serviceIntent(Context context) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		return intent;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
