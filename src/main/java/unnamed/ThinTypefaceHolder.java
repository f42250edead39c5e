/*
 * Loads the Roboto-Thin font from the app assets on first request and keeps it in a static field
 * for later calls.
 */
package unnamed;

import android.graphics.Typeface;

import com.albelio.launcher.app.LauncherApplication;

public final class ThinTypefaceHolder {
    private static ThinTypefaceHolder instance = null;
    private static Typeface typeface = null;

    public static Typeface getThinTypeface() {
        if (typeface == null) {
            if (instance == null) {
                instance = new ThinTypefaceHolder();
            }
            // Needs LauncherApplication.getInstance() to return a live application on the first
            // call; later calls skip this load.
            typeface = Typeface.createFromAsset(LauncherApplication.getInstance().getResources().getAssets(), "Roboto-Thin.ttf");
        }
        return typeface;
    }
}
