package com.qualara.datamodel;

/** Alignment of a formatted value. */
public enum FormatAlignmentType {
    AUTO
}
