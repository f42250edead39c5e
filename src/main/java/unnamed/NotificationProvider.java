/*
 * Data access object for stored notifications, reached through the notifications content URI from
 * DataProvider. Columns describes the notifications table as a TableSchema built once at class
 * load.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.albelio.launcher.ext.dao.DataProvider;
import com.albelio.libraries.base.database.Column;

public final class NotificationProvider extends BaseDao {
    public NotificationProvider(Context context) {
        super(context);
    }

    @Override
    public final Uri getContentUri() {
        return DataProvider.notificationsUri;
    }

    public static final class Columns implements BaseColumns {
        /**
         * Five text columns (category, package, title, app name, content) are added first, then
         * ten integer columns holding the notification id, open and push counters, view, open and
         * push times, and the clearable and ongoing flags.
         */
        public static final TableSchema TABLE;

        static {
            (TABLE = new TableSchema("notifications")).columns.add(new Column("category", null, Column.DataType.VARCHAR));
            TABLE.columns.add(new Column("pkg_name", null, Column.DataType.VARCHAR));
            TABLE.columns.add(new Column("title", null, Column.DataType.VARCHAR));
            TABLE.columns.add(new Column("app_name", null, Column.DataType.VARCHAR));
            TABLE.columns.add(new Column("content", null, Column.DataType.VARCHAR));
            TABLE.columns.add(new Column("notification_id", null, Column.DataType.INTEGER));
            TABLE.columns.add(new Column("total_times", null, Column.DataType.INTEGER));
            TABLE.columns.add(new Column("open_times", null, Column.DataType.INTEGER));
            TABLE.columns.add(new Column("last_open_time", null, Column.DataType.INTEGER));
            TABLE.columns.add(new Column("last_view_time", null, Column.DataType.INTEGER));
            TABLE.columns.add(new Column("last_push_time", null, Column.DataType.INTEGER));
            TABLE.columns.add(new Column("is_clearable", null, Column.DataType.INTEGER));
            TABLE.columns.add(new Column("is_ongoing", null, Column.DataType.INTEGER));
            TABLE.columns.add(new Column("open_app_times", null, Column.DataType.INTEGER));
            TABLE.columns.add(new Column("first_push_time", null, Column.DataType.INTEGER));
        }
    }
}
