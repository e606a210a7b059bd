// Stands in for the analytic engine (outside code): the rtsdp:rtsdp director, which turns the rows of prepared series back into a long table.
package com.qualara.analyticframework.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SQLContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.spss.dataframe.DataFrameResult;
import com.ibm.spss.datamodel.implicits.DataModelImplicits;
import com.ibm.spss.datarecord.translator.DataRecordTranslator;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Role;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.DateVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.ListVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.TimestampVal;

/**
 * Reads the rows of {@link SeriesPreparationDirector} with their TSDPOutput.json container and gives
 * one record per series key (split and dimension values) and time point: the key, the time field,
 * and each metric's value at that time point (null where the series has none).
 */
public class ReverseSeriesPreparationDirector extends DataDirector {

    public ReverseSeriesPreparationDirector() {
        super("rtsdp", "rtsdp");
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        JsonNode tsdp = jsonEntry(work, "TSDPOutput");
        List<String> keys = new ArrayList<String>();
        for (String list : new String[] { "splitFields", "dimensionFields" }) {
            for (JsonNode k : tsdp.get(list)) {
                keys.add(k.asText());
            }
        }
        int metric = pos(work, tsdp.get("metricField").asText());
        int values = pos(work, tsdp.get("valueField").asText());
        JsonNode time = tsdp.get("timeVariable");
        Storage timeStorage = Storage.fromString(time.get("storage").asText());
        Map<List<DataVal>, Map<String, List<DataVal>>> series = new LinkedHashMap<>();
        List<String> metrics = new ArrayList<String>();
        for (Record r : records(work)) {
            List<DataVal> key = new ArrayList<DataVal>();
            for (String k : keys) {
                key.add(r.getField(pos(work, k)));
            }
            String name = String.valueOf(r.getField(metric).getUnderlyingValue());
            if (!metrics.contains(name)) {
                metrics.add(name);
            }
            series.computeIfAbsent(key, x -> new LinkedHashMap<String, List<DataVal>>())
                    .put(name, ((ListVal) r.getField(values)).getElements());
        }
        List<Row> rows = new ArrayList<Row>();
        for (Map.Entry<List<DataVal>, Map<String, List<DataVal>>> s : series.entrySet()) {
            for (int i = 0; i < time.get("values").size(); i++) {
                List<DataVal> row = new ArrayList<DataVal>(s.getKey());
                row.add(timeValue(timeStorage, time.get("values").get(i).asDouble()));
                for (String m : metrics) {
                    List<DataVal> v = s.getValue().get(m);
                    boolean missing = v == null || v.get(i).isNull() || Double.isNaN(number(v.get(i)));
                    row.add(missing ? RealVal.makeNull() : v.get(i));
                }
                rows.add(DataRecordTranslator.toRow(StandIn.record(row)));
            }
        }
        List<Field> fields = new ArrayList<Field>();
        for (String k : keys) {
            fields.add(work.getInputDataModel().getFields().getField(k));
        }
        fields.add(new Field(time.get("name").asText(), Measure.CONTINUOUS, timeStorage, Role.INPUT));
        for (String m : metrics) {
            fields.add(new Field(m, Measure.CONTINUOUS, Storage.REAL, Role.INPUT));
        }
        DataModel out = new DataModel.Builder().setFields(new Fields.Builder().addFields(fields).build()).build();
        SQLContext ctx = ((DataFrameResult) dataResult(work.getData())).df().sqlContext();
        DataFrame df = ctx.createDataFrame(rows, new DataModelImplicits.SchemaImplicitsClass(out).toSchema());
        return new DirectorExecutionResults(new DataFrameResult(df));
    }

    private static DataVal timeValue(Storage storage, double t) {
        if (storage == Storage.DATE) {
            return new DateVal(t);
        } else if (storage == Storage.TIMESTAMP) {
            return new TimestampVal(t);
        }
        return storage == Storage.INT ? new IntVal((long) t) : new RealVal(t);
    }
}
