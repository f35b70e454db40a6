/*
 * Tests the app's launch path. Each test starts LaunchActivity through Host, then checks which
 * screen follows and what the launch left in the app data folder and in the DataManager cache.
 * setUp starts the campaign server and deletes both cache files and both cached objects, so every
 * test begins with nothing fetched. tearDown puts back the default locale and destroys the
 * activities started here.
 */
package com.draronix.android.Marcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.draronix.android.Marcher.Model.DataManager;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Job 1: the launch, against the stand-in servers.
 */
@RunWith(Host.Runner.class)
public class LaunchTest {

	private final Host host = new Host();
	private final DataManager dataManager = DataManager.getInstance();
	/**
	 * Saved when the test object is built, so tearDown can undo the locale that
	 * refusedLocationsShowHomeWithoutTheFileFetches sets.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		Host.serve();
		new File(Host.APP_DATA, "blocks.txt").delete();
		new File(Host.APP_DATA, "missionsStates.txt").delete();
		dataManager.removeObject("CACHE:STRINGS");
		dataManager.removeObject("CACHE:MEDIA");
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		host.closeAll();
	}

	@Test
	public void fetchesTheCacheFilesThenShowsHome() throws Exception {
		Activity next = host.launch(20000);
		assertTrue(next instanceof MainActivity);
		assertTrue(new File(Host.APP_DATA, "blocks.txt").length() > 0);
		assertTrue(new File(Host.APP_DATA, "missionsStates.txt").length() > 0);
		assertEquals("Australia", ((Map<?, ?>) dataManager.getObject("CACHE:STRINGS")).get("country_21_label"));
		assertNotNull(((Map<?, ?>) dataManager.getObject("CACHE:MEDIA")).get("image_31_full"));
	}

	@Test
	public void networkDownShowsHomeAtOnce() throws Exception {
		Host.networkDown();
		Activity launch = host.start(LaunchActivity.class, null);
		// There is no wait here. Host.next returns null unless LaunchActivity already asked for
		// its next screen during setup, so this passes only when the offline path moves on at
		// once.
		assertTrue(host.next(launch) instanceof MainActivity);
		assertFalse(new File(Host.APP_DATA, "missionsStates.txt").exists());
	}

	@Test
	public void refusedLocationsShowHomeWithoutTheFileFetches() throws Exception {
		// the stand-in has content in English only, and refuses other languages
		Locale.setDefault(new Locale("xx"));
		assertTrue(host.launch(20000) instanceof MainActivity);
		// Half a second of real time lets any fetch that was still running finish, so the missing
		// file below cannot just be a matter of timing.
		Host.run(500);
		assertFalse(new File(Host.APP_DATA, "blocks.txt").exists());
		assertNull(dataManager.getObject("CACHE:STRINGS"));
	}
}
