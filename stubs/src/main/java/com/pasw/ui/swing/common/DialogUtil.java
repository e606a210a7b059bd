// Stand-in for the desktop client's extension API (com.pasw): layout and listener helpers of the client's dialogs.
package com.pasw.ui.swing.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.event.MouseInputListener;

public class DialogUtil {
    /** Adds the component to a GridBagLayout container at column x, row y. */
    public static void addUsingGBL(Container container, Component component, GridBagConstraints gbc, int x, int y, int width, int height, int anchor, Insets insets) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = width;
        gbc.gridheight = height;
        gbc.anchor = anchor;
        gbc.insets = insets;
        container.add(component, gbc);
    }

    /** Puts the listener ahead of the component's own mouse listeners, so it sees each event first. */
    public static void modifyMouseInputListeners(Component component, MouseInputListener listener) {
        MouseListener[] mouseListeners = component.getMouseListeners();
        MouseMotionListener[] motionListeners = component.getMouseMotionListeners();
        for (MouseListener l : mouseListeners) {
            component.removeMouseListener(l);
        }
        for (MouseMotionListener l : motionListeners) {
            component.removeMouseMotionListener(l);
        }
        component.addMouseListener(listener);
        component.addMouseMotionListener(listener);
        for (MouseListener l : mouseListeners) {
            component.addMouseListener(l);
        }
        for (MouseMotionListener l : motionListeners) {
            component.addMouseMotionListener(l);
        }
    }
}
