/*
 * Mutable holder for a single int that callers update in place.
 */
package unnamed;

public final class IntBox {
	public int value;
}
