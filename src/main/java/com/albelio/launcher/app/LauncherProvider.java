/*
 * Serves the favorites table from a SQLite database through the standard ContentProvider calls. An
 * optional row id as a second path segment narrows every query, update and delete. Observers are
 * notified only through URIs that carry notify=true. Filling a new database takes two steps:
 * DatabaseHelper.onCreate records in shared preferences that the table was just made, and
 * loadFavorites, when it finds that flag, reads a workspace xml into the table and clears the
 * flag. On creation the provider also leaves a weak reference to itself on the
 * LauncherApplication.
 */
package com.albelio.launcher.app;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.albelio.launcher.R;

import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParser;

import unnamed.FavoritesContract;
import unnamed.ResourceIds;

/**
 * The saved home screen: the favorites table (content://com.albelio.launcher.app.settings/favorites)
 * of apps and folders with their places. A new database gets the default workspace on the first
 * loadFavorites.
 */
public class LauncherProvider extends ContentProvider {
	static final String TABLE_FAVORITES = "favorites";
	private static final String PREFS = "com.albelio.launcher.prefs";
	private static final String EMPTY_DATABASE_CREATED = "EMPTY_DATABASE_CREATED";
	/**
	 * Created in onCreate. The database file itself opens on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	private DatabaseHelper openHelper;

	@Override
	public boolean onCreate() {
		openHelper = new DatabaseHelper(getContext());
		((LauncherApplication) getContext().getApplicationContext()).launcherProvider = new WeakReference<LauncherProvider>(this);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// One path segment (favorites) means the whole table; two (favorites/ID) mean a single
		// row.
		return uri.getPathSegments().size() == 1 ? "vnd.android.cursor.dir/favorites" : "vnd.android.cursor.item/favorites";
	}

	/** favorites/ID narrows the selection to that row. */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		// parseId takes the last path segment, so favorites/7 with the selection container=? gives
		// _id=7 AND (container=?).
		String byId = "_id=" + ContentUris.parseId(uri);
		return selection == null ? byId : byId + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = openHelper.getReadableDatabase().query(TABLE_FAVORITES, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = openHelper.getWritableDatabase().insert(TABLE_FAVORITES, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which becomes a null URI and no
		// notification.
		if (id < 0) {
			return null;
		}
		notify(uri);
		return FavoritesContract.Favorites.getContentUri(id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = openHelper.getWritableDatabase().delete(TABLE_FAVORITES, where(uri, selection), selectionArgs);
		// Observers hear only of writes that changed at least one row.
		if (count > 0) {
			notify(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = openHelper.getWritableDatabase().update(TABLE_FAVORITES, values, where(uri, selection), selectionArgs);
		if (count > 0) {
			notify(uri);
		}
		return count;
	}

	/** Only URIs with notify=true tell observers. */
	private void notify(Uri uri) {
		// Any other value, or no notify parameter at all, keeps the change silent.
		if ("true".equals(uri.getQueryParameter("notify"))) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	/**
	 * Fills a database created empty with the workspace of the xml resource (0: the default one),
	 * once. A database that already had a workspace is left as it is.
	 */
	public synchronized void loadFavorites(int workspaceResId) {
		// Opening the database creates it, and marks it as new, the first time.
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// The flag lives in preferences, not in the table, and is removed only after the xml has
		// been read. The method is synchronized, so two callers cannot both find the flag and load
		// the xml twice.
		SharedPreferences sp = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sp.getBoolean(EMPTY_DATABASE_CREATED, false)) {
			openHelper.loadFavorites(db, workspaceResId != 0 ? workspaceResId : R.xml.default_workspace);
			sp.edit().remove(EMPTY_DATABASE_CREATED).commit();
		}
	}

	private static final class DatabaseHelper extends SQLiteOpenHelper {
		private final Context context;

		DatabaseHelper(Context context) {
			// At version 2, a database still at version 1 gets the appWidgetId column through
			// onUpgrade.
			super(context, "launcher.db", null, 2);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER,"
					+ " screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER,"
					+ " folderState INTEGER NOT NULL DEFAULT 0, appWidgetId INTEGER NOT NULL DEFAULT -1)");
			// Written in the same step that creates the table, so only a database that was just
			// created is filled from the xml.
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(EMPTY_DATABASE_CREATED, true).commit();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every upgrade runs this one step, which adds the column that readItem reads for
			// widgets.
			db.execSQL("ALTER TABLE favorites ADD COLUMN appWidgetId INTEGER NOT NULL DEFAULT -1");
		}

		/**
		 * Reads the workspace xml: favorite (an app by package and class) and folder (a title
		 * and the favorites in it) elements with their container, screen, x and y. Apps that are
		 * not installed are left out. Returns the number of items saved.
		 */
		int loadFavorites(SQLiteDatabase db, int workspaceResId) {
			int count = 0;
			PackageManager pm = context.getPackageManager();
			XmlResourceParser parser = context.getResources().getXml(workspaceResId);
			AttributeSet attrs = Xml.asAttributeSet(parser);
			// The row id of the folder being read, or -1 outside any folder. Favorites nested in a
			// folder take it as their container in place of their own attribute.
			long folderId = -1;
			try {
				int type;
				while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
					// Checked before the START_TAG filter below, which would otherwise skip the
					// folder's end tag.
					if (type == XmlPullParser.END_TAG && "folder".equals(parser.getName())) {
						folderId = -1;
					}
					// Neither the root favorites element nor any event other than a start tag
					// describes an item.
					if (type != XmlPullParser.START_TAG || "favorites".equals(parser.getName())) {
						continue;
					}
					TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.Favorite);
					ContentValues values = new ContentValues();
					// Without attributes, an item gets container -100 and cell 0,0. Every item
					// gets a 1 by 1 span.
					values.put("container", folderId != -1 ? folderId : a.getInt(ResourceIds.Styleable.Favorite_container, -100));
					values.put("screen", a.getInt(ResourceIds.Styleable.Favorite_screen, 0));
					values.put("cellX", a.getInt(ResourceIds.Styleable.Favorite_x, 0));
					values.put("cellY", a.getInt(ResourceIds.Styleable.Favorite_y, 0));
					values.put("spanX", 1);
					values.put("spanY", 1);
					if ("folder".equals(parser.getName())) {
						values.put("itemType", 2);
						values.put("title", a.getString(ResourceIds.Styleable.Favorite_favor_title));
						// A failed insert returns -1, so the favorites nested in that folder fall
						// back to their own container attribute.
						folderId = db.insert(TABLE_FAVORITES, null, values);
						count++;
					} else if ("favorite".equals(parser.getName())) {
						ComponentName cn = new ComponentName(a.getString(ResourceIds.Styleable.Favorite_packageName),
								a.getString(ResourceIds.Styleable.Favorite_className));
						try {
							// getActivityInfo throws NameNotFoundException for a missing app,
							// which skips only that favorite.
							values.put("title", pm.getActivityInfo(cn, 0).loadLabel(pm).toString());
							Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							// Stored as a URI string, the form that readItem parses back with
							// Intent.parseUri.
							values.put("intent", intent.toUri(0));
							values.put("itemType", 0);
							db.insert(TABLE_FAVORITES, null, values);
							count++;
						} catch (PackageManager.NameNotFoundException e) {
							Log.w("LauncherProvider", "Not installed: " + cn);
						}
					}
					a.recycle();
				}
			} catch (Exception e) {
				Log.w("LauncherProvider", "Got exception parsing favorites.", e);
			} finally {
				parser.close();
			}
			return count;
		}
	}
}
