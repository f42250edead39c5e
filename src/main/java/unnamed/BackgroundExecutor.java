package unnamed;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundExecutor {
    /**
     * Shared with ChainedRunnable and WorkJob, which post their main-thread step through this
     * handler.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most five jobs run at once; further submissions wait in the pool's queue.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(5);
    /**
     * Grows threads as needed, so AsyncTasks sent here never wait for one another.
     */
    private static ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    private static ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
    /**
     * True from the start of a serial task until runNextPending() is called; the serial executor
     * does not clear it by itself.
     */
    private static boolean serialRunning = false;
    /**
     * Tasks that arrived while the serial slot was taken.
     */
    private static ArrayList<AsyncTask> pendingTasks = new ArrayList<AsyncTask>();
    /**
     * The parameters of each task in pendingTasks, at the same index.
     */
    private static ArrayList<Object[]> pendingParams = new ArrayList<Object[]>();

    /**
     * Work computed in the background whose result is handed back on the main thread.
     */
    public abstract static class Work<Result> {
        public abstract Result compute();
        public abstract void onResult(Result result);
    }

    /**
     * Jobs posted to the main thread or run on the background pool, without AsyncTask.
     */
    public static void postDelayed(Job job, int delay) {
        mainHandler.postDelayed(job, delay);
    }

    public static void postToMain(Job job) {
        // A zero delay still queues the job behind whatever the main looper already holds.
        mainHandler.postDelayed(job, 0);
    }

    /**
     * Removes only posts of this same job instance that have not run yet.
     */
    public static void cancelPosted(Job job) {
        mainHandler.removeCallbacks(job);
    }
    /**
     * The Future returned by submit is dropped, so an exception thrown by the job is never seen by
     * the caller.
     */
    public static void runInBackground(Job job) {
        threadPool.submit(job);
    }
    public static void runWithResult(Work work) {
        WorkJob workJob = new WorkJob(work);
        threadPool.submit(workJob);
    }
    /**
     * The second job is posted to the main thread only after the first returns; if the first
     * throws, the second is never posted.
     */
    public static void runThenPost(Job first, Job second) {
        ChainedRunnable task = new ChainedRunnable(first, second, 0);
        threadPool.submit(task);
    }

    /**
     * Runs an AsyncTask on the cached thread pool where the platform supports it.
     */
    public static <Params, Progress, Result> void executeOnCachedPool(AsyncTask<Params, Progress, Result> task, Params... params) {
        // Before Honeycomb, executeOnExecutor does not exist, so the task falls back to
        // AsyncTask's default execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(cachedExecutor, params);
        } else {
            task.execute(params);
        }
    }
    /**
     * Runs AsyncTasks one at a time; a task arriving while another runs is held until runNextPending().
     */
    public static <Params, Progress, Result> void executeSerially(AsyncTask<Params, Progress, Result> task, Params... params) {
        // Every task run this way must end by calling runNextPending(), or all later tasks stay
        // queued.
        if (serialRunning) {
            pendingTasks.add(task);
            pendingParams.add(params);
        } else {
            serialRunning = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(serialExecutor, params);
            } else {
                task.execute(params);
            }
        }
    }
    /**
     * Frees the serial slot and starts the most recently queued task, if any.
     */
    public static void runNextPending() {
        // Cleared first so the executeSerially call below starts the task at once instead of
        // queueing it again.
        serialRunning = false;
        if (pendingTasks.size() > 0) {
            // The newest entry is taken, so queued tasks run last-in, first-out.
            BackgroundExecutor.executeSerially(pendingTasks.get(pendingTasks.size()-1), pendingParams.get(pendingParams.size()-1));
            pendingTasks.remove(pendingTasks.size()-1);
            pendingParams.remove(pendingParams.size()-1);
        }
    }
}
