package unnamed;

import android.view.MotionEvent;

/**
 * init takes a MotionEvent2, whereas onTouchEvent takes the platform MotionEvent.
 */
public interface TouchHandler {

    void init(MotionEvent2 e);

    boolean onTouchEvent(MotionEvent e);

    boolean isReady();
}
