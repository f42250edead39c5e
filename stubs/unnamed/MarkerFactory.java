// Part of the map stand-in (see ExtendedMap): MarkerIconFactory under the name TripActivity uses.
package unnamed;

import android.content.res.Resources;

public class MarkerFactory extends MarkerIconFactory {
	public MarkerFactory(Resources resources) {
		super(resources);
	}

	public MarkerSettings createMarker(int index, int type, boolean significant) {
		return create(index, type, significant);
	}
}
