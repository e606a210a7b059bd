/*
 * Shows an Analytic Server connection as read-only text beside a select button, and keeps the
 * chosen connection as a Structure that is the control's value. The value comes either from
 * setControlValue or from the button, which asks the UI peer for a connection descriptor and
 * stores it with its security information cleared. Both paths refresh the text box from the stored
 * Structure. initUIComponents must run before any value is set, because the refresh writes to the
 * text box.
 */
package com.ibm.spss.aedata.ui.control;

import com.ibm.spss.aedata.helper.ASConnectionHelper;
import com.ibm.spss.aedata.ui.peer.AEDataUIPeer;
import com.ibm.spss.aedata.util.Copyright;
import com.ibm.spss.aedata.util.DefaultPropertyControl;
import com.pasw.framework.common.core.Structure;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n"
  + "IBM SPSS Products: Modeler Common\r\n" + "\r\n" + "\u00a9 Copyright IBM Corp. 2011, 2013\r\n" + "\r\n"
  + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
  + "Schedule Contract with IBM Corp.\r\n" + "\r\n")
public class ASConnectionSelector extends DefaultPropertyControl<AEDataUIPeer> {

  private static final String CONTEXT = "DSConnectionSelector.";
  private static final String TEXT_BOX_KEY = CONTEXT + "textBox";
  private static final String SELECT_BUTTON_KEY = CONTEXT + "selectButton";

  private JTextComponent textBox;

  private JButton selectButton;

  private Structure connStructure;

  private JLabel textLabel;

  /**
   * Returns the stored Structure as it is, which is null until a value is set or selected.
   */
  public Object getControlValue() {
    return connStructure;
  }

  public void setControlValue(Object propertyValue) {
    // A value that is not a Structure throws ClassCastException here, while null is accepted and
    // stored.
    connStructure = (Structure) propertyValue;
    updateValue();
  }

  private void updateValue() {

    textBox.setText(ASConnectionHelper.getASConnectionString(connStructure));
  }

  @Override
  protected void initUIComponents() {

    textBox = createTextEditor(TEXT_BOX_KEY);
    // Read-only, so the stored value changes only through setControlValue or the select button.
    textBox.setEditable(false);
    textLabel = createShortLabel(TEXT_BOX_KEY, textBox);

    selectButton = createButton(SELECT_BUTTON_KEY);
    selectButton.addActionListener(new SelectButtonActionListener());

  }

  @Override
  protected void addUIComponents() {
    addComponent(textLabel, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST);
    // The text box's weight of 6.0, against 1.0 for the label and 0.0 for the button, gives it
    // most of the spare width.
    addComponent(textBox, 0, 1, 1, 1, 6.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST);
    addComponent(selectButton, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.NORTHEAST);

  }

  @Override
  public void setControlEnabled(boolean enabled) {

    super.setControlEnabled(enabled);

    textLabel.setEnabled(enabled);
    textBox.setEnabled(enabled);
    selectButton.setEnabled(enabled);

  }

  class SelectButtonActionListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent event) {

      try {

        Structure selected = getUIPeer().getPeer().getAnalyticServerConnDescriptor(false, null);

        // Only the cleared copy is kept, so getControlValue never hands back what the peer
        // returned.
        connStructure = ASConnectionHelper.clearSecurityInfo(selected);
        updateValue();
      } catch (Exception e) {
        // If any step fails, the previous connection and text stay in place and the error appears
        // in a dialog titled with the button's text.
        JOptionPane.showMessageDialog(selectButton, e.toString(), selectButton.getText(), JOptionPane.ERROR_MESSAGE);
      }

    }
  }

}
