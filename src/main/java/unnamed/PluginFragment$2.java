package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Queued inflate step; priority 0 is the lowest, so removeCallbacksFrom drops it only when called
 * with 0 or less.
 */
public final class PluginFragment$2 implements PluginFragment.Callback {
    final Bundle extras;
    final Activity activity;
    final Bundle savedInstanceState;
    final PluginFragment fragment;

    public PluginFragment$2(PluginFragment fragment, Activity activity, Bundle savedInstanceState,
            Bundle extras) {
        this.fragment = fragment;
        this.activity = activity;
        this.savedInstanceState = savedInstanceState;
        this.extras = extras;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final void execute() {
        // Dereferences delegate, so this must run only after the delegate is set.
        fragment.delegate.onInflate(activity, savedInstanceState, extras);
    }
}
