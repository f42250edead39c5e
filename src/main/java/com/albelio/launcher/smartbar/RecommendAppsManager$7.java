package com.albelio.launcher.smartbar;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.albelio.launcher.app.LauncherApplication;
import com.albelio.launcher.ext.model.TimeAppInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLoader;
import unnamed.AppUsageRecord;
import unnamed.BackgroundExecutor;

/**
 * Parses a response whose "result" maps a package name to entries like "9|1;34|2", meaning slot 9
 * at index 1 and slot 34 at index 2. Entries without "|" are skipped. Packages that are ignored,
 * empty or have no resolvable class are skipped as well.
 */
final class RecommendAppsManager$7 extends AsyncTask<Object, Object, Object> { 
    
    final RecommendAppsManager this$0;
    final JSONObject object;
    
    RecommendAppsManager$7(RecommendAppsManager this$0,JSONObject object) {
        this.this$0 = this$0;
        this.object = object;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            // A missing "is_ok" throws JSONException, which leads to a retry.
            boolean isSucceeded = object.getBoolean("is_ok");
            if (isSucceeded) {
                HashMap<Integer, TreeSet<TimeAppInfo>> timeApps = 
                        new HashMap<Integer, TreeSet<TimeAppInfo>>();
                JSONObject result = object.getJSONObject("result");
                if (result != null) {
                    Iterator<String> iter = result.keys();
                    String key, className, appTime;
                    while (iter.hasNext()) {
                        key = iter.next();
                        if (AppUsageRecord.IGNORED_PACKAGES.contains(key)
                                || TextUtils.isEmpty(key)) {
                            continue;
                        }
                        className = AppLoader.resolveClassName(this$0.context, key);
                        if (TextUtils.isEmpty(className)) {
                            continue;
                        }
                        appTime = result.getString(key);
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
                    // The in-memory table is swapped in before it is persisted in the background.
                    this$0.timeAppsByHour = timeApps;
                    BackgroundExecutor.runInBackground(new RecommendAppsManager$6(this$0, timeApps));
                }
                // "next_call" is in seconds and defaults to 43200, which is 12 hours.
                long recommendInterval = object.optLong("next_call", 43200L);
                RecommendAppsManager.access$3200(this$0);
                LauncherApplication.handler.postDelayed(this$0.fetchRunnable, 1000L * recommendInterval);
            } else {
                this$0.retryFetch();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this$0.retryFetch();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Listeners are refreshed whether or not parsing succeeded.
        this$0.notifyRecommendChanged(false);
    }
}
