package com.albelio.launcher.app;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.albelio.libraries.http.Client;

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

	/**
	 * The lock screen's notification page: it needs a notification listener (API 18).
	 */
	public static boolean isWideLayout() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * Whether the user has granted notification access (NLService records it when bound).
	 */
	public static boolean isNotificationEnabled() {
		return PrefsWriter.prefs.getBoolean("isNotificationAccessFirstEnabled", false);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		PrefsWriter.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mainHandler = new Handler(Looper.getMainLooper());
		handler = mainHandler;
		Client.getInstance(this);
	}
}
