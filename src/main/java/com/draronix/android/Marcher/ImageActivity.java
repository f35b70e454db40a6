/*
 * Shows one image from a gallery list that another screen cached, and lets the user save that
 * image to device storage. onCreate sets up the header and reads the index from the launching
 * intent. Each onResume re-reads the orientation and the cached list, then shows the entry at that
 * index. Display normally goes through ImageLoader, but when the system reports low memory it uses
 * a direct download in DownloadImageTask. The list and index stay in fields that shareOnClick and
 * the save helper reuse, and both the display and save paths check the network before fetching.
 */
package com.draronix.android.Marcher;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Model.DataImage;
import com.draronix.android.Marcher.Util.Constant;
import com.draronix.android.Marcher.Util.ImageLoader;
import com.draronix.android.Marcher.Util.LoadingDialog;
import com.draronix.android.Marcher.Util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class ImageActivity extends BaseScreen {
	
	protected static final String TAG = ImageActivity.class.getSimpleName();
	
	private ImageView ivImage;
	
	private ImageLoader imageLoader;
	
	/**
	 * Starts empty, so shareOnClick's size check rejects every index until displayImage swaps in
	 * the cached list.
	 */
	private Vector<DataImage> dataImage = new Vector<DataImage>();
	
	/**
	 * Holds -1 when the intent has no "INDEX:IMAGE" extra; displayImage treats that as out of
	 * range and leaves the view blank.
	 */
	private int imageIndex;	
	
	private LoadingDialog loadingDialog;
	
	private File saveDir;
	
	/**
	 * Source of the orientation for displayImage's layout choice; it is refreshed in onResume and
	 * onConfigurationChanged so the layout follows the current rotation.
	 */
	private Configuration config;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_layout);
		initializeHeaderLayoutReferences(this);
		initiailizeAcivity();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		config = newConfig;
		// Responding to the orientation.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape fills the parent in both directions and crops the image to cover it.
			// Portrait keeps the full width, wraps the height and scales the whole image inside.
			// Both are centred.
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		    rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);    
		    ivImage.setLayoutParams(rlParams);
			ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		    rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);    
		    ivImage.setLayoutParams(rlParams);
			ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Read here so that config is set before displayImage dereferences it, whether or not a
		// configuration change has been delivered yet.
		config = getResources().getConfiguration();
		displayImage();
	}
	
	private void initiailizeAcivity() {
		// Retrieving input passed to the activity
		imageIndex = getIntent().getIntExtra("INDEX:IMAGE", -1);

		tvPageTitle = (TextView)findViewById(R.id.tvPageTitle);
		tvPageTitle.setTextSize(Constant.TEXT_SIZE_SCREEN_HEADER);
		tvPageTitle.setTypeface(knulMedium);
		tvPageTitle.setText(getString(R.string.gallery).toUpperCase());
		
		// Loading dialog.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCancelable(true);
		
		ivImage = (ImageView) findViewById(R.id.ivImage);
		ivImage.setClickable(false);
		
		// Tapping the image toggles the shared header. A visible header is removed from layout
		// with GONE; otherwise the header is shown and raised above the image inside the
		// RelativeLayout.
		ivImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(layoutHeader.getVisibility() == View.VISIBLE) {
					layoutHeader.setVisibility(View.GONE);
				}	
				else {
					// Bringing the header frame to the front.
					layoutHeader.setVisibility(View.VISIBLE);
					layoutHeader.bringToFront();
				}
			}
		});
		
	}
	
	private void displayImage() {
		
		// A new loader is built on every resume, just before it may be used below.
		imageLoader = new ImageLoader(ImageActivity.this);
		
		// This is null when nothing is stored under this key, and that case closes the screen
		// below.
		@SuppressWarnings("unchecked")
		Vector<DataImage> cacheImage = (Vector<DataImage>) dataManager.getObject("CACHE:IMAGEGALLERY");
		
		RelativeLayout.LayoutParams rlParams = null;
		// Responding to the orientation.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rlParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			rlParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
	    rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);    
	    ivImage.setLayoutParams(rlParams);
		
		if(cacheImage != null) {
			dataImage = cacheImage;
			if(imageIndex >= 0 && imageIndex < dataImage.size()) {
				// Low memory is read from the system-wide flag. In that state the bitmap is
				// fetched straight into the view instead of going through ImageLoader.
				if (isLowMemory()) {	
					if(isNetworkAvailable()) {
						new DownloadImageTask(ivImage).execute(dataImage.get(imageIndex).getFullSuffix());
					} 
					else {
						// The dialog cannot be dismissed by back or outside taps. OK asks
						// toggleNetwork to switch the connection, while Cancel closes the screen
						// since nothing can be shown.
						AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setCancelable(false);
						alertDialog.setTitle(getText(R.string.network_disable));
						alertDialog.setMessage(getString(R.string.network_enable_message));
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
						    	toggleNetwork();
						    	return;
						    }
						 });
						alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
						        finish();
						    }
						 });
						alertDialog.show();
					}
				}
				else {
					imageLoader.DisplayImage(dataImage.get(imageIndex).getFullSuffix(), ivImage, true);
				}

			}
			else {
				// An index outside the list, such as the default -1, leaves the view blank,
				// because resource id 0 sets neither an image nor a background.
				ivImage.setImageResource(0);
				ivImage.setBackgroundResource(0);
			}
		}
		// Getting the cached object has failure possibility so checking for null.
		else {
			finish();
		}
	}
	
	public void shareOnClick(View view) {
		// Acts only when the index points into the loaded list. The non-cancelable dialog then
		// starts the save on OK, and Cancel only closes it.
		if(dataImage != null && imageIndex >= 0 && imageIndex < dataImage.size()) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setCancelable(false);
			alertDialog.setTitle(getText(R.string.save_image));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// Extracting image and saving it to the external storage.
					createExternalStoragePublicPicture(dataImage.get(imageIndex).getFullSuffix());
			    }
			 });
			alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	return;
			    }
			 });
			alertDialog.show();
		}
	}
	
	// Image Download Helpers and Saving as File Helpers.
	
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		
		ImageView ivImage;
		
		
		/**
		 * Keeps its own reference to the target view so onPostExecute can fill it once the
		 * download ends.
		 */
		public DownloadImageTask(ImageView ivImage) {
			this.ivImage = ivImage;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// Only the first URL is used. Any failure, including a malformed URL, a connection
			// error or the 30-second connect or read timeout, is logged and yields null.
			String urldisplay = urls[0];
			Bitmap bm = null;
			try {
				URL imageUrl = new URL(urldisplay);
				HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				InputStream in = conn.getInputStream();
				bm = BitmapFactory.decodeStream(in);
				in.close();
				conn.disconnect();
			} catch (Exception e) {
				Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
			}
			return bm;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread. A null result from a failed fetch clears the image, and the
			// view is made clickable either way.
			ivImage.setImageBitmap(result);
			ivImage.setClickable(true);
		}
		
	}
	
	private boolean isLowMemory() {
		// Reports the device-wide lowMemory flag from ActivityManager, not this process's own heap
		// use.
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		boolean isLowMemory = memoryInfo.lowMemory;
		Logger.printMessage("Memory situation", "Low memory "+isLowMemory, Log.DEBUG);
		return isLowMemory;
	}
	
	/**
	 * Helper to download the image at the given url and save it onto the local storage.
	 * 
	 * */
	private void createExternalStoragePublicPicture(final String url) {

		// Checks if the SD card is available
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
	        saveDir = new File (Environment.getExternalStorageDirectory() + "/Bourne");
		}
		else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			// We can only read the media, so the image goes to the cache directory
			saveDir = this.getCacheDir();
		}
		// SD card is neither available to read nor write.
		else {
			// Getting the cache directory
			saveDir = this.getCacheDir();
		}
		
        // Create the storage directory if it does not exist
        if (!saveDir.exists()) {
            // Creates the directory on first use, for example the external subdirectory before any
            // image has been saved there.
            saveDir.mkdir();
        }
        
        // The file is named by the URL's hash, so saving the same URL again finds the same file. A
        // negative hash gives a name such as "-123456".
        String filename = String.valueOf(url.hashCode());
        
        final File f = new File(saveDir, filename);
        
        Logger.printMessage("Get Image", "Image url "+url, Log.DEBUG);
        
        Logger.printMessage("Get Image", f.getName()+" - Writable: "+saveDir.canWrite()+" /Readable: "+f.canWrite(), Log.DEBUG);
        
        // An existing file counts as already saved and no download is made. A failed copy deletes
        // its partial file.
        if(f.exists()) {
        	Toast.makeText(this, "Image is saved in - "+Uri.fromFile(f).toString(), Toast.LENGTH_LONG).show();
        	return;
        }
	    
	    else {
	    	
	    	Logger.printMessage("Storage path", Uri.fromFile(f).toString(), Log.DEBUG);
	    	
	    	// Checking network availability for downloading the file from the remote.
			if(isNetworkAvailable()) {
				// Under low memory the save is abandoned with a message, and any showing loading
				// dialog is closed first.
				if(isLowMemory()) {					
					if (loadingDialog.isShowing()) { loadingDialog.cancel();}
					Toast.makeText(this, getString(R.string.low_memory), Toast.LENGTH_LONG).show();
				}
				else {
					// Loading begins
			        loadingDialog.setMessage(getString(R.string.saving));
			        // The dialog is shown before the worker starts, and every exit from the worker
			        // cancels it on the UI thread.
			        loadingDialog.run();
					// Runs on its own thread and tells the UI thread the end. Streams are closed
					// only on success, and a failure only logs, with no message to the user.
					new Thread() {
						@Override
						public void run() {
							try {
							    // The response bytes are copied to the file as they arrive,
							    // without being decoded into a bitmap.
							    URL imageUrl = new URL(url);
							    HttpURLConnection conn= (HttpURLConnection)imageUrl.openConnection();
							    conn.setConnectTimeout(30000);
							    conn.setReadTimeout(30000);
							    
							    InputStream is = conn.getInputStream();
							    OutputStream os = new FileOutputStream(f);
							    Utils.CopyStream(is, os);
							    is.close();
							    os.close();
							    // Dialog and Toast calls are posted with runOnUiThread because
							    // this code runs on the worker thread.
							    runOnUiThread(new Runnable() {
							    	@Override
							    	public void run() {
							    		if (loadingDialog.isShowing()) { loadingDialog.cancel();}
							    		Toast.makeText(ImageActivity.this, "Image is saved in - "+Uri.fromFile(f).toString(), Toast.LENGTH_LONG).show();
							    	}
							    });
							} 
							catch (Exception ex) {
								// Removes the partial file; left in place, the exists check above
								// would report it as already saved on the next attempt.
								f.delete();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (loadingDialog.isShowing()) { loadingDialog.cancel();}
									}
								});
							    Logger.printMessage("Get Image", ex.getMessage(), Log.DEBUG);
							} 
						}
					}.start();
				}
			}
			else {
				// The same network dialog as in displayImage, but here Cancel only closes the
				// dialog and the screen stays open.
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setCancelable(false);
				alertDialog.setTitle(getText(R.string.network_disable));
				alertDialog.setMessage(getString(R.string.network_enable_message));
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	toggleNetwork();
				    	return;
				    }
				 });
				alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	return;
				    }
				 });
				alertDialog.show();
			}
			
	    }
	}
}
