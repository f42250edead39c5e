package unnamed;

/**
 * Posted on the bus by LockScreenService each time it takes the lock overlay away.
 */
public final class LockScreenHiddenEvent {
}
