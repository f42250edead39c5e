/*
 * Runs one drag at a time over a set of drop targets. startDrag creates a DragObject and adds its
 * picture to the drag layer. onTouchEvent then feeds every move to handleMove, which moves the
 * picture and uses findDropTarget to send enter, over and exit. An up or cancel ends the drag in
 * drop, which hands the item to the last target, reports to the source and removes the picture.
 * dragObject and lastTarget are the state shared between these steps, and both are cleared when
 * the drag ends.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.albelio.launcher.app.DragLayer;
import com.albelio.launcher.app.DragView;

import java.util.ArrayList;

/**
 * Keeps the drop targets a drag started on the launcher's drag layer is offered to, and runs the
 * drag: the picture follows the touch, the target under it is told of enter, over and exit, and
 * the drop goes to it when it accepts the item.
 */
public final class DragController {
    /**
     * findDropTarget searches this list from the end, so a target added later wins where two
     * frames overlap.
     */
    public final ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();
    /** The last touch point on the drag layer, where a drag that starts now is held. */
    private int motionX;
    private int motionY;
    /**
     * Kept so that drop can remove the picture from the layer it was added to.
     */
    private DragLayer dragLayer;
    /**
     * Non-null exactly while a drag runs; isDragging and onTouchEvent decide by it.
     */
    private DragSource.DragObject dragObject;
    /**
     * Remembered so that a change of target sends exit to the old one before enter to the new one.
     */
    private DropTarget lastTarget;
    /**
     * Reused by findDropTarget on every move, so hit testing allocates nothing.
     */
    private final int[] coordinates = new int[2];
    private final Rect hitRect = new Rect();

    public final void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    public final boolean isDragging() {
        return dragObject != null;
    }

    /**
     * Starts dragging the picture of an item whose view has its top left at (viewX, viewY) of the
     * drag layer, held at the last touch point.
     */
    public final void startDrag(DragLayer layer, Bitmap b, int viewX, int viewY, DragSource source, Object dragInfo) {
        dragLayer = layer;
        DragSource.DragObject d = new DragSource.DragObject();
        // Offset of the touch inside the view. A touch at (120, 300) over a view whose top left is
        // at (100, 260) gives (20, 40), and the picture keeps that offset as it moves.
        d.xOffset = motionX - viewX;
        d.yOffset = motionY - viewY;
        d.dragSource = source;
        d.dragInfo = dragInfo;
        d.dragView = new DragView(layer.getContext(), b);
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(b.getWidth(), b.getHeight());
        // handleMove places the picture through lp.x and lp.y.
        lp.customPosition = true;
        layer.addView(d.dragView, lp);
        dragObject = d;
        // Places the picture at once and sends enter to the target under the finger before any
        // move arrives.
        handleMove(motionX, motionY);
    }

    /** Takes the touch events of the drag layer; true while they belong to a drag. */
    public final boolean onTouchEvent(MotionEvent ev) {
        // Stored even when no drag runs, so a drag started later is held where the finger is.
        motionX = (int) ev.getX();
        motionY = (int) ev.getY();
        if (dragObject == null) {
            // With no drag running, the event is left to the layer's other handling.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                handleMove(motionX, motionY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final point is processed first, so lastTarget matches where the finger
                // lifted; a cancel also drops at that point.
                handleMove(motionX, motionY);
                drop();
                break;
        }
        return true;
    }

    private void handleMove(int x, int y) {
        DragSource.DragObject d = dragObject;
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) d.dragView.getLayoutParams();
        // Keeps the touch's offset into the picture: with offset (20, 40), a touch at (200, 500)
        // puts the picture's top left at (180, 460).
        lp.x = x - d.xOffset;
        lp.y = y - d.yOffset;
        d.dragView.requestLayout();
        // This call also sets d.x and d.y, in the target's coordinates, before any callback reads
        // them.
        DropTarget target = findDropTarget(x, y);
        if (target != lastTarget) {
            if (lastTarget != null) {
                lastTarget.onDragExit(d);
            }
            if (target != null) {
                target.onDragEnter(d);
            }
            lastTarget = target;
        }
        if (target != null) {
            // Over is sent on every move, including the move that sent enter.
            target.onDragOver(d);
        }
    }

    private void drop() {
        DragSource.DragObject d = dragObject;
        DropTarget target = lastTarget;
        // Set before the target callbacks run, so they can tell the drag is ending.
        d.dragComplete = true;
        boolean accepted = false;
        if (target != null) {
            // The target always gets exit first, whether or not it then accepts the drop.
            target.onDragExit(d);
            if (target.acceptDrop(d)) {
                target.onDrop(d);
                accepted = true;
            }
        }
        // Cleared before the source is told, so isDragging already reads false inside its
        // callback.
        dragObject = null;
        lastTarget = null;
        // target is null when the finger lifted over no target; isFlingToDelete is always false on
        // this path.
        d.dragSource.onDropCompleted((View) target, d, false, accepted);
        // The picture is removed only while it is still attached to a parent.
        if (d.dragView.getParent() != null) {
            dragLayer.removeView(d.dragView);
        }
    }

    /**
     * The topmost enabled target whose frame holds the point; the drag's x and y become the point
     * in that target's coordinates.
     */
    private DropTarget findDropTarget(int x, int y) {
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            View view = (View) target;
            if (!target.isDropEnabled() || !view.isShown()) {
                continue;
            }
            target.getLocation(coordinates);
            // Rect.contains includes the left and top edges but not the right and bottom ones: a
            // 200x100 target at (40, 600) is hit for x 40 to 239 and y 600 to 699.
            hitRect.set(coordinates[0], coordinates[1], coordinates[0] + view.getWidth(), coordinates[1] + view.getHeight());
            if (hitRect.contains(x, y)) {
                dragObject.x = x - coordinates[0];
                dragObject.y = y - coordinates[1];
                return target;
            }
        }
        // Over no target, the point stays in drag layer coordinates.
        dragObject.x = x;
        dragObject.y = y;
        return null;
    }
}
