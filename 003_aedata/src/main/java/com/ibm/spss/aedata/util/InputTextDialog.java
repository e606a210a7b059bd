/*
 * A modal option dialog whose sub-panel is an InputTextPanel. Text get, set and select calls pass
 * straight through to that panel, so the panel's validator and modifier apply to every call.
 */
package com.ibm.spss.aedata.util;

import com.pasw.framework.ui.swing.SwingResourceProvider;

import java.awt.Dialog;
import java.awt.Frame;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Modeler Common\r\n\r\n© Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
/**
 * Input String Dialog 
 */
public class InputTextDialog extends OptionDialog
{
	public InputTextDialog(Dialog parent, InputTextPanel subPanel, SwingResourceProvider resourceProvider, boolean hasCancelButton,
		boolean hasHelpButton)
	{
		super(parent, subPanel, resourceProvider, hasCancelButton, hasHelpButton);
	}

	public InputTextDialog(Frame parent, InputTextPanel subPanel, SwingResourceProvider resourceProvider, boolean hasCancelButton,
		boolean hasHelpButton)
	{
		super( parent, subPanel, resourceProvider, hasCancelButton, hasHelpButton);
	}

	@Override
	public InputTextPanel getSubPanel()
	{
		// The cast always succeeds because both constructors accept only an InputTextPanel, and
		// OptionDialog stores the sub-panel only in its constructors.
		return (InputTextPanel) super.getSubPanel();
	}

	/**
	 * Set input text
	 */
	public void setText( String value )
	{
		getSubPanel().setText( value );
	}

	/**
	 * Get input text
	 */
	public String getText()
	{
		// Returns the panel's text after its modifier has run, not the raw editor contents.
		return getSubPanel().getText();
	}
	
	/**
	 * Select all the input text.
	 */
	public void selectText()
	{
		getSubPanel().selectText();
	}
}
