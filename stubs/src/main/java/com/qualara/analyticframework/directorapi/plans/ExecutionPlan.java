// Stands in for the analytic framework's director API (outside code): work a director hands to the runner.
package com.qualara.analyticframework.directorapi.plans;

public interface ExecutionPlan {
}
