/*
 * Contract for a launcher overlay that is shown, hidden, scrolled by progress and switched between
 * interactive states.
 */
package unnamed;

import android.view.ViewGroup;

import com.albelio.launcher.app.Launcher;

public interface LauncherOverlay {

	ViewGroup getContainerView();

	void hide(Launcher launcher, boolean animate, boolean immediate);

	void setInteractive(boolean interactive);

	void setScrollProgress(float progress);

	void show(Launcher launcher, boolean fromLeft, boolean immediate);
}
