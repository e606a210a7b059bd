// Stands in for the analytic engine (outside code): the scoring:scoring stream component, which scores records by a PMML model.
package com.qualara.analyticframework.standin;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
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
 * category (param isProbability, on unless false). The input fields come first unless param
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
            String predicted = model.getPredictedName() != null ? model.getPredictedName() : "$X-" + name;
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
        final DataModel outModel = new DataModel.Builder(in.getDataModel())
                .setFields(new Fields.Builder().addFields(fields).build()).build();
        final boolean noData = noDataMode;
        final Storage childStorage = predictedStorage;
        final Fields inFields = in.getDataModel().getFields();
        RecordChannel out = StandIn.mapped(in, outModel, noData, r -> {
            final int n = outInput ? r.getNumFields() : 0;
            final List<DataVal> values = children.isEmpty() ? added : new ArrayList<DataVal>(added);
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
