package com.draronix.android.Marcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import campaign.CampaignServer;

/**
 * The host's part that a phone plays and Robolectric does not: the app's data folder, the
 * running-task info on the activity in front, and starting each activity the app asks for.
 */
public class Host {

	/**
	 * Robolectric's runner, with every http client class taken from the http client library, as
	 * on a phone: android-all holds a few of them (the TLS socket factory) in a form that doesn't fit it.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Leaving this package to the parent class loader means the test classpath's http
			// client classes are loaded, not the copies inside android-all.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	/**
	 * Tests build every app file path under this folder, and the constructor creates it, because a
	 * fresh run has no such directory.
	 */
	public static final File APP_DATA = new File("/data/data/com.draronix.android.Marcher");

	/**
	 * Every controller made by start, in start order. closeAll tears them all down and then
	 * empties the list.
	 */
	private final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();

	public Host() {
		APP_DATA.mkdirs();
		// As a phone binds an app that targets API 12 or lower: AsyncTasks run in parallel.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion <= 12) {
			ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// The phone's media decoder: every sound and recording here plays for a minute.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Starts the stand-in servers on 127.0.0.1:80 unless they are already running. */
	public static void serve() throws Exception {
		// A second start on the same port fails with BindException, which here means an earlier
		// test in this JVM already started the servers. Any other failure reaches the test.
		try {
			new CampaignServer(new File("stubs/data")).start();
		} catch (BindException e) {
			// already running in this JVM
		}
	}

	/** Takes every network down, as airplane mode does. */
	public static void networkDown() {
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		// Only Wi-Fi and mobile are replaced. Other network types keep whatever state the shadow
		// already holds.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	/** Gives both location providers a fresh, accurate fix at this place. */
	public static void moveTo(double latitude, double longitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location fix = new Location(provider);
			fix.setLatitude(latitude);
			fix.setLongitude(longitude);
			fix.setAccuracy(10f);
			// Both clocks are stamped with the current time, so the fix has an age of zero on
			// either one.
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).simulateLocation(fix);
		}
	}

	/** Starts LaunchActivity and the screen it moves on to, waiting for it at most timeoutMillis. */
	public Activity launch(long timeoutMillis) throws InterruptedException {
		// A null intent makes start build an empty one. The result is null if LaunchActivity asked
		// for nothing before the timeout.
		return awaitNext(start(LaunchActivity.class, null), timeoutMillis);
	}

	/** Lets the app run until the activity asks for another, then starts that one. */
	public Activity awaitNext(Activity from, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Each round advances the UI clock by 20 ms and then sleeps 20 ms of real time, so the
			// app's background threads can post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Activity next = next(from);
			// The look for a next activity comes before the deadline check, so even a timeout of 0
			// makes one look. On timeout the result is null.
			if (next != null || System.currentTimeMillis() > end) {
				return next;
			}
			Thread.sleep(20);
		}
	}

	/** Destroys every activity started here, as leaving the app does, so their tasks stop. */
	public void closeAll() {
		for (ActivityController<? extends Activity> controller : started) {
			try {
				// The steps run in lifecycle order. A controller that throws is skipped, so the
				// remaining ones still close.
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		// Cleared so that a second call does not tear the same activities down again.
		started.clear();
	}

	/** Creates, starts and resumes the activity, with the running task showing it in front. */
	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Set before the activity is built, so that its create and resume steps already find it
		// named in front.
		showInFront(cls);
		if (intent == null) {
			intent = new Intent();
		}
		// setClass overwrites any component the caller set, so the intent always targets cls.
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		started.add(controller);
		return controller.setup().get();
	}

	/** Starts the activity that the given one asked for, or returns null when it asked for none. */
	public Activity next(Activity from) {
		// Taking the intent removes it from the queue, so each request is started once. Another
		// call sees the following request, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the app's own threads run for the given time, running what they post to the UI thread on a clock that keeps pace. */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// The loop body runs at least once, even for 0 ms. The UI clock advances 20 ms for each 20
		// ms of sleep, so it keeps pace with real time.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		// The final idle runs only what is already due and does not move the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread's clock ahead by the given time, in 100 ms steps, letting threads keep up. */
	public static void fastForward(long millis) throws InterruptedException {
		// The UI clock moves 100 ms for each 5 ms of sleep, about twenty times real speed. A
		// remainder rounds up: 250 ms runs as three steps, 300 ms in all.
		for (long done = 0; done < millis; done += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
	}

	/** Lets the app run until the condition holds, at most timeoutMillis; returns whether it held. */
	public static boolean until(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The condition is tested right after an idle, so it sees what the UI thread just ran.
			if (condition.getAsBoolean()) {
				return true;
			}
			// This check comes after the condition, so a condition that turns true in the last
			// round still returns true.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Makes the running-task info name this activity as the one in front. */
	public void showInFront(Class<? extends Activity> cls) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), cls);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The task list is replaced by this single task, so any earlier front activity disappears
		// from it.
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** The texts of the visible text views on the activity's screen, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// A hidden or gone view cuts off its whole subtree, so its children are skipped even when
		// they are visible themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped. Subclasses of TextView, such as Button, are collected too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's screen into a PNG file (needs the native graphics mode). */
	public static void screenshot(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		// createBitmap throws for a width or height of zero, so the screen must already be laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// getParentFile is null for a bare file name, so png must name a folder.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		try {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
