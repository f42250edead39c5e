/*
 * Adapts a SmartBar to ViewWrapperBase: getView returns the bar, setGridSize does nothing, and
 * getGridSize and getBounds return a new zeroed pair and a new empty Rect on each call.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import com.albelio.launcher.app.Launcher;
import com.albelio.launcher.smartbar.SmartBar;

public class SmartBarView extends ViewWrapperBase {
	private View view;
	
	public SmartBarView(Launcher launcher,SmartBar smartBar) {
		super(launcher);
		this.view = smartBar;
	}

	@Override
	public void setGridSize(int x, int y) {
		
	}

	@Override
	public final View getView() {
		return view;
	}

	@Override
	public int[] getGridSize() {
		return new int[2];
	}

	@Override
	public final Rect getBounds() {
		return new Rect();
	}

}
