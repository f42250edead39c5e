/*
 * Abstract base of the app's animators. It keeps the shared listener list and a clone that gives
 * each copy a list of its own. Subclasses supply start, cancel and end.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The base of the app's own animators (ValueAnimator2): the listeners told when an animation
 * starts, repeats, is cancelled and ends.
 */
public abstract class Animator2 implements Cloneable {
    /**
     * Null means no listeners. cloneAnimator copies the list only when it is not null.
     */
    public ArrayList<AnimatorListener> mListeners = null;

    public abstract void start();

    public abstract void cancel();

    public abstract void end();

    /** A copy with its own listener list; the listeners themselves are shared. */
    public Animator2 cloneAnimator() {
        try {
            Animator2 anim = (Animator2) super.clone();
            if (mListeners != null) {
                anim.mListeners = new ArrayList<AnimatorListener>(mListeners);
            }
            return anim;
        } catch (CloneNotSupportedException e) {
            // Animator2 implements Cloneable, so super.clone cannot throw here; the catch exists
            // only because the exception is checked.
            throw new AssertionError(e);
        }
    }

    public static interface AnimatorListener {
        void onAnimationStart(Animator2 animation);

        void onAnimationEnd(Animator2 animation);

        void onAnimationCancel(Animator2 animation);

        void onAnimationRepeat(Animator2 animation);
    }
}
