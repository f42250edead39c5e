package unnamed;

import java.util.ArrayList;

/** Keeps the drop targets a drag started on the launcher's drag layer is offered to. */
public final class DragController {
    public final ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();

    public final void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }
}
