// Stands in for the platform's data records (outside code): a real value.
package com.qualara.datarecord;

public class RealVal extends DataVal {

    private static final long serialVersionUID = 1L;

    public RealVal(double value) {
        super(value);
    }

    private RealVal() {
        super(null);
    }

    public static RealVal makeNull() {
        return new RealVal();
    }

    @Override
    public DataVal.DataType getType() {
        return DataVal.DataType.REAL;
    }
}
