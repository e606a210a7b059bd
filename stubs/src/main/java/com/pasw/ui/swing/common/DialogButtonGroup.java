// Stand-in for the desktop client's extension API (com.pasw): button group of dialog radio buttons.
package com.pasw.ui.swing.common;

import javax.swing.ButtonGroup;

public class DialogButtonGroup extends ButtonGroup {
}
