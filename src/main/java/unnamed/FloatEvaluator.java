/*
 * Interpolates floats linearly: f 0.25 from 10 to 30 gives 15, and an f outside 0 to 1
 * extrapolates.
 */
package unnamed;

/** Linear steps between two floats. */
public final class FloatEvaluator implements TypeEvaluator<Number> {
    @Override
    public Number evaluate(float f, Number value1, Number value2) {
        float start = value1.floatValue();
        return start + f * (value2.floatValue() - start);
    }
}
