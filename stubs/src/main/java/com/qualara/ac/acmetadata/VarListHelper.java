// Stands in for the analytic-components library's bridge between a data model and a variable
// list (outside code). A list field gets a ListEncoder, a categorical or string field a
// CategoricalEncoder over its valid values, any other field the plain numeric Encoder.
package com.qualara.ac.acmetadata;

import java.util.ArrayList;
import java.util.List;

import com.qualara.ac.acmetadata.encoder.CategoricalEncoder;
import com.qualara.ac.acmetadata.encoder.Encoder;
import com.qualara.ac.acmetadata.encoder.ListEncoder;
import com.qualara.datamodel.BaseFieldContent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.Structure;
import com.qualara.datamodel.ValidValue;
import com.qualara.datamodel.ValidValues;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.StringVal;

public class VarListHelper {

    public static VarList createVarList(DataModel dataModel) {
        Fields fields = dataModel.getFields();
        List<Variable> vars = new ArrayList<Variable>();
        for (int i = 0; i < fields.getNumberOfFields(); i++) {
            Field f = fields.getField(i);
            vars.add(new Variable(f.getName(), toVariableStorage(f.getStorage()), f.getMeasure(), f.getRole(),
                    createEncoder(f)));
        }
        return new VarList(vars);
    }

    public static DataModel createDataModel(VarList varList) {
        Fields.Builder fields = new Fields.Builder();
        for (int i = 0; i < varList.size(); i++) {
            Variable v = varList.getVar(i);
            Field.Builder b = new Field.Builder();
            b.setName(v.getName()).setStorage(toStorage(v.getStorage())).setMeasure(v.getMeasure()).setRole(v.getRole())
                    .setStructure(Structure.PRIMITIVE);
            if (v.getEncoder() instanceof ListEncoder) {
                b.setStructure(Structure.LIST).setElementCount(((ListEncoder) v.getEncoder()).getElementCount());
            } else if (v.getEncoder() instanceof CategoricalEncoder) {
                CategoricalEncoder enc = (CategoricalEncoder) v.getEncoder();
                ValidValues.Builder values = new ValidValues.Builder();
                for (int c = 0; c < enc.getCategoryCount(); c++) {
                    values.addValidValue(new ValidValue.Builder().setValue(enc.decode(c).toString()).build());
                }
                b.setBaseFieldContent(new BaseFieldContent.Builder().setValues(values.build()).build());
            }
            fields.addField(b.build());
        }
        return new DataModel.Builder().setFields(fields.build()).build();
    }

    private static Encoder createEncoder(Field f) {
        if (f.getStructure() == Structure.LIST) {
            return new ListEncoder(f.getElementCount() == null ? 0 : f.getElementCount());
        }
        Measure m = f.getMeasure();
        if (m != Measure.NOMINAL && m != Measure.ORDINAL && m != Measure.FLAG && f.getStorage() != Storage.STRING) {
            return new Encoder();
        }
        List<DataVal> categories = new ArrayList<DataVal>();
        BaseFieldContent content = f.getBaseFieldContent();
        if (content != null && content.getValues() != null) {
            for (ValidValue value : content.getValues()) {
                categories.add(toDataVal(value.getValue(), f.getStorage()));
            }
        }
        return new CategoricalEncoder(categories);
    }

    /** A value's text as a value of the field's storage. */
    private static DataVal toDataVal(String text, Storage storage) {
        if (storage == Storage.INT) {
            return new IntVal(Long.parseLong(text.trim()));
        }
        if (storage == Storage.REAL) {
            return new RealVal(Double.parseDouble(text.trim()));
        }
        return new StringVal(text);
    }

    private static VariableStorage toVariableStorage(Storage s) {
        switch (s == null ? Storage.UNKNOWN : s) {
        case INT:
            return VariableStorage.Integer;
        case REAL:
            return VariableStorage.Real;
        case STRING:
            return VariableStorage.String;
        case DATE:
            return VariableStorage.Date;
        case TIME:
            return VariableStorage.Time;
        case TIMESTAMP:
            return VariableStorage.Timestamp;
        default:
            return VariableStorage.Unknown;
        }
    }

    private static Storage toStorage(VariableStorage s) {
        switch (s) {
        case Integer:
            return Storage.INT;
        case Real:
            return Storage.REAL;
        case String:
            return Storage.STRING;
        case Date:
            return Storage.DATE;
        case Time:
            return Storage.TIME;
        case Timestamp:
            return Storage.TIMESTAMP;
        default:
            return Storage.UNKNOWN;
        }
    }
}
