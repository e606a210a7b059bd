// Stand-in for the desktop client's extension API (com.pasw): a drop on a drag pane.
package com.pasw.ui.swing.common.drag_drop;

import java.awt.Point;

public class DropEvent {
    private final DragDropAdapter dragSourceAdapter;
    private final Point dropLocation;

    public DropEvent(DragDropAdapter dragSourceAdapter, Point dropLocation) {
        this.dragSourceAdapter = dragSourceAdapter;
        this.dropLocation = dropLocation;
    }

    public DragDropAdapter getDragSourceAdapter() {
        return dragSourceAdapter;
    }

    /** The drop point in screen coordinates. */
    public Point getDropLocation() {
        return dropLocation;
    }
}
