/*
 * Shows a remote release page in a WebView with JavaScript turned on, and shows a progress bar
 * while each page loads. onCreate wires the views first. Then, if no network is available, it
 * hides the progress bar and shows a dialog that cannot be cancelled and whose button closes the
 * screen. The web client drives the progress bar: a page start shows it, and a finish or an error
 * hides it. A finish also makes the WebView visible.
 */
package com.draronix.android.Marcher;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draronix.android.Marcher.Logger.Logger;

public class DVDReleaseActivity extends BaseScreen {
	
	protected static final String TAG = DVDReleaseActivity.class.getSimpleName();

	private AlertDialog alertDialog;
	private WebView webViewDVDRelease;
	
	private ProgressAnimation progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dvd_release_layout);

		// Initialize headers references
		initializeHeaderLayoutReferences(this);

		// Initialize the UI objects
		initializeActivity();
		
		// This check must come after initializeActivity, because it uses progressBar, which is
		// only created there.
		if (!isNetworkAvailable()) {
			
			progressBar.stop();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.network_disable));
			builder.setPositiveButton("ok",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					alertDialog.dismiss();
					finish();
				}
			});

			// As the dialog cannot be cancelled, its button is the only way out, and that button
			// finishes the activity.
			builder.setCancelable(false);

			alertDialog = builder.create();

			alertDialog.show();
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initializeActivity() {
		
		tvPageTitle.setText(getString(R.string.dvd_release).toUpperCase());
		
		webViewDVDRelease = (WebView) findViewById(R.id.webViewDVDRelease);
		webViewDVDRelease.setVerticalScrollBarEnabled(true);
		webViewDVDRelease.setHorizontalScrollBarEnabled(true);
		WebSettings webSettings = webViewDVDRelease.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webViewDVDRelease.setWebViewClient(new DVDReleaseWebViewClient());
		webViewDVDRelease.loadUrl("https://www.dvd-promo.example/dvd/index.html");
		
		// ProgressAnimation looks up its view in a field initializer, so it can only be built
		// after setContentView.
		progressBar = new ProgressAnimation(R.id.progressBar);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Loading is stopped before destroy, which releases the WebView; it must not be used after
		// this.
		webViewDVDRelease.stopLoading();
		webViewDVDRelease.destroy();
	}
	
	/**
	 * Wraps the layout's progress bar. start and stop change visibility only when needed, so
	 * repeated calls do nothing.
	 */
	private class ProgressAnimation {
		
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

		public ProgressAnimation(int idProgressbar) {

		}

		public void start() {
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		public void stop() {
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private class DVDReleaseWebViewClient extends WebViewClient {

		/**
		 * A load error hides the progress bar and logs the failing URL with its error code and
		 * description.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressBar.stop();
			Logger.printMessage(TAG, "Fail url:  " + failingUrl, Log.DEBUG);
			Logger.printMessage(TAG, "Error: " + errorCode + " - " + description, Log.DEBUG);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.start();
			Logger.printMessage(TAG, "Loading URL: " + url, Log.DEBUG);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.stop();
			// The WebView is made visible by the first page that finishes, if it was not visible
			// already.
			if(webViewDVDRelease.getVisibility() != View.VISIBLE) {
				webViewDVDRelease.setVisibility(View.VISIBLE);
			}
		}
	}
}
