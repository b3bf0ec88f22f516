/*
 * Stand-in for GAServiceManager of the Google Analytics v2 Android SDK
 * (com.google.analytics.tracking.android), which no registry serves. The stand-in's Tracker
 * writes each hit to the log at once, so no hits wait for a dispatch.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static GAServiceManager sInstance;

	private GAServiceManager() {
	}

	public static synchronized GAServiceManager getInstance() {
		if (sInstance == null) sInstance = new GAServiceManager();
		return sInstance;
	}

	public void setDispatchPeriod(int dispatchPeriodInSeconds) {
		// Nothing is queued, so there is no period to keep.
	}
}
