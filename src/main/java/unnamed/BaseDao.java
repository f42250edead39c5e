/*
 * Holds the context a DAO reaches the content resolver through, and makes each subclass name its
 * table's content URI.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * Base of the DAOs: each reads and writes one DataProvider table through its content URI.
 */
public abstract class BaseDao {
    public final Context context;

    public BaseDao(Context context) {
        this.context = context;
    }

    public abstract Uri getContentUri();
}
