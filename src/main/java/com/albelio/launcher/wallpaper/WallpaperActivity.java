/*
 * Shows a grid of wallpaper images drawn from the local images table, a remote picture list and
 * the system image picker, and applies the one the user taps as the device wallpaper. On creation
 * it seeds the table with built-in entries once, loads every wallpaper row into imageItems and
 * binds them to the grid. Unless a preference records an earlier successful fetch, it then
 * requests more pictures from the server. Position 0 opens a picker, whose result is thumbnailed
 * off the main thread and added to the list; other positions go through handleItemClick, which
 * downloads network images first and then runs SetWallpaperTask. That task decodes a screen-sized
 * bitmap in the background, hands it to WallpaperManager, and a second later posts
 * SetWallpaperResult to hide the overlay, show a toast and close on success.
 */
package com.albelio.launcher.wallpaper;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.albelio.launcher.R;
import com.albelio.libraries.http.Client;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.BackgroundExecutor;
import unnamed.BitmapUtils;
import unnamed.FileUtil;
import unnamed.ImageScrollListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import unnamed.Job;
import unnamed.ResponseHandler;
import unnamed.TraceHelper;
import unnamed.WallpaperAdapter;
import unnamed.WallpaperImageManager;

public class WallpaperActivity extends ImageActivity {

	private Client client;
	private SharedPreferences preferences;
	/**
	 * Backing list shared by the adapter, the click handler and every callback; it is re-sorted
	 * after each addition and must be followed by notifyDataSetChanged for the grid to update.
	 */
	private ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
	/**
	 * Mirrors the "default_wallpaper_loaded" preference so the built-in rows are inserted only
	 * once per app data.
	 */
	private boolean defaultsLoaded = false;

