// Stands in for the analytic framework's runner (outside code): the settings of a stream run.
package com.qualara.analyticframework.directorrunner;

public class AfExecutionConfig {
}
