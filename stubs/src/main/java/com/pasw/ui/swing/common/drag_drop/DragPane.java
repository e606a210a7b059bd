// Stand-in for the desktop client's extension API (com.pasw): glass pane that shows a drag and hands the drop to its drop targets.
package com.pasw.ui.swing.common.drag_drop;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class DragPane extends JComponent {
    private final List<IDropListener> dropListeners = new ArrayList<IDropListener>();
    private DragDropAdapter adapter;
    private BufferedImage image;
    private Point screenPoint;

    public void addDropListener(IDropListener listener) {
        dropListeners.add(listener);
    }

    void startDrag(DragDropAdapter adapter, BufferedImage image) {
        this.adapter = adapter;
        this.image = image;
        setVisible(true);
    }

    void dragTo(Point screenPoint) {
        this.screenPoint = screenPoint;
        setCursor(targetAt(screenPoint) != null ? Cursor.getDefaultCursor() : DragSource.DefaultMoveNoDrop);
        repaint();
    }

    /** Hands the drop to the first target that takes the drag at this point. */
    void drop(Point screenPoint) {
        IDropListener target = targetAt(screenPoint);
        DragDropAdapter dropped = adapter;
        adapter = null;
        image = null;
        setVisible(false);
        setCursor(Cursor.getDefaultCursor());
        if (target != null) {
            target.itemDropped(new DropEvent(dropped, screenPoint));
        }
    }

    private IDropListener targetAt(Point screenPoint) {
        for (IDropListener listener : new ArrayList<IDropListener>(dropListeners)) {
            if (listener.dragItemOver(screenPoint, adapter) != null) {
                return listener;
            }
        }
        return null;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (image != null && screenPoint != null && isShowing()) {
            Point p = new Point(screenPoint);
            SwingUtilities.convertPointFromScreen(p, this);
            g.drawImage(image, p.x, p.y, null);
        }
    }
}
