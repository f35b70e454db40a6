/*
 * Opens every screen of the app through a Host and checks that each one inflates its layout. It
 * also inflates the separate layout pieces and checks that some ids hold the view classes the code
 * casts them to. Screens that read intent extras get them here; the others get a null intent.
 */
package com.draronix.android.Marcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.draronix.android.Marcher.Facebook.FBAuthenticatorActivity;
import com.draronix.android.Marcher.Facebook.LoginButton;
import com.draronix.android.Marcher.Util.ArrowKeyButton;
import com.google.android.maps.MapView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Every screen opens with its layout and resources.
 */
@RunWith(Host.Runner.class)
public class ScreensTest {

	/**
	 * JUnit builds a new test instance per method, so each test gets its own Host, and tearDown
	 * closes what that test started.
	 */
	private final Host host = new Host();

	@After
	public void tearDown() {
		host.closeAll();
	}

	@Test
	public void everyScreenOpensWithItsLayout() {
		Class<?>[] screens = { LaunchActivity.class, MainActivity.class, BriefingActivity.class,
				GameMenuActivity.class, GameIntroActivity.class, AgentRankingsActivity.class,
				MovieInfoActivity.class, StoryActivity.class, GalleryActivity.class,
				ClipGalleryActivity.class, ShowtimesActivity.class, DVDReleaseActivity.class };
		for (Class<?> screen : screens) {
			// The array is typed Class<?>, so the cast to Class<Activity> cannot be checked at
			// compile time.
			@SuppressWarnings("unchecked")
			Activity activity = host.start((Class<Activity>) screen, null);
			// The simple name is the failure message, so a failing assertion names the screen.
			assertNotNull(screen.getSimpleName(), activity.findViewById(android.R.id.content));
		}
		assertTrue(host.start(TopTenRankingsActivity.class,
				new Intent().putExtra("RANK_TYPE", 64)).findViewById(android.R.id.list) != null);
		// These three are only required to start without throwing.
		host.start(SocialNetworkWebActivity.class, new Intent().putExtra("KEY:URL", "http://www.promo-site.example/"));
		host.start(ImageActivity.class, new Intent().putExtra("INDEX:IMAGE", 0));
		host.start(FBAuthenticatorActivity.class, new Intent().putExtra("FB_LOGOUT", true));
		GameActivity game = host.start(GameActivity.class,
				new Intent().putExtra("MISSION", 0).putExtra("MISSION_ID", 11));
		// The check fails if the view at mpGameMap is any class other than MapView.
		assertTrue(game.findViewById(R.id.mpGameMap) instanceof MapView);
		assertTrue(host.start(AgentRankingsActivity.class, null).findViewById(R.id.ivFBLogo) instanceof LoginButton);
	}

	@Test
	public void inflatedLayersHoldTheViewsTheCodeCasts() {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		// Inflating with a null root builds the views without attaching them to any parent.
		View player = inflater.inflate(R.layout.game_layer_media_player, null);
		assertTrue(player.findViewById(R.id.ivReverseBtn) instanceof ArrowKeyButton);
		assertTrue(player.findViewById(R.id.ivForwardBtn) instanceof ArrowKeyButton);
		int[] layers = { R.layout.game_layer_downloading, R.layout.game_layer_fail,
				R.layout.game_layer_msg_bar, R.layout.game_layer_msg_box, R.layout.game_layer_success,
				R.layout.game_menu_list_inflate, R.layout.rank_list_inflate, R.layout.rank_list_footer,
				R.layout.clips_listview_inflate, R.layout.gallery_thumbnail_inflate };
		// Each of the ten layers only has to inflate without error.
		for (int layer : layers) {
			assertNotNull(inflater.inflate(layer, null));
		}
	}
}
