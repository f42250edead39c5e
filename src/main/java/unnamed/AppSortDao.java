/*
 * Stores usage rows per app component and folder in the app_sort table and ranks them by a sort
 * factor. Queries, single-row updates and deletes filter on package, class and folder, and ranked
 * reads order by sort_factor, then max_installs, then label. insertAppInfos seeds apps into the
 * g10b41 folder with count 1 and factor 1.0. updateAppInfos then sets factors just above 1.0 by
 * list position, and updateSortFactors adds usage-per-elapsed-time terms from computeSortFactor.
 * Most instance methods lock this object, so the shared instance from getInstance serializes them.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import com.albelio.launcher.ext.dao.DataProvider;
import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.launcher.ext.model.AppSortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * DAO for the app_sort table. Reads and single-row writes go through the content resolver at
 * getContentUri(). The batch methods write straight to the provider's database inside one
 * transaction, bypassing the resolver.
 */
public class AppSortDao extends BaseDao {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile AppSortDao instance;
    /**
     * Kept to read the DECAY_FACTOR preference in updateSortFactors. Through getInstance it is the
     * application context.
     */
    private Context appContext;

    public AppSortDao(Context context) {
        super(context);
        this.appContext = context;
    }

    /**
     * The first caller's context builds the shared instance, and later context arguments are
     * ignored. Storing the application context keeps the singleton from holding a shorter-lived
     * context.
     */
    public static AppSortDao getInstance(Context context) {
        if (instance == null)
            synchronized (AppSortDao.class) {
                if (instance == null)
                    instance = new AppSortDao(context.getApplicationContext());
            }
        return instance;
    }

