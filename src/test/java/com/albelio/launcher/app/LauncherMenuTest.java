/*
 * Tests the launcher's menu, opened with the menu key: its entries, added widgets, the folder
 * dialog's add, delete and sort rows, and the sorting of a folder's apps by usage. Apps and the
 * launcher come from FolderEditTest's setup and startHome. Several tests write AppSortModel rows
 * through AppSortDao before the launcher starts or before a sort, and then read the resulting
 * order from the folder icons on the first page or from the cells of an open folder. The recent
 * timestamps are cleared before each test, so earlier tests' launches do not count.
 */
package com.albelio.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.model.AppSortModel;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppSortDao;
import unnamed.FolderItem;
import unnamed.RecentTimestamps;

@RunWith(RobolectricTestRunner.class)
public class LauncherMenuTest {
	@Before
	public void installApps() {
		new FolderEditTest().installApps();
		// Each test's launches are counted, however soon after an earlier test's.
		RecentTimestamps.getInstance().timestamps.clear();
	}

	private static void pressMenu(Launcher launcher) {
		// A full press, down then up, toggles the menu, so pressing twice closes it.
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		ShadowLooper.idleMainLooper();
	}

	/** Opens the launcher's menu and taps its entry; returns the entry's label. */
	private static String tapMenu(Launcher launcher, int position) {
		pressMenu(launcher);
		// The popup's first child is the grid of entries.
		GridView grid = (GridView) ((ViewGroup) launcher.menuPopup.getContentView()).getChildAt(0);
		String label = ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
		// performItemClick with a null view still reaches the grid's item listener.
		grid.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
		return label;
	}

	/** Taps the row of the folder dialog that the launcher's menu opens under "Folders". */
	private static void tapSortRow(Launcher launcher, int row) {
		// Entry 1 of the menu is "Folders", which opens the dialog tagged "SortFolder".
		assertEquals("Folders", tapMenu(launcher, 1));
		ListView list = (ListView) ((android.app.DialogFragment) launcher.getFragmentManager().findFragmentByTag("SortFolder"))
				.getDialog().findViewById(R.id.lv_menu);
		// Row 0 opens the folder list, row 1 sorts by name and row 2 sorts by usage.
		list.getAdapter().getView(row, null, list).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Titles of the folder icons in cells 1 to 3 of the first row, space-separated; trim drops the
	 * trailing space.
	 */
	private static String folderTitles(Launcher launcher) {
		StringBuilder titles = new StringBuilder();
		for (int x = 1; x < 4; x++) {
			titles.append(((FolderIcon) launcher.getCellLayout(-100, 0).getChildAt(x, 0)).getText()).append(' ');
		}
		return titles.toString().trim();
	}

	/**
	 * One usage row. The package is the class name up to its last dot: "com.android.camera.Camera"
	 * gives "com.android.camera". Label and category are set to "".
	 */
	private static AppSortModel sortRow(String folder, String cls, int count, double factor) {
		AppSortModel m = new AppSortModel();
		m.appLabel = m.category = "";
		m.folder = folder;
		m.pkgName = cls.substring(0, cls.lastIndexOf('.'));
		m.clsName = cls;
		m.totalCount = count;
		m.sortFactor = factor;
		return m;
	}

	@Test
	public void theMenuKeyOpensTheMenuWhoseEntriesDoTheirJobs() throws Exception {
		Launcher launcher = FolderEditTest.startHome();
		pressMenu(launcher);
		assertTrue(launcher.menuOpen && launcher.menuPopup.isShowing());
		pressMenu(launcher);
		assertFalse(launcher.menuOpen || launcher.menuPopup.isShowing());
		// The entries are, in order: Widgets, Folders, Home screens, Preferences, System settings.
		assertEquals("Preferences", tapMenu(launcher, 3));
		assertEquals("com.albelio.launcher.app.PreferencesActivity", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// Tapping an entry also closes the menu.
		assertFalse(launcher.menuOpen);
		assertEquals("System settings", tapMenu(launcher, 4));
		assertEquals("android.settings.SETTINGS", shadowOf(launcher).getNextStartedActivity().getAction());
		assertEquals("Widgets", tapMenu(launcher, 0));
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, shadowOf(launcher).getNextStartedActivityForResult().intent.getAction());
		assertEquals("Home screens", tapMenu(launcher, 2));
		// The page chooser hides the workspace until a page is picked.
		assertEquals(View.INVISIBLE, Launcher.workspace.getVisibility());
		((ViewGroup) launcher.pagesView).getChildAt(1).performClick();
		assertEquals(1, Launcher.workspace.getCurrentPage());
		assertEquals(View.VISIBLE, Launcher.workspace.getVisibility());
	}

	@Test
	public void aPickedWidgetIsOnItsPageAgainAfterARestart() throws Exception {
		Launcher launcher = FolderEditTest.startHome();
		tapMenu(launcher, 0);
		Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
		// The id that the launcher allocated and passed to the widget picker.
		int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.minWidth = 100;
		info.minHeight = 40;
		// Binds a provider under that id, as the system picker would before returning.
		shadowOf(AppWidgetManager.getInstance(launcher)).addBoundWidget(id, info);
		// Delivers the pick result, so the launcher places and stores the widget.
		shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, pick);
		launcher.finish();
		// After a restart, the widget is read back from storage at cell (0,1) of the first page.
		AppWidgetHostView widget = (AppWidgetHostView) FolderEditTest.startHome().getCellLayout(-100, 0).getChildAt(0, 1);
		assertEquals(id, widget.getAppWidgetId());
	}

