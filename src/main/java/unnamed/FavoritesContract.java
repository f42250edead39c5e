/*
 * Builds content URIs for the favorites table of the launcher settings provider, with the notify
 * query flag set to true or false.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FavoritesContract
{
  public static final class Favorites
    implements FavoritesColumns
  {
    public static final Uri NOTIFY_CONTENT_URI = Uri.parse("content://com.albelio.launcher.app.settings/favorites?notify=true");
    public static final Uri NO_NOTIFY_CONTENT_URI = Uri.parse("content://com.albelio.launcher.app.settings/favorites?notify=false");

    /**
     * Row URIs always carry notify=false; id 42 gives .../favorites/42?notify=false.
     */
    public static Uri getContentUri(long id)
    {
      return Uri.parse("content://com.albelio.launcher.app.settings/favorites/" + id + "?notify=false");
    }
  }

  interface FavoritesColumns
    extends BaseColumns
  {
  }
}
