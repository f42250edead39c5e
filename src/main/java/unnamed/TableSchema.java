/*
 * Builds a CREATE TABLE statement from the table name and its column list and runs it on the given
 * database.
 */
package unnamed;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.albelio.libraries.base.database.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * A table's name and columns. createTable writes the table with an _id key followed by the
 * columns in list order; a table with other constraints overrides it.
 */
public class TableSchema {
    public final String name;
    public final List<Column> columns = new ArrayList<Column>();

    public TableSchema(String name) {
        this.name = name;
    }

    public void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeated calls do nothing once the table exists.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY");
        for (Column column : columns) {
            // Each column is written as its name followed by its type enum's name.
            sql.append(", ").append(column.name).append(' ').append(column.type.name());
            if (column.defaultValue != null) {
                // The default is quoted as a string literal, so a default of "0" is written as
                // DEFAULT '0' even on a number column.
                sql.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(column.defaultValue));
            }
        }
        db.execSQL(sql.append(")").toString());
    }
}
