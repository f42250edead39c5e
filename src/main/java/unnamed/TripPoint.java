package unnamed;

import java.util.Arrays;
import java.util.Date;

/**
 * One point of a server trip: where, when the user arrived and left, whether it was a significant
 * place, and the activity types seen there.
 */
public class TripPoint {
	public final int id;
	public final double latitude;
	public final double longitude;
	public final Date arrivedTime;
	public final Date leftTime;
	public final boolean significant;
	/**
	 * Stored as given, so later changes to the caller's array show here.
	 */
	public final int[] activities;

	public TripPoint(int id, double latitude, double longitude, Date arrivedTime, Date leftTime,
			boolean significant, int[] activities) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.arrivedTime = arrivedTime;
		this.leftTime = leftTime;
		this.significant = significant;
		this.activities = activities;
	}

	public String getInfoText() {
		// Builds a four-line summary. arrivedTime and leftTime are dereferenced, so both must be
		// non-null; activities prints as, for example, "[1, 0, 3]".
		return "Point " + id + (significant ? " (significant)" : "") + "\n" + latitude + "," + longitude
				+ "\nArrived " + DisplayFormat.format(arrivedTime.getTime())
				+ "\nLeft " + DisplayFormat.format(leftTime.getTime())
				+ "\nActivities " + Arrays.toString(activities);
	}
}
