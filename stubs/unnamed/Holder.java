// Part of the map stand-in (see ExtendedMap): where MapsInitializer keeps the map service Api.
package unnamed;

public final class Holder {
	public static Api api;
}
