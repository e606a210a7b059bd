// Stands in for the analytic framework API (outside code): the links records travel along in a stream.
package com.qualara.analyticframework.api.stream;

public class DataConnections extends Connections<DataConnections> {
}
