// Stands in for the analytic engine (outside code): the map component of the tsc:* task-parallel plans, which forecasts the one series of its task.
package com.qualara.analyticframework.standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.distribution.NormalDistribution;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qualara.analyticframework.api.ExecutionOutput;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Role;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.Structure;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.ListVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;

/**
 * Reads one task per record, a JSON instruction {"index", "values", "alpha" (none: fit it),
 * "horizon", "confidence"}, and smooths the values exponentially: the level follows each value by
 * the share alpha of its one-step error. A missing alpha is the one of 0.05, 0.10, ..., 0.95 with
 * the least squared one-step errors. Gives per task the index, alpha, the errors' standard
 * deviation, and the forecasts of the horizon with their confidence bounds.
 */
public class SeriesForecastComponent implements Component {

    public static final DataModel FORECASTS = new DataModel.Builder().setFields(new Fields.Builder()
            .addField(new Field("index", Measure.CONTINUOUS, Storage.INT, Role.INPUT))
            .addField(new Field("alpha", Measure.CONTINUOUS, Storage.REAL, Role.INPUT))
            .addField(new Field("sd", Measure.CONTINUOUS, Storage.REAL, Role.INPUT))
            .addField(list("forecast")).addField(list("lower")).addField(list("upper")).build()).build();

    private static final ObjectMapper JSON = new ObjectMapper();

    private static Field list(String name) {
        return new Field.Builder().setName(name).setStorage(Storage.REAL).setStructure(Structure.LIST)
                .setMeasure(Measure.CONTINUOUS).setRole(Role.INPUT).build();
    }

    @Override
    public ExecutionOutput run(String id, Parameters parameters, List<RecordChannel> data, ContainerChannel containers,
            boolean noDataMode) {
        RecordChannel out = StandIn.mapped(data.get(0), FORECASTS, noDataMode, r -> forecast(task(r)));
        return new ExecutionOutput(id, Collections.singletonList(out), null);
    }

    private static JsonNode task(Record instruction) {
        try {
            return JSON.readTree(((ByteBuffer) instruction.getField(0).getUnderlyingValue()).array());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Record forecast(JsonNode task) {
        List<Double> y = new ArrayList<Double>();
        for (JsonNode v : task.get("values")) {
            y.add(v.asDouble());
        }
        double alpha = task.path("alpha").asDouble(Double.NaN);
        if (Double.isNaN(alpha)) {
            double best = Double.POSITIVE_INFINITY;
            for (int i = 1; i < 20; i++) {
                double sse = smooth(y, i / 20.0)[1];
                if (sse < best) {
                    best = sse;
                    alpha = i / 20.0;
                }
            }
        }
        double[] fit = smooth(y, alpha);
        double sd = y.size() > 1 ? Math.sqrt(fit[1] / (y.size() - 1)) : 0;
        double z = new NormalDistribution().inverseCumulativeProbability(0.5 + task.path("confidence").asDouble(0.95) / 2);
        List<DataVal> forecast = new ArrayList<DataVal>();
        List<DataVal> lower = new ArrayList<DataVal>();
        List<DataVal> upper = new ArrayList<DataVal>();
        for (int h = 1; h <= task.path("horizon").asInt(1); h++) {
            double margin = z * sd * Math.sqrt(1 + (h - 1) * alpha * alpha);
            forecast.add(new RealVal(fit[0]));
            lower.add(new RealVal(fit[0] - margin));
            upper.add(new RealVal(fit[0] + margin));
        }
        return StandIn.record(new IntVal(task.get("index").asLong()), new RealVal(alpha), new RealVal(sd),
                new ListVal(DataVal.DataType.REAL, forecast), new ListVal(DataVal.DataType.REAL, lower),
                new ListVal(DataVal.DataType.REAL, upper));
    }

    /** The last level and the sum of squared one-step errors. */
    static double[] smooth(List<Double> y, double alpha) {
        if (y.isEmpty()) {
            return new double[] { Double.NaN, 0 };
        }
        double level = y.get(0);
        double sse = 0;
        for (int t = 1; t < y.size(); t++) {
            double e = y.get(t) - level;
            sse += e * e;
            level += alpha * e;
        }
        return new double[] { level, sse };
    }
}
