/*
 * Robolectric tests of how installed apps are sorted into category folders on the home screen,
 * with a local category server answering the queries. Before each test, installApps resets the
 * shared singletons and registers the test apps. Each test starts the launcher with startHome,
 * which blocks until loading ends and the Other folder exists. It then drives changes through the
 * refresh alarm, package broadcasts or drags, and polls with waitForFolder or TestServer.waitFor
 * before asserting. Launcher.workspace and Launcher.folders are static, so after a recreate they
 * reflect the newest launcher. stopServer lets any category query finish, then deletes every
 * stored row the tests may have made.
 */
package com.albelio.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.launcher.ext.model.AppLogModel;
import com.albelio.launcher.search.SearchFixture;
import com.albelio.launcher.smartbar.RecommendAppsManager;
import com.albelio.launcher.track.CoreService;
import com.albelio.libraries.http.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;
import server.TestServer;
import unnamed.ApiConfig;
import unnamed.AppCategoryManager;
import unnamed.AppInfoDao;
import unnamed.AllAppsList;
import unnamed.AppSortDao;
import unnamed.FolderInfo;
import unnamed.FolderItem;
import unnamed.RecentTimestamps;
import unnamed.SearchIndex;

@RunWith(RobolectricTestRunner.class)
public class CategoryFoldersTest {
	/** Settings has its place on the default workspace; the server's catalogue lacks notes and todo. */
	private static final String[] APPS = {"com.whatsapp", "com.instagram.android", "com.spotify.music",
			"com.example.notes", "com.example.todo", "com.android.settings"};
	private Application app;
	private AppServer server;

