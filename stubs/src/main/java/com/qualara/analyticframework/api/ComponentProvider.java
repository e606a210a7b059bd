// Stands in for the analytic framework API (outside code): the source a runner finds its directors and components in.
package com.qualara.analyticframework.api;

import com.qualara.analyticframework.directorapi.Director;

public interface ComponentProvider {

    /** The director of a module's analytic component. */
    Director getDirector(String moduleId, String directorId);
}
