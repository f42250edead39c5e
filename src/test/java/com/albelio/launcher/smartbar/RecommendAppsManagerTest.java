/*
 * Exercises RecommendAppsManager's predicted-app list and the launcher's smart bar against the
 * test HTTP server. Before each test the cached singletons and DataProvider's database helper are
 * cleared, the server is started, an adid is looked up, and four sample apps are installed with
 * sort factors; after each test the server stops and every sample app's row is deleted. Tests then
 * feed launch logs, a stored hour table, a notification or touches, and poll with waitFor until
 * the asynchronous loaders settle. predicted() reads the results and keeps only the org.sample
 * packages.
 */
package com.albelio.launcher.smartbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static server.TestServer.waitFor;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.provider.MediaStore;

import com.albelio.launcher.app.AppResizeFrame;
import com.albelio.launcher.app.BubbleTextView;
import com.albelio.launcher.app.CellLayout;
import com.albelio.launcher.app.Launcher;
import com.albelio.launcher.app.LauncherModel;
import com.albelio.launcher.ext.dao.DataProvider;
import com.albelio.launcher.notifications.NLService;
import com.albelio.launcher.workspace.userstates.UserStateManager;
import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.launcher.ext.model.AppSortModel;
import com.albelio.launcher.ext.model.PredictedAppModel;
import com.albelio.launcher.ext.model.TimeAppInfo;
import com.albelio.libraries.http.Client;
import com.albelio.libraries.http.AdidLookup;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;
import server.TestServer;
import unnamed.AppCategoryManager;
import unnamed.AppInfoDao;
import unnamed.AppListManager;
import unnamed.AppLoader;
import unnamed.AppLogUploader;
import unnamed.AppSortDao;
import unnamed.BaseDao;
import unnamed.NotificationCache;
import unnamed.PrefsWriter;
import unnamed.RecentTimestamps;
import unnamed.ScreenChangeEvent;
import unnamed.SharedInstanceHolder;
import unnamed.TimeAppStore;

