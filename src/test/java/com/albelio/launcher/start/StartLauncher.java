/*
 * Boots the launcher as the system would for HOME and saves its first screen as an image. The
 * local server is started before the activity is built, so the app already points at it. The HOME
 * intent is resolved through the package manager, so the test uses whichever activity the manifest
 * declares for HOME. The test then sets up the activity and pumps the main looper until the model
 * stops loading. Finally it draws the decor view into a pre-filled bitmap and writes it as PNG.
 */
package com.albelio.launcher.start;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.albelio.launcher.app.Launcher;
import com.albelio.launcher.app.LauncherApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import server.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): delivers the HOME intent as Android does, lets the start-up work
 * finish on the main looper, and saves the window as target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {
	@Test
	public void start() throws Exception {
		// The app's server is the stand-in in stubs/, on a free loopback port.
		TestServer.start();
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// resolveActivity gives null when nothing handles HOME, and the next line would then
		// throw, so the manifest's HOME filter is a precondition.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0);
		home.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
		// The model loads on its worker thread and binds the items through the main looper.
		do {
			// Being a do-while, the looper is idled at least once even if loading already ended;
			// the sleep gives the worker thread time to post its bind messages, and there is no
			// upper bound on the loop.
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		} while (LauncherApplication.getInstance().model.isLoadingWorkspace());
		// Half a second more of looper time lets messages delayed by binding run before drawing.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		View root = launcher.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// The window is transparent over the wallpaper, which the host does not draw: a plain one stands for it.
		bitmap.eraseColor(0xFF455A64);
		// Drawing onto the already coloured bitmap lays the translucent window over that colour.
		root.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory; the target directory must exist
		// or the stream cannot open.
		File out = new File("target/launcher.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Saved " + out.getAbsolutePath());
	}
}
