// Stand-in for the desktop client's extension API (com.pasw): time format of a field.
package com.pasw.framework.common.data.format;

public interface TimeFieldFormat {
    int getDecimals();
    TimeFormatType getTimeFormatType();
    UnitsSeparator getUnitsSeparator();
    boolean isPaddedHMS();
}
