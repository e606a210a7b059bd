package com.qualara.datamodel;

/** Order of the day, month and year parts of a date format. */
public enum DateFormatType {
    YMD
}
