/*
 * Defines what DragController sends to a target: enter, over and exit while the drag passes, then
 * acceptDrop and onDrop on release.
 */
package unnamed;

import android.graphics.PointF;

/** A view that takes dropped items (the workspace, a folder). */
public interface DropTarget {
    /**
     * Disabled targets are skipped during hit testing.
     */
    boolean isDropEnabled();

    boolean acceptDrop(DragSource.DragObject d);

    void onDragEnter(DragSource.DragObject d);

    void onDragOver(DragSource.DragObject d);

    void onDragExit(DragSource.DragObject d);

    void onDrop(DragSource.DragObject d);

    void onFlingToDelete(DragSource.DragObject d, PointF velocity);

    /** The target's top left corner in drag layer coordinates. */
    void getLocation(int[] pos);
}
