// Stands in for the analytic framework API (outside code): the source a runner finds its directors and components in.
package com.qualara.analyticframework.api;

public interface ComponentProvider {
}
