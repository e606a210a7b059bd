package com.qualara.datamodel;

/** Measurement level of a field. UNKNONWN is spelt so by every caller. */
public enum Measure {

    CONTINUOUS("continuous"),
    NOMINAL("nominal"),
    ORDINAL("ordinal"),
    FLAG("flag"),
    DISCRETE("discrete"),
    TYPELESS("typeless"),
    UNKNONWN("unknown");

    private final String value;

    private Measure(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    public static Measure fromString(String value) {
        return XmlSupport.fromValue(values(), value);
    }
}
