// Stand-in for the desktop client's extension API (com.pasw): a drop target on a drag pane.
package com.pasw.ui.swing.common.drag_drop;

import java.awt.Cursor;
import java.awt.Point;

public interface IDropListener {
    boolean canDrop(DragDropAdapter adapter);

    /** The cursor to show while the drag is at the screen point, or null when this target does not take it there. */
    Cursor dragItemOver(Point screenPoint, DragDropAdapter adapter);

    void itemDropped(DropEvent event);
}
