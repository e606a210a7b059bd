/*
 * Shows a modal dialog with a not-signed-in message and a Cancel button that disposes it. Both
 * constructors take an owner, a title, a browser and a feature list, but only the features are
 * used, to trace the opening. Every query reports nothing: not authenticated, no id, every feature
 * not licensed. Its listener methods either trace that the event is ignored or do nothing, and
 * none of them changes any state.
 */
package com.ibm.spss.common.licensing.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.ibm.spss.common.licensing.LicenseInfo.LicenseStatus;
import com.ibm.spss.common.licensing.LicenseManager;
import com.ibm.spss.common.licensing.event.LicenseManagerActivateEvent;
import com.ibm.spss.common.licensing.event.LicenseManagerAuthenticationEvent;
import com.ibm.spss.common.licensing.event.LicenseManagerCheckLicenseEvent;
import com.ibm.spss.common.licensing.event.LicenseManagerDeactivateEvent;
import com.ibm.spss.common.licensing.event.LicenseManagerEventListener;
import com.ibm.spss.common.licensing.event.LicenseManagerProductUpdateEvent;
import com.ibm.spss.common.licensing.resources.LicensingResUtil;
import com.teamdev.jxbrowser.chromium.Browser;

/**
 * The sign-in dialog. Sign-in is a service that is not rebuilt here, so this is a plain stand-in:
 * a modal dialog that tells the user is not signed in and closes on Cancel. It never reports a
 * user as signed in, and no feature as licensed; server events do not change that.
 */
public class IBMIdLoginDialog extends JDialog implements LicenseManagerEventListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all instances; set by enableLogging and checked by trace before each trace line.
	 */
	private static boolean loggingEnabled = false;

	public IBMIdLoginDialog(Frame owner, String title, Browser browser, List<String> features) {
		// true makes the dialog modal, so setVisible(true) blocks its caller until the dialog is
		// disposed.
		super(owner, title, true);
		init(features);
	}

	public IBMIdLoginDialog(Dialog owner, String title, Browser browser, List<String> features) {
		super(owner, title, true);
		init(features);
	}

	private void init(List<String> features) {
		trace("IBMIdLoginDialog opened for " + features);
		// getString throws MissingResourceException for a key missing from the bundle, and the
		// dialog is then not built.
		JButton cancelButton = new JButton(LicensingResUtil.getString("IDS_CANCEL_DIALOG_OPTION"));
		// IDK keys hold Integer key codes; intValue turns the code into the mnemonic.
		cancelButton.setMnemonic(LicensingResUtil.getAccessKey("IDK_CANCEL_DIALOG_OPTION_KEY").intValue());
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel(LicensingResUtil.getString("IDS_TRACE_USER_NOT_AUTENTICATED")), BorderLayout.CENTER);
		panel.add(cancelButton, BorderLayout.SOUTH);
		setContentPane(panel);
		// Closing the window disposes it, just as Cancel does.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// The dialog is packed to fit the label and button before it is centred over the owner;
		// with no owner it is centred on the screen.
		pack();
		setLocationRelativeTo(getOwner());
	}

	public static void enableLogging(boolean enable) {
		loggingEnabled = enable;
	}

	private static void trace(String message) {
		if (loggingEnabled) {
			LicenseManager.getLogger().logTrace(message);
		}
	}

	/**
	 * Forgets an earlier sign-in; there is none to forget.
	 */
	public void clearCache() {
	}

	/**
	 * Constant false; nothing in this class sets a signed-in state.
	 */
	public boolean isAuthenticated() {
		return false;
	}

	public String getIBMId() {
		return null;
	}

	public String getIUI() {
		return null;
	}

	/**
	 * false for every feature, null included.
	 */
	public boolean isFeatureLicensed(String feature) {
		return false;
	}

	/**
	 * NOT_LICENSED for every feature, never UNKNOWN.
	 */
	public LicenseStatus getLicenseStatus(String feature) {
		return LicenseStatus.NOT_LICENSED;
	}

	@Override
	public void userAuthenticated(LicenseManagerAuthenticationEvent licenseEvent) {
		trace("IBMIdLoginDialog ignores the authentication event");
	}

	@Override
	public void userActivated(LicenseManagerActivateEvent licenseEvent) {
		trace("IBMIdLoginDialog ignores the activation event");
	}

	/**
	 * No trace line here, unlike the authentication, activation and check events.
	 */
	@Override
	public void userDeactivated(LicenseManagerDeactivateEvent licenseEvent) {
	}

	@Override
	public void licenseFeatureChecked(LicenseManagerCheckLicenseEvent licenseEvent) {
		trace("IBMIdLoginDialog ignores the license check event");
	}

	@Override
	public void productUpdateAvailable(LicenseManagerProductUpdateEvent licenseEvent) {
	}
}
