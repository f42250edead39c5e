/*
 * Keeps the launcher's in-memory home screen in step with the favorites table and with the
 * installed packages. startLoader posts one job to a single static worker thread. That job reads
 * the favorites rows, sorts them into page items and folders, binds them to the Launcher through a
 * main-thread queue, and then lists every launchable activity. Package broadcasts go through the
 * same worker, so loads and package updates run one after another; their home-screen edits are
 * posted back to the main thread. The static helpers write single items back through the provider,
 * where an id of -1 means the item was never saved.
 */
package com.albelio.launcher.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.launcher.smartbar.RecommendAppsManager;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import unnamed.AppInfoDao;
import unnamed.AllAppsList;
import unnamed.AppLoader;
import unnamed.AppSortDao;
import unnamed.BackgroundExecutor;
import unnamed.FavoritesContract;
import unnamed.FolderInfo;
import unnamed.FolderItem;
import unnamed.ItemInfo;
import unnamed.LauncherAppInfo;
import unnamed.LauncherAppWidgetInfo;
import unnamed.MainThreadQueue;
import unnamed.SearchIndex;

/**
 * Loads the saved home screen from LauncherProvider on its worker thread and binds it to the
 * Launcher on the main thread; writes the changes the views make back to the favorites table.
 * Follows the packages added, changed and removed (LauncherApplication registers it).
 */
public class LauncherModel extends BroadcastReceiver {
	private static final String TAG = "LauncherModel";
	/**
	 * Static grid size, one value for the whole process: 4 by 4 until updateWorkspaceLayoutCells
	 * changes it.
	 */
	private static int cellCountX = 4;
	private static int cellCountY = 4;
	/** "package#class" of every app whose shortcut is on a workspace page or in the hotseat. */
	public static final HashSet<String> workspaceAppKeys = new HashSet<String>();
	/** "package#class" of every app in a folder: what the category placement has placed. */
	public static final HashSet<String> folderAppKeys = new HashSet<String>();
	/**
	 * Started in the static initializer. Every load and package job is posted to this one thread,
	 * so those jobs run in the order they were posted.
	 */
	private static final HandlerThread workerThread = new HandlerThread("launcher-loader");
	private static final Handler worker;

	static {
		workerThread.start();
		worker = new Handler(workerThread.getLooper());
	}

	private final LauncherApplication app;
	private final MainThreadQueue mainQueue;
	/**
	 * Weak, so the model does not keep a destroyed Launcher alive. bindWorkspace and
	 * updateHomeScreen do nothing once the reference has been cleared.
	 */
	private WeakReference<Launcher> callbacks;
	/**
	 * Written on the worker and read elsewhere through isLoadingWorkspace. It is true from
	 * startLoader until the posted job ends.
	 */
	private volatile boolean loadingWorkspace;
	/** The installed apps, once allAppsLoaded. */
	public AllAppsList allAppsList;
	/**
	 * Set only after the list is filled, so a reader that sees true through this volatile also
	 * sees the list that loadAllApps filled.
	 */
	public volatile boolean allAppsLoaded;

	LauncherModel(LauncherApplication app) {
		this.app = app;
		mainQueue = new MainThreadQueue();
	}

	public static int getCellCountX() {
		return cellCountX;
	}

	public static int getCellCountY() {
		return cellCountY;
	}

	static void updateWorkspaceLayoutCells(int x, int y) {
		cellCountX = x;
		cellCountY = y;
	}

	public boolean isLoadingWorkspace() {
		return loadingWorkspace;
	}

	/** Loads the home screen on the worker thread and binds it to the launcher. */
	void startLoader(Launcher launcher) {
		// Replaced on every call, so only the latest Launcher is bound.
		callbacks = new WeakReference<Launcher>(launcher);
		loadingWorkspace = true;
		worker.post(new Runnable() {
			@Override
			public void run() {
				// The workspace is bound before the app list is built. The finally clears the flag
				// even if either step throws, so isLoadingWorkspace cannot stay true.
				try {
					loadAndBindWorkspace();
					loadAllApps();
				} finally {
					loadingWorkspace = false;
				}
			}
		});
	}

