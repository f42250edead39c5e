/*
 * Thread factory that builds threads with the platform default factory, wraps each task in a
 * PriorityRunnable, and names each thread with the prefix plus a number from the shared counter.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class ThreadNamingFactory implements ThreadFactory {
    final String prefix;
    final AtomicLong counter;

    public ThreadNamingFactory(String name, AtomicLong counter) {
        prefix = name;
        this.counter = counter;
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        Thread t = Executors.defaultThreadFactory().newThread(new PriorityRunnable() {
            @Override
            public final void doWork() {
                runnable.run();
            }
        });
        // The atomic increment keeps names unique across callers: with the counter at 0, the first
        // two threads are named prefix0 and prefix1.
        t.setName(prefix + counter.getAndIncrement());
        return t;
    }
}
