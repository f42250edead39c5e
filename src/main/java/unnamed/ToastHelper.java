/*
 * Shows short toast messages from a string resource or plain text, using the application context.
 */
package unnamed;

import android.widget.Toast;

import com.albelio.launcher.app.LauncherApplication;

/**
 * Short toasts from the application context.
 */
public final class ToastHelper {
    public static void show(int resId) {
        // The application context lets code with no Activity show a toast; Toast still needs a
        // thread with a Looper.
        Toast.makeText(LauncherApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(String text) {
        Toast.makeText(LauncherApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
