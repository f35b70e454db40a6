package com.draronix.android.Marcher.Request;

/**
 * Function - Represents result of request parsing
 */
public interface ResultType {

	/**
	 * Callers hold these codes in byte variables, so each must stay within -128..127. SUCCESS, at
	 * 100, fits.
	 */
	public static final int FAIL=0;
	public static final int SUCCESS=100;
	public static final int REQ_CANCELED=2;		// request canceled
}
