package com.albelio.launcher.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class Launcher$19 extends AnimatorListenerAdapter
{
    final Launcher launcher;

    Launcher$19(Launcher launcher)
    {
        super();
        this.launcher = launcher;
    }

    /**
     * On start, the workspace is deactivated and hidden along with the search bar (4 is
     * View.INVISIBLE, which keeps their layout space). The hotseat is faded only on non-large
     * screens.
     */
    @Override
    public final void onAnimationStart(Animator animator1)
    {
        super.onAnimationStart(animator1);
        Launcher.workspace.setActive(false);
        Launcher.workspace.setVisibility(4);
        launcher.searchBar.setVisibility(4);
        Launcher launcher1 = launcher;
        if (!LauncherApplication.isScreenLarge())
        {
            launcher1.hotseat.setAlpha(0.0F);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator1)
    {
        super.onAnimationEnd(animator1);
    }
}
