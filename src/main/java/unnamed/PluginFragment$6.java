package unnamed;

/**
 * Queued destroy-view step; at priority 5 it is the first removed by removeCallbacksFrom.
 */
public final class PluginFragment$6 implements PluginFragment.Callback {
    final PluginFragment fragment;

    public PluginFragment$6(PluginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getPriority() {
        return 5;
    }

    @Override
    public final void execute() {
        fragment.delegate.onDestroyView();
    }
}
