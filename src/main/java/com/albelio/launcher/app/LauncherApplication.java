package com.albelio.launcher.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import unnamed.PrefsWriter;

/**
 * The launcher's Application: the process-wide handles that the rest of the app reaches
 * statically.
 */
public class LauncherApplication extends Application {
	private static LauncherApplication instance;
	public static Handler handler;
	public static Handler mainHandler;

	public Launcher launcher;

	public static LauncherApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		PrefsWriter.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mainHandler = new Handler(Looper.getMainLooper());
		handler = mainHandler;
	}
}
