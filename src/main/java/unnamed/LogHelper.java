/*
 * Sends debug messages to the Android log under the tag "Launcher".
 */
package unnamed;

import android.util.Log;

public final class LogHelper {
    public static void log(String message) {
        Log.d("Launcher", message);
    }
}
