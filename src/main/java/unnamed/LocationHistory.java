/*
 * Stores fixes in a one-table SQLite database and groups them into records on read. add writes one
 * row per call. getPoints reads every row in time order, and getLocations folds those points into
 * LocationRecords. Every call opens the database and closes the helper before it returns.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.util.ArrayList;

/**
 * The recorded location fixes, in their own database. Consecutive fixes within RECORD_RADIUS metres
 * of a record's first fix belong to that record.
 */
public class LocationHistory {
	/**
	 * In metres, as Location.distanceBetween returns.
	 */
	static final float RECORD_RADIUS = 150f;

	private final SQLiteOpenHelper helper;

	public LocationHistory(Context context) {
		// Database version 1, and onUpgrade is empty, so a version bump would keep the existing
		// table.
		helper = new SQLiteOpenHelper(context, "locations.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE points (_id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL, longitude REAL, time INTEGER, type INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void add(Location location, int type) {
		ContentValues values = new ContentValues();
		values.put("latitude", location.getLatitude());
		values.put("longitude", location.getLongitude());
		values.put("time", location.getTime());
		values.put("type", type);
		try {
			// insert returns -1 on failure rather than throwing; the finally closes the database
			// either way.
			helper.getWritableDatabase().insert("points", null, values);
		} finally {
			helper.close();
		}
	}

	/** Every fix, oldest first. */
	public ArrayList<LocationPoint> getPoints() {
		ArrayList<LocationPoint> points = new ArrayList<LocationPoint>();
		Cursor c = helper.getReadableDatabase().query("points",
				new String[] {"_id", "latitude", "longitude", "time", "type"}, null, null, null, null, "time, _id");
		try {
			while (c.moveToNext()) {
				// Columns are read by their index in the projection above.
				points.add(new LocationPoint(c.getLong(0), c.getDouble(1), c.getDouble(2), c.getLong(3), c.getInt(4)));
			}
		} finally {
			c.close();
			helper.close();
		}
		return points;
	}

	/** The records made from the fixes, oldest first; each lasts until its last fix. */
	public ArrayList<LocationRecord> getLocations() {
		ArrayList<LocationRecord> records = new ArrayList<LocationRecord>();
		LocationRecord record = null;
		float[] distance = new float[1];
		for (LocationPoint point : getPoints()) {
			if (record != null) {
				// Distance is measured from the record's own position, not from the previous fix.
				// With fixes 100 m apart in a line, the second joins the first, and the third, 200
				// m away, starts a new record.
				Location.distanceBetween(record.latitude, record.longitude, point.latitude, point.longitude, distance);
			}
			if (record == null || distance[0] > RECORD_RADIUS) {
				// A new record starts with the first point and whenever a point is over 150 m
				// away.
				record = new LocationRecord(point);
				records.add(record);
			} else {
				record.nearbyPoints.add(point);
				// Duration runs from the record's time to its latest point: points at 1000 and
				// 61000 ms give 60000.
				record.duration = point.time - record.time;
			}
		}
		return records;
	}
}
