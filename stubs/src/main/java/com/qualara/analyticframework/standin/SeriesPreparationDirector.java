// Stands in for the analytic engine (outside code): the tsdp:tsdp director, which turns a long time-series table into one row per series.
package com.qualara.analyticframework.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SQLContext;

import com.ibm.spss.dataframe.DataFrameResult;
import com.ibm.spss.datamodel.implicits.DataModelImplicits;
import com.ibm.spss.datarecord.translator.DataRecordTranslator;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.directorapi.ContainersResult;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.datamodel.BaseFieldContent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Role;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.Structure;
import com.qualara.datamodel.ValidValue;
import com.qualara.datamodel.ValidValues;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.ListVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;

/**
 * Groups the input records by their splitFieldList and dimFieldList values and gives, for each group
 * and each field of metricFieldList, one row: the split and dimension values, the metric field's
 * name in the field "metric", and in the list field "values" the metric's value at each time point
 * of dateTimeField (all time points of the data, in order; NaN where the series has none). Values
 * falling on the same time point are combined by the field's aggregationType (SUM, the default,
 * MEAN, MIN or MAX). The split, dimension and metric fields are nominal, their valid values in
 * order. The container TSDPOutput (entry TSDPOutput.json) describes the rows.
 */
public class SeriesPreparationDirector extends DataDirector {

    static final String METRIC = "metric";
    static final String VALUES = "values";

    public SeriesPreparationDirector() {
        super("tsdp", "tsdp");
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        Parameters params = work.getParameters();
        String timeName = string(params, "dateTimeField");
        int time = pos(work, timeName);
        List<String> keys = new ArrayList<String>(strings(params, "splitFieldList"));
        keys.addAll(strings(params, "dimFieldList"));
        List<String> metrics = strings(params, "metricFieldList");
        Parameters aggregation = JoinByLocationDirector.struct(params, "aggregationType");
        TreeSet<Double> times = new TreeSet<Double>();
        Map<List<DataVal>, List<TreeMap<Double, List<Double>>>> series = new LinkedHashMap<>();
        for (Record r : records(work)) {
            List<DataVal> key = new ArrayList<DataVal>();
            for (String k : keys) {
                key.add(r.getField(pos(work, k)));
            }
            double t = number(r.getField(time));
            times.add(t);
            if (!series.containsKey(key)) {
                series.put(key, new ArrayList<TreeMap<Double, List<Double>>>());
                for (int m = 0; m < metrics.size(); m++) {
                    series.get(key).add(new TreeMap<Double, List<Double>>());
                }
            }
            for (int m = 0; m < metrics.size(); m++) {
                DataVal v = r.getField(pos(work, metrics.get(m)));
                if (v != null && !v.isNull()) {
                    series.get(key).get(m).computeIfAbsent(t, x -> new ArrayList<Double>()).add(number(v));
                }
            }
        }
        List<Row> rows = new ArrayList<Row>();
        for (Map.Entry<List<DataVal>, List<TreeMap<Double, List<Double>>>> s : series.entrySet()) {
            for (int m = 0; m < metrics.size(); m++) {
                String type = aggregation == null ? null : string(aggregation, metrics.get(m));
                List<DataVal> values = new ArrayList<DataVal>();
                for (double t : times) {
                    List<Double> at = s.getValue().get(m).get(t);
                    values.add(new RealVal(at == null ? Double.NaN : aggregate(type, at)));
                }
                List<DataVal> row = new ArrayList<DataVal>(s.getKey());
                row.add(new StringVal(metrics.get(m)));
                row.add(new ListVal(DataVal.DataType.REAL, values));
                rows.add(DataRecordTranslator.toRow(StandIn.record(row)));
            }
        }
        List<Field> fields = new ArrayList<Field>();
        for (int k = 0; k < keys.size(); k++) {
            TreeSet<String> seen = new TreeSet<String>();
            for (List<DataVal> key : series.keySet()) {
                seen.add(String.valueOf(key.get(k).getUnderlyingValue()));
            }
            fields.add(nominal(keys.get(k), work.getInputDataModel().getFields().getField(keys.get(k)).getStorage(),
                    new ArrayList<String>(seen)));
        }
        fields.add(nominal(METRIC, Storage.STRING, metrics));
        fields.add(new Field.Builder().setName(VALUES).setStorage(Storage.REAL).setMeasure(Measure.CONTINUOUS)
                .setRole(Role.INPUT).setStructure(Structure.LIST).setElementCount(times.size()).build());
        DataModel out = new DataModel.Builder().setFields(new Fields.Builder().addFields(fields).build()).build();
        SQLContext ctx = ((DataFrameResult) dataResult(work.getData())).df().sqlContext();
        DataFrame df = ctx.createDataFrame(rows, new DataModelImplicits.SchemaImplicitsClass(out).toSchema());

        Map<String, Object> timeVariable = new LinkedHashMap<String, Object>();
        timeVariable.put("name", timeName);
        timeVariable.put("storage", work.getInputDataModel().getFields().getField(timeName).getStorage().toString());
        timeVariable.put("values", new ArrayList<Double>(times));
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("splitFields", strings(params, "splitFieldList"));
        json.put("dimensionFields", strings(params, "dimFieldList"));
        json.put("metricField", METRIC);
        json.put("valueField", VALUES);
        json.put("encoded", false);
        json.put("timeVariable", timeVariable);
        return new DirectorExecutionResults(Arrays.asList(new ContainersResult("containers",
                Collections.singletonList(jsonContainer(work, "TSDPOutput", json))), new DataFrameResult(df)));
    }

    private static double aggregate(String type, List<Double> values) {
        double sum = 0, min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (double v : values) {
            sum += v;
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        if ("MEAN".equalsIgnoreCase(type)) {
            return sum / values.size();
        }
        return "MIN".equalsIgnoreCase(type) ? min : "MAX".equalsIgnoreCase(type) ? max : sum;
    }

    private static Field nominal(String name, Storage storage, List<String> values) {
        ValidValues.Builder valid = new ValidValues.Builder();
        for (String v : values) {
            valid.addValidValue(new ValidValue.Builder().setValue(v).build());
        }
        return new Field.Builder().setName(name).setStorage(storage).setMeasure(Measure.NOMINAL).setRole(Role.INPUT)
                .setStructure(Structure.PRIMITIVE)
                .setBaseFieldContent(new BaseFieldContent.Builder().setValues(valid.build()).build()).build();
    }
}
