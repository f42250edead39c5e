/*
 * Prepares the data the search tests query: three apps, registered with Robolectric's package
 * manager and stored through the app DAOs, and a stub contacts provider returning two fixed phone
 * rows. install clears cached singletons, registers the provider, stores the apps once per
 * database, then polls the index until both an app and a contact are searchable. count is the
 * probe it polls with, and tests may reuse it.
 */
package com.albelio.launcher.search;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.albelio.launcher.ext.dao.IndexProvider;
import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.launcher.smartbar.RecommendAppsManager;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import unnamed.AppInfoDao;
import unnamed.AppSortDao;
import unnamed.RecentTimestamps;
import unnamed.SearchIndex;
import unnamed.TagSearch;

/**
 * The device data a search runs over: stored apps and a contacts provider with its own rows,
 * registered for the contacts authority as the device's would be.
 */
public final class SearchFixture {

    /**
     * Answers every query with the same two rows whatever the URI, projection or selection, so the
     * index always sees exactly these contacts; the write methods change nothing.
     */
    public static final class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            // One name is Chinese so pinyin matching can be tested, the other Latin; the numbers
            // share the prefix 015550, so only a longer digit query tells them apart.
            cursor.addRow(new Object[]{"张小明", "0155501234"});
            cursor.addRow(new Object[]{"Anna Berg", "0155509876"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Registers a package whose single activity, pkg + ".Main", carries the given label, then
     * returns an AppInfo naming the same package and class, so a stored app resolves to that
     * activity.
     */
    static AppInfo app(String label, String pkg, String category, String keywords) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[]{activity};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        AppInfo app = new AppInfo();
        app.setAppLabel(label);
        app.setPkgName(pkg);
        app.setClsName(pkg + ".Main");
        app.setCategory(category);
        // The whole keywords string becomes one array element, so "maps navigation" is stored as a
        // single keyword containing a space.
        app.setKeywords(new String[]{keywords});
        return app;
    }

    /** Stores the apps and contacts, then waits until the index has taken both in. */
    public static void install(Context context) throws Exception {
        // singletons that keep the last test's context and databases
        for (Class<?> type : new Class<?>[]{RecommendAppsManager.class, SearchIndex.SearchIndexHelper.class,
                TagSearch.TagOpenHelper.class, RecentTimestamps.class}) {
            // Each listed class must declare a static field named instance, or getDeclaredField
            // throws and install fails; set takes a null target because the field is static.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Creating the provider with this ProviderInfo registers it under the contacts authority,
        // so contact queries through the ContentResolver reach the Contacts stub.
        Robolectric.buildContentProvider(Contacts.class).create(info);
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        apps.add(app("微信", "com.tencent.mm", "Social", "chat messenger"));
        apps.add(app("Google Maps", "com.google.maps", "Travel", "maps navigation"));
        apps.add(app("Maps Lite", "com.example.mapslite", "Travel", "maps offline"));
        AppInfoDao dao = AppInfoDao.getInstance(context);
        // the app database outlives a test (and other tests replace its apps), so they are stored when missing
        if (dao.getAppsByPkgName("com.tencent.mm", false).isEmpty()) {
            // Only the first package is checked, so the app rows, their categories and their sort
            // rows are written together or not at all.
            dao.insertAppsBatch(apps);
            dao.updateCategoryBatch(apps);
            AppSortDao.getInstance(context).insertAppInfos(apps);
        }
        // Polls up to 100 times at 50 ms, about five seconds, until a pinyin app query and a
        // contact query both return rows; on timeout it returns quietly and the test's own
        // assertions fail instead.
        for (int i = 0; i < 100 && (count(context, "weixin") == 0 || count(context, "anna") == 0); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Runs a one-off index query and returns its row count, closing the cursor before returning.
     */
    public static int count(Context context, String query) {
        Cursor cursor = context.getContentResolver().query(IndexProvider.indexUri, null, null, new String[]{query}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
