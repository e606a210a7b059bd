// Stands in for the analytic-components library (outside code): reads a PMML document into a ScoreModel.
package com.qualara.ac.acpmml.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.qualara.ac.acmetadata.Variable;
import com.qualara.ac.acmetadata.VariableStorage;
import com.qualara.ac.acpmml.model.ScoreModel;
import com.qualara.ac.acpmml.settings.ScoreSettings;

public class ModelFactory {

    public static ScoreModel createModel(InputStream pmml, ScoreSettings settings) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(pmml);

        Map<String, VariableStorage> storages = new HashMap<String, VariableStorage>();
        List<String> names = new ArrayList<String>();
        for (Element f : elements(doc, "DataField")) {
            names.add(f.getAttribute("name"));
            storages.put(f.getAttribute("name"), storageOf(f.getAttribute("dataType")));
        }
        // the variables are those of the first mining schema, or all data fields without one
        List<Element> mining = elements(doc, "MiningSchema");
        Variable target = null;
        List<Variable> vars = new ArrayList<Variable>();
        if (!mining.isEmpty()) {
            names.clear();
            NodeList fields = mining.get(0).getElementsByTagNameNS("*", "MiningField");
            for (int i = 0; i < fields.getLength(); i++) {
                Element f = (Element) fields.item(i);
                String name = f.getAttribute("name");
                names.add(name);
                String usage = f.getAttribute("usageType");
                if ("target".equals(usage) || "predicted".equals(usage)) {
                    target = new Variable(name, storageOf(name, storages));
                }
            }
        }
        for (String name : names) {
            vars.add(target != null && target.getName().equals(name) ? target : new Variable(name, storageOf(name, storages)));
        }
        String predicted = null;
        for (Element f : elements(doc, "OutputField")) {
            if (predicted == null && "predictedValue".equals(f.getAttribute("feature"))) {
                predicted = f.getAttribute("name");
            }
        }
        // without an output field, the predicted field is named as the scoring component names it
        if (predicted == null && target != null) {
            predicted = "$X-" + target.getName();
        }
        return new ScoreModel(target, vars, predicted);
    }

    /** The elements of the given local name, in any namespace, in document order. */
    public static List<Element> elements(Document doc, String name) {
        NodeList nodes = doc.getElementsByTagNameNS("*", name);
        List<Element> result = new ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    private static VariableStorage storageOf(String name, Map<String, VariableStorage> storages) {
        VariableStorage s = storages.get(name);
        return s == null ? VariableStorage.Unknown : s;
    }

    private static VariableStorage storageOf(String dataType) {
        if ("string".equals(dataType)) {
            return VariableStorage.String;
        } else if ("integer".equals(dataType) || "boolean".equals(dataType)) {
            return VariableStorage.Integer;
        } else if ("double".equals(dataType) || "float".equals(dataType)) {
            return VariableStorage.Real;
        } else if ("date".equals(dataType)) {
            return VariableStorage.Date;
        } else if ("time".equals(dataType)) {
            return VariableStorage.Time;
        } else if ("dateTime".equals(dataType)) {
            return VariableStorage.Timestamp;
        }
        return VariableStorage.Unknown;
    }
}
