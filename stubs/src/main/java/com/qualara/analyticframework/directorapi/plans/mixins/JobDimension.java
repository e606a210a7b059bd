// Stands in for the analytic framework's director API (outside code): a plan that suggests its number of reducers.
package com.qualara.analyticframework.directorapi.plans.mixins;

public interface JobDimension {

    /** The number of reducers wanted, or null. */
    Integer getNumReducersHint();
}
