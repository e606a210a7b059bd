// Stands in for the platform's data records (outside code): a timestamp, in seconds since 1970.
package com.qualara.datarecord;

public class TimestampVal extends DataVal {

    private static final long serialVersionUID = 1L;

    public TimestampVal(double value) {
        super(value);
    }

    private TimestampVal() {
        super(null);
    }

    public static TimestampVal makeNull() {
        return new TimestampVal();
    }

    @Override
    public DataVal.DataType getType() {
        return DataVal.DataType.TIMESTAMP;
    }

    /** Seconds since 1970-01-01 00:00. */
    public double getVal() {
        return (Double) value;
    }
}
