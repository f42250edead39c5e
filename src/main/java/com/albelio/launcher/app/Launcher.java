package com.albelio.launcher.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.albelio.launcher.R;

/**
 * The home screen Activity: the drag layer that holds the workspace pages, the hotseat and the
 * search bar.
 */
public class Launcher extends Activity {
	static Workspace workspace;

	DragLayer dragLayer;
	LayoutInflater inflater;
	View hotseat;
	View searchBar;

	public static Workspace getWorkspace() {
		return workspace;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LauncherApplication app = (LauncherApplication) getApplication();
		app.launcher = this;
		inflater = getLayoutInflater();
		setContentView(R.layout.launcher);
		dragLayer = (DragLayer) findViewById(R.id.drag_layer);
		workspace = (Workspace) dragLayer.findViewById(R.id.workspace);
		hotseat = findViewById(R.id.hotseat);
		searchBar = findViewById(R.id.search_bar);
	}
}
