/*
 * Keeps the app's in-memory list of posted notifications, filled from broadcasts that NLService
 * sends to the receiver registered when getInstance first creates the cache. handleBroadcast
 * dispatches on the action: add one notification, remove one by package and id, or reload all of
 * them, and each change is reported to the registered NotificationObserver listeners. Removals
 * made here, through opening, explicit removal or expiry in copyNotifications, also broadcast a
 * cancel command back to the service. The dirty flag, set whenever a notification is added or
 * updated, lets hasNewNotifications skip rescanning until something changes.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;

import com.albelio.launcher.app.LauncherApplication;
import com.albelio.launcher.ext.model.NotificationInfo;
import com.albelio.launcher.notifications.NLService;
import com.albelio.launcher.smartbar.RecommendAppsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NotificationCache {

	private static final String TAG = NotificationCache.class.getSimpleName();
	private static NotificationCache instance;
	public Context context;
	/**
	 * Set by addNotification on every accepted add or update; hasNewNotifications clears it once
	 * no entry with isNew remains.
	 */
	private boolean dirty;
	/**
	 * Sorted in place by copyNotifications, using NotificationInfo's natural ordering.
	 */
	private List<NotificationInfo> notifications = new LinkedList<NotificationInfo>();
	public List<NotificationObserver> listeners = Collections
			.synchronizedList(new LinkedList<NotificationObserver>());

	public interface NotificationObserver {

		void onAllLoaded(List<NotificationInfo> notifications);

		void onAdded(NotificationInfo info,
				List<NotificationInfo> list);

		void onBatchRemoved(LinkedList<NotificationInfo> removed);

		void onRemoved(NotificationInfo info,
				List<NotificationInfo> list);

		void onUpdated(NotificationInfo previous,
				NotificationInfo updated);
	}

	public interface NotificationVisitor {

		void accept(NotificationInfo info);
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			handleBroadcast(intent);
		}
	};

	private NotificationCache(Context context) {
		this.context = context;
	}

	/**
	 * Creates the instance with the application context under the class lock and registers the
	 * receiver exactly once, so broadcasts start arriving as soon as the cache first exists.
	 */
	public static NotificationCache getInstance() {
		if (instance == null)
			synchronized (NotificationCache.class) {
				if (instance == null) {
					instance = new NotificationCache(
							LauncherApplication.getContext());
					instance.registerReceiver();
				}
			}
		return instance;
	}

	/**
	 * Rescans only when dirty; once a scan finds no isNew entry, dirty turns false and later calls
	 * return false without scanning until addNotification sets it again.
	 */
	public final boolean hasNewNotifications() {
		if (dirty)
			this.dirty = (countMatching(new NotificationFilter() {
				@Override
				public final boolean matches(NotificationInfo info) {
					return info.isNew;
				}
			}) > 0);
		return this.dirty;
	}

	private int countMatching(NotificationFilter filter) {
		int count = 0;
		int size = this.notifications.size();
		for (int i = 0; i < size; i++)
			if (filter.matches(notifications.get(i)))
				count++;
		return count;
	}

	public interface NotificationFilter {

		boolean matches(NotificationInfo info);
	}

	public final void forEachNotification(NotificationVisitor visitor) {
		Iterator<NotificationInfo> iterator = notifications.iterator();
		while (iterator.hasNext())
			visitor.accept(iterator.next());
	}

	public final void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter
				.addAction("com.albelio.launcher.app.NOTIFICATION_LISTENER_SERVICE_ADDED");
		filter
				.addAction("com.albelio.launcher.app.NOTIFICATION_LISTENER_SERVICE_ALL");
		filter
				.addAction("com.albelio.launcher.app.NOTIFICATION_LISTENER_SERVICE_REMOVED");
		filter.addAction("com.albelio.launcher.app.ACTION_APP_OPEN");
		// NLService addresses its broadcasts to this app only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.context.registerReceiver(this.receiver, filter);
		}
	}

	/**
	 * Clears and fills target, or a new list when target is null, so callers can reuse one list.
	 * Sorting first lets the expiry loop walk back from the end and stop at the first recent
	 * entry, so it removes only the run of expired entries at the tail. Each one gets a cancel
	 * command and is dropped without notifying observers.
	 */
	public final List<NotificationInfo> copyNotifications(
			List<NotificationInfo> target) {
		List<NotificationInfo> list = target;
		if (target == null)
			list = new LinkedList<NotificationInfo>();
		list.clear();
		Collections.sort(this.notifications);
		long now = System.currentTimeMillis();
		int i = this.notifications.size() - 1;
		// drop notifications older than ten hours from the end of the sorted list
		for (; (i >= 0)
				&& (now - this.notifications.get(i).last_push_time > 36000000L); i--) {
			sendCancelCommand(this.notifications.get(i));
			this.notifications.remove(i);
		}

		list.addAll(this.notifications);
		return list;
	}

	private void handleBroadcast(Intent intent) {
		String action = intent.getAction();
		if ("com.albelio.launcher.app.NOTIFICATION_LISTENER_SERVICE_ADDED"
				.equals(action)) {
			NotificationInfo info = intent
					.getParcelableExtra("single_noti");
			if ((this.notifications != null) && (addNotification(info))) {
				for (NotificationObserver observer : this.listeners)
					observer.onAdded(info, this.notifications);
			}
		} else if ("com.albelio.launcher.app.NOTIFICATION_LISTENER_SERVICE_REMOVED"
				.equals(action)) {
			// -1 is the default when the extra is missing, and such broadcasts are ignored.
			int id = intent.getIntExtra("id", -1);
			String packageName = intent.getStringExtra("pkgName");
			if (id != -1)
				removeByPackageAndId(packageName, id);

		} else if ("com.albelio.launcher.app.NOTIFICATION_LISTENER_SERVICE_ALL"
				.equals(action)) {
			// A reload replaces the whole list; observers get onAllLoaded only when at least one
			// entry passed addNotification's age check, so an empty reload sends no event.
			this.notifications.clear();
			ArrayList<Parcelable> received = intent
					.getParcelableArrayListExtra("multi_notis");
			List<NotificationInfo> added = new ArrayList<NotificationInfo>();
			for (Parcelable parcelable : received) {
				NotificationInfo info = (NotificationInfo) parcelable;
				if ((info != null) && (addNotification(info)))
					added.add(info);
			}
			if (this.notifications.size() > 0) {
				for (NotificationObserver observer : this.listeners)
					observer.onAllLoaded(this.notifications);
			}

		}

	}

	/**
	 * Sends the content intent and records the launch with RecommendAppsManager; any exception
	 * from either is swallowed, and the notification is removed and cancelled whether or not
	 * sending succeeded.
	 */
	public final void openNotification(NotificationInfo info) {
		if (info != null) {
			if (info.contentIntent != null)
				try {
					info.contentIntent.send();
					RecommendAppsManager
							.getInstance()
							.onAppLaunched(
									new AppUsageRecord(
											info.pkg_name,
											AppLoader.resolveClassName(
													this.context,
													info.pkg_name),
											null, "Unknown", true, 6, ""));
				} catch (Exception e) {
				}
			removeNotification(info);
		}
	}

	/**
	 * The cancel command is sent even when info was not in the list, but observers hear of the
	 * removal only when it was.
	 */
	public final void removeNotification(NotificationInfo info) {
		if ((this.notifications.remove(info))
				&& (this.listeners != null)) {
			for (NotificationObserver observer : this.listeners)
				observer.onRemoved(info, this.notifications);
		}
		sendCancelCommand(info);
	}

	/**
	 * Collects matches first and removes them in one removeAll, so the list is not changed while
	 * it is being iterated, and observers get a single onBatchRemoved. No cancel command is sent
	 * here.
	 */
	public final void removeStale(StaleNotificationFilter filter) {
		LinkedList<NotificationInfo> stale = new LinkedList<NotificationInfo>();
		for (NotificationInfo info : this.notifications) {
			if (filter.matches(info))
				stale.add(info);
		}
		if (!stale.isEmpty()) {
			this.notifications.removeAll(stale);
			if (this.listeners != null) {
				for (NotificationObserver observer : this.listeners)
					observer.onBatchRemoved(stale);
			}

		}

	}

	private void sendCancelCommand(NotificationInfo item) {
		if (item == null)
			return;
		Intent intent = new Intent(
				"com.albelio.launcher.app.NOTIFICATION_LISTENER_SERVICE_COMMAND");
		intent.putExtra("command", 3);
		intent.putExtra("pkg", item.pkg_name);
		intent.putExtra("tag", item.tag);
		intent.putExtra("id", item.notification_id);
		this.context.sendBroadcast(intent);
	}

	/**
	 * Removes entries whose package and id both match; for packages in NLService.musicPackages,
	 * every entry from that package goes whatever its id. Removing through the iterator keeps the
	 * loop valid, and each removal gets its own onRemoved.
	 */
	private void removeByPackageAndId(String packageName, int id) {
		Iterator<NotificationInfo> iterator = notifications.iterator();
		while (iterator.hasNext()) {
			NotificationInfo checked = iterator.next();
			if (((checked.pkg_name.equals(packageName)) && (checked.notification_id == id))
					|| ((NLService.musicPackages.contains(checked.pkg_name)) && (checked.pkg_name
							.equals(packageName)))) {
				iterator.remove();
				for (NotificationObserver observer : this.listeners)
					observer.onRemoved(checked, this.notifications);
			}
		}

	}

	/**
	 * Accepts only notifications pushed within ten hours either side of now. A new entry is
	 * appended and returns true. An existing one, found by indexOf through equals, is reported via
	 * onUpdated, marked isNew and replaced in place, then returns false, as a rejected one does.
	 */
	private boolean addNotification(NotificationInfo info) {
		if (Math.abs(info.last_push_time - System.currentTimeMillis()) < 36000000L) {
			info.last_view_time = System.currentTimeMillis();
			int index = notifications.indexOf(info);
			this.dirty = true;
			if (index == -1) {
				notifications.add(info);
				return true;
			}
			for (NotificationObserver observer : this.listeners)
				observer.onUpdated(notifications.get(index), info);
			info.isNew = true;
			notifications.set(index, info);
		}
		return false;

	}

}
