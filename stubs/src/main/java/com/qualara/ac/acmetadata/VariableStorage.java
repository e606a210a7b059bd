// Stands in for the analytic-components library (outside code): how a model variable is stored.
package com.qualara.ac.acmetadata;

public enum VariableStorage {
    String, Integer, Real, Date, Time, Timestamp, Unknown
}
