/*
 * Tests the wallpaper picker reached through ACTION_SET_WALLPAPER, with WallpaperShadow recording
 * what would be set. Before each test the local server starts on the stub data, the API is pointed
 * at it, the recorded bitmap is cleared and the cached image manager dropped. Each test opens the
 * activity itself and waits for a given cell count, since that count depends on rows stored
 * beforehand. Taps go through the adapter. Completion shows as the activity finishing or as the
 * latest toast text.
 */
package com.albelio.launcher.wallpaper;

import static com.albelio.launcher.wallpaper.ImageScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;

import com.albelio.launcher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import unnamed.ApiConfig;
import unnamed.BitmapUtils;
import unnamed.WallpaperDbHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class WallpaperActivityTest {
	private AppServer server;
	private WallpaperActivity activity;
	private GridView grid;

	@Before
	public void startServer() throws Exception {
		server = new AppServer(new File("stubs/server/data.json")).start(0);
		ApiConfig.setServer("127.0.0.1", server.port(), true);
		// The shadow's field is static and survives between tests, so it is reset for the failure
		// test's assertNull.
		WallpaperShadow.bitmap = null;
		ImageScreens.forgetImageManager();
	}

	private void openFromTheSetWallpaperChooser(int pictures) throws Exception {
		Intent chooser = new Intent(Intent.ACTION_SET_WALLPAPER);
		// Checks that the manifest routes ACTION_SET_WALLPAPER to this activity, so the test goes
		// through the system entry point.
		assertEquals(WallpaperActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(chooser, 0).activityInfo.name);
		activity = Robolectric.buildActivity(WallpaperActivity.class, chooser).setup().get();
		grid = (GridView) activity.findViewById(R.id.grid_view);
		waitFor(() -> grid.getCount() == pictures);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private ImageItem tap(int position) {
		// The item is read after the click so the test can follow its state once asynchronous work
		// ends.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return (ImageItem) grid.getAdapter().getItem(position);
	}

	@Test
	public void aTappedServerPictureIsDownloadedAndSet() throws Exception {
		// the add tile, three built-in pictures, and the server's three wallpapers (type 1)
		openFromTheSetWallpaperChooser(7);
		// Position 6 is the last server wallpaper, still a URL item before download.
		ImageItem item = tap(6);
		assertEquals(ImageItem.TYPE_URL, item.getType());
		// Finishing marks that both the download and the set call completed; the item path then
		// names a file on disk.
		waitFor(() -> activity.isFinishing());
		assertTrue(new File(item.getPath()).exists());
		assertNotNull(WallpaperShadow.bitmap);
		assertEquals(activity.getString(R.string.wallpaper_seted), ShadowToast.getTextOfLatestToast());
		// a wallpaper row, checked once downloaded, is no lock-screen background
		ArrayList<ImageItem> lockBackgrounds = new ArrayList<ImageItem>();
		new WallpaperDbHelper(activity).loadCheckedImages(lockBackgrounds);
		assertTrue(lockBackgrounds.isEmpty());
	}

	@Test
	public void aPictureFromTheGalleryIsAddedAndSet() throws Exception {
		openFromTheSetWallpaperChooser(7);
		tap(0);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent picker = started.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		File picked = new File(activity.getFilesDir(), "picked.png");
		Files.copy(new File("stubs/server/images/forest.png").toPath(), picked.toPath());
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> grid.getCount() == 8);
		// The added item at position 1 keeps the picked file's path, and tapping it sets the
		// wallpaper.
		assertEquals(picked.getPath(), tap(1).getPath());
		waitFor(() -> activity.isFinishing());
		assertNotNull(WallpaperShadow.bitmap);
	}

	@Test
	public void aFailedDownloadSetsNothingAndSaysSo() throws Exception {
		openFromTheSetWallpaperChooser(7);
		((org.codehaus.jackson.node.ArrayNode) server.data.get("images")).removeAll();
		ImageItem item = tap(6);
		waitFor(() -> activity.getString(R.string.wallpaper_seted_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertNull(WallpaperShadow.bitmap);
		// After the failure the item is no longer downloading and its path is still the http URL.
		assertFalse(item.isDownloading());
		assertTrue(item.getPath().startsWith("http://"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anUprightLandscapePictureFromAUriKeepsItsOrientation() throws Exception {
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		Canvas canvas = new Canvas(picture);
		// The clip limits drawColor to x 100 to 199, so the left half stays red and the right half
		// becomes blue.
		canvas.clipRect(100, 0, 200, 100);
		canvas.drawColor(Color.BLUE);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "landscape.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A 100x50 thumbnail halves the image; pixel (95, 5) lies in its right half, so blue there
		// means no rotation or mirroring.
		Bitmap thumbnail = BitmapUtils.decodeUriThumbnail(RuntimeEnvironment.getApplication(), Uri.fromFile(file), 100, 50);
		// the right half stays on the right
		assertEquals(Color.BLUE, thumbnail.getPixel(95, 5));
	}

	@Test
	public void theServerIsAskedForPicturesAfterTheLastListedOne() throws Exception {
		// A stored wallpaper row with server id 2 is the last listed picture before the activity
		// asks the server for more.
		ImageItem fetched = new ImageItem(ImageItem.TYPE_URL, "http://127.0.0.1:" + server.port() + "/images/harbour.png");
		fetched.setServerId(2);
		new WallpaperDbHelper(RuntimeEnvironment.getApplication()).insertImage(fetched, ImageItem.USAGE_WALLPAPER);
		// the add tile, three built-in pictures, the stored picture 2 and the server's picture 6
		openFromTheSetWallpaperChooser(6);
		// The sixth cell is server picture 6, so the list request started after id 2.
		assertEquals(6, ((ImageItem) grid.getAdapter().getItem(5)).getServerId());
	}
}
