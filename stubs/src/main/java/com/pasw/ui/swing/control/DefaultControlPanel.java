// Stand-in for the desktop client's extension API (com.pasw): panel of the client's property controls, laid out on a grid.
package com.pasw.ui.swing.control;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DefaultControlPanel extends JPanel {
    public DefaultControlPanel(String id) {
        this(id, false);
    }

    public DefaultControlPanel(String id, boolean setAccessibleTitle) {
        super(new GridBagLayout());
        if (setAccessibleTitle) {
            getAccessibleContext().setAccessibleName(id);
        }
    }

    /**
     * Adds a component to the grid. The first position is the row and the second the column
     * (a label at 0,0 sits left of a field at 0,1; a button row at 1,0 sits below 0,0).
     */
    public void addComponent(JComponent component, int row, int column, int width, int height, double weightx, double weighty, int fill, int anchor, Insets insets) {
        GridBagConstraints gbc = new GridBagConstraints(column, row, width, height, weightx, weighty, anchor, fill, insets, 0, 0);
        add(component, gbc);
    }
}
