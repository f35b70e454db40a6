/*
 * Tests the agent rankings screen, sign-in through FBAuthenticatorActivity, score submission and
 * the top-ten lists against the campaign server. The sign-in account comes from two system
 * properties that signIn sets before tapping the sign-in button. Their earlier values are saved
 * when the test object is built, and tearDown puts them back. setUp clears the properties, the
 * cached user, the pending scores, the leaderboard and the saved session, then launches to the
 * home screen. Screen values are turned into lists of strings by figures and rows, so each test
 * compares plain lists.
 */
package com.draronix.android.Marcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draronix.android.Marcher.Facebook.FBAuthenticatorActivity;
import com.draronix.android.Marcher.Facebook.FBSessionStore;
import com.draronix.android.Marcher.Model.DataManager;
import com.draronix.android.Marcher.Model.DataRank;
import com.draronix.android.Marcher.Model.DataScore;
import com.draronix.android.Marcher.Util.BCrypt;
import com.facebook.android.Facebook;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 8 and 9: agent rankings with sign-in and score submission, and the top-ten lists, against
 * the stand-in campaign server and sign-in. Players made here score under 300 so that the seed
 * players keep ranks 1 to 4.
 */
@RunWith(Host.Runner.class)
public class RankingsTest {

	private static final String UID = "facebook.stub.uid";
	private static final String NAME = "facebook.stub.name";

	private final Host host = new Host();
	private final DataManager dataManager = DataManager.getInstance();
	/**
	 * These hold the values from before the test; null means the property was not set.
	 */
	private final String uid = System.getProperty(UID);
	private final String name = System.getProperty(NAME);
	private MainActivity home;

	@Before
	public void setUp() throws Exception {
		Host.serve();
		System.clearProperty(UID);
		System.clearProperty(NAME);
		dataManager.removeObject("CACHE:FB_USER");
		dataManager.removeObject("CACHE:SCORE");
		dataManager.removeObject("CACHE:LEADERBOARD");
		FBSessionStore.clear(RuntimeEnvironment.getApplication());
		home = (MainActivity) host.launch(20000);
	}

	@After
	public void tearDown() {
		host.closeAll();
		// Each pair is a property name and its saved value. A null value clears the property, and
		// any other value sets it back.
		for (String[] property : new String[][] { { UID, uid }, { NAME, name } }) {
			if (property[1] == null) {
				System.clearProperty(property[0]);
			} else {
				System.setProperty(property[0], property[1]);
			}
		}
	}

	/** Makes the submission token wrong, as a token of another score would be. */
	@Implements(BCrypt.class)
	public static class WrongToken {
		@Implementation
		protected static String hashpw(String password, String salt) {
			return org.mindrot.jbcrypt.BCrypt.hashpw(password + "1", salt);
		}
	}

	private AgentRankingsActivity rankings() {
		home.findViewById(R.id.bAgentRankings).performClick();
		return (AgentRankingsActivity) host.next(home);
	}

	/** Signs in from the rankings screen as the account given, and returns the screen it comes back to. */
	private AgentRankingsActivity signIn(AgentRankingsActivity ranks, String accountId, String accountName)
			throws InterruptedException {
		// Set before the tap, because the sign-in reads the account while it runs.
		System.setProperty(UID, accountId);
		System.setProperty(NAME, accountName);
		ranks.findViewById(R.id.ivFBLogo).performClick();
		Activity auth = host.next(ranks);
		assertTrue(auth instanceof FBAuthenticatorActivity);
		// Waits up to 10 s for the sign-in to ask for the rankings screen again. By then it has
		// finished itself, as the next line checks.
		Activity back = host.awaitNext(auth, 10000);
		assertTrue(auth.isFinishing());
		return (AgentRankingsActivity) back;
	}

	/** The sign-in message, rank, score and mission count shown. */
	private static List<String> figures(Activity ranks) {
		List<String> figures = new ArrayList<String>();
		for (int id : new int[] { R.id.tvLoggedIn, R.id.tvRankNum, R.id.tvScoreNum, R.id.tvMCNum }) {
			figures.add(((TextView) ranks.findViewById(id)).getText().toString());
		}
		return figures;
	}

	private static List<String> zeros(Activity ranks) {
		// What a screen shows with no one signed in: the register_score_message text, then rank,
		// score and mission count all "0".
		return Arrays.asList(ranks.getString(R.string.register_score_message), "0", "0", "0");
	}

	private static int button(Activity ranks) {
		// The resource id the button's drawable was made from, which tells the login image from
		// the logout image.
		return shadowOf(((ImageView) ranks.findViewById(R.id.ivFBLogo)).getDrawable()).getCreatedFromResId();
	}

	/** Stores scores played before sign-in, as GameActivity does: block id, score, block id, score... */
	private void pending(int... blockScores) {
		Vector<DataScore> scores = new Vector<DataScore>();
		// The values are read in pairs. For example, pending(11, 120, 12, 80) stores two scores,
		// block 11 with 120 and block 12 with 80. An odd count throws on blockScores[i + 1].
		for (int i = 0; i < blockScores.length; i += 2) {
			DataScore score = new DataScore();
			score.setBlockId(blockScores[i]);
			score.setScore(blockScores[i + 1]);
			scores.add(score);
		}
		dataManager.storeObject("CACHE:SCORE", scores);
	}

