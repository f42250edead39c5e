/*
 * Singleton data access object for per-hour app entries in the time_app table. saveAll writes rows
 * straight into the database from DataProvider's helper inside one transaction, while loadAll and
 * clearAll go through the content resolver on timeAppUri. All three are synchronized on the single
 * instance.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;

import com.albelio.launcher.ext.dao.DataProvider;
import com.albelio.launcher.ext.model.TimeAppInfo;
import com.albelio.libraries.base.database.Column;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public final class TimeAppStore extends BaseDao {
    private static volatile TimeAppStore instance = null;

    /**
     * Double-checked lazy creation, locking on AppInfoDao.class; the context from the first call
     * is the one kept.
     */
    public static TimeAppStore getInstance(Context context) {
        if (instance == null) {
            synchronized (AppInfoDao.class) {
                if (instance == null) {
                    instance = new TimeAppStore(context);
                }
            }
        }
        return instance;
    }

    private TimeAppStore(Context context) {
        super(context);
    }

    @Override
    public final Uri getContentUri() {
        return DataProvider.timeAppUri;
    }

    public static final class Columns implements BaseColumns {
        public static String INSERT_SQL;
        public static final TableSchema TABLE;

        static {
            // Binds, in order, package name, class name, hour and sort index.
            INSERT_SQL = new StringBuffer("INSERT INTO ").append("time_app").append("(").append("pkg_name").append(",").append("class_name").append(",").append("hour").append(",").append("sort_index").append(")").append("VALUES( ?, ?, ?, ?)").toString();
            TABLE = new TableSchema("time_app");
            TABLE.columns.add(new Column("pkg_name", null, Column.DataType.VARCHAR));
            TABLE.columns.add(new Column("class_name", null, Column.DataType.VARCHAR));
            TABLE.columns.add(new Column("hour", null, Column.DataType.INTEGER));
            TABLE.columns.add(new Column("sort_index", null, Column.DataType.INTEGER));
        }
    }

    /**
     * Appends rows without removing existing ones; the map key is only used for lookup, since the
     * stored hour comes from each entry.
     */
    public final synchronized void saveAll(HashMap<Integer, TreeSet<TimeAppInfo>> hashMap) {
        SQLiteDatabase db = DataProvider.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement(Columns.INSERT_SQL);
            // Returning here still runs the finally block, which ends the transaction without
            // marking it successful.
            if (hashMap == null) return;
            for (Integer key : hashMap.keySet()) {
                TreeSet<TimeAppInfo> set = hashMap.get(key);
                // A null set stops the whole save, and the rows already inserted for earlier keys
                // are rolled back with the transaction.
                if (set == null) { return; }
                for (TimeAppInfo info : set) {
                    statement.bindString(1, info.pkgName);
                    statement.bindString(2, info.className);
                    statement.bindLong(3, info.hour);
                    statement.bindLong(4, info.index);
                    statement.executeInsert();
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                statement.close();
            }
            db.endTransaction();
        }
    }

    public final synchronized ArrayList<TimeAppInfo> loadAll() {
        ArrayList<TimeAppInfo> list = new ArrayList<TimeAppInfo>();
        ContentResolver cr = context.getContentResolver();
        // Queries all rows with no projection, selection or ordering; a null cursor gives an empty
        // list.
        Cursor cursor = cr.query(getContentUri(), null, null, null, null);
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            TimeAppInfo info = TimeAppInfo.fromCursor(cursor);
            list.add(info);
        }
        cursor.close();
        return list;
    }

    public final synchronized void clearAll() {
        ContentResolver cr = context.getContentResolver();
        // Deletes every row at the URI, as no selection is given.
        cr.delete(getContentUri(), null, null);
    }
}