	@Before
	public void installApps() throws Exception {
		// The server is started before any launcher is built, so the first sort's category query
		// can be answered.
		server = TestServer.start();
		app = RuntimeEnvironment.getApplication();
		// The managers (categories, search index, app list) and the stored apps of an earlier test's app go.
		AppCategoryManager.instance = null;
		// Reflection clears the private static instances, so their next use builds fresh ones from
		// this test's data.
		ReflectionHelpers.setStaticField(SearchIndex.SearchIndexHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(AllAppsList.class, "instance", null);
		InstallShortcutReceiver.pendingPackages.clear();
		// Each test's launches are counted, however soon after an earlier test's.
		RecentTimestamps.getInstance().timestamps.clear();
		// Each app gets a launcher activity and loses any stored row, so no row from an earlier
		// test is found.
		for (String pkg : APPS) {
			install(pkg);
		}
	}

	private void install(String pkg) {
		// Settings gets the class name of its shortcut on the default workspace; every other app
		// gets <package>.Main. The label is the package name, which inBar and the label tests rely
		// on.
		ComponentName cn = new ComponentName(pkg, pkg.equals("com.android.settings") ? "com.android.settings.Settings" : pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = pkg;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
		AppInfoDao.getInstance(app).deleteByPkgName(pkg);
	}

	@After
	public void stopServer() throws InterruptedException {
		// A category request still out is answered first: a failed one would reach a later test's start.
		TestServer.waitFor(() -> AppCategoryManager.instance == null || !(Boolean) ReflectionHelpers.getField(AppCategoryManager.instance, "querying"));
		server.stop();
		Client.adid = null;
		// Later tests find no stored rows of these apps.
		for (String pkg : APPS) {
			AppInfoDao.getInstance(app).deleteByPkgName(pkg);
			AppSortDao.getInstance(app).deleteByPkg(pkg);
		}
		// The packages that single tests install later are cleared as well.
		for (String pkg : new String[] {"com.king.candycrushsaga", "com.example.memo", "com.shazam.android"}) {
			AppInfoDao.getInstance(app).deleteByPkgName(pkg);
			AppSortDao.getInstance(app).deleteByPkg(pkg);
		}
	}

	/** Starts the home screen and waits until the Other folder is made, the last of the first sort. */
	private ActivityController<Launcher> startHome() throws InterruptedException {
		// setup() takes the activity from creation through to resumed and visible before the wait
		// begins.
		return waitForHome(Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup());
	}

	private static ActivityController<Launcher> waitForHome(ActivityController<Launcher> home) throws InterruptedException {
		// This loop has no time limit. Sleeping lets the loader threads progress, while idling
		// runs what they posted to the main thread.
		while (home.get().model.isLoadingWorkspace()) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		waitForFolder("Other");
		return home;
	}

	private static void waitForFolder(String title) throws InterruptedException {
		// The limit is 20 seconds of wall-clock time. On timeout the method returns without
		// failing, and the caller's assertions then report the missing folder.
		long end = System.currentTimeMillis() + 20000;
		while (apps(title) == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// One more second of main-looper time lets work still posted after the folder appears,
		// such as icon animations, run to its end.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The packages in the folder of the title, sorted; null for no such folder. */
	private static List<String> apps(String title) {
		// The lookup gets a FolderInfo that carries only the title.
		FolderInfo folder = Launcher.workspace.findFolderInfo(new FolderInfo(title));
		if (folder == null) {
			return null;
		}
		List<String> pkgs = new ArrayList<String>();
		for (FolderItem item : folder.items) {
			pkgs.add(item.intent.getComponent().getPackageName());
		}
		// Sorting keeps the assertions independent of the folder's item order.
		Collections.sort(pkgs);
		return pkgs;
	}

	@Test
	public void firstStartSortsTheInstalledAppsIntoCategoryFolders() throws Exception {
		startHome();
		// With the server's catalogue, the two social apps share Social and the music app sits
		// alone in Music & Audio.
		assertEquals(Arrays.asList("com.instagram.android", "com.whatsapp"), apps("Social"));
		assertEquals(Arrays.asList("com.spotify.music"), apps("Music & Audio"));
		assertOtherHoldsNotesNotSettings();
		// One row per app, the server's category replacing the bundled one.
		List<AppInfo> rows = AppInfoDao.getInstance(app).getAppsByPkgName("com.whatsapp", true);
		// A single row shows that the server's answer updated the app's stored row rather than
		// adding a second one.
		assertEquals(1, rows.size());
		assertEquals("Social", rows.get(0).getCategoryName());
		// Every folder icon is drawn grown in, not only the last one made.
		for (FolderInfo folder : Launcher.folders.values()) {
			FolderIcon icon = Launcher.workspace.getFolderIcon(folder);
			// With zero tolerance, the product of alpha and both scales must come out exactly 1.
			assertEquals(folder.title + " shown", 1f, icon.getAlpha() * icon.getScaleX() * icon.getScaleY(), 0f);
		}
	}

	@Test
	public void theAlarmRefreshesTheCategoriesAndTheAppsOfTheReplyGoToTheirFolder() throws Exception {
		startHome();
		// The notes app enters the catalogue only after the first sort, so only the refresh can
		// move it out of Other.
		addToCatalogue("com.example.notes", "Productivity");
		refresh();
		waitForFolder("Productivity");

		assertEquals(Arrays.asList("com.example.notes"), apps("Productivity"));
		assertEquals(Arrays.asList("com.example.todo"), apps("Other"));
	}

	private void addToCatalogue(String pkg, String category) {
		// Appends an entry to the server's apps array, keyed by the package as bundleid, so a
		// later refresh finds the app under the given category.
		ObjectNode node = ((ArrayNode) server.data.get("apps")).addObject();
		node.put("bundleid", pkg);
		node.put("appname", pkg);
		node.put("category", category);
		node.put("installs", 1000);
	}

	private void moveSpotifyToSocial() {
		for (JsonNode entry : server.data.get("apps")) {
			// The entry is changed in place, so the next refresh's reply puts the music app under
			// Social.
			if (entry.path("bundleid").getTextValue().equals("com.spotify.music")) {
				((ObjectNode) entry).put("category", "Social");
			}
		}
	}

	/** The 3-hour alarm starts QueryOtherService, which asks the server for the categories again. */
	private void refresh() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The earliest scheduled alarm's PendingIntent is sent directly, without advancing the
		// clock.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		Intent service;
		// Robolectric only records started services; CoreService starts are skipped until another
		// service appears.
		do {
			service = shadowOf(app).getNextStartedService();
		} while (service.getComponent().getClassName().equals(CoreService.class.getName()));
		assertEquals(QueryOtherService.class.getName(), service.getComponent().getClassName());
		// The service is built and run by hand; startCommand(0, 1) delivers the intent with no
		// flags and start id 1.
		Robolectric.buildService(QueryOtherService.class, service).create().startCommand(0, 1);
	}

	@Test
	public void aRefreshThatEmptiesFoldersRemovesThemAndShowsAFolderRefilled() throws Exception {
		startHome();
		// Spotify leaves Music & Audio, notes and todo leave Other, and a new app arrives in Other.
		moveSpotifyToSocial();
		addToCatalogue("com.example.notes", "Productivity");
		addToCatalogue("com.example.todo", "Productivity");
		// The new app has no catalogue entry, so it must land in Other.
		install("com.example.memo");
		refresh();
		waitForFolder("Productivity");

		// Music & Audio held only the music app, so moving that app removes the folder.
		assertNull(apps("Music & Audio"));
		assertEquals(Arrays.asList("com.instagram.android", "com.spotify.music", "com.whatsapp"), apps("Social"));
		// Other lost both of its first apps and was refilled by the new one.
		assertEquals(Arrays.asList("com.example.memo"), apps("Other"));
		assertEquals(1f, Launcher.workspace.getFolderIcon(Launcher.workspace.findFolderInfo(new FolderInfo("Other"))).getAlpha(), 0f);
	}

	@Test
	public void aFolderMadeAfterTheLauncherIsRecreatedOpensOnTheLiveOne() throws Exception {
		// recreate destroys the first activity and builds a new one, so waitForHome waits for the
		// second load too.
		Launcher launcher = waitForHome(startHome().recreate()).get();
		addToCatalogue("com.example.notes", "Productivity");
		refresh();
		waitForFolder("Productivity");
		FolderIcon icon = Launcher.workspace.getFolderIcon(Launcher.workspace.findFolderInfo(new FolderInfo("Productivity")));
		// The click opens the folder; it must hang under the live launcher's drag layer, not under
		// the destroyed one's.
		icon.performClick();
		assertEquals(launcher.dragLayer, icon.folder.getParent());
	}

	@Test
	public void aRefreshAfterARestartThatEmptiesAFolderRemovesIt() throws Exception {
		ActivityController<Launcher> home = waitForHome(startHome().recreate());
		// The position is read before the refresh, since the folder's info is gone afterwards.
		FolderInfo music = Launcher.workspace.findFolderInfo(new FolderInfo("Music & Audio"));
		moveSpotifyToSocial();
		refresh();
		TestServer.waitFor(() -> apps("Music & Audio") == null);
		// A second recreate reloads from storage, so the empty cell proves the folder's stored row
		// was deleted, not just its view.
		waitForHome(home.recreate());
		assertNull(apps("Music & Audio"));
		assertNull(((CellLayout) Launcher.workspace.getChildAt(music.screen)).getChildAt(music.cellX, music.cellY));
		assertEquals(Arrays.asList("com.instagram.android", "com.spotify.music", "com.whatsapp"), apps("Social"));
	}

	@Test
	public void anUninstallAfterARestartThatEmptiesAFolderRemovesIt() throws Exception {
		ActivityController<Launcher> home = waitForHome(startHome().recreate());
		// Its launcher filter goes too: the next load queries the filters.
		shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.spotify.music", "com.spotify.music.Main"));
		shadowOf(app.getPackageManager()).removePackage("com.spotify.music");
		// The data URI names the removed package, as the system's own broadcast would.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.spotify.music")));
		TestServer.waitFor(() -> apps("Music & Audio") == null);
		waitForHome(home.recreate());
		assertNull(apps("Music & Audio"));
	}

	@Test
	public void aKeywordSearchRightAfterTheFirstSortFindsItsApps() throws Exception {
		startHome();
		// "audio" is a word of Music & Audio, the category of only the music app. The count
		// therefore shows the index holds categories right after the first sort.
		TestServer.waitFor(() -> SearchFixture.count(app, "audio") == 1);
	}

	@Test
	public void offlineTheCategoriesBundledWithTheAppSortThem() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		startHome();
		assertBundledCategories();
	}

	@Test
	public void aFailedReplySortsByTheCategoriesKnownOnTheDevice() throws Exception {
		// Requests go to loopback port 1, so the category request fails.
		ApiConfig.setServer("127.0.0.1", 1, true);
		startHome();
		assertBundledCategories();
	}

	@Test
	public void anAppInstalledLaterGoesToItsFolderAndARemovedOneLeavesTheHomeScreen() throws Exception {
		startHome();
		install("com.king.candycrushsaga");
		// PACKAGE_ADDED carries the package in its data URI, as after a real install.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.king.candycrushsaga")));
		waitForFolder("Games");
		assertEquals(Arrays.asList("com.king.candycrushsaga"), apps("Games"));

		// Settings sits at cell (0, 0) of the first page, where the wait below checks for an empty
		// cell.
		for (String pkg : new String[] {"com.whatsapp", "com.android.settings"}) {
			shadowOf(app.getPackageManager()).removePackage(pkg);
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		}
		TestServer.waitFor(() -> apps("Social").size() == 1 && ((CellLayout) Launcher.workspace.getChildAt(0)).getChildAt(0, 0) == null);
		assertEquals(Arrays.asList("com.instagram.android"), apps("Social"));
		assertNull(((CellLayout) Launcher.workspace.getChildAt(0)).getChildAt(0, 0));
		// The removal also deletes the app's stored rows.
		assertTrue(AppInfoDao.getInstance(app).getAppsByPkgName("com.whatsapp", false).isEmpty());
	}

	/** Taps the app in its folder, as a launch from there. */
	private static void launchFromFolder(String title, String pkg) {
		FolderIcon icon = Launcher.workspace.getFolderIcon(Launcher.workspace.findFolderInfo(new FolderInfo(title)));
		icon.performClick();
		// Idling lets the folder open and lay out its item views before they are searched.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		for (View v : icon.folder.getItemViews(true, false)) {
			if (pkg.equals(((FolderItem) v.getTag()).intent.getComponent().getPackageName())) {
				// Clicking the item counts as a launch from this folder.
				v.performClick();
			}
		}
	}

	@Test
	public void anAppInstalledIntoAFolderLaunchedFromShowsThereAndIsSaved() throws Exception {
		ActivityController<Launcher> home = startHome();
		// The icon is taken before the launch, and its info is read again when the second app
		// arrives.
		FolderIcon music = Launcher.workspace.getFolderIcon(Launcher.workspace.findFolderInfo(new FolderInfo("Music & Audio")));
		// The launch's folder refresh (an AsyncTask) starts where the listeners hear of the stored
		// launch, and is done once the serial executor runs a later task.
		CountDownLatch logged = new CountDownLatch(1);
		RecommendAppsManager.Listener listener = new RecommendAppsManager.Listener() {
			@Override
			public void onRecommendChanged(boolean force) {
			}

			@Override
			public void onAppLogged(AppLogModel record) {
				logged.countDown();
			}
		};
		// The listener is added to the shared manager's list and removed once the launch is
		// logged.
		RecommendAppsManager.getInstance().listeners.add(listener);
		launchFromFolder("Music & Audio", "com.spotify.music");
		TestServer.waitFor(() -> logged.getCount() == 0);
		RecommendAppsManager.getInstance().listeners.remove(listener);
		CountDownLatch refreshed = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(refreshed::countDown);
		// The wait is bounded at 10 seconds, so a stuck executor fails the test rather than
		// hanging it.
		assertTrue(refreshed.await(10, TimeUnit.SECONDS));
		install("com.shazam.android");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.shazam.android")));
		// The folder the launch came from gains the second audio app.
		TestServer.waitFor(() -> music.info.items.size() == 2);
		// After the recreate, both apps must come back from storage.
		waitForHome(home.recreate());
		assertEquals(Arrays.asList("com.shazam.android", "com.spotify.music"), apps("Music & Audio"));
	}

	@Test
	public void aNewAppIsFoundByItsNameAndOnceTheServerAnsweredByItsCategory() throws Exception {
		startHome();
		install("com.king.candycrushsaga");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.king.candycrushsaga")));
		// Before the category reply, the app is found by a word of its package name.
		TestServer.waitFor(() -> SearchFixture.count(app, "candycrushsaga") == 1);
		waitForFolder("Games");
		// Once the Games folder exists, the category word finds the app as well.
		TestServer.waitFor(() -> SearchFixture.count(app, "games") == 1);
	}

	@Test
	public void anAppDraggedFromItsFolderOntoAPageIsPutIntoNoFolderByTheNextInstall() throws Exception {
		// Touch mode is set before the launcher is built, as FolderEditTest.startHome also does.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Launcher launcher = startHome().get();
		FolderIcon social = Launcher.workspace.getFolderIcon(Launcher.workspace.findFolderInfo(new FolderInfo("Social")));
		social.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View instagram = null;
		for (View v : social.folder.getItemViews(true, false)) {
			// Keeps the matching view; instagram stays null if none matches.
			instagram = "com.instagram.android".equals(((FolderItem) v.getTag()).intent.getComponent().getPackageName()) ? v : instagram;
		}
		CellLayout page = launcher.getCellLayout(-100, 0);
		int[] cell = new int[2];
		// Finds the first free 1x1 cell; -1, -1 asks for no required cell, unlike the pinned
		// search in CellLayoutTest.
		page.findCellForSpan(cell, 1, 1, -1, -1, page.occupied);
		Rect r = FolderEditTest.rect(launcher, page);
		// This aims at the cell's centre. For cell 1 of 4 columns, (2·1+1)/(2·4) puts x at 3/8 of
		// the width.
		int x = r.left + r.width() * (2 * cell[0] + 1) / (2 * page.countX);
		int y = r.top + r.height() * (2 * cell[1] + 1) / (2 * page.countY);
		// Social is left with WhatsApp alone, which takes its cell as a shortcut.
		FolderEditTest.drag(launcher, instagram, 2, 2, x, y, x, y);
		install("com.king.candycrushsaga");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.king.candycrushsaga")));
		waitForFolder("Games");
		// The install re-sorts the folders, yet Social stays gone and the dragged app keeps its
		// cell.
		assertNull(apps("Social"));
		assertEquals(instagram.getTag(), page.getChildAt(cell[0], cell[1]).getTag());
	}

	private static boolean inBar(Launcher launcher, String label) {
		// Labels equal package names, since install sets them so.
		ShortcutAndWidgetContainer bar = launcher.smartBar.cellLayout.shortcutsAndWidgets;
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (label.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aRemovedAppLeavesTheSmartBarAndTheClosedFolderItWasLaunchedFromStaysAFolder() throws Exception {
		Launcher launcher = startHome().get();
		FolderInfo social = Launcher.workspace.findFolderInfo(new FolderInfo("Social"));
		// The launch puts the app in the smart bar.
		launchFromFolder("Social", "com.whatsapp");
		// Closed, the folder shows its two apps and no add-apps button.
		launcher.onBackPressed();
		TestServer.waitFor(() -> inBar(launcher, "com.whatsapp"));
		shadowOf(app.getPackageManager()).removePackage("com.whatsapp");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.whatsapp")));
		TestServer.waitFor(() -> !inBar(launcher, "com.whatsapp") && social.items.size() == 1);
		// Idling lets pending view updates settle before the folder is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// A non-null result shows Social is still a folder, even with a single app left.
		assertEquals(Arrays.asList("com.instagram.android"), apps("Social"));
	}

	@Test
	public void aDisabledAppLeavesTheSmartBarAndIsStillGoneAfterARestart() throws Exception {
		ActivityController<Launcher> home = startHome();
		launchFromFolder("Social", "com.instagram.android");
		home.get().onBackPressed();
		TestServer.waitFor(() -> inBar(home.get(), "com.instagram.android"));
		// Only the launcher activity is disabled; the package stays installed.
		app.getPackageManager().setComponentEnabledSetting(new ComponentName("com.instagram.android", "com.instagram.android.Main"),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.instagram.android")));
		TestServer.waitFor(() -> !inBar(home.get(), "com.instagram.android") && apps("Social").size() == 1);
		// The recreated launcher reloads from storage and still leaves the app out of the bar.
		assertFalse(inBar(waitForHome(home.recreate()).get(), "com.instagram.android"));
	}

	@Test
	public void aChangedLabelReachesTheShortcutsInAFolderAndOnAPageAndStaysAfterARestart() throws Exception {
		ActivityController<Launcher> home = startHome();
		// unflattenFromString expands ".Main" to the package-qualified class, so these names match
		// the activities registered earlier.
		for (String name : new String[] {"com.spotify.music/.Main", "com.android.settings/.Settings"}) {
			ComponentName cn = ComponentName.unflattenFromString(name);
			// addActivityIfNotPresent returns the registered activity, so this only changes its
			// label.
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = cn.getPackageName() + " 2";
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:" + cn.getPackageName())));
		}
		FolderIcon music = Launcher.workspace.getFolderIcon(Launcher.workspace.findFolderInfo(new FolderInfo("Music & Audio")));
		// One check reads the folder's item, the other reads the Settings shortcut at page cell
		// (0, 0).
		TestServer.waitFor(() -> "com.spotify.music 2".equals(((TextView) music.folder.getItemViews(true, false).get(0)).getText().toString())
				&& "com.android.settings 2".equals(((TextView) ((CellLayout) Launcher.workspace.getChildAt(0)).getChildAt(0, 0)).getText().toString()));
		waitForHome(home.recreate());
		// After the recreate, the folder item's title comes from the stored row.
		assertEquals("com.spotify.music 2", Launcher.workspace.findFolderInfo(new FolderInfo("Music & Audio")).items.get(0).title);
		assertEquals("com.android.settings 2", ((TextView) ((CellLayout) Launcher.workspace.getChildAt(0)).getChildAt(0, 0)).getText().toString());
	}

	@Test
	public void aChangedAppKeepsEachOfItsActivitiesInTheSearchAndTheAppsTable() throws Exception {
		// A second launcher activity in the same package, so the package has two entries.
		ComponentName radio = new ComponentName("com.spotify.music", "com.spotify.music.Radio");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(radio).nonLocalizedLabel = "Spotify Radio";
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(radio, filter);
		startHome();
		// Both activities are indexed under the package's word.
		TestServer.waitFor(() -> SearchFixture.count(app, "spotify") == 2);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(radio).nonLocalizedLabel = "Spotify FM";
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.spotify.music")));
		// The relabel re-indexes the second activity without dropping either of the two.
		TestServer.waitFor(() -> SearchFixture.count(app, "fm") == 1 && SearchFixture.count(app, "spotify") == 2);
		assertEquals(2, AppInfoDao.getInstance(app).getAppsByPkgName("com.spotify.music", true).size());
	}

	@Test
	public void aCategoryFolderShowsItsTitleAndNoRenameControl() throws Exception {
		startHome();
		FolderIcon social = Launcher.workspace.getFolderIcon(Launcher.workspace.findFolderInfo(new FolderInfo("Social")));
		social.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The name field is shown in place of the rename button.
		assertTrue(social.folder.nameEdit.isShown());
		assertFalse(social.folder.editNameButton.isShown());
	}

	/** As cache_app_categories.json has them: WhatsApp under Communication there. */
	private static void assertBundledCategories() {
		assertEquals(Arrays.asList("com.whatsapp"), apps("Communication"));
		assertEquals(Arrays.asList("com.instagram.android"), apps("Social"));
		assertEquals(Arrays.asList("com.spotify.music"), apps("Music & Audio"));
		assertOtherHoldsNotesNotSettings();
	}

	/** No category claims notes and todo; Settings keeps its place on the first page. */
	private static void assertOtherHoldsNotesNotSettings() {
		assertEquals(Arrays.asList("com.example.notes", "com.example.todo"), apps("Other"));
	}
}
