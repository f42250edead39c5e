/*
 * For each intent that carries an activity recognition result, the work is queued on
 * BackgroundExecutor. The job reads the most probable activity type, posts an ActivityEvent
 * through SharedInstanceHolder, starts or stops ActivityTracker for that type, passes the full
 * result to ActivityManager, and increments that type's counter in ActivityStats. The manager and
 * stats singletons are fetched in onCreate, so they are set before any intent is handled. Intents
 * without a result do nothing.
 */
package com.albelio.sdk.track.activity;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import unnamed.ActivityEvent;
import unnamed.ActivityManager;
import unnamed.ActivityStats;
import unnamed.ActivityTracker;
import unnamed.BackgroundExecutor;
import unnamed.Job;
import unnamed.SharedInstanceHolder;

/**
 * Receives activity recognition results and hands the work to BackgroundExecutor instead of running it
 * on the IntentService thread.
 */
public class ActivityRecognitionIntentService extends IntentService {
    private ActivityManager activityManager;
	private static int activityCounter=0;
	private ActivityStats activityStats;

	public ActivityRecognitionIntentService() {
		super("ActivityRecognitionIntentService");
	}

	@Override
    public void onCreate() {
		super.onCreate();
		activityManager = ActivityManager.Holder.INSTANCE;
		activityStats = ActivityStats.Holder.INSTANCE;
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
        BackgroundExecutor.runInBackground(new Job() {
            @Override
            public final void run() {
                // The intent is final so the queued job can still read it after onHandleIntent has
                // returned.
                if(ActivityRecognitionResult.hasResult(intent)) {
                    ActivityRecognitionResult recognitionResult = ActivityRecognitionResult.extractResult(intent);
                    // The same type value later indexes activityCounts, so that array needs a slot
                    // for every type the recognition API can report.
                    int type = recognitionResult.getMostProbableActivity().getType();
                    SharedInstanceHolder.getInstance().post(new ActivityEvent(type));
                    handleActivityType(type);
                    activityManager.update(recognitionResult);
                    // Count how often each activity type was detected
                    activityStats.activityCounts[recognitionResult.getMostProbableActivity().getType()]++;
                }
            }
            });
    }
	
	/**
	 * STILL stops tracking and returns at once. UNKNOWN and TILTING leave the tracker as it is,
	 * and every other type starts it. For example, a walking result leads to
	 * ActivityTracker.start(this).
	 */
	private void handleActivityType(int type) {
		if(type == DetectedActivity.STILL){
			ActivityTracker.stop();
			return;
		}
		
		boolean performSync;
		
		switch (type) {
		//Still, tilt and unknown shall not be evaluated
		case DetectedActivity.STILL:
		case DetectedActivity.UNKNOWN:
		case DetectedActivity.TILTING:
            performSync = false;
            break;
		default:
            performSync = true;
		}
		
		if(performSync) {

			ActivityTracker.start(this);
		}
	}
}
