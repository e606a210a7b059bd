// Stand-in for the desktop client's extension API (com.pasw): a node's Swing dialog.
package com.pasw.framework.ui.swing;

import com.pasw.framework.common.extension.ExtensionObject;
import com.pasw.framework.ui.common.UICallbackRequest;
import com.pasw.framework.ui.swing.spi.ManagedPanel;
import com.pasw.framework.ui.swing.spi.ManagedUIElement;
import com.pasw.framework.ui.swing.spi.PropertyControl;

import javax.swing.JTabbedPane;

public interface ExtensionObjectSwingUI {
    ExtensionObject getExtensionObject();
    SwingResourceProvider getSwingResourceProvider();
    JTabbedPane getJTabbedPane();
    UICallbackRequest newUICallbackRequest(String actionName, String parameter);
    /** Runs the action in the client; null when the client does not handle it. */
    Object invokeUICallback(UICallbackRequest request);
    PropertyControl getPropertyControl(String propertyName);
    ManagedPanel getManagedPanel(String panelId);
    ManagedUIElement getManagedUIElement(String elementId);
    Object getControlValue(String propertyName);
    void setControlValue(String propertyName, Object value);
}
