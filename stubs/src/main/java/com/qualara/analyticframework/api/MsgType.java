// Stands in for the analytic framework API (outside code): the kinds of message a run reports.
package com.qualara.analyticframework.api;

public enum MsgType {
    TRACE, INFO, WARN
}
