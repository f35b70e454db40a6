/*
 * Shows one fixed remote page in an embedded WebView, with a progress bar visible while pages load
 * and handoff of video URLs to an external viewer. onCreate sets the layout and header, then
 * initializeActivity configures the WebView and starts the load. If no network is available, a
 * non-cancelable dialog closes the screen instead. The inner WebViewClient drives
 * ProgressAnimation: it starts when a page starts and stops when a page finishes or fails.
 * prevOnClick and nextOnClick step through the WebView's history.
 */
package com.draronix.android.Marcher;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draronix.android.Marcher.Logger.Logger;

public class ShowtimesActivity extends BaseScreen {
	private AlertDialog alertDialog;
	private WebView webViewShowtimes;
	private ProgressAnimation progressBar;

	/**
	 * Tag for the debug messages the web client writes through Logger.
	 */
	protected static final String TAG = ShowtimesActivity.class
			.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showtimes_layout);

		// Header references must exist before initializeActivity, because it hides tvPageTitle.
		initializeHeaderLayoutReferences(this);

		initializeActivity();

		// Runs after initializeActivity so that progressBar is already assigned; the load has been
		// requested but is stopped visually by hiding the bar.
		if (!isNetworkAvailable()) {
			progressBar.stop();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.network_disable));
			builder.setPositiveButton("ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							finish();
						}
					});
			// With cancel disabled, the only way out is the OK button, which also finishes the
			// activity.
			builder.setCancelable(false);
			alertDialog = builder.create();
			alertDialog.show();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initializeActivity() {
		tvPageTitle.setVisibility(View.GONE);
		webViewShowtimes = (WebView) this.findViewById(R.id.webViewShowtimes);

		webViewShowtimes.setVerticalScrollBarEnabled(true);
		webViewShowtimes.setHorizontalScrollBarEnabled(true);

		webViewShowtimes
				.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// JavaScript is enabled so the loaded page can run its scripts; the matching lint warning
		// is suppressed on this method.
		webViewShowtimes.getSettings().setJavaScriptEnabled(true);
		webViewShowtimes.setWebViewClient(new ShowtimesWebViewClient());

		webViewShowtimes
				.loadUrl("https://mobile.fandango.com/moviedetails?fmovieid=moviesearch147179");

		// onCreate's network check and the client callbacks both depend on this field being set.
		this.progressBar = new ProgressAnimation(R.id.progressBar);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stop any pending load before destroy so the view is released in an idle state.
		webViewShowtimes.stopLoading();
		webViewShowtimes.destroy();
	}

	private class ShowtimesWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			progressBar.stop();
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.printMessage(TAG, "Fail url: " + " " + failingUrl, Log.DEBUG);
			Logger.printMessage(TAG, "Error: " + errorCode + " - "
					+ description, Log.DEBUG);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.start();
			Logger.printMessage(TAG, "Loading URL: " + url, Log.DEBUG);
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
			progressBar.stop();
			// Makes the view visible once the first page has finished.
			if (webViewShowtimes.getVisibility() != View.VISIBLE)
				webViewShowtimes.setVisibility(View.VISIBLE);
			// Hand video links off to an external player
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					if (url.endsWith(".mp4") || url.endsWith(".3gp")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(url), "video/*");
						view.getContext().startActivity(intent);
					} else if (url.startsWith("vnd.youtube:")) {
						// Example: "vnd.youtube:abc123?x=1" has its '?' at index 18, so the id is
						// the text between the prefix and the '?', "abc123".
						int queryStart = url.indexOf("?");
						// If there is no '?', indexOf returns -1 and nothing is launched.
						if (queryStart > 0) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri
									.parse(String.format(
											"http://www.youtube.com/v/%s",
											url.substring("vnd.youtube:"
													.length(), queryStart))),
									"video/*");
							view.getContext().startActivity(intent);
						}
					} else if (url.startsWith("fbcdn-video")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(url), "video/*");
						view.getContext().startActivity(intent);
					}
				}
			});
			thread.start();
		}
	}

	public void prevOnClick(View view) {
		// Acts only when there is history to move through, so the button does nothing at either
		// end.
		if (webViewShowtimes.canGoBack()) {
			webViewShowtimes.goBack();
		}
	}

	public void nextOnClick(View view) {
		if (webViewShowtimes.canGoForward()) {
			webViewShowtimes.goForward();
		}
	}

	private class ProgressAnimation {
		ProgressBar progressBar;

		public ProgressAnimation(int id) {
			// Looks up the layout's fixed progress bar.
			this.progressBar = (ProgressBar) findViewById(R.id.progressBar);

		}

		public void start() {
			if (this.progressBar.getVisibility() != View.VISIBLE) {
				this.progressBar.setVisibility(View.VISIBLE);
			}
		}

		public void stop() {
			// INVISIBLE keeps the bar's layout space, so the page does not shift when it toggles.
			if (this.progressBar.getVisibility() == View.VISIBLE) {
				this.progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
}
