/*
 * Keeps one shared list of launcher activities and updates it when a package is added, removed or
 * changed. Each package call first asks PackageManager for the package's MAIN/LAUNCHER activities,
 * then compares that answer with launchableApps. Entries that are gone are removed, new ones are
 * added, and existing ones get their icon, label and search entry refreshed. Every change is
 * recorded in removedApps or addedApps for the caller. The icon cache is always locked while it is
 * changed. The same single instance also passes labels on to the search index and the app DAO.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.albelio.launcher.app.LauncherApplication;
import com.albelio.launcher.ext.model.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the in-memory list of launchable activities. Package changes are mirrored into the search
 * index (searchIndex) and the usage records. addedApps and removedApps collect changes for callers;
 * this class only appends to them.
 */
public class AllAppsList {
    /**
     * volatile is what makes the double-checked creation in getInstance safe. Without it, another
     * thread could see a half-built instance.
     */
    private static volatile AllAppsList instance;
    private IconCache iconCache;
    private SearchIndex.SearchIndexHelper searchIndex;
    private AppInfoDao appInfoDao;
    public ArrayList<LauncherAppInfo> addedApps = new ArrayList<LauncherAppInfo>();
    /**
     * volatile makes a reassigned list visible to other threads, but the list itself gets no
     * locking. 42 is only the initial capacity.
     */
    public volatile ArrayList<LauncherAppInfo> launchableApps = new ArrayList<LauncherAppInfo>(42);
    public ArrayList<LauncherAppInfo> launchableAppsCopy = new ArrayList<LauncherAppInfo>(42);
    public ArrayList<LauncherAppInfo> removedApps = new ArrayList<LauncherAppInfo>();

    private AllAppsList(IconCache iconCache, Context context) {
        this.iconCache = iconCache;
        this.searchIndex = SearchIndex.SearchIndexHelper.getInstance(context);
        this.appInfoDao = AppInfoDao.getInstance(context);
    }

