// Stands in for the analytic engine (outside code): the scoring:scoring stream component, which scores records by a PMML model.
package com.qualara.analyticframework.standin;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.qualara.ac.acmetadata.Variable;
import com.qualara.ac.acmetadata.VariableStorage;
import com.qualara.ac.acpmml.model.ScoreModel;
import com.qualara.ac.acpmml.settings.ScoreSettings;
import com.qualara.ac.acpmml.util.ModelFactory;
import com.qualara.analyticframework.api.ExecutionOutput;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.ContainerIterator;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datamodel.BaseFieldContent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.ModelField;
import com.qualara.datamodel.ModelFieldRole;
import com.qualara.datamodel.Role;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.utilities.io.IOUtils;

/**
 * Adds to each record the predicted value of the PMML model found in the input containers (the
 * score of the first child node of its tree's root whose predicate the record meets, else the
 * root's score, or null) and, for a categorical target, the probability of each
 * category (param isProbability, on unless false). For a PMML AssociationModel it adds, for each
 * field of the rules' consequents, the consequents ("field=value" items) of the rules whose
 * antecedent items the record meets, best rule first by confidence, up to param maxPredictions
 * (default 1) distinct values: $X-field and its confidence $XC-field, then $X-field-2 and
 * $XC-field-2 and so on (null where fewer rules are met). The input fields come first unless param
 * isOutputInputData is false.
 */
public class ScoringComponent implements Component {

