/*
 * Keeps two lists of app entries for the launcher: one loaded from the stored sort data for a
 * single folder key, and a short list of default dial and camera apps. The single instance's
 * constructor queues a background job that fills both lists. Every public method locks the
 * instance, so a reload and a read never overlap; getApps hands out a copy, while getDefaultApps
 * returns its cached list itself.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.albelio.launcher.app.LauncherApplication;
import com.albelio.launcher.ext.model.AppSortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppListManager {

    private PackageManager packageManager;
    private AppSortDao storage;

    private List<AppSortModel> apps = Collections.synchronizedList(new ArrayList<>());
    private List<AppSortModel> defaultApps = Collections.synchronizedList(new ArrayList<AppSortModel>());

    private AppListManager() {
        packageManager = LauncherApplication.getInstance().getPackageManager();
        storage = AppSortDao.getInstance(LauncherApplication.getInstance());
        // Loading runs off the calling thread, so getApps can return an empty list until this job
        // has taken the lock and finished reload.
        BackgroundExecutor.runInBackground(new Job() {
            @Override
            public final void run() {
                reload();
                getDefaultApps(); // preload
            }
        });
    }

    private static AppListManager instance;

    public static AppListManager getInstance() {
        synchronized (AppListManager.class) {
            if (instance == null) {
                instance = new AppListManager();
            }

        }
        return instance;
    }

    public final synchronized List<AppSortModel> getApps() {
        // a copy, taken under the lock, that no reload changes while the caller walks it
        return new ArrayList<>(apps);
    }

    /**
     * Clears and refills under the same lock that getApps takes, so a reader sees the old list or
     * the new one, never a half-filled one.
     */
    public final synchronized void reload() {
        apps.clear();
        apps.addAll(storage.getTop30ByFolder("g10b41"));
    }

    public final synchronized List<AppSortModel> getDefaultApps() {
        // Built once: later calls return the cached list, unless no activity resolved, in which
        // case it stays empty and is rebuilt on the next call.
        if (defaultApps.isEmpty()) {
            defaultApps = new ArrayList<>();
            final List<Intent> quickIntents = new ArrayList<>();
            // dial
            quickIntents.add(new Intent(Intent.ACTION_DIAL));
            // camera
            quickIntents.add(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));

            for (int i = 0; i < quickIntents.size(); i++) {
                AppSortModel app = new AppSortModel();
                Intent intent = quickIntents.get(i);
                ResolveInfo defaultRi = packageManager.resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                // A match in the "android" package is the platform's chooser, not a real app, so
                // the first activity that handles the intent is used instead, or none if there is
                // no such activity.
                if (defaultRi != null && defaultRi.activityInfo != null &&
                        "android".equals(defaultRi.activityInfo.packageName)) {
                    List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
                    if (!infoList.isEmpty()) {
                        defaultRi = infoList.get(0);
                    } else {
                        defaultRi = null;
                    }
                }
                String className = (defaultRi != null && defaultRi.activityInfo != null) ?
                        defaultRi.activityInfo.name : null;
                String pkgName = (defaultRi != null && defaultRi.activityInfo != null) ?
                        defaultRi.activityInfo.packageName : null;
                if (!TextUtils.isEmpty(className) && !TextUtils.isEmpty(pkgName)) {
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                    mainIntent.setComponent(new ComponentName(pkgName, className));
                    app.appLabel = IconCache.getInstance().getLabel(mainIntent);
                    app.pkgName = pkgName;
                    app.clsName = className;
                    // Index 0 is the dial intent and index 1 the camera intent, so dialing gets
                    // the social category and the camera gets the photo and video one.
                    app.category = i == 0 ? CategoryNames.categorySocial : CategoryNames.categoryPhotoVideo;
                    defaultApps.add(app);
                }
            }
        }
        return defaultApps;
    }
}
