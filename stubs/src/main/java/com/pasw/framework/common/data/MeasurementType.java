// Stand-in for the desktop client's extension API (com.pasw): measurement level of a field.
package com.pasw.framework.common.data;

public enum MeasurementType {
    continuous, flag, nominal, ordinal, typeless, unknown
}
