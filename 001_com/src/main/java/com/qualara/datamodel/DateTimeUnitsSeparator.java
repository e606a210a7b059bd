package com.qualara.datamodel;

/** What separates the parts of a date or time format. */
public enum DateTimeUnitsSeparator {
    NONE
}
