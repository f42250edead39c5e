/*
 * Holds the process-wide state the launcher reaches statically: the one Application instance, a
 * main-thread Handler, the default shared preferences in PrefsWriter.prefs, and the model and icon
 * cache. onCreate sets these up in order, so the static getters and PrefsWriter.prefs can only be
 * used after it has run. getInstance, getAppContext and getContext all return the same object,
 * which is null before then. onCreate ends by making sure the favorites provider exists,
 * registering the LauncherModel for package broadcasts, and registering an AppShareReceiver with
 * the shared holder.
 */
package com.albelio.launcher.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewConfiguration;

import com.albelio.libraries.http.Client;

import unnamed.AppShareReceiver;
import unnamed.FavoritesContract;
import unnamed.IconCache;
import unnamed.PrefsWriter;
import unnamed.SharedInstanceHolder;

import java.lang.ref.WeakReference;

/**
 * The launcher's Application: the process-wide handles that the rest of the app reaches
 * statically.
 */
public class LauncherApplication extends Application {
	/**
	 * Set once in onCreate. Every static accessor below returns or dereferences it, so
	 * isScreenLarge called before onCreate throws a NullPointerException.
	 */
	private static LauncherApplication instance;
	/**
	 * After onCreate, handler and mainHandler are the same main-looper Handler; both are null
	 * before it.
	 */
	public static Handler handler;
	public static Handler mainHandler;

	public Launcher launcher;
	public LauncherModel model;
	public IconCache iconCache;
	/**
	 * LauncherProvider.onCreate sets this, and the weak reference does not keep the provider
	 * alive.
	 */
	public WeakReference<LauncherProvider> launcherProvider;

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

	/**
	 * The smart bar and its notification page: the page needs a notification listener (API 18).
	 */
	public static boolean isSmartBarEnabled() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/** How long a press is held before it is a long press. */
	public static int getLongPressTimeout() {
		return ViewConfiguration.getLongPressTimeout();
	}

	/** A shorter long press, for views that are also swiped (the smart bar). */
	public static int getShortLongPressTimeout() {
		// Three quarters of the system timeout in integer arithmetic: a 500 ms timeout gives 1500
		// / 4 = 375 ms.
		return ViewConfiguration.getLongPressTimeout() * 3 / 4;
	}

	/** Large and extra large screens. */
	public static boolean isScreenLarge() {
		// The masked size values are ordered constants, so LARGE and XLARGE pass while SMALL and
		// NORMAL do not.
		int size = instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Set before anything else, since isNotificationEnabled reads PrefsWriter.prefs.
		PrefsWriter.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mainHandler = new Handler(Looper.getMainLooper());
		handler = mainHandler;
		Client.getInstance(this);
		iconCache = IconCache.getInstance();
		// Created before the receiver is registered below, because this same object receives the
		// package broadcasts.
		model = new LauncherModel(this);
		// On a device the provider is made before this runs; a host that makes it on first use
		// makes it here, so PreloadReceiver finds it as the first thing in a fresh process.
		getContentResolver().acquireContentProviderClient(FavoritesContract.Favorites.NO_NOTIFY_CONTENT_URI).close();
		// Package broadcasts carry the package in a package: data URI, so without the data scheme
		// this filter would match none of them.
		IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packages.addAction(Intent.ACTION_PACKAGE_CHANGED);
		packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packages.addDataScheme("package");
		registerReceiver(model, packages);
		SharedInstanceHolder.getInstance().register(new AppShareReceiver(this));
	}
}
