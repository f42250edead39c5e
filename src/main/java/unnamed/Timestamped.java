/*
 * Reports a single long timestamp for the implementing object.
 */
package unnamed;

public interface Timestamped {
    long getTimestamp();
}
