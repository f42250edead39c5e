/*
 * Binds each cursor row to a result row. The title is bolded at the first case-insensitive match
 * of keyword, and the second line shows the package for apps and the description otherwise. The
 * icon comes from the icon cache for apps and is a contact icon otherwise. Click and long-click
 * listeners are set again on every bind because rows are recycled. Each listener captures that
 * row's values.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albelio.launcher.R;

import java.util.Locale;

/**
 * Rows of the index cursor (apps, itemType 0, and contacts, 1) for the older search screen, the
 * typed keyword in bold. A tap hands the row's type, name and description to the listener; a long
 * press hands its package.
 */
public final class SuggestionAdapter extends CursorAdapter {

    public interface Listener {
        void onItemClick(int action, String title, String data);

        void onItemLongClick(String item);
    }

    /**
     * Set by the caller before the cursor is bound; null or empty means no bolding.
     */
    public String keyword;
    private final Listener listener;
    private final IconCache iconCache;

    public SuggestionAdapter(Context context, Listener listener, IconCache iconCache) {
        // Starts with no cursor; flags 0 turns off automatic requery, so the caller swaps in
        // cursors itself.
        super(context, null, 0);
        this.listener = listener;
        this.iconCache = iconCache;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        return View.inflate(context, R.layout.item_search_result, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Column indexes are looked up by name on every bind; a missing column gives -1.
        final String name = cursor.getString(cursor.getColumnIndex("name"));
        final String description = cursor.getString(cursor.getColumnIndex("description"));
        final String pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
        final int itemType = cursor.getInt(cursor.getColumnIndex("itemType"));
        SpannableString title = new SpannableString(name);
        // Case-insensitive search for the first match. Keyword "ma" in "Gmail" gives start 1 and
        // bolds "ma".
        int start = TextUtils.isEmpty(keyword) ? -1
                : name.toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
        if (start >= 0) {
            title.setSpan(new StyleSpan(Typeface.BOLD), start, start + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) view.findViewById(R.id.word)).setText(title);
        ((TextView) view.findViewById(R.id.definition)).setText(itemType == 0 ? pkgName : description);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        if (itemType == 0) {
            // For apps the description holds "package#class", split into the component whose icon
            // the cache returns.
            String[] component = description.split("#");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(component[0], component[1]));
            icon.setImageBitmap(iconCache.getIcon(intent));
        } else {
            icon.setImageResource(R.mipmap.ic_search_contact);
        }
        // Listeners are replaced on each bind, so a recycled row never acts on the row it showed
        // before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(itemType, name, description);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Contacts return false, so the long press is left unhandled and passes on.
                if (itemType != 0) {
                    return false;
                }
                listener.onItemLongClick(pkgName);
                return true;
            }
        });
    }
}
