/*
 * An immutable carrier of one recognized activity type for bus subscribers.
 */
package unnamed;

/**
 * Posted on the bus for each recognized activity, with its DetectedActivity type.
 */
public class ActivityEvent {
	public final int type;

	public ActivityEvent(int type) {
		this.type = type;
	}
}
