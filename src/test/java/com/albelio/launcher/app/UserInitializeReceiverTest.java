/*
 * Sends the user-initialize broadcast and checks, through WallpaperShadow, that the receiver sets
 * the first built-in wallpaper resource.
 */
package com.albelio.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.albelio.launcher.R;
import com.albelio.launcher.wallpaper.WallpaperShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class UserInitializeReceiverTest {
	@Test
	public void userInitializeSetsTheFirstBuiltInWallpaper() {
		// The shadow's static field outlives a single test, so it is zeroed first; otherwise a
		// stale value could satisfy the assertion.
		WallpaperShadow.resource = 0;
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent("android.intent.action.USER_INITIALIZE"));
		// Broadcasts are delivered on the main looper, so the looper is idled before the result is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.wp_003_h, WallpaperShadow.resource);
	}
}
