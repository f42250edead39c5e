// Part of the map stand-in (see ExtendedMap): a shape drawn on the map that can be shown or hidden.
package unnamed;

public abstract class MapShape {
	public boolean visible;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
