/*
 * Keeps an SQLite FTS3 table named FTSindex of launcher apps and phone contacts, and answers
 * search-as-you-type queries over it. SearchIndexHelper creates the table on first open and fills
 * it from two background threads. After that it keeps rows current through inserts, updates and
 * deletes keyed by the description column, which holds "package#class" for apps and the phone
 * number for batch-inserted contacts. Each row carries space-separated tokens built by buildTerms:
 * words, "pinyin##word" pairs and an Ω-joined full label. search turns user text into a MATCH
 * expression over the terms, terms_server and tag columns and ranks hits by item type, sort
 * factor, match position and install count.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.launcher.ext.model.TagInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

public final class SearchIndex {
    private final SearchIndexHelper searchHelper;
    /**
     * Static but assigned by every SearchIndex constructor, so saveTags and the tag import in
     * onUpgrade use the helper from the most recent construction; a SearchIndex must exist before
     * either runs.
     */
    private static TagSearch.TagOpenHelper tagIndex;
    public static final String[] STOP_WORDS = new String[] { "a", "all",
            "am", "an", "and", "any", "are", "as", "at", "be", "but", "by", "can",
            "co",
            "con",
            "cry", "de", "do",
            "due", "eg", "etc", "few", "for", "getInstance", "go",
            "had", "has", "he", "her", "him", "his", "how", "ie",
            "if", "in", "inc", "is", "it", "its",
            "ltd", "may", "me",
            "my",
            "no", "nor", "not", "now", "of", "off", "on", "one", "or", "our",
            "out", "own", "per", "put", "re", "see", "she", "six", "so", "ten",
            "the", "to", "too", "top", "two", "un", "up", "us", "via", "was",
            "we", "who", "why", "yet", "you" };

    /**
     * Checked with List.contains, so a stop word matches only by exact, case-sensitive equality:
     * "the" is dropped but "The" is kept.
     */
    public static final ArrayList<String> STOP_WORD_LIST = new ArrayList<String>(
            Arrays.asList(STOP_WORDS));

    private static final HashMap<String, String> PROJECTION_MAP;
    static {
        PROJECTION_MAP = createProjectionMap();
    }

    /**
     * Creates a projection map of the index columns a query may return.
     */
    private static HashMap<String, String> createProjectionMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("name", "name");
        map.put("pkgName", "pkgName");
        map.put("description", "description");
        map.put("itemType", "itemType");
        map.put("sortFactor", "sortFactor");
        map.put("maxInstall", "maxInstall");
        map.put("terms", "terms");
        map.put("terms_server", "terms_server");
        map.put("tag", "tag");
        // offsets() yields four space-separated integers per matched term (column number, query
        // term number, byte offset, byte size); the ranking in search reads the first of these.
        map.put("offsets", String.format("offsets(%s)", "FTSindex") + " AS offsets");
        // An FTS table exposes its row key only as rowid, so it is aliased to _id, the column
        // Android cursor adapters expect.
        map.put("_id", "rowid AS _id");
        return map;
    }

    /**
     * Each call builds its own helper through the private constructor rather than getInstance, and
     * it replaces the shared static tag helper.
     */
    public SearchIndex(Context context) {
        this.searchHelper = new SearchIndexHelper(context);
        tagIndex = new TagSearch.TagOpenHelper(context);
    }

    public static void saveTags(ArrayList<TagInfo> tags) {
        tagIndex.insertTags(tags);
    }

    /**
     * Returns a cursor over every mapped column of the matching rows; the caller must close it.
     * The query string must not be null, because buildMatchExpression calls methods on it.
     */
    public final Cursor search(String query) {
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("FTSindex");
        builder.setProjectionMap(PROJECTION_MAP);

        final String matchAll = "FTSindex" + " MATCH ?";

        // With no column list and a projection map set, the builder selects every mapped value,
        // including the computed offsets column; the MATCH text stays a ? placeholder bound in
        // rawQuery.
        final String selection = builder.buildQuery(null, matchAll, null, null,
                null, null, null);

        // The middle key scores the first match as column*1000 + term*100 + offset, read from
        // fixed characters of the offsets text. For "5 0 0 4 …" (a hit in terms, column 5) the
        // score is 5000, and for "7 0 3 4" (a hit in tag, column 7) it is 7003, so hits in terms
        // come before terms_server hits, and those before tag hits. CAST keeps only the leading
        // digits, so "0 4 " reads as 0.
        final String orderBy = "itemType" + " ASC," +
                "sortFactor" + " DESC," +
                "CAST (\n" +
                "\t\tsubstr(offsets(" + "FTSindex" + "), 1, 1) AS int\n" +
                "\t) * 1000 + CAST (\n" +
                "\t\tsubstr(offsets(" + "FTSindex" + "), 3, 1) AS int\n" +
                "\t) * 100 + CAST (\n" +
                "\t\tsubstr(offsets(" + "FTSindex" + "), 5, 4) AS int) ASC," +
                "maxInstall" + " DESC," +
                "name" + " COLLATE NOCASE";
        // A union of a single subquery is just that SELECT with the ORDER BY appended.
        final String sqlQuery = builder.buildUnionQuery(new String[]{ selection }, orderBy, null);
        return this.searchHelper.getReadableDatabase().rawQuery(sqlQuery,
                new String[]{ buildMatchExpression(query) });

    }

    /**
     * Builds an FTS3 MATCH expression from the user query.
     *
     * @param query The user query
     * @return An FTS3 MATCH expression to find matches in the index for a
     *         given query
     */
    private static String buildMatchExpression(final String query) {
        // Join the query's words with Ω so they match as one term
        final StringBuilder match = new StringBuilder(64);

        // Runs of whitespace become Ω so a multi-word query stays one token. For example, "google
        // maps" becomes "googleΩmaps" and can match the Ω-joined full label that buildTerms adds.
        // The query must not be null. ASCII punctuation, which FTS would read as query syntax and
        // the index never holds, counts as whitespace, so a stray quote or dash is no syntax.
        String finalQuery = query.replaceAll("\\p{Punct}", " ").trim().replaceAll("\\s+", "\u03a9");
        // For "Maps!" the punctuation becomes a space and is trimmed, giving "terms:^Maps* OR
        // terms_server:^Maps* OR tag:Maps". The tag clause has no *, so it matches only a whole
        // tag token, not a prefix.
        match.append("terms").append(":^").append(finalQuery).append("*")
                .append(" OR ")
                .append("terms_server").append(":^").append(finalQuery).append("*")
                .append(" OR ")
                .append("tag").append(":").append(finalQuery);
        return match.toString();
    }

    /**
     * Owns the index database file and every write path into FTSindex; all public writers are
     * synchronized on the helper, so writes from different threads run one at a time.
     */
    public static class SearchIndexHelper extends SQLiteOpenHelper {

        private final Context context;
        private String insertAppSql;
        private String insertContactSql;
        private String updateTagsSql;
        private String updateTermsSql;
        /**
         * Set by onCreate or lazily by insertContact and insertApp; the other methods ask
         * getWritableDatabase for a handle on each call instead.
         */
        private SQLiteDatabase database;
        private static volatile SearchIndexHelper instance;
        public static boolean initialized = false;

        /**
         * Double-checked locking on the volatile field: the first caller creates the helper and
         * later callers get the same object without locking.
         */
        public static SearchIndexHelper getInstance(Context context) {
            if (instance == null) {
                synchronized (SearchIndexHelper.class) {
                    if (instance == null) {
                        instance = new SearchIndexHelper(context);
                    }
                }
            }
            return instance;
        }

        /**
         * Version 2 makes the open helper run onCreate for a new file and onUpgrade for a
         * version-1 file.
         */
        private SearchIndexHelper(Context context) {
            super(context, "indexes", null,
                    2);
            this.context = context;

            // Placeholders bind in the order terms_server, tag, maxInstall and then the
            // description key; updateKeywords binds indices 1 to 4 in that order.
            updateTagsSql = new StringBuffer("UPDATE ").append("FTSindex")
                    .append(" SET ").append("terms_server").append("=?,")
                    .append("tag").append("=?,")
                    .append("maxInstall").append("=?")
                    .append(" WHERE ").append("description").append("=?")
                    .toString();
            updateTermsSql = new StringBuffer("UPDATE ").append("FTSindex")
                    .append(" SET ").append("terms").append("=?")
                    .append(" WHERE ").append("description").append("=?")
                    .toString();
            // The nine placeholders follow this column list, and indexAppBatch binds indices 1 to
            // 9 in the same order.
            insertAppSql = new StringBuffer("INSERT INTO ")
                    .append("FTSindex")
                    .append(" (").append("name")
                    .append(",").append("itemType")
                    .append(",").append("pkgName")
                    .append(",").append("description")
                    .append(",").append("sortFactor")
                    .append(",").append("terms")
                    .append(",").append("terms_server")
                    .append(",").append("tag")
                    .append(",").append("maxInstall")
                    .append(") VALUES (?,?,?,?,?,?,?,?,?)").toString();
            // Contact rows get only these four columns; pkgName, sortFactor, terms_server, tag and
            // maxInstall stay NULL.
            insertContactSql = new StringBuffer("INSERT INTO ")
                    .append("FTSindex")
                    .append(" (").append("name")
                    .append(",").append("itemType")
                    .append(",").append("description")
                    .append(",").append("terms")
                    .append(") VALUES (?,?,?,?)").toString();
        }

        /**
         * Creates the index table and starts filling it.
         */
        @Override
        public void onCreate(SQLiteDatabase database) {

            // Kept so that insertContact and insertApp can reuse this handle instead of opening
            // another.
            this.database = database;

            StringBuffer ftsIndex = new StringBuffer();
            // 创建内容表
            this.database.execSQL("DROP TABLE IF EXISTS " + "FTSindex");
            // FTS3 columns are untyped and all full-text indexed. Their order sets the column
            // numbers offsets() reports (terms 5, terms_server 6, tag 7), which the ranking in
            // search depends on.
            ftsIndex.append("CREATE VIRTUAL TABLE ").append("FTSindex")
                    .append(" USING fts3 (")
                            // 标题
                    .append("name").append(", ")
                            // 类型
                    .append("itemType").append(", ")
                            // 包名
                    .append("pkgName").append(", ")
                            // 最大下载量
                    .append("maxInstall").append(", ")
                    .append("sortFactor").append(", ")
                            // 名称+linkedWords+pinyin
                    .append("terms").append(", ")
                            // 描述词
                    .append("terms_server").append(", ")
                            // 标签词
                    .append("tag").append(", ")
                    .append("description")
                    .append(");");
            this.database.execSQL(ftsIndex.toString());

            // Both fills run on their own threads, so onCreate returns while the table is still
            // empty. indexApps and indexContacts are synchronized on this helper, so the two fills
            // run one after the other, not at once.
            startAppIndexing();
            startContactIndexing();
        }

        /**
         * The synchronized modifier covers only starting the thread; the thread's work takes the
         * lock again inside indexContacts.
         */
        private synchronized void startContactIndexing() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    indexContacts();
                }
            }).start();
        }

        private synchronized void startAppIndexing() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    indexApps();
                }
            }).start();
        }

        /**
         * Reads every app from the app DAO and writes them in a single transaction through
         * indexAppBatch.
         */
        private synchronized void indexApps() {
            ArrayList<AppInfo> apps = AppInfoDao.getInstance(context).getAllApps();
            indexAppBatch(apps);
        }

        /**
         * Reads all phone rows from the contacts provider, drops rows without a name or number and
         * duplicates, then inserts the rest in one batch. Returns the elapsed milliseconds.
         */
        private synchronized long indexContacts() {
            long start = System.currentTimeMillis();
            ContentResolver cr = context.getContentResolver();
            // 取得电话本中开始一项的光标
            Cursor cursor = cr.query(Phone.CONTENT_URI,
                    null, null, null, null);
            String contactName = "";
            String number = "";
            ArrayList<IndexModel> contacts = new ArrayList<IndexModel>();
            IndexModel entry;
            // A null cursor, for example when the provider is not available, skips the loop, and
            // an empty list is inserted.
            while (cursor != null && cursor.moveToNext()) {
                // 取得联系人名字
                int nameFieldColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                contactName = cursor.getString(nameFieldColumnIndex);
                int numberFieldColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
                number = cursor.getString(numberFieldColumnIndex);

                if (!TextUtils.isEmpty(contactName) &&
                        !TextUtils.isEmpty(number)) {
                    entry = new IndexModel(contactName, number);
                    // Relies on IndexModel equality to skip repeated name and number pairs; the
                    // cost of the scan grows with the square of the list length.
                    if (!contacts.contains(entry)) {
                        contacts.add(entry);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            insertContacts(contacts);
            return (System.currentTimeMillis() - start);
        }

        /**
         * Adds one row unless a row with the same description already exists. Returns the new
         * rowid, 0 for a duplicate, or -1 if the insert fails.
         */
        public final synchronized long insertContact(String title, String desc) {
            ContentValues values = new ContentValues();

            values.put("name", title);
            values.put("itemType", 0);
            // 包名
            String text[] = desc.split("#");
            // "com.x#Main" splits into two parts, so pkgName becomes "com.x". A plain number has
            // one part, so pkgName stays unset.
            if (text.length == 2) {
                values.put("pkgName", text[0]);
            }
            values.put("description", desc);
            // 默认计算terms
            StringBuilder builder = new StringBuilder();
            builder.append(buildTerms(title, true))
                    .append(" ");
            // Only for three-character titles: for "ABC" the terms also get pinyin("BC")##BC and
            // then the bare "BC", so the last two characters can be matched on their own.
            if (title.length() == 3) {
                builder.append(PinyinConverter.toPinyin(title.substring(1)))
                        .append("##").append(title.substring(1)).append(" ");
            }
            //名
            builder.append(title.length() == 3 ? title.substring(1) : "");
            values.put("terms", builder.toString());

            if (this.database == null) {
                this.database = getWritableDatabase();
            }

            // The duplicate check is a full query on description; FTS3 has no ordinary index on
            // that column.
            Cursor c = this.database.query("FTSindex", null,
                    "description" + "=?",
                    new String[]{desc}, null, null, null);
            int count = c.getCount();
            c.close();
            if (count == 0) {
                return database.insert("FTSindex", null, values);
            } else {
                return 0;
            }
        }

        private synchronized long indexAppBatch(ArrayList<AppInfo> apps) {
            final SQLiteDatabase database = getWritableDatabase();
            long start = System.currentTimeMillis();
            // Every app row starts with sortFactor 0; updateSortFactor raises it later per
            // package.
            double sortFactor = 0;
            ArrayList<TagInfo> importedTags = new ArrayList<TagInfo>();

            // One transaction covers the whole batch. Any SQLException rolls back every row from
            // this call and is only printed.
            database.beginTransaction();
            try {
                for (AppInfo app : apps) {
                    String pkgName = app.getPkgName();
                    String className = app.getClsName();
                    // Rows without both a package and a class name would have no usable "pkg#cls"
                    // key, so they are skipped.
                    if (TextUtils.isEmpty(pkgName)
                            || TextUtils.isEmpty(className)) {
                        continue;
                    }
                    String keyword = null;

                    String label = app.getAppLabel();

                    String terms = buildTerms(label, true);
                    // A statement is compiled again for each app, and none are closed here.
                    SQLiteStatement statement = database.compileStatement(insertAppSql);
                    statement.bindString(1, label);// name
                    statement.bindLong(2, 0);// itemType
                    statement.bindString(3, pkgName);// pkgName
                    statement.bindString(4, pkgName + "#" + className);// description
                    statement.bindDouble(5, sortFactor);// sortFactor
                    statement.bindString(6, terms);// terms
                    StringBuilder terms_server = new StringBuilder();
                    StringBuilder linkedWords = new StringBuilder();
                    StringBuilder tagWords = new StringBuilder();
                    // Only the first keyword string is used; updateKeywords later walks every
                    // keyword string.
                    if (app.getKeywords() != null && app.getKeywords().length > 0) {
                        keyword = app.getKeywords()[0];
                    } else {
                        keyword = "";
                    }

                    for (String word : TextUtils.isEmpty(keyword) ? new String[0]
                            : keyword.split("\\s+")) {
                        if (TextUtils.isEmpty(word)
                                || STOP_WORD_LIST.contains(word)) {
                            continue;
                        }
                        // With label "Maps" and keyword "maps navigation the": "the" is a stop
                        // word, "maps" appears in the label and goes to terms_server, and
                        // "navigation" does not and becomes a tag. An empty label sends every word
                        // to terms_server.
                        if (!TextUtils.isEmpty(label)
                                && !label.toLowerCase().contains(
                                word.toLowerCase())) {
                            tagWords.append(word).append(" ");
                            TagInfo tag = new TagInfo();
                            tag.term = word;
                            tag.sortFactor = 1;
                            tag.time = System.currentTimeMillis();
                            tag.timeLast = tag.time;
                            tag.count = 1;
                            if (!importedTags.contains(tag)) {
                                importedTags.add(tag);
                            }
                        } else {
                            linkedWords.append(word).append(" ");
                        }
                    }
                    // Passing false makes buildTerms split on whitespace instead of segmenting,
                    // and skip the Ω-joined whole-string token.
                    terms_server.append(buildTerms(linkedWords.toString(), false));
                    String tags = buildTerms(tagWords.toString(), false);
                    // tag
                    statement.bindString(7, terms_server.toString());
                    statement.bindString(8, tags);
                    statement.bindLong(9, app.getMaxInstalls());
                    statement.executeInsert();
                }
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
            return System.currentTimeMillis() - start;
        }

        /**
         * Writes contacts in one transaction, each with its own itemType, and returns the elapsed
         * milliseconds. A SQLException rolls back the whole list.
         */
        public final synchronized long insertContacts(ArrayList<IndexModel> list) {
            final SQLiteDatabase db = getWritableDatabase();
            long start = System.currentTimeMillis();
            db.beginTransaction();
            try {
                for (IndexModel index : list) {
                    SQLiteStatement statement = db.compileStatement(insertContactSql);

                    // Empty labels and descriptions are bound as "" because bindString rejects
                    // null.
                    statement.bindString(1,
                            TextUtils.isEmpty(index.label) ? "" : index.label); // name
                    statement.bindLong(2, index.type); // itemType
                    statement.bindString(3,
                            TextUtils.isEmpty(index.desc) ? "" : index.desc); // description
                    String title = index.label;
                    StringBuilder builder = new StringBuilder();
                    builder.append(buildTerms(title, true))
                            .append(" ");
                    if (title.length() == 3) {
                        builder.append(PinyinConverter.toPinyin(title.substring(1)))
                                .append("##").append(title.substring(1)).append(" ");
                    }
                    //名
                    builder.append(title.length() == 3 ? title.substring(1) : "");
                    // The phone number goes last in terms, so the number text itself is indexed
                    // next to the name tokens.
                    builder.append(" ").append(index.desc);

                    statement.bindString(4, builder.toString());
                    statement.executeInsert();
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            return System.currentTimeMillis() - start;
        }

        /**
         * Duplicates are checked by pkgName#clsName, so an activity already indexed is not added
         * again and 0 is returned.
         */
        public final synchronized long insertApp(AppInfo app) {
            ContentValues values = new ContentValues();

            values.put("name", app.getAppLabel());
            values.put("itemType", 0);
            // 包名
            values.put("pkgName", app.getPkgName());
            values.put("description",
                    app.getPkgName() + "#" + app.getClsName());
            // 计算sortFactor
            values.put("sortFactor", 0);
            // 默认计算terms
            values.put("terms", buildTerms(app.getAppLabel(), true));
            // 计算maxInstall
            values.put("maxInstall", Long.valueOf(app.getMaxInstalls()));
            if (this.database == null) {
                this.database = getWritableDatabase();
            }
            Cursor c = this.database.query("FTSindex", null, "description" + "=?",
                    new String[]{app.getPkgName() + "#" + app.getClsName()}, null, null, null);
            int count = c.getCount();
            c.close();
            if (count == 0) {
                return database.insert("FTSindex", null, values);
            } else {
                return 0;
            }
        }

        /**
         * Updates every row whose pkgName matches, so all activities of one package get the same
         * factor. Returns the number of rows changed.
         */
        public final synchronized long updateSortFactor(String pkgName, double sortFactor) {
            final SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("sortFactor", sortFactor);

            return database.update("FTSindex", values,
                    "pkgName" + "= ?", new String[]{pkgName});
        }

        /**
         * Returns "" for null or empty input, otherwise distinct tokens joined by single spaces in
         * first-seen order. With replace, the input is segmented by WordSegmenter and the Ω-joined
         * full input is added last. Without replace, the input is split on whitespace.
         */
        private static String buildTerms(String input, boolean replace) {

            if (TextUtils.isEmpty(input)) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            LinkedHashSet<String> words = new LinkedHashSet<String>();
            String[] terms;
            if (!replace) {
                terms = input.split("\\s+");
            } else {
                terms = WordSegmenter.segment(input);
            }
            String rawWord = "";
            for (String word : terms) {

                String pinyin = PinyinConverter.toPinyin(word);
                // pinyin
                if (!pinyin.equalsIgnoreCase(word)) {
                    // When a segment is the whole input W with pinyin P, the pair "P##W" is held
                    // back and added after the other words. For single-segment input with replace,
                    // the result is "P##W W", with W coming from the Ω form.
                    if (word.equalsIgnoreCase(input)) {
                        rawWord = pinyin + "##" + word;
                        continue;
                    } else {
                        words.add(pinyin + "##" + word);
                    }
                }
                words.add(word);
            }
            if (replace) {
                if (!TextUtils.isEmpty(rawWord)) {
                    words.add(rawWord);
                }
                // For "Google Maps" this adds "GoogleΩMaps", the single token that a multi-word
                // query joined with Ω can match.
                words.add(input.replaceAll("\\s+", "\u03a9"));
            }
            for (String word : words) {
                builder.append(word).append(" ");
            }
            // Drops the trailing space; on the replace path the Ω token is always present, so the
            // builder is never empty there.
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }

        /**
         * Returns the number of deleted rows; every activity row of the package is removed.
         */
        public final synchronized long deleteByPackage(String pkgName) {
            final SQLiteDatabase database = getWritableDatabase();
            return database.delete("FTSindex",
                    "pkgName" + "= ?", new String[]{pkgName});
        }

        /**
         * Deletes by the "pkg#cls" key for an app, or by the stored description for a contact;
         * returns the row count.
         */
        public final synchronized long deleteByDescription(String desc) {
            final SQLiteDatabase database = getWritableDatabase();
            return database.delete("FTSindex",
                    "description" + "= ?", new String[]{desc});
        }

        /**
         * Returns rows stored with itemType 1, rebuilt as IndexModel with label and description
         * only; the list is empty if nothing matches.
         */
        public final synchronized LinkedList<IndexModel> loadContactEntries() {
            final LinkedList<IndexModel> rList = new LinkedList<IndexModel>();
            final SQLiteDatabase database = getWritableDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM "
                    + "FTSindex" + " WHERE "
                    + "itemType" + "=" + 1, null);
            if (cursor == null) {
                return rList;
            }
            IndexModel entry;
            while (cursor.moveToNext()) {
                entry = new IndexModel();
                entry.label = cursor.getString(cursor
                        .getColumnIndex("name"));
                entry.desc = cursor
                        .getString(cursor
                                .getColumnIndex("description"));
                entry.type = 1;
                rList.add(entry);
            }
            cursor.close();
            return rList;
        }

        /**
         * 升级数据库
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only a 1-to-2 upgrade does work: the table is left as it is, and every
            // whitespace-separated token in the tag column is copied once into the tag store. Any
            // other version pair does nothing.
            if (oldVersion == 1 && newVersion == 2) {
                ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
                String sql = "SELECT tag FROM " + "FTSindex";
                Cursor c = db.rawQuery(sql, null);
                String value;
                if (c != null) {
                    while (c.moveToNext()) {
                        value = c.getString(0);
                        if (!TextUtils.isEmpty(value)) {
                            for (String word : value.split("\\s+")) {
                                TagInfo tag = new TagInfo();
                                tag.term = word;
                                tag.sortFactor = 1;
                                tag.time = System.currentTimeMillis();
                                tag.timeLast = tag.time;
                                tag.count = 1;
                                if (!tags.contains(tag)) {
                                    tags.add(tag);
                                }
                            }
                        }
                    }
                    c.close();
                    // Static call into the shared tag helper, so a SearchIndex must already have
                    // been constructed when the database is first opened after the upgrade.
                    SearchIndex.saveTags(tags);
                }
            }
        }

        /**
         * Rewrites terms_server, tag and maxInstall for each app's main activity and returns the
         * new tags, meaning those not already in limitedTags and not repeated within this call.
         * The list is returned even if the transaction was rolled back.
         */
        public final synchronized ArrayList<TagInfo> updateKeywords(ArrayList<AppInfo> apps, ArrayList<TagInfo> limitedTags) {
            final SQLiteDatabase database = getWritableDatabase();
            final ArrayList<TagInfo> importedTags = new ArrayList<TagInfo>();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(updateTagsSql);
                StringBuilder terms_server = new StringBuilder();
                StringBuilder linkedWords = new StringBuilder();
                StringBuilder tagWords = new StringBuilder();
                StringBuilder tagTerms = new StringBuilder();
                String key;
                for (AppInfo app : apps) {
                    String pkgName = app.getPkgName();
                    // The key is rebuilt from the package's resolved class name, so only the row
                    // with that "pkg#cls" description is updated.
                    key = AppLoader.resolveClassName(context, pkgName);
                    // One set of builders is reused for all apps, so each must be cleared before
                    // the next app is processed.
                    terms_server.setLength(0);
                    linkedWords.setLength(0);
                    tagWords.setLength(0);
                    tagTerms.setLength(0);
                    for (String keyword : app.getKeywords()) {
                        if (TextUtils.isEmpty(keyword)) {
                            continue;
                        }
                        for (String word : keyword.split("\\s+")) {
                            if (STOP_WORD_LIST.contains(word)) {
                                continue;
                            }
                            // With label "Maps" and keywords ["maps", "city maps"]: "city" becomes
                            // a tag stored as pinyin##city. "maps" from "city maps" adds the whole
                            // keyword "city maps" to terms_server. The keyword "maps" equals the
                            // label and adds nothing. A null label drops every word.
                            if (app.getAppLabel() != null
                                    && !app.getAppLabel().toLowerCase().contains(
                                    word.toLowerCase())) {
                                tagWords.append(word).append(" ");
                                TagInfo tag = new TagInfo();
                                tag.term = PinyinConverter.toPinyin(word) + "##" + word;
                                tag.sortFactor = 1;
                                tag.time = System.currentTimeMillis();
                                tag.timeLast = tag.time;
                                tag.count = 1;
                                if (!importedTags.contains(tag) && !limitedTags.contains(tag)) {
                                    importedTags.add(tag);
                                }
                            } else if (app.getAppLabel() != null
                                    && !app.getAppLabel().toLowerCase().equals(keyword.toLowerCase())) {
                                linkedWords.append(keyword).append(" ");
                            }
                        }
                    }
                    terms_server.append(buildTerms(linkedWords.toString(), false));
                    statement.bindString(1, terms_server.toString());
                    tagTerms.append(buildTerms(tagWords.toString(), false));
                    statement.bindString(2, tagTerms.toString());
                    statement.bindLong(3, app.getMaxInstalls());
                    statement.bindString(4, pkgName + "#" + key);
                    statement.executeUpdateDelete();
                }
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
            return importedTags;
        }

        /**
         * Rebuilds terms from the new label for each activity, matched by its "pkg#cls"
         * description, and returns the elapsed milliseconds. Null map keys are skipped. A null or
         * empty map commits an empty transaction.
         */
        public final synchronized long updateLabels(Map<ComponentName, String> labels) {
            final SQLiteDatabase database = getWritableDatabase();
            long start = System.currentTimeMillis();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(updateTermsSql);
                if (labels != null && !labels.isEmpty()) {
                    for (Map.Entry<ComponentName, String> entry : labels.entrySet()) {
                        ComponentName cn = entry.getKey();
                        String pkg = null;
                        String cls = null;
                        if (cn != null) {
                            pkg = cn.getPackageName();
                            cls = cn.getClassName();
                        } else {
                            continue;
                        }
                        statement.bindString(1, buildTerms(labels.get(cn), true) + " ");
                        statement.bindString(2, String.format("%s#%s", pkg, cls));
                        statement.executeUpdateDelete();
                    }
                }
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
            return System.currentTimeMillis() - start;
        }
    }
}
