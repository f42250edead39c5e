/*
 * Sends the stored app list and new-install events as JSON to endpoint 1002 through the shared
 * Client, then saves the answer's categories, launcher-activity rows, keywords and tags through
 * the DAOs. Each answer's category set is kept in categoryCache under an id sent in an
 * "action_category_apps" broadcast, and takeCategories hands it out once. uploadEvents starts a
 * request, and responseCallback sends successes to handleResponse on a background job and failures
 * to scheduleRetry. scheduleRetry posts retryTask, which calls uploadEvents again. The volatile
 * querying flag blocks new uploads until the current answer is handled or fails, and a repeating
 * inexact alarm starts QueryOtherService every three hours.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.albelio.launcher.app.InstallShortcutReceiver;
import com.albelio.launcher.app.QueryOtherService;
import com.albelio.launcher.ext.data.AppStatResponse;
import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.launcher.ext.model.Category;
import com.albelio.libraries.http.Client;
import com.albelio.libraries.http.AdidLookup;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use to query app categories and apps information from server.
 */
public class AppCategoryManager {
    private final String tag = AppCategoryManager.class.getSimpleName();
    public static AppCategoryManager instance;
    private Context context;
    /**
     * Set in uploadEvents and cleared when the request body is empty, in onFailure, and after the
     * success job finishes; uploadEvents does nothing while it is true.
     */
    private volatile boolean querying;
    /**
     * Type of the current request, -1 until the first upload; scheduleRetry may turn 3 into 4, and
     * the broadcast, the cache key and retryTask all read this field.
     */
    private int requestType;
    private AppInfoDao appInfoStore;
    /**
     * Once true, addInstalledCategories returns at once for the rest of this instance's life.
     */
    private boolean extraCategoriesAdded;
    // Cache ids handed out for broadcasts start from 100.
    private int nextCacheId;
    private AlarmManager alarmManager;
    /**
     * Starts QueryOtherService; every alarm call reuses this one PendingIntent, so cancel clears
     * the alarm set before.
     */
    private PendingIntent pendingIntent;
    /**
     * Failures since the last success; it drives the backoff in scheduleRetry and is zeroed on
     * success or after the sixth failure.
     */
    private int failureCount;
    /**
     * Category sets waiting to be taken, keyed by the broadcast id or by 3 for type 3 requests,
     * and removed by takeCategories.
     */
    private SparseArray<TreeSet<String>> categoryCache;
    /**
     * Runs once a request finishes. On success the failure count resets, and the work moves to a
     * background job so database writes stay off the callback thread. Any exception while handling
     * the response is treated like a failed request: it broadcasts and schedules a retry. querying
     * stays true until handling ends, so no new upload starts on top of an unprocessed response.
     */
    private RecommendResponseHandler responseCallback = new RecommendResponseHandler() {
        @Override
        public void onSuccess(final String json) {
            // Zeroed before the answer is parsed, so a failure while handling it counts as the
            // first failure and retries after one minute.
            failureCount = 0;
            BackgroundExecutor.runInBackground(new Job() {
                @Override
                public void run() {
                    try {
                        // Runs before parsing, so it takes effect even when handleResponse then
                        // throws.
                        appInfoStore.markAllQueried();
                        handleResponse(json);
                    } catch (Exception e) {
                        // Status 0 and null headers mark a failure raised while handling; it takes
                        // the network-failure path: a broadcast of -1, then a retry.
                        onFailure(0, null, json, e);
                    }
                    querying = false;
                }
            });
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            querying = false;
            // Marks that at least one attempt has finished, success or failure; it is written only
            // while still false.
            if (!PrefsWriter.prefs.getBoolean("DB_APP_CATEGORY_QUERYED", false)){
                PrefsWriter.saveBoolean("DB_APP_CATEGORY_QUERYED", true, false);
            }
            // -1 marks that no cached set exists for this broadcast.
            broadcastCategoryApps(-1);
            scheduleRetry();
        }
    };

    private AppCategoryManager(Context context) {
        // Holding the application context keeps no caller's Context alive for the singleton's
        // lifetime.
        this.context = context.getApplicationContext();
        initialize();
    }

