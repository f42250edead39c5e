/*
 * Starts the launcher through a home intent and checks that its window is shown and that its
 * workspace view was measured with a non-zero width and height.
 */
package com.albelio.launcher.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.albelio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
	@Test
	public void homeIntentStartsLauncherWithItsWorkspaceLaidOut() {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// setup() runs create, start, post-create, resume and visible, so the decor view is
		// attached and laid out before the checks below.
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, home).setup();
		Launcher launcher = controller.get();
		assertTrue(launcher.getWindow().getDecorView().isShown());
		Workspace workspace = (Workspace) launcher.findViewById(R.id.workspace);
		assertNotNull(workspace);
		assertTrue(workspace.getWidth() > 0 && workspace.getHeight() > 0);
	}
}
