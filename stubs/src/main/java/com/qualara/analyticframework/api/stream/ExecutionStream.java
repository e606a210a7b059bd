// Stands in for the analytic framework API (outside code): a stream of components, its links and the caller's inputs.
package com.qualara.analyticframework.api.stream;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import com.qualara.analyticframework.api.IdMapping;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.commons.AFUtils;

/**
 * The name, components and connections travel as XML (toXmlString / fromXMLString); the
 * application's input records and containers stay with the object.
 */
public class ExecutionStream {

    protected String name;
    protected Components components = new Components();
    protected DataConnections dataConnections = new DataConnections();
    protected ContainerConnections containerConnections = new ContainerConnections();
    protected IdMapping<TraversableBuilder<RecordChannel>> applicationInputData =
            new IdMapping<TraversableBuilder<RecordChannel>>();
    protected IdMapping<ContainerChannel> applicationInputContainers = new IdMapping<ContainerChannel>();

    public ExecutionStream() {
    }

    public ExecutionStream(ExecutionStream other) {
        name = other.name;
        components = other.components;
        dataConnections = other.dataConnections;
        containerConnections = other.containerConnections;
        applicationInputData = other.applicationInputData;
        applicationInputContainers = other.applicationInputContainers;
    }

    public String getName() {
        return name;
    }

    public Components getComponents() {
        return components;
    }

    public DataConnections getDataConnections() {
        return dataConnections;
    }

    public ContainerConnections getContainerConnections() {
        return containerConnections;
    }

    /** The caller's records, by the id of the node that receives them. */
    public IdMapping<TraversableBuilder<RecordChannel>> getApplicationInputData() {
        return applicationInputData;
    }

    /** The caller's containers, by the id of the node that receives them. */
    public IdMapping<ContainerChannel> getApplicationInputContainers() {
        return applicationInputContainers;
    }

    public String toXmlString() {
        StringWriter out = new StringWriter();
        try {
            XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            w.writeStartElement("execution");
            if (name != null) {
                w.writeAttribute("name", name);
            }
            w.writeStartElement("components");
            for (StreamComponent c : components) {
                w.writeStartElement("component");
                writeAttribute(w, "id", c.getId());
                writeAttribute(w, "moduleId", c.getModuleId());
                writeAttribute(w, "componentId", c.getComponentId());
                if (c.getParameters() != null) {
                    c.getParameters().writeXml(w);
                }
                w.writeEndElement();
            }
            w.writeEndElement();
            writeConnections(w, "dataConnections", dataConnections);
            writeConnections(w, "containerConnections", containerConnections);
            w.writeEndElement();
            w.close();
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    private static void writeAttribute(XMLStreamWriter w, String name, String value) throws XMLStreamException {
        if (value != null) {
            w.writeAttribute(name, value);
        }
    }

    private static void writeConnections(XMLStreamWriter w, String element, Connections<?> connections)
            throws XMLStreamException {
        w.writeStartElement(element);
        for (String[] link : connections.getLinks()) {
            w.writeEmptyElement("connection");
            w.writeAttribute("from", link[0]);
            w.writeAttribute("to", link[1]);
        }
        w.writeEndElement();
    }

    /** Replaces the name, components and connections with those of the XML toXmlString wrote. */
    public void fromXMLString(String xml) {
        String readName = null;
        List<StreamComponent> readComponents = new ArrayList<StreamComponent>();
        DataConnections readData = new DataConnections();
        ContainerConnections readContainers = new ContainerConnections();
        Connections<?> section = null;
        StreamComponent.Builder component = null;
        try {
            XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
            while (r.hasNext()) {
                int event = r.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    String element = r.getLocalName();
                    if (element.equals("execution")) {
                        readName = r.getAttributeValue(null, "name");
                    } else if (element.equals("component")) {
                        component = new StreamComponent.Builder().setId(r.getAttributeValue(null, "id"))
                                .setModuleId(r.getAttributeValue(null, "moduleId"))
                                .setComponentId(r.getAttributeValue(null, "componentId"));
                    } else if (element.equals("parameters") && component != null) {
                        component.setParameters(Parameters.readXml(r));
                    } else if (element.equals("dataConnections")) {
                        section = readData;
                    } else if (element.equals("containerConnections")) {
                        section = readContainers;
                    } else if (element.equals("connection") && section != null) {
                        section.connect(r.getAttributeValue(null, "from"), r.getAttributeValue(null, "to"));
                    }
                } else if (event == XMLStreamConstants.END_ELEMENT && r.getLocalName().equals("component")) {
                    readComponents.add(component.build());
                    component = null;
                }
            }
        } catch (XMLStreamException e) {
            throw new IllegalArgumentException("Not an execution stream: " + xml, e);
        }
        name = readName;
        components = new Components(readComponents);
        dataConnections = readData;
        containerConnections = readContainers;
    }

    @Override
    public String toString() {
        return toXmlString();
    }

    public static class Builder {

        private final ExecutionStream stream;

        public Builder() {
            this(new ExecutionStream());
        }

        public Builder(ExecutionStream stream) {
            this.stream = new ExecutionStream(stream);
        }

        public Builder setName(String name) {
            stream.name = name;
            return this;
        }

        public Builder setComponents(Components components) {
            stream.components = components;
            return this;
        }

        public Builder setDataConnections(DataConnections dataConnections) {
            stream.dataConnections = dataConnections;
            return this;
        }

        public Builder setContainerConnections(ContainerConnections containerConnections) {
            stream.containerConnections = containerConnections;
            return this;
        }

        public Builder setApplicationInputData(IdMapping<TraversableBuilder<RecordChannel>> inputData) {
            stream.applicationInputData = inputData;
            return this;
        }

        /** Node id receives the records of channel, in place of what it received before. */
        public Builder setApplicationInputData(final String id, final RecordChannel channel) {
            stream.applicationInputData = new IdMapping<TraversableBuilder<RecordChannel>>(stream.applicationInputData) {
                {
                    mapId(id, AFUtils.toTraversableBuilder(channel));
                }
            };
            return this;
        }

        /** Node id receives the containers of channel, in place of what it received before. */
        public Builder setApplicationInputContainers(final String id, final ContainerChannel channel) {
            stream.applicationInputContainers = new IdMapping<ContainerChannel>(stream.applicationInputContainers) {
                {
                    mapId(id, channel);
                }
            };
            return this;
        }

        public ExecutionStream build() {
            return new ExecutionStream(stream);
        }
    }
}
