/*
 * Opens launcher_data.db at version 1. When the file is first created, it builds the tables of six
 * schemas through each schema's createTable.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind DataProvider: one table per DAO schema.
 */
public class AppDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "launcher_data.db";
    private static final int DB_VERSION = 1;

    public AppDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CategoryDao.CategoryColumns.TABLE.createTable(db);
        AppInfoDao.AppsContract.tableSchema.createTable(db);
        CachedAppsDao.CachedAppsColumns.TABLE.createTable(db);
        NotificationProvider.Columns.TABLE.createTable(db);
        AppSortDao.AppSortContract.TABLE.createTable(db);
        TimeAppStore.Columns.TABLE.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
