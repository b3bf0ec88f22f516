/*
 * Stand-in for Tracker of the Google Analytics v2 Android SDK
 * (com.google.analytics.tracking.android), which no registry serves. Each hit (screen view, event,
 * timing, exception) is written to the log under the tag "GAV2" with its tracking id; nothing is
 * sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	private static final String TAG = "GAV2";
	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void sendView(String appScreen) {
		send("view", appScreen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		send("event", category + "|" + action + "|" + label + "|" + value);
	}

	public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
		send("timing", category + "|" + intervalInMilliseconds + "ms|" + name + "|" + label);
	}

	public void sendException(String description, boolean fatal) {
		send("exception", description + (fatal ? "|fatal" : ""));
	}

	private void send(String type, String hit) {
		Log.v(TAG, mTrackingId + " " + type + ": " + hit);
	}
}
