package unnamed;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

/** Builds the launcher's framework animators. */
public final class AnimatorFactory {
    private AnimatorFactory() {
    }

    public static ObjectAnimator ofPropertyValuesHolder(Object target, PropertyValuesHolder... values) {
        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(target);
        animator.setValues(values);
        return animator;
    }
}
