/*
 * Produces a T from a fraction f and two endpoint values.
 */
package unnamed;

public interface TypeEvaluator<T> {
    T evaluate(float f, T value1, T value2);
}
