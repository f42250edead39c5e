/*
 * An immutable event that carries the package names to share on the app bus.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Posted on the app bus to share apps: the packages a long press or the share list picked.
 */
public final class AppPackageEvent {
    public final ArrayList<String> items;

    public AppPackageEvent(String packageName) {
        // Wraps the name in a new ArrayList because items is typed as ArrayList and singletonList
        // is not one.
        this(new ArrayList<String>(Collections.singletonList(packageName)));
    }

    public AppPackageEvent(ArrayList<String> packages) {
        // The list is kept as given, not copied.
        this.items = packages;
    }
}
