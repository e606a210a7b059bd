/*
 * Each role carries the text its toString gives, and fromString maps that text back, so a role
 * written as text reads back as the same constant.
 */
package com.qualara.datamodel;

/** The part a field plays in an analysis. */
public enum Role {

    INPUT("input"),
    BOTH("both"),
    TARGET("target"),
    PARTITION("partition"),
    SPLIT("split"),
    FREQ_WEIGHT("freqWeight"),
    RECORD_ID("recordId"),
    NONE("none");

    private final String value;

    private Role(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Matches the value text, not the constant name, ignoring case: "freqweight" gives
     * FREQ_WEIGHT, "FREQ_WEIGHT" throws IllegalArgumentException, and null gives null.
     */
    public static Role fromString(String value) {
        return XmlSupport.fromValue(values(), value);
    }
}
