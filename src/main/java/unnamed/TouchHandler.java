package unnamed;

import android.view.MotionEvent;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * init takes a PhotoViewAttacher, whereas onTouchEvent takes the platform MotionEvent.
 */
public interface TouchHandler {

    void init(PhotoViewAttacher e);

    boolean onTouchEvent(MotionEvent e);

    boolean isReady();
}
