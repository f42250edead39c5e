/*
 * Keeps a singleton that predicts which apps to offer for the time of day. It merges those
 * predictions with the launcher's app list, and records each app launch. Time predictions arrive
 * from a server request keyed by the device's advertising id, are grouped by hour slot in memory
 * and persisted, and are reloaded on start through fetchRecommendList. Fetches are rescheduled on
 * the shared main handler after success, failure or missing network, with a retry counter shared
 * by all paths. Launch handling updates per-folder and global sort statistics in the background.
 * It then queues a usage log and tells registered listeners on the main thread.
 */
package com.albelio.launcher.smartbar;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.albelio.launcher.app.LauncherApplication;
import com.albelio.launcher.app.LauncherModel;
import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.launcher.ext.model.AppLogModel;
import com.albelio.launcher.ext.model.AppSortModel;
import com.albelio.launcher.ext.model.PredictedAppModel;
import com.albelio.launcher.ext.model.TimeAppInfo;
import com.albelio.libraries.http.Client;
import com.albelio.libraries.http.AdidLookup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

import org.json.JSONObject;

import unnamed.AndroidUtils;
import unnamed.ApiConfig;
import unnamed.AppInfoDao;
import unnamed.AppListManager;
import unnamed.AppLoader;
import unnamed.AppLogUploader;
import unnamed.AppSortDao;
import unnamed.AppUsageRecord;
import unnamed.BackgroundExecutor;
import unnamed.BaseDao;
import unnamed.IconCache;
import unnamed.Job;
import unnamed.RecentTimestamps;
import unnamed.SearchIndex;
import unnamed.TimeAppStore;
import android.os.AsyncTask;
import com.loopj.android.http.JsonHttpResponseHandler;
import java.util.Iterator;
import org.apache.http.Header;
import org.json.JSONException;

public class RecommendAppsManager {

    public static final String TAG = RecommendAppsManager.class.getSimpleName();
    /**
     * Source of a prediction; getTimeApps always tags its models as TIME.
     */
    public enum PreType {
        TIME, SIG_LOCATION, GLOBAL;
    } 
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built manager.
     */
    private static volatile RecommendAppsManager instance;
    Context context;
    TimeAppStore timeAppStore;
    private AppInfoDao appInfoProvider;
    private SearchIndex.SearchIndexHelper usageStats;
    private AppSortDao sortModelDao;
    private RecentTimestamps lastTimeStamps;
    private AppLogUploader pendingLogs;

    public interface Listener {
        void onRecommendChanged(boolean force);
        void onAppLogged(AppLogModel record);
    }
    /**
     * Listeners notified on recommendation changes and logged launches; iteration is
     * unsynchronized, so registration is expected on the thread that notifies.
     */
    public HashSet<Listener> listeners;
    
