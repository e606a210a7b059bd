package com.ibm.spss.aedata.util;

import com.pasw.core.application.callback.FileSystemChooserRequest;
import com.pasw.core.application.callback.FileSystemChooserResponse;
import com.pasw.framework.common.core.Properties;
import com.pasw.framework.common.data.Field;
import com.pasw.framework.common.data.StorageType;
import com.pasw.framework.common.session.SessionCallbackRequest;
import com.pasw.framework.common.session.SessionCallbackType;
import com.pasw.framework.ui.common.UISession;
import com.pasw.framework.ui.swing.ItemMover;
import com.pasw.framework.ui.swing.SwingResourceProvider;
import com.pasw.resource.CFResUtil;
import com.pasw.ui.swing.common.DialogButtonGroup;
import com.pasw.ui.swing.common.DialogUtil;
import com.pasw.ui.swing.common.drag_drop.DragPane;
import com.pasw.ui.swing.control.FocusableLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class UIUtilities {
    //common properties ===============================================================================
    public static final int defaultTextEditorColums = 8;

    // resource keys of sessionCallback ================================================================
    public static final String defaultOpenFileTitle = "defaultOpenFileTitle";
    /**
     * These keys give the default approve text and title used by lanchApplicationFileChooser when
     * no key, or no label, is given.
     */
    public static final String defaultOpenFileApproveText = "defaultOpenFileApproveText";
    public static final String defaultSaveFileTitle = "defaultSaveFileTitle";
    public static final String defaultSaveFileApproveText = "defaultSaveFileApproveText";

    /**
     * Default insets top margin.
     */
    static final int DEFAULT_INSETS_TOP = 2;
    /**
     * Default insets left margin.
     */
    static final int DEFAULT_INSETS_LEFT = 2;
    /**
     * Default insets bottom margin.
     */
    static final int DEFAULT_INSETS_BUTTOM = 2;
    /**
     * Default insets right margin.
     */
    static final int DEFAULT_INSETS_RIGHT = 2;
    /**
     * The actual default insets.
     */
    static final Insets DEFAULT_INSETS = new Insets(DEFAULT_INSETS_TOP, DEFAULT_INSETS_LEFT, DEFAULT_INSETS_BUTTOM, DEFAULT_INSETS_RIGHT);

    // resource keys ====================================================================================
    public static final String checkingResourceKey = "checking";
    public static final String errorResourceKey = "error";
    public static final String warningResourceKey = "warning";
    public static final String informationReousrceKey = "information";

    //common static members ============================================================================
    private static ImageIcon checkingIcon = null;
    private static ImageIcon errorIcon = null;
    private static ImageIcon warningIcon = null;
    private static ImageIcon informationIcon = null;

    // error message keys ================================================================================
    private static final String UNKNOW_INTERNAL_ERROR_MESSAGE = "unknown_internal_error"; //$NON-NLS-1$

    // file chooser filters ==============================================================================
    public static final String FILE_CHOOSER_XML_FILE_FILTER = "file_chooser.xml_file_filter"; //$NON-NLS-1$
    public static final String FILE_CHOOSER_INI_FILE_FILTER = "file_chooser.ini_file_filter"; //$NON-NLS-1$

    /**
     * Get checking icon
     * @param swingResourceProvider - object that give the resource information
     * @return - checking icon
     */
    public static ImageIcon getCheckingIcon(SwingResourceProvider swingResourceProvider) {
        // The provider passed on the first call fills the shared static icon. Later calls return
        // that icon whatever provider they pass.
        if (checkingIcon == null) {
            checkingIcon = createIcon(swingResourceProvider, checkingResourceKey);
        }
        return checkingIcon;
    }

    /**
     * Get error icon
     * @param swingResourceProvider - object that give the resource information
     * @return - error icon
     */
    public static ImageIcon getErrorIcon(SwingResourceProvider swingResourceProvider) {
        // Cached in the same way as the checking icon: the first provider decides it.
        if (errorIcon == null) {
            errorIcon = createIcon(swingResourceProvider, errorResourceKey);
        }
        return errorIcon;
    }

    /**
     * Get warning icon
     * @param swingResourceProvider - object that give the resource information
     * @return - warning icon
     */
    public static ImageIcon getWarningIcon(SwingResourceProvider swingResourceProvider) {
        // Cached in the same way as the checking icon: the first provider decides it.
        if (warningIcon == null) {
            warningIcon = createIcon(swingResourceProvider, warningResourceKey);
        }
        return warningIcon;
    }

    /**
     * Get information icon
     * @param swingResourceProvider - object that give the resource information
     * @return - information icon
     */
    public static ImageIcon getInformationIcon(SwingResourceProvider swingResourceProvider) {
        // Cached in the same way as the checking icon: the first provider decides it.
        if (informationIcon == null) {
            informationIcon = createIcon(swingResourceProvider, informationReousrceKey);
        }
        return informationIcon;
    }

    /**
     * Get string official name of resource
     * @param resourceProvider - object that give the resource information
     * @param resourceKey - resource key
     * @return - string official name of resource
     */
    public static String getString(SwingResourceProvider resourceProvider, String resourceKey) {
        return resourceProvider.getString(resourceKey);
    }

    /**
     * Get string label of resource corresponding to given resource key
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - string label of resource
     */
    public static String getLabel(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        return resourceProvider.getLabel(resourceKeyBase);
    }

    /**
     * Get string description of resource corresponding to given resource key
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - string description of resource
     */
    public static String getDescription(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        return resourceProvider.getDescription(resourceKeyBase);
    }

    /**
     * Get string tool tip of resource corresponding to given resource key
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - string tool tip of resource
     */
    public static String getTooltip(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        return resourceProvider.getTooltip(resourceKeyBase);
    }

    /**
     * Get access key of resource corresponding to given resource key
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - access key of resource
     */
    public static Integer getAccessKey(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        return resourceProvider.getAccessKey(resourceKeyBase);
    }

    /**
     * Get shortcut os resource corresponding to given resource key
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - shortcut as a keystroke
     */
    public static KeyStroke getShortCut(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        return resourceProvider.getShortcut(resourceKeyBase);
    }

    /**
     * Gets the url of the specified icon file.
     */
    public static URL getImageURL(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        return resourceProvider.getImageURL(resourceKeyBase);
    }

    /**
     * Gets the url of the specified large icon file.
     */
    public static URL getLargeImageURL(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        return resourceProvider.getLargeImageURL(resourceKeyBase);
    }

    /**
     * Gets the icon of storage by given storage type
     * @param dataType - data tye
     * @return - corresponding icon of storage
     */
    public static Icon getStorageIcon(String dataType) {
        String storageFileName = "";
        // dataType must not be null. Each storage type maps to its own image file, and timestamp
        // alone uses a PNG.
        if (dataType.equals(StorageTypeUtil.getStorageTypeString(StorageType.integer))) {
            storageFileName = "storageInteger.gif";
        }
        else if (dataType.equals(StorageTypeUtil.getStorageTypeString(StorageType.date))) {
            storageFileName = "storageDate.gif";
        }
        else if (dataType.equals(StorageTypeUtil.getStorageTypeString(StorageType.real))) {
            storageFileName = "storageReal.gif";
        }
        else if (dataType.equals(StorageTypeUtil.getStorageTypeString(StorageType.string))) {
            storageFileName = "storageString.gif";
        }
        else if (dataType.equals(StorageTypeUtil.getStorageTypeString(StorageType.time))) {
            storageFileName = "storageTime.gif";
        }
        else if (dataType.equals(StorageTypeUtil.getStorageTypeString(StorageType.timestamp))) {
            storageFileName = "storageTimeStamp.png";
        }
        else if (dataType.equals(StorageTypeUtil.getStorageTypeString(StorageType.unknown))) {
            storageFileName = "UnknownField.gif";
        }
        URL url = CFResUtil.getImageResource(storageFileName);
        return new ImageIcon(url);
    }

    /**
     * Gets the icon of variable by given field
     * @param swingResourceProvider - object that give the resource information
     * @param field - given field
     * @return - corresponding icon of variable
     */
    public static Image getMeasurementIcon(SwingResourceProvider swingResourceProvider, Field field) {
        // field must not be null; the icon depends on both its measurement and its storage.
        return swingResourceProvider.getFieldIcon(field.getFieldMeasurement(), field.getFieldStorage());
    }

    /**
     * Gives given a tool tip to gobal component
     * @param component - gobal component
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - component with tool tip
     */
    public static JComponent addTooltip(JComponent component, SwingResourceProvider resourceProvider, String resourceKeyBase) {
        String tooltip = getTooltip(resourceProvider, resourceKeyBase);

        // A null tooltip leaves both the tooltip and the accessible name untouched. A tooltip that
        // is found also becomes the accessible name.
        if (tooltip != null) {
            component.setToolTipText(tooltip);
            component.getAccessibleContext().setAccessibleName(tooltip);
        }
        return component;
    }

    /**
     * Gives given a access key to label
     * @param label - label
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - label with gived access key
     */
    public static JLabel addAccessKey(JLabel label, SwingResourceProvider resourceProvider, String resourceKeyBase) {
        Integer mnemonic = getAccessKey(resourceProvider, resourceKeyBase);

        // A key with no access key leaves the label without a mnemonic. The displayed mnemonic
        // moves focus to the label's labelFor component.
        if (mnemonic != null) {
            label.setDisplayedMnemonic(mnemonic.intValue());
        }
        return label;
    }

    /**
     * Gives given a access key to button
     * @param button - button
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - button with gived access key
     */
    public static AbstractButton addAccessKey(AbstractButton button, SwingResourceProvider resourceProvider, String resourceKeyBase) {
        Integer mnemonic = getAccessKey(resourceProvider, resourceKeyBase);

        if (mnemonic != null) {
            button.setMnemonic(mnemonic.intValue());
        }
        return button;
    }

    /**
     * Add a icon to given button with corresponding icon by given resource provider and resource key bases
     * @param button - abstract button
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - button with icon
     */
    public static AbstractButton addIcon(AbstractButton button, SwingResourceProvider resourceProvider, String resourceKeyBase) {
        URL url = getImageURL(resourceProvider, resourceKeyBase);

        // Without an image URL the button is left unchanged, including its text position.
        if (url != null) {
            button.setHorizontalTextPosition(SwingConstants.RIGHT);
            button.setIcon(new ImageIcon(url));
        }
        return button;
    }

    /**
     * Gets the icon with given resource provider and resource key bases
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return icon image
     */
    public static ImageIcon createIcon(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        URL url = getImageURL(resourceProvider, resourceKeyBase);
        return new ImageIcon(url);
    }

    /**
     * Gets the large icon with given resource provider and resource key bases
     * @param swingResourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return large icon image
     */
    public static ImageIcon createLargeImage(SwingResourceProvider swingResourceProvider, String resourceKeyBase) {
        URL url = getLargeImageURL(swingResourceProvider, resourceKeyBase);
        return new ImageIcon(url);
    }

    /**
     * Crates radio buttons by given resource provider and resource key bases
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBases - resource keys
     * @return radio buttons
     */
    public static JRadioButton[] createReadioButtons(SwingResourceProvider resourceProvider, String[] resourceKeyBases) {
        int n = resourceKeyBases.length;
        // An empty key array gives an empty result. Every button joins the one group created here.
        JRadioButton[] radioButtons = new JRadioButton[n];
        DialogButtonGroup buttonGroup = new DialogButtonGroup();

        for (int i = 0; i < n; ++i) {
            radioButtons[i] = createRadioButton(resourceProvider, resourceKeyBases[i]);
            buttonGroup.add(radioButtons[i]);
        }
        return radioButtons;
    }

    /**
     * Crates radio button by resource provider and resource key base
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - radio button
     */
    public static JRadioButton createRadioButton(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        AbstractButton button = new JRadioButton(getLabel(resourceProvider, resourceKeyBase));

        button = addAccessKey(button, resourceProvider, resourceKeyBase);
        // The casts hold because addAccessKey and addTooltip return the very object they were
        // given.
        return (JRadioButton) addTooltip(button, resourceProvider, resourceKeyBase);
    }

    /**
     * Gets the long label with given resource provider and resource key base
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - label
     */
    public static JLabel createLabel(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        // wrapped in html so that long text wraps
        String labelString = "<html><body>" + getLabel(resourceProvider, resourceKeyBase) + "</html><body>";
        JLabel label = new JLabel(labelString);

        label = addAccessKey(label, resourceProvider, resourceKeyBase);
        return (JLabel) addTooltip(label, resourceProvider, resourceKeyBase);
    }

    /**
     * Gets the short label with given resource provider and resource key base
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - short label
     */
    public static JLabel createShortLabel(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        // No HTML wrapping here, so the text stays on one line, unlike createLabel.
        String labelString = getLabel(resourceProvider, resourceKeyBase);
        JLabel label = new JLabel(labelString);

        label = addAccessKey(label, resourceProvider, resourceKeyBase);
        return (JLabel) addTooltip(label, resourceProvider, resourceKeyBase);

    }

    /**
     * Gets the focusable label with given resource provider and resource key base
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - focusable label
     */
    public static JLabel createFocusableLabel(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        String labelString = "<html><body>" + getLabel(resourceProvider, resourceKeyBase) + "</html><body>";
        JLabel label = new FocusableLabel(labelString);

        label = addAccessKey(label, resourceProvider, resourceKeyBase);
        return (JLabel) addTooltip(label, resourceProvider, resourceKeyBase);
    }

    /**
     * Gets the short labels for short title **** it is merger functions of createShortLabel and setLabelFor
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @param component - component will be labeled by created label
     * @return - short label with corresponding component
     */
    public static JLabel createShortLabel(SwingResourceProvider resourceProvider, String resourceKeyBase, JComponent component) {
        JLabel label = createShortLabel(resourceProvider, resourceKeyBase);

        // setLabelFor links the label's access key to component, so pressing it moves focus there.
        label.setLabelFor(component);
        return label;
    }

    /**
     * Gets the long labels for long title **** it is merger functions of createLabel and setLabelFor
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @param component - component will be labeled by created label
     * @return - long label with corresponding component
     */
    public static JLabel createLabel(SwingResourceProvider resourceProvider, String resourceKeyBase, JComponent component) {
        JLabel label = createLabel(resourceProvider, resourceKeyBase);

        label.setLabelFor(component);
        return label;
    }

    /**
     * Gets the text editor with given resource provider and resource key base
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - text editor
     */
    public static JTextComponent createTextEditor(SwingResourceProvider resourceProvider, String resourceKeyBase) {
		return createTextEditor(resourceProvider, resourceKeyBase, defaultTextEditorColums);
    }

    /**
     * Gets the text editor with given resource provider and resource key base
     * @param resourceProvidor - object that give the resource information
     * @param resourceKeyBase - resource key
     * @param colums - input editor width
     * @return - text editor
     */
    public static JTextComponent createTextEditor(SwingResourceProvider resourceProvidor, String resourceKeyBase, int colums) {
        // colums sets the preferred width in characters, not pixels.
        JTextField textComponent = new JTextField(colums);

        return (JTextComponent) addTooltip(textComponent, resourceProvidor, resourceKeyBase);
    }

    /**
     * Gets the text editor with given resource provider and resource key base
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @param columns - the number of columns to use to calculate the preferred width
     * @param rows - the number of rows to use the calulate the preferred height
     * @return text editor
     */
    public static JTextComponent createTextEditor(SwingResourceProvider resourceProvider, String resourceKeyBase, int columns,
            int rows) {
        // JTextArea takes rows first, then columns. Lines wrap at any character, because word
        // wrapping is not turned on.
        JTextArea textArea = new JTextArea(rows, columns);

        textArea.setLineWrap(true);
        textArea.setAutoscrolls(true);
        return textArea;
    }

    /**
     * Gets the text editor with given resource provider and resource key base
     * @param resourceProvidor - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - password editor
     */
    public static JTextComponent createPasswordEditor(SwingResourceProvider resourceProvidor, String resourceKeyBase) {
        // Shares the default column count with the single-line text editor.
        JTextComponent textComponent = new JPasswordField(defaultTextEditorColums);
        return (JTextComponent) addTooltip(textComponent, resourceProvidor, resourceKeyBase);
    }

    /**
     * Gets the text editor with given resource provider and resource key base
     * @param resourceProvidor - object that give the resource information
     * @param resourceKeyBase - resource key
     * @param width - input editor width
     * @return - password editor
     */
    public static JTextComponent createPasswordEditor(SwingResourceProvider resourceProvidor, String resourceKeyBase, int width) {
        JTextComponent textComponent = new JPasswordField(width);
        return (JTextComponent) addTooltip(textComponent, resourceProvidor, resourceKeyBase);
    }

    /**
     * Gets the titled panels with given resource provider and resource key base
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - titled panel
     */
    public static DefaultPanel createTitledPanel(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        DefaultPanel defaultPanel = new DefaultPanel("");
        defaultPanel.setBorder(BorderFactory.createTitledBorder(getLabel(resourceProvider, resourceKeyBase)));
        return defaultPanel;
    }

    /**
     * Gets the scroll pane for given component
     * @param component - component
     * @return - scroll pane
     */
    public static JScrollPane createScrollPane(JComponent component) {
        return new JScrollPane(component);
    }

    /**
     * Gets the simple table for given table model
     * @param model - table model
     * @return - simple table
     */
    public static SimpleTable createTable(TableModel model) {
        return new SimpleTable(model);
    }

    /**
     * Gets the simple button for given label and resource key base
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - simple button
     */
    public static JButton createButton(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        AbstractButton button = new JButton();

        // The key doubles as the action command, so listeners can tell buttons apart by resource
        // key.
        button.setFocusable(true);
        button.setText(getLabel(resourceProvider, resourceKeyBase));
        button.setActionCommand(resourceKeyBase);
        button = addAccessKey(button, resourceProvider, resourceKeyBase);
        // The icon is added after the text, with the text placed to its right. A key with no image
        // URL leaves a plain text button.
        button = addIcon(button, resourceProvider, resourceKeyBase);
        return (JButton) addTooltip(button, resourceProvider, resourceKeyBase);
    }

    /**
     * Gets the check box for given label and resource key base
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - simple check box
     */
    public static JCheckBox createCheckBox(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        JCheckBox checkBox = new JCheckBox(getLabel(resourceProvider, resourceKeyBase));

        // The button overload of addAccessKey is used, since JCheckBox is an AbstractButton.
        checkBox = (JCheckBox) addAccessKey(checkBox, resourceProvider, resourceKeyBase);
        return (JCheckBox) addTooltip(checkBox, resourceProvider, resourceKeyBase);
    }

    /**
     * Gets the combo box for given label and resource key base
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - simple combo box
     */
    @SuppressWarnings("unchecked")
    public static JComboBox createComboBox(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        JComboBox comboBox = new JComboBox();
        return (JComboBox) addTooltip(comboBox, resourceProvider, resourceKeyBase);
    }

    /**
     * Creates menu with given resource provider and resource key base
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - menu object
     */
    public static JMenu createMenu(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        JMenu menu = new JMenu(getLabel(resourceProvider, resourceKeyBase));

        addIcon(menu, resourceProvider, resourceKeyBase);
        addAccessKey(menu, resourceProvider, resourceKeyBase);
        return menu;
    }

    /**
     * Creates menu bar with given resource provider and resource key base
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - menu bar object
     */
    public static JMenuBar createMenuBar(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        return new JMenuBar();
    }

    /**
     * Creates menu item with given resource provider and resource key base
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @return - menu item object
     */
    public static JMenuItem createMenuItem(SwingResourceProvider resourceProvider, String resourceKeyBase) {
        JMenuItem menuItem = new JMenuItem(getLabel(resourceProvider, resourceKeyBase));

        addIcon(menuItem, resourceProvider, resourceKeyBase);
        addAccessKey(menuItem, resourceProvider, resourceKeyBase);
        return menuItem;
    }

    /**
     * Creates menu item with given resource provider and resource key base and action
     * @param resourceProvider - object that give the resource information
     * @param resourceKeyBase - resource key
     * @param action - input action
     * @return - menu item object
     */
    public static JMenuItem createMenuItem(SwingResourceProvider resourceProvider, String resourceKeyBase, Action action) {
        JMenuItem menuItem = new JMenuItem();

        // setAction copies the action's text, icon, mnemonic, tooltip and command onto the item,
        // so the calls below must follow it to replace those with the resource values. An icon or
        // access key missing from the resources leaves the action's own in place. Later changes to
        // the action's properties still reach the item.
        menuItem.setAction(action);
        menuItem.setActionCommand(resourceKeyBase);
        menuItem.setText(getLabel(resourceProvider, resourceKeyBase));
        addIcon(menuItem, resourceProvider, resourceKeyBase);
        addAccessKey(menuItem, resourceProvider, resourceKeyBase);

        return menuItem;
    }

    /**
     * Creates option dialog with given resource provider and resource key base and option panel 
     * @param resourceProvider - swing resource provider
     * @param topLevelAncestor - top level container
     * @param panel - option panel to be added into this dialog
     * @param hasCancelButton - indicate whether has cancle button or not
     * @param hasHelpButton - indicate whether has help button or not
     * @return - option dialog
     */
    public static OptionDialog createOptionDialog(SwingResourceProvider resourceProvider, Container topLevelAncestor,
            OptionPanel panel, boolean hasCancelButton, boolean hasHelpButton) {
        OptionDialog dialog = null;
        // Frame and Dialog owners keep their type. Any other container, or null, gives a dialog
        // with no owner. The (Frame) cast on null selects the Frame constructor, which would
        // otherwise be ambiguous with the Dialog one.
        if (topLevelAncestor instanceof Frame) {
            dialog = new OptionDialog((Frame) topLevelAncestor, panel, resourceProvider, hasCancelButton, hasHelpButton);
        }
        else if (topLevelAncestor instanceof Dialog) {
            dialog = new OptionDialog((Dialog) topLevelAncestor, panel, resourceProvider, hasCancelButton, hasHelpButton);
        }
        else {
            dialog = new OptionDialog((Frame) null, panel, resourceProvider, hasCancelButton, hasHelpButton);
        }

        return dialog;
    }

    /**
     * Creates option dialog with given resource provider and resource key base and option panel 
     * @param resourceProvider - swing resource provider
     * @param topLevelAncestor - top level container
     * @param panel - option panel to be added into this dialog
     * @param hasCancelButton - indicate whether has cancle button or not
     * @param hasHelpButton - indicate whether has help button or not
     * @param resourceKeyBase - parameterized resource key base
     * @param parameters - parameters for replace the place holder in provided resource key string
     * @return - option dialog
     */
    public static OptionDialog createOptionDialog(SwingResourceProvider resourceProvider, Container topLevelAncestor,
            OptionPanel panel, boolean hasCancelButton, boolean hasHelpButton, String resourceKeyBase, List<String> parameters) {
        // The title is set after the base dialog is built, so it replaces any title the
        // constructor gave.
        OptionDialog dialog = UIUtilities.createOptionDialog(resourceProvider, topLevelAncestor, panel, hasCancelButton, hasHelpButton);
        String title = getLabel(resourceProvider, resourceKeyBase);
        title = StringUtils.replaceParameters(title, parameters);

        dialog.setTitle(title);
        return dialog;
    }

    /**
     * Creates option dialog with given resource provider and resource key base and option panel 
     * @param resourceProvider - swing resource provider
     * @param topLevelAncestor - top level container
     * @param panel - option panel to be added into this dialog
     * @param hasCancelButton - indicate whether has cancle button or not
     * @param hasHelpButton - indicate whether has help button or not
     * @param resourceKeyBase - parameterized resource key base
     * @param parameter - parameter for replace the place holder in provided resource key string
     * @return - option dialog
     */
    public static OptionDialog createOptionDialog(SwingResourceProvider resourceProvider, Container topLevelAncestor,
            OptionPanel panel, boolean hasCancelButton, boolean hasHelpButton, String resourceKeyBase, String parameter) {
        // The title is set after the base dialog is built, with parameter put into its place
        // holder.
        OptionDialog dialog = UIUtilities.createOptionDialog(resourceProvider, topLevelAncestor, panel, hasCancelButton, hasHelpButton);
        String title = getLabel(resourceProvider, resourceKeyBase);
        title = StringUtils.replaceParameters(title, parameter);

        dialog.setTitle(title);
        return dialog;
    }

    /**
     * Creates option dialog with given resource provider and resource key base and option panel 
     * @param resourceProvider - swing resource provider
     * @param topLevelAncestor - top level container
     * @param panel - option panel to be added into this dialog
     * @param hasCancelButton - indicate whether has cancle button or not
     * @param hasHelpButton - indicate whether has help button or not
     * @param resourceKeyBase - resource key base of the title
     * @return - option dialog
     */
    public static OptionDialog createOptionDialog(SwingResourceProvider resourceProvider, Container topLevelAncestor,
            OptionPanel panel, boolean hasCancelButton, boolean hasHelpButton, String resourceKeyBase) {
        // The title is set after the base dialog is built, so it replaces any title the
        // constructor gave.
        OptionDialog dialog = UIUtilities.createOptionDialog(resourceProvider, topLevelAncestor, panel, hasCancelButton, hasHelpButton);
        String title = getLabel(resourceProvider, resourceKeyBase);

        dialog.setTitle(title);
        return dialog;
    }

    /**
     * Creates input text dialog with given data
     * @param resourceProvider - swing resource provider
     * @param container - top level container
     * @param inputTitleResouceKeyBase - input title resource key base
     * @param textValidator - input text validator
     * @param textModifier - text modifier
     * @param hasCancelButton - indicate whether has cancel button or not
     * @param HasHelpButton - indicate whether has help button or not
     * @return - input text dialog
     */
    public static InputTextDialog createInputTextDialog(SwingResourceProvider resourceProvider, Container container,
            String inputTitleResouceKeyBase, TextValidator textValidator, TextModifier textModifier, boolean hasCancelButton,
            boolean HasHelpButton) {
        InputTextPanel subPanel = InputTextPanel.CreatePanel(resourceProvider, inputTitleResouceKeyBase, textValidator, textModifier);
        InputTextDialog dialog;

        // Uses the same owner rule as createOptionDialog: anything that is not a Frame or Dialog
        // gives no owner.
        if (container instanceof Frame) {
            dialog = new InputTextDialog((Frame) container, subPanel, resourceProvider, hasCancelButton, HasHelpButton);
        }
        else if (container instanceof Dialog) {
            dialog = new InputTextDialog((Dialog) container, subPanel, resourceProvider, hasCancelButton, HasHelpButton);
        }
        else {
            dialog = new InputTextDialog((Frame) null, subPanel, resourceProvider, hasCancelButton, HasHelpButton);
        }

        subPanel.contentChanged();
        return dialog;
    }

    /**
     * Creates input text dialog with given data
     * @param resourceProvider - swing resource provider
     * @param container - top level container
     * @param inputTitleResouceKeyBase - input title resource key base
     * @param textValidator - input text validator
     * @param textModifier - text modifier
     * @param hasCancelButton - indicate whether has cancel button or not
     * @param HasHelpButton - indicate whether has help button or not
     * @param resourceKeyBase - resource key base of the title
     * @return - input text dialog
     */
    public static InputTextDialog createInputTextDialog(SwingResourceProvider resourceProvider, Container container,
            String inputTitleResouceKeyBase, TextValidator textValidator, TextModifier textModifier, boolean hasCancelButton,
            boolean HasHelpButton, String resourceKeyBase) {
        InputTextDialog dialog = UIUtilities.createInputTextDialog(resourceProvider, container, inputTitleResouceKeyBase, textValidator,
                textModifier, hasCancelButton, HasHelpButton);
        String title = getLabel(resourceProvider, resourceKeyBase);

        dialog.setTitle(title);
        return dialog;
    }

    /**
     * Creates input text dialog with given data
     * @param resourceProvider - swing resource provider
     * @param container - top level container
     * @param inputTitleResouceKeyBase - input title resource key base
     * @param textValidator - input text validator
     * @param textModifier - text modifier
     * @param hasCancelButton - indicate whether has cancel button or not
     * @param HasHelpButton - indicate whether has help button or not
     * @param resourceKeyBase - parameterized resource key base
     * @param parameter - parameter key
     * @return - input text dialog
     */
    public static InputTextDialog createInputTextDialog(SwingResourceProvider resourceProvider, Container container,
            String inputTitleResouceKeyBase, TextValidator textValidator, TextModifier textModifier, boolean hasCancelButton,
            boolean HasHelpButton, String resourceKeyBase, String parameter) {
        InputTextDialog dialog = UIUtilities.createInputTextDialog(resourceProvider, container, inputTitleResouceKeyBase, textValidator,
                textModifier, hasCancelButton, HasHelpButton);
        String title = getLabel(resourceProvider, resourceKeyBase);
        title = StringUtils.replaceParameters(title, parameter);

        dialog.setTitle(title);
        return dialog;
    }

    /**
     * Creates input text dialog with given data
     * @param resourceProvider - swing resource provider
     * @param container - top level container
     * @param inputTitleResouceKeyBase - input title resource key base
     * @param textValidator - input text validator
     * @param textModifier - text modifier
     * @param hasCancelButton - indicate whether has cancel button or not
     * @param HasHelpButton - indicate whether has help button or not
     * @param resourceKeyBase - parameterized resource key base
     * @param parameters - parameters list
     * @return - input text dialog
     */
    public static InputTextDialog createInputTextDialog(SwingResourceProvider resourceProvider, Container container,
            String inputTitleResouceKeyBase, TextValidator textValidator, TextModifier textModifier, boolean hasCancelButton,
            boolean HasHelpButton, String resourceKeyBase, List<String> parameters) {
        InputTextDialog dialog = UIUtilities.createInputTextDialog(resourceProvider, container, inputTitleResouceKeyBase, textValidator,
                textModifier, hasCancelButton, HasHelpButton);
        String title = getLabel(resourceProvider, resourceKeyBase);
        title = StringUtils.replaceParameters(title, parameters);

        dialog.setTitle(title);
        return dialog;
    }

    /**
     * Creates wizard dialog with given resource provider and title keys
     * @param resourceProvider - swing resource provider
     * @param parent - parent container
     * @param panelTitleResourceKeys - wizard panel title resource key lists
     * @param subPanels - wizard sub panel lists
     * @return - created wizard dialog 
     */
    public static WizardDialog createWizardDialog(SwingResourceProvider resourceProvider, Container parent,
            List<String> panelTitleResourceKeys, List<WizardPanel> subPanels) {
        // Uses the same owner rule as createOptionDialog: anything that is not a Frame or Dialog
        // gives no owner.
        if (parent instanceof Frame) {
            return new WizardDialog(resourceProvider, (Frame) parent, panelTitleResourceKeys, subPanels);
        }
        else if (parent instanceof Dialog) {
            return new WizardDialog(resourceProvider, (Dialog) parent,panelTitleResourceKeys, subPanels);
        }
        else {
            return new WizardDialog(resourceProvider, (Frame) null, panelTitleResourceKeys, subPanels);
        }
    }

    /**
     * Create process bar
     * @param parent - parent container, may be null
     * @param resourceProvider - resource provider to provide the text information
     * @param resourceKeyBase - resource key base
     * @return - created process bar
     */
    public static ProgressBar createProcessBar(Container parent, SwingResourceProvider resourceProvider, String resourceKeyBase) {
        // The bar's title is the key's label and its message is the key's description. The owner
        // follows the Frame, Dialog or none rule.
        String title = getLabel(resourceProvider, resourceKeyBase);
        String message = getDescription(resourceProvider, resourceKeyBase);
        if (parent instanceof Frame)
            return new ProgressBar((Frame) parent, title, message);
        if (parent instanceof Dialog)
            return new ProgressBar((Dialog) parent, title, message);
        return new ProgressBar((Frame) null, title, message);
    }

    /**
     * Create popup menu by given Action map
     * @param resourceProvider - resource provider to provide the text information
     * @param actionMap - map containing the ations
     * @param actionNames - the keys corresponding to which action will be included in the created menu, the order of keys will be the order of popup menu
     * @return - created popup menu
     */
    public static JPopupMenu createPopupMenu(SwingResourceProvider resourceProvider, Map<String, Action> actionMap, String[] actionNames) {
        JPopupMenu menu = new JPopupMenu();
        for (int i = 0; i < actionNames.length; i++) {
            String actionName = actionNames[i];
            // A name missing from actionMap gives null here. The item is still made and labelled
            // from the key, but it has no action. Items follow the order of actionNames, and a
            // repeated name gives a repeated item.
            Action action = actionMap.get(actionName);
            JMenuItem mi = UIUtilities.createMenuItem(resourceProvider, actionName, action);
            menu.add(mi);
        }
        return menu;
    }

    /**
     * Gets drag pane from given component.
     * @param component - component that trigger this action
     * @return drag pane
     */
    public static DragPane getDragPane(JComponent component) {
        DragPane dragPane;
        // Installs a DragPane as the glass pane the first time, replacing any other glass pane.
        // Later calls for any component under the same root pane then share that DragPane. The
        // component must already be inside a root pane.
        if (!(component.getRootPane().getGlassPane() instanceof DragPane)) {
            dragPane = new DragPane();
            component.getRootPane().setGlassPane(dragPane);
        }
        else {
            dragPane = (DragPane) component.getRootPane().getGlassPane();
        }
        return dragPane;
    }

    /**
     * Adds drag and drop listener to source item mover.
     * @param sourceItemMover - source item mover
     * @param operationIds - operation id's
     */
    public static void addItemMoverDragAdapterAndDropListener(final ItemMover sourceItemMover, final List<String> operationIds) {
        // Deferred to the event dispatch thread. The component must sit in a root pane by the time
        // this runs, because getDragPane reads it. Each call adds a new adapter and a new drop
        // listener, so calling this twice for one mover registers both twice.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final JComponent component = sourceItemMover.getComponent();
                DragPane dragPane = UIUtilities.getDragPane(component);
                if (dragPane != null) {
                    ItemMoverDragAdapter adapter = new ItemMoverDragAdapter(sourceItemMover, dragPane);
                    String javaVersion = System.getProperty("java.specification.version");
                    // Compares the specification version as text, not as a number. "1.5" sorts
                    // before "1.6", while "1.8", "9" and "11" all sort after it, since '.' is
                    // below every digit. Only pre-1.6 runtimes take the DialogUtil path. All
                    // others, and a missing property, get the adapter added as ordinary mouse and
                    // motion listeners.
                    if (javaVersion != null && javaVersion.compareTo("1.6") < 0)
                        DialogUtil.modifyMouseInputListeners(component, adapter);
                    else
                    {
                        component.addMouseListener(adapter);
                        component.addMouseMotionListener(adapter);
                    }

                    // The listener returns the very mover and operationIds list given to the outer
                    // method, not copies, so later changes to that list are seen at drop time.
                    dragPane.addDropListener(new ItemMoverDropListener() {
                        public ItemMover getTarget() {
                            return sourceItemMover;
                        }

                        public List<String> getOperationIds() {
                            return operationIds;
                        }
                    });
                }
            }
        });
    }

    /**
     * Begins the processing.
     * @param parent - parent window
     * @param resourceProvider - swing resource provider
     * @param resourceKeyBase - resource key base
     * @return progress bar for processing
     */
    public static ProgressBar begainProcessing(Container parent, SwingResourceProvider resourceProvider, String resourceKeyBase) {
        final ProgressBar progressBar = createProcessBar(parent, resourceProvider, resourceKeyBase);
        // Returns at once. run is only queued on the event dispatch thread and starts after this
        // method has returned.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                progressBar.run();
            }
        });

        return progressBar;
    }

    /**
     * Ends the processing.
     * @param progressBar - progress bar for processing
     */
    public static void endProcessing(final ProgressBar progressBar) {
        // isRunning is read on the event thread when the queued task runs, after any queued start.
        // A null bar does nothing.
        if (progressBar != null) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    if (progressBar.isRunning()) {
                        progressBar.stop();
                    }
                }
            });
        }
    }

    public static String replaceEmptyErrorMessage(SwingResourceProvider resourceProvider, String errorMessage) {
        // Null and empty messages both fall back to the unknown_internal_error label.
        if (errorMessage == null || errorMessage.length() == 0) {
            errorMessage = UIUtilities.getLabel(resourceProvider, UNKNOW_INTERNAL_ERROR_MESSAGE);
        }
        return errorMessage;
    }

    /**
     * Show error message on given parent into a dialog with provided description key of error message
     * @param resourceProvider - resource provider
     * @param parent - parent container can be null
     * @param errorMessageKey - description key of error message
     */
    public static void showErrorMessage(SwingResourceProvider resourceProvider, Container parent, String errorMessageKey) {
        // Error dialogs take the key's description as the message and its label as the title.
        String msg = getDescription(resourceProvider, errorMessageKey);
        String title = getLabel(resourceProvider, errorMessageKey);
        showErrorMessage(parent, msg, title);
    }

    /**
     * Show error message on given parent into a dialog with provided description key of error message and parameter
     * @param resourceProvider - resource provider
     * @param parent - parent container can be null
     * @param errorMessageKey - description key of error message
     * @param parameter - parameter applied to the place holder in given string
     */
    public static void showErrorMessage(SwingResourceProvider resourceProvider, Container parent, String errorMessageKey, String parameter) {
        // Place holders are filled in the description only; the title label is used as is.
        String msg = getDescription(resourceProvider, errorMessageKey);
        msg = StringUtils.replaceParameters(msg, parameter);
        String title = getLabel(resourceProvider, errorMessageKey);
        showErrorMessage(parent, msg, title);
    }

    /**
     * Show error message on given parent into a dialog with provided description key of error message and parameter list
     * @param resourceProvider - resource provider
     * @param parent - parent container can be null
     * @param errorMessageKey - description key of error message
     * @param parameters - list of parameters applied to the place holders in given string
     */
    public static void showErrorMessage(SwingResourceProvider resourceProvider, Container parent, String errorMessageKey,
            List<String> parameters) {
        // Place holders are filled in the description only; the title label is used as is.
        String msg = getDescription(resourceProvider, errorMessageKey);
        msg = StringUtils.replaceParameters(msg, parameters);
        String title = getLabel(resourceProvider, errorMessageKey);
        showErrorMessage(parent, msg, title);
    }

    /**
     * Show error message on given parent into a dialog with provide title and content.
     * 
     * @param parent comonent parent of given message stub
     * @param message - error message 
     * @param title - title of the dialog
     */
    public static void showErrorMessage(Container parent, String message, String title) {
    	JOptionPane.showMessageDialog(parent, getMessageLabel(message), title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Show confirm dialog on given parent with provide title and content and parameter list. 
     * @param parent - parent
     * @param messageKey - message description key, part of resource key
     * @param parameters - list of parameters
     * @return true if OK else false
     */
    public static boolean showConfirmDialog(SwingResourceProvider resourceProvider, Container parent, String messageKey,
            List<String> parameters) {
        // Unlike showErrorMessage, the message text comes from the label and the title from
        // getString of the same key.
        String msg = getLabel(resourceProvider, messageKey);
        msg = StringUtils.replaceParameters(msg, parameters);
        String title = getString(resourceProvider, messageKey);
        return showConfirmDialog(parent, msg, title);
    }

    /**
     * Show confirm dialog on given parent with provide title and content and parameter. 
     * @param parent - parent
     * @param messageKey - message description key, part of resource key
     * @param parameter - parameters
     * @return true if OK else false
     */
    public static boolean showConfirmDialog(SwingResourceProvider resourceProvider, Container parent, String messageKey,
            String parameter) {
        // The message is the label with parameter filled in; the title comes from getString.
        String msg = getLabel(resourceProvider, messageKey);
        msg = StringUtils.replaceParameters(msg, parameter);
        String title = getString(resourceProvider, messageKey);
        return showConfirmDialog(parent, msg, title);
    }

    /**
     * Show confirm dialog on given parent with provide title and content. 
     * @param parent - parent
     * @param messageKey - message description key, part of resource key
     * @return true if OK else false
     */
    public static boolean showConfirmDialog(SwingResourceProvider resourceProvider, Container parent, String messageKey) {
        // The message is the label and the title comes from getString.
        String msg = getLabel(resourceProvider, messageKey);
        String title = getString(resourceProvider, messageKey);
        return showConfirmDialog(parent, msg, title);
    }

    /**
     * Show dialog with OK Cancel options on give parent and with provided message title.
     * @param parent - parent container of this dialog
     * @param message - descriptive message of this dialog
     * @param title - title of this dialog that will be put on the top of this dialog
     * @return true is OK
     */
    public static boolean showConfirmDialog(Container parent, String message, String title) {
    	// Only the OK button gives true; Cancel or closing the window gives false.
    	return JOptionPane.showConfirmDialog(parent, getMessageLabel(message), title, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    }
    
    /**
     * Show information with parameter list
     * @param parent - parent
     * @param messageKey - message description key, part of resource key
     * @param parameters - parameter list
     */
    public static void showInformation(SwingResourceProvider resourceProvider, Container parent, String messageKey,
            List<String> parameters) {
        // As in showConfirmDialog, the message is the label with parameters filled in and the
        // title comes from getString.
        String msg = getLabel(resourceProvider, messageKey);
        msg = StringUtils.replaceParameters(msg, parameters);
        String title = getString(resourceProvider, messageKey);

        showInformation(parent, msg, title);
    }

    /**
     * Show information with parameter
     * @param parent - parent
     * @param messageKey - message description key, part of resource key
     * @param parameter - parameter
     */
    public static void showInformation(SwingResourceProvider resourceProvider, Container parent, String messageKey, String parameter) {
        // The message is the label with parameter filled in; the title comes from getString.
        String msg = getLabel(resourceProvider, messageKey);
        msg = StringUtils.replaceParameters(msg, parameter);
        String title = getString(resourceProvider, messageKey);

        showInformation(parent, msg, title);
    }

    /**
     * Show information without parameter
     * @param parent - parent
     * @param messageKey - message description key, part of resource key
     */
    public static void showInformation(SwingResourceProvider resourceProvider, Container parent, String messageKey) {
        // The message is the label and the title comes from getString.
        String msg = getLabel(resourceProvider, messageKey);
        String title = getString(resourceProvider, messageKey);

        showInformation(parent, msg, title);
    }

    /**
     * Show information on given parent into a dialog with provided title and content.
     * @param parent - parent
     * @param message - information message
     * @param title - title of the dialog
     */
    public static void showInformation(Container parent, String message, String title) {
        JOptionPane.showMessageDialog(parent, getMessageLabel(message), title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void requestDisplayHelp(UISession session, String helpLink) {// implement as requester of application call back
        // No response object is passed; the request carries only the link.
        session.handleCallback(new HelpRequest(helpLink), null);
    }

    /**
     * A help request whose only content is the link. Its property setters do nothing, and its
     * getters report no properties.
     */
    public static class HelpRequest implements SessionCallbackRequest {

        private String link;

        public HelpRequest(String link) {
            this.link = link;
        }

        public Object getRequest() {
            return link;
        }

        public void setProperties(Properties properties) {
        }

        public void setProperty(String name, Object value) {
        }

        public boolean containsProperty(String name) {
            return false;
        }

        public Object getProperty(String name) {
            return null;
        }

        public Set<String> propertyNames() {
            // Returns null rather than an empty set, so callers must check for null before
            // iterating.
            return null;
        }

        public int size() {
            return 0;
        }

        public SessionCallbackType getCallbackType() {
            return SessionCallbackType.invoke_native_help;
        }
    }
    
    /**
     * Open the application file chooser window. 
     * @param resourceProvider the resource provicer of language information with swing
     * @param parent the parent window that file chooser is based on
     * @param titleResourceKeyBase title key of dialog
     * @param isReadMode flag to determine the open or save dialog to use
     * @param isServerLocation flag to determine the file chooser is it server file chooser or local file chooser
     * @param approveButtonTextResourceKeyBase - text key of approve button
     * @param uiSession - UI session
     * @param filterDescriptionKeys - filter description keys
     * @param filterSuffixs - filter suffixs
     * @param defaultFilterIndex - index of the default filter
     * @param fileName - file name
     * @return file name if OK button presses, otherwise null. 
     */
    public static String lanchApplicationFileChooser(SwingResourceProvider resourceProvider, Component parent, String titleResourceKeyBase, boolean isReadMode, boolean isServerLocation, String approveButtonTextResourceKeyBase, UISession uiSession, Object filterDescriptionKeys, Object filterSuffixs, int defaultFilterIndex, String fileName) { 
        
        // Falls back to the default open or save text when the key is null or empty, or when the
        // provider gives no label for it.
        String approveButtonText = null;
        if (approveButtonTextResourceKeyBase != null && approveButtonTextResourceKeyBase.length() > 0) {
            approveButtonText = UIUtilities.getLabel(resourceProvider, approveButtonTextResourceKeyBase);
        }
        if (approveButtonText == null) {
            if (isReadMode) {
                approveButtonText = UIUtilities.getLabel(resourceProvider, defaultOpenFileApproveText);
            } else {
                approveButtonText = UIUtilities.getLabel(resourceProvider, defaultSaveFileApproveText);
            }
        }
        // if dialog name is empty, then find it from default
        String title = null;
        if(titleResourceKeyBase != null && titleResourceKeyBase.length() > 0) {
            title = UIUtilities.getLabel(resourceProvider, titleResourceKeyBase);
        }
        // The title uses the same fallback. Only the default save title gets fileName put into its
        // place holder; the default open title does not.
        if(title == null) {
            if (isReadMode) {
                title = UIUtilities.getLabel(resourceProvider, defaultOpenFileTitle);
            } else {
                title = UIUtilities.getLabel(resourceProvider, defaultSaveFileTitle);
                title = StringUtils.replaceParameters(title, fileName);
            }
        }
        
        FileSystemChooserRequest request = new FileSystemChooserRequest(parent, title);
        FileSystemChooserResponse response = new FileSystemChooserResponse();
        request.setServerChooser(isServerLocation);
        request.setOpenChooser(isReadMode);
        request.setApproveButtonText(approveButtonText);
        
        if (filterDescriptionKeys != null && filterSuffixs != null) {
            // Filters come either as one String key with one String suffix, or as parallel String
            // arrays. A String paired with an array, or any other type, falls to the array branch
            // and fails the cast there with a ClassCastException.
            if (filterDescriptionKeys instanceof String && filterSuffixs instanceof String) {
                String descriptionKey = (String) filterDescriptionKeys;
                String descrip = UIUtilities.getLabel(resourceProvider, descriptionKey);
                String fileterSuffix = (String) filterSuffixs;
                request.addFileFilter(descrip, fileterSuffix);
            } else {
                String[] descriptionKeys = (String[]) filterDescriptionKeys;
                String[] suffixs = (String[]) filterSuffixs;
                // suffixs must be at least as long as descriptionKeys; any extra suffixes are
                // ignored.
                for (int i = 0; i < descriptionKeys.length; i++) {
                    request.addFileFilter(UIUtilities.getLabel(resourceProvider, descriptionKeys[i]), suffixs[i]);
                }
            }
            // Applied only when both filter arguments are present; with either one null,
            // defaultFilterIndex is dropped.
            request.setDefaultFilterIndex(defaultFilterIndex);
        }
        
        if (fileName != null) {
            request.setFileName(fileName);
        }
        
        // Returns null whenever the session reports the request as not handled. uiSession must not
        // be null.
        if (uiSession.handleCallback(request, response)) {
            return response.getSelectedPath();
        }
        return null;
    }
    
    /**
     * Fit all components by given components
     * @param components - all components that need to unify their size
     */
    public static void fitAllComponents(JComponent ... components) {
        // reset prefer size
        setPreferSizeOfAllComponents(getMaxPreferSizeOfAllComponents(components), components);
        // reset maximum size
        setMaxSizeOfAllComponents(getMaxMaxSizeOfAllComponents(components), components);
        // reset minimum size
        setMinSizeOfAllComponents(getMaxMinSizeOfAllComponents(components), components);
    }
    
    /**
     * Gets max prefer size of all components
     * @param componnets - components
     * @return - max prefer size
     */
    public static Dimension getMaxPreferSizeOfAllComponents(JComponent ... componnets) {
        // Starts from zero, so an empty array gives 0x0, and fractional sizes are cut to whole
        // pixels.
        int w = 0, h=0;
        for (JComponent component : componnets) {
            Dimension buttonDimension = component.getPreferredSize();
            if(w < buttonDimension.getWidth()) {
                w = (int) buttonDimension.getWidth();
            }
            if(h < buttonDimension.getHeight())
                h = (int) buttonDimension.getHeight();
        }
        
        return new Dimension(w, h);
    }
    
    /**
     * Sets prefer size of all component
     * @param dimension - size of prefer dimension
     * @param components - components
     */
    public static void setPreferSizeOfAllComponents(Dimension dimension, JComponent ... components) {
        // Every component receives the same Dimension object.
        for (JComponent component : components) {
            component.setPreferredSize(dimension);
        }
    }
    
    /**
     * Gets max maximum size of all components
     * @param componnets - components
     * @return - max maximum size
     */
    public static Dimension getMaxMaxSizeOfAllComponents(JComponent ... componnets) {
        // Works like the preferred size: zero start, cut to whole pixels.
        int w = 0, h=0;
        for (JComponent component : componnets) {
            Dimension buttonDimension = component.getMaximumSize();
            if(w < buttonDimension.getWidth()) {
                w = (int)buttonDimension.getWidth();
            }
            if(h < buttonDimension.getHeight()) 
                h=(int)buttonDimension.getHeight();
        }
        
        return new Dimension(w, h);
    }
    
    /**
     * Sets maximum size of all components to given dimension
     * @param dimension - max size
     * @param components - components
     */
    public static void setMaxSizeOfAllComponents(Dimension dimension, JComponent ... components) {
        for (JComponent component : components) {
            component.setMaximumSize(dimension);
        }
    }
    
    /**
     * Gets max minimum size of all components
     * @param componnets - components
     * @return - max minimum size
     */
    public static Dimension getMaxMinSizeOfAllComponents(JComponent ... componnets) {
        // Works like the preferred size: zero start, cut to whole pixels.
        int w = 0, h=0;
        for (JComponent component : componnets) {
            Dimension buttonDimension = component.getMinimumSize();
            if(w < buttonDimension.getWidth()) {
                w = (int)buttonDimension.getWidth();
            }
            if(h < buttonDimension.getHeight()) 
                h = (int)buttonDimension.getHeight();
        }
        
        return new Dimension(w, h);
    }
    
    /**
     * Sets minimum size of all components to given size
     * @param dimension - min size
     * @param components - components
     */
    public static void setMinSizeOfAllComponents(Dimension dimension, JComponent ... components) {
        for (JComponent component : components) {
            component.setMinimumSize(dimension);
        }
    }
    
    /**
     * These are public and not final, so assigning either one changes every later fitLabelWidth
     * call that relies on the defaults, including all message dialogs built here.
     */
    public static int DEFAULT_MAX_WIDTH = 600;
    public static int DEFAULT_BUFFER_WIDTH = 150;
    
    /**
     * Gets the Html information, so that the message could be more readable for highly dense information.
     * @param message - message
     * @return label message
     */
    public static JComponent getMessageLabel(String message) {
    	// The message is placed into the HTML as is, so any '<' or '&' in it is read as markup.
    	// The label is then narrowed by fitLabelWidth with the shared default widths.
    	String htmlMessage = "<html><body>";
    	htmlMessage += message;
    	htmlMessage += "</body></html>";
    	JLabel label = new JLabel();
    	label.setText(htmlMessage);
    	fitLabelWidth(label);
    	return label;
    }
    
    /**
     * Spreads a label that is wider than maxWidth over more lines while keeping roughly the same
     * area. The line count is n = width / maxWidth + 1, the height grows n times, and the width
     * becomes (width + bufferWidth) * height / new height. For 1500x16 with 600 and 150: n = 3,
     * height 48, area 1650 * 16 = 26400, width 550, giving 550x48. A width of exactly 1200 also
     * gives n = 3, one line more than the exact fit of 2. The height must be above zero once the
     * width exceeds maxWidth, because the new height divides the area. Widths up to maxWidth
     * return the same Dimension object unchanged.
     */
    public static Dimension getFitWidthDimension(Dimension dimension, int maxWidth, int bufferWidth) {
    	if(dimension.getWidth() > maxWidth) {
    		 int w = (int)dimension.getWidth();
    		 int h = (int)dimension.getHeight();
    		 int n = w / maxWidth + 1;
    		 int h1 = h * n;
    		 int erea = (w + bufferWidth) * h;
    		 int w1 = erea / h1;
    		 return new Dimension(w1, h1);
    	}
    	return dimension;
    }
    
    public static JLabel fitLabelWidth(JLabel label) {
    	// Uses DEFAULT_MAX_WIDTH and DEFAULT_BUFFER_WIDTH as they stand at call time.
    	return fitLabelWidth(label, DEFAULT_MAX_WIDTH);
    }
    
    public static JLabel fitLabelWidth(JLabel label, int maxWidth) {
    	return fitLabelWidth(label, maxWidth, DEFAULT_BUFFER_WIDTH);
    }
    
    public static JLabel fitLabelWidth(JLabel label, int maxWidth, int bufferWidth) {
    	// Fixes the preferred size once, from the size the current text gives. Text set on the
    	// label afterwards is not refitted.
    	label.setPreferredSize(getFitWidthDimension(label.getPreferredSize(), maxWidth, bufferWidth));
    	return label;
    }
}
