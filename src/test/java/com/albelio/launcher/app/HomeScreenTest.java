/*
 * Tests that a home-screen launcher started under Robolectric loads its default workspace, opens
 * folders, pages when swiped and logs app launches for upload. Before each test, launchable
 * activities are registered with the shadow package manager and the test server is started. Each
 * test starts the launcher through startHome, which waits out the background workspace load, then
 * checks the views or the favorites rows that the count helper reads. The uploader's pending logs,
 * the recent timestamps and the adid are shared across tests, so stopServer clears them after
 * every test.
 */
package com.albelio.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.model.AppLogModel;
import com.albelio.libraries.http.Client;

import server.AppServer;
import server.TestServer;
import unnamed.AppLogUploader;
import unnamed.RecentTimestamps;
import unnamed.FavoritesContract;
import unnamed.FolderItem;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	private Application app;
	private AppServer server;

	/** The apps of the default workspace, except the browser. */
	@Before
	public void installApps() throws Exception {
		// A server is started for every test and stopped in stopServer; the launch logs uploaded
		// in tappingAnIconStartsItsApp reach its appLogs.
		server = TestServer.start();
		app = RuntimeEnvironment.getApplication();
		String[][] apps = {{"com.android.settings", "com.android.settings.Settings"},
				{"com.android.calculator2", "com.android.calculator2.Calculator"},
				{"com.android.deskclock", "com.android.deskclock.DeskClock"},
				{"com.android.camera", "com.android.camera.Camera"},
				{"com.android.dialer", "com.android.dialer.DialtactsActivity"}};
		for (String[] a : apps) {
			ComponentName cn = new ComponentName(a[0], a[1]);
			// The label is the class's simple name: "com.android.calculator2.Calculator" gives
			// "Calculator", which is the title the assertions compare against.
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = a[1].substring(a[1].lastIndexOf('.') + 1);
			// With no MAIN/LAUNCHER filter, the activity is not matched by launcher-intent
			// queries, so the model would not treat it as an installed app.
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
		}
	}

	@After
	public void stopServer() {
		server.stop();
		// The uploader and the looked-up advertising id outlive the test.
		AppLogUploader.getInstance(app).pendingLogs.clear();
		RecentTimestamps.getInstance().timestamps.clear();
		Client.adid = null;
	}

	/**
	 * Builds the launcher as a HOME activity and returns only once the model has stopped loading,
	 * so the pages, folders and stored rows are in place when the test reads them.
	 */
	private Launcher startHome() throws InterruptedException {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
		// The loader runs off the main thread. Each pass sleeps to let it progress, then runs the
		// main-looper work it posted, until isLoadingWorkspace turns false.
		do {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		} while (launcher.model.isLoadingWorkspace());
		// The bind callbacks posted by the end of the load still have to run before the views are
		// complete.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		return launcher;
	}

	/**
	 * Counts the favorites rows that match an SQL selection. A null selection counts every row, as
	 * the preload test does.
	 */
	private int count(String selection) {
		// try-with-resources closes the cursor even when getCount throws.
		try (Cursor c = app.getContentResolver().query(FavoritesContract.Favorites.NO_NOTIFY_CONTENT_URI, null, selection, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void homeShowsTheDefaultWorkspaceOnFirstStart() throws Exception {
		Launcher launcher = startHome();
		// getCellLayout takes a container value and a page index. These are the same container
		// values that the favorites rows store, as in the delete "container=-100 AND screen=1".
		CellLayout page0 = launcher.getCellLayout(-100, 0);
		assertEquals("Settings", ((FolderItem) page0.getChildAt(0, 0).getTag()).title);
		// The browser is not installed: its cell stays empty, and it is not saved.
		assertNull(page0.getChildAt(1, 0));
		// The row is left out of the database as well as off the screen.
		assertEquals(0, count("intent LIKE '%browser%'"));
		// Two pages: page 1 holds only Camera, at cell (0,0).
		assertEquals(2, Launcher.workspace.getChildCount());
		assertEquals("Camera", ((FolderItem) launcher.getCellLayout(-100, 1).getChildAt(0, 0).getTag()).title);
		assertEquals("DialtactsActivity", ((FolderItem) launcher.getCellLayout(-101, 0).getChildAt(0, 0).getTag()).title);
		// folderAppKeys holds "package#class" keys. Calculator is not on any page, so this shows
		// that it was put inside a folder.
		assertTrue(LauncherModel.folderAppKeys.contains("com.android.calculator2#com.android.calculator2.Calculator"));
	}

	/**
	 * Writes one favorites row, always at cell (1,1) with a 1x1 span, and returns the new row's
	 * id, which is parsed from the URI that the insert returns.
	 */
	private long insert(String title, String intent, long container, int screen, int itemType) {
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("intent", intent);
		v.put("container", container);
		v.put("screen", screen);
		v.put("cellX", 1);
		v.put("cellY", 1);
		v.put("spanX", 1);
		v.put("spanY", 1);
		v.put("itemType", itemType);
		return ContentUris.parseId(app.getContentResolver().insert(FavoritesContract.Favorites.NO_NOTIFY_CONTENT_URI, v));
	}

	@Test
	public void theModelPutsItemsInTheirFoldersAndLeavesOutOrphans() throws Exception {
		// The first start loads the default workspace and saves it, so the second start below
		// reads the saved rows rather than loading the default again.
		startHome();
		// itemType 2 is the type the preload test's subquery treats as a folder. The returned id
		// is used as the next row's container, which places Calc inside Games.
		long games = insert("Games", null, -100, 1, 2);
		insert("Calc", "#Intent;component=com.android.calculator2/.Calculator;end", games, 0, 0);
		// No row has the id 9999, so this item has no folder to go into.
		insert("Orphan", "#Intent;component=com.example.orphan/.Main;end", 9999, 0, 0);
		Launcher launcher = startHome();
		// The folder sits at (1,1) because insert puts every row there.
		FolderIcon icon = (FolderIcon) launcher.getCellLayout(-100, 1).getChildAt(1, 1);
		assertEquals("Games", icon.info.title);
		assertEquals("Calc", icon.info.items.get(0).title);
		assertEquals(1, icon.info.items.size());
		// The orphan is not placed on any page either.
		assertFalse(LauncherModel.workspaceAppKeys.contains("com.example.orphan#com.example.orphan.Main"));
		// The default workspace is loaded once only.
		assertEquals(1, count("intent LIKE '%settings%'"));
	}

	@Test
	public void tappingAnIconStartsItsApp() throws Exception {
		Launcher launcher = startHome();
		// Cell (0,0) of the first page holds Settings, as the first test shows.
		launcher.getCellLayout(-100, 0).getChildAt(0, 0).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.settings.Settings", started.getComponent().getClassName());
		// The launch is recorded in the background, then logged for upload.
		TestServer.waitFor(() -> !AppLogUploader.getInstance(app).pendingLogs.isEmpty());
		// Reads the last log added, which is the one for this launch.
		AppLogModel log = AppLogUploader.getInstance(app).pendingLogs.get(AppLogUploader.getInstance(app).pendingLogs.size() - 1);
		assertEquals("com.android.settings", log.pkgName);
		assertEquals("Settings", log.openPlaceName);
		// Uploaded, the server stores it as a home-screen launch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
		TestServer.waitFor(() -> !server.appLogs.isEmpty());
		assertEquals(AppLogModel.OPEN_IN_HOMESCREEN, server.appLogs.get(0).get("open_type").getIntValue());
	}

	@Test
	public void aFolderOpensOverTheDragLayerAndCloses() throws Exception {
		Launcher launcher = startHome();
		// The Tools folder at (2,0) holds Calculator and DeskClock.
		FolderIcon icon = (FolderIcon) launcher.getCellLayout(-100, 0).getChildAt(2, 0);
		assertEquals("Tools", icon.getText().toString());
		icon.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Folder folder = launcher.getOpenFolder();
		// The open folder is attached to the drag layer, not to the page's cell layout.
		assertEquals(launcher.dragLayer, folder.getParent());
		// Its two apps and the add-apps button.
		assertEquals(3, folder.getItemCount());
		// Slot (1,0) is DeskClock, the folder's second app.
		folder.content.getChildAt(1, 0).performClick();
		assertEquals("com.android.deskclock.DeskClock", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		List<AppLogModel> logs = AppLogUploader.getInstance(app).pendingLogs;
		TestServer.waitFor(() -> !logs.isEmpty());
		// A launch from inside a folder is logged with that folder's title.
		assertEquals("Tools", logs.get(logs.size() - 1).folder);
		launcher.onBackPressed();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(launcher.getOpenFolder());
		// A tap outside an open folder closes it too.
		icon.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		long t = SystemClock.uptimeMillis();
		// A DOWN at (1,1), the drag layer's corner, lands outside the open folder.
		launcher.dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(launcher.getOpenFolder());
		// Opening the folder needed the full app list, which is loaded by now.
		assertTrue(launcher.model.allAppsLoaded);
	}

	@Test
	public void swipingLeftShowsTheNextPage() throws Exception {
		Launcher launcher = startHome();
		Workspace ws = Launcher.workspace;
		long t = SystemClock.uptimeMillis();
		int y = ws.getHeight() / 2;
		int w = ws.getWidth();
		// The finger goes from 0.8 of the width leftwards in five 0.12-width steps, 10 ms apart,
		// to 0.2 of the width. That is a 0.6-width fling to the left in 60 ms.
		ws.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
		for (int i = 1; i <= 5; i++) {
			ws.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (0.8f - 0.12f * i), y, 0));
		}
		ws.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
		// Page scrolls step as the window draws.
		Canvas canvas = new Canvas(Bitmap.createBitmap(w, ws.getHeight(), Bitmap.Config.ARGB_8888));
		// 20 rounds of 50 ms give the scroll one second to settle.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			launcher.getWindow().getDecorView().draw(canvas);
		}
		assertEquals(1, ws.getCurrentPage());
		// Page 1 starts one page width in, so the scroll rests at exactly w.
		assertEquals(w, ws.getScrollX());
		// The page indicator's dot of page 1 is now the large one.
		ViewGroup dots = (ViewGroup) launcher.findViewById(R.id.page_indicator);
		float[] radius = new float[2];
		for (int i = 0; i < 2; i++) {
			// The anonymous Canvas can capture only an effectively final local, so the loop index
			// is copied first.
			int dot = i;
			// A Canvas subclass that only records the radius, so the dot's draw code reveals its
			// size without any pixels being read.
			dots.getChildAt(i).draw(new Canvas() {
				@Override
				public void drawCircle(float cx, float cy, float r, Paint paint) {
					radius[dot] = r;
				}
			});
		}
		assertTrue(radius[1] > radius[0]);
	}

	@Test
	public void aPageLessLeavesTheCurrentPagesDotSelected() throws Exception {
		Launcher launcher = startHome();
		// Page 1's only shortcut goes, and the home screen is bound again with one page.
		app.getContentResolver().delete(FavoritesContract.Favorites.NO_NOTIFY_CONTENT_URI, "container=-100 AND screen=1", null);
		// Reloads the model in the running launcher instead of building a new one, so the page
		// indicator is rebound with fewer pages. The wait below is the same as in startHome.
		launcher.model.startLoader(launcher);
		do {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		} while (launcher.model.isLoadingWorkspace());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		ViewGroup dots = (ViewGroup) launcher.findViewById(R.id.page_indicator);
		// One page, so one dot.
		assertEquals(1, dots.getChildCount());
		View dot = dots.getChildAt(0);
		float[] radius = new float[1];
		dot.draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float r, Paint paint) {
				radius[0] = r;
			}
		});
		// The selected dot is at its largest: half its smaller side.
		assertEquals(Math.min(dot.getWidth(), dot.getHeight()) / 2f, radius[0], 0.01f);
	}

	@Test
	public void preloadBroadcastLoadsTheNamedWorkspace() throws Exception {
		// The extra names the workspace to load; "default_workspace" is the same set that the
		// other tests see on first start.
		Intent preload = new Intent("com.android.launcher.action.PRELOAD_WORKSPACE")
				.putExtra("com.android.launcher.action.EXTRA_WORKSPACE_NAME", "default_workspace");
		// The first thing in a fresh process: it is received before anything uses the provider.
		app.sendBroadcast(preload);
		// The broadcast is delivered on the main looper, and the load it starts may finish on
		// another thread, hence the polling below.
		ShadowLooper.idleMainLooper();
		// Polls at most 50 times, with about 1 s of sleeps in all, until all six rows are present.
		for (int i = 0; i < 50 && count(null) < 6; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// Six rows: Settings, Camera, Dialer, the Tools folder and its two apps. The browser is
		// not installed, so it adds none.
		assertEquals(6, count(null));
		// Only Calculator and DeskClock have a folder as their container.
		assertEquals(2, count("container IN (SELECT _id FROM favorites WHERE itemType=2)"));
	}
}
