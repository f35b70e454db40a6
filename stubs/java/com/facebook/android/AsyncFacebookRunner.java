// Stand-in for the Facebook sign-in SDK (a sign-in service that can't be had here).
// AsyncFacebookRunner runs the stand-in Facebook calls on a worker thread and reports the
// result through a RequestListener.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Runs Facebook requests and logout on worker threads.
 */
public class AsyncFacebookRunner {

	private final Facebook fb;

	/** Called from the worker thread when a call finishes. */
	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	/** Work done on the worker thread. */
	private interface Call {
		String run() throws IOException;
	}

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/** Requests a graph path without parameters. */
	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), listener);
	}

	/** Requests a graph path; the listener gets the JSON answer (state null). */
	public void request(final String graphPath, final Bundle parameters, RequestListener listener) {
		start(new Call() {
			public String run() throws IOException {
				return fb.request(graphPath, parameters);
			}
		}, listener);
	}

	/** Logs out; the listener gets the logout answer (state null). */
	public void logout(final Context context, RequestListener listener) {
		start(new Call() {
			public String run() throws IOException {
				return fb.logout(context);
			}
		}, listener);
	}

	private static void start(final Call call, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					String response = call.run();
					listener.onComplete(response, null);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, null);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				} catch (FacebookError e) {
					listener.onFacebookError(e, null);
				}
			}
		}.start();
	}
}