    @Override
    public ExecutionOutput run(String id, Parameters parameters, List<RecordChannel> data, ContainerChannel containers,
            boolean noDataMode) {
        if (data.isEmpty()) {
            throw new IllegalArgumentException("The scoring component " + id + " has no input data");
        }
        final RecordChannel in = data.get(0);
        final boolean outInput = !Boolean.FALSE.equals(bool(parameters, "isOutputInputData"));
        List<Field> fields = new ArrayList<Field>();
        if (outInput) {
            for (Field f : in.getDataModel().getFields()) {
                fields.add(f);
            }
        }
        final List<DataVal> added = new ArrayList<DataVal>();
        final List<Element> children = new ArrayList<Element>();
        Storage predictedStorage = null;
        byte[] pmml = pmml(containers);
        ScoreModel model;
        Document doc;
        try {
            model = ModelFactory.createModel(new ByteArrayInputStream(pmml), new ScoreSettings());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(pmml));
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the PMML model", e);
        }
        Variable target = model.getTarget();
        if (target != null) {
            String name = target.getName();
            Element node = first(doc.getElementsByTagNameNS("*", "Node"));
            String score = node == null || !node.hasAttribute("score") ? null : node.getAttribute("score");
            boolean continuous = "continuous".equals(optype(doc, name));
            Storage storage = continuous ? Storage.REAL : storageOf(target.getStorage());
            String predicted = model.getPredictedName();
            fields.add(field(predicted, storage, continuous ? Measure.CONTINUOUS : Measure.NOMINAL,
                    new ModelField.Builder().setRole(ModelFieldRole.PREDICTED_VALUE).setTargetField(name)
                            .setTargetFieldStorage(storageOf(target.getStorage())).build()));
            added.add(value(storage, score));
            predictedStorage = storage;
            for (org.w3c.dom.Node c = node == null ? null : node.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c instanceof Element && "Node".equals(c.getLocalName())) {
                    children.add((Element) c);
                }
            }
            if (!continuous && !Boolean.FALSE.equals(bool(parameters, "isProbability")) && node != null) {
                Map<String, Double> counts = new LinkedHashMap<String, Double>();
                double total = 0;
                NodeList dist = node.getElementsByTagNameNS("*", "ScoreDistribution");
                for (int i = 0; i < dist.getLength(); i++) {
                    Element d = (Element) dist.item(i);
                    double count = Double.parseDouble(d.getAttribute("recordCount"));
                    counts.put(d.getAttribute("value"), count);
                    total += count;
                }
                for (Map.Entry<String, Double> e : counts.entrySet()) {
                    fields.add(field("$XP-" + name + "-" + e.getKey(), Storage.REAL, Measure.CONTINUOUS,
                            new ModelField.Builder().setRole(ModelFieldRole.PROBABILITY).setTargetField(name)
                                    .setValue(e.getKey()).build()));
                    added.add(new RealVal(e.getValue() / total));
                }
            }
        }
        final Rules rules = first(doc.getElementsByTagNameNS("*", "AssociationModel")) == null ? null
                : new Rules(doc, DataDirector.integer(parameters, "maxPredictions", 1), fields);
        final DataModel outModel = new DataModel.Builder(in.getDataModel())
                .setFields(new Fields.Builder().addFields(fields).build()).build();
        final Storage childStorage = predictedStorage;
        final Fields inFields = in.getDataModel().getFields();
        RecordChannel out = StandIn.mapped(in, outModel, noDataMode, r -> {
            final int n = outInput ? r.getNumFields() : 0;
            final List<DataVal> values = rules != null ? rules.score(r, inFields)
                    : children.isEmpty() ? added : new ArrayList<DataVal>(added);
            for (Element child : children) {
                if (meets(child, r, inFields)) {
                    values.set(0, value(childStorage, child.getAttribute("score")));
                    break;
                }
            }
            return new Record() {
                @Override
                public DataVal getField(int pos) {
                    return pos < n ? r.getField(pos) : values.get(pos - n);
                }

                @Override
                public int getNumFields() {
                    return n + values.size();
                }
            };
        });
        return new ExecutionOutput(id, Collections.singletonList(out), null);
    }

    /** The rules of an AssociationModel, best first by confidence, and the fields they predict. */
    private static final class Rules {
        private final List<List<String>> antecedents = new ArrayList<List<String>>();
        private final List<List<String>> consequents = new ArrayList<List<String>>();
        private final List<Double> confidences = new ArrayList<Double>();
        private final List<String> targets;
        private final int max;

        Rules(Document doc, int max, List<Field> fields) {
            this.max = max;
            Map<String, String> items = new HashMap<String, String>();
            for (Element e : ModelFactory.elements(doc, "Item")) {
                items.put(e.getAttribute("id"), e.getAttribute("value"));
            }
            Map<String, List<String>> itemsets = new HashMap<String, List<String>>();
            for (Element e : ModelFactory.elements(doc, "Itemset")) {
                List<String> set = new ArrayList<String>();
                NodeList refs = e.getElementsByTagNameNS("*", "ItemRef");
                for (int i = 0; i < refs.getLength(); i++) {
                    set.add(items.get(((Element) refs.item(i)).getAttribute("itemRef")));
                }
                itemsets.put(e.getAttribute("id"), set);
            }
            List<Element> rules = ModelFactory.elements(doc, "AssociationRule");
            Collections.sort(rules, (a, b) -> Double.compare(Double.parseDouble(b.getAttribute("confidence")),
                    Double.parseDouble(a.getAttribute("confidence"))));
            Set<String> targets = new LinkedHashSet<String>();
            for (Element e : rules) {
                antecedents.add(itemsets.get(e.getAttribute("antecedent")));
                consequents.add(itemsets.get(e.getAttribute("consequent")));
                confidences.add(Double.parseDouble(e.getAttribute("confidence")));
                for (String item : consequents.get(consequents.size() - 1)) {
                    targets.add(item.substring(0, item.indexOf('=')));
                }
            }
            this.targets = new ArrayList<String>(targets);
            for (String t : targets) {
                for (int k = 1; k <= max; k++) {
                    String rank = k == 1 ? "" : "-" + k;
                    fields.add(field("$X-" + t + rank, Storage.STRING, Measure.NOMINAL, new ModelField.Builder()
                            .setRole(ModelFieldRole.PREDICTED_VALUE).setTargetField(t).build()));
                    fields.add(field("$XC-" + t + rank, Storage.REAL, Measure.CONTINUOUS, new ModelField.Builder()
                            .setRole(ModelFieldRole.CONFIDENCE).setTargetField(t).build()));
                }
            }
        }

        /** Per target field and rank, the consequent value and its confidence. */
        List<DataVal> score(Record r, Fields in) {
            List<DataVal> values = new ArrayList<DataVal>();
            List<Set<String>> predicted = new ArrayList<Set<String>>();
            for (int i = 0; i < targets.size() * max; i++) {
                values.add(StringVal.makeNull());
                values.add(RealVal.makeNull());
            }
            for (int i = 0; i < targets.size(); i++) {
                predicted.add(new HashSet<String>());
            }
            for (int i = 0; i < antecedents.size(); i++) {
                if (!meets(antecedents.get(i), r, in)) {
                    continue;
                }
                for (String item : consequents.get(i)) {
                    int t = targets.indexOf(item.substring(0, item.indexOf('=')));
                    Set<String> seen = predicted.get(t);
                    String value = item.substring(item.indexOf('=') + 1);
                    if (seen.size() < max && seen.add(value)) {
                        values.set(2 * (t * max + seen.size() - 1), new StringVal(value));
                        values.set(2 * (t * max + seen.size() - 1) + 1, new RealVal(confidences.get(i)));
                    }
                }
            }
            return values;
        }

        /** Whether the record holds every "field=value" item. */
        private static boolean meets(List<String> items, Record r, Fields in) {
            for (String item : items) {
                Integer pos = in.getFieldPos(item.substring(0, item.indexOf('=')));
                DataVal v = pos == null ? null : r.getField(pos);
                if (v == null || v.isNull()
                        || !String.valueOf(v.getUnderlyingValue()).equals(item.substring(item.indexOf('=') + 1))) {
                    return false;
                }
            }
            return true;
        }
    }

    /** The first entry of the first container that holds PMML (or says nothing of its type). */
    private static byte[] pmml(ContainerChannel containers) {
        if (containers != null) {
            for (ContainerIterator it = containers.getContainerIterator(); it.hasNext();) {
                ReadableContainer c = it.next();
                c.open();
                try {
                    String mime = c.getMetaData().getAttribute("mime-type");
                    if ((mime == null || mime.equals(GenericDirector.PMML_MIME_TYPE)) && !c.getEntriesSet().isEmpty()) {
                        return IOUtils.toRawBytes(c.getEntry(c.getEntriesSet().iterator().next()).getData());
                    }
                } finally {
                    c.close();
                }
            }
        }
        throw new IllegalArgumentException("No PMML model among the input containers");
    }

    /** Whether the record meets the node's True or numeric SimplePredicate. */
    private static boolean meets(Element node, Record r, Fields fields) {
        Element p = first(node.getElementsByTagNameNS("*", "SimplePredicate"));
        if (p == null || p.getParentNode() != node) {
            return first(node.getElementsByTagNameNS("*", "True")) != null;
        }
        DataVal v = r.getField(fields.getFieldPos(p.getAttribute("field")));
        if (v == null || v.isNull()) {
            return false;
        }
        int c = Double.compare(((Number) v.getUnderlyingValue()).doubleValue(),
                Double.parseDouble(p.getAttribute("value")));
        String op = p.getAttribute("operator");
        return op.equals("lessOrEqual") ? c <= 0 : op.equals("lessThan") ? c < 0 : op.equals("greaterThan") ? c > 0
                : op.equals("greaterOrEqual") ? c >= 0 : c == 0;
    }

    private static Element first(NodeList nodes) {
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    private static String optype(Document doc, String name) {
        NodeList fields = doc.getElementsByTagNameNS("*", "DataField");
        for (int i = 0; i < fields.getLength(); i++) {
            Element f = (Element) fields.item(i);
            if (name.equals(f.getAttribute("name"))) {
                return f.getAttribute("optype");
            }
        }
        return null;
    }

    private static Field field(String name, Storage storage, Measure measure, ModelField modelField) {
        return new Field.Builder().setName(name).setStorage(storage).setMeasure(measure).setRole(Role.NONE)
                .setBaseFieldContent(new BaseFieldContent.Builder().setModelField(modelField).build()).build();
    }

    private static DataVal value(Storage storage, String score) {
        if (storage == Storage.REAL) {
            return score == null ? RealVal.makeNull() : new RealVal(Double.parseDouble(score));
        } else if (storage == Storage.INT) {
            return score == null ? IntVal.makeNull() : new IntVal(Long.parseLong(score));
        }
        return score == null ? StringVal.makeNull() : new StringVal(score);
    }

    private static Storage storageOf(VariableStorage storage) {
        switch (storage) {
        case Integer:
            return Storage.INT;
        case Real:
            return Storage.REAL;
        default:
            return Storage.STRING;
        }
    }

    private static Boolean bool(Parameters parameters, String name) {
        Parameter p = parameters == null ? null : parameters.getParameter(name);
        return p != null && p.getValue() instanceof BoolParamValue ? ((BoolParamValue) p.getValue()).getValue() : null;
    }
}
