package com.draronix.android.Marcher.Util;

/**
 * Function - Hashes the score and reward tokens with bcrypt, handing on to
 * jBCrypt
 */
public class BCrypt {

	/**
	 * With the same salt, the same input always gives the same hash.
	 */
	public static String hashpw(String password, String salt) {
		return org.mindrot.jbcrypt.BCrypt.hashpw(password, salt);
	}
}
