/*
 * A BaseItem wrapping the ActivityInfo of a shortcut; toString names its package.
 */
package unnamed;

import android.content.pm.ActivityInfo;

public final class ShortcutItem extends BaseItem {
    public ActivityInfo activityInfo;

    public ShortcutItem(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    @Override
    public final String toString() {
        // activityInfo must be non-null here, or this throws.
        return "Shortcut: " + this.activityInfo.packageName;
    }
}
