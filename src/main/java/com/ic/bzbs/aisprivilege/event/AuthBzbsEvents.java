/*
 * Static dispatcher for login lifecycle events. Code registers a BzBsAuthListener with
 * addAuthListener, and each onLogin method then calls the matching callback on every registered
 * listener in registration order, passing arguments such as pageMode and NFCTasks through
 * unchanged. The listener list is one static field shared by the whole process and is not
 * synchronized.
 */
package com.ic.bzbs.aisprivilege.event;

import java.util.LinkedList;

public class AuthBzbsEvents {
	/**
	 * Duplicates are allowed, so a listener added twice receives each event twice, and remove
	 * drops only the first copy. A listener that adds or removes listeners from inside a callback
	 * breaks the for-each loop with ConcurrentModificationException.
	 */
	private static LinkedList<BzBsAuthListener> mAuthBzBsListeners = new LinkedList<BzBsAuthListener>();

	public static void addAuthListener(BzBsAuthListener listener) {
		mAuthBzBsListeners.add(listener);
	}

	public static void removeAuthListener(BzBsAuthListener listener) {
		mAuthBzBsListeners.remove(listener);
	}

	public static void clearAuthListener() {
		mAuthBzBsListeners.clear();
	}

	// ------------------------------------ Handler
	public static void onLoginBegin() {
		for (BzBsAuthListener listener : mAuthBzBsListeners) {
			listener.onAuthBegin();
		}
	}

	public static void onLoginSuccess(int pageMode, String NFCTasks) {
		for (BzBsAuthListener listener : mAuthBzBsListeners) {
			listener.onAuthSucceed(pageMode, NFCTasks);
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

	public static void onLoginSuccessStatuHasNewVersion(int pageMode, String NFCTasks) {
		for (BzBsAuthListener listener : mAuthBzBsListeners) {
			listener.onAuthHasNewVersion(pageMode, NFCTasks);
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

	// ---------------------------------------- Interface/Listener

	public interface BzBsAuthListener {

		public void onAuthBegin();

		public void onAuthEnd();

		public void onAuthSucceed(int pageMode, String NFCTasks);

		public void onAuthHasNewVersion(int pageMode, String NFCTasks);

		public void onAuthNotAllowUse();

		public void onAuthBlankVersion();

		public void onAuthFail(String message);

	}

}
