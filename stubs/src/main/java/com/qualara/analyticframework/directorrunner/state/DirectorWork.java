// Stands in for the analytic framework's runner (outside code): one director run, its inputs and the plan it is at.
package com.qualara.analyticframework.directorrunner.state;

import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.directorapi.Director;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorrunner.DirectorExecutionListener;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.path.Path;

public class DirectorWork {

    private Director director;
    private DataModel inputDataModel;
    private Parameters parameters;
    private Path contextPath;
    private DirectorExecutionResults data;
    private DirectorExecutionListener executionListener;
    private ContainerChannel inputContainers;
    private ExecutionPlan executionPlan;

    private DirectorWork() {
    }

    public Director getDirector() {
        return director;
    }

    public DataModel getInputDataModel() {
        return inputDataModel;
    }

    public Parameters getParameters() {
        return parameters;
    }

    /** The folder the run keeps its files in. */
    public Path getContextPath() {
        return contextPath;
    }

    /** The input data. */
    public DirectorExecutionResults getData() {
        return data;
    }

    public DirectorExecutionListener getExecutionListener() {
        return executionListener;
    }

    /** The input containers, or null. */
    public ContainerChannel getInputContainers() {
        return inputContainers;
    }

    /** The plan the director asks to run now, or null. */
    public ExecutionPlan getExecutionPlan() {
        return executionPlan;
    }

    public static class Builder {

        private final DirectorWork work = new DirectorWork();

        public Builder() {
        }

        /** A builder starting from the settings of work. */
        public Builder(DirectorWork other) {
            work.director = other.director;
            work.inputDataModel = other.inputDataModel;
            work.parameters = other.parameters;
            work.contextPath = other.contextPath;
            work.data = other.data;
            work.executionListener = other.executionListener;
            work.inputContainers = other.inputContainers;
            work.executionPlan = other.executionPlan;
        }

        public Builder setDirector(Director director) {
            work.director = director;
            return this;
        }

        public Builder setInputDataModel(DataModel inputDataModel) {
            work.inputDataModel = inputDataModel;
            return this;
        }

        public Builder setParameters(Parameters parameters) {
            work.parameters = parameters;
            return this;
        }

        public Builder setContextPath(Path contextPath) {
            work.contextPath = contextPath;
            return this;
        }

        public Builder setData(DirectorExecutionResults data) {
            work.data = data;
            return this;
        }

        public Builder setExecutionListener(DirectorExecutionListener executionListener) {
            work.executionListener = executionListener;
            return this;
        }

        public Builder setInputContainers(ContainerChannel inputContainers) {
            work.inputContainers = inputContainers;
            return this;
        }

        public Builder setExecutionPlan(ExecutionPlan executionPlan) {
            work.executionPlan = executionPlan;
            return this;
        }

        public DirectorWork build() {
            return new Builder(work).work;
        }
    }
}
