// Part of the map stand-in (see ExtendedMap): a map service that Creator hands over and Holder2
// keeps. The stand-in map does its work itself, so this service holds nothing.
package unnamed;

public final class Api2 {
}
