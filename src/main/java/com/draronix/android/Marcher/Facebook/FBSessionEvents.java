/*
 * Holds process-wide listener lists for Facebook sign-in and sign-out, shared by every caller
 * through static methods. Callers register and unregister listeners, and the two logout methods
 * call each registered listener in the order it was added. A listener added twice is called twice,
 * and remove() takes away only its first entry.
 */
package com.draronix.android.Marcher.Facebook;

import java.util.LinkedList;

/**
 * Function - Keeps the listeners of the Facebook session's sign-in and
 * sign-out
 */
public class FBSessionEvents {

	/**
	 * Static, so registrations outlive any one screen and stay until removed.
	 */
	private static final LinkedList<AuthListener> authListeners = new LinkedList<AuthListener>();
	private static final LinkedList<LogoutListener> logoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		authListeners.remove(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	public static void onLogoutBegin() {
		// The LinkedList iterator fails fast, so a listener must not add or remove a logout
		// listener from inside this callback.
		for (LogoutListener listener : logoutListeners) {
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : logoutListeners) {
			listener.onLogoutFinish();
		}
	}

	public interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
