/*
 * Gives empty bodies to the start, cancel and repeat callbacks. Subclasses implement only
 * onAnimationEnd, which stays abstract.
 */
package unnamed;

/** An animator listener that only cares about the end of the animation. */
public abstract class AnimatorEndListener implements Animator2.AnimatorListener {
    @Override
    public void onAnimationStart(Animator2 animation) {
    }

    @Override
    public void onAnimationCancel(Animator2 animation) {
    }

    @Override
    public void onAnimationRepeat(Animator2 animation) {
    }
}
