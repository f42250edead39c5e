package unnamed;

/**
 * Exposes a single long timestamp for an object.
 */
public abstract interface Timestamped {
    public abstract long getTimestamp();
}
