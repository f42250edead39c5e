/*
 * Drives ActivityRecognitionIntentService with intents carrying a detected activity type and
 * checks the outcome. The outcome covers an ActivityEvent on the shared bus, the type's counter in
 * ActivityStats, the type ActivityManager holds, and whether CoreService is started or stopped.
 * Still stops tracking, unknown and tilting leave it alone, and the moving types start it. deliver
 * waits on the shared counts array, because the service handles the intent off the test thread.
 */
package com.albelio.sdk.track.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.albelio.sdk.data.CoreService;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.ActivityEvent;
import unnamed.ActivityManager;
import unnamed.ActivityStats;
import unnamed.SharedInstanceHolder;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecognitionTest {
	/**
	 * Capacity 10; add throws once the queue is full.
	 */
	final BlockingQueue<ActivityEvent> events = new ArrayBlockingQueue<ActivityEvent>(10);

	@Subscribe
	public void onActivity(ActivityEvent event) {
		events.add(event);
	}

	/** Delivers a recognition result of this type and waits until it has been counted. */
	private void deliver(int type) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// The singleton's array itself is held, so the loop below sees the count the service
		// thread raises.
		int[] counts = ActivityStats.Holder.INSTANCE.activityCounts;
		int before = counts[type];
		Intent intent = new Intent(app, ActivityRecognitionIntentService.class)
				.putExtra(ActivityRecognitionResult.EXTRA_TYPE, type);
		Robolectric.buildService(ActivityRecognitionIntentService.class, intent).create().startCommand(0, 1);
		// Up to 500 polls of 10 ms, about five seconds; the assert then wants exactly one
		// increment, so a double count also fails.
		for (int i = 0; i < 500 && counts[type] == before; i++) Thread.sleep(10);
		assertEquals(before + 1, counts[type]);
	}

	@Test
	public void aResultIsPostedCountedKeptAndStartsTracking() throws Exception {
		SharedInstanceHolder.getInstance().register(this);
		try {
			deliver(DetectedActivity.WALKING);
			// poll waits up to five seconds for the bus event and gives null on timeout.
			assertEquals(DetectedActivity.WALKING, events.poll(5, TimeUnit.SECONDS).type);
			assertEquals(DetectedActivity.WALKING, ActivityManager.Holder.INSTANCE.getType());
			// The shadow application records the started service without running it.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
		} finally {
			// Unregistering in finally keeps this instance off the bus even when an assertion
			// fails.
			SharedInstanceHolder.getInstance().unregister(this);
		}
	}

	@Test
	public void stillStopsTrackingUnknownAndTiltingLeaveItAnyOtherStartsIt() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// IN_VEHICLE first puts tracking in the started state; clearing the record lets the checks
		// below see only what later deliveries cause.
		deliver(DetectedActivity.IN_VEHICLE);
		app.clearStartedServices();
		for (int type : new int[] {DetectedActivity.UNKNOWN, DetectedActivity.TILTING}) {
			deliver(type);
			assertNull(app.getNextStartedService());
			assertNull(app.getNextStoppedService());
		}
		deliver(DetectedActivity.STILL);
		assertNull(app.getNextStartedService());
		// Still stops CoreService without starting it.
		assertEquals(CoreService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		for (int type : new int[] {DetectedActivity.ON_BICYCLE, DetectedActivity.ON_FOOT, DetectedActivity.RUNNING}) {
			deliver(type);
			// After the stop, each moving type starts the service again, one start per delivery.
			assertEquals(CoreService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		}
	}
}
