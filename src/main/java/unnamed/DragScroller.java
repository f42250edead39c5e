/*
 * Works on the main looper. setAlarm replaces any earlier post, and run checks the stored alarm
 * time again, so only the latest setting ever reaches the listener.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A one-shot alarm on the main thread, timed on the handler's clock: setAlarm(ms) tells the listener after that delay unless the
 * alarm is set again or cleared (alarmTime 0, pending false) first.
 */
public final class DragScroller implements Runnable {
    public long alarmTime;
    public boolean pending;
    public AnimationCallback listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public final void setAlarm(long delay) {
        alarmTime = SystemClock.uptimeMillis() + delay;
        pending = true;
        // Removes an earlier post, so at most one run is queued.
        handler.removeCallbacks(this);
        handler.postDelayed(this, delay);
    }

    @Override
    public final void run() {
        // A cleared or reset alarm leaves this run without effect.
        if (!pending || SystemClock.uptimeMillis() < alarmTime) {
            return;
        }
        pending = false;
        if (listener != null) {
            listener.onAlarm();
        }
    }
}
