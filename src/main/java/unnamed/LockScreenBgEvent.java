/*
 * Carries a lock screen background's type and path plus selected and downloading flags; toString
 * prints only the type and the path.
 */
package unnamed;

/**
 * Lock screen background event
 */
public final class LockScreenBgEvent {
    public boolean selected;
    public boolean downloading;
    public String path;
    public int type = -1;

    public LockScreenBgEvent(int type, String path) {
        this.type = type;
        this.path = path;
    }

    @Override
    public final String toString() {
        return "LockScreenBgEvent{" +
                "type=" + type +
                ", path='" + path + '\'' +
                '}';
    }
}
