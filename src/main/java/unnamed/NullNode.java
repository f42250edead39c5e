/*
 * Factory variant whose getValue always yields null.
 */
package unnamed;

public final class NullNode extends ObjectFactory2 {
	@Override
	protected final Object getValue() {
		return null;
	}
}
