/*
 * Abstract base for a managed panel. initManagedPanel hands the context's Swing resource provider
 * to the inherited initSwingResourceProvider, then stores the panel ID, properties and context.
 * Subclasses create UI elements by ID through createManagedUIElement. Disposal does nothing.
 */
package com.ibm.spss.aedata.util;

import com.pasw.framework.common.core.Properties;
import com.pasw.framework.ui.swing.ManagedPanelContext;
import com.pasw.framework.ui.swing.spi.ManagedPanel;
import com.pasw.framework.ui.swing.spi.ManagedUIElement;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00A9 Copyright IBM Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n"
)
public abstract class DefaultManagedPanel<UIPeerType extends DefaultUIPeer<?>> extends DefaultUIControl<UIPeerType> implements ManagedPanel {
	private String panelId;
	private Properties properties;
	private ManagedPanelContext managedPanelContext;


	/**
	 * Subclasses map an element ID to the UI element to show.
	 */
	abstract public ManagedUIElement createManagedUIElement(String elementId);

	@Override
	public void disposeManagedPanel() {
	}

	@Override
	public String getPanelId() {
		// Returns null until initManagedPanel has run.
		return this.panelId;
	}

	@Override
	public void initManagedPanel(final String panelId, final Properties properties, final ManagedPanelContext managedPanelContext) {
		// The context must be non-null and must supply an extension object UI, or this line throws
		// before any field is set.
		initSwingResourceProvider(managedPanelContext.getExtensionObjectUI().getSwingResourceProvider());
		this.panelId = panelId;
		this.properties = properties;
		this.managedPanelContext = managedPanelContext;
	}

}
