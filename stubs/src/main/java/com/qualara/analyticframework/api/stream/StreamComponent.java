// Stands in for the analytic framework API (outside code): one node of a stream, a component of a module with its parameters.
package com.qualara.analyticframework.api.stream;

import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;

public class StreamComponent {

    protected String id;
    protected String moduleId;
    protected String componentId;
    protected Parameters parameters = new Parameters(new Parameter[0]);

    public String getId() {
        return id;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getComponentId() {
        return componentId;
    }

    public Parameters getParameters() {
        return parameters;
    }

    /** Whether other is the same component of the same module (ids and parameters aside). */
    public boolean isSameComponent(StreamComponent other) {
        return eq(moduleId, other.moduleId) && eq(componentId, other.componentId);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return id + "=" + moduleId + ":" + componentId + " " + parameters;
    }

    public static class Builder {

        private final StreamComponent component = new StreamComponent();

        public Builder setId(String id) {
            component.id = id;
            return this;
        }

        public Builder setModuleId(String moduleId) {
            component.moduleId = moduleId;
            return this;
        }

        public Builder setComponentId(String componentId) {
            component.componentId = componentId;
            return this;
        }

        public Builder setParameters(Parameters parameters) {
            component.parameters = parameters;
            return this;
        }

        public StreamComponent build() {
            StreamComponent built = new StreamComponent();
            built.id = component.id;
            built.moduleId = component.moduleId;
            built.componentId = component.componentId;
            built.parameters = component.parameters;
            return built;
        }
    }
}
