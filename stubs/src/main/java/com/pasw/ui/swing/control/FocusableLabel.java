// Stand-in for the desktop client's extension API (com.pasw): label that can take the keyboard focus.
package com.pasw.ui.swing.control;

import javax.swing.JLabel;

public class FocusableLabel extends JLabel {
    public FocusableLabel(String text) {
        super(text);
        setFocusable(true);
    }
}
