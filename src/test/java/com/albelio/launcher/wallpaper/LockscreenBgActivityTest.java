/*
 * Exercises the lock-screen background picker against a local server built from the stub data.
 * Before each test it starts the server, points the API config at it and drops the cached image
 * manager. It also subscribes itself on the shared bus to record LockScreenBgEvent posts and opens
 * the activity with the lock-screen extra. Setup waits for three such events. Tests tap grid cells
 * through the adapter and then compare the item flags with what WallpaperDbHelper reports as
 * checked, so screen state and stored state are checked together.
 */
package com.albelio.launcher.wallpaper;

import static com.albelio.launcher.wallpaper.ImageScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.albelio.launcher.R;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import unnamed.ApiConfig;
import unnamed.LockScreenBgEvent;
import unnamed.SharedInstanceHolder;
import unnamed.WallpaperDbHelper;

@RunWith(RobolectricTestRunner.class)
public class LockscreenBgActivityTest {
	private AppServer server;
	/**
	 * Filled by the bus subscriber in posting order; the tests index it from 0, with a fresh list
	 * per test instance.
	 */
	private final List<LockScreenBgEvent> events = new ArrayList<LockScreenBgEvent>();
	private LockscreenBgActivity activity;
	private GridView grid;

	@Subscribe
	public void onLockScreenBg(LockScreenBgEvent event) {
		events.add(event);
	}

	@Before
	public void openAsTheLockScreenDoes() throws Exception {
		server = new AppServer(new File("stubs/server/data.json")).start(0);
		ApiConfig.setServer("127.0.0.1", server.port(), true);
		ImageScreens.forgetImageManager();
		// Registering before the activity is built matters: events posted during setup would
		// otherwise be missed and the wait for three would fail.
		SharedInstanceHolder.getInstance().register(this);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockscreenBgActivity.class);
		activity = Robolectric.buildActivity(LockscreenBgActivity.class, intent.putExtra("EXTRA_LOCKSCREEN", true)).setup().get();
		grid = (GridView) activity.findViewById(R.id.grid_view);
		// the add tile, three built-in backgrounds, and the server's three lock-screen pictures,
		// downloaded one after another
		waitFor(() -> events.size() == 3);
	}

	@After
	public void stop() {
		SharedInstanceHolder.getInstance().unregister(this);
		server.stop();
	}

	private ImageItem item(int position) {
		return (ImageItem) grid.getAdapter().getItem(position);
	}

	private View tap(int position) {
		// A null convertView makes the adapter build a fresh cell, so the click reaches the real
		// item listener without a laid-out grid.
		View view = grid.getAdapter().getView(position, null, grid);
		// The position is passed as the id too, so a listener reading either sees the same index.
		grid.performItemClick(view, position, position);
		return view;
	}

	/**
	 * Reads checked rows back from the database rather than the adapter, proving that taps were
	 * persisted.
	 */
	private List<String> checkedInStore() {
		ArrayList<ImageItem> checked = new ArrayList<ImageItem>();
		new WallpaperDbHelper(activity).loadCheckedImages(checked);
		List<String> paths = new ArrayList<String>();
		for (ImageItem item : checked) {
			paths.add(item.getPath());
		}
		return paths;
	}

	@Test
	public void backgroundsAreDownloadedCheckedAddedUncheckedAndDeleted() throws Exception {
		// Seven cells: add tile, three built-in backgrounds and three downloaded ones at positions
		// 4 to 6, each checked and present on disk.
		assertEquals(7, grid.getCount());
		for (int i = 4; i < 7; i++) {
			assertTrue(item(i).isChecked() && new File(item(i).getPath()).exists());
		}
		// The first and third events carry opposite downloading flags.
		assertFalse(events.get(0).downloading);
		assertTrue(events.get(2).downloading);
		// Six checked rows in the store: every built-in and downloaded background, the add tile
		// excluded.
		assertEquals(6, checkedInStore().size());

		// Unchecking position 1 leaves five checked, so the at-least-one rule does not stop it;
		// the fourth event reports selected.
		tap(1);
		assertFalse(item(1).isChecked());
		assertTrue(events.get(3).selected);
		assertFalse(checkedInStore().contains(item(1).getPath()));

		tap(0);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Tapping the add tile starts a chooser, and the picker intent sits in its EXTRA_INTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		File picked = new File(activity.getFilesDir(), "picked.png");
		Files.copy(new File("stubs/server/images/glacier.png").toPath(), picked.toPath());
		// A file URI to a copy in the app's files dir is delivered as the picker's result.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The new picture is inserted at position 1, right after the add tile, taking the count to
		// eight; it arrives checked, and the fifth event reports not selected.
		waitFor(() -> grid.getCount() == 8);
		ImageItem added = item(1);
		assertTrue(added.isChecked() && checkedInStore().contains(added.getPath()));
		assertFalse(events.get(4).selected);

		// The remove button belongs to the cell returned for position 1; the grid shrinks at once
		// while the database removal is awaited below.
		tap(1).findViewById(R.id.iv_remove).performClick();
		assertEquals(7, grid.getCount());
		// Both the checked list and the lock-screen usage query must lose the row.
		waitFor(() -> !checkedInStore().contains(added.getPath()) && !activity.dbManager.queryImagesByUsage(
				ImageItem.USAGE_LOCKSCREEN).contains(added));
	}

	@Test
	public void theLastCheckedBackgroundStaysChecked() throws Exception {
		// Taps positions 1 to 6 in turn: five are unchecked, and the sixth is refused with a toast
		// because it is the last checked one, leaving one checked row in the store.
		for (int i = 1; i < 7; i++) {
			tap(i);
		}
		assertTrue(item(6).isChecked());
		assertEquals(activity.getString(R.string.need_select_at_least_one_picture), ShadowToast.getTextOfLatestToast());
		assertEquals(1, checkedInStore().size());
	}
}
