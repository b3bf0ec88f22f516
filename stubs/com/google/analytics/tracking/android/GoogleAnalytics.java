/*
 * Stand-in for GoogleAnalytics of the Google Analytics v2 Android SDK
 * (com.google.analytics.tracking.android), which no registry serves. Nothing goes over the
 * network: it hands out one Tracker per tracking id, and each Tracker writes its hits to the log.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;
	private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) sInstance = new GoogleAnalytics();
		return sInstance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = mTrackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			mTrackers.put(trackingId, tracker);
		}
		return tracker;
	}
}
