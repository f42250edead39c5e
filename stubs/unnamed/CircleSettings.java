// Part of the map stand-in (see ExtendedMap): what a circle is made from.
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class CircleSettings {
	public final Options options = new Options();

	public static final class Options {
		public LatLng center;
		public double radius;
		public int strokeColor;
		public float strokeWidth;
		public boolean visible = true;
	}
}
