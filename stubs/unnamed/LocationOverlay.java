// Part of the map stand-in (see ExtendedMap): a recorded location's circle and the circles of its
// nearby points, shown and hidden together.
package unnamed;

import java.util.ArrayList;

public class LocationOverlay {
	public final LocationRecord location;
	public boolean visible;
	private final MapCircle circle;
	private final ArrayList<MapShape> shapes;

	public LocationOverlay(LocationRecord location, MapCircle circle, ArrayList<MapShape> shapes) {
		this.location = location;
		this.circle = circle;
		this.shapes = shapes;
		this.visible = circle.visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		circle.setVisible(visible);
		for (MapShape shape : shapes) shape.setVisible(visible);
	}
}
