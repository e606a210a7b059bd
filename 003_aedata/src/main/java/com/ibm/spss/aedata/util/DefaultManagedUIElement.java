/*
 * Abstract base for a managed UI element whose whole content is one DefaultPanel. That panel is
 * returned as the component, the layout component and the only focus component. The constructor
 * creates the panel and sets the resource provider, then calls initUIComponents and
 * addUICompoenets in that order, so controls are built before they are placed. Transfer support
 * accepts any data, ignores it and offers an empty list.
 */
package com.ibm.spss.aedata.util;

import com.pasw.framework.ui.swing.SwingResourceProvider;
import com.pasw.framework.ui.swing.spi.ManagedUIElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00A9 Copyright IBM Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n"
)
public abstract class DefaultManagedUIElement<UIPeerType extends DefaultUIPeer<?>> extends DefaultUIControl<UIPeerType> implements ManagedUIElement {
	private DefaultPanel mainPanel;

	/**
	 * The abstract hooks run inside this constructor, before the subclass's field initializers and
	 * constructor body. Subclass fields are therefore still unset while the hooks run.
	 */
	public DefaultManagedUIElement(final SwingResourceProvider swingResourceProvider) {
		mainPanel = new DefaultPanel("");

		initSwingResourceProvider(swingResourceProvider);
		initUIComponents();
		addUICompoenets();
	}

	public DefaultPanel getMainPanel() {
		return mainPanel;
	}

	abstract protected void initUIComponents();

	abstract protected void addUICompoenets();

	@Override
	public JComponent getComponent() {
		return getMainPanel();
	}

	@Override
	public List<JComponent> getFocusComponents() {
		// Returns a new modifiable list holding only the main panel on each call.
		return new ArrayList<JComponent>(Collections.singletonList(getMainPanel()));
	}

	@Override
	public JComponent getLayoutComponent() {
		return getMainPanel();
	}

	@Override
	public boolean canTransfer(final List<Object> data) {
		return true;
	}

	@Override
	public boolean hasSelection() {
		return false;
	}

	@Override
	public void transferData(final List<Object> data) {

	}

	@Override
	public boolean isCopy() {
		return false;
	}

	@Override
	public List<Object> getTransferData(final String operationId, final boolean commit) {
		return new ArrayList<Object>();
	}
}
