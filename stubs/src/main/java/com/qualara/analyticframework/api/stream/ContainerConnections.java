// Stands in for the analytic framework API (outside code): the links containers travel along in a stream.
package com.qualara.analyticframework.api.stream;

public class ContainerConnections extends Connections<ContainerConnections> {
}
