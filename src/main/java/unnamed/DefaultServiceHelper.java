/*
 * A ServiceHelper that asks LocationManager for updates from the enabled providers while it runs.
 * Each fix goes into LocationHistory with the activity type that ActivityManager last recognized.
 * start and stop set the running flag that isRunning reports.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Records the device's locations from Android's location service into LocationHistory, tagged with
 * the activity type last recognized, while it runs.
 */
public class DefaultServiceHelper implements ServiceHelper, LocationListener {
	/**
	 * Updates come at most once a minute per provider. The distance passed is 0, so no movement is
	 * needed for an update.
	 */
	static final long MIN_TIME_MS = 60 * 1000;

	private final LocationManager locationManager;
	private final LocationHistory history;
	private boolean running;

	public DefaultServiceHelper(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		history = new LocationHistory(context);
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	/** Listens to every enabled provider but the passive one, which only repeats the others' fixes. */
	@Override
	public void start() {
		// Only providers enabled at start time are asked. onProviderEnabled is empty, so a
		// provider switched on later is not picked up until the next start.
		for (String provider : locationManager.getProviders(true)) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				// The main looper makes onLocationChanged run on the main thread.
				locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, this, Looper.getMainLooper());
			}
		}
		running = true;
	}

	@Override
	public void stop() {
		// One removeUpdates call cancels the requests of every provider, because all of them share
		// this listener.
		locationManager.removeUpdates(this);
		running = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		// The activity type is read when the fix arrives, so it is the type current at that
		// moment.
		history.add(location, ActivityManager.Holder.INSTANCE.getType());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
