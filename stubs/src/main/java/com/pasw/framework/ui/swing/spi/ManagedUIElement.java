// Stand-in for the desktop client's extension API (com.pasw): element of a managed panel.
package com.pasw.framework.ui.swing.spi;

import com.pasw.framework.ui.swing.ItemMover;

import java.util.List;

import javax.swing.JComponent;

public interface ManagedUIElement extends ItemMover {
    List<JComponent> getFocusComponents();
    JComponent getLayoutComponent();
    boolean hasSelection();
    boolean isCopy();
}
