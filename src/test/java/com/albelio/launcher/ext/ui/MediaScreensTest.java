package com.albelio.launcher.ext.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static server.TestServer.waitWithClock;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.ui.youtube.PlayerViewActivity;
import com.google.android.youtube.player.YouTubePlayerView;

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

@RunWith(RobolectricTestRunner.class)
/** The screens a recommended app's screenshots and video open, over the server stand-in. */
public class MediaScreensTest {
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
		return "http://127.0.0.1:" + server.port() + "/appimage/" + id;
	}

	@Test
	public void thumbnailsLoadAndATappedOneShowsEnlarged() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
				.putStringArrayListExtra("img_urls", new ArrayList<String>(Arrays.asList(image("sc101"), image("sc102"))));
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		LinearLayout thumbs = (LinearLayout) gallery.findViewById(R.id.ll_container);
		waitWithClock(() -> thumbs.getChildCount() == 2);
		thumbs.getChildAt(0).findViewById(R.id.iv_thumb).performClick();
		ImageView expanded = (ImageView) gallery.findViewById(R.id.expanded_image);
		waitWithClock(() -> gallery.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, expanded.getVisibility());
		assertNotNull(expanded.getDrawable());
		assertEquals(ImageView.ScaleType.MATRIX, expanded.getScaleType());
		gallery.findViewById(R.id.close).performClick();
		assertEquals(View.GONE, expanded.getVisibility());
		assertEquals(View.VISIBLE, thumbs.getVisibility());
		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());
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
		waitWithClock(() -> ((ImageView) page.findViewById(R.id.image)).getDrawable() != null);
		assertEquals(View.GONE, page.findViewById(R.id.progressbar).getVisibility());
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void thePlayerPlaysTheVideoOfItsIntent() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerViewActivity.class).putExtra("extra_video_id", "vd101");
		PlayerViewActivity player = Robolectric.buildActivity(PlayerViewActivity.class, intent).setup().get();
		assertEquals("vd101", ((YouTubePlayerView) player.findViewById(R.id.youtube_view)).videoId);
	}
}
