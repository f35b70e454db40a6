/*
 * Loads images from their urls on a three-thread pool and sets them on their views on the UI
 * thread. A static url-to-bitmap cache serves repeated urls at once. A per-loader map records the
 * last url each view asked for, so a late result for a view that has since asked for another url
 * is dropped. Failed loads are not cached, so a later call for the same url tries again.
 */
package com.draronix.android.Marcher.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.draronix.android.Marcher.Logger.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Function - Loads images from their urls off the UI thread, keeps them
 * cached and sets them on their views on the UI thread
 */
public class ImageLoader {

	private static final String TAG = ImageLoader.class.getSimpleName();
	/**
	 * Static, so every ImageLoader shares it and an image fetched by one is reused by all.
	 */
	private static final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	// the url each view shows last, so a recycled view gets only its own image
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Static, so at most three downloads run at once across all loaders; more wait in the queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper, so the posted steps run on the UI thread whatever thread submits
	 * them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, false);
	}

	/**
	 * @param isClickable - whether the view takes taps once its image is shown
	 */
	public void DisplayImage(final String url, final ImageView imageView,
			final boolean isClickable) {
		// Recorded before the cache check, so any load still pending for this view's previous url
		// is discarded when it finishes.
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			showImage(imageView, bitmap, isClickable);
			return;
		}
		// Clears the old picture, so a reused view shows nothing rather than another row's image
		// while it loads.
		imageView.setImageDrawable(null);
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = loadBitmap(url);
				// A null result is not stored, so the next call for this url downloads again.
				if (loaded != null) {
					cache.put(url, loaded);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// For example, a view asks for A and then B; when A's load finishes, the
						// map holds B, so A is not shown there.
						if (url.equals(imageViews.get(imageView)) && loaded != null) {
							showImage(imageView, loaded, isClickable);
						}
					}
				});
			}
		});
	}

	private void showImage(ImageView imageView, Bitmap bitmap, boolean isClickable) {
		imageView.setImageBitmap(bitmap);
		if (isClickable) {
			// Only turns clickability on; passing false leaves the view's current setting as it
			// is.
			imageView.setClickable(true);
		}
	}

	private Bitmap loadBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			// 30 seconds each for connecting and for reading.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			try {
				// Gives null for data that is not a decodable image, which the caller treats as a
				// failed load.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, including a bad url, is logged and turned into null.
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
			return null;
		}
	}
}
