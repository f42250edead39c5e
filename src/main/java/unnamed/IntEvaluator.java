/*
 * Interpolates ints linearly and truncates: f 0.5 from 10 to 15 gives 12.5, which becomes 12.
 */
package unnamed;

/** Linear steps between two ints. */
public final class IntEvaluator implements TypeEvaluator<Integer> {
    @Override
    public Integer evaluate(float f, Integer value1, Integer value2) {
        return (int) (value1 + f * (value2 - value1));
    }
}
