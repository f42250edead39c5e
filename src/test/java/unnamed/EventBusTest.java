/*
 * Registers the test object on the shared bus, posts an IntHolder from a background job, and waits
 * up to five seconds for onRefresh to receive that same object.
 */
package unnamed;

import static org.junit.Assert.assertSame;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    /**
     * Capacity one, so a second delivery would make add throw IllegalStateException.
     */
    final BlockingQueue<IntHolder> received = new ArrayBlockingQueue<IntHolder>(1);

    @Subscribe
    public void onRefresh(IntHolder event) {
        received.add(event);
    }

    @Test
    public void anEventPostedFromABackgroundJobReachesTheRegisteredSubscriber() throws Exception {
        final IntHolder event = new IntHolder();
        SharedInstanceHolder.getInstance().register(this);
        try {
            BackgroundExecutor.runInBackground(new Job() {
                public void run() {
                    SharedInstanceHolder.getInstance().post(event);
                }
            });
            assertSame(event, received.poll(5, TimeUnit.SECONDS));
        } finally {
            // Unregistered in finally, so the shared bus does not keep this instance for later
            // tests.
            SharedInstanceHolder.getInstance().unregister(this);
        }
    }
}
