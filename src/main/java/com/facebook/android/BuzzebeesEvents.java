/*
 * Works as a static event bus for two kinds of outcome: authentication, and connected API calls
 * split by HTTP-style verb. Each kind has its own listener list, so a listener registered for GET
 * results never hears about POST or DELETE results. A caller adds a listener to the list it cares
 * about, and the matching static success or fail method then calls it back in insertion order.
 * There is no clear method, so listeners stay registered until each one is removed.
 */
package com.facebook.android;

import java.util.LinkedList;

public class BuzzebeesEvents {
	public interface BzBsAuthListener {
		public void onBzBsAuthSucceed();
		public void onBzBsAuthFail(String message);
	}
	public interface BzBsConnectedAPIListener {
		public void onBzBsConnectedAPISucceed();
		public void onBzBsConnectedAPIFail(String message);
	}
	
	/**
	 * This nested BzBsAuthListener is a different type from AuthBzbsEvents.BzBsAuthListener even
	 * though the names match. Code must import the right one to register here.
	 */
	private static LinkedList<BzBsAuthListener> mBuzzebeesAuthListeners = new LinkedList<BzBsAuthListener>();
	
	/**
	 * The three lists share one listener type, so a single object can be added to several lists.
	 * It then receives onBzBsConnectedAPISucceed from each verb and cannot tell which verb fired.
	 */
	private static LinkedList<BzBsConnectedAPIListener> mBuzzebeesConnectedGetAPIListeners = new LinkedList<BzBsConnectedAPIListener>();
	private static LinkedList<BzBsConnectedAPIListener> mBuzzebeesConnectedPostAPIListeners = new LinkedList<BzBsConnectedAPIListener>();
	private static LinkedList<BzBsConnectedAPIListener> mBuzzebeesConnectedDeleteAPIListeners = new LinkedList<BzBsConnectedAPIListener>();
	
	public static void addAuthListener(BzBsAuthListener listener) {
		mBuzzebeesAuthListeners.add(listener);
	}
	public static void removeAuthListener(BzBsAuthListener listener) {
		// Removes one matching entry, compared by equals. A listener that was never added is
		// ignored.
		mBuzzebeesAuthListeners.remove(listener);
	}
	public static void addConnectedGetAPIListener(BzBsConnectedAPIListener listener) {
		mBuzzebeesConnectedGetAPIListeners.add(listener);
	}
	public static void removeConnectedGetAPIListener(BzBsConnectedAPIListener listener) {
		mBuzzebeesConnectedGetAPIListeners.remove(listener);
	}
	public static void addConnectedPostAPIListener(BzBsConnectedAPIListener listener) {
		mBuzzebeesConnectedPostAPIListeners.add(listener);
	}
	public static void removeConnectedPostAPIListener(BzBsConnectedAPIListener listener) {
		mBuzzebeesConnectedPostAPIListeners.remove(listener);
	}
	public static void addConnectedDeleteAPIListener(BzBsConnectedAPIListener listener) {
		mBuzzebeesConnectedDeleteAPIListeners.add(listener);
	}
	public static void removeConnectedDeleteAPIListener(BzBsConnectedAPIListener listener) {
		mBuzzebeesConnectedDeleteAPIListeners.remove(listener);
	}
	
	/**
	 * Calls back with no arguments, so listeners learn only that authentication succeeded, not who
	 * signed in.
	 */
	public static void onBzBsAuthSuccess() {
		for (BzBsAuthListener listener : mBuzzebeesAuthListeners) {
			listener.onBzBsAuthSucceed();
		}
	}
	public static void onBzBsAuthFail(String message) {
		for (BzBsAuthListener listener : mBuzzebeesAuthListeners) {
			listener.onBzBsAuthFail(message);
		}
	}
	/**
	 * Delivers to GET listeners only. POST and DELETE outcomes go through their own methods below.
	 */
	public static void onBzBsConnectedGetAPISuccess() {
		for (BzBsConnectedAPIListener listener : mBuzzebeesConnectedGetAPIListeners) {
			listener.onBzBsConnectedAPISucceed();
		}
	}
	public static void onBzBsConnectedGetAPIFail(String message) {
		for (BzBsConnectedAPIListener listener : mBuzzebeesConnectedGetAPIListeners) {
			listener.onBzBsConnectedAPIFail(message);
		}
	}
	public static void onBzBsConnectedPostAPISuccess() {
		for (BzBsConnectedAPIListener listener : mBuzzebeesConnectedPostAPIListeners) {
			listener.onBzBsConnectedAPISucceed();
		}
	}
	public static void onBzBsConnectedPostAPIFail(String message) {
		for (BzBsConnectedAPIListener listener : mBuzzebeesConnectedPostAPIListeners) {
			listener.onBzBsConnectedAPIFail(message);
		}
	}
	public static void onBzBsConnectedDeleteAPISuccess() {
		for (BzBsConnectedAPIListener listener : mBuzzebeesConnectedDeleteAPIListeners) {
			listener.onBzBsConnectedAPISucceed();
		}
	}
	/**
	 * The message string is passed through unchanged, null included, to every DELETE listener.
	 */
	public static void onBzBsConnectedDeleteAPIFail(String message) {
		for (BzBsConnectedAPIListener listener : mBuzzebeesConnectedDeleteAPIListeners) {
			listener.onBzBsConnectedAPIFail(message);
		}
	}
}
