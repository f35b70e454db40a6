/*
 * UI tests of the home menu and the screens behind it. setUp launches the app and keeps the home
 * screen. Every test taps views or calls click handlers directly, then uses host.next to start the
 * activity that was asked for. Web views are checked through their shadow's last loaded URL and by
 * calling their WebViewClient callbacks by hand. Dialogs and toasts are read from the latest
 * shadow dialog or toast.
 */
package com.draronix.android.Marcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.draronix.android.Marcher.Model.DataManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

/**
 * Jobs 2, 3 and 10 to 16: the home menu and the promotional screens, each from the home
 * screen that the start reaches.
 */
@RunWith(Host.Runner.class)
public class PromoScreensTest {

	private final Host host = new Host();
	/**
	 * Set in setUp from host.launch. Host never pauses it, so a test can tap its buttons again
	 * after opening another screen.
	 */
	private MainActivity home;

	@Before
	public void setUp() throws Exception {
		Host.serve();
		home = (MainActivity) host.launch(20000);
	}

	@After
	public void tearDown() {
		host.closeAll();
	}

	/** Taps the view and starts the screen it opens. */
	private Activity open(Activity from, int viewId) {
		// Host.next takes the intent off the start queue of from, so a later open from the same
		// activity sees only the requests made after this one. assertNotNull fails when the tap
		// asked for no activity.
		from.findViewById(viewId).performClick();
		Activity next = host.next(from);
		assertNotNull(next);
		return next;
	}

