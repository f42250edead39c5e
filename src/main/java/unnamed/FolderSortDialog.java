/*
 * Shows the folder actions of FolderMenuPopup.FolderMenuAdapter as a titleless list dialog and
 * carries out the chosen one. It either opens FolderListActivity for a result or posts a
 * SortFoldersTask to the main thread with a title order or with null. onCreate builds the adapter
 * that onCreateView hands to the list, so it must run first, and Android keeps that order.
 */
package unnamed;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albelio.launcher.R;
import com.albelio.launcher.app.FolderListActivity;
import com.albelio.launcher.app.Launcher;

public final class FolderSortDialog extends DialogFragment
{
    private FolderMenuPopup.FolderMenuAdapter adapter;
    /**
     * Source of the Launcher for every action; it is null only between the no-argument constructor
     * and onCreate.
     */
    FolderMenuPopup menuPopup;

    /** The form Android uses to create the dialog again; the menu is then built anew. */
    public FolderSortDialog() {
        this(null);
    }

    FolderSortDialog(final FolderMenuPopup menuPopup) {
        super();
        this.menuPopup = menuPopup;
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // The feature has to be requested before the dialog's content is set, which
        // this callback precedes.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the dialog_menu_folder layout draw its own frame.
        this.getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final View view = layoutInflater.inflate(R.layout.dialog_menu_folder, null);
        ((ListView)view.findViewById(R.id.lv_menu)).setAdapter(this.adapter);
        ((ListView)view.findViewById(R.id.lv_menu)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Row clicks are handled by the adapter's clickListener, which getView attaches to
            // each row view.
            @Override
            public void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
            }
        });
        this.getDialog().setCanceledOnTouchOutside(true);
        // Consumes MENU in both directions so the key is not passed on; only the up closes panels
        // and clears menuOpen, and it does not dismiss this dialog.
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        final Launcher launcher = menuPopup.launcher;
                        launcher.getWindow().closeAllPanels();
                        launcher.menuOpen = false;
                    }
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        if (this.menuPopup == null) {
            // getActivity() must be a Launcher, because the popup constructor casts it.
            this.menuPopup = new FolderMenuPopup(getActivity());
        }
        // Creating the inner class through the popup gives the adapter that popup's launcher.
        this.adapter = this.menuPopup.new FolderMenuAdapter();
        this.adapter.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                int index = -1;
                if (FolderSortDialog.this.adapter != null) {
                    // indexOf finds the tag's LabelSpec, so 0, 1 and 2 follow the adapter
                    // constructor's order: add/delete, alphabet, usage. A tag that is not found
                    // leaves -1, and the click only dismisses.
                    index = FolderSortDialog.this.adapter.items.indexOf(view.getTag());
                }
                switch (index) {
                    default:
                        break;
                    case 2: {
                        final Launcher launcher = menuPopup.launcher;
                        // The usage sort passes null as the order, where case 1 passes a
                        // Launcher.FolderTitleOrder.
                        BackgroundExecutor.postToMain(launcher.new SortFoldersTask(null, false));
                        break;
                    }
                    case 1: {
                        final Launcher launcher = menuPopup.launcher;
                        BackgroundExecutor.postToMain(launcher.new SortFoldersTask(new Launcher.FolderTitleOrder(), false));
                        break;
                    }
                    case 0: {
                        final Launcher launcher = menuPopup.launcher;
                        // The result comes back through the Launcher's onActivityResult under
                        // REQUEST_FOLDER_LIST.
                        launcher.startActivityForResult(new Intent(launcher, FolderListActivity.class), Launcher.REQUEST_FOLDER_LIST);
                        break;
                    }
                }
                // Dismisses after any click, even one that matched no action.
                FolderSortDialog.this.getDialog().dismiss();
            }
        };
    }
}
