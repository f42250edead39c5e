/*
 * Builds a shortcut item either empty (type 1) or from an app entry (type 0), and adds its title
 * and intent to the base placement values stored for it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An app shortcut on the home screen or in a folder: the intent that starts it, its title and
 * icon.
 */
public class FolderItem extends ItemInfo {
    public Intent intent;
    public Bitmap icon;
    public boolean customIcon;
    public boolean usingFallbackIcon;

    public FolderItem() {
        itemType = 1;
    }

    public FolderItem(LauncherAppInfo info) {
        id = info.id;
        title = info.title;
        // new Intent(Intent) copies the app's intent, so changing this item's intent leaves the
        // app entry's untouched.
        intent = new Intent(info.intent);
        icon = info.icon;
        customIcon = false;
        itemType = 0;
    }

    public final CharSequence getTitle() {
        return title;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("title", title != null ? title.toString() : null);
        // The intent is stored as its URI string; a null title or intent is stored as null.
        values.put("intent", intent != null ? intent.toUri(0) : null);
    }

    @Override
    public String toString() {
        return "FolderItem(title=" + title + ")";
    }
}
