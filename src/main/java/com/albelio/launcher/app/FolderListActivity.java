/*
 * Reads the folder rows from the favorites provider and shows them through an ArrayAdapter, with a
 * title and a delete button per row. Delete and add both write through LauncherModel, set
 * RESULT_OK, then reload the list, so each change is followed by a fresh read of the provider. add
 * checks the name against the loaded titles and CategoryNames.usedNames. It then places the new
 * folder on the first free 1x1 cell from findFreeCell, which rebuilds page occupancy from the
 * stored items.
 */
package com.albelio.launcher.app;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albelio.launcher.R;

import java.util.ArrayList;

import unnamed.AppSortDao;
import unnamed.CategoryNames;
import unnamed.FavoritesContract;
import unnamed.FolderInfo;
import unnamed.ToastHelper;

/**
 * The folders of the home screen as a list, where the user deletes one (with the apps in it) or
 * adds an empty one on the first free cell of the pages. The result is RESULT_OK once anything
 * changed, so the launcher binds its home screen again.
 */
public class FolderListActivity extends Activity {
	private final ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
	private ArrayAdapter<FolderInfo> adapter;
	private EditText nameField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_list);
		adapter = new ArrayAdapter<FolderInfo>(this, 0, folders) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled: a reused row gets this position's title and a new click
				// listener that replaces the old one.
				View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_folder_list, parent, false);
				final FolderInfo folder = getItem(position);
				((TextView) row.findViewById(R.id.tv_folder_title)).setText(CategoryNames.getDisplayName(String.valueOf(folder.title)));
				row.findViewById(R.id.btn_folder_delete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delete(folder);
					}
				});
				return row;
			}
		};
		((ListView) findViewById(R.id.lv_folders)).setAdapter(adapter);
		nameField = (EditText) findViewById(R.id.et_folder_name);
		findViewById(R.id.btn_folder_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add(nameField.getText().toString().trim());
			}
		});
		load();
	}

	private void load() {
		folders.clear();
		Cursor c = getContentResolver().query(FavoritesContract.Favorites.NO_NOTIFY_CONTENT_URI, new String[] {"_id", "title"},
				"itemType=?", new String[] {"2"}, "title");
		if (c != null) {
			while (c.moveToNext()) {
				FolderInfo folder = new FolderInfo(c.getString(1));
				folder.id = c.getLong(0);
				folders.add(folder);
			}
			c.close();
		}
		adapter.notifyDataSetChanged();
	}

	void delete(FolderInfo folder) {
		LauncherModel.deleteItemFromDatabase(this, folder);
		// The folder's AppSortDao entries are keyed by title, so the title, not the id, selects
		// what is deleted there.
		AppSortDao.getInstance(this).deleteByFolder(String.valueOf(folder.title));
		CategoryNames.usedNames.remove(String.valueOf(folder.title));
		setResult(RESULT_OK);
		load();
	}

	/** A name must be given and be no other folder's. */
	void add(String title) {
		if (TextUtils.isEmpty(title)) {
			ToastHelper.show(R.string.folder_name_cannot_be_null);
			return;
		}
		for (FolderInfo folder : folders) {
			if (title.equals(String.valueOf(folder.title))) {
				ToastHelper.show(R.string.folder_duplicated);
				return;
			}
		}
		if (CategoryNames.usedNames.contains(title)) {
			ToastHelper.show(R.string.folder_duplicated);
			return;
		}
		int[] place = findFreeCell();
		// place holds page, x and y in that order, as findFreeCell returns them; the container
		// value matches the one findFreeCell queries.
		LauncherModel.addOrMoveItemInDatabase(this, new FolderInfo(title), -100, place[0], place[1], place[2]);
		nameField.setText("");
		setResult(RESULT_OK);
		load();
	}

	/** Page, x and y of the first cell no workspace item covers; a new page when all are full. */
	private int[] findFreeCell() {
		int countX = LauncherModel.getCellCountX();
		int countY = LauncherModel.getCellCountY();
		ArrayList<boolean[][]> pages = new ArrayList<boolean[][]>();
		Cursor c = getContentResolver().query(FavoritesContract.Favorites.NO_NOTIFY_CONTENT_URI,
				new String[] {"screen", "cellX", "cellY", "spanX", "spanY"}, "container=?", new String[] {"-100"}, null);
		if (c != null) {
			while (c.moveToNext()) {
				// Pages are grown up to the item's screen index, so a row on screen 2 creates
				// pages 0 to 2 even when 0 and 1 hold nothing.
				while (pages.size() <= c.getInt(0)) {
					pages.add(new boolean[countX][countY]);
				}
				// Spans are clipped to the grid, so a stored item reaching past the current grid
				// cannot index outside the page.
				for (int x = c.getInt(1); x < Math.min(countX, c.getInt(1) + c.getInt(3)); x++) {
					for (int y = c.getInt(2); y < Math.min(countY, c.getInt(2) + c.getInt(4)); y++) {
						pages.get(c.getInt(0))[x][y] = true;
					}
				}
			}
			c.close();
		}
		int[] cell = new int[2];
		for (int screen = 0; screen < pages.size(); screen++) {
			if (CellLayout.findVacantCell(cell, 1, 1, countX, countY, pages.get(screen))) {
				return new int[] {screen, cell[0], cell[1]};
			}
		}
		// When no page has room, or there are no items, the result is the next page index at its
		// top-left cell.
		return new int[] {pages.size(), 0, 0};
	}
}
