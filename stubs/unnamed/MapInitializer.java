// Part of the map stand-in (see ExtendedMap): the map service needs no loading here, so
// initializing always succeeds (0).
package unnamed;

import android.content.Context;

public final class MapInitializer {
	public static int initialize(Context context) {
		return 0;
	}
}
