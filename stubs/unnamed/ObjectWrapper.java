/*
 * Unwrapping hands back its argument unchanged.
 */
package unnamed;

/**
 * Stand-in for the YouTube Android Player API (not served here): what the player service hands
 * over wrapped. The stand-in player hands its view over as it is.
 */
public final class ObjectWrapper {
	private ObjectWrapper() {
	}

	public static Object unwrap(Object wrapped) {
		return wrapped;
	}
}
