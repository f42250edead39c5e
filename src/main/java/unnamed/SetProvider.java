/*
 * Declares one call that returns a raw Set of items.
 */
package unnamed;

import java.util.Set;

public interface SetProvider<T> {
    Set getItems();
}
