/*
 * Lifecycle callbacks in fragment form: view creation and teardown, inflation with arguments,
 * creation, state saving, and start, resume, pause and stop.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface FragmentLifecycle {
    View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);

    void onDestroyView();

    void onInflate(Activity activity, Bundle bundle, Bundle bundle2);

    void onCreate(Bundle bnd);

    void onStart();

    void onSaveInstanceState(Bundle outState);

    void onResume();

    void onPause();

    void onStop();
}
