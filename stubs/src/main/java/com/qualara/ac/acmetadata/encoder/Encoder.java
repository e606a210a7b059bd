// Stands in for the analytic-components library's value encoder (outside code): a continuous
// field's value is its own code.
package com.qualara.ac.acmetadata.encoder;

import java.io.Serializable;

import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.RealVal;

public class Encoder implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The number a value stands for; NaN for a null value or a text that is no number. */
    public double encodeConst(DataVal value) {
        if (value == null || value.isNull()) {
            return Double.NaN;
        }
        Object v = value.getUnderlyingValue();
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** The value a code stands for. */
    public DataVal decode(int code) {
        return new RealVal(code);
    }
}