@RunWith(RobolectricTestRunner.class)
public class RecommendAppsManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppServer server;

	/** Installed apps, each with a stored sort factor (news highest); the clock is on the home screen. */
	@Before
	public void installApps() throws Exception {
		// singletons that keep an earlier test's context, databases and lists
		for (Class<?> type : new Class<?>[]{RecommendAppsManager.class, AppListManager.class, RecentTimestamps.class,
				AppInfoDao.class, AppSortDao.class, TimeAppStore.class, NotificationCache.class, AppLogUploader.class,
				UserStateManager.class, AppCategoryManager.class}) {
			// Each class must have a static field named instance, or ReflectionHelpers throws and
			// the test fails before it starts.
			ReflectionHelpers.setStaticField(type, "instance", null);
		}
		// DataProvider's database helper is static state as well, so it is cleared alongside the
		// singletons.
		ReflectionHelpers.setStaticField(DataProvider.class, "dbHelper", null);
		server = TestServer.start();
		// run() is called directly, so the lookup finishes before launchedYesterday copies
		// Client.adid into its logs.
		new AdidLookup().run();
		// The first sort into category folders is done (CategoryFoldersTest's concern).
		PrefsWriter.saveBoolean("DB_APP_SCANED", true, true);
		// Factors give the stored order news 5, clock 4, maps 2, mail 1, which decides every
		// prediction not taken from launches.
		install("org.sample.mail", 1.0, Intent.ACTION_MAIN);
		install("org.sample.maps", 2.0, Intent.ACTION_MAIN);
		install("org.sample.news", 5.0, Intent.ACTION_MAIN);
		install("org.sample.clock", 4.0, Intent.ACTION_MAIN);
		// Marks the clock as on the home screen with a package#class key; in the offline test this
		// keeps it out of the first five predictions.
		LauncherModel.workspaceAppKeys.add("org.sample.clock#org.sample.clock.Main");
	}

	@After
	public void stopServer() {
		server.stop();
		AppLogUploader.getInstance(app).pendingLogs.clear();
		Client.adid = null;
		// Later tests (the search index) find none of these apps.
		for (String pkg : new String[] {"org.sample.mail", "org.sample.maps", "org.sample.news", "org.sample.clock", "org.sample.dialer", "org.sample.camera"}) {
			// Also covers dialer and camera, which only the offline test installs.
			AppInfoDao.getInstance(app).deleteByPkgName(pkg);
		}
	}

	/**
	 * Registers pkg.Main with a filter for action, adding CATEGORY_LAUNCHER for ACTION_MAIN and
	 * CATEGORY_DEFAULT otherwise, so dialer and camera resolve as default handlers instead of
	 * launcher entries. It then stores an AppInfo labelled with the package name and a sort row
	 * with the given factor.
	 */
	private void install(String pkg, double factor, String action) {
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.ACTION_MAIN.equals(action) ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
		AppInfo info = new AppInfo();
		info.setPkgName(pkg);
		info.setClsName(cn.getClassName());
		info.setAppLabel(pkg);
		info.setCategory("Tools");
		AppInfoDao.getInstance(app).insertApp(info);
		AppSortModel model = new AppSortModel();
		model.folder = "g10b41";
		model.pkgName = pkg;
		model.clsName = cn.getClassName();
		model.sortFactor = factor;
		BaseDao dao = AppSortDao.getInstance(app);
		// The sort row goes in through the ContentResolver at the DAO's content URI, converted by
		// the DAO's own toContentValues.
		dao.context.getContentResolver().insert(dao.getContentUri(), AppSortDao.toContentValues(model));
	}

	/**
	 * Asks for predictions with both flags true and drops packages outside org.sample, so other
	 * stored apps cannot shift the indexes the tests check.
	 */
	private static List<String> predicted() {
		List<String> pkgs = new ArrayList<String>();
		for (PredictedAppModel model : RecommendAppsManager.getInstance().getPredictedApps(true, true)) {
			if (model.pkgName.startsWith("org.sample.")) {
				pkgs.add(model.pkgName);
			}
		}
		return pkgs;
	}

	/** A week of launches at this time of day, as applog received them yesterday. */
	private void launchedYesterday(String pkg, int times) {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		// Same time of day as now, one day back, with a numeric zone offset; Locale.US keeps the
		// digits ASCII whatever the default locale.
		String at = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(yesterday.getTime());
		for (int i = 0; i < times; i++) {
			ObjectNode log = new ObjectMapper().createObjectNode();
			log.put("bundleid", pkg);
			log.put("happened_at", at);
			log.put("adid", Client.adid);
			// Each launch is a separate entry, so times is the count the server holds for that
			// package.
			server.appLogs.add(log);
		}
	}

	@Test
	public void launchesAreUploadedAndTheServersTopTwoForThisHourComeFirst() throws Exception {
		launchedYesterday("org.sample.mail", 3);
		launchedYesterday("org.sample.maps", 1);
		launchedYesterday("org.sample.news", 1);
		// A launch from the smart bar is logged and uploaded (after the upload's delay).
		AppLoader.launch("org.sample.news", "org.sample.news.Main", 3, "TIME");
		// The launch passed 3 as its third argument, and that value must come back as open_type in
		// the uploaded log.
		waitFor(() -> {
			// Each poll advances the main looper by 20 minutes so the delayed upload fires without
			// real waiting; the list is read under its own lock because the server thread appends
			// to it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
			synchronized (server.appLogs) {
				return server.appLogs.stream().anyMatch(log -> log.path("open_type").getIntValue() == 3
						&& "org.sample.news".equals(log.path("bundleid").getTextValue()));
			}
		});

		// The home screen's first sort puts every app in a folder; apps in folders are still predicted.
		PrefsWriter.saveBoolean("DB_APP_SCANED", false, true);
		// With the flag reset the launcher runs its first sort on start, and CATEGORY_HAS_ADDED
		// turning true marks that sort done.
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return PrefsWriter.prefs.getBoolean("CATEGORY_HAS_ADDED", false);
		});
		// The broadcast starts the per-hour fetch that the next wait depends on.
		app.sendBroadcast(new Intent("com.albelio.launcher.app.ACTION_PRE_WEEK_APP"));
		// Only the top two for this hour lead, so maps, with one launch, falls back behind clock
		// (factor 4) to its own factor of 2.
		waitFor(() -> predicted().indexOf("org.sample.news") == 1);
		// mail (3) and news (2) predicted for now, then the stored order.
		assertEquals(List.of("org.sample.mail", "org.sample.news", "org.sample.clock"), predicted().subList(0, 3));

		// The smart bar shows them in that order; a tap launches the app.
		CellLayout bar = launcher.smartBar.cellLayout;
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Cell (1, 0) is the bar's second slot; its text must be the news activity name, so
			// the bar follows the predicted order.
			return bar.getChildAt(1, 0) != null
					&& "org.sample.news.Main".equals(((BubbleTextView) bar.getChildAt(1, 0)).getText().toString());
		});
		// Cell (0, 0) holds mail, the first prediction, so its tap must start an activity in
		// mail's package.
		bar.getChildAt(0, 0).performClick();
		assertEquals("org.sample.mail", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void offlineTheStoredHourAppsAndSortFactorsOrderTheBarAndTheLastLaunchedDefaultAppLeads() throws Exception {
		// With the server down, predictions can come only from locally stored data.
		server.stop();
		// Dialer and camera get factor 0.5, below every other sample app, and resolve as default
		// handlers for dialling and image capture.
		install("org.sample.dialer", 0.5, Intent.ACTION_DIAL);
		install("org.sample.camera", 0.5, MediaStore.ACTION_IMAGE_CAPTURE);
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.MINUTE);
		// Picks the slot from the quarter hour: minutes 15 to 44 use the hour itself, under 15 the
		// hour plus 24, and 45 or later the next hour plus 24 with 23 wrapping to 0; 09:10 gives
		// 33, 09:30 gives 9, 23:50 gives 24.
		int slot = minute < 15 ? now.get(Calendar.HOUR_OF_DAY) + 24 : minute >= 45 ? (now.get(Calendar.HOUR_OF_DAY) + 1) % 24 + 24 : now.get(Calendar.HOUR_OF_DAY);
		TreeSet<TimeAppInfo> stored = new TreeSet<TimeAppInfo>();
		String[] pkgs = {"org.sample.clock", "org.sample.maps", "org.sample.mail"};
		for (int i = 0; i < pkgs.length; i++) {
			TimeAppInfo info = new TimeAppInfo();
			info.pkgName = pkgs[i];
			info.className = pkgs[i] + ".Main";
			info.hour = slot;
			// index stores the rank with clock first; the TreeSet needs TimeAppInfo to be
			// comparable.
			info.index = i + 1;
			stored.add(info);
		}
		HashMap<Integer, TreeSet<TimeAppInfo>> table = new HashMap<Integer, TreeSet<TimeAppInfo>>();
		table.put(slot, stored);
		TimeAppStore.getInstance(app).saveAll(table);
		// The table holds only the current slot, and the reload makes the list manager read it.
		AppListManager.getInstance().reload();

		// Camera launches first and dialer second, both as default-handler apps.
		RecommendAppsManager.getInstance().onAppLaunched(new unnamed.AppUsageRecord("org.sample.camera", "org.sample.camera.Main", null, null, true, 2, null));
		Thread.sleep(5); // the dialer's launch time is later, not the same millisecond
		RecommendAppsManager.getInstance().onAppLaunched(new unnamed.AppUsageRecord("org.sample.dialer", "org.sample.dialer.Main", null, null, true, 2, null));
		// Rebuilds the list; the wait ends once maps, the first stored hour app not on the home
		// screen, leads.
		RecommendAppsManager.getInstance().fetchRecommendList();
		// By factor, news (5) comes before camera (0.5); the clock, though factored 4, is not
		// among these five.
		waitFor(() -> predicted().get(0).equals("org.sample.maps"));
		// Two stored hour apps (the clock is on the home screen), then the dialer launched last,
		// then the sort factors.
		assertEquals(List.of("org.sample.maps", "org.sample.mail", "org.sample.dialer", "org.sample.news",
				"org.sample.camera"), predicted().subList(0, 5));
	}

	@Test
	public void theAppListHandedOutIsWalkedWholeWhileTheListIsReloaded() {
		AppListManager manager = AppListManager.getInstance();
		manager.reload();
		int walked = 0;
		for (AppSortModel model : manager.getApps()) {
			manager.reload(); // as the background reload may, while the caller walks the list
			walked++;
		}
		// Four is the number of apps installed before each test; the walk must reach all of them
		// although reload runs on every step.
		assertEquals(4, walked);
	}

	@Test
	public void aNotificationTurnsTheBarToItsListUntilTenSecondsPass() throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		waitFor(() -> launcher.smartBar != null);
		Notification n = new Notification.Builder(app, "chat").setSmallIcon(com.albelio.launcher.R.drawable.ic_launcher)
				.setContentTitle("Ann").setContentText("Lunch?")
				.setContentIntent(PendingIntent.getActivity(app, 1, new Intent(), PendingIntent.FLAG_IMMUTABLE)).build();
		// The service is created directly and handed a post from mail's package that has a content
		// intent, which NLServiceRulesTest's rules let through.
		Robolectric.buildService(NLService.class).create().get().onNotificationPosted(new StatusBarNotification(
				"org.sample.mail", "org.sample.mail", 1, "t", Process.myUid(), 0, n, Process.myUserHandle(), null, System.currentTimeMillis()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Page 1 is the notification list, and its ListView must hold exactly this one entry.
		assertEquals(1, launcher.smartBar.getCurrentItem());
		assertEquals(1, ((ListView) launcher.smartBar.permissionAdapter.views.get(0)).getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// Eleven more seconds passes the ten-second limit, so the bar is back on page 0.
		assertEquals(0, launcher.smartBar.getCurrentItem());
		// The screen coming on (the user back) shows the list again.
		SharedInstanceHolder.getInstance().post(new ScreenChangeEvent(4));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, launcher.smartBar.getCurrentItem());
	}

	@Test
	public void aLongPressShowsTheResizeFrameAndItsTopHandleAddsARow() throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		waitFor(() -> launcher.smartBar != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Gives the launcher window focus through its view root, then idles so the change is
		// handled before the touch arrives.
		ReflectionHelpers.callInstanceMethod(launcher.getWindow().getDecorView().getViewRootImpl(), "windowFocusChanged",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		shadowOf(Looper.getMainLooper()).idle();
		// Only a down event is sent; a second of looper time lets the long press fire and add the
		// resize frame.
		launcher.smartBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup layer = (ViewGroup) launcher.smartBar.getRootView().findViewById(com.albelio.launcher.R.id.drag_layer);
		// The frame is the drag layer's last child, the one the long press added.
		AppResizeFrame frame = (AppResizeFrame) layer.getChildAt(layer.getChildCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The frame stands around the bar.
		int[] bar = new int[2];
		int[] at = new int[2];
		launcher.smartBar.getLocationInWindow(bar);
		frame.getLocationInWindow(at);
		// The frame and the bar must share a vertical centre in window coordinates.
		assertEquals(bar[1] + launcher.smartBar.getHeight() / 2, at[1] + frame.getHeight() / 2);
		int x = frame.getWidth() / 2;
		int row = launcher.smartBar.cellLayout.getHeight();
		// Dragging from y 2, at the frame's top edge, upward by one row height (2 - row) must give
		// the bar a second row.
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 2, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 2 - row, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 2 - row, 0));
		assertEquals(2, launcher.smartBar.cellLayout.countY);
	}
}
