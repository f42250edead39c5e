/*
 * Follows screen power changes from system broadcasts. Screen-off and screen-on each set the
 * static screenOn flag and post a ScreenChangeEvent (2 for off, 4 for on) through
 * SharedInstanceHolder's instance. Boot completion is matched but ignored.
 */
package com.albelio.launcher.lockscreen.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ScreenChangeEvent;
import unnamed.SharedInstanceHolder;
import unnamed.TraceHelper;

public class LockScreenReceiver extends BroadcastReceiver {
    /**
     * Shared by all instances and false until the first screen-on broadcast arrives.
     */
    public static boolean screenOn;
    public static boolean isScreenOn()
    {
        return screenOn;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String act = intent.getAction();
        TraceHelper.trace();
        if (act.equals(Intent.ACTION_SCREEN_OFF))
        {
           // The flag is set before posting, so a listener that calls isScreenOn already sees the
           // new state.
           screenOn = false;
            SharedInstanceHolder.getInstance().post(new ScreenChangeEvent(2));
        }
        else if (act.equals(Intent.ACTION_SCREEN_ON))
        {
            screenOn = true;
            SharedInstanceHolder.getInstance().post(new ScreenChangeEvent(4));
        }
        else if(act.equals(Intent.ACTION_BOOT_COMPLETED))
        {
        }
    }

}
