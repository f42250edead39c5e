/*
 * A PhoneStateListener that broadcasts the lock screen's dismiss action when a call starts
 * ringing.
 */
package unnamed;

import android.app.Application;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Takes the lock overlay away when a call rings, so the call can be answered.
 */
public final class CallStateListener extends PhoneStateListener {
    private final Application application;

    public CallStateListener(Application application) {
        this.application = application;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // Only the ringing state sends the broadcast; idle and off-hook do nothing here.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            application.sendBroadcast(new Intent("com.lockscreen.dismiss"));
        }
    }
}
