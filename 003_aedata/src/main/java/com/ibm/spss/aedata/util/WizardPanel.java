/*
 * Represents one wizard step that keeps a reference to its WizardDialog and offers overridable
 * hooks for step start, step finish and a finish check, which do nothing or allow finishing here.
 */
package com.ibm.spss.aedata.util;

/**
 * A panel within a WizardDialog that is a step in the wizard.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme Works\r\n\r\nAcme Products: Data Common\r\n\r\n\u00a9 Copyright Acme Works 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Works.\r\n\r\n")
public class WizardPanel extends DefaultPanel {
	
	/**
	 * Stays null until setDialog is called.
	 */
	private WizardDialog dialog;
	
	public void setDialog(WizardDialog dialog) {
		this.dialog = dialog;
	}

	public WizardDialog getDialog() {
		return dialog;
	}

	public WizardPanel() {
		super("");
	}
	
	public void stepStarted() {		
	}
	
	public void stepFinished() {		
	}
	
	/**
	 * Returns true, so a step may always finish unless a subclass overrides this check.
	 */
	public boolean canStepFinish() {
        return true;
	}
}
