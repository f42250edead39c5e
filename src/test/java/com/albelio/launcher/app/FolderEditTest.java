/*
 * Robolectric tests of editing the default workspace's Tools folder: reordering by drag, dragging
 * an app out, renaming, and the folder menu. installApps registers five platform apps with
 * launcher activities and removes the network. startHome builds the launcher in touch mode and
 * waits for its load, and openTools clicks the folder icon at page cell (2, 0). drag feeds the
 * drag layer a long press followed by moves and a lift, and count checks stored favorites rows
 * against a selection.
 */
package com.albelio.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppSortDao;
import unnamed.CategoryNames;
import unnamed.FavoritesContract;
import unnamed.FolderItem;

@RunWith(RobolectricTestRunner.class)
public class FolderEditTest {
	/** The apps of the default workspace; its folder "Tools" holds Calculator and DeskClock. */
	@Before
	public void installApps() {
		Application app = RuntimeEnvironment.getApplication();
		// No network: an open folder fetches no recommendations.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (String cls : new String[] {"com.android.settings.Settings", "com.android.calculator2.Calculator",
				"com.android.deskclock.DeskClock", "com.android.camera.Camera", "com.android.dialer.DialtactsActivity"}) {
			// The package is the class name up to its last dot and the label is the last segment,
			// e.g. Calculator.
			ComponentName cn = new ComponentName(cls.substring(0, cls.lastIndexOf('.')), cls);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = cls.substring(cls.lastIndexOf('.') + 1);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
		}
	}

	static Launcher startHome() throws InterruptedException {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
		// The do-while idles at least once, even if loading has already finished; half a second
		// more follows.
		do {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		} while (launcher.model.isLoadingWorkspace());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		return launcher;
	}

	private static Folder openTools(Launcher launcher) {
		launcher.getCellLayout(-100, 0).getChildAt(2, 0).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return launcher.getOpenFolder();
	}

	/** Where the view is on the drag layer. */
	static Rect rect(Launcher launcher, View view) {
		Rect r = new Rect();
		launcher.dragLayer.getDescendantRectRelativeToSelf(view, r);
		return r;
	}

	/** A long press on the view, then the finger moves to each point in turn and is lifted. */
	static void drag(Launcher launcher, View view, int... xy) {
		Rect r = rect(launcher, view);
		long t = SystemClock.uptimeMillis();
		launcher.dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		// A second of main-looper time passes before any move, so the press lasts long enough to
		// start a drag.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		for (int i = 0; i < xy.length; i += 2) {
			// Every pair but the last is a move, so six values give move, move, up; all events
			// share down time t.
			int action = i + 2 < xy.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			launcher.dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0));
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		}
	}

	private static String title(Folder folder, int x, int y) {
		return String.valueOf(((FolderItem) folder.content.getChildAt(x, y).getTag()).title);
	}

	@Test
	public void draggingAnAppInAFolderReordersItForGood() throws Exception {
		Launcher launcher = startHome();
		Folder folder = openTools(launcher);
		assertEquals("Calculator", title(folder, 0, 0));
		Rect clock = rect(launcher, folder.content.getChildAt(1, 0));
		// Moving onto DeskClock's centre and lifting there swaps the two apps.
		drag(launcher, folder.content.getChildAt(0, 0), clock.centerX(), clock.centerY(), clock.centerX(), clock.centerY());
		assertEquals("DeskClock", title(folder, 0, 0));
		assertEquals("Calculator", title(folder, 1, 0));
		launcher.finish();
		// A fresh launcher reads the order back from storage.
		folder = openTools(startHome());
		assertEquals("DeskClock", title(folder, 0, 0));
		assertEquals("Calculator", title(folder, 1, 0));
	}

	private static int count(String selection) {
		// Counts the favorites rows that match the selection; try-with-resources closes the
		// cursor.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(FavoritesContract.Favorites.NO_NOTIFY_CONTENT_URI, null, selection, null, null)) {
			return c.getCount();
		}
	}

	/** Tools gets Settings and Camera to fill its first row, and Dialer at the start of the second. */
	@Test
	public void anAppDroppedBackAtARowsStartTakesThePreviousRowsLastAppAsItsNeighbour() throws Exception {
		// Starting and finishing once stores the default workspace, so the Tools row exists to
		// look up.
		startHome().finish();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		long tools;
		try (Cursor c = resolver.query(FavoritesContract.Favorites.NO_NOTIFY_CONTENT_URI, null, "itemType=2 AND title='Tools'", null, null)) {
			c.moveToFirst();
			tools = c.getLong(c.getColumnIndexOrThrow("_id"));
		}
		String[] apps = {"com.android.settings/.Settings", "com.android.camera/.Camera", "com.android.dialer/.DialtactsActivity"};
		for (int i = 0; i < apps.length; i++) {
			ContentValues v = new ContentValues();
			v.put("title", apps[i]);
			v.put("intent", "#Intent;component=" + apps[i] + ";end");
			v.put("container", tools);
			// The rows go after Tools' two apps on a 4-column grid: i=0 gives (2, 0), i=1 gives
			// (3, 0) and i=2 gives (0, 1).
			v.put("cellX", (i + 2) % 4);
			v.put("cellY", (i + 2) / 4);
			v.put("spanX", 1);
			v.put("spanY", 1);
			v.put("itemType", 0);
			resolver.insert(FavoritesContract.Favorites.NO_NOTIFY_CONTENT_URI, v);
		}
		Launcher launcher = startHome();
		Folder folder = openTools(launcher);
		View dialer = folder.content.getChildAt(0, 1);
		Rect r = rect(launcher, dialer);
		// The app is dropped back on its own cell, yet the drop still writes its sort factor.
		drag(launcher, dialer, r.centerX(), r.centerY(), r.centerX(), r.centerY());
		// Camera, before it, has every app's first factor, 1.0, and no app follows: (1.0 + 1.0) / 2.
		assertEquals(1.0, AppSortDao.getInstance(launcher).getLatestByPkgClassFolder("com.android.dialer",
				"com.android.dialer.DialtactsActivity", "Tools").sortFactor, 1e-9);
	}

	@Test
	public void anAppDraggedOutLeavesAFolderOfOneThatBecomesThatApp() throws Exception {
		Launcher launcher = startHome();
		Folder folder = openTools(launcher);
		// Out of the folder (which closes), then onto the free cell (1, 0) of the page.
		Rect free = rect(launcher, launcher.getCellLayout(-100, 0));
		// 3/8 of the width and 1/8 of the height give the centre of cell (1, 0) on a 4x4 page,
		// since (2c+1)/(2n) gives 3/8 for c=1 and 1/8 for c=0.
		int x = free.left + free.width() * 3 / 8;
		int y = free.top + free.height() / 8;
		drag(launcher, folder.content.getChildAt(0, 0), 2, 2, x, y, x, y);
		CellLayout page = launcher.getCellLayout(-100, 0);
		assertEquals("Calculator", ((FolderItem) page.getChildAt(1, 0).getTag()).title);
		assertEquals("DeskClock", ((FolderItem) page.getChildAt(2, 0).getTag()).title);
		// No folder row is left once the one remaining app replaces the folder.
		assertEquals(0, count("itemType=2"));
		assertEquals(1, count("container=-100 AND cellX=1 AND cellY=0 AND intent LIKE '%calculator2%'"));
		assertEquals(1, count("container=-100 AND cellX=2 AND cellY=0 AND intent LIKE '%deskclock%'"));
	}

	@Test
	public void renamingAFolderSavesTheNameAndFreesTheOldOne() throws Exception {
		Launcher launcher = startHome();
		Folder folder = openTools(launcher);
		for (String name : new String[] {"Folder1", "Work"}) {
			folder.nameEdit.performClick();
			folder.nameEdit.requestFocus();
			folder.nameEdit.setText(name);
			folder.nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
		// Renaming releases the earlier name from CategoryNames.usedNames.
		assertFalse(CategoryNames.usedNames.contains("Folder1"));
		assertEquals("Work", ((FolderIcon) launcher.getCellLayout(-100, 0).getChildAt(2, 0)).getText().toString());
		assertEquals(1, count("itemType=2 AND title='Work'"));
		// An empty name is refused.
		folder.nameEdit.setText("");
		folder.nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(1, count("itemType=2 AND title='Work'"));
	}

	@Test
	public void theFolderMenuLocksTheOrderAndShares() throws Exception {
		Launcher launcher = startHome();
		Folder folder = openTools(launcher);
		folder.menuCheckBox.performClick();
		// Idling lets the menu's animation finish before its visibility and alpha are read.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, folder.menuView.getVisibility());
		assertEquals(1f, folder.menuView.getAlpha(), 0.01f);
		folder.lockCheckBox.performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// The lock is saved under the folder's title in the "folder_lock" preferences, and locking
		// closes the menu.
		assertTrue(launcher.getSharedPreferences("folder_lock", 0).getBoolean("Tools", false));
		assertEquals(View.GONE, folder.menuView.getVisibility());
		folder.menuCheckBox.performClick();
		// Share starts ShareItemsListActivity with the folder's packages in order.
		folder.shareButton.performClick();
		Intent share = shadowOf(launcher).getNextStartedActivity();
		assertEquals("com.albelio.launcher.app.ShareItemsListActivity", share.getComponent().getClassName());
		assertEquals(Arrays.asList("com.android.calculator2", "com.android.deskclock"), share.getStringArrayListExtra("share_items"));
	}
}
