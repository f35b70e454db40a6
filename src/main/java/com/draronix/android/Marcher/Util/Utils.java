package com.draronix.android.Marcher.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Function - Text and stream helpers
 */
public class Utils {

	/**
	 * Function - Shortens a text longer than maxLength to its first maxLength
	 * characters followed by a more indicator
	 */
	public static String getTextWithMoreIndicator(int maxLength, String text) {
		// A null text comes back null, and one of exactly maxLength stays whole; maxLength 5 turns
		// "abcdefgh" into "abcde...".
		if (text != null && text.length() > maxLength) {
			return text.substring(0, maxLength) + "...";
		}
		return text;
	}

	/**
	 * Function - Copies the whole input stream to the output stream
	 */
	public static void CopyStream(InputStream is, OutputStream os)
			throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		// Neither stream is flushed or closed here; the caller owns both.
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}
	}
}
