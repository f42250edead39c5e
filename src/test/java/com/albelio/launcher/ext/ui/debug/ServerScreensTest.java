/*
 * Runs the trip and category debug screens against a local test server that starts before and
 * stops after each test. The trip screen loads the latest trip, and another one after the
 * previous-day button, drawing markers and a path. The category screen sends the stored app list
 * and prints counts and timing. Both tests wait for the asynchronous replies before checking.
 */
package com.albelio.launcher.ext.ui.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static server.TestServer.waitFor;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.libraries.http.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import server.AppServer;
import server.TestServer;
import unnamed.AppInfoDao;
import unnamed.ExtendedMap;
import unnamed.MapMarker;

@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private AppServer server;

	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
	}

	/** The advertising id these screens looked up is forgotten again. */
	@After
	public void stopServer() {
		server.stop();
		// Cleared so that the next test looks the id up again instead of reusing this one.
		Client.adid = null;
	}

	@Test
	public void tripScreenDrawsTheLatestTripAndAnAdjacentOneWithPointDetails() throws Exception {
		final TripActivity screen = Robolectric.buildActivity(TripActivity.class,
				new Intent(context, TripActivity.class)).setup().get();
		final ExtendedMap map = screen.map;
		// The trip arrives asynchronously, so waitFor blocks until the map holds its two markers.
		waitFor(() -> map.markers.size() == 2);
		assertEquals(2, map.polylines.get(map.polylines.size() - 1).options.points.size());
		MapMarker stay = map.markers.get(1);
		assertTrue(stay.settings.significant);
		// Clicking the stay marker writes its point number, kind and coordinates into the
		// information text, and its parameters into the view below.
		map.onMarkerClickListener.onMarkerClick(stay);
		String info = ((TextView) screen.findViewById(R.id.trip_information_text_view)).getText().toString();
		assertTrue(info, info.startsWith("Point 22 (significant)\n52.53,13.41"));
		assertTrue(((TextView) screen.findViewById(R.id.tv_params)).getText().toString().startsWith("Significant location 22"));

		// The previous-day button loads another trip, whose added marker carries index 13.
		screen.findViewById(R.id.btn_pre_day).performClick();
		waitFor(() -> map.markers.size() == 3);
		assertEquals(13, map.markers.get(2).settings.index);
	}

	@Test
	public void categoryCallSendsTheInstalledAppsAndShowsWhatCameBack() throws Exception {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		// Three apps with empty categories are stored; three are counted as sent and two results
		// are expected back.
		for (String pkg : new String[] {"com.whatsapp", "com.evernote", "org.example.unknown"}) {
			AppInfo app = new AppInfo();
			app.setAppLabel(pkg);
			app.setPkgName(pkg);
			app.setClsName(pkg + ".Main");
			app.setCategory("");
			apps.add(app);
		}
		AppInfoDao dao = AppInfoDao.getInstance(context);
		// The app table is emptied first, so exactly these three rows are sent.
		context.getContentResolver().delete(dao.getContentUri(), null, null);
		dao.insertAppsBatch(apps);
		CategoryApiDebug screen = Robolectric.buildActivity(CategoryApiDebug.class,
				new Intent(context, CategoryApiDebug.class)).setup().get();
		screen.findViewById(R.id.call).performClick();
		final TextView info = (TextView) screen.findViewById(R.id.information);
		// The time line follows both counts, so once it appears the counts are final.
		waitFor(() -> info.getText().toString().contains("[TIME]"));
		String text = info.getText().toString();
		assertTrue(text, text.contains("[COUNT]:3\n[RESULT COUNT]:2\n[TIME]:"));
	}
}
