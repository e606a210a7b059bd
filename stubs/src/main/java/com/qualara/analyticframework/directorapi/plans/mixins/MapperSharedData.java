// Stands in for the analytic framework's director API (outside code): data a plan gives one component of every map task.
package com.qualara.analyticframework.directorapi.plans.mixins;

import java.io.InputStream;

import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.utilities.functional.Tuple2;

public interface MapperSharedData {

    /** The name and content of the data, or null. */
    Tuple2<String, InputStream> getMapperSharedData();

    StreamComponent getMapperTargetComponent();
}
