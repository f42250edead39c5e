/*
 * setAlpha and setTranslationY read the property's current value from viewState, turn the target
 * into a start-plus-delta request and hand it to addPropertyDelta, which queues it in pending and
 * reposts updateRunnable on the view. When that runnable runs, startInternal drains the queue into
 * a fresh ValueAnimator2, records its property mask and deltas in propertyMap and attaches the
 * shared ListenerProxy. On each frame the proxy writes start + delta × fraction back through
 * setPropertyValue into viewState and invalidates the view. When an animator ends, its propertyMap
 * entry is removed.
 */
package unnamed;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.albelio.launcher.lockscreen.widgets.EnhancedListView$2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Collects animation requests on a view and starts one animator for them on the
 * next posted frame. A new request for a property that is already animating takes
 * that property away from the running animator; different properties run in parallel.
 */
final class PropertyAnimator extends ViewAnimatorCompat {
    /**
     * Used only when durationSet is true; otherwise the new ValueAnimator2 keeps whatever duration
     * it already has.
     */
    private long duration;
    private boolean durationSet = false;
    /**
     * Copied to each new animator only when startDelaySet is true.
     */
    private long startDelay = 0;
    private boolean startDelaySet = false;
    /**
     * When interpolatorSet is true, a null here makes startInternal install a LinearInterpolator
     * instead.
     */
    private Interpolator interpolator;
    private boolean interpolatorSet = false;
    /**
     * Outside listener that ListenerProxy forwards to; it is cleared in onAnimationEnd once
     * propertyMap is empty, so it must be set again for later animations.
     */
    private Animator2.AnimatorListener listener = null;
    /**
     * One proxy is shared by every animator started here; it tells them apart by looking each one
     * up in propertyMap.
     */
    private ListenerProxy proxyListener = new ListenerProxy();
    /**
     * Requests queued since the last startInternal run; each run drains all of them into one
     * animator.
     */
    ArrayList<PropertyDelta> pending = new ArrayList<PropertyDelta>();
    /**
     * Reposted on every request, so all requests made before the posted run executes are started
     * together.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            startInternal();
        }
    };
    /**
     * Maps each running animator to the properties it still owns; addPropertyDelta strips
     * properties that a newer request claims, and onAnimationEnd removes the whole entry.
     */
    private HashMap<Animator2, PendingProperties> propertyMap =
            new HashMap<Animator2, PendingProperties>();
    /**
     * Held weakly so a pending animation does not keep the view alive; once it is cleared, no run
     * is posted and nothing is invalidated.
     */
    private final WeakReference<View> viewRef;
    private final TransformState viewState;

    PropertyAnimator(View view) {
        viewRef = new WeakReference<View>(view);
        viewState = TransformState.forView(view);
    }

    @Override
    public ViewAnimatorCompat setDuration(long duration) {
        // Zero is accepted; only negative values throw.
        if (duration < 0) {
            throw new IllegalArgumentException("Animators cannot have negative duration: " +
                    duration);
        }
        durationSet = true;
        this.duration = duration;
        return this;
    }

