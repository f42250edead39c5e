package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Pair;

import com.albelio.launcher.app.LauncherModelRunnable;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Runs posted runnables on the constructing thread's looper one at a time: the next task is
 * scheduled only after the current one finishes.
 */
public final class MainThreadQueue {
    /**
     * A Handler class for processing runnables from the main thread queue.
     */
    final class TaskHandler extends Handler implements MessageQueue.IdleHandler {
        @Override
        public final void handleMessage(Message msg) {
            // Take the task under the lock but run it outside, so other threads can post while it
            // runs.
            Runnable r;
            synchronized (tasks) {
                // The queue can be empty after flush or cancelLowPriority; a stale message or idle
                // call then does nothing.
                if (tasks.size() == 0) {
                    return;
                }
                r = tasks.removeFirst().first;
            }
            r.run();
            synchronized (tasks) {
                scheduleNext();
            }
        }

        @Override
        public final boolean queueIdle() {
            // Returning false unregisters the idle handler, so one registration runs one task.
            handleMessage(null);
            return false;
        }
    }

    LinkedList<Pair<Runnable, Integer>> tasks = new LinkedList<Pair<Runnable, Integer>>();
    private MessageQueue queue;
    private TaskHandler handler;

    // Constructor
    public MainThreadQueue() {
        // Must be constructed on a looper thread; creating the Handler throws without one.
        queue = Looper.myQueue();
        handler = new TaskHandler();
    }

    /**
     * Callers hold the tasks lock. A DelegatingRunnable at the head waits for the thread to go
     * idle; anything else is posted as an ordinary message.
     */
    final void scheduleNext() {
        if (tasks.size() > 0) {
            if (tasks.getFirst().first instanceof DelegatingRunnable) {
                queue.addIdleHandler(handler);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Schedule a new task.
     * @param r the task
     * @param priority Priority of the task.  Tasks posted with priority 1
     * can be removed from the queue with {@link #cancelLowPriority()}.
     */
    public final void post(Runnable r, int priority) {
        synchronized (tasks) {
            tasks.add(new Pair<Runnable, Integer>(r, priority));
            // Only the first task into an empty queue starts the chain; later ones are picked up
            // when a finished task calls scheduleNext.
            if (tasks.size() == 1) {
                scheduleNext();
            }
        }
    }

    /**
     * Remove all enqueued tasks posted with priority 1
     */
    public final void cancelLowPriority() {
        synchronized (tasks) {
            ListIterator<Pair<Runnable, Integer>> it = tasks.listIterator();

            while (it.hasNext()) {
                if (it.next().second == 1) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Dump all the enqueued tasks and execute them on the current thread;
     * This is useful on teardown when we need to enforce that the queue actually finishes
     */
    public final void flush() {
        // Copy out under the lock and run outside it; tasks posted while flushing are left for the
        // handler.
        LinkedList<Pair<Runnable,Integer>> list = new LinkedList<Pair<Runnable,Integer>>();

        synchronized(tasks) {
            list.addAll(tasks);
            tasks.clear();
        }

        for (Pair<Runnable,Integer> pair : list) {
            pair.first.run();
        }
    }

    /**
     * A runnable that is run once the main thread is idle
     */
    public final class DelegatingRunnable implements Runnable {
        /**
         * Its type alone makes scheduleNext wait for idle before running it.
         */
        Runnable delegate;

        public DelegatingRunnable(LauncherModelRunnable r) {
            delegate = r;
        }

        @Override
        public final void run() {
            delegate.run();
        }
    }
}
