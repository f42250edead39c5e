// Part of the map stand-in (see ExtendedMap): what a marker is made from. The icon is kept as the
// numbers it is drawn from (index, type, significant); nothing is drawn.
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class MarkerSettings {
	public final Options options = new Options();
	public final int index;
	public final int type;
	public final boolean significant;

	public MarkerSettings(int index, int type, boolean significant) {
		this.index = index;
		this.type = type;
		this.significant = significant;
	}

	public static final class Options {
		public LatLng position;
		public String title;
		public String snippet;
		public boolean visible = true;
	}
}
