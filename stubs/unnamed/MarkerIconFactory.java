// Part of the map stand-in (see ExtendedMap): makes the settings of a numbered marker whose icon
// depends on the point's type.
package unnamed;

import android.content.res.Resources;

public class MarkerIconFactory {
	public MarkerIconFactory(Resources resources) {
	}

	public MarkerSettings create(int index, int type, boolean significant) {
		return new MarkerSettings(index, type, significant);
	}
}
