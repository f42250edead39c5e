/*
 * Runs the home screen: onCreate builds the views and starts the model's loader, and startBinding,
 * bindItems and FolderBinder then fill the workspace pages, the hotseat and the folder icons. A
 * tap goes through onClick to startActivitySafely, and the recorded launch makes FolderRefreshTask
 * re-sort the affected folders off the UI thread. handleCategoryExist and CategoryAppsTask move
 * installed apps into per-category folders, creating a folder on a free cell when needed.
 * SortFoldersTask reorders the folders across the cells they already hold. The static workspace
 * and folders map are shared by the nested classes, and the pages overview, menu popup and open
 * folders all hang off the same drag layer.
 */
package com.albelio.launcher.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.launcher.ext.model.AppLogModel;
import com.albelio.launcher.ext.model.AppSortModel;
import com.albelio.launcher.search.ui.SearchActivity;
import com.albelio.launcher.smartbar.RecommendAppsManager;
import com.albelio.launcher.smartbar.SmartBar;
import com.albelio.launcher.track.CoreService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import unnamed.AnimatorFactory;
import unnamed.AppCategoryLoader;
import unnamed.AppInfoDao;
import unnamed.AppLoader;
import unnamed.AppSortDao;
import unnamed.AppUsageRecord;
import unnamed.BackgroundExecutor;
import unnamed.CategoryNames;
import unnamed.DragController;
import unnamed.FolderInfo;
import unnamed.FolderItem;
import unnamed.FolderMenuPopup;
import unnamed.IconCache;
import unnamed.ItemInfo;
import unnamed.Job;
import unnamed.LauncherAppInfo;
import unnamed.LauncherAppWidgetInfo;
import unnamed.PrefsWriter;
import unnamed.SmartBarGridView;
import unnamed.ToastHelper;

/**
 * The home screen Activity: the drag layer that holds the workspace pages, the hotseat and the
 * search bar. LauncherModel binds the saved apps and folders to it; tapping an app starts it,
 * tapping a folder opens it over the drag layer.
 */
public class Launcher extends Activity implements View.OnClickListener {
	/**
	 * Static, so the static nested classes such as AddFolderIcon and callers of getWorkspace reach
	 * it; each onCreate sets it to the new layout's view.
	 */
	static Workspace workspace;
	/** The folders on the home screen by id. */
	static final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();

	LauncherModel model;
	DragLayer dragLayer;
	DragController dragController;
	LayoutInflater inflater;
	IconCache iconCache;
	View hotseat;
	View searchBar;
	/** The folder titled "Other", once bound. */
	FolderInfo otherFolder;
	/** The index of the last workspace page. */
	int workspaceScreenCount;
	/**
	 * When either flag is set, AddFolderIcon passes true as the last argument of addInScreen.
	 */
	boolean dockDropEnabled;
	boolean dockDropPending;
	/** Grows each newly bound folder icon in; shared by all of them. */
	ObjectAnimator folderAnimator;
	Runnable delayedRunnable;
	/** The launcher's menu (FolderMenuPopup) is showing. */
	public boolean menuOpen;
	FolderMenuPopup menuPopup;
	/** The home screen pages, while showHomescreenPages shows them. */
	View pagesView;
	/** The smart bar on the first page's bottom row(s), while it is enabled. */
	public SmartBar smartBar;
	/**
	 * What AppResizeFrame adds to a workspace position to place it on the drag layer: the
	 * workspace's top (the window starts below the status bar).
	 */
	static int statusBarHeight;
	AppSortDao appSortDao;
	AppCategoryLoader categoryLoader;
	private AppWidgetHost appWidgetHost;
	/**
	 * onActivityResult tells the widget picker's result from REQUEST_FOLDER_LIST by this value.
	 */
	private static final int REQUEST_PICK_APPWIDGET = 9;
	/** FolderSortDialog starts FolderListActivity with this request code. */
	public static final int REQUEST_FOLDER_LIST = 11;

