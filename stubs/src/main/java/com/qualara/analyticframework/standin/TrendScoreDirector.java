// Stands in for the analytic engine (outside code): the ppm:score and stp:score directors, which forecast each location's trend of the model container.
package com.qualara.analyticframework.standin;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SQLContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.spss.dataframe.DataFrameResult;
import com.ibm.spss.datamodel.implicits.DataModelImplicits;
import com.ibm.spss.datarecord.translator.DataRecordTranslator;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Role;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.StringVal;

/**
 * Gives, for each location of the model.json container of {@link TrendDirector} and each of the
 * futureTimeSteps time indexes after its last one, a row of the location fields, the time index,
 * the forecast $X-target and its confidenceLevel bounds $XL-target and $XU-target. The engine runs
 * on Spark, so the rows come back as a data frame in the input data's SQL context.
 */
public class TrendScoreDirector extends DataDirector {

    public TrendScoreDirector(String moduleId) {
        super(moduleId, "score");
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        Parameters params = work.getParameters();
        JsonNode model = jsonEntry(work, "model");
        String target = model.get("targetField").asText();
        int steps = integer(params, "futureTimeSteps", 1);
        double z = new NormalDistribution().inverseCumulativeProbability(0.5 + real(params, "confidenceLevel", 0.95) / 2);
        DataModel in = work.getInputDataModel();
        List<Field> fields = new ArrayList<Field>();
        for (JsonNode l : model.get("locationFields")) {
            fields.add(field(in, l.asText(), Storage.STRING));
        }
        Field time = field(in, model.get("timeIndexField").asText(), Storage.REAL);
        fields.add(time);
        for (String prefix : new String[] { "$X-", "$XL-", "$XU-" }) {
            fields.add(new Field.Builder().setName(prefix + target).setStorage(Storage.REAL)
                    .setMeasure(Measure.CONTINUOUS).setRole(Role.NONE).build());
        }
        List<Row> rows = new ArrayList<Row>();
        for (JsonNode loc : model.get("locations")) {
            for (int step = 1; step <= steps; step++) {
                final List<DataVal> values = new ArrayList<DataVal>();
                for (int i = 0; i < loc.get("location").size(); i++) {
                    values.add(value(fields.get(i).getStorage(), loc.get("location").get(i).asText()));
                }
                double t = loc.get("lastTime").asDouble() + step;
                double forecast = loc.get("intercept").asDouble() + loc.get("slope").asDouble() * t;
                double margin = z * loc.get("sd").asDouble();
                boolean nonNegative = model.get("nonNegative").asBoolean();
                values.add(value(time.getStorage(), time.getStorage() == Storage.INT ? Long.toString((long) t)
                        : Double.toString(t)));
                values.add(new RealVal(nonNegative ? Math.max(0, forecast) : forecast));
                values.add(new RealVal(nonNegative ? Math.max(0, forecast - margin) : forecast - margin));
                values.add(new RealVal(nonNegative ? Math.max(0, forecast + margin) : forecast + margin));
                rows.add(DataRecordTranslator.toRow(StandIn.record(values)));
            }
        }
        DataModel out = new DataModel.Builder(in).setFields(new Fields.Builder().addFields(fields).build()).build();
        SQLContext ctx = ((DataFrameResult) dataResult(work.getData())).df().sqlContext();
        DataFrame df = ctx.createDataFrame(rows, new DataModelImplicits.SchemaImplicitsClass(out).toSchema());
        return new DirectorExecutionResults(new DataFrameResult(df));
    }

    /** The input's field of that name, or a new one of the given storage. */
    private static Field field(DataModel in, String name, Storage storage) {
        Field f = in.getFields().getField(name);
        return f != null ? f
                : new Field.Builder().setName(name).setStorage(storage).setMeasure(Measure.NOMINAL).setRole(Role.NONE)
                        .build();
    }

    private static DataVal value(Storage storage, String s) {
        if (storage == Storage.INT) {
            return new IntVal(Long.parseLong(s));
        } else if (storage == Storage.REAL) {
            return new RealVal(Double.parseDouble(s));
        }
        return new StringVal(s);
    }
}
