// Stand-in for the desktop client's extension API (com.pasw): a component items can be dragged from and to.
package com.pasw.framework.ui.swing;

import java.util.List;

import javax.swing.JComponent;

public interface ItemMover {
    JComponent getComponent();
    List<Object> getTransferData(String operationId, boolean commit);
    boolean canTransfer(List<Object> data);
    void transferData(List<Object> data);
}