	/**
	 * Seeded into the images table on first launch: "ic_add" becomes the add-picture tile, and the
	 * others are drawable names whose thumbnails swap "_h" for "_t", e.g. wp_003_h gets thumbnail
	 * wp_003_t.
	 */
	private static ArrayList<String> defaultWallpapers = new ArrayList<String>();
	static {
		defaultWallpapers.add("ic_add");
		defaultWallpapers.add("wp_003_h");
		defaultWallpapers.add("wp_005_h");
		defaultWallpapers.add("wp_006_h");
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("config_wallpaper", MODE_PRIVATE);
		defaultsLoaded = preferences.getBoolean(
				"default_wallpaper_loaded", false);
		setContentView(R.layout.activity_wallpaper);
		getActionBar().setIcon(
				getResources().getDrawable(R.drawable.ic_action_image));
		this.client = Client.getInstance(this);
		// Must run before fetchServerImages, which reads the last element of imageItems to build
		// its request.
		loadImageItems();
		this.gridView = ((GridView) findViewById(R.id.grid_view));
		this.adapter = new WallpaperAdapter(this, imageItems);
		this.gridView.setAdapter(this.adapter);
		this.gridView.setOnItemClickListener(this.itemClickListener);
		this.gridView.setOnScrollListener(new ImageScrollListener(this));
		try {

			// The flag is set only inside onSuccess, so every launch retries the request until one
			// response succeeds.
			if (!preferences.getBoolean("DOWNLOAD_WALLPAPER", false)) {
				fetchServerImages();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fetchServerImages() {
		// Fills the endpoint format with 1, the server id of the last item in the sorted list, and
		// 20.
		final String endpoint = String.format(
				ApiConfig.getEndpoint(1010), 1,
				imageItems.get(imageItems.size() - 1).getServerId(), 20);
		client.request(this, endpoint, Client.RequestMethod.GET, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Failure callbacks leave DOWNLOAD_WALLPAPER false, so the next onCreate
						// requests again.
						addServerItems(response);
						preferences.edit()
								.putBoolean("DOWNLOAD_WALLPAPER", true).apply();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * Adds the pictures of a server response that are not in the list yet.
	 */
	private void addServerItems(JSONObject response) {
		// A missing or non-array "pics" gives length 0; the loop is skipped and the list is only
		// re-sorted.
		final JSONArray pictures = response.optJSONArray("pics");
		final int length = pictures != null ? pictures.length() : 0;

		for (int i = 0; i < length; i++) {
			final JSONObject json = pictures.optJSONObject(i);

			ImageItem item = new ImageItem(ImageItem.TYPE_URL,
					json.optString("url"));
			item.setServerId(json.optLong("id"));
			item.setThumbnailPath(json.optString("thumbnail"));

			// Skips a picture if the list already holds it either as received or with the local
			// path WallpaperImageManager.getImagePath derives from its URL, so already downloaded
			// pictures, whose path was replaced, are not added twice; both checks rely on
			// ImageItem equality.
			if (imageItems.contains(item)
					|| imageItems.contains(new ImageItem(
							ImageItem.TYPE_URL, WallpaperImageManager
									.getImagePath(item.getPath()), item
									.getThumbnailPath()))) {
				continue;
			}
			// Keeps the row id returned by the insert on the item.
			item.setDbId(dbManager.insertImage(item, ImageItem.USAGE_WALLPAPER));
			imageItems.add(item);
		}

		// Sorting once after the loop means the adapter is notified of the final order only.
		Collections.sort(imageItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns true for every item, so any menu selection counts as handled.
		return true;
	}

	private void insertDefaultImages() {
		// Writes rows directly with one shared ContentValues; each pass overwrites path, type and
		// thumbnail while checked and usage stay the same for all rows.
		SQLiteDatabase db = dbManager.getWritableDatabase();
		final ContentValues values = new ContentValues();
		values.put("checked", 0);
		values.put("usage", 1);

		for (String image : defaultWallpapers) {
			values.put("path", image);

			if ("ic_add".equals(image)) {
				values.put("type", ImageItem.TYPE_ADD_ICON);
				values.put("thumbnail", image);
			} else if (URLUtil.isNetworkUrl(image)) {
				values.put("type", ImageItem.TYPE_URL);
				values.put("thumbnail", image.replace("_h", "_t"));
			} else {
				values.put("type", ImageItem.TYPE_RESID);
				values.put("thumbnail", image.replace("_h", "_t"));
			}

			db.insert("images", null, values);
		}

		db.close();
	}

	private void loadImageItems() {
		// Seeding before the query makes the built-ins appear on the very first launch.
		if (!defaultsLoaded) {
			insertDefaultImages();
			defaultsLoaded = true;
			preferences.edit().putBoolean("default_wallpaper_loaded", true)
					.apply();
		}

		final ArrayList<ImageItem> items = dbManager
				.queryImagesByUsage(ImageItem.USAGE_WALLPAPER);
		// addAll appends to whatever the list already holds, so this relies on running once per
		// activity instance.
		imageItems.addAll(items);
		Collections.sort(imageItems);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Matches the request code passed to startActivityForResult by the item click listener.
		case 100:

			if (resultCode == RESULT_OK) {
				BackgroundExecutor.executeOnCachedPool(new AsyncTask() {

					@Override
					protected void onPreExecute() {
						showStatusView();
						super.onPreExecute();
					}

					@Override
					protected Object doInBackground(Object[] objects) {
						return loadPickedImage();
					}

					@Override
					protected void onPostExecute(Object obj) {
						addPickedImage((ImageItem) obj);
					}

					private ImageItem loadPickedImage() {
						// Uses the Intent parameter of onActivityResult, captured by this
						// anonymous task.
						final Uri imgUri = data.getData();
						final String path = FileUtil.getFilePath(
								WallpaperActivity.this, imgUri);

						// A picked item that FileUtil cannot resolve to a path ends as null, which
						// leads to the "Invalid image file!" toast.
						if (TextUtils.isEmpty(path)) {
							return null;
						}

						// The thumbnail name comes from the content URI plus ".thumb", so picking
						// the same URI again writes to the same thumbnail file.
						final String tPath = WallpaperImageManager
								.getImagePath(imgUri.toString()).concat(".thumb");

						try {
							// A null bitmap, an IOException or an OutOfMemoryError all fall
							// through to returning null.
							Bitmap thumbnail = BitmapUtils.decodeFileWithRetry(
									path, 540,
									480, 0.80F, 5);
							if (thumbnail != null) {
								BitmapUtils.saveBitmap(Bitmap.CompressFormat.JPEG,
										thumbnail, tPath, 80);
								BitmapUtils.recycleBitmap(thumbnail);
								return new ImageItem(ImageItem.TYPE_PATH, path,
										tPath);
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
						} finally {
							// Runs on every exit from the decode block, including the early
							// successful return.
							System.gc();
						}

						return null;
					}

					private void addPickedImage(ImageItem item) {
						// The overlay shown in onPreExecute is hidden whether or not an image was
						// loaded.
						if (statusView.getVisibility() != View.GONE) {
							statusView.setVisibility(View.GONE);
						}

						if (item != null) {
							// An image already in the list by ImageItem equality is dropped
							// silently, with no toast and no insert.
							if (!imageItems.contains(item)) {
								item.setDbId(dbManager.insertImage(item,
										ImageItem.USAGE_WALLPAPER));
								imageItems.add(item);
								Collections.sort(imageItems);
								gridView.smoothScrollToPosition(0);
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(WallpaperActivity.this,
									"Invalid image file!", Toast.LENGTH_LONG)
									.show();
						}
						super.onPostExecute(item);
					}
				});
			}
			break;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Position 0 always opens the picker, whichever item sits there after sorting.
			if (position == 0) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				Intent chooserIntent = Intent.createChooser(intent,
						"Choose from...");
				startActivityForResult(chooserIntent,
						100);
			} else {
				/* Single Click Event. */
				handleItemClick(position, view);
			}
		}
	};

	/**
	 * Sets the clicked item as wallpaper, downloading server images first.
	 */
	private void handleItemClick(final int position, View view) {
		final LinearLayout progressLayout = (LinearLayout) view
				.findViewById(R.id.progress_layout);
		final ImageView downloadIcon = (ImageView) view
				.findViewById(R.id.iv_download);
		final ImageItem item = imageItems.get(position);

		if (item.getType() == ImageItem.TYPE_URL) {
			// Taps on an item whose download is still running are ignored.
			if (item.isDownloading()) {
				return;
			}

			// A downloaded TYPE_URL item keeps its type but its path becomes a local file, so this
			// check decides whether a download is still needed.
			if (URLUtil.isNetworkUrl(item.getPath())) {
				downloadItemImage(progressLayout, downloadIcon, item);
			} else {
				BackgroundExecutor
						.executeOnCachedPool(new SetWallpaperTask(this, item));
			}
		} else {
			BackgroundExecutor.executeOnCachedPool(new SetWallpaperTask(this, item));
		}

	}

	/**
	 * Downloads the image of a server item, then sets it as wallpaper.
	 */
	private void downloadItemImage(final LinearLayout progressLayout,
			final ImageView downloadIcon, final ImageItem item) {
		// Posted to the main thread after both success and failure; after a failure the path is
		// still a URL, so SetWallpaperTask reports failure.
		final Job job = new Job() {
			@Override
			public void run() {
				progressLayout.setVisibility(View.GONE);
				downloadIcon.setVisibility(View.GONE);
				item.setDownloading(false);
				adapter.notifyDataSetChanged();
				BackgroundExecutor
						.executeOnCachedPool(new SetWallpaperTask(
								WallpaperActivity.this, item));
			}
		};

		progressLayout.setVisibility(View.VISIBLE);
		// Set before the directory check; the failure branch below clears it again.
		item.setDownloading(true);

		final File file = WallpaperImageManager.getImageFile(item.getPath());

		// Fails only when the parent directory is missing and cannot be created.
		if (!file.getParentFile().exists()
				&& !file.getParentFile().mkdirs()) {
			item.setDownloading(false);
			progressLayout.setVisibility(View.GONE);
			Toast.makeText(this, "Please Check Your SDCard!", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		final String url = item.getPath();
		final ResponseHandler handler = new ResponseHandler(file) {
			@Override
			public void onSuccess(File file) {
				// Pointing the path at the local file makes later taps skip the download.
				item.setPath(file.getAbsolutePath());
				item.setType(ImageItem.TYPE_URL);

				WallpaperImageManager.getInstance(WallpaperActivity.this)
						.updateImageChecked(item, true);
				BackgroundExecutor.postToMain(job);
			}

			@Override
			public void onFailure(int errorCode) {
				BackgroundExecutor.postToMain(job);
			}
		};

		// Prepares the static download client before it is used on the next line.
		Client.ensureDownloadClient();
		Client.downloadClient.download(Client.appContext, url, null, handler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	void setWallpaper(int type, String src) throws IOException {
		final WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		final DisplayMetrics metrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(metrics);
		final int screenWidth = metrics.widthPixels;
		final int screenHeight = metrics.heightPixels;
		final WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(this);
		Bitmap wallpaper = null;

		try {
			// For example, a 1080-pixel-wide screen gives (int)(1080 * 2 * 0.80) = 1728 pixels
			// wide, with the height equal to the screen height.
			final int reqWidth = (int) (screenWidth * 2 * 0.80F);
			final int reqHeight = screenHeight;
			float scale = 0.70F;
			// Type 0 treats src as a file path and type 1 as a resource id written as a decimal
			// string; any other type leaves wallpaper null and throws below.
			if (type == 0) {
				wallpaper = BitmapUtils.decodeFileWithRetry(src, reqWidth,
						reqHeight, scale, 4);
			} else if (type == 1) {
				wallpaper = BitmapUtils.decodeResourceCropped(
						WallpaperActivity.this, Integer.decode(src), reqWidth,
						reqHeight);
			}
		} catch (OutOfMemoryError | Exception oome) {
			// Any exception or OutOfMemoryError during decoding discards the bitmap, and the null
			// check below turns it into an IOException.
			BitmapUtils.recycleBitmap(wallpaper);
			wallpaper = null;
		}

		System.gc();

		if (wallpaper == null) {
			throw new IOException("set wallpaper failed!");
		}

		// The desired dimensions are set to the decoded bitmap's size before the bitmap itself is
		// applied.
		wallpaperManager.suggestDesiredDimensions(wallpaper.getWidth(),
				wallpaper.getHeight());
		wallpaperManager.setBitmap(wallpaper);
	}

	/**
	 * Sets the chosen item as wallpaper in the background, then reports the result.
	 */
	static final class SetWallpaperTask extends AsyncTask {
		final WallpaperActivity activity;
		final ImageItem item;

		SetWallpaperTask(WallpaperActivity wallpaperActivity,
				ImageItem imageItem) {
			activity = wallpaperActivity;
			item = imageItem;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// Runs on a worker thread and returns a Boolean that onPostExecute casts back.
			return applyWallpaper();
		}

		@Override
		protected final void onPostExecute(Object obj) {
			Boolean success = (Boolean) obj;
			super.onPostExecute(success);
			TraceHelper.endTrace();
			// The result is shown 1000 ms after the task ends rather than at once.
			BackgroundExecutor.postDelayed(new SetWallpaperResult(this,
					success), 1000);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			activity.showStatusView();
		}

		private Boolean applyWallpaper() {
			try {
				switch (item.getType()) {
				case ImageItem.TYPE_PATH:
				case ImageItem.TYPE_URL:
					// A path that is still a network URL (its download failed) is not applied and
					// reports failure.
					if (!URLUtil.isNetworkUrl(item.getPath())) {
						activity.setWallpaper(0, item.getPath());
					} else {
						return false;
					}
					break;
				case ImageItem.TYPE_RESID:
					String resName = item.getPath();
					// Resolves the stored drawable name in the app's package and passes the id on
					// as a decimal string for setWallpaper type 1.
					int resId = activity.getResources()
							.getIdentifier(resName, "drawable",
									activity.getPackageName());
					activity.setWallpaper(1, String.valueOf(resId));
				}

			} catch (IOException e) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Hides the busy overlay and tells how setting the wallpaper went.
	 */
	static final class SetWallpaperResult extends Job {
		/**
		 * Gives access to the activity whose overlay, toast and result this job handles.
		 */
		final SetWallpaperTask parent;
		final Boolean result;

		SetWallpaperResult(SetWallpaperTask task, Boolean success) {
			parent = task;
			result = success;
		}

		@Override
		public final void run() {
			ImageActivity imageActivity = parent.activity;
			if (imageActivity.statusView.getVisibility() != View.GONE)
				imageActivity.statusView.setVisibility(View.GONE);

			Toast toast = Toast.makeText(parent.activity, result.booleanValue()
					? parent.activity.getString(R.string.wallpaper_seted)
					: parent.activity.getString(R.string.wallpaper_seted_failed),
					Toast.LENGTH_SHORT);
			toast.show();
			// RESULT_OK is set whether or not the wallpaper was applied; only a success also
			// closes the activity.
			parent.activity.setResult(RESULT_OK);
			if (result.booleanValue())
				parent.activity.finish();
		}
	}
}
