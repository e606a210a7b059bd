// Stands in for the analytic engine (outside code): the stemdp:dp director, which matches point events to the locations of the geo data.
package com.qualara.analyticframework.standin;

import java.util.Arrays;

import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.stream.Components;
import com.qualara.analyticframework.api.stream.DataConnections;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.NonEquiJoinPlan;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;

/**
 * The input that holds pointOccData's coordinate fields is the events, the other one the geo data.
 * Issues one non-equi join plan whose map stream, {@link NearestLocationComponent}, gives each
 * event the location of layoutData nearest to it; gives the matched events.
 */
public class NearestLocationDirector extends DataDirector {

    public NearestLocationDirector() {
        super("stemdp", "dp");
    }

    @Override
    public ExecutionPlan nextPlan(DirectorWork work, DirectorExecutionResults lastResults) {
        if (lastResults != null) {
            return null;
        }
        String events = null;
        for (Result r : work.getData()) {
            if (r.getType() == Result.ResultType.DATA && NearestLocationComponent.isEvents(work.getParameters(),
                    r.asRecordChannel().getDataModel())) {
                events = r.getLocation();
            }
        }
        if (events == null) {
            throw new IllegalArgumentException("No input holds the coordinates of pointOccData");
        }
        Parameters params = new Parameters(Arrays.asList(work.getParameters().getParameter("pointOccData"),
                work.getParameters().getParameter("layoutData")));
        ExecutionStream stream = new ExecutionStream.Builder()
                .setComponents(new Components(new StreamComponent.Builder().setId("match").setModuleId("stemdp")
                        .setComponentId("match").setParameters(params).build()))
                .setDataConnections(new DataConnections().connect("match", "application")).build();
        return new NonEquiJoinPlan(Arrays.asList(stream), events, null);
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        return new DirectorExecutionResults(dataResult(lastResults));
    }
}
