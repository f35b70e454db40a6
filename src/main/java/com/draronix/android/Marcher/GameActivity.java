/*
 * Runs one mission of a map-based chase game. Tuning values come from resource arrays indexed by
 * the mission extra. Once an accurate enough location fix arrives, the code places random enemies
 * and checkpoints, snaps them to walking routes fetched by Route tasks, and then moves the enemies
 * toward the player once a second. progressGame is the state machine: each step runs on the UI
 * thread and triggers the next through CountDownTimers, handler posts or Route callbacks, while
 * assassinsToken and checkpointToken count the pending routes so a drawing step acts only when all
 * have returned. StealthMode drives a 32-frame meter; while it discharges (isRecharge false)
 * enemies freeze and cannot catch the player. Clearing every checkpoint saves the score, then
 * reuses or downloads a reward clip and shows a player whose seek buttons use keyRunnable's hold
 * count, and kill() releases everything when the activity is destroyed.
 */
package com.draronix.android.Marcher;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.draronix.android.Marcher.CustomOverlays.CustomItemizedOverlay;
import com.draronix.android.Marcher.CustomOverlays.MyOverlay;
import com.draronix.android.Marcher.Facebook.FBSessionStore;
import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Model.DataScore;
import com.draronix.android.Marcher.Model.Road;
import com.draronix.android.Marcher.Request.Generator.RequestGenerator;
import com.draronix.android.Marcher.Request.Request;
import com.draronix.android.Marcher.Request.RequestProcessor;
import com.draronix.android.Marcher.Request.ResultType;
import com.draronix.android.Marcher.Util.ArrowKeyButton;
import com.draronix.android.Marcher.Util.AudioPlayer;
import com.draronix.android.Marcher.Util.BCrypt;
import com.draronix.android.Marcher.Util.Constant;
import com.draronix.android.Marcher.Util.RandomPoint;
import com.draronix.android.Marcher.Util.RoadProvider;
import com.draronix.android.Marcher.Util.ScoreManager;
import com.draronix.android.Marcher.Util.SoundManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GameActivity extends BaseScreen {
    protected static final String TAG = GameActivity.class.getSimpleName();

	// *** Facebook Variables ***
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	// *** END Facebook Variables ***

	// *** WARNING *** all following variables are received from Extras
	private Boolean isMissionDecrypted = false; // boolean for downloading or pass the
										// game
	private int blockId; // use to decide which audio is downloaded // Extra
	/**
	 * Zero-based index used to pick every tuning value from the resource arrays in
	 * initializeGameParameters; the header shows it as missionNum + 1, so mission 0 is labelled 1.
	 */
	private int missionNum; // used to increase ArrayIndex for different Mission

	// *** Animation Variables ***
	private AnimationDrawable animateShareLeft;
	/**
	 * The restart and share arrow animations are assigned only when a success or fail box is
	 * inflated; restartOnClick and shareOnClick start them from these fields, and kill stops
	 * whichever ones are set.
	 */
	private AnimationDrawable animateShareRight;
	private AnimationDrawable animateRestartLeft;
	private AnimationDrawable animateRestartRight;
	// *** END Animation Variables ***

	// *** IMPORTANCE!!! The following variables take result from missionNum**
	private int chptMinDistance;
	/**
	 * Paired with chptMinDistance when RandomPoint generates checkpoint positions around the
	 * player; the assassin pair below plays the same role for enemies.
	 */
	private int chptMaxDistance;
	private int assassinsMinDistance;
	private int assassinsMaxDistance;
	/**
	 * Rises by one on each movement tick until it equals Constant.REROUTE_INTERVAL, which triggers
	 * a fresh route fetch for every enemy; it goes back to 0 when the last reroute callback
	 * returns, or at once when no network is available.
	 */
	private int reRouteToken; // counts ticks until the enemy routes are recomputed
	// *** END Dynamic Param (bounded with mission number)

	// *** IMPORTANCE!!! The following variables take result from missionNum**
	private float speed; // distance the assassins move per tick
	/**
	 * Total checkpoints for the mission; decryptedChptNum counts up to it and the header shows
	 * decrypted/total, for example 1/3.
	 */
	private int numChpt;
	private int numAssassins;
	/**
	 * rechargeTime and usageTime are in seconds; StealthMode spreads each over 32 frames, so a 24
	 * s recharge gives 24000 / 32 = 750 ms per frame.
	 */
	private int rechargeTime;
	private int usageTime;
	private int decryptingTime;
	/**
	 * Compared with Location.distanceBetween results, so in metres; checked only while isRecharge
	 * is true, so an enemy cannot catch the player during stealth.
	 */
	private int killDistance; // Radius from the assassins to kill the officer
	private int chptDistance; // Checkpoint radius
	private int warningDistance; // Assassin radius to warn the user
	/**
	 * An enemy between dangerDistance (exclusive) and warningDistance (inclusive) shows the
	 * warning bar, one at or inside dangerDistance shows the danger bar; unlike the mission values
	 * above, both come from Constant.
	 */
	private int dangerDistance;

	// *** END Static Parameters ***

	private int decryptedChptNum; // Update the number of Checkpoints decrypted

	// *** Init Components ***

	private SensorManager sensorManager;
	/**
	 * Orientation sensor registered in initializeActivity and unregistered in kill.
	 */
	private Sensor sensor; 
	private LocationManager locationManager;

	// *** END Components

	// *** Booleans for Media Controller Player ***
	private boolean isForward;
	/**
	 * Number of 500 ms keyRunnable ticks counted while a seek button is held; cancelLongPress
	 * turns each tick into one second of seek.
	 */
	private int seekCount;
	// *** END Booleans ***

	// *** Media Player ***
	private MediaPlayer recordingPlayer; // for reward media

	// *** Stealth Mode Count Down ***
	private StealthMode stealthMode;

	/**
	 * True while the stealth meter is recharging or full, false while stealth is active. Enemy
	 * movement, the catch test and the warning and danger bars all run only while it is true.
	 */
	private boolean isRecharge;
	/**
	 * When true, a finished recharge in StealthMode.onPostExecute leaves the stealth button
	 * locked.
	 */
	private boolean isDecrypting;
	/**
	 * Index 0 to 31 of the meter frame StealthMode last published; a new StealthMode starts its
	 * loop from this value, and a checkpoint reached mid-stealth mirrors it as 32 minus the value.
	 */
	private int stealthFrameNum; // hold for the frame on status bar

	// *** Animate Frame ***
	private AnimateFrame animateFrame;

	// *** Game Variables ***
	private GeoPoint currentGeo;
	/**
	 * Set once scanYourLocation accepts a fix; the next scan pass then builds currentGeo and moves
	 * on to OPERATION_GAME_ADD_LOCATION.
	 */
	private boolean isFirstFix = false;
	/**
	 * Set once the overlay's last fix is under 15 s old, and never cleared after that.
	 */
	private boolean isLastFix = false;
	/**
	 * Set when the scan step starts; the time elapsed since then widens the accepted accuracy in
	 * scanYourLocation.
	 */
	private double scanStartTime;

	// *** Screen Dynamic Variables & Components ***
	private MapView mapView;
	private MapController mapController;
	/**
	 * Draws the player position and compass; its getMyLocation value is the player position used
	 * by every distance check, and setInStealth follows the stealth state.
	 */
	private MyOverlay myOverlay;

	/*
	 * Game arrayList for positioning the random checkpoints and assassins pins
	 */
	private ArrayList<GeoPoint> checkpointGeo = new ArrayList<GeoPoint>();
	/**
	 * Random enemy starting points. Their count, not numAssassins, decides how many Road entries,
	 * overlay slots and pending routes are created.
	 */
	private ArrayList<GeoPoint> assassinsGeo = new ArrayList<GeoPoint>();
	/**
	 * One Road per enemy, at the same index as assassinsGeo. g1 is the enemy's current point, g2
	 * the end of its current route segment, routePoints the whole path, and
	 * indexOfPoints/numOfPoints track progress along it.
	 */
	private ArrayList<Road> road = new ArrayList<Road>();

	private Drawable checkPointDraw;
	private CustomItemizedOverlay checkPointItemizedOverlay;
	/**
	 * Sized once to the initial checkpoint count; after a checkpoint is removed only the first
	 * size() slots are rewritten and added.
	 */
	private OverlayItem[] checkPointOverlay;

	private Drawable assassinsDraw;
	private CustomItemizedOverlay assassinsItemizedOverlay;
	/**
	 * Sized to the enemy count in scanEnemy; rebuilt slot by slot each tick from road.get(i).g1.
	 */
	private OverlayItem[] assassinsOverlay;

	/**
	 * The map's live overlay list. Removing an overlay and adding it again puts it last, which
	 * makes it draw above the others.
	 */
	private List<Overlay> mapOverlays;
	/**
	 * Holds only the last checkpoint route task started by scanCheckpoint.
	 */
	private Route checkPointRoute;

	/**
	 * Number of checkpoint route tasks still pending; each successful one decrements it, and
	 * ADD_CHECKPOINT draws only when it reaches 0.
	 */
	private int checkpointToken;
	/**
	 * Number of enemy route tasks still pending, for both initial placement and reroutes;
	 * ADD_ENEMY draws, and a reroute resumes movement, only when it reaches 0.
	 */
	private int assassinsToken;

	private LocationListener networkLocationListener;
	private LocationListener gpsLocationListener;
	/**
	 * The newer of the cached GPS and network fixes, chosen in initializeGPS; scanYourLocation
	 * replaces it with the overlay's fix when that one is newer.
	 */
	private Location lastKnownLocation;

	// *** Audio / Music Components ***
	private AudioPlayer bgAudio = null; // background music
	private AudioPlayer introStealthAudio = null; // Intro stealth SFX
	private AudioPlayer warningMusic = null;
	private AudioPlayer dangerMusic = null;
	/**
	 * Self-restarting timer that plays random static bursts; created by
	 * controlVolume(AUDIO_STATIC_MUSIC) and cancelled on a catch, on success and in kill.
	 */
	private CountDownTimer staticMusicCountDown;

	private int staticMusicInterval;
	/**
	 * Starts at Constant.MAP_ACCURACY and is raised to 100, 125, 150 and 175 m as the location
	 * scan runs longer, then by 50 m on every pass after 19 s.
	 */
	private float accuracy = Constant.MAP_ACCURACY; // accepted fix accuracy, relaxed while scanning

	// *** Components ***
	private TextView tvGameMsg, tvGameInstruction;
	private TextView tvGameBarMsg;
	private TextView tvDecryptRecordingMsg;
	private TextView tvFailMsg;
	private TextView tvSuccessMsg;
	private TextView tvSFXBar;
	private TextView tvMission, tvMissionNum;
	private TextView tvCheckpoints, tvCheckpointsNum;
	private TextView tvScore, tvScoreNum;
	private TextView tvShare, tvRestart; // TextView for Share / Restart failed
											// mission

	private RelativeLayout rlGameLayer; // use for changing Background

	/**
	 * Top message bar container. Each step clears it and inflates a new layout into it, and
	 * findViewById then finds the ids inside whichever layout is currently inflated.
	 */
	private LinearLayout llGameMsgBox;
	private LinearLayout llGameEndMsgBox; // for selecting either restart or
											// share button

	private View vHiddenMsgBox;
	/**
	 * Most recently inflated message bar content; replaced each time the bar is rebuilt.
	 */
	private View vHiddenMsg;

	private ImageView ivPlayBtn;
	private ArrowKeyButton ivReverseBtn, ivForwardBtn;

	private ImageView ivStealthBtn; // stealth mode button
	private ImageView ivRestartLeftArrow, ivRestartRightArrow;
	private ImageView ivShareLeftArrow, ivShareRightArrow;

	private Button bSatellite, bStandard; // Button for Switching between
											// Standard and Satellite Mode Map

	private ScoreManager scoreManager;
	private ProgressBar progressBar;

	private String rewardAudioPath; // Store Reward Audio Path

	/**
	 * Cleared only by kill. progressGame and Route.doInBackground do nothing once it is false,
	 * which stops the state machine, including the movement loop.
	 */
	private boolean isPlaying = true;
	/**
	 * Set on a catch or when the last checkpoint is cleared; onPause stops finishing the activity
	 * once it is true, so the end screen can stay up.
	 */
	private boolean isGameEnded = false;

    /**
     * enemyHandler schedules the one-second movement tick, curPOIHandler runs the location-scan
     * checks, and kill removes anything still queued on all three.
     */
    private Handler enemyHandler;
    private Handler handler;
    private Handler curPOIHandler;
    private float[] azimuthValues = { 0 };

	private float mAccel = 0.00f;
	private float mAccelCurrent = SensorManager.GRAVITY_EARTH;
	private float mAccelLast = SensorManager.GRAVITY_EARTH;
	private boolean isDetectShake = false;

	/**
	 * Shared by every error dialog. Route callbacks show a dialog only while this is still null,
	 * so one failure dialog appears at a time; kill dismisses it if it is showing.
	 */
	private AlertDialog alertDialog = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.game_view_layout);

        // Keeps the display awake during the mission; kill turns this off again.
        keepScreenOn(true);
		initializeHeaderLayoutReferences(GameActivity.this);
		// Must run before initializeActivity, which reads numChpt, decryptedChptNum and the score
		// to fill the header.
		initializeGameParameters(); // Call by Extras
        initializeActivity(); // initialize screen components

        // With no network, OK only finishes the activity; music, location and the state machine
        // are never started.
        if(!isNetworkAvailable()) {
			alertDialog = new AlertDialog.Builder(GameActivity.this).create();
			alertDialog.setCancelable(false);
			alertDialog.setTitle(getText(R.string.network_disable));
			alertDialog.setMessage(getString(R.string.network_enable_message));
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alertDialog.show();
		} else if (!isLocationGPSProviderAvailable()) {
			alertDialog = new AlertDialog.Builder(GameActivity.this).create();
			alertDialog.setCancelable(false);
			alertDialog.setTitle(getText(R.string.gps_disable));
			alertDialog.setMessage(getString(R.string.gps_request_message));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					toggleGPS();
				}
			});
			alertDialog.show();
		} else {
			// The players must exist before the state machine runs, because later steps and the
			// message bar animations switch between them with controlVolume.
			initializeMusic();
			// Fills lastKnownLocation, which the scan step needs as a starting point.
			initializeGPS(); // get current location for mapcontroller
			// A mission already decrypted skips the chase and opens the completion screen with its
			// stored score and reward.
			if (!isMissionDecrypted) {
				progressGame(Constant.OPERATION_GAME_SCAN_LOCATION);
			} else {
				progressGame(Constant.OPERATION_GAME_COMPLETED);
			}
		}
    }

    /**
     * Turns overlay tracking back on after a pause; the provider callbacks also switch it on and
     * off.
     */
    @Override
	protected void onResume() {
		super.onResume();
		myOverlay.enableMyLocation();
		myOverlay.enableCompass();
	}

	/**
	 * Leaving the screen mid-mission ends it: the activity finishes unless the game is over or the
	 * top activity's class name equals one fixed updater download activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested, and its top activity is compared by class name below.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        Logger.printMessage("topActivity",
                "CURRENT Activity ::" + taskInfo.get(0).topActivity.getClassName(), Log.DEBUG);
		
		if (!isGameEnded && !taskInfo.get(0).topActivity.getClassName().equals("com.motorola.blur.updater.DownloadActivity"))
		finish();
		Logger.printMessage(TAG, "onPause", Log.DEBUG);
	}

	/**
	 * Finishes on every stop, including after the game has ended.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Logger.printMessage(TAG, "onStop", Log.DEBUG);
		finish();
	}

	/**
	 * kill runs before the base class teardown, so isPlaying is false and every timer, player and
	 * listener is released first.
	 */
	@Override
    protected void onDestroy() {
		kill();
        super.onDestroy();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reads the launching intent's extras and picks each tuning value at index missionNum from its
	 * resource array; the literal second argument is used when the array has no value at that
	 * index.
	 */
	private void initializeGameParameters() {
		scoreManager = ScoreManager.getInstance();
		// True means the mission was already completed; the activity then shows the completion
		// screen instead of the chase.
		isMissionDecrypted = getIntent().getBooleanExtra("MISSION_STATE", false);
		missionNum = getIntent().getIntExtra("MISSION", 0);
		// Defaults to -1 when absent; the completion flag is written only for blockId > 0, and the
		// id is also part of the score and reward keys.
		blockId = getIntent().getIntExtra("MISSION_ID", -1);
		Resources res = getResources();

		TypedArray chptMinArr = res.obtainTypedArray(R.array.chpt_min_distance);
		TypedArray chptMaxArr = res.obtainTypedArray(R.array.chpt_max_distance);
		TypedArray assassinsMinArr = res.obtainTypedArray(R.array.assassin_min_distance);
		TypedArray assassinsMaxArr = res.obtainTypedArray(R.array.assassin_max_distance);
		TypedArray speedArr = res.obtainTypedArray(R.array.speed);
		TypedArray numChptArr = res.obtainTypedArray(R.array.num_chpt);
		TypedArray numAssassinsArr = res.obtainTypedArray(R.array.num_assassins);
		TypedArray rechargeTimeArr = res.obtainTypedArray(R.array.recharge_time);
		TypedArray usageTimeArr = res.obtainTypedArray(R.array.usage_time);
		TypedArray decryptingTimeArr = res.obtainTypedArray(R.array.descryption_time);
		TypedArray killDistanceArr = res.obtainTypedArray(R.array.kill_distance);
		TypedArray chptDistanceArr = res.obtainTypedArray(R.array.chpt_distance);

		// the mission numbers for easy template
		chptMinDistance = chptMinArr.getInt(missionNum, 50);
		// Example with no array entries: checkpoints are placed between 50 and 75 and assassins
		// between 100 and 150 from the player, in RandomPoint's distance units.
		chptMaxDistance = chptMaxArr.getInt(missionNum, 75);
		assassinsMinDistance = assassinsMinArr.getInt(missionNum, 100);
		assassinsMaxDistance = assassinsMaxArr.getInt(missionNum, 150);
		// Also copied to every Road as assassinSpeed in scanEnemy.
		speed = speedArr.getFloat(missionNum, 2f);
		numChpt = numChptArr.getInt(missionNum, 3);
		numAssassins = numAssassinsArr.getInt(missionNum, 3);
		// Defaults of 24 s recharge and 15 s stealth use give 750 ms and 468 ms per meter frame in
		// StealthMode.
		rechargeTime = rechargeTimeArr.getInt(missionNum, 24);
		usageTime = usageTimeArr.getInt(missionNum, 15);
		decryptingTime = decryptingTimeArr.getInt(missionNum, 15);
		killDistance = killDistanceArr.getInt(missionNum, 15);
		chptDistance = chptDistanceArr.getInt(missionNum, 15);

		warningDistance = Constant.WARNING_DISTANCE; // get Enemy Distance to call warning Message
		dangerDistance = Constant.DANGER_DISTANCE; // get Enemy Distance to call danger Message
		// Starting with isRecharge true makes the first StealthMode a recharge, so the stealth
		// button unlocks only after one full rechargeTime.
		isRecharge = true;
		stealthFrameNum = 0; // acts as variable to store earlier discharged
								// time
		isDecrypting = false; // state to check if any decryption agent running

		// A replay shows every checkpoint as done and restores the score stored under "score" +
		// blockId; a new run resets the shared score.
		if (isMissionDecrypted) { // When Mission Decrypted
			decryptedChptNum = numChpt;
			scoreManager.setScore(preferences.getInt("score" + blockId, 0));
		} else {
			decryptedChptNum = 0;
			scoreManager.resetScore();
		}

		reRouteToken = 0;

        // Created on the UI thread during onCreate, so all three post to the main thread.
        this.enemyHandler = new Handler();
        this.handler = new Handler();
        this.curPOIHandler = new Handler();
    }

	private void initializeActivity() {
		// *** Initialize Compass ***

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Orientation updates go to sensorListener, whose callbacks are empty.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

		// *** Initialize Main Screen (Map,Textview, Buttons) ***

		mapView = (MapView) findViewById(R.id.mpGameMap);
		// Starts in satellite mode, so satelliteOnClick does nothing until standardOnClick has
		// switched the map away.
		mapView.setSatellite(true);
		mapView.setBuiltInZoomControls(false);
		mapView.postInvalidate();

		// Returning false leaves touch handling to the map's own gestures.
		mapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				return false;
			}
		});

		// The display's scaled density chooses the default zoom level below.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.scaledDensity;

		// Used to centre and animate the map on the player in ADD_LOCATION.
		mapController = mapView.getController();

		// Low and medium density screens use the LDPI and MDPI zoom levels, all others HDPI.
		if (density == 0.75)
			mapController.setZoom(Constant.DEFAULT_ZOOMLEVEL_LDPI);
		else if (density == 1)
			mapController.setZoom(Constant.DEFAULT_ZOOMLEVEL_MDPI);
		else
			mapController.setZoom(Constant.DEFAULT_ZOOMLEVEL_HDPI);

		// Live list; later steps add and remove overlays on it directly.
		mapOverlays = mapView.getOverlays();

		tvMission = (TextView) findViewById(R.id.tvMission);
		tvMission.setTypeface(knulMedium);
		tvMission.setTextSize(Constant.TEXT_SIZE_GAME_HEADER);
		tvMission.setText(tvMission.getText().toString().toUpperCase());

		tvCheckpoints = (TextView) findViewById(R.id.tvCheckpoints);
		tvCheckpoints.setTypeface(knulMedium);
		tvCheckpoints.setTextSize(Constant.TEXT_SIZE_GAME_HEADER);
		tvCheckpoints.setText(tvCheckpoints.getText().toString().toUpperCase());

		tvScore = (TextView) findViewById(R.id.tvScore);
		tvScore.setTypeface(knulMedium);
		tvScore.setTextSize(Constant.TEXT_SIZE_GAME_HEADER);
		tvScore.setText(tvScore.getText().toString().toUpperCase());

		tvMissionNum = (TextView) findViewById(R.id.tvMissionNum);
		tvMissionNum.setTypeface(knulMedium);
		tvMissionNum.setTextSize(Constant.TEXT_SIZE_GAME_HEADER);
		// Turns the zero-based index into a label: missionNum 0 shows 1.
		tvMissionNum.setText(String.valueOf(missionNum + 1));

		tvCheckpointsNum = (TextView) findViewById(R.id.tvCheckpointsNum);
		tvCheckpointsNum.setTypeface(knulMedium);
		tvCheckpointsNum.setTextSize(Constant.TEXT_SIZE_GAME_HEADER);
		// Header reads decrypted/total, for example 0/3 at the start or 3/3 on a replay.
		tvCheckpointsNum.setText(String.valueOf(decryptedChptNum));
		tvCheckpointsNum.append("/");
		tvCheckpointsNum.append(String.valueOf(numChpt));

		tvScoreNum = (TextView) findViewById(R.id.tvScoreNum);
		tvScoreNum.setTypeface(knulMedium);
		tvScoreNum.setTextSize(Constant.TEXT_SIZE_GAME_HEADER);
		tvScoreNum.setText(String.valueOf(scoreManager.getScore()));

		rlGameLayer = (RelativeLayout) findViewById(R.id.rlGameLayer);

		llGameMsgBox = (LinearLayout) findViewById(R.id.llGameMsgBox);
		llGameEndMsgBox = (LinearLayout) findViewById(R.id.llGameEndMsgBox);

		// Locked until the first recharge finishes in StealthMode.onPostExecute.
		ivStealthBtn = (ImageView) findViewById(R.id.ivStealthBtn);
		ivStealthBtn.setClickable(false);

		bSatellite = (Button) findViewById(R.id.bSatellite);
		bSatellite.setTypeface(knulMedium);
		bSatellite.setTextSize(Constant.TEXT_SIZE_GAME_MODE_BUTTON);
		bSatellite.setText(bSatellite.getText().toString().toUpperCase());

		bStandard = (Button) findViewById(R.id.bStandard);
		bStandard.setTypeface(knulMedium);
		bStandard.setTextSize(Constant.TEXT_SIZE_GAME_MODE_BUTTON);
		bStandard.setText(bStandard.getText().toString().toUpperCase());

		// *** END Initialize Main Screen ***

		// *** Initialize Drawable for points ***
		checkPointDraw = getResources().getDrawable(R.drawable.checkpoint);
		// Checkpoint and enemy pins each share one drawable in their own overlay, so the layer
		// order of the two overlays decides which draws on top.
		checkPointItemizedOverlay = new CustomItemizedOverlay(checkPointDraw, this);

		assassinsDraw = getResources().getDrawable(R.drawable.enemy);
		assassinsItemizedOverlay = new CustomItemizedOverlay(assassinsDraw, this);

		// Created and tracking here, but added to the map only in OPERATION_GAME_ADD_LOCATION
		// after a fix is accepted.
		myOverlay = new MyOverlay(GameActivity.this, mapView, density);
		myOverlay.enableCompass();
		myOverlay.enableMyLocation();
	}

	private void initializeMusic() {

		// initialize intro stealth mode audio
		introStealthAudio = new AudioPlayer(this, Constant.AUDIO_INTRO_AND_STEALTH_MUSIC);
		// All four players loop. controlVolume starts them together at volume 0 and then changes
		// only the volumes, so switching mood does not restart a track.
		introStealthAudio.setRepeatAudio(true);
		// *** start normal mode bgm **
		bgAudio = new AudioPlayer(this, Constant.AUDIO_BACKGROUND_MUSIC);
		bgAudio.setRepeatAudio(true);
		// *** WARNING enemy nearby **
		warningMusic = new AudioPlayer(this, Constant.AUDIO_WARNING_MUSIC);
		warningMusic.setRepeatAudio(true);
		// *** DANGER enemy very close **
		dangerMusic = new AudioPlayer(this, Constant.AUDIO_DANGER_MUSIC);
		dangerMusic.setRepeatAudio(true);

		// A decrypted mission goes straight to the completion screen, so the loops are not
		// started.
		if (!isMissionDecrypted) {
			controlVolume(Constant.AUDIO_START);
			controlVolume(Constant.AUDIO_INTRO_MUSIC);
		}
	}

	/**
	 * Chooses the soundscape. Most cases make exactly one loop audible and mute the rest;
	 * AUDIO_START starts all four silently, AUDIO_STATIC_MUSIC schedules random static bursts, and
	 * AUDIO_STOP stops whichever players exist.
	 */
	private void controlVolume(int musicType) {
		switch (musicType) {
		// Intro and stealth cases set the same volumes, because one player carries both the intro
		// and the stealth loop.
		case Constant.AUDIO_INTRO_MUSIC:
			bgAudio.setVolume(0);
			introStealthAudio.setVolume(1);
			warningMusic.setVolume(0);
			dangerMusic.setVolume(0);
			break;

		// Called once before any volume case, so that the volume cases only need to change levels.
		case Constant.AUDIO_START:
			bgAudio.setVolume(0);
			bgAudio.startAudio();
			introStealthAudio.setVolume(0);
			introStealthAudio.startAudio();
			warningMusic.setVolume(0);
			warningMusic.startAudio();
			dangerMusic.setVolume(0);
			dangerMusic.startAudio();
			break;

		case Constant.AUDIO_BACKGROUND_MUSIC:
			bgAudio.setVolume(1);
			introStealthAudio.setVolume(0);
			warningMusic.setVolume(0);
			dangerMusic.setVolume(0);
			break;

		// The first burst comes after STATIC_MUSIC_INTERVAL_MAX ms; onTick is empty, so the tick
		// interval only paces the timer.
		case Constant.AUDIO_STATIC_MUSIC:
			staticMusicInterval = Constant.STATIC_MUSIC_INTERVAL_MAX;
			staticMusicCountDown = new CountDownTimer(staticMusicInterval, Constant.STATIC_MUSIC_INTERVAL) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					// After each burst the next delay is drawn from STATIC_MUSIC_INTERVAL_MIN to
					// STATIC_MUSIC_INTERVAL_MAX - 1 ms, and the sound id from TERMINATOR_STATIC to
					// TERMINATOR_STATIC + 16. The timer restarts itself, so this keeps going until it
					// is cancelled.
					staticMusicInterval = new Random().nextInt(Constant.STATIC_MUSIC_INTERVAL_MAX - Constant.STATIC_MUSIC_INTERVAL_MIN) + Constant.STATIC_MUSIC_INTERVAL_MIN;
					int staticInd = new Random().nextInt(17) + SoundManager.TERMINATOR_STATIC;
					soundManager.playSound(staticInd);
					// Starting the same timer again from onFinish makes the bursts repeat until
					// cancel is called.
					staticMusicCountDown.start();
				}
			};
			// set delay to play static noise
			staticMusicCountDown.start();
			break;

		case Constant.AUDIO_WARNING_MUSIC: // Clear existing music, down grade to
										// warning music
			bgAudio.setVolume(0);
			introStealthAudio.setVolume(0);
			warningMusic.setVolume(1);
			dangerMusic.setVolume(0);
			break;

		case Constant.AUDIO_DANGER_MUSIC: // Clear existing music, switch to
										// danger music
			bgAudio.setVolume(0);
			introStealthAudio.setVolume(0);
			warningMusic.setVolume(0);
			dangerMusic.setVolume(1);
			break;

		case Constant.AUDIO_STEALTH_MUSIC:
            bgAudio.setVolume(0);
            introStealthAudio.setVolume(1);
            warningMusic.setVolume(0);
            dangerMusic.setVolume(0);
            break;

		// The null checks let this run even if initializeMusic has not created the players.
		case Constant.AUDIO_STOP:
			if (bgAudio != null)
				bgAudio.stopAudio();
			if (introStealthAudio != null)
				introStealthAudio.stopAudio();
			if (warningMusic != null)
				warningMusic.stopAudio();
			if (dangerMusic != null)
				dangerMusic.stopAudio();
			break;
		}
	}

	// *** Get Location from GPS or Network ***
	private void initializeGPS() {

		// Two listeners are kept so each provider's updates can be requested and later removed
		// separately.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		gpsLocationListener = new GPSLocationListener();
		networkLocationListener = new NetworkLocationListener();

		// low comes from coarse criteria and high from fine criteria. getBestProvider(..., true)
		// considers only enabled providers; when none matches it returns null and getProvider
		// throws IllegalArgumentException, which the catch logs, leaving the variable null.
		LocationProvider low = null;
		LocationProvider high = null;

		try {
			low = locationManager.getProvider(locationManager.getBestProvider(createCoarseCriteria(), true));
			Logger.printMessage("Location Provider (Coarse Criteria)",
                    low.getName(), Log.DEBUG);
		} catch (IllegalArgumentException e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}

		try {
			high = locationManager.getProvider(locationManager.getBestProvider(createFineCriteria(), true));
			Logger.printMessage("Location Provider (Fine Criteria)",
                    high.getName(), Log.DEBUG);
		} catch (IllegalArgumentException e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}

		// Updates are requested with no minimum time and a LOCATION_UPDATE_DISTANCE_INTERVAL (1 m)
		// minimum distance, so the listeners fire on almost every move.
		if (low != null && locationManager.isProviderEnabled(low.getName()))
			locationManager.requestLocationUpdates(low.getName(), 0L,
					Constant.LOCATION_UPDATE_DISTANCE_INTERVAL, networkLocationListener);

		// A provider is registered only if it exists and is currently enabled.
		if (high != null && locationManager.isProviderEnabled(high.getName()))
			locationManager.requestLocationUpdates(high.getName(), 0L,
					Constant.LOCATION_UPDATE_DISTANCE_INTERVAL, gpsLocationListener);

		// With neither provider, the GPS dialog is shown and no cached fix is read.
		if (high == null && low == null) {
            Logger.printMessage("GPS Provider", "No provider",
                    Log.DEBUG);
			alertDialog = new AlertDialog.Builder(GameActivity.this).create();
			alertDialog.setCancelable(false);
			alertDialog.setTitle(getText(R.string.gps_disable));
			alertDialog.setMessage(getString(R.string.gps_request_message));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					toggleGPS();
				}
			});
			alertDialog.show();
		} else {
			// The cached fixes are read from the GPS and network providers by name, whichever
			// providers were chosen above.
			Location networkLastKnown = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			Location gpsLastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			// Takes the newer of the two fixes by time; for example a GPS fix at 100 s beats a
			// network fix at 90 s, and a tie goes to GPS.
			if ((gpsLastKnown != null && networkLastKnown != null)) {
				if (gpsLastKnown.getTime() >= networkLastKnown.getTime()) {
					lastKnownLocation = gpsLastKnown;
				} else {
					lastKnownLocation = networkLastKnown;
				}
			} else if (gpsLastKnown != null) {
				lastKnownLocation = gpsLastKnown;
			} else if (networkLastKnown != null) {
				lastKnownLocation = networkLastKnown;
			} else {
				lastKnownLocation = null;
			}

			// The cached fixes are read once more when the last known fix is both older than 15 s
			// and less accurate than 75 m; newer fixes come through the location updates.
			if (lastKnownLocation != null && (System.currentTimeMillis() - lastKnownLocation.getTime()) > 15000
					&& lastKnownLocation.getAccuracy() > 75.0f) {
				// Same choice as above, repeated on a fresh read of both caches.
				gpsLastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				networkLastKnown = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				if ((gpsLastKnown != null && networkLastKnown != null)) {
					if (gpsLastKnown.getTime() >= networkLastKnown.getTime()) {
						lastKnownLocation = gpsLastKnown;
					} else {
						lastKnownLocation = networkLastKnown;
					}
				} else if (gpsLastKnown != null) {
					lastKnownLocation = gpsLastKnown;
				} else if (networkLastKnown != null) {
					lastKnownLocation = networkLastKnown;
				} else {
					lastKnownLocation = null;
				}
			}

			// No cached fix at all: the dialog's OK finishes the activity; scanYourLocation shows
			// the same dialog if it still finds none.
			if (lastKnownLocation == null) {
				alertDialog = new AlertDialog.Builder(GameActivity.this).create();
				alertDialog.setTitle(getText(R.string.current_location_unavailable));
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				alertDialog.show();
			}
		}
    }

	// *** HANDLE DIFFERENT BEHAVIOR FOR LOCATION DIFFERENT PROVIDERS
	private class GPSLocationListener implements LocationListener {

		/**
		 * Losing the provider turns off the overlay's tracking and compass; onStatusChanged with
		 * AVAILABLE turns them on again.
		 */
		@Override
		public void onProviderDisabled(String provider) {
			myOverlay.disableCompass();
			myOverlay.disableMyLocation();
            Logger.printMessage(
                    "Location Manager", getString(R.string.gps_disable),
                    Log.DEBUG);
		}

		@Override
		public void onProviderEnabled(String provider) {
            Logger.printMessage(
                    "Location Manager", getString(R.string.gps_enable),
                    Log.DEBUG);
		}

		/**
		 * Status changes toggle the overlay: AVAILABLE enables tracking and compass,
		 * OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE disable both.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			case LocationProvider.AVAILABLE:
				myOverlay.enableCompass();
				myOverlay.enableMyLocation();
                Logger.printMessage("Location Manager",
                        getString(R.string.gps_enable), Log.DEBUG);
				break;
			case LocationProvider.OUT_OF_SERVICE:
				myOverlay.disableCompass();
				myOverlay.disableMyLocation();
                Logger.printMessage("Location Manager",
                        getString(R.string.gps_out_of_service), Log.DEBUG);
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				myOverlay.disableCompass();
				myOverlay.disableMyLocation();
                Logger.printMessage("Location Manager",
                        getString(R.string.gps_temp_disable), Log.DEBUG);
				break;

			}
		}

		/**
		 * Each update from this provider adds one point. The network listener does the same, so
		 * when both providers deliver fixes, each one scores.
		 */
		@Override
		public void onLocationChanged(Location location) {
			scoreManager.addScore(1);
			tvScoreNum.setText(String.valueOf(scoreManager.getScore()));
		}
	}

	/**
	 * Same handling as GPSLocationListener, kept as a separate instance so initializeGPS,
	 * scanYourLocation and kill can register and remove the network provider on its own.
	 */
	private class NetworkLocationListener implements LocationListener {

        @Override
        public void onProviderDisabled(String provider) {
            myOverlay.disableCompass();
            myOverlay.disableMyLocation();
            Logger.printMessage(
                    "Location Manager", getString(R.string.gps_disable),
                    Log.DEBUG);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.printMessage(
                    "Location Manager", getString(R.string.gps_enable),
                    Log.DEBUG);
        }

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
            case LocationProvider.AVAILABLE:
                myOverlay.enableCompass();
                myOverlay.enableMyLocation();
                Logger.printMessage("Location Manager",
                        getString(R.string.gps_enable), Log.DEBUG);
                break;
			case LocationProvider.OUT_OF_SERVICE:
				myOverlay.disableCompass();
				myOverlay.disableMyLocation();
                Logger.printMessage("Location Manager",
                        getString(R.string.gps_out_of_service), Log.DEBUG);
                break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				myOverlay.disableCompass();
				myOverlay.disableMyLocation();
                Logger.printMessage("Location Manager",
                        getString(R.string.gps_temp_disable), Log.DEBUG);
                break;
			}
		}

		/**
		 * Adds one point per network update and refreshes the header score.
		 */
		@Override
		public void onLocationChanged(Location location) {
			scoreManager.addScore(1);
			tvScoreNum.setText(String.valueOf(scoreManager.getScore()));
		}
	}

	// *** Main game state machine ***

	private void progressGame(final int step) {
        // Runs one state-machine step. The usual order is SCAN_LOCATION, ADD_LOCATION, SCAN_ENEMY,
        // ADD_ENEMY, SCAN_CHECKPOINT, ADD_CHECKPOINT, COUNTDOWN, START, then MOVING_ENEMY
        // repeating each second; COMPLETED is entered from onCreate for a decrypted mission.
        Logger.printMessage(TAG, "Game Progress: "
                + step, Log.DEBUG);

		// Callers include Route callbacks, timers and handler posts, so the work is posted to the
		// UI thread; when called from the UI thread it runs immediately.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// After kill clears isPlaying, every step, including the movement loop, stops
				// here.
				if (isPlaying) {
					switch (step) {
					case Constant.OPERATION_GAME_SCAN_LOCATION:
						// *** Mission briefing ***

						vHiddenMsg = getLayoutInflater().inflate(R.layout.game_layer_msg_box,
								llGameMsgBox, false);
						// The briefing box goes into the message bar; the text views found next
						// are reused by every briefing step up to START.
						llGameMsgBox.addView(vHiddenMsg);

						// These lookups succeed only after the box has been added to the window.
						tvGameMsg = (TextView) findViewById(R.id.tvGameMsg);
						tvGameMsg.setTypeface(knulMedium);
						tvGameMsg.setTextSize(Constant.TEXT_SIZE_GAME_MESSAGE);

						tvGameInstruction = (TextView) findViewById(R.id.tvGameInstruction);
						tvGameInstruction.setTypeface(knulMedium);
						tvGameInstruction.setTextSize(Constant.TEXT_SIZE_GAME_MESSAGE);
                        tvGameInstruction.setText(getString(R.string.scan_location_message));

						// Cycles the green loading frames as the message background until the next
						// step cancels this task.
						animateFrame = new AnimateFrame(tvGameMsg, R.array.loading_bar_green);
						animateFrame.execute();

						showAndAnimateMsgBar(llGameMsgBox, Constant.OPERATION_GAME_SCAN_LOCATION);
						// Marks the start of the scan; scanYourLocation uses the elapsed time from
						// here to relax the accuracy threshold.
						scanStartTime = System.currentTimeMillis();

						scanYourLocation();
						break;

					case Constant.OPERATION_GAME_ADD_LOCATION:
						// Removes the layer background so the map shows through.
						rlGameLayer.setBackgroundResource(0);

						synchronized (mapOverlays) {

							// The player's overlay joins the map only now, after a fix has been
							// accepted.
							mapOverlays.add(myOverlay);
						}
						soundManager.playSound(SoundManager.TERMINATOR_HAVEYOUBEENLOCATED); // Alert user that the app is ready
						// Centres the map on the accepted position, which also anchors the enemy
						// and checkpoint placement that follows.
						mapController.animateTo(currentGeo);
						mapController.setCenter(currentGeo);

                        // After 3 s the enemy scan starts.
                        new CountDownTimer(3000, 1000) {

							@Override
							public void onTick(long arg0) {
							}

							@Override
							public void onFinish() {
                                progressGame(Constant.OPERATION_GAME_SCAN_ENEMY);
                                this.cancel();
							}
						}.start();
						break;

					case Constant.OPERATION_GAME_SCAN_ENEMY:
						// get random assassin geoPoint
						tvGameMsg.setText(getString(R.string.scan_enemy_message));
						tvGameInstruction.setText(getString(R.string.scan_enemy_instruction));

						// Each briefing phase swaps the loading bar: cancel the running
						// AnimateFrame, then start one in this phase's colour, red for enemies,
						// yellow for checkpoints, green for the countdown.
						if (!animateFrame.isCancelled())
							animateFrame.cancel(true);

						animateFrame = new AnimateFrame(tvGameMsg, R.array.loading_bar_red);
						animateFrame.execute();

						scanEnemy();
						break;

					// Every initial enemy Route callback enters this step, but only the last one,
					// with assassinsToken at 0, draws the enemies and moves on, so the drawing
					// happens once per mission.
					case Constant.OPERATION_GAME_ADD_ENEMY:
						// put assassins from geoPoint
						if (assassinsToken == 0) {
							// Removing before adding keeps the overlay in the list exactly once.
							if (mapOverlays.contains(assassinsItemizedOverlay))
								mapOverlays.remove(assassinsItemizedOverlay);

							assassinsItemizedOverlay.clearOverlay();
							for (int i = 0; i < assassinsGeo.size(); i++) {
								// Pins go at road.get(i).g1, the first route point set by the
								// Route callback, which is that enemy's random starting point.
								assassinsOverlay[i] = new OverlayItem(road.get(i).g1, null, null);
								assassinsItemizedOverlay.addOverlay(assassinsOverlay[i]);
							}

							mapOverlays.add(assassinsItemizedOverlay);

							soundManager.playSound(SoundManager.TERMINATOR_HAVEYOUBEENLOCATED);

                            new CountDownTimer(3000, 1000) {

								@Override
								public void onTick(long arg0) {
								}

								@Override
								public void onFinish() {
                                    progressGame(Constant.OPERATION_GAME_SCAN_CHECKPOINT);
                                    this.cancel();
								}
							}.start();
						}
						break;

					case Constant.OPERATION_GAME_SCAN_CHECKPOINT:
						// get random checkpoints
						tvGameMsg.setText(getString(R.string.scan_checkpoints_message));
						tvGameInstruction.setText(getString(R.string.scan_checkpoints_instruction));

						if (!animateFrame.isCancelled())
							animateFrame.cancel(true);

						animateFrame = new AnimateFrame(tvGameMsg, R.array.loading_bar_yellow);
						animateFrame.execute();

						scanCheckpoint();
						break;

					// Same gate as ADD_ENEMY using checkpointToken; by now each Route callback has
					// replaced its checkpoint with the snapped route start.
					case Constant.OPERATION_GAME_ADD_CHECKPOINT:
						// put checkpoint from geoPoint
						if (checkpointToken == 0) {
							if (mapOverlays.contains(checkPointItemizedOverlay))
								mapOverlays.remove(checkPointItemizedOverlay);

							// Checkpoint pins use the snapped positions in checkpointGeo.
							for (int i = 0; i < checkpointGeo.size(); i++) {
								checkPointOverlay[i] = new OverlayItem(checkpointGeo.get(i), null, null);
								checkPointItemizedOverlay.addOverlay(checkPointOverlay[i]);
							}
							
							mapOverlays.add(checkPointItemizedOverlay);

							// Workaround to put the Assassins (Red outline
							// pin) on the top layer
							mapOverlays.remove(assassinsItemizedOverlay);
							mapOverlays.add(assassinsItemizedOverlay);

							soundManager.playSound(SoundManager.TERMINATOR_CHECKPOINT);

							// Goes straight on to the countdown; because this already runs on the
							// UI thread, the nested step runs immediately.
							progressGame(Constant.OPERATION_GAME_COUNTDOWN);
						}
						break;

					case Constant.OPERATION_GAME_COUNTDOWN:
						tvGameMsg.setText(getString(R.string.countdown_message));
						tvGameInstruction.setText(null);
						// Switches the instruction line to the bold face at 19 for the large
						// countdown text.
						tvGameInstruction.setTypeface(knulBold);
						tvGameInstruction.setTextSize(19f);

						if (!animateFrame.isCancelled())
							animateFrame.cancel(true);

						animateFrame = new AnimateFrame(tvGameMsg, R.array.loading_bar_green);
						animateFrame.execute();

						// 7.5 s timer ticking every 1.5 s. The branch is chosen by arg0 / 1500
						// with integer division: a tick reporting 6100 ms gives 4 and shows the
						// first count, 1600 ms gives 1 and shows GO, and a value of 5 or 0 shows
						// nothing.
						new CountDownTimer(7500, 1500) {

							@Override
							public void onTick(long arg0) {
								if ((arg0 / 1500) == 4) {
                                    tvGameInstruction.setText(getString(R.string.start_cd_3));
                                    soundManager.playSound(SoundManager.TERMINATOR_COUNTDOWN);
								} else if ((arg0 / 1500) == 3) {
                                    tvGameInstruction.setText(getString(R.string.start_cd_2));
                                    soundManager.playSound(SoundManager.TERMINATOR_COUNTDOWN);
								} else if ((arg0 / 1500) == 2) {
                                    tvGameInstruction.setText(getString(R.string.start_cd_1));
                                    soundManager.playSound(SoundManager.TERMINATOR_COUNTDOWN);
								} else if ((arg0 / 1500) == 1) {
                                    tvGameInstruction.setText(getString(R.string.start_cd_go));
									soundManager.playSound(SoundManager.TERMINATOR_COUNTDOWN);
								}
							}

							@Override
							public void onFinish() {
								if (!animateFrame.isCancelled())
									animateFrame.cancel(true);
								progressGame(Constant.OPERATION_GAME_START);
                                this.cancel();
							}
						}.start();
						break;

					// Hides the briefing bar; its animation end switches to the background loop
					// and starts the static bursts. Then the first stealth recharge and the
					// movement loop start.
					case Constant.OPERATION_GAME_START:
						hideAndAnimateMsgBar(llGameMsgBox, Constant.OPERATION_GAME_START);
						tvGameMsg.setText(null);

						tvGameMsg.setBackgroundResource(0);

						tvGameInstruction.setText(null);
						// The first StealthMode runs with isRecharge true from frame 0, so the
						// button unlocks after one full recharge.
						stealthMode = new StealthMode();
						stealthMode.execute();
						scoreManager.startScore();

						isDetectShake = true;

						// Starts the one-second enemy loop.
						progressGame(Constant.OPERATION_GAME_MOVING_ENEMY); // to allow
						// enemy to move
						break;

					// Each tick is posted one second later and ends by calling this step again. A
					// return inside the tick (checkpoint reached, enemy catch, or reroute started)
					// stops the loop until something calls this step again.
					case Constant.OPERATION_GAME_MOVING_ENEMY:
                        enemyHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								int i;

								// A reached checkpoint ends this tick without scheduling the next;
								// calculateAgentCheckpointDistance restarts the loop itself while
								// checkpoints remain.
								for (i = 0; i < checkpointGeo.size(); i++) {
									if (calculateAgentCheckpointDistance(myOverlay.getMyLocation(), checkpointGeo.get(i), i)) {
										return; // checkpoint reached
									}
								}

                                // After REROUTE_INTERVAL plain ticks the next tick, if a network
                                // is available, fetches fresh routes from each enemy's current
                                // point to the player, and the loop pauses until the last reroute
                                // callback restarts it. Without a network the counter resets and
                                // the enemies keep following their old routes.
                                if (reRouteToken == Constant.REROUTE_INTERVAL) {
									if (isNetworkAvailable()) {
										assassinsToken = assassinsGeo.size();
										currentGeo = myOverlay.getMyLocation();
										Route[] route = new Route[assassinsGeo.size()];
										for (i = 0; i < assassinsGeo.size(); i++) {
											// Route(i, false, false) marks a reroute: two
											// attempts, no dialogs, and the task rebuilds that
											// enemy's routePoints from its current g1.
											route[i] = new Route(i, false, false);
											route[i].execute(road.get(i).g1, currentGeo);
										}
										return;

									} else {
										reRouteToken = 0;
									}
								} else {
                                    reRouteToken++;
								}

								// Enemies move only while not in stealth; in stealth they freeze,
								// but the overlay is still redrawn below.
								if (isRecharge) {
									for (i = 0; i < road.size(); i++) {
										float d, ratio;
										float[] distance = new float[3];

										// d is the length in metres of the enemy's current segment
										// from g1 to g2.
										Location.distanceBetween(road.get(i).g1.getLatitudeE6() / 1E6,
												road.get(i).g1.getLongitudeE6() / 1E6, road.get(i).g2.getLatitudeE6() / 1E6,
												road.get(i).g2.getLongitudeE6() / 1E6, distance);
										d = distance[0];
										// Share of the segment to cover this tick; for example
										// speed 2 on a 50 m segment gives ratio 0.04.
										ratio = speed / d;
										int p3x = 0;
										int p3y = 0;

										// The step is taken in screen pixels through the map
										// projection, so one tick's pixel step depends on the
										// current zoom.
										Point pStart = new Point();
										mapView.getProjection().toPixels(road.get(i).g1, pStart);
										Point pEnd = new Point();
										mapView.getProjection().toPixels(road.get(i).g2, pEnd);

										float tempX = ratio * (pEnd.x - pStart.x);
										float tempY = ratio * (pEnd.y - pStart.y);

										// sub-pixel steps are accumulated until they add up to a whole pixel
										if (Math.abs(tempX) < 1 && Math.abs(tempY) < 1) {
											// Both components are under one pixel on this path, so
											// each axis accumulates its fraction in tempDistance
											// until the total reaches a whole pixel and then
											// resets it to 0; for example 0.4 + 0.4 + 0.4 = 1.2
											// moves one pixel on the third tick.
											if (Math.abs(tempX) < 1) {
												road.get(i).tempDistanceX += tempX;

												if (Math.abs(road.get(i).tempDistanceX) >= 1) {
													p3x = pStart.x + (int) road.get(i).tempDistanceX;
													road.get(i).tempDistanceX = 0;
												} else {
													p3x = pStart.x;
												}
											} else {
												p3x = pStart.x + (int) tempX;
												road.get(i).tempDistanceX = 0;
											}

											if (Math.abs(tempY) < 1) {
												road.get(i).tempDistanceY += tempY;

												if (Math.abs(road.get(i).tempDistanceY) >= 1) {
													p3y = pStart.y + (int) road.get(i).tempDistanceY;
													road.get(i).tempDistanceY = 0;
												} else {
													p3y = pStart.y;
												}
											} else {
												p3y = pStart.y + (int) tempY;
												road.get(i).tempDistanceY = 0;
											}
										} else {
											// A step of at least one pixel on either axis moves
											// directly, with each component truncated toward zero.
											p3x = pStart.x + (int) (ratio * (pEnd.x - pStart.x));
											p3y = pStart.y + (int) (ratio * (pEnd.y - pStart.y));
										}

										// Converts the new pixel back to a GeoPoint; g1 now holds
										// the enemy's current position.
										road.get(i).g1 = mapView.getProjection().fromPixels(p3x, p3y);

										// Checked after each enemy moves; a catch returns at once,
										// so this tick neither redraws nor reschedules.
										if (calculateAgentEnemyDistance(myOverlay.getMyLocation(), road.get(i).g1)) {
											return;
										}

										// Remaining distance in metres from the new position to
										// the end of the segment.
										float[] segmentDistance = new float[3];
										Location.distanceBetween(road.get(i).g1.getLatitudeE6() / 1E6,
												road.get(i).g1.getLongitudeE6() / 1E6, road.get(i).g2.getLatitudeE6() / 1E6,
												road.get(i).g2.getLongitudeE6() / 1E6, segmentDistance);
										d = segmentDistance[0];

										// advance to the next route segment once the current one is used up
										if (speed > d || d == 0) {
											// Moves to later segments while the current one has
											// zero length. While a next point exists within both
											// numOfPoints and routePoints, the segment becomes
											// point k to k + 1; past the end, g2 is set to g1 and
											// the enemy stops. Example with 4 points: advancing
											// from index 1 to 2 gives segment 2 to 3, and a
											// further advance to 3 reaches the end.
											do {
                                                road.get(i).indexOfPoints++;
                                                segmentDistance = new float[3];

												if ((road.get(i).indexOfPoints < (road.get(i).numOfPoints - 1))
														&& (road.get(i).indexOfPoints < (road.get(i).routePoints.size() - 1))) {
													road.get(i).g1 = road.get(i).routePoints.get(road.get(i).indexOfPoints);
													road.get(i).g2 = road.get(i).routePoints.get(road.get(i).indexOfPoints + 1);

                                                    Location
															.distanceBetween(
                                                                    (road.get(i).g1.getLatitudeE6() / 1E6),
                                                                    (road.get(i).g1.getLongitudeE6() / 1E6),
                                                                    (road.get(i).g2.getLatitudeE6() / 1E6),
                                                                    (road.get(i).g2.getLongitudeE6() / 1E6),
															segmentDistance);

												} else {
                                                    road.get(i).g2 = road.get(i).g1;

                                                    Location
															.distanceBetween(
                                                                    (road.get(i).g1.getLatitudeE6() / 1E6),
                                                                    (road.get(i).g1.getLongitudeE6() / 1E6),
                                                                    (road.get(i).g2.getLatitudeE6() / 1E6),
                                                                    (road.get(i).g2.getLongitudeE6() / 1E6),
															segmentDistance);
												}
                                            } while (segmentDistance[0] == 0
													&& (road.get(i).indexOfPoints < (road.get(i).numOfPoints - 1)));
										}
									}
								}

								// Every enemy is redrawn from its road g1 on each tick; removing
								// and re-adding the overlay also keeps it above the checkpoints.
								if (mapOverlays.contains(assassinsItemizedOverlay))
									mapOverlays.remove(assassinsItemizedOverlay);

								assassinsItemizedOverlay.clearOverlay();
								for (i = 0; i < assassinsGeo.size(); i++) {
									assassinsOverlay[i] = new OverlayItem(road.get(i).g1, null, null);
									assassinsItemizedOverlay.addOverlay(assassinsOverlay[i]);
								}

								mapOverlays.add(assassinsItemizedOverlay);

								// loop for move enemy
								progressGame(Constant.OPERATION_GAME_MOVING_ENEMY);
							}
						}, 1000);
						break;

                    // Completion screen for a replay: shows the success box and, when a reward
                    // path is stored under "reward" + blockId, sets up the player for that file;
                    // otherwise the message bar stays empty.
                    case Constant.OPERATION_GAME_COMPLETED: {
						rlGameLayer.setBackgroundResource(R.drawable.map_bg);

						if (llGameEndMsgBox != null && llGameEndMsgBox.getChildCount() > 0) {
							llGameEndMsgBox.removeAllViews();
						}

						vHiddenMsgBox = getLayoutInflater().inflate(
								R.layout.game_layer_success, llGameEndMsgBox, false);
						llGameEndMsgBox.addView(vHiddenMsgBox);

						tvSuccessMsg = (TextView) findViewById(R.id.tvSuccessMsg);
						tvSuccessMsg.setTypeface(knulMedium);
						tvSuccessMsg.setTextSize(Constant.TEXT_SIZE_GAME_MESSAGE_BOX);

						// Button to go back
						tvRestart = (TextView) findViewById(R.id.tvRestart);
						tvRestart.setTypeface(knulMedium);
						tvRestart.setTextSize(19f);

						ivRestartLeftArrow = (ImageView) findViewById(R.id.ivRestartLeftArrow);
						ivRestartRightArrow = (ImageView) findViewById(R.id.ivRestartRightArrow);

						ivRestartLeftArrow.setImageResource(R.drawable.arrow_left_animation);
						ivRestartRightArrow.setImageResource(R.drawable.arrow_right_animation);

						// The arrow images must be AnimationDrawables; restartOnClick and
						// shareOnClick start them from these fields.
						animateRestartLeft = (AnimationDrawable) ivRestartLeftArrow.getDrawable();
						animateRestartRight = (AnimationDrawable) ivRestartRightArrow.getDrawable();

						// Button for share to Facebook
						tvShare = (TextView) findViewById(R.id.tvShare);
						tvShare.setTypeface(knulMedium);
						tvShare.setTextSize(19f);

						ivShareLeftArrow = (ImageView) findViewById(R.id.ivShareLeftArrow);
						ivShareRightArrow = (ImageView) findViewById(R.id.ivShareRightArrow);

						ivShareLeftArrow.setImageResource(R.drawable.arrow_left_animation);
						ivShareRightArrow.setImageResource(R.drawable.arrow_right_animation);

						animateShareLeft = (AnimationDrawable) ivShareLeftArrow.getDrawable();
						animateShareRight = (AnimationDrawable) ivShareRightArrow.getDrawable();

						if (llGameMsgBox != null && llGameMsgBox.getChildCount() > 0) {
							llGameMsgBox.removeAllViews();
						}

						// Path saved by an earlier run after the reward file was found or
						// downloaded.
						rewardAudioPath = preferences.getString("reward" + blockId, null);
						if (rewardAudioPath != null) {
                            vHiddenMsg = getLayoutInflater().inflate(
                                    R.layout.game_layer_media_player, llGameMsgBox, false);
                            llGameMsgBox.addView(vHiddenMsg);

                            tvSFXBar = (TextView) findViewById(R.id.tvSFXBar);
                            tvDecryptRecordingMsg = (TextView) findViewById(R.id.tvDecryptRecordingMsg);

                            ivPlayBtn = (ImageView) findViewById(R.id.ivPlayBtn);
                            ivReverseBtn = (ArrowKeyButton) findViewById(R.id.ivReverseBtn);
                            ivReverseBtn.setGameActivity(GameActivity.this);
                            ivReverseBtn.setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View arg0) {
                                    isForward = false;
                                    seekCount = 0;
                                    // A long press starts counting hold time in 500 ms ticks;
                                    // cancelLongPress later turns the count into a seek.
                                    keyHandler.post(keyRunnable);
                                    return true;
                                }
                            });
                            ivForwardBtn = (ArrowKeyButton) findViewById(R.id.ivForwardBtn);
                            ivForwardBtn.setGameActivity(GameActivity.this);
                            ivForwardBtn.setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View arg0) {
                                    isForward = true;
                                    seekCount = 0;
                                    keyHandler.post(keyRunnable);
                                    return true;
                                }
                            });

                            tvDecryptRecordingMsg.setTypeface(knulMedium);
                            tvDecryptRecordingMsg.setTextSize(Constant.TEXT_SIZE_GAME_MESSAGE);


                            if (llGameMsgBox.getVisibility() != View.VISIBLE) {
                                llGameMsgBox.setVisibility(View.VISIBLE);
                            }
                            // put the view to be the top level to make it easier clickable
                            llGameMsgBox.bringToFront();

							/*
                             * Display reward assets if it is already downloaded
							 */
                            recordingPlayer = new MediaPlayer();
                            // The file is opened only long enough to pass its descriptor to the
                            // player, which is then prepared in the background so playOnClick can
                            // start it later.
                            try {
                                FileInputStream fileInputStream = new FileInputStream(rewardAudioPath);
                                recordingPlayer.setDataSource(fileInputStream.getFD());
                                fileInputStream.close();
                                recordingPlayer.prepareAsync();
								recordingPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                recordingPlayer.setVolume(1.0f, 1.0f);
                                recordingPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override public void onPrepared(MediaPlayer mp) {

                                    }
                                });
                                // When playback ends, the player is reset and prepared again
                                // synchronously from the same file, so the next tap replays from
                                // the start, and the play icon returns.
                                recordingPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        if (!animateFrame.isCancelled()) {
                                            animateFrame.cancel(true);
                                        }
                                        ivPlayBtn.setImageResource(R.drawable.next_arrow);
                                        recordingPlayer.reset();
                                        try {
                                            FileInputStream fileInputStream = new FileInputStream(rewardAudioPath);

                                            recordingPlayer.setDataSource(fileInputStream.getFD());
                                            fileInputStream.close();
                                            recordingPlayer.prepare();
                                        } catch (IllegalArgumentException e) {
                                            Logger.printMessage(TAG, "Reward "
                                                    + e.getMessage(), Log.DEBUG);
                                        } catch (IllegalStateException e) {
                                            Logger.printMessage(TAG, "Reward "
                                                    + e.getMessage(), Log.DEBUG);
                                        } catch (IOException e) {
                                            Logger.printMessage(TAG, "Reward "
                                                    + e.getMessage(), Log.DEBUG);
                                        }
                                    }
                                });
                            } catch (IllegalArgumentException e) {
                                Logger.printMessage(TAG, "Reward "
                                        + e.getMessage(), Log.DEBUG);
                            } catch (IllegalStateException e) {
                                Logger.printMessage(TAG, "Reward "
                                        + e.getMessage(), Log.DEBUG);
                            } catch (IOException e) {
                                Logger.printMessage(TAG, "Reward "
                                        + e.getMessage(), Log.DEBUG);
                            }
                        }
                    }
                    break;

					default:
						break;
					}
					// Redraws the map after every step so overlay changes appear.
					mapView.invalidate();
				}
			}			
		});
	}

	// *** EFFECTS FOR TOPBAR
	protected void showAndAnimateMsgBar(final ViewGroup view, int type) {
		// Slides the bar down from its own height above the visible position to its normal place
		// over 500 ms and holds the final position; for example a bar 80 px high moves from -80 to
		// 0. The type chooses the alert sound and, for warning, danger and decryption, the music.
		int height = view.getHeight();
		TranslateAnimation animation = new TranslateAnimation(0, 0, -height, 0);
		animation.setFillAfter(true);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Visibility is set when the animation starts, so a bar left GONE by
				// hideAndAnimateMsgBar reappears as it slides in.
				if (view.getVisibility() != View.VISIBLE) {
					view.setVisibility(View.VISIBLE);
				}
				view.bringToFront();
			}

			@Override
            public void onAnimationRepeat(android.view.animation.Animation arg0) {
			}

			@Override
            public void onAnimationEnd(android.view.animation.Animation arg0) {
			}
		});

		// Types not listed here, such as STEALTH or -1, only slide the bar in, with no sound or
		// music change.
		if (type == Constant.OPERATION_GAME_SCAN_LOCATION) {
			soundManager.playSound(SoundManager.TERMINATOR_STEALTH_END);
		} else if (type == Constant.OPERATION_GAME_WARNING) {
			soundManager.playSound(SoundManager.TERMINATOR_ENEMY_WARNING_1);
			controlVolume(Constant.AUDIO_WARNING_MUSIC);
		} else if (type == Constant.OPERATION_GAME_DANGER) {
			soundManager.playSound(SoundManager.TERMINATOR_ENEMY_WARNING_1);
			controlVolume(Constant.AUDIO_DANGER_MUSIC);
		} else if (type == Constant.OPERATION_GAME_DECRYPTION) {
			soundManager.playSound(SoundManager.TERMINATOR_DECRYPTING);
			controlVolume(Constant.AUDIO_BACKGROUND_MUSIC);
		}

		// setAnimation only attaches the animation; it runs the next time the view draws.
		view.setAnimation(animation);
	}

	protected void hideAndAnimateMsgBar(final ViewGroup view, final int type) {
		// Slides the bar up by its height without holding the final position and sets it GONE when
		// the animation ends. Type -1 only hides it; START also plays the success sound, then
		// switches to the background loop and starts the static bursts; DECRYPTION switches back
		// to the background loop.
		int height = view.getHeight();
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -height);
		animation.setFillAfter(false);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
            public void onAnimationStart(android.view.animation.Animation animation) {
				if (type == Constant.OPERATION_GAME_START) {
					soundManager.playSound(SoundManager.TERMINATOR_SUCCESS);
				}
			}
			
			@Override
            public void onAnimationRepeat(android.view.animation.Animation arg0) {
			}
			
			@Override
            public void onAnimationEnd(android.view.animation.Animation arg0) {
				// Hiding at the end keeps the bar from snapping back into view, since the final
				// position is not held.
				if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.GONE);
				}
				if (type == Constant.OPERATION_GAME_START) {
					controlVolume(Constant.AUDIO_BACKGROUND_MUSIC);
					controlVolume(Constant.AUDIO_STATIC_MUSIC);
				} else if (type == Constant.OPERATION_GAME_DECRYPTION) {
					controlVolume(Constant.AUDIO_BACKGROUND_MUSIC);
				}
			}
		});

		view.setAnimation(animation);
	}

	// *** END effects for topbar msg

    // *** GET CURRENT LOCATION ***
	private void scanYourLocation() {
		// Without any cached location the game has no starting point; OK on the dialog finishes
		// the activity.
		if (lastKnownLocation == null) {
			alertDialog = new AlertDialog.Builder(GameActivity.this).create();
			alertDialog.setTitle(getText(R.string.current_location_unavailable));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alertDialog.show();
		} else {
			// Kept so that a newer overlay fix can be told apart from the cached one when the scan
			// finishes.
			final long lastKnownFixTime = lastKnownLocation.getTime();

			// Until a fix is accepted, each pass asks the overlay to run a check on its first fix.
			// The check is posted to curPOIHandler and calls scanYourLocation again, so the scan
			// repeats until isFirstFix is set.
			if (!isFirstFix) {
				myOverlay.runOnFirstFix(new Runnable() {

					@Override
					public void run() {
						// Posting to curPOIHandler runs the check on the main thread, where it can
						// read the overlay and call back into the scan.
						curPOIHandler.post(new Runnable() {

							@Override
							public void run() {
								final double elapsed = System.currentTimeMillis() - scanStartTime;
								myOverlay.getMyLocation();

								Logger.printMessage("Scan your location", 
										"CurTime: "+System.currentTimeMillis()+"Time: " + scanStartTime
												+ " / Accuracy: " + myOverlay.getLastFix().getAccuracy()
												+ " / accepted: " + accuracy,
										Log.DEBUG);

								// A fix under 15 s old sets isLastFix, which then stays set.
								if ((System.currentTimeMillis() - myOverlay.getLastFix().getTime()) < 15000) {
									isLastFix = true;
								}

								// just in case if gps offline when getting
								// current location
								if (!isLastFix) {
									// While no recent fix exists, updates are requested again on
									// both named providers with the same listeners.
									if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
										locationManager.requestLocationUpdates(
												LocationManager.NETWORK_PROVIDER,
												0L,
												Constant.LOCATION_UPDATE_DISTANCE_INTERVAL, networkLocationListener);

									if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
										locationManager.requestLocationUpdates(
												LocationManager.GPS_PROVIDER,
												0L,
												Constant.LOCATION_UPDATE_DISTANCE_INTERVAL, gpsLocationListener);
								}

								// The accuracy limit widens with scan time: MAP_ACCURACY before 7
								// s, then 100 m for 7 to 10 s, 125 m for 10 to 13 s, 150 m for 13
								// to 16 s, 175 m for 16 to 19 s, and 50 m more on each pass after
								// 19 s. For example, a 130 m fix is rejected at 12 s and accepted
								// at 14 s.
								if (myOverlay != null && isPlaying) {
									if (elapsed >= 7000 && elapsed < 10000) {
										accuracy = 100f;
									} else if (elapsed >= 10000 && elapsed < 13000) {
										accuracy = 125f;
									} else if (elapsed >= 13000 && elapsed < 16000) {
										accuracy = 150f;
									} else if (elapsed >= 16000 && elapsed < 19000) {
										accuracy = 175f;
									} else if (elapsed > 19000) {
										accuracy = accuracy + 50f;
									}

									// A fix is accepted only when a recent one exists and its
									// reported accuracy is below the current limit.
									if (isLastFix && (myOverlay.getLastFix().getAccuracy() < accuracy))
										isFirstFix = true;
									else
										isFirstFix = false;

									// Runs the scan again, which either waits for another fix or,
									// once a fix is accepted, goes on to ADD_LOCATION.
									scanYourLocation();
								} else {
									// When the game is stopping, the flag is set without running
									// the scan again.
									isFirstFix = true;
								}
							}
						});
					}
				});
			}

			// Uses the overlay's fix when it is newer than the cached one, then converts it for
			// the map.
			if (isFirstFix) {
				if (myOverlay.getLastFix() != null && myOverlay.getLastFix().getTime() > lastKnownFixTime) {
					lastKnownLocation = myOverlay.getLastFix();
				}
				// Converts degrees to the microdegrees GeoPoint stores, for example 51.5 becomes
				// 51500000.
				currentGeo = new GeoPoint((int) (lastKnownLocation.getLatitude() * 1E6),
						(int) (lastKnownLocation.getLongitude() * 1E6));

                Logger.printMessage(TAG,
                        lastKnownLocation.getLatitude() + "  "
                                + lastKnownLocation.getLongitude(), Log.DEBUG);

				progressGame(Constant.OPERATION_GAME_ADD_LOCATION);
			}
		}
	}

	// *** to scan and set enemy positions ***
	private void scanEnemy() {
		// to provide random geopoint for enemy(assassins)
		RandomPoint randomPoint = new RandomPoint(currentGeo, numAssassins, assassinsMinDistance, assassinsMaxDistance);

		// The generated points are appended to assassinsGeo; its size then sets the overlay array,
		// the Road list and the number of pending routes.
		assassinsGeo.addAll(randomPoint.getRandomPin()); // get assassins pin from
													// randomPin
		assassinsOverlay = new OverlayItem[assassinsGeo.size()];
		// Rebuilt with one Road per point in the same order, so index i links an enemy's starting
		// point, its Road and its overlay slot.
		road = new ArrayList<Road>(numAssassins);
		// Each initial Route callback decrements this, and ADD_ENEMY draws only when it reaches 0.
		assassinsToken = assassinsGeo.size();

		for (int i = 0; i < assassinsGeo.size(); i++) {
			road.add(new Road());
			road.get(i).id = i;
			road.get(i).assassinSpeed = speed;
			road.get(i).tempDistanceX = 0;
			road.get(i).tempDistanceY = 0;
			// Route(i, false, true) is the initial placement: up to eight attempts, an error
			// dialog on failure, and a route from the enemy's point to the player.
			new Route(i, false, true).execute(assassinsGeo.get(i), currentGeo);
		}
	}

	// *** to scan all checkpoint in ***
	private void scanCheckpoint() {
		// Checkpoints start as random points around the player. Each is then sent as both origin
		// and destination of a route request, and the first route point replaces it, so the pin
		// sits where RoadProvider's result begins.
		RandomPoint randomPoint = new RandomPoint(currentGeo, numChpt, chptMinDistance, chptMaxDistance);

		checkpointGeo.addAll(randomPoint.getRandomPin()); // get checkpoint pin from
														// randomPin
		checkPointOverlay = new OverlayItem[checkpointGeo.size()];
		checkpointToken = checkpointGeo.size();

		for (int i = 0; i < checkpointGeo.size(); i++) {
			// Route(i, true, false) marks a checkpoint task; only its first route point is used.
			checkPointRoute = new Route(i, true, false);
			checkPointRoute.execute(checkpointGeo.get(i), checkpointGeo.get(i));
		}
	}

	// *** When Stealth Button Click ***
	public void stealthOnClick(View view) {
		ivStealthBtn.setClickable(false); // Lock the button while stealth runs

		// The overlay enters stealth at once; the new StealthMode's onPreExecute sets the same
		// state again from isRecharge.
		myOverlay.setInStealth(true);
		soundManager.playSound(SoundManager.TERMINATOR_STEALTH_START);
		controlVolume(Constant.AUDIO_STEALTH_MUSIC);

		if (llGameMsgBox != null && llGameMsgBox.getChildCount() > 0) {
			llGameMsgBox.removeAllViews();
		}

		// Type -1 only hides the bar; it is refilled with the stealth message and shown again
		// below.
		if (llGameMsgBox.getVisibility() == View.VISIBLE) {
			hideAndAnimateMsgBar(llGameMsgBox, -1);
		}

		vHiddenMsg = getLayoutInflater().inflate(R.layout.game_layer_msg_bar, llGameMsgBox,
				false);
		llGameMsgBox.addView(vHiddenMsg);

		tvGameBarMsg = (TextView) findViewById(R.id.tvGameBarMsg);
		tvGameBarMsg.setTypeface(knulExtraBold);
		tvGameBarMsg.setTextSize(Constant.TEXT_SIZE_GAME_MESSAGE);
		tvGameBarMsg.setTextColor(getResources().getColor(R.color.green_stealth));
        tvGameBarMsg.setText(getString(R.string.stealth_activated_message));


		showAndAnimateMsgBar(llGameMsgBox, Constant.OPERATION_GAME_STEALTH);

		// start discharging the stealth bar
        isRecharge = false;
        // Clicks are possible only after a recharge has finished and reset stealthFrameNum to 0,
        // so this task discharges all 32 frames over usageTime seconds.
        stealthMode = new StealthMode();
        stealthMode.execute();
    }

	// *** To Check Enemy Distance ***
	private boolean calculateAgentEnemyDistance(GeoPoint agentGeo, GeoPoint enemyGeo) {
		// Returns true only on a catch. The distance is in metres between enemy and player: at or
		// inside killDistance the game ends, between dangerDistance (exclusive) and
		// warningDistance (inclusive) the warning bar shows, at or inside dangerDistance the
		// danger bar shows. Every branch requires isRecharge. With sample values kill 15, danger
		// 40 and warning 80, an enemy 60 m away gives a warning and one 30 m away gives danger.
		boolean isCaught = false;

		float[] distance = new float[3];
		Location.distanceBetween(enemyGeo.getLatitudeE6() / 1E6, enemyGeo.getLongitudeE6() / 1E6,
				agentGeo.getLatitudeE6() / 1E6, agentGeo.getLongitudeE6() / 1E6, distance);

		if (isRecharge && (distance[0] <= killDistance)) {
			// Stops onPause from finishing the activity, so the fail screen stays up.
			isGameEnded = true;
			scoreManager.stopScore();

			if (llGameMsgBox.getVisibility() == View.VISIBLE) {
				hideAndAnimateMsgBar(llGameMsgBox, -1);
			}

			soundManager.playSound(SoundManager.TERMINATOR_FAIL);
			// Stops the stealth meter; a cancelled task does not run its onPostExecute, so no new
			// recharge starts.
			stealthMode.cancel(true);
			ivStealthBtn.setClickable(false);

			// Clearing every overlay removes the player, enemies and checkpoints from the map.
			if (!mapOverlays.isEmpty()) {
				mapOverlays.clear();
				mapView.invalidate();
			}

			if (llGameEndMsgBox != null && llGameEndMsgBox.getChildCount() > 0) {
				llGameEndMsgBox.removeAllViews();
			}

			vHiddenMsgBox = getLayoutInflater().inflate(R.layout.game_layer_fail,
					llGameEndMsgBox, false);
			llGameEndMsgBox.addView(vHiddenMsgBox);

			tvFailMsg = (TextView) findViewById(R.id.tvFailMsg);
			tvFailMsg.setTypeface(knulMedium);
			tvFailMsg.setTextSize(Constant.TEXT_SIZE_GAME_MESSAGE_BOX);

			// Button to go back
			tvRestart = (TextView) findViewById(R.id.tvRestart);
			tvRestart.setTypeface(knulMedium);
			tvRestart.setTextSize(19f);

			ivRestartLeftArrow = (ImageView) findViewById(R.id.ivRestartLeftArrow);
			ivRestartRightArrow = (ImageView) findViewById(R.id.ivRestartRightArrow);

			ivRestartLeftArrow.setImageResource(R.drawable.arrow_left_animation);
			ivRestartRightArrow.setImageResource(R.drawable.arrow_right_animation);

			animateRestartLeft = (AnimationDrawable) ivRestartLeftArrow.getDrawable();
			animateRestartRight = (AnimationDrawable) ivRestartRightArrow.getDrawable();

			isCaught = true;

			staticMusicCountDown.cancel();
			controlVolume(Constant.AUDIO_BACKGROUND_MUSIC);

		} else if (isRecharge && (distance[0] <= warningDistance) && (distance[0] > dangerDistance)) {
			// The bar is rebuilt only when hidden, so a bar already showing keeps its content;
			// showAndAnimateMsgBar then switches the music to the warning loop.
			if (llGameMsgBox.getVisibility() != View.VISIBLE) {
				if (llGameMsgBox != null && llGameMsgBox.getChildCount() > 0) {
					llGameMsgBox.removeAllViews();
				}

				vHiddenMsg = getLayoutInflater().inflate(R.layout.game_layer_msg_bar,
						llGameMsgBox, false);
				llGameMsgBox.addView(vHiddenMsg);

				tvGameBarMsg = (TextView) findViewById(R.id.tvGameBarMsg);
				tvGameBarMsg.setTypeface(knulExtraBold);
				tvGameBarMsg.setTextSize(Constant.TEXT_SIZE_GAME_MESSAGE);
				tvGameBarMsg.setTextColor(getResources().getColor(R.color.red_warning));
                tvGameBarMsg.setText(getString(R.string.warning_message));

				showAndAnimateMsgBar(llGameMsgBox, Constant.OPERATION_GAME_WARNING);
			}

		} else if (isRecharge && (distance[0] <= dangerDistance)) {
			// If the bar is already visible, only the music switches to the danger loop, so a move
			// from warning to danger changes the track without showing the bar again.
			if (llGameMsgBox.getVisibility() != View.VISIBLE) {
				if (llGameMsgBox != null && llGameMsgBox.getChildCount() > 0) {
					llGameMsgBox.removeAllViews();
				}

				vHiddenMsg = getLayoutInflater().inflate(R.layout.game_layer_msg_bar,
						llGameMsgBox, false);
				llGameMsgBox.addView(vHiddenMsg);

				tvGameBarMsg = (TextView) findViewById(R.id.tvGameBarMsg);
				tvGameBarMsg.setTypeface(knulExtraBold);
				tvGameBarMsg.setTextSize(Constant.TEXT_SIZE_GAME_MESSAGE);
				tvGameBarMsg.setTextColor(getResources().getColor(R.color.red_warning));
                tvGameBarMsg.setText(getString(R.string.warning_message));

				showAndAnimateMsgBar(llGameMsgBox, Constant.OPERATION_GAME_DANGER);
			} else {
				controlVolume(Constant.AUDIO_DANGER_MUSIC);
			}
		}

		return isCaught;
	}
	// *** END calculateAgentEnemyDistance method ***

	// *** to check if Agent reach the checkpoint ***
	private boolean calculateAgentCheckpointDistance(GeoPoint agentGeo, GeoPoint chptGeo, int chptIndex) {
		// Returns true when the player is within chptDistance of the checkpoint at chptIndex, and
		// the caller then stops the tick. It removes that checkpoint and either restarts the
		// movement loop or, when none remain, ends the mission, saves the score and fetches the
		// reward.
		boolean isCheckpointReached = false;

		float[] distance = new float[3];
		Location.distanceBetween(chptGeo.getLatitudeE6() / 1E6, chptGeo.getLongitudeE6() / 1E6,
				agentGeo.getLatitudeE6() / 1E6, agentGeo.getLongitudeE6() / 1E6, distance);

		if (distance[0] <= chptDistance) {
			soundManager.playSound(SoundManager.TERMINATOR_DECRYPTING); // Buzzer Sound Effect

			// to change the current assassins frame to 0 and just recharge
			if (!isRecharge && (stealthFrameNum != 0)) {
				// A checkpoint reached mid-stealth ends stealth and starts recharging from the
				// mirrored frame: after 10 frames of discharge 32 - 10 = 22, so the recharge runs
				// the last 10 frames and takes 10/32 of rechargeTime; the new task's onPreExecute
				// takes the overlay out of stealth.
				stealthFrameNum = 32 - stealthFrameNum;
				stealthMode.cancel(true);

				isRecharge = true;
				stealthMode = new StealthMode();
				stealthMode.execute();
			}

			decryptedChptNum++;
			tvCheckpointsNum.setText(String.valueOf(decryptedChptNum));
			tvCheckpointsNum.append("/");
			tvCheckpointsNum.append(String.valueOf(numChpt));

			// Removing by index shifts later checkpoints down, so list indices stay aligned with
			// the loop in MOVING_ENEMY; the overlay is then rebuilt from the remaining points.
			if (checkpointGeo.size() > 0) {
				checkpointGeo.remove(chptIndex);
				checkPointItemizedOverlay.clearOverlay();
				mapOverlays.remove(checkPointItemizedOverlay);

				for (int i = 0; i < checkpointGeo.size(); i++) {
					checkPointOverlay[i] = new OverlayItem(checkpointGeo.get(i), null, null);
					checkPointItemizedOverlay.addOverlay(checkPointOverlay[i]);
				}
				mapOverlays.add(checkPointItemizedOverlay);
			}

			// Last checkpoint cleared: mission success.
			if (checkpointGeo.size() == 0) {
				isGameEnded = true;
				scoreManager.stopScore();
				soundManager.playSound(SoundManager.TERMINATOR_SUCCESS); // Congratulation

				if (llGameEndMsgBox != null && llGameEndMsgBox.getChildCount() > 0) {
					llGameEndMsgBox.removeAllViews();
				}

				vHiddenMsgBox = getLayoutInflater().inflate(R.layout.game_layer_success,
						llGameEndMsgBox, false);
				llGameEndMsgBox.addView(vHiddenMsgBox);

				tvSuccessMsg = (TextView) findViewById(R.id.tvSuccessMsg);
				tvSuccessMsg.setTypeface(knulMedium);
				tvSuccessMsg.setTextSize(Constant.TEXT_SIZE_GAME_MESSAGE_BOX);

				// Button to go back
				tvRestart = (TextView) findViewById(R.id.tvRestart);
				tvRestart.setTypeface(knulMedium);
				tvRestart.setTextSize(19f);

				ivRestartLeftArrow = (ImageView) findViewById(R.id.ivRestartLeftArrow);
				ivRestartRightArrow = (ImageView) findViewById(R.id.ivRestartRightArrow);

				ivRestartLeftArrow.setImageResource(R.drawable.arrow_left_animation);
				ivRestartRightArrow.setImageResource(R.drawable.arrow_right_animation);

				animateRestartLeft = (AnimationDrawable) ivRestartLeftArrow.getDrawable();
				animateRestartRight = (AnimationDrawable) ivRestartRightArrow.getDrawable();

				// Button for share to Facebook
				tvShare = (TextView) findViewById(R.id.tvShare);
				tvShare.setTypeface(knulMedium);
				tvShare.setTextSize(19f);

				ivShareLeftArrow = (ImageView) findViewById(R.id.ivShareLeftArrow);
				ivShareRightArrow = (ImageView) findViewById(R.id.ivShareRightArrow);

				ivShareLeftArrow.setImageResource(R.drawable.arrow_left_animation);
				ivShareRightArrow.setImageResource(R.drawable.arrow_right_animation);

				animateShareLeft = (AnimationDrawable) ivShareLeftArrow.getDrawable();
				animateShareRight = (AnimationDrawable) ivShareRightArrow.getDrawable();

				staticMusicCountDown.cancel();
				stealthMode.cancel(true);

				if (!mapOverlays.isEmpty()) {
					mapOverlays.clear();
					mapView.invalidate();
				}

				// Only first time playing the mission
				if (isMissionDecrypted == false && blockId > 0) {
					// Marks the mission completed under its blockId as the key; skipped for the
					// default id -1.
					editor.putBoolean(String.valueOf(blockId), true).commit();
				}

				// The score is saved under "score" + blockId, which initializeGameParameters reads
				// for a replay.
				editor.putInt("score" + blockId, scoreManager.getScore()).commit();

				if (llGameMsgBox.getVisibility() == View.VISIBLE) {
					hideAndAnimateMsgBar(llGameMsgBox, -1);
				}

				if (llGameMsgBox != null && llGameMsgBox.getChildCount() > 0) {
					llGameMsgBox.removeAllViews();
				}

				// A downloading box with a progress bar fills the message bar while the reward is
				// fetched.
				vHiddenMsg = getLayoutInflater().inflate(R.layout.game_layer_downloading,
						llGameMsgBox, false);
				llGameMsgBox.addView(vHiddenMsg);

				progressBar = (ProgressBar) findViewById(R.id.progressBar);

				showAndAnimateMsgBar(llGameMsgBox, -1);

				// The score is also appended to a vector cached under "CACHE:SCORE", starting a
				// new vector when none is stored.
				DataScore dataScore = new DataScore();
				dataScore.setBlockId(blockId);
				dataScore.setScore(scoreManager.getScore());

				Vector<DataScore> vDataScore = new Vector<DataScore>();
				Vector<DataScore> cacheScore = (Vector<DataScore>) dataManager.getObject("CACHE:SCORE");
				if (cacheScore != null) {
					vDataScore = cacheScore;
				}
				vDataScore.add(dataScore);
				dataManager.storeObject("CACHE:SCORE", vDataScore);

				// All four loops stop before the reward audio can play.
				controlVolume(Constant.AUDIO_STOP);

                /* Download Reward */
                new Thread(new Runnable() {

					@Override
					public void run() {
						File cacheDir;
						// Reward files live in a LazyList folder on external storage when it is
						// mounted, otherwise in the app cache; the download in apiGetRewardAsset
						// uses the same rule, so both look in the same place.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
							cacheDir = new File(Environment.getExternalStorageDirectory(), "LazyList");
						else
							cacheDir = getCacheDir();
						if (!cacheDir.exists())
							cacheDir.mkdirs();

                        String fileName = "reward" + blockId + ".mp3";
                        File f = new File(cacheDir, fileName);
                        // A file left by an earlier run is reused: its path is stored and the
                        // player is shown without a request.
                        if (f.exists()) {
                            editor.putString("reward" + blockId,
                                    f.getAbsolutePath()).commit();
                            displayMediaController();
                            initRecordingPlayer();
                        } else {
                            // Otherwise the request token is a BCrypt hash, with a fixed salt, of
                            // a fixed prefix followed by blockId.
                            StringBuilder sb = new StringBuilder();
                            sb.append("YOUR_TOKEN_SECRET");
                            sb.append(String.valueOf(blockId));
                            String salt = "$2a$08$YOURBCRYPTSALTGOESHERE";
                            String token = BCrypt.hashpw(sb.toString(), salt);
                            apiGetRewardAsset(blockId, token);
                        }
                    }

				}).start();
			} else {
				progressGame(Constant.OPERATION_GAME_MOVING_ENEMY);
			}
			isCheckpointReached = true;
		}
		return isCheckpointReached;
	}

    /**
     * Called on the background thread of the success path. The request runs there, and its result
     * is handled on the UI thread: on SUCCESS the asset URL is read from dataManager under
     * "PREFERENCES:REWARD_ASSET", a new thread downloads it to reward<blockId>.mp3, and the player
     * controls are shown at once.
     */
    private void apiGetRewardAsset(int blockId, String token) {

        RequestProcessor.createInstance(this);
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("output_mode", "9"));
        nameValuePair.add(new BasicNameValuePair("mode", "com.inca2.project.site.mobilegame.getrewardasset"));
        nameValuePair.add(new BasicNameValuePair("cache_file_format", "json"));
        nameValuePair.add(new BasicNameValuePair("root_block_type", "MobileApp"));
        nameValuePair.add(new BasicNameValuePair("localisation_section", "mobileapp"));
        nameValuePair.add(new BasicNameValuePair("language", getLanguage()));
        nameValuePair.add(new BasicNameValuePair("mission_id", String.valueOf(blockId)));
        nameValuePair.add(new BasicNameValuePair("token", token));

        RequestProcessor requestProcessor = RequestProcessor.getInstance();
        // The result is returned directly, so the request runs on the calling thread.
        final byte result = requestProcessor.apiGetRewardAsset(nameValuePair);
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // Only ResultType.SUCCESS leads on to the download and the player. Any other
                // value is just logged.
                if (result == ResultType.SUCCESS) {
                    // The download thread below reads this URL; a missing or malformed value makes
                    // it throw, and its catch logs the error.
                    String rewardAssetPath =
                            (String) dataManager.getObject("PREFERENCES:REWARD_ASSET");
                    // The download runs on its own thread; the player is set up on the UI thread.
                    Thread download = new Thread() {
                        @Override public void run() {
                            try {
                                File cacheDir;
                                if (Environment.getExternalStorageState()
                                        .equals(Environment.MEDIA_MOUNTED)) {
                                    cacheDir = new File(
                                            Environment.getExternalStorageDirectory(),
                                            "LazyList");
                                } else cacheDir = getCacheDir();
                                if (!cacheDir.exists()) cacheDir.mkdirs();
                                String fileName = "reward" + blockId + ".mp3";
                                File f = new File(cacheDir, fileName);
                                URL url = new URL(rewardAssetPath);
                                Logger.printMessage(TAG, "download begining", Log.DEBUG);
                                Logger.printMessage(TAG, "download url:" + url, Log.DEBUG);
                                Logger.printMessage(TAG, "downloaded file name:"
                                        + f.getAbsolutePath(), Log.DEBUG);
                                URLConnection conn = url.openConnection();
                                // Connecting and each read are each limited to 30 s; a timeout
                                // throws, the catch logs it, and no path is saved.
                                conn.setConnectTimeout(30000);
                                conn.setReadTimeout(30000);
                                InputStream is = conn.getInputStream();
                                OutputStream os = new FileOutputStream(f);
                                // Copies in 5120-byte chunks until read returns -1 at the end of
                                // the stream.
                                byte[] buffer = new byte[5120];
                                int len;
                                while ((len = is.read(buffer)) != -1) {
                                    os.write(buffer, 0, len);
                                }
                                is.close();
                                os.close();
                                // The path is saved once the file is whole.
                                editor.putString("reward" + blockId, f.getAbsolutePath()).commit();

                                // The player is created on the UI thread after the file is
                                // complete.
                                runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        initRecordingPlayer();
                                    }
                                });
                            } catch (Exception e) {
                                Logger.printMessage(TAG, "Save Reward Assets - " + e.getMessage(),
                                        Log.DEBUG);
                            }
                        }
                    };
                    // The controls are built right away; playOnClick ignores taps while
                    // recordingPlayer is still null.
                    download.start();

                    if (llGameMsgBox != null && llGameMsgBox.getChildCount() > 0) {
                        llGameMsgBox.removeAllViews();
                    }
                    vHiddenMsg = getLayoutInflater()
                            .inflate(R.layout.game_layer_media_player, llGameMsgBox, false);
                    llGameMsgBox.addView(vHiddenMsg);

                    tvSFXBar = (TextView) findViewById(R.id.tvSFXBar);
                    tvDecryptRecordingMsg = (TextView) findViewById(R.id.tvDecryptRecordingMsg);

                    ivPlayBtn = (ImageView) findViewById(R.id.ivPlayBtn);
                    ivReverseBtn = (ArrowKeyButton) findViewById(R.id.ivReverseBtn);
                    ivReverseBtn.setGameActivity(GameActivity.this);
                    ivReverseBtn.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View arg0) {
                            isForward = false;
                            seekCount = 0;
                            keyHandler.post(keyRunnable);
                            return true;
                        }
                    });
                    ivForwardBtn = (ArrowKeyButton) findViewById(R.id.ivForwardBtn);
                    ivForwardBtn.setGameActivity(GameActivity.this);
                    ivForwardBtn.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View arg0) {
                            isForward = true;
                            seekCount = 0;
                            keyHandler.post(keyRunnable);
                            return true;
                        }
                    });
                    tvDecryptRecordingMsg.setTypeface(knulMedium);
                    tvDecryptRecordingMsg.setTextSize(Constant.TEXT_SIZE_GAME_MESSAGE);
                    if (llGameMsgBox.getVisibility() != View.VISIBLE) {
                        llGameMsgBox.setVisibility(View.VISIBLE);
                    }
                    llGameMsgBox.bringToFront();
                } else {
                    // Any result other than SUCCESS leaves the downloading box in place.
                    Logger.printMessage(TAG, Byte.toString(result), Log.DEBUG);
                }
            }
        });
    }

    /**
     * Rebuilds the message bar as the reward player controls. It is called from the download
     * thread, so the view work is posted to the UI thread.
     */
    private void displayMediaController() {
		runOnUiThread(new Runnable() {
			
			@Override
            public void run() {
				if (llGameMsgBox != null && llGameMsgBox.getChildCount() > 0) {
					llGameMsgBox.removeAllViews();
				}
				vHiddenMsg = getLayoutInflater().inflate(R.layout.game_layer_media_player,
						llGameMsgBox, false);
				llGameMsgBox.addView(vHiddenMsg);

				tvSFXBar = (TextView) findViewById(R.id.tvSFXBar);
				tvDecryptRecordingMsg = (TextView) findViewById(R.id.tvDecryptRecordingMsg);

				ivPlayBtn = (ImageView) findViewById(R.id.ivPlayBtn);
				ivReverseBtn = (ArrowKeyButton) findViewById(R.id.ivReverseBtn);
                ivReverseBtn.setGameActivity(GameActivity.this);
                ivReverseBtn.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View arg0) {
                        isForward = false;
                        seekCount = 0;
                        keyHandler.post(keyRunnable);
                        return true;
                    }
                });
				ivForwardBtn = (ArrowKeyButton) findViewById(R.id.ivForwardBtn);
                ivForwardBtn.setGameActivity(GameActivity.this);
                ivForwardBtn.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View arg0) {
                        isForward = true;
                        seekCount = 0;
                        keyHandler.post(keyRunnable);
                        return true;
                    }
                });
				
				tvDecryptRecordingMsg.setTypeface(knulMedium);
				tvDecryptRecordingMsg.setTextSize(Constant.TEXT_SIZE_GAME_MESSAGE);
				
				if (llGameMsgBox.getVisibility() != View.VISIBLE) {
					llGameMsgBox.setVisibility(View.VISIBLE);
				}
				// put the view to be the top level to make it easier clickable
				llGameMsgBox.bringToFront();
			}
		});
	}
    /**
     * Creates the reward player from the path stored under "reward" + blockId, preparing it in the
     * background; the path is read from preferences again on every completion.
     */
    private void initRecordingPlayer() {
		recordingPlayer = new MediaPlayer();
		try {
			FileInputStream fileInputStream = new FileInputStream(preferences.getString("reward" + blockId, null));
			recordingPlayer.setDataSource(fileInputStream.getFD());
			fileInputStream.close();
			recordingPlayer.prepareAsync();
			recordingPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			recordingPlayer.setVolume(1.0f, 1.0f);
			recordingPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
				}
			});
			// After playback ends, the player is reset and prepared again from the same file, so
			// the next start plays from the beginning.
			recordingPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					ivPlayBtn.setImageResource(R.drawable.next_arrow);
					try {
						if (!animateFrame.isCancelled()) {
							animateFrame.cancel(true);
						}
						recordingPlayer.reset();
						FileInputStream fileInputStream = new FileInputStream(preferences.getString("reward"
								+ blockId, null));
						recordingPlayer.setDataSource(fileInputStream.getFD());
						fileInputStream.close();
						recordingPlayer.prepare();
					} catch (IllegalArgumentException e) {
                        Logger.printMessage("Reward Asset Mediaplayer",
                                e.getMessage(), Log.DEBUG);
                    } catch (SecurityException e) {
                        Logger.printMessage("Reward Asset Mediaplayer",
                                e.getMessage(), Log.DEBUG);
                    } catch (IllegalStateException e) {
                        Logger.printMessage("Reward Asset Mediaplayer",
                                e.getMessage(), Log.DEBUG);
                    } catch (IOException e) {
                        Logger.printMessage("Reward Asset Mediaplayer",
                                e.getMessage(), Log.DEBUG);
                    }
				}
			});

		} catch (IllegalArgumentException e) {
            Logger.printMessage("Reward Asset Mediaplayer", e.getMessage(),
                    Log.DEBUG);
        } catch (IllegalStateException e) {
            Logger.printMessage("Reward Asset Mediaplayer", e.getMessage(),
                    Log.DEBUG);
        } catch (IOException e) {
            Logger.printMessage("Reward Asset Mediaplayer", e.getMessage(),
                    Log.DEBUG);
        }

    }

    // *** Switch Between Standard / Satellite View ***
    public void satelliteOnClick(View view) {
		// Acts only when the map is not already in satellite mode, so repeated taps play no sound
		// and change nothing.
		if (!mapView.isSatellite()) {
			soundManager.playSound(SoundManager.BTN_CLICK);

			mapView.setSatellite(true);
			bSatellite.setBackgroundResource(R.drawable.satellite_btn_active);
			bStandard.setBackgroundResource(R.drawable.press_standard);
		}
	}

	public void standardOnClick(View view) {
		if (mapView.isSatellite()) {
			soundManager.playSound(SoundManager.BTN_CLICK);

			mapView.setSatellite(false);
			bStandard.setBackgroundResource(R.drawable.standard_btn_active);
			bSatellite.setBackgroundResource(R.drawable.press_satellite);
		}
	}

	/**
	 * Plays the arrow animation, waits for the first half of its frames, then relaunches this
	 * activity through moveToActivity with the mission index and id.
	 */
	public void restartOnClick(View view) {
		// Disabled so a second tap cannot start another relaunch.
		view.setClickable(false);
		int animationDuration = 0;
		// Adds up the durations of the first half of the frames; for example 8 frames of 50 ms
		// give 4 × 50 = 200 ms of delay.
		for (int i = 0; i < (animateRestartLeft.getNumberOfFrames() / 2); i++) {
			animationDuration += animateRestartLeft.getDuration(i);
		}
		animateRestartLeft.start();
		animateRestartRight.start();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
				animateRestartLeft.stop();
				animateRestartRight.stop();

                Bundle b = new Bundle();
                b.putInt("MISSION", missionNum);
                b.putInt("MISSION_ID", blockId);

                moveToActivity(GameActivity.this, GameActivity.class, b, true, false, false);
            }
		}, animationDuration);
	}

	public void playOnClick(View view) {
		// Stopping playback stops and then prepares the player again, so the next tap starts from
		// the beginning.
		// Until the reward's download ends there is no player.
		if (recordingPlayer == null) {
			return;
		}
		// When the player is idle, tapping starts it with the green bar animation on the SFX bar
		// and shows the pause icon.
		if (!recordingPlayer.isPlaying()) {
			animateFrame = new AnimateFrame(tvSFXBar, R.array.loading_bar_green);
			animateFrame.execute();

			recordingPlayer.start();
			ivPlayBtn.setImageResource(R.drawable.pause_btn);
		} else {
			if (!animateFrame.isCancelled()) {
				animateFrame.cancel(true);
			}
			recordingPlayer.stop();
			recordingPlayer.prepareAsync();
			ivPlayBtn.setImageResource(R.drawable.next_arrow);

		}
	}

	/**
	 * Uses the same arrow timing as restart, but the delayed post only stops the animation; the
	 * share dialog opens at once after the stored session is restored.
	 */
	public void shareOnClick(View view) {
		view.setClickable(false);

		int animationDuration = 0;
		for (int i = 0; i < (animateShareLeft.getNumberOfFrames() / 2); i++) {
			animationDuration += animateShareLeft.getDuration(i);
		}
		animateShareLeft.start();
		animateShareRight.start();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
				animateShareLeft.stop();
				animateShareRight.stop();
			}
		}, animationDuration);

		// Any failure is logged, and the button is enabled again either way.
		try {
			FBSessionStore.restore(facebook, this);
			shareOnFBWall();
			view.setClickable(true);
        } catch (Exception e) {
            Logger.printMessage(TAG + " FB post", e.getMessage(), Log.DEBUG);
            view.setClickable(true);
        }
    }

    /**
     * Opens the feed dialog with a link, the app name string and a message containing the current
     * score; PostDialogListener only logs the outcome.
     */
    private void shareOnFBWall() {
        Bundle parameters = new Bundle();
        String message = 
                "I just scored " + String.valueOf(scoreManager.getScore()) + " on the Bourne Legacy mobile app and downloaded an exclusive audio clip from the movie.";

        parameters.putString("link", "https://m.facebook.com/TheBourneSeries");
        parameters.putString("name", getString(R.string.intel_mobile_app));
        parameters.putString("caption", " ");
        parameters.putString("description", message);

        facebook.dialog(this, "feed", parameters, new PostDialogListener());
    }

    /**
     * Logs each possible outcome of the feed dialog; nothing in the game changes.
     */
    private final class PostDialogListener implements Facebook.DialogListener {

        @Override
        public void onComplete(Bundle values) {
            Logger.printMessage(TAG + "- FB Post", values.toString(), Log.DEBUG);

        }

        @Override
        public void onFacebookError(FacebookError error) {
            Logger.printMessage(TAG + "- FB Post", error.getMessage(), Log.DEBUG);
        }

        @Override
        public void onError(DialogError error) {
            Logger.printMessage(TAG + "- FB Post", error.getMessage(), Log.DEBUG);

        }

        @Override
        public void onCancel() {
            Logger.printMessage(TAG + "- FB Post", "Cancel Post", Log.DEBUG);

        }

    }

    /**
     * Passes activity results on to the SDK so an authorization it started can complete.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        facebook.authorizeCallback(requestCode, resultCode, intent);
    }

	/**
	 * Fetches a walking route in the background and applies it on the UI thread according to its
	 * mode: isCheckPoint snaps a checkpoint, isSetEnemyPin builds an enemy's initial path, and
	 * neither means a reroute. Checkpoint and initial tasks decrement their token only on success;
	 * reroutes always decrement it.
	 */
	private class Route extends AsyncTask<GeoPoint, Void, Road> {

		private Road route;
		private int index;
		/**
		 * Number of failed fetches so far; reset in onPreExecute and compared with maxReconnect.
		 */
		private int attemptCount;
		private Boolean isCheckPoint;
		private Boolean isSetEnemyPin;

		public Route(int i, boolean isCheckPoint, boolean isSetEnemyPin) {
			index = i;
			this.isCheckPoint = isCheckPoint;
			this.isSetEnemyPin = isSetEnemyPin;
		}

		@Override
		protected void onPreExecute() {
			attemptCount = 0;
		}

		@Override
		protected Road doInBackground(GeoPoint... params) {
			int maxReconnect;
			// After kill nothing is fetched and the result is null.
			if (isPlaying){
				// Enemy tasks, both initial and reroute, restart the point list with the origin,
				// so the path begins where the enemy stands.
				if (!isCheckPoint){
					road.get(index).routePoints = new ArrayList<GeoPoint>();
					road.get(index).routePoints.add(params[0]);
				}

				String dest, origin;
				// Microdegrees become decimal degrees for the request, for example 51500000
				// becomes 51.5.
				dest = (params[1].getLatitudeE6() / 1E6) + "," + (params[1].getLongitudeE6() / 1E6);
				origin = (params[0].getLatitudeE6() / 1E6) + "," + (params[0].getLongitudeE6() / 1E6);

				// Walking directions with a single route and no alternatives.
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("alternatives", "false"));
				nameValuePair.add(new BasicNameValuePair("destination", dest));
				nameValuePair.add(new BasicNameValuePair("mode", "walking"));
				nameValuePair.add(new BasicNameValuePair("origin", origin));
				nameValuePair.add(new BasicNameValuePair("sensor", "true"));

				RequestGenerator requestGenerator = new RequestGenerator(nameValuePair);
				Request request = requestGenerator.apiGetRoute();

				// *** fetch the route, retrying on failure ***
				String routeRes = null;
				// Reroutes get two attempts; initial enemy and checkpoint placement get eight.
				if (!isCheckPoint && !isSetEnemyPin) {
					maxReconnect = 2;
				} else {
					maxReconnect = 8;
				}

				// Each failed attempt may retry once more immediately when the network type has
				// changed, for example from Wi-Fi to mobile data; the counter still rises by one
				// for the pair.
				while (routeRes == null && attemptCount < maxReconnect) {
					routeRes = RoadProvider.getConnWithTimeout(request.getUrl(), request);
					if (routeRes == null) {
						// to check if user change wifi - 3g ******
						if (isNetworkStateChanged()) {
							routeRes = RoadProvider.getConnWithTimeout(request.getUrl(), request);
						}
						attemptCount++;
					}
				}

				// *** parse the route response ***
				if (routeRes != null) {
					route = RoadProvider.getRoute(routeRes);
				} else {
					route = null;
				}
			} else {
				route = null;
			}

			return route;
		}

		@Override
		protected void onPostExecute(Road result) {
			// A failed placement with no network shows the network dialog; with a network, each
			// mode's own failure handling below runs.
			if ((isSetEnemyPin || isCheckPoint) && !isNetworkAvailable() && result == null) {
				if (alertDialog == null) {
					alertDialog = new AlertDialog.Builder(GameActivity.this).create();
					alertDialog.setCancelable(false);
					alertDialog.setTitle(getText(R.string.network_disable));
					alertDialog.setMessage(getString(R.string.network_enable_message));
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					alertDialog.show();
				}
			} else {

				int i;
				if (isCheckPoint) {
					// Checkpoint failure shows the maps dialog; checkpointToken stays above 0, so
					// ADD_CHECKPOINT never draws.
					if (result == null) {

						if (alertDialog == null) {
							alertDialog = new AlertDialog.Builder(GameActivity.this).create();
							alertDialog.setCancelable(false);
							alertDialog.setTitle(getText(R.string.google_maps_disable));
							alertDialog.setMessage(getString(R.string.google_maps_message));
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							alertDialog.show();
						}

					} else {
						// The first route point, converted to microdegrees, becomes the
						// checkpoint's position.
						GeoPoint flagGeo = new GeoPoint((int) (result.mRoute[0][0] * 1E6), (int) (result.mRoute[0][1] * 1E6));
						checkpointGeo.set(index, flagGeo);
						checkpointToken--;
						progressGame(Constant.OPERATION_GAME_ADD_CHECKPOINT);
					}
					// this case for Assassins
				} else {

					if (isSetEnemyPin && result == null) {

						if (alertDialog == null) {
							alertDialog = new AlertDialog.Builder(GameActivity.this).create();
							alertDialog.setCancelable(false);
							alertDialog.setTitle(getText(R.string.google_maps_disable));
							alertDialog.setMessage(getString(R.string.google_maps_message));
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							alertDialog.show();
						}

					} else {

						if (result != null) {
							// A two-point result is not copied, so routePoints holds only the
							// origin and then the player, one straight segment; any other result
							// is appended point by point after the origin.
							if (result.mRoute.length != 2) {
								for (i = 0; i < result.mRoute.length; i++) {
									road.get(index).routePoints.add(new GeoPoint(
											(int) (result.mRoute[i][0] * 1E6), (int) (result.mRoute[i][1] * 1E6)));
                                    Logger.printMessage(
                                            "Route " + index + " - WayPoints",
                                            result.mRoute[i][0] + ", "
                                                    + result.mRoute[i][1],
                                            Log.DEBUG);
                                }
							}
							road.get(index).routePoints.add(currentGeo); // to complete the routes from enemy to your POI
							// numOfPoints caps how far the movement loop advances along the path.
							road.get(index).numOfPoints = road.get(index).routePoints.size();

                            Logger.printMessage("Route "
                                            + index + " - Number of pts",
                                    "" + road.get(index).numOfPoints,
                                    Log.DEBUG);
                            road.get(index).indexOfPoints = 0;
							// The enemy starts on the segment from point 0 to point 1.
							if (road.get(index).routePoints.size() > 1) {
								road.get(index).g1 = road.get(index).routePoints.get(0);
								road.get(index).g2 = road.get(index).routePoints.get(1);
							} else if (road.get(index).routePoints.size() == 1) {
								road.get(index).g1 = road.get(index).routePoints.get(0);
								road.get(index).g2 = road.get(index).routePoints.get(0);
							}
						}

						// Initial placement: every callback enters ADD_ENEMY, which waits until
						// the token reaches 0.
						if (isSetEnemyPin) {
							assassinsToken--;
							// this procedure will continue until all assassins
							// assigned to the random points
							progressGame(Constant.OPERATION_GAME_ADD_ENEMY);
						} else {
							// Reroute: the last callback to return resets the reroute counter and
							// restarts the movement loop.
							assassinsToken--;

							if (assassinsToken == 0) {
								reRouteToken = 0;
								progressGame(Constant.OPERATION_GAME_MOVING_ENEMY);
							}
						}
					}
				}
			}// end of checking network
		} 
	}

	/**
	 * Cycles a view's background through the drawable names in a resource array, one frame every
	 * 100 ms; the names are resolved with getIdentifier in the app package.
	 */
	private class AnimateFrame extends AsyncTask<Void, Integer, Void> {

		private TypedArray arr;
		private int i = 0;
		private View view;
		private int resId;

		public AnimateFrame(View view, int resId) {
			this.view = view;
			this.resId = resId;
		}

		@Override
		protected void onPreExecute() {
			arr = getResources().obtainTypedArray(resId);
		}

		@Override
		protected Void doInBackground(Void... params) {
            try {
				// i wraps back to 0 at the end, so with a non-empty array the loop ends only when
				// cancel(true) interrupts the sleep and the catch logs it; an empty array returns
				// at once.
				while (i < arr.length()) {
					Thread.sleep(100L);
					publishProgress(i);
					i++;
					if (i >= arr.length())
						i = 0;
				}
            } catch (Exception e) {
                Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
            }
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... frame) {
			// Runs on the UI thread; the published index selects the drawable name from the array.
			view.setBackgroundResource(getResources()
					.getIdentifier(arr.getString(frame[0]), "drawable", getPackageName()));
		}
	}

	/**
	 * Drives the 32-frame stealth meter on the button. While isRecharge is true it shows red
	 * frames every rechargeTime × 1000 / 32 ms and then unlocks the button; while it is false it
	 * shows yellow frames every usageTime × 1000 / 32 ms, then ends stealth and starts a recharge,
	 * so every activation is followed by a recharge.
	 */
	private class StealthMode extends AsyncTask<Void, Integer, Boolean> {

		private TypedArray redArr;
		private TypedArray yellowArr;
		private int frameRechargeTime;
		private int frameDischargeTime;

        public StealthMode() {
            // Integer milliseconds per frame: 24 s gives 24000 / 32 = 750 ms, and 15 s gives 15000
            // / 32 = 468 ms after truncation.
            frameRechargeTime = (rechargeTime * 1000) / 32;
            frameDischargeTime = (usageTime * 1000) / 32;
        }

        @Override
        protected void onPreExecute() {
            redArr = getResources().obtainTypedArray(
                    R.array.stealth_red);
            yellowArr = getResources().obtainTypedArray(
                    R.array.stealth_yellow);
            if (isRecharge)
                myOverlay.setInStealth(false);
            else
                myOverlay.setInStealth(true);
        }

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Starts from stealthFrameNum and stores each published frame, so a replacement
				// task can continue from where this one stopped.
				for (int i = stealthFrameNum; i < 32; i++) {
					publishProgress(i);
					stealthFrameNum = i;

					if (isRecharge) {
						Thread.sleep(frameRechargeTime);
					} else {
						Thread.sleep(frameDischargeTime);
                    }
                }
                // Reports the mode that was in effect at the end; onPostExecute uses it to decide
                // between unlocking and switching to recharge.
                return isRecharge;
			} catch (Exception e) {
				Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
			}
			return isRecharge;
		}

		@Override
		protected void onProgressUpdate(Integer... frame) {
			// The colour follows isRecharge at the moment each frame is shown: red while
			// recharging, yellow while discharging.
			if (isRecharge) {
				ivStealthBtn.setImageResource(getResources().getIdentifier(
						redArr.getString(frame[0]), "drawable", getPackageName()));
			} else {
				ivStealthBtn.setImageResource(getResources().getIdentifier(
						yellowArr.getString(frame[0]), "drawable", getPackageName()));
			}
		}

		@Override
		protected void onPostExecute(Boolean isCharge) {
			// Recharge finished: the meter resets to frame 0, the full green image shows, and the
			// button unlocks unless isDecrypting is set.
			if (isCharge) {
				stealthFrameNum = 0;
				ivStealthBtn.setImageResource(R.drawable.stealth_green_31);

				if (!isDecrypting) {
					ivStealthBtn.setClickable(true);
				}
			} else {
				// Stealth used up: the player becomes visible to enemies again, the button image
				// clears, the end sound plays, the bar hides, the background loop returns, and a
				// recharge starts from frame 0.
				myOverlay.setInStealth(false);
				ivStealthBtn.setImageResource(0);
				soundManager.playSound(SoundManager.TERMINATOR_STEALTH_END);
				isRecharge = true;
				stealthFrameNum = 0;
				hideAndAnimateMsgBar(llGameMsgBox, Constant.OPERATION_GAME_STEALTH);
				controlVolume(Constant.AUDIO_BACKGROUND_MUSIC);
				
				stealthMode = new StealthMode();
				stealthMode.execute();
			}
		}
    }

    /**
     * Tears everything down. isPlaying goes false first so pending steps and Route tasks stop;
     * then the dialog, static timer, audio players, overlay tracking, handler posts, arrow
     * animations, async tasks, location and sensor listeners and the score are released.
     */
    private void kill() {
        Logger.printMessage(TAG, "kill Activity", Log.DEBUG);
        isPlaying = false;
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (staticMusicCountDown != null) {
            staticMusicCountDown.cancel();
        }
        if (bgAudio != null) bgAudio.releaseAudio();
        if (introStealthAudio != null) introStealthAudio.releaseAudio();
        if (warningMusic != null) warningMusic.releaseAudio();
        if (dangerMusic != null) dangerMusic.releaseAudio();
        if (recordingPlayer != null) recordingPlayer.release();

		if (myOverlay != null)
		{
			if (myOverlay.isCompassEnabled()) {
				myOverlay.disableCompass();
			}
			if (myOverlay.isMyLocationEnabled()) {
				myOverlay.disableMyLocation();
			}
			myOverlay = null;
        }

        // Drops any queued movement tick or scan check so nothing runs after destroy.
        handler.removeCallbacksAndMessages(null);
        enemyHandler.removeCallbacksAndMessages(null);
        curPOIHandler.removeCallbacksAndMessages(null);

        if (animateRestartLeft != null) {
            animateRestartLeft.stop();
            animateRestartLeft.setCallback(null);
        }
        if (animateRestartRight != null) {
            animateRestartRight.stop();
            animateRestartRight.setCallback(null);
        }
        if (animateShareLeft != null) {
            animateShareLeft.stop();
            animateShareLeft.setCallback(null);
        }
        if (animateShareRight != null) {
            animateShareRight.stop();
            animateShareRight.setCallback(null);
        }

		if (animateFrame != null && !animateFrame.isCancelled())
			animateFrame.cancel(true);
		if (stealthMode != null && !stealthMode.isCancelled())
			stealthMode.cancel(true);

		if (locationManager != null  && gpsLocationListener != null)
			locationManager.removeUpdates(gpsLocationListener);

		if (locationManager != null  && networkLocationListener != null)
			locationManager.removeUpdates(networkLocationListener);
		if (sensorManager != null)
			sensorManager.unregisterListener(sensorListener);

		if (scoreManager != null) {
			scoreManager.stopScore();
			scoreManager.resetScore();
		}

		keepScreenOn(false);
	}

	/**
	 * Registered for the orientation sensor in initializeActivity; both callbacks are empty.
	 */
	private final SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent se) {
		}
	};
	/*
	 * Measures how long a seek button is held down.
	 * keyRunnable will repeat every 500ms
	 */
	private final Runnable keyRunnable = new Runnable() {
		@Override
		public void run() {
			// Posted immediately on a long press, so the count is 1 at once and rises every 500
			// ms; a hold lasting 1.2 s past the long press gives 3 ticks (at 0, 0.5 and 1.0 s) and
			// seeks 3 s.
			seekCount++; // increase seek based on long press
			keyHandler.postDelayed(this, 500);
		}
	};

	/**
	 * Main-thread handler that repeats keyRunnable; cancelLongPress clears it.
	 */
	private Handler keyHandler = new Handler();

    /**
     * Stops the hold count and applies the seek, but only while the reward is playing. Forward
     * adds seekCount seconds, or stops and prepares again as playOnClick does when the target
     * passes the end; backward subtracts seekCount seconds and stops at 0. For example at 10 s
     * with 3 ticks, forward goes to 13 s and backward to 7 s.
     */
    public void cancelLongPress() {
        keyHandler.removeCallbacksAndMessages(null);
        if (isForward) {
            if (recordingPlayer != null
                    && recordingPlayer.isPlaying()) {
                int time = recordingPlayer.getCurrentPosition()
                        + seekCount * 1000;
                if (time < recordingPlayer.getDuration()) {
                    recordingPlayer.seekTo(time);
				} else {
					if (!animateFrame.isCancelled()) {
						animateFrame.cancel(true);
					}
					recordingPlayer.stop();
					recordingPlayer.prepareAsync();
					ivPlayBtn.setImageResource(R.drawable.next_arrow);
				}
			}
		} else {
			if (recordingPlayer != null && recordingPlayer.isPlaying()) {
                int time = recordingPlayer.getCurrentPosition()
                        - seekCount * 1000;
                if (time > 0) {
                    recordingPlayer.seekTo(time);
				} else {
					recordingPlayer.seekTo(0);
				}
			}
		}
	}
}
