/*
 * Drives the app under Robolectric from the home screen into the missions list, the instructions
 * and GameActivity, feeding location fixes through Host.moveTo and advancing time with Host.run,
 * Host.until and Host.fastForward. Each test starts the stub, launches the home screen and fixes
 * the player at one start point. The game tests open a mission, read GameActivity's private fields
 * checkpointGeo, road and recordingPlayer by reflection to choose where to walk, and then check
 * what the screens, preferences and shared cache hold. Every activity is closed after each test.
 */
package com.draronix.android.Marcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draronix.android.Marcher.Model.DataManager;
import com.draronix.android.Marcher.Model.DataScore;
import com.draronix.android.Marcher.Model.Road;
import com.draronix.android.Marcher.Request.RequestProcessor;
import com.draronix.android.Marcher.Util.ArrowKeyButton;
import com.draronix.android.Marcher.Util.BCrypt;
import com.draronix.android.Marcher.Util.CustomTypefaceSpan;
import com.draronix.android.Marcher.Util.JSONFileCreater;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/**
 * Jobs 4 to 7: the missions list, the instructions and the location game, from the home screen
 * that the start reaches, on fixes given to the location providers as a player walks.
 */
@RunWith(Host.Runner.class)
public class GameTest {

	/**
	 * Start point of every walk; setUp and play() both put the player here.
	 */
	private static final double LAT = -33.8688, LNG = 151.2093;

	private final Host host = new Host();
	private MainActivity home;

	@Before
	public void setUp() throws Exception {
		// Started before the launch, because the launch screen asks for its cache files as soon as
		// it is created with a network.
		Host.serve();
		home = (MainActivity) host.launch(20000);
		// An initial fix, so the screens that read the location find one.
		Host.moveTo(LAT, LNG);
	}

	@After
	public void tearDown() {
		host.closeAll();
	}

