package unnamed;

/**
 * Posted on the bus by LockView when a swipe starts on the lock screen.
 */
public final class PageSelectEvent {
}
