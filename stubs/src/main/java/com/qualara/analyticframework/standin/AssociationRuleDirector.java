// Stands in for the analytic engine (outside code): the star:star director, association rules between the field values of the records.
package com.qualara.analyticframework.standin;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.directorapi.ContainersResult;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.datamodel.Field;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;

/**
 * Each record is a transaction whose items are "field=value". Gives every rule "item =&gt; item" (an
 * antecedent of InputFields or BothFields, a consequent of OutputFields or BothFields, all fields
 * when none is named) whose support and confidence reach MinSupport and MinConfidence, as a PMML
 * AssociationModel.
 */
public class AssociationRuleDirector extends DataDirector {

    public AssociationRuleDirector() {
        super("star", "star");
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        Parameters params = work.getParameters();
        Set<String> ants = new LinkedHashSet<String>(strings(params, "InputFields"));
        Set<String> cons = new LinkedHashSet<String>(strings(params, "OutputFields"));
        ants.addAll(strings(params, "BothFields"));
        cons.addAll(strings(params, "BothFields"));
        if (ants.isEmpty() && cons.isEmpty()) {
            for (Field f : work.getInputDataModel().getFields()) {
                ants.add(f.getName());
            }
            cons.addAll(ants);
        }
        Set<String> fields = new LinkedHashSet<String>(ants);
        fields.addAll(cons);
        double minSupport = real(params, "MinSupport", 0.1);
        double minConfidence = real(params, "MinConfidence", 0.5);

        List<Record> records = records(work);
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        Map<List<String>, Integer> pairs = new LinkedHashMap<List<String>, Integer>();
        for (Record r : records) {
            List<String> items = new ArrayList<String>();
            for (String f : fields) {
                DataVal v = r.getField(pos(work, f));
                if (v != null && !v.isNull()) {
                    items.add(f + "=" + v.getUnderlyingValue());
                }
            }
            for (String a : items) {
                counts.put(a, counts.containsKey(a) ? counts.get(a) + 1 : 1);
                for (String c : items) {
                    if (!a.equals(c) && ants.contains(field(a)) && cons.contains(field(c))
                            && !field(a).equals(field(c))) {
                        List<String> pair = Arrays.asList(a, c);
                        pairs.put(pair, pairs.containsKey(pair) ? pairs.get(pair) + 1 : 1);
                    }
                }
            }
        }
        int n = records.size();
        List<double[]> rules = new ArrayList<double[]>();
        List<String> items = new ArrayList<String>(counts.keySet());
        for (Map.Entry<List<String>, Integer> e : pairs.entrySet()) {
            double support = (double) e.getValue() / n;
            double confidence = (double) e.getValue() / counts.get(e.getKey().get(0));
            if (support >= minSupport && confidence >= minConfidence) {
                double lift = confidence / ((double) counts.get(e.getKey().get(1)) / n);
                rules.add(new double[] { items.indexOf(e.getKey().get(0)), items.indexOf(e.getKey().get(1)), support,
                        confidence, lift });
            }
        }
        ReadableContainer model = GenericDirector.container(work.getContextPath().asString(), "model",
                GenericDirector.PMML_MIME_TYPE, "PMML.xml", pmml(work, fields, n, minSupport, minConfidence, items,
                        counts, rules));
        return new DirectorExecutionResults(new ContainersResult("containers", Arrays.asList(model)));
    }

    private static String field(String item) {
        return item.substring(0, item.indexOf('='));
    }

    private static String pmml(DirectorWork work, Set<String> fields, int n, double minSupport, double minConfidence,
            List<String> items, Map<String, Integer> counts, List<double[]> rules) {
        StringWriter out = new StringWriter();
        try {
            XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            w.writeStartDocument("UTF-8", "1.0");
            w.writeStartElement("PMML");
            w.writeDefaultNamespace("http://www.dmg.org/PMML-4_2");
            w.writeAttribute("version", "4.2");
            w.writeStartElement("DataDictionary");
            for (String f : fields) {
                w.writeEmptyElement("DataField");
                w.writeAttribute("name", f);
                w.writeAttribute("optype", "categorical");
                w.writeAttribute("dataType", "string");
            }
            w.writeEndElement();
            w.writeStartElement("AssociationModel");
            w.writeAttribute("functionName", "associationRules");
            w.writeAttribute("numberOfTransactions", Integer.toString(n));
            w.writeAttribute("minimumSupport", Double.toString(minSupport));
            w.writeAttribute("minimumConfidence", Double.toString(minConfidence));
            w.writeAttribute("numberOfItems", Integer.toString(items.size()));
            w.writeAttribute("numberOfItemsets", Integer.toString(items.size()));
            w.writeAttribute("numberOfRules", Integer.toString(rules.size()));
            w.writeStartElement("MiningSchema");
            for (String f : fields) {
                w.writeEmptyElement("MiningField");
                w.writeAttribute("name", f);
            }
            w.writeEndElement();
            for (int i = 0; i < items.size(); i++) {
                w.writeEmptyElement("Item");
                w.writeAttribute("id", Integer.toString(i + 1));
                w.writeAttribute("value", items.get(i));
            }
            for (int i = 0; i < items.size(); i++) {
                w.writeStartElement("Itemset");
                w.writeAttribute("id", Integer.toString(i + 1));
                w.writeAttribute("support", Double.toString((double) counts.get(items.get(i)) / n));
                w.writeEmptyElement("ItemRef");
                w.writeAttribute("itemRef", Integer.toString(i + 1));
                w.writeEndElement();
            }
            for (double[] r : rules) {
                w.writeEmptyElement("AssociationRule");
                w.writeAttribute("antecedent", Integer.toString((int) r[0] + 1));
                w.writeAttribute("consequent", Integer.toString((int) r[1] + 1));
                w.writeAttribute("support", Double.toString(r[2]));
                w.writeAttribute("confidence", Double.toString(r[3]));
                w.writeAttribute("lift", Double.toString(r[4]));
            }
            w.writeEndElement();
            w.writeEndElement();
            w.writeEndDocument();
            w.close();
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }
}