    /**
     * Maps every column except _id and id. Keys must match the column names in createTable, since
     * updateModel writes these values back unchanged.
     */
    public static ContentValues toContentValues(AppSortModel model) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("app_label", model.appLabel);
        localContentValues.put("category", model.category);
        localContentValues.put("folder", model.folder);
        localContentValues.put("pkg_name", model.pkgName);
        localContentValues.put("class_name", model.clsName);
        localContentValues.put("total_count", Integer.valueOf(model.totalCount));
        localContentValues.put("time_stamp", Long.valueOf(model.timeStamp));
        localContentValues.put("time_stamp_last", Long.valueOf(model.lastTimeStamp));
        localContentValues.put("sort_factor", Double.valueOf(model.sortFactor));
        localContentValues.put("max_installs", Long.valueOf(model.maxInstalls));
        return localContentValues;
    }

    @Override
    public final Uri getContentUri() {
        return DataProvider.appSortUri;
    }

    public static final class AppSortContract implements BaseColumns {
        public static final TableSchema TABLE = new TableSchema("app_sort") {
            @Override
            public final void createTable(SQLiteDatabase db) {
                // The UNIQUE triple with ON CONFLICT REPLACE means an insert for an existing
                // package, class and folder deletes the old row and writes the new one.
                // Re-inserting therefore resets that row's counters instead of failing.
                db.execSQL("CREATE TABLE\nIF NOT EXISTS app_sort (\n\t_id INTEGER PRIMARY KEY,\n\tid INTEGER,\n\tcategory VARCHAR,\n\tfolder VARCHAR,\n\tapp_label VARCHAR,\n\tpkg_name VARCHAR,\n\tclass_name VARCHAR,\n\ttime_stamp INTEGER,\n\ttime_stamp_last INTEGER,\n\ttotal_count INTEGER,\n\tmax_installs INTEGER,\n\tsort_factor DOUBLE,\n\tUNIQUE (pkg_name, class_name, folder) ON CONFLICT REPLACE\n);");
            }
        };
        /**
         * Parameters, in order: 1 category, 2 max_installs, 3 sort_factor, 4 pkg_name, 5
         * class_name, 6 folder. updateAppInfos binds them in exactly this order.
         */
        public static final String UPDATE_SQL = new StringBuffer("UPDATE app_sort SET").append(" category=?").append(",max_installs=?,sort_factor=?").append("WHERE pkg_name=? AND class_name=? AND folder=?").toString();
        /**
         * Ten placeholders in column order: app_label, category, folder, pkg_name, class_name,
         * total_count, time_stamp, time_stamp_last, sort_factor, max_installs. Both batch
         * inserters bind indexes 1 to 10 to match.
         */
        public static String INSERT_SQL = new StringBuffer("INSERT INTO app_sort(").append("app_label").append(",category,folder").append(",pkg_name,class_name").append(",total_count,time_stamp").append(",time_stamp_last,sort_factor").append(",max_installs").append(")").append("VALUES(").append(" ?,").append(" ?,").append(" ?").append(" ,?").append(" ,?").append(", ?").append(", ?").append(" ,?").append(" ,?").append(" ,?").append(")").toString();
    }

    public final synchronized ArrayList queryByFolder(String folder) {
        try {
            ArrayList localArrayList = new ArrayList();
            StringBuffer localStringBuffer = new StringBuffer();
            // Rows with a sort_factor of 0 or below are hidden from the folder list.
            localStringBuffer.append("folder").append("= ? AND ").append("sort_factor").append(">0");
            String[] arrayOfString = {folder};
            // Ties on sort_factor fall back to max_installs, then to a case-insensitive label
            // order, so the result order is stable for equal factors.
            Cursor localCursor = this.context.getContentResolver().query(getContentUri(), null, localStringBuffer.toString(), arrayOfString, "sort_factor DESC,max_installs DESC,app_label COLLATE NOCASE");
            if (localCursor != null) {
                while (localCursor.moveToNext())
                    localArrayList.add(AppSortModel.fromCursor(localCursor));
                localCursor.close();
            }
            return localArrayList;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return new ArrayList();
    }

    /**
     * Returns rows for the package across all folders and classes, busiest first. Unlike
     * queryByFolder, exceptions from the resolver propagate to the caller.
     */
    public final synchronized ArrayList queryByPkgName(String pkgName) {
        ArrayList localArrayList = new ArrayList();
        String str = "pkg_name= ?";
        String[] arrayOfString = {pkgName};
        Cursor localCursor = this.context.getContentResolver().query(getContentUri(), null, str, arrayOfString, "total_count DESC");
        if (localCursor != null) {
            while (localCursor.moveToNext())
                localArrayList.add(AppSortModel.fromCursor(localCursor));
            localCursor.close();
        }
        return localArrayList;
    }

    /**
     * Sums (total_count - 1) over at most the five highest-ranked apps of each folder,
     * leaving out the default folder.
     */
    public final synchronized HashMap<String, Float> getFolderWeights() {
        ArrayList localArrayList = new ArrayList();
        // Only folder and total_count are projected, so the models built here carry just those two
        // fields.
        String[] arrayOfString1 = {"folder", "total_count"};
        StringBuffer localStringBuffer = new StringBuffer().append("folder").append("!= ?");
        String[] arrayOfString2 = {"g10b41"};
        // Sorting by sort_factor DESC makes the first five rows seen for each folder its five
        // highest-ranked ones, which the cap below relies on.
        Cursor localCursor = this.context.getContentResolver().query(getContentUri(), arrayOfString1, localStringBuffer.toString(), arrayOfString2, "sort_factor DESC");
        if (localCursor != null) {
            while (localCursor.moveToNext()) {
                AppSortModel model = AppSortModel.getSortAppUsageClumnFromCursor(localCursor);
                if (model != null)
                    localArrayList.add(model);
            }
            localCursor.close();
        }
        HashMap localHashMap1 = new HashMap();
        HashMap localHashMap2 = new HashMap();
        HashMap<String, Float> localHashMap3 = new HashMap<String, Float>();
        // Three maps keyed by folder: rows counted so far (capped at 5), the running sum, and that
        // sum as a Float for the result. For one folder with totals 3, 1, 4, 2, 6, 9 in rank
        // order, the sum is 2+0+3+1+5 = 11. The sixth row is skipped, so the result holds 11.0.
        for (int i = 0; i < localArrayList.size(); i++) {
            AppSortModel model = (AppSortModel) localArrayList.get(i);
            if (localHashMap1.get(model.folder) == null)
                localHashMap1.put(model.folder, Integer.valueOf(0));
            if (localHashMap2.get(model.folder) == null)
                localHashMap2.put(model.folder, Integer.valueOf(0));
            // A folder gets an entry as soon as any row of it is seen, so folders whose top rows
            // all have total_count 1 map to 0.0. A row with total_count 0 subtracts 1.
            if (localHashMap3.get(model.folder) == null)
                localHashMap3.put(model.folder, Float.valueOf(0.0F));
            int k;
            if (((Integer) localHashMap1.get(model.folder)).intValue() < 5) {
                k = ((Integer) localHashMap2.get(model.folder)).intValue() + (model.totalCount - 1);
                localHashMap2.put(model.folder, Integer.valueOf(k));
                int m = 1 + ((Integer) localHashMap1.get(model.folder)).intValue();
                localHashMap1.put(model.folder, Integer.valueOf(m));
                float f = k;
                localHashMap3.put(model.folder, Float.valueOf(f));
            }
        }
        return localHashMap3;
    }

    /**
     * Matches the component in every folder, busiest first. Exceptions propagate.
     */
    public final synchronized ArrayList queryByPkgAndClass(String pkgName, String clsName) {
        ArrayList localArrayList = new ArrayList();
        String str = "pkg_name= ? AND " + "class_name" + "= ?";
        String[] arrayOfString = {pkgName, clsName};
        Cursor localCursor = this.context.getContentResolver().query(getContentUri(), null, str, arrayOfString, "total_count DESC");
        if (localCursor != null) {
            while (localCursor.moveToNext())
                localArrayList.add(AppSortModel.fromCursor(localCursor));
            localCursor.close();
        }
        return localArrayList;
    }

    /**
     * Reads all rows for the package but returns only the one with the greatest time_stamp.
     * Returns null when the package has no rows.
     */
    public final synchronized AppSortModel getLatestByPkg(String pkgName) {
        ArrayList localArrayList = new ArrayList();
        String str = "pkg_name= ?";
        String[] arrayOfString = {pkgName};
        Cursor localCursor = this.context.getContentResolver().query(getContentUri(), null, str, arrayOfString, "time_stamp DESC");
        if (localCursor != null) {
            while (localCursor.moveToNext())
                localArrayList.add(AppSortModel.fromCursor(localCursor));
            localCursor.close();
        }
        if (localArrayList.isEmpty())
            return null;
        return (AppSortModel) localArrayList.get(0);
    }

    /**
     * With non-null arguments, the unique constraint allows at most one matching row. The result
     * is that row or null.
     */
    public final synchronized AppSortModel getLatestByPkgClassFolder(String pkgName, String clsName, String folder) {
        ArrayList localArrayList = new ArrayList();
        StringBuffer localStringBuffer = new StringBuffer().append("pkg_name").append("= ? AND ").append("class_name");
        localStringBuffer.append("= ? AND ").append("folder");
        localStringBuffer.append(" = ?");
        String str = localStringBuffer.toString();
        String[] arrayOfString2 = {pkgName, clsName, folder};
        Cursor localCursor = this.context.getContentResolver().query(getContentUri(), null, str, arrayOfString2, "time_stamp DESC");
        if (localCursor != null) {
            while (localCursor.moveToNext())
                localArrayList.add(AppSortModel.fromCursor(localCursor));
            localCursor.close();
        }
        if (localArrayList.isEmpty())
            return null;
        return (AppSortModel) localArrayList.get(0);
    }

    /**
     * Rewrites every mapped column of the row matching the model's package, folder and class.
     * Returns the number of rows changed, which is 0 when no such row exists. This does not
     * insert.
     */
    public final synchronized int updateModel(AppSortModel model) {
        ContentValues localContentValues = toContentValues(model);
        StringBuffer localStringBuffer = new StringBuffer().append("pkg_name").append("= ? AND ").append("folder").append(" = ? AND ").append("class_name").append(" = ?");
        String str = localStringBuffer.toString();
        String[] arrayOfString = {model.pkgName, model.folder, model.clsName};
        return this.context.getContentResolver().update(getContentUri(), localContentValues, str, arrayOfString);
    }

    /**
     * Recomputes sort_factor for every positive-factor row of the folder, except the
     * component pkgName/clsName. now is the current time, and the flag is false,
     * so no +1 is added.
     */
    public final synchronized void updateSortFactors(String folder, String pkgName, String
    clsName, long now) {
        // Goes through queryByFolder, so rows with a non-positive factor are never recomputed. The
        // nested synchronized call re-enters the same monitor.
        List localList = queryByFolder(folder);
        for (int i = 0; i < localList.size(); i++) {
            AppSortModel model = (AppSortModel) localList.get(i);
            // A row is skipped only when both package and class match. Other classes of the same
            // package are still updated.
            if (!model.pkgName.equals(pkgName) || !model.clsName.equals
                    (clsName)) {
                ContentValues localContentValues = new ContentValues();
                // The old factor is carried into the new one. Each call therefore raises every
                // other row's factor while its timeStamp lies before now.
                double d = computeSortFactor(model.totalCount, now, model.timeStamp, model.sortFactor, this.appContext, false);
                localContentValues.put("sort_factor", Double.valueOf(d));
                StringBuffer localStringBuffer = new StringBuffer().append("pkg_name").append("= ? AND ").append("class_name");
                localStringBuffer.append(" = ? AND ").append("folder");
                localStringBuffer.append(" = ?");
                String str = localStringBuffer.toString();
                String[] arrayOfString = {model.pkgName, model.clsName, folder};
                // Each row is a separate resolver update outside any transaction, so a failure
                // part-way leaves earlier rows already changed.
                this.context.getContentResolver().update(getContentUri(), localContentValues, str, arrayOfString);
            }
        }
    }

    public final synchronized void insertModels(ArrayList<AppSortModel> models) {
        SQLiteDatabase localSQLiteDatabase = DataProvider.getDbHelper().getWritableDatabase();
        localSQLiteDatabase.beginTransaction();
        try {
            // One compiled statement is reused for every model. Rebinding indexes 1 to 10
            // overwrites the previous row's values.
            SQLiteStatement localSQLiteStatement = localSQLiteDatabase.compileStatement(AppSortContract.INSERT_SQL);
            for (AppSortModel model : models) {
                localSQLiteStatement.bindString(1, model.appLabel);
                localSQLiteStatement.bindString(2, model.category);
                localSQLiteStatement.bindString(3, model.folder);
                localSQLiteStatement.bindString(4, model.pkgName);
                localSQLiteStatement.bindString(5, model.clsName);
                localSQLiteStatement.bindLong(6, model.totalCount);
                localSQLiteStatement.bindLong(7, model.timeStamp);
                localSQLiteStatement.bindLong(8, model.lastTimeStamp);
                localSQLiteStatement.bindDouble(9, model.sortFactor);
                // max_installs is bound as a double.
                localSQLiteStatement.bindDouble(10, model.maxInstalls);
                localSQLiteStatement.executeInsert();
            }
            // Only reached when every insert succeeded. If setTransactionSuccessful is not
            // reached, endTransaction in the finally block rolls back the whole batch.
            localSQLiteDatabase.setTransactionSuccessful();
        } catch (SQLException localSQLException) {
            localSQLException.printStackTrace();
            return;
        } finally {
            localSQLiteDatabase.endTransaction();
        }
    }

    /**
     * Static and not synchronized, so it does not take the monitor that the instance methods use.
     * It updates only rows in folder g10b41, matched by package and class.
     */
    public static void updateAppInfos(ArrayList<AppInfo> apps) {
        SQLiteDatabase localSQLiteDatabase = DataProvider.getDbHelper().getWritableDatabase();
        localSQLiteDatabase.beginTransaction();
        try {
            // j is the list size. An empty list runs no updates and commits an empty transaction.
            int j = apps.size();
            for (int i = 0; i < j; i++) {
                AppInfo localAppInfo = apps.get(i);
                SQLiteStatement localSQLiteStatement = localSQLiteDatabase.compileStatement(AppSortContract.UPDATE_SQL);
                localSQLiteStatement.bindString(1, localAppInfo.getCategoryName());
                localSQLiteStatement.bindDouble(2, localAppInfo.getMaxInstalls());
                // Slightly above 1.0, decreasing with the position in the list
                double d = 1.0D + (double) (j - 1 - i) / (j * 10000);
                localSQLiteStatement.bindDouble(3, d);
                localSQLiteStatement.bindString(4, localAppInfo.getPkgName());
                localSQLiteStatement.bindString(5, localAppInfo.getClsName());
                localSQLiteStatement.bindString(6, "g10b41");
                // Apps with no row in folder g10b41 match nothing and are silently skipped.
                localSQLiteStatement.executeUpdateDelete();
            }
            localSQLiteDatabase.setTransactionSuccessful();
        } catch (SQLException localSQLException) {
            localSQLException.printStackTrace();
            return;
        } finally {
            localSQLiteDatabase.endTransaction();
        }
    }

    /**
     * Seeds each app into folder g10b41 with total_count 1, time_stamp and time_stamp_last set to
     * now, sort_factor 1.0 and max_installs 0.0. An app already present there is replaced by the
     * table's conflict rule, resetting its usage data.
     */
    public final synchronized void insertAppInfos(ArrayList<AppInfo> apps) {
        SQLiteDatabase localSQLiteDatabase = DataProvider.getDbHelper().getWritableDatabase();
        localSQLiteDatabase.beginTransaction();
        try {
            Iterator localIterator = apps.iterator();
            while (localIterator.hasNext()) {
                AppInfo localAppInfo = (AppInfo) localIterator.next();
                SQLiteStatement localSQLiteStatement = localSQLiteDatabase.compileStatement(AppSortContract.INSERT_SQL.toString());
                localSQLiteStatement.bindString(1, localAppInfo.getAppLabel());
                localSQLiteStatement.bindString(2, localAppInfo.getCategoryName());
                localSQLiteStatement.bindString(3, "g10b41");
                localSQLiteStatement.bindString(4, localAppInfo.getPkgName());
                localSQLiteStatement.bindString(5, localAppInfo.getClsName());
                localSQLiteStatement.bindLong(6, 1L);
                // The two timestamps come from separate clock reads, so they can differ by a
                // millisecond.
                localSQLiteStatement.bindLong(7, System.currentTimeMillis());
                localSQLiteStatement.bindLong(8, System.currentTimeMillis());
                localSQLiteStatement.bindDouble(9, 1.0D);
                localSQLiteStatement.bindDouble(10, 0.0D);
                localSQLiteStatement.executeInsert();
            }
            // As in insertModels, any SQLException rolls back every insert from this call.
            localSQLiteDatabase.setTransactionSuccessful();
        } catch (SQLException localSQLException) {
            localSQLException.printStackTrace();
            return;
        } finally {
            localSQLiteDatabase.endTransaction();
        }
    }

    /**
     * Removes every row of the package across all classes and folders. Returns the number of rows
     * deleted.
     */
    public final int deleteByPkg(String pkgName) {
        // Locks the same monitor as the synchronized methods, so it cannot interleave with them.
        synchronized (this) {
            StringBuffer localStringBuffer = new StringBuffer().append("pkg_name").append("= ?");
            String str = localStringBuffer.toString();
            String[] arrayOfString = {pkgName};
            int i = this.context.getContentResolver().delete(getContentUri(), str, arrayOfString);
            return i;
        }
    }

    /**
     * Usage count divided by the decayed minutes between the two timestamps, added to the
     * previous factor, plus one when the flag is set.
     */
    public static double computeSortFactor(int count, long now, long lastTime, double previousFactor, Context context, boolean addOne) {
        // DECAY_FACTOR defaults to 5, giving a multiplier of 0.5. With a count of 10 and 120000 ms
        // elapsed: 10 / (120000 * 0.5 / 60000) = 10 / 1 = 10 is added. Equal timestamps divide by
        // 0.0, giving Infinity, or NaN for a count of 0. A later lastTime makes the term
        // negative.
        double d1 = count / ((now - lastTime) * (PreferenceManager.getDefaultSharedPreferences(context).getInt("DECAY_FACTOR", 5) / 10.0D) / 60000.0D);
        double d2 = 0.0D;
        if (addOne)
            d2 = 1.0D;
        return previousFactor + d1 + d2;
    }

    /**
     * Uses the same formula as computeSortFactor, but the multiplier is passed in instead of read
     * from preferences. With count 6, 60000 ms elapsed and val 0.5: 6 / (60000 * 0.5 / 60000) =
     * 12. With a previous factor of 2 and addOne set, the result is 2 + 12 + 1 = 15.
     */
    public static double computeSortFactorWithDecay(int count, long now, long lastTime, double previousFactor, boolean addOne, double val) {
        double d1 = count / ((now - lastTime) * val / 60000.0D);
        double d2 = 0.0D;
        if (addOne)
            d2 = 1.0D;
        return previousFactor + d1 + d2;
    }

    public final synchronized ArrayList<AppSortModel> getTop30ByFolder(String folder) {
        ArrayList localArrayList;
        try {
            localArrayList = new ArrayList();
            // Uses the same filter as queryByFolder, but the order and limit are built here.
            StringBuffer localStringBuffer = new StringBuffer().append("sort_factor").append(">0 AND ").append("folder").append("=?");
            String str = localStringBuffer.toString();
            String[] arrayOfString = {folder};
            localStringBuffer = new StringBuffer();
            // LIMIT 30 is appended to the sort-order argument, because this resolver query has no
            // separate limit parameter.
            localStringBuffer.append("sort_factor").append(" DESC,max_installs DESC,").append("app_label").append(" ").append("COLLATE NOCASE").append(" LIMIT 30");
            String orderBy = localStringBuffer.toString();
            Cursor localCursor = this.context.getContentResolver().query(getContentUri(), null, str, arrayOfString, orderBy);
            if (localCursor != null) {
                while (localCursor.moveToNext())
                    localArrayList.add(AppSortModel.fromCursor(localCursor));
                localCursor.close();
            }
            localArrayList.size();
        } catch (Exception localException) {
            localException.printStackTrace();
            // On any exception the partly filled list is discarded and an empty one is returned.
            localArrayList = new ArrayList();
        }
        return localArrayList;
    }

    /**
     * Returns the first 30 rows with a positive sort_factor across all folders, ordered like
     * getTop30ByFolder.
     */
    public final synchronized ArrayList<AppSortModel> getTop30All() {
        ArrayList localArrayList;
        try {
            localArrayList = new ArrayList();
            StringBuffer localStringBuffer = new StringBuffer().append("sort_factor").append(">0");
            String str = localStringBuffer.toString();
            localStringBuffer = new StringBuffer();
            localStringBuffer.append("sort_factor").append(" DESC,max_installs DESC,").append("app_label").append(" ").append("COLLATE NOCASE").append(" LIMIT 30");
            String orderBy = localStringBuffer.toString();
            // The selection has no placeholder, so the selection arguments are null.
            Cursor localCursor = this.context.getContentResolver().query(getContentUri(), null, str, null, orderBy);
            if (localCursor != null) {
                while (localCursor.moveToNext())
                    localArrayList.add(AppSortModel.fromCursor(localCursor));
                localCursor.close();
            }
            localArrayList.size();
        } catch (Exception localException) {
            localException.printStackTrace();
            localArrayList = new ArrayList();
        }
        return localArrayList;
    }

    /**
     * Clears every row of the folder, whatever its package or class. Returns the count removed.
     */
    public final int deleteByFolder(String folder) {
        synchronized (this) {
            StringBuffer localStringBuffer = new StringBuffer().append("folder").append("= ?");
            String str = localStringBuffer.toString();
            String[] arrayOfString = {folder};
            int i = this.context.getContentResolver().delete(getContentUri(), str, arrayOfString);
            return i;
        }
    }

    /**
     * Moves every row from oldName to newName. Returns the number of rows changed, which is 0 when
     * oldName has none.
     */
    public final synchronized int renameFolder(String oldName, String newName) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("folder", newName);
        StringBuffer localStringBuffer = new StringBuffer().append("folder").append(" = ?");
        String str = localStringBuffer.toString();
        String[] arrayOfString = {oldName};
        return this.context.getContentResolver().update(getContentUri(), localContentValues, str, arrayOfString);
    }

    /**
     * Removes the component from every folder.
     */
    public final int deleteByPkgAndClass(String pkgName, String clsName) {
        synchronized (this) {
            String[] arrayOfString = {pkgName, clsName};
            return this.context.getContentResolver().delete(getContentUri(), "pkg_name= ? AND class_name= ?", arrayOfString);
        }
    }

    /**
     * Removes every class of the package within one folder only. Rows in other folders stay.
     */
    public final int deleteByPkgAndFolder(String pkgName, String folder) {
        synchronized (this) {
            StringBuffer localStringBuffer = new StringBuffer().append("pkg_name").append("= ? AND ").append("folder").append("= ?");
            String str = localStringBuffer.toString();
            String[] arrayOfString = {pkgName, folder};
            int i = this.context.getContentResolver().delete(getContentUri(), str, arrayOfString);
            return i;
        }
    }

    /**
     * Unlike the other single-row lookups, this method takes no lock on this object. It returns
     * the newest row for the package in that folder across all classes, or null if none.
     */
    public final AppSortModel getLatestByPkgAndFolder(String pkgName, String folder) {
        ArrayList localArrayList = new ArrayList();
        StringBuffer localStringBuffer = new StringBuffer().append("pkg_name").append("= ? AND ").append("folder");
        localStringBuffer.append(" = ?");
        String str = localStringBuffer.toString();
        String[] arrayOfString = {pkgName, folder};
        Cursor localCursor = this.context.getContentResolver().query(getContentUri(), null, str, arrayOfString, "time_stamp DESC");
        if (localCursor != null) {
            while (localCursor.moveToNext())
                localArrayList.add(AppSortModel.fromCursor(localCursor));
            localCursor.close();
        }
        if (localArrayList.isEmpty())
            return null;
        return (AppSortModel) localArrayList.get(0);
    }
}
