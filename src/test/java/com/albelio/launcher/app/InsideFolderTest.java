/*
 * Tests what an open folder shows beyond its apps, each test driving the real Launcher and the
 * activities the folder starts. start registers six apps, clears the picker's cached app list and
 * icons, and waits until the Tools folder icon is bound. open() clicks that icon and waits until
 * recommendations are fetched and their cards are laid out; it always returns the same Folder
 * object, so its fields carry over between openings. Activities started by a tap are read back
 * from the shadow application and built by hand with Robolectric.
 */
package com.albelio.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestServer.waitWithClock;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.model.AppRecInfo;
import com.albelio.launcher.ext.ui.AddAppsActivity;
import com.albelio.launcher.ext.ui.GalleryActivity;
import com.albelio.launcher.ext.ui.youtube.PlayerViewActivity;
import com.albelio.libraries.http.Client;
import com.albelio.libraries.http.AdidLookup;
import com.google.android.youtube.player.YouTubePlayerView;

import java.time.Duration;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;
import server.TestServer;
import unnamed.AllAppsList;
import unnamed.FolderItem;
import unnamed.IconCache;
import unnamed.LauncherAppInfo;
import unnamed.PrefsWriter;

/**
 * What an open folder offers besides its apps: recommendations from the server stand-in's
 * catalogue, their screenshots and video, and adding installed apps.
 */
@RunWith(RobolectricTestRunner.class)
public class InsideFolderTest {
	private Application app;
	private AppServer server;
	private Launcher launcher;
	/**
	 * The Tools folder icon at (2,0) on the first page. open() and the picker tests click it.
	 */
	private FolderIcon tools;

