package com.draronix.android.Marcher;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draronix.android.Marcher.Logger.Logger;

/**
 * Screen that shows a social network page in a web view.
 */
public class SocialNetworkWebActivity extends BaseScreen {
	protected static final String TAG = SocialNetworkWebActivity.class.getSimpleName();

	private String url;
	private WebView webView;
	private ProgressAnimation progressBar;
	private AlertDialog alertDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.social_network_webpage_layout);
		
		initializeHeaderLayoutReferences(this);
		
		// Initialize the screen layout.
		this.initializeActivity();
		
		// Runs after initializeActivity so progressBar exists; the load already started, so the
		// bar is hidden before the blocking dialog appears.
		if (!isNetworkAvailable()) {
			progressBar.stop();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.network_disable));
			builder.setPositiveButton("ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reads the field at click time, which holds the dialog built just
							// below; the dialog is not cancelable, so this button is the only way
							// out and it closes the screen.
							alertDialog.dismiss();
							finish();
						}
					});
			builder.setCancelable(false);
			alertDialog = builder.create();
			alertDialog.show();
		}
		
	}

	/**
	 * Initialize the screen contents.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initializeActivity() {
		tvPageTitle.setVisibility(View.GONE);
		
		// Get URL to load in the web view.
		url = getIntent().getStringExtra("KEY:URL");

		webView = (WebView) findViewById(R.id.webView);
		
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
		// Without this client, onPageStarted and onPageFinished would not drive the progress bar
		// and links could open outside this view.
		webView.setWebViewClient(new SocialNetworkWebViewClient()); // Set a custom web view client to display the loading icon when loading social network pages.
		// The page load starts before progressBar is assigned on the next line; the client
		// callbacks read that field, so it must be set before any callback runs.
		webView.loadUrl(url);
		
		progressBar = new ProgressAnimation(R.id.progressBar);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stop loading before destroy so no client callback runs against a destroyed view.
		webView.stopLoading();
		webView.destroy();
	}

	/**
	 * Go to the previous visited web page.
	 * @param view The view instance reference.
	 */
	public void prevOnClick(View view) {
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}
	
	/**
	 * Go to the next visited web page.
	 * @param view The view instance reference.
	 */
	public void nextOnClick(View view) {
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}
	
	/**
	 * Custom WebViewClient to display a loading icon.
	 */
	private class SocialNetworkWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces alertDialog, so the one shown in onCreate (if any) is no longer reachable
			// from the field; every button handler dismisses whichever dialog was created last.
			progressBar.stop();
			Logger.printMessage(TAG, "Fail url:  " + failingUrl, Log.DEBUG);
			Logger.printMessage(TAG, "Error: " + errorCode + " - " + description, Log.DEBUG);
			AlertDialog.Builder builder = new AlertDialog.Builder(SocialNetworkWebActivity.this);
			builder.setMessage(getString(R.string.url_unavailable));
			builder.setPositiveButton("ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							finish();
						}
					});
			builder.setCancelable(false);
			alertDialog = builder.create();
			alertDialog.show();
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			progressBar.start();
			Logger.printMessage(TAG, "Loading URL: " + url, Log.DEBUG);
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			progressBar.stop();
			// The page is shown only once one load has finished, so a failed first load leaves the
			// view in its layout state.
			if (webView.getVisibility() != View.VISIBLE) {
				webView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Custom class for the processing of the progress animation.
	 */
	private class ProgressAnimation {
		ProgressBar progressBar;
		
		public ProgressAnimation(int progressBarResourceId) {
			// Looks up R.id.progressBar directly; the constructor argument is not used, so passing
			// another id changes nothing.
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
		}

		/**
		 * Start the animation.
		 */
		public void start() {
			// Show up the animation only if hidden. 
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Stop the animation.
		 */
		public void stop() {
			// Hide the animation only if shown. 
			if (progressBar.getVisibility() == View.VISIBLE) {
				// INVISIBLE rather than GONE keeps the bar's layout space so the page does not
				// shift while loading.
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
}
