/*
 * Posts launch logs for two adids to AppServer over HTTP, then reads /7dayswindow/me and checks
 * the slot counts it reports for each app. Every timestamp is built from the current time, so the
 * test holds on whatever day it runs.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class WeekWindowEndpointTest {

	/** Ranks each slot by the adid's launches of the last seven days; older and others' launches do not count. */
	@Test
	public void slotsRankTheLastSevenDaysLaunches() throws Exception {
		// Port 0 lets the server pick a free loopback port. The data file path is relative to the
		// working directory.
		AppServer server = new AppServer(new File("stubs/server/data.json")).start(0);
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
			Calendar day = Calendar.getInstance();
			// Yesterday rather than today, so the 9:30 and 9:50 stamps are never in the future
			// when the test runs early in the morning.
			day.add(Calendar.DATE, -1);
			day.set(Calendar.HOUR_OF_DAY, 9);
			day.set(Calendar.MINUTE, 30);
			String nineThirty = f.format(day.getTime());
			day.set(Calendar.MINUTE, 50);
			String nineFifty = f.format(day.getTime());
			// Eight days before the 9:50 stamp, which puts it outside the seven-day window.
			day.add(Calendar.DATE, -7);
			String weekAgo = f.format(day.getTime());
			String logs = "{\"adid\":\"me\",\"applogs\":[" + log("a", nineThirty) + "," + log("b", nineThirty) + ","
					+ log("b", nineFifty) + "," + log("c", weekAgo) + "," + log("c", weekAgo) + "," + log("c", weekAgo) + "]}";
			post(server, "applog", logs);
			// A second adid's launches of a, which must not add to the counts for me.
			post(server, "applog", "{\"adid\":\"other\",\"applogs\":[" + log("a", nineThirty) + "," + log("a", nineThirty) + "]}");

			JsonNode reply = new ObjectMapper().readTree(new URL("http://127.0.0.1:" + server.port() + "/7dayswindow/me"));
			// Each value is slot|count pairs joined by semicolons.
			JsonNode result = reply.get("result");
			// 9 o'clock: b twice, a once; 9:50 is also near 10 (slot 34); c is older than a week.
			assertEquals("9|2", result.get("a").getTextValue());
			assertEquals("9|1;34|1", result.get("b").getTextValue());
			assertFalse(result.has("c"));
		} finally {
			// Stopped in finally, so a failing assertion does not leave the server holding its
			// port.
			server.stop();
		}
	}

	/**
	 * Values are pasted in unescaped, so pkg and at must not contain quotes.
	 */
	private static String log(String pkg, String at) {
		return "{\"bundleid\":\"" + pkg + "\",\"happened_at\":\"" + at + "\"}";
	}

	private static void post(AppServer server, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
		// setDoOutput(true) makes HttpURLConnection send the written body as a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode sends the request and waits for the reply. AppServer answers 400 when a
		// handler rejects the body.
		assertEquals(200, c.getResponseCode());
	}
}
