/*
 * Gives static access to one shared SharedPreferences and writes boolean flags into it, either in
 * the background or before returning.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences, the default file that the settings screen writes; set by
 * LauncherApplication.onCreate.
 */
public final class PrefsWriter {
    public static SharedPreferences prefs;

    /**
     * Stores a flag; with commit it is written before this returns, otherwise in the background.
     */
    public static void saveBoolean(String key, boolean value, boolean commit) {
        // prefs is read without a null check, so this works only after it has been assigned.
        SharedPreferences.Editor editor = prefs.edit().putBoolean(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
