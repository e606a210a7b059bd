// Stand-in for the desktop client's extension API (com.pasw): number format of a field.
package com.pasw.framework.common.data.format;

public interface NumberFieldFormat {
    DecimalSymbol getDecimalSymbol();
    int getDecimals();
    GroupingSymbol getGroupingSymbol();
    NumberFormatType getNumberFormatType();
}
