// Stand-in for the desktop client's extension API (com.pasw): storage of a field.
package com.pasw.framework.common.data;

public enum StorageType {
    integer, date, real, string, time, timestamp, unknown
}
