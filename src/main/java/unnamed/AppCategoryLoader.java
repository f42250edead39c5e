/*
 * Links category data to the launcher. The constructor registers a receiver for two category
 * actions and starts an app scan in the background until DB_APP_SCANED is set. run() uploads
 * events when a network is up, or otherwise posts the cached categories to the launcher on the
 * main thread. The receiver routes each broadcast to an upload, to the launcher's category
 * handling, or to a list posted to the main thread.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.albelio.launcher.app.Launcher;

import java.util.ArrayList;
import java.util.TreeSet;

public class AppCategoryLoader implements Task {

    private static final String TAG = AppCategoryLoader.class.getSimpleName();

    private Launcher launcher;
    private AppCacheManager appCacheManager;
    private AppCategoryManager categoryManager;

    public Context context;

    public AppCategoryLoader(Launcher launcher) {
        this.launcher = launcher;

        context = this.launcher.getApplicationContext();
        appCacheManager = AppCacheManager.getInstance(context);
        categoryManager = AppCategoryManager.getInstance(context);

        IntentFilter categoryFilter = new IntentFilter();
        categoryFilter.addAction("action_category");
        categoryFilter.addAction("action_category_apps");
        // From API 33 a context-registered receiver must state its export flag, and
        // RECEIVER_NOT_EXPORTED keeps other apps from sending these actions to it; older releases
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(categoryReceiver, categoryFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(categoryReceiver, categoryFilter);
        }

        // do the task if necessary
        if (!PrefsWriter.prefs.getBoolean("DB_APP_SCANED", false)) {
            AppScanTask scanTask = new AppScanTask(appCacheManager);
            AppScanCallback scanCallback = new AppScanCallback(appCacheManager, this);

            // scanTask runs off the main thread and scanCallback then gets this loader; nothing
            // here sets DB_APP_SCANED, so the check alone decides whether each new loader scans.
            BackgroundExecutor.runThenPost(scanTask, scanCallback);
        }
    }

    @Override
    public final void run() {
        // check network
        boolean networkConnectionAvailable = false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager leaves the flag false, so the cached path runs.
        if (connManager != null) {
            NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
            networkConnectionAvailable = activeNetInfo != null && activeNetInfo.isAvailable();
        }

        if (networkConnectionAvailable) {
            // Online, only upload code 3 is requested and no cached list is posted.
            categoryManager.uploadEvents(3);
        } else {
            // local cache categories
            new StringBuilder("onLoadCompleted=").append(appCacheManager.categories);
            final TreeSet cachedCategories = appCacheManager.categories;
            if (cachedCategories != null) {
                // Copying the TreeSet hands the task a list in the set's sorted order; a null
                // cache posts nothing.
                ArrayList cached = new ArrayList(cachedCategories);
                BackgroundExecutor.postToMain(launcher.new CategoryAppsTask(cached));
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this receiver already exists when
     * registerReceiver is called.
     */
    public final BroadcastReceiver categoryReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A sticky broadcast is replayed on registration; it is removed so it is not replayed
            // again, and unless CATEGORY_HAS_ADDED is true the replay is dropped.
            if (isInitialStickyBroadcast()) {
                AppCategoryLoader.this.context.removeStickyBroadcast(intent);
                if (!PrefsWriter.prefs.getBoolean("CATEGORY_HAS_ADDED", false)) {
                    return;
                }
            }

            if (action.equals("action_category")) {
                TraceHelper.trace();
                String localExistCategory = intent.getStringExtra("local_exist_category");

                // An empty or missing local_exist_category leads to upload code 4 when online, and
                // to nothing when offline.
                if (TextUtils.isEmpty(localExistCategory)) {
                    // check network
                    boolean networkConnectionAvailable = false;
                    ConnectivityManager connManager = (ConnectivityManager) AppCategoryLoader.this.context.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
                    if (connManager != null) {
                        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
                        networkConnectionAvailable = activeNetInfo != null && activeNetInfo.isAvailable();
                    }

                    if (networkConnectionAvailable) {
                        categoryManager.uploadEvents(4);
                    }
                } else {
                    // do the category exist
                    launcher.handleCategoryExist(localExistCategory, false);
                }
            } else if (action.equals("action_category_apps")) {
                int type = intent.getIntExtra("type", -1);
                // A missing type extra reads as -1, so the broadcast is ignored.
                if (type < 0) {
                    return;
                }
                switch (type) {
                    case 3:
                        // refresh task to Launcher
                        final TreeSet mixtureSet = categoryManager.takeCategories(3);

                        if(mixtureSet!=null){

                            ArrayList mixture = new ArrayList(mixtureSet);

                            BackgroundExecutor.postToMain(launcher.new CategoryAppsTask(mixture));
                        }
                        break;
                    default:
                        TraceHelper.trace();
                        // A missing cache_id reads as -1 and is passed to takeCategories
                        // unchanged.
                        int cacheId = intent.getIntExtra("cache_id", -1);
                        final TreeSet mixSet = categoryManager.takeCategories(cacheId);
                        // This lookup defaults to true, unlike the sticky check above, which
                        // defaults to false; with the key unset the set goes straight to
                        // showCategoryApps, and only the false branch posts a list.
                        boolean hasAddedCategory = PrefsWriter.prefs.getBoolean("CATEGORY_HAS_ADDED",
                                true);
                        if (hasAddedCategory) {
                            launcher.showCategoryApps(mixSet);
                        } else {
                            if(mixSet!=null){

                                ArrayList mixture = new ArrayList(mixSet);
                                BackgroundExecutor.postToMain(launcher.new CategoryAppsTask(mixture));
                            }
                        }
                        break;
                }
            }
        }
    };


}
