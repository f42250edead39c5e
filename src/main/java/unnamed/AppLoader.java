/*
 * Static helpers for launching apps and listing them. They build the standard MAIN/LAUNCHER intent
 * for one component, start it from the application context and report whether it was found. They
 * also record launches for RecommendAppsManager and query PackageManager for a package's launcher
 * activity or for every launchable activity. The category constants name the fallback categories
 * the app's data uses.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.albelio.launcher.app.LauncherApplication;
import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.launcher.ext.model.PredictedAppModel;
import com.albelio.launcher.smartbar.RecommendAppsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts activities from the application context and names the launcher activity of a package.
 */
public final class AppLoader {
    /**
     * The category of apps the server has not placed, and the name of the folder that holds them.
     */
    public static final String DEFAULT_CATEGORY = "Other";
    /**
     * The category of a launch whose app has no stored category.
     */
    public static final String UNKNOWN_CATEGORY = "Unknown";
    /**
     * Matches every stored category in a LIKE search.
     */
    public static final String CATEGORY_KEY = "";

    /**
     * Starts the intent in a new task; ActivityNotFoundException reaches the caller.
     */
    public static void startActivity(Intent intent) {
        // The application context is not an activity, and Android refuses to start an activity
        // from such a context unless FLAG_ACTIVITY_NEW_TASK is set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LauncherApplication.getAppContext().startActivity(intent);
    }

    /**
     * The launch intent of one activity, as the home screen starts it.
     */
    public static Intent buildIntent(String pkgName, String clsName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(pkgName, clsName));
        // RESET_TASK_IF_NEEDED lets Android reset an existing task of the app when it is brought
        // forward, as a launch from the home screen does.
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * Launches the activity; false when it is not installed.
     */
    public static boolean launch(String pkgName, String clsName) {
        // Only ActivityNotFoundException becomes false. Other failures, such as a
        // SecurityException, still reach the caller.
        try {
            startActivity(buildIntent(pkgName, clsName));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Records a launch the caller has started, from the place (an AppLogModel.OPEN_IN_ value) and
     * the named source within it, for the smart bar's predictions and the upload.
     */
    public static void launch(String pkgName, String clsName, int openPlaceType, String source) {
        // The record has no folder or category, and it is marked to decay with time.
        RecommendAppsManager.getInstance().onAppLaunched(
                new AppUsageRecord(pkgName, clsName, null, null, true, openPlaceType, source));
    }

    /**
     * Where a predicted app came from: its prediction's type (time of day, place or overall use).
     */
    public static String sourceOf(PredictedAppModel model) {
        // Gives the name of the enum constant, or null when the prediction has no type.
        return model.mPredictType == null ? null : model.mPredictType.name();
    }

    /**
     * The class name of the package's launcher activity, or null when it has none.
     */
    public static String resolveClassName(Context context, String pkgName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkgName);
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        // When a package has several launcher activities, only the first one PackageManager
        // returns is used.
        return infos.isEmpty() ? null : infos.get(0).activityInfo.name;
    }

    /**
     * Every launchable activity as an app entry in the default category, not newly installed.
     */
    public static ArrayList<AppInfo> loadApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        // The query has no package filter, so this builds one entry per activity, and a package
        // with two launcher activities gives two entries. The category is left null.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            AppInfo app = new AppInfo();
            app.setPkgName(info.activityInfo.packageName);
            app.setClsName(info.activityInfo.name);
            app.setAppLabel(String.valueOf(info.loadLabel(pm)));
            app.setCategory(null);
            app.setIntent(buildIntent(app.getPkgName(), app.getClsName()));
            apps.add(app);
        }
        return apps;
    }
}
