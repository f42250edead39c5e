/*
 * A process-wide table of recognition counts with one slot per DetectedActivity type, from 0 to
 * RUNNING.
 */
package unnamed;

import com.google.android.gms.location.DetectedActivity;

/**
 * How often each activity type was recognized, indexed by the type (the largest is RUNNING).
 */
public final class ActivityStats {
	public static final class Holder {
		public static final ActivityStats INSTANCE = new ActivityStats();
	}

	/**
	 * Sized RUNNING + 1 so that every type up to RUNNING is a valid index.
	 */
	public final int[] activityCounts = new int[DetectedActivity.RUNNING + 1];
}