	private void loadAndBindWorkspace() {
		// Asking the provider to load favorites first lets it fill a newly created database with
		// the default workspace before the query below reads the table. With a null client, the
		// query still runs on whatever the table holds.
		ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(FavoritesContract.Favorites.NO_NOTIFY_CONTENT_URI);
		if (client != null) {
			((LauncherProvider) client.getLocalContentProvider()).loadFavorites(0);
			client.close();
		}
		// Folders go both into workspaceItems, since they sit on a page, and into folders by id.
		// Other items with a negative container go on the page list. The rest are held until every
		// row is read, so a folder row that comes after its items still collects them.
		final ArrayList<ItemInfo> workspaceItems = new ArrayList<ItemInfo>();
		HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
		ArrayList<FolderItem> folderItems = new ArrayList<FolderItem>();
		Cursor c = app.getContentResolver().query(FavoritesContract.Favorites.NO_NOTIFY_CONTENT_URI, null, null, null, "_id");
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				// readItem returns null for rows it skips, which is why both later branches test
				// for null.
				ItemInfo item = readItem(c);
				if (item instanceof FolderInfo) {
					folders.put(item.id, (FolderInfo) item);
					workspaceItems.add(item);
				} else if (item != null && item.container < 0) {
					workspaceItems.add(item);
				} else if (item != null) {
					folderItems.add((FolderItem) item);
				}
			}
		} finally {
			c.close();
		}
		// Items whose folder is gone are left out.
		for (FolderItem item : folderItems) {
			FolderInfo folder = folders.get(item.container);
			if (folder != null) {
				folder.items.add(item);
			}
		}
		// Both sets are cleared and refilled under the lock on workspaceAppKeys. addAppKeys puts
		// page apps into workspaceAppKeys and, through each folder, folder apps into
		// folderAppKeys.
		synchronized (workspaceAppKeys) {
			workspaceAppKeys.clear();
			folderAppKeys.clear();
			for (ItemInfo item : workspaceItems) {
				addAppKeys(item, workspaceAppKeys);
			}
		}
		bindWorkspace(workspaceItems, folders);
	}

	/** Every launchable activity into allAppsList. */
	private void loadAllApps() {
		PackageManager pm = app.getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		allAppsList = AllAppsList.getInstance(app.iconCache, app);
		// ACTION_MAIN with CATEGORY_LAUNCHER matches every activity declared as a launcher entry
		// point. Each one becomes a LauncherAppInfo that uses the shared icon cache.
		for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
			allAppsList.addLaunchableApp(new LauncherAppInfo(pm, info, app.iconCache, null));
		}
		allAppsLoaded = true;
	}

	/**
	 * On the worker thread: a new package goes into allAppsList, the apps table as newly installed
	 * and the search index, and action_category has AppCategoryLoader send it to the server for its
	 * category folder; a changed one is synced; a removed one leaves the apps table and the sorting
	 * table, as do the apps a change takes away. The apps gone leave the smart bar and the home
	 * screen; the changed ones' shortcuts take their new titles.
	 */
	@Override
	public void onReceive(Context context, final Intent intent) {
		// The package name is the scheme-specific part of the package: URI. The intent is read
		// here and the work is posted to the worker, so onReceive returns after posting.
		final String pkg = intent.getData().getSchemeSpecificPart();
		// An update arrives as a REMOVED and an ADDED broadcast with this extra set. The REMOVED
		// one does nothing, and the ADDED one falls through to the sync branch, so an updated app
		// keeps its table rows.
		final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		worker.post(new Runnable() {
			@Override
			public void run() {
				allAppsList = AllAppsList.getInstance(app.iconCache, app);
				if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
					if (!replacing) {
						allAppsList.removePackage(pkg);
						AppInfoDao.getInstance(app).deleteByPkgName(pkg);
						AppSortDao.getInstance(app).deleteByPkg(pkg);
					}
				} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && !replacing) {
					// addActivitiesForPackage returns the class names of the package's new
					// activities. Each is saved with no category and with newInstalled set to 1.
					for (Object cls : allAppsList.addActivitiesForPackage(app, pkg)) {
						AppInfo info = new AppInfo();
						info.setPkgName(pkg);
						info.setClsName((String) cls);
						info.setIntent(AppLoader.buildIntent(pkg, (String) cls));
						info.setAppLabel(app.iconCache.getLabel(info.getIntent()));
						info.setCategory(null);
						info.setNewInstalled(1);
						AppInfoDao.getInstance(app).insertApp(info);
						SearchIndex.SearchIndexHelper.getInstance(app).insertApp(info);
					}
					// Sent once per package, after all of its activities are saved.
					app.sendBroadcast(new Intent("action_category"));
				} else {
					allAppsList.syncPackage(app, pkg);
					// removedApps holds the activities that syncPackage found gone. Only their
					// sorting rows are deleted, by class, because the package itself remains.
					for (LauncherAppInfo gone : allAppsList.removedApps) {
						AppSortDao.getInstance(app).deleteByPkgAndClass(pkg, gone.componentName.getClassName());
					}
				}
				// The smart-bar reload runs in the background, and its change notice is posted
				// once the reload has run.
				if (!allAppsList.removedApps.isEmpty()) {
					BackgroundExecutor.runThenPost(new RecommendAppsManager.ReloadAppsJob(RecommendAppsManager.getInstance()),
							new RecommendAppsManager.NotifyChangedJob(RecommendAppsManager.getInstance(), false));
				}
				// updateHomeScreen turns these copies into sets before returning. The shared lists
				// are then cleared, so the next broadcast starts from empty ones.
				updateHomeScreen(new ArrayList<LauncherAppInfo>(allAppsList.removedApps), new ArrayList<LauncherAppInfo>(allAppsList.addedApps));
				allAppsList.removedApps.clear();
				allAppsList.addedApps.clear();
			}
		});
	}

	/**
	 * Takes the shortcuts of the apps off the home screen, out of the folders and the favorites
	 * table; the shortcuts of the changed apps take their new titles there.
	 */
	private void updateHomeScreen(ArrayList<LauncherAppInfo> apps, ArrayList<LauncherAppInfo> changed) {
		// Runs on the worker. Only the view work below is posted to the main thread.
		final Launcher launcher = callbacks != null ? callbacks.get() : null;
		final HashSet<ComponentName> gone = new HashSet<ComponentName>();
		final HashMap<ComponentName, CharSequence> titles = new HashMap<ComponentName, CharSequence>();
		for (LauncherAppInfo info : apps) {
			gone.add(info.componentName);
		}
		for (LauncherAppInfo info : changed) {
			titles.put(info.componentName, info.title);
		}
		// && binds tighter than ||, so this returns when no Launcher is bound or when nothing was
		// removed or renamed.
		if (launcher == null || gone.isEmpty() && titles.isEmpty()) {
			return;
		}
		mainQueue.post(new Runnable() {
			@Override
			public void run() {
				ArrayList<View> views = new ArrayList<View>();
				// Copies of the folder map and of each item list are iterated, because removeItem
				// changes folder.items during the loop.
				for (FolderInfo folder : new ArrayList<FolderInfo>(Launcher.folders.values())) {
					for (FolderItem item : new ArrayList<FolderItem>(folder.items)) {
						if (item.intent != null && gone.contains(item.intent.getComponent())) {
							folder.removeItem(item);
							deleteItemFromDatabase(launcher, item);
						}
					}
					// A folder whose icon is not bound yet (the home screen loading) shows no views.
					Folder view = Launcher.workspace.getFolderForInfo(folder);
					if (view != null) {
						views.addAll(view.getItemViews(true, false));
					}
				}
				// Starting at -1 asks getCellLayout for the container -101 layout once, then for
				// pages 0 to childCount-1 of container -100.
				for (int i = -1; i < Launcher.workspace.getChildCount(); i++) {
					CellLayout layout = launcher.getCellLayout(i < 0 ? -101 : -100, i);
					// Walked from the end, so removing a child does not shift the children still
					// to visit.
					for (int j = layout.shortcutsAndWidgets.getChildCount() - 1; j >= 0; j--) {
						View v = layout.shortcutsAndWidgets.getChildAt(j);
						if (v.getTag() instanceof FolderItem && ((FolderItem) v.getTag()).intent != null
								&& gone.contains(((FolderItem) v.getTag()).intent.getComponent())) {
							layout.removeView(v);
							deleteItemFromDatabase(launcher, (FolderItem) v.getTag());
						}
						views.add(v);
					}
				}
				// Renaming runs after all removals, over the folder and page views together. A
				// matching view gets the new title in its FolderItem, in its TextView and in the
				// table.
				for (View v : views) {
					if (v.getTag() instanceof FolderItem && ((FolderItem) v.getTag()).intent != null
							&& titles.containsKey(((FolderItem) v.getTag()).intent.getComponent())) {
						((FolderItem) v.getTag()).title = titles.get(((FolderItem) v.getTag()).intent.getComponent());
						((TextView) v).setText(((FolderItem) v.getTag()).title);
						updateItemInDatabase(launcher, (FolderItem) v.getTag());
					}
				}
			}
		}, 0);
	}

	/**
	 * Recursion into a folder always writes to folderAppKeys, whatever set was passed, so apps in
	 * a folder never enter keys. A shortcut adds its package, "#" and its class name. A shortcut
	 * without an intent or component adds nothing.
	 */
	static void addAppKeys(ItemInfo item, HashSet<String> keys) {
		if (item instanceof FolderInfo) {
			for (FolderItem child : ((FolderInfo) item).items) {
				addAppKeys(child, folderAppKeys);
			}
		} else if (item instanceof FolderItem && ((FolderItem) item).intent != null
				&& ((FolderItem) item).intent.getComponent() != null) {
			keys.add(ItemInfo.getPackageName(((FolderItem) item).intent) + "#"
					+ ((FolderItem) item).intent.getComponent().getClassName());
		}
	}

	/**
	 * A row of the favorites table as an app shortcut, a folder or a widget its provider still
	 * has; null for other types.
	 */
	private static ItemInfo readItem(Cursor c) {
		// Type 2 is read as a folder, 0 and 1 as shortcuts, and 4 as a widget.
		int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
		ItemInfo item;
		String title = c.getString(c.getColumnIndexOrThrow("title"));
		if (itemType == 2) {
			FolderInfo folder = new FolderInfo(title);
			folder.folderState = c.getInt(c.getColumnIndexOrThrow("folderState"));
			item = folder;
		} else if (itemType == 0 || itemType == 1) {
			FolderItem shortcut = new FolderItem();
			shortcut.itemType = itemType;
			shortcut.title = title;
			try {
				shortcut.intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow("intent")), 0);
			} catch (URISyntaxException | NullPointerException e) {
				Log.w(TAG, "Item without a valid intent: " + title);
				return null;
			}
			item = shortcut;
		} else if (itemType == 4) {
			int appWidgetId = c.getInt(c.getColumnIndexOrThrow("appWidgetId"));
			AppWidgetProviderInfo info = AppWidgetManager.getInstance(LauncherApplication.getContext()).getAppWidgetInfo(appWidgetId);
			if (info == null) {
				return null;
			}
			LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(info);
			widget.appWidgetId = appWidgetId;
			item = widget;
		} else {
			return null;
		}
		// The place columns are read after the type-specific part, so every kind of item gets id,
		// container, screen and cell from its row.
		item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
		item.container = c.getLong(c.getColumnIndexOrThrow("container"));
		item.screen = c.getInt(c.getColumnIndexOrThrow("screen"));
		item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
		item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
		item.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
		item.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
		return item;
	}

	/**
	 * Binds on the main thread: the pages, then the shortcuts of the current page, the others when
	 * the main thread is idle; then each folder through a FolderBinder, from this thread.
	 */
	private void bindWorkspace(final ArrayList<ItemInfo> items, HashMap<Long, FolderInfo> folders) {
		final Launcher launcher = callbacks.get();
		if (launcher == null) {
			return;
		}
		// The page count is the highest screen among container -100 items, plus one. Items on
		// screens 0 and 2 give 3 pages, and no such items still give 1.
		int maxScreen = 0;
		for (ItemInfo item : items) {
			if (item.container == -100) {
				maxScreen = Math.max(maxScreen, item.screen);
			}
		}
		final int screenCount = maxScreen + 1;
		final ArrayList<ItemInfo> current = new ArrayList<ItemInfo>();
		final ArrayList<ItemInfo> others = new ArrayList<ItemInfo>();
		// Folders are skipped here, since the FolderBinder loop below binds them. Container -101
		// items and items on the current page go into the first batch.
		for (ItemInfo item : items) {
			if (!(item instanceof FolderInfo)) {
				(item.container == -101 || item.screen == Launcher.workspace.getCurrentPage() ? current : others).add(item);
			}
		}
		mainQueue.post(new Runnable() {
			@Override
			public void run() {
				// startBinding is in the same runnable as the first bindItems, so the page count
				// is set before any item is bound.
				launcher.startBinding(screenCount);
				launcher.bindItems(current);
			}
		}, 0);
		mainQueue.post(mainQueue.new DelegatingRunnable(new LauncherModelRunnable() {
			@Override
			public void run() {
				launcher.bindItems(others);
			}
		}), 0);
		// The static map is replaced whole, so no folder from an earlier load remains for
		// updateHomeScreen to walk.
		Launcher.folders.clear();
		Launcher.folders.putAll(folders);
		for (FolderInfo folder : folders.values()) {
			launcher.new FolderBinder(folder, new ArrayList<FolderItem>()).bind();
		}
	}

	/**
	 * The folder of the id that the folders map holds, or else loads it with its items from the
	 * database into the map; null when there is no such folder.
	 */
	static FolderInfo loadFolder(Launcher launcher, HashMap<Long, FolderInfo> folders, long id) {
		// A cached folder is returned as it is, without re-reading its items.
		if (folders.containsKey(id)) {
			return folders.get(id);
		}
		ContentResolver cr = launcher.getContentResolver();
		// One query returns both the folder's own row (_id) and its items (container equal to the
		// same id).
		Cursor c = cr.query(FavoritesContract.Favorites.NO_NOTIFY_CONTENT_URI, null, "_id=? OR container=?",
				new String[] {String.valueOf(id), String.valueOf(id)}, "_id");
		if (c == null) {
			return null;
		}
		FolderInfo folder = null;
		ArrayList<FolderItem> items = new ArrayList<FolderItem>();
		try {
			while (c.moveToNext()) {
				ItemInfo item = readItem(c);
				if (item instanceof FolderInfo && item.id == id) {
					folder = (FolderInfo) item;
				} else if (item instanceof FolderItem) {
					items.add((FolderItem) item);
				}
			}
		} finally {
			c.close();
		}
		// Items found without a folder row are dropped and nothing is cached, so a later call
		// queries again.
		if (folder != null) {
			folder.items.addAll(items);
			folders.put(id, folder);
		}
		return folder;
	}

	/** Saves the item where it is now: a new row for an item without an id. */
	static void updateItem(Launcher launcher, ItemInfo item) {
		// An id of -1 marks an item that was never saved. It gets a new row and takes that row's
		// id.
		if (item.id == -1) {
			addItemToDatabase(launcher, item);
		} else {
			updateItemInDatabase(launcher, item);
		}
	}

	private static void addItemToDatabase(Context context, ItemInfo item) {
		// The insert goes through NOTIFY_CONTENT_URI, so observers are told. The second path
		// segment of the returned URI is the new row id. A failed insert returns null and leaves
		// the id at -1.
		Uri uri = context.getContentResolver().insert(FavoritesContract.Favorites.NOTIFY_CONTENT_URI, item.toContentValues());
		if (uri != null) {
			item.id = Long.parseLong(uri.getPathSegments().get(1));
		}
	}

	public static void updateItemInDatabase(Context context, ItemInfo item) {
		context.getContentResolver().update(FavoritesContract.Favorites.getContentUri(item.id), item.toContentValues(), null, null);
	}

	/** Moves the item to the cell, or adds it there when it was never saved. */
	public static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container, int screen, int cellX, int cellY) {
		item.container = container;
		item.screen = screen;
		item.cellX = cellX;
		item.cellY = cellY;
		if (item.id == -1) {
			addItemToDatabase(context, item);
		} else {
			// An existing row gets only its four place columns updated, leaving its other columns
			// as they are in the table.
			ContentValues values = new ContentValues();
			values.put("container", container);
			values.put("screen", screen);
			values.put("cellX", cellX);
			values.put("cellY", cellY);
			context.getContentResolver().update(FavoritesContract.Favorites.getContentUri(item.id), values, null, null);
		}
	}

	/** Deletes the item; a folder goes with the items in it. */
	public static void deleteItemFromDatabase(Context context, ItemInfo item) {
		ContentResolver cr = context.getContentResolver();
		// The row is deleted by its id. For a folder, a second delete removes the rows whose
		// container is that id, through the no-notify URI.
		cr.delete(FavoritesContract.Favorites.getContentUri(item.id), null, null);
		if (item instanceof FolderInfo) {
			cr.delete(FavoritesContract.Favorites.NO_NOTIFY_CONTENT_URI, "container=?", new String[] {String.valueOf(item.id)});
		}
	}
}
