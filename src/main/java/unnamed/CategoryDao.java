/*
 * A singleton DAO for the category table. It reads through DataProvider's categories URI and the
 * content resolver, but it writes in one transaction on DataProvider's database directly. The
 * category table's schema is also defined here, for AppDbHelper to create. Its methods are
 * synchronized, so reads and writes through this instance do not overlap.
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
import com.albelio.launcher.ext.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the category table: the category names with their app counts.
 */
public class CategoryDao extends BaseDao {
    private static CategoryDao instance;

    private CategoryDao(Context context) {
        super(context);
    }

    public static CategoryDao getInstance(Context context) {
        if (instance == null) {
            synchronized (CategoryDao.class) {
                // The application context is kept, so the singleton never holds an activity.
                instance = new CategoryDao(context.getApplicationContext());
            }
        }
        return instance;
    }

    @Override
    public final Uri getContentUri() {
        return DataProvider.categoriesUri;
    }

    public final synchronized List<Category> getCategories() {
        ArrayList<Category> list = new ArrayList<Category>();
        // Rows come back sorted by name, so getAllCategories returns names in alphabetical order.
        Cursor cursor = context.getContentResolver().query(getContentUri(), null, null, null, "name ASC");
        // A null cursor gives an empty list instead of an error.
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            Category category = new Category(cursor.getString(cursor.getColumnIndex("name")));
            category.count = cursor.getInt(cursor.getColumnIndex("count"));
            list.add(category);
        }
        cursor.close();
        return list;
    }

    public final synchronized List<String> getAllCategories() {
        ArrayList<String> names = new ArrayList<String>();
        for (Category category : getCategories()) {
            names.add(category.name);
        }
        return names;
    }

    /**
     * A category already stored under the same name is replaced, count included.
     */
    public final synchronized void saveCategories(List<Category> categories) {
        // Writes go to the database directly, not through the content resolver. The notifyChange
        // after the transaction is therefore the only thing that tells URI observers about them.
        SQLiteDatabase db = DataProvider.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // The statement is compiled once and rebound for each category.
            SQLiteStatement statement = db.compileStatement("INSERT INTO category(name,count) VALUES(?, ?)");
            for (Category category : categories) {
                statement.bindString(1, category.name);
                statement.bindLong(2, category.count);
                statement.executeInsert();
            }
            // The transaction is committed only when every insert succeeded. After an SQLException
            // the whole batch is rolled back and only printed, yet notifyChange still runs.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        context.getContentResolver().notifyChange(getContentUri(), null);
    }

    public static final class CategoryColumns implements BaseColumns {
        public static final TableSchema TABLE = new TableSchema("category") {
            @Override
            public final void createTable(SQLiteDatabase db) {
                // ON CONFLICT REPLACE means saving ("Games", 5) over a stored ("Games", 3) deletes
                // the old row and inserts a new one, with a new _id.
                db.execSQL("CREATE TABLE IF NOT EXISTS category (_id INTEGER PRIMARY KEY, name VARCHAR, count INTEGER, UNIQUE (name) ON CONFLICT REPLACE)");
            }
        };
    }
}
