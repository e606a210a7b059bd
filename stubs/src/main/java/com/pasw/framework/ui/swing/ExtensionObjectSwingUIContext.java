// Stand-in for the desktop client's extension API (com.pasw): context handed to a dialog peer.
package com.pasw.framework.ui.swing;

public interface ExtensionObjectSwingUIContext {
}
