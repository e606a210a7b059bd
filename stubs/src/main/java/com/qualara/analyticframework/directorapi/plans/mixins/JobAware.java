// Stands in for the analytic framework's director API (outside code): a plan told the sizes of the job that runs it.
package com.qualara.analyticframework.directorapi.plans.mixins;

import java.util.Properties;

public interface JobAware {

    void setProperties(Properties properties);
}
