/*
 * Checks two paths through BackgroundExecutor under Robolectric. runWithResult computes off the
 * main thread and hands the result to onResult on it. A task queued by executeSerially behind
 * another still gets its parameters once runNextPending starts it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundExecutorTest {
    @Test
    public void workRunsOnThePoolAndItsResultIsHandedBackOnTheMainLooper() throws Exception {
        // One-element arrays let the anonymous classes, which can only capture final locals, hand
        // values back from other threads.
        final Thread[] threads = new Thread[2];
        final Object[] result = new Object[1];
        BackgroundExecutor.runWithResult(new BackgroundExecutor.Work<String>() {
            public String compute() {
                threads[0] = Thread.currentThread();
                return "done";
            }

            public void onResult(String value) {
                threads[1] = Thread.currentThread();
                result[0] = value;
            }
        });
        // Polls for up to five seconds and idles the main looper each time, since Robolectric runs
        // posted main-looper work only when told. Without idle(), onResult would never run.
        for (long end = System.currentTimeMillis() + 5000; threads[1] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertEquals(Looper.getMainLooper().getThread(), threads[1]);
        assertEquals("done", result[0]);
    }

    @Test
    public void aSerialTaskQueuedBehindAnotherKeepsItsParameters() throws Exception {
        final String[] seen = new String[1];
        BackgroundExecutor.executeSerially(new AsyncTask<String, Void, Void>() {
            protected Void doInBackground(String... params) {
                return null;
            }
        }, "first");
        BackgroundExecutor.executeSerially(new AsyncTask<String, Void, Void>() {
            protected Void doInBackground(String... params) {
                // seen stays null until this task runs; "none" would mean it ran without its
                // parameters.
                seen[0] = params.length > 0 ? params[0] : "none";
                return null;
            }
        }, "second");
        BackgroundExecutor.runNextPending();
        for (long end = System.currentTimeMillis() + 5000; seen[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        BackgroundExecutor.runNextPending();
        assertEquals("second", seen[0]);
    }
}
