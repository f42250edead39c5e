/*
 * Puts an android.widget.Scroller behind CompatHelper's methods. A fling started through setLayout
 * must be advanced by calling isAvailable each frame before getColumnCount and getRowCount give
 * the current X and Y offsets. refresh ends the fling at once, and isEnabled reports whether it
 * has finished.
 */
package unnamed;

import android.content.Context;
import android.widget.Scroller;

public final class ScrollerWrapper extends CompatHelper{

    private final Scroller scroller;

    public ScrollerWrapper(Context context) {
        scroller = new Scroller(context);
    }

    @Override
    public final boolean isAvailable() {
        // Computes the current position for this moment and returns true while the fling is still
        // running; without this call the X and Y values do not advance.
        return this.scroller.computeScrollOffset();
    }

    @Override
    public final void setLayout(int currentX, int currentY, int velocityX, int velocityY, int x1, int x2,
                                int y1, int y2) {
        this.scroller.fling(currentX, currentY, velocityX, velocityY, x1, x2, y1, y2);
    }

    @Override
    public final void refresh() {
        this.scroller.forceFinished(true);
    }

    @Override
    public final boolean isEnabled() {
        return this.scroller.isFinished();
    }

    @Override
    public final int getColumnCount() {
        return this.scroller.getCurrX();
    }

    @Override
    public final int getRowCount() {
        return this.scroller.getCurrY();
    }
}
