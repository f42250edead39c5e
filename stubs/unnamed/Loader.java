// Part of the map stand-in (see ExtendedMap): Play services' loader of the map code, which
// MapsInitializer calls. The stand-in map needs no code loaded, so the map's Creator is handed
// over at once and Play services are never missing.
package unnamed;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class Loader {
	public static Creator load(Context context) throws GooglePlayServicesNotAvailableException {
		return new Creator();
	}
}
