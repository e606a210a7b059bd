// Stands in for the analytic framework's director API (outside code): the results a director run gives or takes.
package com.qualara.analyticframework.directorapi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;

public class DirectorExecutionResults implements Iterable<DirectorExecutionResults.Result> {

    private final List<Result> results;

    public DirectorExecutionResults(Result... results) {
        this(Arrays.asList(results));
    }

    public DirectorExecutionResults(List<? extends Result> results) {
        this.results = new ArrayList<Result>(results);
    }

    @Override
    public Iterator<Result> iterator() {
        return Collections.unmodifiableList(results).iterator();
    }

    /** One result: records (DATA) or containers (CONTAINER), found at a location. */
    public abstract static class Result {

        public enum ResultType {
            DATA, CONTAINER
        }

        protected String location;
        protected int iteration;
        private final ResultType type;

        public Result(String location, ResultType type) {
            this(location, type, -1);
        }

        /** iteration numbers the result among the inputs of an iterating director; -1 is none. */
        public Result(String location, ResultType type, int iteration) {
            this.location = location;
            this.type = type;
            this.iteration = iteration;
        }

        public String getLocation() {
            return location;
        }

        public int getIteration() {
            return iteration;
        }

        public ResultType getType() {
            return type;
        }

        public abstract RecordChannel asRecordChannel();

        public abstract ContainerChannel asContainerChannel();

        public abstract InputStream asInputStream();

        public abstract void close();
    }
}
