package com.draronix.android.Marcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Model.DataManager;
import com.draronix.android.Marcher.Request.RequestProcessor;
import com.draronix.android.Marcher.Request.ResultType;
import com.draronix.android.Marcher.Util.Constant;
import com.draronix.android.Marcher.Util.JSONFileCreater;
import com.draronix.android.Marcher.Util.SoundManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseScreen extends MapActivity {

	// Headers layout
	protected RelativeLayout layoutHeader;
	protected LinearLayout menuFooter;

	//headers
	protected TextView tvPageTitle;
	
	// Debug flags
	protected boolean DEBUG = false;

	// Fonts
	protected Typeface knulBold;
	protected Typeface knulBoldItalic;
	protected Typeface knulExtraBold;
	protected Typeface knulExtraBoldItalic;
	protected Typeface knulItalic;
	protected Typeface knulLight;
	protected Typeface knulLightItalic;
	protected Typeface knulMedium;
	protected Typeface knulMediumItalic;
	protected Typeface knulRegular;
	protected Typeface knulUltraLight;
	protected Typeface knulUltraLightItalic;
	
	// Internet & locations
	protected static BroadcastReceiver mConnReceiver = null;

	// global data
	protected DataManager dataManager = DataManager.getInstance();
	protected SoundManager soundManager = SoundManager.getInstance();
	
	/**
	 * Flag to notify the user that network connectivity is not available
	 */
	private boolean isNoConnectivity = false;

	/**
	 * flag to notify when the network changes.
	 */
	private boolean isNetworkChanged = false;

	/**
	 * A new lock object per screen, so it only orders updates within this one activity.
	 */
	protected Object mutex = new Object();

	/**
	 * Static, so the background state survives moving between screens.
	 */
	protected static boolean isTaskMoveToBackground = false;
	protected int apiCachingCount = 0;

	// Shared preference
	protected SharedPreferences preferences;
	protected SharedPreferences.Editor editor;

	protected String locale;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		locale = this.getResources().getConfiguration().locale
				.getLanguage();

		Configuration conf = this.getResources().getConfiguration();
		conf.locale = new Locale(locale);

		preferences = getSharedPreferences("prefFile",
				MODE_PRIVATE);
		// One editor is created per screen and is shared by its subclasses.
		editor = preferences.edit();
		
	}

	/**
	 * MapActivity requires this method. No route is ever shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is static, so it is shared by every screen. Any screen's onPause sets it when
		// another package is on top. The first screen to resume then refetches the cache files,
		// re-registers the receiver and clears the flag.
		if (isTaskMoveToBackground) {
			apiCallsGetLocationCacheFile();
			isTaskMoveToBackground = false;
			registerReceivers();
		}
		
		soundManager.initSounds(this);
	}

	/**
	 * Marks the application as moved to background when another package's
	 * activity is on top.
	 * 
	 * @category protected
	 * @see {@link #onResume()}
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isApplicationMoveToBackground()) {
			isTaskMoveToBackground = true;
		}
	}

	/**
	 * Checks whether the top activity belongs to another package.
	 * 
	 * @category private
	 * @see {@link #onPause()}
	 */
	private boolean isApplicationMoveToBackground() {
		boolean isInBackground = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task, the one currently in front. If the list is empty, the app is
		// treated as still in the foreground.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(getPackageName())) {
				Logger.printMessage("Application",
						"Moving the application to background",
						Log.DEBUG);
				isInBackground = true;
			}
		}
		return isInBackground;
	}
	
	/**
	 * Loads the fonts and initializes the header layout and the page title
	 * of the current Activity.
	 * @param currentContext
	 */
	protected void initializeHeaderLayoutReferences(Activity currentContext) {
		
		initializeFonts();
		
		layoutHeader = (RelativeLayout) findViewById(R.id.layoutHeader);
		
		tvPageTitle = (TextView) findViewById(R.id.tvPageTitle);
		// Some layouts have no title view, so the styling is skipped when it is missing.
		if (null != tvPageTitle) {
			tvPageTitle.setTextSize(Constant.TEXT_SIZE_SCREEN_HEADER);
			tvPageTitle.setTypeface(knulMedium);
		}
		
		
		
	}
	
	/**
	 * All twelve fonts are loaded from assets again every time a header is initialised.
	 */
	private void initializeFonts() {
		knulBold = Typeface.createFromAsset(getAssets(), "KNULBold.otf");
		knulBoldItalic = Typeface.createFromAsset(getAssets(), "KNULBoldItalic.otf");
		knulExtraBold = Typeface.createFromAsset(getAssets(), "KNULExtraBold.otf");
		knulExtraBoldItalic = Typeface.createFromAsset(getAssets(), "KNULExtraBoldItalic.otf");
		knulItalic = Typeface.createFromAsset(getAssets(), "KNULItalic.otf");
		knulLight = Typeface.createFromAsset(getAssets(), "KNULLight.otf");
		knulLightItalic = Typeface.createFromAsset(getAssets(), "KNULLightItalic.otf");
		knulMedium = Typeface.createFromAsset(getAssets(), "KNULMedium.otf");
		knulMediumItalic = Typeface.createFromAsset(getAssets(), "KNULMediumItalic.otf");
		knulRegular = Typeface.createFromAsset(getAssets(), "KNULRegular.otf");
		knulUltraLight = Typeface.createFromAsset(getAssets(), "KNULUltraLight.otf");
		knulUltraLightItalic = Typeface.createFromAsset(getAssets(), "KNULUltraLightItalic.otf");
	}

	/**
	 * Keeps the device screen ON before it is immediately turned off when user not
	 * using it for a while.
	 * @param isScreenOn - flag for screen on.
	 */
	protected void keepScreenOn(boolean isScreenOn) {
		if(isScreenOn){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Logger.printMessage("Device screen", "Keep the device's screen on", Log.DEBUG);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Logger.printMessage("Device screen", "Set the device's screen bright as default ", Log.DEBUG);
		}
	}
	
	/**
	 * Register for the connectivity change across this context.
	 * 
	 * @category public
	 */
	public void registerReceivers() {
		// The receiver is static and built only once. It stays bound to the context that first
		// registered it, until unRegisterReceivers is called.
		if (null == mConnReceiver) {
			mConnReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					if (intent.getAction().equals(
							WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
						NetworkInfo networkInfo = (NetworkInfo) intent
								.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
						if (networkInfo.isConnected()) {
							isNetworkChanged = true;
						}
					} else if (intent.getAction().equals(
							ConnectivityManager.CONNECTIVITY_ACTION)) {
						NetworkInfo networkInfo = (NetworkInfo) intent
								.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
						// isNetworkChanged is set when a Wi-Fi network reports it is not
						// connected. Nothing in this class sets it back to false.
						if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							if (!networkInfo.isConnected()) {
								isNetworkChanged = true;
							}
						}
					}
				}
			};
			try {
				// The filter covers CONNECTIVITY_ACTION. A registration failure is logged, not
				// thrown, and mConnReceiver stays non-null either way.
				registerReceiver(mConnReceiver, new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION));
			} catch (IllegalArgumentException e) {
				Logger.printMessage("BroadcastReceiver register",
						e.getMessage(), Log.DEBUG);
			}
		}
	}

	/**
	 * UnRegister from the connectivity change across this context.
	 * 
	 * @category public
	 */
	public void unRegisterReceivers() {

		if (null != mConnReceiver) {
			unregisterReceiver(mConnReceiver);
			mConnReceiver = null;
		}
	}

	/**
	 * Whether network connectivity is reported as unavailable.
	 * 
	 * @category public
	 * @return {@link #isNoConnectivity}
	 */
	public boolean isNoConnectivity() {
		// Nothing in this class changes this flag, so it reports its initial value unless a
		// subclass sets it.
		return isNoConnectivity;
	}

	/**
	 * Getting the network state change whether connectivity is available or not.
	 * 
	 * @category public
	 * @return {@link #isNetworkChanged}
	 */
	public boolean isNetworkStateChanged() {
		return isNetworkChanged;
	}

	/**
	 * Checking a state of Network connectivity
	 * 
	 * @category protected
	 * @return whether any network is connected.
	 */
	protected Boolean isNetworkAvailable() {
		Boolean isAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo[] info = cm.getAllNetworkInfo();
		// Returns true if any network is connected, and logs every connected one, not just the
		// first.
		for (int i = 0; i < info.length; i++) {
			if (info[i].isConnected()) {
				isAvailable = true;
				Logger.printMessage("Network Connection", info[i].getTypeName()
						+ " is available", Log.DEBUG);
			}
		}

		if (!isAvailable) {
			Logger.printMessage("Network Connection",
					"Network connectivity doesn't exist",
					Log.DEBUG);
		}
		return isAvailable;
	}

	/**
	 * Checks whether WiFi is available or not
	 * 
	 * @category protected
	 * @return {@link #isWifiAvailable}.
	 */
	protected Boolean isWifiAvailable() {
		Boolean isAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi.isConnected()) {
			isAvailable = true;
		}

		return isAvailable;
	}

	/**
	 * Checks for Location Provider enabled or not
	 * 
	 * @category protected
	 * @return {@link #isLocationProviderAvailable}
	 */
	protected boolean isLocationProviderAvailable() {
		boolean isAvailable = false;
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);

		// Each matching provider overwrites isAvailable. If both GPS and network appear, the one
		// later in the list decides the result.
		for (String s : providers) {
			if (s.equals(LocationManager.GPS_PROVIDER)) {
				isAvailable = locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);

			}
			if (s.equals(LocationManager.NETWORK_PROVIDER)) {
				isAvailable = locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}

			Logger.printMessage("Location Provider", s
					+ " is available", Log.DEBUG);
		}

		return isAvailable;
	}

	/**
	 * Checks for GPS Location Provider enabled or not
	 * 
	 * @category protected
	 * @return {@link #isLocationGPSProviderAvailable}
	 */
	protected boolean isLocationGPSProviderAvailable() {
		boolean isAvailable = false;
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);

		for (String s : providers) {
			if (s.equals(LocationManager.GPS_PROVIDER)) {
				isAvailable = locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);

				Logger.printMessage("GPS Location Provider", s
						+ " is available", Log.DEBUG);
			}

		}

		return isAvailable;
	}

	/**
	 * Launches the location setting screen where you can turn ON the GPS.
	 * onActivityResult(requestCode, ...) will be invoked with request code Constant.REQUEST_CODE_TOGGLEGPS.
	 * 
	 * @category protected
	 */
	protected void toggleGPS() {
		String provider = android.provider.Settings.Secure.getString(
				getContentResolver(),
				android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		// The settings screen opens only when "gps" is missing from the allowed-providers string.
		// Otherwise nothing is started and no result comes back.
		if (!provider.contains("gps")) {
			Intent intent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent,
					Constant.REQUEST_CODE_TOGGLEGPS);
		}
	}

	/**
	 * Launches the setting screen. onActivityResult(requestCode, ...) will be
	 * invoked with request code Constant.REQUEST_CODE_TOGGLENETWORK.
	 * 
	 * @category protected
	 */
	protected void toggleNetwork() {

		Intent intent = new Intent("android.settings.SETTINGS");
		startActivityForResult(intent,
				Constant.REQUEST_CODE_TOGGLENETWORK);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Construct a new Criteria object that has been pre-configured with
	 * suitable settings for finding a "coarse" Location fix using an Android
	 * Device.
	 * 
	 * @category public
	 * @return {@link Criteria}c
	 */
	public static Criteria createCoarseCriteria() {

		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_COARSE);
		c.setAltitudeRequired(false);
		c.setBearingRequired(false);
		c.setSpeedRequired(false);
		c.setCostAllowed(false);
		c.setPowerRequirement(Criteria.POWER_HIGH);

		return c;
	}

	/**
	 * Construct a new Criteria object that has been pre-configured with
	 * suitable settings for finding a "fine" Location fix using an Android
	 * Device.
	 * 
	 * @category public
	 * @return {@link Criteria}c
	 */
	public static Criteria createFineCriteria() {

		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_FINE);
		c.setAltitudeRequired(false);
		c.setBearingRequired(false);
		c.setSpeedRequired(false);
		c.setCostAllowed(false);
		c.setPowerRequirement(Criteria.POWER_HIGH);

		return c;
	}

	/**
	 * Get the user language based on its locale for API communication.
	 * 
	 * @category public
	 * @return {@link String}
	 */
	public String getLanguage() {

		String strLanguage = java.util.Locale.getDefault().getLanguage();
		if (null == strLanguage) {
			strLanguage = "en";
		}
		return strLanguage;
	}

	public String getCountry() {
		// Australia is kept for CDMA phones, phones without radio, and any value that matches none
		// of the listed codes.
		String countryName = "australia";

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		int phoneType = telephonyManager.getPhoneType();
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_CDMA:

			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			// The network operator is the mobile country code (MCC) followed by the network code.
			// Anything not listed falls through to the default.
			if (telephonyManager.getNetworkOperator().startsWith("505")) {
				countryName = "australia";
			} else if (telephonyManager.getNetworkOperator().startsWith("460")
					|| telephonyManager.getNetworkOperator().startsWith("461")) {
				countryName = "china";
			} else if (telephonyManager.getNetworkOperator().startsWith("262")) {
				countryName = "germanay";
			} else if (telephonyManager.getNetworkOperator().startsWith("250")) {
				countryName = "russia";
			} else if (telephonyManager.getNetworkOperator().startsWith("310")
					|| telephonyManager.getNetworkOperator().startsWith("311")
					|| telephonyManager.getNetworkOperator().startsWith("312")
					|| telephonyManager.getNetworkOperator().startsWith("313")
					|| telephonyManager.getNetworkOperator().startsWith("314")
					|| telephonyManager.getNetworkOperator().startsWith("315")
					|| telephonyManager.getNetworkOperator().startsWith("316")) {
				countryName = "united states";
			}
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			// GO on with Default setting - Australia
			break;
		}

		return countryName;
	}

	protected void apiCallsGetLocationCacheFile() {
		// The processor is created again before each fetch, and the background thread only calls
		// getInstance.
		RequestProcessor.createInstance(this);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair(
						"output_mode", "9"));
				nameValuePair
						.add(new BasicNameValuePair(
								"mode",
								"com.inca2.core.base.blockrenderer.getcurrentcachefilelocations"));
				nameValuePair.add(new BasicNameValuePair(
						"cache_file_format", "json"));
				nameValuePair.add(new BasicNameValuePair(
						"root_block_type",
						"MobileApp"));
				nameValuePair.add(new BasicNameValuePair(
						"localisation_section",
						"mobileapp"));
				nameValuePair.add(new BasicNameValuePair(
						"language",
						getLanguage()));

				RequestProcessor requestProcessor = RequestProcessor.getInstance();
				// Only a result of ResultType.SUCCESS starts the three file fetches. Any other value goes
				// straight to the OPERATION_LAUNCH_NO_NETWORK path.
				byte result = requestProcessor.apiGetCacheFile(nameValuePair);
				if(result==ResultType.SUCCESS){
					// Each of these runs on its own thread and reports OPERATION_LAUNCH when it finishes. The
					// order they finish in does not matter; only the third report triggers the
					// move to MainActivity.
					getBlocksFile();
					getStringsFile();
					getMediaFile();
					Logger.printMessage("Get Current Block Cache Files",
							"Success", Log.DEBUG);
				}else{
					getCachedFile(Constant.OPERATION_LAUNCH_NO_NETWORK);
					Logger.printMessage("Get Current Block Cache Files",
							"Fail", Log.DEBUG);
				}
				
			}
		});
		thread.start();
	}

	/**
	 * Get the blocks file
	 * 
	 * @category protected
	 */
	protected void getBlocksFile() {
		RequestProcessor.createInstance(this);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				RequestProcessor requestProcessor = RequestProcessor
						.getInstance();
				// Logs the status byte returned by the request. The OPERATION_LAUNCH report is sent whatever
				// that status is.
				Logger.printMessage("Get Blocks JSON File", Byte
						.toString(requestProcessor.apiGetBlocksFile(new ArrayList<NameValuePair>())),
						Log.DEBUG);
				getCachedFile(Constant.OPERATION_LAUNCH);
			}
		});
		thread.start();
	}

	/**
	 * Get the strings file
	 * 
	 * @category protected
	 */
	protected void getStringsFile() {
		RequestProcessor.createInstance(this);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				RequestProcessor requestProcessor = RequestProcessor
						.getInstance();
				Logger.printMessage("Get Strings File", Byte
						.toString(requestProcessor.apiGetStringsFile(new ArrayList<NameValuePair>())),
						Log.DEBUG);
				getCachedFile(Constant.OPERATION_LAUNCH);
			}
		});
		thread.start();
	}

	/**
	 * Get the media file
	 * 
	 * @category protected
	 */
	protected void getMediaFile() {
		RequestProcessor.createInstance(this);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				RequestProcessor requestProcessor = RequestProcessor
						.getInstance();
				Logger.printMessage("Get Media File", Byte.toString(requestProcessor
						.apiGetMediaFile(new ArrayList<NameValuePair>())), Log.DEBUG);
				getCachedFile(Constant.OPERATION_LAUNCH);
			}
		});
		thread.start();
	}


	/**
	 * Get the CDN-URL path of the application
	 * 
	 * @category protected
	 */
	protected String getCDNPath() {
		return "http://www.app-cdn.example/mobileapp/";
	}
	
	public void getCachedFile(final int operation) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logger.printMessage("OPERATION - GET FILE",
						Integer.toString(operation), Log.DEBUG);
				switch (operation) {
				case Constant.OPERATION_LAUNCH:
					// All three fetch threads report back through runOnUiThread, so this count is
					// only changed on the UI thread. The lock also guards against any caller that
					// increments it from another thread.
					synchronized (mutex) {
						apiCachingCount++;
					}
					// Leave the launch screen once all three files are fetched
					if (apiCachingCount == 3) {
						ActivityManager am = (ActivityManager) BaseScreen.this
								.getSystemService(Context.ACTIVITY_SERVICE);
						List<ActivityManager.RunningTaskInfo> taskInfo = am
								.getRunningTasks(1);
						Logger.printMessage("topActivity",
								"CURRENT Activity ::" + taskInfo.get(0).topActivity.getClassName(),
								Log.DEBUG);
						if (taskInfo.get(0).topActivity.getClassName().equals(
								LaunchActivity.class.getName())) {
							moveToActivity(BaseScreen.this,
									MainActivity.class,
									null, true, false, false);
						}
						// Reset after the third report so the next round (for example, after
						// returning from background) counts from zero again.
						apiCachingCount = 0;
					}
					break;
				// Reached when the cache-location request did not succeed. The app leaves the
				// launch screen without waiting for the three per-file fetches.
				case Constant.OPERATION_LAUNCH_NO_NETWORK:
					ActivityManager am = (ActivityManager) BaseScreen.this
							.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
					Logger.printMessage("topActivity",
							"CURRENT Activity ::" + taskInfo.get(0).topActivity.getClassName(),
							Log.DEBUG);
					if (taskInfo.get(0).topActivity.getClassName().equals(
							LaunchActivity.class.getName())) {
						moveToActivity(BaseScreen.this, MainActivity.class,
								null, true,
								false, false);
					}
					break;
				}
			}
		});

	}
	
	public void moveToActivity(final Activity currentContext,
			Class<?> newScreenClassName, Bundle bundle,
			boolean isFinishCurrent, boolean clearOldContext,
			boolean moveActivityToBack) {

		// Every failure here, including finish and startActivity, is only logged. The caller gets
		// no signal.
		try {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), newScreenClassName);
			if (null != bundle) {
				intent.putExtras(bundle);
			}
			// The current screen is finished before the new one starts. Because finish only takes
			// effect later, startActivity still runs from this activity.
			if (isFinishCurrent) {
				currentContext.finish();
			}
			if (clearOldContext) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			startActivity(intent);

			// Sends the whole task to the back after starting the new screen, not just this
			// activity.
			if (moveActivityToBack) {
				moveTaskToBack(true);
			}

		} catch (Exception e) {
			Logger.printMessage("Move to next Activity", e.getMessage(),
					Log.DEBUG);
		}
	}
		/**
	 * Formats a unix timestamp as a date
	 * 
	 * @param sec
	 *            The unix timestamp in seconds
	 * @return The date in MM/dd/yy format
	 */
	public String formatDate(int sec) {

		// Multiplying by the long 1000L keeps the result from overflowing int. For example, sec =
		// 86400 gives 86,400,000 ms, which is 01/02/70 in a UTC time zone. The date shown depends
		// on the device's time zone.
		long millis = sec * 1000L;

		return DateFormat.format(
				"MM/dd/yy", new Date(millis)).toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed here, so it never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			ActivityManager activityManager = (ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE);

			List<ActivityManager.RunningTaskInfo> tasks = activityManager
					.getRunningTasks(1);
			ActivityManager.RunningTaskInfo topTask = tasks.get(0);
			ComponentName componentName = topTask.topActivity;
			// The back sound plays on every screen except the launch screen. The key is still
			// passed to super in both cases.
			if (!componentName.getClassName().equals(
					LaunchActivity.class.getName())) {

				soundManager.playSound(SoundManager.TERMINATOR_SLIDE_CLOSED);
			}
			return super.onKeyUp(keyCode, event);
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Returning false keeps the options menu from ever being shown.
		return false;
	}
	
	/* Social network menu handlers */
	
	public void facebookMenuOnClick(View view) {
		soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
		Bundle b = new Bundle();
		b.putString("KEY:URL", "https://m.facebook.com/ExampleSeries");
		moveToActivity(this, SocialNetworkWebActivity.class, b, false, false, false);
	}

	public void twitterMenuOnClick(View view) {
		soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
		Bundle b = new Bundle();
		b.putString("KEY:URL", "https://m.twitter.com/ExampleStudio/");
        moveToActivity(this, SocialNetworkWebActivity.class, b, false, false, false);
	}
	
	public void googleMenuOnClick(View view) {
		soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
		Bundle b = new Bundle();
        b.putString("KEY:URL", "https://plus.google.com/100000000000000000000/posts");
        moveToActivity(this, SocialNetworkWebActivity.class, b, false, false, false);
	}

	public String getCountryId() {
		String countryName = getCountry();

		int tempId = -1;

		// Only the first top-level key of blocks.txt is searched. The first entry whose name
		// matches the country, ignoring case, wins.
		JSONFileCreater jsonFile = new JSONFileCreater("blocks.txt");
		String jsonData = jsonFile.readFile();
		if (jsonData != null) {

			try {
				JSONObject jObject = new JSONObject(jsonData);
				Iterator<?> itr = jObject.keys();
				if (itr.hasNext()) {
					String key = itr.next().toString();
					JSONArray jArray = jObject.getJSONArray(key);
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jChild = jArray.getJSONObject(i);
						if (jChild.getString("name").compareToIgnoreCase(
								countryName) == 0) {
							tempId = jChild.getInt("block_id");
							break;
						}
					}
				}

			} catch (JSONException e) {
				Logger.printMessage("Get data File", e.getMessage(),
						Log.DEBUG);
			}
		} else {
			Logger.printMessage("Get Block JSON File", "Fail to get file",
					Log.DEBUG);
		}

		String countryId;
		// "__" is returned when no entry matches, the file could not be read, or the JSON failed
		// to parse.
		if (tempId < 0)
			countryId = "__";
		else
			countryId = Integer.toString(tempId);

		return countryId;
	}
	
}
