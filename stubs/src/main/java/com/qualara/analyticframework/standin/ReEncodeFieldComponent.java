// Stands in for the analytic engine (outside code): the ref:ref_ stream component, which re-encodes categorical fields as codes.
package com.qualara.analyticframework.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.qualara.analyticframework.api.ExecutionOutput;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.ValidValue;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.Record;
import com.qualara.utilities.mimetype.MimeType;

/**
 * Replaces each field of reencodeFieldSetting.reencodeFieldNameList by the position of its value
 * (an integer, null for a value not listed) in its value order: the valueOrderList of its ordinal or
 * flag setting, else the values the field has in the data models of the containers named by the
 * nominal setting (all containers when it names none), in the order first seen.
 */
public class ReEncodeFieldComponent implements Component {

    @Override
    public ExecutionOutput run(String id, Parameters parameters, List<RecordChannel> data, ContainerChannel containers,
            boolean noDataMode) {
        if (data.isEmpty()) {
            throw new IllegalArgumentException("The component " + id + " has no input data");
        }
        RecordChannel in = data.get(0);
        ParamValue setting = StandIn.value(parameters, "reencodeFieldSetting");
        if (!(setting instanceof StructParamValue)) {
            throw new IllegalArgumentException("The component " + id + " has no reencodeFieldSetting");
        }
        StructParamValue s = (StructParamValue) setting;
        Map<String, List<String>> orders = new LinkedHashMap<String, List<String>>();
        for (String name : StandIn.strings(value(s, "reencodeFieldNameList"))) {
            orders.put(name, new ArrayList<String>());
        }
        List<String> named = Collections.emptyList();
        if (value(s, "nominalFieldSetting") instanceof StructParamValue) {
            named = StandIn.strings(value((StructParamValue) value(s, "nominalFieldSetting"), "containerNameList"));
        }
        for (String[] entry : StandIn.entries(containers, MimeType.APPLICATION_VND_SPSS_DATAMODEL_XML.getMimeType())) {
            if (named.isEmpty() || named.contains(entry[0])) {
                DataModel dm = new DataModel();
                dm.fromXMLString(entry[1]);
                for (Map.Entry<String, List<String>> o : orders.entrySet()) {
                    Field f = dm.getFields().getField(o.getKey());
                    if (f != null && f.getBaseFieldContent() != null && f.getBaseFieldContent().getValues() != null) {
                        for (ValidValue v : f.getBaseFieldContent().getValues()) {
                            if (!o.getValue().contains(v.getValue())) {
                                o.getValue().add(v.getValue());
                            }
                        }
                    }
                }
            }
        }
        for (String list : new String[] { "ordinalFieldSetting", "flagFieldSetting" }) {
            if (value(s, list) instanceof ListParamValue) {
                for (ParamValue v : ((ListParamValue) value(s, list)).getValues()) {
                    StructParamValue field = (StructParamValue) v;
                    String name = ((StringParamValue) value(field, "fieldName")).getValue();
                    if (orders.containsKey(name)) {
                        orders.put(name, StandIn.strings(value(field, "valueOrderList")));
                    }
                }
            }
        }
        Fields inFields = in.getDataModel().getFields();
        final int n = inFields.getNumberOfFields();
        final List<List<String>> codes = new ArrayList<List<String>>();
        List<Field> fields = new ArrayList<Field>();
        for (int i = 0; i < n; i++) {
            Field f = inFields.getField(i);
            List<String> order = orders.get(f.getName());
            codes.add(order);
            fields.add(order == null ? f
                    : new Field.Builder().setName(f.getName()).setStorage(Storage.INT).setMeasure(f.getMeasure())
                            .setRole(f.getRole()).build());
        }
        DataModel out = new DataModel.Builder(in.getDataModel())
                .setFields(new Fields.Builder().addFields(fields).build()).build();
        return new ExecutionOutput(id, Collections.singletonList(StandIn.mapped(in, out, noDataMode, r -> {
            final List<DataVal> vals = new ArrayList<DataVal>();
            for (int i = 0; i < n; i++) {
                DataVal v = r.getField(i);
                List<String> order = codes.get(i);
                int code = order == null || v == null || v.isNull() ? -1
                        : order.indexOf(v.getUnderlyingValue().toString());
                vals.add(order == null ? v : code < 0 ? IntVal.makeNull() : new IntVal(code));
            }
            return new Record() {
                @Override
                public DataVal getField(int pos) {
                    return vals.get(pos);
                }

                @Override
                public int getNumFields() {
                    return n;
                }
            };
        })), null);
    }

    private static ParamValue value(StructParamValue struct, String name) {
        Parameter p = struct.getParameter(name);
        return p == null ? null : p.getValue();
    }
}
