/*
 * Test helpers for code that talks to the local AppServer: start brings it up and points ApiConfig
 * at it. The wait helpers pump the main looper, optionally advancing its clock, until a condition
 * holds.
 */
package server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.ApiConfig;

/**
 * For tests: starts the server stand-in on a free loopback port with the app pointed at it, and
 * waits for HTTP replies, whose loopj callbacks arrive on the main looper.
 */
public final class TestServer {
	private TestServer() {
	}

	public static AppServer start() throws IOException {
		// Port 0 lets the system pick any free port; port() reports the chosen one for ApiConfig.
		AppServer server = new AppServer(new File("stubs/server/data.json")).start(0);
		ApiConfig.setServer("127.0.0.1", server.port(), true);
		return server;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before sleeping, so a condition that already holds returns at
		// once; the deadline is wall-clock time.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** As waitFor, moving the clock on 100 ms a step, for work that waits on delayed messages. */
	public static void waitWithClock(BooleanSupplier condition) throws InterruptedException {
		waitFor(() -> {
			// The clock moves inside the condition, so every check, the final assert included,
			// advances simulated time by 100 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}
}
