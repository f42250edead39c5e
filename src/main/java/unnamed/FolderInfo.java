/*
 * Keeps the folder's contents and tells every listener of each change, in list order. addItem and
 * removeItem send their item callback and then onChanged; setTitle sends only onTitleChanged.
 * unbind drops all listeners, and copy makes a detached twin that shares the FolderItem objects.
 */
package unnamed;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * A folder item that holds FolderItems and tells registered listeners about changes to its
 * contents and title.
 */
public final class FolderInfo extends ItemInfo {
    public boolean folded = false;
    public ArrayList<FolderItem> items;
    public ArrayList<Listener> listeners;
    /**
     * Stored in the folderState column next to the base placement fields.
     */
    public int folderState = 0;

    @Override
    final void onAddToDatabase(ContentValues v) {
        super.onAddToDatabase(v);
        // title must be non-null here, yet the no-argument constructor leaves it null.
        v.put("title", this.title.toString());
        v.put("folderState", this.folderState);
    }

    public FolderInfo() {
        // Leaves the title null.
        this(null);
    }

    public FolderInfo(String title) {
        this.items = new ArrayList<FolderItem>();
        this.listeners = new ArrayList<Listener>();
        this.title = title;
        // itemType 2 marks this item as a folder.
        this.itemType = 2;
    }

    public final void addItem(FolderItem item) {
        // No duplicate check is made, so the same item can be added twice.
        this.items.add(item);
        int i = 0;
        // The size is re-read on each pass, so a listener added during a callback is also called.
        while (i < this.listeners.size()) {
            final Listener listener = this.listeners.get(i);
            listener.onItemAdded(item);
            ++i;
        }
        this.notifyItemsChanged();
    }

    /**
     * Every listener gets onItemAdded and then onChanged once per added item. addItem sends a
     * single onChanged after all additions. An empty list sends nothing.
     */
    public final void addItems(ArrayList<FolderItem> list) {
        // All items are in the list before any callback, so listeners see the full contents even
        // at the first onItemAdded.
        this.items.addAll(list);
        int i = 0;
        while (i < list.size()) {
            final FolderItem folderItem = list.get(i);
            int j = 0;
            while (j < this.listeners.size()) {
                this.listeners.get(j).onItemAdded(folderItem);
                // onChanged follows each item: adding 3 items to a folder with 2 listeners makes
                // 12 calls.
                this.listeners.get(j).onChanged();
                ++j;
            }
            ++i;
        }
    }

    public final void removeItem(FolderItem item) {
        // Removes the first equal entry only; listeners are told even when the item was not in the
        // list.
        this.items.remove(item);
        int i = 0;
        while (i < this.listeners.size()) {
            final Listener listener = this.listeners.get(i);
            listener.onItemRemoved(item);
            ++i;
        }
        this.notifyItemsChanged();
    }

    public final void setTitle(String title) {
        // Listeners are told even when the new title equals the old one.
        this.title = title;
        int i = 0;
        while (i < this.listeners.size()) {
            final Listener listener = this.listeners.get(i);
            listener.onTitleChanged(title);
            ++i;
        }
    }

    private void notifyItemsChanged() {
        int i = 0;
        while (i < this.listeners.size()) {
            final Listener listener = this.listeners.get(i);
            listener.onChanged();
            ++i;
        }
    }

    @Override
    final void unbind() {
        super.unbind();
        // Listeners are dropped after the base unbind, so later changes notify no one.
        this.listeners.clear();
    }

    /**
     * Items go into a new list, but the FolderItem objects are shared with the source. Listeners
     * are not copied.
     */
    public static FolderInfo copy(FolderInfo source) {
        // The constructor also makes fresh item and listener lists; the item list is replaced just
        // below by a copy of the source's.
        final FolderInfo result = new FolderInfo((String) source.title);
        result.id = source.id;
        result.container = source.container;
        result.screen = source.screen;
        result.items = new ArrayList<FolderItem>(source.items);
        result.folded = source.folded;
        result.folderState = source.folderState;
        result.cellX = source.cellX;
        result.title = source.title;
        result.cellY = source.cellY;
        result.spanX = source.spanX;
        result.spanY = source.spanY;
        result.itemType = source.itemType;
        result.minSpanX = source.minSpanX;
        result.minSpanY = source.minSpanY;
        result.rank = source.rank;
        result.user = source.user;
        result.contentDescription = source.contentDescription;
        return result;
    }

    /**
     * Callbacks arrive on whatever thread calls the mutators.
     */
    public static interface Listener {
        public void onChanged();

        public void onTitleChanged(String title);

        public void onItemAdded(FolderItem item);

        public void onItemRemoved(FolderItem item);
    }
}
