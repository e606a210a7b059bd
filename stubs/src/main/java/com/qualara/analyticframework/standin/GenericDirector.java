// Stands in for the analytic engine (outside code): the director of every module:component that has no entry of its own.
package com.qualara.analyticframework.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.qualara.analyticframework.api.container.ContainerEntry;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.container.zip.ZipWriteContainer;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.directorapi.ContainersResult;
import com.qualara.analyticframework.directorapi.Director;
import com.qualara.analyticframework.directorapi.DirectorDescriptor;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result;
import com.qualara.analyticframework.api.stream.Components;
import com.qualara.analyticframework.api.stream.DataConnections;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.directorapi.plans.DataParallelPlan;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.ValidValue;
import com.qualara.datarecord.Record;

/**
 * Builds a constant model from the input data: the mean of a continuous target, the most frequent
 * value of a categorical one (with the share of each value), summed through a data-parallel plan. It gives the model as a PMML
 * container (a tree of one node), a StatXML container, and the input data passed through.
 */
public class GenericDirector implements Director {

    public static final String PMML_MIME_TYPE = "application/vnd.pmml+xml";
    public static final String STAT_MIME_TYPE = "application/vnd.spss.stat+xml";

    private final DirectorDescriptor descriptor;
    private final String targetParam;

    public GenericDirector(String moduleId, String directorId) {
        this(moduleId, directorId, "targetField");
    }

    /** A director whose target is named by the parameter targetParam (e.g. a survival time field). */
    public GenericDirector(String moduleId, String directorId, String targetParam) {
        this.descriptor = new DirectorDescriptor(moduleId, directorId);
        this.targetParam = targetParam;
    }

    @Override
    public DirectorDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Before the first plan, with a target and input data: a data-parallel plan whose map stream
     * sums the target per part of the data and whose reduce stream combines the sums.
     */
    @Override
    public ExecutionPlan nextPlan(DirectorWork work, DirectorExecutionResults lastResults) {
        String target = target(work.getParameters());
        if (lastResults != null || target == null || data(work.getData()) == null) {
            return null;
        }
        Parameters sums = new Parameters(Arrays.asList(Parameter.makeStringParam("target", target),
                Parameter.makeBoolParam("continuous", isContinuous(targetField(work.getInputDataModel(), target)))));
        return new DataParallelPlan(stream("partialSums", sums), stream("sums", null));
    }

    static ExecutionStream stream(String componentId, Parameters parameters) {
        return new ExecutionStream.Builder()
                .setComponents(new Components(new StreamComponent.Builder().setId(componentId).setModuleId("standin")
                        .setComponentId(componentId).setParameters(parameters).build()))
                .setDataConnections(new DataConnections().connect(componentId, "application")).build();
    }

    private String target(Parameters params) {
        List<String> targets = strings(params, "targetFieldList");
        String target = string(params, targetParam);
        if (target == null && targets != null && !targets.isEmpty()) {
            target = targets.get(0);
        }
        return target;
    }

    private static Field targetField(DataModel dm, String target) {
        Field targetField = target == null ? null : dm.getFields().getField(target);
        if (target != null && targetField == null) {
            throw new IllegalArgumentException("The target field " + target + " is not in the input data");
        }
        return targetField;
    }

    private static Result data(DirectorExecutionResults results) {
        if (results != null) {
            for (Result r : results) {
                if (r.getType() == Result.ResultType.DATA) {
                    return r;
                }
            }
        }
        return null;
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        Parameters params = work.getParameters();
        DataModel dm = work.getInputDataModel();
        String target = target(params);
        Field targetField = targetField(dm, target);
        List<String> inputs = strings(params, "inputFieldList");
        if (inputs == null) {
            inputs = new ArrayList<String>();
            for (Field f : dm.getFields()) {
                if (!f.getName().equals(target)) {
                    inputs.add(f.getName());
                }
            }
        }
        Result data = dataOf(work);
        boolean continuous = targetField != null && isContinuous(targetField);
        Map<String, Long> counts = new LinkedHashMap<String, Long>();
        double sum = 0;
        long n = 0;
        Result sums = data(lastResults);
        if (sums != null) {
            // the (value, count, sum) records of the data-parallel plan
            for (RecordIterator it = sums.asRecordChannel().getRecordIterator(); it.hasNext();) {
                Record record = it.next();
                long count = ((Number) record.getField(1).getUnderlyingValue()).longValue();
                n += count;
                sum += ((Number) record.getField(2).getUnderlyingValue()).doubleValue();
                if (!continuous) {
                    String key = record.getField(0).getUnderlyingValue().toString();
                    Long c = counts.get(key);
                    counts.put(key, c == null ? count : c + count);
                }
            }
        }
        String score = null;
        if (continuous && n > 0) {
            score = Double.toString(sum / n);
        } else {
            for (Map.Entry<String, Long> e : counts.entrySet()) {
                if (score == null || e.getValue() > counts.get(score)) {
                    score = e.getKey();
                }
            }
        }
        String dir = work.getContextPath().asString();
        List<ReadableContainer> containers = Arrays.asList(
                container(dir, "model", PMML_MIME_TYPE, "PMML.xml",
                        pmml(dm, target, continuous, inputs, score, n, counts)),
                container(dir, "statistics", STAT_MIME_TYPE, "StatXML.xml", statXml(dm, target, score, records(data))));
        List<Result> results = new ArrayList<Result>();
        results.add(new ContainersResult("containers", containers));
        if (data != null) {
            results.add(data);
        }
        return new DirectorExecutionResults(results);
    }

    /** The first data result among the inputs of work, or null. */
    static Result dataOf(DirectorWork work) {
        return data(work.getData());
    }

