/*
 * Adds the providing component to ItemInfo's fields, and nothing more.
 */
package unnamed;

import android.content.ComponentName;

/**
 * An item about to be added to the home screen (a widget or a shortcut picked by the user), known
 * by the component that provides it.
 */
public class BaseItem extends ItemInfo {
    public ComponentName componentName;
}
