// Stands in for the analytic engine (outside code): the descriptives:descriptives director, which types and summarizes the fields by their data, bins continuous ones and recommends a target and inputs.
package com.qualara.analyticframework.standin;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.qualara.ac.acbase.efbining.EqualFreqBinning;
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
 * flag; else numeric: continuous with its range; else nominal with its values) and summary (counts
 * weighted by the frequencyWeightField, and statistics, with the percentiles 1 to 99 under
 * computeAllPercentiles) taken from the data (roles as they come), followed
 * by a DescriptiveModel holding RecommendedFields: the first of targetFieldList and the inputs
 * (inputFieldList, else every other field) that are not constant.
 * Also a PMML container without a target (scoring adds nothing), holding with useEqualFreqBinning the
 * numOfBin4EFBinning equal-frequency bins of each continuous field, and the input data passed through.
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
        String weight = string(params, "frequencyWeightField");
        int w = weight == null || in.getField(weight) == null ? -1 : in.getFieldPos(weight);
        Summary[] summary = new Summary[n];
        for (int i = 0; i < n; i++) {
            summary[i] = new Summary();
        }
        Result data = dataOf(work);
        if (data != null) {
            for (RecordIterator it = data.asRecordChannel().getRecordIterator(); it.hasNext();) {
                Record record = it.next();
                double f = w < 0 ? 1 : weight(record.getField(w));
                for (int i = 0; f > 0 && i < n; i++) {
                    summary[i].add(record.getField(i), f);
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
            Summary s = summary[i];
            Measure measure = s.counts.size() == 2 ? Measure.FLAG
                    : numeric ? Measure.CONTINUOUS : Measure.NOMINAL;
            s.continuous = measure == Measure.CONTINUOUS;
            if (!name.equals(target) && (inputs == null || inputs.contains(name)) && s.counts.size() > 1) {
                recommended.add(name);
            }
            BaseFieldContent.Builder content = new BaseFieldContent.Builder();
            if (s.continuous && !s.numbers.isEmpty()) {
                content.setRange(new Range.Builder().setMinValue(s.numbers.firstKey())
                        .setMaxValue(s.numbers.lastKey()).build());
            } else if (!s.continuous) {
                ValidValues.Builder values = new ValidValues.Builder();
                for (String v : s.counts.keySet()) {
                    values.addValidValue(new ValidValue.Builder().setValue(v).build());
                }
                content.setValues(values.build());
            }
            fields.add(new Field.Builder().setName(name).setDisplayLabel(f.getDisplayLabel())
                    .setStorage(f.getStorage()).setStructure(f.getStructure()).setMeasure(measure)
                    .setRole(f.getRole())
                    .setBaseFieldContent(content.build()).build());
            summaries.addFieldSummary(new FieldSummary.Builder().setFieldName(name)
                    .setValidCount((int) Math.round(s.valid)).build());
        }
        DataModel dm = new DataModel.Builder(work.getInputDataModel())
                .setFields(new Fields.Builder().addFields(fields).build())
                .setDataSummaries(new DatasetSummaries.Builder().setFieldSummaries(summaries.build()).build())
                .build();
        String dir = work.getContextPath().asString();
        String pmml = pmml(dm, null, false, recommended, null, 0, Collections.<String, Long>emptyMap());
        int bins = StandIn.bool(params, "useEqualFreqBinning") ? DataDirector.integer(params, "numOfBin4EFBinning", 0) : 0;
        List<ReadableContainer> containers = Arrays.asList(
                container(dir, "model", PMML_MIME_TYPE, "PMML.xml", bins > 1 ? binned(pmml, in, summary, bins) : pmml),
                container(dir, "statistics", STAT_MIME_TYPE, "StatXML.xml",
                        described(statXml(dm, target, recommended), in, summary,
                                StandIn.bool(params, "computeAllPercentiles"))));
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

    /** The StatXML with each field summary completed from the field's values. */
    private static String described(String xml, Fields in, Summary[] summary, boolean allPercentiles) {
        Document doc = StandIn.parse(xml);
        NodeList list = doc.getElementsByTagName("FieldSummary");
        for (int k = 0; k < list.getLength(); k++) {
            Element e = (Element) list.item(k);
            summary[in.getFieldPos(e.getAttribute("fieldName"))].describe(e, allPercentiles);
        }
        return StandIn.print(doc);
    }

    /** The PMML with a TransformationDictionary holding the equal-frequency bins of each continuous field. */
    private static String binned(String pmml, Fields in, Summary[] summary, int bins) {
        Document doc = StandIn.parse(pmml);
        Element root = doc.getDocumentElement();
        Element dictionary = doc.createElementNS(root.getNamespaceURI(), "TransformationDictionary");
        root.insertBefore(dictionary, root.getElementsByTagNameNS("*", "TreeModel").item(0));
        for (int i = 0; i < summary.length; i++) {
            if (!summary[i].continuous || summary[i].numbers.isEmpty()) {
                continue;
            }
            String name = in.getField(i).getName();
            EqualFreqBinning binning = new EqualFreqBinning(bins);
            for (Map.Entry<Double, Double> x : summary[i].numbers.entrySet()) {
                binning.update(x.getKey(), x.getValue());
            }
            binning.doReducePostOp();
            double[] cuts = binning.getEFBiningCutPoints();
            Element field = child(dictionary, "DerivedField", "name", name + "_bin", "optype", "ordinal",
                    "dataType", "integer");
            Element extension = child(field, "Extension");
            child(extension, "TransformationType", "value", "equalFreqBinning");
            child(extension, "FieldRef", "field", name);
            Element discretize = child(field, "Discretize", "field", name);
            // bin k holds the values above cut k-1 up to cut k
            for (int k = 0; k <= cuts.length; k++) {
                Element interval = child(child(discretize, "DiscretizeBin", "binValue", k), "Interval",
                        "closure", "openClosed");
                if (k > 0) {
                    interval.setAttribute("leftMargin", Double.toString(cuts[k - 1]));
                }
                if (k < cuts.length) {
                    interval.setAttribute("rightMargin", Double.toString(cuts[k]));
                }
            }
        }
        return StandIn.print(doc);
    }

    /** A new last child of parent, in its namespace, with the given attribute names and values. */
    private static Element child(Element parent, String name, Object... attributes) {
        Element c = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), name);
        for (int i = 0; i < attributes.length; i += 2) {
            c.setAttribute((String) attributes[i], String.valueOf(attributes[i + 1]));
        }
        parent.appendChild(c);
        return c;
    }

    private static double weight(DataVal v) {
        return v == null || v.isNull() ? 0 : Math.round(((Number) v.getUnderlyingValue()).doubleValue());
    }

    /** A field's values over the records, each counted with its record's frequency weight. */
    private static final class Summary {
        boolean continuous;
        double valid;
        int unweightedValid;
        double missing;
        double invalid;
        /** the weight of each value, in the order first seen */
        final Map<String, Double> counts = new LinkedHashMap<String, Double>();
        /** the weight of each number, ascending */
        final TreeMap<Double, Double> numbers = new TreeMap<Double, Double>();

        /** A null is missing; a number that is not finite is invalid. */
        void add(DataVal v, double f) {
            Object u = v == null || v.isNull() ? null : v.getUnderlyingValue();
            if (u == null) {
                missing += f;
                return;
            }
            if (u instanceof Number) {
                double d = ((Number) u).doubleValue();
                if (Double.isNaN(d) || Double.isInfinite(d)) {
                    invalid += f;
                    return;
                }
                numbers.merge(d, f, Double::sum);
            }
            valid += f;
            unweightedValid++;
            counts.merge(u.toString(), f, Double::sum);
        }

        /**
         * Adds the counts to a FieldSummary element, and the statistics: for a continuous field its minimum, maximum,
         * mean, standard deviation, coefficient of variation and median (with allPercentiles the percentiles 1 to 99);
         * else its mode and the count and share of each category. The percentile of rank p lies at position (W + 1) * p
         * of the ascending values, W the valid weight and each value taking its weight's positions, interpolated
         * linearly between the values at the neighbouring whole positions; a position below the first gives the
         * minimum, one beyond the last the maximum. So the median of 1..20 is 10.5.
         */
        void describe(Element e, boolean allPercentiles) {
            e.setAttribute("unweightedValid", Integer.toString(unweightedValid));
            e.setAttribute("missingCount", Long.toString(Math.round(missing)));
            e.setAttribute("invalidCount", Long.toString(Math.round(invalid)));
            if (continuous && !numbers.isEmpty()) {
                double sum = 0;
                double cumulative = 0;
                int[] ranks = allPercentiles ? new int[99] : new int[] { 50 };
                for (int k = 0; allPercentiles && k < 99; k++) {
                    ranks[k] = k + 1;
                }
                double[] values = new double[numbers.size()];
                double[] upTo = new double[numbers.size()];
                int n = 0;
                for (Map.Entry<Double, Double> x : numbers.entrySet()) {
                    sum += x.getKey() * x.getValue();
                    cumulative += x.getValue();
                    values[n] = x.getKey();
                    upTo[n++] = cumulative;
                }
                double[] scores = new double[ranks.length];
                for (int k = 0; k < ranks.length; k++) {
                    double position = (valid + 1) * ranks[k] / 100;
                    double below = Math.floor(position);
                    double lower = valueAt(values, upTo, below);
                    scores[k] = position < 1 ? values[0] : position >= valid ? values[n - 1]
                            : lower + (position - below) * (valueAt(values, upTo, below + 1) - lower);
                }
                double mean = sum / valid;
                double squares = 0;
                for (Map.Entry<Double, Double> x : numbers.entrySet()) {
                    squares += (x.getKey() - mean) * (x.getKey() - mean) * x.getValue();
                }
                double sd = valid > 1 ? Math.sqrt(squares / (valid - 1)) : 0;
                Element stats = child(e, "ContinuousStatisticsExt", "minimum", numbers.firstKey(), "maximum",
                        numbers.lastKey(), "mean", mean, "stdDev", sd, "coefficientVariation", Math.abs(sd / mean));
                Element percentiles = child(stats, "Percentiles");
                for (int k = 0; k < ranks.length; k++) {
                    child(percentiles, "Percentile", "rank", ranks[k] / 100.0, "score", scores[k]);
                }
            } else if (!continuous && !counts.isEmpty()) {
                String mode = null;
                for (Map.Entry<String, Double> c : counts.entrySet()) {
                    if (mode == null || c.getValue() > counts.get(mode)) {
                        mode = c.getKey();
                    }
                }
                Element stats = child(e, "DiscreteStatisticsExt", "mode", mode);
                for (Map.Entry<String, Double> c : counts.entrySet()) {
                    child(stats, "Category", "value", c.getKey(), "count", Math.round(c.getValue()),
                            "percentage", c.getValue() / valid);
                }
            }
        }

        /** The value at a whole position: the least value whose cumulative weight reaches it. */
        static double valueAt(double[] values, double[] upTo, double position) {
            int i = 0;
            while (i < values.length - 1 && upTo[i] < position) {
                i++;
            }
            return values[i];
        }
    }
}
