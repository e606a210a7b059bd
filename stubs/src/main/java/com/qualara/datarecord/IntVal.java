// Stands in for the platform's data records (outside code): an integer value.
package com.qualara.datarecord;

public class IntVal extends DataVal {

    private static final long serialVersionUID = 1L;

    public IntVal(long value) {
        super(value);
    }

    private IntVal() {
        super(null);
    }

    public static IntVal makeNull() {
        return new IntVal();
    }

    @Override
    public DataVal.DataType getType() {
        return DataVal.DataType.INT;
    }
}
