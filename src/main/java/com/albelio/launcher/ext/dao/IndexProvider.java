/*
 * Serves read-only search results from two search helpers under a separate authority. A URI ending
 * in index is answered by the SearchIndex helper and one ending in tag by the TagSearch helper,
 * each given the first selection argument as its search term. Both helpers are built once in
 * onCreate and reused for every query. Insert, delete and update always throw
 * UnsupportedOperationException.
 */
package com.albelio.launcher.ext.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import unnamed.SearchIndex;
import unnamed.TagSearch;

public class IndexProvider extends ContentProvider {

    String logTag = "IndexProvider";

    /**
     * Public and not final; uriMatcher reads it once during class initialization, so changing it
     * later does not change which URIs match.
     */
    public static String authority = "com.albelio.android.searchable.index.IndexProvider";

    public static final Uri indexUri = Uri.parse("content://" + authority + "/index");
    public static final Uri tagUri = Uri.parse("content://" + authority + "/tag");

    private static final int INDEX = 0;
    /**
     * Match code for the tag path; there are no codes 1 or 2 in this matcher.
     */
    private static final int TAG = 3;
    private SearchIndex indexHelper;
    private TagSearch tagHelper;

    /* Initializes a private static class-level URI matcher object. */
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(authority, "index", INDEX);
        uriMatcher.addURI(authority, "tag", TAG);
    }

    @Override
    public boolean onCreate() {
        // query depends on these two helpers, so they must be set here before any query arrives.
        indexHelper = new SearchIndex(getContext());
        tagHelper = new TagSearch(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case INDEX:
                // Only the null check is made; projection, selection and sortOrder are not passed
                // on, and only selectionArgs[0] is used as the search term.
                if (selectionArgs == null) {
                    throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
                }
                return indexHelper.search(selectionArgs[0]);
            case TAG:
                if (selectionArgs == null) {
                    throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
                }
                return tagHelper.search(selectionArgs[0]);
            default:
                throw new IllegalArgumentException("Unknown Uri: "
                        + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Only the index path has a MIME type; a tag URI falls through to the default branch and
        // throws, even though query accepts it.
        switch (uriMatcher.match(uri)) {
            case INDEX:
                return "vnd.android.cursor.dir/vnd.albelio.android.searchable.index";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /**
     * The provider is read-only through ContentResolver; all three write methods throw.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }


}
