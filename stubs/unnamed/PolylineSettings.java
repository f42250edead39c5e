// Part of the map stand-in (see ExtendedMap): a line through points, with its colour.
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class PolylineSettings {
	public final Options options = new Options();

	public static final class Options {
		public final ArrayList<LatLng> points = new ArrayList<LatLng>();
		public int color;
	}
}
