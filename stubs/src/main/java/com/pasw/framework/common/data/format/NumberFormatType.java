// Stand-in for the desktop client's extension API (com.pasw): kind of a number format.
package com.pasw.framework.common.data.format;

public enum NumberFormatType {
    standard, scientific, currency
}
