// Stand-in for the desktop client's extension API (com.pasw): grouping symbol of a number format.
package com.pasw.framework.common.data.format;

public enum GroupingSymbol {
    none, local, period, comma, space
}