	private static String loadedUrl(Activity activity, int webViewId) {
		// The shadow keeps the URL of the web view's last load call.
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	@Test
	public void homeRevealsItsLabelsAndEachOpensItsScreen() throws Exception {
		// The labels are hidden right after launch. Host.run(4500) lets four and a half seconds of
		// real time pass while the UI clock keeps pace, and by then all four show, listed in the
		// depth-first layout order that visibleTexts walks.
		assertTrue(Host.visibleTexts(home).isEmpty());
		Host.run(4500);
		assertEquals(Arrays.asList("BRIEFING", "MISSIONS", "AGENT RANKINGS", "CLASSIFIED"), Host.visibleTexts(home));
		assertEquals(home.getResources().getColor(R.color.white), ((TextView) home.findViewById(R.id.bClassified)).getCurrentTextColor());
		// The four opens all tap the same home screen, and each one starts only the activity that
		// its own tap asked for.
		assertTrue(open(home, R.id.bBriefing) instanceof BriefingActivity);
		assertTrue(open(home, R.id.bMissions) instanceof GameMenuActivity);
		assertTrue(open(home, R.id.bAgentRankings) instanceof AgentRankingsActivity);
		assertTrue(open(home, R.id.bClassified) instanceof MovieInfoActivity);
	}

	@Test
	public void briefingLinksToTheSocialPageAndTheMissions() throws Exception {
		BriefingActivity briefing = (BriefingActivity) open(home, R.id.bBriefing);
		WebView page = (WebView) briefing.findViewById(R.id.wvAbout);
		assertEquals("file:///android_asset/briefing.html", shadowOf(page).getLastLoadedUrl());
		String html = new String(briefing.getAssets().open("briefing.html").readAllBytes(), "UTF-8");
		assertTrue(html.contains("href=\"fb://link\""));

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fb://link");
		Activity social = host.next(briefing);
		assertTrue(social instanceof SocialNetworkWebActivity);
		assertTrue(loadedUrl(social, R.id.webView).startsWith("https://m.facebook.com/"));

		((View) briefing.findViewById(R.id.tvMissions).getParent()).performClick();
		// The Missions row starts its screen after a delay. No start has been asked for after 350
		// ms of UI clock, but one has by 400 ms, so the delay falls in that range.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		assertNull(shadowOf(briefing).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(host.next(briefing) instanceof GameMenuActivity);
	}

	@Test
	public void classifiedRevealsItsLabelsAndEachOpensItsScreen() throws Exception {
		final Activity classified = open(home, R.id.bClassified);
		// The classified labels appear over time, so this waits up to 10 s for the Gallery label
		// to be visible.
		assertTrue(Host.until(() -> classified.findViewById(R.id.bGallery).getVisibility() == View.VISIBLE, 10000));
		assertEquals(Arrays.asList("STORY", "GALLERY", "CLIPS", "TICKETS & SHOWTIMES", "DVD RELEASE"),
				Host.visibleTexts(classified).subList(1, 6));
		// The subList above skips the first visible text, at index 0, and checks the five label
		// texts after it.
		Activity story = open(classified, R.id.bStory);
		assertEquals("file:///android_asset/story.html", loadedUrl(story, R.id.wvStory));
		assertTrue(open(classified, R.id.bGallery) instanceof GalleryActivity);
		assertTrue(open(classified, R.id.bClips) instanceof ClipGalleryActivity);
		assertTrue(open(classified, R.id.bShowtimes) instanceof ShowtimesActivity);
		assertTrue(open(classified, R.id.bDvdRelease) instanceof DVDReleaseActivity);
	}

	private Activity classified(int labelId) {
		// Opens a new classified screen from home each time, then the screen behind the given
		// label. That is two host.next calls, and each call is asserted non-null.
		return open(open(home, R.id.bClassified), labelId);
	}

	private static boolean shows(ImageView view) {
		// Null-safe, so that it can be used inside until while rows are still being built.
		return view != null && view.getDrawable() != null;
	}

	@Test
	public void galleryShowsEachImageItemAndOpensTheImage() throws Exception {
		final GridView grid = (GridView) classified(R.id.bGallery).findViewById(R.id.gvGallery);
		// Loaded means three adapter items, three child views, and a drawable in the third image,
		// at index 2.
		assertTrue(Host.until(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3
				&& shows((ImageView) grid.getChildAt(2).findViewById(R.id.ivImage)), 10000));

		// A click on position 1 puts 1 into the INDEX:IMAGE extra. peekNextStartedActivity reads
		// the intent without consuming it, so host.next can still start ImageActivity from it.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Activity gallery = (Activity) grid.getContext();
		Intent intent = shadowOf(gallery).peekNextStartedActivity();
		assertEquals(1, intent.getIntExtra("INDEX:IMAGE", -1));
		final ImageActivity image = (ImageActivity) host.next(gallery);
		final ImageView full = (ImageView) image.findViewById(R.id.ivImage);
		// The full image becomes clickable only together with its drawable. The width of 160
		// checked below is the intrinsic width of that loaded drawable.
		assertTrue(Host.until(() -> shows(full) && full.isClickable(), 10000));
		assertEquals(160, full.getDrawable().getIntrinsicWidth());

		View header = image.findViewById(R.id.layoutHeader);
		// Each tap on the image toggles the header between GONE and VISIBLE.
		full.performClick();
		assertEquals(View.GONE, header.getVisibility());
		full.performClick();
		assertEquals(View.VISIBLE, header.getVisibility());
	}

	/** Shares the shown image and presses OK; returns the toast's text once the saving ends. */
	private static String share(ImageActivity image) throws InterruptedException {
		// The count is taken first so that until waits for a new toast. If none appears within 3
		// s, the result of until is ignored and the text of the earlier latest toast is returned.
		int toasts = ShadowToast.shownToastCount();
		image.shareOnClick(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> ShadowToast.shownToastCount() > toasts, 3000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void sharingSavesTheImageOnceAndRefusesWithoutNetworkOrImage() throws Exception {
		classified(R.id.bGallery);
		// ImageActivity reads its images from CACHE:IMAGEGALLERY, so this waits until the gallery
		// screen has cached all three.
		assertTrue(Host.until(() -> gallery() != null && gallery().size() == 3, 10000));
		ImageActivity image = host.start(ImageActivity.class, new Intent().putExtra("INDEX:IMAGE", 1));
		String said = share(image);
		// The toast text is the 25-character prefix "Image is saved in - file:" followed by the
		// file path, so substring leaves just the path.
		File saved = new File(said.substring("Image is saved in - file:".length()));
		saved.delete();
		// Once the file is deleted, sharing writes it again and gives the same message.
		assertEquals(said, share(image));
		assertTrue(saved.length() > 0);
		// The timestamp stays at 1000 after another share, which shows that a file already there
		// is not written again.
		saved.setLastModified(1000);
		assertEquals(said, share(image));
		assertEquals(1000, saved.lastModified());

		saved.delete();
		// With the network down, sharing shows a dialog titled network_disable. Its OK button is
		// pressed, but no toast follows, so share waits out its 3 s and the file is not created.
		Host.networkDown();
		share(image);
		assertEquals(image.getString(R.string.network_disable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(saved.exists());

		// Index 3 is past the three items, 0 to 2. The image stays empty, and shareOnClick opens
		// no dialog, since the latest dialog is still the same object.
		ImageActivity outOfRange = host.start(ImageActivity.class, new Intent().putExtra("INDEX:IMAGE", 3));
		assertNull(((ImageView) outOfRange.findViewById(R.id.ivImage)).getDrawable());
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		outOfRange.shareOnClick(null);
		assertTrue(last == ShadowAlertDialog.getLatestAlertDialog());

		DataManager.getInstance().removeObject("CACHE:IMAGEGALLERY");
		// With the gallery cache removed, ImageActivity finishes itself during setup.
		assertTrue(host.start(ImageActivity.class, new Intent().putExtra("INDEX:IMAGE", 1)).isFinishing());
	}

	private static Vector<?> gallery() {
		return (Vector<?>) DataManager.getInstance().getObject("CACHE:IMAGEGALLERY");
	}

	@Test
	public void clipRowsShareAndPlayTheirClips() throws Exception {
		final Activity clips = classified(R.id.bClips);
		final ListView list = (ListView) clips.findViewById(android.R.id.list);
		// Waits for three rows and for the thumbnail in the second row, at index 1.
		assertTrue(Host.until(() -> list.getChildCount() == 3
				&& shows((ImageView) list.getChildAt(1).findViewById(R.id.ivThumbnail)), 10000));
		View row = list.getChildAt(0);
		assertEquals("The chase", ((TextView) row.findViewById(R.id.tvDesc)).getText().toString());
		assertEquals("1:32", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());

		View icons = row.findViewById(R.id.llShareIcon);
		// The share button toggles the icon strip between VISIBLE and INVISIBLE, not GONE.
		row.findViewById(R.id.ivShareBtn).performClick();
		assertEquals(View.VISIBLE, icons.getVisibility());
		row.findViewById(R.id.ivShareBtn).performClick();
		assertEquals(View.INVISIBLE, icons.getVisibility());
		// The Twitter icon opens a web screen whose status URL carries the clip's YouTube link.
		row.findViewById(R.id.ivTWClipShare).performClick();
		Activity social = host.next(clips);
		assertEquals("http://mobile.twitter.com/home?status=http://www.youtube.com/watch?v=chase01",
				loadedUrl(social, R.id.webView));

		row.findViewById(R.id.rlClip).performClick();
		Activity player = host.next(clips);
		assertTrue(player instanceof OpenYouTubePlayerActivity);
		// The player's content holds the VideoView as its first child. Calling its completion
		// listener with null is enough to finish the player.
		ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("http://www.youtube.com/watch?v=chase01", video.getVideoURIString());
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void webPagesFollowTheirLoadAndHistory() throws Exception {
		Activity showtimes = classified(R.id.bShowtimes);
		WebView page = (WebView) showtimes.findViewById(R.id.webViewShowtimes);
		View progress = showtimes.findViewById(R.id.progressBar);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://mobile.fandango.com/"));
		// The callbacks are driven by hand. Page start shows the progress bar, and page finish
		// hides it as INVISIBLE and shows the page.
		shadowOf(page).getWebViewClient().onPageStarted(page, "https://mobile.fandango.com/", null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(page).getWebViewClient().onPageFinished(page, "https://mobile.fandango.com/");
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertEquals(View.VISIBLE, page.getVisibility());
		((ShowtimesActivity) showtimes).prevOnClick(null);
		// With an empty history, prevOnClick makes no goBack call. After two entries are pushed,
		// it makes exactly one.
		assertEquals(0, shadowOf(page).getGoBackInvocations());
		shadowOf(page).pushEntryToHistory("https://mobile.fandango.com/a");
		shadowOf(page).pushEntryToHistory("https://mobile.fandango.com/b");
		((ShowtimesActivity) showtimes).prevOnClick(null);
		assertEquals(1, shadowOf(page).getGoBackInvocations());

		Activity dvd = classified(R.id.bDvdRelease);
		assertEquals("https://www.dvd-promo.example/dvd/index.html", loadedUrl(dvd, R.id.webViewDVDRelease));
	}

	@Test
	public void webPagesSayWhenTheNetworkIsDownAndClose() throws Exception {
		Host.networkDown();
		// Each label opens a fresh classified screen through classified(), since the last open
		// consumed the earlier request.
		for (int label : new int[] { R.id.bShowtimes, R.id.bDvdRelease }) {
			Activity page = classified(label);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(page.getString(R.string.network_disable), shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs whatever the OK button posted to the main looper before isFinishing is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(page.isFinishing());
		}
	}

	@Test
	public void footerOpensTheSocialPageWhichReportsFailures() throws Exception {
		// Called directly with a null view, so no footer view has to be found.
		home.facebookMenuOnClick(null);
		SocialNetworkWebActivity social = (SocialNetworkWebActivity) host.next(home);
		WebView page = (WebView) social.findViewById(R.id.webView);
		assertEquals("https://m.facebook.com/ExampleSeries", shadowOf(page).getLastLoadedUrl());
		// -2 is WebViewClient.ERROR_HOST_LOOKUP. The client answers with an url_unavailable
		// dialog, and its OK button closes the screen.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", "https://m.facebook.com/");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(social.getString(R.string.url_unavailable), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(social.isFinishing());

		// With the network down, the Twitter page says so in a dialog as soon as it starts.
		Host.networkDown();
		home.twitterMenuOnClick(null);
		social = (SocialNetworkWebActivity) host.next(home);
		assertEquals(social.getString(R.string.network_disable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