    /**
     * Count of consecutive failed fetches. A successful response resets it through resetRetryCount.
     */
    int retryCount = 0;
    public volatile boolean loading = false;
    /**
     * Posted on the main handler by every scheduling path; with no active network it reposts
     * itself one hour later instead of fetching.
     */
    Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            if (isNetworkAvailable(context)) {
                fetchRecommendations();
            } else {
                LauncherApplication.handler.postDelayed(fetchRunnable, 3600000L);
            }
        }
    };
    
    /**
     * Hour slot to ordered predictions; lookups use 0–23 for mid-hour slots and 24–47 for slots
     * near a full hour, as produced by currentHourIndex.
     */
    Map<Integer, TreeSet<TimeAppInfo>> timeAppsByHour = Collections
            .synchronizedMap(new HashMap<Integer, TreeSet<TimeAppInfo>>());
    /**
     * Registered in the constructor with the application context and never unregistered, so it
     * lives as long as the singleton.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.albelio.launcher.app.ACTION_PRE_WEEK_APP".equals(action)) {
                Context ctx = RecommendAppsManager.this.context;
                if (isNetworkAvailable(ctx)) {
                    fetchRecommendations();
                }
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                int minute = Calendar.getInstance().get(Calendar.MINUTE);
                // Slot boundaries of currentHourIndex fall at minutes 15 and 45, so listeners
                // re-query predictions around those ticks.
                if (minute == 0 || minute == 15 || minute == 45) {
                    notifyRecommendChanged(false);
                }
            }
        }
    };
    /**
     * Cached result for lastHourIndex; reused until the hour slot changes.
     */
    private ArrayList<PredictedAppModel> predictedApps;

    // Used by the task and callback classes.
    static void applyTimeApps(RecommendAppsManager manager, ArrayList list) {
        // Static accessors let the nested task and handler classes reach private state.
        manager.setTimeApps(list);
    }

    static void parseResponse(RecommendAppsManager manager, JSONObject object) {
        BackgroundExecutor.executeOnCachedPool(new ParseRecommendTask(manager, object));
    }

    /**
     * Returns the new counter value, always 0.
     */
    static int resetRetryCount(RecommendAppsManager manager) {
        manager.retryCount = 0;
        return 0;
    }

    public static RecommendAppsManager getInstance() {
        if (instance == null) {
            synchronized (RecommendAppsManager.class) {
                if (instance == null) {
                    // Built from the application context, so no activity is held by the singleton.
                    instance = new RecommendAppsManager(LauncherApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    private RecommendAppsManager(Context context) {
        this.context = context.getApplicationContext();
        this.timeAppStore = TimeAppStore.getInstance(this.context);
        this.appInfoProvider = AppInfoDao.getInstance(this.context);
        this.usageStats = SearchIndex.SearchIndexHelper.getInstance(this.context);
        this.sortModelDao = AppSortDao.getInstance(this.context);
        this.lastTimeStamps = RecentTimestamps.getInstance();
        this.pendingLogs = AppLogUploader.getInstance(context);
        this.listeners = new HashSet<>();
        this.predictedApps = new ArrayList<>();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.albelio.launcher.app.ACTION_PRE_WEEK_APP");
        filter.addAction(Intent.ACTION_TIME_TICK);
        this.context.registerReceiver(timeTickReceiver, filter);
    }

    /**
     * Returns up to two time predictions followed by the launcher app list; strict drops apps
     * already placed on the workspace.
     */
    public final ArrayList<PredictedAppModel> getPredictedApps(boolean useDefaultOrder, boolean strict) {
    	int hourIndex = currentHourIndex();
    	// Predictions are rebuilt only when the slot changed; lastHourIndex is updated only on a
    	// non-empty result, so an empty slot is looked up again on every call.
    	if (lastHourIndex != hourIndex) {
    		predictedApps = getTimeApps(hourIndex);
    		// A near-hour slot with no data falls back to the plain hour of day, e.g. at 23:50
    		// slot 24 is empty so hour 23 is used.
    		if (predictedApps.isEmpty() && hourIndex >= 24) {
    			predictedApps = getTimeApps(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    		}
    		if (!predictedApps.isEmpty()) {
    			lastHourIndex = hourIndex;
    		}
    	}
    	
    	AppListManager manager = AppListManager.getInstance();
        // Copy so shuffling does not reorder the list held by AppListManager.
        ArrayList<AppSortModel> apps = new ArrayList<>(manager.getApps());
        if (!useDefaultOrder) {
            Collections.shuffle(apps);
        }

        // The last launched app is the key with the largest timestamp; keys have the form
        // package#class.
        RecentTimestamps ts = RecentTimestamps.getInstance();
        // The app launched last is put first if it is a default app. It is added at index 0
        // without removing its other entry.
        String lastAppId = ts.timestamps.isEmpty() ? null
                : Collections.max(ts.timestamps.entrySet(), Map.Entry.comparingByValue()).getKey();
        if (!TextUtils.isEmpty(lastAppId)) {
            for (AppSortModel model : AppListManager.getInstance().getDefaultApps()) {
                if ((model.pkgName + "#" + model.clsName).equals(lastAppId)) {
                    apps.add(0, model);
                    break;
                }
            }
        }
        // Merging filters and de-duplicates, so the order here is only the order of preference.
        return mergeRecommendations(predictedApps, apps, strict);
    }
    
    private int lastHourIndex = -1;
    
    /**
     * Examples: 10:20 gives 10; 10:05 gives 34; 9:50 rolls to hour 10 and gives 34; 23:50 rolls to
     * 0 and gives 24.
     */
    private static int currentHourIndex() {
    	int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    	int minute = Calendar.getInstance().get(Calendar.MINUTE);
    	// Within 15 minutes of the full hour h the slot is h + 24,
    	// otherwise it is the plain hour of day.
    	if (minute >= 45) {
    		if (++hour == 24)
    			hour = 0;
    		return hour + 24;
    	} else if (minute < 15) {
    		return hour + 24;
    	} 
    	return hour;
    } 
    
    /**
     * Replaces all in-memory predictions; each hour gets a TreeSet, so entries follow
     * TimeAppInfo's natural order and equal entries collapse.
     */
    private void setTimeApps(ArrayList<TimeAppInfo> timeApps) {
        timeAppsByHour.clear();
        for (TimeAppInfo app : timeApps) {
            TreeSet<TimeAppInfo> timeAppInfos = timeAppsByHour.get(app.hour);
            if (timeAppInfos == null) {
                TreeSet<TimeAppInfo> set = new TreeSet<TimeAppInfo>();
                set.add(app);
                timeAppsByHour.put(app.hour, set);
            } else {
                timeAppInfos.add(app);
            }
        }
    }
    
    /**
     * Builds launchable models for one slot, labelled from the icon cache; an unknown slot yields
     * an empty list.
     */
    private ArrayList<PredictedAppModel> getTimeApps(int currentHour) {
        ArrayList<PredictedAppModel> recommends = new ArrayList<>();
        TreeSet<TimeAppInfo> timeAppInfos = timeAppsByHour.get(currentHour);
        if (timeAppInfos == null) {
            return recommends;
        }
        for (TimeAppInfo info : timeAppInfos) {
            PredictedAppModel model = new PredictedAppModel();
            model.pkgName = info.pkgName;
            model.clsName = info.className;

            Intent launchIntent = new Intent();
            launchIntent.setComponent(new ComponentName(
                    info.pkgName, model.clsName));
            model.appLabel = IconCache.getInstance().getLabel(launchIntent);
            model.mPredictType = PreType.TIME;
            // Stored indices start at 1, so index 1 becomes prediction index 0.
            model.mPredictIndex = info.index - 1;
            recommends.add(model);
        }
        return recommends;
    }

    /**
     * Time predictions come first, then the remaining apps in the given order; each entry's
     * mRealIndex is its position in the merged list.
     */
    private ArrayList mergeRecommendations(
            ArrayList<PredictedAppModel> timeApps,
            ArrayList<AppSortModel> apps, boolean skipRedundantApps) {
        int insertedPreds = 0;
        ArrayList<AppSortModel> mergedApps = new ArrayList<>();
        ArrayList<String> pkgs = appInfoProvider.getAllPkgNames();
        // At most two time predictions are inserted; skipped or already present ones do not count
        // toward the two.
        if (timeApps.size() > 0) {
        	for (PredictedAppModel app : timeApps) {
                if (shouldSkip(pkgs, app, skipRedundantApps)) {
                    continue;
                }
                if (!mergedApps.contains(app)) {
                    app.mRealIndex = insertedPreds;
                    mergedApps.add(insertedPreds, app);
                    ++insertedPreds;
                }
                if (insertedPreds == 2) {
                    break;
                }
			}
        }

        // Counts every app including skipped ones, so the index given to fromSortModel is the
        // position in the input list, not the output.
        int realIndex = 0;
        for (AppSortModel model : apps) {
            PredictedAppModel last = PredictedAppModel
                    .fromSortModel(model, realIndex++);
            // Apps already placed as time predictions, by PredictedAppModel equality, are not
            // added twice.
            if (mergedApps.contains(last)) {
                continue;
            }
            if (shouldSkip(pkgs, model, skipRedundantApps)) {
                continue;
            }
            last.mRealIndex = mergedApps.size();
            mergedApps.add(last);
        }
        return mergedApps;
    }

    /**
     * True for models lacking a package or class, packages unknown to the app info store,
     * workspace apps in strict mode, or ignored packages.
     */
    private static boolean shouldSkip(ArrayList validPkgs, AppSortModel model, boolean skipRedundantApps) {
        if (TextUtils.isEmpty(model.pkgName) || TextUtils.isEmpty(model.clsName)) {
            return true;
        }
        if (!validPkgs.contains(model.pkgName)) {
            return true;
        }
        if (skipRedundantApps) {
            if (LauncherModel.workspaceAppKeys.contains(model.pkgName + "#" + model.clsName)) {
                return true;
            }
        }
        if (AppUsageRecord.IGNORED_PACKAGES.contains(model.pkgName)) {
            return true;
        }
        return false;
    }

    /**
     * Installs the stored time predictions, then schedules the server fetch: soon when none are
     * stored.
     */
    public final void fetchRecommendList() {
        // The task reads storage off the main thread, then calls scheduleFetch from onPostExecute.
        BackgroundExecutor.executeOnCachedPool(new LoadTimeAppsTask(this));
    }

    /**
     * Urgent fetches start within a minute; otherwise the fetch is spread randomly before the next
     * local midnight and listeners refresh from the stored data now.
     */
    public final void scheduleFetch(boolean urgent) {
        long fetchDelay = 
                urgent ? AndroidUtils.nextLongBounded(new Random(), 60 * 1000) 
                : randomDelayToMidnight();
        LauncherApplication.handler.postDelayed(fetchRunnable, fetchDelay);
        if (!urgent) {
            notifyRecommendChanged(false);
        }
    }

    public final void notifyRecommendChanged(boolean force) {
        for (Listener listener : listeners) {
            listener.onRecommendChanged(force);
        }
    }
    
    public final void notifyAppLogged(AppLogModel model) {
        for (Listener listener : listeners) {
            listener.onAppLogged(model);
        }
    }
    
    /**
     * Failures one to five retry after one minute each; the sixth resets the counter and waits
     * twelve hours before the next attempt.
     */
    final void retryFetch() {
        ++retryCount;
        if (retryCount <= 5) {
            LauncherApplication.handler.postDelayed(fetchRunnable, 60000L);
        } else {
            retryCount = 0;
            LauncherApplication.handler.postDelayed(fetchRunnable, 43200000L);
        }
    }

    /**
     * The bound is the time left until midnight of the next day, e.g. at 18:00 it is about
     * 21,600,000 ms.
     */
    private static long randomDelayToMidnight() {
        Random random = new Random();
        Date date = new Date();
        Calendar tmr = Calendar.getInstance();
        tmr.setTime(date);
        tmr.add(Calendar.DATE, 1);
        tmr.set(Calendar.HOUR_OF_DAY, 0);
        tmr.set(Calendar.MINUTE, 0);
        tmr.set(Calendar.SECOND, 0);
        // Absolute value keeps the bound non-negative.
        long bound = Math.abs(tmr.getTimeInMillis() - date.getTime());
        return AndroidUtils.nextLongBounded(random, bound);
    }

    /**
     * True only when an active network exists and reports itself available; a missing connectivity
     * service counts as offline.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws when the HTTP client was never initialized; callers on the handler rely on that
     * initialization happening first.
     */
    public final void fetchRecommendations() {
        if (Client.instance == null) {
            throw new RuntimeException("please init the client first");
        }
        Client.ensureReady(Client.instance);
        // The advertising id lookup runs in the background, so a first call usually still has no
        // id and falls through to retryFetch.
        if (TextUtils.isEmpty(Client.adid)) {
            BackgroundExecutor.runInBackground(new AdidLookup());
        }
        if (!TextUtils.isEmpty(Client.adid)) {
            String urlFormat = ApiConfig.getEndpoint(1006);
            if (Client.instance == null) {
                throw new RuntimeException("please init the client first");
            }
            Client.ensureReady(Client.instance);
            if (TextUtils.isEmpty(Client.adid)) {
                BackgroundExecutor.runInBackground(new AdidLookup());
            }
            // The endpoint is a format string that takes the advertising id.
            String url = String.format(urlFormat, Client.adid);
            if (Client.instance == null) {
                throw new RuntimeException("please init the client first");
            }
            Client client = Client.ensureReady(Client.instance);
            // The handler either parses the response or calls retryFetch, so every request ends in
            // a rescheduled fetch.
            RecommendHandler listener = new RecommendHandler(this);
            client.request(context, url, Client.RequestMethod.GET, null, listener);
		} else {
			retryFetch();
		}
    }

    public final void onAppLaunched(final AppUsageRecord record) {
        onAppLaunched(record, null);
    }

    /**
     * The model captures launch time and the previous launch time, which is 0 for a first launch.
     * Category lookup, sort update and log upload run only when markIfAbsent returns true; stored,
     * when given, runs on the main thread once the launch is stored.
     */
    public final void onAppLaunched(final AppUsageRecord record, final Job stored) {
        // Built on the caller's thread so the label and launch time reflect the moment of launch.
        final AppLogModel model = new AppLogModel();
        Intent launchIntent = new Intent();
        launchIntent.setComponent(new ComponentName(record.pkgName, record.clsName));
        model.appLabel = IconCache.getInstance().getLabel(launchIntent);
        model.pkgName = record.pkgName;
        model.clsName = record.clsName;
        model.timeStamp = System.currentTimeMillis();
        model.category = record.category;
        model.folder = record.folder;
        model.openPlaceType = record.openPlaceType;
        model.openPlaceName = record.openPlaceName;
        
        String appId = record.pkgName + "#" + record.clsName;
        // Read before markIfAbsent so the previous launch time is captured, not the current one.
        Long lastTimeStamp = lastTimeStamps.timestamps.get(appId);
        model.lastTimeStamp = lastTimeStamp != null ? lastTimeStamp : 0;

        if (lastTimeStamps.markIfAbsent(appId)) {
            BackgroundExecutor.runInBackground(new Job() {
                @Override
                public void run() {
                    // Missing or "Unknown" categories are filled from the first stored AppInfo for
                    // the package, or AppLoader.UNKNOWN_CATEGORY when none exists.
                    if ("Unknown".equals(model.category) || TextUtils.isEmpty(model.category)) {
                        ArrayList<AppInfo> fetchRst = appInfoProvider
                                .getAppsByPkgName(model.pkgName, true);
                        model.category = fetchRst.isEmpty() ? AppLoader.UNKNOWN_CATEGORY
                                : fetchRst.get(0).getCategoryName();
                    }
                    recordUsage(model, record.useDecay, stored);
                    // The log is queued after usage statistics are written.
                    addPendingLog(model);
                }
            });
        }
    }

	/**
	 * Runs on a background thread; database updates finish before the main-thread notification is
	 * posted.
	 */
	private void recordUsage(final AppLogModel model, boolean useDecay, final Job stored) {
	    String folder = model.folder;
	    // With a folder only that folder's record and the global record are updated; without one
	    // every stored record for the app is updated.
	    if (folder != null) {
	        AppSortModel usageRecord = sortModelDao
	                .getLatestByPkgClassFolder(
	                        model.pkgName, model.clsName, folder);
	        // A first launch in a folder inserts a record with count 1 and sort factor 1.0
	        // directly through the content resolver.
	        if (usageRecord == null) {
	            usageRecord = PredictedAppModel.fromCountModel(model);
	            usageRecord.lastTimeStamp = 0;
	            usageRecord.sortFactor = 1.0D;
	            usageRecord.totalCount = 1;
	            BaseDao dao = sortModelDao;
	            ContentValues values = AppSortDao.toContentValues(usageRecord);
	            dao.context.getContentResolver().insert(dao.getContentUri(), values);
	        } else {
	            // The previous launch time moves to lastTimeStamp before the new time is stored,
	            // giving the interval the factor is computed from.
	            usageRecord.lastTimeStamp = usageRecord.timeStamp;
	            usageRecord.timeStamp = model.timeStamp;
	            usageRecord.totalCount++;
	            // useDecay selects computeSortFactor; otherwise the WithDecay variant runs with
	            // weight 1.0. Here the count is incremented before computing.
	            if (useDecay) {
	                usageRecord.sortFactor = 
	                        AppSortDao.computeSortFactor(
	                                usageRecord.totalCount, 
	                                usageRecord.timeStamp, 
	                                usageRecord.lastTimeStamp,
	                                usageRecord.sortFactor, context, true);
	            } else {
	                usageRecord.sortFactor = 
	                        AppSortDao.computeSortFactorWithDecay(
	                                usageRecord.totalCount, 
	                                usageRecord.timeStamp, 
	                                usageRecord.lastTimeStamp, 
	                                usageRecord.sortFactor, true, 1.0D);
	            }
	            sortModelDao.updateModel(usageRecord);
	        }
	        // Lets the DAO adjust the other records in this folder after this launch.
	        sortModelDao.updateSortFactors(
	                folder, usageRecord.pkgName, usageRecord.clsName, usageRecord.timeStamp);
	        
	        // The global record is looked up under the folder key "g10b41"; if none exists nothing
	        // global is updated.
	        AppSortModel globalRecord = sortModelDao
	                .getLatestByPkgClassFolder(
	                        model.pkgName, model.clsName, "g10b41");
	        if (globalRecord != null) {
	            globalRecord.lastTimeStamp = globalRecord.timeStamp;
	            globalRecord.timeStamp = model.timeStamp;
	            // Unlike the folder branch, the factor is computed with the count from before this
	            // launch and incremented afterwards.
	            globalRecord.sortFactor = AppSortDao.computeSortFactor(
	            		globalRecord.totalCount,
	            		globalRecord.timeStamp,
	            		globalRecord.lastTimeStamp,
                        globalRecord.sortFactor, context, true);
                globalRecord.totalCount++;
                // The search index gets the same factor so search ranking follows launch
                // frequency.
                usageStats.updateSortFactor(
                        globalRecord.pkgName, globalRecord.sortFactor);
                sortModelDao.updateModel(globalRecord);
	        }
        } else {
            // Each folder record for the app gets the new timestamp and a factor computed before
            // its count is incremented.
            ArrayList<AppSortModel> allFolders = sortModelDao
                    .queryByPkgAndClass(model.pkgName, model.clsName);
            for (AppSortModel ordered : allFolders) {
                ordered.lastTimeStamp = ordered.timeStamp;
                ordered.timeStamp = model.timeStamp;
                ordered.sortFactor = AppSortDao.computeSortFactor(
                        ordered.totalCount,
                        ordered.timeStamp,
                        ordered.lastTimeStamp,
                        ordered.sortFactor, context, true);
                ordered.totalCount++;
                usageStats.updateSortFactor(
                        ordered.pkgName, ordered.sortFactor);
                sortModelDao.updateModel(ordered);
            }
        }

        // On the main thread this reloads the app list in the background, refreshes listeners when
        // that finishes, and reports the logged launch; then stored runs.
        BackgroundExecutor.postToMain(new Job() {
            @Override
            public void run() {
                RecommendAppsManager manager = RecommendAppsManager.this;
                BackgroundExecutor.runThenPost(new ReloadAppsJob(manager),
                        new NotifyChangedJob(manager, false));
                notifyAppLogged(model);
                if (stored != null) {
                    stored.run();
                }
            }
        });
    }
	
	/**
	 * Adds the log only if an equal one is not already pending, but always schedules an upload.
	 */
	public final void addPendingLog(AppLogModel model) {
        AppLogUploader uploader = pendingLogs;
        if (!uploader.pendingLogs.contains(model)) {
            uploader.pendingLogs.add(model);
        }
        uploader.scheduleUpload();
    }

    /**
     * Loads persisted predictions; an empty store makes the following fetch urgent.
     */
    static final class LoadTimeAppsTask extends AsyncTask<Object, Object, Object> {
    
        final RecommendAppsManager manager;
    
        public LoadTimeAppsTask(RecommendAppsManager manager) {
            this.manager = manager;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Applying here, off the main thread, lets predictions be available before the fetch
            // is scheduled.
            ArrayList<TimeAppInfo> timeApps = (ArrayList<TimeAppInfo>) manager.timeAppStore.loadAll();
            RecommendAppsManager.applyTimeApps(manager, timeApps);
            return timeApps;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            ArrayList<TimeAppInfo> timeApps = (ArrayList<TimeAppInfo>) result;
            // Runs on the main thread, where the handler posting in scheduleFetch happens.
            manager.scheduleFetch(timeApps.isEmpty());
        }
    }

    /**
     * Reloads the app list. It is run before NotifyChangedJob so listeners see the updated list.
     */
    public static final class ReloadAppsJob extends Job { 
    
        /**
         * Held only for symmetry with the other jobs; run uses the AppListManager singleton.
         */
        final RecommendAppsManager manager;
    
        public ReloadAppsJob(RecommendAppsManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            AppListManager.getInstance().reload();
        }
    }

    /**
     * Notifies listeners with the given force flag; posted after ReloadAppsJob completes.
     */
    public static final class NotifyChangedJob extends Job { 
    
        final RecommendAppsManager manager;
        final boolean force;
    
        public NotifyChangedJob(RecommendAppsManager manager, boolean force) {
            this.manager = manager;
            this.force = force;
        }

        @Override
        public void run() {
            manager.notifyRecommendChanged(force);
        }
    }

    /**
     * Clears the store before saving, so hours missing from the new response do not survive.
     */
    static final class SaveTimeAppsJob extends Job { 
    
        final RecommendAppsManager manager;
        final HashMap map;
    
        SaveTimeAppsJob(RecommendAppsManager manager,HashMap map) {
            this.manager = manager;
            this.map = map;
        }

        @Override
        public void run() {
            manager.timeAppStore.clearAll();
            manager.timeAppStore.saveAll(map);
        }
    }

    /**
     * Parses a server response off the main thread, stores it, and schedules the next fetch;
     * onPostExecute refreshes listeners in every case.
     */
    static final class ParseRecommendTask extends AsyncTask<Object, Object, Object> { 
    
        final RecommendAppsManager manager;
        final JSONObject object;
    
        ParseRecommendTask(RecommendAppsManager manager,JSONObject object) {
            this.manager = manager;
            this.object = object;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // A missing is_ok key throws JSONException, which is handled like a failed fetch.
                boolean isSucceeded = object.getBoolean("is_ok");
                if (isSucceeded) {
                    HashMap<Integer, TreeSet<TimeAppInfo>> timeApps = 
                            new HashMap<Integer, TreeSet<TimeAppInfo>>();
                    JSONObject result = object.getJSONObject("result");
                    if (result != null) {
                        // Keys are package names; each value lists hour and rank pairs for that
                        // package.
                        Iterator<String> iter = result.keys();
                        String key, className, appTime;
                        while (iter.hasNext()) {
                            key = iter.next();
                            // Ignored or empty package names are dropped before any class lookup.
                            if (AppUsageRecord.IGNORED_PACKAGES.contains(key)
                                    || TextUtils.isEmpty(key)) {
                                continue;
                            }
                            // Packages whose launch class cannot be resolved on this device are
                            // dropped.
                            className = AppLoader.resolveClassName(manager.context, key);
                            if (TextUtils.isEmpty(className)) {
                                continue;
                            }
                            appTime = result.getString(key);
                            // Values look like "9|1;34|2", giving hour 9 with index 1 and hour 34
                            // with index 2; pieces with fewer than two fields are skipped.
                            for (String timeApp : appTime.split(";")) {
                                String[] hourApp = timeApp.split("\\|");
                                if (hourApp.length > 1) {
                                    int hour = Integer.valueOf(hourApp[0]);
                                    int timeIndex = Integer.valueOf(hourApp[1]);
                                    TreeSet<TimeAppInfo> set = timeApps.get(hour);
                                    if (set == null) {
                                        timeApps.put(hour, set = new TreeSet<TimeAppInfo>());
                                    }
                                    TimeAppInfo info = new TimeAppInfo();
                                    info.pkgName = key;
                                    info.className = className;
                                    info.hour = hour;
                                    info.index = timeIndex;
                                    set.add(info);
                                }
                            }
                        }
                        // Replaces the whole map at once, so readers see either the old or the new
                        // predictions.
                        manager.timeAppsByHour = timeApps;
                        BackgroundExecutor.runInBackground(new SaveTimeAppsJob(manager, timeApps));
                    }
                    // next_call is in seconds, defaulting to 43200 (twelve hours), and is
                    // multiplied by 1000 for the handler delay.
                    long recommendInterval = object.optLong("next_call", 43200L);
                    RecommendAppsManager.resetRetryCount(manager);
                    LauncherApplication.handler.postDelayed(manager.fetchRunnable, 1000L * recommendInterval);
                } else {
                    // A response with is_ok false counts as a failed fetch and uses the retry
                    // schedule.
                    manager.retryFetch();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                manager.retryFetch();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Listeners are refreshed even after a failure, keeping whatever predictions remain.
            manager.notifyRecommendChanged(false);
        }
    }

    /**
     * Routes the HTTP result: a JSON body goes to parsing, while both failure callbacks, with JSON
     * or text bodies, fall back to retryFetch.
     */
    static final class RecommendHandler extends JsonHttpResponseHandler {

        final RecommendAppsManager manager;

        RecommendHandler(RecommendAppsManager manager) {
            this.manager = manager;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            RecommendAppsManager.parseResponse(manager, response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            manager.retryFetch();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            manager.retryFetch();
        }

    }
}
