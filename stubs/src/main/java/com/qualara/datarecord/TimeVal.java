// Stands in for the platform's data records (outside code): a time of day, in seconds.
package com.qualara.datarecord;

public class TimeVal extends DataVal {

    private static final long serialVersionUID = 1L;

    public TimeVal(double value) {
        super(value);
    }

    private TimeVal() {
        super(null);
    }

    public static TimeVal makeNull() {
        return new TimeVal();
    }

    @Override
    public DataVal.DataType getType() {
        return DataVal.DataType.TIME;
    }

    /** Seconds of the day. */
    public double getVal() {
        return (Double) value;
    }
}
