/*
 * A process-wide holder of the most recent activity recognition result.
 */
package unnamed;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Keeps the latest activity recognition result; recorded locations are tagged with its type.
 */
public final class ActivityManager {
	public static final class Holder {
		/**
		 * The nested class is loaded on first access, so class initialization creates the instance
		 * lazily and only once.
		 */
		public static final ActivityManager INSTANCE = new ActivityManager();
	}

	/**
	 * volatile, so a result written on one thread is seen by readers on other threads.
	 */
	private volatile ActivityRecognitionResult latest;

	public void update(ActivityRecognitionResult result) {
		latest = result;
	}

	/** The most probable type of the latest result, UNKNOWN before any. */
	public int getType() {
		// Read once into a local, so the null check and the use see the same result.
		ActivityRecognitionResult result = latest;
		return result == null ? DetectedActivity.UNKNOWN : result.getMostProbableActivity().getType();
	}
}
