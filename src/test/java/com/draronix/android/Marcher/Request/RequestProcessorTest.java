/*
 * Drives RequestProcessor's API calls and checks what they leave behind: values in the shared
 * DataManager and text files under Host.APP_DATA. setUp clears that state first, because the
 * DataManager instance and the files outlive a single test. In these tests a successful call
 * returns 100 and a failed or skipped one returns 0.
 */
package com.draronix.android.Marcher.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draronix.android.Marcher.Host;
import com.draronix.android.Marcher.Model.DataManager;
import com.draronix.android.Marcher.Model.DataRank;
import com.draronix.android.Marcher.Util.JSONFileCreater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * RequestProcessor with ParserController against the stand-in servers at the code's host names.
 */
@RunWith(Host.Runner.class)
public class RequestProcessorTest {

	/**
	 * getInstance returns one shared object, so values stored by an earlier test stay visible
	 * unless setUp removes them.
	 */
	private final DataManager dataManager = DataManager.getInstance();

	@Before
	public void setUp() throws Exception {
		Host.serve();
		new Host();
		// Deleting the files makes a file's existence after a call prove that this call wrote it.
		new File(Host.APP_DATA, "missionsStates.txt").delete();
		new File(Host.APP_DATA, "blocks.txt").delete();
		dataManager.removeObject("Path:blocks");
		dataManager.removeObject("PATH:cdn");
		// The tests reach the created processor later through getInstance.
		RequestProcessor.createInstance(RuntimeEnvironment.getApplication());
	}

	private static List<NameValuePair> cacheParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mode",
				"com.inca2.core.base.blockrenderer.getcurrentcachefilelocations"));
		params.add(new BasicNameValuePair("language", "en"));
		return params;
	}

	@Test
	public void cacheLocationsStorePathsAndMissionStates() throws Exception {
		assertEquals(100, RequestProcessor.getInstance().apiGetCacheFile(cacheParams()));
		assertEquals("./cache/blocks.json", dataManager.getObject("Path:blocks"));
		assertEquals("./cache/strings_en.json", dataManager.getObject("Path:strings"));
		// The stored keys differ in case ("Path:" against "PATH:"), and lookups must use the exact
		// spelling.
		assertEquals("http://www.app-cdn.example/mobileapp/", dataManager.getObject("PATH:cdn"));
		// The call writes missionsStates.txt, whose "states" object holds a "released" flag per
		// mission id: 11 is released and 14 is not.
		JSONObject states = new JSONObject(new JSONFileCreater("missionsStates.txt").readFile())
				.getJSONObject("states");
		assertTrue(states.getJSONObject("11").getBoolean("released"));
		assertFalse(states.getJSONObject("14").getBoolean("released"));
	}

	@Test
	public void answerWithErrorStatusIsNotParsed() {
		// Pointing the blocks path at missing.json makes the answer an error status.
		// apiGetBlocksFile then returns 0 and writes no blocks.txt.
		dataManager.storeObject("Path:blocks", "./cache/missing.json");
		assertEquals(0, RequestProcessor.getInstance().apiGetBlocksFile(new ArrayList<NameValuePair>()));
		assertFalse(new File(Host.APP_DATA, "blocks.txt").exists());
	}

	@Test
	public void leaderboardIsReadWhenBlocksHoldNoCountries() throws Exception {
		// A blocks file holding "{}" has no countries, and the leaderboard is still expected to
		// load.
		new JSONFileCreater("blocks.txt").writeFile("{}");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mode", "com.inca2.project.site.mobilegame.getleaderboard"));
		assertEquals(100, RequestProcessor.getInstance().apiGetLeaderboard(params));
		// The leaderboard is cached as a List of DataRank under "CACHE:LEADERBOARD".
		DataRank first = (DataRank) ((List<?>) dataManager.getObject("CACHE:LEADERBOARD")).get(0);
		assertEquals("Agent Kestrel", first.getFBName());
	}

	@Test
	public void noNetworkSendsNoRequest() {
		Host.networkDown();
		assertEquals(0, RequestProcessor.getInstance().apiGetCacheFile(cacheParams()));
		// setUp deleted this file, so its absence shows that nothing was fetched or written.
		assertFalse(new File(Host.APP_DATA, "missionsStates.txt").exists());
	}
}
