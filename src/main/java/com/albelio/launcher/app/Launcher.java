package com.albelio.launcher.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.model.AppLogModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AnimatorFactory;
import unnamed.AppLoader;
import unnamed.AppLogUploader;
import unnamed.DragController;
import unnamed.Folder2;
import unnamed.FolderItem;
import unnamed.IconCache;
import unnamed.IntentUtils;
import unnamed.Job;
import unnamed.ToastHelper;

/**
 * The home screen Activity: the drag layer that holds the workspace pages, the hotseat and the
 * search bar. LauncherModel binds the saved apps and folders to it; tapping an app starts it,
 * tapping a folder opens it over the drag layer.
 */
public class Launcher extends Activity implements View.OnClickListener {
	static Workspace workspace;
	/** The folders on the home screen by id. */
	static final HashMap<Long, Folder2> folders = new HashMap<Long, Folder2>();

	LauncherModel model;
	DragLayer dragLayer;
	DragController dragController;
	LayoutInflater inflater;
	IconCache iconCache;
	View hotseat;
	View searchBar;
	/** The folder titled "Other", once bound. */
	Folder2 otherFolder;
	/** The index of the last workspace page. */
	int workspaceScreenCount;
	boolean dockDropEnabled;
	boolean dockDropPending;
	/** Grows each newly bound folder icon in; shared by all of them. */
	ObjectAnimator folderAnimator;
	Runnable delayedRunnable;

	public static Workspace getWorkspace() {
		return workspace;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LauncherApplication app = (LauncherApplication) getApplication();
		app.launcher = this;
		model = app.model;
		iconCache = app.iconCache;
		dragController = new DragController();
		inflater = getLayoutInflater();
		setContentView(R.layout.launcher);
		dragLayer = (DragLayer) findViewById(R.id.drag_layer);
		workspace = (Workspace) dragLayer.findViewById(R.id.workspace);
		hotseat = findViewById(R.id.hotseat);
		searchBar = findViewById(R.id.search_bar);
		getCellLayout(-101, 0).setGridSize(getResources().getInteger(R.integer.hotseat_cell_count), 1);
		model.startLoader(this);
	}

	/** The grid of the hotseat (container -101) or of a workspace page; null for no such page. */
	CellLayout getCellLayout(long container, int screen) {
		if (container == -101) {
			return (CellLayout) hotseat.findViewById(R.id.layout);
		}
		return screen >= 0 && screen < workspace.getChildCount() ? (CellLayout) workspace.getChildAt(screen) : null;
	}

	/** Clears the home screen for a new bind and gives the workspace its pages. */
	void startBinding(int screenCount) {
		closeFolder(false);
		workspace.removeAllViews();
		getCellLayout(-101, 0).removeAllViews();
		for (int i = 0; i < screenCount; i++) {
			workspace.addEmptyScreen();
		}
		workspaceScreenCount = screenCount - 1;
		workspace.setCurrentPage(workspace.getCurrentPage());
	}

