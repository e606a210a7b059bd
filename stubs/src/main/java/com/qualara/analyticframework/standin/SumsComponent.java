// Stands in for the analytic engine (outside code): the map and reduce components of the generic director's data-parallel plan.
package com.qualara.analyticframework.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.qualara.analyticframework.api.ExecutionOutput;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Role;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;

/**
 * Gives one record (value, count, sum) per value of the target: the map form reads the target
 * field (parameters "target", "continuous"; a continuous target has the one value null), the
 * combine form adds up records of that shape.
 */
public class SumsComponent implements Component {

    public static final DataModel SUMS_MODEL = new DataModel.Builder().setFields(new Fields.Builder()
            .addField(new Field("value", Measure.NOMINAL, Storage.STRING, Role.INPUT))
            .addField(new Field("count", Measure.CONTINUOUS, Storage.INT, Role.INPUT))
            .addField(new Field("sum", Measure.CONTINUOUS, Storage.REAL, Role.INPUT)).build()).build();

    private final boolean combine;

    public SumsComponent(boolean combine) {
        this.combine = combine;
    }

    @Override
    public ExecutionOutput run(String id, Parameters parameters, List<RecordChannel> data, ContainerChannel containers,
            boolean noDataMode) {
        final List<Record> sums = new ArrayList<Record>();
        if (!noDataMode && !data.isEmpty()) {
            Map<String, double[]> totals = new LinkedHashMap<String, double[]>();
            RecordChannel in = data.get(0);
            int pos = combine ? 0 : in.getDataModel().getFields().getFieldPos(string(parameters, "target"));
            boolean continuous = !combine && ((BoolParamValue) parameters.getParameter("continuous").getValue()).getValue();
            for (RecordIterator it = in.getRecordIterator(); it.hasNext();) {
                Record r = it.next();
                DataVal v = r.getField(pos);
                if (!combine && (v == null || v.isNull())) {
                    continue;
                }
                String key = continuous || v.isNull() ? null : v.getUnderlyingValue().toString();
                double[] t = totals.get(key);
                if (t == null) {
                    t = new double[2];
                    totals.put(key, t);
                }
                t[0] += combine ? ((Number) r.getField(1).getUnderlyingValue()).doubleValue() : 1;
                t[1] += combine ? ((Number) r.getField(2).getUnderlyingValue()).doubleValue()
                        : continuous ? ((Number) v.getUnderlyingValue()).doubleValue() : 0;
            }
            for (Map.Entry<String, double[]> e : totals.entrySet()) {
                sums.add(StandIn.record(e.getKey() == null ? StringVal.makeNull() : new StringVal(e.getKey()),
                        new IntVal((long) e.getValue()[0]), new RealVal(e.getValue()[1])));
            }
        }
        RecordChannel out = new RecordChannel() {
            @Override
            public String getName() {
                return "sums";
            }

            @Override
            public DataModel getDataModel() {
                return SUMS_MODEL;
            }

            @Override
            public RecordIterator getRecordIterator() {
                final Iterator<Record> it = sums.iterator();
                return new RecordIterator() {
                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Record next() {
                        return it.next();
                    }

                    @Override
                    public float getProgress() {
                        return it.hasNext() ? 0f : 1f;
                    }
                };
            }
        };
        return new ExecutionOutput(id, Collections.singletonList(out), null);
    }

    private static String string(Parameters parameters, String name) {
        Parameter p = parameters.getParameter(name);
        return ((StringParamValue) p.getValue()).getValue();
    }
}
