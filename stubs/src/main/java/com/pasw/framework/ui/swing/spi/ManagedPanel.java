// Stand-in for the desktop client's extension API (com.pasw): panel managed by a node dialog.
package com.pasw.framework.ui.swing.spi;

import com.pasw.framework.common.core.Properties;
import com.pasw.framework.ui.swing.ManagedPanelContext;

public interface ManagedPanel {
    ManagedUIElement createManagedUIElement(String elementId);
    void disposeManagedPanel();
    String getPanelId();
    void initManagedPanel(String panelId, Properties properties, ManagedPanelContext context);
}
