// Stands in for the analytic framework's director API (outside code): the sort order a plan asks for between map and reduce.
package com.qualara.analyticframework.directorapi.plans.mixins;

import java.util.List;

import com.qualara.utilities.functional.Tuple2;

public interface SortSpec {

    enum Direction {
        ASC, DESC
    }

    /** Field names with their direction; records go to reducers and are sorted by these. */
    List<Tuple2<String, Direction>> getSortingFields();

    /** Field names with their direction; records with equal sorting fields are sorted by these. */
    List<Tuple2<String, Direction>> getSecondarySortingFields();
}
