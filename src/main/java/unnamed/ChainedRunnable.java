package unnamed;

/**
 * Runs one job on the calling thread, then hands the second to the main thread.
 */
final class ChainedRunnable implements Runnable {
    final Job first;
    final Job second;
    final int delay;

    ChainedRunnable(Job first, Job second, int delay) {
        this.first = first;
        this.second = second;
        // the requested delay is not used
        this.delay = 0;
    }

    public final void run() {
        first.run();
        // Posting happens only after first.run() returns normally.
        BackgroundExecutor.mainHandler.postDelayed(second, delay);
    }
}
