/*
 * Binds one SwingResourceProvider to an object and forwards each UI request to the matching static
 * UIUtilities method with that provider added, so callers pass only resource keys, components and
 * flags. initSwingResourceProvider has to run before the methods that read the provider, because
 * until then the field is null and null is what gets forwarded. createScrollPane and createTable
 * pass no provider at all. The progress bar reference is static, so begainProcessing and
 * endProcessing calls on different instances share one slot.
 */
package com.ibm.spss.aedata.util;

import com.pasw.framework.common.data.Field;
import com.pasw.framework.ui.common.UISession;
import com.pasw.framework.ui.swing.SwingResourceProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * A wrapper of UIUtilities which can be initialized with a SwingResourceProvider instance,
 * and all the method in UIHelper will not need SwingResourceProvider as parameter.
 * 
 * A UIUtilities class is just like a UI element factory, while a UIHelper instance
 * contains a SwingResourceProvider instance, and can create UI elements easier.
 */
@Copyright()
public class UIHelper {

    /**
     * Starts as null. It is set only by initSwingResourceProvider and read only through
     * getSwingResourcesProvider.
     */
    private SwingResourceProvider swingResourceProvider;

    public void initSwingResourceProvider(SwingResourceProvider swingResourceProvider) {
        this.swingResourceProvider = swingResourceProvider;
    }

    /**
     * Every delegating method reads the provider through this getter rather than the field, so a
     * subclass that overrides it changes the provider all of them forward.
     */
    public SwingResourceProvider getSwingResourcesProvider() {
        return swingResourceProvider;
    }

    /**
     * The four status icons (checking, error, warning, information) come from UIUtilities with the
     * bound provider. Nothing is cached here, so each call asks UIUtilities again.
     */
    public ImageIcon getCheckingIcon() {
        return UIUtilities.getCheckingIcon(getSwingResourcesProvider());
    }

    public ImageIcon getErrorIcon() {
        return UIUtilities.getErrorIcon(getSwingResourcesProvider());
    }

    public ImageIcon getWarningIcon() {
        return UIUtilities.getWarningIcon(getSwingResourcesProvider());
    }

    public ImageIcon getInformationIcon() {
        return UIUtilities.getInformationIcon(getSwingResourcesProvider());
    }

    /**
     * Returns an AWT Image rather than an ImageIcon like the status icon methods. The field is
     * passed through unchanged, together with the provider.
     */
    public Image getMeasurementIcon(Field field) {
        return UIUtilities.getMeasurementIcon(getSwingResourcesProvider(), field);
    }

    /**
     * Takes a complete resource key, whereas getLabel, getDescription, getTooltip and the create
     * methods take a key base. The helper forwards either kind untouched and leaves the lookup to
     * UIUtilities.
     */
    public String getString(String resourceKey) {
        return UIUtilities.getString(getSwingResourcesProvider(), resourceKey);
    }

    public String getLabel(String resourceKeyBase) {
        return UIUtilities.getLabel(getSwingResourcesProvider(), resourceKeyBase);
    }

    public String getDescription(String resourceKeyBase) {
        return UIUtilities.getDescription(getSwingResourcesProvider(), resourceKeyBase);
    }

   public String getTooltip(String resourceKeyBase) {
        return UIUtilities.getTooltip(getSwingResourcesProvider(), resourceKeyBase);
    }

    public Integer getAccessKey(String resourceKeyBase) {
        return UIUtilities.getAccessKey(getSwingResourcesProvider(), resourceKeyBase);
    }

    public KeyStroke getShortCut(String resourceKeyBase) {
        return UIUtilities.getShortCut(getSwingResourcesProvider(), resourceKeyBase);
    }

    public URL getImageURL(String resourceKeyBase) {
        return UIUtilities.getImageURL(getSwingResourcesProvider(), resourceKeyBase);
    }

    public URL getLargeImageURL(String resourceKeyBase) {
        return UIUtilities.getLargeImageURL(getSwingResourcesProvider(), resourceKeyBase);
    }

    /**
     * Hands back the value UIUtilities returns, which lets the call be nested inside a layout call
     * such as addComponent(addTooltip(field, key), ...).
     */
    public JComponent addTooltip(JComponent component, String resourceKeyBase) {
        return UIUtilities.addTooltip(component, getSwingResourcesProvider(), resourceKeyBase);
    }