    @Override
    public ViewAnimatorCompat setListener(EnhancedListView$2 listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ViewAnimatorCompat setAlpha(float alpha) {
        // Stores the distance from the current value of property 512, so frames interpolate from
        // where it stands now.
        float oldValue = getPropertyValue(512);
        float delta = alpha - oldValue;
        addPropertyDelta(512, oldValue, delta);
        return this;
    }

    @Override
    public ViewAnimatorCompat setTranslationY(float translationY) {
        // Same pattern as setAlpha for property 2, read from translationY: moving from 30 to 100
        // queues start 30 and delta 70.
        float oldValue = getPropertyValue(2);
        float delta = translationY - oldValue;
        addPropertyDelta(2, oldValue, delta);
        return this;
    }

    private void startInternal() {
        // The animator only drives a fraction toward 1; the actual property values come from each
        // PropertyDelta.
        ValueAnimator2 valueAnimator = ValueAnimator2.ofFloat(1f);
        @SuppressWarnings("unchecked")
        ArrayList<PropertyDelta> pendingClone = (ArrayList<PropertyDelta>) pending.clone();
        pending.clear();
        // The mask is the OR of the queued ids, e.g. alpha 512 plus translationY 2 gives 514;
        // duplicate ids set the same bit once.
        int mask = 0;
        int size = pendingClone.size();
        for (int i = 0; i < size; ++i) {
            PropertyDelta delta = pendingClone.get(i);
            mask |= delta.propertyId;
        }
        // Registered before start() because onAnimationUpdate dereferences this entry without a
        // null check.
        propertyMap.put(valueAnimator, new PendingProperties(mask, pendingClone));
        if (valueAnimator.updateListeners == null) {
            valueAnimator.updateListeners = new ArrayList<>();
        }
        valueAnimator.updateListeners.add(proxyListener);
        if (valueAnimator.listeners == null) {
            valueAnimator.listeners = new ArrayList<>();
        }
        valueAnimator.listeners.add(proxyListener);
        // Each setting is copied only if it was set explicitly; otherwise the animator's own value
        // stays.
        if (startDelaySet) {
            valueAnimator.startDelay = startDelay;
        }
        if (durationSet) {
            valueAnimator.setDuration(duration);
        }
        if (interpolatorSet) {
            if (interpolator != null) {
                valueAnimator.interpolator = interpolator;
            } else {
                valueAnimator.interpolator = new LinearInterpolator();
            }
        }
        valueAnimator.start();
    }

    private void addPropertyDelta(int propertyId, float originalValue, float delta) {
        // Update any existing animations with the new property delta
        if (propertyMap.size() > 0) {
            Animator2 cancelee = null;
            Set<Animator2> propertySet = propertyMap.keySet();
            for (Animator2 animator : propertySet) {
                PendingProperties pendingProperties = propertyMap.get(animator);
                // No properties left in this animator; cancel it
                if (pendingProperties.removeProperty(propertyId) && pendingProperties.mask == 0) {
                    cancelee = animator;
                    break;
                }
            }
            if (cancelee != null) {
                cancelee.cancel();
            }
        }
        // The request keeps the start value read when it was made, not when the animator starts.
        PropertyDelta propertyDelta = new PropertyDelta(propertyId, originalValue, delta);
        pending.add(propertyDelta);
        View view = viewRef.get();
        if (view != null) {
            // Removing before posting leaves a single pending run: three calls within one frame
            // still produce one startInternal and one animator.
            view.removeCallbacks(updateRunnable);
            view.post(updateRunnable);
        }
    }

    // Properties 128 and 256 are absolute positions derived from the layout position plus the translation.
    private float getPropertyValue(int propertyId) {
        switch (propertyId) {
            case 1:
                return viewState.translationX;
            case 2:
                return viewState.translationY;
            case 4:
                return viewState.scaleX;
            case 8:
                return viewState.scaleY;
            case 16:
                return viewState.rotation;
            case 32:
                return viewState.rotationX;
            case 64:
                return viewState.rotationY;
            // Returns 0 when the view is gone; with left 40 and translationX 10 it reads 50.
            case 128: {
                View view = viewState.viewRef.get();
                if (view == null) {
                    return 0;
                }
                return view.getLeft() + viewState.translationX;
            }
            case 256: {
                View view = viewState.viewRef.get();
                if (view == null) {
                    return 0;
                }
                return view.getTop() + viewState.translationY;
            }
            case 512:
                return viewState.alpha;
            default:
                return 0;

        }
    }

    /**
     * Writes one property into viewState using the same id mapping as getPropertyValue; unknown
     * ids are ignored.
     */
    private void setPropertyValue(int propertyId, float value) {
        switch (propertyId) {
            case 1: {
                // Equal values skip all work. Otherwise the bounds before the change are captured
                // into previousBounds, and invalidateAfterUpdate runs after the new value is
                // stored; ids 2 through 64 follow the same steps.
                if (viewState.translationX != value) {
                    View view = viewState.viewRef.get();
                    if (view != null) {
                        viewState.computeBounds(viewState.previousBounds, view);
                    }
                    viewState.translationX = value;
                    viewState.invalidateAfterUpdate();
                }
                break;
            }
            case 2: {
                if (viewState.translationY != value) {
                    View view = viewState.viewRef.get();
                    if (view != null) {
                        viewState.computeBounds(viewState.previousBounds, view);
                    }
                    viewState.translationY = value;
                    viewState.invalidateAfterUpdate();
                }
                break;
            }
            case 4: {
                if (viewState.scaleX != value) {
                    View view = viewState.viewRef.get();
                    if (view != null) {
                        viewState.computeBounds(viewState.previousBounds, view);
                    }
                    viewState.scaleX = value;
                    viewState.invalidateAfterUpdate();
                }
                break;
            }
            case 8: {
                if (viewState.scaleY != value) {
                    View view = viewState.viewRef.get();
                    if (view != null) {
                        viewState.computeBounds(viewState.previousBounds, view);
                    }
                    viewState.scaleY = value;
                    viewState.invalidateAfterUpdate();
                }
                break;
            }
            case 16: {
                if (viewState.rotation != value) {
                    View view = viewState.viewRef.get();
                    if (view != null) {
                        viewState.computeBounds(viewState.previousBounds, view);
                    }
                    viewState.rotation = value;
                    viewState.invalidateAfterUpdate();
                }
                break;
            }
            case 32: {
                if (viewState.rotationX != value) {
                    View view = viewState.viewRef.get();
                    if (view != null) {
                        viewState.computeBounds(viewState.previousBounds, view);
                    }
                    viewState.rotationX = value;
                    viewState.invalidateAfterUpdate();
                }
                break;
            }
            case 64: {
                if (viewState.rotationY != value) {
                    View view = viewState.viewRef.get();
                    if (view != null) {
                        viewState.computeBounds(viewState.previousBounds, view);
                    }
                    viewState.rotationY = value;
                    viewState.invalidateAfterUpdate();
                }
                break;
            }
            case 128: {
                View view = viewState.viewRef.get();
                if (view != null) {
                    // Converts the absolute position back to a translation: a value of 100 with
                    // left 40 stores translationX 60. If the view is gone nothing is written,
                    // whereas ids 1 to 64 still update the stored value.
                    float translation = value - view.getLeft();
                    if (viewState.translationX != translation) {
                        View current = viewState.viewRef.get();
                        if (current != null) {
                            viewState.computeBounds(viewState.previousBounds, current);
                        }
                        viewState.translationX = translation;
                        viewState.invalidateAfterUpdate();
                    }
                }
                break;
            }
            case 256: {
                View view = viewState.viewRef.get();
                if (view != null) {
                    // Same conversion as above, measured against getTop for the vertical position.
                    float translation = value - view.getTop();
                    if (viewState.translationY != translation) {
                        View current = viewState.viewRef.get();
                        if (current != null) {
                            viewState.computeBounds(viewState.previousBounds, current);
                        }
                        viewState.translationY = translation;
                        viewState.invalidateAfterUpdate();
                    }
                }
                break;
            }
            case 512:
                // Alpha goes through viewState.setAlpha instead of the compare, capture and
                // invalidate steps used above.
                viewState.setAlpha(value);
                break;
            default:
                break;
        }
    }

    /**
     * Single listener for every animator: it forwards lifecycle callbacks to listener and applies
     * each frame's values.
     */
    final class ListenerProxy implements Animator2.AnimatorListener, ValueAnimator2.AnimatorUpdateListener {

        @Override
        public final void onAnimationStart(Animator2 animation) {
            if (listener != null) {
                listener.onAnimationStart(animation);
            }
        }

        @Override
        public final void onAnimationCancel(Animator2 animation) {
            if (listener != null) {
                listener.onAnimationCancel(animation);
            }
        }

        @Override
        public final void onAnimationRepeat(Animator2 animation) {
            if (listener != null) {
                listener.onAnimationRepeat(animation);
            }
        }

        @Override
        public final void onAnimationEnd(Animator2 animation) {
            if (listener != null) {
                listener.onAnimationEnd(animation);
            }
            // Dropping the entry releases its properties; when the last entry goes, the outside
            // listener is released as well.
            propertyMap.remove(animation);
            if (propertyMap.isEmpty()) {
                listener = null;
            }
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator2 animation) {
            float fraction = animation.animatedFraction;
            // The entry exists for the animator's whole run, because startInternal puts it before
            // start() and onAnimationEnd removes it.
            PendingProperties properties = propertyMap.get(animation);
            // 0x1ff covers ids 1 through 256, so the view is invalidated before the values change
            // whenever anything other than alpha animates, and always again afterwards.
            if ((properties.mask & 0x1ff) != 0) {
                final View view = viewRef.get();
                if (view != null) {
                    view.invalidate();
                }
            }
            ArrayList<PropertyDelta> deltas = properties.deltas;
            if (deltas != null) {
                int deltasSize = deltas.size();
                for (int i = 0; i < deltasSize; ++i) {
                    PropertyDelta delta = deltas.get(i);
                    // Linear blend from the value captured at request time: start 0, delta 100 and
                    // fraction 0.25 give 25.
                    float value = delta.startValue + (delta.delta * fraction);
                    setPropertyValue(delta.propertyId, value);
                }
            }
            final View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * One queued change: the property id, the value read when it was requested, and the distance
     * to the target.
     */
    static final class PropertyDelta {
        int propertyId;
        float startValue;
        float delta;

        PropertyDelta(int propertyId, float startValue, float delta) {
            this.propertyId = propertyId;
            this.startValue = startValue;
            this.delta = delta;
        }
    }

    /**
     * An animator's remaining properties: mask holds their id bits and deltas holds their changes,
     * and removeProperty keeps the two in step.
     */
    static final class PendingProperties {
        int mask;
        ArrayList<PropertyDelta> deltas;

        PendingProperties(int mask, ArrayList<PropertyDelta> deltas) {
            this.mask = mask;
            this.deltas = deltas;
        }

        /**
         * Returns true only when the bit is set and a matching delta is found, e.g. mask 514
         * losing 2 becomes 512; only the first matching delta is removed.
         */
        final boolean removeProperty(int propertyId) {
            if ((mask & propertyId) != 0) {
                if (deltas != null) {
                    for (int i = 0, deltasSize = deltas.size(); i < deltasSize; ++i) {
                        if (deltas.get(i).propertyId == propertyId) {
                            deltas.remove(i);
                            mask &= ~propertyId;
                            return true;
                        }
                    }

                }
            }
            return false;
        }
    }

}
