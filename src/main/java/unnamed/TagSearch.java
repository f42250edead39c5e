/*
 * Full-text search over tags kept in an FTS3 table in a "tags" SQLite database. TagSearch runs
 * prefix queries on the term column and returns a ranked cursor, while the nested open helper
 * creates the table and lists, updates and inserts TagInfo rows with prebuilt SQL. Database
 * methods are synchronized on their own object.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import com.albelio.launcher.ext.model.TagInfo;

import java.util.ArrayList;
import java.util.HashMap;

public final class TagSearch {
    private final TagOpenHelper helper;
    /**
     * FTS3 tables expose rowid but have no _id column, so _id is aliased from rowid for consumers
     * that expect one.
     */
    private static final HashMap<String, String> PROJECTION_MAP = TagSearch.buildProjectionMap();

    private static HashMap<String, String> buildProjectionMap() {
        HashMap<String, String> projectionMap = new HashMap<>();
        projectionMap.put("term", "term");
        projectionMap.put("sortFactor", "sortFactor");
        projectionMap.put("time", "time");
        projectionMap.put("time_last", "time_last");
        projectionMap.put("count", "count");
        projectionMap.put("_id", "rowid AS _id");
        return projectionMap;
    }

    public TagSearch(Context context) {
        // Builds its own helper instead of the shared getInstance one.
        this.helper = new TagOpenHelper(context);
    }

    /**
     * "foo.bar" binds as "term:^foo bar*", where the trailing * makes the last word a prefix
     * match.
     */
    public final synchronized Cursor search(String term) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("FTSTags");
        builder.setProjectionMap(PROJECTION_MAP);
        String subQuery = builder.buildQuery(null, "FTSTags MATCH ?", null, null, null, null, null);
        // A union over one subquery is used to append the ordering: highest sortFactor first, then
        // higher count, then most recent time_last, then term ignoring case.
        String query = builder.buildUnionQuery(new String[]{subQuery}, "sortFactor DESC,count DESC,time_last DESC,term COLLATE NOCASE", null);
        SQLiteDatabase db = this.helper.getReadableDatabase();
        // the prefix match is bound as an argument instead of being spliced into the SQL; ASCII
        // punctuation, which FTS would read as query syntax and the index never holds, counts as
        // a space
        Cursor cursor = db.rawQuery(query, new String[]{new StringBuilder("term").append(":^").append(term.replaceAll("\\p{Punct}", " ").trim()).append("*").toString()});
        return cursor;
    }

    public static class TagOpenHelper extends SQLiteOpenHelper {
        /**
         * Double-checked lazy singleton; volatile makes the constructed helper visible to other
         * threads, and the context passed on the first call is the one kept.
         */
        private static volatile TagOpenHelper instance = null;
        private final Context context;
        private SQLiteDatabase database;
        private String updateSql;
        private String insertSql;
        public static boolean initialized = false;

        public static TagOpenHelper getInstance(Context context) {
            if (instance == null) {
                synchronized (TagOpenHelper.class) {
                    if (instance == null) {
                        instance = new TagOpenHelper(context);
                    }
                }
            }
            return instance;
        }

        TagOpenHelper(Context context) {
            super(context, "tags", null, 1);
            // Parameter order differs between the two statements: update binds sortFactor, count,
            // time, time_last, then term; insert binds term, sortFactor, time, time_last, count.
            // The bind calls in save and insertTags follow these orders.
            this.updateSql = new StringBuffer("UPDATE FTSTags SET sortFactor=?,").append("count=?,time=?").append(",time_last=?").append(" WHERE term=?").toString();
            this.insertSql = new StringBuffer("INSERT INTO FTSTags (").append("term").append(",sortFactor").append(",time").append(",time_last").append(",count").append(") VALUES (?,?,?,?,?)").toString();
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            this.database = db;
            db.execSQL(new StringBuilder("CREATE VIRTUAL TABLE FTSTags USING fts3 (").append("term").append(", ").append("sortFactor").append(", ").append("time").append(", ").append("time_last").append(", ").append("count").append(");").toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading discards every stored tag and recreates the empty table.
            db.execSQL("DROP TABLE IF EXISTS FTSTags");
            onCreate(db);
        }

        public final synchronized ArrayList<TagInfo> getAllTags() {
            ArrayList<TagInfo> arrayList = new ArrayList<TagInfo>();
            SQLiteDatabase database = this.getWritableDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM FTSTags", null);
            if (cursor == null) {
                return arrayList;
            }
            while (cursor.moveToNext()) {
                arrayList.add(TagInfo.fromCursor(cursor, true));
            }
            cursor.close();
            return arrayList;
        }

        /**
         * Stores a tag's new rank by its term. Tags imported from app keywords are stored as
         * pinyin##word, so that form is tried when the bare term matches no row.
         */
        public final synchronized int save(TagInfo tag) {
            SQLiteStatement statement = getWritableDatabase().compileStatement(updateSql);
            statement.bindDouble(1, tag.sortFactor);
            statement.bindLong(2, tag.count);
            statement.bindLong(3, tag.time);
            statement.bindLong(4, tag.timeLast);
            statement.bindString(5, tag.term);
            int rows = statement.executeUpdateDelete();
            // Only parameter 5 is rebound, so the retry keeps the same rank values; rows holds the
            // count from the last attempt, 0 if neither matched.
            if (rows == 0) {
                statement.bindString(5, PinyinConverter.toPinyin(tag.term) + "##" + tag.term);
                rows = statement.executeUpdateDelete();
            }
            return rows;
        }

        public final synchronized long insertTags(ArrayList<TagInfo> tagList) {
            // Tags already stored, compared by TagInfo.equals, are skipped; duplicates inside
            // tagList itself are all inserted because existsList is not refreshed.
            ArrayList<TagInfo> existsList = getAllTags();
            SQLiteDatabase db = this.getWritableDatabase();
            long start = System.currentTimeMillis();
            db.beginTransaction();
            try {
                SQLiteStatement statement = db.compileStatement(insertSql);
                for (TagInfo t : tagList) {
                    if (!existsList.contains(t)) {
                        statement.bindString(1, t.term);
                        statement.bindDouble(2, t.sortFactor);
                        statement.bindLong(3, t.time);
                        statement.bindLong(4, t.timeLast);
                        statement.bindLong(5, t.count);
                        statement.executeInsert();
                    }
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            long end = System.currentTimeMillis();
            // Returns the milliseconds spent, not the number of rows inserted.
            return end - start;
        }
    }
}
