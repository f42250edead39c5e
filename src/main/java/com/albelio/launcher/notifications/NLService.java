/*
 * Listens to the system's notification stream and turns each StatusBarNotification into a
 * NotificationInfo. Title and content come from the notification extras or, failing those, from
 * the text set on its RemoteViews, read by reflection. Posted and removed notifications are
 * broadcast one at a time, only within this app's own package. NotificationRefreshTask rebuilds
 * notificationMap from the active list and broadcasts it whole; it runs on bind, on command 1, and
 * five seconds after the active list cannot be read. A receiver registered in onCreate and removed
 * in onDestroy takes commands to refresh, to clear all, or to cancel one notification.
 */
package com.albelio.launcher.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.albelio.launcher.app.LauncherApplication;
import com.albelio.launcher.ext.model.NotificationInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import unnamed.AppLoader;
import unnamed.BackgroundExecutor;
import unnamed.IconCache;
import unnamed.Job;
import unnamed.NotificationCache;
import unnamed.PrefsWriter;
import unnamed.TraceHelper;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NLService extends NotificationListenerService {
	private static String TAG = "NLService";
	/**
	 * Set true in onBind and false in onUnbind, so it tracks whether the system currently holds a
	 * binding to this listener.
	 */
	public static boolean connected = false;

    /**
     * isSuppressed always drops notifications from these packages, whatever else they carry.
     */
    public static final ArrayList<String> ignoredPackages = new ArrayList<String>() {
		{
			add("com.android.settings");
			add("com.android.providers.media");
			add("android");
		}
	};

	/**
	 * Notifications from these packages keep their contentView in remoteViews and are exempt from
	 * the ongoing or non-clearable rule in isSuppressed. A missing content intent still suppresses
	 * them.
	 */
	public static final ArrayList<String> musicPackages = new ArrayList<String>() {
		{
			add("com.google.android.music");
			add("com.tencent.qqmusic");
			add("com.spotify.music");
		}
	};

	private IconCache labelResolver;
	/**
	 * Keyed by package name joined to notification id, so package "pkg" with id 7 gives "pkg7".
	 * Only NotificationRefreshTask writes it, and it clears the map before each rebuild.
	 */
	HashMap<String, NotificationInfo> notificationMap;
	private NotificationCommandReceiver commandReceiver;

	@Override
    public void onCreate() {
		super.onCreate();
        this.notificationMap = new HashMap<String, NotificationInfo>();
        // The app_name labels come from the application's shared icon cache.
        this.labelResolver = ((LauncherApplication) getApplication()).iconCache;
        // The cache listens from its creation on, so it hears this service's first broadcasts.
        NotificationCache.getInstance();
        this.commandReceiver = new NotificationCommandReceiver();
        IntentFilter commandFilter = new IntentFilter("com.albelio.launcher.app.NOTIFICATION_LISTENER_SERVICE_COMMAND");
        // On API 33 and later the receiver is registered as not exported, so only this app can
        // send it commands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        	registerReceiver(this.commandReceiver, commandFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	// Only senders holding this app's signature permission reach the receiver.
        	registerReceiver(this.commandReceiver, commandFilter, "com.albelio.launcher.permission.NOTIFICATION_COMMAND", null);
        }
	}

	@Override
    public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.commandReceiver);
	}

	@Override
    public void onNotificationPosted(StatusBarNotification statusbar) {
        TraceHelper.trace();

        NotificationInfo notificationInfo = toNotificationInfo(statusbar);

        RemoteViews rv = statusbar.getNotification().contentView;

        // The raw content view is kept only for music packages; for all others remoteViews stays
        // as the constructor left it.
        if (musicPackages.contains(notificationInfo.pkg_name)) {
            notificationInfo.remoteViews = rv;
        }
        
        // Suppressed notifications are dropped without a broadcast, while the others travel whole
        // under "single_noti". setPackage keeps the broadcast inside this app.
        if (!isSuppressed(notificationInfo)) {
            Intent intent = new Intent("com.albelio.launcher.app.NOTIFICATION_LISTENER_SERVICE_ADDED");
            intent.setPackage(getPackageName());
            intent.putExtra("single_noti", notificationInfo);
            sendBroadcast(intent);
        }

        TraceHelper.trace();
    }

    /**
     * Copies the id, flags, intents and icons, then fills title and content in this order:
     * EXTRA_TITLE and EXTRA_TEXT, then EXTRA_SUB_TEXT if the text is empty, then the checked
     * RemoteViews texts if it is still empty, and finally the unchecked texts if content equals
     * title. Before KitKat only the RemoteViews texts are used. The category is always "Unknown".
     */
    public final NotificationInfo toNotificationInfo(StatusBarNotification statusBarNotification) {
        NotificationInfo notificationInfo = new NotificationInfo();

        notificationInfo.notification_id = statusBarNotification.getId();
        notificationInfo.isClearable = statusBarNotification.isClearable();
        notificationInfo.isOnGoing = statusBarNotification.isOngoing();
        notificationInfo.pkg_name = statusBarNotification.getPackageName();
        notificationInfo.tag = statusBarNotification.getTag();
        notificationInfo.category = "Unknown";
        notificationInfo.last_push_time = statusBarNotification.getPostTime();

        Intent intent = new Intent();
        // When no class name resolves for the package, app_name is set to "" and the label cache
        // is not queried.
        String className = AppLoader.resolveClassName(this, notificationInfo.pkg_name);
        if (!TextUtils.isEmpty(className)) {
            intent.setComponent(new ComponentName(notificationInfo.pkg_name, className));
            notificationInfo.app_name = labelResolver.getLabel(intent);
        } else {
            notificationInfo.app_name = "";
        }

        Notification n = statusBarNotification.getNotification();
        notificationInfo.priority = n.priority;
        notificationInfo.icon = n.icon;
        notificationInfo.largeIcon = n.largeIcon;
        notificationInfo.contentIntent = n.contentIntent;
        notificationInfo.deleteIntent = n.deleteIntent;

        // Both text lists are built before the branch, even though the extras path may use neither
        // of them.
        ArrayList<String> views = collectRemoteTexts(n);
        ArrayList<String> checkedViews = collectRemoteTextsChecked(n);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	Bundle extras = n.extras;

            // The title is read as an Object and stringified, so any spans are lost; a missing
            // title becomes "".
            Object tempTitle = extras.get(Notification.EXTRA_TITLE);
            String title = tempTitle == null ? "" : tempTitle.toString();
            CharSequence content = extras.getCharSequence(Notification.EXTRA_TEXT);
            CharSequence subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);

            notificationInfo.title = title;
            notificationInfo.content = content == null ? "" : content.toString();

            if (TextUtils.isEmpty(notificationInfo.content)) {
                notificationInfo.content = subText == null ? "" : subText.toString();
            }

            if (TextUtils.isEmpty(notificationInfo.content)) {
                notificationInfo.extractTitleAndContent(checkedViews);
            }

            // For example, title "Alice" with text "Alice" is extracted again from the unchecked
            // RemoteViews texts.
            if (notificationInfo.content != null && notificationInfo.content.equals(notificationInfo.title)) {
                notificationInfo.extractTitleAndContent(views);
            }
        } else {
            notificationInfo.extractTitleAndContent(views);
        }

        return notificationInfo;
    }

	/**
	 * Reads the private mActions list of bigContentView, or of contentView when there is none, by
	 * reflection. Each action is written to a Parcel, and for those whose first int is 2 and whose
	 * method name is "setText", the trimmed text is appended in action order. Any exception ends
	 * the scan and returns the texts gathered so far. With no views or no actions the list is
	 * empty.
	 */
	private static ArrayList<String> collectRemoteTexts(Notification notification) {
		final ArrayList<String> result = new ArrayList<String>();
		RemoteViews views = notification.bigContentView;
		if (views == null) {
			views = notification.contentView;
		}
		if (views == null) {
			return result;
		}

		try {
			final Field mActions = views.getClass().getDeclaredField("mActions");
			mActions.setAccessible(true);
			final ArrayList<Parcelable> actions = (ArrayList<Parcelable>) mActions.get(views);
			if (actions == null) {
				return result;
			}
			for (Parcelable p : actions) {
				Parcel parcel = Parcel.obtain();
				p.writeToParcel(parcel, 0);
				parcel.setDataPosition(0);
				// Only actions whose first parceled int is 2 are decoded further; all others are
				// skipped.
				int tag = parcel.readInt();
				if (tag != 2) continue;
				/* viewId */
				int viewId = parcel.readInt();
				
				String methodName = parcel.readString();
				if (methodName == null) {
					continue;
				} else if (methodName.equals("setText")) {
					/* type */
					parcel.readInt();
					/* value */
					Object value = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
					result.add(value.toString().trim());
				}
				parcel.recycle();
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Runs the same scan as collectRemoteTexts, but skips null actions and adds "" for a null text
	 * value.
	 */
	private static ArrayList<String> collectRemoteTextsChecked(Notification notification) {
		final ArrayList<String> result = new ArrayList<String>();

		RemoteViews views = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
		if (views == null) {
			return result;
		}

		try {
			final Field mActions = views.getClass().getDeclaredField("mActions");
			mActions.setAccessible(true);
			@SuppressWarnings("unchecked")
			final ArrayList<Parcelable> actions = (ArrayList<Parcelable>) mActions.get(views);
			if (actions == null) {
				return result;
			}

			for (Parcelable p : actions) {
				if (p == null) {
					continue;
				}

				Parcel parcel = Parcel.obtain();
				p.writeToParcel(parcel, 0);
				parcel.setDataPosition(0);

				int tag = parcel.readInt();

				if (tag != 2) {
					continue;
				}

				/* viewId */
				parcel.readInt();

				String methodName = parcel.readString();

				// A null method name throws here, and the catch below then ends the scan, keeping
				// the texts gathered so far.
				if (methodName.equals("setText")) {
					/* type */
					parcel.readInt();
					/* value */
					Object value = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
					result.add(value == null ? "" : value.toString().trim());
				}

				parcel.recycle();
			}
		} catch (Exception e) {
		}

		return result;
	}

	@Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
		// A removal broadcast carries only the id and the package name, and the receiver matches
		// its own entry on those.
		Intent intent = new Intent("com.albelio.launcher.app.NOTIFICATION_LISTENER_SERVICE_REMOVED");
		intent.setPackage(getPackageName());
		intent.putExtra("id", sbn.getId());
		intent.putExtra("pkgName", sbn.getPackageName());
		sendBroadcast(intent);
	}

    /**
     * Returns the active notifications with the newest post time first, or null when the list
     * cannot be read.
     */
    final ArrayList<StatusBarNotification> getActiveNotificationList() {
        StatusBarNotification[] activeNotifications = null;
    	try {
            activeNotifications = getActiveNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
    	// When reading fails, a new NotificationRefreshTask is scheduled 5000 ms later. That task
    	// calls back into this method, so retries go on until the list becomes readable.
    	if (activeNotifications == null) { //回流
    		BackgroundExecutor.postDelayed(new Job() {
                @Override
                public final void run() {
                    BackgroundExecutor.runInBackground(new NotificationRefreshTask(NLService.this));
                }
            }, 5000);
    		return null;
    	}
        
        ArrayList<StatusBarNotification> notificationList = new ArrayList<StatusBarNotification>(
                Arrays.asList(activeNotifications)
        );
        // Newest first: a later post time sorts before an earlier one.
        Collections.sort(notificationList, new Comparator<StatusBarNotification>() {
            public final int compare(StatusBarNotification first, StatusBarNotification second) {
                if (first.getPostTime() > second.getPostTime()) {
                    return -1;
                }
                return 1;
            }
        });
        return notificationList;
    }

    /**
     * Returns true when a notification has no content intent, comes from an ignored package, or is
     * non-clearable or ongoing and is not from a music package. For example, an ongoing music
     * notification that has a content intent passes, while the same notification from another
     * package is suppressed.
     */
    static boolean isSuppressed(NotificationInfo notificationInfo) {
        if (notificationInfo.contentIntent == null) {
            return true;
        }

        if (ignoredPackages.contains(notificationInfo.pkg_name)) {
            return true;
        }

        return (!notificationInfo.isClearable || notificationInfo.isOnGoing)
                && (!musicPackages.contains(notificationInfo.pkg_name));
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder bind = super.onBind(intent);
        connected = true;
        // Stores true under this key on bind; onUnbind stores false.
        PrefsWriter.saveBoolean("isNotificationAccessFirstEnabled", true, true);
        // A full refresh starts as soon as the system binds.
        BackgroundExecutor.runInBackground(new NotificationRefreshTask(this));
        return bind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean result = super.onUnbind(intent);
        connected = false;
        PrefsWriter.saveBoolean("isNotificationAccessFirstEnabled", false, false);
        return result;
    }

	final class NotificationCommandReceiver extends BroadcastReceiver {
		@Override
        public final void onReceive(Context context, Intent intent) {
			TraceHelper.trace();
			// A missing command defaults to -1, and like any other unknown value it does nothing.
			switch (intent.getIntExtra("command", -1)) {
				case 1: //更新找回的通知
					BackgroundExecutor.runInBackground(new NotificationRefreshTask(NLService.this));
				break;
				case 2: //清空通知
					NLService.this.cancelAllNotifications();
				break;
				case 3: //清除指定通知
					String pkgName = intent.getStringExtra("pkg");
					String tag = intent.getStringExtra("tag");
					// A missing id becomes -1 and a missing pkg or tag becomes null; these values
					// go to cancelNotification unchanged.
					int id = intent.getIntExtra("id", -1);
					NLService.this.cancelNotification(pkgName, tag, id);
				break;
			}
			TraceHelper.trace();
		}
	}
}
