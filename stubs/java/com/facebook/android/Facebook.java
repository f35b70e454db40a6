// Stand-in for the Facebook sign-in SDK (a sign-in service that can't be had here).
// Facebook holds a session for the account named by the system properties
// facebook.stub.uid and facebook.stub.name, answers the "me" graph request and the
// "feed" dialog locally, and never goes to the network.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local stand-in for the Facebook session object.
 */
public class Facebook {

	/** System property holding the account id that sign-in grants. */
	private static final String UID_PROPERTY = "facebook.stub.uid";
	/** System property holding the account's display name (defaults to the id). */
	private static final String NAME_PROPERTY = "facebook.stub.name";

	private static final long SESSION_LENGTH_MS = 60L * 60L * 1000L;
	private static final AtomicInteger POST_COUNTER = new AtomicInteger();

	private final String appId;
	private volatile String accessToken = null;
	private volatile long accessExpires = 0;

	/** Called when a dialog or sign-in finishes. */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/** Called when a token extension finishes. */
	public interface ServiceListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);
	}

	/** Creates a session holder for the given application id. */
	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Signs in at once as the account named by {@code facebook.stub.uid}; the listener gets the
	 * token and "expires_in", or a FacebookError when no account is configured.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		// Completes at once, with no dialog and no network, unlike the real SDK, which shows a
		// sign-in dialog and reports later.
		String uid = configuredUid();
		if (uid == null) {
			listener.onFacebookError(new FacebookError("No Facebook account configured (set system property "
					+ UID_PROPERTY + ")", "OAuthException", 0));
			return;
		}
		accessToken = "stub-" + uid + "-" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + SESSION_LENGTH_MS;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(SESSION_LENGTH_MS / 1000L));
		listener.onComplete(values);
	}

	/** Nothing to do: sign-in completes inside authorize. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Moves a valid session's expiry an hour ahead and reports whether it did. */
	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener serviceListener) {
		if (!isSessionValid()) {
			if (serviceListener != null) {
				serviceListener.onFacebookError(new FacebookError("No valid session to extend",
						"OAuthException", 0));
			}
			return false;
		}
		accessExpires = System.currentTimeMillis() + SESSION_LENGTH_MS;
		if (serviceListener != null) {
			Bundle values = new Bundle();
			values.putString("access_token", accessToken);
			values.putString("expires_in", String.valueOf(SESSION_LENGTH_MS / 1000L));
			serviceListener.onComplete(values);
		}
		return true;
	}

	/** Clears the session and returns "true". */
	public String logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	/** Answers a graph request; see {@link #request(String, Bundle)}. */
	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle());
	}

	/**
	 * Answers "me" with {"id","name"} while the session is valid; otherwise a JSON error object.
	 * The parameters are ignored.
	 */
	public String request(String graphPath, Bundle parameters) throws MalformedURLException, IOException {
		if (!isSessionValid()) {
			return errorJson("An active access token must be used to query information about the current user.");
		}
		if (!"me".equals(graphPath)) {
			return errorJson("Unknown path components: /" + graphPath);
		}
		String uid = configuredUid();
		if (uid == null) {
			return errorJson("No Facebook account configured (set system property " + UID_PROPERTY + ")");
		}
		try {
			JSONObject me = new JSONObject();
			me.put("id", uid);
			me.put("name", configuredName(uid));
			return me.toString();
		} catch (JSONException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Completes a dialog at once: "feed" with a valid session gives a "post_id", without one a
	 * FacebookError; any other action gives a DialogError.
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (!"feed".equals(action)) {
			listener.onError(new DialogError("Unsupported dialog: " + action, -1, "stub://dialog/" + action));
			return;
		}
		String uid = configuredUid();
		if (!isSessionValid() || uid == null) {
			listener.onFacebookError(new FacebookError("An active access token is required to post",
					"OAuthException", 0));
			return;
		}
		Bundle values = new Bundle();
		values.putString("post_id", uid + "_" + POST_COUNTER.incrementAndGet());
		listener.onComplete(values);
	}

	/** True when a token is set and has not expired (expiry 0 means never). */
	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** Expiry time in ms since the epoch, 0 for none. */
	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	private static String configuredUid() {
		String uid = System.getProperty(UID_PROPERTY);
		return (uid == null || uid.trim().isEmpty()) ? null : uid.trim();
	}

	private static String configuredName(String uid) {
		String name = System.getProperty(NAME_PROPERTY);
		return (name == null || name.trim().isEmpty()) ? uid : name.trim();
	}

	private static String errorJson(String message) throws IOException {
		try {
			JSONObject error = new JSONObject();
			error.put("message", message);
			error.put("type", "OAuthException");
			return new JSONObject().put("error", error).toString();
		} catch (JSONException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
