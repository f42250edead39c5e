/*
 * Holds one location fix whose position, time, activity type and id are fixed at construction;
 * only duration can change after that.
 */
package unnamed;

/**
 * One recorded location fix: where, when (epoch ms) and the activity type recognized then. A single
 * fix lasts no time; a LocationRecord lasts from its first to its last fix.
 */
public class LocationPoint {
	public final long id;
	public final double latitude;
	public final double longitude;
	public final long time;
	public final int type;
	/**
	 * The constructor does not set this, so it starts at 0 until the code that builds a stay fills
	 * it in.
	 */
	public long duration;

	public LocationPoint(long id, double latitude, double longitude, long time, int type) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
		this.type = type;
	}
}
