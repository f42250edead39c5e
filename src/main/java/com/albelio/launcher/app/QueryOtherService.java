package com.albelio.launcher.app;

import android.app.IntentService;
import android.content.Intent;

import unnamed.TraceHelper;

public class QueryOtherService extends IntentService {
    public QueryOtherService() {
        super(QueryOtherService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread. The broadcast is sent only after
        // TraceHelper.trace returns.
        TraceHelper.trace();
        sendBroadcast(new Intent("action_category"));
    }
}
