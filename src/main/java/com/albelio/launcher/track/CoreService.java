/*
 * Runs a bindable service that moves itself to the foreground as soon as it is created, with a
 * minimum-priority notification the user cannot clear; tapping it opens PreferencesActivity.
 * onStartCommand returns START_STICKY so the system restarts the service after killing it, and
 * onCreate then posts the notification again. Binding clients receive an empty LocalBinder, which
 * exposes no methods of its own.
 */
package com.albelio.launcher.track;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.albelio.launcher.R;
import com.albelio.launcher.app.PreferencesActivity;

public class CoreService extends Service {
    /**
     * One binder instance is created with the service and returned to every client in onBind.
     */
    private final IBinder binder = new LocalBinder();
    private Notification notification;

    public final class LocalBinder extends Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        showNotification(getString(R.string.tap_to_access_settings));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        
        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    private void showNotification(String text) {
        Intent notificationIntent = new Intent(this, PreferencesActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_IMMUTABLE: the wrapped intent cannot be changed by whoever
        // fires it.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_noti)
                .setTicker(text).setWhen(System.currentTimeMillis()).setContentTitle(getText(R.string.app_name))
                .setContentText(text).setContentIntent(contentIntent).setPriority(Notification.PRIORITY_MIN);
        // The id "core" given to the channel must match the one passed to setChannelId, or the
        // notification has no channel to appear in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification is shown only in a channel.
            NotificationChannel channel = new NotificationChannel("core", getText(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder.setChannelId("core");
        }
        notification = builder.build();
        // This assignment replaces whatever flags build() set, leaving only FLAG_NO_CLEAR so
        // clear-all does not remove the notification.
        notification.flags = Notification.FLAG_NO_CLEAR;

        // 1000 is the notification id; startForeground posts the notification and keeps the
        // service in the foreground.
        startForeground(1000, notification);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
