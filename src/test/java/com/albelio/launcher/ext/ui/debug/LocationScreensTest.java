/*
 * Records six GPS fixes into the location history before each test. It then opens a debug map
 * screen, idles the main looper so the fragment draws, and inspects the map object the fragment
 * holds. The location screen shows every record with its path, circles and stepping buttons. The
 * significant screen shows only stays long enough to count.
 */
package com.albelio.launcher.ext.ui.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.albelio.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ExtendedMap;
import unnamed.LocationHistory;
import unnamed.MapMarker;

@RunWith(RobolectricTestRunner.class)
public class LocationScreensTest {
	private static final long MIN = 60 * 1000;

	/** Home from 0 to 12 min (three fixes within 150 m), a café from 20 to 25 min, then a shop. */
	@Before
	public void record() {
		LocationHistory history = new LocationHistory(RuntimeEnvironment.getApplication());
		// Each row holds latitude, longitude and minutes. At this latitude, 0.0005 degrees north
		// is about 55 m and 0.001 degrees east about 68 m, so the first three fixes stay close;
		// 52.51 lies about 1.1 km north.
		double[][] fixes = {{52.5000, 13.4000, 0}, {52.5005, 13.4000, 6}, {52.5000, 13.4010, 12},
				{52.5100, 13.4000, 20}, {52.5100, 13.4001, 25}, {52.5200, 13.4000, 40}};
		for (double[] f : fixes) {
			Location l = new Location("gps");
			l.setLatitude(f[0]);
			l.setLongitude(f[1]);
			// The minutes value is cast to long before the multiply, which is exact for these
			// whole numbers; 12 becomes 720000 ms.
			l.setTime((long) f[2] * MIN);
			history.add(l, 7);
		}
	}

	private FragmentActivity activity;

	private ExtendedMap open(Class<? extends FragmentActivity> screen) {
		Context context = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();
		// The fragment loads its records through the looper, so the looper is idled before the map
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container)).map;
	}

	@Test
	public void locationScreenDrawsEachRecordItsPathAndSteps() {
		ExtendedMap map = open(LocationActivity.class);
		// The six fixes form three records (home, café and shop), giving one marker and one path
		// point each.
		assertEquals(3, map.markers.size());
		assertEquals(3, map.polylines.get(0).options.points.size());
		// a hidden circle per record and per nearby fix, then a shown one per fix
		assertEquals(3 + 3 + 6, map.circles.size());
		MapMarker first = map.markers.get(0);
		assertTrue(first.settings.significant);
		assertFalse(map.markers.get(1).settings.significant);
		assertEquals(1.0f, first.getAlpha(), 0);

		MapMarker second = map.markers.get(1);
		// Clicking the second marker fills its info window with the café's rounded coordinates.
		map.onMarkerClickListener.onMarkerClick(second);
		TextView info = (TextView) second.infoWindow.findViewById(R.id.snippet);
		assertEquals("52.51,13.4", info.getText().toString());

		// With the second marker selected, the previous button centres the camera on the third
		// marker.
		activity.findViewById(R.id.previousButton).performClick();
		assertEquals(map.markers.get(2).getPosition(), map.camera.target);
	}

	@Test
	public void significantScreenShowsOnlyStaysOfTenMinutes() {
		ExtendedMap map = open(SignificantLocationActivity.class);
		// Home lasted 12 minutes, the café 5, and the shop has a single fix, so only home at 52.5
		// counts.
		assertEquals(1, map.markers.size());
		assertEquals(52.5, map.markers.get(0).getPosition().latitude, 0);
		assertTrue(map.polylines.isEmpty());
	}

	@Test
	public void significantScreenOpensWhenNoStayLastedTenMinutes() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("locations.db").getPath(), null, 0);
		// Deleting every fix up to 12 minutes removes home and leaves the café's 5 minutes as the
		// longest stay. The screen must still open, with no markers.
		db.delete("points", "time <= ?", new String[] {String.valueOf(12 * MIN)});
		db.close();
		assertTrue(open(SignificantLocationActivity.class).markers.isEmpty());
	}
}
