/*
 * Holds, in arrival order and without duplicates, the packages that Launcher.handleCategoryExist
 * reads and removes once their apps are placed; every access locks the set itself.
 */
package com.albelio.launcher.app;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Takes the packages the server has just given a category. Each one waits here until the launcher
 * next fills the category folders, which then moves its shortcuts into the folder of its category;
 * an app with a shortcut on a page or in the hotseat keeps it and goes into no folder.
 */
public class InstallShortcutReceiver {
	/** The packages waiting for their category folder, in the order handed on. */
	static final Set<String> pendingPackages = new LinkedHashSet<String>();

	/**
	 * A package handed on twice stays once, at its first position.
	 */
	public static void handlePackage(String pkgName) {
		synchronized (pendingPackages) {
			pendingPackages.add(pkgName);
		}
	}
}
