/*
 * Shows a checkable list of the package names passed in the launching intent, each with the label
 * and icon the icon cache gives for its resolved launch component, and lets the user pick some or
 * all of them. The items list is the only record of what is checked. Row clicks and the select-all
 * box flip the items' checked flags and then ask the adapter to redraw, and the adapter reads each
 * row's check mark back from the items. Either done button collects the checked names once each.
 * When there is at least one, it posts them in an AppPackageEvent through the shared instance
 * holder and closes the activity.
 */
package com.albelio.launcher.app;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.widgets.CircleButton;
import com.albelio.libraries.base.BaseActivity;

import java.util.ArrayList;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import unnamed.AppLoader;
import unnamed.AppPackageEvent;
import unnamed.IconCache;
import unnamed.SharedInstanceHolder;
import unnamed.ToastHelper;

public class ShareItemsListActivity extends BaseActivity {
	
	ListView listView;
	/**
	 * Matches the adapter one to one by position; its checked flags, not the ListView's own choice
	 * state, decide which rows are drawn checked and which names get shared.
	 */
	ArrayList<SharedItem> items;
	BaseAdapter adapter;

	CheckBox selectAllBox;
	CircleButton doneButton;
	Button actionDoneButton;
	/**
	 * Taken from the application object and used by the adapter for every row's label and icon.
	 */
	IconCache iconCache;

    SparseBooleanArray selectedPositions = new SparseBooleanArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_items_list_activity);
		actionBar.setIcon(R.drawable.action_back);

		// Get icon cache
		iconCache = ((LauncherApplication) getApplication()).iconCache;


		// Parse the activity data
		items = new ArrayList<SharedItem>();
		String folderName = getIntent().getStringExtra("folder_name");
		// Each string in the share_items extra becomes one unchecked row, in the same order, and
		// is kept as a package name.
		for (String label : getIntent().getStringArrayListExtra("share_items")) {
			SharedItem item = new SharedItem();
			item.checked = false;
		    item.packageName = label;
			items.add(item);
		}
		
		// Set activity title
		setTitle(folderName);
		
		// Set up status bar tint
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintHelper = new SystemBarTintManager(this);
            // The tint view is shown and coloured only when the status bar is available.
            tintHelper.setStatusBarTintEnabled(true);
            tintHelper.setStatusBarTintResource(R.color.actionbar_bg_blue);
        }
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.list);
		
		// Set adapter
		adapter = new ItemsAdapter();
		listView.setAdapter(adapter);

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
                // Toggles the row view at once; the flag flip below is what lasts, since the
                // redraw at the end rebinds every visible row from the items.
                checkedTextView.toggle();
                SharedItem item = items.get(position);
                item.checked = !item.checked;

                // Counts checked items to keep the select-all box in step: with 3 items of which 2
                // are checked, checking the third gives 3 == 3 and ticks the box, while unchecking
                // any one afterwards drops the count to 2 and clears it.
                int count = 0;
                for (SharedItem i : items) {
                    if (i.checked) {
                        count++;
                    }
                }

                if (count == items.size()) {
                    selectAllBox.setChecked(true);
                } else {
                    selectAllBox.setChecked(false);
                }

                adapter.notifyDataSetChanged();
            }
        });

		// Set up circle button
		doneButton = (CircleButton) findViewById(R.id.cb_done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCheckedItems();
			}
		});

        // Set up action done button
        actionDoneButton = (Button) findViewById(R.id.action_done);
        actionDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCheckedItems();
            }
        });

        selectAllBox = (CheckBox) findViewById(R.id.select_all);
        selectAllBox.setOnClickListener(selectAllListener);
        selectAllBox.setChecked(false);
	}

    /**
     * Copies the box's new state into every item, so a click that ticks it checks all rows and one
     * that unticks it clears them all; the redraw then shows the change.
     */
    View.OnClickListener selectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox selectAllBox = (CheckBox) v;
            for (int pos = 0; pos < listView.getCount(); pos++) {
                SharedItem item = items.get(pos);
                item.checked = selectAllBox.isChecked();
            }

            adapter.notifyDataSetChanged();
        }
    };

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Every menu item is reported as handled, but only the home arrow has an effect, closing
	    // the activity.
	    switch (item.getItemId()) {
	            case android.R.id.home:
	                finish();
	                break;
	        }
	        return true;
	}

	/**
	 * Builds the checked package names in list order, keeping only the first of any repeats, so
	 * two checked rows with the same package yield one entry.
	 */
	private void shareCheckedItems() {
        ArrayList<String> names = new ArrayList<String>();
        for (SharedItem item : items) {
            if (item.checked) {
                if (!names.contains(item.packageName)) {
                    names.add(item.packageName);
                }
            }
        }

        postShareRequest(names);
	}

    private void postShareRequest(ArrayList<String> names) {
        // With nothing selected a message is shown and the activity stays open; otherwise the
        // names are posted and the activity finishes.
        if (names.isEmpty()) {
            ToastHelper.show(R.string.no_selected);
        } else {
            AppPackageEvent appPackageEvent = new AppPackageEvent(names);
            SharedInstanceHolder.getInstance().post(appPackageEvent);
            finish();
        }
    }

	/**
	 * Binds items to rows by position, with the position also used as the row id.
	 */
	final class ItemsAdapter extends BaseAdapter {
		
		@Override
		public int getCount() { return items.size(); }
		@Override
		public Object getItem(int position) { return items.get(position); }
		@Override
		public long getItemId(int position) { return position; }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ItemViewHolder holder;
			
			final SharedItem item = items.get(position);
			
			// A recycled row already carries its holder in its tag, so inflation and view lookups
			// happen only for new rows.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				view = inflater.inflate(R.layout.list_item_folder, parent, false);
				holder = new ItemViewHolder();
				
				holder.label = (CheckedTextView) view.findViewById(android.R.id.text1);
				holder.icon = (ImageView) view.findViewById(R.id.view_icon);
				
				view.setTag(holder);
			} else {
				holder = (ItemViewHolder) view.getTag();
			}

            final String packageName = item.packageName;
            final Intent intent = new Intent();
            // The launch class is resolved on every bind; when the package name or resolved class
            // is empty, the intent keeps no component and the cache is still asked for a label and
            // icon with it.
            final String activityName = AppLoader.resolveClassName(parent.getContext(), packageName);
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
                intent.setComponent(new ComponentName(packageName, activityName));
            }

            String label = iconCache.getLabel(intent);
			holder.label.setText(label);
			holder.icon.setImageBitmap(iconCache.getIcon(intent));
			holder.icon.setVisibility(View.VISIBLE);

			// Set on every bind so a recycled row never keeps the check mark of the item it showed
			// before.
			holder.label.setChecked(item.checked);
			
			return view;
		}
		
		final class ItemViewHolder {
			CheckedTextView label;
			ImageView icon;
		}
		
	}

	/**
	 * One row's data: the package name from the intent extra and whether the user has checked it.
	 */
	public static final class SharedItem {
		public String packageName;
        public boolean checked;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
