/*
 * Turns a first fix into a stay that can collect later nearby fixes and describe itself as a short
 * three-line text.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A place the device was at: its first fix, followed by the fixes recorded near it before the
 * device moved on.
 */
public class LocationRecord extends LocationPoint {
	public final ArrayList<LocationPoint> nearbyPoints = new ArrayList<LocationPoint>();

	public LocationRecord(LocationPoint first) {
		// Copies every field of the first fix except duration, which starts again at 0.
		super(first.id, first.latitude, first.longitude, first.time, first.type);
	}

	public String getDescription() {
		// The fix count adds one for the first fix, which lives in the record itself and not in
		// nearbyPoints; three nearby fixes give "4 fixes".
		return "Arrived " + DisplayFormat.format(time) + ", stayed " + TimeFormatter.formatDuration(duration)
				+ "\n" + (nearbyPoints.size() + 1) + " fixes, activity type " + type
				+ "\n" + latitude + "," + longitude;
	}
}
