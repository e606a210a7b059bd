package com.ibm.spss.aedata.util;

import com.pasw.core.extension.feature.FeatureImpl;
import com.pasw.framework.common.core.Properties;
import com.pasw.framework.common.data.DataModel;
import com.pasw.framework.common.extension.Feature;
import com.pasw.framework.ui.common.UICallbackRequest;
import com.pasw.framework.ui.common.UISession;
import com.pasw.framework.ui.swing.ExtensionObjectSwingUI;
import com.pasw.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.pasw.framework.ui.swing.FrameworkSwingSupport;
import com.pasw.framework.ui.swing.SwingResourceProvider;
import com.pasw.framework.ui.swing.SwingUIEvent;
import com.pasw.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.pasw.framework.ui.swing.spi.ManagedPanel;
import com.pasw.framework.ui.swing.spi.ManagedUIElement;
import com.pasw.framework.ui.swing.spi.PropertyControl;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTabbedPane;

/**
 * Extension objects (derived classes of ExtensionPeer) should be regarded as
 * representative of the extension as a whole (e.g for getting/setting
 * persistent properties) whereas UI objects (derived classes of UIPeer) may
 * exist more than once in the UI and represent UI components.
 * 
 * UI components should be setup to directly query the appropriate state from
 * the extension as necessary and to relay any input to the query back to the
 * extension.
 * 
 * @param <PeerType>
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Vendor 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor.\r\n\r\n")
public class DefaultUIPeer<PeerType extends DefaultPeer<?>> implements
        ExtensionObjectSwingUIPeer {

    // /////////////////////////////////////////////////
    // A group of methods for task automatic management.
    // /////////////////////////////////////////////////
    private TaskRunner workerTaskRunner = null;

    /**
     * Created lazily on first use, so a peer that never schedules work never creates a runner.
     */
    protected TaskRunner getWorkerTaskRunner() {
        if (workerTaskRunner == null) {
            workerTaskRunner = new TaskRunner();
        }
        return workerTaskRunner;
    }

    public void runHigPriorityWorkerTask(Task task) {
        getWorkerTaskRunner().addHighPriorityTask(task);
    }

    public void runWorkerTask(Task task) {
        getWorkerTaskRunner().addTask(task);
    }

    /**
     * Uses the same normal-priority queue as runWorkerTask.
     */
    public void runLowPriorityWorkTask(Task task) {
        getWorkerTaskRunner().addTask(task);
    }

    public boolean removeTask(Task task) {
        // Returns whatever the runner reports for the removal.
        return getWorkerTaskRunner().removeTask(task);
    }

    public void transferTaskToHighPriority(Task task) {
        getWorkerTaskRunner().transferTaskToHignPriority(task);
    }

    private UIHelper uiHelper = null;
    /**
     * The only action name handled locally; every other action is forwarded to the application.
     */
    private final String HELP_ACTION = "helpButton";      

    public UIHelper getUIHelper() {
        return uiHelper;
    }

    public FeatureImpl getFeature() {
        // ui is null before initSwingUI, so this getter and those built on it throw until then.
        return (FeatureImpl) getUI().getExtensionObject();
    }

    /**
     * The name is passed through unchanged, without the "session." prefix that
     * DefaultPeer.getSessionAttriute adds.
     */
    public Object getSessionAttribute(String attributeName) throws Exception {
        return getPeer().getAttribute(attributeName);
    }

    private ExtensionObjectSwingUI ui;

    public ExtensionObjectSwingUI getUI() {
        return ui;
    }

    private SwingResourceProvider getSwingResourceProvider() {
        return getUI().getSwingResourceProvider();
    }

    public PeerType getPeer() {
        // Unchecked cast to the peer type declared by the subclass.
        return (PeerType) ((Feature) getFeature()).getExtensionObjectPeer();
    }

    // /////////////////////////////////////////////////
    // Extension Object Swing UI Peer methods
    // /////////////////////////////////////////////////
    public void initSwingUI(ExtensionObjectSwingUI extensionObjectSwingUI,
            Properties properties, ExtensionObjectSwingUIContext peerContext) {
        this.ui = extensionObjectSwingUI;
        // Must follow the ui assignment because getSwingResourceProvider reads through getUI().
        uiHelper = new UIHelper();
        uiHelper.initSwingResourceProvider(getSwingResourceProvider());
    }

    public void disposeSwingUI() {

    }
    /**
     * Called for the apply event of the property dialog.
     */
    public void onApplay(SwingUIEvent swingUIEvent) {
    }

    /**
     * Called when the control selection changes.
     */
    public void onControSelectionChanged(SwingUIEvent swingUIEvent) {
    }

    public void onControlValueChanged(SwingUIEvent swingUIEvent) {
        String propertyName = (String) swingUIEvent.getEventData();
        // For this event type the event data is the name of the property whose control changed.
        onControlValueChanged(propertyName);
    }

    public void onControlValueChanged(String propertyName) {
    }

    public void onInputDataModelChanged(SwingUIEvent swingUIEvent) {
        DataModel dataModel = (DataModel) swingUIEvent.getEventData();
        // Subclasses overriding dataModelUpdated should call it here too, or getDataModel goes
        // stale.
        dataModelUpdated(dataModel);
    }
    
    private DataModel dataModel;

    public DataModel getDataModel() {
        return dataModel;
    }

    public void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
    }

    public void dataModelUpdated(DataModel dataModel) {
        setDataModel(dataModel);
    }

    public void onMenuSelected(SwingUIEvent swingUIEvent) {
    }

    public void onRefresh(SwingUIEvent swingUIEvent) {
    }

    public void onReset(SwingUIEvent swingUIEvent) {
    }

    public void onSwingUIEvent(SwingUIEvent swingUIEvent) {
        // Events arriving before initSwingUI are dropped; unlisted event types are ignored.
        if (ui != null) {
            switch (swingUIEvent.getEventType()) {
            case apply:
                onApplay(swingUIEvent);
                break;
            case controlSelectionChanged:
                onControSelectionChanged(swingUIEvent);
                break;
            case controlValueChanged:
                onControlValueChanged(swingUIEvent);
                break;
            case inputDataModelChanged:
                onInputDataModelChanged(swingUIEvent);
                break;
            case menuSelected:
                onMenuSelected(swingUIEvent);
                break;
            case refresh:
                onRefresh(swingUIEvent);
                break;
            case reset:
                onReset(swingUIEvent);
                break;
            }
        }
    }        

    public void handleAction(String actionName, String parameter,Properties properties)
    {
        // The help action is handled locally; everything else goes to the application
        if(actionName.equals(HELP_ACTION))
        {
            handleHelp();           
        }
        else
        {
            // A null result counts as "not handled" and is only logged to stderr; no exception
            // reaches the caller.
            UICallbackRequest uiCallbackRequest = getUI().newUICallbackRequest(actionName, parameter);
            
            if(getUI().invokeUICallback(uiCallbackRequest) == null)
            {
                System.err.println("Action " + uiCallbackRequest.getActionName() + " not handled by the Application");
            }
        }        
    }

    // Method for handling help
    // Launches help based on the selected tab
    private void handleHelp()
    {
        // Fall back to tab based help if the framework did not handle the request
        if (!((FrameworkSwingSupport) getUISession().getFrameworkUISupport()).helpRequested(getUI())){
            
            // Fallback matches the selected tab's exact class name; subclasses or other panels
            // produce no help.
            JTabbedPane tabbedPane = ui.getJTabbedPane();
            String helpLink = "";
            Component selectedTab = tabbedPane.getSelectedComponent();
            if (selectedTab.getClass().getName().equals("com.qualara.clementine.ui.panel.FilterPanel")) {
                helpLink = "shared_filter";
            } else if (selectedTab.getClass().getName().equals("com.qualara.clementine.ui.panel.TypePanel")) {
                helpLink = "shared_type";   
            } else if (selectedTab.getClass().getName().equals("com.qualara.clementine.ui.panel.PublishPanel")) {
                helpLink = "exportnode_publishtab";   
            }
            // If tab has a help topic link, display it
            if (!helpLink.equals("")) {
                // Shown only when one of the three panels matched; an empty link means no help is
                // requested.
                UIUtilities.requestDisplayHelp(getUISession(), helpLink);
            }  
        }
    }
    public UISession getUISession() {
        // Assumes the provider's session object is a UISession; anything else throws
        // ClassCastException.
        return (UISession)getUI().getSwingResourceProvider().getUISession();
    }

    // /////////////////////////////////////////////////
    // Util methods
    // /////////////////////////////////////////////////

    /**
     * Initializes the DefaultPropertyControl and sets this peer as its UI peer.
     * 
     * @param propertyName
     *            the name of specified in the application
     */
    protected DefaultPropertyControl<?> initDefaultPropertyControl(String propertyName) {
        // Throws ClassCastException if the control registered for this property is not a
        // DefaultPropertyControl. Its getUIPeer stays null until the next line.
        DefaultPropertyControl<?> control = (DefaultPropertyControl<?>) getPropertyControl(propertyName); 
        control.setUIPeer(this);
        return control;
    }

    /**
     * Initializes the DefaultManagedPanel and sets this peer as its UI peer.
     * 
     * @param id
     *            the id specified in the application
     */
    protected DefaultManagedPanel<?> initDefaultManagedPanel(String id) {
        // Same contract as initDefaultPropertyControl, for a panel configured as a
        // DefaultManagedPanel.
        DefaultManagedPanel<?> managedPanel = (DefaultManagedPanel<?>) getUI().getManagedPanel(id);
        managedPanel.setUIPeer(this);
        return managedPanel;
    }
    
    protected DefaultManagedUIElement<?> initDefaultManagedUIElement(String id) {
        // Same contract again, for an element configured as a DefaultManagedUIElement.
        DefaultManagedUIElement<?> managedUIElement = (DefaultManagedUIElement<?>) getUI().getManagedUIElement(id);
        managedUIElement.setUIPeer(this);
        return managedUIElement;
    }    
    
    /**
     * Wrapper method that calls the getPropertyControl method on the ui class.
     * 
     * @param propertyName the property name
     * @return the control specified by the property name
     */
    public PropertyControl getPropertyControl(String propertyName) {    
        return getUI().getPropertyControl(propertyName);
    }
    
    /**
     * Wrapper method that calls the getManagedPanel method on the ui class.
     * 
     * @param id the name of the panel
     * @return the panel specified by the id
     */
    public ManagedPanel getManagedPanel(String id) {    
        return getUI().getManagedPanel(id);
    }
    
    /**
     * Wrapper method that calls the getManagedUIElement method on the ui class.
     * 
     * @param id the name of the panel
     * @return the UI element specified by the id
     */
    public ManagedUIElement getManagedUIElement(String id) {    
        return getUI().getManagedUIElement(id);
    }
    
    public Object getProperty(String propertyName) {
        return getFeature().getProperty(propertyName);
    }
    
    public void setProperty(String name, Object value) {
        getFeature().setProperty(name, value);
    }
    
    public Object getControlValue(String name) {
        return getUI().getControlValue(name);
    }
    
    public void setControlValue(String name, Object value) {
        getUI().setControlValue(name, value);
    }

    
    /**
     * Get node's system properties dialog - for use as parent to error dialogs.
     * 
     * @return null in this implementation
     */
    public Container getNodePropertiesDialog() {
    	// Always null here; subclasses override to supply a parent for error dialogs.
    	return null;
    }
    
    /**
     * Set the node's dialog status bar error message code property.
     * 
     * @param errorCode    Node error code
     */
    private static String statusBarErrorCodePropertyName = "errorCode";
    /**
     * Stored as an ordinary feature property named "errorCode", so it goes through the same path
     * as setProperty.
     */
    public void setStatusBarErrorCode(String errorCode) {
    	setProperty(statusBarErrorCodePropertyName, errorCode);
    }
}
