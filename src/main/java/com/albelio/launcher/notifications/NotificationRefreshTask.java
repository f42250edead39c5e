/*
 * Runs through the background executor to rebuild the service's notificationMap from the currently
 * active notifications. It applies the same conversion and suppression as single posts, then
 * broadcasts all kept entries as one list. When the active list cannot be read it returns early
 * and leaves the map untouched, while the service schedules a retry.
 */
package com.albelio.launcher.notifications;

import android.content.Intent;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import com.albelio.launcher.ext.model.NotificationInfo;

import java.util.ArrayList;

import unnamed.Job;

final class NotificationRefreshTask extends Job {
    final NLService service;

    NotificationRefreshTask(NLService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        final ArrayList<StatusBarNotification> notificationList = this.service.getActiveNotificationList();
        if (notificationList == null) {
            return;
        }
        // Rebuilt from the active ones each time, so removed notifications do not come back.
        this.service.notificationMap.clear();
        for (StatusBarNotification statusBarNotification : notificationList) {

            NotificationInfo notificationInfo = this.service.toNotificationInfo(statusBarNotification);

            RemoteViews rv = statusBarNotification.getNotification().contentView;

            if (NLService.musicPackages.contains(notificationInfo.pkg_name)) {
                notificationInfo.remoteViews = rv;
            }

            if (!NLService.isSuppressed(notificationInfo)) {
                // Entries sharing a package and id but not a tag collide. Because the list is
                // newest first, the older one is put last and wins.
                this.service.notificationMap.put(notificationInfo.pkg_name + notificationInfo.notification_id, notificationInfo);
            }

        }

        Intent intent = new Intent("com.albelio.launcher.app.NOTIFICATION_LISTENER_SERVICE_ALL");
        intent.setPackage(this.service.getPackageName());
        // The values go out under "multi_notis" in HashMap iteration order, not in the sorted
        // order.
        intent.putParcelableArrayListExtra("multi_notis", new ArrayList<Parcelable>(this.service.notificationMap.values()));
        this.service.sendBroadcast(intent);
    }
}