    /**
     * Double-checked creation; only the first call's context is used, and later arguments are
     * ignored.
     */
    public static AppCategoryManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppCategoryManager.class) {
                if (instance == null) {
                    instance = new AppCategoryManager(context);
                }
            }
        }
        return instance;
    }

    private void initialize() {
        requestType = -1;
        nextCacheId = 100;
        appInfoStore = AppInfoDao.getInstance(context);
        categoryCache = new SparseArray<TreeSet<String>>();
        Intent it = new Intent(context, QueryOtherService.class);
        pendingIntent = PendingIntent.getService(context, 0, it, PendingIntent.FLAG_IMMUTABLE);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops any alarm already set with this PendingIntent; the new one first
        // fires three hours from now and repeats every three hours.
        alarmManager.cancel(pendingIntent);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR * 3, AlarmManager.INTERVAL_HOUR * 3, pendingIntent);
    }

    /**
     * Does nothing without an available active network or while a request is pending, and neither
     * case schedules a retry.
     */
    public void uploadEvents(int type) {
        TraceHelper.trace();
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                connected = networkInfo.isAvailable();
            }
        }
        if (connected && !querying) {
            synchronized (this){
                // Cancelling a posted retry keeps a queued retryTask from firing a second request
                // for the same work.
                requestType = type;
                BackgroundExecutor.cancelPosted(retryTask);
                querying = true;
            }
            BackgroundExecutor.runInBackground(new Job() {
                @Override
                public void run() {
                    // Reads the requestType field when the job runs, not the type argument.
                    String json = buildRequestJson(requestType);
                    if (!TextUtils.isEmpty(json)) {
                        if (Client.instance == null) {
                            throw new RuntimeException("please init the client first");
                        }
                        Client.ensureReady(Client.instance).post(context, ApiConfig.getEndpoint(1002), json, responseCallback);
                    } else {
                        // Nothing to send (no stored apps or a JSON error), so the flag is cleared
                        // here; no broadcast or retry follows.
                        querying = false;
                    }
                }
            });
        }
    }

    /**
     * Hands out a cached set once: the entry is removed, so a second call with the same id, or an
     * unknown id, returns a new empty set.
     */
    public TreeSet<String> takeCategories(int cacheId) {
        TreeSet<String> categories;
        synchronized (this){
            categories = categoryCache.get(cacheId);
            categoryCache.remove(cacheId);
        }
        if (categories != null) {
            return categories;
        }
        return new TreeSet<String>();
    }

    /**
     * Returns null when no apps are stored under AppLoader.CATEGORY_KEY or when building the JSON
     * fails.
     */
    private String buildRequestJson(int type) {
        String json = null;
        ArrayList<AppInfo> installedApps =
                appInfoStore.searchAppsByCategory(AppLoader.CATEGORY_KEY);
        if (installedApps.size() == 0) {
            return json;
        }

        JSONArray apps = new JSONArray();
        ArrayList<AppInfo> newInstalledApps = new ArrayList<AppInfo>();
        for (AppInfo app : installedApps) {
            // Unless the type is 3, an app not yet queried with newInstalled 1 becomes an install
            // event instead of a list entry; a second equal copy fails the contains check and
            // lands in the list. Type 3 puts every app in the list.
            if (type != 3 && !app.isQueryed() && app.getNewInstalled() == 1
                    && !newInstalledApps.contains(app)) {
                newInstalledApps.add(app);
            } else {
                try {
                    String appName = app.getAppLabel();
                    String pkgName = app.getPkgName();
                    // Apps without a package name are left out, and a JSONException drops only
                    // that app.
                    if (!TextUtils.isEmpty(pkgName)) {
                        JSONObject appObj = new JSONObject();
                        appObj.put("appname", appName);
                        appObj.put("bundleid", pkgName);
                        apps.put(appObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Date date = new Date();
        // One timestamp, in local time with a numeric zone offset, is shared by all install events
        // of this request.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        String occurTime = formatter.format(date);
        JSONObject reqJson = new JSONObject();
        JSONArray events = new JSONArray();
        if (Client.instance == null) {
            throw new RuntimeException("please init the client first");
        }
        Client.ensureReady(Client.instance);
        // The lookup only starts here and is not awaited, so this request still carries the
        // current Client.adid, which may be empty.
        if (TextUtils.isEmpty(Client.adid)) {
            BackgroundExecutor.runInBackground(new AdidLookup());
        }
        String adid = Client.adid;
        try {
            reqJson.put("adid", adid);
            // Example: type 2 with stored apps A (new, unqueried) and B gives events [{type 1,
            // bundleid A, appname, occur_time}, {apps [B], type 2}] beside the adid; the summary
            // event always comes last.
            for (AppInfo app : newInstalledApps) {
                String pkgName = app.getPkgName();
                if (!TextUtils.isEmpty(pkgName)) {
                    String appName = app.getAppLabel();
                    JSONObject event = new JSONObject();
                    event.put("type", 1);
                    event.put("bundleid", pkgName);
                    event.put("appname", appName);
                    event.put("occur_time", occurTime);
                    events.put(event);
                }
            }
            JSONObject event = new JSONObject();
            event.put("apps", apps);
            event.put("type", type);
            events.put(event);
            reqJson.put("events", events);
            json = reqJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void handleResponse(String json) {
        // 用来区分第一次是否拉取数据成功.
        if (!PrefsWriter.prefs.getBoolean("key_first_call_category_success", false)) {
            PrefsWriter.saveBoolean("key_first_call_category_success", true, false);
            // First success: the next alarm fires in ten minutes (600000 ms), then every three
            // hours.
            alarmManager.cancel(pendingIntent);
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 600000L,
                    AlarmManager.INTERVAL_HOUR * 3, pendingIntent);
        } else {
            // Later successes push the next alarm a full three hours out. Both branches run before
            // parsing, so even a rejected answer re-arms the alarm.
            alarmManager.cancel(pendingIntent);
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR * 3,
                    AlarmManager.INTERVAL_HOUR * 3, pendingIntent);
        }
        CategoryDao categoryDao = CategoryDao.getInstance(context);
        try {
            AppStatResponse response = ServiceLocator.getInstance().jsonMapper.readValue(json,AppStatResponse.class);
            // A rejected answer ends here with no cache entry, no broadcast and no retry; the
            // calling job still clears querying.
            if (!response.is_ok) {
                return;
            }
            final int appNum = response.result.size();
            // Answer categories missing from these stored names are collected in replace and saved
            // as new.
            final ArrayList<String> existedCategories = (ArrayList<String>) categoryDao.getAllCategories();
            HashSet<Category> replace = new HashSet<Category>();
            TreeSet<String> categories = new TreeSet<String>();
            ArrayList<AppInfo> validAppInfo = new ArrayList<AppInfo>();
            for (int i = 0; i < appNum; i++) {
                AppInfo appJson = response.getApp(i);
                String cateName = appJson.getCategoryName();
                // Every answer category enters the set, even when its package has no launcher
                // activity and adds no row.
                categories.add(cateName);
                String pkgName = appJson.getPkgName();
                long maxInstalls = appJson.getMaxInstalls();
                if (!existedCategories.contains(cateName)) {
                    replace.add(new Category(cateName));
                }
                InstallShortcutReceiver.handlePackage(pkgName);
                List<ResolveInfo> infos = queryLauncherActivities(context, pkgName);
                // One row per launcher activity: a package with two such activities gives two rows
                // sharing category, install count and keywords.
                if (infos.size() > 0) {
                    for (ResolveInfo ri : infos) {
                        if (ri.activityInfo != null) {
                            String clsName = ri.activityInfo.name;
                            AppInfo appInfo = new AppInfo();
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(pkgName, clsName));
                            appInfo.setAppLabel(IconCache.getInstance().getLabel(intent));
                            appInfo.setPkgName(pkgName);
                            appInfo.setClsName(clsName);
                            appInfo.setCategory(cateName);
                            appInfo.setMaxInstalls(maxInstalls);
                            appInfo.setKeywords(appJson.getKeywords());
                            validAppInfo.add(appInfo);
                        }
                    }
                }
            }
            // Rows are inserted, then their categories updated, then keywords indexed and the
            // resulting tags stored.
            appInfoStore.insertAppsBatch(validAppInfo);
            appInfoStore.updateCategoryBatch(validAppInfo);
            SearchIndex.SearchIndexHelper indexHelper = SearchIndex.SearchIndexHelper.getInstance(context);
            TagSearch.TagOpenHelper tagOpenHelper = TagSearch.TagOpenHelper.getInstance(context);
            tagOpenHelper.insertTags(indexHelper.updateKeywords(validAppInfo, tagOpenHelper.getAllTags()));
            ArrayList<Category> suggestCategories = new ArrayList<Category>();
            suggestCategories.addAll(replace);
            categoryDao.saveCategories(suggestCategories);
            // Type 3 adds stored categories that still have apps (first time only) and caches
            // under key 3; other types cache under nextCacheId.
            if (requestType == 3) {
                addInstalledCategories(categories);
                categoryCache.put(requestType, categories);
            } else {
                categoryCache.put(nextCacheId, categories);
            }
            
            if (!PrefsWriter.prefs.getBoolean("DB_APP_CATEGORY_QUERYED", false)){
                PrefsWriter.saveBoolean("DB_APP_CATEGORY_QUERYED", true, false);
            }
            // nextCacheId is broadcast and advanced for every successful answer, including type 3.
            broadcastCategoryApps(nextCacheId);
            nextCacheId++;
        } catch (IOException e) {
            e.printStackTrace();
            // A parse error takes the normal failure path, then control returns to the job, which
            // still clears querying.
            responseCallback.onFailure(0, null, json, e);
        }
    }

    /**
     * Returns the package's MAIN/LAUNCHER activities, or an empty list instead of null.
     */
    private static List<ResolveInfo> queryLauncherActivities(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkgName);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (activities != null) {
            return activities;
        }
        return new ArrayList<ResolveInfo>();
    }

    /**
     * Adds every stored category except CategoryNames.categoryOther that is missing from the set
     * and has at least one app. Example: {Games}, with stored Games, Tools and Other and apps in
     * Tools, becomes {Games, Tools}.
     */
    private void addInstalledCategories(TreeSet categories) {
        if (extraCategoriesAdded) {
            return;
        }
        extraCategoriesAdded = true;
        CategoryDao categoryDao = CategoryDao.getInstance(context);
        List<String> categoryList = categoryDao.getAllCategories();
        for (String category : categoryList) {
            if (!categories.contains(category) &&
                    !CategoryNames.categoryOther.equals(category)) {
                List<AppInfo> apps = appInfoStore.searchAppsByCategory(category);
                if (apps.size() > 0) {
                    categories.add(category);
                }
            }
        }
    }

    private void broadcastCategoryApps(int cacheId) {
        Intent intent = new Intent("action_category_apps");
        intent.putExtra("type", requestType);
        // A type 3 set is cached under key 3, so no id is sent with it.
        if (requestType != 3) {
            intent.putExtra("cache_id", cacheId);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Repeats the upload with the current requestType, which scheduleRetry may have changed from 3
     * to 4.
     */
    private Job retryTask = new Job() {
        @Override
        public void run() {
            uploadEvents(requestType);
        }
    };

    private void scheduleRetry() {
        failureCount++;
        // failureCount is at least 1 here, so any failed type 3 request falls back to stored
        // categories. The broadcast goes out before the type turns to 4, so it still carries type
        // 3, and later retries send type 4. A repeat call yields an empty set and no fallback.
        if (failureCount > 0 && requestType == 3) {
            TreeSet<String> categories = new TreeSet<String>();
            addInstalledCategories(categories);
            if (categories.size() > 0) {
                categoryCache.put(requestType, categories);
                broadcastCategoryApps(-1);
                requestType = 4;
                if (!PrefsWriter.prefs.getBoolean("DB_APP_CATEGORY_QUERYED", false)){
                    PrefsWriter.saveBoolean("DB_APP_CATEGORY_QUERYED", true, false);
                }
            }
        }
        // After the sixth failure in a row, retries stop and the count restarts; only a new
        // uploadEvents call sends again.
        if (failureCount > 5) {
            BackgroundExecutor.cancelPosted(retryTask);
            failureCount = 0;
            return;
        }
        // Backoff: the first failure waits 60 s, and the second through fifth wait 600 s each.
        int retryDuration = 60 * 1000;
        if (failureCount >= 2) {
            retryDuration *= 10;
        }
        BackgroundExecutor.postDelayed(retryTask, retryDuration);
    }
}
