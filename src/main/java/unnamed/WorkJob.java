/*
 * Runs compute on the current thread, then posts onResult with that result to the main handler. A
 * compute that throws posts nothing.
 */
package unnamed;

final class WorkJob extends Job {
    final BackgroundExecutor.Work work;

    WorkJob(final BackgroundExecutor.Work work) {
        this.work = work;
    }

    public final void run() {
        final Object result = work.compute();
        BackgroundExecutor.mainHandler.post(new Job() {
            public final void run() {
                work.onResult(result);
            }
        });
    }
}
