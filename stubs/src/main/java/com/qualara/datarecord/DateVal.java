// Stands in for the platform's data records (outside code): a date, in days since 1970-01-01.
package com.qualara.datarecord;

public class DateVal extends DataVal {

    private static final long serialVersionUID = 1L;

    public DateVal(double value) {
        super(value);
    }

    private DateVal() {
        super(null);
    }

    public static DateVal makeNull() {
        return new DateVal();
    }

    @Override
    public DataVal.DataType getType() {
        return DataVal.DataType.DATE;
    }

    /** Days since 1970-01-01. */
    public double getVal() {
        return (Double) value;
    }
}
