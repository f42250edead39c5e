/*
 * Wraps a byte array as a node value and gives it content-based equality. Only the factory method
 * builds instances, so a null array yields no node and every empty array shares one node. Both
 * string forms come from the shared BaseEncoder instance, differing only in the flag passed.
 */
package unnamed;

import java.util.Arrays;

public final class BinaryNode extends AbstractBase
{
	/**
	 * Let's have shared singleton for zero-length content
	 */
	final static BinaryNode EMPTY = new BinaryNode(new byte[0]);

	/**
	 * Actual binary content
	 */
	final byte[] _data;

	/* //////////////////////////////////////////
    // Construction
    /////////////////////////////////////////
	 */

	private BinaryNode(byte[] data) {
		_data = data;
	}

	/**
	 * Factory method for constructing a node that contains specified data.
	 */
	public static BinaryNode of(byte[] data) {
		// A null array gives a null result rather than a node, so callers must check for it.
		if (data == null) {
			return null;
		}
		// All zero-length inputs map to the single shared instance, so no new node is allocated
		// for them.
		if (data.length == 0) {
			return EMPTY;
		}
		return new BinaryNode(data);
	}

	@Override
	public final String asString() {
		return BaseEncoder.getInstance().encode(_data, false);
	}

	/* //////////////////////////////////////////
    // Standard methods
    /////////////////////////////////////////
	 */

	@Override
	public final boolean equals(Object o) {
		if (o == this) return true;
		if (o == null) return false;
		if (o.getClass() != getClass()) return false;
		BinaryNode other = (BinaryNode) o;
		// Compares contents element by element, not array identity.
		return Arrays.equals(other._data, _data);
	}

	/**
	 * Equal arrays always have equal lengths, so hashing on length keeps hashCode consistent with
	 * equals.
	 */
	@Override
	public final int hashCode() { return (_data == null)?-1: _data.length; }

	/**
	 * Uses the same encoder as asString, but passes true instead of false.
	 */
	@Override
	public final String toString() {
		return BaseEncoder.getInstance().encode(_data, true);
	}
}
