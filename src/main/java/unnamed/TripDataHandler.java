/*
 * Answers a stay id with the matching stay from the device's stored location history, if one
 * lasted long enough.
 */
package unnamed;

import android.content.Context;

/**
 * Looks up the places of a trip in the locations recorded on this device.
 */
public class TripDataHandler {
	private final Context context;

	public TripDataHandler(Context context) {
		this.context = context;
	}

	/** The recorded stay of at least SignificantLocation.MIN_STAY with this id; without one, no record. */
	public SignificantLocation getSignificantLocation(int id) {
		// Reads the history afresh on every call and scans it in order; the first match wins.
		for (LocationRecord record : new LocationHistory(context).getLocations()) {
			// A record with the right id but a shorter stay is skipped and the scan goes on.
			if (record.id == id && record.duration >= SignificantLocation.MIN_STAY) {
				return new SignificantLocation(id, record);
			}
		}
		return new SignificantLocation(id, null);
	}
}
