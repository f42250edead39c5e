/*
 * Keeps the lock-screen image list in memory, backed by WallpaperDbHelper, and downloads server
 * images to local files one after another. loadImages hands LoadPageTask, which seeds defaults and
 * reloads serverImages from the database, and FetchServerPageTask, whose reply reaches
 * parseServerImages, to BackgroundExecutor.runThenPost. New server items are stored, appended to
 * serverImages and queued in pendingImages, and the download listener starts the next queued item
 * after each success. Changes are announced through refresh and selection events posted via
 * BackgroundExecutor.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.webkit.URLUtil;

import com.albelio.launcher.wallpaper.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperImageManager {

    private static final String TAG = WallpaperImageManager.class.getSimpleName();
    private static WallpaperImageManager instance;

    /**
     * Built-in rows inserted on the first run; none of these paths is a network URL, so only the
     * ic_add and local branches of insertDefaultImages apply to them.
     */
    private static ArrayList<String> defaultPaths = new ArrayList<String>();

    static {
        defaultPaths.add("ic_add");
        defaultPaths.add("lk_003_h");
        defaultPaths.add("lk_004_h");
        defaultPaths.add("lk_009_h");
    }

    /**
     * Set by LoadPageTask when it replaces serverImages with database rows, so that reload happens
     * once per manager.
     */
    boolean initialLoaded;
    WallpaperDbHelper dbHelper;
    private List<ImageItem> pendingImages = Collections.synchronizedList(new ArrayList<ImageItem>());
    public List<ImageItem> serverImages;
    Context context;
    String pageUrl;
    /**
     * Read and cleared by PostImageSelectedTask, so only the first selection event is posted
     * without the downloading mark.
     */
    boolean firstTime = true;

    private WallpaperImageManager(FragmentActivity activity) {
        context = activity.getApplicationContext();
        serverImages = Collections.synchronizedList(new ArrayList<ImageItem>());
        dbHelper = new WallpaperDbHelper(context);
    }

    public static WallpaperImageManager getInstance(FragmentActivity activity) {
        if (instance == null) {
            synchronized (WallpaperImageManager.class) {
                instance = new WallpaperImageManager(activity);
            }
        }
        return instance;
    }

    public final void loadImages() {
        boolean queried = PrefsWriter.prefs.getBoolean("IMAGE_QUERYED", false);
        // Both tasks get the flag as read here, before LoadPageTask sets IMAGE_QUERYED, so on the
        // run that seeds defaults the fetch still goes out; once the preference is true,
        // FetchServerPageTask sends nothing.
        BackgroundExecutor.runThenPost(new LoadPageTask(this, queried), new FetchServerPageTask(this, queried));
    }


    public static void postRefreshEvent() {
        BackgroundExecutor.postToMain(new PostRefreshEventTask());
    }

    final void insertDefaultImages() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // USAGE and the starting CHECKED are set once before the loop, and the ContentValues is
        // reused, so each pass must overwrite every key that differs between rows.
        values.put(WallpaperDbHelper.CHECKED, 0);
        values.put(WallpaperDbHelper.USAGE, ImageItem.USAGE_LOCKSCREEN);
        // Trace: ic_add gets type -1, checked 0 and itself as thumbnail; each lk_ path takes the
        // last branch, which sets checked to 1 and type 2 and derives the thumbnail by replacing
        // "_h" with "_t", so lk_003_h gets lk_003_t. All three lk_ rows end up checked.
        for (String path : defaultPaths) {
            values.put(WallpaperDbHelper.CHECKED, "lk_003_h".equals(path) ? 1 : 0);
            values.put(WallpaperDbHelper.PATH, path);
            if ("ic_add".equals(path)) {
                values.put(WallpaperDbHelper.TYPE, -1);
                values.put(WallpaperDbHelper.THUMBNAIL, path);
            } else if (URLUtil.isNetworkUrl(path)) {
                values.put(WallpaperDbHelper.TYPE, 3);
                values.put(WallpaperDbHelper.THUMBNAIL, path.replace("_h", "_t"));
            } else {
                values.put(WallpaperDbHelper.CHECKED, 1);
                values.put(WallpaperDbHelper.TYPE, 2);
                values.put(WallpaperDbHelper.THUMBNAIL, path.replace("_h", "_t"));
            }
            db.insert(WallpaperDbHelper.IMAGES_TBL, null, values);
        }
        db.close();
    }

    void parseServerImages(JSONObject object) {
        pendingImages.clear();
        ImageItem newItem;
        JSONArray pics = object.optJSONArray("pics");
        JSONObject pic;
        // A reply without a pics array yields no items, yet the addAll and the refresh event below
        // still run.
        int length = pics != null ? pics.length() : 0;
        String url;
        for (int index = 0; index < length; index++) {
            pic = pics.optJSONObject(index);
            url = pic.optString("url");
            newItem = new ImageItem(3, url);
            newItem.setServerId(pic.optLong("id"));
            newItem.setThumbnailPath(pic.optString("thumbnail"));
            // An item is skipped if serverImages, by ImageItem.equals, already holds it either
            // with its server URL or in its downloaded form, type 3 with the local path
            // getImagePath gives for that URL.
            if (!serverImages.contains(newItem)) {
                if (!serverImages.contains(new ImageItem(3,
                        WallpaperImageManager.getImagePath(newItem.getPath()),
                        newItem.getThumbnailPath()))) {
                    // The new row id, or -1 if the insert failed, becomes the item's db id, which
                    // updateImageChecked later matches on.
                    newItem.setDbId(dbHelper.insertImage(newItem, ImageItem.USAGE_LOCKSCREEN));
                    pendingImages.add(newItem);
                }
            }
        }

        serverImages.addAll(pendingImages);
        BackgroundExecutor.postToMain(new PostRefreshEventTask());
        if (pendingImages.size() > 0) {
            // Sorting uses ImageItem's natural order, and only the first item is downloaded here;
            // the listener continues with the rest.
            Collections.sort(pendingImages);
            downloadImage(pendingImages.get(0));
        }
    }


    public final void downloadImage(final ImageItem imageItem) {
        String url = imageItem.getPath();
        final DownloadRequest request = new DownloadRequest(url, getImagePath(imageItem.getPath()));
        request.item = imageItem;
        DownloadManager.getInstance().enqueue(request, downloadListener);
    }


    /**
     * Same path as getImagePath: the download directory plus the hash of the URL, so one URL
     * always maps to the same local file.
     */
    public static File getImageFile(String path) {
        String filePath = FileUtil.getDownloadDir() + File.separator + HashUtil.hash(path);
        return new File(filePath);
    }

    public static String getImagePath(String url) {
        return FileUtil.getDownloadDir() + File.separator + HashUtil.hash(url);
    }


    /**
     * Type and path are written along with checked, so after a download the row points at the
     * local file with type 3 instead of the server URL.
     */
    public final void updateImageChecked(ImageItem imageItem, boolean checked) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(WallpaperDbHelper.CHECKED, checked ? 1 : 0);
        values.put(WallpaperDbHelper.TYPE, imageItem.getType()); // also update type and path
        values.put(WallpaperDbHelper.PATH, imageItem.getPath());
        db.update(WallpaperDbHelper.IMAGES_TBL, values, "id=?", new String[]{String.valueOf(imageItem.getDbId())});
    }

    private NoOpListener downloadListener = new NoOpListener() {
        @Override
        public final void onSuccess(DownloadRequest request) {
            super.onSuccess(request);
            if (request.item instanceof ImageItem) {
                final ImageItem imageItem = (ImageItem) request.item;
                // Removing the finished item first makes get(0) below the next waiting item, so
                // downloads run one at a time through this callback.
                pendingImages.remove(imageItem);
                imageItem.setType(3);
                imageItem.setPath(request.filePath);
                imageItem.setDownloading(false);
                imageItem.setChecked(true);
                if (imageItem != null) {
                    BackgroundExecutor.postToMain(new PostImageSelectedTask(WallpaperImageManager.this, imageItem));
                }
                postRefreshEvent();
                // The database update runs as a separate background job rather than in this
                // callback.
                BackgroundExecutor.runInBackground(new Job() {
                    @Override
                    public final void run() {
                        updateImageChecked(imageItem, true);
                    }
                });
                if (pendingImages.size() > 0) {
                    ImageItem nextItem = pendingImages.get(0);
                    downloadImage(nextItem);
                }
            }

        }

        @Override
        public final void onFail(DownloadRequest request, int status) {
            super.onFail(request, status);
            // On failure the item stays in pendingImages, and no next download is started from
            // here.
            if (request.item instanceof ImageItem) {
                ImageItem imageItem = (ImageItem) request.item;
                imageItem.setDownloading(false);
                postRefreshEvent();
            }
        }

        @Override
        public final void onStart(DownloadRequest request) {
            super.onStart(request);
            if (request.item instanceof ImageItem) {
                ImageItem imageItem = (ImageItem) request.item;
                imageItem.setDownloading(true);
                postRefreshEvent();
            }
        }
    };
}
