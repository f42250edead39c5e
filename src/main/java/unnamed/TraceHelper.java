/*
 * Logs method entry and elapsed time per thread. trace stores a start time, and endTrace reads
 * this thread's start time to log the difference.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

/**
 * Trace points: trace() logs the calling method and marks the time, endTrace() logs the time
 * since this thread's last mark.
 */
public final class TraceHelper {
    private static final String TAG = "Trace";
    /**
     * Per-thread, so traces on different threads do not overwrite each other's start time.
     */
    private static final ThreadLocal<Long> mark = new ThreadLocal<Long>();

    public static void trace() {
        mark.set(SystemClock.elapsedRealtime());
        Log.d(TAG, caller());
    }

    public static void endTrace() {
        Long start = mark.get();
        // With no earlier trace() on this thread the elapsed time is logged as 0 ms.
        long elapsed = start == null ? 0 : SystemClock.elapsedRealtime() - start;
        Log.d(TAG, caller() + " " + elapsed + " ms");
    }

    private static String caller() {
        // Element 0 is caller() itself and 1 is trace or endTrace, so 2 is the method that called
        // them.
        StackTraceElement e = new Throwable().getStackTrace()[2];
        return e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
    }
}
