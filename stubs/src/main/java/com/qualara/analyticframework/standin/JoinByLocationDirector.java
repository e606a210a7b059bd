// Stands in for the analytic engine (outside code): the stemdp:regular director, which joins the regular data to the locations' layout.
package com.qualara.analyticframework.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.JoinExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.JoinExecutionPlan.JoinField;
import com.qualara.analyticframework.directorapi.plans.JoinExecutionPlan.MatchingFields;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;

/**
 * The input that holds layoutData's coordinate fields is the layout, the other one the regular data.
 * Issues one join plan that matches regularData's location field with layoutData's, keeping the
 * regular data's location, time and other fields and the layout's coordinates; gives the joined
 * records. Without layoutData the regular data passes through.
 */
public class JoinByLocationDirector extends DataDirector {

    public JoinByLocationDirector() {
        super("stemdp", "regular");
    }

    @Override
    public ExecutionPlan nextPlan(DirectorWork work, DirectorExecutionResults lastResults) {
        Parameters params = work.getParameters();
        Parameters layout = struct(params, "layoutData");
        if (lastResults != null || layout == null) {
            return null;
        }
        Parameters regular = struct(params, "regularData");
        List<String> coordinates = strings(layout, "coordinateFields");
        Result layoutData = null;
        Result regularData = null;
        for (Result r : work.getData()) {
            if (r.getType() == Result.ResultType.DATA) {
                boolean isLayout = true;
                for (String c : coordinates) {
                    isLayout &= r.asRecordChannel().getDataModel().getFields().getField(c) != null;
                }
                if (isLayout && layoutData == null) {
                    layoutData = r;
                } else {
                    regularData = r;
                }
            }
        }
        if (layoutData == null || regularData == null) {
            throw new IllegalArgumentException("The regular data and its layout are two inputs");
        }
        Map<String, List<String>> output = new LinkedHashMap<String, List<String>>();
        List<String> kept = new ArrayList<String>(Arrays.asList(string(regular, "locationField"), string(regular,
                "timeField")));
        kept.addAll(strings(regular, "fields"));
        output.put(regularData.getLocation(), kept);
        output.put(layoutData.getLocation(), coordinates);
        return new JoinExecutionPlan(null, Arrays.asList(new MatchingFields(
                new JoinField(regularData.getLocation(), string(regular, "locationField")),
                new JoinField(layoutData.getLocation(), string(layout, "locationField")))), output);
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        return new DirectorExecutionResults(dataResult(lastResults != null ? lastResults : work.getData()));
    }

    /** The members of the struct parameter name, or null. */
    static Parameters struct(Parameters params, String name) {
        Parameter p = params == null ? null : params.getParameter(name);
        return p != null && p.getValue() instanceof StructParamValue
                ? new Parameters(((StructParamValue) p.getValue()).getParameters()) : null;
    }
}
