/*
 * The base type for a home-screen item that can be resized. Subclasses supply its view, its
 * smallest size in cells as an {x, y} array and its content insets, and they react to each new
 * cell size. updateCellPosition does nothing unless a subclass overrides it.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import com.albelio.launcher.app.Launcher;

/**
 * A view on the home screen's grid that AppResizeFrame can resize: its view, its smallest size in
 * cells, the insets of its content, and what follows a change of its cells.
 */
public abstract class ViewWrapperBase {
	protected final Launcher launcher;

	public ViewWrapperBase(Launcher launcher) {
		this.launcher = launcher;
	}

	/** Takes the new size in cells. */
	public abstract void setGridSize(int x, int y);

	public abstract View getView();

	/** The smallest size in cells, {x, y}. */
	public abstract int[] getGridSize();

	/** The insets of the content inside the view. */
	public abstract Rect getBounds();

	/** Takes the new cell of its top left corner while the frame is dragged. */
	public void updateCellPosition(int cellX, int cellY) {
	}
}
