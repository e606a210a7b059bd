/*
 * Minimal extension peer that keeps the Extension and Application passed to initExtension and
 * hands them back through getters. Disposal and events are no-ops. Both getters return null until
 * initExtension has run.
 */
package com.ibm.spss.aedata.util;

import com.pasw.framework.common.application.Application;
import com.pasw.framework.common.core.Properties;
import com.pasw.framework.common.extension.Extension;
import com.pasw.framework.common.extension.ExtensionContext;
import com.pasw.framework.common.extension.ExtensionEvent;
import com.pasw.framework.common.extension.spi.ExtensionPeer;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright IBM Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n"
)

public class DefaultExtensionPeer implements ExtensionPeer {
	private Extension extension;
	private Application application;

	/* (non-Javadoc)
	 * @see com.pasw.framework.common.extension.spi.ExtensionPeer#initExtension(com.pasw.framework.common.extension.Extension, com.pasw.framework.common.application.Application, com.pasw.framework.common.core.Properties, com.pasw.framework.common.extension.ExtensionContext)
	 */
	@Override
	public void initExtension(final Extension extension, final Application application, final Properties properties, final ExtensionContext extensionContext) {
		// Only these two references are kept. The Properties and ExtensionContext arguments are
		// dropped, so a subclass that needs them must capture them in its own override.
		this.extension = extension;
		this.application = application;
	}

	/* (non-Javadoc)
	 * @see com.pasw.framework.common.extension.spi.ExtensionPeer#disposeExtension()
	 */
	@Override
	public void disposeExtension() {
	}

	/* (non-Javadoc)
	 * @see com.pasw.framework.common.extension.spi.ExtensionPeer#onExtensionEvent(com.pasw.framework.common.extension.ExtensionEvent)
	 */
	@Override
	public void onExtensionEvent(final ExtensionEvent event) {

	}

	/**
	 * @return the application
	 */
	public Application getApplication() {
		// Returns null before initExtension has run.
		return application;
	}

	/**
	 * @return the extension
	 */
	public Extension getExtension() {
		// Returns null before initExtension has run.
		return extension;
	}

}
