/*
 * Gets one device location from the GPS and network providers and hands it to a caller's callback.
 * findLocation registers both listeners and starts a 20-second timer. The first fix or the
 * timeout, whichever comes first, decides the result. The listeners and the timeout task share the
 * timer, the timeoutTask field and the callback, and whoever wins the cancel() race reports the
 * result. If the timeout wins, it falls back to the providers' last known locations.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public final class LocationFinder {
	LocationManager locationManager;
	boolean gpsEnabled = false;
	boolean networkEnabled = false;
	LocationCallback callback;
	Timer timer;
	TimerTask timeoutTask;
	public static abstract class LocationCallback { public abstract void onLocationFound(Location location); }
	/**
	 * Returns false and reports null at once when neither provider is enabled. Otherwise it asks
	 * for updates with no minimum time or distance and returns true, and the result arrives later
	 * through the callback. Each call replaces the stored callback.
	 */
	public final boolean findLocation(Context context, LocationCallback callback) {
		this.callback = callback;
		//初始化 locationManager
		if (locationManager == null) {locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);}
		//GPS
		try {gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);} catch(Exception ex) {}
		// If a check throws, that flag keeps its earlier value, which is false on the first call.
		try {networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);} catch(Exception ex) {}
		if (!gpsEnabled && !networkEnabled) {
			callback.onLocationFound(null);
			return false;
		} else {
			if (gpsEnabled) {locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);}
			if (networkEnabled) {locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);}
			// A request still waiting is replaced: its timeout must not end this one.
			if (timer != null) {timer.cancel();}
			timer = new Timer();
			// The 20000 ms delay is 20 seconds. The listeners read timeoutTask to tell whether the
			// timeout has already run.
			timer.schedule(timeoutTask = new TimeoutTask(), 20000);
			return true;
		}
	}

	LocationListener gpsListener = new LocationListener() {
		// The first fix from either provider cancels the timeout and stops both listeners. A fix
		// after the timeout has started, or after another fix, is not reported, so the callback
		// fires once.
		public final void onLocationChanged(Location location) {if (!timeoutTask.cancel()) {return;} timer.cancel();callback.onLocationFound(location);locationManager.removeUpdates(this);locationManager.removeUpdates(networkListener);}
		public final void onProviderDisabled(String provider) {}
		public final void onProviderEnabled(String provider) {}
		public final void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	/**
	 * Mirrors the GPS listener, but removes itself and the GPS listener once it reports.
	 */
	LocationListener networkListener = new LocationListener() {
		public final void onLocationChanged(Location location) {if (!timeoutTask.cancel()) {return;} timer.cancel();callback.onLocationFound(location);locationManager.removeUpdates(this);locationManager.removeUpdates(gpsListener);}
		public final void onProviderDisabled(String provider) {}
		public final void onProviderEnabled(String provider) {}
		public final void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	/**
	 * Runs on the Timer's thread once no fix has arrived in time. It stops both listeners, then
	 * reports the newest last-known location from the enabled providers, or null if there is none.
	 */
	final class TimeoutTask extends TimerTask {
		public final void run() {
			//去除侦听器
			locationManager.removeUpdates(gpsListener);locationManager.removeUpdates(networkListener);
			Location gpsLocation=null, networkLocation=null;
			if (gpsEnabled) {gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);}
			if (networkEnabled) {networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);}
			//if there are both values use the latest one
			if (gpsLocation != null && networkLocation != null) {
				// Compares fix times: a GPS fix at 1000 beats a network fix at 900, and equal
				// times choose the network fix.
				if (gpsLocation.getTime() > networkLocation.getTime()) {callback.onLocationFound(gpsLocation);}
				else {callback.onLocationFound(networkLocation);}
			} else if (gpsLocation != null) {callback.onLocationFound(gpsLocation);}
			else if (networkLocation != null) {callback.onLocationFound(networkLocation);}
			else {callback.onLocationFound(null);}
		}
	}
}
