package com.albelio.launcher.smartbar;

import android.os.AsyncTask;

import com.albelio.launcher.ext.model.TimeAppInfo;

import java.util.ArrayList;

public final class RecommendAppsManager$3 extends AsyncTask<Object, Object, Object> {
    
    final RecommendAppsManager this$0;
    
    public RecommendAppsManager$3(RecommendAppsManager this$0) {
        this.this$0 = this$0;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Loads the stored time predictions in the background and installs them before returning.
        ArrayList<TimeAppInfo> timeApps = (ArrayList<TimeAppInfo>) this$0.timeAppStore.loadAll();
        RecommendAppsManager.access$2800(this$0, timeApps);
        return timeApps;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        ArrayList<TimeAppInfo> timeApps = (ArrayList<TimeAppInfo>) result;
        // With nothing stored, the fetch is urgent and runs within a minute. Otherwise it is
        // spread up to midnight.
        this$0.scheduleFetch(timeApps.isEmpty());
    }
}
