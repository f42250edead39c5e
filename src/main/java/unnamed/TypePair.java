/*
 * Declares an empty abstract class with two type parameters, T and V.
 */
package unnamed;

public abstract class TypePair<T, V> {
}
