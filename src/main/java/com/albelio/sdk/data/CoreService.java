/*
 * Runs a ServiceHelper inside a foreground Android service and keeps it running. onCreate makes
 * the helper if there is none and posts a persistent notification through startForeground.
 * onStartCommand makes the helper if it is still missing, starts it only when it is not already
 * running, and returns START_STICKY so the system recreates the service after killing it.
 * onDestroy stops the helper. Binding returns a LocalBinder, which has no members of its own.
 */
package com.albelio.sdk.data;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import unnamed.DefaultServiceHelper;
import unnamed.R;
import unnamed.ServiceHelper;

public class CoreService extends Service {
	private ServiceHelper serviceHelper = null;
	private Notification notification;

	public final class LocalBinder extends Binder {
	}
	
	private final IBinder binder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();

		if (serviceHelper == null) {
			serviceHelper = new DefaultServiceHelper(this);
		}

		showForegroundNotification(getString(R.string.notification_message));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if(serviceHelper == null)
			serviceHelper = new DefaultServiceHelper(this);
		// The system can deliver several start commands to one instance, and this check keeps the
		// helper from being started twice.
		if (!serviceHelper.isRunning())
			serviceHelper.start();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@SuppressWarnings("deprecation")
	private void showForegroundNotification(String contentText) {
		// Tapping the notification sends a broadcast instead of opening an activity
		Intent clickIntent = new Intent();
        clickIntent.setAction("preferences_notification_click_receiver");

        // The fixed request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
        // its intent on each call.
        PendingIntent notificationIntent = PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification(R.drawable.ic_noti,
				contentText, System.currentTimeMillis());
		// FLAG_NO_CLEAR keeps the user from dismissing the notification while the service is in
		// the foreground.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.priority = Notification.PRIORITY_MIN;
		notification.setLatestEventInfo(this,
				"Sample Home", contentText, notificationIntent);

		// The id 1000 names this notification, so posting again with the same id replaces it.
		startForeground(1000, notification);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		serviceHelper.stop();
	}

}
