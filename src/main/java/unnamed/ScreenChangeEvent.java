/*
 * Carries a screen state code in its mutable type field from the sender to bus subscribers.
 */
package unnamed;

/**
 * Screen state posted on the bus by LockScreenReceiver: 2 when the screen goes off, 4 when it
 * comes on.
 */
public final class ScreenChangeEvent {
    public int type;

    public ScreenChangeEvent(int type) {
        this.type = type;
    }
}
