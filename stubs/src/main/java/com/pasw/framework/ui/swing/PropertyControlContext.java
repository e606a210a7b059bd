// Stand-in for the desktop client's extension API (com.pasw): context handed to a property control.
package com.pasw.framework.ui.swing;

public interface PropertyControlContext {
    ExtensionObjectSwingUI getExtensionObjectUI();
    void notifyControlValueChanged(String propertyName);
}
