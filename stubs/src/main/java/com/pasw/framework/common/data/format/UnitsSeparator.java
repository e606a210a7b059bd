// Stand-in for the desktop client's extension API (com.pasw): separator of time units.
package com.pasw.framework.common.data.format;

public enum UnitsSeparator {
    colon, period, comma
}
