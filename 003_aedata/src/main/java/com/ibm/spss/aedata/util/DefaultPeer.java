package com.ibm.spss.aedata.util;

import com.pasw.core.application.callback.GetAttributeCallbackRequest;
import com.pasw.core.application.callback.GetAttributeCallbackResponse;
import com.pasw.core.container.ContainerSetEvent;
import com.pasw.core.container.ContainerSetListener;
import com.pasw.core.extension.feature.FeatureImpl;
import com.pasw.core.extension.manager.ExtensionDescriptor;
import com.pasw.core.property.PropertySetEvent;
import com.pasw.core.property.PropertySetListener;
import com.pasw.framework.common.core.Properties;
import com.pasw.framework.common.data.DataModel;
import com.pasw.framework.common.data.DataModelEvent;
import com.pasw.framework.common.data.DataModelListener;
import com.pasw.framework.common.extension.ExtensionObject;
import com.pasw.framework.common.extension.ExtensionObjectContext;
import com.pasw.framework.common.extension.ExtensionObjectEvent;
import com.pasw.framework.common.extension.Feature;
import com.pasw.framework.common.extension.spi.ExtensionObjectPeer;

/**
 * Extension objects (derived classes of ExtensionPeer) should
 * be regarded as representative of the extension as a whole (e.g for
 * getting/setting persistent properties) whereas UI objects (derived classes of
 * UIPeer) may exist more than once in the UI and represent UI
 * components.
 * 
 * UI components should be setup to directly query the appropriate state from
 * the extension as necessary and to relay any input to the query back to the
 * extension.
 * 
 * @param <ExtensionPeerType>
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Vendor 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor.\r\n\r\n")
public class DefaultPeer<ExtensionPeerType extends DefaultExtensionPeer>
        implements ExtensionObjectPeer, PropertySetListener,
        ContainerSetListener, DataModelListener {

    /**
     * Assigned only in initExtensionObject, so every accessor below fails with a
     * NullPointerException until the framework has called it.
     */
    private FeatureImpl featureImpl;

    // /////////////////////////////////////////////////
    // Extension Object Peer Util methods
    // /////////////////////////////////////////////////
    public Feature getFeature() {
        return featureImpl;
    }

    /**
     * Get a named property from the extension object.
     * 
     * @param propertyName
     *            the name of the property
     * @return the property as an Object, null if no such object can be found.
     */
    public Object getProperty(String propertyName) {
        return getFeature().getProperty(propertyName);
    }

    /**
     * Set a named implementation defined property in the extension.
     * See ExtensionObject.setProperty
     * 
     * @param propertyName
     * @param value
     */
    public void setProperty(String propertyName, Object value) {
        getFeature().setProperty(propertyName, value);
    }

    public ExtensionPeerType getExtensionPeer() {
        // Unchecked cast. A peer of another type is not caught here; it fails where the caller
        // assigns the result.
        return (ExtensionPeerType) getExtension().getExtensionPeer();
    }

    /**
     * Get the ExtensionDescriptor (for the overall extension) for this
     * ExtensionObject
     * 
     * @return the extension descriptor
     */
    public ExtensionDescriptor getExtension() {
        // The descriptor is reachable only through FeatureImpl. The cast holds because
        // initExtensionObject stores only a FeatureImpl.
        return ((FeatureImpl) getFeature()).getFeatureDescriptor()
                .getExtension();
    }

    public Object getAttribute(String attributeName) throws Exception {
        GetAttributeCallbackRequest request = new GetAttributeCallbackRequest(
                attributeName);
        GetAttributeCallbackResponse response = new GetAttributeCallbackResponse();
        // A false return means no handler answered the request. The response's error message then
        // becomes the exception text.
        if (getFeature().getSession().handleCallback(request, response)) {
            return response.getAtrribute();
        } else {
            throw new Exception(response.getErrorMessage());
        }
    }

    /**
     * Prefix that maps a plain name into the session namespace, e.g. "user" is requested as
     * "session.user".
     */
    static final String SESSION_PREFIX = "session.";

    public Object getSessionAttriute(String sessionAttributeName)
            throws Exception {
        return getAttribute(SESSION_PREFIX + sessionAttributeName);
    }

    // /////////////////////////////////////////////////
    //  Extension Object Peer methods
    // /////////////////////////////////////////////////
    public void initExtensionObject(ExtensionObject feature,
            Properties description, ExtensionObjectContext peerContext) {
        // The feature is stored before any listener is registered, so getFeature() works in any
        // callback those registrations trigger.
        this.featureImpl = (FeatureImpl) feature;
        this.featureImpl.addContainerSetListener(this);
        this.featureImpl.addDataModelListener(this);
        this.featureImpl.addPropertySetListener(this);
    }

    /**
     * The three listeners added in initExtensionObject stay registered here; subclasses override
     * to release their own resources.
     */
    public void disposeExtensionObject() {
    }

    public void onExtensionObjectEvent(ExtensionObjectEvent event) {
        // Event types not listed below are ignored.
        switch (event.getEventType()) {
        case inputDataModelChanged:
            onInputDataModelChanged((DataModel) event.getEventData());
            break;
        case reset:
            onReset();
            break;

        case serverNeedDisconnect:
            onServerWillDisconnect();
            break;
        case serverPreExecution:
            // Every peer receives this event, which carries the peer about to execute. Only the
            // matching instance runs onPreExecution.
            ExtensionObjectPeer peer = (ExtensionObjectPeer) event
                    .getEventData();
            if (peer != null && peer == this) {
                onPreExecution();
            }
            break;
        }
    }

    /**
     * Empty hooks, called from onExtensionObjectEvent, for subclasses to override.
     */
    public void onReset() {
    }

    public void onInputDataModelChanged(DataModel dataModel) {
    }

    public void onServerWillDisconnect() {
    }

    public void onPreExecution() {
    }

    // //////////////////////////////////////////////////////////
    // Util methods
    // //////////////////////////////////////////////////////////

    /**
     * @see DataModelListener#dataModelChanged(DataModelEvent)
     */
    @Override
    public void dataModelChanged(DataModelEvent event) {
        // subclasses can override this for custom actions
    }

    /**
     * @see PropertySetListener#propertySetChanged(PropertySetEvent)
     */
    public void propertySetChanged(PropertySetEvent event) {
        // subclasses can override this for custom actions
    }

    /**
     * @see ContainerSetListener#containerChanged(ContainerSetEvent)
     */
    public void containerChanged(ContainerSetEvent event) {
        // subclasses can override this for custom actions
    }

    /**
     * Hook for updating containers.
     * 
     * @param event
     */
    public void updateContainer(ContainerSetEvent event) {
        // subclasses can override this for custom actions
    }
}
