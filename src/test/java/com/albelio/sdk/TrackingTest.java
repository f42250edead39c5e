/*
 * Starts CoreService twice and checks its foreground notification id. It feeds one GPS fix through
 * the shadow location manager and expects exactly one point in LocationHistory. After the service
 * is destroyed, the same fix must add nothing.
 */
package com.albelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.albelio.sdk.data.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import unnamed.LocationHistory;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	@Test
	public void coreServiceShowsItsNotificationAndRecordsLocationsUntilStopped() {
		Context context = RuntimeEnvironment.getApplication();
		ServiceController<CoreService> controller = Robolectric.buildService(CoreService.class,
				new Intent(context, CoreService.class)).create().startCommand(0, 1).startCommand(0, 2);
		assertEquals(1000, shadowOf(controller.get()).getLastForegroundNotificationId());
		ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.5);
		fix.setLongitude(13.4);
		fix.setTime(1000);
		locations.simulateLocation(fix);
		// Idling the main looper runs the listener callback posted for the fix.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, new LocationHistory(context).getPoints().size());

		controller.destroy();
		// The fix repeated after destroy leaves the count at 1, so the stopped service no longer
		// records.
		locations.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, new LocationHistory(context).getPoints().size());
	}
}