    public AbstractButton addAccessKey(AbstractButton button, String resourceKeyBase) {
        return UIUtilities.addAccessKey(button, getSwingResourcesProvider(), resourceKeyBase);
    }

    public ImageIcon createIcon(String resourceKeyBase) {
        return UIUtilities.createIcon(getSwingResourcesProvider(), resourceKeyBase);
    }

    public ImageIcon createLargeImage(String resourceKeyBase) {
        return UIUtilities.createLargeImage(getSwingResourcesProvider(), resourceKeyBase);
    }
    
    /**
     * Forwards the whole key array to UIUtilities.createReadioButtons in one call instead of
     * calling createRadioButton once per key here. The returned array is passed back as it is.
     */
    public JRadioButton[] createRadioButtons(String[] resourceKeyBases) {
        return UIUtilities.createReadioButtons(getSwingResourcesProvider(), resourceKeyBases);
    }
    
    public JRadioButton createRadioButton(String resourceKeyBase) {
        return UIUtilities.createRadioButton(getSwingResourcesProvider(), resourceKeyBase);
    }

    public JLabel createLabel(String resourceKeyBase) {
        return UIUtilities.createLabel(getSwingResourcesProvider(), resourceKeyBase);
    }

    public JLabel createFocusableLabel(String resourceKeyBase) {
        return UIUtilities.createFocusableLabel(getSwingResourcesProvider(), resourceKeyBase);
    }

    /**
     * With a component argument the call goes to the three-argument UIUtilities.createLabel
     * overload, while the one-argument form above uses the two-argument overload. createShortLabel
     * below exists only in the component form.
     */
    public JLabel createLabel(String resourceKeyBase, JComponent component) {
        return UIUtilities.createLabel(getSwingResourcesProvider(), resourceKeyBase, component);
    }

    public JLabel createShortLabel(String resourceKeyBase, JComponent component) {
        return UIUtilities.createShortLabel(getSwingResourcesProvider(), resourceKeyBase, component);
    }

    public JTextComponent createTextEditor(String resourceKeyBase) {
        return UIUtilities.createTextEditor(getSwingResourcesProvider(), resourceKeyBase);
    }

    /**
     * The name differs from the createTextEditor overloads, but it delegates to
     * UIUtilities.createTextEditor with width as the third argument. createTextEditor(key,
     * columns, rows) below uses the four-argument form instead.
     */
    public JTextComponent createSingleLineTextEditor(String resourceKeyBase, int width) {
        return UIUtilities.createTextEditor(getSwingResourcesProvider(), resourceKeyBase, width);
    }

    public JTextComponent createTextEditor(String resourceKeyBase, int columns, int rows) {
        return UIUtilities.createTextEditor(getSwingResourcesProvider(), resourceKeyBase, columns, rows);
    }

    public JTextComponent createPasswordEditor(String resourceKeyBase) {
        return UIUtilities.createPasswordEditor(getSwingResourcesProvider(), resourceKeyBase);
    }

    public JTextComponent createPasswordEditor(String resourceKeyBase, int width) {
        return UIUtilities.createPasswordEditor(getSwingResourcesProvider(), resourceKeyBase, width);
    }

    /**
     * Needs no resources, so the component goes straight to UIUtilities.createScrollPane without
     * the provider and works even before initSwingResourceProvider. createTable below likewise
     * forwards only its model.
     */
    public JScrollPane createScrollPane(JComponent component) {
        return UIUtilities.createScrollPane(component);
    }

    public DefaultPanel createTitledPanel(String resourceKeyBase) {
        return UIUtilities.createTitledPanel(getSwingResourcesProvider(), resourceKeyBase);
    }

    public SimpleTable createTable(TableModel model) {
        return UIUtilities.createTable(model);
    }

    public JButton createButton(String resourceKeyBase) {
        return UIUtilities.createButton(getSwingResourcesProvider(), resourceKeyBase);
    }

    public JCheckBox createCheckBox(String resourceKeyBase) {
        return UIUtilities.createCheckBox(getSwingResourcesProvider(), resourceKeyBase);
    }

