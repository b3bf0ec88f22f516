/*
 * Stand-in for GCMBaseIntentService of the GCM client library (com.google.android.gcm), which no
 * registry serves. An IntentService: a registration result from the stand-in GCMRegistrar
 * (action ACTION_REGISTRATION) reaches onRegistered, onUnregistered or onError; any other Intent
 * delivered to the service is a push message, and reaches onMessage with its extras.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) return;
		Context context = getApplicationContext();
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			if (intent.hasExtra(EXTRA_ERROR)) {
				onError(context, intent.getStringExtra(EXTRA_ERROR));
			} else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
				onUnregistered(context, intent.getStringExtra(EXTRA_UNREGISTERED));
			} else {
				onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
			}
		} else {
			onMessage(context, intent);
		}
	}
}
