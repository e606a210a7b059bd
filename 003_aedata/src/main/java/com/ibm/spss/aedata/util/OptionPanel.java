/*
 * A panel that remembers the OptionDialog hosting it and offers two empty hooks, initUIComponents
 * and then addUIComponents, which its constructor calls in that order. The hooks run before a
 * subclass's own field initializers. getDialog stays null until OptionDialog's constructor calls
 * setDialog.
 */
package com.ibm.spss.aedata.util;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Modeler Common\r\n\r\n© Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class OptionPanel extends DefaultPanel
{
	private OptionDialog optionDialog;
	
	public OptionPanel( )
	{	super("");
		// Init componet
	    initUIComponents();
	        
	    // add components to panel
	    addUIComponents();
	}

	public void setDialog( OptionDialog dialog )
	{
		this.optionDialog = dialog;
	}
	public OptionDialog getDialog()
	{
		return this.optionDialog;
	}

	/**
	 * Create UI components for editor
	 */
	protected void initUIComponents()
	{
	}
	
	/**
	 * Add UI components to panels
	 */
	protected void addUIComponents()
	{
	}
}
