package unnamed;

import android.os.Bundle;

/**
 * Queued create step with priority 1, after inflate (0) and before view creation (2).
 */
public final class PluginFragment$3 implements PluginFragment.Callback {
    final PluginFragment fragment;
    final Bundle savedState;

    public PluginFragment$3(PluginFragment fragment, Bundle savedState) {
        this.fragment = fragment;
        this.savedState = savedState;
    }

    @Override
    public final int getPriority() {
        return 1;
    }

    @Override
    public final void execute() {
        fragment.delegate.onCreate(savedState);
    }
}
