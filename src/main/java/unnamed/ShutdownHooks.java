/*
 * Registers a JVM shutdown hook thread, named after the service, that runs ShutdownHookTask to
 * stop the given executor at exit.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class ShutdownHooks {
	public static final void installShutdownHook(String serviceName, ExecutorService executorService, TimeUnit timeUnit) {
		Runtime.getRuntime().addShutdownHook(new Thread(
				new ShutdownHookTask(serviceName, executorService, 2L, timeUnit)
				, "Crashlytics Shutdown Hook for " + serviceName));
	}
}