	public static Workspace getWorkspace() {
		return workspace;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance on the application and takes the shared model and icon cache
		// from it, so both must exist before the Activity is created.
		LauncherApplication app = (LauncherApplication) getApplication();
		app.launcher = this;
		model = app.model;
		iconCache = app.iconCache;
		dragController = new DragController();
		appSortDao = AppSortDao.getInstance(this);
		// The host creates the widget views in bindItems and hands out and frees widget ids; it
		// listens from creation on.
		appWidgetHost = new AppWidgetHost(this, 1024);
		appWidgetHost.startListening();
		inflater = getLayoutInflater();
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.launcher);
		dragLayer = (DragLayer) findViewById(R.id.drag_layer);
		workspace = (Workspace) dragLayer.findViewById(R.id.workspace);
		// The workspace is a drop target from the start; openFolder adds each opened folder to the
		// same controller.
		dragController.addDropTarget(workspace);
		hotseat = findViewById(R.id.hotseat);
		searchBar = findViewById(R.id.search_bar);
		searchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Launcher.this, SearchActivity.class));
			}
		});
		// The hotseat grid is sized before the loader starts, so items bound into it find their
		// cells.
		getCellLayout(-101, 0).setGridSize(getResources().getInteger(R.integer.hotseat_cell_count), 1);
		model.startLoader(this);
		// Its ongoing notification keeps the launcher running and leads to the settings.
		startService(new Intent(this, CoreService.class));
		// onDestroy unregisters this loader's receiver, so it relies on this field being set.
		categoryLoader = new AppCategoryLoader(this);
	}

	/** The category receiver stays on the application: a destroyed Launcher takes it off. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		categoryLoader.context.unregisterReceiver(categoryLoader.categoryReceiver);
	}

	/** The grid of the hotseat (container -101) or of a workspace page; null for no such page. */
	CellLayout getCellLayout(long container, int screen) {
		// The screen is ignored for the hotseat; for any other container it is a workspace child
		// index, so -1 or an index past the last page gives null.
		if (container == -101) {
			return (CellLayout) hotseat.findViewById(R.id.layout);
		}
		return screen >= 0 && screen < workspace.getChildCount() ? (CellLayout) workspace.getChildAt(screen) : null;
	}

	/** Clears the home screen for a new bind and gives the workspace its pages. */
	void startBinding(int screenCount) {
		// An open folder is closed without animation first, since the pages holding its icon are
		// about to be removed.
		closeFolder(false);
		workspace.removeAllViews();
		getCellLayout(-101, 0).removeAllViews();
		for (int i = 0; i < screenCount; i++) {
			// With screenCount 3, pages 0 to 2 are added and workspaceScreenCount becomes 2, the
			// index AddFolderIcon compares against.
			workspace.addEmptyScreen();
		}
		workspaceScreenCount = screenCount - 1;
		// The bar is rebuilt on each bind, because removeAllViews above took the old one off with
		// its page.
		if (LauncherApplication.isSmartBarEnabled()) {
			smartBar = new SmartBar(this, 1);
			final CellLayout page = getCellLayout(0, 0);
			page.tryAddView(smartBar, new CellLayout.LayoutParams(0, page.countY - 1, page.countX, 1));
			// A long press shows the resize frame, whose handles change the bar's rows.
			smartBar.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Measured at each long press, so it follows the workspace's current place on
					// the drag layer.
					statusBarHeight = workspace.getTop();
					AppResizeFrame frame = new AppResizeFrame(Launcher.this, new SmartBarGridView(Launcher.this, smartBar),
							page, dragLayer);
					DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
					lp.customPosition = true;
					dragLayer.addView(frame, lp);
					frame.startResize();
					return true;
				}
			});
		}
		// Re-applies the current page index to the freshly rebuilt pages.
		workspace.setCurrentPage(workspace.getCurrentPage());
	}

	/** Puts the app shortcuts and the widgets (through the AppWidgetHost) on their cells. */
	void bindItems(List<ItemInfo> items) {
		// Items of any other type are skipped; each one is placed at its stored container, page,
		// cell and span.
		for (ItemInfo item : items) {
			if (item instanceof FolderItem) {
				// Inflated against the target grid for its layout params but not attached;
				// addInScreen places it. onClick expects the view's tag to be the FolderItem.
				BubbleTextView view = (BubbleTextView) inflater.inflate(R.layout.application,
						getCellLayout(item.container, item.screen), false);
				view.applyFromShortcutInfo((FolderItem) item, iconCache);
				view.setOnClickListener(this);
				workspace.addInScreen(view, item.container, item.screen, item.cellX, item.cellY, item.spanX, item.spanY, false);
			} else if (item instanceof LauncherAppWidgetInfo) {
				LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) item;
				// The host view's tag is the widget item, as the shortcuts carry theirs.
				widget.hostView = appWidgetHost.createView(this, widget.appWidgetId, widget.info);
				widget.hostView.setTag(widget);
				workspace.addInScreen(widget.hostView, item.container, item.screen, item.cellX, item.cellY, item.spanX, item.spanY, false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// FolderIcon is checked first: a folder icon opens its folder whatever its tag holds.
		if (v instanceof FolderIcon) {
			openFolder((FolderIcon) v);
		} else if (tag instanceof FolderItem) {
			FolderItem item = (FolderItem) tag;
			int[] pos = new int[2];
			// The source bounds are the view's on-screen rectangle: at (100, 200) with size 80 by
			// 90 this gives Rect(100, 200, 180, 290).
			v.getLocationOnScreen(pos);
			item.intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight()));
			// Home-screen launches pass no folder, so the later refresh finds its folders by
			// package.
			startActivitySafely(v, item.intent, item, null, true, AppLogModel.OPEN_IN_HOMESCREEN, String.valueOf(item.title));
		}
	}

	/**
	 * Starts the app of an item tapped on the home screen or in a folder (the folder's title, the
	 * place it was opened from). False when it cannot be started.
	 */
	boolean startActivitySafely(View v, Intent intent, FolderItem item, String folder, boolean useDecay,
			int openPlaceType, String openPlaceName) {
		try {
			// Only ActivityNotFoundException or SecurityException count as a failed start; any
			// other exception propagates.
			AppLoader.startActivity(intent);
			// Recorded for the smart bar's predictions and logged for upload.
			if (intent.getComponent() != null) {
				RecommendAppsManager.getInstance().onAppLaunched(new AppUsageRecord(intent.getComponent().getPackageName(),
						intent.getComponent().getClassName(), folder, null, useDecay, openPlaceType, openPlaceName), new Job() {
					@Override
					public void run() {
						// The stored launch changed the app's sort factors: its folder, or every
						// folder holding it, is sorted again.
						new FolderRefreshTask(folder, ItemInfo.getPackageName(intent)).execute();
					}
				});
			}
			return true;
		} catch (ActivityNotFoundException | SecurityException e) {
			ToastHelper.show(R.string.activity_not_found);
			return false;
		}
	}

	/** Shows the folder of the icon over the drag layer; an open one stays as it is. */
	void openFolder(FolderIcon icon) {
		Folder folder = icon.folder;
		// A folder that already has a parent is open; tapping its icon again does nothing.
		if (folder.getParent() != null) {
			return;
		}
		// Any other open folder closes at once before this one becomes a child and a drop target
		// of the drag layer.
		closeFolder(false);
		dragLayer.addView(folder);
		dragController.addDropTarget(folder);
		folder.animateOpen(new AnimatorListenerAdapter() {
		});
	}

	Folder getOpenFolder() {
		// Scans from the last child down, so the topmost folder wins when more than one is
		// attached.
		for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
			if (dragLayer.getChildAt(i) instanceof Folder) {
				return (Folder) dragLayer.getChildAt(i);
			}
		}
		return null;
	}

	/** Closes the open folder, if any. */
	public void closeFolder(boolean animate) {
		Folder folder = getOpenFolder();
		if (folder == null) {
			return;
		}
		if (animate) {
			folder.animateClose(new AnimatorListenerAdapter() {
			});
		} else {
			folder.close();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first dismisses the pages overview; it closes a folder only when no overview is
		// shown.
		if (!hideHomescreenPages()) {
			closeFolder(true);
		}
	}

	/**
	 * Binds a folder to the home screen: its icon is grown in on its cell, then the pending items
	 * go into it. Called off the main thread, bind waits until the icon has grown; an icon still
	 * growing when the next is added is grown at once, as retargeting the animator would cancel it.
	 */
	final class FolderBinder {
		/**
		 * AddFolderIcon is static and reaches the launcher only through this field.
		 */
		final Launcher launcher = Launcher.this;
		final List<FolderItem> pendingItems;
		final FolderInfo itemCache;

		FolderBinder(FolderInfo folder, List<FolderItem> items) {
			itemCache = folder;
			pendingItems = items;
		}

		void bind() {
			LauncherApplication app = (LauncherApplication) getApplication();
			AddFolderIcon add = new AddFolderIcon(this, app, itemCache);
			// On the main thread the add runs directly; waiting there would block the thread that
			// runs the grow animation whose end does the notifying.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				add.run();
				return;
			}
			// The lock is taken before posting, and run() needs the same lock, so the add cannot
			// start, let alone notify, until wait has released it. The one-second timeout caps the
			// wait if the animation never ends.
			synchronized (app) {
				LauncherApplication.mainHandler.post(add);
				try {
					app.wait(1000L);
				} catch (InterruptedException e) {
					// The interrupt flag is restored so callers further up still see it.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	static final class AddFolderIcon
		implements Runnable
	{
		final LauncherApplication application;
		final FolderInfo folder;
		final Launcher.FolderBinder parent;

		AddFolderIcon(Launcher.FolderBinder binder, LauncherApplication application, FolderInfo folder)
		{
			parent = binder;
			this.application = application;
			this.folder = folder;
		}

		/**
		 * The whole add runs under the application monitor, which the animation listener later
		 * notifies on.
		 */
		@Override
		public final void run()
		{
			synchronized (application)
			{
				// Only an exact title match is remembered as otherFolder.
				if ("Other".equals(folder.title))
				{
					parent.launcher.otherFolder = folder;
				}
				CellLayout layout = parent.launcher.getCellLayout(-100L, folder.screen);
				FolderIcon icon = FolderIcon.create(parent.launcher, layout, folder);
				// A folder placed exactly one past the last page gets an empty page first. The
				// count then grows by one, so a second folder there adds no extra page.
				if (folder.screen == parent.launcher.workspaceScreenCount + 1)
				{
					Launcher.workspace.addEmptyScreen();
					parent.launcher.workspaceScreenCount++;
				}
				Launcher launcher = parent.launcher;
				Launcher.workspace.addInScreen(icon, -100L, folder.screen, folder.cellX, folder.cellY, 1, 1, launcher.dockDropEnabled || launcher.dockDropPending);
				// The icon starts invisible at zero scale. The animator takes it to alpha 1 and scale
				// 1 over 300 ms.
				icon.setAlpha(0.0F);
				icon.setScaleX(0.0F);
				icon.setScaleY(0.0F);
				// The animator is built once and reused for every folder. Listeners are cleared before
				// each start, so an earlier icon's listener never fires for this one.
				if (parent.launcher.folderAnimator == null)
				{
					parent.launcher.folderAnimator = AnimatorFactory.ofPropertyValuesHolder(icon,
							PropertyValuesHolder.ofFloat("alpha", 1.0F), PropertyValuesHolder.ofFloat("scaleX", 1.0F),
							PropertyValuesHolder.ofFloat("scaleY", 1.0F));
					parent.launcher.folderAnimator.setDuration(300L);
					parent.launcher.folderAnimator.setInterpolator(new SmoothPagedView.SmoothScrollInterpolator());
				}
				// end() jumps the earlier icon to full size and fires its IconGrown listener, so a
				// thread waiting on that icon is released before the listeners are cleared.
				if (parent.launcher.folderAnimator.isRunning()) {
					parent.launcher.folderAnimator.end();
				}
				parent.launcher.folderAnimator.setTarget(icon);
				parent.launcher.folderAnimator.removeAllListeners();
				parent.launcher.folderAnimator.addListener(new IconGrown(this, icon));
				parent.launcher.folderAnimator.start();
				// Pending items are cached and persisted only after the icon is on the workspace.
				if (parent.pendingItems.size() > 0)
				{
					// Each item goes into the folder's item list and is written back through
					// updateItem, in the order given.
					for (FolderItem item : parent.pendingItems)
					{
						parent.itemCache.addItem(item);
						LauncherModel.updateItem(parent.launcher, item);
					}
				}
			}
		}
	}

	static final class IconGrown extends AnimatorListenerAdapter
	{
		final FolderIcon icon;
		final AddFolderIcon parent;

		IconGrown(AddFolderIcon runnable, FolderIcon icon)
		{
			super();
			parent = runnable;
			this.icon = icon;
		}

		/**
		 * Holds the application monitor, the same lock run() uses, so notifyAll is legal. It wakes
		 * waiters once the icon's grow animation finishes.
		 */
		@Override
		public final void onAnimationEnd(Animator animator)
		{
			synchronized (parent.application)
			{
				// Redrawn now that it has its final alpha and scale.
				icon.invalidate();
				// notifyAll wakes every thread waiting on the application, including a bind of a
				// different folder.
				parent.application.notifyAll();
			}
		}
	}

	/** Posts delayedRunnable 500 ms after the animation it listens to ends. */
	final class DelayedRunnablePoster extends AnimatorListenerAdapter
	{
		final Launcher launcher = Launcher.this;

		@Override
		public final void onAnimationEnd(Animator animator)
		{
			// Posts delayedRunnable to run 500 ms after the animation ends. Nothing is posted while
			// the static workspace is null.
			if (Launcher.workspace != null)
			{
				Launcher.workspace.postDelayed(launcher.delayedRunnable, 500L);
			}
		}
	}

	/**
	 * Sorts the folders on the home screen: the cells they hold now, in page and reading order,
	 * take them in the sorter's order, or by usage (AppSortDao's folder weights, most used first)
	 * when there is no sorter.
	 */
	public final class SortFoldersTask extends Job {
		final Comparator<FolderInfo> sorter;
		final boolean refresh;

		public SortFoldersTask(Comparator<FolderInfo> sorter, boolean refresh) {
			this.sorter = sorter;
			this.refresh = refresh;
		}

		@Override
		public void run() {
			// Only folders on a workspace page (container -100) with a bound icon take part; the
			// cells they hold now are the slots to fill.
			ArrayList<FolderInfo> cells = new ArrayList<FolderInfo>();
			for (FolderInfo folder : folders.values()) {
				if (folder.container == -100 && workspace.getFolderIcon(folder) != null) {
					cells.add(folder);
				}
			}
			Collections.sort(cells, new Comparator<FolderInfo>() {
				@Override
				public int compare(FolderInfo a, FolderInfo b) {
					// Page, then row, then column: page 0 row 1 column 0 comes before page 0 row 1
					// column 2, and both come before any cell of page 1.
					return a.screen != b.screen ? a.screen - b.screen : a.cellY != b.cellY ? a.cellY - b.cellY : a.cellX - b.cellX;
				}
			});
			// A copy, so cells keeps the slot order while sorted takes the new folder order.
			ArrayList<FolderInfo> sorted = new ArrayList<FolderInfo>(cells);
			Comparator<FolderInfo> order = sorter;
			if (order == null) {
				// Keyed by title; a title missing from the weights counts as 0.
				final HashMap<String, Float> weights = appSortDao.getFolderWeights();
				order = new Comparator<FolderInfo>() {
					@Override
					public int compare(FolderInfo a, FolderInfo b) {
						Float wa = weights.get(String.valueOf(a.title));
						Float wb = weights.get(String.valueOf(b.title));
						// The arguments are swapped for descending order: with A weighing 1 and B
						// 5, B sorts first and takes the earlier slot.
						return Float.compare(wb != null ? wb : 0f, wa != null ? wa : 0f);
					}
				};
			}
			Collections.sort(sorted, order);
			int[][] places = new int[cells.size()][];
			FolderIcon[] icons = new FolderIcon[cells.size()];
			// Every icon leaves its page in this first pass, so no slot is occupied when the
			// second pass places them; each icon is looked up before its removal.
			for (int i = 0; i < cells.size(); i++) {
				FolderInfo cell = cells.get(i);
				places[i] = new int[] {cell.screen, cell.cellX, cell.cellY};
				icons[i] = workspace.getFolderIcon(sorted.get(i));
				getCellLayout(-100, icons[i].info.screen).removeView(icons[i]);
			}
			for (int i = 0; i < icons.length; i++) {
				// The i-th slot in reading order goes to the i-th folder in sorted order; the move
				// is saved to the database before the icon is placed.
				LauncherModel.addOrMoveItemInDatabase(Launcher.this, icons[i].info, -100, places[i][0], places[i][1], places[i][2]);
				workspace.addInScreen(icons[i], -100, places[i][0], places[i][1], places[i][2], 1, 1, false);
			}
		}
	}

	/** The sorter of "sort by name": folders by the title they show. */
	public static final class FolderTitleOrder implements Comparator<FolderInfo> {
		@Override
		public int compare(FolderInfo a, FolderInfo b) {
			// Compares the shown names, ignoring case, rather than the stored titles.
			return CategoryNames.getDisplayName(String.valueOf(a.title)).compareToIgnoreCase(CategoryNames.getDisplayName(String.valueOf(b.title)));
		}
	}

	/**
	 * Hides the home screen under a view that covers it: on start, the workspace is deactivated
	 * and hidden along with the search bar (INVISIBLE, which keeps their layout space).
	 * The hotseat is faded only on non-large screens.
	 */
	final class WorkspaceHider extends AnimatorListenerAdapter
	{
		final Launcher launcher = Launcher.this;

		@Override
		public final void onAnimationStart(Animator animator)
		{
			super.onAnimationStart(animator);
			Launcher.workspace.setActive(false);
			Launcher.workspace.setVisibility(View.INVISIBLE);
			launcher.searchBar.setVisibility(View.INVISIBLE);
			if (!LauncherApplication.isScreenLarge())
			{
				launcher.hotseat.setAlpha(0.0F);
			}
		}

		@Override
		public final void onAnimationEnd(Animator animator)
		{
			super.onAnimationEnd(animator);
		}
	}

	/** The folders on the home screen by title. */
	HashMap<String, FolderInfo> getFolderInfos() {
		HashMap<String, FolderInfo> byTitle = new HashMap<String, FolderInfo>();
		// Titles become strings, so a null title keys as "null"; of folders sharing a title, only
		// the one the map iterates last is kept.
		for (FolderInfo folder : folders.values()) {
			byTitle.put(String.valueOf(folder.title), folder);
		}
		return byTitle;
	}

	/** Redraws the home screen pages. */
	void refreshWorkspace(boolean all) {
		for (int i = 0; i < workspace.getChildCount(); i++) {
			// With all false, only the page on screen is invalidated.
			if (all || i == workspace.getCurrentPage()) {
				workspace.getChildAt(i).invalidate();
			}
		}
	}

	/**
	 * Re-sorts the open-able folders after a change in the sort factors: the folder titled
	 * folderId, or else every folder holding the app of sortKey (a package).
	 */
	final class FolderRefreshTask extends AsyncTask<Object, Object, Object>
	{
		final Launcher launcher = Launcher.this;
		final String folderId;
		final String sortKey;

		FolderRefreshTask(String folderId, String sortKey)
		{
			super();
			this.folderId = folderId;
			this.sortKey = sortKey;
		}

		/**
		 * Runs off the UI thread. A non-empty folder id other than "g10b41" takes precedence over the
		 * sort key. Otherwise every folder stored under the sort key is reloaded, skipping null
		 * folders and that same literal.
		 */
		@Override
		protected final Object doInBackground(Object... params)
		{
			if (!TextUtils.isEmpty(folderId) && !"g10b41".equals(folderId))
			{
				loadFolderIcon(folderId);
			} else if (!TextUtils.isEmpty(sortKey))
			{
				// Each stored sort row of the package names a folder, so an app sitting in several
				// folders refreshes them all.
				ArrayList<AppSortModel> list = launcher.appSortDao.queryByPkgName(sortKey);
				if (!list.isEmpty())
				{
					for (AppSortModel model : list)
					{
						if (model.folder != null && !"g10b41".equals(model.folder))
						{
							loadFolderIcon(model.folder);
						}
					}
				}
			}
			return null;
		}

		private void loadFolderIcon(String title)
		{
			// A folder id missing from getFolderInfos is loaded with id 0.
			FolderInfo info = launcher.getFolderInfos().get(title);
			long id;
			if (info != null)
			{
				id = info.id;
			} else
			{
				id = 0L;
			}
			// Hands the static folders map and the id to LauncherModel.loadFolder; a null result,
			// or a folder with no icon on the workspace, ends here.
			FolderInfo folder = LauncherModel.loadFolder(launcher, Launcher.folders, id);
			if (folder != null && Launcher.workspace != null)
			{
				FolderIcon icon = Launcher.workspace.getFolderIcon(folder);
				if (icon != null)
				{
					// Each found icon goes to onProgressUpdate, so the refresh runs on the UI thread
					// once per icon.
					publishProgress(icon);
				}
			}
		}

		@Override
		protected final void onProgressUpdate(Object... values)
		{
			((FolderIcon) values[0]).folder.refresh();
			launcher.refreshWorkspace(true);
			super.onProgressUpdate(values);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for the menu key, so its down event counts as handled; onKeyUp does the
		// work.
		return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	/** The menu key opens the launcher's menu, or closes it when open. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_MENU) {
			return super.onKeyUp(keyCode, event);
		}
		// menuOpen is set here; the popup is created once and reused on later presses.
		if (menuOpen) {
			menuPopup.dismiss();
		} else {
			// An open folder closes with its animation before the menu shows at the bottom of the
			// drag layer.
			closeFolder(true);
			if (menuPopup == null) {
				menuPopup = new FolderMenuPopup(this);
			}
			menuPopup.showAtLocation(dragLayer, Gravity.BOTTOM, 0, 0);
			menuOpen = true;
		}
		return true;
	}

	/** Lets the user pick a widget (the system's picker) for the current page. */
	public void showWidgets() {
		// The id is allocated before the picker opens; onActivityResult passes it to addAppWidget
		// or deletes it when the pick is cancelled.
		int appWidgetId = appWidgetHost.allocateAppWidgetId();
		Intent pick = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		startActivityForResult(pick, REQUEST_PICK_APPWIDGET);
	}

	/** Puts the picked widget on the first free cells of the current page that fit it. */
	private void addAppWidget(int appWidgetId) {
		AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
		CellLayout page = getCellLayout(-100, workspace.getCurrentPage());
		// A missing provider or a missing page frees the id, so none stays allocated.
		if (info == null || page == null) {
			appWidgetHost.deleteAppWidgetId(appWidgetId);
			return;
		}
		// Cells needed for the minimum size, kept between 1 and the grid: minWidth 250, widthGap
		// 10 and cellWidth 80 give (250 + 10) / 90 + 1 = 3 columns, cut to countX on a narrower
		// page. The inner Math.max keeps a zero cell size from dividing by zero.
		int spanX = Math.min(page.countX, Math.max(1, (info.minWidth + page.widthGap) / Math.max(1, page.cellWidth + page.widthGap) + 1));
		int spanY = Math.min(page.countY, Math.max(1, (info.minHeight + page.heightGap) / Math.max(1, page.cellHeight + page.heightGap) + 1));
		int[] cell = new int[2];
		// With no free block of that span on the current page, the user is told and the id freed.
		if (!page.findCellForSpan(cell, spanX, spanY, -1, -1, page.occupied)) {
			ToastHelper.show(R.string.no_room_for_widget);
			appWidgetHost.deleteAppWidgetId(appWidgetId);
			return;
		}
		LauncherAppWidgetInfo item = new LauncherAppWidgetInfo(info);
		item.appWidgetId = appWidgetId;
		item.spanX = spanX;
		item.spanY = spanY;
		// Saved first, then shown through bindItems like any stored widget.
		LauncherModel.addOrMoveItemInDatabase(this, item, -100, workspace.getCurrentPage(), cell[0], cell[1]);
		bindItems(Collections.<ItemInfo>singletonList(item));
	}

	/**
	 * Shows the home screen pages side by side over the workspace; a tap on one goes to it.
	 */
	public void showHomescreenPages() {
		// Only one overview shows at a time; a second call does nothing.
		if (pagesView != null) {
			return;
		}
		LinearLayout pages = new LinearLayout(this);
		pages.setGravity(Gravity.CENTER);
		pages.setBackgroundColor(0xCC000000);
		for (int i = 0; i < workspace.getChildCount(); i++) {
			View page = workspace.getChildAt(i);
			ImageView thumb = new ImageView(this);
			// Each thumbnail is the page's drag-outline bitmap; the current page gets a different
			// background colour from the others.
			thumb.setImageBitmap(workspace.createDragOutline(page, new Canvas()));
			thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
			thumb.setBackgroundColor(i == workspace.getCurrentPage() ? 0xFF1E88E5 : 0xFF455A64);
			thumb.setPadding(4, 4, 4, 4);
			final int index = i;
			thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					workspace.setCurrentPage(index);
					hideHomescreenPages();
				}
			});
			// Equal widths through weight 1, each a third of the drag layer's height, with 8-pixel
			// margins.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dragLayer.getHeight() / 3, 1f);
			lp.setMargins(8, 8, 8, 8);
			pages.addView(thumb, lp);
		}
		pagesView = pages;
		dragLayer.addView(pages, new DragLayer.LayoutParams(DragLayer.LayoutParams.MATCH_PARENT, DragLayer.LayoutParams.MATCH_PARENT));
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(pages, "alpha", 0f, 1f);
		// WorkspaceHider hides the workspace as the fade-in starts, so the two never show
		// together.
		fadeIn.addListener(new WorkspaceHider());
		fadeIn.start();
	}

	/** Takes the pages view away and shows the home screen again; false when none was shown. */
	boolean hideHomescreenPages() {
		if (pagesView == null) {
			return false;
		}
		// Undoes each change WorkspaceHider made; the hotseat alpha is reset even on large
		// screens, where it never changed.
		dragLayer.removeView(pagesView);
		pagesView = null;
		workspace.setActive(true);
		workspace.setVisibility(View.VISIBLE);
		searchBar.setVisibility(View.VISIBLE);
		hotseat.setAlpha(1f);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing extra reads as -1, which leaves no id to delete on cancel.
		if (requestCode == REQUEST_PICK_APPWIDGET && data != null) {
			int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			if (resultCode == RESULT_OK) {
				addAppWidget(appWidgetId);
			} else if (appWidgetId != -1) {
				appWidgetHost.deleteAppWidgetId(appWidgetId);
			}
		} else if (requestCode == REQUEST_FOLDER_LIST && resultCode == RESULT_OK) {
			// Folders were added or deleted: the home screen is bound again.
			model.startLoader(this);
		}
	}

	/**
	 * Fills the folder of the category with its installed apps that are on the home screen
	 * nowhere yet, and with the apps of the packages the server has just placed in it
	 * (InstallShortcutReceiver), which leave the other folders. An app with a shortcut on a page or
	 * in the hotseat keeps it and goes into no folder. An app's category is that of its
	 * latest stored row; the apps of no category go to the Other folder. When create is set, a
	 * category with apps and no folder gets one on the first free cell.
	 */
	public void handleCategoryExist(String category, boolean create) {
		HashMap<String, String> categories = new HashMap<String, String>();
		for (AppInfo app : AppInfoDao.getInstance(this).getAllApps()) {
			// Keyed by package and class joined with "#", so two launcher activities of one
			// package can fall in different categories.
			categories.put(app.getPkgName() + "#" + app.getClsName(), app.getCategoryName());
		}
		HashSet<String> onHomeScreen = new HashSet<String>();
		// i = -1 stands for the hotseat and 0 upward for the workspace pages; only direct
		// shortcuts count, not items inside folders.
		for (int i = -1; i < workspace.getChildCount(); i++) {
			CellLayout layout = getCellLayout(i < 0 ? -101 : -100, i);
			for (int j = 0; j < layout.shortcutsAndWidgets.getChildCount(); j++) {
				Object tag = layout.shortcutsAndWidgets.getChildAt(j).getTag();
				if (tag instanceof FolderItem) {
					LauncherModel.addAppKeys((FolderItem) tag, onHomeScreen);
				}
			}
		}
		// The folder of this category, looked up with a FolderInfo carrying only the title; null
		// when findFolderInfo finds none.
		FolderInfo folder = workspace.findFolderInfo(new FolderInfo(category));
		ArrayList<FolderItem> items = new ArrayList<FolderItem>();
		ArrayList<String> placed = new ArrayList<String>();
		PackageManager pm = getPackageManager();
		for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
			LauncherAppInfo app = new LauncherAppInfo(pm, info, iconCache, null);
			String pkg = app.componentName.getPackageName();
			String key = pkg + "#" + app.componentName.getClassName();
			// An app with no stored category counts as Other.
			String appCategory = categories.containsKey(key) ? categories.get(key) : CategoryNames.categoryOther;
			boolean pending;
			// Read under the set's own lock, as handlePackage writes it.
			synchronized (InstallShortcutReceiver.pendingPackages) {
				pending = InstallShortcutReceiver.pendingPackages.contains(pkg);
			}
			// The launcher itself goes in no folder.
			if (!category.equals(appCategory) || onHomeScreen.contains(key) || !pending && (LauncherModel.workspaceAppKeys.contains(key)
					|| LauncherModel.folderAppKeys.contains(key))
					|| AppUsageRecord.IGNORED_PACKAGES.contains(pkg)) {
				// Skipped: an app of another category, one with a shortcut on a page or in the
				// hotseat, one already placed unless its package is pending, or an ignored
				// package. A pending package therefore moves even out of a folder it already sits
				// in.
				continue;
			}
			boolean inFolder = false;
			// Iterates over copies because removeItem changes other.items during the loop. The app
			// is removed from every other folder and from the database; finding it already in this
			// folder only keeps it from being added twice.
			for (FolderInfo other : new ArrayList<FolderInfo>(folders.values())) {
				for (FolderItem item : new ArrayList<FolderItem>(other.items)) {
					if (item.intent != null && app.componentName.equals(item.intent.getComponent())) {
						if (other == folder) {
							inFolder = true;
						} else {
							other.removeItem(item);
							LauncherModel.deleteItemFromDatabase(this, item);
						}
					}
				}
			}
			if (!inFolder) {
				items.add(new FolderItem(app));
			}
			// Marks the app as placed, so later categories in this run and later passes skip it
			// unless its package is pending.
			LauncherModel.folderAppKeys.add(key);
			placed.add(pkg);
		}
		synchronized (InstallShortcutReceiver.pendingPackages) {
			// Only packages that had an app in this category leave the pending set; the rest wait
			// for their own category's pass.
			InstallShortcutReceiver.pendingPackages.removeAll(placed);
		}
		// An existing folder takes the items directly through addItem rather than through
		// FolderBinder.
		if (folder != null) {
			for (FolderItem item : items) {
				folder.addItem(item);
			}
		} else if (create && !items.isEmpty()) {
			int[] cell = new int[2];
			int screen = 0;
			// Searches page by page for a free 1 by 1 cell: with pages 0 to 2 full, screen ends at
			// 3, one past the last page, and AddFolderIcon then adds that page.
			while (screen <= workspaceScreenCount) {
				CellLayout layout = getCellLayout(-100, screen);
				if (layout.findCellForSpan(cell, 1, 1, -1, -1, layout.occupied)) {
					break;
				}
				screen++;
			}
			// With no free cell, the folder goes to a new page.
			folder = new FolderInfo(category);
			folder.container = -100;
			folder.screen = screen;
			// On the new page the search result in cell is not used, and the folder starts at (0,
			// 0).
			folder.cellX = screen > workspaceScreenCount ? 0 : cell[0];
			folder.cellY = screen > workspaceScreenCount ? 0 : cell[1];
			LauncherModel.updateItem(this, folder);
			// Registered under its id, which the items then take as their container; both reads
			// come after updateItem has run.
			folders.put(folder.id, folder);
			for (FolderItem item : items) {
				item.container = folder.id;
			}
			// FolderBinder grows the icon in and saves the items into the folder; off the main
			// thread this call waits for the growth.
			new FolderBinder(folder, items).bind();
		}
	}

	/** Fills the folders of the categories, then the Other folder. */
	public void showCategoryApps(TreeSet categories) {
		// The TreeSet gives the categories in sorted order and Other runs last; if the set already
		// holds Other, the second pass finds its apps placed and adds nothing.
		for (Object category : categories) {
			handleCategoryExist((String) category, true);
		}
		handleCategoryExist(CategoryNames.categoryOther, true);
	}

	/**
	 * Makes the category folders the first time, once the home screen is bound (its bind would
	 * clear them), and notes that they are made.
	 */
	public final class CategoryAppsTask extends Job {
		final ArrayList categories;

		public CategoryAppsTask(ArrayList categories) {
			this.categories = categories;
		}

		@Override
		public void run() {
			// Retries every 100 ms on the background executor until the workspace loader is done
			// and pages exist, because a bind would clear folders made before it.
			if (model.isLoadingWorkspace() || workspace.getChildCount() == 0) {
				BackgroundExecutor.postDelayed(this, 100);
				return;
			}
			showCategoryApps(new TreeSet(categories));
			// The flag is saved only after every category has been handled.
			PrefsWriter.saveBoolean("CATEGORY_HAS_ADDED", true, false);
		}
	}
}
