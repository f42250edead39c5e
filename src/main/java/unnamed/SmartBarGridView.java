/*
 * Wraps a SmartBar; setGridSize forwards to the bar, while getGridSize always returns a new {4, 1}
 * array.
 */
package unnamed;

import com.albelio.launcher.app.Launcher;
import com.albelio.launcher.smartbar.SmartBar;

public final class SmartBarGridView extends SmartBarView {
	private SmartBar smartBar;
	
	public SmartBarGridView(Launcher launcher, SmartBar smartBar) {
		super(launcher, smartBar);
		this.smartBar = smartBar;
	}

	@Override
	public final void setGridSize(int x, int y) {
		smartBar.setGridSize(x, y);
	}

	@Override
	public final int[] getGridSize() {
		return new int[]{4, 1};
	}

}
