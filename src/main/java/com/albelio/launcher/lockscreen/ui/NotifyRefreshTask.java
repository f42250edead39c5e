package com.albelio.launcher.lockscreen.ui;

/**
 * Refresh task to refresh the notification list view.
 *
 */
public final class NotifyRefreshTask implements Runnable {

    final LockView view;

    public NotifyRefreshTask(LockView v) {
        this.view = v;
    }

    @Override
    public final void run() {
        // Runs on the main thread. The adapter exists only in the wide layout.
        view.adapter.notifyDataSetChanged();
    }
}
