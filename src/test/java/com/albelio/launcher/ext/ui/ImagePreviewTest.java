/*
 * Opens the image preview screen on three pictures served by a local test server, starting at the
 * second picture. It checks that the page loads its image, hides its progress bar and lets the
 * pager move on. The server starts before and stops after every test, so a URL built from its port
 * is valid only inside one test.
 */
package com.albelio.launcher.ext.ui;

import static org.junit.Assert.assertEquals;
import static server.TestServer.waitWithClock;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.albelio.launcher.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import server.TestServer;
import unnamed.PreviewPagerAdapter;

/** The full-screen image pager, over the server stand-in's pictures. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {
	private AppServer server;

	@Before
	public void start() throws Exception {
		server = TestServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	private String image(String id) {
		// Builds a loopback URL for a server image; the port is known only after start().
		return "http://127.0.0.1:" + server.port() + "/appimage/" + id;
	}

	@Test
	public void previewOpensAtTheIndexAndPagesThroughTheImages() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
				.putStringArrayListExtra("selected", new ArrayList<String>(Arrays.asList(image("sc121"), image("sc122"), image("sc161"))))
				.putExtra("index", 1);
		ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) preview.findViewById(R.id.vp_content);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		View page = ((PreviewPagerAdapter) pager.getAdapter()).views.get(1);
		// The download finishes off the main thread. waitWithClock waits until the image view has
		// a drawable, and after that the progress bar must be gone.
		waitWithClock(() -> ((ImageView) page.findViewById(R.id.image)).getDrawable() != null);
		assertEquals(View.GONE, page.findViewById(R.id.progressbar).getVisibility());
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
	}
}
