/*
 * Turns alarm broadcasts into a "com.lockscreen.dismiss" broadcast. An action containing
 * "alarm_alert", or the clock's ALARM_DONE, sends it; the clock's snooze and dismiss actions are
 * matched but do nothing.
 */
package com.albelio.launcher.lockscreen.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
* 普通闹钟通知
*/
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The match ignores case and looks for a substring, so any alarm action that includes
        // alarm_alert qualifies. None of the exact clock actions below contain that text.
        if (action.toLowerCase().contains("alarm_alert")) {
            Intent alarmIntent = new Intent();
            alarmIntent.setAction("com.lockscreen.dismiss");
            context.sendBroadcast(alarmIntent);
        } else if ("com.android.deskclock.ALARM_SNOOZE".equals(action)) {
            // from Android Clock
        } else if ("com.android.deskclock.ALARM_DISMISS".equals(action)) {
            // from Android Clock
        } else if ("com.android.deskclock.ALARM_DONE".equals(action)) {
            // from Android Clock
            Intent alarmIntent = new Intent();
            alarmIntent.setAction("com.lockscreen.dismiss");
            context.sendBroadcast(alarmIntent);
        }
    }
}
