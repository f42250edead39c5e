/*
 * Holds the keyframe values of one animated property and the value it has reached. The factories
 * store the values boxed and pick an int or float evaluator. init sets the start value, and
 * calculateValue maps an animation fraction onto the right pair of neighbouring keyframes. copy
 * gives another animator its own holder with the same keyframes.
 */
package unnamed;

/**
 * The values one property of a ValueAnimator2 passes through, evenly spaced over the animation,
 * and the value it has reached.
 */
public final class PropertyValuesHolder2 implements Cloneable {
    private final String propertyName;
    /**
     * Keyframes as boxed Integer or Float, in the order given; the gaps between them split the
     * animation evenly.
     */
    private Object[] values;
    private TypeEvaluator evaluator;
    private Object animatedValue;

    private PropertyValuesHolder2(String propertyName) {
        this.propertyName = propertyName;
    }

    public static PropertyValuesHolder2 ofInt(String propertyName, int... values) {
        PropertyValuesHolder2 holder = new PropertyValuesHolder2(propertyName);
        holder.setIntValues(values);
        return holder;
    }

    public static PropertyValuesHolder2 ofFloat(String propertyName, float... values) {
        PropertyValuesHolder2 holder = new PropertyValuesHolder2(propertyName);
        holder.setFloatValues(values);
        return holder;
    }

    final void setIntValues(int... ints) {
        values = new Object[ints.length];
        for (int i = 0; i < ints.length; i++) {
            values[i] = ints[i];
        }
        // The evaluator matches the boxed type, so the int and float setters each replace both the
        // values and the evaluator.
        evaluator = new IntEvaluator();
    }

    final void setFloatValues(float... floats) {
        values = new Object[floats.length];
        for (int i = 0; i < floats.length; i++) {
            values[i] = floats[i];
        }
        evaluator = new FloatEvaluator();
    }

    public final String getPropertyName() {
        return propertyName;
    }

    /** A single value is where the animation ends; it starts from the same value. */
    final void init() {
        // values must hold at least one entry, or this throws.
        animatedValue = values[0];
    }

    @SuppressWarnings("unchecked")
    final void calculateValue(float fraction) {
        if (values.length == 1) {
            animatedValue = values[0];
            return;
        }
        int last = values.length - 1;
        // Picks the segment and clamps it to the last one. With values {0,10,40} and fraction
        // 0.75: last=2, 0.75*2=1.5 gives index 1 and segmentFraction 0.5 between 10 and 40.
        // Fraction 1.0 gives 2, clamped to 1, with segmentFraction 1 at the end of the last
        // segment.
        int index = Math.max(0, Math.min(last - 1, (int) (fraction * last)));
        float segmentFraction = fraction * last - index;
        animatedValue = evaluator.evaluate(segmentFraction, values[index], values[index + 1]);
        // For float keyframes the result is turned back into a Float, so getAnimatedValue always
        // returns the type that was put in.
        if (values[0] instanceof Float) {
            animatedValue = ((Number) animatedValue).floatValue();
        }
    }

    /**
     * Clones the keyframe array and shares the evaluator. animatedValue is not copied, so init or
     * calculateValue must run before the copy is read.
     */
    final PropertyValuesHolder2 copy() {
        PropertyValuesHolder2 holder = new PropertyValuesHolder2(propertyName);
        holder.values = values.clone();
        holder.evaluator = evaluator;
        return holder;
    }

    public final Object getAnimatedValue() {
        return animatedValue;
    }

    @Override
    public String toString() {
        return propertyName + ": " + animatedValue;
    }
}
