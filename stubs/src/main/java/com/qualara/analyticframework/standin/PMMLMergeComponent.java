// Stands in for the analytic engine (outside code): the pmmlmerger:pmmlmerger stream component, which merges PMML models.
package com.qualara.analyticframework.standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.qualara.analyticframework.api.ExecutionOutput;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;

/**
 * Gives one PMML container: the first input PMML with the models of the others appended and their
 * data fields added to its data dictionary.
 */
public class PMMLMergeComponent implements Component {

    @Override
    public ExecutionOutput run(String id, Parameters parameters, List<RecordChannel> data, ContainerChannel containers,
            boolean noDataMode) {
        List<String[]> models = StandIn.entries(containers, GenericDirector.PMML_MIME_TYPE);
        if (models.isEmpty()) {
            throw new IllegalArgumentException("No PMML model to merge");
        }
        Document merged = StandIn.parse(models.get(0)[1]);
        Element root = merged.getDocumentElement();
        Element dictionary = first(root, "DataDictionary");
        Set<String> names = new HashSet<String>();
        for (Element f : children(dictionary, "DataField")) {
            names.add(f.getAttribute("name"));
        }
        for (String[] model : models.subList(1, models.size())) {
            Element other = StandIn.parse(model[1]).getDocumentElement();
            for (Element f : children(first(other, "DataDictionary"), "DataField")) {
                if (names.add(f.getAttribute("name"))) {
                    dictionary.appendChild(merged.importNode(f, true));
                }
            }
            for (Element e : children(other, null)) {
                if (!e.getLocalName().equals("Header") && !e.getLocalName().equals("DataDictionary")) {
                    root.appendChild(merged.importNode(e, true));
                }
            }
        }
        dictionary.setAttribute("numberOfFields", Integer.toString(names.size()));
        return new ExecutionOutput(id, data.isEmpty() ? null : data,
                StandIn.channel("merged", GenericDirector.PMML_MIME_TYPE, "PMML.xml", StandIn.print(merged)));
    }

    private static Element first(Element parent, String name) {
        List<Element> found = children(parent, name);
        if (found.isEmpty()) {
            throw new IllegalArgumentException("The PMML has no " + name);
        }
        return found.get(0);
    }

    /** The child elements of parent named name (all when name is null). */
    static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                found.add((Element) n);
            }
        }
        return found;
    }
}
