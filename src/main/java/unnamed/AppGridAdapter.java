/*
 * An ArrayAdapter over AppSortModel rows from AppSortDao's top-30 query. reload refills it with
 * one row per app. getView looks up each row's label and icon in IconCache by building an intent
 * for its component.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.model.AppSortModel;

import java.util.HashSet;

/**
 * The search screens' grid of apps, most used first, each shown by its icon and label.
 */
public final class AppGridAdapter extends ArrayAdapter<AppSortModel> {
    private final IconCache iconCache;

    public AppGridAdapter(Context context) {
        this(context, IconCache.getInstance());
    }

    public AppGridAdapter(Context context, IconCache iconCache) {
        super(context, R.layout.item_app_grid);
        this.iconCache = iconCache;
    }

    /**
     * Clears first, so a reload replaces the list instead of appending to it.
     */
    public void reload() {
        clear();
        // An app has a row per folder it is sorted in: the first one stands for it.
        HashSet<String> apps = new HashSet<String>();
        for (AppSortModel app : AppSortDao.getInstance(getContext()).getTop30All()) {
            // HashSet.add returns false for a key already seen. Example: rows a#Main (Social),
            // a#Main (Tools) and b#X add only the first a#Main and b#X.
            if (apps.add(app.pkgName + "#" + app.clsName)) {
                add(app);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when one is given. The item layout must have a TextView as its
        // root, or the cast fails.
        TextView view = convertView != null ? (TextView) convertView
                : (TextView) View.inflate(getContext(), R.layout.item_app_grid, null);
        AppSortModel app = getItem(position);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(app.pkgName, app.clsName));
        view.setText(iconCache.getLabel(intent));
        // The icon becomes the top compound drawable, so it sits above the label.
        view.setCompoundDrawablesWithIntrinsicBounds(null,
                new BitmapDrawable(getContext().getResources(), iconCache.getIcon(intent)), null, null);
        return view;
    }
}
