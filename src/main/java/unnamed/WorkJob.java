package unnamed;

import com.albelio.launcher.lockscreen.ui.LockView$4;

/**
 * compute() runs on the pool thread that runs this job; onResult() always runs later on the main
 * thread.
 */
final class WorkJob extends Job {
    final BackgroundExecutor.Work work;

    WorkJob(final LockView$4 work) {
        this.work = work;
    }

    public final void execute() {
        // The result is captured in a final local so the posted job can pass it to onResult().
        final Object result = work.compute();
        BackgroundExecutor.mainHandler.post(new Job() {
            public final void execute() {
                work.onResult(result);
            }
        });
    }
}
