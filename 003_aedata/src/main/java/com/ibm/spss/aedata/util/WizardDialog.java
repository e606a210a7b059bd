package com.ibm.spss.aedata.util;

import com.pasw.framework.ui.swing.SwingResourceProvider;
import com.pasw.ui.common.HelpController;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A general purpose multi-step wizard dialog
 */
@Copyright()
public class WizardDialog extends JDialog implements ActionListener, HelpController {
    public final static String backButtonResourceKey = "Dialog.backButton";
    public final static String nextButtonResourceKey = "Dialog.nextButton";
    /**
     * Backspace with no modifiers, bound on backButton for the whole window. createWholePanel
     * places backButton in the button row of every step after the first, so the key works there.
     */
    public final static KeyStroke BACK_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);

    // This objects which provider resources for UI elements display
    private SwingResourceProvider swingResourceProvider;

    protected SwingResourceProvider getSwingResourceProvider() {
        return swingResourceProvider;
    }

    /**
     * Wrap a list of wizard panels into a dialog.
     * 
     * @param resourceProvider
     * @param parent
     * @param panelTitleResourceKeys
     * @param subPanels
     */
    public WizardDialog(SwingResourceProvider resourceProvider, Frame parent, List<String> panelTitleResourceKeys, List<WizardPanel> subPanels) {
        // Modal, with an empty title; setStep supplies the title.
        super(parent, "", true);
        init(resourceProvider, panelTitleResourceKeys, subPanels);
    }

    /**
     * Wrap a list of wizard panels into a dialog.
     * 
     * @param resourceProvider
     * @param parent
     * @param panelTitleResourceKeys
     * @param subPanels
     */
    public WizardDialog(SwingResourceProvider resourceProvider, Dialog parent, List<String> panelTitleResourceKeys, List<WizardPanel> subPanels) {
        super(parent, "", true);
        init(resourceProvider, panelTitleResourceKeys, subPanels);
    }

    /**
     * Basic initiation
     * 
     * @param swingResourceProvider
     * @param panelResourceKeys
     * @param subPanels
     */
    private void init(SwingResourceProvider swingResourceProvider, List<String> panelResourceKeys, List<WizardPanel> subPanels) {
        this.swingResourceProvider = swingResourceProvider;

        List<String> titles = new ArrayList<String>();
        for (String resourceKey : panelResourceKeys) {
            // Titles are resolved once, at construction.
            String title = UIUtilities.getString(swingResourceProvider, resourceKey);
            titles.add(title);
        }

        // initComponents must run first. Packing in initPanels builds each step's container around
        // the Next, OK, Cancel and Help buttons.
        initComponents();
        initPanels(titles, subPanels);
    }

    /**
     * Center the dialog
     */
    public void bringToScreenCenter() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        Dimension dialogSize = getSize();

        // Adjust location
        setLocation(screenSize.width / 2 - dialogSize.width / 2, screenSize.height / 2 - dialogSize.height / 2);
    }

    // Title of each sub panel
    private List<String> titles = new ArrayList<String>();

    // Sub panels added into the dialog
    private List<WizardPanel> panels = new ArrayList<WizardPanel>();

    /**
     * Returns the number of steps in the WizardDialog
     * 
     * @return int the number of panels
     */
    protected int getPanelCount() {
        // titles and panels are only filled together in initPanels, so this also counts the
        // panels.
        return titles.size();
    }

    /**
     * Returns the panel title for the panel specified
     * 
     * @param index
     *            the index of the panel in the wizard
     * @return the title for this step in the wizard
     */
    public String getPanelTitle(int index) {
        return titles.get(index);
    }

    /**
     * Returns the wizard panel for the panel specified
     * 
     * @param index
     *            the index of the panel in the wizard
     */
    public WizardPanel getPanel(int index) {
        return panels.get(index);
    }

    /**
     * Adds the sub panels and their titles to the wizard. Nothing is added if either list is null or their sizes differ.
     * 
     * @param titles
     *            the titles of the sub panels
     * @param panels
     *            the sub panels to add
     */
    protected void initPanels(List<String> titles, List<WizardPanel> panels) {
        // Rejected input leaves the wizard with zero steps, and setStep then ignores every index.
        if (titles == null || panels == null) {
            return;
        }

        if (titles.size() != panels.size()) {
            return;
        }

        // Let each panel know its dialog
        for (WizardPanel panel : panels) {
            panel.setDialog(this);
        }

        this.titles.addAll(titles);
        this.panels.addAll(panels);

        // Pack the dialog according to the biggest size of each sub-panel display
        packTheBigistPanel(panels);
    }

    /**
     * Pack the dialog according to the biggest size of each sub-panel display
     * 
     * @param panels
     */
    private void packTheBigistPanel(List<WizardPanel> panels) {
        // Width and height are maximised separately. Steps of 400x300 and 350x420 give 400x420, so
        // switching steps keeps one size. Each step is measured together with its button row.
        Dimension maxDimension = new Dimension(0, 0);
        int n = getPanelCount();
        for (int i = 0; i < n; i++) {
            DefaultPanel panel = createWholePanel(i);
            Dimension dimension = panel.getPreferredSize();
            if (dimension.width > maxDimension.width) {
                maxDimension.width = dimension.width;
            }
            if (dimension.height > maxDimension.height) {
                maxDimension.height = dimension.height;
            }
        }

        // Only the size is set here; no step is shown until setStep is called.
        getContentPane().setPreferredSize(maxDimension);
        pack();
    }

    /**
     * Sets the panel for the specified position within the wizard.
     * 
     * @param index
     *            the position of this panel
     */
    protected void setPanel(int index) {
        // A new container is built on every visit, and the shared buttons move into it.
        DefaultPanel panel = createWholePanel(index);
        getContentPane().removeAll();
        getContentPane().add(panel);
        panel.updateUI();
        FocusTraversalPolicy focusTraversalPolicy = KeyboardFocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalPolicy();
        // Focus goes to the first component the default traversal policy picks in this dialog.
        focusTraversalPolicy.getInitialComponent(this).requestFocus();
    }

    /**
     * Updates the dialog to show the panel title for this step.
     * 
     * @param index
     *            the step index
     */
    public void setPanelTitle(int index) {
        setTitle(titles.get(index));
    }

    /**
     * Creates a container panel holding this WizardPanel above a line of buttons. The last step gets the OK button, every other step the
     * Next button.
     * 
     * @param index
     *            the index of the panel for which container to construct
     * @return the panel containing this WizardPanel
     */
    private DefaultPanel createWholePanel(int index) {
        DefaultPanel panel = new DefaultPanel("");

        // Add the sub-panel
        panel.addComponent(getPanel(index), 0, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));

        // The button line
        JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        if (index > 0) {
            optionsPanel.add(backButton);
        }
        // Only the last step shows OK, and OK then becomes the default button so Enter finishes.
        // Earlier steps make Next the default.
        if (index + 1 < getPanelCount()) {
            optionsPanel.add(nextButton);
            getRootPane().setDefaultButton(nextButton);
        } else {
            optionsPanel.add(okButton);
            getRootPane().setDefaultButton(okButton);
        }
        optionsPanel.add(cancelButton);
        optionsPanel.add(helpButton);

        // add the buttons panel
        panel.addComponent(optionsPanel, 1, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));
        return panel;
    }

    // ///////////////////////////////////////////
    // THE BUTTONS
    // ///////////////////////////////////////////

    // The current position in the wizard
    private int step = 0;

    // The backButton button
    private JButton backButton;

    // The next button
    private JButton nextButton;

    // The OK button
    private JButton okButton;

    // The Cancel button
    private JButton cancelButton;

    // The Help button
    private JButton helpButton;

    /**
     * Gets the number of steps in the wizard.
     * 
     * @return the number of steps
     */
    public int getStepConut() {
        return getPanelCount();
    }

    /**
     * Gets the current position in the wizard.
     * 
     * @return the current wizard position
     */
    public int getStep() {
        return this.step;
    }

    /**
     * Sets the current position in the wizard and shows its title and panel. This position is between 0 and getStepConut() - 1; other
     * values are ignored.
     * 
     * @param i
     *            the new position
     */
    public void setStep(int i) {
        // Out-of-range values are ignored, including every index when there are no steps.
        if ((i >= 0) && (i < getStepConut())) {
            step = i;

            setPanelTitle(step);
            setPanel(step);
            getPanel(step).stepStarted();
        }
    }

    /**
     * Moves the wizard to the next step. This method,is called if the current step is complete.
     */
    public void next() {
        WizardPanel origPanel = getPanel(getStep());
        int next = getStep() + 1;
        // The current panel can veto leaving through canStepFinish. stepFinished runs before the
        // new step is shown; setStep starts it.
        if ((next < getStepConut()) && (origPanel.canStepFinish())) {
            origPanel.stepFinished();
            setStep(next);
        }
    }

    /**
     * Moves the wizard to the previous step.
     */
    public void back() {
        // Going back asks the current panel nothing. On step 0 this does nothing.
        int last = getStep() - 1;
        if (last >= 0) {
            setStep(last);
        }
    }

    // ////////////////////////////////////////////
    // Help related code
    // ////////////////////////////////////////////

    /**
     * A listener which will be invoked when the Help button is pressed
     */
    private HelpListener helpListener;

    /**
     * Sets the listener which will be invoked when the help command is given
     * 
     * @param listener
     *            the listener interested in help requests
     */
    public void setHelpListener(HelpListener listener) {
        helpListener = listener;
    }

    /**
     * Processes requests for help
     */
    protected void doHelp() {
        if (helpListener != null) {
            helpListener.invokeHelp();
        }
    }

    // ////////////////////////////////////////////////////////////////
    // Return over behavior related code about the OK & Cancel button
    // ////////////////////////////////////////////////////////////////

    private boolean returnOK = false;

    /**
     * Processes request to leave the basic display, losing any changes made to the state. Setting returnOK to false indicates that the user
     * wishes not to retain changes.
     */
    protected void doCancel() {
        // A modal setVisible(true) returns once this hides the dialog; read returnOK() after that.
        returnOK = false;
        setVisible(false);
    }

    /**
     * Leave the basic display, retaining any changes made to the state. Setting returnOK to true indicates that the user wishes to retain
     * changes.
     */
    protected void doOK() {
        returnOK = true;
        setVisible(false);
    }

    // ///////////////////////////////////////////
    // Initialization code
    // ///////////////////////////////////////////

    /**
     * Creates the wizard GUI elements.
     */
    protected void initComponents() {
        backButton = UIUtilities.createButton(getSwingResourceProvider(), backButtonResourceKey);
        backButton.addActionListener(this);
        backButton.registerKeyboardAction(this, BACK_KEYSTROKE, JComponent.WHEN_IN_FOCUSED_WINDOW);

        nextButton = UIUtilities.createButton(getSwingResourceProvider(), nextButtonResourceKey);
        nextButton.addActionListener(this);

        okButton = UIUtilities.createButton(getSwingResourceProvider(), "Dialog.okButton");
        okButton.addActionListener(this);

        cancelButton = UIUtilities.createButton(getSwingResourceProvider(), "Dialog.cancelButton");
        cancelButton.addActionListener(this);
        // Bound for the whole window, like BACK_KEYSTROKE, so the key cancels without the button
        // having focus.
        cancelButton.registerKeyboardAction(this, OptionDialog.CANCEL_KEYSTROKE, JComponent.WHEN_IN_FOCUSED_WINDOW);

        helpButton = UIUtilities.createButton(getSwingResourceProvider(), "Dialog.helpButton");
        helpButton.addActionListener(this);

        UIUtilities.fitAllComponents(backButton, nextButton, okButton, cancelButton, helpButton);
    }

    @Override
    public void dispose() {
        // Removes the window-wide key bindings. The null checks make a repeated dispose skip them.
        if (backButton != null) {
            backButton.unregisterKeyboardAction(BACK_KEYSTROKE);
            backButton = null;
        }
        if (cancelButton != null) {
            cancelButton.unregisterKeyboardAction(OptionDialog.CANCEL_KEYSTROKE);
            cancelButton = null;
        }
        super.dispose();
    }

    /**
     * @return whether or not the dialog exited returning OK.
     */
    public boolean returnOK() {
        return returnOK;
    }

    /**
     * Detects actions from the "Next", "Back", "OK", "Cancel" and "Help" buttons and adjusts accordingly
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Keystroke bindings deliver their button as the event source, so they are routed the same
        // way as clicks.
        if (e.getSource() == nextButton) {
            next();
        } else if (e.getSource() == backButton) {
            back();
        } else if (e.getSource() == okButton) {
            doOK();
        } else if (e.getSource() == cancelButton) {
            doCancel();
        } else if (e.getSource() == helpButton) {
            doHelp();
        }
    }

    public void setOkButtonEnabled(boolean b) {
        okButton.setEnabled(b);
    }

    public void setNextButtonEnabled(boolean b) {
        nextButton.setEnabled(b);
    }

    // HelpController
    @Override
    public void helpRequested(Object component) {
        // Help requests from the framework take the same path as the Help button; the component is
        // not used.
        doHelp();
    }
}
