// Part of the map stand-in (see ExtendedMap): where MapsInitializer keeps the map service Api2.
package unnamed;

public final class Holder2 {
	public static Api2 api;
}