	@Test
	public void foldersAreAddedDeletedAndSortedByNameAndUsage() throws Exception {
		Launcher launcher = FolderEditTest.startHome();
		tapSortRow(launcher, 0);
		Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
		FolderListActivity list = Robolectric.buildActivity(FolderListActivity.class, request).setup().get();
		// "Tools" already exists and "" is empty, so neither is added.
		for (String name : new String[] {"Zed", "Alpha", "Beta", "Tools", ""}) {
			((EditText) list.findViewById(R.id.et_folder_name)).setText(name);
			list.findViewById(R.id.btn_folder_add).performClick();
		}
		ListView rows = (ListView) list.findViewById(R.id.lv_folders);
		// Alpha, Beta, Tools and Zed.
		assertEquals(4, rows.getAdapter().getCount());
		// Sorted by title: Alpha, Beta, Tools, Zed.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.btn_folder_delete).performClick();
		// Beta, row 1 of the sorted list, is gone.
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// Passing the result back makes the launcher reload its workspace, so the wait below is
		// the same as in startHome.
		shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, null);
		do {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		} while (launcher.model.isLoadingWorkspace());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("Zed Tools Alpha", folderTitles(launcher));
		// Row 1 sorts the folders by name.
		tapSortRow(launcher, 1);
		assertEquals("Alpha Tools Zed", folderTitles(launcher));
		ArrayList<AppSortModel> rowsUsed = new ArrayList<AppSortModel>();
		// Zed has 4 launches, Tools 2 and Alpha none.
		rowsUsed.add(sortRow("Zed", "com.android.camera.Camera", 4, 1.0));
		rowsUsed.add(sortRow("Tools", "com.android.calculator2.Calculator", 2, 1.0));
		AppSortDao.getInstance(RuntimeEnvironment.getApplication()).insertModels(rowsUsed);
		// Row 2 sorts by usage, so the order follows those counts.
		tapSortRow(launcher, 2);
		assertEquals("Zed Tools Alpha", folderTitles(launcher));
		launcher.finish();
		// The order is stored, so a restarted launcher shows it too.
		assertEquals("Zed Tools Alpha", folderTitles(FolderEditTest.startHome()));
	}

	@Test
	public void launchingFromAFolderSortsItByTheStoredFactors() throws Exception {
		ArrayList<AppSortModel> rows = new ArrayList<AppSortModel>();
		// DeskClock's factor of 2.0 beats Calculator's 1.0, so a re-sort puts DeskClock first.
		rows.add(sortRow("Tools", "com.android.deskclock.DeskClock", 3, 2.0));
		rows.add(sortRow("Tools", "com.android.calculator2.Calculator", 1, 1.0));
		AppSortDao.getInstance(RuntimeEnvironment.getApplication()).insertModels(rows);
		Launcher launcher = FolderEditTest.startHome();
		launcher.getCellLayout(-100, 0).getChildAt(2, 0).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Folder folder = launcher.getOpenFolder();
		// Launching whichever app is first triggers the re-sort.
		folder.content.getChildAt(0, 0).performClick();
		// Waits for up to 100 rounds for the re-sort to reach the folder's cells.
		for (int i = 0; i < 100 && !"DeskClock".equals(((FolderItem) folder.content.getChildAt(0, 0).getTag()).title); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals("DeskClock", ((FolderItem) folder.content.getChildAt(0, 0).getTag()).title);
		assertEquals("Calculator", ((FolderItem) folder.content.getChildAt(1, 0).getTag()).title);
	}

	@Test
	public void aLaunchFromAFolderThatMovesTheAppFirstShowsItFirstWhenTheFolderIsOpenedAgain() throws Exception {
		// Calculator's launch a minute after its last: 1.0 + 2 / 0.5 + 1 = 6.0, ahead of DeskClock's 2.0.
		ArrayList<AppSortModel> rows = new ArrayList<AppSortModel>();
		rows.add(sortRow("Tools", "com.android.deskclock.DeskClock", 3, 2.0));
		rows.add(sortRow("Tools", "com.android.calculator2.Calculator", 1, 1.0));
		// Calculator's last launch is a minute ago.
		rows.get(1).timeStamp = System.currentTimeMillis() - 60000;
		AppSortDao.getInstance(RuntimeEnvironment.getApplication()).insertModels(rows);
		Launcher launcher = FolderEditTest.startHome();
		FolderIcon tools = (FolderIcon) launcher.getCellLayout(-100, 0).getChildAt(2, 0);
		tools.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Clicks the Calculator view among the folder's item views, wherever it currently sits.
		for (View v : tools.folder.getItemViews(true, false)) {
			if ("Calculator".equals(((FolderItem) v.getTag()).title)) {
				v.performClick();
			}
		}
		// Waits until the launch has moved Calculator into the first cell.
		for (int i = 0; i < 100 && !"Calculator".equals(((FolderItem) tools.folder.content.getChildAt(0, 0).getTag()).title); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// The folder is closed and opened again to check that the new order was kept.
		launcher.onBackPressed();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		tools.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("Calculator", ((FolderItem) tools.folder.content.getChildAt(0, 0).getTag()).title);
	}
}