	/**
	 * The Tools folder's two apps, ES File Explorer (one of the catalogue's Tools apps), and three
	 * apps for the A-Z picker.
	 */
	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Each row gives package, class suffix and label. Calculator and Clock are the Tools
		// folder's apps; the last three labels exercise the picker's letter, non-Latin and digit
		// sections.
		String[][] apps = {{"com.android.calculator2", "Calculator", "Calculator"}, {"com.android.deskclock", "DeskClock", "Clock"},
				{"com.estrongs.android.pop", "FileExplorer", "ES File Explorer"}, {"org.example.zebra", "Main", "Zebra"},
				{"org.example.alarm", "Main", "\u95f9\u949f"}, {"org.example.game", "Main", "2048"}};
		for (String[] a : apps) {
			// The class name is package, a dot and the suffix, e.g.
			// "com.android.deskclock.DeskClock".
			ComponentName cn = new ComponentName(a[0], a[0] + "." + a[1]);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = a[2];
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
		}
		server = TestServer.start();
		// Runs the adid lookup once before the launcher starts; stop() clears the adid it sets.
		new AdidLookup().run();
		// The first sort into category folders is done (CategoryFoldersTest's concern).
		PrefsWriter.saveBoolean("DB_APP_SCANED", true, true);
		// The picker lists this test's apps and labels, not those an earlier test's home screen loaded.
		ReflectionHelpers.setStaticField(AllAppsList.class, "instance", null);
		// Icons cached by an earlier test would otherwise carry that test's labels into the
		// picker.
		IconCache.getInstance().cache.clear();
		launcher = Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
		// Both the full app list and the folder icon must be ready, since the picker and the
		// recommendations filter against installed apps.
		waitWithClock(() -> launcher.model.allAppsLoaded && launcher.getCellLayout(-100, 0).getChildAt(2, 0) != null);
		tools = (FolderIcon) launcher.getCellLayout(-100, 0).getChildAt(2, 0);
	}

	/** The looked-up adid is forgotten, as a new install's. */
	@After
	public void stop() {
		server.stop();
		Client.adid = null;
	}

	/**
	 * Opens Tools and waits until at least one recommendation is both chosen and shown as a card
	 * in recPager.
	 */
	private Folder open() throws Exception {
		tools.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitWithClock(() -> tools.folder.shownRecs.size() > 0 && tools.folder.recPager.getChildCount() > 0);
		// The icon keeps one Folder, so the same object is returned on every call.
		return tools.folder;
	}

	@Test
	public void anOpenFolderRecommendsTheCategorysAppsNotInstalled() throws Exception {
		Folder folder = open();
		// ES File Explorer is installed: the server's other two Tools apps are shown.
		ArrayList<String> shown = new ArrayList<String>();
		for (AppRecInfo rec : folder.shownRecs) {
			shown.add(rec.pkgName);
		}
		// The order of the recommendations is not fixed; sorting makes the string comparison
		// stable.
		shown.sort(null);
		assertEquals("[com.ghisler.android.TotalCommander, com.google.zxing.client.android]", shown.toString());
		assertEquals(View.VISIBLE, folder.recView.getVisibility());
		// Install opens the app's store page.
		AppRecView card = (AppRecView) folder.recPager.getChildAt(0);
		card.findViewById(R.id.add_button).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store page is opened by package id through a market: URI with ACTION_VIEW.
		assertEquals("market://details?id=" + card.info.pkgName, store.getDataString());
	}

	@Test
	public void theSwitchHidesAndShowsRecommendationsPerFolder() throws Exception {
		Folder folder = open();
		// Turning recommendations off hides them at once and saves false under the folder's title
		// in the "folder_rec" preferences.
		folder.recSwitcher.performClick();
		assertEquals(View.GONE, folder.recView.getVisibility());
		assertTrue(!app.getSharedPreferences("folder_rec", 0).getBoolean("Tools", true));
		launcher.onBackPressed();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Reopening reads the saved setting, so the recommendations stay hidden.
		tools.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, folder.recView.getVisibility());
		folder.recSwitcher.performClick();
		assertEquals(View.VISIBLE, folder.recView.getVisibility());
	}

	@Test
	public void recommendationsAreKeptForTenHours() throws Exception {
		Folder folder = open();
		// Kept by reference, so assertSame can tell a reused list from a new fetch.
		ArrayList<AppRecInfo> fetched = folder.recommendations;
		launcher.onBackPressed();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The last fetch now looks 9 hours old, still inside the ten-hour window, so no new fetch
		// is made.
		folder.lastFetchTime -= TimeUnit.HOURS.toMillis(9);
		open();
		assertSame(fetched, folder.recommendations);
		launcher.onBackPressed();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Now 9 + 2 = 11 hours old, past ten hours, so opening fetches a new list.
		folder.lastFetchTime -= TimeUnit.HOURS.toMillis(2);
		open();
		assertNotSame(fetched, folder.recommendations);
	}

	@Test
	public void anAppInstalledSinceTheFetchIsNoLongerRecommended() throws Exception {
		Folder folder = open();
		launcher.onBackPressed();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Total Commander, the server's last Tools app, is installed (outside the folder).
		ComponentName cn = new ComponentName("com.ghisler.android.TotalCommander", "com.ghisler.android.TotalCommander.Main");
		// Both an activity and a launcher filter are needed, as in start.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
		// Adds the new package to the all-apps list, which the recommendation filter checks
		// against the installed apps.
		AllAppsList.getInstance(IconCache.getInstance(), app).addActivitiesForPackage((LauncherApplication) app, cn.getPackageName());
		// The earlier fetch is still within ten hours, so the cached list is filtered again when
		// the folder is shown, not fetched again.
		open();
		assertEquals(1, folder.shownRecs.size());
		assertEquals("com.google.zxing.client.android", folder.shownRecs.get(0).pkgName);
	}

	@Test
	public void aCardsScreenshotsOpenInTheGalleryEnlargedAndZoomable() throws Exception {
		AppRecView card = (AppRecView) open().recPager.getChildAt(0);
		card.findViewById(R.id.image_button).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		LinearLayout thumbs = (LinearLayout) gallery.findViewById(R.id.ll_container);
		// One thumbnail per screenshot URL, added as the images arrive.
		waitWithClock(() -> thumbs.getChildCount() == card.info.imgUrls.length);
		thumbs.getChildAt(0).findViewById(R.id.iv_thumb).performClick();
		ImageView expanded = (ImageView) gallery.findViewById(R.id.expanded_image);
		// The loading spinner goes once the full-size image is decoded.
		waitWithClock(() -> gallery.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, expanded.getVisibility());
		assertNotNull(expanded.getDrawable());
		// The MATRIX scale type lets the view apply its own pan and zoom.
		assertEquals(ImageView.ScaleType.MATRIX, expanded.getScaleType());
		assertTrue(expanded.getWidth() > thumbs.getChildAt(0).findViewById(R.id.iv_thumb).getWidth());
		// Closing the enlarged image brings back the thumbnail strip.
		gallery.findViewById(R.id.close).performClick();
		assertEquals(View.GONE, expanded.getVisibility());
		assertEquals(View.VISIBLE, thumbs.getVisibility());
		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());
		// A fresh gallery is started from the same intent to check the other way out.
		GalleryActivity again = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		// A touch outside the window finishes the gallery.
		again.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertTrue(again.isFinishing());
	}

	@Test
	public void aCardsVideoPlays() throws Exception {
		AppRecView card = (AppRecView) open().recPager.getChildAt(0);
		card.findViewById(R.id.video_button).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		PlayerViewActivity player = Robolectric.buildActivity(PlayerViewActivity.class, intent).setup().get();
		// The video id is what follows "v=" in the link: ".../watch?v=abc" gives "abc".
		assertEquals(card.info.videolink.substring(card.info.videolink.indexOf("v=") + 2),
				((YouTubePlayerView) player.findViewById(R.id.youtube_view)).videoId);
	}

	/** Every row of the picker's A-Z grid: a header's letter, an app's title, or "" for a filler. */
	private ArrayList<String> rows(GridView grid) {
		// Builds each cell's view from the adapter and reads the GridItem stored in its tag.
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = ((AddAppsActivity.GridItem) grid.getAdapter().getView(i, null, grid).getTag()).item;
			// A FolderItem is an app, null is a filler cell, and anything else is a section header
			// shown through its toString.
			rows.add(item instanceof FolderItem ? String.valueOf(((FolderItem) item).title) : item == null ? "" : item.toString());
		}
		return rows;
	}

	@Test
	public void thePlusTileAddsTheTickedAppsToTheFolder() throws Exception {
		tools.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Slot (2,0), after the two apps, is the add-apps tile.
		tools.folder.content.getChildAt(2, 0).performClick();
		AddAppsActivity picker = Robolectric.buildActivity(AddAppsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.index_gridview);
		int zebra = rows(grid).indexOf("Zebra");
		// Ticks Zebra in the grid; the position doubles as the row id.
		grid.performItemClick(grid.getAdapter().getView(zebra, null, grid), zebra, zebra);
		picker.findViewById(R.id.action_done).performClick();
		assertTrue(picker.isFinishing());
		// Zebra takes slot (2,0), where the tile was.
		assertEquals("Zebra", ((FolderItem) tools.folder.content.getChildAt(2, 0).getTag()).title);
		// Three apps plus the add-apps tile.
		assertEquals(4, tools.folder.getItemCount());
	}

	/**
	 * Apps already in the folder are left out; the others are grouped A-Z, Chinese names by their
	 * pinyin, names that start with no letter under '#', each section starting a row.
	 */
	@Test
	public void thePickerIndexesTheOtherAppsAToZ() throws Exception {
		// Built directly with the folder's name, which is how the picker knows which apps to leave
		// out.
		AddAppsActivity picker = Robolectric.buildActivity(AddAppsActivity.class,
				new Intent(app, AddAppsActivity.class).putExtra("folder_name", "Tools")).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.index_gridview);
		// The grid has four columns: every header and every app is padded with three fillers, so
		// each starts a row. The headers fall at positions 0, 8, 16, 24 and 32.
		assertEquals(Arrays.asList("#", "", "", "", "2048", "", "", "", "E", "", "", "", "ES File Explorer", "", "", "",
				"L", "", "", "", "Launcher", "", "", "", "N", "", "", "", "\u95f9\u949f", "", "", "", "Z", "", "", "", "Zebra", "", "", ""), rows(grid));
		SectionIndexer index = (SectionIndexer) grid.getAdapter();
		// N's header is at position 24.
		assertEquals(24, index.getPositionForSection("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('N')));
		// P has no apps, and the indexer maps it to position 24, the N section before it.
		assertEquals(24, index.getPositionForSection("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('P')));
	}

	@Test
	public void thePickerPutsAnAppWithABlankTitleUnderHash() throws Exception {
		// Changes the title inside the model's own list; start reset the list, so other tests are
		// unaffected.
		for (LauncherAppInfo info : launcher.model.allAppsList.launchableApps) {
			if ("Zebra".equals(String.valueOf(info.title))) {
				info.title = " ";
			}
		}
		AddAppsActivity picker = Robolectric.buildActivity(AddAppsActivity.class,
				new Intent(app, AddAppsActivity.class).putExtra("folder_name", "Tools")).setup().get();
		ArrayList<String> rows = rows((GridView) picker.findViewById(R.id.index_gridview));
		// The blank title falls in the section before "E", which is '#'.
		assertTrue(rows.subList(0, rows.indexOf("E")).contains(" "));
	}

	@Test
	public void theShareButtonSendsTheTickedAppsAndOffersTheServersLink() throws Exception {
		tools.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		tools.folder.shareButton.performClick();
		ShareItemsListActivity share = Robolectric.buildActivity(ShareItemsListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = (ListView) share.findViewById(R.id.list);
		// One row for each of the folder's two apps.
		assertEquals(2, list.getCount());
		// Ticks row 1, DeskClock.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		share.findViewById(R.id.action_done).performClick();
		assertTrue(share.isFinishing());
		// The send intent may start after finish, so the test waits for it.
		waitWithClock(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The started activity carries the actual send intent in EXTRA_INTENT.
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// EXTRA_TEXT is a link served by the test server; fetching it shows which apps were
		// shared.
		try (InputStream in = new URL(send.getStringExtra(Intent.EXTRA_TEXT)).openStream()) {
			assertEquals("{\"is_ok\":true,\"apps\":[{\"bundleid\":\"com.android.deskclock\"}]}", new String(in.readAllBytes(), "UTF-8"));
		}
	}
}
