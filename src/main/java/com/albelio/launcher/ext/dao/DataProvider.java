/*
 * Exposes several SQLite tables of the launcher through one content authority by mapping each URI
 * path to a table name. Every query, insert, delete and update first takes the shared static lock,
 * creates the database helper if needed, and resolves the table through getTableName, which throws
 * for any path it does not map. Queries return cursors registered on the request URI. Writes run
 * inside a transaction and then call notifyChange on that URI, so open cursors on the same URI are
 * told to reload.
 */
package com.albelio.launcher.ext.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.albelio.launcher.app.LauncherApplication;

import unnamed.AppDbHelper;

public class DataProvider extends ContentProvider {

    static final String TAG = DataProvider.class.getSimpleName();

    /**
     * Shared by all provider instances and by getDbHelper callers; it is built from the
     * application context on first use, by getDbHelper or by any of the four data methods.
     */
    private static AppDbHelper dbHelper;

    /**
     * Public so that other code can synchronize on the same monitor as the provider's reads and
     * writes.
     */
    public static final Object lock = new Object();

    private static final String authority = "com.albelio.launcher.app.provider";
    /**
     * Each URI's last path segment must match a path registered with uriMatcher below, or
     * getTableName throws.
     */
    public static final Uri categoriesUri = Uri.parse("content://" + authority + "/categories");
    public static final Uri appsUri = Uri.parse("content://" + authority + "/apps");
    public static final Uri cachedAppsUri = Uri.parse("content://" + authority + "/cached_apps");
    public static final Uri notificationsUri = Uri.parse("content://" + authority + "/notifications");

    public static final Uri appSortUri = Uri.parse("content://" + authority + "/app_sort");
    public static final Uri timeAppUri = Uri.parse("content://" + authority + "/time_app");

    /**
     * Match codes returned by uriMatcher; the value 2 has no named constant.
     */
    private static final int CATEGORIES = 0;
    private static final int APPS = 1;
    private static final int CACHED_APPS = 3;
    private static final int NOTIFICATIONS = 4;

    private static final int APP_SORT = 5;
    private static final int TIME_APP = 6;
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "categories", CATEGORIES);
        uriMatcher.addURI(authority, "apps", APPS);
        // This path matches with code 2, but neither getType nor getTableName has a case for 2, so
        // a URI ending in app_launches still reaches their default branch and throws
        // IllegalArgumentException.
        uriMatcher.addURI(authority, "app_launches", 2);
        uriMatcher.addURI(authority, "cached_apps", CACHED_APPS);
        uriMatcher.addURI(authority, "notifications", NOTIFICATIONS);

        uriMatcher.addURI(authority, "app_sort", APP_SORT);
        uriMatcher.addURI(authority, "time_app", TIME_APP);
    }

    /**
     * Creates the helper on first call and returns the same instance afterwards; unlike the data
     * methods, this check runs without holding lock.
     */
    public static AppDbHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new AppDbHelper(LauncherApplication.getAppContext());
        }
        return dbHelper;
    }

    /**
     * Returns true without opening the database; the helper and its database are first created by
     * the first query or write.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        synchronized (lock) {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // Resolved before the helper is touched, so an unknown URI throws
            // IllegalArgumentException without opening the database.
            String tableName = getTableName(uri);
            queryBuilder.setTables(tableName);

            if (dbHelper == null) {
                dbHelper = new AppDbHelper(LauncherApplication.getAppContext());
            }
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The two nulls are groupBy and having, so rows are only filtered by selection and
            // ordered by sortOrder.
            Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // Registers the cursor on the same URI that insert, update and delete pass to
            // notifyChange, so a cursor on the apps URI is told when apps rows change.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every mapped path reports a directory MIME type; no single-row type is defined.
        switch (uriMatcher.match(uri)) {
            case CATEGORIES:
                return "vnd.android.cursor.dir/vnd.com.albelio.launcher.app.category";
            case APPS:
                return "vnd.android.cursor.dir/vnd.com.albelio.launcher.app.app";
            case CACHED_APPS:
                return "vnd.android.cursor.dir/vnd.com.albelio.launcher.app.cached_app";
            case NOTIFICATIONS:
                return "vnd.android.cursor.dir/vnd.com.albelio.launcher.notifications";
            case APP_SORT:
                return "vnd.android.cursor.dir/vnd.com.albelio.launcher.app.app_sort";
            case TIME_APP:
                return "vnd.android.cursor.dir/vnd.com.albelio.launcher.app.time_app";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (lock) {
            String tableName = getTableName(uri);
            if (dbHelper == null) {
                dbHelper = new AppDbHelper(LauncherApplication.getAppContext());
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // SQLiteDatabase.insert returns -1 when the row is not written, and an exception
            // caught below leaves this at 0, so both cases fail the id > 0 test and end in the
            // SQLException.
            long id = 0;
            db.beginTransaction();
            try {
                id = db.insert(tableName, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.getMessage();
            } finally {
                db.endTransaction();
            }

            if (id > 0) {
                Uri returnUri = ContentUris.withAppendedId(uri, id);
                getContext().getContentResolver().notifyChange(uri, null);
                return returnUri;
            }

            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (lock) {
            if (dbHelper == null) {
                dbHelper = new AppDbHelper(LauncherApplication.getAppContext());
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String tableName = getTableName(uri);
            int rows = 0;
            db.beginTransaction();
            try {
                // With a null selection SQLiteDatabase.delete removes every row of the table; the
                // returned count is passed back to the caller.
                rows = db.delete(tableName, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Sent whether or not any row was removed, so observers also reload after a delete of
            // zero rows.
            getContext().getContentResolver().notifyChange(uri, null);
            return rows;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        synchronized (lock) {
            if (dbHelper == null) {
                dbHelper = new AppDbHelper(LauncherApplication.getAppContext());
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String tableName = getTableName(uri);
            int rows = 0;
            db.beginTransaction();
            try {
                // Returns the number of changed rows; as with delete, a null selection applies the
                // values to every row.
                rows = db.update(tableName, values, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Sent even when zero rows matched.
            getContext().getContentResolver().notifyChange(uri, null);
            return rows;
        }
    }

    /**
     * Single place that turns a URI into a table name; note that the categories path maps to the
     * table "category", not "categories".
     */
    private static String getTableName(Uri uri) {
        String tableName;
        switch (uriMatcher.match(uri)) {
            case CATEGORIES:
                tableName = "category";
                break;
            case APPS:
                tableName = "apps";
                break;
            case CACHED_APPS:
                tableName = "cached_apps";
                break;
            case NOTIFICATIONS:
                tableName = "notifications";
                break;
            case APP_SORT:
                tableName = "app_sort";
                break;

            case TIME_APP:
                tableName = "time_app";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return tableName;
    }
}
