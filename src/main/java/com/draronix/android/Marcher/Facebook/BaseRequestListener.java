/*
 * Gives each Facebook request error callback a default that only logs the exception message at
 * debug level under one tag and ignores the state object. Subclasses then implement the completion
 * callback and override any error they need to handle differently.
 */
package com.draronix.android.Marcher.Facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.draronix.android.Marcher.Logger.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Skeleton base class for RequestListeners, providing default error handling.
 * Applications should handle these error conditions.
 * 
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
	private final String TAG = "Facebook error handling";
	@Override
	public void onFacebookError(FacebookError e, final Object state) {
		// getMessage() can be null for exceptions created without a message.
		Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e,
			final Object state) {
		Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
	}

	@Override
	public void onIOException(IOException e, final Object state) {
		Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, final Object state) {
		Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
	}
}
