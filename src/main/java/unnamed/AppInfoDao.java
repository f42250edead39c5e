/*
 * Data access for the apps table, one row per package and activity class. Reads go through the
 * ContentResolver at DataProvider.appsUri and turn each cursor row into an AppInfo. Batch writes
 * compile a statement on DataProvider's writable database and run all rows in one transaction.
 * Every public method other than getInstance and getContentUri locks the shared instance, so calls
 * don't interleave, and deleteByPkgName also holds DataProvider.lock. The new_installed column
 * works as a filter: most reads keep only rows whose value is above -1.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;

import com.albelio.launcher.ext.dao.DataProvider;
import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.libraries.base.database.Column;

import java.util.ArrayList;
import java.util.TreeSet;

public class AppInfoDao extends BaseDao {

	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile AppInfoDao instance;

	/**
	 * Placeholders match the bind order in updateCategoryBatch: category, install count, joined
	 * keywords, package, class.
	 */
	private String updateKeywordsByClassSql = "UPDATE apps SET category=?,max_installs=?,terms_server=? WHERE pkg_name=? AND class_name=?";
	private String updateKeywordsByPkgSql = "UPDATE apps SET category=?,max_installs=?,terms_server=? WHERE pkg_name=?";
	/**
	 * Used by clearNewInstalledBatch; it matches on package only, so every activity row of the
	 * package changes.
	 */
	private String updateNewInstalledSql = "UPDATE apps SET new_installed=? WHERE pkg_name=?";

	private AppInfoDao (Context context){
		super(context);
	}

	public static AppInfoDao getInstance(Context context){
		if (instance == null) {
			synchronized(AppInfoDao.class){
				if (instance == null) {
					instance = new AppInfoDao(context);
				}
			}
		}
		return instance;
	}

	@Override
	public final Uri getContentUri() {
		return DataProvider.appsUri;
	}

	/**
	 * Maps an AppInfo onto column names for ContentResolver inserts; a null intent stores null,
	 * otherwise the intent's URI string from toUri(0).
	 */
	private static ContentValues toContentValues(AppInfo appInfo) {
		ContentValues values = new ContentValues();
		values.put("id", appInfo.getId());
		values.put("app_label", appInfo.getAppLabel());
		values.put("category", appInfo.getCategoryName());
		values.put("pkg_name", appInfo.getPkgName());
		values.put("class_name", appInfo.getClsName());
		values.put("new_installed", appInfo.getNewInstalled());
		values.put("max_installs", appInfo.getMaxInstalls());
		values.put("intent", appInfo.getIntent() == null ? null: appInfo.getIntent().toUri(0));
		return values;
	}

	public static final class AppsContract implements BaseColumns {
		/**
		 * Seven placeholders in the order insertAppsBatch binds them; id, queryed and terms_server
		 * are not set.
		 */
		public static String insertSql = new StringBuffer("INSERT INTO apps(app_label,pkg_name,class_name,category,max_installs,new_installed,intent) VALUES( ?, ?, ?, ?, ?, ?, ?)")
		.toString();
		
		public static final TableSchema tableSchema = new TableSchema("apps") {
			// One row per activity: the later insert (the server's category) replaces the earlier.
			@Override
			public final void createTable(SQLiteDatabase db) {
				// REPLACE deletes the old row before inserting, so columns the insert doesn't set
				// (queryed, terms_server, id) come back null and _id changes.
				db.execSQL("CREATE TABLE IF NOT EXISTS apps (_id INTEGER PRIMARY KEY, id INTEGER, category VARCHAR, app_label VARCHAR, pkg_name VARCHAR, class_name VARCHAR, new_installed INTEGER, queryed INTEGER, max_installs INTEGER, terms_server VARCHAR, intent VARCHAR, UNIQUE (pkg_name, class_name) ON CONFLICT REPLACE)");
			}
		};
		static {
			// Registers the ten columns of the CREATE statement, all but the _id key.
			tableSchema.columns.add(new Column("id", null, Column.DataType.INTEGER));
			tableSchema.columns.add(new Column("category", null, Column.DataType.VARCHAR));
			tableSchema.columns.add(new Column("app_label", null, Column.DataType.VARCHAR));
			tableSchema.columns.add(new Column("pkg_name", null, Column.DataType.VARCHAR));
			tableSchema.columns.add(new Column("class_name", null, Column.DataType.VARCHAR));
			tableSchema.columns.add(new Column("new_installed", null, Column.DataType.INTEGER));
			tableSchema.columns.add(new Column("queryed", null, Column.DataType.INTEGER));
			tableSchema.columns.add(new Column("max_installs", null, Column.DataType.INTEGER));
			tableSchema.columns.add(new Column("terms_server", null, Column.DataType.VARCHAR));
			tableSchema.columns.add(new Column("intent", null, Column.DataType.VARCHAR));
		}
	}

	/**
	 * LIKE with surrounding % matches substrings, so a stored list such as Games,Social matches
	 * Social; results run from most installs down, and a null cursor gives an empty list.
	 */
	public final synchronized ArrayList<AppInfo> searchAppsByCategory(String category) {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		String selectionArgs[] = new String[]{"%" + category + "%", "-1"};
		String selection = "category LIKE ? AND new_installed>?" ;
		String orderBy = "max_installs DESC";
		Cursor cursor = context.getContentResolver().query(getContentUri(), null, selection, selectionArgs, orderBy);
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			AppInfo appInfo = AppInfo.fromCursor(cursor);
			list.add(appInfo);
		}
		cursor.close();
		return list;
	}

	/**
	 * Apps with several comma-separated categories are returned once per category.
	 */
	public final synchronized ArrayList<AppInfo> getNewInstalledApps() {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		String selectionArgs[] = new String[]{"-1"};
		String selection = "new_installed>?";
		String orderBy = "new_installed DESC,max_installs DESC,app_label COLLATE NOCASE";
		Cursor cursor = context.getContentResolver().query(getContentUri(), null, selection, selectionArgs, orderBy);
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			// A row with category Games,Social yields two AppInfo objects built from that same
			// row, one per category; order is new_installed descending, then installs, then label
			// ignoring case.
			String category = cursor.getString(cursor.getColumnIndex("category"));
			if (category.contains(",")) {
				String[] arrays = category.split(",");
				for (String string : arrays) {
					AppInfo appInfo = AppInfo.fromCursor(cursor);
						appInfo.setCategory(string);
						list.add(appInfo);
				}
			}else {
				AppInfo appInfo = AppInfo.fromCursor(cursor);
				appInfo.setCategory(category);
				list.add(appInfo);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Loads the apps flagged as newly installed whose category matches.
	 * @param category
	 * @return
	 */
	public final synchronized ArrayList<AppInfo> getRecentlyInstalledByCategory(String category) {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		// Only rows whose new_installed is exactly 1, newest id first; each result's category is
		// overwritten with the argument, so Games,Social queried with Games comes back as Games.
		String selectionArgs[] = new String[]{"%" + category + "%", "1"};
		String selection = "category LIKE ? AND new_installed= ?";
		Cursor cursor = context.getContentResolver().query(getContentUri(), null, selection, selectionArgs, "id DESC");
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			AppInfo appInfo = AppInfo.fromCursor(cursor);
			appInfo.setCategory(category);
			list.add(appInfo);
		}
		cursor.close();
		return list;
	}

	public final synchronized ArrayList<AppInfo> getAppsByPkgName(String pkgName, boolean installedOnly) {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		// installedOnly sets the cutoff at -1, else -10: a row with new_installed -1 is returned
		// only when installedOnly is false, and rows at -10 or lower never are.
		String selectionArgs[] = new String[]{pkgName, installedOnly ? "-1" : "-10"};
		String selection = "pkg_name= ? AND new_installed>?" ;
		String orderBy = "app_label ASC";

		Cursor cursor = context.getContentResolver().query(getContentUri(), null, selection, selectionArgs, orderBy);
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			list.add(AppInfo.fromCursor(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * Same cutoff rule as getAppsByPkgName, narrowed to one activity class; the table's unique key
	 * means at most one row matches.
	 */
	public final synchronized ArrayList<AppInfo> getAppsByPkgAndClass(String pkgName, String clsName, boolean installedOnly) {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		String selectionArgs[] = new String[]{pkgName, clsName, installedOnly ? "-1" : "-10"};
		String selection = "pkg_name= ? AND class_name=? AND new_installed>?";
		String orderBy = "app_label ASC";

		Cursor cursor = context.getContentResolver().query(getContentUri(), null, selection, selectionArgs, orderBy);
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			list.add(AppInfo.fromCursor(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * No filter or order, so rows below the new_installed cutoff are included.
	 */
	public final synchronized ArrayList<AppInfo> getAllApps() {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		Cursor cursor = context.getContentResolver().query(getContentUri(), null, null, null, null);
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			list.add(AppInfo.fromCursor(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * Batch updates category, install count and keywords of the given apps.
	 * @param apps
	 * @return elapsed time in milliseconds
	 */
	public final synchronized long updateCategoryBatch(ArrayList<AppInfo> apps) {
		SQLiteDatabase db = DataProvider.getDbHelper().getWritableDatabase();
		long time = System.currentTimeMillis();
		db.beginTransaction();
		SQLiteStatement compileStatement;
		try {
			compileStatement = db.compileStatement(updateKeywordsByClassSql);
			StringBuilder termsBuilder = new StringBuilder();
			for (AppInfo appInfo : apps) {
				compileStatement.bindString(1, appInfo.getCategoryName());
				compileStatement.bindLong(2, appInfo.getMaxInstalls());
				// The builder is reused per app and cleared here; keywords a and b give "a b "
				// with a trailing space, and no keywords give an empty string.
				termsBuilder.setLength(0);
				if (appInfo.getKeywords() != null) {
					for (String term : appInfo.getKeywords()) {
						termsBuilder.append(term).append(" ");
					}
				}
				compileStatement.bindString(3, termsBuilder.toString());
				compileStatement.bindString(4, appInfo.getPkgName());
				compileStatement.bindString(5, appInfo.getClsName());
				// Matches on package and class, so an app with no stored row changes nothing.
				compileStatement.executeUpdateDelete();
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			db.endTransaction();
		}
		return System.currentTimeMillis() - time;
	}

	/**
	 * Returns elapsed milliseconds; an SQLException rolls back every reset in the batch.
	 */
	public final synchronized long clearNewInstalledBatch(ArrayList<AppInfo> apps) {
		SQLiteDatabase db = DataProvider.getDbHelper().getWritableDatabase();
		long time = System.currentTimeMillis();
		db.beginTransaction();
		SQLiteStatement compileStatement;
		try {
			compileStatement = db.compileStatement(updateNewInstalledSql);
			for (AppInfo appInfo : apps) {
				// Apps in AppLoader.DEFAULT_CATEGORY keep their flag. Others get 0 on every row of
				// their package.
				if (!AppLoader.DEFAULT_CATEGORY.equals(appInfo.getCategoryName())) {
					compileStatement.bindString(1, "0");
					compileStatement.bindString(2, appInfo.getPkgName());
					compileStatement.executeUpdateDelete();
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			db.endTransaction();
		}
		return System.currentTimeMillis() - time;
	}

	/**
	 * One transaction for all inserts, rolled back on an SQLException; the table's unique key
	 * replaces any existing row for the same package and class.
	 */
	public final synchronized void insertAppsBatch(ArrayList<AppInfo> apps) {
		SQLiteDatabase db = DataProvider.getDbHelper().getWritableDatabase();
		db.beginTransaction();
		SQLiteStatement compileStatement;
		try {
			compileStatement = db.compileStatement(AppsContract.insertSql);
			for (AppInfo appInfo : apps) {
				compileStatement.bindString(1, appInfo.getAppLabel());
				compileStatement.bindString(2, appInfo.getPkgName());
				compileStatement.bindString(3, appInfo.getClsName());
				compileStatement.bindString(4, appInfo.getCategoryName());
				compileStatement.bindLong(5, appInfo.getMaxInstalls());
				compileStatement.bindLong(6, appInfo.getNewInstalled());
				String intentUri = appInfo.getIntent() == null ? null: appInfo.getIntent().toUri(0);
				// bindString rejects null, so a missing intent is bound as SQL NULL.
				if (intentUri == null) {
					compileStatement.bindNull(7);
				} else {
					compileStatement.bindString(7, intentUri);
				}
				compileStatement.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			db.endTransaction();
		}
	}

	/**
	 * Goes through the ContentResolver with toContentValues, which, unlike insertSql, also writes
	 * the id column.
	 */
	public final synchronized void insertApp(AppInfo appInfo){
		ContentValues values = toContentValues(appInfo);
		context.getContentResolver().insert(getContentUri(), values);
	}

	/**
	 * Deletes every row of the package on the database directly rather than through the
	 * ContentResolver; locks this instance, then DataProvider.lock, and returns the number of rows
	 * removed.
	 */
	public final int deleteByPkgName(String pkgName){
		synchronized(this){
			synchronized(DataProvider.lock){
				return DataProvider.getDbHelper().getWritableDatabase().delete("apps", "pkg_name= ?", new String[]{pkgName});
			}
		}
	}

	public final synchronized ArrayList<String> getAllPkgNames(){
		// The TreeSet drops duplicate packages and sorts names alphabetically, so the query's
		// app_label order doesn't carry over: rows com.b, com.a, com.b give [com.a, com.b].
		TreeSet<String> pkgNames = new TreeSet<String>();
		String[] projection = new String[]{"pkg_name"};
		String selection = "new_installed>?";
		String selectionArgs[] = new String[]{"-1"};
		String orderBy = "app_label ASC";
		Cursor cursor = context.getContentResolver().query(getContentUri(), projection, selection, selectionArgs, orderBy);
		if (cursor == null) {
			return new ArrayList<String>(pkgNames);
		}
		while (cursor.moveToNext()) {
			pkgNames.add(cursor.getString(0));
		}
		cursor.close();
		return new ArrayList<String>(pkgNames);
	}

	/**
	 * Matches on package and class, so each activity row of the package keeps its own label and
	 * class.
	 */
	public final synchronized int updateLabelAndClass(AppInfo appInfo){
		ContentValues values = new ContentValues();
		values.put("app_label", appInfo.getAppLabel());
		// class_name is written with the same value the WHERE clause requires, so only app_label
		// actually changes.
		values.put("class_name", appInfo.getClsName());
		String wherePkg = "pkg_name= ? AND class_name=?";
		String[] whereArgs = new String[]{appInfo.getPkgName(), appInfo.getClsName()};
		int updated = context.getContentResolver().update(getContentUri(), values, wherePkg, whereArgs);
		return updated;
	}


	/**
	 * No selection, so every row gets queryed set to 1; returns the count updated.
	 */
	public final synchronized int markAllQueried(){
		ContentValues values = new ContentValues();
		values.put("queryed", 1);
		int updated = context.getContentResolver().update(getContentUri(), values, null, null);
		return updated;
	}

	/**
	 * Writes only new_installed on the row matching package and class; returns 0 when none
	 * matches.
	 */
	public final synchronized int updateNewInstalled(AppInfo appInfo){
		ContentValues values = new ContentValues();
		values.put("new_installed", appInfo.getNewInstalled());

		String wherePkgClass = "pkg_name= ? AND class_name=?";
		String[] whereArgs = new String[]{appInfo.getPkgName(), appInfo.getClsName()};
		int updated = context.getContentResolver().update(getContentUri(), values, wherePkgClass, whereArgs);
		return updated;
	}
}
