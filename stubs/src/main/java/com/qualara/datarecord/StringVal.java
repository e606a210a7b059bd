// Stands in for the platform's data records (outside code): a string value.
package com.qualara.datarecord;

public class StringVal extends DataVal {

    private static final long serialVersionUID = 1L;

    public StringVal(String value) {
        super(value);
    }

    private StringVal() {
        super(null);
    }

    public static StringVal makeNull() {
        return new StringVal();
    }

    @Override
    public DataVal.DataType getType() {
        return DataVal.DataType.STRING;
    }

    public String getVal() {
        return (String) value;
    }
}
