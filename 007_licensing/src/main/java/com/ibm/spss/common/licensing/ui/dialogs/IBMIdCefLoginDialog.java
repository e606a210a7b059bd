package com.ibm.spss.common.licensing.ui.dialogs;

import javax.swing.JDialog;

import org.cef.network.CefResponse;

import com.ibm.spss.common.licensing.LicenseManager;

/**
 * The sign-in dialog of the JCEF browser. Sign-in is a service that is not rebuilt here, so this
 * is a plain stand-in: a page's response is traced, and nobody counts as signed in because of it.
 */
public class IBMIdCefLoginDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * @param response - the response of a page of the sign-in flow
	 */
	public void setAuthenticatedResponse(CefResponse response) {
		LicenseManager.getLogger().logTrace("IBMIdCefLoginDialog response status=" + response.getStatus());
	}
}