    /** The number of records of the data, with or without a target value. */
    private static long records(Result data) {
        long records = 0;
        if (data != null) {
            for (RecordIterator it = data.asRecordChannel().getRecordIterator(); it.hasNext(); it.next()) {
                records++;
            }
        }
        return records;
    }

    static boolean isContinuous(Field f) {
        if (f.getMeasure() == Measure.CONTINUOUS) {
            return true;
        }
        boolean numeric = f.getStorage() == Storage.INT || f.getStorage() == Storage.REAL;
        return numeric && (f.getMeasure() == null || f.getMeasure() == Measure.UNKNONWN);
    }

    static String string(Parameters params, String name) {
        Parameter p = params == null ? null : params.getParameter(name);
        return p != null && p.getValue() instanceof StringParamValue ? ((StringParamValue) p.getValue()).getValue()
                : null;
    }

    static List<String> strings(Parameters params, String name) {
        Parameter p = params == null ? null : params.getParameter(name);
        if (p == null || !(p.getValue() instanceof ListParamValue)) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (ParamValue v : ((ListParamValue) p.getValue()).getValues()) {
            names.add(((StringParamValue) v).getValue());
        }
        return names;
    }

    static ReadableContainer container(String dir, String name, String mimeType, String entry,
            String content) {
        MetaData meta = new MetaData(map("name", name, "mime-type", mimeType));
        ZipWriteContainer zip = new ZipWriteContainer(name, dir, meta);
        zip.open();
        try (OutputStream out = zip.createEntry(new ContainerEntry(entry, new MetaData(map("mime-type", mimeType))))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        zip.close();
        return zip.asReadable();
    }

    static Map<String, String> map(String... pairs) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return m;
    }

    String pmml(DataModel dm, String target, boolean continuous, List<String> inputs, String score, long n,
            Map<String, Long> counts) {
        StringWriter out = new StringWriter();
        try {
            XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            w.writeStartDocument("UTF-8", "1.0");
            w.writeStartElement("PMML");
            w.writeDefaultNamespace("http://www.dmg.org/PMML-4_2");
            w.writeAttribute("version", "4.2");
            w.writeEmptyElement("Header");
            w.writeAttribute("description", "constant model of " + descriptor.getModuleId() + ":"
                    + descriptor.getDirectorId());
            w.writeStartElement("DataDictionary");
            w.writeAttribute("numberOfFields", Integer.toString(dm.getFields().getNumberOfFields()));
            for (Field f : dm.getFields()) {
                w.writeStartElement("DataField");
                w.writeAttribute("name", f.getName());
                w.writeAttribute("optype", isContinuous(f) ? "continuous"
                        : f.getMeasure() == Measure.ORDINAL ? "ordinal" : "categorical");
                w.writeAttribute("dataType", dataType(f.getStorage()));
                if (!isContinuous(f) && f.getBaseFieldContent() != null
                        && f.getBaseFieldContent().getValues() != null) {
                    for (ValidValue v : f.getBaseFieldContent().getValues()) {
                        w.writeEmptyElement("Value");
                        w.writeAttribute("value", v.getValue());
                    }
                }
                w.writeEndElement();
            }
            w.writeEndElement();
            w.writeStartElement("TreeModel");
            w.writeAttribute("modelName", descriptor.getDirectorId());
            w.writeAttribute("functionName", continuous || target == null ? "regression" : "classification");
            w.writeStartElement("MiningSchema");
            if (target != null) {
                w.writeEmptyElement("MiningField");
                w.writeAttribute("name", target);
                w.writeAttribute("usageType", "predicted");
            }
            for (String input : inputs) {
                w.writeEmptyElement("MiningField");
                w.writeAttribute("name", input);
            }
            w.writeEndElement();
            if (target != null) {
                w.writeStartElement("Output");
                w.writeEmptyElement("OutputField");
                w.writeAttribute("name", "$X-" + target);
                w.writeAttribute("feature", "predictedValue");
                w.writeEndElement();
            }
            w.writeStartElement("Node");
            if (score != null) {
                w.writeAttribute("score", score);
            }
            w.writeAttribute("recordCount", Long.toString(n));
            w.writeEmptyElement("True");
            for (Map.Entry<String, Long> e : counts.entrySet()) {
                w.writeEmptyElement("ScoreDistribution");
                w.writeAttribute("value", e.getKey());
                w.writeAttribute("recordCount", e.getValue().toString());
            }
            w.writeEndElement();
            w.writeEndElement();
            w.writeEndElement();
            w.writeEndDocument();
            w.close();
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    private static String dataType(Storage storage) {
        if (storage == Storage.INT) {
            return "integer";
        } else if (storage == Storage.REAL) {
            return "double";
        } else if (storage == Storage.DATE) {
            return "date";
        } else if (storage == Storage.TIME) {
            return "time";
        } else if (storage == Storage.TIMESTAMP) {
            return "dateTime";
        }
        return "string";
    }

    /** The input data model comes first, then the model and the number of records read. */
    private String statXml(DataModel dm, String target, String score, long records) {
        StringWriter out = new StringWriter();
        try {
            XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            w.writeStartDocument("UTF-8", "1.0");
            w.writeStartElement("StatXML");
            w.writeAttribute("module", descriptor.getModuleId());
            w.writeAttribute("component", descriptor.getDirectorId());
            dm.write(w);
            w.writeEmptyElement("Model");
            if (target != null) {
                w.writeAttribute("target", target);
            }
            if (score != null) {
                w.writeAttribute("value", score);
            }
            w.writeAttribute("records", Long.toString(records));
            w.writeEndElement();
            w.writeEndDocument();
            w.close();
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }
}
