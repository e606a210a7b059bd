// Stands in for the analytic framework's director API (outside code): a plan that brings resources for its tasks.
package com.qualara.analyticframework.directorapi.plans;

public interface SharedResourcesPlan extends ExecutionPlan {
}
