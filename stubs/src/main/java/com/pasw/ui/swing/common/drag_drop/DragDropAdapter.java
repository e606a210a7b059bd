// Stand-in for the desktop client's extension API (com.pasw): the source side of a drag: what is dragged.
package com.pasw.ui.swing.common.drag_drop;

public abstract class DragDropAdapter {
    protected Object mTransferData;

    public Object getTransferData() {
        return mTransferData;
    }
}
