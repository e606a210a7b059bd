// Stands in for the analytic-components library's storage types (outside code).
package com.qualara.ac.acmetadata;

public enum VariableStorage {
    Integer, Real, String, Date, Time, Timestamp, Unknown
}
