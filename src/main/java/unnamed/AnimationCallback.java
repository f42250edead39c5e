package unnamed;

/** Told when a DragScroller's alarm goes off. */
public interface AnimationCallback {
    void onAlarm();
}
