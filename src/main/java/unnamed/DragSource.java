/*
 * Defines the source side of a drag, plus the DragObject that DragController fills in and passes
 * to both source and target callbacks.
 */
package unnamed;

import android.view.View;

import com.albelio.launcher.app.DragView;

/** A view that items can be dragged out of (the workspace, a folder). */
public interface DragSource {
    boolean supportsFlingToDelete();

    void onFlingToDeleteCompleted();

    /** Told once the drag it started is over; success when a target took the item. */
    void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success);

    /** What is being dragged and where: touch point, offset of the touch in the view, the item. */
    public static final class DragObject {
        /**
         * Stays -1 until DragController sets the point. Over a target it is in that target's
         * coordinates; otherwise it is in the drag layer's.
         */
        public int x = -1;
        public int y = -1;
        public int xOffset = -1;
        public int yOffset = -1;
        /**
         * DragController sets this to true just before the drop callbacks run.
         */
        public boolean dragComplete = false;
        public DragView dragView = null;
        public Object dragInfo = null;
        public DragSource dragSource = null;
        public boolean deferDragViewCleanupPostAnimation = true;
    }
}
