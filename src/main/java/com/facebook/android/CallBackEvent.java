/*
 * Broadcasts three callback events to every registered CallBackListener through one static list.
 * Callers register, and the static method for each event then calls the matching interface method
 * on each listener in insertion order.
 */
package com.facebook.android;

import com.ic.bzbs.aisprivilege.bean.CampaignView;

import java.util.LinkedList;

public class CallBackEvent {
	public interface CallBackListener {
		public void onCallBackBegin();
		public void onCallBackMarketPlaceSucceed(CampaignView mCampaigneView);
		public void onCallBackChangeLangSucceed();
	}

	/**
	 * Shared process-wide and holds strong references, so a listener stays reachable until it is
	 * removed or the list is cleared.
	 */
	private static LinkedList<CallBackListener> mCallBackListeners = new LinkedList<CallBackListener>();

	public static void addCallBackListener(CallBackListener listener) {
		mCallBackListeners.add(listener);
	}

	public static void removeCallBackListener(CallBackListener listener) {
		mCallBackListeners.remove(listener);
	}

	public static void clearCallBackListener() {
		mCallBackListeners.clear();
	}

	public static void onCallBackBegin() {
		for (CallBackListener listener : mCallBackListeners) {
			listener.onCallBackBegin();
		}
	}

	/**
	 * The same CampaignView instance is handed to every listener, so a change one listener makes
	 * to it is seen by those called after it.
	 */
	public static void onCallBackMarketPlaceSucceed(CampaignView campaignView) {
		for (CallBackListener listener : mCallBackListeners) {
			listener.onCallBackMarketPlaceSucceed(campaignView);
		}
	}
	public static void onCallBackChangeLangSucceed() {
		for (CallBackListener listener : mCallBackListeners) {
			listener.onCallBackChangeLangSucceed();
		}
	}
}
