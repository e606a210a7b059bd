// Stand-in for the desktop client's extension API (com.pasw): kinds of dialog events.
package com.pasw.framework.ui.swing;

public enum SwingUIEventType {
    apply, controlSelectionChanged, controlValueChanged, inputDataModelChanged, menuSelected, refresh, reset
}
