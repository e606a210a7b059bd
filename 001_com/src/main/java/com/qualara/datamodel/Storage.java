package com.qualara.datamodel;

/** How a field stores its values. The values equal the names of ml.attribute.DataStorage. */
public enum Storage {

    INT("integer"),
    REAL("real"),
    STRING("string"),
    DATE("date"),
    TIME("time"),
    TIMESTAMP("timestamp"),
    UNKNOWN("unknown");

    private final String value;

    private Storage(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    public static Storage fromString(String value) {
        return XmlSupport.fromValue(values(), value);
    }
}