    /**
     * Arguments of the first call build the instance; later arguments are ignored.
     */
    public static AllAppsList getInstance(IconCache iconCache, Context context) {
        // The first check avoids taking the lock once the instance exists. The second check stops
        // two threads that both passed the first check from each building an instance.
        if (instance == null) {
            synchronized (AllAppsList.class) {
                if (instance == null) {
                    instance = new AllAppsList(iconCache, context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns the MAIN/LAUNCHER activities of one package, never null.
     */
    private static List queryLauncherActivities(LauncherApplication app, String packageName) {
        PackageManager pm = app.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage(packageName);
        List apps = pm.queryIntentActivities(intent, 0);
        // The null branch turns a missing answer into an empty list, so callers can test size()
        // without a null check.
        if (apps != null) {
            return apps;
        } else {
            return new ArrayList();
        }
    }

    /**
     * Matches by class name only; the list already comes from a single package.
     */
    private static boolean hasActivityNamed(List list, ComponentName componentname) {
        String name = componentname.getClassName();
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            ResolveInfo resolveinfo = (ResolveInfo) iterator.next();
            if (resolveinfo.activityInfo.name.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans by index and compares with ComponentName.equals, which matches both package and class.
     * addLaunchableApp relies on this scan to refuse duplicates.
     */
    private static boolean containsComponent(ArrayList apps, ComponentName componentname) {
        int i = 0;
        for (int j = apps.size(); i < j; i++) {
            if (((LauncherAppInfo) apps.get(i)).componentName.equals(componentname)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches on the component of the entry's intent, not on its componentName field. Returns null
     * when no entry matches, and syncPackage treats that as a new activity to add.
     */
    private LauncherAppInfo findApp(String pkgName, String clsName) {
        for (Iterator iterator = launchableApps.iterator(); iterator.hasNext(); ) {
            LauncherAppInfo launcherappinfo = (LauncherAppInfo) iterator.next();
            ComponentName componentname = launcherappinfo.intent.getComponent();
            if (pkgName.equals(componentname.getPackageName()) && clsName.equals(componentname.getClassName())) {
                return launcherappinfo;
            }
        }

        return null;
    }

    /**
     * Components already listed are skipped, so repeated adds do not duplicate entries.
     * launchableAppsCopy gets every new entry, but the removals below change only launchableApps.
     */
    public final void addLaunchableApp(LauncherAppInfo launcherappinfo) {
        if (containsComponent(launchableApps, launcherappinfo.componentName)) {
            return;
        } else {
            this.launchableApps.add(launcherappinfo);
            this.launchableAppsCopy.add(launcherappinfo);
            return;
        }
    }

    /**
     * Returns every launcher activity's class name, including ones already present and so not
     * added again.
     */
    public final ArrayList addActivitiesForPackage(LauncherApplication app, String packageName) {
        // Example: a package has launcher activities A and B, and A is already listed. The call
        // adds only B and returns ["A", "B"]. A package with no launcher activity returns an empty
        // list.
        ArrayList classNames = new ArrayList();
        List apps = AllAppsList.queryLauncherActivities(app, packageName);
        if (apps.size() > 0) {
            for (Iterator iterator = apps.iterator(); iterator.hasNext(); ) {
                ResolveInfo resolveinfo = (ResolveInfo) iterator.next();
                PackageManager packageManager = app.getPackageManager();
                addLaunchableApp(new LauncherAppInfo(packageManager, resolveinfo, iconCache, null));
                classNames.add(resolveinfo.activityInfo.name);
            }

        }
        return classNames;
    }

    /**
     * Only entries whose intent component has this package are removed. Each one is recorded in
     * removedApps before it leaves launchableApps.
     */
    public final void removePackage(String packageName) {
        ArrayList apps = launchableApps;
        // Walks backwards so removing index i does not shift entries still to be visited.
        for (int i = apps.size() - 1; i >= 0; i--) {
            LauncherAppInfo launcherappinfo = (LauncherAppInfo) apps.get(i);
            if (packageName.equals(launcherappinfo.intent.getComponent().getPackageName())) {
                removedApps.add(launcherappinfo);
                apps.remove(i);
                searchIndex.deleteByPackage(packageName);
            }
        }

        // Clears the whole icon cache, not only this package's icons.
        synchronized (iconCache.cache) {
            iconCache.cache.clear();
        }

    }

    /**
     * Brings the app list in line with the launcher activities of a package.
     * Returns 1 when activities were removed, 2 when existing entries were refreshed,
     * 3 when the package has no launcher activity left, 0 otherwise.
     */
    public final int syncPackage(LauncherApplication app, String packageName) {
        // result keeps the last branch that set it. A package with removed and refreshed
        // activities returns 2, not 1.
        int result = 0;
        // The package is queried once. The result decides the branch: some launcher activities
        // left means remove the missing ones and refresh or add the rest, and none left means drop
        // the whole package.
        List list = AllAppsList.queryLauncherActivities(app, packageName);
        if (list.size() > 0) {
            // Backwards, so removals do not shift unvisited indexes.
            for (int i = launchableApps.size() - 1; i >= 0; i--) {
                LauncherAppInfo launcherappinfo = launchableApps.get(i);
                ComponentName componentname = launcherappinfo.intent.getComponent();
                // A listed entry of this package whose class is no longer in the query result is
                // treated as uninstalled. Its icon is evicted and it is moved to removedApps.
                if (packageName.equals(componentname.getPackageName()) && !hasActivityNamed(list, componentname)) {
                    removedApps.add(launcherappinfo);
                    synchronized (iconCache.cache) {
                        iconCache.cache.remove(componentname);
                    }

                    launchableApps.remove(i);
                    searchIndex.deleteByPackage(packageName);
                    result = 1;
                }
            }

            // Second pass over the current activities. Unknown ones go through addLaunchableApp
            // without touching result, while known ones are refreshed. Example: the list holds A
            // and B, and the package now has B and C. A is removed (result 1), B is refreshed
            // (result 2) and C is added, so the call returns 2. A package whose activities are all
            // new returns 0.
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ResolveInfo resolveinfo = (ResolveInfo) list.get(i);
                LauncherAppInfo launcherappinfo = findApp(resolveinfo.activityInfo.applicationInfo.packageName, resolveinfo.activityInfo.name);
                if (launcherappinfo == null) {
                    PackageManager packageManager = app.getPackageManager();
                    LauncherAppInfo launcherAppInfo = new LauncherAppInfo(packageManager, resolveinfo, iconCache, null);
                    addLaunchableApp(launcherAppInfo);
                } else {
                    ComponentName componentname = launcherappinfo.componentName;
                    synchronized (iconCache.cache) {
                        // The cached entry is dropped before fillItemInfo refills the item from
                        // the new ResolveInfo.
                        iconCache.cache.remove(componentname);
                    }

                    iconCache.fillItemInfo(launcherappinfo, resolveinfo, null);
                    addedApps.add(launcherappinfo);
                    // The search entry is replaced rather than kept. The old one is deleted by its
                    // "package#class" description, and a fresh AppInfo with the current label is
                    // inserted and written to the DAO.
                    searchIndex.deleteByDescription(packageName + "#" + launcherappinfo.componentName.getClassName());
                    AppInfo appinfo = new AppInfo();
                    appinfo.setAppLabel(iconCache.getLabel(launcherappinfo.intent));
                    iconCache.getLabel(launcherappinfo.intent);
                    appinfo.setPkgName(ItemInfo.getPackageName(launcherappinfo.intent));
                    appinfo.setClsName(launcherappinfo.componentName.getClassName());
                    searchIndex.insertApp(appinfo);
                    appInfoDao.updateLabelAndClass(appinfo);
                    result = 2;
                }
            }

        } else {
            // No launcher activity is left, so every entry of the package is removed. If none were
            // listed, result stays 0.
            for (int i = launchableApps.size() - 1; i >= 0; i--) {
                LauncherAppInfo launcherappinfo = launchableApps.get(i);
                ComponentName componentname = launcherappinfo.intent.getComponent();
                if (packageName.equals(componentname.getPackageName())) {
                    removedApps.add(launcherappinfo);
                    synchronized (iconCache.cache) {
                        iconCache.cache.remove(componentname);
                    }

                    launchableApps.remove(i);
                    searchIndex.deleteByPackage(packageName);
                    result = 3;
                }
            }

        }
        return result;
    }
}
