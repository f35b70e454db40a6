package com.draronix.android.Marcher.Facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.android.Facebook;
import com.draronix.android.Marcher.Logger.Logger;

/**
 * Utility class for saving and restoring a Facebook Session to an application's
 * SharedPreferences.
 */
public class FBSessionStore {
	protected final static String TAG = "Facebook Session";

	/**
	 * Saves a Facebook Session in the application's SharedPreferences.
	 * 
	 * @param session
	 *            the Facebook Session
	 * @param context
	 *            the application context
	 * @return true if the session was written
	 */
	public static boolean save(Facebook session, Context context) {
		Logger.printMessage(TAG, "Save",
				Log.DEBUG);
		// commit() writes synchronously and returns false if the write fails.
		SharedPreferences.Editor editor = context.getSharedPreferences(FBAuthConstants.FB_KEY,
				Context.MODE_PRIVATE).edit();
		editor.putString(FBAuthConstants.FB_ACCESS_TOKEN,
				session.getAccessToken());
		editor.putLong(FBAuthConstants.FB_ACCESS_EXPIRES,
				session.getAccessExpires());
		return editor.commit();
	}

	/**
	 * Restores a saved Facebook Session from the application's SharedPreferences.
	 * 
	 * @param session
	 *            the Facebook Session
	 * @param context
	 *            the application context
	 * @return true if the session was restored
	 */
	public static boolean restore(Facebook session, Context context) {
		Logger.printMessage(TAG, "Restore",
				Log.DEBUG);
		SharedPreferences savedSession = context.getSharedPreferences(
				FBAuthConstants.FB_KEY, Context.MODE_PRIVATE);
		// Missing entries give a null token and expiry 0; with a null token isSessionValid is
		// false, so restore reports failure.
		session.setAccessToken(savedSession.getString(
				FBAuthConstants.FB_ACCESS_TOKEN, null));
		session.setAccessExpires(savedSession.getLong(
				FBAuthConstants.FB_ACCESS_EXPIRES, 0));
		return session.isSessionValid();
	}

	/**
	 * Clears a Facebook Session from the application's SharedPreferences.
	 * 
	 * @param context
	 *            the application context
	 */
	public static void clear(Context context) {
		Logger.printMessage(TAG, "Clear",
				Log.DEBUG);
		SharedPreferences.Editor editor = context.getSharedPreferences(FBAuthConstants.FB_KEY,
				Context.MODE_PRIVATE).edit();
		// Removes every entry in the FB_KEY file, both token and expiry.
		editor.clear();
		editor.commit();
	}
}
