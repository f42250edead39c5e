/*
 * Turns a package name into its application label through PackageManager. It falls back to the
 * package name itself when the package is not installed.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/** Names an installed package by its application label. */
public final class AppKeyResolver {
    private AppKeyResolver() {
    }

    /** The package's label; the package name when it is not installed. */
    public static String loadAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
