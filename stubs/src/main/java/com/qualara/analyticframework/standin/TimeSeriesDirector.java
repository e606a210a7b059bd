// Stands in for the analytic engine (outside code): the tsc:* directors, which forecast each series of a prepared time-series table in a task of its own.
package com.qualara.analyticframework.standin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructType;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.spss.dataframe.DataFrameResult;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.IntParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.directorapi.ContainersResult;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.TaskParallelPlan;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.utilities.functional.Tuple2;

/**
 * Reads the prepared table (one row per series: the fields naming it, then its values as a list)
 * and issues a task-parallel plan of one {@link SeriesForecastComponent} task per series. The
 * fitting directors (es, arima, expert, reestimate) fit each series' smoothing and give the
 * container "model" (model.json: per series its key, alpha and error deviation); the score
 * director smooths each series with its model's alpha (fitting a series the model lacks) and gives
 * the table with the forecasts of forecastSpan steps and their confidenceLevel bounds appended as
 * lists $TS-, $TSLCI- and $TSUCI- of the value field.
 */
public class TimeSeriesDirector extends DataDirector {

    public TimeSeriesDirector(String directorId) {
        super("tsc", directorId);
    }

    private boolean scoring() {
        return getDescriptor().getDirectorId().equals("score");
    }

    @Override
    public ExecutionPlan nextPlan(DirectorWork work, DirectorExecutionResults lastResults) {
        if (lastResults != null) {
            return null;
        }
        Map<String, Double> alphas = new LinkedHashMap<String, Double>();
        if (scoring()) {
            for (JsonNode s : jsonEntry(work, "model").get("series")) {
                alphas.put(s.get("key").asText(), s.get("alpha").asDouble());
            }
        }
        List<Row> rows = rows(work);
        List<InputStream> tasks = new ArrayList<InputStream>();
        for (int i = 0; i < rows.size(); i++) {
            ObjectNode task = JSON.createObjectNode().put("index", i)
                    .put("horizon", forecastSpan(work.getParameters()))
                    .put("confidence", real(work.getParameters(), "confidenceLevel", 0.95));
            ArrayNode values = task.putArray("values");
            for (double v : values(rows.get(i))) {
                if (!Double.isNaN(v)) {
                    values.add(v);
                }
            }
            Double alpha = alphas.get(key(rows.get(i)));
            if (alpha != null) {
                task.put("alpha", alpha);
            }
            tasks.add(new ByteArrayInputStream(task.toString().getBytes(StandardCharsets.UTF_8)));
        }
        return new TaskParallelPlan(GenericDirector.stream("forecast", null), null,
                new Tuple2<String, List<InputStream>>("series", tasks));
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        List<Row> rows = rows(work);
        Row[] fits = new Row[rows.size()];
        for (Row fit : ((DataFrameResult) dataResult(lastResults)).df().collect()) {
            fits[((Number) fit.get(0)).intValue()] = fit;
        }
        if (scoring()) {
            List<double[][]> forecasts = new ArrayList<double[][]>();
            for (Row fit : fits) {
                forecasts.add(new double[][] { doubles(fit.getList(3)), doubles(fit.getList(4)), doubles(fit.getList(5)) });
            }
            return new DirectorExecutionResults(forecastFrame(work, forecasts));
        }
        List<Map<String, Object>> series = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < fits.length; i++) {
            Map<String, Object> s = new LinkedHashMap<String, Object>();
            s.put("key", key(rows.get(i)));
            s.put("alpha", fits[i].getDouble(1));
            s.put("sd", fits[i].getDouble(2));
            series.add(s);
        }
        Map<String, Object> model = Collections.<String, Object>singletonMap("series", series);
        return new DirectorExecutionResults(
                new ContainersResult("containers", Arrays.asList(jsonContainer(work, "model", model))));
    }

    /** The rows of the prepared table. */
    static List<Row> rows(DirectorWork work) {
        return Arrays.asList(((DataFrameResult) dataResult(work.getData())).df().collect());
    }

    /** The fields naming the series of a row, joined by "|". */
    static String key(Row row) {
        List<String> key = new ArrayList<String>();
        for (int i = 0; i < row.length() - 1; i++) {
            key.add(String.valueOf(row.get(i)));
        }
        return String.join("|", key);
    }

    /** The values of the series of a row, a missing one as NaN. */
    static double[] values(Row row) {
        return doubles(row.getList(row.length() - 1));
    }

    private static double[] doubles(List<Object> list) {
        double[] values = new double[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i) == null ? Double.NaN : ((Number) list.get(i)).doubleValue();
        }
        return values;
    }

    static int forecastSpan(Parameters params) {
        Parameter forecast = params == null ? null : params.getParameter("forecast");
        if (forecast == null) {
            return 1;
        }
        Parameter span = ((StructParamValue) forecast.getValue()).getParameter("forecastSpan");
        return span == null ? 1 : (int) ((IntParamValue) span.getValue()).getValue();
    }

    /** The prepared table with, per row, its forecasts, lower and upper bounds appended as lists. */
    static DataFrameResult forecastFrame(DirectorWork work, List<double[][]> forecasts) {
        DataFrame in = ((DataFrameResult) dataResult(work.getData())).df();
        String value = in.schema().fields()[in.schema().fields().length - 1].name();
        StructType schema = in.schema();
        for (String prefix : new String[] { "$TS-", "$TSLCI-", "$TSUCI-" }) {
            schema = schema.add(prefix + value, DataTypes.createArrayType(DataTypes.DoubleType));
        }
        List<Row> out = new ArrayList<Row>();
        Row[] rows = in.collect();
        for (int i = 0; i < rows.length; i++) {
            List<Object> values = new ArrayList<Object>();
            for (int f = 0; f < rows[i].length(); f++) {
                values.add(rows[i].get(f));
            }
            for (double[] list : forecasts.get(i)) {
                List<Double> boxed = new ArrayList<Double>();
                for (double d : list) {
                    boxed.add(d);
                }
                values.add(boxed.toArray(new Double[0]));
            }
            out.add(RowFactory.create(values.toArray()));
        }
        return new DataFrameResult(in.sqlContext().createDataFrame(out, schema));
    }
}
