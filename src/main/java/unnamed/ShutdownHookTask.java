/*
 * Task run at process shutdown that stops an executor in two steps: it asks the service to shut
 * down, waits up to delay in unit for running work to end, and forces an immediate stop if that
 * wait times out or is interrupted.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

final class ShutdownHookTask extends PriorityRunnable {
    final String name;
    final ExecutorService service;
    final long delay;
    final TimeUnit unit;

    ShutdownHookTask(String name, ExecutorService service, long delay, TimeUnit unit) {
        this.name = name;
        this.service = service;
        this.delay = 2L;
        this.unit = unit;
    }

    @Override
    public final void doWork() {
        try {
            FabricLogger.logDebug();
            service.shutdown();

            if (!service.awaitTermination(delay, unit)) {
                FabricLogger.logDebug();
                service.shutdownNow();
            }
        } catch (InterruptedException e) {
            FabricLogger.logDebug();
            service.shutdownNow();
        }
    }
}