    public JComboBox createComboBox(String resourceKeyBase) {
        return UIUtilities.createComboBox(getSwingResourcesProvider(), resourceKeyBase);
    }

    public JMenu createMenu(String resourceKeyBase) {
        return UIUtilities.createMenu(getSwingResourcesProvider(), resourceKeyBase);
    }

    public JMenuItem createMenuItem(String resourceKeyBase) {
        return UIUtilities.createMenuItem(getSwingResourcesProvider(), resourceKeyBase);
    }

    public JMenuBar createMenuBar(String resourceKeyBase) {
        return UIUtilities.createMenuBar(getSwingResourcesProvider(), resourceKeyBase);
    }

    /**
     * The parameter order differs from UIUtilities. Here resourceKeyBase comes before the two
     * button flags, but the forwarded call puts hasCancelButton and hasHelpButton first and
     * resourceKeyBase after them. When editing either signature, keep this mapping so the flags
     * and the key stay matched.
     */
    public OptionDialog createOptionDialog(Container topLevelAncestor, OptionPanel panel, String resourceKeyBase, boolean hasCancelButton, boolean hasHelpButton) {
        return UIUtilities.createOptionDialog(getSwingResourcesProvider(), topLevelAncestor, panel, hasCancelButton, hasHelpButton, resourceKeyBase);
    }

    /**
     * Same reordering as above, with the single parameter appended after resourceKeyBase. The list
     * overload below does the same with parameters.
     */
    public OptionDialog createOptionDialog(Container topLevelAncestor, OptionPanel panel, String resourceKeyBase, String parameter, boolean hasCancelButton, boolean hasHelpButton) {
        return UIUtilities.createOptionDialog(getSwingResourcesProvider(), topLevelAncestor, panel, hasCancelButton, hasHelpButton, resourceKeyBase, parameter);
    }

    public OptionDialog createOptionDialog(Container topLevelAncestor, OptionPanel panel, String resourceKeyBase, List<String> parameters, boolean hasCancelButton, boolean hasHelpButton) {
        return UIUtilities.createOptionDialog(getSwingResourcesProvider(), topLevelAncestor, panel, hasCancelButton, hasHelpButton, resourceKeyBase, parameters);
    }

    /**
     * Arguments go to UIUtilities.createInputTextDialog in the order received, with the provider
     * prepended. The validator and modifier are passed through without being called here. The two
     * overloads below differ only by appending a single String or a list of strings.
     */
    public InputTextDialog createInputTextDialog(Container container, String inputTitleResouceKeyBase, TextValidator textValidator, TextModifier textModifier, boolean hasCancelButton, boolean HasHelpButton, String resourceKeyBase) {
        return UIUtilities.createInputTextDialog(getSwingResourcesProvider(), container, inputTitleResouceKeyBase, textValidator, textModifier, hasCancelButton, HasHelpButton, resourceKeyBase);
    }

    public InputTextDialog createInputTextDialog(Container container, String inputTitleResouceKeyBase, TextValidator textValidator, TextModifier textModifier, boolean hasCancelButton, boolean HasHelpButton, String resourceKeyBase, String parameters) {
        return UIUtilities.createInputTextDialog(getSwingResourcesProvider(), container, inputTitleResouceKeyBase, textValidator, textModifier, hasCancelButton, HasHelpButton, resourceKeyBase, parameters);
    }

    public InputTextDialog createInputTextDialog(Container container, String inputTitleResouceKeyBase, TextValidator textValidator, TextModifier textModifier, boolean hasCancelButton, boolean HasHelpButton, String resourceKeyBase, List<String> parameters) {
        return UIUtilities.createInputTextDialog(getSwingResourcesProvider(), container, inputTitleResouceKeyBase, textValidator, textModifier, hasCancelButton, HasHelpButton, resourceKeyBase, parameters);
    }

    /**
     * Titles are passed as resource keys, not text, and the two lists are matched by index.
     * WizardDialog.initPanels adds no panels when their sizes differ or either list is null.
     */
    public WizardDialog createWizardDialog(Container parent, List<String> panelTitleResourceKeys, List<WizardPanel> subPanels) {
        return UIUtilities.createWizardDialog(getSwingResourcesProvider(), parent, panelTitleResourceKeys, subPanels);
    }

