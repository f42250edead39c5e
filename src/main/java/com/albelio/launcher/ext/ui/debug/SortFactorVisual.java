/*
 * Debug list of the entries that AppSortDao's getTop30All returns, one row per AppSortModel with
 * label, folder, category, time and sort factor. The adapter reads the activity's models field on
 * every call instead of holding its own list, so replacing that field in onCreate and then calling
 * notifyDataSetChanged is enough for the list to show the loaded rows.
 */
package com.albelio.launcher.ext.ui.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.model.AppSortModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.AppSortDao;

public class SortFactorVisual extends Activity {

    private final String tag = "SortFactorVisual";
    private ListView listView;
    private ArrayList<AppSortModel> models;
    private SortFactorAdapter adapter;
    private AppSortDao manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_factor);
        manager = AppSortDao.getInstance(this);
        listView = (ListView) findViewById(R.id.main_list);
        // An empty list gives the adapter a non-null list until the real one is loaded below.
        models = new ArrayList<AppSortModel>();
        adapter = new SortFactorAdapter();
        listView.setAdapter(adapter);
        models = manager.getTop30All();
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds a row's five TextViews in the view's tag so recycled rows skip findViewById.
     */
    final class ViewHolder {
        TextView appLabel;
        TextView folder;
        TextView category;
        TextView timeStamp;
        TextView sortFactor;

    }

    final class SortFactorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppSortModel model = models.get(position);
            ViewHolder holder;
            // A null convertView means there is no recycled row, so one is inflated with a new
            // holder; otherwise the holder stored in its tag is reused.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.list_item_sort_factor, null);
                holder.appLabel = (TextView) convertView.findViewById(R.id.app_label);
                holder.folder = (TextView) convertView.findViewById(R.id.folder);
                holder.category = (TextView) convertView.findViewById(R.id.category);
                holder.timeStamp = (TextView) convertView.findViewById(R.id.time_stamp);
                holder.sortFactor = (TextView) convertView.findViewById(R.id.sort_factor);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.appLabel.setText(model.appLabel);
            holder.folder.setText(model.folder);
            holder.category.setText(model.category);
            // Date reads timeStamp as epoch milliseconds, and the pattern shows month-day
            // hour:minute in the default time zone, with no year.
            holder.timeStamp.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(model.timeStamp)));
            // Four decimals, rounded: 0.123456 becomes 0.1235; String.format uses the default
            // locale, so the decimal separator may be a comma.
            holder.sortFactor.setText(String.format("%.4f", Double.valueOf(model.sortFactor)));
            return convertView;
        }
    }
}
