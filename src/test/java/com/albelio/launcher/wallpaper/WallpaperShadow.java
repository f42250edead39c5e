/*
 * Replaces WallpaperManager's resource and bitmap setters for tests that list it in @Config. The
 * last values are kept in static fields, which tests read and reset themselves.
 */
package com.albelio.launcher.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records what is set as wallpaper. Robolectric 4.18.1's own WallpaperManager shadow names a
 * class SDK 35 lacks (android.app.wallpaper.WallpaperDescription) and cannot load.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
	/**
	 * Static, so values persist across tests in the process until a test clears them.
	 */
	public static int resource;
	public static Bitmap bitmap;

	@Implementation
	protected int setResource(int resid, int which) {
		resource = resid;
		// Returns a nonzero value, which the platform setters use to mean success.
		return 1;
	}

	@Implementation
	protected int setBitmap(Bitmap full, Rect crop, boolean allowBackup, int which) {
		bitmap = full;
		return 1;
	}
}
