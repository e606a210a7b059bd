// Stands in for the analytic engine (outside code): the ebtspe:ebtspe director, which finds the frequent event patterns of entities.
package com.qualara.analyticframework.standin;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.directorapi.ContainersResult;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.datarecord.Record;

/**
 * Reads events (entityIDField, eventTypeField, eventTimeField) and counts, per event type and per
 * ordered pair of types (the first occurring before the second), the entities that show it. The
 * patterns (pairs only when maxPatternLevel, default 2, is above 1) whose share of the entities
 * reaches verticalSupportThreshold (default 0) make a PMML SequenceModel (container "patterns");
 * the StatXML container "statistics" holds the input data model and the counts.
 */
public class EventPatternDirector extends DataDirector {

    public EventPatternDirector() {
        super("ebtspe", "ebtspe");
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        Parameters params = work.getParameters();
        String entityField = string(params, "entityIDField");
        String typeField = string(params, "eventTypeField");
        int entity = pos(work, entityField);
        int type = pos(work, typeField);
        int time = pos(work, string(params, "eventTimeField"));
        // per entity, per type its first and last time
        Map<String, Map<String, double[]>> entities = new LinkedHashMap<String, Map<String, double[]>>();
        List<String> types = new ArrayList<String>();
        List<Record> events = records(work);
        for (Record r : events) {
            String t = String.valueOf(r.getField(type).getUnderlyingValue());
            double at = number(r.getField(time));
            if (!types.contains(t)) {
                types.add(t);
            }
            Map<String, double[]> seen = entities.computeIfAbsent(String.valueOf(r.getField(entity).getUnderlyingValue()),
                    k -> new LinkedHashMap<String, double[]>());
            double[] span = seen.computeIfAbsent(t, k -> new double[] { at, at });
            span[0] = Math.min(span[0], at);
            span[1] = Math.max(span[1], at);
        }
        Map<List<String>, Integer> counts = new LinkedHashMap<List<String>, Integer>();
        for (Map<String, double[]> seen : entities.values()) {
            for (String a : seen.keySet()) {
                counts.merge(Arrays.asList(a), 1, Integer::sum);
                for (String b : seen.keySet()) {
                    if (integer(params, "maxPatternLevel", 2) > 1 && seen.get(a)[0] < seen.get(b)[1] && !a.equals(b)) {
                        counts.merge(Arrays.asList(a, b), 1, Integer::sum);
                    }
                }
            }
        }
        double threshold = real(params, "verticalSupportThreshold", 0);
        counts.values().removeIf(c -> c < threshold * entities.size());
        String dir = work.getContextPath().asString();
        return new DirectorExecutionResults(new ContainersResult("containers", Arrays.asList(
                GenericDirector.container(dir, "patterns", GenericDirector.PMML_MIME_TYPE, "PMML.xml",
                        pmml(entityField, typeField, types, counts, entities.size(), threshold)),
                GenericDirector.container(dir, "statistics", GenericDirector.STAT_MIME_TYPE, "StatXML.xml",
                        statXml(work, entities.size(), events.size(), counts.size())))));
    }

    private static String pmml(String entityField, String typeField, List<String> types,
            Map<List<String>, Integer> counts, int entities, double threshold) {
        StringWriter out = new StringWriter();
        try {
            XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            w.writeStartDocument("UTF-8", "1.0");
            w.writeStartElement("PMML");
            w.writeDefaultNamespace("http://www.dmg.org/PMML-4_2");
            w.writeAttribute("version", "4.2");
            w.writeEmptyElement("Header");
            w.writeAttribute("description", "event patterns");
            w.writeStartElement("DataDictionary");
            w.writeAttribute("numberOfFields", "2");
            for (String field : new String[] { entityField, typeField }) {
                w.writeEmptyElement("DataField");
                w.writeAttribute("name", field);
                w.writeAttribute("optype", "categorical");
                w.writeAttribute("dataType", "string");
            }
            w.writeEndElement();
            w.writeStartElement("SequenceModel");
            w.writeAttribute("functionName", "sequences");
            w.writeAttribute("numberOfTransactionGroups", Integer.toString(entities));
            w.writeAttribute("numberOfItems", Integer.toString(types.size()));
            w.writeAttribute("numberOfSets", Integer.toString(types.size()));
            w.writeAttribute("numberOfSequences", Integer.toString(counts.size()));
            w.writeAttribute("minimumSupport", Double.toString(threshold));
            w.writeStartElement("MiningSchema");
            w.writeEmptyElement("MiningField");
            w.writeAttribute("name", entityField);
            w.writeAttribute("usageType", "group");
            w.writeEmptyElement("MiningField");
            w.writeAttribute("name", typeField);
            w.writeEndElement();
            for (int i = 0; i < types.size(); i++) {
                w.writeEmptyElement("Item");
                w.writeAttribute("id", Integer.toString(i + 1));
                w.writeAttribute("value", types.get(i));
            }
            for (int i = 0; i < types.size(); i++) {
                w.writeStartElement("Itemset");
                w.writeAttribute("id", Integer.toString(i + 1));
                w.writeAttribute("numberOfItems", "1");
                w.writeEmptyElement("ItemRef");
                w.writeAttribute("itemRef", Integer.toString(i + 1));
                w.writeEndElement();
            }
            int id = 0;
            for (Map.Entry<List<String>, Integer> e : counts.entrySet()) {
                w.writeStartElement("Sequence");
                w.writeAttribute("id", Integer.toString(++id));
                w.writeAttribute("numberOfSets", Integer.toString(e.getKey().size()));
                w.writeAttribute("occurrence", e.getValue().toString());
                w.writeAttribute("support", Double.toString(e.getValue() / (double) entities));
                for (int i = 0; i < e.getKey().size(); i++) {
                    if (i > 0) {
                        w.writeEmptyElement("Delimiter");
                        w.writeAttribute("delimiter", "acrossTimeWindows");
                        w.writeAttribute("gap", "unknown");
                    }
                    w.writeEmptyElement("SetReference");
                    w.writeAttribute("setId", Integer.toString(types.indexOf(e.getKey().get(i)) + 1));
                }
                w.writeEndElement();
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

    private static String statXml(DirectorWork work, int entities, int events, int patterns) {
        StringWriter out = new StringWriter();
        try {
            XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            w.writeStartDocument("UTF-8", "1.0");
            w.writeStartElement("StatXML");
            w.writeAttribute("module", "ebtspe");
            w.writeAttribute("component", "ebtspe");
            work.getInputDataModel().write(w);
            w.writeEmptyElement("Summary");
            w.writeAttribute("entities", Integer.toString(entities));
            w.writeAttribute("events", Integer.toString(events));
            w.writeAttribute("patterns", Integer.toString(patterns));
            w.writeEndElement();
            w.writeEndDocument();
            w.close();
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }
}
