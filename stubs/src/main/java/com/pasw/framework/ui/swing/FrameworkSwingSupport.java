// Stand-in for the desktop client's extension API (com.pasw): the client's Swing support.
package com.pasw.framework.ui.swing;

public interface FrameworkSwingSupport {
    /** Shows the help of the dialog; false when the client has none for it. */
    boolean helpRequested(ExtensionObjectSwingUI ui);
}
