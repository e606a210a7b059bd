// Stand-in for the desktop client's extension API (com.pasw): context handed to a managed panel.
package com.pasw.framework.ui.swing;

public interface ManagedPanelContext {
    ExtensionObjectSwingUI getExtensionObjectUI();
}
