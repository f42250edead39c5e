/*
 * Helpers for the wallpaper screen tests: a bounded wait that drives the main looper's clock, and
 * a reset of the image manager's static singleton.
 */
package com.albelio.launcher.wallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.WallpaperImageManager;

/**
 * Runs the main looper (and its clock) while the pickers' pool threads and the server stand-in
 * work, until the condition holds; forgets the image manager an earlier test's application made.
 */
final class ImageScreens {
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds of 100 ms simulated time each, about 30 s of clock, plus at least 3 s
		// of real sleep before the final assert fails.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	static void forgetImageManager() throws ReflectiveOperationException {
		// Reflection on the private static field named instance; setting it to null drops the
		// manager kept from an earlier test.
		Field manager = WallpaperImageManager.class.getDeclaredField("instance");
		manager.setAccessible(true);
		manager.set(null, null);
	}
}