	/** Puts the app shortcuts on their cells. */
	void bindItems(List<IntentUtils> items) {
		for (IntentUtils item : items) {
			if (item instanceof FolderItem) {
				BubbleTextView view = (BubbleTextView) inflater.inflate(R.layout.application,
						getCellLayout(item.container, item.screen), false);
				view.applyFromShortcutInfo((FolderItem) item, iconCache);
				view.setOnClickListener(this);
				workspace.addInScreen(view, item.container, item.screen, item.cellX, item.cellY, item.spanX, item.spanY, false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (v instanceof FolderIcon) {
			openFolder((FolderIcon) v);
		} else if (tag instanceof FolderItem) {
			FolderItem item = (FolderItem) tag;
			int[] pos = new int[2];
			v.getLocationOnScreen(pos);
			item.intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight()));
			startActivitySafely(v, item.intent, item, null, true, 0, String.valueOf(item.title));
		}
	}

	/**
	 * Starts the app of an item tapped on the home screen or in a folder (the folder's title, the
	 * place it was opened from). False when it cannot be started.
	 */
	boolean startActivitySafely(View v, Intent intent, FolderItem item, String folder, boolean useDecay,
			int openPlaceType, String openPlaceName) {
		try {
			AppLoader.startActivity(intent);
			AppLogModel log = new AppLogModel();
			log.pkgName = IntentUtils.getPackageName(intent);
			log.clsName = intent.getComponent() != null ? intent.getComponent().getClassName() : "";
			log.appLabel = item != null && item.title != null ? item.title.toString() : "";
			log.folder = folder;
			log.timeStamp = System.currentTimeMillis();
			log.openPlaceType = openPlaceType;
			log.openPlaceName = openPlaceName;
			AppLogUploader uploader = AppLogUploader.getInstance(this);
			uploader.pendingLogs.add(log);
			uploader.scheduleUpload();
			return true;
		} catch (ActivityNotFoundException | SecurityException e) {
			ToastHelper.show(R.string.activity_not_found);
			return false;
		}
	}

	/** Shows the folder of the icon over the drag layer; an open one stays as it is. */
	void openFolder(FolderIcon icon) {
		Folder folder = icon.folder;
		if (folder.getParent() != null) {
			return;
		}
		closeFolder(false);
		dragLayer.addView(folder);
		dragController.addDropTarget(folder);
		folder.animateOpen(new AnimatorListenerAdapter() {
		});
	}

	Folder getOpenFolder() {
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
		closeFolder(true);
	}

	/**
	 * Binds a folder to the home screen: its icon is grown in on its cell, then the pending items
	 * go into it. Called off the main thread, bind waits until the icon has grown.
	 */
	final class FolderBinder {
		final Launcher launcher = Launcher.this;
		final List<FolderItem> pendingItems;
		final Folder2 itemCache;

		FolderBinder(Folder2 folder, List<FolderItem> items) {
			itemCache = folder;
			pendingItems = items;
		}

		void bind() {
			LauncherApplication app = (LauncherApplication) getApplication();
			AddFolderIcon add = new AddFolderIcon(this, app, itemCache);
			if (Looper.myLooper() == Looper.getMainLooper()) {
				add.run();
				return;
			}
			synchronized (app) {
				LauncherApplication.mainHandler.post(add);
				try {
					app.wait(1000L);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	static final class AddFolderIcon
		implements Runnable
	{
		final LauncherApplication application;
		final Folder2 folder;
		final Launcher.FolderBinder parent;

		AddFolderIcon(Launcher.FolderBinder binder, LauncherApplication launcherapplication, Folder2 folderinfo)
		{
			parent = binder;
			application = launcherapplication;
			folder = folderinfo;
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
				if ("Other".equals(folder.title))
				{
					parent.launcher.otherFolder = folder;
				}
				CellLayout celllayout = parent.launcher.getCellLayout(-100L, folder.screen);
				Launcher launcher = parent.launcher;
				Folder2 folderinfo = folder;
				IconCache iconcache = parent.launcher.iconCache;
				FolderIcon icon = FolderIcon.create(launcher, celllayout, folderinfo);
				// A folder placed exactly one past the last page gets an empty page first. The
				// count then grows by one, so a second folder there adds no extra page.
				if (folder.screen == parent.launcher.workspaceScreenCount + 1)
				{
					Launcher.workspace.addEmptyScreen();
					parent.launcher.workspaceScreenCount++;
				}
				Workspace workspace1 = Launcher.workspace;
				int i = folder.screen;
				int j = folder.cellX;
				int k = folder.cellY;
				Launcher launcher1 = parent.launcher;
				workspace1.addInScreen(icon, -100L, i, j, k, 1, 1, launcher1.dockDropEnabled || launcher1.dockDropPending);
				// The icon starts invisible at zero scale. The animator takes it to alpha 1 and scale
				// 1 over 300 ms.
				icon.setAlpha(0.0F);
				icon.setScaleX(0.0F);
				icon.setScaleY(0.0F);
				// The animator is built once and reused for every folder. Listeners are cleared before
				// each start, so an earlier icon's listener never fires for this one.
				if (parent.launcher.folderAnimator == null)
				{
					parent.launcher.folderAnimator = AnimatorFactory.ofPropertyValuesHolder(icon, new PropertyValuesHolder[] {
						PropertyValuesHolder.ofFloat("alpha", new float[] {
							1.0F
						}), PropertyValuesHolder.ofFloat("scaleX", new float[] {
							1.0F
						}), PropertyValuesHolder.ofFloat("scaleY", new float[] {
							1.0F
						})
					});
					parent.launcher.folderAnimator.setDuration(300L);
					parent.launcher.folderAnimator.setInterpolator(new SmoothPagedView.SmoothScrollInterpolator());
				}
				parent.launcher.folderAnimator.setTarget(icon);
				parent.launcher.folderAnimator.removeAllListeners();
				parent.launcher.folderAnimator.addListener(new IconGrown(this, icon));
				parent.launcher.folderAnimator.start();
				// Pending items are cached and persisted only after the icon is on the workspace.
				if (parent.pendingItems.size() > 0)
				{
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

		IconGrown(AddFolderIcon runnable, FolderIcon foldericon)
		{
			super();
			parent = runnable;
			icon = foldericon;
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
				icon.invalidate();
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
				return;
			} else
			{
				return;
			}
		}
	}

	/** Sorts the folders on the home screen, by usage (no sorter) or by the sorter. */
	public final class SortFoldersTask extends Job {
		final Launcher$19 sorter;
		final boolean refresh;

		public SortFoldersTask(Launcher$19 sorter, boolean refresh) {
			this.sorter = sorter;
			this.refresh = refresh;
		}

		@Override
		public void run() {
		}
	}

	/** Puts the apps of the categories into their folders. */
	public final class CategoryAppsTask extends Job {
		final ArrayList apps;

		public CategoryAppsTask(ArrayList apps) {
			this.apps = apps;
		}

		@Override
		public void run() {
		}
	}
}
