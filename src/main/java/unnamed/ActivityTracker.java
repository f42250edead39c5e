/*
 * Starts CoreService as a foreground service and later stops it. The application context from the
 * last start is kept in a static field, so stop needs no argument.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.albelio.sdk.data.CoreService;

/**
 * Switches location tracking on and off: tracking is CoreService running its engine.
 */
public final class ActivityTracker {
	private static Context context;

	public static void start(Context c) {
		// The application context is kept rather than c itself, so the static field never holds on
		// to an activity.
		context = c.getApplicationContext();
		ContextCompat.startForegroundService(context, new Intent(context, CoreService.class));
	}

	/** Stops the service that start started; nothing before the first start. */
	public static void stop() {
		if (context != null) {
			context.stopService(new Intent(context, CoreService.class));
		}
	}
}
