/*
 * Stores wallpaper and lock-screen image entries in one SQLite table, images, one row per image
 * with its server id, type, path, thumbnail, checked flag and usage. Rows are added here one at a
 * time, or directly by WallpaperImageManager for the defaults. They are read back either as all
 * rows of a usage in TYPE order or as only the checked lock-screen rows. The insert, delete and
 * query methods are synchronized on the helper instance.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.albelio.launcher.wallpaper.ImageItem;

import java.util.ArrayList;

public final class WallpaperDbHelper extends SQLiteOpenHelper {

    public WallpaperDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public final void onCreate(SQLiteDatabase database) {
        // The autoincrement id is the value ImageItem.setDbId receives on reads, and checked holds
        // the integer 1 or 0.
        String imagesTable = IMAGES_TBL + " ("
                + "id integer primary key autoincrement, "
                + SERVER_ID + " integer, "
                + TYPE + " integer, "
                + PATH + " varchar, "
                + THUMBNAIL + " varchar, "
                + CHECKED + " integer, "
                + USAGE + " integer)";
        database.execSQL("create table " + imagesTable);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }


    /**
     * A new row is checked when its item is. SQLiteDatabase.insert returns the new row id, or -1 if the
     * insert fails.
     */
    public final synchronized long insertImage(ImageItem item, int usage) {
        // The writable database is opened and closed on every call.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TYPE, item.getType());
        values.put(SERVER_ID, item.getServerId());
        values.put(CHECKED, item.isChecked() ? 1 : 0);
        values.put(USAGE, usage);
        values.put(PATH, item.getPath());
        values.put(THUMBNAIL, item.getThumbnailPath());
        long insertId = db.insert(IMAGES_TBL, null, values);
        db.close();
        return insertId;
    }

    public final synchronized void deleteImage(ImageItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows match by path alone, so every row with that path is deleted whatever its usage.
        db.delete(IMAGES_TBL, PATH + "=?", new String[]{item.getPath()});
        db.close();
    }

    public final synchronized ArrayList<ImageItem> queryImagesByUsage(int usage) {
        ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
        SQLiteDatabase db = this.getWritableDatabase();
        // The usage int is concatenated into the SQL, and the column order fixes the cursor
        // indices read below: 0 type, 1 server id, 2 path, 3 thumbnail, 4 checked, 5 id.
        String command = "SELECT " + TYPE + "," + SERVER_ID + ", " + PATH + ", "
                + THUMBNAIL + "," + CHECKED + ", " + TABLE_ID
                + " From " + IMAGES_TBL + " where " + USAGE + "=" + usage + " "
                + "ORDER BY " + TYPE + " ASC";
        Cursor cursor = db.rawQuery(command, null);
        if (cursor == null) {
            return imageItems;
        }
        // With no rows, moveToFirst finds nothing and isAfterLast is true, so the loop is skipped
        // and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int type = cursor.getInt(0);
            String path = cursor.getString(2);
            String thumbnail = cursor.getString(3);
            ImageItem item = new ImageItem(type, path, thumbnail);
            item.setServerId(cursor.getLong(1));
            // Any positive stored value counts as checked; the writers here store only 1 or 0.
            item.setChecked(cursor.getInt(4) > 0);
            item.setDbId(cursor.getInt(5));
            imageItems.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return imageItems;
    }

    /**
     * Replaces the contents of the given list with the checked lock-screen rows. A null list is left
     * alone. Only type, path and id are filled in.
     */
    public final synchronized void loadCheckedImages(ArrayList<ImageItem> images) {
        if (images != null) {
            images.clear();
            // Cursor indices: 0 type, 1 path, 2 id; server id and thumbnail are not selected.
            String command = "SELECT " + TYPE + ", " + PATH + ", " + TABLE_ID
                    + " From " + IMAGES_TBL
                    + " where " + USAGE + "=" + ImageItem.USAGE_LOCKSCREEN + " and " + CHECKED + "=1";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(command, null);
            if (cursor == null) {
                return;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int type = cursor.getInt(0);
                String path = cursor.getString(1);
                ImageItem item = new ImageItem(type, path);
                item.setDbId(cursor.getInt(2));
                images.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    private static final String DB_NAME = "wallpaper";
    public static final String TABLE_ID = "id";
    public static final String IMAGES_TBL = "images";
    public static final String SERVER_ID = "server_id";
    public static final String TYPE = "type";
    public static final String PATH = "path";
    public static final String THUMBNAIL = "thumbnail";
    public static final String CHECKED = "checked";
    public static final String USAGE = "usage";

    private static final int DB_VERSION = 1;

    /**
     * Alias of ImageItem.USAGE_WALLPAPER so callers can use the helper's constants.
     */
    public static final int USAGE_WALLPAPER = ImageItem.USAGE_WALLPAPER;


}
