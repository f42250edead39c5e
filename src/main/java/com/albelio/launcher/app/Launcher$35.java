package com.albelio.launcher.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class Launcher$35 extends AnimatorListenerAdapter
{
    final Launcher launcher;

    Launcher$35(Launcher launcher)
    {
        super();
        this.launcher = launcher;
    }

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        // Posts delayedRunnable to run 500 ms after the animation ends. Nothing is posted while
        // the static workspace is null.
        if (Launcher.workspace != null)
        {
            Launcher.workspace.postDelayed(launcher.delayedRunnable, 500L);
            return;
        } else
        {
            return;
        }
    }
}
