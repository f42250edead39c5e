/*
 * Shows a long-press options dialog for one installed app, named by the package passed through
 * newInstance's arguments. onCreate reads that name, asks the PackageManager for the app's flags
 * and builds the option rows behind the adapter; onCreateDialog wraps that adapter in a light
 * AlertDialog with this fragment as click listener. onClick maps the clicked index back to an
 * action, and because Uninstall is listed only for non-system apps, the same index means different
 * actions depending on the uninstallable flag set in onCreate.
 */
package com.albelio.launcher.ext.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albelio.launcher.R;

import java.util.ArrayList;

import unnamed.AppPackageEvent;
import unnamed.LabelSpec;
import unnamed.SharedInstanceHolder;

public class LongClickDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private BaseAdapter adapter;
    private String packageName;
    private PackageManager packageManager;
    private ArrayList<LabelSpec> items;
    /**
     * Set in onCreate only when Uninstall heads the list; onClick relies on it to shift every
     * index by one.
     */
    private boolean uninstallable = false;

    /**
     * The package name goes into the arguments under pkg_name, which Android keeps across fragment
     * recreation; onCreate reads it back under that same key.
     */
    public static LongClickDialogFragment newInstance(String packageName) {
        LongClickDialogFragment fragment = new LongClickDialogFragment();
        Bundle args = new Bundle();
        args.putString("pkg_name", packageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageName = getArguments().getString("pkg_name");
        items = new ArrayList<LabelSpec>();
        packageManager = getActivity().getPackageManager();

        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, which leaves
            // only Share and AppInfo with uninstallable false.
            int flags = packageManager.getApplicationInfo(packageName, 0).flags;
            // bit 0: may be uninstalled, bit 1: updated system app
            int state = 0;
            // is a user installed app:
            if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Example: a downloaded app has FLAG_SYSTEM clear, so state becomes 1; state
                // reaches 3 only when FLAG_SYSTEM is clear and FLAG_UPDATED_SYSTEM_APP is set, and
                // any app with FLAG_SYSTEM stays at 0.
                state = 1;
                if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ) {
                    state = 3;
                }
            }

            // Only bit 0 is tested, so Uninstall is offered exactly when FLAG_SYSTEM is clear, and
            // it is added first so it takes index 0.
            if ((state & 1) != 0) {
                items.add(new LabelSpec("Uninstall"));
                uninstallable = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Share and AppInfo always follow the optional Uninstall, giving two or three rows.
        items.add(new LabelSpec("Share"));
        items.add(new LabelSpec("AppInfo"));

        adapter = new ArrayAdapter<LabelSpec>(getActivity(),
                R.layout.add_list_item,
                R.id.item_text,
                items) {

            @Override
            public final View getView ( final int position, final View convertView, final ViewGroup parent ) {
                // The base ArrayAdapter fills the row from the item's toString; the text is then
                // overwritten with the LabelSpec's text field.
                final View v = super.getView( position, convertView, parent );
                ( (TextView) v.findViewById( R.id.item_text )).setText( items.get( position ).text );
                return v;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog theme is applied through a wrapper context, so only this dialog gets it, not
        // the activity.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        Dialog dialog = new AlertDialog.Builder(ctw).setAdapter(adapter, this).setTitle("Options").create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row index in items: with Uninstall present, 0 is Uninstall, 1 Share, 2
        // AppInfo; without it, 0 is Share and 1 AppInfo, so case 2 fires only for uninstallable
        // apps.
        switch (which) {
            case 0:
                if (uninstallable) {
                    // The package: URI tells the system uninstall screen started by
                    // ACTION_UNINSTALL_PACKAGE which app to remove.
                    Uri packageUri = Uri.parse("package:" + packageName);
                    Intent uninstallIntent =
                            new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                    startActivity(uninstallIntent);
                    break;
                }

                // Index 0 without Uninstall is the Share row: an AppPackageEvent for this package
                // is posted on the object SharedInstanceHolder returns.
                AppPackageEvent appPackageEvent = new AppPackageEvent(packageName);
                SharedInstanceHolder.getInstance().post(appPackageEvent);
                break;
            case 1:
                if (uninstallable) {
                    AppPackageEvent packageEvent = new AppPackageEvent(packageName);
                    SharedInstanceHolder.getInstance().post(packageEvent);
                    break;
                }

                // Index 1 without Uninstall is the AppInfo row, opening the system app details
                // screen for the package.
                Intent intent = new Intent(android.provider.Settings
                        .ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",
                        packageName, null));
                // NEW_TASK starts the settings screen in its own task, and EXCLUDE_FROM_RECENTS
                // keeps that task out of the recents list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);

                break;
            case 2:
                Intent detailsIntent = new Intent(android.provider.Settings
                        .ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",
                        packageName, null));
                detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(detailsIntent);
                break;
        }
    }
}
