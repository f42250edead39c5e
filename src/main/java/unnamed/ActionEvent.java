/*
 * An immutable bus event carrying one integer action code chosen by whoever posts it.
 */
package unnamed;

/**
 * A screen action on the event bus: LockscreenBgActivity posts 0 when it comes to the front and 2
 * when it is left, and closes itself on 2.
 */
public final class ActionEvent {
    public final int action;

    public ActionEvent(int action) {
        this.action = action;
    }
}
