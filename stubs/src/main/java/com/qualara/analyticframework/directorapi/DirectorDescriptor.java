// Stands in for the analytic framework's director API (outside code): which director of which module a director is.
package com.qualara.analyticframework.directorapi;

public class DirectorDescriptor {

    private final String moduleId;
    private final String directorId;

    public DirectorDescriptor(String moduleId, String directorId) {
        this.moduleId = moduleId;
        this.directorId = directorId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getDirectorId() {
        return directorId;
    }
}
