/*
 * A listener interface with three no-argument callbacks, one for each kind of change to the
 * adapter's list.
 */
package unnamed;

/**
 * What NotificationAdapter tells the view that shows it: a row went away, the whole list was
 * loaded again, or a notification was added.
 */
public interface AdapterCallback {
    void onItemRemoved();

    void onListReset();

    void onListRefresh();
}
