package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service the app reports events to: it only logs the event id.
 */
public final class AnalyticsTracker {
    public static void onEvent(Context context, String eventId) {
        Log.d("AnalyticsTracker", eventId);
    }
}
