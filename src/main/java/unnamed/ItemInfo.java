/*
 * Gives each home screen item its placement fields. Subclasses extend onAddToDatabase, which
 * toContentValues calls to collect the stored columns, and override unbind to release what they
 * hold.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Intent;
import android.os.UserHandle;

/**
 * The base of every item on the home screen (apps, shortcuts, folders, widgets): where it sits
 * (container, screen, cell) and how large it is. It also holds the static intent helper its
 * subclasses share.
 */
public class ItemInfo {
    /** No id yet: the item was never saved. */
    public long id = -1;
    /** 0 application, 1 shortcut, 2 folder, 4 widget, 5 the add-apps button of a folder. */
    public int itemType;
    /** -100 the workspace, -101 the hotseat, else the id of the folder holding the item. */
    public long container = -1;
    /**
     * -1 until the item is placed on a screen.
     */
    public int screen = -1;
    /**
     * The grid cell of the top left corner; -1 until placed.
     */
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int minSpanX = 1;
    public int minSpanY = 1;
    public int rank = 0;
    /**
     * The base class never writes the title; subclasses add it to the stored values.
     */
    public CharSequence title;
    public UserHandle user;
    public CharSequence contentDescription;

    /** The package an intent names, by its component or its package; "" for none. */
    public static String getPackageName(Intent intent) {
        if (intent != null) {
            // An explicit package wins over the component's package.
            String packageName = intent.getPackage();
            if (packageName == null && intent.getComponent() != null) {
                packageName = intent.getComponent().getPackageName();
            }
            if (packageName != null) {
                return packageName;
            }
        }
        // A null intent, or one naming neither a package nor a component, gives "".
        return "";
    }

    /** Writes the item's place into the values stored for it in the favorites table. */
    void onAddToDatabase(ContentValues values) {
        // Only placement and size are written here; id, rank, min spans and user are not.
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
    }

    /** The values the favorites table stores for this item. */
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Subclass overrides add their own columns here; FolderInfo, for example, adds title and
        // folderState.
        onAddToDatabase(values);
        return values;
    }

    /**
     * Does nothing in the base class; FolderInfo overrides it to clear its listeners.
     */
    void unbind() {
    }
}
