/*
 * Drives AppLogUploader under Robolectric against AppServer. Each launch is queued in pendingLogs
 * and scheduleUpload posts it after a delay, which the helper passes. The server's appLogs then
 * show what arrived. Other tests check that an entry queued during an upload stays, and that
 * negative coordinates survive toJsonObject.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static server.TestServer.waitFor;

import android.os.Looper;
import android.text.TextUtils;

import com.albelio.launcher.ext.model.AppLogModel;
import com.albelio.libraries.http.Client;
import com.albelio.libraries.http.AdidLookup;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AppLogUploaderTest {

	@Test
	public void launchesAreUploadedAndStoredByTheServer() throws Exception {
		AppServer server = TestServer.start();
		try {
			AppLogUploader uploader = AppLogUploader.getInstance(RuntimeEnvironment.getApplication());
			// Launches recorded by earlier tests in the background may still be queued, and the
			// client still reads the id an earlier test's application stored.
			uploader.pendingLogs.clear();
			// Dropping the singleton makes getInstance build a new Client for this test's
			// application.
			Client.instance = null;
			Client.getInstance(RuntimeEnvironment.getApplication());
			// Without an advertising id the first upload only starts the id lookup.
			launch(uploader, "com.whatsapp");
			// Waits for the lookup to set the id before logging the second launch.
			waitFor(() -> !TextUtils.isEmpty(Client.adid));
			launch(uploader, "com.spotify.music");
			waitFor(() -> uploader.pendingLogs.isEmpty());

			// Nothing was lost while the id was missing: both launches arrive, the later one
			// second, tagged with the adid now set.
			assertEquals(2, server.appLogs.size());
			assertEquals("com.spotify.music", server.appLogs.get(1).get("bundleid").getTextValue());
			assertEquals(Client.adid, server.appLogs.get(1).get("adid").getTextValue());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aLaunchLoggedWhileAnUploadIsOutStaysForTheNextOne() throws Exception {
		AppServer server = TestServer.start();
		try {
			AppLogUploader uploader = AppLogUploader.getInstance(RuntimeEnvironment.getApplication());
			uploader.pendingLogs.clear();
			Client.instance = null;
			Client.getInstance(RuntimeEnvironment.getApplication());
			// Runs the id lookup at once on this thread, so the first upload already has an id to
			// send.
			new AdidLookup().run();
			launch(uploader, "com.whatsapp");
			AppLogModel later = new AppLogModel();
			later.pkgName = "com.spotify.music";
			// Queued after the upload was scheduled and without scheduling another, so it has to
			// survive that upload removing what it sent.
			uploader.pendingLogs.add(later);
			waitFor(() -> uploader.pendingLogs.size() < 2);

			assertEquals(1, uploader.pendingLogs.size());
			assertSame(later, uploader.pendingLogs.get(0));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aLaunchSouthAndWestOfGreenwichKeepsItsLocation() throws Exception {
		AppLogModel model = new AppLogModel();
		model.lat = -33.9;
		model.lng = -70.6;
		JSONObject row = model.toJsonObject();
		// A delta of 0 means both values must come back exactly, signs included.
		assertEquals(-33.9, row.getDouble("lat_raw"), 0);
		assertEquals(-70.6, row.getDouble("lng_raw"), 0);
	}

	/** A launch as RecommendAppsManager.addPendingLog hands it on; then the upload's delay passes. */
	private static void launch(AppLogUploader uploader, String pkg) {
		AppLogModel model = new AppLogModel();
		model.pkgName = pkg;
		model.appLabel = pkg;
		model.timeStamp = System.currentTimeMillis();
		model.openPlaceType = AppLogModel.OPEN_IN_HOMESCREEN;
		uploader.pendingLogs.add(model);
		uploader.scheduleUpload();
		// Robolectric's paused main looper runs nothing on its own. idleFor moves its clock 20
		// minutes on and runs the delayed upload task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
	}
}
