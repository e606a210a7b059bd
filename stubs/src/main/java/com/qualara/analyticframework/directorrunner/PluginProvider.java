// Stands in for the analytic framework's runner (outside code): gives the director of a module.
package com.qualara.analyticframework.directorrunner;

import com.qualara.analyticframework.directorapi.Director;

public interface PluginProvider {

    Director getDirector(String moduleId, String directorId);
}
