/*
 * Thin wrappers over java.io and the content resolver for image files. A picked uri becomes a path
 * through getFilePath, and downloads go under getDownloadDir or getCacheDir. Failures come back as
 * false or null rather than as exceptions.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.albelio.launcher.app.LauncherApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for downloaded and picked images.
 */
public final class FileUtil {
    public static boolean exists(String path) {
        // A null path gives false rather than an exception.
        return path != null && new File(path).exists();
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Copies src over dst; false when either cannot be opened or written.
     */
    public static boolean copy(String src, String dst) {
        // Both streams close on every path. dst is created or truncated once it opens, so a read
        // failure partway through leaves it holding part of the data.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getCacheDir() {
        // Resolved through the application context, so any caller can use it without a Context.
        return LauncherApplication.getAppContext().getCacheDir().getAbsolutePath();
    }

    /**
     * The folder that keeps downloaded images; made when missing.
     */
    public static String getDownloadDir() {
        // The folder sits in the app's private files directory, not its cache directory.
        File dir = new File(LauncherApplication.getAppContext().getFilesDir(), "download");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The file behind a picked image: a file: uri's path, or the media store's data column of a
     * content: uri; null when there is none.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: uri's path is returned without checking that the file exists.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // Any other scheme is asked of the content resolver, for the single DATA column.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Takes the first row's value; an empty cursor gives null, and the cursor closes on
            // every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