	/** Taps the world or country top ten and returns the list it opens, once loaded. */
	private TopTenRankingsActivity topTen(Activity ranks, int labelId) throws InterruptedException {
		((View) ranks.findViewById(labelId).getParent()).performClick();
		// The top-ten screen starts after a delay, so one second of UI clock passes before
		// host.next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return loaded((TopTenRankingsActivity) host.next(ranks));
	}

	private static TopTenRankingsActivity loaded(final TopTenRankingsActivity top) throws InterruptedException {
		assertTrue(Host.until(() -> !rows(top).isEmpty(), 10000));
		return top;
	}

	/** Each row of the list as "rank|name|country|score". */
	private static List<String> rows(Activity top) {
		ListView list = (ListView) top.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// The footer views are left out of the count, and a null adapter gives an empty list.
		// getView builds each row anew, so rows past the visible area are included too.
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			StringBuilder text = new StringBuilder();
			for (int id : new int[] { R.id.tvRankNum, R.id.tvAgentName, R.id.tvCountryName, R.id.tvScoreNum }) {
				// For example, rank 1, Agent Kestrel, Australia and 1650 give "1|Agent
				// Kestrel|Australia|1650".
				text.append(text.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(text.toString());
		}
		return rows;
	}

	@Test
	public void job8SignInSubmitsTheScoresPlayedBeforeAndShowsTheServersFigures() throws Exception {
		AgentRankingsActivity ranks = rankings();
		assertEquals(zeros(ranks), figures(ranks));
		pending(11, 120, 12, 80);
		// a phone on a German network: mobile country code 262
		shadowOf((TelephonyManager) ranks.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("26201");

		// The network operator "26201" was set just above, before signing in.
		final AgentRankingsActivity signedIn = signIn(ranks, "200008", "Agent Osprey");
		// The expected score of 200 and count of 2 come from 120 + 80 over two missions. Clearing
		// CACHE:SCORE shows that the pending scores were taken and submitted.
		assertTrue(Host.until(() -> figures(signedIn).equals(Arrays.asList("Signed in as Agent Osprey", "5", "200", "2"))
				&& dataManager.getObject("CACHE:SCORE") == null, 10000));
		assertTrue(FBSessionStore.restore(new Facebook(""), signedIn));
		DataRank user = (DataRank) dataManager.getObject("CACHE:FB_USER");
		// the player's country and his rank in it, second of Germany's two
		assertEquals(Arrays.asList("Agent Osprey", "23", 2), Arrays.asList(user.getFBName(), user.getCountryId(), user.getRank()));
		assertEquals(R.drawable.facebook_logout, button(signedIn));
		// each pending score was submitted once: its reply logs its code and its result
		Host.run(1000);
		// Two scores, each logging two lines, give 4 entries.
		assertEquals(4, ShadowLog.getLogsForTag("APISubmitScore").size());
	}

	@Test
	public void job9TopTenListsTheWorldAndTheCountry() throws Exception {
		AgentRankingsActivity ranks = rankings();
		TopTenRankingsActivity world = topTen(ranks, R.id.tvWorldTen);
		assertEquals("World top ten", ((TextView) world.findViewById(R.id.tvTopTenTitle)).getText().toString());
		assertEquals(Arrays.asList("1|Agent Kestrel|Australia|1650", "2|Agent Wren of the Northern Coa...|Australia|1300",
				"3|Agent Moth|United States|640", "4|Agent Lynx|Germany|300"), rows(world).subList(0, 4));

		TopTenRankingsActivity country = topTen(ranks, R.id.tvCountryTen);
		assertEquals("Country top ten", ((TextView) country.findViewById(R.id.tvTopTenTitle)).getText().toString());
		List<String> rows = rows(country);
		// Home's country is 21, whose label is Australia, so every row of the country list must
		// name Australia.
		assertEquals(Arrays.asList("1|Agent Kestrel|Australia|1650", "2|Agent Wren of the Northern Coa...|Australia|1300"),
				rows.subList(0, 2));
		for (String row : rows) {
			assertTrue(row, row.contains("|Australia|"));
		}
	}

	@Test
	@Config(shadows = WrongToken.class)
	public void aSubmissionWithAWrongTokenIsRefusedAndTheScoreIsAskedFor() throws Exception {
		pending(13, 999);
		final AgentRankingsActivity signedIn = signIn(rankings(), "100002", "Agent Moth");
		// the server's figures without mission 13: the refused score was not recorded
		assertTrue(Host.until(() -> figures(signedIn).equals(Arrays.asList("Signed in as Agent Moth", "3", "640", "1")), 10000));
		Host.run(500);
		assertEquals(Arrays.asList("Signed in as Agent Moth", "3", "640", "1"), figures(signedIn));
		assertEquals(1, ((Vector<?>) dataManager.getObject("CACHE:SCORE")).size());
	}

	@Test
	public void countriesAreLookedUpThroughBlocksThenStrings() throws Exception {
		assertEquals("21", home.getCountryId());
		// a country the blocks do not hold
		File blocks = new File(Host.APP_DATA, "blocks.txt");
		// The fetched bytes are kept so that finally can restore blocks.txt whether or not the
		// assertions pass.
		byte[] fetched = Files.readAllBytes(blocks.toPath());
		JSONObject json = new JSONObject(new String(fetched, StandardCharsets.UTF_8));
		JSONArray list = json.getJSONArray("blocks");
		// The loop walks backwards so that a removal does not shift entries it has not visited
		// yet.
		for (int i = list.length() - 1; i >= 0; i--) {
			if (list.getJSONObject(i).getInt("block_id") == 23) {
				list.remove(i);
			}
		}
		Files.write(blocks.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		try {
			List<String> rows = rows(loaded(host.start(TopTenRankingsActivity.class, new Intent().putExtra("RANK_TYPE", 64))));
			// With block 23 gone, Agent Lynx's country (23, as the sign-out test shows) is named
			// from the strings as "USA" instead of "Germany".
			assertEquals(Arrays.asList("1|Agent Kestrel|Australia|1650", "2|Agent Wren of the Northern Coa...|Australia|1300",
					"3|Agent Moth|United States|640", "4|Agent Lynx|USA|300"), rows.subList(0, 4));
		} finally {
			Files.write(blocks.toPath(), fetched);
		}
	}

	@Test
	public void namesOverThirtyCharactersAreShortened() throws Exception {
		pending(13, 100);
		final AgentRankingsActivity signedIn = signIn(rankings(), "200030", "Agent Heron of the Harbor Unit");
		assertTrue(Host.until(() -> figures(signedIn).get(2).equals("100"), 10000));
		// "Agent Heron of the Harbor Unit" is exactly 30 characters, so it is kept whole. Agent
		// Wren's longer name is cut to its first 30 characters plus "...".
		assertEquals("Signed in as Agent Heron of the Harbor Unit", figures(signedIn).get(0));

		List<String> rows = rows(topTen(signedIn, R.id.tvWorldTen));
		assertTrue(rows.toString(), rows.contains("2|Agent Wren of the Northern Coa...|Australia|1300"));
		// The player's rank is taken from the screen's own rank figure, so its list row must carry
		// that rank.
		assertTrue(rows.toString(), rows.contains(figures(signedIn).get(1) + "|Agent Heron of the Harbor Unit|Australia|100"));
	}

	@Test
	public void withoutASessionOrWithSignInRefusedTheScreenShowsZeros() throws Exception {
		AgentRankingsActivity ranks = rankings();
		assertEquals(zeros(ranks), figures(ranks));
		assertEquals(R.drawable.facebook_login, button(ranks));

		// no account property set: the sign-in service refuses
		ranks.findViewById(R.id.ivFBLogo).performClick();
		// With no account property set, the sign-in activity finishes at once and shows a toast,
		// and it never asks to go back to the rankings.
		Activity auth = host.next(ranks);
		assertTrue(auth.isFinishing());
		assertNotNull(ShadowToast.getLatestToast());
		Host.run(500);
		assertNull(host.next(auth));
		assertEquals(zeros(ranks), figures(ranks));
		assertNull(dataManager.getObject("CACHE:FB_USER"));
		assertFalse(FBSessionStore.restore(new Facebook(""), ranks));
	}

	@Test
	public void signingOutEndsTheSessionResetsTheFiguresAndOffersSignInAgain() throws Exception {
		pending(12, 150);
		final AgentRankingsActivity signedIn = signIn(rankings(), "200012", "Agent Falcon");
		assertTrue(Host.until(() -> figures(signedIn).get(2).equals("150"), 10000));
		assertEquals("Signed in as Agent Falcon", figures(signedIn).get(0));
		// Gives the submission time to finish before the sign-out tap.
		Host.run(1000);

		// A second tap on the logo signs out. The button goes back to the login image and the
		// figures go back to zeros.
		signedIn.findViewById(R.id.ivFBLogo).performClick();
		assertTrue(Host.until(() -> button(signedIn) == R.drawable.facebook_login
				&& figures(signedIn).equals(zeros(signedIn)), 5000));
		assertNull(dataManager.getObject("CACHE:FB_USER"));
		AgentRankingsActivity again = rankings();
		assertEquals(zeros(again), figures(again));
		assertEquals(R.drawable.facebook_login, button(again));

		// No scores are pending for Agent Lynx, so the figures are the server's own: rank 4, score
		// 300, one mission, and first in country 23.
		final AgentRankingsActivity other = signIn(again, "100004", "Agent Lynx");
		assertTrue(Host.until(() -> figures(other).equals(Arrays.asList("Signed in as Agent Lynx", "4", "300", "1")), 10000));
		DataRank user = (DataRank) dataManager.getObject("CACHE:FB_USER");
		assertEquals(Arrays.asList("23", 1), Arrays.asList(user.getCountryId(), user.getRank()));
	}
}
