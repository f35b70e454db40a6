/*
 * Runs a Facebook login or logout as an interim screen, then opens the activity named by the
 * "nextScreenClassName" extra. onCreate restores the saved session and registers session
 * listeners, which onDestroy removes. Logout drops the cached user and the saved session. Login
 * reuses a valid restored session or opens the authorize dialog, saving the session on success.
 * Login then requests the user's id and name, stores them in DataManager under "CACHE:FB_USER",
 * and finishes and moves on from the main thread.
 */
package com.draronix.android.Marcher.Facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Model.DataManager;
import com.draronix.android.Marcher.Model.DataRank;

import org.json.JSONException;
import org.json.JSONObject;

public class FBAuthenticatorActivity extends Activity {

	private String TAG = FBAuthenticatorActivity.class.getSimpleName();
	private Facebook facebook = new Facebook(FBAuthConstants.APP_ID);
	private AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
	private Handler mHandler = new Handler();
	private String nextScreenClassName = null;
	private Boolean isLogout = false;
	private DataRank fbUser = new DataRank();
	private DataManager dataModel = DataManager.getInstance();
	// the session listeners, removed when the activity is destroyed
	private FbAPIsAuthListener authListener = new FbAPIsAuthListener();
	private FbAPIsLogoutListener logoutListener = new FbAPIsLogoutListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry at least one extra, because getExtras() returns null
		// when it has none.
		this.isLogout = this.getIntent().getExtras()
				.getBoolean("FB_LOGOUT", false);
		this.nextScreenClassName = this.getIntent().getStringExtra(
				"nextScreenClassName");
		// Restoring first lets attemptAuth see whether the saved token is still valid.
		FBSessionStore.restore(facebook, this);
		FBSessionEvents.addAuthListener(authListener);
		FBSessionEvents.addLogoutListener(logoutListener);
		attemptAuth(this.isLogout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FBSessionEvents.removeAuthListener(authListener);
		FBSessionEvents.removeLogoutListener(logoutListener);
	}

	private void attemptAuth(boolean isLogout) {
		// Logout removes the cached user and the saved session, then moves on; a failure of the
		// logout itself is only logged.
		if (isLogout) { //Log out of FB if required kill the session 
			// This key must match the one UserRequestListener writes.
			this.dataModel.removeObject("CACHE:FB_USER");
			FBSessionStore.clear(this);
			try {
				facebook.logout(this);
			} catch (Exception e) {
				Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
			}
			// finish() only marks this activity to close, so the next screen can still be started
			// after it; with no next screen named, the activity just closes.
			finish();
			moveToNextScreen();
		} else { 
			//If logged on and session still valid then 
			if (!facebook.isSessionValid()) {
				facebook.authorize(FBAuthenticatorActivity.this,
						FBAuthConstants.FB_PERMISSIONS, new Facebook.DialogListener() {
							@Override
							public void onComplete(final Bundle values) {
								// The session save and the user request run on a new thread
								// instead of the dialog callback's thread.
								new Thread() {
									public void run() {
										Logger.printMessage(TAG,
												"onComplete",
												Log.DEBUG);
										// Save the FB Session
										FBSessionStore
												.save(facebook,
														FBAuthenticatorActivity.this);
										requestUserData();
									};
								}.start();
							}

							// Error and cancel paths finish without opening the next screen, so
							// the user returns to the previous activity.
							@Override
							public void onFacebookError(FacebookError e) {
								Logger.printMessage(TAG, "onFacebookError "
										+ e.getMessage(),
										Log.DEBUG);
								Toast.makeText(FBAuthenticatorActivity.this,
										e.getMessage(), Toast.LENGTH_LONG)
										.show();
								finish();
							}

							@Override
							public void onError(DialogError e) {
								Logger.printMessage(TAG,
										"onError " + e.getMessage(),
										Log.DEBUG);
								Toast.makeText(FBAuthenticatorActivity.this,
										e.getMessage(), Toast.LENGTH_LONG)
										.show();
								finish();
							}

							@Override
							public void onCancel() {
								Logger.printMessage(TAG, "onCancel",
										Log.DEBUG);
								finish();
							}
						});
			} else {
				this.requestUserData();
			}
		}
	}

	public void onResume() {
		super.onResume();
		 if ((facebook != null) && facebook.isSessionValid()) {
			 // Only a valid session is extended; the null listener means the outcome is not
			 // reported.
			 facebook.extendAccessTokenIfNeeded(this, null);
		 }
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK needs this result to complete a login that went through another activity and to
		// reach the DialogListener.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	public class FbAPIsAuthListener implements FBSessionEvents.AuthListener {
		public void onAuthSucceed() {
			// Also fetches the user when a session event reports success.
			requestUserData();
		}

		public void onAuthFail(String error) {
			Logger.printMessage(TAG, "Login Failed: " + error,
					Log.DEBUG);
		}
	}

	public class FbAPIsLogoutListener implements FBSessionEvents.LogoutListener {
		public void onLogoutBegin() {
			Logger.printMessage(TAG, "Logging out...", Log.DEBUG);
		}

		public void onLogoutFinish() {
			// Removes the stored token so the next onCreate restores no session.
			FBSessionStore.clear(FBAuthenticatorActivity.this);
			Logger.printMessage(TAG, "You have logged out! ",
					Log.DEBUG);
		}
	}

	public void requestUserData() {
		Bundle params = new Bundle();
		// The Graph API returns id alongside the requested fields, so asking for name yields both
		// keys checked below.
		params.putString("fields", "name");
		mAsyncRunner.request("me", params, new UserRequestListener());
	}

	public class UserRequestListener extends BaseRequestListener {

		public void onComplete(final String response, final Object state) {
			JSONObject jsonObject = null;
			try {
				// process the response here: (executed in background thread)
				jsonObject = new JSONObject(response);
				// If either key is missing, nothing is cached and the activity stays open.
				if (jsonObject.has("id") && jsonObject.has("name")) {
					fbUser = new DataRank();
					fbUser.setFBUid(jsonObject.getString("id"));
					fbUser.setFBName(jsonObject.getString("name"));
					dataModel.storeObject(
							"CACHE:FB_USER", fbUser); // Store the
																	// FB user
																	// assigned
																	// from
																	// Facebook
																	// to the
																	// Datastore
					// Kill the activity screen and move back to the original
					// screen
					mHandler.post(new Runnable() {
						// mHandler was created with the activity on the main thread, so finishing
						// and starting the next screen happen there, not on the request thread.
						public void run() {
							finish();
							moveToNextScreen();
						}
					});
				}
			} catch (JSONException e) {
				// A malformed response is only logged, and the activity stays open.
				Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
			}
		}

	    @Override
	    public void onFacebookError(FacebookError e, final Object state) {
	    	Logger.printMessage(TAG, "onFacebookError "
					+ e.getMessage(),
					Log.DEBUG);
	    }
	}

	private void moveToNextScreen() {
		// A null class name means no screen follows and the activity simply closes.
		if (nextScreenClassName != null) {
			Intent nextIntent = new Intent();
			nextIntent.setClassName(FBAuthenticatorActivity.this,
					nextScreenClassName);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// CLEAR_TOP brings an existing instance of the target to the front by closing the
			// activities above it in the task.
			nextIntent
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
		}
	}
}
