/*
 * Keeps its own copy of the notification list and binds each entry to a row showing an icon, a
 * title and the content. Cache events replace, trim or patch that copy, then call
 * notifyDataSetChanged so list views redraw. After that they report the kind of change to the
 * AdapterCallback: onListReset after a full load, onListRefresh after an add, and onItemRemoved
 * after removals. In-place updates report nothing. callback is used without a null check, so it
 * has to be set before any cache event or removeItem call.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.model.NotificationInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * Rows of the notification list. As a NotificationCache listener it follows the cache and tells
 * its callback what changed.
 */
public class NotificationAdapter extends BaseAdapter implements NotificationCache.NotificationObserver,
        SmartPagerAdapter.PageAdapter {
    /**
     * A LinkedList, so get(position) in getView walks the list; events rebuild or edit it in place
     * rather than swapping the reference.
     */
    public List<NotificationInfo> items = new LinkedList<NotificationInfo>();
    public int animationDuration;
    public AdapterCallback callback;
    private final Context context;

    public NotificationAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Null for a position with no item.
     */
    @Override
    public Object getItem(int position) {
        // Returns null for out-of-range positions instead of throwing, for callers that probe
        // positions past the end.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so ids shift whenever an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, so every view it sets below has to be set on
        // each call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        NotificationInfo info = items.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.notification_icon);
        // Uses the notification's own large icon first and falls back to the posting app's icon.
        if (info.largeIcon != null) {
            icon.setImageBitmap(info.largeIcon);
        } else {
            try {
                icon.setImageDrawable(context.getPackageManager().getApplicationIcon(info.pkg_name));
            } catch (PackageManager.NameNotFoundException e) {
                // Clears the icon when the package is gone, so a recycled row does not keep the
                // previous notification's icon.
                icon.setImageDrawable(null);
            }
        }
        ((TextView) view.findViewById(R.id.notification_title)).setText(info.title);
        ((TextView) view.findViewById(R.id.notification_content)).setText(info.content);
        return view;
    }

    /** The smart bar's page left behind shows the list as it is now. */
    @Override
    public void onPageBound(View view, int position) {
        notifyDataSetChanged();
    }

    public void removeItem(NotificationInfo info) {
        // remove uses equals and returns false when the entry is absent; in that case there is no
        // redraw and no callback.
        if (items.remove(info)) {
            notifyDataSetChanged();
            callback.onItemRemoved();
        }
    }

    @Override
    public void onAllLoaded(List<NotificationInfo> notifications) {
        // Replaces the whole list with the cache's list. The copy means later changes to the
        // cache's list do not reach this adapter until the next event.
        items.clear();
        items.addAll(notifications);
        notifyDataSetChanged();
        callback.onListReset();
    }

    @Override
    public void onAdded(NotificationInfo info, List<NotificationInfo> list) {
        // An add also copies the full list, so the new entry appears wherever the cache placed it.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
        callback.onListRefresh();
    }

    @Override
    public void onBatchRemoved(LinkedList<NotificationInfo> removed) {
        // removeAll returns true if at least one entry matched; the callback fires once for the
        // batch, not once per entry.
        if (items.removeAll(removed)) {
            notifyDataSetChanged();
            callback.onItemRemoved();
        }
    }

    @Override
    public void onRemoved(NotificationInfo info, List<NotificationInfo> list) {
        // Only the given entry is removed; the list passed in is not used.
        removeItem(info);
    }

    @Override
    public void onUpdated(NotificationInfo previous, NotificationInfo updated) {
        // indexOf matches by equals; if previous is not present, the update is dropped and no
        // callback fires.
        int index = items.indexOf(previous);
        if (index >= 0) {
            items.set(index, updated);
            notifyDataSetChanged();
        }
    }
}
