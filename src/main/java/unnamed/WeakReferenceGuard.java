/*
 * Holds a Releasable only weakly and decides whether its reference may be dropped. tryClear clears
 * the reference and returns true, unless the referent still exists and, after update when active,
 * is neither active nor pending.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class WeakReferenceGuard {

    private final WeakReference<Releasable> ref;

    public WeakReferenceGuard(final Releasable instance) {
        this.ref = new WeakReference<>(instance);
    }

    /**
     * True when the referent is gone or is still active after update.
     */
    private boolean checkAlive() {
        final Releasable realRef = ref.get();
        if (realRef != null) {
            if (realRef.active) {
                realRef.update();
            }
            if (!realRef.active) {
                return false;
            }
        }
        return true;
    }

    public boolean tryClear() {
        if (!checkAlive()) {
            final Releasable realRef = ref.get();
            if (realRef != null) {
                if (realRef.active) {
                    realRef.update();
                }
                if (!(realRef.active || realRef.pending)) {
                    return false;
                }
            }
        }

        ref.clear();
        return true;
    }
}
