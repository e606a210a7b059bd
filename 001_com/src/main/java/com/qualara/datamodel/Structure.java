package com.qualara.datamodel;

/** A field holds one value, or a list of values of its storage. */
public enum Structure {

    PRIMITIVE("primitive"),
    LIST("list");

    private final String value;

    private Structure(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    public static Structure fromString(String value) {
        return XmlSupport.fromValue(values(), value);
    }
}
