/*
 * Loads the launcher's default favourites when the broadcast arrives, using the XML workspace
 * resource named in the intent extra if one is given, on a background thread.
 */
package com.albelio.launcher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

public class PreloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LauncherApplication app = (LauncherApplication) context.getApplicationContext();
        final LauncherProvider provider = app.launcherProvider.get();
        if (provider != null) {
            final String customizedWorkspaceName = intent.getStringExtra("com.android.launcher.action.EXTRA_WORKSPACE_NAME");
            final int workspaceResId;
            // A missing or empty name gives id 0; getIdentifier also returns 0 when no xml
            // resource has that name.
            if (TextUtils.isEmpty(customizedWorkspaceName)) {
                workspaceResId = 0;
            } else {
                final Resources res = context.getResources();
                workspaceResId = res.getIdentifier(customizedWorkspaceName, "xml", context.getPackageName());
            }

            // Loading runs off the receiver's thread.
            new Thread(new Runnable() {
                public void run() {
                    provider.loadFavorites(workspaceResId);
                }
            }).start();
        }
    }
}
