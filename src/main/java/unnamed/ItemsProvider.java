/*
 * Supplies a collection of Item objects or subtypes on request.
 */
package unnamed;

import java.util.Collection;

public interface ItemsProvider {
    Collection<? extends Item> getItems();
}
