/*
 * Lets the user pick launchable apps to add to an existing folder, named by the "folder_name"
 * intent extra. onCreate takes the model, launcher and icon cache from the application and returns
 * early if any is missing or the app list is not loaded yet. groupAppsByInitial then buckets apps
 * by their uppercase pinyin initial, and AppListAdapter flattens those buckets into rows of a
 * four-column grid for the fast-scrolling IndexableGridView. Item taps toggle entries in
 * selectedItems, and the Done button adds each selected item to the folder and finishes. Grouping
 * must run before the adapter is built, because the adapter constructor reads alphabetIndex.
 */
package com.albelio.launcher.ext.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.app.BubbleTextView;
import com.albelio.launcher.app.Folder;
import com.albelio.launcher.app.Launcher;
import com.albelio.launcher.app.LauncherApplication;
import com.albelio.launcher.app.LauncherModel;
import com.albelio.libraries.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AllAppsList;
import unnamed.FolderInfo;
import unnamed.FolderItem;
import unnamed.IconCache;
import unnamed.LauncherAppInfo;
import unnamed.PinyinConverter;

public class AddAppsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Last view getView returned for an app or header cell; placeholder cells copy its measured
	 * height so padding cells line up with the real ones.
	 */
	private View lastView;
	
	/**
	 * Held weakly and checked with get() before each use, so this screen does not keep the model
	 * or the launcher alive.
	 */
	private WeakReference<LauncherModel> modelRef;
	private FolderInfo folderInfo;
	private WeakReference<Launcher> launcherRef;
	/**
	 * Items already in the folder; set from the workspace's folder info before grouping, which
	 * compares titles against it.
	 */
	private ArrayList<FolderItem> appItems;
	/**
	 * Bucket per initial: 'A' to 'Z' plus '#' for everything else. A bucket can end up empty when
	 * all its apps are already in the folder.
	 */
	private HashMap<Character, ArrayList<FolderItem>> alphabetIndex;
	
	/**
	 * Items checked by the user, in tap order, with no duplicates; read only by the Done button.
	 */
	private ArrayList<FolderItem> selectedItems;
	private IconCache iconCache;
	
	private View actionDone;
	private String folderName;
	
	private IndexableGridView gridView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_apps_layout);
		actionBar.setIcon(R.drawable.action_back);
		
		folderName = getIntent().getStringExtra("folder_name");
		
		if (folderName == null) {
			return;
		}

		LauncherApplication application = (LauncherApplication) getApplication();
		launcherRef = new WeakReference<Launcher>(application.launcher);
		modelRef = new WeakReference<LauncherModel>(application.model);
		iconCache = application.iconCache;
		
		if (modelRef.get() == null) {
			return;
		}
		
		LauncherModel model = modelRef.get();
		
		AllAppsList appList = null;
		
		if (model.allAppsLoaded) {
			appList = model.allAppsList;
		}
		
		if (appList == null) {
			return;
		}
		
		gridView = (IndexableGridView) findViewById(R.id.index_gridview);
		alphabetIndex = new HashMap<Character, ArrayList<FolderItem>>();
		selectedItems = new ArrayList<FolderItem>();
		
		if (launcherRef.get() == null) {
			return;
		}
		
		folderInfo = new FolderInfo(folderName);
		// The FolderInfo built from the name is only a lookup key; the workspace returns its own
		// instance, whose items list is what the folder really holds.
		folderInfo = launcherRef.get().getWorkspace().findFolderInfo(folderInfo);
		
		appItems = folderInfo.items;
		
		groupAppsByInitial(appList);

		final AppListAdapter adapter = new AppListAdapter(this);
		
		actionDone = findViewById(R.id.action_done);
		actionDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				if (launcherRef.get() == null) {
					return;
				}
				
				Folder folder = launcherRef.get().getWorkspace().getFolderForInfo(folderInfo);

				for (FolderItem item : selectedItems) {
					folder.addItem(item);
				}
				
				AddAppsActivity.this.finish();
			}
		});
		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setFastScrollEnabled(true);
		
	}
	
	private void groupAppsByInitial(AllAppsList appList) {
		// Walks the list from its end, so within a bucket apps appear in the reverse of
		// launchableApps order.
		for (int i = appList.launchableApps.size() - 1; i >= 0; i--) {
			LauncherAppInfo info = appList.launchableApps.get(i);
			FolderItem r = new FolderItem(info);
			// Titles pass through pinyin conversion before uppercasing, so a title that does not
			// start with A to Z can still land in a letter bucket if its pinyin form does.
			String name = PinyinConverter.toPinyin((String) r.getTitle()).toUpperCase();
			// trim() does not remove a no-break space, so a leading one is skipped by taking the
			// second character. A blank title goes to the '#' bucket.
			char initial = name.trim().isEmpty() ? '#' : name.trim().charAt(0) == '\u00A0' && name.trim().length() > 1 ? name.trim().charAt(1) : name.trim().charAt(0);
			
			// Digits and other symbols fall into '#': "7zip" gives '7', which is outside 'A'..'Z',
			// so it goes to '#'.
			if (initial < 'A' || initial > 'Z') {
				initial = '#';
			}
			ArrayList<FolderItem> apps = alphabetIndex.get(initial);

			if (apps == null) {
				apps = new ArrayList<FolderItem>(); 
				alphabetIndex.put(initial, apps);
			}
			
			// Skip apps that are already in the folder
			boolean toAdd = true;
			// Matching is by title only, so an app is left out whenever any folder item has an
			// equal title.
			for (FolderItem item : appItems) {
				if (r.getTitle().equals(item.getTitle())) {
					toAdd = false;
					break;
				}
			}

			if (toAdd)
				apps.add(r);
		}
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag is the GridItem that getView set on this cell; only ITEM cells react, so taps on
		// headers and placeholders do nothing.
		GridItem gridItem = (GridItem) view.getTag();
		
		if (gridItem.type == GridItem.ITEM) {
			// The flag is kept on the GridItem as well as on the CheckBox, so getView can restore
			// the check when the cell is recycled.
			gridItem.checked = !gridItem.checked;
			CheckBox cb = (CheckBox) view.findViewById(R.id.cb_add);
			cb.setChecked(gridItem.checked);
			if (gridItem.checked) {
				// The contains checks keep selectedItems free of duplicates when the same cell is
				// toggled again.
				if (!selectedItems.contains(gridItem.item)) {
					selectedItems.add((FolderItem) gridItem.item);
				}
			} else {
				if (selectedItems.contains(gridItem.item)) {
					selectedItems.remove(gridItem.item);
				}
			}
		}
	}

	/**
	 * Row model for the grid. item holds a FolderItem for ITEM, a Character for HEAD and null for
	 * PLACE_HOLDER; the Character constructor makes a disabled header.
	 */
	public final class GridItem {
		
		public static final int ITEM = 2;
		public static final int HEAD = 1;
		public static final int PLACE_HOLDER = 0;
		
		public Object item;
		public int type;
		public boolean enabled = true;
		public boolean checked = false;
		public GridItem(FolderItem item, int type) {
			this.item = item;
			this.type = type;
		}
		public GridItem(Character c) {
			this.item = c;
			this.type = HEAD;
			this.enabled = false;
		}
	}
	
	/**
	 * Adapter whose rows list is the grid content and whose section table drives the fast
	 * scroller.
	 */
	final class AppListAdapter extends ArrayAdapter implements SectionIndexer {

		public ArrayList<GridItem> rows;
		/**
		 * Section order is '#' first, then A to Z: 27 sections, matching both sectionPositions and
		 * getSections.
		 */
		private String sections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		private int[] sectionPositions;

		public AppListAdapter(AddAppsActivity context) {
			super(context, 0);
			sectionPositions = new int[sections.length()];

			appItems.size();
			rows = new ArrayList<GridItem>();
			// '#' is handled apart from the loop: its position stays 0 whether or not it has apps,
			// and if it is empty the first letter's header also sits at row 0.
			sectionPositions[0] = 0;
			
			int i = 0;

			char section = sections.charAt(i);
			ArrayList<FolderItem> appsInSection = alphabetIndex.get(section);
			if (appsInSection != null && appsInSection.size() > 0) {
				GridItem head= new GridItem(section);
				rows.add(head);
				padRow();
				for (FolderItem item : appsInSection) {
					GridItem gridItem = new GridItem(item, GridItem.ITEM);
					rows.add(gridItem);
				}
				padRow();
			}
			
			for (i = 1; i < sections.length(); i++) {
				section = sections.charAt(i);
				appsInSection = alphabetIndex.get(section);
				if (appsInSection != null && appsInSection.size() > 0) {
					GridItem head= new GridItem(section);
					rows.add(head);
					padRow();
					for (FolderItem item : appsInSection) {
						GridItem gridItem = new GridItem(item, GridItem.ITEM);
						rows.add(gridItem);
					}
					padRow();
					// The header's row index, always a multiple of 4. Example: '#' holds 2 apps,
					// so rows 0 to 3 are its header and 3 placeholders, rows 4 and 5 are apps and
					// rows 6 and 7 are padding. The 'A' header then lands at 8.
					sectionPositions[i] = rows.indexOf(head);
				} else {
					// Empty section: reuse the previous section's position
					sectionPositions[i] = sectionPositions[i - 1];
				}
			}
		}

		// Fill the current row of the 4-column grid with placeholders
		private void padRow() {
			// Empty rows are left as they are; otherwise cells are added until the size is a
			// multiple of 4. After a header this fills the rest of its row, so each header starts
			// a row and apps start on the next one.
			while (rows.size() % 4 != 0) {
				rows.add(new GridItem(null, GridItem.PLACE_HOLDER));
			}
		}

		@Override
		public final int getPositionForSection(int section) {
			return sectionPositions[section];
		}

		@Override
		public final int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public final Object[] getSections() {
			String[] sectionsArr = new String[sections.length()];
			for (int i = 0; i < sections.length(); i++)
				sectionsArr[i] = String.valueOf(sections.charAt(i));
			return sectionsArr;
		}

		@Override
		public final int getCount() {
			return rows.size();
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Each row type reuses convertView only if it has the right class (FrameLayout for
			// cells, GridHeadView for headers); otherwise a new view is inflated.
			final GridItem gridItem = rows.get(position);
			
			View view;
			switch (gridItem.type) {
			case GridItem.PLACE_HOLDER:
					view = convertView;
					view = (view instanceof FrameLayout) ? view
							: getLayoutInflater().inflate(R.layout.add_apps_item, null, false);
					// Placeholders are invisible but take the height of the last real cell, so
					// each padded row keeps the same height as its neighbours.
					view.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, lastView.getMeasuredHeight()));
					view.setVisibility(View.INVISIBLE);
					view.setTag(gridItem);
				return view;
			case GridItem.ITEM:
				final FolderItem item = (FolderItem) gridItem.item;
				view = convertView;
				view = (view instanceof FrameLayout) ? view
						: getLayoutInflater().inflate(R.layout.add_apps_item, null);
				
				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT, 
						0));
				
				BubbleTextView addApp = (BubbleTextView) view.findViewById(R.id.add_apps_bubble);
				addApp.setShadowEnable(false);
				CheckBox cbAdd = (CheckBox) view.findViewById(R.id.cb_add);
				addApp.applyFromShortcutInfo(item, iconCache);

				cbAdd.setChecked(false);
				cbAdd.setBackgroundResource(R.drawable.add_apps_selector);
				
				// Checkbox state comes from the GridItem rather than from the recycled view, which
				// may have shown another app.
				if (gridItem.checked) {
					cbAdd.setChecked(true);
				} else {
					cbAdd.setChecked(false);
				}
				
				// A disabled item is shown as checked with no selector background.
				if (!gridItem.enabled) {
					cbAdd.setChecked(true);
					cbAdd.setBackground(null);
				}
					
				view.setVisibility(View.VISIBLE);
				view.setTag(gridItem);
				break;
			case GridItem.HEAD:
				Character character = (Character) gridItem.item;
				view  =convertView;
				if (!(view instanceof GridHeadView)) {
					view = getLayoutInflater().inflate(R.layout.grid_head, null);
				}
				((GridHeadView) view).setMeasureTarget(AddAppsActivity.this.gridView);
				View topLine = view.findViewById(R.id.top_line);
				TextView tvHead = (TextView) view.findViewById(R.id.tv_grid_head);
				tvHead.setText(String.valueOf(character));
				
				// The divider above a header is hidden only when the header is the grid's first
				// row.
				if (position == 0) {
					topLine.setVisibility(View.INVISIBLE);
				} else {
					topLine.setVisibility(View.VISIBLE);
				}

				view.setTag(gridItem);
				break;
			default:
				return null;
			}
			
			// Only reached by app and header cells; placeholders return early and never become
			// lastView.
			lastView = view;
			
			return view;
		}
	}


}
