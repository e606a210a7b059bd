// Stand-in for the desktop client's extension API (com.pasw): kind of a time format.
package com.pasw.framework.common.data.format;

public enum TimeFormatType {
    H_M_S, H_M, M_S, H, M, S
}
