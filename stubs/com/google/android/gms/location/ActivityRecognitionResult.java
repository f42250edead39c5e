// Stand-in for Google Play services' ActivityRecognitionResult (not served from Maven Central).
// The recognition service is a device service; here its result travels in the intent as the
// detected type under EXTRA_TYPE, which is what hasResult/extractResult read.
package com.google.android.gms.location;

import android.content.Intent;

public class ActivityRecognitionResult {
	public static final String EXTRA_TYPE = "com.google.android.gms.location.detected_activity_type";

	private final DetectedActivity mostProbableActivity;

	public ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
		this.mostProbableActivity = mostProbableActivity;
	}

	public static boolean hasResult(Intent intent) {
		return intent != null && intent.hasExtra(EXTRA_TYPE);
	}

	public static ActivityRecognitionResult extractResult(Intent intent) {
		if (!hasResult(intent)) return null;
		// Only the type travels; the Play services result also holds confidences and the time.
		return new ActivityRecognitionResult(new DetectedActivity(intent.getIntExtra(EXTRA_TYPE, DetectedActivity.UNKNOWN)));
	}

	public DetectedActivity getMostProbableActivity() {
		return mostProbableActivity;
	}
}
