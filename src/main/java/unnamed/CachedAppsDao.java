/*
 * Keeps a cache of app records in the cached_apps table. Reads go through the content resolver at
 * DataProvider's cached-apps URI, while saves write straight to the writable database from
 * DataProvider's helper. Each save inserts the whole list in one transaction with a single
 * precompiled statement. One shared instance is created lazily, and both data methods are
 * synchronized on it, so a query and a batch save on this object never run at the same time.
 */
package unnamed;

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
import java.util.List;

public class CachedAppsDao extends BaseDao {
    /**
     * Volatile so the unlocked null check in getInstance sees only a fully constructed object.
     */
    private static volatile CachedAppsDao instance;

    private String insertSql;

    private CachedAppsDao(Context context) {
        super(context);

        StringBuffer sql = new StringBuffer();

        // Column order here fixes the bind indexes in saveApps: 1 pkg_name, 2 category, 3
        // max_installs, 4 terms_server.
        sql.append("INSERT INTO cached_apps(");
        sql.append("pkg_name,");
        sql.append("category,");
        sql.append("max_installs,");
        sql.append("terms_server");
        sql.append(") VALUES(");
        sql.append(" ?,");
        sql.append(" ?,");
        sql.append(" ?,");
        sql.append(" ?)");

        insertSql = sql.toString();

    }


    /**
     * Only the context from the first call is kept; later arguments are ignored once the instance
     * exists.
     */
    public static CachedAppsDao getInstance(Context context) {
        if (instance == null) {
            synchronized (CachedAppsDao.class) {
                if (instance == null) {
                    instance = new CachedAppsDao(context);
                }
            }
        }
        return instance;
    }

    @Override
    public final Uri getContentUri() {
        return DataProvider.cachedAppsUri;
    }


    public final synchronized ArrayList<AppInfo> queryByPkgName(String pkgName) {
        ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
        String where = "pkg_name= ?";
        String[] whereArgs = new String[]{pkgName};
        // A null projection returns every column, and rows come back with the lowest max_installs
        // first.
        Cursor cursor = context.getContentResolver().query(getContentUri(), null, where, whereArgs, "max_installs ASC");
        // A null cursor or no matching rows yields an empty list, never null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AppInfo appInfo = AppInfo.fromCachedCursor(cursor);
                appInfoList.add(appInfo);
            }
            cursor.close();
        }
        return appInfoList;
    }


    public final synchronized void saveApps(List<AppInfo> appList) {
        SQLiteDatabase db = DataProvider.getDbHelper().getWritableDatabase();
        db.beginTransaction();

        try {
            // One statement is compiled and rebound for each app rather than parsing the SQL again
            // for every row.
            SQLiteStatement insertStatement = db.compileStatement(insertSql);
            for (AppInfo app : appList) {
                insertStatement.bindString(1, app.getPkgName());
                insertStatement.bindString(2, app.getCategoryName());
                insertStatement.bindLong(3, app.getMaxInstalls());
                // Keywords are joined with a trailing space after each, so ["maps", "gps"] becomes
                // "maps gps ", and null keywords store "".
                StringBuilder serverTerms = new StringBuilder();
                if (app.getKeywords() != null) {
                    for (String term : app.getKeywords()) {
                        serverTerms.append(term).append(" ");
                    }
                }
                insertStatement.bindString(4, serverTerms.toString());

                insertStatement.executeInsert();
            }
            // If an insert throws, this is skipped and endTransaction rolls back the whole batch;
            // a SQLException is only printed, so the caller gets no signal.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    public static final class CachedAppsColumns implements BaseColumns {

        public static final TableSchema TABLE;

        static {
            // Describes the table layout for schema creation; its order differs from the insert
            // order, which binds by name.
            TABLE = new TableSchema("cached_apps");
            TABLE.columns.add(new Column("id", null, Column.DataType.INTEGER));
            TABLE.columns.add(new Column("category", null, Column.DataType.VARCHAR));
            TABLE.columns.add(new Column("pkg_name", null, Column.DataType.VARCHAR));
            TABLE.columns.add(new Column("terms_server", null, Column.DataType.VARCHAR));
            TABLE.columns.add(new Column("max_installs", null, Column.DataType.INTEGER));
        }
    }
}
