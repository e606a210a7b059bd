// Stands in for the analytic framework's director API (outside code): a plan whose map tasks all read the director's input data.
package com.qualara.analyticframework.directorapi.plans.mixins;

public interface MappersShareDataSource {
}
