/*
 * Dialog button listener that launches a stored Intent for a result, through either a Fragment or
 * an Activity, then dismisses the dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

public final class StartActivityClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final Fragment fragment;
    private final Intent intent;
    private final int requestCode;

    public StartActivityClickListener(Activity activity, Intent intent, int requestCode) {
        this.activity = activity;
        this.fragment = null;
        this.intent = intent;
        this.requestCode = requestCode;
    }

    public StartActivityClickListener(Fragment fragment, Intent intent, int requestCode) {
        this.activity = null;
        this.fragment = fragment;
        this.intent = intent;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // If no activity can handle the intent, the exception skips dismiss and is swallowed, so
        // the dialog stays open.
        try {
            // The fragment route wins whenever a fragment was given; each constructor sets only
            // one of activity and fragment.
            if (this.intent != null && this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, this.requestCode);
            } else if (this.intent != null) {
                // Only instances from the Activity constructor reach here with a non-null intent.
                this.activity.startActivityForResult(this.intent, this.requestCode);
            }
            // Also runs when the intent is null, so the click then only closes the dialog.
            dialogInterface.dismiss();
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
