/*
 * Fans out sign-in progress and results to registered listeners through a single static list
 * shared across the process. A caller registers a BzBsAuthListener, and each static on* method
 * then loops over the list in insertion order and calls the matching callback on every listener.
 * Listeners stay registered until removed or cleared.
 */
package com.facebook.android;

import java.util.LinkedList;

public class AuthBzbsEvents {
	public interface BzBsAuthListener {
		public void onAuthBegin();

		public void onAuthEnd();

		public void onAuthSucceed(int pageMode, String gsn);

		public void onAuthHasNewVersion(int pageMode, String gsn);

		public void onAuthBlankVersion();

		public void onAuthNotAllowUse();

		public void onAuthFail(String error);

	}

	/**
	 * Duplicates are allowed, so a listener added twice is called twice per event. Change the list
	 * only outside a dispatch, because the for-each iterator throws
	 * ConcurrentModificationException if the list is modified mid-loop.
	 */
	private static LinkedList<BzBsAuthListener> mAuthBzBsListeners = new LinkedList<BzBsAuthListener>();

	public static void addAuthListener(BzBsAuthListener listener) {
		mAuthBzBsListeners.add(listener);
	}

	public static void removeAuthListener(BzBsAuthListener listener) {
		// Removes only the first matching entry, found by equals, so a twice-added listener still
		// receives events once after one removal.
		mAuthBzBsListeners.remove(listener);
	}

	public static void clearAuthListener() {
		mAuthBzBsListeners.clear();
	}

	public static void onLoginBegin() {
		for (BzBsAuthListener listener : mAuthBzBsListeners) {
			listener.onAuthBegin();
		}
	}

	public static void onLoginSuccess(int pageMode, String gsn) {
		for (BzBsAuthListener listener : mAuthBzBsListeners) {
			listener.onAuthSucceed(pageMode, gsn);
		}
	}

	public static void onLoginSuccessStatusBlankVersion() {
		for (BzBsAuthListener listener : mAuthBzBsListeners) {
			listener.onAuthBlankVersion();
		}
	}

	public static void onLoginSuccessStatusNotAllowUse() {
		for (BzBsAuthListener listener : mAuthBzBsListeners) {
			listener.onAuthNotAllowUse();
		}
	}

	/**
	 * Passes the same pageMode and gsn values that the success path carries, but routes them to
	 * onAuthHasNewVersion instead.
	 */
	public static void onLoginSuccessStatuHasNewVersion(int pageMode, String gsn) {
		for (BzBsAuthListener listener : mAuthBzBsListeners) {
			listener.onAuthHasNewVersion(pageMode, gsn);
		}
	}

	public static void onLoginError(String error) {
		for (BzBsAuthListener listener : mAuthBzBsListeners) {
			listener.onAuthFail(error);
		}
	}

	public static void onLoginEnd() {
		for (BzBsAuthListener listener : mAuthBzBsListeners) {
			listener.onAuthEnd();
		}
	}
}