	/** A text of the row that the list's adapter draws for this position. */
	private static String text(ListView list, int position, int id) {
		// A null convertView makes the adapter build a fresh row, so the text comes from the
		// adapter's data and not from a row on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private ListView missions(Activity menu) throws InterruptedException {
		final ListView list = (ListView) menu.findViewById(android.R.id.list);
		// The fixture has four missions, at positions 0 to 3, and the tests rely on that count.
		assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 10000));
		return list;
	}

	@Test
	public void missionsListShowsEachMissionsStateAndOpensReleasedOnes() throws Exception {
		home.findViewById(R.id.bMissions).performClick();
		Activity menu = host.next(home);
		ListView list = missions(menu);
		assertEquals("Dead Drop", text(list, 0, R.id.tvMission));
		assertEquals("UNLOCKED", text(list, 0, R.id.tvStateMsg));
		assertEquals("Last Signal", text(list, 3, R.id.tvMission));
		// Position 3 is locked, so its row shows its release date as MM/dd/yy rather than a state
		// word.
		assertEquals("01/01/30", text(list, 3, R.id.tvStateMsg));

		list.performItemClick(null, 3, 0);
		// A locked mission opens no screen, so host.next finds none.
		assertEquals(null, host.next(menu));
		// the phone's last fixes are a minute old and rough: the game still opens
		LocationManager lm = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			// Fixes on both providers, so the check passes whichever provider the menu reads.
			Location fix = new Location(provider);
			fix.setAccuracy(500f);
			fix.setTime(System.currentTimeMillis() - 60000);
			shadowOf(lm).simulateLocation(fix);
		}
		list.performItemClick(null, 0, 0);
		Activity game = host.next(menu);
		assertTrue(game instanceof GameActivity);
		// Position 0 is mission 11; later tests use position 1 as mission 12 and position 3 as
		// mission 14.
		assertEquals(11, game.getIntent().getIntExtra("MISSION_ID", -1));
	}

	@Test
	public void aLockedMissionThatTheServerGivesNoReleaseTimeShowsToday() throws Exception {
		JSONObject states = new JSONObject(new JSONFileCreater("missionsStates.txt").readFile());
		// Mission 14 is the row at position 3; the file is changed before the menu opens, so the
		// list reads the changed states.
		states.getJSONObject("states").getJSONObject("14").remove("release_date_ts");
		new JSONFileCreater("missionsStates.txt").writeFile(states.toString());
		home.findViewById(R.id.bMissions).performClick();
		ListView list = missions(host.next(home));
		// With no release time from the server, the row shows the current date in the same format.
		assertEquals(DateFormat.format("MM/dd/yy", new Date()).toString(), text(list, 3, R.id.tvStateMsg));
	}

	/** Opens the mission at this position of the missions list and waits for its game to start. */
	private GameActivity play(int position) throws Exception {
		home.findViewById(R.id.bMissions).performClick();
		Activity menu = host.next(home);
		missions(menu).performItemClick(null, position, 0);
		final GameActivity game = (GameActivity) host.next(menu);
		// A fresh fix after the game starts, so its location listeners receive one.
		Host.moveTo(LAT, LNG);
		final ImageView stealth = (ImageView) game.findViewById(R.id.ivStealthBtn);
		// The stealth button's image appearing is the sign that the game has finished setting up;
		// waits up to 30 s.
		assertTrue(Host.until(() -> stealth.getDrawable() != null, 30000));
		return game;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(GameActivity game, String name) throws Exception {
		// getDeclaredField finds only fields declared on GameActivity itself, so renaming any of
		// the three read here breaks these tests.
		Field field = GameActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(game);
	}

	/** Walks from where the player is to the point in steps of about 10 m, a fix each 100 ms. */
	private static void walkTo(double[] from, GeoPoint to) throws Exception {
		// E6 integers back to degrees: -33868800 becomes -33.8688.
		double lat = to.getLatitudeE6() / 1E6, lng = to.getLongitudeE6() / 1E6;
		float[] distance = new float[1];
		Location.distanceBetween(from[0], from[1], lat, lng, distance);
		// For 25 m this gives 3 steps of about 8.3 m; for no distance it gives 0 steps and sends
		// no fix, though the position is still updated.
		int steps = (int) Math.ceil(distance[0] / 10);
		for (int i = 1; i <= steps; i++) {
			// Straight-line steps in degrees, which is close enough over the short distances
			// walked here.
			Host.moveTo(from[0] + (lat - from[0]) * i / steps, from[1] + (lng - from[1]) * i / steps);
			Host.run(100);
		}
		from[0] = lat;
		// Writes back into the caller's array, so the next walk starts where this one ended.
		from[1] = lng;
	}

	@SuppressWarnings("unchecked")
	/** The point this many metres short of the target, on the way from here. */
	private static GeoPoint toward(double[] from, GeoPoint to, double metresShort) {
		float[] distance = new float[1];
		double lat = to.getLatitudeE6() / 1E6, lng = to.getLongitudeE6() / 1E6;
		Location.distanceBetween(from[0], from[1], lat, lng, distance);
		// For 100 m away and 25 m short, f is 0.75. When the target is no farther than
		// metresShort, f is 0 and the start point is returned.
		double f = Math.max(0, 1 - metresShort / distance[0]);
		// Back to E6 integers, truncated toward zero.
		return new GeoPoint((int) ((from[0] + (lat - from[0]) * f) * 1E6), (int) ((from[1] + (lng - from[1]) * f) * 1E6));
	}

	/** 25 m short of a checkpoint whose way from here passes no checkpoint within 20 m. */
	private static GeoPoint nearCheckpoint(double[] from, List<GeoPoint> checkpoints) {
		for (GeoPoint target : checkpoints) {
			GeoPoint stop = toward(from, target, 25);
			boolean clear = true;
			// Checks 51 evenly spaced points from here to the stop, both ends included, against
			// every checkpoint.
			for (int i = 0; i <= 50 && clear; i++) {
				double lat = from[0] + (stop.getLatitudeE6() / 1E6 - from[0]) * i / 50;
				double lng = from[1] + (stop.getLongitudeE6() / 1E6 - from[1]) * i / 50;
				for (GeoPoint other : checkpoints) {
					float[] distance = new float[1];
					Location.distanceBetween(lat, lng, other.getLatitudeE6() / 1E6, other.getLongitudeE6() / 1E6, distance);
					clear &= distance[0] > 20;
				}
			}
			if (clear) {
				return stop;
			}
		}
		// No checkpoint could be approached without passing within 20 m of another.
		throw new AssertionError("every way passes a checkpoint");
	}

	@Test
	public void reachingEveryCheckpointWinsTheMissionAndItsReward() throws Exception {
		GameActivity game = play(0);
		// A copy, so any change the game makes to its own list does not alter the walk order.
		List<GeoPoint> checkpoints = new ArrayList<GeoPoint>(GameTest.<List<GeoPoint>>field(game, "checkpointGeo"));
		// Mission 11 has three checkpoints.
		assertEquals(3, checkpoints.size());
		double[] at = { LAT, LNG };
		final TextView reached = (TextView) game.findViewById(R.id.tvCheckpointsNum);
		walkTo(at, nearCheckpoint(at, checkpoints));
		// Still 0/3 after more than a second shows that standing 25 m short does not count as
		// reaching a checkpoint.
		Host.run(1100);
		assertEquals("0/3", reached.getText().toString());
		for (int i = 1; i <= checkpoints.size(); i++) {
			// waits there for the game's next look at the player's position
			walkTo(at, checkpoints.get(i - 1));
			final int count = i;
			// Using >= tolerates the count getting ahead of the walk; each checkpoint has 3 s to
			// register.
			assertTrue(Host.until(() -> Integer.parseInt(reached.getText().toString().split("/")[0]) >= count, 3000));
		}
		final GameActivity won = game;
		// The play button exists only on the result screen, so its appearance marks the mission's
		// end.
		assertTrue(Host.until(() -> won.findViewById(R.id.ivPlayBtn) != null, 10000));
		assertTrue(game.findViewById(R.id.tvSuccessMsg).isShown());
		assertEquals("3/3", ((TextView) game.findViewById(R.id.tvCheckpointsNum)).getText().toString());
		SharedPreferences preferences = game.getSharedPreferences("prefFile", Context.MODE_PRIVATE);
		// Completion and score are kept in preferences under keys built from the mission id, here
		// 11 and score11.
		assertTrue(preferences.getBoolean("11", false));
		int score = preferences.getInt("score11", -1);
		assertEquals(((TextView) game.findViewById(R.id.tvScoreNum)).getText().toString(), String.valueOf(score));
		// The newest entry of the shared score vector must be this mission's score, kept for
		// submission.
		DataScore kept = ((Vector<DataScore>) DataManager.getInstance().getObject("CACHE:SCORE")).lastElement();
		assertEquals(11, kept.getBlockId());
		assertEquals(score, kept.getScore());
		// The reward's path under reward11 and the player are both set asynchronously, so the test
		// waits up to 10 s for both.
		assertTrue(Host.until(() -> preferences.getString("reward11", null) != null && player(won) != null, 10000));
		assertTrue(new File(preferences.getString("reward11", null)).length() > 0);

		game.findViewById(R.id.ivPlayBtn).performClick();
		assertTrue(player(game).isPlaying());
		ArrowKeyButton forward = (ArrowKeyButton) game.findViewById(R.id.ivForwardBtn);
		// A long press starts counting a seek; releasing it through ArrowKeyButton calls
		// cancelLongPress, which applies the seek.
		forward.performLongClick();
		Host.run(200);
		// An ACTION_UP at 0,0 with zero down and event times; only the action matters to
		// ArrowKeyButton.
		forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Host.run(50);
		// Holding for 200 ms must move playback at least 1000 ms forward.
		assertTrue(player(game).getCurrentPosition() >= 1000);
		game.findViewById(R.id.ivPlayBtn).performClick();
		assertFalse(player(game).isPlaying());

		MapView map = (MapView) game.findViewById(R.id.mpGameMap);
		game.findViewById(R.id.bStandard).performClick();
		assertFalse(map.isSatellite());
		game.findViewById(R.id.bSatellite).performClick();
		assertTrue(map.isSatellite());

		// The uid the expected post id begins with; cleared right after, so later tests do not see
		// it.
		System.setProperty("facebook.stub.uid", "100001");
		game.getSharedPreferences("facebook_session", Context.MODE_PRIVATE).edit()
				.putString("access_token", "token").putLong("access_expires", 0).commit();
		game.shareOnClick(game.findViewById(R.id.tvShare));
		System.clearProperty("facebook.stub.uid");
		// Reads only the first message logged under this tag.
		assertTrue(ShadowLog.getLogsForTag("GameActivity- FB Post").get(0).msg.contains("post_id=100001_"));
	}

	private static MediaPlayer player(GameActivity game) {
		try {
			return field(game, "recordingPlayer");
		} catch (Exception e) {
			// Turns the reflection failure into a test failure, so callers need no checked
			// exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void introArrowOpensTheStyledInstructions() throws Exception {
		home.findViewById(R.id.bMissions).performClick();
		GameMenuActivity menu = (GameMenuActivity) host.next(home);
		// Called directly with a null view; awaitNext gives the instructions screen 2 s to open.
		menu.introOnClick(null);
		Activity intro = host.awaitNext(menu, 2000);
		TextView objective = (TextView) intro.findViewById(R.id.tvIntro1);
		Spanned text = (Spanned) objective.getText();
		assertTrue(text.toString().startsWith(intro.getString(R.string.objective) + " "));
		// The label is followed by a space; exactly one typeface span covers the first character,
		// and exactly one underline span lies somewhere in the text.
		assertEquals(1, text.getSpans(0, 1, CustomTypefaceSpan.class).length);
		assertEquals(1, text.getSpans(0, text.length(), UnderlineSpan.class).length);
	}

	@Test
	public void walkingIntoAnEnemyFailsAndRestartPlaysTheMissionAnew() throws Exception {
		GameActivity game = play(1);
		List<Road> roads = field(game, "road");
		double[] at = { LAT, LNG };
		// Stops 50 m short of the first enemy; after 1.5 s the bar must show the warning.
		walkTo(at, toward(at, roads.get(0).g1, 50));
		Host.run(1500);
		assertEquals(game.getString(R.string.warning_message),
				((TextView) game.findViewById(R.id.tvGameBarMsg)).getText().toString());
		walkTo(at, roads.get(0).g1);
		final GameActivity lost = game;
		assertTrue(Host.until(() -> lost.findViewById(R.id.tvFailMsg) != null, 10000));
		assertTrue(game.findViewById(R.id.tvFailMsg).isShown());
		assertTrue(game.findViewById(R.id.mpGameMap) != null);
		// The fail screen leaves the map in place but with no overlays.
		assertTrue(((MapView) game.findViewById(R.id.mpGameMap)).getOverlays().isEmpty());

		// Restart finishes this game and opens a new one with the same position (1), id (12) and
		// an uncompleted state.
		game.restartOnClick(game.findViewById(R.id.tvRestart));
		Activity again = host.awaitNext(game, 2000);
		assertTrue(game.isFinishing());
		assertEquals(1, again.getIntent().getIntExtra("MISSION", -1));
		assertEquals(12, again.getIntent().getIntExtra("MISSION_ID", -1));
		assertFalse(again.getIntent().getBooleanExtra("MISSION_STATE", false));
	}

	@Test
	public void completedMissionOpensOnItsRewardWithTheSavedScore() throws Exception {
		// A recording copied into the cache under the name the app expects, and mission 12 marked
		// completed with score 420, all before the menu reads its preferences.
		File recording = new File(home.getCacheDir(), "reward12.mp3");
		Files.copy(new File("stubs/data/mobileapp/rewards/recording_12.wav").toPath(), recording.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		home.getSharedPreferences("prefFile", Context.MODE_PRIVATE).edit().putBoolean("12", true)
				.putInt("score12", 420).putString("reward12", recording.getPath()).commit();
		home.findViewById(R.id.bMissions).performClick();
		Activity menu = host.next(home);
		ListView list = missions(menu);
		// Row 1, mission 12, now shows COMPLETED.
		assertEquals("COMPLETED", text(list, 1, R.id.tvStateMsg));
		list.performItemClick(null, 1, 0);
		GameActivity game = (GameActivity) host.next(menu);
		// The list passes the completed state on, so the game opens straight on its result.
		assertTrue(game.getIntent().getBooleanExtra("MISSION_STATE", false));
		Host.run(200);
		assertTrue(game.findViewById(R.id.tvSuccessMsg).isShown());
		assertEquals("420", ((TextView) game.findViewById(R.id.tvScoreNum)).getText().toString());
		assertTrue(game.findViewById(R.id.ivPlayBtn).isShown());
		assertTrue(player(game) != null);
	}

	@Test
	public void rewardIsRefusedWithoutItsToken() {
		// Removes any earlier asset, so a null after the call can only come from this call.
		DataManager.getInstance().removeObject("PREFERENCES:REWARD_ASSET");
		// The instance must exist before getInstance() below.
		RequestProcessor.createInstance(home);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mode", "com.inca2.project.site.mobilegame.getrewardasset"));
		params.add(new BasicNameValuePair("mission_id", "11"));
		// The test expects this token to be refused: the call returns 0 and stores no asset.
		params.add(new BasicNameValuePair("token", BCrypt.hashpw("YOUR_TOKEN_SECRET12", "$2a$08$YOURBCRYPTSALTGOESHERE")));
		assertEquals(0, RequestProcessor.getInstance().apiGetRewardAsset(params));
		assertEquals(null, DataManager.getInstance().getObject("PREFERENCES:REWARD_ASSET"));
	}

	private static float distanceToNearest(GeoPoint point, List<GeoPoint> others) {
		// Float.MAX_VALUE is the answer for an empty list.
		float nearest = Float.MAX_VALUE;
		float[] distance = new float[1];
		for (GeoPoint other : others) {
			Location.distanceBetween(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6,
					other.getLatitudeE6() / 1E6, other.getLongitudeE6() / 1E6, distance);
			nearest = Math.min(nearest, distance[0]);
		}
		return nearest;
	}

	@Test
	public void enemiesIgnoreTheStealthyPlayerUntilTheBarDrains() throws Exception {
		final GameActivity game = play(2);
		final ImageView stealth = (ImageView) game.findViewById(R.id.ivStealthBtn);
		assertFalse(stealth.isClickable());
		// The button becomes usable within 30 s and stops being usable once clicked.
		assertTrue(Host.until(stealth::isClickable, 30000));
		stealth.performClick();
		assertFalse(stealth.isClickable());
		assertEquals(game.getString(R.string.stealth_activated_message),
				((TextView) game.findViewById(R.id.tvGameBarMsg)).getText().toString());
		// steps onto an enemy that stands clear of the checkpoints, whose reach would end stealth
		List<Road> roads = field(game, "road");
		List<GeoPoint> checkpoints = field(game, "checkpointGeo");
		GeoPoint enemy = roads.get(0).g1;
		// Takes the last enemy standing more than 30 m from every checkpoint, falling back to road
		// 0's enemy when none does.
		for (Road road : roads) {
			if (distanceToNearest(road.g1, checkpoints) > 30) {
				enemy = road.g1;
			}
		}
		Host.moveTo(enemy.getLatitudeE6() / 1E6, enemy.getLongitudeE6() / 1E6);
		Host.run(2000);
		// Two seconds on an enemy's spot without failing shows that stealth protects the player.
		assertEquals(null, game.findViewById(R.id.tvFailMsg));
		// Once the bar drains, the same spot fails the mission within 20 s.
		assertTrue(Host.until(() -> game.findViewById(R.id.tvFailMsg) != null, 20000));
	}

	@Test
	public void enemiesAreReroutedToWhereThePlayerHasGone() throws Exception {
		GameActivity game = play(0);
		List<Road> roads = field(game, "road");
		GeoPoint start = new GeoPoint((int) (LAT * 1E6), (int) (LNG * 1E6));
		// At the start, road 0's route ends at the player's start point.
		assertEquals(start, roads.get(0).routePoints.get(roads.get(0).routePoints.size() - 1));
		double[] at = { LAT, LNG };
		// 0.0002 degrees of latitude is about 22 m north.
		GeoPoint moved = new GeoPoint((int) ((LAT + 0.0002) * 1E6), (int) (LNG * 1E6));
		walkTo(at, moved);
		// 22 s of game time is enough for the enemies' routes to be recomputed; the extra 500 ms
		// lets the results settle.
		Host.fastForward(22000);
		Host.run(500);
		for (Road road : roads) {
			// Every enemy's route now ends where the player moved to.
			assertEquals(moved, road.routePoints.get(road.routePoints.size() - 1));
		}
	}
}
