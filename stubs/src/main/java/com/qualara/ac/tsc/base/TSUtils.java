// Stands in for the analytic-components library's time-series helpers (outside code): field
// positions, series ids from the values that name a series, and the expansion of wildcard ids.
package com.qualara.ac.tsc.base;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import com.qualara.ac.acmetadata.VarList;
import com.qualara.ac.acmetadata.encoder.CategoricalEncoder;
import com.qualara.ac.acmetadata.encoder.Encoder;
import com.qualara.ac.acmetadata.encoder.ListEncoder;
import com.qualara.ac.actimeseries.meta.FieldID;
import com.qualara.datarecord.StringVal;

public class TSUtils {

    /** The position of the field in the list; -1 when there is none. */
    public static int getVarIndex(VarList varList, String name) {
        return varList.indexOf(name);
    }

    public static int[] getVarIndex(VarList varList, List<String> names) {
        int[] index = new int[names.size()];
        for (int i = 0; i < index.length; i++) {
            index[i] = getVarIndex(varList, names.get(i));
        }
        return index;
    }

    /**
     * The id of the series named by values, one per position of dimMetricFieldIndex (split,
     * dimension, then metric fields), each encoded by its field's encoder. An empty value is a
     * wildcard. Null when the counts differ or a value is no category of its field.
     */
    public static FieldID parseFieldID(VarList varList, List<String> values, int[] dimMetricFieldIndex) {
        if (values.size() != dimMetricFieldIndex.length) {
            return null;
        }
        int[] codes = new int[values.size()];
        for (int i = 0; i < codes.length; i++) {
            String value = values.get(i);
            if (value == null || value.isEmpty()) {
                codes[i] = FieldID.WILDCARD;
                continue;
            }
            double code = varList.getVar(dimMetricFieldIndex[i]).getEncoder().encodeConst(new StringVal(value));
            if (Double.isNaN(code) || code < 0) {
                return null;
            }
            codes[i] = (int) code;
        }
        return new FieldID(codes);
    }

    /**
     * Every id that the wildcard id stands for: each wildcard position takes each category of its
     * field in turn. A wildcard on a field without categories matches nothing.
     */
    public static List<FieldID> expandWildcardFieldID(VarList varList, FieldID fid, int[] dimMetricFieldIndex) {
        List<int[]> ids = new ArrayList<int[]>();
        ids.add(fid.getDimMetricValue());
        int[] codes = fid.getDimMetricValue();
        for (int pos = 0; pos < codes.length; pos++) {
            if (codes[pos] != FieldID.WILDCARD) {
                continue;
            }
            Encoder enc = varList.getVar(dimMetricFieldIndex[pos]).getEncoder();
            int count = enc instanceof CategoricalEncoder ? ((CategoricalEncoder) enc).getCategoryCount() : 0;
            List<int[]> next = new ArrayList<int[]>();
            for (int[] id : ids) {
                for (int c = 0; c < count; c++) {
                    int[] copy = id.clone();
                    copy[pos] = c;
                    next.add(copy);
                }
            }
            ids = next;
        }
        List<FieldID> result = new ArrayList<FieldID>();
        for (int[] id : ids) {
            result.add(new FieldID(id));
        }
        return result;
    }

    /** The number of values in each list of the list field at that position. */
    public static int getListVariableElementCount(VarList varList, int index) {
        return ((ListEncoder) varList.getVar(index).getEncoder()).getElementCount();
    }

    /** A new empty temporary file, removed when the JVM exits. */
    public static File createTempFilePath() {
        try {
            File file = File.createTempFile("tsc", ".zip");
            file.deleteOnExit();
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
