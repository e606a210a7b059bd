// Stands in for the analytic framework's director API (outside code): data a plan gives one component of every reduce task.
package com.qualara.analyticframework.directorapi.plans.mixins;

import java.io.InputStream;

import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.utilities.functional.Tuple2;

public interface ReducerSharedData {

    /** The name and content of the data, or null. */
    Tuple2<String, InputStream> getReducerSharedData();

    StreamComponent getReducerTargetComponent();
}
