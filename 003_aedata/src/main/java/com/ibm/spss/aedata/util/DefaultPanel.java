/*
 * Subclass of DefaultControlPanel that adds a grid placement overload filling in
 * UIUtilities.DEFAULT_INSETS when no insets are given. The full overload only forwards to the
 * superclass.
 */
package com.ibm.spss.aedata.util;

import com.pasw.ui.swing.control.DefaultControlPanel;

import java.awt.Insets;

import javax.swing.JComponent;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00A9 Copyright IBM Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n"
)
public class DefaultPanel extends DefaultControlPanel {
	public DefaultPanel(final String id) {
		super(id);
	}

	public DefaultPanel(final String id, final Boolean setAccessibleTitle) {
		// The Boolean is unboxed, so a null argument throws NullPointerException.
		super(id, setAccessibleTitle.booleanValue());
	}


	@Override
	public void addComponent(final JComponent component, final int gridx, final int gridy, final int gridWidth, final int gridHeight, final double weightx, final double weighty, final int fill, final int anchor,
			final Insets insets) {
		super.addComponent(component, gridx, gridy, gridWidth, gridHeight, weightx, weighty, fill, anchor, insets);
	}

	public void addComponent(final JComponent component, final int gridx, final int gridy, final int gridWidth, final int gridHeight, final double weightx, final double weighty, final int fill, final int anchor) {
		// This goes through the overridable ten-argument version. For example, addComponent(c, 0,
		// 1, 1, 1, 1.0, 0.0, fill, anchor) places c at gridx 0, gridy 1 with the default insets.
		addComponent(component, gridx, gridy, gridWidth, gridHeight, weightx, weighty, fill, anchor, UIUtilities.DEFAULT_INSETS);
	}
}
