/*
 * Holds the SharedPreferences file name and keys for the saved Facebook session, the application
 * ID, the activity request code and the permissions asked for at login.
 */
package com.draronix.android.Marcher.Facebook;

public interface FBAuthConstants {
	// Facebook authentication key
	public final static String FB_KEY = "facebook_session";
	public final static String FB_ACCESS_TOKEN = "access_token";
	public final static String FB_ACCESS_EXPIRES = "access_expires";
	public final static String USER_DATA_KEY_USER_ID = "";

	// Standard Facebook Application ID
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	// Activity request codes
	public static final int FB_AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	
	/**
	 * Passed to facebook.authorize when no valid session was restored.
	 */
	public final static String[] FB_PERMISSIONS = new String[] {
		"publish_stream", "read_stream", "offline_access" };
}
