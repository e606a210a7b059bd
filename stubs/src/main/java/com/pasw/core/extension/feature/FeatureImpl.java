// Stand-in for the desktop client's extension API (com.pasw): a node: its properties, listeners, peer and output data model.
package com.pasw.core.extension.feature;

import com.pasw.core.container.ContainerSetListener;
import com.pasw.core.datamodel.DataModelImpl;
import com.pasw.core.property.DefaultProperties;
import com.pasw.core.property.PropertySetEvent;
import com.pasw.core.property.PropertySetListener;
import com.pasw.framework.common.core.Properties;
import com.pasw.framework.common.data.DataModel;
import com.pasw.framework.common.data.DataModelEvent;
import com.pasw.framework.common.data.DataModelListener;
import com.pasw.framework.common.extension.ExtensionObjectEvent;
import com.pasw.framework.common.extension.ExtensionObjectEventType;
import com.pasw.framework.common.extension.Feature;
import com.pasw.framework.common.extension.interaction.Interactor;
import com.pasw.framework.common.extension.spi.ExtensionObjectPeer;
import com.pasw.framework.common.extension.spi.InteractorListener;
import com.pasw.framework.common.extension.spi.OutputDataModelProvider;
import com.pasw.framework.common.extension.spi.PaswDataModelException;
import com.pasw.framework.common.session.Session;

import java.util.ArrayList;
import java.util.List;

public class FeatureImpl implements Feature {
    private final FeatureDescriptor featureDescriptor;
    private final Session session;
    private final DefaultProperties properties = new DefaultProperties();
    private final ExtensionObjectPeer peer;
    private final List<PropertySetListener> propertySetListeners = new ArrayList<PropertySetListener>();
    private final List<DataModelListener> dataModelListeners = new ArrayList<DataModelListener>();
    private final List<ContainerSetListener> containerSetListeners = new ArrayList<ContainerSetListener>();
    private DataModel inputDataModel = new DataModelImpl();

    /** Creates the node's peer from the descriptor's class name and starts it. */
    public FeatureImpl(FeatureDescriptor featureDescriptor, Session session) throws ReflectiveOperationException {
        this.featureDescriptor = featureDescriptor;
        this.session = session;
        peer = (ExtensionObjectPeer) Class.forName(featureDescriptor.getPeerClassName()).newInstance();
        peer.initExtensionObject(this, properties, null);
    }

    public FeatureDescriptor getFeatureDescriptor() {
        return featureDescriptor;
    }

    public Object getProperty(String name) {
        return properties.getProperty(name);
    }

    public void setProperty(String name, Object value) {
        properties.setProperty(name, value);
        PropertySetEvent event = new PropertySetEvent(this, name);
        for (PropertySetListener listener : new ArrayList<PropertySetListener>(propertySetListeners)) {
            listener.propertySetChanged(event);
        }
    }

    public Properties getProperties() {
        return properties;
    }

    public void addPropertySetListener(PropertySetListener listener) {
        propertySetListeners.add(listener);
    }

    public void addDataModelListener(DataModelListener listener) {
        dataModelListeners.add(listener);
    }

    public void addContainerSetListener(ContainerSetListener listener) {
        containerSetListeners.add(listener);
    }

    public Session getSession() {
        return session;
    }

    public ExtensionObjectPeer getExtensionObjectPeer() {
        return peer;
    }

    /** This host runs no server modules, so there is no interactor to give. */
    public Interactor newInteractor(String moduleId, InteractorListener listener) {
        return null;
    }

    /** Sends an event to the node's peer, as the client does before execution or on reset. */
    public void fireEvent(ExtensionObjectEventType type, Object data) {
        peer.onExtensionObjectEvent(new ExtensionObjectEvent(type, data));
    }

    public void reset() {
        fireEvent(ExtensionObjectEventType.reset, null);
    }

    public void setInputDataModel(DataModel inputDataModel) {
        this.inputDataModel = inputDataModel;
        fireEvent(ExtensionObjectEventType.inputDataModelChanged, inputDataModel);
    }

    /**
     * The output data model: the input with the peer's operations applied. When the peer cannot
     * give them the input is returned and the failure reported on stderr, as the client shows it
     * on the node.
     */
    public DataModel getDataModel() {
        if (!(peer instanceof OutputDataModelProvider)) {
            return inputDataModel;
        }
        DataModel output;
        try {
            output = new DataModelImpl(inputDataModel, ((OutputDataModelProvider) peer).getDataModelOperations(inputDataModel, properties));
        } catch (PaswDataModelException e) {
            System.err.println("Node " + featureDescriptor.getId() + ": " + e.getMessage());
            return inputDataModel;
        }
        DataModelEvent event = new DataModelEvent(output);
        for (DataModelListener listener : new ArrayList<DataModelListener>(dataModelListeners)) {
            listener.dataModelChanged(event);
        }
        return output;
    }
}
