// Stands in for the analytic engine (outside code): the binFields:binAssignment and hexBinFields:hexBinFields stream components.
package com.qualara.analyticframework.standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.spss.binning.HexBinSpec;
import com.ibm.spss.ml.datapreparation.binning.BinDefinitions;
import com.ibm.spss.ml.datapreparation.binning.CutPoint;
import com.qualara.analyticframework.api.ExecutionOutput;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.IntParamValue;
import com.qualara.analyticframework.api.parameters.values.RealParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.dataSummaries.ContinuousStat;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.Record;

import scala.Option;
import scala.collection.JavaConverters;

/**
 * Appends one integer field per request to each record. binAssignment: the bin number of the in field
 * under the bin definitions of each request of the binFieldConfig container (null without definitions).
 * hexBinFields: the id of the hexagon nearest to (x, y) under the hexBinConfig parameter, rows of
 * count+1 hexagons, odd rows shifted half a column (null outside the grid); an axis without a range takes the
 * field's minimum and maximum from the field summaries of the input data model.
 */
public class BinFieldsComponent implements Component {

    private final boolean hexagons;

    public BinFieldsComponent(boolean hexagons) {
        this.hexagons = hexagons;
    }

    @Override
    public ExecutionOutput run(String id, Parameters parameters, List<RecordChannel> data, ContainerChannel containers,
            boolean noDataMode) {
        if (data.isEmpty()) {
            throw new IllegalArgumentException("The component " + id + " has no input data");
        }
        RecordChannel in = data.get(0);
        final Fields inFields = in.getDataModel().getFields();
        List<String> names = new ArrayList<String>();
        final List<Function<Record, Long>> binners = new ArrayList<Function<Record, Long>>();
        if (hexagons) {
            StructParamValue config = (StructParamValue) StandIn.value(parameters, "hexBinConfig");
            names.add(((StringParamValue) config.getParameter("outField").getValue()).getValue());
            final double[] x = axis(config, "x", in.getDataModel());
            final double[] y = axis(config, "y", in.getDataModel());
            binners.add(r -> hexagon(number(r, (int) x[0]), number(r, (int) y[0]), x, y));
        } else {
            for (String[] entry : StandIn.entries(containers, null)) {
                for (JsonNode request : json(entry[1])) {
                    names.add(request.get("outField").asText());
                    final int pos = position(inFields, request.get("inField").asText());
                    final BinDefinitions bins = definitions(request.get("binDefinition"));
                    binners.add(r -> {
                        Double v = number(r, pos);
                        Option<Object> bin = bins == null || v == null ? Option.empty() : bins.getBinnedValue(v);
                        return bin.isEmpty() ? null : (Long) bin.get();
                    });
                }
            }
        }
        final int n = inFields.getNumberOfFields();
        List<Field> fields = new ArrayList<Field>();
        for (int i = 0; i < n; i++) {
            fields.add(inFields.getField(i));
        }
        for (String name : names) {
            fields.add(new Field.Builder().setName(name).setStorage(Storage.INT).build());
        }
        DataModel out = new DataModel.Builder(in.getDataModel())
                .setFields(new Fields.Builder().addFields(fields).build()).build();
        return new ExecutionOutput(id, Collections.singletonList(StandIn.mapped(in, out, noDataMode, r -> {
            final List<DataVal> vals = new ArrayList<DataVal>();
            for (int i = 0; i < n; i++) {
                vals.add(r.getField(i));
            }
            for (Function<Record, Long> b : binners) {
                Long bin = b.apply(r);
                vals.add(bin == null ? IntVal.makeNull() : new IntVal(bin));
            }
            return new Record() {
                @Override
                public DataVal getField(int pos) {
                    return vals.get(pos);
                }

                @Override
                public int getNumFields() {
                    return vals.size();
                }
            };
        })), null);
    }

    private static Long hexagon(Double x, Double y, double[] xAxis, double[] yAxis) {
        if (x == null || y == null) {
            return null;
        }
        double u = (x - xAxis[3]) / xAxis[2];
        double v = (y - yAxis[3]) / yAxis[2];
        long best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (long row = (long) Math.floor(v); row <= (long) Math.floor(v) + 1; row++) {
            long col = Math.round(u - (row % 2 == 0 ? 0 : 0.5));
            double dx = u - col - (row % 2 == 0 ? 0 : 0.5);
            double dy = (v - row) * Math.sqrt(3) / 2;
            if (row >= 0 && row <= yAxis[1] && col >= 0 && col <= xAxis[1] && dx * dx + dy * dy < bestDistance) {
                bestDistance = dx * dx + dy * dy;
                best = row * ((long) xAxis[1] + 1) + col;
            }
        }
        return best < 0 ? null : best;
    }

    /** The field position, bin count, width and start of one axis. */
    private static double[] axis(StructParamValue config, String name, DataModel dm) {
        StructParamValue a = (StructParamValue) config.getParameter(name).getValue();
        String field = ((StringParamValue) a.getParameter("inField").getValue()).getValue();
        HexBinSpec s = new HexBinSpec(null, field, ((IntParamValue) a.getParameter("binCount").getValue()).getValue(),
                ((RealParamValue) a.getParameter("binWidth").getValue()).getValue(),
                ((RealParamValue) a.getParameter("binStart").getValue()).getValue(),
                ((RealParamValue) a.getParameter("binEnd").getValue()).getValue());
        if (!s.hasRange()) {
            ContinuousStat c = dm.getDataSummaries().getFieldSummaries().getFieldSummary(field)
                    .getContinuousStatisticsExt();
            s = new HexBinSpec(null, field, s.binCount(), s.binWidth(), c.getMinimum(), c.getMaximum()).withWidth();
        }
        return new double[] { position(dm.getFields(), field), s.count(), s.binWidth(), s.binStart() };
    }

    private static BinDefinitions definitions(JsonNode d) {
        if (d == null) {
            return null;
        }
        List<CutPoint> cuts = new ArrayList<CutPoint>();
        for (JsonNode c : d.get("bins")) {
            cuts.add(new CutPoint(c.get("cutPoint").asDouble(), c.get("belongsRight").asBoolean()));
        }
        return new BinDefinitions(d.get("startBin").asInt(), d.get("descending").asBoolean(),
                d.get("lowerUnbounded").asBoolean(), d.get("upperUnbounded").asBoolean(),
                JavaConverters.asScalaBufferConverter(cuts).asScala().toList());
    }

    private static int position(Fields fields, String name) {
        for (int i = 0; i < fields.getNumberOfFields(); i++) {
            if (fields.getField(i).getName().equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No field " + name);
    }

    private static Double number(Record r, int pos) {
        DataVal v = r.getField(pos);
        return v == null || v.isNull() ? null : ((Number) v.getUnderlyingValue()).doubleValue();
    }

    private static JsonNode json(String text) {
        try {
            return new ObjectMapper().readTree(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
