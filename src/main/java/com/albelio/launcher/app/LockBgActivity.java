/*
 * The activity registers with the shared event holder in onCreate and unregisters in onDestroy, so
 * LockScreenHiddenEvent reaches it only while it exists.
 */
package com.albelio.launcher.app;

import android.app.Activity;
import android.os.Bundle;

import com.squareup.otto.Subscribe;

import unnamed.LockScreenHiddenEvent;
import unnamed.SharedInstanceHolder;

/**
 * An empty see-through screen that LockScreenService starts under its overlay each time the
 * overlay shows, so the app that was in front goes to the background while the phone is locked.
 * It leaves when the overlay goes, or at once if the overlay went before it came up.
 */
public class LockBgActivity extends Activity {
    /**
     * Read only in onCreate. It covers a hide that happened before this activity could register
     * for the event.
     */
    public static boolean lockScreenHidden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedInstanceHolder.getInstance().register(this);
        if (lockScreenHidden) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        SharedInstanceHolder.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onLockScreenHidden(LockScreenHiddenEvent event) {
        finish();
    }
}
