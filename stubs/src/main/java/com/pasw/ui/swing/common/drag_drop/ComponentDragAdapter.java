// Stand-in for the desktop client's extension API (com.pasw): drags from a component: arms on press, drags over the pane, drops on release.
package com.pasw.ui.swing.common.drag_drop;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.event.MouseInputListener;

public class ComponentDragAdapter extends DragDropAdapter implements MouseInputListener {
    /** Pixels the mouse must move with the button down before a drag starts. */
    private static final int DRAG_THRESHOLD = 4;

    private final DragPane dragPane;
    protected MouseEvent mDndArmedEvent;
    private boolean dragging;

    /** The name only labels the drag source. */
    public ComponentDragAdapter(DragPane dragPane, String name) {
        this.dragPane = dragPane;
    }

    /** Sets mTransferData when a drag starts; by default the dragged component itself. */
    protected void acquireTransferData() {
        mTransferData = mDndArmedEvent.getComponent();
    }

    /** The image shown under the cursor while dragging; by default the component as painted. */
    protected BufferedImage getDragImage(Component component) {
        BufferedImage image = new BufferedImage(Math.max(component.getWidth(), 1), Math.max(component.getHeight(), 1), BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        component.paint(g);
        g.dispose();
        return image;
    }

    public void mousePressed(MouseEvent e) {
        mDndArmedEvent = null;
        if (!e.isConsumed() && e.getButton() == MouseEvent.BUTTON1) {
            mDndArmedEvent = e;
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (mDndArmedEvent == null) {
            return;
        }
        if (!dragging) {
            if (Math.abs(e.getX() - mDndArmedEvent.getX()) < DRAG_THRESHOLD && Math.abs(e.getY() - mDndArmedEvent.getY()) < DRAG_THRESHOLD) {
                return;
            }
            dragging = true;
            acquireTransferData();
            dragPane.startDrag(this, getDragImage(e.getComponent()));
        }
        dragPane.dragTo(e.getLocationOnScreen());
    }

    public void mouseReleased(MouseEvent e) {
        if (dragging) {
            dragging = false;
            dragPane.drop(e.getLocationOnScreen());
        }
        mDndArmedEvent = null;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
}
