// Stand-in for the desktop client's extension API (com.pasw): decimal symbol of a number format.
package com.pasw.framework.common.data.format;

public enum DecimalSymbol {
    local, period, comma
}
