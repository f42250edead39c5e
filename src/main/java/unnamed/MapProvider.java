/*
 * Contract for types that hand out a HashMap through getMap.
 */
package unnamed;

import java.util.HashMap;

public interface MapProvider {
    HashMap getMap();
}
