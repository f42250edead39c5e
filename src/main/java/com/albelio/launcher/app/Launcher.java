package com.albelio.launcher.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.albelio.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppLoader;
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
		if (tag instanceof FolderItem) {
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
			return true;
		} catch (ActivityNotFoundException | SecurityException e) {
			ToastHelper.show(R.string.activity_not_found);
			return false;
		}
	}

	/** Closes the open folder, if any. */
	public void closeFolder(boolean animate) {
	}

	@Override
	public void onBackPressed() {
		closeFolder(true);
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