    /**
     * Static, so every UIHelper instance shares it, and one instance's endProcessing ends a bar
     * started through another. Null means no bar is being shown through this class.
     */
    private static ProgressBar progressBar = null;

    /**
     * Stores the bar that UIUtilities.begainProcessing returns. A second call before endProcessing
     * overwrites the reference, after which endProcessing reaches only the newest bar.
     */
    public void begainProcessing(Container parent, String resourceKeyBase) {
        progressBar = UIUtilities.begainProcessing(parent, getSwingResourcesProvider(), resourceKeyBase);
    }

    public void endProcessing() {
        // The null check makes endProcessing a no-op when nothing was started or it was already
        // called. For example, calling it in both a success path and a finally block ends the bar
        // once.
        if (progressBar != null) {
            UIUtilities.endProcessing(progressBar);
            // Clearing the reference is what makes the next endProcessing a no-op and lets a later
            // begainProcessing start fresh.
            progressBar = null;
        }
    }

    /**
     * Producing the fallback text is left entirely to UIUtilities; the helper only adds the
     * provider.
     */
    public String replaceEmptyErrorMessage(String errorMessage) {
        return UIUtilities.replaceEmptyErrorMessage(getSwingResourcesProvider(), errorMessage);
    }

    /**
     * errorMessageKey is a resource key, not message text. The overloads below append one
     * substitution parameter or a list of them, and the same three-form pattern repeats for
     * showConfirmDialog and showInformation.
     */
    public void showErrorMessage(Container parent, String errorMessageKey) {
        UIUtilities.showErrorMessage(getSwingResourcesProvider(), parent, errorMessageKey);
    }

    public void showErrorMessage(Container parent, String errorMessageKey, String parameter) {
        UIUtilities.showErrorMessage(getSwingResourcesProvider(), parent, errorMessageKey, parameter);
    }

    public void showErrorMessage(Container parent, String errorMessageKey, List<String> parameters) {
        UIUtilities.showErrorMessage(getSwingResourcesProvider(), parent, errorMessageKey, parameters);
    }

    /**
     * Returns the boolean that UIUtilities.showConfirmDialog gives back, unchanged.
     */
    public boolean showConfirmDialog(Container parent, String warningMessageKey) {
        return UIUtilities.showConfirmDialog(getSwingResourcesProvider(), parent, warningMessageKey);
    }

    public boolean showConfirmDialog(Container parent, String warningMessageKey, String parameter) {
        return UIUtilities.showConfirmDialog(getSwingResourcesProvider(), parent, warningMessageKey, parameter);
    }

    public boolean showConfirmDialog(Container parent, String warningMessageKey, List<String> parameters) {
        return UIUtilities.showConfirmDialog(getSwingResourcesProvider(), parent, warningMessageKey, parameters);
    }

    public void showInformation(Container parent, String informationKey) {
        UIUtilities.showInformation(getSwingResourcesProvider(), parent, informationKey);
    }

    public void showInformation(Container parent, String informationKey, String parameter) {
        UIUtilities.showInformation(getSwingResourcesProvider(), parent, informationKey, parameter);
    }

    public void showInformation(Container parent, String informationKey, List<String> parameters) {
        UIUtilities.showInformation(getSwingResourcesProvider(), parent, informationKey, parameters);
    }

    /**
     * The filter descriptions and suffixes are typed Object and forwarded unchanged along with
     * defaultFilterIndex, so their expected shape is set by
     * UIUtilities.lanchApplicationFileChooser. The returned String is passed back as it is.
     */
    public String lanchApplicationFileChooser(Component parent, String titleResourceKeyBase, boolean isReadMode, boolean isServerLocation, String approveButtonTextResourceKeyBase, UISession uiSession, Object filterDescriptions, Object filterSuffixs, int defaultFilterIndex, String fileName) {
        return UIUtilities.lanchApplicationFileChooser(getSwingResourcesProvider(), parent, titleResourceKeyBase, isReadMode, isServerLocation, approveButtonTextResourceKeyBase, uiSession, filterDescriptions, filterSuffixs, defaultFilterIndex, fileName);
    }
}
