// Part of the map stand-in (see ExtendedMap): a circle on the map, kept with its settings.
package unnamed;

public class MapCircle extends MapShape {
	public final CircleSettings.Options options;

	MapCircle(CircleSettings.Options options) {
		this.options = options;
		this.visible = options.visible;
	}
}
