package com.albelio.launcher.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class Launcher$FolderBinder$3$1 extends AnimatorListenerAdapter
{
    final FolderIcon icon;
    final Launcher$FolderBinder$3 parent;

    Launcher$FolderBinder$3$1(Launcher$FolderBinder$3 runnable, FolderIcon foldericon)
    {
        super();
        parent = runnable;
        icon = foldericon;
    }

    /**
     * Holds the application monitor, the same lock run() uses, so notifyAll is legal. It wakes
     * waiters once the icon's grow animation finishes.
     */
    @Override
    public final void onAnimationEnd(Animator animator)
    {
        synchronized (parent.application)
        {
            icon.invalidate();
            parent.application.notifyAll();
        }
    }
}
