/*
 * A modal dialog that places a caller-supplied OptionPanel above a centred row made of OK, an
 * optional Cancel and an optional Help button, and records whether it closed with OK. Each
 * constructor attaches the panel to the dialog, creates all three buttons and lays out only the
 * requested ones. It then packs the dialog to at least MIN_WIDTH pixels wide. The root pane's
 * default button is OK, and Escape fires Cancel. Every button reports to actionPerformed, which
 * dispatches to doOK, doCancel or doHelp. Callers show the dialog, which blocks while it is
 * visible, then read returnOK.
 */
package com.ibm.spss.aedata.util;

import com.pasw.framework.ui.swing.SwingResourceProvider;
import com.pasw.ui.common.HelpController;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Modeler Common\r\n\r\n© Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
/**
 * OptionDialog - create an option dialog.
 * 
 */
public class OptionDialog extends JDialog implements ActionListener, HelpController
{
	public static final String okButtonResourceKey = "Dialog.okButton";
	public static final String cancelButtonResourceKey = "Dialog.cancelButton";
	public static final String helpButtonResourceKey = "Dialog.helpButton";
	
	/**
	 * Lower bound in pixels on the content pane's preferred width, applied in pack.
	 */
	public static final int MIN_WIDTH = 200;
	
	public static final KeyStroke CANCEL_KEYSTROKE = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0);

	/**
	 * Written only by doOK and doCancel; it starts false and otherwise keeps its last value.
	 */
	private boolean returnOK = false;
	private SwingResourceProvider resourceProvider;
	private DefaultPanel mainPanel = new DefaultPanel("");
	private OptionPanel subPanel;
	private JButton okButton, cancelButton, helpButton; 
	private HelpListener helpListener;

	
	protected SwingResourceProvider getSwingResourceProvider()
	{
		return this.resourceProvider;
	}
	
	protected DefaultPanel getMainPanel()
	{
		return this.mainPanel;
	}
	
	/**
	 * Relies on initComponents having created the OK button and on dispose not having cleared it;
	 * InputTextPanel calls this on each edit.
	 */
	public void setOkEnable( boolean enable )
	{
		this.okButton.setEnabled (enable );
	}
	public boolean isOKEnabled()
	{
		return this.okButton.isEnabled();
	}
	
	/**
	 * Create Option dialog
	 * @param parent
	 * @param subPanel: the panel shown above the buttons
	 * @param resourceProvider
	 * @param hasCancelButton: whether the cancel button is shown
	 * @param hasHelpButton: whether the help button is shown
	 */
	public OptionDialog(Frame parent, OptionPanel subPanel, SwingResourceProvider resourceProvider, boolean hasCancelButton, boolean hasHelpButton)
    {
        // The third argument makes the dialog modal, so setVisible(true) blocks until doOK or
        // doCancel hides it.
        super(parent, "", true);
        // The panel is linked before anything else so that its getDialog calls resolve to this
        // dialog.
        subPanel.setDialog( this );
        
        // Init data  
        this.resourceProvider = resourceProvider;
		this.subPanel = subPanel;
		
        // Init componet
		initComponents( hasCancelButton, hasHelpButton);
        
        // add comopen to panel
		addComponents( hasCancelButton, hasHelpButton );
	
		// add main panel
	    getContentPane().add( getMainPanel() );
	    // Runs after the main panel is added, so the minimum-width rule sees the full content.
	    pack();
    }
	
	public OptionDialog(Dialog parent, OptionPanel subPanel, SwingResourceProvider resourceProvider, boolean hasCancelButton, boolean hasHelpButton)
    {
		 super(parent, "", true);
		 
		 subPanel.setDialog( this );
		 
		 // Init data  
		 this.resourceProvider = resourceProvider;
		 this.subPanel = subPanel;

		 // Init componet
	     initComponents( hasCancelButton, hasHelpButton);
	        
	     // add comopen to panel
	     addComponents( hasCancelButton, hasHelpButton );
	     
	     // add main panel
	     getContentPane().add( getMainPanel() );
	     pack();
    }
	
	@Override
	public void pack()
	{
		// Set Min width for the dialog
	 	Dimension dimension = getContentPane().getPreferredSize();
	 	// For example, content preferring 150 by 80 is widened to 200 by 80, while 320 by 80 is
	 	// kept.
	 	if ( dimension.width < MIN_WIDTH )
	 		dimension.width = MIN_WIDTH;

   	 	// Once set, later pack calls read back this fixed size rather than recomputing it from the
   	 	// layout.
   	 	getContentPane().setPreferredSize( dimension );
   	 	super.pack();
	 }
    
	/**
	 * All three buttons are created whatever the flags, so the button fields are not null before
	 * dispose.
	 */
	protected void initComponents( boolean hasCancelButton, boolean hasHelpButton)
    {
    	// Add ok button
    	this.okButton = UIUtilities.createButton( getSwingResourceProvider(), okButtonResourceKey);	
    	this.okButton.addActionListener(this);
    	this.getRootPane().setDefaultButton( this.okButton );
    	
    	// Add cancel button
    	this.cancelButton = UIUtilities.createButton( getSwingResourceProvider(), cancelButtonResourceKey);	
    	this.cancelButton.addActionListener(this);
    	// Escape anywhere in the focused window fires an action whose source is the cancel button,
    	// so actionPerformed routes it to doCancel.
    	this.cancelButton.registerKeyboardAction( this, CANCEL_KEYSTROKE, JComponent.WHEN_IN_FOCUSED_WINDOW);
    	
    	// Add Help button
    	this.helpButton = UIUtilities.createButton( getSwingResourceProvider(), helpButtonResourceKey);	
    	this.helpButton.addActionListener(this);
    	
    	// fit button
    	UIUtilities.fitAllComponents( this.okButton, this.cancelButton, this.helpButton );
    }
    
    protected void addComponents( boolean hasCancelButton, boolean hasHelpButton)
    {
	    // Set the subpanel
	 	getMainPanel().addComponent( this.subPanel, 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));

	 	// Add the optionPane
	 	JPanel optionsPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ));
	 
	 	optionsPanel.add( this.okButton );
	 	// The flags only decide which buttons are added to the row.
	 	if ( hasCancelButton )
	 	{
	 		optionsPanel.add( this.cancelButton );
	 	}
	 	if ( hasHelpButton )
	 	{
	 		optionsPanel.add( this.helpButton );
	 	}
	 	
	 	getMainPanel().addComponent( optionsPanel, 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));
    }
    
    public void dispose()
    {
        if(okButton != null)
        {
            okButton = null;
        }
        
        if(cancelButton != null)
        {
            // Removes the Escape binding registered in initComponents before the reference is
            // dropped.
            cancelButton.unregisterKeyboardAction( CANCEL_KEYSTROKE );
            cancelButton = null;
        }
        
        if(helpButton != null)
        {
            helpButton = null;
        }
        
        super.dispose();
    }
    
    public boolean returnOK()
    {
    	return this.returnOK;
    }
   
    public void actionPerformed(ActionEvent e)
    {
    	// Process button event
        if(e.getSource() == okButton)
        {
            doOK( );
        }
        else if(e.getSource() == cancelButton)
        {
            doCancel();
        }
        else if(e.getSource() == helpButton)
        {
        	doHelp();
        }
    }
    
    public void bringToScreenCenter()
    {
    	Toolkit toolkit =  Toolkit.getDefaultToolkit();
    	Dimension screenDim = toolkit.getScreenSize();
    	Dimension dialogDimension = this.getSize();
    	// Uses the current size, so call it after pack; a 400 by 200 dialog on a 1920 by 1080
    	// screen lands at 760, 440.
    	this.setLocation(screenDim.width/2 - dialogDimension.width/2, screenDim.height/2 - dialogDimension.height/2);
    }
    
    public void bringToParentCenter()
    {
    	Container parent = getParent();
    	Point point = parent.getLocation();
    	Dimension pDim = parent.getSize();
    	Dimension baseDialogDimension = this.getSize();
    	// A parent at 100, 50 sized 800 by 600, with a 400 by 200 dialog, gives 300, 250.
    	this.setLocation((int)(point.getX() + pDim.getWidth()/2 - baseDialogDimension.getWidth()/2), (int)(point.getY() + pDim.getHeight()/2 - baseDialogDimension.getHeight()/2));
    }
    
    /**
     * To listen to the help event
     * 
     * @param helpListener Listener
     */
    public void setHelpListener(HelpListener helpListener) {
        this.helpListener = helpListener;
    }
    
    protected void doHelp()
    {
    	// Without a listener, Help does nothing.
    	if(helpListener != null)helpListener.invokeHelp();
    }
    
    protected void doCancel()
    {
    	this.returnOK = false;
    	// Hiding rather than disposing lets the caller read returnOK and the panel's values
    	// afterwards.
    	this.setVisible( false);
    }
    
    protected void doOK( )
    {
    	this.returnOK = true;
    	this.setVisible( false);
    }
    
    public OptionPanel getSubPanel()
    {
    	return this.subPanel;
    }
    
    // Interface implementation 
   	public void helpRequested(Object component)
    {
        // Help requests made through the HelpController interface take the same path as the Help
        // button.
        doHelp();
    }
}
