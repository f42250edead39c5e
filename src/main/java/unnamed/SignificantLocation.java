/*
 * Pairs a stay id with its recorded stay, if there is one, and renders it as text.
 */
package unnamed;

/**
 * A place where the user stayed at least MIN_STAY, as recorded on this device.
 */
public class SignificantLocation {
	/**
	 * 10 * 60 * 1000 = 600000 ms, ten minutes.
	 */
	public static final long MIN_STAY = 10 * 60 * 1000;

	public final int id;
	public final LocationRecord record;

	public SignificantLocation(int id, LocationRecord record) {
		this.id = id;
		this.record = record;
	}

	public String getInfoText() {
		// A null record means no stay long enough with this id was found.
		if (record == null) {
			return "Significant location " + id + ": not recorded on this device";
		}
		return "Significant location " + id + "\n" + record.getDescription();
	}
}
