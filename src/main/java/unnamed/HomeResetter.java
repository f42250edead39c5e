/*
 * Switches the given activity on around a single HOME intent. The enable must come before
 * startActivity so the system sees a second candidate, and the reset follows at once.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Lets the user choose the home app again: a second HOME activity is enabled while the HOME intent
 * is sent, so Android finds a new candidate and asks which home app to use.
 */
public final class HomeResetter {

    public static void reset(Context context, Class<?> fakeHome) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName component = new ComponentName(context, fakeHome);
        // DONT_KILL_APP keeps the app's process alive while the component's state changes.
        packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(home);
        // Returns the component to the state its manifest declares.
        packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }
}
