package com.draronix.android.Marcher.Logger;

import android.util.Log;

/**
 * Function - Writes the application's messages to the Android log
 */
public class Logger {

	/**
	 * @param tag - tag of the message
	 * @param message - the message, which may be null
	 * @param level - a {@link Log} priority; lower values are logged as verbose
	 */
	public static void printMessage(String tag, String message, int level) {
		// Priorities below VERBOSE are raised to it, and a null message is logged as "null", since
		// Log.println rejects null.
		Log.println(Math.max(level, Log.VERBOSE), tag, String.valueOf(message));
	}
}
