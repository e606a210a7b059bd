/*
 * A labelled text editor panel that rechecks its text on every edit and enables or disables the
 * owning dialog's OK button from a validator's verdict. CreatePanel builds the editor and label,
 * hooks a document listener that calls contentChanged, and registers the panel as the editor's
 * focus listener. When focus leaves the editor, an optional modifier rewrites the stored text.
 * Validation is paused during that rewrite. Reads also go through the modifier, so callers and the
 * validator both see modified text.
 */
package com.ibm.spss.aedata.util;

import com.pasw.framework.ui.swing.SwingResourceProvider;

import java.awt.GridBagConstraints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Modeler Common\r\n\r\n© Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
/**
 * InputTextPanel - Create input text panel
 */
class InputTextPanel extends OptionPanel implements FocusListener
{
	private JTextComponent content;
	private JLabel label;
	/**
	 * Cleared only while focusLost rewrites the text, so the edits that rewrite causes do not
	 * re-run validation.
	 */
	private boolean enableValidateValue = true;
	private TextValidator textValidator;
	private TextModifier textModifier;
	
	
	/**
	 * Constructor 
	 */
	public InputTextPanel( String inputTitle, TextValidator textValidator, TextModifier textModifier )
	{
		this.textModifier = textModifier;
		this.textValidator = textValidator;
	}
	
 	/**
 	 * Validate the text when content changed
 	 */
	@SuppressWarnings("synthetic-access")
	public void contentChanged()
	{
		// getDialog() is dereferenced here, so the panel must already be attached to a dialog
		// whose OK button exists; OptionDialog's constructor attaches it.
		if ( textValidator != null && this.enableValidateValue == true  )
		{
	 		getDialog().setOkEnable( textValidator.ValidateText( getText() ) ); 
		}
	}
	
	/**
	 * Get input text
	 */
	@SuppressWarnings("synthetic-access")
	public String getText()
	{
		// content is assigned only in CreatePanel, so a panel made with the plain constructor
		// fails here and in setText and selectText.
		String text = this.content.getText();
		if ( this.textModifier != null )
		{
			text = this.textModifier.modify( text );
		}
		
		return text;
	}

	/**
	 * Set input text
	 */
	@SuppressWarnings("synthetic-access")
	public void setText( String value )
	{
		this.content.setText( value );
	}
	
	/**
	 * Select the text of the input text component.
	 */
	@SuppressWarnings("synthetic-access")
	public void selectText()
	{
		// Focus is requested first so the selection shows in the focused editor.
		this.content.requestFocus();
		this.content.selectAll();
	}

	/**
	 * Create input text panel
	 * @param resourceProvider
	 * @param inputTitleResourceKeyBase
	 * @param textValidator
	 * @param textModifier
	 * @return the created panel
	 */
	public static InputTextPanel CreatePanel( SwingResourceProvider resourceProvider, String inputTitleResourceKeyBase, TextValidator textValidator, TextModifier textModifier )
	{
		final InputTextPanel panel = new InputTextPanel( inputTitleResourceKeyBase, textValidator, textModifier );
		
		// Add text area component
		panel.content = UIUtilities.createTextEditor( resourceProvider, inputTitleResourceKeyBase );
		panel.label = UIUtilities.createLabel( resourceProvider, inputTitleResourceKeyBase, panel.content);
		// Insert, remove and attribute changes all revalidate, so typing, deleting, pasting and
		// setText each update the OK button.
		panel.content.getDocument().addDocumentListener(new DocumentListener(){

			public void removeUpdate(DocumentEvent e) {
				panel.contentChanged();
			}

			public void insertUpdate(DocumentEvent e) {
				panel.contentChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				panel.contentChanged();
			}});
 
		panel.content.addFocusListener(panel);
		
		//Add componts to panel
	    panel.addComponent(panel.label, 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, UIUtilities.DEFAULT_INSETS);
	    panel.addComponent(panel.content, 1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, UIUtilities.DEFAULT_INSETS);
		
		return panel;
	}
	
	@Override
	public void focusGained(FocusEvent e)
	{
	}

	@Override
	public void focusLost(FocusEvent e)
	{ 
		if ( this.textModifier != null )
		{
			// setText replaces the document with a remove and then an insert, and each fires
			// contentChanged. With validation paused, neither those steps nor the final text
			// re-evaluate the OK button.
			this.enableValidateValue = false;
			// getText already applies the modifier, so the stored text becomes the modifier
			// applied twice to the raw text.
			this.setText( this.textModifier.modify( this.getText() ));
			this.enableValidateValue = true;
		}
	}
}
