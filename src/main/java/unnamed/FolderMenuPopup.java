/*
 * Shows the launcher's menu as a three-column grid popup and routes each tap by its LabelSpec's
 * color value, opening widgets, home screen pages, preferences, system settings or the folder
 * sorting dialog. A tap, a dismissal and a released MENU key each call closeAllPanels on the
 * Launcher window and clear launcher.menuOpen, which keeps that flag in step with the popup.
 * FolderSortDialog builds the inner FolderMenuAdapter through a popup instance, because the
 * adapter reads that instance's launcher for its inflater and strings.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.app.Launcher;
import com.albelio.launcher.app.PreferencesActivity;

import java.util.ArrayList;
import java.util.List;

public final class FolderMenuPopup extends PopupWindow
{
    private LinearLayout container;
    private GridMenuAdapter adapter;
    private GridView gridView;
    /**
     * Set from the constructor's context, which must be a Launcher; the inner adapter and the
     * click handlers read it.
     */
    Launcher launcher;

    /**
     * onItemClick looks items up by grid position and then switches on their color value, so the
     * case chosen depends on that value, not on list order.
     */
    List<LabelSpec> menuItems = new ArrayList<LabelSpec>(){{
        add(new LabelSpec(R.string.group_widgets, R.drawable.menu_widget, 1));
        add(new LabelSpec(R.string.group_applications, R.drawable.menu_folder, 2));
        add(new LabelSpec(R.string.homescreen_page, R.drawable.menu_screen, 10));
        add(new LabelSpec(R.string.preferences, R.drawable.menu_preferences, 4));
        add(new LabelSpec(R.string.setting, R.drawable.menu_settings, 6));
    }};

    /**
     * Feeds three folder actions (add/delete, sort by alphabet, sort by usage) to
     * FolderSortDialog's list; the dialog finds an item's index in items again from the view's
     * tag, and that index picks the action.
     */
    final class FolderMenuAdapter extends BaseAdapter
    {
        final ArrayList<LabelSpec> items = new ArrayList<>();
        /**
         * Optional; when it is null, rows get no click listener of their own.
         */
        View.OnClickListener clickListener;

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final LabelSpec item = (LabelSpec) getItem(position);
            View view;
            if (convertView == null) {
                view = this.inflater.inflate(R.layout.dialog_menu_item, parent, false);
            }
            else {
                view = convertView;
            }
            final TextView textView = (TextView)view;
            // The tag lets a click listener recover the row's LabelSpec, which FolderSortDialog
            // turns into an index with items.indexOf.
            textView.setTag(item);
            textView.setText(item.text);
            if (position == 0) {
                textView.setBackgroundResource(R.drawable.dialog_topitem_click);
            }
            if (this.clickListener != null) {
                view.setOnClickListener(this.clickListener);
            }
            return view;
        }

        private final LayoutInflater inflater;
        /**
         * Needs launcher already set, so it can only be built from a constructed FolderMenuPopup
         * through popup.new FolderMenuAdapter().
         */
        public FolderMenuAdapter() {
            this.inflater = (LayoutInflater)FolderMenuPopup.this.launcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Resources resources = FolderMenuPopup.this.launcher.getResources();
            this.items.add(new LabelSpec(resources, R.string.add_delete_folder, 0));
            this.items.add(new LabelSpec(resources, R.string.sortfolder_alphabet, 1));
            this.items.add(new LabelSpec(resources, R.string.sortfolder_usage, 2));
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(final int index) {
            return this.items.get(index);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }
    }
    /**
     * Shows FolderSortDialog under the tag SortFolder on the launcher's fragment manager and hands
     * it this popup, so the dialog reuses the popup's launcher.
     */
    static void showSortDialog(final FolderMenuPopup popup) {
        new FolderSortDialog(popup).show(popup.launcher.getFragmentManager(), "SortFolder");
    }

    public FolderMenuPopup(final Context context)
    {
        super(context);

        // The cast throws ClassCastException unless the context is a Launcher.
        launcher = (Launcher) context;

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        adapter = new GridMenuAdapter(context, menuItems);

        gridView = new GridView(context);
        gridView.setNumColumns(3);
        // The popup's own background is transparent, so the grid's menu_bg drawable is the visible
        // frame.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        gridView.setBackgroundResource(R.drawable.menu_bg);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
                // Codes with no case do nothing here but still reach the closing steps below.
                switch (FolderMenuPopup.this.menuItems.get(position).color) {
                    default:
                        break;
                    case 1: {
                        FolderMenuPopup.this.launcher.showWidgets();
                        break;
                    }
                    case 2: {
                        FolderMenuPopup.showSortDialog(FolderMenuPopup.this);
                        break;
                    }
                    case 4: {
                        final Launcher launcher = FolderMenuPopup.this.launcher;
                        launcher.startActivity(new Intent(launcher, PreferencesActivity.class));
                        break;
                    }
                    case 10: {
                        FolderMenuPopup.this.launcher.showHomescreenPages();
                        break;
                    }
                    case 6: {
                        FolderMenuPopup.this.launcher.startActivity(new Intent("android.settings.SETTINGS"));
                        break;
                    }
                }
                // Runs whatever action was chosen, so the menu never stays open after a tap.
                FolderMenuPopup.this.dismiss();
                final Launcher launcher = FolderMenuPopup.this.launcher;
                launcher.getWindow().closeAllPanels();
                launcher.menuOpen = false;
            }
        });
        container.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setContentView(container);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Covers closings that bypass onItemClick, such as a dismissal from outside the grid, so
        // launcher.menuOpen is reset whichever way the popup goes away.
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final Launcher launcher = (Launcher)context;
                launcher.getWindow().closeAllPanels();
                launcher.menuOpen = false;
            }
        });
        // Focus lets the popup receive key events, and focusable-in-touch-mode on the container
        // lets its key listener see MENU presses.
        this.setFocusable(true);

        container.setFocusableInTouchMode(true);
        container.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
                // Both down and up are consumed while showing, and only the up closes panels.
                if (keyCode == KeyEvent.KEYCODE_MENU && FolderMenuPopup.this.isShowing()) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        final Launcher launcher = (Launcher)context;
                        launcher.getWindow().closeAllPanels();
                        launcher.menuOpen = false;
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
