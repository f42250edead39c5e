/*
 * Shows a grid of lockscreen background images held in WallpaperImageManager's serverImages list.
 * Tapping the first cell opens a system image chooser. Other cells either start a download (for
 * URL items whose path is still a network address) or toggle the item's checked state. A chosen
 * image is decoded on a background pool into a full JPEG and a thumbnail JPEG, stored in the
 * database and sorted into the list. checkedCount tracks how many items are checked and is used to
 * keep at least one item checked. Changes are announced on the shared event bus, and the list is
 * re-sorted and recounted when the manager reports a data change.
 */
package com.albelio.launcher.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.albelio.launcher.R;

import java.io.IOException;
import java.util.Collections;

import unnamed.ActionEvent;
import unnamed.BackgroundExecutor;
import unnamed.BitmapUtils;
import unnamed.FileUtil;
import unnamed.ImageScrollListener;
import unnamed.IntHolder;
import unnamed.Job;
import unnamed.LockBgAdapter;
import unnamed.LockScreenBgEvent;
import unnamed.SharedInstanceHolder;
import com.squareup.otto.Subscribe;
import unnamed.WallpaperImageManager;

public class LockscreenBgActivity extends ImageActivity {
    /**
     * Number of checked items in items; it is recounted in onCreate and onDataChanged and adjusted
     * in place when an item is added or toggled.
     */
    private int checkedCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockscreen_bg);
        gridView = (GridView) findViewById(R.id.grid_view);

        // Images must be loaded before serverImages is read.
        WallpaperImageManager.getInstance(this).loadImages();

        // items now refers to the manager's own list object, so adds and sorts here change that
        // list too.
        items = WallpaperImageManager.getInstance(this).serverImages;
        checkedCount = 0;
        for (ImageItem item : items) {
            if (item.isChecked()) {
                checkedCount++;
            }
        }
        adapter = new LockBgAdapter(this, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnScrollListener(new ImageScrollListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled, yet true is returned for every menu item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Posts action 2 on the shared bus, then finishes 200 ms later through a main-thread
        // handler; onLock below also finishes on action 2.
        SharedInstanceHolder.getInstance().post(new ActionEvent(2));
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                finish();
            }
        }, 200);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts action 0 on the bus 100 ms after each resume, from the background executor.
        BackgroundExecutor.postDelayed(new Job() {
            @Override
            public final void run() {
                SharedInstanceHolder.getInstance().post(new ActionEvent(0));
            }
        }, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // 101 is the request code the first grid cell uses to start the chooser.
            case 101: {
                if (resultCode == RESULT_OK) {
                    // onPreExecute shows the overlay on the UI thread, decoding runs off it, and
                    // onPostExecute hides the overlay and updates the list back on the UI thread.
                    BackgroundExecutor.executeOnCachedPool(new AsyncTask<Void, Integer, ImageItem>() {
                        @Override
                        protected final ImageItem doInBackground(Void... voids) {
                            return decodeSelectedImage();
                        }

                        @Override
                        protected final void onPostExecute(ImageItem item) {
                            onImageDecoded(item);
                        }

                        @Override
                        protected final void onPreExecute() {
                            showStatusView();
                            super.onPreExecute();
                        }

                        private ImageItem decodeSelectedImage() {
                            Uri selectedImage = intent.getData();
                            String path = FileUtil.getFilePath(LockscreenBgActivity.this, selectedImage);
                            // A URI with no resolvable file path yields null, which leads to the
                            // "Invalid image file!" toast.
                            if (TextUtils.isEmpty(path)) return null;
                            // The stored names are derived from the URI string, and equals
                            // compares type and both paths. An earlier pick that produced the same
                            // name therefore counts as a duplicate further down.
                            String name = WallpaperImageManager.getImagePath(selectedImage.toString());
                            String thumbPath = name.concat(".thumb");
                            try {
                                // The file is decoded twice, once for the full image and once at a
                                // smaller size for the thumbnail; both results must be non-null or
                                // the method returns null.
                                Bitmap bitmap = BitmapUtils.decodeFileWithRetry(path, 720, 1280, 0.8f, 3);
                                Bitmap thumbnail = BitmapUtils.decodeFileWithRetry(path, 270, 480, 0.8f, 5);
                                if (bitmap != null && thumbnail != null) {
                                    // The full image is saved at quality 100 and the thumbnail at
                                    // 80; only the files are kept, so both bitmaps are recycled
                                    // afterwards.
                                    BitmapUtils.saveBitmap(Bitmap.CompressFormat.JPEG, bitmap, name, 100);
                                    BitmapUtils.saveBitmap(Bitmap.CompressFormat.JPEG, thumbnail, thumbPath, 80);
                                    BitmapUtils.recycleBitmap(bitmap);
                                    BitmapUtils.recycleBitmap(thumbnail);
                                    return new ImageItem(ImageItem.TYPE_PATH, name, thumbPath);
                                }
                                // One decode may have succeeded while the other failed, so both
                                // are recycled before returning null.
                                BitmapUtils.recycleBitmap(bitmap);
                                BitmapUtils.recycleBitmap(thumbnail);
                            } catch (IOException e) {
                                // treated as an invalid image
                            } catch (OutOfMemoryError e) {
                                // treated as an invalid image
                            } finally {
                                // Runs after success, failure or exception alike.
                                System.gc();
                            }
                            return null;
                        }

                        private void onImageDecoded(ImageItem item) {
                            super.onPostExecute(item);
                            // statusView cannot be null here because onPreExecute already showed
                            // it.
                            if (statusView.getVisibility() != View.GONE) {
                                statusView.setVisibility(View.GONE);
                            }
                            if (item != null) {
                                // contains uses ImageItem.equals, so it matches on type and both
                                // paths.
                                if (!items.contains(item)) { // avoid duplicate items.
                                    // A newly added image starts out checked and is counted at
                                    // once.
                                    item.setChecked(true);
                                    checkedCount++;
                                    // The dbId is assigned before sorting, because compareTo
                                    // orders path items by descending dbId.
                                    item.setDbId(dbManager.insertImage(item, ImageItem.USAGE_LOCKSCREEN));
                                    gridView.smoothScrollToPosition(0);
                                    items.add(item);
                                    Collections.sort(items);
                                    adapter.notifyDataSetChanged();
                                    LockScreenBgEvent event = new LockScreenBgEvent(item.getType(), item.getPath());
                                    // selected is false for a newly checked item, matching
                                    // toggleChecked, which sets it to the opposite of the new
                                    // checked state.
                                    event.selected = false;
                                    SharedInstanceHolder.getInstance().post(event);
                                } else {
                                    Toast.makeText(LockscreenBgActivity.this, "Duplicate image!", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(LockscreenBgActivity.this, "Invalid image file!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * the item click listener.
     * <p/>
     * if click the first item, then will select a picture from sd card;
     * a remote item that is not yet downloaded is downloaded,
     * otherwise will call the function @toggleChecked.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Relies on the add-icon item sitting at index 0; its type of -1 makes it sort first.
            if (position == 0) { // the first item, show a picture selector to add a picture.
                Intent intent = new Intent(Intent.ACTION_PICK);
                // setAction replaces ACTION_PICK, so the chooser is built around
                // ACTION_GET_CONTENT.
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                Intent chooserIntent = Intent.createChooser(intent, "Choose from...");
                startActivityForResult(chooserIntent, 101);
            } else {
                ImageView deleteButton = (ImageView) view.findViewById(R.id.iv_remove);
                // Grid positions index straight into items, so the adapter must show the items in
                // list order.
                ImageItem item = items.get(position);
                // Clicks on a URL item are ignored while it downloads. A URL item whose path is no
                // longer a network URL toggles like a local one.
                if (item.getType() == ImageItem.TYPE_URL) {
                    if (!item.isDownloading()) {
                        if (URLUtil.isNetworkUrl(item.getPath())) {
                            WallpaperImageManager.getInstance(LockscreenBgActivity.this).downloadImage(item);
                        } else {
                            toggleChecked(view, deleteButton, item);
                        }
                    }
                } else {
                    toggleChecked(view, deleteButton, item);
                }
            }
        }
    };

    /**
     * Toggles the checked state of the item; at least one item stays checked.
     *
     * @param view   item view
     * @param button delete image, shown for an unchecked local item
     * @param item   selected item
     */
    private void toggleChecked(View view, ImageView button, ImageItem item) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.check_layout);
        boolean select = !item.isChecked();
        // Unchecking the last checked item is refused. With checkedCount 1 and a checked item,
        // select is false, so the toast appears; with a count of 2, unchecking is allowed and
        // leaves 1.
        if (select || checkedCount != 1) {
            item.setChecked(select);
            if (select) {
                button.setVisibility(View.GONE);
                checkedCount++;
            } else {
                // for local item, when unselect it, show the clickable delete image.
                if (item.getType() == ImageItem.TYPE_PATH && !URLUtil.isNetworkUrl(item.getThumbnailPath())) {
                    button.setVisibility(View.VISIBLE);
                }
                checkedCount--;
            }
            layout.setVisibility(select ? View.VISIBLE : View.GONE);
            // Stores the new checked state through the manager.
            WallpaperImageManager.getInstance(this).updateImageChecked(item, select);
            LockScreenBgEvent event = new LockScreenBgEvent(item.getType(), item.getPath());
            // selected is the inverse of the new checked state: unchecking posts true.
            event.selected = !select;
            SharedInstanceHolder.getInstance().post(event);
        } else {
            Toast.makeText(this, R.string.need_select_at_least_one_picture, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onLock(ActionEvent event) {
        // Action 2 closes this screen, whichever component posted it.
        if (event.action == 2) {
            finish();
        }
    }

    @Subscribe
    public void onDataChanged(IntHolder intHolder) {
        // Value 1 means the manager's data changed. The work runs on the UI thread because the
        // event may arrive on another thread. Since checked states may have changed in the shared
        // list, the list is re-sorted and checkedCount is recounted from scratch.
        if (intHolder.value == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Collections.sort(items);
                    checkedCount = 0;
                    for (ImageItem item : items) {
                        if (item.isChecked()) {
                            checkedCount++;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
