/*
 * Static helpers that build framework ObjectAnimator and AnimatorSet instances. The class has no
 * state and cannot be instantiated.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/** Builds the launcher's framework animators. */
public final class AnimatorFactory {
    private AnimatorFactory() {
    }

    public static ObjectAnimator ofPropertyValuesHolder(Object target, PropertyValuesHolder... values) {
        // The animator gets no property name of its own. Each PropertyValuesHolder names the
        // property it animates.
        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(target);
        animator.setValues(values);
        return animator;
    }

    public static ObjectAnimator createAnimator(View target, String property, float[] values) {
        return ObjectAnimator.ofFloat(target, property, values);
    }

    public static AnimatorSet createSet() {
        return new AnimatorSet();
    }
}
