/*
 * Serves a fixed list of LabelSpec entries to a grid as text views, reusing recycled views.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albelio.launcher.R;

import java.util.List;

/**
 * The cells of the launcher's menu grid: each entry's icon above its title.
 */
public final class GridMenuAdapter extends BaseAdapter {
    private final Context context;
    private final List<LabelSpec> items;

    public GridMenuAdapter(Context context, List<LabelSpec> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, since the list is fixed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        // A view is built only when there is no recycled one, and a recycled view keeps its
        // gravity, padding and colour.
        if (view == null) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            // The padding is in raw pixels, not scaled by density.
            view.setPadding(0, 16, 0, 16);
            view.setTextColor(context.getResources().getColor(R.color.menu_text));
        }
        LabelSpec item = items.get(position);
        view.setText(item.titleResId);
        // Resource ids place the icon above the text; 0 leaves the other sides empty.
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.iconResId, 0, 0);
        return view;
    }
}
