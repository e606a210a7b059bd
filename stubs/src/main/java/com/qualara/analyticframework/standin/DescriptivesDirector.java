// Stands in for the analytic engine (outside code): the descriptives:descriptives director, which types the fields by their data and recommends a target and inputs.
package com.qualara.analyticframework.standin;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.directorapi.ContainersResult;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.datamodel.BaseFieldContent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Range;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.ValidValue;
import com.qualara.datamodel.ValidValues;
import com.qualara.datamodel.dataSummaries.DatasetSummaries;
import com.qualara.datamodel.dataSummaries.FieldSummaries;
import com.qualara.datamodel.dataSummaries.FieldSummary;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;

/**
 * Reads the input records once and gives a StatXML container (entry StatXML.xml) whose first child
 * is the input data model, written by DataModel.write, with each field's measure level (two values:
 * flag; else numeric: continuous with its range; else nominal with its values) and valid count taken
 * from the data (roles as they come), followed by a DescriptiveModel holding RecommendedFields: the first of
 * targetFieldList and the inputs (inputFieldList, else every other field) that are not constant.
 * Also a PMML container without a target (scoring adds nothing) and the input data passed through.
 */
public class DescriptivesDirector extends GenericDirector {

    public DescriptivesDirector() {
        super("descriptives", "descriptives");
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        Parameters params = work.getParameters();
        Fields in = work.getInputDataModel().getFields();
        List<String> targets = strings(params, "targetFieldList");
        String target = targets == null || targets.isEmpty() ? null : targets.get(0);
        List<String> inputs = strings(params, "inputFieldList");
        int n = in.getNumberOfFields();
        List<Set<String>> distinct = new ArrayList<Set<String>>();
        double[] min = new double[n];
        double[] max = new double[n];
        int[] valid = new int[n];
        for (int i = 0; i < n; i++) {
            distinct.add(new LinkedHashSet<String>());
            min[i] = Double.POSITIVE_INFINITY;
            max[i] = Double.NEGATIVE_INFINITY;
        }
        Result data = dataOf(work);
        if (data != null) {
            for (RecordIterator it = data.asRecordChannel().getRecordIterator(); it.hasNext();) {
                Record record = it.next();
                for (int i = 0; i < n; i++) {
                    DataVal v = record.getField(i);
                    if (v != null && !v.isNull()) {
                        valid[i]++;
                        Object u = v.getUnderlyingValue();
                        distinct.get(i).add(u.toString());
                        if (u instanceof Number) {
                            min[i] = Math.min(min[i], ((Number) u).doubleValue());
                            max[i] = Math.max(max[i], ((Number) u).doubleValue());
                        }
                    }
                }
            }
        }
        List<String> recommended = new ArrayList<String>();
        List<Field> fields = new ArrayList<Field>();
        FieldSummaries.Builder summaries = new FieldSummaries.Builder();
        for (int i = 0; i < n; i++) {
            Field f = in.getField(i);
            String name = f.getName();
            boolean numeric = f.getStorage() == Storage.INT || f.getStorage() == Storage.REAL;
            Measure measure = distinct.get(i).size() == 2 ? Measure.FLAG
                    : numeric ? Measure.CONTINUOUS : Measure.NOMINAL;
            if (!name.equals(target) && (inputs == null || inputs.contains(name)) && distinct.get(i).size() > 1) {
                recommended.add(name);
            }
            BaseFieldContent.Builder content = new BaseFieldContent.Builder();
            if (measure == Measure.CONTINUOUS && valid[i] > 0) {
                content.setRange(new Range.Builder().setMinValue(min[i]).setMaxValue(max[i]).build());
            } else if (measure != Measure.CONTINUOUS) {
                ValidValues.Builder values = new ValidValues.Builder();
                for (String v : distinct.get(i)) {
                    values.addValidValue(new ValidValue.Builder().setValue(v).build());
                }
                content.setValues(values.build());
            }
            fields.add(new Field.Builder().setName(name).setDisplayLabel(f.getDisplayLabel())
                    .setStorage(f.getStorage()).setStructure(f.getStructure()).setMeasure(measure)
                    .setRole(f.getRole())
                    .setBaseFieldContent(content.build()).build());
            summaries.addFieldSummary(new FieldSummary.Builder().setFieldName(name).setValidCount(valid[i]).build());
        }
        DataModel dm = new DataModel.Builder(work.getInputDataModel())
                .setFields(new Fields.Builder().addFields(fields).build())
                .setDataSummaries(new DatasetSummaries.Builder().setFieldSummaries(summaries.build()).build())
                .build();
        String dir = work.getContextPath().asString();
        List<ReadableContainer> containers = Arrays.asList(
                container(dir, "model", PMML_MIME_TYPE, "PMML.xml",
                        pmml(dm, null, false, recommended, null, 0, Collections.<String, Long>emptyMap())),
                container(dir, "statistics", STAT_MIME_TYPE, "StatXML.xml", statXml(dm, target, recommended)));
        List<Result> results = new ArrayList<Result>();
        results.add(new ContainersResult("containers", containers));
        if (data != null) {
            results.add(data);
        }
        return new DirectorExecutionResults(results);
    }

    private static String statXml(DataModel dm, String target, List<String> inputs) {
        StringWriter out = new StringWriter();
        try {
            XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            w.writeStartDocument("UTF-8", "1.0");
            w.writeStartElement("StatXML");
            dm.write(w);
            w.writeStartElement("DescriptiveModel");
            w.writeStartElement("RecommendedFields");
            if (target != null) {
                w.writeAttribute("targetField", target);
            }
            for (String input : inputs) {
                w.writeEmptyElement("Field");
                w.writeAttribute("name", input);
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
}
